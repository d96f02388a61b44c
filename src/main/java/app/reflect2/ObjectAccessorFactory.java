package app.reflect2;

import app.mirror.objectapi.ObjectMirror;
import app.mirror.objectimpl.DefaultObjectMirror;
import app.mirror.provider.MirrorTarget;
import app.mirror.reflect.RootMirror;
import app.mirror.resolver.DefaultFieldValueResolver;
import app.mirror.typeapi.TypeHolder;
import app.mirror.typeimpl.DefaultTypeHolder;
import field.access.FieldValueResolver;

/**
 * Wraps a non-null object instance. Each getter builds a new mirror around the same provider and
 * target.
 */
public final class ObjectAccessorFactory implements RootMirror {

    private final MirrorTarget provider;

    private final Object target;

    /**
     * Only target is checked for null; a null provider is stored as given.
     */
    public ObjectAccessorFactory(MirrorTarget provider, Object target) {
        if (target == null) {
            throw new IllegalArgumentException("target cannot be null");
        }
        this.provider = provider;
        this.target = target;
    }

    @Override
    public ObjectMirror<Object> getRootMirror() {
        return new DefaultObjectMirror<Object>(provider, target);
    }

    @Override
    public TypeHolder getTypeLookup() {
        return new DefaultTypeHolder(provider, target);
    }

    @Override
    public FieldValueResolver get() {
        return new DefaultFieldValueResolver(this.provider, this.target);
    }

}

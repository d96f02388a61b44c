package app.reflect2;

import app.mirror.api.MemberMirror;
import app.mirror.api.TypeFilter;
import app.mirror.impl.DefaultMemberMirror;
import app.mirror.impl.DefaultTypeFilter;
import app.mirror.objectapi.ObjectMirror;
import app.mirror.objectimpl.DefaultObjectMirror;
import app.mirror.provider.MirrorTarget;
import app.mirror.reflect.TypedMirror;
import app.mirror.resolver.DefaultFieldValueResolver;
import app.mirror.typeapi.TypeHolder;
import app.mirror.typeimpl.DefaultTypeHolder;
import field.access.FieldValueResolver;

/**
 * Wraps a non-null Class. Every method returns a new mirror over the same provider and class, so
 * callers may keep or discard the results freely.
 */
public final class ClassAccessorFactory<T> implements TypedMirror<T> {

    private final MirrorTarget provider;

    private final Class<T> clazz;

    /**
     * provider is stored before the check and may be null. A null clazz throws
     * IllegalArgumentException.
     */
    public ClassAccessorFactory(MirrorTarget provider, Class<T> clazz) {
        this.provider = provider;
        if (clazz == null) {
            throw new IllegalArgumentException("clazz cannot be null");
        }
        this.clazz = clazz;
    }

    @Override
    public MemberMirror<T> getMemberMirror() {
        return new DefaultMemberMirror<T>(provider, clazz);
    }

    @Override
    public TypeFilter<T> getFilteredMirror() {
        return new DefaultTypeFilter<T>(provider, clazz);
    }

    @Override
    public ObjectMirror<T> getRootMirrorOf() {
        return new DefaultObjectMirror<T>(provider, clazz);
    }

    @Override
    public TypeHolder getTypeLookupOf() {
        return new DefaultTypeHolder(provider, clazz);
    }


    @Override
    public FieldValueResolver get() {
        return new DefaultFieldValueResolver(this.provider, this.clazz);
    }
}

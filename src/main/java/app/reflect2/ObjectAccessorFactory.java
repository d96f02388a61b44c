/*
 * Binds one target object to a ReflectionProvider and creates invocation, setter and getter
 * handlers that act on that instance rather than on its class. Each call builds a fresh handler.
 * The target must be non-null, while the provider is stored unchecked.
 */
package app.reflect2;

import net.vidageek.mirror.invoke.dsl.InvocationHandler;
import net.vidageek.mirror.invoke.DefaultInvocationHandler;
import net.vidageek.mirror.provider.ReflectionProvider;
import app.mirror.reflect.RootMirror;
import net.vidageek.mirror.get.DefaultGetterHandler;
import net.vidageek.mirror.set.dsl.SetterHandler;
import net.vidageek.mirror.set.DefaultSetterHandler;
import net.vidageek.mirror.get.dsl.GetterHandler;

public final class ObjectAccessorFactory implements RootMirror {

    private final ReflectionProvider provider;

    private final Object target;

    public ObjectAccessorFactory(ReflectionProvider provider, Object target) {
        if (target == null) {
            throw new IllegalArgumentException("target cannot be null");
        }
        this.provider = provider;
        this.target = target;
    }

    @Override
    public InvocationHandler<Object> getRootMirror() {
        return new DefaultInvocationHandler<Object>(provider, target);
    }

    /**
     * Returns a setter handler bound to the target object, not a type lookup.
     */
    @Override
    public SetterHandler getTypeLookup() {
        return new DefaultSetterHandler(provider, target);
    }

    @Override
    public GetterHandler get() {
        return new DefaultGetterHandler(this.provider, this.target);
    }

}

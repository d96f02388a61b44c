/*
 * Binds one Class to a ReflectionProvider and hands out mirror library handlers for reflecting on,
 * invoking, setting and getting through that class. Each call builds a new handler from the same
 * pair, so nothing is kept between calls. The class must be non-null, while the provider is not
 * checked.
 */
package app.reflect2;

import net.vidageek.mirror.reflect.dsl.ReflectionHandler;
import net.vidageek.mirror.reflect.dsl.AllReflectionHandler;
import net.vidageek.mirror.reflect.DefaultReflectionHandler;
import net.vidageek.mirror.reflect.DefaultAllReflectionHandler;
import net.vidageek.mirror.invoke.dsl.InvocationHandler;
import net.vidageek.mirror.invoke.DefaultInvocationHandler;
import net.vidageek.mirror.provider.ReflectionProvider;
import app.mirror.reflect.TypedMirror;
import net.vidageek.mirror.get.DefaultGetterHandler;
import net.vidageek.mirror.set.dsl.SetterHandler;
import net.vidageek.mirror.set.DefaultSetterHandler;
import net.vidageek.mirror.get.dsl.GetterHandler;

public final class ClassAccessorFactory<T> implements TypedMirror<T> {

    private final ReflectionProvider provider;

    private final Class<T> clazz;

    public ClassAccessorFactory(ReflectionProvider provider, Class<T> clazz) {
        this.provider = provider;
        if (clazz == null) {
            throw new IllegalArgumentException("clazz cannot be null");
        }
        this.clazz = clazz;
    }

    @Override
    public ReflectionHandler<T> getMemberMirror() {
        return new DefaultReflectionHandler<T>(provider, clazz);
    }

    @Override
    public AllReflectionHandler<T> getFilteredMirror() {
        return new DefaultAllReflectionHandler<T>(provider, clazz);
    }

    /**
     * Returns an invocation handler for the class, the object that exposes its constructors and
     * methods, not a mirror.
     */
    @Override
    public InvocationHandler<T> getRootMirrorOf() {
        return new DefaultInvocationHandler<T>(provider, clazz);
    }

    /**
     * Returns a setter handler bound to the class, not a type lookup.
     */
    @Override
    public SetterHandler getTypeLookupOf() {
        return new DefaultSetterHandler(provider, clazz);
    }


    @Override
    public GetterHandler get() {
        return new DefaultGetterHandler(this.provider, this.clazz);
    }
}

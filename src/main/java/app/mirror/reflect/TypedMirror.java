/*
 * Mirror over a class, created by MirrorFactory.typed or typedByName, giving handlers to get, set
 * and invoke its members and to reflect on them.
 */
package app.mirror.reflect;

import net.vidageek.mirror.invoke.dsl.InvocationHandler;
import net.vidageek.mirror.reflect.dsl.ReflectionHandler;
import net.vidageek.mirror.reflect.dsl.AllReflectionHandler;
import net.vidageek.mirror.get.dsl.GetterHandler;
import net.vidageek.mirror.set.dsl.SetterHandler;

public interface TypedMirror<T> {
	GetterHandler get();
	AllReflectionHandler<T> getFilteredMirror();
	ReflectionHandler<T> getMemberMirror();
	InvocationHandler<T> getRootMirrorOf();
	SetterHandler getTypeLookupOf();
}

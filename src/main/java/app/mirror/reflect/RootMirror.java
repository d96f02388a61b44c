/*
 * Mirror over one object instance, created by MirrorFactory.wrapObject, exposing getter,
 * invocation and setter handlers.
 */
package app.mirror.reflect;

import net.vidageek.mirror.invoke.dsl.InvocationHandler;
import net.vidageek.mirror.get.dsl.GetterHandler;
import net.vidageek.mirror.set.dsl.SetterHandler;

public interface RootMirror {
	GetterHandler get();
	InvocationHandler<Object> getRootMirror();
	SetterHandler getTypeLookup();
}

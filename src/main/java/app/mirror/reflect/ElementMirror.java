/*
 * Mirror over an AnnotatedElement, returned by MirrorFactory.annotatedAccess, giving two member
 * handlers.
 */
package app.mirror.reflect;

import net.vidageek.mirror.reflect.dsl.AllMemberHandler;
import net.vidageek.mirror.reflect.dsl.MemberHandler;

public interface ElementMirror {
	MemberHandler getAnnotationInfo();
	AllMemberHandler getElementAccessor();
}

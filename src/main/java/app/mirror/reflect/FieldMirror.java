/*
 * Mirror over a single Field, returned by MirrorFactory.fieldAccess, giving accessor and info
 * handlers.
 */
package app.mirror.reflect;

import net.vidageek.mirror.reflect.dsl.AllMemberHandler;
import net.vidageek.mirror.reflect.dsl.FieldHandler;

public interface FieldMirror {
	AllMemberHandler getFieldAccessor();
	FieldHandler getFieldInfo();
}

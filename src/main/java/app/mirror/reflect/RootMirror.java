package app.mirror.reflect;

import objectmirror.ObjectMirror;
import field.access.FieldValueResolver;
import typelookup.TypeHolder;

/**
 * Entry points for mirroring one wrapped object instance.
 */
public interface RootMirror {
	FieldValueResolver get();
	ObjectMirror<Object> getRootMirror();
	TypeHolder getTypeLookup();
}

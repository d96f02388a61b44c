package app.mirror.reflect;

import objectmirror.ObjectMirror;
import memberinfo.MemberMirror;
import memberinfo.TypeFilter;
import field.access.FieldValueResolver;
import typelookup.TypeHolder;

/**
 * Per-class counterpart of RootMirror, typed by the mirrored class.
 */
public interface TypedMirror<T> {
	FieldValueResolver get();
	TypeFilter<T> getFilteredMirror();
	MemberMirror<T> getMemberMirror();
	ObjectMirror<T> getRootMirrorOf();
	TypeHolder getTypeLookupOf();
}

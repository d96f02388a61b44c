package app.mirror.reflect;

import memberinfo.AnnotationInfo;
import memberinfo.FieldInfo;

/**
 * Accessors that MirrorFactory.fieldAccess builds for one reflected Field.
 */
public interface FieldMirror {
	AnnotationInfo getFieldAccessor();
	FieldInfo getFieldInfo();
}

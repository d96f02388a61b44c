package app.mirror.reflect;

import memberinfo.AnnotationInfo;
import memberinfo.ElementInfo;

/**
 * Accessors that MirrorFactory.annotatedAccess builds for one AnnotatedElement.
 */
public interface ElementMirror {
	ElementInfo getAnnotationInfo();
	AnnotationInfo getElementAccessor();
}

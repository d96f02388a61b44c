package app.reflect2;

import app.mirror.api.AnnotationInfo;
import app.mirror.api.ElementInfo;
import app.mirror.impl.DefaultAnnotationInfo;
import app.mirror.impl.DefaultElementInfo;
import app.mirror.provider.MirrorTarget;
import app.mirror.reflect.ElementMirror;

import java.lang.reflect.AnnotatedElement;

/**
 * Builds element and annotation views for a non-null AnnotatedElement. Each call returns a new
 * object.
 */
public final class AnnotatedAccessorFactory implements ElementMirror {

    private final MirrorTarget reflector;

    private final AnnotatedElement element;

    /**
     * Only element is checked for null; reflector is stored as passed.
     */
    public AnnotatedAccessorFactory(MirrorTarget reflector, AnnotatedElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Argument member cannot be null");
        }
        this.reflector  = reflector;
        this.element = element;
    }

    @Override
    public ElementInfo getAnnotationInfo() {
        return new DefaultElementInfo(reflector, element);
    }

    @Override
    public AnnotationInfo getElementAccessor() {
        return new DefaultAnnotationInfo(reflector, element);
    }
}

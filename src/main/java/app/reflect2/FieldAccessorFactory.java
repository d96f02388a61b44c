package app.reflect2;

import app.mirror.api.AnnotationInfo;
import app.mirror.api.FieldInfo;
import app.mirror.impl.DefaultAnnotationInfo;
import app.mirror.impl.DefaultFieldInfo;
import app.mirror.provider.MirrorTarget;
import app.mirror.reflect.FieldMirror;

import java.lang.reflect.Field;

/**
 * Builds field metadata and annotation views for a single non-null Field. Each call returns a new
 * object.
 */
public class FieldAccessorFactory implements FieldMirror {

    private final MirrorTarget reflector;

    private final Field field;

    /**
     * Only field is checked for null; reflector is stored as passed.
     */
    public FieldAccessorFactory(MirrorTarget reflector, Field field) {
        if (field == null) {
            throw new IllegalArgumentException("Argument field cannot be null.");
        }
        this.reflector  = reflector;
        this.field = field;
    }

    @Override
    public FieldInfo getFieldInfo() {
        return new DefaultFieldInfo(reflector, field);
    }

    @Override
    public AnnotationInfo getFieldAccessor() {
        return new DefaultAnnotationInfo(reflector, field);
    }
}

/*
 * Offers static shortcuts to one shared MirrorFactory, built once with its no-argument constructor
 * when the class loads. Each method passes its argument on unchanged and returns the factory's
 * result.
 */
package app.reflect2;

import app.mirror.reflect.ElementMirror;
import app.mirror.reflect.FieldMirror;
import app.mirror.reflect.MirrorFactory;
import app.mirror.reflect.RootMirror;
import app.mirror.reflect.TypedMirror;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;

/**
 * Prefer direct use of {@link MirrorFactory} over this class.
 */
@Deprecated
public final class Reflection {

    private static final MirrorFactory factory;

    static {
        factory = new MirrorFactory();
    }

    /**
     * Private, so the class is only reached through its static methods.
     */
    private Reflection() { }

    public static RootMirror objectOf(Object target) {
        return factory.wrapObject(target);
    }

    public static <T> TypedMirror<T> classOf(Class<T> clazz) {
        return factory.typed(clazz);
    }

    public static TypedMirror<?> typeNamed(String name) {
        return factory.typedByName(name);
    }

    public static FieldMirror fieldOf(Field field) {
        return factory.fieldAccess(field);
    }

    public static ElementMirror memberOf(AnnotatedElement element) {
        return factory.annotatedAccess(element);
    }

    /**
     * Resolution goes through the shared factory, so its class-loading rules apply here too.
     */
    public static Class<?> loadClass(String name) {
        return factory.loadClass(name);
    }

}

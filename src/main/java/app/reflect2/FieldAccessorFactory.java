/*
 * Binds one Field to a ReflectionProvider and returns a fresh field handler or all-member handler
 * for it on each call. Only a null field is rejected.
 */
package app.reflect2;

import net.vidageek.mirror.reflect.dsl.AllMemberHandler;
import net.vidageek.mirror.reflect.dsl.FieldHandler;
import net.vidageek.mirror.reflect.DefaultAllMemberHandler;
import net.vidageek.mirror.reflect.DefaultFieldHandler;
import net.vidageek.mirror.provider.ReflectionProvider;
import app.mirror.reflect.FieldMirror;

import java.lang.reflect.Field;

public class FieldAccessorFactory implements FieldMirror {

    private final ReflectionProvider reflector;

    private final Field field;

    public FieldAccessorFactory(ReflectionProvider reflector, Field field) {
        if (field == null) {
            throw new IllegalArgumentException("Argument field cannot be null.");
        }
        this.reflector  = reflector;
        this.field = field;
    }

    @Override
    public FieldHandler getFieldInfo() {
        return new DefaultFieldHandler(reflector, field);
    }

    /**
     * The same all-member handler class the element factory uses, here applied to a Field.
     */
    @Override
    public AllMemberHandler getFieldAccessor() {
        return new DefaultAllMemberHandler(reflector, field);
    }
}

/*
 * Declares two value lookups returning Object: one by reflected Field, one by name.
 */
package resolver;

import java.lang.reflect.Field;

public interface ValueResolver {
    Object resolveFieldValue(Field field);

    Object resolveByName(String name);
}

package com.ixvalio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Puts the statics of the given classes (sName, as GOBilling and GOGC name them) back as a new
 * process has them: Robolectric keeps one sandbox, and so one set of statics, for all the tests
 * of a class, and its instrumentation drops their final.
 */
public class Statics {

    public static void reset(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || !field.getName().matches("s[A-Z].*")) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else {
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }
}

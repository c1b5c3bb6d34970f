/*
 * Resolves an enum constant by name for a wildcard-typed class, returning Object.
 */
package com.zy16163.cloudphone.core;

class EnumUtils {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object valueOf(Class<? extends Enum<?>> clazz, String name) {
        return Enum.valueOf((Class) clazz, name);
    }
}

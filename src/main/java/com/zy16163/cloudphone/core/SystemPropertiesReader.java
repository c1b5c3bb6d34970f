/*
 * Reads Android system properties by reflection on android.os.SystemProperties through one shared
 * instance created at class load. The constructor runs init with this class's loader and ignores
 * any failure, leaving the fields null so get returns null.
 */
package com.zy16163.cloudphone.core;

import java.lang.reflect.Method;

public class SystemPropertiesReader
{
    private Class<?> propertiesClass;
    private Method getStringMethod;

    private Method getBooleanMethod;
    private static final SystemPropertiesReader instance;

    static
    {
        instance = new SystemPropertiesReader(null);
    }

    private SystemPropertiesReader(ClassLoader classLoader)
    {
        try {
            init(classLoader);
        } catch (Exception ignored) { }
    }

    public static SystemPropertiesReader getInstance() {
        return instance;
    }

    /**
     * Gets the property.
     *
     * @param key the key
     * @param def the default value
     * @return the property, {@code def} if it is empty, or null if SystemProperties is unavailable
     * @throws IllegalArgumentException if the reflective call rejects the arguments
     */
    public String get(String key, String def) throws IllegalArgumentException
    {
        Object obj = null;
        Class<?> clz = this.propertiesClass;

        // The else below pairs with this if, not with the try, so null comes back only when the
        // class or method was not found.
        if (clz != null && this.getStringMethod != null)
        try {
            obj = this.getStringMethod.invoke(clz, new Object[] { key, def } );
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception ex) { }
        else
            return null;

        // Any failure other than IllegalArgumentException leaves obj null, so def is returned.
        String result = null;
        if (obj != null) result = obj.toString();

        return (result == null || result.length() == 0) ? def : result;
    }

    /**
     * Public, so it can be called again with another loader to replace the reflected class and
     * methods; a null loader means this class's own loader.
     */
    public void init(ClassLoader classLoader) throws ClassNotFoundException, SecurityException, NoSuchMethodException
    {
        if (classLoader == null) classLoader = getClass().getClassLoader();
        this.propertiesClass = classLoader.loadClass("android.os.SystemProperties");
        this.getStringMethod = this.propertiesClass.getMethod("get", new Class[] { String.class, String.class } );
        this.getBooleanMethod = this.propertiesClass.getMethod("getBoolean", new Class[] { String.class, boolean.class } );
    }
}

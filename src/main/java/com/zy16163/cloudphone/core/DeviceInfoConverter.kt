/*
 * Builds a new object of a DeviceInfo type and copies into it, by reflection, the instance fields
 * it shares with source.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.device.data.DeviceInfo
import java.lang.reflect.Modifier

object DeviceInfoConverter {
    /** 把 [source] 的字段拷进新建的 [type] 对象（[type] 是 DeviceInfo 或它的子类）。 */
    @JvmStatic
    fun <T : DeviceInfo> convert(source: DeviceInfo, type: Class<T>): T {
        // type needs a no-argument constructor, or newInstance throws.
        val target = type.getDeclaredConstructor().newInstance()
        var cls: Class<*>? = source.javaClass
        while (cls != null && cls != Any::class.java) {
            // Copies only classes that type also extends, so converting a subclass instance to
            // DeviceInfo skips the subclass's own fields.
            if (cls.isAssignableFrom(type)) {
                for (field in cls.declaredFields) {
                    if (Modifier.isStatic(field.modifiers)) continue
                    field.isAccessible = true
                    // References are copied as they are, so lists and nested objects stay shared
                    // with source.
                    field.set(target, field.get(source))
                }
            }
            cls = cls.superclass
        }
        return target
    }
}

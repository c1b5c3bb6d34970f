/*
 * Describes a class by its type, its entries and a parent descriptor.
 */
package com.zy16163.cloudphone.core;

public interface ClassDescriptor {
    DescriptorEntry[] getEntries();

    ClassDescriptor getParent();

    Class<?> getType();
}

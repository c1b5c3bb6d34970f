/*
 * Extends BaseProtoList with element listing, indexed access, builder copying and replacement of
 * unknown fields.
 */
package com.zy16163.cloudphone.core;

import java.util.List;

public interface ProtoMessageBuilder extends BaseProtoList {
    List<?> getElements();

    kotlin.reflect.jvm.internal.impl.protobuf.d getElement(int index);

    ProtoMessageBuilder copyBuilder();

    void setUnknownFields(kotlin.reflect.jvm.internal.impl.protobuf.d unknownFields);
}

package com.zy16163.cloudphone.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 反序列化元素的接口。
 *
 * @param <T> 元素类型
 */
public interface ElementDeserializer<T> {
    /**
     * 反序列化元素。
     *
     * @param element          元素节点
     * @param type             元素类型
     * @param deserialization 反序列化上下文
     * @return 元素
     * @throws JsonParseException JSON解析异常
     */
    T deserialize(JsonElement element, Type type, JsonDeserializationContext deserialization)
            throws JsonParseException;
}

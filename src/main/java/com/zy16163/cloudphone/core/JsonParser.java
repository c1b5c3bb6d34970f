/*
 * Turns data into an object of a requested type by trying an ordered list of converters. parseJson
 * trims the text, wraps bracketed or braced input in one of two wrapper objects, and hands the
 * result to convert. convert asks each converter, in registration order, whether it accepts the
 * target's raw class, and it returns the first non-null result or null.
 */
package com.zy16163.cloudphone.core;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonParser {
    /**
     * Order matters: the first accepting converter with a non-null result wins, so the bean
     * converter, placed last, is reached only when every earlier one declines or returns null.
     */
    static List<JsonConverter> converters;
    static {
        converters=new ArrayList<>();
        converters.add(new SimpleTypeConverter());
        converters.add(new EnumConverter());
        converters.add(new DateConverter());
        converters.add(new ArrayConverter());
        converters.add(new CollectionConverter());
        converters.add(new MapConverter());
        converters.add(new JsonValueConverter());
        converters.add(new BeanConverter());
    }

    public final static <T> T convert(Object data, Type targetType){
        for(JsonConverter con:converters){
            Class<?> rawType= TypeUtil.getRawClass(targetType);
            if(con.accepts(rawType)){
                T obj=(T)con.convert(data,targetType);
                if(obj!=null)
                    return obj;
            }
        }
        return null;
    }
    /**
     * 解析json
     * @param fromJson json string
     * @param type target type
     * @return parsed object or null
     */
    public final static Object parseJson(String fromJson, Type type){
        // Null or empty input yields null without reaching any converter.
        if (fromJson == null || fromJson.length() == 0) {
            return null;
        }
        fromJson=fromJson.trim();
        Object json;
        if(fromJson.startsWith("[")&&fromJson.endsWith("]")){
            json=new org.json.alipay.a(fromJson);
        }else if(fromJson.startsWith("{")&&fromJson.endsWith("}")){
            json=new org.json.alipay.b(fromJson);
        }else {
            return convert(fromJson,type);
        }
        return convert(json,type);
    }

}

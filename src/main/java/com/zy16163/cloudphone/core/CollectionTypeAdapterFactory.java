/*
 * Converts JSON arrays to and from Java collections. create checks that the requested type is a
 * collection and resolves its element type and element adapter. It then fetches a constructor for
 * the concrete collection class and wraps all three in a CollectionAdapter. Reading builds a fresh
 * collection and adds each element in array order. Writing emits one array entry per element in
 * iteration order.
 */
package com.zy16163.cloudphone.core;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class<? super T> rawType = typeToken.getRawType();
        // Any type that is not a Collection gets null, meaning this factory does not handle it.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        // Gson resolves the element from the generic type, e.g. List<String> gives String; a raw
        // List gives Object.
        Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        // Supplies a new instance of the requested collection class on each read.
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

        return new CollectionAdapter(gson, elementType, elementTypeAdapter, constructor);
    }

    private static final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {
        private final TypeAdapter<E> elementAdapter;
        private final ObjectConstructor<? extends Collection<E>> objectConstructor;

        public CollectionAdapter(Gson context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> objectConstructor) {
            // Element reads and writes go through this wrapper around the element adapter resolved
            // for elementType, not through that adapter directly.
            this.elementAdapter = new TypeAdapterRuntimeTypeWrapper<>(context, elementTypeAdapter, elementType);
            this.objectConstructor = objectConstructor;
        }

        @Override
        public Collection<E> read(JsonReader2 in) throws IOException {
            // A JSON null gives a null collection, not an empty one, and the null token is
            // consumed so the reader moves past it.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            Collection<E> collection = objectConstructor.construct();
            in.beginArray();

            while (in.hasNext()) {
                // Elements are added in array order. For [1,2] there are two add calls; a null
                // element is added as whatever the element adapter returns for it.
                collection.add(elementAdapter.read(in));
            }

            in.endArray();
            return collection;
        }

        @Override
        public void write(JsonWriter out, Collection<E> collection) throws IOException {
            // A null collection is written as JSON null, mirroring read.
            if (collection == null) {
                out.nullValue();
                return;
            }

            out.beginArray();

            for (E element : collection) {
                elementAdapter.write(out, element);
            }

            out.endArray();
        }
    }
}

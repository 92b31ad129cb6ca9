/*
 * Turns message payloads between JSON text and Java objects using Gson. Writing sends registered
 * types through MessageJSONCustomConverter, which wraps each result in an object with "__type__"
 * and "__value__". Reading reverses this: wrapper maps are rebuilt through typeConverterRegistry,
 * other maps are copied into HashMaps, and lists become arrays, typed when all elements share one
 * class. Each registerConverter call adds to the shared GsonBuilder and rebuilds gson, so it
 * affects only later conversions.
 */
package com.mathworks.connector.message_service.impl;

import com.google.gson.BufferedImageConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.messageservice.json.JSONCustomConverters;
import com.mathworks.messageservice.json.converters.JSONTypeConverter;

import java.awt.image.BufferedImage;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSONConverterImpl implements JSONCustomConverters {

    private static final String TYPE_IMAGE = "image";
    /**
     * Read side: maps a "__type__" tag to the converter that rebuilds the value.
     */
    private final Map<String, JSONTypeConverter> typeConverterRegistry;
    private Gson gson;
    /**
     * Initialized before the constructor body, so it is non-null when registerCustomConverters
     * hands it to the builder. It reads customConverters only when serialize runs, by which time
     * that field is set.
     */
    Object jsonConverter = new MessageJSONCustomConverter();
    GsonBuilder gsonBuilder;
    /**
     * Write side, scanned by the serializer; being a HashMap, the order in which it tries
     * converters is unspecified.
     */
    private Map<String, JSONTypeConverter> customConverters = new HashMap<String, JSONTypeConverter>();

    public JSONConverterImpl() {

        gsonBuilder = new GsonBuilder();
        // Must run before gson is created below, since the builder's adapters are fixed at create
        // time.
        registerCustomConverters(gsonBuilder);

        typeConverterRegistry = new HashMap<String, JSONTypeConverter>();
        typeConverterRegistry.put(TYPE_IMAGE, new BufferedImageConverter());

        gson = gsonBuilder.create();
    }

    private void registerCustomConverters(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(BufferedImage.class, jsonConverter);
        customConverters.put(TYPE_IMAGE, new BufferedImageConverter());
    }

    @SuppressWarnings({"unchecked"})
    public <T> T convertFromJson(String json, Class<T> theClass) {
        return gson.fromJson(json, theClass);
    }

    @SuppressWarnings({"unchecked"})
    public Object convertFromJson(String json) {
        //  defeat TreeMap
        Object object = gson.fromJson(json, Object.class);
        // collections require special handling

        if (object instanceof Map) {
            // Maps are rewritten here, and convertObject below then copies the resulting HashMap
            // once more.
            object = convertTreeMap((Map) object);
        }
        return convertObject(object);
    }

    private Object convertObject(Object object) {
        if (object instanceof List) {
            return convertList((List) object);
        } else if (object instanceof Map) {
            return convertTreeMap((Map) object);
        } else {
            return object;
        }
    }

    private Object convertList(List object) {
        // Elements are converted first, so nested maps and lists reach their final form before the
        // type check.
        Object[] array = object.toArray();
        for (int i = 0; i < array.length; i++) {
            array[i] = convertObject(array[i]);
        }
        // With Gson's default Double for numbers, [1, 2] becomes Double[] and ["a", 1] stays
        // Object[]. [] and [null] both become Object[] through getArrayType, and ["a"] becomes
        // String[].
        if (isHomogeneous(array)) {
            Class<?> type = getArrayType(array);
            Object copy = Array.newInstance(type, Array.getLength(array));
            System.arraycopy(array, 0, copy, 0, Array.getLength(array));
            return copy;
        }
        return array;
    }

    private Object convertTreeMap(Map treeMap) {

        Object retval;
        // Only a map with exactly these two keys counts as a wrapper; extra keys make it a plain
        // map. An unregistered tag yields null.
        if (treeMap.keySet().size() == 2 && treeMap.containsKey("__type__") && treeMap.containsKey("__value__")) {

            // A non-string "__type__" throws ClassCastException here.
            String type = (String) treeMap.get("__type__");
            JSONTypeConverter converter = typeConverterRegistry.get(type);

            retval = (converter != null) ? converter.deserialize(treeMap) : null;

        } else {
            retval = new HashMap();

            Set<Map.Entry> entries = treeMap.entrySet();
            for (Map.Entry entry : entries) {
                ((Map) retval).put(entry.getKey(), convertObject(entry.getValue()));
            }
        }

        return retval;
    }

    public String convertToJson(Object obj) {
        JsonElement jsonTree;
        // Maps are serialized as Map so Gson uses its map handling; anything else goes through
        // Object, which Gson resolves by runtime type. null produces "null".
        if (obj instanceof Map) {
            jsonTree = gson.toJsonTree(obj, Map.class);
        } else {
            jsonTree = gson.toJsonTree(obj, Object.class);

        }
        return jsonTree.toString();
    }

    private boolean isHomogeneous(Object[] array) {
        // Arrays of zero or one element always count as homogeneous.
        if (array.length > 1) {
            // defeat polymorphics of dumb Gson
            if (array[0] == null) {
                return false;
            }
            Type firstElementType = array[0].getClass();
            for (Object obj : array) {
                // Classes must match exactly, so a subclass of the first element's class breaks
                // homogeneity.
                if (obj == null || obj.getClass() != firstElementType) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private Class<?> getArrayType(Object[] object) {
        if (object.length > 0 && object[0] != null) {
            return object[0].getClass();
        }
        return Object.class;
    }

    public void registerConverter(Class clazz, String property, JSONTypeConverter converter) {
        // A hierarchy adapter also catches subclasses of clazz, unlike the exact-type registration
        // for BufferedImage. Registering an existing property again replaces its converter on both
        // sides.
        gsonBuilder.registerTypeHierarchyAdapter(clazz, jsonConverter);
        typeConverterRegistry.put(property, converter);
        customConverters.put(property, converter);
        gson = gsonBuilder.create();
    }

    public void registerConverter(Class<?> clazz, Object converter) {
        // Registers a plain Gson adapter: no "__type__" wrapper is written and no read-side entry
        // is added.
        gsonBuilder.registerTypeAdapter(clazz, converter);
        gson = gsonBuilder.create();
    }

    public class MessageJSONCustomConverter implements JsonSerializer<Object> {

        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            for (Map.Entry<String, JSONTypeConverter> converterEntry : customConverters.entrySet()) {

                // Takes the converter class's first directly implemented interface and its first
                // type argument, e.g. BufferedImage for BufferedImageConverter. The converter
                // class must implement a parameterized interface directly, or this cast throws.
                Class converterType = (Class) ((ParameterizedType) converterEntry.getValue().getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];

                if (converterType.isAssignableFrom(src.getClass())) {
                    JsonObject typeObj = new JsonObject();
                    typeObj.addProperty("__type__", converterEntry.getKey());
                    typeObj.add("__value__", converterEntry.getValue().serialize(src, context));
                    return typeObj;
                }
            }
            // No converter matched, so Gson serializes by the runtime class.
            return context.serialize(src, src.getClass());
        }
    }
}

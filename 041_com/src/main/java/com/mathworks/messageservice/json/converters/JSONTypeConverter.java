package com.mathworks.messageservice.json.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import java.util.Map;

/**
 * Converts values of type T to the "__value__" of a typed JSON object, and back from the map
 * decoded from that object.
 */
public interface JSONTypeConverter<T> {
    T deserialize(Map json);

    JsonElement serialize(T src, JsonSerializationContext context);
}

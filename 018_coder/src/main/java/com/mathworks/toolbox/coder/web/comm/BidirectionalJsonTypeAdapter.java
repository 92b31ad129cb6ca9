/*
 * Combines Gson serializer and deserializer so one adapter object handles both directions.
 */
package com.mathworks.toolbox.coder.web.comm;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

public interface BidirectionalJsonTypeAdapter<T> extends JsonSerializer<T>, JsonDeserializer<T> {
}

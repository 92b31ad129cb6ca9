package com.mathworks.messageservice.json;

import com.mathworks.messageservice.json.converters.JSONTypeConverter;

/**
 * Registers how values of a class travel as JSON on the message service.
 */
public interface JSONCustomConverters {
    /**
     * Values of clazz travel as {"__type__": property, "__value__": converted value}.
     */
    void registerConverter(Class clazz, String property, JSONTypeConverter converter);

    /**
     * converter is a Gson type adapter (JsonSerializer, JsonDeserializer) for clazz.
     */
    void registerConverter(Class<?> clazz, Object converter);
}

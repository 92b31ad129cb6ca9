/*
 * Converts images to and from JSON as data URL text. Reading takes the "__value__" entry of an
 * already parsed wrapper map and decodes it into an image. Writing wraps the data URL in a Number
 * subclass inside a JsonPrimitive; Gson writes a number's toString text unquoted, so the quotes
 * added here make the output a JSON string without Gson escaping it.
 */
package com.google.gson;

import com.mathworks.messageservice.json.converters.JSONTypeConverter;
import com.mathworks.messageservice.utils.ImageSerializationUtils;

import java.awt.image.BufferedImage;
import java.util.Map;

public class BufferedImageConverter implements JSONTypeConverter<BufferedImage> {

    public BufferedImage deserialize(Map json) {
        BufferedImage retval;

        // The map must contain "__value__"; a missing entry makes toString throw
        // NullPointerException.
        retval = ImageSerializationUtils.getImageFromDataUrl(json.get("__value__").toString());

        return retval;
    }

    public JsonElement serialize(BufferedImage src, JsonSerializationContext context) {
        return new JsonPrimitive(new OptimizedImageElementNumber(ImageSerializationUtils.getDataUrlFromImage(src)));
    }

    private static final class OptimizedImageElementNumber extends Number {

        private final String data;

        public OptimizedImageElementNumber(String imageDataAsNumber) {
            // The quotes are part of the emitted text, because Gson writes this value unquoted.
            this.data = "\"" + imageDataAsNumber + "\"";
        }

        @Override
        public int intValue() {
            // Only toString is meant to be used; every numeric accessor throws.
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public long longValue() {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public float floatValue() {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public double doubleValue() {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public String toString() {
            return data;
        }
    }
}

/*
 * Stand-in for the host review view's error JSON (com.mathworks.comparisons.review.json.JsonErrorUtils).
 */
package com.mathworks.comparisons.review.json;

import com.google.gson.JsonObject;

public final class JsonErrorUtils {
    private JsonErrorUtils() {
    }

    /** A JSON object whose "error" is the message. */
    public static String createJsonErrorMessage(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json.toString();
    }
}

package com.mathworks.toolbox.shared.computils.preferences;

import java.util.Map;

/**
 * Convenience class that converts booleans to and from the string representation used for them.
 */
public class BooleanMapUtil {

    /**
     * Convenience method for retrieving boolean values that represented by text. They can be overridden by a second map, e.g. to
     * represent custom values.
     * @param defaults Base map of key:boolean pairs.
     * @param updates Update map of key:boolean pairs, whose entries take precedence over the base map.
     * @param key Boolean key to retrieve.
     * @return The boolean value registered for the given key.
     */
    public static boolean getBooleanFromMap(Map<String, String> defaults, Map<String, String> updates, String key) {
        // The presence of the key decides which map is used, not its value. If the key is in
        // neither map, convert receives null and throws NullPointerException.
        return updates.containsKey(key) ? convert(updates.get(key)) : convert(defaults.get(key));
    }

    /**
     * Convenience method for storing boolean values represented by text.
     * @param map Map to which to store the entry.
     * @param key Boolean key to set.
     * @param value Boolean value corresponding to the given key, which will b represented in its text form.
     */
    public static void setBooleanInMap(Map<String, String> map, String key, boolean value) {
        // Stored as "1" or "0", the only forms getBooleanFromMap reads back as true and false.
        map.put(key, convert(value));
    }

    /**
     * Converts boolean to text.
     * @param aBoolean Boolean to convert.
     * @return Text corresponding to a boolean
     */
    public static String convert(Boolean aBoolean) {
        // A null argument throws NullPointerException on unboxing.
        return aBoolean ? "1" : "0";
    }

    /**
     * Converts text to a boolean.
     * @param text Text to convert.
     * @return {@code true} only if the text is "1".
     */
    public static Boolean convert(String text) {
        // Any text other than exactly "1", including "true" or " 1", reads as false. Null throws.
        return text.equals("1");
    }

}

package com.mathworks.toolbox.shared.computils.preferences;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Subclasses provide an interface to get/set different types of preferences.
 */
public abstract class PreferenceManager {

    /**
     * The separator that identifies different map entries.
     */
    private static final String MAP_SEP = "|";

    /**
     * The separator that separates items in an array.
     */
    private static final String ITEM_SEP = ";";


    /**
     * Abstract method to get the preference as a string.
     */
    public abstract String getString();

    /**
     * Abstract method to set the preference as a string.
     */
    public abstract void setString(String value);

    /**
     * Utility method to get the preference as an array.
     */
    public String[] getStringArray() {
        // A blank or whitespace-only preference gives an empty array rather than one empty item.
        String pref = getString();

        if (pref.trim().length() == 0)
            return new String[0];
        // split drops trailing empty items, so "a;b;" gives [a, b].
        return pref.split(ITEM_SEP);
    }

    /**
     * Utility method to get the preference as a collection.
     */
    public Collection<String> getStringCollection() {
        // The list is backed by a fixed-size array, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(getStringArray());
    }


    /**
     * Utility method to set the preference as an array.
     */
    public void setStringArray(String[] array) {
        setString(convertStringArray(array));
    }


    /**
     * Utility method to set the preference as a collection.
     */
    public void setStringCollection(Collection<String> collection) {
        setString(convertStringCollection(collection));
    }


    /**
     * Converts a Collection of Strings into a single String using separator characters.
     *
     * @return a single string preference.
     */
    protected static String convertStringCollection(Collection<String> collection) {
        // Items are joined with ";" and never escaped. An item containing ";" splits into several
        // items when read back.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String val : collection) {
            if (!first) sb.append(ITEM_SEP);
            first = false;
            sb.append(val);
        }
        return sb.toString();
    }

    /**
     * Converts an array of Strings into a single String using separator characters.
     *
     * @return a single string preference.
     */
    protected static String convertStringArray(String[] array) {
        // Null is stored as "", which reads back as an empty array.
        if (array == null) return "";
        else return convertStringCollection(Arrays.asList(array));
    }


    /**
     * Utility method to get the preference as a String to String map.
     */
    public Map<String, String> getStringMap() {
        String pref = getString();

        Map<String, String> map = new HashMap<String, String>();

        if (pref.trim().length() > 0) {
            String[] contents = pref.split(ITEM_SEP);

            for (String entity : contents) {
                // "|" is a regex metacharacter, so it is escaped for split.
                String[] bits = entity.split("\\" + MAP_SEP);
                // Only entries of exactly "key|value" are kept. "a|" or "a|b|c" are skipped
                // silently.
                if (bits.length == 2) {
                    map.put(bits[0], bits[1]);
                }
            }
        }
        return map;
    }


    /**
     * Utility method to set the preference as a String to String map.
     */
    public void setStringMap(Map<String, String> map) {
        setString(convertStringMap(map));
    }


    /**
     * Utility to take a Map and convert to a preference String.
     */
    protected static String convertStringMap(Map<String, String> map) {
        // Example: {a=1, b=2} becomes "a|1;b|2", with entries in the map's iteration order. Keys
        // or values containing ";" or "|" do not read back intact.
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) sb.append(ITEM_SEP);
                sb.append(e.getKey());
                sb.append(MAP_SEP);
                sb.append(e.getValue());
            }
        }
        return sb.toString();
    }


    /**
     * Utility method to get the preference as a String to String collection map.
     */
    public Map<String, Collection<String>> getStringCollectionMap() {
        // LinkedHashMap keeps keys in stored order. A repeated key keeps its first position but
        // takes its last values.
        Map<String, Collection<String>> map = new LinkedHashMap<String, Collection<String>>();
        String pref = getString();
        String[] contents = pref.split("\\" + MAP_SEP);

        for (String element : contents) {
            // The -1 limit keeps trailing empty values, so "k;" reads as key k with the single
            // value "".
            String[] entity = element.split(ITEM_SEP, -1);
            // An entry with a key but no values (stored as "k|") has fewer than two parts and is
            // skipped on read.
            if (entity.length >= 2) {
                String key = entity[0];
                Collection<String> values = new LinkedList<String>();
                for (int i = 1; i < entity.length; i++) {
                    values.add(entity[i]);
                }
                map.put(key, values);
            }
        }
        return map;
    }


    /**
     * Utility method to set the preference as a String to String collection map.
     */
    public void setStringCollectionMap(Map<String, Collection<String>> map) {
        setString(convertStringCollectionMap(map));
    }


    /**
     * Utility to take a Map of collections and convert to a preference String.
     */
    protected static String convertStringCollectionMap(Map<String, Collection<String>> map) {
        // Example: {a=[1, 2], b=[3]} becomes "a;1;2|b;3|". Every entry, including the last, ends
        // with "|", the reverse nesting of convertStringMap.
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, Collection<String>> e : map.entrySet()) {
                sb.append(e.getKey());
                for (String value : e.getValue()) {
                    sb.append(ITEM_SEP);
                    sb.append(value);
                }
                sb.append(MAP_SEP);
            }
        }

        return sb.toString();
    }

}

package com.mathworks.ddux;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DduxData allows the user to define key/value pairs for a DDUX event.
 */
public class DduxData {
  
    /**
     * LinkedHashMap keeps keys in insertion order, and getStringMap keeps that order. Setting an
     * existing key again replaces its value but keeps its first position.
     */
    Map<String, Object> keyValues = new LinkedHashMap<String, Object>();

    /**
     * Removes all key values that have been set.
     */
    public void clear() {
        keyValues.clear();
    }

    /**
     * Sets a key and its value.
     */
    public void setKeyValue(String key, String value) {
	keyValues.put(key, value);
    }

    public void setKeyValue(String key, int value) {
	// Ints are widened to Long and floats to Double, so each number is stored as either a Long or
	// a Double.
	keyValues.put(key, (long)value);
    }

    public void setKeyValue(String key, long value) {
	keyValues.put(key, value);
    }

    public void setKeyValue(String key, double value) {
	keyValues.put(key, value);
    }

    public void setKeyValue(String key, float value) {
	keyValues.put(key, (double)value);
    }
    public void setKeyValue(String key, boolean value) {
		keyValues.put(key, value);
    }

    /**
     * Alternate method for setting all Key/Values.
     */
    public void setKeysValues(Map<String, String> keysValues) {
	keyValues.putAll(keysValues);
    }

    /**
     * Retrieve all data values.
     * 
     * @return keyValue Map
     */
    public Map<String, Object> getKeyValues() {
	// Returns the live map, not a copy, so caller changes affect this object.
	return keyValues;
    }

    public Map<String, String> getStringMap(){
	Map<String, String> stringMap = new LinkedHashMap<String, String>();
	for(Map.Entry<String, Object> entry : keyValues.entrySet()) {
		// A null value, possible through the String overload, throws NullPointerException here.
		stringMap.put(entry.getKey(), entry.getValue().toString());
	}
	return stringMap;
    }
}

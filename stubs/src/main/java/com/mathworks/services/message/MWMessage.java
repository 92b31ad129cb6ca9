package com.mathworks.services.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the host's message library class com.mathworks.services.message.MWMessage
 * (not in any part). Called members only: a typed message holding values under string keys.
 */
public class MWMessage {
    private final int fType;
    private final Map<String, Object> fData = new LinkedHashMap<String, Object>();
    private MWHandler fHandler;

    public MWMessage(int type) {
        fType = type;
    }

    public int getType() {
        return fType;
    }

    public synchronized void addData(String key, Object value) {
        fData.put(key, value);
    }

    public void addObject(String key, Object value) {
        addData(key, value);
    }

    public void addInteger(String key, int value) {
        addData(key, Integer.valueOf(value));
    }

    /** The value under key if it is of the given class (any class when null), else null. */
    public synchronized Object findData(String key, Class type) {
        Object value = fData.get(key);
        if (value != null && type != null && !type.isInstance(value)) {
            return null;
        }
        return value;
    }

    /** The value under key, of any class, or null. */
    public Object findData(String key) {
        return findData(key, null);
    }

    /** The value under key, of any class, or null (as findData). */
    public Object get(String key) {
        return findData(key, null);
    }

    /** The handler that receives the replies to this message. */
    public void setHandler(MWHandler handler) {
        fHandler = handler;
    }

    public MWHandler getHandler() {
        return fHandler;
    }

    public synchronized int countKeys() {
        return fData.size();
    }

    public synchronized String getKey(int index) {
        List<String> keys = new ArrayList<String>(fData.keySet());
        return keys.get(index);
    }

    /** Removes every value. */
    public synchronized void clear() {
        fData.clear();
    }
}

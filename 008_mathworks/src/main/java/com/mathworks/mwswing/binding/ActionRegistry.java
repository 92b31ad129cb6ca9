package com.mathworks.mwswing.binding;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the category and description of every action that registers one, by action id.
 */
public class ActionRegistry {
    private static final ActionRegistry sInstance = new ActionRegistry();

    private final Map<Object, Object[]> fActions = new LinkedHashMap<Object, Object[]>();

    public static ActionRegistry getInstance() {
        return sInstance;
    }

    public synchronized void register(Object id, ActionCategory category, String description) {
        fActions.put(id, new Object[] { category, description });
    }
}

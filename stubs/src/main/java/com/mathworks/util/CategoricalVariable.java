package com.mathworks.util;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the host library class com.mathworks.util.CategoricalVariable (not in any part).
 * Called members only: a value chosen among categories, each a key with a label.
 */
public class CategoricalVariable {
    private final Map<Object, String> fCategories;
    private Object fValue;

    public CategoricalVariable(Map<Object, String> categories, Object value) {
        fCategories = new LinkedHashMap<Object, String>(categories);
        fValue = value;
    }

    public CategoricalVariable(CategoricalVariable other) {
        this(other.fCategories, other.fValue);
    }

    public Map<Object, String> getCategories() {
        return fCategories;
    }

    public void setValue(Object key) {
        fValue = key;
    }

    /** The key of the chosen category, or null when none is chosen. */
    public Object getValue() {
        return fValue;
    }

    /** The label of the chosen category, or null when none is chosen. */
    public String getLabel() {
        return fCategories.get(fValue);
    }
}

package com.mathworks.toolbox.distcomp.remote;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An unmodifiable collection of environment definitions, where an environment definition is
 * a (name, value) pair. Instances of this class may represent a partial definition of the
 * environment (where only some variables in the environment are constrained), or an exhaustive
 * specification (containing exactly all variables and values in the environment).
 */
public class Environment {
    
    /**
     * The environment as a map from environment variable name to its value.
     */
    private final Map<String, String> fMap;
    
    /**
     * Whether or not all current environment variables are to be cleared
     * prior to setting those specified in this Environment instance.
     */
    private final boolean fClearBeforeSetting;
    
    //-----------------------------------------------------
    
    /**
     * Creates a new unmodifiable environment from a copy of the given map.
     */
    public Environment(final LinkedHashMap<String, String> existingMap, final boolean clearBeforeSetting) {
        // Copied so that later changes to the caller's map do not show here. LinkedHashMap keeps
        // the caller's insertion order for keySet and toString.
        final LinkedHashMap<String, String> copy = new LinkedHashMap<String, String>(existingMap);
        fMap = Collections.unmodifiableMap(copy);
        fClearBeforeSetting = clearBeforeSetting;
    }
    
    /**
     * @return the set of environment variables represented by this object.
     */
    public Set<String> keySet() {
        // Read-only view. Any attempt to remove through it throws UnsupportedOperationException.
        return fMap.keySet();
    }

    /**
     * Return the value of a particular environment variable if the variable is being constrained by
     * this object.
     * 
     * @param key
     *            the key of the environment variable
     * @return String The value of the environment variable.
     */
    public String get(final String key) {
        // Returns null for a variable that this object does not constrain.
        return fMap.get(key);
    }

    /**
     * Returns true if all current environment variables are to be cleared prior to setting those
     * specified in this Environment instance, false otherwise.
     * 
     * @return true if all current environment variables are to be cleared prior to setting those
     *         specified in this Environment instance, false otherwise
     */
    public boolean clearBeforeSetting() {
        return fClearBeforeSetting;
    }
    
    @Override
    public String toString() {
        // Prints only the variables, not the clear-before-setting flag.
        return fMap.toString();
    }

}

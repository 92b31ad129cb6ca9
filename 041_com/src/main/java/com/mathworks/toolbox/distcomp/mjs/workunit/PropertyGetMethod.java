/*
 * Names a work-unit property, holds the function that reads it and records the access level a
 * caller needs. get applies the function directly, so its exceptions propagate unchanged; nothing
 * here checks the level.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

public final class PropertyGetMethod<T, W> {
    private final String fPropertyName;
    private final ApplyGet<T, W> fGetMethod;
    private final PropertyAccessLevel fAccessLevel;
    
    public PropertyGetMethod(String propertyName,
            ApplyGet<T, W> getMethod, PropertyAccessLevel requiredAccess) {
        fPropertyName = propertyName;
        fGetMethod = getMethod;
        fAccessLevel = requiredAccess;
    }
    
    public String getPropertyName() {
        return fPropertyName;
    }
    
    public PropertyAccessLevel getAccessLevel() {
        return fAccessLevel;
    }
    
    public T get(W workUnit) throws MJSException {
        return fGetMethod.apply(workUnit);
    }
    
    /**
     * Single-method interface, so a lambda or method reference can supply the read.
     */
    public static interface ApplyGet<T, W> {
        public T apply(W workUnit) throws MJSException;
    }
    
}

/*
 * Names a work-unit property, holds the function that writes it and records the access level a
 * caller needs. set applies the function directly, so its exceptions propagate; nothing here
 * checks the level.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

public final class PropertySetMethod<T, W> {
    private final String fPropertyName;
    private final ApplySet<T, W> fSetMethod;
    private final PropertyAccessLevel fAccessLevel;
    
    public PropertySetMethod(String propertyName,
            ApplySet<T, W> setMethod, PropertyAccessLevel requiredAccess) {
        fPropertyName = propertyName;
        fSetMethod = setMethod;
        fAccessLevel = requiredAccess;
    }
    
    public String getPropertyName() {
        return fPropertyName;
    }
    
    public PropertyAccessLevel getAccessLevel() {
        return fAccessLevel;
    }
    
    public void set(W workUnit, T value) throws MJSException {
        fSetMethod.apply(workUnit, value);
    }
    
    /**
     * Single-method interface, so a lambda or method reference can supply the write.
     */
    public static interface ApplySet<T, W> {
        public void apply(W workUnit, T value) throws MJSException;
    }
    
}

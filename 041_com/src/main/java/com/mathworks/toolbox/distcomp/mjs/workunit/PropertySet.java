/*
 * Binds a property write to a value supplier. apply takes the value from the source first, then
 * writes it into the work unit through the set method, whose access level this class reports.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

public class PropertySet<T, W> {
    private final PropertySetMethod<T, ? super W> fSetMethod;
    private final PropertySource<T> fSource;
    
    public PropertySet(PropertySetMethod<T, ? super W> setMethod, PropertySource<T> source) {
        fSetMethod = setMethod;
        fSource = source;
    }
    
    public void apply(W workUnit) throws MJSException {
        fSetMethod.set(workUnit, fSource.get());
    }
    
    public PropertyAccessLevel getAccessLevel() {
        return fSetMethod.getAccessLevel();
    }
}

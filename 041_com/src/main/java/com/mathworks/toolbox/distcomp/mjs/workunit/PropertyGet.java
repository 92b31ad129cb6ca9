/*
 * Binds a property read to a destination: apply reads the value from a work unit and passes it to
 * the sink. The wildcard admits get methods declared for a supertype of W.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

public class PropertyGet<T, W> {
    private final PropertyGetMethod<T, ? super W> fGetMethod;
    private final PropertySink<T> fSink;
    
    public PropertyGet(PropertyGetMethod<T, ? super W> getMethod, PropertySink<T> sink) {
        fGetMethod = getMethod;
        fSink = sink;
    }
    
    public void apply(W workUnit) throws MJSException {
        fSink.put(fGetMethod.get(workUnit));
    }
    
    public PropertyAccessLevel getAccessLevel() {
        return fGetMethod.getAccessLevel();
    }
    
}

/*
 * Forwards each adjustment event, such as a scrollbar move, to the target method through
 * invokeMethod, passing the adjustable's current value when the target takes a number.
 */
package com.mathworks.beans.glue;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.lang.reflect.Method;
import java.util.EventObject;

public class AdjustmentGlue extends EventGlue implements AdjustmentListener {

    protected AdjustmentGlue() {
        super();
    }

    public AdjustmentGlue(Method method) {
        super(method);
    }

    public int getGlueType() {
        return kAdjustmentGlue;
    }

    public void adjustmentValueChanged(AdjustmentEvent evt) {
        invokeMethod(evt);
    }

    /**
     * With the inherited conversions, a value of 0 gives false and any other value gives true, and
     * a value of 40 gives 40.0 for a double parameter.
     */
    protected Integer getInteger(EventObject evt) {
        return new Integer(((AdjustmentEvent) evt).getValue());
    }

    protected String getListenerName() {
        return "AdjustmentListener";
    }

    protected Class getListenerClass() {
        return AdjustmentListener.class;
    }
}

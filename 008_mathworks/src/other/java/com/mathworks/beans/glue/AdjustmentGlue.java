/*
 * Links an AdjustmentListener event source to a method through EventGlue. Each
 * adjustmentValueChanged call is passed to invokeMethod. The other methods supply this glue's
 * listener name and type, and its glue type code, 2.
 */
package com.mathworks.beans.glue;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.lang.reflect.Method;
import java.util.EventObject;

/**
 * AdjustmentGlue is a class to link an arbitrary controller-type bean with
 * any other bean supporting the AdjustmentListener interface.
 */

public class AdjustmentGlue
        extends EventGlue
        implements AdjustmentListener {

    protected AdjustmentGlue() { }

    public AdjustmentGlue(Method method) {
        super(method);
    }
    
    public int getGlueType() {
        return 2;
    }

    public void adjustmentValueChanged(AdjustmentEvent event) {
        invokeMethod((EventObject)event);
    }

    protected Integer getInteger(EventObject event) {
        // The integer is the adjustable's current value, so a scrollbar moved to 37 gives 37.
        return new Integer(((AdjustmentEvent)event).getValue());
    }

    protected String getListenerName() {
        return "AdjustmentListener";
    }

    protected Class getListenerClass() {
        return AdjustmentListener.class;
    }
}

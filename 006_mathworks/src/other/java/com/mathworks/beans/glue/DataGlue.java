/*
 * Forwards each DataEvent to the target method through invokeMethod, passing the event's data
 * value when the target takes a number.
 */
package com.mathworks.beans.glue;

import com.mathworks.beans.event.DataEvent;
import com.mathworks.beans.event.DataListener;

import java.lang.reflect.Method;
import java.util.EventObject;

public class DataGlue extends EventGlue implements DataListener {

    protected DataGlue() {
        super();
    }

    public DataGlue(Method method) {
        super(method);
    }

    public int getGlueType() {
        return kDataGlue;
    }

    public void dataChanged(DataEvent evt) {
        invokeMethod(evt);
    }

    protected Integer getInteger(EventObject evt) {
        // The int cast narrows the data value, so int and boolean targets see only the narrowed
        // form, and boolean is true when that form is nonzero.
        return new Integer((int) ((DataEvent) evt).getData());
    }
    
    /**
     * Overrides the base conversion, so a double target parameter gets the data value directly
     * rather than the int-narrowed one.
     */
    protected Double getDouble(EventObject evt) {
        return new Double(((DataEvent) evt).getData());
    }

    protected String getListenerName() {
        return "DataListener";
    }

    protected Class getListenerClass() {
        return DataListener.class;
    }
}

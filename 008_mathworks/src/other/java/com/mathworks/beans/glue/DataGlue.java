/*
 * Links a DataListener event source to a method through EventGlue, with glue type code 3. Each
 * dataChanged call is passed to invokeMethod. The event's data is offered in two numeric forms,
 * getInteger and getDouble, alongside the listener name and type.
 */
package com.mathworks.beans.glue;

import com.mathworks.beans.event.DataEvent;
import com.mathworks.beans.event.DataListener;

import java.lang.reflect.Method;
import java.util.EventObject;

/**
 * DataGlue is a class to link an arbitrary controller-type bean with
 * any other bean supporting the DataListener interface.
 */

public class DataGlue
        extends EventGlue
        implements DataListener {

    protected DataGlue() { }

    public DataGlue(Method method) {
        super(method);
    }
    
    public int getGlueType() {
        return 3;
    }

    public void dataChanged(DataEvent event) {
        invokeMethod((EventObject)event);
    }

    protected Integer getInteger(EventObject event) {
        // An int cast is applied to the event data here, while getDouble widens the same data to a
        // Double without that cast.
        return new Integer((int)((DataEvent)event).getData());
    }

    protected Double getDouble(EventObject event) {
        return new Double(((DataEvent)event).getData());
    }

    protected String getListenerName() {
        return "DataListener";
    }

    protected Class getListenerClass() {
        return DataListener.class;
    }
}

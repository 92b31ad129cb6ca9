/*
 * Forwards DataEvents to a target method through EventGlue.invokeMethod, passing the event's
 * double data in the form the method's parameter needs.
 */
package com.mathworks.beans.glue;

import com.mathworks.beans.event.DataEvent;
import com.mathworks.beans.event.DataListener;

import java.lang.reflect.Method;
import java.util.EventObject;

/*
 * Glue class for the DataListener event paradigm.
 */

public class DataGlue extends EventGlue implements DataListener
{
    static Class dataListenerClass = null;
    
    static Class loadClass(String name)
    {
        Class result = null;
        
        try
        {
            result = Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        
        return result;
    }
    
    protected DataGlue() 
    {
    }
    
    public DataGlue(Method method)
    {
        super(method);
    }

    public int getGlueType()
    {
        return EventGlue.kDataGlue;
    }    
    
    //DataListener methods:
    public void dataChanged(DataEvent e) 
    {
        invokeMethod(e);
    }
    
    //implementation methods:
    protected Integer getInteger(EventObject e)
    {
        // The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2. A boolean parameter is
        // derived from this integer, so data of 0.5 gives false.
        return new Integer((int)((DataEvent)e).getData());
    }
    
    protected Double getDouble(EventObject e)
    {
        // Overrides the base conversion so a double parameter receives the full value, 2.7 rather
        // than 2.0.
        return new Double(((DataEvent)e).getData());
    }

    protected String getListenerName()
    {
        return "DataListener";
    }
    
    protected Class getListenerClass()
    {
        if(dataListenerClass == null)
        {
            // Looked up by name once and cached in the static field; reconnect pairs it with
            // DataListener to call addDataListener on the source.
            dataListenerClass = loadClass("com.mathworks.beans.event.DataListener");
        }
        
        return dataListenerClass;
    }
}

/*
 * Forwards AdjustmentEvents to a target method through EventGlue.invokeMethod, passing the
 * adjustment's current value when the method takes a number or a boolean. A value of 0 gives a
 * boolean parameter false and a double 0.0; a value such as 25 gives true or 25.0.
 */
package com.mathworks.beans.glue;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.lang.reflect.Method;
import java.util.EventObject;

public class AdjustmentGlue extends EventGlue implements AdjustmentListener
{
    static Class adjustmentListenerClass = null;
    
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
    
    protected AdjustmentGlue() 
    {
    }
    
    public AdjustmentGlue(Method method)
    {
        super(method);
    }
    
    public int getGlueType()
    {
        return EventGlue.kAdjustmentGlue;
    }
    
    //AdjustmentListener methods:
    public void adjustmentValueChanged(AdjustmentEvent e) 
    {
        invokeMethod(e);
    }
    
    //implementation methods:
    protected Integer getInteger(EventObject e)
    {
        // Expects an AdjustmentEvent; any other event type throws ClassCastException, which
        // invokeMethod catches and prints.
        return new Integer(((AdjustmentEvent)e).getValue());
    }

    protected String getListenerName()
    {
        return "AdjustmentListener";
    }
    
    protected Class getListenerClass()
    {
        if(adjustmentListenerClass == null)
        {
            // reconnect pairs this class with the name AdjustmentListener to call
            // addAdjustmentListener on the source.
            adjustmentListenerClass = loadClass("java.awt.event.AdjustmentListener");
        }
        
        return adjustmentListenerClass;
    }
}

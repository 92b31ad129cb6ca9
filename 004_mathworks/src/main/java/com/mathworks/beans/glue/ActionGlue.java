/*
 * Forwards each ActionEvent to a target method through EventGlue.invokeMethod; an action carries
 * no value, so an int parameter receives 1, a boolean true and a double 1.0.
 */
package com.mathworks.beans.glue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.EventObject;

public class ActionGlue extends EventGlue implements ActionListener
{
    static Class actionListenerClass = null;
    
    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so callers need no checked
     * exception handling.
     */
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
    
    /**
     * Used by EventGlue.buildGlue, which then fills in the method name and parameter kind.
     */
    protected ActionGlue() 
    {
    }
    
    public ActionGlue(Method method)
    {
        super(method);
    }
    
    public int getGlueType()
    {
        return EventGlue.kActionGlue;
    }

    //ActionListener methods:
    public void actionPerformed(ActionEvent e) 
    {
        invokeMethod(e);
    }
    
    //abstract methods:
    protected Integer getInteger(EventObject e)
    {
        return new Integer(1);
    }
    
    protected String getListenerName()
    {
        return "ActionListener";
    }
    
    protected Class getListenerClass()
    {
        // Looked up once and cached in the static field for every later reconnect and disconnect.
        if(actionListenerClass == null)
        {
            actionListenerClass = loadClass("java.awt.event.ActionListener");
        }
        
        return actionListenerClass;
    }
}

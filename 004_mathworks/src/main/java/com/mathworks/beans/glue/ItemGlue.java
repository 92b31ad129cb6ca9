/*
 * Forwards ItemEvents to a target method through EventGlue.invokeMethod, passing whether the item
 * was selected or deselected.
 */
package com.mathworks.beans.glue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.EventObject;

public class ItemGlue extends EventGlue implements ItemListener
{
    static Class itemListenerClass = null;
    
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
    
    protected ItemGlue() 
    {
    }
    
    public ItemGlue(Method method)
    {
        super(method);
    }
    
    public int getGlueType()
    {
        return EventGlue.kItemGlue;
    }
    
    //ItemListener methods:
    public void itemStateChanged(ItemEvent e) 
    {
        invokeMethod(e);
    }
    
    //implementation methods:
    protected Integer getInteger(EventObject e)
    {
        int state = ((ItemEvent)e).getStateChange();
        
        // getStateChange gives SELECTED (1) or DESELECTED (2); mapping DESELECTED to 0 makes an
        // int parameter 1 or 0, a boolean true or false, and a double 1.0 or 0.0.
        if(state == ItemEvent.DESELECTED)
        {
            state = 0;
        }
        
        return new Integer(state);
    }
    
    protected String getListenerName()
    {
        return "ItemListener";
    }
    
    protected Class getListenerClass()
    {
        if(itemListenerClass == null)
        {
            // Looked up by name once and cached; reconnect pairs it with ItemListener to call
            // addItemListener on the source.
            itemListenerClass = ItemGlue.loadClass("java.awt.event.ItemListener");
        }
        
        return itemListenerClass;
    }
}

/*
 * Links an ItemListener event source to a method through EventGlue, with glue type code 4. Each
 * itemStateChanged call is passed to invokeMethod, and getInteger turns the item's state change
 * into a number.
 */
package com.mathworks.beans.glue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.EventObject;

/**
 * ItemGlue is a class to link an arbitrary controller-type bean with
 * any other bean supporting the ItemListener interface.
 */

public class ItemGlue
        extends EventGlue
        implements ItemListener {

    protected ItemGlue() { }

    public ItemGlue(Method method) {
        super(method);
    }
    
    public int getGlueType() {
        return 4;
    }

    public void itemStateChanged(ItemEvent event) {
        invokeMethod((EventObject)event);
    }

    protected Integer getInteger(EventObject event) {
        int value = ((ItemEvent)event).getStateChange();
        // ItemEvent.SELECTED (1) passes through unchanged and DESELECTED (2) maps to 0, so a
        // checked item gives 1 and an unchecked item gives 0.
        if (value == ItemEvent.DESELECTED)
            value = 0;
        return new Integer(value);
    }

    protected String getListenerName() {
        return "ItemListener";
    }

    protected Class getListenerClass() {
        return ItemListener.class;
    }
}

/*
 * Forwards each item event, such as a checkbox toggle, to the target method through invokeMethod,
 * turning the selection state into a number first.
 */
package com.mathworks.beans.glue;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.EventObject;

public class ItemGlue extends EventGlue implements ItemListener {

    protected ItemGlue() {
        super();
    }

    public ItemGlue(Method method) {
        super(method);
    }

    public int getGlueType() {
        return kItemGlue;
    }

    public void itemStateChanged(ItemEvent evt) {
        invokeMethod(evt);
    }

    protected Integer getInteger(EventObject evt) {
        // In AWT, SELECTED is 1 and DESELECTED is 2.
        int value = ((ItemEvent)evt).getStateChange();
        // Mapping DESELECTED to 0 makes the inherited getBoolean give true for selected and false
        // for deselected, and the double form give 1.0 or 0.0.
        if (value == ItemEvent.DESELECTED)
            value = 0;  // report 1/0 (selected/deselected)
        return new Integer(value);
    }

    protected String getListenerName() {
        return "ItemListener";
    }

    protected Class getListenerClass() {
        return ItemListener.class;
    }
}

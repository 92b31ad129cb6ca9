/*
 * Forwards each action event to the target method through invokeMethod; since an action carries no
 * number, it reports a constant value.
 */
package com.mathworks.beans.glue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.EventObject;

public class ActionGlue extends EventGlue implements ActionListener {

    protected ActionGlue() {
        super();
    }

    public ActionGlue(Method method) {
        super(method);
    }

    public int getGlueType() {
        return kActionGlue;
    }

    public void actionPerformed(ActionEvent evt) {
        invokeMethod(evt);
    }

    /**
     * Always 1, so through the inherited conversions a boolean target parameter gets true and a
     * double one gets 1.0.
     */
    protected Integer getInteger(EventObject evt) {
        return new Integer(1);
    }

    protected String getListenerName() {
        return "ActionListener";
    }

    protected Class getListenerClass() {
        return ActionListener.class;
    }
}

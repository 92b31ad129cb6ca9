package com.mathworks.beans.glue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.EventObject;

/**
 * ActionGlue is a class to link an arbitrary controller-type bean with
 * any other bean supporting the ActionListener interface.
 */
public class ActionGlue
        extends EventGlue
        implements ActionListener {

    protected ActionGlue() { }
    
    public ActionGlue(Method method) {
        super(method);
    }

    public int getGlueType() {
        // Each glue class returns its own constant: 1 here, 2 to 4 in the others.
        return 1;
    }

    public void actionPerformed(ActionEvent event) {
        invokeMethod((EventObject)event);
    }

    protected Integer getInteger(EventObject event) {
        // An action event carries no value, so the integer passed on is always 1.
        return new Integer(1);
    }

    protected String getListenerName() {
        return "ActionListener";
    }

    protected Class getListenerClass() {
        return ActionListener.class;
    }

}

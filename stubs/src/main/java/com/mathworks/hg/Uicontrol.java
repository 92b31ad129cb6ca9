package com.mathworks.hg;

import com.mathworks.jmi.bean.UDDObject;

import java.util.Map;

/*
 * Stand-in for the host engine's uicontrol class as Java sees it (com.mathworks.hg.Uicontrol, in no
 * part): an engine object (its properties) whose bean class is named "uicontrol" (UicontrolBeanInfo),
 * as the layout editor's tools read the class of a figure's children.
 */
public class Uicontrol extends UDDObject {
    public Uicontrol(Map<String, ?> properties) {
        super(properties);
    }

    /** A value comes back as a new object, as the engine hands it (a String array as a copy). */
    public Object getPropertyValue(String name) {
        Object value = super.getPropertyValue(name);
        return value instanceof String[] ? ((String[]) value).clone() : value;
    }
}

package com.mathworks.hg;

import com.mathworks.jmi.bean.UDDObject;

import java.util.Map;

/*
 * Stand-in for the host engine's uimenu class as Java sees it (in no part): an engine object (its
 * properties) whose bean class is named "uimenu" (UimenuBeanInfo), as the layout editor's object
 * browser and inspector read the class of a figure's menus.
 */
public class Uimenu extends UDDObject {
    public Uimenu(Map<String, ?> properties) {
        super(properties);
    }
}

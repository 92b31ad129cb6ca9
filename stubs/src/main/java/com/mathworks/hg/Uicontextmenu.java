package com.mathworks.hg;

import com.mathworks.jmi.bean.UDDObject;

import java.util.Map;

/*
 * Stand-in for the host engine's uicontextmenu class as Java sees it (in no part): an engine object
 * (its properties) whose bean class is named "uicontextmenu" (UicontextmenuBeanInfo), as the layout
 * editor's object browser and inspector read the class of a figure's context menus.
 */
public class Uicontextmenu extends UDDObject {
    public Uicontextmenu(Map<String, ?> properties) {
        super(properties);
    }
}

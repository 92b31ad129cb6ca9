package com.mathworks.hg;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/*
 * Stand-in for the host engine's bean information of its uicontextmenu class (in no part): the
 * class's display name is the engine's class name, "uicontextmenu".
 */
public class UicontextmenuBeanInfo extends SimpleBeanInfo {
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(Uicontextmenu.class);
        descriptor.setDisplayName("uicontextmenu");
        return descriptor;
    }
}

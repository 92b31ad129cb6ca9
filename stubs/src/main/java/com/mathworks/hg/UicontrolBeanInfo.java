package com.mathworks.hg;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/*
 * Stand-in for the host engine's bean information of its uicontrol class (in no part): the class's
 * display name is the engine's class name, "uicontrol".
 */
public class UicontrolBeanInfo extends SimpleBeanInfo {
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(Uicontrol.class);
        descriptor.setDisplayName("uicontrol");
        return descriptor;
    }
}

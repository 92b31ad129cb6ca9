package com.mathworks.hg;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/*
 * Stand-in for the host engine's bean information of its uimenu class (in no part): the class's
 * display name is the engine's class name, "uimenu".
 */
public class UimenuBeanInfo extends SimpleBeanInfo {
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(Uimenu.class);
        descriptor.setDisplayName("uimenu");
        return descriptor;
    }
}

package com.mathworks.hg;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/*
 * Stand-in for the host engine's bean information of its figure class (in no part): the class's
 * display name is the engine's class name, "figure".
 */
public class FigureBeanInfo extends SimpleBeanInfo {
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(Figure.class);
        descriptor.setDisplayName("figure");
        return descriptor;
    }
}

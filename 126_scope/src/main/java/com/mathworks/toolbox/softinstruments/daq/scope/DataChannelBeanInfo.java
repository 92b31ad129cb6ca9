package com.mathworks.toolbox.softinstruments.daq.scope;

import java.beans.BeanDescriptor;

/**
 * This class implements the Bean Info class for the
 * data channel class.
 *
 */
public class DataChannelBeanInfo extends ChannelBeanInfo {

    // static initializers
    private static final Class BEAN_CLASS =
        com.mathworks.toolbox.softinstruments.daq.scope.DataChannel.class;

    /**
     * Name shown for DataChannel beans in place of the class name.
     */
    private static final String BEAN_DISPLAY_NAME = "Channel";


    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(BEAN_CLASS);
        bd.setDisplayName(BEAN_DISPLAY_NAME);

        return bd;
    } // getBeanDescriptor

} // class

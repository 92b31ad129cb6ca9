/*
 * Supplies bean metadata for MXArrayWrapper, giving it the display name "MATLAB numeric array".
 */
package com.mathworks.toolbox.simulink.databrowser.util;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class MXArrayWrapperBeanInfo extends SimpleBeanInfo {
    static Class mxArrayWrapperClass;

    public BeanDescriptor getBeanDescriptor() {
        // The class is loaded on the first call and cached in the static field for later calls.
        mxArrayWrapperClass = mxArrayWrapperClass != null ? mxArrayWrapperClass : loadClass("com.mathworks.toolbox.simulink.databrowser.util.MXArrayWrapper");
        BeanDescriptor ret = new BeanDescriptor(mxArrayWrapperClass);
        ret.setDisplayName("MATLAB numeric array");
        return ret;
    }

    static Class loadClass(String className)
    {
        // A missing class is rethrown as NoClassDefFoundError.
        try { return Class.forName(className); }
        catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
}

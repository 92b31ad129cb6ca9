package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;
import com.mathworks.toolbox.instrument.editors.ASCIITableEditor;
import com.mathworks.toolbox.instrument.util.BeanInfoUtil;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The GPIB objects' properties, for the bean infos of the adaptor classes (each gives its own
 * bean descriptor).
 */
public class GpibDllBeanInfo extends SimpleBeanInfo {

    private static final EnumPair[] EOSMODE_TAGS = new EnumPair[] {
        new EnumPair("none", 0), new EnumPair("read", 1), new EnumPair("write", 2), new EnumPair("read&write", 3)};

    public PropertyDescriptor[] getPropertyDescriptors() {
        Class beanClass = getBeanDescriptor().getBeanClass();
        try {
            return BeanInfoUtil.getPropertyDescriptors(
                new PropertyDescriptor[] {
                    BeanInfoUtil.property("BoardIndex", beanClass),
                    BeanInfoUtil.property("CompareBits", beanClass),
                    BeanInfoUtil.property("EOIMode", BeanInfoUtil.BOOLEAN_TAGS, beanClass),
                    BeanInfoUtil.property("EOSCharCode", ASCIITableEditor.class, beanClass),
                    BeanInfoUtil.property("EOSMode", EOSMODE_TAGS, beanClass),
                    BeanInfoUtil.property("PrimaryAddress", beanClass),
                    BeanInfoUtil.property("SecondaryAddress", beanClass) },
                beanClass);
        } catch (IntrospectionException ex) {
            return super.getPropertyDescriptors();
        }
    }
}

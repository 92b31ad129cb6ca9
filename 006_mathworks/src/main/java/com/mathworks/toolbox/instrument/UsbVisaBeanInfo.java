/*
 * Describes the UsbVisa class to JavaBeans introspection under the display name VISA-USB.
 * getPropertyDescriptors turns a fixed list of eleven property names into descriptors through
 * BeanInfoUtil. Alias and RsrcName are named with a getter and a null setter.
 * BytesAvailableFcnMode, EOIMode and EOSMode get tag tables, and EOSCharCode gets an ASCII table
 * editor. getBeanDescriptor supplies the display name, and the static tables are shared by every
 * call.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;
import com.mathworks.toolbox.instrument.editors.ASCIITableEditor;
import com.mathworks.toolbox.instrument.util.BeanInfoUtil;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/*
 * UsbVisa BeanInfo class.
 */
public class UsbVisaBeanInfo extends SimpleBeanInfo {
    /**
     * All eleven descriptors, and BeanInfoUtil's final pass, look up accessors on this class.
     */
    private static final Class BEAN_CLASS = UsbVisa.class;
    private static final String BEAN_DISPLAY_NAME = "VISA-USB"; //$NON-NLS-1$

    // Tag values.
    private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS = new EnumPair[] {
                new EnumPair("eosCharCode", 0), //$NON-NLS-1$
                new EnumPair("byte", 1) }; //$NON-NLS-1$
    
    /**
     * Four choices, coded 0 through 3 in the order listed, the same as the table in
     * TcpipVisaBeanInfo.
     */
    private static final EnumPair[] EOSMODE_TAGS = new EnumPair[] {
                new EnumPair("none", 0), //$NON-NLS-1$
                new EnumPair("read", 1), //$NON-NLS-1$
                new EnumPair("write", 2), //$NON-NLS-1$
                new EnumPair("read&write", 3) }; //$NON-NLS-1$

    /**
     * Returns VISA-USB bean property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // InterfaceIndex, ManufacturerID, ModelCode and SerialNumber are passed by name and
            // class alone, with no tag table or editor.
            return BeanInfoUtil.getPropertyDescriptors(
                new PropertyDescriptor[] {
                    // Property            Getter      Setter
                    BeanInfoUtil.property("Alias",               "getAlias", null, BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$
                    BeanInfoUtil.property("BoardIndex",                      BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("BytesAvailableFcnMode",           BYTESAVAILABLEFCNMODE_TAGS, BEAN_CLASS),
                    BeanInfoUtil.property("EOIMode",                         BeanInfoUtil.BOOLEAN_TAGS, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("EOSCharCode",                      ASCIITableEditor.class, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("EOSMode",                         EOSMODE_TAGS, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("InterfaceIndex",                  BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("ManufacturerID",                  BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("ModelCode",                       BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("RsrcName",                "getRsrcName", null, BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$
                    BeanInfoUtil.property("SerialNumber",                    BEAN_CLASS) }, //$NON-NLS-1$
                BEAN_CLASS );
        }
        catch ( IntrospectionException ex ) {
            // If any one entry fails, the whole result becomes SimpleBeanInfo's null, and the
            // Introspector falls back to reflection without these tags or editors.
            return ( super.getPropertyDescriptors() );
        }
    } //getPropertyDescriptors()

    /**
     * Return VISA-USB bean display name.
     */
    public BeanDescriptor getBeanDescriptor() {
        // Built anew per call, with no customizer class.
        BeanDescriptor descriptor = new BeanDescriptor( BEAN_CLASS );
        descriptor.setDisplayName( BEAN_DISPLAY_NAME );
        return ( descriptor );
    } //getBeanDescriptor()
} //class

/*
 * Describes the TCPIP class to JavaBeans introspection, which finds this class by the BeanInfo
 * naming convention. getPropertyDescriptors turns a fixed list of property names into descriptors
 * through BeanInfoUtil. It attaches a tag table where a property takes one of a fixed set of
 * values, and an ASCII table editor for Terminator. getBeanDescriptor supplies the display name.
 * Neither method keeps state, and every call shares the static tag tables.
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
 * TCPIP BeanInfo class.
 */
public class TCPIPBeanInfo extends SimpleBeanInfo {
    /**
     * Each descriptor, and the final BeanInfoUtil call, resolve their properties against this
     * class.
     */
    private static final Class BEAN_CLASS = TCPIP.class;
    private static final String BEAN_DISPLAY_NAME = "TCPIP"; //$NON-NLS-1$

    // Tag values.
    private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS = new EnumPair[] {
                new EnumPair("terminator", 0), //$NON-NLS-1$
                new EnumPair("byte", 1) }; //$NON-NLS-1$
    /**
     * Pairs a display string with an integer code. The same auto/manual table appears in
     * UDPBeanInfo.
     */
    private static final EnumPair[] LOCALPORTMODE_TAGS = new EnumPair[] {
                new EnumPair("auto", 0), //$NON-NLS-1$
                new EnumPair("manual", 1) }; //$NON-NLS-1$
    /**
     * ReadAsyncMode codes: continuous is 0 and manual is 1.
     */
    private static final EnumPair[] READASYNCMODE_TAGS = new EnumPair[] {
                new EnumPair("continuous", 0), //$NON-NLS-1$
                new EnumPair("manual", 1) }; //$NON-NLS-1$

    /**
     * Returns TCPIP bean property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // A single entry that throws IntrospectionException, for example through a misspelled
            // property name, discards the whole array rather than only that entry.
            return BeanInfoUtil.getPropertyDescriptors(
                new PropertyDescriptor[] {
                    BeanInfoUtil.property("BytesAvailableFcnMode", BYTESAVAILABLEFCNMODE_TAGS, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("LocalPortMode",         LOCALPORTMODE_TAGS,         false, false, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("LocalHost",             BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("LocalPort",             false, false, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("ReadAsyncMode",         READASYNCMODE_TAGS, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("RemoteHost",            BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("RemotePort",            BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("TransferDelay",         BeanInfoUtil.BOOLEAN_TAGS,  BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("Terminator",            false, false, ASCIITableEditor.class, BEAN_CLASS) }, //$NON-NLS-1$
                BEAN_CLASS );
        }
        catch ( IntrospectionException ex ) {
            // SimpleBeanInfo returns null here, so the Introspector falls back to reflection over
            // TCPIP's accessors, and the tag tables and editor above are not applied.
            return ( super.getPropertyDescriptors() );
        }
    } //getPropertyDescriptors()

    /**
     * Return TCPIP bean display name.
     */
    public BeanDescriptor getBeanDescriptor() {
        // A new descriptor is built on each call, with no customizer class.
        BeanDescriptor descriptor = new BeanDescriptor( BEAN_CLASS );
        descriptor.setDisplayName( BEAN_DISPLAY_NAME );
        return ( descriptor );
    } //getBeanDescriptor()
} //class

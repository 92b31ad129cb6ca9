/*
 * Describes the UDP class to JavaBeans introspection under the display name UDP.
 * getPropertyDescriptors hands BeanInfoUtil entries in several forms: explicit getter and setter
 * names, a getter with a null setter for DatagramAddress and DatagramPort, and name-only entries
 * with flag arguments. Editors come from the local tag tables, BOOLEAN_TAGS, CALLBACK_EDITOR_CLASS
 * or ASCIITableEditor. On failure, unlike its sibling BeanInfo classes, it prints the exception
 * message before falling back.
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
 * UDP BeanInfo class.
 */
public class UDPBeanInfo extends SimpleBeanInfo {
    /**
     * Every descriptor and the final BeanInfoUtil call look up accessors on this class.
     */
    private static final Class BEAN_CLASS = UDP.class;
    private static final String BEAN_DISPLAY_NAME = "UDP"; //$NON-NLS-1$

    // Tag values.
    private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS = new EnumPair[] {
                new EnumPair("terminator", 0), //$NON-NLS-1$
                new EnumPair("byte", 1) }; //$NON-NLS-1$
    
    /**
     * LocalPortMode codes: auto is 0 and manual is 1, matching TCPIPBeanInfo.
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
     * Returns UDP bean property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // DatagramReceivedFcn is the only entry in this list that is given the callback editor
            // class. DatagramTerminateMode uses the shared boolean tags.
            return BeanInfoUtil.getPropertyDescriptors(
                    new PropertyDescriptor[] {
                        // Property            Getter      Setter
                    BeanInfoUtil.property("BytesAvailableFcnMode", "getBytesAvailableFcnMode", "setBytesAvailableFcnMode", BYTESAVAILABLEFCNMODE_TAGS, BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    BeanInfoUtil.property("DatagramAddress",       "getDatagramAddress", null, BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$
                    BeanInfoUtil.property("DatagramPort",          "getDatagramPort", null, BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$
                    BeanInfoUtil.property("DatagramReceivedFcn",   false, false, BeanInfoUtil.CALLBACK_EDITOR_CLASS, BEAN_CLASS),  //$NON-NLS-1$
                    BeanInfoUtil.property("DatagramTerminateMode", "getDatagramTerminateMode", "setDatagramTerminateMode", BeanInfoUtil.BOOLEAN_TAGS, BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    BeanInfoUtil.property("LocalPortMode", LOCALPORTMODE_TAGS, false, false, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("LocalHost", "getLocalHost", "setLocalHost", BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    BeanInfoUtil.property("LocalPort", false, false, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("PacketBufferSize", true, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("ReadAsyncMode", "getReadAsyncMode", "setReadAsyncMode", READASYNCMODE_TAGS, BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    BeanInfoUtil.property("RemoteHost", "getRemoteHost", "setRemoteHost", BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    BeanInfoUtil.property("RemotePort", "getRemotePort", "setRemotePort", BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    BeanInfoUtil.property("Terminator",            false, false, ASCIITableEditor.class, BEAN_CLASS) }, //$NON-NLS-1$
                BEAN_CLASS );
        }
        catch ( IntrospectionException ex ) {
            // Writes only the exception message to standard output, with no stack trace. A message
            // of null prints as the text "null".
            System.out.println(ex.getMessage());
            // Returning SimpleBeanInfo's null makes the Introspector use reflection instead, which
            // drops every tag table and editor set up above.
            return ( super.getPropertyDescriptors() );
        }
    } //getPropertyDescriptors()

    /**
     * Return UDP bean display name.
     */
    public BeanDescriptor getBeanDescriptor() {
        // A new descriptor is created on each call, with no customizer class.
        BeanDescriptor descriptor = new BeanDescriptor( BEAN_CLASS );
        descriptor.setDisplayName( BEAN_DISPLAY_NAME );
        return ( descriptor );
    } //getBeanDescriptor()
} //class

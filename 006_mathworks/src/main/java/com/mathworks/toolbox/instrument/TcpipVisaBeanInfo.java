/*
 * Describes the TcpipVisa class to JavaBeans introspection under the display name VISA-TCPIP.
 * getPropertyDescriptors turns a fixed list of property names into descriptors through
 * BeanInfoUtil. Alias and RsrcName are given an explicit getter name and a null setter. Mode
 * properties get tag tables, and EOSCharCode gets an ASCII table editor. getBeanDescriptor names
 * the bean, and the static tag tables are shared across calls.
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
 * TcpipVisa BeanInfo class.
 */
public class TcpipVisaBeanInfo extends SimpleBeanInfo {
    private static final Class BEAN_CLASS = TcpipVisa.class;
    private static final String BEAN_DISPLAY_NAME = "VISA-TCPIP"; //$NON-NLS-1$

    // Tag values.
    private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS = new EnumPair[] {
                new EnumPair("eosCharCode", 0), //$NON-NLS-1$
                new EnumPair("byte", 1) }; //$NON-NLS-1$
    /**
     * Four choices, coded 0 through 3 in the order listed. UsbVisaBeanInfo declares an identical
     * table.
     */
    private static final EnumPair[] EOSMODE_TAGS = new EnumPair[] {
                new EnumPair("none", 0), //$NON-NLS-1$
                new EnumPair("read", 1), //$NON-NLS-1$
                new EnumPair("write", 2), //$NON-NLS-1$
                new EnumPair("read&write", 3) }; //$NON-NLS-1$

    /**
     * Returns VISA-TCPIP bean property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // EOIMode draws its choices from BeanInfoUtil.BOOLEAN_TAGS rather than from a table in
            // this class.
            return BeanInfoUtil.getPropertyDescriptors(
                new PropertyDescriptor[] {
                    // Property            Getter      Setter
                    BeanInfoUtil.property("Alias",            "getAlias",     null, BEAN_CLASS), //$NON-NLS-1$ $NON-NLS-2$
                    BeanInfoUtil.property("BoardIndex",       BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("BytesAvailableFcnMode", BYTESAVAILABLEFCNMODE_TAGS, BEAN_CLASS),
                    BeanInfoUtil.property("EOIMode",          BeanInfoUtil.BOOLEAN_TAGS, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("EOSCharCode",      ASCIITableEditor.class, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("EOSMode",          EOSMODE_TAGS, BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("LANName",          BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("RemoteHost",       BEAN_CLASS), //$NON-NLS-1$
                    BeanInfoUtil.property("RsrcName",        "getRsrcName", null, BEAN_CLASS) }, //$NON-NLS-1$ $NON-NLS-2$
                BEAN_CLASS );
        }
        catch ( IntrospectionException ex ) {
            // On any IntrospectionException this returns SimpleBeanInfo's null, so introspection
            // reverts to plain reflection and none of the tags or editors take effect.
            return ( super.getPropertyDescriptors() );
        }
    } //getPropertyDescriptors()

    /**
     * Return VISA-TCPIP bean display name.
     */
    public BeanDescriptor getBeanDescriptor() {
        // Built fresh per call, with no customizer class.
        BeanDescriptor descriptor = new BeanDescriptor( BEAN_CLASS );
        descriptor.setDisplayName( BEAN_DISPLAY_NAME );
        return ( descriptor );
    } //getBeanDescriptor()
} //class

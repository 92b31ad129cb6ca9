/*
 * Gives JavaBeans introspection its metadata for OptionsColumn: a display name and descriptors for
 * seven properties. The autoLabel property is edited through EnumEditor with four
 * integer-and-label pairs.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class OptionsColumnBeanInfo extends SimpleBeanInfo {

    private static final Class kBeanClass = OptionsColumn.class;
    private static final String kBeanDisplayName = "column options";

    /**
     * Enumeration encoding for autoLabel property.
     */
    private static final EnumPair[] kAutoLabelTags = new EnumPair[] {
        new EnumPair("None", 0), new EnumPair("0 Based Numbers",
                                                        1), new EnumPair("1 Based Numbers", 2),
        new EnumPair("Letters", 3)};

    /**
     * If any one descriptor throws IntrospectionException, none of the seven are returned and the
     * SimpleBeanInfo default is returned instead.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {property("headerVisible"),
                                             property("headerSelectable"), property("resizable"),
                                             property("movable"), property("autoLabel", kAutoLabelTags),
                                             property("headerHeight"), property("defaultWidth")};
        }
        catch (IntrospectionException e) {
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String propertyName) throws IntrospectionException {
        return new PropertyDescriptor(propertyName, kBeanClass);
    }

    /**
     * Creates a descriptor for an enumerated property, edited with the given {integer, string} pairs.
     */
    private static PropertyDescriptor property(String propertyName, EnumPair pairs[]) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(propertyName, kBeanClass);
        pd.setPropertyEditorClass(EnumEditor.class);
        // Attaches the pairs to the descriptor under the attribute key "EnumTags".
        pd.setValue("EnumTags", pairs);
        return pd;
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        // Sets the name shown for the bean, in place of the class name.
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }
}

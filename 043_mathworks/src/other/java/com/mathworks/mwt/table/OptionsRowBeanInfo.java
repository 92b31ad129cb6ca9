/*
 * Bean metadata for OptionsRow: it names the bean "row options", lists seven editable properties,
 * and gives autoLabel an enum editor with labelled choices.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class OptionsRowBeanInfo extends SimpleBeanInfo {
    private static final Class kBeanClass = OptionsRow.class;
    
    private static final String kBeanDisplayName = "row options";

    /**
     * Labels shown for autoLabel's int values 0 to 3, in place of the raw numbers.
     */
    private static final EnumPair[] kAutoLabelTags = {
        new EnumPair("None", 0),
        new EnumPair("0 Based Numbers", 1),
        new EnumPair("1 Based Numbers", 2),
        new EnumPair("Letters", 3)
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        // If any one descriptor cannot be built, for example because OptionsRow lacks the accessor
        // a name needs, the inherited result is returned. From SimpleBeanInfo that is null, so
        // introspection falls back to reflection for every property.
        try {
            return new PropertyDescriptor[] {
                property("headerVisible"),
                property("headerSelectable"),
                property("resizable"),
                property("movable"),
                property("autoLabel", kAutoLabelTags),
                property("headerWidth"),
                property("defaultHeight")
            };
        }
        catch (IntrospectionException e) {
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String name) throws IntrospectionException {
        return new PropertyDescriptor(name,kBeanClass);
    }

    /**
     * Unlike property(name), it sets EnumEditor as the editor class and stores the tag array on
     * the descriptor under the key "EnumTags".
     */
    private static PropertyDescriptor property(String name, EnumPair[] tags) throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, kBeanClass);        
        descriptor.setPropertyEditorClass(EnumEditor.class);
        descriptor.setValue("EnumTags",tags);
        return descriptor;
    }
    
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(kBeanClass);
        descriptor.setDisplayName(kBeanDisplayName);
        return descriptor;
    }
}

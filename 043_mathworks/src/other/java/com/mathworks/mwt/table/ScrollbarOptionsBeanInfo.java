/*
 * Bean metadata for ScrollbarOptions: it names the bean "scrollbar options" and lists three
 * editable properties. Visibility and mode each get an enum editor whose labels map onto the
 * ScrollbarOptions int constants.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ScrollbarOptionsBeanInfo extends SimpleBeanInfo {
    private static final Class kBeanClass = ScrollbarOptions.class;

    private static final String kBeanDisplayName = "scrollbar options";
    
    /**
     * Built from the same constants setVisibility checks, so each offered choice is one the setter
     * accepts.
     */
    private static final EnumPair[] kVisibilityTags = {
            new EnumPair("As Needed", ScrollbarOptions.SCROLL_AS_NEEDED),
            new EnumPair("Never", ScrollbarOptions.SCROLL_NEVER),
            new EnumPair("Always", ScrollbarOptions.SCROLL_ALWAYS),
        };

    /**
     * Both constants setMode accepts, labelled; for example "Smooth" stands for SCROLL_SMOOTH,
     * which is 1.
     */
    private static final EnumPair[] kModeTags = {
        new EnumPair("By Cell", ScrollbarOptions.SCROLL_BY_CELL),
        new EnumPair("Smooth", ScrollbarOptions.SCROLL_SMOOTH),
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        // One failing descriptor discards all three, and the method returns the inherited
        // SimpleBeanInfo result, null, so reflection takes over.
        try {
            return new PropertyDescriptor[] {
                property("visibility", kVisibilityTags),
                property("overlappingHeader"),
                property("mode", kModeTags),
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
     * Sets EnumEditor as the editor class and attaches the tag array under "EnumTags"; the other
     * two properties use the default editor.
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

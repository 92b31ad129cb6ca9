package com.mathworks.page.plottool.propertyeditor;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.beans.PropertyDescriptor;

import org.junit.jupiter.api.Test;

/**
 * Property editor's bean properties: a property named in the object's no-edit list is shown read
 * only, even when that list also names a property the object does not have.
 */
class BeanManagerNoEditTest {

    public static class Shape {
        private double width;
        private String label;

        public double getWidth() { return width; }
        public void setWidth(double width) { this.width = width; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
        public String[] getInspector_no_edit_props() { return new String[] {"Missing", "label"}; }
    }

    @Test
    void listedPropertyIsReadOnlyDespiteUnknownName() {
        PropertyDescriptor[] props = BeanManager.getProperties(new Shape());
        PropertyDescriptor label = null;
        for (PropertyDescriptor p : props)
            if ("label".equals(p.getName()))
                label = p;
        assertNull(label.getWriteMethod());
    }
}

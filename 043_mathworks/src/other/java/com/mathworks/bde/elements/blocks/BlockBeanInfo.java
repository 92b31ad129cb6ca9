/*
 * Describes Block's bean properties for introspection by listing seventeen named properties, and
 * falls back to the inherited default if any of them cannot be resolved.
 */
package com.mathworks.bde.elements.blocks;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BlockBeanInfo extends SimpleBeanInfo
{
    public BlockBeanInfo() {}

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        PropertyDescriptor pd[];
        try {
            Class cls = Block.class;
            // Each PropertyDescriptor(name, cls) looks on Block for an is or get reader and a set
            // writer named after the property, such as getName and setName; one missing accessor
            // throws and discards the whole array.
            pd = (new PropertyDescriptor[] {new PropertyDescriptor("Bounds", cls), new PropertyDescriptor("Name", cls), new PropertyDescriptor("Font", cls), new PropertyDescriptor("Identifier", cls), new PropertyDescriptor("Pinned", cls), new PropertyDescriptor("BlockShapeName", cls), new PropertyDescriptor("Visible", cls), new PropertyDescriptor("TextVisible", cls), new PropertyDescriptor("Orientation", cls), new PropertyDescriptor("Foreground", cls), new PropertyDescriptor("Background", cls), new PropertyDescriptor("TextColor", cls), new PropertyDescriptor("TextPosition", cls), new PropertyDescriptor("ImageString", cls), new PropertyDescriptor("UseIcon", cls), new PropertyDescriptor("ListImageName", cls), new PropertyDescriptor("ListImagePath", cls)});
        }
        catch(IntrospectionException ex)
        {
            ex.printStackTrace();
            // SimpleBeanInfo returns null here, which makes the Introspector fall back to its own
            // reflection over Block.
            return super.getPropertyDescriptors();
        }
        return pd;
    }
}

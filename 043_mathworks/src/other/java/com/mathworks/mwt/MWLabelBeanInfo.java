/*
 * Describes the label component to JavaBeans tools with its display name, a fixed list of editable
 * properties and a 16x16 color icon. Descriptors are built through BeanUtils helpers, and the
 * alignment property is given named tags tied to MWLabel's alignment constants. The icon is loaded
 * once at class initialization from a path passed together with the bean class.
 */
package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWLabelBeanInfo extends SimpleBeanInfo
{
    private static final Class kBeanClass = MWLabel.class;
    private static final String kBeanDisplayName = "Label";
    private static final String kBeanIconPath = "resources/MWLabel.gif";

    private static Image sBeanIcon = BeanUtils.loadIcon( kBeanClass, kBeanIconPath );

    /**
     * Uses MWLabel's own constants, so the stored values follow any change to them.
     */
    private static final EnumPair[] kAlignmentTags =
    {
        new EnumPair( "Left", MWLabel.LEFT ),
        new EnumPair( "Center", MWLabel.CENTER ),
        new EnumPair( "Right", MWLabel.RIGHT )
    };

    /**
    * Returns the property descriptors for this Bean.
    */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[]
            {
                BeanUtils.property( kBeanClass, "alignment", kAlignmentTags ),
                BeanUtils.property( kBeanClass, "background" ),
                BeanUtils.property( kBeanClass, "bounds" ),
                BeanUtils.property( kBeanClass, "enabled" ),
                BeanUtils.property( kBeanClass, "foreground" ),
                BeanUtils.property( kBeanClass, "font" ),
                BeanUtils.property( kBeanClass, "name" ),
                BeanUtils.property( kBeanClass, "text" ),
                BeanUtils.property( kBeanClass, "opaque" )
            };
        }
        catch ( IntrospectionException e )
        {
            // Building any single descriptor can fail, and then no partial list is returned.
            // SimpleBeanInfo's default of null makes the Introspector fall back to reflection.
            return super.getPropertyDescriptors();
        }
    }

    /**
    * Returns the Bean's descriptor.
    */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor beanDescriptor = new BeanDescriptor( kBeanClass );
        beanDescriptor.setDisplayName( kBeanDisplayName );

        return beanDescriptor;
    }

    /**
    * This interface method gets the Image Object representing the Bean's icon
    */
    public Image getIcon( int aIconType )
    {
        Image image = null;

        // Only a 16x16 color request returns the icon. Every other icon type gets null.
        switch ( aIconType )
        {
        case BeanInfo.ICON_COLOR_16x16:
            image = sBeanIcon;
            break;
        }

        return image;
    }
}

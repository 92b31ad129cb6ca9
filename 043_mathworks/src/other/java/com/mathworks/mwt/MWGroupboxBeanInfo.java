/*
 * Describes the groupbox component to JavaBeans tools by supplying its display name, a fixed set
 * of editable properties and a 16x16 color icon. Property descriptors are built through two
 * helpers, one of which attaches an enum editor and tag list so the style property is edited as
 * named choices instead of raw integers. The icon is loaded once when the class initializes and is
 * shared by every instance.
 */
package com.mathworks.mwt;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MWGroupboxBeanInfo extends SimpleBeanInfo
{
    private static final Class kBeanClass = MWGroupbox.class;
    private static final String kBeanDisplayName = "Groupbox";
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWGroupbox.gif";

    /**
     * Loaded once in the static block below. It stays null if the resource yields no image, and
     * getIcon then returns null.
     */
    private static Image sBeanIcon = null;
    static
    {
        sBeanIcon = new MWImageResource( kBeanIconPath ).getImage();
    }

    /**
     * Pairs each style name shown in an editor with the integer the style property stores, from
     * "Etched" = 0 through "None" = 5.
     */
    private static final EnumPair[] kStyleTags =
    {
        new EnumPair( "Etched", 0 ),
        new EnumPair( "Embossed", 1 ),
        new EnumPair( "Raised", 2 ),
        new EnumPair( "Recessed", 3 ),
        new EnumPair( "Simple", 4 ),
        new EnumPair( "None", 5 )
    };

    /**
    * Gets the property descriptors for this Bean.
    */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[]
            {
                property( "background" ),
                property( "bounds" ),
                property( "font" ),
                property( "label" ),
                property( "opaque" ),
                property( "name" ),
                property( "style", kStyleTags )
            };
        }
        catch ( IntrospectionException e )
        {
            // If any descriptor cannot be built, no partial list is returned. SimpleBeanInfo's
            // default of null makes the Introspector fall back to reflection.
            return super.getPropertyDescriptors();
        }
    }

    /**
    * Help method for creating a simple property descriptor.
    */
    private static PropertyDescriptor property( String aName ) throws IntrospectionException
    {
        return new PropertyDescriptor( aName, kBeanClass );
    }

    /**
    * Help method for creating a property descriptor with enum tags.
    */
    private static PropertyDescriptor property( String aName, EnumPair[] aEnumTags ) throws IntrospectionException
    {
        PropertyDescriptor descriptor = new PropertyDescriptor( aName, kBeanClass );
        // The "EnumTags" value set on the next line supplies the choices this editor offers, so
        // the two calls belong together.
        descriptor.setPropertyEditorClass( EnumEditor.class );
        descriptor.setValue( "EnumTags", aEnumTags );

        return descriptor;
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
    * Returns the Bean's icon.
    */
    public Image getIcon( int aIconType )
    {
        Image image = null;

        // Only the 16x16 color request gets the icon. Monochrome and 32x32 requests return null,
        // which BeanInfo treats as "no icon of that kind".
        switch ( aIconType )
        {
        case BeanInfo.ICON_COLOR_16x16:
            image = sBeanIcon;
            break;
        }

        return image;
    }
}

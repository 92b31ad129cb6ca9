package com.mathworks.mwt;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * <p>Provides information about a MWTextArea component to GUI builders.</p>
 *
 * <p>The class runs as part of a GUI builder.</p>
 */

public class MWTextAreaBeanInfo extends SimpleBeanInfo
{

    static Class kBeanClassCache;

    /**
     * Java runs static initializers in textual order, so this must stay above sBeanIcon, which
     * needs the class. A missing class fails initialization of this BeanInfo.
     */
    private static final Class kBeanClass =
        kBeanClassCache == null ?
            ( kBeanClassCache = loadClass("com.mathworks.mwt.MWTextArea") ) :
                kBeanClassCache;
    private static final String kBeanDisplayName = "Text Area";
    private static final String kBeanIconPath = "resources/MWTextArea.gif";

    // Load and cache the icons used in the GUI builder.
    private static Image sBeanIcon =
        BeanUtils.loadIcon( kBeanClass, kBeanIconPath );

    /**
     * Only the always (2) and never (1) styles are offered. These are the values the text
     * components pass to setVScrollStyle and setHScrollStyle.
     */
    private static final EnumPair[] kScrollStyleTags = new EnumPair[]
    {
        new EnumPair( "Always", 2 ),
        new EnumPair( "Never",  1 ),
    };

    /**
     * Gets a list of property descriptors for this bean. This method overrides
     * the base BeanInfo.getPropertyDescriptors method because we want the
     * GUI builders to display our properties in a certain order.
     *
     @return An array of property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // Builders display the properties in this array's order. Each name must match a
            // getter/setter pair on the bean class, otherwise introspection throws.
            return new PropertyDescriptor[]
            {
                BeanUtils.property( kBeanClass, "bounds" ),
                BeanUtils.property( kBeanClass, "editable" ),
                BeanUtils.property( kBeanClass, "font" ),
                BeanUtils.property( kBeanClass, "hScrollStyle",
                    kScrollStyleTags ),
                BeanUtils.property( kBeanClass, "name" ),
                BeanUtils.property( kBeanClass, "text" ),
                BeanUtils.property( kBeanClass, "vScrollStyle",
                    kScrollStyleTags ),
            };
        }
        catch ( IntrospectionException ie )
        {
            // It would be problematic if this failed, but if we fall back to our
            // base class's getPropertyDescriptors always returning null, then
            // GUI builders will be able to figure things out for themselves.
            return super.getPropertyDescriptors();
        }
    }


    // What kind of bean is this?
    /**
     * Gets a description of this bean for the benefit of GUI builders.
     *
     * @return a BeanDescriptor describing the component.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor beanDescriptor;

        // The display name replaces the class name in builder palettes.
        beanDescriptor = new BeanDescriptor( kBeanClass );
        beanDescriptor.setDisplayName( kBeanDisplayName );
        return beanDescriptor;
    }

    /**
     * Returns an icon to represent this bean.
     *
     * @param iconKind Indicator of icon kind desired.
     * @return Image object representing the icon.
     */
    public Image getIcon( int iconKind )
    {
        Image result = null;

        switch( iconKind )
        {
            // Only the 16x16 colour icon is supplied; every other kind returns null, which
            // builders treat as no icon.
            case ICON_COLOR_16x16:
                result = sBeanIcon;
        }
        return result;
    }

    /**
     * Convenience routine to load a class of a given name
     * and return a Class object reference. If the class cannot be found,
     * a NoClassDefFoundError is thrown.
     */
    static Class loadClass( String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException nse )
        {
            // Converting to an Error lets this run inside a static field initializer, where
            // checked exceptions cannot be thrown.
            throw new NoClassDefFoundError( nse.getMessage() );
        }
    }
}

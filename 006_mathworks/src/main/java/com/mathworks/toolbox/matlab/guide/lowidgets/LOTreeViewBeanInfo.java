/*
 * Supplies LOTreeView's bean metadata: eight properties, action and item event sets, the "Tree
 * View" display name and a 16x16 color icon taken from the MWT list image. The four icon
 * properties are built locally so that each descriptor carries a shared name-to-path table under
 * the "NamedResources" attribute. The remaining properties come from BeanUtils. An
 * IntrospectionException makes a getter return the SimpleBeanInfo default of null, handing
 * discovery back to the Introspector.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.editors.MWImageResourceNameTagPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides custom BeanInfo for the LOTreeView bean type
 */
public class LOTreeViewBeanInfo extends SimpleBeanInfo
{
    // Private constants for creating BeanDescriptor, EventSetDescriptor, PropertyDescriptor, and icon
    private static final Class kBeanClass = LOTreeView.class;
    private static final String kBeanDisplayName = "Tree View";
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWTList.gif";
    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
    /**
     * The three paths are the disk, folder and document images that LOTreeView's constructor
     * loads, so its defaults are among the named choices.
     */
    private static MWImageResourceNameTagPair[] sImageResourceTags = new MWImageResourceNameTagPair[] {
        new MWImageResourceNameTagPair("Disk Icon", "/com/mathworks/mwt/resources/diskwin.gif"),
        new MWImageResourceNameTagPair("Folder Icon", "/com/mathworks/mwt/resources/folderwin.gif"),
        new MWImageResourceNameTagPair("Document Icon", "/com/mathworks/mwt/resources/document.gif")
    };

    // Builds PropertyDescriptor[] from named list of individual PropertyDescriptor
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[] {
                imageResourceProperty("leafIcon"),
                imageResourceProperty("openIcon"),
                imageResourceProperty("closedIcon"),
                imageResourceProperty("rootIcon"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "events")
            };
        }
        catch (IntrospectionException e)
        {
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor imageResourceProperty(String propName) throws IntrospectionException
    {
        // The standard PropertyDescriptor constructor needs getter and setter methods on
        // LOTreeView, such as getLeafIcon and setLeafIcon, and otherwise throws
        // IntrospectionException, which getPropertyDescriptors catches.
        PropertyDescriptor pd = new PropertyDescriptor(propName, kBeanClass);
        // The same array object is attached to all four descriptors, so a change to one of its
        // entries shows up in every icon property.
        pd.setValue("NamedResources", sImageResourceTags);
        return pd;
    }

    // Builds EventSetDescriptor[] from list of common SPI event set descriptors
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        try
        {
            return new EventSetDescriptor[] {
                BeanUtils.actionEvt    (kBeanClass),
                BeanUtils.itemEvt      (kBeanClass)
            };
        }
        catch (IntrospectionException e)
        {
            return super.getEventSetDescriptors();
        }
    }

    // Builds the BeanDescriptor for the bean
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }

    // Gets the icon for the bean
    public Image getIcon(int iconKind)
    {
        Image im = null;
        switch (iconKind)
        {
            // Any other icon kind returns null.
            case BeanInfo.ICON_COLOR_16x16:
                im = sBeanIcon;
                break;
        }
        return im;
    }
}

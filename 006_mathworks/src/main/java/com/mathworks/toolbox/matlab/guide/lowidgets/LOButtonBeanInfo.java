/*
 * Describes LOButton to JavaBeans introspection with a fixed display name, a 16x16 color icon
 * loaded once when the class initializes, six editable properties and the action event set. The
 * property and event lists are built through BeanUtils helpers. If either list throws
 * IntrospectionException, the SimpleBeanInfo defaults are returned instead, so a builder tool
 * still gets an answer.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The bean information class for the push button bean.
 */
public class LOButtonBeanInfo extends SimpleBeanInfo {

    private static final Class  kBeanClass = LOButton.class;
    private static final String kBeanDisplayName = "Push Button";
    private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWButton.gif";

    private static Image sBeanIcon = BeanUtils.loadIcon(kBeanClass, kBeanIconPath);

    /**
     * Maps the displayed textAlignment choices to stored integers; Center is 0, so the list order
     * differs from the numeric order.
     */
    private static final EnumPair[] kTextAlignTags = new EnumPair[] {
        new EnumPair("Left",   1),
        new EnumPair("Center", 0),
        new EnumPair("Right",  2),
    };

    public LOButtonBeanInfo() { }

    // set the properties for the Button Bean
    public PropertyDescriptor[] getPropertyDescriptors() {
    try {
            return new PropertyDescriptor[] {
                BeanUtils.property(kBeanClass, "bounds"),
                BeanUtils.property(kBeanClass, "font"),
                BeanUtils.property(kBeanClass, "label"),
                BeanUtils.property(kBeanClass, "name"),
                BeanUtils.property(kBeanClass, "textAlignment", kTextAlignTags),
                BeanUtils.property(kBeanClass, "events"),
            };
        } catch (IntrospectionException exception) {
            return super.getPropertyDescriptors();
        }
    }

    // set the types of events that control the button
    public EventSetDescriptor[] getEventSetDescriptors() {
    try {
            return new EventSetDescriptor[] {
                BeanUtils.actionEvt(kBeanClass)
            };
        } catch (IntrospectionException exception) {
            return super.getEventSetDescriptors();
        }
    }

    // set the display name of the bean
    public BeanDescriptor getBeanDescriptor() {
        // Only the display name is customized; every other descriptor field keeps its default.
        BeanDescriptor bd = new BeanDescriptor(kBeanClass);
        bd.setDisplayName(kBeanDisplayName);
        return bd;
    }

    // return the icon for the push button bean
    public java.awt.Image getIcon(int iconKind) {
        java.awt.Image img = null;
        // Only the 16x16 color request gets an image; the other three kinds and any unknown
        // constant fall through to null.
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16 :
            img = sBeanIcon; break;
        case BeanInfo.ICON_COLOR_32x32 :
            break;
        case BeanInfo.ICON_MONO_16x16 :
            break;
        case BeanInfo.ICON_MONO_32x32 :
            break;
        }
        return img;
    }

}

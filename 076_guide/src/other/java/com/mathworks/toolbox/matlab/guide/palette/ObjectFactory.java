package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWImageResource;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;

/** Factory used to build GUI palette elements (controls and external objects). */
abstract class ObjectFactory {
    private int fType;
    private String fName;
    private String fIcon;

    /**
     * Initializes fields of this object. 
     * @param type type of this object.
     * @param bi information about the bean.
     */
    final void initialize(final int type, final BeanInfo bi) {
        final BeanDescriptor bd = bi.getBeanDescriptor();
        // The display name becomes the name, and the bean class's fully qualified name is kept as
        // the icon string.
        initialize(type, bd.getDisplayName(), bd.getBeanClass().getName());
    }
    
    /**
     * Initializes fields of this object. 
     * @param type type of this object.
     * @param name name of this object.
     * @param icon name of this object's icon.
     */
    final void initialize(final int type, final String name, final String icon) {
        // The fields are set only here and stay zero or null until initialize runs; no arguments
        // are checked.
        fType = type;
        fName = name;
        fIcon = icon;
    }
    
    /** @return the type of this factory. */
    final int getType() {
        return fType;
    }
    
    /** @return the name of this object. */
    final String getName() {
        return fName;
    }
    
    /** @return true if this object can be shown in the palette. */
    boolean isPaletteEntry() {
        return true;
    }
    
    /** @return the image resource for this object's icon. */
    final MWImageResource getImageResource() {
        // A new resource is built on every call; nothing is cached.
        return new MWImageResource(fIcon);
    }
    
    /** @return a new instance of this object. */
    abstract Object buildObject();
}

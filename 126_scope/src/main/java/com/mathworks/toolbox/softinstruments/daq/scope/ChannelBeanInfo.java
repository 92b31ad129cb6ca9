/*
 * Describes Channel's properties to the Java Beans introspector so a property inspector can show
 * and edit them. Each descriptor comes from one of three property helpers: a plain one, one that
 * adds an enum editor and tag list, or one that sets a given editor class, and each stores its own
 * name as a sort key. Classes are looked up by name through loadClass and cached in static fields,
 * and a class that cannot be found is raised as NoClassDefFoundError. No events are described.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/*
 * bean info class for scope channels. This class provides BeanInfo-based
 * customization for channels in the daq scope property inspector
 */
public class ChannelBeanInfo extends SimpleBeanInfo {

    //--------------------------------------------------------------------//
    //                           CONSTANTS                               //
    //--------------------------------------------------------------------//

    // channel class
    private static final Class BEAN_CLASS =
        ChannelBeanInfo.channelClass == null ? (ChannelBeanInfo.channelClass = loadClass(
                        "com.mathworks.toolbox.softinstruments.daq.scope.Channel")) : ChannelBeanInfo.channelClass;

    // display name
    private static final String BEAN_DISPLAY_NAME = "Channel";

    // enum labels
    private static final EnumPair[] MARKER_TAGS = {
        new EnumPair("none", 0),
        new EnumPair("+", 1),
        new EnumPair("o", 2),
        new EnumPair("*", 3),
        new EnumPair(".", 4),
        new EnumPair("x", 5),
        new EnumPair("square", 6),
        new EnumPair("diamond", 7),
        new EnumPair("v", 8),
        new EnumPair("^", 9),
        new EnumPair(">", 10),
        new EnumPair("<", 11),
        new EnumPair("pentagram", 12),
        new EnumPair("hexagram", 13)
    };
    /**
     * Values match Channel's NO_STYLE to STAIR constants, though the labels differ from Channel's
     * styleTypes strings; the marker tags above likewise pair each markerTypes string with its
     * index.
     */
    private static final EnumPair[] STYLE_TAGS = {
        new EnumPair("none", 0),
        new EnumPair("continuous", 1),
        new EnumPair("discrete", 2),
        new EnumPair("stair", 3)
    };
    private static final EnumPair[] BOOLEAN_TAGS = {
        new EnumPair("off", new Boolean(false)),
        new EnumPair("on", new Boolean(true))
    };
    
    // lazily loaded classes
    static Class channelClass;
    /**
     * These start null and are filled on first use by the ternaries in getPropertyDescriptors and
     * property, so each class is looked up once; channelClass is filled while BEAN_CLASS is
     * initialised, since it is still null at that point.
     */
    static Class scopeColorEditorWithoutNoneClass;
    static Class scopeColorEditorClass;
    static Class enumEditorClass;
    
    /**
     * Returns a descriptor for each property element on the bean. This implementation
     * returns a descriptor for every property in the Channel object. Enumerated
     * properties are given an enum editor with their tag names.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        
        // A PropertyDescriptor throws IntrospectionException when Channel lacks matching accessors
        // for a name; the superclass result, null for SimpleBeanInfo, then lets the introspector
        // fall back to its own analysis.
        try {
        
            // Color gets the editor class without a none option, while the two marker colors share
            // ScopeColorEditor; Marker and Style get enum editors with their tag arrays.
            return new PropertyDescriptor[] {
                            property("BufferSize"),
                            property("Color",
                            				 scopeColorEditorWithoutNoneClass == null ? (
                        	                    scopeColorEditorWithoutNoneClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone"))
                        	                    : scopeColorEditorWithoutNoneClass),
                            property("Marker", MARKER_TAGS),
                            property("MarkerEdgeColor", scopeColorEditorClass == null ? (
                            		scopeColorEditorClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditor"))
                            		: scopeColorEditorClass),
                            property("MarkerFaceColor", scopeColorEditorClass == null ? (
                            		scopeColorEditorClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditor"))
                            		: scopeColorEditorClass),
                            property("MarkerInterval"),
                            property("MarkerSize"),
                            property("Name"),
                            property("ShowAsScientific"),
                            property("ShowIndicator"),
                            property("ShowSequenceTriggers"),
                            property("ShowVerticalValue"),
                            property("Style", STYLE_TAGS),
                            property("VerticalUnits"),
                            property("VerticalOffset"),
                            property("VerticalScale")
            };
            
        } catch (IntrospectionException e) {
            
            // this shouldn't happen; let the beaninfo search continue.
            
            return super.getPropertyDescriptors();
        }
    }
    
    private static PropertyDescriptor property(String name) 
        throws IntrospectionException {
            
        // The constructor looks up the is or get reader and the set writer on Channel, for example
        // getBufferSize and setBufferSize for BufferSize.
        PropertyDescriptor desc = new PropertyDescriptor(name, BEAN_CLASS);
        desc.setValue("BeanUtils.SortKey", name);
        return desc;
    }
    
    private static PropertyDescriptor property(String name, EnumPair[] tags) 
        throws IntrospectionException {
            
        PropertyDescriptor desc = new PropertyDescriptor(name, BEAN_CLASS);
        desc.setPropertyEditorClass(enumEditorClass == null ?  (
                                    				enumEditorClass = loadClass("com.mathworks.beans.editors.EnumEditor")) 
                                    				: enumEditorClass);
        // The tag array is stored on the descriptor under EnumTags next to the enum editor class.
        desc.setValue("EnumTags", tags);
        desc.setValue("BeanUtils.SortKey", name);
        return desc;
    }
    private static PropertyDescriptor property(String name, Class customEditorClass)
    throws IntrospectionException {
        
    	PropertyDescriptor desc = new PropertyDescriptor(name, BEAN_CLASS);
    	desc.setValue("BeanUtils.SortKey", name);
    	desc.setPropertyEditorClass(customEditorClass);
        return desc;
    }
    
    /**
     * Returns a descriptor for this bean.
     */
    public BeanDescriptor getBeanDescriptor() { 
        BeanDescriptor d = new BeanDescriptor(BEAN_CLASS);
        d.setDisplayName(BEAN_DISPLAY_NAME);
        return d;
    }

    /**
     * Returns an array of {@link java.beans.EventSetDescriptor} to
     * described the events fired by the scope channel class. Currently there
     * aren't any of them
     */
    public EventSetDescriptor[] getEventSetDescriptors() { 
        // An empty array, unlike null, reports that Channel has no event sets instead of asking
        // the introspector for automatic analysis.
        return new EventSetDescriptor[0];
    }
    

    public Class getBeanClass() {
        return BEAN_CLASS;
    }

    //--------------------------------------------------------------------//
    //                       PRIVATE HELPERS                             //
    //--------------------------------------------------------------------//

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turned into an Error, so the IntrospectionException handler does not catch it and it
            // reaches the caller, including during static initialisation of BEAN_CLASS.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

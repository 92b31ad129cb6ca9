/*
 * Supplies JavaBeans metadata for MathChannel so a property editor can show and edit its
 * properties. getPropertyDescriptors lists each exposed property through one of three property
 * helpers: a plain one, one that attaches EnumEditor with a tag table, and one that attaches a
 * given editor class. Editor classes are loaded by name on first use and cached in static fields.
 * Every descriptor gets a BeanUtils.SortKey equal to its name.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MathChannelBeanInfo extends SimpleBeanInfo{
    /**
     * Resolved while the class initializes; if MathChannel cannot be loaded, classForName throws
     * NoClassDefFoundError and this BeanInfo fails to initialize.
     */
    private static final Class BEAN_CLASS=classForName("com.mathworks.toolbox.softinstruments.daq.scope.MathChannel");
    private static final String BEAN_DISPLAY_NAME="Channel";


    /**
     * The tag values run from 0 to 13 in an order that differs from the names handled by
     * Marker.getMarker, and getMarker returns null for "none".
     */
    private static final EnumPair[] MARKER_TAGS = {
        new EnumPair("none",0),
        new EnumPair("+",1),
        new EnumPair("o",2),
        new EnumPair("*",3),
        new EnumPair(".",4),
       new EnumPair("x",5),
       new EnumPair("square",6),
       new EnumPair("diamond",7),
       new EnumPair("v",8),
       new EnumPair("^",9),
       new EnumPair(">",10),
       new EnumPair("<",11),
       new EnumPair("pentagram",12),
       new EnumPair("hexagram",13)
    };

    private static final EnumPair[] STYLE_TAGS = {
        new EnumPair("none", 0),
        new EnumPair("continuous", 1),
        new EnumPair("discrete", 2),
        new EnumPair("stair", 3)
    };


   private static final EnumPair[] BOOLEAN_TAGS = {
     new EnumPair("off",(new Boolean(false))),
     new EnumPair("on",(new Boolean(true)))
   };

    public PropertyDescriptor[] getPropertyDescriptors(){
        try{
            // A PropertyDescriptor built from a name needs matching get and set methods on
            // MathChannel; if any is missing, the IntrospectionException drops the whole list.
            PropertyDescriptor[] pds = new PropertyDescriptor[]
            {
              property("BufferSize"),
              property("Color",scopeColorEditorWithoutNoneClass==null ? (scopeColorEditorWithoutNoneClass=classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone")) : scopeColorEditorWithoutNoneClass),
              property("Enabled"),
              property("Expression"),
              property("Marker",MARKER_TAGS),
              property("MarkerEdgeColor",scopeColorEditorClass==null ? (scopeColorEditorClass=classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditor")) : scopeColorEditorClass),
              property("MarkerFaceColor",scopeColorEditorClass==null ? (scopeColorEditorClass=classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditor")) : scopeColorEditorClass),
              property("MarkerInterval"),
              property("MarkerSize"),
              property("Name"),
              property("ShowAsScientific"),
              property("ShowIndicator"),
              property("ShowSequenceTriggers"),
              property("ShowVerticalValue"),
              property("Style",STYLE_TAGS),
              property("VerticalUnits"),
              property("VerticalOffset"),
              property("VerticalScale")

            };

            return pds;
        }
        catch (IntrospectionException e) {
            // SimpleBeanInfo returns null here, which tells the Introspector to discover the
            // properties by reflection instead.
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String name) throws IntrospectionException{
        PropertyDescriptor pd = new PropertyDescriptor(name, BEAN_CLASS);
        pd.setValue("BeanUtils.SortKey",name);
        return pd;
    }

    private static PropertyDescriptor property(String name,EnumPair[] enumPairs) throws IntrospectionException{

        PropertyDescriptor pd = new PropertyDescriptor(name, BEAN_CLASS);
        // The EnumEditor class is loaded for the first enum property and the cached class is
        // reused by later ones.
        pd.setPropertyEditorClass(enumEditorClass==null ? (enumEditorClass=classForName("com.mathworks.beans.editors.EnumEditor")) : enumEditorClass);
        pd.setValue("EnumTags", enumPairs);
        pd.setValue("BeanUtils.SortKey",name);
        return pd;
    }


    private static PropertyDescriptor property(String name,Class propertyEditorClass) throws IntrospectionException{
        PropertyDescriptor pd = new PropertyDescriptor(name, BEAN_CLASS);
        pd.setValue("BeanUtils.SortKey",name);
        pd.setPropertyEditorClass(propertyEditorClass);
        return pd;
    }



    public BeanDescriptor getBeanDescriptor(){
        BeanDescriptor bd = new BeanDescriptor(BEAN_CLASS);
        bd.setDisplayName(BEAN_DISPLAY_NAME);
        return bd;
    }

    public EventSetDescriptor[] getEventSetDescriptors(){
        // An empty array, unlike null, declares that the bean exposes no event sets.
        EventSetDescriptor[] evsd = new EventSetDescriptor[0];
        return evsd;
    }

    public Class getBeanClass() {
        return BEAN_CLASS;
    }

    /**
     * Wraps the checked ClassNotFoundException in an Error so this can be called from static field
     * initializers and property expressions without a handler.
     */
    static Class classForName(String givenClassName){
        try{
            return Class.forName(givenClassName);
        }
        catch(ClassNotFoundException e){
            //Here we need to throw an Error not some exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * These cache the editor classes and stay null until the first getPropertyDescriptors call
     * loads them.
     */
    static Class scopeColorEditorWithoutNoneClass=null;
    static Class scopeColorEditorClass=null;
    static Class enumEditorClass=null;

}

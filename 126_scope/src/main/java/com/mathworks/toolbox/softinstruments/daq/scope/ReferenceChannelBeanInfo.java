/*
 * Tells the JavaBeans introspection machinery which Channel properties an inspector shows for a
 * reference channel and which editors edit them. getPropertyDescriptors builds one descriptor per
 * property through the property helpers, each tagged with a sort key equal to its name. Enumerated
 * properties get the EnumEditor and a label-to-value table, and colour properties get a colour
 * editor class. Bean and editor classes are resolved by name through loadClass and cached in
 * static fields.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ReferenceChannelBeanInfo extends SimpleBeanInfo {
    /**
     * Channel rather than ReferenceChannel, so every descriptor looks up its accessors on Channel.
     */
    private static final Class BEAN_CLASS;
    private static final String BEAN_DISPLAY_NAME = "Channel";
    /**
     * Label and integer pairs offered by the enum editor: MARKER_TAGS feeds Marker and STYLE_TAGS
     * feeds Style.
     */
    private static final EnumPair[] MARKER_TAGS;
    private static final EnumPair[] STYLE_TAGS;
    private static final EnumPair[] BOOLEAN_TAGS;
    /**
     * Caches filled on first use; each use tests for null and loads the class by name only the
     * first time.
     */
    static Class channelClass;
    static Class scopeColorEditorWithoutNoneClass;
    static Class scopeColorEditorClass;
    static Class enumEditorClass;

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each name needs a get (or is) reader and a set writer on Channel, or the descriptor
            // constructor throws IntrospectionException. MarkerEdgeColor and MarkerFaceColor share
            // the ScopeColorEditor cache, while Color uses ScopeColorEditorWithoutNone.
            return new PropertyDescriptor[]{
                    property("BufferSize"),
                    property("Expression"),
                    property("Color", scopeColorEditorWithoutNoneClass == null ? (scopeColorEditorWithoutNoneClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone")) : scopeColorEditorWithoutNoneClass),
                    property("Marker", MARKER_TAGS),
                    property("MarkerEdgeColor", scopeColorEditorClass == null ? (scopeColorEditorClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditor")) : scopeColorEditorClass),
                    property("MarkerFaceColor", scopeColorEditorClass == null ? (scopeColorEditorClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditor")) : scopeColorEditorClass),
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
                    property("VerticalScale")};
        } catch (IntrospectionException introspectionException) {
        }
        // Reached only when a descriptor fails. SimpleBeanInfo returns null here, which tells the
        // Introspector to fall back to its own reflection.
        return super.getPropertyDescriptors();
    }

    private static PropertyDescriptor property(String name)
            throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);
        descriptor.setValue("BeanUtils.SortKey", name);

        return descriptor;
    }

    private static PropertyDescriptor property(String name, EnumPair[] tags)
            throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);

        descriptor.setPropertyEditorClass(enumEditorClass == null ? (enumEditorClass = loadClass("com.mathworks.beans.editors.EnumEditor")) : enumEditorClass);
        descriptor.setValue("EnumTags", tags);
        descriptor.setValue("BeanUtils.SortKey", name);

        return descriptor;
    }

    private static PropertyDescriptor property(String name, String readMethod, String writeMethod)
            throws IntrospectionException {
        // Takes the accessor method names explicitly instead of deriving them from the property
        // name.
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS, readMethod, writeMethod);

        descriptor.setValue("BeanUtils.SortKey", name);

        return descriptor;
    }

    private static PropertyDescriptor property(String name, Class editorClass)
            throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);
        descriptor.setValue("BeanUtils.SortKey", name);
        descriptor.setPropertyEditorClass(editorClass);

        return descriptor;
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
        descriptor.setDisplayName("Channel");
        return descriptor;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        // An empty array, unlike null, declares that the bean exposes no events.
        return new EventSetDescriptor[0];
    }

    public Class getBeanClass() {
        return BEAN_CLASS;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            // Turns a missing class into an unchecked error. Inside getPropertyDescriptors it
            // therefore escapes the IntrospectionException catch instead of falling back.
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    static {
        // Runs at class initialisation, so BEAN_CLASS and the tag tables are set before any
        // descriptor is built.
        BEAN_CLASS = channelClass == null ? (channelClass = loadClass("com.mathworks.toolbox.softinstruments.daq.scope.Channel")) : channelClass;

        MARKER_TAGS = new EnumPair[]{new EnumPair("none", 0), new EnumPair("+", 1), new EnumPair("o", 2), new EnumPair("*", 3), new EnumPair(".", 4), new EnumPair("x", 5), new EnumPair("square", 6), new EnumPair("diamond", 7), new EnumPair("v", 8), new EnumPair("^", 9), new EnumPair(">", 10), new EnumPair("<", 11), new EnumPair("pentagram", 12), new EnumPair("hexagram", 13)};

        STYLE_TAGS = new EnumPair[]{new EnumPair("none", 0), new EnumPair("continuous", 1), new EnumPair("discrete", 2), new EnumPair("stair", 3)};

        BOOLEAN_TAGS = new EnumPair[]{new EnumPair("off", new Boolean(false)), new EnumPair("on", new Boolean(true))};
    }
}

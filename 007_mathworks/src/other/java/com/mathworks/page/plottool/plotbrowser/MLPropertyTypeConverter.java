/*
 * Translates plot graphics property values between the raw forms MATLAB returns or accepts
 * (strings, double arrays, MLArrayRef wrappers) and the typed Java values that property editors
 * use, such as ints for enumerations, booleans, colors, points and axis limit intervals. A lazily
 * built static table maps each lowercased property name to a declared Java data type and a two-way
 * converter object; a name may also be paired with a digit-stripped bean class name. getProperty
 * calls MATLAB "get" and runs the matching converter on results that are still raw. setProperty
 * converts the Java value back and calls MATLAB "set", either inline on the MATLAB thread or
 * queued for idle time. The parse helpers reuse the same converters for callers already on the
 * MATLAB thread.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.hg.types.HGPoint;
import com.mathworks.hg.types.HGPoint3;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.page.plottool.propertyeditor.AxesLimitInterval;
import com.mathworks.page.plottool.propertyeditor.controls.DateTimeType;
import com.mathworks.util.Log;

import java.awt.Color;
import java.beans.PropertyDescriptor;
import java.util.HashMap;

/**
 * This class is part of the implementation for the plot browser. The main
 * responsibility of this class is to convert raw matlab data types to and from
 * java property values. MLPropertyTypeConverter is not a general purpose converter
 * for all matlab data types.
 */
public class MLPropertyTypeConverter {
    /**
     * Shared lookup table from property key to data type and converter. It is null until
     * createDataTypeLookupTable first runs, and each public lookup path calls that method before
     * reading it.
     */
    private static HashMap<PropertyClassPair, Property> sDataTypeLookupTable = null;

    /**
     * Fills the table once; the non-null check makes later calls return at once. Most entries are
     * keyed by property name alone, while "location" is keyed per bean class, giving the legend
     * and colorbar adapters separate value lists. Because PropertyClassPair lowercases names, a
     * key written as "xlim" also matches "XLim" at lookup time.
     */
    private static void createDataTypeLookupTable() {
        if (sDataTypeLookupTable != null) {
            return;
        }
        sDataTypeLookupTable = new HashMap<PropertyClassPair, Property>();
        // Axis limit entries convert to AxesLimitInterval, which holds either numeric limits or
        // DateTimeType limits; see AxesIntervalConverter for both directions.
        sDataTypeLookupTable.put(new PropertyClassPair("xlim"), new Property("com.mathworks.page.plottool.propertyeditor.AxesLimitInterval", new AxesIntervalConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("ylim"), new Property("com.mathworks.page.plottool.propertyeditor.AxesLimitInterval", new AxesIntervalConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("zlim"), new Property("com.mathworks.page.plottool.propertyeditor.AxesLimitInterval", new AxesIntervalConverter()));

        // These int-typed entries use dedicated converters: marker and line style map symbol
        // strings to fixed indices, and levelstepmode maps "auto" to 1 and anything else to 0.
        sDataTypeLookupTable.put(new PropertyClassPair("marker"), new Property("int", new MarkerConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("levelstepmode"), new Property("int", new AutoManualConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("linestyle"), new Property("int", new LineStyleConverter()));

        // Plain colors become HGColor values built from RGB triples or from color names matched on
        // their first letter.
        sDataTypeLookupTable.put(new PropertyClassPair("color"), new Property("com.mathworks.hg.types.HGColor", new HGColorConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("xcolor"), new Property("com.mathworks.hg.types.HGColor", new HGColorConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("textcolor"), new Property("com.mathworks.hg.types.HGColor", new HGColorConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("textedgecolor"), new Property("com.mathworks.hg.types.HGColor", new HGColorConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("shadowcolor"), new Property("com.mathworks.hg.types.HGColor", new HGColorConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("highlightcolor"), new Property("com.mathworks.hg.types.HGColor", new HGColorConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("foregroundcolor"), new Property("com.mathworks.hg.types.HGColor", new HGColorConverter()));

        sDataTypeLookupTable.put(new PropertyClassPair("textbackgroundcolor"), new Property("com.mathworks.hg.types.HGColor", new HGColorConverter()));
        // Colors that may also be a keyword such as "auto" or "flat" become HGMeshColor. The
        // constructor argument is handed to every HGMeshColor this converter builds, and facecolor
        // passes a different constant from the others.
        sDataTypeLookupTable.put(new PropertyClassPair("markerfacecolor"), new Property("com.mathworks.hg.types.HGMeshColor", new HGMeshColorConverter(HGMeshColor.NONE_AUTO)));
        sDataTypeLookupTable.put(new PropertyClassPair("backgroundcolor"), new Property("com.mathworks.hg.types.HGMeshColor", new HGMeshColorConverter(HGMeshColor.NONE_AUTO)));

        sDataTypeLookupTable.put(new PropertyClassPair("markeredgecolor"), new Property("com.mathworks.hg.types.HGMeshColor", new HGMeshColorConverter(HGMeshColor.NONE_AUTO)));
        sDataTypeLookupTable.put(new PropertyClassPair("facecolor"), new Property("com.mathworks.hg.types.HGMeshColor", new HGMeshColorConverter(HGMeshColor.NONE_FLAT_INTERP_TEXTURE)));
        sDataTypeLookupTable.put(new PropertyClassPair("edgecolor"), new Property("com.mathworks.hg.types.HGMeshColor", new HGMeshColorConverter(HGMeshColor.NONE_AUTO)));

        // Numeric scalars usually arrive as one-element double arrays, and DoubleConverter unwraps
        // them.
        sDataTypeLookupTable.put(new PropertyClassPair("linewidth"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("markersize"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("basevalue"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("markerfacecolor"), new Property("com.mathworks.hg.types.HGMeshColor", new HGMeshColorConverter(HGMeshColor.NONE_AUTO)));

        sDataTypeLookupTable.put(new PropertyClassPair("barlayout"), new Property("int", new BarLayoutConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("barwidth"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("levelstep"), new Property("double", new DoubleConverter()));

        // Free text and data source expressions go through StringConverter, which replaces any
        // non-string MATLAB value with an empty string and writes Java values back unchanged.
        sDataTypeLookupTable.put(new PropertyClassPair("string"), new Property("String", new StringConverter()));

        sDataTypeLookupTable.put(new PropertyClassPair("xdatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("ydatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("zdatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("cdatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("udatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("vdatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("wdatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("colordatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("sizedatasource"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("ldatasource"), new Property("String", new StringConverter()));

        sDataTypeLookupTable.put(new PropertyClassPair("xdatamode"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("ydatamode"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("zdatamode"), new Property("String", new StringConverter()));

        // On/off switches read as booleans; only the exact lowercase string "on" reads as true.
        sDataTypeLookupTable.put(new PropertyClassPair("showbaseline"), new Property("boolean", new OnOffBooleanConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("showtext"), new Property("boolean", new OnOffBooleanConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("fill"), new Property("boolean", new OnOffBooleanConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("showarrowhead"), new Property("boolean", new OnOffBooleanConverter()));

        // Arrow head styles map to indices into a fixed 16-name list shared by intToArrowHeadStyle
        // and stringToArrowHeadEnum.
        sDataTypeLookupTable.put(new PropertyClassPair("headstyle"), new Property("int", new ArrowHeadStyleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("head1style"), new Property("int", new ArrowHeadStyleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("head2style"), new Property("int", new ArrowHeadStyleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("headwidth"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("headlength"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("head1width"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("head1length"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("head2width"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("head2length"), new Property("double", new DoubleConverter()));

        sDataTypeLookupTable.put(new PropertyClassPair("fontname"), new Property("String", new StringConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("fontsize"), new Property("double", new DoubleConverter()));

        // Each IntEnumerationConverter stores its value list and a default. The Java int is an
        // index into the list, and the default string is what goes back to MATLAB for an
        // out-of-range or non-int value.
        sDataTypeLookupTable.put(new PropertyClassPair("fontangle"), new Property("int", new IntEnumerationConverter(new String[]{"normal", "italic", "oblique"}, "normal")));
        sDataTypeLookupTable.put(new PropertyClassPair("fontweight"), new Property("int", new IntEnumerationConverter(new String[]{"light", "normal", "demi", "bold"}, "normal")));
        sDataTypeLookupTable.put(new PropertyClassPair("fontunits"), new Property("int", new IntEnumerationConverter(new String[]{"inches", "centimeters", "normalized", "points", "pixels"}, "normalized")));
        sDataTypeLookupTable.put(new PropertyClassPair("orientation"), new Property("int", new IntEnumerationConverter(new String[]{"horizontal", "vertical"}, "vertical")));
        // Class-qualified key: only a bean whose digit-stripped class name equals this string gets
        // this 19-value list. getSupportedProperty tries such keys only when no name-only
        // "location" key exists.
        sDataTypeLookupTable.put(new PropertyClassPair("location", "matlab_graphics_illustration_LegendBeanAdapter"), new Property("int", new IntEnumerationConverter(new String[]{"North", "South", "East", "West", "NorthEast", "SouthEast", "NorthWest", "SouthWest", "NorthOutside", "SouthOutside", "EastOutside", "WestOutside", "NorthEastOutside", "SouthEastOutside", "NorthWestOutside", "SouthWestOutside", "Best", "BestOutside", "none"}, "NorthEastOutside")));
        sDataTypeLookupTable.put(new PropertyClassPair("location", "matlab_graphics_illustration_ColorBarBeanAdapter"), new Property("int", new IntEnumerationConverter(new String[]{"North", "South", "East", "West", "NorthOutside", "SouthOutside", "EastOutside", "WestOutside", "manual"}, "EastOutside")));
        sDataTypeLookupTable.put(new PropertyClassPair("autoscalefactor"), new Property("double", new DoubleConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("interpreter"), new Property("int", new IntEnumerationConverter(new String[]{"tex", "latex", "none"}, "tex")));
        sDataTypeLookupTable.put(new PropertyClassPair("horizontalalignment"), new Property("int", new IntEnumerationConverter(new String[]{"left", "center", "right"}, "left")));

        // Expects double[] values; returns null for anything else
        sDataTypeLookupTable.put(new PropertyClassPair("curvature"), new Property("double[]", new DoubleArrayConverter()));

        // Position values are read from double arrays as HGPoint3 and written back as
        // three-element double arrays.
        sDataTypeLookupTable.put(new PropertyClassPair("position"), new Property("com.mathworks.hg.types.HGPoint", new HGPoint3Converter()));

        sDataTypeLookupTable.put(new PropertyClassPair("style"), new Property("int", new IntEnumerationConverter(new String[]{"infinate", "local"}, "infinate")));
        // colormap uses DoubleArrayConverter, so the matrix data is passed through as a flat
        // double[] and anything else reads as null.
        sDataTypeLookupTable.put(new PropertyClassPair("colormap"), new Property("double[]", new DoubleArrayConverter()));
        // numbertitle reads as the int 1 or 0 rather than as a boolean, through OnOffIntConverter.
        sDataTypeLookupTable.put(new PropertyClassPair("numbertitle"), new Property("int", new OnOffIntConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("bordertype"), new Property("int", new IntEnumerationConverter(new String[]{"none", "etchedin", "etchedout", "beveledin", "beveledout", "line"}, "none")));
        sDataTypeLookupTable.put(new PropertyClassPair("borderwidth"), new Property("double", new DoubleConverter()));
        // The title type string is the JVM's binary name for String[], the form Class.getName
        // reports for that array type.
        sDataTypeLookupTable.put(new PropertyClassPair("title"), new Property("[Ljava.lang.String;", new StringArrayConverter()));
        sDataTypeLookupTable.put(new PropertyClassPair("titleposition"), new Property("int", new IntEnumerationConverter(new String[]{"lefttop", "centertop", "righttop", "leftbottom", "centerbottom", "rightbottom"}, "lefttop")));
        sDataTypeLookupTable.put(new PropertyClassPair("style"), new Property("int", new IntEnumerationConverter(new String[]{"pushbutton", "togglebutton", "radiobutton", "checkbox", "edit", "text", "slider", "frame", "listbox", "popupmenu"}, "pushbutton")));

        // Grid and box switches use an enumeration in which "off" is index 0 and "on" is index 1,
        // so they read as ints rather than booleans.
        sDataTypeLookupTable.put(new PropertyClassPair("xgrid"), new Property("int", new IntEnumerationConverter(new String[]{"off", "on"}, "off")));
        sDataTypeLookupTable.put(new PropertyClassPair("ygrid"), new Property("int", new IntEnumerationConverter(new String[]{"off", "on"}, "off")));
        sDataTypeLookupTable.put(new PropertyClassPair("zgrid"), new Property("int", new IntEnumerationConverter(new String[]{"off", "on"}, "off")));
        sDataTypeLookupTable.put(new PropertyClassPair("box"), new Property("int", new IntEnumerationConverter(new String[]{"off", "on"}, "off")));

        sDataTypeLookupTable.put(new PropertyClassPair("xscale"), new Property("int", new IntEnumerationConverter(new String[]{"linear", "log"}, "linear")));
        sDataTypeLookupTable.put(new PropertyClassPair("yscale"), new Property("int", new IntEnumerationConverter(new String[]{"linear", "log"}, "linear")));
        sDataTypeLookupTable.put(new PropertyClassPair("zscale"), new Property("int", new IntEnumerationConverter(new String[]{"linear", "log"}, "linear")));
        sDataTypeLookupTable.put(new PropertyClassPair("xdir"), new Property("int", new IntEnumerationConverter(new String[]{"normal", "reverse"}, "normal")));
        sDataTypeLookupTable.put(new PropertyClassPair("ydir"), new Property("int", new IntEnumerationConverter(new String[]{"normal", "reverse"}, "normal")));
        sDataTypeLookupTable.put(new PropertyClassPair("zdir"), new Property("int", new IntEnumerationConverter(new String[]{"normal", "reverse"}, "normal")));
        // The limit modes list "manual" first, so "manual" is 0 and "auto" is 1, the same
        // numbering AutoManualConverter uses.
        sDataTypeLookupTable.put(new PropertyClassPair("xlimmode"), new Property("int", new IntEnumerationConverter(new String[]{"manual", "auto"}, "auto")));
        sDataTypeLookupTable.put(new PropertyClassPair("ylimmode"), new Property("int", new IntEnumerationConverter(new String[]{"manual", "auto"}, "auto")));
        sDataTypeLookupTable.put(new PropertyClassPair("zlimmode"), new Property("int", new IntEnumerationConverter(new String[]{"manual", "auto"}, "auto")));
        sDataTypeLookupTable.put(new PropertyClassPair("xminortick"), new Property("int", new IntEnumerationConverter(new String[]{"off", "on"}, "off")));
        sDataTypeLookupTable.put(new PropertyClassPair("yminortick"), new Property("int", new IntEnumerationConverter(new String[]{"off", "on"}, "off")));
        sDataTypeLookupTable.put(new PropertyClassPair("zminortick"), new Property("int", new IntEnumerationConverter(new String[]{"off", "on"}, "off")));

    }

    /**
     * Reports whether either a name-only key or a key combining this property with the
     * digit-stripped class name exists. Digits are removed so that, for example, "Bean12Adapter"
     * is looked up as "BeanAdapter". The property name's case is ignored because PropertyClassPair
     * lowercases it, and className must be non-null for replaceAll.
     */
    public static boolean isSupportedProperty(String propname, String className) {
        MLPropertyTypeConverter.createDataTypeLookupTable();
        className = className.replaceAll("[0-9]", "");
        boolean result = sDataTypeLookupTable.containsKey(new PropertyClassPair(propname)) || sDataTypeLookupTable.containsKey(new PropertyClassPair(propname, className));
        return result;
    }

    /**
     * Resolves the entry, preferring a name-only key and otherwise trying the key qualified by the
     * digit-stripped class. Callers must have built the table first, which lookupDataType and
     * lookupProperty do. Example: "Location" on a bean of class
     * "matlab_graphics_illustration_ColorBarBeanAdapter" finds no name-only key, so it gets the
     * nine-value colorbar list with default "EastOutside". Returns null when neither key exists.
     */
    private static Property getSupportedProperty(String propname, String className) {
        Property result = null;
        if (sDataTypeLookupTable.containsKey(new PropertyClassPair(propname))) {
            result = sDataTypeLookupTable.get(new PropertyClassPair(propname.toLowerCase()));
        } else {
            className = className.replaceAll("[0-9]", "");
            result = sDataTypeLookupTable.get(new PropertyClassPair(propname.toLowerCase(), className));
        }
        return result;
    }

    /**
     * Returns the declared Java type string for the property, such as "int", "double" or a class
     * name, or null when the property is unsupported.
     */
    public static String lookupDataType(String propname, String className) {
        MLPropertyTypeConverter.createDataTypeLookupTable();

        Property prop = getSupportedProperty(propname, className);
        if (prop != null) {
            return prop.iDataType;
        }
        return null;
    }

    /**
     * Same lookup as getSupportedProperty, but makes sure the table exists first; the get, set and
     * parse paths all go through here.
     */
    private static Property lookupProperty(String propname, String className) {
        MLPropertyTypeConverter.createDataTypeLookupTable();
        return getSupportedProperty(propname, className);
    }

    /**
     * Derives the MATLAB property name from the bean's write method by removing a leading "set",
     * so "setLineWidth" becomes "LineWidth"; case does not matter for the table lookup.
     */
    public static void setProperty(final Object bean, final Object oldValue, final Object newValue, PropertyDescriptor prop) {
        String propname = prop.getWriteMethod().getName().replaceAll("^set", "");
        setProperty(bean, oldValue, newValue, propname);
    }

    /**
     * Converts a Java value edited in the UI and pushes it to MATLAB through the Runnable below.
     * Nothing is sent for a null new value, an unsupported property, a change that merely echoes
     * MATLAB's own value, an unchanged value, or a conversion that yields null. Exceptions from
     * MATLAB are logged, not rethrown.
     */
    public static void setProperty(final Object bean, final Object oldValue, final Object newValue, final String propname) {
        Runnable setter = new Runnable() {
            public void run() {
                // A null value has nothing to convert, so the set is dropped before any lookup.
                if (newValue == null) {
                    return;
                }
                // The class name comes from the live bean, with digits removed in the same way as
                // the table keys and isSupportedProperty.
                String className = bean.getClass().getName();
                className = className.replaceAll("[0-9]", "");
                Property property = MLPropertyTypeConverter.lookupProperty(propname, className);
                if (property == null) {
                    return;
                }

                // The old value is still raw MATLAB data here. If it converts to the same Java
                // value as the new one, MATLAB already holds that value, and sending it back would
                // only repeat the change.
                if ((oldValue instanceof MLArrayRef) && newValue.equals(property.iPropertyConverter.matlabToJava(oldValue))) {
                    // This event was initialized by a change made from MATLAB
                    return;
                }
                
                if (newValue.equals(oldValue)) {
                    // Property change may be initiated by MATLAB 'get', but
                    // if the property has not changed, we must not fire it again.
                    return;
                }
                
                // Converters return null for values they cannot express, such as an unparsable
                // number string, an arrow index past the list or a non-interval for axis limits; a
                // null skips the MATLAB call entirely.
                Object newValueInMatlab = property.iPropertyConverter.javaToMATLAB(newValue);
                if (newValueInMatlab != null) {
                    try {
                        // A MatlabSetter result, produced for datetime axis limits, makes its own
                        // MATLAB call with the bean and property name. Every other result is
                        // passed as the value argument to MATLAB "set", with zero return values
                        // requested.
                        if (newValueInMatlab instanceof MatlabSetter) {
                            ((MatlabSetter) newValueInMatlab).set(bean, propname);
                        } else {
                            Matlab.mtFeval("set", new Object[]{bean, propname, newValueInMatlab}, 0);
                        }
                    } catch (Exception e) {
                        // Shouldn't happen but if it does
                        // do not crash matlab. Instead log the exception.
                        Log.log(e.toString());
                    }
                }
            }
        };
        // The parse helpers and MatlabSetter require the MATLAB thread. The setter therefore runs
        // inline when already there and is otherwise queued with Matlab.whenMatlabIdle, in which
        // case setProperty returns before the set has happened.
        if (MatlabEventQueue.isMatlabThread()) {
            setter.run();
        } else {
            Matlab.whenMatlabIdle(setter);
        }
    }

    /**
     * Strips a leading "get" from the read method name, so "getMarkerSize" is read as
     * "MarkerSize".
     */
    public static Object getProperty(Object bean, PropertyDescriptor prop) {
        String propname = prop.getReadMethod().getName().replaceAll("^get", "");
        return getProperty(bean, propname);
    }

    /**
     * Reads the property from MATLAB, requesting one return value. Results that MATLAB already
     * turned into other Java types are returned as they are. An MLArrayRef, double[] or String
     * result is run through the table's converter when the property is supported, and returned raw
     * when it is not. Any exception is logged and null is returned.
     */
    public static Object getProperty(Object bean, String propname) {
        try {
            Object matlabProperty = Matlab.mtFeval("get", new Object[]{bean, propname}, 1);
            // For example, a linewidth read as double[]{2.0} becomes the Double 2.0, while a
            // marker read as "o" becomes the Integer 1.
            if (matlabProperty instanceof MLArrayRef || (matlabProperty instanceof double[]) || (matlabProperty instanceof String)) {
                // Property was not converted by matlab's mvm. Therefore we need to use the plot
                // tool conversion data.
                String className = bean.getClass().getName();
                className = className.replaceAll("[0-9]", "");
                Property property = MLPropertyTypeConverter.lookupProperty(propname, className);
                if (property == null) {
                    return matlabProperty;
                }
                // The converter may itself return null, for example for a non-array colormap, and
                // that null is returned to the caller.
                return property.iPropertyConverter.matlabToJava(matlabProperty);
            }
            return matlabProperty;
        } catch (Exception e) {
            // Shouldn't happen but if it does
            // do not crash matlab. Instead return null.
            Log.log(e.toString());
        }
        return null;
    }

    /**
     * Same as the string form below, taking the name from the read method with any leading "get"
     * removed.
     */
    public static Object parseMLArrayRef(MLArrayRef matlabData, PropertyDescriptor prop, String className) {
        String propname = prop.getReadMethod().getName().replaceAll("^get", "");
        return parseMLArrayRef(matlabData, propname, className);
    }

    /**
     * Converts MATLAB data already in hand without calling MATLAB, stripping digits from className
     * inside getSupportedProperty when a class-qualified key is needed. Returns null for an
     * unsupported property, which callers cannot tell apart from a converter that itself returned
     * null.
     */
    public static Object parseMLArrayRef(MLArrayRef matlabData, String propname, String className) {
        Property property = MLPropertyTypeConverter.lookupProperty(propname, className);
        if (property != null) {
            return property.iPropertyConverter.matlabToJava(matlabData);
        }
        return null;
    }

    /**
     * Maps MATLAB line style strings to indices 0 to 3 in the order "-", "--", ":", "-.". Any
     * other string, including "none", gives 4. The mapping must stay the inverse of
     * lineStyleToString.
     */
    private static int stringToLineStyle(String stringLineStyle) {
        if ("-".equals(stringLineStyle)) {
            return 0;
        } else if ("--".equals(stringLineStyle)) {
            return 1;
        } else if (":".equals(stringLineStyle)) {
            return 2;
        } else if ("-.".equals(stringLineStyle)) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Inverse of stringToLineStyle: 4 gives "none", and an index outside 0 to 4 gives an empty
     * string.
     */
    private static String lineStyleToString(int intLineStyle) {
        switch (intLineStyle) {
            case 0:
                return "-";
            case 1:
                return "--";
            case 2:
                return ":";
            case 3:
                return "-.";
            case 4:
                return "none";
            default:
                return "";
        }
    }

    /**
     * Turns an index into an arrow head style name from a fixed 16-entry list, so 2 gives
     * "ellipse". An index of 16 or more gives null, which setProperty treats as nothing to set.
     * The list must stay in the same order as the one in stringToArrowHeadEnum.
     */
    private static String intToArrowHeadStyle(int arrowHeadStyle) {
        String[] headStyleStrings = new String[]{"none", "plain", "ellipse",
            "vback1", "vback2", "vback3", "cback1", "cback2", "cback3",
            "fourstar", "rectangle", "diamond", "rose", "hypocycloid",
            "astroid", "deltoid"};
        if (arrowHeadStyle < headStyleStrings.length) {
            return headStyleStrings[arrowHeadStyle];
        }
        return null;
    }

    /**
     * Finds the position of an exact, case-sensitive match in the same 16-name list; for example
     * "plain" gives 1, and an unknown name gives -1.
     */
    private static int stringToArrowHeadEnum(String arrowHeadStyle) {
        String[] headStyleStrings = new String[]{"none", "plain", "ellipse",
            "vback1", "vback2", "vback3", "cback1", "cback2", "cback3",
            "fourstar", "rectangle", "diamond", "rose", "hypocycloid",
            "astroid", "deltoid"};
        for (int i = 0; i < headStyleStrings.length; i++) {
            if (headStyleStrings[i].equals(arrowHeadStyle)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps marker strings to indices 0 to 12 in a fixed order, with "square" at 5 and "hexagram"
     * at 12. Anything unrecognized, including "none", gives 13. Matching is exact and
     * case-sensitive, and the order must mirror markerStyleToString.
     */
    private static int stringToMarkerStyle(String stringMarkerStyle) {
        if ("+".equals(stringMarkerStyle)) {
            return 0;
        } else if ("o".equals(stringMarkerStyle)) {
            return 1;
        } else if ("*".equals(stringMarkerStyle)) {
            return 2;
        } else if (".".equals(stringMarkerStyle)) {
            return 3;
        } else if ("x".equals(stringMarkerStyle)) {
            return 4;
        } else if ("square".equals(stringMarkerStyle)) {
            return 5;
        } else if ("diamond".equals(stringMarkerStyle)) {
            return 6;
        } else if ("v".equals(stringMarkerStyle)) {
            return 7;
        } else if ("^".equals(stringMarkerStyle)) {
            return 8;
        } else if (">".equals(stringMarkerStyle)) {
            return 9;
        } else if ("<".equals(stringMarkerStyle)) {
            return 10;
        } else if ("pentagram".equals(stringMarkerStyle)) {
            return 11;
        } else if ("hexagram".equals(stringMarkerStyle)) {
            return 12;
        } else {
            return 13;
        }
    }

    /**
     * Inverse of stringToMarkerStyle. Both 13 and any index outside 0 to 13 give "none", so an
     * invalid index writes no marker instead of failing.
     */
    private static String markerStyleToString(int intMarkerStyle) {
        switch (intMarkerStyle) {
            case 0:
                return "+";
            case 1:
                return "o";
            case 2:
                return "*";
            case 3:
                return ".";
            case 4:
                return "x";
            case 5:
                return "square";
            case 6:
                return "diamond";
            case 7:
                return "v";
            case 8:
                return "^";
            case 9:
                return ">";
            case 10:
                return "<";
            case 11:
                return "pentagram";
            case 12:
                return "hexagram";
            case 13:
                return "none";
            default:
                return "none";
        }
    }

    /**
     * 0 gives "stacked", and every other value, including negatives, gives "grouped".
     */
    private static String barLayoutToString(int intBarLayout) {
        if (intBarLayout == 0) {
            return "stacked";
        } else {
            return "grouped";
        }
    }

    /**
     * Matching ignores case: "Stacked" gives 0, while "grouped", any other string or null gives 1.
     */
    private static int stringToBarLayout(String stringBarLayout) {
        if ("stacked".equalsIgnoreCase(stringBarLayout)) {
            return 0;
        } else {
            return 1;
        }
    }

    // The following methods will be used by various inspector classes to get
    // the property editors to behave.
    // They should all be called on the MATLAB Thread
    static int parseLineStyle(MLArrayRef matlabData) {
        // The assert checks the thread only when assertions are enabled. The unboxing cast works
        // because LineStyleConverter always returns an Integer.
        assert NativeMatlab.nativeIsMatlabThread();
        return (Integer) (new LineStyleConverter()).matlabToJava(matlabData);
    }

    /**
     * Unboxes MarkerConverter's result, which is always an Integer from 0 to 13.
     */
    public static int parseMarker(MLArrayRef matlabData) {
        assert NativeMatlab.nativeIsMatlabThread();
        return (Integer) (new MarkerConverter()).matlabToJava(matlabData);
    }

    /**
     * True only for the exact string "on"; any other data, including "ON", gives false.
     */
    static boolean parseOnOff(MLArrayRef matlabData) {
        assert NativeMatlab.nativeIsMatlabThread();
        return (Boolean) (new OnOffBooleanConverter()).matlabToJava(matlabData);
    }

    /**
     * Returns "" for non-string data rather than null.
     */
    static String parseString(MLArrayRef matlabData) {
        assert NativeMatlab.nativeIsMatlabThread();
        return (String) (new StringConverter()).matlabToJava(matlabData);
    }

    /**
     * Converts through HGColorConverter, so malformed data becomes white before HGColor.getColor
     * turns it into an AWT Color.
     */
    static Color parseColor(MLArrayRef matlabData) {
        assert NativeMatlab.nativeIsMatlabThread();
        return HGColor.getColor((HGColor) (new HGColorConverter()).matlabToJava(matlabData));
    }

    /**
     * Accepts only a three-element double array, building the Color from its components cast to
     * float. AWT's float constructor throws IllegalArgumentException for components outside 0 to
     * 1. Strings such as "auto" and arrays of other shapes give null.
     */
    static Color parseAutoManColor(MLArrayRef matlabData) {
        assert NativeMatlab.nativeIsMatlabThread();
        Object obj = matlabData.getData();
        if (obj instanceof double[] && ((double[]) obj).length == 3) {
            double[] rgb = (double[]) obj;
            Color c = new Color((float) rgb[0], (float) rgb[1], (float) rgb[2]);
            return c;
        }
        return null;
    }

    /**
     * The styles value is passed to every HGMeshColor the converter builds, as in the table
     * entries.
     */
    static HGMeshColor parseHGMeshColor(MLArrayRef matlabData, int styles) {
        assert NativeMatlab.nativeIsMatlabThread();
        return (HGMeshColor) (new HGMeshColorConverter(styles)).matlabToJava(matlabData);
    }

    /**
     * A one-element array gives its single element, and other shapes or non-numeric data give 0.0.
     */
    static Double parseDouble(MLArrayRef matlabData) {
        assert NativeMatlab.nativeIsMatlabThread();
        return (Double) (new DoubleConverter()).matlabToJava(matlabData);
    }

    /**
     * Two-way conversion contract. matlabToJava accepts either raw MATLAB data or an MLArrayRef
     * wrapping it. javaToMATLAB returns the value to pass to MATLAB "set", a MatlabSetter, or null
     * when nothing should be set.
     */
    private interface PropertyConverter {

        public Object matlabToJava(Object objMatlab);

        public Object javaToMATLAB(Object objJava);
    }

    /**
     * Unwraps an MLArrayRef, then delegates to the line style mapping. Non-string data reads as 4,
     * and a non-Integer writes "none".
     */
    private static class LineStyleConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof String)) {
                return 4;
            }
            return MLPropertyTypeConverter.stringToLineStyle((String) objMatlab);
        }

        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof Integer) {
                return MLPropertyTypeConverter.lineStyleToString((Integer) objJava);
            }
            return "none";
        }
    }

    /**
     * Same pattern for markers: non-string data reads as 13, and a non-Integer writes "none",
     * which matches index 13.
     */
    private static class MarkerConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof String)) {
                return 13;
            }
            return MLPropertyTypeConverter.stringToMarkerStyle((String) objMatlab);
        }

        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof Integer) {
                return MLPropertyTypeConverter.markerStyleToString((Integer) objJava);
            }
            return "none";
        }
    }

    /**
     * Reads a Double or Float as it is and a one-element double array as its element. So {3.5}
     * gives 3.5, while {1, 2}, a string or null gives 0.0.
     */
    private static class DoubleConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (objMatlab instanceof Double || objMatlab instanceof Float) {
                return objMatlab;
            }
            if (objMatlab instanceof double[]) {
                if (((double[]) objMatlab).length == 1) {
                    return ((double[]) objMatlab)[0];
                }
            }
            return 0d;
        }

        /**
         * Text typed into an editor arrives as a String and is parsed, so "2.5" gives 2.5 and
         * "abc" gives null, which skips the set. A Double or Float passes through, and any other
         * type, Integer included, becomes the Integer 0.
         */
        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof String) {
                try {
                    double value = Double.parseDouble((String) objJava);
                    return value;
                } catch (NumberFormatException nfe) {
                    return null;
                }
            }
            if (objJava instanceof Double || objJava instanceof Float) {
                return objJava;
            } else {
                return 0;
            }
        }
    }

    /**
     * Reads MATLAB colors into HGColor and writes HGColor back as an RGB triple; every malformed
     * input reads as white.
     */
    private static class HGColorConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }

            // Only the first character is tested, so "r" and "red" both give pure red (1, 0, 0). A
            // string starting with any other letter, or an empty string, gives white.
            if (objMatlab instanceof String) {
                String matlabColor = ((String) objMatlab);
                if (matlabColor.startsWith("y")) {
                    return new HGColor(1.0, 1.0, 0.0);
                } else if (matlabColor.startsWith("m")) {
                    return new HGColor(1.0, 0.0, 1.0);
                } else if (matlabColor.startsWith("c")) {
                    return new HGColor(0.0, 1.0, 1.0);
                } else if (matlabColor.startsWith("r")) {
                    return new HGColor(1.0, 0.0, 0.0);
                } else if (matlabColor.startsWith("g")) {
                    return new HGColor(0.0, 1.0, 0.0);
                } else if (matlabColor.startsWith("b")) {
                    return new HGColor(0.0, 0.0, 1.0);
                } else if (matlabColor.startsWith("w")) {
                    return new HGColor(1.0, 1.0, 1.0);
                } else {
                    return new HGColor(1.0, 1.0, 1.0);
                }
            }

            // Non-array data and arrays whose length is not 3 both fall back to white (1, 1, 1).
            if (!(objMatlab instanceof double[])) {
                return new HGColor(1.0, 1.0, 1.0);
            }

            final double[] double_array = (double[]) objMatlab;
            if (double_array.length != 3) {
                return new HGColor(1.0, 1.0, 1.0);
            }

            return new HGColor(double_array[0], double_array[1], double_array[2]);
        }

        /**
         * Writes the three components as a double array. A non-HGColor writes black {0, 0, 0},
         * which differs from the white fallback used when reading.
         */
        public Object javaToMATLAB(Object objJava) {
            if (!(objJava instanceof HGColor)) {
                return new double[]{0, 0, 0};
            }
            return new double[]{((HGColor) objJava).getRed(),
                        ((HGColor) objJava).getGreen(),
                        ((HGColor) objJava).getBlue()};
        }
    }

    /**
     * Reads either an explicit RGB triple or one of the color keywords into HGMeshColor, tagging
     * each with the iStyles value from its table entry.
     */
    private static class HGMeshColorConverter implements PropertyConverter {

        /**
         * Value given to every HGMeshColor this converter creates; the table picks it per property
         * from the HGMeshColor constants.
         */
        private int iStyles;

        public HGMeshColorConverter(int styles) {
            iStyles = styles;
        }

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }

            // Only a three-element array is an explicit color; arrays of any other length fall
            // through to style 0.
            if (objMatlab instanceof double[] && ((double[]) objMatlab).length == 3) {
                double[] rgb = (double[]) objMatlab;
                return new HGMeshColor(rgb[0], rgb[1], rgb[2], iStyles);
            }

            // Style codes: 0 none, 1 flat, 2 interp, 3 texturemap, 4 auto
            if (objMatlab instanceof String) {
                // Keyword matching is exact and case-sensitive. An unknown keyword, including
                // "none", gives style 0.
                if ("auto".equals(objMatlab)) {
                    return new HGMeshColor(4, iStyles);
                } else if ("flat".equals(objMatlab)) {
                    return new HGMeshColor(1, iStyles);
                } else if ("interp".equals(objMatlab)) {
                    return new HGMeshColor(2, iStyles);
                } else if ("texturemap".equals(objMatlab)) {
                    return new HGMeshColor(3, iStyles);
                } else {
                    return new HGMeshColor(0, iStyles);
                }
            }

            return new HGMeshColor(0, iStyles);
        }

        /**
         * The style code decides the output. -1 writes the RGB triple, codes 1 to 4 write their
         * keyword, and 0, any other code and non-HGMeshColor input write "none".
         */
        public Object javaToMATLAB(Object objJava) {
            if (objJava == null || !(objJava instanceof HGMeshColor)) {
                return "none";
            }
            HGMeshColor hgc = (HGMeshColor) objJava;
            // Style -1 is an explicit RGB color
            if (hgc.getStyle() == -1) {
                return new double[]{hgc.getRed(), hgc.getGreen(), hgc.getBlue()};
            } else if (hgc.getStyle() == 4) {
                return "auto";
            } else if (hgc.getStyle() == 1) {
                return "flat";
            } else if (hgc.getStyle() == 2) {
                return "interp";
            } else if (hgc.getStyle() == 3) {
                return "texturemap";
            } else if (hgc.getStyle() == 0) {
                return "none";
            } else {
                // If a new style
                // is added and not handled.
                return "none";
            }
        }
    }

    /**
     * Reads only the exact string "on" as true, so "ON", numbers and null all read as false.
     * Writes "on" only for Boolean true.
     */
    private static class OnOffBooleanConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            return "on".equals(objMatlab) ? Boolean.TRUE : Boolean.FALSE;
        }

        public Object javaToMATLAB(Object objJava) {
            if (!(objJava instanceof Boolean)) {
                return "off";
            }
            if (!((Boolean) objJava).booleanValue()) {
                return "off";
            }
            return "on";
        }
    }

    /**
     * Same on/off rule with ints: "on" reads as 1 and anything else as 0. Any nonzero Integer
     * writes "on", so 5 writes "on", while 0 or a non-Integer writes "off".
     */
    private static class OnOffIntConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            return "on".equals(objMatlab) ? 1 : 0;
        }

        public Object javaToMATLAB(Object objJava) {
            if (!(objJava instanceof Integer)) {
                return "off";
            }
            if (((Integer) objJava).intValue() == 0) {
                return "off";
            }
            return "on";
        }
    }

    /**
     * "auto" reads as 1 and everything else, such as "manual", as 0. A nonzero Integer writes
     * "auto", and zero or a non-Integer writes "manual".
     */
    private static class AutoManualConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            return "auto".equals(objMatlab) ? 1 : 0;
        }

        public Object javaToMATLAB(Object objJava) {
            if (!(objJava instanceof Integer)) {
                return "manual";
            }
            if (((Integer) objJava).intValue() == 0) {
                return "manual";
            }
            return "auto";
        }
    }

    /**
     * Non-string MATLAB data reads as "". Writing passes the Java value through unconverted.
     */
    private static class StringConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof String)) {
                return "";
            }
            return objMatlab;
        }

        public Object javaToMATLAB(Object objJava) {
            return objJava;
        }
    }

    /**
     * Reading returns null, not a default, when the unwrapped data is not a String[]. Writing
     * passes the value through.
     */
    private static class StringArrayConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof String[])) {
                return null;
            }
            return objMatlab;
        }

        public Object javaToMATLAB(Object objJava) {
            return objJava;
        }
    }

    /**
     * Reading returns null for anything but a double[]. Both directions otherwise return the
     * object they received, after unwrapping.
     */
    private static class DoubleArrayConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof double[])) {
                return null;
            }
            return objMatlab;
        }

        public Object javaToMATLAB(Object objJava) {
            return objJava;
        }
    }

    /**
     * Non-string data reads as 0 ("stacked"), and a non-Integer writes "stacked".
     */
    private static class BarLayoutConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof String)) {
                return 0;
            }
            return MLPropertyTypeConverter.stringToBarLayout((String) objMatlab);
        }

        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof Integer) {
                return MLPropertyTypeConverter.barLayoutToString((Integer) objJava);
            }
            return "stacked";
        }
    }

    /**
     * Reads the first two array elements as x and y, so the array needs at least two elements.
     * Non-array data reads as (0, 1), and a non-HGPoint writes {0, 1}.
     */
    private static class HGPointConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof double[])) {
                return new HGPoint(0.0, 1.0);
            }

            final double[] double_array = (double[]) objMatlab;
            return new HGPoint(double_array[0], double_array[1]);
        }

        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof HGPoint) {
                return new double[]{((HGPoint) objJava).getX(), ((HGPoint) objJava).getY()};
            }

            return new double[]{0, 1};
        }
    }

    /**
     * A raw double[] becomes an interval from its first two elements. Other input is unwrapped
     * from its MLArrayRef, and the data is handed to a MATLAB function that builds the interval. A
     * failure there is logged and null is returned.
     */
    private static class AxesIntervalConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {            
            if (objMatlab instanceof double[]) {
                double[] limits = (double[]) objMatlab;
                return new AxesLimitInterval<>(limits[0], limits[1]);
            }
            objMatlab = ((MLArrayRef) objMatlab).getData();
            try {
				// One return value is requested, and that value is returned as it is.
				return Matlab.mtFeval("matlab.graphics.internal.plottools.AxesLimitUtils.toAxesLimitInterval",new Object[]{objMatlab},1);
			} 
            catch (Exception e) 
            {
                Log.log(e.toString());
			}
			return null; 
        }

        /**
         * A numeric interval writes as the two-element array {left, right}; for example, limits 0
         * and 10 write {0.0, 10.0}. Other intervals write as a DateTimeSetter, which setProperty
         * detects and lets make its own MATLAB call. A non-interval writes null, so no set
         * happens.
         */
        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof AxesLimitInterval) {
                AxesLimitInterval aInterval = (AxesLimitInterval) objJava;
                if (aInterval.isNumeric()) {
                    return new double[]{(Double)aInterval.getLeft(), (Double)aInterval.getRight()};
                } else {
                    return new DateTimeSetter((AxesLimitInterval<DateTimeType>) objJava);
                }
            }
            return null;
        }
    }

    /**
     * Reads the first three array elements as x, y and z, so the array needs at least three
     * elements. Non-array data reads as (1, 0, 0), and a non-HGPoint3 writes {1, 0, 0}.
     */
    private static class HGPoint3Converter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof double[])) {
                return new HGPoint3(1.0, 0.0, 0.0);
            }

            final double[] double_array = (double[]) objMatlab;
            return new HGPoint3(double_array[0], double_array[1], double_array[2]);
        }

        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof HGPoint3) {
                return new double[]{((HGPoint3) objJava).getX(), ((HGPoint3) objJava).getY(), ((HGPoint3) objJava).getZ()};
            }

            return new double[]{1, 0, 0};
        }
    }

    /**
     * Non-string data reads as 0 ("none"), and an unknown name reads as -1. A non-Integer writes
     * "none", and an Integer at or past the list end writes null.
     */
    private static class ArrowHeadStyleConverter implements PropertyConverter {

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof String)) {
                return 0;
            }
            return MLPropertyTypeConverter.stringToArrowHeadEnum((String) objMatlab);
        }

        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof Integer) {
                return MLPropertyTypeConverter.intToArrowHeadStyle((Integer) objJava);
            }
            return "none";
        }
    }

    /**
     * Maps a string to its index in the value list, ignoring case, so for fontweight "BOLD" reads
     * as 3. Non-string data, or a name not in the list, reads as 0, the first entry, which need
     * not be the default string's index.
     */
    private static class IntEnumerationConverter implements PropertyConverter {

        /**
         * Ordered value list whose indices are the Java ints.
         */
        private String[] iStringVals;
        /**
         * Written back when the Java value is not an Integer or is at least the list length.
         */
        private String idefaultString;

        IntEnumerationConverter(String[] stringVals, String defaultString) {
            this.iStringVals = stringVals;
            this.idefaultString = defaultString;
        }

        public Object matlabToJava(Object objMatlab) {
            if (objMatlab instanceof MLArrayRef) {
                objMatlab = ((MLArrayRef) objMatlab).getData();
            }
            if (!(objMatlab instanceof String)) {
                return 0;
            }

            for (int i = 0; i < iStringVals.length; i++) {
                // The first case-insensitive match wins; the returned index is always within the
                // list.
                if (iStringVals[i].equalsIgnoreCase((String) objMatlab)) {
                    return Integer.valueOf(i);
                }
            }

            return 0;
        }

        /**
         * For fontunits, 2 writes "normalized", and 9, past the five entries, writes the default,
         * also "normalized".
         */
        public Object javaToMATLAB(Object objJava) {
            if (objJava instanceof Integer) {
                int value = ((Integer) objJava).intValue();
                if (value < iStringVals.length) {
                    return iStringVals[value];
                }
            }
            return idefaultString;
        }
    }

    /**
     * Table value pairing the Java data type string reported by lookupDataType with the converter
     * used by the get, set and parse paths.
     */
    private static class Property {

        /**
         * Type name reported by lookupDataType, such as "int" or a fully qualified class name.
         */
        private String iDataType;
        private PropertyConverter iPropertyConverter;

        Property(String dataType, PropertyConverter propertyConverter) {
            iDataType = dataType;
            iPropertyConverter = propertyConverter;
        }
    }

    /**
     * Table key made of a lowercased property name and an optional class name, which is compared
     * case-sensitively; name-only keys have a null class.
     */
    private static class PropertyClassPair {

        private String iProperty = "";
        private String iClass;

        PropertyClassPair(String property, String className) {
            assert property != null;
            // Both stored keys and probe keys pass through these constructors, so lowercasing here
            // makes every table lookup case-insensitive on the property name.
            iProperty = property.toLowerCase();
            iClass = className;
        }

        PropertyClassPair(String property) {
            assert property != null;
            iProperty = property.toLowerCase();
        }

        /**
         * Changes the name and therefore the hash code. A pair already stored as a map key must
         * not be changed this way, or the map can no longer find it.
         */
        void setPropertyName(String property) {
            assert property != null;
            iProperty = property.toLowerCase();
        }

        /**
         * Two name-only pairs are equal when their names match; otherwise both name and class must
         * match.
         */
        public boolean equals(Object objToCompare) {
            if (!(objToCompare instanceof PropertyClassPair)) {
                return false;
            }
            PropertyClassPair propDotClassObj = (PropertyClassPair) objToCompare;
            if (propDotClassObj.iClass == null && iClass == null) {
                return iProperty.equals(propDotClassObj.iProperty);
            }
            
            return iProperty.equals(propDotClassObj.iProperty) && iClass.equals(propDotClassObj.iClass);
        }

        /**
         * Equal pairs get equal hashes, as HashMap needs. A name-only key hashes to 100 times the
         * name's hash, and a qualified key adds the class name's hash to that, with int arithmetic
         * wrapping on overflow.
         */
        public int hashCode() {
            if (iClass != null) {
                return iClass.hashCode() + (100 * iProperty.hashCode());
            }
            return 100 * iProperty.hashCode();
        }
    }
    
    // Performs a MATLAB property set that needs special handling,
    // such as DateTime axes limits.
    private static abstract class MatlabSetter
    {
        // Must be called on Matlab Thread.
        abstract void set(Object object, String propname);
    }
    
    /**
     * Carries a non-numeric axis limit interval from AxesIntervalConverter to setProperty, which
     * calls set with the bean and property name on the MATLAB thread.
     */
    private static class DateTimeSetter extends MatlabSetter
    {
        /**
         * Interval handed unchanged to MATLAB when set runs.
         */
        private AxesLimitInterval<DateTimeType> iDateTimeInterval;
        
        DateTimeSetter(AxesLimitInterval<DateTimeType> datetimeInterval)
        {
            super();
            iDateTimeInterval = datetimeInterval;
        }
        
        @Override
        void set(Object object, String propname)
        {
            try
            {
				// Asks MATLAB to apply the limits to the given bean and property, expecting no
				// return value. Errors are logged, so a failed set does not propagate out of
				// setProperty's Runnable.
				Matlab.mtFeval("matlab.graphics.internal.plottools.AxesLimitUtils.setDateTimeAxesLimits",
						new Object[] { object, propname, iDateTimeInterval }, 0);
            }
            catch(Exception e){                
               Log.log(e.toString());
            }
            return;
        }
    }
    
    
}

/*
 * Wraps plot objects in proxy items for a plot browser and keeps each proxy's cached display state
 * (name, visibility, data-source strings, colours, line and marker settings) in step with the
 * wrapped object. createSeriesProxy chooses a proxy class by matching the plot object's class name
 * against known prefixes. After that, a caller can drive the proxy in two ways: setProperty pushes
 * a value it already has into the proxy through the proxy's setters, and updateProperty makes the
 * proxy read the property back from the wrapped UDDObject itself. ChartObjectProxy gives empty
 * defaults for most setters and update methods, and each subclass overrides only the properties it
 * shows. Some cached fields depend on others, so order matters: the marker edge colour can copy
 * lineColor, and a bar or area edge colour can copy faceColor.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGDouble;
import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.hg.types.HGStyledColor;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PlotBrowser;
import com.mathworks.util.CategoricalVariable;
import com.mathworks.util.Log;
import com.mathworks.util.StyledColor;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.Arrays;

/**
 * Has no instance state; everything here is a static helper or a nested proxy class, and all proxy
 * state lives in the proxy instances.
 */
public class ChartObjectProxyFactory {
    /**
     * Returns null at once for a null object; otherwise className must be non-null, or replace
     * throws a NullPointerException. Dots are turned into underscores so that dotted and
     * underscored spellings match the same prefixes: "matlab.graphics.chart.primitive.Line"
     * becomes "matlab_graphics_chart_primitive_Line" and gets a LineSeriesProxy. The result can
     * still be null when no prefix matches, so callers must check it.
     */
    public static SeriesProxy createSeriesProxy(Object chartObject, String className) {
        if (chartObject == null) return null;
        className = className.replace('.', '_');
        return createSeriesProxyFromClassName(chartObject, className);
    }

    /**
     * Does exactly what createSeriesProxy does, including the null result for a null object or an
     * unknown class.
     */
    public static SeriesProxy createHG2SeriesProxy(Object chartObject, String className) {      
        return createSeriesProxy(chartObject, className);
    }

    /**
     * Tests the prefixes in order and the first match wins. Because this is startsWith matching,
     * longer names are caught too: "specgraph_barseries" matches "specgraph_bar" and gets a
     * BarAreaSeriesProxy. A name that matches none of the branches leaves proxyObject null, and
     * that null is returned. Several unrelated class families share one proxy type, so adding a
     * class means choosing the proxy whose update methods read the properties that class actually
     * has.
     */
    private static SeriesProxy createSeriesProxyFromClassName(Object chartObject, String className) {
        SeriesProxy proxyObject;
        if (className.startsWith("graph2d_lineseries") ||
                className.startsWith("matlab_graphics_chart_primitive_Line") ||
                className.startsWith("matlab_graphics_chart_primitive_tall_Line") ||
                className.startsWith("matlab_graphics_chart_primitive_ConstantLine") ||
                className.startsWith("matlab_graphics_chart_primitive_FunctionLine") ||
                className.startsWith("matlab_graphics_function_ParameterizedFunctionLine") ||
                className.startsWith("matlab_graphics_function_ImplicitFunctionLine") ||
                className.startsWith("matlab_graphics_function_FunctionLine")) {
            // Plain, tall, constant, function, parameterized and implicit function lines all share
            // LineSeriesProxy, so they all get the one-dimensional line and marker handling.
            proxyObject = new LineSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_bar") ||
                className.startsWith("matlab_graphics_chart_primitive_Bar")) {
            // Bar classes use the same proxy as area classes further down, so both read FaceColor
            // and EdgeColor the same way.
            proxyObject = new BarAreaSeriesProxy(chartObject);
        } else if (className.startsWith("matlab_graphics_chart_primitive_Histogram") ||
                   className.startsWith("matlab_graphics_chart_primitive_categorical_Histogram")) {
            // Numeric and categorical histograms both get HistogramSeriesProxy, which keeps its
            // own face and edge colour fields and reads data sources through MATLAB.
            proxyObject = new HistogramSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_stem") ||
                className.startsWith("matlab_graphics_chart_primitive_Stem")) {
            proxyObject = new StemSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_stair") ||
                className.startsWith("matlab_graphics_chart_primitive_Stair")) {
            proxyObject = new StairSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_area") ||
                className.startsWith("matlab_graphics_chart_primitive_Area")) {
            proxyObject = new BarAreaSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_errorbar") ||
                className.startsWith("matlab_graphics_chart_primitive_ErrorBar")) {
            proxyObject = new ErrorbarSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_scatter") ||
                className.startsWith("matlab_graphics_chart_primitive_Scatter") ||
                className.startsWith("textanalytics_chart_TextScatter") ||
                className.startsWith("matlab_graphics_chart_primitive_tall_Scatter") ) {
            // Text scatter and tall scatter are handled like ordinary scatter series, as
            // one-dimensional series with line and marker colours.
            proxyObject = new ScatterSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_contour") ||
                className.startsWith("matlab_graphics_chart_primitive_Contour")) {
            proxyObject = new ContourSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_quiver") ||
                className.startsWith("matlab_graphics_chart_primitive_Quiver")) {
            proxyObject = new QuiverSeriesProxy(chartObject);
        } else if (className.startsWith("graph3d_surfaceplot") ||
                className.startsWith("matlab_graphics_chart_primitive_Surface") ||
                className.startsWith("matlab_graphics_function_FunctionSurface") ||
                className.startsWith("matlab_graphics_function_ImplicitFunctionSurface") ||
                className.startsWith("matlab_graphics_function_ParameterizedFunctionSurface")){
            // Chart-level and function-generated surfaces use SurfaceProxy, the same proxy used
            // for primitive surfaces just below.
            proxyObject = new SurfaceProxy(chartObject);
        } else if (className.startsWith("surface") ||
        		className.startsWith("matlab_graphics_primitive_Surface")) {
        	proxyObject = new SurfaceProxy(chartObject);
        } else if (className.startsWith("image") ||
        		className.startsWith("matlab_graphics_primitive_Image")) {
            // ImageProxy has no update logic, so an image always shows its fixed colour ramp.
            proxyObject = new ImageProxy(chartObject);
        } else if (className.startsWith("line") ||
        		className.startsWith("matlab_graphics_primitive_Line")) {
        	// A bare line primitive gets LineProxy rather than LineSeriesProxy; the difference is
        	// that LineProxy sets its name from Tag.
        	proxyObject = new LineProxy(chartObject);
        } else if (className.startsWith("patch") ||
        		className.startsWith("matlab_graphics_primitive_Patch")) {
        	proxyObject = new PatchProxy(chartObject);
        } else if (className.startsWith("matlab_graphics_primitive_Polygon")) {
        	// Polygons use PolygonSeriesProxy, which inherits all of PatchProxy's face and edge
        	// colour handling.
        	proxyObject = new PolygonSeriesProxy(chartObject);
      } else if (className.startsWith("matlab_graphics_chart_primitive_DensityPlot")) {
            // Density plots also build on PatchProxy, and their face colour logic matches
            // PatchProxy's.
            proxyObject = new DensitySeriesProxy(chartObject);
      } else if (className.startsWith("matlab_graphics_chart_primitive_GraphPlot")) {
          proxyObject = new GraphSeriesProxy(chartObject);
      } else {
            // An unrecognised class yields null instead of a default proxy.
            proxyObject = null;
        }
        return proxyObject;
    }

    /**
     * Returns an array of the given length with every slot null; a negative size throws
     * NegativeArraySizeException.
     */
    public static SeriesProxy[] createSeriesProxyArray(int size) {
        return new SeriesProxy[size];
    }

    /**
     * Matches propertyName without regard to case, and silently ignores names it does not know.
     * Many target setters are empty in ChartObjectProxy, so whether a value is kept depends on the
     * proxy subclass. Null string values become "" so the proxy never stores null from this path;
     * note that LineWidth has no such null guard.
     */
    public static void setProperty(ChartObjectProxy chartObjectProxy, String propertyName, Object propertyValue) {
        if (propertyName.equalsIgnoreCase("HandleVisibility")) {
            // Only the exact string "on" gives true. "off", "ON", null and a Boolean TRUE all give
            // false, because equals compares against a String.
            chartObjectProxy.setHandleVisibility("on".equals(propertyValue));
        } else if (propertyName.equalsIgnoreCase("Visible")) {
            chartObjectProxy.setVisible("on".equals(propertyValue));
        } else if (propertyName.equalsIgnoreCase("DisplayName")) {
            chartObjectProxy.setDisplayName(propertyValue == null ? "" : propertyValue.toString());
        } else if (propertyName.equalsIgnoreCase("XDataSource")) {
            chartObjectProxy.setXDataSource(propertyValue == null ? "" : propertyValue.toString());
        } else if (propertyName.equalsIgnoreCase("YDataSource")) {
            chartObjectProxy.setYDataSource(propertyValue == null ? "" : propertyValue.toString());
        } else if (propertyName.equalsIgnoreCase("ZDataSource")) {
            chartObjectProxy.setZDataSource(propertyValue == null ? "" : propertyValue.toString());
        } else if (propertyName.equalsIgnoreCase("Name")) {
            chartObjectProxy.setName(propertyValue == null ? "" : propertyValue.toString());
        } else if (propertyName.equalsIgnoreCase("Title")) {
            // The raw title value and a localised fallback string both go to
            // PlotBrowser.createTitleString; the base setTitle is empty, so no proxy in this class
            // stores the result.
            chartObjectProxy.setTitle(PlotBrowser.createTitleString(propertyValue, PlotBrowserResources.getBundle().getString("item.axes.notitle")));
        } else if (propertyName.equalsIgnoreCase("Tag")) {
            chartObjectProxy.setTag(propertyValue == null ? "" : propertyValue.toString());
        } else if (propertyName.equalsIgnoreCase("Color")) {
            // Colour values go through createColor, so any value that is not a double array or a
            // double matrix reaches the setter as null.
            chartObjectProxy.setColor(createColor(propertyValue));
        } else if (propertyName.equalsIgnoreCase("FaceColor")) {
            chartObjectProxy.setFaceColor(createColor(propertyValue));
        } else if (propertyName.equalsIgnoreCase("EdgeColor")) {
            chartObjectProxy.setEdgeColor(createColor(propertyValue));
        } else if (propertyName.equalsIgnoreCase("LineColor")) {
            chartObjectProxy.setLineColor(createColor(propertyValue));
        } else if (propertyName.equalsIgnoreCase("LineWidth")) {
            // The value must be a Double here; null throws a NullPointerException, and any other
            // type throws a ClassCastException.
            chartObjectProxy.setLineWidth(((Double) propertyValue).doubleValue());
        } else if (propertyName.equalsIgnoreCase("LineStyle")) {
            chartObjectProxy.setLineStyle(propertyValue == null ? "" : propertyValue.toString());
        } else if (propertyName.equalsIgnoreCase("Marker")) {
            chartObjectProxy.setMarker(propertyValue == null ? "" : propertyValue.toString());
        } else if (propertyName.equalsIgnoreCase("MarkerFaceColor") || propertyName.equalsIgnoreCase("NodeColor")) {
            chartObjectProxy.setMarkerFaceColor(createColor(propertyValue));
        } else if (propertyName.equalsIgnoreCase("MarkerEdgeColor")) {
            chartObjectProxy.setMarkerEdgeColor(createColor(propertyValue));
        }
    }

    /**
     * Accepts a double[] or takes the first row of a double[][]; anything else, null included,
     * gives null. A three-element array becomes an opaque colour, and any other length is read as
     * RGBA with the alpha at index 3. The float Color constructor needs every component in 0.0 to
     * 1.0 and throws IllegalArgumentException otherwise. Example: {1.0, 0.5, 0.0} gives Color(255,
     * 128, 0), because the constructor computes 0.5 × 255 + 0.5 = 128.
     */
    private static Color createColor(Object color) {
        double[] rgb = null;
        if (color instanceof double[]) {
            rgb = (double[]) color;
        } else if (color instanceof double[][]) {
            // Only the first row counts: {{0,0,1},{1,0,0}} gives pure blue and the rest is
            // ignored.
            rgb = ((double[][]) color)[0];
        }
        if (rgb != null) {
            if (rgb.length == 3) {
                Color c = new Color((float) rgb[0], (float) rgb[1], (float) rgb[2]);
                return c;
            } else {
                Color c = new Color((float) rgb[0], (float) rgb[1], (float) rgb[2], (float) rgb[3]);
                return c;
            }
        } else {
            return null;
        }
    }

    /**
     * Passes no value; the matching update method reads the current value from the wrapped object
     * itself. The names match setProperty's list except that NodeColor is missing, and unknown
     * names do nothing.
     */
    public static void updateProperty(ChartObjectProxy chartObjectProxy, String propertyName) {
        if (propertyName.equalsIgnoreCase("HandleVisibility")) {
            chartObjectProxy.updateHandleVisibility();
        } else if (propertyName.equalsIgnoreCase("Visible")) {
            chartObjectProxy.updateVisible();
        } else if (propertyName.equalsIgnoreCase("DisplayName")) {
            chartObjectProxy.updateDisplayName();
        } else if (propertyName.equalsIgnoreCase("XDataSource")) {
            chartObjectProxy.updateXDataSource();
        } else if (propertyName.equalsIgnoreCase("YDataSource")) {
            chartObjectProxy.updateYDataSource();
        } else if (propertyName.equalsIgnoreCase("ZDataSource")) {
            chartObjectProxy.updateZDataSource();
        } else if (propertyName.equalsIgnoreCase("Name")) {
            chartObjectProxy.updateName();
        } else if (propertyName.equalsIgnoreCase("Title")) {
            chartObjectProxy.updateTitle();
        } else if (propertyName.equalsIgnoreCase("Tag")) {
            chartObjectProxy.updateTag();
        } else if (propertyName.equalsIgnoreCase("Color")) {
            chartObjectProxy.updateColor();
        } else if (propertyName.equalsIgnoreCase("FaceColor")) {
            chartObjectProxy.updateFaceColor();
        } else if (propertyName.equalsIgnoreCase("EdgeColor")) {
            chartObjectProxy.updateEdgeColor();
        } else if (propertyName.equalsIgnoreCase("LineColor")) {
            chartObjectProxy.updateLineColor();
        } else if (propertyName.equalsIgnoreCase("LineWidth")) {
            chartObjectProxy.updateLineWidth();
        } else if (propertyName.equalsIgnoreCase("LineStyle")) {
            chartObjectProxy.updateLineStyle();
        } else if (propertyName.equalsIgnoreCase("Marker")) {
            chartObjectProxy.updateMarker();
        } else if (propertyName.equalsIgnoreCase("MarkerFaceColor")) {
            chartObjectProxy.updateMarkerFaceColor();
        } else if (propertyName.equalsIgnoreCase("MarkerEdgeColor")) {
            chartObjectProxy.updateMarkerEdgeColor();
        }
    }

    /**
     * BrowserItem proxy for all chart objects.
     */
    public abstract static class ChartObjectProxy extends PlotBrowser.BrowserItem {
        /**
         * The wrapped plot object. Every update method casts it to UDDObject, so it must be one
         * before any update runs.
         */
        public Object chartObject;
        /**
         * The text toString returns. It is written by setName, by setDisplayName in subclasses
         * that override it, by updateDisplayName, and by LineProxy's tag handling.
         */
        public String name;
        /**
         * Starts as TRUE, so a proxy counts as visible until updateVisible or setVisible runs.
         */
        public Boolean isVisible  = Boolean.TRUE;
        public String xDataSource;
        public String yDataSource;
        public String zDataSource;
        /**
         * Starts as true; getHandleVisibility boxes it into a Boolean.
         */
        protected boolean isHandleVisible = true;

        public ChartObjectProxy(Object object) {
            chartObject = object;
        }
        public Object   getChartObject()        { return chartObject; }
        public String   getName()               { return name; }
        public Boolean  getVisible()            { return isVisible; }
        public Boolean  getHandleVisibility()   { return isHandleVisible; }
        public String   getXDataSource()        { return xDataSource; }
        public String   getYDataSource()        { return yDataSource; }
        public String   getZDataSource()        { return zDataSource; }

        /**
         * The value comes back in one of three forms. A Boolean is used as it is. An MLArrayRef is
         * parsed as on/off and the method returns early. Anything else is turned into an Integer.
         * Only the integer 2 gives false; every other integer, and any unrecognised type (which
         * stays at the -1 default), gives true. Example: Integer 2 → false, Integer 1 → true, a
         * String → -1 → true.
         */
        public void updateHandleVisibility() {
            Object propertyValue = ((UDDObject) chartObject).getPropertyValue("HandleVisibility");
            Boolean value;
            if (propertyValue instanceof Boolean) {
                value = (Boolean) propertyValue;
            } else if (propertyValue instanceof MLArrayRef) {
                isHandleVisible = MLPropertyTypeConverter.parseOnOff((MLArrayRef)propertyValue);
                return;
            } else {
                Integer intValue = Integer.valueOf(-1);
                if (propertyValue instanceof CategoricalVariable) {
                    // The categorical value must be an Integer, or this cast throws a
                    // ClassCastException; a null value would make the equals call below throw a
                    // NullPointerException.
                    intValue = (Integer) ((CategoricalVariable) propertyValue).getValue();
                } else if (propertyValue instanceof Integer) {
                    intValue = (Integer) propertyValue;
                }
                value = intValue.equals(Integer.valueOf(2)) ? Boolean.FALSE : Boolean.TRUE;
            }

            // Returns early when nothing changes; in both cases the field ends up equal to value.
            if (Boolean.valueOf(isHandleVisible).equals(value)) return;
            isHandleVisible = value;
        }

        protected void  setHandleVisibility(boolean b) {
            isHandleVisible = b;
        }

        /**
         * Uses the same three forms as updateHandleVisibility but maps them the other way round:
         * only the integer 1 gives TRUE. Any other integer, and any unrecognised type (left at
         * -1), gives FALSE. Example: Integer 2 → FALSE, a String → FALSE.
         */
        public void updateVisible() {
            Object propertyValue = ((UDDObject) chartObject).getPropertyValue("Visible");
            if (propertyValue instanceof Boolean) {
                isVisible = (Boolean) propertyValue;
            } else if (propertyValue instanceof MLArrayRef) {
                isVisible = MLPropertyTypeConverter.parseOnOff((MLArrayRef)propertyValue);
            } else {
                Integer intValue = Integer.valueOf(-1);
                if (propertyValue instanceof CategoricalVariable) {
                    intValue = (Integer) ((CategoricalVariable) propertyValue).getValue();
                } else if (propertyValue instanceof Integer) {
                    intValue = (Integer) propertyValue;
                }
                isVisible = intValue.equals(Integer.valueOf(1))? Boolean.TRUE : Boolean.FALSE;
            }
        }

        /**
         * Only the visibility, data-source and name setters store anything in this base class. The
         * others are empty, so setProperty has no effect for those properties unless a subclass
         * overrides the matching setter.
         */
        protected void setVisible(boolean visible)               { isVisible = visible; }
        protected void setDisplayName(String displayName)       { }
        public void setTitle(String title)                      { }
        protected void setXDataSource(String xDataSource)       { this.xDataSource = xDataSource; }
        protected void setYDataSource(String yDataSource)       { this.yDataSource = yDataSource; }
        protected void setZDataSource(String zDataSource)       { this.zDataSource = zDataSource; }
        protected void setTag(String tag)                       { }
        protected void setColor(Color color)                    { }
        protected void setFaceColor(Color faceColor)            { }
        protected void setEdgeColor(Color edgeColor)            { }
        protected void setLineColor(Color lineColor)            { }
        protected void setLineWidth(double width)               { }
        protected void setLineStyle(String lineStyle)           { }
        protected void setMarker(String marker)                 { }
        protected void setMarkerFaceColor(Color markerFaceColor){ }
        protected void setMarkerEdgeColor(Color markerEdgeColor){ }
        protected void setName(String name)                     { this.name = name; }

        /**
         * Empty defaults. updateHandleVisibility and updateVisible are the only update methods
         * with a real body at this level, so every other property is refreshed only in subclasses
         * that override it.
         */
        public void updateName() {}
        public void updateDisplayName() {}	
        public void updateTitle() {}
        public void updateXDataSource()         { }
        public void updateYDataSource()         { }
        public void updateZDataSource()         { }
        public void updateTag()                 { }
        public void updateColor()               { }
        public void updateFaceColor()           { }
        public void updateEdgeColor()           { }
        public void updateLineColor()           { }
        public void updateLineWidth()           { }
        public void updateLineStyle()           { }
        public void updateMarker()              { }
        public void updateMarkerFaceColor()     { }
        public void updateMarkerEdgeColor()     { }
             
        /**
         * Can return null when no name has been set or read yet, or when the DisplayName read
         * returned null.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * BrowserItem proxy for all series plots (or things that are being treated as series plots, like fill for
     * example).
     */
    public abstract static class SeriesProxy extends ChartObjectProxy {

        /**
         * Package-private, so only classes in this package can create series proxies; the class
         * adds no state of its own.
         */
        SeriesProxy(Object object) {
            super(object);
        }
    }

    /**
     * BrowserItem proxy for all one dimension series plots (or things that are being treated as series plots have
     * one valued data series).
     */
    public abstract static class OneDimSeriesProxy extends SeriesProxy {
        /**
         * Style names compared without regard to case in setupColorValue: "auto" borrows
         * lineColor, and "flat" uses the colour from CData.
         */
        private static final String HGSTYLED_COLOR_AUTO = "auto";
        private static final String HGSTYLED_COLOR_FLAT = "flat";
        protected Color lineColor;
        /**
         * Typed as Object because the update methods store whatever the parser or the categorical
         * value returns, such as Integer, while setLineStyle stores a String. The same holds for
         * marker, which starts at Integer 13. Readers of getLineStyle and getMarker must handle
         * both types.
         */
        protected Object lineStyle = Integer.valueOf(4);
        /**
         * Stays 0.0 until updateLineWidth or setLineWidth runs.
         */
        protected double lineWidth;
        protected Object marker = Integer.valueOf(13);
        protected Color markerFaceColor;
        protected Color markerEdgeColor;

        OneDimSeriesProxy(Object object) {
            super(object);
        }

        public Color  getLineColor()       { return lineColor; }
        public Object getLineStyle()       { return lineStyle; }
        public double getLineWidth()       { return lineWidth; }
        public Object getMarker()          { return marker; }
        public Color  getMarkerFaceColor() { return markerFaceColor; }
        public Color  getMarkerEdgeColor() { return markerEdgeColor; }

        /**
         * An MLArrayRef is parsed into a string; any other value is cast to String, so null stays
         * null and a value that is neither String nor MLArrayRef throws ClassCastException.
         */
        @Override
        public void updateDisplayName() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if (propertyValue instanceof MLArrayRef) {
                name = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                name = (String) propertyValue;
            }
        }

        @Override
        protected void  setDisplayName(String name) {
            this.name = name;
        }

        /**
         * Same conversion as updateDisplayName, applied to XDataSource: MLArrayRef values are
         * parsed, and anything else must be a String or null.
         */
        @Override
        public void updateXDataSource()    {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("XDataSource");
            if (propertyValue instanceof MLArrayRef) {
                xDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                xDataSource = (String) propertyValue;
            }

        }

        /**
         * Same pattern for YDataSource; a value that is not a String and not an MLArrayRef throws
         * ClassCastException.
         */
        @Override
        public void updateYDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("YDataSource");
            if (propertyValue instanceof MLArrayRef) {
                yDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                yDataSource = (String) propertyValue;
            }
        }

        /**
         * Same pattern for ZDataSource, so a null property value clears the cached string to null.
         */
        @Override
        public void updateZDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("ZDataSource");
            if (propertyValue instanceof MLArrayRef) {
                zDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                zDataSource = (String) propertyValue;
            }
        }

        /**
         * Sets lineColor first and then refreshes the marker edge colour, because
         * updateMarkerEdgeColor can copy lineColor. Reversing the two steps would leave the edge
         * colour holding the previous line colour.
         */
        @Override
        public void updateColor() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("Color");
            if (propertyValue instanceof MLArrayRef) {
                lineColor = MLPropertyTypeConverter.parseColor((MLArrayRef)propertyValue);
            }
            else{
                // setupColorValue resolves an "auto" styled colour to the current lineColor, so in
                // this call an auto Color keeps the previous line colour.
                lineColor = setupColorValue(propertyValue);
            }            
            //checking if  'MarkerEdgeColor'  has 'auto' options  for 'Color'             
            updateMarkerEdgeColor();
        }

        @Override
        protected void setColor(Color color) {
            this.lineColor = color;
        }

        /**
         * Accepts an MLArrayRef, an HGDouble or a Double; any other type, null included, leaves
         * lineWidth unchanged.
         */
        @Override
        public void updateLineWidth()      {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("LineWidth");
            if (propertyValue instanceof MLArrayRef) {
                lineWidth = MLPropertyTypeConverter.parseDouble((MLArrayRef)propertyValue);
            }
            else{
                if (propertyValue instanceof HGDouble){
                    lineWidth = ((HGDouble)propertyValue).getValue();
                }
                else if (propertyValue instanceof Double) {
                    lineWidth = (Double) propertyValue;
                }
            }
        }

        @Override
        protected void setLineWidth(double lineWidth) {
            this.lineWidth = lineWidth;
        }

        /**
         * A parsed MLArrayRef, a categorical value or an Integer replaces lineStyle; other types
         * keep the previous value, which at first is Integer 4.
         */
        @Override
        public void updateLineStyle()      {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("LineStyle");
            if (propertyValue instanceof MLArrayRef) {
                lineStyle = MLPropertyTypeConverter.parseLineStyle((MLArrayRef)propertyValue);
            }
            else {
                if (propertyValue instanceof CategoricalVariable) {
                    lineStyle = ((CategoricalVariable)propertyValue).getValue();
                } else if (propertyValue instanceof Integer) {
                    lineStyle = propertyValue;
                }
            }         
            
        }

        @Override
        protected void setLineStyle(String lineStyle) {
            this.lineStyle = lineStyle;
        }

        /**
         * Follows the same rules as updateLineStyle; an unrecognised value keeps the previous
         * marker, which at first is Integer 13.
         */
        @Override
        public void updateMarker()         {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("Marker");


            if (propertyValue instanceof MLArrayRef) {
               marker =  MLPropertyTypeConverter.parseMarker((MLArrayRef)propertyValue);
            }
            else {
                if (propertyValue instanceof CategoricalVariable) {
                    marker = ((CategoricalVariable)propertyValue).getValue();
                } else if (propertyValue instanceof Integer) {
                    marker = propertyValue;
                }
            }

        }

        @Override
        protected void setMarker(String marker) {
            this.marker = marker;
        }

        /**
         * An MLArrayRef is first turned into an HGMeshColor using the NONE_AUTO style set. An
         * HGMeshColor with style 4 gives a null face colour; every other value goes through
         * setupColorValue. Example: a null property value reaches setupColorValue and also gives
         * null.
         */
        @Override
        public void updateMarkerFaceColor(){
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("MarkerFaceColor");
                        
            if (propertyValue instanceof MLArrayRef) {
              propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_AUTO);
            }

            if (propertyValue != null && propertyValue instanceof HGMeshColor && ((HGMeshColor)propertyValue).getStyle() == 4){
                markerFaceColor = null;
            }
            else{
                markerFaceColor = setupColorValue(propertyValue) ;
            }           
            
        }

        @Override
        protected void setMarkerFaceColor(Color markerFaceColor) {
            this.markerFaceColor = markerFaceColor;
        }

        /**
         * Converts an MLArrayRef the same way as updateMarkerFaceColor. Style 4 copies lineColor
         * instead of resolving a colour of its own, which is why updateColor calls this method
         * after setting lineColor.
         */
        @Override
        public void updateMarkerEdgeColor(){
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("MarkerEdgeColor");
            
            if (propertyValue instanceof MLArrayRef) {
              propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_AUTO);
            }

            if(propertyValue instanceof MLArrayRef) {
                markerFaceColor = MLPropertyTypeConverter.parseAutoManColor((MLArrayRef)propertyValue);
                return;
            }

            if (propertyValue != null && propertyValue instanceof HGMeshColor && ((HGMeshColor)propertyValue).getStyle() == 4){
                markerEdgeColor   = lineColor;
            }
            else{
                markerEdgeColor = setupColorValue(propertyValue);
            }
           
        }

        @Override
        protected void setMarkerEdgeColor(Color markerEdgeColor) {
            this.markerEdgeColor = markerEdgeColor;
        }

        /**
         * Turns a property value into a Color. Null and unrecognised types give null. An
         * HGStyledColor holding a colour gives that colour; "auto" gives the current lineColor;
         * "flat" gives the CData colour or the default (16, 16, 255); any other style name gives
         * fully transparent white. An HGColor gives its colour. An HGMeshColor gives null for
         * style 0, its own colour for style -1, the CData colour for style 1, and the fixed (16,
         * 16, 255) for every other style.
         */
        public Color setupColorValue(Object propertyValue){
             Object color = null;
            if (propertyValue == null){
                return null;
            }
            if (propertyValue instanceof HGStyledColor){            
                
                StyledColor value = ((HGStyledColor)propertyValue).colorValue();
                if (value.isColor()){
                    color = value;
                }
                else{
                    // Example: a styled value named "AUTO" also matches, because the comparison
                    // ignores case, and it returns whatever lineColor holds right now, possibly
                    // null.
                    if (value.getStyleName().equalsIgnoreCase(HGSTYLED_COLOR_AUTO)){
                        color = lineColor;
                    }                                    
                    else if (value.getStyleName().equalsIgnoreCase(HGSTYLED_COLOR_FLAT)){                                              
                        color = getCDataColor(new Color(16, 16, 255));                           
                    }
                    else{
                        // Alpha 0 makes this colour fully transparent, so it has no visible
                        // effect.
                        color = new Color(255, 255, 255, 0);
                    }
                }

            }
            else if (propertyValue instanceof HGColor){
                color = HGColor.getColor((HGColor)propertyValue);                
            }
            else if (propertyValue instanceof HGMeshColor){
                // Checked in order: 0, then -1, then 1; any other style falls through to the fixed
                // default.
                if (((HGMeshColor)propertyValue).getStyle() == 0)
                {                        
                        return null;
                }
                else if (((HGMeshColor)propertyValue).getStyle() == -1){
                    color = HGMeshColor.getColor((HGMeshColor)propertyValue);                 
                }
                else if (((HGMeshColor)propertyValue).getStyle() == 1){
                    color = getCDataColor(new Color(16, 16, 255));
                }
                else {
                     color = new Color(16, 16, 255);
                }

            }
            // The local is declared Object, so this cast is where the chosen value becomes a
            // Color; values that matched no branch are still null here.
            return (Color) color;
        }

        /**
         * Uses CData only when it is a 1-by-3 double MLArrayRef; any other shape or type gives
         * defColor. Each component is multiplied by 255 and truncated: [0.5, 1.0, 0.0] gives (127,
         * 255, 0). A component above 1.0 gives an int over 255, and the int Color constructor
         * throws IllegalArgumentException for it.
         */
        public Color getCDataColor(Color defColor){
            Object CDataValue = ((UDDObject)chartObject).getPropertyValue("CData");
            if((CDataValue instanceof MLArrayRef) && (((MLArrayRef)CDataValue).isDouble())
                    && (Arrays.equals(new int[]{1,3},((MLArrayRef)CDataValue).getDimensions()))){
                double[] rgb = (double[]) (((MLArrayRef)CDataValue).getData());
                return new Color((int)(rgb[0]*255),(int)(rgb[1]*255),(int)(rgb[2]*255));
            }
            return defColor;
        }
    }
    
    /**
     * Adds nothing; all line and marker behaviour comes from OneDimSeriesProxy.
     */
    public static class LineSeriesProxy extends OneDimSeriesProxy {
        LineSeriesProxy(Object object) { super(object); }
    }
   
    /**
     * Inherits every face colour, edge colour and display name rule from PatchProxy.
     */
    public static class PolygonSeriesProxy extends PatchProxy {
        PolygonSeriesProxy(Object object) { super(object); }
    }
    
    /**
     * An EdgeColor value pushed through setProperty ends up in lineColor, the same field that
     * Color writes, so whichever of the two is set last wins.
     */
    public static class GraphSeriesProxy extends OneDimSeriesProxy {
        GraphSeriesProxy(Object object) { super(object); }
              
        @Override
        protected void setEdgeColor(Color edgeColor) {          
            // Goes through setColor rather than writing the field, so a subclass override of
            // setColor would also see edge colours.
            setColor(edgeColor);           
        }  
    }

    public static class StemSeriesProxy extends OneDimSeriesProxy {
        StemSeriesProxy(Object object) { super(object); }
    }

    public static class StairSeriesProxy extends OneDimSeriesProxy {
        StairSeriesProxy(Object object) { super(object); }
    }

    /**
     * Its constructor is public, unlike most sibling series proxies, so code outside this package
     * can wrap a scatter object directly.
     */
    public static class ScatterSeriesProxy extends OneDimSeriesProxy {
        public ScatterSeriesProxy(Object object) { super(object); }
    }

    public static class QuiverSeriesProxy extends OneDimSeriesProxy {
        QuiverSeriesProxy(Object object) { super(object); }
    }

    public static class ErrorbarSeriesProxy extends OneDimSeriesProxy {
        ErrorbarSeriesProxy(Object object) { super(object); }
    }

    /**
     * Adds only naming from Tag on top of the one-dimensional line handling.
     */
    public static class LineProxy extends OneDimSeriesProxy {
        LineProxy(Object object) { super(object); }

        @Override
        public void updateTag() {
            // Tests the Java runtime class name of the wrapped object, not the className given to
            // the factory. For any class outside this list the name is cleared to "".
            if (!chartObject.getClass().getName().startsWith("graph2d_constantline") &&
                    !chartObject.getClass().getName().startsWith("matlab_graphics_chart_primitive_ConstantLine") &&
                    !chartObject.getClass().getName().startsWith("matlab_graphics_chart_primitive_FunctionLine") &&
                    !chartObject.getClass().getName().startsWith("matlab_graphics_function_FunctionLine") &&
                    !chartObject.getClass().getName().startsWith("matlab_graphics_function_ParameterizedFunctionLine")){
                name = "";
            } else{
                // Same conversion as the display name: an MLArrayRef is parsed, and anything else
                // is cast to String.
                Object propertyValue = ((UDDObject)chartObject).getPropertyValue("Tag");
                if (propertyValue instanceof MLArrayRef) {
                    name = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
                }
                else{
                    name = (String) propertyValue;
                }
            }
        }

        /**
         * Unlike updateTag, this setter does not check the class, so a Tag pushed through
         * setProperty always renames the proxy.
         */
        @Override
        protected void setTag(String name){
            this.name = name;
        }
    }

    public static class DensitySeriesProxy extends PatchProxy {
        DensitySeriesProxy(Object object) { super(object); }

        /**
         * Repeats PatchProxy's face colour rules. A value that is not an HGMeshColor, null, or
         * style 0 gives SystemColor.text. Style -1 gives the explicit colour. Any other style
         * starts from (16, 16, 255) and then asks MATLAB for the actual colour.
         */
        @Override
        public void updateFaceColor() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("FaceColor");

            if (propertyValue instanceof MLArrayRef) {
                propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_FLAT_INTERP);
            }

            if (propertyValue != null && propertyValue instanceof HGMeshColor && ((HGMeshColor)propertyValue).getStyle() != 0){
                if (((HGMeshColor)propertyValue).getStyle() != -1)
                {
                    // The default is set before the MATLAB call, so an exception or a result that
                    // is not a double[] leaves this fixed blue in place.
                    faceColor = new Color(16, 16, 255);
                    try {
                        // Runs MATLAB's plottoolfunc with "getBarAreaColor" and the wrapped object
                        // and requests one output, which is expected to be an RGB array in 0..1.
                        final Object color = Matlab.mtFeval("plottoolfunc",
                                          new Object[]{"getBarAreaColor",chartObject}, 1);

                        if (color != null && color instanceof double[]) {
                            double[] rgb = (double[]) color;
                            faceColor = new Color((float) rgb[0], (float) rgb[1], (float) rgb[2]);
                        }
                    }
                    catch (Exception ex) {
                        // Failures are only logged, so the browser keeps showing the default
                        // colour instead of reporting an error.
                        Log.log(ex.toString());
                    }
                }
                else{
                    faceColor = HGMeshColor.getColor((HGMeshColor)propertyValue);
                }

            }
            else{
                // The desktop text background colour from SystemColor.
                faceColor = SystemColor.text;
            }

        }

        @Override
        public Color getFaceColor() {
            return faceColor;
        }

        @Override
        protected void setFaceColor(Color faceColor){
            this.faceColor = faceColor;
        }

        @Override
        protected void setDisplayName(String name) {
            this.name = name;
        }

        @Override
        public void updateDisplayName() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if (propertyValue instanceof MLArrayRef) {
                name = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                name = (String) propertyValue;
            }
        }
    }

    /**
     * Shared by bars and areas, and the base of HistogramSeriesProxy. Face and edge colours are
     * read from the wrapped object, and the edge colour can copy the face colour.
     */
    public static class BarAreaSeriesProxy extends SeriesProxy {
        protected Color faceColor;
        protected Color edgeColor;

        BarAreaSeriesProxy(Object object) { super(object); }

        /**
         * Switches on the lower-cased name, so "FaceColor" and "facecolor" both match; other names
         * are ignored, and a null name throws NullPointerException. It goes through the setters,
         * so a subclass that overrides them receives the colour.
         */
        public void setColorProperty(String propertyName, Color color) {
            switch(propertyName.toLowerCase()) {
                case "facecolor": setFaceColor(color);
                    break;
                case "edgecolor": setEdgeColor(color);
                    break;
            }
        }

        public Color getFaceColor() {
            return faceColor;
        }

        public Color getEdgeColor() {
            return edgeColor;
        }
        
        @Override
        public void updateDisplayName() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if (propertyValue instanceof MLArrayRef) {
                name = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                name = (String) propertyValue;
            }
        }

        @Override
        public void updateXDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("XDataSource");
            if (propertyValue instanceof MLArrayRef) {
                xDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                xDataSource = (String) propertyValue;
            }
        }

        @Override
        public void updateYDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("YDataSource");
            if (propertyValue instanceof MLArrayRef) {
                yDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                yDataSource = (String) propertyValue;
            }
        }

        /**
         * An MLArrayRef is first turned into an HGMeshColor with the NONE_FLAT_INTERP set. Null
         * gives black. An HGStyledColor with a style name asks MATLAB's getBarAreaColor for the
         * actual colour; one without a style name gives its own colour. Any other type gives
         * black.
         */
        @Override
        public void updateFaceColor() {

            Object propertyValue = ((UDDObject) chartObject).getPropertyValue("FaceColor");
            
            if (propertyValue instanceof MLArrayRef) {
                propertyValue = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) propertyValue, HGMeshColor.NONE_FLAT_INTERP);
            }

            if (propertyValue == null) {
                faceColor = Color.black;
            } else if (propertyValue instanceof HGStyledColor) {
                if (((HGStyledColor) propertyValue).colorValue().getStyleName() != null) {
                    try {
                        // Unlike the patch proxies, faceColor is not reset first, so a failed call
                        // or a result that is not a double[] keeps the previous face colour.
                        final Object color = Matlab.mtFeval("plottoolfunc",
                                        new Object[]{"getBarAreaColor", chartObject}, 1);
                        if (color != null && color instanceof double[]) {
                            double[] rgb = (double[]) color;
                            faceColor = new Color((float) rgb[0], (float) rgb[1], (float) rgb[2]);
                        }
                    } catch (Exception ex) {
                        // Shows the exception through ErrorHandler instead of only logging it.
                        ErrorHandler.showJavaException("getBarAreaColor", ex);
                    }
                } else {
                    faceColor = HGStyledColor.getColor((HGStyledColor) propertyValue);
                }
            } else {
                faceColor = Color.black;
            }
        }

        @Override
        protected void setFaceColor(Color faceColor){
            this.faceColor = faceColor;
        }

        /**
         * Depends on faceColor: an HGMeshColor with any style other than -1 copies it, so run
         * updateFaceColor first. An HGStyledColor gives its own colour, style -1 gives the
         * explicit colour, and anything else gives black.
         */
        @Override
        public void updateEdgeColor(){
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("EdgeColor");
            
            if (propertyValue instanceof MLArrayRef) {
              propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_FLAT_INTERP);
            }

            if (propertyValue instanceof HGStyledColor) {
                edgeColor = HGStyledColor.getColor((HGStyledColor)propertyValue);
            }
            else if (propertyValue != null && propertyValue instanceof HGMeshColor){
                if((((HGMeshColor)propertyValue).getStyle() != -1 ))
                {
                    edgeColor = faceColor;
                }
                else{
                    edgeColor = HGMeshColor.getColor((HGMeshColor)propertyValue);
                }

            }
            else{
                edgeColor = Color.black;
            }
        }

        @Override
        protected void setEdgeColor(Color edgeColor){
            this.edgeColor = edgeColor;
        }

        @Override
        protected void setDisplayName(String name) {
            this.name = name;
        }
    }

    public static class ContourSeriesProxy extends SeriesProxy {

        /**
         * The outer and inner colours are always written as a pair: setLineColor sets both
         * together, while setColorProperty sets either one directly.
         */
        protected Color outerColor;
        protected Color innerColor;
        ContourSeriesProxy(Object object) { super(object); }
        /**
         * Writes the fields directly, bypassing setLineColor, so one side can differ from the
         * other; names other than innercolor and outercolor are ignored.
         */
        public void setColorProperty(String propertyName, Color color) {
            switch(propertyName.toLowerCase()) {
                case "innercolor": innerColor = color;
                    break;
                case "outercolor": outerColor = color;
                    break;
            }
        }

        public Color getOuterColor() {
            return outerColor;
        }

        public Color getInnerColor() {
            return innerColor;
        }
        
        @Override
        public void updateDisplayName() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if (propertyValue instanceof MLArrayRef) {
                name = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                name = (String) propertyValue;
            }
        }

        @Override
        public void updateXDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("XDataSource");
            if (propertyValue instanceof MLArrayRef) {
                xDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                xDataSource = (String) propertyValue;
            }
        }

        @Override
        public void updateYDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("YDataSource");
            if (propertyValue instanceof MLArrayRef) {
                yDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                yDataSource = (String) propertyValue;
            }
        }

        @Override
        public void updateZDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("ZDataSource");
            if (propertyValue instanceof MLArrayRef) {
                zDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                zDataSource = (String) propertyValue;
            }
        }


        /**
         * An MLArrayRef is first turned into an HGMeshColor. Styles 0 and 1 give the null case of
         * setLineColor, and any other mesh style gives its explicit colour. An HGStyledColor gives
         * its own colour. Other types leave both colours unchanged.
         */
        @Override
        public void updateLineColor() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("LineColor");

            if (propertyValue instanceof MLArrayRef) {
              propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_FLAT_INTERP);
            }

            if(propertyValue instanceof HGMeshColor){
                if((((HGMeshColor)propertyValue).getStyle() == 0 ) ||
                   (((HGMeshColor)propertyValue).getStyle() == 1))
                {
                   setLineColor(null);
                }
                else{
                    setLineColor(HGMeshColor.getColor((HGMeshColor)propertyValue));
                }
            }
            if(propertyValue instanceof HGStyledColor) {
                setLineColor(HGStyledColor.getColor((HGStyledColor)propertyValue));
            }
        }

        /**
         * Null gives the pair blue outer and red inner; any other colour is copied to both.
         * Example: setLineColor(Color.green) makes both outerColor and innerColor green.
         */
        @Override
        protected void setLineColor(Color outerColor) {
            if (outerColor == null){
                this.outerColor = Color.blue;
                this.innerColor = Color.red;
            }
            else{
                this.outerColor = outerColor;
                this.innerColor = outerColor;
            }

        }
    }

    /**
     * Used for patches and, through subclasses, for polygons and density plots. The public
     * constructor lets code outside the package wrap a patch.
     */
    public static class PatchProxy extends SeriesProxy {
        protected Color edgeColor;
        protected Color faceColor;

        public PatchProxy(Object object) { super(object); }
        public Color getFaceColor() {
            return faceColor;
        }

        public Color getEdgeColor() {
            return edgeColor;
        }

        /**
         * A value that is not an HGMeshColor, null, or style 0 gives SystemColor.text. Style -1
         * gives the explicit colour. Other styles start from (16, 16, 255) and then take MATLAB's
         * getBarAreaColor result when it is a double[].
         */
        @Override
        public void updateFaceColor() {

            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("FaceColor");

            if (propertyValue instanceof MLArrayRef) {
                propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_FLAT_INTERP);
            }

            if (propertyValue != null && propertyValue instanceof HGMeshColor && ((HGMeshColor)propertyValue).getStyle() != 0){
                if (((HGMeshColor)propertyValue).getStyle() != -1)
                {
                    // Set first so that a failed MATLAB call, which is only logged, still leaves a
                    // defined colour.
                    faceColor = new Color(16, 16, 255);
                    try {
                        final Object color = Matlab.mtFeval("plottoolfunc",
                                          new Object[]{"getBarAreaColor",chartObject}, 1);

                        if (color != null && color instanceof double[]) {
                            double[] rgb = (double[]) color;
                            faceColor = new Color((float) rgb[0], (float) rgb[1], (float) rgb[2]);
                        }
                    }
                    catch (Exception ex) {
                        Log.log(ex.toString());
                    }
                }
                else{
                    faceColor = HGMeshColor.getColor((HGMeshColor)propertyValue);
                }
            }
            else{
                faceColor = SystemColor.text;
            }

        }

        @Override
        protected void setFaceColor(Color faceColor){
            this.faceColor = faceColor;
        }

        /**
         * Unlike BarAreaSeriesProxy, this does not depend on faceColor: any mesh style other than
         * -1 gives the fixed (16, 16, 255), style -1 gives the explicit colour, and any other
         * value gives black.
         */
        @Override
        public void updateEdgeColor(){
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("EdgeColor");

            if (propertyValue instanceof MLArrayRef) {
              propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_FLAT_INTERP);
            }

            if (propertyValue != null && propertyValue instanceof HGMeshColor){
                if((((HGMeshColor)propertyValue).getStyle() != -1 ))
                {
                    edgeColor = new Color(16, 16, 255);
                }
                else{
                    edgeColor = HGMeshColor.getColor((HGMeshColor)propertyValue);
                }

            }
            else{
                edgeColor = Color.black;
            }
        }

        @Override
        protected void setDisplayName(String name) {
            this.name = name;
        }

        @Override
        protected void setEdgeColor(Color edgeColor){
            this.edgeColor = edgeColor;
        }
        @Override
        public void updateDisplayName() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if (propertyValue instanceof MLArrayRef) {
                name = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                name = (String) propertyValue;
            }
        }
    }

    /**
     * Surfaces resolve face and edge colours locally, with no MATLAB calls; any style without an
     * explicit colour shows as the fixed blue.
     */
    public static class SurfaceProxy extends SeriesProxy {
        protected Color edgeColor;
        protected Color faceColor;
        public SurfaceProxy(Object object) { super(object); }
        public Color getFaceColor() {
            return faceColor;
        }

        public Color getEdgeColor() {
            return edgeColor;
        }
        
        @Override
        public void updateDisplayName() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if (propertyValue instanceof MLArrayRef) {
                name = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                name = (String) propertyValue;
            }
        }

        @Override
        public void updateXDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("XDataSource");
            if (propertyValue instanceof MLArrayRef) {
                xDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                xDataSource = (String) propertyValue;
            }
        }

        @Override
        public void updateYDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("YDataSource");
            if (propertyValue instanceof MLArrayRef) {
                yDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                yDataSource = (String) propertyValue;
            }
        }

        @Override
        public void updateZDataSource() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("ZDataSource");
            if (propertyValue instanceof MLArrayRef) {
                zDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)propertyValue);
            }
            else{
                zDataSource = (String) propertyValue;
            }
        }

        /**
         * Same rules as PatchProxy.updateEdgeColor: fixed blue for mesh styles other than -1, the
         * explicit colour for -1, and black for every other value.
         */
        @Override
        public void updateEdgeColor(){
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("EdgeColor");

            if (propertyValue instanceof MLArrayRef) {
              propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_FLAT_INTERP);
            }

            if (propertyValue != null && propertyValue instanceof HGMeshColor){
                if((((HGMeshColor)propertyValue).getStyle() != -1 ))
                {
                    edgeColor = new Color(16, 16, 255);
                }
                else{
                    edgeColor = HGMeshColor.getColor((HGMeshColor)propertyValue);
                }

            }
            else{
                edgeColor = Color.black;
            }
        }

        @Override
        protected void setEdgeColor(Color edgeColor){
            this.edgeColor = edgeColor;
        }
        /**
         * Parses with the NONE_FLAT_INTERP_TEXTURE set, so one more style name is accepted than
         * for patches. Style 0 or a value that is not a mesh colour gives SystemColor.text, style
         * -1 gives the explicit colour, and any other style gives the fixed blue.
         */
        @Override
        public void updateFaceColor(){
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("FaceColor");

            if (propertyValue instanceof MLArrayRef) {
                propertyValue =  MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef)propertyValue,HGMeshColor.NONE_FLAT_INTERP_TEXTURE);
            }

            if (propertyValue != null && propertyValue instanceof HGMeshColor && ((HGMeshColor)propertyValue).getStyle() != 0){
                if (((HGMeshColor)propertyValue).getStyle() != -1)
                {
                    faceColor = new Color(16, 16, 255);
                }
                else{
                    faceColor = HGMeshColor.getColor((HGMeshColor)propertyValue);
                }

            }
            else{
                faceColor = SystemColor.text;
            }
        }

        @Override
        protected void setDisplayName(String name) {
            this.name = name;
        }
        
        @Override
        protected void setFaceColor(Color faceColor){
            this.faceColor = faceColor;
        }
    }

    /**
     * Offers no setters or update methods, so these six values never change; they run from white
     * (255, 255, 255) to (16, 16, 255), with the red and green channels falling together.
     */
    public static class ImageProxy extends SeriesProxy {
        protected Color color1 = new Color(255, 255, 255);
        protected Color color2 = new Color(231, 231, 255);
        protected Color color3 = new Color(198, 198, 255);
        protected Color color4 = new Color(156, 156, 255);
        protected Color color5 = new Color(132, 132, 255);
        protected Color color6 = new Color(16, 16, 255);

        ImageProxy(Object object) { super(object); }
        public Color getColor1() {
            return color1;
        }

        public Color getColor2() {
            return color2;
        }

        public Color getColor3() {
            return color3;
        }

        public Color getColor4() {
            return color4;
        }

        public Color getColor5() {
            return color5;
        }

        public Color getColor6() {
            return color6;
        }

    }

    /**
     * BrowserItem proxy for histograms.
     */
    public static class HistogramSeriesProxy extends BarAreaSeriesProxy {
        /**
         * These fields hide the faceColor and edgeColor of BarAreaSeriesProxy. The getters,
         * setters and update methods in this class read and write these copies only. The inherited
         * setColorProperty goes through the setters, so it writes these copies too.
         */
        protected Color faceColor;
        protected Color edgeColor;

        /**
         * Starts the data sources as "" instead of null; the update methods below replace them
         * with values read through MATLAB.
         */
        HistogramSeriesProxy(Object object) {
            super(object);
            xDataSource = "";
            yDataSource = "";
            zDataSource = "";
        }

        /**
         * These getters return the histogram's own fields, not the ones inherited from
         * BarAreaSeriesProxy.
         */
        public Color  getEdgeColor()       { return edgeColor; }
        public Color  getFaceColor()       { return faceColor; }

        protected void  setFaceColor(Color faceColor){ this.faceColor = faceColor; }
        @Override
        protected void  setEdgeColor(Color edgeColor){ this.edgeColor = edgeColor; }

        /**
         * Unlike the bar version, an MLArrayRef is not converted: only an HGStyledColor gives a
         * colour, and every other value, null included, gives black.
         */
        @Override
        public void updateEdgeColor(){
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("EdgeColor");

            if (propertyValue instanceof HGStyledColor){
                edgeColor = HGStyledColor.getColor((HGStyledColor)propertyValue);
            }
            else{
                edgeColor = Color.black;
            }
        }

        /**
         * An HGStyledColor with a style name asks MATLAB's getHistogramColor for the resolved
         * FaceColor; one without a style name gives its own colour; any other value gives black. A
         * failed call or a result that is not a double[] keeps the previous faceColor.
         */
        @Override
        public void updateFaceColor() {
            Object propertyValue = ((UDDObject)chartObject).getPropertyValue("FaceColor");
            if (propertyValue instanceof HGStyledColor) {
                if (((HGStyledColor)propertyValue).colorValue().getStyleName() != null) {
                    try {
                        final Object color = Matlab.mtFeval("plottoolfunc",
                                          new Object[]{"getHistogramColor",chartObject,"FaceColor"}, 1);
                        if (color != null && color instanceof double[]) {
                            double[] rgb = (double[]) color;
                            faceColor = new Color((float)rgb[0], (float)rgb[1], (float)rgb[2]);
                        }
                    } catch (Exception ex) {
                        ErrorHandler.showJavaException("getHistogramColor", ex);
                    }
                } else {
                    faceColor = HGStyledColor.getColor((HGStyledColor)propertyValue);
                }
            } else {
                faceColor = Color.black;
            }
        }

        @Override
        public void updateXDataSource() {
            try {
                // Reads the XDataSource of the object's "linked" behaviour through MATLAB. A
                // non-String result throws ClassCastException, which is caught here like any other
                // exception, so the previous value stays.
                xDataSource = (String) Matlab.mtFeval("datamanager.getBehaviorObjectProperty",
                                            new Object[] { chartObject, "linked", "XDataSource" }, 1);
            } catch (Exception ex) {
                Log.log(ex.toString());
            }
        }

        @Override
        public void updateZDataSource() {
            try {
                // Same lookup for ZDataSource; on any failure the error is logged and zDataSource
                // keeps its earlier value, which starts as "".
                zDataSource = (String) Matlab.mtFeval("datamanager.getBehaviorObjectProperty",
                                            new Object[] { chartObject, "linked", "ZDataSource" }, 1);
            } catch (Exception ex) {
                Log.log(ex.toString());
            }
        }

        @Override
        public void updateYDataSource() {
            try {
                // Same lookup for YDataSource. A null result is stored as null, replacing the ""
                // set in the constructor.
                yDataSource = (String) Matlab.mtFeval("datamanager.getBehaviorObjectProperty",
                                            new Object[] { chartObject, "linked", "YDataSource" }, 1);
            } catch (Exception ex) {
                Log.log(ex.toString());
            }
        }
    }

}

/*
 * Maps plot-browser chart objects to proxy objects and keeps each proxy's cached display state in
 * step with the wrapped object's properties. A caller passes a chart object and its class name to
 * createSeriesProxy or createHG2SeriesProxy, which pick a proxy subclass by class-name prefix.
 * Later the caller passes a changed property name to updateProperty, which routes it to the
 * matching update method on that proxy. Each update method reads one property from the wrapped
 * object and converts it, from either an MLArrayRef or a typed value, into a Boolean, String,
 * number or Color field that getters expose to the browser. The abstract base supplies empty
 * update methods, so each subclass chooses which properties it tracks, and some updates read
 * fields written by other updates and so depend on call order.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PlotBrowser;

import java.awt.Color;
import java.awt.SystemColor;

/**
 * The <code>ChartObjectProxyFactory</code> class is responsible for
 * 1. returning chart object proxies for the chart objects interested by the plotbrowser
 * 2. updating properties of those objects by delegating that work to the corresponding 
 * chart object proxy.
 */
public class ChartObjectProxyFactory {
	

    /**
     * Create HG1 seriesProxy class for specific class names.
     * @param chartObject HG serieses
     * @return SeriesProxy
     */
    public static SeriesProxy createSeriesProxy(Object chartObject, String className) {
        // A null chart object yields null without touching className; otherwise className must be
        // non-null because replace is called on it.
        if (chartObject == null) {
            return null;
        }

        // Dots become underscores before prefix matching, so "specgraph.barseries" is compared as
        // "specgraph_barseries" and yields a BarAreaSeriesProxy.
        return createSeriesProxyFromClassName(chartObject, className.replace('.', '_'));
    }

    /**
     * Create HG2 SeriesProxy class for specific Class names
     * @param chartObject HG2 Serieses
     * @return SeriesProxy
     */
    public static SeriesProxy createHG2SeriesProxy(Object chartObject, String className) {
        if (chartObject == null) {
            return null;
        }

        // Same dot-to-underscore conversion as the HG1 path, so a name such as "hg2.Lineseries" is
        // compared as "hg2_Lineseries".
        return createSeriesProxyFromHG2ClassName(chartObject, className.replace('.', '_'));
    }

    /**
     * Tests prefixes in the order written and returns the first hit, or null when none matches.
     * Order matters here: "hg2_Line" is also a prefix of "hg2_Lineseries", so testing
     * "hg2_Lineseries" first is what gives line series a LineSeriesProxy rather than a LineProxy;
     * moving the "hg2_Line" test up would change that.
     */
    private static SeriesProxy createSeriesProxyFromHG2ClassName(Object chartObject, String className) {
        SeriesProxy seriesProxy = null;
        if (className.startsWith("hg2_Lineseries")) {
            seriesProxy = new LineSeriesProxy(chartObject);
        } else if (className.startsWith("specgraphTwo_bar")) {
            seriesProxy = new BarAreaSeriesProxy(chartObject);
        } else if (className.startsWith("specgraphTwo_stem")) {
            seriesProxy = new StemSeriesProxy(chartObject);
        } else if (className.startsWith("specgraphTwo_stair")) {
            seriesProxy = new StairSeriesProxy(chartObject);
        } else if (className.startsWith("specgraphTwo_area")) {
            // Area objects share the bar proxy class, which tracks face and edge colors rather
            // than line and marker settings.
            seriesProxy = new BarAreaSeriesProxy(chartObject);
        } else if (className.startsWith("specgraphTwo_errorbar")) {
            seriesProxy = new ErrorbarSeriesProxy(chartObject);
        } else if (className.startsWith("specgraphTwo_scatter")) {
            seriesProxy = new ScatterSeriesProxy(chartObject);
        } else if (className.startsWith("specgraphTwo_contour")) {
            seriesProxy = new ContourSeriesProxy(chartObject);
        } else if (className.startsWith("specgraphTwo_quiver")) {
            seriesProxy = new QuiverSeriesProxy(chartObject);
        } else if (className.startsWith("graphThreeD_surf")) {
            // Both the "graphThreeD_surf" and "hg2_Surface" prefixes produce a SurfaceProxy.
            seriesProxy = new SurfaceProxy(chartObject);
        } else if (className.startsWith("hg2_Surface")) {
            seriesProxy = new SurfaceProxy(chartObject);
        } else if (className.startsWith("hg2_Image")) {
            seriesProxy = new ImageProxy(chartObject);
        } else if (className.startsWith("hg2_Line")) {
            seriesProxy = new LineProxy(chartObject);
        } else if (className.startsWith("hg2_Patch")) {
            seriesProxy = new PatchProxy(chartObject);
        }

        return seriesProxy;
    }

    /**
     * HG1 counterpart of the method above, with the same first-match rule and null for an
     * unmatched name, which callers must handle. The short prefixes "surface", "image", "line" and
     * "patch" are tested last, so any name that also matches a package-qualified prefix above gets
     * that earlier proxy.
     */
    private static SeriesProxy createSeriesProxyFromClassName(Object chartObject, String className) {
        SeriesProxy seriesProxy = null;
        if (className.startsWith("graph2d_lineseries")) {
            seriesProxy = new LineSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_bar")) {
            seriesProxy = new BarAreaSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_stem")) {
            seriesProxy = new StemSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_stair")) {
            seriesProxy = new StairSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_area")) {
            seriesProxy = new BarAreaSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_errorbar")) {
            seriesProxy = new ErrorbarSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_scatter")) {
            seriesProxy = new ScatterSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_contour")) {
            seriesProxy = new ContourSeriesProxy(chartObject);
        } else if (className.startsWith("specgraph_quiver")) {
            seriesProxy = new QuiverSeriesProxy(chartObject);
        } else if (className.startsWith("graph3d_surfaceplot")) {
            seriesProxy = new SurfaceProxy(chartObject);
        } else if (className.startsWith("surface")) {
            seriesProxy = new SurfaceProxy(chartObject);
        } else if (className.startsWith("image")) {
            seriesProxy = new ImageProxy(chartObject);
        } else if (className.startsWith("line")) {
            seriesProxy = new LineProxy(chartObject);
        } else if (className.startsWith("patch")) {
            seriesProxy = new PatchProxy(chartObject);
        }

        return seriesProxy;
    }

    /**
     * Returns an array of the given length with every slot null for the caller to fill; a negative
     * length throws NegativeArraySizeException.
     */
    public static SeriesProxy[] createSeriesProxyArray(int length) {
        return new SeriesProxy[length];
    }

    /**
     * Compares the name case-insensitively, so "linewidth" calls updateLineWidth. Names not listed
     * are ignored, and propertyName must be non-null. Whether an update has any effect depends on
     * the proxy's subclass, since the base versions of all but HandleVisibility and Visible are
     * empty: "FaceColor" sent to a LineSeriesProxy reaches an empty method and changes nothing.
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
     * Static, unlike the create methods below, which are instance methods and need a factory
     * object.
     */
    public static LineSeriesProxy createLineSeriesProxy(Object chartObject) {
        return new LineSeriesProxy(chartObject);
    }

    /**
     * Each of these instance methods returns a new proxy of one fixed subclass without checking
     * the chart object's class name or whether it is null.
     */
    public StemSeriesProxy createStemSeriesProxy(Object chartObject) {
        return new StemSeriesProxy(chartObject);
    }

    public StairSeriesProxy createStairSeriesProxy(Object chartObject) {
        return new StairSeriesProxy(chartObject);
    }

    public ScatterSeriesProxy createScatterSeriesProxy(Object chartObject) {
        return new ScatterSeriesProxy(chartObject);
    }

    public QuiverSeriesProxy createQuiverSeriesProxy(Object chartObject) {
        return new QuiverSeriesProxy(chartObject);
    }

    public ErrorbarSeriesProxy createErrorbarSeriesProxy(Object chartObject) {
        return new ErrorbarSeriesProxy(chartObject);
    }

    public LineProxy createLineProxy(Object chartObject) {
        return new LineProxy(chartObject);
    }

    public BarAreaSeriesProxy createBarAreaSeriesProxy(Object chartObject) {
        return new BarAreaSeriesProxy(chartObject);
    }

    public PatchProxy createPatchProxy(Object chartObject) {
        return new PatchProxy(chartObject);
    }

    public SurfaceProxy createSurfaceProxy(Object chartObject) {
        return new SurfaceProxy(chartObject);
    }

    public ImageProxy createImageProxy(Object chartObject) {
        return new ImageProxy(chartObject);
    }

    /**
     * Base for every browser proxy: holds the wrapped chart object plus the cached name,
     * visibility and data-source values, and implements the two visibility updates. The update
     * methods cast chartObject to UDDObject, so the wrapped object must be one before any update
     * is called.
     */
    public abstract static class ChartObjectProxy extends PlotBrowser.BrowserItem {
        public Object chartObject; //save the UDDObject of the hgChartObj
        public String name; //display name in the BrowserItem-tree

        //other properties
        public Boolean isVisible = Boolean.TRUE;
        /**
         * Both visibility flags start TRUE, so a proxy counts as visible until its update methods
         * read the real values.
         */
        protected Boolean isHandleVisible = Boolean.TRUE;
        /**
         * Data-source names start null and stay null in subclasses that do not override the
         * matching update method; BarAreaSeriesProxy never sets zDataSource and PatchProxy sets
         * none of the three.
         */
        public String xDataSource;
        public String yDataSource;
        public String zDataSource;
        public ChartObjectProxy parent;

        /**
         * No check is made here; createSeriesProxy and createHG2SeriesProxy screen out a null
         * object before reaching this constructor, but the instance create methods do not.
         */
        public ChartObjectProxy(Object uddObject){
        	chartObject = uddObject;
        }

        public Object getChartObject() {
        	return chartObject;
        }

        public String getName(){
            return name;
        }

        public Boolean getVisible() {
            return isVisible;
        }

        public Boolean getHandleVisibility() {
        	return isHandleVisible;
        }

        public String getXDataSource() {
        	return xDataSource;
        }

        public String getYDataSource() {
        	return yDataSource;
        }

        public String getZDataSource() {
        	return zDataSource;
        }

        public void updateHandleVisibility() {
            // The property arrives either as an MLArrayRef, parsed as an on/off value, or as an
            // Integer code.
            Object handleVis = ((UDDObject) chartObject).getPropertyValue("HandleVisibility");
            if (handleVis instanceof MLArrayRef) {
                isHandleVisible = MLPropertyTypeConverter.parseOnOff((MLArrayRef) handleVis);
            } else {
                // The non-array value must be a non-null Integer; only the code 2 gives FALSE and
                // every other code gives TRUE. This differs from updateVisible, where only 1 gives
                // TRUE, so a code of 0 leaves handle visibility TRUE but sets Visible to FALSE.
                Integer value = (Integer) handleVis;
                Boolean visible = value.equals(new Integer(2)) ? Boolean.FALSE : Boolean.TRUE;
                // On this path visible is one of the two Boolean constants, so a reference
                // comparison is enough; when the field already holds the same constant the method
                // returns without assigning.
                if (visible == isHandleVisible) {
                    return;
                }
                isHandleVisible = visible;
            }
        }

        public void updateVisible() {
            Object visibleString = ((UDDObject) chartObject).getPropertyValue("Visible");
            if (visibleString instanceof MLArrayRef) {
                isVisible = MLPropertyTypeConverter.parseOnOff((MLArrayRef) visibleString);
            } else {
                // Same Integer-code form as HandleVisibility, but here only 1 counts as visible: 1
                // gives TRUE, while 0, 2 or any other code gives FALSE.
                Integer value = (Integer) visibleString;
                isVisible = value.equals(new Integer(1)) ?  Boolean.TRUE : Boolean.FALSE;
            }
        }

        /**
         * Updates the Series Object with the current DisplayName value
         */
        public void updateDisplayName() {}

        /**
         * Updates the Series Object with the current XDataSource value
         */
        public void updateXDataSource() {}

        /**
         * Updates the Series Object with the current YDataSource value
         */
        public void updateYDataSource() {}

        /**
         * Updates the Series Object with the current ZDataSource value
         */
        public void updateZDataSource() {}

        /**
         * Updates the Series Object with the current Name value
         */
        public void updateName() {}

        /**
         * Updates the Series Object with the current Title property value
         */
        public void updateTitle() {}

        /**
         * Updates the Series Object with the current Tag Value
         */
        public void updateTag() {}

        /**
         * Updates the Series Object with the current Color value
         */
        public void updateColor() {}

        /**
         * Updates the Series Object with the current FaceColor value
         */
        public void updateFaceColor() {}

        /**
         * Updates the Series Object with the current Edge Color value
         */
        public void updateEdgeColor() {}

        /**
         * Updates the Series Object with the current LineColor value
         */
        public void updateLineColor() {}

        /**
         * Updates the Series Object with the current LineWidth value
         */
        public void updateLineWidth() {}

        /**
         * Updates the Series Object with the current LineStyle value
         */
        public void updateLineStyle() {}

        /**
         * Updates the Series Object with the current Marker value
         */
        public void updateMarker() {}

        /**
         * Updates the Series Object with the current Marker Face Color
         */
        public void updateMarkerFaceColor() {}

        /**
         * Updates the Series Object with the current Marker EdgeColor Value
         */
        public void updateMarkerEdgeColor() {}

        /**
         * Sets the PlotBrowser Title Text to the chartObject.
         * @param text the new plotbrowser title text
         */
        public void setTitleString(String text) {}

        /**
         * Supplies the label shown in the browser tree; it is the cached name and stays null until
         * an update method assigns it.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Common return type of the factory methods; it adds nothing to ChartObjectProxy, and its
     * package-private constructor keeps subclasses inside this package.
     */
    public abstract static class SeriesProxy extends ChartObjectProxy {
        SeriesProxy(Object chartObject) {
            super(chartObject);
        }
    }

    /**
     * Shared proxy for line-like series: caches line and marker appearance from the Color,
     * LineWidth, LineStyle, Marker and marker color properties, plus the display name and three
     * data sources. Marker edge color can depend on lineColor, so updateColor refreshes it
     * afterwards.
     */
    public abstract static class OneDimSeriesProxy extends SeriesProxy{

        //other properties
        protected Color lineColor;
        /**
         * Until updateLineStyle and updateMarker read the object, these integer codes keep the
         * initial values 4 and 13; codes are stored as read and not interpreted here. lineWidth
         * starts at 0.0 and the colors start null.
         */
        protected int lineStyle = 4;
        protected double lineWidth;
        protected int marker = 13;
        protected Color markerFaceColor;
        protected Color markerEdgeColor;

        OneDimSeriesProxy(Object chartObject) {
            super(chartObject);
        }

        public Color getLineColor() {
            return lineColor;
        }

        public int getLineStyle() {
            return lineStyle;
        }

        public double getLineWidth() {
            return lineWidth;
        }

        public int getMarker() {
            return marker;
        }

        public Color getMarkerFaceColor() {
            return markerFaceColor;
        }

        public Color getMarkerEdgeColor() {
            return markerEdgeColor;
        }

        /**
         * Accepts either an MLArrayRef, parsed to a string, or a plain String; any other type
         * throws ClassCastException. The result becomes the tree label returned by toString.
         */
        @Override
        public void updateDisplayName(){
             Object displayName = ((UDDObject)chartObject).getPropertyValue("DisplayName");
             if(displayName instanceof MLArrayRef)
                  name = MLPropertyTypeConverter.parseString((MLArrayRef)displayName);
             else
                 name = (String)displayName;
        }

        /**
         * Same array-or-String conversion as the display name, applied to XDataSource; a null
         * property sets the field to null.
         */
        @Override
        public void updateXDataSource(){
            Object xDataSource = ((UDDObject)chartObject).getPropertyValue("XDataSource");
            if(xDataSource instanceof MLArrayRef)
                this.xDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)xDataSource);
            else
                this.xDataSource = (String)xDataSource;
        }

        @Override
        public void updateYDataSource(){
            Object yDataSource = ((UDDObject)chartObject).getPropertyValue("YDataSource");
            if(yDataSource instanceof MLArrayRef)
                this.yDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)yDataSource);
            else
                this.yDataSource = (String)yDataSource;
        }

        @Override
        public void updateZDataSource(){
            Object zDataSource = ((UDDObject)chartObject).getPropertyValue("ZDataSource");
            if(zDataSource instanceof MLArrayRef)
                this.zDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)zDataSource);
            else
                this.zDataSource = (String)zDataSource;
        }

		/**
		 * Reads Color into lineColor, parsing an MLArrayRef directly and passing any other value
		 * to setupColorValue.
		 */
		@Override
		public void updateColor() {
            Object colorProp = ((UDDObject) chartObject).getPropertyValue("Color");
            if (colorProp instanceof MLArrayRef) {
                lineColor = MLPropertyTypeConverter.parseColor((MLArrayRef) colorProp);
            } else {
                lineColor = setupColorValue(colorProp);
            }
            // The marker edge is recomputed after lineColor changes because a style-4 marker edge
            // copies lineColor; without this call the marker edge would keep the previous line
            // color.
            updateMarkerEdgeColor();
		}

        /**
         * A null property leaves the previous width in place; a non-array value must be a Double.
         */
        @Override
        public void updateLineWidth() {
            Object lineWidth = ((UDDObject) chartObject).getPropertyValue("LineWidth");
            if (lineWidth instanceof MLArrayRef) {
                this.lineWidth = MLPropertyTypeConverter.parseDouble((MLArrayRef) lineWidth);
            } else if (lineWidth != null) {
                this.lineWidth = ((Double)lineWidth).doubleValue();
            }
        }

        /**
         * As with LineWidth, null keeps the current code and a non-array value must be an Integer.
         */
        @Override
        public void updateLineStyle() {
            Object lineStyle = ((UDDObject) chartObject).getPropertyValue("LineStyle");
            if (lineStyle instanceof MLArrayRef) {
                this.lineStyle = MLPropertyTypeConverter.parseLineStyle((MLArrayRef) lineStyle);
            } else if (lineStyle != null) {
                this.lineStyle = ((Integer)lineStyle).intValue();
            }
        }

        /**
         * Same pattern as updateLineStyle, applied to the marker code.
         */
        @Override
        public void updateMarker() {
            Object marker = ((UDDObject) chartObject).getPropertyValue("Marker");
            if (marker instanceof MLArrayRef) {
                this.marker = MLPropertyTypeConverter.parseMarker((MLArrayRef) marker);
            } else if (marker != null) {
                this.marker = ((Integer)marker).intValue();
            }
        }

        @Override
        public void updateMarkerFaceColor() {
            // The local markerFaceColor shadows the field, which is written only through
            // this.markerFaceColor. Apart from the style-4 case, values go through
            // setupColorValue, so a style-0 mesh color also ends as null while a style -1 mesh
            // color becomes its own color.
            Object markerFaceColor = ((UDDObject) chartObject).getPropertyValue("MarkerFaceColor");
            if (markerFaceColor instanceof MLArrayRef) {
                markerFaceColor = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) markerFaceColor, 1);
            }

            if (markerFaceColor != null && markerFaceColor instanceof HGMeshColor
                    && ((HGMeshColor)markerFaceColor).getStyle() == 4) { // style 4: no marker face color
                this.markerFaceColor = null;
            } else {
                this.markerFaceColor = setupColorValue(markerFaceColor);
            }
        }

        /**
         * A style-4 mesh value takes whatever lineColor holds at call time, so calling this before
         * updateColor leaves the marker edge on the previous line color, or null on a new proxy.
         * Other values go through setupColorValue.
         */
        @Override
        public void updateMarkerEdgeColor() {
            Object markerEdgeColor = ((UDDObject) chartObject).getPropertyValue("MarkerEdgeColor");
            if (markerEdgeColor instanceof MLArrayRef) {
                markerEdgeColor = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) markerEdgeColor, 1);
            }
            if (markerEdgeColor instanceof MLArrayRef) {
                markerFaceColor = MLPropertyTypeConverter.parseAutoManColor((MLArrayRef) markerEdgeColor);
            } else if (markerEdgeColor != null && markerEdgeColor instanceof HGMeshColor
                    && ((HGMeshColor)markerEdgeColor).getStyle() == 4) { // style 4: marker edge follows the line color
                this.markerEdgeColor = lineColor;
            } else {
                this.markerEdgeColor = setupColorValue(markerEdgeColor);
            }
        }

        /**
         * Returns the Color for a given value.  The value can be a HGColor, HGMeshColor, or
         * null.
         */
        protected Color setupColorValue(Object color) {
            // Converts a property value to an AWT Color: null gives null, HGColor gives its color,
            // and an HGMeshColor gives null for style 0, its own color for style -1 and the fixed
            // blue (16, 16, 255) for any other style, so a style-4 mesh color yields that blue.
            // Values of any other type also fall through to null.
            Color returnColor = null;
            if (color == null) {
                returnColor = null;
            } else if (color instanceof HGColor ) {
                returnColor = HGColor.getColor((HGColor)color);
            } else if (color instanceof HGMeshColor) {
                if (((HGMeshColor)color).getStyle() == 0) {
                    returnColor = null;
                } else if (((HGMeshColor)color).getStyle() == -1) {
                    returnColor = HGMeshColor.getColor((HGMeshColor)color);
                } else {
                    returnColor = new Color(16, 16, 255); // default blue for non-plain styles
                }
            }

            return returnColor;
        }
    }


    /**
     * The line, stem, stair, scatter, quiver and errorbar series proxies add nothing to
     * OneDimSeriesProxy and differ only in type.
     */
    public static class LineSeriesProxy extends OneDimSeriesProxy {
        LineSeriesProxy(Object chartObject) {
            super(chartObject);
        }
    }


    public static class StemSeriesProxy extends OneDimSeriesProxy {
        StemSeriesProxy(Object chartObject) {
            super(chartObject);
        }
    }


    public static class StairSeriesProxy extends OneDimSeriesProxy {
        StairSeriesProxy(Object chartObject) {
            super(chartObject);
        }
    }


    public static class ScatterSeriesProxy extends OneDimSeriesProxy {
        ScatterSeriesProxy(Object chartObject) {
            super(chartObject);
        }
    }


    public static class QuiverSeriesProxy extends OneDimSeriesProxy {
        QuiverSeriesProxy(Object chartObject) {
            super(chartObject);
        }
    }


    public static class ErrorbarSeriesProxy extends OneDimSeriesProxy {
        ErrorbarSeriesProxy(Object chartObject) {
            super(chartObject);
        }
    }


    /**
     * Same as OneDimSeriesProxy except that updateTag also writes the tree label.
     */
    public static class LineProxy extends OneDimSeriesProxy {
        LineProxy(Object chartObject) {
            super(chartObject);
        }
        @Override
        public void updateTag(){
            // Tests the Java class name of the wrapped object itself, not the class-name string
            // given to the factory. On a match the Tag becomes the label; any other object gets an
            // empty label, so a Tag update on a plain line blanks a name set earlier by
            // updateDisplayName, and whichever of the two runs last decides the label.
            if(chartObject.getClass().getName().startsWith("graph2d_constantline")){
                Object tag = ((UDDObject)chartObject).getPropertyValue("Tag");
                if(tag instanceof MLArrayRef)
                    name = MLPropertyTypeConverter.parseString((MLArrayRef)tag);
                else
                    name = (String)tag;
            }else //line
                name = "";
        }
    }


    /**
     * Bar and area proxy: tracks face and edge colors plus the display name and X and Y data
     * sources; it does not override updateZDataSource, so zDataSource stays null. The edge color
     * can copy faceColor, so updateFaceColor must run before updateEdgeColor for the edge to
     * reflect the current face.
     */
    public static class BarAreaSeriesProxy extends SeriesProxy{

        //other properties
        protected Color faceColor;
        protected Color edgeColor;

        BarAreaSeriesProxy(Object chartObject) {
            super(chartObject);
        }

        public Color getFaceColor() {
            return faceColor;
        }

        public Color getEdgeColor() {
            return edgeColor;
        }

        /**
         * Same array-or-String conversion as in OneDimSeriesProxy; the result becomes the tree
         * label.
         */
        @Override
        public void updateDisplayName(){
            Object displayName = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if(displayName instanceof MLArrayRef)
                name = MLPropertyTypeConverter.parseString((MLArrayRef)displayName);
            else
                name = (String)displayName;
        }

        @Override
        public void updateXDataSource(){
            Object xDataSource = ((UDDObject)chartObject).getPropertyValue("XDataSource");
            if(xDataSource instanceof MLArrayRef)
                this.xDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)xDataSource);
           else
               this.xDataSource = (String)xDataSource;
        }

        @Override
        public void updateYDataSource(){
            Object yDataSource = ((UDDObject)chartObject).getPropertyValue("YDataSource");
            if(yDataSource instanceof MLArrayRef)
                this.yDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)yDataSource);
           else
               this.yDataSource = (String)yDataSource;
        }

        @Override
        public void updateFaceColor() {
            // The array form is parsed with parseHGMeshColor and the argument 3, as in the patch
            // updates and the surface edge update; afterwards the value is treated as an
            // HGMeshColor.
            Object faceColorProp = ((UDDObject) chartObject).getPropertyValue("FaceColor");
            if (faceColorProp instanceof MLArrayRef) {
                faceColorProp = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) faceColorProp, 3);
            }
            // A null value shows as black.
            if (faceColorProp == null) {
                faceColor = Color.black;
            } else if (faceColorProp instanceof HGMeshColor && (((HGMeshColor) faceColorProp).getStyle() != -1)) {
                // For a mesh color whose style is not -1 the face color starts at the fixed blue,
                // then MATLAB's plottoolfunc is called with "getBarAreaColor" and the chart
                // object, asking for one output.
                Color c = new Color(16, 16, 255);

                // For a non-plain color, ask MATLAB for the actual bar/area color
                try {
                    Object result = Matlab.mtFeval("plottoolfunc", new Object[]{"getBarAreaColor", chartObject}, 1);
                    // Only a double[] result is used, read as red, green and blue fractions; for
                    // example {0.5, 0.25, 1.0} becomes RGB (128, 64, 255). The array needs at
                    // least three entries, each from 0 to 1, or the exception thrown is caught
                    // below and the blue default is kept.
                    if (result != null && result instanceof double[]) {
                        double[] colorArray = (double[])result;
                        c = new Color((float)colorArray[0], (float)colorArray[1], (float)colorArray[2]);
                    }
                } catch (Exception e) {
                    // Failures are reported through ErrorHandler and the blue default is still
                    // used; PatchProxy makes the same call but drops failures silently.
                    ErrorHandler.showJavaException("getBarAreaColor", e);
                }
                faceColor = c;
            } else {
                // A style -1 value uses the mesh color's own color.
                faceColor = HGMeshColor.getColor((HGMeshColor) faceColorProp);
            }
        }

        @Override
        public void updateEdgeColor() {
            Object edgeColorProp = ((UDDObject) chartObject).getPropertyValue("EdgeColor");
            if (edgeColorProp instanceof MLArrayRef) {
                edgeColorProp = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) edgeColorProp, 3);
            }
            if (edgeColorProp == null) {
                edgeColor = Color.black;
            } else if (edgeColorProp instanceof HGMeshColor && (((HGMeshColor) edgeColorProp).getStyle() != -1)) {
                // A non-plain edge copies faceColor as it stands at this moment, so calling this
                // before updateFaceColor copies an old face color, or null on a new proxy.
                edgeColor = faceColor;
            } else {
                edgeColor = HGMeshColor.getColor((HGMeshColor) edgeColorProp);
            }
        }
    }


    /**
     * Contour proxy: caches an outer and an inner color from LineColor, plus the display name and
     * three data sources.
     */
    public static class ContourSeriesProxy extends SeriesProxy{

        //other properties
        protected Color outerColor;
        protected Color innerColor;

        ContourSeriesProxy(Object chartObject) {
            super(chartObject);
        }

        public Color getOuterColor() {
            return outerColor;
        }

        public Color getInnerColor() {
            return innerColor;
        }

        @Override
        public void updateDisplayName(){
            Object displayName = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if(displayName instanceof MLArrayRef){
                name = MLPropertyTypeConverter.parseString((MLArrayRef)displayName);
            } else {
                name = (String)displayName;
            }
        }

        @Override
        public void updateXDataSource(){
            Object xDataSource = ((UDDObject)chartObject).getPropertyValue("XDataSource");
            if(xDataSource instanceof MLArrayRef)
                this.xDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)xDataSource);
            else
                this.xDataSource = (String)xDataSource;
        }

        @Override
        public void updateYDataSource(){
            Object yDataSource = ((UDDObject)chartObject).getPropertyValue("YDataSource");
            if(yDataSource instanceof MLArrayRef)
                this.yDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)yDataSource);
            else
                this.yDataSource = (String)yDataSource;
        }

        @Override
        public void updateZDataSource(){
            Object zDataSource = ((UDDObject)chartObject).getPropertyValue("ZDataSource");
            if(zDataSource instanceof MLArrayRef)
                this.zDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)zDataSource);
            else
                this.zDataSource = (String)zDataSource;
        }

        @Override
        public void updateLineColor() {
            Object lineColor = ((UDDObject) chartObject).getPropertyValue("LineColor");
            if (lineColor instanceof MLArrayRef) {
                lineColor = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) lineColor, 1);
            }
            // A style-4 mesh value shows as a blue outer and red inner pair; anything else uses
            // one color for both, taken from the value cast to HGMeshColor, so other values must
            // be HGMeshColor instances.
            if (lineColor instanceof HGMeshColor
                    && (((HGMeshColor) lineColor).getStyle() == 4)) {
                outerColor = Color.blue;
                innerColor = Color.red;
            } else {
                Color c = HGMeshColor.getColor((HGMeshColor) lineColor);
                outerColor = c;
                innerColor = c;
            }
        }
    }



    /**
     * Patch proxy: tracks face and edge colors and the display name only; it sets no data sources,
     * so those fields stay null.
     */
    public static class PatchProxy extends SeriesProxy{
        protected Color edgeColor;
        protected Color faceColor;
        public PatchProxy(Object chartObject){
            super(chartObject);
        }

        public Color getFaceColor() {
            return faceColor;
        }

        public Color getEdgeColor() {
            return edgeColor;
        }

        @Override
        public void updateFaceColor() {
            Object faceColorProp = ((UDDObject) chartObject).getPropertyValue("FaceColor");
            if (faceColorProp instanceof MLArrayRef) {
                faceColorProp = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) faceColorProp, 3);
            }
            // Null or a style-0 mesh value gives SystemColor.text, the platform's background color
            // for text areas, rather than null.
            if (faceColorProp == null
                        || (faceColorProp instanceof HGMeshColor && (((HGMeshColor) faceColorProp).getStyle() == 0))) {
                faceColor = SystemColor.text;
            } else if (faceColorProp instanceof HGMeshColor && (((HGMeshColor) faceColorProp).getStyle() != -1)) {
                faceColor = new Color(16, 16, 255); // default blue for non-plain styles
                // Same MATLAB lookup as the bar face color; here any exception, including a short
                // or out-of-range result array, keeps the fixed blue with no report.
                try {
                    Object result = Matlab.mtFeval("plottoolfunc", new Object[]{"getBarAreaColor", chartObject}, 1);
                    if (result != null && result instanceof double[]) {
                        double[] colorArray = (double[])result;
                        faceColor = new Color((float)colorArray[0], (float)colorArray[1], (float)colorArray[2]);
                    }
                } catch (Exception e) {
                    // keep default color
                }
            } else {
                faceColor = HGMeshColor.getColor((HGMeshColor) faceColorProp);
            }
        }

        @Override
        public void updateEdgeColor() {
            Object edgeColorProp = ((UDDObject) chartObject).getPropertyValue("EdgeColor");
            if (edgeColorProp instanceof MLArrayRef) {
                edgeColorProp = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) edgeColorProp, 3);
            }
            if (edgeColorProp == null) {
                edgeColor = Color.black;
            } else if (edgeColorProp instanceof HGMeshColor && (((HGMeshColor) edgeColorProp).getStyle() != -1)) {
                // A non-plain edge style gets the fixed blue, unlike bars, where the edge copies
                // the face color, so this update does not depend on running after updateFaceColor.
                edgeColor = new Color(16, 16, 255);
            } else {
                edgeColor = HGMeshColor.getColor((HGMeshColor) edgeColorProp);
            }
        }

        @Override
        public void updateDisplayName(){
            Object displayName = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if(displayName instanceof MLArrayRef){
                name = MLPropertyTypeConverter.parseString((MLArrayRef)displayName);
            } else {
                name = (String)displayName;
            }
        }
    }



    /**
     * Surface proxy: tracks face and edge colors, the display name and all three data sources;
     * unlike bars and patches, non-plain face styles never call MATLAB and simply get the fixed
     * blue.
     */
    public static class SurfaceProxy extends SeriesProxy{
        protected Color edgeColor;
        protected Color faceColor;

        public SurfaceProxy(Object chartObject){
            super(chartObject);
        }

        public Color getFaceColor() {
            return faceColor;
        }

        public Color getEdgeColor() {
            return edgeColor;
        }

        @Override
        public void updateDisplayName(){
            Object displayName = ((UDDObject)chartObject).getPropertyValue("DisplayName");
            if(displayName instanceof MLArrayRef){
                name = MLPropertyTypeConverter.parseString((MLArrayRef)displayName);
            } else {
                name = (String)displayName;
            }
        }

        @Override
        public void updateXDataSource(){
            Object xDataSource = ((UDDObject)chartObject).getPropertyValue("XDataSource");
            if(xDataSource instanceof MLArrayRef){
                this.xDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)xDataSource);
            } else {
                this.xDataSource = (String)xDataSource;
            }
        }

        @Override
        public void updateYDataSource(){
            Object yDataSource = ((UDDObject)chartObject).getPropertyValue("YDataSource");
            if(yDataSource instanceof MLArrayRef){
                this.yDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)yDataSource);
            } else {
                this.yDataSource = (String)yDataSource;
            }
        }

        @Override
        public void updateZDataSource(){
            Object zDataSource = ((UDDObject)chartObject).getPropertyValue("ZDataSource");
            if(zDataSource instanceof MLArrayRef){
                this.zDataSource = MLPropertyTypeConverter.parseString((MLArrayRef)zDataSource);
            } else {
                this.zDataSource = (String)zDataSource;
            }
        }

        /**
         * Same rules as the patch edge color: null gives black, a non-plain style the fixed blue,
         * and style -1 its own color.
         */
        @Override
        public void updateEdgeColor() {
            Object edgeColorProp = ((UDDObject) chartObject).getPropertyValue("EdgeColor");
            if (edgeColorProp instanceof MLArrayRef) {
                edgeColorProp = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) edgeColorProp, 3);
            }
            if (edgeColorProp == null) {
                edgeColor = Color.black;
            } else if (edgeColorProp instanceof HGMeshColor && (((HGMeshColor) edgeColorProp).getStyle() != -1)) {
                edgeColor = new Color(16, 16, 255); // default blue for non-plain styles
            } else {
                edgeColor = HGMeshColor.getColor((HGMeshColor) edgeColorProp);
            }
        }

        @Override
        public void updateFaceColor() {
            Object faceColorProp = ((UDDObject) chartObject).getPropertyValue("FaceColor");
            if (faceColorProp instanceof MLArrayRef) {
                // The array form is parsed with the argument 0, where the other face and edge
                // updates pass 3; the value then follows the patch face rules (null or style 0
                // give SystemColor.text) without the MATLAB call.
                faceColorProp = MLPropertyTypeConverter.parseHGMeshColor((MLArrayRef) faceColorProp, 0);
            }
            if (faceColorProp == null || (faceColorProp instanceof HGMeshColor && (((HGMeshColor) faceColorProp).getStyle() == 0))) {
                faceColor = SystemColor.text;
            } else if (faceColorProp instanceof HGMeshColor && (((HGMeshColor) faceColorProp).getStyle() != -1)) {
                faceColor = new Color(16, 16, 255); // default blue for non-plain styles
            } else {
                faceColor = HGMeshColor.getColor((HGMeshColor) faceColorProp);
            }
        }
    }


    /**
     * Image proxy: exposes six fixed colors and overrides no update method, so the colors never
     * change after construction, its name stays null, and only the two visibility updates have any
     * effect.
     */
    public static class ImageProxy extends SeriesProxy{
        /**
         * The six colors run from white to (16, 16, 255), lowering red and green together while
         * blue stays at 255, so color1 is lightest and color6 equals the fixed blue used as a
         * default elsewhere in this file.
         */
        protected Color color1 = new Color(255, 255, 255);
        protected Color color2 = new Color(231, 231, 255);
        protected Color color3 = new Color(198, 198, 255);
        protected Color color4 = new Color(156, 156, 255);
        protected Color color5 = new Color(132, 132, 255);
        protected Color color6 = new Color(16, 16, 255);

        ImageProxy(Object chartObject){
            super(chartObject);
        }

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
}

package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.panels.AbstractSeriesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.AxesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.IPropertyPanel;
import com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel;
import com.mathworks.util.DebugUtils;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * PropertyEditor: Dockable Desktop tool view displays and allows editing of
 * properties for one or more selected Figure elements.
 * <P>
 * The following methods may be called, once the PropertyEditor is initialized,
 * as desired:
 * <UL>
 * <LI><TT>propEditor.setObject(object)</TT> - select a single MATLAB object
 * <LI><TT>propEditor.setObjects(objectArray)</TT> where objectArray is an array
 * of UDD objects - select multiple objects.
 * </UL>
 */
public class PropertyEditor extends AbstractPlotTool {
    // Used to remember which property panel class to use for a graphics
    // property. The keys are uddcorrected matlab graphics class names and
    // values are full java class names of property panels.
    protected static final Hashtable<String, String> fClassToPanelClass = new Hashtable<String, String>();
    // The panels.
    protected final Hashtable<String, IPropertyPanel> fClassToPanel = new Hashtable<String, IPropertyPanel>();

    // Maps graphics class names to the properties switched on and off for
    // that class.
    private static final HashMap<String, String[]> fGrapicClassToSwitchProps = new HashMap<String, String[]>();

    // Used to switch between stack of widgets determined by which item is
    // selected
    protected final CardLayout fCardLayout = new CardLayout(); // Manages panel
    // switching
    protected final MJPanel fCardPanel = new MJPanel(fCardLayout); // Holds
    // panels
    // to switch
    // between

    protected static String NAME = "Property Editor"; // For naming
    // tabs

    protected static String TITLE; // title
    public static String TITLE_NO_SELECTION;
    public static String TITLE_ONE_SELECTION;
    public static String TITLE_MULTI_SELECTION;
    private boolean fShowDataSources = true;
    private boolean fShowPlotType = true;
    private boolean fShowInspectorButton = true;
    private boolean fShowRefreshDataButton = true;
    private boolean fShowZAxisControls = true;

    /**
     * Vector of selected graphics objects
     */
    private Vector fSelectedObjs; // of objects

    /**
     * Runnable used in whenMatlabIdle by updateForSelectedObjects.
     */
    private final Runnable fUpdateMatlabRunnable = new UpdateObjectsMatlabRunnable();

    static {
        /*
         * Find the prop editor title for the tab name
         */
        try {
            // Falls back to a fixed English title when the desktop bundle or key cannot be read.
            TITLE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString(
                    "title.PropertyEditor");
        } catch (Exception e) {
            TITLE = "Property Editor";
        }
        TITLE_NO_SELECTION = TITLE + " - "
                + PropertyEditorResources.getBundle().getString("title.nothingselected");
        // "{0}" is filled by convertBeanClassNameToTitle with the selected object's type.
        TITLE_ONE_SELECTION = TITLE + " - {0}";
        TITLE_MULTI_SELECTION = TITLE + " - "
                + PropertyEditorResources.getBundle().getString("title.multipleobjects");
    }

    public PropertyEditor() {
        super();
        constructorHelper();
    }

    public PropertyEditor(SimpleElement element) {
        super(element);
        constructorHelper();
    }

    public PropertyEditor(String title, Desktop desktop) {
        super(title, desktop);
        constructorHelper();
    }

    public static Component addAsDesktopClient(final Desktop dt, final String groupName) {
        // Carries the created component from the event thread back to the calling thread.
        final AtomicReference propEditor = new AtomicReference();
        // Already on the event thread, so the client is added directly. Calling invokeAndWait here
        // would throw an Error.
        if (SwingUtilities.isEventDispatchThread()) {
            return utAddAsDesktopClient(dt, groupName);
        }

        Runnable task = new Runnable() {
            public Object iReturnObj;

            @Override
            public void run() {
                propEditor.set(utAddAsDesktopClient(dt, groupName));
            }
        };
        try {
            // Blocks the caller until the client exists. An interruption, or an exception inside
            // the task, makes this method return null.
            SwingUtilities.invokeAndWait(task);
            return (Component) propEditor.get();
        } catch (Exception e) {
            return null;
        }

    }

    private static Component utAddAsDesktopClient(Desktop desktop, String groupName) {
        // Looks the client up under the same name set by constructorHelper, so each group gets at
        // most one editor.
        Component client = desktop.getClient("Property Editor", groupName);
        if (client == null) {
            client = new PropertyEditor(groupName, desktop);
            desktop.addClient(client, "Property Editor", false,
                    DTLocation.create("S"), false);
        }
        return client;
    }

    /*
     * Property Editor
     */
    private static void buildDefaultSwitchPropMapping() {
        putSwitchPropMapping("matlab_graphics_chart_primitive_Line", new String[] { "LineWidth", "LineStyle", "Color",
                "MarkerEdgeColor", "MarkerFaceColor", "Marker", "MarkerSize", "Visible", "XDataSource", "YDataSource",
                "ZDataSource", "DisplayName" });
        putSwitchPropMapping("matlab_graphics_chart_primitive_Bar", new String[] { "EdgeColor", "BarLayout", "BarWidth",
                "LineWidth", "LineStyle", "BaseValue", "ShowBaseLine", "DisplayName", "Visible", "FaceColor",
                "XDataSource", "YDataSource" });
        putSwitchPropMapping("matlab_graphics_chart_primitive_Area", new String[] { "EdgeColor", "LineWidth",
                "LineStyle", "BaseValue", "FaceColor", "DisplayName", "Visible", "XDataSource", "YDataSource" });
        putSwitchPropMapping("matlab_graphics_chart_primitive_Stem", new String[] { "LineWidth", "LineStyle", "Color",
                "MarkerEdgeColor", "MarkerFaceColor", "Marker", "MarkerSize", "DisplayName", "Visible", "BaseValue",
                "ShowBaseLine", "YDataSource", "XDataSource", "ZDataSource" });
        putSwitchPropMapping("matlab_graphics_chart_primitive_Stair", new String[] { "LineWidth", "LineStyle", "Color",
                "MarkerEdgeColor", "MarkerFaceColor", "Marker", "MarkerSize", "DisplayName", "Visible", "YDataSource",
                "XDataSource" });
    }

    private void constructorHelper() {
        // The titles
        setName(NAME);
        setClientName(NAME);
        setShortTitle(TITLE);

        /*
         * Set the default cursor
         */
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        /*
         * Register default property panel classes to all the supported java
         * bean property panels
         */
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.FigurePropPanel", "figure",
                "matlab_ui_Figure");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.AxesPropPanel", "axes",
                "matlab_graphics_axis_Axes");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.LineSeriesPropPanel",
                "graph2d_lineseries", "matlab_graphics_chart_primitive_Line");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.AreaSeriesPropPanel",
                "specgraph_areaseries", "matlab_graphics_chart_primitive_Area");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.BarSeriesPropPanel",
                "specgraph_barseries", "matlab_graphics_chart_primitive_Bar");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.StairSeriesPropPanel",
                "specgraph_stairseries", "matlab_graphics_chart_primitive_Stair");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.StemSeriesPropPanel",
                "specgraph_stemseries", "matlab_graphics_chart_primitive_Stem");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.SurfaceChartPropPanel",
                "graph3d_surfaceplot", "matlab_graphics_chart_primitive_Surface");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ScatterGroupPropPanel",
                "specgraph_scattergroup", "matlab_graphics_chart_primitive_Scatter");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ContourGroupPropPanel",
                "specgraph_contourgroup", "matlab_graphics_chart_primitive_Contour");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.QuiverGroupPropPanel",
                "specgraph_quivergroup", "matlab_graphics_chart_primitive_Quiver");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.PatchPropPanel", "patch",
                "matlab_graphics_primitive_Patch");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.RectanglePropPanel", "rectangle",
                "matlab_graphics_primitive_Rectangle");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ArrowPropPanel", "scribe_arrow",
                "matlab_graphics_shape_Arrow");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ScribeLinePropPanel",
                "scribe_line", "matlab_graphics_shape_Line");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.DoubleArrowPropPanel",
                "scribe_doublearrow", "matlab_graphics_shape_DoubleEndArrow");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.TextArrowPropPanel",
                "scribe_textarrow", "matlab_graphics_shape_TextArrow");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.TextboxPropPanel",
                "scribe_textbox", "matlab_graphics_shape_TextBox");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ScribeRectPropPanel",
                "scribe_scriberect", "matlab_graphics_shape_Rectangle");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ErrorbarSeriesPropPanel",
                "specgraph_errorbarseries", "matlab_graphics_chart_primitive_ErrorBar");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.LightPropPanel", "light",
                "matlab_graphics_primitive_Light");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ScribeEllipsePropPanel",
                "scribe_scribeellipse", "matlab_graphics_shape_Ellipse");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ImagePropPanel", "image",
                "matlab_graphics_primitive_Image");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.TextPropPanel", "text",
                "matlab_graphics_primitive_Text");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.UIPanelPropPanel", "uipanel",
                "matlab_ui_container_Panel");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.UIControlPropPanel", "uicontrol",
                "matlab_ui_control_UIControl");
        // "other" must stay registered. Both the mixed-selection result and the panel-creation
        // fallback depend on it.
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel",
                "uitable", "matlab_ui_control_Table", "root", "other", "matlab_graphics_animation_AnimatedLine",
                "javahandle_withcallbacks.com.mathworks.hg.peer.UitablePeer",
                "matlab_graphics_chart_primitive_Histogram", "matlab_graphics_chart_primitive_categorical_Histogram",
                "matlab_graphics_chart_primitive_Histogram2", "matlab_graphics_axis_PolarAxes",
                "matlab_graphics_axis_GeographicAxes", "matlab_graphics_chart_primitive_GraphPlot",
                "matlab_graphics_chart_primitive_DensityPlot", "textanalytics_chart_TextScatter",
                "matlab_graphics_chart_primitive_tall_Scatter", "matlab_graphics_chart_primitive_tall_Line",
                "matlab_graphics_chart_HeatmapChart", "matlab_graphics_chart_WordCloudChart",
                "matlab_graphics_chart_GeographicBubbleChart", "matlab_graphics_primitive_Polygon");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel", "line",
                "graph2d_functionline", "graph2d_constantlineseries", "matlab_graphics_chart_primitive_ConstantLine",
                "matlab_graphics_chart_primitive_FunctionLine", "matlab_graphics_primitive_Line",
                "matlab_graphics_function_FunctionLine", "matlab_graphics_function_ParameterizedFunctionLine",
                "matlab_graphics_function_ImplicitFunctionLine");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.SurfacePropPanel", "surface",
                "matlab_graphics_primitive_Surface", "matlab_graphics_function_ParameterizedFunctionSurface",
                "matlab_graphics_function_ImplicitFunctionSurface");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.FunctionSurfacePropPanel",
                "matlab_graphics_function_FunctionSurface");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.LegendPropPanel",
                "scribe_legend", "matlab_graphics_illustration_Legend");
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.ColorbarPropPanel",
                "scribe_colorbar", "matlab_graphics_illustration_ColorBar");
        // "none" is the key shown when nothing, or only invalid objects, is selected.
        registerGraphicsToPropPanel("com.mathworks.page.plottool.propertyeditor.panels.NonePropPanel", "none");

        /*
         * Register for a uits panel property panel to the time series
         * implementation.
         */
        registerGraphicsToPropPanel("com.mathworks.toolbox.timeseries.UITsPanelPropPanel", "tsguis_uitspanel");

        // Rebuilt on every construction. Re-putting the same entries replaces the arrays with
        // equal contents.
        buildDefaultSwitchPropMapping();

        // Create the panel shown when nothing is selected ("none")

        makePanel("none");

        setLayout(new BorderLayout());

        // add the card layout panel to the content pane
        add(fCardPanel, BorderLayout.CENTER);

        // add a subtle border
        setBorder(BorderFactory.createEtchedBorder());

        // Show the "none" panel by default
        fCardLayout.show(fCardPanel, getPanelClassName("none"));
    }

    /**
     * Set the title of this PlotTool
     * 
     * @param title
     *            The title of the PlotTool
     */
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * This is called if the user sets a null figure. We should clear ourselves
     * to show we are not being used.
     */
    protected void respondToNullFigure() {
        // Detaches from the old figure's selection manager so its selection changes no longer
        // reach this editor.
        if (fSelectionMgr != null) {
            fSelectionMgr.removeMatlabSelectionListener(selectionLsnr);
        }

        // May be called off the event thread, so the Swing changes are queued.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fCardLayout != null && fCardPanel != null) {
                    fCardLayout.show(fCardPanel, getPanelClassName("none"));
                }

                // Change title so we are not confused.
                setTitle(TITLE);
            }
        });
    }

    /**
     * This is called if the user sets a figure for the first time or sets a new
     * different figure Immediately update with any selections we currently have
     * for that figure.
     */
    protected void respondToDifferentFigure() {
        // setup a third party listener so we know when the user has selected
        // new objects
        Vector vector = null;
        if (fSelectionMgr != null) {
            fSelectionMgr.addMatlabSelectionListener(selectionLsnr);

            // When a figure is displayed, update the tool.
            vector = fSelectionMgr.getSelectedObjects();
        }

        // If nothing is selected, show the "none" panel
        if (vector != null && !vector.isEmpty()) {
            updateForSelectedObjects(vector);
        }
        else {
            if (fCardLayout != null && fCardPanel != null) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        fCardLayout.show(fCardPanel, getPanelClassName("none"));
                    }
                });
            }
        }
    }

    /**
     * Controls whether series property panels show the data source fields.
     * These are visible by default.
     * 
     * @return true if the fields are shown
     */
    public boolean isShowDataSources() {
        return fShowDataSources;
    }

    /**
     * Controls whether series property panels show the data source fields.
     * These are visible by default. Can be called before any panels have been
     * created.
     * 
     * @param show
     *            true to show fields
     */
    public void setShowDataSources(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The flag is only assigned when this queued task runs, so isShowDataSources
                // called right after the setter may still return the old value.
                fShowDataSources = show;

                // propagate to panels that support this
                Enumeration enumeration = fClassToPanel.elements();
                while (enumeration.hasMoreElements()) {
                    Object panel = enumeration.nextElement();
                    if (panel instanceof AbstractSeriesPropPanel) {
                        ((AbstractSeriesPropPanel) panel).setShowDataSources(show);
                    }
                }

                revalidate();
            }
        });
    }

    /**
     * Controls whether the property panel shows the plot type. True by
     * default.
     * 
     * @return true if the plot type is shown
     */
    public boolean isShowPlotType() {
        return fShowPlotType;
    }

    /**
     * Controls whether property panels show a button that opens the MATLAB
     * inspector. Visible by default.
     * 
     * @return true if the button is shown
     */
    public boolean isShowInspectorButton() {
        return fShowInspectorButton;
    }

    /**
     * Controls whether property panels show a button that opens the MATLAB
     * inspector. Visible by default. Can be called before any panels have been
     * created.
     * 
     * @param show
     *            true to show the button
     */
    public void setShowInspectorButton(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Assigned on the event thread. The getter may return the previous value until
                // this task has run.
                fShowInspectorButton = show;

                // propagate to panels
                Enumeration enumeration = fClassToPanel.elements();
                while (enumeration.hasMoreElements()) {
                    Object panel = enumeration.nextElement();
                    if (panel instanceof PropertyPanel) {
                        ((PropertyPanel) panel).setShowInspectorButton(show);
                    }
                }
                revalidate();
            }
        });
    }

    /**
     * Controls whether property panels show a refresh data button. Visible by
     * default.
     * 
     * @return true if the button is shown
     */
    public boolean isShowRefreshDataButton() {
        return fShowRefreshDataButton;
    }

    /**
     * Controls whether property panels show a refresh data button. Visible by
     * default. Can be called before any panels have been created.
     * 
     * @param show
     *            true to show the button
     */
    public void setShowRefreshDataButton(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Assigned on the event thread. The getter may return the previous value until
                // this task has run.
                fShowRefreshDataButton = show;

                // propagate to panels
                Enumeration enumeration = fClassToPanel.elements();
                while (enumeration.hasMoreElements()) {
                    Object panel = enumeration.nextElement();
                    if (panel instanceof PropertyPanel) {
                        ((PropertyPanel) panel).setShowRefreshDataButton(show);
                    }
                }

                revalidate();
            }
        });

    }

    /**
     * Controls whether axes property panels show the Z axis controls. Visible
     * by default.
     * 
     * @return true if the controls are shown
     */
    public boolean isShowZAxisControls() {
        return fShowZAxisControls;
    }

    /**
     * Controls whether axes property panels show the Z axis controls. Visible
     * by default. Can be called before any panels have been created.
     * 
     * @param show
     *            true to show the controls
     */
    public void setShowZAxisControls(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Assigned on the event thread. The getter may return the previous value until
                // this task has run.
                fShowZAxisControls = show;

                // propagate to panels
                Enumeration enumeration = fClassToPanel.elements();
                while (enumeration.hasMoreElements()) {
                    Object panel = enumeration.nextElement();
                    if (panel instanceof AxesPropPanel) {
                        ((AxesPropPanel) panel).setShowZAxisControls(show);
                    }
                }

                revalidate();
            }
        });
    }

    /**
     * Changes visibility of the entire property editor, on the event dispatch
     * thread.
     */
    public void setVisible(final boolean visible) {
        // Runs immediately on the event thread; from any other thread the change is queued and
        // happens later.
        if (SwingUtilities.isEventDispatchThread()) {
            super.setVisible(visible);
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PropertyEditor.super.setVisible(visible);
                }
            });
        }
    }

    /**
     * Method that tool should use to select MATLAB objects to edit properties
     * of. This object should be the UDD delegate of a MATLAB graphics object.
     * 
     * @param object
     *            Object to select for property inspection
     */
    public void setObject(Object object) {
        // A null object becomes a one-element vector holding null, which the selection logic
        // treats as empty, so nothing is shown.
        Vector vector = new Vector(1);
        vector.add(object);
        updateForSelectedObjects(vector);
    }

    /**
     * Method that tool should use to select MATLAB objects to edit properties
     * of. These object should be the UDD delegates of a MATLAB graphics
     * objects. They are selected all at the same time.
     * 
     * @param objects
     *            Array of UDD objects to select for property inspection
     */
    public void setObjects(Object[] objects) {
        // A null array throws NullPointerException. Null elements are accepted here but make the
        // whole selection count as empty.
        Vector vector = new Vector(objects.length);
        vector.addAll(Arrays.asList(objects));
        updateForSelectedObjects(vector);
    }

    /**
     * Associates a property editor panel class with the given graphics class
     * names. Fully-qualified panel class names must be provided.
     * 
     * @param panelClassName
     *            Fully-qualified JAVA class name of a class implementing the
     *            IPropertyPanel interface.
     * @param graphicsClasses
     *            The graphics class names that the panel class corresponds to.
     */
    public static void registerGraphicsToPropPanel(String panelClassName, String... graphicsClasses) {
        for (String graphicsClass : graphicsClasses) {
            // The map is static and shared by all editors, and a later registration for the same
            // graphics class replaces the earlier one. Hashtable rejects nulls, so a null class
            // name or panel class name throws NullPointerException.
            fClassToPanelClass.put(graphicsClass, panelClassName);
        }
    }

    /**
     * Sets the switch properties for a graphics class.
     * 
     * @param blockClassName
     *            The graphics class name the properties are controlled for
     * @param switchProps
     *            The set of property names to control
     */
    public static void putSwitchPropMapping(String blockClassName, String[] switchProps) {
        fGrapicClassToSwitchProps.put(blockClassName, switchProps);
    }

    /**
     * Returns the switch properties for a graphics class.
     * 
     * @param blockClassName
     *            The graphics class name; '.' is treated as '_'.
     * @return The properties for the provided class name, or null if none
     */
    public static String[] getSwitchPropMapping(String blockClassName) {
        // Builds the defaults lazily for callers that run before any editor has been constructed.
        if (fGrapicClassToSwitchProps.isEmpty()) {
            buildDefaultSwitchPropMapping();
        }
        // Keys use '_' where MATLAB uses '.'. For example, "matlab.graphics.chart.primitive.Line"
        // looks up "matlab_graphics_chart_primitive_Line". A null name throws
        // NullPointerException.
        return fGrapicClassToSwitchProps.get(blockClassName.replace('.', '_'));
    }

    /**
     * Gets the property panel for the given panel key. If no panel has been
     * created yet for it, one is created. Once created references to the
     * panels are kept.
     * 
     * @return The panel for the provided key, or null if the key is null or
     *         the panel cannot be created.
     */
    private IPropertyPanel getPanelForObject_EventThread(String graphicsClass) {
        IPropertyPanel panel;

        // A null key yields no panel, so the caller skips the update.
        if (fClassToPanel != null && graphicsClass != null) {
            // must be synchronized because fClassToPanel may be
            // accessed by other threads
            synchronized (fClassToPanel) {
                String panelClassName = getPanelClassName(graphicsClass);

                // The cache is keyed by panel class name, not graphics class, so every graphics
                // class registered to the same panel class shares one instance. For example,
                // "line" and "graph2d_functionline" both reuse the single LinePropPanel.
                if (panelClassName != null && fClassToPanel.containsKey(panelClassName)) {
                    // Reuse the existing panel
                    panel = (IPropertyPanel) fClassToPanel.get(panelClassName);
                }
                else {
                    panel = makePanel(graphicsClass);
                }
            }
            return panel;
        }
        else {
            return null;
        }
    }

    /**
     * Find the panel class name for a given graphics class name, as configured
     * by registerGraphicsToPropPanel().
     * 
     * @param sFeatureComp
     *            The graphics class name
     * @return The corresponding full panel class name, or null if the name is
     *         blank or not registered.
     */
    private String getPanelClassName(String sFeatureComp) {
        if (StringUtils.isBlank(sFeatureComp)) {
            return null;
        }
        return fClassToPanelClass.get(sFeatureComp);
    }

    /**
     * Creates the panel registered for a graphics class name. The panel class
     * must implement IPropertyPanel and extend Component. Once created the
     * panel is added to fCardPanel under its panel class name.
     * 
     * @param graphicsClass
     *            The graphics class name to create the panel for
     * @return the created panel, or null on failure.
     */
    private IPropertyPanel makePanel(final String graphicsClass) {
        String panelName = getPanelClassName(graphicsClass);

        // Unregistered or blank graphics classes cannot produce a panel.
        if (panelName == null) {
            return null;
        }

        Class c = null;
        try {
            // An unregistered or unloadable panel class falls back to whatever is registered for
            // "other".
            c = Class.forName(panelName);
        } catch (ClassNotFoundException e) {
            assert DebugUtils.warning("Class " + panelName + " cannot be located");
        }

        // Fall back to the panel registered for "other"
        if (c == null) {
            try {
                // Only the class name is swapped. The card and the cache entry below use this
                // fallback name.
                panelName = (String) fClassToPanelClass.get("other");

                // this key should always exist, but assert anyway
                assert panelName != null;
                c = Class.forName(panelName);
            } catch (final ClassNotFoundException e) {
                assert DebugUtils.outputException(e);
                return null; // Failed to create. return null.
            }
        }

        try {
            Object obj = c.newInstance();

            // Panels must be both IPropertyPanel and Component. The cast to Component when the
            // card is added relies on this.
            assert (obj instanceof IPropertyPanel) && (obj instanceof Component) : obj != null ? obj.getClass()
                    .getName() : "null";

            final IPropertyPanel panel = (IPropertyPanel) obj;

            // Stored under the name of the class actually loaded. After the "other" fallback, that
            // is the "other" panel class name, not the one originally registered.
            fClassToPanel.put(panelName, panel);

            // Give the panel a reference to this editor
            panel.setPropertyEditor(PropertyEditor.this);

            // Finalize variable so it can be used in runnable
            final String panelName1 = panelName;
            // Add the panel to the card panel on the event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fCardPanel.add((Component) panel, panelName1);
                }
            });

            return panel;

        } catch (Exception e) {
            // Handle case where the panel could not be instantiated
            assert DebugUtils.outputException(e);
            return null; // Failed to create. return null.
        }

    }

    /*
     * Listener that updates the editor whenever the selection in the figure
     * changes.
     */
    private final MatlabSelectionListener selectionLsnr = new MatlabSelectionListener() {
        /**
         * Called whenever the user selects a different object
         * 
         * @param event
         *            MatlabSelectionEvent
         */
        public void selectionChanged(MatlabSelectionEvent event) {

            Vector selectedObjs = event.getSelectedObjs();

            // Use the CustomPanelObjects array if it's defined
            final Vector selectedCustomPanelObjs = event.getSelectedCustomPanelObjs();
            if (selectedCustomPanelObjs != null) {
                for (int i = 0; i < selectedCustomPanelObjs.size(); i++) {
                    if (selectedCustomPanelObjs.elementAt(i) != null) {
                        // Custom panel objects replace the selected objects position by position.
                        // A null entry keeps the original object at that index. The vector from
                        // the event is changed in place.
                        selectedObjs.set(i, selectedCustomPanelObjs.elementAt(i));
                    }
                }
            }
            updateForSelectedObjects(selectedObjs);
        }

    };

    /**
     * Stores the selected objects and schedules the panel update for when
     * MATLAB is idle.
     */
    public void updateForSelectedObjects(Vector selectedObjs) {
        // Only the latest selection is kept. Whenever the idle runnable finally runs, it reads
        // this field, so a later call overrides an earlier one that is still waiting.
        fSelectedObjs = selectedObjs;
        // Without MATLAB the selection is stored but no panel update is ever scheduled.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabIdle(fUpdateMatlabRunnable);
        }
    }

    /**
     * Runnable used to update for the selected objects on the MATLAB thread.
     */
    private class UpdateObjectsMatlabRunnable implements Runnable {
        public void run() {
            // Choosing the panel key may call down into MATLAB
            updateForSelectedObjects_MatlabThread();
        }
    }

    /**
     * Updates and swaps in the appropriate property panels when the selection
     * is changed
     */
    private void updateForSelectedObjects_MatlabThread() {
        // May call into MATLAB to find a parent class, which is why this runs on the MATLAB
        // thread.
        String panelKey = choosePropPanelKey(fSelectedObjs);

        if (SelectionManager.getDebugState()) {
            System.out.println("S  PropertyEditor.updateForSelectedObjects_MatlabThread: panelKey = " + panelKey);
        }

        // A null key means the selection was null, empty or had a null entry, and the current
        // panel is left as it is.
        if (panelKey == null) {
            return;
        }

        // Get the panel on the swing thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // This runs on the event thread, where cards are created and cached. The vector is
                // cloned below because the selection listener may change the shared vector in
                // place while the worker runs on the MATLAB thread.
                IPropertyPanel panel = getPanelForObject_EventThread(panelKey);

                if (SelectionManager.getDebugState()) {
                    System.out.println("S  PropertyEditor.updateForSelectedObjects_MatlabThread: panel = " + panel);
                    System.out.println("S  PropertyEditor.updateForSelectedObjects_MatlabThread: fSelectedObjs = "
                            + fSelectedObjs);

                }

                // Nothing is done if we failed to make a panel or an empty
                // object is selected.
                if (panel != null && !containsEmptyObjects(fSelectedObjs)) {
                    // UpdateObjectWorker needs a copy of selected objs.
                    new UpdateObjectsWorker(panel, (Vector) fSelectedObjs.clone(), panelKey).start();
                }

            }
        });
    }

    /**
     * The worker object that sets the objects on the panel on the MATLAB
     * thread and swaps in the panel on the Event thread
     * 
     */
    private class UpdateObjectsWorker extends MatlabWorker {
        IPropertyPanel fPanel = null;

        /**
         * Holds the cloned vector, so changes to the shared selection do not affect this worker.
         */
        Vector fLocalSelObjects; // Local assign for MATLAB thread safety

        String fTitle = null;

        // This is the panel key we will change to
        String fPanelKey = null;

        /**
         * UpdateObjectsWorker worker object
         * 
         * @param panel
         *            The panel for the graphics object(s)
         * @param localSelObjects
         *            The local copy of the selected graphics object(s)
         * @param panelKey
         *            The key to the current panel we are change to.
         */
        public UpdateObjectsWorker(IPropertyPanel panel, Vector localSelObjects, String panelKey) {
            fPanel = panel;
            fPanelKey = panelKey;
            fLocalSelObjects = localSelObjects;
        }

        @Override
        public Object runOnMatlabThread() {

            if (SelectionManager.getDebugState()) {
                System.out.println("S  PropertyEditor.UpdateObjectsWorker: fPanel = " + fPanel);
            }

            if (fPanel != null) {
                // If any of the objects no longer exist, select no objects
                for (Object o : fLocalSelObjects) {
                    // A single missing or no-longer-valid object clears the panel and switches to
                    // the "none" card. fTitle is left unset in this path.
                    if (o == null || !((UDDObject) o).isValid()) {
                        fPanel.setObject(null);
                        fPanelKey = "none";
                        return null;
                    }
                }

                // The panel receives the whole selection as an array, even for a single object.
                fPanel.setObject(fLocalSelObjects.toArray());

                // Update the title
                if (containsEmptyObjects(fLocalSelObjects)) {
                    fTitle = TITLE_NO_SELECTION;
                }
                else {
                    if (fLocalSelObjects.size() == 1) {
                        // Single-selection title comes from the object's class name. For example,
                        // with the fallback TITLE, "graph2d_lineseriesBeanAdapter" becomes
                        // "Property Editor - Lineseries".
                        fTitle = convertBeanClassNameToTitle(fLocalSelObjects.get(0).getClass().getName());
                    }
                    else {
                        fTitle = TITLE_MULTI_SELECTION;
                    }
                }
            }

            return null;
        }

        public void runOnAWTEventDispatchThread(Object result) {

            if (SelectionManager.getDebugState()) {
                System.out.println("S  PropertyEditor.UpdateObjectsWorker: fPanel = " + fPanelKey);
            }

            // fPanelKey is "none" if an object was invalid; otherwise it is the key chosen for the
            // selection.
            if (fCardLayout != null && fCardPanel != null && fPanelKey != null) {

                // Panels were added with their panel class name as the name.
                fCardLayout.show(fCardPanel, getPanelClassName(fPanelKey));
                setTitle(fTitle);
            }
        }

    }

    private static String convertBeanClassNameToTitle(String beanClassName) {
        // Strips the adapter suffix so that only the graphics class name remains.
        if (beanClassName.contains("BeanAdapter")) {
            beanClassName = beanClassName.substring(0, beanClassName.indexOf("BeanAdapter"));
        }
        // Keeps only the text after the last '_'. For example, "specgraph_barseries" gives
        // "barseries". A name with no '_' is used whole.
        StringBuffer newTitle = new StringBuffer(beanClassName.lastIndexOf((int) '_') > -1 ? beanClassName
                .substring(beanClassName.lastIndexOf((int) '_') + 1) : beanClassName);
        // Requires a non-empty remainder. A name ending in '_' leaves nothing to capitalise.
        newTitle.setCharAt(0, Character.toUpperCase(newTitle.charAt(0)));
        // TITLE_ONE_SELECTION is a MessageFormat pattern, so "{0}" receives the name. Braces or
        // single quotes in TITLE are interpreted by MessageFormat rather than copied.
        return MessageFormat.format(TITLE_ONE_SELECTION, newTitle);
    }

    /**
     * Map of classes (with _ as package separator) and their nearest catered
     * parent's classes
     */
    private final Hashtable<String, String> classesAndParents = new Hashtable<String, String>();

    /**
     * Protected method to choose property panel key based on a vector of
     * objects.
     * 
     * @param objects
     *            Vector of object
     * @return key to use for panel
     */
    protected String choosePropPanelKey(Vector objects) {
        // Returning null makes the caller skip the update entirely.
        if (containsEmptyObjects(objects)) {
            // Return null here.
            return null;
        }

        String panelKey = choosePropPanelKey(objects.get(0));

        boolean hiddenEquals = true;
        if (objects.size() > 1) {
            for (int i = 1; i < objects.size(); i++) {
                // Objects are compared by panel key, not by Java class. Two different classes that
                // resolve to the same key or nearest known parent can still be edited together in
                // one panel.
                if (!panelKey.equals(choosePropPanelKey(objects.get(i)))) {
                    hiddenEquals = false;
                    break;
                }
            }
        }

        // Any mix of keys falls back to the shared "other" panel. For example, an axes plus a line
        // gives "axes" versus "line", so the result is "other".
        return hiddenEquals ? panelKey : "other";
    }

    /**
     * Protected method to choose the property panel key based on type of object
     * provided. The class name without the BeanAdapter suffix is looked up in
     * fClassToPanelClass. If it is not known, the nearest known parent class
     * is asked from MATLAB and cached. The "other" key is returned if nothing
     * is found.
     * 
     * @param object
     */
    protected String choosePropPanelKey(Object object) {
        String key = null;
        String name = object.getClass().getName();
        // Assumes the class name contains "BeanAdapter"; everything from that marker on is cut
        // off, so "fooBeanAdapter" and "fooBeanAdapter2" both look up "foo".
        name = name.substring(0, name.indexOf("BeanAdapter"));
        for (String knownClass : fClassToPanelClass.keySet()) {
            if (name.equals(knownClass)) {
                key = knownClass;
                break;
            }
        }
        if (key == null) {
            // first check if this object exists in our cache of nearest known
            // parents
            String parentName = null;
            if (classesAndParents.containsKey(name)) {
                parentName = classesAndParents.get(name);
            }
            else {
                try {
                    parentName = (String) Matlab.mtFeval("plottoolfunc", new Object[] {
                            "getNearestKnownParentClass", object }, 1);
                    // An empty answer from MATLAB is not cached, so the same class is queried
                    // again on every later call. Only a non-empty parent name is stored, converted
                    // to the '_' form used by the registration keys.
                    if (parentName.length() > 0) {
                        parentName = parentName.replace('.', '_');
                        classesAndParents.put(name, parentName);
                    }
                } catch (Exception e) {
                    // On failure parentName stays null, so the result below becomes "other".
                    ErrorHandler.showJavaException("choosePropPanelKey", e);
                }

            }
            key = parentName;
        }
        // Panel keys are graphics class names, such as "axes", "other" or a cached parent, and
        // never panel class names.
        return key == null ? "other" : key;
    }

    /*
     * Loads an icon from the resources folder, or an empty icon if it is not
     * found
     */
    public static ImageIcon makeImage(final String imageName) {
        final URL imageLoc;

        if (StringUtils.isBlank(imageName)) {
            // A blank name yields a zero-size icon rather than null, so callers never need a null
            // check.
            return new EmptyIcon();
        }
        // The path is relative to this class's package. For example, "x.png" resolves to
        // com/mathworks/page/plottool/resources/x.png.
        imageLoc = PropertyEditor.class.getResource("resources/" + imageName);

        if (imageLoc == null) {
            return new EmptyIcon();
        }

        return new ImageIcon(imageLoc);
    }

    /**
     * Reports a size of 0x0 and paints nothing, so layouts reserve no space for a missing image.
     */
    private static final class EmptyIcon extends ImageIcon {
        public int getIconHeight() {
            return 0;
        }

        public int getIconWidth() {
            return 0;
        }

        public synchronized void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        }

    }

    /**
     * Check to see if the list is null or empty or any of its objects are
     * null.
     * 
     * @param objects
     * @return true if the list is null or empty or any of the objects are null
     */
    public static boolean containsEmptyObjects(List<Object> objects) {
        // Worked cases: null gives true, [] gives true, [a, null] gives true, and [a, b] gives
        // false.
        if (objects == null)
            return true;
        boolean isEmpty = objects.isEmpty();
        for (Object obj : objects) {
            if (obj == null) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }
}

package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.panels.AbstractSeriesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.AxesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.IPropertyPanel;
import com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A window for users to modify the properties of selected objects
 * in a figure.
 */
public class PropertyEditor extends AbstractPlotTool
{
    // Mapping between hg type and the panel that edits it.
    protected static final Hashtable fClassToPanelClass = new Hashtable();

    // Mapping between hg type and the IPropertyPanel that edits it.
    protected final Hashtable fClassToPanel = new Hashtable();

    // Layout manager for switching between IPropertyPanels.
    protected final CardLayout fCardLayout = new CardLayout();

    // Container to the IPropertyPanels.
    protected final MJPanel fCardPanel = new MJPanel(fCardLayout);

    // Name of the tool.
    protected static final String NAME = "Property Editor";

    // Frame title and label.
    protected static final String TITLE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.PropertyEditor");
    public static final String TITLE_NO_SELECTION    = TITLE + " - " + PropertyEditorResources.getBundle().getString("title.nothingselected");
    public static final String TITLE_ONE_SELECTION   = TITLE + " - {0}";
    public static final String TITLE_MULTI_SELECTION = TITLE + " - " + PropertyEditorResources.getBundle().getString("title.multipleobjects");

    // These flags show/hide controls within the property panel
    private boolean fShowDataSources = true;
    private boolean fShowPlotType = true;
    private boolean fShowInspectorButton = true;
    private boolean fShowRefreshDataButton = true;


    private boolean fShowZAxisControls = true;

 
    // Used for UpdateObjectsWorker
    private Vector fSelectedObjs;

    // Used to delay evaluation of UpdateObjectsWorker until MATLAB is listening
    private final Runnable fUpdateMatlabRunnable = new UpdateObjectsMatlabRunnable();

    public PropertyEditor()
    {
        super();
        constructorHelper();
    }

    /**
     * Constructor used during Matlab startup to read from a stored layout.
     * @param xmlInputStream the stored layout.
     */
    public PropertyEditor(SimpleElement xmlInputStream)
    {
        super(xmlInputStream);
        constructorHelper();
    }

	  /**
	   * Constructor used when a default layout is not available.
     * @param figureID specifies which figure to attach to.
     * @param desktop the desktop to use.
     */
    public PropertyEditor(String figureID, Desktop desktop)
    {
        super(figureID, desktop);
        constructorHelper();
    }

    /**
     * Every constructor ends here, so the class mappings and the two first panels are set up
     * however the tool is created.
     */
    private void constructorHelper()
    {
        setName(NAME);
        setClientName(NAME);
        setShortTitle(TITLE);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // Create this map
        putClassMapping("figure", "com.mathworks.page.plottool.propertyeditor.panels.FigurePropPanel");
        putClassMapping("axes", "com.mathworks.page.plottool.propertyeditor.panels.AxesPropPanel");
        putClassMapping("graph2d_lineseries", "com.mathworks.page.plottool.propertyeditor.panels.LineSeriesPropPanel");
        putClassMapping("specgraph_barseries", "com.mathworks.page.plottool.propertyeditor.panels.BarSeriesPropPanel");
        putClassMapping("specgraph_stemseries", "com.mathworks.page.plottool.propertyeditor.panels.StemSeriesPropPanel");
        putClassMapping("specgraph_stairseries", "com.mathworks.page.plottool.propertyeditor.panels.StairSeriesPropPanel");
        putClassMapping("specgraph_areaseries", "com.mathworks.page.plottool.propertyeditor.panels.AreaSeriesPropPanel");
        putClassMapping("specgraph_errorbarseries", "com.mathworks.page.plottool.propertyeditor.panels.ErrorbarSeriesPropPanel");
        putClassMapping("specgraph_scattergroup", "com.mathworks.page.plottool.propertyeditor.panels.ScatterGroupPropPanel");
        putClassMapping("specgraph_contourgroup", "com.mathworks.page.plottool.propertyeditor.panels.ContourGroupPropPanel");
        putClassMapping("specgraph_quivergroup", "com.mathworks.page.plottool.propertyeditor.panels.QuiverGroupPropPanel");
        putClassMapping("graph3d_surfaceplot", "com.mathworks.page.plottool.propertyeditor.panels.SurfaceChartPropPanel");

        putClassMapping("line", "com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel");
        putClassMapping("text", "com.mathworks.page.plottool.propertyeditor.panels.TextPropPanel");
        putClassMapping("rectangle", "com.mathworks.page.plottool.propertyeditor.panels.RectanglePropPanel");
        putClassMapping("patch", "com.mathworks.page.plottool.propertyeditor.panels.PatchPropPanel");
        putClassMapping("surface", "com.mathworks.page.plottool.propertyeditor.panels.SurfacePropPanel");
        putClassMapping("image", "com.mathworks.page.plottool.propertyeditor.panels.ImagePropPanel");
        putClassMapping("light", "com.mathworks.page.plottool.propertyeditor.panels.LightPropPanel");
        putClassMapping("scribe_line", "com.mathworks.page.plottool.propertyeditor.panels.ScribeLinePropPanel");
        putClassMapping("scribe_arrow", "com.mathworks.page.plottool.propertyeditor.panels.ArrowPropPanel");
        putClassMapping("scribe_doublearrow", "com.mathworks.page.plottool.propertyeditor.panels.DoubleArrowPropPanel");
        putClassMapping("scribe_textarrow", "com.mathworks.page.plottool.propertyeditor.panels.TextArrowPropPanel");
        putClassMapping("scribe_textbox", "com.mathworks.page.plottool.propertyeditor.panels.TextboxPropPanel");
        putClassMapping("scribe_scriberect", "com.mathworks.page.plottool.propertyeditor.panels.ScribeRectPropPanel");
        putClassMapping("scribe_scribeellipse", "com.mathworks.page.plottool.propertyeditor.panels.ScribeEllipsePropPanel");
        putClassMapping("scribe_legend", "com.mathworks.page.plottool.propertyeditor.panels.LegendPropPanel");
        putClassMapping("scribe_colorbar", "com.mathworks.page.plottool.propertyeditor.panels.ColorbarPropPanel");
        putClassMapping("uipanel", "com.mathworks.page.plottool.propertyeditor.panels.UIPanelPropPanel");
        putClassMapping("uicontrol", "com.mathworks.page.plottool.propertyeditor.panels.UIControlPropPanel");
        // uitable uses the generic panel
        putClassMapping("uitable", "com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel");
                
        // Function lines and constant line series are edited with the
        // general line panel.
        putClassMapping("graph2d_functionline", "com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel");
        putClassMapping("graph2d_constantlineseries", "com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel");
   
        // For objects that have no property editor.
        putClassMapping("root", "com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel");
        // "other" is the fallback key for unmatched types and for mixed selections. "none" is the
        // card shown when nothing is selected.
        putClassMapping("other", "com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel");
        putClassMapping("none", "com.mathworks.page.plottool.propertyeditor.panels.NonePropPanel");

        // For objects that have proprietary panels in other toolboxes.
        putClassMapping("tsguis_uitspanel", "com.mathworks.toolbox.timeseries.UITsPanelPropPanel");

        // Used when MATLAB is loading
        makePanel("none");
        // Used when selecting a figure
        makePanel("figure");

        // Layout Manager
        setLayout(new BorderLayout());

        // Add the card panel to the interface.
        add(fCardPanel, BorderLayout.CENTER);

        // Set borders
        setBorder(BorderFactory.createEtchedBorder());

        // Runs before the queued card adds. If it finds no card, the first-added "none" card is
        // still what CardLayout shows.
        fCardLayout.show(fCardPanel, "none");
    }

    //-----------------------------------------------------------------
    // AbstractPlotTool overrides
    // These methods can be called on the event thread or the Matlab thead
    //-----------------------------------------------------------------

    /**
     * Sets the frame title.
     * @param title the new tool title
     */
    public void setTitle(final String title)
    {
        super.setTitle(title);
    }

    /**
     * Called on the Matlab thread.
     */
    protected void respondToNullFigure()
    {
        // The listener is removed so that selection changes in the old figure no longer drive this
        // editor.
        if (fSelectionMgr != null)
            {
            fSelectionMgr.removeMatlabSelectionListener(selectionLsnr);
            }
        // Switch out panels and clean up everything.
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                if (fCardLayout != null && fCardPanel != null)
                    {
                    fCardLayout.show(fCardPanel, "none");
                    }

                // This resets the title to the plain tool title without a selection suffix.
                setTitle(TITLE);	// Reset window title.
                }
            });

    }


    /**
     * Called on the Matlab thread.
     */
    protected void respondToDifferentFigure()
    {
        Vector sel = null;
        if (fSelectionMgr != null)
            {
            // The listener is added before the current selection is read, so the editor tracks
            // selections made after the switch.
            fSelectionMgr.addMatlabSelectionListener(selectionLsnr);
            sel = fSelectionMgr.getSelectedObjects();
            }

        // A non-empty selection goes through the normal MATLAB-idle update. Otherwise the "none"
        // card is shown directly.
        if (sel != null && sel.size() > 0)
            {
            updateForSelectedObjects(sel);
            }
        else
            {
            // Switch out panels
            if (fCardLayout != null && fCardPanel != null)
                {
                SwingUtilities.invokeLater(new Runnable()
                    {
                    public void run()
                        {
                        fCardLayout.show(fCardPanel, "none");
                        }
                    });
                }
            }
    } // respondToDifferentFigure



    //-----------------------------------------------------------------
    // PropertyEditor specific methods
    // The setters apply their changes on the event thread
    //-----------------------------------------------------------------

    public boolean isShowDataSources()
    {
        return fShowDataSources;
    }

    /**
     * Toggles the display of the data sources panel.
     * @param vis true if the panel should be shown
     */
    public void setShowDataSources(final boolean vis)
    {
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                // The flag is written on the event thread, so calling the getter right after the
                // setter from another thread may still return the old value.
                fShowDataSources = vis;

                // Only panels that have already been created are updated here.
                Enumeration ps = fClassToPanel.elements();
                while (ps.hasMoreElements())
                    {
                    IPropertyPanel p = (IPropertyPanel) ps.nextElement();
                    if (p instanceof AbstractSeriesPropPanel)
                        ((AbstractSeriesPropPanel) p).setShowDataSources(vis);
                    }
                PropertyEditor.this.revalidate();
                }
            });
    }


    public boolean isShowPlotType()
    {
        return fShowPlotType;
    }

    /**
     * Toggles the display of the plot type panel.
     * @param vis true if the panel should be shown
     */
    public void setShowPlotType(final boolean vis)
    {
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                fShowPlotType = vis;

                Enumeration ps = fClassToPanel.elements();
                while (ps.hasMoreElements())
                    {
                    IPropertyPanel p = (IPropertyPanel) ps.nextElement();
                    if (p instanceof AbstractSeriesPropPanel)
                        ((AbstractSeriesPropPanel) p).setShowPlotType(vis);
                    }
                PropertyEditor.this.revalidate();
                }
            });
    }


    public boolean isShowInspectorButton()
    {
        return fShowInspectorButton;
    }

    /**
     * Toggles the display of a button opening the object inspector
     * @param vis true if the button should be shown
     */
    public void setShowInspectorButton(final boolean vis)
    {
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                fShowInspectorButton = vis;

                Enumeration ps = fClassToPanel.elements();
                while (ps.hasMoreElements())
                    {
                    IPropertyPanel p = (IPropertyPanel) ps.nextElement();
                    if (p instanceof PropertyPanel)
                        ((PropertyPanel) p).setShowInspectorButton(vis);
                    }
                PropertyEditor.this.revalidate();
                }
            });
    }


    public boolean isShowRefreshDataButton()
    {
        return fShowRefreshDataButton;
    }

    /**
     * Toggles the display of a button for refreshing data.
     * @param vis true if the button should be shown
     */
    public void setShowRefreshDataButton(final boolean vis)
    {
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                fShowRefreshDataButton = vis;

                Enumeration ps = fClassToPanel.elements();
                while (ps.hasMoreElements())
                    {
                    IPropertyPanel p = (IPropertyPanel) ps.nextElement();
                    if (p instanceof PropertyPanel)
                        ((PropertyPanel) p).setShowRefreshDataButton(vis);
                    }
                PropertyEditor.this.revalidate();
                }
            });
    }

    public boolean isShowZAxisControls()
    {
        return fShowZAxisControls;
    }

    public void setShowZAxisControls(final boolean vis)
    {
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                fShowZAxisControls = vis;

                Enumeration ps = fClassToPanel.elements();
                while (ps.hasMoreElements())
                    {
                    IPropertyPanel p = (IPropertyPanel) ps.nextElement();
                    if (p instanceof AxesPropPanel)
                        ((AxesPropPanel) p).setShowZAxisControls(vis);
                    }
                PropertyEditor.this.revalidate();
                }
            });
    }

    
    /**
     * Show or hide the frame on the event thread.
     * @param visible true or false
      */
    public void setVisible(final boolean visible)
    {
        // On the event thread, visibility changes at once. From any other thread it is queued.
        if (SwingUtilities.isEventDispatchThread())
            {
            super.setVisible(visible);
            }
        else
            {
            SwingUtilities.invokeLater(new Runnable()
                {
                public void run()
                    {
                    PropertyEditor.super.setVisible(visible);
                    }
                });
            }
    }

    
    /**
     * Public API to support the M-based property editor.
     * Abstracts the Object->Object[] pattern to Object.
     * @param obj an hg handle
     */
    public void setObject(final Object obj)
    {
        final Vector objs = new Vector(1);
        // A null obj is added as is and fails later when its class name is read.
        objs.add(obj);
        updateForSelectedObjects(objs);
    }

    
    /**
     * Public API to support the M-based property editor.
     * Wraps a call to updateForSelectedObjects(Vector).
     * @param objs an array of HG handles
     */
    public void setObjects(final Object[] objs)
    {
        // convert from an array into a vector
        final Vector objsVector = new Vector(objs.length);
        // A null array throws here. An empty array gives no panel key, so the editor stays as it
        // is.
        for (int i = 0; i < objs.length; i++)
            objsVector.add(objs[i]);

        updateForSelectedObjects(objsVector);
    }

    /**
     * Put a mapping in the hashtable between an hg type string
     * and a property editor panel class.
     * This method is public so that it can be called by
     * other plot tools.
     * @param hgType hg string
     * @param propPanelClassName property panel class
     */
    public static void putClassMapping(final String hgType,
                                       final String propPanelClassName)
    {
        // The map is static, so a mapping is shared by every PropertyEditor. Each new editor
        // re-puts the defaults, which overwrites any other mapping for those keys.
        fClassToPanelClass.put(hgType, propPanelClassName);
    }

    /**
     * Return the IPropertyPanel for the specified hg type.
     * There is one of these for each hg type and it always responds
     * to the same object type.
     * This method should be called on the event thread.
     * @param hgType hg string
     * @return the IPropertyPanel
     */
    private IPropertyPanel getPanelForObject_EventThread(final String hgType)
    {
        IPropertyPanel propPanel = null;
        if (fClassToPanel == null || hgType == null)
            {
            return null;
            }
        // Holding the Hashtable's own lock across the check and makePanel's put means at most one
        // panel is created per key. A failed creation caches nothing, so the next lookup tries
        // reflection again.
        synchronized (fClassToPanel)
            {
            if (fClassToPanel.containsKey(hgType))
                {
                // Get the IPropertyPanel from the Hashtable and return it.
                propPanel = (IPropertyPanel) fClassToPanel.get(hgType);
                }
            else
                {
                // Make a new panel and return it.
                propPanel = makePanel(hgType);
                }
            }
            return propPanel;
    }

    /**
     * Creates a new IPropertyPanel.
     * @param hgType hg string
     * @return the IPropertyPanel
     */
    private IPropertyPanel makePanel(final String hgType)
    {
        IPropertyPanel panel = null;
        String panelClassName = (String) fClassToPanelClass.get(hgType);
        if (panelClassName != null)
            {
            try
	            {
                Class panelClass = Class.forName(panelClassName);
                // The panel class needs a public no-argument constructor. It must implement
                // IPropertyPanel and extend JPanel, because it is cast to both.
                panel = (IPropertyPanel) panelClass.newInstance();
                // The panel is cached before it is linked to this editor and before its card is
                // added.
                fClassToPanel.put(hgType, panel);
                panel.setPropertyEditor(PropertyEditor.this);
                final JPanel swingPanel = (JPanel)panel;
                SwingUtilities.invokeLater(new Runnable()
                    {
                    public void run()
                        {
                        // The card is added in a later event. A card shown before then is not
                        // found, and CardLayout leaves the current card in place.
                        fCardPanel.add(swingPanel, hgType);
                        }
                    });
                }
            catch(Exception e)
                {
                ErrorHandler.showJavaException("PropertyEditor.makePanel", e);
                }
            }
            return panel;
    }


    //---------------------------
    // Selection Listener
    //---------------------------

    /** Listen for selection changes. */
    private MatlabSelectionListener selectionLsnr = new MatlabSelectionListener()
        {
        /* Update the property editor. */
        public void selectionChanged(MatlabSelectionEvent e)
            {
            Vector selection = e.getSelectedObjs();
            Vector cps = e.getSelectedCustomPanelObjs();
            if (cps != null)
                {
                for (int i = 0; i < cps.size(); i++)
                    {
                    if (cps.elementAt(i) != null)
                        {
                        // Custom panel objects replace the selected object at the same index. This
                        // assumes cps is no longer than selection, and it changes the event's own
                        // Vector in place.
                        selection.set(i, cps.elementAt(i));
                        }
                    }
                }
            updateForSelectedObjects(selection);
            }
        };

    //-----------------------------------------------
    // Panel Updating Code - Threading
    //
    // The panel key is chosen on the Matlab thread. The panel is then
    // looked up on the Event thread, and an UpdateObjectsWorker passes
    // the objects to the panel on the Matlab thread before switching
    // the card and title on the Event thread.
    //------------------------------------------------

    /**
     * Update the property editor using a set of currently selected Handle
     * Graphics handles.
     * @param selectedObjs Vector of HG handles
     */
    public void updateForSelectedObjects(final Vector selectedObjs)
    {
        // Remember the selection and update once MATLAB is idle.
        fSelectedObjs = selectedObjs;
        // Only the latest selection is kept. Every queued run of the shared runnable reads
        // fSelectedObjs when it executes, so several quick selection changes all end up showing
        // the last one. If MATLAB is not available, the selection is stored but nothing is queued.
        if (Matlab.isMatlabAvailable())
            Matlab.whenMatlabIdle(fUpdateMatlabRunnable);
    }

    /**
     * A single instance is reused for every queued update, and it always reads the latest
     * fSelectedObjs.
     */
    private class UpdateObjectsMatlabRunnable implements Runnable
    {
        public void run()
        {
            updateForSelectedObjects_MatlabThread();
        }
    }

    /**
     * Update the property editor.
     * Called from the Matlab thread.
     */
    private void updateForSelectedObjects_MatlabThread()
    {
        // Choose prop panel key.
        // This examines the local selected objects, which the panel then gets.
        final Vector selectedObjs = fSelectedObjs;
        final String panelKey =
        choosePropPanelKey(selectedObjs);
        if (panelKey == null)
            {
            return;
            }
        // Switch to the Event thread to find the panel and start the UpdateObjectsWorker.
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                // Try to find a panel that corresponds to the panel key.
                IPropertyPanel propPanel =
                getPanelForObject_EventThread(panelKey);
                if (propPanel != null)
                    {
                    // The worker passes the objects to the panel on the Matlab thread,
                    // then comes back to the AWT Event thread to show the panel.
                    new UpdateObjectsWorker(propPanel, selectedObjs, panelKey).start();
                    }
                }
            });
    }

    /**
     * Passes the selected objects to the panel on the Matlab thread and
     * shows the panel on the event thread.
     */
    private class UpdateObjectsWorker extends MatlabWorker
    {
        /** Property panel. */
        IPropertyPanel fPanel = null;

        /** All selected objects. */
        Vector fLocalSelObjects;

        /** Frame title. */
        String fTitle = null;

        /** Key used to identify the panel.*/
        String fPanelKey = null;

        /**
         * Make a new UpdateObjectsWorker to set the property panel asynchronously.
         * @param propPanel    -- IPropertyPanel that needs data updated
         * @param selObjects   -- the new data objects to pass to the panel
         * @param panelKey     -- used to determine which panel card to show
         */
        public UpdateObjectsWorker(final IPropertyPanel propPanel,
                                   final Vector selObjects, final String panelKey)
        {
            fPanel = propPanel;
            fPanelKey = panelKey;
            fLocalSelObjects = selObjects;
        }

        /**
         * Execute on the Matlab thread
         */
        public Object runOnMatlabThread()
        {
            // Pass the objects to the panel
            if (fPanel != null)
                {
                // The panel receives an array made from the selection at this moment, not the live
                // Vector.
                fPanel.setObject(fLocalSelObjects.toArray());

                // SET THE TITLE ON THE MATLAB THREAD WHERE THE HG DATA LIVES
                // --------------------------------------------------------
                if (fLocalSelObjects.size() == 0)
                    {
                    fTitle = TITLE_NO_SELECTION;
                    }
                else if (fLocalSelObjects.size() == 1)
                    {
                    String objName = fLocalSelObjects.get(0).getClass().getName();
                    // The class name must contain "BeanAdapter", or indexOf returns -1 and
                    // substring throws. For example, a class named graph2d_lineseriesBeanAdapter
                    // gives graph2d_lineseries, and axesBeanAdapter gives axes.
                    objName = objName.substring(0, objName.indexOf("BeanAdapter"));

                    // Keeps only the text after the last underscore, so graph2d_lineseries
                    // becomes lineseries. A name with no underscore is kept whole. The result must
                    // not be empty, or setCharAt below throws.
                    StringBuffer titleBuf = new StringBuffer(objName.lastIndexOf('_') > -1 ? objName.substring(objName.lastIndexOf('_') + 1) : objName);
                    titleBuf.setCharAt(0, Character.toUpperCase(titleBuf.charAt(0)));

                    // TITLE is part of the MessageFormat pattern, so a single quote or brace in
                    // the localized title would be read as pattern syntax. With graph2d_lineseries
                    // the suffix is "Lineseries".
                    fTitle = MessageFormat.format(TITLE_ONE_SELECTION, titleBuf);
                    }
                else
                    {
                    fTitle = TITLE_MULTI_SELECTION;
                    }
                }
            return null;    // Not used.
        }

        /**
         * This is wrapped by a call to SwingUtilities.invokeLater(r)
         */
        public void runOnAWTEventDispatchThread(Object o)
        {
            // Show the panel on the AWT Event Dispatch thread
            if (fCardLayout != null && fCardPanel != null && fPanelKey != null)
                {
                // show the panel
                fCardLayout.show(fCardPanel, fPanelKey);
                // set the title
                setTitle(fTitle);
                }
        }
    } // end class UpdateObjectsWorker


    //---------------------------
    // Panel key lookup
    //---------------------------

    /**
     * This caches the class names and parent names.
     */
    private final Hashtable classesAndParents = new Hashtable();

    /**
     * This method will determine what panel is associated with
     * this object.  If this returns a null, then no panel is
     * set and the property editing panel will be empty.
     * @param objs Vector of HG handles.
     * @return String representing the panel to used to process
     * the object entered.  Each of the strings corresponds to
     * a type of panel that can be displayed.
     */
    protected String choosePropPanelKey(Vector objs)
    {
        // With no selection there is no key, and the current panel and title stay as they are.
        if (objs.size() == 0)
            {
            return null;
            }
        // All objects must share one key, or "other" is used. Two line series give
        // graph2d_lineseries; a line series and an axes give "other". The single-object version
        // never returns null, so result is never null here.
        String result = choosePropPanelKey(objs.get(0));
        if (objs.size() > 1)
            {
            for (int i = 1; i < objs.size(); i++)
                {
                if (!result.equals(choosePropPanelKey(objs.get(i))))
                    {
                    return "other";
                    }
                }
            }
        return result;
    }

    /**
     * Determines the class name of the object and selects
     * a Property panel to display it.
     * @param obj The object to check
     * @return  String representing the panel to used to process
     * the object entered.  Each of the strings corresponds to
     * a type of panel that can be displayed.
     */
    protected String choosePropPanelKey(Object obj)
    {
        // The hg type is the java class name up to "BeanAdapter".
        String result = null;
        String objClassName = obj.getClass().getName();
        // Same rule as the title code. The class name must contain "BeanAdapter", or substring
        // throws on the MATLAB thread.
        objClassName = objClassName.substring(0, objClassName.indexOf("BeanAdapter"));

        // Check the hash table for a direct match first.
        Enumeration keys = fClassToPanelClass.keys();

        // This scan is equivalent to a containsKey lookup. It matches only an exact hg type
        // string.
        while (keys.hasMoreElements())
            {
            String key = (String) keys.nextElement();
            if (objClassName.equals(key))
                {
                result = key;
                break;
                }
            }

        // If there was no match
        // Ask Matlab to do a smart search for parent class
        if (result == null)
            {
            // First see if we already know the parent class.
            String nearestKnownParentClass = null;
            // Cached parent names are kept for the life of this editor and are never refreshed.
            if (classesAndParents.containsKey(objClassName))
                {
                nearestKnownParentClass = (String) classesAndParents.get(objClassName);
                }
            else
                {
                try
                    {
                    // mtFeval must run on the MATLAB thread, which is why key selection happens
                    // there. A null or failed result leaves the parent unknown, and the key falls
                    // back to "other".
                    nearestKnownParentClass = (String) Matlab.mtFeval("plottoolfunc", new Object[]{"getNearestKnownParentClass", obj}, 1);
                    // An empty parent name is not cached, so it is asked for again next time. It
                    // becomes the key as "", which has no class mapping. makePanel then returns
                    // null and the editor is left unchanged.
                    if (nearestKnownParentClass.length() > 0)
                        {
                        // Translate this String into a form that can be used as a property panel key.
                        nearestKnownParentClass = nearestKnownParentClass.replace('.', '_');
                        // Cache this result.
                        classesAndParents.put(objClassName, nearestKnownParentClass);
                        }
                    }
                catch (Exception e)
                    {
                    ErrorHandler.showJavaException("choosePropPanelKey", e);
                    }
                }
            result = nearestKnownParentClass;
            }

        // If there was no match, then use the other panel.
        if (result == null)
            {
            result = "other";
            }
        return result;
    }

    /**
     * Make an ImageIcon from a resource.
     * Only allows one resource folder location in the plottool library.
     * Ex: makeImage("toolbarbutton_refreshdatasource_16.gif");
     * @param imageFile the name of the image resource
     * @return the ImageIcon
     */
    public static ImageIcon makeImage(String imageFile)
    {
        // The path is resolved relative to this class's package. A missing resource gives a null
        // URL, and the ImageIcon constructor then throws.
        return new ImageIcon(PropertyEditor.class.getResource("resources/" + imageFile));
    }
}

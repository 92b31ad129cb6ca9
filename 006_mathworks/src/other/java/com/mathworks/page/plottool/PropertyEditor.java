package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.Desktop;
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
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PropertyEditor extends AbstractPlotTool {
    protected Hashtable fClassToPanelClass = new Hashtable();
    protected Hashtable fClassToPanel = new Hashtable();
    protected CardLayout fCardLayout = new CardLayout();
    protected MJPanel fCardPanel = new MJPanel(fCardLayout);

    protected static String NAME = "Property Editor";
    protected static String TITLE_NO_SELECTION = "Property Editor - nothing selected";
    protected static String TITLE_ONE_SELECTION = "Property Editor - {0}";
    protected static String TITLE_MULTI_SELECTION = "Property Editor - multiple objects";


    private boolean fShowDataSources = true;
    private boolean fShowPlotType = true;
    private boolean fShowInspectorButton = true;
    private boolean fShowRefreshDataButton = true;

    private boolean fShowZAxisControls = true;


    /**
     * Constructor.
     */
    public PropertyEditor() {
        constructorHelper();
    }

    /**
     * Constructor method
     *
     * @param simpleElement The element passed on to the superclass.
     */
    public PropertyEditor (SimpleElement simpleElement) {
        super(simpleElement);
        constructorHelper();

    }

    /**
     * Constructor method
     *
     * @param desktop The Desktop we are in.
     */
    public PropertyEditor(String id, Desktop desktop) {
        super(id, desktop);
        constructorHelper();
    }

    /**
     * Helper method to set up things common to all constructor methods.
     *
     */
    private void constructorHelper() {
        // sets the component name to "Property Editor"
        setName(NAME);
        //sets the short title to "Property Editor"
        setShortTitle(NAME);

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // The mappings must be registered before the makePanel calls below, because makePanel
        // looks panel classes up in this table.
        putClassMapping("figure",
                        "com.mathworks.page.plottool.propertyeditor.panels.FigurePropPanel");
        putClassMapping("axes",
                        "com.mathworks.page.plottool.propertyeditor.panels.AxesPropPanel");
        putClassMapping("graph2d_lineseries",
                        "com.mathworks.page.plottool.propertyeditor.panels.LineSeriesPropPanel");
        putClassMapping("specgraph_barseries",
                        "com.mathworks.page.plottool.propertyeditor.panels.BarSeriesPropPanel");
        putClassMapping("specgraph_stemseries",
                        "com.mathworks.page.plottool.propertyeditor.panels.StemSeriesPropPanel");
        putClassMapping("specgraph_stairseries",
                        "com.mathworks.page.plottool.propertyeditor.panels.StairSeriesPropPanel");
        putClassMapping("specgraph_areaseries",
                        "com.mathworks.page.plottool.propertyeditor.panels.AreaSeriesPropPanel");
        putClassMapping("specgraph_errorbarseries",
                        "com.mathworks.page.plottool.propertyeditor.panels.ErrorbarSeriesPropPanel");
        putClassMapping("specgraph_scattergroup",
                        "com.mathworks.page.plottool.propertyeditor.panels.ScatterGroupPropPanel");
        putClassMapping("specgraph_contourgroup",
                        "com.mathworks.page.plottool.propertyeditor.panels.ContourGroupPropPanel");
        putClassMapping("specgraph_quivergroup",
                        "com.mathworks.page.plottool.propertyeditor.panels.QuiverGroupPropPanel");
        putClassMapping("graph3d_surfaceplot",
                        "com.mathworks.page.plottool.propertyeditor.panels.SurfaceChartPropPanel");
        putClassMapping("line",
                        "com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel");
        putClassMapping("text",
                        "com.mathworks.page.plottool.propertyeditor.panels.TextPropPanel");
        putClassMapping("rectangle",
                        "com.mathworks.page.plottool.propertyeditor.panels.RectanglePropPanel");
        putClassMapping("patch",
                        "com.mathworks.page.plottool.propertyeditor.panels.PatchPropPanel");
        putClassMapping("surface",
                        "com.mathworks.page.plottool.propertyeditor.panels.SurfacePropPanel");
        putClassMapping("image",
                        "com.mathworks.page.plottool.propertyeditor.panels.ImagePropPanel");
        putClassMapping("light",
                        "com.mathworks.page.plottool.propertyeditor.panels.LightPropPanel");
        putClassMapping("scribe_line",
                        "com.mathworks.page.plottool.propertyeditor.panels.ScribeLinePropPanel");
        putClassMapping("scribe_arrow",
                        "com.mathworks.page.plottool.propertyeditor.panels.ArrowPropPanel");
        putClassMapping("scribe_doublearrow",
                        "com.mathworks.page.plottool.propertyeditor.panels.DoubleArrowPropPanel");
        putClassMapping("scribe_textarrow",
                        "com.mathworks.page.plottool.propertyeditor.panels.TextArrowPropPanel");
        putClassMapping("scribe_textbox",
                        "com.mathworks.page.plottool.propertyeditor.panels.TextboxPropPanel");
        putClassMapping("scribe_scriberect",
                        "com.mathworks.page.plottool.propertyeditor.panels.ScribeRectPropPanel");
        putClassMapping("scribe_scribeellipse",
                        "com.mathworks.page.plottool.propertyeditor.panels.ScribeEllipsePropPanel");
        putClassMapping("scribe_legend",
                        "com.mathworks.page.plottool.propertyeditor.panels.LegendPropPanel");
        putClassMapping("scribe_colorbar",
                        "com.mathworks.page.plottool.propertyeditor.panels.ColorbarPropPanel");

        putClassMapping("uipanel",
                        "com.mathworks.page.plottool.propertyeditor.panels.UIPanelPropPanel");
        putClassMapping("uicontrol",
                        "com.mathworks.page.plottool.propertyeditor.panels.UIControlPropPanel");
        //function lines use the line prop panel
        putClassMapping("graph2d_functionline",
                        "com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel");
        //constantlineseries lines use the line prop panel
        putClassMapping("graph2d_constantlineseries",
                        "com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel");

        //root and other share the same panel
        putClassMapping("root",
                        "com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel");
        putClassMapping("other",
                        "com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel");
        putClassMapping("none",
                        "com.mathworks.page.plottool.propertyeditor.panels.NonePropPanel");
        //timeseries panel
        putClassMapping("tsguis_uitspanel",
                        "com.mathworks.toolbox.timeseries.UITsPanelPropPanel");

        //make the default panels
        makePanel("none");
        makePanel("figure");

        setLayout(new BorderLayout());
        add(fCardPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createEtchedBorder());
        fCardLayout.show(fCardPanel, "none");
    }

    /**
    * When a null figure happens, remove the selection listener and
    * show the empty panel.
    *
    */
    protected void respondToNullFigure() {
        // Removing the listener stops selection events for the old figure from changing the panel
        // while no figure is set.
        if (fSelectionMgr != null)
            fSelectionMgr.removeMatlabSelectionListener(selectionLsnr);

        final String title = NAME;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fCardLayout != null && fCardPanel != null)
                    fCardLayout.show(fCardPanel, "none");
                setTitle(title);
            }
        });
    }


    /**
    * When a different figure happens.
    *
    */
    protected void respondToDifferentFigure() {

        // Listen for selection changes.
        Vector v = null;

        // The listener is added before the current selection is read, so a change made after the
        // read still arrives as an event.
        if (fSelectionMgr != null) {
            fSelectionMgr.addMatlabSelectionListener(selectionLsnr);
            v = fSelectionMgr.getSelectedObjects();
        }

        // An empty or missing selection shows the "none" card right away instead of going through
        // MATLAB.
        if (v != null && v.size()>0) {
            updateForSelectedObjects(v); //this will eventually end up on the matlab
            //thread and will happen after respondToDifferentFigure();
        } else {
            if (fCardLayout != null && fCardPanel != null)
                fCardLayout.show(fCardPanel, "none");
        }
    }


    public boolean isShowDataSources()
    {
        return fShowDataSources;
    }

    public void setShowDataSources(final boolean b)
    {
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    // The flag is written on the event thread, so the getter may return the old
                    // value until this runs. The value reaches only panels already in the cache
                    // when this runs.
                    fShowDataSources = b;
                    //go through all classToPanel values and if they're AbstractSeriesPropPanel
                    //set the value
                    Enumeration e = fClassToPanel.elements();
                    IPropertyPanel ipp = null;
                    while(e.hasMoreElements())
                    {
                        ipp = (IPropertyPanel)e.nextElement();
                        if(ipp instanceof AbstractSeriesPropPanel)
                        {
                            ((AbstractSeriesPropPanel) ipp).setShowDataSources(b);
                        }
                    }
                    PropertyEditor.this.revalidate();
                }
            }
        );
    }

    public boolean isShowPlotType() {
        return fShowPlotType;
    }


    public void setShowPlotType(final boolean b)
    {
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    // This is written on the event thread like the other flags. Only series panels
                    // in the cache at this moment are updated.
                    fShowPlotType = b;
                    //go through all classToPanel values and if they're
                    //AbstractSeriesPropPanel set the value
                    Enumeration e = fClassToPanel.elements();
                    IPropertyPanel ipp = null;
                    while(e.hasMoreElements())
                    {
                        ipp = (IPropertyPanel)e.nextElement();
                        if(ipp instanceof AbstractSeriesPropPanel)
                        {
                            ((AbstractSeriesPropPanel) ipp).setShowPlotType(b);
                        }
                    }
                    PropertyEditor.this.revalidate();
                }
            }
        );
    }

    public boolean isShowInspectorButton()
    {
        return fShowInspectorButton;
    }

    public void setShowInspectorButton(final boolean b)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Every cached PropertyPanel gets the value, not just series panels.
                fShowInspectorButton = b;
                //go through all classToPanel values
                Enumeration e = fClassToPanel.elements();
                IPropertyPanel ipp = null;
                while(e.hasMoreElements())
                {
                    ipp = (IPropertyPanel)e.nextElement();
                    if(ipp instanceof PropertyPanel)
                    {
                        ((PropertyPanel) ipp).setShowInspectorButton(b);
                    }
                }
                PropertyEditor.this.revalidate();
            }
        });
    }

    public boolean isShowRefreshDataButton()
    {
        return fShowRefreshDataButton;
    }

    public void setShowRefreshDataButton(final boolean b)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fShowRefreshDataButton = b;
                //go through all classToPanel values if they're PropertyPanel
                //set value.
                Enumeration e = fClassToPanel.elements();
                IPropertyPanel ipp = null;
                while(e.hasMoreElements())
                {
                    ipp = (IPropertyPanel)e.nextElement();
                    if(ipp instanceof PropertyPanel)
                    {
                        ((PropertyPanel) ipp).setShowRefreshDataButton(b);
                    }
                }
                PropertyEditor.this.revalidate();
            }
        });
    }

    public boolean isShowZAxisControls()
    {
        return fShowZAxisControls;
    }

    public void setShowZAxisControls(final boolean b)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Only axes panels have Z axis controls to change.
                fShowZAxisControls = b;
                //go through all classToPanel values
                Enumeration e = fClassToPanel.elements();
                IPropertyPanel ipp = null;
                while(e.hasMoreElements())
                {
                    ipp = (IPropertyPanel)e.nextElement();
                    if(ipp instanceof AxesPropPanel)
                    {
                        ((AxesPropPanel) ipp).setShowZAxisControls(b);
                    }
                }
                PropertyEditor.this.revalidate();
            }
        });
    }

    /**
     * Control visibility of PropertyEditor, always on the event thread.
     */
    public void setVisible(final boolean visible) {
        // Swing visibility must change on the event thread. Off that thread, the call is queued
        // and returns before the change takes effect.
        if (SwingUtilities.isEventDispatchThread())
            super.setVisible(visible);
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    PropertyEditor.super.setVisible(visible);
                }
            });
        }
    }

    /**
     * Sets the object which the property editor should edit.
     *
     * @param object The object that should have its properties edited.
     */
    public void setObject(Object object) {
        Vector s = new Vector(1);
        s.add(object);
        updateForSelectedObjects(s);
    }

    /**
     * Sets the object which the property editor should edit.
     *
     * @param objects The objects that should have their properties edited.
     */
    public void setObjects(Object objects[]) {
        // A null array throws here. An empty array leads to an empty selection, which leaves the
        // display unchanged.
        Vector s = new Vector(objects.length);
        for(int i=0; i<objects.length; i++) {
            s.add(objects[i]);
        }
        updateForSelectedObjects(s);
    }

    /**
     * Maps between a graphics object class key and a property panel class.
     *
     * @param classString a string unique to the class
     * @param panelClass fully qualified name of the property panel class
     */
    public void putClassMapping(String classString, String panelClass) {
        fClassToPanelClass.put(classString, panelClass);
    }

    /**
     * Returns the panel associated with a class key, taking it from the
     * cache or making it if needed.
     *
     * @param cname The class key associated with the object we should create
     *      a panel for or borrow from the cache.
     *
     * @return a property panel for the object, or null.
     */
    private IPropertyPanel getPanelForObject_EventThread(String cname) {
        IPropertyPanel panel = null;
        Object lock;

        // This can also return null when cname has no mapping to a panel class. For example, a
        // parent class from MATLAB may not be a registered key. In that case no worker starts and
        // the display does not change.
        if (fClassToPanel == null || cname == null) {
            return null;
        } else {
            lock = fClassToPanel;
        }

        // The panel is looked up and made under one lock, so a key is never made twice through
        // this method.
        synchronized (lock) {
            if (fClassToPanel.containsKey(cname)) {
                panel = (IPropertyPanel) fClassToPanel.get(cname);
            } else {
                panel = makePanel(cname);
            }
        }

        return panel;
    }

    /**
     * Each class key gets its own panel instance. Keys that share a panel class, such as "line"
     * and "graph2d_functionline", still get separate panels. The panel class needs a public
     * no-argument constructor, must extend JPanel and must implement IPropertyPanel.
     */
    private IPropertyPanel makePanel(String cname) {
        IPropertyPanel newPanel = null;
        String className = (String)fClassToPanelClass.get(cname);
        if (className == null)
            return null;

        try {
            Class c = Class.forName(className);
            newPanel = (IPropertyPanel) c.newInstance();
            // The panel is cached before it is added as a card. Later lookups return it even if
            // the card has not been added yet.
            fClassToPanel.put(cname, newPanel);
            newPanel.setPropertyEditor(this);

            final JPanel p = (JPanel) newPanel;

            // The card is added later on the event thread. Anything that later shows this key is
            // queued after this addition.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fCardPanel.add(p, cname);
                }
            });
        } catch (Exception e) {
            // If loading or making the panel fails, the error is shown and null is returned. The
            // key is not cached, so the next request tries again.
            ErrorHandler.showJavaException("PropertyEditor.makePanel", e);
        }

        return newPanel;
    }


    private class UpdateObjectsWorker extends MatlabWorker {
        IPropertyPanel fPanel = null;
        String fTitle = null;
        String fPanelKey = null;
        Vector fSelectedObjs = null;

        public UpdateObjectsWorker(IPropertyPanel panel, Vector selectedObjs, String key) {
            fPanel = panel;
            fSelectedObjs = selectedObjs;
            fPanelKey = key;
        }


        /**
         * This gives the selected objects to the panel and builds the window title. Only the title
         * is needed afterwards, so nothing is returned.
         */
        public Object runOnMatlabThread() {
            if (fPanel != null) {
                fPanel.setObject(fSelectedObjs.toArray());

                if(fSelectedObjs.size() == 0)
                {
                    //TITLE REPRESENT NO SELECTION
                    fTitle = TITLE_NO_SELECTION;
                } else if(fSelectedObjs.size() == 1)
                {
                    //build the title from the object type so that it
                    //comes out like "Property Editor - Line"
                    //this class name looks like: com_mathworks_..._lineBeanAdapter
                    String simpleClassName = fSelectedObjs.get(0).getClass().getName();
                    // Example: "a_b_lineBeanAdapter" becomes "a_b_line", then "line" after the
                    // last underscore, then "Line". The title is then "Property Editor -
                    // Line". The text up to the last underscore is dropped.
                    simpleClassName = simpleClassName.substring(0, simpleClassName.indexOf("BeanAdapter")) ;
                    StringBuffer sb = new StringBuffer(simpleClassName.lastIndexOf('_') > -1 ?
                                                       simpleClassName.substring(simpleClassName.lastIndexOf('_')+1):
                                                           simpleClassName);
                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                    fTitle = MessageFormat.format(TITLE_ONE_SELECTION, sb);
                } else
                {
                    fTitle = TITLE_MULTI_SELECTION;
                }
            }
            //No results to return
            return null;
        }

        /**
         * This shows the card on the event thread after the panel has been filled.
         */
        public void runOnAWTEventDispatchThread(Object result) {
            //stop if the layout or card panel is gone
            if (fCardLayout != null && fCardPanel != null && fPanelKey != null) {
                fCardLayout.show(fCardPanel, fPanelKey);
                setTitle(fTitle);
            }
        }
    }

    /**
     * Stores the selected objects and, when MATLAB is available, queues
     * the panel update on the MATLAB thread.
     *
     * @param s A vector of objects.
     */
    public void updateForSelectedObjects(Vector s) {
        // The caller's vector is kept as it is and is read later on the MATLAB thread. When MATLAB
        // is not available, the selection is only stored.
        fSelectedObjs = s;
        if (Matlab.isMatlabAvailable())
            Matlab.whenMatlabReady(fUpdateMatlabRunnable);
        return;
    }

    private Vector fSelectedObjs;
    private Runnable fUpdateMatlabRunnable = new UpdateObjectsMatlabRunnable();
    /**
     * One shared runnable is queued each time. It always works on the current fSelectedObjs.
     */
    private class UpdateObjectsMatlabRunnable implements Runnable {
        public void run() {
            updateForSelectedObjects_MatlabThread();
        }
    }

    /**
     * Runs on the MATLAB thread, because choosing a key may call into MATLAB. It reads
     * fSelectedObjs when it runs, not when it was queued, so several quick selection changes show
     * only the last one.
     */
    private void updateForSelectedObjects_MatlabThread() {
        final Vector selectedObjs = fSelectedObjs;
        final String panelKey = choosePropPanelKey(selectedObjs);

        // An empty selection gives no key, so the panel and title already shown stay as they are.
        if (panelKey == null)
            return;

        // Panels are Swing components, so they are made and looked up on the event thread. Filling
        // the panel then goes back to the MATLAB thread through the worker.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                IPropertyPanel panel = getPanelForObject_EventThread(panelKey);

                //setObject should be called on MatlabThread
                if (panel != null)
                    (new UpdateObjectsWorker(panel, selectedObjs, panelKey)).start();
            }
        });
    }

    //listens to selection events and updates the shown panel
    private MatlabSelectionListener selectionLsnr = new MatlabSelectionListener() {
                          // Selection events take the same path as explicit calls to setObject or
                          // setObjects.
                          public void selectionChanged(MatlabSelectionEvent e) {
                              final Vector v = e.getSelectedObjs();

                              updateForSelectedObjects(v);
                          }
    };

    private Hashtable classesAndParents = new Hashtable();

    /**
     * Choose which panel to show in the property editor for a set
     * of objects.  This method will return a panel name if all the objects
     * have a common type.  Otherwise, returns "other".
     *
     * @param v The vector of selected objects.
     */
    protected String choosePropPanelKey(Vector v) {
        // Returns null when the selection is empty. Otherwise it returns the key shared by all
        // objects, or "other" if any key differs. p is never null here, because the single-object
        // version returns "other" at worst.
        int numSelectedObjects = v.size();
        if (numSelectedObjects == 0)
            return null;

        //start with the panel associated with the first object
        String p = choosePropPanelKey(v.get(0));

        //if there are more selected objects...
        if (numSelectedObjects > 1) {
            // Every object is checked against the first. The loop stops at the first object whose
            // key differs.
            for (int i=1; i<numSelectedObjects; i++) {
                if (!p.equals(choosePropPanelKey(v.get(i)))) {
                    return "other";
                }
            }
        }

        return p;
    }

    /**
     * Method to choose a Key to a panel for a selected java object
     */
    protected String choosePropPanelKey(Object obj) {
        String ret = null;

        // The key is the part of the class name before "BeanAdapter". For example, a class named
        // "axesBeanAdapter" gives the key "axes". The name must contain "BeanAdapter"; if it
        // doesn't, indexOf gives -1 and substring throws.
        String cname = obj.getClass().getName();
        String base =  cname.substring(0, cname.indexOf("BeanAdapter")) ;

        //look for a direct mapping
        Iterator it = fClassToPanelClass.keySet().iterator();
        // Only an exact match with a registered key counts. The scan stops at the first match.
        while (it.hasNext() && ret == null) {
            String s = (String)it.next();
            if (base.equals(s))
                ret = s;
        }

        // Unmapped classes fall back to the nearest parent class that MATLAB knows about. This
        // call works only because this method runs on the MATLAB thread.
        if (ret == null) {
            //otherwise ask MATLAB for the nearest known parent class, caching the answer
            String pclass = null;
            if (classesAndParents.containsKey(base))
                pclass = (String) classesAndParents.get(base);
            else {
                try {
                    pclass = (String)Matlab.mtFeval("plottoolfunc",
                                                    new Object[] {
                                                        "getNearestKnownParentClass", obj},
                                                    1);
                } catch (Exception e) {
                    ErrorHandler.showJavaException("choosePropPanelKey", e);
                }
                // Only a non-empty answer is cached, so a failed or empty lookup asks MATLAB again
                // on the next selection. Dots become underscores to match the key form; for
                // example, "graph2d.lineseries" becomes "graph2d_lineseries".
                if (pclass != null && pclass.length() > 0) {
                    pclass = pclass.replace('.','_');
                    classesAndParents.put(base,pclass);
                }
            }
            ret = pclass;
        }

        //catch-all for the rest
        if (ret == null) {
            // Reached when the MATLAB call threw or returned nothing.
            return "other";
        }

        return ret;
    }



    /**
     * Method allows panels to load images from the resources directory when
     * the panel is located in some place else in the package structure.
     *
     * @param name is assumed to be in the "resources" directory.  Eg "foo.gif"
     */
    public static javax.swing.ImageIcon makeImage(String name) {
        // The name is resolved against the "resources" folder next to this class. This lets panels
        // in other packages share the images.
        return new ImageIcon(
            com.mathworks.page.plottool.PropertyEditor.class.getResource("resources/" + name));
    }


}

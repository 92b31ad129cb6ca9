package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTTitleBar;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.panels.AbstractSeriesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.AxesPropPanel;
import com.mathworks.page.plottool.propertyeditor.panels.IPropertyPanel;
import com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The property editor is a container for many 'property panels'.  The set of
 * property panels must be initialized using the putClassMapping method for
 * each UDD class of object that can be edited.
 */
public class PropertyEditor extends MJPanel
{
    /** The current object */
    protected Object fFigure;
    /** A selection manager for the current object */    
    protected SelectionManager fSelectionMgr;
    
    /**
     * Map of object names (UDD class names for now) to property panel
     * class-names that map to those objects.
     */
     protected Hashtable fClassToPanelClass = new Hashtable();

    /** Map of object names to property panel instances */
    protected Hashtable fClassToPanel = new Hashtable();

    /** CardLayout for the JPanel */
    protected CardLayout fCardLayout = new CardLayout();

    /** JPanel which is the CardLayout container */
    protected MJPanel fCardPanel = new MJPanel(fCardLayout);

    /** The title bar at the top of the Property Editor */
    protected DTTitleBar  fTitleBar;


    /**********************************************************************/
    
    private boolean fShowDataSources = true;
    private boolean fShowPlotType = true;
    private boolean fShowInspectorButton = true;
    private boolean fShowRefreshDataButton = true;
    
    // by default, show those controls for users of this class
    private boolean fShowZAxisControls = true;
    
    /**********************************************************************/


     /**
     * Constructor
     */
    public PropertyEditor(Object fig, SelectionManager selectionMgr)
    {
        // constructorHelper must run first so the mappings and the figure and axes cards exist
        // before setFigure uses them.
        constructorHelper();
        setFigure(fig);
    }

     /**
     * Constructor
     */
    public PropertyEditor()
    {
        constructorHelper();
        
    }
    
    /**
     * Called by both constructors, has common initialization bits
     */
    private void constructorHelper(){
        setName("PropertyEditor");

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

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
        
        // Several UDD names can map to the same panel class. Each name still gets its own
        // instance, because instances are keyed by UDD name.
        putClassMapping("graph2d_functionline", "com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel");
        putClassMapping("graph2d_constantlineseries", "com.mathworks.page.plottool.propertyeditor.panels.LinePropPanel");
               
        // "root" and "other" also map to the same panel class but get separate instances and
        // cards.
        putClassMapping("root", "com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel");

        // Always used for groups of objects, or single objects where no more suitable panel is available
        putClassMapping("other", "com.mathworks.page.plottool.propertyeditor.panels.OtherObjectPropPanel");
        
        /***********************************************************************************/
        // Timeseries
       putClassMapping("tsguis_uitspanel", "com.mathworks.toolbox.timeseries.UITsPanelPropPanel");
        
        /***********************************************************************************/       
        
        
        // The figure and axes panels are created up front
        makePanel("figure");
        makePanel("axes");

        setLayout(new BorderLayout());
        add(fCardPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createEtchedBorder());

    }
   
    public Object getFigure(){
        return this.fFigure;
    }
    
    /**
     * Set the figure for this property editor and update the current
     * selection and title.
     *
     * @param figure Handle of the current figure;
     */
    public void setFigure(final Object figure){
        // Setting the same figure again returns here, so the selection listener and close listener
        // are not added twice.
        if (fFigure == figure)
            return;
        
        fFigure = figure;
        
        if (Matlab.isMatlabAvailable()){
            // Initialize the PropertyEditor with the current selection
            Matlab.whenMatlabReady(new Runnable(){
                public void run(){
                    try{
                        // The selection manager is fetched through MATLAB once it is ready. On
                        // failure the error is shown and no listeners are attached.
                        Object temp = Matlab.mtFeval("getplottool", 
                                                     new Object[]{
                                                       figure, 
                                                       "selectionmanager"}, 1);
                        if (temp == null)
                            return;
                        fSelectionMgr = (SelectionManager)temp;
                    }
                    catch(Exception ex){                        
                        ErrorHandler.showJavaException("getplottool", ex);
                        return;
                    }
                    //have the property editor update
                    fSelectionMgr.addMatlabSelectionListener(selectionLsnr);
                    Object handle = fSelectionMgr.getFigureHandle();
                    // The close listener clears this editor's state when the figure is destroyed.
                    if (handle != null)
                        fCloseListener = 
                          new UDDFigureBeingDestroyedListener((UDDObject)handle);

                    // selected objects
                    Vector selected = fSelectionMgr.getSelectedObjects();            
                    // With nothing selected, the figure panel is shown by default.
                    if (selected.size() > 0)
                        updateForSelectedObjects(selected);
                    else
                        fCardLayout.show(fCardPanel, "figure");
                }
            });
        }

        fTitleBar = new DTTitleBar();
        fTitleBar.setTitle(PropertyEditorResources.getBundle().getString(
                                                               "title"));
        add(fTitleBar, BorderLayout.NORTH);
        fTitleBar.setActive(true);
        fTitleBar.setCloseListener(new ActionListener(){
            public void actionPerformed(ActionEvent event){
                Matlab.whenMatlabReady(new Runnable(){
                        public void run() {
                            try{
                                // fFigure is read when the button is pressed, not when the
                                // listener is created. Errors from MATLAB are ignored.
                                Matlab.mtFeval("propertyeditor", 
                                               new Object[] {
                                                  fFigure, "off"}, 0);
                            }
                            catch(Exception e) {}
                        }
                });
            }
        });
    }
    
    

    /**
     * Return the value of the flag indicating if data sources 
     * should be shown
     */
    public boolean isShowDataSources(){
      return fShowDataSources;
    }

    /**
     * Set the value of the flag indicating if data sources 
     * should be shown for all AbstractSeriesPropPanels
     */
    public void setShowDataSources(final boolean show){
        SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    // The flag changes only when this runs on the EDT, so isShowDataSources can
                    // still return the old value just after this call. Only panels created so far
                    // are updated.
                    fShowDataSources = show;
                    Enumeration panels = fClassToPanel.elements();
                    while(panels.hasMoreElements()){
                        IPropertyPanel propPanel = (IPropertyPanel)panels.nextElement();
                        if (propPanel instanceof AbstractSeriesPropPanel){
                            ((AbstractSeriesPropPanel)propPanel).setShowDataSources(show);
                        }
                    }
                    revalidate();
                }
            });
    }

    /**
     * Returns the flag which indicates if the PlotType field is shown for all
     * AbstractSeriesPropPanels
     */
    public boolean isShowPlotType(){
        return fShowPlotType;
    }

    /**
     * Set the flag which indicates if the PlotType field is shown for all
     * AbstractSeriesPropPanels
     */
    public void setShowPlotType(final boolean show){
        SwingUtilities.invokeLater(new Runnable() {
                public void run(){
                    // As in setShowDataSources, the flag changes on the EDT, and only
                    // AbstractSeriesPropPanels created so far are updated.
                    fShowPlotType = show;
                    Enumeration panels = fClassToPanel.elements();
                    while (panels.hasMoreElements()) {
                        IPropertyPanel propPanel = 
                          (IPropertyPanel) panels.nextElement();
                        if (propPanel instanceof AbstractSeriesPropPanel){
                            ((AbstractSeriesPropPanel)propPanel).setShowPlotType(show);
                        }
                    }
                    revalidate();
                }
        });
    }


    /**
     * Return the value of the flag indicating if the 'inspector' pushbutton
     * is active for the property editor.
     */
    public boolean isShowInspectorButton(){
        return fShowInspectorButton;
    }
    /**
     * Set the value of the flag indicating if the 'inspector' pushbutton
     * should be active.
     */
    public void setShowInspectorButton(final boolean show){
        SwingUtilities.invokeLater(new Runnable() {
            public void run(){
                // The flag changes on the EDT; only PropertyPanels created so far are updated.
                fShowInspectorButton = show;
                Enumeration panels = fClassToPanel.elements();
                while(panels.hasMoreElements()){
                    IPropertyPanel propPanel = (IPropertyPanel)panels.nextElement(); 
                    if (propPanel instanceof PropertyPanel){
                        ((PropertyPanel)propPanel).setShowInspectorButton(show);
                    }
                }
                revalidate();
            }
        });
    }
    
    /**
     * Return the value of the flag indicating if the 'refresh data' pushbutton
     * is active.
     */
    public boolean isShowRefreshDataButton(){
      return fShowRefreshDataButton;
    }

    /**
     * Set the value of the flag indicating if the 'refresh data' pushbutton
     * should be active.
     */
    public void setShowRefreshDataButton(final boolean show){
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
              // The flag changes on the EDT; only PropertyPanels created so far are updated.
              fShowRefreshDataButton = show;
              Enumeration panels = fClassToPanel.elements();
              while (panels.hasMoreElements()){
                  IPropertyPanel propPanel = 
                    (IPropertyPanel) panels.nextElement(); 
              if (propPanel instanceof PropertyPanel){
                  ((PropertyPanel)propPanel).setShowRefreshDataButton(show);
              }
             }
             revalidate();
          }
        });
    }

     /**
     * Return the value of the flag indicating if the controls for specifying a
     * z-axis label are active for all AxesPropPanels.
     */
    public boolean isShowZAxisControls(){
      return fShowZAxisControls;
    }

    /** 
     * Set the value of the flag indicating if the controls for specifying a
     * z-axis label should be active for all AxesPropPanels.
     */
    public void setShowZAxisControls(final boolean show){
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
              // The flag changes on the EDT; only AxesPropPanels created so far are updated.
              fShowZAxisControls = show;
              Enumeration panels = fClassToPanel.elements();

              while (panels.hasMoreElements()){
                     IPropertyPanel propPanel = 
                       (IPropertyPanel)panels.nextElement(); 
                     if (propPanel instanceof AxesPropPanel){
                           ((AxesPropPanel)propPanel).setShowZAxisControls(
                              show);
                     }
             }
             revalidate();
          }
        });
    }   
     /**
     * Override of setVisible() to ensure that this method is performed on the
     * EDT thread.
     */
    public void setVisible(final boolean vis){        
        if (SwingUtilities.isEventDispatchThread()){
            super.setVisible(vis);            
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    // The qualified super reaches MJPanel's setVisible rather than this override.
                    PropertyEditor.super.setVisible(vis);
                }
            });
        }
    } 

    /**
     * Set a single object directly and show the associated property panel.
     */
    public void setObject(Object object){
        // A single object becomes a one-element selection, so the title names that object's class.
        Vector v = new Vector(1);
        v.add(object);
        updateForSelectedObjects(v);        
    }
    
    /**
     * Set the objects directly and show the associated property panel.
     */
    public void setObjects(Object[] objects){
        // An empty array gives an empty selection, and the displayed panel stays unchanged.
        Vector int_objects = new Vector(objects.length);
        for (int i = 0; i < objects.length; i++)
            int_objects.add(objects[i]);
        updateForSelectedObjects(int_objects);
    }
    
    /**
     * "Bind" this UDD class name to this property editor class-name.
     * @param name UDD class name
     * @param classStr class name of the property panel
     */
    public void putClassMapping(String name, String classStr){
        fClassToPanelClass.put(name, classStr);
    }    
        
    /**
     * Return an instance of the IPropertyPanel for this object.
     */
    private IPropertyPanel getPanelForObject(String className){
        IPropertyPanel property = null;

        // fClassToPanel becomes null once the figure is destroyed; from then on no panel is
        // returned.
        if (fClassToPanel == null  ||  className == null)
            return null;

        // Locking makes the check-then-create atomic, so one class name never gets two panel
        // instances.
        synchronized(fClassToPanel){
            if (fClassToPanel.containsKey(className) ) // get exist one of panel
                property = (IPropertyPanel)fClassToPanel.get(className);
            else            
                property = makePanel(className); // make new panel for the class
        }
        return property;
    }
    
    /*
     * Returns a new instance of an IPropertyPanel corresponding to the UDD
     * class name cname, or null if no panel class is mapped to it.
     */
    private IPropertyPanel makePanel(String cname){
        IPropertyPanel panel = null;        

        // Returns null when cname has no mapping. The class must have a public no-argument
        // constructor and be a JPanel that implements IPropertyPanel.
        String classname = (String)fClassToPanelClass.get(cname);
        if (classname != null){
            try{      
                Class cl = Class.forName(classname);
                panel = (IPropertyPanel)cl.newInstance();
                // The panel is registered before its card is added on the EDT, so later lookups
                // reuse this instance. The card is named cname, the same key fCardLayout.show is
                // given.
                fClassToPanel.put(cname, panel);
                panel.setPropertyEditor(this);

                // execute on the Swing Event Dispatch Thread
                final JPanel panelComponent = (JPanel)panel;
                SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                            // cname is a parameter that isn't declared final, so this inner-class
                            // capture compiles only on Java 8 or later.
                            fCardPanel.add(panelComponent, cname);
                        }
                });
            }    
            catch(Exception e) {
                ErrorHandler.showJavaException("PropertyEditor.makePanel", e);
            }
        }
	return panel;
    }
    
    /**
     * Every MATLAB selection change is routed through the same path as setObject and setObjects.
     */
    private MatlabSelectionListener selectionLsnr = new MatlabSelectionListener(){
          public void selectionChanged(MatlabSelectionEvent event){
              Vector selection = event.getSelectedObjs();
              updateForSelectedObjects(selection);
          }
    };

    private Vector fSelectedObjs; // objects to be applied to new Panel

    /**
     * Given the UDD classes of the current selected objects, show the most
     * appropriate property panel and update it for the new objects.
     */
    public void updateForSelectedObjects(Vector selected){
        fSelectedObjs = selected;        
        // Without MATLAB, the selection is stored but no panel is shown.
        if (Matlab.isMatlabAvailable()){
           Matlab.whenMatlabReady(doUpdate);
        }
    }  
    
    /** The runnable which actually does the updatin of the property editor */
    private Runnable doUpdate = new Runnable(){ 
        public void run(){
            // This one Runnable is shared by every call to updateForSelectedObjects, and it reads
            // fSelectedObjs when it runs, not when it was queued. If two selections arrive before
            // MATLAB is ready, both runs use the later selection.
            final Vector fSelectedObjs = PropertyEditor.this.fSelectedObjs;
            final String panelKey = choosePropPanelKey(fSelectedObjs);

            if (panelKey == null)
                return;

            // Panels are created on demand the first time their key is chosen.
            final IPropertyPanel panel = getPanelForObject(panelKey);

            if (panel == null)
                return;

            // apply the current selected objects to the prop panel
            panel.setObject(fSelectedObjs.toArray());

            // Set the appropriate title for the newly chosen property panel
            String title;
            // Exactly one object gets a class-specific title; two or more get the "multiple"
            // title.
            if (fSelectedObjs.size() == 1){
                String objPanelKey = 
                  fSelectedObjs.get(0).getClass().getName();
                // The title is built from the bean class name. For example,
                // "specgraph_barseriesBeanAdapter0" is cut to "specgraph_barseries", then to
                // "barseries" after the last underscore, then capitalised to "Barseries".
                objPanelKey = objPanelKey.substring(0, 
                            objPanelKey.indexOf("BeanAdapter"));
                // strip off everything up to and including the last underscore
                if (objPanelKey.indexOf('_') > -1){
                    int uscore = objPanelKey.lastIndexOf('_');
                    objPanelKey = objPanelKey.substring(uscore+1);
                }
                StringBuffer sb = new StringBuffer(objPanelKey);
                sb.setCharAt(0, Character.toUpperCase(
                        sb.charAt(0)));
        
                title = MessageFormat.format(
                  PropertyEditorResources.getBundle().getString(
                      "title.oneobject"), sb);
            }else{
                title = PropertyEditorResources.getBundle().getString(
                              "title.multiple");
            }
            final String finalTitle = title;    

            // execute on the awt event thread to update the title bar and
            // property editor
            SwingUtilities.invokeLater(new Runnable() {
                    public void run(){
                        // Card layout and card panel are null after the figure is destroyed, so
                        // the card is shown only while both still exist.
                        if ((fCardLayout != null) && 
                            (fCardPanel != null) &&
                             (panelKey != null))
                           fCardLayout.show(fCardPanel, panelKey);
                           if (fTitleBar != null)
                             fTitleBar.setTitle(finalTitle);
                           
                    }
            });
        }
    };
 
    private Hashtable classesAndParents = new Hashtable();

    
    /**
     * Given a collection of objects, return the appropriate 
     * property panel mapping key for the closest panel.  
     * If all objects are not of the same class, return "other".
     */
    protected String choosePropPanelKey(Vector objects){
         if (objects.size() == 0)
             return null;       

        // All objects must resolve to the same key for that panel to be used; any difference gives
        // "other". An empty selection gives null, and doUpdate then shows nothing.
        String panelKey = choosePropPanelKey(objects.get(0));
        if (objects.size() > 1){
           for (int i = 1; i < objects.size(); i++){
              if (!panelKey.equals(choosePropPanelKey(objects.get(i))))
                  return "other";
           }
           return panelKey;
        }
        return panelKey;
    }
    
    /**
     * Given a single UDD object, determine the class from which its
     * className extends, and return that object's name.  If the object's
     * class is in the list of mappings provided to this PropertyEditor,
     * simply return that class name.
     * This method is only called by choosePropPanelKey(Vector)
     */
    protected String choosePropPanelKey(Object obj){	
        String panelKey = null;
        String classNm = obj.getClass().getName();
        // This relies on the runtime class name containing "BeanAdapter"; only the text before it
        // is used as the UDD class name. For example, "specgraph_barseriesBeanAdapter0" gives
        // "specgraph_barseries".
        classNm = classNm.substring(0, classNm.indexOf("BeanAdapter"));

        // first see if class directly corresponds with a specific panel, if so, we're done
        Iterator knownClasses = fClassToPanelClass.keySet().iterator();
        String knownKey;

        // This linear scan of the keys is an exact-match lookup. A direct mapping always wins over
        // any parent found through MATLAB.
        while(knownClasses.hasNext()){
           knownKey = (String)knownClasses.next();
           if (classNm.equals(knownKey)){
              // we can stop here -- object has an exact class match
              panelKey = knownKey;
              break;
           }
        }

        if (panelKey == null){ // no direct mapping, find a parent
            // Parent lookups are cached per class name, so MATLAB is asked at most once for each
            // class that gets a non-empty answer. A null or empty answer is not cached, so it is
            // asked again next time, and the object falls back to "other".
            String knownParent = null;

            // first check our fast cache of previous lookups
            if (classesAndParents.containsKey(classNm))
                knownParent = (String)classesAndParents.get(classNm); // fetch this bad boy
            else {// not cached, ask Matlab
                try{
                    knownParent = (String)Matlab.mtFeval(
                            "plottoolfunc",
                            new Object[] {"getNearestKnownParentClass", obj}, 1);
                    }
                catch(Exception ex) {
                    ErrorHandler.showJavaException("choosePropPanelKey", ex);
                 }

                 // place this new parent into our cache for future lookups
                 if (knownParent != null && knownParent.length()> 0){
                     // MATLAB returns a dotted package name. Converting it gives the mapping-key
                     // form, for example "graph2d.lineseries" becomes "graph2d_lineseries".
                     knownParent = knownParent.replace('.','_');
                     classesAndParents.put(classNm, knownParent);
                 }
        }
        panelKey = knownParent;
       }

       //the bottom line, if no direct Property Panel mapping nor
       //parent UDD class mapping has been made, use the
       //catchall panel "other" for the objec
       if (panelKey == null)
           panelKey = "other";

       return panelKey;      
    } 
    
    /**
     * UDDListener to determine when the figure is being destroyed so
     * that the PropertyEditor can release its references to it.
     */
    class UDDFigureBeingDestroyedListener extends UDDListener{
        
        UDDFigureBeingDestroyedListener(UDDObject figure){
            super(figure, figure, "ObjectBeingDestroyed", true);
        }            

        /**
         * Releases the figure, the selection manager and all panels. Each panel is given a null
         * object first, so it drops its own references too.
         */
        public void execute(UDDObject bean, UDDObject arg){            
            // clean house for the figure's impending doom
            fFigure = null;
            fSelectionMgr = null;
            for (Iterator panels = fClassToPanel.values().iterator(); 
                 panels.hasNext(); )
                ((IPropertyPanel)panels.next()).setObject(null);
            fClassToPanel.clear();
            // Setting this to null makes getPanelForObject return null from now on, so the editor
            // stays empty for later selections.
            fClassToPanel = null;
            fCardLayout = null;
            fCardPanel = null;
        }
    }
    
    protected void finalize() throws Throwable{
        // The destruction listener is disposed when this editor is collected, if a figure was ever
        // attached.
        if (fCloseListener != null)
            fCloseListener.dispose();
    }
    
    private UDDListener fCloseListener; 
}

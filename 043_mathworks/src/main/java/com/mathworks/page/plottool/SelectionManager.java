package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceFilter;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Listens to Java, Scribe and Matlab selection updates
 * Sets all selections and manages which get fired
 */
public class SelectionManager {

    /**
     * debug control
     */
    private final boolean DEBUG_SELECTION_FLAG = false;

    /**
     * matlab figure
     */
    private volatile Object figure;

    /**
     * java proxy figure handle
     */
    private volatile Object figureHandle;

    /**
     * optional proxy figure handle that will always be fired if unselected
     */
    private volatile Object figureHandleProxy = null;

    /**
     * figure canvas
     */
    private volatile Component fCanvas;

    /**
     * plot manager
     */
    private volatile Object fPlotMgr;

    /**
     * matlab session
     */
    private volatile Matlab matlab;

    /**
     * last known selections from Java
     */
    private volatile Object[] selectedNonScribeObjs = new Object[]{};

    /**
     * last known selections from Scribe
     */
    private volatile Object[] selectedScribeObjs = new Object[]{};

    /**
     * Scribe UserData -> CustomPanel lookup table
     * populated in onScribeSelectionChanged()
     * used by createMatlabSelectionEvent() (called by doFireEvents)
     */
    private final Hashtable customPanelObjsLookUp = new Hashtable();

    /**
     * vector of last known selected objects.
     * this is returned by getSelectedObjects()
     */
    private volatile Vector allSelectedObjs = new Vector();

    /**
     * set while more than one setSelection call is outstanding;
     * incoming selection events are ignored while it is set
     */
    private volatile boolean ignoreMatlabEvents = false;

    /**
     * last object (cleared when the figure is deleted)
     */
    private volatile Object lastObj;

    /**
     * signal that figure is being deleted
     */
    private volatile boolean deleted = false;

    /**
     * number of setSelection calls that have not completed yet
     */
    private volatile int outstandingMatlabSelectionCount = 0;

    /**
     * optional close listener
     */
    private volatile UDDListener fCloseListener;

    public SelectionManager(Object figure) {

        //set figure
        this.figure = figure;

        //initialize matlab handle
        matlab = new Matlab();
	
        // Initialization makes blocking mtFeval calls, so it runs inline only off the event
        // dispatch thread; on that thread the same steps are handed to whenMatlabReady instead.
        if (Matlab.isMatlabAvailable()) {	     
            if (!SwingUtilities.isEventDispatchThread()) {     		
                doInitialization.run();
            }
            else {	    		
                Matlab.whenMatlabReady(doInitialization);
            }
        }
    }

    /**
     * The order matters: findFigureHandle sets figureHandle, which the canvas, plot manager and
     * axes lookups pass to MATLAB, and drag and drop comes last because it needs fCanvas.
     */
    private final Runnable doInitialization = new Runnable () {
        public void run() {
//          Figure proxy
            findFigureHandle();

            //Canvas
            findFigureCanvas();

            //Plotmanager
            findPlotManager();

            //add listener to matlab-figure
            addLsnrsToFigure();

            //add temp listeners to axes in figure
            addTempLsnrsToAxes();

            //setup drag and drop
            setupMatlabFigureDnD();
        }
    };

    /**
     * Call this to get the last know selected objects
     * The result is not raw from Matlab, but maintained by the manager
     *
     * even during matlabSelectionInProgress, this will still return something
     *
     * @return Vector the last-known selected objects
     */
    public Vector getSelectedObjects() {
        // allSelectedObjs is set to null when the figure is destroyed, so an empty vector is
        // returned from then on.
        if (allSelectedObjs == null) {
            return new Vector();
        } else {
            // Must return a clone here or the vector will be modified by the
            // callee
            return (Vector)allSelectedObjs.clone();
        }
    }

    /**
     * getFigure()
     *
     * @return matlab-figure
     */
    public Object getFigure() {
        return figure;
    }

    /**
     * getFigureHandle()
     *
     * @return figure java-proxy (UDD)
     */
    public Object getFigureHandle() {
        return figureHandle;
    }

    /**
     * getPlotManager()
     *
     * @return figure plot manager
     */
    public Object getPlotManager() {
        return fPlotMgr;
    }

    /**
     * getFigureCanvas()
     *
     * @return figure canvas (Component)
     */
    public Component getFigureCanvas() {
        return fCanvas;
    }

    /**
     * set optional figure handle proxy to fire thru events if they
     *   go unselected.  if it is unset (default), these events are not
     *   fired.
     */
    public void setFigureHandleProxy(Object figureHandleProxy) {
        this.figureHandleProxy = figureHandleProxy;
    }


    /////////////////////////////////////////////////////////
    // Current state
    private volatile boolean fIsShowingTools = false;
    
    public boolean isShowingTools() { 
    	return fIsShowingTools;
    }
    
    public void setShowingTools(boolean value) {
    	fIsShowingTools = value;
    }
    /////////////////////////////////////////////////////////

    /**
     * set the current matlab selection
     *
     * @param vector of java-proxies to set
     */
    public void selectObjs(Vector vector) {
        if (deleted) {
            return;
        }
        final Object finalObjsToSelect;
//      if there are objs to select
        if(vector != null && vector.size() > 0) {
            // The vector is cloned before converting it, so the queued call keeps this snapshot
            // even if the caller changes the vector afterwards.
            finalObjsToSelect = ((Vector)vector.clone()).toArray();
        }
//      if there is nothing to select, select the figure
        else {
            // A null or empty vector selects the figure itself rather than clearing the selection.
            finalObjsToSelect = figure;
        }
    
        if (Matlab.isMatlabAvailable()) {
            //also keep track of the num calls to make sure not cleared too soon
            synchronized (this) {
                outstandingMatlabSelectionCount++;
                // The count goes up before the call is queued, and events are ignored only while two
                // or more calls are pending. With a single pending call, incoming selection events
                // still update the state.
                ignoreMatlabEvents = outstandingMatlabSelectionCount > 1;
            }

            Runnable toRun = new Runnable() {
                public void run() {
                    try {
                        Matlab.mtFeval("plottoolfunc",
                                new Object[] {"setSelection", figure, finalObjsToSelect}, 0);
                    } catch (Exception e) {
                        endMatlabSelection();
                        ErrorHandler.showMatlabError("selectObjs", matlab);
                        return;
                    }

                    // Runs after setSelection has returned. With two calls queued, the first one
                    // to finish drops the count to 1, and events are accepted again.
                    endMatlabSelection();
                }
            };
            Matlab.whenMatlabIdle(toRun);
        }
    }

    /**
     * marks one setSelection call as completed
     */
    private synchronized void endMatlabSelection() {
        outstandingMatlabSelectionCount--;
        ignoreMatlabEvents = outstandingMatlabSelectionCount > 1;
    }

    // tracks listeners
    private final Vector listeners = new Vector();

    /**
     * add selection event listener
     *
     * @param lsnr MatlabSelectionListener
     */
    public void addMatlabSelectionListener(final MatlabSelectionListener lsnr) {
        // A listener that is already registered is not added again and gets no second initial
        // event.
        if (listeners.contains(lsnr)) {
            return;
        }

    
        listeners.add(lsnr);
    
    
        // Fire the current selection to the listener to initialize
        final Runnable r = new Runnable() {
            public void run() {
                lsnr.selectionChanged(createMatlabSelectionEvent(getSelectedObjects()));
            }
        };
    
        // The current selection is delivered on the event dispatch thread, after this method
        // returns.
        SwingUtilities.invokeLater(r);
    }

    /**
     * remove selection event listener
     *
     * @param listener MatlabSelectionListener
     */
    public void removeMatlabSelectionListener(final MatlabSelectionListener listener) {
        if (deleted) {
            return;
        }
        // After the figure is destroyed this is a no-op, because the destroy handler has already
        // emptied the list.
        if (!listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * listener for non-Scribe selection change
     *
     * @param obj Object[]
     */
    public void onNonScribeSelectionChanged(Object[] obj) {
        //ignore all events while being deleted
        if (deleted) {
            return;
        }
    
        // While ignoreMatlabEvents is set, the event is dropped, not deferred, and the last known
        // selection stays as it was.
        if (!ignoreMatlabEvents) {
            selectedNonScribeObjs = obj == null ? new Object[]{} : obj;
    
            // Firing happens on the event dispatch thread. Several changes in a row each queue
            // their own rebuild, and each rebuild reads the latest arrays.
            SwingUtilities.invokeLater(doFireEvents);
        }
    }

    /**
     * listener for Scribe change
     *
     * @param obj Object[]
     */
    public void onScribeSelectionChanged(Object[] obj) {
        //ignore all events while being deleted
        if (deleted) {
            return;
        }

        if (!ignoreMatlabEvents) {
            // The lookup is cleared on every Scribe change, so user data from an earlier selection
            // never carries over to this one.
            customPanelObjsLookUp.clear();
    
            selectedScribeObjs = obj == null ? new Object[]{} : obj;
    
            SwingUtilities.invokeLater(doFireEvents);
        }
    }

    /**
     * listener for Scribe change
     *
     * @param obj Object[]
     * @param userData Object[]
     */
    public void onScribeSelectionChanged(Object[] obj, Object[] userData) {
        //ignore all events while being deleted
        if (deleted) {
            return;
        }

    
        if (!ignoreMatlabEvents) {
            customPanelObjsLookUp.clear();
    
            selectedScribeObjs = obj == null ? new Object[]{} : obj;
    
            Object[] d = userData == null ? new Object[]{} : userData;
            // Objects and user data are paired by index up to the shorter length. With 3 objects
            // and 2 user data entries, only the first 2 objects get an entry, and null on either
            // side skips the pair.
            int len = d.length < selectedScribeObjs.length ?
            d.length : selectedScribeObjs.length;
        
            for (int i = 0; i < len; i++) {
                if (d[i] != null && !(selectedScribeObjs[i] == null)) {
                    customPanelObjsLookUp.put(selectedScribeObjs[i], d[i]);
                }
            }
            // This stores the array as passed, or an empty array when it is null.
            selectedScribeObjs = obj == null ? new Object[]{} : obj;
    
            SwingUtilities.invokeLater(doFireEvents);
        }
    }

    /**
     * reports an error if a setSelection call did not complete
     */
    private final MatlabListener selectLastObjLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent evt) {
            // A nonzero status means setSelection did not complete, and the error is shown.
            if (evt.getStatus() != 0) {
                ErrorHandler.showMatlabError("setSelection", evt, matlab);
            }
        }
    };

    /**
     * find the java proxy of the figure
     */
    private void findFigureHandle() {
        try {
            figureHandle = ((Object[])Matlab.mtFeval("javaGetHandles",
                    new Object[] {figure}, 1))[0];
        } catch (Exception e) {
            ErrorHandler.showMatlabError("findFigureHandle", matlab);
            return;
        }
        // The figure's java proxy is the initial selection until the first selection event
        // arrives.
        allSelectedObjs.add(figureHandle);
        
        // add listener for objects added to figure
        new UDDFigureChildAddedListener((UDDObject)figureHandle);
        // add listener for objects removed from figure
        new UDDFigureChildRemovedListener((UDDObject)figureHandle);
        
        fCloseListener = new UDDFigureBeingDestroyedListener((UDDObject)figureHandle);
        
    }

    /**
     * find the canvas of the figure (Component)
     */
    private void findFigureCanvas() {
//      canvas
        try {
            fCanvas = (Component)Matlab.mtFeval("plottoolfunc",
                    new Object[] {"getAxisComponent", figureHandle}, 1);
        } catch (Exception e) {
            ErrorHandler.showMatlabError("findFigureCanvas", matlab);
            return;
        }
    }

    /**
     * find the plot manager of the figure
     */
    private void findPlotManager() {
//      plot manager
        try {
            fPlotMgr = Matlab.mtFeval("plottoolfunc",
                    new Object[] {"getPlotManager", figureHandle}, 1);
        } catch (Exception e) {
            ErrorHandler.showMatlabError("findPlotManager", matlab);
            return;
        }
    }

    /**
     * pass the figure and this manager to javaAddLsnrsToFigure
     * to have java subscribe to selection events
     */
    private void addLsnrsToFigure() {
        try {
            Matlab.mtFeval("javaAddLsnrsToFigure", new Object[] {figure, this}, 0);
        } catch (Exception e) {
            ErrorHandler.showMatlabError("addLsnrsToFigure", matlab);
        }
    }

    /**
     * iterate all objects in the figure and check if they are axes objects
     * if so, add the remove-listener
     */
    private void addTempLsnrsToAxes() {

        //get objs
        Object[] objs = null;
        try {
            objs = (Object[])Matlab.mtFeval("plottoolfunc",
                    new Object[] {"getFigureChildrenList", figureHandle}, 1);
        } catch (Exception e) {
            ErrorHandler.showMatlabError("addTempLsnrsToAxes", matlab);
            return;
        }

        //loop over children and add appropriate listeners
        for (int i = 0; i < objs.length; i++) {
            // This matches any class name starting with "axes", which is broader than the
            // "axesBeanAdapter" prefix that isAxes checks.
            if (objs[i].getClass().getName().startsWith("axes")) {
                new UDDAxesChildRemovedListener((UDDObject)objs[i]);
            }
        }

    }

    /**
     * rebuilds the combined selection from the last known Java and Scribe
     * selections and fires it to all listeners
     *
     * called from onNonScribeSelectionChanged and onScribeSelectionChanged
     */
    private final Runnable doFireEvents = new Runnable() {
        public void run() {
            if (deleted) {
                return;
            }

    
            //refresh selection(from @link[onScribeSelectionChanged])
            allSelectedObjs.clear();
    
            //legacy
            final Object[] nonScribeObjs = selectedNonScribeObjs;
            if (nonScribeObjs != null) {
                for (int i = 0; i < nonScribeObjs.length; i++) {
                    allSelectedObjs.add(nonScribeObjs[i]);
                }
            }
    
            //scribe objs
            final Object[] scribeObjs = selectedScribeObjs;
            if (scribeObjs != null) {
                for (int i = 0; i < scribeObjs.length; i++) {
                    allSelectedObjs.add(scribeObjs[i]);
                }
            }
        
            //replace if selected figure with HG figure
            if (figureHandleProxy != null) {
                // figureHandle is swapped for the proxy when nothing is selected or when the
                // figure is among the selection. For example, [h1, figureHandle] becomes [h1,
                // proxy] and [] becomes [proxy]. The proxy is added at most once, at the end.
                if (allSelectedObjs.size() == 0 || allSelectedObjs.contains(figureHandle)) {
                    allSelectedObjs.remove(figureHandle);
                    if (!allSelectedObjs.contains(figureHandleProxy)) {
                        allSelectedObjs.add(figureHandleProxy);
                    }
                }
            }
    
            //fire current objs
            fireSelectionChanged((Vector)allSelectedObjs.clone());
        }
    };

    /**
     * callback used to call fire matlaB selection events on all listeners.
     * @see addMatlabSelectionListener, removeMatlabSelectionListener
     *
     * @param selection Vector
     */
    protected void fireSelectionChanged(Vector selection) {
        //ignore all events while being deleted
        if (deleted) {
            return;
        }
        MatlabSelectionEvent evt = createMatlabSelectionEvent(selection);
        // The whole list is walked under the listeners lock. All listeners receive the same event
        // object, in the order they were added.
        synchronized (listeners) {
            if (listeners == null) {
                return;
            }
    
            for (int i = 0; i < listeners.size(); i++) {
                MatlabSelectionListener lsnr = (MatlabSelectionListener)listeners.elementAt(i);
                if (lsnr != null) {
                    lsnr.selectionChanged(evt);
                }
            }
        }
    }

    public MatlabSelectionEvent createMatlabSelectionEvent(Vector selection) {
        // With no Scribe user data, the event carries only the selection. Otherwise it carries a
        // parallel vector of the same length, with null where an object has no entry. For example,
        // selection [a, b] with lookup {b -> p} gives [null, p].
        if (customPanelObjsLookUp.isEmpty()) {
            return new MatlabSelectionEvent(this, selection);
        } else {
            Vector customUserData = (Vector)selection.clone();
            for (int i = 0 ; i < customUserData.size() ; i++) {
                customUserData.set(i, customPanelObjsLookUp.get(selection.elementAt(i)));
            }
            return new MatlabSelectionEvent(this, selection, customUserData);
        }
    }


    // UDD Based Listeners
    class UDDFigureBeingDestroyedListener extends UDDListener {
        UDDFigureBeingDestroyedListener(UDDObject fig) {
            super(fig, fig, "ObjectBeingDestroyed", true);
        }

        /**
         * fires when figure is deleted
         *
         * @param srcObj UDDObject
         * @param evtObj UDDObject
         */
        public synchronized void execute(UDDObject srcObj, UDDObject evtObj) {
            // do not receive messages after this is called
            deleted = true;
            figure = null;
            figureHandle = null;
            matlab = null;
            selectedNonScribeObjs = new Object[] {};
            selectedScribeObjs = new Object[] {};
            allSelectedObjs = null;
            lastObj = null;
    
            //empty listeners
            listeners.clear();

            //set canvas to null in head
            if (fCanvas != null) {

                // The drop target is removed on the event dispatch thread because fCanvas is a
                // Swing-side component. fCanvas is nulled only after that has run.
                final Runnable r = new Runnable() {
                    public void run() {
                        fCanvas.setDropTarget(null);
                        fCanvas = null;
                    }
                };
                SwingUtilities.invokeLater(r);
            }
        }
    }

    protected void finalize() throws Throwable {
        try {
            // Releases the figure-destroyed listener registered in findFigureHandle.
            if (fCloseListener != null) {
                fCloseListener.dispose();
                fCloseListener = null;
            }
        } finally {
            super.finalize();
        }
    }

    /////////////////////////////////
    ////   Drag Drop Listeners   ////
    /////////////////////////////////
      

    private void setupMatlabFigureDnD() {
        // init drop target
        new DropTarget(fCanvas, new DropListener());
    }

     /**
     * Listens for MLDataFlavor, forms workspace drop target
     */
    class DropListener implements DropTargetListener {
    
        // handle drop target enters
        public void dragEnter(DropTargetDragEvent evt) { }
    
        // handle drop target exits
        public void dragExit(DropTargetEvent evt) { }
    
        // handle drag source dragging over the drop target
        public void dragOver(DropTargetDragEvent evt) {
            // only allow variable list flavors
            if (evt.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                // Only a MATLAB variable list can be dropped, and only as a copy.
                evt.acceptDrag(DnDConstants.ACTION_COPY);
            }
            else {
                evt.rejectDrag();
            }
        }
    
        // handle drop ActionChanged
        public void dropActionChanged(DropTargetDragEvent evt) { }
    
        /**
         * actual drop event, see if it has right flavor
         *
         * @param evt DropTargetDropEvent
         */
        public void drop(DropTargetDropEvent evt) {
            // only allow variable list flavors
            if (!evt.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                evt.rejectDrop();
                return;
            }

            // get the transfer data
            Transferable transferable = evt.getTransferable();
            SimpleVariableDefinition[] defs;

            // convert transfered data back into a simple variable def array
            try {
                defs = MLDataFlavor.decodeSimpleVariableListFlavor(transferable);
            } catch (Exception ex) {
                ErrorHandler.showJavaException("SelectionManager.DropListener.drop", ex);
                evt.rejectDrop();
                return;
            }

            // if the data is not plottable, reject drop
            if (!checkForPlottability(defs)) {
                evt.rejectDrop();
                return;
            }

            // drop accepted 
            evt.acceptDrop(DnDConstants.ACTION_COPY);

            
            // sanity check
            if (defs.length > 0) {

                //list to hold the descriptors
                final Vector descriptors = new Vector();
                
                for (int i = 0; i < defs.length; i++) {
                    String var = defs[i].getVariable();
                    // One dims value per variable: 0 for scalar, 1 for vector, 2 for matrix, and 1
                    // when the variable is not found in the workspace.
                    int dims=getDimsForVar(var);
                    descriptors.add(new PlotArgDescriptor(var, new int[] {dims}));
                }

                // have we been given anything
                if (descriptors.size() == 0) {
                    evt.dropComplete(false);
                    return;
                }

                //build a dim array
                PlotArgDescriptor[] descriptorArray = new PlotArgDescriptor[descriptors.size()];
                descriptors.copyInto(descriptorArray);
                // An empty result ends the drop silently, and the drop is reported as not
                // completed.
                final PlotCommandDescriptor[] cmds = PlotMetadata.possibleCommandsForData(descriptorArray);
        
                // if no plot types found form error msg and reject
                if (cmds.length == 0) {
                    //no supported plot types
                    evt.dropComplete(false);
                    return;
                }
                

                //get mouse location (to create object at)
                Point mousePoint = evt.getLocation();

                // This is the drop point in canvas pixels, handed to prepareAxesForDnD to choose
                // where the axes go.
                final double[] loc = new double[] {mousePoint.x, mousePoint.y};



                // finish drop
                evt.dropComplete(true);

                // This is asynchronous and asks for two outputs. The listener reads the second
                // output as a boolean array.
                matlab.feval("plottoolfunc", new Object[] {"prepareAxesForDnD", figureHandle, loc}, 2,
                        new MatlabListener() {
                            public void matlabEvent(MatlabEvent evt) {
        
                                if (evt.getStatus() != 0 || !(evt.getResult() instanceof Object[])) {
                                    ErrorHandler.showMatlabError("prepareAxesForDnD", evt, matlab);
                                    return;
                                }
                                boolean[] vals = (boolean[])((Object[])evt.getResult())[1];
                                
                                String cmd = null;
                                // When the first flag is set, a SURF command is preferred if one
                                // is available. Otherwise the first possible command is used.
                                if (vals[0]) {
                                    //try to find a SURF
                                    for (int i = 0; i < cmds.length; i++) {
                                        if (cmds[i].getType().equals(PlotCommandDescriptor.SURF)) {
                                            cmd = cmds[i].getMatlabCmd();
                                            break;
                                        }
                                    }
                                }
                                
                                if (cmd == null) {
                                    cmd = cmds[0].getMatlabCmd();
                                }

                                // plotCmdListener reports any error text that the plot command
                                // returns.
                                matlab.eval(cmd, plotCmdListener);
                            }
                        });
            }
        }
    }

    /**
     * @return boolean value indicating whether at least one variable in the array
     *                 is of a plottable type: double, signed int, unsigned int, or logical
     */
    private boolean checkForPlottability(SimpleVariableDefinition[] def) {
        boolean foundData = false;

        // create a workspace model so that we can search for the variable classes
        MatlabWorkspaceModel workspaceModel = new MatlabWorkspaceModel();
        
        // see if we can find the variable class in the list of possible plottable types
        int typeColumn = workspaceModel.CLASS();

        // loop through all variables looking for the plottable types
        int rowCount = workspaceModel.getRecordCount();

        // Every workspace row is compared against every dragged variable, so the cost is rows
        // times variables.
        for (int i = 0; i < rowCount; i++) {
            String var = (String)workspaceModel.getValueAt(i, 0);

            for (int j = 0; j < def.length; j++) {
                // we found the variable we need to check
                if (def[j].getVariable().equals(var)) {
                    // get the class
                    String varClass =
                        (String)workspaceModel.getValueAt(i, typeColumn);

                    // see if we found a plottable type
                    if (WorkspaceFilter.getNumericFilter().accept(varClass) ||
                            WorkspaceFilter.getLogicalFilter().accept(varClass)) {
                        foundData = true;
                    }
                }
            }
        }

        // Each call builds its own workspace model, and the model's interests are unregistered
        // before returning.
        workspaceModel.unregisterInterests();
        workspaceModel = null;

        return foundData;
    }
    
    /**
     * @return number of dimensions for a variable, returns 0 for scalar, 1 for vector, 2 for matrix
     */
    private int getDimsForVar(String varName) {

      // create a workspace model so that we can search for the variable size
      MatlabWorkspaceModel workspaceModel = new MatlabWorkspaceModel();
        
      int rowCount = workspaceModel.getRecordCount();

      // size column
      int sizeColumn=workspaceModel.SIZE();

      // This default of 1 is returned when no workspace row has the name. If several rows match,
      // the last one wins.
      int dims = 1;

      // loop through all variables looking for the one asked for
      for (int i = 0; i < rowCount; i++) {

        String var = (String)workspaceModel.getValueAt(i, 0);

        // we found the variable we need to check
        if (var.equals(varName)) {
          // get the size
          String varSize =  (String)workspaceModel.getValueAt(i, sizeColumn);

          // classify the size
          if (WorkspaceFilter.get2DFilter().accept(varSize)) {
	        // m by n matrix objects
	        dims=2;
          }
          else if (WorkspaceFilter.getRowFilter().accept(varSize) ||
            WorkspaceFilter.getColumnFilter().accept(varSize)) {
	          // vector objects
	        dims=1;
          }
          else {
	          //scalar
	        dims=0;
	      }
        }
      }

      // The model is created and released once per call. A drop of n variables builds n of these
      // models, plus one more for the plottability check.
      workspaceModel.unregisterInterests();
      workspaceModel = null;

      return dims;
    }

    private final MatlabListener plotCmdListener = new MatlabListener() {
        public void matlabEvent(MatlabEvent evt) {
            Object result = evt.getResult();
            // Only a non-empty string result is reported, and results containing "Warning" are not
            // shown as errors.
            if (result != null && result instanceof String
                    && !((String)result).equals("")
                    && ((String)result).indexOf("Warning") == -1) {
                JOptionPane.showMessageDialog(
                    null, (String)result, "MATLAB Plot Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    };

    
    
     // UDD Based Listeners
    class UDDFigureChildAddedListener extends UDDListener {
        UDDFigureChildAddedListener(UDDObject fig) {
            super(fig, fig, "ObjectChildAdded", true);
        }

        /**
         * fires when a object is added as a child of the current figure
         * if it's an axes, listen for its children being removed
         *
         * @param evtObj UDDObject
         * @param srcObj UDDObject
         */
        public void execute(UDDObject evtObj, UDDObject srcObj) {
	        // get the child that was added
    	    UDDObject addedObject = (UDDObject)srcObj.getPropertyValue("Child");

            //take care of null check
            if (addedObject == null) {
                return;
            }
    
            // listen for memory updates for any axes
            if (SelectionManager.this.isAxes(addedObject)) {
                new UDDAxesChildRemovedListener(addedObject);
            }
        }
    }

    class UDDFigureChildRemovedListener extends UDDListener {
        UDDFigureChildRemovedListener(UDDObject fig) {
            super(fig, fig, "ObjectChildRemoved", true);
        }

        /**
         * fires when an object is removed as a child of the current figure
         *
         * @param evtObj UDDObject
         * @param srcObj UDDObject
         */
        public void execute(UDDObject evtObj, UDDObject srcObj) {
            //get the object being removed
            UDDObject removedObject = (UDDObject)srcObj.getPropertyValue("Child");

            //take care of null check
            if (removedObject == null) {
                return;
            }
            
            // remove objects from our list of what we keep track of selections
            // this is needed in case the objects are removed without generating a selection event
            // ignore uicontextmenu
            if (!SelectionManager.this.isContextMenu(removedObject)) {
                // Context menus are skipped. Any other child removed from the figure is purged
                // from both arrays, because a removal need not produce a selection event. No event
                // is fired here; allSelectedObjs catches up on the next doFireEvents.
                selectedNonScribeObjs = SelectionManager.this.purgeObjectFromArray(removedObject, selectedNonScribeObjs);
                selectedScribeObjs = SelectionManager.this.purgeObjectFromArray(removedObject, selectedScribeObjs);
            }
        }
    }

    /**
     * attach listener to objects being removed from axes
     */
    class UDDAxesChildRemovedListener extends UDDListener {
        UDDAxesChildRemovedListener(UDDObject axes) {
            super(axes, axes, "ObjectChildRemoved", true);
        }

        /**
         * fires when a object is removed as a child of the current axes; see if it's an object we want to remove
         *
         * @param evtObj UDDObject
         * @param srcObj UDDObject
         */
        public void execute(UDDObject evtObj, UDDObject srcObj) {
            //get the object being removed
            UDDObject removedObject = (UDDObject)srcObj.getPropertyValue("Child");

            //take care of null check
            if (removedObject == null) {
                return;
            }

            // remove objects from our list of what we keep track of selections
            // this is needed in case the objects are removed without generating a selection event
            selectedNonScribeObjs = SelectionManager.this.purgeObjectFromArray(removedObject, selectedNonScribeObjs);
            selectedScribeObjs = SelectionManager.this.purgeObjectFromArray(removedObject, selectedScribeObjs);
        }
    }

    /**
     * quick function to see if an object is an axes
     *
     * @param testObj Object
     * @return boolean if the testObj is an axes
     */
    private boolean isAxes(Object testObj) {
        // Identified by class-name prefix only.
        return testObj.getClass().getName().startsWith("axesBeanAdapter");
    }

    /**
     * quick function to see if an object is a context menu
     *
     * @param testObj Object
     * @return boolean if the testObj is a uicontextmenu
     */
    private boolean isContextMenu(Object testObj) {
        return testObj.getClass().getName().startsWith("uicontextmenu");
    }

    /**
     * remove the given object from the array
     *
     * @param removeThisObject Object
     * @param fromThisArray Object[]
     * @return Object[] shrunken array (without the input object)
     */
    private Object[] purgeObjectFromArray(Object removeThisObject, Object[] fromThisArray) {
        // flag whether we have to shrink the array
        boolean foundObject = false;

        // If the object is absent, the input array itself is returned rather than a copy. For
        // example, [a, b, c] with b removed gives a new array [a, c].
        Object[] returnArray = fromThisArray;

        for (int i = 0; i < fromThisArray.length; i++) {
            if (fromThisArray[i].equals(removeThisObject)) {
                foundObject = true;
                break;
            }
        }

        if (foundObject) {
            // The result is always exactly one slot shorter than the input.
            returnArray = new Object[fromThisArray.length - 1];

            int count = 0;
            for (int i = 0; i < fromThisArray.length; i++) {
                if (fromThisArray[i] == null) {
                    returnArray[count] = null;
                }
                else if (!fromThisArray[i].equals(removeThisObject)) {
                    returnArray[count] = fromThisArray[i];
                    count++;
                }
            }
        }

        return returnArray;
    }

}

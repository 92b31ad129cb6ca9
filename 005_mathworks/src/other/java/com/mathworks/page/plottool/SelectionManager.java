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
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SelectionManager
{

    private boolean DEBUG_SELECTION_FLAG = false;

    private Object figure;
    private Object figureHandle;
    private Object figureHandleProxy = null;
    private Component fCanvas;
    private Object fPlotMgr;

    private Matlab matlab;

    private Object[] selectedNonScribeObjs = new Object[0];
    private Object[] selectedScribeObjs = new Object[0];
    private Vector allSelectedObjs;
    private boolean ignoreMatlabEvents = false;
    private Object lastObj;

    private boolean deleted = false;

    //listens for the destruction of the figure; disposed in finalize()
    private UDDListener fCloseListener;


    /**
     *  Construct a new SelectionManager.  Setup the "selection data
     *  structure".  Call private methods to find the figure handle and
     *  the associated axes.  Finds all axes within the figure.
     */
    public SelectionManager(Object figure)
    {
        allSelectedObjs = new Vector();
        this.figure = figure;
        matlab = new Matlab();


        // Off the event dispatch thread the MATLAB setup calls run here and now. On that thread
        // they are handed to Matlab.whenMatlabReady instead, so the constructor does not make them
        // itself. Without MATLAB nothing is set up, and the selection stays empty.
        if (Matlab.isMatlabAvailable()) {
            if (! SwingUtilities.isEventDispatchThread()) {
                doInitialization.run();
            }
            else {
                Matlab.whenMatlabReady(doInitialization);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this Runnable already exists when the
     * constructor uses it. The order matters: findFigureHandle sets figureHandle, which the
     * canvas, plot manager and axes steps pass to MATLAB, and the drop target is built last on the
     * fCanvas found earlier. If the handle lookup fails, the later steps still run with a null
     * handle.
     */
    private Runnable doInitialization =
        new Runnable() {
        public void run() {
            findFigureHandle();
            findFigureCanvas();
            findPlotManager();
            addLsnrsToFigure();
            addTempLsnrsToAxes();
            setupMatlabFigureDnD();
        }
    }
    ;


    /**
     *  Get the currently selected objects.  Note that this list always has at
     *  least one element -- the figure handle,
     *  if nothing else is currently selected.
     */
    public Vector getSelectedObjects()
    {
        return (Vector) allSelectedObjs.clone();
    }

    /**
     *  Get the currently selected figure.
     */
    public Object getFigure()
    {
        return figure;
    }


    /**
     *  Get the currently selected figure handle.
     */
    public Object getFigureHandle()
    {
        return figureHandle;
    }


    /**
     *  Get the currently selected plot manager.
     */
    public Object getPlotManager()
    {
        return fPlotMgr;
    }

    public Component getFigureCanvas()
    {
        return fCanvas;
    }


    public void setFigureHandleProxy(Object figureHandleProxy)
    {
        this.figureHandleProxy = figureHandleProxy;
    }


    /**
     * Property isShowingTools and its getter.
     */
    private boolean fIsShowingTools = false;
    public boolean isShowingTools()
    {
        return fIsShowingTools;
    }

    /**
     * Setter for property isShowingTools.
     * @param isShowingTools New value of property isShowingTools.
     */
    public void setShowingTools(boolean isShowingTools)
    {
        fIsShowingTools = isShowingTools;
    }


    /**
     *  Selects objects handles within MATLAB.  Uses Matlab.whenMatlabReady().
     *  We should possibly check that these objects are selectable?
     */
    public void selectObjs(Vector objs)
    {
        if (deleted)
            return;

        if (DEBUG_SELECTION_FLAG) {
            System.out.println("S  SelectionManager.selectObjs: objs = "+objs);
        }

        Object finalObjsToSelect;
        // A null or empty request selects the figure object itself rather than an array. Otherwise
        // the vector is copied into an array before the deferred MATLAB call, so later changes to
        // objs are not seen.
        if (objs == null || objs.size() <= 0) {
            finalObjsToSelect = (Object) figure;
        }
        else {
            Vector tempVector = (Vector)((Vector)objs).clone();
            finalObjsToSelect = tempVector.toArray();
        }

        // ignoreMatlabEvents stays true until the setSelection call returns. It is reset on both
        // the success path and the error path.
        ignoreMatlabEvents = true;
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(
                                    new Runnable() {
                    public void run() {
                        try {
                            Matlab.mtFeval("plottoolfunc", 
                                new Object[] {
                                    "setSelection", 
                                    figure,
                                    finalObjsToSelect
                                }, 
                                0
                            );
                        } catch (Exception e) {
                            ignoreMatlabEvents = false;
                            ErrorHandler.showMatlabError("selectObjs", matlab);
                            return;
                        }
                        ignoreMatlabEvents = false;
                    }
                }
                  );
        }

    }


    // ************************ Selection Listener Management *******************

    /**
     * Add the given listener to the selection listener list
     */
    private Vector listeners = new Vector();
    public void addMatlabSelectionListener(MatlabSelectionListener lsnr)
    {
        // Adding a listener that is already registered is ignored, and no second initial event is
        // sent.
        if (listeners.contains(lsnr)) {
            return;
        }
        listeners.add(lsnr);

        //complete the init sequence by firing an initial event
        //to the newly added listener
        final MatlabSelectionListener finalLsnr = lsnr;
        // The first event is delivered later on the event dispatch thread and carries a copy of
        // allSelectedObjs. The selection manager is the event source.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    finalLsnr.selectionChanged(new MatlabSelectionEvent(SelectionManager.this,
                            (Vector)allSelectedObjs.clone()));
                }
            }
        );
    }

    /**
     * Remove the given listener from the selection listener list
     */
    public void removeMatlabSelectionListener(MatlabSelectionListener listener)
    {
        if(deleted)
            return;

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    // ******************** Selection Callbacks *******************

    /**
     *  Callback listener for non-scribe selection changed event.
     *  Called when a non-scribe object is selected.  Stores the new
     *  selection and schedules doFireEvents to rebuild allSelectedObjs
     *  and fire the event.
     */
    public void onNonScribeSelectionChanged(Object[] objs)
    {
        if (deleted)
            return;

        if (DEBUG_SELECTION_FLAG) {
            if (objs != null && objs.length > 0)
                System.out.println("M  SelectionManager.onNonScribeSelectionChanged:  "+
                    objs[0]+", ignoreMatlabEvents = "+ignoreMatlabEvents
                );
            else
                System.out.println("M  SelectionManager.onNonScribeSelectionChanged:  null");
        }

        // A null selection is stored as an empty array, so doFireEvents never has to handle null
        // here.
        selectedNonScribeObjs = (objs == null) ? new Object[0] : objs;
        SwingUtilities.invokeLater(doFireEvents);
    }

    /**
     *  Callback listener for scribe selection changed event.
     *  Called when a scribe object is selected.  Stores the new
     *  selection and schedules doFireEvents to rebuild allSelectedObjs
     *  and fire the event.
     */
    public void onScribeSelectionChanged (Object[] objs)
    {
        if (deleted)
            return;

        selectedScribeObjs = (objs == null) ? new Object[0] : objs;

        if (DEBUG_SELECTION_FLAG) {
            if (objs != null)
                System.out.println("M  SelectionManager.onScribeSelectionChanged:  "+
                    objs.length+" objects"
                );
            else
                System.out.println("M  SelectionManager.onScribeSelectionChanged:  null");
        }

        SwingUtilities.invokeLater(doFireEvents);
    }

    /**
     *  Reports errors from a "setSelection" MATLAB call.
     */
    private MatlabListener selectLastObjLsnr = new MatlabListener()
    {
            public void matlabEvent(MatlabEvent event)
            {
                if (event.getStatus() != 0)
                {
                    ErrorHandler.showMatlabError("setSelection", event, matlab);
                }
            }
    };



    private void findFigureHandle()
    {
        // The figure handle is the first element of the result array. On failure the method
        // returns early: the selection stays empty and no figure listeners are registered, so
        // fCloseListener stays null.
        try {
            //obtain figure handle
            figureHandle = (Object) (
                                             (Object[]) Matlab.mtFeval(
                                                                       "javaGetHandles",
                                                                       new Object[] {figure},
                                                                       1
                                                                       )
                                             )[0];
        } catch (Exception e) {
            ErrorHandler.showMatlabError("findFigureHandle", matlab);
            return;
        }

        //initialize
        allSelectedObjs.add(figureHandle);

        //listen for figure changes
        new UDDFigureChildAddedListener((UDDObject)figureHandle);
        new UDDFigureChildRemovedListener((UDDObject)figureHandle);
        fCloseListener =
            new UDDFigureBeingDestroyedListener((UDDObject)figureHandle);
    }


    private void findFigureCanvas()
    {
        try {
            fCanvas = (Component)Matlab.mtFeval(
                "plottoolfunc", 
                new Object[] {
                    "getAxisComponent", 
                    figureHandle
                }, 
                1
            );
        } catch (Exception e) {
            ErrorHandler.showMatlabError("findFigureCanvas", matlab);
        }
    }


    private void findPlotManager()
    {
        try {
            fPlotMgr = Matlab.mtFeval(
                "plottoolfunc", 
                new Object[] {
                    "getPlotManager", 
                    figureHandle
                }, 
                1
            );
        } catch (Exception e) {
            ErrorHandler.showMatlabError("findPlotManager", matlab);
        }
    }


    /* Adds listener callbacks for selection and deletion
    * of objects.
    */
    private void addLsnrsToFigure()
    {
        try {
            Matlab.mtFeval
                (
                "javaAddLsnrsToFigure",
                new Object[] {
                    figure,
                    this
                },
                0
                );
        } catch (Exception e) {
            ErrorHandler.showMatlabError("addLsnrsToFigure", matlab);
        }
    }


    /* Iterate through children of the figure and add a
    * new change listener for each axes child found.
    * Some of these axes may be deleted
    */
    private void addTempLsnrsToAxes()
    {
        Object[] children = null;
        try {
            children = (Object[]) Matlab.mtFeval(
                                                       "plottoolfunc",
                                                       new Object[] {"getFigureChildrenList", figureHandle},
                                                       1
                                                       );
        } catch (Exception e) {
            ErrorHandler.showMatlabError("addTempLsnrsToAxes", matlab);
            return;
        }

        //for each of the axes found, add a temporary UDDAxesChildRemoved()
        //listener that we can use for selection, only.
        String axesStr;
        // Only children whose class name begins with "axes" get a listener. New axes are picked up
        // later by UDDFigureChildAddedListener.
        for (int i = 0;i < children.length;i++) {
            axesStr = children[i].getClass().getName();
            if (axesStr.startsWith("axes")) {
                new UDDAxesChildRemovedListener((UDDObject)children[i]);
            }
        }
    }


    //rebuild allSelectedObjs from the stored selections and fire the event;
    //run later on the event dispatch thread
    private Runnable doFireEvents =
        new Runnable() {
        // Rebuilds the combined selection from the last stored arrays: non-scribe objects first,
        // then scribe objects. Each selection callback schedules its own run, and every run reads
        // whatever the arrays hold at that moment.
        public void run() {
            if (deleted)
                return;

            allSelectedObjs.clear();
            if (selectedNonScribeObjs != null)
                for (int i = 0;i < selectedNonScribeObjs.length;i++) {
                    allSelectedObjs.add(selectedNonScribeObjs[i]);
                    if (DEBUG_SELECTION_FLAG) System.out.println("S     adding "+selectedNonScribeObjs[i]+" to allSelectedObjs");
                }

            if (selectedScribeObjs != null)
                for (int i = 0;i < selectedScribeObjs.length;i++) {
                    allSelectedObjs.add(selectedScribeObjs[i]);
                    if (DEBUG_SELECTION_FLAG) System.out.println("S     adding "+selectedScribeObjs[i]+" to allSelectedObjs");
                }

            // The selection handed to listeners is never empty. With nothing selected it holds
            // exactly one element: the proxy if one was set, otherwise the figure handle.
            if (allSelectedObjs.size() == 0) {
                // nothing selected: fall back to the figure (or its proxy)
                if (figureHandleProxy != null)
                    allSelectedObjs.add(figureHandleProxy);
                else
                    allSelectedObjs.add(figureHandle);
            }


            if (DEBUG_SELECTION_FLAG) {
                System.out.println("S  SelectionManager.doFireEvents:  "+ allSelectedObjs);
            }

            // Listeners get a copy, so a later rebuild of allSelectedObjs cannot change a vector
            // they still hold.
            fireSelectionChanged((Vector)allSelectedObjs.clone());
        }
    };

    // ******************** ACTUAL EVENT FIRING ******************

    /**
     * Method to propagate all previously staged events.
     * Leaves the listener list intact.
     */
    protected void fireSelectionChanged(Vector selected)
    {
        if (deleted)
            return;

        if (DEBUG_SELECTION_FLAG) {
            System.out.println("S  SelectionManager.fireSelectionChanged to:  "+
                listeners);
        }
        MatlabSelectionEvent event = new MatlabSelectionEvent(this, selected);

        synchronized (listeners) {
            if (listeners == null)
                return;
            //manual iteration required because listeners
            //could dispose themselves in response to the selection
            for (int i = 0;i < listeners.size();i++) {
                MatlabSelectionListener lst =
                    (MatlabSelectionListener)listeners.get(i);
                if (lst != null)
                    lst.selectionChanged(event);
            }
        }
    }


    /**
     *  This listener is always enabled.
     *  Listens for the destruction of the figure.
     */
    class UDDFigureBeingDestroyedListener extends UDDListener
    {
        UDDFigureBeingDestroyedListener(UDDObject object)
        {
            super(object, object, "ObjectBeingDestroyed", true);
        }

        /**
         * Tears everything down once the figure is destroyed. The drop target is detached first.
         * Setting deleted then makes the public entry points and doFireEvents return early from
         * now on. The listener list is emptied, so no further events go out.
         */
        public synchronized void execute(UDDObject source, UDDObject eventData)
        {
            if (fCanvas != null) {
                fCanvas.setDropTarget(null);
            }

            deleted = true;
            figure = null;
            figureHandle = null;
            matlab = null;
            selectedNonScribeObjs = new Object[0];
            selectedScribeObjs = new Object[0];
            allSelectedObjs = new Vector();
            lastObj = null;
            listeners.clear();
        }
    }

    /**
     * Getting rid of us and our listener
     */
    protected void finalize() throws Throwable
    {
        if(fCloseListener!=null)
            fCloseListener.dispose();
    }


    // ******************** Drag Drop Functionality ******************

    private void setupMatlabFigureDnD()
    {
        new DropTarget(fCanvas, new DropListener());

    }



    class DropListener implements DropTargetListener
    {
        /**
         * Called when a drag operation has encountered the DropTarget.        */
        public void dragEnter(DropTargetDragEvent p1)
        {
        }
        public void dragExit(DropTargetEvent p1)
        {
        }
        /**
         * Called when a drag operation is ongoing on the DropTarget.        */
        public void dragOver(DropTargetDragEvent dtde)
        {
            // Only a variable list from the workspace is accepted, and only as a copy.
            if (dtde.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                dtde.rejectDrag();
            }
        }
        public void dropActionChanged(DropTargetDragEvent p1)
        {
        }
        /**
         * Called when the drag operation has terminated with a drop on the DropTarget.        */
        public void drop(DropTargetDropEvent dtde)
        {
            if (dtde.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
                Transferable t = dtde.getTransferable();
                SimpleVariableDefinition[] vars;
                try {
                    vars = MLDataFlavor.decodeSimpleVariableListFlavor(t);
                } catch (Exception e) {
                    ErrorHandler.showJavaException("SelectionManager.DropListener.drop", e);
                    return;
                }
                //check for plottability
                if (!checkForPlottability(vars)) {
                    dtde.rejectDrop();
                    return;
                }
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                if (vars.length > 0) {
                    Vector args = new Vector();
                    for (int i = 0;i < vars.length;i++) {
                        String name = vars[i].getVariable();
                        // Each variable is described by a single dimension count: 2 for a 2-D
                        // size, 1 for a row or column, 0 for anything else.
                        int dims = getDimsForVar(name);
                        args.add(new PlotArgDescriptor(name, new int[] {dims}));
                    }
                    if (args.size() == 0) {
                        dtde.dropComplete(false);
                        return;
                    }
                    PlotArgDescriptor[] argsArray = new PlotArgDescriptor[args.size()];
                    args.copyInto(argsArray);
                    final PlotCommandDescriptor[] cmds = PlotMetadata.possibleCommandsForData(argsArray);
                    if (cmds.length == 0) {
                        dtde.dropComplete(false);
                        return;
                    }
                    Point p = dtde.getLocation();
                    double[] loc = new double[] {p.x, p.y};
                    // The drop is reported complete before the MATLAB call runs. The plot itself
                    // is built later, on MATLAB's reply.
                    dtde.dropComplete(true);

                    // prepareAxesForDnD returns two outputs: an axes, and a boolean array whose
                    // first element says whether it holds a surface. With a surface, a SURF
                    // command is preferred when one exists; otherwise the first possible command
                    // is run.
                    matlab.feval("plottoolfunc", 
                        new Object[] {
                            "prepareAxesForDnD", 
                            figureHandle, 
                            loc
                        }, 
                        2, 
                        new MatlabListener() {
                             public void matlabEvent(MatlabEvent event) {
                                 if (event.getStatus() != 0 || !(event.getResult() instanceof Object[])) {
                                     ErrorHandler.showMatlabError("prepareAxesForDnD", event, matlab);
                                     return;
                                 }
                                 Object[] result = (Object[])event.getResult();
                                 Object axes = result[0];
                                 boolean hasSurf = ((boolean[])result[1])[0];
                                 String plotCmd = null;
                                 if (hasSurf) {
                                     for (int i = 0;i < cmds.length;i++) {
                                         if (cmds[i].getType().equals(PlotCommandDescriptor.SURF)) {
                                             plotCmd = cmds[i].getMatlabCmd();
                                             break;
                                         }
                                     }
                                 }
                                 if (null == plotCmd) {
                                     plotCmd = cmds[0].getMatlabCmd();
                                 }
                                 matlab.eval(plotCmd, plotCmdListener);
                             }
                    }
                    );
                }
            } else {
                dtde.rejectDrop();
                return;
            }
        }
    }

    private boolean checkForPlottability(SimpleVariableDefinition[] vars)
    {
        // Column 0 of the workspace model holds the variable name. One numeric or logical match is
        // enough to return true, and an empty vars array gives false.
        boolean plottable = false;
        MatlabWorkspaceModel model = new MatlabWorkspaceModel();
        int sizeIdx = model.SIZE();
        int classIdx = model.CLASS();
        int nvars = model.getRecordCount();
        for (int i = 0;i < nvars;i++) {
            String varName = (String)model.getValueAt(i, 0);
            for (int j = 0;j < vars.length;j++) {
                if (vars[j].getVariable().equals(varName)) {
                    Object o = model.getValueAt(i, classIdx);
                    WorkspaceFilter filter = WorkspaceFilter.getNumericFilter();
                    WorkspaceFilter filter2 = WorkspaceFilter.getLogicalFilter();
                    String str = (String)o;
                    if (
                        filter.accept(str) 
                        || filter2.accept(str)
                    ) {
                        plottable = true;
                    }
                }
            }
        }
        // The model's interests are released once the lookup is done.
        model.unregisterInterests();
        model = null;
        return plottable;
    }

    /**
     * @return the dimensionality of the passed variable
     * @param name the variable name
     */
    private int getDimsForVar(String name)
    {
        // A name not found in the workspace keeps the default of 1. If several records share the
        // name, the last one decides.
        int dims = 1;
        MatlabWorkspaceModel model = new MatlabWorkspaceModel();
        int nvars = model.getRecordCount();
        int sizeIdx = model.SIZE();
        int classIdx = model.CLASS();

        for (int i = 0;i < nvars;i++) {
            String varName = (String)model.getValueAt(i, 0);
            if (varName.equals(name)) {
                Object o = model.getValueAt(i, sizeIdx);
                if (WorkspaceFilter.get2DFilter().accept((String)o)) {
                    dims = 2;
                } else if (WorkspaceFilter.getRowFilter().accept((String)o) 
                    || WorkspaceFilter.getColumnFilter().accept((String)o)) 
                {
                    dims = 1;
                } else {
                    dims = 0;
                }
            }
        }
        model.unregisterInterests();
        model = null;
        return dims;
    }

    private MatlabListener plotCmdListener = new MatlabListener() {
                 public void matlabEvent(MatlabEvent event) {
                     // A dialog appears only for a non-empty String result that does not contain
                     // "Warning". Warnings and null or non-String results are silent.
                     Object result = event.getResult();
                     if ((result != null) && (result instanceof String) 
                                   && !((String)result).equals("") 
                                   && (((String)result).indexOf("Warning") == -1)) {
                         JOptionPane.showMessageDialog(null, (String)result, 
                                                       "MATLAB Plot Error", JOptionPane.ERROR_MESSAGE);
                     }
                 }
             };

    // ******************* ENDOF Drag Drop Functionality ******************

    /**
     * Fired when the figure has a child added, we also need to update
     * addition of new axes so that we can attach temporary listeners for covering
     * corner cases of axes deletion without figure deletion
     */
    class UDDFigureChildAddedListener extends UDDListener
    {
        UDDFigureChildAddedListener(UDDObject object)
        {
            super(object, object, "ObjectChildAdded", true);
        }

        /**
         * Each new axes gets its own child-removed listener. Removing a child from an axes created
         * after setup then purges the selection too.
         */
        public void execute(UDDObject source, UDDObject eventData)
        {
            //the added object can be found in the "Child" property
            UDDObject child = null;
            child = (UDDObject)eventData.getPropertyValue("Child");
            if (child == null)
                return;

            if (!isAxes(child))
                return;

            if (DEBUG_SELECTION_FLAG) {
                System.out.println("New axes:  "+child.getClass().getName());
            }
            //make a new listener for this axes
            new UDDAxesChildRemovedListener(child);
        }
    }

    /**
     *  Listen for the removal of an object from the figure.
     */
    class UDDFigureChildRemovedListener extends UDDListener
    {
        UDDFigureChildRemovedListener(UDDObject object)
        {
            super(object, object, "ObjectChildRemoved", true);
        }
        public void execute(UDDObject source, UDDObject eventData)
        {
            //the removed object can be found in the "Child" property
            UDDObject child = null;
            child = (UDDObject)eventData.getPropertyValue("Child");

            if (DEBUG_SELECTION_FLAG) {
                System.out.println("M  SelectionManager.UDDFigureChildRemoved: child = "+child);
            }

            if (child == null)
                return;

            // Removing a context menu never changes the selection.
            if (isContextMenu(child))
                return;

            // The child is purged from both stored arrays, but no event is fired here. The shorter
            // arrays only reach listeners on the next doFireEvents run.
            selectedNonScribeObjs = purgeObjectFromArray(child, selectedNonScribeObjs);
            selectedScribeObjs = purgeObjectFromArray(child, selectedScribeObjs);
        }
    }

    /**
     * Although the object should be removed from the figure when the
     * axes is removed, this case is not always true, but important
     * to cover none the less.
     */
    class UDDAxesChildRemovedListener extends UDDListener
    {
        UDDAxesChildRemovedListener(UDDObject object)
        {
            super(object, object, "ObjectChildRemoved", true);
        }
        public void execute(UDDObject source, UDDObject eventData)
        {
            UDDObject child = null;
            child = (UDDObject)eventData.getPropertyValue("Child");

            if (DEBUG_SELECTION_FLAG) {
                System.out.println("M  SelectionManager.UDDAxesChildRemoved: child = "+child);
            }

            if (child == null)
                return;

            selectedNonScribeObjs = purgeObjectFromArray(child, selectedNonScribeObjs);
            selectedScribeObjs = purgeObjectFromArray(child, selectedScribeObjs);
        }
    }

    private boolean isAxes(Object obj)
    {
        String str = obj.getClass().getName();
        // Only class names starting with "axesBeanAdapter" count as axes here.
        return str.startsWith("axesBeanAdapter");
    }

    private boolean isContextMenu(Object obj)
    {
        String str = obj.getClass().getName();
        return str.startsWith("uicontextmenu");
    }


    /**
     * Matching uses equals. If obj is absent, the same array is returned. Otherwise the result is
     * one element shorter than the input, e.g. 3 entries with one match give 2.
     */
    private Object[] purgeObjectFromArray(Object obj, Object[] objArray)
    {
        boolean purge = false;
        Object[] toReturn = objArray;

        for (int i = 0;i < objArray.length;i++) {
            if (objArray[i].equals(obj)) {
                purge = true;
                break;
            }
        }
        if (purge) {
            toReturn = new Object[objArray.length-1];

            int index = 0;

            for (int i = 0;i < objArray.length;i++) {
                if (objArray[i] == null) {
                    toReturn[index] = null;
                }
                else if (!objArray[i].equals(obj)) {
                    toReturn[index] = objArray[i];
                    index++;
                }
            }
        }
        return toReturn;
    }
}

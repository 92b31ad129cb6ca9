package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceFilter;
import com.mathworks.util.CategoricalVariable;
import com.mathworks.util.DebugUtils;
import com.mathworks.util.Log;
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
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * <p><b>SelectionManager</b> serves to relay MATLAB selection events to the
 * rest of the Plot Tools. It tracks the selection of one figure and fires
 * MatlabSelectionEvent to its listeners whenever that selection changes.</p>
 */
public class SelectionManager
{

    /** Set in a debugging session to get extra debugging messages. */
    private static boolean DEBUG_SELECTION_FLAG = false;

    /** Set through accessor method
     * SelectionManager.setDebugState(boolean debug).
     */
    public static void setDebugState(boolean debug)
    {
        SelectionManager.DEBUG_SELECTION_FLAG = debug;

    }

    /** @return the current state of DEBUG_SELECTION_FLAG */
    public static boolean getDebugState()
    {
        return SelectionManager.DEBUG_SELECTION_FLAG;
    }

    /** This is our plot manager in MATLAB. */
    private volatile Object fPlotMgr;
    /** Current figure handle. */
    private volatile Object figureHandle;
    private volatile Object figureHandleProxy = null;
    /** Actual figure object we're tracking */
    private volatile Object figure;
    /** Figure canvas, used as the drop target for the figure */
    private volatile Component fCanvas;

    /** Objects currently selected in the figure. */
    private volatile Object[] selectedObjs = new Object[0];

    /** Maps selected objects to the custom panel objects that stand in for
     * them in fired selection events. Keys are the entries of selectedObjs;
     * a missing entry means there is no custom object. Cleared on every
     * scribe selection change.
     */
    private final Hashtable customPanelObjsLookUp = new Hashtable();

    /** True while selection changes reported by MATLAB are ignored. */
    private volatile boolean ignoreMatlabEvents = false;
    /** True once the figure has been destroyed. */
    private volatile boolean deleted = false;


    /** Number of selection requests sent to MATLAB that have not completed yet. */
    private volatile int outstandingMatlabSelectionCount = 0;


    /** Listens for destruction of the figure; disposed on finalization. */
    private volatile UDDListener fCloseListener;

    /** C'tor is private -- use factory method instead. */
    private SelectionManager(Object figure)
    {
        this.figure = figure;
    }

    /** Instantiates a new <code>SelectionManager</code> object for the given
     * figure. If MATLAB is available, initializes it right away when not
     * called on the Swing dispatch thread, and otherwise once MATLAB is
     * ready, so this may return before initialization is complete. No
     * initialization if MATLAB is not available.
     */
    public static SelectionManager createSelectionManager(Object figure)
    {
        SelectionManager mgr = new SelectionManager(figure);


        if (Matlab.isMatlabAvailable())
        {
            // Off the dispatch thread the MATLAB calls run synchronously here. On it they are
            // queued until MATLAB is ready, so a caller on the dispatch thread may see a null
            // handle, canvas and plot manager for a while.
            if (!javax.swing.SwingUtilities.isEventDispatchThread())
            {
                mgr.doInitialization.run();
            }
            else
            {
                Matlab.whenMatlabReady(mgr.doInitialization);
            }
        }

        return mgr;
    }

    /** Initializes rest of variables once we have MATLAB. */
    private final Runnable doInitialization = new Runnable()
    {
        public void run()
        {
            // findFigureHandle must run first, because the canvas lookup and the axes listeners
            // pass figureHandle. setupMatlabFigureDnD needs the fCanvas set by findFigureCanvas.
            // If one step fails it reports the error and the later steps still run.
            findFigureHandle();
            findFigureCanvas();
            findPlotManager();
            addLsnrsToFigure();
            addTempLsnrsToAxes();
            setupMatlabFigureDnD();
        }
    };

    /**
     * Returns a list (Vector) of objects that are currently selected. Clones
     * the Vector so callers do not share one list.
     */
    public Vector<Object> getSelectedObjects()
    {
        Vector allSelectedObjects = getAllSelectedObjects();
        if (allSelectedObjects == null)
        {
            return new Vector<Object>();
        }
        return (Vector<Object>) allSelectedObjects.clone();
    }

    public Object[] getSelectedObjectArray()
    {
        return getSelectedObjects().toArray();
    }

    /**
     * Returns the figure where this selection manager is operating, or null
     * once the figure has been destroyed.
     */
    public Object getFigure()
    {
        return figure;
    }

    /**
     * Returns the handle of the figure inside which this selection manager
     * is operating, or null once the figure has been destroyed.
     */
    public Object getFigureHandle()
    {
        return figureHandle;
    }

    /** Returns reference to MATLAB plot manager object. */
    public Object getPlotManager()
    {
        return fPlotMgr;
    }

    /** Returns reference to the component in which SelectionManager is working. */
    public Component getFigureCanvas()
    {
        return fCanvas;
    }

    /** Sets an object that stands in for the figure handle in the reported selection.
     * @param figureHandleProxy object reported instead of the figure handle.
     */
    public void setFigureHandleProxy(Object figureHandleProxy)
    {
        this.figureHandleProxy = figureHandleProxy;
    }


    /** Is this figure currently showing (or embedded in) a plottools. */
    private volatile boolean fIsShowingTools = false;

    /** Is this figure currently showing (or embedded in) a plottools. */
    public boolean isShowingTools()
    {
        return fIsShowingTools;
    }

    /** Alters whether this figure is currently showing (or embedded in) a plottools. */
    public void setShowingTools(boolean isShowing)
    {
        fIsShowingTools = isShowing;
    }

    /**
     * Asynchronously changes the current selection to the given objects. If
     * there are no objects then selects the figure. Ignores the
     * request, however, if we're deleted.
     */
    public void selectObjs(Vector<Object> vector)
    {
        if (deleted)
        {
            return;
        }

        if(DEBUG_SELECTION_FLAG)
        {
            System.out.println("S  SelectionManager.selectObjs: objs = " +
                               vector);
        }
        // Must clone !!!!!! Otherwise MatlabSelectionEvent.getSelectedObjects()
        // returns a reference to the same Vector and we can get concurrent
        // modifications.
        final Object finalObjsToSelect;
        if (vector == null || vector.isEmpty())
        {
            finalObjsToSelect = figure;
        }
        else
        {
            finalObjsToSelect = ((Vector)vector.clone()).toArray();
        }

        if (Matlab.isMatlabAvailable())
        {
            // Selection changes reported by MATLAB are ignored only while more than one
            // setSelection request is pending; with exactly one pending they are still stored and
            // fired. For example, two quick calls raise the count to 2 and events are ignored;
            // when the first completes the count drops to 1 and events are accepted again.
            synchronized (this)
            {
                ++outstandingMatlabSelectionCount;
                // disable MATLAB selection property change events
                ignoreMatlabEvents = outstandingMatlabSelectionCount > 1;
            }

            // The request runs later, when MATLAB is idle, and reads figure at that time. A null
            // or empty request selects the figure object itself, not its handle.
            Matlab.whenMatlabIdle(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                Matlab.mtFeval("plottoolfunc",
                                        new Object[]{"setSelection", figure, finalObjsToSelect},
                                        0);
                            }
                            catch (Exception e)
                            {
                                endMatlabSelection();
                                ErrorHandler.showMatlabError("selectObjs");
                                return;
                            }
                            // enable MATLAB selection property change events
                            endMatlabSelection();
                        }
                    });


        }
    }

    /** Marks one setSelection request as completed. */
    private synchronized void endMatlabSelection()
    {
        --outstandingMatlabSelectionCount;
        ignoreMatlabEvents = outstandingMatlabSelectionCount > 1;
    }

    /** Listeners that get notices after the selection changes. */
    private final Vector<MatlabSelectionListener> listeners = new Vector<MatlabSelectionListener>();

    /** Adds a new listener to the set of those who will get a
     * MatlabSelectionEvent whenever the selection changes.
     * Creates and sends the new listener an initial event indicating the
     * current selection. Silently ignores multiple attempts to add the same
     * listener.
     */
    public void addMatlabSelectionListener(final MatlabSelectionListener lsnr)
    {
        if (listeners.contains(lsnr))
        {
            return;
        }
        listeners.add(lsnr);
        // The initial event is delivered on the dispatch thread after this method returns, and it
        // reflects the selection at that later time.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                lsnr.selectionChanged(createMatlabSelectionEvent(getAllSelectedObjects()));
            }
        });
    }

    /**
     * Removes the given listener from the set of those who will get a
     * MatlabSelectionEvent whenever the selection changes.
     * Silently ignores attempts to remove a listener not currently in the
     * list. No effect if deleted.
     */
    public void removeMatlabSelectionListener(MatlabSelectionListener listener)
    {
        if (deleted)
        {
            return;
        }
        if (listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    /**
     * Responds to a change in the Scribe selection by storing the new
     * selection and firing it to the listeners. Ignored if deleted or while
     * MATLAB selection events are ignored.
     */
    public void onScribeSelectionChanged(final Object[] objs)
    {
        if (deleted)
        {
            return;
        }
        if (ignoreMatlabEvents)
        {
            return;
        }
        // The lookup is cleared first so custom objects from the previous selection are never
        // attached to the new one.
        customPanelObjsLookUp.clear();
        // A null selection is stored as an empty array, so getAllSelectedObjects falls back to the
        // figure handle or its proxy.
        selectedObjs = (objs == null) ? new Object[0] : objs;
        if (DEBUG_SELECTION_FLAG)
        {
            if (objs != null)
            {
                System.out.println("M  SelectionManager.onScribeSelectionChanged:  " +
                                objs.length + " objects");

            }
            else
            {
                System.out.println("M  SelectionManager.onScribeSelectionChanged:  " +
                objs);
            }
        }

        // The event is built on the dispatch thread from the selection current at that moment, so
        // several quick changes can each fire the latest selection.
        javax.swing.SwingUtilities.invokeLater(doFireEvents);
    }

    /**
     * Responds to a change in the Scribe selection like the single-argument
     * version, and also records the mapping between the selected objects and
     * the custom panel objects that are reported in their place.
     * @param selectedObjs Components that are selected in Matlab's Plot Tools mode.
     * @param customObjs Custom panel objects that allow Matlab's Property Editor to modify these.
     */
    public void onScribeSelectionChanged(final Object[] selectedObjs,
                                         final Object[] customObjs)
    {
        if(DEBUG_SELECTION_FLAG)
        {
            System.out.println("M  SelectionManager.onScribeSelectionChanged:CustomPanel:  " +
                               (selectedObjs == null ? 0 : selectedObjs.length) + " objects");
        }

        if (deleted)
        {
            return;
        }


        if (ignoreMatlabEvents)
        {
            return;
        }
        customPanelObjsLookUp.clear();
        this.selectedObjs = (selectedObjs == null) ? new Object[0] : selectedObjs;
        final Object[] objs = (customObjs == null) ? new Object[0] : customObjs;

        // Selected and custom objects are paired by index, up to the shorter array. With 3
        // selected and 2 custom objects, only the first two get a mapping, and the third maps to
        // null in the fired event.
        int limit = objs.length < this.selectedObjs.length ?
                    objs.length :this.selectedObjs.length;

        for (int i = 0; i < limit; i++)
        {
            // Pairs with a null on either side get no entry, so the lookup in
            // createMatlabSelectionEvent returns null for that object.
            if (objs[i] != null && this.selectedObjs[i] != null)
            {
                customPanelObjsLookUp.put(this.selectedObjs[i], objs[i]);
            }
        }

        javax.swing.SwingUtilities.invokeLater(doFireEvents);
    }

    /** Asks MATLAB to reset any listeners that may want to communicate
     * with SelectionManager */
    static void retargetSelectionManagerListeners(final Object fig)
    {
        // Runs on the MATLAB thread. Failures are only logged, and nothing happens on the dispatch
        // thread.
        new MatlabWorker()
        {
            public Object runOnMatlabThread()
            {
                try
                {
                    // Without a figure, plottoolfunc receives only the command name.
                    if (fig != null)
                    {
                        Matlab.mtFeval("plottoolfunc",
                                new Object[]{"retargetSelectionManagerListeners", fig},
                                0);
                    }
                    else
                    {
                        Matlab.mtFeval("plottoolfunc",
                                new Object[]{"retargetSelectionManagerListeners"},
                                0);
                    }
                } catch (Exception e)
                {
                    Log.log(e.toString());
                }
                return null;
            }
            public void runOnAWTEventDispatchThread(Object result)
            {
                return;
            }
        }.start();
    }

    /** Must use a running MATLAB */
    private void findFigureHandle()
    {
        try
        {
            // With one requested output, mtFeval returns an array whose first element is the
            // handle.
            figureHandle =
                    ((Object[]) Matlab.mtFeval("javaGetHandles",
                    new Object[]{figure},
                    1))[0];
        }
        catch (Exception e)
        {
            ErrorHandler.showMatlabError("findFigureHandle");
            return;
        }
        // The close listener is created only after a successful lookup. The handle must be a
        // UDDObject for this cast.
        fCloseListener = new UDDFigureBeingDestroyedListener((UDDObject) figureHandle);

    }

    /** Must use a running MATLAB */
    private void findFigureCanvas()
    {
        try
        {
            // The result is cast to Component and becomes the drop target in setupMatlabFigureDnD.
            fCanvas =
                    (java.awt.Component) Matlab.mtFeval("plottoolfunc",
                    new Object[]{"getFigureClientProxy", figureHandle},
                    1);
        }
        catch (Exception e)
        {
            ErrorHandler.showMatlabError("findFigureCanvas");
        }
    }

    /** Must use a running MATLAB */
    private void findPlotManager()
    {
        try
        {
            // No figure is passed, so the same plot manager is asked for regardless of the figure.
            fPlotMgr =
                    Matlab.mtFeval("plottoolfunc", new Object[]{"getPlotManager"}, 1);
        }
        catch (Exception e)
        {
            ErrorHandler.showMatlabError("findPlotManager");
        }
    }

    /** Must use a running MATLAB */
    private void addLsnrsToFigure()
    {
        try
        {
            Matlab.mtFeval("javaAddLsnrsToFigure", new Object[]{figure, this}, 0);
        }
        catch (Exception e)
        {
            ErrorHandler.showMatlabError("addLsnrsToFigure");
        }
    }

    /** Must use a running MATLAB */
    private void addTempLsnrsToAxes()
    {
        try
        {
            Matlab.mtFeval("plottoolfunc",
                    new Object[]{"addFigureSelectionManagerListeners", figureHandle, this},
                    1);
        }
        catch (Exception e)
        {
            ErrorHandler.showMatlabError("addTempLsnrsToAxes: " + e.toString());
       }
    }

    /** Fires the current selection to the listeners unless deleted. */
    private final Runnable doFireEvents = new Runnable()
            {

                public void run()
                {
                    if (deleted)
                    {
                        return;
                    }
                    // this triggers a callback from SelectionManager.listeners.selectionChanged
                    fireSelectionChanged((Vector<Object>) getAllSelectedObjects().clone());
                }
            };

    /** Builds a new Vector of the selected objects. Falls back to the figure
     * handle (or its proxy) when nothing else is selected. */
    private Vector<Object> getAllSelectedObjects()
    {

        Vector<Object> allSelectedObjects = new Vector<Object>();
        final Object[] currentObjs = selectedObjs;
        if (currentObjs != null)
        {
            for (int i = 0; i < currentObjs.length; i++)
            {
                allSelectedObjects.add(currentObjs[i]);
                if(DEBUG_SELECTION_FLAG)
                {
                    System.out.println("S     adding " + currentObjs[i] +
                                       " to allSelectedObjs");
                }
            }
        }
        /* Use figureHandleProxy instead of figureHandle if one was provided. */
        if ( figureHandleProxy != null &&
             (allSelectedObjects.isEmpty() || allSelectedObjects.contains(figureHandle)) )
        {
            allSelectedObjects.remove(figureHandle);
            if (!allSelectedObjects.contains(figureHandleProxy))
            {
               allSelectedObjects.add(figureHandleProxy);
            }
        }
        else if (allSelectedObjects.isEmpty())
        {
            // After the figure is destroyed figureHandle is null, so an empty selection yields a
            // Vector holding a single null.
            allSelectedObjects.add(figureHandle);
        }
        return allSelectedObjects;
    }

    /** Fires the changed selection to whoever is listening. Do not go async
     * here; wrap asynchronous calls before calling this function.
     */
    protected void fireSelectionChanged(Vector<Object> objects)
    {
        if(deleted)
        {
            return;
        }
        if (DEBUG_SELECTION_FLAG)
        {
            System.out.println("S  SelectionManager.fireSelectionChanged to:  " + listeners);
        }
        MatlabSelectionEvent event = createMatlabSelectionEvent(objects);
        // Locks the Vector's own monitor, so add and remove on other threads wait until every
        // listener has been called. Listeners run while the lock is held.
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.size(); i++)
            {
                MatlabSelectionListener MatlabSelectionListener = (MatlabSelectionListener) listeners.get(i);
                if (MatlabSelectionListener != null)
                {
                    MatlabSelectionListener.selectionChanged(event);
                }
            }
        }
    }

    /** Create the appropriate type of MatlabSelectionEvent. Without custom
     * panel objects the event carries only the selection; otherwise it also
     * carries the custom object looked up for each selected object.
     */
    public MatlabSelectionEvent createMatlabSelectionEvent(Vector<Object> allSelectedObjects)
    {
        // With no custom panel objects, the event carries only the selection.
        if (customPanelObjsLookUp.isEmpty())
        {
            return new MatlabSelectionEvent(this, allSelectedObjects);
        }
        Vector<Object> customSelection = (Vector<Object>)allSelectedObjects.clone();
        for(int i = 0; i < customSelection.size(); i++)
        {
            // Each slot takes the custom object for the selected object at the same index, or null
            // if there is none. Selection {a, b} with only a mapped to A gives custom selection
            // {A, null}.
            customSelection.set(i, customPanelObjsLookUp.get(allSelectedObjects.elementAt(i)));
        }

        return new MatlabSelectionEvent(this, allSelectedObjects, customSelection);
    }


    /** Listens for the destruction of the figure and then marks this manager
     * as deleted, clears its state and listeners and removes the drop target
     * from the canvas.
     */
    class UDDFigureBeingDestroyedListener extends UDDListener
    {
        UDDFigureBeingDestroyedListener(UDDObject fig)
        {
            super(fig, fig, "ObjectBeingDestroyed",
                    true);
        }

        public synchronized void execute(UDDObject obj, UDDObject eventData)
        {
            // deleted is set first so the other entry points return early from now on. getFigure
            // and getFigureHandle return null afterwards, and clearing the listeners stops all
            // further events.
            deleted = true;
            figure = null;
            figureHandle = null;
            // clear the selection
            selectedObjs = new Object[0];
            if(DEBUG_SELECTION_FLAG)
            {
                System.out.println("SelectionManager.UDDFigureBeingDestroyedListener");
            }
            listeners.clear();
            if (fCanvas != null)
            {
                // The drop target is removed on the dispatch thread, because the canvas is a Swing
                // component. fCanvas is nulled only inside that task.
                javax.swing.SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // the fig is being deleted so the canvas is going away shortly.
                        fCanvas.setDropTarget(null);
                        fCanvas = null;
                    }
                });
            }
        }
    }


    /**
     * The only place shown where the figure close listener is disposed.
     */
    protected void finalize() throws Throwable
    {
        try
        {
            if (fCloseListener != null)
            {
                fCloseListener.dispose();
            }
        } finally
        {
            super.finalize();
        }
    }

    /** Makes the figure canvas accept dropped workspace variables. */
    private void setupMatlabFigureDnD()
    {
        new DropTarget(fCanvas, new DropListener());
    }

    class DropListener implements DropTargetListener
    {
        public void dragEnter(DropTargetDragEvent e)
        {
        }
        public void dragExit(DropTargetEvent e)
        {
        }

        public void dragOver(DropTargetDragEvent e)
        {
            // Only lists of workspace variables are accepted, and only as a copy.
            if (e.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor))
            {
                e.acceptDrag(DnDConstants.ACTION_COPY);

            } else
            {
                e.rejectDrag();
            }
        }

        public void dropActionChanged(DropTargetDragEvent e)
        {
        }

        public void drop(DropTargetDropEvent e)
        {
            if (!e.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor))
            {
                e.rejectDrop();
                return;
            }

            final Transferable t = e.getTransferable();
            final SimpleVariableDefinition[] vars;
            try
            {
                vars = MLDataFlavor.decodeSimpleVariableListFlavor(t);
            } catch (Exception ioe)
            {
                ErrorHandler.showJavaException("SelectionManager.DropListener.drop", ioe);
                e.rejectDrop();
                return;
            }

            // The drop is refused unless at least one dropped variable is in the workspace with a
            // numeric, logical or object class.
            if (!checkForPlottability(vars))
            {
                e.rejectDrop();
                return;
            }

            e.acceptDrop(DnDConstants.ACTION_COPY);
            if (vars.length > 0)
            {
                String[] varNames = new String[vars.length];
                for (int i = 0; i < vars.length; i++)
                {
                    varNames[i] = vars[i].getVariable();
                }
                Point p = e.getLocation();
                // The drop point is in canvas pixel coordinates, passed as doubles.
                final double[] figurePt = new double[]{p.x, p.y};
                e.dropComplete(true);
                dropVariables(figureHandle, figurePt, varNames);

            }
        }
    }

    /**
     * Plots the dropped variables into the figure at the given point, using
     * the first command that fits the data (a surface plot if MATLAB asks for
     * one, a polar plot for polar axes).
     */
    private static void dropVariables(final Object figure, final double[] figurePt,
            final String[] varNames)
    {

        Vector desc = new Vector();
        for (int i = 0; i < varNames.length; i++)
        {
            String var = varNames[i];
            // The result is 2 for 2-D data, 1 for a row, a column or an object, and 0 otherwise.
            int dims = getDimsForVar(var);
            desc.add(new PlotArgDescriptor(var, new int[]
                    {
                        dims
                    }));
        }
        // Empty only when no variable names were dropped.
        if (desc.isEmpty())
        {
            return;
        }
        PlotArgDescriptor[] descriptors = new PlotArgDescriptor[desc.size()];
        desc.copyInto(descriptors);

        // cmds[0] is the fallback command, so the order returned by possibleCommandsForData
        // decides what gets plotted.
        final PlotCommandDescriptor[] cmds =
                PlotMetadata.possibleCommandsForData(descriptors);
        if (cmds.length == 0)
        {
            return;
        }

        final MatlabWorker worker = new MatlabWorker < Object[]>()
        {

            public Object[] runOnMatlabThread()
            {
                try
                {
                    // Three outputs are requested. Only the second and third are read, each as a
                    // one-element boolean array. Any failure returns null and nothing is plotted.
                    return (Object[]) Matlab.mtFeval("plottoolfunc",
                            new Object[]{"prepareAxesForDnD", figure, figurePt},
                            3);
                } catch (Exception e)
                {
                }
                return null;
            }

            public void runOnAWTEventDispatchThread(Object[] args)
            {
                if (args == null)
                {
                    return;
                }
                final boolean addSurf = ((boolean[]) args[1])[0];
                final boolean polar = ((boolean[]) args[2])[0];

                String cmd = null;
                // A surface command is used only when MATLAB asks for one and a SURF command is
                // among the candidates. Otherwise the first candidate is used.
                if (addSurf)
                {

                    for (int i = 0; i < cmds.length; i++)
                    {
                        if (cmds[i].getType().equals(PlotCommandDescriptor.SURF))
                        {
                            cmd = cmds[i].getMatlabCmd();
                            break;
                        }
                    }
                }
                if (cmd == null)
                {
                    cmd = cmds[0].getMatlabCmd();
                }
                // On polar axes, only commands starting with "plot(" are converted; any other
                // command drops nothing. replace changes every occurrence, e.g. "plot(x,y)"
                // becomes "polarplot(x,y)".
                if (polar)
                {
                    if ( !cmd.startsWith("plot(") )
                    {
                        return;
                    }
                    cmd = cmd.replace("plot(", "polarplot(");
                }

                final String finalCmd = cmd;
                MatlabCallable callable = new MatlabCallable<Void>()
                {
                    public Void call() throws Exception
                    {
                        try
                        {
                            assert figure instanceof UDDObject :
                                    figure == null ? "null" : figure.getClass().getName();
                            UDDObject target = (UDDObject) figure;
                            assert target.isValid();
                            // HandleVisibility is switched on so the figure is visible to the
                            // evaluated command, which does not name it. It is set back after the
                            // command.
                            Object hVisProp = target.getPropertyValue("HandleVisibility");
                            assert hVisProp != null;
                            if (hVisProp instanceof CategoricalVariable)
                            {
                                CategoricalVariable hVis =
                                        (CategoricalVariable) hVisProp;
                                hVis.setValue(hVis.findValueByLabel("on"));
                                target.setPropertyValue("HandleVisibility", hVisProp);
                            }
                            else
                            {
                                target.setPropertyValue("HandleVisibility", 0);
                            }
                            try
                            {
                                MatlabMCR.mtEval(finalCmd);
                            }
                            finally
                            {
                                target.setPropertyValue("HandleVisibility", hVisProp);
                            }
                        } catch (Exception e)
                        {
                            // The warning is issued only with assertions enabled; otherwise the
                            // exception is dropped silently.
                            assert DebugUtils.warning(e.getMessage());
                        }
                        return null;
                    }

                    public void callOnEdt(Void result, boolean wasException)
                    {
                        // no-op
                    }
                };
                // Already on the MATLAB thread the callable runs at once; otherwise it is queued.
                if (MatlabEventQueue.isMatlabThread())
                {
                    try
                    {
                        callable.call();
                    } catch (Exception e)
                    {
                        Log.log(e.toString());
                    }
                }
                else
                {
                    MatlabEventQueue.invoke(callable);
                }
            }
        };

        // On the MATLAB thread both halves run synchronously here, so the second half runs on the
        // MATLAB thread rather than the dispatch thread.
        if (MatlabEventQueue.isMatlabThread())
        {
            try
            {
                worker.runOnAWTEventDispatchThread(worker.runOnMatlabThread());
            } catch (Exception ex)
            {
                Log.log(ex.toString());
            }
        }
        else
        {
            worker.start();
        }
    }

    private boolean checkForPlottability(SimpleVariableDefinition[] vars)
    {
        boolean plottable = false;
        // A fresh workspace model is built for every call and released with unregisterInterests.
        // Column 0 holds the variable name.
        MatlabWorkspaceModel model = new MatlabWorkspaceModel();
        final int CLASS = model.CLASS();
        final int count = model.getRecordCount();
        for (int i = 0; i < count; i++)
        {
            String name = (String) model.getValueAt(i, 0);
            for (int k = 0; k < vars.length; k++)
            {
                if (vars[k].getVariable().equals(name))
                {
                    String clzz = (String) model.getValueAt(i, CLASS);
                    if (WorkspaceFilter.getNumericFilter().accept(clzz)
                            || WorkspaceFilter.getLogicalFilter().accept(clzz)
                            || WorkspaceFilter.getObjectFilter().accept(clzz))
                    {
                        // One plottable variable is enough to accept the whole drop.
                        plottable = true;
                    } // else do not change plottability. We may have had a successful variable before
                } // else skip this one
            }
        }
        model.unregisterInterests();
        model = null;
        return plottable;
    }

    private static int getDimsForVar(String var)
    {
        // Stays 1 when the variable is not in the workspace. If the name matches several records,
        // the last one wins.
        int result = 1;
        MatlabWorkspaceModel model = new MatlabWorkspaceModel();
        final int count = model.getRecordCount();
        final int SIZE = model.SIZE();
        final int CLASS = model.CLASS();
        for (int i = 0; i < count; i++)
        {
            String name = (String) model.getValueAt(i, 0);
            if (name.equals(var))
            {
                String size = (String) model.getValueAt(i, SIZE);
                String clss = (String) model.getValueAt(i, CLASS);
                if (WorkspaceFilter.get2DFilter().accept(size))
                {
                    result = 2;
                }
                else if (WorkspaceFilter.getRowFilter().accept(size)
                        || WorkspaceFilter.getColumnFilter().accept(size)
                        || WorkspaceFilter.getObjectFilter().accept(clss))
                {
                    result = 1;
                }
                else
                {
                    result = 0;
                }
            }
        }

        model.unregisterInterests();
        model = null;
        return result;
    }

    private final MatlabListener plotCmdListener = new MatlabListener()
    {
        public void matlabEvent(MatlabEvent ev)
        {
            Object result = ev.getResult();
            // The instanceof test also rules out null. Empty results and any text containing
            // "Warning" produce no dialog.
            if (result != null
                    && result instanceof String
                    && !((String) result).equals("")
                    && ((String) result).indexOf("Warning") == -1)
            {
                JOptionPane.showMessageDialog(null, result,
                        "MATLAB Plot Error", JOptionPane.ERROR_MESSAGE);
            }

        }
    };

    /**
     * Keeps only those selected objects that also appear in the given array,
     * in selection order. Clears the selection if the array is null or empty.
     */
    public void updateSelectedObjectArray(Object[] sourceArray)
    {
        // Must be called on the MATLAB thread; the assert checks this only with assertions
        // enabled. No selection event is fired here.
        assert NativeMatlab.nativeIsMatlabThread();
        if (sourceArray == null || sourceArray.length == 0)
        {
            selectedObjs = new Object[0];
            if (getDebugState())
            {
                System.out.println("S  SelectionManager.updateSelectedObjectArray: selectedObjs = new Object[0]");
            }
            return;
        }

        // keep the selected objects that are also in sourceArray, in selection order.
        List mergedArray = new ArrayList();
        // The result keeps the order of selectedObjs, not sourceArray, and null source entries
        // never match. Selected [a, b, c] with source [c, a] gives [a, c].
        for (int i = 0; i < selectedObjs.length; i++)
        {
            for (Object j : sourceArray)
            {
                if (j != null && j.equals(selectedObjs[i]))
                {
                    mergedArray.add(j);
                    break;
                }
            }
        }
        selectedObjs = mergedArray.toArray(new Object[0]);
        if (getDebugState() && mergedArray.isEmpty())
        {
            System.out.println("S  SelectionManager.updateSelectedObjectArray: sourceArray.length = " +
                    sourceArray.length);
            for (int k = 0; k < sourceArray.length; k++)
            {
                System.out.println("S  SelectionManager.updateSelectedObjectArray: sourceArray[k]" +
                        sourceArray[k]);
            }
            System.out.println("S  SelectionManager.updateSelectedObjectArray: selectedObjs.length = " + selectedObjs.length);
            for (int k = 0; k < selectedObjs.length; k++)
            {
                System.out.println("S  SelectionManager.updateSelectedObjectArray: selectedObjs[k]" +
                        selectedObjs[k]);
            }

        }
    }

    public void purgeSelectedObjectArray(Object[] sourceArray)
    {
        assert NativeMatlab.nativeIsMatlabThread();
        // sourceArray must not be null. No selection event is fired here.
        for (Object obj : sourceArray)
        {
            selectedObjs = purgeObjectFromArray(obj, selectedObjs);
        }

        if (getDebugState())
        {
            System.out.println("S  SelectionManager.purgeSelectedObjectArray: length(selectedObjs) = " + Integer.toString(selectedObjs.length));
            for (int k = 0; k < sourceArray.length; k++)
            {
                System.out.println("S  SelectionManager.purgeSelectedObjectArray: sourceArray[k]" +
                        sourceArray[k]);
            }
            for (int k = 0; k < selectedObjs.length; k++)
            {
                System.out.println("S  SelectionManager.purgeSelectedObjectArray: sourceArray[k]" +
                        selectedObjs[k]);
            }


        }
    }

    /**
     * Used by purgeSelectedObjectArray to remove an object from the
     * selectedObjs array.
     * @param target the object we are trying to remove from the selectedObjs array
     * @param objectArray the array to remove it from
     */
    private Object[] purgeObjectFromArray(Object target, Object[] objectArray)
    {
        // Verify that we need to modify the selectedObject array.
        boolean revisedLength = false;
        // When target is absent, the same array instance is returned unchanged.
        Object[] result = objectArray;
        for (int k = 0; k < objectArray.length; k++)
        {
            if (objectArray[k].equals(target))
            {
                revisedLength = true;
                break;
            }
        }

        if (!revisedLength)
        {
            return result;
        }
        // Selected [a, b, c] with target b gives [a, c].
        result = new Object[objectArray.length - 1];
        // The target object is present in the current selection array, so we must
        // prune it.
        int count = 0;
        for (int k = 0; k < objectArray.length; k++)
        {
            if (objectArray[k] == null)
            {
                result[count] = null;
            }
            else if (!objectArray[k].equals(target))
            {
                result[count] = objectArray[k];
                count++;
            }
        }
        return result;
    }

} // end of class SelectionManager

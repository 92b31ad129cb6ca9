package com.mathworks.page.dtplottool;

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

/** To manage selections - which Java objects are "currently" selected.<br>
 *  The purpose of the selection manager is to allow Bean classes to
 *  "know" what objects are currently selected and respond accordingly.
 *  There is a SelectionManager instance per figure window.
 *  <p>
 *  When nothing is selected, the figure (or its proxy) is the
 *  current selection. */
public class SelectionManager {

   private boolean DEBUG_SELECTION_FLAG = false;

   private Object figure;
   private Object figureHandle;
   private Object figureHandleProxy = null;
   private Matlab matlab;
   private Object fPlotMgr;
   private Component fCanvas; // java canvas aka AxisComponent in the plottools
                              // package
   private Object[] selectedNonScribeObjs = new Object[0];
   private Object[] selectedScribeObjs = new Object[0];
   private Vector allSelectedObjs = new Vector();
   private boolean ignoreMatlabEvents = false;
   private Object lastObj;
   private boolean deleted = false;
   private UDDListener fCloseListener;

   // Runs the setup steps for the figure
   private Runnable doInitialization = new Runnable() {
      public void run() {
         findFigureHandle();
         findFigureCanvas();
         findPlotManager();
         addLsnrsToFigure();
         addTempLsnrsToAxes();
         setupMatlabFigureDnD();
      }
   };

   /** Returns the list of objects that are currently selected. */
   public Vector getSelectedObjects() {
      // Callers get a copy, so changing the returned Vector never alters the selection this
      // manager holds.
      if (allSelectedObjs == null) {
         return new Vector();
      }
      return (Vector)allSelectedObjs.clone();
   }

   public Object getFigure() {
      return figure;
   }

   public Object getFigureHandle() {
      return figureHandle;
   }

   public Object getPlotManager() {
      return fPlotMgr;
   }

   public Component getFigureCanvas() {
      return fCanvas;
   }

   /** Sets the object that stands in for the figure in the selection
    *  when nothing is selected. */
   public void setFigureHandleProxy(Object figureHandleProxy) {
      this.figureHandleProxy = figureHandleProxy;
   }

   private boolean fIsShowingTools = false;

   public boolean isShowingTools() {
      return fIsShowingTools;
   }

   public void setShowingTools(boolean isShowingTools) {
      fIsShowingTools = isShowingTools;
   }

   /** Select the given objects.
    *  These should be java objects.
    *  If the list is null or empty, the figure is selected. */
   public void selectObjs(Vector v) {
      if (deleted) {
         return;
      }
      if (DEBUG_SELECTION_FLAG) {
         System.out.println("S  SelectionManager.selectObjs: objs = " + v);
      }
      final Object objsToSelect;
      // A null or empty Vector selects the figure instead of an empty list.
      if ((v != null) && (v.size() > 0)) {
         // The Vector is cloned and turned into an array now, so later changes to v by the caller
         // cannot reach the deferred MATLAB call.
         objsToSelect = ((Vector)v.clone()).toArray();
      } else {
         objsToSelect = figure;
      }

      // This flag stays true while the setSelection request is pending. Both the success path and
      // the failure path below reset it.
      ignoreMatlabEvents = true;

      if (Matlab.isMatlabAvailable()) {
         Matlab.whenMatlabReady(new Runnable() {
            public void run() {
               try {
                  Matlab.mtFeval("plottoolfunc", new Object[] { "setSelection",
                        figure, objsToSelect }, 0);
               } catch (Exception e) {
                  ignoreMatlabEvents = false;
                  ErrorHandler.showMatlabError("selectObjs", matlab);
                  return;
               }
               ignoreMatlabEvents = false;
            }
         });

      }
   } // selectObjs

   private Vector listeners =
      new Vector();

   /** Add a component to listen for selection changes. <br>
    *  When this method is called, it fires a MatlabSelectionEvent
    *  to this listener later on the event dispatch thread.
    *  Adding the same listener twice is a noop. */
   public void addMatlabSelectionListener(
         final MatlabSelectionListener lsnr) {
      // Duplicates are detected with Vector.contains, which compares with equals.
      if (listeners.contains(lsnr)) {
         return;
      }
      listeners.add(lsnr);
      // fire one message to this new listener
      //   call in invoke later so that listener can be added before
      //   firing
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            lsnr.selectionChanged(new MatlabSelectionEvent(SelectionManager.this,
                  getSelectedObjects()));
         }
      });
   }

   public void removeMatlabSelectionListener(MatlabSelectionListener lsnr) {
      if (deleted) {
         return;
      }
      if (listeners.contains(lsnr)) {
         listeners.remove(lsnr);
      }
   }

   /** Event handler for when a non-scribe object is selected.<br>
    *  This includes re-selection events. */
   public void onNonScribeSelectionChanged(Object[] objs) {
      if (deleted) {
         return;
      }
      if (DEBUG_SELECTION_FLAG) {
         if ((objs != null) && (objs.length > 0)) {
            System.out.println("M  SelectionManager.onNonScribeSelectionChanged:  " + objs[0]+", ignoreMatlabEvents = " + ignoreMatlabEvents);
         } else {
            System.out.println("M  SelectionManager.onNonScribeSelectionChanged:  null");
         }
      }
      // A null array is stored as an empty array, so doFireEvents and purgeObjectFromArray can
      // iterate without their own null handling.
      selectedNonScribeObjs = (objs == null ? new Object[0] : objs);
      
      // The rebuild and firing happen later on the event dispatch thread. Several changes queued
      // before it runs each trigger a rebuild, and each rebuild reads the latest arrays.
      SwingUtilities.invokeLater(doFireEvents);
   }

   /** Event handler for when a scribe object is selected. */
   public void onScribeSelectionChanged(Object[] objs) {
      if (deleted) {
         return;
      }
      selectedScribeObjs = (objs == null ? new Object[0] : objs);
      if (DEBUG_SELECTION_FLAG) {
         if (objs != null) {
            System.out.println("M  SelectionManager.onScribeSelectionChanged:  " + objs.length + " objects");
         } else {
            System.out.println("M  SelectionManager.onScribeSelectionChanged:  null");
         }
      }
      SwingUtilities.invokeLater(doFireEvents);
   }

   private MatlabListener selectLastObjLsnr = new MatlabListener() {
      public void matlabEvent(MatlabEvent evt) {
         if (evt.getStatus() != 0) {
            ErrorHandler.showMatlabError("setSelection", evt,
                  matlab);
         }
      }
   };

   public SelectionManager(Object fig) {

      this.figure = fig;
      this.matlab = new Matlab();
      if (Matlab.isMatlabAvailable()) {
         // Off the event dispatch thread, initialization runs synchronously, so the getters are
         // populated when the constructor returns.
         if (!SwingUtilities.isEventDispatchThread()) {
            // off the event dispatch thread, initialize right away
            doInitialization.run();
         } else {
            // On the event dispatch thread, initialization waits for MATLAB to be ready. Until
            // then the figure handle, canvas and plot manager getters return null.
            Matlab.whenMatlabReady(doInitialization);
         }
      }
   }

   private void findFigureHandle() {
      // Get the real figure handle
      try {
         Object[] retVal = (Object[])Matlab.mtFeval("javaGetHandles",
               new Object[] { figure }, 1);
         figureHandle = retVal[0];
      } catch (Exception e) {
         ErrorHandler.showMatlabError("findFigureHandle", matlab);
         return;
      }

      // The figure handle is the initial selection, so getSelectedObjects is non-empty before the
      // first selection event.
      this.allSelectedObjs.add(this.figureHandle);

      // Setup the UDD listeners.
      // The following listener listens for new axes.  When one is added, it adds a listener to it for delete events:
      new UDDFigureChildAddedListener((UDDObject)figureHandle); // no reference to return value needed
      new UDDFigureChildRemovedListener((UDDObject)figureHandle); // no reference to return value needed
      // Only this listener is kept, so finalize can dispose it.
      fCloseListener = new UDDFigureBeingDestroyedListener((UDDObject)figureHandle); 
   }

   private void findFigureCanvas() {
      try {
         this.fCanvas = (Component)Matlab.mtFeval("plottoolfunc",
               new Object[] { "getAxisComponent", figureHandle }, 1);
      } catch (Exception e) {
         ErrorHandler.showMatlabError("findFigureCanvas", matlab);
         return;
      }
   }

   private void findPlotManager() {
      try {
         this.fPlotMgr = Matlab.mtFeval("plottoolfunc", new Object[] { "getPlotManager",figureHandle }, 1);
      } catch (Exception e) {
         ErrorHandler.showMatlabError("findPlotManager",matlab);
         return;
      }
   }
   
   private void addLsnrsToFigure() {
      // Add the listener
      try {
         Matlab.mtFeval("javaAddLsnrsToFigure", new Object[] { figure, this },0);
      } catch (Exception e) {
         ErrorHandler.showMatlabError("addLsnrsToFigure", matlab);
         return;
      }
   }

   private void addTempLsnrsToAxes() {
      // Add child-removed listeners to the axes already in the figure
      Object[] a;
      try {
         a = (Object[]) Matlab.mtFeval("plottoolfunc", new Object[] {
               "getFigureChildrenList", figureHandle },
               1);
      } catch (Exception e) {
         ErrorHandler.showMatlabError("addTempLsnrsToAxes", matlab);
         return;
      }

      for (int idx = 0; idx < a.length; idx++) {
         // Only children whose runtime class name begins with "axes" get a child-removed listener.
         if (a[idx].getClass().getName().startsWith("axes")) {
            new UDDAxesChildRemovedListener((UDDObject) a[idx]);
         } // if
      } // for idx
   } // addTempLsnrsToAxes

   private Runnable doFireEvents = new Runnable() {
      public void run() {
         // After the figure is destroyed allSelectedObjs is null, so the rebuild must stop here.
         if (deleted) { return; }
         // Rebuild the list of all selected objects.
         allSelectedObjs.clear();
         if (selectedNonScribeObjs != null) {
            for (int idx=0; idx<selectedNonScribeObjs.length; idx++) {
               allSelectedObjs.add(selectedNonScribeObjs[idx]);
               if (DEBUG_SELECTION_FLAG) {
                  System.out.println("S     adding " + selectedNonScribeObjs[idx] + " to allSelectedObjs");
               }
            }
         }
         if (selectedScribeObjs != null) {
            for (int idx=0; idx<selectedScribeObjs.length; idx++) {
               allSelectedObjs.add(selectedScribeObjs[idx]);
               if (DEBUG_SELECTION_FLAG) {
                  System.out.println("S     adding " + selectedScribeObjs[idx] +" to allSelectedObjs");
               }
            }
         }

         // After a rebuild the list is never empty. The proxy, if one was set, takes precedence
         // over the figure handle.
         if (allSelectedObjs.size()== 0) {
            // Nothing selected means the figure is the default selection.
            if (figureHandleProxy != null) {
               allSelectedObjs.add(figureHandleProxy);
            } else {
               allSelectedObjs.add(figureHandle);
            }
         }
         if (DEBUG_SELECTION_FLAG) {
            System.out.println("S  SelectionManager.doFireEvents:  "+allSelectedObjs) ;
         }
         // Listeners receive a copy, so a later rebuild cannot change an event they still hold.
         fireSelectionChanged((Vector)allSelectedObjs.clone());
      }
   };

   /** Notify interested parties that the selection changed to the new value. */
   protected void fireSelectionChanged(Vector newSelection) {
      if (deleted) { return; }
      
      if (DEBUG_SELECTION_FLAG) {
         System.out.println("S  SelectionManager.fireSelectionChanged to:  " + listeners);
      }
      
      MatlabSelectionEvent evt =
         new MatlabSelectionEvent(this,newSelection);
      // Vector's add and remove lock the Vector itself, so holding this lock keeps the list from
      // changing during the loop.
      synchronized (listeners) {
         if (listeners == null) {
            return;
         }
         for (int idx = 0; idx < listeners.size(); idx++) {
            MatlabSelectionListener listener = 
               (MatlabSelectionListener)listeners.get(idx);
            if (listener != null) {
               listener.selectionChanged(evt);
            }
         }
      }
   }

   // Internal Classes

   /** Listener that alerts us when the figure is being destroyed,
      so that the references held for it can be released. */
   class UDDFigureBeingDestroyedListener extends UDDListener {
      UDDFigureBeingDestroyedListener(UDDObject obj) {
         super(obj, obj, "ObjectBeingDestroyed", true);
      }

      /**
       * After this runs, deleted is true, so every entry point that checks it returns early. The
       * drop target is removed from the canvas, so drops on it are no longer handled.
       */
      public synchronized void execute(UDDObject source, UDDObject ev) {
         // Must not listen after this point
         if (fCanvas != null) {
            fCanvas.setDropTarget(null);
         }
         deleted = true;
         figure = null;
         figureHandle = null ;
         matlab= null;         
         selectedNonScribeObjs = new Object[0];
         selectedScribeObjs = new Object[0];
         allSelectedObjs = null;
         lastObj = null;
         listeners.clear();
         
      } // execute
   } // UDDFigureBeingDestroyedListener

   /**
    * The close listener is disposed only when this manager is garbage collected.
    */
   protected void finalize() throws Throwable {
      if (fCloseListener != null) {
         fCloseListener.dispose();
      }
   }

   // Setups a DropListener on the canvas component
   private void setupMatlabFigureDnD() {
      // The DropTarget constructor registers itself on fCanvas, so no reference needs to be kept.
      new DropTarget(fCanvas, new DropListener());
   }

   // Internal class for managing DnD on the canvas
   class DropListener implements DropTargetListener {
      public void dragEnter(DropTargetDragEvent e) {
      }

      public void dragExit(DropTargetEvent e) {
      }

      /**
       * Only a simple variable list can be dropped, and only as a copy.
       */
      public void dragOver(DropTargetDragEvent e) {
         if (e.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
            e.acceptDrag(DnDConstants.ACTION_COPY);
         } else {
            e.rejectDrag();
         }
      }

      public void dropActionChanged(DropTargetDragEvent e) {
      }

      public void drop(DropTargetDropEvent e) {
         // Check that the necessary flavor is present
         if (!e.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) {
            e.rejectDrop();
            return;
         }

         Transferable cf= e.getTransferable(); 
         
         SimpleVariableDefinition[] defs = null;
         try {
            defs = MLDataFlavor.decodeSimpleVariableListFlavor(cf);
         } catch (Exception ex) {
            ErrorHandler.showJavaException("SelectionManager.DropListener.drop",ex);
            e.rejectDrop();
            return;
         }

         // Check that we can plot the given variables
         if (!checkForPlottability(defs)) {
            e.rejectDrop();
            return;
         }

         // Okay, everything is okay, so accept the drop
         e.acceptDrop(DnDConstants.ACTION_COPY);

         // Now issue a plot command with the given coordinates
         if (defs.length > 0) {

            // Add the variables to the PlotArgDescriptor[] 
            Vector v = new Vector();
            for (int i=0; i<defs.length; i++) {
               String varName = defs[i].getVariable();
               // For example, a 2-D size gives 2, a row or column gives 1, any other size gives 0,
               // and a name not found in the workspace gives 1.
               int dims = getDimsForVar(varName);
               v.add(new PlotArgDescriptor(varName,new int[] {dims}));
            }

            if (v.size()==0) {
               e.dropComplete(false);
               return;
            }

            PlotArgDescriptor[] args = new PlotArgDescriptor[v.size()];
            v.copyInto(args);

            // Now find the possible plot commands for these variables
            final PlotCommandDescriptor[] cmds = PlotMetadata.possibleCommandsForData(args);
            if (cmds.length == 0) { e.dropComplete(false); return; }

            // Now that we have all of the infomation, prepare the axes, then issue the plot command.
            
            // Get the points on which to plot
            Point p = e.getLocation();
            // The drop point is in canvas pixel coordinates and is sent to MATLAB as the pair [x,
            // y].
            final double[] dblPts = new double[] {(double)p.x,(double)p.y};
            
            // Signal to the DnD operation that the drop was a success even if
            // the plot doesn't work
            e.dropComplete(true);
            
            MatlabListener lsnr = new MatlabListener() {
               public void matlabEvent(MatlabEvent evt) {
                  // result[1] is a boolean array whose first element says whether a surface plot
                  // is needed.
                  if (evt.getStatus() != 0 || !(evt.getResult() instanceof Object[])) {
                     ErrorHandler.showMatlabError("prepareAxesForDnD", evt, matlab);
                     return;
                  }
                  Object[] result = (Object[]) evt.getResult();
                  Object axes = result[0];
                  boolean[] needsSurface = (boolean[])result[1];
                  String plotCmdStr = null;
                  
                  // First pick out the surface plot command if we need one
                  if (needsSurface[0]) {
                     for (int i=0; i<cmds.length; i++) {
                        if (cmds[i].getType().equals(PlotCommandDescriptor.SURF)) {
                           plotCmdStr = cmds[i].getMatlabCmd();
                           break;
                        }
                     }
                  }
                  
                  // If we didn't find a valid surface command or we didn't need
                  // it, then pick out the first available one
                  if (plotCmdStr == null) {
                     // Without a surface need or a SURF command, the first candidate command is
                     // used.
                     plotCmdStr = cmds[0].getMatlabCmd();
                  }
                  
                  // Finally, evaluate the plot command
                  matlab.eval(plotCmdStr,plotCmdListener);
               }
            };
            
            // Notify the plot figure about the objects being dropped on it.
            matlab.feval("plottoolfunc", new Object[] { "prepareAxesForDnD",figureHandle,dblPts },2, lsnr);
         } // if
      } // drop
   } // class DropListener

   // Determines whether the given variables can be plotted.
   private boolean checkForPlottability(SimpleVariableDefinition[] defs) {
      // The result is true as soon as any dropped variable found in the workspace has a numeric or
      // logical class. For example, dropping {a, b} with a double and b a cell returns true. An
      // empty defs array returns false.
      boolean okay = false;
      MatlabWorkspaceModel model = new MatlabWorkspaceModel();
      int size = model.SIZE();
      int classCol = model.CLASS();
      int numVar = model.getRecordCount();

      for (int i=0; i<numVar; i++) {
         // Column 0 of the workspace model holds the variable name.
         String varName = (String)model.getValueAt(i,0);

         for (int j=0; j<defs.length; j++) {
            if (defs[j].getVariable().equals(varName)) {

               // Check that it is numeric or logical
               String classStr = (String)model.getValueAt(i,classCol);
               WorkspaceFilter fil = WorkspaceFilter.getNumericFilter();
               WorkspaceFilter fil2 = WorkspaceFilter.getLogicalFilter();
               if (fil.accept(classStr) || fil2.accept(classStr)) {
                  okay = true;
               }
            }
         }
      }
      // Each call builds its own workspace model, so its registration is released before
      // returning.
      model.unregisterInterests();
      model = null;
      return okay;
   }

   // Returns the number of dimensions of a given variable.
   private int getDimsForVar(String var) {
      // If the name appears more than once, the last match decides the result.
      int dims = 1;

      MatlabWorkspaceModel model = new MatlabWorkspaceModel();
      int numVar = model.getRecordCount();
      int sizeCol = model.SIZE();
      int classCol = model.CLASS();

      for (int i=0; i<numVar; i++) {
         String varName = (String)model.getValueAt(i,0);
         if (varName.equals(var)) {
            String varSize = (String)model.getValueAt(i,sizeCol);
            WorkspaceFilter fil = WorkspaceFilter.get2DFilter();

            if (fil.accept(varSize)) {
               dims = 2;
            } else {
               fil = WorkspaceFilter.getRowFilter();
               if (fil.accept(varSize)) {
                  dims = 1;
               } else {
                  fil = WorkspaceFilter.getColumnFilter();
                  if (fil.accept(varSize)) {
                     dims = 1;
                  } else {
                     dims = 0;
                  }
               }
            }
         }
      }

      model.unregisterInterests();
      model = null;

      return dims;
   }

   /** Check the result of the plot command. */
   private MatlabListener plotCmdListener = new MatlabListener() {
      public void matlabEvent(MatlabEvent evt) {
         Object result = evt.getResult();
         // if the result of the eval is a non-empty message without a warning, then tell the user
         if (result != null & result instanceof String) {
            String msg = (String) result;
            if (!msg.equals("") && (msg.indexOf("Warning") == -1)) {
               JOptionPane.showMessageDialog(null,msg,"MATLAB Plot Error",
                     JOptionPane.ERROR_MESSAGE);
            }
         }
      }
   };

   class UDDFigureChildAddedListener extends UDDListener {
      UDDFigureChildAddedListener(UDDObject obj) {
         super(obj, obj, "ObjectChildAdded", true);
      }
      
      public void execute(UDDObject source, UDDObject ev) {
         UDDObject child = (UDDObject)ev.getPropertyValue("Child");
         if (child == null) {return;}
         if (isAxes(child)) {
            if (DEBUG_SELECTION_FLAG) {
               System.out.println("New axes:  "
                  + child.getClass().getName());
            }
            new UDDAxesChildRemovedListener(child);
         }
      }
   } // UDDFigureChildAddedListener

   class UDDFigureChildRemovedListener extends UDDListener {
      UDDFigureChildRemovedListener(UDDObject obj) {
         super(obj, obj, "ObjectChildRemoved", true);
      }

      public void execute(UDDObject source, UDDObject ev) {
         UDDObject child = (UDDObject)ev.getPropertyValue("Child");
         if (DEBUG_SELECTION_FLAG) {
            System.out.println("M  SelectionManager.UDDFigureChildRemoved: child = "+child);
         }
         if (child == null) {return;}
         // Removing a context menu leaves the selection untouched.
         if (!isContextMenu(child)) {
            // The removed component may have been selected, so clear all selections that it is a part of
            selectedNonScribeObjs = purgeObjectFromArray(child, selectedNonScribeObjs);
            selectedScribeObjs = purgeObjectFromArray(child, selectedScribeObjs);
         }
      }
   } // UDDFigureChildRemovedListener

   // Used to listen for removal of the children of an axes
   class UDDAxesChildRemovedListener extends UDDListener {
      UDDAxesChildRemovedListener(UDDObject obj) {
         super(obj, obj, "ObjectChildRemoved", true);
      }

      public void execute(UDDObject source, UDDObject ev) {

         UDDObject child = (UDDObject)ev.getPropertyValue("Child");
         if (DEBUG_SELECTION_FLAG) {
            System.out.println("M  SelectionManager.UDDAxesChildRemoved: child = "+child);
         }
         
         if (child == null) {return;}
         
         // The removed component may have been selected, so clear all
         // selections that it is a part of
         selectedNonScribeObjs = purgeObjectFromArray(child, selectedNonScribeObjs);
         selectedScribeObjs = purgeObjectFromArray(child, selectedScribeObjs);
         
      } // execute
   } // UDDAxesChildRemovedListener

   private boolean isAxes(Object udd) {
      // Axes are recognized only by the runtime class name prefix.
      return udd.getClass().getName().startsWith("axesBeanAdapter");
   }

   private boolean isContextMenu(Object udd) {
      return udd.getClass().getName().startsWith("uicontextmenu");
   }

   /** Returns a list of objects with the given object removed from it if present. **/
   private Object[] purgeObjectFromArray(Object obj, Object[] array) {
      // Look for the given object in the list
      boolean found = false;
      for (int i=0; i<array.length; i++) {
         if (array[i].equals(obj)) {
            found = true;
            break;
         }
      }
      
      // If not found, then don't remove it
      if (!found) { return array;}

      Object[] newArray = new Object[array.length-1];
      int idx = 0;
      for (int i=0; i<array.length; i++) {
         if (array[i] == null) {
            newArray[idx] = null;
         }
         else if (!array[i].equals(obj)) {
            newArray[idx] = array[i];
            idx++;
         }
      }
      return newArray;
   }
}

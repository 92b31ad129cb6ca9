/*
 * Accepts drag-and-drop onto a tree and hands each drop to a MATLAB callback. While dragging,
 * dragOver accepts only when the node nearest the pointer lies strictly below the view node root
 * and the current selection is a leaf or a direct child of the time series root. On drop, the drop
 * is accepted as a copy, and the callback receives the tree object and the drop coordinates.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.hg.peer.UITreePeer;
import com.mathworks.hg.peer.event.UITreeDropListener;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJTree;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/*
 * Drop listener for the tree that accepts drops below the view node root
 * and forwards them to a MATLAB callback.
 */

public class TreeDropAdaptor extends UITreeDropListener implements DropTargetListener {

   /**
    * Engine handle used to call the callback by name with feval.
    */
   public Matlab                      fMatlab;
   public UDDObject                   objArg;
   public String                        callbackFcn;
   /**
    * Both root paths are set from the constructor and read on every drag event, so viewnodeRoot
    * must be non-null before dragging starts.
    */
   public MJTree               targetTree              =   null;
   public TreePath             timeseriesRoot          =   null;
   public TreePath             viewnodeRoot            =   null;

   public TreeDropAdaptor(UDDObject uiTreeObj, String stateChangedCallback, UITreePeer treePeer, TreePath timeSeriesRoot, TreePath viewNodeRoot) {
      super ( treePeer );
      fMatlab = new Matlab();
      objArg= uiTreeObj;
      callbackFcn= stateChangedCallback;
      targetTree = treePeer.getTree();
      timeseriesRoot = timeSeriesRoot;
      viewnodeRoot = viewNodeRoot;
   }

   public void dragOver (DropTargetDragEvent  dtde) {
       
      Point location = dtde.getLocation();
      // The closest path is used, so a pointer below the last row still maps to the nearest row's
      // path.
      TreePath destinationPath = targetTree.getClosestPathForLocation((int)location.getX(), (int)location.getY());

      // The view node root itself is excluded. Only its descendants are valid targets, and only
      // when something is selected.
      if (!viewnodeRoot.equals(destinationPath) && (viewnodeRoot.isDescendant(destinationPath)) && targetTree.getSelectionPath() != null && (((TreeNode)targetTree.getLastSelectedPathComponent()).isLeaf() || targetTree.getSelectionPath().getParentPath().equals(timeseriesRoot))) {
          acceptDrag(dtde, dtde.getDropAction());
      }
      else {
          rejectDrag(dtde);
      }
      // The superclass is notified whether the drag was accepted or rejected.
      super.dragOver(dtde);
      
   }


   public void drop(DropTargetDropEvent dtde) {
       Object[] args;
       try {

           Transferable tr = dtde.getTransferable();
           java.awt.datatransfer.DataFlavor[] flavors = tr.getTransferDataFlavors();

           //TODO: Validate the type of data dropped to be exactly what is to be accepted before
           // accepting the drop !!!
           
           if (flavors.length > 0) {

               // Accept the drop as a copy
               dtde.acceptDrop (DnDConstants.ACTION_COPY);

               // The callback arguments are the tree object, then the x and y drop positions as
               // Doubles.
               args= new Object[3];

               args[0]= objArg;
               args[1] = new Double(dtde.getLocation().getX());
               args[2] = new Double(dtde.getLocation().getY());

            // Call the MATLAB callback with the drop location

               fMatlab.feval( callbackFcn, args, 0, (CompletionObserver) null);

               // The drop is reported complete as soon as feval returns, since no completion
               // observer is passed.
               dtde.dropComplete(true);
               
           }
       } catch (Exception e) {
           e.printStackTrace();
           dtde.rejectDrop();
       }
   }
}

package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJTree;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Encapsulates a MATLAB callback for nodes being dropped onto the SourceTree.
 */
public class TreeDropAdaptor implements DropTargetListener {

    public Matlab fMatlab;
    public UDDObject objArg;
    public String callbackFcn;
    public MJTree targetTree = null;
    public TreePath timeseriesRoot = null;
    public TreePath viewnodeRoot =null;

    public TreeDropAdaptor(UDDObject objectArg, String callbackFcnArg, MJTree targetTreeArg, TreePath rootPathArg, TreePath vwndPathArg) {
        //****** create a MATLAB Connection
        fMatlab = new Matlab();
        objArg = objectArg;
        callbackFcn = callbackFcnArg;
        targetTree = targetTreeArg;
        timeseriesRoot = rootPathArg;
        viewnodeRoot =vwndPathArg;
    }
    public void dragEnter(DropTargetDragEvent e) {
    }
    public void dragExit(DropTargetEvent e) {
    }
    public void dragOver(DropTargetDragEvent e) {
        //accept the drag only below the view node root, and only for a selected leaf
        //or a direct child of the timeseries root
	Point p = e.getLocation();
	TreePath dropPath = targetTree.getClosestPathForLocation((int) p.getX(), (int) p.getY());
	// Rejects a drop on the view node root itself, or outside its subtree. Also rejects it unless
	// the selected node is a leaf or a direct child of the timeseries root.
	if (viewnodeRoot.equals(dropPath) || !viewnodeRoot.isDescendant(dropPath) || targetTree.getSelectionPath() == null || !(
                    ((TreeNode)targetTree.getLastSelectedPathComponent()).isLeaf() ||
                    targetTree.getSelectionPath().getParentPath().equals(timeseriesRoot)))
            e.rejectDrag();
	else e.acceptDrag(e.getDropAction());
    }
    public void dropActionChanged ( DropTargetDragEvent e ) {
    }
    public void drop ( DropTargetDropEvent e ) {
        // is there any data being dropped?
        try {
            // A drop that carries no data flavors is neither accepted nor rejected.
            if ( e.getTransferable().getTransferDataFlavors().length > 0 ) {
                // accept it and pass the drop location to the MATLAB callback
                e.acceptDrop ( DnDConstants.ACTION_COPY );
                // Only the object and the drop point's tree coordinates are passed, so the
                // callback has to find the target node itself.
                Object[] feval_args = { objArg,
                                        new Double(e.getLocation().getX()),
                                        new Double(e.getLocation().getY())
                                      }; // arguments for the call
                // No return values are requested and no completion observer is given.
                fMatlab.feval ( callbackFcn, feval_args, 0, (CompletionObserver) null);
                e.dropComplete ( true );
            }
        }
        catch ( Exception ee ) {
            // Any failure while accepting or calling MATLAB rejects the drop.
            ee.printStackTrace();
            e.rejectDrop();
        }
    }
}

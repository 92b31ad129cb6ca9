/*
 * Acts as a drop target listener that judges a drag only by what is currently selected in a tree,
 * not by the dragged data. A drag is accepted when the selection lies under one of two root paths.
 * On a drop, it queues a MATLAB callback with objArg and the drop's x and y.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJTree;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 *	Dropping target adaptor
 */

public class AxisDropAdaptor implements  DropTargetListener{

	public Matlab
		fMatlab;
		
	public MJTree
		targetTree = null;
		
	public UDDObject
		objArg;
		
	/**
	 * The constructor sets timeseriesRoot and simTimeseriesRoot; viewnodeRoot keeps its null
	 * default here.
	 */
	public TreePath
		timeseriesRoot = null,
		simTimeseriesRoot = null, 
		viewnodeRoot = null;
	
	public String
		callbackFcn;
		
	public AxisDropAdaptor(UDDObject objArg, String callbackFcn, MJTree targetTree,
		TreePath timeseriesRoot, TreePath simTimeseries){
		super();
		fMatlab = new Matlab();
		
		this.objArg = objArg;  
		this.callbackFcn = callbackFcn;
		this.targetTree = targetTree;
		this.timeseriesRoot = timeseriesRoot;
		this.simTimeseriesRoot = simTimeseries;
		
	}

	public void dragEnter(DropTargetDragEvent dtde){}
	
	public void dragExit(DropTargetEvent dte){}

	/**
	 * Accepts when the selection is under either root and is a leaf or a direct child of
	 * timeseriesRoot; a non-leaf deeper in either tree, or a child of simTimeseriesRoot that is
	 * not a leaf, is rejected.
	 */
	public void dragOver(DropTargetDragEvent dtde){
		int flavorIndex = 0;
		boolean isOK = false;
		// check the validity of the action
		// check the selected Paths
		if (timeseriesRoot.isDescendant(targetTree.getSelectionPath())){
			isOK = true;
		}
		if(simTimeseriesRoot.isDescendant(targetTree.getSelectionPath())){
			isOK = true;
		}
		if (isOK){
			TreeNode selectedNode = (TreeNode )targetTree.getLastSelectedPathComponent();
			if(selectedNode.isLeaf()||(targetTree.getSelectionPath().getParentPath().equals(timeseriesRoot)) ){
				dtde.acceptDrag(dtde.getDropAction());		    
		    }else{
		        dtde.rejectDrag();		    
		    }
		}else{
			dtde.rejectDrag();		    
		}
	}
	
	public void dropActionChanged(DropTargetDragEvent dtde){}
	
	/**
	 * Any transferable with at least one flavor is accepted as a copy, but its contents are never
	 * read.
	 */
	public void drop(DropTargetDropEvent dtde){
		try{
			Transferable tr = dtde.getTransferable();
			
			// flavor not empty : drop succeed
			  if (tr.getTransferDataFlavors().length > 0){
			  	dtde.acceptDrop(DnDConstants.ACTION_COPY);
				// The location is boxed as Doubles to pass through feval.
				final Object[] args = {objArg,new Double(dtde.getLocation().getX()), new Double(dtde.getLocation().getY())};
			    // Completion is reported before MATLAB runs the callback, which whenMatlabReady
			    // schedules later.
			    dtde.dropComplete(true);
			    Runnable myRunnable = new Runnable() {
			    	public void run()
					{
			    		fMatlab.feval(callbackFcn,args,0,(CompletionObserver)null);
					}
				};

				Matlab.whenMatlabReady(myRunnable);
	
			  }
		}catch(Exception ex){
			ex.printStackTrace();
			// Any exception during the drop is printed and the drop rejected.
			dtde.rejectDrop();
		}

	}

}

/*
 * Handles drag and drop for a FileView table, acting as gesture listener, drag source listener and
 * drop target listener through one shared instance. A drag starts in dragGestureRecognized, which
 * records the selected rows and sends the selected paths as a Java file list. The source callbacks
 * then update the cursor, and dragDropEnd clears the drag state. On the target side, dragOver
 * selects and highlights folder rows under the pointer and decides whether a drop is allowed. drop
 * hands the received files to the view's file clipboard and pastes them. The fields
 * fOriginalSelection, fIsDragSource and fLastDragOverRow carry state between these callbacks, so a
 * drag that starts in this view can be told apart from one coming from outside.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;

public class FileViewDragDropImpl implements DropTargetListener, DragGestureListener, DragSourceListener  {

    /**
     * Static, so every caller of getInstance shares the view set by the first construction.
     */
    private static FileView sView = null;
    private static FileViewDragDropImpl sImpl = null;
    /**
     * Set at each drag gesture and set back to null by dragDropEnd; while it is non-null, dragOver
     * restores it instead of clearing the selection.
     */
    private int[] fOriginalSelection;
    private int fLastDragOverRow;

    /**
     * True from the call to startDrag until dragDropEnd, marking the drag as one this view
     * started; dragOver and drop use it to refuse some drops that they accept from outside.
     */
    private boolean fIsDragSource = false;

    private FileViewDragDropImpl (FileView pView) {
        sView = pView;
        sImpl = this;
    }

    /**
     * Only the first call constructs an instance, and the constructor stores itself in sImpl, so
     * later calls return that instance and ignore their pView argument.
     */
    static FileViewDragDropImpl getInstance(FileView pView) {
        if (sImpl == null)
            new FileViewDragDropImpl(pView);

        return sImpl;
    }

    /**
     * Starts a drag of the selected files for copy or move gestures made without the third mouse
     * button; any other action, or an empty selection, leaves the drag unstarted and fIsDragSource
     * false.
     */
    public void dragGestureRecognized (DragGestureEvent pEvent){

	// If we are not a "supported" action type then return
	int action = pEvent.getDragAction();
	if (action != DnDConstants.ACTION_COPY && 
            action != DnDConstants.ACTION_MOVE) {
	    return;
	}

	// Ignore gestures made with the right mouse button / meta modifier
	if ((pEvent.getTriggerEvent().getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
	    return;
	}

	// Change the cursor based on type
	Cursor cursor = null;
	// Only copy or move can reach this switch because other actions returned above; copy uses
	// cursor 1 and move uses cursor 2, matching the source callbacks below.
	switch (pEvent.getDragAction()) {
	case DnDConstants.ACTION_COPY : cursor = MJDragCursorUtilities.getCursor(1);
	                                break;
	case DnDConstants.ACTION_MOVE : cursor = MJDragCursorUtilities.getCursor(2); 
	                                break;
	default: return;
	}

	// Get the files to drag
	fOriginalSelection = sView.getSelectedRows();
	String[] files = sView.getSelectedFiles();
	if ( files.length == 0) {
	    return;
	}

	File[] filesToDrag = new File[files.length];
	for (int i=0; i < files.length; i++)
	   filesToDrag[i] = new File(files[i]);
	
        // Start the transfer
	Transferable transferable = MJDataFlavor.encodeJavaFileListFlavor(filesToDrag);
        // Set before the drag begins so this view's drop target callbacks treat it as internal
        // from the first event.
        fIsDragSource = true;
	sView.getDragSource().startDrag(pEvent, 
					cursor,
					MJDragCursorUtilities.getMacImageToDrag(),
					new Point(0,0),
				        transferable,
					this);
				 
    }

    /**
     * Replaces the cursor only when it differs from the one for the current user action, so
     * repeated events do not reset an identical cursor; any action other than copy or move always
     * gets the copy cursor.
     */
    public void dragEnter(DragSourceDragEvent pEvent){
	Cursor newCursor = null;
	Cursor currentCursor = pEvent.getDragSourceContext().getCursor();

	switch(pEvent.getUserAction()) {
	case DnDConstants.ACTION_COPY: if (!currentCursor.equals(MJDragCursorUtilities.getCursor(1))) 
	                                  newCursor = MJDragCursorUtilities.getCursor(1);
	                               break;
	case DnDConstants.ACTION_MOVE: if (!currentCursor.equals(MJDragCursorUtilities.getCursor(2))) 
	                                  newCursor = MJDragCursorUtilities.getCursor(2);
	                               break;
	default:  newCursor = MJDragCursorUtilities.getCursor(1);
    	          break;
	}

	// Set the cursor
	if (newCursor != null) {
	   pEvent.getDragSourceContext().setCursor(newCursor);
	}
    }

    public void dragExit(DragSourceEvent pEvent) {
	// Applied only when a cursor is returned for this id.
	Cursor cursor = MJDragCursorUtilities.getCursor(7563);
	if (cursor != null) {
  	   pEvent.getDragSourceContext().setCursor(cursor);
	}
    }

    public void dragOver(DragSourceDragEvent pEvent) {
	Cursor newCursor = null;
	Cursor currentCursor = pEvent.getDragSourceContext().getCursor();

	switch(pEvent.getUserAction()) {
	case DnDConstants.ACTION_COPY: if (!currentCursor.equals(MJDragCursorUtilities.getCursor(1))) 
	                                  newCursor = MJDragCursorUtilities.getCursor(1);
	                               break;
	case DnDConstants.ACTION_MOVE: if (!currentCursor.equals(MJDragCursorUtilities.getCursor(2))) 
	                                  newCursor = MJDragCursorUtilities.getCursor(2);
	                               break;
	default:  newCursor = MJDragCursorUtilities.getCursor(1);
	          break;
	}

	// Set the cursor
	if (newCursor != null) {
   	   pEvent.getDragSourceContext().setCursor(newCursor);
	}
    }

    public void dropActionChanged(DragSourceDragEvent pEvent){}
    /**
     * Runs when a drag this view started ends, whether or not the drop succeeded, and clears the
     * drag flag, the saved selection, the folder highlight and the selection itself.
     */
    public void dragDropEnd(DragSourceDropEvent pEvent){
        fIsDragSource = false;
        fOriginalSelection = null;
        sView.setDragOverRow(-1);
        sView.clearSelectedRows();
        sView.repaint();
    }

    /** DropTargetListener Methods *********************************************/

    public void dragEnter(DropTargetDragEvent pEvent) {
	// Check the flavor
	if (pEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
	   pEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	else {
	   // Only a Java file list can be dropped here, so anything else is refused as soon as it
	   // enters.
	   pEvent.rejectDrag();
	}
    }

    public void dragExit(DropTargetEvent pEvent) {}

    /**
     * Over a folder name, the folder row is selected and highlighted and the drop is accepted.
     * Over a file name, external drags are accepted but internal ones only as copies. Elsewhere,
     * external drags are accepted and internal ones rejected. In the non-folder cases the
     * selection returns to the one saved at the start of the drag, or is cleared when there is
     * none.
     */
    public void dragOver(DropTargetDragEvent pEvent) {
    	if (!pEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	    pEvent.rejectDrag();
            return;
        }

        int row = sView.getRowForPoint(pEvent.getLocation());
        if (row != -1 && sView.isPointInFilenameColumn(pEvent.getLocation())) {
            File file = new File(sView.getItemAt(row));
            if (file.isDirectory()) {
                // The selection is rebuilt only when the pointer reaches a different folder row,
                // not on every event for the same row; with rows 2 and 4 dragged, hovering folder
                // row 7 selects 2, 4 and 7.
                if (row != fLastDragOverRow) {
                    if (fOriginalSelection != null) {
                        sView.setSelectedIndexes(fOriginalSelection, false);
                        sView.addRowToSelection(row);
                    }
                    else {
                        int[] rowArray = new int[1];
                        rowArray[0] = row;
                        sView.setSelectedIndexes(rowArray, false);
                    }
                }
                pEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                sView.setDragOverRow(row);
            }
            else if (!fIsDragSource) {
                if (fOriginalSelection == null)
                    sView.clearSelectedRows();
                else
                    sView.setSelectedIndexes(fOriginalSelection, false);
                pEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                sView.setDragOverRow(-1);
            }
            else {
                if (fOriginalSelection == null)
                    sView.clearSelectedRows();
                else
                    sView.setSelectedIndexes(fOriginalSelection, false);
                // Within the same view, a copy onto a file row is accepted but a move onto one is
                // refused.
                boolean isCopy = true;
                if (pEvent.getDropAction() == DnDConstants.ACTION_MOVE)
                    isCopy = false;
                if (isCopy)
                    pEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                else
                    pEvent.rejectDrag();
                sView.setDragOverRow(-1);
            }
            // Set to the hovered row while over the name column and reset when leaving it; drop
            // compares this row with the dragged rows.
            fLastDragOverRow = row;
        }
        else {
            // Outside the name column or away from any row, the highlight and hover row are reset;
            // external drags may still drop here, internal ones may not.
            if (fOriginalSelection == null)
                sView.clearSelectedRows();
            else
                sView.setSelectedIndexes(fOriginalSelection, false);
            sView.setDragOverRow(-1);
            fLastDragOverRow = -1;
            if (!fIsDragSource)
                pEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            else
                pEvent.rejectDrag();
        }
    }

    public void dropActionChanged(DropTargetDragEvent pEvent){}

    /**
     * Accepts a file list dropped on a folder row, or on any row when the drag came from outside;
     * a point with no row, or a plain file row in an internal drag, is refused. Unlike dragOver,
     * the row is taken without checking the name column.
     */
    public void drop (DropTargetDropEvent pEvent) {

	// Check flavor
	if (pEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor) == false) {
	    return;
        }

        // Check if row is directory or filesystem row in external drag
        int row = sView.getRowForPoint(pEvent.getLocation());
        if (row == -1 || (!(new File(sView.getItemAt(row))).isDirectory() && fIsDragSource)) {
            pEvent.rejectDrop();
            return;
        }
        pEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

        // Stop if the last drag-over row is part of the original selection
        if (fOriginalSelection != null && fOriginalSelection.length > 0) {
            for (int i = 0; i < fOriginalSelection.length; i++) {
                if (fOriginalSelection[i] == fLastDragOverRow) {
                    pEvent.dropComplete(false);
                    sView.setDragOverRow(-1);
                    fLastDragOverRow = -1;
                    return;
                }
            }
        }

	// Get the drop action
	boolean copy = true;
	// Any action other than move is treated as a copy.
	if (pEvent.getDropAction() == DnDConstants.ACTION_MOVE) 
	     copy = false;
	
	// Get the data
	Transferable transferable = pEvent.getTransferable();
	File[] files = null;
	try {
	    // If decoding throws, the trace is printed and files stays null, so nothing is pasted and
	    // the drop is reported as failed.
	    files = MJDataFlavor.decodeJavaFileListFlavor(transferable);	
	} 
	catch (UnsupportedFlavorException ufe) {
	    ufe.printStackTrace();
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	}
	
	// Add the files to the clipboard and paste
	if (files != null) {
	    // The files go onto the view's file clipboard with the copy or move flag and are then
	    // pasted, so the view's paste path performs the transfer.
	    sView.addFilesToFileClipboard(files, copy);
	    sView.paste(true);
	}
	
	// Complete the drop
	pEvent.dropComplete(files != null);
        // Reset so the highlight and hover row do not carry over into the next drag.
        sView.setDragOverRow(-1);
        fLastDragOverRow = -1;
    }
    
}

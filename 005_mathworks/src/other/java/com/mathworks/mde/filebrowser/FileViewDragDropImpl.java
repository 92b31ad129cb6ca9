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
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

/**
 * FileViewDragDropImpl -- drag and drop stuff for the FileView.
 * 
 * This implements the drag and drop stuff for moving stuff around
 * inside of the FileBrowser, as well as into/out of directory slots.
 */
public class FileViewDragDropImpl implements DropTargetListener, DragGestureListener, DragSourceListener {

    // keep it simple, and have a single drag/drop implementation that's
    // associated with the table.
    private static FileView sView; // keep track of the view for when we need it
    /**
     * sView and sImpl are static, so every FileView shares one listener. Only the first
     * getInstance call builds it, and a later call with another view returns the same instance
     * without changing sView.
     */
    private static FileViewDragDropImpl sImpl; // access the class statically
    /**
     * These are the rows selected when this view started a drag. The field is null when no drag
     * from this view is in progress; dragOver restores it after highlighting a target directory.
     */
    private int [] fOriginalSelection;
    /**
     * This starts at 0, not -1, until the first dragOver hit. drop compares it with the original
     * selection to refuse dropping the files onto themselves.
     */
    private int fLastDragOverRow;
    /**
     * This is true only between startDrag and dragDropEnd. dragOver uses it to tell a drag inside
     * this view from one coming from elsewhere.
     */
    private boolean fIsDragSource = false;


    /**
     * singleton: always uses the global copy. this way, we can get a static
     * copy and use it without having to do some convoluted setup, nor create
     * an outer-class object (no items in this class require a specific view
     * instance beyond a single pointer, anyway).
     */
    private FileViewDragDropImpl(FileView fv) {
        // The constructor publishes itself through sImpl, which is why getInstance can discard the
        // result of new.
        sView = fv;
        sImpl = this;
    }

    /**
     * returns the instance of FileViewDragDropImpl -- creates a new one
     * if we haven't done so already.
     * @return FileViewDragDropImpl instance
     */
    static FileViewDragDropImpl getInstance(FileView fv) {
        if (sImpl == null) { new FileViewDragDropImpl(fv); }
        return sImpl;
    }

    // =======================================================================
    // DragGestureListener API
    // =======================================================================


    /**
     * This will start a drag operation for the selected files, as either
     * a copy or a move.
     */
    public void dragGestureRecognized(DragGestureEvent e) {
        Cursor cursor = null;

        int action = e.getDragAction();
        // we're trying to recognize a gesture that's a move or copy, only.
        if ( ( action != DnDConstants.ACTION_MOVE ) &&
             ( action != DnDConstants.ACTION_COPY ) ) { return; }

        // ignore drags started with the right mouse button
        if ((e.getTriggerEvent().getModifiers() & MouseEvent.BUTTON3_MASK) != 0) { return;}
        
        // Only copy and move get past the check above, so cursor is always set when the switch
        // falls through.
        switch (e.getDragAction()) {
            case DnDConstants.ACTION_COPY:
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
	        case DnDConstants.ACTION_MOVE:
	            cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
	        break;
            default:
            return; // not a drop action we're looking for
        }

        // remember the selection, and build the file list from it
	    fOriginalSelection = sView.getSelectedRows();
        String [] names = sView.getSelectedFiles(); // move the selected guys
	    File [] files = new File[names.length];
	    // this just sets up all the File objects.
	    for (int i = 0; i < names.length; i++) {
   	        files[i] = new File(names[i]);
	    }
	    // The drop handlers below only accept javaFileListFlavor, so the files must be wrapped in
	    // that flavor.
	    Transferable transferable = MJDataFlavor.encodeJavaFileListFlavor(files);
	    // This must be set before startDrag, because dragOver events for this same view can arrive
	    // as soon as the drag starts.
	    fIsDragSource = true;
	    sView.getDragSource().startDrag(e, cursor, MJDragCursorUtilities.getMacImageToDrag(), new Point(0,0), transferable, this);
    }
    // =======================================================================
    // DragSourceListener API:
    // =======================================================================


    /** on dragEnter, this will change the cursor to a copy/move. */
    public void dragEnter(DragSourceDragEvent e) {
        Cursor cursor = null;
        // The current cursor is compared so that setCursor is only called when the action actually
        // changed.
        Cursor cursorCurrent = e.getDragSourceContext().getCursor();

        switch ( e.getUserAction() ) {
	        case DnDConstants.ACTION_MOVE:
	            if ( !cursorCurrent.equals( MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE) ) ) {
	                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                }
            break;
            case DnDConstants.ACTION_COPY:
                if ( !cursorCurrent.equals( MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY) ) ) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
    	        }
                break;
            default:
                // Any other user action, including ACTION_NONE, shows the copy cursor.
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
        }

        if (cursor != null) // only change the cursor if it differs
            e.getDragSourceContext().setCursor(cursor);
    }

    /**
     * on dragExit, this will set the cursor back to the
     * no-drop cursor
     */
    public void dragExit(DragSourceEvent e) {
        Cursor cursor = MJDragCursorUtilities.getCursor(7563);
        if (cursor != null) { e.getDragSourceContext().setCursor(cursor); }
    }

    /** on dragOver, this allows us to change the cursor, if necessary */
    public void dragOver(DragSourceDragEvent e) {
        // This logic is the same as dragEnter above; keep the two in step.
        Cursor cursor = null;
        Cursor cursorCurrent = e.getDragSourceContext().getCursor();

        switch ( e.getUserAction() ) {
            case DnDConstants.ACTION_MOVE:
                if ( !cursorCurrent.equals( MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE) ) ) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                }
            break;
            case DnDConstants.ACTION_COPY:
                if ( !cursorCurrent.equals( MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY) ) ) {
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                }
            break;
            default:
                cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
        }
        if (cursor != null) { e.getDragSourceContext().setCursor(cursor); }
    }

    /** we don't care about the dropActionChanged */
    public void dropActionChanged(DragSourceDragEvent e) { }

    /**
     * resets the drag state, the drag-over row and the selection
     */
    public void dragDropEnd(DragSourceDropEvent e) {
	    // dragDropEnd runs for both finished and cancelled drags, so the drag state and selection
	    // are reset either way.
	    fIsDragSource = false;
	    fOriginalSelection = null;
	    sView.setDragOverRow(-1); // remove the dragOverRow
	    sView.clearSelectedRows();
        sView.repaint();
    }

  // =======================================================================
  // DropTargetListener API
  // =======================================================================
    public void dragEnter(DropTargetDragEvent e) {
       // if it's a file list flavor, accept the drag, otherwise reject
       if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
           e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
       } else {
          e.rejectDrag();
       }
    }

    /**
     * The drag-over row and selection stay as dragOver last set them.
     */
    public void dragExit(DropTargetEvent e) { }

    /**
     * A directory name under the pointer accepts the drop and is highlighted. A file name or empty
     * space accepts only drags from outside this view. Over a file in the same view, a move is
     * rejected and a copy is accepted.
     */
    public void dragOver(DropTargetDragEvent e) {
        if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

	        int row = sView.getRowForPoint(e.getLocation());
	        if (row != -1) {
	            // only the filename column counts as a hit on the row;
		        // elsewhere it's treated like empty space
		        if (sView.isPointInFilenameColumn(e.getLocation())) {
	                boolean isDir = false;
		            // The item is taken as a path. A path that does not exist is not a directory
		            // either, so it is treated like a file.
		            if ( (new File(sView.getItemAt(row))).isDirectory() ) {
                        isDir = true;
	                }
                    // a directory is a drop target: highlight it along with
	                // the original selection
                    if (isDir) {
                        // The selection is rebuilt only when the hovered row changes, not on every
                        // dragOver event.
                        if (row != fLastDragOverRow) {
                            if (fOriginalSelection != null) {
                                sView.setSelectedIndexes(fOriginalSelection, false);
                                sView.addRowToSelection(row);
                            } else {
                                // For a drag from elsewhere, only the hovered directory is
                                // selected.
                                int [] selectedIndex = new int[1];
                                selectedIndex[0] = row;
                                sView.setSelectedIndexes(selectedIndex, false);
                            }
                        }
           	            e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	                    sView.setDragOverRow(row);
                    }
                    else if (!fIsDragSource) {
                        // restore the original selection
                        if (fOriginalSelection == null) {
                            sView.clearSelectedRows();
                        } else {
                            sView.setSelectedIndexes(fOriginalSelection, false);
                        }
                        e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                        sView.setDragOverRow(-1);
                    }
                    else {
                        if (fOriginalSelection == null) {
                            sView.clearSelectedRows();
                        } else {
                            sView.setSelectedIndexes(fOriginalSelection, false);
                        }
                        boolean flag = true;
    		            // if this is a move op, then we shouldn't allow it
	    	            if (e.getDropAction() == DnDConstants.ACTION_MOVE) {
                            flag = false; 
                        }
                        if (flag) { e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE); }
                        else { e.rejectDrag(); }
                        sView.setDragOverRow(-1);
                    }
		    		// Set for hits in the filename column and reset over other columns or empty
		    		// space; drop uses this value.
		    		fLastDragOverRow = row;
                 // if it's not in the filename column, treat as if it's blank
		        } else {
		            if (fOriginalSelection == null) {
			            sView.clearSelectedRows();
			        } else {
			            sView.setSelectedIndexes(fOriginalSelection, false);
			        }
			        sView.setDragOverRow(-1);
			        fLastDragOverRow = -1;
			        if (!fIsDragSource) { e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE); }
			        else { e.rejectDrag(); }
            	}
	        // over empty space: restore the original selection
	        } else {
	    		if (fOriginalSelection == null) {
	    		    sView.clearSelectedRows();
	    		} else {
	    		    sView.setSelectedIndexes(fOriginalSelection, false);
	    		}
	    		sView.setDragOverRow(-1);
	    		fLastDragOverRow = -1;
		    	if (!fIsDragSource) { e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE); }
			    else { e.rejectDrag(); }
	        }
        } else {
           e.rejectDrag();
        }

    }

    public void drop(DropTargetDropEvent e) {

        if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	        // The drop must be accepted before the transferable's data can be read.
	        e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

            // if the last dragover row is part of the original selection,
            // then just dump it -- don't drop the files onto themselves.
            if ( (fOriginalSelection != null) && (fOriginalSelection.length > 0) ) {
            	// Example: with a selection of rows {2, 5} and a last drag-over row of 5, nothing
            	// is pasted.
            	for (int i = 0; i < fOriginalSelection.length; i++) {
            	    if (fOriginalSelection[i] == fLastDragOverRow) {
            	        e.dropComplete(false);
            	        sView.setDragOverRow(-1);
            	        fLastDragOverRow = -1;
            	        return;
            	    }
            	}
            }

            // canCut is false for a move and true for a copy or any other action. It is passed to
            // addFilesToFileClipboard as is.
            boolean canCut = true;
            if (e.getDropAction() == DnDConstants.ACTION_MOVE) { canCut = false; }

	        // tag on the list of files.
            Transferable transferable = e.getTransferable();
	        File [] files = null;

	        // tag on the transferables.
	        try {
	            files = MJDataFlavor.decodeJavaFileListFlavor(transferable);
	        } catch (UnsupportedFlavorException ufe) {
	            ufe.printStackTrace();
	        } catch (IOException ie) {
	            ie.printStackTrace();
	        }
	        if (files != null) {
	            sView.addFilesToFileClipboard(files, canCut);
	            // The clipboard must be filled first, because paste reads from it.
	            sView.paste(true);
	        }
	        e.dropComplete(files != null);
	        // Both are reset so that the next drag starts with no highlighted row.
	        sView.setDragOverRow(-1); // set the empty row as the dragover row
	        fLastDragOverRow = -1;
        } else {
            e.rejectDrop();
            return;
        }

    }

    public void dropActionChanged(DropTargetDragEvent e) { }

}

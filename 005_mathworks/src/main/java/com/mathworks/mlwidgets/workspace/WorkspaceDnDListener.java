package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.io.IOException;

/**
 * Internal class to handle drag and drop interactions for the WorkspaceBrowser.
 */
class WorkspaceDnDListener implements DropTargetListener, DragGestureListener, DragSourceListener {
    DragSource fDragSource;
    DragGestureListener fDragGestureListener;
    IGraphableInfoProvider fGIP;

    /**
     * Registers this object as the drag gesture listener for the component. WorkspaceList
     * registers the same object as the drop target listener, so one instance serves both ends.
     */
    WorkspaceDnDListener(Component dropTarget, IGraphableInfoProvider gip) {
        fGIP = gip;
        fDragSource = new DragSource();
        // Both move and copy gestures start a drag, but the drag always begins with the copy
        // cursor.
        fDragSource.createDefaultDragGestureRecognizer(dropTarget, DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    /**
     * Builds one transferable carrying the selected names twice: as a variable list and as a
     * string. For a selection a, b, c the string is "a, b, c" and there are three definitions.
     * With nothing selected, defns is empty and clipboardString stays null.
     */
    public void dragGestureRecognized(DragGestureEvent e) {
        String clipboardString = null;
        String [] graphableNames = fGIP.getGraphableNames();

	    // One slot per name. Every slot is filled below, so there are no null entries.
	    SimpleVariableDefinition[] defns = new SimpleVariableDefinition[graphableNames.length];                                                                            

    	if (graphableNames.length > 0) {
            // The first name seeds the buffer, so ", " only ever goes between two names.
            StringBuffer clipboardStringBuf = new StringBuffer(graphableNames[0]);
            defns[0] = new SimpleVariableDefinition(graphableNames[0], null, null);
            for (int i = 1; i < graphableNames.length; i++) {
                if (i < graphableNames.length)
                    clipboardStringBuf.append(", ");
                clipboardStringBuf.append(graphableNames[i]);
                defns[i] = new SimpleVariableDefinition(graphableNames[i], null, null);
            }
            clipboardString = clipboardStringBuf.toString();
	    }

        // Related to the dropping of data onto the workspace from the external
        // file system, we support a flavor that facilitates dragging of data
        // to other CAPI apps as a group of variables, represented by the
        // SimpleVariableListFlavor.  The StringSelection (getting bytes
        // representing the ASCII string output contained in "clipboardString")
        // is provided so that users dragging to a string-compatible form (like
        // a text editor component) get a reasonable form of the data (a comma-
        // separated list of variable names, as is expected to result from a
        // copy-command on a selection.)

	    // Just "rollup" these into an object which can be transferred
	    Transferable transferable = MLDataFlavor.encodeSimpleVariableListFlavor(defns);
        // Now, just in case someone actually drops it where a string is wanted
        // we can also provide a StringSelection transferable
	    Transferable strSel = new StringSelection(clipboardString);
	    // The variable list flavor is listed first and the string second. A target can take
	    // whichever flavor it understands.
	    Transferable combinedTransferable = MJTransferable.getCombinedTransferable(new Transferable[] { transferable, strSel });

        try {
            // The drag image hotspot is at (0, 0). If the drag cannot be started,
            // InvalidDnDOperationException is swallowed, leaving no drag and no error.
            fDragSource.startDrag(e, MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY), WorkspaceIcon.getDefaultIcon().getImage(), new Point(0, 0), combinedTransferable, this);
        } catch (InvalidDnDOperationException err) {
        }
    }

    /**
     * Shows the copy cursor whatever the user action is. setCursor is skipped only when the copy
     * cursor is already shown.
     */
    public void dragEnter(DragSourceDragEvent e) {
        Cursor currentDragCursor = e.getDragSourceContext().getCursor();
        Cursor newCursor = null;

        switch (e.getUserAction()) {
        case DnDConstants.ACTION_COPY:
            if (!currentDragCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)))
                newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;

        default:
            newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
        }

        if (newCursor != null)
            e.getDragSourceContext().setCursor(newCursor);
    }

    public void dragExit(DragSourceEvent e) {
	    // Reset the cursor -- if we dropped on something that 
	    // supports this DnD, it'll tell us otherwise  (so we'll never
	    // see the dragExit...)
        e.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
    }

    /**
     * Uses the same rule as dragEnter. Re-applying it on every move restores the copy cursor if it
     * was changed in between.
     */
    public void dragOver(DragSourceDragEvent e) {
        Cursor currentDragCursor = e.getDragSourceContext().getCursor();
        Cursor newCursor = null;

	    switch (e.getUserAction()) {
	    case DnDConstants.ACTION_COPY:
            if (!currentDragCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)))
                newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
	        
	    default:
	        newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
	    }

	    if (newCursor != null)
	        e.getDragSourceContext().setCursor(newCursor);
    }

    //<editor-fold desc="Other drag source events">

    public void dragDropEnd(DragSourceDropEvent dsde) {}
    public void dropActionChanged(DragSourceDragEvent dsde) {}

    //</editor-fold>

    //<editor-fold desc="Drop Handling">

    public void dragEnter(DropTargetDragEvent dtde) {}

    public void dragExit(DropTargetEvent dte) {}

    /**
     * Only file lists are accepted, and always as a copy. Every other flavor is rejected while
     * dragging over.
     */
    public void dragOver(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        else
            dtde.rejectDrag();
    }

    /**
     * Imports each dropped file in the order given. dropComplete(true) is sent only after every
     * import has returned. A decoding exception is printed and the drop is then completed as
     * failed.
     */
    public void drop(DropTargetDropEvent dtde) {
        try {
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // The drop must be accepted before the transferable's data is read.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                File[] fileNames = MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());

                for (int i = 0; i < fileNames.length; i++) {
                    WorkspaceCommands.importDataSilentMat(fileNames[i]);
                }
                dtde.dropComplete(true);
                // Returning here keeps a completed drop from reaching rejectDrop.
                return;
            }
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
            dtde.dropComplete(false);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            dtde.dropComplete(false);
            return;
        }

        // Not a file list: refuse the drop
        dtde.rejectDrop();
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {}

    //</editor-fold>
}

/*
 * Lets a component act as a drag source for workspace variables and handles file drops by
 * importing them. The constructor creates a DragSource and registers a default gesture recognizer
 * on the component with this object as the listener. When a drag gesture is recognized, it asks
 * the graphable info provider for names and starts a drag that offers them both as a variable list
 * and as plain text. During the drag, the drag-source callbacks keep the drag cursor set. As a
 * drop target listener, it accepts only file lists and imports each dropped file through
 * WorkspaceCommands.
 */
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

class WorkspaceDnDListener implements DropTargetListener, DragGestureListener, DragSourceListener {

    private DragSource fDragSource;

    private IGraphableInfoProvider fGIP;

    WorkspaceDnDListener(Component component, IGraphableInfoProvider graphableInfoProvider) {
        fGIP = graphableInfoProvider;
        
        fDragSource = new DragSource();
        // Copy and move gestures both start a drag, and the listener passed here is this object,
        // so dragGestureRecognized runs on each gesture.
        fDragSource.createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    public void dragGestureRecognized(DragGestureEvent e) {
        String[] names = fGIP.getGraphableNames();

        // With no names there is nothing to drag, so no drag starts; the use of names[0] below
        // depends on this check.
        if (names.length == 0) {
            return;
        }

        // Set up the fields...

        SimpleVariableDefinition[] svds = new SimpleVariableDefinition[names.length];

        // Builds a comma-separated text list alongside one variable definition per name; names a,
        // b and c give the text "a, b, c" and three definitions.
        StringBuffer nameList = new StringBuffer(names[0]);

        svds[0] = new SimpleVariableDefinition(names[0], null, null);

        for (int ct = 1; ct < names.length; ct++) {
            if (ct < names.length) {
                nameList.append(", ");
            }
            nameList.append(names[ct]);

            svds[ct] = new SimpleVariableDefinition(names[ct], null, null);
        }

        // Get the MLFlavor and String Selection

        Transferable[] transferable = new Transferable[2];

        transferable[0] = MLDataFlavor.encodeSimpleVariableListFlavor(svds);

        transferable[1] = new StringSelection(nameList.toString());

        // Combines both payloads so a target can take either the variable-list flavor or plain
        // text.
        Transferable combinedTransferable = MJTransferable.getCombinedTransferable(transferable);

        try {
            fDragSource.startDrag(e, MJDragCursorUtilities.getCursor(1), WorkspaceIcon
                    .getDefaultIcon().getImage(), new Point(0, 0), combinedTransferable, this);
        } catch (InvalidDnDOperationException ex) {
            // The drag could not be started; ignore.
        }
    }

    public void dragEnter(DragSourceDragEvent dsde) {
        Cursor chosenCursor = null;
        Cursor currentCursor = dsde.getDragSourceContext().getCursor();
        // With the copy action, the cursor is set only when it differs from the current one, which
        // avoids a set on every event. Any other action sets it unconditionally, so both paths end
        // with the same cursor.
        switch (dsde.getUserAction()) {
        case DnDConstants.ACTION_COPY:
            if (!currentCursor.equals(MJDragCursorUtilities.getCursor(1)))
                chosenCursor = MJDragCursorUtilities.getCursor(1);
            break;
        default:
            chosenCursor = MJDragCursorUtilities.getCursor(1);
            break;
        }
        if (chosenCursor != null)
            dsde.getDragSourceContext().setCursor(chosenCursor);
    }

    public void dragExit(DragSourceEvent dse) {
        // On leaving a target, the cursor switches to a different cursor code, which dragEnter and
        // dragOver replace again when the drag reaches the next target.
        dse.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
    }

    /**
     * Applies the same cursor rule as the drag-source dragEnter.
     */
    public void dragOver(DragSourceDragEvent dsde) {
        Cursor chosenCursor = null;
        Cursor currentCursor = dsde.getDragSourceContext().getCursor();
        switch (dsde.getUserAction()) {
        case DnDConstants.ACTION_COPY:
            if (!currentCursor.equals(MJDragCursorUtilities.getCursor(1)))
                chosenCursor = MJDragCursorUtilities.getCursor(1);
            break;
        default:
            chosenCursor = MJDragCursorUtilities.getCursor(1);
            break;
        }
        if (chosenCursor != null)
            dsde.getDragSourceContext().setCursor(chosenCursor);
    }

    public void dragDropEnd(DragSourceDropEvent e) {

    }

    public void dropActionChanged(DragSourceDragEvent e) {

    }

    public void dragEnter(DropTargetDragEvent dtde) {

    }

    public void dragExit(DropTargetEvent dte) {

    }

    public void dragOver(DropTargetDragEvent dtde) {
        // Only file lists are accepted, and only as a copy; any other content is rejected while
        // hovering.
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            dtde.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent dtde) {
        try {
            // Get a useful list from the drop operation.
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // The drop is accepted before decoding, so a failure below is reported by
                // completing with false rather than by a rejection.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);

                // Get the files to import
                File[] files = MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
                // Import the variables
                for (int i = 0; i < files.length; i++) {
                    // Files are imported one at a time, in the order the decoded list gives.
                    WorkspaceCommands.importDataSilentMat(files[i]);
                }
                // Success returns here, so the rejectDrop below runs only for an unsupported
                // flavor.
                dtde.dropComplete(true);
                return;
            }
        } catch (UnsupportedFlavorException e) {
            // Both failure cases print the stack trace and finish the already accepted drop as
            // unsuccessful.
            e.printStackTrace();
            dtde.dropComplete(false);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            dtde.dropComplete(false);
            return;
        }
        dtde.rejectDrop();
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {

    }
}

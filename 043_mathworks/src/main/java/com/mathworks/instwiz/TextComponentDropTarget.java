package com.mathworks.instwiz;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.text.JTextComponent;

/**
 * A file dropped on the component puts its path into the text field.
 */
public class TextComponentDropTarget extends DropTargetAdapter {

    private final InstWizardIntf fApp;
    private final JTextComponent fField;

    public TextComponentDropTarget(InstWizardIntf app, JTextComponent field) {
        fApp = app;
        fField = field;
    }

    public void drop(DropTargetDropEvent event) {
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        try {
            List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            if (!files.isEmpty()) {
                fField.setText(((File) files.get(0)).getAbsolutePath());
            }
            event.dropComplete(true);
        } catch (Exception e) {
            event.dropComplete(false);
            fApp.exception(e, false);
        }
    }
}

/*
 * Lets files be dropped onto the standalone editor. dragOver accepts a copy only when a Java file
 * list is offered. drop hands the event to processFileDrop, which opens each dropped regular file
 * through MLEditorServices and completes the drop.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

public class EditorStandaloneDropTargetListener implements DropTargetListener
{

    public EditorStandaloneDropTargetListener()
    {
    }

    public void dragEnter(DropTargetDragEvent e) 
    {
    }

    public void dragExit(DropTargetEvent e) 
    {
    }
    
    public void dragOver(DropTargetDragEvent e) 
    {
        if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) &&
            !e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // Drags offering no file list are refused; accepted ones allow only a copy.
            e.rejectDrag();
        }
        else {
            e.acceptDrag(DnDConstants.ACTION_COPY);
        }
    }

    /**
     * Drop event handler
     * @param e A java.awt.dnd.DropTargetDropEvent
     */
    public void drop(DropTargetDropEvent e) 
    {
        // processFileDrop has already completed the drop whenever it returns true, so the drop is
        // rejected only in the false case.
        if (!processFileDrop(e)) {
            e.rejectDrop();
        }
    }
    
    
    public void dropActionChanged(DropTargetDragEvent e) 
    {
    }

    /**
     * Returns false, so that drop() rejects, when no file list is offered. A file list whose
     * reading throws is completed as failed.
     * Entries that are not regular files, such as directories, are skipped. The rest open by
     * canonical path.
     */
    static boolean processFileDrop(DropTargetDropEvent e) 
    {
        boolean retValue = false;
        try {
            if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // The drop must be accepted before its transferable data is read.
                e.acceptDrop(DnDConstants.ACTION_COPY);
                File fileList[] = MJDataFlavor.decodeJavaFileListFlavor(e.getTransferable());
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isFile()) {
                        try {
                            // The canonical path resolves relative parts. A failure for one file
                            // is printed, and the remaining files are still opened.
                            MLEditorServices.openDocument(fileList[i].getCanonicalPath());
                        }
                        catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
                // Reported as successful even if some files could not be opened.
                e.dropComplete(true);
                retValue = true;
            }       
        }
        catch (UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
            e.dropComplete(false);
            // Returns true here so that drop() does not also reject a drop already completed as
            // failed.
            return true;
        }
        catch (IOException ioe) { 
            ioe.printStackTrace();
            e.dropComplete(false);
            return true;
        }
        return retValue;
    }

}

/*
 * Lets an editor window take files dropped from outside. Drags that offer a file list are accepted
 * as copies, and on drop each dropped regular file is opened in the editor by its canonical path.
 * processFileDrop does this work and is also called from EditorSyntaxTextPane.drop, which falls
 * back to other handling when it returns false.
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
    public void dragEnter(DropTargetDragEvent event)
    {
    }
    
    public void dragExit(DropTargetEvent event)
    {
    }
    
    public void dragOver(DropTargetDragEvent event)
    {
        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ||
            (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))) 
        { 
            event.acceptDrag(DnDConstants.ACTION_COPY); 
        } 
        else 
        {
            event.rejectDrag();
        }
    }
  
    public void drop(DropTargetDropEvent event)
    {
        // False means the drop carried no file list, so it is rejected here. Every other outcome
        // has already been completed inside processFileDrop.
        if (!processFileDrop(event)) {
            event.rejectDrop();
        }
    }
    
    public void dropActionChanged(DropTargetDragEvent event)
    {
    }

    /**
     * Shared with EditorSyntaxTextPane.drop. It returns true for a file-list drop, which it accepts
     * and completes (as failed when reading it throws). Callers reject the drop on false.
     */
    static boolean processFileDrop(DropTargetDropEvent event)
    {
        boolean success = false;
        try
        {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) 
            { 
                event.acceptDrop(DnDConstants.ACTION_COPY); 
 
                File[] fileList = MJDataFlavor.decodeJavaFileListFlavor(event.getTransferable());
                
                for (int i = 0; i < fileList.length; i++)
                {
                    // Directories and other entries that are not regular files are skipped. An
                    // error resolving one path is printed, and the loop goes on with the remaining
                    // files.
                    if (fileList[i].isFile()) {                 
                        try
                        {
                            MLEditorServices.openDocument(fileList[i].getCanonicalPath());
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                } 
                             
                event.dropComplete(true);
                success = true;
            }
        }
        catch (UnsupportedFlavorException e)
        {
            e.printStackTrace();
            event.dropComplete(false);
            // Returns true because the drop was already accepted and completed as failed here. The
            // caller therefore must not reject it or hand it on again.
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            event.dropComplete(false);
            return true;
        }
        return success;
    }
}

package com.mathworks.mlwidgets.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

// **************************************************************************************
// The MatlabDropTargetListener class is used to handle Matlab-specific drag-n-drop
// requests (opening files and importing data). It determines whether or not it should
// allow the drop (accept the drag) depending on the type of DataFlavor in the
// DropTargetDragEvent. It then handles the drop itself, through the drop() method.
// **************************************************************************************

public class MatlabDropTargetListener implements DropTargetListener
{
    // instance of a Matlab bean -- used to evaluate the import data and open commands.
    private Matlab fMatlab = null;

    // **********************************************************************
    // MatlabDropTargetListener Constructor - simply sets fMatlab to matlab.
    // **********************************************************************

    public MatlabDropTargetListener(Matlab matlab)
    {
        // The listener keeps this reference and evaluates every open, import and openvar command
        // through it.
        fMatlab = matlab;
    }

    /**
     * The drop target calls dragOver repeatedly while the cursor moves, so accepting or rejecting
     * is decided there and entering needs no work.
     */
    public void dragEnter(DropTargetDragEvent _event)
    {
        // Nothing to do here, everything handled by dragOver()
    }

    /**
     * Nothing was set up on entry, so there is nothing to undo on exit.
     */
    public void dragExit(DropTargetEvent _event)
    {
        // Nothing to do here, everything handled by dragOver()
    }

    // **********************************************************************
    // dragOver is called whenever the cursor is over a drop target during a
    // drag-n-drop event. We accept the drag if:
    //     1.  Its DataFlavor is a File list flavor
    //     2.  Its DataFlavor is a Simple Variable List flavor
    // Unless these conditions are met, we reject the drag.
    // **********************************************************************

    public void dragOver(DropTargetDragEvent _event)
    {
        // If it is a known DataFlavor: accept drag
        if (_event.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ||
            _event.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor))
        {
            // Only copy is offered, so the dragged files or variables are never moved away from
            // their source.
            _event.acceptDrag(DnDConstants.ACTION_COPY);
        }
        // else: reject drag
        else
        {
            // Rejecting here makes the target refuse any other flavor before a drop is attempted.
            _event.rejectDrag();
        }
    }

    // *****************************************************************************
    // This method is called when a drop event occurs. We look at the DataFlavor of
    // the transferable in the DropTargetDropEvent. If it is a file list flavor or a
    // simple variable list flavor, we accept the drop. We go through the list of
    // files and handle each individually.
    //
    // Otherwise, we reject the drop and return.
    // *****************************************************************************

    public void drop(DropTargetDropEvent event)
    {
        // Only flavor and I/O failures are caught here; any other exception propagates out of drop
        // without dropComplete or rejectDrop.
        try
        {
            // *****************************************************************************
            // If the DataFlavor is a file list flavor: we go through all the files
            // dropped on the target. If the file has an extension of .mat, we call
            // import. Otherwise, we simply try to open it.
            // *****************************************************************************

            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                // accept the drop: make it a copy.
                event.acceptDrop(DnDConstants.ACTION_COPY);

                // obtain the file list from the transferable
                File fileList[] = MJDataFlavor.decodeJavaFileListFlavor(event.getTransferable());

                // loop through and handle each individual file
                for (int idx=0; idx < fileList.length; idx++)
                {
                    // The suffix test is case-sensitive, so "data.MAT" takes the open branch
                    // rather than the import branch.
                    if (fileList[idx].getAbsolutePath().endsWith(".mat"))
                    {
                        WorkspaceCommands.importData(fileList[idx]);
                    }
                    else
                    {
                        // Single quotes in the path are escaped so they cannot end the MATLAB
                        // string literal. The try...end lets a failed open pass silently, and each
                        // file is evaluated separately.
                        fMatlab.evalConsoleOutput("try, open('" +
                            StringUtils.quoteSingleQuotes(fileList[idx].getAbsolutePath()) +
                            "'); end");
                    }
                }
                // Returning here keeps control from reaching the rejectDrop call at the end of the
                // method.
                event.dropComplete(true);
                return;
            }

            // *****************************************************************************
            // If the DataFlavor is a simple variable list flavor: we go through each variable
            // and call openvar() on each.
            // *****************************************************************************

            else if (event.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor))
            {
                // accept the drop: make it a copy.
                event.acceptDrop(DnDConstants.ACTION_COPY);

                // obtain the simple variable list from the transferable
                SimpleVariableDefinition varList[] =
                    MLDataFlavor.decodeSimpleVariableListFlavor(event.getTransferable());

                // loop through and handle each individual variable
                for (int idx=0; idx < varList.length; idx++)
                {
                    // The name is sent twice: quoted as a string, and unquoted so MATLAB evaluates
                    // it to the variable's value.
                    fMatlab.evalNoOutput("openvar('" + varList[idx].getVariable() + "', " +
                                          varList[idx].getVariable() + ");");
                }
                // As with files, return early so the drop is not also rejected.
                event.dropComplete(true);
                return;
            }
        }
        catch (UnsupportedFlavorException e)
        {
            e.printStackTrace();
            event.dropComplete(false);
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            event.dropComplete(false);
            return;
        }
        // This runs when neither flavor is supported.
        event.rejectDrop();
    }

    // not much to do here: dragOver() handles everything.
    public void dropActionChanged(DropTargetDragEvent _event)
    {
    }
}

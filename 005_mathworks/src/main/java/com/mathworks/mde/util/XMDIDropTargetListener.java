package com.mathworks.mde.util;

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
import java.io.File;
import java.io.IOException;

/**
 * A drop target for the MDI window.  Supports dropping files from the filesystem
 * into the MDI which will then open them, using the import wizard
 * for mat files and the open command for other file types (e.g. m files, txt etc).
 * Drops of workspace variables into the MDI window open them with openvar.
 *
 */
public class XMDIDropTargetListener implements java.awt.dnd.DropTargetListener
{
	/**
	 * The Matlab object for evaluating matlab scripts
	 */
    private Matlab fMatlab = null;
    
    /**
     * flag for debug.
     */
    private boolean fDebug = false;

    /**
     * constructor; create the Matlab object for evaluating matlab commands.
     */
    public XMDIDropTargetListener() 
    {
        // Every listener owns one Matlab object, and both drop branches send their commands
        // through it.
        fMatlab = new Matlab(); 
    }

    /**
     * a drag enter event.
     * @param dtde drag and drop target event.
     */
    public void dragEnter(DropTargetDragEvent dtde)
    {
        // Entry is only logged; accepting or rejecting the drag happens in dragOver.
        p("dragEnter event");
    }

    /**
     * a drag exit event.
     * @param dte drag and drop target event.
     */
    public void dragExit(DropTargetEvent dte)
    {
    }

    /**
     * a drag over event.
     * @param dtde drag and drop target event.
     */
    public void dragOver(DropTargetDragEvent dtde)
    {
        // Only file lists and workspace variable lists can be dropped; any other transfer is
        // refused while it is still over the window.
        if( !(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || dtde.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)) )
        {
            dtde.rejectDrag();
            return;
        }
        // The drop is accepted as a copy, so the source keeps its files or variables.
        dtde.acceptDrag(DnDConstants.ACTION_COPY);
    }

    /**
     * handles dropping a file or workspace item into the mdi window.
     * @param dtde drag and drop target event.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        p("drop event");
        try
        {
            // File lists are tested first, so a transfer that offers both flavors is handled as
            // files.
            if( dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor) )
            {
                // AWT requires a drop to be accepted before its data is read from the
                // transferable.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                File[] files = MJDataFlavor.decodeJavaFileListFlavor(dtde.getTransferable());
                for(int i =0;i<files.length;i++ )
                {
                    // The test is case-sensitive on the full path, so "DATA.MAT" goes to open
                    // rather than the import wizard.
                    if( files[i].getAbsolutePath().endsWith(".mat") ) // mat file, use import wizard
                    {
                        WorkspaceCommands.importData(files[i]);
                    }
                    else // otherwise evaluate the open command on the file.
                    {
                        // The path goes through StringUtils.quoteSingleQuotes before being placed
                        // inside the single-quoted MATLAB string.
                        fMatlab.evalNoOutput("open('" + 
						                     StringUtils.quoteSingleQuotes(files[i].getAbsolutePath())
                                             + "');"); 
                    }
                }
                // Success is reported only after every file in the list has been handed off.
                dtde.dropComplete(true);              
                return;
            }
            else if( dtde.isDataFlavorSupported
                        (MLDataFlavor.simpleVariableListFlavor) )
            {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                SimpleVariableDefinition[] vars = MLDataFlavor.
                    decodeSimpleVariableListFlavor(dtde.getTransferable());
                for( int i = 0; i < vars.length; i++)
                {
                    // The name appears twice, once quoted and once as an expression: for x this
                    // builds openvar('x', x);.
                    fMatlab.evalNoOutput("openvar('" + vars[i].getVariable() +
                             "', " + vars[i].getVariable() + ");");
                }
                dtde.dropComplete(true);
                return;
            }

        }
        catch ( UnsupportedFlavorException ufe )
        {
            ufe.printStackTrace();
            dtde.dropComplete(false);
            return;
        }
        catch ( IOException ioe )
        {
            ioe.printStackTrace();
            dtde.dropComplete(false);
            return;
        }
        // Reached when neither flavor is offered; the drop is refused.
        dtde.rejectDrop();
    }

    /**
     * prints a message to the system console when debugging is on.
     * @param s message String.
     */
    private void p(String s)
    {
        // Output appears only when fDebug is set, and only test(boolean) sets it.
        if( fDebug )
        System.out.println(s);
    }

    /**
     * a drop action changed event.
     * @param dtde drag and drop target event.
     */
    public void dropActionChanged(java.awt.dnd.DropTargetDragEvent dtde)
    {
    }

    /**
     * test method.
     * @return test frame used to test the drop target.
     */
    public static com.mathworks.mwswing.MJFrame test()
    {
        return test(false);
    }

    /**
     * builds a test frame to test the drop target.
     * @param debug turns debugging on or off.
     * @return test frame used to test the drop target.
     */
    public static com.mathworks.mwswing.MJFrame test(boolean debug)
    {
        com.mathworks.mwswing.MJFrame mf= new com.mathworks.mwswing.MJFrame("MDI Drop Target");
        mf.setSize(200,200);
        // The x position is the screen width less 220, so a 1920-pixel screen puts it at 1700 and
        // leaves 20 pixels to the right of the 200-pixel frame.
        mf.setLocation((int)(java.awt.Toolkit.getDefaultToolkit().getScreenSize()).getWidth()-220,20);
        XMDIDropTargetListener mddt = new XMDIDropTargetListener();
        mddt.fDebug=debug;
        // The DropTarget constructor attaches itself to the content pane, so no reference has to
        // be kept here.
        new java.awt.dnd.DropTarget(mf.getContentPane(),mddt);
        mf.setVisible(true);
        return mf;
    }

    /**
     * main method for running the test method.
     * @param args ignored.
     */
    public static void main(String[] args)
    {
        test();
    }
}

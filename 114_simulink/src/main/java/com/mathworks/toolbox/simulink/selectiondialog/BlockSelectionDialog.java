package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.selectiondialog.constructor.BlockSelectionPanelBuilder;
import com.mathworks.toolbox.simulink.selectiondialog.constructor.BlockSelectionWidgetFactory;

import java.util.ResourceBundle;

/**
 * 
 * <P>BlockSelectionDialog class is used to pops up a dialog box
 * for the user to select SIMULINK blocks of a given SIMULINK
 * model. It allows the user to post a initial set of valid
 * selections to form a multi-level list tree for user to choose
 * from. It allows user to save/retrieve user selections, which
 * is quite useful if user wants to perform common operations on
 * these user selections.</P>
 * 
 */
public final class BlockSelectionDialog extends SelectionDialog 
{
    // ------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------

    /**
     * Use this constructor with the default window size.
     * 
     */
    public BlockSelectionDialog()
    {
        // Width and height of -1 select the default window size; the title comes from the
        // "string.SelectBlocks" bundle entry.
        super(sRes.getString("string.SelectBlocks"), -1, -1);
    }

    /**
     * Use this constructor with the specified window size.
     * 
     * @param dialogWidth  width of dialog box
     * 
     * @param dialogHeight  height of dialog box
     * 
     */
    public BlockSelectionDialog(int dialogWidth, int dialogHeight)
    {
        // The size is passed to SelectionDialog without any check here.
        super(sRes.getString("string.SelectBlocks"), dialogWidth, dialogHeight);
    }


    // ------------------------------------------------------------------------------
    // Override parent class to call builder to construct
    // the content panel
    // ------------------------------------------------------------------------------
    public void showDialog()
    {
        // construct content panel
        super.constructSelectionPanel(new BlockSelectionPanelBuilder(new BlockSelectionWidgetFactory()));
        // call superclass method to display the dialog
        super.showDialog();
    }

    // ------------------------------------------------------------------------------
    // Private variables
    // ------------------------------------------------------------------------------
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}

package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJTree;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

//Class LUTTree is the tree control used in the look-up table dialog

//=LUTTree=====================//
//////////////////////////////////
public class LUTTree extends MJTree
{
	public LUTTree()
    {
        // This placeholder root is hidden by setRootVisible(false). The tree shows nothing until
        // setLUTTreeModel installs a model.
        super(new DefaultMutableTreeNode("..."));
        setDoubleBuffered(true);
		setToolTipText(LUTResourceBundle.getString("tooltip.lutTree"));
		setName("LookupTableTree");
        setRootVisible(false);
		setShowsRootHandles(true);
        setRequestFocusEnabled(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Always deferred to the event thread, so the selection is not in place when this returns.
	 */
	public void setSelectionRow(final int row)
	{
		SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						LUTTree.super.setSelectionRow(row);
					}
				});
	}

    //LUTTree Model
    public void setLUTTreeModel(final DefaultMutableTreeNode mdlRoot)
    {
        //This line is to reset the tree model with a new model
        SwingUtilities.invokeLater(new Runnable()
                {
                    // A new DefaultTreeModel is built around mdlRoot on each call. Listeners on
                    // the previous model stay with that model.
                    public void run()
                    {
                        LUTTree.super.setModel(new DefaultTreeModel(mdlRoot));
                    }
                });
    }

}

/*
 * Sets the given model on the given tree when run, so callers can post the swap to the Swing event
 * thread.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJTree;

import javax.swing.tree.TreeModel;

public class LUTSetTreeModelRunnable implements Runnable
{
    private MJTree tree;
    private TreeModel model;

    LUTSetTreeModelRunnable(MJTree tree, TreeModel model)
    {
		this.model = model;
		this.tree = tree;
    }

    public void run()
    {
        tree.setModel(model);
    }

}

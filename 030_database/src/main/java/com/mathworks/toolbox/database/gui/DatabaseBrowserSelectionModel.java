package com.mathworks.toolbox.database.gui;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/** Selection model for database tree component */
public class DatabaseBrowserSelectionModel extends DefaultTreeSelectionModel {
    private boolean calledFromMatlab = false;
   
    /**
     * Any setSelectionPaths call made outside setMultiSelection is silently dropped.
     */
    @Override
    public void setSelectionPaths(TreePath[] paths)
    {
        // Only selections made through setMultiSelection are applied.
        if (calledFromMatlab)
            super.setSelectionPaths(paths);
    }
    
    public void setMultiSelection(TreePath[] paths) {
        // The flag opens the override for this one call only and is reset right after it.
        calledFromMatlab = true;
        setSelectionPaths(paths);
        calledFromMatlab = false;
    }
}

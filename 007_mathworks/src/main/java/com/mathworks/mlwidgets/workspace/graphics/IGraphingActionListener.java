package com.mathworks.mlwidgets.workspace.graphics;

/**
 * Interface to be implemented by classes that listen for changes to graphing actions.
 * 
 */
public interface IGraphingActionListener 
{
    /**
     * This method is called every time the graphing actions have changed in some
     * way.  This may mean that the actions have been altered, enabled or disabled,
     * or completely updated and replaced. 
     */
    public void graphingActionsChanged();
  
}

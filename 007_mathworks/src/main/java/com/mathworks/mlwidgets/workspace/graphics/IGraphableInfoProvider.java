package com.mathworks.mlwidgets.workspace.graphics;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

/**
 * Interface definition for an object that provides information -- and selection tracking --
 * for "graphable" variables.  Graphable variables are numeric or string-based scalar, vectors, 
 * and matrices.  The list may also include a pair of plotting actions.
 * 
 */
public interface IGraphableInfoProvider 
{
    /**
     * Accessor for the graphable names
     * 
     * @return array of names
     */
    public String[] getGraphableNames();
    
    /**
     * Accessor for the sizes of the graphable names, which should correspond 1-to-1 to the names.
     * 
     * @return array of sizes
     */
    public String[] getGraphableSizes();
    
    /**
     * Accessor for the "class" value of the graphable names, which should correspond 1-to-1 to the names.
     * 
     * @return array of classes
     */
    public String[] getGraphableClasses();
    
    /**
     * Accessor for the "more plots" action.
     * @return more plots action
     */
    public Action getMorePlotsAction();
    
    /**
     * Accessor for the "plot picker" action.
     * @return plot picker action
     */
    public Action getPlotPickerAction();
    
    /**
     * Add a selection listener for the graphable entries
     */
    public void addGraphableSelectionListener(ListSelectionListener l);
    
    /**
     * Remove a selection listener for the graphable entries
     */
    public void removeGraphableSelectionListener(ListSelectionListener l);
    
    
}

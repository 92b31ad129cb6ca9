package com.mathworks.mwswing.checkboxlist;

/**
 * Model holding the check state of the entries of a list.
 */
public interface ListCheckModel 
{
    /**
     * Check the item at the given ListModel index.
     * @param index int
     */        
    public void checkIndex(int index);
    
    /**
     * Check all items
     */
    public void checkAll();
    
    
    /**
     * Uncheck the item at the given ListModel index.
     * @param index int
     */
    public void uncheckIndex(int index);
    
    /**
     * Uncheck all items
     */
    public void uncheckAll();
    
    /**
     * Return whether the entry at the give list index 
     * is currently checked.
     * @param index int
     * @return boolean
     */
    public boolean isIndexChecked(int index);
    
    /**
     * Method getCheckedIndicies returns the indicies for all checked 
     * Items in the model. 
     * @return int[]
     */
    public int[] getCheckedIndicies();
        
    /**
     * Add listener to detect any change in the check state of the list
     * A ListCheckEvent(-1) is fired if the entire list has changed state.
     * A ListCheckEvent(index) is fired if a single entry has changed state.
     * @param l listener
     */
    public void addListCheckListener(ListCheckListener l);    
    
    /**
     * Remove Listener from check state changes
     * @param l listener
     */    
    public void removeListCheckListener(ListCheckListener l);
}

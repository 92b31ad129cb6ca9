package com.mathworks.mwswing.checkboxlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * DefaultListCheckModel- Implement a model for CheckBoxList
 */
public class DefaultListCheckModel implements ListCheckModel {
    /** Array of Integers or NOT_CHECKED value */
    private final List fCheckList;
    /** Count of number of check items */
    private int fCheckCount;
    /** Order that items were checked */
    private int fCheckOrder;
    /** Max number of items that can be checked */
    private int fCheckLimit = Integer.MAX_VALUE;
    /** Ordering threshold for 'soft' limits */
    private int fOrderThreshold = Integer.MAX_VALUE;
    /** Whether limit is actually enforced */ 
    private int fLimitType = NO_LIMIT;
    /** Owning JList (clients may share CheckModel in which case this is null) */
    private JList fOwner;
    /** List of CheckedListListeners */
    protected EventListenerList fListenerList = new EventListenerList();
    /** Listener on data model changes */
    private ListDataListener fDataListener;
    
    /** Type of check limit supported by ListCheckModel */
    public static final int NO_LIMIT = 0;
    public static final int HARD_LIMIT = 1;
    public static final int SOFT_LIMIT = 2;
    
    /** Marker for entries not checked */
    private static final Integer NOT_CHECKED = new Integer(-1);
    
    public DefaultListCheckModel() 
    {
        this(0);
    }   
    
    public DefaultListCheckModel(final int size)
    {
        // An index outside 0..size-1 makes the check methods throw IndexOutOfBoundsException from
        // this list.
        fCheckList = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            fCheckList.add(NOT_CHECKED);
        }     
    }
    
    /** 
     * This model can track the size of an associated JList if it
     * is provided a reference to the owning JList.
     */
    protected void setOwner(JList list)
    {
        // One tracker is reused; it is moved from the previous owner's model to the new one.
        if (fDataListener == null) {
            fDataListener = new DataModelTracker();
        }
        if (fOwner != null) {
            fOwner.getModel().removeListDataListener(fDataListener);                
        }
        fOwner = list;
        if (fOwner != null) {
            fOwner.getModel().addListDataListener(fDataListener);
        }
    }    

    // ///////////////////////// ListCheckModel //////////////////////////
    
    /**
     * Check all items up to checkcount
     */
    public void checkAll()
    {
        // Renumbers from 0 in row order, so afterwards the check order equals the row order. Under
        // a hard limit only the first fCheckLimit rows are set. Otherwise all rows are checked and
        // the threshold becomes limit-1. For example, 10 rows with a soft limit of 3 give orders
        // 0..9 and a threshold of 2, so rows 3..9 exceed the limit.
        fCheckOrder = 0;
        fCheckCount = fCheckList.size();
        if (fCheckCount > fCheckLimit){
            if (fLimitType == HARD_LIMIT) {
                fCheckCount = fCheckLimit;
            } else { // soft limit
                fOrderThreshold = fCheckLimit-1;
            }
        }
        for (int i = 0; i < fCheckList.size(); i++) {
            fCheckList.set(i, i < fCheckCount ? new Integer(fCheckOrder++) : NOT_CHECKED);
        }
        fireValueChanged(ListCheckEvent.MULTIPLE_INDICIES);        
    }
    
    /**
     * Check Object at given index
     * @param index int
     */
    public void checkIndex(int index)
    {
        // A full hard-limited model ignores every check, even a repeated check of an already
        // checked row.
        if (fLimitType == HARD_LIMIT && fCheckCount >= fCheckLimit) {
            return; // cant exceed check limit.
        }
        boolean wasChecked = fCheckList.get(index) != NOT_CHECKED;
        // Re-checking an already checked row gives it a fresh order number, moving it to the end
        // of the check order, but fires no event.
        fCheckList.set(index, new Integer(fCheckOrder++));
        if (!wasChecked) {
            fCheckCount++;
            // Only the check that first passes a soft limit (count now limit+1) moves the
            // threshold. Later checks get higher order numbers and exceed the limit without a
            // recalculation.
            if (fLimitType == SOFT_LIMIT && fCheckCount-1 == fCheckLimit) {
                updateThreshold();
                fireValueChanged(ListCheckEvent.MULTIPLE_INDICIES);
            } else {
                fireValueChanged(index);                        
            }
        }
    }
    
    /**
     * Uncheck all items
     */
    public void uncheckAll()
    {
        fCheckOrder = 0;
        fCheckCount = 0;
        fOrderThreshold = Integer.MAX_VALUE;
        int size = fCheckList.size();
        for (int i = 0; i < size; i++) {
            fCheckList.set(i, NOT_CHECKED);
        }
        fireValueChanged(ListCheckEvent.MULTIPLE_INDICIES);
    }
    
    /**
     * Uncheck Object at given index
     * @param index int
     */
    public void uncheckIndex(int index)
    {
        // Already unchecked: no change and no event.
        if (fCheckList.get(index) == NOT_CHECKED) {
            return;
        }
        fCheckCount--;
        int checkedOrder = ((Integer)fCheckList.get(index)).intValue();
        fCheckList.set(index, NOT_CHECKED);
        // Unchecking a row within the soft limit frees a slot, so the earliest row beyond the
        // limit can move inside it. Every row may change its enabled look, hence the whole-list
        // event.
        if (fLimitType == SOFT_LIMIT && checkedOrder <= fOrderThreshold) {            
            updateThreshold();
            fireValueChanged(ListCheckEvent.MULTIPLE_INDICIES);
        } else {
            fireValueChanged(index);
        }
    }
    
    /**
     * Get indicies for all checked items.
     * @return  array of checkedIndicies (ascending order)
     */
    public int[] getCheckedIndicies()
    {
        // The array length equals fCheckCount, and the scan stops once that many checked rows have
        // been found.
        int[] indicies = new int[fCheckCount];
        for (int i = 0, k = 0; k < fCheckCount && i < fCheckList.size(); i++) {
            if (fCheckList.get(i) != NOT_CHECKED) {
                indicies[k++] = i;
            }
        }
        return indicies;
    }
    
    /**
     * Return indicies of checked items in the order they were checked.
     * @return int[]
     */
    public int[] getIndiciesInCheckedOrder()
    {
        List sortedList = getCheckedDataInOrder();
        int[] orderedIndicies = new int[sortedList.size()];
        for (int i = 0; i < orderedIndicies.length; i++) {
            orderedIndicies[i] = ((SortableData)sortedList.get(i)).iIndex;
        }
        return orderedIndicies;
    }
    
    /**
     * Get the number of checked items
     */
    public int getCheckedCount()
    {
        return fCheckCount;
    }    
    
    /**
     * Return whether the entry at the give index is checked.
     * @param index int
     * @return boolean
     */
    public boolean isIndexChecked(int index)
    {
        return fCheckList.get(index) != NOT_CHECKED;
    }
    
    /**
     * Return whether the checker ordering value of the 
     * item at the given index exceeds the current limit.
     * This only has meaning if the check limit is a SOFT_LIMIT
     * and the current model has checked more items than the limit specifies.
     * 
     * @param index
     * @return whether the entry is checked beyond the soft limit
     */
    public boolean exceedsLimit(int index)
    {
        Integer value = (Integer) fCheckList.get(index);
        // False for unchecked rows, for any limit type other than SOFT_LIMIT, and while the limit
        // is Integer.MAX_VALUE.
        return value != NOT_CHECKED && fLimitType == SOFT_LIMIT && 
                    fCheckLimit < Integer.MAX_VALUE  && value.intValue() > fOrderThreshold;
    }
    
    /**
     * Set the limit for the number of checked items supported by this model.
     */
    public void setCheckLimit(final int checkLimit, final int limitType)
    {
        // Switching to a hard limit leaves existing checks in place even above the limit; it only
        // blocks new checks.
        fCheckLimit = checkLimit;
        fLimitType = limitType;
        if (fLimitType == SOFT_LIMIT) {
            updateThreshold();
            fireValueChanged(ListCheckEvent.MULTIPLE_INDICIES);
        } // no changes for hard limits.
    }
    
    /**
     * Add listener to detect any change in the check state of the list
     * A ListCheckEvent(-1) is fired if the entire list has changed state.
     * A ListCheckEvent(index) is fired if a single entry has changed state.
     * @param l listener
     */
    public void addListCheckListener(ListCheckListener l)
    {
        fListenerList.add(ListCheckListener.class, l);
    }

    /**
     * Remove Listener from check state changes
     * @param l listener
     */    
    public void removeListCheckListener(ListCheckListener l)
    {
        fListenerList.remove(ListCheckListener.class, l);        
    }

    /** 
     * Get array of listeners for check events.
     * @return array of listeners
     */
    public ListCheckListener[] getListCheckListeners() {
        return fListenerList.getListeners(ListCheckListener.class);
    }
    
    // ////////////////////// INTERNALS ///////////////////////
    
    /**
     * Fires valueChanged from CheckEvent with index supplied
     * using the listener list instance.
     */
    protected void fireValueChanged(final int index)
    {
        // EventListenerList stores (class, listener) pairs; they are walked last to first. One
        // event is shared by all listeners and is created only if a listener exists.
        Object[] listeners = fListenerList.getListenerList();
        ListCheckEvent event = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListCheckListener.class) {
                if (event == null) {
                    event = new ListCheckEvent(this, index);
                }
                ((ListCheckListener)listeners[i+1]).valueChanged(event);
            }
        }  
    }
    
    private void updateThreshold()
    {
        // The threshold is the check order of the limit-th earliest checked row. For example, with
        // limit 2 and orders 0, 3, 5 and 8 the threshold is 3, so the rows holding 5 and 8 exceed
        // it. Once the limit is exceeded, fCheckLimit must be at least 1.
        if (fCheckCount <= fCheckLimit){
            fOrderThreshold = Integer.MAX_VALUE;
        } else {
            List sortedList = getCheckedDataInOrder();
            fOrderThreshold = ((SortableData)sortedList.get(fCheckLimit - 1)).iOrder;
        }
    } 
    
    /**
     * Get sorted SortableData in checked order.
     * @return List of SortableData
     */
    private List getCheckedDataInOrder()
    {
        // Returns the checked rows sorted by ascending check order.
        List list = new ArrayList();
        int size = fCheckList.size();
        for (int i = 0; i < size; i++) {
            Integer data = (Integer) fCheckList.get(i);
            if (data != NOT_CHECKED) {
                list.add(new SortableData(i, data.intValue()));
            }
        }
        Collections.sort(list);
        return list;
    }
        
    /**
     * Tracks size of associated data model
     */
    class DataModelTracker implements ListDataListener 
    {
        public void intervalAdded(ListDataEvent e)
        {
            // New rows are inserted unchecked at the same positions, in ascending order, so each
            // lands at its final index.
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                fCheckList.add(i, NOT_CHECKED);
            }          
        }

        public void intervalRemoved(ListDataEvent e)
        {
            // Removing from the end of the range backwards keeps the lower indices from shifting
            // before they are removed.
            for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
                if (fCheckList.remove(i) != NOT_CHECKED) {
                    fCheckCount--;
                }
            }
            if (fLimitType == SOFT_LIMIT) {
                updateThreshold();
            }
        }

        public void contentsChanged(ListDataEvent e)
        {
            // Any contents change resets every row to unchecked and resizes the list to the
            // model's current size.
            fCheckList.clear();
            fCheckCount = 0;
            fCheckOrder = 0;
            fOrderThreshold = Integer.MAX_VALUE;
            int size = ((ListModel)e.getSource()).getSize();
            for (int i = 0; i < size; i++) {
                fCheckList.add(NOT_CHECKED);
            }
        }
    }
    
    /**
     * Simple data holder used for tracking 
     * model entries in checked ordering.
     */
    private class SortableData implements Comparable
    {       
        final int iIndex;
        final int iOrder;
        
        SortableData(int index, int order)
        {
            iIndex = index;
            iOrder = order;
        }
        
        public boolean equals(Object obj) 
        {
            // Equality and ordering use only the check order; the row index is ignored.
            return (obj instanceof SortableData) && 
                    iOrder == ((SortableData) obj).iOrder;
        }

        public int compareTo(Object obj) 
        {
          if (!(obj instanceof SortableData)) {
            return 0;
          }
          return iOrder - ((SortableData)obj).iOrder;
        }
    } // end SortableData     
} // end DefaultListCheckModel

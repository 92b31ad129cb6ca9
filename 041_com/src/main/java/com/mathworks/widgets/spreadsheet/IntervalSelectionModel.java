/*
 * Mirrors a list selection model's selection in an IntervalSet of inclusive start/end intervals,
 * so callers can read the selection back as blocks instead of single indexes. Each mutating
 * override first updates fIntervalSet and then calls the matching DefaultListSelectionModel
 * method. The set therefore reflects a change just before super applies it. getSelectedIntervals,
 * getSelectedCellBlock and getSelectionCount read only the set, while isSelectedIndex and the
 * anchor and lead indexes come from the superclass.
 */
package com.mathworks.widgets.spreadsheet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;

public class IntervalSelectionModel extends DefaultListSelectionModel
{
    /**
     * Only stored and returned by its accessors; nothing else in this class reads it.
     */
    private boolean fMultiVariableSelection;
    private IntervalSet fIntervalSet;
      
    public IntervalSelectionModel() {
        super();
        fMultiVariableSelection = false;
        fIntervalSet = new IntervalSet();
        // Multiple-interval mode lets the superclass hold the separate blocks that fIntervalSet
        // tracks.
        setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
    }


    public void addSelectionInterval(int index0, int index1) {
        fIntervalSet.addInterval(index0, index1);
        super.addSelectionInterval(index0, index1);
    }

    public void clearSelection() {
        fIntervalSet.clear();
        super.clearSelection();
    }

    /**
     * Get the list of selected cell intervals
     *
     * @return a list of cell intervals.
     */
    public List<int[]> getSelectedIntervals()
    {
        // Builds fresh two-element {start, end} arrays in ascending start order, so callers can
        // change them without touching the set.
        final List<int[]> intervalList = new ArrayList<int[]>();
        for (IntervalSet.Interval anInterval : fIntervalSet) {
            intervalList.add(anInterval.toArray());
        }
        return intervalList;
    }

    public void setLeadSelectionIndex(int i) {
        // This runs before super moves the lead, so getLeadSelectionIndex still returns the old
        // lead. If the anchor is selected, the anchor-to-old-lead range is replaced by
        // anchor-to-i. Otherwise anchor-to-old-lead is added and anchor-to-i is removed.
        if ( isSelectedIndex(getAnchorSelectionIndex()) ) {
            fIntervalSet.removeInterval(getAnchorSelectionIndex(), getLeadSelectionIndex());
            fIntervalSet.addInterval(getAnchorSelectionIndex(), i);
        } else {
            fIntervalSet.addInterval(getAnchorSelectionIndex(), getLeadSelectionIndex());
            fIntervalSet.removeInterval(getAnchorSelectionIndex(), i);
        }
        super.setLeadSelectionIndex(i);
    }

    public void removeSelectionInterval(int index0, int index1) {
        fIntervalSet.removeInterval(index0, index1);
        super.removeSelectionInterval(index0, index1);
    }

    public void insertIndexInterval(int index, int length, boolean before) {
        // For index 5, length 2 and before false, insMinIndex is 6: {3,7} contains 5 and grows to
        // {3,9}, {6,8} shifts to {8,10}, and {0,2} stays.
        int insMinIndex = before ? index : index + 1;
        List<int[]> intervals = getSelectedIntervals();
        // The snapshot taken above is rebuilt into the cleared set with shifted bounds.
        fIntervalSet.clear();
        for (int[] interval : intervals) {
            if (interval[0] <= index && index <= interval[1]) {
                fIntervalSet.addInterval(interval[0], interval[1] + length);
            } else if (interval[0] >= insMinIndex) {
                fIntervalSet.addInterval(interval[0] + length, interval[1] + length);
            } else {
                fIntervalSet.addInterval(interval[0], interval[1]);
            }
        }
        super.insertIndexInterval(index, length, before);
    }

    public void removeIndexInterval(int index0, int index1) {
        int rmMinIndex = Math.min(index0, index1);
        int rmMaxIndex = Math.max(index0, index1);
        // Counts the removed indexes; the two bounds may arrive in either order.
        int gapLength = rmMaxIndex - rmMinIndex + 1;
        List<int[]> intervals = getSelectedIntervals();
        fIntervalSet.clear();
        for (int[] interval : intervals) {
            // Removing 4..6 (gapLength 3): {2,8} becomes {2,5}, {7,9} becomes {4,6}, and {5,5}
            // gives start 4 and end 3.
            int start = interval[0] < rmMinIndex ? interval[0] : Math.max(interval[0] - gapLength, rmMinIndex);
            int end = interval[1] > rmMaxIndex ? interval[1] - gapLength : Math.min(interval[1], rmMinIndex - 1);
            // An interval lying wholly inside the removed range ends with start greater than end
            // and is dropped.
            if (start <= end) {
                fIntervalSet.addInterval(start, end);
            }
        }
        super.removeIndexInterval(index0, index1);
    }

    /**
     *  Return a selected cell block definition.
     *
     * @param index or a cell in a block
     * @return a block as an array of cell indexes
     */
    public int[] getSelectedCellBlock(int index)
    {
        // Returns null when the superclass reports the index unselected, or when no stored
        // interval contains it.
        if (!isSelectedIndex(index)) {
            return null;
        }

        for (IntervalSet.Interval anInterval : fIntervalSet) {
            if (anInterval.contains(index)) {
                return anInterval.toArray();
            }
        }
        return null;
    }
    
    public void setSelectionInterval(int index0, int index1) {        
        fIntervalSet.clear();
        fIntervalSet.addInterval(index0, index1);
        super.setSelectionInterval(index0, index1);
    }
    
    public int getSelectionCount() {
        int i = 0;
        for (IntervalSet.Interval interval : fIntervalSet) {
            // Sums inclusive lengths, so {2,4} and {7,7} give 3 + 1 = 4. The result relies on the
            // stored intervals not overlapping.
            i += interval.iEnd - interval.iStart + 1;
        }
        return i;
    }
    
    /**
     * Set a flag indicating whether the table variable model supports
     * multiple selections.
     * @param value If true, multiple selections are supported
     */
    public void setMultiVariableSelection(boolean value) {
        fMultiVariableSelection = value;
    }
    /**
     * True indicates that the table variable model supports
     * multiple selections.
     * @return true if multiple selection are supported
     */
    public boolean getMultiVariableSelection() {
        return fMultiVariableSelection;
    }

}

package com.mathworks.widgets.spreadsheet;

import java.util.List;

import javax.swing.event.ChangeListener;

/** RangeSelectionModel
 *   Common base for selection RangeSelectionModel, regardless of selection type.
 */
public interface RangeSelectionModel
{
    /**
     * Returns a String representation of the current range. Implementations should allow null string. ListSelectionModels should return null.
     *
     * @return
     */
    public String getSelectionRangeString();

    /**
     *
     * @return the maximum value which the upper limit of the selection must match or be less than.
     */
    public int getSelectionUpperLimit();

    /** Add listeners that want to be notified after a successful change to selection
     *
     * @param listener
     */
    public void addSelectionRangeListener(ChangeListener listener);
    /**
     * Removes a listener added with addSelectionRangeListener, after which it is no longer
     * notified of selection changes.
     */
    public void removeSelectionRangeListener(ChangeListener listener);


    /** Sets current selection based on the set of intervals provided.
     * It is assumed those set of intervals have been validated against the received getSelectionUpperLimit() values.
     * If any problem occurs while setting the selection, implementation should throw UnsupportedOperationException.
     *
     * @param intervals
     */
    public void setSelectionIntervals(List<int[]> intervals);
}

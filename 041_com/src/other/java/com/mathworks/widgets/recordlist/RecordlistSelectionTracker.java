package com.mathworks.widgets.recordlist;

import com.mathworks.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecordlistSelectionTracker is a utility to recall prior selections, even
 * across data transformations in arrays of objects serving this purpose, as in
 * the cases of a Recordlist describing data
 *
 */
public class RecordlistSelectionTracker {

    /*
     * The objects selected at the last recorded selection.
     */
    private Object[] fPreviousSelection = ArrayUtils.EmptyObjects.OBJECT;
    /**
     * After any record call, at most one of fPreviousSelection, fPreviousSelectionIntervals and
     * fPreviousAll is non-null. Before any call, selection and all are empty arrays and intervals
     * is null.
     */
    private List<Object[]> fPreviousSelectionIntervals = null;
    /*
     * Track the contents of the previous iteration in this model
     */
    private Object[] fPreviousAll = ArrayUtils.EmptyObjects.OBJECT;
    // Set when User creates a record.
    private boolean fCreationPending = false;
    private boolean fDuplicationPending = false;

    /**
     * --- no-argument constructor ---
     */
    public RecordlistSelectionTracker() {
    }

    /**
     * Call after each selection action taken by a User
     */
    public void recordSelection(Object[] currentSelection) {
        fPreviousAll = null;
        fPreviousSelectionIntervals = null;
        // The array is cloned so that later changes to the caller's array do not alter the
        // recorded state. A null argument throws NullPointerException.
        fPreviousSelection = currentSelection.clone();

    }

    public void recordSelection(List<Object[]> intervals) {
        fPreviousAll = null;
        // The list is copied, but the start/end pairs inside it are shared with the caller.
        fPreviousSelectionIntervals = new ArrayList<>(intervals);
        fPreviousSelection = null;
    }

    /**
     * Remember all the occupants.
     *
     * @param all
     * @deprecated use {@link #recordAllExisting(Object[])}
     */
    @Deprecated
    public void recordAll(Object[] all) {
        recordAllExisting(all);
    }

    /**
     * Remember all of the existing records, replacing any recorded selection.
     *
     * @param all
     *            Array of all primary records currently existing where
     *            "primary records" are the union of all records managed by
     *            client container
     */
    public void recordAllExisting(Object[] all) {
        fPreviousSelection = null;
        fPreviousSelectionIntervals = null;
        // The array is cloned, and a null argument throws NullPointerException. This replaces any
        // recorded selection, so the next query returns only newly appeared items.
        fPreviousAll = all.clone();
    }

    /**
     * Returns the items that should now be selected.
     *
     * @param all
     *            s/b an explicit array of all items which comprise model data
     * @deprecated use {@link #getNewSelectionFromExisting(Object[])}
     */
    @Deprecated
    public Object[] getNewSelection(Object[] all) {
        return getNewSelectionFromExisting(all);
    }

    /**
     * Returns the items that should now be selected: the recorded selection
     * (or selection intervals) still present in <code>all</code>, or, when
     * all records were remembered instead, the items of <code>all</code>
     * that were not among them.
     *
     * @param all
     *            s/b an explicit array of all items which comprise model data
     */
    public Object[] getNewSelectionFromExisting(Object[] all) {
        Object[] newSelection;

        // Intervals take priority. In that case each element of the returned array is a
        // two-element start/end Object[], not a record.
        if (fPreviousSelectionIntervals != null) {
            newSelection = getNewSelFromRecordedSelectionIntervals(all).toArray();
        } else {
            // An untouched tracker has an empty selection here, so the result is empty until
            // something is recorded.
            if (fPreviousSelection != null) {
                // Existing selection
                newSelection = getNewSelFromRecordedSelection(all);
            } else {
                // All records were remembered: select the new ones
                newSelection = getNewSelFromNewItems(all);
            }
        }
        return newSelection;
    }

    boolean recordedIntervalsOnly() {
        return (this.fPreviousSelectionIntervals != null);
    }

    /**
     * @param newRecords
     *            the currently known new records
     * @deprecated Left as a NO-OP
     */
    @Deprecated
    public void newRecords(Object[] newRecords) {
    }

    /**
     * Recovers and returns any Objects existing in BOTH the cache and parameter
     * newObjects array which were previously selected.
     *
     * @param newObjects
     * @return newObjects found in previous selected
     */
    private Object[] getNewSelFromRecordedSelection(Object[] newObjects) {
        List<Object> newSelection = new ArrayList<>();
        // Results follow the order of the previous selection. Each previous entry yields at most
        // one match, and every element of newObjects must be non-null because equals is called on
        // it.
        for (Object aObj : fPreviousSelection) {
            for (Object bObj : newObjects) {
                if (bObj.equals(aObj)) {
                    newSelection.add(bObj);
                    // Once you've made a selection, get out of the loop or
                    // you're processing more than is needed.
                    break;
                }
            }
        }

        return newSelection.toArray();
    }

    private List<Object[]> getNewSelFromRecordedSelectionIntervals(Object[] newObjects) {
        List<Object[]> newSelections = new ArrayList<>(); // array will be Object[][]
        // Running through each of the intervals and see if start/end is still there
        for (Object[] objects : fPreviousSelectionIntervals) {

            boolean foundStart = false;
            boolean foundEnd = false;

            for (Object newOne : newObjects) {
                if (objects[0].equals(newOne)) {
                    foundStart = true;
                }
                if (objects[1].equals(newOne)) {
                    foundEnd = true;
                }
                // Stop scanning once both endpoints of this interval are found.
                if (foundStart && foundEnd) {
                    break;
                }
            }
            // An interval survives only if both of its endpoints are still present. Otherwise it
            // is dropped entirely.
            if (foundStart && foundEnd) {
                Object[] selArray = new Object[] {objects[0], objects[1]};
                newSelections.add(selArray);
            }
        }

        return newSelections;
    }

    /**
     * The converse of getNewSelFromRecordedSelection(Object []): returns the
     * newObjects that were not among the previously remembered records.
     *
     * @param newObjects
     * @return newObjects not found in the previously remembered records
     */
    private Object[] getNewSelFromNewItems(Object[] newObjects) {
        List<Object> newSelection = new ArrayList<>();
        // check each item in the "incoming set" to see if previously
        // recorded...if not, add it to the selection that we want
        // to return.
        for (Object rObj : newObjects) {
            boolean existing = false;
            // This compares every incoming item with every remembered one. For example, remembered
            // {a, b} and now {a, b, c} gives {c}.
            for (Object oldObj : fPreviousAll) {
                if (rObj.equals(oldObj)) {
                    existing = true;
                    break;
                }
            }
            // If PREVIOUSLY not seen
            if (!existing) {
                newSelection.add(rObj);
            }
        }

        return newSelection.toArray();
    }

    private List<Object[]> getNewSelFromNewItems(List<Object[]> sel) {
        List<Object[]> newSelection = new ArrayList<>();
        for (Object[] rObj : sel) {
            boolean start = false;
            boolean end = false;
            for (Object oldObj : fPreviousAll) {
                if (rObj[0].equals(oldObj)) {
                    start = true;
                    break;
                }
                if (rObj[1].equals(oldObj)) {
                    end = true;
                    break;
                }
            }
            if (start == false && end == false) {
                newSelection.add(rObj);
            }
        }
        return newSelection;
    }

    /**
     * Set by RecordlistList before a create. Nothing in this class clears it.
     */
    public boolean isCreationPending() {
        return this.fCreationPending;
    }

    public void setCreationPending(boolean pending) {
        this.fCreationPending = pending;
    }

    public boolean isDuplicationPending() {
        return this.fDuplicationPending;
    }

    public void setDuplicationPending(boolean duplication) {
        this.fDuplicationPending = duplication;
    }
}

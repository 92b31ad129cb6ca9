package com.mathworks.widgets.recordlist;

import java.util.Vector;

/**
 * This class, designed to be used by the RecordlistList class, remembers the
 * value of the current selection as well as the names of any newly created
 * records and reports the new selection to reflect the change. This new
 * selection will be the previous value of the selection as long as none of the
 * currently selected records have changed and will include any newly created
 * records.
 */
public class RecordlistSelectionTracker
{
    /**
     * Starts empty, so getNewSelection returns an empty array rather than null before the first
     * call to recordSelection.
     */
    private Object[] fSelection = EMPTY;

    private Object[] fNewRecords;

    /**
     * Must be set by recordAll before a marked creation is resolved, since getNewSelection reads
     * it.
     */
    private Object[] fAll;

    private Object fOldName;

    private Object fNewName;

    private static final Object[] EMPTY = new Object[0];

    private boolean fCreationPending;

    private boolean fDuplicationPending;

    /**
     * Remember the current selection.
     * 
     * @param list
     *            an array of <code>Objects</code> representing the selected
     *            records.
     */
    public void recordSelection(Object[] list)
    {
        fSelection = list;
    }

    /**
     * Remember all records displayed.
     * 
     * @param list
     *            an array of <code>Objects</code> representing all of the
     *            records displayed.
     */
    public void recordAll(Object[] list)
    {
        fAll = list;
    }

    /**
     * Report what the new selection should be. In the case of no change to the
     * list, this will return the same value that was passed to the last call to
     * {@link #recordSelection(Object[])}. If a change to the list has occurred, all
     * currently selected record whose value have not changed will be included
     * in the returned array.
     * 
     * @param list
     *            the current list of records.
     * @return an array of <code>Objects</code> which should be the current selection on the list.
     */
    public Object[] getNewSelection(Object[] list)
    {
        // The returned array may be fSelection or the new-records array itself, not a copy.
        Object[] result = fSelection;

        // if a creation has been done, use its new value instead
        if (fNewRecords != null && fNewRecords.length != 0)
        {
            // The empty-string marker means the new names are unknown. The result is every entry
            // in list that equals nothing in fAll. Example: fAll [a, b] and list [a, c, b, d] give
            // [c, d].
            if (fNewRecords[0].equals(""))
            {
                Vector v = new Vector();
                for (int i = 0; i < list.length; i++)
                {
                    Object o = list[i];
                    boolean b = false;
                    for (int j = 0; j < fAll.length; j++)
                    {
                        if (fAll[j].equals(o))
                        {
                            b = true;
                            break;
                        }
                    }

                    if (!b)
                    {
                        v.add(o);
                    }
                }
                result = v.toArray();

                // New records are consumed once, so later calls fall back to the recorded
                // selection.
                fNewRecords = EMPTY;
            }
            else
            {
                // Explicitly named new records replace the selection.
                result = fNewRecords;
                fNewRecords = EMPTY;
            }
        }

        // if a renaming is pending
        if (fOldName != null)
        {
            for (int i = 0; i < result.length; i++)
            {
                if (result[i].equals(fOldName))
                    result[i] = fNewName;
            }

            fOldName = null;
            fNewName = null;

            return result;
        }

        return result;
    }

    /**
     * Record the names of the records created.
     * 
     * @param newRecords
     *            an array of <code>Objects</code> representing the records that have been created.
     */
    public void newRecords(Object[] newRecords)
    {
        fNewRecords = newRecords;
    }

    /**
     * Return whether or not a pending creation is taking place.
     * 
     * @return true if a creation is pending.
     */
    public boolean isCreationPending()
    {
        return fCreationPending;
    }

    /**
     * Set the creation pending flag to the given value.
     * 
     * @param creationPending
     *            the new value of this flag.
     */
    public void setCreationPending(boolean creationPending)
    {
        fCreationPending = creationPending;
    }

    /**
     * Return whether or not a pending duplication is taking place.
     * 
     * @return true if a duplication is pending.
     */
    public boolean isDuplicationPending()
    {
        return fDuplicationPending;
    }

    /**
     * Set the duplication pending flag to the given value.
     * 
     * @param duplicationPending
     *            the new value of this flag.
     */
    public void setDuplicationPending(boolean duplicationPending)
    {
        fDuplicationPending = duplicationPending;
    }

}

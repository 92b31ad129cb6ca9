package com.mathworks.widgets.recordlist;

import java.util.Vector;

/**
    Class used to remember and update selection after model change
*/
public class RecordlistSelectionTracker
{
    /** The selection before the change(s) in Model */
    private Object [] fSelection = EMPTY;
        
    /** The new records you want to select after updating */
    private Object [] fNewRecords;
    
    /** The previous set of records in the model */
    private Object [] fAll;
    
    /** Old and new name of a renamed record */
    private Object fOldName;
    private Object fNewName;
    
    /** Cached empty array used to reset the new records */
    private static final Object[] EMPTY = new Object[0];
    
    /** Have Creations or duplications began but not completed? */
    private boolean fCreationPending;
    private boolean fDuplicationPending;
    
    /** Remembers the previous selection */
    public void recordSelection(Object [] in) {
        // The caller's array itself is stored, and a rename later replaces entries in it directly.
        fSelection = in;
    }

    /** Remembers the list at the time selection was stored */
    public void recordAll(Object [] records) {
        // This must be called before an empty-string marker from newRecords is consumed, because
        // the new-record comparison reads fAll.
        fAll = records;
    }
    
    /**
        Returns a selection list to use when after model has changed.
        If in the event of a creation or duplication operation a set of records have been
        provided the actual selection will be the records in the current list that were
        not in the list when the records prior to the operation were stored.
        
        If the model has had a rename set, then any instances in fSelection of the old
        record name will replaced with the new name.
        
        The current state of the list is input so that it can be compared with
        the previously stored values to generate an accurate Selection in the 
        event of a Creation Operation. When model change is not due to Creation it is
        ignored.
        
        @param currentRecords : the Records in the list at the time the event was fired
        @return the Selection the Recordlist should now display
    */
    public Object [] getNewSelection(Object [] currentRecords) {
        // By default, returns the stored selection
        Object [] tempSelection = fSelection;
        
        // A null or empty fNewRecords leaves the stored selection in place.
        if (fNewRecords != null) {
            if (fNewRecords.length != 0) {   // if fNewRecords has no length, assume use fSelection instead...
                // A first entry other than an empty string means the array names the records to
                // select.
                if (!fNewRecords[0].equals("")) {   // saved in the case where user wants to select certain records
                    tempSelection = fNewRecords;
                    fNewRecords = EMPTY;  // Want to clear this out after each use
                } else {
                    Vector out = new Vector();
    
                    // Select the current records that were not in the list before the operation
                    for (int i = 0; i < currentRecords.length; i++) {
                        // Example: fAll {a, b} and current {a, c, b} gives {c}, in the order of
                        // currentRecords. Elements must be non-null because equals is called on
                        // them.
                        Object cObj = currentRecords[i];
                        boolean found = false;
                        for (int j = 0; j < fAll.length; j++) {
                            if (fAll[j].equals(cObj)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            out.add(cObj);
                        }
                    }

                    tempSelection = out.toArray();
                    // fNewRecords is reset after one use, so later changes fall back to the stored
                    // selection.
                    fNewRecords = EMPTY;  // Want to clear this out after each use
                }
            }
        }
        
        // The substitution is applied once, then the rename is cleared.
        if (fOldName != null) {   // If the record was renamed handle selection issues
            for (int i = 0; i < tempSelection.length; i++) {
                if (tempSelection[i].equals(fOldName)) {
                    // This writes into tempSelection in place, which may be the stored selection
                    // or the array given to newRecords.
                    tempSelection[i] = fNewName;
                }
            }
            fOldName = null;
            fNewName = null;
        }
        
        return tempSelection;
    }

    /** 
        Stores an array of new records to be accomodated by list. These records will
        be new in the next event and cause an update of the selection model.
    */
    public void newRecords(Object [] newRecords) {
        // An array starting with an empty string selects newly appeared records, any other
        // non-empty array is an explicit selection, and null or empty keeps the stored selection.
        fNewRecords = newRecords;
    }

    /** Is a Creation operation awaiting notification of completion? */
    public boolean isCreationPending() {
        return fCreationPending;
    }
    
    /** Allows the client to advise us when Creation operation is over */
    public void setCreationPending(boolean pending) {
        fCreationPending = pending;
    }
    
    /** Is a Duplication operation awaiting notification of completion? */
    public boolean isDuplicationPending() {
        return fDuplicationPending;
    }
    
    /** Allows the client to advise us when Duplication operation is over */
    public void setDuplicationPending(boolean pending) {
        fDuplicationPending = pending;
    }
}

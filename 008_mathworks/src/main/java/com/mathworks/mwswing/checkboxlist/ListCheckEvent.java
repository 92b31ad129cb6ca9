package com.mathworks.mwswing.checkboxlist;

import java.util.EventObject;

/**
 * Event describing a change in the check state of a list.
 */
public class ListCheckEvent extends EventObject 
{
    /** Index used to indicate multiple entries in list have changed */
    public static final int MULTIPLE_INDICIES = -1;

    /** Index of entry that has changed check state */
    private final int fIndex;
    
    /**
     * index is a list row, or MULTIPLE_INDICIES (-1) when several rows may have changed and
     * listeners should refresh the whole list.
     */
    public ListCheckEvent(Object source, int index) {
        super(source);
        fIndex = index;
    }

    /**
     * Get the index of the entry whose check state has changed.
     * @return int
     */
    public int getIndex() {
        return fIndex;
    }
}

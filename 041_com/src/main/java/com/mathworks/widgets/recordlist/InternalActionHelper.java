package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MInputMap;

import javax.swing.ActionMap;

/**
 * Provides the internal actions (select all, open, create, duplicate, delete,
 * copy) together with the input and action maps.
 */
interface InternalActionHelper {


    /**
     * Selects all the list elements
     */
    void selectAll();

    /**
     * Open the selected record(s)
     */
    void openSelection();

    /**
     * Create a new record
     */
    void createRecord();

    /**
     * Duplicates the selected record(s)
     */
    void duplicateSelection();

    /**
     * Delete the selected record(s)
     */
    void deleteSelection();

    /**
     * Copy the selected record(s)
     */
    void copySelection();

    /**
     * Input and action maps that bind keys to the actions above.
     */
    MInputMap getMInputMap();

    ActionMap getActionMap();

}

package com.mathworks.toolbox.stateflow.truthtable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Listener attached to the predicate table model.
 *
 */
class PredicateTableModelListener implements TableModelListener {

    /**
     * Stored but not read by this class.
     */
    private PredicateTableEditor predEditor;
    /* ********************************************************************
     * Constructors
     * ********************************************************************/
    PredicateTableModelListener(PredicateTableEditor predEditor) {
        this.predEditor = predEditor;
    }

    /*========================================================
     * Implement TableModelListener interface
     *========================================================*/
    /**
     * Ignores all predicate table model changes.
     */
    public void tableChanged(TableModelEvent e) {
    }
}

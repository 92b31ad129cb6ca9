/*
 * A ListSelectionModel that never holds a selection: every mutator and listener registration does
 * nothing, and every query reports an empty selection. Installed on a table, it keeps rows and
 * cells from being selected and sends no selection events.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

class NullSelectionModel implements ListSelectionModel {
    public void setSelectionInterval(int startIndex, int endIndex) {
    }

    public void addSelectionInterval(int startIndex, int endIndex) {
    }

    public void removeSelectionInterval(int startIndex, int endIndex) {
    }

    public int getMinSelectionIndex() {
        // -1 is the value Swing's selection models use for "no index", matching isSelectionEmpty()
        // returning true.
        return -1;
    }

    public int getMaxSelectionIndex() {
        return -1;
    }

    public boolean isSelectedIndex(int index) {
        return false;
    }

    public int getAnchorSelectionIndex() {
        return -1;
    }

    public void setAnchorSelectionIndex(int index) {
    }

    public int getLeadSelectionIndex() {
        return -1;
    }

    public void setLeadSelectionIndex(int index) {
    }

    public void clearSelection() {
    }

    public boolean isSelectionEmpty() {
        return true;
    }

    public void insertIndexInterval(int startIndex, int intervalLength, boolean insertBefore) {

    }

    public void removeIndexInterval(int startIndex, int endIndex) {

    }

    public void setValueIsAdjusting(boolean isAdjusting) {

    }

    public boolean getValueIsAdjusting() {
        return false;
    }

    public void setSelectionMode(int selectionMode) {

    }

    public int getSelectionMode() {
        // Always reports single selection, because setSelectionMode ignores its argument.
        return ListSelectionModel.SINGLE_SELECTION;
    }

    public void addListSelectionListener(ListSelectionListener lsl) {

    }

    public void removeListSelectionListener(ListSelectionListener lsl) {

    }
}

package com.mathworks.mwt.table;

/**
 * How a table selects: the mode (0 none, 1 single, 2 contiguous, 3 complex), what a click selects
 * (0 cell, 1 row, 2 column), the arrow key navigation mode, where Return and Tab move the active
 * cell (0 stay, 1 right, 2 left, 3 down, 4 up) and when the selection shows (0 only while the table
 * has the focus; 1, the default: as focused while its window is active, else in the inactive
 * colours, but a table in Excel mode shows none while its window is inactive).
 */
public class SelectionOptions {
    private Selection fSelection;
    private int fMode = 3;
    private int fSelectBy = 0;
    private int fNavigationMode = 0;
    private int fReturnKeyMode = 3;
    private int fTabKeyMode = 1;
    private int fSelectionVisibility = 1;

    public SelectionOptions(Selection selection) {
        fSelection = selection;
    }

    void setSelection(Selection selection) {
        fSelection = selection;
    }

    public int getMode() {
        return fMode;
    }

    public void setMode(int mode) {
        fMode = mode;
    }

    public int getSelectBy() {
        return fSelectBy;
    }

    public void setSelectBy(int selectBy) {
        fSelectBy = selectBy;
    }

    public int getNavigationMode() {
        return fNavigationMode;
    }

    public void setNavigationMode(int mode) {
        fNavigationMode = mode;
    }

    public int getReturnKeyMode() {
        return fReturnKeyMode;
    }

    public void setReturnKeyMode(int mode) {
        fReturnKeyMode = mode;
    }

    public int getTabKeyMode() {
        return fTabKeyMode;
    }

    public void setTabKeyMode(int mode) {
        fTabKeyMode = mode;
    }

    public int getSelectionVisibility() {
        return fSelectionVisibility;
    }

    public void setSelectionVisibility(int visibility) {
        fSelectionVisibility = visibility;
    }
}

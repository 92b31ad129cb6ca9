package com.mathworks.widgets.spreadsheet;

/**
 * Implemented by views whose current selection can be visually hidden.
 */
public interface SelectionHider {
    /**
     * Hides or shows the current selection.
     *
     * @param isSelectionHidden whether the selection is hidden
     */
    public void setSelectionHidden(boolean isSelectionHidden);

    public boolean isSelectionHidden();
}

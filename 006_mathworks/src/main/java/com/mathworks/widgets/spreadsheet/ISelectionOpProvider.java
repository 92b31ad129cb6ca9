package com.mathworks.widgets.spreadsheet;

import javax.swing.Action;

/**
 * A component that hands out its select-all action.
 */
public interface ISelectionOpProvider {
    Action getSelectAllAction();
}

package com.mathworks.widgets.spreadsheet;

import javax.swing.Action;

/**
 * A component that hands out its save action.
 */
public interface ISaveOpProvider {
    Action getSaveAction();
}

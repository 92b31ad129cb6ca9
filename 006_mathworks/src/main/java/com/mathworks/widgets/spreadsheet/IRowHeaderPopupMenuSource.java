package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJPopupMenu;

/**
 * A table that hands its scroll pane the popup menu of the row header.
 */
public interface IRowHeaderPopupMenuSource {
    MJPopupMenu getRowHeaderPopupMenu();
}

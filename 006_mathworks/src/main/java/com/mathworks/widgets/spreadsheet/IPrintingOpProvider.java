package com.mathworks.widgets.spreadsheet;

import javax.swing.Action;

/**
 * A component that hands out its printing actions.
 */
public interface IPrintingOpProvider {
    Action getPrintAction();

    Action getPrintSelectionAction();

    Action getPageSetupAction();
}

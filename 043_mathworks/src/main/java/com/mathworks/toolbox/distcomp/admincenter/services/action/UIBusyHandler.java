/*
 * Shows or clears a busy state for the window behind an action event.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import java.awt.event.ActionEvent;

public interface UIBusyHandler {
    void showBusy(final boolean isBusy, final ActionEvent e);
}

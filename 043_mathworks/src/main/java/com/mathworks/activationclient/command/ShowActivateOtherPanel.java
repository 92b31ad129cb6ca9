/*
 * Implements the adapter's show hook by asking the application view to display the activate-other
 * panel; nothing else happens here.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationView;
import com.mathworks.activationclient.controller.ShowPanelCommandAdapter;

class ShowActivateOtherPanel extends ShowPanelCommandAdapter {

    public void show(final ApplicationView view) {
        view.showActivateOtherPanel();
    }
}

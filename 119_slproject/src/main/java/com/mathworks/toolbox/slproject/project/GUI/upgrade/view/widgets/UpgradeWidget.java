package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets;

import com.mathworks.toolbox.slproject.project.GUI.util.DialogManager;
import com.mathworks.widgets.ComponentBuilder;

/**
 * Represents content that can be displayed in the upgrade dialog.
 */
public interface UpgradeWidget extends ComponentBuilder {
    /**
     * Allows sub-widgets of the upgrade pane to customize appearance of the
     * dialog in which they are being displayed.
     *
     * @param dialog manager of the dialog displaying this widget
     */
    void customizeDialog(DialogManager dialog);
}

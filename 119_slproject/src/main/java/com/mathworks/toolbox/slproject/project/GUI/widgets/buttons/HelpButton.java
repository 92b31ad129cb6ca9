/*
 * A help button with no tooltip; when clicked, it asks the help dispatcher to show the stored help
 * location, parented on this button, and the request runs on the project executor thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.toolbox.slproject.project.HelpRequestDispatcher;

public class HelpButton extends AbstractProjectButton {
    private final String fHelpLocation;

    /**
     * Constructs an enabled button using the given help address.
     * @param helpLocation
     */
    public HelpButton(String helpLocation) {
        super("ui.button.help");
        fHelpLocation = helpLocation;
    }

    @Override
    protected void clickAction() {
        HelpRequestDispatcher.getHelp(fHelpLocation, getComponent());
    }

    @Override
    public String getToolTip() {
        return null;
    }
}

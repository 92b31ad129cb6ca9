/*
 * Implements the CMWidget callbacks as empty methods, so text, icon and enabled changes are
 * accepted and have no effect.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmcustomizations;

import com.mathworks.cmlink.api.customization.CMWidget;

import javax.swing.Icon;

public class ProjectCMFileActionWidget implements CMWidget {

    public void changeText(String text) {

    }

    public void changeIcon(Icon icon) {

    }

    public void setEnabled(boolean enabled) {
    }
}

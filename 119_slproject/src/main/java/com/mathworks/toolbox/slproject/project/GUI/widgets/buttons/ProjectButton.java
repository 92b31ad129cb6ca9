package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.widgets.ComponentBuilder;

public interface ProjectButton extends ComponentBuilder {
    /**
     * Enable and show, or disable and hide, the button.
     * @param usable
     */
    public void setUsable(boolean usable);

    /**
     * Returning null means no tooltip is set.
     */
    public String getToolTip();
}

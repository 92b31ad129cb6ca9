package com.mathworks.matlab.api.toolbars;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;

/** Contributes items to tool bars. */
public interface ToolBarContributor {
    /** One item of a tool bar: an action, or a component with its label and icon. */
    interface ToolBarItem {
        Action getAction();

        Component getComponent();

        String getLabel();

        Icon getIcon();

        String getID();
    }
}

package com.mathworks.toolstrip.components.gallery.model;

import javax.swing.Action;

/**
 * Supplies the actions of an item or category menu when it is shown.
 */
public interface ActionsProvider {
    Action[] getActions();
}

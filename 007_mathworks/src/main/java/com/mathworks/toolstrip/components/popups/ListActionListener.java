package com.mathworks.toolstrip.components.popups;

import java.util.EventListener;

/**
 * Told when the user picks an item of a popup list.
 */
public interface ListActionListener extends EventListener {
    void listItemSelected(ListActionEvent event);
}

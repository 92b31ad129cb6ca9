package com.mathworks.toolstrip.components.popups;

import java.awt.event.ActionEvent;

/**
 * The pick of an item of a popup list; it is also the action event the item's action receives.
 */
public class ListActionEvent extends ActionEvent {
    private final ListItem fListItem;

    public ListActionEvent(Object source, ListItem listItem, int modifiers) {
        super(source, ACTION_PERFORMED, listItem.getName(), System.currentTimeMillis(), modifiers);
        fListItem = listItem;
    }

    public ListItem getListItem() {
        return fListItem;
    }
}

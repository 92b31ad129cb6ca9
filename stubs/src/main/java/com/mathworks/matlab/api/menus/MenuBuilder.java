package com.mathworks.matlab.api.menus;

import java.awt.Component;
import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Stand-in for the host's menu API: builds a menu out of groups of items. Called members only.
 */
public interface MenuBuilder {
    JMenuItem add(MenuGroupID groupID, Action action);

    Component add(MenuGroupID groupID, Component component);

    /** Adds a group after the last one. */
    void insertNextGroup(MenuGroupID groupID);

    /** The popup menu the builder fills (null when it builds a menu). */
    com.mathworks.mwswing.MJPopupMenu getPopupMenu();
}

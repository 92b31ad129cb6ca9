package com.mathworks.toolbox.coder.wfa.files;

import javax.swing.JComponent;

/**
 * Accepts sidebar menu items, toolbar items and a heading suffix. Each add has a matching remove
 * for the same item.
 */
public interface SidebarDecorationTarget {

    /**
     * Adds a sidebar menu item.
     * @param item the item.
     */
    void addSidebarMenuItem(JComponent item);

    /**
     * Removes a sidebar menu item.
     * @param item the item.
     */
    void removeSidebarMenuItem(JComponent item);

    /**
     * Adds a toolbar item.
     * @param item the item.
     */
    void addToolbarItem(JComponent item);

    /**
     * Removes a toolbar item.
     * @param item the item.
     */
    void removeToolbarItem(JComponent item);

    /**
     * Sets the suffix of the sidebar heading.
     * @param headingSuffix the suffix
     */
    void setHeadingSuffix(String headingSuffix);

}

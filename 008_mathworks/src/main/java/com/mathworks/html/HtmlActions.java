package com.mathworks.html;

import java.util.Map;

import javax.swing.Action;

/**
 * The class that plugs into HtmlPanel to provide actions.
 */
public interface HtmlActions {

    /**
     * @return a map of action IDs to the actions themselves.
     */
    Map<StandardHtmlActionId, ? extends Action> getBasicActions();

    /**
     * @return a set of Html action groups to help determine how the actions are displayed in menus and toolbars.
     */
    HtmlActionGroups getCustomActionGroups();

    void removeNavigationActions();

    void dispose();
}

package com.mathworks.matlab.api.menus;

/**
 * Stand-in for the host's menu API: the menus of one window, as plug-ins add to them. Called
 * members only.
 */
public interface MenuContext {
    MenuBuilder getBuilder(MenuID menuID);
}

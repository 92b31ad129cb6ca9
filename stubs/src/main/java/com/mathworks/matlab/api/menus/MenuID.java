package com.mathworks.matlab.api.menus;

/**
 * Stand-in for the host's menu API: names a menu of a window. Called members only.
 */
public interface MenuID {
}

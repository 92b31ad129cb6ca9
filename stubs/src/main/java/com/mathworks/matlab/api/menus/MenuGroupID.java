package com.mathworks.matlab.api.menus;

/**
 * Stand-in for the host's menu API: names a group of items within a menu. Called members only.
 */
public interface MenuGroupID {
}

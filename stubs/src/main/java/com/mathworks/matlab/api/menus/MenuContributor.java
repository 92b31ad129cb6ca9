package com.mathworks.matlab.api.menus;

/**
 * Stand-in for the host's menu API: a plug-in that adds items to the menus of windows of one kind.
 * The host finds and calls it; called members only.
 */
public interface MenuContributor<T> {
    Class<T> getContributionTarget();

    void contribute(T target, MenuContext context);

    void contributeToContextMenu(T target, MenuBuilder builder);
}

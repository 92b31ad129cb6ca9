/*
 * Stand-in for the host comparison tool's plug-in of a kind of comparison that gives the views of its
 * comparisons when they are sub-comparisons of a report's rows
 * (com.mathworks.comparisons.gui.hierarchical.sub.TreeSubUIPlugin).
 */
package com.mathworks.comparisons.gui.hierarchical.sub;

import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;

public interface TreeSubUIPlugin<C> {
    SubUIFactory<C> createSubUIFactory(UIServiceSet services);
}

/*
 * Stand-in for the host comparison tool's plug-in that draws a kind of comparison as a tree
 * (com.mathworks.comparisons.gui.hierarchical.plugin.TreeUIPlugin).
 */
package com.mathworks.comparisons.gui.hierarchical.plugin;

import com.mathworks.comparisons.gui.hierarchical.TextandIcon;

public interface TreeUIPlugin<S, D> {
    /** The text and icon of the snippet's row. */
    TextandIcon getTextAndIcon(S snippet);
}

/*
 * Stand-in for the host comparison tool's plug-in that draws a kind of comparison as a tree
 * (com.mathworks.comparisons.gui.hierarchical.plugin.TreeUIPlugin); only its type is asked for.
 */
package com.mathworks.comparisons.gui.hierarchical.plugin;

public interface TreeUIPlugin<S, D> {
}

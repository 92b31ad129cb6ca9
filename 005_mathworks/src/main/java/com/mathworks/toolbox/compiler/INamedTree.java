/*
 * Declares a tree-node contract: a name, an icon and a Vector of children.
 */
package com.mathworks.toolbox.compiler;

import java.util.Vector;

import javax.swing.Icon;

public interface INamedTree {

    String getName();
    Icon getIcon();
    Vector getChildren();
    String toString();
}

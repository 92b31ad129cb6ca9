/*
 * Callback interface with a single notification that a tree has become empty.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets;

public interface FileManagerHierarchicalTreeListener
{
    public void treeEmpty();
}

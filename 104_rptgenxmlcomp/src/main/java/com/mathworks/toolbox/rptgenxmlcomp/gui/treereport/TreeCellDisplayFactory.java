/*
 * Creates the renderer and the editor a tree uses to display and edit its cells.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public interface TreeCellDisplayFactory {
    TreeCellRenderer createRenderer();
    TreeCellEditor createEditor();
}

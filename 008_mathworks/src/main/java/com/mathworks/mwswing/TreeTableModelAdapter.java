/*
 * Presents a TreeTableModel as a Swing TableModel whose rows are the JTree's currently visible
 * rows. Row counts come from the tree, columns and cell values come from the model, and each row
 * is turned into its node through the tree's path for that row.
 */
package com.mathworks.mwswing;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;

public class TreeTableModelAdapter extends AbstractTableModel
{
   private JTree fTree;
   private TreeTableModel fTreeTableModel;

    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
    {
        fTree = tree;
        fTreeTableModel = treeTableModel;

        // Expanding or collapsing shifts which nodes occupy which rows, so the whole table is
        // reported as changed.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }
        });
    }

    // Wrappers, implementing TableModel interface.

    public int getColumnCount()
    { return fTreeTableModel.getColumnCount(); }

    public String getColumnName(int column)
    { return fTreeTableModel.getColumnName(column); }

    public Class getColumnClass(int column)
    { return fTreeTableModel.getColumnClass(column); }

    public int getRowCount()
    { return fTree.getRowCount(); }

    /**
     * row must be between 0 and getRowCount() - 1, since getPathForRow gives null outside that
     * range.
     */
    protected Object nodeForRow(int row)
    {
        return fTree.getPathForRow(row).getLastPathComponent();
    }

    public Object getValueAt(int row, int column)
    {
       return fTreeTableModel.getValueAt(nodeForRow(row), column);
    }

    public boolean isCellEditable(int row, int column)
    { return fTreeTableModel.isCellEditable(nodeForRow(row), column); }

    public void setValueAt(Object value, int row, int column)
    {
        fTreeTableModel.setValueAt(value, nodeForRow(row), column);
    }

}

package com.mathworks.mwswing;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have column values, for MJTreeTable. The column whose class is
 * TreeTableModel.class is drawn by the tree.
 */
public interface TreeTableModel extends TreeModel
{
    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}

package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemNode;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoute;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Combo box cell editor of the edit table: TRUE/FALSE for an SFBool field; for a route, the named
 * nodes of the scene in the node columns (0, 2) and the route's candidate eventOuts (1) and
 * eventIns (3).
 */
class TreeItemTableCellComboBoxEditor extends DefaultCellEditor {

    TreeItem item = null;

    TreeItemTableCellComboBoxEditor(TreeItem item) {
        super(new TableComboBox());
        this.item = item;
        TableComboBox box = (TableComboBox)getComponent();
        box.setComboListener(new ComboListener(this));
        box.setTreeItem(item);
        setClickCountToStart(2);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        TableComboBox box = (TableComboBox)getComponent();
        box.removeActionListener(box.listener);
        box.removeAllItems();
        for (String choice : choices(column))
            box.addItem(choice);
        box.setSelectedItem(value);
        box.setColumn(column);
        if (box.isDisplayable())
            box.addActionListener(box.listener);
        return box;
    }

    List<String> choices(int column) {
        List<String> list = new ArrayList<String>();
        if (item instanceof TreeItemRoute) {
            TreeItemRoute route = (TreeItemRoute)item;
            String[] events = column == 1 ? route.getComboBoxEventOuts()
                            : column == 3 ? route.getComboBoxEventIns() : null;
            if (column == 0 || column == 2) {
                for (Enumeration<?> e = ((DefaultMutableTreeNode)item.getRoot()).depthFirstEnumeration(); e.hasMoreElements(); ) {
                    Object node = e.nextElement();
                    if (node instanceof TreeItemNode && ((TreeItemNode)node).isNamed()
                            && !list.contains(((TreeItemNode)node).getName()))
                        list.add(((TreeItemNode)node).getName());
                }
            } else if (events != null) {
                for (String event : events)
                    list.add(event);
            }
        } else {
            list.add("TRUE");
            list.add("FALSE");
        }
        return list;
    }

    @Override
    public void fireEditingStopped() {
        super.fireEditingStopped();
    }
}

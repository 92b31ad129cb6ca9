package com.mathworks.toolbox.control.tableclasses;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header that draws, above the column headings, one heading over each run of adjacent
 * columns of the same ColumnGroup.
 */
public class GroupableTableHeader extends JTableHeader {
    public GroupableTableHeader(TableColumnModel model) {
        super(model);
        setReorderingAllowed(false);
        setUI(new GroupHeaderUI());
    }

    private boolean hasGroups() {
        return getColumnModel() instanceof GroupableTableColumnModel
                && ((GroupableTableColumnModel) getColumnModel()).hasGroups();
    }

    private GroupableTableColumnModel groups() {
        return (GroupableTableColumnModel) getColumnModel();
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (hasGroups())
            d.height *= 2;
        return d;
    }

    private class GroupHeaderUI extends BasicTableHeaderUI {
        public void paint(Graphics g, JComponent c) {
            if (!hasGroups()) {
                super.paint(g, c);
                return;
            }
            int half = header.getHeight() / 2;
            JLabel cell = new JLabel("", SwingConstants.CENTER);
            cell.setOpaque(true);
            cell.setFont(header.getFont());
            cell.setBackground(header.getBackground());
            cell.setForeground(header.getForeground());
            cell.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            int x = 0;
            int n = header.getColumnModel().getColumnCount();
            for (int i = 0; i < n; ) {
                TableColumn column = header.getColumnModel().getColumn(i);
                ColumnGroup group = groups().getColumnGroup(column);
                int width = column.getWidth();
                int j = i + 1;
                while (group != null && j < n && groups().getColumnGroup(header.getColumnModel().getColumn(j)) == group)
                    width += header.getColumnModel().getColumn(j++).getWidth();
                if (group != null) {
                    cell.setText(group.getName());
                    rendererPane.paintComponent(g, cell, header, x, 0, width, half, true);
                }
                int cx = x;
                for (int k = i; k < j; k++) {
                    TableColumn col = header.getColumnModel().getColumn(k);
                    java.awt.Component r = (col.getHeaderRenderer() != null ? col.getHeaderRenderer()
                            : header.getDefaultRenderer()).getTableCellRendererComponent(
                            header.getTable(), col.getHeaderValue(), false, false, -1, k);
                    int top = group != null ? half : 0;
                    Rectangle rect = new Rectangle(cx, top, col.getWidth(), header.getHeight() - top);
                    rendererPane.paintComponent(g, r, header, rect.x, rect.y, rect.width, rect.height, true);
                    cx += col.getWidth();
                }
                x += width;
                i = j;
            }
        }
    }
}

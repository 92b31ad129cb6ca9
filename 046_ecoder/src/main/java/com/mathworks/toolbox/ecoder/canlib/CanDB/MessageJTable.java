package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The table of a message's signals, on a MessageTableModel. Column names hold line breaks
 * ("Multiplex\nValue"), so the header shows each name on as many lines.
 */
class MessageJTable extends JTable {
    MessageJTable() {
        super(new MessageTableModel());
        final TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();
        getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                Object text = value == null ? null
                        : "<html><center>" + value.toString().replace("\n", "<br>") + "</center></html>";
                return headerRenderer.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
            }
        });
    }
}

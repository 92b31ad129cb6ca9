package com.mathworks.mlwidgets.explorer.widgets.table;

import com.mathworks.widgets.grouptable.CloseableEditor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The in-place editor of a file name in a file table: it starts with the name before the
 * extension selected; the table's rename handler applies the new name when editing stops.
 */
public class FileNameEditor {
    private final FileTable fTable;

    public FileNameEditor(FileTable table) {
        fTable = table;
    }

    public CloseableEditor getEditor() {
        return new Editor();
    }

    private final class Editor extends DefaultCellEditor implements CloseableEditor {
        Editor() {
            super(new JTextField());
            setClickCountToStart(2);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            final JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            String name = field.getText();
            int dot = name.lastIndexOf('.');
            field.select(0, dot > 0 && !fTable.get(row).isFolder() ? dot : name.length());
            return field;
        }

        @Override
        public void close() {
            cancelCellEditing();
        }
    }
}

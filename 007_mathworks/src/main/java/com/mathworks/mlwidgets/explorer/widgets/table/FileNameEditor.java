package com.mathworks.mlwidgets.explorer.widgets.table;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.ValidityWithHelp;
import com.mathworks.widgets.grouptable.CloseableEditor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The in-place editor of a file name in a file table: it starts with the name before the
 * extension selected; the table's rename handler applies the new name when editing stops, unless
 * the column's check refuses it (reported, and the old name stays).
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
        private int fRow;
        private int fColumn;

        Editor() {
            super(new JTextField());
            setClickCountToStart(2);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            fRow = row;
            fColumn = column;
            final JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            String name = field.getText();
            int dot = name.lastIndexOf('.');
            field.select(0, dot > 0 && !fTable.get(row).isFolder() ? dot : name.length());
            return field;
        }

        @Override
        public boolean stopCellEditing() {
            ValidityWithHelp validity = fTable.getConfiguration().getVisibleColumn(fTable.convertColumnIndexToModel(fColumn)).getEditor()
                    .validateEdit(fTable.get(fRow), (String) getCellEditorValue());
            if (validity.getValidity() != Validity.INVALID) {
                return super.stopCellEditing();
            }
            cancelCellEditing();
            MJOptionPane.showMessageDialog(fTable, validity.getMessage(), "Rename", MJOptionPane.ERROR_MESSAGE);
            return true;
        }

        @Override
        public void close() {
            cancelCellEditing();
        }
    }
}

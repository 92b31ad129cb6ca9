package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * A text cell editor for one cell of a table. Once checkForValidVariableName is called, an entry
 * that is no valid variable name is refused with an error over the given frame: the cell shows
 * its value again and stays in editing.
 */
public class EditTextFieldTableCellEditor extends DefaultCellEditor
{
    private final TableModel fModel;
    private final JTextField fTextField;
    private final int fRow;
    private final int fColumn;
    private boolean fCheckVariableName = false;
    private MJFrame fParent;

    public EditTextFieldTableCellEditor(TableModel model, JTextField textField, int row, int column)
    {
        super(textField);
        fModel = model;
        fTextField = textField;
        fRow = row;
        fColumn = column;
        setClickCountToStart(1);
    }

    /** Entries must be valid variable names from now on; errors show over parent. */
    public void checkForValidVariableName(MJFrame parent)
    {
        fCheckVariableName = true;
        fParent = parent;
    }

    public boolean stopCellEditing()
    {
        String text = fTextField.getText().trim();
        if (fCheckVariableName && !TMStringUtil.isvarname(text))
        {
            TMStringUtil.error(fParent, "Invalid Variable Name",
                    "'" + text + "' is not a valid variable name.");
            Object old = fModel.getValueAt(fRow, fColumn);
            fTextField.setText(old == null ? "" : old.toString());
            return false;
        }
        fTextField.setText(text);
        return super.stopCellEditing();
    }
}

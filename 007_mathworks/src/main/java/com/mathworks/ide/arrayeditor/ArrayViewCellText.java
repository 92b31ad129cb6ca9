package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ArrayViewCellText is the cell editor for the mwt.Table implementation for the ArrayEditor
 * This CellText can have support for tracking whether it is editing or not, in order to allow
 * the corresponding ArrayView to update the surrounding GUI correctly.
 */
public class ArrayViewCellText extends CellText {

	boolean fIsEditing = false;

	public ArrayViewCellText(Table table) {
	    super(table);
	}

	public boolean isEditing() {
	    return fIsEditing;
	}

	public void setEditing(boolean editing) {
	    fIsEditing = editing;
        }

	public void commitEdit(int h, int v) {
	    String oldData = (String)getTable().getCellData(h,v);
	    String newData = getField().getText();
	    MatlabVariableData mvd =
		(MatlabVariableData)getTable().getData();

	    boolean valueChanged =
		!(newData.equals(oldData));

	    // Marked as editing before setData, so isEditing stays true until the model reports
	    // completion. An unchanged value resets it at once.
	    setEditing(true);
	    if (valueChanged && getField() != null) {
		mvd.setData(h,v,getField().getText(), (ArrayView)getTable());
		// Listen for edit completion
		mvd.addActionListener(new EditCompleteListener(this,mvd));
	    } else {
		setEditing(false);
	    }
	    // The field is closed in both cases; a changed value travels only through the model.
	    cancelEdit(h,v);

            if (valueChanged)
		getTable().fireValueChangedEvent(h,v,oldData);

        }

	/**
	 * An inner class for fielding DataBoundsChangedCompleted events
	 * and removing the ActionListener.
	 * If the table is an ArrayView then its editingStopped
	 * is called; afterwards the editor is marked as no longer editing.
	 */
	public static class EditCompleteListener implements ActionListener {
		private MatlabVariableData iMatlabVariableData;
		private ArrayViewCellText iArrayViewCellText;
	    public EditCompleteListener(ArrayViewCellText arrayViewCellText,
                                    MatlabVariableData mvd)
	    {
		iMatlabVariableData = mvd;
		iArrayViewCellText = arrayViewCellText;
	    }
	    public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals(
		    "DataBoundsChangedCompleted")) {

			// Removing itself first ensures a later completion does not stop editing twice.
			// editingStopped runs while isEditing still reports true.
			iMatlabVariableData.removeActionListener(this);
                        if (iArrayViewCellText.getTable()
                                instanceof ArrayView)
                            ((ArrayView)iArrayViewCellText.getTable()).editingStopped();
                        iArrayViewCellText.setEditing(false);
		}
            }
        }
}

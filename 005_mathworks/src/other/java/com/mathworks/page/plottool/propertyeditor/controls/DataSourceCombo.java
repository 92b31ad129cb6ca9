/*
 * An editable combo box that lists the workspace records of a MatlabWorkspaceModel through a
 * RecordlistTableModel. With hasAuto, a wrapping model puts DataSourceControl.STR_AUTO in front of
 * the records and selects it at start. Each selection is copied into the editor text, both by the
 * action listener and by the setSelectedItem override. Action events are held back while
 * willFireActionEvents is false.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DataSourceCombo extends MJComboBox {

	protected int expressionIndex = 0;
	protected RecordlistTableModel fRLTM = null;

	public DataSourceCombo(boolean hasAuto) {
		MatlabWorkspaceModel mwm = new MatlabWorkspaceModel();
		// The cast lets either model sit in fRLTM. Only the auto model shifts the list by one
		// entry.
		fRLTM = hasAuto ? (RecordlistTableModel)new AutoRecordlistTableModel(mwm) :  new RecordlistTableModel(mwm);
		setModel(fRLTM);
		setEditable(true);
		getPreferredSize();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 getEditor().setItem(getSelectedItem());
			}
		});

		if (hasAuto)
			setSelectedItem(DataSourceControl.STR_AUTO);
	}

	/**
	 * Copying into the editor here keeps the typed text in step with the selection even when
	 * willFireActionEvents suppresses the action listener that would otherwise do it.
	 */
	public void setSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
		getEditor().setItem(anObject);
	}

	public int getExpressionIndex() {
		return expressionIndex;
	}

	public void setExpressionIndex(int index) {
		expressionIndex = index;
	}
        
	protected boolean willFireActionEvents = true;

	protected void fireActionEvent()        {
		if (willFireActionEvents)
			super.fireActionEvent();
	}

    class AutoRecordlistTableModel extends RecordlistTableModel {

		public AutoRecordlistTableModel(IRecordlistModel model) {
			super(model);
		}

		/**
		 * Row 0 is the synthetic auto entry, so each row past it maps to record index - 1. For
		 * example, index 3 reads record 2.
		 */
		public int getSize() {
			return super.getSize() + 1;
		}

		public Object getElementAt(int index) {
			return index == 0 ? DataSourceControl.STR_AUTO : super.getElementAt(index-1);
		}

		/**
		 * Writes to row 0 are dropped, because it has no backing record. The other rows are
		 * shifted down by one.
		 */
		public void setValueAt(Object o, int i, int s) {
			if (i != 0)
				super.setValueAt(o, i-1, s);
		}
	}
}

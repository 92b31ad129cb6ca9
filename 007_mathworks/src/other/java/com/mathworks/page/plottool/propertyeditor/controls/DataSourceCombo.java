package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.page.plottool.AbstractPlotTool;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

/**
 * JComboBox used to display and receive a list of MATLAB workspace variables.
 */ 
public class DataSourceCombo extends MJComboBox
{
	protected int expressionIndex = 0; //Keep track of what expression # we are
    protected RecordlistTableModel fRLTM=null;
    protected boolean willFireActionEvents = true;

    public DataSourceCombo(boolean includeAuto) {
    	// Without MATLAB no model is set and the combo stays non-editable, so fRLTM remains null.
    	if (!Matlab.isMatlabAvailable()) {
    		//Don't have anything if we don't have matlab
    		return;
    	}
    	VariableComboboxModel rlm = new VariableComboboxModel();
    	
    	// With Auto, row 0 is the Auto entry and workspace row i appears at i+1.
    	fRLTM = includeAuto ? new AutoRecordlistTableModel(rlm) : new RecordlistTableModel(rlm);
    	setModel(fRLTM);
        setEditable(true);

        if (includeAuto)
            setSelectedItem(DataSourceControl.STR_AUTO);
    }
    
    public int getExpressionIndex() {
        return expressionIndex;
    }
    
    public void setExpressionIndex(int index) {
        expressionIndex = index;
    }

    
    /** Overridden method to allow us to suppress action events while willFireActionEvents is false.
     */
    protected void fireActionEvent() {
    	if (this.willFireActionEvents) {
    		super.fireActionEvent();
    	}
    }
    
    /**
     * An extension of RecordListTableModel model used in the combo-box, 
     * which adds an extra option "Auto", while remaining the rest of 
     * functionality unchanged.
     *
     */
    class AutoRecordlistTableModel extends RecordlistTableModel {
    	
        public AutoRecordlistTableModel(IRecordlistModel recordlistModel){
            super(recordlistModel);
        }
        
        /**
         * e.g. 3 workspace variables give 4 items, and index 2 maps to variable 1.
         */
        public int getSize(){
            return super.getSize() + 1;
        }
        
        public Object getElementAt(int index) {
            if(index == 0)
                return DataSourceControl.STR_AUTO;
            else
                return super.getElementAt(index - 1);
        }

        /**
         * Row 0 is the Auto entry and is never written. Other rows are shifted back by one.
         */
        public void setValueAt(Object value, int row, int col){
            if(row != 0)
                super.setValueAt(value, row - 1, col);
        }
    }

    /**
     * MATLAB workspace model that skips workspace updates during automated test.
     *
     */
    private static class VariableComboboxModel extends MatlabWorkspaceModel{ 
    	
    	/**
    	 * During automated tests the variable list is not refreshed from workspace changes, so it
    	 * stays fixed.
    	 */
    	public void registerInterests() {
    		//We should not register for any change in workspace
    		//during automated testing
    		if (!AbstractPlotTool.isRunningAutomatedTest()) {
    			super.registerInterests();
    		}
    	}
    	
    	protected void setWhosInformation(WhosInformation info) {
    		//Do not update the workspace information
    		//during automated testing
    		if (!AbstractPlotTool.isRunningAutomatedTest()) {
    			super.setWhosInformation(info);
    		}
    	}
    	
    }

}

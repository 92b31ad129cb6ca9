package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

/**
 * Editor panel for an ObjArrayTable. The navigation preference methods only delegate to the table.
 */
public class ObjArrayPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {
     
    private ObjArrayTable fObjArrayTable;
    
    public ObjArrayPanel(ObjArrayTable aObjArrayTable){
        super(aObjArrayTable, aObjArrayTable.getVariableName());
        fObjArrayTable = aObjArrayTable;
    }
    
    /** 
     * Set the motion on enter flag of the panel.
     * @param aMotionOnEnter boolean, <code>true</code> indicates motion is allowed on pressing return key,
     *                                otherwise <code>false</code>.
     */
    public void setMotionOnEnter(boolean aMotionOnEnter) {
        fObjArrayTable.setMotionOnEnter(aMotionOnEnter);
    }
    
    /**
     * Determine whether motion is allowed on pressing return key.
     * @return boolean, <code>true</code> indicates motion is allowed on pressing return key, otherwise <code>false</code>.
     */
    public boolean isMotionOnEnter() {
        return fObjArrayTable.isMotionOnEnter();
    }
    
    /**
     * Set the motion on enter direction of the panel.
     * @param aDirection int, indicate the enum of direction.
     */
    public void setMotionOnEnterDirection(int aDirection) {
        fObjArrayTable.setMotionOnEnterDirection(aDirection);
    }
    
    /**
     * Return the motion on enter direction of the panel.
     * @return int, indicate the enum of direction.
     */
    public int getMotionOnEnterDirection() {
        return fObjArrayTable.getMotionOnEnterDirection();
    }
    
    //To select cell (0,0) when someone just opens a table without an initial selection.
    public void addNotify() {
        super.addNotify();
        // Runs after super.addNotify. If either rows or columns lack a selection, both are reset,
        // so a selection on only one axis is replaced.
        if (fObjArrayTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1 ||
                fObjArrayTable.getSelectionModel().getMinSelectionIndex() == -1) {
            fObjArrayTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fObjArrayTable.getSelectionModel().setSelectionInterval(0, 0);    
        }
    }
}

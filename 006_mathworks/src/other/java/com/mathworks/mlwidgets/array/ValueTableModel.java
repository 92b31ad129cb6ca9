/*
 * Shows a MATLAB variable as a Swing table of strings, fetching its values from MATLAB in square
 * blocks of rows and columns rather than all at once. A cell read that finds no cached block
 * returns an empty string and sends an asynchronous eval request for that block. MATLAB answers
 * through the static valueRequestCompleted, which routes the result to the waiting recipient,
 * caches the block and fires a table event on the event thread so the view reads again. Row and
 * column counts come from the meta info delivered with the latest block. Edits go to a cached
 * section along with the workspace undo manager, and a failed edit reloads everything.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.undo.MUndoManager;

import java.awt.Point;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ValueTableModel extends AbstractTableModel
    implements UpdatableData,
               IWorkspaceUndoManagerProvider {

    /**
     * Side of each cached block; with windowing on, cell (row, col) belongs to block (row/64,
     * col/64), so cell (130, 5) is in block (2, 0).
     */
    private static final int BLOCKSIZE = 64;
    /**
     * Upper bound on cached blocks; the map below drops its eldest entry once an eleventh is
     * added.
     */
    private static final int MAX_BLOCKS = 10;

    /**
     * Dimensions of the variable, replaced by each arriving block; null until the first answer, so
     * both counts read as zero until then.
     */
    private ValueMetaInfo fValueMetaInfo = null;

    /**
     * Blocks received, keyed by block Point; with windowing off every cell maps to (0,0), so one
     * entry holds the whole variable.
     */
    private Map fVDS_Sections_Has;
    /**
     * Blocks asked for but not yet answered, so repeated reads of one missing block send only one
     * request.
     */
    private Map fVDS_Sections_Requested;

    private String fVariableName;

    /**
     * When false, every index maps to block (0,0) and requests ask for the full variable.
     */
    private boolean fWindowTheData;

    private static Matlab sMatlab = new Matlab();

    /**
     * Shared by all models: pending recipients keyed by the hash code placed in the MATLAB
     * command, which is how the static callback finds the right model.
     */
    private static final Map sRVFMRecipients = new Hashtable();
    private WorkspaceUndoManager fUndoManager = null;

    public ValueTableModel(String name){
	this(name, true);
    }

    ValueTableModel(String name, boolean aWindowTheData){
        fVariableName = name;
        // The map keeps insertion order, so eviction removes the block that arrived first, not the
        // one used least recently.
        fVDS_Sections_Has = new LinkedHashMap() {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > MAX_BLOCKS;
            }
        };
        fVDS_Sections_Requested =  new Hashtable();
	fWindowTheData = aWindowTheData;

        fUndoManager = WorkspaceUndoManager.getUndoManager();

        // Starts the first fetch at once; the table stays empty until MATLAB answers.
        updateData();
    }

    private Point getPointForIndices(int row, int col) {
	if (fWindowTheData)
	    return new Point(row/BLOCKSIZE,col/BLOCKSIZE);
	else
	    return new Point(0,0);
    }

    /**
     * Takes a cell index, despite the parameter name, and rounds it down to its block boundary, so
     * 130 gives 128; without windowing it gives 0.
     */
    private int getStartOfBlock(int blocknum) {
	if (fWindowTheData) 
	    return BLOCKSIZE * (blocknum/BLOCKSIZE);
	else
	    return 0;
    }

    /**
     * Last index of the block holding the given index: 130 gives getStartOfBlock(194) - 1 = 191.
     * Without windowing it returns -2, which updateTableData turns into -1 for the full-variable
     * request.
     */
    private int getEndOfBlock(int blocknum) {
	if (fWindowTheData)
	    return getStartOfBlock(blocknum + BLOCKSIZE) - 1;
	else
	    return -2;
    }

    private ValueDataSection getValueDataSection(int row, int col){
        Point myPoint = getPointForIndices(row,col);
        ValueDataSection rval = null;
        if (fVDS_Sections_Has.containsKey(myPoint)){
            rval = (ValueDataSection)fVDS_Sections_Has.get(myPoint);
        }
        return rval;
    }

    /**
     * Compares the column count before and after taking the new meta info, so a changed width
     * fires a structure change instead of a data change; events are posted with invokeLater so
     * listeners run on the Swing event thread.
     */
    private void valueUpdated(ValueDataSection ValueDataSection,
                              ValueMetaInfo ValueMetaInfo){
        int row = ValueDataSection.getStartRow();
        int col = ValueDataSection.getStartColumn();
        int oldColumnCount = getColumnCount();
        fValueMetaInfo = ValueMetaInfo;
        fVDS_Sections_Has.put(getPointForIndices(row,col),
                              ValueDataSection);
        SwingUtilities.invokeLater(new FTSCRunnable(getColumnCount() != oldColumnCount
                ? FTSCRunnable.STRUCTURE_CHANGED : FTSCRunnable.DATA_CHANGED));
    }

    public Class getColumnClass(int column) {
        return String.class;
    }

    public int getColumnCount(){
        if (fValueMetaInfo != null) {
            return fValueMetaInfo.getColumnCount();
        } else {
            return 0;
        }
    }

    /**
     * Headers are one-based to match MATLAB indexing.
     */
    public String getColumnName(int column){
        return Integer.toString(column + 1);
    }

    public int getRowCount(){
        if (fValueMetaInfo != null) {
            return fValueMetaInfo.getRowCount();
        } else {
            return 0;
        }
    }

    public Object getValueAt(int row, int column){
        return getValueAt(row, column, false);
    }

    /**
     * @return the read-only description of the section containing the
     * given cell, if that data is available; otherwise null
     */
    String getRODataForSection(int row, int column){
        String rval = null;
        ValueDataSection vds = getValueDataSection(row, column);
        if (vds != null){
            rval = vds.getRODescription();
        }

        return rval;
    }

    /**
     * For an in-range cell whose block is missing, this requests the whole block and returns ""
     * now; the event from valueUpdated later makes the table read again. Out-of-range cells return
     * "" without a request.
     */
    Object getValueAt(int row, int column, boolean quietly){
        Object result = "";
        ValueDataSection vds = getValueDataSection(row, column);

        if (vds == null) {
            if (row < getRowCount() && column < getColumnCount()) {
                updateTableData(getStartOfBlock(row), getStartOfBlock(column),
                                getEndOfBlock(row),   getEndOfBlock(column));
            }
        } else {
            if (row < getRowCount() && column < getColumnCount()) {
                result = vds.getValueAt(row, column, quietly);
            }
        }

        return result;
    }

    public boolean isCellEditable(int x, int y){
        return true;
    }

    /**
     * Compares the string forms of the old and new values, so committing an unchanged cell sends
     * nothing to MATLAB.
     */
    public void setValueAt(Object value, int row, int column){
        Object oldValue = getValueAt(row, column);
        String oldValueStr = oldValue == null ? "" : oldValue.toString();
        String newValueStr = value.toString();
        if (newValueStr.equals(oldValueStr)) {return;}

        Object[][] v = new Object[1][1];
        v[0][0] = value;
        setValuesAt(v, row, row, column, column);
    }

    public void setValuesAt(Object[][] newValue,
                            int startRow, int endRow,
                            int startCol, int endCol) {
        // The write goes through the section holding cell (0,0), or through the section of the
        // first written cell when (0,0) is not held.
        ValueDataSection vds = getValueDataSection(0,0);
        if (vds == null) {
            vds = getValueDataSection(startRow, startCol);
        }
        if (vds == null) {
            return;
        }
        vds.setValuesAt(newValue, startRow, endRow, startCol, endCol,
                        null, fUndoManager, new ErrorDialogCO());
    }

    /**
     * Completion observer for writes: a nonzero MATLAB execution status reloads all data so the
     * table matches the variable again.
     */
    private class ErrorDialogCO implements CompletionObserver {
        public void completed(int arg0, Object arg1) {
            if (Matlab.getExecutionStatus(arg0) != 0) {
                updateData();   // recover from the error
            }
        }
    }

    private class FTSCRunnable implements Runnable {
        public static final int DATA_CHANGED = 1;
        public static final int STRUCTURE_CHANGED = 2;
        private int change_style;
        FTSCRunnable(int change_style){
            this.change_style = change_style;
        }
        public void run(){
            if (change_style == DATA_CHANGED){
                ValueTableModel.this.fireTableDataChanged();
            }
            if (change_style == STRUCTURE_CHANGED){
                ValueTableModel.this.fireTableStructureChanged();
            }
        }
    }

    /**
     * Drops every cached block and pending-request marker, then requests the first block, or the
     * full variable when windowing is off.
     */
    public void updateData(){
        fVDS_Sections_Has.clear();
        fVDS_Sections_Requested = new Hashtable();
        if (fWindowTheData)
            updateTableData(0,0,BLOCKSIZE,BLOCKSIZE);
        else
            updateTableDataFull();
    }

    private void updateTableDataFull(){
        updateTableData(0,0,-2,-2);
    }


    /**
     * Converts zero-based Java indices to MATLAB's one-based ones before requesting.
     */
    public void updateTableData(int startRow, int startCol,
                                int endRow, int endCol) {
        requestValueFromMatlab(fVariableName, fVariableName,
                               startRow+1, startCol+1,
                               endRow+1, endCol+1, this);
    }


    public void requestValueFromMatlab(String apname,
                                       String varname,
                                       int startRow, int startCol,
                                       int endRow, int endCol,
                                       ValueTableModel vtm) {
        // The key comes from the one-based start; for a block start of 128 this is 129, and 129/64
        // is still block 2, so the key matches the block.
        Point p = getPointForIndices(startRow, startCol);
        if (!fVDS_Sections_Requested.containsKey(p)){
            fVDS_Sections_Requested.put(p, p);
            RVFMRecipient recipient = new RVFMRecipient(vtm, p);
            int hashCode = recipient.hashCode();
            sRVFMRecipients.put(new Integer(hashCode), recipient);
            // The recipient's hash code is embedded in the command so the callback can name it;
            // apname is quoted with single quotes doubled, while varname is inserted unquoted as
            // an expression.
            Object args[] = { "arrayviewfunc('reportValuesCallback', '"
                              + apname.replaceAll("'", "''") + "',"
                              + varname + ", "
                              + startRow + ", " + startCol + ", "
                              + endRow   + ", " + endCol   + ", "
                              + hashCode + ");" };
            if (ArrayUtils.isLogging()) {
                ArrayUtils.log(this.getClass(),
                               1, args[0].toString());
            }
            // The eval runs asynchronously; RVFMCO only sees the completion status, while the data
            // itself arrives through valueRequestCompleted.
            sMatlab.feval("eval", args, 1, new RVFMCO(hashCode));
        }
    }

    // private CompletionObservers
    private static class RVFMCO implements CompletionObserver {
        private int lRVFMHashCode;
        RVFMCO(int RVFMHashCode) {
            lRVFMHashCode = RVFMHashCode;
        }
        public void completed(int i, Object o) {
            // On failure no callback will come, so the recipient is dropped from the shared map
            // here.
            if (Matlab.getExecutionStatus(i) != 0) {
                removeRVFMKey(lRVFMHashCode);
            }
        }
    }

    private static void removeRVFMKey(int hashCode) {
        sRVFMRecipients.remove(new Integer(hashCode));
    }

    /**
     * Entry point for MATLAB's callback: looks up the recipient by the hash code sent in the
     * request, removes it, and hands it the block and meta info.
     */
    public static void valueRequestCompleted(int RVFMHashCode,
                                             ValueDataSection array,
                                             ValueMetaInfo amd) {
        RVFMRecipient recipient =
            (RVFMRecipient)sRVFMRecipients.get(new Integer(RVFMHashCode));
        removeRVFMKey(RVFMHashCode);
        recipient.done(array, amd);
    }

    private class RVFMRecipient {
        private ValueTableModel lVR;
        private Point lPoint;
        RVFMRecipient(ValueTableModel aVR, Point aPoint) {
            lVR = aVR;
            lPoint = aPoint;
        }
        /**
         * Caches the block and then clears its requested marker, so a later miss on that block,
         * after eviction, can request it again.
         */
        public void done(ValueDataSection array, ValueMetaInfo amd) {
            lVR.valueUpdated(array, amd);
            fVDS_Sections_Requested.remove(lPoint);
        }
    }

    public MUndoManager getUndoManager() {
        return getWorkspaceUndoManager();
    }
    
    public WorkspaceUndoManager getWorkspaceUndoManager() {
        return fUndoManager;
    }
    
    /**
     * Called when the view is discarded so the undo manager releases data held for this variable.
     */
    public void cleanup() {
       // force removal of old variable data from the undo manager
       if (fUndoManager != null) {
           fUndoManager.cleanup();
       }
    }
}

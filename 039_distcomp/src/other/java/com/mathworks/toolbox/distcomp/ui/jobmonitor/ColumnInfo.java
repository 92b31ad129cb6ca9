/*
 * Fixes the seven columns of the job table, each with a model index, a title read from the RES_ui
 * bundle by key, and a width. getColumnInfo maps a column index back to its constant.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ResourceBundle;

public enum ColumnInfo {
    ID(  0, "jobmonitor.jobtablecolumn.jobid", 25),
    USERNAME( 1, "jobmonitor.jobtablecolumn.username", 100),
    SUBMIT_TIME( 2, "jobmonitor.jobtablecolumn.submittime", 175),
    FINISH_TIME( 3, "jobmonitor.jobtablecolumn.finishtime", 175),
    NUM_TASKS( 4, "jobmonitor.jobtablecolumn.numtasks", 40),
    STATE( 5, "jobmonitor.jobtablecolumn.state", 100),
    DESCRIPTION(6, "jobmonitor.jobtablecolumn.Description", 400);
    
    private int fColumnIndex;
    private String fColumnTitle;
    private int fWidth;
    
    /**
     * Each constant loads its title while the enum initializes; if a key is missing, getString
     * throws MissingResourceException and the enum class fails to load.
     */
    ColumnInfo(final int columnIndex, final String titleKey, final int width) {
        final ResourceBundle uiRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
        fColumnIndex = columnIndex;
        fColumnTitle = uiRes.getString(titleKey);
        fWidth = width;
    }
    
    int getColumnIndex() {
        return fColumnIndex;
    }
    
    public String getColumnTitle() {
        return fColumnTitle;
    }
    
    public int getWidth() {
        return fWidth;
    }
    
    /**
     * Matches against each constant's stored index rather than its ordinal. Any index outside 0 to
     * 6, such as 7 or -1, returns null, so callers must handle a null result.
     */
    static ColumnInfo getColumnInfo(final int columnIndex) {
        
        ColumnInfo colInfo = null;
        if (columnIndex == ColumnInfo.ID.getColumnIndex()) {
            colInfo = ColumnInfo.ID;
        } else if ( columnIndex == ColumnInfo.USERNAME.getColumnIndex()) {
            colInfo = ColumnInfo.USERNAME;
        } else if ( columnIndex == ColumnInfo.SUBMIT_TIME.getColumnIndex()) {
            colInfo = ColumnInfo.SUBMIT_TIME;
        } else if ( columnIndex == ColumnInfo.FINISH_TIME.getColumnIndex()) {
            colInfo = ColumnInfo.FINISH_TIME;
        } else if ( columnIndex == ColumnInfo.NUM_TASKS.getColumnIndex()) {
            colInfo = ColumnInfo.NUM_TASKS;
        } else if ( columnIndex == ColumnInfo.STATE.getColumnIndex()) {
            colInfo = ColumnInfo.STATE;
        } else if ( columnIndex == ColumnInfo.DESCRIPTION.getColumnIndex()) {
            colInfo = ColumnInfo.DESCRIPTION;
        } 
        return colInfo;
    }
    
}

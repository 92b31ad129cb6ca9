package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ResourceBundle;

/**
 * This enum contains the Table column id and its header name.
 */
public enum ColumnInfo {
    
    /**
     * Indices must run 0 to 6 without gaps, because the table takes its column count from
     * values().length and looks each column up by index.
     */
    ID(0, "jobmonitor.jobtablecolumn.jobid"),
    USERNAME(1, "jobmonitor.jobtablecolumn.username"),
    SUBMIT_TIME(2, "jobmonitor.jobtablecolumn.submittime"),
    FINISH_TIME(3, "jobmonitor.jobtablecolumn.finishtime"),
    NUM_TASKS(4, "jobmonitor.jobtablecolumn.numtasks"),
    STATE(5, "jobmonitor.jobtablecolumn.state"),
    DESCRIPTION(6, "jobmonitor.jobtablecolumn.Description");
    
    /** The column index */
    private int fColumnIndex;
    
    /** The title for the column */
    private String fColumnTitle;
    
    /** 
     * Private Constructor
     * @param columnIndex The column index
     * @param titleBundle The resource bundle key
     */
    private ColumnInfo(int columnIndex, String titleBundle) {
        //
        // Get the resource bundle
        //
        final ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
        fColumnIndex = columnIndex;
        // A missing key makes getString throw MissingResourceException. Because this runs while
        // the enum constants are built, the failure stops the whole enum from initialising.
        fColumnTitle = resources.getString(titleBundle);
    }
    
    /**
     * Returns the column index
     * @return The column index
     */
    int getColumnIndex() {
        return fColumnIndex;
    }
    
    /**
     * Gets the column title
     * @return The column title
     */
    String getColumnTitle() {
        return fColumnTitle;
    }
    
    /**
     * Returns the column info for the column index that is passed
     * in.
     * @param columnIndex The column index to lookup the info for
     * @return The column info or null if not found
     */
    static ColumnInfo getColumnInfo(int columnIndex) {
        // Returns null for any index outside 0 to 6, for example -1 or 7.
        ColumnInfo result = null;
        
        if (columnIndex == ID.getColumnIndex()) {
            result = ID;
        } else if (columnIndex == USERNAME.getColumnIndex()) {
            result = USERNAME;
        } else if (columnIndex == SUBMIT_TIME.getColumnIndex()) {
            result = SUBMIT_TIME;
        } else if (columnIndex == FINISH_TIME.getColumnIndex()) {
            result = FINISH_TIME;
        } else if (columnIndex == NUM_TASKS.getColumnIndex()) {
            result = NUM_TASKS;
        } else if (columnIndex == STATE.getColumnIndex()) {
            result = STATE;
        } else if (columnIndex == DESCRIPTION.getColumnIndex()) {
            result = DESCRIPTION;
        }
        
        return result;
    }
}

package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.util.ResolutionUtils;

import java.util.ResourceBundle;

/**
 * Enum which encapsulates the details of a single column in the job table model.
 */
public enum ColumnInfo {
    /**
     * Indexes must stay unique and match the table model's column order, 0 to 7. Widths are base
     * pixel values and are scaled only in getWidth.
     */
    ID(0, "jobmonitor.jobtablecolumn.jobid", 25),
    USERNAME(1, "jobmonitor.jobtablecolumn.username", 100),
    SUBMIT_TIME(2, "jobmonitor.jobtablecolumn.submittime", 175),
    FINISH_TIME(3, "jobmonitor.jobtablecolumn.finishtime", 175),
    NUM_TASKS(4, "jobmonitor.jobtablecolumn.numtasks", 40),
    STATE(5, "jobmonitor.jobtablecolumn.state", 100),
    STORAGE_BYTES(6, "jobmonitor.jobtablecolumn.storagebytes", 100),
    DESCRIPTION(7, "jobmonitor.jobtablecolumn.Description", 400);

    private int fColumnIndex;
    private String fColumnTitle;
    private int fWidth;

    ColumnInfo(final int columnIndex, final String titleKey, final int width) {
        // Runs once for each constant while the enum is initialised. A missing bundle or key
        // throws MissingResourceException, which fails initialisation of the whole enum. Titles
        // are fixed in the locale that is current at that moment.
        ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
        fColumnIndex = columnIndex;
        fColumnTitle = bundle.getString(titleKey);
        fWidth = width;
    }

    /**
     * Retrieve the column index for this column type.
     * 
     * @return integer column index
     */
    int getColumnIndex() {
        return fColumnIndex;
    }

    /**
     * Retrieve the column header title for this column type.
     * 
     * @return string containing column header title
     */
    public String getColumnTitle() {
        return fColumnTitle;
    }

    /**
     * Retrieve the default width for this column in pixels.
     * 
     * @return integer default width for this column type (High DPI aware)
     */
    public int getWidth() {
        // Scales on every call, so the stored width always stays the unscaled base value.
        return ResolutionUtils.scaleSize(fWidth);
    }

    /**
     * Retrieve the column information for a particular column index.
     * 
     * @param columnIndex
     *        integer column index
     * @return {@link ColumnInfo} object, or null if there is no column information for the
     *         column index
     */
    static ColumnInfo getColumnInfo(final int columnIndex) {
        // Any index without a matching constant, including negative ones, returns null, and
        // callers must handle that. Every new constant needs its own branch here.
        ColumnInfo result = null;
        if (columnIndex == ID.getColumnIndex()) {
            result = ColumnInfo.ID;
        } else if (columnIndex == USERNAME.getColumnIndex()) {
            result = ColumnInfo.USERNAME;
        } else if (columnIndex == SUBMIT_TIME.getColumnIndex()) {
            result = ColumnInfo.SUBMIT_TIME;
        } else if (columnIndex == FINISH_TIME.getColumnIndex()) {
            result = ColumnInfo.FINISH_TIME;
        } else if (columnIndex == NUM_TASKS.getColumnIndex()) {
            result = ColumnInfo.NUM_TASKS;
        } else if (columnIndex == STATE.getColumnIndex()) {
            result = ColumnInfo.STATE;
        } else if (columnIndex == STORAGE_BYTES.getColumnIndex()) {
            result = ColumnInfo.STORAGE_BYTES;
        } else if (columnIndex == DESCRIPTION.getColumnIndex()) {
            result = ColumnInfo.DESCRIPTION;
        }
        return result;
    }
}

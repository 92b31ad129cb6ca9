package com.mathworks.matlab.api.explorer;

/**
 * Identifiers of the core menu section groups. ordinal() and compareTo follow declaration order,
 * so reordering or inserting constants changes both.
 */
public enum CoreMenuSectionID {
    /**
     * This includes file/folder open actions and save actions.
     */
    OPEN,
    /**
     * This includes one-time operations for files/folders, such as rename, delete, properties.
     */
    NEW_RENAME_DELETE,
    /**
     * This includes actions related to MATLAB Drive.
     */
    MATLAB_DRIVE,
    /**
     * This includes differencing items and source control items.
     */
    DIFF_SCM,
    /**
     * This includes items related to transferring or publishing documents or projects.
     */
    DATA_TRANSFER,
    /**
     * Items that add things to the path or cd.
     */
    PATH,
    /**
     * Items that don't fit in other categories.
     */
    MISC,
    /**
     * Items about refreshing FCB for different file systems.
     */
    REFRESH,
    /**
     * Includes items for manipulating projects; Add Folder, Remove Folder and Exclude Folder.
     */
    MANIPULATE_PROJECT_FROM_CWD,
    /**
     * Add the operated files/folders to the MATLAB path.
     */
    ADD_TO_PATH,
    /**
     * Remove the selected files/folders from the MATLAB path.
     */
    REMOVE_FROM_PATH,
    /**
     * Create a new file for file types supported.
     */
    NEW_FILE;
}

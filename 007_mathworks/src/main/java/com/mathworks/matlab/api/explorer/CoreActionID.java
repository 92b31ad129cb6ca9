package com.mathworks.matlab.api.explorer;

/** The actions every file browser defines, with the menu section each sits in. */
public enum CoreActionID {
    OPEN(CoreMenuSectionID.OPEN),
    RUN(CoreMenuSectionID.OPEN),
    RUN_CONFIGURATIONS_MENU(CoreMenuSectionID.OPEN),
    OPEN_AS_TEXT(CoreMenuSectionID.OPEN),
    OPEN_OUTSIDE_MATLAB(CoreMenuSectionID.OPEN),
    VIEW_HELP(CoreMenuSectionID.OPEN),
    SHOW_FOLDER_IN_FILESYSTEM(CoreMenuSectionID.OPEN),
    LOCATE_ON_DISK(CoreMenuSectionID.OPEN),
    NEW_FILE_MENU(CoreMenuSectionID.NEW_RENAME_DELETE),
    NEW_FOLDER(CoreMenuSectionID.NEW_RENAME_DELETE),
    RENAME(CoreMenuSectionID.NEW_RENAME_DELETE),
    DELETE(CoreMenuSectionID.NEW_RENAME_DELETE),
    CUT(CoreMenuSectionID.DATA_TRANSFER),
    COPY(CoreMenuSectionID.DATA_TRANSFER),
    PASTE(CoreMenuSectionID.DATA_TRANSFER),
    IMPORT_DATA(CoreMenuSectionID.DATA_TRANSFER),
    FIND_FILES(CoreMenuSectionID.MISC),
    ADD_CURRENT_FOLDER_TO_PATH(CoreMenuSectionID.ADD_TO_PATH),
    ADD_CONTAINING_FOLDER_TO_PATH(CoreMenuSectionID.ADD_TO_PATH),
    ADD_SELECTED_FOLDERS_TO_PATH(CoreMenuSectionID.ADD_TO_PATH),
    ADD_SELECTED_FOLDERS_RECURSIVE(CoreMenuSectionID.ADD_TO_PATH),
    REMOVE_CURRENT_FOLDER_FROM_PATH(CoreMenuSectionID.REMOVE_FROM_PATH),
    REMOVE_CONTAINING_FOLDER_FROM_PATH(CoreMenuSectionID.REMOVE_FROM_PATH),
    REMOVE_SELECTED_FOLDERS_FROM_PATH(CoreMenuSectionID.REMOVE_FROM_PATH),
    REMOVE_SELECTED_FOLDERS_RECURSIVE(CoreMenuSectionID.REMOVE_FROM_PATH),
    REFRESH(CoreMenuSectionID.REFRESH),
    BACK_NO_TEXT(null),
    FORWARD_NO_TEXT(null),
    UP_ONE_LEVEL_NO_TEXT(null);

    private final CoreMenuSectionID fSection;

    CoreActionID(CoreMenuSectionID section) {
        fSection = section;
    }

    /** @return the menu section of the action; null for the toolbar-only navigation actions. */
    public CoreMenuSectionID getSection() {
        return fSection;
    }

    /** @return the id the action is registered under. */
    public String getId() {
        return name();
    }
}

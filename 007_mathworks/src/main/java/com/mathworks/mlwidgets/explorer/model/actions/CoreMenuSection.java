package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.MenuSection;

/** The menu sections of the core actions, in the order the context menu shows them. */
public enum CoreMenuSection {
    OPEN(CoreMenuSectionID.OPEN),
    NEW_RENAME_DELETE(CoreMenuSectionID.NEW_RENAME_DELETE),
    DIFF_SCM(CoreMenuSectionID.DIFF_SCM),
    DATA_TRANSFER(CoreMenuSectionID.DATA_TRANSFER),
    PATH(CoreMenuSectionID.PATH),
    ADD_TO_PATH(CoreMenuSectionID.ADD_TO_PATH),
    REMOVE_FROM_PATH(CoreMenuSectionID.REMOVE_FROM_PATH),
    MISC(CoreMenuSectionID.MISC),
    REFRESH(CoreMenuSectionID.REFRESH);

    private final MenuSection fSection;

    CoreMenuSection(CoreMenuSectionID id) {
        fSection = new MenuSection(id.name());
    }

    public MenuSection getSection() {
        return fSection;
    }

    /** The section of the given id; null for one that has none here. */
    public static MenuSection get(CoreMenuSectionID id) {
        for (CoreMenuSection section : values()) {
            if (section.fSection.getId().equals(id.name())) {
                return section.fSection;
            }
        }
        return null;
    }
}

/*
 * Wraps an entry point type so it can serve as a Unique item, using the type's name as its
 * identifier. Two containers wrapping types with the same name report the same UUID.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

public class IdentifyableEntryPointTypeContainer implements Unique {
    private final EntryPointType fType;

    public IdentifyableEntryPointTypeContainer(EntryPointType type) {
        fType = type;
    }

    public EntryPointType getType() {
        return fType;
    }

    public String getUUID() {
        return fType.getName();
    }
}

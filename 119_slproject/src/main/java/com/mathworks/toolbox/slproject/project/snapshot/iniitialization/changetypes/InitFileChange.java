/*
 * Records one initialization file's difference between two snapshots, with the change kind worked
 * out by UniqueChange from which side is null. getName and getActiveInitializationFile both read
 * the active entry: the before file when the file was deleted, otherwise the after file.
 */
package com.mathworks.toolbox.slproject.project.snapshot.iniitialization.changetypes;

import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.UniqueInitializationFile;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.UniqueChange;

public class InitFileChange extends UniqueChange<UniqueInitializationFile> {
    private static final String TYPE_ID = "InitializationFileChange";

    public InitFileChange(UniqueInitializationFile before, UniqueInitializationFile after) {
        super(before, after);
    }

    /**
     * Replaces the UUID-based id from UniqueChange with one fixed resource key, so every instance
     * returns the same id.
     */
    public String getChangeID() {
        return "view.references.snapshot.compare.diffTree.shortcuts";
    }

    public String getTypeID() {
        return TYPE_ID;
    }

    /**
     * Puts "$/" in front of the active file's path, so a path "init.m" becomes "$/init.m".
     */
    public String getName() {
        return "$/" + getActiveEntry().getFilePath();
    }

    public UniqueInitializationFile getActiveInitializationFile() {
        return getActiveEntry();
    }

    /**
     * Null when the file was added.
     */
    public UniqueInitializationFile getBefore() {
        return fBefore;
    }

    /**
     * Null when the file was deleted.
     */
    public UniqueInitializationFile getAfter() {
        return fAfter;
    }
}

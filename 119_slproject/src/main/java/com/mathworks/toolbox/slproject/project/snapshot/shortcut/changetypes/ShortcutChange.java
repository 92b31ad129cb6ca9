/*
 * Records a shortcut entry point's difference between snapshots. It also holds the project root,
 * so getPath can give the shortcut's file relative to that root. The name and path come from the
 * active side: before for deletions, after otherwise.
 */
package com.mathworks.toolbox.slproject.project.snapshot.shortcut.changetypes;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.UniqueChange;

import java.io.File;

public class ShortcutChange extends UniqueChange<EntryPoint> {
    private static final String TYPE_ID = "ProjectShortcutChange";
    /**
     * The project root that getPath measures against.
     */
    private final File fRoot;

    public ShortcutChange(EntryPoint before, EntryPoint after, File root) {
        super(before, after);
        fRoot = root;
    }

    /**
     * Returns a fixed resource key for every instance in place of the inherited UUID-based id.
     */
    public String getChangeID() {
        return "view.references.snapshot.compare.diffTree.shortcuts";
    }

    public String getTypeID() {
        return TYPE_ID;
    }

    public String getName() {
        return  getActiveEntry().getName();
    }

    public EntryPoint getActiveShortcut() {
        return getActiveEntry();
    }

    /**
     * Makes the active shortcut's file relative to the project root and wraps any exception in
     * CoreProjectException, so callers only need to handle ProjectException.
     */
    public String getPath() throws ProjectException {
        try {
            return FileUtil.relativize(fRoot, getActiveShortcut().getFile());
        } catch (Exception e) {
            throw new CoreProjectException(e);
        }
    }

    /**
     * Null when the shortcut was added.
     */
    public EntryPoint getBefore() {
        return fBefore;
    }

    /**
     * Null when the shortcut was deleted.
     */
    public EntryPoint getAfter() {
        return fAfter;
    }
}

/*
 * Describes one working-folder reference difference between a default and an active reference. It
 * keeps both references and a display name taken from a key-to-label mapping.
 */
package com.mathworks.toolbox.slproject.project.snapshot.workingfolder.changetypes;

import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.UniqueChange;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;

import java.util.Map;

public class WorkingFolderChange extends UniqueChange<WorkingFolderReference> {

    public static final String TYPE_ID = "WorkingFolderRereferenceChange";
    private final String fName;
    private final WorkingFolderReference fReferenceBefore;
    private final WorkingFolderReference fReferenceAfter;

    public WorkingFolderChange(final WorkingFolderReference defaultReference,
                               final WorkingFolderReference activeReference,
                               final Map<String, String> mapping) {
        super(defaultReference, activeReference);
        // The name is the active reference's key looked up in mapping, falling back to the key
        // itself; with mapping {"k1" -> "Docs"}, key "k1" gives "Docs" and key "k2" gives "k2".
        // mapping must not be null, since get is called on it.
        final String oldKey = getActiveReference().getKey();
        final String newLabel = mapping.get(oldKey);
        fName = newLabel == null ? oldKey : newLabel;
        fReferenceBefore = defaultReference;
        fReferenceAfter = activeReference;

    }


    @Override
    public String getChangeID() {
        return "view.references.snapshot.compare.diffTree.workingFolder";
    }

    @Override
    public String getTypeID() {
        return TYPE_ID;
    }

    @Override
    public String getName() {
        return fName;
    }


    public WorkingFolderReference getReferenceBefore() {
        return fReferenceBefore;
    }

    public WorkingFolderReference getReferenceAfter() {
        return fReferenceAfter;
    }

    /**
     * Returns the inherited active entry, which the constructor handed to super as
     * activeReference.
     */
    public WorkingFolderReference getActiveReference() {
        return getActiveEntry();
    }
}

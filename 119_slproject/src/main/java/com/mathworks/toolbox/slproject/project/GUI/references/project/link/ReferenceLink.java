/*
 * Pairs a folder reference with the ID of its parent node and builds a colon-separated identifier
 * from both.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.link;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

public abstract class ReferenceLink<T extends FolderReference> implements Unique {
    private final T fReference;
    private final String fParentId;
    protected static final String SEP = ":";

    public ReferenceLink(String parentId, T reference) {
        fReference = reference;
        fParentId = parentId;
    }

    public T getReference() {
        return fReference;
    }

    @Override
    public String getUUID() {
        // For example parent "P", type "T" and stored path "a/b" give "P:T:a/b"; subclasses prefix
        // this.
        return fParentId + SEP + fReference.getType() + SEP + fReference.getStoredPath();
    }
}

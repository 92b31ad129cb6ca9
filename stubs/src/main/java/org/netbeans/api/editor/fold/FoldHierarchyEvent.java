package org.netbeans.api.editor.fold;

import java.util.EventObject;

/** Stands in for the NetBeans fold API's FoldHierarchyEvent: a fold of the source hierarchy was added, collapsed or expanded. */
public final class FoldHierarchyEvent extends EventObject {
    private final Fold fFold;

    private final int fAdded;
    private final int fRemoved;

    FoldHierarchyEvent(FoldHierarchy source, Fold fold) {
        this(source, fold, 0, 0);
    }

    FoldHierarchyEvent(FoldHierarchy source, Fold fold, int added, int removed) {
        super(source);
        fFold = fold;
        fAdded = added;
        fRemoved = removed;
    }

    public int getAddedFoldCount() {
        return fAdded;
    }

    public int getRemovedFoldCount() {
        return fRemoved;
    }

    /** The fold that changed. */
    public Fold getFold() {
        return fFold;
    }
}

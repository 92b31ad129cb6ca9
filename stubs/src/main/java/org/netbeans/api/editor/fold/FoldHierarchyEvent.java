package org.netbeans.api.editor.fold;

import java.util.EventObject;

/** Stands in for the NetBeans fold API's FoldHierarchyEvent: a fold of the source hierarchy was added, collapsed or expanded. */
public final class FoldHierarchyEvent extends EventObject {
    private final Fold fFold;

    FoldHierarchyEvent(FoldHierarchy source, Fold fold) {
        super(source);
        fFold = fold;
    }

    /** The fold that changed. */
    public Fold getFold() {
        return fFold;
    }
}

package org.netbeans.spi.editor.fold;

import org.netbeans.api.editor.fold.FoldHierarchy;

/**
 * Stands in for the NetBeans fold SPI's FoldHierarchyTransaction: the folds added and removed in one
 * change of a hierarchy, told to its listeners once, on commit.
 */
public final class FoldHierarchyTransaction {
    private final FoldHierarchy fHierarchy;
    private int fAdded;
    private int fRemoved;
    private boolean fCommitted;

    FoldHierarchyTransaction(FoldHierarchy hierarchy) {
        fHierarchy = hierarchy;
    }

    void added() {
        fAdded++;
    }

    void removed() {
        fRemoved++;
    }

    public void commit() {
        if (fCommitted) {
            throw new IllegalStateException("Transaction already committed");
        }
        fCommitted = true;
        if (fAdded > 0 || fRemoved > 0) {
            FoldOperation.fireChanged(fHierarchy, fAdded, fRemoved);
        }
    }
}

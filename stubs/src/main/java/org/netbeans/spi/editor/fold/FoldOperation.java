package org.netbeans.spi.editor.fold;

import javax.swing.text.BadLocationException;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldType;

/**
 * Stands in for the NetBeans fold SPI's FoldOperation: what one fold manager may do to its hierarchy,
 * adding and removing its folds within a transaction.
 */
public final class FoldOperation {
    private final FoldHierarchy fHierarchy;
    private final FoldManager fManager;

    FoldOperation(FoldHierarchy hierarchy, FoldManager manager) {
        fHierarchy = hierarchy;
        fManager = manager;
    }

    /** Makes the manager's operation, the hierarchy's access to it. */
    public static FoldOperation create(FoldHierarchy hierarchy, FoldManager manager) {
        return new FoldOperation(hierarchy, manager);
    }

    public FoldHierarchy getHierarchy() {
        return fHierarchy;
    }

    public FoldManager getManager() {
        return fManager;
    }

    public FoldHierarchyTransaction openTransaction() {
        return new FoldHierarchyTransaction(fHierarchy);
    }

    /** True when the guarded starts and ends fit inside the span. */
    public static boolean isBoundsValid(int startOffset, int endOffset, int startGuardedLength, int endGuardedLength) {
        return startOffset < endOffset && startGuardedLength >= 0 && endGuardedLength >= 0
                && startOffset + startGuardedLength <= endOffset - endGuardedLength;
    }

    public Fold addToHierarchy(FoldType type, String description, boolean collapsed, int startOffset, int endOffset,
            int startGuardedLength, int endGuardedLength, Object extraInfo, FoldHierarchyTransaction transaction)
            throws BadLocationException {
        Fold fold = fHierarchy.addFold(this, type, description, collapsed, startOffset, endOffset);
        transaction.added();
        return fold;
    }

    public void removeFromHierarchy(Fold fold, FoldHierarchyTransaction transaction) {
        fHierarchy.removeFold(fold);
        transaction.removed();
    }

    static void fireChanged(FoldHierarchy hierarchy, int added, int removed) {
        hierarchy.fireStructureChanged(added, removed);
    }
}

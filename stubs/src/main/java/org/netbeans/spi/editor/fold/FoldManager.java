package org.netbeans.spi.editor.fold;

import javax.swing.event.DocumentEvent;

import org.netbeans.api.editor.fold.Fold;

/**
 * Stands in for the NetBeans fold SPI's FoldManager: knows a language's blocks and keeps their folds
 * in a hierarchy through its operation, told of each edit of the document.
 */
public interface FoldManager {
    void init(FoldOperation operation);

    void initFolds(FoldHierarchyTransaction transaction);

    void insertUpdate(DocumentEvent evt, FoldHierarchyTransaction transaction);

    void removeUpdate(DocumentEvent evt, FoldHierarchyTransaction transaction);

    void changedUpdate(DocumentEvent evt, FoldHierarchyTransaction transaction);

    void removeEmptyNotify(Fold emptyFold);

    void removeDamagedNotify(Fold damagedFold);

    void expandNotify(Fold expandedFold);

    void release();
}

package org.netbeans.api.editor.fold;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.modules.editor.fold.FoldManagerFactoryProvider;
import org.netbeans.spi.editor.fold.FoldHierarchyTransaction;
import org.netbeans.spi.editor.fold.FoldManager;
import org.netbeans.spi.editor.fold.FoldManagerFactory;
import org.netbeans.spi.editor.fold.FoldOperation;

/**
 * Stands in for the NetBeans fold API's FoldHierarchy: the folds of one text component under a
 * root fold that spans its document. Folds are added by whoever knows the text's blocks; collapsing
 * or expanding one tells the listeners (the fold side bar, the pane's view listeners). For each
 * document the hierarchy starts the fold managers that the registered factories make for the
 * component's MIME type, and tells them of each edit.
 */
public final class FoldHierarchy {
    private static final String KEY = FoldHierarchy.class.getName();

    private final JTextComponent fComponent;
    private final ReentrantLock fLock = new ReentrantLock();
    private final List<FoldHierarchyListener> fListeners = new CopyOnWriteArrayList<FoldHierarchyListener>();
    private Fold fRoot;
    private javax.swing.text.Document fRootDocument;
    private final List<FoldOperation> fOperations = new ArrayList<FoldOperation>();
    private final DocumentListener fDocListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            documentChanged(e, 0);
        }

        public void removeUpdate(DocumentEvent e) {
            documentChanged(e, 1);
        }

        public void changedUpdate(DocumentEvent e) {
            documentChanged(e, 2);
        }
    };

    private FoldHierarchy(JTextComponent component) {
        fComponent = component;
    }

    /** The hierarchy of the component, made on first request. */
    public static synchronized FoldHierarchy get(JTextComponent component) {
        FoldHierarchy hierarchy = (FoldHierarchy) component.getClientProperty(KEY);
        if (hierarchy == null) {
            hierarchy = new FoldHierarchy(component);
            component.putClientProperty(KEY, hierarchy);
        }
        return hierarchy;
    }

    public JTextComponent getComponent() {
        return fComponent;
    }

    public void lock() {
        fLock.lock();
    }

    public void unlock() {
        fLock.unlock();
    }

    /** The fold over the whole document; it is never collapsed. */
    public Fold getRootFold() {
        lock();
        try {
            // A new document starts a new hierarchy.
            if (fRoot == null || fRootDocument != fComponent.getDocument()) {
                if (fRootDocument != null) {
                    fRootDocument.removeDocumentListener(fDocListener);
                }
                fRootDocument = fComponent.getDocument();
                fRoot = new Fold(this, fRootDocument, 0, fRootDocument.getLength());
                startManagers();
            }
            return fRoot;
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        } finally {
            unlock();
        }
    }

    /** Adds a fold over [start, end) of the component's document, nested in the fold that holds it. */
    public Fold addFold(int start, int end) throws BadLocationException {
        Fold fold;
        lock();
        try {
            Fold root = getRootFold();
            fold = new Fold(this, fComponent.getDocument(), start, end);
            root.add(fold);
        } finally {
            unlock();
        }
        fireChange(fold);
        return fold;
    }

    /** Adds a fold of a manager's operation; see FoldOperation.addToHierarchy. */
    public Fold addFold(FoldOperation operation, FoldType type, String description, boolean collapsed, int start,
            int end) throws BadLocationException {
        lock();
        try {
            Fold fold = new Fold(this, fComponent.getDocument(), start, end, type, description, operation);
            fold.setCollapsed(collapsed);
            getRootFold().add(fold);
            return fold;
        } finally {
            unlock();
        }
    }

    /** Takes a fold out of the hierarchy; see FoldOperation.removeFromHierarchy. */
    public void removeFold(Fold fold) {
        lock();
        try {
            if (fRoot == null || !fRoot.remove(fold)) {
                throw new IllegalStateException("Fold not in the hierarchy: " + fold);
            }
        } finally {
            unlock();
        }
    }

    /** Tells the listeners that a transaction added or removed folds. */
    public void fireStructureChanged(int added, int removed) {
        FoldHierarchyEvent evt = new FoldHierarchyEvent(this, null, added, removed);
        for (FoldHierarchyListener l : fListeners) {
            l.foldHierarchyChanged(evt);
        }
    }

    /** Releases the managers of the last document, then starts those registered for this one. */
    private void startManagers() {
        List<FoldOperation> old = new ArrayList<FoldOperation>(fOperations);
        fOperations.clear();
        for (FoldOperation operation : old) {
            operation.getManager().release();
        }
        fRootDocument.addDocumentListener(fDocListener);
        for (FoldManagerFactory factory : FoldManagerFactoryProvider.getDefault().getFactoryList(this)) {
            FoldManager manager = factory.createFoldManager();
            FoldOperation operation = FoldOperation.create(this, manager);
            fOperations.add(operation);
            manager.init(operation);
            FoldHierarchyTransaction transaction = operation.openTransaction();
            manager.initFolds(transaction);
            transaction.commit();
        }
    }

    /** Hands an edit to each manager; folds that the edit emptied are removed first. */
    private void documentChanged(DocumentEvent e, int kind) {
        lock();
        try {
            if (fRoot == null || e.getDocument() != fRootDocument) {
                return;
            }
            for (FoldOperation operation : new ArrayList<FoldOperation>(fOperations)) {
                FoldManager manager = operation.getManager();
                FoldHierarchyTransaction transaction = operation.openTransaction();
                if (kind == 1) {
                    for (Fold fold : FoldUtilities.findRecursive(fRoot)) {
                        if (fold.getOwner() == operation && fold.getStartOffset() >= fold.getEndOffset()) {
                            operation.removeFromHierarchy(fold, transaction);
                            manager.removeEmptyNotify(fold);
                        }
                    }
                    manager.removeUpdate(e, transaction);
                } else if (kind == 0) {
                    manager.insertUpdate(e, transaction);
                } else {
                    manager.changedUpdate(e, transaction);
                }
                transaction.commit();
            }
        } finally {
            unlock();
        }
    }

    public void collapse(Collection<Fold> folds) {
        for (Fold fold : folds) {
            collapse(fold);
        }
    }

    public void expand(Collection<Fold> folds) {
        for (Fold fold : folds) {
            expand(fold);
        }
    }

    public void collapse(Fold fold) {
        setCollapsed(fold, true);
    }

    public void expand(Fold fold) {
        setCollapsed(fold, false);
    }

    public void toggle(Fold fold) {
        setCollapsed(fold, !fold.isCollapsed());
    }

    private void setCollapsed(Fold fold, boolean collapsed) {
        if (fold == fRoot || fold.isCollapsed() == collapsed) {
            return;
        }
        fold.setCollapsed(collapsed);
        if (!collapsed && fold.getOwner() instanceof FoldOperation) {
            ((FoldOperation) fold.getOwner()).getManager().expandNotify(fold);
        }
        fireChange(fold);
    }

    public void addFoldHierarchyListener(FoldHierarchyListener l) {
        fListeners.add(l);
    }

    public void removeFoldHierarchyListener(FoldHierarchyListener l) {
        fListeners.remove(l);
    }

    private void fireChange(Fold fold) {
        FoldHierarchyEvent evt = new FoldHierarchyEvent(this, fold);
        for (FoldHierarchyListener l : fListeners) {
            l.foldHierarchyChanged(evt);
        }
    }
}

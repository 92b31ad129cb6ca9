package org.netbeans.api.editor.fold;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Stands in for the NetBeans fold API's FoldHierarchy: the folds of one text component under a
 * root fold that spans its document. Folds are added by whoever knows the text's blocks; collapsing
 * or expanding one tells the listeners (the fold side bar, the pane's view listeners).
 */
public final class FoldHierarchy {
    private static final String KEY = FoldHierarchy.class.getName();

    private final JTextComponent fComponent;
    private final ReentrantLock fLock = new ReentrantLock();
    private final List<FoldHierarchyListener> fListeners = new CopyOnWriteArrayList<FoldHierarchyListener>();
    private Fold fRoot;
    private javax.swing.text.Document fRootDocument;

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
                fRootDocument = fComponent.getDocument();
                fRoot = new Fold(this, fRootDocument, 0, fRootDocument.getLength());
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

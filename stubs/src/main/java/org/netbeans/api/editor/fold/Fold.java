package org.netbeans.api.editor.fold;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;

/**
 * Stands in for the NetBeans fold API's Fold: a span of a document (kept by positions, so it moves
 * with edits) that its hierarchy collapses or expands, with the folds nested in it.
 */
public final class Fold {
    private final FoldHierarchy fHierarchy;
    private final Position fStart;
    private final Position fEnd;
    private final List<Fold> fChildren = new ArrayList<Fold>();
    private Fold fParent;
    private boolean fCollapsed;

    Fold(FoldHierarchy hierarchy, Document doc, int start, int end) throws BadLocationException {
        fHierarchy = hierarchy;
        fStart = doc.createPosition(start);
        fEnd = doc.createPosition(end);
    }

    public FoldHierarchy getHierarchy() {
        return fHierarchy;
    }

    public Fold getParent() {
        return fParent;
    }

    public int getStartOffset() {
        return fStart.getOffset();
    }

    public int getEndOffset() {
        return fEnd.getOffset();
    }

    public boolean isCollapsed() {
        return fCollapsed;
    }

    public int getFoldCount() {
        return fChildren.size();
    }

    public Fold getFold(int index) {
        return fChildren.get(index);
    }

    void setCollapsed(boolean collapsed) {
        fCollapsed = collapsed;
    }

    /** Puts the fold among this fold's children in offset order, or within the child that holds it. */
    void add(Fold fold) {
        for (Fold child : fChildren) {
            if (child.getStartOffset() <= fold.getStartOffset() && fold.getEndOffset() <= child.getEndOffset()) {
                child.add(fold);
                return;
            }
        }
        int i = 0;
        while (i < fChildren.size() && fChildren.get(i).getStartOffset() < fold.getStartOffset()) {
            i++;
        }
        fold.fParent = this;
        fChildren.add(i, fold);
    }

    @Override
    public String toString() {
        return "[" + getStartOffset() + ", " + getEndOffset() + (fCollapsed ? ", collapsed]" : "]");
    }
}

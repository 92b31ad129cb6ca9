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
    private final FoldType fType;
    private final String fDescription;
    private final Object fOwner;
    private Fold fParent;
    private boolean fCollapsed;

    Fold(FoldHierarchy hierarchy, Document doc, int start, int end) throws BadLocationException {
        this(hierarchy, doc, start, end, null, null, null);
    }

    /** A fold of the given type, added by the owner (a manager's operation, or none). */
    Fold(FoldHierarchy hierarchy, Document doc, int start, int end, FoldType type, String description, Object owner)
            throws BadLocationException {
        fHierarchy = hierarchy;
        fStart = doc.createPosition(start);
        fEnd = doc.createPosition(end);
        fType = type;
        fDescription = description;
        fOwner = owner;
    }

    public FoldType getType() {
        return fType;
    }

    /** The text shown in place of the fold while it is collapsed. */
    public String getDescription() {
        return fDescription;
    }

    Object getOwner() {
        return fOwner;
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
        // children already added that the new fold spans move into it
        while (i + 1 < fChildren.size() && fChildren.get(i + 1).getEndOffset() <= fold.getEndOffset()) {
            Fold inner = fChildren.remove(i + 1);
            inner.fParent = fold;
            fold.fChildren.add(inner);
        }
    }

    /** Takes the fold out of this fold's descendants; its children take its place. */
    boolean remove(Fold fold) {
        int i = fChildren.indexOf(fold);
        if (i < 0) {
            for (Fold child : fChildren) {
                if (child.remove(fold)) {
                    return true;
                }
            }
            return false;
        }
        fChildren.remove(i);
        for (Fold grandChild : fold.fChildren) {
            grandChild.fParent = this;
        }
        fChildren.addAll(i, fold.fChildren);
        fold.fChildren.clear();
        fold.fParent = null;
        return true;
    }

    @Override
    public String toString() {
        return "[" + getStartOffset() + ", " + getEndOffset() + (fCollapsed ? ", collapsed]" : "]");
    }
}

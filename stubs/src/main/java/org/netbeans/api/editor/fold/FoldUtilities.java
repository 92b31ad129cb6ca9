package org.netbeans.api.editor.fold;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the NetBeans fold API's FoldUtilities: look-ups over a hierarchy and collapsing or expanding all of it. */
public final class FoldUtilities {
    private FoldUtilities() {
    }

    /** Every fold of the hierarchy below the root, depth first in offset order. */
    public static List<Fold> findRecursive(Fold fold) {
        List<Fold> result = new ArrayList<Fold>();
        for (int i = 0; i < fold.getFoldCount(); i++) {
            result.add(fold.getFold(i));
            result.addAll(findRecursive(fold.getFold(i)));
        }
        return result;
    }

    public static void expandAll(FoldHierarchy hierarchy) {
        for (Fold fold : findRecursive(hierarchy.getRootFold())) {
            hierarchy.expand(fold);
        }
    }

    public static void collapseAll(FoldHierarchy hierarchy) {
        for (Fold fold : findRecursive(hierarchy.getRootFold())) {
            hierarchy.collapse(fold);
        }
    }

    /** The innermost fold that holds the offset (start < offset < end), or null. */
    public static Fold findOffsetFold(FoldHierarchy hierarchy, int offset) {
        Fold found = null;
        Fold fold = hierarchy.getRootFold();
        boolean deeper = true;
        while (deeper) {
            deeper = false;
            for (int i = 0; i < fold.getFoldCount(); i++) {
                Fold child = fold.getFold(i);
                if (child.getStartOffset() < offset && offset < child.getEndOffset()) {
                    found = child;
                    fold = child;
                    deeper = true;
                    break;
                }
            }
        }
        return found;
    }

    /** The first fold (in offset order, depth first) that ends after the offset, or null. */
    public static Fold findNearestFold(FoldHierarchy hierarchy, int offset) {
        for (Fold fold : findRecursive(hierarchy.getRootFold())) {
            if (fold.getEndOffset() > offset) {
                return fold;
            }
        }
        return null;
    }
}

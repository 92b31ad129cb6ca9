/*
 * Stand-in for the host comparison tool's find criteria of a merge view's next/previous conflict
 * (com.mathworks.comparisons.gui.hierarchical.find.NextConflictFindCriteria): conflicts, as the
 * view's side customization tells them.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;

public class NextConflictFindCriteria implements FindCriteria {
    private final MergeUISideCustomization<?, ?> fSideCustomization;

    public NextConflictFindCriteria(MergeUISideCustomization<?, ?> sideCustomization) {
        fSideCustomization = sideCustomization;
    }

}

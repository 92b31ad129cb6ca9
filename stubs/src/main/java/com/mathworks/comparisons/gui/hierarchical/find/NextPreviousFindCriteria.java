/*
 * Stand-in for the host comparison tool's find criteria of a report's next/previous difference
 * (com.mathworks.comparisons.gui.hierarchical.find.NextPreviousFindCriteria): every difference of the
 * view's sides.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;

public class NextPreviousFindCriteria implements FindCriteria {
    private final MergeUISideCustomization<?, ?> fSideCustomization;

    public NextPreviousFindCriteria(MergeUISideCustomization<?, ?> sideCustomization) {
        fSideCustomization = sideCustomization;
    }

}

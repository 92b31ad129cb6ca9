/*
 * Stand-in for the host comparison tool's highlighting of find matches
 * (com.mathworks.comparisons.gui.hierarchical.string.FindStringHighlight): the text with each match of
 * a text search highlighted.
 */
package com.mathworks.comparisons.gui.hierarchical.string;

import com.mathworks.comparisons.gui.hierarchical.find.StringFindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.StringFindUtils;

public final class FindStringHighlight {
    private FindStringHighlight() {
    }

    public static HighlightedString highlightFromMatches(String text, StringFindCriteria criteria) {
        return new HighlightedString(text, StringFindUtils.getMatchRanges(text, criteria));
    }
}

/*
 * Stand-in for the host comparison tool's highlighted string
 * (com.mathworks.comparisons.gui.hierarchical.string.HighlightedString): a text and the parts of it
 * to show highlighted (what find matched), as [start, end) ranges.
 */
package com.mathworks.comparisons.gui.hierarchical.string;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HighlightedString {
    private final String fText;
    private final List<int[]> fRanges;

    public HighlightedString(String text, List<int[]> ranges) {
        fText = text;
        fRanges = Collections.unmodifiableList(new ArrayList<int[]>(ranges));
    }

    public String getString() {
        return fText;
    }

    public List<int[]> getHighlightRanges() {
        return fRanges;
    }

    /** Makes a highlighted string of a text, with no highlights. */
    public static class Builder {
        private final String fText;

        public Builder(String text) {
            fText = text;
        }

        public HighlightedString build() {
            return new HighlightedString(fText, Collections.<int[]>emptyList());
        }
    }
}

/*
 * Stand-in for the host comparison tool's text search criteria
 * (com.mathworks.comparisons.gui.hierarchical.find.StringFindCriteria): the text, and whether case
 * and whole words count.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public class StringFindCriteria implements FindCriteria {
    private final String fText;
    private final boolean fMatchCase;
    private final boolean fWholeWord;

    public StringFindCriteria(String text, boolean matchCase, boolean wholeWord) {
        fText = text;
        fMatchCase = matchCase;
        fWholeWord = wholeWord;
    }

    public String getText() {
        return fText;
    }

    public boolean isMatchCase() {
        return fMatchCase;
    }

    public boolean isWholeWord() {
        return fWholeWord;
    }
}

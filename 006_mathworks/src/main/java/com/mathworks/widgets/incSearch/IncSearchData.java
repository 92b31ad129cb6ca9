package com.mathworks.widgets.incSearch;

/**
 * The result of one incremental search step: the string searched for, whether it was found,
 * where (offset and length of the match) and in which direction.
 */
public class IncSearchData {

    private final String fSearchString;
    private final boolean fFoundText;
    private final int fPos;
    private final int fLength;
    private final boolean fForward;

    public IncSearchData(String searchString, boolean foundText, int pos, int length, boolean forward) {
        fSearchString = searchString;
        fFoundText = foundText;
        fPos = pos;
        fLength = length;
        fForward = forward;
    }

    public String getSearchString() {
        return fSearchString;
    }

    public boolean getFoundText() {
        return fFoundText;
    }

    public int getPos() {
        return fPos;
    }

    public int getLength() {
        return fLength;
    }

    public boolean isForward() {
        return fForward;
    }
}

package com.mathworks.mlwidgets.help.search;

/**
 * A search term of one search string, which the expression may negate.
 */
public abstract class UnarySearchTerm implements SearchTerm {
    private final String fSearchString;
    private final boolean fNegated;

    UnarySearchTerm(String searchString, boolean negated) {
        fSearchString = searchString;
        fNegated = negated;
    }

    public String getSearchString() {
        return fSearchString;
    }

    public boolean isNegated() {
        return fNegated;
    }

    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UnarySearchTerm rhs = (UnarySearchTerm) obj;
        return fNegated == rhs.fNegated && fSearchString.equals(rhs.fSearchString);
    }

    public int hashCode() {
        return fSearchString.hashCode() + (fNegated ? 1 : 0);
    }
}

package com.mathworks.mlwidgets.help.search;

/**
 * A word to search for.
 */
public class SimpleSearchTerm extends UnarySearchTerm {
    SimpleSearchTerm(String searchString, boolean negated) {
        super(searchString, negated);
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public String toString() {
        return isNegated() ? "NOT " + getSearchString() : getSearchString();
    }
}

package com.mathworks.mlwidgets.help.search;

/**
 * A word with a wildcard ("*") to search for.
 */
public class WildcardSearchTerm extends UnarySearchTerm {
    WildcardSearchTerm(String searchString, boolean negated) {
        super(searchString, negated);
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public String toString() {
        return isNegated() ? "NOT " + getSearchString() : getSearchString();
    }
}

package com.mathworks.mlwidgets.help.search;

/**
 * One term of a help search expression; a SearchVisitor turns the terms into a query.
 */
public interface SearchTerm {
    void accept(SearchVisitor visitor) throws SearchException;

    boolean isNegated();
}

package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A help search expression: its terms, in order.
 */
public class SearchExpression {
    private final List fSearchTerms = new ArrayList();

    void addSearchTerm(SearchTerm term) {
        fSearchTerms.add(term);
    }

    public List getSearchTerms() {
        return fSearchTerms;
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }
}

/*
 * Represents a quoted-phrase search term that dispatches itself to a visitor and prints as the
 * quoted string, prefixed by NOT when negated.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * Search term to search on an exact search string
 * 
 */
public class ExactPhraseSearchTerm extends UnarySearchTerm {

    ExactPhraseSearchTerm(String searchString, boolean negated) {
        super(searchString, negated);

    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public String toString() {
        if (isNegated()) {
            return "NOT \"" + getSearchString() + "\"";
        } else {
            return "\"" + getSearchString() + "\"";
        }
    }

}

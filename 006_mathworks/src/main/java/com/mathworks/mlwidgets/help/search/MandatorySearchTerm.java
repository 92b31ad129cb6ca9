package com.mathworks.mlwidgets.help.search;

/**
 * Mandatory search term, the substring must occur in the text somewhere
 */
public class MandatorySearchTerm extends UnarySearchTerm {

    MandatorySearchTerm(String searchString) {
        // Always non-negated. The '+' prefix marks the term as required instead.
        super(searchString, false);

    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public String toString() {
        return "+" + getSearchString();
    }
}

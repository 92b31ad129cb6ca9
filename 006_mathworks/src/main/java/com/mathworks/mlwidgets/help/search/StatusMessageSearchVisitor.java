package com.mathworks.mlwidgets.help.search;

import java.util.Iterator;

/**
 * Writes the search as the status bar names it after the result count, one term after another
 * as the terms print themselves: plot NOT "line style" (a OR b*).
 */
public class StatusMessageSearchVisitor implements SearchVisitor {
    private final StringBuffer fMessage = new StringBuffer();

    public void visit(SimpleSearchTerm term) {
        append(term.toString());
    }

    public void visit(PartialWordSearchTerm term) {
        append(term.toString());
    }

    public void visit(WildcardSearchTerm term) {
        append(term.toString());
    }

    public void visit(ExactPhraseSearchTerm term) {
        append(term.toString());
    }

    public void visit(MandatorySearchTerm term) {
        append(term.toString());
    }

    public void visit(OrSearchTerm term) {
        append(term.toString());
    }

    public void visit(SearchExpression expression) throws SearchException {
        for (Iterator iter = expression.getSearchTerms().iterator(); iter.hasNext();) {
            ((SearchTerm) iter.next()).accept(this);
        }
    }

    public void visit(ReferencePageSearchTerm term) {
        append(term.getFunctionName());
    }

    public String getMessage() {
        return fMessage.toString();
    }

    private void append(String text) {
        if (fMessage.length() > 0) {
            fMessage.append(' ');
        }
        fMessage.append(text);
    }
}

package com.mathworks.mlwidgets.help.search;

import java.util.Iterator;

/**
 * This class generates a string appropriate for submitting to the online
 * search engine. It does not support the richer semantics permitted by the
 * native search syntax.
 * 
 */
public class OnlineSearchStringVisitor implements SearchVisitor {

    /**
     * Holds the result of the last visit. Composite visits read it after each child's accept. It
     * is null before any visit.
     */
    private String fSearchString;

    /**
     * Visit SimpleSearchTerm: the term is used as is, prefixed by '-' if negated.
     */

    public void visit(SimpleSearchTerm term) throws SearchException {
        setSearchString(term.getSearchString(), term.isNegated());

    }

    /**
     * Visit PartialWordSearchTerm: the term is followed by an encoded '*'.
     */
    public void visit(PartialWordSearchTerm term) throws SearchException {
        setSearchString(term.getSearchString() + "%2a", term.isNegated());
    }

    /**
     * Visit WildcardSearchTerm: everything from the first '*' on is replaced
     * by an encoded '*'.
     */

    public void visit(WildcardSearchTerm term) throws SearchException {
        String s = term.getSearchString();
        int index = s.indexOf('*');
        // "ab*cd" becomes "ab%2a". Everything after the first '*' is dropped.
        if (index > -1)
            s = s.substring(0, index) + "%2a";

        setSearchString(s, term.isNegated());
    }

    /**
     * Visit ExactPhraseSearchTerm: whitespace between the words is replaced
     * by '-'.
     */

    public void visit(ExactPhraseSearchTerm term) throws SearchException {
        // "plot line style" becomes "plot-line-style".
        setSearchString(term.getSearchString().replaceAll("\\s+", "-"), term.isNegated());
    }

    /**
     * Visit MandatorySearchTerm: the term is prefixed by '+'.
     */

    public void visit(MandatorySearchTerm term) throws SearchException {
        setSearchString("+" + term.getSearchString(), false);
    }

    public void visit(OrSearchTerm term) throws SearchException {
        StringBuffer sb = new StringBuffer("(");

        for (Iterator iter = term.getComponents().iterator(); iter.hasNext();) {
            SearchTerm subterm = (SearchTerm)iter.next();

            // Each child overwrites fSearchString, so it must be read right after accept and
            // before the next child.
            subterm.accept(this);
            sb.append(getSearchString());
            if (iter.hasNext())
                sb.append(",");
        }
        sb.append(")");

        // Components a and negated b give "(a,-b)".
        setSearchString(sb.toString(), term.isNegated());
    }

    public void visit(SearchExpression expression) throws SearchException {
        StringBuffer sb = new StringBuffer();

        for (Iterator iter = expression.getSearchTerms().iterator(); iter.hasNext();) {
            SearchTerm term = (SearchTerm)iter.next();

            term.accept(this);
            sb.append(getSearchString());

            if (iter.hasNext()) {
                // Terms are joined by an encoded space, so "a b" is sent as "a%20b".
                sb.append("%20");
            }
        }
        setSearchString(sb.toString(), false);
    }

    /**
     * Reference page search is not supported online.
     * 
     */
    public void visit(ReferencePageSearchTerm rpTerm) throws SearchException {
        // just search for it
        setSearchString(rpTerm.getFunctionName(), false);
    }

    public String getSearchString() {
        return fSearchString;
    }

    private void setSearchString(String s, boolean negated) {

        if (negated)
            fSearchString = "-" + s;
        else
            fSearchString = s;
    }

}

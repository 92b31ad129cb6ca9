package com.mathworks.mlwidgets.help.search;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Collects the words a page is highlighted with: the lower-case text of every term that is not
 * negated, in order, each once. A partial word or wildcard gives the text before its first '*' or
 * '?'.
 */
public class SearchKeywordsVisitor implements SearchVisitor {
    private final Collection<String> fKeywords = new LinkedHashSet<String>();

    public void visit(SimpleSearchTerm term) {
        add(term.getSearchString(), term.isNegated());
    }

    public void visit(PartialWordSearchTerm term) {
        add(term.getSearchString(), term.isNegated());
    }

    public void visit(WildcardSearchTerm term) {
        add(term.getSearchString().split("[*?]", -1)[0], term.isNegated());
    }

    public void visit(ExactPhraseSearchTerm term) {
        add(term.getSearchString(), term.isNegated());
    }

    public void visit(MandatorySearchTerm term) {
        add(term.getSearchString(), false);
    }

    public void visit(OrSearchTerm term) throws SearchException {
        for (Iterator iter = term.getComponents().iterator(); iter.hasNext();) {
            ((SearchTerm) iter.next()).accept(this);
        }
    }

    public void visit(SearchExpression expression) throws SearchException {
        for (Iterator iter = expression.getSearchTerms().iterator(); iter.hasNext();) {
            ((SearchTerm) iter.next()).accept(this);
        }
    }

    public void visit(ReferencePageSearchTerm term) {
        add(term.getFunctionName(), false);
    }

    public Collection<String> getSearchKeywords() {
        return fKeywords;
    }

    private void add(String word, boolean negated) {
        if (!negated && word.length() > 0) {
            fKeywords.add(word.toLowerCase());
        }
    }
}

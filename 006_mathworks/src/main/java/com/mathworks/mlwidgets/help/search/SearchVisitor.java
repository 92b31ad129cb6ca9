package com.mathworks.mlwidgets.help.search;

/**
 * Visits the terms of a search expression, one method for each kind of term.
 */
public interface SearchVisitor {
    void visit(SimpleSearchTerm term) throws SearchException;

    void visit(PartialWordSearchTerm term) throws SearchException;

    void visit(WildcardSearchTerm term) throws SearchException;

    void visit(ExactPhraseSearchTerm term) throws SearchException;

    void visit(MandatorySearchTerm term) throws SearchException;

    void visit(OrSearchTerm term) throws SearchException;

    void visit(SearchExpression expression) throws SearchException;

    void visit(ReferencePageSearchTerm term) throws SearchException;
}

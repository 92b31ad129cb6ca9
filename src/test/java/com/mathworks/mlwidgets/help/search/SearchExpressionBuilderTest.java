package com.mathworks.mlwidgets.help.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The help search string's rules: OR joins its neighbours, NOT negates the next term, quotes make
 * a phrase, + a mandatory word, a trailing * a word start, * or ? inside a wildcard; AND and the
 * common words are skipped; the page highlight takes the words that are not negated.
 */
class SearchExpressionBuilderTest {

    @Test
    void searchStringBecomesTermsAndKeywords() throws Exception {
        SearchCriteria criteria = new SearchCriteria();
        SearchExpressionBuilder.buildExpression("plot OR bar* NOT \"line style\" +axes p?ot the AND", criteria);
        List<String> terms = new ArrayList<>();
        for (Object term : criteria.getExpression().getSearchTerms()) {
            terms.add(term.toString());
        }
        assertEquals(List.of("(plot OR bar*)", "NOT \"line style\"", "+axes", "p?ot"), terms);

        SearchKeywordsVisitor keywords = new SearchKeywordsVisitor();
        criteria.getExpression().accept(keywords);
        assertEquals(List.of("plot", "bar", "axes", "p"), new ArrayList<>(keywords.getSearchKeywords()));
    }

    @Test
    void aWildcardOfOnlyWildcardCharactersGivesNoKeyword() throws Exception {
        SearchCriteria criteria = new SearchCriteria();
        SearchExpressionBuilder.buildExpression("plot ??", criteria);
        SearchKeywordsVisitor keywords = new SearchKeywordsVisitor();
        criteria.getExpression().accept(keywords);
        assertEquals(List.of("plot"), new ArrayList<>(keywords.getSearchKeywords()));
    }

    @Test
    void aStringWithNothingToSearchIsRefused() {
        SearchStringParseException e = assertThrows(SearchStringParseException.class,
            () -> SearchExpressionBuilder.buildExpression("the OR", new SearchCriteria()));
        assertEquals("Enter a word to search for.", e.getMessage());
    }
}

package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a help search string into the criteria's expression. Words are searched together (AND);
 * "a phrase" in double quotes is one exact phrase; NOT before a term excludes it; OR joins the
 * terms on both sides into one alternative; +word must occur; word* matches words that start with
 * word, and * or ? inside a word are wildcards. The operators count in upper case only; AND and
 * the common words (a, an, of, the) are skipped, as are operators with no term to act on.
 */
public class SearchExpressionBuilder {
    private SearchExpressionBuilder() {
    }

    public static void buildExpression(String searchString, SearchCriteria criteria)
            throws SearchStringParseException {
        SearchExpression expression = new SearchExpression();
        List<String> tokens = tokenize(searchString == null ? "" : searchString);
        boolean negate = false;
        boolean or = false;
        SearchTerm previous = null;
        for (String token : tokens) {
            if (token.equals("AND")) {
                continue;
            }
            if (token.equals("NOT")) {
                negate = true;
                continue;
            }
            if (token.equals("OR")) {
                or = previous instanceof UnarySearchTerm || previous instanceof OrSearchTerm;
                continue;
            }
            UnarySearchTerm term = createTerm(token, negate);
            negate = false;
            if (term == null) {
                continue;
            }
            if (or) {
                OrSearchTerm orTerm;
                if (previous instanceof OrSearchTerm) {
                    orTerm = (OrSearchTerm) previous;
                } else {
                    orTerm = new OrSearchTerm();
                    orTerm.addComponent((UnarySearchTerm) previous);
                    List terms = expression.getSearchTerms();
                    terms.set(terms.size() - 1, orTerm);
                }
                orTerm.addComponent(term);
                previous = orTerm;
                or = false;
            } else {
                expression.addSearchTerm(term);
                previous = term;
            }
        }
        if (expression.getSearchTerms().isEmpty()) {
            throw new SearchStringParseException(HelpUtils.getLocalizedString("search.hit_invalid"));
        }
        criteria.setExpression(expression);
    }

    /**
     * Splits on white space; a double quote starts a phrase that runs to the next quote, or to the
     * end when none follows. A phrase keeps a leading "\u0001" mark.
     */
    private static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                int end = text.indexOf('"', i + 1);
                if (end < 0) {
                    end = text.length();
                }
                String phrase = text.substring(i + 1, end).trim();
                if (phrase.length() > 0) {
                    tokens.add("\u0001" + phrase);
                }
                i = end + 1;
            } else {
                int end = i;
                while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '"') {
                    end++;
                }
                tokens.add(text.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    private static UnarySearchTerm createTerm(String token, boolean negated) {
        if (token.charAt(0) == '\u0001') {
            return new ExactPhraseSearchTerm(token.substring(1), negated);
        }
        if (token.startsWith("+")) {
            token = token.substring(1);
            return isWord(token) ? new MandatorySearchTerm(token) : null;
        }
        if (!isWord(token)) {
            return null;
        }
        int star = token.indexOf('*');
        if (star == token.length() - 1 && token.indexOf('?') < 0) {
            return star == 0 ? null : new PartialWordSearchTerm(token.substring(0, star), negated);
        }
        if (star >= 0 || token.indexOf('?') >= 0) {
            return new WildcardSearchTerm(token, negated);
        }
        return new SimpleSearchTerm(token, negated);
    }

    private static boolean isWord(String token) {
        if (token.length() == 0) {
            return false;
        }
        for (String common : SearchConstants.COMMON_WORDS) {
            if (common.equalsIgnoreCase(token)) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Supplies the localized messages for search errors and no-results pages, reading each text from
 * the help browser's string resources by key. A parse error's type is mapped to a key suffix, and
 * messages that need values are filled in with MessageFormat. The search text in the no-results
 * message is HTML-escaped before it is inserted.
 */
package com.mathworks.help.helpui.search;

import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.json.search.SearchMessages;
import com.mathworks.search.SearchStringParseException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;

public class ProductSearchMessages implements SearchMessages {

    @Override
    public String getParseErrorMessage(final SearchStringParseException.Type errorType, final String searchString) {
        final String errorKey = getParseErrorMessageKey(errorType);
        // The key is the prefix plus a suffix; for example, MISMATCHED_QUOTES looks up
        // "helpbrowser.error.search.mismatched_quotes".
        return getMessage("helpbrowser.error.search." + errorKey);
    }

    private static String getParseErrorMessageKey(final SearchStringParseException.Type errorType) {
        // "general" is the fallback for any type without a case below, which selects the general
        // search error text; a null errorType throws NullPointerException when the enum switch
        // runs.
        String messageKey = "general";
        switch (errorType) {
            case TOO_FEW_CHARS:
                messageKey = "too_few_chars";
                break;
            case TOO_FEW_NONWILDCARD_CHARS:
                messageKey = "too_few_nonwildcard";
                break;
            case MISMATCHED_QUOTES:
                messageKey = "mismatched_quotes";
                break;
            case STARTS_WITH_WILDCARD:
                messageKey = "wildcard_start";
                break;
            case NO_SEARCHABLE_WORDS:
                messageKey = "no_searchable_words";
                break;
            case EMPTY_SEARCH_STRING:
                messageKey = "string";
                break;
            case WILDCARD_IN_EXACT_PHRASE:
                messageKey = "wildcard_exact_phrase";
                break;
        }
        return messageKey;
    }

    @Override
    public String getNoResultsSuggestionsHeader() {
        return getMessage("helpbrowser.search.noresults.suggestions");
    }

    @Override
    public String getRemoveFilterMessage() {
        return getMessage("helpbrowser.search.noresults.filter");
    }

    @Override
    public Collection<String> getNoResultsSuggestions() {
        String sug0 = getMessage("helpbrowser.search.noresults.spelling");
        String sug1 = getMessage("helpbrowser.search.noresults.differentkeywords");
        String sug2 = getMessage("helpbrowser.search.noresults.generalkeywords");
        String sug3 = getMessage("helpbrowser.search.noresults.fewerkeywords");
        // The order is fixed: spelling, different keywords, more general keywords, fewer keywords.
        // Arrays.asList returns a fixed-size list, so callers can't add or remove suggestions.
        return Arrays.asList(sug0, sug1, sug2, sug3);
    }

    @Override
    public String getMissingIndexMessage() {
        return getMessage("helpbrowser.error.index.index_not_found");
    }

    @Override
    public String getGeneralErrorMessage() {
        return getMessage("helpbrowser.error.search.general");
    }

    @Override
    public String getNoResultsMessage(final String searchText) {
        String fmt = getMessage("helpbrowser.search.noresults");
        // Escaping before formatting makes markup typed by the user show as literal characters;
        // for example, a search for <b> appears as &lt;b&gt; in the message.
        return MessageFormat.format(fmt, escapeHtml(searchText));
    }
    
    @Override
    public String getMessage(final String key) {
		return HelpBrowserUtils.getString(key);
	}
    
    @Override
    public String getMessage(final String key, Object... args) {
		// The key's pattern is looked up first, and args then fill its {n} placeholders.
		return MessageFormat.format(getMessage(key), args);
	}
    
    /**
     * Null and empty input are returned unchanged.
     */
    public static String escapeHtml(final String searchText) {
        String result = searchText;
        if (result == null || result.isEmpty()) {
            return result;
        }
        // "&" must be replaced first; otherwise the ampersands of later entities would be escaped
        // again, turning "<" into "&amp;lt;". Example: <a href='x'> becomes &lt;a
        // href=&#039;x&#039;&gt;.
        String[][] escapes = {{ "&", "<", ">", "\"", "'"},
                              {"&amp;", "&lt;", "&gt;", "&quot;", "&#039;"}};
        // Pairs are applied by index, so escapes[0][i] is replaced with escapes[1][i], with one
        // full pass over the string for each pair.
        for (int i = 0; i < escapes[0].length; ++i) {
            result = result.replace(escapes[0][i], escapes[1][i]);
        }
        
        return result;        
    }

}

package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SearchStringUtil {
    
    /** Enforce noninstantiation */
    private SearchStringUtil() {}
    
    /**
     * Compiles a case-insensitive regex matching the string literally
     *
     * @param matchString the string to compile
     * @return the compiled regex
     */
    public static Pattern compileRegexPattern(String matchString) {
        // Quoting makes the user's text match literally, so "a.b" does not match "axb".
        // UNICODE_CASE extends case-insensitive matching beyond ASCII.
        String quotedMatchString = Pattern.quote(matchString);
        return Pattern.compile(
            quotedMatchString,
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
    
    /**
     * Replaces any line separator/newline/tab character with whitespace. If this is not done, a
     * line could consist of only newline characters and have 0 width.
     *
     * @param line the string to replace new lines in
     * @return the string with all new lines replaced with whitespace
     */
    public static String replaceNewLineWithWhitespace(final String line) {
        // The system separator is replaced first, so a two-character separator becomes two spaces
        // before any lone "\n" is handled.
        return replaceSubstringWithWhitespace(
                replaceSubstringWithWhitespace(
                        replaceSubstringWithWhitespace(line, System.lineSeparator()), "\n"), "\t");
    }
    
    private static String replaceSubstringWithWhitespace(final String line, String substring) {
        // Each occurrence becomes the same number of spaces, which keeps every offset into the
        // line unchanged.
        return line.replace(substring, StringUtils.repeat(" ", substring.length()));
    }

}

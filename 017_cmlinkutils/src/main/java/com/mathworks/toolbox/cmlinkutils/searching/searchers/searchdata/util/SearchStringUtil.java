/*
 * Text helpers for searching. They build the pattern GenericSearchData uses to find the parts to
 * highlight, keep match lines on one line for AbstractSearchDataMatch, and format files relative
 * to a root directory.
 */
package com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util;

import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SearchStringUtil {

    private SearchStringUtil() {
        // prevent from instantiation
    }

    /**
     * The input is quoted, so "." or "*" match only themselves, and the flags make the match
     * case-insensitive beyond ASCII; "a.b" finds "A.B" but not "axb".
     */
    public static Pattern compileRegexPattern(final String unEscapedPattern) {
        int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        String escapedPattern = Pattern.quote(unEscapedPattern);
        return Pattern.compile(escapedPattern, flags);
    }

    public static String replaceNewLineWithWhitespace(final String line) {
        String replacedString = line;
        // Each substring becomes the same number of spaces, so lengths and match indices stay the
        // same. The system separator goes first, so a "\r\n" separator becomes two spaces instead
        // of leaving a stray "\r".
        replacedString = replaceSubstringWithWhitespace(replacedString, System.lineSeparator());
        replacedString = replaceSubstringWithWhitespace(replacedString, "\n");
        replacedString = replaceSubstringWithWhitespace(replacedString, "\t");
        return replacedString;
    }

    private static String replaceSubstringWithWhitespace(final String line, final String subString) {
        return line.replace(subString, StringUtils.repeat(" ", subString.length()));
    }

    public static final class RelativeFileFormatter implements Transformer<File, String, IOException> {

        private final File fRootDirectory;
        private final String fRootReplacementToken;

        public RelativeFileFormatter(final File rootDirectory, final String rootReplacementToken) {
            fRootDirectory = rootDirectory;
            fRootReplacementToken = rootReplacementToken;
        }

        @Override
        public String transform(final File file) throws IOException {
            return PathUtils.removeRoot(fRootDirectory, file, fRootReplacementToken);
        }
    }
}

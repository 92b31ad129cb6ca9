package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata;

import com.mathworks.toolbox.shared.computils.file.PathUtils;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SearchConstants;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SearchDataMatch;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SearchStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Represents data about a file's search results.
 */
public abstract class AbstractSearchData implements SearchData {

    /** A map containing data specific to each type of search. */
    protected final Map<SearchDataMatch, MatchLocation<?>> fMap = new ConcurrentHashMap<SearchDataMatch, MatchLocation<?>>();

    /** Stored for a match without a location, as the concurrent map holds no null values. */
    private static final MatchLocation<Object> NO_LOCATION = new MatchLocation<Object>() {
        @Override
        public Object getLocationForHighlighting() {
            return null;
        }

        @Override
        public String getLocationForDisplay() {
            return null;
        }
    };

    /** The location of the file associated with this object. */
    private final File fFile;

    /** The string for which this object is searching. */
    private final String fMatchString;

    /**
     * Creates a new <code>AbstractSearchData</code> with the supplied path.
     *
     * @param path the location of the associated file
     * @param matchString the string to search for in a given file
     */
    protected AbstractSearchData(File path, String matchString) {
        fFile = path;
        fMatchString = matchString;
    }

    /** {@inheritDoc} */
    @Override
    public File getFile() {
        return fFile;
    }

    /**
     * {@inheritDoc}
     * <p>
     * In addition to the display name, the number of search matches in parentheses is appended.
     */
    @Override
    public String getDisplayName(File basePath, String baseName) throws IOException {
        // The suffix counts the keys in the match map, so three matches give " (3)" and an empty
        // map gives no suffix.
        String superScript = "";

        if (!fMap.keySet().isEmpty()) {
            superScript = String.format(" (%s)", fMap.keySet().size());
        }

        String displayName = PathUtils.removeRoot(basePath, fFile, baseName);

        // A null match string, as set by the one-argument constructors, skips highlighting, and
        // the name is only HTML-escaped, without span markup.
        if (fMatchString != null) {
            displayName = highlightMatches(displayName);
        } else {
            displayName = StringEscapeUtils.escapeHtml(displayName);
        }

        // The count is appended after highlighting, so its digits and parentheses are never
        // matched or wrapped in a span.
        displayName += superScript;

        return displayName;
    }

    /**
     * Highlights the text with matches to the regex pattern
     *
     * @param displayName the text to highlight
     * @return the text with found matches highlighted
     */
    private String highlightMatches(String displayName) {
        // The pattern is compiled on every call and matches the string literally and
        // case-insensitively.
        Pattern pattern = SearchStringUtil.compileRegexPattern(fMatchString);
        Matcher matchUnit = pattern.matcher(displayName);

        // The name is cut into segments that each run from the end of the previous match to the
        // end of the current one. With "aXbX" and "x", the segments are "aX" and "bX", each
        // highlighted at offsets 1 to 2.
        if (matchUnit.find()) {
            int currentStart = 0;
            int currentEnd = matchUnit.end();

            StringBuilder result = new StringBuilder(
                    addHighlighting(displayName.substring(currentStart, currentEnd), matchUnit
                            .start(), currentEnd));

            while (matchUnit.find()) {
                currentStart = currentEnd;
                currentEnd = matchUnit.end();

                // The offsets are rebased by currentStart because addHighlighting works on the
                // segment, not on the whole name.
                result.append(addHighlighting(displayName.substring(currentStart, currentEnd),
                        matchUnit.start() - currentStart, currentEnd - currentStart));
            }
            result.append(StringEscapeUtils.escapeHtml(displayName.substring(currentEnd)));

            return result.toString();
        } else {
            return StringEscapeUtils.escapeHtml(displayName);
        }
    }

    /**
     * Adds highlighting around the matching substring within the supplied text, at the same time escaping any HTML.
     *
     * @param text the text to highlight and escape
     * @param start the start of the substring match
     * @param end the end of the substring match
     * @return the highlighted and escaped text
     */
    private static String addHighlighting(String text, int start, int end) {
        // The start and end offsets are relative to text. Callers pass segments that end at the
        // match end, so end equals text.length() and nothing after the match is dropped.
        return StringEscapeUtils.escapeHtml(text.substring(0, start)) + SearchConstants.OPEN_SPAN
                + StringEscapeUtils.escapeHtml(text.substring(start, end))
                + SearchConstants.CLOSE_SPAN;
    }

    /** {@inheritDoc} */
    @Override
    public String getUUID() {
        // The absolute path serves as the identity, so two instances for the same file share a
        // UUID.
        return fFile.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Unlike some other UUIDs in the {@link Unique} interface, this may not always return the
     * same object.
     */
    @Override
    public Map<SearchDataMatch, MatchLocation<?>> getMatchData() {
        // A read-only view, so later addMatch calls show through in maps returned earlier.
        return Collections.unmodifiableMap(fMap);
    }

    /** {@inheritDoc} */
    @Override
    public void addMatch(SearchDataMatch searchMatch, MatchLocation<?> matchLocation) {
        // The map keeps one location per match, and adding the same match again replaces its
        // earlier location.
        if (matchLocation != null && matchLocation != NO_LOCATION) {
            if (fMap.containsKey(searchMatch)) {
                if (!fMap.get(searchMatch).equals(matchLocation)) {
                    // If the match location isn't already in the list of locations
                    fMap.put(searchMatch, matchLocation);
                }
            } else {
                fMap.put(searchMatch, matchLocation);
            }
        } else if (!fMap.containsKey(searchMatch)) {
            // Model file search - null match
            fMap.put(searchMatch, NO_LOCATION);
        }
    }
}

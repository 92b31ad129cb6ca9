package com.mathworks.toolbox.distcomp.util;

import java.util.LinkedList;
import java.util.Set;

/**
 * Methods to deal with String operation such as splitting Strings.
 */
public class StringUtils {

    private StringUtils() {
        
    }

    /**
     * Split string into substrings of the tLen with respect to breaking lines
     * with regard to new lines such that no line is broken up in a way as to shift
     * a partial line to the following subString.
     * Essentially, this method guarantees that each returned subString will end in a new line
     * character or end of string.
     * In that regard, the actual returned substrings might be smaller than tLen to accommodate
     * existing newLine characters before the max length is reached.
     * @param in The string to split in multiple substrings
     * @param tLen The target length (maximum) of resulting substrings.
     * @return An array of string the concatenation of which will make up the initial string in order. Each substrings are
     * guaranteed to end in a newline character, or end of string.
     */
    public static String[] splitStringOnNewLine(final String in, final int tLen) {
        final LinkedList<String> formattedLines = new LinkedList<>();

        int from = 0;
        int to;
        while (from < in.length()) {
            // A chunk with no newline is cut at tLen, splitting a line. Example: "ab\ncd\nef" with
            // tLen 4 gives "ab\n", "cd\n", "ef".
            to = Math.min(from + tLen, in.length());
            // Searches back from the chunk's last character, so only newlines inside the current
            // chunk are found.
            final int lastNewLinePos = in.lastIndexOf('\n', to - 1);

            // Check whether the current chunk contains a \n
            if (lastNewLinePos >= from) {
                // It does, then we end the current substring right after the last line return character
                to = lastNewLinePos + 1;
            }

            formattedLines.addLast(in.substring(from, to));
            from = to;
        }
        // An empty input returns an empty array. Concatenating the pieces always rebuilds the
        // input exactly.
        return formattedLines.toArray(new String[formattedLines.size()]);
    }

    /**
     * Convert set of Strings to a single String where every String is separated by the
     * separator String.
     *
     * @param strings   Set of strings to concatenate.
     * @param separator String used to separate substrings in final string.
     * @return Concatenated string with given separator.
     */
    public static String convertStringSetToString(final Set<String> strings, final String separator) {

        // Returns "" for an empty set.
        if (strings.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        // Counts the position of the current element so the separator is skipped after the last
        // one. Example: {"a","b"} with "," gives "a,b". Output order follows the set's iteration
        // order.
        int numAdded = 1;
        for (String s : strings) {
            if (numAdded < strings.size()) {
                stringBuilder.append(s).append(separator);
            } else {
                stringBuilder.append(s);
            }
            numAdded++;
        }

        return stringBuilder.toString();
    }
}

/*
 * Pads multi-line text. padLeft puts the padding before every line. padRight splits the text at
 * newlines, pads each line with spaces to the longest width, appends the padding and ends each
 * line with a newline.
 */
package com.mathworks.toolbox.shared.computils.string;

import com.mathworks.util.StringUtils;

import java.util.Collection;

/**
 * A utility for applying padding to text.
 */
public class Padder {

    public static String padLeft(final String text, final String padding) {
        return (padding + text).replace("\n", ("\n" + padding));
    }

    public static String padRight(final String text, final String padding) {
        // For "ab\nc" this gives "ab" and "c", so padRight("ab\nc", "|") is "ab|\nc |\n". A
        // trailing newline adds an empty last line, which is padded too.
        Collection<String> strings = new Tokenizer(text).tokenize('\n');
        int maximumLineWidth = findMaximumWidth(strings);

        StringBuilder paddedText = new StringBuilder();
        for (String string : strings) {
            int paddingWidth = maximumLineWidth - string.length();
            paddedText.append(string).append(StringUtils.repeat(" ", paddingWidth)).append(padding).append("\n");
        }

        return paddedText.toString();
    }

    private static int findMaximumWidth(final Collection<String> strings) {
        int index = 0;
        for (String string : strings) {
            int length = string.length();
            index = length > index ? length : index;
        }
        return index;
    }

}

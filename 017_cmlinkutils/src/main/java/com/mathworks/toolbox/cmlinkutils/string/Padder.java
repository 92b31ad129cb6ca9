/*
 * Indents multi-line text. padLeft prefixes every line with a padding string. padRight splits the
 * text on newlines with Tokenizer, widens each line to the longest one, appends the padding and
 * ends every line with a newline.
 */
package com.mathworks.toolbox.cmlinkutils.string;

import com.mathworks.util.StringUtils;

import java.util.Collection;

public class Padder
{
    /**
     * The padding goes at the start and after each newline, so "a\nb" with "> " gives "> a\n> b".
     * A trailing newline leaves a final line holding only the padding.
     */
    public static String padLeft( String nameString,
                                  String padding)
    {
        String toReturn = padding + nameString;
        toReturn = toReturn.replace("\n", "\n" + padding);

        return toReturn;
    }

    public static String padRight( String string,
                                   String padding)
    {
        Tokenizer tokenizer = new Tokenizer(string);
        Collection<String> nameStrings = tokenizer.tokenize('\n');

        // Find longest line so we can properly
        // pad shorter lines with right padding.
        int maxLineLength = findMaximumWidth(nameStrings);
        StringBuilder builder = new StringBuilder();
        for (String nameString : nameStrings) {
            // Each line gets the longest length minus its own length in spaces before the padding,
            // so "ab" and "c" with "|" give "ab|\nc |\n".
            builder.append(nameString)
                    .append(StringUtils.repeat(" ", maxLineLength - nameString.length()))
                    .append(padding)
                    .append("\n");
        }
        return builder.toString();
    }

    private static int findMaximumWidth(Collection<String> nameStrings)
    {
        int max = 0;
        for (String nameString : nameStrings) {
            int length = nameString.length();
            max = length > max ? length : max;
        }

        return max;
    }

}

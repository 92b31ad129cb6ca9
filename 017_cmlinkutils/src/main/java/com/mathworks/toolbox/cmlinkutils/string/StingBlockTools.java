/*
 * Does the same left and right padding as Padder and adds placeInBox, which frames text in a box.
 * It left-pads each line with an indent and a vertical bar and right-pads it with a closing bar.
 * It then measures the first line to build top and bottom borders of matching width.
 */
package com.mathworks.toolbox.cmlinkutils.string;

import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.util.Collection;

public class StingBlockTools
{
    public static String padLeft( String nameString,
                                  String padding)
    {
        String toReturn = padding + nameString;
        return toReturn.replaceAll("\n", "\n" + padding);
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


    public static String placeInBox(String payload)
    {
        final String DUREC_SYMBOL = "│";
        final String hLine;
        // Windows gets an ASCII dash for the horizontal border; other platforms get a box-drawing
        // line.
        if (PlatformInfo.isWindows()) {
            hLine = "-";
        } else {
            hLine = "─";
        }

        String innerString = padLeft(payload, "    " + DUREC_SYMBOL + "  ");
        innerString = padRight(innerString, "  " + DUREC_SYMBOL);

        // The bar always sits at index 4, after the four-space indent. For payload "hi" the first
        // row "    │  hi  │" ends at index 12, so lineLength is 12 - 4 = 8. The border then gets 8
        // - 2 = 6 segments, matching the six characters between the bars.
        int markerLocation = innerString.indexOf(DUREC_SYMBOL);
        int lineLength = innerString.indexOf('\n') - markerLocation;

        String lineString = StringUtils.repeat(hLine, lineLength - 2);
        // Indenting the corners by markerLocation lines them up with the vertical bars below.
        String upperLine = StringUtils.repeat(" ", markerLocation) + "┌" + lineString + "┐\n";
        String lowerLine = StringUtils.repeat(" ", markerLocation) + "└" + lineString + "┘\n";

        return upperLine + innerString + lowerLine;
    }
}

package com.mathworks.widgets.recordlist;

import java.awt.FontMetrics;

import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

/**
 * StringClassUtils collect several disparate tidbits of behavior
 * concerning text presentments or display.
 */
public class StringClassUtils {

    // Visual codes
    public static final char NEWLINE_CHAR = '\u21b5';
    public static final char TAB_CHAR = '\u2192';

    // Markup around the visual codes
    public static final String FONT_COLOR_START = "<font color=gray>";
    public static final String FONT_COLOR_END = "</font>";

    // Direct renderings
    private static final String NEWLINE = StringClassUtils.FONT_COLOR_START
            + Character.toString(StringClassUtils.NEWLINE_CHAR)
            + StringClassUtils.FONT_COLOR_END;
    private static final String TAB = StringClassUtils.FONT_COLOR_START
            + Character.toString(StringClassUtils.TAB_CHAR)
            + StringClassUtils.FONT_COLOR_END;

    // Convenience string array (parallel to the following)
    private static final String[]
            STRINGS_TO_ESCAPE = {"\n", "\r", "\t"};
    /**
     * These arrays are parallel to STRINGS_TO_ESCAPE: index 0 is "\n", 1 is "\r" and 2 is "\t".
     * Reordering one means reordering all of them.
     */
    private static final String[]
            DISPLAYED_STRINGS_FOR_HTML = {StringClassUtils.NEWLINE,
                                          StringClassUtils.NEWLINE,
                                          StringClassUtils.TAB};
    /**
     * Holds the same entries as DISPLAYED_STRINGS_FOR_HTML, so the multiLine choice does not
     * change the replacement text.
     */
    private static final String[] DISPLAYED_STRINGS =
            {StringClassUtils.NEWLINE, StringClassUtils.NEWLINE,
             StringClassUtils.TAB};
    // End of Display string indication
    private static final boolean[]
            DISPLAYED_STRING_END = {false, false, false};
    /*
     * ESCAPED_STRINGS are the plain visual codes inserted in place of the
     * control characters for editing.
     */
    private static final String[]
            ESCAPED_STRINGS = {Character.toString(StringClassUtils.NEWLINE_CHAR),
                               Character.toString(StringClassUtils.NEWLINE_CHAR),
                               Character.toString(StringClassUtils.TAB_CHAR)};

    /**
     * Kept above 3 so that StringUtils.abbreviate is never given a width too small for its "..."
     * suffix.
     */
    public static final int MIN_ABBREVIATION_WIDTH = 4;
    public static final int WIDTH_BUFFER = 3;
    
    /**
     * Non-instanceable utility class
     */
    private StringClassUtils() {
        super();
    }

    /**
     * Replaces newline, carriage return and tab characters with their
     * visual codes.
     *
     * @param toFormat is Object to have string representations of "escape"
     *                 or control character substitute values
     * @return
     */
    public static String updateStringEscapesForEditor(Object toFormat) {

        // A null toFormat throws NullPointerException.
        String srcString = toFormat.toString();
        String dstString = srcString;

        for (int i = 0; i < STRINGS_TO_ESCAPE.length; i++) {
            // Each control character gets its own code, so "\r\n" becomes two NEWLINE_CHAR codes.
            if (srcString.contains(StringClassUtils.STRINGS_TO_ESCAPE[i])) {
                String repString = StringClassUtils.ESCAPED_STRINGS[i];
                dstString = dstString.replace(StringClassUtils.STRINGS_TO_ESCAPE[i],
                                              repString);
            }
        }

        return dstString;
    }

    /**
     * One-stop form of replacing escapes with their insertable representations.
     * For multiline strings spaces are replaced with &amp;nbsp;.
     *
     * @param toFormat is Object to have string representations
     *                 of "escape" or control character substitute values
     * @return
     */
    public static String updateStringEscapesForRenderer(Object toFormat) {
        String srcString = toFormat.toString();
        String dstString = srcString;
        boolean multiLine = false;

        // Newlines require TWO operations, one for the spaces
        if (srcString.contains(StringClassUtils.STRINGS_TO_ESCAPE[0])) {
            multiLine = true;
            // Also replace spaces with non breaking spaces or follow-on
            // dirty strings of spaces won't show because of HTML rules
            dstString = srcString.replace(" ", "&nbsp;");
        }

        for (int j = 0; j < STRINGS_TO_ESCAPE.length; j++) {
            // The test uses the original text, but the replacement builds on dstString, so the
            // &nbsp; substitution is kept.
            if (srcString.contains(StringClassUtils.STRINGS_TO_ESCAPE[j])) {
                // Now substitute with appropriate array of revised characters
                dstString = getReplacementString(dstString, j,
                                                 (multiLine) ? StringClassUtils.DISPLAYED_STRINGS_FOR_HTML
                             : StringClassUtils.DISPLAYED_STRINGS);
            }
        }

        return dstString;
    }

    /**
     * Update component's label to reflect the escapes and control characters
     * discovered in <code>content</code>. String characters will be replaced
     * with more visible Strings which may have formatting applied.
     *
     * @param content    Object to have adjustments to its presentation string
     * @param goalLabel  label to have its text set to the revised
     *                   visualization of the input
     * @param labelWidth the desired width
     */
    public static void updateLabelForStringEscapes(Object content,
                                                   JLabel    goalLabel,
                                                   int labelWidth)
    {
        String content_s = content.toString();
        String truncatedContent_s = content_s;

        // A width of 0 or less skips all truncation. The two-argument form passes -1.
        if(labelWidth > 0)
        {
            // Get the font width for the given label and its content string so we
            // can figure out if we need to limit the number of display chars.
            FontMetrics labelFontMetrics = goalLabel.getFontMetrics(goalLabel.getFont());
            int unabbrevLabelWidth = labelFontMetrics.stringWidth(truncatedContent_s);

            // Halve the string while it is too wide
            while ((unabbrevLabelWidth > labelWidth) &&
                    (truncatedContent_s.length()/2 > MIN_ABBREVIATION_WIDTH))
            {
                // Abbreviate the string to half its length
                String abbrevCheckString =
                        StringUtils.abbreviate(truncatedContent_s,truncatedContent_s.length()/2);
                // Calculate the string width for this abbreviated string
                int abbrevStrLength = labelFontMetrics.stringWidth(abbrevCheckString);

                // If the resulting string fits... break on out
                if (abbrevStrLength < labelWidth)
                {
                    break;
                }
                // Otherwise keep the halved string and try again
                truncatedContent_s = abbrevCheckString;
                // A halved string that fits is not kept. The trimming loop below shortens the
                // previous, longer string instead, three characters at a time.
                unabbrevLabelWidth = abbrevStrLength;
            }

            // Additional pare back if it is still too long
            int countedDelims = StringUtils.countMatches(truncatedContent_s,"\n");
            // This reserves room for HTML markup: 10 plus 15 per newline. Two newlines, for
            // example, reserve 40.
            int labelHtmlOverhead = 10 + (15 * countedDelims);
            while (unabbrevLabelWidth > (labelWidth - labelHtmlOverhead))
            {
                // If we can't shave the string down much further than the
                // minimum desired width of 4, then we have to stop hacking apart
                // the string.
                if ((truncatedContent_s.length() - WIDTH_BUFFER) <= MIN_ABBREVIATION_WIDTH)
                {
                    truncatedContent_s = "...";
                    break;
                }
                // Each pass yields a string 3 shorter, ending in "...". For example, 20 characters
                // become the first 14 plus "...".
                truncatedContent_s =
                        StringUtils.abbreviate(truncatedContent_s,truncatedContent_s.length() - WIDTH_BUFFER);

                unabbrevLabelWidth = labelFontMetrics.stringWidth(truncatedContent_s);
                countedDelims = StringUtils.countMatches(truncatedContent_s, "\n");
                labelHtmlOverhead = 10 + (15 * countedDelims);
            }
        }

        // Escape Html
        truncatedContent_s = truncatedContent_s.replace("<", "&lt;");

        String escapedHtml = updateStringEscapesForRenderer(truncatedContent_s);

        // No substitution happened and the content has neither a newline nor "<", so the text is
        // set without HTML wrapping.
        if(escapedHtml.equals(truncatedContent_s) && !(truncatedContent_s.equals("...")) && !(content.toString().contains("\n")) && !(content.toString().contains("<")))
        {
            goalLabel.setText(truncatedContent_s);
        }
        else if (escapedHtml.contains("<font") || content.toString().contains("<"))
        {
            // The HTML wrapper is needed for the font markup to show as colour and for &lt; to
            // show as "<".
            goalLabel.setText("<html>" + escapedHtml + "</html>");
        }
        else
        {
            goalLabel.setText(escapedHtml);
        }
    }
      
    // Two-arg form, without a width limit.
    public static void updateLabelForStringEscapes(Object content,
                                                   JLabel label) {
        // -1 disables width-based truncation.
        updateLabelForStringEscapes(content, label, -1);
    }

    private static String getReplacementString(String content_s,
                                               int i,
                                               String[] ref_ToReplaceWith)
    {
        String result = null;

        // DISPLAYED_STRING_END is all false, so every index takes the direct-replace branch below.
        if(StringClassUtils.DISPLAYED_STRING_END[i])
        {
            // Since you don't want to REPLACE the string, split at its
            // escape/control code, which will be replaced by the
            // indicator string ...
            String[] contentSegment_as =
                    content_s.split(StringClassUtils.STRINGS_TO_ESCAPE[i]);
            // String.split drops trailing empty parts, so text that is only the control character
            // gives an empty array.
            if(contentSegment_as.length > 0)
            {
                // Only the text before the first control character is kept. For example, "ab\ncd"
                // gives "ab" plus the indicator.
                result = contentSegment_as[0] + ref_ToReplaceWith[i];
            }
            else
            {
                result = ref_ToReplaceWith[i];
            }
            // Keep a trailing double quote
            if (content_s.endsWith("\""))
            {
                result = result + '"';
            }
        }
        else
        {
            // Some other escape that needs to become visible (directly replace)
            result = content_s.replace(STRINGS_TO_ESCAPE[i],
                                       ref_ToReplaceWith[i]);
        }

        return result;
    }

    /**
     * String RHS with replacing newline and tab character
     *
     * @param value the original String
     * @return
     */
    public static String getRHSWithReplacedCharacters(String value) {
        // This turns visual codes back into concatenation pieces: "a", NEWLINE_CHAR, "b" becomes
        // a" + char(10) + "b. The caller supplies the outer quotes.
        String newStr = value.replace(Character.toString(NEWLINE_CHAR),
                                      "\" + char(10) + \"")
                .replace(Character.toString(TAB_CHAR),
                         "\" + char(9) + \"");

        return newStr;
    }
}

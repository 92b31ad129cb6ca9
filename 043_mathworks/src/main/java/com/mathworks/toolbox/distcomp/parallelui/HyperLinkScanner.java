package com.mathworks.toolbox.distcomp.parallelui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 *
 * A class that looks through the set of characters in an HTML display and finds
 * all of the instances of hyperlinks in that text, stripping the anchor tags so
 * only the link text remains and recording the link targets as styles.
 */

public class HyperLinkScanner {

    private char[] fStrippedText;
    private int fOffset;
    private int fLength;
    private TextStyleInfo fStyleInfo;
    private int fLinkCount;

    public static String HYPER_LINK_ATTRIBUTE = "HyperLinkScanner.HyperLinkAttribute";

    private static final char[] START_TAG_CHARS = new char[] { '<', 'a', ' ', 'h', 'r', 'e', 'f' };
    private static final char[] END_TAG_CHARS = new char[] { '<', '/', 'a', '>' };

    public HyperLinkScanner(char[] strippedText, int offset, int length) {
        this(strippedText, offset, length, null);
    }

    /**
     * Text only ever shrinks, so writeIndex never passes readIndex and each character is read
     * before its slot is reused. Only the exact, case-sensitive "<a href" with a single space
     * starts a link. With no link found, the style info stays null and the link count stays zero.
     */
    public HyperLinkScanner(char[] strippedText, int offset, int length, AttributeSet baseAttributes) {

        fStrippedText = strippedText;
        fOffset = offset;
        fLength = length;

        List<AttributeSet> styles = null;
        List<Integer> linkOffsets = null;
        List<Integer> linkLengths = null;

        // Count of START_TAG_CHARS matched so far. The characters of a partial match have already
        // been copied through.
        int inHyperLinkCol = 0;

        int readIndex = offset;
        int writeIndex = offset;

        int i = 0;
        while (i < length) {

            if (strippedText[readIndex] != START_TAG_CHARS[inHyperLinkCol]) {

                inHyperLinkCol = strippedText[readIndex] == START_TAG_CHARS[0] ? 1 : 0;
                if (writeIndex != readIndex) {
                    strippedText[writeIndex] = strippedText[readIndex];
                }
                writeIndex++;
            }
            else {

                inHyperLinkCol++;

                if (inHyperLinkCol >= START_TAG_CHARS.length) {

                    inHyperLinkCol = 0;
                    if (writeIndex != readIndex) {
                        strippedText[writeIndex] = strippedText[readIndex];
                    }
                    writeIndex++;

                    // All seven tag characters have now been copied, so this points back at
                    // where '<' was written. For example, '<' written at 10 leaves writeIndex
                    // at 17 and gives 10. Offsets are array indices, not relative to
                    // offset.
                    int linkOffset = writeIndex - START_TAG_CHARS.length;
                    int scanIndex = readIndex;
                    int scanCount = i;
                    char ch = '\0';

                    scanIndex++;
                    scanCount++;

                    // Need to skip any white space before and after the =. That
                    // is, can have href="foo" or href = "foo".

                    for (; scanCount < length; scanCount++) {

                        ch = strippedText[scanIndex];

                        if (ch == '"' || !Character.isWhitespace(ch) && ch != '=') {
                            break;
                        }

                        scanIndex++;
                    }

                    // Only a quoted target is accepted. Any other character after href ends the
                    // attempt without recording a link.
                    if (ch == '"') {

                        StringBuilder linkTarget = new StringBuilder();

                        scanIndex++;
                        scanCount++;

                        for (; scanCount < length; scanCount++) {

                            ch = strippedText[scanIndex];

                            if (ch == '"') {
                                break;
                            }

                            linkTarget.append(ch);
                            scanIndex++;
                        }

                        if (ch == '"') {

                            // We don't care about REF=\"foo\" alt=\"bar\", so look
                            // for end of >. There _can_ be whitespace at this spot,
                            // so keep looking after it.

                            scanIndex++;
                            scanCount++;

                            for (; scanCount < length; scanCount++) {

                                ch = strippedText[scanIndex];

                                if (ch == '>') {
                                    break;
                                }

                                scanIndex++;
                            }

                            if (ch == '>') {

                                // Link text is copied back to where the start tag began,
                                // overwriting the tag.
                                int copyIndex = linkOffset;
                                int linkLength = 0;

                                scanIndex++;
                                scanCount++;

                                // Stops four characters short so that comparing against the four
                                // end-tag characters stays inside the range.
                                while (scanCount <= (length - END_TAG_CHARS.length)) {

                                    if (strippedText[scanIndex] == END_TAG_CHARS[0] && strippedText[scanIndex + 1] == END_TAG_CHARS[1]
                                        && strippedText[scanIndex + 2] == END_TAG_CHARS[2] && strippedText[scanIndex + 3] == END_TAG_CHARS[3]) {

                                        scanIndex += END_TAG_CHARS.length;
                                        scanCount += END_TAG_CHARS.length;

                                        break;
                                    }

                                    // Move the link text over the start tag
                                    strippedText[copyIndex++] = strippedText[scanIndex];
                                    scanIndex++;
                                    scanCount++;
                                    linkLength++;
                                }

                                // Shorten the length by the tag characters dropped from the text.
                                fLength -= scanCount - i - linkLength + START_TAG_CHARS.length - 1;
                                // For <a href="x">hi</a> at count 0, i is 6 and scanCount ends at
                                // 17. The length therefore drops by 17 - 6 - 2 + 7 - 1 = 15,
                                // leaving the two characters of hi.
                                writeIndex = copyIndex;

                                // Step back one, as the loop advances both again below.
                                readIndex = scanIndex - 1;
                                i = scanCount - 1;

                                if (styles == null) {
                                    styles = new ArrayList<AttributeSet>();
                                    linkOffsets = new ArrayList<Integer>();
                                    linkLengths = new ArrayList<Integer>();
                                }

                                SimpleAttributeSet simpleStyle = new SimpleAttributeSet();

                                // The base attributes become the resolve parent, so link text
                                // inherits them. Only the link attribute, color key and underline
                                // are set directly.
                                if (baseAttributes != null) {
                                    simpleStyle.setResolveParent(baseAttributes);
                                }

                                simpleStyle.addAttribute(HYPER_LINK_ATTRIBUTE, new OutputHyperLink(linkTarget.toString()));

                                // A color key already on the base attributes wins over the default
                                // link color.
                                if (baseAttributes == null || baseAttributes.getAttribute(SimpleTextStyleInfo.COLOR_KEY_ATTRIBUTE) == null) {
                                    simpleStyle.addAttribute(SimpleTextStyleInfo.COLOR_KEY_ATTRIBUTE, "Colors_HTML_HTMLLinks");
                                }

                                StyleConstants.setUnderline(simpleStyle, true);

                                styles.add(simpleStyle);
                                linkOffsets.add(linkOffset);
                                linkLengths.add(linkLength);
                            }
                        }
                    }
                }
                else {

                    if (writeIndex != readIndex) {
                        strippedText[writeIndex] = strippedText[readIndex];
                    }
                    writeIndex++;
                }
            }

            i++;
            readIndex++;
        }

        // offsets, lengths and styles are parallel, with one entry per link in text order.
        if (styles != null) {
            fLinkCount = styles.size();
            int[] offsets = new int[linkOffsets.size()];
            int[] lengths = new int[linkLengths.size()];
            AttributeSet[] andsOnTheCorner = new AttributeSet[styles.size()];
            for (int j = 0; j < andsOnTheCorner.length; j++) {
                offsets[j] = linkOffsets.get(j);
                lengths[j] = linkLengths.get(j);
                andsOnTheCorner[j] = styles.get(j);
            }
            fStyleInfo = new SimpleTextStyleInfo(offsets, lengths, andsOnTheCorner, fLength, baseAttributes);
        }

    }

    /**
     * Get the char[] array of the full HTML input, anchor tags removed.
     * 
     * @return the char[] array of the full HTML, anchor tags removed.
     */
    public char[] getStrippedText() {
        return fStrippedText;
    }

    /**
     * Get the offset into the HTML input to start processing from.
     * 
     * @return the offset into the HTML input at which to start processing.
     */
    public int getStrippedOffset() {
        return fOffset;
    }

    /**
     * Get the length (from the offset) of the text after stripping.
     * 
     * @return the length (from the offset) of the stripped text.
     */
    public int getStrippedLength() {
        return fLength;
    }

    /**
     * Get the styling for the text contained within the input HTML (anchors
     * map to underlined, styled text)
     * 
     * @return the styling information for the contained HTML text.
     */
    public TextStyleInfo getStyleInfo() {
        return fStyleInfo;
    }

    /**
     * Get the number of links found in the text.
     * 
     * @return the number of links
     */
    public int getLinkCount() {
        return fLinkCount;
    }
}

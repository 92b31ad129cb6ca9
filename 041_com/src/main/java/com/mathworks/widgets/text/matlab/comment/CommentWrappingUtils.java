package com.mathworks.widgets.text.matlab.comment;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.matlab.MatlabTokenUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTokenContext;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.Utilities;

/**
 * <p>
 * Utilities for wrapping comments.
 * </p>
 */
public class CommentWrappingUtils
{
    /**
     * Leading whitespace, one or more percent signs and the following whitespace form a line
     * comment prefix. The lookahead rejects "%{" and "%}", so block comment markers never yield a
     * prefix.
     */
    private static final Pattern COMMENT_LINE_PATTERN = Pattern.compile("\\s*%+(?!(\\{|\\}))\\s*");

    /**
     * Wraps the comment sections within or overlapping the selection of 'textComponent'. If there
     * is no selection, wraps the comment section containing the caret; if there is none, nothing
     * happens.
     */
    public static void wrapComments(JTextComponent textComponent)
    {
        Validate.notNull(textComponent, "'textComponent' cannot be null");
        Validate.isTrue(textComponent.getDocument() instanceof BaseDocument,
                        "Must have a BaseDocument installed: " + textComponent.getDocument());
        BaseDocument document = (BaseDocument) textComponent.getDocument();

        try {
            // Every section's replacements happen under one atomic lock, and the finally block
            // always releases it, even when a BadLocationException is logged.
            document.atomicLock();
            // Read before any wrapping, because the replacements shift the selection offsets.
            boolean isMultiline = (textComponent.getSelectionEnd() != textComponent.getSelectionStart());
            List<CommentSection> sections = getCommentSections(textComponent);
            for (CommentSection section : sections) {
                section.wrap();
            }
            // Need to dynamically update the new selection/caret in selected line comment case only.
            if (!sections.isEmpty() && isMultiline) {
                // Sections are listed line comments first and then block comments, not by
                // position. The new selection runs from the first listed section's start to the
                // last listed section's end.
                textComponent.setSelectionStart(sections.get(0).getStartPosition());
                textComponent.setSelectionEnd(sections.get(sections.size() - 1).getEndPosition());
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            document.atomicUnlock();
        }
    }

    /**
     * Wrap the line of a comment so that the length of the line will become the maximum number of
     * chars allowed in a comment line, if necessary. The new line created to accommodate the excess
     * text will have the same comment prefix, followed by whatever text was originally following
     * 'offset'.
     * 
     */
    public static void autoWrapCommentLine(BaseDocument doc, int offset)
    {
        Validate.notNull(doc, "'doc' cannot be null");
        // The offset may equal the document length, meaning the very end of the text.
        Validate.isTrue(offset >= 0 && offset <= doc.getLength(), "offset is out of bounds: " + offset);
        try {
            if (!CommentWrappingPreferences.isAutowrappingComments()) {
                return;
            }

            // If the current line is a comment line and the char at offset is the ending
            // new-line char for the
            // comment and the length of the comment, not including the ending new-line is
            // greater than
            // the maximum comment line, wrap the comment line so that it is less than the
            // maximum comment line
            // length.
            if (!isDotAtEndOfLine(doc, offset)) {
                return;
            } else if (!isLineLongEnoughToBeWrapped(doc, offset)) {
                return;
            } else {
                // A null prefix means the row does not qualify as a plain line comment, so a block
                // comment is tried instead.
                String lineCommentPrefix = getLineCommentPrefix(doc, Utilities.getRowStart(doc, offset));
                if (lineCommentPrefix != null) {
                    wrapLongLine(doc, offset, lineCommentPrefix);
                } else {
                    maybeWrapBlockComment(doc, offset);
                }

            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    private static void maybeWrapBlockComment(BaseDocument doc, int offset) throws BadLocationException
    {
        // The character before the row end must lie inside a block comment. At offset 0 this check
        // is false, because isToken rejects -1.
        if (isToken(doc, offset - 1, MTokenContext.BLKCOM)) {
            Line line = new Line(doc, Utilities.getLineOffset(doc, offset));
            if (!line.isBlank()) {
                // Inner block comment lines have no percent prefix, so the continuation line
                // reuses only the leading whitespace.
                wrapLongLine(doc, offset, getWhitespacePrefix(doc, offset));
            }
        }
    }

    public static List<CommentSection> getCommentSectionsInRange(JTextComponent component,//
                                                                 BaseDocument doc, //
                                                                 int start, //
                                                                 int end) throws BadLocationException
    {
        List<CommentSection> ret = new ArrayList<CommentSection>();
        // Both bounds are converted to zero-based line indexes, and the range is inclusive.
        int startLine = Utilities.getLineOffset(doc, start);
        int endLine = Utilities.getLineOffset(doc, end);
        ret.addAll(identifyLineCommentSections(component, doc, startLine, endLine));
        ret.addAll(identifyBlockCommentSections(component, doc, startLine, endLine));
        return ret;
    }

    private CommentWrappingUtils()
    {
    }

    /**
     * Gets the CommentSections that should be wrapped.<br/>
     * Either:<br/>
     * - If there's no selection in 'textComponent', then the comment section that contains the
     * caret.<br/>
     * - If there's a selection: comment sections that are within -or- overlap the selection.
     */
    private static List<CommentSection> getCommentSections(JTextComponent textComponent) throws BadLocationException
    {
        BaseDocument doc = (BaseDocument) textComponent.getDocument();
        int start = textComponent.getSelectionStart();
        int end = textComponent.getSelectionEnd();

        List<CommentSection> sectionsToWrap;
        if (start == end) {
            // No selection - get the comment section that the caret is currently on
            List<CommentSection> allSections = getCommentSectionsInRange(textComponent, doc, 0, doc.getLength());
            CommentSection selectedSection = null;
            for (CommentSection section : allSections) {
                // Without a break, the last listed section that contains the caret wins.
                if (section.contains(start)) {
                    selectedSection = section;
                    // No break needed - end result is the same, and this
                    // code is not performance-critical
                }
            }
            // An empty result makes wrapComments do nothing.
            sectionsToWrap = selectedSection == null ? new ArrayList<CommentSection>() : //
                            Arrays.asList(selectedSection);
        } else {
            if (Utilities.getRowStart(doc, end) == end) {
                // A selection here has start < end and start >= 0, so end is at least 1.
                assert end > 0 : "end should always be greater than zero: " + end;
                // A selection ending at the start of a row does not include that row.
                --end;
            }

            sectionsToWrap = getCommentSectionsInRange(textComponent, doc, start, end);
        }

        return sectionsToWrap;
    }

    /**
     * Identifies all line comment sections that overlap the line range [start, end] inclusive
     */
    private static List<LineCommentSection> identifyLineCommentSections(JTextComponent textComponent,//
                                                                        BaseDocument doc, //
                                                                        int start,//
                                                                        int end) throws BadLocationException
    {
        MTree mtree = MDocumentUtils.getMTree(doc);
        List<LineCommentSection> sections = new ArrayList<LineCommentSection>();
        LineCommentSection currentSection = null;
        for (MTree.Node lineComment : //
                        mtree.findAsList(MTree.NodeType.COMMENT, MTree.NodeType.CELL_TITLE)) {
            // Comment nodes inside a block comment belong to identifyBlockCommentSections.
            if (lineComment.getTrueParent() != null && //
                            lineComment.getTrueParent().getType() == MTree.NodeType.BLOCK_COMMENT) {
                // Block comments already handled separately
                continue;
            } else {
                // MTree line numbers are one-based, while document line offsets are zero-based.
                int lineOffset = lineComment.getStartLine() - 1;
                if (lineOffset >= start && lineOffset <= end) {
                    int pos = Utilities.getRowStartFromLineOffset(doc, lineOffset);
                    String commentPrefix = getLineCommentPrefix(doc, pos);
                    // This skips rows whose comment follows code, "%% " cell titles, rows holding
                    // only a prefix, and prefixes as wide as the limit.
                    if (commentPrefix == null) {
                        continue;
                    } else {
                        // Group comment lines by prefix (block comments are handled separately)
                        if (currentSection != null && //
                                        currentSection.shouldGrow(lineComment, commentPrefix, getLine(doc, pos))) {
                            // A line joins the current section only if it comes directly after it,
                            // has an identical prefix (including indentation), and does not start
                            // a bullet or numbered item.
                            currentSection.grow(pos);
                        } else {
                            currentSection = new LineCommentSection(textComponent, commentPrefix, pos);
                            sections.add(currentSection);
                        }
                    }
                }
            }
        }
        return sections;
    }

    private static final class LineCommentSection extends CommentSection
    {
        LineCommentSection(JTextComponent textComponent, String commentPrefix, int pos) throws BadLocationException
        {
            // A new section initially covers just the single row at pos.
            super(textComponent, commentPrefix, pos, Utilities.getRowEnd((BaseDocument) textComponent.getDocument(), pos));
        }

        private boolean shouldGrow(MTree.Node comment, String commentPrefix, String currLine) throws BadLocationException
        {
            // Compares the zero-based index of the section's last line plus one against the
            // comment's zero-based line.
            boolean contiguousLine = Utilities.getLineOffset(getDocument(), getEndPosition()) + 1 == //
                            comment.getStartLine() - 1;
            return contiguousLine && //
                            getCommentPrefix().equals(commentPrefix) && //
                            !isCodepadBulletOrNumber(currLine.substring(commentPrefix.length()));
        }

        private void grow(int pos) throws BadLocationException
        {
            // Only the line index of the end position matters for the contiguity test in
            // shouldGrow.
            setEndPosition(pos);
        }

        @Override
        protected void doWrap() throws BadLocationException
        {
            wrapLines(getCommentLines());
        }

        @Override
        protected String getPrefixToRemove(Line line)
        {
            return getCommentPrefix();
        }
    }

    private static class BlockCommentSection extends CommentSection
    {
        private BlockCommentSection(JTextComponent textComponent, int start, int end) throws BadLocationException
        {
            // The prefix comes from the first row of the range after clipping. That row can be the
            // "%{" row or the first selected inner row.
            super(textComponent, getWhitespacePrefix((BaseDocument) textComponent.getDocument(), start), start, end);
        }

        @Override
        protected void doWrap() throws BadLocationException
        {
            List<Line> paragraph = new ArrayList<Line>();
            // Lines separated by blank lines or block comment markers form paragraphs that are
            // wrapped separately; the end marker line is re-indented with the comment prefix.
            for (Line currLine : getCommentLines()) {
                if (currLine.isBlockCommentStartOrEnd() || currLine.isBlank()) {
                    wrapIfNotEmpty(paragraph);
                    paragraph.clear();

                    if (currLine.isBlockCommentEnd()) {
                        // For example, with section prefix "    " a marker row "  %}" becomes "
                        // %}". The marker row itself is never part of a paragraph.
                        String toInsert = getCommentPrefix()
                                        + currLine.getText().substring(getPrefixToRemove(currLine).length());
                        getDocument().replace(currLine.getStartPosition(), currLine.getLength(), toInsert, null);
                    }
                } else {
                    paragraph.add(currLine);
                }
            }

            wrapIfNotEmpty(paragraph);
        }

        @Override
        protected String getPrefixToRemove(Line line) throws BadLocationException
        {
            return getWhitespacePrefix(getDocument(), line.getStartPosition());
        }

        private void wrapIfNotEmpty(List<Line> paragraph) throws BadLocationException
        {
            if (!paragraph.isEmpty()) {
                wrapLines(paragraph);
            }
        }
    }

    private static List<CommentSection> identifyBlockCommentSections(JTextComponent textComponent,//
                                                                     BaseDocument doc,//
                                                                     int start,//
                                                                     int end) throws BadLocationException
    {
        MTree mtree = MDocumentUtils.getMTree(doc);
        List<CommentSection> sections = new ArrayList<CommentSection>();
        for (MTree.Node blkComment : mtree.findAsList(MTree.NodeType.BLOCK_COMMENT)) {
            // Clips the block comment to the requested line range. Its start is the later of the
            // two start lines, and its end is the earlier of the two end lines.
            int commentStart = Utilities.getRowStartFromLineOffset(doc, Math.max(blkComment.getStartLine() - 1, start));
            int commentEnd = //
            Utilities.getRowEnd(doc, //
                                Utilities.getRowStartFromLineOffset(doc, Math.min(blkComment.getEndLine() - 1, end)));
            // When the block lies entirely outside the range, the clipped end falls before the
            // clipped start and the block is skipped.
            if (commentEnd >= commentStart) {
                sections.add(new BlockCommentSection(textComponent, commentStart, commentEnd));
            }
        }
        return sections;
    }

    static void wrapLongLine(BaseDocument doc, int offset, String commentPrefix) throws BadLocationException
    {

        // If the prefix alone fills the width, a wrapped line would have no room for text.
        if (commentPrefix.length() >= getMaximumCommentWidthForLine(doc, offset)) {
            // The comment prefix is equal to or greater than the maximum comment width, so
            // wrapping
            // cannot be performed, because there is no room for text on the wrapped lines!
            return;
        }

        // The search starts after the prefix, so the break never falls inside it.
        int breakPos = getCommentBreakPosition(doc, Utilities.getRowStart(doc, offset) + commentPrefix.length());
        // -1 means there is no whitespace after the prefix, and the line stays as it is.
        if (breakPos != -1) {
            String remnant = doc.getText(breakPos, Utilities.getRowEnd(doc, offset) - breakPos);
            // Whitespace at the break is dropped, and the rest moves to a new line behind the same
            // prefix. For example, "% aaa bbb ccc" at width 8 becomes "% aaa" and "% bbb ccc".
            String newEnd = '\n' + commentPrefix + StringUtils.stripStart(remnant, null);
            doc.replace(breakPos, remnant.length(), newEnd, null);
        }
    }

    private static int getCommentBreakPosition(BaseDocument doc, int startPos) throws BadLocationException
    {
        int endPos = Utilities.getRowEnd(doc, startPos);

        int maxCharsPerLine = getMaximumCommentWidthForLine(doc, startPos);
        int breakPos = -1;
        boolean done = false;
        // Scans right to left and records each whitespace position. In the example above, the
        // space at column 9 is recorded but lies beyond width 8. The scan stops after the space at
        // column 5, because it fits and is followed leftwards by 'a'.
        for (int currPos = endPos - 1; currPos >= startPos; currPos--) {

            // Keeps track of where the last white-space character before the maximum comment
            // length has been reached.
            // If the maximum comment length has been reached and now a non-white-space character is
            // found,
            // that signals the first non-white-space character before the newline.
            // When this character is found done should be set to true, to signal
            // that the iteration should end.

            char currChar = doc.getChars(currPos, 1)[0];
            boolean currCharIsWS = Character.isWhitespace(currChar);
            if (done && !currCharIsWS) {
                // Stops at the first non-whitespace character left of a fitting whitespace run, so
                // breakPos is the leftmost position of that run.
                break;
            } else if (currCharIsWS) {
                breakPos = currPos;
                // Positions are compared as visual columns, so tabs count at their expanded width.
                // If no whitespace fits, the leftmost whitespace after the prefix is used and the
                // first line stays over the limit.
                if (Utilities.getVisualColumn(doc, currPos) <= maxCharsPerLine) {
                    done = true;
                }
            }
        }
        return breakPos;
    }

    static boolean isLineLongEnoughToBeWrapped(BaseDocument doc, int offset) throws BadLocationException
    {

        int lineStart = Utilities.getRowStart(doc, offset);
        int lineEnd = Utilities.getRowEnd(doc, offset);
        // The line is wrapped only when its width is strictly greater than the limit.
        return getVisualWidth(doc, lineStart, lineEnd) > getMaximumCommentWidthForLine(doc, offset);
    }

    private static int getMaximumCommentWidthForLine(BaseDocument doc, int offset) throws BadLocationException
    {
        int maxCommentWidth = CommentWrappingPreferences.getMaximumCommentWidth();
        if (CommentWrappingPreferences.isWrapFromStartOfComment()) {
            // Try to offset line wrapping for long comments against their starting position
            int lineStart = Utilities.getRowStart(doc, offset);
            int firstText = Utilities.getFirstNonWhiteFwd(doc, lineStart);
            // Indentation widens the limit. For example, a limit of 75 with 4 columns of
            // indentation gives 79. A result of -1 from getFirstNonWhiteFwd adds nothing.
            maxCommentWidth += firstText == -1 ? 0 : getVisualWidth(doc, lineStart, firstText);
        }
        return maxCommentWidth;
    }

    private static int getVisualWidth(BaseDocument doc, int start, int end) throws BadLocationException
    {
        return Utilities.getVisualColumn(doc, end) - Utilities.getVisualColumn(doc, start);
    }

    private static boolean isDotAtEndOfLine(BaseDocument doc, int offset) throws BadLocationException
    {
        return Utilities.getRowEnd(doc, offset) == offset;
    }

    private static String getLineCommentPrefix(BaseDocument doc, int offset) throws BadLocationException
    {
        String lineText = getLine(doc, offset);
        Matcher m = COMMENT_LINE_PATTERN.matcher(lineText);
        // lookingAt anchors the match at the row start, so the prefix must begin the line.
        String commentPrefix = m.lookingAt() ? m.group() : null;
        if (commentPrefix != null //
                        && isToken(doc, Utilities.getFirstNonWhiteFwd(doc, offset), MTokenContext.LINE_COMMENT) //
                        && commentPrefix.length() < lineText.length()//
                        && !StringUtils.stripStart(commentPrefix, null).startsWith("%% ") //
                        && commentPrefix.length() < getMaximumCommentWidthForLine(doc, offset)) {
            return commentPrefix;
        } else {
            return null;
        }
    }

    private static String getWhitespacePrefix(BaseDocument doc, int pos) throws BadLocationException
    {
        // This is what commentPrefix should be for the inner line of a comment (all lines
        // besides the first line and last line of the comment).
        int lineStart = Utilities.getRowStart(doc, pos);
        return doc.getText(lineStart, Utilities.getFirstNonWhiteFwd(doc, lineStart) - lineStart);
    }

    private static boolean isCodepadBulletOrNumber(String contentFollowingCommentPrefix)
    {
        // We handle bullets and numbers in the codepad (e.g. '* My Bullet' and '# My Number')
        // which need special treatment so we don't merge.
        return contentFollowingCommentPrefix.startsWith("* ") || contentFollowingCommentPrefix.startsWith("# ");
    }

    private static String getLine(BaseDocument doc, int offset) throws BadLocationException
    {
        assert offset >= 0 : "Invalid position: " + offset;
        // Returns the text from offset to the row end, without the newline.
        return doc.getText(offset, Utilities.getRowEnd(doc, offset) - offset);
    }

    private static boolean isToken(BaseDocument doc, int offset, BaseTokenID tokenID) throws BadLocationException
    {
        // A negative offset returns false without a token lookup. This covers -1 from
        // getFirstNonWhiteFwd and offset - 1 at 0.
        return offset >= 0 && MatlabTokenUtils.getToken(doc, offset).getTokenID() == tokenID;
    }
}

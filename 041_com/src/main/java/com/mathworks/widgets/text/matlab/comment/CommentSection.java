package com.mathworks.widgets.text.matlab.comment;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

/**
 * A {@code CommentSection} is responsible for wrapping long lines and merging
 * text from short lines into existing comment sections.
 */
public abstract class CommentSection {
    private final BaseDocument fDocument;
    private final String fCommentPrefix;
    private Position fStartPos;
    private Position fEndPos;
    private JTextComponent fTextComponent;

    // These fields are used to maintain the caret position in the document
    // when wrapping or merging comment text.
    private int fCharsBeforeCaret;
    /**
     * Set when the last character scanned before the caret was whitespace or '%'. On restore, the
     * caret then lands one past the matched character instead of on it.
     */
    private boolean fUncountedCharBeforeCaret;


    /**
     * @return The position of the first character of this comment section.
     */
    public int getStartPosition() {
        return fStartPos.getOffset();
    }

    /**
     * @return The position of the last character of this comment section.
     */
    public int getEndPosition() {
        return fEndPos.getOffset();
    }

    /**
     * @param offset A zero-based position within the document.
     * @return {@code true} if the given offset lies within this comment section;
     * {@code false} otherwise.
     */
    public boolean contains(final int offset) {
        // Both ends are inclusive, so a caret sitting just after the last character still counts
        // as inside.
        return getStartPosition() <= offset && offset <= getEndPosition();
    }

    /**
     * @return The prefix used for comment lines of this type.
     */
    public String getCommentPrefix() {
        return fCommentPrefix;
    }

    protected BaseDocument getDocument() {
        return fDocument;
    }

    /**
     * Changes this comment section's end position to this line-end of the given
     * offset.
     * 
     * @param offset A zero-based position within the document.
     * @throws BadLocationException If the given offset is outside of the document range.
     */
    protected void setEndPosition(final int offset) throws BadLocationException {
        // A Position moves with later edits, unlike a plain int offset.
        fEndPos = fDocument.createPosition(Utilities.getRowEnd(fDocument, offset));
    }

    /**
     * Wrap this comment section.
     * @throws BadLocationException 
     */
    protected final void wrap() throws BadLocationException {
        // The caret is measured before doWrap changes the text and restored afterwards. Reversing
        // these steps would count characters in text that has already been rewritten.
        preserveCaretPosition();
        doWrap();
        restoreCaretPosition();
    }

    /**
     * Wrap this comment section.
     * @throws BadLocationException 
     */
    protected abstract void doWrap() throws BadLocationException;

    /**
     * @param line The {@code Line} from which a prefix should be removed.
     * @return The prefix to remove from the given {@code Line}.
     * @throws BadLocationException 
     */
    protected abstract String getPrefixToRemove(final Line line) throws BadLocationException;

    /**
     * @return The {@code Line}s making up this comment section.
     * @throws BadLocationException 
     */
    protected List<Line> getCommentLines() throws BadLocationException {
        final List<Line> list = new ArrayList<Line>();
        final int startLine = Utilities.getLineOffset(fDocument, getStartPosition());
        final int endLine = Utilities.getLineOffset(fDocument, getEndPosition());
        for (int line = startLine; line <= endLine; line++) {
            list.add(new Line(fDocument, line));
        }
        return list;
    }

    /**
     * Wrap the given {@code Line}s making up this comment section.
     * 
     * @param commentLines
     * @throws BadLocationException 
     */
    protected final void wrapLines(final List<Line> commentLines) throws BadLocationException {
        // Save start & end positions of the comment
        final int startPosition = getStartPosition();
        // Saved as ints because the replace below moves the Position objects.
        final int endPosition = getEndPosition();

        // Find section of document to replace with merged comment
        final int startOfFirstCommentLine = commentLines.get(0).getStartPosition();
        final int endOfLastCommentLine = commentLines.get(commentLines.size() - 1).getEndPosition();

        // Join lines together with their spaces
        final String newCommentText = joinCommentLines(commentLines);

        // Merge everything together
        final int charsReplaced = endOfLastCommentLine - startOfFirstCommentLine;
        final int newCommentLength = newCommentText.length();
        fDocument.replace(startOfFirstCommentLine, charsReplaced, newCommentText, null);

        // Reposition the start/end.
        fStartPos = fDocument.createPosition(startPosition);
        // For example, an end of 120 with 100 characters replaced by 85 gives a new end of 105.
        fEndPos = fDocument.createPosition(endPosition - charsReplaced + newCommentLength);

        // Wrap again; the end line is re-read each pass since wrapping adds lines
        final Position replacementStart = getDocument().createPosition(startOfFirstCommentLine);
        // replacementEnd is a Position, so it moves forward as wrapping inserts line breaks. The
        // loop bound is re-read on each pass to reach the added lines.
        final Position replacementEnd = getDocument().createPosition(startOfFirstCommentLine + newCommentLength);
        final int startLine = Utilities.getLineOffset(fDocument, replacementStart.getOffset());
        for (int line = startLine; line <= Utilities.getLineOffset(fDocument, replacementEnd.getOffset()); line++) {
            wrapLineIfNecessary(line);
        }
    }

    private String joinCommentLines(final List<Line> linesOfText) throws BadLocationException {
        // Callers must pass at least one line; an empty list is rejected with
        // IllegalArgumentException.
        Validate.notEmpty(linesOfText, "'commentLines' cannot be empty");

        // Join lines together with their spaces
        final List<String> strippedLinesOfText = new ArrayList<String>();
        for (final Line line : linesOfText) {
            // Each line loses its prefix and trailing whitespace, and the results are joined with
            // single spaces under one prefix. For example, with prefix "% ", the lines "% foo  "
            // and "% bar" become "% foo bar".
            final String comment = line.getText().substring(getPrefixToRemove(line).length());
            final String stripped = StringUtils.stripEnd(comment, null);
            strippedLinesOfText.add(stripped);
        }
        return getCommentPrefix() + StringUtils.join(strippedLinesOfText, ' ');
    }

    /**
     * @param lineNumber The zero-based line number in the document of a line
     * that should be wrapped.
     * @throws BadLocationException 
     */
    private void wrapLineIfNecessary(final int lineNumber) throws BadLocationException {
        final int start = Utilities.getRowStartFromLineOffset(fDocument, lineNumber);
        if (CommentWrappingUtils.isLineLongEnoughToBeWrapped(fDocument, start)) {
            CommentWrappingUtils.wrapLongLine(fDocument, start, getCommentPrefix());
        }
    }

    protected CommentSection(final JTextComponent text, final String commentPrefix, final int start, final int end) throws BadLocationException {
        // Sanity checks
        Validate.notNull(text, "'text' cannot be null");
        Validate.isTrue(text.getDocument() instanceof BaseDocument, "Must have a BaseDocument");
        Validate.notNull(commentPrefix, "'commentPrefix' cannot be null");
        // The end must be strictly greater than the start, so a zero-length section is rejected.
        Validate.isTrue(end > start, "startPos must be greater than endPos: " + start + ", " + end);

        fTextComponent = text;
        fDocument = (BaseDocument) text.getDocument();
        fCommentPrefix = commentPrefix;
        fStartPos = fDocument.createPosition(start);
        fEndPos = fDocument.createPosition(end);
    }

    private void preserveCaretPosition() throws BadLocationException {
        // -1 means the caret lies outside this section, and restoreCaretPosition then leaves it
        // alone.
        fCharsBeforeCaret = -1;
        final int caretPosition = fTextComponent.getCaretPosition();
        if (contains(caretPosition)) {
            fCharsBeforeCaret = 0;
            final int start = getStartPosition();
            // Only characters other than whitespace and '%' are counted, so the count survives
            // reflowing. For example, with "% ab cd" and the caret before 'c', the count is 4
            // characters scanned, 2 counted.
            for (int i = start; i < caretPosition; i++) {
                if (isCountableCharacter(i)) {
                    fCharsBeforeCaret++;
                    fUncountedCharBeforeCaret = false;
                } else {
                    fUncountedCharBeforeCaret = true;
                }
            }
        }
    }

    private void restoreCaretPosition() throws BadLocationException {
        if (fCharsBeforeCaret != -1) {
            int i = getStartPosition();
            int charactersBeforeCaretSeen = 0;
            // If the count is never reached before the end position, the caret is not moved.
            while (i < getEndPosition()) {
                if (charactersBeforeCaretSeen == this.fCharsBeforeCaret) {
                    final int offset = fUncountedCharBeforeCaret ? 1 : 0;
                    fTextComponent.setCaretPosition(i + offset);
                    break;
                } else if (isCountableCharacter(i)) {
                    charactersBeforeCaretSeen++;
                }
                i++;
            }
        }
    }

    private boolean isCountableCharacter(final int offset) throws BadLocationException {
        final char c = getDocument().getText(offset, 1).charAt(0);
        // '%' is excluded along with whitespace, so prefixes that wrapping adds or removes do not
        // shift the caret.
        return !Character.isWhitespace(c) && c != '%';
    }
}

/*
 * Finds word boundaries for caret movement in a text component. getWordStart and getWordEnd work
 * on the single line that holds the offset, while getNextWord and getPreviousWord search one
 * paragraph element at a time and move to the neighbouring paragraph whenever a paragraph returns
 * -1. Every path first passes the text through fixDelimiters and then runs a word BreakIterator
 * for the component's locale, so returned boundaries are line or paragraph offsets shifted back to
 * document offsets by adding the start offset.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.text.TextUtils;

import java.text.BreakIterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

public class CmdWinTextUtilities {
    /**
     * Returns the document offset of the word boundary following index
     * <code>dot</code> on its line, as determined by a word BreakIterator.
     *
     */
    public static int getWordEnd(JTextComponent component, final int dot) throws BadLocationException {
        // An empty line leaves the dot unchanged as the result.
        int pos = dot;

        // Fetch the start and end offsets of the line this dot is on.
        int[] extents = TextUtils.getLineStartAndEnd(component, dot);
        int start = extents[0];
        int end = extents[1];

        // Fetch the string representing the line.
        String sLine = component.getDocument().getText(start, end-start);

        if (sLine != null && sLine.length() > 0) {

            sLine = fixDelimiters(sLine);

            // Construct a line-level BreakIterator on the line.
            BreakIterator wbi = BreakIterator.getWordInstance(component.getLocale());
            wbi.setText(sLine);
            int dotWithinLine = dot - start;

            // following throws when its argument is past last() and returns DONE at last(), so a
            // dot at or beyond the line end is pulled back one character; for a 5-character line
            // and dot 5 it becomes 4, following gives 5, and the result is start + 5.
            if (dotWithinLine >= wbi.last()) {
                dotWithinLine = wbi.last() - 1;
            }

            // following returns the first boundary strictly after the dot, which is the end of the
            // word holding the dot.
            pos = start + wbi.following(dotWithinLine);
        }
        return pos;
    }

    public static int getWordStart(JTextComponent component, final int dot) throws BadLocationException {
        int pos = dot;

        // Fetch the start and end offsets of the line this dot is on.
        int[] extents = TextUtils.getLineStartAndEnd(component, dot);
        int start = extents[0];
        int end = extents[1];

        // Fetch the string representing the line.
        String sLine = component.getDocument().getText(start, end-start);

        if (sLine != null && sLine.length() > 0) {
            sLine = fixDelimiters(sLine);

            // Construct a line-level BreakIterator on the line.
            BreakIterator wbi = BreakIterator.getWordInstance(component.getLocale());
            wbi.setText(sLine);
            int dotWithinLine = dot - start;

            // Same clamp as in getWordEnd, so that following below always returns a real boundary.
            if (dotWithinLine >= wbi.last()) {
                dotWithinLine = wbi.last() - 1;
            }

            // Move past the dot, then step back to the start of the word.
            wbi.following(dotWithinLine);
            // previous after following lands on the last boundary at or before the dot; with
            // boundaries 0, 3, 4 and a dot of 2, following gives 3 and previous gives 0.
            pos = start + wbi.previous();
        }
        return pos;
    }

    /**
     * Each replacement swaps one character for one character, so the fixed string keeps its length
     * and every offset into it still matches the document.
     */
    private static String fixDelimiters(String s)
    {
        // Change the period characters to ? characters so they are not treated as delimiters.
        // Change the digits to x, so they are not treated as delimiters.
        String sFixed = s.replaceAll("\\.", "?");
        sFixed = sFixed.replaceAll("[0-9]", "x");
        return sFixed;
    }

    /**
     * Returns the document offset of the nearest word start before offs, or -1 when the paragraph
     * has none; a null paragraph or an offs outside it throws instead.
     */
    static int getPrevWordInParagraph(JTextComponent component, Element para, int offs)
        throws BadLocationException {
        if (para == null) {
            throw new BadLocationException("No more words", offs);
        }
        Document doc = para.getDocument();
        int start = para.getStartOffset();
        int end =   para.getEndOffset();
        if (offs > end || offs < start) {
            throw new BadLocationException("No more words", offs);
        }

        String text;

        text = doc.getText(start, end-start);
        text = fixDelimiters(text);

        BreakIterator wb = BreakIterator.getWordInstance(component.getLocale());
        wb.setText(text);


        int wordPosn = wb.following(offs-start);

        // following gives DONE when offs is at the last boundary; starting from last() lets
        // previous still step back.
        if (wordPosn == BreakIterator.DONE) {
            wordPosn = wb.last();
        }

        wordPosn = wb.previous();
        // A result equal to offs would not move the caret, so one more step back makes the result
        // strictly earlier.
        if (wordPosn == (offs-start)) {
            wordPosn = wb.previous();
        }

        if (wordPosn == BreakIterator.DONE) {
            return -1;
        }
        else {
            char c = text.charAt(wordPosn);
            // A boundary on whitespace starts a run of blanks, and the boundary before it is the
            // start of the preceding word.
            if (! Character.isWhitespace(c) ) {
                return start + wordPosn;
            }
            else {
                wordPosn = wb.previous();
                if (wordPosn == BreakIterator.DONE) {
                    return -1;
                }
                else {
                    return start + wordPosn;
                }
            }
        }
    }

    public static final int getPreviousWord(JTextComponent component, int offset) throws BadLocationException{
        int nwords = 0;
        int startOffset=offset;
        Element paragraph = CmdWinTextUtilities.getParagraphElement(component, offset);
        nwords = getPrevWordInParagraph(component, paragraph, offset);
        // The loop ends only when a word is found or a paragraph lookup throws
        // BadLocationException.
        while (nwords == -1) {
            // One less than a paragraph's start is the last offset of the paragraph before it.
            startOffset =  paragraph.getStartOffset() -1;
            paragraph = CmdWinTextUtilities.getParagraphElement(component,startOffset);
            nwords = getPrevWordInParagraph(component,paragraph, startOffset);
        }
        return nwords;
    };

    public static final Element getParagraphElement(JTextComponent component, int offset) {
        Document doc = component.getDocument();
        if (doc instanceof StyledDocument) {
            StyledDocument bdoc = (StyledDocument)component.getDocument();
            return bdoc.getParagraphElement(offset);
        }
        Element e = doc.getDefaultRootElement();
        Element elements = e.getElement(e.getElementIndex(offset));
        // For plain documents an offset outside the line's range gives null, which the word
        // searches turn into BadLocationException.
        if (offset >= elements.getStartOffset() && offset < elements.getEndOffset()) {
            return elements;
        }
        return null;
    }

    public static final int getNextWord(JTextComponent component, int offset) throws BadLocationException{
        int nwords = 0;
        int startOffset=offset;
        Element paragraph = CmdWinTextUtilities.getParagraphElement(component, offset);
        nwords = getNextWordInParagraph(component,paragraph, startOffset, false);
        while (nwords == -1) {
            // A paragraph's end offset is the start of the next one; passing true lets a word
            // right at that start count.
            startOffset = paragraph.getEndOffset();
            paragraph = CmdWinTextUtilities.getParagraphElement(component,startOffset);
            nwords = getNextWordInParagraph(component,paragraph, startOffset, true);

        }
        return nwords;
    }

    /* 
     * If we start at beginning of a paragraph, check that first word
     * does not start with a space character, and return that word.
     * Otherwise pass off to BreakIterator.
     */
    static int getNextWordInParagraph(JTextComponent component, Element paragraph, int offs, boolean start) throws BadLocationException {
        if (paragraph == null) {
            throw new BadLocationException("No more words", offs);
        }
        Document doc = paragraph.getDocument();
        int startPara = paragraph.getStartOffset();
        // Unclear what to do with bad location issue.
        int endPara = Math.min(paragraph.getEndOffset(), doc.getLength());

        if (offs >= endPara || offs < startPara) {
            throw new BadLocationException("No more words", offs);
        }

        String text;

        text = doc.getText(startPara, endPara-startPara);
        text = fixDelimiters(text);

        BreakIterator wb = BreakIterator.getWordInstance(component.getLocale());
        wb.setText(text);

        // Only applies when offs is the paragraph's first offset: a non-blank first character
        // means a word begins at offs itself.
        if (start && (wb.first() == (offs-startPara))) {
            char c = text.charAt(wb.first());
            if (! Character.isWhitespace(c) ) {
                return offs;
            }
        }
        int wordPosn = wb.following(offs-startPara);

        // A boundary at the end of the text means no further word here, so -1 tells the caller to
        // try the next paragraph.
        if (wordPosn == BreakIterator.DONE || wordPosn >= text.length()) {
            return -1;
        }
        else {
            char c = text.charAt(wordPosn);
            if (! Character.isWhitespace(c) ) {
                return startPara + wordPosn;
            }
            else {
                wordPosn = wb.next();
                // Blanks that run to the paragraph end hold no word, so -1 is returned here too.
                if (wordPosn == BreakIterator.DONE || ((startPara + wordPosn) == endPara)) {
                    return -1;
                }
                else {
                    return startPara + wordPosn;
                }
            }
        }
    }
}

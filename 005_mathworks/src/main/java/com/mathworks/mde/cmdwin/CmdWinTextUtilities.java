package com.mathworks.mde.cmdwin;

import java.text.BreakIterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;
import javax.swing.text.Utilities;

public class
    CmdWinTextUtilities
{
    /**
     * Returns the document offset of the word boundary after offset within its paragraph. For an
     * empty paragraph, offset is returned unchanged.
     */
    public final static int getWordEnd(JTextComponent target, int offset)
    throws BadLocationException
    {
        Document      doc;
        Element       paragraph;
        String        paragraphText;
        String        s;
        int           paragraphStart;
        int           paragraphEnd;
        int           docLen;

        doc = target.getDocument();
        paragraph = 
          Utilities.getParagraphElement(target, offset);
        if (paragraph == null) {
            throw new BadLocationException("No word at "+offset, offset);
        }
        paragraphStart = paragraph.getStartOffset();
        docLen = doc.getLength();
        // The last paragraph's end offset lies one past the document length, so it is clamped
        // before the text is read.
        paragraphEnd = Math.min(paragraph.getEndOffset(), docLen);
        paragraphText = doc.getText(paragraphStart, 
                                    paragraphEnd - paragraphStart);

        if (paragraphText != null && paragraphText.length() > 0) {
            BreakIterator words = BreakIterator.getWordInstance(target.getLocale());
            // fixDelimiters keeps the length, so positions in s match positions in paragraphText
            // one for one.
            s = fixDelimiters(paragraphText);
            words.setText(s);
            int relOffset = offset - paragraphStart;
            // following() at the last position gives BreakIterator.DONE (-1), so the offset is
            // pulled back by one. Example: for "abc def" starting at 10, offset 17 uses 6,
            // following(6) returns 7, and the result is 17.
            if (relOffset >= words.last()) {
                relOffset = words.last() - 1;
            }
            offset = paragraphStart + words.following(relOffset);
        }
        return offset;
    }

    public final static int getWordStart(JTextComponent target, int offset)
    throws BadLocationException
    {
        Document      doc;
        Element       paragraph;
        String        paragraphText;
        String        s;
        int           paragraphStart;
        int           paragraphEnd;
        int           docLen;
        
        doc = target.getDocument();
        paragraph =
          Utilities.getParagraphElement(target, offset);
        if (paragraph == null) {
            throw new BadLocationException("No word at "+offset, offset);
        }
        paragraphStart = paragraph.getStartOffset();
        docLen = doc.getLength();
        paragraphEnd = Math.min(paragraph.getEndOffset(), docLen);
        paragraphText = doc.getText(paragraphStart, 
                                    paragraphEnd - paragraphStart);

        if (paragraphText != null && paragraphText.length() > 0) {
            BreakIterator words = BreakIterator.getWordInstance(target.getLocale());
            s = fixDelimiters(paragraphText);
            words.setText(s);
            // This is the same clamp as in getWordEnd. following() then previous() give the
            // boundary at or before offset. In "abc def" at relative offset 5, following gives 7
            // and previous gives 4, the start of "def".
            if (offset - paragraphStart >= words.last()) {
                offset = paragraphStart + words.last() - 1;
            }
            words.following(offset - paragraphStart);
            offset = paragraphStart + words.previous();
        }
        return offset;
    }

    /**
     * Replace each period in the string with '?' and all digits with the
     * letter 'x'.  By doing this and then using the word iterators for
     * boundaries of control, it is detected where appropriate text
     * boundaries should occur.
     *
     * @param   s           the string to have special characters 
     *                      replaced.
     * @return              s with characters replaced
     */
    private static String fixDelimiters(String s)
    {
        // The length is preserved. Example: "pi3.14" becomes "pix?xx".
        return s.replaceAll("\\.", "?").replaceAll("[0-9]", "x");
    }

    /**
     * Find the previous word in the given paragraph element.  An
     * exception is thrown if the offset lies outside the element.
     *
     * @return      The offset of the previous word.  If there is no
     *              previous word, -1 is returned.
     */
    static int getPrevWordInParagraph(JTextComponent target, Element elem, int offset)
    throws BadLocationException
    {
        Document            doc;
        int                 elemStart;
        int                 elemEnd;
        String              paraString;
        BreakIterator       words;
        int                 next;
        int                 prevWord;

        if (elem == null) {
            throw new BadLocationException("No more words", offset);
        }
        doc = elem.getDocument();
        elemStart = elem.getStartOffset();
        elemEnd =  elem.getEndOffset();
        // the offset has to lie within the element
        if (offset > elemEnd || offset < elemStart) {
            throw new BadLocationException("No more words", offset);
        }

        paraString = doc.getText(elemStart, elemEnd - elemStart);
        // Replace periods and digits so that the BreakIterator does not
        // treat them as word boundaries.
        paraString = fixDelimiters(paraString);
        words = BreakIterator.getWordInstance(target.getLocale());
        words.setText(paraString);

        // following() returns -1 at the last position of the text. last() moves there so that
        // previous() still steps back one boundary.
        next = words.following(offset - elemStart);
        if (next == -1) {
            // The iterator gave its last position.  This is when user
            // was at the end of the document of the command window
            // Move back one and then go to the previous from there.
            // This position still references the last element and
            // not an arrayOutOfBounds.
            words.last();
        }
        next = words.previous();

        // The next word.  If that is the same as offset, take
        // one more step to the left (back)
        if (next == offset - elemStart) {
            next = words.previous();
        }
        
        // -1 means no boundary comes before this point, and the caller retries in the previous
        // paragraph.
        if (next == -1) {
            // the sentence started with this word.  Tell the top
            // level caller this, so that another try can be made on
            // the previous line
            return -1;
        } else {
            // The boundary starts a run of whitespace, so one more step back reaches the word
            // before it.
            if (Character.isWhitespace(paraString.charAt(next))) {
                // hit white space. That phantom word has already been
                // processed, so get the previous word
                prevWord = words.previous();
                if (prevWord != -1) {
                    return (elemStart + prevWord);
                } else {
                    return -1;
                }
            } else {
                return (elemStart + next);
            }
        } // else
    }// getPrevWordInParagraph
    
    /**
     * Get the previous word.  Do this by traversing on paragraph-elements
     * (effectively lines here)
     *
     * @param   offs    the offset to start from
     * @return          the position of the beginning of the 
     *                  previous word.
     */
    public final static int getPreviousWord(JTextComponent target, int offs)
    throws BadLocationException
    {
        int             paraPos;
        Element         para;

        para = getParagraphElement(target, offs);
        paraPos = getPrevWordInParagraph(target, para, offs);
        // Each retry starts at the last character of the preceding paragraph. Before the first
        // paragraph the offset becomes -1. Once the lookup gives null, getPrevWordInParagraph
        // throws, which ends the loop.
        while (paraPos == -1) {
            // The beginning of the word hit the beginning of the paragraph.
            offs = para.getStartOffset() - 1;
            para = getParagraphElement(target, offs);
            paraPos = getPrevWordInParagraph(target, para, offs);
        }
        return paraPos;
    }

    /**
     * Get the paragraph element.  The logic of getting the paragraph
     * elements should be the same as in Utilities.getParagraphElement().
     * However that method would not return an element if offs equalled
     * the end of the defaultRootElement.  This needed to be returned in
     * the counsole, so this method was made to mimic/have the same functionality
     * as Utilities.getParagraphElement() when the defaultRootElement was
     * left alone.
     *
     * @param component         the component to get the paragraph on
     * @param offs              the index into the document
     * @return                  the paragraph element, or null
     */
    public final static Element getParagraphElement(JTextComponent component, int offs)
    {
        Document    doc;
        Element     paragraph;
        
        doc = component.getDocument();
        // A StyledDocument answers directly. Otherwise the root's child at offs is used, and null
        // is returned when offs lies outside it.
        if (doc instanceof StyledDocument) {
            paragraph = ((StyledDocument)doc).getParagraphElement(offs);
        } else {
            Element map = doc.getDefaultRootElement();
            int index = map.getElementIndex(offs);
            paragraph = map.getElement(index);
            if ((offs < paragraph.getStartOffset()) || 
                (offs >= paragraph.getEndOffset())) {
                paragraph = null;
            }
        }

        return paragraph;
    }

    /**
     * Get the next word.  Do this by traversing on paragraph-elements
     * (effectively lines here)
     *
     * @param   offs    the offset to start from
     * @return          the position of the beginning of the 
     *                  next word.
     */
    public final static int getNextWord(JTextComponent target, int offs) 
    throws BadLocationException
    {
        int             paraPos;
        Element         para;

        para = getParagraphElement(target, offs);
        paraPos = getNextWordInParagraph(target, para, offs, false);
        while (paraPos == -1) {
            // The end of the word hit the end of the paragraph.
            offs = para.getEndOffset();
            para = getParagraphElement(target, offs);
            paraPos = getNextWordInParagraph(target, para, offs, true);
        }
        return paraPos;
    }

    /**
     * Find the next word in the current paragraph or the next word
     * at the beginning of the next paragraph
     */
    static int getNextWordInParagraph(JTextComponent target, Element elem, int offset, 
                                      boolean justTriedPara)
    throws BadLocationException
    {
        Document            doc;
        int                 elemStart;
        int                 elemEnd;
        String              paraString;
        BreakIterator       words;
        int                 next;

        if (elem == null) {
            throw new BadLocationException("No more words", offset);
        }
        doc = elem.getDocument();
        elemStart = elem.getStartOffset();
        // Clamped to the document length as in getWordEnd, so an offset equal to the clamped end
        // is rejected below.
        elemEnd = Math.min(elem.getEndOffset(), doc.getLength());
        // the offset has to lie within the element
        if (offset >= elemEnd || offset < elemStart) {
                throw new BadLocationException("No more words", offset);
        }
        paraString = doc.getText(elemStart, elemEnd - elemStart);
        
        // Replace periods and digits so that the BreakIterator does not
        // treat them as word boundaries.
        paraString = fixDelimiters(paraString);
        words = BreakIterator.getWordInstance(target.getLocale());
        words.setText(paraString);
        // This applies only on a retry from getNextWord. When the new paragraph begins with a
        // non-blank character at offset, that word is the next word.
        if (justTriedPara &&  words.first() == offset - elemStart && 
            (!Character.isWhitespace(paraString.charAt(words.first())))) {
            // The next paragraph this word here is the offset
            // passed in
            return offset;
        } 

        next = words.following(offset - elemStart);
        // A boundary at the end of the text is the paragraph's end, not a word. -1 makes the
        // caller go on to the next paragraph.
        if (next == -1 || next >= paraString.length()) {
            // reached the last word of the sentence
            return -1;
        } else {
            // The boundary starts whitespace, so the word after it begins at the next boundary.
            if (Character.isWhitespace(paraString.charAt(next))) {
                // hit white space. Get the word that starts here.
                next = words.next();
                if (next != -1) {
                    // There is the word following the white space.  There is
                    // no next word if next equals paraString.length()
                    if (elemStart + next != elemEnd) {
                        return (elemStart + next);
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            } else {
                return (elemStart + next);
            }
        } // else
    }//getNextWordInParagraph
}

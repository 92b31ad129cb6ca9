package com.mathworks.mwswing.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * Class to encapsulate search operations on a text document.
 * 
 */
public class DocumentSearch
{

    private Document fDocument;
    private Segment fSegment;

    /**
     * Constructor.
     */
    public DocumentSearch()
    {
        fSegment = new Segment();
    }

    /**
     * Constructor.
     * @param document the document to be searched
     */
    public DocumentSearch(Document document)
    {
        this();
        fDocument = document;
    }

    /**
     * Sets the Document to be searched.
     * @param document the document to be searched
     */
    public void setDocument(Document document)
    {
        fDocument = document;
    }

    /**
     * Searches for the specified char in the specified range in the document
     * @param ch char to be searched for
     * @param start offset location in the document to start search
     * @param end offset location in the document to end search
     * @return offset location of ch if found otherwise -1
     */
    public int find(char ch, int start, int end) throws BadLocationException
    {
        if (start <= end) {
            for (int i = start; i <= end; i++) {
                fDocument.getText(i, 1, fSegment);
                if (fSegment.array[fSegment.offset] == ch) {
                    return i;
                }
            }
        } else {
            for (int i = start; i >= end; i--) {
                fDocument.getText(i, 1, fSegment);
                if (fSegment.array[fSegment.offset] == ch) {
                    return i;
                }
            }

        }

        // not found
        return -1;
    }

    /**
     * Searches for any of the specified char in the specified range in the document
     * @param chars char array containing characters to be searched for
     * @param start offset location in the document to start search
     * @param end offset location in the document to end search
     * @return offset location of one of the chars if found otherwise -1
     */
    public int findAnyOf(char[] chars, int start, int end) throws BadLocationException
    {
        if (start <= end) {
            for (int i = start; i <= end; i++) {
                fDocument.getText(i, 1, fSegment);
                char ch = fSegment.array[fSegment.offset];
                for (int j = 0; j < chars.length; j++) {
                    if (ch == chars[j]) {
                        return i;
                    }
                }
            }
        } else {
            for (int i = start; i >= end; i--) {
                fDocument.getText(i, 1, fSegment);
                char ch = fSegment.array[fSegment.offset];
                for (int j = 0; j < chars.length; j++) {
                    if (ch == chars[j]) {
                        return i;
                    }
                }
            }
        }

        // none found
        return -1;
    }

    /**
     * Searches for a given String in a range within the Document searching lowest to greatest location.
     * @param target String to search for
     * @param start starting location (lowest) for search in Document
     * @param last ending location (greatest) for search in document
     * @return location in Document of the search string ("target") or -1 if not found
     */
    public int find(String target, int start, int last) throws BadLocationException
    {
        return find(target, start, last, false);
    }

    /**
     * Searches for a given String in a range within the Document optionally searching for the String as a whole word.  
     * Whole word string searches are true if the characters immediately before and after the matched String are not
     * letters or digits.
     * @param target String to search for
     * @param start starting location (lowest) for search in Document
     * @param last ending location (greatest) for search in document
     * @param wholeWord boolean if true search for strings surrounded by non-alphanumeric delimiters
     * @return location in Document of the search string ("target") or -1 if not found
     */
    public int find(String target, int start, int last, boolean wholeWord) throws BadLocationException
    {
        int targetLength = target.length();
        char[] targetChars = new char[targetLength];
        target.getChars(0, targetLength, targetChars, 0);

        if (start <= last) {
            last = last - targetLength;
            for (int i = start; i <= last; i++) {
                fDocument.getText(i, targetLength, fSegment);
                int j = 0;
                int k = fSegment.offset;
                while (j < targetLength && targetChars[j] == fSegment.array[k]) {
                    j++;
                    k++;
                }
                if (j == targetLength) {
                    // if whole word required do check
                    if (!wholeWord || (wholeWord && isWholeWord(i, target.length()))) {
                        // found
                        return i;
                    }
                }
            }
        } else {
            int lastPossibleMatchLocation = start - targetLength;
            for (int i = lastPossibleMatchLocation; i >= last; i--) {
                fDocument.getText(i, targetLength, fSegment);
                int j = 0;
                int k = fSegment.offset;
                while (j < targetLength && targetChars[j] == fSegment.array[k]) {
                    j++;
                    k++;
                }
                if (j == targetLength) {
                    // if whole word required do check
                    if (!wholeWord || (wholeWord && isWholeWord(i, target.length()))) {
                        // found
                        return i;
                    }
                }
            }
        }
        // not found
        return -1;
    }

    /**
     * Searches for a given String in a range within the Document ignoring case and
     * searching lowest to greatest location.
     * @param target String to search for
     * @param start starting location (lowest) for search in Document
     * @param last ending location (greatest) for search in document
     * @return location in Document of the search string ("target") or -1 if not found
     */
    public int findIgnoreCase(String target, int start, int last) throws BadLocationException
    {
        return findIgnoreCase(target, start, last, false);
    }

    /**
     * Searches for a given String in a range within the Document ignoring case and optionally
     * searching for the String as a whole word.  Whole word string searches are true if the 
     * characters immediately before and after the matched String are not letters or digits.
     * @param target String to search for
     * @param start starting location (lowest) for search in Document
     * @param last ending location (greatest) for search in document
     * @param wholeWord boolean if true search for strings surrounded by non-alphanumeric delimiters
     * @return location in Document of the search string ("target") or -1 if not found
     */
    public int findIgnoreCase(String target, int start, int last, boolean wholeWord)
        throws BadLocationException
    {
        int targetLength = target.length();
        char[] targetUpperChars = new char[targetLength];
        char[] targetLowerChars = new char[targetLength];
        target.toUpperCase().getChars(0, targetLength, targetUpperChars, 0);
        target.toLowerCase().getChars(0, targetLength, targetLowerChars, 0);

        if (start <= last) {
            last = last - targetLength;
            for (int i = start; i <= last; i++) {
                fDocument.getText(i, targetLength, fSegment);
                int j = 0;
                int k = fSegment.offset;
                while (j < targetLength
                        && (targetUpperChars[j] == fSegment.array[k] || targetLowerChars[j] == fSegment.array[k])) {
                    j++;
                    k++;
                }
                if (j == targetLength) {
                    // if whole word required do check
                    if (!wholeWord || (wholeWord && isWholeWord(i, target.length()))) {
                        // found
                        return i;
                    }
                }
            }
        } else {
            int lastPossibleMatchLocation = start - targetLength;
            for (int i = lastPossibleMatchLocation; i >= last; i--) {
                fDocument.getText(i, targetLength, fSegment);
                int j = 0;
                int k = fSegment.offset;
                while (j < targetLength
                        && (targetUpperChars[j] == fSegment.array[k] || targetLowerChars[j] == fSegment.array[k])) {
                    j++;
                    k++;
                }
                if (j == targetLength) {
                    // if whole word required do check
                    if (!wholeWord || (wholeWord && isWholeWord(i, target.length()))) {
                        // found
                        return i;
                    }
                }
            }
        }
        // not found
        return -1;
    }

    /**
     * NEEDS TO BE IMPLEMENTED   abstract
     */
    public int findTarget(int start, int last) throws BadLocationException
    {
        System.err.println("Called DocumentSearch method that hasn't been implemented yet");
        return -1;
    }

    /**
     * NEEDS TO BE IMPLEMENTED   abstract
     */
    public boolean isTarget(char ch)
    {
        return true;
    }

    /* check delimiters */
    private boolean isWholeWord(int position, int wordLength) throws BadLocationException
    {
        if (position > 0) {
            if (Character.isLetterOrDigit(fDocument.getText(position - 1, 1).charAt(0))) {
                return false;
            }
        }
        if (Character.isLetterOrDigit(fDocument.getText(position, 1).charAt(0))
            && Character.isLetterOrDigit(fDocument.getText(position + wordLength - 1, 1).charAt(0))) {
            if (position + wordLength < fDocument.getLength()
                && Character.isLetterOrDigit(fDocument.getText(position + wordLength, 1)
                    .charAt(0))) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}

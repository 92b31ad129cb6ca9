package com.mathworks.widgets.text.mcode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public final class CodeAnalyzerUtilities
{
    /**
     * Compares instead of subtracting, so extreme line numbers cannot overflow. Collections.sort
     * is stable, so messages on the same line keep their relative order.
     */
    private static final Comparator<MLint.Message> LINE_NUMBER_COMPARATOR = new Comparator<MLint.Message>()
    {
        @Override
        public int compare(MLint.Message message1, MLint.Message message2)
        {
            return message1.getLineNumber() < message2.getLineNumber() ? -1 :
                        message1.getLineNumber() > message2.getLineNumber() ? 1 : 0;
        }
    };

    private CodeAnalyzerUtilities()
    {
    }
    
    /**
     * Snip and modify the column number information for
     * a list of messages.
     * @param fileContent text the messages refer to
     * @param theMessages messages to modify
     * @throws BadLocationException
     */
    public static synchronized void modifyMessages(final String fileContent, final List<MLint.Message> theMessages)
        throws BadLocationException
    {
        //modify the columnNumber information inside the message
        final MLanguage lang = new MLanguage();
        // A document built with the M kit's class holds the text so that message positions can be
        // resolved against it. The method is synchronized on the class, so concurrent calls run
        // one at a time.
        final BaseDocument doc = new BaseDocument(lang.createDefaultKit().getClass(), false);

        doc.insertString(0, fileContent, null);

        modifyMessages(doc, theMessages);
    }

    /**
     * Messages are changed in place, and correcting one can move it to another line. The list is
     * therefore re-sorted by line number afterwards.
     */
    public static void modifyMessages(final BaseDocument doc, final List<MLint.Message> messages) throws BadLocationException
    {
        for (MLint.Message msg : messages)
        {
            modifyMessage(doc, msg);
        }
        //Put the messages back in line number order
        Collections.sort(messages, LINE_NUMBER_COMPARATOR);
    }

    /**
     * Get corrected endPosition of a message.
     * @param doc            document doc not change
     * @param entry          target message
     * @return corrected endPosition of message
     */
    public static int getEndPosition(final Document doc, final MLint.Message entry) 
        throws BadLocationException
    {
        return getEndPosition (doc, entry.getLineNumber(), entry.getEndColumn());
    }

    /**
     * Returns the end position for document and message line number and column
     * @param doc document the position refers to
     * @param lineNumber 1-based line number
     * @param column end column
     * @return the end position in the document
     * @throws BadLocationException
     */
    public static int getEndPosition(final Document doc, final int lineNumber, int column)
            throws BadLocationException
    {
        // lineNumber is 1-based and becomes a 0-based row. The end column is passed unchanged,
        // while the start column is reduced by 1. Example: line 3 with columns 5 to 7 gives row 2,
        // start 4 and end 7, a span of three.
        return MTreeUtils.convertBytePositionToStringPosition((BaseDocument) doc,
                lineNumber - 1,
                column);
    }

    /**
     * Get corrected startPosition of a message.
     * @param doc            document doc not change
     * @param entry          target message
     * @return corrected startPosition of entry
     */
    public static int getStartPosition(final Document doc, final MLint.Message entry)
        throws BadLocationException
    {
        return getStartPosition(doc, entry.getLineNumber(), entry.getStartColumn());
    }

    /**
     * Returns the start position for document and line number and col number
     * @param doc document the position refers to
     * @param lineNumber 1-based line number
     * @param column 1-based start column
     * @return the start position in the document
     * @throws BadLocationException
     */
    public static int getStartPosition(final Document doc, final int lineNumber, int column)
        throws BadLocationException
    {
        return MTreeUtils.
                convertBytePositionToStringPosition((BaseDocument) doc,
                        lineNumber - 1,
                        column - 1);
    }

    /**
     * Move msg to the last non-whitespace character of document doc at or before pos,
     * or to <1, 1, 1> if there is none.
     * @param doc document that msg belongs to
     * @param msg given message to change
     * @param pos start searching for the last non-white character from pos, 
     *        backwardly
     * @throws BadLocationException
     */
    private static void setToLastNonWhite(final BaseDocument doc, final MLint.Message msg, final int pos)
            throws BadLocationException
    {
        // Searches backwards from pos; -1 means only whitespace lies before it.
        final int firstNonWhiteBwd = Utilities.getFirstNonWhiteBwd(doc, pos);
        if( firstNonWhiteBwd == -1 ) {
            msg.setLineNumber(1);
            msg.setStartColumn(1);
            msg.setEndColumn(1);
        } else {
            // Example: a non-white character at offset 25 on a row starting at 20 gives column 6.
            // Start and end both point at it.
            msg.setLineNumber(Utilities.getLineOffset(doc, firstNonWhiteBwd) + 1);
            final int col = firstNonWhiteBwd -
                            Utilities.getRowStart(doc, firstNonWhiteBwd) + 1;
            msg.setStartColumn(col);
            msg.setEndColumn(col);
        }
    }

    /**
     * Fix wrong line information for msg.
     *
     * @param msg message to modify
     */
    private static void modifyMessage(final BaseDocument doc, final MLint.Message msg)
            throws BadLocationException
    {
        // A start column of 0 means no column. The search starts at the document length, so the
        // whole text is considered.
        if ( 0 == msg.getStartColumn() )
        {
            // no start column: move the message to the last non-whitespace character of the document
            final Document curDoc = doc;
            setToLastNonWhite(doc, msg, curDoc.getLength());
        }
        else if (msg.getStartColumn() > msg.getEndColumn())
        {
            //Sometimes is' startColumn > endColumn
            //in this, if position of endPosition is whitespace
            //then try to get the first non-white character from end position,
            //otherwise set startColumn = endColumn
            final BaseDocument curDoc = doc;
            final int endPosition = getEndPosition(curDoc, msg);
            // Whitespace at the end position moves the message back to the last non-white
            // character. Otherwise the end column takes the start column's value.
            if( Character.isWhitespace(curDoc.getChars(endPosition, 1)[0]) ) {
                setToLastNonWhite(doc, msg, endPosition);
            } else {
                msg.setEndColumn(msg.getStartColumn());
            }
        }
        //Sometimes is's startColumn == endColumn while there's a '\n' at getStartPosition(doc)
        //in this, will change lineNumber and columnNumber to the last non-whitespace line and column
        else if (msg.getStartColumn() == msg.getEndColumn())
        {
            final BaseDocument curDoc = doc;
            // A zero-width message sitting on a newline is moved back to the last non-white
            // character before its end position.
            if( '\n' == curDoc.getChars(getStartPosition(curDoc, msg), 1)[0]) {
                setToLastNonWhite(doc, msg, getEndPosition(curDoc, msg));
            }
        }
    }
}

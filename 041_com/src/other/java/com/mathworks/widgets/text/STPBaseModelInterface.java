package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenID;

/**
 * This interface provides access to basic interfaces of a STP model that all other models should have as well.
 */
public interface STPBaseModelInterface {
    /**
     * Returns the document used in this model
     * 
     * @return the document
     */
    public Document getDocument();

    /**
     * Returns the action map used in this model.
     * 
     * @see javax.swing.text.JTextComponent#getActionMap()
     */
    public ActionMap getActionMap();

    /**
     * Sets the ActionMap to be used when retrieving Actions. Typically you
     * would do this to add to the existing ActionMap.
     * 
     * @see javax.swing.text.JTextComponent#setActionMap(javax.swing.ActionMap)
     */
    public void setActionMap(ActionMap map);

    /**
     * Returns the input map to use with the given condition.
     * 
     * @see javax.swing.text.JTextComponent#getInputMap(int)
     */
    public InputMap getInputMap(int condition);

    /**
     * Gets the InputMap to use for key bindings initiated in this text
     * component.
     * 
     * @see javax.swing.text.JTextComponent#getInputMap()
     */
    public InputMap getInputMap();

    /**
     * Sets the InputMap to use when the condition is met. If map is null, there
     * will be no InputMap used for retrieving actions for the condition.
     * 
     * @see javax.swing.text.JTextComponent#setInputMap(int,javax.swing.InputMap)
     */
    public void setInputMap(int condition, InputMap im);

    /**
     * Sets the cursor
     * 
     * @see java.awt.Component#setCursor(java.awt.Cursor)
     */
    public void setCursor(java.awt.Cursor cursor);

    /**
     * Loads from an InputStream according to the stream's text settings.
     */
    public void read(InputStream in, Object desc, String token) throws IOException;

    /**
     * Loads from an InputStream according to the stream's text settings.
     */
    public void read(InputStream in, Object desc, String token, String storeDir) throws IOException;

    /**
     * Loads from a file
     */
    public void read(File file) throws IOException;

    /**
     * Write to a Writer.
     */
    public void write(Writer out) throws IOException;

    /**
     * Write the document out to a stream.
     */
    public void write(OutputStream out) throws IOException;

    /**
     * Write the document to a file
     */
    public void write(File file) throws IOException;

    /**
     * Associates the editor with a text document.
     * 
     * @see javax.swing.text.JTextComponent#setDocument(javax.swing.text.Document)
     */
    public void setDocument(Document document);

    /**
     * Set the type of content that this editor handles.
     * 
     * @see javax.swing.text.JTextComponent#setContentType(java.lang.String)
     */
    public void setContentType(String type);

    /**
     * Fetch the mime type this component currently represents. If this is being
     * done for syntax highlighting, this is the type of text the mime-info
     * settings will be drawn from.
     * 
     * @see javax.swing.text.JTextComponent#getContentType()
     */
    public String getContentType();

    /**
     * Gets the line number background color
     * 
     * @return the background color
     */
    public Color getLineNumberBackgroundColor();

    /**
     * Gets the line number foreground color
     * 
     * @return the foreground color
     */
    public Color getLineNumberForeColor();

    /**
     * Get the line in the document that contains the starting position of
     * the given DocumentEvent
     *
     * @return the line from pDocEvent
     */
    public int getMinLineFromDocEvent(DocumentEvent pDocEvent);

    /**
     * Get the line in the document that contains the ending position of
     * the given DocumentEvent
     *
     * @return the line from pDocEvent
     */
    public int getMaxLineFromDocEvent(DocumentEvent pDocEvent);

    /**
     * Returns the number of lines in the document
     * 
     * @return the number of lines in the document
     */
    public int getNumLines();

    /**
     * Returns the height of a line
     * 
     * @return the height of a line
     */
    public int getLineHeight();

    /**
     * Returns the ascent (from the baseline to the top) of a line
     * 
     * @return the ascent (from the baseline to the top) of a line
     */
    public int getLineAscent();

    /**
     * Starts batching a group of operations.
     * Typically used to improve performance when making
     * multiple changes to the document.
     * <p>
     * It is important to call <code>endBlockEdit()</code> after all
     * of the changes have been made.
     * 
     * @see #endBlockEdit()
     */
    public void startBlockEdit();

    /**
     * Ends batching a group of operations.
     * It repaints the text area and makes one undo point.
     * 
     * @see #startBlockEdit()
     */
    public void endBlockEdit();

    /**
     * Gets the line number from the position
     * 
     * @return the line number
     * @param pos the position
     * @exception BadLocationException
     */
    public int getLineFromPos(int pos) throws BadLocationException;

    /**
     * Finds the starting position of the first non-whitespace on the line
     * containing <code>pos</code>.
     * 
     */
    public int getFirstNonWhitespace(int pos) throws BadLocationException;

    /**
     * Gets the position at the start of the produced line
     * 
     * @param line the line number
     * @return the position from the start of the line
     */
    public int getLineStart(int line) throws BadLocationException;

    /**
     * Gets the position at the end of the produced line excluding linefeed
     * (\n) final character if there is one.
     * 
     * @param line the line number
     * @return the position from the start of the line
     */
    public int getLineEndNoEOL(int line) throws BadLocationException;

    /**
     * Gets the position at the end of the produced line
     * 
     * @param line the line number
     * @return the position from the start of the line
     */
    public int getLineEnd(int line) throws BadLocationException;
    
    /**
     * Gets the position at the end of the line containing <code>pos</code>.
     * This does not trim off the line terminator.
     */
    public int getLineEndFromPos(int pos) throws BadLocationException;

    /**
     * Gets the text of a line
     * 
     * @return the text of a line
     * @param line the line
     */
    public String getLineText(int line) throws BadLocationException;

    /**
     * Gets the text of a line (excludes \n at end)
     * 
     * @return the text of a line
     * @param line the line
     */
    public String getLineTextNoEOL(int line) throws BadLocationException;

    /**
     * Returns the length of the line
     * 
     * @return the length of the line
     */
    public int getLineLength(int line) throws BadLocationException;

    /**
     * Returns the length of the line less any terminating "\n"
     */
    public int getLineLengthNoEOL(int line) throws BadLocationException;

    /**
     * Returns the character at a specific position
     * 
     * @return the character at a specific position
     */
    public char getCharAt(int pos) throws BadLocationException;

    /**
     * Returns the characters at a specific range
     * 
     * @return the characters at a specific range
     */
    public char[] getChars(int pos, int len) throws BadLocationException;

    /**
     * Inserts a string into the document at a specific position
     * 
     * @param start the start position
     * @param txt the string to insert
     * @exception BadLocationException
     */
    public void insert(int start, String txt) throws BadLocationException;

    /**
     * Inserts a character into the document at a specific position
     * 
     * @param start the start position
     * @param ch the character to insert
     * @exception BadLocationException
     */
    public void insert(int start, char ch) throws BadLocationException;

    /**
     * Deletes a range of characters from the document
     * 
     * @param start the start position
     * @param len the number of characters to delete
     * @exception BadLocationException
     */
    public void delete(int start, int len) throws BadLocationException;

    /**
     * Replaces a block of text with another
     * 
     * @param pos - The start position to replace
     * @param len - The number of positions to replace
     * @param txt - The new text
     * @exception BadLocationException
     */
    public void replace(int pos, int len, String txt) throws BadLocationException;
    
    /**
     * Returns the entire text of the text area.
     * 
     * @return the text
     */
    public String getText();

    /**
     * Gets text starting at start and ending before end
     * 
     * @param start the start position
     * @param numChars the number of characters to get
     * @return the text string
     * @exception BadLocationException
     */
    public String getText(int start, int numChars) throws BadLocationException;

    /**
     * Gets a textString with a start and end position
     * 
     * @exception BadLocationException
     * @return the substring
     */
    public String getTextStartEnd(int start, int end) throws BadLocationException;

    /**
     * Gets the terminator for this document (\n, \r, or \r\n)
     * 
     * @return the terminator
     */
    public String getTerminator();

    /**
     * @return the length of the document
     */
    public int getLength();

    /**
     * Gets the length of a region given the start and end position
     * 
     * @param startPos the start position
     * @param endPos the end position
     * @return the width
     */
    public int getTotalWidthInChars(int startPos, int endPos) throws BadLocationException;

    /**
     * Returns the column number based on the given position
     * 
     * @param pos the position
     * @return the column number
     */
    public int getColFromPos(int pos) throws BadLocationException;

    /**
     * This routine locates the given tokens and returns an
     * integer array containing [ [start] [length] ]
     * 
     * @param start - The start position
     * @param end - The end position
     * @param tokens - The list of tokens to match
     * @exception BadLocationException
     * @return An integer array containing [ [start] [length] ]
     */
    public int[] getTokenLocations(int start, int end, TokenID[] tokens) throws BadLocationException;

    /**
     * Method to print this document
     * 
     * @param jobName name of the print job
     * @param startPos - Start position to print
     * @param endPos - End position to print
     */
    public void printDocument(String jobName, int startPos, int endPos);

    /**
     * Returns the position of the start of the word
     * 
     * @param start the start position
     * @return the position
     */
    public int getWordStartFromPos(int start) throws BadLocationException;

    /**
     * Returns the position of the end of the word
     * 
     * @param start the start position
     * @return the position
     */
    public int getWordEndFromPos(int start) throws BadLocationException;

    /**
     * Sets the client status bar
     * 
     * @param statusBar the status bar for the client
     */
    public void setClientStatusBar(MJStatusBar statusBar);

    /**
     * Gets the context menu for the editor.
     * 
     * @return
     *         The context menu.
     */
    public MJPopupMenu getContextMenu();

    /**
     * Gets the editor kit for the model's document.
     * 
     * @see javax.swing.text.JTextComponent#getEditorKit()
     */
    public EditorKit getEditorKit();

    /**
     * Gets the MJAbstractAction that will collapse all folds in document
     * 
     * @return the action that collapses all of the folds
     */
    public MJAbstractAction getCollapseAllFoldsAction();

    /**
     * Gets the MJAbstractAction that will expand all folds in document
     * 
     * @return the action that expands all of the folds
     */
    public MJAbstractAction getExpandAllFoldsAction();

    /**
     * Gets the MJAbstractAction that will expand the fold code block that the
     * cursor is currently in.
     * 
     * @return the action that expands the text area
     */
    public MJAbstractAction getExpandFoldAction();

    /**
     * Gets the MJAbstractAction that will collapse the fold code block that the
     * cursor is currently in.
     * 
     * @return the action that collapses that text area
     */
    public MJAbstractAction getCollapseFoldAction();

    /**
     * Check the code fold selection location relative to the cursor and
     * update the javax.swing.Action enabled/disabled states.
     */
    public void validateCodeFoldActions();

    /**
     * Gets the MJAbstractAction that will run the context menu code folding
     * action based on where the user has selected in the document
     * 
     * @return the action that expands/collapses a fold
     */
    public MJAbstractAction getCodeFoldingMenuAction();
}

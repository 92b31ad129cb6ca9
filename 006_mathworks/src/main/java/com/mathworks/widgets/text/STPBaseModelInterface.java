package com.mathworks.widgets.text;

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
 * The textpane model interface is used to extend text editors.
 */
public interface STPBaseModelInterface {

    // ********************Model related methods *********************************
    /**
     * return the Document being edited
     */
    public Document getDocument();

    /**
     * get the ActionMap
     */
    public ActionMap getActionMap();

    /**
     * set the actionMap
     */
    public void setActionMap(ActionMap actions);

    /**
     * return the specific InputMap
     */
    public InputMap getInputMap(int condition);

    /**
     * return the regular InputMap (primary InputMap)
     */
    public InputMap getInputMap();

    /**
     * set the input maps
     * @param condition JComponent.WHEN_DOCUMENT_FOCUSED etc.
     */
    public void setInputMap(int condition, InputMap inMap);

    /**
     * This has the same signature as Component.setCursor, so a Swing component implementing this
     * interface already satisfies it.
     */
    public void setCursor(Cursor cursor);

    /**
     * read the specified stream into the Document
     */
    public void read(InputStream in, Object descr, String contentType) throws IOException;

    /**
     * Overload of read with an extra styles string. Like the three-argument form, it reports read
     * failures as IOException.
     */
    public void read(InputStream in, Object descr, String contentType, String styles) throws IOException;
    
    /**
     * read the specified file into the Document
     */
    public void read(File iFile) throws IOException;

    /**
     * writes the Document to the writer
     */
    public void write(Writer writer) throws IOException;

    /**
     * writes the Document to the output stream
     */
    public void write(OutputStream out) throws IOException;

    /**
     * writes the Document to the file
     */
    public void write(File iFile) throws IOException;

    /**
    * consumer method to set the Document associated with this object
    */
    public void setDocument(Document newDoc);

    /**
     * sets the contentType of this frame
     * e.g. text/m
     */
    public void setContentType(String type);

    /**
     * gets contentType
     * @return string contentType
     */
    public String getContentType();

    /**
     * Used to get the line number background color.
     */
    public Color getLineNumberBackgroundColor();

    /**
     * Used to get the line number foreground color.
     */
    public Color getLineNumberForeColor();

    /**
     * Takes a DocumentEvent and returns a line number. It is paired with getMaxLineFromDocEvent
     * for the other bound of the same event.
     */
    public int getMinLineFromDocEvent(DocumentEvent theEvent);

    /**
     * Counterpart of getMinLineFromDocEvent, called with the same event.
     */
    public int getMaxLineFromDocEvent(DocumentEvent theEvent);

    /**
     * Returns the number of lines in this document
     */
    public int getNumLines();

    /**
     * returns the line height of this object.
     */
    public int getLineHeight();

    /**
     * returns the max ascent of the currently active font
     */
    public int getLineAscent();

    /**
     * start block edit
     */
    public void startBlockEdit();

    /**
     * end block edit
     */
    public void endBlockEdit();

    //---------------- start text referencing methods -----------------

    /**
     * get the line number given a position
     * @param iPos position in character coordinates
     * @return the line number as int
     */
    public int getLineFromPos(int iPos) throws BadLocationException;

    /**
     * get the first non whitespace character position after the given
     * index. If there is no whitespace after this position,
     * it returns the given position.
     * @param iPos the position to start the search
     * @return int the position of the first non whitespace char
     */
    public int getFirstNonWhitespace(int iPos) throws BadLocationException;

    /**
     * get the starting position of the given line
     */
    public int getLineStart(int pos) throws BadLocationException;

    /**
     * get the end of the given line, excluding the end of line marker.
     * @param iLine the line
     */
    public int getLineEndNoEOL(int iLine) throws BadLocationException;

    /**
     * get the maximum position available on a given row
     */
    public int getLineEnd(int pos) throws BadLocationException;

    /**
     * Takes a character position, as getLineEnd does, and declares BadLocationException for
     * positions the document rejects.
     */
    public int getLineEndFromPos(int pos) throws BadLocationException;

    /**
     * gets the complete line in the Document with the given line number.
     * @param iLineno the Document line to get.
     */
    public String getLineText(int iLineno) throws BadLocationException;

    /**
     * gets the complete line in the Document with the give line number. Excludes the end of line marker.
     */
    public String getLineTextNoEOL(int iLineno) throws BadLocationException;

    /**
     * Returns the number of characters in the specified line.
     */
    public int getLineLength(int iLine) throws BadLocationException;

    /**
     * Returns the physical number of characters in the specified line, excluding
     * the occurrence of a eol.
     */
    public int getLineLengthNoEOL(int iLineno) throws BadLocationException;

    /**
     * return the character at the given offset
     */
    public char getCharAt(int offset) throws BadLocationException;

    /**
     * Returns char[] which contains the next len characters from the Document, including eol markers.
     */
    public char[] getChars(int pos, int len) throws BadLocationException;

    /**
     * String overload. Like the char form below, it declares BadLocationException for an offset
     * the document rejects.
     */
    public void insert(int offset, String str) throws BadLocationException;

    /**
     * Char overload of insert, with the same offset rules as the String form.
     */
    public void insert(int offset, char chr) throws BadLocationException;

    /**
     * Declares BadLocationException when offset and length do not fit the document.
     */
    public void delete(int offset, int length) throws BadLocationException;

    /**
     * This replace takes no AttributeSet, unlike the Document-level replace.
     */
    public void replace(int offset, int length, String str) throws BadLocationException;

    /**
     * Whole-text form. Unlike getText(int, int), it declares no checked exception.
     */
    public String getText();

    /**
     * return len characters from the document starting at offset pos
     */
    public String getText(int pos, int len) throws BadLocationException;

    /**
     * gets the text from the document between positions start and end.
     */
    public String getTextStartEnd(int start, int end) throws BadLocationException;

    /**
     * get the document end of line marker
     */
    public String getTerminator();

    /**
    * Returns the document length
   */
    public int getLength();

    /**
     * Returns the total width ( in characters ) of the X characters
     * from the given start position.
     * @param start position of first given character.
     * @param X number of characters including tab expansion to be taken
     *		into width calculations.
     * @return total number of characters inclusive tab expansion.
     */
    public int getTotalWidthInChars(int start, int X) throws BadLocationException;

    /**
     * Get the column number on the passed position.  Be carefull:
     * 1.  The passed position must be positive
     * 2.  Column is zero based
     * 3.  Tabs are taken into account
     * 4.  If the position is on the EOL (\n,\r,\r\n) then it will be equal
     *      to the line length.  In other words the last white-space character
     *      of the line is at getColFromPos(pos)-1
     */
    public int getColFromPos(int pos) throws BadLocationException;

    /**
     * Returns an array of all the locations (start1,end1,start2,end2,...)
     * of given token types in the given position range.  If it picks up a
     * token that spans more than the start or end, it will tighten it to
     * fit inside those constraints.  A null or empty array of token Ids
     * will return a null array of locations.
     *
     * @param startPos start pos of token span
     * @param endPos end pos of token span
     * @param types Array of TokenIDs to find
     */
    public int[] getTokenLocations(int startPos, int endPos, TokenID[] types) throws BadLocationException;

    /**
     * Print the document.
     *
     * @param title print job title
     */
    public void printDocument(String title, int start, int last);

    /**
     * Determine where word starts in relation to the given pos.
     * E.g. for this sentance :
     * 012345678910
     * |abc|xyz|foo|
     * for pos 5, the return value will be 3
     *
     */
    public int getWordStartFromPos(int pos) throws BadLocationException;

    /**
     * Determine where word ends in relation to the given pos.
     * E.g. for this sentance :
     * 012345678910
     * |abc|xyz|foo|
     * for pos 5, the return value will be 6
     */
    public int getWordEndFromPos(int pos) throws BadLocationException;

    /**
     * Determine is the given word is an M reserved keyword.
     */
    public boolean isMReservedKeyword(String word);

    /**
     * Associate a STPBase with a status bar
     */
    public void setClientStatusBar(MJStatusBar iStatusBar);

    /**
     * get the frames context menu
     */
    public MJPopupMenu getContextMenu();

    /**
     * Returns the Swing EditorKit type, so callers see only that API.
     */
    public EditorKit getEditorKit();
}

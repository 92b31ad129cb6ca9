package com.mathworks.mwt.text;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.undo.UndoListener;
import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.util.Assert;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Model for MWTextView
 * <p>
 * A model for a text document.  Contains the model state.  Serves as a factory for views of
 * itself.  Modifications made to the model are reported to its views and listeners.
 */
public class MWTextModel {
    //
    // Constants.
    //
    /**
     * ID of the "Editable" property which is fired when the MWTextModel editable
     * value changes.  The corresponding old and new values will be Boolean objects.
     */
    public static final String EDITABLE_PROPERTY = "Editable";
    private static final int DEFAULT_CAPACITY = 16;
    private static final int DEFAULT_INCREMENT = 256;
    private static final char[] EMPTY_ARRAY = new char[0];

    //
    // New members.
    //
    /**
     * These three simple char arrays are to help reduce the number of 2-byte, one-char
     * arrays.
     */
    private char[] fSingletonArray1;
    private char[] fSingletonArray2;
    private char[] fSingletonArray3;

    /*
     * Pools of cached fonts.
     */
    private static Font[] sFonts = null;
    private static FontMetrics[] sFontMetrics = null;

    private static Font[] sBoldFonts = null;
    private static FontMetrics[] sBoldMetrics = null;

    private static Font[] sItalicFonts = null;
    private static FontMetrics[] sItalicMetrics = null;

    private static Font[] sBoldItalicFonts = null;
    private static FontMetrics[] sBoldItalicMetrics = null;

    //
    // Instance variables.
    //
    private CharBuffer fText;
    private StyleMgr fStyleMgr;
    private LineMgr fLineMgr;
    private TextUndoRelay fUndoRelay;
    private int fCommandNestingDepth;

    // info. about the current default font
    private Font fBoldFont;
    private FontMetrics fBoldMetrics;
    private Font fItalicFont;
    private FontMetrics fItalicMetrics;
    private Font fBoldItalicFont;
    private FontMetrics fBoldItalicMetrics;

    private Font fFont;
    private FontMetrics fFontMetrics;
    private int fFontBaseline;
    private int fFontHeight;
    private int fFontWidth;
    private int fIntlAdjust;
    private boolean fFontMonospaced;
    private boolean fLocaleMonospaced;
    private boolean fEditable;
    private boolean fCRMode;
    private int fSpacesPerTab = 8;

    //
    // Constructors.  MWTextModel(int,int) is the *real* constructor.
    // All other constructors simply call it eventually.
    //
    /**
     * Construct an empty text buffer with the default initial and growth capacities.
     */
    public MWTextModel() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Construct an empty text buffer with the given initial capacity and default growth
     * capacity.
     */
    public MWTextModel(int initialCapacity) {
        this(initialCapacity, DEFAULT_INCREMENT);
    }

    /**
     * Construct an empty text buffer with the given initial and growth capacities.
     */
    public MWTextModel(int initialCapacity,
                       int growthIncrement) {
        //
        // Check validity of arguments.
        //
        if (initialCapacity <= 0) {
            throw new IllegalArgumentException("MWTextModel(int,int): initialCapacity (" + initialCapacity + ") must be > 0");
        }

        if (growthIncrement <= 0) {
            throw new IllegalArgumentException("MWTextModel(int,int): increment (" + growthIncrement + ") must be > 0");
        }

        //
        // Create all of the highest level objects.
        //
        fViews = new Vector();
        fViewsListeners = new Vector();
        fListeners = new Vector();

        //
        // Set up the initial and growth capacities for the managed objects.
        //
        fInitialCapacity = initialCapacity;
        fIncrement = growthIncrement;

        fText = new CharBuffer(fInitialCapacity, fIncrement);
        // The line table starts with about one entry per 40 chars of capacity, but never fewer
        // than 1. The default 16 gives 1, and 4000 gives 100.
        fLineMgr = new LineMgr(this, Math.max(1, fInitialCapacity / 40), 256);
        fStyleMgr = new StyleMgr(this);
        fUndoRelay = new TextUndoRelay(this);
        fEditable = true;

        fText.setGrowthMode(4);

        //
        // Initialize the default font.
        //
        fLocaleMonospaced = Locale.getDefault().getLanguage().equals("en");
        setDefaultFont(Decorations.getFont(0));

        //
        // Instantiate the support for property change notification.
        //
        fPropertyChangeSupport = new PropertyChangeSupport(this);

        //
        // Ensure the newly created model is valid.
        //
        checkValid();
    }

    /**
     * Set whether this text model is operating in Carriage Return mode.
     */
    void setCRMode(boolean crMode) {
        fCRMode = crMode;
    }

    /**
     * Retrieve whether this text model is operating in Carriage Return mode.
     */
    boolean isCRMode() {
        return fCRMode;
    }

    /**
     * Retrieve the number of spaces per tab.  This value is used for nicely aligned
     * output of code containing tabs.  The default is 8.
     *
     * @return the number of spaces between tab-stops, where tab-stops are spaced at every
     * 8th text column by default.
     */
    public int getSpacesPerTab() {
        return fSpacesPerTab;
    }

    /**
     * Set the number of spaces per tab to the specified value.
     *
     * @param spacesPerTab number of space char positions from one tab-stop to another.
     */
    public void setSpacesPerTab(int spacesPerTab) {
        if (spacesPerTab != fSpacesPerTab) {
            fSpacesPerTab = spacesPerTab;
            // Tab width changes the layout of every line, so the whole text is reported as a style
            // change.
            notifyListeners(MWTextEvent.createStyleChangeEvent(this, 0, this.length()));
        }
    }

    /**
     * Returns the width in "number of chars" of the specified text substring.  This is
     * essentially the number of characters that must be rendered on display devices that
     * do not support proportionally spaced fonts.  The substring is bounded inclusively
     * by start pos and exclusively by end pos.
     */
    public int expandedWidthInChars(int startPos, int endPos, int offset) {
        char c;
        int width = 0;
        int l;

        // The offset is the column the substring starts at, so tab stops line up with the whole
        // line. For example, "a\tb" at offset 0 gives 1 + 7 + 1 = 9.
        for (int i = startPos; i < endPos; i++) {
            c = fText.getAt(i);
            if (c == '\t') {
                l = offset + width;
                width += nextTabCol(l) - l;
            } else {
                ++width;
            }
        }

        return width;
    }

    /**
     * Compute the next tab-stop which lies to the right of a text position.
     */
    int nextTabCol(int col) {
        // With zero spaces per tab, a tab advances nothing, and expandedWidthInChars counts it as
        // width 0.
        if (fSpacesPerTab == 0) return col;

        // This is the next multiple of fSpacesPerTab strictly after col. With 8 spaces, col 5
        // gives 8 and col 8 gives 16, so a tab already at a stop still advances a full stop.
        return (col + fSpacesPerTab) - (col % fSpacesPerTab);
    }

    //
    // Property change notification support.
    //
    /**
     * Add a listener to the MWTextModel that listens for property changes.
     *
     * @param listener the property listener to add.
     * @see #removePropertyChangeListener
     * @see #EDITABLE_PROPERTY
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove the listener that was listening for property changes.
     *
     * @param listener the property listener to remove.
     * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Fire a property change notification.
     *
     * @param propertyName name of the property that changed.
     * @param oldObject    old property value.
     * @param newObject    new property value.
     */
    protected void firePropertyChange(String propertyName, Object oldObject, Object newObject) {
        fPropertyChangeSupport.firePropertyChange(propertyName, oldObject, newObject);
    }

    //
    // Attributes.
    //
    /**
     * Returns the number of characters in the text buffer.
     */
    public int length() {
        return fText.length();
    }

    /**
     * Returns the number of lines in the text buffer.
     */
    public int getNumLines() {
        return fLineMgr.getNumLines();
    }

    /**
     * Returns the line number for a given text position.
     */
    public int lineFromPos(int pos) {
        checkPos(pos);

        return fLineMgr.lineFromPos(pos);
    }

    /**
     * Get the text position of a line.
     */
    public int getLineStart(int line) {
        checkLine(line);

        return fLineMgr.getLineStart(line);
    }

    /**
     * Get the text column within the line for the given position.
     */
    public int colFromPos(int pos) {
        checkPos(pos);

        return pos - getLineStart(lineFromPos(pos));
    }

    /**
     * Get the total number of characters in a line including its line terminator.  For the
     * last line this entry extends to the end of the text.
     */
    public int getLineLength(int line) {
        return getLineEnd(line) - getLineStart(line);
    }

    /**
     * Get the number of text columns in the specified line not counting the line
     * terminator.
     */
    public int getLineLengthNoEOL(int line) {
        return getLineEndNoEOL(line) - getLineStart(line);
    }

    /**
     * Get the text position of the start of the next line.
     */
    public int getLineEnd(int line) {
        checkLine(line);

        // The last line has no following line start, so it ends at the end of the text.
        if (line < (getNumLines() - 1)) {
            return getLineStart(line + 1);
        } else {
            return length();
        }
    }

    /**
     * Get the text position of the end of the line not including the line terminator
     * character.
     */
    public int getLineEndNoEOL(int line) {
        return getLineEnd(line) - getTerminatorLength(line);
    }

    /**
     * Retrieves the number of chars the the line terminator comprises in the specified
     * line.  This value will be 0, 1, or 2.   A value of 0 indicates that the line is not
     * terminated.
     *
     * @return the number of chars comprising the terminator (zero if the line is not
     * terminated).
     */
    public int getTerminatorLength(int line) {
        int len = 0;

        //
        // If we have text, then we might have a line terminator.
        //
        int lineEnd = getLineEnd(line);
        // An empty line (start equals end), which can only be the last line, has no terminator and
        // yields 0.
        if (lineEnd != getLineStart(line) && lineEnd > 0) {
            //
            // We have text, so we might have a terminator.  The terminator is
            // one character if it's "\n" or "\r".  It is two characters if it
            // consists of both (in that order).
            //
            char c = fText.getAt(lineEnd - 1);

            if (c == '\r') {
                len = 1;             // Terminator is "\r"
            } else if (c == '\n') {
                len = 1;             // Assume that it's "\n", but ...
                if (lineEnd > 1)      // Need to peek back to see whether
                {
                    // The lineEnd > 1 test keeps the peek at lineEnd - 2 inside the buffer. A
                    // "\r\n" counts as one 2-char terminator only when both chars end this line.
                    if (fText.getAt(lineEnd - 2) == '\r')  // ... we have "\r\n"
                    {
                        len = 2;
                    }
                }
            }
        }

        return len;
    }

    /**
     * Retrieves the current line terminator.
     *
     * @return a String containing the current line terminator.
     */
    public String getTerminator() {
        // The system separator is the fallback until setText or setCharBuffer picks up the text's
        // own terminator.
        if (fLineTerminator == null) {
            fLineTerminator = System.getProperty("line.separator");
        }

        return fLineTerminator;
    }

    /**
     * Get the next text position after the given position.  This method is smart in the
     * sense that it returns the character following a line terminator, and not just the
     * next character in the line, which is consistent with our insistence on unaltering
     * text and using pre-existing line terminators.
     * <p>
     * If the given position is at the end of the file, -1 is returned.
     */
    public int nextPos(int pos) {
        checkPos(pos);

        if (pos == length()) {
            return -1;
        }

        int lineNo = lineFromPos(pos);

        // At the end of a line's text, the step skips the whole terminator. For example, in
        // "ab\r\nc", position 2 goes to 4, never to 3.
        if (pos == getLineEndNoEOL(lineNo)) {
            return pos + getTerminatorLength(lineNo);
        } else {
            return pos + 1;
        }
    }

    /**
     * The positional inverse of nextPos.  The text position of the previous character,
     * but bearing in mind natural text.  FYI, one would usually bracket <code>nextPos</code>
     * and <code>prevPos</code> calls by constraints, to ensure valid values.
     * <p>
     * This method is smart in the sense that at the start of a line it returns the
     * position preceding the previous line's terminator, and not just the previous
     * position, which is consistent with our insistence on unaltering text and using
     * pre-existing line terminators.
     * <p>
     * If the given position is at the start of the text, -1 is returned.
     */
    public int prevPos(int pos) {
        checkPos(pos);

        if (pos == 0)             // Already at the start of the text
        {
            return -1;
        }

        if (colFromPos(pos) > 0)  // We're somewhere in the middle
        {
            return pos - 1;        //    - back up one
        }

        //
        // We're at the beginning of a line.
        // Skip back over the line terminator.
        //
        int lineNo = lineFromPos(pos);
        // At a line start, the step goes back over the previous line's whole terminator. For
        // example, in "ab\r\nc", position 4 goes to 2. Line 0 never gets here, because position 0
        // returned above.
        return pos - getTerminatorLength(lineNo - 1);
    }

    /**
     * MWTextModel is always editable when this method returns true.
     */
    public boolean isEditable() {
        return fEditable;
    }

    /**
     * Sets the editable value.  A value of true indicates the <code>MWTextModel</code>
     * is editable.  A value of false indicates it is not editable.
     *
     * @param editable the new editable value.
     */
    public void setEditable(boolean editable) {
        if (editable == fEditable) {
            return;
        }

        fEditable = editable;
        // The old value is always the opposite of the new one, since equal values returned early.
        firePropertyChange(EDITABLE_PROPERTY, !fEditable ? Boolean.TRUE : Boolean.FALSE, fEditable ? Boolean.TRUE : Boolean.FALSE);
    }

    //
    // Access.
    //
    /**
     * Return the character at a given position.
     */
    public char charAt(int pos) {
        checkPos(pos);

        return fText.getAt(pos);
    }

    /**
     * Same as <code>charAt()</code> except that
     * <ul>
     * <li>Out-of-bounds is not an exception.
     * <li>Out-of-bounds positions return 0xFFFF (all 16 bits set).
     * </ul>
     *
     * @param pos position of the character to retrieve
     * @return character at the given position or 0xFFFF if the position is out of bounds
     */
    public char charAtNoExc(int pos) {
        // Any Throwable from charAt yields 0xFFFF.
        char c = '\uffff';

        try {
            c = charAt(pos);
        } catch (Throwable t) {
            // Already set to 0xFFFF
        }

        return c;
    }

    /**
     * Return the entire contents as a String.
     */
    public String getText() {
        return getText(0, length());
    }

    /**
     * Get the text contained by a given range.
     * <p>
     *
     * @param range the range delimiting the text you wish to retrieve
     * @return String containing the text between start and end
     * @see #getText(int,int)
     */
    public String getText(Range range) {
        return getText(range.getStart(), range.getEnd());
    }

    /**
     * Get the text between positions start and end, in either order.
     *
     * @param start start position
     * @param end   end position
     * @return String containing the text between start and end
     */
    public String getText(int start, int end) {
        checkPos(start);
        checkPos(end);

        // The range may be given in either order; the lower end is always used as the start.
        return fText.toString(Math.min(start, end), Math.max(start, end));
    }

    /**
     * Gets the text on the given line.
     * <p>
     * This line will include the line terminator.
     *
     * @param lineNo the line number to retrieve.
     * @return Line text, including terminators (in line, EOF for last line).
     * @see #getLineTextNoEOL
     */
    public String getLineText(int lineNo) {
        return getText(getLineStart(lineNo), getLineEnd(lineNo));
    }

    /**
     * Gets the text on the given line excluding any line termination chars.
     *
     * @param lineNo the line number to retrieve.
     * @return Line text, excluding terminators (nl or cr+nl).
     * @see #getLineText
     */
    public String getLineTextNoEOL(int lineNo) {
        return getText(getLineStart(lineNo), getLineEndNoEOL(lineNo));
    }

    /**
     * Get a reference (not a copy) to the raw underlying character buffer.
     * <p>
     * The calling method should limit access to this result to the same scope.  Once
     * changes are made to the model, then this reference may well be invalid.
     */
    public char[] getRawCharBuf() {
        // Only the first length() chars of the returned array are text.
        return fText.getRawBuf();
    }

    /**
     * Return the MWTextModel's character buffer.
     *
     * @return the character buffer.
     */
    public CharBuffer getCharBuffer() {
        return fText;
    }

    /**
     * Update the model after the contents of its own character buffer have been set
     * directly.  Only the model's own buffer is accepted; any other buffer is ignored.
     * The buffer is NOT cloned.
     *
     * @param charBuffer the character buffer.
     */
    public void setCharBuffer(CharBuffer charBuffer) {
        // Only the model's own buffer is accepted; after writing into it directly, this must be
        // called to rebuild lines and styles.
        if (charBuffer != fText) {
            return;
        }

        // Determine which line terminator we're using from the first terminator
        // found in the buffer (CR, LF or CRLF).  If none is found, fall back to
        // the system default.
        fLineTerminator = null;
        char[] text = charBuffer.getRawBuf();
        int textLen = charBuffer.length();
        for (int i = 0; i < textLen; i++) {
            // Check for CR.
            if (text[i] == '\r') {
                // The pre-increment consumes the '\n' of a CRLF pair. A '\r' in the last position
                // is taken as a bare CR terminator.
                if (i + 1 < textLen && text[++i] == '\n') {
                    fLineTerminator = "\r\n";
                } else {
                    fLineTerminator = "\r";
                }
                // Setting i past the end ends the loop. Only the first terminator found decides
                // the model's terminator.
                i = textLen + 1;
            } else if (text[i] == '\n') {
                // Check for LF.
                fLineTerminator = "\n";
                i = textLen + 1;
            }
        }

        if (fLineTerminator == null) {
            // Assume the platform specific newline.
            fLineTerminator = getTerminator();
        }

        // For texts of 160 chars or more, the managers are sized for about one line per 40 chars.
        // For example, 4000 chars gives 100 expected lines and a style growth of 200.
        if (textLen >= 160) {
            int expectedLines = textLen / 40;
            fLineMgr.setGrowthFactor(expectedLines);
            fStyleMgr.setGrowthFactor(expectedLines * 2);
        }

        // Set things out.
        MWTextEvent evt = MWTextEvent.createInsertEvent(this, 0, charBuffer.length());
        // The whole buffer is reported as one insert starting at 0. The line and style managers
        // rebuild from it before listeners are told.
        notifyListener(fLineMgr, evt);
        notifyListener(fStyleMgr, evt);
        checkValid();

        // This is done since we now have more than one lines.  Thus, the
        // adjustment to the font baseline is no longer necessary.
        if (getNumLines() > 1) {
            // The baseline adjustment applies only while the text has at most one line, so it is
            // dropped for good once more lines exist.
            fIntlAdjust = 0;
        }

        notifyListeners(evt);
        if (getNumLines() != 0) {
            // After the insert event, a line change (type 7) covers every line from 0.
            notifyListeners(MWTextEvent.createLineChangeEvent(this, 7, 0, getNumLines()));
        }
    }

    /**
     * Set the entire contents of the model with the specified text.
     */
    public synchronized void setText(String newText) {
        // Set the line terminator.
        fLineTerminator = null;
        int len = -1;

        // Only the first '\n' is looked at. If it is preceded by '\r' the text is CRLF, otherwise
        // LF. A bare '\r' counts only when the text has no '\n' at all.
        len = newText.indexOf('\n');
        if (len != -1) {
            if (len > 0 && newText.charAt(len - 1) == '\r') {
                fLineTerminator = "\r\n";
            } else {
                fLineTerminator = "\n";
            }
        } else if (newText.indexOf('\r') != -1) {
            fLineTerminator = "\r";
        } else {
            fLineTerminator = getTerminator();
        }

        // This uses the same sizing rule as setCharBuffer: texts of 160 chars or more expect one
        // line per 40 chars.
        if (newText.length() >= 160) {
            int expectedLines = newText.length() / 40;
            fLineMgr.setGrowthFactor(expectedLines);
            fStyleMgr.setGrowthFactor(expectedLines * 2);
        }

        //
        // Set it.
        //
        replace(0, length(), newText);
    }

    //
    // Search.
    //
    /**
     * Search for a given string starting at the given position and continuing until a match
     * is found or end of text is reached; respect case of the match if requested.
     *
     * @param str  the string to search for.
     * @param pos  the position to start the search.
     * @param sCSm <code>true</code> if the search is case sensitive,
     *             <code>false</code> otherwise.
     * @return The position of the matched string within the model if found, -1 if not.
     */
    public int findString(String str,
                          int pos,
                          boolean sCSm) {
        // The start must be strictly less than length(), so a search starting at the end of the
        // text (or in empty text) returns -1.
        if (pos < 0 || pos > (fText.length() - 1)) {
            return -1;
        }

        int strLen = str.length();
        if (strLen == 0) {
            return -1;
        }
        int i = 0;           // Position (column) on the search string.
        int sCPos = pos;     // Position (point) on the buffer search.
        boolean found = false;
        char cA;
        char cB;

        int fTextLen = fText.length();
        while (!found) {
            // Compare characters, lower-cased if case insensitive.
            cA = str.charAt(i);
            cB = fText.getAt(sCPos++);

            if (!sCSm) {
                cA = Character.toLowerCase(cA);
                cB = Character.toLowerCase(cB);
            }

            if (cB == cA) {
                i++;
            } else if (cB == '\r' && fCRMode) {
                // Skippo.
            } else {
                if (i > 0) {
                    // Backout from head.
                    sCPos -= i;
                }
                // Start over.
                i = 0;
            }

            // The loop ends on a full match or when the text runs out. The match test below is
            // made on i, so a match ending on the last char is still found.
            if (i >= strLen || sCPos >= fTextLen) {
                found = true;
            }
        }

        if (i >= strLen) {
            return sCPos - strLen;
        } else {
            return -1;
        }
    }

    /**
     * Find a string backwards starting from the specified position and continuing until a
     * match is found or beginning of text is reached.  The sense of the search will be
     * case sensitive of the match if requested.
     *
     * @param str  the string to search for.
     * @param pos  the position to start the search.
     * @param sCSm <code>true</code>
     *             if the search is case sensitive <code>false</code>
     *             if it is not.
     * @return The position of the matched string within the model if found, -1 if not.
     */
    public int findStringBackwards(String str,
                                   int pos,
                                   boolean sCSm) {
        if (pos < 0 || pos > (fText.length() - 1)) {
            return -1;
        }

        int strLen = str.length();
        if (strLen == 0) {
            return -1;
        }
        // Matching runs from the last char of the pattern leftwards, starting at text position
        // pos.
        int i = strLen - 1;   // Position (column) on the search string.
        int sCPos = pos;     // Position (point) on the buffer search.
        boolean found = false;
        char cA;
        char cB;

        int fTextLen = fText.length();
        while (!found) {
            // Compare characters, lower-cased if case insensitive.
            cA = str.charAt(i);
            cB = fText.getAt(sCPos--);

            if (!sCSm) {
                cA = Character.toLowerCase(cA);
                cB = Character.toLowerCase(cB);
            }

            if (cB == cA) {
                i--;
            } else if (cB == '\r' && fCRMode) {
                // Skippo.
            } else {
                if (i < strLen) {
                    // Backout from head.
                    sCPos += strLen - i - 1;
                }
                // Start over.
                i = strLen - 1;
            }

            if (sCPos < 0 || i < 0) {
                found = true;
            }
        }

        if (i < 0) {
            // sCPos was decremented past the first matched char, so the match starts one to the
            // right of it.
            return sCPos + 1;
        } else {
            return -1;
        }
    }

    //
    // Font control.
    //
    /**
     * Get the default font used for entering text.
     * <p>
     *
     * @return Default font.
     */
    public Font getDefaultFont() {
        return fFont;
    }

    /**
     * Set the default font.
     */
    public void setDefaultFont(Font f) {
        if (f.equals(fFont)) {
            return;
        }

        //
        // Initialize caches if this has not been done
        // already.
        //
        if (sFonts == null) {
            // The static caches are shared by all models. Slot i of every style array holds the
            // variant of the font in sFonts[i].
            sFonts = new Font[5];
            sFontMetrics = new FontMetrics[5];
            sFonts[0] = f;
            sFontMetrics[0] = Toolkit.getDefaultToolkit().getFontMetrics(f);

            sBoldFonts = new Font[5];
            sBoldMetrics = new FontMetrics[5];
            sItalicFonts = new Font[5];
            sItalicMetrics = new FontMetrics[5];
            sBoldItalicFonts = new Font[5];
            sBoldItalicMetrics = new FontMetrics[5];
        }

        //
        // Retrieve it from our cache if possible.
        //
        for (int i = 0; i < 5; i++) {
            if (f.equals(sFonts[i])) {
                fFontMetrics = sFontMetrics[i];
                break;
            } else {
                if (i + 1 == 5) {
                    fFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(f);
                    break;
                } else if (sFonts[i + 1] == null) {
                    // Add to our cache.
                    sFonts[i + 1] = f;
                    sFontMetrics[i + 1] = Toolkit.getDefaultToolkit().getFontMetrics(f);
                }
            }
        }
        fFont = f;
        fBoldFont = null;
        fBoldMetrics = null;
        fItalicFont = null;
        fItalicMetrics = null;
        fBoldItalicFont = null;
        fBoldItalicMetrics = null;
        fFontBaseline = fFontMetrics.getAscent() + fFontMetrics.getLeading();
        fFontHeight = fFontMetrics.getHeight();
        fFontWidth = fFontMetrics.charWidth('M');
        fFontMonospaced = isMonospaced(fFontMetrics);

        //
        // Adjustment that only affects Mac users with a Japanese locale whose
        // font has a large leading.
        //
        if (PlatformInfo.isMacintosh() && !fLocaleMonospaced && getNumLines() <= 1 &&
                fFontMetrics.getLeading() > fFontMetrics.getMaxAscent() >> 1 &&
                (Locale.getDefault().equals(Locale.JAPAN) ||
                        Locale.getDefault().equals(Locale.JAPANESE))) {
            // The adjustment applies only on the Mac, for a non-English Japanese locale, with at
            // most one line, when leading exceeds half the max ascent. It is then negative. For
            // example, a max ascent of 16 and leading of 10 give 2 - 10 = -8, which shrinks both
            // the baseline and the height by 8.
            fIntlAdjust = (fFontMetrics.getMaxAscent() >> 3) - fFontMetrics.getLeading();
        } else {
            fIntlAdjust = 0;
        }

        notifyListeners(MWTextEvent.createStyleChangeEvent(this, 0, this.length()));
    }

    private boolean isMonospaced(FontMetrics fontMetrics) {
        boolean monospaced = false;
        // Monospacing is only ever detected for an English default locale; in all other locales
        // the answer is false.
        if (fLocaleMonospaced) {
            int mWidth = fontMetrics.charWidth('M');
            int delWidth = fontMetrics.charWidth('\177');
            // A DEL width exactly one more than 'M' is ignored. Then only 'M' and 'i' must match.
            if (delWidth == mWidth + 1) delWidth = 0;

            boolean sameWidth = (mWidth == fontMetrics.charWidth('i') &&
                    (delWidth == 0 || mWidth == delWidth));
            monospaced = sameWidth;
        }
        return monospaced;
    }

    /**
     * Get the baseline of the default font.
     */
    public int getFontBaseline() {
        return fFontBaseline + fIntlAdjust;
    }

    /**
     * Get the width of the default font.<br>
     * It is currently defined to be the width of the uppercase 'M'.
     */
    public int getFontWidth() {
        return fFontWidth;
    }

    /**
     * Get the height of the default font.
     */
    public int getFontHeight() {
        return fFontHeight + fIntlAdjust;
    }

    /**
     * Is the current font monospaced?
     */
    public boolean isFontMonospaced() {
        return fFontMonospaced;
    }

    /**
     * Get the FontMetrics of the default font.
     */
    public FontMetrics getFontMetrics() {
        return fFontMetrics;
    }

    /**
     * Get the FontMetrics for the specified style.
     *
     * @param style the style to get the font metrics for.
     */
    public FontMetrics getStyleMetrics(int style) {
        FontMetrics fontMetrics = null;

        // Bit 0x80 selects bold and 0x40 italic. Both bits together must be tested first, since
        // either single-bit test would also match.
        if ((style & 0xc0) == 0xc0) {
            if (fBoldItalicMetrics == null) {
                setupFontInfo(Font.BOLD | Font.ITALIC, sBoldItalicFonts, sBoldItalicMetrics);
            }
            fontMetrics = fBoldItalicMetrics;
        } else if ((style & 0x80) != 0) {
            if (fBoldMetrics == null) setupFontInfo(Font.BOLD, sBoldFonts, sBoldMetrics);
            fontMetrics = fBoldMetrics;
        } else if ((style & 0x40) != 0) {
            if (fItalicMetrics == null) setupFontInfo(Font.ITALIC, sItalicFonts, sItalicMetrics);
            fontMetrics = fItalicMetrics;
        } else {
            fontMetrics = getFontMetrics();
        }

        return fontMetrics;
    }

    Font getStyleFont(int style) {
        Font styleFont = null;
        if ((style & 0xc0) == 0xc0) {
            if (fBoldItalicFont == null) {
                setupFontInfo(Font.BOLD | Font.ITALIC, sBoldItalicFonts, sBoldItalicMetrics);
            }
            styleFont = fBoldItalicFont;
        } else if ((style & 0x80) != 0) {
            if (fBoldFont == null) setupFontInfo(Font.BOLD, sBoldFonts, sBoldMetrics);
            styleFont = fBoldFont;
        } else if ((style & 0x40) != 0) {
            if (fItalicFont == null) setupFontInfo(Font.ITALIC, sItalicFonts, sItalicMetrics);
            styleFont = fItalicFont;
        } else {
            styleFont = getDefaultFont();
        }

        return styleFont;
    }

    private void setupFontInfo(int style,
                               Font[] fonts,
                               FontMetrics[] fontMetrics) {
        //
        // Find the metrics locally.
        //
        int i;
        // Identity, not equals, is used to find the current font's slot. setDefaultFont assigns
        // fFont from the same object it stores in sFonts.
        for (i = 0; i < sFonts.length; i++) {
            if (fFont == sFonts[i]) {
                break;
            }
        }

        //
        // If the correct index into the static metrics tables was found,
        // retrieve it from there.  Otherwise, do it locally.
        //
        if (i < fonts.length) {
            if (fonts[i] == null) {
                // The style bits are ORed into the base font's style, so an already-bold base font
                // stays bold in the italic variant.
                fonts[i] = new Font(fFont.getName(), fFont.getStyle() | style, fFont.getSize());
                fontMetrics[i] = Toolkit.getDefaultToolkit().getFontMetrics(fonts[i]);
            }

            switch (style) {
                case Font.BOLD:
                    fBoldFont = fonts[i];
                    fBoldMetrics = fontMetrics[i];
                    break;
                case Font.ITALIC:
                    fItalicFont = fonts[i];
                    fItalicMetrics = fontMetrics[i];
                    break;
                case Font.BOLD | Font.ITALIC:
                    fBoldItalicFont = fonts[i];
                    fBoldItalicMetrics = fontMetrics[i];
                    break;
            }
        } else {
            //
            // Instantiate locally.
            //
            switch (style) {
                case Font.BOLD:
                    fBoldFont = new Font(fFont.getName(), fFont.getStyle() | Font.BOLD, fFont.getSize());
                    fBoldMetrics = Toolkit.getDefaultToolkit().getFontMetrics(fBoldFont);
                    break;
                case Font.ITALIC:
                    fItalicFont = new Font(fFont.getName(), fFont.getStyle() | Font.ITALIC, fFont.getSize());
                    fItalicMetrics = Toolkit.getDefaultToolkit().getFontMetrics(fItalicFont);
                    break;
                case Font.BOLD | Font.ITALIC:
                    fBoldItalicFont = new Font(fFont.getName(), fFont.getStyle() | Font.BOLD | Font.ITALIC, fFont.getSize());
                    fBoldItalicMetrics = Toolkit.getDefaultToolkit().getFontMetrics(fBoldItalicFont);
                    break;
            }
        }
    }

    //
    // Mutators.
    // insert(int, char):       Insert 1 char in at pos
    // insert(int, String):     Insert string in at pos
    // insert(int, char[], len) Insert array of chars in at pos
    // delete(Range):           Delete the portion of text referred to by Range
    // delete(int, int):        Delete from start upto (but not including) end
    // replace(...)             i.e., delete followed by insert
    //
    /**
     * Insert the specified text character at the specified position.
     *
     * @param pos  position in the current document indicating where the character is to be
     *             inserted.
     * @param c    character to insert.
     */
    public void insert(int pos, char c) {
        //
        // Singleton version.
        //
        if (fSingletonArray1 == null) {
            fSingletonArray1 = new char[1];
        }
        // The one-char array is reused on every call, and each char entry point has its own array.
        fSingletonArray1[0] = c;
        insert(pos, fSingletonArray1);
    }

    /**
     * Insert the specified text at the specified position.
     *
     * @param pos  position in the current document indicating where the text is to be
     *             inserted.
     * @param str  string of characters to insert.
     */
    public void insert(int pos, String str) {
        //
        // Convenience version.
        //
        insert(pos, str.toCharArray());
    }

    /**
     * Insert the specified text at the specified position.
     *
     * @param pos    position in the current document indicating where the text is to be
     *               inserted.
     * @param newBuf char buffer containing the text to insert.
     * @param len    number of characters from the char buffer to actually insert.
     */
    public void insert(int pos, char[] newBuf, int len) {
        //
        // Convenience version.
        //
        insert(pos, newBuf, 0, len);
    }

    /**
     * Insert the specified text at the specified position.
     *
     * @param pos    position in the current document indicating where the text is to be
     *               inserted.
     * @param newBuf char buffer containing the text to insert.
     * @param offset first position in the char buffer to begin inserting.
     * @param length number of characters from the char buffer, beginning at offset, to
     *               insert.
     */
    public synchronized void insert(int pos, char[] newBuf, int offset, int length) {
        // A zero-length insert returns before any check and sends no event.
        if (length == 0) {
            return;
        }

        checkPos(pos);
        checkValid();

        //
        // Remember the number of lines.  Further below, we see if the number of
        // lines has changed, and if so we generate a line change event.
        //
        int origLineCount = 0;

        // The line count is taken before the buffer changes, so a change in line count can be
        // detected afterwards.
        origLineCount = getNumLines();
        fText.replace(pos, pos, newBuf, offset, length);

        //
        // While change events are suppressed, a single insert event instance
        // is reused.
        //
        MWTextEvent evt;
        if (fSuppressChangeEvents) {
            if (fInsertEvent == null) {
                // While suppressed, one insert event object is reused and re-initialised for each
                // insert. A listener that keeps the event will see its fields change on the next
                // insert.
                fInsertEvent = MWTextEvent.createInsertEvent(this, pos, length);
            } else {
                MWTextEvent.initInsertEvent(fInsertEvent, pos, length);
            }
            evt = fInsertEvent;
        } else {
            evt = MWTextEvent.createInsertEvent(this, pos, length);
        }

        // The line and style managers are updated before any outside listener is told. Listeners
        // can then query line and style positions that already reflect the new text.
        notifyListener(fLineMgr, evt);
        notifyListener(fStyleMgr, evt);
        checkValid();

        // This is done since we now have more than one lines.  Thus, the
        // adjustment to the font baseline is no longer necessary.
        if (getNumLines() > 1) {
            // Once the text has more than one line, the single-line baseline adjustment is
            // cleared.
            fIntlAdjust = 0;
        }

        if (!fSuppressChangeEvents) {
            notifyListeners(evt);

            if (origLineCount != getNumLines()) {
                int lineNo = lineFromPos(pos);
                // The line range runs from the line holding the insertion point to that line plus
                // the number of lines added. For example, inserting two line breaks on line 3
                // reports lines 3 to 5.
                notifyListeners(MWTextEvent.createLineChangeEvent(this, 7, lineNo, (lineNo + (getNumLines() - origLineCount))));
            }
        } else {
            int sz = fViewsListeners.size();
            for (int i = 0; i < sz; i++) {
                MWTextListener tl = (MWTextListener) fViewsListeners.elementAt(i);
                if (tl != null) {
                    notifyListener(tl, evt);
                }
            }
        }
    }

    /**
     * Insert the specified text at the specified position.
     *
     * @param pos    position in the current document indicating where the text is to be
     *               inserted.
     * @param newBuf char buffer containing the text to insert.
     */
    public synchronized void insert(int pos, char[] newBuf) {
        insert(pos, newBuf, newBuf.length);
    }

    /**
     * Delete the text defined by range from the buffer.
     *
     * @param range range of text to delete.
     */
    public synchronized void delete(Range range) {
        delete(range.getStart(), range.getEnd());
    }

    /**
     * Suppress text change events to general listeners; views are still notified.
     * Calls nest and must be balanced by resumeTextEventNotification().
     */
    public void suspendTextEventNotification() {
        fSuppressChangeEvents = true;
        fSuspendTextEventCnt++;
    }

    /**
     * Resume text change events once every suspension has been resumed.
     */
    public void resumeTextEventNotification() {
        fSuspendTextEventCnt--;
        // Clamping to zero means extra resume calls cannot leave the counter negative and block a
        // later suspend.
        if (fSuspendTextEventCnt <= 0) {
            fSuspendTextEventCnt = 0;
            fSuppressChangeEvents = false;
        }
    }

    boolean isTextEventNotificationSuspended() {
        return fSuppressChangeEvents;
    }

    /**
     * Delete text between the specified starting and ending positions.
     *
     * @param start start of the text to be deleted.
     * @param end   end of the text to be deleted.
     */
    public synchronized void delete(int start, int end) {
        // An empty range returns before any check and sends no event.
        if (start == end) {
            return;
        }

        checkPos(start);
        checkPos(end);
        checkValid();

        MWTextEvent evt;
        int startPos = Math.min(start, end);
        int endPos = Math.max(start, end);

        boolean forward = start <= end;
        int origLineCount = 0;

        // The end line is taken before the buffer shrinks, because endPos may lie past the end of
        // the text afterwards. The line-change event below is built from this pre-delete line.
        int endLine = lineFromPos(endPos);
        origLineCount = getNumLines();

        if (fSuppressChangeEvents) {
            // The deleted text is not recorded while events are suppressed.
            String text = null;

            if (fDeleteEvent == null) {
                // While suppressed, one delete event object is reused for every delete and carries
                // no text. Listeners must not keep a reference to it or expect the deleted text.
                fDeleteEvent = MWTextEvent.createDeleteEvent(this, startPos, endPos, forward, text, endLine);
            } else {
                MWTextEvent.initDeleteEvent(fDeleteEvent, startPos, endPos, forward, text, endLine);
            }
            evt = fDeleteEvent;
        } else {
            // The event is built before fText.delete because getText has to read the characters
            // that are about to be removed. The forward flag records whether the caller passed the
            // range in ascending order.
            evt = MWTextEvent.createDeleteEvent(this, startPos, endPos, forward, getText(startPos, endPos), endLine);
        }

        fText.delete(startPos, endPos);
        notifyListener(fLineMgr, evt);
        notifyListener(fStyleMgr, evt);
        checkValid();

        //
        // Generate line change event if necessary.
        //
        if (!fSuppressChangeEvents) {
            notifyListeners(evt);

            if (origLineCount != getNumLines()) {
                // The reported range ends at the old end line and starts that many lines earlier
                // as lines were removed. For example, removing two line breaks with endLine 5
                // reports lines 3 to 5.
                notifyListeners(MWTextEvent.createLineChangeEvent(this, 8, endLine - (origLineCount - getNumLines()), endLine));
            }
        } else {
            int sz = fViewsListeners.size();
            for (int i = 0; i < sz; i++) {
                MWTextListener tl = (MWTextListener) fViewsListeners.elementAt(i);
                if (tl != null) {
                    notifyListener(tl, evt);
                }
            }
        }
    }

    /**
     * Replace text between the two specified positions with the specified character.
     *
     * @param range range of text in the current document to be replaced.
     * @param c     character whose value will fill the specified range of text.
     */
    public void replace(Range range,
                        char c) {
        if (fSingletonArray2 == null) {
            fSingletonArray2 = new char[1];
        }
        fSingletonArray2[0] = c;
        replace(range, fSingletonArray2, 1);
    }

    /**
     * Replace text between the two specified positions with the specified character.
     *
     * @param start start position of the text to be deleted.
     * @param end   end position of the text to be deleted.
     * @param c     character whose value will fill the specified range of text.
     */
    public void replace(int start, int end, char c) {
        //
        // Singleton version.
        //
        if (fSingletonArray3 == null) {
            fSingletonArray3 = new char[1];
        }
        fSingletonArray3[0] = c;
        replace(start, end, fSingletonArray3, 1);
    }

    /**
     * Replace text contained in a Range with the specified string.
     *
     * @param range range in the current document containing the text to be replaced.
     * @param str   characters whose values will replace the specified range of text.
     */
    public void replace(Range range,
                        String str) {
        replace(range, str.toCharArray(), str.length());
    }

    /**
     * Replace text between the two specified positions with the specified string.
     *
     * @param start start position of the text to be deleted.
     * @param end   end position of the text to be deleted.
     * @param str   characters whose values will replace the specified range of text.
     */
    public void replace(int start, int end, String str) {
        replace(start, end, str.toCharArray(), str.length());
    }

    /**
     * Replace the text contained in a Range with the contents of the specified char buffer.
     *
     * @param range range in the current document containing the text to be replaced.
     * @param buf   the character buffer; it's contents will replace the specified range
     *              of text.
     */
    public void replace(Range range,
                        char[] buf) {
        replace(range, buf, buf.length);
    }

    /**
     * Replace the text contained in a Range with the contents of the specified char buffer.
     *
     * @param range range in the current document containing the text to be replaced.
     * @param buf   the character buffer; the specified number of chars from this buffer
     *              will replace the specified range of text.
     * @param len   the number of characters to insert starting from the beginning of the
     *              specified character buffer.
     */
    public synchronized void replace(Range range,
                                     char[] buf,
                                     int len) {
        replace(range.getStart(), range.getEnd(), buf, len);
    }

    /**
     * Replace text between the two specified positions with the the specified number of
     * characters from a given character buffer.
     *
     * @param start start position of the text to be deleted.
     * @param end   end position of the text to be deleted.
     * @param buf   the character buffer; the specified number of chars from this buffer
     *              will replace the specified range of text.
     * @param len   the number of characters to insert starting from the beginning of the
     *              specified character buffer.
     */
    public synchronized void replace(int start, int end, char[] buf, int len) {
        if (start != end) {
            // The flag stops notifyListeners from sending a text-changed event after each of the
            // delete and the insert. A replace produces a single text-changed event at the end
            // instead of two.
            fDeferChangeEvents = true;
            delete(start, end);
        }

        if (buf.length != 0) {
            fDeferChangeEvents = true;
            // The delete has collapsed the range to its lower end, so the insertion goes there
            // whatever order start and end were given in.
            insert(Math.min(start, end), buf, len);
        }

        if (fDeferChangeEvents) {
            fDeferChangeEvents = false;
            if (!fSuppressChangeEvents) {
                notifyListeners(MWTextEvent.createTextChangedEvent(this));
            }
        }
    }

    //
    // END:  Mutators.
    //
    /**
     * These are useful to applications which need to take advantage of the styling
     * capabilities of the model; they belong at this interface to elide any dependencies
     * of the builder on the StyleMgr interface
     */
    StyleMgr getStyleMgr() {
        return fStyleMgr;
    }

    /**
     * Adjust the text model's styles to new set of styles.  This morphing process preserves
     * the style ranges.
     *
     * @param oldStyles style to ask for.
     * @param newStyles style to substitute.
     */
    public void morphStyles(MWStyle[] oldStyles, MWStyle[] newStyles) {
        fStyleMgr.morphStyles(oldStyles, newStyles);
    }

    /**
     * Returns the current number of style runs in the current text model.
     */
    public int numRuns() {
        return fStyleMgr.numRuns();
    }

    /**
     * Get the default/fallback style.
     */
    public MWStyle getDefaultStyle() {
        return fStyleMgr.getDefaultStyle();
    }

    /**
     * Get the style at a position.
     */
    public MWStyle getStyleAt(int pos) {
        return fStyleMgr.getStyleAt(pos);
    }

    /**
     * Get a (read-only) style range for a position.
     * <p>
     * The returned range has the starting and ending positions of the style run
     * containing the given position.
     * <p>
     *
     * @param pos          Position to get style range at.
     * @param resultInOut  Should be null or an instance of StyleRun.
     *                     It will be filled with the style run's information.
     *                     Callers may pass an instance of StyleRun which was
     *                     retrieved by a previous call to this method.
     * @return The range passed in, filled with the run's bounds, or a new StyleRun
     * if null was passed in.
     * @see StyleRun
     */
    public Range getStyleRangeAt(int pos, Range resultInOut) {

        StyleRun result;
        int iRun = runIndexFromPos(pos);

        if (resultInOut instanceof StyleRun) {
            result = (StyleRun) resultInOut;
            fStyleMgr.getStyleRunAt(iRun, result);
        } else {
            result = new StyleRun();
            // A new run is filled when the position lies within a run. Otherwise the fresh
            // StyleRun keeps its default bounds.
            if (iRun < fStyleMgr.numRuns()) fStyleMgr.getStyleRunAt(iRun, result);
            if (resultInOut != null)
                resultInOut.setValues(result.getStart(), result.getEnd());
            else resultInOut = result;
        }

        return resultInOut;
    }

    /**
     * Get the index of the style run containing a given position.
     */
    int runIndexFromPos(int pos) {
        checkPos(pos);
        return fStyleMgr.runIndexFromPos(pos);
    }

    /**
     * Get the style run corresponding to a given style run number.
     */
    StyleRun getStyleRunAt(int iRun, StyleRun result) {
        return fStyleMgr.getStyleRunAt(iRun, result);
    }

    //
    // Style setting:
    //
    /**
     * Set the style of the given text range.
     *
     * @param range range of text to over-write the style of the specified range.
     * @param style style to over-write the style of the pre-existing style of the specified
     *              range of text.
     */
    public void setStyle(Range range, MWStyle style) {
        setStyle(range.getStart(), range.getEnd(), style);
    }

    /**
     * Set the style of the given text range.
     *
     * @param start starting cursor postion.
     * @param end   ending cursor position.
     * @param style style to over-write the style of the pre-existing text (i.e., the style
     *              could indicate that it is now a bold font).
     */
    public void setStyle(int start, int end, MWStyle style) {
        checkPos(start);
        checkPos(end);
        checkValid();

        int stLine = Math.min(start, end);
        int endLine = Math.max(start, end);

        fStyleMgr.setStyle(start, end, style);

        // While deferred, the changed positions are folded into one min/max span. This span is
        // reported as a single event when the last deferral is resumed.
        if (fDeferStyleEvents > 0) {
            fDeferStyleMinPos = Math.min(fDeferStyleMinPos, stLine);
            fDeferStyleMaxPos = Math.max(fDeferStyleMaxPos, endLine);
        } else {
            notifyListeners(MWTextEvent.createStyleChangeEvent(this, stLine, endLine));
        }

        checkValid();
    }

    /**
     * Defers style change notification.
     * <p>
     * Call this method when you want to do stuff to several style ranges at once.  Each
     * call to this method should be met by one later call to
     * resumeStyleChangeNotification().  A single style change event covering the changed
     * range is sent once every deferral has been resumed.
     */
    public void deferStyleChangeNotification() {
        fDeferStyleEvents++;
    }

    /**
     * Sends the style change deferred since deferStyleChangeNotification() once every
     * deferral has been resumed.  Call once for each time deferStyleChangeNotification()
     * has been called; otherwise, notifications will remain held back.
     */
    public void resumeStyleChangeNotification() {
        fDeferStyleEvents--;
        if (fDeferStyleEvents == 0) {
            notifyListeners(MWTextEvent.createStyleChangeEvent(this, fDeferStyleMinPos, fDeferStyleMaxPos));
            // The span is reset once its event is sent, ready for the next deferral.
            fDeferStyleMinPos = fDeferStyleMaxPos = 0;
        }
    }

    /**
     * Method used to support undo/redo.  The passed-in UndoableEdit is added to the undo
     * machinery so that the corresponding edit is made available to the undo mechanism.
     *
     * @param undo the edit to make available to the undo mechanism.
     */
    public void addUndoableEdit(UndoableEdit undo) {
        fUndoRelay.addEdit(undo);
    }

    /**
     * Indicates whether there exists an undoable edit.
     *
     * @return true if an edit is available for undo; otherwise returns false.
     */
    public boolean canUndo() {
        return fUndoRelay.canUndo();
    }

    /**
     * Undo the next available UndoableEdit.
     */
    public void undo() {
        if (fUndoRelay.canUndo()) {
            fUndoRelay.undo();
        }
    }

    /**
     * Indicates whether there exists an redoable edit.
     *
     * @return true if an edit is available for redo; otherwise returns false.
     */
    public boolean canRedo() {
        return fUndoRelay.canRedo();
    }

    /**
     * Redo the next available UndoableEdit.
     */
    public void redo() {
        if (fUndoRelay.canRedo()) {
            fUndoRelay.redo();
        }
    }

    /**
     * Clear the undo history of this model.
     */
    public void clearUndoHistory() {
        fUndoRelay.clearUndoHistory();
    }

    /**
     * Marks the start of an edit command.  Commands may nest; listeners are notified
     * only when the outermost command starts.
     */
    public void startCommand(String name) {
        fCommandNestingDepth += 1;
        // Only the outermost start and end of nested commands reach listeners. startCommand and
        // endCommand calls must be balanced.
        if (fCommandNestingDepth == 1) {
            notifyListeners(MWTextEvent.createCommandStartEvent(this, name));
        }
    }

    /**
     * Insist that the edit command in progress is now at an end.
     */
    public void endCommand() {
        fCommandNestingDepth -= 1;
        if (fCommandNestingDepth == 0) {
            notifyListeners(MWTextEvent.createCommandEndEvent(this));
        }
    }

    /**
     * Returns true if a command is in progress false otherwise.
     *
     * @return true if a command is in progress, otherwise returns false.
     */
    public boolean isCommandInProgress() {
        return fCommandNestingDepth > 0;
    }

    /**
     * Adds to the undo relay the UndoListener passed in so that this undo listener will be
     * notified when un/redo situations change.
     */
    public void addUndoListener(UndoListener listener) {
        fUndoRelay.addUndoListener(listener);
    }

    /**
     * Removes from the undo relay the UndoListener passed in so that this undo listener
     * will no longer be notified when un/redo situations change.
     */
    public void removeUndoListener(UndoListener listener) {
        fUndoRelay.removeUndoListener(listener);
    }

    /**
     * Suspend firing undoable edit events until further notice.
     */
    public void suspendUndoNotification() {
        fUndoRelay.suspendUndoNotification();
    }

    /**
     * Resume firing of undoable edit events.
     */
    public void resumeUndoNotification() {
        fUndoRelay.resumeUndoNotification();
    }

    //
    // View management
    // Construction, re-installation and destruction of views on a model.
    //
    /**
     * Produce a new view on this model.
     *
     * @see MWTextView
     */
    public MWTextView createNewView() {
        return new MWTextView(this);
    }

    public Vector getViews() {
        return fViews;
    }

    public void addView(MWTextView view, MWTextListener listener) {
        fViews.addElement(view);
        fViewsListeners.addElement(listener);
    }

    public boolean removeView(MWTextView view) {
        int idx = fViews.indexOf(view);
        if (idx >= 0) {
            // fViews and fViewsListeners are parallel lists. A view and its listener must always
            // be added and removed at the same index.
            fViews.removeElementAt(idx);
            fViewsListeners.removeElementAt(idx);
        }
        return idx >= 0;
    }

    public MWTextView getActiveView() {
        if (fViews.size() == 0) return null;

        return (MWTextView) fViews.lastElement();
    }

    //
    // View generates this request to sort the list of attached views,
    // such that the most recently focused instance appears last in the list.
    //
    protected synchronized void viewWasActivated(MWTextView view) {
        //
        // Reorder the views such that the passed in view appears at the end
        // of the views vector, unless it is already there.
        //
        int idx = fViews.indexOf(view);
        if (idx >= 0 && idx != fViews.size() - 1) {
            //
            // First order the MWTextView(s).
            //
            fViews.removeElementAt(idx);
            fViews.addElement(view);

            //
            // Order the respective MWTextListener(s).
            //
            Object listener = fViewsListeners.elementAt(idx);
            fViewsListeners.removeElementAt(idx);
            fViewsListeners.addElement(listener);
        }
    }

    /**
     * Add a listener to this TextBuffer object.
     * <p>
     * The listener will be notified of changes as they occur.
     * <p>
     *
     * @param listener Listener to add
     * @see MWTextListener
     */
    public void addTextListener(MWTextListener listener) {
        // A null listener would later cause a failure in notifyListener, so it is rejected here.
        Assert._assert(listener != null);
        fListeners.addElement(listener);
    }

    /**
     * Remove a listener from this TextBuffer object.
     * <p>
     *
     * @param listener Listener to remove
     * @return true if the listener has been successfully removed.
     *         false if it was not in the listener list.
     * @see MWTextListener
     * @see #addTextListener
     */
    public boolean removeTextListener(MWTextListener listener) {
        Assert._assert(listener != null);
        return fListeners.removeElement(listener);
    }

    /**
     * Notify all listeners of a particular event.
     * <p>
     * @param evt the event to send
     */
    private void notifyListeners(MWTextEvent evt) {
        Enumeration eventListeners = fListeners.elements();

        while (eventListeners.hasMoreElements()) {
            notifyListener((MWTextListener) eventListeners.nextElement(), evt);
        }
        int type = evt.getType();

        // Every insert or delete (types 1 and 2) is followed by a text-changed event (type 6) to
        // the same listeners. The exception is while replace defers it, so that it sends its own
        // single one.
        if (!fDeferChangeEvents && (type == 1 || type == 2)) {
            //
            // Deliver a textChange due to a delete or insert.
            //
            MWTextEvent tcEvent = MWTextEvent.createTextChangedEvent(this);
            eventListeners = fListeners.elements();

            while (eventListeners.hasMoreElements()) {
                notifyListener((MWTextListener) eventListeners.nextElement(), tcEvent);
            }
        }
    }

    /**
     * Call the MWTextListener method appropriate to a particular event, with a given Listener and an event.
     * <p>
     * @param listener Particular listener to fire event to.
     * @param evt the event to send.
     */
    private static void notifyListener(MWTextListener listener, MWTextEvent evt) {
        // Event types: 1 insert, 2 delete, 3 style, 4 command start, 5 command end, 6 text
        // changed, 7 and 8 line change. Any other type is dropped silently.
        switch (evt.getType()) {
            case 1:
                listener.textInserted(evt);
                break;

            case 2:
                listener.textDeleted(evt);
                break;

            case 3:
                listener.styleChanged(evt);
                break;

            case 4:
                listener.commandStarted(evt);
                break;

            case 5:
                listener.commandEnded(evt);
                break;

            case 6:
                listener.textChanged(evt);
                break;

            case 7:
            case 8:
                listener.lineChange(evt);
                break;
        }
    }

    protected static class StyleRun extends Range {
        /**
         * Default constructor.
         */
        public StyleRun() {
        }

        /**
         * Constructor which takes an MWStyle, a starting position and an ending position.
         */
        public StyleRun(MWStyle style, int start, int end) {
            super(start, end);
            // A StyleRun made by the default constructor has no style until setStyle is called.
            fStyle = style;
        }

        /**
         * Gets the MWStyle instance.
         */
        public MWStyle getStyle() {
            return fStyle;
        }

        /**
         * Sets the MWStyle instance.
         * <p>
         *
         * @param style the MWStyle instance to set
         */
        public void setStyle(MWStyle style) {
            fStyle = style;
        }

        public String toString() {
            return "[" + fStyle.toString() + "," + getStart() + "," + getEnd() + "]";
        }

        private MWStyle fStyle;
    }

    //
    // Checks on the text model's internal state.
    //
    public final void checkPos(int pos) {
        // A bad position is only reported on stderr; the call goes on with that position. Valid
        // positions run from 0 to length() inclusive.
        if (isBadPos(pos)) {
            System.err.println("Warning: checkPos: Invalid position (" + pos + ") should be in the range [0," + length() + "]");
        }
    }

    public final void checkLine(int line) {
        if (isBadLine(line)) {
            // Line numbers up to and including getNumLines() pass this check.
            System.err.println("\nWarning: checkLine: Invalid line (" + line + ") should be in the range [0," + getNumLines() + "]");
        }
    }

    //
    // Placeholder for the text model's validity check routine.
    //
    private void checkValid() {
    }

    // ============================================================
    // Check ranges / inconsistencies.
    // ============================================================
    private boolean isBadPos(int pos) {
        return pos < 0 || pos > length();
    }

    private boolean isBadLine(int line) {
        return line < 0 || line > getNumLines();
    }

    // =============================================================
    // Init.  Instance.
    // =============================================================
    private int fInitialCapacity; // Space reserved in buffers.
    private int fIncrement; // How much to grow buffers by.

    // == Holders.
    private Vector fViews; // Holds The Views of this model.
    private Vector fViewsListeners; // Holds Corresponding internal listeners.
    private Vector fListeners;   // == Initialized in constructor.
    private PropertyChangeSupport fPropertyChangeSupport;  // Support for firing property changes to property listeners.

    private boolean fSuppressChangeEvents;
    private String fLineTerminator; // For interpreting the input.
    private int fDeferStyleEvents;
    private int fDeferStyleMinPos;
    private int fDeferStyleMaxPos;
    private boolean fDeferChangeEvents;

    private MWTextEvent fDeleteEvent;
    private MWTextEvent fInsertEvent;
    private int fSuspendTextEventCnt;
}

package com.mathworks.mwswing.text;

import com.mathworks.util.IntBuffer;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * The LinedStyledDocument class is a text document that maintains line
 * level information efficiently.  It tracks where each line of text begins.
 * Simple styled text and line number services are available.
 * <p>
 * LinedStyledDocument is a subclass of DefaultStyledDocument that
 * provides basic line level operations.  For more features,
 * the class could be subclassed or the underlying IntBuffer used directly.
 * <p>
 * Line starts are kept in an IntBuffer that allocates storage in chunks.
 * Insertions and removals update the line starts directly and post
 * undoable edits that restore them.
 */

public class LinedStyledDocument extends DefaultStyledDocument 
{
	/**
	 * Constant for the default initial line array capacity.
	 */

	private static final int DEFAULT_LINE_CAPACITY = 16;
	
	/**
	 * Constant for the default line growth increment.
	 */
	private static final int DEFAULT_LINE_INCREMENT = 256;
	
	/**
	 * Line offset table.
	 */
	protected IntBuffer fLineStarts;

	/**
	 * Line cache, last found.
	 */
	protected int fLineCache;

	/**
	 * Constructs a LinedStyledDocument with the default content storage
	 * implementation and a shared content stype support.
	 */
	public LinedStyledDocument() {
		initLineStarts();
	}

	/**
	 * Constructs a LinedStyledDocument with the default content storage
	 * implementation and the given styles.
	 */
	public LinedStyledDocument(StyleContext styles) {
		super(styles);
		initLineStarts();
	}

	/**
	 * Constructs a LinedStyledDocument
	 */

	public LinedStyledDocument(AbstractDocument.Content c, StyleContext styles) {
		super(c, styles);
		initLineStarts();
	}

	/**
	 * Sets up the line table with a single line starting at offset 0.
	 */
	private void initLineStarts() {
		fLineStarts  = new IntBuffer(DEFAULT_LINE_CAPACITY, 
					     DEFAULT_LINE_INCREMENT);
		fLineStarts.setGrowthMode(4);
		// Entry 0 is always 0. Each later entry is the offset just past a '\n', so the table holds
		// one more entry than the document has newlines.
		fLineStarts.append(0);
	}

	/**
	 * Number of lines in the document.
	 */
	public int getLineCount() {
		return fLineStarts.length();
	}

	/**
	 * Offset of the start of a line.
	 */
	public int getLineStart(int line) {
		// A line index past the table maps to the document length.
		if (line < fLineStarts.length())
			return fLineStarts.getAt(line);
		else
			return getLength();
	}

	/**
	 * Offset of the end of a line.
	 * The offset of newline.
	 */
	public int getLineEnd(int line) {
		// A line ends one before the next line's start, which is the offset of its '\n'. For
		// "ab\ncd" the starts are {0,3}: line 0 ends at 2 and line 1 ends at getLength() 5. Both
		// lines have length 2.
		line++;
		if (line < fLineStarts.length())
			return fLineStarts.getAt(line) - 1;
		else
			return getLength();
	}

	/**
	 * Length of a line.
	 * In characters, not including newline.
	 */
	public int getLineLength(int line) {
		return getLineEnd(line) - getLineStart(line);
	}

	public String getLineText(int line) throws BadLocationException {
		return getText(getLineStart(line), getLineLength(line));
	}
	
	/**
	 * Line index from offset in document.
	 */
	public int lineFromOffset(int offset) {
		int numLines = getLineCount();

		// The cached line is bounds-checked because removals can shrink the table below it.
		if (fLineCache < numLines &&
		    offset >= getLineStart(fLineCache) &&
		    ((fLineCache == numLines - 1) ||
		     offset < getLineStart(fLineCache + 1)))
			return fLineCache;

		int hiLine = numLines;
		int loLine = 0;
		int lineNumber = -1;

		// This is a binary search for the last line whose start is <= offset. numLines is at least
		// 1, so the loop runs at least once and never returns -1.
		while (loLine < hiLine) {
			lineNumber = (loLine + hiLine)/2;
			if (offset < getLineStart(lineNumber)) {
				hiLine = lineNumber;
			} else if (lineNumber == numLines - 1) {
				break;
			} else if (offset >= getLineStart(lineNumber + 1)) {
				loLine = lineNumber + 1;
			} else {
				break;
			}
		}

		fLineCache = lineNumber;
		return lineNumber;
	}
	
	/**
	 * Insert some text into this Document and add the start of each
	 * new line to the line offset table.
	 *
	 * @param offset the starting offset >= 0
	 * @param str the string to insert; does nothing with an empty string
	 * @param a the attributes for the inserted content
	 * @exception BadLocationException the given insert position is not a valid 
	 *   position within the document
	 */

	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
	{
		int strLen = str.length();

		if (strLen == 0) {
			return;
		}

		// Count the newlines in the inserted text.

		int newlines = countLines(str);

		// Find the line the insertion starts on.

		int firstLine = lineFromOffset(offset);
		UndoableInsertion undo = new UndoableInsertion(firstLine, strLen, newlines);
		// Only existing lines after firstLine are shifted. The new starts below are computed from
		// offset and must not be bumped. For "ab\ncd" {0,3}, inserting "x\ny" at 1 bumps 3 to 6
		// and then adds 3, giving {0,3,6}.
		bump(firstLine + 1, strLen);

		// Add a line start after each inserted newline.

		if (newlines > 0) {
			firstLine++;
			fLineStarts.insertSpace(firstLine, newlines);

			for (int i = 0; i < strLen; i++) {
				if (str.charAt(i) == '\n')
					fLineStarts.setAt(firstLine++, offset + i + 1);
			}
		}

		// The line table is already updated here, so document listeners notified by the superclass
		// see the new line starts.
		super.insertString(offset, str, a);

		// This is posted after the superclass's own content edit, so an undo manager undoes it
		// before the text and redoes it after.
		fireUndoableEditUpdate(new UndoableEditEvent(this, undo));
	}

	/**
	 * Remove some content from this Document.
	 *
	 * @param offset starting offset >=0
	 * @param length number of characters to remove >=0
	 * @exception BadLocationException the given remove position is not a valid 
	 * position within the document
	 */

	public void remove(int offset, int length) throws BadLocationException
	{
		// Find which lines are affected.  Their starts are removed from
		// the table and saved for the undoable edit we produce.

		int firstline = lineFromOffset(offset);
		int count = getLineCount();
		int stop = offset + length;

		// Moving last to greatest line affected.

		int last = firstline + 1;
		int deletions = 0;
		int[] lda = null;

		// A line vanishes when its start lies in (offset, stop], because its '\n' was removed. For
		// "ab\ncd\nef" {0,3,6}, remove(1,3) drops start 3 and bumps 6 to 3.
		while (last < count &&
		       fLineStarts.getAt(last) <= stop)
			last++;

		if (last > firstline + 1) {
			// Find out which lines were removed.

			deletions = last - (firstline + 1);
			lda = new int[deletions];

			// Removed starts are saved for undo. lda stays null when no line was removed.
			fLineStarts.copyInto(firstline + 1, last, lda, 0);
			fLineStarts.delete(firstline + 1, last);
		}

		// Bump lines.

		bump(firstline + 1, -length);

		// Remove the text from the document content.
		
		super.remove(offset, length);
		fireUndoableEditUpdate(new UndoableEditEvent(this, new UndoableRemoval(firstline, length, lda)));
	}
	
	/**
	 * Count lines in this string.
	 *
	 * @param str input string
	 */

	private int countLines(String str)
	{
		// Count how many lines there were.

		int count = str.length();
		int newlines = 0;

		for (int k = 0; k < count; k++) {
			if (str.charAt(k) == '\n')
				newlines++;
		}

		return newlines;
	}

	/**
	 * Move the position of the following lines.
	 *
	 * @param startline first line affected
	 * @param delta offset sign amount
	 */

	private void bump(int startline, int delta)
	{
		// Update all the lines that follow.

		int numlines = getLineCount();

		for (int k = startline; k < numlines; k++) {
			int linestart = fLineStarts.getAt(k);
			fLineStarts.setAt(k, linestart + delta);
		}
	}

	/**
	 * Undoable operation for line information.
	 * Keeps track of the characters inserted, the line they started
	 * on, and all the line offsets of the interior line starts.
	 */

	private class UndoableLineEdit extends AbstractUndoableEdit {

	    public void die()
	    {
		// Saved starts are discarded once the edit can no longer be undone or redone.
		fStarts = null;	// Could keep it around for undo count, we drop it instead.
	    }
	    
	    public String getPresentationName()
	    {
		return "line renumbering";
	    }
	    
	    /**
	     * Undoing an insertion reads the starts from the table the first time. Later calls reuse
	     * them, then delete them and shift the following lines back.
	     */
	    protected void doRemove()
	    {
		// Remember offsets for those lines.
		
		if (fLineCount > 0) {
		    // Save the starts.
		    
		    if (fStarts == null) {
			fStarts = new int[fLineCount];
			for (int i = 0; i < fLineCount; i++)
			    fStarts[i] = fLineStarts.getAt(fLine + i + 1);
		    }
		    fLineStarts.delete(fLine + 1, fLine + 1 + fLineCount);
		}

		// Bump lines.
    
		bump(fLine + 1, -fCharCount);
	    }

	    /**
	     * Following lines are shifted first. The saved starts already hold post-insertion offsets
	     * and must not be shifted.
	     */
	    protected void doInsert()
	    {
		// Lines below get bumped up.
		
		bump(fLine + 1, fCharCount);

		if (fLineCount > 0) {
		    // Insert the starts.
		    
		    fLineStarts.insert(fLine + 1, fStarts);
		}
	    }

	    int fLine;
	    int fCharCount;
	    int fLineCount;
	    int[] fStarts;
	}
	
	/**
	 * Undoable operation for ordinary insertions.
	 */

	private class UndoableInsertion extends UndoableLineEdit {

	    public UndoableInsertion(int line, int charCount, int lineCount)
	    {
		fLine = line;
		fCharCount = charCount;
		fLineCount = lineCount;
	    }
	    
	    public void undo() throws CannotUndoException
	    {
		super.undo();
		doRemove();
	    }

	    public void redo() throws CannotUndoException
	    {
		super.redo();
		doInsert();
	    }
	}
	
	/**
	 * Undoable operation for ordinary removals.
	 */

	private class UndoableRemoval extends UndoableLineEdit {
	    public UndoableRemoval(int line, int charCount, int[] starts)
	    {
		fLine = line;
		fCharCount = charCount;
		// A removal that spanned no newline records zero lines.
		fLineCount = starts == null ? 0 : starts.length;
		fStarts = starts;
	    }
	    
	    public void undo() throws CannotUndoException
	    {
		super.undo();
		doInsert();
	    }

	    public void redo() throws CannotUndoException
	    {
		super.redo();
		doRemove();
	    }
	}
}

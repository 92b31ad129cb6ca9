/*
 * Cursor over a string of '#'-terminated text fields and single-character marks. getString,
 * skipString, getEntity and getFieldMark each read at offset and move it forward, so callers must
 * read in the order the string was written.
 */
package com.mathworks.toolbox.vr.dialog;

public class VRWorldStringIterator {

	final static char  ENTITY_ROOT    = 'R';
	final static char  ENTITY_NODE_SET= 'S';
	final static char  ENTITY_NODE    = 'N';
	final static char  ENTITY_FIELD   = 'F';
	final static char  ENTITY_REF     = 'E';
	final static char  ENTITY_ROUTE   = 'T';
	final static char  ENTITY_PROTO   = 'P';
	final static char  ENTITY_EXPROTO = 'X';

	final static char  FIELD_CHECKABLE   = '1';
	final static char  FIELD_INACCESSIBLE = 'X';
	final static char  FIELD_CHILDREN    = 'C';


	final static char  TERMINAL_CHAR = '#';

	protected String worldString;

	protected int    offset;

	public VRWorldStringIterator(final String data) {
		worldString = new String(data);
		offset = 0;
	}

	public VRWorldStringIterator(final String data, int startOffset) {
		worldString = new String(data);
		offset = startOffset;
	}

	/**
	 * Returns the text up to the next '#' and moves past that '#', e.g. "Box#S" at 0 gives "Box"
	 * with offset 4; with no '#' left it returns "" and leaves offset unchanged.
	 */
	public String  getString() {
		int    end = worldString.indexOf(TERMINAL_CHAR, offset);
		String theString;
		if (end == -1) return "";

		theString = worldString.substring(offset, end);
		offset = end + 1;

		return theString;
	}
	
	public VRWorldStringIterator skipString() {
		offset = worldString.indexOf(TERMINAL_CHAR, offset) + 1;
		return this;
	}

	public int getOffset()  { return offset; }

	public void skipChar()   { offset++; }

	public boolean isTerminal() { return worldString.charAt(offset) == TERMINAL_CHAR; }

	public char    getEntity()  { return worldString.charAt(offset++); }
	public int getFieldMark()  { return worldString.charAt(offset++); }

}

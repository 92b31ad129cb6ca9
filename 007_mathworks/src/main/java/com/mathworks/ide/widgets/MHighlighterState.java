package com.mathworks.ide.widgets;

/**
 * A highlighter state backed by an <code>MScannerState</code>.
 */
class MHighlighterState implements HighlighterState {
	/**
	 * Each state owns its scanner state; copyFrom copies into this object rather than sharing
	 * another state's object.
	 */
	private MScannerState fMScannerState;
	
	/**
	 * Construct an instance holding no text.
	 * 
	 * @param crIsWhiteSpace
	 *            whether CRs should be treated as whitespace or not.
	 */
    public MHighlighterState(boolean crIsWhiteSpace) {
		fMScannerState = new MScannerState(crIsWhiteSpace);
	}
	
	/**
	 * Construct an instance scanning the given buffer. The buffer is used,
	 * not copied.
	 * 
	 * @param bufToUse
	 *            the text to scan.
	 * @param markToUse
	 *            the first bound of the range to scan.
	 * @param offsetToUse
	 *            the second bound of the range to scan.
	 * @param crIsWhiteSpace
	 *            whether CRs should be treated as whitespace or not.
	 */
    public MHighlighterState(char[] bufToUse, int markToUse, int offsetToUse,
		boolean crIsWhiteSpace)
	{
		fMScannerState = new MScannerState(bufToUse, markToUse, offsetToUse,
			crIsWhiteSpace);
	}
		
	/**
	 * {@inheritDoc}
	 */
    public boolean isAtEndOfFile() {
		return (fMScannerState.isAtEndOfFile());
	}
	
	MScannerState getMScannerState() {
		return (fMScannerState);
	}
	
	/**
	 * Only another MHighlighterState is accepted. Anything else, including null, throws
	 * IllegalArgumentException.
	 */
	void copyFrom(Object origState) {
		if (!(origState instanceof MHighlighterState)) {
			throw(new IllegalArgumentException());
		}
		MHighlighterState o = (MHighlighterState)origState;
		fMScannerState.copyFrom(o.getMScannerState());
	}
	
	int getTokenStart() {
		return (fMScannerState.getTokenStart());
	}

	int getTokenEnd() {
		return (fMScannerState.getTokenEnd());
	}

	int getTokenType() {
		return (fMScannerState.getTokenType());
	}
}

/*
 * Maps scanner token types to seven highlight categories and gives each scanned token the style of
 * its category. The category styles live in static arrays, so every instance reads and changes one
 * shared set. The text-style override and the CR mode belong to each instance. getNextToken copies
 * the caller's state into the target state, advances the scanner on that copy, then picks a style
 * through categoryFromType. The highlight methods pass this object to HighlighterSupport while
 * holding the text model's lock.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Assert;

class MHighlighter implements Highlighter {
	// Category slots:
	// 0 text
	// 1 keyword
	// 2 comment
	// 3 string
	// 4 unterminated string
	// 5 system command
	// 6 error
	private static int[] sCategories;
	/**
	 * Defaults taken from PALETTE: keywords blue, comments the palette green, strings darker red,
	 * unterminated strings the palette purple, system commands darker orange and errors red.
	 */
	private static MWStyle[] sDefaultStyles;
	private static MWStyle[] sStyles;
	/**
	 * When non-null, this replaces the TEXT slot style for tokens scanned by this instance only;
	 * setTextStyle and swapTextStyle set it.
	 */
	private MWStyle fTextStyle= null;
	/**
	 * Passed into each scanner state this highlighter creates, so states built before a change
	 * keep the value they were given.
	 */
	private boolean fCRMode;
	
	static {
		sCategories = new int[] {
			TEXT, KEYWORD, COMMENT,
			STRING, UNTERM_STRING,
			SYSTEM, ERROR,
		};

		sDefaultStyles = new MWStyle[] {
			// 0
			PALETTE[0],
			// 1
			PALETTE[6],
			// 2
			PALETTE[4],
			// 3
			PALETTE[8],
			// 4
			PALETTE[7],
			// 5
			PALETTE[9],
			// 6
			PALETTE[1],
		};
		// The working set starts as a separate array, so replacing a slot with setStyle leaves the
		// defaults array unchanged, though both arrays first refer to the same MWStyle objects.
		sStyles = sDefaultStyles.clone();
	  
		Assert._assert(sCategories.length == sStyles.length);
	}

    public String[] getCategories() {
		String[] strs = new String[sCategories.length];
		for (int i = 0; i < sCategories.length; ++i) {
			strs[i] = Highlighter.CATEGORIES[sCategories[i]];
		}
		return strs;
	}

    public MWStyle[] getStyles() {
		MWStyle[] clrs = new MWStyle[sCategories.length];
		for (int i = 0; i < sCategories.length; ++i) {
			// Each entry is cloned, so callers can edit the returned styles without touching the
			// shared set.
			clrs[i]= (MWStyle)sStyles[i].clone();
		}
		return clrs;
	}
	
	public MWStyle[] getDefaultStyles() {
		MWStyle[] clrs = new MWStyle[sCategories.length];
		for (int i = 0; i < sCategories.length; ++i) {
			clrs[i] = (MWStyle)sDefaultStyles[i].clone();
		}
		return clrs;
	}
	
    public MWStyle getStyle(int index) {
		if (index < 0 || index >= Highlighter.NUM_CATEGORIES) {
			throw(new IllegalArgumentException());
		}
	    // Unlike getStyles, this returns the shared style object itself rather than a clone.
	    return sStyles[index];
	}
	
    public MWStyle getStyle(String category) {
		// A result of -1 from indexFromCategory is treated as an unknown category and rejected.
		int index = HighlighterSupport.indexFromCategory(category);
		if (index == -1) {
			throw(new IllegalArgumentException());
		}
	    return sStyles[index];
	}
	
    public void setStyle(String category, MWStyle style) {
		if (style == null) {
			throw(new IllegalArgumentException());
		}
		int index = HighlighterSupport.indexFromCategory(category);
		if (index == -1) {
			throw(new IllegalArgumentException());
		}
	    // A clone is stored, so later changes to the caller's object don't alter highlighting.
	    sStyles[index]= (MWStyle)style.clone();
	}
	
    public void setStyles(MWStyle[] styles) {
		// Every entry is checked before any is copied, so a bad array leaves the current styles
		// untouched.
		if (styles.length != sCategories.length) {
			throw(new IllegalArgumentException());
		}
		for (int i = 0; i < sCategories.length; ++i) {
			if (styles[i] == null) {
				throw(new IllegalArgumentException());
			}
		}
		MWStyle[] newStyles = new MWStyle[sCategories.length];
		for (int i = 0; i < sCategories.length; ++i) {
			newStyles[i] = (MWStyle)styles[i].clone();
		}
		// The array reference is replaced in one step, which changes the styles for every instance
		// at once.
		sStyles = newStyles;
	}
	
	public MWStyle[] swapHighlightStyles(MWStyle[] styles) {
        MWStyle[] oldStyles;
		if( styles == null ) {
            oldStyles = MHighlighter.sStyles;
		} else if( styles.length == MHighlighter.sStyles.length ) {
		    oldStyles = MHighlighter.sStyles;
			// The given array is stored without copying and only its length is checked, so later
			// edits to it show up in highlighting for every instance.
			MHighlighter.sStyles = styles;
		} else {
            oldStyles = null;
		}
        return( oldStyles );
	}
    
	public MWStyle swapTextStyle(MWStyle newTextStyle) {
		MWStyle oldTextStyle = fTextStyle;
		fTextStyle = newTextStyle;
		return oldTextStyle;
	}

	public void setCRIsWhiteSpace(boolean crIsWhiteSpace) {
		fCRMode = crIsWhiteSpace;
	}
	
    public HighlighterState createState() {
		return(new MHighlighterState(fCRMode));
	}
    
    public HighlighterState createState(char[] chars, int first, int last) {
		return(new MHighlighterState(chars, first, last, fCRMode));
	}
    
    public void getNextToken(HighlighterState origState,
		HighlighterToken token, HighlighterState newState)
	{
		if (token == null) {
			throw(new IllegalArgumentException());
		}
		if (!(origState instanceof MHighlighterState)
		|| !(newState instanceof MHighlighterState))
		{
			throw(new IllegalArgumentException());
		}
		MHighlighterState origMState = (MHighlighterState)origState;
		MHighlighterState newMState = (MHighlighterState)newState;
		// The scan runs on the copy, so origState is left where it was and the caller can keep it
		// to rescan from.
		newMState.copyFrom(origMState);
		MScanner.getNextToken(newMState.getMScannerState());
		int category = categoryFromType(newMState.getTokenType());
		// Only the TEXT category uses the per-instance override; tokens in any other category take
		// the shared slot style.
		if(category == TEXT && fTextStyle != null) {
			token.setStyle(fTextStyle);
		} else {
			token.setStyle(sStyles[category]);
		}
        token.setStart(newMState.getTokenStart());
        token.setEnd(newMState.getTokenEnd());
	}
	
    public void setTextStyle(MWStyle newTextStyle) {
		fTextStyle = newTextStyle;
	}

    
    // highlighting methods synchronized on the text model
    public void highlight(MWTextModel doc, int startOfInsert, int insertLength) {
        // The model's monitor is held for the whole pass, so other code that synchronizes on the
        // same model waits until the recolor finishes.
        synchronized (doc)
        {
            HighlighterSupport.highlight(this, doc, startOfInsert, insertLength);
        }
    }

    public void highlightRange(MWTextModel doc, int startOfInsert, int endOfInsert) {
        synchronized (doc)
        {
            HighlighterSupport.highlightRange(this, doc, startOfInsert, endOfInsert);
        }
    }


    // Maps a scanner token type to a highlighter category.
    private int categoryFromType(int tokenType) {
		// Types not listed fall to TEXT, as 34 does explicitly; for example 56 or 64 give KEYWORD,
		// 55 gives COMMENT and 60 gives UNTERM_STRING.
		switch (tokenType) {
			case 33:
				return SYSTEM;
			case 34:
				return TEXT;
			case 36:
				return STRING;
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 56:
			case 64:
			case 65:
				return KEYWORD;
			case 55: 
			case 63:
				return COMMENT;
            case 58:
            case 59:
            case 61:
				return ERROR;
			case 60:
				return UNTERM_STRING;
			default:
				return TEXT;
		}
	}
}

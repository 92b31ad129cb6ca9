package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextModel;

import java.awt.Color;

/**
 * <code>Highlighter</code> provides an interface for M-File token highlighting.
 *
 */
public interface Highlighter {
	/**
	 * <code>TEXT</code> represents generic program text.
	 * 
	 * @see #getCategories
	 */
    int TEXT = 0;

	/**
	 * <code>KEYWORD</code> represents a keyword like <code>function</code> or
	 * <code>for</code>.
	 * 
	 * @see #getCategories
	 */
    int KEYWORD = 1;

	/**
	 * <code>COMMENT</code> represents a comment.
	 * 
	 * @see #getCategories
	 */
    int COMMENT = 2;

	/**
	 * <code>STRING</code> represents a delimited string.
	 * 
	 * @see #getCategories
	 */
    int STRING = 3;

	/**
	 * <code>UNTERM_STRING</code> represents an unterminated string.
	 * 
	 * @see #getCategories
	 */
    int UNTERM_STRING = 4;

	/**
	 * <code>SYSTEM</code> represents a system command.
	 * 
	 * @see #getCategories
	 */
    int SYSTEM = 5;

	/**
	 * <code>ERROR</code> represents a syntax error.
	 * 
	 * @see #getCategories
	 */
    int ERROR = 6;

	/**
	 * <code>NUM_CATEGORIES</code> is the number of (parallel) highlighter
	 * categories.
	 * 
	 * @see #getCategories
	 */
    int NUM_CATEGORIES = 7;

	/**
	 * <code>CATEGORIES</code> is the list of highlighter category names.
	 * 
	 * @see #getCategories
	 */
    String CATEGORIES[] = new String[] {
	    "Text",
	    "Keywords",
	    "Comments",
	    "Strings",
	    "Unterminated strings",
	    "System commands",
	    "Errors",
    };

    /**
     * Interface fields are implicitly public, static and final, so these colors, CATEGORIES and
     * PALETTE are single instances shared by every implementation. The constants TEXT to ERROR are
     * indices into CATEGORIES, and NUM_CATEGORIES equals its length of 7. MHighlighter checks
     * style indices against NUM_CATEGORIES, so a new category needs a name, a constant and a
     * larger count together.
     */
    Color purple = new Color(160, 32, 240);

    /**
     * PALETTE layout: index 0 is MWStyle(true), and 1 to 7 are the bright colors from red to
     * purple. 8 to 14 are their darker() forms in the same order, then come 15 black, 16 gray, 17
     * light gray and 18 white. MHighlighter picks its defaults by these indices, so inserting or
     * reordering entries changes its default colors.
     */
    Color green = new Color(34, 139, 34);

    /**
	 * <code>PALETTE</code> is the palette of colors available for
	 * highlighting: a set of bright colors, their darker counterparts, and
	 * black, gray, light gray and white.
	 */
    MWStyle[] PALETTE = {
		// bright colors
		new MWStyle(true),
		new MWStyle(Color.red),
		new MWStyle(Color.orange),
		new MWStyle(Color.yellow),
		new MWStyle(Highlighter.green),
		new MWStyle(Color.cyan),
		new MWStyle(Color.blue),
		new MWStyle(Highlighter.purple),

		// darker colors
		new MWStyle(Color.red.darker()),
		new MWStyle(Color.orange.darker()),
		new MWStyle(Color.yellow.darker()),
		new MWStyle(Highlighter.green.darker()),
		new MWStyle(Color.cyan.darker()),
		new MWStyle(Color.blue.darker()),
		new MWStyle(Highlighter.purple.darker()),
		new MWStyle(Color.black),
		new MWStyle(Color.gray),
		new MWStyle(Color.lightGray),
		new MWStyle(Color.white),
	};

    /**
     * Return a list of MATLAB m-file categories. Example: "Comments", "Keywords".
     */
    String[] getCategories();

    /**
     * Return the current category-to-color/font mappings.
     */
    MWStyle[] getStyles();

    /**
     * Return the default category-to-color/font mappings.
     */
    MWStyle[] getDefaultStyles();

    /**
     * Return the color/font mapping for a given category index. An index of
     * 0 is the color of uncategorized text.
     *
     * @see #getCategories
     */
    MWStyle getStyle(int index);

    /**
     * Return the color/font mapping for a given category. 
     *
     * @see #getCategories
     */
    MWStyle getStyle(String category);

    /**
     * Set the colors and font of a category.
     *
     * @see #getCategories
     */
    void setStyle(String category, MWStyle style);

    /**
     * Set the colors and fonts of all the M-file categories. The
     * <code>styles</code> array must have the same length as the
     * categories array.
     *
     * @see #getCategories
     */
    void setStyles(MWStyle[] styles);
    
    /**
     * Set the color and font of uncategorized program text.
     * @param style color and font to change uncategorized text to.
     */
    void setTextStyle(MWStyle style);
    
    /**
	 * Swap out the current set of category-to-color/font mappings for a new
	 * one. Returns the old set of styles unless <code>styles</code> is
	 * <code>null</code>, in which case the current set is returned and
	 * nothing is changed.
	 * 
	 * @param styles
	 *            the new color/font array.
	 * @return the old color/font array, or <code>null</code> if
	 *         <code>styles</code> does not have the expected length.
	 */
    public abstract MWStyle[] swapHighlightStyles( MWStyle[] styles );
    
	/**
	 * Set or clear the override text color/font. When set, the text color/font is
	 * the color/font used for the TEXT category instead of the style in slot
	 * 0 of the highlight styles.
	 * 
	 * @param newTextStyle
	 *            the new text style, or null to clear it.
	 * @return the old text style, or null if none was set.
	 */
    public abstract MWStyle swapTextStyle( MWStyle newTextStyle );
    
	/**
	 * Allocate a new lexical analysis state in the initial state of the
	 * Highlighter.
	 * 
	 * @return a new <code>HighlighterState</code> for this highlighter.
	 */
    public abstract HighlighterState createState();

    /**
	 * Allocate a new lexical analysis state for the given range of
	 * <code>chars</code>.
	 * 
	 * @return a new <code>HighlighterState</code> for this highlighter.
	 */
    public abstract HighlighterState createState(char[] chars, int initialOffset, int previousOffset);

    /**
	 * Scan the next token following <code>state</code>. The resulting state
	 * is written into <code>nextState</code>, and the style and bounds of the
	 * scanned token into <code>token</code>.
	 * 
	 * @param state
	 *            the current position in the stream of tokens.
	 * @param token
	 *            receives the style, start and end of the scanned token.
	 * @param nextState
	 *            where to write the new state.
	 */
    public abstract void getNextToken(HighlighterState state,
	    HighlighterToken token, HighlighterState nextState);

    /**
     * Highlight/recolor the given MWTextModel containing the range starting at
     * <code>startOfInsert</code> and including <code>insertLength</code>
     * characters.
     * Should be called on a text object after that object has (just) had text inserted
     * into it.
     */
    void highlight(MWTextModel doc, int startOfInsert, int insertLength);

    /**
     * Highlight a range of modified text.
     */
	void highlightRange(MWTextModel doc, int startOfInsert, int length);
}

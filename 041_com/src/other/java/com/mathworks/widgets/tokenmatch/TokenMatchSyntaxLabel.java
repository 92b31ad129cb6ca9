package com.mathworks.widgets.tokenmatch;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.ArrayUtils;
import com.mathworks.widgets.SyntaxTextLabel;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A label that shows text with syntax coloring.
 * It also allows highlighting of a subset of the text string.
 */
public class TokenMatchSyntaxLabel extends MJLabel {
    public enum ShowLocation {
	SHOW_LEFT, SHOW_RIGHT, SHOW_COMPLETE_LINE_LEFT, SHOW_COMPLETE_LINE_RIGHT
    }

    public enum SetTextResult {
	SUCCESS_PARTIAL_LINE, SUCCESS_COMPLETE_LINE, NOT_ENOUGH_ROOM
    }

    private int[] fMarkRegion; // Is null when no mark
    private boolean fUnderlineMarkedRegion; // is underline or highlight display
    private Color fHighlightColor; // marked region highlight color
    private Color fSelectedTextColor; // marked region text color
    private String fLineNumber;

    protected Object[] fTokens;

    private static final int BORDER_GAP = 2;

    public TokenMatchSyntaxLabel() {
	super();

	// Don't render the text as HTML.
	putClientProperty("html.disable", Boolean.TRUE);

	setOpaque(true);

	Border outside = BorderFactory.createLineBorder(UIManager.getColor("ToolBar.shadow"), BORDER_GAP);
	Border inside = BorderFactory.createEmptyBorder(BORDER_GAP, BORDER_GAP, BORDER_GAP, BORDER_GAP);
	Border complete = BorderFactory.createCompoundBorder(outside, inside);
	setBorder(complete);

	setupDefaults();
    }// TokenMatchSyntaxLabel

    private void setupDefaults() {
	fMarkRegion = null;
	fUnderlineMarkedRegion = true;
	fHighlightColor = getBackground();
	fSelectedTextColor = getForeground();
	fLineNumber = "";
	fTokens = null;
    }

    // Override so that we have a different UI, when the UI gets updated.
    public void updateUI() {
	// The custom UI is installed on every look-and-feel update, so mark and token painting is
	// kept.
	setUI(new PaintedBasicLabelUI());
    }

    public void setStyleUnderline() {
	fUnderlineMarkedRegion = true;
    }

    public boolean isStyleUnderline() {
	return (fUnderlineMarkedRegion);
    }

    public void setStyleHighlighted(Color inBG, Color inFG) {
	fUnderlineMarkedRegion = false;
	fHighlightColor = inBG;
	fSelectedTextColor = inFG;
    }

    public int[] getMarkCharPositions() {
	if (fMarkRegion == null)
	    return (null);

	// A copy is returned so callers cannot change the stored mark.
	return (new int[] { fMarkRegion[0], fMarkRegion[1] });
    }

    public void clearMarks() {
	fMarkRegion = null;
	repaint();
    }

    public int getLineNumberWidth() {
	return (getFontMetrics(getFont()).stringWidth(fLineNumber));
    }

    private static int getCompleteBorderGap() {
	// The line border plus the empty border inside it.
	return (2 * BORDER_GAP);
    }

    public void setText(String inText) {
	setupDefaults();
	super.setText(inText, false);
    }// setText

    public SetTextResult setTextProperties(String inText, Tokenizer inPrimaryTokenizer, Rectangle inViewportBounds, ShowLocation inShowLocation) {
	return setTextProperties(null, inText, inPrimaryTokenizer, inViewportBounds, inShowLocation);
    }

    /** See the version of setTextProperties below */
    public SetTextResult setTextProperties(int[] inMarks, String inText, Tokenizer inPrimaryTokenizer, Rectangle inViewportBounds, ShowLocation inShowLocation) {
	// The whole string is displayed, and -1 means no line number.
	return setTextProperties(inMarks, inText, 0, inText.length(), -1, inPrimaryTokenizer, inViewportBounds, inShowLocation);
    }// setTextProperties

    /**
     * Set all the properties of the text label. The text will
     * be colored according to the tokens of inPrimaryTokenizer.
     * @param inMarks is either null for no Marks, or a two element
     * array identifying the starting and ending character position
     * to be highlighted in the text. Note that these indices are
     * absolute indices in the context of the entire text string, not
     * relative to inStartIndex.
     * @param inText is the the entire context that the text is happening
     * with.
     * @param inStartIndex is where in inText the text to display starts.
     * @param inEndIndex is where in inText that the text to display ends.
     * @param inLineNumber is the line number of this particular piece of text, or -1 for none.
     * @param inPrimaryTokenizer is the Tokenizer to use.
     * @param inViewportBounds is the visible viewport for the text. It is the responsibility
     * of the method caller to extract this information before making the call.
     * @param inShowLocation describes where this text will be placed (to the right or left
     * of a viewport location, or as a complete line).
     * @return whether a partial line or the complete line is shown, or that there is not enough room.
     */
    public SetTextResult setTextProperties(int[] inMarks, String inText, int inStartIndex, int inEndIndex, int inLineNumber, Tokenizer inPrimaryTokenizer, Rectangle inViewportBounds, ShowLocation inShowLocation) {
	assert (inStartIndex < inEndIndex) : "endIndex must be greater than startIndex";
	assert (inEndIndex <= inText.length()) : "endIndex must be less than or greater to complete line length";
	assert (inStartIndex >= 0) : "startIndex can't be negative";
	assert (inViewportBounds != null) : "viewportBounds cannot be null";

	// Set up so we can manipulate the text in any way we like.
	String actualText= inText.substring(inStartIndex, inEndIndex);
	int actualTextStringWidth = getFontMetrics(getFont()).stringWidth(actualText);

	// The showLocation that will be returned by this function.
	ShowLocation returnShowLocation = inShowLocation;

	// Marks information
	int[] tempMarks = null;
	if (inMarks != null) {
	    assert (inMarks.length == 2) : "marks must be null or of length 2";
	    assert (inMarks[0] >= inStartIndex) : "marks can't be before start of text";
	    assert (inMarks[1] <= inEndIndex) : "marks can't be after end of text";
	    assert (inMarks[0] < inMarks[1]) : "marks must be increasing";
	    tempMarks = new int[2];
	    tempMarks[0] = inMarks[0];
	    tempMarks[1] = inMarks[1];
	}

	// The viewport and the screen region.
	int VPLeft = inViewportBounds.x;
	int VPRight = VPLeft + inViewportBounds.width;
	// Bounds span all monitors, so text may extend onto a neighboring screen.
	int vsBoundsLeft = WindowUtils.getVirtualScreenBounds().x;
	int vsBoundsRight = vsBoundsLeft + WindowUtils.getVirtualScreenBounds().width;

	// Position all the pieces of the text properly that will finally compose it.
	// These will be concatanated at the end of this function to render
	// the label.
	String leftEllipses = "";
	String rightEllipses = "";
	// Truncate from the appropriate side to fit in the space.
	// If the mark needs to be shown, but doesn't fit, then just show
	// the whole line. If it still doesn't fit, then return NOT_ENOUGH_ROOM
	// and don't display the label.
	if (inShowLocation == ShowLocation.SHOW_COMPLETE_LINE_LEFT || inShowLocation == ShowLocation.SHOW_COMPLETE_LINE_RIGHT) {
	    // Positioning already handled.
	} else if (inShowLocation == ShowLocation.SHOW_LEFT && VPLeft - actualTextStringWidth < vsBoundsLeft) {
	    // This location won't fit when extended to the left.
	    // Truncate based on the space against the viewport.
	    int newEndIndex = inEndIndex - truncateText(true, actualText, actualText.length(), VPLeft - vsBoundsLeft);

	    if (cantTruncateRight(inStartIndex, newEndIndex, tempMarks)) {
		returnShowLocation = ShowLocation.SHOW_COMPLETE_LINE_LEFT;
	    } else {
		inEndIndex = newEndIndex;
		rightEllipses = "...";
		actualText = inText.substring(inStartIndex, inEndIndex);
	    }
	} else if (inShowLocation == ShowLocation.SHOW_RIGHT && vsBoundsRight - VPRight - actualTextStringWidth < 0) {
	    // The right won't fit. Truncate the beginning.
	    int newStartIndex = inStartIndex + truncateText(false, actualText, 0, vsBoundsRight - VPRight);
	    if (cantTruncateLeft(newStartIndex, inEndIndex, tempMarks)) {
		// Set to show the complete right.
		returnShowLocation = ShowLocation.SHOW_COMPLETE_LINE_RIGHT;
	    } else {
		inStartIndex = newStartIndex;
		leftEllipses = "...";
		actualText = inText.substring(inStartIndex, inEndIndex);
	    }
	}

	// Place to hold the line number.
	String inLineNumberAndSpace = "";

	// A line number is shown only when the complete line is shown.
	if (inLineNumber != -1) {
	    if (returnShowLocation == ShowLocation.SHOW_COMPLETE_LINE_LEFT || returnShowLocation == ShowLocation.SHOW_COMPLETE_LINE_RIGHT) {
		inLineNumberAndSpace = String.valueOf(inLineNumber) + " ";
	    }
	}

	// A complete line may still not fit between the viewport and the screen edge.
	// Truncate it if needed, or give up if the marks would be cut off.
	if (returnShowLocation == ShowLocation.SHOW_COMPLETE_LINE_LEFT || returnShowLocation == ShowLocation.SHOW_COMPLETE_LINE_RIGHT)
	    if (VPLeft + actualTextStringWidth > vsBoundsRight) {
		// A complete line is measured from the viewport's left edge to the screen's right edge in
		// both the left and the right case.
		if (returnShowLocation == ShowLocation.SHOW_COMPLETE_LINE_LEFT) {
		    int newEndIndex = inEndIndex - truncateText(true, actualText, actualText.length(), vsBoundsRight - VPLeft);
		    if (cantTruncateRight(inStartIndex, newEndIndex, tempMarks))
			return (notEnoughRoom());
		    inEndIndex = newEndIndex;

		    rightEllipses = "...";
		    actualText = inText.substring(inStartIndex, inEndIndex);
		} else {
		    // return will be complete right.
		    int newStartIndex = inStartIndex + truncateText(false, actualText, 0, vsBoundsRight - VPLeft);
		    if (cantTruncateLeft(newStartIndex, inEndIndex, tempMarks))
			return (notEnoughRoom());
		    inStartIndex = newStartIndex;
		    leftEllipses = "...";
		    actualText = inText.substring(inStartIndex, inEndIndex);
		}
	    }

	// Set the text displayed in this control.
	String allText = inLineNumberAndSpace + leftEllipses + actualText + rightEllipses;
	// setText runs setupDefaults, which clears the marks, the tokens and the line number and
	// resets the style to underline. The fields below must be set after this call, and any
	// highlight style must be applied again after each setTextProperties.
	setText(allText);

	// Set line number and shift the marks to positions in the displayed text
	fLineNumber = inLineNumberAndSpace;
	// Converts the marks from absolute inText indices to indices in the displayed string. For
	// example, with inStartIndex 10, a line number "12 " and a left ellipsis, the offset is 3 + 3
	// - 10 = -4, so a mark at 15 becomes 11.
	adjustMarks(fLineNumber.length() + leftEllipses.length() - inStartIndex, tempMarks);

	// Set the mark state.
	fMarkRegion = tempMarks;

	// Handle tokenizing, which are specified in indices on the original inText
	// string. Convert these to be started at 0 for the place where we want
	// to do the tokenizing.
	Object[] allTokens = SyntaxTextLabel.getStringTokens(inText, inPrimaryTokenizer);

	List /* Integer */areaList = new ArrayList();
	List /* String */colorList = new ArrayList();

	// The line number, if present, is its own area at 0 with a null color, so it is not syntax
	// colored.
	int currentIndex = fLineNumber.length();
	if (currentIndex > 0) {
	    areaList.add(Integer.valueOf(0));
	    colorList.add(null);
	}

	if (leftEllipses.length() > 0) {
	    areaList.add(Integer.valueOf(currentIndex));
	    colorList.add(null);
	    currentIndex += leftEllipses.length();
	}

	boolean foundFirst = false;
	// allTokens holds two parallel arrays: area start offsets and their color names.
	int[] areaNumbers = (int[])allTokens[0];
	String[] colorNames = (String[])allTokens[1];

	// Set the tokens for the region of interest, in a way that shifts everything over
	// to fit in with the ellipses, etc.
	for (int loopA = 0; loopA != areaNumbers.length; loopA++) {
	    int whereAreaIsAt = areaNumbers[loopA];

	    // Tokens that start at or past inEndIndex begin outside the displayed text, so they are
	    // skipped.
	    if (whereAreaIsAt < inEndIndex) {
		// Token offsets are mapped into display positions. A token that starts before inStartIndex
		// maps below currentIndex, and only the last such token is kept, placed at currentIndex,
		// because its color covers the start of the visible text.
		int relativeToOrigin = currentIndex + whereAreaIsAt - inStartIndex;

		if (relativeToOrigin < currentIndex)
		    if (foundFirst) {
			replaceLastColor(colorList, colorNames[loopA]);
		    } else {
			/* Insert the color at the origin */
			areaList.add(Integer.valueOf(currentIndex));
			colorList.add(colorNames[loopA]);
			foundFirst = true;
		    }
		else if (relativeToOrigin == currentIndex) {
		    /* Replace the last added color with this one */
		    if (foundFirst) {
			replaceLastColor(colorList, colorNames[loopA]);
		    } else {
			areaList.add(Integer.valueOf(relativeToOrigin));
			colorList.add(colorNames[loopA]);
		    }
		} else {
		    areaList.add(Integer.valueOf(relativeToOrigin));
		    colorList.add(colorNames[loopA]);
		}
	    }
	}

	if (rightEllipses.length() > 0) {
	    // The trailing ellipsis starts three characters before the end of the displayed text and
	    // is given a null color.
	    areaList.add(Integer.valueOf(getText().length() - rightEllipses.length()));
	    colorList.add(null);
	}

	int whichArea[] = new int[areaList.size()];

	for (int x = 0; x != areaList.size(); x++)
	    whichArea[x] = ((Integer)areaList.get(x)).intValue();

	fTokens = new Object[]{whichArea, colorList.toArray(ArrayUtils.EmptyObjects.STRING)};

	if (fTokens == null)
	    fTokens = createPlainToken();

	// Return the result: a complete line if it was changed to show the full line.
	return ((returnShowLocation != ShowLocation.SHOW_COMPLETE_LINE_LEFT && returnShowLocation != ShowLocation.SHOW_COMPLETE_LINE_RIGHT) ? SetTextResult.SUCCESS_PARTIAL_LINE : SetTextResult.SUCCESS_COMPLETE_LINE);
    }// setTextProperties

    private static void replaceLastColor(List colorList, String color) {
	assert (!colorList.isEmpty());
	// The area keeps its start offset and only its color changes.
	colorList.remove(colorList.size() - 1);
	colorList.add(color);
    }

    private SetTextResult notEnoughRoom() {
	// The label is emptied so no stale text is shown when NOT_ENOUGH_ROOM is returned.
	setText("");
	return (SetTextResult.NOT_ENOUGH_ROOM);
    }

    private static boolean cantTruncateRight(int inOrigStartIndex, int inOrigEndIndex, int[] inOrigMarks) {
	// Truncation is refused when no characters would remain or when the end of the mark would be
	// cut off.
	return ((inOrigStartIndex >= inOrigEndIndex) || (inOrigMarks != null && (inOrigMarks[1] > inOrigEndIndex)));
    }

    private static boolean cantTruncateLeft(int inOrigStartIndex, int inOrigEndIndex, int[] inOrigMarks) {
	// Truncation is refused when no characters would remain or when the start of the mark would be
	// cut off.
	return ((inOrigStartIndex >= inOrigEndIndex) || (inOrigMarks != null && (inOrigMarks[0] < inOrigStartIndex)));
    }

    /**
     * Returns the number of characters removed from the text so that it fits in the width
     */
    private int truncateText(boolean forRight, String inputText, int inStart, int maximumWidthAllowed) {
	int whereIsShorteningOccurring = 1;
	if (forRight)
	    whereIsShorteningOccurring = 2;

	StringTrimmer trimmer = new SimpleStringTrimmer(whereIsShorteningOccurring, inStart);

	// Shorten the text.
	String truncatedText = trimmer.shortenString(inputText, getFontMetrics(getFont()), maximumWidthAllowed);

	if (forRight) {
	    assert (truncatedText.endsWith("...")) : "Truncated text does not end with ellipses";
	} else
	    assert (truncatedText.startsWith("...")) : "Truncated text does not start with ellipses";

	// Gives the count of characters removed, not kept. For a 40-character input trimmed to "..."
	// plus 20 characters (23 in all), this returns 40 - 20 = 20.
	return (inputText.length() - (truncatedText.length() - "...".length()));
    }// truncateText

    private static void adjustMarks(int inDiff, int[] inMarks) {
	if (inMarks != null) {
	    inMarks[0] += inDiff;
	    inMarks[1] += inDiff;
	}
    }// adjustMarks

    private Object[] createPlainToken() {
	return (SyntaxTextLabel.convertToOffsetColorArray(TokenizerFactory.getPlainTokenizer().tokenize(getText())));
    }// createPlainToken

    private class PaintedBasicLabelUI extends BasicLabelUI {
	protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
	    g.setColor(l.getForeground());

	    // This is the location where the text is likely to be painted.
	    // Paint according to the tokens being used (or the plain token).
	    // If this is null, then set it from the plain token.
	    if (TokenMatchSyntaxLabel.this.fTokens == null)
		fTokens = createPlainToken();

	    SyntaxTextLabel.paintFromTokens(fTokens, getFontMetrics(TokenMatchSyntaxLabel.this.getFont()), l, g, s, textX, textY);

	    // Paint the mark.
	    if (getMarkCharPositions() != null) {
		int[] markTemp = getMarkCharPositions();
		FontMetrics fm = g.getFontMetrics();
		// The marks index into the displayed string s, which works only because setTextProperties
		// already shifted them past the line number and the ellipsis.
		int markBegin = textX + fm.stringWidth(s.substring(0, markTemp[0]));
		char[] underlineElement = s.substring(markTemp[0], markTemp[1]).toCharArray();
		int underlineWidth = fm.charsWidth(underlineElement, 0, underlineElement.length);
		// The current color is restored after the mark is painted, whichever style was used.
		final Color save = g.getColor();
		if (isStyleUnderline()) {
		    g.setColor(getForeground());
		    // The underline is drawn 2 pixels below the baseline, across the width of the marked
		    // characters.
		    g.drawLine(markBegin, textY + 2, markBegin + underlineWidth, textY + 2);
		} else {
		    g.setColor(fHighlightColor);
		    // The highlight fills the height inside the line border and the empty border (4 pixels
		    // on each side).
		    g.fillRect(markBegin, getCompleteBorderGap(), underlineWidth, getHeight() - 2 * getCompleteBorderGap());
		    g.setColor(fSelectedTextColor);
		    g.drawChars(underlineElement, 0, underlineElement.length, markBegin, textY);
		}

		g.setColor(save);
	    }
	}// paintEnabledText
    }// PaintedBasicLabelUI

    /**
     * This function takes a position and moves it so that it can be
     * used as the location of the present TokenMatchSyntaxLabel.
     */
    public void adjustShowLocationForLabelSize(boolean inRight, boolean inShowComplete, boolean inHasLineNumber, Point position) {
	// Offset for the label's border.
	if (inShowComplete)
	    position.y -= (getPreferredSize().height - getCompleteBorderGap());
	else
	    position.y -= getCompleteBorderGap();

	// A partial label shown to the right is shifted left by its full width, less the border.
	if (inRight && !inShowComplete && !inHasLineNumber)
	    position.x -= (getPreferredSize().width - getCompleteBorderGap());
	else
	    position.x -= getCompleteBorderGap();

	// Be sure we account for a line number, if required.
	if (inShowComplete || inHasLineNumber)
	    position.x -= getLineNumberWidth();
    }// adjustShowLocationForLabelSize
}// TokenMatchSyntaxLabel

package com.mathworks.widgets.tokenmatch;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.widgets.SyntaxTextLabel;
import com.mathworks.widgets.Tokenizer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Wrapper around MJLabel that adds support for tokens and marked region.
 */
public class TokenMatchSyntaxLabel extends MJLabel 
{
    /**
     * SHOW_LEFT puts text to the left of the bounding rectangle and SHOW_RIGHT to the right of its
     * right edge. The complete-line values start at the rectangle's x and may show a line number.
     */
    public enum ShowLocation 
    {
        SHOW_LEFT,
        SHOW_RIGHT,
        SHOW_COMPLETE_LINE_LEFT,
        SHOW_COMPLETE_LINE_RIGHT;
    }
    
    /**
     * NOT_ENOUGH_ROOM leaves the label empty.
     */
    public enum SetTextResult
    {
        SUCCESS_PARTIAL_LINE,
        SUCCESS_COMPLETE_LINE,
        NOT_ENOUGH_ROOM
    }
    
    //ctor for the label
    public TokenMatchSyntaxLabel()
    {
        // Stops Swing from rendering text starting with "<html>" as HTML, which keeps the label
        // characters the same as the token and mark offsets.
        putClientProperty("html.disable", Boolean.TRUE);

        setOpaque(true);
     
        // Each side gets a 2px line and 2px of empty padding, 4px in all, which is the value of
        // getCompleteBorderGap.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("ToolBar.shadow"), BORDER_GAP), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        
        setupDefaults();
    }

    /**
    *  The mark region (start,end char of the hilighted part)
    */
   private int[] fMarkRegion;

   /**
     * How the match is marked: true to underline it, false to highlight it
     */
   private boolean fUnderlineMarkedRegion;

   /**
     * If the match is highlighted, the highlight color
     */
   private Color fHighlightColor;

   /**
     * If the match is highlighted, the foreground color
     */
   private Color fSelectedTextColor;

   /**
    *  Line number characters for this line
    */
   private String fLineNumber;

   /**
    *  Tokens are of type Object[]:
    *   first element of the array is an int array containing offsets
    *   second element of the array is a string array with corresponding colors
    */
   protected Object[] fTokens;

    /**
     *  Thickness of the colored line border around the label
     */
    private static final int BORDER_GAP = 2;

    /**
    *  Reset the label state to its defaults
    */
    private void setupDefaults()
    {
        fMarkRegion = null;
        fUnderlineMarkedRegion = true;
        // By default the highlight colors are just the label's current colors.
        fHighlightColor = getBackground();
        fSelectedTextColor = getForeground();

        fLineNumber = "";

        // No Tokens for the start Also indicate that no tokens have be set explicitly
        fTokens = null;
    }

    /**
    *  Updates UI
    */
    @Override
    public void updateUI() 
    {
        // Installs the token painting UI again every time the look and feel is updated.
        setUI(new PaintedBasicLabelUI());
    }

    /**
    *  Draw underline? (Default case)
    */
    public void setStyleUnderline()
    {
        fUnderlineMarkedRegion = true;
    }

    /**
    *  Underline style?
    */
    public boolean isStyleUnderline()
    {
        return fUnderlineMarkedRegion;
    }
    
    /**
    *  Highlight the marked region instead of underlining it.
    *  @param highlightColor  Non-null Color for background highlight
    *  @param selectedTextColor Non-null Color for text on top of highlight
    */
    public void setStyleHighlighted(Color highlightColor, Color selectedTextColor)
    {
        fUnderlineMarkedRegion = false;
        fHighlightColor = highlightColor;
        fSelectedTextColor = selectedTextColor;
    }

    /**
    *  Get char positions of text to be marked
    *  can be null
    */
    public int[] getMarkCharPositions()
    {
        // Deep copy
        if (fMarkRegion == null)
        {
            return null;
        }
        // Returns a copy, so callers cannot change the stored region.
        return new int[] {fMarkRegion[0], fMarkRegion[1]};
    }

    /**
    * Reset mark region and repaint
    */
    public void clearMarks()
    {
        fMarkRegion = null;

        repaint();
    }

    /**
     * @return width of line number
     */
    public int getLineNumberWidth()
    {
        // Includes the trailing space added after the number.
        FontMetrics metrics = getFontMetrics(getFont());
        return metrics.stringWidth(fLineNumber);
    }

    /**
     * @return Gap (in pixels) used around label
     */
    private int getCompleteBorderGap()
    {
        return BORDER_GAP * 2; //top+bottom/left+right
    }

    /**
    * @param text Text to display
    */
    @Override
    public void setText(String text)
    {
        // Clears marks, tokens and line number, and also puts the style back to underline, so
        // setStyleHighlighted only lasts if it is called after the text is set.
        setupDefaults();
        
        super.setText(text, false);
    }
    
    /**
    * Convenence method if the entire of text is being put into the label instead
    *  of calling the more generic method below.
    * @param text Text to display
    */
    public SetTextResult setTextProperties(String text, TokenMatchPopup.Language lang, Rectangle boundingRect, ShowLocation location)
    {
        // Sets the text with no marked region.
        return setTextProperties(null, text, lang, boundingRect, location);
    }

    /**
    * Convenence method if the entire of text is being put into the label instead
    *  of calling the more generic method below.
    * @param text Text to display
    * @param lang Language (Mfile = sytax o.w. plain)
    * @param boundingRect rectangle to bound strings around
    * @param location see comments for ShowLocation enum
    */
    public SetTextResult setTextProperties(int[] markCharPosition, String text, TokenMatchPopup.Language lang, Rectangle boundingRect, ShowLocation location)
    {
        // Uses the whole text with no line number (-1).
        return setTextProperties(markCharPosition, text, 0, text.length(), -1, lang, boundingRect, location);
    }

    /**
    * If the string is to be trimmed, puts 3 dots "..." to the appropriate endpoint
    *  of the string depending on location requested.
    * @param text The entire line
    * @param startIndex Start index of substring of text being set
    * @param endIndex End index of substring of text being set
    * @param lineNumber linenumber for this text source
    * @param lang Language (Mfile = sytax o.w. plain)
    * @param boundingRect rectangle to bound strings around
    * @param location see comments for ShowLocation enum
    */
    public SetTextResult setTextProperties(int[] markCharPositions, String text, int startIndex, int endIndex, int lineNumber, TokenMatchPopup.Language lang, Rectangle boundingRect, ShowLocation location)
    {
        assert startIndex < endIndex : "endIndex must be greater than startIndex";
        assert endIndex <= text.length() : "endIndex must be less than or greater to complete line length";
        assert startIndex >= 0 : "startIndex can't be negative";

        String lineToSet = text.substring(startIndex,endIndex);
        String subLeadingDots = "";
        String subTrailingDots = "";

        //Width with no restrictions
        FontMetrics metrics = getFontMetrics(getFont());
        int stringWidth = metrics.stringWidth(lineToSet);

        //Copy of the marks; they are shifted to be relative to the text that gets set further below
        int[] linesMarks = null;
        // Can change to a complete-line location when a partial line cannot be cut without cutting
        // the mark.
        ShowLocation actualLocation = location;
        if (markCharPositions != null)
        {
            assert markCharPositions.length == 2 : "marks must be null or of length 2";
            assert markCharPositions[0] >= startIndex : "marks can't be before start of text";
            assert markCharPositions[1] <= endIndex : "marks can't be after end of text";
            assert markCharPositions[0] < markCharPositions[1] : "marks must be increasing";
            // Copied because adjustMarks changes the array in place, so the caller's array stays
            // untouched.
            linesMarks = new int[] {markCharPositions[0], markCharPositions[1]};
        }

        
        //Right edge of the bounding rectangle
        Rectangle virtualScreen = MJUtilities.getVirtualScreenBounds();
        // Right edge of the bounding rectangle, or 0 when there is none.
        int virtualPoint = boundingRect != null ? boundingRect.x + boundingRect.width : 0;

        //Separate check for location so row / column don't get included when there is not enough room
        //  in both directions, plus the complete line case has special handling later anyways
        if (location != ShowLocation.SHOW_COMPLETE_LINE_LEFT && location != ShowLocation.SHOW_COMPLETE_LINE_RIGHT && boundingRect != null)
        {
            if (location == ShowLocation.SHOW_LEFT)
            {
                //Text doesn't fit left of boundingRect
                if (boundingRect.x - stringWidth < 0)
                {
                    int rightPositionToShow = 
                        endIndex - truncateText(true, lineToSet, lineToSet.length(), boundingRect.x);
                    if (cantTruncateRight(startIndex, rightPositionToShow, linesMarks))
                    {
                        // Falls back to showing the complete line instead of failing.
                        actualLocation = ShowLocation.SHOW_COMPLETE_LINE_LEFT;
                    }
                    else
                    {
                        //set endIndex after positon calculation
                        endIndex = rightPositionToShow;
                        //otherwise we truncate and reset line to set
                        subTrailingDots = "...";
                        lineToSet = text.substring(startIndex,endIndex);
                    }
                }
            }
            else if (location == ShowLocation.SHOW_RIGHT)
            {
                // SHOW_RIGHT has the space from the rectangle's right edge to the screen width.
                if (virtualScreen.width - virtualPoint - stringWidth < 0)
                {
                    int leftPositionToShow = 
                        startIndex + truncateText(false, lineToSet, 0, virtualScreen.width - virtualPoint);
                    if (cantTruncateLeft(leftPositionToShow, endIndex, linesMarks))
                    {
                        actualLocation = ShowLocation.SHOW_COMPLETE_LINE_RIGHT;
                    }
                    else
                    {
                        //set startIndex after positon calculation
                        startIndex = leftPositionToShow;
                        //Similar to above
                        subLeadingDots = "...";
                        lineToSet = text.substring(startIndex,endIndex);
                    }
                }
            }
        }
        
        //Code for displaying whole line
        
        //setting the line number
        String lineNumberString = "";
        // A line number is only shown for complete lines, and never when lineNumber is -1.
        if (lineNumber != -1 && (actualLocation == ShowLocation.SHOW_COMPLETE_LINE_LEFT || actualLocation == ShowLocation.SHOW_COMPLETE_LINE_RIGHT))
        {
            lineNumberString = String.valueOf(lineNumber) + " ";
        }

        //Checking screen overflow
        if((actualLocation == ShowLocation.SHOW_COMPLETE_LINE_LEFT || actualLocation == ShowLocation.SHOW_COMPLETE_LINE_RIGHT) && 
            boundingRect != null && boundingRect.x + stringWidth > virtualScreen.width)
        {
            if (actualLocation == ShowLocation.SHOW_COMPLETE_LINE_LEFT)
            {
                int rightPositionToShow = 
                    endIndex - truncateText(true, lineToSet, lineToSet.length(), virtualScreen.width - boundingRect.x);

                if (cantTruncateRight(startIndex, rightPositionToShow, linesMarks))
                {
                    // Clears the label, so nothing stale stays visible.
                    return notEnoughRoom();
                }
                else
                {
                    //set endIndex after positon calculation
                    endIndex = rightPositionToShow;
                    //otherwise we truncate and reset line to set
                    subTrailingDots = "...";
                    lineToSet = text.substring(startIndex,endIndex);
                }   
            }
            else
            {
                int leftPositionToShow = 
                    startIndex + truncateText(false, lineToSet, 0, virtualScreen.width - boundingRect.x);
                if (cantTruncateLeft(leftPositionToShow, endIndex, linesMarks))
                {
                    return notEnoughRoom();
                }
                else
                {
                    //set startIndex after positon calculation
                    startIndex = leftPositionToShow;
                    //Similar to above
                    subLeadingDots = "...";
                    lineToSet = text.substring(startIndex,endIndex);
                }
            }
        }
        
        // Need to use setText to force a new boundingbox for the JLabel.
        String fullLine = lineNumberString + subLeadingDots + lineToSet + subTrailingDots;
        // Setting the text again also makes the label compute a new size.
        setText(fullLine);
        fLineNumber = lineNumberString;

        // Shift marks, for above offsets e.g. line number, leading "..."
        adjustMarks(fLineNumber.length() + subLeadingDots.length() - startIndex, linesMarks);
        fMarkRegion = linesMarks;

        // Calculate the Tokens and colors for the text to paint
        if (lang == TokenMatchPopup.Language.M)
        {
            // Tokens cover the whole line from 0, so each position is shifted by offsetShift -
            // startIndex below, and positions at or after endIndex are dropped.
            Object[] stringTokens = SyntaxTextLabel.getStringTokens(text, 0);

            // fTokens must be a Object[] containing { int[], String[]}
            //Shift tokens to be relative to this line since line number and leading dots come in
            ArrayList<Integer> tempPositions = new ArrayList<Integer>();
            ArrayList<String> tempColors = new ArrayList<String>();

            int offsetShift = fLineNumber.length();
            // The line number prefix is painted in the normal color.
            if (offsetShift > 0)
            {
                //Normal color
                tempPositions.add(Integer.valueOf(0));
                tempColors.add(null);
            }
            if (subLeadingDots.length() > 0)
            {
                // The leading dots are painted in the normal color, and every token after them is
                // pushed right by their length.
                tempPositions.add(Integer.valueOf(offsetShift));
                tempColors.add(null);
                //In the presence of subLeadingDots all other offsets are "fixed"
                offsetShift += subLeadingDots.length();
            }

            int[] tokenPosition = (int[]) stringTokens[0];
            String[] tokenColors = (String[]) stringTokens[1];
            boolean previousColorSet = false;
            //Assuming tokens are sorted, we loop till the end position and shift them for the linenumber and
            // leading "..." if any
            for (int i = 0; i != tokenPosition.length; i++)
            {
                int shiftedPosition = tokenPosition[i];
                //shiftedPosition compared to endIndex and not startIndex
                if (shiftedPosition < endIndex)
                {
                    shiftedPosition += offsetShift - startIndex;
                    
                    //start index is before the chars in line (anything below offset skipped)
                    //  +necessary to override any color set before startIndex as we don't reset for each string
                    if (shiftedPosition < offsetShift)
                    {
                        //There was a color set overriding (if not we don't have have any colors at all)
                        if (previousColorSet)
                        {
                            replaceLastColor(tempColors, tokenColors[i]);                           
                        }
                        else
                        {
                            tempPositions.add(Integer.valueOf(offsetShift));
                            tempColors.add(tokenColors[i]);
                            previousColorSet = true;
                        }
                    }
                    //token starts exactly at the first shown char
                    //  +current color was another one we want to override and not overlap it, or make it normal
                    else if (shiftedPosition == offsetShift && previousColorSet)
                    {
                        replaceLastColor(tempColors, tokenColors[i]);                           
                    }
                    else
                    {
                        // The common shifting
                        tempPositions.add(Integer.valueOf(shiftedPosition));
                        tempColors.add(tokenColors[i]);
                    }
                }
            }
            if (subTrailingDots.length() > 0)
            {
                // The trailing dots go back to the normal color from the point where they begin in
                // the label text.
                tempPositions.add(Integer.valueOf(getText().length() - subTrailingDots.length()));
                tempColors.add(null);
            }

            //Convert back to array
            int[] positions = new int[tempPositions.size()];
            for (int i = 0; i != tempPositions.size(); ++i)
            {
                positions[i] = tempPositions.get(i).intValue();
            }
            fTokens = new Object[] {positions, tempColors.toArray(new String[0])};
        }

        // Create plain token if no syntax tokens were made
        if (fTokens == null)
        {
            fTokens = createPlainToken();
        }

        //Status of actual text set can only based on one case being complete line or not
        return (actualLocation == ShowLocation.SHOW_COMPLETE_LINE_LEFT || actualLocation == ShowLocation.SHOW_COMPLETE_LINE_RIGHT) ?
            SetTextResult.SUCCESS_COMPLETE_LINE : SetTextResult.SUCCESS_PARTIAL_LINE;
    }

    //Using this method where we are _sure_ list.size() > 0
    static private void replaceLastColor(List<String> tempColors, String token)
    {
        assert tempColors.size() > 0;

        //set the color for the COMPLETE overlapping tokens to be the last one, to avoid weird overlap
        tempColors.remove(tempColors.size() - 1);
        tempColors.add(token);
    }

    //Appropriate behavior when string can't be displayed
    private SetTextResult notEnoughRoom()
    {
        setText("");
        return SetTextResult.NOT_ENOUGH_ROOM;
    }

    //can't truncate right ... "xxx..." since it can lead to overlap of highlight
    static private boolean cantTruncateRight(int startIndex, int rightEnd, int[] marks)
    {
        // True when nothing would be left, or when the cut would fall inside the marked region.
        // Marks are still in full-text positions here, the same as rightEnd.
        return startIndex >= rightEnd || (marks != null && marks[1] > rightEnd );
    }

    //can't truncate left "...xxx" since it can lead to overlap of highlight
    static private boolean cantTruncateLeft(int leftEnd, int endIndex, int[] marks)
    {
        // True when nothing would be left, or when the cut would remove the start of the marked
        // region.
        return leftEnd >= endIndex || (marks != null && marks[0] < leftEnd );
    }

    /**
    * Calculate how many characters have to be cut off the line so it fits into width pixels,
    *  truncating at the end (truncateBase) or at the start.
    */
    private int truncateText(boolean truncateBase, String line, int startIndex, int width)
    {
        // The asserts below expect the trimmed text to end with "..." when cutting at the end, and
        // to start with it otherwise.
        StringTrimmer trimmer = new SimpleStringTrimmer(truncateBase ? 2 : 1, startIndex);
        String truncatedLine = trimmer.shortenString(line, getFontMetrics(getFont()), width);
        if (truncateBase)
        {
            assert truncatedLine.endsWith("...") : "Truncated text does not end with ellipses";
        }
        else
        {
            assert truncatedLine.startsWith("...") : "Truncated text does not start with ellipses";
        }
        // Number of characters cut off, not counting the "..." the trimmer adds. Example: a
        // 20-char line trimmed to "abcdefgh..." (11 chars) gives 20 - (11 - 3) = 12.
        return line.length() - (truncatedLine.length() - "...".length());
    }

    /**
    * Shift the mark region by the offset passed in
    * @param offset to shift region by
    * @param marks region to adjust
    */
    static private void adjustMarks(int offset, int[] marks)
    {
        if (marks != null)
        {
            marks[0] += offset;
            marks[1] += offset;
        }
    }
    
    //create plain token
   private Object[] createPlainToken()
   {
        Tokenizer.TokenInfo tokenInfos[] = new Tokenizer.TokenInfo[] {new PlainTokenInfo(getText())};
        return SyntaxTextLabel.convertToOffsetColorArray(tokenInfos);
   }

   /**
   *  Just to provide getColorMap() method
   */
   private static class PlainTokenInfo extends Tokenizer.TokenInfo
   {
        protected PlainTokenInfo(String text)
        {
            this(0, text.length());
        }

        protected PlainTokenInfo(int offset, int length)
        {
            super(offset, length, null);
        }
        @Override
        protected Map getColorMap()
        {
            return null;
        }
   }

   /**
    * Label UI that paints the tokens and the marked region
   */
    private class PaintedBasicLabelUI extends BasicLabelUI
    {
        @Override
        protected void paintEnabledText(JLabel label, Graphics g, String s, int textX, int textY)
        {
            g.setColor(label.getForeground());
            //This can happen if no tokens have been set yet
            if (fTokens == null)
            {
                // Painting can happen before any text is set, so a plain token is built on demand.
                fTokens = createPlainToken();
            }
            SyntaxTextLabel.paintFromTokens(fTokens, getFontMetrics(getFont()), label, g, s, textX, textY);
            //Highlighting on top of the enabled paint
            if (getMarkCharPositions() != null)
            {
                int[] charPositions = getMarkCharPositions();
                FontMetrics fm = g.getFontMetrics();
                // Find starting X location
                int startPos = fm.stringWidth(s.substring(0,charPositions[0]) );
                String substring = s.substring(charPositions[0],charPositions[1]);
                char[] chars = substring.toCharArray();
                int width = fm.charsWidth(chars, 0,chars.length);

                // Get current color
                Color currentColor = g.getColor();

                // Adjust color to do the highlighting

                // Keep in mind that size rect is up to boundary pixel
                if (isStyleUnderline())
                {
                    // making it a line
                    // set the color and draw a 1 pixel high line
                    g.setColor(getForeground());
                    final int lineYPosition = 2;
                    // Drawn 2px below the text baseline.
                    g.drawLine(textX+startPos,textY+lineYPosition,textX+startPos+width,textY+lineYPosition);
                }
                else
                {
                    g.setColor(fHighlightColor);
                    int labelHeight = getHeight();
                    // Inset by 4px at the top and bottom. Example: a 24px high label gets a
                    // rectangle from y=4 that is 16px high.
                    g.fillRect(textX+startPos, getCompleteBorderGap(), width, labelHeight- getCompleteBorderGap()*2);
                    
                    g.setColor(fSelectedTextColor);
                    // The marked characters are drawn again on top of the highlight so they show
                    // in the selected text color.
                    g.drawChars(chars,0, chars.length, textX+startPos,textY);
                }

                // Restore the color
                g.setColor(currentColor);
            }
        }
    }

    /**
    * Adjust the ShowLocation to take into consideration the label size
    *  @param showLeft if anchor is left side or right side of complete line
    *  @param showAbove if above line
    *  @param isLineNumber if the SHOW_COMPLETE_LINE_* is set
    *  @param point anchor point to adjust bounds/get bounds with respect to
    */
   public void adjustShowLocationForLabelSize(boolean showLeft, boolean showAbove, boolean isLineNumber, Point point)
   {
        //Always adjusted by the complete border gap
        if ( showAbove)
        {
            // Above the line, the label is moved up by its own height, less the border gap, so its
            // text lines up with the anchor.
            point.y = point.y - getPreferredSize().height + getCompleteBorderGap();
        }
        else
        {
            point.y = point.y - getCompleteBorderGap();
        }

        //Adjust for left/right case
        if (!showLeft || showAbove || isLineNumber)
        {
            point.x -= getCompleteBorderGap();
        }
        else
        {
            // When anchored on the left below the line, the label's right edge lines up with the
            // anchor.
            point.x = point.x - getPreferredSize().width + getCompleteBorderGap();
        }

        //If line number label has been set, then adjust by a line number
        if (showAbove || isLineNumber)
        {
            // Moves left by the line number width, so the text after the number, not the number,
            // lines up with the anchor.
            point.x -= getLineNumberWidth();
        }
   }
}

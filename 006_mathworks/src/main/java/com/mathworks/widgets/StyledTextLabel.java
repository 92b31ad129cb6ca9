package com.mathworks.widgets;

import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.IntBuffer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;

/**
 * A pure AWT label class which can align text horizantally
 * as well as vertically, and which is capable of line wrapping.
 *
 **/
public class StyledTextLabel extends MWComponent
{
    // the default alignment attributes
    //
    /** A left or top alignment. **/
    public static final int LEFT = 0;

    /** A horizontal or vertical center alignment attribute. **/
    public static final int CENTER = 1;

    /** A right or bottom alignment attribute. **/
    public static final int RIGHT = 2;

    /** A top alignment attribute. **/
    public static final int TOP = 0;

    /** A bottom alignment attribute. **/
    public static final int BOTTOM = 2;


    //  _________________________________________________
    //
    //       Instance Variables
    //  -------------------------------------------------()
    //
    // the alignment
    //
    private int fHorizontalAlignment = LEFT;
    /**
     * TOP shares the value 0 with LEFT and BOTTOM shares 2 with RIGHT, so the same constants serve
     * both axes.
     */
    private int fVerticalAlignment = TOP;

    // the storage around which we lay text
    //
    private char[] fStoredText = null;
    /**
     * Lines drawn at the size in fCachedSize. A null here, or a cached size that differs from the
     * current one, makes paint wrap the text again.
     */
    private String[] fWrappedText = null;
    private Dimension fCachedSize = null;

    /**
     * Construct the label with an initial text value.
     **/
    public StyledTextLabel (String text)
    {
        // The text must not be null, since setText calls toCharArray on it.
        setText (text);
        setFont (new Font("Dialog", Font.PLAIN, 10));
    }

    //  _________________________________________________
    //
    //       Dimensions
    //  -------------------------------------------------()
    /**
     * Get the preferred (initial) dimensions of the label.
     * We do this by creating a square with area equal to
     * the area required to render the styled text with no
     * word wrapping.
     **/
    public Dimension getPreferredSize ()
    {
        // Once the label has a width, this holds that width with the height of the text wrapped to
        // it, and is returned as is.
        Dimension size = getMinimumSize();

        if(size.width >= 1)
            return size;

        FontMetrics metrics = null;
        Font font = null;

        font = getFont();

        metrics = getFontMetrics (font);
        if(metrics == null)
            return size;

        // wrap at a wide column to count the lines needed
        //
        int rows = 0;
        int row_height = 0;
        int area = 0;
        IntBuffer line_locations = null;

        // A 1024 px column leaves mostly the explicit line breaks. Each line adds a start and a
        // count, so the buffer holds two ints per row.
        line_locations = wrapText (fStoredText, 1024, metrics);
        rows = line_locations.length() / 2;

        if(rows == 0)
            return size;

        // height of a single line
        //
        row_height =
            metrics.getMaxAscent() +
            metrics.getMaxDescent() +
            metrics.getLeading();

        // The height is the larger of the height of the wrapped lines
        // and the side of a square holding the whole text; the width
        // then follows from the text's area.
        //
        int pref_area = rows * row_height;
        int min_sq_length_for_width = 0;
        int min_sq_length_for_height = 0;

        if(rows != 0)
            {
            int total_width = 0;
            int pref_height = 0;

            total_width = metrics.charsWidth(fStoredText, 0, fStoredText.length);
            // Side of a square of half the text's area, e.g. 800 px of text at 16 px rows gives
            // sqrt(800*16/2) = 80.
            min_sq_length_for_width = (int)Math.sqrt(total_width*row_height/2);

            // Height of all lines at the wide column, e.g. 3 rows of 16 px give 48.
            min_sq_length_for_height = pref_area;


            // The taller of the two, e.g. max(48, 80) = 80.
            pref_height = Math.max(min_sq_length_for_height, min_sq_length_for_width);

            // The width keeps the area total_width*row_height, e.g. 800*16/80 = 160, giving 160 x
            // 80.
            int pref_wid = total_width*row_height/pref_height;

            size.height = pref_height;
            size.width = pref_wid;
            }

        return size;
    }

    /**
     * Get the minimum dimensions of the label.
     **/
    public Dimension getMinimumSize ()
    {
        // Before the first layout the width is 0, and the size is returned without wrapping.
        Dimension size = getSize();
        if(size.width > 0)
            {
            FontMetrics metrics = getFontMetrics (getFont());
            // Wraps 5 px narrower than the component, while paint wraps at the full width.
            final int width_edge = 5;

            // There are two ints per line, so length()*row/2 is lines times row height, e.g. 6
            // ints at 16 px give 48. The length is always even, so multiplying first loses
            // nothing.
            size.height =
                wrapText(fStoredText, size.width-width_edge, metrics).length() *
                (metrics.getMaxAscent() + metrics.getMaxDescent() +
                 metrics.getLeading()) / 2;
            }

        return size;
    }

    /**
     * Set the font. Overridden to flush the cached size so that
     * the text is wrapped again.
     **/
    public void setFont (Font font)
    {
        super.setFont (font);
        // New metrics change where lines break, so the next paint must wrap again.
        fCachedSize = null;
    }

    //  _________________________________________________
    //
    //      H-Align Accessors
    //  -------------------------------------------------()
    /**
     * Return the horizontal alignment attribute.
     **/
    public int getHAlignment ()
    {
        return fHorizontalAlignment;
    }


    /**
     * Set the horizontal alignment attribute--this is one of
     * LEFT, CENTER, or RIGHT.
     **/
    public void setHAlignment (int alignment)
    {
        // Unknown values fall back to LEFT rather than being rejected.
        switch (alignment)
            {
        case LEFT:
        case CENTER:
        case RIGHT:
            fHorizontalAlignment = alignment;
            break;
        default:
            fHorizontalAlignment = LEFT;
            }

        // dirty this sucker up on the real device
        //
        repaint ();
    }


    //  _________________________________________________
    //
    //      V-Align Accessors
    //  -------------------------------------------------()
    /**
     * Return the vertical alignment attribute.
     **/
    public int getVAlignment ()
    {
        return fVerticalAlignment;
    }


    /**
     * Set the vertical alignment attribute--this is one of TOP,
     * CENTER, or BOTTOM.
     **/
    public void setVAlignment (int alignment)
    {
        // Unknown values fall back to TOP.
        switch (alignment)
            {
        case TOP:
        case CENTER:
        case BOTTOM:
            fVerticalAlignment = alignment;
            break;
        default:
            fVerticalAlignment = TOP;
            }

        // synch visual output
        //
        repaint ();
    }


    //  _________________________________________________
    //
    //      Text Accessors
    //  -------------------------------------------------()
    /**
     * Return the text.
     **/
    public String getText ()
    {
        // A new String copies the array, so callers cannot change the stored text.
        return new String (fStoredText);
    }


    /**
     * Set the text to display in the label. This will flush the wrapped
     * cached lines.
     **/
    public void setText (String text)
    {
        // Both caches are cleared so the next paint wraps the new text.
        fStoredText = text.toCharArray();
        fWrappedText = null;
        fCachedSize = null;
    }


    //  _______________________________________________
    //
    //   GRAPHIC rendering
    //  -----------------------------------------------()
    /**
     * Paint the component. Alignment and wrapping are performed here.
     **/
    public void paint (Graphics g)
    {
        int vertical_offset = 0;    // {TOP}.{LEFT}
        int horiz_offset = 0;
        int line_string_width = 0;

        // get component size for drawing
        //
        Dimension size = getSize();

        Font font = null;
        FontMetrics metrics = null;

        font = getFont();

        metrics = getFontMetrics (font);

        // wrap the text if we haven't cached this
        // size's wrapping operations
        //
        if (!size.equals(fCachedSize) || fWrappedText == null)
            {
            // Lines are wrapped against the full component width.
            IntBuffer line_location_array_list = wrapText (fStoredText, size.width, metrics);
            int list_len = line_location_array_list.length();

            fWrappedText = new String[list_len/2];

            int idx1=0;
            int idx2=0;
            for (int i=0; i<list_len/2; i++)
                {
                idx1 = line_location_array_list.getAt(i*2);
                idx2 = line_location_array_list.getAt(i*2+1);

                // The second int is a char count, matching the (start, count) pairs from wrapText.
                fWrappedText[i] = new String (fStoredText, idx1, idx2);
                }

            // getSize returns a new Dimension on each call, so later resizes do not alter this
            // cache key.
            fCachedSize = size;

            // let the parent layouts pick up the new size
            //
            invalidate();
            }

        // make sure we have text now
        //
        int row_height =
            metrics.getMaxAscent() +
            metrics.getMaxDescent() +
            metrics.getLeading();


        int jth_line = fWrappedText.length;
        // With no lines, nothing is drawn, not even the background.
        if(jth_line == 0)
            return;

        // clear to bg color
        //
        g.setColor (this.getBackground());
        // Clears the whole component so lines from an earlier wrapping do not stay visible.
        g.fillRect (0, 0, size.width, size.height);

        g.setFont (font);
        g.setColor (this.getForeground());

        // place the baseline of the first line according to
        // the vertical alignment
        //
        // TOP ALIGNED
        // _____________
        // |hog  dog   |
        // |lab  grey  |
        // |hound pig  |
        //--------------
        // BOTTOM ALIGNED
        // |           |
        // |           |
        // |           |
        // |hog  dog   |
        // |lab  grey  |
        // |hound pig  |
        // _____________
        //
        switch (getVAlignment())
            {
        case TOP:
            // The baseline sits one max ascent down, so the tallest glyph of the first line
            // touches the top edge.
            vertical_offset = metrics.getMaxAscent();
            break;
        case CENTER:
            // Centers the block of all lines, e.g. height 100 and 3 rows of 16 give 50 - 24 +
            // ascent.
            vertical_offset = size.height/2 -
                              (row_height * jth_line) / 2 +
                              metrics.getMaxAscent();

            break;
        case BOTTOM:
            // The last baseline sits max descent above the bottom, e.g. height 100, 3 rows of 16
            // and descent 4 put the baselines at 64, 80 and 96.
            vertical_offset = size.height - row_height * (jth_line-1)
                              - metrics.getMaxDescent();
            break;
            }

        // draw each line with its horizontal alignment
        //
        for(int i=0; i<jth_line; i++)
            {
            line_string_width = metrics.stringWidth (fWrappedText[i]);

            switch (getHAlignment())
                {
            case LEFT:
                horiz_offset = 0;
                break;
            case CENTER:
                // e.g. width 200 and a line 60 wide give x = 70.
                horiz_offset = size.width/2 - line_string_width/2;
                break;
            case RIGHT:
                // A line wider than the component gets a negative x and is cut off on the left.
                horiz_offset = size.width - line_string_width;
                break;
                }

            g.drawString (fWrappedText[i], horiz_offset, vertical_offset);

            // Every line, even an empty one, takes a full row.
            vertical_offset += row_height;
            }
    }


    //  _______________________________________________
    //
    //   State processing (wrapping)
    //  -----------------------------------------------()
    private static final void STATIC_______________________ () {}
    /**
     * Take the given text and formatting attributes and parse
     * it into initial virtual lines. We return an array list
     * which specifies the idx range of the string(char[]) on
     * which each group is to be drawn.
     *
     * int[0] = starting char idx
     * int[1] = number of chars to draw
     **/
    public static IntBuffer wrapText (char[] text, int column_width, FontMetrics metrics)
    {
        // Holds a character count from getLineLength, not pixels.
        int line_width_px;
        int text_cursor = 0;
        int line_start_cursor = 0;

        // init return value
        //
        IntBuffer line_location_amap = new IntBuffer ();

        // With null metrics nothing is measured and the buffer stays empty.
        if(metrics != null)
            {
            // serialize text to lines
            //
            line_width_px = getLineLength (text, line_start_cursor, column_width, metrics);

            line_location_amap.append (line_start_cursor);
            // The count leaves out trailing CR/LF so they are not drawn.
            line_location_amap.append (stripTrailingLineFeeds (text, line_start_cursor, line_width_px));

            // Advances by the unstripped count so the line break itself is consumed.
            line_start_cursor += line_width_px;

            while(line_start_cursor < text.length)
                {
                // get rid of leading spaces by skipping any logical divs before processing.
                //
                line_start_cursor = skipLeadingWhiteSpace(text, line_start_cursor);
                // This returns at least 1 while the cursor is before the end, so the loop always
                // moves forward. If skipping white space reaches the end, a (length, 0) pair adds
                // an empty last line.
                line_width_px = getLineLength (text, line_start_cursor, column_width, metrics);

                line_location_amap.append(line_start_cursor);
                line_location_amap.append(stripTrailingLineFeeds (text, line_start_cursor, line_width_px));

                line_start_cursor += line_width_px;
                }
            }

        return line_location_amap;
    }

    /**
     * Returns how many chars from line_start_idx form the next line: up to and including a CR or
     * LF, else as many whole words as fit in col_width_px. It returns 0 only when line_start_idx
     * is at or past the end.
     */
    private static final int getLineLength (char[] text, int line_start_idx, int col_width_px, FontMetrics metrics)
    {
        int word_width = 0;
        int offset = 0;
        int last_padding = line_start_idx;
        int current_line_chars = 0;
        // True while the previous char was a space or tab, so a run of white space is measured
        // only at its first char.
        boolean white_space = false;
        boolean end_of_line = false;

        // collect as many legal {words + spaces} to be
        // grouped
        //
        for(int i=line_start_idx; i<text.length; i++)
            {
            current_line_chars++;

            boolean is_space = isWhiteSpace(text[i]);

            // The last char counts as a line end so the remaining text is measured even without
            // white space.
            end_of_line = (i == (text.length -1)) ||
                          (text[i] == '\n') || (text[i] == '\r');

            // measure at the first white space after a word,
            // or at the end of the line
            //
            if((is_space && !white_space) || end_of_line)
                {
                // Width of the text so far, including this white space char.
                word_width = metrics.charsWidth (text, line_start_idx, current_line_chars);

                if(word_width > col_width_px)
                    {
                    // Breaks before the last white space that still fit, which is skipped at the
                    // start of the next line. E.g. in "hog dog" where only "hog " fits, this
                    // returns 3 and the next line starts at "dog".
                    if(last_padding != line_start_idx)
                        return (last_padding - line_start_idx);

                    // else
                    //
                    while ((word_width > col_width_px) && (current_line_chars > 1))
                        {
                        current_line_chars--;

                        word_width = metrics.charsWidth (text, line_start_idx, current_line_chars);
                        }

                    return current_line_chars;
                    }

                if(end_of_line)
                    {
                    // The count includes the CR or LF; stripTrailingLineFeeds drops it from the
                    // drawn range.
                    return current_line_chars;
                    }

                // Remembers where this line can break.
                last_padding = i;
                white_space = true;
                }
            else
                {
                white_space = is_space;
                }
            }

        // Reached only when the loop does not run, i.e. line_start_idx >= text.length, giving 0.
        return current_line_chars;
    }


    //  _________________________________________________
    //
    //      Utilities
    //  -------------------------------------------------()
    private static final boolean isWhiteSpace (char c)
    {
        // Only spaces and tabs; CR and LF end a line instead.
        return (c == ' ' || c == '\t');
    }

    /**
     * Returns text.length if only white space remains.
     */
    private static final int skipLeadingWhiteSpace(char[] text, int idx)
    {
        int i;
        for(i = idx; i<text.length; i++)
            {
            if(!isWhiteSpace(text[i]))
                break;
            }
        return i;
    }

    /**
     * Returns len minus the CR (13) and LF (10) chars at the end of the range, never below 0. E.g.
     * "dog\n" with len 4 gives 3.
     */
    private static final int stripTrailingLineFeeds (char[] text, int idx, int len)
    {
        // Strip off "nl, cr, crlf" from end of renderable string
        //
        int line_len = len;

        for(int i=(idx+len-1); ((line_len>0) && (i<text.length)); i--)
            {
            if((text[i] == 13) || (text[i] == 10))
                line_len-=1;
            else
                break;
            }

        return (line_len>0?line_len:0);
    }

    //
    //  _____________________________________________________
    //
    //      Self Test
    //  -----------------------------------------------------()
    public static void main (String[] args)
    {
        // create a frame and test a variety of labels
        //
        Frame frame = new Frame ("Alert Frame");
        new MWWindowActivater (frame);
        frame.setBounds (50, 50, 500, 500);

        String text = "Hi, this sentence should start on a new line (one CR)"+
                      " and be followed by a blank line (CR CR):\n\n"+
                      "4 Spaces (    ) in middle, and at line's end:    \n"+
                      "Tab (\t) in middle, and at line's end:\t\n"+
                      "Finally, a very long word like antidisestablishementarianism. "+
                      "Oh, and lets not forget the case of (3) trailing spaces   ";

        // Nine labels cover every pairing of the three horizontal and three vertical alignments.
        StyledTextLabel lefttext = new StyledTextLabel ("TOP-LEFT\n" + text);
        lefttext.setBackground (Color.white);
        StyledTextLabel midtext = new StyledTextLabel ("TOP-CENTER\n" + text);
        midtext.setHAlignment (StyledTextLabel.CENTER);
        midtext.setBackground (Color.white);
        StyledTextLabel righttext = new StyledTextLabel ("TOP-RIGHT\n" + text);
        righttext.setHAlignment (StyledTextLabel.RIGHT);
        righttext.setBackground (Color.white);

        StyledTextLabel leftvmidtext = new StyledTextLabel ("LEFT-CENTER\n" + text);
        leftvmidtext.setVAlignment (StyledTextLabel.CENTER);
        leftvmidtext.setBackground (Color.white);

        // the core center test text
        //
        StyledTextLabel centertext = new StyledTextLabel ("CENTER-CENTER\n" + text);
        centertext.setVAlignment (StyledTextLabel.CENTER);
        centertext.setHAlignment (StyledTextLabel.CENTER);
        centertext.setBackground (Color.yellow);
        centertext.setForeground (Color.blue);
        centertext.setFont (new Font ("SansSerif", Font.ITALIC, 12));

        StyledTextLabel rightvmidtext = new StyledTextLabel ("RIGHT-CENTER\n" + text);
        rightvmidtext.setVAlignment (StyledTextLabel.CENTER);
        rightvmidtext.setHAlignment (StyledTextLabel.RIGHT);
        rightvmidtext.setBackground (Color.white);

        // The bottom labels put their caption last so it ends up on the bottom edge.
        StyledTextLabel bottomlefttext = new StyledTextLabel (text + "\nBOTTOM-LEFT");
        bottomlefttext.setVAlignment (StyledTextLabel.BOTTOM);
        bottomlefttext.setBackground (Color.white);
        StyledTextLabel bottommidtext = new StyledTextLabel (text + "\nBOTTOM-CENTER");
        bottommidtext.setVAlignment (StyledTextLabel.BOTTOM);
        bottommidtext.setHAlignment (StyledTextLabel.CENTER);
        bottommidtext.setBackground (Color.white);
        StyledTextLabel bottomrighttext = new StyledTextLabel (text + "\nBOTTOM-RIGHT");
        bottomrighttext.setVAlignment (StyledTextLabel.BOTTOM);
        bottomrighttext.setHAlignment (StyledTextLabel.RIGHT);
        bottomrighttext.setBackground (Color.white);

        GridLayout layout = new GridLayout (3, 3, 10, 10);
        frame.setLayout (layout);

        // populate our frame w our 9 labels
        //
        frame.add (lefttext);
        frame.add (midtext);
        frame.add (righttext);
        frame.add (leftvmidtext);
        frame.add (centertext);
        frame.add (rightvmidtext);
        frame.add (bottomlefttext);
        frame.add (bottommidtext);
        frame.add (bottomrighttext);

        // pack our frame w each label's pref size
        //
        Dimension pref_dimension = layout.preferredLayoutSize(frame);

        frame.invalidate();
        frame.setBounds(50, 50, pref_dimension.width, pref_dimension.height);
        frame.setBackground (Color.gray);
        frame.setVisible (true);
        frame.repaint();
    }

}

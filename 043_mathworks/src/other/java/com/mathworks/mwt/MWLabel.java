package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Locale;

/**
* MWT Label Class.
*/
public class MWLabel extends MWCanvas
{
    /**
    * Horizontal alignment constants.
    */
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    /**
    * Vertical alignment constants.
    */
    public static final int TOP = 0;
    /**
     * TOP and BOTTOM share their values with LEFT and RIGHT; vertical centring reuses CENTER (1).
     */
    public static final int BOTTOM = 2;
    /**
     * drawLabel centres this like CENTER and then adds the leading to the baseline; it also skips
     * the Macintosh Japanese adjustment.
     */
    static public final int TEXT_FIELD_CENTER = 3;

    /**
    * The label's text.
    */
    private String fText;

    /**
    * Align text horizontally.
    */
    private int fAlignment;

    /**
    * Align text vertically.
    */
    private int fVerticalAlignment = CENTER;

    /**
    * Internal reference to the text x position.
    */
    private int fTextX;

    /**
    * Internal reference to the text y position.
    */
    private int fTextY;


    /**
    * Create a label with the specified string and alignment.
    */
    public MWLabel( String aText, int aAlignment )
    {
        // Set our widget properties
        setText( aText );
        setAlignment( aAlignment );
    }

    /**
    * Create a label with the specified string.
    */
    public MWLabel( String aText )
    {
        this( aText, LEFT );
    }

    /**
    * Create a label.
    */
    public MWLabel()
    {
        // Empty text counts as zero lines, so nothing is drawn and the preferred size is 0 by 0.
        this( "", LEFT );
    }

    /**
    * Get the label's text.
    */
    public String getText()
    {
        return fText;
    }

    /**
    * Sets the label's text.
    */
    public void setText( String aText )
    {
        // Null is accepted: paint draws only the background and getPreferredSize returns the 70 by
        // 20 default.
        fText = aText;
        repaint();
    }

    /**
    * Gets the label's horizontal text alignment.
    */
    public int getAlignment()
    {
        return fAlignment;
    }

    /**
    * Sets the label's horizontal text alignment.
    */
    public void setAlignment( int aAlignment )
    {
        switch ( aAlignment )
        {
        case LEFT:
        case CENTER:
        case RIGHT:
            fAlignment = aAlignment;
            break;
        default:
            // Unknown values fall back to LEFT without any error.
            fAlignment = LEFT;
            break;
        }

        repaint();
    }
    
    /**
    * Gets the label's vertical text alignment.
    */
    public int getVerticalAlignment()
    {
        return fVerticalAlignment;
    }
    
    /**
    * Sets the label's vertical text alignment.
    */
    public void setVerticalAlignment( int aVerticalAlignment )
    {
        switch ( aVerticalAlignment )
        {
        case TEXT_FIELD_CENTER:
            // Fall through to TOP.
        case TOP:
        case CENTER:
        case BOTTOM:
            fVerticalAlignment = aVerticalAlignment;
            break;
            
        default:
            // Unknown values fall back to CENTER.
            fVerticalAlignment = CENTER;
        }
        
        repaint();
    }

    /**
    * Aligns the text before painting.
    */
    private void drawLabel( Graphics aGraphics, boolean aDrawShadow )
    {
        // Get width and height of label
        Dimension labelSize = getSize();

        // Compute text to print
        String textToPrint = fText;

        // Get FontMetrics and determine text height
        FontMetrics fontMetrics = aGraphics.getFontMetrics();
        // Line height uses the maximum metrics. Example: ascent 12, descent 3, leading 1 gives 16.
        int fontHeight = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + fontMetrics.getLeading();

        int index = 0;
        int lineStart = 0;
        int length = textToPrint.length();
        // Trailing line breaks are not counted, but breaks in the middle are, so a blank interior
        // line still takes up height.
        int lineCount = getLineCount();

        // On the Macintosh with a Japanese locale, compensate for a
        // font leading that is large compared to the ascent
        if ( PlatformInfo.isMacintosh() &&
             ( fontMetrics.getLeading() > ( fontMetrics.getMaxAscent() >> 1 ) ) &&
             ( lineCount <= 1 ) &&
             ( Locale.getDefault().equals( Locale.JAPAN ) || Locale.getDefault().equals( Locale.JAPANESE ) ) &&
             ( fVerticalAlignment != TEXT_FIELD_CENTER ) )
        {
            // Example: ascent 16, descent 4, leading 10 gives a height of 30; subtracting 10 - 2
            // leaves 22. If the label is still shorter than that, a further 2 is taken off, giving
            // 20.
            fontHeight -= ( fontMetrics.getLeading() - ( fontMetrics.getMaxAscent() >> 3 ) );

            if ( fontHeight > labelSize.height )
            {
                fontHeight -= ( fontMetrics.getMaxAscent() >> 3 );
            }
        }

        // Get y center
        switch ( fVerticalAlignment )
        {
        // TEXT_FIELD_CENTER reaches this through default and is centred; its extra leading is
        // added below.
        default:
        case CENTER:
            // Example: height 40 with two lines of 16 gives 4. The result goes negative when the
            // text is taller than the label, clipping top and bottom equally.
            fTextY = (int) ( labelSize.height - ( fontHeight * lineCount ) ) / 2;
            break;
        
        case TOP:
            fTextY = 0;
            break;
        
        case BOTTOM:
            fTextY = (int) ( labelSize.height - ( fontHeight * lineCount ) );
            break;
        }

        // Drawing y values are baselines, so the ascent moves y from the top of the line box to
        // the baseline.
        fTextY += fontMetrics.getMaxAscent();

        if ( fVerticalAlignment == TEXT_FIELD_CENTER )
        {
            fTextY += fontMetrics.getLeading();
        }

        // fTextY keeps the first baseline; localY advances by one line height per line.
        int localY = fTextY;

        // Break apart text into pieces if it contains line breaks
        while ( index < length )
        {
            index = lineStart;

            // Find the next line break
            while ( ( index < length ) &&
                    ( textToPrint.charAt( index ) != '\n' ) &&
                    ( textToPrint.charAt( index ) != '\r' ) )
            {
                index++;
            }

            // Each line is aligned on its own, using its own width.
            int lineWidth = fontMetrics.stringWidth( textToPrint.substring( lineStart, index ) );

            // Determine our text x position based on our alignment.
            switch ( fAlignment )
            {
            case LEFT:
                fTextX = 0;
                break;
            case CENTER:
                // Example: width 100 with a line of 60 gives x = 20. The result is negative if the
                // line is wider than the label.
                fTextX = (int) ( labelSize.width - lineWidth ) / 2;
                break;
            case RIGHT:
                fTextX = (int) ( labelSize.width - lineWidth );
                break;
            }

            // Draw the text
            String text = textToPrint.substring( lineStart, index );
            
            if ( aDrawShadow )
            {
                Decorations.drawLabel( aGraphics, text, fTextX, localY, false, false );
            }
            else
            {
                aGraphics.drawString( text, fTextX, localY );
            }

            // Set the next line start and update the y value
            index++;
            // Each '\r' or '\n' ends exactly one line.
            lineStart = index;
            localY += fontHeight;
        }
    }

    /**
    * Paints the label widget.
    */
    public void paint( Graphics aGraphics )
    {
        //Draw this underneath ourselves
        if ( isOpaque() )
        {
            aGraphics.setColor( getBackground() );
            // The background is filled before the text so that it sits underneath.
            aGraphics.fillRect( 0, 0, getSize().width, getSize().height );
        }

        // Verify we have text to paint.
        if ( fText != null )
        {
            // Verify we are enabled and paint based on our enable state.
            if ( isEnabled() )
            {
                // Draw the text using the label's foreground color. 
                aGraphics.setFont( getFont() );
                aGraphics.setColor( getForeground() );
                drawLabel( aGraphics, false );
            }
            else
            {
                // Draw the text using the platform's disabled text effect. 
                aGraphics.setFont( getFont() );
                // No foreground colour is set for the disabled case.
                drawLabel( aGraphics, true );
            }
        }
    }

    /**
    * Gets the minimum size of the label widget.
    */
    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so layouts that honour it will not shrink the label below its
        // text.
        return getPreferredSize();
    }

    /**
    * Gets the preferred size of the label widget.
    */
    public Dimension getPreferredSize()
    {
        // Set preferred size.
        Dimension returnSize = new Dimension( 70, 20 );

        // Initialize FontMetrics
        FontMetrics fontMetrics = null;
        Font labelFont = getFont();

        // Verify we have a font and text
        if ( labelFont != null && fText != null )
        {
            // Set FontMetrics
            fontMetrics = getFontMetrics( labelFont );

            // Verify we can create a fontmetrics object
            if ( fontMetrics != null )
            {
                // Get the maximum string width
                returnSize.width = maxStringWidth( fontMetrics );

                // Determine the label height
                returnSize.height = ( fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + fontMetrics.getLeading() );

                // Return a size based on lines
                returnSize.height *= getLineCount();
            }
        }

        // Width comes from the longest line and height is line height times line count. The 70 by
        // 20 default applies only when the font or text is missing.
        return returnSize;
    }

    /**
    * Get the maximum width (in pixels) of the text drawn.
    */
    private int maxStringWidth( FontMetrics aFontMetrics )
    {
        String stringValue = fText;
        int returnWidth = 0;
        int index = 0;
        int lineStart = 0;
        int length = stringValue.length();

        // Break apart text into pieces if it contains line breaks
        while ( index < length )
        {
            index = lineStart;

            // Find the next line break
            while ( ( index < length ) && ( stringValue.charAt( index ) != '\n' ) && ( stringValue.charAt( index ) != '\r' ) )
            {
                index++;
            }

            // Determine our line width.
            int currentWidth = aFontMetrics.stringWidth( stringValue.substring( lineStart, index ) );

            if ( returnWidth < currentWidth )
            {
                returnWidth = currentWidth;
            }

            // Set the next line start
            index++;
            lineStart = index;
        }

        return returnWidth;
    }

    /**
    * Determines the number of lines that this text occupies.
    */
    private int getLineCount()
    {
        // fText must be non-null; both callers check it. Examples: "a\n\nb" gives 3, "a\n" gives
        // 1, "\n\n" gives 2.
        String aString = fText;
        int returnLineCount = 0;
        int index = 0;
        boolean lineStart = true;
        int length = aString.length();

        // If the length of the string is zero, return 0
        if ( length == 0 )
        {
            return 0;
        }

        // Determine the actual length of the string
        while ( ( length > 0 ) && ( ( aString.charAt( length - 1 ) == '\n' ) || ( aString.charAt( length - 1 ) == '\r' ) ) )
        {
            length--;
        }

        if ( length == 0 )
        {
            // If the text is only line breaks, the full length is restored so that each break
            // counts as a line.
            length = aString.length();
        }

        // Parse the string and count lines
        while ( index < length )
        {
            if ( ( aString.charAt( index ) == '\n' ) || ( aString.charAt( index ) == '\r' ) )
            {
                // A break at the start of a line means that line is empty, and it still counts.
                if ( lineStart )
                {
                    returnLineCount++;
                }

                lineStart = true;
            }
            else if ( lineStart )
            {
                returnLineCount++;
                lineStart = false;
            }

            index++;
        }

        return returnLineCount;
    }
}

/*
 * Draws a WrappingText cell value as word-wrapped lines inside a table cell. render re-wraps the
 * text to the cell width minus margins on every paint, then places the block vertically by the
 * style's vertical alignment and each line horizontally by its horizontal alignment. Values of any
 * other type draw nothing here.
 */
package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * CellText renderer that Wraps Text
 */
public class WrappingTextCell extends CellText {

    public WrappingTextCell( Table pingyTable )
    {
	super( pingyTable );
    }

    /**
     * Paint the Component
     */
    public void render( Graphics pingyGraphics, 
                        int pingyRow, 
                        int pingyColumn,
			Rectangle pingyCellRect, 
                        Object pingyData, 
                        Style pingyStyle, 
                        boolean pingySelected ) { 

        if( pingyData instanceof WrappingText ) {
            int pingyX = 0, pingyY = 0;
            Insets pingyInsets = pingyStyle.getMargins( );
            // Text area inside the style margins; wrapping uses this width.
            int pingyHeight =
                pingyCellRect.height - pingyInsets.top - pingyInsets.bottom;
            int pingyWidth = 
                pingyCellRect.width - pingyInsets.left - pingyInsets.right;
            FontMetrics pingyMetrics = pingyGraphics.getFontMetrics( pingyStyle.getFont( ) );
            // Height of one text row, also the baseline step between lines.
            int pingyLineHeight = pingyMetrics.getMaxAscent( ) 
                                    + pingyMetrics.getMaxDescent( ) 
                                    + pingyMetrics.getLeading( );
	    ((WrappingText)pingyData).wrapText( pingyWidth, pingyMetrics );
	    // Wrapping runs on every render, so the lines match the current cell width and font, and
	    // the lines just cached by wrapText come back rather than a CR/LF split.
	    String pingyText[] = ((WrappingText)pingyData).getWrappedText( );
            int pingyNumLines = pingyText.length;

            // Nothing to draw, so the font and colour are left untouched.
            if( pingyNumLines == 0 ) {
                return;
            }

            // Render the text
            pingyGraphics.setFont( pingyStyle.getFont( ) );
            pingyGraphics.setColor( pingyStyle.getForeground( ) );

            /* vertical alignment */
            switch( pingyStyle.getVAlignment( ) ) {
                case 0 :
                    // The first baseline sits one max ascent below the top margin.
                    pingyY = pingyCellRect.y + pingyInsets.top
                             + pingyMetrics.getMaxAscent( );
                    break;
                case 1 :
                    // Centers the block: height 100, line height 15 and 3 lines give an offset of
                    // (100-45)/2 = 27 before the first ascent; a block taller than the cell gets a
                    // negative offset and spills past both edges.
                    pingyY = pingyCellRect.y + pingyInsets.top
                             + (pingyHeight - pingyLineHeight * pingyNumLines)/2
                             + pingyMetrics.getMaxAscent( );
                    break;
                case 2 :
                    // The last baseline sits one max descent above the bottom margin, and the
                    // earlier lines stack upward by (lines-1) line heights.
                    pingyY = pingyCellRect.y + pingyCellRect.height                        
                             - pingyInsets.bottom - pingyMetrics.getMaxDescent( )
                             - (pingyNumLines-1) * pingyLineHeight;
                    break;
            }
            int pingyCount = 0, pingyLen =0;

            /* now render one line at a time */
            pingyLen = pingyText.length;

            for( int pingyJ = 0 ; pingyJ < pingyNumLines; ++pingyJ ) { 
                // Measured per line, since each line is aligned on its own.
                int pingyTextWidth = pingyMetrics.stringWidth( pingyText[pingyJ] );

                /* horizontal alignment */
                switch( pingyStyle.getHAlignment( ) ) {
                case 0 :
                    pingyX = pingyCellRect.x + pingyInsets.left;
                    break;
                case 1 :
                    // Centered within the content width; integer division rounds an odd remainder
                    // toward zero.
                    pingyX = pingyCellRect.x + pingyInsets.left 
                             + ( pingyWidth - pingyTextWidth )/2;
                    break;
                case 2 :
                    // The line's right edge meets the right margin.
                    pingyX = pingyCellRect.x + pingyCellRect.width 
                             - pingyInsets.right - pingyTextWidth;
                    break;
                }
                pingyGraphics.drawString(pingyText[pingyJ], pingyX, pingyY);
                pingyY += pingyLineHeight;
            }
        }
    }

    /**
     * This method is not used
     */
    private static final int[] getLineWidths( String [] pingyStringArray,
                                        FontMetrics pingyMetrics ){
        int pingyLenArray[] = new int[pingyStringArray.length];

        for (int pingyJ = 0 ; pingyJ < pingyStringArray.length; ++pingyJ) {
            pingyLenArray[pingyJ] = pingyMetrics.stringWidth(pingyStringArray[pingyJ]);
        }
        return pingyLenArray;
    }
}

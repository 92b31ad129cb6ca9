/*
 * Draws a horizontal or vertical ruler strip with minor ticks, major ticks and numeric labels, and
 * shifts its contents by an offset received through scrollTo. Tick positions are worked out in
 * ruler units that start at zero at the margin: getFirstMinor, getFirstMajor and getFirstLabel
 * pick the first visible multiples, getLastPosition bounds the loop, and getActualLocation maps
 * each unit position to a pixel. paint fills and embosses the strip, then draws ticks and labels,
 * skipping labels that would overlap the previous one. Separately, callers can XOR a mouse tracker
 * line or a pair of drag lines onto the ruler; flags and the last drawn position record what is on
 * screen so that the next XOR pass erases it.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RotatedText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class represents a 1D ruler.
 */

public class MWRuler extends MWCanvas implements MWScrollTarget
{
    /**
     * If the orientation is <CODE>VERTICAL</CODE> then the ruler must have
     * a vertical orientation.
     * If the orientation is <CODE>HORIZONTAL</CODE> then the ruler must have
     * a horizontal orientation.
     */
    public static final int VERTICAL = 0, HORIZONTAL = 1;

    // Dimensions of MWRuler
    private static final int MINOR_HEIGHT = 4;
    /**
     * Tick lengths in pixels across the strip; both kinds end at RULER_WIDTH-2, so a major tick
     * reaches 2 pixels further from the tick-side edge than a minor one.
     */
    private static final int MAJOR_HEIGHT = 6;
    /**
     * Fixed thickness of the strip across its axis; getPreferredSize uses it as the cross size,
     * and drawRuler and drawTicks place emboss lines and tick ends from it rather than from the
     * actual size.
     */
    private static final int RULER_WIDTH = 18;

    // Most of our labels will be numeric, so we keep them cached to increase
    // speed and prevent the need to build them.
    private static IntHashtable sLabels = new IntHashtable(10);

    // The properties
    private int fOrientation;
    /**
     * Tick spacing in pixels. drawTicks draws a major tick on the first minor position at or past
     * each major position, so when the major interval is not a multiple of the minor one the major
     * ticks drift onto minor positions. Both must be nonzero, as getFirstMinor and getFirstMajor
     * divide by them once the offset passes the margin.
     */
    private int fMinorInterval;
    private int fMajorInterval;
    /**
     * Pixels before position zero (and, in getPreferredSize, after the end); getActualLocation
     * adds it to every tick position.
     */
    private int fMargin;
    /**
     * Ruler length in pixels; zero means unbounded, so the preferred size follows the current size
     * and ticks run to the visible end.
     */
    private int fLength;

    // Pertinent tick calculations
    private int fLabelInterval;
    /**
     * Label numbering: a tick at position p is labelled fLabelStart + (p / fLabelInterval) *
     * fLabelUnit with integer division, so fLabelInterval must be nonzero whenever a label is
     * drawn.
     */
    private int fLabelStart;
    private int fLabelUnit;

    // Our idea of offset comes from scrollTo.
    // It is initially 0;
    private int fOffset;

    /**
     * Whether tracker lines may be drawn; each XOR method does nothing while this is false.
     */
    private boolean fShowTracker;
    /**
     * Whether a move tracker line or a pair of drag lines is currently XORed onto the screen; a
     * second XOR at the same place erases it, so these flags must stay in step with what was
     * drawn.
     */
    private boolean fMouseMoveTrackDrawn;
    private boolean fMouseDragTrackDrawn;
    /**
     * Last tracker point and drag rectangle, already shifted by fOffset into the ruler's pixel
     * space.
     */
    private Point fLastMouseDrawPt = new Point( 0, 0 );
    private Rectangle fLastBoundingRect = new Rectangle( 0, 0, 0, 0 );

    /**
      * Constructs an MWRuler.
      * The orientation of the newly created MWRuler will be set to
      * <CODE>HORIZONTAL</CODE>.
      */

    public MWRuler()
    {
        // Default ruler: horizontal, minor ticks every 10 pixels, major ticks and labels every 50.
        this( HORIZONTAL, 10, 50 );
    }

    /**
      * Constructs an MWRuler with the requested <CODE>orientation</CODE>,
      * <CODE>minorInterval</CODE>, and <CODE>majorInterval</CODE>.
      * If the orientation is <CODE>VERTICAL</CODE> then the ruler will
      * have a vertical orientation.
      * If the orientation is <CODE>HORIZONTAL</CODE> then the ruler will
      * have a horizontal orientation.
      */
    public MWRuler( int orientation, int minorInterval, int majorInterval )
    {
        // The font is chosen by platform once here; drawTicks reads it back through getFont on
        // each paint.
        setFont( getRulerFont() );
        // setOrientation ignores values other than VERTICAL and HORIZONTAL, leaving the field at
        // its default of 0, which is VERTICAL; the switch below then forces such values to
        // HORIZONTAL.
        setOrientation( orientation );
        setMinorInterval( minorInterval );
        setMajorInterval( majorInterval );
        // Labels start out on every major tick with each label value equal to its pixel position,
        // for example 0, 50, 100 with the default intervals.
        setLabelInterval( majorInterval );
        setLabelUnit( majorInterval );

        switch( orientation )
        {
        case VERTICAL:
        case HORIZONTAL:
            fOrientation = orientation;
            break;
        default:
            // The ruler defaults to being horizontal.
            fOrientation = HORIZONTAL;
            break;
        }

        // Sizing must come after orientation and intervals are set, since getPreferredSize reads
        // them; with no length or margin, the long side of the default ruler is the larger of its
        // current size and 50, and the thickness is 18.
        setSize( getPreferredSize() );
    }

    /**
      * Sets the orientation of the ruler.
      * If the orientation is <CODE>VERTICAL</CODE> then the ruler will
      * have a vertical orientation.
      * If the orientation is <CODE>HORIZONTAL</CODE> then the ruler will
      * have a horizontal orientation.
      */
    public void setOrientation( int orientation )
    {
        // Values other than the two constants are ignored and the current orientation is kept.
        switch( orientation )
        {
        case VERTICAL:
        case HORIZONTAL:
            fOrientation = orientation;
            break;
        default:
            break;
        }
    }

    /**
      * Gets the orientation of the ruler.
      * Returns <CODE>VERTICAL</CODE> if the ruler will have a vertical
      * orientation.
      * Returns <CODE>HORIZONTAL</CODE> if the ruler will have a horizontal
      * orientation.
      */
    public final int getOrientation()
    {
        return fOrientation;
    }

    /**
      * Sets the number of pixels between minor ticks to the value specified
      * by <CODE>minorInterval</CODE>.
      */
    public void setMinorInterval( int minorInterval )
    {
        fMinorInterval = minorInterval;
    }

    /**
      * Gets the number of pixels between minor ticks.
      */
    public final int getMinorInterval()
    {
        return fMinorInterval;
    }

    /**
      * Sets the number of pixels between major ticks to the value specified
      * by <CODE>majorInterval</CODE>.
      */
    public void setMajorInterval( int majorInterval )
    {
        fMajorInterval = majorInterval;
    }

    /**
      * Gets the number of pixels between major ticks.
      */
    public final int getMajorInterval()
    {
        return fMajorInterval;
    }

    /**
      * Sets the number of pixels between labels
      * to the value specified by <CODE>labelInterval</CODE>.
      */
    public void setLabelInterval( int labelInterval )
    {
        fLabelInterval = labelInterval;
    }

    /**
      * Gets the number of pixels between labels.
      */
    public final int getLabelInterval()
    {
        return fLabelInterval;
    }

    /**
      * Sets the value between labels to the value specified by <CODE>labelUnit</CODE>.
      */
    public void setLabelUnit( int labelUnit )
    {
        fLabelUnit = labelUnit;
    }

    /**
      * Gets the unit value between labels.
      */
    public final int getLabelUnit()
    {
        return fLabelUnit;
    }

    /**
      * Sets the first label index to the value specified by <CODE>labelStart</CODE>.
      */
    public void setLabelStart( int labelStart )
    {
        fLabelStart = labelStart;
    }

    /**
      * Gets the first label index.
      */
    public final int getLabelStart()
    {
        return fLabelStart;
    }

    /**
      * Sets the margin value to the value specified by <CODE>margin</CODE>.
      */
    public void setMargin( int margin )
    {
        fMargin = margin;
    }

    /**
      * Gets the margin value to be used.
      */
    public final int getMargin()
    {
        return fMargin;
    }

    /**
      * Sets the length of the ruler to the value in pixels specified by
      * <CODE>length</CODE>.
      */
    public void setLength( int length )
    {
        // Only stored: the preferred size changes, but the component is neither resized nor
        // repainted here.
        fLength = length;
    }

    /**
      * Gets the length of the ruler in pixels.
      */
    public final int getLength()
    {
        return fLength;
    }

    /**
      * Returns the ruler's preferred size.
      */
    public Dimension getPreferredSize()
    {
        Dimension prefSize = new Dimension( 0, 0 );

        // The thickness is fixed at RULER_WIDTH. The length is 2*margin + fLength when a length is
        // set (margin 5 and length 200 give 210); otherwise it is at least 2*margin plus one major
        // interval and never less than the current size, so an unbounded ruler does not shrink.
        switch( fOrientation )
        {
        case VERTICAL:
            prefSize.width = RULER_WIDTH;
            if( fLength != 0 )
                prefSize.height = 2*fMargin + fLength;
            else
                prefSize.height =
                    Math.max( getSize().height, 2*fMargin + fMajorInterval );
            break;
        case HORIZONTAL:
            if( fLength != 0 )
                prefSize.width = 2*fMargin + fLength;
            else
                prefSize.width =
                    Math.max( getSize().width, 2*fMargin + fMajorInterval );
            prefSize.height = RULER_WIDTH;
            break;
        }

        return prefSize;
    }

    /**
      * Returns the ruler's minimum size.
      */
    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so layouts do not squeeze the ruler below its content length.
        Dimension minSize = getPreferredSize();
        return minSize;
    }

    /**
      * Returns the ruler's maximum size.
      */
    public Dimension getMaximumSize()
    {
        Dimension maxSize = getPreferredSize();

        // Only the long axis may stretch, up to 32767 pixels; the thickness stays at RULER_WIDTH.
        switch( fOrientation )
        {
        case VERTICAL:
            maxSize.height = 32767;
            break;
        case HORIZONTAL:
            maxSize.width = 32767;
            break;
        }

        return maxSize;
    }

    /**
      * Draws this ruler within its bounds.
      */
    public void paint( Graphics g )
    {
        Dimension size = getSize();

        if( fMouseMoveTrackDrawn )
            drawMoveTrack( g, size );

        drawRuler( g, size );
        drawTicks( g, size );

        // After the strip is repainted, the tracker line is XORed back on so that
        // fMouseMoveTrackDrawn still matches the screen and the next XOR erases it.
        if( fMouseMoveTrackDrawn )
            drawMoveTrack( g, size );
    }

    /**
     * XOR drawing with black against white inverts the pixels it touches, so drawing the same line
     * twice restores them; the line crosses the strip at the stored tracker point.
     */
    private void drawMoveTrack( Graphics g, Dimension size )
    {
        Color dark = Color.black;
        Color light = Color.white;
        g.setColor( dark );
        g.setXORMode( light );
        switch( fOrientation )
        {
        case VERTICAL:
            g.drawLine( 2, fLastMouseDrawPt.y, size.width, fLastMouseDrawPt.y );
            break;
        case HORIZONTAL:
            g.drawLine( fLastMouseDrawPt.x, 1, fLastMouseDrawPt.x, size.height-2 );
            break;
        }
        g.setPaintMode();
    }

    private void drawRuler( Graphics g, Dimension size )
    {
        Color mainColor = Decorations.getColor( 1 );
        Color highlight = Decorations.getColor( 9 );
        Color shadow = Decorations.getColor( 7 );
        int sizeX = size.width;
        int sizeY = size.height;

        // Fill in the ruler
        g.setColor( mainColor );
        // The whole area is filled first, covering any ticks, labels and tracker lines drawn
        // before.
        g.fillRect( 0, 0, sizeX, sizeY );

        // Paint in some lines for emboss/deboss
        switch( fOrientation )
        {
        // Two lines at RULER_WIDTH-2 and RULER_WIDTH-1 on the tick side and a shadow line on the
        // opposite edge give the embossed look; they are placed from the constant, not from the
        // actual thickness.
        case VERTICAL:
            g.setColor( highlight );
            g.drawLine( RULER_WIDTH-2, 0, RULER_WIDTH-2, sizeY-1 );
            g.setColor( Color.black );
            g.drawLine( RULER_WIDTH-1, 0, RULER_WIDTH-1, sizeY-1 );
            g.setColor( shadow );
            g.drawLine( 0, 0, 0, sizeY-1 );
            break;

        case HORIZONTAL:
            g.setColor( highlight );
            g.drawLine( 0, RULER_WIDTH-2, sizeX-1, RULER_WIDTH-2 );
            g.setColor( Color.black );
            g.drawLine( 0, RULER_WIDTH-1, sizeX-1, RULER_WIDTH-1 );
            g.setColor( shadow );
            g.drawLine( 0, 0, sizeX-1, 0 );
            break;
        }
    }

    /**
     * Walks tick positions in ruler units from the first visible one up to getLastPosition and
     * converts each to pixels with getActualLocation. The inner loop draws minor ticks up to the
     * next major position; the tick that reaches it is drawn as major and, if it is at or past the
     * next label position, gets a label.
     */
    private void drawTicks( Graphics g, Dimension size )
    {
        Color dark = Color.black;
        Color light = Decorations.getColor( 10 );
        // Exclusive upper bound in ruler units: the offset plus the visible extent along the axis.
        int myPos = getLastPosition();
        int myMinorInterval = getFirstMinor();
        int myMajorInterval = getFirstMajor();
        int myLabelInterval = getFirstLabel();
        // End of the previous label in ruler units, used to skip overlapping labels; it starts at
        // fOffset - fMargin while the offset is below the margin (for example -5 for offset 0 and
        // margin 5) and at fOffset otherwise.
        int lastLabelEnd = ( fOffset < fMargin ) ? fOffset - fMargin : fOffset;
        String tickLabel;
        int labelWidth, position;

        g.setFont( getFont() );
        // Labels are drawn only when these metrics are non-null; ticks are drawn either way.
        FontMetrics fontMetrics = getFontMetrics( g.getFont() );
        
        while( myMinorInterval < myPos )
        {
            g.setColor( light );

            // Draw the minor ticks
            while( myMinorInterval < myPos && myMinorInterval < myMajorInterval )
            {
                position = getActualLocation( myMinorInterval );
                if( fOrientation == HORIZONTAL )
                    g.drawLine( position, RULER_WIDTH-MINOR_HEIGHT,
                                position, RULER_WIDTH-2 );
                else
                    g.drawLine( RULER_WIDTH-MINOR_HEIGHT, position,
                                RULER_WIDTH-2, position );
                myMinorInterval += fMinorInterval;
            }

            // A position still in range here means myMinorInterval has reached or passed
            // myMajorInterval, so this tick is drawn longer, as a major tick.
            if( myMinorInterval < myPos )
            {
                // Draw the major tick and label
                position = getActualLocation( myMinorInterval );
                if( fOrientation == HORIZONTAL )
                    g.drawLine( position, RULER_WIDTH-MAJOR_HEIGHT,
                                position, RULER_WIDTH-2 );
                else
                    g.drawLine( RULER_WIDTH-MAJOR_HEIGHT, position,
                                RULER_WIDTH-2, position );
                // A label needs both a major tick and a position at or past the next label
                // position; with a label interval of 100 and a major interval of 50, every second
                // major tick is labelled. The label position advances even when the overlap test
                // below suppresses the text.
                if( myMinorInterval >= myLabelInterval && fontMetrics != null )
                {
                    g.setColor( dark );
                    tickLabel = getTickLabel( myMinorInterval );
                    labelWidth = fontMetrics.stringWidth( tickLabel );
                    if( fOrientation == HORIZONTAL )
                    {
                        // Horizontal labels are centred on the tick with the baseline at y 10 and
                        // are drawn only if their left edge lies past lastLabelEnd, which then
                        // moves to the right edge plus one minor interval plus one. For a label 18
                        // pixels wide at position 100 it becomes 100 + 9 + 10 + 1 = 120, so a
                        // label at 150 (left edge 142) is still drawn.
                        if( myMinorInterval - (labelWidth/2) + 1 > lastLabelEnd )
                        {
                            g.drawString( tickLabel, position - (labelWidth/2)+1, 10 );
                            lastLabelEnd = myMinorInterval + (labelWidth/2) + fMinorInterval+1;
                        }
                    }
                    else
                    {
                        // Vertical labels go through RotatedText with an angle argument of 90, at
                        // x 10 and centred on the tick along the axis; the overlap test is the
                        // same without the one-pixel adjustment.
                        if( myMinorInterval - (labelWidth/2) > lastLabelEnd )
                        {
                            RotatedText.drawRotatedText( g, tickLabel, 10,
                                                         position + (labelWidth/2),
                                                         90,
                                                         this );
                            lastLabelEnd = myMinorInterval + (labelWidth/2) + fMinorInterval;
                        }
                    }

                    // Advance the next label position
                    myLabelInterval += fLabelInterval;
                }

                // Both counters move past the major tick, so the inner loop resumes with minor
                // ticks up to the next major position.
                myMinorInterval += fMinorInterval;
                myMajorInterval += fMajorInterval;
            }
        }
    }

    /**
     * Static and independent of any ruler: paints a filled square with a shadow line on its top
     * and left edges and, in the bottom-right corner, a 2 by 2 highlight block whose outermost
     * pixel is black, matching the two inner lines drawRuler draws.
     */
    public static void drawMitre( Graphics g, Dimension size )
    {
        Color shadow     = Decorations.getColor( 7 );
        Color mainColor  = Decorations.getColor( 1 );
        Color light = Decorations.getColor( 9 );

        g.setColor( shadow );
        g.drawLine( 0, 0, size.width, 0 );
        g.drawLine( 0, 0, 0, size.height );
        g.setColor( mainColor );
        g.fillRect( 1, 1, size.width, size.height );

        g.setColor( light );
        g.fillRect( size.width-2, size.height-2, 2, 2 );

        g.setColor( Color.black );
        g.fillRect( size.width-1, size.height-1, 1, 1 );
    }

    private String getTickLabel( int position )
    {
        String tickLabel;
        // Integer division groups positions by label interval: with start 0, interval 50 and unit
        // 10, position 150 gives 0 + 3*10 = 30.
        int labelValue = fLabelStart + position / fLabelInterval * fLabelUnit;

        // The cache is static, so every ruler shares strings keyed by label value; entries are
        // only added, one per distinct value.
        tickLabel = (String)sLabels.get( labelValue );
        if( tickLabel == null )
        {
            tickLabel = String.valueOf( labelValue );
            sLabels.put( labelValue, tickLabel );
        }

        return tickLabel;
    }

    /**
     * First minor position in ruler units: 0 while the margin is in view, otherwise the first
     * multiple of the interval strictly beyond fOffset - fMargin; for offset 25, margin 5 and
     * interval 10 that is 10*(20/10+1) = 30.
     */
    private int getFirstMinor()
    {
        if( fOffset < fMargin ) return 0;
        else return fMinorInterval*((fOffset-fMargin)/fMinorInterval+1);
    }

    /**
     * Same calculation with the major interval, so when it is a multiple of the minor interval
     * both counters meet exactly on major positions.
     */
    private int getFirstMajor()
    {
        if( fOffset < fMargin ) return 0;
        else return fMajorInterval*((fOffset-fMargin)/fMajorInterval+1);
    }

    /**
     * Same calculation with the label interval, which must be nonzero here as well.
     */
    private int getFirstLabel()
    {
        if( fOffset < fMargin ) return 0;
        else return fLabelInterval*((fOffset-fMargin)/fLabelInterval+1);
    }

    /**
     * With a set length the bound is capped at fLength + 1, so for length 200 it is at most 201
     * and a tick exactly at 200 is still drawn.
     */
    private int getLastPosition()
    {
        int lastPosition = fOffset + (fOrientation == HORIZONTAL?
                                      getSize().width : getSize().height);
        if( fLength > 0 ) return Math.min( fLength + 1, lastPosition );
        else return lastPosition;
    }

    /**
     * Converts ruler units to pixels: with margin 5 and offset 30, position 50 lands at pixel 25.
     */
    private int getActualLocation( int realPosition )
    {
        return fMargin + realPosition - fOffset;
    }

    /**
     * Turning the tracker off first erases any XOR lines while fShowTracker is still true, because
     * the erase methods do nothing once it is false; turning it on draws nothing until the next
     * move call.
     */
    public void setShowTracker( boolean showTracker )
    {
        if( showTracker != fShowTracker )
        {
            if( fShowTracker )
            {
                if( fMouseMoveTrackDrawn )
                    doMouseTrackXOROff();

                if( fMouseDragTrackDrawn )
                    doMouseDragXOROff();
            }

            fShowTracker = showTracker;
        }
    }

    /**
     * Erases the previous tracker line by XORing it again, then draws a new one at drawPt shifted
     * by fOffset on both axes, of which only the axis matching the orientation positions the line.
     * Nothing is drawn or recorded while the tracker is off or the ruler is not showing.
     */
    public void doMouseTrackMouseMoved( Point drawPt )
    {
        Color dark = Color.black;
        Color light = Color.white;

        if( fShowTracker && isShowing() )
        {
            Graphics g = getGraphics();
        
            g.setColor( dark );
            g.setXORMode( light );
        
            switch( fOrientation )
            {
            case VERTICAL:
                if( fMouseMoveTrackDrawn )
                    g.drawLine( 2, fLastMouseDrawPt.y,
                                getSize().width, fLastMouseDrawPt.y );

                g.drawLine( 2, drawPt.y - fOffset,
                            getSize().width, drawPt.y - fOffset );
                break;
            case HORIZONTAL:
                if( fMouseMoveTrackDrawn )
                    g.drawLine( fLastMouseDrawPt.x, 1,
                                fLastMouseDrawPt.x, getSize().height - 2 );

                g.drawLine( drawPt.x - fOffset, 1,
                            drawPt.x - fOffset, getSize().height - 2 );
                break;
            }

            fMouseMoveTrackDrawn = true;
            fLastMouseDrawPt.x = drawPt.x - fOffset;
            fLastMouseDrawPt.y = drawPt.y - fOffset;
      
            g.setPaintMode();
            // The context came from getGraphics, so it is disposed here.
            g.dispose();
            g = null;
        }
    }

    /**
     * XORs the stored line once more to erase it and resets the state; if the tracker is off or
     * the ruler is hidden, nothing is drawn and fMouseMoveTrackDrawn keeps its value.
     */
    public void doMouseTrackXOROff()
    {
        Color dark = Color.black;
        Color light = Color.white;

        if( fShowTracker && isShowing() )
        {
            Graphics g = getGraphics();
        
            g.setColor( dark );
            g.setXORMode( light );
        
            switch( fOrientation )
            {
            case VERTICAL:
                if( fMouseMoveTrackDrawn )
                    g.drawLine( 2, fLastMouseDrawPt.y,
                                getSize().width, fLastMouseDrawPt.y );
                break;
            case HORIZONTAL:
                if( fMouseMoveTrackDrawn )
                    g.drawLine( fLastMouseDrawPt.x, 1,
                                fLastMouseDrawPt.x, getSize().height - 2 );
                break;
            }

            fMouseMoveTrackDrawn = false;
            fLastMouseDrawPt.x = 0;
            fLastMouseDrawPt.y = 0;
      
            g.setPaintMode();
            g.dispose();
            g = null;
        }
    }

    /**
     * Marks a dragged rectangle's extent with two lines at its first and last pixel along the
     * axis, erasing the previous pair first; for x 40, width 20 and offset 10 the lines fall at 30
     * and 49.
     */
    public void doMouseDragMouseMoved( Rectangle movedRect )
    {
        Color dark = Color.black;
        Color light = Color.white;

        if( fShowTracker && isShowing() )
        {
            Graphics g = getGraphics();
        
            g.setColor( dark );
            g.setXORMode( light );
        
            switch( fOrientation )
            {
            case VERTICAL:
                if( fMouseDragTrackDrawn )
                {
                    g.drawLine( 2, fLastBoundingRect.y,
                                getSize().width, fLastBoundingRect.y );
                    g.drawLine( 2, fLastBoundingRect.y + fLastBoundingRect.height - 1,
                                getSize().width, fLastBoundingRect.y + fLastBoundingRect.height - 1 );
                }

                g.drawLine( 2, movedRect.y - fOffset,
                            getSize().width, movedRect.y - fOffset );
                g.drawLine( 2, movedRect.y + movedRect.height - 1 - fOffset,
                            getSize().width, movedRect.y + movedRect.height - 1 - fOffset );
                break;
            case HORIZONTAL:
                if( fMouseDragTrackDrawn )
                {
                    g.drawLine( fLastBoundingRect.x, 1,
                                fLastBoundingRect.x, getSize().height - 2 );
                    g.drawLine( fLastBoundingRect.x + fLastBoundingRect.width - 1, 1,
                                fLastBoundingRect.x + fLastBoundingRect.width - 1, getSize().height - 2 );
                }

                g.drawLine( movedRect.x - fOffset, 1,
                            movedRect.x - fOffset, getSize().height - 2 );
                g.drawLine( movedRect.x + movedRect.width - 1 - fOffset, 1,
                            movedRect.x + movedRect.width - 1 - fOffset, getSize().height - 2 );
                break;
            }

            fMouseDragTrackDrawn = true;
            // Only the origin is shifted; width and height are kept unchanged so the erase pass
            // can find the far edge.
            fLastBoundingRect.x = movedRect.x - fOffset;
            fLastBoundingRect.y = movedRect.y - fOffset;
            fLastBoundingRect.width = movedRect.width;
            fLastBoundingRect.height = movedRect.height;
      
            g.setPaintMode();
            g.dispose();
            g = null;
        }
    }

    /**
     * Erases the stored pair of drag lines by drawing them again in XOR mode and clears the
     * rectangle, under the same conditions as doMouseTrackXOROff.
     */
    public void doMouseDragXOROff()
    {
        Color dark = Color.black;
        Color light = Color.white;

        if( fShowTracker && isShowing() )
        {
            Graphics g = getGraphics();
        
            g.setColor( dark );
            g.setXORMode( light );
        
            switch( fOrientation )
            {
            case VERTICAL:
                if( fMouseDragTrackDrawn )
                {
                    g.drawLine( 2, fLastBoundingRect.y,
                                getSize().width, fLastBoundingRect.y );
                    g.drawLine( 2, fLastBoundingRect.y + fLastBoundingRect.height - 1,
                                getSize().width, fLastBoundingRect.y + fLastBoundingRect.height - 1 );
                }
                break;
            case HORIZONTAL:
                if( fMouseDragTrackDrawn )
                {
                    g.drawLine( fLastBoundingRect.x, 1,
                                fLastBoundingRect.x, getSize().height - 2 );
                    g.drawLine( fLastBoundingRect.x + fLastBoundingRect.width - 1, 1,
                                fLastBoundingRect.x + fLastBoundingRect.width - 1, getSize().height - 2 );
                }
                break;
            }

            fMouseDragTrackDrawn = false;
            fLastBoundingRect.x = 0;
            fLastBoundingRect.y = 0;
            fLastBoundingRect.width = 0;
            fLastBoundingRect.height = 0;
      
            g.setPaintMode();
            g.dispose();
            g = null;
        }
    }

    /**
     * Scroll callback: only the coordinate along the ruler's axis is used, and a repaint within 5
     * milliseconds is requested only when it changes the offset.
     */
    public void scrollTo( int x, int y )
    {
        if( fOrientation == HORIZONTAL &&
            x != fOffset )
        {
            fOffset = x;
            repaint( 5 );
        }
        else if( fOrientation == VERTICAL &&
                 y != fOffset )
        {
            fOffset = y;
            repaint( 5 );
        }
    }

    /**
     * Picks the tick font by platform code: code 0 gets 9-point Geneva and every other code
     * 10-point Monospaced; being static, it depends on no ruler state.
     */
    private static Font getRulerFont()
    {
        Font tickFont = null;

        // Set the font of the ruler component based on
        // the host platform
        switch( PlatformInfo.getPlatform() )
        {
        case 0:
          tickFont = new Font( "Geneva", Font.PLAIN, 9 );
             break;
        case 1:
        default:
          tickFont = new Font( "Monospaced", Font.PLAIN, 10 );
        }

        return tickFont;
    }    
}

/*
 * Draws a horizontal or vertical ruler strip whose tick marks and numeric labels shift whenever
 * scrollTo stores a new offset along the ruler's one axis. Painting fills the background and a
 * two-line separator. It then walks scale positions from the first visible minor tick to the last
 * visible position, mapping each one to the screen through the margin and the offset. The tracker
 * methods draw XOR lines for a mouse point or a dragged rectangle directly through getGraphics,
 * and two flags record which lines are on screen so the next XOR pass erases them instead of
 * adding more. Tick label strings are cached in one table shared by every ruler.
 */
package com.mathworks.toolbox.matlab.guide.scroll;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.RotatedText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;

/**
 * The <code>ScrollRuler</code> class implements a horizontal or
 * vertical ruler whose labels scroll.
 */

public class ScrollRuler
    extends MJComponent
    implements ScrollTarget
{

  ///////////////////////////////////////////////////////////// private data ////

    // Constants.
    private static final int   MINOR_HEIGHT = ResolutionUtils.scaleSize(4);
    /**
     * Tick lengths in pixels, measured inward from the separator edge; major ticks are longer than
     * minor ones, and both scale with screen resolution.
     */
    private static final int   MAJOR_HEIGHT = ResolutionUtils.scaleSize(6);
    /**
     * Orientation codes; the constructor turns any other value into HORIZONTAL.
     */
    public static final int    VERTICAL     = 0;
    public static final int    HORIZONTAL   = 1;

    // Table of scale -> string mappings.
    private static IntHashtable sLabels;

    // Screen agnostic width.
    private static final int RULER_WIDTH = ResolutionUtils.scaleSize(18);

    // Static initializer.
    static
    {
        // The table maps a computed label value to its display string. Because it is static, all
        // rulers share it, and getTickLabel fills it lazily.
        sLabels = new IntHashtable(10);
    }

    // The orientation.
    private int       fOrientation;

    // Tick intervals.
    private int       fMinorInterval;
    /**
     * Intervals are in scale units. The minor interval must be positive, because drawTicks
     * advances by it and getFirstMinor divides by it.
     */
    private int       fMajorInterval;

    // Margin size.
    private int       fMargin;

    // Length of scale.
    private int       fLength;

    // Label interval.
    private int       fLabelInterval;
    /**
     * The label drawn at a position is fLabelStart plus one fLabelUnit for each whole
     * fLabelInterval in that position; see getTickLabel.
     */
    private int       fLabelStart;
    private int       fLabelUnit;

    // Current offset.
    private int       fOffset;

    // Temp vars for screen update
    private boolean        fShowTracker;
    /**
     * Each flag is true while its XOR line or lines are on screen. Drawing the same line again
     * with XOR removes it, so these flags decide whether a draw adds or erases.
     */
    private boolean        fMouseMoveTrackDrawn, fMouseDragTrackDrawn;
    /**
     * Last tracked mouse point, already shifted by fOffset into screen coordinates.
     */
    private Point          fLastMouseDrawPt = new Point( 0, 0 );
    /**
     * Last drag rectangle, shifted by fOffset like the mouse point and zeroed when erased.
     */
    private Rectangle      fLastBoundingRect = new Rectangle( 0, 0, 0, 0 );


 ////////////////////////////////////////////////////////////// constructors ////

    /**
     * Create ruler.
     */
    public ScrollRuler(int     orientation,
                       int     minorInterval,
                       int     majorInterval)
    {
        // Set font.
        setFont(getRulerFont());

        // Set initial values.
        setOrientation (orientation);
        setMinorInterval (minorInterval);
        setMajorInterval (majorInterval);
        // Labels default to one per major tick, counting up by the major interval, so with 10 and
        // 50 the values before unscaling are 0, 50, 100 and so on.
        setLabelInterval (majorInterval);
        setLabelUnit (majorInterval);

        // Verify orientation.
        fOrientation =
        (orientation == VERTICAL || orientation == HORIZONTAL) ?
        orientation : HORIZONTAL;

        // Size to the preferred size.
        setSize(getPreferredSize());
    }

    /**
     * Create ruler with default values.
     */
    public ScrollRuler()
    {
        // Defaults: horizontal, with minor ticks every 10 and major ticks every 50.
        this(HORIZONTAL, 10, 50);
    }

    //////////////////////////////////////////////////////////// set/get methods ////

    /**
     * Set orientation.
     * <OL>
     * <LI> <tt>VERTICAL</tt>
     * <LI> <tt>HORIZONTAL</tt>
     * </OL>
     */
    public void setOrientation(int orientation)
    {
        // Values other than VERTICAL and HORIZONTAL are ignored, leaving the field unchanged. On a
        // new instance the field is still 0 (VERTICAL), so the constructor's own check is what
        // maps a bad argument to HORIZONTAL.
        switch (orientation)
        {
            case VERTICAL:
            case HORIZONTAL:
                fOrientation = orientation;
                break;
        }
    }

    /**
     * Get orientation.
     */
    public final int getOrientation()
    {
       return fOrientation;
    }

    /**
     * Set minor tick interval.
     */
    public void setMinorInterval(int interval)
    {
       // These setters only store the value; nothing is resized or repainted, so a change shows at
       // the next layout or paint.
       fMinorInterval = interval;
    }

    /**
     * Get minor tick interval.
     */
    public final int getMinorInterval()
    {
       return fMinorInterval;
    }

    /**
     * Set major tick interval.
     */
    public void setMajorInterval(int interval)
    {
       fMajorInterval = interval;
    }

    /**
     * Get major tick interval.
     */
    public final int getMajorInterval()
    {
       return fMajorInterval;
    }

   /**
    * Set label interval.
    */
    public void setLabelInterval(int interval)
    {
       fLabelInterval = interval;
    }

    /**
     * Get label interval.
     */
    public final int getLabelInterval()
    {
       return fLabelInterval;
    }

    /**
     * Set label unit.
     */
    public void setLabelUnit(int unit)
    {
       fLabelUnit = unit;
    }

    /**
     * Get label unit.
     */
    public final int getLabelUnit()
    {
       return fLabelUnit;
    }

    /**
     * Set starting label value.
     */
    public void setLabelStart(int start)
    {
       fLabelStart = start;
    }

    /**
     * Get starting label value.
     */
    public final int getLabelStart()
    {
       return fLabelStart;
    }

    /**
     * Set ruler margin.
     */
    public void setMargin(int margin)
    {
       // The margin is blank space before scale position 0; getActualLocation adds it, and
       // getPreferredSize reserves it on both ends.
       fMargin = margin;
    }

    /**
     * Get ruler margin.
     */
    public final int getMargin()
    {
        return fMargin;
    }

    /**
     * Set ruler length.
     */
    public void setLength(int length)
    {
       // A length of 0 means the scale has no fixed end. A positive length fixes the preferred
       // size and limits how far ticks are drawn in getLastPosition.
       fLength = length;
    }

    /**
     * Get ruler length.
     */
    public final int getLength()
    {
       return fLength;
    }

 //////////////////////////////////////////////////// component-specific methods ////

    /**
     * Get preferred display size.
     */
    public Dimension getPreferredSize()
    {
        // Across the axis the size is always RULER_WIDTH; only the length along the axis varies.
        Dimension dim = new Dimension(0,0);
        switch (fOrientation)
        {
            case HORIZONTAL:
                dim.height = RULER_WIDTH;
                // With a fixed length the size is exact, e.g. margin 5 and length 200 give 210.
                // Otherwise it is at least the current size and at least one major interval plus
                // both margins.
                if (fLength != 0)
                  dim.width = (2 * fMargin) + fLength;
                else
                  dim.width = Math.max(getSize().width, (2 * fMargin) + fMajorInterval);
                break;
            case VERTICAL:
                dim.width = RULER_WIDTH;
                if (fLength != 0)
                   dim.height = (2 * fMargin) + fLength;
                else
                   dim.height = Math.max(getSize().height, (2 * fMargin) + fMajorInterval);
                break;
        }
        return dim;
    }


    /**
     * Get minimum display size.
     */
    public Dimension getMinimumSize()
    {
        // Minimum equals preferred, so a layout cannot squeeze the ruler below its computed size.
        return getPreferredSize();
    }

    /**
     * Get maximum display size.
     */
    public Dimension getMaximumSize()
    {
        Dimension dim = getPreferredSize();
        switch (fOrientation)
        {
            case HORIZONTAL:
                // Along its axis the ruler may stretch up to 0x7FFF pixels; across the axis it
                // stays at the preferred thickness.
                dim.width = 0x7FFF;
                break;
            case VERTICAL:
                dim.height = 0x7FFF;
                break;
        }
        return dim;
    }

    /**
     * Paint ruler.
     */
    public void paint(Graphics g)
    {
        // Painting uses the component's actual size, not its preferred size.
        Dimension dim = getSize();

        if (fMouseMoveTrackDrawn)
        {
            drawMoveTrack(g, dim);
        }
            
        drawRuler(g, dim);
        drawTicks(g, dim);
        
        // drawRuler has filled over the track and drag markers, so they are drawn again. This keeps
        // the screen matching fMouseMoveTrackDrawn and fMouseDragTrackDrawn, so a later XOR erase
        // removes the lines instead of drawing them.
        if (fMouseMoveTrackDrawn)
        {
            drawMoveTrack(g, dim);
        }
        if (fMouseDragTrackDrawn)
        {
            drawDragTrack(g, dim);
        }
            
    }

    // Draw the move track.
    private void drawMoveTrack(Graphics g, Dimension dim)
    {
        // XOR against white: drawing the same line a second time restores the pixels beneath it.
        g.setColor(Color.black);
        g.setXORMode(Color.white);

        switch (fOrientation)
        {
            case VERTICAL:
                g.drawLine(2, fLastMouseDrawPt.y, dim.width, fLastMouseDrawPt.y);
                break;
                
            case HORIZONTAL:
                g.drawLine(fLastMouseDrawPt.x, 1, fLastMouseDrawPt.x, dim.height - 2);
                break;
        }
        
        // Restores normal painting so later drawing on this Graphics is not XORed.
        g.setPaintMode();
    }

    // Draw the drag markers at the saved rectangle.
    private void drawDragTrack(Graphics g, Dimension dim)
    {
        g.setColor(Color.black);
        g.setXORMode(Color.white);

        switch (fOrientation)
        {
            case VERTICAL:
                // Two lines mark the rectangle's near and far edges; the far one, at y + height -
                // 1, is its last pixel row.
                g.drawLine(2, fLastBoundingRect.y, dim.width, fLastBoundingRect.y);
                g.drawLine(2, fLastBoundingRect.y + fLastBoundingRect.height - 1, dim.width, fLastBoundingRect.y + fLastBoundingRect.height - 1);
                break;

            case HORIZONTAL:
                g.drawLine(fLastBoundingRect.x, 1, fLastBoundingRect.x, dim.height - 2);
                g.drawLine(fLastBoundingRect.x + fLastBoundingRect.width - 1, 1, fLastBoundingRect.x + fLastBoundingRect.width - 1, dim.height - 2);
                break;
        }

        g.setPaintMode();
    }

    /**
     * Draw the ruler.
     */
    private void drawRuler(Graphics g, Dimension dim)
    {
        // Initialize.
        SystemColor bg     = SystemColor.control;
        SystemColor shadow = SystemColor.controlShadow;
        int         width  = dim.width;
        int         height = dim.height;

        // Fill with background color.
        g.setColor(bg);
        // This fill covers everything, including any XOR lines, which is why paint redraws the
        // tracker lines afterwards.
        g.fillRect( 0, 0, width, height );

        // draw beveled separator
        switch (fOrientation)
        {
        case VERTICAL:
            g.setColor(shadow);
            // A shadow line sits one pixel inside a black line at the outer edge, RULER_WIDTH - 1.
            // drawMitre repeats this pattern in the corner.
            g.drawLine( RULER_WIDTH - 2, 0, RULER_WIDTH - 2, height - 1 );
            g.setColor(Color.black);
            g.drawLine( RULER_WIDTH - 1, 0, RULER_WIDTH - 1, height - 1 );
            break;
        case HORIZONTAL:
            g.setColor(shadow);
            g.drawLine( 0, RULER_WIDTH - 2, width - 1, RULER_WIDTH - 2 );
            g.setColor(Color.black);
            g.drawLine( 0, RULER_WIDTH - 1, width - 1, RULER_WIDTH - 1 );
            break;
        }
    }

    /**
     * Draw the minor and major ticks.
     */
    private void drawTicks(Graphics g, Dimension dim)
    {
        // Initialize.
        Color          ruleColor  = Color.black;
        SystemColor    shadow  = SystemColor.controlDkShadow;
        // p is an exclusive end bound on scale positions for this pass.
        int            p       = getLastPosition();
        int            minor   = getFirstMinor();
        int            major   = getFirstMajor();
        int            labelPt = getFirstLabel();
        // nextLabelPt is the scale position a new label's left edge must pass. Unscrolled, with
        // offset 0 and margin 5, it starts at -5, so a label at position 0 can still be drawn.
        int            nextLabelPt = (fOffset < fMargin) ? (fOffset - fMargin) : fOffset;
        FontMetrics    fm;

        // Activate ruler font.
        g.setFont(getFont());
        // Font metrics are needed to centre labels; when fm is null, ticks are drawn without
        // labels.
        fm = getFontMetrics(g.getFont());

        // Draw ticks.
        while (minor < p)
        {
            // Draw minors.
            g.setColor(shadow);
            // Draws minor ticks until the position reaches the next major tick or the end bound.
            while ((minor < p) && (minor < major))
            {
                int a = getActualLocation(minor);
                if (fOrientation == HORIZONTAL)
                    g.drawLine( a, RULER_WIDTH - MINOR_HEIGHT, a, RULER_WIDTH - 2 );
                else
                    g.drawLine( RULER_WIDTH - MINOR_HEIGHT, a, RULER_WIDTH - 2, a );
                // A zero minor interval would keep minor fixed, and this loop would never end.
                minor += fMinorInterval;
            }

            // Draw major.
            if (minor < p)
            {
                // The major tick is drawn at the current minor position; it coincides with major
                // when the major interval is a multiple of the minor one.
                int a = getActualLocation(minor);
                if (fOrientation == HORIZONTAL)
                    g.drawLine( a, RULER_WIDTH - MAJOR_HEIGHT, a, RULER_WIDTH - 2 );
                else
                    g.drawLine( RULER_WIDTH - MAJOR_HEIGHT, a, RULER_WIDTH - 2, a );

                // Is there a label?
                if ((minor >= labelPt) && (fm != null))
                {
                    g.setColor(ruleColor); // Label color.
                    // A label is considered only once the position reaches the next label point.
                    String  labelString = getTickLabel(minor);
                    int     labelSize   = fm.stringWidth(labelString);
                    if (fOrientation == HORIZONTAL)
                    {
                        // Overlap test: a 12-pixel label at 50 has its left edge at 50 - 6 + 1 =
                        // 45, and it is drawn only if 45 is past nextLabelPt.
                        if ( (minor - (labelSize / 2) + 1) > nextLabelPt)
                        {
                            g.drawString(labelString,
                            a - (labelSize / 2) + 1,
                            RULER_WIDTH - MAJOR_HEIGHT - 2);
                            // The next label must start past this label's right edge plus one
                            // minor interval: 50 + 6 + 10 + 1 = 67 with a minor interval of 10.
                            nextLabelPt = minor + (labelSize / 2) + fMinorInterval + 1;
                        }
                    }
                    else if ((minor - (labelSize / 2)) > nextLabelPt)
                    {
                        // Vertical labels are drawn rotated 90 degrees. The anchor is shifted half
                        // the label width along y so the text sits centred on the tick.
                        RotatedText.drawRotatedText(g, labelString,
                        RULER_WIDTH - MAJOR_HEIGHT - 2,
                        a + (labelSize / 2),
                        90,
                        this);
                        nextLabelPt = minor + (labelSize / 2) + fMinorInterval;
                    }
                    // labelPt advances even when overlap skipped the label, so a crowded label is
                    // dropped, not moved to a later tick.
                    labelPt += fLabelInterval;
                }

                minor += fMinorInterval;
                // The minor and major counters advance together past this major tick.
                major += fMajorInterval;
            }
        }
    }

    /**
     * Draw corner mitre.
     */
    public static void drawMitre(Graphics g, Dimension dim)
    {
        // Initialize.
        SystemColor bg     = SystemColor.control;
        SystemColor shadow = SystemColor.controlShadow;

        // Draw background.
        g.setColor(bg);
        // The fill starts at 1,1, leaving the top row and left column unpainted.
        g.fillRect( 1, 1, dim.width, dim.height );

        // Draw shadow zone.
        g.setColor(shadow);
        // The 2x2 shadow and the single black pixel carry drawRuler's two separator lines into the
        // bottom-right corner.
        g.fillRect( dim.width - 2, dim.height - 2, 2 , 2 );

        // Draw black corner.
        g.setColor(Color.black);
        g.fillRect( dim.width - 1, dim.height - 1, 1 , 1 );
    }

  ////////////////////////////////////////////////////////////// private methods ////

    /**
     * Get tick label.
     */
    private String getTickLabel(int position)
    {
       // Initialize.
       int    scale  = fLabelStart + ((position / fLabelInterval) * fLabelUnit);
       // Integer division snaps the position down to a whole label interval: with start 0,
       // interval 50 and unit 50, position 120 gives 2 * 50 = 100. The label interval must be
       // nonzero here.
       String result = (String)sLabels.get(scale);
       
       if (result == null)
       {
          // The value is passed through unScaleSize before it becomes text, and the string is
          // cached by its scaled value for later calls.
          result = String.valueOf(ResolutionUtils.unScaleSize(scale));
          sLabels.put(scale, result);
       }

       return result;
    }

    /**
     * Get position of first minor tick.
     */
    private int getFirstMinor()
    {
       // The result is the first multiple strictly after offset minus margin: offset 37, margin 5,
       // interval 10 give (32 / 10 + 1) * 10 = 40.
       return (fOffset < fMargin) ? 0 : fMinorInterval * (((fOffset - fMargin) / fMinorInterval) + 1);
    }

    /**
     * Get position of first major tick.
     */
    private int getFirstMajor()
    {
       // Same rule as getFirstMinor, applied to the major interval.
       return (fOffset < fMargin) ? 0 : fMajorInterval * (((fOffset - fMargin) / fMajorInterval) + 1);
    }

    /**
     * Get position of first label.
     */
    private int getFirstLabel()
    {
       // Same rule again, applied to the label interval, which must be nonzero.
       return (fOffset < fMargin) ? 0 : fLabelInterval * (((fOffset - fMargin) / fLabelInterval) + 1);
    }

    /**
     * Get the position corresponding to the trailing screen position.
     */
    private int getLastPosition()
    {
       int position = fOffset + ((fOrientation == HORIZONTAL) ? getSize().width : getSize().height);
       // The value is clamped to length + 1 so that a tick exactly at the length is still drawn,
       // because drawTicks stops before p. For example, length 200 with offset 0 and width 300
       // gives 201.
       return (fLength > 0) ? Math.min(fLength + 1, position) : position;
    }

    /**
     * Map virtual scale position to actual, screen position.
     */
    private int getActualLocation(int position)
    {
       // Example: margin 5, offset 37 and position 40 map to screen coordinate 8.
       return fMargin + position - fOffset;
    }

 ///////////////////////////////////////////////////////////// public methods //////

    public void setShowTracker( boolean showTracker )
    {
        // Repeating the current setting does nothing.
        if( showTracker == fShowTracker )
        {
            return;
        }

        // Hide tracker if shown
        if(( fShowTracker ) )
        {
            // The lines are erased while fShowTracker is still true, because both off methods do
            // nothing when it is false; assigning the field first would leave the lines on screen.
            if( fMouseMoveTrackDrawn )
            {
                doMouseTrackXOROff();
            }
            if( fMouseDragTrackDrawn )
            {
                doMouseDragXOROff();
            }
        }
        fShowTracker = showTracker;
    }

    public void doMouseDragMouseMoved( Rectangle newDragRect )
    {
        // Show the drag rectangle location if necessary
        if( fShowTracker && isShowing() )
        {
            // Draws immediately through getGraphics rather than through paint; the Graphics is
            // disposed at the end of the method.
            Graphics g = getGraphics();

            g.setColor(Color.black);
            g.setXORMode(Color.white);

            switch (fOrientation)
            {
                case VERTICAL:
                    // The previous pair of lines, if drawn, is erased by XORing it again before
                    // the new pair is drawn.
                    if( fMouseDragTrackDrawn )
                    {
                        g.drawLine(2, fLastBoundingRect.y, getSize().width, fLastBoundingRect.y );
                        g.drawLine(2, fLastBoundingRect.y + fLastBoundingRect.height - 1, getSize().width, fLastBoundingRect.y + fLastBoundingRect.height - 1 );
                    }
                    // newDragRect is in scrolled coordinates, so fOffset is subtracted to reach
                    // screen coordinates.
                    g.drawLine(2, newDragRect.y - fOffset, getSize().width, newDragRect.y - fOffset );
                    g.drawLine(2,
                               newDragRect.y + newDragRect.height - 1 - fOffset,
                               getSize().width,
                               newDragRect.y + newDragRect.height - 1 - fOffset );
                    break;

                case HORIZONTAL:
                    if( fMouseDragTrackDrawn )
                    {
                        g.drawLine(fLastBoundingRect.x, 1, fLastBoundingRect.x, getSize().height - 2);
                        g.drawLine(fLastBoundingRect.x + fLastBoundingRect.width - 1, 1, fLastBoundingRect.x + fLastBoundingRect.width - 1, getSize().height - 2);
                    }
                    g.drawLine(newDragRect.x - fOffset, 1, newDragRect.x - fOffset, getSize().height - 2 );
                    g.drawLine(newDragRect.x + newDragRect.width - 1 - fOffset,
                               1,
                               newDragRect.x + newDragRect.width - 1 - fOffset,
                               getSize().height - 2 );
                    break;
            }
            // From here, the rectangle's lines are on screen and the next XOR pass will erase
            // them.
            fMouseDragTrackDrawn = true;

            // Save the dragged rect
            fLastBoundingRect.x = newDragRect.x - fOffset;
            // Both axes subtract the same fOffset, but only the ruler's own axis is ever drawn.
            fLastBoundingRect.y = newDragRect.y - fOffset;
            fLastBoundingRect.width = newDragRect.width;
            fLastBoundingRect.height = newDragRect.height;
            
            g.setPaintMode();
            g.dispose();
        }
    }

    /**
     * When the tracker is off or the ruler is not showing, nothing changes, the flag included.
     */
    public void doMouseDragXOROff()
    {
        // Hide the drag rectangle location if necessary
        if( fShowTracker && isShowing() )
        {
            // Clear the previous drag
            Graphics g = getGraphics();

            g.setColor(Color.black);
            g.setXORMode(Color.white);

            switch (fOrientation)
            {
                case VERTICAL:
                    if( fMouseDragTrackDrawn )
                    {
                        g.drawLine(2, fLastBoundingRect.y, getSize().width, fLastBoundingRect.y );
                        g.drawLine(2, fLastBoundingRect.y + fLastBoundingRect.height - 1, getSize().width, fLastBoundingRect.y + fLastBoundingRect.height - 1 );
                    }
                    break;

                case HORIZONTAL:
                    if( fMouseDragTrackDrawn )
                    {
                        g.drawLine(fLastBoundingRect.x, 1, fLastBoundingRect.x, getSize().height - 2);
                        g.drawLine(fLastBoundingRect.x + fLastBoundingRect.width - 1, 1, fLastBoundingRect.x + fLastBoundingRect.width - 1, getSize().height - 2);
                    }
                    break;
            }
            // Clearing the flag and the rectangle means paint will not redraw the lines.
            fMouseDragTrackDrawn = false;
            fLastBoundingRect.x = 0;
            fLastBoundingRect.y = 0;
            fLastBoundingRect.width = 0;
            fLastBoundingRect.height = 0;

            g.setPaintMode();
            g.dispose();
        }
    }

    /**
     * Works like doMouseDragMouseMoved, but with one line at the mouse position.
     */
    public void doMouseTrackMouseMoved( Point newPoint )
    {
        // Show the mouse location if necessary
        if( fShowTracker && isShowing() )
        {
            Graphics g = getGraphics();

            g.setColor(Color.black);
            g.setXORMode(Color.white);

            switch (fOrientation)
            {
                case VERTICAL:
                    if( fMouseMoveTrackDrawn )
                    {
                        g.drawLine(2, fLastMouseDrawPt.y, getSize().width, fLastMouseDrawPt.y);
                    }
                    g.drawLine(2, newPoint.y - fOffset, getSize().width, newPoint.y - fOffset );
                    break;

                case HORIZONTAL:
                    if( fMouseMoveTrackDrawn )
                    {
                        g.drawLine(fLastMouseDrawPt.x, 1, fLastMouseDrawPt.x, getSize().height - 2);
                    }
                    // Subtracting fOffset converts the scrolled position to a screen column.
                    g.drawLine(newPoint.x - fOffset, 1, newPoint.x - fOffset, getSize().height - 2 );
                    break;
            }
            fMouseMoveTrackDrawn = true;

            // Save the mouse point
            fLastMouseDrawPt.x = newPoint.x - fOffset;
            // y is shifted by the same fOffset even though a horizontal ruler only uses x.
            fLastMouseDrawPt.y = newPoint.y - fOffset;
            
            g.setPaintMode();
            g.dispose();
        }
    }

    /**
     * Erases the mouse line only if it is drawn and the tracker is showing; otherwise the state is
     * left alone.
     */
    public void doMouseTrackXOROff()
    {
        // Hide the mouse location if necessary
        if( fShowTracker && isShowing() )
        {
            // Clear the previous track
            Graphics g = getGraphics();

            g.setColor(Color.black);
            g.setXORMode(Color.white);

            switch (fOrientation)
            {
                case VERTICAL:
                    if( fMouseMoveTrackDrawn )
                    {
                        g.drawLine(2, fLastMouseDrawPt.y, getSize().width, fLastMouseDrawPt.y);
                    }
                    break;

                case HORIZONTAL:
                    if( fMouseMoveTrackDrawn )
                    {
                        g.drawLine(fLastMouseDrawPt.x, 1, fLastMouseDrawPt.x, getSize().height - 2);
                    }
                    break;
            }
            // With the flag cleared, paint no longer redraws this line.
            fMouseMoveTrackDrawn = false;
            fLastMouseDrawPt.x = 0;
            fLastMouseDrawPt.y = 0;

            g.setPaintMode();
            g.dispose();
        }
    }

    public void scrollTo(int offsetX, int offsetY)
    {
        // Only the offset along the ruler's own axis is used; the other argument is ignored.
        if (fOrientation == HORIZONTAL)
        {
            if( offsetX != fOffset )
            {
               fOffset = offsetX;
               // Asks for a repaint within 5 milliseconds, and only when the offset actually
               // changed.
               repaint(5);
            }
        }
        else if (fOrientation == VERTICAL)
        {
            if( offsetY != fOffset )
            {
               fOffset = offsetY;
               repaint(5);
            }
        }
    }

      private static Font getRulerFont()
      {
          // The platform code returned by PlatformInfo picks the font family; the point size is
          // scaled for screen resolution.
          switch( PlatformInfo.getPlatform() )
          {
              case 0:
                  return new Font("Geneva", Font.PLAIN, ResolutionUtils.scaleSize(9));

              case 1:
                  return new Font("Monospaced", Font.PLAIN, ResolutionUtils.scaleSize(10));

              default:
                  return new Font("Monospaced", Font.PLAIN, ResolutionUtils.scaleSize(10));
          }
      }
}

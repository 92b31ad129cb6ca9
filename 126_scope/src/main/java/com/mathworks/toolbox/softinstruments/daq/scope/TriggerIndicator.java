package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JLabel;

/**
 * The TriggerIndicator is a composite of a vertical and horizontal indicator lines; the point
 * in one direction defines a single location on a single trace, the point in the other direction
 * defines a single value in  time. The postion and value must be set with the move() or setValue() method.
 */
public class TriggerIndicator     extends DataSource implements ScopeDisplayComponent {

    /**
     * Prints at least one integer digit and four or five decimals, e.g. 1.5 gives "1.5000" and
     * 0.123456 gives "0.12346". The format is static, so every indicator shares one instance.
     */
    protected static DecimalFormat DECIMAL_FORMAT      = new DecimalFormat("###0.0000#");
    protected static final int     HORIZONTAL          = 0;
    protected static final int     VERTICAL            = 1;
    protected static final int     TOP                 = 0;
    protected static final int     BOTTOM              = 1;
    protected static final int     LEFT                = 0;
    protected static final int     RIGHT               = 1;
    /**
     * Pixel tolerance for over(). The comparisons are strict, so the hit zone is 9 pixels wide
     * around the tick.
     */
    protected static final int     MOUSE_PAD           = 5;
    protected int                  type;

    /**
     * TOP and LEFT are both 0, so a horizontal indicator starts on the left.
     */
    protected int                  location            = TOP;
    protected boolean              isSelected          = false;
    protected boolean              moveable            = true;
    protected Color                unselectedIndicatorColor   = Color.black;
    protected Color                selectedIndicatorColor     = Color.red;

    protected ScopeDisplay    display;
    protected Trace           trace;
    protected int             x1                  = 0;
    protected int             y1                  = 0;
    protected int             x2                  = 0;
    protected int             y2                  = 0;
    protected double          value;
    protected String          indicatorLabel      = "";
    /**
     * Nothing is painted until setVisible(true) is called.
     */
    protected boolean         visible             = false;

    /**
       * Constructor sets up TriggerIndicator for horizontal (trace value) indicator. Note that no
     * initial position is provided; the value and trace position determive this,
     * and those parameters must be set with the move() or setValue() method.
     * @param   aTrace   Trace the indicator is attached to
     */
    public TriggerIndicator( Trace aTrace ) {
        // The display stays null here, so paint draws nothing until setDisplay supplies one.
        trace = aTrace;
        type  = HORIZONTAL;
    }

    /**
     * Constructor sets up Indicator for vertical (time) indicator. Note that no
     * initial value is provided; the value and trace position determive this,
     * and those parameters must be set with the move() or setValue() method.
     * @param  aDisplay   Display the indicator is attached to
     */
    public TriggerIndicator( ScopeDisplay aDisplay ) {
        // The trace stays null; a vertical indicator needs only the display.
        display = aDisplay;
        type    = VERTICAL;
    }

    /**
     * Standard paint method.
     * @param  g            Graphics object to draw with.
     * @param  insets       Insets for the scope.
     * @param  scopeSize    height and width of scope (in pixels)
     * @param  leftOffset   Offset from the left   edge of the scope (in pixels)
     * @param  topOffset    Offset from top  edge of scope (in pixels)
     * @param  rightOffset  Offset from the right  edge of the scope (in pixels)
     * @param  bottomOffset Offset from the bottom edge of the scope (in pixels)
     * @param  bottomOff    The vertical size of the bottom axis pane in pixels
     */
    public void paint(Graphics g,Insets insets,Dimension scopeSize,int leftOffset,int topOffset,int rightOffset,int bottomOffset,int bottomOff) {

        if( !visible ) return;
        g.setColor( getCursorColor());

        int width   = scopeSize.width;
        int height  = scopeSize.height;
        // These are the plot-area bounds after insets and offsets; the tick is clamped to them
        // below.
        int top     = insets.top           + topOffset;
        int bottom  = height - insets.bottom  - bottomOffset;
        int left    = insets.left             + leftOffset;
        int right   = width  - insets.right   - rightOffset;

        switch (type) {
        case HORIZONTAL:   {
            if( trace == null || display == null ) return;
            // The tick is 10 pixels long, starting 1 pixel inside the edge. For example, left = 40
            // gives x1 = 41 and x2 = 50.
            if( location == LEFT ) {
                x1 = left  + 1;
                x2 = left  + 10;
            } else {
                x1 = right - 1;
                x2 = right - 10;
            }
            // y1 equals y2, so the tick is a horizontal line at the value's height.
            y1 = y2 = trace.value2height( value );

            // Make sure we are within the bounds of the axis
            if( y1 > bottom ) y1 = y2 = bottom;
            if( y1 < top    ) y1 = y2 = top;

            g.drawLine( x1, y1, x2, y2 );
            break;
        }

        case VERTICAL: {
            if( display == null ) return;
            if( location == TOP ) {
                y1 = top    + 1;
                y2 = top    + 10;
            } else {
                y1 = bottom - 10;
                y2 = bottom - 1;
            }
            // This writes back to the field, so after a paint a negative time reads back as 0
            // through getValue().
            if (value < 0) value = 0;
            x1 = x2 = display.value2width( value );

            // Make sure we are within the bounds of the axis
            if( x1 < left  ) x1 = x2 = left;
            if( x1 > right ) x1 = x2 = right;
            g.drawLine( x1, y1, x2, y2 );
            break;
        }
        }

        // Draws a small arrowhead of 7-, 5- and 3-pixel segments that narrows toward the tick's
        // inner end. The tick's inner end is x2 for horizontal and top ticks, and y1 for bottom
        // ticks. The head points into the plot.
        switch (type) {
        case HORIZONTAL: {
            if( (location == LEFT ) ) {
                g.drawLine(x2-3,y1-3,x2-3,y1+3);  //vertical line of L
                g.drawLine(x2-2,y1-2,x2-2,y1+2);  //vertical line of L
                g.drawLine(x2-1,y1-1,x2-1,y1+1);  //vertical line of L
            } else {
                g.drawLine(x2+3,y1-3,x2+3,y1+3);  //vertical line of L
                g.drawLine(x2+2,y1-2,x2+2,y1+2);  //vertical line of L
                g.drawLine(x2+1,y1-1,x2+1,y1+1);  //vertical line of L
            }
            break;
        }
        case VERTICAL: {
            if( (location == TOP ) ) {
                g.drawLine(x1+3,y2-3,x1-3,y2-3); //horizontal line of L
                g.drawLine(x1+2,y2-2,x1-2,y2-2); //horizontal line of L
                g.drawLine(x1+1,y2-1,x1-1,y2-1); //horizontal line of L
            } else {
                g.drawLine(x1+3,y1+3,x1-3,y1+3); //horizontal line of L
                g.drawLine(x1+2,y1+2,x1-2,y1+2); //horizontal line of L
                g.drawLine(x1+1,y1+1,x1-1,y1+1); //horizontal line of L
            }
            break;
        }
        }

        if ( isSelected ) {
            // The label prefix goes in front of the formatted value.
            String s = indicatorLabel + DECIMAL_FORMAT.format( value );

            switch (type) {
                case HORIZONTAL: {
                    if( location == LEFT ) {
                        g.drawString( s, x2 + 4, y1 );
                    } else  {
                        // On the right, the text is right-aligned to end at the tick so it stays
                        // inside the plot.
                        FontMetrics fm = g.getFontMetrics();
                        g.drawString( s, x2 - fm.stringWidth( s ), y1-2 );
                    }
                    break;
                }
                case VERTICAL: {
                    // The baseline is 12 pixels below y2. That is top + 22 at the top, and bottom
                    // + 11 at the bottom.
                    g.drawString( s, x1 + 4, y2 + 12 );
                    break;
                }
            }
        }
    }

    /**
     * Set the trace associated with this indicator
     * @param value  The trace associated with this indicator
     */
    public void setTrace(Trace value) {
        trace = value;
        repaint();
    }
    /**
     * Set the display
     * @param value  The display associated with this indicator
     */
    public void setDisplay(ScopeDisplay value) {
        display = value;
        repaint();
    }
    /**
     * Get the display
     * @return The display associated with this indicator
     */
    public ScopeDisplay getDisplay() {
        return display;
    }
    /**
     * Set the  visible flag for this Indicator; when false the indicator is not painted
     * @param  value boolean value, true or false
     */
    public void setVisible( boolean value ) {
        // Unlike the other setters, this does not repaint.
        visible = value;
    }
    /**
     * returns true if the x,y coordinates specified are over any portion of this Indicator
     * @param  x  X coordinte (in pixels)
     * @param  y  Y coordinte (in pixels)
     * @return boolean value, true or false
     */
    public boolean over(int x,int y) {
        // This uses the coordinates cached by the last paint, which are all 0 before the first
        // paint. The vertical test spans the whole tick from y1 to y2. The horizontal test checks
        // only around the inner end x2.
        if( type == VERTICAL )
            return x < x1 + MOUSE_PAD  && x > x1 - MOUSE_PAD &&
                y < y2 + MOUSE_PAD  && y > y1 - MOUSE_PAD;
        else
            return y < y1 + MOUSE_PAD  && y > y1 - MOUSE_PAD &&
                x < x2 + MOUSE_PAD  && x > x2 - MOUSE_PAD;
    }
    /** return false.*/
    public boolean hit( int xInPixels,int yInPixels,double[] timeStamp,int codeIndex ) {
        return false;
    }
    /** return the empty string.*/
    public String getHitLabel( double[] timeStamp,String dateFormat ) {
        return "";
    }
    /** return the empty string.*/
    public String getDifLabel( double[] holder,double[] tmp,String dateFormat ) {
        return "";
    }
    /** Does nothing.*/
    public void isHit( boolean flag,double[] timeStamp ) {}
    /** Does nothing.*/
    public void drawDifference( boolean flag,double[] timeStamp ) {}
    /** Does nothing.*/
    public void setShowTriggerInfo( int source,int trigger ) {}

    /** Does nothing.*/
    public void reset() {}

    /**
     * Move this indicator to the x, y coordinates on its associated display or trace
     * if the Indicator is moveable.
     * @param  x X coordinte (in pixels)
     * @param  y Y coordinte (in pixels)
     */
    public void move(int x,int y) {
        // Horizontal indicators take their value from the trace. While selected, they also jump to
        // the side of the display's midpoint nearest the pointer, so they need both trace and
        // display.
        if( !moveable ) return;
        if ( type == HORIZONTAL ) {
            value = trace.height2value( y );
            if ( isSelected )
                if ( x < display.getMidX() ) location = LEFT;
                else                         location = RIGHT;
        } else if ( type == VERTICAL ) {
            value = display.width2value( x );
            if ( isSelected )
                if ( y < display.getMidY() ) location = TOP;
                else                         location = BOTTOM;
        }
        // Listeners are told on every move, even if the value is unchanged.
        postDataChangedEvents( this );
        repaint();
    }

    /**
     * Sets the move-ability property of this indicator; if moveable, a user can
     * manipulate this widget.
     */
    public void setMoveable( boolean value ) {
        moveable = value;
    }

    /**
     * @return boolean value, true or false
     */
    public boolean isMoveable( ) {
        return moveable;
    }
    /**
     * Force this objects ScopeDisplay to repaint itself; should not need to be invoked
     * by applications.
     */
    public void repaint() {
        // Without a display, the setters only store their value.
        if( display != null ) display.repaint();
    }

    /**
     * set the cursor color
     * @param value Color object, the color to set the cursor
     */
    public void setColor(Color value) {
        // Only the unselected color changes; the selected color has its own setter.
        unselectedIndicatorColor = value;
        repaint();
    }
    /**
     * @return The color of this cursor
     */
    public Color getColor() {
        return unselectedIndicatorColor;
    }
    /**
     * Get the color of the indicator, depending on whether it is selected.
     */
    public Color getCursorColor() {
        if ( isSelected ) return selectedIndicatorColor;
        else            return unselectedIndicatorColor;
    }
    /**
     * Set the label for the Indicator
     * @param  value String value for the label of this Indicator.
     */
    public void setLabel(String value) {
        indicatorLabel = value;
        repaint();
    }
    /**
     * @return String value of the Indicator label
     */
    public String getLabel() {
        return indicatorLabel;
    }
    /**
     * Sets the two dimentional location of the indicator; TOP or BOTTOM on
     * VERTICAL cursors, and LEFT or RIGHT on HORIZONTAL cursors.
     * @param value int value; see list of VALUES and their meanings.
     */
    public void setLocation(int value) {
        // The value is not checked. Paint treats 0 as LEFT or TOP and any other value as RIGHT or
        // BOTTOM.
        location = value;
        repaint();
    }
    /**
     * Returns the two dimentional location of the this indicator; TOP or BOTTOM on
     * VERTICAL cursors, and LEFT or RIGHT on HORIZONTAL cursors.
     * @return int value; see list of VALUES and their meanings.
     */
    public int getLocation( )              {
        return location;
    }
    /**
     * sets this cursor to be in SELECTED mode; it will highlight itself and show the current
     * value information.
     */
    public void setSelected( boolean value ) {
        // Repaints only when the state actually changes.
        if( value != isSelected ) {
            isSelected = value;
            repaint();
        }
    }
    /**
     * Set the color of the cursor when it is selected
     * @param  value  The color the indicator will highlight itself to when isSelected == true;
     *         must not be null object
     */
    public void setSelectedColor( Color value ) {
        selectedIndicatorColor = value;
        repaint();
    }
    /**
     * @return  The color this cursor will highlight itself to when isSelected == true
     */
    public Color getSelectedColor( )       {
        return selectedIndicatorColor;
    }

    /**
     * set the value of this indicator, valid values are dependent upon whether this is a
     * horizontal or vertical Indicator
     * @param  value   new value for the Indicator; its position on the display
     *         or trace will be updated accordingly
     */
    public void setValue(double value) {
        this.value = value;
        repaint();
    }
    /**
     * @return  double value value of this indicator; the units, valid range, etc are dependent
     *          upon whether this is a horizontal or vertical Indicator
     */
    public double[] getValue( )        {
        // A new one-element array is returned on each call.
        return new double[] {value};
    }
    /**
     * Does nothing; the indicator cannot be autoscaled.
     * @param  axis
     */
    public void autoscale( int axis ) {}
    /**
     * This indicator does not have an autoscale property so return false.
     * @return  boolean value, true or false
     */
    public boolean autoscaleable() { return false; }
    /** The indicator has no label for the display; returns null.
     */
    public JLabel getLabelForDisplay() {
        return null;
    }

    /** Called when the underlying interval changes. */
    public void intervalChanged(Interval aSource) {
        // do nothing
    }
}

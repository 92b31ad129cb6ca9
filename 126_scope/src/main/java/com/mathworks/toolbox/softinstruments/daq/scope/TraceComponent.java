package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.JLabel;

/**
 * TraceComponent contains common code for traces
 *
 */
public class TraceComponent
{
    protected static DecimalFormat DECIMAL_FORMAT;
    static{
        try{
            // An exponent needs at least one digit, so if this pattern is rejected the fallback
            // adds one.
            DECIMAL_FORMAT = new DecimalFormat("#0.##E");
        }
        catch (Exception e)
        {
            DECIMAL_FORMAT = new DecimalFormat("#0.##E0");
        }
    }
    protected ScopeDisplay display;

    protected Color traceColor = Color.black;

    /** the number of points in the trace */
    protected int traceSize;

	/**
	 * Vertical divisions per data unit. It must be nonzero, because labels and height2value divide
	 * by it.
	 */
	protected double yScale = 1;
    /**
     * Vertical divisions of the zero line above the display center.
     */
    protected double yOffset = 0;

    /**
    * This method should return a JLabel that is to be displayed
    * at the edge of the display.
    */
    public JLabel getLabelForDisplay (){return null;}

    /**
     * calculate the pixel height for the current offset value
     *
     * @return the pixel height of the current offset
     */
    public int offset2height()
    {
        // For example, midY=200, 50 px per division and yOffset=1.5 give 275.
        return (int) (display.getMidY() + yOffset*display.getPixelsPerDivision());
    }

    /**
     * calculate the offset value for a given pixel height
     *
     * @return the offset in divisions for the passed in height
     */
    public double height2offset (int height)
    {
        // Inverse of offset2height: (275-200)/50 = 1.5 divisions.
        return (double) (height-display.getMidY())/display.getPixelsPerDivision();
    }


    /**
     * Calculate the data value associated with height.
     *
     * @param height the height to calculate the data value for
     *
     * @return the data value for the passed in height
     */
    protected double height2value (double height)
    {
        // Inverse of value2height: with the numbers below, (400-75-275)/50/0.5 = 2.
        return (2 * display.getMidY() - height - offset2height())/display.getPixelsPerDivision()/yScale;
    }


    /**
     * Calculate height in pixels for value of data point.
     *
     * @param value the value of data point
     *
     * @return the height of pixel for value of data point
     */
    protected int value2height (double value)
    {
        // Screen row for a value. For example, midY=200, 50 px per division, yOffset=1.5,
        // yScale=0.5 and value 2 give 400-(275+50) = 75.
        return (int) (display.getMidY()*2 - (offset2height() + display.getPixelsPerDivision()*value*yScale));
    }

    /**
     * This method sets the y offset of the trace and updates the display.
     * The offset denotes vertical divisions from the center of the display.
     *
     * @param yOffset the new offset
     */
    public void setYOffset (double yOffset)
    {
        this.yOffset = yOffset;
        repaint();
    }

    /**
     * This method returns the current y offset
     *
     * @return the current yOffset value
     */
    public double getYOffset ()
    {
        return yOffset;
    }

    /**
     * This method sets the y scale of the trace and updates the display.
     * The scale denotes vertical divisions per 1 unit in the Y domain.
     *
     * @param yScale the new scale
     */
    public void setYScale (double yScale)
    {
        this.yScale = yScale;
		repaint();
    }

    /**
     * This method returns the current y scale
     *
     * @return the current yScale value
     */
    public double getYScale ()
    {
        return yScale;
    }

    /**
     * This method sets the color of the trace
     *
     * @param c the new color
     */
    public void setColor (Color c)
    {
        traceColor = c;
        repaint();
    }


    /**
     * This method returns the current color
     *
     * @return the current color value
     */
    public Color getColor ()
    {
        return traceColor;
    }


    /**
     * This method sets the display to which this trace will belong
     *
     * @param display the new display value
     */
    public void setDisplay (ScopeDisplay display)
    {
        this.display = display;
    }


    /**
     * This method returns the current display
     *
     * @return the current display value
     */
    public ScopeDisplay getDisplay ()
    {
        return display;
    }

   /**
    * Force a repaint of any display this trace belongs to.
    */
    protected void repaint()
    {
        // A trace without a display ignores repaint requests.
        if (display != null)
            display.repaint();
    }

}

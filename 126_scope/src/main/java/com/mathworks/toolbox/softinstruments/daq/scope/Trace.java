/*
 * Holds one channel's sample values and draws them as a scope trace. A data store pushes samples
 * through dataChanged or intervalChanged, which fetch the data for the display interval and pass
 * it to setYData. paint later maps those samples to pixels using the vertical scale and offset
 * inherited from TraceComponent. The pixel buffers filled by paint also feed hit testing, the hit
 * and difference dots and the trigger dots, so those reflect the most recent paint. Labels show
 * values either in scientific notation or with SI prefixes, and paint and setYData are
 * synchronized so a paint does not see half-replaced buffers.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Trace represents a single trace in a display. It contains xdata and ydata.
 *
 */
public class Trace extends TraceComponent implements ScopeDisplayComponent, DataChangedListener
{
    /**
     * Prefixes for successive powers of 1000 above one; formatString indexes this by how many
     * times it divided by 1000.
     */
    private final static String[] unitsbig   = {"","k","M","G","T","P","E","Z","Y"};
    /**
     * Prefixes for successive powers of 1000 below one, indexed by how many times formatString
     * multiplied by 1000.
     */
    private final static String[] unitssmall = {"","m","u","n","p","f","a","z","y"};
    private final static String[] EMPTY_STR = new String[] {"",""};

    /** x data. */
    private double[] X;
    /** y data. */
    private double[] Y;

    /** x data - scaled. */
    private int[] scaledX;
    /** y data - scaled. */
    private int[] scaledY;


    /** trace drawing style. */
    private int style = 1;
    /** marker type. */
    private Marker marker = null;
    /** Holds onto the integer representation of the marker type. */
    private int markerType = 0;
    /** marker size, Default = 6.*/
    private int markerSize = 6;
    /**
     * Marker settings are kept here as well as in the marker itself, so a marker chosen later
     * through setMarker starts with them.
     */
    private int markerInterval = 1;
    private Color markerFaceColor = null;
    private Color markerEdgeColor = Color.black;


    /** label that is displayed close to edge */
    private JLabel labelForDisplay = new JLabel("",JLabel.CENTER);;

    /** should we display trace. */
    private boolean visible = true;

    /** name of trace. */
    private String traceName = "";

    /** should we display value of divisions under name label. */
    private boolean showVerticalValue = true;

    /** should we show indicator along left edge. */
    private boolean showIndicator = true;

    /** should we show values in scientific notation. */
    private boolean showAsScientific = false;

    /** horizontal units. */
    private String horizontalUnits = "sec";
    /** vertical units. */
    private String verticalUnits = "V";

    /** should trace name be bold. */
    private boolean userSelected = false;

    /** number of points in trace. */
    private int sizeToPaint = 0;

    /** actual interval that this trace was collected. */
    protected Interval actualInterval = new Interval(0, 0);

    /** interval the x axis. */
    protected Interval displayInterval = new Interval(0, 0);

    /** TraceDataUpdatedListener of this trace. */
    protected Vector traceDataUpdatedListeners;


    /** data source for this trace. */
    protected DataStore store;

    /** up arrow to be displayed. */
    protected Icon upArrow;
    /** down arrow to be displayed. */
    protected Icon downArrow;

    /**
     * Screen position of the point highlighted after a successful hit, copied from the scaled
     * buffers in isHit.
     */
    public boolean isHit = false;
    private int hitX;
    private int hitY;

    /**
     * Screen position of the second point of a difference measurement, set in drawDifference.
     */
    public boolean drawDif = false;
    private int difX;
    private int difY;

    /**
     * Trigger dots are drawn only when enabled and after setShowTriggerInfo has moved
     * samplesPerTrigger away from -1.
     */
    private boolean showTriggers = false;
    private int samplesPerTrigger = -1;
    private int preTrigger = -1;

    /**
     * Counts paints so paint can request a garbage collection once every 1000 paints.
     */
    int paintCount = 0;




    /**
     * Creates a new trace object.
     *
     * @param	traceSize the number of points this trace will contain
     * @param traceName name of trace
     */
    public Trace (int traceSize, String traceName)
    {
        this.traceSize = traceSize;
        this.traceName = traceName;
        // With sizeToPaint at zero nothing is drawn until setYData supplies samples, even though
        // the buffers are already sized to traceSize.
        sizeToPaint = 0;

        X 		 = new double[this.traceSize];
        Y 		 = new double[this.traceSize];

        scaledX  = new int[this.traceSize];
        scaledY  = new int[this.traceSize];

        labelForDisplay.setHorizontalTextPosition(JLabel.LEFT);

        // load the arrow icons shown when the trace is off screen
        upArrow   = new ImageIcon(((traceClass==null)?(traceClass=loadClass("com.mathworks.toolbox.softinstruments.daq.scope.Trace")):traceClass).getResource("resources/moveup.gif"));
        // The class object is resolved once and cached in the static traceClass, and both icons
        // are looked up relative to this class's package.
        downArrow = new ImageIcon(((traceClass==null)?(traceClass=loadClass("com.mathworks.toolbox.softinstruments.daq.scope.Trace")):traceClass).getResource("resources/movedown.gif"));
    }

    /**
     * Resets a trace to its original state.
     */
    public void reset ()
    {
        // Clearing sizeToPaint hides the samples without freeing the buffers, so a later setYData
        // can copy into them.
        sizeToPaint = 0;
        repaint();
        actualInterval = new Interval(0,0);
    }

    /**
    * This method should return a JLabel that is to be displayed
    * at the edge of the display.
    *
    * @return Label with name of trace along with the value in Y units per division.
    */
    public JLabel getLabelForDisplay ()
    {
        String labelText = traceName;

        if (userSelected)
        {

        }

        // Hidden traces get no label; callers receive null instead of a JLabel.
        if(!visible)
            return null;

        labelForDisplay.setText("");

        // yScale counts divisions per unit, so its reciprocal is units per division; for example
        // yScale 0.5 is shown as 2.0V/div.
        if (showVerticalValue)
        {
            if (showAsScientific)
                labelForDisplay.setText(traceName+": "+DECIMAL_FORMAT.format(1/yScale)+" "+verticalUnits + "/div ");
            else
                labelForDisplay.setText(traceName+": "+formatString(1/yScale)+verticalUnits + "/div ");
        }

        // determine if icon should be displayed
        int offset = offset2height();
        int halfHeight = display.getMidY();

        int displayHeight = display.getNumberOfXDivisions()*display.getPixelsPerDivision();

        // offset2height measures the zero line up from the bottom edge. The first test means it
        // sits within 6 pixels of the top or above it, giving the up arrow. The second means it
        // lies more than 6 pixels below the division grid, giving the down arrow.
        if (offset > halfHeight * 2 - 6)
        {
            labelForDisplay.setIcon(upArrow);
        }
        else if (offset < halfHeight * 2 - displayHeight - 6)
        {
            labelForDisplay.setIcon(downArrow);
        }
        else
        {
            labelForDisplay.setIcon(null);
        }

        return labelForDisplay;
    }

    /**
     * Brings the magnitude into one prefix's range by repeated division or multiplication by 1000,
     * restores the sign and keeps at most six characters of the number; 2500 becomes 2.5k, 0.0025
     * becomes 2.5m, and 123.456789 becomes 123.45. Exactly 1 and 0 get no prefix.
     */
    private String formatString(double d)
    {
        boolean wasNeg = false;
        String units;
        int index=0;
        String str = "";

        if (d<0.0)
        {
            wasNeg = true;
            d = -1.0*d;
        }

        if (d > 1)
        {
            // Stops at the largest prefix, so values beyond its range keep a number above 1000.
            while ((d>1000.0)&&(index < unitsbig.length-1))
            {
                index++;
                d = d/1000.0;
            }
            units = unitsbig[index];
        }
        else if (d == 0.0)
        {
            units = "";
        }
        else
        {
            while ((d<1.0)&&(index < unitssmall.length-1))
            {
                index++;
                d = d*1000.0;
            }
            units = unitssmall[index];
        }

        if (wasNeg) d = -1.0*d;

        str = Double.toString(d);

        // The six characters include any minus sign and the decimal point, and the number is
        // truncated rather than rounded.
        if (str.length()>6)
        {
            return str.substring(0,6)+units;
        }
        else
        {
            return str+units;
        }
    }

    /**
    * This method returns whether this component may be autoscaled
    *
    * @return true if trace is visible
    */
    public boolean autoscaleable ()
    {
        return visible;
    }

    /**
    * This method performs an autoscale operation on the trace.
    *
    * @param height the height of the display to use for the scaling
    */
    public void autoscale (int height)
    {
        if (Y == null)
            return;

        // Only the valid prefix of Y is scanned, because the buffer may be longer than the data
        // after setYData reused it.
        double max = Y[0];
        double min = Y[0];

        for (int i=0; i<sizeToPaint; i++)
        {
            if (Y[i] > max)
            {
                max = Y[i];
            }
            if (Y[i] < min)
            {
                min = Y[i];
            }
        }

        double delta = max - min;

        // A flat trace would give an infinite scale, so its range is treated as one unit.
        if (delta==0)
            delta=1;

        // The requested height becomes the offset in divisions, and the scale gives one division
        // per unit of range; values from 10 to 12 give a scale of 0.5.
        double start = round(height2offset(height));
        double scale = round(1/delta);

        // When all data sit on one side of zero and the range is smaller than the value nearest
        // zero, the scale drops to half a division per unit of that value. For 10 to 12, 1/0.5 = 2
        // is below 10, so the scale becomes 1/20 = 0.05.
        if (min>0)
     	{
     		if ((1/scale)<min)
     		{
     			scale=1/(2*min);
            }
     	}else if (max<0)
     	{
     		if ((1/scale)<(-1*max))
     		{
     			scale=1/(-2*max);
     		}
     	}

        setYScale(scale);
        setYOffset(start);
	}

   /**
    * Rounds to five decimal places but returns the input unchanged when that would give zero, so a
    * tiny scale such as 0.000001 is not turned into zero.
    */
   public double round(double num)
   {
      double result = (Math.round(num*100000.0))/100000.0;
      if(result==0)
         return num;
      else
        return result;
   }

    /**
    * This method deletes the trace and cleans up any resources used.
    */
    public void delete ()
    {
        // paint and autoscale check Y for null and return early after this.
        X 		= null;
        Y 		= null;
        scaledX = null;
        scaledY = null;
    }


    /**
     * Listeners are told the previous interval and sample count before new data are fetched. They
     * receive the actualInterval object itself, whose fields are then overwritten. Any exception,
     * including a source that is not a DataStore, is printed and dropped.
     */
    public void dataChanged (DataSource ds)
    {
        try
        {
            store = (DataStore) ds;

            postTraceDataUpdatedEvents (actualInterval, sizeToPaint);

            displayInterval = ScopeDisplay.getStaticDisplayInterval();

            // Copying the fields keeps actualInterval a separate object from displayInterval.
            actualInterval.start = displayInterval.start;
            actualInterval.end = displayInterval.end;

            setYData (((DataStore) ds).getIntervalData(actualInterval));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until dataChanged has supplied a store; after that it refetches the samples for
     * the new interval and hands them to setYData, which repaints.
     */
    public void intervalChanged (Interval newInterval)
    {
        if (store == null)
            return;

        displayInterval = newInterval;

        actualInterval.start = displayInterval.start;
        actualInterval.end = displayInterval.end;

        setYData (store.getIntervalData(actualInterval));
    }

    private static Class traceClass;
    /**
     * This method paints the trace in the provided Graphics context.
     *
     * @param g the Graphics context
     * @param scopeInsets the ScopeDisplay's inset object
     * @param toolkitSize the size of the ScopeDisplay
     * @param leftHS the horizontal size of the left scrollbar
     * @param bottomSliderHS the horizontal size of the bottom slider
     */
    public synchronized void paint (Graphics g, Insets scopeInsets, Dimension toolkitSize, int leftHS, int topHS, int rightHS, int bottomSliderHS, int bottomTimeSliderHS)
    {
        if (!visible)
            return;

        // The edge label is drawn before the data checks, so a trace without a store still shows
        // its indicator.
        paintTraceLabel (g, scopeInsets, toolkitSize, leftHS, bottomSliderHS);
        
        if(store == null || Y == null)
            return;

        // find starting xpixel value
        int offset = 0;
        int startP = scopeInsets.left + leftHS + offset;

        double range = displayInterval.end - displayInterval.start;
        double displayableWidth = display.getDisplayableWidth();

        // skipFactor is pixels per sample: a 1 second range at 0.001 seconds per sample is 1000
        // samples, and 500 pixels of width gives 0.5 pixels between samples. With a nonzero width,
        // a zero range makes it infinite and nothing is drawn.
        double displayedSamples = range / store.getTimePerSample();
        double skipFactor = displayableWidth / displayedSamples;
        if (skipFactor == Double.POSITIVE_INFINITY || skipFactor == Double.NEGATIVE_INFINITY){
            return;
        }

        // Requests a collection every 1000 paints, then restarts the count.
        paintCount++;
        if (paintCount == 1000)
        {
            Runtime.getRuntime().gc();
            paintCount = 0;
        }

        // Shifts the first sample right by the share of the range between the two interval starts.
        // dataChanged and intervalChanged copy the display start into actualInterval, so the shift
        // is zero after either.
        startP += (int)(((actualInterval.start-displayInterval.start) / range) * displayableWidth);

        // bottomY is the screen y of data value zero: midY 200, 50 pixels per division and yOffset
        // 1 put it at 150. yScale 0.5 then gives 25 pixels per unit, so a sample of 2 is drawn at
        // y 100.
        double bottomY = display.getMidY() - display.getPixelsPerDivision()*yOffset;

        double pixPerUnit = display.getPixelsPerDivision() * yScale;

        // The clamp is stored back into sizeToPaint, so it also limits later hit tests, autoscale
        // and getYData.
        sizeToPaint = Math.min(sizeToPaint, display.getSizeToPaint());
        if (sizeToPaint==0)
            return;

        for(int i=0; i<sizeToPaint; i++)
        {
            scaledX[i] = (int) (startP + ((i) * skipFactor));
            scaledY[i] = (int) (bottomY - pixPerUnit*Y[i]);
        }

        int bottomComponents = bottomSliderHS;

        // Clips to the plot area inside the side margins and above the bottom slider; the clip is
        // widened again at the end.
        g.setClip(scopeInsets.left + leftHS,
            scopeInsets.top + topHS,
            toolkitSize.width - leftHS - rightHS - scopeInsets.left - scopeInsets.right,
            toolkitSize.height - bottomComponents - topHS - scopeInsets.bottom - scopeInsets.top);

        g.setColor (traceColor);

        switch (style)
        {
        // Style 1 joins samples with a polyline, style 2 draws a stem from the zero line to each
        // sample, and style 3 draws steps. Any other value draws no line, leaving only markers and
        // dots.
        case 1:
            g.drawPolyline (scaledX, scaledY, sizeToPaint);
            break;
        case 2:
            for (int i=0; i<sizeToPaint; i++)
            {
                g.drawLine (scaledX[i], (int) bottomY, scaledX[i], scaledY[i]);
            }
            break;
        case 3:
            // The step path holds each sample's x while y jumps to the next sample's value, giving
            // 2n-1 points; three samples give (x0,y0),(x0,y1),(x1,y1),(x1,y2),(x2,y2).
            int[] tempX = new int[sizeToPaint*2-1];
            int[] tempY = new int[sizeToPaint*2-1];

            for (int i=0;i<tempY.length-1;i=i+2)
            {
                tempX[i] = scaledX[i/2];
                tempX[i+1] = scaledX[i/2];
                tempY[i+1] = scaledY[i/2+1];
                tempY[i+2] = scaledY[i/2+1];
            }
            tempY[0] = scaledY[0];
            tempX[tempX.length-1] = scaledX[sizeToPaint-1];
            g.drawPolyline(tempX, tempY, tempY.length);
            tempX = null;
            tempY = null;

            break;
        default:
            break;
        }

        // The marker paints from the same scaled buffers after the line, so markers sit on top of
        // it.
        if (marker!=null)
        {
            marker.paint(g, scaledX, scaledY, sizeToPaint);
        }

        if (isHit)
        {
            g.setColor(Color.red);
            g.fillOval(hitX-2, hitY-2, 5, 5);
        }

        if (drawDif)
        {
            g.setColor(Color.blue);
            g.fillOval(difX-2, difY-2, 5, 5);
        }

        if(showTriggers && samplesPerTrigger != -1)
        {
            // Trigger starts come from the store for the actual interval and samplesPerTrigger; a
            // null result draws nothing, and indexes outside the scaled buffers are skipped.
            int[] firstPoints = store.getLocationOfTriggers(actualInterval, samplesPerTrigger);
            if(firstPoints != null)
            {
                for(int i = 0; i < firstPoints.length; i++)
                {
                    int index = firstPoints[i] + preTrigger;
                    g.setColor(Color.red);
                    //so the trigger circle is around the preTrigger point
                    if((index >= 0) && (index < scaledX.length))
                        g.fillOval(scaledX[index]-2, scaledY[index]-2, 5, 5);
                }
            }
        }

        // Restores a clip covering the whole scope so later drawing on the same Graphics is not
        // limited to the plot area.
        g.setClip(scopeInsets.left, scopeInsets.top, toolkitSize.width, toolkitSize.height);
    }


    /**
     * When showIndicator is on, draws the name and an arrowhead at the screen height of the zero
     * line, left of the plot. A selected trace gets a bold name, and the previous font is restored
     * before the arrowhead.
     */
    public void paintTraceLabel (Graphics g, Insets scopeInsets, Dimension toolkitSize, int leftHS, int bottomSliderHS)
    {
        g.setColor (traceColor);

        int bottomComponents = bottomSliderHS;

        g.setClip(scopeInsets.left,
            scopeInsets.top,
            toolkitSize.width,
            toolkitSize.height - bottomComponents - scopeInsets.bottom - scopeInsets.top);

        Font oldfont = g.getFont();

        if (userSelected)
        {
            g.setFont(new Font(oldfont.getName(), Font.BOLD, oldfont.getSize()));
        }

        if (showIndicator)
        {
            int halfHeight = display.getMidY();

            int ypos = 2 * halfHeight - offset2height();

            g.drawString(traceName,0,ypos+5);

            g.setFont(oldfont);

            // The triangle points right with its tip at leftHS and a base 3 pixels to the left,
            // and a 4 pixel tick extends left from the base.
            int[] xbuf = new int[]{leftHS, leftHS - 3, leftHS - 3};
            int[] ybuf = new int[]{ypos, ypos + 5, ypos-5};

            g.fillPolygon(xbuf, ybuf, xbuf.length);
            g.drawLine(leftHS - 7, ypos, leftHS - 3, ypos);
        }

        g.setClip(scopeInsets.left, scopeInsets.top, toolkitSize.width, toolkitSize.height);
    }


    public void setShowSequenceTriggers(boolean flag)
    {
        showTriggers = flag;
        repaint();
    }

    public boolean getShowSequenceTriggers()
    {
        return showTriggers;
    }

    /**
     * si is the number of samples per trigger, and pt is added to each trigger start when dots are
     * drawn.
     */
    public void setShowTriggerInfo(int si, int pt)
    {
        samplesPerTrigger = si;
        preTrigger = pt;
        repaint();
    }

    /**
     * This method calculates a scaled point that corresponds to the passed in
     * sample index.
     *
     * @param sample the sample to calculate the scaled x position for
     *
     * @return the x position in pixels
     */
    public int getScaledX (int sample)
    {
        double offset = displayInterval.start + (store.getTimePerSample() * sample);

        // Returns the pixel x from the last paint; sample must lie inside the scaled buffer.
        return scaledX[sample];
    }

    /**
     * This method toggles whether this trace appears bold or not
     *
     * @param val the new user selection status
     */
    public void setUserSelected (boolean val)
    {
       userSelected = val;
       repaint();
    }


    /**
     * A large enough current buffer receives a copy, so the caller may reuse its array. Otherwise
     * the caller's array is kept as Y and the scaled buffers are reallocated to its length.
     * sizeToPaint marks how many leading entries are valid, and null empties the trace.
     */
    public synchronized void setYData (double[] y)
    {
        if (y == null)
        {
            sizeToPaint = 0;
            Y = null;
        }
        else
        {
            if ((Y!=null)&&(y.length<=Y.length))
            {
               System.arraycopy(y, 0, Y, 0, y.length);
            }
            else
            {
                scaledY = new int[y.length];
                scaledX = new int[y.length];
                Y = y;
            }
            sizeToPaint = y.length;
        }
        y = null;

        repaint();
    }

    public double[] getYData()
    {
        // Returns a copy of the valid prefix only, or null when there is none, so callers cannot
        // change the painted data.
        if(sizeToPaint == 0)
    		return null;

        double[] tempY = new double[sizeToPaint];

        System.arraycopy(Y, 0, tempY, 0, sizeToPaint);

        return tempY;
    }


   /**
    * Used to access the X data of this Trace.
    */
    public double[] getXData( )
    {
        return X;
    }

    protected void addTraceDataUpdatedListener( TraceDataUpdatedListener listener )
    {
        // The list is created on the first add; removing from a trace that has no list does
        // nothing.
        if (traceDataUpdatedListeners == null)
        {
            traceDataUpdatedListeners = new Vector();
        }

        traceDataUpdatedListeners.addElement( listener );
    }


    protected void removeTraceDataUpdatedListener( TraceDataUpdatedListener listener )
    {
        if (traceDataUpdatedListeners == null)
        {
            return;
        }

        traceDataUpdatedListeners.removeElement( listener );
    }


    protected void postTraceDataUpdatedEvents (Interval interval, int numSamples)
    {
        if (traceDataUpdatedListeners == null)
        {
            return;
        }

        for(int i=0; i < traceDataUpdatedListeners.size(); i++)
        {
            ((TraceDataUpdatedListener)traceDataUpdatedListeners.elementAt(i)).dataChanged(interval, numSamples);
        }
    }


    public int[] getScaledXData()
    {
        return scaledX;
    }

    public int[] getScaledYData()
    {
        return scaledY;
    }

    public boolean over(int x, int y)
    {
        return false;
    }

    /**
     * Only points within tolerance pixels horizontally are candidates. Among them the lowest sum
     * of horizontal and vertical distance wins, and that sum must be below tolerance. A click at
     * (100,50) with tolerance 5 against a point at (102,52) scores 4 and hits. On success location
     * gets the index, value and distance, so it needs three entries.
     */
    public boolean hit(int x, int y, double[] location, int tolerance)
    {
        if (sizeToPaint==0)
            return false;

        if (!visible)
            return false;

        int dist = 999;
        int temp = 0;
        int index = 0;

        for (int i=0;i<sizeToPaint;i++)
        {
            temp = Math.abs(x - scaledX[i]);

            if (temp<=tolerance)
            {
                temp += Math.abs(y - scaledY[i]);
                if (temp<dist)
                {
                    index = i;
                    dist = temp;
                }
            }

        }


        if (dist<tolerance)
        {
            location[0] = index;
            location[1] = Y[index];
            location[2] = dist;

            return true;
        }

        return false;
    }

    public String getHitLabel(double[] objectInfo, String xunits)
    {
        String result;
        // objectInfo is the array filled by hit: its first entry is turned into a time through the
        // store and display interval, and its second entry is the value.
        double hitX = store.getTimeAtSample(displayInterval,(int)objectInfo[0]);

        if (showAsScientific)
        {
            result = "X: "+DECIMAL_FORMAT.format(hitX)+xunits+" Y: "+DECIMAL_FORMAT.format(objectInfo[1])+verticalUnits;
        }
        else
        {
            result = "X: "+formatString(hitX)+xunits+" Y: "+formatString(objectInfo[1])+verticalUnits;
        }

        return result;
    }

    public String getDifLabel(double[] objectInfo1, double[] objectInfo2, String xunits)
    {
        String result;
        // Differences run from the first point to the second, so swapping the arguments flips both
        // signs.
        double xDif = store.getTimeAtSample(displayInterval, (int)objectInfo2[0]) - store.getTimeAtSample(displayInterval, (int)objectInfo1[0]);
        double yDif = objectInfo2[1] - objectInfo1[1];

        if (showAsScientific)
        {
            result = "Xdif: "+DECIMAL_FORMAT.format(xDif)+xunits+" Ydif: "+DECIMAL_FORMAT.format(yDif)+verticalUnits;
        }
        else
        {
            result = "Xdif: "+formatString(xDif)+xunits+" Ydif: "+formatString(yDif)+verticalUnits;
        }

        return result;
    }

    public boolean isMoveable()
    {
        return false;
    }

    public void isHit(boolean isHit, double[] objectInfo)
    {
        // Repaints when the state changes and on every call while it stays on, so the dot can
        // follow a new point; objectInfo's first entry indexes the buffers from the last paint.
        if ((isHit!=this.isHit)||isHit)
        {
            if (objectInfo!=null)
            {
                hitX = scaledX[(int)objectInfo[0]];
                hitY = scaledY[(int)objectInfo[0]];
            }

            this.isHit = isHit;
            repaint();
        }
    }

    public void drawDifference(boolean flag, double[] objectInfo)
    {
        // Follows the same rule as isHit, for the blue second dot.
        if ((flag != drawDif)||flag)
        {
            if (objectInfo!=null)
            {
                difX = scaledX[(int)objectInfo[0]];
                difY = scaledY[(int)objectInfo[0]];
            }

            drawDif = flag;
            repaint();
        }
    }

    public void move(int x, int y)
    {
    }

    public void setSelected(boolean val)
    {
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
        repaint();
    }

    public boolean getVisible()
    {
        return visible;
    }

    public void setName(String name)
    {
        traceName = name;
        repaint();
    }

    public void setShowVerticalValue(boolean in)
    {
        showVerticalValue = in;
        repaint();
    }

    public void setShowIndicator(boolean in)
    {
        showIndicator = in;
        repaint();
    }

    public void setVerticalUnits(String in)
    {
        verticalUnits = in;
        repaint();
    }

    public void setShowAsScientific(boolean in)
    {
        showAsScientific = in;
        repaint();
    }

    public boolean getShowAsScientific()
    {
        return showAsScientific;
    }

    public void setStyle(int in)
    {
        style = in;
        repaint();
    }

    public int getStyle()
    {
        return style;
    }

    /**
     * markerIndex selects an entry of Channel.markerTypes. A new marker receives the stored size,
     * colors and interval, and the index is kept even when no marker results.
     */
    public void setMarker(int markerIndex)
    {
    	marker = Marker.getMarker(Channel.markerTypes[markerIndex]);
        if (marker!=null)
        {
            marker.setMarkerEdgeColor(markerEdgeColor);
            marker.setMarkerFaceColor(markerFaceColor);
            marker.setMarkerSize(markerSize);
            marker.setMarkerInterval(markerInterval);
        }

        markerType = markerIndex;
        repaint();
    }

    public int getMarker()
    {
        return markerType;
    }


    public void setMarkerSize(int n)
    {
        markerSize = n;
        if (marker!=null)
        {
            marker.setMarkerSize(markerSize);
        }
        repaint();
    }

    /**
     * These getters prefer the active marker's values and fall back to the stored ones when no
     * marker is chosen.
     */
    public int getMarkerSize()
    {
        if (marker!=null)
        {
            return marker.getMarkerSize();
        }
        return markerSize;
    }

    public void setMarkerEdgeColor(Color c)
    {
        markerEdgeColor = c;
        if (marker!=null)
        {
            marker.setMarkerEdgeColor(markerEdgeColor);
        }
        repaint();
    }

    public Color getMarkerEdgeColor()
    {
        if (marker!=null)
        {
            return marker.getMarkerEdgeColor();
        }
        return markerEdgeColor;
    }

    public void setMarkerFaceColor(Color c)
    {
        markerFaceColor = c;
        if (marker!=null)
        {
            marker.setMarkerFaceColor(markerFaceColor);
        }
        repaint();
    }

    public Color getMarkerFaceColor()
    {
        if (marker!=null)
        {
            return marker.getMarkerFaceColor();
        }
        return markerFaceColor;
    }

    public void setMarkerInterval(int interval)
    {
    	markerInterval = interval;
    	if (marker!=null)
        {
            marker.setMarkerInterval(markerInterval);
        }
        repaint();
    }

    public int getMarkerInterval()
    {
        if (marker!=null)
        {
            return marker.getMarkerInterval();
        }
        return markerInterval;
    }


   //Method to call the actual implementation of the Class.forName() function
   static Class loadClass(String className)
   {
      Class classInstance = null;
      try
      {
         // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so the
         // constructor needs no checked exception handling.
         classInstance = Class.forName(className);
      }
      catch ( ClassNotFoundException exception )
      {
         throw new NoClassDefFoundError( exception.getMessage() );
      }
      return classInstance;
   }

}

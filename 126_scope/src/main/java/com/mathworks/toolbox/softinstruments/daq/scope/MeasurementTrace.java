/*
 * Draws one measurement marker over a scope plot. It is either a horizontal line at a value on the
 * trace's vertical scale or a vertical line at a value on the display's horizontal scale, kept
 * inside the plot area, with a small triangle at the axis and an optional value label. The value
 * comes from setValue, from dragging through move, or from setTrace remapping it, and the visual
 * setters repaint the display. The display must be set before vertical markers can paint and
 * before init or repaint do anything. Interval changes are passed to the attached store as a data
 * change so it recomputes.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.text.DecimalFormat;

import javax.swing.JLabel;

public class MeasurementTrace extends DataSource implements ScopeDisplayComponent {
    /**
     * Labels get four to five decimal places, e.g. 3.14159265 prints as 3.14159 and 2.5 as 2.5000.
     */
    protected static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###0.0000#");

    /**
     * Codes for horizontalAlignment: where the label sits along the marker.
     */
    protected final static int LEFT  = 0;
    protected final static int CENTER  = 1;
    protected final static int RIGHT = 2;

    /**
     * Codes for verticalAlignment: which side of the marker the label sits on.
     */
    protected final static int TOP  = 0;
    protected final static int BOTTOM = 1;

    /**
     * Orientation codes held in type; they equal MeasurementType's HORIZONTAL and VERTICAL.
     */
    protected final static int HORIZONTAL = 0;
    protected final static int VERTICAL = 1;

    /**
     * Half-width in pixels of the zone accepted by over; it also sets the gap between a horizontal
     * label and the plot edge.
     */
    protected final static int MOUSE_PAD = 5;

    protected ScopeDisplay display;
    protected Trace trace;
    protected MeasurementStore store;
    protected int type;
    /**
     * NaN means nothing to draw, so paint returns early until a value is set.
     */
    protected double value = Double.NaN;
    protected boolean isSelected = false;
    protected boolean moveable = true;
    protected boolean drawValueAlways = false;
    protected int horizontalAlignment = LEFT;
    protected int verticalAlignment = TOP;
    protected String cursorLabel = "";
    protected Color unselectedCursorColor = Color.black;
    protected Color selectedCursorColor = Color.red;

    /**
     * Screen end points of the last drawn line; over and the red dot reuse them, so before the
     * first paint they are all 0.
     */
    protected int x1 = 0;
    protected int y1 = 0;
    protected int x2 = 0;
    protected int y2 = 0;
    /**
     * Last label position, kept between paints so the label moves in small steps; 0 means there is
     * no earlier position.
     */
    protected int labelYLoc = 0;
    protected int labelXLoc = 0;
    protected int measurementLabelPad = 10;
    /**
     * -1 means no sample is marked.
     */
    private int measurementXIndex = -1;

    public MeasurementTrace(Trace trace) {
        this.trace = trace;
    }

    public void setMeasurementStore(MeasurementStore store) {
        this.store = store;
    }

    public void delete() {
        trace = null;
    }

    /**
     * The store ignores the source argument, so null is passed.
     */
    public void intervalChanged(Interval changedInterval) {
        if (store == null)
            return;
        store.dataChanged(null);
    }

    /**
     * Draws nothing when the trace is hidden, the value is NaN or the store says not to draw. The
     * bounds below are the plot area inside insets i and the margins left, top, right and bottom.
     */
    public void paint(Graphics g, Insets i, Dimension size, int left, int top, int right, int bottom, int mt) {
        if (!trace.getVisible())
            return;

        if (Double.isNaN(value))
            return;

        if (store != null && !store.isOKToDraw())
            return;

        g.setColor(getCursorColor());

        int	width = size.width;
        int height= size.height;

        int bottomCrds = height - i.bottom - bottom;
        int leftCrds = i.left + left;
        int rightCrds = width - right - i.right;
        int topCrds = 0 + top + i.top;

        int[] x = null;
        int[] y = null;

        switch (type){
        case HORIZONTAL:
            x1 = leftCrds;
            x2 = rightCrds;
            // Returns before drawing anything when the trace has no display.
            if (trace.getDisplay() == null){
                return;
            }
            y1 = y2 = trace.value2height(value) ;



            // Keeps the line inside the plot: with bottomCrds 300, a value that maps to row 340 is
            // drawn at row 300.
            if (y1 > bottomCrds) {
                y1 = y2 = bottomCrds;
            }
            if (y1 < topCrds) {
                y1 = y2 = topCrds;
            }
            break;
        case VERTICAL:
            y1 = topCrds;
            y2 = bottomCrds;
            // Vertical markers map through this object's display, not the trace, and are held
            // between the left and right edges the same way.
            x1 = x2 = display.value2width(value);
            if (x1 < leftCrds) {
                x1 = x2 = leftCrds;
            }
            if (x1 > rightCrds){
                x1 = x2 = rightCrds;
            }

            break;
        }
        g.drawLine(x1,y1,x2,y2);

        // The pointer sits three pixels left of the left margin for horizontal markers, and three
        // to eight pixels below the plot for vertical ones.
        switch(type){
        case HORIZONTAL:
            x = new int[] {left,left-3,left-3};
            y = new int[] {y1,y1+5,y1-5};
            g.fillPolygon(x,y,x.length);
            break;
        case VERTICAL:
            x = new int[] {x1,x1+5,x1-5};
            y = new int[] {bottomCrds+3,bottomCrds+8,bottomCrds+8};
            g.fillPolygon(x,y,x.length);
        }

        // The label shows only when the marker is selected or drawValueAlways is on.
        if (isSelected || drawValueAlways) {
            String label = cursorLabel + DECIMAL_FORMAT.format(value);

            if (type == HORIZONTAL){
                // Horizontal labels are clipped to the plot area while drawn; afterwards the clip
                // is set back to the whole component inside its insets.
                g.setClip(i.left + left,i.top + top,size.width - left - right - i.left - i.right, size.height - bottom - top - i.bottom - i.top);
                Point loc = getHorizontalLabelLocation(g,label, y1,leftCrds,rightCrds,left);
                g.drawString(label,loc.x,loc.y);
                g.setClip(i.left,i.top,size.width,size.height);
            }
            else if (type == VERTICAL) {
                Point loc = getVerticalLabelLocation(g,label, x1,bottomCrds,topCrds);
                g.drawString(label,loc.x,loc.y);
            }
        }


        // Marks the sample at measurementXIndex - 1 with a 5-pixel red dot at y1, so it sits on a
        // horizontal marker line.
        if (measurementXIndex != -1) {
            g.setColor(Color.red);
            g.fillOval(trace.getScaledX(measurementXIndex -1) -2, y1, 5,5);
        }
    }

    /**
     * Takes the x from horizontalAlignment and the baseline from verticalAlignment, then damps the
     * move against the previous baseline. For TOP with an old baseline of 100: a marker at y 110
     * gives 107, which is within the 10-pixel pad, so the label stays at 100. A marker at y 120
     * gives 117, so the label steps to 102. Any move upward shifts the label a further pad higher.
     */
    private Point getHorizontalLabelLocation(Graphics g, String label, int y,int left,int right,int lr){
        int oldLabelYLoc = labelYLoc;
        int width = g.getFontMetrics().stringWidth(label);
        int height = g.getFontMetrics().getHeight();

        switch (horizontalAlignment) {
        case LEFT:      // the label is on the left
            labelXLoc = left + MOUSE_PAD + 2;
            break;
        case CENTER:    // the label is on the center
            // Center is half the span between the edges plus half the left margin lr, minus half
            // the text width.
            labelXLoc = (right - left) /2 - width/2 + lr/2;
            break;
        case RIGHT:     // the label is on the right
            labelXLoc =  right - width - MOUSE_PAD - 2;
            break;
        }

        switch (verticalAlignment) {
        case TOP:
            labelYLoc = y - 3;
            if (oldLabelYLoc != 0)
                if (labelYLoc < oldLabelYLoc){
                    labelYLoc -= measurementLabelPad;
                }  else {
                    if (labelYLoc <= oldLabelYLoc + measurementLabelPad)
                        labelYLoc = oldLabelYLoc;
                    else
                        labelYLoc = oldLabelYLoc+ 2;
                }
            break;
        case BOTTOM:
            // Sits below the line by 80% of the font height, with damping that mirrors TOP.
            labelYLoc = y + (int)(0.8 *height) ;
            if (oldLabelYLoc != 0)
                if (labelYLoc > oldLabelYLoc){
                    labelYLoc += measurementLabelPad;
                }  else {
                    if (oldLabelYLoc - labelYLoc <= measurementLabelPad)
                        labelYLoc = oldLabelYLoc;
                    else
                        labelYLoc = oldLabelYLoc- 2;
                }
            break;
        }

        return new Point(labelXLoc, labelYLoc);
    }

    /**
     * The roles are swapped here: labelXLoc holds the screen y (11 below the plot for LEFT) and
     * labelYLoc holds the screen x near the marker. The returned Point puts them back, so its x is
     * labelYLoc.
     */
    private Point getVerticalLabelLocation(Graphics g, String label, int x,int bottom,int top){
        int oldLabelYLoc = labelYLoc;

        labelXLoc = bottom + 11;              // below the bottom of the plot
        labelYLoc = x + 5;                    // left = x of measurement
        int width = g.getFontMetrics().stringWidth(label);
        int height = g.getFontMetrics().getHeight();

        switch (horizontalAlignment) {
        case LEFT:      // the label is on the left
            labelXLoc = bottom + 11;
            break;
        case CENTER:    // the label is on the center
            labelXLoc = (bottom - top) /2 - height/2;
            break;
        case RIGHT:     // the label is on the right
            labelXLoc = top + height;
            break;
        }

        switch (verticalAlignment) {
        case TOP:
            labelYLoc = x + 5;
            if (oldLabelYLoc != 0)
                if (labelYLoc > oldLabelYLoc){
                    labelYLoc += measurementLabelPad;
                }  else {
                    if (oldLabelYLoc - labelYLoc <= measurementLabelPad)
                        labelYLoc = oldLabelYLoc;
                    else
                        labelYLoc = oldLabelYLoc- 2;
                }
            break;
        case BOTTOM:
            // BOTTOM puts the text left of the marker by its width plus 5; the damping mirrors TOP
            // with the same 10-pixel pad.
            labelYLoc = x - width - 5;
            if (oldLabelYLoc != 0)
                if (labelYLoc < oldLabelYLoc){
                    labelYLoc -= measurementLabelPad;
                }  else {
                    if (labelYLoc - oldLabelYLoc <= measurementLabelPad)
                        labelYLoc = oldLabelYLoc;
                    else
                        labelYLoc = oldLabelYLoc + 2;
                }
            break;
        }

        return new Point(labelYLoc, labelXLoc);
    }

    /**
     * Tests against the last painted line: a point strictly within MOUSE_PAD of x1 for vertical
     * markers, or of y1 otherwise. With x1 = 100, x from 96 to 104 counts.
     */
    public boolean over(int x,int y){
        if (type==VERTICAL)
            return (x < x1 + MOUSE_PAD) && (x > x1 - MOUSE_PAD);
        else
            return (y < y1 + MOUSE_PAD) && (y > y1 - MOUSE_PAD);
    }

    /**
     * The hit, difference, trigger and reset members of the display component do nothing for a
     * measurement marker.
     */
    public boolean hit(int x, int y, double [] values, int index) {
        return false;
    }

    public String getHitLabel(double []measurementValues, String msName) {
        return "";
    }

    public String getDifLabel(double []diffValues,double[] measurementValues, String msName) {
        return "";
    }

    public void isHit(boolean done, double []measurementValues){

    }

    public void drawDifference(boolean toggle, double [] diffValues) {

    }

    public void setShowTriggerInfo(int off, int ch){

    }

    public void reset() {
    }

    /**
     * Does nothing when not moveable. Otherwise it turns the pointer coordinate on the marker's
     * axis back into a value, notifies listeners and repaints. With any other type the value is
     * unchanged but listeners are still notified.
     */
    public void move(int x,int y){
        if(!moveable)
            return;

        if (type == HORIZONTAL)
            value = trace.height2value(y);
        else if (type == VERTICAL)
            value = display.width2value(x);
        postDataChangedEvents(this);
        repaint();
    }

    public void repaint() {
        if (display != null)
            display.repaint();
    }

    /**
     * Horiz places the marker at the value of half the display's mid Y, and Vert at the value of
     * its mid X; any other string leaves the value unchanged.
     */
    public void init(String type) {
        if (display == null)
            return;
        if (type.equals("Horiz")){
            setValue(trace.height2value(display.getMidY() / 2));
        } else if (type.equals("Vert")) {
            setValue(display.width2value(display.getMidX()));
        }
    }

    public void setColor(Color color) {
        unselectedCursorColor = color;
        repaint();
    }
    public Color getColor() {
        return unselectedCursorColor;
    }
    /**
     * setColor changes only the unselected color.
     */
    public Color getCursorColor() {
        if (isSelected)
            return selectedCursorColor;

        return unselectedCursorColor;
    }

    public void setDisplay(ScopeDisplay display) {
        this.display = display;
    }

    public void setDrawValueAlways(boolean drawValueAlways){
        this.drawValueAlways = drawValueAlways;
        repaint();
    }

    public boolean getDrawValueAlways() {
        return drawValueAlways;
    }

    public void setHorizontalAlignment(int justification) {
        horizontalAlignment = justification;
        repaint();
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setLabel(String label) {
        cursorLabel = label;
        repaint();
    }

    public String getLabel() {
        return cursorLabel;
    }

    protected void setMeasurementXIndex(int index){
        measurementXIndex = index;
    }
    public void setMoveable(boolean flag) {
        moveable = flag;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setOrientation(int orientation) {
        type = orientation;
        repaint();
    }

    /**
     * Repaints only when the flag actually changes.
     */
    public void setSelected(boolean flag) {
        if (flag != isSelected) {
            isSelected = flag;
            repaint();
        }
    }

    public void setSelectedColor(Color color) {
        selectedCursorColor = color;
        repaint();
    }

    public Color getSelectedColor() {
        return selectedCursorColor;
    }

    /**
     * Keeps the marker at the same screen position when the trace changes, and the current trace
     * must not be null. A horizontal value goes to pixels on the old trace and back on the new
     * one: if the old trace puts 2.0 at row 150 and the new trace reads row 150 as 0.5, the value
     * becomes 0.5. The value is applied only when doValue is true.
     */
    public void setTrace(Trace t, boolean doValue) {
        double v = value;
        if (type == HORIZONTAL) {
            if (trace.getDisplay() != null && t.getDisplay() != null)
                v = t.height2value(trace.value2height(value));
        } else if (display != null) {
            v = display.width2value(display.value2width(value));
        }
        trace = t;
        if (doValue) {
            setValue(v);
        }
    }

    public void setValue(double value) {
        this.value = value;
        repaint();
    }

    /**
     * Returns a new one-element array on each call.
     */
    public double[] getValue() {
        return new double[] {value};
    }

    public void setVerticalAlignment(int justification) {
        verticalAlignment = justification;
        repaint();
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Measurement markers cannot be autoscaled and give no display label.
     */
    public void autoscale(int axis) {
    }
    public boolean autoscaleable() {
        return false;
    }
    public JLabel getLabelForDisplay() {
        return null;
    }
}

/*
 * Draws a numeric scale along a circular arc that runs clockwise from minTheta to maxTheta, with
 * min at minTheta and max at maxTheta, or mirrored when direction is set. Each paint first fixes a
 * square drawing box and the shared centre and radius. layoutRuler and pickTicks then fill
 * parallel coordinate arrays for the major and minor ticks through convertValue2Point, and
 * paintRuler draws the arc, ticks and labels from those arrays. pickTicks changes rulerRadius
 * while it places tick ends, so the centre and radius must be set before it runs. The inherited
 * left flag decides whether ticks point outward or inward and where labels go.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

/**
 * Title:        Ruler
 * Description:  Draws a ruler along a circular arc
 */

public class TMArcRuler extends TMRuler {

    // Arc start and end angles in degrees
    protected double minTheta = 225;
    /**
     * Angles follow the java.awt convention: degrees counterclockwise from 3 o'clock. With the
     * defaults 225 and 315 the arc spans 270 degrees and leaves a 90 degree gap at the bottom.
     */
    protected double maxTheta = 315;

    /**
     * Side of the square box the arc fits in; calculateDimensions sets width and height to the
     * smaller of the two.
     */
    protected int componentWidth;
    protected int componentHeight;
    /**
     * Centre and radius are shared with convertValue2Point, which reads them for every point it
     * computes.
     */
    protected int rulerCenterY;
    protected int rulerCenterX;
    protected int rulerRadius;

    // Params for the ticks
    private int tickLength = 5;
    /**
     * xTicks/yTicks hold each major tick's point on the arc. x1Ticks/y1Ticks hold its other end,
     * which paintRuler also uses as the label anchor.
     */
    private int[] xTicks;
    private int[] x1Ticks;
    private int[] yTicks;
    private int[] y1Ticks;
    private int[] minorTicksX1;
    private int[] minorTicksY1;
    private int[] minorTicksX2;
    private int[] minorTicksY2;
    private String[] tickLabels;
    /**
     * Number of minor slots paintRuler draws: one past the highest slot index pickTicks filled.
     */
    private int minorTickCount;

    /**
     * Fixed size, independent of font, range or theta settings.
     */
    public java.awt.Dimension getPreferredSize() {
        return new java.awt.Dimension(100,100);
    }

    public void paintComponent(Graphics g){

        g.setFont(scaleFont);
        g.setColor(rulerColor);

        calculateDimensions(g);

        // Get drawable region
        int left = calculateComponentLeft();
        int right = calculateComponentRight();
        int top = calculateComponentTop();
        int bottom = calculateComponentBottom();

        // The radius is half the square's height, so the arc touches the top and bottom of the
        // box.
        rulerCenterY = (bottom + top) / 2;
        rulerCenterX = (left + right) / 2;
        rulerRadius = bottom - rulerCenterY;
        // Arc length in pixels: circumference times the covered fraction. For example, width 200
        // and range 270 give PI*200*0.75, about 471.
        int rulerLength = (int)(Math.PI*componentWidth * (getThetaRange() / 360));

        layoutRuler(g, rulerLength, left, top);
        paintRuler(g, left, top);

    }

    /**
     * Uses a box supplied by the caller and skips calculateDimensions. The arc is drawn from
     * left/top with diameter size, while ticks use the centre of left..right and top..bottom, so
     * the two only line up when that box is size by size.
     */
    public void paintComponent(Graphics g, int left, int right, int top, int bottom, int size){

        g.setFont(scaleFont);
        g.setColor(rulerColor);

        componentWidth = size;
        componentHeight = size;

        rulerCenterY = (bottom + top) / 2;
        rulerCenterX = (left + right) / 2;
        rulerRadius = bottom - rulerCenterY;
        int rulerLength = (int)(Math.PI*componentWidth * (getThetaRange() / 360));

        layoutRuler(g, rulerLength, left, top);
        paintRuler(g, left, top);
    }

    private void paintRuler(Graphics g, int arcLeft, int arcTop){
        double thetaRange = getThetaRange();

        // drawArc sweeps counterclockwise, so starting at maxTheta and sweeping thetaRange ends at
        // minTheta. With the defaults it goes from 315 to 225 through 90.
        g.drawArc(arcLeft, arcTop, componentWidth, componentWidth, (int)maxTheta, (int)thetaRange);

        FontMetrics fm = g.getFontMetrics();

        for(int i = 0; i < xTicks.length; i++){
            int y = yTicks[i];
            int x = xTicks[i];
            int y1 = y1Ticks[i];
            int x1 = x1Ticks[i];

            g.drawLine(x1, y1, x, y);

            // With direction set, tick positions are mirrored in pickTicks, so the label for max
            // sits at minTheta.
            String s = tickLabels[i];

            int widthS = fm.stringWidth(s);
            int heightS = fm.getHeight();

            // With left set the labels sit outside the arc, and otherwise inside it. The branches
            // pick a side from the quadrant of the tick's outer end relative to the centre. Ends
            // exactly on the vertical centre line, or on the horizontal line right of centre, fall
            // to the last branch, which centres the label.
            if(left){
                if(x1 < rulerCenterX && y1 >= rulerCenterY)
                    g.drawString(s, x1 - widthS - 4, y1 + heightS / 3);
                else if(x1 > rulerCenterX && y1 > rulerCenterY)
                    g.drawString(s, x1 + tickLength, y1 + heightS / 3);
                else if(x1 < rulerCenterX && y1 <= rulerCenterY)
                    g.drawString(s, x1 - widthS - 4, y1);
                else if(x1 > rulerCenterX && y1 < rulerCenterY)
                    g.drawString(s, x1 + tickLength, y1);
                else
                    g.drawString(s, x1 - widthS / 2, y1 - heightS / 3);

            }else{

                if(x1 < rulerCenterX && y1 >= rulerCenterY)
                    g.drawString(s, x1, y1);
                else if(x1 > rulerCenterX && y1 > rulerCenterY)
                    g.drawString(s, x1 - widthS, y1);
                else if(x1 < rulerCenterX && y1 <= rulerCenterY)
                    g.drawString(s, x1 + 2, y1 + heightS / 2);
                else if(x1 > rulerCenterX && y1 < rulerCenterY)
                    g.drawString(s, x1 - widthS, y1 + heightS / 2);
                else
                    g.drawString(s, x1 - widthS / 2, y1 + heightS / 2 + tickLength);

            }
        }

        // Draw minor ticks
        if(showMinorTicks){
            for(int i = 0; i < minorTickCount; i++){
                int y1 = minorTicksY1[i];
                int x1 = minorTicksX1[i];
                int y2 = minorTicksY2[i];
                int x2 = minorTicksX2[i];
                g.drawLine(x2, y2, x1, y1);
            }
        }
    }

    /**
     * Scale is pixels per value unit, negated when direction is set. Only layoutRuler sets it
     * here.
     */
    private void layoutRuler(Graphics g, int rulerLength, int left, int top){

        scale = rulerLength / getRange();

        if(direction)
            scale = -scale;

        pickTicks(g, rulerLength, left, top);
    }

    public void pickTicks(Graphics g, int rulerLength, int modifiedLeft, int modifiedTop){
        int ticks = 0;

        double t0 = this.min;

        int tickMin = calculateTickMin(g, rulerLength);
        int tickMax = calculateTickMax(g, rulerLength);
        double tickDelta = findTickDelta(g, tickMin, tickMax, getRange());

        // Counts ticks from min in tickDelta steps up to max. For example, min 0, max 10 and delta
        // 3 count 0,3,6,9, which is 4 ticks.
        while(t0 <= max){
            ticks++;
            t0 = t0 + tickDelta;
        }

        // Adds one tick for max itself when the stepping skipped past it. In the 0..10, delta 3
        // case, t0 is 12 and 9 < 10, so there are 5 ticks. With delta 2 the last step hit 10
        // exactly, so no tick is added.
        if(t0 != max && t0 - tickDelta < max)
            ticks++;

        // Arrays are reused across paints and reallocated only when the tick count changes.
        if(xTicks == null || xTicks.length != ticks){
            xTicks = new int[ticks];
            yTicks = new int[ticks];
            x1Ticks = new int[ticks];
            y1Ticks = new int[ticks];
            tickLabels = new String[ticks];
        }

        double minorTickDelta = 0;
        int minorTicksBetweenMajors = 0;
        if(showMinorTicks){
            minorTickDelta = findMinorTickDelta(tickDelta);
            // Minor ticks per major gap, excluding the major itself. For example, delta 2 and
            // minor delta 0.5 give 3.
            minorTicksBetweenMajors = (int)(tickDelta / minorTickDelta) - 1;
            if(minorTicksX1 == null || minorTicksX1.length != ticks * minorTicksBetweenMajors){
                minorTicksX1 = new int[ticks * minorTicksBetweenMajors];
                minorTicksY1 = new int[ticks * minorTicksBetweenMajors];
                minorTicksX2 = new int[ticks * minorTicksBetweenMajors];
                minorTicksY2 = new int[ticks * minorTicksBetweenMajors];
            }
        }

        t0 = this.min;
        minorTickCount = 0;
        int originalRadius = rulerRadius;
        for(int i = 0; i < ticks; i++){

            // Calculate point of major ticks
            rulerRadius = originalRadius;

            Point majorStartPointRotated = convertValue2Point(tickPosition(t0));
            xTicks[i] = majorStartPointRotated.x;
            yTicks[i] = majorStartPointRotated.y;
            // The tick end moves outward by tickLength when left is set and inward otherwise.
            // rulerRadius is reset to originalRadius before each tick, so these changes do not add
            // up.
            if(left)
                rulerRadius = rulerRadius + tickLength;
            else
                rulerRadius = rulerRadius - tickLength;
            Point majorEndPointRotated = convertValue2Point(tickPosition(t0));

            y1Ticks[i] = majorEndPointRotated.y;
            x1Ticks[i] = majorEndPointRotated.x;

            tickLabels[i] = fmt.format(t0);

            // Calculate points for minor ticks
            if(showMinorTicks){
                double nextT0 = t0 + minorTickDelta;
                for(int j = 0; j < minorTicksBetweenMajors; j++){
                    rulerRadius = originalRadius;
                    // Minor positions past max are not computed, and their slots lie after the
                    // last drawn one.
                    if(nextT0 <= max){
                        minorTickCount = i * minorTicksBetweenMajors + j + 1;
                        Point minorStartPointRotated = convertValue2Point(tickPosition(nextT0));
                        minorTicksX1[i * minorTicksBetweenMajors + j] = minorStartPointRotated.x;
                        minorTicksY1[i * minorTicksBetweenMajors + j] = minorStartPointRotated.y;
                        if(left)
                            rulerRadius = rulerRadius + minorTickLength;
                        else
                            rulerRadius = rulerRadius - minorTickLength;
                        Point minorEndPointRotated = convertValue2Point(tickPosition(nextT0));
                        minorTicksX2[i * minorTicksBetweenMajors + j] = minorEndPointRotated.x;
                        minorTicksY2[i * minorTicksBetweenMajors + j] = minorEndPointRotated.y;
                    }
                    nextT0 = nextT0 + minorTickDelta;
                }
            }

            t0 = t0 + tickDelta;

            // When the next step overshoots max, the extra tick is clamped to max and the previous
            // tick's label is blanked. With delta 3 over 0..10, the tick at 9 loses its label and
            // the tick at 10 is labelled 10.
            if(t0 > max && t0 - tickDelta != max){
                t0 = max;
                tickLabels[i] = "";
            }
        }
    }

    /**
     * With direction set, a value v is placed where max + min - v would be. For example, over
     * 0..10 the value 3 lands at the position of 7.
     */
    private double tickPosition(double value){
        return direction ? max + min - value : value;
    }

    /**
     * Lower bound passed to findTickDelta: one thirtieth of the arc length, halved for inward
     * ticks and kept at least 1. For example, 471 gives 15, or 7 when left is false.
     */
    private int calculateTickMin(Graphics g, int rulerLength){
        int tickMin = 0;
        tickMin =  rulerLength / 30;
        if(!left)
            tickMin = tickMin / 2;
        if(tickMin < 1)
            tickMin = 1;
        return tickMin;
    }

    /**
     * Upper bound for findTickDelta: one fifteenth of the arc length, halved for inward ticks and
     * kept at least 2.
     */
    private int calculateTickMax(Graphics g, int rulerLength){
        int tickMax = 0;
        tickMax =  rulerLength / 15;
        if(!left)
            tickMax = tickMax / 2;
        if(tickMax < 2)
            tickMax = 2;
        return tickMax;
    }

    /**
     * minTheta < maxTheta means the arc passes through 0 degrees, as 225 + (360 - 315) = 270.
     * Equal angles are treated as a full circle.
     */
    protected double getThetaRange(){
        if(minTheta < maxTheta)
            return minTheta + (360 - maxTheta);
        else if(maxTheta < minTheta)
            return minTheta - maxTheta;
        else
            return 360;
    }

    /**
     * Maps min to minTheta and moves clockwise in proportion to the value. Over 0..10 with the
     * defaults, 5 maps to 225 - 135 = 90, the top, and 10 maps to -45, wrapped to 315. A negative
     * result has 360 added once.
     */
    public double value2theta(double tickValue){

        double thetaRange = getThetaRange();

        double valueTheta = thetaRange * ((tickValue - min) / getRange());

        double actualTheta = minTheta - valueTheta;

        if(actualTheta < 0)
            actualTheta = 360 + actualTheta;

        return actualTheta;
    }

    public Point convertValue2Point(double value){
        double tick = value2theta(value);
        int quadrant = 0;

        // If the label lies between 180 and 360 the ticks tick is expressed in quadrants 3 and 4
        if(tick > 180 && tick < 360)
            quadrant = 1;

        // Angles strictly between 180 and 360 become 360 - tick; for
        // example 225 becomes 135. The quadrant flag then adds y instead of subtracting it, so the
        // point stays below the centre.
        tick = moveThetaInRange(tick);

        double theta = theta2radian(tick);

        // The integer cast truncates toward zero, so points can be up to a pixel off the ideal
        // arc.
        int x = (int)((rulerRadius) * Math.cos(theta)) + rulerCenterX;

        int y = (int)((rulerRadius) * Math.sin(theta));

        // Screen y grows downward, so points above the centre subtract from rulerCenterY. With
        // centre (100,100) and radius 100, value min at 225 becomes 135, giving about (30,170) in
        // the lower left.
        if(quadrant == 1)
            y = rulerCenterY + y;
        else
            y = rulerCenterY - y;

        Point rotatedPoint = new Point(x, y);

        return rotatedPoint;
    }

    /**
     * Both branches give 360 - tick. Angles of 180 or below, and 360 itself, pass through
     * unchanged.
     */
    public double moveThetaInRange(double tick){
        if(tick > 180 && tick < 270)
            tick = 270 - tick + 90;
        else if(tick >= 270 && tick < 360){
            tick = 360 - tick;
        }
        return tick;
    }

    protected double theta2radian(double thetaDegrees){
        return Math.PI * thetaDegrees / 180;
    }

    protected void calculateDimensions(Graphics g){
        componentWidth = calculateComponentWidth(g);
        componentHeight = calculateComponentHeight(g);

        // Shrinks the larger side so the arc's box is square.
        if(componentWidth > componentHeight){
            componentWidth = componentHeight;
        } else if(componentHeight > componentWidth){
            componentHeight = componentWidth;
        }
    }

    private int calculateComponentHeight(Graphics g){
        Insets insets = getInsets();
        FontMetrics fm = g.getFontMetrics();
        // Reserves room for a label line and the longer tick length on each side, top and bottom.
        int componentHeight = getHeight() - insets.top - insets.bottom - 2 * fm.getHeight() - (2 * Math.max(tickLength, minorTickLength));
        return componentHeight;
    }

    private int calculateComponentWidth(Graphics g){
        Insets insets = getInsets();
        FontMetrics fm = g.getFontMetrics();
        int widthS = fm.stringWidth(Double.toString(max));
        // Reserves the width of max printed by Double.toString on each side, which may differ from
        // the width of the fmt-formatted labels actually drawn.
        int componentWidth = getWidth() - insets.left - insets.right - 2 * widthS - (2 * Math.max(tickLength, minorTickLength));
        return componentWidth;
    }

    protected int calculateComponentTop(){
        Insets insets = getInsets();
        // Centres the square vertically. For example, height 300, no insets and side 200 leave an
        // excess of 100, giving top 50 and bottom 250.
        int totalExcessHeight = getHeight() - insets.top - insets.bottom - componentHeight;
        int top = insets.top + totalExcessHeight / 2;
        return top;
    }

    protected int calculateComponentBottom(){
        Insets insets = getInsets();
        int totalExcessHeight = getHeight() - insets.top - insets.bottom - componentHeight;
        int bottom = getHeight() - insets.bottom - totalExcessHeight / 2;
        return bottom;
    }

    /**
     * Centres the square horizontally, using the same split of the excess width as top and bottom.
     */
    protected int calculateComponentLeft(){
        Insets insets = getInsets();
        int totalExcessWidth = getWidth() - insets.right - insets.left - componentWidth;
        int left = insets.left + totalExcessWidth / 2;
        return left;
    }

    protected int calculateComponentRight(){
        Insets insets = getInsets();
        int totalExcessWidth = getWidth() - insets.right - insets.left - componentWidth;
        int right = getWidth() - insets.right - totalExcessWidth / 2;
        return right;
    }

    /**
     * Setters only store the value and repaint; the next paint recomputes all tick positions.
     */
    public void setMinTheta(double minTheta) {
        this.minTheta = minTheta;
        this.repaint();
    }

    public double getMinTheta() {
        return minTheta;
    }

    public void setMaxTheta(double maxTheta) {
        this.maxTheta = maxTheta;
        this.repaint();
    }

    public double getMaxTheta() {
        return maxTheta;
    }

    public void setMajorTickLength(int tickLength){
        this.tickLength = tickLength;
        this.repaint();
    }

    public int getMajorTickLength(){
        return tickLength;
    }
}

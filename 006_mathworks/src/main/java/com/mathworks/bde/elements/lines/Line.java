/*
 * Models a diagram connector whose end points follow two ConnectionPoint objects, keeping parallel
 * X and Y coordinate arrays, optional terminators and a chain of LineText labels. The constructor
 * with connections, and any change to a connection, terminator, width, type or the points, calls
 * position(). That snaps the first point to the start connection and the last to the end
 * connection, places the terminators and recomputes outerBounds. Painting draws either straight
 * segments through every point or one Bezier curve between the first two points, then the
 * terminators, then the labels. The connection-change listeners and two scratch points are static,
 * so every Line instance shares them.
 */
package com.mathworks.bde.elements.lines;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.components.LineUI;
import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.PointConnectionPoint;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.terminator.AbstractLineTerminator;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.ImageObserver;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/**
 *
 * The class representing all lines can also contain lines segments
 *
 */

public class Line extends DiagramElement {

    /**
     * Values for lineType. Only STRAIGHT and SPLINE get their own handling in positioning and in
     * paintSegments.
     */
    public static final int STRAIGHT = 0; //the default
    public static final int SPLINE = 1;
    public static final int RADIUSED = 2;      

    public static final int SOLID_STYLE = 0;
    public static final int DASHED_STYLE = 1;
    public static final int DOT_STYLE = 2;
    public static final int DASHEDOT_STYLE = 3;


    /**
     * Dash arrays for BasicStroke, as on/off length pairs, reached through STYLES by the *_STYLE
     * constants. STYLES and LINESTYLES must therefore keep the order of those constants.
     * makeStroke never uses SOLID as a dash array because it handles SOLID_STYLE separately.
     */
    public static final float[] SOLID = {100000.0f,0.0f};
    public static final float[] DASHED = {5.0f, 5.0f};
    public static final float[] DOT = {1.0f, 9.0f};
    public static final float[] DASHEDDOT = {1.0f,9.0f,5.0f,5.0f};

    public static final float[][] STYLES = {
        SOLID,
        DASHED,
        DOT,
        DASHEDDOT
    };

    public static final String[] LINESTYLES =  {
        "Solid",
        "Dashed",
        "Dotted",
        "Dashed Dot"
    };

    /**
     * Placeholder connection held by lines made with the no-argument constructor. It is one shared
     * instance, and that constructor never attaches to it.
     */
    public static final ConnectionPoint nullConnection = new PointConnectionPoint(new Point(0,0));
    /**
     * Static scratch points shared by every Line. positionLineStart fills both and positionLineEnd
     * reads what it left, so the two must run in that order with no other Line positioned in
     * between.
     */
    private static Point tempStartPoint = new Point();
    private static Point tempEndPoint = new Point();

    protected int lineStyle = SOLID_STYLE;
    protected float lineWidth = 1.0f;
    protected Stroke myStroke = makeStroke(lineWidth, lineStyle);
    protected Color foreground = new Color(68, 68, 68);

    /**
     * Parallel coordinate arrays: index i of each is one point. Both must have the same length and
     * at least two entries, since positioning and painting read indexes 0 and 1 and the last
     * index.
     */
    protected int[] pointsX = new int[2];        //! Store the X points of the lines
    protected int[] pointsY = new int[2];        //! Store the Y points of the lines

    protected LineText lineText = null;          //! Keep track of line text

    protected AbstractLineTerminator startTerminator = null;
    protected AbstractLineTerminator endTerminator = null;
    protected ConnectionPoint startConnection = nullConnection;
    protected ConnectionPoint endConnection = nullConnection;

    private int lineType = STRAIGHT;
    /**
     * Angles at which the curve leaves each end, used for the spline control points. They are only
     * updated while lineType is SPLINE.
     */
    protected double startAngle;
    protected double endAngle;

    public Line() {
    }

    public Line(ConnectionPoint start, ConnectionPoint end) {
        startConnection = start;
        startConnection.attach(this);
        endConnection = end;
        endConnection.attach(this);
        position();
    }
    /**
     * The start must be positioned before the end because positionLineEnd relies on the scratch
     * points and the first point that positionLineStart sets. Bounds come last so that they
     * include the placed terminators.
     */
    public void position() {
        repaint();
        positionLineStart();
        positionLineEnd();
        setBoundsToEnclosePoints();
        repaint();
    }

    private void positionLineStart() {
       //get the first point
       startConnection.getCenterPoint(tempStartPoint);
       // Both ends are snapped to the connection centers first, so the angle below is the
       // direction from the second point toward the first one.
       pointsX[0] = tempStartPoint.x;
       pointsY[0] = tempStartPoint.y;
       endConnection.getCenterPoint(tempEndPoint);
       pointsX[pointsX.length - 1] = tempEndPoint.x;
       pointsY[pointsX.length - 1] = tempEndPoint.y;
       double angle = Math.atan2(pointsY[0] - pointsY[1], pointsX[0] - pointsX[1]);
       // getAttachPoint receives the center and that approach angle. The angle it returns, and
       // whatever tempStartPoint then holds, become the terminator position and the stored first
       // point.
       angle = startConnection.getAttachPoint(tempStartPoint, angle);
       if (lineType == SPLINE) {
         // For a Block end, the spline leaves along the axis direction that findSplineAngle picks
         // from the block's bounds. Any other connection keeps the attach angle.
         if (startConnection instanceof Block) {
            Rectangle r = ((Block)startConnection).getBounds();
            startAngle = findSplineAngle(tempStartPoint, tempEndPoint, r);
            angle = startAngle;
         } else {
           startAngle = angle;
         }
       }
       if (startTerminator != null) {
            startTerminator.setPosition(tempStartPoint.x, tempStartPoint.y, angle, getLineWidth());
       }

       pointsX[0] = tempStartPoint.x;
       pointsY[0] = tempStartPoint.y;
   }

   private void positionLineEnd() {
    int end = pointsX.length -1;
       // Direction from the second-to-last point toward the end point: atan2 gives the reverse
       // direction, hence the added PI. Example: previous (0,0) and end (10,0) give
       // atan2(0,-10)=PI, plus PI is 2PI, pointing along +x.
       double angle = Math.atan2(pointsY[end - 1] - pointsY[end], pointsX[end - 1] - pointsX[end]) + Math.PI;
       angle = endConnection.getAttachPoint(tempEndPoint, angle);
       if (lineType == SPLINE) {
         if (endConnection instanceof Block) {
            Rectangle r = ((Block)endConnection).getBounds();
            // Both calls pass this end first and the other end second, so the angle is always
            // measured from the other end toward this one.
            endAngle = findSplineAngle(tempEndPoint, tempStartPoint, r);
            angle = endAngle;
         } else {
            endAngle = angle;
         }
       }
       if (endTerminator != null) {
             endTerminator.setPosition(tempEndPoint.x, tempEndPoint.y, angle, getLineWidth());
             // After the end terminator is placed, the stored last point becomes the base that
             // getBase reports rather than the attach point. The start end has no such step.
             endTerminator.getBase(tempEndPoint);
       }
       pointsX[end] = tempEndPoint.x;
       pointsY[end] = tempEndPoint.y;

   }


    private void setBoundsToEnclosePoints() {

        // Outer bounds is the exterior bounding box
        outerBounds.setBounds(pointsX[0], pointsY[0], 0, 0);
        for (int i = 1; i < pointsX.length; i++) {
            outerBounds.add(pointsX[i], pointsY[i]);
        }
        if (startTerminator != null) startTerminator.addToRectangle(outerBounds);
        if (endTerminator != null) endTerminator.addToRectangle(outerBounds);

        // Grows every side by the line width rounded up. Example: points (10,20) and (50,5) with
        // width 1.5 give the box (10,5,40,15), an expansion of 2, and a final box of (8,3,44,19).
        int expansion = (int) Math.ceil(getLineWidth());
        outerBounds.x -= expansion;
        outerBounds.y -= expansion;
        outerBounds.width += 2 * expansion;
        outerBounds.height += 2 * expansion;
    }

    public int getLineStyle() {
        return lineStyle;
    }
    /**
     * Only the stroke changes, so a repaint is enough and no repositioning is needed.
     */
    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
        myStroke = makeStroke(lineWidth, this.lineStyle);
        repaint();
    }

    /**
     * Width feeds both the terminator placement and the bounds expansion, so position() runs
     * instead of a plain repaint.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        myStroke = makeStroke(this.lineWidth, lineStyle);
        position();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public Color getForeground() {
        return foreground;
    }
    public void setForeground(Color c) {
        foreground = c;
        repaint();
    }

    public boolean isSelectable() {
        return isVisible();
    }


    public void setStartTerminator(AbstractLineTerminator startTerminator) {
        this.startTerminator = startTerminator;
        position();
    }

    public AbstractLineTerminator getStartTerminator() {
        return startTerminator;
    }

    public void setEndTerminator(AbstractLineTerminator endTerminator) {
        this.endTerminator = endTerminator;
        position();
    }

    public AbstractLineTerminator getEndTerminator() {
        return endTerminator;
    }

    public ConnectionPoint getStartConnection() {
        return startConnection;
    }

    public void setStartConnection(ConnectionPoint cp) {
        // Listeners are told before the swap, with the old connection as c1, the new one as c2 and
        // start=true. The line then detaches from the old point, attaches to the new one and
        // repositions.
        postConnectionChangedEvent(this, startConnection, cp, true);
        this.startConnection.detach(this);
        this.startConnection = cp;
        this.startConnection.attach(this);
        position();
    }

    public ConnectionPoint getEndConnection() {
        return endConnection;
    }

    public void setEndConnection(ConnectionPoint cp) {
        // Same sequence as setStartConnection, with start=false.
        postConnectionChangedEvent(this, endConnection, cp, false);
        this.endConnection.detach(this);
        this.endConnection = cp;
        this.endConnection.attach(this);
        position();
    }

    /**
     * Each entry is an {x, y} pair and must hold at least two values. The new arrays replace the
     * old ones, and position() then overwrites the first and last points with the connections'
     * positions.
     */
    public void setPoints(int[][] points) {
        int size = points.length;
        pointsX = new int[size];
        pointsY = new int[size];
        for (int i = 0; i < size; i++) {
            pointsX[i] = points[i][0];
            pointsY[i] = points[i][1];
        }
        position();
    }

    /**
     * Returns the live array, not a copy. LineText reads it to place labels, and writes through it
     * change the line until the next position().
     */
    public int[] getXPoints() {
        return pointsX;
    }

    public int[] getYPoints() {
        return pointsY;
    }

    /**
     * A line is visible only when each end that is a Block is visible; an end that is not a Block
     * counts as visible. Example: a hidden start Block with a point connection at the end gives
     * false.
     */
    public void decideVisibility() {
        boolean startVis = true;
        boolean endVis = true;
        if (startConnection != null && startConnection instanceof Block) {
           startVis = ((Block)(startConnection)).isVisible();
        }
        if (endConnection != null && endConnection instanceof Block) {
           endVis = ((Block)(endConnection)).isVisible();
        }
        setVisible(startVis && endVis);
    }


    /**
     * Paints the segments, terminators and text, in the selection color when selected.
     */
    public void paint(Graphics2D g, ImageObserver observer) {
        if (isVisible()) {
            if (isSelected()) {
                g.setColor(SELECTION_COLOR);
            } else {
                g.setColor(getForeground());
            }
            g.setStroke(myStroke);
            // Drawing order puts the terminators and labels on top of the segments.
            paintSegments(g);
            paintTerminators(g);
            paintText(g);
        }
    }
    private void paintSegments(Graphics2D g) {
        // Any lineType other than STRAIGHT or SPLINE draws no segments here, though terminators
        // and text are still painted.
        switch (lineType) {
            case STRAIGHT :
                for (int i = 1; i < pointsX.length; i++) {
                    g.drawLine(pointsX[i - 1], pointsY[i - 1], pointsX[i], pointsY[i]);
                }
                break;

            case SPLINE :
                GeneralPath gp2d = new GeneralPath();
                gp2d.moveTo(pointsX[0],pointsY[0]);
                // Control points sit a third of the distance between the first two points away
                // from each end, stepped back along startAngle and endAngle. Example: points (0,0)
                // and (90,0) with startAngle PI and endAngle 0 give length 30 and controls (30,0)
                // and (60,0), so the curve is straight. Points after index 1 are not drawn in this
                // mode.
                int dX = pointsX[0] - pointsX[1];
                int dY = pointsY[0] - pointsY[1];
                int length = (int)(Math.sqrt(dX*dX + dY*dY)/3);
                gp2d.curveTo(pointsX[0] - (int)(Math.cos(startAngle)*length),pointsY[0] - (int)(Math.sin(startAngle)*length),
                             pointsX[1] - (int)(Math.cos(endAngle)*length),pointsY[1] - (int)(Math.sin(endAngle)*length),
                             pointsX[1],pointsY[1]);
                g.draw(gp2d);
                break;
            default:
                break;
        }

    }

    private void paintTerminators(Graphics2D g) {
        if (startTerminator != null) {
            startTerminator.paint(g);
        }
        if (endTerminator != null) {
            endTerminator.paint(g);
        }
    }
    private void paintText(Graphics2D g) {
        LineText lt = lineText;
        // Labels form a singly linked list through next, newest first, as addLineText prepends.
        while(lt != null) {
            lt.paint(g);
            lt = lt.next;
        }

    }

    /**
     * A click counts when it lies within 5 pixels of any straight segment between stored points,
     * and the first match ends the search. Terminators are not tested, and spline mode tests the
     * straight chord.
     */
    public boolean hit(Point clickedPoint) {
        double minDist = 5;
        for (int i = 1; i < pointsX.length; i++) {
            if (minDist >= distancePointToSegment(pointsX[i - 1], pointsY[i - 1], pointsX[i], pointsY[i], clickedPoint)) {
                return true;
            }
        }
        return false;
    }

    private static final double length(double ax, double ay, double bx, double by) {
        double x = ax - bx;
        double y = ay - by;
        return Math.sqrt(x*x + y*y);
    }

    /**
     * Finds the distance from a point to a line segment.
     *
     * Parameters: ax, ay - coordinates of the segment's first point; bx, by -
     * coordinates of the segment's second point; p - the point
     *
     * Returns: the requested distance
     *
     * Notes: the point is projected onto the segment; if the projection falls
     * outside, the distance to the nearer end point is returned
     */
    public static final double distancePointToSegment(int ax, int ay, int bx, int by, Point p) {
        // Example: segment (0,0)-(10,0) and point (5,3) give vlen 10, uav 50/100=0.5, projection
        // (5,0) and distance 3. Point (-4,3) gives uav -0.4, so the distance to (0,0), which is 5,
        // is returned.
        double uav, vlen;


        // precompute length of seg u
        vlen = length(ax, ay, bx, by);

        // position of the point's projection along the segment, as a fraction of its length
        uav = ((p.x - ax) * (bx - ax) + (p.y - ay) * (by - ay)) / (vlen * vlen);

        // test if the point is to the one side of the line or the other
        if (uav < 0) {
            return length(ax, ay, p.x, p.y);
        } else if (uav > 1) {
            return length(bx, by, p.x, p.y);
        } else {
            return length(ax + uav * (bx - ax), ay + uav * (by - ay), p.x, p.y);
        }
    }

    public void blockBoundsChanged(DiagramElement elem) {
        // Any change to a connected block's bounds snaps both ends again.
        position();
    }

    public void blockRemovedFromDiagram(DiagramElement elem) {
        // Detaches from both connections, then leaves the diagram if it belongs to one.
        startConnection.detach(this);
        endConnection.detach(this);
        if (diagram != null)
            diagram.remove(this);
    }

    //handle creation of line text diagram boxes

    public void doubleClick(JFrame frame, MouseEvent e) {
       LineText lineText = new LineText(this);
       // The click is stored as a fraction of the first segment's X and Y extents, the inverse of
       // LineText's drawing position. Example: a first x of 0, a second x of 100 and a click at x
       // 25 give 0.25.
       lineText.setXPosition((double)(pointsX[0]- e.getX())/(pointsX[0] - pointsX[1]));
       lineText.setYPosition((double)(pointsY[0]- e.getY())/(pointsY[0] - pointsY[1]));
       lineText.setHorizontalAlignment(2);
       lineText.setVerticalAlignment(3);
       lineText.setText("");
       addLineText(lineText);
    }

    public void doPopup(Component c, Point p, JFrame f) {
            MJPopupMenu mjp = new MJPopupMenu();
            LineUI lui = new LineUI(this);
            // c must be a DiagramView because of this cast. The menu items come from a LineUI
            // built for this line.
            lui.populateContextSensitiveMenu(mjp, (DiagramView)c, f);
            mjp.show(c, p.x, p.y);
    }


    public void setHilited(boolean hilited) {
        if (hilited) {
            // While highlighted, the stroke is two units wider than lineWidth and keeps the same
            // dash style.
            myStroke = makeStroke(lineWidth + 2, lineStyle);
        } else {
            myStroke = makeStroke(lineWidth, lineStyle);
        }
        super.setHilited(hilited);
    }

    public static Stroke makeStroke(float width, int style) {
        // SOLID_STYLE gets a plain BasicStroke with default caps and joins. Every other style
        // indexes STYLES directly, so any value other than 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        if (style == SOLID_STYLE) { //solid is a 'special case'
            return new BasicStroke(width);
        } else {
            return new BasicStroke(width,
                BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER,
                1f, //miter limit
                STYLES[style],
                0.0f); //dash phase
        }
    }


    public void addLineText(LineText lt) {
        lt.next = lineText;
        lineText = lt;
        repaint();
    }


    protected void setStatus() {
         diagram.setStatus("A line... What?");
    }

    /**
     * Returns null when the end is a plain point connection rather than a Block.
     */
    public Block getStartBlock() {
        if (startConnection instanceof Block) {
            return (Block)startConnection;
        } else {
            return null;
        }
    }
    public Block getEndBlock() {
        if (endConnection instanceof Block) {
            return (Block)endConnection;
        } else {
            return null;
        }
    }


    public DiagramElement copy() {
        return null;
    }

    /**
     * Picks one of four axis angles. Comparing |cos|*height with |sin|*width tells whether the
     * direction from p9 to p1 crosses a left/right side or a top/bottom side of a box shaped like
     * p2, and the sign then picks the side. Example: p1 (100,100), p9 (200,110) and a 40x20 p2
     * give cos about -0.995 and sin about -0.0995; 19.9 > 3.98 and cos < 0, so the result is PI.
     */
    protected static double findSplineAngle(Point p1, Point p9, Rectangle p2) {

        double angle = Math.atan2(p1.y - p9.y, p1.x - p9.x);  //compute the angle from the end to the start
        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);

        //generate a shadow rectangle
        double virtualDistance = Math.abs(cosAngle) * p2.height;

        if ( virtualDistance > (Math.abs(sinAngle)*p2.width)) {

           if (cosAngle < 0)
                    return Math.PI; // this it the virtual attach point, opposite the point's angle
                else
                    return 0.0;
        } else {
            if (sinAngle <0) {
                return Math.PI*3/2;
            } else {
                return Math.PI/2;
            }

        }

    }



    public void setLineType(int lineType) {
        // Repositions because spline mode recomputes the end angles during positioning.
        this.lineType = lineType;
        position();
    }

    public int getLineType() {
        return lineType;
    }

    /**
     * Static, so listeners registered here hear about connection changes on every Line, called
     * synchronously in registration order.
     */
    private static Collection connectionListeners = new Vector();

    public static void addLineConnectionListener(LineConnectionListener lcl) {
                connectionListeners.add(lcl);
    }

    public static void removeLineConnectionListener(LineConnectionListener lcl) {
        connectionListeners.remove(lcl);
    }

    private static void postConnectionChangedEvent(Line l, ConnectionPoint c1,
                                                    ConnectionPoint c2, boolean start)
    {
        for (Iterator iter = connectionListeners.iterator(); iter.hasNext();) {
            LineConnectionListener lcl = (LineConnectionListener)iter.next();
            lcl.connectionChanged(l, c1, c2, start);
        }
    }

}

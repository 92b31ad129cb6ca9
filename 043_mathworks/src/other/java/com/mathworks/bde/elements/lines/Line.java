package com.mathworks.bde.elements.lines;

import com.mathworks.bde.diagram.ListenerManager;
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
import java.lang.ref.WeakReference;
import java.util.Iterator;

import javax.swing.JFrame;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * A line connecting blocks or points.
 *
 * Process:
 * 1.)  Line is connected between two blocks/points through its start and end connections.
 * 2.)  The line is added to the diagram.
 * 3.)  Each time one of the connected objects changes its bounds, the line recalculates its points.
 * 4.)  If a connected block is removed from the diagram, the line is removed as well.
 *
 */
public class Line extends DiagramElement {
    /** Line drawing type. */
    public static final int STRAIGHT = 0;

    /** Line drawing type. */
    public static final int SPLINE = 1;

    /** Line drawing type. */
    public static final int RADIUSED = 2;

    /** Line style */
    public static final int SOLID_STYLE = 0;

    /** Line style */
    public static final int DASHED_STYLE = 1;

    /** Line style */
    public static final int DOT_STYLE = 2;

    /** Line style */
    public static final int DASHEDDOT_STYLE = 3;

    /** Stroke dasharrays. */
    public static final float[] SOLID = {100000, 0};   /* Basically solid */

    /** Stroke dasharray. */
    public static final float[] DASHED = {5, 5};

    /** Stroke dasharray. */
    public static final float[] DOT = {1, 9};

    /** Stroke dasharray. */
    public static final float[] DASHEDDOT = {1, 9, 5, 5};

    /** Index into styles matrix. */
    public static final float[][] STYLES = {SOLID, DASHED, DOT, DASHEDDOT};

    /** The textual names of the various line styles. */
    public static final String[] LINESTYLES = {"Solid", "Dashed", "Dotted", "Dashed Dot"};

    /** All lines start at 0,0. */
    public static final ConnectionPoint nullConnection = new PointConnectionPoint(new Point(0, 0));

    /**
     * Scratch points reused by every position() call. positionLineStart fills both of them and
     * positionLineEnd reads both.
     */
    private Point tempStartPoint = new Point();

    private Point tempEndPoint = new Point();

    public LineStyle style = new LineStyle();

    /** Line style, one of the *_STYLE constants. */
    protected int lineStyle = SOLID_STYLE;

    /** The width of the line. */
    protected float lineWidth = 1.0f;

    /** The type (straight, splined, radiused) of the line. */
    private int lineType = STRAIGHT;

    /** Stroke used for painting lines. */
    protected Stroke myStroke = makeStroke(lineWidth, lineStyle);

    /** Foreground color of the line. */
    protected Color foreground = new Color(68, 68, 68);

    /**
     * If present, the text that is placed on the line.  Note LineText
     * is hierarchical for multiple text fields.
     */
    protected LineText lineText = null;

    /** Terminators are arrows or other fancy start or end decorations for a line. */
    protected AbstractLineTerminator startTerminator = null;

    /** Terminators are arrows or other fancy start or end decorations for a line. */
    protected AbstractLineTerminator endTerminator = null;

    /** The starting point for this line. */
    protected ConnectionPoint startConnection = nullConnection;

    /** The ending point for this line. */
    protected ConnectionPoint endConnection = nullConnection;

    private Point controlPoint1 = new Point();

    private Point controlPoint2 = new Point();

    protected double startAngle;

    protected double endAngle;

    /** Contains X coordinate information for the points that
     * represents the line.
     *
     */
    protected int[] pointsX = new int[2];

    /** Contains Y coordinate information for the points that
     * represents the line.
     *
     */
    protected int[] pointsY = new int[2];

    /**
     * Constructor for a line, all defaults here are applied in building
     * objects.
     */
    public Line() {}

    /**
     * Contructor for a line connecting the two points.
     */
    public Line(ConnectionPoint c1, ConnectionPoint c2) {
        // Both ends are set before position(), which reads both of them.
        startConnection = c1;
        startConnection.attach(this);

        endConnection = c2;
        endConnection.attach(this);

        position();
    }

    /**
     * Position the line based on the Start and End connection points
     * reference point.  This method recalculates the end connection points
     * first, and then re-paints the line.
     */
    public void position() {
        repaint();

        // The start must be positioned before the end, because the end angle depends on points
        // written here.
        positionLineStart();

        positionLineEnd();

        setBoundsToEnclosePoints();

        repaint();
    }

    /**
     * Position, and orient the starting connection points.
     */
    private void positionLineStart() {
        // Set up the base start and end points.  Start will be modified later if a terminator is present.
        startConnection.getCenterPoint(tempStartPoint);
        pointsX[0] = tempStartPoint.x;
        pointsY[0] = tempStartPoint.y;
        // Both ends are reset from the connection centers before either angle is computed, so the
        // start angle is measured against the current end position and not against the previous
        // terminator base. Lines need at least two points, because indices 0, 1 and length - 1 are
        // all read.
        endConnection.getCenterPoint(tempEndPoint);
        pointsX[pointsX.length - 1] = tempEndPoint.x;
        pointsY[pointsX.length - 1] = tempEndPoint.y;

        // Use an angle of the line next to the start point.
        double startA = atan2(pointsY[0] - pointsY[1], pointsX[0] - pointsX[1]);
        // Ask the start object if the attach point is something different.
        double originalAngle = startConnection.getAttachPoint(tempStartPoint, startA);

        // startAngle and endAngle change only for SPLINE lines. Other types leave their last
        // values, which only the spline control points use.
        if (lineType == SPLINE) {
            // A block end makes the curve leave at right angles to the side of the block that
            // faces the other end, overriding the angle from getAttachPoint.
            if (startConnection instanceof Block) {
                Rectangle r = ((Block) startConnection).getBounds();
                startAngle = findSplineAngle(tempStartPoint, tempEndPoint, r);
                originalAngle = startAngle;
            } else {
                startAngle = originalAngle;
            }
        }

        // The line stops at the terminator's base instead of the attach point. The terminator is
        // oriented by the angle from getAttachPoint or by the snapped spline angle.
        if (startTerminator != null) {
            startTerminator.setPosition(tempStartPoint.x, tempStartPoint.y, originalAngle, getLineWidth());
            startTerminator.getBase(tempStartPoint);
        }

        pointsX[0] = tempStartPoint.x;
        pointsY[0] = tempStartPoint.y;
    }

    /**
     * Position and orient the ending connection points.
     */
    private void positionLineEnd() {
        // Must run after positionLineStart, which fills tempStartPoint and both ends of the
        // arrays. For a two-point line, index endPointIndex - 1 is the start, already moved onto
        // its terminator base. Adding PI turns the angle from the end toward the previous point
        // into the direction of travel at the end, so both end angles point outward from the line.
        // Example: previous (0,0) and end (10,0) give atan2(0,-10) + PI = 2PI, which is the +x
        // direction.
        int endPointIndex = pointsX.length - 1;

        // Use an angle of the line next to the end point.
        double endA = atan2(pointsY[endPointIndex - 1] - pointsY[endPointIndex],
                            pointsX[endPointIndex - 1] - pointsX[endPointIndex]) + PI;
        // Ask the end object if the attach point is something different.
        double originalAngle = endConnection.getAttachPoint(tempEndPoint, endA);

        if (lineType == SPLINE) {
            if (endConnection instanceof Block) {
                Rectangle r = ((Block) endConnection).getBounds();
                // At this point tempStartPoint holds the start as moved onto its terminator base,
                // so the end angle is aimed at that point and not at the start connection's
                // center.
                endAngle = findSplineAngle(tempEndPoint, tempStartPoint, r);
                originalAngle = endAngle;
            } else {
                endAngle = originalAngle;
            }
        }

        if (endTerminator != null) {
            endTerminator.setPosition(tempEndPoint.x, tempEndPoint.y, originalAngle, getLineWidth());
            endTerminator.getBase(tempEndPoint);
        }

        pointsX[endPointIndex] = tempEndPoint.x;
        pointsY[endPointIndex] = tempEndPoint.y;
    }

    /**
     * Set up the bounds, including control points, to fully enclose this element.
     */
    private void setBoundsToEnclosePoints() {
        // The bounds start as a zero-size rectangle at the first point and grow through
        // Rectangle.add, covering every point and both terminators.
        outerBounds.setBounds(pointsX[0], pointsY[0], 0, 0);

        for (int i = 1; i < pointsX.length; i++) {
            outerBounds.add(pointsX[i], pointsY[i]);
        }

        if (startTerminator != null) {
            startTerminator.addToRectangle(outerBounds);
        }

        if (endTerminator != null) {
            endTerminator.addToRectangle(outerBounds);
        }


        // Grow the bounds by the line width so the thickness of the line is enclosed as well.
        int xfactor = (int) Math.ceil(getLineWidth());
        // Example: width 1.5 rounds up to 2, so x and y move out by 2 and width and height grow by
        // 4.
        outerBounds.x -= xfactor;
        outerBounds.y -= xfactor;
        outerBounds.width += (2 * xfactor);
        outerBounds.height += (2 * xfactor);


        // Include control points in the bounds.
        if (lineType == SPLINE) {
            int dx = pointsX[0] - pointsX[1];
            int dy = pointsY[0] - pointsY[1];

            // Control points sit one third of the chord away from each end and are pulled inward,
            // against the outward end angles. Example: start (0,0) and end (90,0) give x = 30,
            // startAngle PI and endAngle 0, so controlPoint1 = (30,0) and controlPoint2 = (60,0).
            // Only the first two points are used, so a spline ignores any further points.
            int x = (int) (sqrt(dx * dx + dy * dy) / 3);

            controlPoint1.x = pointsX[0] - (int) (cos(startAngle) * x);
            controlPoint1.y = pointsY[0] - (int) (sin(startAngle) * x);

            controlPoint2.x = pointsX[1] - (int) (cos(endAngle) * x);
            controlPoint2.y = pointsY[1] - (int) (sin(endAngle) * x);
            // A cubic Bezier curve stays inside the hull of its end and control points, so adding
            // both control points makes the bounds enclose the whole curve. paintSegments reads
            // these control points, so a spline must be positioned before it is painted.
            outerBounds.add(controlPoint1);
            outerBounds.add(controlPoint2);
        }
    }

    /**
     * Paint the line.
     */
    public void paint(Graphics2D g, ImageObserver io) {
        if (isVisible()) {
            // The selection color overrides the foreground. Terminators and text are painted after
            // the segments, so they draw over the line.
            if (isSelected()) {
                g.setColor(SELECTION_COLOR);
            } else {
                g.setColor(getForeground());
            }

            g.setStroke(myStroke);

            paintSegments(g);
            paintTerminators(g);
            paintText(g);
        }
    }

    /**
     * Paint the actual line segments themselves.
     */
    private void paintSegments(Graphics2D g2d) {
        switch (lineType) {
            case STRAIGHT: {
                for (int i = 1; i < pointsX.length; i++) {
                    g2d.drawLine(pointsX[i - 1], pointsY[i - 1], pointsX[i], pointsY[i]);
                }

                break;
            }
            case SPLINE: {
                GeneralPath p = new GeneralPath();
                p.moveTo(pointsX[0], pointsY[0]);
                p.curveTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, pointsX[1], pointsY[1]);

                g2d.draw(p);

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Paint the start/end terminators, if they exist.
     */
    private void paintTerminators(Graphics2D g2d) {
        if (startTerminator != null) {
            startTerminator.paint(g2d);
        }

        if (endTerminator != null) {
            endTerminator.paint(g2d);
        }
    }

    /**
     * Paint the text associated with a line, if any.
     */
    private void paintText(Graphics2D g2d) {
        LineText currentLineText = lineText;

        while (currentLineText != null) {
            currentLineText.paint(g2d);
            currentLineText = currentLineText.next;
        }
    }

    /**
     * Sets the string that will be placed on the line.
     *
     * @param text The text to be placed on the line.
     */
    public void setLineText(String text) {
        // An empty string drops the whole LineText chain, and a null text throws
        // NullPointerException. Any other text replaces only the first entry's text, creating that
        // entry if needed.
        if (text.equals("")) {
            lineText = null;
        } else {
            if (lineText == null) {
                lineText = new LineText(this);
            }

            lineText.setText(text);
        }
    }

    /**
     * Accessor for the string contained on the line.
     *
     * @return The current string on the line.
     */
    public String getLineText() {
        // Returns "" when there is no text, matching what setLineText treats as clearing.
        return (lineText != null) ? lineText.getText() : "";
    }

    /**
     * Attempt to identify whether or not the identified point
     * is near, or on this component.  This is an approximate function
     * as it allows a range of 5 pixels away from the line.
     */
    public boolean hit(Point pt) {
        // Hit testing measures to the straight segments between the stored points, whatever the
        // line type. It then falls back to the area where the first LineText was last painted.
        final double MAX_DISTANCE = 5;

        for (int i = 1; i < pointsX.length; i++) {
            if (MAX_DISTANCE >= distancePointToSegment(pointsX[i - 1], pointsY[i - 1], pointsX[i], pointsY[i], pt)) {
                return true;
            }
        }

        return (lineText != null) ? lineText.hit(pt) : false;
    }

    private static final double length(double x1, double y1, double x2, double y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;

        return sqrt(dx * dx + dy * dy);
    }

    public static final double distancePointToSegment(int x1, int y1, int x2, int y2, Point p) {
        //p is the points clicked, the rest are line coordinates, need to check pythagoras
        double l = length(x1, y1, x2, y2);
        double total = ((p.x - x1) * (x2 - x1) + (p.y - y1) * (y2 - y1));
        // r gives where p projects onto the segment: 0 at (x1,y1) and 1 at (x2,y2). Outside that
        // range the nearest point is an endpoint. Example: segment (0,0)-(10,0) and p (4,3) give
        // total 40, l * l 100 and r 0.4, so the foot is (4,0) and the distance is 3. A zero-length
        // segment gives 0/0, so r and the result are NaN and hit never matches it.
        double r = total / (l * l);

        if (r < 0) {
            return length(x1, y1, p.x, p.y);
        } else if (r > 1) {
            return length(x2, y2, p.x, p.y);
        }

        return length(x1 + r * (x2 - x1), y1 + r * (y2 - y1), p.x, p.y);
    }

    /**
     * Called by a block that this line is attached to when it's bounds have changed.  We use this
     * oppurtunity to reposition the start and endpoints of the line.
     */
    public void blockBoundsChanged() {
        position();
    }

    /**
     * Called by a block that this line is connected to when it is removed from the diagram.  This means
     * we need to remove ourselves as well.
     */
    public void blockRemovedFromDiagram() {
        // Both ends detach before removal. diagram is null when the line was never added.
        startConnection.detach(this);
        endConnection.detach(this);

        if (!(diagram == null)) {
            diagram.remove(this);
        }
    }

    /**
     * When the line decides to remove itself, then it needs to ensure that it
     * removes all it's references to other objects as well.
     */
    public void cleanupAfterRemove() {
        // Unlike blockRemovedFromDiagram, this only detaches and leaves the diagram alone.
        startConnection.detach(this);
        endConnection.detach(this);
    }

    /**
     * Double clicks on a line do nothing.
     *
     * @param frame The frame that we are executing in.
     * @param event The MouseEvent of the double click.
     */
    public void doubleClick(JFrame frame, MouseEvent event) {
    }

    /**
     * Create and show the context sensitive menu, if it has any entries.
     *
     * @param invoker The component the menu is shown in.
     * @param mouseHitInElementSpace The location of the mouse hit.
     * @param frame The frame that we are executing in.
     */
    public void doPopup(Component invoker, Point mouseHitInElementSpace, JFrame frame) {
        MJPopupMenu menu = new MJPopupMenu();

        if (populateContextSensitiveMenu(menu, invoker, mouseHitInElementSpace, frame)) {
            menu.show(invoker, mouseHitInElementSpace.x, mouseHitInElementSpace.y);
        }
    }

    protected boolean populateContextSensitiveMenu(MJPopupMenu mjp, Component invoker, Point mouseHitInElementSpace,
                                                   JFrame frame) {
        return false;
    }

    public LineStyle getStyle() {
        return style;
    }

    public void setStyle(LineStyle style) {
        this.style = style;
    }

    /**
     * Set the line style
     *
     * @param ls Any one of SOLID_STYLE, DASHED_STYLE, DOT_STYLE, DASHEDDOT_STYLE
     */
    public void setLineStyle(int ls) {
        lineStyle = ls;
        myStroke = makeStroke(lineWidth, lineStyle);

        repaint();
    }

    public int getLineStyle() {
        return lineStyle;
    }

    /**
     * Set the width of the line.
     *
     * @param width The new width of the line.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
        myStroke = makeStroke(lineWidth, lineStyle);
        // Width changes the bounds margin and the size handed to terminators, so the whole line is
        // repositioned. A style change only repaints, since the geometry stays the same.
        position();
    }

    /**
     * Retrieve the width of the line image.
     *
     * @return The width of the line image.
     */
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Returns the foreground color.
     *
     * @return The foreground color.
     */
    public Color getForeground() {
        return foreground;
    }

    /**
     * Set the color which will paint the image.
     *
     * @param foreground The new foreground color.
     */
    public void setForeground(Color foreground) {
        this.foreground = foreground;

        repaint();
    }

    /**
     * Override in children.
     */
    public boolean isSelectable() {
        return isVisible();
    }

    /**
     * Set the line's start terminator.  Ensure that line will be repainted properly.
     *
     * @param lt New terminator to draw.
     */
    public void setStartTerminator(AbstractLineTerminator lt) {
        startTerminator = lt;
        position();  // Reposition everything since start/end terminators determine entire bounds.
    }

    /**
     * Retrieves this line's start terminator.
     *
     * @return Current line terminator.
     */
    public AbstractLineTerminator getStartTerminator() {
        return startTerminator;
    }

    /**
     * Set the line's end terminator.
     *
     * @param lt New terminator to draw.
     */
    public void setEndTerminator(AbstractLineTerminator lt) {
        endTerminator = lt;
        // Terminators move the line ends and the bounds, so the line is repositioned here as well.
        position();
    }

    /**
     * Retrieves this line's end terminator.
     *
     * @return Current line terminator.
     */
    public AbstractLineTerminator getEndTerminator() {
        return endTerminator;
    }

    /**
     * Accessor for the starting point of the line.
     *
     * @return The starting point of the line.
     */
    public ConnectionPoint getStartConnection() {
        return startConnection;
    }

    /**
     * Set the start connection for this line.
     *
     * @param cp The new connection point the start of the line is connected to.
     */
    public void setStartConnection(ConnectionPoint cp) {
        // The event goes out before the field changes, so listeners receive both the old and the
        // new connection. The new connection is attached before the points are recomputed from it.
        postConnectionChangedEvent(this, startConnection, cp, true);

        startConnection.detach(this);
        startConnection = cp;

        startConnection.attach(this);
        position();
    }

    /**
     * Accessor for the end connection point of the line.
     *
     * @return The end connection point of the line.
     */
    public ConnectionPoint getEndConnection() {
        return endConnection;
    }

    /**
     * Set the connection for the end, attaching to the Object supplied.
     *
     * @param cp The new connection point the end of the line is connected to.
     */
    public void setEndConnection(ConnectionPoint cp) {
        // Same order as setStartConnection; start is false for the end.
        postConnectionChangedEvent(this, endConnection, cp, false);

        endConnection.detach(this);
        endConnection = cp;

        endConnection.attach(this);
        position();
    }

    /**
     * Set the intermediately points that represents
     * the bendpoints within the line.
     */
    public void setPoints(int[][] pointsData) {
        // Each row supplies {x, y}. At least two rows are needed, since position() reads indices
        // 0, 1 and length - 1. position() then overwrites the first and last entries from the
        // connections or terminator bases.
        int dataLength = pointsData.length;

        // Rebuild the pointsX, pointsY for the number of points received here.
        pointsX = new int[dataLength];
        pointsY = new int[dataLength];

        for (int i = 0; i < dataLength; i++) {
            pointsX[i] = pointsData[i][0];
            pointsY[i] = pointsData[i][1];
        }

        position();
    }

    /**
     * The live array is returned, so changes to it show at the next position() or paint.
     */
    public int[] getXPoints() {
        return pointsX;
    }

    public int[] getYPoints() {
        return pointsY;
    }

    /**
     * Use the blocks that enclose the ends to determine
     * visibility of the line.  If either block is invisible,
     * then the line will be invisible, and so forth.
     */
    public void decideVisibility() {
        boolean startVisible = true;
        boolean endVisible = true;

        // A missing or non-block end counts as visible, so a line between two points always ends
        // up visible.
        if (startConnection != null) {
            if (startConnection instanceof Block) {
                startVisible = ((Block) startConnection).isVisible();
            }
        }

        if (endConnection != null) {
            if (endConnection instanceof Block) {
                endVisible = ((Block) endConnection).isVisible();
            }
        }

        setVisible(startVisible && endVisible);
    }

    /**
     * Set hilited state.
     *
     * @param isHilited Hilited yes or no?
     */
    public void setHilited(boolean isHilited) {
        if (isHilited) {
            myStroke = makeStroke(lineWidth + 2, lineStyle);
        } else {
            myStroke = makeStroke(lineWidth, lineStyle);
        }

        super.setHilited(isHilited);
    }

    /**
     * Create a stroke object.
     */
    public static Stroke makeStroke(float lw, int ls) {
        // Non-solid styles index STYLES, so ls must be 0 to 3. SOLID_STYLE uses a plain
        // BasicStroke and never reads the SOLID dash array. Dashes use square caps, miter limit 1
        // and phase 0.
        return (ls == Line.SOLID_STYLE)
               ? new BasicStroke(lw) : new BasicStroke(lw, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f,
                                                       STYLES[ls], 0.0f);
    }

    /**
     * Sets the status message in the associated diagram based on this object having been selected.
     */
    protected void setStatus() {
        diagram.setStatus("A line... What?");
    }

    /**
     * Get the starting block of this diagram, if it exists.
     */
    public Block getStartBlock() {
        return (startConnection instanceof Block) ? (Block) startConnection : null;
    }

    /**
     * Get the ending block of this diagram, if it exists.
     */
    public Block getEndBlock() {
        return (endConnection instanceof Block) ? (Block) endConnection : null;
    }

    public DiagramElement copy() {
        return null;
    }

    protected static double findSplineAngle(Point target, Point source, Rectangle r) {
        double a = atan2(target.y - source.y, target.x - source.x);
        double cosa = cos(a);
        double sina = sin(a);
        double angle;

        // Picks the side of r that a ray from its center in direction a would cross: left or right
        // when |cos a| * height exceeds |sin a| * width, else top or bottom. Example: r 100 wide
        // and 20 high with a = 45 degrees gives 14 < 71, so the result is PI/2, which points down
        // on screen since y grows downward. The result is always 0, PI/2, PI or 3PI/2.
        if ((abs(cosa) * r.height) > (abs(sina) * r.width)) {
            angle = (cosa < 0) ? PI : 0;
        } else {
            angle = (sina < 0) ? (3 * PI / 2) : PI / 2;
        }

        return angle;
    }

    public void setLineType(int newType) {
        lineType = newType;
        position();
    }

    public int getLineType() {
        return lineType;
    }

    /**
     * Static, so every line notifies the same listeners.
     */
    private static ListenerManager<LineConnectionListener> connectionListeners = new ListenerManager();

    // Line Connection Listeners
    public static void addLineConnectionListener(LineConnectionListener lcl) {
        connectionListeners.addListener(lcl);
    }

    public static void removeLineConnectionListener(LineConnectionListener lcl) {
        connectionListeners.removeListener(lcl);
    }

    /**
     * The goal of this method is to take the connection changed activity and apply it to all listeners, keeping in
     * mind that they must be weak referenced.
    */
    private static void postConnectionChangedEvent(Line line, ConnectionPoint oldCP, ConnectionPoint newCP,
                                                   boolean start) {
        // Listener entries are read as WeakReference, and entries whose referent has been
        // collected are skipped.
        for (Iterator iter = connectionListeners.iterator(); iter.hasNext(); ) {
            WeakReference ref = (WeakReference) iter.next();

            if (ref.get() != null) {
                ((LineConnectionListener) ref.get()).connectionChanged(line, oldCP, newCP, start);
            }
        }
    }

    /**
     * Support a line to be dragged onto a source or target block.  In this event,
     * if the block can be connected to the line, this take place.  Otherwise, the
     * drop is not allowed and the line is removed from the diagram.
     *
     * @param dropOnObject The element that is beneath the location where the object dropped.
     *
     * @return boolean indicating that either the drop succeeded or not.
     */
    public boolean handleDrop(DiagramElement dropOnObject) {
        boolean success = false;

        if (!(dropOnObject == null) && (dropOnObject instanceof Block)) {
            if (dropOnObject.connectIfPossible(this)) {
                success = true;
            }
        }

        if (!success) {
            // Only the start is detached on a failed drop, and the line is then removed, so
            // diagram must be set here. The instanceof test above already rules out null.
            getStartConnection().detach(this);
            diagram.remove(this);
        }

        return success;
    }
}

/*
 * A connection point on the edge of a block. Its location is a number from 0 up to 4 that walks
 * the block's outline clockwise from the top-left corner, one unit per edge. calculatePortPosition
 * turns that number into x and y relative to the block, rotates them by the block's orientation
 * and records which side the port faces. A single port holds at most one line in myLine, while a
 * multi port keeps any number in connections. attach and detach update both the block and the
 * port, and canConnect and connectIfPossible allow or refuse links by direction.
 */
package com.mathworks.bde.elements;

import com.mathworks.bde.components.DiagramScrollPane;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.PortBlock;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.bde.elements.lines.terminator.ArrowHead;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class Port implements ConnectionPoint {

    private static final int ORIENTATION_RIGHT = 0;
    private static final int ORIENTATION_LEFT = 1;
    private static final int ORIENTATION_UP = 2;
    private static final int ORIENTATION_DOWN = 3;

    public static final int DROP_NONE = 0;  //no suitable male port found
    public static final int DROP_BAD = 1;   //found port but it's not compatible
    public static final int DROP_GOOD = 2;  //found port and it is compatible

    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;
    public static final int DIRECTION_BI = 2;
    public static final int WIDTH = 9;
    /**
     * Works out to 4, the same half-size that paint and over use as plain numbers.
     */
    public static final int HALF_WIDTH = (Port.WIDTH-1) / 2;

    protected Block block = null;
    private Rectangle r = new Rectangle();

    private int direction;
    private int orientation;

    protected String label;
    protected boolean multi;
    /**
     * Created only for multi ports. It stays null otherwise, so code must check multi before using
     * it.
     */
    protected Vector<Line> connections;
    protected  Line myLine;
    protected double location;
    /**
     * Offset of the port's center from the block's top-left corner, set by calculatePortPosition.
     */
    protected int x, y;

    public Port(final int _direction, final boolean _multi, final double _location) {
        // Runs while multi is still false and block is null, so no position is computed, and
        // repaintLines only sees a null myLine rather than the unmade connections.
        setDirection(_direction);
        setLocation(_location);
        multi = _multi;
        if (multi) {
            connections = new Vector();
        }
    }

    public Port() {
        this(Port.DIRECTION_OUT, false, 0.5);
    }

    public Port copy(){
        // The copy has no block, label or lines; it gets a position once setBlock is called.
        return new Port(getDirection(),multi,getLocation());
    }

    public void calculatePortPosition() {
        //calculate the relative position of the port's location
        //in cartesian coordinates on the basis of it's location
        //and size on the parent block
        if (block != null) {
            block.getBounds(r);
            // On a 40 by 20 block, location 1.5 gives x 40 and y 10 on the right edge. Location
            // 3.33 gives x 0 and y 13 on the left edge, because (4.0 - 3.33) * 20 truncates to 13.
            // A location outside 0 to 4 matches no branch, so x, y and orientation keep their
            // earlier values before the rotation below.
            if (location >= 0 && location < 1) {
                 x = (int)(location * r.width);
                 y = 0;
                 orientation = ORIENTATION_UP;
             } else if (location >= 1 && location < 2) {
                 x = r.width;
                 y = (int)((location - 1) * r.height);
                 orientation = ORIENTATION_RIGHT;
             } else if (location >= 2 && location < 3) {
                 x = (int)((3.0-location) * r.width);
                 y = r.height;
                 orientation = ORIENTATION_DOWN;
             } else if (location >= 3 && location < 4) {
                 x = 0;
                 y = (int)((4.0-location) * r.height);
                 orientation = ORIENTATION_LEFT;
             }

             //Need to take into account the rotation of the block
             //and rotate the port position accordingly
             final double theta = block.getOrientation();
             final double sinTheta = Math.sin(theta);
             final double cosTheta = Math.cos(theta);
             final double cx = r.width / 2.0;
             final double cy = r.height / 2.0;
             // Rotates about the block's center: shift to center-relative coordinates, apply the
             // standard rotation by theta, then shift back and truncate to int. At theta 0 the
             // point is unchanged.
             double x1 = x - cx;
             double y1 = y - cy;

             x = (int)(cx + x1*cosTheta - y1*sinTheta);
             y = (int)(cy + x1*sinTheta + y1*cosTheta);
        }
    }

    public void repaint() {
        if (block != null) {
            block.repaint();
        }
    }
    /**
     * Paints the port unless it is a single-connection port that already has a line
     */
    public void paint(final Graphics2D g) {

        boolean paintPort = true;
        if (!multi) {
            if (myLine != null) {
                paintPort = false;
            }
        }
        if (paintPort) {
            g.setColor(block.getBackground());
            g.fillOval(x-4, y-4, 8, 8);
            g.setColor(block.getContextForeground());
            g.drawOval(x-4, y-4, 8, 8);
        }

    }

    private void repaintLines() {
        if (multi) {
            for (int i = 0; i < connections.size(); i++) {
                connections.elementAt(i).repaint();
            }
        } else if (myLine != null) {
            myLine.repaint();
        }
    }

    public Line createLine(final ConnectionPoint end) {
        final Line l = new Line(this, end);
        final ArrowHead ah = new ArrowHead();
        ah.setFilled(true);
        ah.setArrowHeadLength(8, 2.0f);
        ah.setArrowHeadAngle(0.2617993877991494, 2.0f);

        // An in port puts the arrow at the line's start, which is this port, and an out port puts
        // it at the end. A bidirectional port gets no arrow.
        if (direction == DIRECTION_IN) {
            l.setStartTerminator(ah);
        } else if (direction == DIRECTION_OUT) {
            l.setEndTerminator(ah);
        }
        l.setLineWidth(2.0f);
        l.setForeground(Color.black);
        l.setLineType(1);
        l.setLineText(this.getLabel());

        return l;
    }

    public Line getLine() {
        if (multi) {
            // A multi port reports its first connection, or null when it has none.
            return connections.size() > 0 ? connections.elementAt(0) : null;
        } else {
            return myLine;
        }
    }

    public void addLine(final Line l) {
        if (multi) {
            if (!connections.contains(l)) {
                connections.addElement(l);
            }
        } else {
            // A single port overwrites any earlier line here.
            myLine = l;
            repaint();
        }
    }

    public boolean removeLine(final Line l) {
        // Returns whether l was held. For a single port, only a line equal to myLine is cleared,
        // and null never matches.
        boolean b = false;
        if (multi) {
            if (connections != null) {
                b = connections.removeElement(l);
            }
        } else {
            if ((l != null) && (l.equals(myLine))) {
                b = true;
                myLine = null;
            }
        }
        return b;
    }

    public void detach(final Line l) {
        // Both the block and this port's own record are updated, so the line is tracked in both
        // places.
        block.detach(l);
        removeLine(l);
    }

    public void attach(final Line l) {
        block.attach(l);
        addLine(l);
    }

    public boolean canConnect(final Port p) {
        // A single port that already has a line refuses everything. Otherwise only in with in and
        // out with out are refused, so a bidirectional port on either side passes. For example, an
        // out port asked about an in port returns true.
        boolean canConnect = true;
        if (!multi) {
            //if the line exists then we can't connect
            if (myLine != null) {
                canConnect =  false;
            }
        }

        if (canConnect) {
            //can't connect two out ports to each other
            if (getDirection() == DIRECTION_OUT && p.getDirection() == DIRECTION_OUT) {
                canConnect = false;
            }

            //can't connect two in ports to each other
            if (getDirection() == DIRECTION_IN && p.getDirection() == DIRECTION_IN) {
                canConnect = false;
            }
        }

        return canConnect;
    }

    public boolean over(int x2, int y2) {
        // True inside a 7 by 7 square around x, y: the bounds are exclusive, so x2 runs from x-3
        // to x+3. x2 and y2 must use the same block-relative frame as x and y.
        return ((x2 > x - 4) && (y2 > y - 4) &&
            (x2 < x + 4) && (y2 < y + 4)) ? true : false;
    }

    public Vector<Line> getConnections() {
        return connections;
    }

    public void setLabel(final String s) {
        label = s;
        repaint();
    }

    public String getLabel() {
        return label;
    }

    public boolean inPort() {
        return (getDirection() == DIRECTION_IN);
    }

    public boolean outPort() {
        return (getDirection() == DIRECTION_OUT);
    }

    public boolean isMulti() {
        return multi;
    }

    public void setBlock(final Block b) {
        block = b;
        // Recomputes the position now that the block's size and rotation are known.
        calculatePortPosition();
    }

    public Block getBlock() {
        return block;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setDirection(final int i) {
        direction = i;
    }

    public int getDirection() {
        return direction;
    }

    public void setLocation(final double d) {
        // Lines are repainted both before and after the move, so both the old and the new
        // positions get redrawn.
        repaintLines();
        location = d;

        calculatePortPosition();
        repaintLines();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public double getLocation() {
        return location;
    }

    public void getCenterPoint(Point cp) {
        // Adds the block's bounds origin to the block-relative offset; block must be set.
        cp.x = x + block.getBounds().x;
        cp.y = y + block.getBounds().y;
    }

    public Point getCenterPoint() {
        final Point p = new Point();
        getCenterPoint(p);
        return p;
    }

    public double getAttachPoint(Point cp, double theta) {
        getCenterPoint(cp);
        // The theta argument is ignored. The result is the facing side plus the block's rotation,
        // so a right-facing port on an unrotated block gives pi. Unknown orientation values fall
        // through to 0.0.
        switch (orientation) {
            case ORIENTATION_RIGHT:
                return +Math.PI + block.getOrientation();
            case ORIENTATION_LEFT:
                return 0.0 + block.getOrientation();
            case ORIENTATION_UP:
                return +Math.PI/2.0 + block.getOrientation();
            case ORIENTATION_DOWN:
                return -Math.PI/2.0 + block.getOrientation();
        }
        return 0.0;
    }

    public static void testPorts() {
        // Builds a demo diagram with two port blocks, each given three labelled ports at different
        // locations, and shows it in a 400 by 400 frame.
        final Diagram d = new Diagram();
        final DiagramView dv = new DiagramView(d);
        final PortBlock block1 = new PortBlock();
        block1.setName("Block1");
        block1.setLocation(10,10);
        d.add(block1);
        final Port port1 = new Port();
        port1.setLocation(1.5);
        port1.setDirection(Port.DIRECTION_OUT);
        port1.setLabel("Ann");
        block1.addPort(port1);
        final Port port2 = new Port(Port.DIRECTION_IN,false,3.33);
        port2.setLabel("Ben");
        block1.addPort(port2);
        final Port port3 = new Port(Port.DIRECTION_IN,false,3.66);
        port3.setLabel("Cal");
        block1.addPort(port3);

        final PortBlock block2 = new PortBlock();
        block2.setName("Block2");
        block2.setLocation(100,10);
        d.add(block2);
        final Port port4 = new Port();
        port4.setLocation(1.5);
        port4.setDirection(Port.DIRECTION_OUT);
        port4.setLabel("Ann");
        block2.addPort(port4);
        final Port port5 = new Port(Port.DIRECTION_IN,false,0.5);
        port5.setLabel("Ben");
        block2.addPort(port5);
        final Port port6 = new Port(Port.DIRECTION_IN,false,2.5);
        port6.setLabel("Cal");
        block2.addPort(port6);

        final DiagramScrollPane dsp = new DiagramScrollPane(dv);

        final MJPanel panel = new MJPanel(new BorderLayout(0,0));
        panel.add(dsp,BorderLayout.CENTER);
        final MJFrame f = new MJFrame();
        f.getContentPane().add(panel);
        f.setSize(400,400);
        f.setVisible(true);
    }

    public boolean connectIfPossible(final Line l) {
        boolean b = false;
        // The line's start is cast to Port, so a line started from any other connection point
        // throws ClassCastException. On success this port becomes the line's end, and the line is
        // attached to the port and its block.
        if (canConnect((Port)l.getStartConnection())) {
            l.setEndConnection(this);
            attach(l);
            b = true;
        }
        return b;
    }
}

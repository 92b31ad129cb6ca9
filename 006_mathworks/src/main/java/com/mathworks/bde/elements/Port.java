/*
 * Models a connection point on a PortBlock whose place is a float running clockwise around the
 * block's edge. calculatePortPosition turns it into pixel offsets x and y from the block's corner
 * plus a side, and getCenterPoint and getAttachPoint turn those into diagram coordinates and an
 * angle. A port holds either one line in myLine or, when multi, a Vector of lines. addLine,
 * removeLine, canConnect and paint branch on that flag. setBlock must be called before repaint,
 * paint or getCenterPoint, which dereference block.
 */
package com.mathworks.bde.elements;

import com.mathworks.bde.elements.blocks.PortBlock;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class Port implements ConnectionPoint
{
	private static final int ORIENTATION_RIGHT = 0;
	private static final int ORIENTATION_LEFT = 1;
	private static final int ORIENTATION_UP = 2;
	private static final int ORIENTATION_DOWN = 3;

	public static final int DROP_NONE = 0;
	public static final int DROP_BAD = 1;
	public static final int DROP_GOOD = 2;
	
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT = 1;
	public static final int DIRECTION_BI = 2;

	public static final int WIDTH = 9;
	/**
	 * paint draws an 8 by 8 oval from x-4, y-4. Because over uses strict comparisons, it hits only
	 * points less than 4 pixels from the center on each axis.
	 */
	public static final int HALF_WIDTH = 4;

	protected PortBlock block = null;

	private Rectangle r = new Rectangle();
	private int direction;

	private int orientation;

	protected boolean multi;
	/**
	 * Created only for multi ports, so getConnections returns null for a single port.
	 */
	protected Vector connections;
	protected Line myLine;

	protected float location;
	protected int x;
	protected int y;

	public Port(int direction, boolean multi, float location)
	{
		setDirection(direction);
		setLocation(location);
		this.multi = multi;
		if (multi) {
			this.connections = new Vector();
		}
	}

	/**
	 * Location runs clockwise around the block: 0-1 top, 1-2 right, 2-3 bottom, 3-4 left.
	 */
	public void calculatePortPosition()
	{
		if(block != null)
		{
			block.getBounds(r);

			// With no block, or a location outside 0 to 4, x, y and orientation keep their old
			// values. Example on a 100 by 40 block: 0.25 gives x=25, y=0, up; 3.5 gives x=0, y=20,
			// left.
			if( location>=0 && location<1 )
			{
				x = (int) (location * r.width);
				y = 0;
				orientation = ORIENTATION_UP;
			}
			else if( location>=1 && location<2 )
			{
				x = r.width;
				y = (int)((location-1) * r.height);
				orientation = ORIENTATION_RIGHT;
			}
			else if( location>=2 && location<3 )
			{
				// Using 3-location makes the bottom edge run right to left. For example 2.25 gives
				// x=(0.75)*100=75, y=40.
				x = (int) ( (3-location) * r.width );
				y = r.height;
				orientation = ORIENTATION_DOWN;
			}
			else if( location>=3 && location<4 )
			{
				x = 0;
				y = (int)( (4-location) * r.height );
				orientation = ORIENTATION_LEFT;
			}
		}
	}

	public void repaint()
	{
		block.repaint();
	}

	public void paint(Graphics2D g)
	{
		// only open ports are drawn
		if ( multi || myLine == null )
		{
			g.setColor( block.getBackground() );
			g.fillOval( x-HALF_WIDTH, y-HALF_WIDTH, 8, 8 );
			g.setColor( block.getContextForeground() );
			g.drawOval( x-HALF_WIDTH, y-HALF_WIDTH, 8, 8 );
		}
	}
	
	private void repaintLines()
	{
		if(multi)
		{
			for(int i=0; i<connections.size(); i++)
				((Line)connections.elementAt(i)).repaint();		
		}
		else if(myLine!=null)
			myLine.repaint();
	}
	
	public Line getLine()
	{
		return myLine;
	}

	public void addLine(Line line)
	{
		if (multi)
		{
			// A multi port ignores duplicate lines. A single port replaces any current line and
			// repaints.
			if( !connections.contains(line) )
				connections.addElement(line);
		}
		else
		{
			myLine = line;
			repaint();
		}
	}

	public boolean removeLine(Line line)
	{
		boolean success = false;
		if (multi)
		{
			if ( connections != null )
				success = connections.removeElement(line);
		}
		else if ( line != null && line.equals(myLine) )
		{
			success = true;
			myLine = null;
		}
		return success;
	}

	/** A new line from this port to end. */
	public Line createLine(ConnectionPoint end)
	{
		return new Line(this, end);
	}

	public void detach(Line line)
	{
		block.detach(line);
		removeLine(line);
	}

	public void attach(Line line)
	{
		block.attach(line);
		addLine(line);
	}

	public boolean canConnect(Port toPort)
	{
		boolean output = true;
		// Only this port's occupancy is checked. Two in ports or two out ports are refused, while
		// a DIRECTION_BI port pairs with any direction.
		if (!multi && myLine != null)
			output = false;
		else if ( this.getDirection() == DIRECTION_OUT && toPort.getDirection() == DIRECTION_OUT)
			output = false;
		else if ( this.getDirection() == DIRECTION_IN && toPort.getDirection() == DIRECTION_IN)
			output = false;
		return output;
	}

	public boolean over(int x1, int y1)
	{
		return (x1>x-HALF_WIDTH && y1>y-HALF_WIDTH && x1<x+HALF_WIDTH && y1<y+HALF_WIDTH);
	}

	public Vector getConnections()
	{
		return connections;
	}

	public boolean inPort()
	{
		return ( getDirection() == DIRECTION_IN );
	}

	public boolean outPort()
	{
		return ( getDirection() == DIRECTION_OUT );
	}

	public boolean isMulti()
	{
		return multi;
	}

	public void setBlock(PortBlock aBlock)
	{
		block = aBlock;
		calculatePortPosition();
	}

	public DiagramElement getBlock()
	{
		return block;
	}

	public int getOrientation()
	{
		return orientation;
	}

	public void setDirection( int newDir )
	{
		direction = newDir;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setLocation(float location)
	{
		// Lines are repainted before and after the move so both the old and the new areas refresh.
		// In the constructor multi is still false and myLine null, so these calls do nothing.
		repaintLines();
		this.location = location;
		calculatePortPosition();
		repaintLines();
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public float getLocation()
	{
		return location;
	}

	public void getCenterPoint(Point p)
	{
		p.x = x + block.getBounds().x;
		p.y = y + block.getBounds().y;
	}

	public Point getCenterPoint()
	{
		Point p = new Point();
		getCenterPoint(p);
		return p;
	}

	public double getAttachPoint(Point p, double dummyAngle)
	{
		// The angle argument is ignored. The result depends only on the orientation set by
		// calculatePortPosition.
		getCenterPoint(p);
		
		switch (orientation)
		{
			case ORIENTATION_RIGHT:
				return Math.PI;
			case ORIENTATION_LEFT:
				return 0; 
			case ORIENTATION_UP:
				return Math.PI/2;
			case ORIENTATION_DOWN:
				return -Math.PI/2;
			default:
				return 0;
		}
	
	}
}

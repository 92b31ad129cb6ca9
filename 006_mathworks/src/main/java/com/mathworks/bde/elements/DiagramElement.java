package com.mathworks.bde.elements;

import com.mathworks.bde.controllers.DragHandler;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFrame;

public abstract class DiagramElement
{
	public static final Color SELECTION_COLOR = new Color(255, 51, 0);

	protected Rectangle outerBounds = new Rectangle();
	protected Diagram diagram = null;//Used for repainting
	private boolean selected = false;
	private boolean resizing = false;
	private boolean hilited = false;
	private boolean visible = true;
	private boolean resizeable = false;

	public void getOuterBounds(Rectangle bounds)
	{
		bounds.x = outerBounds.x;
		bounds.y = outerBounds.y;
		bounds.width = outerBounds.width;
		bounds.height = outerBounds.height;
	}

	/**
	 * Returns the element's own rectangle, so changing it moves or resizes the element without a
	 * repaint.
	 */
	public Rectangle getOuterBounds()
	{
		return outerBounds;
	}

	public void getLocation(Point location)
	{
		location.x = outerBounds.x;
		location.y = outerBounds.y;
	}

	public boolean isResizeable()
	{
		return resizeable;
	}

	/**
	 * Sets the resizeable.
	 * @param resizeable The resizeable to set
	 */
	protected void setResizeable(boolean resizeable)
	{
		this.resizeable = resizeable;
	}
	
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
		// Deselecting also ends resizing, but selecting never starts it.
		if(!selected) setResizing(selected);
		repaint();
	}

	/**
	* Gets the resizing
	* @return Returns a boolean
	*/
	public boolean isResizing()
	{
		return resizing;
	}

	/**
	* Sets the resizing, if the element is resizeable
	* @param r The resizing to set
	*/
	public void setResizing(boolean r)
	{
		// Does nothing for elements that are not resizeable, so isResizing() stays false for them.
		if( isResizeable() )
		{
			this.resizing = r;
			repaint();
		}
	}

	public boolean isHilited()
	{
		return hilited;
	}

	public void setHilited(boolean hilited)
	{
		this.hilited = hilited;
		repaint();
	}

	/**
	* Gets the visible
	* @return Returns a boolean
	*/
	public boolean isVisible()
	{
		return visible;
	}

	/**
	* Sets the visible
	* @param v The visible to set
	*/
	public void setVisible(boolean v)
	{
		this.visible = v;
		repaint();
	}

	/**
	 * Called when the user double clicks the mouse on this element.
	 * Typical implementations will perform some kind of associated action.
	 * @param mainWindow The frame containing the diagram.
	 * @param mouseEvent The mouse event that triggered this action.
	 */
	public void doubleClick( JFrame mainWindow, MouseEvent mouseEvent )
	{}

	/**
	 * By default nothing is selectable; only subclasses that return true are picked by selectAll
	 * and selectEnclosed.
	 */
	public boolean isSelectable()
	{
		return false;
	}

	public boolean hit(Point p)
	{
		return outerBounds.contains(p);
	}
	
	public boolean intersects(Rectangle r)
	{
		return outerBounds.intersects(r);
	}

	public boolean canLineBeConnected( Line line )
	{
		return true;
	}
	
	public void repaint()
	{
		// Until setDiagram() is called, repaint requests are dropped.
		if( diagram != null )
			diagram.repaint(outerBounds);
	}

	public void paint(Graphics2D g, ImageObserver io )
	{}

	public void paintSelection(Graphics2D g)
	{}

	public void paintHilite(Graphics2D g)
	{}

	public DragHandler wouldLikeToProvideAHandler(MouseEvent e)
	{
		return null;
	}

	public void setDiagram( Diagram aDiagram )
	{
		diagram = aDiagram;
	}
	
	public Diagram getDiagram() {
		return diagram;
	}
	
	/**
	 * Only bounds and hilite are copied; selected, resizing, visible, resizeable and diagram keep
	 * the clone's own values.
	 */
	protected void copyProperties( DiagramElement newClone )
	{
		newClone.outerBounds.x = outerBounds.x;
		newClone.outerBounds.y = outerBounds.y;
		newClone.outerBounds.width = outerBounds.width;
		newClone.outerBounds.height = outerBounds.height;
		newClone.hilited = hilited;
	}
	
	public abstract DiagramElement copy();
	
	public static DiagramElement[] getElementsAsArray( Collection c )
	{
		// The array is sized from c.size() before iterating, so c must not change during the copy;
		// order follows c's iterator.
		DiagramElement[] de = new DiagramElement[c.size()];
		Iterator i = c.iterator();
		int pos = 0;
		while( i.hasNext() )
			de[pos++] = (DiagramElement) i.next();
		return de;
	}

}

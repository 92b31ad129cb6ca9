package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This class implements the glass pane on the explorer.
 *
 * @see com.mathworks.toolbox.control.explorer.Explorer
 */
public class ExplorerGlassPane extends MJPanel
	implements MouseListener, MouseMotionListener
{
	private static final long	serialVersionUID = 24362462L;
	
    private static final Cursor WAITCURSOR = new Cursor(Cursor.WAIT_CURSOR);
    private static final Cursor DEFAULTCURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    private Window parent;
    private final Vector activeComponents = new Vector();

    /** 
     * Creates a new glassPane for a MJFrame
     *
     * @param parent the frame on which this glass pane resides.
     */
    public ExplorerGlassPane(MJFrame parent)
    {
    	this.parent = parent;
    	// Being non-opaque lets the frame's content show through while blocked.
    	setOpaque(false);
    }

    /** 
     * Creates a new glassPane for a MJDialog
     *
     * @param parent the dialog on which this glass pane resides.
     */
    public ExplorerGlassPane(MJDialog parent)
    {
	this.parent = parent;
	setOpaque(false);	
    }

    /**
     * This method is to notify the ExplorerGlassPane of all the active components
     * that need to be sent the mousEvents (if the component belongs to the ExplorerGlassPane).
     *
     * @param components all the components that are active and need to be sent mouse event.
     */
    public void setActiveComponents(JComponent [] components)
    {
	int i;

	// Delete all the components added to the active components list
	activeComponents.clear();
	
	// A null array leaves the list empty, so no component gets events. Null entries are skipped.
	if(components != null)
	{	// Add all the components that need to be reset to the list of active components
	    for(i = 0;i < components.length;i++)
	    {
		if(components[i] != null)
		{
		    activeComponents.add(components[i]);
		}
	    }
	}

    }

    /**
     * Sets whether or not this component is visible.
     *
     * @param visible true (default) to enable this component; false to disable it.
     */
    public void setVisible(boolean visible)
    {
	// If the visiblity of the glass pane is not changing then 
	// just return. This is required to avoid setting the cursor
	// of the parent to the waitCursor (if the glasspane is visible
	// and the parent is resizing.
	if(visible == isVisible())
	    return;

	super.setVisible(visible);

	if(visible)
	{	// Set the cursor as waiting cursor over the entire parent thus 
	    // representing that a long operation is being executed.
	    parent.setCursor(WAITCURSOR);
	    
	    // Add as a mouse listener to the glasspane of the frame in which it resides.
	    addMouseListener(this);
	    // While visible with these listeners, the glass pane receives the mouse events meant for
	    // the components beneath. They are removed on hide so that events pass through again.
	    addMouseMotionListener(this);
	}
	else
	{
	    // Remove the glasspane from being a mouse listener
	    removeMouseListener(this);
	    removeMouseMotionListener(this);
	    
	    // Set the cursor to be the default cursor
	    parent.setCursor(DEFAULTCURSOR);
	}
    }

    
    /**
     * Returns the content pane from the parent of this glasspane.
     *
     * @return the content pane of either a MJFrame or MJDialog.
     */
    public Container getParentContentPane()
    {
	// This returns null only when the parent given was null.
	if(parent instanceof MJFrame) 
	    return ((MJFrame) parent).getContentPane();
	else if(parent instanceof MJDialog) 
	    return ((MJDialog) parent).getContentPane();
	else
	    return null;
    }


    /////////////////////////////////////////////////////////////////////
    //
    // Following are all the mouse EventHandlers
    //
    /////////////////////////////////////////////////////////////////////

    public void mouseMoved(MouseEvent e) 		{ redispatchMouseEvent(e);}
    public void mouseDragged(MouseEvent e) 		{ redispatchMouseEvent(e);}
    public void mouseClicked(MouseEvent e) 		{ redispatchMouseEvent(e);}
    public void mouseEntered(MouseEvent e) 		{ redispatchMouseEvent(e);}
    public void mouseExited(MouseEvent e) 		{ redispatchMouseEvent(e);}
    public void mousePressed(MouseEvent e)  	{ redispatchMouseEvent(e);}
    public void mouseReleased(MouseEvent e) 	{ redispatchMouseEvent(e);}

    /**
     * Redispatches the MouseEvent to any component that is active. Rest of the 
     * requests are just ignored.
     *
     * @param e the MouseEvent e that caused the call to this method.
     */
    private void redispatchMouseEvent(MouseEvent e) 
    {
		// Every event first shows the wait cursor, and only an event over an active component
		// resets it. Points above the content pane, such as over the menu bar, convert to a
		// negative y and are ignored.
		Point glassPanePoint = e.getPoint();
	
		// Show the wait cursor unless the event goes to an active component
		parent.setCursor(WAITCURSOR);
		// Get the content pane and see if there is a component on that pane
		Point containerPoint = SwingUtilities.convertPoint(this, 
						glassPanePoint, getParentContentPane());
		// Only handle points on or below the top edge of the content pane
		if (containerPoint.y >= 0) 
		{
			// Get the deepeset component at that point and see if it is present in the list
			// of currently active components
		    Component component = SwingUtilities.getDeepestComponentAt(getParentContentPane(), 
		        containerPoint.x, containerPoint.y);
		    // Vector.contains uses equals, and only the deepest component at the point is tested.
		    // Events over a child of a listed component are dropped, not forwarded.
		    if (component != null && activeComponents.contains(component))
			{
			    // Reset the cursor to the default cursor
			    parent.setCursor(DEFAULTCURSOR);
			    
			    // Actually send the mouse event to the component
			    Point componentPoint = SwingUtilities.convertPoint(this,glassPanePoint, component);
			    // The copy is addressed to the component in its own coordinates; the other fields
			    // are taken from e.
			    component.dispatchEvent(new MouseEvent(component, e.getID(), e.getWhen(),
							    		e.getModifiers(), componentPoint.x,
									    componentPoint.y, e.getClickCount(),
									    e.isPopupTrigger()));
			} 
		} 	
    }
}

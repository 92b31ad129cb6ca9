package com.mathworks.mwt.floater;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Implements the Floater functionality in a Panel.  The floater is
 * added to the "Floating" region of the top-level window, which must
 * use an MWBorderLayout.  Implement FloaterOwner to receive
 * notification of the floater auto-collapse event.
 */

public class FloaterPanel
    extends Panel
    implements Floater
{
    /**
     * Gap in pixels kept between the floater and the window's right and bottom inner edges.
     */
    private static final int MARGIN = 4;

    private FloaterOwner fFloaterOwner = null;
    private DeactivateHandler fDeactivateHandler = null;

    /**
     * The layout manager arranges the panel's own children.
     */
    public FloaterPanel(LayoutManager lm)
    {
        super(lm);
    }

    /**
     * FlowLayout is used by default.
     */
    public FloaterPanel()
    {
	this(new FlowLayout());
    }

    /**
     * Paints directly instead of clearing the background first as the default update does, which
     * avoids flicker.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Makes the floater visible at the given coordinates.
     *
     * @param parent the component whose top-level window the panel is added to.
     * @param x,y are the coordinates of the floater
     * as measured from the origin of the parent component.
     */
    public void show(Component parent, int x, int y)
    {
	Window enclosingWin = MWUtils.getTopLevelWindow(parent);
	LayoutManager lm = enclosingWin.getLayout();

	// Only an MWBorderLayout handles the "Floating" region. With any other layout nothing is added
	// or shown, and only a console message is printed.
	if (lm instanceof MWBorderLayout)
	{
	    // Add the floater to the top of the frame's components.

	    enclosingWin.add(this, "Floating", 0);

	    // Get the preferred size of the floater

	    Dimension preferredSize = getPreferredSize();

	    // Get parent component's coords with respect to other components

	    Point parentLoc = getLocationInWindow(parent);

	    // Now, calc for x,y for floater such that it fits in the Frame.

	    Rectangle bounds = fitInWindow(enclosingWin, 
				    parentLoc.x + x, parentLoc.y + y,
				    preferredSize.width, preferredSize.height);

	    // Set the bounds and show the floater -
	    // First set the floater bounds b/c we may have moved it.
	    // Then, validate before calling setVisible, since
	    // contents of floater may have changed.

	    this.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	    // This lays out the children at the new size before the panel appears.
	    this.validate();
	    this.setVisible(true);

	    // After showing the floater, set focus to it,
	    // so clicking outside it will dismiss it.

	    this.requestFocus();
	}
	else
	{
	    System.out.println("The window containing this component must have");
	    System.out.println("an MWBorderLayout for this component to function.");
	    System.out.println("It is recommended that you use MWFrame or MWDialog.");
	}
    }

    /**
     * Unmaps the floater.  This allows for clean repaints and for
     * the floater to be mapped onto some other parent on the next
     * show().
     */
    public void collapse()
    {
	// Get existing info. Frame and bounds are needed to make repaint
	// calls after the floater is removed, and before hiding it.

	Window enclosingFrame = MWUtils.getTopLevelWindow(this);
	Rectangle bounds = getBounds();

	// Don't bother painting tree of components in a non-visible floater,
	// so set visible to false before removing the floater from the
	// enclosing component.

	setVisible(false);

	// We must fire paint-events manually for the floater's bounds,
	// because the parent doesn't appreciate being removed from its peer.

	if (enclosingFrame != null)
	{
	    // Remove ourself from the enclosing frame.

	    enclosingFrame.remove(this);

	    // Paint background to erase any hilite residue.

	    Graphics rawG = enclosingFrame.getGraphics();

	    // getGraphics returns null when the window is not displayable, and then only the repaint
	    // below is done.
	    if ((rawG != null) && (enclosingFrame.getBackground() != null))
	    {
		rawG.setColor(enclosingFrame.getBackground());
		rawG.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		rawG.dispose();
	    }

	    // Now that floater is removed from parent, do the repaint.

	    enclosingFrame.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
	}
    }

    /**
     * Returns whether collapse() should be called automatically when the
     * floater is in danger of losing input focus.  The result is always true,
     * since floaters automatically collapse when they lose focus.
     */
    public boolean getAutoCollapse()
    {
	return true;
    }

    /**
     * Set the floater's owner.
     */
    public void setFloaterOwner(FloaterOwner fo)
    {
	fFloaterOwner = fo;
    }

    /**
     * Get the floater's owner.
     */
    public FloaterOwner getFloaterOwner()
    {
	return fFloaterOwner;
    }

    /*
     * Attach the window deactivation handler to the window containing
     * this panel.
     */
    public void addNotify()
    {
        // Register for window deactivation, as the auto-collapse behaviour
        // requires it.

        fDeactivateHandler = new DeactivateHandler();
        // A new handler is made on each addNotify and dropped in removeNotify. The two must stay
        // paired, or the window keeps stale handlers that collapse a panel no longer in it.
        MWUtils.getTopLevelWindow(this).addWindowListener(fDeactivateHandler);
	super.addNotify();
    }

    public void removeNotify()
    {
	// This runs while the panel is still in the window, so the same window as in addNotify is
	// found.
	MWUtils.getTopLevelWindow(this).removeWindowListener(fDeactivateHandler);
	fDeactivateHandler = null;
	super.removeNotify();
    }

    /**
     * Calculates the bounds such that the floater "fits" inside the frame.
     * That is, it makes sure the floater does not extend below or to
     * the right of the frame.  Also takes into account the frame's
     * insets.
     */
    private Rectangle fitInWindow(Window frame, int x, int y, int w, int h)
    {
	// Only the right and bottom edges are checked, and the size is never changed. Example: frame
	// height 300, bottom inset 4 and MARGIN 4 give bottom = 292; y = 250 with h = 80 becomes y =
	// 212.
	Rectangle floaterBnds = new Rectangle(x, y, w, h);
	Rectangle frameBnds = frame.getBounds();
	Insets insets = frame.getInsets();
	int bottom = (frameBnds.height - insets.bottom - MARGIN);
	int right = (frameBnds.width - insets.right - MARGIN);

	// Check if the bounds of the floater go past the right side.
	// If so, move it to the left.

	if ((floaterBnds.x + w) > right)
	{
	    floaterBnds.x = (right - w);
	}

	// Check if the bounds of the floater go past the bottom.
	// If so, move it up.

	if ((floaterBnds.y + h) > bottom)
	{
	    floaterBnds.y = (bottom - h);
	}

	return floaterBnds;
    }

    /**
     * Returns the coordinates of the component relative to some ancestor frame
     * component, so that calculations relative to Frames can be performed even
     * if there are multiple parents.
     */
    private Point getLocationInWindow(Component comp)
    {
        // Locations are summed up to, but not including, the Window, giving coordinates in the
        // window the panel is added to. Example: a component at (5,7) in a panel at (20,30) gives
        // (25,37).
        Point loc = comp.getLocation();
	Container parent = comp.getParent();

	while ((parent != null) && !(parent instanceof Window))
	{
	    loc.x += parent.getLocation().x;
	    loc.y += parent.getLocation().y;
	    parent = parent.getParent();
	}

	return loc;
    }

    /**
     *  Window deactivation handler for dismissing a palette, so it
     *  will automatically collapse when the window containing it
     *  is deactivated.  It is attached to the top-level window
     *  containing the floater, not to the floater itself.
     */
    private class DeactivateHandler extends WindowAdapter
    {
	/**
	 * collapse removes the panel, which runs removeNotify and unregisters this handler from within
	 * its own callback. The owner is told afterwards, so it sees the floater already removed.
	 */
	public void windowDeactivated(WindowEvent e)
	{
	    // Hide the floater.

	    collapse();

	    // Notify the floaterowner that the floater has auto-collapsed.

	    if (getFloaterOwner() != null)
	    {
		getFloaterOwner().floaterAutoCollapsed(FloaterPanel.this);
	    }
	}
    }
}

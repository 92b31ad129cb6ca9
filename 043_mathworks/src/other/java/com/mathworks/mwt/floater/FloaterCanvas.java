package com.mathworks.mwt.floater;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWUtils;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* A <code>Floater</code> canvas implementation.
*/
public class FloaterCanvas extends Canvas implements Floater
{
    /** Gap kept between the floater and the right and bottom edges
        of the window. */
    private static final int MARGIN = 4;

    private FloaterOwner fFloaterOwner = null;
    private DeactivateHandler fDeactivateHandler = null;

    // Don't clear when we update
    public void update(Graphics g) {
	// AWT's default update clears to the background before painting; calling paint directly skips
	// that clear and the flicker it causes.
	paint(g);
    }

    /**
     * x and y are relative to the_comp. Nothing is shown unless the top-level window uses
     * MWBorderLayout.
     */
    public void show(Component the_comp, int x, int y) {
	Window w = MWUtils.getTopLevelWindow(the_comp);

        if (!(w.getLayout() instanceof MWBorderLayout)) {
            System.out.println("The window containing this component must have");
            System.out.println("an MWBorderLayout for this component to function.");
            System.out.println("It is recommended that you use MWFrame or MWDialog.");
            return;
        }

	// Index 0 puts the floater first among the window's children, which AWT paints above the
	// others. Adding it also runs addNotify.
	w.add(this, "Floating", 0);

	// Find the ideal rectangle to place the component.
	Dimension ideal_size = getPreferredSize();
	Point comp_loc = getLocationInWindow(the_comp);
	x += comp_loc.x;
	y += comp_loc.y;
	Rectangle target = fitInWindow(w, x, y, ideal_size.width, ideal_size.height);
	// Place the floating canvas.
	setBounds(target.x, target.y, target.width, target.height);

        setVisible(true);

	requestFocus();
    }

    public void collapse() {
	// erase the canvas off the window.
	Window w = MWUtils.getTopLevelWindow(this);
	// Bounds are read before hiding and removal so exactly that area can be erased and repainted.
	Rectangle overwritten = getBounds();
	setVisible(false);
	if (w != null) {
	    w.remove(this);
	    // Why do we have to do this?  addNotify()/removeNotify() ...
	    // just does not work as expected.
	    Graphics g = w.getGraphics();
	    if ((g != null) && (w.getBackground() != null)) {
		g.setColor(w.getBackground());
		g.fillRect(overwritten.x, overwritten.y, overwritten.width, overwritten.height);
		// Releases the Graphics obtained from getGraphics.
		g.dispose();
	    } 
	    w.repaint(overwritten.x, overwritten.y, overwritten.width, overwritten.height);	
	}
    }

    public boolean getAutoCollapse() {
	return true;
    }

    public void setFloaterOwner(FloaterOwner fo) {
        fFloaterOwner = fo;
    }

    public FloaterOwner getFloaterOwner() {
        return fFloaterOwner;
    }

    // Collapse the canvas automatically when the top-level window is deactivated
    public void addNotify() {
        // Runs again on each show. removeNotify drops this same handler, so only one deactivation
        // listener is attached at a time.
        fDeactivateHandler = new DeactivateHandler();
        MWUtils.getTopLevelWindow(this).addWindowListener(fDeactivateHandler);
        super.addNotify();
    }

    public void removeNotify() {
        MWUtils.getTopLevelWindow(this).removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;
        super.removeNotify();
    }

    private Rectangle fitInWindow(Window w, int ideal_x, int ideal_y, int sx, int sy) {
	Rectangle result = new Rectangle(ideal_x, ideal_y, sx, sy);
	Rectangle window_bounds = w.getBounds();
	Insets window_insets = w.getInsets();
	// Example: window width 400 with right inset 8 gives max_width 388. A 100-wide floater at x
	// 320 would end at 420, so x becomes 288. The left and top edges are not checked.
	int max_width = window_bounds.width - window_insets.right - MARGIN;
	int max_height = window_bounds.height - window_insets.bottom - MARGIN;

	if (result.x + sx > max_width) {
	    result.x = max_width - sx;
	} 

	if (result.y + sy > max_height) {
	    result.y = max_height - sy;
	}

	return result;
    }

    // Scans the ancestors of this component, up to the root window
    // containing it, returning its relative location to that window.
    private Point getLocationInWindow(Component comp) {
	// Example: comp at (5,10) inside a panel at (20,30) gives (25,40). The window's own location
	// is not added.
	Point location = comp.getLocation();
	Container parent = comp.getParent();
	while (parent != null) {
	    if (parent instanceof Window) {
		break;
	    }
	    location.x += parent.getLocation().x;
	    location.y += parent.getLocation().y;
	    parent = parent.getParent();
	}
	return location;
    }

    private class DeactivateHandler extends WindowAdapter {
        public void windowDeactivated(WindowEvent event) {
	    // The floater is already removed when the owner is told.
	    collapse();
	    if (getFloaterOwner() != null) {
		getFloaterOwner().floaterAutoCollapsed(FloaterCanvas.this);
	    }
	}
    }
}

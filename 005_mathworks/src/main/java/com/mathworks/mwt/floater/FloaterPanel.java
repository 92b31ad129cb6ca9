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
* A Floater which is implemented as java.awt.Panel.
*/
public class FloaterPanel extends Panel implements Floater {
    private static final int MARGIN = 4;

//----------------------------------------Floater----------------------------------------
//
// A Panel is opaque-only; it's fine for the components used to construct
//  an editor component to not block erasure during paint.

    /** Create a new floater with the specified layout manager. */
    public FloaterPanel(LayoutManager layout) {
        // Used only for laying out the components placed inside this floater.
        super(layout);
    }

    /** Create a new floater with a FlowLayout layout manager. */
    public FloaterPanel() {
        this(new FlowLayout());
    }

/**
* An override of update(g) that simply calls paint(g).
* <p>
* @param g the specified Graphics window
*/
    public void update(Graphics g) {
        paint(g);
    }

/**
* Show this Floater positioned on the upper left corner of the given
* Component, optionally offset in the x and y directions.
*
* @param owner       must be in a Window with an MWBorderLayout
* @param ownerAnchorX the horizontal offset
* @param ownerAnchorY the vertical offset
*/
    public void show(Component owner, int ownerAnchorX, int ownerAnchorY) {
        Window window = MWUtils.getTopLevelWindow(owner);
        if (window.getLayout() instanceof MWBorderLayout) {
            // Index 0 is the top of the AWT z-order, so the floater paints over its siblings in
            // the window.
            window.add(this, "Floating", 0);
            Dimension preferredSize = getPreferredSize();
            // Both this point and the bounds set below are measured from the window's origin,
            // since the floater is a direct child of the window.
            Point anchor = getLocationInWindow(owner);
            Rectangle bounds = fitInWindow(window, anchor.x + ownerAnchorX, anchor.y + ownerAnchorY, preferredSize.width, preferredSize.height);
            setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            // Lays out the child components for the new bounds before the panel becomes visible.
            validate();
            setVisible(true);
            requestFocus();
        }
        else {
            System.out.println("The window containing this component must have");
            System.out.println("an MWBorderLayout for this component to function.");
            System.out.println("It is recommended that you use MWFrame or MWDialog.");
        }
    }

/**
* Hide this Floater.
*/
    public void collapse() {
        Window window = MWUtils.getTopLevelWindow(this);
        // Captured before hiding so the vacated area can still be cleared and repainted once the
        // panel is removed.
        Rectangle oldBounds = getBounds();
        setVisible(false);
        // Skips the cleanup when no top-level window is found.
        if (window != null) {
            window.remove(this);
// clear the old floater rectangle
            Graphics windowGraphics = window.getGraphics();
            if (windowGraphics != null && window.getBackground() != null) {
                windowGraphics.setColor(window.getBackground());
                windowGraphics.fillRect(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
                windowGraphics.dispose();
            }
            // Queues a repaint of just the vacated rectangle so whatever lay under the panel is
            // drawn again.
            window.repaint(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
        }
    }

/**
* Returns whether or not the Floater collapses when its owning window
* is deactivated.
*/
    public boolean getAutoCollapse() {
        // Always true, which matches the DeactivateHandler that collapses on every deactivation.
        return true;
    }

    public void setFloaterOwner(FloaterOwner owner) {
        fFloaterOwner = owner;
    }

    public FloaterOwner getFloaterOwner() {
        return fFloaterOwner;
    }

//---------------------------------Floater Bookkeeping-----------------------------------

/** Sets this Floater's peer to the newly constructed peer. */
    public void addNotify() {
        // A new handler is made on every add and dropped in removeNotify, so showing the panel
        // repeatedly never stacks listeners.
        fDeactivateHandler = new DeactivateHandler();
        MWUtils.getTopLevelWindow(this).addWindowListener(fDeactivateHandler);
        super.addNotify();
    }

/** Sets this Floater's peer to null. */
    public void removeNotify() {
        // Runs before super.removeNotify while the panel is still parented, so it finds the same
        // window it registered with.
        MWUtils.getTopLevelWindow(this).removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;
        super.removeNotify();
    }

//-----------------------------------Private Helpers-------------------------------------

    private Rectangle fitInWindow(Window w, int x, int y, int width, int height) {
        Rectangle r = new Rectangle(x, y, width, height);
        Rectangle b = w.getBounds();
        Insets i = w.getInsets();
        // The y limit is the window height less the bottom inset and MARGIN; the x limit below
        // uses the width and right inset.
        int maxX = b.height - i.bottom - MARGIN;
        int maxY = b.width - i.right - MARGIN;
        // Only the right and bottom edges are enforced. Example: width 400, right inset 4 gives a
        // limit of 392, so a 100-wide panel at x 350 moves to x 292.
        if (r.x + width > maxY)
            r.x = maxY - width;
        if (r.y + height > maxX)
            r.y = maxX - height;
        return r;
    }

    private Point getLocationInWindow(Component c) {
        // Adds the location of each ancestor below the Window, giving c's position relative to the
        // window.
        Point p = c.getLocation();
        Container last = c.getParent();
        while (last != null && !(last instanceof Window)) {
            p.x += last.getLocation().x;
            p.y += last.getLocation().y;
            last = last.getParent();
        }
        return p;
    }

//------------------------------------Private Classes------------------------------------

    private class DeactivateHandler extends WindowAdapter {
        public void windowDeactivated(WindowEvent e) {
            // Collapsing removes the panel, which unregisters this handler through removeNotify
            // before the owner is told.
            collapse();
            if (getFloaterOwner() != null)
                getFloaterOwner().floaterAutoCollapsed(FloaterPanel.this);
        }
    }

//------------------------------------Private State--------------------------------------

    private FloaterOwner fFloaterOwner = null;
    private DeactivateHandler fDeactivateHandler = null;
}

/*
 * Shows a canvas popup floating over a top-level window, placed at an owner component's
 * window-relative position plus an offset, and pulled back inside the window's right and bottom
 * edges. show adds the canvas under the "Floating" constraint, which works only when the window
 * uses MWBorderLayout. Adding it runs addNotify, which registers a DeactivateHandler on that
 * window. Deactivation calls collapse and then notifies the FloaterOwner, if one is set. collapse
 * removes the canvas, and its removeNotify unregisters the handler.
 */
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

public class FloaterCanvas extends Canvas implements Floater {
    private static final int MARGIN = 4;

//----------------------------------------Floater----------------------------------------
//
// A Canvas is opaque-only; the components used to construct an editor component
//  contained within a Floater over a Canvas must block erasure during paint.

    public FloaterCanvas() {
    }

    /* Bypass erasure */
    public void update(Graphics g) {
        // Calling paint directly skips the Canvas default step of clearing to the background
        // first.
        paint(g);
    }

    public void show(Component owner, int ownerAnchorX, int ownerAnchorY) {
        Window window = MWUtils.getTopLevelWindow(owner);
        if (window.getLayout() instanceof MWBorderLayout) {
            // Index 0 puts the canvas first in the window's child order, which AWT paints above
            // its siblings. Adding it also runs addNotify, so the deactivation listener exists
            // before the floater is shown.
            window.add(this, "Floating", 0);
            Dimension preferredSize = getPreferredSize();
            Point anchor = getLocationInWindow(owner);
            // The anchor is the owner's window-relative position plus the caller's offset; owner
            // at (20, 50) with offset (0, 18) anchors at (20, 68).
            Rectangle bounds = fitInWindow(window, anchor.x + ownerAnchorX, anchor.y + ownerAnchorY, preferredSize.width, preferredSize.height);
            setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            setVisible(true);
            requestFocus();
        }
        else {
            System.out.println("The window containing this component must have");
            System.out.println("an MWBorderLayout for this component to function.");
            System.out.println("It is recommended that you use MWFrame or MWDialog.");
        }
    }

    public void collapse() {
        Window window = MWUtils.getTopLevelWindow(this);
        // The bounds are read before hiding and removal so the vacated area can be cleared
        // afterwards.
        Rectangle oldBounds = getBounds();
        setVisible(false);
        if (window != null) {
            window.remove(this);
// clear the old floater rectangle
            Graphics windowGraphics = window.getGraphics();
                // Filling with the window background erases the floater's pixels at once; the
                // repaint that follows lets the covered components redraw that area.
                if (windowGraphics != null && window.getBackground() != null) {
                windowGraphics.setColor(window.getBackground());
                windowGraphics.fillRect(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
                windowGraphics.dispose();
                }
            window.repaint(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
        }
    }

    public boolean getAutoCollapse() {
        return true;
    }

    public void setFloaterOwner(FloaterOwner owner) {
        fFloaterOwner = owner;
    }

    public FloaterOwner getFloaterOwner() {
        return fFloaterOwner;
    }

//---------------------------------Floater Bookkeeping-----------------------------------

    public void addNotify() {
        fDeactivateHandler = new DeactivateHandler();
        // The handler is attached to the top-level window rather than this canvas, so any
        // deactivation of that window collapses the floater. A fresh handler is made on each
        // addNotify and released in removeNotify, so each add and remove pair balances.
        MWUtils.getTopLevelWindow(this).addWindowListener(fDeactivateHandler);
        super.addNotify();
    }

    public void removeNotify() {
        MWUtils.getTopLevelWindow(this).removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;
        super.removeNotify();
    }

//-----------------------------------Private Helpers-------------------------------------

    private Rectangle fitInWindow(Window w, int x, int y, int width, int height) {
        Rectangle r = new Rectangle(x, y, width, height);
        Rectangle b = w.getBounds();
        Insets i = w.getInsets();
        // The bottom limit (maxX) is the window height less the bottom inset and MARGIN; the right
        // limit (maxY) is the width less the right inset and MARGIN. With width 300 and right
        // inset 4, a 100-wide floater at x 250 ends at 350, which is past 292, so x becomes 192.
        // Positions are only pulled left or up, never pushed right or down.
        int maxX = b.height - i.bottom - MARGIN;
        int maxY = b.width - i.right - MARGIN;
        if (r.x + width > maxY)
            r.x = maxY - width;
        if (r.y + height > maxX)
            r.y = maxX - height;
        return r;
    }

    private Point getLocationInWindow(Component c) {
        Point p = c.getLocation();
        Container last = c.getParent();
        // Adds each ancestor's offset up to, but not including, the Window, whose own location is
        // in screen coordinates.
        while (last != null && !(last instanceof Window)) {
            p.x += last.getLocation().x;
            p.y += last.getLocation().y;
            last = last.getParent();
        }
        return p;
    }

//------------------------------------Private State--------------------------------------

    private class DeactivateHandler extends WindowAdapter {
        public void windowDeactivated(WindowEvent e) {
            // Collapsing first means the owner is told only after the floater is already removed
            // from the window.
            collapse();
            if (getFloaterOwner() != null)
                getFloaterOwner().floaterAutoCollapsed(FloaterCanvas.this);
        }
    }

    private FloaterOwner fFloaterOwner = null;
    private DeactivateHandler fDeactivateHandler = null;
}

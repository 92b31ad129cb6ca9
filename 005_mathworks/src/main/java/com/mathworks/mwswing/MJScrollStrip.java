package com.mathworks.mwswing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

/**
 * A panel that propagates scrolling commands to its embedded scroll pane.
 * When the view does not fit, scroll buttons are shown at its ends.
 * <p>
 * Users of MJScrollStrip must specify the orientation of the the contents
 * of the strip. The following table indicates what should be specified,
 * and what will be created, for the two permissible cases.
 * <p>
 * <table border="lines" width="80%">
 * <tr>
 * <th>Component layout</th>
 * <th>Orientation</th>
 * <th>Scroll buttons</th>
 * </tr>
 * <tr>
 * <td>Vertical</td>
 * <td>VERTICAL</td>
 * <td>Positioned at north and south of MJScrollStrip</td>
 * </tr>
 * <tr>
 * <td>Horizontal</td>
 * <td>HORIZONTAL</td>
 * <td>Positioned at east and west of MJScrollStrip</td>
 * </tr>
 * </table>
 * <p>
 *
 * @see MJScrollPane
 */
public class MJScrollStrip extends MJPanel {
    protected int fOrientation;
    protected boolean fScrollOnMouseOver;
    protected MJScrollPane fScrollPane;
    protected MJToggleButton fAheadButton, fBackButton;
    /**
     * Starts true so that the first overflow creates the buttons. setOrientation sets it back to
     * true to force a rebuild.
     */
    protected boolean fViewFits = true;
    /**
     * One listener serves both the strip and its view, so resizing either one reruns
     * accommodateView.
     */
    protected ComponentListener fComponentListener = new ComponentSizeListener();

    /**
     * Loaded on first use and shared by every strip.
     */
    private static Icon sPointNorthIcon, sPointSouthIcon;
    private static Icon sPointEastIcon, sPointWestIcon;
    private static final Insets MINIMAL_INSETS = new Insets(1, 1, 1, 1);
    /**
     * Timer delays in milliseconds: the first step comes after 150 ms, then one every 30 ms.
     */
    private static final int SCROLL_START_DELAY = 150;
    private static final int SCROLL_REPEAT_INTERVAL = 30;
    /**
     * Pixels per step: 3 while hovering and 6 while pressed. Horizontal steps are doubled, giving
     * 6 and 12.
     */
    private static final int SLOW_SCROLL_INCREMENT = 3;
    private static final int FAST_SCROLL_INCREMENT = 6;
    static Class scrollStripClass;

    /**
     * Creates a new, empty MJScrollStrip with scrolling on mouse over off.
     * @param orientation SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
     * @see MJScrollPane
     */
    public MJScrollStrip(int orientation) {
        this(orientation, null, false);
    }

    /**
     * Creates a new MJScrollStrip with the specified view component and
     * scrolling on mouse over off.
     *
     * @param orientation SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
     * @param view The component to be displayed in the scroll strip. If this
     * argument is null, the scroll strip will be empty until a view component
     * is subsequently set.
     * @see MJScrollPane
     */
    public MJScrollStrip(int orientation, Component view) {
        this(orientation, view, false);
    }

    /**
     * Creates a new MJScrollStrip with the specified view component and
     * scroll on mouse over option.
     * @param orientation SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
     * @param view The component to be displayed in the scroll strip.
     * @param scrollOnMouseOver boolean true iff hovering over a scroll button
     * is sufficient to cause scrolling of the view before the mouse is
     * pressed to select the button.
     * @see MJScrollPane
     */
    public MJScrollStrip(int orientation, Component view, boolean scrollOnMouseOver) {
        fOrientation = orientation;
        fScrollOnMouseOver = scrollOnMouseOver;
        setLayout(new BorderLayout());
        // Both scroll bars are suppressed, so only the strip's buttons and methods move the view.
        // view may be null.
        fScrollPane = new MJScrollPane(view, MJScrollPane.VERTICAL_SCROLLBAR_NEVER,
                MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        fScrollPane.setBorder(null);
        add(fScrollPane, BorderLayout.CENTER);
        addComponentListener(fComponentListener);
        if (view != null) {
            view.addComponentListener(fComponentListener);
            // Without a parent yet the view counts as fitting. The real check happens on the first
            // resize.
            accommodateView();
        }
    }

    /**
     * Sets the view within the strip to be the specified component.
     *
     * @param view The component to be displayed in the scroll strip.
     */
    public void setViewportView(Component view) {
        JViewport viewport = fScrollPane.getViewport();
        Component oldView = viewport.getView();
        // Setting the same view again does nothing. Otherwise the size listener moves from the old
        // view to the new one.
        if (view != oldView) {
            viewport.setView(view);
            if (oldView != null) {
                oldView.removeComponentListener(fComponentListener);
            }
            if (view != null) {
                view.addComponentListener(fComponentListener);
            }
            accommodateView();
        }
    }

    /**
     * Returns the viewport object that displays the strip contents.
     *
     * @return The JViewPort.
     */
    public JViewport getViewport() {
        return fScrollPane.getViewport();
    }

    /**
     * Delegates to JViewPort.getViewRect()
     *
     * @return A Rectangle which represents the current view.
     * @see javax.swing.JViewport#getViewRect
     */
    public Rectangle getViewRect() {
        return fScrollPane.getViewport().getViewRect();
    }

    /**
     * Delegates to JViewPort.setViewPosition() and updates button visibility.
     *
     * @param p A Point which represents the new view position.
     * @see javax.swing.JViewport#setViewPosition
     */
    public void setViewPosition(Point p) {
        fScrollPane.getViewport().setViewPosition(p);
        // The buttons depend on the position, so they are refreshed after every move.
        updateButtonVisibility();
    }

    /**
     * Sets the left-i.e. minimum-x-side of the view to be the specified
     * coordinate.
     *
     * @param x The integer coordinate in the view coordinate system.
     * @see #setViewPosition
     */
    public void setViewLeft(int x) {
        Point p = fScrollPane.getViewport().getViewPosition();
        p.x = x;
        setViewPosition(p);
    }

    /**
     * Sets the right-i.e. maximum-x-side of the view to be the specified
     * coordinate.  Unlike horizontal scrolling in a JScrollPane, the MJ
     * scrolling strip will not scroll so that the entire amount of
     * excess space X (between the minimum and maximum views with the
     * current extent) is to the right of the coordinate x.  Instead,
     * it will maintain left justification as much as is possible. In
     * other words, it will leave as much of the excess space X as it
     * can on the left. In practice this means that the view will not
     * be moved at all from its current position if a right-to-left
     * scroll would not require uncovering some left-side content as
     * a result of the scroll.
     *
     * @param x The integer coordinate in the view coordinate system.
     * @see #setViewPosition
     */
    public void setViewRight(int x) {
        // Update fViewFits and the buttons first. If the view fits, nothing is moved.
        accommodateView();
        // fViewFits is false only when a view and a parent exist, so getView() is non-null below.
        if (!fViewFits) {
            JViewport viewport = fScrollPane.getViewport();
            // Adjust right-hand limit of scrolled window (existing extent)
            // to account for the right-hand button's width. The existing
            // extent may then be made to shrink further by up to the
            // left-hand button's width.
            int right = getWidth();
            if (x < viewport.getView().getWidth()) {
                // The new view end point is not in the last-visible region.
                right -= fAheadButton.getPreferredSize().width;
            }
            if (x > right) {
                // The old view end point is not in the last-visible region.
                right -= fBackButton.getPreferredSize().width;
            }
            Point p = viewport.getViewPosition();
            p.x = x - right;
            if (p.x < 0) {
                p.x = 0;
            }
            // Set on the viewport directly, because button visibility is handled explicitly below.
            fScrollPane.getViewport().setViewPosition(p);
            // Show and enable the back button so that its size can be used
            // if a subsequent right-to-left scroll is requested.
            boolean backWasHidden = !fBackButton.isVisible();
            updateButtonVisibility();
            if (backWasHidden && fBackButton.isVisible()) {
                // The view was certainly scrolled, and so can only have been
                // scrolled to the left. Leaving it there would align it with
                // a point to the right of the viewport boundary. Restore the
                // desired view position.
                fScrollPane.getViewport().setViewPosition(p);
            }
        }
    }

    /**
     * Sets the top-i.e. minimum-y-side of the view to be the specified
     * coordinate.
     *
     * @param y The integer coordinate in the view coordinate system.
     * @see #setViewPosition
     */
    public void setViewTop(int y) {
        Point p = fScrollPane.getViewport().getViewPosition();
        p.y = y;
        setViewPosition(p);
    }

    /**
     * Sets the bottom-i.e. maximum-y-side of the view to be the specified
     * coordinate.  Unlike vertical scrolling in a JScrollPane, the MJ
     * scrolling strip will not scroll so that the entire amount of
     * excess space Y (between the minimum and maximum views with the
     * current extent) is below the coordinate y.  Instead, it will
     * maintain top justification as much as is possible.  In other
     * words, it will leave as much of the excess space Y as it can
     * above the coordinate y.  In practice this means that the view
     * will not be moved at all from its current position if a bottom-
     * to-top scroll would not require uncovering some top content as
     * a result of the scroll.
     *
     * @param y The integer coordinate in the view coordinate system.
     * @see #setViewPosition
     */
    public void setViewBottom(int y) {
        // Mirrors setViewRight using heights. For example, height 200, 20-pixel buttons and y =
        // 300 give p.y = 140.
        accommodateView();
        if (!fViewFits) {
            JViewport viewport = fScrollPane.getViewport();
            // Adjust bottom limit of scrolled window (existing extent)
            // to account for the bottom-most button's height. The existing
            // extent may then be made to shrink further by up to the
            // top-most button's height.
            int bottom = getHeight();
            if (y < viewport.getView().getHeight()) {
                // The new view end point is not in the last-visible region.
                bottom -= fAheadButton.getPreferredSize().height;
            }
            if (y > bottom) {
                // The old view end point is not in the last-visible region.
                bottom -= fBackButton.getPreferredSize().height;
            }
            Point p = viewport.getViewPosition();
            p.y = y - bottom;
            if (p.y < 0) {
                p.y = 0;
            }
            fScrollPane.getViewport().setViewPosition(p);
            // Show and enable the back button so that its size can be used
            // if a subsequent bottom-to-top scroll is requested.
            boolean backWasHidden = !fBackButton.isVisible();
            updateButtonVisibility();
            if (backWasHidden && fBackButton.isVisible()) {
                // The view was certainly scrolled, and so can only have been
                // scrolled upwards. Leaving it there would align it with
                // a point to the bottom of the viewport boundary. Restore
                // the desired view position.
                fScrollPane.getViewport().setViewPosition(p);
            }
        }
    }

    /**
     * Register to receive view notifications that changes to this
     * components state have occurred.
     *
     * @param listener A change listener to notify.
     */
    public void addViewportChangeListener(ChangeListener listener) {
        fScrollPane.getViewport().addChangeListener(listener);
    }

    /**
     * Remove a registered view notification listener.
     *
     * @param listener A change listener to remove.
     */
    public void removeViewportChangeListener(ChangeListener listener) {
        fScrollPane.getViewport().removeChangeListener(listener);
    }

    /**
     * Set the orientation of the strip to either horizontal or vertical.
     * @param orientation SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
     */
    public void setOrientation(int orientation) {
        // Buttons are rebuilt on the next accommodateView call; this method does not trigger one
        // itself.
        if (orientation != fOrientation) {
            fOrientation = orientation;
            // Force buttons to be reconstructed according to new orientation.
            if (fAheadButton != null) {
                remove(fAheadButton);
                fAheadButton = null;
            }
            if (fBackButton != null) {
                remove(fBackButton);
                fBackButton = null;
            }
            fViewFits = true;  // will cause buttons to be rebuilt.
        }
    }

    /**
     * Retrieve the orientation of the strip.
     *
     * @return SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
     */
    public int getOrientation() {
        return fOrientation;
    }

    /**
     * Enable or disable scrolling simply by moving the mouse over
     * scroll buttons.
     * @param b true iff scrolling is to be enabled.
     */
    public void setScrollOnMouseOver(boolean b) {
        fScrollOnMouseOver = b;
    }

    /**
     * Find out whether scrolling is triggered simply by moving the mouse
     * over scroll buttons (no mouse press required).
     * @return true iff scrolling is enabled
     */
    public boolean getScrollOnMouseOver() {
        return fScrollOnMouseOver;
    }

    /** Lays the strip out again after its view has changed in place. */
    public void refreshView() {
        accommodateView();
        revalidate();
        repaint();
    }

    /** Scrolls the strip so that a component of its view shows. */
    public void ensureVisible(Component comp) {
        Component view = fScrollPane.getViewport().getView();
        if (comp == null || view == null || !javax.swing.SwingUtilities.isDescendingFrom(comp, view)) {
            return;
        }
        Rectangle r = javax.swing.SwingUtilities.convertRectangle(comp.getParent(), comp.getBounds(), view);
        if (view instanceof javax.swing.JComponent) {
            ((javax.swing.JComponent) view).scrollRectToVisible(r);
        }
        updateButtonVisibility();
    }

    protected void accommodateView() {
        Component view = fScrollPane.getViewport().getView();
        boolean viewFits = true;
        // Before layout the size is 0, but without a parent the view is treated as fitting.
        if (view != null && getParent() != null) {
            if (fOrientation == SwingConstants.VERTICAL) {
                viewFits = view.getPreferredSize().height <= getHeight();
            } else {
                viewFits = view.getPreferredSize().width <= getWidth();
            }
        }
        // Acts only when the fit state changes. Buttons are created once per orientation and, when
        // the view fits again, are hidden rather than removed.
        if (viewFits != fViewFits) {
            // The view has either overflowed or been reduced to within
            // the available space.  Activate suitable scroll buttons
            // if not already active; existing buttons are hidden by the
            // update below.
            if (!viewFits && fAheadButton == null) {
                addButtons();
            }
            fViewFits = viewFits;
        }
        updateButtonVisibility();
    }

    protected void addButtons() {
        if (fOrientation == SwingConstants.VERTICAL) {
            // Create icons for north and south facing arrows.
            if (sPointNorthIcon == null) {
                // A relative resource name resolves against this class's package, i.e.
                // com/mathworks/mwswing/resources.
                sPointNorthIcon = new ImageIcon((scrollStripClass == null
                            ? (scrollStripClass = classForName("com.mathworks.mwswing.MJScrollStrip"))
                            : scrollStripClass).getResource("resources/pointnorth.gif"));
            }
            if (sPointSouthIcon == null) {
                sPointSouthIcon = new ImageIcon((scrollStripClass == null
                           ? (scrollStripClass = classForName("com.mathworks.mwswing.MJScrollStrip"))
                           : scrollStripClass).getResource("resources/pointsouth.gif"));
            }
            // Create buttons based on icons just created.
            fAheadButton = new MJToggleButton(sPointSouthIcon);
            fBackButton = new MJToggleButton(sPointNorthIcon);
            add(fAheadButton, BorderLayout.SOUTH);
            add(fBackButton, BorderLayout.NORTH);
        } else { // Otherwise, HORIZONTAL...
            // Create icons for east and west facing arrows.
            if (sPointEastIcon == null) {
                sPointEastIcon = new ImageIcon((scrollStripClass == null
                        ? (scrollStripClass = classForName("com.mathworks.mwswing.MJScrollStrip"))
                        : scrollStripClass).getResource("resources/pointeast.gif"));
            }
            if (sPointWestIcon == null) {
                sPointWestIcon = new ImageIcon((scrollStripClass == null
                        ? (scrollStripClass = classForName("com.mathworks.mwswing.MJScrollStrip"))
                        : scrollStripClass).getResource("resources/pointwest.gif"));
            }
            // Create buttons based on icons just created.
            fAheadButton = new MJToggleButton(sPointEastIcon);
            fBackButton = new MJToggleButton(sPointWestIcon);
            add(fAheadButton, BorderLayout.EAST);
            add(fBackButton, BorderLayout.WEST);
        }

        // Configure then register a flyover button listener.
        HoverListener listener = new HoverListener();
        fAheadButton.setMargin(MINIMAL_INSETS);
        fAheadButton.setFocusTraversable(false);
        fAheadButton.setFlyOverAppearance(true);
        // Hidden until updateButtonVisibility decides otherwise.
        fAheadButton.setVisible(false);
        fAheadButton.addMouseListener(listener);
        fBackButton.setMargin(MINIMAL_INSETS);
        fBackButton.setFocusTraversable(false);
        fBackButton.setFlyOverAppearance(true);
        fBackButton.setVisible(false);
        fBackButton.addMouseListener(listener);
    }

    protected void updateButtonVisibility() {
        // Both stay false when the view fits, which hides any existing buttons.
        boolean aheadVisible = false, backVisible = false;
        if (!fViewFits) {
            // View is over-large.  Need to determine what buttons,
            // if any, should be brought into play.
            JViewport viewport = fScrollPane.getViewport();
            Rectangle viewRect = viewport.getViewRect();
            Dimension viewSize = viewport.getView().getSize();
            if (fOrientation == SwingConstants.VERTICAL) {
                // Must be VERTICAL.  If there is still room to scroll the
                // view ahead then show the 'ahead' button and if the view
                // is not currently at its starting position then show the
                // 'back' button.
                aheadVisible = (viewRect.y+viewRect.height < viewSize.height);
                backVisible = (viewRect.y > 0);
            } else {
                // Must therefore be HORIZONTAL.
                aheadVisible = (viewRect.x+viewRect.width < viewSize.width);
                backVisible = (viewRect.x > 0);
            }
        } // otherwise view fits so no need to display any buttons...
        // 'aheadVisible' and 'backVisible' should now be set properly.
		// Update 'visible' state of ahead button, and show it if set.
		if (aheadVisible != (fAheadButton != null && fAheadButton.isVisible())) {
			fAheadButton.setSelected(false);
			fAheadButton.setVisible(aheadVisible);
		}
		// Update 'visible' state of back button, and show it if set.
		if (backVisible != (fBackButton != null && fBackButton.isVisible())) {
			fBackButton.setSelected(false);
			fBackButton.setVisible(backVisible);
		}
	}

    /**
     * A missing class is rethrown as NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    class HoverListener extends MouseAdapter implements ActionListener {
        private Timer fScrollTimer = new Timer(SCROLL_START_DELAY, this);
        /**
         * 1 for the ahead button, -1 for the back button.
         */
        private int fDirection; /* +ve or -ve unit to indicate scroll direction */
        private boolean fIsButtonDown;
        private boolean fExpired;

        public void mouseEntered(MouseEvent evt) {
            // Without scroll-on-mouse-over, entering and exiting act only while the mouse is
            // pressed; mousePressed calls mouseEntered itself.
            if (!fScrollOnMouseOver && !fIsButtonDown) {
                return;
            }
            MJToggleButton button = (MJToggleButton) evt.getSource();
            button.setSelected(true);
            // A running timer keeps its direction and schedule rather than restarting.
            if (!fScrollTimer.isRunning()) {
		fDirection = (evt.getSource() == fAheadButton
			      ? 1
			      : -1 );
                fExpired = false;
                fScrollTimer.setDelay(SCROLL_START_DELAY);
                // The first tick is a single 150 ms shot. actionPerformed then switches the timer
                // to repeat every 30 ms.
                fScrollTimer.setRepeats(false);
                fScrollTimer.start();
            }
        }

        public void mouseExited(MouseEvent evt) {
            if (!fScrollOnMouseOver && !fIsButtonDown) {
                return;
            }
            MJToggleButton button = (MJToggleButton) evt.getSource();
            button.setSelected(false);
            // If the timer already stopped at an end, that tick has already refreshed the buttons.
            if (fScrollTimer.isRunning()) {
                fScrollTimer.stop();
                // Only views that implement Scrollable get the extra unit step; for others only
                // the buttons are refreshed.
                if (fExpired) {
                    // Need to make sure that the viewport has a position
                    // refreshed, with a size reduced by the button just
                    // hidden.
                    JViewport viewport = fScrollPane.getViewport();
                    Rectangle viewRect = viewport.getViewRect();
                    Component view = viewport.getView();
                    if (view instanceof Scrollable) {
                        Scrollable scrollableView = (Scrollable) view;
                        int unitCount = fDirection * scrollableView.getScrollableUnitIncrement(
                               viewRect, fOrientation, fDirection);
                        Dimension viewSize = view.getSize();
                        if (fOrientation == SwingConstants.VERTICAL) {
                            viewRect.y = Math.max(0, Math.min(viewRect.y + unitCount,
                                                              viewSize.height - viewRect.height));
                        } else {
                            viewRect.x = Math.max(0, Math.min(viewRect.x + unitCount,
                                                              viewSize.width - viewRect.width));
                        }
                        viewport.setViewPosition(viewRect.getLocation());
                    }
                    updateButtonVisibility();
                }
            }
        }

        public void mousePressed(MouseEvent evt) {
            fIsButtonDown = true;
            // With hover scrolling on, entering has already started the timer, so pressing only
            // switches to the fast increment.
            if (!fScrollOnMouseOver) {
                mouseEntered(evt);
            }
        }

        public void mouseReleased(MouseEvent evt) {
            if (!fScrollOnMouseOver) {
                // Runs before fIsButtonDown is cleared, because mouseExited returns early when
                // neither flag is set.
                mouseExited(evt);
            }
            fIsButtonDown = false;
        }

        public void actionPerformed(ActionEvent evt) {
            fExpired = true;
            // isRepeats is false only on the first tick after a start.
            if (!fScrollTimer.isRepeats()) {
                fScrollTimer.setDelay(SCROLL_REPEAT_INTERVAL);
                fScrollTimer.setRepeats(true);
                fScrollTimer.start();
            }
            JViewport viewport = fScrollPane.getViewport();
            Rectangle viewRect = viewport.getViewRect();
            Dimension viewSize = viewport.getView().getSize();
            boolean done = false;
            // Pressed: 6 pixels vertically and 12 horizontally. Hovering: 3 and 6.
            int increment = (fIsButtonDown
                             ? FAST_SCROLL_INCREMENT
                             : SLOW_SCROLL_INCREMENT);
            if (fOrientation == SwingConstants.VERTICAL) {
                if (fDirection > 0) {
                    viewRect.y += increment;
                    if (viewRect.y+viewRect.height >= viewSize.height) {
                        // Clamped to the last full view position, which stops the scroll.
                        viewRect.y = viewSize.height - viewRect.height;
                        done = true;
                    }
                } else {
                    viewRect.y -= increment;
                    if (viewRect.y <= 0) {
                        viewRect.y = 0;
                        done = true;
                    }
                }
            } else { // Must, therefore, be HORIZONTAL
                // Scroll twice as far horizontally as vertically.
                increment <<= 1;
                if (fDirection > 0) {
                    viewRect.x += increment;
                    if (viewRect.x+viewRect.width >= viewSize.width) {
                        viewRect.x = viewSize.width - viewRect.width;
                        done = true;
                    }
                } else {
                    viewRect.x -= increment;
                    if (viewRect.x <= 0) {
                        viewRect.x = 0;
                        done = true;
                    }
                }
            }
            // Buttons are refreshed only when an end is reached; while scrolling, their visibility
            // is left as it was.
            viewport.setViewPosition(viewRect.getLocation());
            if (done) {
                fScrollTimer.stop();
                updateButtonVisibility();
            }
        }
    }

    class ComponentSizeListener extends ComponentAdapter {
        public void componentResized(ComponentEvent evt) {
            // Fired for resizes of both the strip and its view.
            accommodateView();
        }
    }
}

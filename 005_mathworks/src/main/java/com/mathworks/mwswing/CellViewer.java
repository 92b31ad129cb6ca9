package com.mathworks.mwswing;

import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;

/**
 * A class that shows cell tool tips.  This class is used as a shared viewer.
 */

public class CellViewer {
    /**
     * The pending show timer.
     */
    protected Timer fShowTimer;
    /**
     * The hide timer.
     */
    protected Timer fHideTimer;

    /**
     * The double click sensing timer.  Set to the system's double click interval.
     */
    protected Timer fDoubleClickTimer;

    /**
     * The time used to keep track of how recently tips were hidden.  Set to 250 msecs;
     */
    protected Timer fRecentTimer;

    /**
     * The initial delay before showing tips.
     */
    protected int fInitialDelay;

    /**
     * The time to wait before closing the popup.
     */
    protected int fRelaxationTime;

    /**
     * True if the clients labels have just been clicked.
     */
    protected boolean fWasJustClicked;

    /**
     * True if the viewer was recently shown.
     */
    protected boolean fWasRecentlyShown;

    /**
     * True if the user has moved the mouse over the popup.
     */
    protected boolean fMouseHasEntered;

    /**
     * The popup instance being used.
     */
    protected MPopup fPopup;

    /**
     * The panel that paints the cell contents inside the popup.
     */
    protected CellPanel fCellPanel;

    /**
     * The client container the viewer is shown for.
     */
    protected Container fClient;

    /**
     * The client's visible rectangle in client coordinates.
     */
    protected Rectangle fClientVisibleRect;

    /**
     * The upper left corner of the viewer.
     */
    protected Point fViewerLocation;

    /**
     * The size of the viewer.
     */
    protected Dimension fViewerSize;

    /**
     * The size of the area to be painted, i.e., without any borders or insets applied.
     */
    protected Dimension fPaintSize;

    /**
     * The corner of the area to be painted in the associated client's coordinate system.
     */
    protected Point fUpperLeft;

    /**
     * The location of the mouse when the viewer is initially shown.
     */
    protected Point fMouseLocationUponShow;

    /**
     * Whether text should be painted anti-aliased.
     */
    private boolean fAntialiased;

    // shared instance of cell viewer to make shared tooltip viewer feasible
    protected static CellViewer sTheInstance = new CellViewer();

    // the hide delay used when the mouse is over the new tip view, or when it leaves the client
    // before having entered the viewer
    private static final int MOUSE_ENTER_DELAY = 100;

    // the amount of time "just a moment ago" -- used for rapid mouse movements
    private static final int RECENT = 250; // msecs

    /**
     * Returns the shared instance.
     */
    public static CellViewer getInstance() {
        return sTheInstance;
    }

    /**
     * Default constructor.
     */
    protected CellViewer() {
        // These objects are reused on every show and changed in place; show() resets fUpperLeft,
        // and showNow() then shifts it and converts it to screen coordinates.
        fUpperLeft = new Point();
        fMouseLocationUponShow = null;
        fViewerLocation = new Point();
        fViewerSize = new Dimension();
        fPaintSize = new Dimension();

        // Both delays are read once from the shared ToolTipManager; later changes there are not
        // seen, only the setters below change them.
        fInitialDelay = ToolTipManager.sharedInstance().getInitialDelay();
        fRelaxationTime = ToolTipManager.sharedInstance().getDismissDelay();

        // for following:
        // viewer can appear when:
        //   on entry of cell label
        //   on entry to something fully to the right, half to the right, or half to the left
        // viewer should close when:
        //   on exit of client
        //   on exit of viewer

        // create a one shot start timer
        fShowTimer = new Timer(fInitialDelay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showNow();
            }
        });
        fShowTimer.setRepeats(false);

        // create a hide timer for relaxation time OR MOUSE_ENTER_DELAY; hide() stops it
        fHideTimer = new Timer(fRelaxationTime, new ActionListener() {
            // This timer repeats, but hide() stops it, so each start hides the viewer once.
            public void actionPerformed(ActionEvent e) {
                hide();
            }
        });

        // create a doubleClick timer to keep track of when a second click might generate a double click
        fDoubleClickTimer = new Timer(MJUtilities.getDoubleClickInterval(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fWasJustClicked = false;
            }
        });

        // create a recency timer -- recently shown could be
        //  A) in relaxation time
        // or
        //  B) in RECENT time.
        fRecentTimer = new Timer(RECENT, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fWasRecentlyShown = false;
            }
        });
        // hide() restarts this timer, so fWasRecentlyShown stays true for RECENT msecs after the
        // latest hide.
        fRecentTimer.setRepeats(false);

        // One-shot: fWasJustClicked is cleared once the double-click interval after a single press
        // has passed.
        fDoubleClickTimer.setRepeats(false);

        fCellPanel = new CellPanel();
    }

    /**
     * Determines whether the viewer should be shown, using left alignment.
     * Returns true if the painted contents would cross the left or right edge
     * of the visible rectangle, or are wider than the cell bounds.
     */
    public static boolean shouldShow(Rectangle clientVisibleRect, Rectangle cellBounds,
                                     Dimension paintSize) {
        return shouldShow(clientVisibleRect, cellBounds, paintSize, SwingConstants.LEFT);
    }

    /**
     * Determines whether the viewer should be shown for the given alignment.
     * Returns true if the painted contents would cross the left or right edge
     * of the visible rectangle, or are wider than the cell bounds.
     */
    public static boolean shouldShow(Rectangle clientVisibleRect, Rectangle cellBounds,
                                     Dimension paintSize, int xAlignment) {
        int popupLeftX;
        int popupRightX;

        switch (xAlignment) {
            case SwingConstants.CENTER:
                // if center, it's centered in the bounds
                popupLeftX = cellBounds.x + (cellBounds.width - paintSize.width) / 2;
                popupRightX = popupLeftX + paintSize.width;
                break;
            case SwingConstants.RIGHT:
                // if right, the popup's right edge is the same as the bounds
                popupRightX = cellBounds.x + cellBounds.width;
                // Example: cell x=10, width 100, paint width 60 gives right 110, left 50.
                popupLeftX = popupRightX - paintSize.width;
                break;
            default:
                // LEFT, or anything else
                popupLeftX = cellBounds.x;
                popupRightX = cellBounds.x + paintSize.width;
                break;
        }

        // Example, left aligned: visible x=0, width 200; cell x=150, width 100; paint width 80
        // gives 150..230, which crosses 200, so true. The edge tests are strict, so a popup lying
        // wholly outside the visible region, or ending exactly on an edge, only shows when wider
        // than the cell.
        int visRightX = clientVisibleRect.x + clientVisibleRect.width;

        // first check to see if the popup crosses the left edge of the visible region,
        //  alternatively if it crosses the right edge of the visible region.

        // last condition is if the popup is bigger than the bounds we'll always show it.
        return (popupLeftX < clientVisibleRect.x && popupRightX > clientVisibleRect.x)
                || (popupRightX > visRightX && popupLeftX < visRightX)
                || paintSize.width > cellBounds.width;

    }


    /**
     * Shows the client's cell painter in a popup over the given cell bounds,
     * anti-aliased if the client is an anti-aliased Antialiasable.
     */
    public void show(Container client, Dimension paintSize,
                     Rectangle cellBounds, int xAlignment,
                     Dimension borderSize, Point mousePoint) {
        // Only an Antialiasable client can turn anti-aliasing on; any other client gets plain
        // text.
        boolean antialias = false;
        if (client instanceof Antialiasable) {
            antialias = ((Antialiasable)client).isAntialiased();
        }
        show(client, paintSize, cellBounds, xAlignment,
             borderSize, mousePoint, antialias);
    }

    /**
     * Shows the client's cell painter in a popup over the given cell bounds.
     * The client must be a CellPainterProvider.
     */
    public void show(Container client, Dimension paintSize,
                     Rectangle cellBounds, int xAlignment,
                     Dimension borderSize, Point mousePoint, boolean antialias) {
	Assert._assert(client instanceof CellPainterProvider);

        // The client must be inside a window, and nothing is shown unless that window is active.
        Window topMost = SwingUtilities.windowForComponent(client);

        // don't popup if we're not active
        if (!topMost.isActive()) {
            return;
        }

        // don't show on Java versions earlier than 5
        if (PlatformInfo.getVersion() < 5.0) {
            return;
        }

        // if necessary, hide first
        boolean alreadyShowing = isShowing();
        // This must run before fClient is replaced, since hide() repaints the old client at the
        // old viewer location. A viewer already up makes the new one appear at once, with no
        // delay.
        if (alreadyShowing) {
            hide();
        }

        fClient = client;

        // offsets in client coordinates
        fAntialiased = antialias;

        // Alignment only moves the content when it is narrower than the cell; wider content always
        // starts at the cell's left edge and extends right.
        if (xAlignment == SwingConstants.RIGHT && paintSize.width < cellBounds.width) {
            fUpperLeft.x = cellBounds.x + cellBounds.width - paintSize.width;
        } else if (xAlignment == SwingConstants.CENTER && paintSize.width < cellBounds.width) {
            // Example: cell x=10, width 100, paint width 60 gives x=30.
            fUpperLeft.x = cellBounds.x + (cellBounds.width - paintSize.width) / 2;
        } else {
            fUpperLeft.x = cellBounds.x;
        }

        fUpperLeft.x += borderSize.width;
        fUpperLeft.y = cellBounds.y + borderSize.height;

        // Two pixels are added to the requested width; the viewer size in showNow() is built from
        // this widened value.
        fPaintSize.width = paintSize.width + 2;
        fPaintSize.height = paintSize.height;

        // Compared in showNow() with the viewer bounds in client coordinates, so it must be in
        // client coordinates and, except on the Mac, not null.
        fMouseLocationUponShow = mousePoint;

        // for the wait cursor case, we may not want to start the show timer.
        // if not, showNow
        if (alreadyShowing || fInitialDelay == 0 || wasRecentlyShown(client)) {
            // No delay when a viewer is up, the delay is zero, or a viewer for this same client
            // was hidden within RECENT msecs, so tips follow the mouse from cell to cell without
            // waiting.
            showNow();
        } else {
            if (fShowTimer.isRunning()) {
                fShowTimer.stop();
            }

            // Stopped first so the new delay applies and the countdown starts from this call.
            fShowTimer.setInitialDelay(fInitialDelay);
            fShowTimer.start();
        }
    }

    /**
     * Immediately shows the viewer, assuming all necessary variables have been initialized.
     */
    protected void showNow() {
        // for modifying cell panel state...
        if (fClient instanceof JComponent) {
            // Kept for mouseMoved, which only passes events inside this rectangle on to the
            // client.
            fClientVisibleRect = ((JComponent)fClient).getVisibleRect();
        } else {
            fClientVisibleRect = fClient.getBounds();
        }
        fCellPanel.setBackground(fClient.getBackground());
        fCellPanel.setForeground(fClient.getForeground());
        fCellPanel.setFont(fClient.getFont());

        // update viewer location and size
        Insets insets = fCellPanel.getInsets();
        // fUpperLeft is changed in place here and converted to screen coordinates below, so
        // showNow() must run exactly once per show() call; a second run would shift it again.
        fUpperLeft.x -= insets.left;
        fUpperLeft.y -= insets.top;

        // Keeps client coordinates, taken before the screen conversion, which hide() uses to
        // repaint the client.
        fViewerLocation.setLocation(fUpperLeft);
        // Example: requested width 98 becomes paint width 100; with the one-pixel line border the
        // viewer is 102 wide, and a paint height of 16 gives 18.
        fViewerSize.setSize((fPaintSize.width + insets.left + insets.right),
            fPaintSize.height + insets.top + insets.bottom);
        fCellPanel.setPreferredSize(fViewerSize);

        // show the popup window
        SwingUtilities.convertPointToScreen(fUpperLeft, fClient);
        // fUpperLeft now holds screen coordinates.
        fPopup = MPopup.getPopup(fClient, fCellPanel, fUpperLeft.x, fUpperLeft.y);
        fPopup.show();

        // Clears a countdown left from an earlier show before choosing the new delay.
        if (fHideTimer.isRunning()) {
            fHideTimer.stop();
        }

        boolean isInside = false;

        // never consider mouse entered on Mac
        if (!PlatformInfo.isMacintosh()) {
            // Bounds are inclusive; both points are in client coordinates.
            isInside = fViewerLocation.x <= fMouseLocationUponShow.x
                && fMouseLocationUponShow.x <= (fViewerLocation.x + fViewerSize.width)
                && fViewerLocation.y <= fMouseLocationUponShow.y
                && fMouseLocationUponShow.y <= (fViewerLocation.y + fViewerSize.height);
        }

        if (isInside) {
            // The mouse is already over the viewer, so the short delay applies until mouseEntered
            // restarts the countdown with the relaxation time.
            fHideTimer.setInitialDelay(MOUSE_ENTER_DELAY);
        } else {
            fHideTimer.setInitialDelay(fRelaxationTime);

            // Reset so that leaving the client before entering the viewer hides it after
            // MOUSE_ENTER_DELAY.
            fMouseHasEntered = false;
        }
        fHideTimer.start();

    }

    /**
     * Cancels a pending show.
     */
    public void cancelShow() {
        if (fShowTimer.isRunning()) {
            fShowTimer.stop();
        }
    }

    /**
     * Hides the viewer.
     */
    public void hide() {
        // hide the popup
        fClient.repaint(fViewerLocation.x, fViewerLocation.y, fViewerSize.width, fViewerSize.height);

        // The repaint above needs fClient, so hide() is only valid after a show() call.
        if (fHideTimer.isRunning()) {
            fHideTimer.stop();
        }

        if (fPopup != null) {
            fPopup.hide();
            fPopup = null;
        }

        // track that the viewer was just shown
        fWasRecentlyShown = true;
        // Restarting makes the RECENT window count from this hide.
        if (fRecentTimer.isRunning()) {
            fRecentTimer.restart();
        } else {
            fRecentTimer.start();
        }
    }

    /**
     * Returns true if a show is pending.
     */
    public boolean isShowPending(Container client) {
        // Clients are compared by identity.
        return (client == fClient && fShowTimer.isRunning());
    }

    /**
     * Returns true if a show is pending, no matter what the client.
     */
    public boolean isShowPending() {
        return fShowTimer.isRunning();
    }

    /**
     * Returns true if the viewer is popped up.
     */
    public boolean isShowing(Container client) {
        return (client == fClient && fPopup != null);
    }

    /**
     * Returns true if the viewer is popped up, no matter what the client.
     */
    public boolean isShowing() {
        return (fPopup != null);
    }

    /**
     * Returns true if the clients labels were just clicked.
     */
    public boolean wasJustClicked(Container client) {
        return (client == fClient && fWasJustClicked);
    }

    /**
     * Returns true if the tips were recently being shown for the client.
     */
    public boolean wasRecentlyShown(Container c) {
        return (c == fClient && fWasRecentlyShown);
    }

    /**
     * Called by the client when the mouse exits the client or some part of it.
     */
    public void mouseExitedClient() {
        // if the mouse hasn't entered me (the viewer)
        // and
        // the mouse exits again, I want to hide myself
        if (!fMouseHasEntered && fClient != null) {
            // setInitialDelay only affects the next start, so the timer is stopped first.
            fHideTimer.stop();
            fHideTimer.setInitialDelay(MOUSE_ENTER_DELAY);
            fHideTimer.start();
        }
    }

    /**
     * Cancels any active tool tips.
     */
    public void dragRecognized() {
        // Checked first because hide() needs a client from an earlier show.
        if (isShowing()) {
            hide();
        }
    }

    /**
     * Sets the initial delay before tool tips are shown.
     */
    public void setInitialDelay(int millis) {
        // Applies from the next show() call; zero makes show() display at once.
        fInitialDelay = millis;
    }

    /**
     * Returns the initial delay before tool tips are shown.
     */
    public int getInitialDelay() {
        return fInitialDelay;
    }

    /**
     * Sets the relaxation time before the viewer is hidden.
     */
    public void setRelaxationTime(int millis) {
        // Read when the viewer is shown or entered; a running countdown keeps its old delay.
        fRelaxationTime = millis;
    }

    /**
     * Returns the relaxation time before the viewer is hidden.
     */
    public int getRelaxationTime() {
        return fRelaxationTime;
    }

    /**
     * The panel shown in the popup; paints the cell and forwards mouse events to the client.
     */
    private class CellPanel extends JPanel {
        CellRendererPane fRendererPane;

        public CellPanel() {
            // The line border sets the insets that showNow() adds to the viewer size.
            setBorder(BorderFactory.createLineBorder(SystemColor.activeCaptionBorder));
            LocalMouseListener mouseListener = new LocalMouseListener();
            addMouseListener(mouseListener);
            addMouseMotionListener(mouseListener);
            addMouseWheelListener(mouseListener);

            // Create, add, and initialize a renderer pane.
            fRendererPane = new CellRendererPane();
            add(fRendererPane);
        }

        public void paintComponent(Graphics g) {
            // Get the cell rendering component.
            Container container = fClient;
            // A client that is not a CellPainterProvider paints nothing here.
            if (!(container instanceof CellPainterProvider)) {
                return;
            }
            Component component = ((CellPainterProvider) container).getCellPainter();
            // With no painter there is nothing to draw, so the viewer is hidden.
            if (component == null) {
                CellViewer.this.hide();
                return;
            }

            Insets insets = this.getInsets();

            // Get the background color of the component.
            Color bg = component.getBackground();
            if (bg != null) {
                // Set the background color and paint the background.
                g.setColor(bg);
                g.fillRect(insets.left, insets.top,
                    this.getWidth() - insets.left - insets.right,
                    this.getHeight() - insets.top - insets.bottom);
            }

            // Only turn anti-aliasing on when requested and not already on.
            boolean toggleAA = fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D) g);

            // If requested, turn on text antialiasing.
            if (toggleAA) {
                GraphicsUtils.setTextAntialiased((Graphics2D) g, true);
            }

            // Paint the component.

            fRendererPane.paintComponent(g, component, this,
                insets.left, insets.top, fPaintSize.width, fPaintSize.height, true);

            // Restore non-antialias text settings.
            if (toggleAA) {
                // Only reset when this method turned it on, so a Graphics that was already
                // anti-aliased is left as it was.
                GraphicsUtils.setTextAntialiased((Graphics2D) g, false);
            }

        }
    }

    /**
     * Converts mouse events on the viewer into client coordinates and passes them to the client,
     * so the cell under the viewer behaves as if clicked directly.
     */
    private class LocalMouseListener extends MouseInputAdapter implements MouseWheelListener {
        public void mousePressed(MouseEvent e) {
            // a single press may be the first in a series of clicks on a label
            if (e.getClickCount() == 1) {
                // The interval is read again on each press, so a changed system setting applies.
                fDoubleClickTimer.setInitialDelay(MJUtilities.getDoubleClickInterval());
                fDoubleClickTimer.start();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fClient.requestFocus();
                    }
                });
            }

            MouseEvent pickEvent = MJUtilities.convertMouseEvent(
                e.getComponent(), e, fClient);

            // A popup that does not use a Swing popup is hidden before the press is passed on; a
            // Swing popup stays until release.
            if (fPopup != null && !fPopup.isUsingSwingPopup()) {
                hide();
            }

            fClient.dispatchEvent(pickEvent);
        }

        public void mouseReleased(MouseEvent e) {
            // set in app coordinates
            MouseEvent pickEvent = MJUtilities.convertMouseEvent(
                e.getComponent(), e, fClient);

            fClient.dispatchEvent(pickEvent);

            // all we need to key on is whether the prior click was part of a DOUBLE-click
            if (fDoubleClickTimer.isRunning()) {
                // Set only when the release comes within the double-click interval of a single
                // press.
                fWasJustClicked = true;
            }
            // Every release closes the viewer.
            hide();
        }

        public void mouseMoved(final MouseEvent e) {
            // set in app coordinates
            MouseEvent pickEvent = MJUtilities.convertMouseEvent(
                e.getComponent(), e, fClient);

            // Uses the visible rectangle stored by the last showNow(); bounds are inclusive, and a
            // move outside hides the viewer instead of passing the event on.
            if (pickEvent.getX() >= fClientVisibleRect.x &&
                pickEvent.getX() <= (fClientVisibleRect.x + fClientVisibleRect.width) &&
                pickEvent.getY() >= fClientVisibleRect.y &&
                pickEvent.getY() <= (fClientVisibleRect.y + fClientVisibleRect.height)) {
                // deliver the converted event to the client
                fClient.dispatchEvent(pickEvent);
            } else {
                hide();
                // don't transfer any event to the client
            }
        }

        public void mouseDragged(final MouseEvent e) {
            mouseMoved(e);
        }

        public void mouseEntered(final MouseEvent e) {
            fMouseHasEntered = true;

            // restart the hide countdown with the relaxation time
            if (fHideTimer.isRunning()) {
                fHideTimer.setInitialDelay(fRelaxationTime);
                fHideTimer.restart();
            }
        }

        public void mouseExited(final MouseEvent e) {
            hide();
        }

        // Required from MouseWheelListener interface
        public void mouseWheelMoved(MouseWheelEvent e) {
            hide();
        }
    }
}

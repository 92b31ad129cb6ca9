package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Assert;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * DTFrame implements JFrame functionality for a desktop frame.
 * <p>
 * DTFrames can contain client documents.
 */

public class DTFrame extends MJFrame implements DTSelectable, PropertyChangeListener {
    protected Desktop fDesktop;
    protected boolean fIsUndecorated;
    protected DTTitleBar fTitleBar;
    protected Dimension fMinimumSize;
    protected DTWindowMenu fWindowMenu;
    protected DTDesktopMenu fDesktopMenu;
    protected javax.swing.JMenuBar fSaveMenuBar;
    protected MouseListener fMenuBarMouseListener;

    // Status bar.
    protected MJStatusBar fStatusBar;
    protected MJCornerGrip fCornerGrip;
    protected MJPanel fSouthPanel;
    protected boolean fIsStatusBarVisible = true;
    protected MJAbstractAction fToggleStatusBarAction;

    protected boolean fCreatedDuringLayoutRestore;
    protected int fPendingState = NORMAL;
    protected boolean fPendingIsRestore;
    protected boolean fOverrideFocusable;
    protected boolean fIsClosing;

    protected static javax.swing.ImageIcon sReducedMatlabIcon = null;
    protected static final int CORNER_THRESHOLD = 16;

    // Cascade constants.
    protected static final int CASCADE_OFFSET = 20;
    protected static final Point INITIAL_UPPER_LEFT = new Point(5, 5);
    /**
     * Starts far off screen so the first getCascadeLocation call always fails the fit test and
     * resets to INITIAL_UPPER_LEFT, offset by the screen origin. This one point is shared by every
     * frame.
     */
    static Point sUpperLeft = new Point(1000000, 1000000);

    /**
     * Create a new DTFrame.
     *
     * @param desktop the desktop this DTFrame belongs to.
     */
    public DTFrame(Desktop desktop) {
        this(desktop, null);
    }

    /**
     * Create a new DTFrame.
     *
     * @param desktop the desktop this DTFrame belongs to.
     * @param title   the DTFrame title.
     */
    public DTFrame(Desktop desktop, String title) {
        this(desktop, title, false);
    }

    /**
     * Create a new DTFrame.
     *
     * @param desktop     the desktop this DTFrame belongs to.
     * @param title       the DTFrame title.
     * @param undecorated true to make an undecorated frame; false for a normal frame
     */
    public DTFrame(Desktop desktop, String title, boolean undecorated) {
        super(title);

        setName("DesktopFrame"); //NON-NLS

        fDesktop = desktop;
        if (fDesktop != null) {
            fDesktop.addFrame(this);
            // Records whether this frame was created while the desktop was restoring its layout.
            fCreatedDuringLayoutRestore = fDesktop.isRestoringLayout();
        }

        getContentPane().setLayout(new BorderLayout());

        addWindowStateListener(new WindowStateListener() {
            public void windowStateChanged(WindowEvent e) {
                // fCornerGrip exists only after a status bar is set on a non-Mac platform.
                if (fCornerGrip != null)
                    fCornerGrip.setVisible(!isMaximized());
            }
        });

        // Decorated frames stop here, without a title bar, border listeners or window tracker.
        // fTitleBar stays null, which is why later uses check it.
        if (!undecorated) {
            return;
        }

        // create undecorated frame

        fIsUndecorated = true;
        setUndecorated(true);

        // Maximizing fills the screen bounds.
        if (fIsUndecorated)
            setMaximizedBounds(MJUtilities.getScreenBounds());

        // Install the frame border on the root pane.
        getRootPane().setBorder(DTBorderFactory.createFrameBorder());

        // Create and set the title bar. The handler listens to the title bar
        // buttons.
        TitleButtonHandler closure = new TitleButtonHandler();
        // One handler serves all three title bar buttons and tells them apart by action command.
        fTitleBar = new DTTitleBar(null, closure, closure, closure);
        fTitleBar.setTitle(title);
        ((DTRootPane) getRootPane()).setTitleBar(fTitleBar);

        // Track activation and window state changes.
        WindowTracker windowTracker = new WindowTracker();
        addWindowListener(windowTracker);
        addWindowStateListener(windowTracker);

        // Move the frame when the title bar is dragged.
        TitleBarMouseListener titleMouseListener = new TitleBarMouseListener();
        fTitleBar.addMouseListener(titleMouseListener);
        fTitleBar.addMouseMotionListener(titleMouseListener);

        // Listen for a click in fullscreen mode, leave fullscreen mode.
        getGlassPane().addMouseListener(new FullScreenMouseListener());

        // Resize when the user drags the edge of the window or a corner.
        BorderMouseListener stateTracker = new BorderMouseListener();
        getRootPane().addMouseListener(stateTracker);
        getRootPane().addMouseMotionListener(stateTracker);
    }

    /**
     * Return the location for the next cascade location.
     */
    protected static Point getCascadeLocation(Dimension dimension) {
        // For a screen at (0, 0) of 1920x1080 and an 800x600 frame, successive calls return (5,5),
        // (25,25), ... up to (465,465). The next candidate, (485,485), overflows the bottom edge
        // (485 + 600 > 1080), so the sequence restarts at (5,5).
        Rectangle screenBounds = MJUtilities.getScreenBounds();
        if (sUpperLeft.x + dimension.width > screenBounds.x + screenBounds.width ||
            sUpperLeft.y + dimension.height > screenBounds.y + screenBounds.height) {
            // No room for cascade offset, reset to top left.
            sUpperLeft.setLocation(INITIAL_UPPER_LEFT.x + screenBounds.x,
                                   INITIAL_UPPER_LEFT.y + screenBounds.y);
        }
        // A copy is returned before the shared point advances, so callers cannot change the
        // cascade state.
        Point upperLeft = new Point(sUpperLeft);
        sUpperLeft.translate(CASCADE_OFFSET, CASCADE_OFFSET);
        return upperLeft;
    }

    public void addNotify() {
        // Permit override of focusability while the peer is created.
        fOverrideFocusable = true;
        super.addNotify();
        fOverrideFocusable = false;
    }

    public boolean getFocusableWindowState() {
        return fOverrideFocusable ? true : super.getFocusableWindowState();
    }

    /**
     * Add a key binding to the root pane.
     */
    void addRootBinding(KeyStroke ks, Action a) {
        InputMap map = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (map == null) {
            // A window-level input map is created if the root pane has none, so the binding works
            // from any focused child.
            map = new ComponentInputMap(getRootPane());
            getRootPane().setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, map);
        }
        map.put(ks, a);

        ActionMap actionMap = getRootPane().getActionMap();
        if (actionMap != null)
            actionMap.put(a, a);
    }

    /**
     * Remove a key binding from this DTFrame.
     */
    void removeRootBinding(KeyStroke ks, Action a) {
        InputMap map = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (map != null) {
            map.remove(ks);
        }
        ActionMap actionMap = getRootPane().getActionMap();
        if (actionMap != null)
            actionMap.remove(a);
    }

    /**
     * Returns the Desktop this DTFrame belongs to.
     *
     * @return desktop this DTFrame belongs to, or null if none was given.
     */
    public Desktop getDesktop() {
        return fDesktop;
    }

    /**
     * Returns true if this is the main frame.
     */
    public boolean isMainFrame() {
        return false;
    }

    /**
     * Returns true if this frame is closing.
     */
    protected boolean isClosing() {
        return fIsClosing;
    }

    /**
     * Returns the DTFrame object that is associated with a mouse event.
     */
    public static DTFrame getFrame(MouseEvent event) {
        DTFrame frame = null;
        if (event.getSource() instanceof Component)
            frame = getAncestorFrame((Component) event.getSource());
        return frame;
    }

    /**
     * Only one level of ownership is followed: a window owned directly by a DTFrame maps to it,
     * but deeper owners do not.
     */
    static DTFrame getAncestorFrame(Component component) {
        Window window = SwingUtilities.windowForComponent(component);
        if (window instanceof DTFrame) {
            return (DTFrame) window;
        } else if (window != null) {
            window = window.getOwner();
        }
        if (window instanceof DTFrame)
            return (DTFrame) window;
        return null;
    }

    /**
     * Returns the DTWindowMenu menu associated with this DTFrame, creating it if
     * needed.
     */
    public DTWindowMenu getWindowMenu() {
        if (fWindowMenu == null)
            fWindowMenu = new DTWindowMenu(fDesktop, this);
        return fWindowMenu;
    }

    /**
     * Returns the DTDesktopMenu menu associated with this DTFrame. Returns null if this
     * DTFrame has no DTDesktopMenu.
     */
    public DTDesktopMenu getDesktopMenu() {
        return fDesktopMenu;
    }

    /**
     * Create a menu bar for this frame. A window menu that has already been merged
     * is disposed first.
     */
    protected DTMenuBar createMenuBar(DTClient currentClient, DTGroup currentGroup) {
        // A window menu that was already merged is dropped, so getWindowMenu builds a fresh one
        // for the new bar.
        if (fWindowMenu != null && fWindowMenu.hasBeenMerged()) {
            fWindowMenu.dispose();
            fWindowMenu = null;
        }
        return fDesktop.createMenuBar(this, currentClient, currentGroup);
    }

    public void setTitle(String title) {
        super.setTitle(title);
        if (fTitleBar != null)
            fTitleBar.setTitle(title);
    }

    public void setIcon(Icon icon) {
        if (icon != null && icon instanceof ImageIcon) {
            setIconImage(((ImageIcon) icon).getImage());
            if (fTitleBar != null)
                fTitleBar.setIcon(icon);
        } else {
            setIconImage(MJFrame.getMatlabIcon().getImage());
            if (fTitleBar != null)
                fTitleBar.setIcon(MJFrame.getSmallMatlabIcon());
        }
    }

    public void setSmallIcon(Icon icon) {
        if (icon != null && icon instanceof ImageIcon) {
            setSmallIconImage(((ImageIcon) icon).getImage());
            if (fTitleBar != null) {
                fTitleBar.setIcon(icon);
            }
        } else {
            setSmallIconImage(MJFrame.getSmallMatlabIcon().getImage());
            if (fTitleBar != null) {
                fTitleBar.setIcon(MJFrame.getSmallMatlabIcon());
            }
        }
    }

    /**
     * Sets the menubarNeighbor (placed on the west side on Mac platforms, on the east
     * side elsewhere).
     *
     * @param component component to use as neighbor
     */
    public void setMenuBarNeighbor(javax.swing.JComponent component) {
        if (getRootPane() instanceof DTRootPane) {
            ((DTRootPane) getRootPane()).setMenuBarNeighbor(component, (PlatformInfo.isMacintosh()) ? SwingConstants.WEST : SwingConstants.EAST);
        }
    }

    /**
     * Returns the menuBarNeighbor component for the DTFrame, or null if the root pane
     * is not a DTRootPane.
     *
     * @return menubarNeighbor component
     */
    public javax.swing.JComponent getMenuBarNeighbor() {
        return getRootPane() instanceof DTRootPane ? ((DTRootPane) getRootPane()).getMenuBarNeighbor() : null;
    }

    public void setJMenuBar(JMenuBar menuBar) {
        JMenuBar previousMenuBar = getJMenuBar();
        if (previousMenuBar != null) {
            removeListener(previousMenuBar);
        }

        // Permit override of focusability to install menubar.
        fOverrideFocusable = true;
        super.setJMenuBar(menuBar);
        fOverrideFocusable = false;

        if (menuBar != null) {
            addListener(menuBar);
        }
    }

    private void addListener(JMenuBar menuBar) {
        if (fMenuBarMouseListener == null) {
            fMenuBarMouseListener = new MenuBarMouseListener();
        }

        menuBar.addMouseListener(fMenuBarMouseListener);

        // Each top-level menu gets the listener too, because presses over a JMenu go to the menu,
        // not to the bar. Menus added after the bar is installed do not get it.
        for (int i = 0, imax = menuBar.getMenuCount(); i < imax; i++) {
            JMenu menu = menuBar.getMenu(i);
            if (menu != null) {
                menu.addMouseListener(fMenuBarMouseListener);
            }
        }
    }

    private void removeListener(JMenuBar menuBar) {
        if (fMenuBarMouseListener == null) {
            return;
        }
        menuBar.removeMouseListener(fMenuBarMouseListener);

        for (int i = 0, imax = menuBar.getMenuCount(); i < imax; i++) {
            JMenu menu = menuBar.getMenu(i);
            if (menu != null) {
                menu.removeMouseListener(fMenuBarMouseListener);
            }
        }
    }

    public void setExtendedState(int state) {
        if (!isDisplayable()) {
            // On the first non-normal state request, delay applying the state
            // until the window has been opened.
            if (state != NORMAL && fPendingState == NORMAL) {
                fPendingIsRestore = fDesktop != null && fDesktop.isRestoringLayout();
                addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        if (fPendingState != NORMAL) {
                            // An undecorated frame is maximized to the screen bounds, and the
                            // title bar switches to its maximized button state.
                            if (fIsUndecorated && fPendingState == MAXIMIZED_BOTH) {
                                // Same maximized bounds as set in the constructor.
                                setMaximizedBounds(MJUtilities.getScreenBounds());
                                if (fTitleBar != null)
                                    fTitleBar.setIsMaximized(true);
                            }
                            DTFrame.super.setExtendedState(fPendingState);

                            // During layout restore, bring the main frame to the front.
                            if (fPendingIsRestore && !isMainFrame() && fDesktop.hasMainFrame()) {
                                fDesktop.getMainFrame().toFront();
                            }
                        }
                        // The listener removes itself, so opening the window again does not
                        // reapply the pending state.
                        removeWindowListener(this);
                    }
                });
            }
            fPendingState = state;
            // Each ICONIFIED request made before the frame is displayable adds one more one-shot
            // deiconify listener.
            if (state == ICONIFIED && PlatformInfo.isWindows()) {
                // Force a full revalidate and repaint the first time the frame is
                // deiconified.
                addWindowListener(new WindowAdapter() {
                    public void windowDeiconified(WindowEvent e) {
                        invalidate();
                        validate();
                        repaint();
                        removeWindowListener(this);
                    }
                });
            }
        }
        // The state is also passed straight through, even when it is deferred above.
        super.setExtendedState(state);
    }

    /**
     * Sets the status bar for the DTFrame.
     *
     * @param statusBar for the DTFrame.
     */
    public void setStatusBar(MJStatusBar statusBar) {
        if (statusBar != fStatusBar) {
            // Get the status bar text before removing old status bar.
            String statusBarText = null;
            // The old text is read before the old bar is removed, and is carried over to the new
            // bar.
            if (fStatusBar != null) {
                statusBarText = fStatusBar.getText();
                fSouthPanel.remove(fStatusBar);
            } else if (statusBar != null && fSouthPanel == null) {
                fSouthPanel = new MJPanel(new BorderLayout());
                fSouthPanel.setBorder(new SouthBorder());

                // Add the grip for everything but Mac
                if (!PlatformInfo.isMacintosh()) {
                    fCornerGrip = new MJCornerGrip();
                    fSouthPanel.add(fCornerGrip, BorderLayout.EAST);
                } else {
                    // Space for resize control 
                    MJPanel spacer = new MJPanel() {
                        public Dimension getPreferredSize() {
                            return new Dimension(CORNER_THRESHOLD, 0);
                        }
    
                        public Dimension getMinimumSize() {
                            return new Dimension(CORNER_THRESHOLD, 0);
                        }
                    };
                    fSouthPanel.add(spacer, BorderLayout.EAST);
                }

                // When hidden, the panel is built but not added; setStatusBarVisible adds it
                // later.
                if (fIsStatusBarVisible) {
                    getContentPane().add(fSouthPanel, BorderLayout.SOUTH);
                }
            }

            // Set new status bar.
            fStatusBar = statusBar;

            // Add new status bar (if needed).
            if (fStatusBar != null) {
                fStatusBar.setText(statusBarText);
                fSouthPanel.add(fStatusBar, BorderLayout.CENTER);
            } else if (fSouthPanel != null) {
                getContentPane().remove(fSouthPanel);
                fSouthPanel = null;
            }
        }
    }

    /**
     * Get the status bar for this DTFrame, or null if the DTFrame has no status bar.
     *
     * @return the MJStatusBar, or null if no status bar has been set.
     */
    public MJStatusBar getStatusBar() {
        return fStatusBar;
    }

    /**
     * Check whether this DTFrame has a status bar.
     *
     * @return true if the DTFrame has a status bar.
     */
    public boolean hasStatusBar() {
        return fStatusBar != null;
    }

    /**
     * Set the text of the status bar.
     *
     * @param text the text to put in the status bar.
     */
    public void setStatusText(String text) {
        setStatusText(text, false);
    }

    /**
     * Set the text of the status bar.
     *
     * @param text      the text to put in the status bar.
     * @param immediate true to paint the status bar immediately
     */
    public void setStatusText(String text, boolean immediate) {
        if (fStatusBar != null) {
            fStatusBar.setText(text);

            if (immediate) {
                fStatusBar.paintImmediately(0, 0, fStatusBar.getWidth(), fStatusBar.getHeight());
            }
        }
    }

    public void setStatusBarVisible(boolean visible) {
        if (visible != fIsStatusBarVisible) {
            fIsStatusBarVisible = visible;
            // Keeps the menu toggle's check mark in step with changes made by other callers.
            if (fToggleStatusBarAction != null) {
                fToggleStatusBarAction.setSelected(visible);
            }

            // The visibility flag is remembered even without a status bar, and applies when
            // setStatusBar creates the panel.
            if (hasStatusBar()) {
                if (visible) {
                    getContentPane().add(fSouthPanel, BorderLayout.SOUTH);
                } else {
                    getContentPane().remove(fSouthPanel);
                }
            }

            invalidate();
            validate();
            repaint();
        }
    }

    public boolean isStatusBarVisible() {
        return fIsStatusBarVisible;
    }

    public Action getToggleStatusBarAction() {
        if (fToggleStatusBarAction == null) {
            fToggleStatusBarAction = new ToggleStatusBarAction();
        }
        return fToggleStatusBarAction;
    }

    /**
     * Installed only on undecorated frames, so fTitleBar is set whenever these callbacks run.
     */
    class WindowTracker extends java.awt.event.WindowAdapter {
        public void windowActivated(java.awt.event.WindowEvent event) {
            fTitleBar.setActive(true);
            if (getRootPane().getBorder() instanceof DTBorderFactory.SelectionDependent) {
                repaint();
            }
        }

        public void windowDeactivated(java.awt.event.WindowEvent event) {
            fTitleBar.setActive(false);
            if (getRootPane().getBorder() instanceof DTBorderFactory.SelectionDependent) {
                repaint();
            }
        }

        public void windowStateChanged(WindowEvent event) {
            if (fIsUndecorated) {
                getExtendedState();
                fTitleBar.setIsMaximized(isMaximized());
            }
        }
    }

    class TitleButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand() == "Minimize") {
                setState(ICONIFIED);
            } else if (e.getActionCommand() == "Maximize") {
                // The screen bounds are read again on each maximize, so a change in screen size
                // since construction is picked up.
                if (fIsUndecorated)
                    setMaximizedBounds(MJUtilities.getScreenBounds());
                setExtendedState(MAXIMIZED_BOTH);
            } else if (e.getActionCommand() == "Restore") {
                setExtendedState(NORMAL);
            } else if (e.getActionCommand() == "Close") {
                // Notify window listeners that the window is closing.
                WindowListener[] listeners = getWindowListeners();
                // The listeners are called directly rather than through event dispatch. The
                // frame's default close operation, which JFrame applies in processWindowEvent,
                // therefore does not run here; closing is left to the listeners.
                WindowEvent windowEvent = new WindowEvent(DTFrame.this, WindowEvent.WINDOW_CLOSING);
                for (int i = 0; i < listeners.length; ++i)
                    listeners[i].windowClosing(windowEvent);
            }
        }
    }

    /**
     * Moves an undecorated frame by dragging its title bar, and smooths the motion on X Window.
     */
    class TitleBarMouseListener extends MouseInputAdapter implements ActionListener {
        // Location of the frame when the mouse is initially pressed.
        Point fInitialLocation;

        // Point in global coordinates where the drag was started.
        Point fDragStartPoint;

        // Current drag point in global coordinates.
        Point fDragPoint;

        // Smoothed drag point used to move the frame while smoothing.
        Point fSmoothedPoint;

        // Special handling for smoothing X Window drags. If fIsSmoothing is
        // true, the frame follows a smoothed drag point, and the timer moves
        // it to the actual drag point once dragging pauses.
        boolean fIsSmoothing;
        Timer fTimer;

        public void mousePressed(MouseEvent event) {
            // Disallow moving while maximized.
            if (isMaximized()) {
                return;
            }

            toFront();

            fInitialLocation = getLocation();

            // The point is converted to screen coordinates because the title bar moves with the
            // frame during the drag. Component-relative points would shift under the mouse.
            fDragStartPoint = event.getPoint();
            SwingUtilities.convertPointToScreen(fDragStartPoint, event.getComponent());

            fDragPoint = new Point(fDragStartPoint);

            fIsSmoothing = PlatformInfo.isXWindows();
            if (fIsSmoothing) {
                fSmoothedPoint = new Point(fDragStartPoint);
                // The timer repeats every 50 ms, and each drag event restarts it. It therefore
                // fires only after drag events pause, and then snaps the frame to the real drag
                // point.
                fTimer = new Timer(50, this);
                fTimer.start();
            }
        }

        public void mouseReleased(MouseEvent event) {
            // Disallow moving while maximized.
            if (isMaximized()) {
                return;
            }

            fInitialLocation = null;
            fDragStartPoint = null;
            fDragPoint = null;

            if (fIsSmoothing) {
                fTimer.stop();
                fTimer = null;
                fSmoothedPoint = null;
            }
        }

        public void mouseDragged(MouseEvent event) {
            // fDragPoint is null when the press happened while the frame was maximized.
            if (fDragPoint == null) {
                // Stranded mouse drag -- press occurred while maximized.
                return;
            }

            fDragPoint.x = event.getX();
            fDragPoint.y = event.getY();
            SwingUtilities.convertPointToScreen(fDragPoint, event.getComponent());

            if (!fIsSmoothing) {
                moveFrame(fDragPoint);
            } else {
                fSmoothedPoint.x = smooth(fSmoothedPoint.x, fDragPoint.x);
                fSmoothedPoint.y = smooth(fSmoothedPoint.y, fDragPoint.y);
                moveFrame(fSmoothedPoint);
                fTimer.restart();
            }
        }

        void moveFrame(Point point) {
            // The new location is the initial location plus the screen-space mouse delta. For
            // example, initial (100,200), start (150,210) and point (180,230) give (130,220).
            int x = fInitialLocation.x + point.x - fDragStartPoint.x;
            int y = fInitialLocation.y + point.y - fDragStartPoint.y;
            setLocation(x, y);
        }

        final int smooth(int screen, int drag) {
            // The shift binds looser than the addition, so this is (3 * screen + drag) >> 2: the
            // smoothed point moves a quarter of the way toward the drag point. For example, screen
            // 100 and drag 140 give 440 >> 2 = 110. The arithmetic shift rounds toward negative
            // infinity, so negative coordinates round down.
            return 3 * screen + drag >> 2;
        }

        // Timer action listener for smoothed dragging.
        public void actionPerformed(ActionEvent e) {
            // The frame moves only when the smoothed point lags behind the real drag point, so
            // repeated ticks after the catch-up do nothing.
            if (fDragPoint.x != fSmoothedPoint.x || fDragPoint.y != fSmoothedPoint.y) {
                fSmoothedPoint.x = fDragPoint.x;
                fSmoothedPoint.y = fDragPoint.y;
                moveFrame(fSmoothedPoint);
            }
        }
    }

    /**
     * Installed on the glass pane, which is visible only in full-screen mode.
     */
    class FullScreenMouseListener extends java.awt.event.MouseAdapter {
        public void mousePressed(MouseEvent e) {
            setFullScreen(false);
        }
    }

    // Mouse listener for resizing the borders of a frame.
    class BorderMouseListener extends MouseInputAdapter {
        int fCurrentCursor = Cursor.DEFAULT_CURSOR;
        Point fInitialPoint;
        Rectangle fInitialBounds;
        int fXLimit, fYLimit;
        boolean fButtonDown;
        boolean fChangedBounds;

        public void mousePressed(MouseEvent e) {
            fButtonDown = true;
            beginDragResize();
            prepareForDrag(e);
        }

        public void mouseReleased(MouseEvent e) {
            fButtonDown = false;
            fInitialPoint = null;
            fInitialBounds = null;
            endDragResize();

            // Now that the mouse button is reset, we can do this repaint.
            if (fChangedBounds) {
                invalidate();
                validate();
                repaint();
                fChangedBounds = false;
            }
        }

        public void mouseExited(MouseEvent e) {
            // The resize cursor is kept while the button is down, so dragging past the window edge
            // does not drop it.
            if (!fButtonDown && fCurrentCursor != Cursor.DEFAULT_CURSOR) {
                getRootPane().setCursor(Cursor.getDefaultCursor());
                setCursor(Cursor.getDefaultCursor());
                fCurrentCursor = Cursor.DEFAULT_CURSOR;
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (fCurrentCursor == Cursor.DEFAULT_CURSOR)
                return;

            // A drag that began without a resize cursor, or while not resizable or maximized, has
            // no initial point. Preparation happens here instead, and the first drag event does
            // not move anything.
            if (fInitialPoint == null) {
                prepareForDrag(e);
                return;
            }

            Rectangle bounds = getBounds();
            Point point = e.getPoint();
            SwingUtilities.convertPointToScreen(point, getRootPane());

            // The deltas are measured in screen coordinates from the press point, because the root
            // pane itself moves while the left or top edge is dragged.
            int xDelta = point.x - fInitialPoint.x;
            int yDelta = point.y - fInitialPoint.y;

            if (fCurrentCursor == Cursor.W_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.NW_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.SW_RESIZE_CURSOR) {
                // When the left edge is dragged, x follows the mouse and the width shrinks by the
                // same amount. fXLimit pins x, and the minimum width clamp below then keeps the
                // right edge fixed. For example, with x 100, width 500 and minimum width 100,
                // fXLimit is 500. A delta of +450 gives x 550, which is clamped to 500, and width
                // 50, which is clamped to 100, so the right edge stays at 600.
                bounds.x = fInitialBounds.x + xDelta;
                bounds.width = fInitialBounds.width - xDelta;
                if (bounds.x > fXLimit) {
                    // Don't let the width turn negative.
                    bounds.x = fXLimit;
                }
            }

            if (fCurrentCursor == Cursor.N_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.NW_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.NE_RESIZE_CURSOR) {
                // The same rule applies to the top edge: fYLimit pins y and the minimum height
                // clamp keeps the bottom edge fixed.
                bounds.y = fInitialBounds.y + yDelta;
                bounds.height = fInitialBounds.height - yDelta;
                if (bounds.y > fYLimit) {
                    // Don't let the height turn negative.
                    bounds.y = fYLimit;
                }
            }

            if (fCurrentCursor == Cursor.E_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.SE_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.NE_RESIZE_CURSOR) {
                bounds.width = fInitialBounds.width + xDelta;
            }

            if (fCurrentCursor == Cursor.S_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.SW_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.SE_RESIZE_CURSOR) {
                bounds.height = fInitialBounds.height + yDelta;
            }

            if (bounds.width < fMinimumSize.width) {
                bounds.width = fMinimumSize.width;
            }

            if (bounds.height < fMinimumSize.height) {
                bounds.height = fMinimumSize.height;
            }

            // On Windows, use the native method when available; otherwise set the
            // bounds and revalidate.
            if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
                NativeJava.setBounds(DTFrame.this, bounds.x, bounds.y, bounds.width, bounds.height);
            } else {
                setBounds(bounds);
                invalidate();
                validate();
                repaint();
            }

            // A full relayout is deferred until mouseReleased. When the native path is used, the
            // component tree is not revalidated during the drag.
            fChangedBounds = true;
        }

        public void mouseMoved(MouseEvent e) {
            // The last cursor type is left unchanged here, so mouseDragged still acts on it if the
            // frame became unresizable.
            if (!isResizable() || isMaximized()) {
                return;
            }
            int cursor = getCursorType(e.getPoint());
            if (cursor != fCurrentCursor) {
                fCurrentCursor = cursor;
                // Both the root pane and the frame get the cursor, so it shows over child
                // components as well as over the frame border.
                getRootPane().setCursor(Cursor.getPredefinedCursor(cursor));
                setCursor(Cursor.getPredefinedCursor(cursor));
            }
        }

        private void prepareForDrag(MouseEvent e) {
            if (!isResizable() || isMaximized()) {
                return;
            }

            fInitialPoint = e.getPoint();
            SwingUtilities.convertPointToScreen(fInitialPoint, getRootPane());
            fInitialBounds = getBounds();

            // getMinimumSize fills the fMinimumSize cache as a side effect. This listener is only
            // installed on undecorated frames, where the override computes that cache.
            if (fMinimumSize == null) {
                getMinimumSize();
            }

            if (fCurrentCursor == Cursor.W_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.NW_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.SW_RESIZE_CURSOR) {
                fXLimit = fInitialBounds.x + fInitialBounds.width - fMinimumSize.width;
            }

            if (fCurrentCursor == Cursor.N_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.NW_RESIZE_CURSOR ||
                fCurrentCursor == Cursor.NE_RESIZE_CURSOR) {
                fYLimit = fInitialBounds.y + fInitialBounds.height - fMinimumSize.height;
            }
        }

        /**
         * The point is in root-pane coordinates. The edge bands are the root pane insets; a corner
         * is within CORNER_THRESHOLD pixels of either end of an edge. The left band is tested
         * first, then top, right and bottom. For example, with a size of 800x600 and insets of 4:
         * (2, 10) gives NW, (2, 590) gives SW because 590 + 16 > 600, (400, 2) gives N, and (797,
         * 300) gives E.
         */
        int getCursorType(Point point) {
            Insets insets = getRootPane().getInsets();
            Dimension size = getRootPane().getSize();

            if (point.x <= insets.left) {
                // Left Region for window manipulation
                if (point.y < CORNER_THRESHOLD) {
                    return Cursor.NW_RESIZE_CURSOR;
                } else if (point.y + CORNER_THRESHOLD > size.height) {
                    return Cursor.SW_RESIZE_CURSOR;
                } else {
                    return Cursor.W_RESIZE_CURSOR;
                }
            } else if (point.y <= insets.top) {
                // Top Region
                if (point.x < CORNER_THRESHOLD) {
                    return Cursor.NW_RESIZE_CURSOR;
                } else if (point.x + CORNER_THRESHOLD > size.width) {
                    return Cursor.NE_RESIZE_CURSOR;
                } else {
                    return Cursor.N_RESIZE_CURSOR;
                }
            } else if (point.x + insets.right >= size.width) {
                // Right Region
                if (point.y < CORNER_THRESHOLD) {
                    return Cursor.NE_RESIZE_CURSOR;
                } else if (point.y + CORNER_THRESHOLD > size.height) {
                    return Cursor.SE_RESIZE_CURSOR;
                } else {
                    return Cursor.E_RESIZE_CURSOR;
                }
            } else if (point.y + insets.bottom >= size.height) {
                // Bottom Region
                if (point.x < CORNER_THRESHOLD) {
                    return Cursor.SW_RESIZE_CURSOR;
                } else if (point.x + CORNER_THRESHOLD > size.width) {
                    return Cursor.SE_RESIZE_CURSOR;
                } else {
                    return Cursor.S_RESIZE_CURSOR;
                }
            }
            return Cursor.DEFAULT_CURSOR;
        }
    }

    /**
     * Shows a toolbar toggle menu on a popup trigger over the menu bar or its top-level menus.
     */
    class MenuBarMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent evt) {
            checkContextTrigger(evt);
            if (MJUtilities.isPopupPrecursor(evt)) {
                evt.consume();
                // The popup precursor is consumed and the selected path cleared, so the menu does
                // not open under the context menu.
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            checkContextTrigger(event);
        }

        void checkContextTrigger(MouseEvent event) {
            if (event.isPopupTrigger()) {
                Component source = event.getComponent();
                Point point = event.getPoint();
                Component parent = source;
                // A JMenu point is converted to its parent bar before the containment test, so a
                // release outside the bar shows no context menu.
                if (!(source instanceof JMenuBar)) {
                    parent = source.getParent();
                    point = SwingUtilities.convertPoint(source, point, parent);
                }
                if (parent.contains(point)) {
                    showContextMenu(event);
                    event.consume();
                }
            }
        }

        private void showContextMenu(MouseEvent event) {
            DTToolBarContainer container = getToolBarContainer();
            if (container != null && container.offerToggles()) {
                MJPopupMenu popup = new MJPopupMenu();
                int nToolBars = container.getToolBarCount();
                for (int i = 0; i < nToolBars; i++) {
                    popup.add(new MJCheckBoxMenuItem(container.getToggleAction(i)));
                }
                // The popup is shown only if the container supplied at least one toggle.
                if (popup.getComponentCount() > 0) {
                    Component source = (Component) event.getSource();
                    Point point = event.getPoint();
                    if (source instanceof JMenu) {
                        Component parent = source.getParent();
                        point = SwingUtilities.convertPoint(source, point, parent);
                        source = parent;
                    }
                    popup.show(source, point.x, point.y);
                }
            }
        }
    }

    /**
     * Subclasses can override to get to DTToolBarContainer their own way.
     */
    protected DTToolBarContainer getToolBarContainer() {
        return null;
    }

    /**
     * A SouthBorder draws a highlight line along the top of the south panel of the DTFrame.
     */
    static class SouthBorder extends AbstractBorder {
        public Insets getBorderInsets(Component component) {
            // A 2-pixel top inset leaves room for the 1-pixel highlight line.
            return new Insets(2, 0, 0, 0);
        }

        public Insets getBorderInsets(Component component, Insets insets) {
            insets.bottom = 0;
            insets.right = 0;
            insets.left = 0;
            insets.top = 2;
            return insets;
        }

        public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
            boolean draw = true;

            // Skip the line when a split pane lies directly above the border.
            if (PlatformInfo.getVersion() >= 6) {
                Component compAtLoc = null;
                Container cont = component.getParent();
                int xCoord = component.getX() + x;
                // Move from the south boundary into the component by a pixel and test the
                // parent container
                int yCoord = component.getY() + y - 1;
                compAtLoc = SwingUtilities.getDeepestComponentAt(cont, xCoord, yCoord);
                if (compAtLoc instanceof JSplitPane) {
                    draw = false;
                }
            }
            if (draw) {
                Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("controlLtHighlight")); //NON-NLS
                g.drawLine(x, y, x + width - 1, y);
                // The caller's color is restored so later painting is unaffected.
                g.setColor(oldColor);
            }
        }
    }

    /**
     * Menu action that shows or hides the status bar. It starts selected to match the current
     * visibility.
     */
    class ToggleStatusBarAction extends MJAbstractAction {
        public ToggleStatusBarAction() {
            super(Desktop.sRes.getString("menuitem.StatusBar")); //NON-NLS
            setComponentName("ToggleStatusBar"); //NON-NLS
            setSelected(fIsStatusBarVisible);
        }

        public void actionPerformed(ActionEvent e) {
            // The button's selected state after the click decides visibility, so the source must
            // be an AbstractButton.
            AbstractButton button = (AbstractButton) e.getSource();
            setStatusBarVisible(button.isSelected());
        }
    }

    public void addClient(DTClient client, DTLocation location) {
        client.addPropertyListener(this);
    }

    public void addClientHidden(DTClient client, DTLocation location) {
        addClient(client, location);
    }

    public void removeClient(DTClient client) {
        DTLocation location = client.getLocation();
        // The client must currently be located in this frame.
        Assert._assert(location != null && location.getFrame() == this);
        location.setFrame(null);
        client.removePropertyListener(this);
    }

    public boolean isSelected() {
        return isActive();
    }

    public void setSelected(boolean selected) {
        if (selected) {
            toFront();
        } else {
            toBack();
        }
    }

    /**
     * Client property changed.
     */
    public void propertyChange(PropertyChangeEvent event) {
    }

    public boolean canShowFullScreen() {
        return fIsUndecorated;
    }

    /**
     * Set full screen mode, when in full screen mode, the frame has no border or title bar
     */
    public void setFullScreen(boolean fullScreen) {
        // Only undecorated frames have the title bar and border that this method swaps.
        if (!canShowFullScreen())
            return;

        if (fullScreen) {
            // The root pane's own setJMenuBar is called here, bypassing this frame's override. The
            // menu-bar mouse listeners and the focusability override are therefore left as they
            // are.
            fSaveMenuBar = getRootPane().getJMenuBar();
            getRootPane().setBorder(null);
            getRootPane().setJMenuBar(null);
            if (getRootPane() instanceof DTRootPane)
                ((DTRootPane) getRootPane()).setTitleBar(null);
            // Set the extended state.
            setExtendedState(MAXIMIZED_BOTH);
            // Show the glass pane so it will intercept all clicks and return
            // things to the normal state.
            getGlassPane().setVisible(true);
        } else {
            getRootPane().setBorder(DTBorderFactory.createFrameBorder());
            getRootPane().setJMenuBar(fSaveMenuBar);
            if (getRootPane() instanceof DTRootPane)
                ((DTRootPane) getRootPane()).setTitleBar(fTitleBar);
            // Set the extended state.
            setExtendedState(NORMAL);
            getGlassPane().setVisible(false);
        }
    }

    public Dimension getMinimumSize() {
        if (!fIsUndecorated)
            return super.getMinimumSize();

        // The size is computed once from the title bar's preferred height plus the vertical root
        // pane insets, with a fixed width of 100. Later title bar or border changes are not
        // reflected.
        if (fMinimumSize == null) {
            // Make the content area very small -- this is very lenient.
            Insets insets = getRootPane().getInsets();
            fMinimumSize = fTitleBar.getPreferredSize();
            fMinimumSize.height += insets.top + insets.bottom;
            fMinimumSize.width = 100;
        }
        // A copy is returned so callers cannot alter the cached size that the resize clamps depend
        // on.
        return new Dimension(fMinimumSize);
    }

    /**
     * Dispose the frame and release all resources associated with it.
     */
    public void dispose() {
        // State is saved first, while the menus and content are still in place.
        saveState();

        if (fDesktop != null) {
            fDesktop.removeFrame(this);
        }
        // Dispose the menu bar before anything gets removed from the content pane.
        JMenuBar menuBar = getJMenuBar();
        if (menuBar instanceof DTMenuBar) {
            ((DTMenuBar) menuBar).dispose();
        }
        setJMenuBar(null);

        if (fStatusBar != null) {
            fSouthPanel.remove(fStatusBar);
        }
        if (fWindowMenu != null) {
            fWindowMenu.dispose();
        }
        if (fDesktopMenu != null) {
            fDesktopMenu.dispose();
        }

        fWindowMenu = null;
        fDesktopMenu = null;

        getContentPane().removeAll();

        try {
            // An IllegalStateException from super.dispose() is ignored.
            super.dispose();
        } catch (java.lang.IllegalStateException e) {
        }
    }

    void saveState() {
    }

    protected JRootPane createRootPane() {
        return new DTRootPane();
    }

    /**
     * Called when the main frame gets created.
     */
    protected void mainFrameCreated() {
        if (fDesktopMenu != null)
            fDesktopMenu.mainFrameCreated();
        JMenuBar menuBar = getJMenuBar();
        if (menuBar instanceof DTMenuBar)
            ((DTMenuBar) menuBar).mainFrameCreated();
    }

    /**
     * Called when the main frame gets destroyed.
     */
    protected void mainFrameDestroyed() {
        if (fDesktopMenu != null)
            fDesktopMenu.mainFrameDestroyed();
        JMenuBar menuBar = getJMenuBar();
        if (menuBar instanceof DTMenuBar)
            ((DTMenuBar) menuBar).mainFrameDestroyed();
    }
}

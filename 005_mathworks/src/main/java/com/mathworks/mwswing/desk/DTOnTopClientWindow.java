package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MJWindow;
import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

/**
 * A floating top-level window containing a single {@link DTClient}, owned
 * by a container frame.
 *
 * <p>A <code>DTOnTopClientWindow</code> is constructed with a location
 * that specifies where it should appear.  However, the location specified
 * for a new window is not guaranteed to be used as provided:  its size
 * or position may be adjusted in order to display the window conveniently.
 * In particular, locations specified as normalized instead of absolute
 * pixel offsets will be converted to absolute pixel offsets based on the
 * screen bounds.</p>
 */
public class DTOnTopClientWindow extends MJWindow implements DTContainer {

    private Desktop fDesktop;
    private DTFrame fFrame;
    private DTClient fClient;
    private Dimension fMinimumSize;
    private MouseInputListener fTitleBarListener;
    private MouseInputListener fBorderListener;

    /**
     * Shared by every on-top window. It is registered with the focus manager by the first window
     * constructed and is never unregistered here.
     */
    static KeyDispatcher sKeyDispatcher;


    /**
     * Creates a floating window on top of the indicated container frame.
     * The borders and titlebar of the window are those provided by
     * {@link DTInternalFrame}.
     *
     * @param desktop the desktop owning the client
     * @param frame the floating container frame for this window
     * @param client this window's client
     * @param location the requested location and size
     */
    public DTOnTopClientWindow(Desktop desktop, DTFrame frame,
                               DTClient client, DTLocation location) {
        super(frame);
        fDesktop = desktop;
        fFrame = frame;
        fClient = client;

        // Use this in order to support auto-focus:
        setFocusableWindowState(true);

        // Name the window after its client.
        setName(client.getComponentName() + "Window");

        // Prepare the client for display and attach its internal frame.
        client.prepareToShowComponent();
        DTInternalFrame internalFrame = client.getInternalFrame();
        getContentPane().add(internalFrame, BorderLayout.CENTER);
        internalFrame.setTitleBarVisible(true);
        internalFrame.setBorderVisible(true);
        internalFrame.setFocusable(true);
        if (client.isDockable()) {
            internalFrame.getTitleBar().setDockListener(client.getDockAction(),
                                                        false);
        }

        // Attach title bar and border listeners to allow movement and resizing.
        fTitleBarListener = new MouseInputLatch(new DTComponentMover(this));
        internalFrame.getTitleBar().addMouseListener(fTitleBarListener);
        internalFrame.getTitleBar().addMouseMotionListener(fTitleBarListener);

        fBorderListener = new MouseInputLatch(new Resizer());
        internalFrame.addMouseListener(fBorderListener);
        internalFrame.addMouseMotionListener(fBorderListener);

        // Now, position and resize the window.

        DTFloatingLocation floatLoc = refineLocation(location);
        floatLoc.setFrame(fFrame);
        floatLoc.setContainer(this);

        // The location must know its frame and container before the client sees it. It is applied
        // again after setBounds so the client observes the final bounds.
        client.setLocation(floatLoc);
        setBounds(floatLoc.getFrameBounds());

        // Set the client's location again once the window bounds are applied.
        client.setLocation(floatLoc);

        // Track movements of the window and update the client's location
        // accordingly.
        addComponentListener(new LocalComponentListener());

        ((DTMultipleClientFrame)fFrame).beginTracking(fClient);

        // In certain cases, we do not want to take focus -- in particular,
        // if we are in the middle of restoring a layout.
        if (!fDesktop.isRestoringLayout()) {
            // One-shot listener: it removes itself after the first open, so later re-showing does
            // not steal focus. The null check covers a window disposed before it opened.
            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    if (fClient != null) {
                        fClient.requestFocus();
                    }
                    removeWindowListener(this);
                }
            });
        }

        //  Register the key dispatch method
        if (sKeyDispatcher == null) {
            // The same instance serves both phases. The dispatcher sees only ALT on Windows, and
            // the post-processor handles ALT plus menu mnemonics and accelerators.
            sKeyDispatcher = new KeyDispatcher();
            KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            mgr.addKeyEventDispatcher(sKeyDispatcher);
            mgr.addKeyEventPostProcessor(sKeyDispatcher);
        }
    }

    /**
     * Massage a requested location to produce a location that is sufficient
     * to show the <code>DTClient</code> using the provided initial location
     * and the client's last location.
     *
     * @param init the initial location
     */
    private DTFloatingLocation refineLocation(DTLocation init) {
        Rectangle paperBounds = MJUtilities.getScreenBounds();

        // A non-floating request, such as a docked location, is treated as no request, so size and
        // position are rebuilt below.
        DTFloatingLocation origin = (init instanceof DTFloatingLocation) ?
            (DTFloatingLocation)init : null;

        //
        // Check for cases when the client is being returned from a
        // docked location.
        //
        boolean returningToWindow = (fClient.getLastLocation() != null)
            && fClient.getLastLocation().isDocked();

        Rectangle lastBounds = null;

        if (returningToWindow) {
            // If we are returning from a docked state, ignore
            // the client's last undocked location.
            if (origin == fClient.getLastUndockedLocation())
                origin = null;

            // Bounds of the docked location seed both the size and the offset position below.
            lastBounds = fClient.getLastLocation().getFrameBounds();
        }

        // Now, check to see if we are missing size information.
        if ((origin == null) || !origin.isSizeInitialized()) {
            if (origin == null) {
                origin = new DTFloatingLocation(true);
            }

            if (origin.hasNormalizedSize()) {
                // Resolve a sizing request expressed in terms of fraction
                // of the screen size.
                origin.initializeSize(paperBounds.getSize());
            } else {
                if (lastBounds != null) {
                    origin.setFrameSize(lastBounds.width, lastBounds.height);
                } else {
                    // Fallback size is three eighths of the screen in each direction, e.g.
                    // 1920x1080 gives 720x405.
                    origin.setFrameSize(3 * paperBounds.width  / 8,
                                        3 * paperBounds.height / 8);
                }
            }
        }

        if (!origin.isLocationInitialized()) {
            // Examine the point.
            if (origin.hasNormalizedLocation()) {
                // Resolve a position expressed relative to the screen.
                origin.initializeLocation(paperBounds);
            } else {
                // Check to see if the client has a previous position.
                if (lastBounds != null) {
                    // Position just slightly up and to left of the previous position.
                    origin.setFrameLocation(Math.max(lastBounds.x - 20, 0),
                                            Math.max(lastBounds.y - 20, 0));
                } else {
                    // Now, try to use the group's frame for positioning.  If
                    // there is none, pick another frame.
                    DTFrame colocateFrame = null;

                    if (fClient.getGroup() != null) {
                        colocateFrame = fClient.getGroup().getContainingFrame();
                    }

                    if (colocateFrame == null) {
                        // Fall back to the main frame.
                        colocateFrame = fDesktop.getMainFrame();
                    }

                    if (colocateFrame == null) {
                        // Offsets are 20 pixels up and left, clamped at zero, e.g. a frame at (10,
                        // 300) gives (0, 280).
                        origin.setFrameLocation(0, 0);
                    } else {
                        // Provide a location just slightly up and to the left of
                        // the chosen frame, or the screen edge, whichever
                        // we encounter first.

                        origin.setFrameLocation(Math.max(colocateFrame.getX() - 20, 0),
                                                Math.max(colocateFrame.getY() - 20, 0));
                    }
                }
            }
        }

        // Do one more check on the size.  If we were sized using "thin" information,
        // or were unable to find adequate information, we could produce a size
        // that is too small to be usable.
        Dimension s = origin.getFrameSize();
        Dimension minSize = getMinimumClientSize();

        if (s.width < minSize.width) {
            s.width = minSize.width;
        }

        if (s.height < minSize.height) {
            s.height = minSize.height;
        }

        // The grown dimension is written back explicitly rather than relying on the object
        // returned by getFrameSize.
        origin.setFrameSize(s);

        // Finally, request that the point be made visible.  The location returned
        // will include any adjustments.
        origin.ensureVisible(MJUtilities.getVirtualScreenBounds());

        //  Ensure that the origin isn't set outside of the left edge of the display
        if (origin.getFrameX() < 0 && PlatformInfo.isLinux()) {
            // ensureVisible uses the virtual screen bounds, which may leave a negative x. On Linux
            // only, x is then pinned to zero while y is kept.
            origin.setFrameLocation(0, origin.getFrameY());
        }

        return origin;
    }

    /**
     * Retrieves the <code>DTClient</code> associated with the window.
     */
    DTClient getClient() {
        return fClient;
    }

    //--------------------------------------------------------------------------
    //  Primary DTContainer methods
    //--------------------------------------------------------------------------

    /**
     * Non-operative.
     */
    public void add(DTOccupant occupant, DTLocation location) {}

    /**
     * Non-operative.
     */
    public void remove(DTOccupant occupant) {}

    /**
     * Non-operative.
     */
    public void replaceChild(Component oldComponent, Component newComponent) {}

    /**
     * Non-operative.
     */
    public DTSelectable getNext(DTSelectable occupant, boolean forward) {
        // A single-client window has no neighbours to cycle through.
        return null;
    }

    /**
     * Non-operative.
     */
    public DTSelectable getPrevious(DTSelectable occupant, boolean forward) {
        return null;
    }

    /**
     * Non-operative.
     */
    public void toFront(DTOccupant occupant, boolean gainFocus) {}

    /**
     * Always <code>true</code>.
     */
    public boolean canMoveWithKeys(DTOccupant o) { return true; }

    /**
     * Always <code>true</code>.
     */
    public boolean canResizeWithKeys(DTOccupant o) { return true; }

    /**
     * Activate controlled mover on this window.
     */
    public void startKeyMove(DTOccupant o) {
        // A fresh mover is created for each keyboard move request.
        DTKeyControlledMover mover = new DTKeyControlledMover();
        mover.activate(o);
    }

    /**
     * Activate controlled resizer on this window.
     */
    public void startKeyResize(DTOccupant o) {
        DTKeyControlledResizer resizer = new DTKeyControlledResizer();
        resizer.activate(o, null);
    }

    //--------------------------------------------------------------------------
    //  Client window-specific methods
    //--------------------------------------------------------------------------

    /**
     * Retrieves the <code>DTToolBarContainer</code> for this on-top client
     * window.
     */
    private DTToolBarContainer getToolBarContainer() {
        return fClient.getInternalFrame().getToolBarContainer();
    }

    public void dispose() {
        // Order matters: tracking ends while fFrame is still set, and the location is detached
        // before the selection check so the container is not notified.
        if (fClient != null) {
            ((DTMultipleClientFrame)fFrame).endTracking(fClient);

            DTInternalFrame internalFrame = fClient.getInternalFrame();

            // Let's sever the connection with the client and clear its location.
            if (fClient.getLocation() != null) {
                // The container link is cleared first so the location no longer refers to this
                // window once the client drops it.
                fClient.getLocation().setContainer(null);
                fClient.setLocation(null);
            }

            // The DTContainer will not be notified that we are disposing
            // because we've severed the link with the client.  Quickly
            // tell the selection manager to clear itself.
            if (fClient.isSelected() && fClient.isClosing()) {
                // The selection is cleared only for a selected client that is closing. A client
                // merely moving elsewhere keeps its selection.
                fDesktop.getSelectionManager().clearSelection();
            }

            // Sever remaining connections
            getContentPane().remove(internalFrame);
            // The internal frame outlives this window, so the exact latch instances added in the
            // constructor must be removed, or it would keep moving and resizing a disposed window.
            internalFrame.getTitleBar().removeMouseListener(fTitleBarListener);
            internalFrame.getTitleBar().removeMouseMotionListener(fTitleBarListener);
            internalFrame.removeMouseListener(fBorderListener);
            internalFrame.removeMouseMotionListener(fBorderListener);

            // Make sure the internal frame isn't focusable.
            internalFrame.setFocusable(false);

            // Replace the dock listener with the undock action, if permitted.
            internalFrame.getTitleBar().setDockListener(
                ((fClient.permitUserUndock())
                    ? fClient.getUndockAction()
                    : null), true);

            // Clearing these makes a repeated dispose skip this block, and the listeners and
            // Resizer below see null and do nothing.
            fClient = null;
            fFrame = null;
        }

        // The superclass is disposed even when the client was already released.
        super.dispose();
    }

    //--------------------------------------------------------------------------
    //  Minimum size helper method
    //--------------------------------------------------------------------------

    /**
     * Compute the minimum client size for this window.
     */
    protected Dimension getMinimumClientSize() {
        // Cached on first use. If first computed while fClient is null, 100x20 stays for good.
        // Width is always 100; height is the title bar's preferred height plus top and bottom
        // insets, e.g. 24 + 4 + 4 = 32.
        if (fMinimumSize == null) {
            if (fClient == null) {
                fMinimumSize = new Dimension(100, 20);
            } else {
                Insets ins = fClient.getInternalFrame().getInsets();
                fMinimumSize = fClient.getInternalFrame().getTitleBar().getPreferredSize();
                fMinimumSize.height += (ins.top + ins.bottom);
                fMinimumSize.width = 100;
            }
        }

        return fMinimumSize;
    }

    //--------------------------------------------------------------------------
    //  LocalComponentListener
    //--------------------------------------------------------------------------

    /**
     * Handles component events on this window.
     */
    class LocalComponentListener extends ComponentAdapter {

        public void componentMoved(ComponentEvent event) {
            // Only an existing undocked location is updated; none is created when absent.
            if (fClient != null && fClient.getLastUndockedLocation() != null) {
                // Keep our last visible-on-top location up to date.
                fClient.getLastUndockedLocation().setFrameLocation(getX(), getY());
            }
        }

        public void componentResized(ComponentEvent event) {
            if (fClient != null && fClient.getLastUndockedLocation() != null) {
                // Keep our last visible-on-top location up to date.
                fClient.getLastUndockedLocation().setFrameSize(getWidth(), getHeight());
            }
        }
    }

    //--------------------------------------------------------------------------
    //  Resizer: a DTComponentResizer implementation for this window.
    //--------------------------------------------------------------------------

    class Resizer extends DTComponentResizer {

        Resizer() {
            super(DTOnTopClientWindow.this);
        }

        protected Insets getResizeInsets() {
            // After dispose there is no client, so zero insets leave no resize edge.
            return (fClient != null) ?
                fClient.getInternalFrame().getInsets() : new Insets(0,0,0,0);
        }

        protected Dimension getMinimumSize() {
            return getMinimumClientSize();
        }
    }

    //--------------------------------------------------------------------------
    //  KeyDispatcher: processes Windows ALT-KEY combinations.
    //--------------------------------------------------------------------------

    /**
     * Dispatches key presses so that the container frame's menus can be
     * opened from undocked tools.
     */
    static class KeyDispatcher implements KeyEventDispatcher, KeyEventPostProcessor {

        /**
         * On windows, look for the ALT key.
         */
        public boolean dispatchKeyEvent(KeyEvent e) {
            // Every other key returns false so normal dispatch continues untouched.
            if (e.getKeyCode() == KeyEvent.VK_ALT && PlatformInfo.isWindows()) {
                return processAlt(e);
            } else {
                return false;
            }
        }

        /**
         * On the postprocess pass, catch menu mnemonic and accelerator handling
         * as well as the Windows ALT key events.
         */
        public boolean postProcessKeyEvent(KeyEvent e) {
            // On other platforms ALT events are not consumed here.
            if (e.getKeyCode() == KeyEvent.VK_ALT) {
                // Handle the Windows ALT case
                return (PlatformInfo.isWindows()) ? processAlt(e) : false;
            } else if(e.getID() == KeyEvent.KEY_PRESSED &&
                      (e.isAltDown() || (e.getModifiers() & MJAbstractAction.MENU_SHORTCUT_KEY_MASK) != 0)) {

                // KEY_PRESSED with ALT or the menu shortcut key down, a possible
                // menu accelerator or mnemonic: forward it to the container frame.
                DTOnTopClientWindow f = getOnTopWindow(e);
                // Events from any other window are left to normal processing.
                if (f != null) {
                    JRootPane rootPane = f.fFrame.getRootPane();
                    // Only a DTRootPane processes the event; an ordinary
                    // JRootPane is skipped.
                    if (rootPane instanceof DTRootPane) {
                        // Captured before processing, since opening a menu may move focus away.
                        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                        ((DTRootPane)rootPane).processKeyEvent(e);

                        // If the press was handled by a menu, re-allocate focus at the close of the
                        // menu sequence.

                        if (e.isConsumed() &&
                            MenuSelectionManager.defaultManager().getSelectedPath().length > 0) {

                            // Focus is returned only when a menu actually opened; a consumed event
                            // with no selected path leaves focus alone.
                            restoreFocusUponMenuClose(focusOwner);
                        }
                    }

                    // Consume the event to prevent duplication.
                    return true;
                }
            }

            return false;
        }

        /**
         * Retrieves the on-top window associated with the key event, if any.
         */
        private DTOnTopClientWindow getOnTopWindow(KeyEvent e) {
            // A component outside any root pane yields null and the event is ignored.
            JRootPane root = SwingUtilities.getRootPane(e.getComponent());
            Window w = (root == null) ? null : SwingUtilities.getWindowAncestor(root);
            return (w instanceof DTOnTopClientWindow) ? (DTOnTopClientWindow)w : null;
        }

        /**
         * Returns focus to the given component once the menu selection is cleared.
         */
        private void restoreFocusUponMenuClose(final Component focusTarget) {
            final MenuSelectionManager menuManager = MenuSelectionManager.defaultManager();
            menuManager.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // The listener stays registered through intermediate menu changes and removes
                    // itself only once the whole menu sequence has closed.
                    if (menuManager.getSelectedPath().length == 0) {
                        focusTarget.requestFocus();
                        menuManager.removeChangeListener(this);
                    }
                }
            });
        }


        /**
         * Processes the ALT key dispatch & post phases, returning <code>true</code>
         * to consume the event.
         */
        private boolean processAlt(KeyEvent e) {
            DTOnTopClientWindow dtWindow = getOnTopWindow(e);
            if (dtWindow == null) {
                return false;
            }

            // If the indicated window is a client window, process it.
            MJFrame f = dtWindow.fFrame;

            // The press is marked consumed under the Windows look and feel, but the method still
            // returns false for it.
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                    // On key press, show mnemonics under the Windows look and feel.
                    if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
                        // Mnemonics are revealed only when no menu is already open.
                        if (MenuSelectionManager.defaultManager().getSelectedPath().length == 0) {
                            WindowsLookAndFeel.setMnemonicHidden(false);
                            repaintMnemonicsInWindow(f);
                        }
                        e.consume();
                    }
            } else if (e.getID() == KeyEvent.KEY_RELEASED) {
                // On key release, select the first menu of the container
                // frame's menu bar, if a menu bar is present.
                JMenuBar menuBar = f.getJMenuBar();
                // The path names the menu bar and its first menu, which opens that menu as if ALT
                // had been pressed on the frame itself.
                JMenu firstMenu = (menuBar == null) ? null : menuBar.getMenu(0);
                if ( firstMenu != null ) {
                    // Restore focus when the menu bar closes.
                    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {menuBar, firstMenu});
                    restoreFocusUponMenuClose(focusOwner);
                }
                // Any ALT release over an on-top window is consumed, even without a menu bar.
                // Returning true from the dispatcher pass ends dispatch there, so the first menu
                // is selected once per release.
                return true;
            }

            return false;
        }
    }

    /**
     * Repaints mnemonics in this window and all its owned windows.
     */
    static void repaintMnemonicsInWindow(Window w) {
        // Hidden windows and all windows they own are skipped; owned windows are handled before
        // the owner's own components.
        if (w == null || !w.isShowing())
            return;

        Window[] children = w.getOwnedWindows();
        for (int i = 0; i < children.length; i++)
            repaintMnemonicsInWindow(children[i]);

        repaintMnemonicsInContainer(w);
    }

    /**
     * Repaints mnemonics in this container and all visible child containers.
     */
    static void repaintMnemonicsInContainer(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component comp = c.getComponent(i);
            // An invisible component is skipped along with its whole subtree.
            if ((comp == null) || !comp.isVisible())
                continue;

            // Schedule repaint for anything with a mnemonic.
            if ((comp instanceof AbstractButton) &&
                ((AbstractButton)comp).getMnemonic() != 0) {
                // Buttons and labels with mnemonics are repainted but not searched for nested
                // components.
                comp.repaint();
            } else if ((comp instanceof JLabel) &&
                       (((JLabel)comp).getDisplayedMnemonic() != 0)) {
                comp.repaint();
            } else if (comp instanceof Container) {
                // Recurse.
                repaintMnemonicsInContainer((Container)comp);
            }
        }
    }
}

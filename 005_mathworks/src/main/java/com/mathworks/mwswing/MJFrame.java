package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * MJFrame is a JFrame supplemented with MathWorks-specific features.<br><br>
 * <b>Features</b><br>
 * + setting minimum and maximum sizes<br>
 * + setting "Escape" key to close the frame<br>
 * + native window handle and small icon support on Windows<br>
 * + native event handling<br>
 *
 * @see com.mathworks.mwswing.window.MJFullWindowRegistry
 */
public class MJFrame extends JFrame implements HWndProvider {
    private boolean fActive = false;

    protected boolean fNativeEventsEnabled = false;

    private String fTitle;

    private boolean fHasUniqueTitle;

    private long hWnd;

    /**
     * Time until which a deactivation of this frame on the Mac brings it back to the front.
     */
    private long fToFrontTime;

    private Action fEscapeAction;
    
    /**
     * Set while the user is drag-resizing the frame.
     */
    protected boolean fDragResizeInProgress = false;

    /**
     * Set when a layout was deferred during a drag resize.
     */
    protected boolean fLayoutPending;

    /**
     * Small icon waiting to be applied once the native window handle is available.
     */
    private Image fPendingSmallIcon;

    private Image fIconImage;
    private Image fSmallIconImage;
    private boolean fIconsWereRemoved;

    /**
     * Focus owner saved on deactivation on older Mac versions.
     *
     * @see WindowTracker#windowDeactivated(WindowEvent)
     */
    private Component fSaveFocusOwner;
    private ComponentListener fSizeListener;
    private Dimension fMinimumSize;
    private Dimension fMaximumSize;
    
    /**
     * The MATLAB logo, which is used as the icon image if none is specified.
     */
    private static ImageIcon sMatlabIcon    = null;
    private static ImageIcon sSmallMatlabIcon    = null;

    /**
     * Cached size of window insets.
     * @see #getCachedInsets
     */
    private static Insets  sCachedInsets = null;
    private static boolean sCachedInsetsCalculated = false;
    
    /**
     * Cached size of window insets used when not resizable.
     * @see #getCachedInsets
     */
    private static Insets  sCachedNoresizeInsets = null;
    private static boolean sCachedNoresizeInsetsCalculated = false;

    /**
     * Extended-state bits of a maximized window.
     */
    protected static final int MAXIMIZE_HORIZONTAL = java.awt.Frame.MAXIMIZED_HORIZ;
    protected static final int MAXIMIZE_VERTICAL   = java.awt.Frame.MAXIMIZED_VERT;
    /**
     * Frame.NORMAL is 0, so this equals MAXIMIZED_BOTH: 6 ^ 0 = 6, both the horizontal (2) and
     * vertical (4) bits.
     */
    protected static final int MAXIMIZE_BOTH       =
                        java.awt.Frame.MAXIMIZED_BOTH ^ java.awt.Frame.NORMAL;

    /**
     * Whether show() always brings the frame to the front on Windows.
     *
     * @see #useToFront(boolean)
     */
    private boolean fUseToFront = true;

    /**
     * Value returned by the last native small icon update.
     */
    private int fPreviousSmallIcon = 0;

    private boolean fAllowsFullScreen;
    private boolean fIsFullScreen;
    /** True only while setFullScreen disposes the frame to rebuild it with or without decorations. */
    protected boolean fIsTemporaryDispose;

    public void setAllowsFullScreen(boolean b) {
        fAllowsFullScreen = b;
    }

    public boolean isFullScreen() {
        return fIsFullScreen;
    }

    /**
     * Shows the frame over the whole screen, undecorated and maximized, or gives it back its
     * decorations. The frame is disposed and shown again, since decorations change only while it
     * is not displayable.
     */
    public void setFullScreen(boolean b) {
        if (b == fIsFullScreen) {
            return;
        }
        if (b) {
            fIsTemporaryDispose = true;
            dispose();
            fIsTemporaryDispose = false;
            setUndecorated(true);
            setVisible(true);
            setExtendedState(MAXIMIZED_BOTH);
        } else {
            setExtendedState(NORMAL);
            fIsTemporaryDispose = true;
            dispose();
            fIsTemporaryDispose = false;
            setUndecorated(false);
            setVisible(true);
        }
        fIsFullScreen = b;
        fullScreenStateChanged();
    }

    /** Called after the frame enters or leaves full screen. */
    protected void fullScreenStateChanged() {
    }

    public MJFrame() {
        // The cast picks the String constructor over the GraphicsConfiguration one.
        this((String)null);
    }

    /**
     * @param title The title; the displayed title may be made unique.
     */
    public MJFrame(String title) {
        super(MJWindow.uniqueTitle(title));
        fTitle = title;
        // This is a reference comparison: it is true only when uniqueTitle returned a different
        // String object from the one passed in. While it is true, setTitle records the title but
        // leaves the displayed unique title in place.
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title));
        init();
    }

    public MJFrame(GraphicsConfiguration gc) {
        this((String)null, gc);
    }

    public MJFrame(String title, GraphicsConfiguration gc) {
        super(MJWindow.uniqueTitle(title), gc);
        fTitle = title;
        init();
    }

    /**
     * Restrict the size of this window.
     *
     * @param minimum The lowest accepted size that this window can be re-sized to.
     */
    public void setMinimumSize(Dimension minimum) {
        fMinimumSize = minimum;
        updateSizeListener();
    }

    /**
     * Retrieve the minimum size that this window will be limited to.
     */
    public Dimension getMinimumSize() {
        // Returns null when no minimum was set, rather than a computed size.
        return fMinimumSize;
    }

    /**
     * Restrict the size of this window.
     *
     * @param maximum The highest accepted size that this window can be re-sized to.
     */
    public void setMaximumSize(Dimension maximum) {
        fMaximumSize = maximum;
        updateSizeListener();
    }

    /**
     * Retrieve the maximum size that this window will be limited to.
     */
    public Dimension getMaximumSize() {
        return fMaximumSize;
    }

    // Adds or removes the size listener based on the current minimum and maximum size.

    private void updateSizeListener() {
        // The listener is removed only when both bounds are null. It is added at most once, and
        // immediate enforcement happens only when it is first added.
        if (fMinimumSize == null && fMaximumSize == null && fSizeListener != null) {
            removeComponentListener(fSizeListener);
            fSizeListener = null;
        } else if (fSizeListener == null) {
            fSizeListener = new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    enforceSizeConstraints();
                }
            };
            addComponentListener(fSizeListener);
            enforceSizeConstraints();
        }
    }

    // Make sure the size is within the minimum and maximum requirements

    private void enforceSizeConstraints() {
        MJUtilities.bound(this, fMinimumSize, fMaximumSize);
    }

    protected void init() {
        if (!PlatformInfo.isMacintosh()) {
            setMatlabIcon();
        }

        addWindowListener(new WindowTracker());

        MJFullWindowRegistry.register(this);

        if (MouseWheelRedirector.isEnabled()) {
            // create a do-nothing listener so we get mouse wheel events. It will
            // be redirected as needed.
            getRootPane().addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved(MouseWheelEvent e) { }
            });
        }

        if (PlatformInfo.isMacintosh()) {
            // Menu shortcut + M minimizes the frame.
            new MinimizeAction().attachTo(this);
        }
    }

    public static ImageIcon getMatlabIcon() {
        if (sMatlabIcon == null) {
            String name = "resources/matlabicon";
            // Windows uses matlabicon.gif, other platforms matlabicon48.gif. The icon is loaded
            // once and reused.
            if (PlatformInfo.isWindows())
                name += ".gif";
            else
                name += "48.gif";
            sMatlabIcon = new ImageIcon(MJFrame.class.getResource(name));
        }
        return sMatlabIcon;
    }

    public static ImageIcon getSmallMatlabIcon() {
        if (sSmallMatlabIcon == null) {
            String name = "resources/matlabicon16.gif";
            sSmallMatlabIcon = new ImageIcon(MJFrame.class.getResource(name));
        }
        return sSmallMatlabIcon;
    }

    private void setMatlabIcon() {
        // Order matters: setIconImage clears fSmallIconImage, so the small icon must be set
        // afterwards.
        setIconImage(getMatlabIcon().getImage());
        setSmallIconImage(getSmallMatlabIcon().getImage());
    }

    /**
     * Returns whether the frame is active.
     */
    public boolean isFrameActive() {
        return fActive;
    }

    /**
     * Controls the behavior of show() on Microsoft Windows.
     *
     * @param use <code>true</code> to always bring the frame to the front when shown;
     *            <code>false</code> to do so only when this process is in the foreground.
     */
    protected void useToFront(boolean use) {
        fUseToFront = use;
    }

    private boolean isThisProcessInForeground() {
        // Without the native library or off Windows this is always true, so useToFront(false) has
        // an effect only on Windows with native support.
        boolean result = true;

        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            result = NativeJava.isThisProcessInForeground(getHWnd());
        }

        return result;
    }

    /**
     * @see #restoreIcons   for the counterpart to this method
     */
    private void removeIcons() {
        // Null goes through the pending path when there is no native handle, so a stale pending
        // icon is not applied later.
        _setSmallIconImage(null);
        fIconsWereRemoved = true;
    }

    /**
     * @see #removeIcons for the counterpart to this method
     */
    private void restoreIcons() {
        if (fIconsWereRemoved) {
            // This calls super.setIconImage, not the override. The override nulls fSmallIconImage,
            // so calling it would make the next line restore a null small icon.
            super.setIconImage(fIconImage);
            _setSmallIconImage(fSmallIconImage);
            fIconsWereRemoved = false;
        }
    }

    public void hide() {
        super.hide();

        removeIcons();
    }

    /**
     * Shows the frame. On Windows, a frame that is not minimized is also brought to the
     * front, unless disabled with {@link #useToFront(boolean)} and this process is not in
     * the foreground.
     *
     * @see #hide
     */
    public void show() {
        restoreIcons();

        // Only minimized frames are exempt from toFront; the check is skipped entirely without
        // native support on Windows.
        boolean use = NativeJava.nativeLibraryExists() && PlatformInfo.isWindows();

        super.show();
        if (use && !(getState() == JFrame.ICONIFIED)) {
            if (fUseToFront || isThisProcessInForeground()) {
                toFront();
            }
        }
        MJUtilities.macActivateIgnoringOtherApps();
    }


    public void setVisible(boolean b) {
        if (!b) {
            fSaveFocusOwner = null;
        }

        // On the Blackdown VM, hiding the frame may change its state; restore it.
        if(!b && PlatformInfo.isBlackdownVM() && !PlatformInfo.isVersion118()) {
            // The state is read before hiding, so it can be put back if hiding changed it.
            int state = getState();
            super.setVisible(b);
            if (getState() != state) {
                setState(state);
            }
        }
        else {
            super.setVisible(b);
        }
    }

    /**
     * Returns the frame that contains the given component.
     *
     * @param comp The component.
     * @return The enclosing MJFrame, or <code>null</code> if the root is not an MJFrame.
     */
    public static MJFrame getFrame(Component comp) {
        Component root = SwingUtilities.getRoot(comp);
        return (root instanceof MJFrame) ? (MJFrame)root : null;
    }

    /**
     * Return the native Windows {@code HWND}, if available.
     * 
     * @return The active window handle, or 0 if unavailable
     */
    public long getHWnd(){
        return hWnd;
    }

    /**
     * Return the title given by the caller.
     *
     * @return The title specified for this frame.
     */
    public String getSpecifiedTitle() {
        return fTitle;
    }

    /**
     * Set the caption of this frame.
     *
     * @param title The text to be shown in this frame's title bar.
     */
    public void setTitle(String title) {
        fTitle = title;
        if (!fHasUniqueTitle) {
            super.setTitle(title);
        }
    }

    /**
     * Enables or disables closing this frame with the Escape key.
     *
     * @param b Whether Escape closes the frame.
     */
    public void setCloseOnEscapeEnabled(boolean b) {
        // Create the escape action the first time it is enabled.
        if(b && (fEscapeAction == null)) {
            // Created only on the first enable; disabling before that creates nothing.
            fEscapeAction = new MJWindow.EscapeAction();
            ((MJWindow.EscapeAction)fEscapeAction).attachTo(this);
        }

        if(fEscapeAction != null) {
            fEscapeAction.setEnabled(b);
        }
    }

    /**
     * @return <code>true</code> when the Escape key closes this frame.
     */
    public boolean isCloseOnEscapeEnabled() {
        return (fEscapeAction != null) && fEscapeAction.isEnabled();
    }
    
    /**
     * Marks the start of a drag resize; layouts are deferred until it ends unless
     * dynamic layout is active.
     */
    protected void beginDragResize() {
        fDragResizeInProgress = true;
    }

    /**
     * Marks the end of a drag resize and performs any deferred layout.
     *
     * @see #beginDragResize
     */
    protected void endDragResize() {
        fDragResizeInProgress = false;

        if (fLayoutPending) {
            doLayout();
        }
    }
    
    /**
     * @see #beginDragResize
     */
    public void doLayout() {
        if (fDragResizeInProgress && !isDynamicLayoutActive()) {
            // The layout is skipped and recorded for endDragResize, unless the toolkit lays out
            // continuously during resize.
            fLayoutPending = true;
        } 
        else {
            super.doLayout();
        }
    }

    protected boolean isDynamicLayoutActive() {
        return Toolkit.getDefaultToolkit().isDynamicLayoutActive();
    }
    
    private void updateNativeIcon(Image image) {
        fPreviousSmallIcon = NativeJava.setSmallIconImage(this, image, fPreviousSmallIcon);
    }

    /**
     * Obtains the native window handle on Windows, applies the title and any pending
     * small icon, and enables native events.
     */
    public void addNotify() {
        // The peer must exist before the native handle can be queried.
        super.addNotify();

        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            hWnd = NativeJava.getHWnd(this);

            // Clearing the flag lets setTitle replace the unique caption with the caller's title
            // once the native handle exists.
            fHasUniqueTitle = false;
            setTitle(fTitle);

            if (fPendingSmallIcon != null) {
                updateNativeIcon(fPendingSmallIcon);
                fPendingSmallIcon = null;
            }
        }

        // Enabled once per peer; dispose disables it and resets the flag so a later addNotify
        // enables it again.
        if (!fNativeEventsEnabled) {
            MJWindow.enableNativeEvents(this);
            fNativeEventsEnabled = true;
        }
    }

    /** Whether the frame was marked modal: it takes the focus and comes to the front then. */
    private boolean fModal;

    public boolean isModal() {
        return fModal;
    }

    public void setModal(boolean modal) {
        fModal = modal;
        if (modal) {
            requestFocusInWindow();
            toFront();
        }
    }

    public void dispose() {
        if (!fIsTemporaryDispose) {
            MJFullWindowRegistry.unregister(this);
        }
        fSaveFocusOwner = null;

        // Off the event dispatch thread, the actual dispose is done later on it.
        if (!SwingUtilities.isEventDispatchThread() && PlatformInfo.isVersion2()) {
            if (isVisible() && Thread.currentThread().getName().equals("main")) {
                setVisible(false);
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    superDispose();
                }
            });
        } else {
            superDispose();
        }

        if (fNativeEventsEnabled) {
            MJWindow.disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }

        // This is zeroed right away, even when superDispose is still queued on the event thread.
        // removeIcons then sees hWnd 0 and only stores null as the pending icon.
        hWnd = 0;
    }

    private void superDispose() {
        removeIcons();
        super.dispose();
    }

    /**
     * Native events are handled by MJWindow; all others by the superclass.
     */
    protected void processEvent(AWTEvent e) {
        if (e instanceof NativeEvent) {
            MJWindow.processNativeEvent(this, (NativeEvent)e);
        } 
        else {
            super.processEvent(e);
        }
    }

    /**
     * Brings this frame to the front, restoring it if it is minimized.
     */
    public void toFront() {
        if (!PlatformInfo.isMacintosh()) {
            if (this.isMinimized()) {
                // Restoring first, because raising a minimized frame would leave it minimized.
                setMinimized(false);
            }
            super.toFront();
        }
        else {
            if (isMinimized()) {
                // On the Mac a minimized frame is raised by windowDeiconified after it is
                // restored.
                setState(NORMAL);
            }
            else {
                // A deactivation within 300 ms from now re-raises the frame; see
                // WindowTracker.windowDeactivated.
                fToFrontTime = System.currentTimeMillis() + 300;
                // Handled by WindowTracker.windowDeiconified
                WindowEvent event = new WindowEvent(this, WindowEvent.WINDOW_DEICONIFIED);
                // The frame is raised through the same path as a real restore.
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
            }
        }
    }

    public boolean isMinimized() {
        return getState() == ICONIFIED;
    }

    public void setMinimized(boolean minimized) {
        setState(minimized ? ICONIFIED : NORMAL);
    }
    
    public boolean isMaximized() {
        // Both bits must be set; a frame maximized only horizontally (state 2) reports false.
        return (getExtendedState() & MAXIMIZE_BOTH) == MAXIMIZE_BOTH;
    }

    public void setMaximized(boolean maximized) {
        // Both values replace the whole extended state, so false also clears an ICONIFIED bit.
        setExtendedState(maximized ? MAXIMIZE_BOTH : NORMAL);
    }
    
    /**
     * @see #setRestoredSize(int, int)
     * @see #getRestoredLocation
     */
    public Dimension getRestoredSize() {
       return NativeJava.getRestoredSize(this);
    }

    /**
     * @see #getRestoredSize
     * @see #getRestoredLocation
     */
    public void setRestoredSize(Dimension dim) {
        NativeJava.setRestoredSize(this, dim);
    }

    /**
     * @see #getRestoredSize
     * @see #getRestoredLocation
     */
    public void setRestoredSize(int w, int h) {
        NativeJava.setRestoredSize(this, w, h);
    }

    /**
     * @see #getRestoredSize
     * @see #setRestoredLocation(int, int)
     */
    public Point getRestoredLocation() {
        return NativeJava.getRestoredLocation(this);
    }

    /**
     * @see #getRestoredSize
     * @see #getRestoredLocation
     */
    public void setRestoredLocation(Point p) {
        NativeJava.setRestoredLocation(this, p);
    }

    /**
     * @see #getRestoredSize
     * @see #getRestoredLocation
     */
    public void setRestoredLocation(int x, int y) {
        NativeJava.setRestoredLocation(this, x, y);
    }
    

    private void _setSmallIconImage(Image image) {
        // hWnd stays 0 until addNotify obtains it on Windows with the native library. Everywhere
        // else the image is only kept as pending.
        if (hWnd == 0) {
            // No native window yet; applied in addNotify.
            fPendingSmallIcon = image;
        }
        else {
            updateNativeIcon(image);
        }
    }

    /**
     * @see #setIconImage(Image)
     * @see #addNotify
     */
    public void setSmallIconImage(Image image) {
        fSmallIconImage = image;
        _setSmallIconImage(image);
    }

    /**
     * @see #setSmallIconImage(Image)
     */
    public void setIconImage(Image image) {
        // If a non-default icon arrives while the default small logo is still pending, the pending
        // logo is dropped so it is not applied in addNotify.
        if ( (image != getMatlabIcon().getImage()) && (fPendingSmallIcon == getSmallMatlabIcon().getImage()) ) {
            fPendingSmallIcon = null;
        }
        // A later hide/show cycle therefore restores no small icon unless setSmallIconImage is
        // called after this.
        fSmallIconImage = null;
        fIconImage = image;
        super.setIconImage(image);
    }


    /**
     * Caches the insets of the frame the first time they are available for its
     * resizability, unless it is maximized.
     */
    private void calculateMargins() {
        // The caches are static and shared by all frames. The first visible, non-maximized frame
        // of each resizability fills its cache, and null insets leave it unset so a later open
        // retries.
        if (isMaximized() || (isResizable() && sCachedInsetsCalculated)
                || (!isResizable() && sCachedNoresizeInsetsCalculated)) {
            return;
        }

        try {
            Insets insets = getInsets();

            if (insets != null) {
                if (isResizable()) {
                    sCachedInsetsCalculated = true;
                    sCachedInsets = insets;
                }
                else {
                    sCachedNoresizeInsetsCalculated = true;
                    sCachedNoresizeInsets = insets;
                }
            }
        }
        catch (Exception e) {
            // ignored
        }
    }

    /**
     * Returns the cached insets for resizable or non-resizable frames.
     */
    public static Insets getCachedInsets(boolean resizable) {
        // Returns null until a frame of that resizability has opened.
        return resizable ? sCachedInsets : sCachedNoresizeInsets;
    }

    /**
     * @see #toFront()
     */
    private void superToFront() {
        super.toFront();
    }


    private class ToFrontQueueEvent extends QueueEvent {
        public void dispatch() {
            superToFront();
            MJUtilities.macActivateIgnoringOtherApps();
        }
    }

    private class WindowTracker extends WindowAdapter {
        public void windowActivated(WindowEvent we) {
            fActive = true; 

            // Give focus back to the component that lost it on deactivation.
            if (fSaveFocusOwner != null) {
                fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_GAINED, true));
                fSaveFocusOwner = null;
            }
        }

        public void windowDeactivated(WindowEvent we) {
            fActive = false;

            MenuElement[] result = MenuSelectionManager.defaultManager().getSelectedPath();

            // Close an open menu that is not a popup menu.
            if ((result != null) && (result.length >= 1) && !(result[0] instanceof JPopupMenu)) {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                if ((we.getOppositeWindow() != null) && PlatformInfo.isWindows()) {
                    we.getOppositeWindow().toFront();
                }
            }

            // The frame lost activation inside the 300 ms window set by toFront, so it is raised
            // again through the event queue.
            if (System.currentTimeMillis() < fToFrontTime) {
                QueueEvent.postQueueEvent(new ToFrontQueueEvent());
            }

            if (PlatformInfo.isMacintosh() && (PlatformInfo.getVersion() < 6)) {
                // A synthetic FOCUS_LOST (non-temporary) is sent here, and windowActivated later
                // sends a temporary FOCUS_GAINED to the same component. setVisible(false) and
                // dispose clear the saved owner so no event goes to a hidden frame.
                fSaveFocusOwner = getMostRecentFocusOwner();
                if (fSaveFocusOwner != null) {
                    fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_LOST, false));
                }
            }
        }

        public void windowOpened(WindowEvent we) {
            if (isVisible()) {
                calculateMargins();
            }
        }

        public void windowClosing(WindowEvent e) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        public void windowIconified(WindowEvent e) {
            if (PlatformInfo.isWindows()) {
                // Dispose the window of an open popup menu when the frame is minimized.
                MenuElement[] result = MenuSelectionManager.defaultManager().getSelectedPath();
                if ((result != null) && (result.length >= 1) && (result[0] instanceof JPopupMenu)) {
                    Window popup = SwingUtilities.windowForComponent(((JPopupMenu)result[0]).getComponent());
                    if (popup != null) {
                        // Only popups in an owned window are disposed.
                        if (popup.getOwner() != null) {
                            popup.dispose();
                        }
                    }
                }
            }
        }

        public void windowDeiconified(WindowEvent e)
        {
            if((PlatformInfo.isMacintosh())&&isVisible()) {
                superToFront();
                MJUtilities.macActivateIgnoringOtherApps();
            }
            if(PlatformInfo.isWindows() && isActive()) {
                // Refresh the contents after the frame is restored.
                rootPane.revalidate();
                rootPane.repaint();
            }
        }
    }


    /**
     * Minimizes the frame with the menu shortcut key + M.
     */
    class MinimizeAction extends AbstractAction {
        static final String MINIMIZE_ACTION = "minimize-window";

        void attachTo(JFrame documentFrame) {
            attachTo(documentFrame.getRootPane());
        }

        private void attachTo(JRootPane documentPane) {
            final int kWHEN_IN_FOCUSED_WINDOW = JComponent.WHEN_IN_FOCUSED_WINDOW;
            InputMap defaultMap = documentPane.getInputMap(kWHEN_IN_FOCUSED_WINDOW);

            InputMap minimizeWindowMap = new ComponentInputMap(documentPane);
            // Chaining to the existing map keeps the root pane's other focused-window bindings
            // working.
            minimizeWindowMap.setParent(defaultMap);

            minimizeWindowMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, MJAbstractAction.MENU_SHORTCUT_KEY_MASK),
                                  MINIMIZE_ACTION);

            documentPane.setInputMap(kWHEN_IN_FOCUSED_WINDOW, minimizeWindowMap);

            ActionMap actionMap = documentPane.getActionMap();

            actionMap.put(MINIMIZE_ACTION, this);

            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            // Replaces the whole extended state, which also drops any maximized bits.
            MJFrame.this.setExtendedState(ICONIFIED);
        }
    }
}

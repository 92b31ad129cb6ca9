/*
 * Acts as the Java-side peer of one figure window. It owns a FigureClient that does the frame
 * work, a component container for uicontrols, and the state for window style, bounds, visibility
 * and listener lists. Most operations come in two parts: a doPre step runs on the calling thread,
 * checks which thread that is and records state, and a do step handed to HGUtils.invokeLater or
 * runOnEDT later applies that state to the client. Notifications from the client come back through
 * handleNotification into FigurePeerNotificationHandler, which turns window, key, mouse, paint and
 * docking events into FigurePeer*Event callbacks, most of them gated on fListenersEnabled, which
 * showing the figure sets and hiding clears. Requested bounds are stored in WindowRectHandler and
 * marked pending until the client's real bounds match. A style change or disposal needs the figure
 * hidden first, so those paths hide it before switching state.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerReplaceRunnable;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.Introspector;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class FigurePeer implements HGPeerQueueUser, FigureNotificationHandler, UIComponentParent {
    /**
     * Class-wide default for new peers: true only on Macintosh unless ulwc changes it. Each peer
     * copies it once, so a later ulwc call does not affect peers that already exist.
     */
    private static boolean sUseLightWeightContainer = PlatformInfo.isMacintosh();
    /**
     * Must be declared before fComponentContainer, because that field's initializer reads this
     * value through useLightWeightContainer(); moving this line below it would leave it false
     * there.
     */
    private boolean fUseLightWeightContainer = sUseLightWeightContainer;

    /**
     * Created in doPreInitializePeer and set to null by nullOutReferences during disposal, which
     * is why many methods, and runnables that may run after disposal, check it for null first.
     */
    public FigureClient fFigureClient;

    /**
     * Child container reference
     */
    private FigureComponentContainer fComponentContainer = new FigureComponentContainer(useLightWeightContainer());
    /**
     * The whole vector is handed to setClientToolBars after every add or remove, so the client
     * always sees the full list. It is set to null on disposal, which removeToolBar checks for.
     */
    private Vector fFigureToolBars = new Vector(5, 3);
    /**
     * Shared by all figures. A pending text edit is committed on any figure's mouse press and in
     * closeOpenMenus. Disposing any figure clears it.
     */
    private static EditTextPeer sCurrentEdit = null;
    private FigureWindowActiveState fFigWindowActiveState = new FigureWindowActiveState();
    private FigureMarginChangeListener fFigureMargineChangeListener = new FigureMarginChangeListener();
    private FigurePeerNotificationHandler fNotificationHandler = new FigurePeerNotificationHandler();

    /**
     * These two arrays are passed by reference to the WindowRectHandler below, so slots written
     * here, for example by doPreAdd, are seen by the handler without a copy. The array fields must
     * therefore be initialized before fWindowRectHandler.
     */
    private Component[] fJavaComponents = FigureJavaComponentListener.createComponentArray();
    private Dimension[] fJavaComponentPreferredSizes = FigureJavaComponentListener.createDimensionArray();
    private WindowRectHandler fWindowRectHandler = new WindowRectHandler(fJavaComponents, fJavaComponentPreferredSizes);
    /**
     * One hierarchy listener per slot of fJavaComponents, matched by index. cleanupJavaComponent
     * and doPreAdd attach and detach them by that index.
     */
    private FigureJavaComponentListener[] fJavaComponentListeners = FigureJavaComponentListener
            .createComponentListeners(fWindowRectHandler);
    /**
     * Set by doPreDisposeFigure on the calling thread before the dispose runnable runs, and
     * nothing here resets it.
     */
    private boolean fFigureIsBeingDestroyed = false;
    /**
     * Gates most event forwarding. enableListeners and disableListeners are its only writers, and
     * doSetFigureVisible calls them when the figure is shown or hidden.
     */
    private boolean fListenersEnabled = false;
    /**
     * Written by doPreSetTitle on the calling thread and read later by doSetTitle, so a run of
     * doSetTitle applies whatever title was stored last, not necessarily the one its own call
     * carried.
     */
    private String fTitle = "Figure";
    private static String sGroupName = "Figures";
    /**
     * Used as the peer's desktop when a constructor receives a null desktop.
     */
    private static Desktop sDesktop = MLDesktop.getInstance();
    private String fGroupName;
    private Desktop fDesktop;

    /**
     * Holds the last resizable state requested. show() applies it just before displaying, which
     * covers requests made while listeners were off and no do-step was scheduled.
     */
    private boolean fPendingResizeState = true;
    /**
     * True from the moment doSetWindowStyle switches to docked until show() completes the docked
     * display. While it is true, getContainerRect ignores the dock container and reports the
     * screen size.
     */
    private boolean fDockPending = false;
    private boolean fOffscreenRendering = false;
    private boolean fUnitTest = false;
    private static final int WINDOWSTYLE_UNSET = -1;
    private static final int WINDOWSTYLE_NORMAL = 0;
    private static final int WINDOWSTYLE_MODAL = 1;
    private static final int WINDOWSTYLE_DOCKED = 2;
    private static final int WINDOWSTYLE_DOCKED_HIDDEN = 3;
    /**
     * Starts unset. Only localSetWindowStyle writes it, and it must not change while the figure is
     * showing.
     */
    private int fCurrentWindowStyle = WINDOWSTYLE_UNSET;
    /**
     * Listener lists are created lazily and treated as copy-on-write: add and remove build a
     * modified clone and swap it in, so a fire method iterating an earlier vector is never
     * disturbed by a concurrent change.
     */
    private transient Vector figurePeerPaintListeners;
    private transient Vector figurePeerComponentListeners;
    private transient Vector figurePeerMouseListeners;
    private transient Vector figurePeerButtonMotionListeners;
    private transient Vector figurePeerKeyListeners;
    private transient Vector figurePeerAcceleratorKeyListeners;
    private transient Vector figurePeerFocusListeners;
    private transient Vector figurePeerWindowStyleListeners;
    private static final int sFirstMethodIndex = 0;
    /**
     * Method IDs given to HGPeerRunnable. Each value is also the index of its name in
     * sLogMessages, so new IDs must be appended in order and sLastMethodIndex moved to the new
     * last one.
     */
    protected static final int sAddComponent = 0;
    protected static final int sRemoveComponent = 1;
    protected static final int sSetFigureVisible = 2;
    protected static final int sDisposeFigure = 3;
    protected static final int sShowMenuBar = 4;
    protected static final int sHideMenuBar = 5;
    protected static final int sSetWindowRect = 6;
    protected static final int sSetWindowOuterRect = 7;
    protected static final int sSetWindowStyle = 8;
    protected static final int sSetWindowResizable = 9;
    protected static final int sSetTitle = 10;
    protected static final int sSetDockable = 11;
    protected static final int sCreateFigurePeer = 12;
    protected static final int sCauseExpose = 13;
    protected static final int sShowSeparator = 14;
    protected static final int sSetWindowCursor = 15;
    protected static final int sReplaceUicontrol = 16;
    protected static final int sSetGroupName = 17;
    protected static final int sSetDesktopGroup = 18;
    protected static final int sSetDefaultButton = 19;
    protected static final int sCreateFigureHidden = 20;
    private static final int sLastMethodIndex = sCreateFigureHidden;
    /**
     * Twenty-one names for IDs 0 to 20, in the same order as the constants; ID 14 is logged as
     * showTopSeparator.
     */
    private static final String[] sLogMessages = { "addComponent", "removeComponent", "setFigureVisible",
            "disposeFigure", "showMenuBar", "hideMenuBar", "setWindowRect", "setWindowOuterRect", "setWindowStyle",
            "setWindowResizable", "setTitle", "setDockable", "createFigurePeer", "causeExpose", "showTopSeparator",
            "setWindowCursor", "replaceUIcontrol", "setGroupName", "setDesktopGroup", "setDefaultButton",
            "createFigureHidden" };
    /**
     * Set once the native library has loaded. doPreInitializePeer uses it both to load only once
     * per class and to decide unit-test mode.
     */
    private static boolean sLibraryInitialized = false;
    private static Matlab sMatlab;
    private static Object[] sInterestCookies;
    /**
     * Set by doCauseExpose when it cannot paint yet, cleared by a window notification of type 2,
     * and replayed by causeExposeIfActive when the window opens or activates.
     */
    private boolean fWindowExposePending = false;

    /**
     * The close-request setting last asked for. It reaches the client only while listeners are
     * enabled, and enableListeners pushes it again each time they are turned on.
     */
    private boolean fCloseRequestEnabled = false;

    static {
        // Warms bean introspection for the peer classes before any instance exists.
        initializeFigurePeer();

        // A completion observer is registered only when a Matlab instance could be created. The
        // returned cookie is kept in sInterestCookies.
        if (Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab();
        }
        if (sMatlab != null) {
            sInterestCookies = new Object[1];
            sInterestCookies[0] = sMatlab.registerInterest(1, 67108864, new BreakpointDispatch());
        }
    }

    /**
     * Looks up the six peer classes once, caching each Class in its static field, and asks
     * Introspector for their bean info. classForName reports a missing class as
     * NoClassDefFoundError, an Error that the catch below does not take, so only Exceptions from
     * getBeanInfo are ignored.
     */
    private static void initializeFigurePeer() {
        try {
            Introspector
                    .getBeanInfo(figurePeerClass == null ? (figurePeerClass = classForName("com.mathworks.hg.peer.FigurePeer"))
                            : figurePeerClass);
            Introspector.getBeanInfo(menuPeerClass == null ? (menuPeerClass = classForName("com.mathworks.hg.peer.MenuPeer"))
                    : menuPeerClass);
            Introspector
                    .getBeanInfo(toolbarPeerClass == null ? (toolbarPeerClass = classForName("com.mathworks.hg.peer.ToolbarPeer"))
                            : toolbarPeerClass);
            Introspector
                    .getBeanInfo(toolToggleButtonPeerClass == null ? (toolToggleButtonPeerClass = classForName("com.mathworks.hg.peer.ToolToggleButtonPeer"))
                            : toolToggleButtonPeerClass);
            Introspector
                    .getBeanInfo(toolPushButtonPeerClass == null ? (toolPushButtonPeerClass = classForName("com.mathworks.hg.peer.ToolPushButtonPeer"))
                            : toolPushButtonPeerClass);
            Introspector.getBeanInfo(echoClass == null ? (echoClass = classForName("com.mathworks.hg.peer.Echo"))
                    : echoClass);
        } catch (Exception e) {
            // ignored
        }
    }

    public FigurePeer() {
        // The literal 0 is an int, so this selects the public (Desktop, int) constructor with a
        // null desktop and visual 0.
        this(null, 0);
    }

    /**
     * The private constructors pass WINDOWSTYLE_NORMAL as the visual argument. That is an int
     * value, not a style, so fCurrentWindowStyle stays unset either way.
     */
    private FigurePeer(Desktop dt, boolean unitTest) {
        initializePeer(dt, WINDOWSTYLE_NORMAL, unitTest);
    }

    private FigurePeer(boolean unitTest) {
        initializePeer(null, WINDOWSTYLE_NORMAL, unitTest);
    }

    public FigurePeer(int visual) {
        this(null, visual);
    }

    public FigurePeer(Desktop desktop, final int visual) {
        initializePeer(desktop, visual, false);
    }

    /**
     * The pre step runs synchronously inside the constructor and creates the client. The rest of
     * initialization is then handed to HGUtils.invokeLater, so the frame proxy and focus wiring
     * exist only after that runnable has run.
     */
    private final void initializePeer(Desktop desktop, final int visual, boolean unitTest) {
        if (doPreInitializePeer(desktop, visual, unitTest)) {
            final Desktop dt = desktop;
            HGUtils.invokeLater(new HGPeerRunnable(this, sCreateFigurePeer, 2) {
                public void run() {
                    doInitializePeer(dt, visual);
                }
            });
        }
    }

    /**
     * Runs during construction. getFigureClient is overridable, so a subclass override runs before
     * the subclass's own field initializers. A failure to load nativehg becomes an Error, which
     * aborts construction. The method always returns true.
     */
    boolean doPreInitializePeer(Desktop desktop, int visual, boolean unitTest) {
        boolean ok = true;

        if (!sLibraryInitialized && Matlab.isMatlabAvailable()) {
            try {
                System.loadLibrary("nativehg");
                sLibraryInitialized = true;
            } catch (UnsatisfiedLinkError e) {
                throw new Error("Failed to load nativehg");
            }
        }

        // At this point the group and title are still the defaults, "Figures" and "Figure".
        fFigureClient = getFigureClient(desktop, sGroupName, fTitle);

        // Set this peer as the notification successor of the client.
        fFigureClient.setNotificationSuccessor(this);
        fWindowRectHandler.setFigureClient(fFigureClient);
        fGroupName = sGroupName;
        fDesktop = (null != desktop ? desktop : sDesktop);

        // Unit-test mode is used only when asked for and the native library is not loaded, for
        // example when Matlab is unavailable.
        if (unitTest && !sLibraryInitialized) {
            fUnitTest = true;
        }

        fFigureClient.doPreInitializeClient(visual, useLightWeightContainer(), fUnitTest);
        return ok;
    }

    /**
     * Second half of initialization, run later by the runnable posted in initializePeer. It relies
     * on doPreInitializeClient having produced a frame proxy, and it passes the current
     * expose-pending flag so that an expose requested before this point is not lost.
     */
    void doInitializePeer(Desktop desktop, final int visual) {
        assert (fFigureClient.getFrameProxy() != null);
        fWindowRectHandler.setFrameProxy(fFigureClient.getFrameProxy());

        if (fComponentContainer == null) {
            throw new Error("Component Container not initialized.");
        }

        fFigureClient.setName("fClientProxy");
        // Focus gained by the client is redirected into the axis area through requestFocus.
        fFigureClient.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                FigurePeer.this.requestFocus();
            }
        });

        fFigureClient.doInitializeClient(useLightWeightContainer(), isWindowExposePending(), fComponentContainer);

        // Names the axis component from fTitle for accessibility. The name is refreshed again
        // whenever doSetTitle runs.
        setAccessibleFigureName(getAxisComponent());
    }

    /**
     * Hook that creates the client. It is called once from doPreInitializePeer, and a subclass may
     * override it to supply a different FigureClient.
     */
    protected FigureClient getFigureClient(Desktop desktop, String group, String title) {
        return new FigureClientProxy(desktop, group, useLightWeightContainer(), title);
    }

    /**
     * Completion observer registered with MATLAB; clears the modal stack on Windows and unblocks the AWT thread.
     */
    private static class BreakpointDispatch implements CompletionObserver {
        /**
         * On Windows the native modal stack is cleared first. On every platform the AWT thread is
         * then released from any wait held in FigureRenderLocker.
         */
        public void completed(int exitType, Object location) {
            if (PlatformInfo.isWindows()) {
                NativeJava.clearModalStack();
            }
            FigureRenderLocker.unblockAwtThread();
        }
    }

    /**
     * Request focus for the child container at the current figure's axis location.
     */
    void requestFocus() {
        // The null check covers calls that arrive after disposal has cleared the client.
        if (fFigureClient != null) {
            fFigureClient.requestFocusInAxis();
        }
    }

    public FigurePeer getUserParentFigure() {
        return this;
    }

    public int getUserLastMethodID() {
        return FigurePeer.getLastMethodIndex();
    }

    /**
     * Maps a method ID to its log name and returns null outside 0 to 20. For example, 14 gives
     * "showTopSeparator" and 21 gives null.
     */
    public String getUserMethodDescription(int i) {
        String description = null;
        if (i >= FigurePeer.sFirstMethodIndex && i <= FigurePeer.sLastMethodIndex) {
            description = FigurePeer.sLogMessages[i - FigurePeer.sFirstMethodIndex];
        }
        return description;
    }

    protected static int getLastMethodIndex() {
        return sLastMethodIndex;
    }

    private boolean isWindowActiveSinceLastShow() {
        return fFigWindowActiveState.isWindowActiveSinceLastShow();
    }

    void setWindowActiveSinceLastShow(boolean activeSinceLastShow) {
        fFigWindowActiveState.setWindowActiveSinceLastShow(activeSinceLastShow);
    }

    void setWindowExposePending(boolean pending) {
        fWindowExposePending = pending;
    }

    boolean isWindowExposePending() {
        return fWindowExposePending;
    }

    /**
     * Validate the figure client. Must be called from the event dispatch thread.
     */
    public void validateFigure() {
        // Throws when called from any other thread, and does nothing once the client has been
        // released.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call validateFigure from event dispatch thread");
        }
        if (fFigureClient != null) {
            fFigureClient.validateFigure();
        }
    }

    /**
     * Remove the <i>FigurePeerPaintListener</i> from the listener list.
     * 
     * @param listener
     *            FigurePeerPaintListener to be removed from the listener list.
     */
    synchronized public void removeFigurePeerPaintListener(FigurePeerPaintListener listener) {
        // Remove is a no-op when the list was never created or does not hold the listener.
        // Otherwise the list is cloned, changed and swapped in, leaving any vector being fired
        // untouched.
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerPaintListener", this);
        if (figurePeerPaintListeners == null) {
            return;
        } else if (!figurePeerPaintListeners.contains(listener)) {
            return;
        } else {
            Vector v = (Vector) (figurePeerPaintListeners.clone());
            v.removeElement(listener);
            figurePeerPaintListeners = v;
        }
    }

    /**
     * Add the <i>FigurePeerPaintListener</i> to the listener list.
     * 
     * @param listener
     *            FigurePeerPaintListener to be added to the listener list.
     */
    synchronized public void addFigurePeerPaintListener(FigurePeerPaintListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerPaintListener", this);
        // A duplicate add leaves the list unchanged, so each listener is called at most once per
        // event. The first add creates the list.
        Vector v = (figurePeerPaintListeners == null) ? new Vector(2) : (Vector) (figurePeerPaintListeners.clone());
        if (!v.contains(listener)) {
            v.addElement(listener);
            figurePeerPaintListeners = v;
        }
    }

    /**
     * Fire a paint event.
     * 
     * @param event
     *            <i>FigurePeerPaintEvent</i>
     */
    protected void fireFigurePeerPaintEvent(FigurePeerPaintEvent event) {
        // Not synchronized. It reads the current vector once into a local and iterates that
        // snapshot, which add and remove never change because they only swap in clones.
        DebugUtilities.logMessage(544, "FigurePeer.fireFigurePeerPaintEvent", this);
        if (figurePeerPaintListeners != null) {
            Vector listeners = figurePeerPaintListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((FigurePeerPaintListener) listeners.elementAt(i)).figurePeerPaintEvent(event);
            }
        }
    }

    /**
     * Remove the <i>FigurePeerComponentListener</i> from the listener list.
     * 
     * @param listener
     *            FigurePeerComponentListener to be removed from the listener list.
     */
    synchronized public void removeFigurePeerComponentListener(FigurePeerComponentListener listener) {
        // Same copy-on-write removal as the paint list. The component list receives the move and
        // resize events produced by handleMoveOrResize and clientDocked.
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerComponentListener", this);
        if (figurePeerComponentListeners == null) {
            return;
        } else if (!figurePeerComponentListeners.contains(listener)) {
            return;
        } else {
            Vector v = (Vector) (figurePeerComponentListeners.clone());
            v.removeElement(listener);
            figurePeerComponentListeners = v;
        }
    }

    /**
     * Add the <i>FigurePeerComponentListener</i> to the listener list.
     * 
     * @param listener
     *            FigurePeerComponentListener to be added to the listener list.
     */
    synchronized public void addFigurePeerComponentListener(FigurePeerComponentListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerComponentListener", this);
        // The first add creates the vector with capacity 2, and a duplicate add is ignored.
        Vector v = (figurePeerComponentListeners == null) ? new Vector(2) : (Vector) (figurePeerComponentListeners
                .clone());
        if (!v.contains(listener)) {
            v.addElement(listener);
            figurePeerComponentListeners = v;
        }
    }

    /**
     * Fire a component event.
     * 
     * @param event
     *            <i>FigurePeerComponentEvent</i>
     */
    protected void fireFigurePeerComponentEvent(FigurePeerComponentEvent event) {
        // Listeners receive the figure panel container as the event source, with the current
        // window rect and outer rect.
        DebugUtilities.logMessage(544, "FigurePeer.fireFigurePeerComponentEvent", this);
        if (figurePeerComponentListeners != null) {
            Vector listeners = figurePeerComponentListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((FigurePeerComponentListener) listeners.elementAt(i)).figurePeerComponentEvent(event);
            }
        }
    }

    /**
     * Remove the <i>FigurePeerFocusListener</i> from the listener list.
     * 
     * @param listener
     *            FigurePeerFocusListener to be removed from the listener list.
     */
    synchronized public void removeFigurePeerFocusListener(FigurePeerFocusListener listener) {
        // Focus listeners are kept in their own copy-on-write list, separate from the window
        // listeners held by fFigWindowActiveState.
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerFocusListener", this);
        if (figurePeerFocusListeners == null) {
            return;
        } else if (!figurePeerFocusListeners.contains(listener)) {
            return;
        } else {
            Vector v = (Vector) (figurePeerFocusListeners.clone());
            v.removeElement(listener);
            figurePeerFocusListeners = v;
        }
    }

    /**
     * Add the <i>FigurePeerFocusListener</i> to the listener list.
     * 
     * @param listener
     *            FigurePeerFocusListener to be added to the listener list.
     */
    synchronized public void addFigurePeerFocusListener(FigurePeerFocusListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerFocusListener", this);
        // A duplicate add is ignored.
        Vector v = (figurePeerFocusListeners == null) ? new Vector(2) : (Vector) (figurePeerFocusListeners.clone());
        if (!v.contains(listener)) {
            v.addElement(listener);
            figurePeerFocusListeners = v;
        }
    }

    /**
     * Fire a figure focus event.
     * 
     * @param event
     *            <i>FigurePeerFocusEvent</i>
     */
    protected void fireFigurePeerFocusEvent(FigurePeerFocusEvent event) {
        // Iterates the snapshot taken on entry, so listeners added during a fire are first called
        // on the next event.
        DebugUtilities.logMessage(544, "FigurePeer.fireFigurePeerFocusEvent", this);
        if (figurePeerFocusListeners != null) {
            Vector listeners = figurePeerFocusListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((FigurePeerFocusListener) listeners.elementAt(i)).figurePeerFocusEvent(event);
            }
        }
    }

    /**
     * Remove the <i>FigurePeerAcceleratorKeyListener</i> from the listener list.
     * 
     * @param listener
     *            FigurePeerAcceleratorKeyListener to be removed from the listener list.
     */
    synchronized public void removeFigurePeerAcceleratorKeyListener(FigurePeerAcceleratorKeyListener listener) {
        // Accelerator listeners are removed like the other lists. They are fired by keyPressed, at
        // most once per peer.
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerAcceleratorKeyListener", this);
        if (figurePeerAcceleratorKeyListeners == null) {
            return;
        } else if (!figurePeerAcceleratorKeyListeners.contains(listener)) {
            return;
        } else {
            Vector v = (Vector) (figurePeerAcceleratorKeyListeners.clone());
            v.removeElement(listener);
            figurePeerAcceleratorKeyListeners = v;
        }
    }

    /**
     * Add the <i>FigurePeerAcceleratorKeyListener</i> to the listener list.
     * 
     * @param listener
     *            FigurePeerAcceleratorKeyListener to be added to the listener list.
     */
    synchronized public void addFigurePeerAcceleratorKeyListener(FigurePeerAcceleratorKeyListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerAcceleratorKeyListener", this);
        // Created with capacity 1, unlike the other lists, which start at 2.
        Vector v = (figurePeerAcceleratorKeyListeners == null) ? new Vector(1)
                : (Vector) (figurePeerAcceleratorKeyListeners.clone());
        if (!v.contains(listener)) {
            v.addElement(listener);
            figurePeerAcceleratorKeyListeners = v;
        }
    }

    /**
     * Fire a FigurePeerAcceleratorKeyEvent.
     * 
     * @param event
     *            <i>KeyEvent</i>
     */
    protected void fireFigurePeerAcceleratorKeyEvent(KeyEvent event) {
        // The raw KeyEvent is passed through unchanged rather than wrapped in a figure event.
        DebugUtilities.logMessage(544, "FigurePeer.fireFigurePeerAcceleratorKeyEvent", this);
        if (figurePeerAcceleratorKeyListeners != null) {
            Vector listeners = figurePeerAcceleratorKeyListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((FigurePeerAcceleratorKeyListener) listeners.elementAt(i)).figurePeerAcceleratorKeyEvent(event);
            }
        }
    }

    /**
     * Remove the <i>FigurePeerKeyListener</i> from the listener list.
     * 
     * @param listener
     *            FigurePeerKeyListener to be removed from the listener list.
     */
    synchronized public void removeFigurePeerKeyListener(FigurePeerKeyListener listener) {
        // Key listeners receive pressed and released events only; keyTyped does not fire them.
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerKeyListener", this);
        if (figurePeerKeyListeners == null) {
            return;
        } else if (!figurePeerKeyListeners.contains(listener)) {
            return;
        } else {
            Vector v = (Vector) (figurePeerKeyListeners.clone());
            v.removeElement(listener);
            figurePeerKeyListeners = v;
        }
    }

    /**
     * Add the <i>FigurePeerKeyListener</i> to the listener list.
     * 
     * @param listener
     *            FigurePeerKeyListener to be added to the listener list.
     */
    synchronized public void addFigurePeerKeyListener(FigurePeerKeyListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerKeyListener", this);
        // A duplicate add is ignored, and the first add creates the vector.
        Vector v = (figurePeerKeyListeners == null) ? new Vector(2) : (Vector) (figurePeerKeyListeners.clone());
        if (!v.contains(listener)) {
            v.addElement(listener);
            figurePeerKeyListeners = v;
        }
    }

    /**
     * Fire a FigurePeerKeyEvent.
     * 
     * @param event
     *            <i>KeyEvent</i>
     */
    protected void fireFigurePeerKeyEvent(KeyEvent event) {
        // Called from keyPressed and keyReleased, each of which checks fListenersEnabled first.
        DebugUtilities.logMessage(544, "FigurePeer.fireFigurePeerKeyEvent", this);
        if (figurePeerKeyListeners != null) {
            Vector listeners = figurePeerKeyListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((FigurePeerKeyListener) listeners.elementAt(i)).figurePeerKeyEvent(event);
            }
        }
    }

    /**
     * Remove a FigurePeerMouseListener.
     * 
     * @param listener
     *            FigurePeerMouseListener
     */
    synchronized public void removeFigurePeerMouseListener(FigurePeerMouseListener listener) {
        // Mouse listeners receive pressed and released events from handleMouseEvent and the
        // synthetic press from notifyMousePress.
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerMouseListener", this);
        if (figurePeerMouseListeners == null) {
            return;
        } else if (!figurePeerMouseListeners.contains(listener)) {
            return;
        } else {
            Vector v = (Vector) (figurePeerMouseListeners.clone());
            v.removeElement(listener);
            figurePeerMouseListeners = v;
        }
    }

    /**
     * Add a FigurePeerMouseListener.
     * 
     * @param listener
     *            FigurePeerMouseListener
     */
    synchronized public void addFigurePeerMouseListener(FigurePeerMouseListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerMouseListener", this);
        // A duplicate add is ignored.
        Vector v = (figurePeerMouseListeners == null) ? new Vector(2) : (Vector) (figurePeerMouseListeners.clone());
        if (!v.contains(listener)) {
            v.addElement(listener);
            figurePeerMouseListeners = v;
        }
    }

    /**
     * Fire a FigurePeer generic MouseEvent.
     * 
     * @param event
     *            FigurePeerMouseEvent
     */
    private void fireFigurePeerMouseEvent(FigurePeerMouseEvent event) {
        // Private, unlike the other fire methods, so press and release events come only from this
        // class.
        DebugUtilities.logMessage(544, "FigurePeer.fireFigurePeerMouseEvent", this);
        if (figurePeerMouseListeners != null) {
            Vector listeners = figurePeerMouseListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((FigurePeerMouseListener) listeners.elementAt(i)).figurePeerMouseEvent(event);
            }
        }
    }

    /**
     * Remove the <i>FigurePeerButtonMotionListener</i> from the listener list.
     * 
     * @param listener
     *            FigurePeerButtonMotionListener to be removed from the listener list.
     */
    synchronized public void removeFigurePeerButtonMotionListener(FigurePeerButtonMotionListener listener) {
        // Motion listeners get dragged and moved events; the press and release events go to the
        // mouse listeners instead.
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerButtonMotionListener", this);
        if (figurePeerButtonMotionListeners == null) {
            return;
        } else if (!figurePeerButtonMotionListeners.contains(listener)) {
            return;
        } else {
            Vector v = (Vector) (figurePeerButtonMotionListeners.clone());
            v.removeElement(listener);
            figurePeerButtonMotionListeners = v;
        }
    }

    /**
     * Add the <i>FigurePeerButtonMotionListener</i> to the listener list.
     * 
     * @param listener
     *            FigurePeerButtonMotionListener to be added to the listener list.
     */
    synchronized public void addFigurePeerButtonMotionListener(FigurePeerButtonMotionListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerButtonMotionListener", this);
        // The first add creates the vector with capacity 2, and a duplicate add is ignored.
        Vector v = (figurePeerButtonMotionListeners == null) ? new Vector(2)
                : (Vector) (figurePeerButtonMotionListeners.clone());
        if (!v.contains(listener)) {
            v.addElement(listener);
            figurePeerButtonMotionListeners = v;
        }
    }

    /**
     * Fire a button motion event.
     * 
     * @param event
     *            FigurePeerMouseEvent
     */
    protected void fireFigurePeerButtonMotionEvent(FigurePeerMouseEvent event) {
        // Events reaching this method carry points already translated into figure coordinates by
        // handleMouseEvent.
        DebugUtilities.logMessage(544, "FigurePeer.fireFigurePeerButtonMotionEvent", this);
        if (figurePeerButtonMotionListeners != null) {
            Vector listeners = figurePeerButtonMotionListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((FigurePeerButtonMotionListener) listeners.elementAt(i)).figurePeerButtonMotionEvent(event);
            }
        }
    }

    /**
     * Remove a FigurePeerWindowListener.
     * 
     * @param listener
     *            FigurePeerWindowListener
     */
    synchronized public void removeFigurePeerWindowListener(FigurePeerWindowListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerWindowListener", this);
        // Window listeners are not kept here. Both add and remove go to fFigWindowActiveState,
        // which fires the open, close and activation events.
        fFigWindowActiveState.removeFigurePeerWindowListener(listener);
    }

    /**
     * Add a FigurePeerWindowListener.
     * 
     * @param listener
     *            FigurePeerWindowListener
     */
    synchronized public void addFigurePeerWindowListener(FigurePeerWindowListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerWindowListener", this);
        fFigWindowActiveState.addFigurePeerWindowListener(listener);
    }

    /**
     * Remove a FigurePeerWindowStyleListener.
     * 
     * @param listener
     *            FigurePeerWindowStyleListener
     */
    synchronized public void removeFigurePeerWindowStyleListener(FigurePeerWindowStyleListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.removeFigurePeerWindowStyleListener", this);
        // Window-style listeners learn of docking, undocking and the Ctrl-C exit from modal mode.
        if (figurePeerWindowStyleListeners == null) {
            return;
        } else if (!figurePeerWindowStyleListeners.contains(listener)) {
            return;
        } else {
            Vector v = (Vector) (figurePeerWindowStyleListeners.clone());
            v.removeElement(listener);
            figurePeerWindowStyleListeners = v;
        }
    }

    /**
     * Add a FigurePeerWindowStyleListener.
     * 
     * @param listener
     *            FigurePeerWindowStyleListener
     */
    synchronized public void addFigurePeerWindowStyleListener(FigurePeerWindowStyleListener listener) {
        DebugUtilities.logMessage(288, "FigurePeer.addFigurePeerWindowStyleListener", this);
        // A duplicate add is ignored.
        Vector v = (figurePeerWindowStyleListeners == null) ? new Vector(2)
                : (Vector) (figurePeerWindowStyleListeners.clone());
        if (!v.contains(listener)) {
            v.addElement(listener);
            figurePeerWindowStyleListeners = v;
        }
    }

    /**
     * Fire a FigurePeerWindowStyle event.
     * 
     * @param event
     *            FigurePeerWindowStyleEvent
     */
    protected void fireFigurePeerWindowStyleEvent(FigurePeerWindowStyleEvent event) {
        // The event carries the style constant, for example 2 for docked, as produced by
        // clientDocked.
        DebugUtilities.logMessage(544, "FigurePeer.fireFigurePeerWindowStyleEvent", this);
        if (figurePeerWindowStyleListeners != null) {
            Vector listeners = figurePeerWindowStyleListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((FigurePeerWindowStyleListener) listeners.elementAt(i)).figurePeerWindowStyleEvent(event);
            }
        }
    }

    /**
     * Disable the Figure listeners.
     */
    private void disableListeners() {
        // Idempotent: the flag makes a second call return at once. The margin and bounds listeners
        // are detached before the flag drops, and the client is told to stop close requests after
        // it drops.
        DebugUtilities.logMessage(288, "FigurePeer.disableListeners", this);
        if (!fListenersEnabled) {
            return;
        }
        fWindowRectHandler.removeMarginChangeListener(fFigureMargineChangeListener);
        removeAxesListeners();
        fListenersEnabled = false;
        fFigureClient.setCloseRequestEnabled(false);
        DebugUtilities.logMessage(256, "Listeners disabled", this);
    }

    private void removeAxesListeners() {
        removeAxesListeners(getAxisComponent());
    }

    /**
     * The component is only tested for null; otherwise it has no effect on what is disabled.
     */
    private void removeAxesListeners(Component ancestor) {
        if (ancestor != null) {
            fFigWindowActiveState.setFigureBoundsListenerEnabled(false);
        }
    }

    /**
     * The bounds listener is enabled only when an axis component exists and the window has already
     * opened. A call made before the window opens leaves it off.
     */
    private void addAxesListeners() {
        if (getAxisComponent() != null && fFigWindowActiveState.isWindowOpened()) {
            fFigWindowActiveState.setFigureBoundsListenerEnabled(true);
        }
    }

    /**
     * Mirror of disableListeners, and also idempotent. It restores the stored fCloseRequestEnabled
     * on the client, so a setting made while listeners were off takes effect here.
     */
    private void enableListeners() {
        DebugUtilities.logMessage(288, "FigurePeer.enableListeners", this);
        if (fListenersEnabled) {
            return;
        }
        addAxesListeners();
        fWindowRectHandler.addMarginChangeListener(fFigureMargineChangeListener);
        fListenersEnabled = true;
        fFigureClient.setCloseRequestEnabled(fCloseRequestEnabled);
        DebugUtilities.logMessage(32,
                new StringBuffer().append("fListenersEnabled ").append(fListenersEnabled).toString(), this);
        DebugUtilities.logMessage(256, "Listeners enabled", this);
    }

    /**
     * Log text for a style value. For example, 3 gives "(docked-hidden)" and any value outside -1
     * to 3 gives "(unknown)".
     */
    private String styleString(int style) {
        String rval = "(unknown)";
        switch (style) {
        case WINDOWSTYLE_UNSET:
            rval = "(unset)";
            break;
        case WINDOWSTYLE_NORMAL:
            rval = "(normal)";
            break;
        case WINDOWSTYLE_MODAL:
            rval = "(modal)";
            break;
        case WINDOWSTYLE_DOCKED:
            rval = "(docked)";
            break;
        case WINDOWSTYLE_DOCKED_HIDDEN:
            rval = "(docked-hidden)";
            break;
        default:
            break;
        }
        return rval;
    }

    /**
     * The only writer of fCurrentWindowStyle. It must run on the event dispatch thread while the
     * figure is not showing, or it throws. Setting the same style again returns early, and enabled
     * listeners are only logged, not refused.
     */
    private void localSetWindowStyle(int windowStyle) {
        DebugUtilities.logMessage(32, new StringBuffer().append(
                "FigurePeer.localSetWindowStyle ").append(styleString(windowStyle)).toString(), this);
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call localSetWindowStyle from event dispatch thread");
        }

        if (isShowing()) {
            throw new Error("Must call doSetFigureVisible(false) before calling localSetWindowStyle");
        }

        if (getWindowStyle() == windowStyle) {
            DebugUtilities.logMessage(16, "Ignoring setWindowStyle - style did not change", this);
            return;
        }

        if (fListenersEnabled) {
            DebugUtilities
                    .logMessage(
                            16,
                            "Didn't expect listeners enabled inside localSetWindowStyle - did you mean to call doSetWindowStyle?",
                            this);
        }

        fCurrentWindowStyle = windowStyle;
    }

    /**
     * Set the window style.
     */
    void setWindowStyle(final int windowStyle) {
        // The pre step checks the thread only when the style would actually change; the do step
        // hides, switches and reshows on the event dispatch thread.
        if (doPreSetWindowStyle(windowStyle)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetWindowStyle, 7) {
                public void run() {
                    doSetWindowStyle(windowStyle);
                }
            });
        }
    }

    int getWindowStyle() {
        return fCurrentWindowStyle;
    }

    boolean isWindowDocked() {
        // Docked-hidden counts as docked here, so bounds requests and context-menu offsets treat
        // it like a docked figure.
        return (getWindowStyle() == WINDOWSTYLE_DOCKED || getWindowStyle() == WINDOWSTYLE_DOCKED_HIDDEN);
    }

    void setResizable(final boolean resizableState) {
        // The pre step applies the state to the frame proxy and stores it immediately. It
        // schedules the do step only while listeners are enabled; otherwise show() applies the
        // stored state later.
        if (doPreSetWindowResizable(resizableState)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetWindowResizable, 7) {
                public void run() {
                    doSetWindowResizable(resizableState);
                }
            });
        }
    }

    /**
     * Set the line separator for the top of the component requesting it.
     * 
     * @param showsep
     *            <code>true</code> to show the top separator; <code>false</code> to hide it.
     */
    public void showTopSeparator(final boolean showsep) {
        // The client is looked up when the runnable runs, not when it is posted, so a figure
        // disposed in between only logs.
        HGUtils.invokeLater(new HGPeerRunnable(this, sShowSeparator, 7, false) {
            public void run() {
                if (fFigureClient != null) {
                    fFigureClient.showClientTopSeparator(showsep);
                    fFigureClient.getFrameProxy().repaint();
                } else {
                    DebugUtilities.logMessage(16,
                            "FigurePeer.showTopSeparator unsuccessful. No fFigureClient", this);
                }
            }
        });
    }

    /**
     * Add a uicontrol (Java component).
     * 
     * @param c
     *            component to be added to the container
     */
    public void addUIcontrol(final Component c, final int stackIndex) {
        runOnEDT(new Runnable() {
            public void run() {
                // Clamps the requested z-order index to the number of children. With 3 children, a
                // stackIndex of 10 becomes 3 and the control goes to the end, which AWT paints at
                // the bottom.
                int index = Math.min(fComponentContainer.getComponentCount(), stackIndex);
                fComponentContainer.add(c, null, index);
            }
        });
    }

    /**
     * Remove a uicontrol (Java component).
     * 
     * @param c
     *            Component (subclass) to be removed from the container
     */
    void removeUIcontrol(final Component c) {
        runOnEDT(new Runnable() {
            public void run() {
                fComponentContainer.remove(c);
            }
        });
    }

    /**
     * Replace a uicontrol (Java component).
     * 
     * @param oldPeer
     *            AbstractUicontrolPeer object to be removed from the container
     * @param newPeer
     *            AbstractUicontrolPeer object to be added to the container
     */
    void replaceUIcontrol(AbstractUicontrolPeer oldPeer, AbstractUicontrolPeer newPeer) {
        // The pre step runs on the calling thread. The replace runnable carries both peers and
        // hands them back, cast, to doReplaceUIcontrol.
        if (doPreReplaceUIcontrol(oldPeer, newPeer)) {
            HGUtils.invokeLater(new HGPeerReplaceRunnable(oldPeer, newPeer, 0, 6, true) {
                public void run() {
                    doReplaceUIcontrol((AbstractUicontrolPeer) getSourcePeer(), (AbstractUicontrolPeer) getTargetPeer());
                }
            });
        }
    }

    /**
     * Passes the old control's cached stack index to the new one, or -1 when there is no old peer,
     * so the new control can prepare for that slot. It always returns true.
     */
    boolean doPreReplaceUIcontrol(AbstractUicontrolPeer oldPeer, AbstractUicontrolPeer newPeer) {
        boolean ok = true;
        int cacheStackIndex = -1;
        if (null != oldPeer) {
            oldPeer.doPreRemoveControl();
            cacheStackIndex = oldPeer.getCachedControlStackIndex();
        }
        if (null != newPeer) {
            newPeer.doPreAddControl(this, cacheStackIndex);
        }
        return ok;
    }

    /**
     * The old control's live stack index is read before doRemoveControl runs, so the new control
     * is added at the position the old one held. With no old peer the new one goes to index 0, the
     * top.
     */
    void doReplaceUIcontrol(AbstractUicontrolPeer oldPeer, AbstractUicontrolPeer newPeer) {
        int stackIndex = 0;
        if (null != oldPeer) {
            stackIndex = oldPeer.getControlStackIndex();
            oldPeer.doRemoveControl();
        }
        if (null != newPeer) {
            newPeer.doAddControl(this, stackIndex);
        }
    }

    /**
     * Set the default pushbutton peer.
     * 
     * @param peer
     *            peer associated with uicontrol
     */
    void setDefaultButton(final PushButtonPeer peer) {
        if (doPreSetDefaultButton(peer)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetDefaultButton, 7) {
                public void run() {
                    doSetDefaultButton(peer);
                }
            });
        }
    }

    boolean doPreSetDefaultButton(PushButtonPeer peer) {
        boolean ok = true;
        DebugUtilities.logMessage(32, "FigurePeer.setDefaultButton ", this);
        return ok;
    }

    void doSetDefaultButton(PushButtonPeer peer) {
        // The instanceof test is also false for null, so a null peer ends in this Error rather
        // than a NullPointerException.
        if (!(peer instanceof PushButtonPeer)) {
            throw new Error("Incorrect uicontrol type specified");
        }
        // The component peer of a push button peer is expected to be a JButton, and the cast
        // throws if it is not.
        JButton b = (JButton) peer.getComponentPeer();
        fFigureClient.getFrameProxy().setDefaultButton(b);
    }

    public FigureChild addchild(Component comp) {
        DebugUtilities.logMessage(32, "FigurePeer.add(Component)", this);
        // Wraps the component and adds it at once on the calling thread; nothing is posted to a
        // queue.
        return addchild(new FigureChild(comp));
    }

    public FigureChild addchild(FigureChild fc) {
        DebugUtilities.logMessage(32, "FigurePeer.add(FigureChild)", this);
        // FigureChild performs the add against this peer's container directly.
        fc.add(this, fComponentContainer);
        return fc;
    }

    public void remove(FigureChild fc) {
        DebugUtilities.logMessage(32, "FigurePeer.remove(FigureChild)", this);
        fc.remove(this, fComponentContainer);
    }

    public Component addchild(final Component comp, final String axesCompFlag) {
        DebugUtilities.logMessage(32, "FigurePeer.add(Component,String)", this);
        // The pre step registers the component in its constraint slot at once, and only the
        // content-pane add is deferred. The component is returned before it has actually been
        // added.
        if (doPreAdd(comp, axesCompFlag)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sAddComponent, 4, false) {
                public void run() {
                    doAdd(comp, axesCompFlag);
                }
            });
        }
        return comp;
    }

    public void remove(final Component c) {
        DebugUtilities.logMessage(32, "FigurePeer.remove(Component)", this);
        // Resolves the component's parent when the runnable runs. An HGContainer wrapper that is a
        // direct child of the container is removed together with the component. A component held
        // directly by the content pane loses its slot and is removed. When the client is already
        // gone, this only logs. Any other case does nothing.
        HGUtils.invokeLater(new HGPeerRunnable(this, sRemoveComponent, 5, false) {
            public void run() {
                if (c.getParent() instanceof HGContainer) {
                    Container parent = c.getParent();
                    if (parent != null && parent.getParent() == fComponentContainer) {
                        parent.remove(c);
                        fComponentContainer.remove(parent);
                    } else {
                        // The container has been cleaned or passed
                        // an unknown component.
                        DebugUtilities.logMessage(16, new StringBuffer().append(
                                "Unknown component passed to remove: ").append(c).toString(), this);
                    }
                } else if (fFigureClient != null) {
                    if (c.getParent() == fFigureClient.getContentPane()) {
                        cleanupJavaComponent(c);
                        fFigureClient.getContentPane().remove(c);
                    }
                } else {
                    // The container has been cleaned or passed
                    // an unknown component.
                    DebugUtilities.logMessage(16,
                            new StringBuffer().append("Unknown component passed to remove: ").append(c).toString(),
                            this);
                }
            }
        });
    }

    public void remove(final UIPanel c) {
        DebugUtilities.logMessage(32, "FigurePeer.remove(UIPanel)", this);
        HGUtils.invokeLater(new HGPeerRunnable(this, sRemoveComponent, 5, false) {
            public void run() {
                // The panel removes itself from the container, on the posted runnable.
                c.removeFrom(fComponentContainer);
            }
        });
    }

    public UIPanel add(final Component comp) {
        DebugUtilities.logMessage(32, "FigurePeer.mbcadd(Component", this);
        // The panel wrapper is created on the calling thread and returned at once, while placing
        // it in the container is deferred to the posted runnable.
        final UIPanel panel = new UIPanel(this, comp, null);
        if (doPreAdd(comp)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sAddComponent, 4, false) {
                public void run() {
                    doAdd(panel, comp);
                }
            });
        }
        return panel;
    }

    /**
     * Set the cursor.
     * 
     * @param c
     *            AWT cursor to be set on the figure client
     */
    void setCursor(final Cursor c) {
        DebugUtilities.logMessage(32, "FigurePeer.setCursor", this);
        // The cursor is applied when the runnable runs and is dropped if the client has been
        // released by then.
        HGUtils.invokeLater(new HGPeerRunnable(this, sSetWindowCursor, 7) {
            public void run() {
                if (fFigureClient != null) {
                    fFigureClient.setCursor(c);
                }
            }
        });
    }

    void addToolBar(JToolBar jToolBar) {
        DebugUtilities.logMessage(32, "FigurePeer.addToolBar", this);
        // Runs on the calling thread. Vector.add does not check for duplicates, so adding the same
        // toolbar twice stores it twice.
        fFigureToolBars.add(jToolBar);
        fFigureClient.setClientToolBars(fFigureToolBars);
        setAccessibleToolbarName(jToolBar);
    }

    void removeToolBar(JToolBar jToolBar) {
        DebugUtilities.logMessage(32, "FigurePeer.removeToolBar", this);
        // After disposal the list is null and removal is skipped.
        if (fFigureToolBars == null) {
            return;
        }
        fFigureToolBars.remove(jToolBar);
        // The toolbar may have no window ancestor (e.g. when docked).
        Window toolbarWindow = SwingUtilities.getWindowAncestor(jToolBar);

        fFigureClient.setClientToolBars(fFigureToolBars);
        // Dispose a separate window that held the toolbar.
        if (toolbarWindow != null && toolbarWindow != fFigureClient.getWindow()) {
            toolbarWindow.dispose();
        }
    }

    MJMenuBar getMenuBar() {
        DebugUtilities.logMessage(32, "FigurePeer.getMenuBar", this);
        MJMenuBar mb = null;
        if (fFigureClient != null) {
            // The accessible name is reapplied on every call, so it follows the latest title.
            mb = fFigureClient.getMenuBar();
            setAccessibleMenubarName(mb);
        }
        return mb;
    }

    /**
     * Show context menu.
     * 
     * @param popup
     *            JPopupMenu - Expect the caller to have added the items.
     * @param x
     *            x coordinate relative to the <i>component</i>.
     * @param y
     *            y coordinate relative to the <i>component</i>.
     */
    void showContextmenu(final JPopupMenu popup, int x, int y) {
        Point eventPoint = new Point(x, y);
        // For a docked figure the offsets cancel to subtracting the container location. With the
        // container at (10,20), a point (100,50) becomes (90,30). For docked-hidden,
        // getDrawableRect adds no offset, so the point is unchanged.
        if (isWindowDocked()) {
            Rectangle drawable = getDrawableRect();
            eventPoint.translate(-drawable.x, -drawable.y);
            Rectangle rect = getWindowRect();
            eventPoint.translate(rect.x, rect.y);
        }
        fWindowRectHandler.moveContainerPointToClientPoint(fFigureClient.getLocation(), eventPoint);
        // Shown relative to fComponentContainer after the handler has converted the point into
        // that space.
        popup.show(fComponentContainer, eventPoint.x, eventPoint.y);
    }

    /**
     * Set the the java frame title. This set the <i>fTitle</i> field to the <i>title</i> string and then sets the frame
     * title.
     * 
     * @param title
     *            frame title
     * @see #doSetTitle()
     */
    void setTitle(final String title) {
        // The title is stored by the pre step. The do step reads the field rather than this
        // argument, so two quick calls both end up applying the second title.
        if (doPreSetTitle(title)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetTitle, 7) {
                public void run() {
                    doSetTitle();
                }
            });
        }
    }

    boolean doPreSetTitle(String title) {
        boolean ok = true;
        // Throws when called on the event dispatch thread; setTitle must come from another thread.
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call setTitle from MATLAB thread");
        }
        DebugUtilities.logMessage(32, new StringBuffer().append("FigurePeer.setTitle ").append(
                title).toString(), this);
        fTitle = title;
        return ok;
    }

    /**
     * Do the operation set the frame title.
     * 
     * @see #setTitle(String)
     */
    void doSetTitle() {
        // The accessible name is refreshed with the title, since setAccessibleFigureName also
        // reads fTitle.
        fFigureClient.setClientTitle(fTitle);
        setAccessibleFigureName(getAxisComponent());
    }

    void setDockable(final boolean dockableState) {
        if (doPreSetDockable(dockableState)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetDockable, 7) {
                public void run() {
                    doSetDockable(dockableState);
                }
            });
        }
    }

    boolean doPreSetDockable(boolean enabled) {
        boolean ok = true;
        // Like setTitle, this must not be called on the event dispatch thread. The pre step
        // records nothing, so the do step applies the argument it captured.
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call setDockable from MATLAB thread");
        }
        DebugUtilities.logMessage(32, "FigurePeer.setDockable", this);
        return ok;
    }

    void doSetDockable(boolean enabled) {
        fFigureClient.setClientDockable(enabled);
    }

    void setCloseRequestEnabled(boolean closeRequestEnabled) {
        fCloseRequestEnabled = closeRequestEnabled;
        // The client is only updated while listeners are enabled.
        if (fListenersEnabled) {
            // The stored value still takes effect later, because enableListeners pushes
            // fCloseRequestEnabled to the client.
            fFigureClient.setCloseRequestEnabled(closeRequestEnabled);
        }
    }

    void vetoFigureClose() {
        fFigureClient.vetoClientClose();
    }

    public ImageIcon getFigureIcon() {
        // Reads a static icon from FigureClientProxy, not the one set on this peer's client
        // through setFigureIcon.
        return FigureClientProxy.getClientIcon();
    }

    public void setFigureIcon(ImageIcon icon) {
        fFigureClient.setClientIcon(icon);
    }

    /**
     * Set the group name of the figure.
     * 
     * @param gname
     *            Group name string.
     */
    public void setGroupName(final String gname) {
        // The name is stored by the pre step, and the do step moves the client using the stored
        // field.
        if (doPreSetGroupName(gname)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetGroupName, 7) {
                public void run() {
                    doSetGroupName(gname);
                }
            });
        }
    }

    boolean doPreSetGroupName(String gname) {
        DebugUtilities.logMessage(32, "FigurePeer.setGroupName", this);
        boolean ok = true;
        fGroupName = gname;
        return ok;
    }

    /**
     * Listeners are switched off while the client changes group and switched back on afterwards,
     * even if they were off before this call. isShowing is read between the two steps.
     */
    void doSetGroupName(String gname) {
        disableListeners();
        fFigureClient.setGroupName(fGroupName, isShowing());
        enableListeners();
    }

    public String getGroupName() {
        return fGroupName;
    }

    public void setDesktopGroup(final Desktop newDT, final String gname) {
        if (doPreSetDesktopGroup(newDT, gname)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetDesktopGroup, 7) {
                public void run() {
                    doSetDesktopGroup(newDT, gname);
                }
            });
        }
    }

    /**
     * Both the desktop and the group are stored at once, so getDesktop and getGroupName report the
     * new values before the client has moved.
     */
    boolean doPreSetDesktopGroup(Desktop desktop, String gname) {
        DebugUtilities.logMessage(32, "FigurePeer.setDesktopGroup", this);
        boolean ok = true;
        fDesktop = desktop;
        fGroupName = gname;
        return ok;
    }

    void doSetDesktopGroup(Desktop newDT, String gname) {
        disableListeners();
        // Passes the stored fields to the client, not the runnable's arguments, and toggles
        // listeners the same way as doSetGroupName.
        fFigureClient.setGroupName(fDesktop, fGroupName, isShowing());
        enableListeners();
    }

    public Desktop getDesktop() {
        return fDesktop;
    }

    /**
     * Get the extended button from the <i>MouseEvent</i>. Pressing buttons 1 and 3 together maps to button 2.
     * 
     * @param e
     *            <i> MouseEvent</i>
     */
    private int getButtonEx(MouseEvent e) {
        int button = e.getButton();
        int mod = e.getModifiersEx();
        if ((mod & 0) != 0) {
            button = MouseEvent.BUTTON2;
        } else if ((((button == MouseEvent.BUTTON1) && ((mod & MouseEvent.BUTTON3_DOWN_MASK) != 0))) || // B1 with B3 held
                ((button == MouseEvent.BUTTON3) && ((mod & MouseEvent.BUTTON1_DOWN_MASK) != 0))) { // B3 with B1 held
            button = MouseEvent.BUTTON2;
        }
        return button;
    }

    /**
     * Handles the peer methods for mouse events.
     * 
     * @param e
     *            <i>MouseEvent</i>
     */
    private void handleMouseEvent(MouseEvent e) {
        handleMouseEvent(e, null);
    }

    private void handleMouseEvent(MouseEvent e, Point p) {
        // A press commits any open text edit and moves focus into the axis, whether or not
        // listeners are enabled.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            if (null != sCurrentEdit) {
                sCurrentEdit.commitChange(); // transfer text in editField to
                // uicontrol edit cell
            }
            requestFocus();
        }
        if (p == null) {
            // MouseEvent.getPoint returns a new Point, so the translations below do not change the
            // event. A point passed in by delegateMouseEvent is changed in place.
            p = e.getPoint();
        }
        // Moves the point by the client rect's origin. A point (5,5) with the rect at (100,200)
        // becomes (105,205). Only the docked style, not docked-hidden, also adds the container
        // location.
        p.translate(fWindowRectHandler.getBounds().x, fWindowRectHandler.getBounds().y);

        if (getWindowStyle() == WINDOWSTYLE_DOCKED) {
            Point containerLocation = fFigureClient.getContainerLocation();
            p.translate(containerLocation.x, containerLocation.y);
        }

        if (fListenersEnabled) {
            int buttonEx = getButtonEx(e);
            FigurePeerMouseEvent event = new FigurePeerMouseEvent(e.getComponent(), buttonEx, e.getID(), e.getWhen(),
                    p.x, p.y, e.getModifiers(), e.getClickCount(), e.isPopupTrigger());
            // Press and release go to the mouse listeners, drag and move go to the motion
            // listeners, and clicked, entered and exited events are dropped.
            switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
            case MouseEvent.MOUSE_RELEASED:
                fireFigurePeerMouseEvent(event);
                break;
            case MouseEvent.MOUSE_DRAGGED:
            case MouseEvent.MOUSE_MOVED:
                fireFigurePeerButtonMotionEvent(event);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Provided so that the text field can notify peer when it is being displayed.
     * 
     * @param etPeer
     *            current CellEditor
     */
    static void setCurrentEdit(EditTextPeer etPeer) {
        // Null is rejected so that clearing always goes through clearCurrentEdit, which checks
        // ownership.
        if (etPeer == null) {
            throw new Error("use clearCurrentEdit instead.");
        }
        sCurrentEdit = etPeer;
    }

    /**
     * Provided so that the text field can clear edit field it was displaying.
     * 
     * @param etPeer
     *            current CellEditor
     */
    static void clearCurrentEdit(EditTextPeer etPeer) {
        if (etPeer == null) {
            throw new Error("must not pass null to clearCurrentEdit");
        }
        // Only the editor that is current can clear itself, so an older editor finishing late
        // cannot clear a newer one.
        if (etPeer != sCurrentEdit) {
            return;
        }
        sCurrentEdit = null;
    }

    static EditTextPeer getCurrentEdit() {
        return sCurrentEdit;
    }

    /**
     * Pairs move and resize notifications. The first of a pair records its kind, starts a one-shot
     * 300 ms timer that replays the other kind through handleMoveOrResize, and returns true to
     * hold back the event. When the second kind arrives, from the real event or the timer, all
     * timers stop, both flags reset, and false lets the event fire.
     */
    private boolean delayEventDispatch(boolean isMove) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call setDockable from EventDispatchThread thread");
        }

        if (isMove) {
            // A move arriving while size is already recorded completes the pair, so the resize
            // branch below is skipped.
            fHMOR_gotMove = true;
        } else {
            fHMOR_gotSize = true;
        }

        if (!fHMOR_gotSize) {
            AbstractAction actionListener = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handleMoveOrResize(false);
                }
            };
            Timer timer = new Timer(300, actionListener);
            timer.setRepeats(false);
            timer.start();
            fHMDR_timers.add(timer);
            return true;

        } else if (!fHMOR_gotMove) {
            AbstractAction actionListener = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handleMoveOrResize(true);
                }
            };
            Timer timer = new Timer(300, actionListener);
            timer.setRepeats(false);
            timer.start();
            fHMDR_timers.add(timer);
            return true;

        } else {
            // Pending timers are stopped so that an early real event is not followed by a
            // synthetic duplicate from its timer.
            int len = fHMDR_timers.size();
            for (int i = 0; i < len; i++) {
                ((Timer) fHMDR_timers.get(i)).stop();
            }
            fHMDR_timers.removeAllElements();
            fHMOR_gotMove = false;
            fHMOR_gotSize = false;
        }
        return false;
    }

    /**
     * Pairing flags for delayEventDispatch. If a replayed call returns early in handleMoveOrResize
     * before reaching delayEventDispatch, they stay set until a later call completes the pair.
     */
    private boolean fHMOR_gotSize = false;
    private boolean fHMOR_gotMove = false;
    private transient Vector fHMDR_timers = new Vector();
    private MoveResizeDispatchHandler fMoveResizeDispatchHandler = new MoveResizeDispatchHandler();
    private LocationSizeSetHandler fLocationSizeSetHandler = new LocationSizeSetHandler();
    /**
     * Start of the current wait in isWindowShowing; 0 means no wait is running.
     */
    private long fLastFalseReturnTime = 0L;

    /**
     * Updates the stored client rect from the client's live location and size, then fires a
     * component event once delayEventDispatch allows it. It returns false when nothing was
     * recorded and true otherwise, including when the event is held back.
     */
    private boolean handleMoveOrResize(boolean isMove) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call handleMoveOrSize from event dispatch thread");
        }

        if (!fListenersEnabled) {
            return false;
        }

        if (!isShowing()) {
            return false;
        }

        if (!isWindowActiveSinceLastShow()) {
            return false;
        }

        // Undocked figures are ignored while the dispatch handler is off, which includes every
        // snapWindowBounds update and the time before the first snap completes. Docked figures
        // skip this check.
        if (!isWindowDocked() && !fMoveResizeDispatchHandler.isEnabled()) {
            return false;
        }

        Point p = new Point(0, 0);

        // Converting the client origin (0,0) gives the client's position in container coordinates,
        // which becomes the stored location.
        fWindowRectHandler.moveClientPointToContainerPoint(fFigureClient.getLocation(), p);
        fWindowRectHandler.setLocation(p);

        // Keep the panel container at least 1x1 pixels.
        Dimension sd = fFigureClient.getFigurePanelContainer().getSize();
        boolean setSize = false;
        // A panel of 0 by 300 becomes 1 by 300, and the container itself is resized to match.
        if (sd.width < 1) {
            sd.width = 1;
            setSize = true;
        }
        if (sd.height < 1) {
            sd.height = 1;
            setSize = true;
        }
        if (setSize) {
            fFigureClient.getFigurePanelContainer().setSize(sd);
        }

        fWindowRectHandler.setSize(sd);

        // Fire only once both a move and a resize have been seen.
        if (!delayEventDispatch(isMove)) {
            // The event kind follows the call that completed the pair, so a resize replayed by the
            // timer is reported as COMPONENT_RESIZED.
            fireFigurePeerComponentEvent(new FigurePeerComponentEvent(fFigureClient.getFigurePanelContainer(),
                    isMove ? ComponentEvent.COMPONENT_MOVED : ComponentEvent.COMPONENT_RESIZED,
                    getWindowRect(), getWindowOuterRect()));
        }
        return true;
    }

    private boolean isWindowActive() {
        return fFigWindowActiveState.isWindowActive();
    }

    private void causeExposeIfActive() {
        // Only the pending flag is checked here; doCauseExpose checks showing and activation
        // itself and sets the flag again if the window still cannot paint.
        if (isWindowExposePending()) {
            doCauseExpose(null);
        }
    }

    /*
     * Set the drawable rect; same as setWindowRect.
     * 
     * @param x top
     * 
     * @param y left
     * 
     * @param w width
     * 
     * @param h height
     */
    void setDrawableRect(int x, int y, int w, int h) {
        // Delegates unchanged; drawable and window rect are set the same way.
        setWindowRect(x, y, w, h);
    }

    void setWindowRect(final int x, final int y, final int w, final int h) {
        // The pre step stores the bounds even when the figure is hidden, but only a visible,
        // undocked figure is snapped to them here.
        if (doPreSetWindowRect(x, y, w, h)) {
            // at the end of doPreSetWindowRect, bounds will have been saved.
            snapWindowBounds(false);
        }
    }

    void setWindowOuterRect(final int x, final int y, final int w, final int h) {
        // Same flow as setWindowRect, except the outer rect is first converted to a client rect.
        if (doPreSetWindowOuterRect(x, y, w, h)) {
            // at the end of doPreSetWindowOuterRect, bounds will have been saved.
            snapWindowBounds(false);
        }
    }

    /*
     * While the figure is showing, check on the EDT whether a pending location or size set has been applied to the
     * client bounds.
     */
    private void recheckPendingLocationOrSizeOnEDT() {
        // Skipped while hidden. The client bounds are read on the event dispatch thread when the
        // runnable runs.
        if (isShowing()) {
            runOnEDT(new Runnable() {
                public void run() {
                    recheckPendingLocationOrSize(fFigureClient.getBounds());
                }
            });
        }
    }

    private void recheckPendingLocationOrSize(Rectangle bounds) {
        recheckPendingLocationOrSize(bounds, 0);
    }

    /**
     * Compares the outer rect derived from the stored client rect with the client's actual bounds.
     * A notification id of 0 can clear either pending flag, COMPONENT_RESIZED only the size flag,
     * and COMPONENT_MOVED only the location flag. For example, an expected (100,100,400,300)
     * against actual (100,100,400,280) clears location but leaves size pending.
     */
    private void recheckPendingLocationOrSize(Rectangle bounds, int notificationId) {
        if (fLocationSizeSetHandler.isSizeSetPending() || fLocationSizeSetHandler.isLocationSetPending()) {
            Rectangle clientRect = fWindowRectHandler.getBounds();
            Rectangle windowRect = fWindowRectHandler.getOuterRectFromClientRect(clientRect);

            if ((windowRect.width == bounds.width) && (windowRect.height == bounds.height)) {
                if ((notificationId == ComponentEvent.COMPONENT_RESIZED)
                        || (notificationId == 0)) {
                    fLocationSizeSetHandler.setSizeSetPending(false);
                }
            }

            if ((windowRect.x == bounds.x) && (windowRect.y == bounds.y)) {
                if ((notificationId == ComponentEvent.COMPONENT_MOVED)
                        || (notificationId == 0)) {
                    fLocationSizeSetHandler.setLocationSetPending(false);
                }
            }
        }
    }

    private void doCreateFigureHidden() {
        // A modal figure becomes modal before being shown hidden. A docked figure only prints a
        // message, and unset or docked-hidden styles do nothing.
        switch (getWindowStyle()) {
        case WINDOWSTYLE_MODAL:
            fFigureClient.getFrameProxy().setModal(true);
            // deliberate fall through to set visible
        case WINDOWSTYLE_NORMAL:
            fFigureClient.showClientHidden();
            break;
        case WINDOWSTYLE_DOCKED:
            System.out
                    .println("Creating an invisible figure frame is currently not supported for docked figures");
            break;
        default:
            break;
        }
    }

    boolean doPreCreateFigureHidden() {
        boolean ok = true;
        DebugUtilities.logMessage(32, "FigurePeer.createFigureHidden", this);
        return ok;
    }

    private void createFigureHidden() {
        if (doPreCreateFigureHidden()) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sCreateFigureHidden, 9) {
                public void run() {
                    doCreateFigureHidden();
                }
            });
        }
    }

    /**
     * Runs on the event dispatch thread, immediately when already there. The dispatch handler is
     * off during the forced update, so move and resize notifications delivered meanwhile are
     * ignored for undocked figures. updateForce receives the negation of includeDecorations.
     */
    private void snapWindowBounds(final boolean includeDecorations) {
        runOnEDT(new Runnable() {
            public void run() {
                fMoveResizeDispatchHandler.disableMoveOrSize();
                fWindowRectHandler.updateForce(!includeDecorations);
                fMoveResizeDispatchHandler.enableMoveOrSize();
            }
        });
    }

    private void nonDockedShow() {
        DebugUtilities.logMessage(32, "FigurePeer.nonDockedShow()", this);
        // The client location is reset to an external zero placement before the outer rect is
        // computed, so the outer rect comes from the stored client rect alone.
        fWindowRectHandler.setClientLocation(DTLocation.createExternal(0, 0, 0, 0));
        Rectangle r = getWindowOuterRect();
        DTLocation location = DTLocation.createExternal(r.x, r.y, r.width, r.height);
        // After showing at the stored outer rect, the window is snapped again and focus is moved
        // into the axis.
        fFigureClient.showClient(location);
        snapWindowBounds(false);
        requestFocus();
    }

    private void show() {
        DebugUtilities.logMessage(32, "FigurePeer.show()", this);
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call show from event dispatch thread");
        }

        // Apply the pending resizable state before showing
        doSetWindowResizable(fPendingResizeState);

        DTLocation location;
        switch (getWindowStyle()) {
        // Docked-hidden first switches to docked. That is possible because the figure is not
        // showing yet, and the case then falls through to the docked display.
        case WINDOWSTYLE_DOCKED_HIDDEN:
            doSetWindowStyle(WINDOWSTYLE_DOCKED);
        case WINDOWSTYLE_DOCKED:
            DebugUtilities.logMessage(1024, "Docked: Show Client", this);
            // Docked Internal
            location = DTLocation.createInternal(-1, -1);
            fWindowRectHandler.setClientLocation(location);
            fFigureClient.showClient(location);
            // Docked figures are always made resizable, whatever fPendingResizeState says.
            fFigureClient.getFrameProxy().setResizable(true);
            fDockPending = false;
            break;
        case WINDOWSTYLE_MODAL:
            fFigureClient.getFrameProxy().setModal(true);
            // deliberate fall through to set visible
        case WINDOWSTYLE_NORMAL:
            nonDockedShow();
            break;
        default:
            // Reached for the unset style, which is what a peer has until a style is set.
            DebugUtilities.logMessage(16, "5 Unrecognized window style: " + getWindowStyle(), this);
            break;
        }
        // Already on the event dispatch thread, so this runs at once. When the client reports a
        // native handle of -1, the axis component is painted with a null Graphics.
        runOnEDT(new Runnable() {
            public void run() {
                if (getNativeWindowHandle() == -1 && fFigureClient != null) {
                    Component comp = getAxisComponent();
                    if (comp != null) {
                        comp.paint(null);
                    }
                }
            }
        });

    }

    private void setFigureVisible(final boolean vis, final boolean toFrontHint) {
        if (doPreSetFigureVisible(vis)) {
            DebugUtilities.logMessage(16384, new StringBuffer().append(
                    "FigurePeer.setFigureVisible vis: ").append(vis).append(" raise ").append(toFrontHint).toString(),
                    this);
            // Cleared before the runnable is posted, so isWindowShowing waits for a fresh
            // activation event, or its timeout, after each show or hide request.
            fFigWindowActiveState.setActivatedEventReceived(false);
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetFigureVisible, vis ? 9 : 10) {
                public void run() {
                    doSetFigureVisible(vis, toFrontHint);
                }
            });
        }
    }

    private void setFigureVisible(final boolean vis) {
        setFigureVisible(vis, false);
    }

    /**
     * Make this Figure (java frame) the front-most one.
     */
    void toFront() {
        DebugUtilities.logMessage(32, "FigurePeer.toFront", this);
        // Only normal-style figures are raised by the hint; docked and modal figures are only
        // shown.
        setFigureVisible(true, true);
    }

    /**
     * Make this Figure (java frame) visible.
     */
    void showFigure() {
        DebugUtilities.logMessage(32, "FigurePeer.showFigure", this);
        setFigureVisible(true);
    }

    /**
     * Return true if the window has been active since it was last shown, has no expose pending, has received its
     * activated event and has no pending location or size set.
     */
    public boolean isWindowShowing() {
        // Showing requires activity since the last show and no pending expose. A pending bounds
        // set makes this false, and after the wait threshold it also re-packs and snaps with
        // decorations. A missing activation event is assumed to have arrived once the threshold
        // passes.
        boolean activeAndExposed = isWindowActiveSinceLastShow() && !isWindowExposePending();
        boolean windowShowing = activeAndExposed && fFigWindowActiveState.isActivatedEventReceived();

        final long time = System.currentTimeMillis();
        // Threshold is 250 ms, or 2500 ms on Unix. For example, on Unix a wait starting at t=1000
        // still returns false at t=3000 and gives up on the activation event at t=3600, since 3600
        // - 2500 > 1000.
        long diff = 250;
        if (PlatformInfo.isUnix()) {
            diff = 2500;
        }

        // A call with no wait running starts one now. The final branch resets it to 0 in the same
        // call when nothing is pending.
        if (fLastFalseReturnTime == 0) {
            fLastFalseReturnTime = time;
        }

        if (windowShowing
                && (fLocationSizeSetHandler.isSizeSetPending() || fLocationSizeSetHandler.isLocationSetPending())) {
            recheckPendingLocationOrSizeOnEDT();

            if (fLastFalseReturnTime > 0) {
                if ((time - diff) > fLastFalseReturnTime) {
                    // Waited too long: re-pack and snap the bounds again.
                    runOnEDT(new Runnable() {
                        public void run() {
                            fWindowRectHandler.pack();
                            snapWindowBounds(true);
                        }
                    });
                    // The wait restarts, so a bounds set that still does not match is re-packed
                    // again only after another full threshold.
                    fLastFalseReturnTime = time;
                }
            }
            windowShowing = false;
        } else if (activeAndExposed && (!fFigWindowActiveState.isActivatedEventReceived())) {
            if (fLastFalseReturnTime > 0) {
                if ((time - diff) > fLastFalseReturnTime) {
                    DebugUtilities.logMessage(16384,
                            "Stop waiting for windowActivated event", this);
                    fFigWindowActiveState.setActivatedEventReceived(true);
                    fFigWindowActiveState.setWindowActiveSinceLastShow(true);
                    windowShowing = true;
                    fLastFalseReturnTime = 0;
                }
            }
        } else {
            fLastFalseReturnTime = 0;
        }
        return windowShowing;
    }

    /**
     * Return true if the client is being destroyed.
     */
    boolean isBeingDestroyed() {
        DebugUtilities.logMessage(32, "isBeingDestroyed", this);
        return fFigureIsBeingDestroyed;
    }

    /**
     * Return true if the figure client exists and is showing.
     */
    boolean isShowing() {
        // False once the client has been released by disposal.
        boolean status = ((fFigureClient != null) && (fFigureClient.isShowing()));
        DebugUtilities.logMessage(32, new StringBuffer().append("isShowing ").append(status)
                .toString(), this);
        return (status);
    }

    /**
     * Return true if the figure client exists and is currently hidden.
     */
    boolean isHidden() {
        boolean status = ((fFigureClient != null) && (fFigureClient.isHidden()));
        DebugUtilities.logMessage(32, new StringBuffer().append("isHidden ").append(status)
                .toString(), this);
        return (status);
    }

    /**
     * Do the operation to hide the figure client.
     * 
     * @see #hideFigure
     */
    private void hide() {
        DebugUtilities.logMessage(32, "FigurePeer.hide", this);

        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call hide from event dispatch thread");
        }

        // A modal figure drops modality before being hidden. Docked-hidden has nothing visible to
        // hide, and the unset style only logs.
        switch (getWindowStyle()) {
        case WINDOWSTYLE_MODAL:
            fFigureClient.getFrameProxy().setModal(false);
            // deliberate fall through to hide client
        case WINDOWSTYLE_NORMAL:
        case WINDOWSTYLE_DOCKED:
            DebugUtilities.logMessage(1024, "Hide client", this);
            fFigureClient.hideClient();
            break;
        case WINDOWSTYLE_DOCKED_HIDDEN:
            break;
        default:
            DebugUtilities.logMessage(16, "6 Unrecognized window style: " + getWindowStyle(), this);
            break;
        }

        // Cleared on every hide, so handleMoveOrResize and doCauseExpose hold off until the window
        // is active again.
        setWindowActiveSinceLastShow(false);
    }

    /**
     * Hide the figure.
     */
    void hideFigure() {
        DebugUtilities.logMessage(32, "hideFigure ", this);
        setFigureVisible(false);
    }

    /**
     * Cleanup runs first, while the client and container are still set, because
     * cleanupAllJavaComponents needs both. After this, only methods that check fFigureClient for
     * null can still be called. The shared sCurrentEdit is cleared for all figures.
     */
    private void nullOutReferences() {
        cleanup();
        fFigureClient.setNotificationSuccessor(null);
        fFigureClient = null;
        fComponentContainer = null;
        fFigureToolBars = null;
        sCurrentEdit = null;
        fFigureMargineChangeListener = null;

        figurePeerPaintListeners = null;
        figurePeerComponentListeners = null;
        figurePeerMouseListeners = null;
        figurePeerButtonMotionListeners = null;
        figurePeerKeyListeners = null;
        figurePeerAcceleratorKeyListeners = null;
        figurePeerFocusListeners = null;
        figurePeerWindowStyleListeners = null;

        fJavaComponents = null;
        fJavaComponentPreferredSizes = null;
        fJavaComponentListeners = null;
        fWindowRectHandler = null;
    }

    void cleanup() {
        cleanupAllJavaComponents();
    }

    void cleanupAllJavaComponents() {
        // Returns at once when either reference is gone, so calling it again after disposal does
        // nothing.
        if (fComponentContainer == null || fFigureClient == null) {
            return;
        }
        // cleanup component container
        fComponentContainer.removeAll();
        // Cleanup the figure client
        if (fFigureClient != null) {
            fFigureClient.getContentPane().removeAll();
        }

        // Releases slots 0 to 3, so the array from createComponentArray must hold at least four
        // entries.
        for (int i = 0; i <= 3; i++) {
            cleanupJavaComponent(fJavaComponents[i]);
        }
    }

    void cleanupJavaComponent(Component component) {
        // A negative index, for a component that is in no slot, leaves the slots and listeners as
        // they were.
        int idx = FigureJavaComponentListener.getComponentIndex(component, fJavaComponents);
        if (idx >= 0) {
            component.removeHierarchyListener(fJavaComponentListeners[idx]);
            fJavaComponentListeners[idx].setTarget(null);
            fJavaComponents[idx] = null;
        }
    }

    /**
     * Post a request to the peer queue to dispose the Figure.
     */
    void disposeFigure() {
        // The destroyed flag is set synchronously by the pre step, before the dispose runnable
        // runs.
        if (doPreDisposeFigure()) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sDisposeFigure, 1) {
                public void run() {
                    doDisposeFigure();
                }
            });
        }
    }

    /**
     * Get the drawable area as a rect: the window rect, offset by the container location when docked.
     */
    Rectangle getDrawableRect() {
        DebugUtilities.logMessage(160, "FigurePeer.getDrawableRect", this);

        Rectangle rect = getWindowRect();
        // Only the docked style adds the container location; docked-hidden returns the plain
        // window rect.
        if (getWindowStyle() == WINDOWSTYLE_DOCKED) {
            Point location = fFigureClient.getContainerLocation();
            if (location != null) {
                rect.translate(location.x, location.y);
            }
        }

        assert (rect != null);
        return rect;
    }

    /**
     * Get the bounds of the client canvas area.
     */
    Rectangle getWindowRect() {
        // Returns an empty rect at the origin when the handler is gone after disposal or has no
        // bounds.
        Rectangle rval = new Rectangle(0, 0, 0, 0);
        if (fWindowRectHandler != null) {
            Rectangle clientRect = fWindowRectHandler.getBounds();
            if (clientRect != null) {
                rval = clientRect;
            }
        }
        return rval;
    }

    /**
     * Get the outer bounds computed from the client canvas area.
     */
    Rectangle getWindowOuterRect() {
        // Outer bounds are derived from the client rect rather than stored separately.
        Rectangle ourRect = getWindowRect();
        if (fWindowRectHandler != null) {
            ourRect = fWindowRectHandler.getOuterRectFromClientRect(ourRect);
            assert (ourRect != null);
        }
        return ourRect;
    }

    /**
     * Get the client container rectangle; the screen size unless the figure is docked.
     */
    Rectangle getContainerRect() {
        DebugUtilities.logMessage(160, "FigurePeer.getContainerRect", this);
        Dimension size = null;

        // The dock container's size is used only when docked, not pending, and the client exists.
        // If the container size is null, the screen size is used instead. The origin is always
        // (0,0).
        if (!fDockPending && (getWindowStyle() == WINDOWSTYLE_DOCKED) && fFigureClient != null) {
            size = fFigureClient.getContainerSize();
        }

        if (size == null) {
            size = Toolkit.getDefaultToolkit().getScreenSize();
        }

        return new Rectangle(0, 0, size.width, size.height);
    }

    /**
     * Notify the mouse listeners of a mouse press.
     */
    void notifyMousePress() {
        // A synthetic press with no button at (0,0), time 0, sent to mouse listeners without
        // checking fListenersEnabled.
        fireFigurePeerMouseEvent(new FigurePeerMouseEvent(fComponentContainer, MouseEvent.NOBUTTON,
                MouseEvent.MOUSE_PRESSED, 0L, 0, 0, 0, 0, false));
    }

    /**
     * Delegate a MouseEvent from the child container to the client's mouse event handler
     */
    void delegateMouseEvent(MouseEvent event) {
        // Climbs the parents, adding each one's location, until it reaches a direct child of the
        // container. A point (3,4) in a button at (10,10), inside a panel at (50,60) that belongs
        // to the container, becomes (63,74).
        Point p = event.getPoint();
        Component parent = event.getComponent();
        Component eventComp = null;
        while (parent != null) {
            Point loc = parent.getLocation();
            p.translate(loc.x, loc.y);
            if (parent.getParent() == fComponentContainer) {
                eventComp = parent;
                break;
            }
            parent = parent.getParent();
        }

        if (eventComp != null) {
            handleMouseEvent(event, p);
        } else {
            // Thrown when the event's component is not below fComponentContainer.
            throw new Error("Could not locate parent for figure child during mouse event dispatch.");
        }

    }

    public long getNativeChildWindowHandle() {
        return fChildWindowHandle;
    }

    void setNativeChildWindowHandle(long windowHandle) {
        // Only stored here and returned by getNativeChildWindowHandle; it defaults to 0.
        fChildWindowHandle = windowHandle;
    }

    /**
     * Returns null off Windows. On Windows with no native handle yet, it also returns null and
     * schedules realization of the window, or a hidden creation when there is none, so the caller
     * must ask again later.
     */
    public AxisCanvas getActiveXCanvas() {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call getActiveXCanvas from MATLAB thread");
        }
        ActiveXCanvas ax = null;
        if (PlatformInfo.isWindows()) {
            if (getNativeWindowHandle() == 0) {
                runOnEDT(new Runnable() {
                    public void run() {
                        if (fFigureClient != null) {
                            Window window = fFigureClient.getWindow();
                            if (window != null) {
                                window.addNotify();
                            } else {
                                doCreateFigureHidden();
                            }
                        }
                    }
                });
            } else {
                ax = new ActiveXCanvas(this);
                // A canvas is created and queued for adding only when a native handle already
                // exists.
                addActiveXControl(ax);
            }
        }
        return ax;
    }

    public void addActiveXControl(final ActiveXCanvas canvas) {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call addActiveXControl from MATLAB thread");
        }
        if (PlatformInfo.isWindows()) {
            // Only on Windows, and only from a thread other than the event dispatch thread.
            HGUtils.invokeLater(new HGPeerRunnable(this, sAddComponent, 4) {
                public void run() {
                    // Add at index 0 so the canvas is on top
                    fComponentContainer.add(canvas, null, 0);
                }
            });
        }
    }

    public void removeActiveXControl(final ActiveXCanvas canvas) {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call removeActiveXControl from MATLAB thread");
        }
        if (PlatformInfo.isWindows()) {
            // Called off the event dispatch thread, so runOnEDT always defers this removal through
            // SwingUtilities.invokeLater.
            runOnEDT(new Runnable() {
                public void run() {
                    fComponentContainer.remove(canvas);
                }
            });
        }
    }

    /**
     * Repaints only canvases that are direct children of the container; after disposal the
     * container is null and nothing happens.
     */
    private void refreshActiveXCanvases() {
        if (fComponentContainer == null) {
            return;
        }
        int count = fComponentContainer.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component comp = fComponentContainer.getComponent(i);
            if (comp instanceof ActiveXCanvas) {
                ((ActiveXCanvas) comp).paintChildren();
            }
        }
    }

    /**
     * Utility method to close all open menus and commit the current edit.
     */
    static void closeOpenMenus() {
        // Clearing the menu path is deferred to the event dispatch thread, but the edit commit
        // below runs at once on the calling thread, so it can happen before the menus close.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        });
        if (sCurrentEdit != null) {
            sCurrentEdit.commitChange(); // transfer text in editField to
            // uicontrol edit cell
        }
    }

    /**
     * Call from awt thread in callback to force render.
     * 
     * @return true if still waiting
     */
    boolean setRenderInProgress(boolean waiting) {
        // With no axis component it returns true without touching the render lock. Otherwise it
        // reports the lock's answer to blocking or unblocking.
        boolean still_waiting = true;
        if (getAxisComponent() == null) {
            DebugUtilities.logMessage(4096, "null axis component", this);
        } else if (waiting) {
            DebugUtilities.logMessage(4096, "calling block awt", this);
            still_waiting = com.mathworks.hg.peer.FigureRenderLocker.blockAwtThread();
        } else {
            DebugUtilities.logMessage(4096, "calling unblock awt", this);
            still_waiting = com.mathworks.hg.peer.FigureRenderLocker.unblockAwtThread();
        }
        DebugUtilities.logMessage(4096, new StringBuffer().append("waiting ? ").append(
                still_waiting).toString(), this);
        return still_waiting;
    }

    /**
     * Get the window handle for this figure peer.
     */
    public long getNativeWindowHandle() {
        DebugUtilities.logMessage(32, "FigurePeer.getNativeWindowHandle", this);
        // Returns 0 without asking the client when there is no axis component, including after
        // disposal.
        if (getAxisComponent() != null) {
            return fFigureClient.getNativeWindowHandle();
        }
        return 0;
    }

    /**
     * Get the UIJ graphics for this figure peer.
     */
    Graphics getUIJGraphics() {
        DebugUtilities.logMessage(32, "FigurePeer.getUIJGraphics", this);
        if (getAxisComponent() != null) {
            return fFigureClient.getUIJGraphics();
        }
        return null;
    }

    /**
     * Returns the <i>Graphics</i> object of the figure client.
     * 
     */
    Graphics getGraphics() {
        DebugUtilities.logMessage(32, "FigurePeer.getGraphics", this);
        // No null check, unlike getUIJGraphics, so this needs a live client.
        return fFigureClient.getGraphics();
    }

    /**
     * Set whether new figures use lightweight Java components; returns the previous setting.
     */
    public static boolean ulwc(boolean useLightWeightContainer) {
        // Returns the previous default. On Macintosh, where the default starts true, ulwc(false)
        // returns true, and only peers constructed afterwards use heavyweight containers.
        boolean current = sUseLightWeightContainer;
        sUseLightWeightContainer = useLightWeightContainer;
        return current;
    }

    /**
     * Use lightweight Java components.
     */
    boolean useLightWeightContainer() {
        return fUseLightWeightContainer;
    }

    /**
     * Get the axis component in the fFigureClient.
     */
    public Component getAxisComponent() {
        return (fFigureClient != null ? fFigureClient.getAxisComponent() : null);
    }

    /**
     * Get the child container in the fFigureClient.
     */
    public Container getFigurePanelContainer() {
        return fFigureClient.getFigurePanelContainer();
    }

    void setBackingStore(Image offScreen) {
        // The panel container is repainted so the new backing image is shown.
        fFigureClient.setBackingStore(offScreen);
        fFigureClient.getFigurePanelContainer().repaint();
    }

    void setOffscreenRendering(boolean offRend) {
        fOffscreenRendering = offRend;
        fFigureClient.setOffscreenRendering(offRend);
    }

    boolean getOffscreenRendering() {
        return fOffscreenRendering;
    }

    boolean isDebug() {
        return (DebugUtilities.isDebugOptions());
    }

    /**
     * Mark the figure as being destroyed. Must be called from the MATLAB thread.
     * 
     * @see #hideFigure
     */
    boolean doPreDisposeFigure() {
        DebugUtilities.logMessage(32, "FigurePeer.disposeFigure ", this);
        // The thread check comes before the flag is set, so a wrong-thread call leaves the figure
        // unmarked.
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call disposeFigure from MATLAB thread");
        }
        fFigureIsBeingDestroyed = true;
        return true;
    }

    /**
     * Do the operation to clean up the session client.
     * 
     * @see #hideFigure
     */
    void doDisposeFigure() {
        // Order matters: the figure is hidden first because localSetWindowStyle throws while
        // showing, listeners are off before the style resets, and the client is closed, cleared,
        // disposed and approved for close before nullOutReferences drops it.
        DebugUtilities.logMessage(64, "Start disposeFigure run", this);
        if (isShowing()) {
            DebugUtilities.logMessage(32,
                    "doDisposeFigure Expected hideFigure to be called before disposeFigure.", this);
            doSetFigureVisible(false);
        }
        if (fListenersEnabled) {
            DebugUtilities.logMessage(32,
                    "doDisposeFigure Expected disableListeners to be called before disposeFigure.", this);
            disableListeners();
        }
        localSetWindowStyle(WINDOWSTYLE_UNSET);

        fFigureClient.closeClient();

        if (fFigureClient != null) {
            fFigureClient.clear();
            fFigureClient.dispose();
        }

        fFigureClient.approveClientClose();

        nullOutReferences();

        DebugUtilities.logMessage(64, "Done disposeFigure run", this);
    }

    /**
     * Pre-operation to set the visible state of the figure.
     * 
     * @param visible
     *            true then show else hide
     */
    boolean doPreSetFigureVisible(boolean visible) {
        boolean ok = true;
        String op = "showFigure(pre)";
        if (!visible) {
            op = "hideFigure(pre)";
        }
        // Record figure activation if we are showing it while
        // it already has activation status.
        if (visible) {
            // Records whether the window is already active when a show is requested. This runs
            // before the thread check, so it happens even on a call that then throws.
            setWindowActiveSinceLastShow(isWindowActive());
        }
        DebugUtilities.logMessage(32, new StringBuffer().append("FigurePeer.").append(op)
                .toString(), this);
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error(new StringBuffer().append("Must call ").append(op).append(" from MATLAB thread")
                    .toString());
        }
        return ok;
    }

    /**
     * Do the operation to set the visible state of the figure.
     * 
     * @param visible
     *            true then show else hide
     */
    void doSetFigureVisible(boolean visible) {
        doSetFigureVisible(visible, false);
    }

    void doSetFigureVisible(boolean visible, boolean toFrontHint) {
        String op = "showFigure";
        if (!visible) {
            op = "hideFigure";
        }
        DebugUtilities.logMessage(64, new StringBuffer().append("Start ").append(op)
                .append(" run ").toString(), this);

        // Listeners are enabled before the window appears, so open and activation events during
        // the show are handled.
        if (visible) {
            enableListeners();
            DebugUtilities.logMessage(16384, "FigurePeer.doSetFigureVisible to true", this);
            // A figure that is already visible is not shown again. If it is selected, no new
            // activation is awaited and it is marked activated at once; otherwise it is brought to
            // the front.
            if (isShowing() && !isHidden()) {
                if (fFigureClient.isSelected()) {
                    fFigWindowActiveState.setActivatedEventReceived(true);
                } else {
                    fFigureClient.toFront();
                }
            } else {
                show();
            }

            // Raise a normal window when requested.
            if ((getWindowStyle() == WINDOWSTYLE_NORMAL) && toFrontHint && isShowing()) {
                fFigureClient.getFrameProxy().toFront();
            }
        } else {
            // Listeners go off before hiding, so hide-time events are not forwarded, and the
            // client's close is approved afterwards.
            disableListeners();

            hide();

            fFigureClient.approveClientClose();
        }

        DebugUtilities.logMessage(64, new StringBuffer().append("Done ").append(op)
                .append(" run").toString(), this);
    }

    /**
     * Store the requested client bounds and mark location or size sets as pending.
     * 
     * @param x
     *            the 'anchor' x location of the window.
     * @param y
     *            the 'anchor' y location of the window.
     * @param w
     *            the width of the window.
     * @param h
     *            the height of the window.
     * @return false if the window is docked, true otherwise.
     */
    private boolean _preSetWindowRect(final int x, final int y, final int w, final int h) {
        // Returns false for docked figures without storing anything. Otherwise it marks location
        // or size pending only for the parts that differ. Moving from (0,0,560,420) to
        // (0,0,600,420) marks size but not location. The new bounds are then stored and a recheck
        // is scheduled.
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call _preSetWindowRect from MATLAB thread");
        }
        if (isWindowDocked()) {
            return false;
        }

        Rectangle bounds = fWindowRectHandler.getBounds();
        if (bounds.x != x || bounds.y != y) {
            fLocationSizeSetHandler.setLocationSetPending(true);
        }
        if (bounds.width != w || bounds.height != h) {
            fLocationSizeSetHandler.setSizeSetPending(true);
        }
        fWindowRectHandler.setBounds(x, y, w, h);

        recheckPendingLocationOrSizeOnEDT();
        return true;
    }

    /**
     * Pre-operation to set the window outer rect.
     * 
     * @param x
     *            the 'anchor' x location of the window.
     * @param y
     *            the 'anchor' y location of the window.
     * @param w
     *            the width of the window.
     * @param h
     *            the height of the window.
     * @return true if the bounds were stored and the figure is showing.
     */
    boolean doPreSetWindowOuterRect(final int x, final int y, final int w, final int h) {
        // The handler is told to keep the outer rect before the outer bounds are converted into
        // the client rect that is stored.
        fWindowRectHandler.honorOuterRect();
        final java.awt.Rectangle outer = new java.awt.Rectangle(x, y, w, h);
        java.awt.Rectangle client = fWindowRectHandler.getClientRectFromOuterRect(outer);
        return doPreSetRectHelper(client);
    }

    /**
     * Pre-operation to set the window rect.
     * 
     * @param x
     *            the 'anchor' x location of the window.
     * @param y
     *            the 'anchor' y location of the window.
     * @param w
     *            the width of the window.
     * @param h
     *            the height of the window.
     * @return true if the bounds were stored and the figure is showing.
     */
    boolean doPreSetWindowRect(final int x, final int y, final int w, final int h) {
        // The client rect is used as given, after telling the handler to keep it.
        fWindowRectHandler.honorClientRect();
        final Rectangle client = new Rectangle(x, y, w, h);
        return doPreSetRectHelper(client);
    }

    private boolean doPreSetRectHelper(Rectangle client) {
        boolean validBounds = false;
        assert (client != null);

        // The bounds are stored even for a hidden figure, but true is returned only when showing,
        // so callers snap only visible windows.
        validBounds = _preSetWindowRect(client.x, client.y, client.width, client.height);
        return validBounds && isShowing();
    }

    /**
     * Pre-operation to set the style.
     */
    boolean doPreSetWindowStyle(int windowStyle) {
        boolean ok = true;
        DebugUtilities.logMessage(32, "FigurePeer.setWindowStyle", this);
        // A call that would not change the style may come from any thread.
        if (getWindowStyle() != windowStyle) {
            if (SwingUtilities.isEventDispatchThread()) {
                throw new Error("Must call setWindowStyle from MATLAB thread");
            }
        }
        return ok;
    }

    /**
     * Do the operation to set the window style.
     */
    void doSetWindowStyle(int windowStyle) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call doSetWindowStyle from event dispatch thread");
        }

        // Visibility is captured before anything changes, so the figure is reshown only if it was
        // showing.
        boolean visible = isShowing();

        if (getWindowStyle() == windowStyle)
            return;

        // Docking clears pending bounds sets, which do not apply to a docked figure, and marks the
        // dock pending until show() completes it.
        if (windowStyle == WINDOWSTYLE_DOCKED) {
            fDockPending = true;
            // When docking, reset pending set state.
            fLocationSizeSetHandler.setLocationSetPending(false);
            fLocationSizeSetHandler.setSizeSetPending(false);
        } else {
            fDockPending = false;
        }

        // Hiding first is required because localSetWindowStyle refuses to run while the figure is
        // showing.
        if (visible) {
            doSetFigureVisible(false);
        }

        DebugUtilities.logMessage(64, "Start setWindowStyle run", this);

        // Changes window type
        localSetWindowStyle(windowStyle);

        DebugUtilities.logMessage(64, "Done setWindowStyle run", this);

        if (visible) {
            doSetFigureVisible(true);
        }
    }

    /**
     * Pre-operation to set the resizable state of the window.
     */
    boolean doPreSetWindowResizable(boolean resizableState) {
        boolean do_op = true;

        // docked windows can't be set to NOT resizable.
        if (!resizableState && getWindowStyle() == WINDOWSTYLE_DOCKED) {
            int ErrorType = 16;
            String Err = "Cannot set resizable 'off' for docked windows.";
            DebugUtilities.logMessage(ErrorType, Err, this);
            return false;
        }

        if (getWindowStyle() == WINDOWSTYLE_DOCKED_HIDDEN) {
            return false;
        }

        if (getWindowStyle() == WINDOWSTYLE_DOCKED) {
            return false;
        }

        DebugUtilities.logMessage(32, "FigurePeer.doPreSetWindowResizable", this);
        if (SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call setWindowStyle from MATLAB thread");
        }
        // Applied at once on the calling thread and stored for show(). The do step is scheduled
        // only while listeners are enabled.
        fFigureClient.getFrameProxy().setResizable(resizableState);
        fWindowRectHandler.setResizable(resizableState);
        fPendingResizeState = resizableState;
        return do_op && fListenersEnabled;
    }

    private void doSetWindowResizable(boolean resizableState) {
        // docked windows can't be set to NOT resizable.
        if (!resizableState && getWindowStyle() == WINDOWSTYLE_DOCKED) {
            int ErrorType = 16;
            String Err = "Cannot set resizable 'off' for docked windows.";
            DebugUtilities.logMessage(ErrorType, Err, this);
            return;
        }

        // Stored before the docked checks, so a docked figure keeps the request and show() applies
        // it later. A request to turn resizing off for a docked figure is the one that is not
        // stored.
        fPendingResizeState = resizableState;

        if (getWindowStyle() == WINDOWSTYLE_DOCKED_HIDDEN) {
            return;
        }

        if (getWindowStyle() == WINDOWSTYLE_DOCKED) {
            return;
        }

        fWindowRectHandler.setResizable(resizableState);
    }

    /**
     * Post a high priority request to cause an exposure.
     */
    private class CauseExposeRunnable extends HGPeerRunnable {
        Rectangle fBounds = null;

        /**
         * Carries its bounds to doCauseExpose, which does not use them.
         */
        public CauseExposeRunnable(HGPeerQueueUser fp, Rectangle bounds) {
            super(fp, sCauseExpose, 11, false);
            fBounds = bounds;
        }

        public void run() {
            doCauseExpose(fBounds);
        }
    }

    /**
     * Schedule a CauseExposeRunnable on the peer queue.
     * 
     * @param bounds
     */
    void causeExpose(Rectangle bounds) {
        DebugUtilities.logMessage(32, "FigurePeer.causeExpose()", this);
        HGUtils.invokeLater(new CauseExposeRunnable(this, bounds));
    }

    /**
     * Do the operation to cause the AxisComponent to repaint. The bounds are ignored.
     */
    private void doCauseExpose(Rectangle bounds) {
        DebugUtilities.logMessage(32, "FigurePeer.doCauseExpose()", this);
        // Painting is enabled whenever an axis exists, even if painting itself must wait.
        if (getAxisComponent() != null) {
            fFigureClient.setPaintEnabled(true);
        }

        // Without a visible, active window the expose is marked pending and replayed when the
        // window opens or activates.
        if (isShowing() && isWindowActiveSinceLastShow()) {
            fFigureClient.paintCallback(null);
            refreshActiveXCanvases();
        } else {
            setWindowExposePending(true);
        }
    }

    /**
     * Pre-operation to add component to the child container.
     */
    boolean doPreAdd(Component component) {
        boolean ok = true;
        DebugUtilities.logMessage(32, "FigurePeer.add(Component,double[])", this);
        return ok;
    }

    /**
     * Add comp to figure.
     */
    UIPanel doAdd(UIPanel panelComp, Component oldComp) {

        DebugUtilities.logMessage(64, "Start add run", this);
        // The panel places itself in the container; the second argument is not used here.
        panelComp.addTo(fComponentContainer);
        DebugUtilities.logMessage(64, "Done add run", this);
        return panelComp;
    }

    /**
     * Pre-operation to add component to one of the true layers of the frame.
     */
    boolean doPreAdd(Component comp, String axesCompFlag) {
        boolean ok = true;
        DebugUtilities.logMessage(32, "FigurePeer.add(Component,String)", this);

        // A constraint that maps to no slot gives -1. With assertions off, indexing the arrays
        // with it throws ArrayIndexOutOfBoundsException.
        int idx = FigureJavaComponentListener.getComponentIndexFromConstraint(axesCompFlag);
        assert (idx != -1);

        // cleanup old unused component
        cleanupJavaComponent(fJavaComponents[idx]);
        fJavaComponents[idx] = comp;

        fJavaComponentPreferredSizes[idx] = comp.getPreferredSize();

        fJavaComponentListeners[idx].setTarget(comp);
        comp.addHierarchyListener(fJavaComponentListeners[idx]);
        snapWindowBounds(false);
        return ok;
    }

    /**
     * Add comp to figure.
     */
    Component doAdd(Component comp, String axesCompFlag) {

        DebugUtilities.logMessage(64, "Start add run", this);
        // Added at index 0 of the content pane under its constraint, then its preferred size is
        // recorded again now that it has a parent.
        fFigureClient.getContentPane().add(comp, axesCompFlag, 0);

        int idx = FigureJavaComponentListener.getComponentIndexFromConstraint(axesCompFlag);
        assert (idx != -1);
        fJavaComponentPreferredSizes[idx] = comp.getPreferredSize();

        DebugUtilities.logMessage(64, "Done add run", this);

        return comp;
    }

    /**
     * Set the default name for the figure proxy, which we will show when requested by accessibility
     */
    void setAccessibleFigureName(Component c) {
        if (c == null) {
            return;
        }

        // "Figure" is used when the title is null or empty; otherwise the title itself.
        String name = "Figure";
        if (null != fTitle && fTitle.length() > 0) {
            name = fTitle;
        }

        c.getAccessibleContext().setAccessibleName(name);
    }

    /**
     * Set the default name for the figure's toolbar, which we will show when requested by accessibility
     */
    void setAccessibleToolbarName(javax.swing.JToolBar t) {
        if (t == null) {
            return;
        }

        // A title of "Plot" gives "Plot Toolbar". A null or empty title gives "Figure Toolbar".
        // The same text is used for name and description.
        String name = "Figure Toolbar";
        if (null != fTitle && fTitle.length() > 0) {
            name = fTitle + " " + sAccessToolbar;
        }

        t.getAccessibleContext().setAccessibleName(name);
        t.getAccessibleContext().setAccessibleDescription(name);
    }

    /**
     * Set the default name for the figure's menubar, which we will show when requested by accessibility
     */
    void setAccessibleMenubarName(MJMenuBar mb) {
        if (mb == null) {
            return;
        }

        // A title of "Plot" gives "Plot Menubar", and an empty title gives "Figure Menubar".
        String name = "Figure Menubar";
        if (null != fTitle && fTitle.length() > 0) {
            name = fTitle + " " + sAccessMenubar;
        }

        mb.getAccessibleContext().setAccessibleName(name);
        mb.getAccessibleContext().setAccessibleDescription(name);
    }

    /**
     * Run on the EDT. If the current thread is not the EDT, then use {@linkplain javax.swing.SwingUtilities#invokeLater}
     * otherwise, we just run it.
     * 
     * @param r
     *            the <code>Runnable</code> to run on the EDT
     * @param always
     *            whether to always run the <code>Runnable</code> directly on the current thread
     */
    public static void runOnEDT(Runnable r) {
        runOnEDT(r, false);
    }

    /**
     * On the event dispatch thread, or when always is true, the runnable runs synchronously, so
     * callers already on that thread see its effect before this returns.
     */
    static void runOnEDT(Runnable r, boolean always) {
        if (!SwingUtilities.isEventDispatchThread() && !always) {
            SwingUtilities.invokeLater(r);
        } else {
            r.run();
        }
    }

    public void handleNotification(FigureNotification notification) {
        // Notifications the client passes up arrive here and are handled by the inner handler.
        fNotificationHandler.handleNotification(notification);
    }

    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }

    public void setNotificationSuccessor(FigureNotificationHandler successor) {
        fNotificationHandler.setNotificationSuccessor(successor);
    }

    public static final int UICONTROLBACKGROUND_OS = 0;
    public static final int UICONTROLBACKGROUND_COMPATIBLE = 1;

    private int fUIControlBackgroundMode = UICONTROLBACKGROUND_OS;

    /**
     * Sets the uicontrol background compatibility mode. Values other than <code>UICONTROLBACKGROUND_OS</code> and
     * <code>UICONTROLBACKGROUND_COMPATIBLE</code> are ignored.
     * 
     * @param mode
     *            the requested mode.
     * @return the current mode
     */
    public int setUIControlBackgroundCompatibilityMode(int mode) {
        int currentMode = fUIControlBackgroundMode;
        // Unknown modes are ignored and the current mode is returned. For example, a mode of 5
        // with mode 0 set returns 0, and a mode of 1 returns 1, the new mode.
        if (mode == UICONTROLBACKGROUND_OS || mode == UICONTROLBACKGROUND_COMPATIBLE) {
            fUIControlBackgroundMode = mode;
            currentMode = fUIControlBackgroundMode;
        }
        return currentMode;
    }

    /**
     * Current uicontrol background compatibility mode. See
     * {@linkplain #setUIControlBackgroundCompatibilityMode}.
     * 
     * @return mode
     */
    public int getUIControlBackgroundCompatibilityMode() {
        return fUIControlBackgroundMode;
    }

    /**
     * Filled lazily by initializeFigurePeer; each is looked up at most once.
     */
    static Class figurePeerClass;
    static Class menuPeerClass;
    static Class toolbarPeerClass;
    static Class toolToggleButtonPeerClass;
    static Class toolPushButtonPeerClass;
    static Class echoClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private class FigurePeerNotificationHandler extends FigureNotificationHandlerImpl {
        /**
         * Set on the first accelerator key press and never cleared, so the accelerator event fires
         * at most once per peer.
         */
        private boolean fSubmenuPopulated = false;

        /**
         * {@inheritDoc}
         */
        public void handleNotification(FigureNotification notification) {
            // Move and resize notifications have no return after handling, so they also reach the
            // base handler at the end. Every other recognized kind returns early.
            if (notification instanceof FigureMoveResizeNotification) {
                handleMoveOrResize(((FigureMoveResizeNotification) notification).isMove());
            } else if (notification instanceof FigureJavaEventNotification) {
                handleJavaEventNotification((FigureJavaEventNotification) notification);
                return;
            } else if (notification instanceof FigurePaintNotification) {
                Component component = ((FigurePaintNotification) notification).getComponent();
                Graphics graphics = ((FigurePaintNotification) notification).getGraphics();

                // Clip bounds are null when the notification carries no Graphics.
                FigurePeer.this.fireFigurePeerPaintEvent(new FigurePeerPaintEvent(component,
                        800, graphics == null ? null : graphics.getClipBounds()));
                return;
            } else if (notification instanceof FigureWindowNotification) {
                handleWindowNotification((FigureWindowNotification) notification);
                return;
            } else if (notification instanceof FigureMenuBarNotification) {
                handleMenuBarNotification((FigureMenuBarNotification) notification);
                return;
            } else if (notification instanceof FigureDTClientEventNotification) {
                handleDTClientEventNotification((FigureDTClientEventNotification) notification);
                return;
            } else if (notification instanceof FigureToolBarNotification) {
                FigurePeer.this.fWindowRectHandler
                        .setToolbarContainerHeight(((FigureToolBarNotification) notification).getHeight());
                return;
            } else if (notification instanceof FigureClientLocationNotification) {
                FigurePeer.this.fWindowRectHandler
                        .setClientLocation(((FigureClientLocationNotification) notification).getLocation());
                return;
            }
            super.handleNotification(notification);
        }

        private void handleMenuBarNotification(FigureMenuBarNotification notification) {
            // Type 1 updates the cached menubar height; any other type goes to the base handler.
            switch (notification.getType()) {
            case 1:
                // menubar height
                fWindowRectHandler.setCachedMenuBarHeight(notification.getHeight());
                break;
            default:
                super.handleNotification(notification);
                break;
            }
        }

        private void handleJavaEventNotification(FigureJavaEventNotification fev) {
            // Handled events return early to skip the call to super at the end of this method.
            AWTEvent event = fev.getEvent();
            // Key events are handled only while listeners are enabled. Otherwise they, and events
            // with other IDs, fall through to the base handler.
            if (event instanceof KeyEvent) {
                if (fListenersEnabled) {
                    KeyEvent kev = (KeyEvent) event;
                    switch (event.getID()) {
                    case KeyEvent.KEY_TYPED:
                        keyTyped(kev);
                        return;
                    case KeyEvent.KEY_PRESSED:
                        keyPressed(kev);
                        return;
                    case KeyEvent.KEY_RELEASED:
                        keyReleased(kev);
                        return;
                    default:
                        assert false;
                        break;
                    }
                }
            } else if (event instanceof MouseEvent) {
                if (fListenersEnabled) {
                    handleMouseEvent((MouseEvent) event);
                }
                // Mouse events are consumed either way; while listeners are off they are dropped,
                // not passed on.
                return;
            } else if (event instanceof ComponentEvent) {
                ComponentEvent cev = (ComponentEvent) event;
                // Built for every component event, including IDs that are not window events and
                // fall through to the base handler.
                FigurePeerWindowEvent e = new FigurePeerWindowEvent(cev.getComponent(), cev.getID());
                switch (cev.getID()) {
                case WindowEvent.WINDOW_OPENED:
                    DebugUtilities.logMessage(16928, "FigurePeerNotificationHandler.windowOpened",
                            this);
                    if (fListenersEnabled) {
                        fFigWindowActiveState.figureOpened(e);
                        causeExposeIfActive();
                    }
                    return;
                case WindowEvent.WINDOW_CLOSING:
                    if (fListenersEnabled) {
                        DebugUtilities.logMessage(16928,
                                "FigurePeerNotificationHandler.windowClosing", this);
                        fFigWindowActiveState.figureClosing(e);
                    }
                    return;
                case WindowEvent.WINDOW_CLOSED:
                    if (fListenersEnabled) {
                        DebugUtilities.logMessage(16928,
                                "FigurePeerNotificationHandler.windowClosed", this);
                        fFigWindowActiveState.figureClosed(e);
                    }
                    return;
                case WindowEvent.WINDOW_ACTIVATED:
                    // Recorded even while listeners are off, so a window activated while hidden
                    // still counts for isWindowShowing.
                    fFigWindowActiveState.setWindowActiveSinceLastShow(true);
                    if (!(fev instanceof FigureActivatedNotification)) {
                        if (fListenersEnabled) {
                            fFigWindowActiveState.figureActivated(e);
                        }
                    } else {
                        DebugUtilities.logMessage(16928,
                                "FigurePeerNotificationHandler.windowActivated", this);
                        FigureActivatedNotification actNotif = (FigureActivatedNotification) fev;
                        assert fListenersEnabled || (actNotif.isClientEvent());
                        if (fListenersEnabled) {
                            // pass event along client information
                            fFigWindowActiveState.figureActivatedSpecial(e, actNotif.isFigureDocked(), actNotif
                                    .isClientEvent());
                        }
                    }
                    if (fListenersEnabled) {
                        causeExposeIfActive();
                    }
                    return;
                case WindowEvent.WINDOW_DEACTIVATED:
                    if (fListenersEnabled) {
                        DebugUtilities.logMessage(16928,
                                "FigurePeerNotificationHandler.windowDeactivated", this);
                        fFigWindowActiveState.figureDeactivated(e);
                    }
                    return;
                case WindowEvent.WINDOW_STATE_CHANGED:
                    // Handled without checking fListenersEnabled; the assertions state what
                    // callers must ensure.
                    assert fListenersEnabled;
                    assert cev instanceof WindowEvent;
                    windowStateChanged((WindowEvent) cev);
                    return;
                default:
                    break;
                }
            }
            super.handleNotification(fev);
        }

        private void handleDTClientEventNotification(FigureDTClientEventNotification notif) {
            DTClientEvent devt = notif.getEvent();
            // Types 4 to 7 go to the docking, docked, undocking and undocked handlers; any other
            // type reaches the base handler.
            switch (devt.getType()) {
            case 4:
                clientDocking(devt);
                break;
            case 5:
                clientDocked(devt);
                break;
            case 6:
                clientUndocking(devt);
                break;
            case 7:
                clientUndocked(devt);
                break;
            default:
                assert false;
                super.handleNotification(notif);
                break;
            }
        }

        private void handleWindowNotification(FigureWindowNotification notification) {
            switch (notification.getType()) {
            // Type 1 marks the window active since the last show and type 2 clears the pending
            // expose; others reach the base handler.
            case 1:
                setWindowActiveSinceLastShow(true);
                break;
            case 2:
                setWindowExposePending(false);
                break;
            default:
                assert false;
                super.handleNotification(notification);
            }
        }

        private void windowStateChanged(WindowEvent e) {
            // Only normal-style figures store bounds here.
            if (getWindowStyle() != WINDOWSTYLE_NORMAL)
                return;
            // Unless maximized, store the restored bounds as the client bounds.
            if ((e.getNewState() & Frame.MAXIMIZED_BOTH) != Frame.MAXIMIZED_BOTH) {
                // Unless both directions are maximized, the frame's restored bounds are converted
                // to a client rect and stored. A frame maximized in one direction only still
                // stores them. The event's window must be an MJFrame.
                MJFrame frame = (MJFrame) e.getWindow();
                Dimension size = frame.getRestoredSize();
                Point location = frame.getRestoredLocation();
                Rectangle clientRect = null;
                Rectangle restoredBounds = new Rectangle(location, size);
                clientRect = fWindowRectHandler.getClientRectFromOuterRect(restoredBounds);
                fWindowRectHandler.setBounds(clientRect);
            }
        }

        private void clientDocking(DTClientEvent e) {
            // Goes through doSetWindowStyle, so it must run on the event dispatch thread and hides
            // and reshows a visible figure.
            doSetWindowStyle(WINDOWSTYLE_DOCKED);
        }

        public void clientDocked(DTClientEvent e) {
            // Tells style listeners about the dock, then sends a resize with the current rects so
            // they can relayout.
            fireFigurePeerWindowStyleEvent(new FigurePeerWindowStyleEvent(e.getClient(), WINDOWSTYLE_DOCKED));
            fireFigurePeerComponentEvent(new FigurePeerComponentEvent(fFigureClient.getFigurePanelContainer(),
                    ComponentEvent.COMPONENT_RESIZED, getWindowRect(), getWindowOuterRect()));
        }

        private void clientUndocking(DTClientEvent e) {
            doSetWindowStyle(WINDOWSTYLE_NORMAL);
        }

        private void clientUndocked(DTClientEvent e) {
            // Undocked window should be normal or modal.
            int oldstyle;
            // The style was already switched by clientUndocking, so this reports it. The resize is
            // deferred to the event dispatch thread and goes through the move and resize pairing.
            oldstyle = getWindowStyle();
            assert (oldstyle == WINDOWSTYLE_NORMAL || oldstyle == WINDOWSTYLE_MODAL);
            fireFigurePeerWindowStyleEvent(new FigurePeerWindowStyleEvent(e.getClient(), oldstyle));
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    handleMoveOrResize(false);
                }
            });
        }

        /**
         * Called in response to a low-level KeyEvent.
         * <p>
         * The first Ctrl key combination is also fired as an accelerator key event.
         */
        private void keyPressed(KeyEvent e) {
            DebugUtilities.logMessage(544, "FigurePeerNotificationHandler.keyPressed", this);
            // Fire the accelerator event only on the first accelerator keypress.
            if (!(fSubmenuPopulated) && (e.isControlDown()) && (e.getKeyCode() != KeyEvent.VK_CONTROL)) {
                fSubmenuPopulated = true;
                DebugUtilities.logMessage(544, "FigureAcceleratorKeyListener.AcceleratorKey",
                        this);
                fireFigurePeerAcceleratorKeyEvent(e);
            }
            if (fListenersEnabled) {
                fireFigurePeerKeyEvent(e);
            }
        }

        private void keyReleased(KeyEvent e) {
            DebugUtilities.logMessage(544, "FigurePeerNotificationHandler.keyReleased", this);
            if (fListenersEnabled) {
                fireFigurePeerKeyEvent(e);
            }
        }

        private void keyTyped(KeyEvent e) {
            DebugUtilities.logMessage(544, "FigurePeerNotificationHandler.keyTyped", this);
            // Typed keys are never sent to the key listeners. Only character 3 is acted on, and
            // only when the figure is modal.
            if (e.getKeyChar() == 3) {
                // Ctrl-C leaves modal mode
                if (getWindowStyle() == WINDOWSTYLE_MODAL) {
                    DebugUtilities.logMessage(2048, "Got Ctrl-C - disabling modal", this);
                    // Listeners are told the style is normal and the frame drops modality, but
                    // fCurrentWindowStyle itself is not changed here.
                    fireFigurePeerWindowStyleEvent(new FigurePeerWindowStyleEvent(e.getComponent(), WINDOWSTYLE_NORMAL));
                    fFigureClient.getFrameProxy().demodalize();
                }
            }
        }
    }

    private class FigureMarginChangeListener implements WindowRectHandler.MarginChangeListener {
        public void marginsChanged(boolean isRenderer) {
            // The handler is switched off before the snap is posted. The snap's runnable turns it
            // back on when it finishes, so undocked move and resize handling stays off until then.
            fMoveResizeDispatchHandler.disableMoveOrSize();
            snapWindowBounds(isRenderer);
        }
    }

    /**
     * isEnabled returns true only after enableMoveOrSize and false after disableMoveOrSize. It
     * starts false, so undocked moves are ignored until the first snap completes.
     */
    private class MoveResizeDispatchHandler {
        private boolean fDisableMoveOrSize = false;

        public void enableMoveOrSize() {
            fDisableMoveOrSize = true;
        }

        public void disableMoveOrSize() {
            fDisableMoveOrSize = false;
        }

        public boolean isEnabled() {
            return fDisableMoveOrSize;
        }
    }

    /**
     * Flags are set by _preSetWindowRect when requested bounds differ from the stored ones, and
     * cleared by recheckPendingLocationOrSize or when docking.
     */
    private class LocationSizeSetHandler {
        private boolean fLocationSetPending = false;
        private boolean fSizeSetPending = false;

        public LocationSizeSetHandler() {
        }

        public void setLocationSetPending(boolean pending) {
            fLocationSetPending = pending;
        }

        public boolean isLocationSetPending() {
            return fLocationSetPending;
        }

        public void setSizeSetPending(boolean pending) {
            fSizeSetPending = pending;
        }

        public boolean isSizeSetPending() {
            return fSizeSetPending;
        }

    }

    private long fChildWindowHandle;

    protected static final String sAccessFigureTitle = "Figure";
    /**
     * Appended after the title to form accessible toolbar names; sAccessMenubar does the same for
     * menubars.
     */
    protected static final String sAccessToolbar = "Toolbar";
    protected static final String sAccessMenubar = "Menubar";
}

/*
 * Provides a Swing top-level frame that adds window behavior on top of JFrame: layout deferred
 * while a drag-resize is flagged, membership in a shared modal manager, full-screen switching,
 * native event forwarding, default icons and cached frame insets. Every constructor reaches init,
 * which registers the frame with the full-window registry, the modal manager and a WindowTracker
 * listener. dispose undoes those registrations unless fIsTemporaryDispose is set. Full-screen
 * changes come through setFullScreen or, on Mac, a reflective proxy listener; both end in
 * fullScreenStateChanged, which notifies FullScreenListeners on the event dispatch thread. Native
 * events reach processEvent and are fanned out to a snapshot of the registered listeners, while
 * insets are cached in static fields shared by all frames.
 */
package com.mathworks.mwswing;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mwswing.modality.ModalManager;
import com.mathworks.mwswing.modality.ModalManagerImpl;
import com.mathworks.mwswing.modality.ModalParticipant;
import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.Log;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.peer.ComponentPeer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * A {@link JFrame} subclass that defers layout during drag-resize operations
 * and takes part in modality management.
 */
public class MJFrame extends JFrame implements HWndProvider, ModalParticipant
{
    /**
     * Set once addNotify has turned on native event delivery, so it is enabled at most once per
     * peer and dispose knows it must turn it off.
     */
    private boolean fNativeEventsEnabled = false;
    /**
     * Created lazily by setCloseOnEscapeEnabled the first time Escape closing is enabled; stays
     * null if that was never requested.
     */
    private Action fEscapeAction = null;
    /**
     * True between beginDragResize and endDragResize; doLayout reads it to decide whether to defer
     * layout.
     */
    private boolean fDragResizeInProgress = false;
    /**
     * Set when doLayout skipped a layout during a drag-resize, so that endDragResize can run it.
     */
    private boolean fLayoutPending = false;
    /**
     * The large and small icons are kept separately so updateIconImages can rebuild the list
     * passed to setIconImages from both.
     */
    private Image fIconImage;
    private Image fSmallIconImage;
    /**
     * show and hide forward this flag to the modal manager only while it is true.
     */
    private boolean fModal;
    private ModalManager fModalManager;
    /**
     * Created on the first addNativeListener; every access synchronizes on the list itself.
     */
    private List<NativeEvent.Listener> fNativeListeners;
    /**
     * Shared by all frames; calculateMargins fills it from the first valid insets of an
     * unmaximized resizable frame, and once set it is not replaced.
     */
    private static Insets sCachedInsets; // All values should be nonnegative
    /**
     * Same as sCachedInsets, but for frames that are not resizable.
     */
    private static Insets sCachedNoresizeInsets; // All values should be nonnegative

    /**
     * Both maximized bits together; isMaximized requires both, so a frame maximized only
     * horizontally is not reported as maximized.
     */
    protected static final int MAXIMIZE_BOTH = Frame.MAXIMIZED_HORIZ |
            Frame.MAXIMIZED_VERT;
    /**
     * Read only on Mac, in addNotify and removeNotify, so it must be set before the peer is
     * created for the Mac listener to be installed.
     */
    private boolean fAllowsFullScreen;
    private boolean fIsFullScreen;
    private Object fMacFullScreenListener;
    private List<FullScreenListener> fFullScreenListeners;
    /**
     * True only during the dispose calls made by setFullScreen, telling dispose to keep the
     * registry and modal manager registrations so the frame can be shown again.
     */
    protected boolean fIsTemporaryDispose; // used internally for full screen

    /**
     * When false, show raises the window only if the process already has the foreground.
     */
    private boolean fUseToFront = true; // Used for selective option for toFront

    public MJFrame()
    {
        // Delegates with a null title so init still runs once through the titled constructor.
        this((String) null);
    }

    public MJFrame(final String str)
    {
        super(str);
        init();
    }

    public MJFrame(final GraphicsConfiguration graphicsConfiguration)
    {
        // Delegates with a null title so init runs through the two-argument constructor.
        this(null, graphicsConfiguration);
    }

    public MJFrame(final String str,
                   final GraphicsConfiguration graphicsConfiguration)
    {
        super(str, graphicsConfiguration);
        init();
    }

    private void init()
    {
        initializeIcons();
        // WindowTracker handles menu cleanup, inset caching and iconify handling for this frame.
        addWindowListener(new WindowTracker());
        MJFullWindowRegistry.register(this);

        if (MouseWheelRedirector.isEnabled())
        {
            getRootPane().addMouseWheelListener(new MouseWheelListener()
            {
                public void mouseWheelMoved(final MouseWheelEvent e)
                {
                }
            });
        }

        // The frame joins the manager as non-modal; setModal switches that later.
        fModalManager = getModalManager();
        fModalManager.addParticipant(this, false);
        // Window events are enabled explicitly so processWindowEvent sees them; dispose disables
        // them when it drops the modal registration.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        if (PlatformInfo.isLinux())
        {
            correctWindowManagerForLinux();
        }
    }

    private void correctWindowManagerForLinux()
    {
        // Applies only when PlatformInfo.getVersion() is below 10 and DESKTOP_SESSION names one of
        // the listed sessions; an unset variable gives null, which the list does not contain.
        if (PlatformInfo.getVersion() < 10)
        {
            final List<String> modernWMs = Arrays.asList("gnome-shell", "mate", "cinnamon", "xfce");
            if (modernWMs.contains(System.getenv("DESKTOP_SESSION")))
            {
                try
                {
                    // Reaches the toolkit's internal window manager detection by reflection and,
                    // if the detected value equals OTHER_WM, overwrites it with METACITY_WM. Any
                    // reflective failure, such as a non-X11 toolkit or refused access, is
                    // swallowed and leaves the detection unchanged.
                    Class cls = Class.forName("sun.awt.X11.XWM");
                    Field field = cls.getDeclaredField("awt_wmgr");
                    field.setAccessible(true);
                    Field field2 = cls.getDeclaredField("OTHER_WM");
                    field2.setAccessible(true);
                    if (field.get(null).equals(field2.get(null)))
                    {
                        // Treat an unrecognized window manager as Metacity.
                        Field field3 = cls.getDeclaredField("METACITY_WM");
                        field3.setAccessible(true);
                        field.set(null, field3.get(null));
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public void setAllowsFullScreen(final boolean b)
    {
        fAllowsFullScreen = b;
    }

    public boolean isFullScreen()
    {
        return fIsFullScreen;
    }

    public void setFullScreen(final boolean b)
    {
        boolean changed = false;
        // A request that matches the current state does nothing and notifies no one.
        if (b != fIsFullScreen)
        {
            if (PlatformInfo.isMacintosh())
            {
                try
                {
                    // The Mac request toggles the state rather than setting it, which is why it is
                    // made only when b differs from fIsFullScreen. If the reflective call throws,
                    // the exception is logged and the state stays unchanged.
                    Class cls = Class.forName("com.apple.eawt.Application");
                    Method m = cls.getMethod("getApplication");
                    Object o = m.invoke(cls);
                    m = o.getClass().getMethod("requestToggleFullScreen",
                                               Window.class);
                    m.invoke(o, this);
                    changed = true;
                }
                catch (Exception e)
                {
                    Log.logException(e);
                }
            }
            else
            {
                if (b)
                {
                    // setUndecorated may only be called while the frame is not displayable, so the
                    // peer is destroyed first; the temporary flag keeps dispose from unregistering
                    // the frame.
                    fIsTemporaryDispose = true;
                    dispose();
                    fIsTemporaryDispose = false;
                    setUndecorated(true);
                    setVisible(true);
                    setExtendedState(MAXIMIZE_BOTH);
                }
                else
                {
                    // The extended state is reset while the peer still exists, before the frame is
                    // disposed and shown again decorated.
                    setExtendedState(Frame.NORMAL);
                    fIsTemporaryDispose = true;
                    dispose();
                    fIsTemporaryDispose = false;
                    setUndecorated(false);
                    setVisible(true);
                }
                changed = true;
            }
        }
        // fIsFullScreen is updated only after a switch was made or requested, and listeners are
        // then told.
        if (changed)
        {
            fIsFullScreen = b;
            fullScreenStateChanged();
        }
    }

    public void addFullScreenListener(final FullScreenListener listener)
    {
        // Created on first use; the same listener added twice is notified twice.
        if (fFullScreenListeners == null)
        {
            fFullScreenListeners = new ArrayList<FullScreenListener>();
        }
        fFullScreenListeners.add(listener);
    }

    public void removeFullScreenListener(final FullScreenListener listener)
    {
        if (fFullScreenListeners != null)
        {
            fFullScreenListeners.remove(listener);
        }
    }

    private void notifyFullScreenListeners()
    {
        if (fFullScreenListeners != null)
        {
            // Listeners read fIsFullScreen when the runnable runs, not when it was created, so a
            // deferred delivery reports the state at that time.
            final Runnable runner = new Runnable()
            {
                public void run()
                {
                    final Iterator listeners = fFullScreenListeners.iterator();
                    while (listeners.hasNext())
                    {
                        final FullScreenListener listener = (FullScreenListener) listeners.next();
                        listener.fullScreenStateChanged(MJFrame.this, fIsFullScreen);
                    }
                }
            };
            // On the dispatch thread listeners are called at once; from other threads delivery is
            // queued with invokeLater.
            if (EventQueue.isDispatchThread())
            {
                runner.run();
            }
            else
            {
                EventQueue.invokeLater(runner);
            }
        }
    }

    protected void fullScreenStateChanged()
    {
        // Subclasses overriding this must call super to keep FullScreenListeners notified.
        notifyFullScreenListeners();
    }

    public interface FullScreenListener
    {
        public void fullScreenStateChanged(MJFrame sender, boolean isFullScreen);
    }

    public static ImageIcon getMatlabIcon()
    {
        return ApplicationIcon.MATLAB_32x32.getIcon();
    }

    public static ImageIcon getSmallMatlabIcon()
    {
        return ApplicationIcon.MATLAB.getIcon();
    }

    private void initializeIcons()
    {
        // Mac frames keep the platform default; elsewhere the large and small application icons
        // become the defaults, which setIconImage later recognizes by reference.
        if (!PlatformInfo.isMacintosh())
        {
            setIconImage(ApplicationIcon.MATLAB_32x32.getIcon().getImage());
            setSmallIconImage(ApplicationIcon.MATLAB.getIcon().getImage());
        }
    }

    protected void useToFront(final boolean fUseToFront)
    {
        // The parameter shadows the field, hence the explicit this.
        this.fUseToFront = fUseToFront;
    }

    private boolean isThisProcessInForeground()
    {
        // We can't check with the native library so we assume the process is in the foreground
        if (!(NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()))
        {
            return true;
        }

        return (NativeJava.isThisProcessInForeground(getHWnd()));
    }

    @Override
    public void hide()
    {
        // A modal frame is released from the modal manager after hiding; show registers it as
        // modal again.
        super.hide();
        if (fModal)
        {
            fModalManager.setParticipantModal(this, false);
        }
    }

    @Override
    public void show()
    {
        // Computed before showing: the frame is raised only on Windows with the native library,
        // when not iconified, and either when fUseToFront is true or the process owns the
        // foreground.
        boolean isWindows = NativeJava.nativeLibraryExists() &&
                PlatformInfo.isWindows();
        super.show();
        if (isWindows && getState() != Frame.ICONIFIED &&
                (fUseToFront || isThisProcessInForeground()))
        {
            toFront();
        }

        if (fModal)
        {
            fModalManager.setParticipantModal(this, true);
        }
    }

    public static MJFrame getFrame(final Component component)
    {
        // Returns null when the component's root is not an MJFrame, for example a component inside
        // a dialog or not yet in any window.
        final Component root = SwingUtilities.getRoot(component);
        return (root instanceof MJFrame) ? (MJFrame) root : null;
    }

    /**
     * Returns the native handle for this window object.
     *
     * @return The native handle for this window object
     */
    public long getHWnd()
    {
        // The handle comes from NativeJava and is also used by isThisProcessInForeground.
        return NativeJava.getHWnd(this);
    }

    /**
     * Special method to allow access to the user supplied window title.
     *
     * @return The title supplied to the window constructor
     */
    public String getSpecifiedTitle()
    {
        // Calls JFrame's getTitle directly, bypassing any subclass override of getTitle.
        return super.getTitle();
    }

    /**
     * Enable/disable Escape key closing this window.
     * Disabled by default.
     *
     * @param enabled True to close the window on Escape, false otherwise.
     */
    public void setCloseOnEscapeEnabled(boolean enabled)
    {
        // The escape action is created and attached only on the first enabling; later calls only
        // toggle its enabled flag, so disabling before ever enabling leaves fEscapeAction null.
        if ((enabled) && (fEscapeAction == null))
        {
            fEscapeAction = new MJWindow.EscapeAction();
            ((MJWindow.EscapeAction) fEscapeAction).attachTo(this);
        }
        if (fEscapeAction != null)
        {
            fEscapeAction.setEnabled(enabled);
        }
    }

    /**
     * Return whether the Escape key closes this window.
     *
     * @return True if the window closes on Escape, false otherwise.
     */
    public boolean isCloseOnEscapeEnabled()
    {
        return (fEscapeAction != null && fEscapeAction.isEnabled());
    }

    /**
     * Calling this method begins a drag-resize operation. In general, the
     * operation should be initiated when a component of this frame is the
     * target of a mouse-pressed event. You must call endDragResize to end the
     * drag-resize phase.
     */
    protected void beginDragResize()
    {
        fDragResizeInProgress = true;
    }

    /**
     * Calling this method ends a drag-resize operation. In general, this method
     * should be called when a component of this frame is the target of a mouse
     * released event.
     */
    protected void endDragResize()
    {
        fDragResizeInProgress = false;
        // Runs the layout that doLayout skipped while the drag was in progress.
        if (fLayoutPending)
        {
            doLayout();
        }
    }

    /**
     * <p>Performs the layout of the frames components.
     * <p/>
     * <p>This frame will aggressively prevent layout while a drag-resize action
     * is occurring. Note that this condition will be ignored by this method
     * if the DynamicLayout property is true.
     */
    public void doLayout()
    {
        // During a drag-resize layout is deferred only when the toolkit is not doing dynamic
        // layout; with dynamic layout active it runs immediately.
        if (fDragResizeInProgress)
        {
            if (!Toolkit.getDefaultToolkit().isDynamicLayoutActive())
            {
                fLayoutPending = true;
            }
            else
            {
                super.doLayout();
            }
        }
        else
        {
            super.doLayout();
        }
    }

    @Override
    public void addNotify()
    {
        try
        {
            // A NullPointerException from the first peer creation is retried once; a second
            // failure propagates to the caller.
            super.addNotify();
        }
        catch (java.lang.NullPointerException npe)
        {
            super.addNotify(); // 2nd attempt should be successful
        }
        // Native events are enabled only on Windows with the native library, and only once while
        // the peer exists.
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows() &&
                !fNativeEventsEnabled)
        {
            MJWindow.enableNativeEvents(this);
            fNativeEventsEnabled = true;
        }
        if (PlatformInfo.isMacintosh() && fAllowsFullScreen)
        {
            try
            {
                // On Mac, when full screen is allowed, a dynamic proxy implementing the platform
                // listener interface routes callbacks to FullScreenListenerDelegator; if that
                // interface does not exist, no listener is installed.
                Class listenerIntf = Class.forName(
                        "com.apple.eawt.FullScreenListener");
                fMacFullScreenListener = Proxy.newProxyInstance(MJFrame.class.
                        getClassLoader(),
                                                                new Class[]{
                                                                        listenerIntf},
                                                                new FullScreenListenerDelegator());
                MacFullScreenUtils.
                        AddMacFullScreenListener(this, fMacFullScreenListener);
            }
            catch (ClassNotFoundException e)
            {
                // Full-screen listener API not available
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
    }

    @Override
    public void removeNotify()
    {
        // The Mac listener is removed before the peer goes away, and the field is cleared so the
        // next addNotify installs a fresh one.
        if (PlatformInfo.isMacintosh() && fAllowsFullScreen &&
                fMacFullScreenListener != null)
        {
            MacFullScreenUtils.
                    RemoveMacFullScreenListener(this, fMacFullScreenListener);
            fMacFullScreenListener = null;
        }
        super.removeNotify();
    }

    /**
     * Releases the native window handle and cleans up all resources.
     */
    public void dispose()
    {
        // A temporary dispose from setFullScreen keeps the registry entry so the reshown frame is
        // still tracked.
        if (!fIsTemporaryDispose)
        {
            MJFullWindowRegistry.unregister(this);
        }
        // Disabling here lets the next addNotify enable native events again for the new peer.
        if (fNativeEventsEnabled)
        {
            MJWindow.disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }

        // Off the dispatch thread the real dispose is queued with invokeLater; a visible frame is
        // hidden immediately first, but only when called from the thread named main.
        if (SwingUtilities.isEventDispatchThread())
        {
            super.dispose();
        }
        else
        {
            if (isVisible() && Thread.currentThread().getName().equals("main"))
            {
                setVisible(false);
            }
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Calls JFrame.dispose directly so the queued call does not repeat this
                    // override's unregistration steps.
                    MJFrame.super.dispose(); // don't recurse!
                }
            });
        }

        assert (fModalManager != null);
        // Modal registration and window events are kept during temporary disposes so the frame
        // works again once reshown.
        if (!fIsTemporaryDispose)
        {
            fModalManager.removeParticipant(this);
            disableEvents(AWTEvent.WINDOW_EVENT_MASK);
        }
    }

    /** overridden to restore minimized windows before bringing them to front **/
    public void toFront()
    {
        // Outside Mac a minimized frame is first restored to NORMAL so raising it actually shows
        // it.
        if (!(PlatformInfo.isMacintosh()))
        {
            if (isMinimized())
            {
                setMinimized(false);
            }
        }
        super.toFront();
    }

    public boolean isMinimized()
    {
        return getState() == ICONIFIED;
    }

    public void setMinimized(final boolean value)
    {
        setState(value ? ICONIFIED : NORMAL);
    }

    public boolean isMaximized()
    {
        // For example MAXIMIZED_HORIZ alone masks to MAXIMIZED_HORIZ, which differs from
        // MAXIMIZE_BOTH, so the result is false.
        return (getExtendedState() & MAXIMIZE_BOTH) == MAXIMIZE_BOTH;
    }

    public void setMaximized(final boolean value)
    {
        // Passing false sets NORMAL, which clears every extended-state bit, including an iconified
        // one.
        setExtendedState(value ? MAXIMIZE_BOTH : NORMAL);
    }

    public Dimension getRestoredSize()
    {
        // Restored bounds are read and written through NativeJava rather than the AWT bounds.
        return NativeJava.getRestoredSize(this);
    }

    public void setRestoredSize(final Dimension size)
    {
        NativeJava.setRestoredSize(this, size);
    }

    public void setRestoredSize(final int width,
                                final int height)
    {
        NativeJava.setRestoredSize(this, width, height);
    }

    public Point getRestoredLocation()
    {
        return NativeJava.getRestoredLocation(this);
    }

    public void setRestoredLocation(final Point loc)
    {
        NativeJava.setRestoredLocation(this, loc);
    }

    public void setRestoredLocation(final int x,
                                    final int y)
    {
        NativeJava.setRestoredLocation(this, x, y);
    }

    public void setSmallIconImage(final Image image)
    {
        fSmallIconImage = image;
        updateIconImages();
    }

    public void setIconImage(final Image image)
    {
        fIconImage = image;
        // Any large icon other than the default (compared by reference) also drops the default
        // small icon, so a custom large icon is not paired with the default small one; a custom
        // small icon set earlier is kept.
        if (fIconImage != ApplicationIcon.MATLAB_32x32.getIcon().getImage())
        {
            if (fSmallIconImage == ApplicationIcon.MATLAB.getIcon().getImage())
            {
                // Drop the default small icon when a custom icon is set
                fSmallIconImage = null;
            }
        }
        updateIconImages();
    }

    private void updateIconImages()
    {
        // Null images are skipped, so the list has zero, one or two entries, large icon first.
        final List<Image> images = new ArrayList<Image>();
        if (fIconImage != null)
        {
            images.add(fIconImage);
        }
        if (fSmallIconImage != null)
        {
            images.add(fSmallIconImage);
        }
        setIconImages(images);
    }

    /**
     * This function caches the insets if valid, to avoid calling the native
     * function to get the dimensions all the time
     */

    private void calculateMargins()
    {
        // Maximized frames are skipped because their insets do not describe a normal frame border.
        if (isMaximized())
        {
            return;
        }
        // Each cache is filled only once; later frames of the same resizability return here
        // without asking for insets.
        if ((isResizable() && sCachedInsets != null) ||
                (!isResizable() && sCachedNoresizeInsets != null))
        {
            return;
        }
        try
        {
            Insets tempInsets = getInsets();
            // Insets with a negative side are not cached, leaving the cache empty so a later
            // opened frame can try again; exceptions from getInsets are swallowed the same way.
            if (tempInsets != null && areInsetsPositive(tempInsets))
            {
                if (isResizable())
                {
                    sCachedInsets = tempInsets;
                }
                else
                {
                    sCachedNoresizeInsets = tempInsets;
                }
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Returns the cached insets if they are valid
     */

    public static Insets getCachedInsets(boolean isResizable)
    {
        Insets cachedInsets = null;

        // Returns null until some frame of the requested resizability has opened unmaximized with
        // valid insets.
        if (isResizable)
        {
            cachedInsets = sCachedInsets;
        }
        else
        {
            cachedInsets = sCachedNoresizeInsets;
        }

        if (cachedInsets != null)
        {
            // The check runs only when assertions are enabled.
            assert areInsetsPositive(cachedInsets);
        }

        return cachedInsets;
    }

    /**
     * Returns true if all insets are positive or zero
     */

    public static boolean areInsetsPositive(Insets tempInsets)
    {
        assert tempInsets != null;

        // Zero counts as valid: insets of (0, 0, 0, 0) pass, while top -1 with the other sides at
        // 4 fails.
        if ((tempInsets.top < 0) || (tempInsets.left < 0) ||
                (tempInsets.bottom < 0) || (tempInsets.right < 0))
        {
            return false;
        }
        return true;
    }

    private void superToFront()
    {
        // Bypasses the override so windowDeiconified can raise the frame without the minimize
        // check in toFront.
        super.toFront();
    }

    /*
     * 
     * Modal Participant Implementation
     */

    /**
     * {@inheritDoc}
     */
    public boolean isModal()
    {
        return fModal;
    }

    /**
     * {@inheritDoc}
     */
    public void setModal(boolean modal)
    {
        // Repeated calls with the same value return early, so a frame that is already modal is not
        // raised again.
        if (fModal == modal)
        {
            return;
        }
        fModal = modal;
        // The manager is told only while the frame is visible; otherwise show reports the modal
        // state when the frame appears.
        if (isVisible())
        {
            fModalManager.setParticipantModal(this, modal);
        }

        // Becoming modal also requests focus and raises the frame, whether or not it is visible.
        if (fModal)
        {
            requestFocusInWindow();
            toFront();
        }
    }

    private static ModalManager getModalManager()
    {
        return ModalManagerImpl.getInstance();
    }

    protected void processWindowEvent(WindowEvent e)
    {
        switch (e.getID())
        {
            case WindowEvent.WINDOW_CLOSING:
            {
                // Make sure there aren't any ModalParticipants currently
                // active...
                if (fModalManager.isAcceptingInput(this))
                {
                    // When the modal manager says this frame is not accepting input, the closing
                    // event is dropped, so neither the listeners nor the default close operation
                    // run.
                    super.processWindowEvent(e);
                }
                break;
            }
            case WindowEvent.WINDOW_ACTIVATED:
            {
                // Let the modal manager decide where focus belongs
                super.processWindowEvent(e);
                // Focus is corrected after listeners have seen the activation.
                fModalManager.updateFocus(this);
                break;
            }
            default:
                super.processWindowEvent(e);
        }

        // On older Mac versions, suspend the peer's display listener while
        // the frame is iconified
        if (PlatformInfo.isMacintosh() && sDeactivateDisplayListeners)
        {
            // The peer's methods are looked up by reflection on the first WINDOW_ICONIFIED event
            // and cached in static fields used by every frame; a failed lookup sets
            // sNoActivateMethod so it is not tried again and is rethrown as a RuntimeException.
            if (PlatformInfo.getVersion() < 10)
            {
                ComponentPeer peer = getPeer();
                if (peer != null)
                {
                    // Note: MJFrame is not a subclass of MJWindow
                    if ((sActivateMethod == null) &&
                            (!sNoActivateMethod) &&
                            ((e.getID() == WindowEvent.WINDOW_ICONIFIED)))
                    {
                        try
                        {
                            // Look up the peer's display listener methods
                            sActivateMethod = peer.getClass().
                                    getDeclaredMethod("activateDisplayListener");
                            sActivateMethod.setAccessible(true);
                            sDeactivateMethod = peer.getClass().
                                    getDeclaredMethod(
                                            "deactivateDisplayListener");
                            sDeactivateMethod.setAccessible(true);
                        }
                        catch (Exception ignore)
                        {
                            // Report if we can't find the activation methods
                            sNoActivateMethod = true;
                            throw new RuntimeException(ignore);
                        }
                    }
                    if (sActivateMethod != null)
                    {
                        try
                        {
                            // Iconifying invokes the deactivate method and deiconifying invokes
                            // the activate method; other event types do nothing here.
                            switch (e.getID())
                            {
                                case WindowEvent.WINDOW_ICONIFIED:
                                    sDeactivateMethod.invoke(peer);
                                    break;
                                case WindowEvent.WINDOW_DEICONIFIED:
                                    sActivateMethod.invoke(peer);
                                    break;
                            }
                        }
                        catch (Exception js)
                        {
                            throw new RuntimeException(js);
                        }
                    }
                }
            }
        }

    }

    public void addNativeListener(final NativeEvent.Listener listener)
    {
        // The list is created on the first registration.
        if (fNativeListeners == null)
        {
            fNativeListeners = new ArrayList<NativeEvent.Listener>();
        }
        synchronized (fNativeListeners)
        {
            fNativeListeners.add(listener);
        }
    }

    public void removeNativeListener(final NativeEvent.Listener listener)
    {
        if (fNativeListeners != null)
        {
            synchronized (fNativeListeners)
            {
                fNativeListeners.remove(listener);
            }
        }
    }

    protected void processEvent(AWTEvent event)
    {
        // Native events are consumed here and never reach super.processEvent, so ordinary AWT
        // listeners do not see them.
        if (event instanceof NativeEvent)
        {
            fireNativeEvent((NativeEvent) event);
        }
        else
        {
            super.processEvent(event);
        }
    }

    private void fireNativeEvent(NativeEvent event)
    {
        if (fNativeListeners != null)
        {
            final NativeEvent.Listener[] listeners;
            synchronized (fNativeListeners)
            {
                // Listeners are copied under the lock and called outside it, so a listener that
                // adds or removes listeners during delivery does not affect this round.
                listeners = fNativeListeners.toArray(
                        new NativeEvent.Listener[fNativeListeners.size()]);
            }

            for (NativeEvent.Listener listener : listeners)
            {
                // Only frame-pressed and frame-released messages are delivered; other native
                // messages reach no listener.
                if (event.getNativeMessage() == NativeEvent.JM_FRAMEPRESSED)
                {
                    listener.framePressed(event);
                }
                else if (event.getNativeMessage() ==
                        NativeEvent.JM_FRAMERELEASED)
                {
                    listener.frameReleased(event);
                }
            }
        }
    }

    private static Method sActivateMethod = null;
    private static Method sDeactivateMethod = null;
    /**
     * True by default; deactivateDisplayListeners(false) turns off the Mac peer handling in
     * processWindowEvent for all frames.
     */
    private static boolean sDeactivateDisplayListeners = true;
    /**
     * Set after a failed method lookup so processWindowEvent stops looking.
     */
    private static boolean sNoActivateMethod = false;

    public static void deactivateDisplayListeners(boolean flag)
    {
        sDeactivateDisplayListeners = flag;
    }

    /**
     * Handles the proxied Mac listener calls by method name: entering or leaving full screen
     * updates fIsFullScreen and notifies listeners only on an actual change, equals compares proxy
     * identity, and any other method returns null.
     */
    private class FullScreenListenerDelegator implements InvocationHandler
    {
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable
        {
            Object nullReturn = null;
            String methodName = method.getName();
            if ("windowEnteredFullScreen".equals(methodName))
            {
                if (!fIsFullScreen)
                {
                    fIsFullScreen = true;
                    fullScreenStateChanged();
                }
            }
            else if ("windowExitedFullScreen".equals(methodName))
            {
                if (fIsFullScreen)
                {
                    fIsFullScreen = false;
                    fullScreenStateChanged();
                }
                fIsFullScreen = false;
            }
            else if ("equals".equals(methodName))
            {
                return (proxy == args[0]);
            }
            return nullReturn;
        }
    }

    private class WindowTracker extends WindowAdapter
    {
        public void windowDeactivated(final WindowEvent e)
        {
            // Only a menu-bar selection, a path that does not start with a popup menu, is cleared;
            // an open popup keeps its selection.
            MenuElement[] path =
                    MenuSelectionManager.defaultManager().getSelectedPath();
            if ((path != null && path.length >= 1) && !(path[0] instanceof JPopupMenu))
            {
                // Clear the menu selection manager when we lose focus.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                // On Windows the window gaining focus is raised after the menu is cleared.
                if ((e.getOppositeWindow() != null) && PlatformInfo.isWindows())
                {
                    e.getOppositeWindow().toFront(); // force focus transfer
                }
            }
        }

        public void windowOpened(final WindowEvent e)
        {
            // Insets are measured once the frame is visible, since calculateMargins needs a
            // realized frame.
            if (MJFrame.this.isVisible())
            {
                calculateMargins();
            }
        }

        public void windowClosing(final WindowEvent e)
        {
            // Any open menu selection is cleared so no menu stays open after the close request.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        public void windowIconified(final WindowEvent e)
        {
            // On Windows an open popup menu whose window has an owner is disposed when this frame
            // is iconified.
            if (PlatformInfo.isWindows())
            {
                // When iconifying with an open popup menu, dispose of the
                // popup menu's owned window.
                MenuElement[] path =
                        MenuSelectionManager.defaultManager().getSelectedPath();
                if ((path != null) && (path.length >= 1) &&
                        (path[0] instanceof JPopupMenu))
                {
                    Window popup = SwingUtilities.windowForComponent(
                            ((JPopupMenu) path[0]).getComponent());
                    if ((popup != null) && (popup.getOwner() != null))
                    {
                        popup.dispose();
                    }
                }
            }
        }

        public void windowDeiconified(final WindowEvent e)
        {
            // On Mac a visible frame is raised through superToFront, skipping the minimize check
            // in toFront.
            if (PlatformInfo.isMacintosh())
            {
                if (MJFrame.this.isVisible())
                {
                    MJFrame.this.superToFront();
                }
            }
            // On Windows the root pane is revalidated and repainted only if the frame is already
            // active when deiconified.
            if (PlatformInfo.isWindows())
            {
                // Revalidate and repaint the root pane once the window is
                // active again after being deiconified
                if (MJFrame.this.isActive())
                {
                    MJFrame.this.rootPane.revalidate();
                    MJFrame.this.rootPane.repaint();
                }
            }
        }
    }
}

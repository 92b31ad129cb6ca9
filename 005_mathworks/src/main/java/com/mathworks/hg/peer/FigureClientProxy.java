package com.mathworks.hg.peer;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTSingleClientFrame;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Creates and contains a native figure frame as a client within the MATLAB desktop.
 * This class handles all communication between a frame and the desktop manager.
 */
public class FigureClientProxy
implements HierarchyListener, FigureClient {
    // ************************************************************************************************

    // Default icon for a figure frame
    private static ImageIcon sIcon = null;

    // Name of the group to which this client belongs.
    private String fGroupName;

    // Desktop in which this frame is being shown.
    private Desktop fDesktop;

    // Encapsulates the contained figure frame.
    private FigureFrameProxy fFrameProxy;

    // Title displayed in the client's tab/title bar.
    private String fTitle;

    /**
     * Last external (undocked) location. It starts as an external 0,0,0,0 rectangle and is updated
     * by showClient, setClientLocation, showClientHidden and frame notifications, so that showing
     * or registering without a location reopens the client where it was last undocked.
     */
    private DTLocation fLastUndockedLocation;

    // Indicates whether the client's menubar is visible.
    private boolean fMenubarVisible = false;

    // Object that this class manages.  See FigureDTClientBase inner-class
    // for details.
    private FigureDTClientBase fClient;

    // If true, the client is created lightweight rather than heavyweight.
    private boolean fLightWeight = false;

    // Remembered state of the client's top separator
    private boolean fShowTopSeparator = true;

    // This is the container of the MATLAB-specific menubar
    private FigureMenuBar fFigureMenuBar;

    // Listens on client-object for DTClient events.
    private FigureDTClientListener fFigureDTClientListener;

    // Forwards notifications from this class.
    private ClientProxyNotificationHandler fNotificationHandler;

    // On close, when the close request is approved, the client closes.  When
    // it's not (because someone else is handling this close), the client's close
    // is "deferred" until the registered object is done dealing with the request.
    private boolean fCloseRequestEnabled;

    // This is a "transaction" that's returned by the desktop once the client's
    // close is deferred.
    private Object fCloseTransaction = null;

    // Panel holding the axis component and related content
    private FigurePanel fFigurePanel;

    // Content pane placed in the center of the client
    private MJPanel fContentPane = new FigureComponentContainer(new BorderLayout());

    // Last location of container in which the figure frame resides.
    // Most recent value cached here so that we don't have to try to get the value when
    // it can't be trusted.  This happens when the client is being closed and components
    // are beginning to get deregistered from the desktop.
    private Point fLastGroupContainerLocation = null;
    //******************************************************************************************

    /**
     * Constructs a FigureClientProxy and registers the result with the passed desktop.
     *
     * @param   desktop  Either a desktop loaded in a Java window or the (singular) matlab desktop.
     * @param   groupName Name of the group of dockable components within the desktop.
     */
    public FigureClientProxy(Desktop desktop, String groupName, boolean lightWeight, String title) {
        // Try to get the main matlab desktop, if none is specified.
        fDesktop = (desktop != null) ? desktop : getMatlabDesktop();
        // fDesktop can still be null here when no MATLAB desktop exists, which is why the desktop
        // calls below check it for null first.
        fGroupName = groupName;
        fFrameProxy = new FigureFrameProxy(fDesktop);
        fTitle = title;
        fLightWeight = lightWeight;

        // Initial undocked location.
        fLastUndockedLocation = DTLocation.createExternal(0, 0, 0, 0);

        fFigurePanel = new FigurePanel();

        // Responds to notifications raised by this pane and contained components.
        fNotificationHandler = new ClientProxyNotificationHandler();

        // Register this proxy as the target of notifications that get forwarded from
        // internal objects.
        fFigurePanel.setNotificationSuccessor(this);

        // Make sure notifications are directed to this registered instance.
        fFigureDTClientListener = new FigureDTClientListener();
        // The panel, the client listener and the frame proxy all forward to this proxy, so every
        // notification passes through fNotificationHandler.
        fFigureDTClientListener.setNotificationSuccessor(this);

        fFrameProxy.setNotificationSuccessor(this);

        // The client-object is created and initialized later on the EDT.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // fClient is created only here, after the constructor returns. Methods that touch
                // fClient (title, icon, menubar, close handling) must not run before this does.
                doInitialize();
            }
        });
    }

    //------------------------------------------------------------------------------------------------

    /**
     * Concrete implementation of DTClientBase to meet our needs.
     */
    private class FigureDTClientBase extends DTClientBase {
        public FigureDTClientBase(boolean ltWt) {
            initialize(ltWt);
        }

        // Pushes the request for a new window frame to the frame-proxy.
        protected DTSingleClientFrame createFrame(Desktop desktop, String clientGroup) {
            // The new frame starts hidden whenever the client is currently hidden on the desktop.
            return fFrameProxy.createFigurePeerFrame(desktop, clientGroup, FigureClientProxy.this.isHidden());
        }

        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            Dimension contentPref = fContentPane.getPreferredSize();

            // Only the width is capped at the content pane's preferred width; the height stays as
            // the superclass computed it. Example: super 800x600 with content 640x480 gives
            // 640x600.
            if (pref.width > contentPref.width) {
                pref.width = contentPref.width;
            }

            return pref;
        }

        private void initialize(boolean ltWt) {
            setMultipleInstances(true);
            setDontReopen(true);
            // Heavyweight is the inverse of the lightweight flag passed to the proxy's
            // constructor.
            setHeavyweight(!ltWt);
            setStatusBar(DTClientProperty.NULL_STATUS_BAR);
            setDontMergeMenu(true);
            setOfferToolBarToggles(false);
            setDebuggerToFront(true);
        }

        // Given utility methods to change client-properties
        public void setClientDockable(boolean dockable) {
            setDockable(dockable);
        }

        public void setClientIcon(Icon icon) {
            setIcon(icon);
        }

        public void setClientToolBars(JToolBar[] bars) {
            setToolBars(bars);
        }

        public void setClientMenuBar(JMenuBar menubar) {
            setMenuBar(menubar);
        }

        public void setClientDontMergeMenu(boolean flag) {
            setDontMergeMenu(flag);
        }

        public void setClientTitle(String title) {
            setTitle(title);
        }

        public void setClientGroup(String group) {
            setGroup(group);
        }

        public void showClientTopSeparator(boolean show) {
            // The state is remembered so that toolbar height notifications can account for the
            // separator.
            fShowTopSeparator = show;
            setWantTopSeparator(show);
        }

        public void approveClientClose(Object closeParam) {
            approveClose(closeParam);
        }

        public void vetoClientClose(Object closeParam) {
            vetoClose(closeParam);
        }

        public void deferClientClose() {
            deferClose();
        }
    }

    //------------------------------------------------------------------------------------------------

    /**
     * Handles notifications forwarded to this proxy.
     */
    private class ClientProxyNotificationHandler extends FigureNotificationHandlerImpl {
        public void handleNotification(FigureNotification notification) {
            if (notification instanceof FigureMenuBarNotification) {
                handleMenuBarNotification((FigureMenuBarNotification)notification);
            } else if (notification instanceof FigureDTClientEventNotification) {
                handleDTClientEventNotification((FigureDTClientEventNotification)notification);
            } else if (notification instanceof FigureJavaEventNotification) {
                handleJavaEventNotification((FigureJavaEventNotification)notification);
            } else if (notification instanceof FigureFrameNotification) {
                Rectangle bounds = ((FigureFrameNotification)notification).getComponent().getBounds();
                // A frame notification records the frame's current bounds as the undocked
                // location, so the next showClient() restores them.
                fLastUndockedLocation = DTLocation.createExternal(bounds.x, bounds.y, bounds.width, bounds.height);
            } else {
                super.handleNotification(notification);
            }
        }

        private void handleMenuBarNotification(FigureMenuBarNotification theNotification) {
            switch (theNotification.getType()) {
                case 2:
                    FigureClientProxy.this.setClientMenuBar(theNotification.getMenuBar());
                    break;

                case 3:
                    FigureClientProxy.this.setClientMenuBar(null);
                    break;

                default:
                    super.handleNotification(theNotification);
            }
        }

        private void handleDTClientEventNotification(FigureDTClientEventNotification theNotification) {
            DTClientEvent event = theNotification.getEvent();
            FigureJavaEventNotification figureNotification = null;

            switch(event.getType()) {
                case 2:
                    ComponentEvent showComponentEvent = new ComponentEvent(event.getClient(), WindowEvent.WINDOW_ACTIVATED);
                    figureNotification = new FigureActivatedNotification(showComponentEvent, FigureClientProxy.this.isClientDocked(), true);
                    break;

                case 3:
                    ComponentEvent hideEvent = new ComponentEvent(event.getClient(), WindowEvent.WINDOW_DEACTIVATED);
                    figureNotification = new FigureJavaEventNotification(hideEvent);
                    break;

                case 8:
                    // The location notification is re-dispatched through this handler, and
                    // figureNotification stays null for this case.
                    handleNotification(new FigureClientLocationNotification(FigureClientProxy.this.getClientLocation()));
                    break;

                case 9:
                    // The WINDOW_OPENED event is produced only while the client is docked.
                    if (FigureClientProxy.this.isClientDocked()) {
                        ComponentEvent ce
                        = new ComponentEvent(event.getClient(), WindowEvent.WINDOW_OPENED);
                        figureNotification = new FigureJavaEventNotification(ce);
                    }
                    break;

                case 10:
                    // With close requests disabled, nothing is deferred and no closing event is
                    // forwarded from this case.
                    if (FigureClientProxy.this.isCloseRequestEnabled()) {
                        // Defer the close; the requester later approves or vetoes it.
                        DebugUtilities.logMessage(1024,
                                "FigureClientProxy.DTClientEvent.CLOSING closeRequest is enabled",
                                this);
                        // The close must be deferred before WINDOW_CLOSING is forwarded. A
                        // receiver that answers synchronously through approveClientClose or
                        // vetoClientClose does nothing unless fCloseTransaction is already set.
                        FigureClientProxy.this.deferClientClose(event.getData());
                        // Forward a window-closing event
                        ComponentEvent closeWindowEvent = new ComponentEvent(event.getClient(), WindowEvent.WINDOW_CLOSING);
                        figureNotification = new FigureJavaEventNotification(closeWindowEvent);
                    }
                    break;

                case 11:
                    ComponentEvent ce2 = new ComponentEvent(event.getClient(), WindowEvent.WINDOW_CLOSING);
                    figureNotification = new FigureJavaEventNotification(ce2);
                    break;
                default:
                    super.handleNotification(theNotification);
            }

            // Forward the constructed notification, if any.
            super.handleNotification(figureNotification);
        }

        private void handleJavaEventNotification(FigureJavaEventNotification figEventNotification) {
            AWTEvent anEvent = figEventNotification.getEvent();

            if (anEvent instanceof KeyEvent) {
                // Key events are dispatched to the client component as well as being forwarded
                // below.
                fClient.dispatchEvent(anEvent);
            }
            else if (anEvent instanceof WindowEvent) {
                // While docked, deactivation events are dropped and never forwarded.
                if (anEvent.getID() == WindowEvent.WINDOW_DEACTIVATED && FigureClientProxy.this.isClientDocked()) {
                    return;
                }
            }
            super.handleNotification(figEventNotification);
        }
    }


    // Utility methods
    //------------------------------------------------------------------------------------------------

    /**
     * Do any initialization in this method.  This gets called later
     * on the EDT.
     */
    private void doInitialize() {
        fClient = new FigureDTClientBase(fLightWeight);

        // Initialize all configurable client-properties.
        setClientGroup(fGroupName);
        setClientIcon(getClientIcon());
        showClientTopSeparator(true);

        // Register with the desktop
        if (fDesktop != null) {
            // Registers hidden at fLastUndockedLocation; the client is shown later through
            // showClient.
            registerWithDesktop();

            // The client can be docked only when the desktop has a main frame.
            fClient.setClientDockable(fDesktop.hasMainFrame());

            // Listen for DTClientEvent notifications.
            addClientListener(fFigureDTClientListener);

            fClient.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent evt) {
                    handleNotification(new FigureClientLocationNotification(getClientLocation()));
                }

                public void componentMoved(ComponentEvent evt) {
                    handleNotification(new FigureClientLocationNotification(getClientLocation()));
                }
            });

            fClient.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
                public void ancestorMoved(final HierarchyEvent evt) {
                    updateLastGroupContainerLocation();
                }

                public void ancestorResized(final HierarchyEvent evt) {
                    updateLastGroupContainerLocation();
                }
            });

            // Hierarchy changes, like ancestor moves and resizes, refresh the cached group
            // container location.
            fClient.addHierarchyListener(this);
        }

        // Create a panel in which the rest will fit.
        fClient.setLayout(new BorderLayout(0, 0));
        // The content pane fills the whole client; the figure panel is added to it later in
        // doInitializeClient.
        fClient.add(fContentPane, BorderLayout.CENTER);
    }

    /**
     * Do whatever is possible to allow for all classes to be
     * GC'd.
     */
    public void clear() {
        // After this, every FigurePanel delegate below would dereference null, so clear must be
        // the last use of the panel.
        fFigurePanel.clear();
        fFigurePanel = null;
        fFigureMenuBar = null;
    }

    // Cleanup
    public void dispose() {
        // Stop listening on the object that's about to be disposed.
        removeClientListener(fFigureDTClientListener);

        if (fFrameProxy != null) {
            // A second dispose skips this because fFrameProxy is already null.
            fFrameProxy.dispose();
        }
        fFrameProxy = null;
    }




    // Operation delegation
    //-----------------------------------------------------------------------------------------------
    public MJMenuBar getMenuBar() {
        // The menubar is created lazily, and the same instance is returned on later calls.
        if (null == fFigureMenuBar) {
            fFigureMenuBar = new FigureMenuBar();
            fFigureMenuBar.setNotificationSuccessor(this);
        }
        return fFigureMenuBar;
    }

    public void handleNotification(FigureNotification notification) {
        fNotificationHandler.handleNotification(notification);
    }

    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }

    // Registers this object as the successor for notifications.
    public void setNotificationSuccessor(FigureNotificationHandler successor) {
        fNotificationHandler.setNotificationSuccessor(successor);
    }

    // Retrieves the desktop for the MATLAB desktop.
    private static Desktop getMatlabDesktop() {
        return MLDesktop.getInstance();
    }


    // Registers this client with the desktop.
    public boolean registerWithDesktop() {
        // Registers without showing, at the last undocked location.
        return registerWithDesktop(false, fLastUndockedLocation);
    }

    public boolean registerWithDesktop(boolean show, DTLocation location) {
        boolean registered = false;

        if (fDesktop != null) {
            // Add the client if necessary
            if (!fDesktop.hasClient(fClient)) {
                // The client is added only once. The method still returns true whenever a desktop
                // exists, even if the client was already registered.
                fDesktop.addClient(fClient, fTitle, show, location,
                        show);
            }
            registered = true;
        }
        return registered;
    }

    public void hideClient() {

        if (fDesktop != null) {
            fDesktop.hideClient(fClient);
        }
    }

    // Shows this client.
    public void showClient() {
        showClient(fLastUndockedLocation);
    }

    public void showClient(DTLocation location) {
        if (fDesktop != null) {
            // Keep this location for next time.
            if ((location != null) && !location.isDocked()) {
                // Only undocked locations are remembered; docked ones are passed to the desktop
                // but never replace the fallback.
                fLastUndockedLocation = location;
            }

            fDesktop.showClient(fClient, location, true);
            // The notification carries the requested location, which may be null.
            FigureClientLocationNotification notification = new FigureClientLocationNotification(location);
            handleNotification(notification);
        }
    }

    // Shows this client hidden.
    public void showClientHidden() {
        if (fDesktop != null) {
            // The current location is read first so that a client that was moved while undocked is
            // re-hidden where it now is.
            DTLocation location = fDesktop.getClientLocation(fClient);
            if ((location != null) && !location.isDocked()) {
                fLastUndockedLocation = location;
            }
            fDesktop.showClientHidden(fClient, fLastUndockedLocation, true);
        }
    }

    // Closes this client.
    public void closeClient() {
        if (fDesktop != null && fDesktop.hasClient(fClient)) {
            fDesktop.closeClient(fClient);
        }
    }

    // Brings client's window forward.
    public void toFront() {
        if (fDesktop != null) {
            fDesktop.setClientSelected(fClient, true);
        }
    }

    public boolean isSelected() {
        if (fDesktop != null) {
            return fDesktop.isClientSelected(fClient);
        }
        return false;
    }

    // Returns MDI container, if it exists.
    private Container getMDIContainer() {
        // This is null when there is no desktop or the group has no container.
        return (fDesktop == null) ? null : fDesktop.getGroupContainer(getGroupName());
    }

    public boolean isDockedInMDIRegion() {
        return getMDIContainer() != null;
    }

    public FigureFrameProxy getFrameProxy() {
        return fFrameProxy;
    }

    // Registers the listener to receive desktop notifications from this client.
    private void addClientListener(DTClientListener listener) {
        if (fDesktop != null) {
            fDesktop.addClientListener(fClient, listener);
        }
    }

    // Removes the listener from the desktop.
    private void removeClientListener(DTClientListener listener) {
        if (fDesktop != null) {
            fDesktop.removeClientListener(fClient, listener);
        }
    }

    public Rectangle getBounds() {
        Rectangle bounds;
        DTLocation location = getClientLocation();

        if (null == location || location.isExternal()) {
            // A null location (no desktop or not registered) or an external one falls back to the
            // frame proxy's bounds.
            bounds = fFrameProxy.getBounds();
        } else if (location.isMaximized()) {
            bounds = location.getFrameBounds();

            // Use the client location's frame bounds only if it has been specified (i.e. not equal
            // to the 'unset' value of all -1).
            if (bounds.x == -1 && bounds.y == -1 &&
                    bounds.width == -1 && bounds.height == -1) {
                // Component.getBounds(Rectangle) overwrites the -1 values in place with the
                // client's current bounds.
                fClient.getBounds(bounds);
            }

            // For a maximized client only the size is kept; the origin is always reported as 0,0.
            bounds.x = 0;
            bounds.y = 0;
        } else {
            bounds = location.getFrameBounds();

            // Use the client location's frame bounds only if it has been specified (i.e. not equal
            // to the 'unset' value of all -1).
            if (bounds.x == -1 && bounds.y == -1 &&
                    bounds.width == -1 && bounds.height == -1) {
                fClient.getBounds(bounds);
            }
        }

        return bounds;
    }

    public Point getLocation() {
        return getBounds().getLocation();
    }

    public DTLocation getClientLocation() {
        // This is null when there is no desktop.
        return fDesktop == null ? null : fDesktop.getClientLocation(fClient);
    }

    public void setClientLocation(DTLocation location) {
        if (fDesktop != null) {
            // Keep this location for next time.
            if ((location != null) && !location.isDocked()) {
                fLastUndockedLocation = location;
            }

            fDesktop.setClientLocation(fClient, location);
            FigureClientLocationNotification notification = new FigureClientLocationNotification(location);
            handleNotification(notification);
        }
    }

    public boolean isShowing() {
        if (fDesktop != null) {
            return fDesktop.isClientShowing(fClient);
        }
        return false;
    }

    public boolean isHidden() {
        if (fDesktop != null) {
            return fDesktop.isClientHidden(fClient);
        }
        return false;
    }

    /**
     * Example: a container of 800x600 with insets top 10, left 5, bottom 20, right 5 gives
     * 790x570. The result is null when the client is not registered.
     */
    public Dimension getContainerSize() {
        if (fDesktop != null && fDesktop.hasClient(fClient)) {
            Container container = fDesktop.getGroupContainer(getGroupName());
            Dimension size = container.getSize();
            Insets containerInsets = fDesktop.getGroupContainerInsets(getGroupName());
            // Subtract off the insets from width and height.  Leaving just the
            // space in which the target will reside.
            size.width -= containerInsets.left + containerInsets.right;
            size.height -= containerInsets.top + containerInsets.bottom;

            return size;
        } else {
            return null;
        }
    }

    /**
     * Refreshes the cache read by getContainerLocation. The cached value is left unchanged when
     * there is no desktop or no group container.
     */
    private void updateLastGroupContainerLocation() {
        assert SwingUtilities.isEventDispatchThread();

        if (fDesktop != null) {
            Container container = fDesktop.getGroupContainer(getGroupName());
            if (container != null) {
                // Screen location of the group container's origin.
                fLastGroupContainerLocation = new Point(0, 0);
                SwingUtilities.convertPointToScreen(fLastGroupContainerLocation, container);
                boolean dockedTiled = false;
                DTLocation location = getClientLocation();
                if (location != null) {
                    // A tile index other than -1 counts as docked tiled.
                    dockedTiled = getClientLocation().getTile() != -1;
                }
                if (dockedTiled) {
                    // When tiled, convert the point into the client's coordinates and
                    // apply the docked top correction.
                    fLastGroupContainerLocation = SwingUtilities.convertPoint(fClient, fLastGroupContainerLocation, container);
                    fLastGroupContainerLocation.y -= WindowRectHandler.getDockedTopCorrection(false);
                }
            }
        }
    }

    public void hierarchyChanged(final HierarchyEvent evt) {
        // Only HIERARCHY_CHANGED events refresh the cache; other hierarchy event IDs are ignored.
        if (evt.getID() == HierarchyEvent.HIERARCHY_CHANGED) {
            updateLastGroupContainerLocation();
        }
    }

    public Point getContainerLocation() {
        // The cached group container location, translated by the container's insets.
        if (fDesktop != null && fDesktop.hasClient(fClient) && fLastGroupContainerLocation != null) {
            // A copy is made so that translating it does not alter the cached value.
            Point location = new Point(fLastGroupContainerLocation);
            // Translate the location by the container's insets (in group frame)--brings you within the frame.
            Insets containerInsets = fDesktop.getGroupContainerInsets(getGroupName());
            // With null insets the cached location is returned untranslated.
            if (containerInsets != null) {
                location.translate(containerInsets.left, containerInsets.top);
            }

            return location;
        } else {
            return null;
        }
    }

    // Migrating a client from one group to another.
    private void setDesktop(Desktop desktop, DTLocation location, boolean isDockable) {
        // This throws Error, not an exception, when called off the EDT.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call setDesktop from the EDT");
        }

        if (fDesktop == desktop) {
        }

        // First, we undo the previous desktop (if one was registered).
        if (null != fDesktop) {
            // The old desktop is fully released before the new one is registered, so the client is
            // never attached to two desktops at once.
            fDesktop.removeClientListener(fClient, fFigureDTClientListener);

            // If the client is still registered with the old desktop, unregister
            // it.  Otherwise, proceed as if the client is not registered with the
            // old desktop anymore.
            if (fDesktop.hasClient(fClient)) {
                fDesktop.removeClient(fClient);
            }

            fDesktop = null;
        }

        if (null != desktop) {
            fDesktop = desktop;
            // isDockable is passed here as the show flag, so the client is shown on the new
            // desktop only when it is true.
            registerWithDesktop(isDockable, location);
            fDesktop.addClientListener(fClient, fFigureDTClientListener);
        }
    }

    public void setGroupName(Desktop desktop, String group, boolean isDockable) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call setGroupName from the EDT");
        }
        fGroupName = group;
        // The location must be read before setDesktop(null, ...), which sets fDesktop to null. The
        // last undocked location is used when the desktop reports none.
        DTLocation location = fDesktop.getClientLocation(fClient);
        if (location == null) {
            location = fLastUndockedLocation;
        }
        setDesktop(null, null, isDockable);
        // The group is changed while the client is unregistered, so it is re-added under the new
        // group.
        setClientGroup(fGroupName);
        setDesktop(desktop, location, isDockable);
    }

    public void setGroupName(String newGroup, boolean isDockable) {
        setGroupName(fDesktop, newGroup, isDockable);
    }

    public String getGroupName() {
        return fGroupName;
    }

    public Desktop getDesktop() {
        return fDesktop;
    }

    public static ImageIcon getClientIcon() {
        if (null == sIcon) {
            // The icon is loaded once and shared by all proxies. The path is resolved relative to
            // FigurePeer's package.
            sIcon = new ImageIcon(FigurePeer.class.getResource("resources/matlabicon_figure48.gif"));
        }

        return sIcon;
    }

    public void setClientIcon(ImageIcon icon) {
        ImageIcon iconToSet;

        // Passing null restores the default figure icon.
        if (null == icon) {
            iconToSet = getClientIcon();
        } else {
            iconToSet = icon;
        }

        fClient.setClientIcon(iconToSet);
    }

    public JPanel getContentPane() {
        return fContentPane;
    }

    // ----------- Toolbar "container" updates
    /**
     * Any toolbars that are to be shown in a docked client are added here.
     */
    public void setClientToolBars(Vector toolbars) {
        assert SwingUtilities.isEventDispatchThread();

        int len = toolbars.size();
        MJToolBar[] toolbarArray = new MJToolBar[len];

        // Vector.toArray fills the presized array; any element that is not an MJToolBar throws
        // ArrayStoreException.
        toolbars.toArray(toolbarArray);
        fClient.setClientToolBars(toolbarArray);

        // Send out notifications to help with arrangement in the frame
        if (len > 0) {
            // A non-empty set reports the toolbars' preferred height, including the remembered
            // separator state. An empty set reports a container height of 0.
            fFrameProxy.fireToolbarPreferredHeight(toolbarArray, fShowTopSeparator);
        } else {
            fFrameProxy.fireToolbarContainerEvent(0);
        }
    }

    // ----------- MenuBar updates
    public void setClientMenuBar(JMenuBar menuBar) {
        if (null == menuBar) {
            fMenubarVisible = false;
        } else {
            // Setting a menubar turns menu merging off. Clearing it only updates fMenubarVisible
            // and leaves the merge flag as it was.
            fClient.setClientDontMergeMenu(true);
            fMenubarVisible = true;
        }

        fClient.setClientMenuBar(menuBar);
    }

    // ---------- Title Update
    public void setClientTitle(String newTitle) {
        fTitle = newTitle;
        fClient.setClientTitle(newTitle);
    }

    // ---------- Group name
    public void setClientGroup(String group) {
        fClient.setClientGroup(group);
    }

    // ---------- Dockable
    public void setClientDockable(boolean isDockable) {
        fClient.setClientDockable(isDockable);
    }

    // ------------ Top Separator
    public void showClientTopSeparator(boolean showSeparator) {
        fClient.showClientTopSeparator(showSeparator);
    }

    /**
     * Do not proceed with closing.
     */
    public void vetoClientClose() {
        if (null != fCloseTransaction) {
            Object temp;
            temp = fCloseTransaction;
            // The transaction is cleared before vetoing, so a re-entrant veto or approve does
            // nothing and each deferred close is answered at most once.
            fCloseTransaction = null;
            fClient.vetoClientClose(temp);
        }
    }

    /**
     * Proceed with the close.
     */
    public void approveClientClose() {
        if (null != fCloseTransaction) {
            Object temp;
            temp = fCloseTransaction;
            // The transaction is cleared before approving, for the same at-most-once rule as
            // vetoClientClose.
            fCloseTransaction = null;
            fClient.approveClientClose(temp);
        }
    }

    /**
     * Stores transaction object to enable/disable close.
     */
    private void deferClientClose(Object closeTransaction) {
        // A second deferral before an answer replaces the stored transaction.
        fCloseTransaction = closeTransaction;
        fClient.deferClientClose();
    }

    private boolean isCloseRequestEnabled() {
        return fCloseRequestEnabled;
    }

    public void setCloseRequestEnabled(boolean flag) {
        fCloseRequestEnabled = flag;
    }

    // Direct access to client-object
    public DTClientBase getClient() {
        return fClient;
    }

    public void setName(String name) {
        fClient.setName(name);
    }

    
    public void addFocusListener(FocusListener l) {
        fClient.addFocusListener(l);
    }

    
    public Window getWindow() {
        return SwingUtilities.getWindowAncestor(fClient);
    }

    
    public void setCursor(Cursor cursor) {
        fClient.setCursor(cursor);
    }

    
    // FigurePanelInterface delegates
    public void doPreInitializeClient(int autoResize, boolean addMouseListener, boolean createDithererComponent) {
        fFigurePanel.constructAxisComponent(autoResize, addMouseListener, createDithererComponent);
    }

    public void doInitializeClient(boolean autoResize, boolean createDithererComponent, Component uijcomponent) {
        FigurePanel figurePanel = fFigurePanel;
        figurePanel.doInitialize(autoResize);
        figurePanel.assembleFigurePanel(createDithererComponent, uijcomponent);
        // The panel's container takes the center of the content pane, so doPreInitializeClient
        // must have run first to construct the axis component.
        getContentPane().add(fFigurePanel.getContainer(), BorderLayout.CENTER);
    }

    public Container getFigurePanelContainer() {
        return fFigurePanel.getContainer();
    }

    public Component getAxisComponent() {
        return fFigurePanel.getAxisComponent();
    }

    public Graphics getGraphics() {
        return fFigurePanel.getGraphics();
    }

    public void requestFocusInAxis() {
        fFigurePanel.requestFocusInAxis();
    }

    public void setBackingStore(Image image) {
        fFigurePanel.setBackingStore(image);
    }

    public void setOffscreenRendering(boolean enable) {
        fFigurePanel.setOffscreenRendering(enable);
    }

    public long getNativeWindowHandle() {
        return fFigurePanel.getNativeWindowHandle();
    }

    public Graphics getUIJGraphics() {
        return fFigurePanel.getUIJGraphics();
    }

    public void setPaintEnabled(boolean value) {
        fFigurePanel.setPaintEnabled(value);
    }

    public void paintCallback(Graphics g) {
        fFigurePanel.paintCallback(g);
    }

    private boolean isClientDocked() {
        if (fDesktop != null) {
            return fDesktop.isClientDocked(fClient);
        } else {
            return false;
        }
    }

    public void validateFigure() {
        // Validation happens only while the client is showing and has a containing frame;
        // otherwise it does nothing.
        if (isShowing()) {
            if (fDesktop != null) {
                DTFrame container = fDesktop.getContainingFrame(fClient);
                if (container != null) {
                    container.getRootPane().validate();
                }
            }
        }
    }
}

package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.SynchronousInvokeUtility.SynchronousEventAdapter;
import com.mathworks.services.Prefs;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Desktop implements DTWindowCloser, DTWindowActivator {
    public static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwswing.desk.resources.RES_Desktop");

    /** The desktop's text for key, such as "menu.File"; the caller's object is not needed for it. */
    public static String getString(Object caller, String key) {
        return sRes.getString(key);
    }

    protected String fDTName;

    protected Vector fClients = new Vector();
    protected Map fComponentToClientMap = new Hashtable();
    protected Vector fGroups = new Vector();
    protected Map fTitletoGroupMap = new HashMap();
    protected DTMultipleClientFrame fMainFrame;
    protected List fFrames = new ArrayList();
    protected DTNotifyingList fSingletons = new DTNotifyingList();
    protected DTNotifyingList fNotifyingGroups = new DTNotifyingList();
    protected DTSelectionManager fSelectionManager = new DTSelectionManager(this);
    protected DTActionManager fActionManager = new DTActionManager(this);
    protected DTLayoutLibrary fLayoutLibrary;
    protected List fPendingClientListeners = Collections.synchronizedList(new ArrayList());

    private DTClient fClientBeingCreated;

    protected boolean fInitializingMain;
    protected boolean fRestoringLayout;
    protected boolean fUndockingGroup;
    protected boolean fUndockingGroups;
    protected boolean fAutoShowMain = true;
    protected boolean fIsClearingLayout;
    protected boolean fIsAttemptingClose;
    protected boolean fIsClosing;
    protected int fDocumentContainment = PER_GROUP;
    protected int fUnopenedFrameCount;

    protected boolean fThreadSafeGetMethods;

    private int fUntitledClientCount;
    private int fMajorVersionBeingRestored;
    private int fMinorVersionBeingRestored;

    public static final int MAXIMIZED = 1;
    public static final int TILED = 2;
    public static final int FLOATING = 3;
    public static final int NONE = 0;

    public static final int PER_FRAME = 1;
    public static final int PER_GROUP = 2;

    // Icons used in desktop frames
    static final Icon DOCK_ICON = new ImageIcon(((Desktop.desktopClass == null) ? (desktopClass = classForName("com.mathworks.mwswing.desk.Desktop")) : Desktop.desktopClass).getResource("resources/dock.gif"));
    static final Icon DOCK_ALL_ICON = new ImageIcon(((Desktop.desktopClass == null) ? (desktopClass = classForName("com.mathworks.mwswing.desk.Desktop")) : Desktop.desktopClass).getResource("resources/dockall.gif"));
    static final Icon UNDOCK_ICON = new ImageIcon(((Desktop.desktopClass == null) ? (desktopClass = classForName("com.mathworks.mwswing.desk.Desktop")) : Desktop.desktopClass).getResource("resources/undock.gif"));
    static final Icon CLOSE_ICON = new ImageIcon(((Desktop.desktopClass == null) ? (desktopClass = classForName("com.mathworks.mwswing.desk.Desktop")) : Desktop.desktopClass).getResource("resources/closebox.gif"));
    static final Icon MINIMIZE_ICON = new ImageIcon(((Desktop.desktopClass == null) ? (desktopClass = classForName("com.mathworks.mwswing.desk.Desktop")) : Desktop.desktopClass).getResource("resources/minimize.gif"));
    static final Icon MAXIMIZE_ICON = new ImageIcon(((Desktop.desktopClass == null) ? (desktopClass = classForName("com.mathworks.mwswing.desk.Desktop")) : Desktop.desktopClass).getResource("resources/maximize.gif"));
    static final Icon RESTORE_ICON = new ImageIcon(((Desktop.desktopClass == null) ? (desktopClass = classForName("com.mathworks.mwswing.desk.Desktop")) : Desktop.desktopClass).getResource("resources/restore.gif"));

    // Constants for deferred evaluation
    protected static final int ADD_CLIENT = 1;
    protected static final int REMOVE_CLIENT = 2;
    protected static final int SHOW_CLIENT = 3;
    protected static final int HIDE_CLIENT = 4;
    protected static final int CLIENT_TO_FRONT = 5;
    protected static final int SELECT_CLIENT = 6;
    protected static final int DOCK_CLIENT = 7;
    protected static final int RELOCATE_CLIENT = 8;
    protected static final int CLOSE_CLIENT = 9;
    protected static final int ADD_GROUP = 10;
    protected static final int SHOW_GROUP = 11;
    protected static final int DOCK_GROUP = 12;
    protected static final int RELOCATE_GROUP = 13;
    protected static final int CLOSE_GROUP = 14;
    protected static final int REMOVE_GROUP = 15;
    protected static final int GROUP_TO_FRONT = 16;
    protected static final int CLOSE_GROUP_SINGLETONS = 17;
    protected static final int RESTORE_GROUP_SINGLETONS = 18;
    protected static final int ADD_ACTION = 19;
    protected static final int REMOVE_ACTION = 20;
    protected static final int SAVE_LAYOUT = 21;
    protected static final int RESTORE_LAYOUT = 22;
    protected static final int STATUS_TEXT = 23;
    protected static final int SET_CONTAINMENT = 24;
    protected static final int LOCK_SELECTION = 25;
    protected static final int UNLOCK_SELECTION = 26;
    protected static final int ENABLE_FLOATING = 27;
    protected static final int ARRANGE_DOCUMENTS = 28;
    protected static final int CASCADE_DOCUMENTS = 29;
    protected static final int MINIMIZE_DOCUMENTS = 30;
    protected static final int SET_COLUMN_WIDTHS = 31;
    protected static final int SET_ROW_HEIGHTS = 32;
    protected static final int SET_COLUMN_SPAN = 33;
    protected static final int SET_ROW_SPAN = 34;

    // Constants for synchronous get methods
    protected static final int IS_CLIENT_SHOWING = 35;
    protected static final int IS_CLIENT_DOCKED = 36;
    protected static final int IS_CLIENT_SELECTED = 37;
    protected static final int GET_CLIENT_LOCATION = 38;
    protected static final int GET_LAST_UNDOCKED_LOCATION = 39;
    protected static final int GET_SELECTED_CLIENT = 40;
    protected static final int IS_GROUP_SHOWING = 41;
    protected static final int IS_GROUP_DOCKED = 42;
    protected static final int IS_GROUP_SELECTED = 43;
    protected static final int GET_GROUP_LOCATION = 44;
    protected static final int GET_GROUP_FRAME = 45;
    protected static final int GET_GROUP_CONTAINER = 46;
    protected static final int GET_GROUP_ARRANGEMENT = 47;
    protected static final int GET_GROUP_TILED_DIMENSION = 48;
    protected static final int GET_DOCUMENT_CONTAINMENT = 49;
    protected static final int IS_CLIENT_HIDDEN = 50;


    protected static final String LAYOUT_TAG = "Layout";
    protected static final String VERSION_TAG = "Version";
    protected static final String MAJOR_ATTRIBUTE = "Major";
    protected static final String MINOR_ATTRIBUTE = "Minor";

    private static final String LAYOUT_ENCODING = "utf-8";

    static final boolean DEBUG = false;
    protected long fMainStartTime;

    /**
     * Constructor
     *
     * @param producerName the desktop name
     * @param initMain     if true, the main frame is initialized right away
     */
    public Desktop(String producerName, boolean initMain) {
        fDTName = producerName;
        if (initMain)
            initMainFrame(true);
    }

    /**
     * Initialize the Desktop by creating a main frame that contains shared
     * documents.
     * This method shows a splash screen if requested, creates a main frame
     * and restores the previous layout.
     */
    public void initMainFrame(final boolean showSplash) {
        initMainFrame(showSplash, true);
    }

    /**
     * Initialize the Desktop by creating a main frame that contains shared
     * documents.
     * This method shows a splash screen if requested, creates a main frame and
     * determines if the ProDT should restore a previously saved layout.
     */
    public void initMainFrame(final boolean showSplash, final boolean restore) {
        initMainFrame(showSplash, restore, false);
    }

    public void initMainFrame(final boolean showSplash, final boolean restore, final boolean startMaximized) {
        if (fMainFrame != null)
            return;

        // Platform versions below 5 other than 0 are refused. The dialog and abortMainFrameInit
        // run later on the event dispatch thread, and no main frame is created.
        if (PlatformInfo.getVersion() < 5 && PlatformInfo.getVersion() != 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Object[] args = { fDTName, System.getProperty("java.version") };
                    MJOptionPane.showMessageDialog(
                            null,
                            MessageFormat.format(sRes.getString("error.IncompatibleJavaVersion"), args),
                            sRes.getString("error.ErrorStartingDesktop"), JOptionPane.ERROR_MESSAGE);
                    abortMainFrameInit();
                }
            });
            return;
        }

        fInitializingMain = true;
        if (showSplash)
            startSplash();

        // clearLayout runs while fInitializingMain is set, so every showing singleton is hidden
        // before the main frame exists.
        clearLayout();

        fMainFrame = createMainFrame();

        // Set the containing frame for any groups that don't have one
        for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
            DTGroup group = (DTGroup) fGroups.get(i);
            if (group.getContainingFrame() == null)
                group.setContainingFrame(fMainFrame);
        }

        boolean got_desktop = false;
        if (restore)
            got_desktop = restorePreviousLayout();

        if (!got_desktop) {
            setDefaultDesktop();
        }

        // Finish initializing frames
        for (int i = 0, nFrames = fFrames.size(); i < nFrames; i++) {
            DTFrame frame = (DTFrame) fFrames.get(i);
            if (!frame.isMainFrame())
                frame.mainFrameCreated();
        }

        if (showSplash)
            stopSplash();

        if (startMaximized)
            fMainFrame.setState(1);

        if (fAutoShowMain)
            showFrames();

        // Selection handling is switched on only once frames are created, restored and shown.
        fSelectionManager.setEnabled(true);
        fInitializingMain = false;
    }

    protected void abortMainFrameInit() {}

    protected void showFrames() {
        // On Macintosh the undocked frames are shown only on the main frame's first activation,
        // and the listener then removes itself. Elsewhere they are shown right after the main
        // frame.
        if (PlatformInfo.isMacintosh() && fFrames.size() > 1) {
            fMainFrame.addWindowListener(new WindowAdapter() {
                public void windowActivated(WindowEvent ev) {
                    showUndockedFrames();
                    ev.getWindow().removeWindowListener(this);
                }
            });
        }

        fMainFrame.setVisible(true);

        if (fFrames.size() > 1 && !PlatformInfo.isMacintosh())
            showUndockedFrames();
    }

    private void showUndockedFrames() {
        for (int i = 0, nFrames = fFrames.size(); i < nFrames; i++) {
            DTFrame frame = (DTFrame) fFrames.get(i);
            if (!frame.isMainFrame()) {
                frame.setVisible(true);
            }
        }
        // The main frame ends up in front of the undocked frames just shown.
        fMainFrame.toFront();
    }

    //////////////////////////////////////////////////
    //
    //  THREAD-SAFETY
    //
    //////////////////////////////////////////////////

    /**
     * Call this method in the constructor of any subclass which
     * needs access to get methods from a thread other than the
     * event dispatch thread. The get methods include isClientShowing(),
     * isClientHidden(), isClientDocked(), isClientSelected(), getClientLocation(),
     * getLastUndockedLocation(), getSelectedClient(), isGroupShowing(),
     * isGroupDocked(), isGroupSelected(), getGroupLocation(),
     * getFrameContainingGroup(), getGroupContainer(), getDocumentArrangement(),
     * getDocumentTiledDimension() and getDocumentContainment(). These
     * get methods will still work if executed on the event dispatch
     * thread without this method having been called, but not otherwise.
     */
    public void enableThreadSafeGetMethods() {
        fThreadSafeGetMethods = true;
    }


    //////////////////////////////////////////////////
    //
    //  DESKTOP LIFE CYCLE
    //
    //////////////////////////////////////////////////

    public String getDesktopName() {
        return fDTName;
    }

    /**
     * Starts a transaction that attempts to close the desktop.
     */
    public void attemptClose() {
        // The flag is set only around starting or queueing the transaction; when queued, it is
        // already cleared before the transaction runs.
        fIsAttemptingClose = true;
        DesktopCloseTransaction trans = new DesktopCloseTransaction();
        if (SwingUtilities.isEventDispatchThread())
            trans.start();
        else
            SwingUtilities.invokeLater(trans);
        fIsAttemptingClose = false;
    }

    public void attemptMainFrameClose() {
        fIsAttemptingClose = true;
        MainFrameCloseTransaction trans = new MainFrameCloseTransaction();
        if (SwingUtilities.isEventDispatchThread())
            trans.start();
        else
            SwingUtilities.invokeLater(trans);
        fIsAttemptingClose = false;
    }


    /**
     * Creates a transaction that will manage the process of closing the desktop.
     * The transaction will create objects for
     * closing each element in the desktop, then execute each close and notify
     * completion or veto upon getting notification from the each close object.
     * If the desktop subclass takes on any additional elements that can restrict
     * closing, the transaction should be overridden accordingly.
     *
     * @return the close transaction for this desktop
     */
    public DTCloseTransaction getCloseTransaction() {
        return new DesktopCloseTransaction();
    }


    //////////////////////////////////////////////////
    //
    //  CLIENT LIFE CYCLE
    //
    //////////////////////////////////////////////////

    /**
     * Add a client to the Desktop. The client is shown and selected.
     *
     * @param component
     * @param title
     * @see #showClient(String)
     * @see #showClient(Component, DTLocation, boolean)
     */
    public void addClient(Component component, String title) {
        addClient(component, title, true, null, true);
    }

    /**
     * Add a client to the Desktop.
     *
     * @param component
     * @param title
     * @param show
     * @param location
     * @param select
     */
    public void addClient(Component component, String title, boolean show,
                          DTLocation location, boolean select) {
        addClient(component, title, show, location, select, null);
    }

    /**
     * Add a client to the Desktop.
     *
     * @param component
     * @param title
     * @param listener
     */
    public void addClient(Component component, String title, boolean show,
                          DTLocation location, boolean select, DTClientListener listener) {
        if (component == null)
            throw new IllegalArgumentException();

        boolean registerClient = false;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null) {
            client = new DTClient(this, component, title);
            // Singletons are unique by short title. If one already exists with a real component,
            // replacing it is an error. If it has no component or only a surrogate, the new client
            // is flushed and the existing singleton adopts the component.
            if (client.isSingleton()) {
                DTClient singleton = getDTClient(client.getShortTitle());
                if (singleton != null) {
                    if (singleton.getComponent() != null &&
                            !singleton.hasSurrogateComponent()) {
                        throw new IllegalStateException("Attempting to replace " +
                                "component for " + title);
                    } else {
                        client.flush();
                        client = singleton;
                        registerClientComponent(client, component);
                        client.setComponent(component);
                    }
                } else {
                    registerClient = true;
                    fClients.add(client);
                }
            } else {
                registerClient = true;
                fClients.add(client);
            }
            if (registerClient)
                registerClientComponent(client);
        }

        if (listener != null)
            client.addClientListener(listener);

        // The location is cloned so the caller's object is not shared with the desktop.
        if (location != null)
            location = DTLocation.clone(location);

        // fClients already holds a new client at this point; addClient(DTClient, ...) checks
        // contains before adding, so the deferred call doesn't add it twice.
        if (SwingUtilities.isEventDispatchThread()) {
            if (registerClient)
                addClient(client, show, location, select);
            else if (show && !fRestoringLayout)
                setClientShowing(client, true, location, select);
        } else {
            if (registerClient) {
                SwingUtilities.invokeLater(new DeferredCall(client,
                        ADD_CLIENT, new Object[]{show ? Boolean.TRUE : Boolean.FALSE,
                        location, select ? Boolean.TRUE : Boolean.FALSE}));
            } else if (show && !fRestoringLayout) {
                SwingUtilities.invokeLater(new DeferredCall(client,
                        SHOW_CLIENT, new Object[]{location,
                        select ? Boolean.TRUE : Boolean.FALSE}));
            }
        }
    }

    /**
     * Removes a client from the Desktop. Also unregisters any client listener
     * associated with the client and closes the internal frame if
     * it is open.
     *
     * @param component
     */
    public void removeClient(Component component) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            removeClient(client);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, REMOVE_CLIENT, null));
    }

    /**
     * Removes a client from the Desktop. Also unregisters any client listener
     * associated with the client and closes the internal frame if
     * it is open.
     * This method assumes that at most one client exists with the given title;
     * if there are more than one, it'll remove the first it finds.
     *
     * @param title
     */
    public void removeClient(String title) {
        DTClient client = getDTClient(title);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            removeClient(client);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, REMOVE_CLIENT, null));
    }

    /**
     * Adds a client listener to the client associated with the
     * component. This method also works when the component is not currently on the
     * Desktop; the listener is then kept pending and attached
     * when the component is added to the Desktop.
     *
     * @param component
     * @param listener
     * @see #showClient(String)
     */
    public void addClientListener(Component component, DTClientListener listener) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client != null)
            client.addClientListener(listener);
        else
            addPendingListener(listener, component, null);
    }

    /**
     * Removes a client listener from the client associated
     * with the component. This method also works when the component is not
     * currently on the Desktop and a listener was added via addClientListener.
     *
     * @param component
     * @param listener
     */
    public void removeClientListener(Component component, DTClientListener listener) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client != null)
            client.removeClientListener(listener);
        else
            removePendingListener(listener, component, null);
    }

    /**
     * Adds a client listener to the component with the given title.
     * This method can be called even if the component is not currently on the Desktop.
     *
     * @param title
     * @param listener
     * @see #addClient(Component, String)
     * @see #showClient(String)
     */
    public void addClientListener(String title, DTClientListener listener) {
        DTClient client = getDTClient(title);
        if (client != null) {
            client.addClientListener(listener);
        } else {
            DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
            if (group != null) {
                synchronized (fClients) {
                    for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                        client = (DTClient) fClients.get(i);
                        if (client.getGroup() == group)
                            client.addClientListener(listener);
                    }
                }
            }
            // The listener is also kept pending under the title. That way a client added later
            // with this title, or as a member of the group with this title, gets it too.
            addPendingListener(listener, null, title);
        }
    }

    /**
     * Removes a client listener from the component with the given title.
     * This method can be called even if the component is not currently on the Desktop.
     *
     * @param title
     * @param listener
     */
    public void removeClientListener(String title, DTClientListener listener) {
        DTClient client = getDTClient(title);
        if (client != null) {
            client.removeClientListener(listener);
        } else {
            DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
            if (group != null) {
                synchronized (fClients) {
                    for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                        client = (DTClient) fClients.get(i);
                        if (client.getGroup() == group)
                            client.removeClientListener(listener);
                    }
                }
            }
            removePendingListener(listener, null, title);
        }
    }

    /**
     * Adds a client listener to all of the clients in the desktop.
     *
     * @param listener
     */
    public void addClientListener(DTClientListener listener) {
        synchronized (fClients) {
            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                client.addClientListener(listener);
            }
        }
        addPendingListener(listener, null, null);
    }

    /**
     * Removes a client listener from all the clients in the desktop.
     *
     * @param listener
     */
    public void removeClientListener(DTClientListener listener) {
        synchronized (fClients) {
            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                client.removeClientListener(listener);
            }
        }
        removePendingListener(listener, null, null);
    }

    //////////////////////////////////////////////////
    //
    //  INFORMATION ABOUT THE DESKTOP
    //
    //////////////////////////////////////////////////

    /**
     * Gets the component with the given title.
     *
     * @param title
     * @return the component
     */
    public Component getClient(String title) {
        synchronized (fClients) {
            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                String clientTitle = client.getTitle();
                String clientShortTitle = client.getShortTitle();
                // A client whose short title is the same object as its title is only tested once;
                // this also covers both being null. A match backed by a surrogate component
                // reports null.
                if ((clientTitle != null && clientTitle.equals(title)) ||
                        (clientShortTitle != clientTitle && clientShortTitle.equals(title))) {
                    if (client.hasSurrogateComponent())
                        return null;
                    else
                        return client.getComponent();
                }
            }
            return null;
        }
    }

    /**
     * Gets the client component with the given component name.
     *
     * @param name
     * @return the component, or null
     */
    public Component getClientByName(String name) {
        synchronized (fClients) {
            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                Component component = client.getComponent();
                if (component != null) {
                    String componentName = component.getName();
                    if (componentName != null && componentName.equals(name))
                        return component;
                }
            }
            return null;
        }
    }


    /**
     * Gets the titles of the clients in the desktop.
     *
     * @return the titles of all the currently available clients.
     */
    public String[] getClientTitles() {
        synchronized (fClients) {
            String[] titles = new String[fClients.size()];
            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                titles[i] = client.getTitle();
            }
            return titles;
        }
    }

    /**
     * Gets the shortTitles of the clients in the desktop.
     *
     * @return the shortTitles of all the currently available clients.
     */
    public String[] getClientShortTitles() {
        synchronized (fClients) {
            String[] titles = new String[fClients.size()];
            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                titles[i] = client.getShortTitle();
            }
            return titles;
        }
    }

    /**
     * Gets the components of the clients in a group.
     *
     * @return the components assigned to the group.
     */
    public Component[] getGroupMembers(String groupName) {
        synchronized (fClients) {
            List tempList = new ArrayList(fClients.size());
            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                Component component = client.getComponent();
                if (component != null && !client.hasSurrogateComponent()) {
                    // A null group name selects the clients that have no group. Clients without a
                    // component, or with a surrogate component, are left out.
                    if (groupName == null) {
                        if (client.getGroupName() == null)
                            tempList.add(component);
                    } else if (groupName.equals(client.getGroupName())) {
                        tempList.add(component);
                    }
                }
            }
            Component[] members = new Component[tempList.size()];
            return (Component[]) tempList.toArray(members);
        }
    }


    /**
     * Gets a flag indicating whether the client with the given title is a singleton.
     *
     * @param title
     * @return true if the client corresponding to <code>title</code> is a singleton
     * @see #isDocument(String)
     */
    public boolean isSingleton(String title) {
        DTClient client = getDTClient(title);
        return client != null && client.isSingleton();
    }

    /**
     * Gets a flag indicating whether the client with the given title is a document,
     * i.e. an existing client that is not a singleton.
     *
     * @param title
     * @return true if the client corresponding to <code>title</code> is a document
     * @see #isSingleton(String)
     */
    public boolean isDocument(String title) {
        DTClient client = getDTClient(title);
        return client != null && !client.isSingleton();
    }


    //////////////////////////////////////////////////
    //
    //  CLIENT VISIBILITY, SELECTION AND LOCATION
    //
    //////////////////////////////////////////////////

    /**
     * Shows a client in the Desktop. Nothing happens if the component has not
     * been added to the Desktop or a layout is being restored.
     *
     * @param component
     * @param location
     * @see #addClient(java.awt.Component, String)
     */
    public void showClient(Component component, DTLocation location, boolean select) {
        if (fRestoringLayout)
            return;

        showClientHelper(component, location, select, false);
    }

    public void showClientHidden(Component component, DTLocation location, boolean select) {
        // Hidden showing is not meant to be used during a restore, unlike showClient, which simply
        // returns then.
        assert !fRestoringLayout;

        showClientHelper(component, location, select, true);
    }

    private void showClientHelper(Component component, DTLocation location, boolean select, boolean hidden) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return;

        if (location != null)
            location = DTLocation.clone(location);

        if (SwingUtilities.isEventDispatchThread())
            setClientShowing(client, true, location, select, hidden);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, SHOW_CLIENT, new Object[]{location, select ? Boolean.TRUE : Boolean.FALSE, hidden ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Show the component with the given title. This method can be called to
     * show a component which can be created lazily.
     * This method assumes that at most one client exists with the given title;
     * if there are more than one, the first one found will be shown.
     *
     * @param title
     */
    public void showClient(String title) {
        if (fRestoringLayout)
            return;

        DTClient client = getDTClient(title);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            setClientShowing(client, true, null, true);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, SHOW_CLIENT, new Object[]{null, Boolean.TRUE}));
    }

    /**
     * Gets a flag indicating if the component is currently showing itself.
     *
     * @param component
     * @return true when the component specified is showing itself
     * @see #isClientShowing(String)
     */
    public boolean isClientShowing(Component component) {
        if (component == null)
            return false;
        else
            return isClientShowing((DTClient) fComponentToClientMap.get(component));
    }

    public boolean isClientHidden(Component component) {
        if (component == null)
            return false;
        else
            return isClientHidden((DTClient) fComponentToClientMap.get(component));
    }

    /**
     * Gets a flag indicating if the component whose title is specified is
     * showing itself.
     *
     * @param title
     * @return true when the component specified is showing itself
     * @see #isClientShowing(java.awt.Component)
     */
    public boolean isClientShowing(String title) {
        return isClientShowing(getDTClient(title));
    }

    /**
     * Shifts the window with the given component to the top of the windows in
     * the same document container.
     *
     * @param component
     */
    public void toFront(Component component) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            toFront(client, false);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, CLIENT_TO_FRONT, new Object[]{Boolean.FALSE}));
    }

    /**
     * Shifts the window with the given title to the top of the windows in
     * the same document container.
     * This method assumes that at most one client exists with the given title;
     * if there are more than one, the method will call toFront on the first
     * one it finds.
     *
     * @param title
     */
    public void toFront(String title) {
        DTClient client = getDTClient(title);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            toFront(client, false);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, CLIENT_TO_FRONT, new Object[]{Boolean.FALSE}));
    }


    /**
     * Shifts the window containing the given component to the top of the windows in
     * the same document container and in the same group.
     *
     * @param component
     * @see #toFront(java.awt.Component)
     */
    public void toFrontOfGroup(Component component) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            toFront(client, true);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, CLIENT_TO_FRONT, new Object[]{Boolean.TRUE}));
    }

    /**
     * Sets the selected state of a component.
     *
     * @param component
     * @param selected  - the selected state of the component
     */
    public void setClientSelected(Component component, boolean selected) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            setClientSelected(client, selected);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                    SELECT_CLIENT,
                    new Object[]{selected ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Sets the selected state of the component with the given title.
     * This method assumes that at most one client exists with the given title;
     * if there are more than one, the method will call setClientSelected on the first
     * one it finds.
     *
     * @param title
     * @param selected - the selected state of the component
     */
    public void setClientSelected(String title, boolean selected) {
        DTClient client = getDTClient(title);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            setClientSelected(client, selected);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                    SELECT_CLIENT,
                    new Object[]{selected ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Gets a flag indicating whether the component is in the selected state.
     *
     * @param component
     * @return true when the component is in the selected state
     * @see #isClientSelected(String)
     */
    public boolean isClientSelected(Component component) {
        if (component == null)
            return false;
        else
            return isClientSelected((DTClient) fComponentToClientMap.get(component));
    }

    /**
     * Gets a flag indicating whether the component is in the selected state. This
     * method assumes that at most one client exists with the given title;
     * if there are more than one, the method will return the selected state
     * of the first one it finds.
     *
     * @param title
     * @return true when the component is in the selected state
     * @see #isClientSelected(java.awt.Component)
     */
    public boolean isClientSelected(String title) {
        return isClientSelected(getDTClient(title));
    }

    public void setClientDocked(Component component, boolean docked) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        // The component may still be under construction in createClientComponent, so the client
        // being created stands in for a map entry. This fallback is not used while a layout is
        // being restored.
        if (client == null && !fRestoringLayout)
            client = fClientBeingCreated;
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            setClientDocked(client, docked);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                    DOCK_CLIENT,
                    new Object[]{docked ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * set client docked state, by specifying its title
     */
    public void setClientDocked(String title, boolean docked) {
        DTClient client = getDTClient(title);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            setClientDocked(client, docked);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                    DOCK_CLIENT,
                    new Object[]{docked ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Gets a flag indicating if the component is docked.
     * A component is docked if its location is set to Docked.
     *
     * @param component
     * @return true if the component is docked
     */
    public boolean isClientDocked(Component component) {
        if (component == null)
            return false;
        else
            return isClientDocked((DTClient) fComponentToClientMap.get(component));
    }

    /**
     * Gets a flag indicating if the component is docked.
     * A component is docked if its location is set to Docked
     *
     * @param title
     * @return true if the component is docked
     * @see #isClientDocked(java.awt.Component)
     */
    public boolean isClientDocked(String title) {
        return isClientDocked(getDTClient(title));
    }

    /**
     * Gets a flag indicating if the component is registered as a client
     * of the Desktop.
     *
     * @param component
     */
    public boolean hasClient(Component component) {
        // A component counts only once it has been registered in fComponentToClientMap.
        return component != null && fComponentToClientMap.get(component) != null;
    }

    /**
     * Gets a flag indicating if the Desktop has already a component and
     * corresponding client added with the given title.
     *
     * @param title
     * @see #hasClient(java.awt.Component)
     */
    public boolean hasClient(String title) {
        return getDTClient(title) != null;
    }

    /**
     * Gets the currently selected component, if any.
     *
     * @return The currently selected component or <code>null</code> if no
     * component is currently selected.
     */
    public Component getSelected() {
        DTClient client = getSelectedClient();
        return client == null ? null : client.getComponent();
    }

    /**
     * Gets the component currently selected in the group, if any.
     *
     * @return The currently selected component in the group or <code>null</code>
     * if the selected component does not belong to the group.
     */
    public Component getSelectedInGroup(String group) {
        DTClient selected = getSelectedClient();
        if (selected != null && group.equals(selected.getGroupName()))
            return selected.getComponent();
        else
            return null;
    }

    public void lockSelection() {
        if (SwingUtilities.isEventDispatchThread())
            fSelectionManager.lock();
        else
            SwingUtilities.invokeLater(new DeferredCall(LOCK_SELECTION, null));
    }

    public void unlockSelection() {
        if (SwingUtilities.isEventDispatchThread())
            fSelectionManager.unlock();
        else
            SwingUtilities.invokeLater(new DeferredCall(UNLOCK_SELECTION, null));
    }

    public DTFrame getContainingFrame(Component component) {
        if (component == null)
            return null;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return null;

        DTLocation location = getClientLocation(client);
        return location == null ? null : location.getFrame();
    }

    /**
     * Gets the title of the corresponding component.
     *
     * @param component
     * @return the title, or null
     */
    public String getTitle(Component component) {
        if (component == null)
            return null;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        return client == null ? null : client.getTitle();
    }

    /**
     * Gets the short title of the corresponding component.
     *
     * @param component
     * @return the short title, or null
     */
    public String getShortTitle(Component component) {
        if (component == null)
            return null;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        return client == null ? null : client.getShortTitle();
    }

    /**
     * Sets the location of the client. If the client is on the desktop and the new
     * location is the same location type (ie. both floating or nested), the client
     * will be relocated within the same frame, if applicable. Otherwise the client
     * will be shown again.
     *
     * @param component
     * @param location
     */
    public void setClientLocation(Component component, DTLocation location) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        // Same fallback as setClientDocked: a component that sets its own location during creation
        // resolves to the client being created, except while restoring.
        if (client == null && !fRestoringLayout)
            client = fClientBeingCreated;
        if (client == null)
            return;

        if (location != null)
            location = DTLocation.clone(location);

        if (SwingUtilities.isEventDispatchThread())
            setClientLocation(client, location);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                    RELOCATE_CLIENT,
                    new Object[]{location}));
    }

    /**
     * Sets the location of the client whose title is passed in. If the client is on the desktop and the new
     * location is the same location type (ie. both floating or nested), the client
     * will be relocated within the same frame, if applicable. Otherwise the client
     * will be shown again.
     *
     * @param title
     * @param location
     */
    public void setClientLocation(String title, DTLocation location) {
        DTClient client = getDTClient(title);
        if (client == null)
            return;

        if (location != null)
            location = DTLocation.clone(location);

        if (SwingUtilities.isEventDispatchThread())
            setClientLocation(client, location);
        else
            SwingUtilities.invokeLater(new DeferredCall(client,
                    RELOCATE_CLIENT,
                    new Object[]{location}));
    }

    /**
     * Gets a copy of the location of the client. The frame and container of the
     * returned location are cleared.
     *
     * @param component
     * @return the location, or null
     */
    public DTLocation getClientLocation(Component component) {
        if (component == null)
            return null;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return null;

        // The copy has its frame and container cleared, so the result holds neither the live frame
        // nor the container.
        DTLocation clientLocation = getClientLocation(client);

        if (clientLocation != null) {
            clientLocation = DTLocation.clone(clientLocation);
            clientLocation.setFrame(null);
            clientLocation.setContainer(null);
        }
        return clientLocation;
    }

    public DTLocation getLastUndockedLocation(Component component) {
        if (component == null)
            return null;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return null;
        // Off the event dispatch thread, and only after enableThreadSafeGetMethods, the read is
        // run on the event dispatch thread with the calling thread blocked until it finishes; the
        // result comes back through fReturn. Otherwise the value is read directly on the calling
        // thread.
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(client, GET_LAST_UNDOCKED_LOCATION, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return (DTLocation) deferred.fReturn;
        } else {
            return client.getLastUndockedLocation();
        }
    }

    /**
     * Hides a client from the Desktop. To show it again, use one of the showClient
     * methods.
     *
     * @param component
     * @see #showClient(java.awt.Component, DTLocation, boolean)
     * @see #closeClient(java.awt.Component)
     */
    public void hideClient(Component component) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            setClientShowing(client, false, null, false);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, HIDE_CLIENT, null));
    }

    /**
     * Hides a client from the Desktop.
     *
     * @param title
     * @see #hideClient(java.awt.Component)
     * @see #closeClient(String)
     */
    public void hideClient(String title) {
        DTClient client = getDTClient(title);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            setClientShowing(client, false, null, false);
        else
            SwingUtilities.invokeLater(new DeferredCall(client, HIDE_CLIENT, null));
    }

    /**
     * Attempts to close a client of the Desktop.
     *
     * @param component
     * @see #showClient(java.awt.Component, DTLocation, boolean)
     * @see #hideClient(java.awt.Component)
     */
    public void closeClient(Component component) {
        if (component == null)
            return;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            client.attemptClose();
        else
            SwingUtilities.invokeLater(new DeferredCall(client, CLOSE_CLIENT, null));
    }

    /**
     * Attempts to close a client of the Desktop.
     *
     * @param title
     * @see #closeClient(java.awt.Component)
     * @see #hideClient(String)
     */
    public void closeClient(String title) {
        DTClient client = getDTClient(title);
        if (client == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            client.attemptClose();
        else
            SwingUtilities.invokeLater(new DeferredCall(client, CLOSE_CLIENT, null));
    }


    //////////////////////////////////////////////////
    //
    //  GROUP VISIBILITY AND LOCATION
    //
    //////////////////////////////////////////////////

    /**
     * Returns the group associated with this client.
     */
    public String getGroup(Component component) {
        if (component == null)
            return null;
        DTClient client = (DTClient) fComponentToClientMap.get(component);
        return (client == null) ? null : client.getGroupName();
    }

    public String getClientGroup(String clientTitle) {
        DTClient client = getDTClient(clientTitle);
        return (client == null) ? null : client.getGroupName();
    }

    /**
     * Gets an array of group titles.
     */
    public String[] getGroupTitles() {
        synchronized (fGroups) {
            String[] titles = new String[fGroups.size()];
            for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
                DTGroup group = (DTGroup) fGroups.get(i);
                titles[i] = group.getTitle();
            }
            return titles;
        }
    }

    /**
     * Adds a group to the desktop.
     */
    public void addGroup(final DTGroupPropertyProvider provider) {
        final String groupTitle = (String) provider.getGroupProperty(DTGroupProperty.TITLE);
        DTGroup group = (DTGroup) fTitletoGroupMap.get(groupTitle);
        if (group == null) {
            // A new group is created with the main frame as its frame. An existing group only gets
            // the new provider, and a DTGroupBase provider is parented to this desktop.
            addGroup(new DTGroup(this, provider, fMainFrame));
        } else {
            group.setPropertyProvider(provider);
            if (provider instanceof DTGroupBase)
                ((DTGroupBase) provider).setParentDesktop(this);
        }
    }

    /**
     * Shows the group specified by the title string.
     */
    public void showGroup(String title, boolean select) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null)
            group = addGroup(title);
        if (SwingUtilities.isEventDispatchThread())
            setGroupShowing(group, true, select);
        else
            SwingUtilities.invokeLater(new DeferredCall(group, SHOW_GROUP, new Object[]{select ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Closes the group specified by the title string.
     * Equivalent to <code>closeGroup(title, false, true)</code>.
     *
     * @param title The group to be closed.
     */
    public void closeGroup(String title) {
        closeGroup(title, false, true);
    }

    /**
     * Closes the group specified by the title string.
     * If this method is executed on the event dispatch thread, the group will be
     * closed immediately.
     *
     * @param title      The group to be closed.
     * @param dockedOnly If <code>true</code> then only close docked clients.
     * @param fireEvents If <code>true</code> a closing event is fired and the group is hidden when done.
     */
    public void closeGroup(String title, boolean dockedOnly, boolean fireEvents) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread())
            closeGroup(group, dockedOnly, fireEvents);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    CLOSE_GROUP,
                    new Object[]{dockedOnly ? Boolean.TRUE : Boolean.FALSE,
                    fireEvents ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Remove a group from the desktop once all of its clients have been closed.
     *
     * @param title The group title to be removed.
     * @see #closeGroup(String)
     */
    public void removeGroup(String title) {
        removeGroup(title, false);
    }

    /**
     * Remove a group from the desktop. The clients of the group are closed
     * first; the group is removed if closing is not vetoed.
     *
     * @param title        The group title to be removed.
     * @param forceClosing Forces the group to be closed and removed immediately.
     * @see #closeGroup(String)
     */
    public void removeGroup(String title, boolean forceClosing) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread())
            removeGroup(group, forceClosing);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    REMOVE_GROUP,
                    new Object[]{forceClosing ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Checks if a group is currently shown or not.
     *
     * @return True if the group is currently shown. False if it's not.
     */
    public boolean isGroupShowing(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null) {
            return false;
        }
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, IS_GROUP_SHOWING, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Boolean) deferred.fReturn).booleanValue();
        } else {
            return group.getLocation() != null;
        }
    }

    /**
     * Moves a group to the front of its frame.
     *
     * @param title The group title to be moved.
     */
    public void groupToFront(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            toFront(group);
        else
            SwingUtilities.invokeLater(new DeferredCall(group, GROUP_TO_FRONT, null));
    }

    /**
     * Sets a group to be docked or undocked in the desktop. If a group is
     * currently shown inside a frame, it's docked state can be toggled.
     *
     * @param title  A group title.
     * @param docked If <code>true</code> the group will dock into the main frame.
     */
    public void setGroupDocked(String title, boolean docked) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null) {
            group = addGroup(title);
        }
        if (SwingUtilities.isEventDispatchThread())
            setGroupDocked(group, docked);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    DOCK_GROUP,
                    new Object[]{docked ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Gets a flag indicating if the group is docked.
     * A group is docked if its location is set to Docked.
     *
     * @param groupName
     * @return true if the group is docked
     * @see #setGroupDocked(String, boolean)
     */
    public boolean isGroupDocked(String groupName) {
        // Unknown groups count as docked.
        DTGroup group = (DTGroup) fTitletoGroupMap.get(groupName);
        if (group == null) {
            return true;
        }
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, IS_GROUP_DOCKED, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Boolean) deferred.fReturn).booleanValue();
        } else {
            return isGroupDocked(group);
        }
    }

    /**
     * Retrieves the currently selected group.
     *
     * @return The title of the currently selected group or null if no group is
     * currently selected.
     */
    public String getSelectedGroup() {
        synchronized (fGroups) {
            for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
                DTGroup group = (DTGroup) fGroups.get(i);
                if (group.isSelected())
                    return group.getTitle();
            }
            return null;
        }
    }

    /**
     * Checks if a group is selected or not.
     *
     * @param title The group title.
     * @return True if the group is selected. False if it's not.
     */
    public boolean isGroupSelected(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null) {
            return false;
        }
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, IS_GROUP_SELECTED, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Boolean) deferred.fReturn).booleanValue();
        } else {
            return group.isSelected();
        }
    }

    /**
     * Sets a group location in the desktop. The group is docked or undocked
     * as the new location requires.
     *
     * @param title    The group title.
     * @param location The group location in the desktop.
     */
    public void setGroupLocation(String title, DTLocation location) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null) {
            group = addGroup(title);
        }
        if (SwingUtilities.isEventDispatchThread())
            setGroupLocation(group, location);
        else
            SwingUtilities.invokeLater(new DeferredCall(group, RELOCATE_GROUP,
                    new Object[]{location}));
    }

    /**
     * Gets the location of a group.
     *
     * @param groupTitle the group to be queried
     * @return the location of the group if it is showing, or null
     * @see #isGroupShowing(String)
     */
    public DTLocation getGroupLocation(String groupTitle) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(groupTitle);
        if (group == null)
            return null;
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, GET_GROUP_LOCATION, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return (DTLocation) deferred.fReturn;
        } else {
            return group.getLocation();
        }
    }

    /**
     * Close all singleton clients in the group specified.
     *
     * @param title The group title.
     */
    public void closeGroupSingletons(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread())
            group.closeSingletons();
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    CLOSE_GROUP_SINGLETONS,
                    null));
    }

    /**
     * Open all previously closed singleton clients in the group specified.
     *
     * @param title The group title.
     */
    public void restoreGroupSingletons(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread())
            group.restoreSingletons();
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    RESTORE_GROUP_SINGLETONS,
                    null));
    }

    /**
     * Adds a group listener to a group in the desktop, creating the group if needed.
     */
    public void addGroupListener(String title, DTGroupListener listener) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null)
            group = addGroup(title);
        group.addListener(listener);
    }

    /**
     * Removes a listener for group events.
     */
    public void removeGroupListener(String title, DTGroupListener listener) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group != null) {
            group.removeListener(listener);
        }
    }

    /**
     * Enables floating for a group in the desktop.
     */
    public void setFloatingEnabled(String title, boolean enabled) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null)
            group = addGroup(title);
        if (SwingUtilities.isEventDispatchThread())
            group.setFloatingEnabled(enabled);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    ENABLE_FLOATING,
                    new Object[]{enabled ? Boolean.TRUE : Boolean.FALSE}));
    }

    /**
     * Determines whether a group in the desktop is floatable or not.
     */
    public boolean isFloatingEnabled(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        // Unknown groups count as floatable.
        if (group == null)
            return true;
        return group.isFloatingEnabled();
    }

    /**
     * Gets the frame which contains the group.
     *
     * @param title the title of the group
     * @return the frame containing the group, or null
     */
    public DTFrame getFrameContainingGroup(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        // Null when the group is unknown or not showing.
        if (group == null || group.getLocation() == null)
            return null;
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, GET_GROUP_FRAME, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return (DTFrame) deferred.fReturn;
        } else {
            return group.getContainingFrame();
        }
    }

    /**
     * thread-safe
     */
    public Container getGroupContainer(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null || group.getLocation() == null)
            return null;
        DTDocumentContainer container;
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, GET_GROUP_CONTAINER, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            container = (DTDocumentContainer) deferred.fReturn;
        } else {
            container = getDocumentContainer(group);
        }
        return container;
    }

    /**
     * Gets the bar insets of the document container of the group. Returns
     * <code>null</code> if the group is not showing or has no document container.
     */
    public Insets getGroupContainerInsets(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null || group.getLocation() == null)
            return null;
        DTDocumentContainer container;
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, GET_GROUP_CONTAINER, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            container = (DTDocumentContainer) deferred.fReturn;
        } else {
            container = getDocumentContainer(group);
        }
        return container != null ? container.getBarInsets() : null;
    }

    /**
     * Returns the DropTarget associated with the document container of the specified group,
     * or <code>null</code> if the group is not showing.
     *
     * @param title the title of the group in question
     * @return Returns the DropTarget associated with the group's document container
     */
    public DropTarget getGroupDropTarget(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        if (group == null || group.getLocation() == null)
            return null;
        DTDocumentContainer container = getDocumentContainer(group);
        return container != null ? container.getDropTarget() : null;
    }

    /**
     * Gets the arrangement of the document container for a group.
     */
    public int getDocumentArrangement(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        // Unknown groups report a maximized arrangement.
        if (group == null)
            return MAXIMIZED;
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, GET_GROUP_ARRANGEMENT, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Integer) deferred.fReturn).intValue();
        } else {
            return getDocumentArrangement(group);
        }
    }

    public Dimension getDocumentTiledDimension(String title) {
        DTGroup group = (DTGroup) fTitletoGroupMap.get(title);
        // Unknown groups report a 1x1 tiling.
        if (group == null)
            return new Dimension(1, 1);
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(group, GET_GROUP_TILED_DIMENSION, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return (Dimension) deferred.fReturn;
        } else {
            return getDocumentTiledDimension(group);
        }
    }

    /**
     * Sets the arrangement of the document container for a group.
     */
    public void setDocumentArrangement(String title, int arrangement, Dimension dim) {
        DTGroup group = null;
        // A null title leaves the group null, which addresses the shared document container under
        // PER_FRAME.
        if (title != null) {
            group = (DTGroup) fTitletoGroupMap.get(title);
            if (group == null)
                group = addGroup(title);
        }
        if (SwingUtilities.isEventDispatchThread())
            setDocumentArrangement(group, arrangement, dim);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    ARRANGE_DOCUMENTS,
                    new Object[]{new Integer(arrangement), dim}));
    }

    /**
     * Cascades the docked documents for a group.
     *
     * @param title the group title
     */
    public void cascadeDockedDocuments(String title) {
        DTGroup group = null;
        if (title != null) {
            group = (DTGroup) fTitletoGroupMap.get(title);
        }
        // Unlike the setters above, these do nothing for a title without a group.
        if (group == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            cascadeDockedDocuments(group);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    CASCADE_DOCUMENTS,
                    null));
    }

    public void minimizedDockedDocuments(String title) {
        DTGroup group = null;
        if (title != null) {
            group = (DTGroup) fTitletoGroupMap.get(title);
        }
        if (group == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            minimizeDockedDocuments(group);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    MINIMIZE_DOCUMENTS,
                    null));
    }

    public void setDocumentColumnWidths(String title, float[] widths) {
        DTGroup group = null;
        if (title != null) {
            group = (DTGroup) fTitletoGroupMap.get(title);
            if (group == null)
                group = addGroup(title);
        }
        if (SwingUtilities.isEventDispatchThread())
            setDocumentColumnWidths(group, widths);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    SET_COLUMN_WIDTHS,
                    new Object[]{widths}));
    }

    public void setDocumentRowHeights(String title, float[] heights) {
        DTGroup group = null;
        if (title != null) {
            group = (DTGroup) fTitletoGroupMap.get(title);
            if (group == null)
                group = addGroup(title);
        }
        if (SwingUtilities.isEventDispatchThread())
            setDocumentRowHeights(group, heights);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    SET_ROW_HEIGHTS,
                    new Object[]{heights}));
    }

    public void setDocumentColumnSpan(String title, int col, int from, int to) {
        DTGroup group = null;
        if (title != null) {
            group = (DTGroup) fTitletoGroupMap.get(title);
            if (group == null)
                group = addGroup(title);
        }
        if (SwingUtilities.isEventDispatchThread())
            setDocumentColumnSpan(group, col, from, to);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    SET_COLUMN_SPAN,
                    new Object[]{new Integer(col), new Integer(from), new Integer(to)}));
    }

    public void setDocumentRowSpan(String title, int row, int from, int to) {
        DTGroup group = null;
        if (title != null) {
            group = (DTGroup) fTitletoGroupMap.get(title);
            if (group == null)
                group = addGroup(title);
        }
        if (SwingUtilities.isEventDispatchThread())
            setDocumentRowSpan(group, row, from, to);
        else
            SwingUtilities.invokeLater(new DeferredCall(group,
                    SET_ROW_SPAN,
                    new Object[]{new Integer(row), new Integer(from), new Integer(to)}));
    }


    //////////////////////////////////////////////////
    //
    //  ACTIONS
    //
    //////////////////////////////////////////////////

    /**
     * Adds an action to the desktop; it will be added to all frames.
     */
    public void addAction(Action action) {
        // Null actions are ignored on either thread.
        if (action == null) return;
        if (SwingUtilities.isEventDispatchThread())
            fActionManager.addAction(action);
        else
            SwingUtilities.invokeLater(new DeferredCall(ADD_ACTION, new Object[]{action}));
    }

    /**
     * Removes an action from the desktop; it will be removed from all frames.
     */
    public void removeAction(Action action) {
        if (action == null) return;
        if (SwingUtilities.isEventDispatchThread())
            fActionManager.removeAction(action);
        else
            SwingUtilities.invokeLater(new DeferredCall(REMOVE_ACTION, new Object[]{action}));
    }

    //////////////////////////////////////////////////
    //
    //  LAYOUTS
    //
    //////////////////////////////////////////////////

    /**
     * Saves the current layout.
     *
     * @param name the layout being saved. Named layouts go to the layout library,
     *             unnamed go to the desktop init file.
     */
    public boolean saveLayout(String name) {
        if (SwingUtilities.isEventDispatchThread()) {
            DTLayoutLibrary layoutLib = getLayoutLibrary();
            try {
                // A null name selects the init file. That file is written without frame state and
                // with reopen marking and auto-show. A named layout goes to the library with frame
                // state and is then registered by name.
                boolean init = (name == null);
                File layoutFile = init ? getInitFile(true) : layoutLib.getUserFile(name);
                FileOutputStream stream = new FileOutputStream(layoutFile);
                try {
                    saveLayout(stream, !init, init, init);
                    stream.flush();
                } finally {
                    stream.close();
                }
            } catch (Exception excep) {
                getErrorReportingStream().println(
                        sRes.getString("error.FailureDuringSave"));
                // Only while closing is the stack trace also written to DesktopSaveError.log in
                // the preferences directory. Any failure while doing so is ignored.
                if (fIsClosing) { // log at close time - might not have console
                    try {
                        String path = Prefs.getPropertyDirectory() +
                                System.getProperties().getProperty("file.separator") +
                                "DesktopSaveError.log";
                        FileOutputStream stream = new FileOutputStream(path);
                        PrintStream pstream = new PrintStream(stream);
                        excep.printStackTrace(pstream);
                        pstream.flush();
                        pstream.close();
                    } catch (Exception e) {
                        // Foul up during logging of the exception
                    }
                }
                return false;
            }
            if (name != null) layoutLib.addUserLayout(name);
        } else {
            // Off the event dispatch thread the save is only queued, so the true returned below
            // says nothing about its outcome.
            SwingUtilities.invokeLater(new DeferredCall(SAVE_LAYOUT, new Object[]{name}));
        }
        return true;
    }

    /**
     * Restores the layout saved in the desktop init file.
     */
    public boolean restorePreviousLayout() {
        boolean gotLayout = false;
        File layoutFile = getInitFile(false);
        if (layoutFile != null) {
            try {
                FileInputStream stream = new FileInputStream(layoutFile);
                try {
                    gotLayout = restoreLayout(stream);
                } finally {
                    stream.close();
                }
            } catch (FileNotFoundException excep) {
                // no restore file available
            } catch (IOException e) {
                getErrorReportingStream().println(sRes.getString("error.ReadingConfigFile"));
                getErrorReportingStream().println(sRes.getString("error.UsingDefaultConfig"));
            }

            if (!gotLayout) {
                clearLayout();
            }
        }

        // Without a main frame, showFrames never runs, so the restored frames are made visible
        // here.
        if (gotLayout && fMainFrame == null) {
            for (int i = 0, nFrames = fFrames.size(); i < nFrames; i++) {
                ((DTFrame) (fFrames.get(i))).setVisible(true);
            }
        }
        return gotLayout;
    }

    /**
     * Loads the desktop layout whose name is specified.
     */
    public void restoreLayout(String name) {
        if (SwingUtilities.isEventDispatchThread())
            restoreLayout(getLayoutLibrary().indexOf(name));
        else
            SwingUtilities.invokeLater(new DeferredCall(RESTORE_LAYOUT, new Object[]{name}));
    }

    /**
     * @see #restoreLayout(String)
     */
    protected void restoreLayout(int layoutIndex) {
        if (SwingUtilities.isEventDispatchThread()) {
            DTLayoutLibrary library = getLayoutLibrary();
            URL url = library.getLayoutURL(layoutIndex);
            if (url == null)
                return;
            try {
                // save the showing state of all the singletons
                DTClient[] singletons = new DTClient[fSingletons.size()];
                int numSingletonsShowing = 0;
                for (int i = 0, nSingletons = fSingletons.size();
                     i < nSingletons; i++) {
                    DTClient client = (DTClient) fSingletons.get(i);
                    if (client.isShowing())
                        singletons[numSingletonsShowing++] = client;
                }

                clearLayout();

                InputStream stream = url.openStream();
                try {
                    restoreLayout(stream);
                } finally {
                    stream.close();
                }

                // singletons that were showing before the restore but are not
                // part of the restored layout are closed
                for (int i = 0; i < numSingletonsShowing; i++) {
                    if (singletons[i].isShowing())
                        continue;
                    // the singleton was open, but isn't anymore; make sure it is deselected
                    // and closed
                    if (singletons[i].isSelected())
                        singletons[i].setSelected(false);
                    singletons[i].close();
                }
                // ensure it is possible to transfer selection to another client
                DTClient selected = fSelectionManager.getSelectedClient();
                // A selected client whose component is no longer on screen is deselected.
                // Selection can then move to the first singleton that is showing both as a client
                // and as a component.
                if (selected != null && selected.getComponent() != null &&
                        !selected.getComponent().isShowing()) {
                    selected.setSelected(false);
                }
                if (fSelectionManager.getSelectedClient() == null) {
                    // if no client is now selected, find one to select
                    for (int i = 0, nSingletons = fSingletons.size();
                         i < nSingletons; i++) {
                        DTClient singleton = (DTClient) fSingletons.get(i);
                        if (singleton.isShowing() &&
                                singleton.getComponent().isShowing()) {
                            singleton.setSelected(true);
                            break;
                        }
                    }
                }

            } catch (FileNotFoundException excep) {
                // no layout available to restore
                getErrorReportingStream().println(
                        sRes.getString("error.CantFindLayout") + " " + url.toString());
            } catch (IOException e) {
                getErrorReportingStream().println(sRes.getString("error.ReadingConfigFile"));
            }
        } else {
            SwingUtilities.invokeLater(new DeferredCall(RESTORE_LAYOUT,
                    new Object[]{new Integer(layoutIndex)}));
        }
    }

    /**
     * Reports whether the desktop has a main frame.
     */
    public boolean hasMainFrame() {
        return fMainFrame != null;
    }

    public DTFrame getMainFrame() {
        return fMainFrame;
    }

    /**
     * Reports whether this desktop allows a main frame; subclasses without a
     * main frame override this to return false.
     */
    public boolean canHaveMainFrame() {
        return true;
    }

    /**
     * Gets the current document containment scheme.
     */
    public int getDocumentContainment() {
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall((DTGroup) null, GET_DOCUMENT_CONTAINMENT, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Integer) deferred.fReturn).intValue();
        } else {
            return fDocumentContainment;
        }
    }

    /**
     * Sets the containment scheme for documents.
     */
    public void setDocumentContainment(int containment) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new DeferredCall(SET_CONTAINMENT,
                    new Object[]{new Integer(containment)}));
            return;
        }

        if (fDocumentContainment == containment) {
            return;
        }

        // First hide documents that should not be shown
        DTClient[] clients = null;
        // Only non-singleton documents in the main frame are hidden and kept in clients; every
        // other slot is set to null. Groups and the shared documents are then taken out of the
        // main frame.
        if (fMainFrame != null) {
            clients = new DTClient[fClients.size()];
            fClients.toArray(clients);
            // hide any document shown in the main frame
            for (int i = 0; i < clients.length; i++) {
                // ignore singletons - they handle items showing themselves
                if (!clients[i].isSingleton() &&
                        clients[i].getLocation() != null &&
                        clients[i].getLocation().getFrame() == fMainFrame)
                    setClientShowing(clients[i], false, null, false);
                else
                    clients[i] = null; // don't bother resetting this
            }

            // hide all document groups
            for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
                DTGroup group = (DTGroup) fGroups.get(i);
                if (fMainFrame.contains(group))
                    fMainFrame.removeGroup(group);
            }
            if (fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                fMainFrame.removeDocuments(fMainFrame.getSharedDocuments());
            }
        }

        fDocumentContainment = containment;

        // Now restore documents as appropriate for the new containment scheme
        if (fMainFrame != null) {
            // The kept documents are shown again maximized under the new scheme. fRestoringLayout
            // suppresses focus requests and frame showing meanwhile, and endRestore completes the
            // main frame afterwards.
            fRestoringLayout = true;
            for (int i = 0; i < clients.length; i++) {
                if (clients[i] != null)
                    setClientShowing(clients[i], true, DTLocation.createMaximized(false), false);
            }
            fRestoringLayout = false;
            fMainFrame.endRestore();
        }
    }

    public static boolean dragAndDropHintsEnabled() {
        return true;
    }

    public void setStatusText(String text) {
        setStatusText(text, false);
    }

    public void setStatusText(String text, boolean forceRepaint) {
        // Without a main frame the status text is dropped.
        if (fMainFrame != null) {
            if (SwingUtilities.isEventDispatchThread())
                fMainFrame.setStatusText(text, forceRepaint);
            else
                SwingUtilities.invokeLater(new DeferredCall(STATUS_TEXT, new Object[]{text}));
        }
    }

    //////////////////////////////////////////////////
    //
    //  LAYOUT VERSIONING
    //
    //////////////////////////////////////////////////

    public final int getMajorVersion() {
        // The layout version follows the containment scheme: PER_FRAME (1) gives major 2, and
        // PER_GROUP (2), the default, gives major 3. A layout written under one scheme thus
        // carries a different major version than one written under the other.
        return 1 + getDocumentContainment();
    }

    public int getMinorVersion() {
        return 0;
    }

    /**
     * Both parts must be no newer than this desktop's. A layout saved under PER_FRAME (major 2) is
     * accepted while running PER_GROUP (major 3), but not the reverse. Any minor version above
     * getMinorVersion() is rejected.
     */
    protected boolean canRestoreLayout(int major, int minor) {
        return major <= getMajorVersion() && minor <= getMinorVersion();
    }


    //////////////////////////////////////////////////
    //
    //  DESKTOP CLOSING
    //
    //////////////////////////////////////////////////

    /**
     * Returns true if this desktop owns the window registry; false by default.
     */
    protected boolean ownsWindowRegistry() {
        return false;
    }

    /**
     * Brings the main frame to the front if present.
     */
    public void activate() {
        if (hasMainFrame())
            getMainFrame().toFront();
    }

    /**
     * Equivalent to getDesktopName().
     */
    public String getShortTitle() {
        return getDesktopName();
    }

    /**
     * Always returns "Desktop".
     */
    public String getGroupName() {
        return "Desktop";
    }

    /**
     * Returns true if it is acceptable to close the desktop.
     */
    public boolean canClose() {
        fIsAttemptingClose = true;
        // Overriding close() with an empty body turns the transaction into a veto check only;
        // nothing is actually closed.
        DesktopCloseTransaction trans = new DesktopCloseTransaction() {
            protected void close() {}
        };
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(trans);
            // Off the event dispatch thread the caller polls every 50 ms until the transaction
            // finishes. It gives up with false as soon as FactoryUtils.processPendingEvents()
            // returns true.
            while (!trans.isDone()) {
                if (FactoryUtils.processPendingEvents())
                    return false;
                try {Thread.sleep(50);} catch (InterruptedException e) {};
            }
        } else {
            trans.start();
        }
        fIsAttemptingClose = false;
        return !trans.wasVetoed();
    }

    public void close() {
        close(hasMainFrame() || !canHaveMainFrame());
    }

    public void close(boolean saveLayout) {
        fIsClosing = true;

        if (!SwingUtilities.isEventDispatchThread()) {
            // Off the event dispatch thread, the close runs there while this thread waits.
            // fIsClosing is already set and is cleared by that nested call.
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(
                    new DeferredCloser(saveLayout)));
            return;
        }

        if (saveLayout) {
            // Singletons that don't reopen automatically are closed before saving, so the saved
            // layout doesn't record them as showing.
            for (int i = 0, nSingletons = fSingletons.size(); i < nSingletons; i++) {
                DTClient singleton = (DTClient) fSingletons.get(i);
                if (singleton.isShowing() && !singleton.isAutoReopenEnabled()) singleton.close();
            }
            saveLayout(null);
        }

        // Frames are disposed from an array copy. beginClear is called on multi-client frames
        // before each is disposed.
        DTFrame[] frames = new DTFrame[fFrames.size()];
        frames = (DTFrame[]) fFrames.toArray(frames);
        for (int i = 0; i < frames.length; i++) {
            DTFrame frame = frames[i];
            if (frame instanceof DTMultipleClientFrame)
                ((DTMultipleClientFrame) frame).beginClear();
            frame.dispose();
        }

        for (int i = 0, nSingletons = fSingletons.size(); i < nSingletons; i++) {
            DTClient singleton = (DTClient) fSingletons.get(i);
            if (singleton.isShowing()) {
                singleton.close();
            }
        }

        // With the window registry owned here, it closes everything. Otherwise each non-singleton
        // client is closed from a snapshot, so the loop doesn't depend on fClients staying
        // unchanged while clients close.
        if (ownsWindowRegistry()) {
            getWindowRegistry().closeAll();
        } else if (fClients.size() > 0) {
            DTClient[] clients = new DTClient[fClients.size()];
            clients = (DTClient[]) fClients.toArray(clients);
            for (int i = 0; i < clients.length; i++) {
                DTClient client = clients[i];
                if (!client.isSingleton())
                    client.close();
            }
        }

        fSelectionManager.setEnabled(false);
        fMainFrame = null;

        fIsClosing = false;
    }

    public void closeMainFrame() {
        if (!hasMainFrame()) return;
        closeMainFrame(true);
    }

    public void closeMainFrame(boolean saveLayout) {
        if (fMainFrame == null) {
            return;
        }

        fIsClosing = true;

        if (!SwingUtilities.isEventDispatchThread()) {
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(
                    new DeferredMainFrameCloser(saveLayout)));
            return;
        }

        if (saveLayout) {
            saveLayout(null);
        }

        for (int i = 0, nSingletons = fSingletons.size(); i < nSingletons; i++) {
            DTClient singleton = (DTClient) fSingletons.get(i);
            DTLocation location = singleton.getLocation();
            if (location != null && location.isDocked() && location.getFrame() == fMainFrame)
                singleton.close();
        }
        if (fClients.size() > 0) {
            DTClient[] clients = new DTClient[fClients.size()];
            clients = (DTClient[]) fClients.toArray(clients);
            for (int i = 0; i < clients.length; i++) {
                DTClient client = clients[i];
                DTLocation location = client.getLocation();
                if (location != null && location.isDocked() && location.getFrame() == fMainFrame)
                    client.close();
            }
        }

        fMainFrame.dispose();
        fMainFrame = null;
        // The other frames are told only after fMainFrame has been disposed and cleared.
        for (int i = 0, nFrames = fFrames.size(); i < nFrames; i++) {
            DTFrame frame = (DTFrame) fFrames.get(i);
            if (!frame.isMainFrame()) frame.mainFrameDestroyed();
        }
        fIsClosing = false;
    }

    //////////////////////////////////////////////////
    //
    //  STARTING AND CLOSING
    //
    //////////////////////////////////////////////////

    /**
     * Sets the default bounds of the main frame.
     */
    protected void setDefaultDesktop() {
        // put the frame in the center of the screen and draw it
        // at 3/4 of the size of the screen
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // The main frame is 3/4 of the screen and centered. For example, a 1920x1080 screen gives
        // a 1440x810 frame at (240, 135).
        Dimension frameDim = new Dimension((3 * screenDim.width) >> 2,
                (3 * screenDim.height) >> 2);
        fMainFrame.setBounds((screenDim.width - frameDim.width) >> 1,
                (screenDim.height - frameDim.height) >> 1,
                frameDim.width,
                frameDim.height);
    }

    /**
     * Hides every showing singleton that has no group; while the main frame is
     * being initialized, every showing singleton is hidden.
     */
    protected void clearLayout() {
        fIsClearingLayout = true;
        if (fMainFrame != null) {
            fMainFrame.beginClear();
        }

        // While the main frame is being initialized, every showing singleton is hidden; otherwise
        // only those without a group are. The main frame, if present, is bracketed by
        // beginClear/endClear.
        for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
            DTClient client = (DTClient) fClients.get(i);
            if (client.isSingleton() && client.isShowing() &&
                    (fInitializingMain || client.getGroup() == null))
                setClientShowing(client, false, null, false);
        }

        if (fMainFrame != null) {
            fMainFrame.endClear();
        }
        fIsClearingLayout = false;
    }

    //////////////////////////////////////////////////
    //
    //  LAYOUTS
    //
    //////////////////////////////////////////////////

    /**
     * Save the desktop state to given outputStream as XML.
     */
    void saveLayout(OutputStream stream, boolean saveFrameState, boolean markForReopen, boolean autoShowComponents) throws IOException {
        try {
            // The layout document has a Layout root with a Version child carrying Major and Minor,
            // followed by the saved state, written as UTF-8.
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = fact.newDocumentBuilder();
            Document doc = builder.newDocument();

            Element layout = doc.createElement(LAYOUT_TAG);
            doc.appendChild(layout);

            Element version = doc.createElement(VERSION_TAG);
            version.setAttribute(MAJOR_ATTRIBUTE, Integer.toString(getMajorVersion()));
            version.setAttribute(MINOR_ATTRIBUTE, Integer.toString(getMinorVersion()));
            layout.appendChild(version);

            saveLayout(doc, layout, saveFrameState, markForReopen, autoShowComponents);

            Writer encoded = new OutputStreamWriter(stream, LAYOUT_ENCODING);
            XMLUtils.serializeXML(doc, encoded, LAYOUT_ENCODING);

        } catch (ParserConfigurationException essentiallyNeverHappens) {
        } catch (TransformerConfigurationException way) {
        } catch (Exception unknown) {
            throw new IOException(unknown.getMessage());
        }
    }


    protected void saveLayout(Document doc, Element layout, boolean saveFrameState,
                              boolean markForReopen, boolean autoShowComponents) {
        // Save order: main frame state, the state of every other frame, groups, singletons in list
        // order, then, only when marking for reopen, documents that reopen automatically.
        if (fMainFrame != null) {
            DTRecoverableState recoverable = fMainFrame.getRecoverableState(saveFrameState);
            Element frameState = DTMultipleClientFrame.stateToXML(recoverable, doc);
            layout.appendChild(frameState);
        }


        for (int i = 0, nFrames = fFrames.size(); i < nFrames; i++) {
            DTFrame frame = (DTFrame) fFrames.get(i);
            if (!frame.isMainFrame()) {
                frame.saveState();
            }
        }

        for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
            DTGroup group = (DTGroup) fGroups.get(i);
            layout.appendChild(group.toXML(doc, autoShowComponents));
        }


        //make sure ordering is clear before save
        fSelectionManager.normalizeSelectionOrder(fClients);

        //create copies of each of the groups and clients list
        List groupDups = new ArrayList(fGroups);
        List clientDups = new ArrayList(fClients);

        // Singletons should be saved in order, and one by one
        for (int i = 0, nSingletons = fSingletons.size(); i < nSingletons; i++) {
            DTClient singleton = (DTClient) fSingletons.get(i);
            /* Save only if singleton is open OR if autoopen is specified */
            if (singleton.isShowing() || autoShowComponents)
                layout.appendChild(singleton.toXML(doc, autoShowComponents));

            // remove it from the temp lists so we don't save it again
            clientDups.remove(singleton);
        }

        if (markForReopen) {
            // only clients that reopen automatically are saved
            for (Iterator iterator = clientDups.iterator(); iterator.hasNext();) {
                if (!((DTClient) iterator.next()).isAutoReopenEnabled())
                    iterator.remove();
            }

            //add the clients of the groups in the shared container first
            if (fMainFrame != null && fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                Iterator sharedGroups = fMainFrame.getSharedDocumentContainer().getGroupIterator();
                while (sharedGroups.hasNext()) {
                    DTGroup group = (DTGroup) sharedGroups.next();
                    Iterator members = group.getClientIterator();
                    while (members.hasNext()) {
                        DTClient client = (DTClient) members.next();
                        if (clientDups.contains(client)) {
                            layout.appendChild(client.toXML(doc));
                            clientDups.remove(client); //remove client from list once it's been added
                        }
                    }
                    groupDups.remove(group); //remove group from list since no member clients are left.
                }
            }

            //then the clients of the remaining groups
            for (int i = 0, nGroups = groupDups.size(); i < nGroups; i++) {
                DTGroup group = (DTGroup) groupDups.get(i);
                Iterator members = group.getClientIterator();
                while (members.hasNext()) {
                    DTClient client = (DTClient) members.next();
                    if (clientDups.contains(client)) {
                        layout.appendChild(client.toXML(doc));
                        clientDups.remove(client); //remove client from list once it's been added
                    }
                }
            }

            for (int i = 0, nClients = clientDups.size(); i < nClients; i++) {
                //add remaining unparented clients to layout.
                DTClient client = (DTClient) clientDups.get(i);
                layout.appendChild(client.toXML(doc));
            }
        }
    }


    /**
     * Restore the desktop state from given inputStream.
     */
    protected boolean restoreLayout(InputStream stream) throws IOException {
        boolean retValue = true;
        // fRestoringLayout stays true for the whole restore and is cleared in finally, even when
        // parsing or version checks fail.
        fRestoringLayout = true;
        try {
            SimpleElement layout = parseLayout(stream);
            SimpleNodeList version = layout.getChildrenByTagName(VERSION_TAG);

            if (version.getLength() < 1) throw new DataFormatException("Missing Version tag");
            // Both version numbers are read from the first Version element; the variable name
            // refers to that element, not only to its Major attribute.
            SimpleElement major = (SimpleElement) version.item(0);

            // The restored versions stay at -1 until they parse. A missing or non-numeric
            // attribute raises DataFormatException, which is printed and rethrown as IOException.
            fMajorVersionBeingRestored = -1;
            String value = major.getAttribute(MAJOR_ATTRIBUTE);
            try {
                fMajorVersionBeingRestored = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Major: " + value);
            }

            fMinorVersionBeingRestored = -1;
            value = major.getAttribute(MINOR_ATTRIBUTE);
            try {
                fMinorVersionBeingRestored = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Minor: " + value);
            }

            if (!canRestoreLayout(fMajorVersionBeingRestored, fMinorVersionBeingRestored)) {
                throw new DataFormatException(
                        sRes.getString("error.ObsoleteConfigFile"));
            }

            restoreLayout(layout);
        } catch (DataFormatException excep) {
            getErrorReportingStream().println(sRes.getString("error.ConfigFileFormat"));
            getErrorReportingStream().println(excep.getMessage());
            throw new IOException(excep.getMessage());
        } finally {
            fRestoringLayout = false;
        }

        // Always true on normal return; every failure leaves as an IOException instead.
        return retValue;
    }

    protected SimpleElement parseLayout(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(stream, LAYOUT_ENCODING));
        SimpleDOMParser parser = new SimpleDOMParser();
        SimpleElement layout = null;
        try {
            layout = parser.parse(reader);
        } catch (IOException excep) {
            // A parse failure is rethrown with a prefix naming the desktop restore XML.
            throw new IOException("Problem parsing Desktop restore xml: " + excep.getMessage());
        }
        return layout;
    }

    protected void restoreLayout(SimpleElement layout) throws DataFormatException {
        SimpleElement mainFrameState = null;
        SimpleNodeList frames = layout.getChildrenByTagName("Frame");
        if (frames.getLength() > 0) {
            SimpleElement frame = (SimpleElement) frames.item(0);
            // Only a Frame element that is a direct child of Layout is taken as the main frame's
            // state; a Frame nested deeper is not used here.
            if (frame.getParentNode() == layout)
                mainFrameState = frame;
        }

        DTRecoverableState frameState = null;
        if (mainFrameState != null)
            frameState = DTMultipleClientFrame.stateFromXML(mainFrameState);

        // Groups to be docked or undocked once the clients are restored
        List tempDockedGroups = new ArrayList();
        List tempUndockedGroups = new ArrayList();

        //  Restore groups
        SimpleNodeList groups = layout.getChildrenByTagName("Group");
        for (int i = 0, nGroups = groups.getLength(); i < nGroups; i++) {
            SimpleElement state = (SimpleElement) groups.item(i);
            DTGroup temp = new DTGroup(this, state);

            boolean wasDocked = false;
            boolean wasVisible = false;
            // The saved group is docked if its containing frame is the main frame. Both this test
            // and wasDocked are false when there is no main frame.
            boolean willBeDocked = temp.getContainingFrame() == fMainFrame && fMainFrame != null;
            boolean restoringShowing = temp.wasShowing();

            // Saved groups are matched to existing ones through equals. The existing group takes
            // the saved state only while the main frame is initializing or when the group is saved
            // as showing.
            int index = fGroups.indexOf(temp);
            if (index == -1) {
                addGroup(temp);
            } else {
                DTGroup group = (DTGroup) fGroups.get(index);
                wasDocked = group.getContainingFrame() == fMainFrame && fMainFrame != null;
                wasVisible = group.getLocation() != null;
                if (fInitializingMain || restoringShowing)
                    group.updateFrom(temp);
                temp = group;
            }

            if (restoringShowing) {
                if (!wasDocked && wasVisible && willBeDocked) {
                    // Under PER_GROUP the group is moved at once. Under PER_FRAME the move is
                    // deferred until all clients are restored; see the loops after
                    // fMainFrame.restoreState.
                    if (getDocumentContainment() == PER_GROUP) {
                        // Dock the group right now
                        temp.getContainingFrame().dispose();
                        temp.setContainingFrame(fMainFrame);
                    } else {
                        tempDockedGroups.add(temp);
                    }
                } else if (wasDocked && wasVisible && !willBeDocked) {
                    if (getDocumentContainment() == PER_GROUP) {
                        // make the group undocked right now
                        temp.setContainingFrame(createUndockedFrame(temp));
                    } else {
                        tempUndockedGroups.add(temp);
                    }
                } else if (!wasVisible && !willBeDocked && !fInitializingMain) {
                    if (getDocumentContainment() == PER_GROUP) {
                        // give the hidden group its own frame
                        temp.setContainingFrame(createUndockedFrame(temp));
                    }
                }
            } else if (wasVisible && !wasDocked) {
                // discard the saved frame and singleton state of an undocked
                // group that is not restored showing
                temp.saveFrameState(null);
                temp.clearSavedSingletonState();
            }

        }

        // Restore clients
        SimpleNodeList clients = layout.getChildrenByTagName("Client");
        for (int i = 0, nClients = clients.getLength(); i < nClients; i++) {
            SimpleElement state = (SimpleElement) clients.item(i);

            DTClient temp = new DTClient(this, state);

            DTClient client = null;
            // A singleton is matched by short title, then by component class. A document is
            // matched through equals on fClients. A saved client with no match is added without
            // showing.
            if (temp.isSingleton()) {
                client = getDTClient(temp.getShortTitle());
                // fall back to a client with the same component class
                if (client == null)
                    client = findClientOfClass(temp.getComponentClassName());
            } else {
                int index = fClients.indexOf(temp);
                if (index != -1) {
                    client = (DTClient) fClients.get(index);
                }
            }

            if (client == null) {
                addClient(temp, false, null, false);
            } else {
                client.updateFrom(temp);
            }
        }

        if (fMainFrame != null && frameState != null)
            fMainFrame.restoreState(frameState);

        if (getDocumentContainment() == PER_FRAME) {
            for (int i = 0, nTemp = tempDockedGroups.size(); i < nTemp; i++)
                setGroupDocked((DTGroup) tempDockedGroups.get(i), true);

            for (int i = 0, nTemp = tempUndockedGroups.size(); i < nTemp; i++)
                setGroupDocked((DTGroup) tempUndockedGroups.get(i), false);
        }

        // Each group in its own frame gets that frame's saved state applied after the deferred
        // dock changes.
        for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
            DTGroup group = (DTGroup) fGroups.get(i);
            DTFrame frame = group.getContainingFrame();
            if (frame != null && frame != fMainFrame)
                ((DTMultipleClientFrame) frame).restoreState(group.savedFrameState());
        }

        for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
            DTGroup group = (DTGroup) fGroups.get(i);

            if (group.singletonsWereShowing() && group.getLocation() != null)
                group.restoreSingletons();
        }


        // A client whose component can't be created is removed by setClientShowing, which shrinks
        // fClients under this loop. When the size drops, the bound is lowered and the index
        // stepped back, so the client that moved into this slot is not skipped. For example, with
        // 5 clients, if the one at index 2 is removed, nClients becomes 4 and index 2 is checked
        // again.
        for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
            DTClient client = (DTClient) fClients.get(i);
            // Reads as showPending() || (!isSingleton() && getComponent() == null). Documents
            // restored without a component are always shown, which is how their components get
            // created.
            if (client.showPending() || !client.isSingleton() && client.getComponent() == null) {
                setClientShowing(client, true, client.getLastLocation(), false);
            }
            if (fClients.size() < nClients) {
                // a client was removed; check the same index again
                nClients = fClients.size();
                i--;
            }
        }

        // At end of restore, finish restoring the frames and show hidden ones
        boolean main = false;
        for (int i = 0, nFrames = fFrames.size(); i < nFrames; i++) {
            DTFrame frame = (DTFrame) fFrames.get(i);
            if (frame instanceof DTMultipleClientFrame)
                ((DTMultipleClientFrame) frame).endRestore();
            // Only on an explicit restore are hidden frames shown. A single-client frame is
            // skipped when it holds no client or a non-singleton, and the main frame is raised
            // only if some frame was shown.
            if (!fInitializingMain) {
                if (!frame.isVisible()) {
                    if ((frame instanceof DTSingleClientFrame) &&
                            (((DTSingleClientFrame) frame).getClient() == null ||
                                    !((DTSingleClientFrame) frame).getClient().isSingleton())) {
                        continue;
                    }
                    frame.setVisible(true);
                    main = true;
                }
            }
        }

        // Main must be brought to front only when explicitly restoring
        if (main && fMainFrame != null)
            fMainFrame.toFront();
    }

    protected void addGroups(SimpleElement desktop) {
        SimpleNodeList groups = desktop.getChildrenByTagName("Group");
        for (int i = 0, nGroups = groups.getLength(); i < nGroups; i++) {
            SimpleElement state = (SimpleElement) groups.item(i);
            // Malformed entries are skipped silently. Only groups not already present are added.
            try {
                DTGroup temp = new DTGroup(this, state);
                if (fGroups.indexOf(temp) == -1)
                    addGroup(temp);
            } catch (DataFormatException un) {}
        }
    }

    protected void addSingletons(SimpleElement desktop) {
        SimpleNodeList clients = desktop.getChildrenByTagName("Client");
        for (int i = 0, nClients = clients.getLength(); i < nClients; i++) {
            SimpleElement state = (SimpleElement) clients.item(i);
            try {
                DTClient temp = new DTClient(this, state);
                DTClient client = null;
                // Only singletons are considered. One already present, by short title or by
                // component class, is left unchanged.
                if (temp.isSingleton()) {
                    client = getDTClient(temp.getShortTitle());
                    // fall back to a client with the same component class
                    if (client == null)
                        client = findClientOfClass(temp.getComponentClassName());
                    if (client == null) {
                        addClient(temp, false, null, false);
                    }
                }
            } catch (DataFormatException un) {}
        }
    }

    /**
     * @return true while a layout is being restored or frames created during
     *         a restore have not been opened yet
     */
    protected boolean isRestoringLayout() {
        // Still true after the restore itself ends, until every frame created during it has
        // received windowOpened.
        return fRestoringLayout || fUnopenedFrameCount > 0;
    }

    /**
     * @return the major version of the layout currently being restored, or -1
     *
     */
    protected int getMajorVersionBeingRestored() {
        return fMajorVersionBeingRestored;
    }

    /**
     * @return the minor version of the layout currently being restored, or -1
     *
     */
    protected int getMinorVersionBeingRestored() {
        return fMinorVersionBeingRestored;
    }

    /**
     * @return true while the desktop is undocking a group
     */
    boolean isUndockingGroup() {
        return fUndockingGroup;
    }

    /**
     * This method is for internal use only.
     * returns true when clearLayout() is executing
     */
    boolean isClearingLayout() {
        return fIsClearingLayout;
    }

    public boolean isAttemptingClose() {
        return fIsAttemptingClose;
    }

    public boolean isClosing() {
        return fIsClosing;
    }

    boolean isInitializingMain() {
        return fInitializingMain;
    }

    void setUndockingGroups(boolean undockingGroups) {
        fUndockingGroups = undockingGroups;
    }

    /**
     * Prevents group selection while undocking multiple groups.
     *
     * @return false when undocking multiple groups, unless the
     *         shared document container holds exactly one group.
     */
    boolean groupSelectionEnabled() {
        // Group selection is blocked only while several groups undock from a main frame whose
        // shared container holds more than one group.
        return !fUndockingGroups ||
                fMainFrame == null ||
                fMainFrame.getSharedDocumentContainer() == null ||
                fMainFrame.getSharedDocumentContainer().getGroupCount() == 1;
    }

    int updateUntitledClientCount() {
        // Pre-increment: the first call returns 1.
        return ++fUntitledClientCount;
    }

    //////////////////////////////////////////////////
    //
    //  MISCELLANEOUS
    //
    //////////////////////////////////////////////////

    /**
     * @return The stream where error messages go.
     */
    protected PrintStream getErrorReportingStream() {
        return System.out;
    }

    /**
     * Return the file in which desktop layout is saved.
     *
     * @return null when the file is not being created and doesn't exist
     */
    protected File getInitFile(boolean creating) {
        File file;
        String user = System.getProperties().getProperty("user.name");
        // For this user name no layout file is used at all, whether reading or creating.
        if (user != null && user.equals("buildagent"))
            return null;
        String fname;
        // The file name gets a "Desktop" suffix unless the name already contains "desktop" in any
        // case. For example, "Editor" becomes EditorDesktop.xml and "MyDesktop" becomes
        // MyDesktop.xml.
        if (fDTName.toLowerCase().lastIndexOf("desktop") == -1)
            fname = fDTName + "Desktop";
        else
            fname = fDTName;
        fname = System.getProperty("file.separator") + fname + ".xml";
        file = new File(Prefs.getPropertyDirectory() + fname);
        // When reading, a file that doesn't exist yields null. When creating, the File is returned
        // so it can be written.
        if (!creating && !file.exists())
            file = null;
        return file;
    }

    /**
     * Start showing the splash screen
     */
    protected void startSplash() {}

    /**
     * Stop showing the splash screen
     */
    protected void stopSplash() {}

    /**
     * Find the first client having the required component class
     */
    protected DTClient findClientOfClass(String className) {
        for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
            DTClient client = (DTClient) fClients.get(i);
            if (className.equals(client.getComponentClassName()))
                return client;
        }
        return null;
    }

    /**
     * Gets the DTClient whose title or short title matches the id string.
     *
     * @param id
     * @return the client, or null
     */
    protected DTClient getDTClient(String id) {
        synchronized (fClients) {
            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                String title = client.getTitle();
                String shortTitle = client.getShortTitle();
                // The reference test skips the short title when it is the same object as the
                // title, which covers both being null. The first match in list order wins.
                if ((title != null && title.equals(id)) ||
                        shortTitle != title && shortTitle.equals(id))
                    return client;
            }
            return null;
        }
    }

    /**
     * Gets the singleton whose title or short title matches the id string.
     *
     * @param id
     * @return the singleton, or null
     */
    protected DTClient getSingleton(String id) {
        for (int i = 0, nSingletons = fSingletons.size(); i < nSingletons; i++) {
            DTClient singleton = (DTClient) fSingletons.get(i);
            String title = singleton.getTitle();
            String shortTitle = singleton.getShortTitle();
            if ((title != null && title.equals(id)) ||
                    shortTitle != title && shortTitle.equals(id))
                return singleton;
        }
        return null;
    }

    /**
     * Creates the client's component.
     *
     * @param client
     */
    protected Component createClientComponent(DTClient client) {
        // While the component is being built, setClientDocked and setClientLocation called with
        // that component can reach this client through fClientBeingCreated, because the component
        // is not yet in fComponentToClientMap.
        fClientBeingCreated = client;
        Component component = client.createComponent();
        fClientBeingCreated = null;
        return component;
    }

    void registerClientComponent(DTClient client) {
        registerClientComponent(client, client.getComponent());
    }

    protected void registerClientComponent(DTClient client, Component component) {
        if (component != null) {
            fComponentToClientMap.put(component, client);
            if (component instanceof DTClientBase)
                ((DTClientBase) component).setParentDesktop(this);
        }
    }

    /**
     * The document of the named group that was selected last: the desktop's most recently
     * selected client if it is in the group, else the group's selected client; null if none or
     * no such group.
     */
    public Component getLastDocumentSelectedInGroup(String groupName) {
        DTGroup group = getGroup(groupName);
        if (group == null)
            return null;
        DTClient client = fSelectionManager.getMostRecentlySelected();
        if (client == null || client.getGroup() != group)
            client = group.getSelectedClient();
        return client == null ? null : client.getComponent();
    }

    /**
     * Gets the group associated with the name string.
     *
     * @param name
     */
    protected DTGroup getGroup(String name) {
        synchronized (fGroups) {
            for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
                DTGroup group = (DTGroup) fGroups.get(i);
                String title = group.getTitle();
                if (title != null && title.equals(name))
                    return group;
            }
            return null;
        }
    }

    /**
     * Creates the main frame instance.
     *
     * @return the main frame
     */
    protected DTMultipleClientFrame createMainFrame() {
        return new DTMultipleClientFrame(this, fDTName, null, null, true);
    }

    /**
     * Creates an undocked frame instance for a group.
     *
     * @param group
     * @return the frame
     */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        return new DTMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false);
    }

    /**
     * Creates an undocked frame instance for a client.
     *
     * @param client
     * @return the frame
     */
    protected DTSingleClientFrame createUndockedFrame(DTClient client) {
        Component clientComponent = client.getComponent();
        if (clientComponent instanceof DTClientBase) {
            return ((DTClientBase) clientComponent).createFrame(this, client.getTitle());
        } else {
            return new DTSingleClientFrame(this, client.getTitle());
        }
    }

    /**
     * Creates a menubar instance.
     *
     * @param frame
     * @param client
     * @param group
     * @return the menubar
     */
    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new DTMenuBar(this, frame, client, group);
    }

    /**
     * Creates a toolbar instance.
     *
     * @param frame
     * @return the toolbar
     */
    protected DTToolBar createToolBar(DTFrame frame) {
        return new DTToolBar(this, frame);
    }

    /**
     * Creates and adds a group instance to the fGroups list, if one does not already exist.
     *
     * @param name The title of the group.
     * @return the group
     */
    public DTGroup addGroup(String name) {
        synchronized (fGroups) {
            DTGroup group = (DTGroup) fTitletoGroupMap.get(name);
            if (group == null) {
                group = new DTGroup(this, name, fMainFrame);
                addGroup(group);
            }
            return group;
        }
    }

    /**
     * Adds the group instance, which was constructed elsewhere, to the fGroups list.
     *
     * @param group
     */
    protected void addGroup(DTGroup group) {
        // fNotifyingGroups is only changed on the event dispatch thread; off it, the addition is
        // queued, while fGroups and the title map change at once.
        fGroups.add(group);
        fTitletoGroupMap.put(group.getTitle(), group);

        // may be called off the event dispatch thread
        if (SwingUtilities.isEventDispatchThread())
            fNotifyingGroups.add(group);
        else
            SwingUtilities.invokeLater(new DeferredCall(group, ADD_GROUP, null));

        DTGroupPropertyProvider provider = group.getPropertyProvider();
        if (provider instanceof DTGroupBase)
            ((DTGroupBase) provider).setParentDesktop(this);
    }

    /**
     * Removes the singletons belonging to the group, and then removes the group.
     *
     * @param group
     */
    protected void removeGroup(DTGroup group) {
        // The group's singletons are removed first, from an array copy, and only then the group
        // itself.
        List singletons = group.getSingletons();
        DTClient[] array = new DTClient[singletons.size()];
        singletons.toArray(array);
        for (int i = 0; i < array.length; i++)
            removeClient(array[i]);

        fNotifyingGroups.remove(group);
        fGroups.remove(group);
        fTitletoGroupMap.remove(group.getTitle());
        DTGroupPropertyProvider provider = group.getPropertyProvider();
        if (provider instanceof DTGroupBase)
            ((DTGroupBase) provider).setParentDesktop(null);
    }


    /**
     * Adds a client instance to the list.
     *
     * @param client
     * @param show
     * @param last
     * @param select
     */
    protected void addClient(DTClient client, boolean show, DTLocation last, boolean select) {
        if (!fClients.contains(client)) {
            fClients.add(client);
            registerClientComponent(client);
        }
        // Group choice: an ungrouped singleton stays without a group unless its location is inside
        // a document container. A missing group is created first, from the client's provider when
        // it has one.
        fSelectionManager.add(client);
        DTGroup group;
        String groupName = client.getGroupName();
        if (groupName == null && client.isSingleton() && !(last != null && last.isInDocumentContainer())) {
            group = null;
        } else {
            group = (DTGroup) fTitletoGroupMap.get(groupName);
            if (group == null) {
                DTGroupPropertyProvider provider = client.getGroupPropertyProvider();
                if (provider != null)
                    addGroup(provider); // Adds the group with properties
                else
                    addGroup(groupName);
                group = (DTGroup) fTitletoGroupMap.get(groupName);
            }
            group.add(client);
        }
        if (client.isSingleton()) {
            if (client.getGroup() != null) {
                client.setSingletonIndex(fSingletons.size());
                fSingletons.add(client);
            } else {
                // ungrouped singletons go before the grouped ones
                int index = fSingletons.size();
                // Ungrouped singletons are kept before all grouped ones. The insertion point is
                // found by walking back over the grouped tail. For example, with [A ungrouped, B
                // grouped, C grouped], a new ungrouped D goes in at index 1, giving [A, D, B, C].
                while (index > 0 && ((DTClient) fSingletons.get(index - 1)).getGroup() != null) {
                    index--;
                }
                client.setSingletonIndex(index);
                fSingletons.add(index, client);
            }
        }


        // Add any listeners that were registered before the client was
        synchronized (fPendingClientListeners) {
            for (Iterator iterator = fPendingClientListeners.iterator(); iterator.hasNext();) {
                ClientListenerData data = (ClientListenerData) iterator.next();
                // Pending entries come in three kinds. An entry with no target applies to every
                // client and stays pending for future clients. An entry whose title matches this
                // client's group name also stays, so later members of the group get the listener
                // too. An entry aimed at this client's title or component is consumed here.
                if (data.fTargetComponent == null && data.fTargetTitle == null) {
                    client.addClientListener(data.fListener);
                } else if (data.fTargetTitle != null && data.fTargetTitle.equals(groupName)) {
                    client.addClientListener(data.fListener);
                } else if ((data.fTargetTitle != null && data.fTargetTitle.equals(client.getTitle())) ||
                        (data.fTargetComponent != null && data.fTargetComponent == client.getComponent())) {
                    iterator.remove();
                    client.addClientListener(data.fListener);
                }
            }
        }

        if (show)
            setClientShowing(client, true, last, select);
        else if (last != null)
            client.setLastLocation(last);
    }

    /**
     * Removes a client instance from the list.
     *
     * @param client
     */
    protected void removeClient(DTClient client) {
        // Order: out of selection, hidden if shown, out of the lists and map, out of its group,
        // and flushed last.
        fSelectionManager.remove(client);
        if (client.getLocation() != null)
            setClientShowing(client, false, null, false);
        fClients.remove(client);
        Component component = client.getComponent();
        if (component != null) {
            fComponentToClientMap.remove(component);
            if (component instanceof DTClientBase)
                ((DTClientBase) component).setParentDesktop(null);
        }
        if (client.isSingleton()) {
            int index = fSingletons.indexOf(client);
            fSingletons.remove(client);
            // Removing a singleton shifts the later entries down by one, so each is given its new
            // list position as its singleton index.
            while (index < fSingletons.size()) {
                ((DTClient) fSingletons.get(index)).setSingletonIndex(index);
                index++;
            }
        }
        DTGroup group = client.getGroup();
        if (group != null)
            group.remove(client);
        client.flush();
    }


    /**
     * Sets the showing state of a client. Use to show and hide clients.
     *
     * @param client
     * @param showing
     * @param last
     */
    protected void setClientShowing(DTClient client, boolean showing, DTLocation last, boolean select) {
        setClientShowing(client, showing, last, select, false);
    }

    protected void setClientShowing(DTClient client, boolean showing, DTLocation last, boolean select, boolean hidden) {
        if (showing) {
            if (client.getComponent() == null) {
                Component component = createClientComponent(client);
                // a client whose component can't be created is removed
                if (component == null) {
                    removeClient(client);
                } else if (client.getComponent() != component) {
                    client.setComponent(component);
                    registerClientComponent(client);
                    if (client.getGroup() != null &&
                            client.getGroupPropertyProvider() != null) {
                        DTGroupPropertyProvider provider =
                                client.getGroupPropertyProvider();
                        client.getGroup().setPropertyProvider(provider);
                        if (provider instanceof DTGroupBase)
                            ((DTGroupBase) provider).setParentDesktop(this);
                    }
                    // Deal with listeners registered during delayed creation
                    synchronized (fPendingClientListeners) {
                        for (Iterator iterator = fPendingClientListeners.iterator();
                             iterator.hasNext();) {
                            ClientListenerData data = (ClientListenerData) iterator.next();
                            if ((data.fTargetTitle != null && data.fTargetTitle.equals(client.getTitle())) ||
                                    (data.fTargetComponent != null && data.fTargetComponent == client.getComponent())) {
                                iterator.remove();
                                client.addClientListener(data.fListener);
                            }
                        }
                    }
                }
            }
            // Covers both a failed creation, after which the client has been removed, and a client
            // still without a component.
            if (client.getComponent() == null) {
                return;
            }

            // A client already shown and not hidden is only selected and, outside a restore,
            // focused; its placement is left as is.
            if (client.getLocation() != null && !client.isHidden()) {
                if (select) {
                    client.setSelected(true, false);
                    if (!fRestoringLayout)
                        client.requestFocus();
                }
                return;
            }

            // A client that can't dock is forced to a floating location when no location or a
            // docked one is asked for.
            if (!client.isDockable() && (last == null || last.isDocked())) {
                last = new DTFloatingLocation(true);
            }
            DTFrame frame = null;
            Window window = null;
            DTGroup group = client.getGroup();
            if (group != null) {
                if (last == null)
                    last = client.getLastLocation();
                // An explicit or remembered location decides docking by itself; shouldDock is
                // consulted only when there is none.
                if (last != null ? last.isDocked() : shouldDock(client)) {
                    frame = group.getContainingFrame();
                    if (frame == null) {
                        frame = createUndockedFrame(group);
                        group.setContainingFrame(frame);
                        // If the client got a location while the group's frame was being set up,
                        // it is already shown and nothing remains to do.
                        if (client.getLocation() != null) return;
                    }
                } else {
                    if (last == null) {
                        // With no location given, the new document follows the group's undocked
                        // documents. It takes the selected one's location, or else the last one in
                        // the list. With no undocked documents, a non-docked last document
                        // location is used.
                        List undocked = group.getUndockedDocuments();
                        if (undocked.size() > 0) {
                            for (int i = 0, nUndocked = undocked.size();
                                 i < nUndocked; i++) {
                                DTClient document = (DTClient) undocked.get(i);
                                last = document.getLocation();
                                if (document.isSelected())
                                    break;
                            }
                        } else {
                            last = group.getLastDocumentLocation();
                            if (last != null && last.isDocked())
                                last = null;
                        }
                        if (last != null) {
                            // Don't try to use the old location unless it has been cloned
                            last = DTLocation.clone(last);
                            if (last.isMinimized()) {
                                ((DTFloatingLocation) last).setMinimized(false);
                            }
                        }
                        // let the frame location be chosen anew
                        if (group.getDocumentCount() > 0 && last instanceof DTFloatingLocation) {
                            ((DTFloatingLocation) last).setFrameLocation(-1, -1);
                        }
                    }
                    if (client.isSingleton()) {
                        // Must show group to visually group with
                        if (group.getLocation() == null)
                            setGroupShowing(group, true, false);
                        // Showing the group may already have placed this singleton; if so, it
                        // isn't added a second time.
                        if (client.getLocation() != null) return;
                    }
                    if (client.isSingleton() && client.onTopWhenUndocked()) {
                        window = new DTOnTopClientWindow(this, group.getContainingFrame(), client, last);
                    } else {
                        frame = createUndockedFrame(client);
                    }
                }
            } else {
                if (last == null)
                    last = client.getLastLocation();
                // The identity test detects the client's own remembered undocked location; such a
                // location is un-minimized except during a restore.
                if (last != null && last == client.getLastUndockedLocation()) {
                    // restore a minimized undocked location
                    if (((DTFloatingLocation) last).isMinimized() && !fRestoringLayout)
                        ((DTFloatingLocation) last).setMinimized(false);
                }
                // Without a group, a client with no location or a docked one goes into the main
                // frame when one exists.
                if (fMainFrame != null && (last == null || last.isDocked())) {
                    frame = fMainFrame;
                } else  if (client.isSingleton() && client.onTopWhenUndocked()) {
                    window = new DTOnTopClientWindow(this, fMainFrame, client, last);
                } else {
                    frame = createUndockedFrame(client);
                }
            }
            if (window != null) {
                if (select) {
                    client.setSelected(true, !fRestoringLayout);
                    if (!fRestoringLayout)
                        client.requestFocus();
                }
                window.setVisible(true);
                return;
            }

            if (frame == null)
                return;

            /*
             * Keep a newly undocked, unselected frame from taking the focus when
             * it opens; the frame that was active is brought back to the front.
             */
            if (!fRestoringLayout && frame != fMainFrame &&
                    !frame.isVisible() && !select && !client.isSelected() &&
                    (client.getLastLocation() == null || !client.getLastLocation().isDocked())) {
                frame.setFocusableWindowState(false);
                // The first active frame found is the one brought back to the front once the new
                // frame opens. Focusability is restored at that point, and the listener removes
                // itself so this happens only once.
                DTFrame activeFrame = null;
                for (int i = 0, nFrames = fFrames.size();
                     i < nFrames && activeFrame == null; i++) {
                    activeFrame = (DTFrame) fFrames.get(i);
                    if (!activeFrame.isActive())
                        activeFrame = null;
                }
                final DTFrame frameToReactivate = activeFrame;
                frame.addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent ev) {
                        if (frameToReactivate != null)
                            frameToReactivate.toFront();
                        ev.getWindow().setFocusableWindowState(true);
                        ev.getWindow().removeWindowListener(this);
                    }
                });
            }

            if (hidden)
                frame.addClientHidden(client, last);
            else
                frame.addClient(client, last);

            if (select && !hidden) {
                // A focus transfer on selection is requested only when the component sits inside a
                // DTTabbedPane and no restore is running.
                boolean inDocumentContainer = SwingUtilities.getAncestorOfClass(DTTabbedPane.class,
                        client.getComponent()) != null;
                client.setSelected(true, !fRestoringLayout && inDocumentContainer);
                if (!fRestoringLayout) {
                    client.requestFocus();
                }
            }

            // show the frame if it is not yet visible
            if (!hidden && !fRestoringLayout && !frame.isVisible()) {
                frame.setVisible(true);
                // If the frame still isn't visible after setVisible, a non-singleton is recorded
                // as not visible in the window registry.
                if (!frame.isVisible() && !client.isSingleton())
                    getWindowRegistry().setVisible(client, false);
            }
        } else if (client.getLocation() != null) {
            // Hiding disposes a client shown in an on-top window; otherwise the client is taken
            // out of the frame of its location.
            Window window = SwingUtilities.windowForComponent(client.getInternalFrame());
            if (window instanceof DTOnTopClientWindow) {
                window.dispose();
            } else {
                DTFrame frame = client.getLocation().getFrame();
                if (frame != null) frame.removeClient(client);
            }
        }
    }

    /**
     * Decides whether a newly added client should initially
     * be docked or undocked.
     *
     * @param client
     * @return true if the client should be docked initially
     */
    protected boolean shouldDock(DTClient client) {
        // Rules in order: a remembered location decides; ungrouped clients and singletons dock;
        // otherwise the docked state of the most recently selected shown client of the same group
        // is followed. Failing all of these, the group's current containment state decides.
        if (client.getLastLocation() != null)
            return client.getLastLocation().isDocked();
        DTGroup group = client.getGroup();
        if (group == null || client.isSingleton()) {
            return true;
        }
        DTClient selectedClient = fSelectionManager.getMostRecentlySelected();
        if (selectedClient != null && selectedClient.getGroup() == group &&
                selectedClient.getLocation() != null) {
            return selectedClient.getLocation().isDocked();
        }

        // Docks when the group is showing under PER_GROUP, or has docked documents under
        // PER_FRAME, or has a single document whose last location is unknown or docked.
        return (getDocumentContainment() == PER_GROUP &&
                group.getLocation() != null) ||
                (getDocumentContainment() == PER_FRAME &&
                        group.hasDockedDocuments()) ||
                (group.getDocumentCount() == 1 &&
                        (group.getLastDocumentLocation() == null ||
                                group.getLastDocumentLocation().isDocked()));
    }

    /**
     * Moves a client to the front of its frame.
     *
     * @param client
     * @param group
     */
    void toFront(DTClient client, boolean group) {
        DTLocation location = client.getLocation();
        if (location != null) {
            DTFrame frame = location.getFrame();
            if (frame instanceof DTMultipleClientFrame) {
                // Selection stays locked while the client moves. The unlock is queued, so it runs
                // after the events already queued by the move.
                fSelectionManager.lock();
                ((DTMultipleClientFrame) frame).moveToFront(client, group);
                SwingUtilities.invokeLater(new DeferredRunnable(3) {
                    public void doTask() {
                        fSelectionManager.unlock();
                    }
                });
            }
        }
    }

    /**
     * A client not yet showing is shown without selection first. In an inactive multi-client frame
     * it is merged without activating the frame; otherwise it is selected and focused.
     */
    protected void showClientWithoutActivatingFrame(DTClient client) {
        if (!client.isShowing()) {
            // in case it's not yet showing
            setClientShowing(client, true, null, false);
        }
        DTFrame frame = client.getLocation().getFrame();
        if (frame instanceof DTMultipleClientFrame && !frame.isActive()) {
            // If the frame owning this document is not the active frame,
            // merge the client without activating the frame.
            client.prepareToShowComponent();
            ((DTMultipleClientFrame) frame).mergeClient(client);
        } else {
            client.setSelected(true, false);
            client.requestFocus();
        }
    }


    /**
     * Sets the selection state of a client. Use to select and deselect components.
     *
     * @param client
     * @param selected
     */
    void setClientSelected(DTClient client, boolean selected) {
        // Only a shown client changes selection.
        if (client.getLocation() != null) {
            client.setSelected(selected);
        }
    }

    void setClientDocked(DTClient client, boolean docked) {
        DTLocation last, location = client.getLocation();
        // A client that isn't shown only gets the chosen location remembered for its next showing.
        // An undocked request with no history falls back to an external location.
        if (location == null) {
            if (docked) {
                last = client.getLastDockedLocation();
                client.setLastLocation(last);
            } else {
                last = client.getLastUndockedLocation();
                if (last == null)
                    last = DTLocation.createExternal();
                client.setLastLocation(last);
            }
        } else if (docked) {
            // already docked
            if (location.isDocked())
                return;
            client.saveFocus();

            DTGroup group = client.getGroup();
            // A group without a frame is given the main frame, so the docked showing below lands
            // there.
            if (group != null && group.getContainingFrame() == null) {
                group.setContainingFrame(fMainFrame);
            }

            // Listeners run before the move and may dock, undock or close the client themselves,
            // so the location is read again afterwards.
            client.fireClientEvent(new DTClientEvent(client.getComponent(), 4));

            // client may have been docked or closed during window event
            location = client.getLocation();
            if (location != null && location.isDocked()) {
                return;
            }

            // operate silently from now
            setClientShowing(client, false, null, false);
            last = client.getLastDockedLocation();
            // With no remembered docked location, a singleton gets a nested location and a
            // document gets a floating one.
            if (last == null) {
                if (client.isSingleton())
                    last = new DTNestedLocation();
                else
                    last = new DTFloatingLocation(false);
            }
            setClientShowing(client, true, last, false);

        } else {
            // already undocked
            if (!location.isDocked())
                return;
            client.saveFocus();

            client.fireClientEvent(new DTClientEvent(client.getComponent(), 6));
            // Also stops when the event closed the client, since it is then gone from fClients.
            if (!fClients.contains(client)) return; // client closed in close event

            // client may have been undocked or closed during window event
            location = client.getLocation();
            if (location != null && !location.isDocked()) {
                return;
            }

            // operate silently from now
            setClientShowing(client, false, null, false);
            last = client.getLastUndockedLocation();
            if (last == null) {
                last = new DTFloatingLocation(true);
            }
            setClientShowing(client, true, last, false);
        }
    }

    protected boolean isClientShowing(DTClient client) {
        if (client == null)
            return false;
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(client, IS_CLIENT_SHOWING, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Boolean) deferred.fReturn).booleanValue();
        } else {
            return client.isShowing();
        }
    }

    protected boolean isClientHidden(DTClient client) {
        if (client == null) return false;

        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(client, IS_CLIENT_HIDDEN, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Boolean) deferred.fReturn).booleanValue();
        } else {
            return client.isHidden();
        }
    }

    protected boolean isClientSelected(DTClient client) {
        if (client == null) return false;
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(client, IS_CLIENT_SELECTED, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Boolean) deferred.fReturn).booleanValue();
        } else {
            return client.isSelected();
        }
    }

    protected boolean isClientDocked(DTClient client) {
        // A null client counts as docked. A client that isn't shown uses its last location, and
        // one with neither location counts as docked.
        if (client == null)
            return true;
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(client, IS_CLIENT_DOCKED, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return ((Boolean) deferred.fReturn).booleanValue();
        } else {
            DTLocation location = client.getLocation();
            if (location == null)
                location = client.getLastLocation();
            return location == null || location.isDocked();
        }
    }

    void setClientLocation(DTClient client, DTLocation last) {
        DTLocation location = client.getLocation();
        if (last == null)
            return;
        if (location == null) {
            client.setLastLocation(last);
        } else {
            // client is undocked, reposition frame
            if (!location.isDocked() && !last.isDocked()) {
                // Both locations are undocked here, so only the frame's bounds change.
                location.getFrame().setBounds(last.getFrameBounds());
            }

            // client docked, reposition internal frame
            else if (location.isDocked() && location instanceof DTFloatingLocation &&
                    last.isDocked() && last instanceof DTFloatingLocation) {
                DTFloatingPane floater = (DTFloatingPane)
                        SwingUtilities.getAncestorOfClass(DTFloatingPane.class, client.getInternalFrame());
                if (floater != null) {
                    floater.setLocation(client, last);
                    floater.revalidate();
                    floater.repaint();
                }
            }

            else {
                // client is docked, but new location is undocked, undock it.
                if (location.isDocked() && !last.isDocked()) {
                    client.fireClientEvent(new DTClientEvent(client.getComponent(), 6));
                    if (!fClients.contains(client)) return; // client closed in undocking event

                    // The client may have been undocked during window event
                    location = client.getLocation();
                    if (location != null && !location.isDocked()) {
                        // If a listener already undocked the client, only the frame bounds are
                        // brought in line with the requested ones.
                        Rectangle bounds = location.getFrameBounds();
                        Rectangle userBounds = last.getFrameBounds();
                        if (bounds.x != userBounds.x || bounds.y != userBounds.y ||
                                bounds.width != userBounds.width || bounds.height != userBounds.height) {
                            location.getFrame().setBounds(userBounds);
                        }
                        return;
                    }
                }

                // show the client again at the new location
                setClientShowing(client, false, null, false);
                setClientShowing(client, true, last, false);
            }
        }
    }

    DTLocation getClientLocation(DTClient client) {
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall(client, GET_CLIENT_LOCATION, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return (DTLocation) deferred.fReturn;
        } else {
            return client.getLocation();
        }
    }

    /**
     * Sets the showing state of a group. Use to show and hide groups.
     */
    void setGroupShowing(DTGroup group, boolean showing, boolean select) {
        if (showing) {
            // A showing group is only selected. A group belonging to the main frame is added there
            // at its last nested location. Any other group gets a new undocked frame that is shown
            // right away.
            if (group.getLocation() != null) {
                if (select)
                    group.setSelected(true);
            } else if (group.getContainingFrame() == fMainFrame && fMainFrame != null) {
                DTLocation last = group.getLastInLocation();
                fMainFrame.addGroup(group, last);
                if (select)
                    group.setSelected(true);
            } else {      // auto creation of undocked group frame
                DTFrame frame = createUndockedFrame(group);
                group.setContainingFrame(frame);
                frame.setVisible(true);
            }
        } else {
            // Hiding disposes an undocked group's own frame and clears it. A group in the main
            // frame is removed there only if it has a document container; the location is cleared
            // in both cases.
            DTMultipleClientFrame frame = (DTMultipleClientFrame) group.getContainingFrame();
            if (frame != null) {
                if (frame != fMainFrame) {
                    frame.dispose();
                    group.setContainingFrame(null);
                } else if (group.hasDocumentContainer()) {
                    frame.removeGroup(group);
                }
                group.setLocation(null);
            }
        }
    }

    /**
     * Moves a group to the front of its frame.
     *
     * @param group
     */
    void toFront(DTGroup group) {
        DTLocation location = group.getLocation();
        if (location != null) {
            DTFrame frame = location.getFrame();
            if (frame instanceof DTMultipleClientFrame) {
                fSelectionManager.lock();
                ((DTMultipleClientFrame) frame).moveToFront(group);
                SwingUtilities.invokeLater(new DeferredRunnable(3) {
                    public void doTask() {
                        fSelectionManager.unlock();
                    }
                });
            }
        }
    }

    void closeGroup(DTGroup group, boolean dockedOnly, boolean fireEvents) {
        DTCloseTransaction trans;
        if (dockedOnly) {
            // Only with fireEvents is the closing event fired and the hide/close step attached to
            // the end of the transaction.
            trans = group.getCloseDockedTransaction(fireEvents);
        } else {
            trans = group.getCloseAllTransaction();
        }
        if (fireEvents) {
            group.fireGroupEvent(new DTGroupEvent(group.getTitle(), 10));
            trans.setDoneListener(new GroupCloseDoneListener(group));
        }
        trans.start();
    }

    void removeGroup(DTGroup group, boolean forceClosing) {
        DTCloseTransaction trans = group.getCloseAllTransaction();
        // Forced removal closes without asking the clients and removes the group at once.
        // Otherwise removal waits for the transaction to finish without a veto.
        if (forceClosing) {
            trans.close();
            removeGroup(group);
        } else {
            trans.setDoneListener(new GroupCloseDoneListener(group, true));
            trans.start();
        }
    }

    void setGroupDocked(DTGroup group, boolean docked) {
        // Does nothing without a main frame. A group that isn't showing only has its target frame
        // recorded: the main frame for docked, none for undocked.
        if (fMainFrame == null)
            return;

        DTLocation location = group.getLocation();
        DTMultipleClientFrame souceFrame = (DTMultipleClientFrame)
                (location == null ? group.getContainingFrame() : location.getFrame());
        DTMultipleClientFrame destinationFrame = null;
        if (docked) {
            // group is not showing or already docked
            if (location == null || location.isDocked()) {
                group.setContainingFrame(fMainFrame);
                return;
            }
        } else {
            if (location == null) {
                group.setContainingFrame(null);
                return;
            }
            if (!location.isDocked()) {
                return;
            }
        }

        if (!docked) {
            fUndockingGroup = true;
        }


        group.fireGroupEvent(new DTGroupEvent(group.getTitle(), docked ? 4 : 6));

        // The selected client of this group is deselected for the move and selected again at the
        // end. Its focus is saved first.
        DTClient selectedClient = fSelectionManager.getSelectedClient();
        if (selectedClient != null && selectedClient.getGroup() == group &&
                selectedClient.getLocation().getFrame() == souceFrame) {
            selectedClient.saveFocus();
            selectedClient.setSelected(false);
        } else {
            selectedClient = null;
        }

        // Maintain correct location for floating singletons.
        List groupSingletons = group.getSingletons();
        List onTops = groupSingletons.size() > 0 ? new ArrayList() : null;
        // Singletons shown in on-top windows are hidden before the move and reopened afterwards,
        // shifted by the same distance as the group's document container.
        for (int i = 0, nSingletons = groupSingletons.size(); i < nSingletons; i++) {
            DTClient singleton = (DTClient) groupSingletons.get(i);
            if (singleton.getLocation() != null && !singleton.getLocation().isDocked()) {
                Window top = SwingUtilities.windowForComponent(singleton.getInternalFrame());
                if (top instanceof DTOnTopClientWindow) {
                    onTops.add(singleton);
                    setClientShowing(singleton, false, null, false);
                }
            }
        }

        // The container's screen position is taken before the move so the shift can be computed at
        // the end.
        Point sourceLocation = new Point();
        SwingUtilities.convertPointToScreen(sourceLocation, getDocumentContainer(group));

        if (getDocumentContainment() != PER_GROUP) {
            int newArrangement = -1;
            // -2 for the bar position and -1 for the arrangement mean no change is applied below.
            int newBarPosition = -2;
            Object savedState = null;
            DTDocumentContainer appContainer = fMainFrame.getSharedDocumentContainer();
            if (docked) {
                // If there is no shared container or it is empty,
                // take the document state of this group.
                if (appContainer == null || appContainer.isEmpty()) {
                    savedState = group.hasDocumentContainer() ? group.getDocumentContainer().getState() : group.savedDocumentState();
                }
            } else {
                if (appContainer != null) {
                    // When a single group is undocked and its docked documents are all the
                    // documents in the shared container, the group saves the shared container's
                    // state and its own container is disposed.
                    if (!fUndockingGroups && group.getDockedDocuments().size() == appContainer.getDocumentCount()) {
                        group.saveDocumentState(appContainer.getState());
                        group.disposeDocumentContainer();
                    } else {
                        // If a group container doesn't exist
                        // and this group hasn't had one created for it before
                        // then apply the shared container's settings
                        // on the group's first (undock) realization
                        if (!group.hasDocumentContainer() && group.savedDocumentState() == null) {
                            newBarPosition = appContainer.getBarPosition();
                            if (appContainer.getArrangement() == FLOATING) {
                                newArrangement = FLOATING;
                            } else {
                                newArrangement = MAXIMIZED;
                            }
                        }
                    }
                }
            }

            // hide the docked documents while the group moves
            DTClient[] dockedDocuments = new DTClient[group.getDockedDocuments().size()];
            // Docked documents are hidden from a copy while the group changes frames, then shown
            // again at their last docked locations.
            group.getDockedDocuments().toArray(dockedDocuments);
            for (int i = 0; i < dockedDocuments.length; i++)
                setClientShowing(dockedDocuments[i], false, null, false);

            group.setContainingFrame(docked ? fMainFrame : createUndockedFrame(group));
            if (docked) {
                souceFrame.removeGroup(group);

                if (savedState != null) {
                    fMainFrame.createSharedDocuments(savedState);
                } else {
                    appContainer = fMainFrame.createSharedDocuments().getDocumentContainer();
                    if (newBarPosition != -2) {
                        appContainer.setBarPosition(newBarPosition);
                    }
                }

                // add the shared documents to the main frame if they are not there yet
                if (!fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                    fMainFrame.addDocuments(fMainFrame.getSharedDocuments(), null);
                }
            } else {
                if (newArrangement != -1) {
                    group.getDocumentContainer().setArrangement(newArrangement, null);
                }
                if (newBarPosition != -2) {
                    group.getDocumentContainer().setBarPosition(newBarPosition);
                }
            }


            // show the documents again at their last docked locations
            for (int i = 0; i < dockedDocuments.length; i++)
                setClientShowing(dockedDocuments[i], true, dockedDocuments[i].getLastDockedLocation(), false);


            DTClient mostRecentSelection = null;
            int selectionOrder = -1;
            // The non-singleton document with the highest selection order is brought to front and
            // selected again.
            for (int i = 0; i < dockedDocuments.length; i++) {
                if (!dockedDocuments[i].isSingleton() && dockedDocuments[i].getSelectionOrder() > selectionOrder) {
                    mostRecentSelection = dockedDocuments[i];
                    selectionOrder = dockedDocuments[i].getSelectionOrder();
                }
            }
            if (mostRecentSelection != null) {
                toFront(mostRecentSelection, false);
                mostRecentSelection.setSelected(true);
            }

            // In per-frame mode, a shared container left tiled without
            // documents after undocking is switched to maximized.
            if (!docked && getDocumentContainment() == PER_FRAME && appContainer != null &&
                    appContainer.getDocumentCount() == 0 && appContainer.getArrangement() == TILED) {
                appContainer.setArrangement(MAXIMIZED, null);
            }

        } else {
            // Under PER_GROUP the group itself moves. A docked group is added at its last nested
            // location; an undocked group gets a new frame.
            souceFrame.removeGroup(group);
            destinationFrame = docked ? fMainFrame : createUndockedFrame(group);
            group.setContainingFrame(destinationFrame);
            if (docked)
                destinationFrame.addGroup(group, group.getLastInLocation());
        }

        if (selectedClient != null) {
            selectedClient.setSelected(true);
        }

        group.setSelected(true);

        // The source frame is disposed only after docking. After undocking, the new frame is shown
        // and fUndockingGroup, set only for undocking, is cleared.
        if (docked) {
            souceFrame.dispose();
        } else {
            group.getContainingFrame().setVisible(true);
            fUndockingGroup = false;
        }

        Point destinationLocation = new Point();
        SwingUtilities.convertPointToScreen(destinationLocation, getDocumentContainer(group));
        // The on-top singletons move by the container's shift. For example, a container moving
        // from (100, 200) to (400, 250) gives a delta of (300, 50), and a singleton last at (500,
        // 300) reopens at (800, 350).
        int deltaX = destinationLocation.x - sourceLocation.x;
        int deltaY = destinationLocation.y - sourceLocation.y;
        // Show floating singletons in their new location.
        if (onTops != null && onTops.size() > 0) {
            for (int i = 0, nOnTops = onTops.size(); i < nOnTops; i++) {
                DTClient singleton = (DTClient) onTops.get(i);
                DTFloatingLocation floating = singleton.getLastUndockedLocation();
                setClientShowing(singleton, true, floating == null ? null
                        : DTLocation.createExternal(floating.getFrameX() + deltaX,
                        floating.getFrameY() + deltaY,
                        floating.getFrameWidth(),
                        floating.getFrameHeight()),
                        false);
            }
        }
    }

    protected boolean isGroupDocked(DTGroup group) {
        DTLocation location = group.getLocation();
        if (location != null) {
            return location.isDocked();
        } else {
            return group.getContainingFrame() == fMainFrame;
        }
    }

    void setGroupLocation(DTGroup group, DTLocation location) {
        DTLocation currentLocation = group.getLocation();
        // A group that isn't showing only records the location as its last outer or inner one. A
        // docked group undocks, or is reshown at a new nested location. An undocked group is
        // moved, or docks at the given nested location.
        if (location == null) {
            // nothing to do for a null location
        } else if (currentLocation == null) {
            if (location instanceof DTFloatingLocation) {
                DTFloatingLocation floating = (DTFloatingLocation) location;
                group.setContainingFrame(null);
                group.setLastOutLocation(floating);
            } else if (location instanceof DTNestedLocation) {
                DTNestedLocation nested = (DTNestedLocation) location;
                group.setContainingFrame(fMainFrame);
                group.setLastInLocation(nested);
            }
        } else if (currentLocation.isDocked()) {
            if (!location.isDocked()) {
                group.setLastOutLocation((DTFloatingLocation) location);
                setGroupDocked(group, false);
            } else if (location instanceof DTNestedLocation) {
                setGroupShowing(group, false, false);
                group.setLastInLocation((DTNestedLocation) location);
                setGroupShowing(group, true, false);
            }
        } else if (!location.isDocked()) {
            DTFrame frame = currentLocation.getFrame();
            if (frame != null)
                frame.setBounds(location.getFrameBounds());
        } else if (location instanceof DTNestedLocation) {
            group.setLastInLocation((DTNestedLocation) location);
            setGroupDocked(group, true);
        }
    }

    protected int getDocumentArrangement(DTGroup group) {
        DTDocumentContainer container = getDocumentContainer(group);
        return container == null ? MAXIMIZED : container.getArrangement();
    }

    protected Dimension getDocumentTiledDimension(DTGroup group) {
        DTDocumentContainer container = getDocumentContainer(group);
        // A maximized arrangement, or no container, reports 1x1.
        return container == null || container.getArrangement() == MAXIMIZED ? new Dimension(1, 1)
                : container.getTiledDimension();
    }

    protected void setDocumentArrangement(DTGroup group, int type, Dimension dimension) {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null) {
            container.setArrangement(type, dimension);
        }
    }

    protected void cascadeDockedDocuments(DTGroup group) {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null) {
            container.cascadeDocuments();
        }
    }

    protected void minimizeDockedDocuments(DTGroup group) {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null) {
            container.minimizeDocuments();
        }
    }

    protected void setDocumentColumnWidths(DTGroup group, float[] widths) {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null) {
            container.setColumnWidths(widths);
        }
    }

    protected void setDocumentRowHeights(DTGroup group, float[] heights) {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null) {
            container.setRowHeights(heights);
        }
    }

    protected void setDocumentColumnSpan(DTGroup group, int col, int from, int to) {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null) {
            container.setColumnSpan(col, from, to);
        }
    }

    protected void setDocumentRowSpan(DTGroup group, int row, int from, int to) {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null) {
            container.setRowSpan(row, from, to);
        }
    }

    /**
     * @return an action that closes the selected document of the group's document container, or
     *         null when the group has none
     */
    protected Action getGroupCloseSelectAction(DTGroup group) {
        return group.hasDocumentContainer() ? getDocumentContainer(group).getCloseSelectAction() : null;
    }

    private DTDocumentContainer getDocumentContainer(DTGroup group) {
        DTDocumentContainer container = null;
        // A null group stands for the shared document container, which exists here only under
        // PER_FRAME with a main frame.
        if (group == null) {
            if (getDocumentContainment() == PER_FRAME && fMainFrame != null) {
                container = fMainFrame.getSharedDocumentContainer();
            }
        } else {
            container = group.getDocumentContainer();
        }
        return container;
    }


    /**
     * Adds a frame to this manager.
     *
     * @param frame
     */
    void addFrame(DTFrame frame) {
        // A new frame gets every action already registered.
        fFrames.add(frame);

        // Added frame requires all actions for updating
        fActionManager.addActionsToFrame(frame);

        // Each frame created during a restore is counted until its first windowOpened. The
        // listener removes itself so the count drops only once per frame.
        if (fRestoringLayout) {
            // count frames created during a restore until they are opened
            fUnopenedFrameCount++;
            frame.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent ev) {
                    fUnopenedFrameCount--;
                    ev.getWindow().removeWindowListener(this);
                }
            });
        }
    }

    /**
     * Removes a frame from this manager.
     */
    void removeFrame(DTFrame frame) {
        fFrames.remove(frame);
        fActionManager.removeActionsFromFrame(frame);
    }

    /**
     * Returns an unmodifiable List of the frames.
     */
    List getFrames() {
        return Collections.unmodifiableList(fFrames);
    }

    /**
     * @return true if any frame is closing
     */
    boolean isAnyFrameClosing() {
        for (int i = 0, nFrames = fFrames.size(); i < nFrames; i++) {
            if (((DTFrame) fFrames.get(i)).isClosing()) {
                return true;
            }
        }
        return false;
    }


    DTSelectionManager getSelectionManager() {
        return fSelectionManager;
    }

    protected DTClient getSelectedClient() {
        if (!SwingUtilities.isEventDispatchThread() && fThreadSafeGetMethods) {
            DeferredCall deferred = new DeferredCall((DTClient) null, GET_SELECTED_CLIENT, null);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousEventAdapter(deferred));
            return (DTClient) deferred.fReturn;
        } else {
            return fSelectionManager.getSelectedClient();
        }
    }


    public DTWindowRegistry getWindowRegistry() {
        // Shared instance; the same registry is returned to every desktop.
        return DTWindowRegistry.getInstance();
    }

    protected DTLayoutLibrary getLayoutLibrary() {
        // Created lazily on first use.
        if (fLayoutLibrary == null) {
            fLayoutLibrary = new DTLayoutLibrary(this);
        }
        return fLayoutLibrary;
    }

    DTNotifyingList getSingletons() {
        return fSingletons;
    }

    List getClients() {
        return Collections.unmodifiableList(fClients);
    }

    List getGroups() {
        return Collections.unmodifiableList(fGroups);
    }

    DTNotifyingList getNotifyingGroups() {
        return fNotifyingGroups;
    }

    /**
     * The entry is appended even if an equal one is already pending.
     */
    private void addPendingListener(DTClientListener listener, Component component, String title) {
        ClientListenerData data = new ClientListenerData();
        data.fListener = listener;
        data.fTargetComponent = component;
        data.fTargetTitle = title;
        fPendingClientListeners.add(data);
    }

    private void removePendingListener(DTClientListener listener, Component component, String title) {
        ClientListenerData data = new ClientListenerData();
        data.fListener = listener;
        data.fTargetComponent = component;
        data.fTargetTitle = title;
        synchronized (fPendingClientListeners) {
            // Only the first equal entry is removed.
            int index = fPendingClientListeners.indexOf(data);
            if (index >= 0) {
                fPendingClientListeners.remove(index);
            }
        }
    }



    //////////////////////////////////////////////////
    //
    //  PRIVATE CLASSES
    //
    //////////////////////////////////////////////////

    class GroupCloseDoneListener implements DTCloseTransaction.DoneListener {
        private DTGroup fGroup;
        private boolean fRemove;

        GroupCloseDoneListener(DTGroup group) {
            fGroup = group;
        }

        GroupCloseDoneListener(DTGroup group, boolean remove) {
            fGroup = group;
            fRemove = remove;
        }

        /**
         * On a vetoed close nothing happens. Otherwise the group is hidden and marked closed, and
         * it is also removed when so requested.
         */
        public void closeTransactionDone(boolean close) {
            if (close) {
                setGroupShowing(fGroup, false, false);
                fGroup.setClosed();
                if (fRemove) removeGroup(fGroup);
            }
        }
    }

    class ClientListenerData {
        DTClientListener fListener;
        Component fTargetComponent;
        String fTargetTitle;

        public boolean equals(Object other) {
            if (other instanceof ClientListenerData) {
                ClientListenerData data = (ClientListenerData) other;
                // The listener and component are compared by reference, the title by value.
                return (fListener == data.fListener && fTargetComponent ==
                        data.fTargetComponent && (fTargetTitle == null ? data.fTargetTitle == null
                        : fTargetTitle.equals(data.fTargetTitle)));
            }
            return false;
        }
    }

    /**
     * Deferred evaluation of desktop operations on the event dispatch thread.
     */

    protected class DeferredCall implements Runnable {
        DTClient fClient;
        DTGroup fGroup;
        int fType;
        Object[] fArgs;
        Object fReturn;      // used for synchronous execution

        public DeferredCall(int type, Object[] args) {
            fType = type;
            fArgs = args;
        }

        public DeferredCall(DTClient client, int type, Object[] args) {
            fClient = client;
            fType = type;
            fArgs = args;
        }

        public DeferredCall(DTGroup group, int type, Object[] args) {
            fGroup = group;
            fType = type;
            fArgs = args;
        }


        public void run() {
            // If the client has been flushed, don't do anything.
            if (fClient != null && fClient.hasBeenFlushed()) {
                if (fType == IS_CLIENT_SHOWING || fType == IS_CLIENT_DOCKED
                        || fType == IS_CLIENT_SELECTED || fType == IS_CLIENT_HIDDEN) {
                    fReturn = Boolean.FALSE;
                }
                return;
            }

            switch (fType) {
                case ADD_CLIENT:
                    addClient(
                            fClient,
                            ((Boolean) fArgs[0]).booleanValue(),
                            (DTLocation) fArgs[1],
                            ((Boolean) fArgs[2]).booleanValue());
                    break;
                case REMOVE_CLIENT:
                    removeClient(fClient);
                    break;
                case SHOW_CLIENT:
                    // Two arguments come from showClient(String) and from addClient on an existing
                    // client. Three come from showClientHelper, which adds the hidden flag.
                    if (fArgs.length == 2) {
                        setClientShowing(fClient,
                                true,
                                (DTLocation) fArgs[0],
                                ((Boolean) fArgs[1]).booleanValue(), false);
                    } else if (fArgs.length == 3) {
                        setClientShowing(fClient,
                                true,
                                (DTLocation) fArgs[0],
                                ((Boolean) fArgs[1]).booleanValue(),
                                ((Boolean) fArgs[2]).booleanValue());
                    }
                    break;
                case HIDE_CLIENT:
                    setClientShowing(fClient, false, null, false);
                    break;
                case CLOSE_CLIENT:
                    fClient.attemptClose();
                    break;
                case DOCK_CLIENT:
                    setClientDocked(fClient, ((Boolean) fArgs[0]).booleanValue());
                    break;
                case RELOCATE_CLIENT:
                    setClientLocation(fClient, (DTLocation) fArgs[0]);
                    break;
                case CLIENT_TO_FRONT:
                    toFront(fClient, ((Boolean) fArgs[0]).booleanValue());
                    break;
                case SELECT_CLIENT:
                    setClientSelected(fClient, ((Boolean) fArgs[0]).booleanValue());
                    break;
                case ADD_GROUP:
                    fNotifyingGroups.add(fGroup);
                    break;
                case REMOVE_GROUP:
                    removeGroup(fGroup, ((Boolean) fArgs[0]).booleanValue());
                    break;
                case SHOW_GROUP:
                    setGroupShowing(fGroup, true, ((Boolean) fArgs[0]).booleanValue());
                    break;
                case DOCK_GROUP:
                    setGroupDocked(fGroup, ((Boolean) fArgs[0]).booleanValue());
                    break;
                case RELOCATE_GROUP:
                    setGroupLocation(fGroup, (DTLocation) fArgs[0]);
                    break;
                case CLOSE_GROUP:
                    closeGroup(fGroup,
                            ((Boolean) fArgs[0]).booleanValue(),
                            ((Boolean) fArgs[1]).booleanValue());
                    break;
                case GROUP_TO_FRONT:
                    toFront(fGroup);
                    break;
                case CLOSE_GROUP_SINGLETONS:
                    fGroup.closeSingletons();
                    break;
                case RESTORE_GROUP_SINGLETONS:
                    fGroup.restoreSingletons();
                    break;
                case ARRANGE_DOCUMENTS:
                    setDocumentArrangement(fGroup,
                            ((Integer) fArgs[0]).intValue(),
                            (Dimension) fArgs[1]);
                    break;
                case CASCADE_DOCUMENTS:
                    cascadeDockedDocuments(fGroup);
                    break;
                case MINIMIZE_DOCUMENTS:
                    minimizeDockedDocuments(fGroup);
                    break;
                case ENABLE_FLOATING:
                    fGroup.setFloatingEnabled(((Boolean) fArgs[0]).booleanValue());
                    break;
                case ADD_ACTION:
                    fActionManager.addAction((Action) fArgs[0]);
                    break;
                case REMOVE_ACTION:
                    fActionManager.removeAction((Action) fArgs[0]);
                    break;
                case SAVE_LAYOUT:
                    saveLayout((String) fArgs[0]);
                    break;
                case RESTORE_LAYOUT:
                    if (fArgs[0] instanceof String)
                        restoreLayout((String) fArgs[0]);
                    else if (fArgs[0] instanceof Integer)
                        restoreLayout(((Integer) fArgs[0]).intValue());
                    break;
                case STATUS_TEXT:
                    setStatusText((String) fArgs[0], false);
                    break;
                case SET_CONTAINMENT:
                    setDocumentContainment(((Integer) fArgs[0]).intValue());
                    break;
                case LOCK_SELECTION:
                    lockSelection();
                    break;
                case UNLOCK_SELECTION:
                    unlockSelection();
                    break;
                case SET_COLUMN_WIDTHS:
                    setDocumentColumnWidths(fGroup, (float[]) fArgs[0]);
                    break;
                case SET_ROW_HEIGHTS:
                    setDocumentRowHeights(fGroup, (float[]) fArgs[0]);
                    break;
                case SET_COLUMN_SPAN:
                    setDocumentColumnSpan(fGroup, ((Integer) fArgs[0]).intValue(), ((Integer) fArgs[1]).intValue(),
                            ((Integer) fArgs[2]).intValue());
                    break;
                case SET_ROW_SPAN:
                    setDocumentRowSpan(fGroup, ((Integer) fArgs[0]).intValue(), ((Integer) fArgs[1]).intValue(),
                            ((Integer) fArgs[2]).intValue());
                    break;
                case IS_CLIENT_SHOWING:
                    // Runs on the event dispatch thread, so the nested call reads the state
                    // directly instead of queueing again; the boolean is boxed into fReturn.
                    fReturn = isClientShowing(fClient);
                    break;
                case IS_CLIENT_HIDDEN:
                    fReturn = isClientHidden(fClient);
                    break;
                case IS_CLIENT_DOCKED:
                    fReturn = isClientDocked(fClient);
                    break;
                case IS_CLIENT_SELECTED:
                    fReturn = fClient.isSelected();
                    break;
                case GET_CLIENT_LOCATION:
                    fReturn = getClientLocation(fClient);
                    break;
                case GET_LAST_UNDOCKED_LOCATION:
                    fReturn = fClient.getLastUndockedLocation();
                    break;
                case GET_SELECTED_CLIENT:
                    fReturn = getSelectedClient();
                    break;
                case IS_GROUP_SHOWING:
                    fReturn = Boolean.valueOf(fGroup.getLocation() != null);
                    break;
                case IS_GROUP_DOCKED:
                    fReturn = Boolean.valueOf(isGroupDocked(fGroup));
                    break;
                case IS_GROUP_SELECTED:
                    fReturn = Boolean.valueOf(fGroup.isSelected());
                    break;
                case GET_GROUP_LOCATION:
                    fReturn = fGroup.getLocation();
                    break;
                case GET_GROUP_FRAME:
                    fReturn = fGroup.getContainingFrame();
                    break;
                case GET_GROUP_CONTAINER:
                    fReturn = getDocumentContainer(fGroup);
                    break;
                case GET_GROUP_ARRANGEMENT:
                    fReturn = new Integer(getDocumentArrangement(fGroup));
                    break;
                case GET_GROUP_TILED_DIMENSION:
                    fReturn = getDocumentTiledDimension(fGroup);
                    break;
                case GET_DOCUMENT_CONTAINMENT:
                    fReturn = new Integer(fDocumentContainment);
                    break;
                default:
                    getErrorReportingStream().println("Unrecognized Desktop.DeferredCall code");
                    break;
            }
        }
    }

    protected class MainFrameCloseTransaction extends DTCloseTransaction implements Runnable {
        public MainFrameCloseTransaction() {
            super(null);
        }

        public void start() {
            // first save and empty the document containers of docked groups
            for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
                DTGroup group = (DTGroup) fGroups.get(i);

                // Groups docked in the main frame save their showing documents and empty their
                // containers. This assumes every docked group has a document container.
                if (group.getLocation() != null && group.getLocation().isDocked()) {
                    DTDocumentContainer container = group.getDocumentContainer();
                    container.saveShowingAndEmpty();
                }
            }

            // Create closers for singletons and documents docked in the main frame.
            // Singletons must close before clients.
            fClosers = new ArrayList();
            // Closers for singletons are added before those for documents, both limited to clients
            // docked in the main frame.
            for (int i = 0, nSingletons = fSingletons.size(); i < nSingletons; i++) {
                DTClient singleton = (DTClient) fSingletons.get(i);
                DTLocation location = singleton.getLocation();
                if (location != null && location.isDocked() &&
                        location.getFrame() == fMainFrame) {
                    fClosers.add(singleton);
                }
            }

            for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                DTClient client = (DTClient) fClients.get(i);
                DTLocation location = client.getLocation();
                if (!client.isSingleton() && location != null && location.isDocked() &&
                        location.getFrame() == fMainFrame) {
                    fClosers.add(client);
                }
            }

            super.start();
        }

        protected void close() {
            closeMainFrame();
        }

        public void run() {
            start();
        }
    }

    private class DeferredMainFrameCloser implements Runnable {
        boolean fSaveLayout;

        DeferredMainFrameCloser(boolean saveLayout) {
            fSaveLayout = saveLayout;
        }

        public void run() {
            closeMainFrame(fSaveLayout);
        }
    }

    protected class DesktopCloseTransaction extends DTCloseTransaction implements Runnable {
        public DesktopCloseTransaction() {
            super(null);
        }

        public void start() {
            // first save and empty the document containers of all groups
            for (int i = 0, nGroups = fGroups.size(); i < nGroups; i++) {
                DTGroup group = (DTGroup) fGroups.get(i);

                if (group.hasDocumentContainer()) {
                    DTDocumentContainer container = group.getDocumentContainer();
                    container.saveShowingAndEmpty();
                }
            }

            Collection singleton_clients = null;
            // The closer list is sized for either the non-registry case or the singletons plus
            // registry closers.
            int overallSize = fClients.size();
            if (ownsWindowRegistry()) {
                singleton_clients = getWindowRegistry().getClosers();
                overallSize = fSingletons.size() + singleton_clients.size();
            }

            fClosers = new ArrayList(overallSize);
            // add showing singletons first, in the order they were added to the desktop
            for (int i = 0, nSingletons = fSingletons.size(); i < nSingletons; i++) {
                DTClient singleton = (DTClient) fSingletons.get(i);
                if (singleton.isShowing()) {
                    fClosers.add(singleton);
                }
            }

            // When the window registry is owned, its closers take the place of the non-singleton
            // clients.
            if (ownsWindowRegistry()) {
                fClosers.addAll(singleton_clients);
            } else {
                if (fClients.size() > 0) {
                    for (int i = 0, nClients = fClients.size(); i < nClients; i++) {
                        DTClient client = (DTClient) fClients.get(i);
                        if (!client.isSingleton())
                            fClosers.add(client);
                    }
                }
            }

            super.start();

        }

        protected void close() {
            Desktop.this.close();
        }

        public void run() {
            start();
        }

    }

    private class DeferredCloser implements Runnable {
        boolean fSaveLayout;

        DeferredCloser(boolean saveLayout) {
            fSaveLayout = saveLayout;
        }

        public void run() {
            close(fSaveLayout);
        }
    }


    /**
     * No initializer on purpose: the icon initializers above run first in textual order and store
     * the class here, and a declaration without an initializer does not reset that value to null
     * afterwards.
     */
    static Class desktopClass;

    static Class classForName(String s) {
        // A missing class surfaces as NoClassDefFoundError, so the static icon initializers need
        // no checked exception handling.
        try {return Class.forName(s);}
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

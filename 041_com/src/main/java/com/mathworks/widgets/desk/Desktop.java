package com.mathworks.widgets.desk;

import com.mathworks.common.icons.MoveIcon;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.util.PlatformInfo;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import javax.swing.Action;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.xml.XMLUtils;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.zip.DataFormatException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.Predicate;
import java.net.MalformedURLException;
import java.util.Locale;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Desktop allows clients to be dynamically added to and removed from container frames.
 */
public class Desktop implements DTWindowActivator {

    /**
     * A client listener waiting for a client that does not exist yet, identified by
     * its component, its title, or neither (meaning all clients).
     */
    class ClientListenerData {
        DTClientListener fListener;
        Component fTargetComponent;
        String fTargetTitle;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ClientListenerData) {
                ClientListenerData data = (ClientListenerData) o;
                return fListener == data.fListener && fTargetComponent == data.fTargetComponent
                        && (fTargetTitle == null ? data.fTargetTitle == null : fTargetTitle.equals(data.fTargetTitle));
            }
            return false;
        }
    }

    private static abstract class CallableWrapper<T> implements Runnable {
        T fResult;

        public abstract T call();

        @Override
        public void run() {
            fResult = call();
        }
    }

    private static abstract class CallableClientWrapper<T> extends CallableWrapper<T>{
        DTClient fClient;
        T fDefaultResult;

        protected CallableClientWrapper(DTClient client, T defaultResult){
            this.fClient = client;
            this.fDefaultResult = defaultResult;
        }

        @Override
        public void run() {
            // A flushed client yields the default result without running call(). A null client
            // still runs call(), so each call() must handle null itself.
            if (fClient == null || !fClient.hasBeenFlushed()){
                fResult = call();
            } else {
                fResult = fDefaultResult;
            }
        }
    }

    public static enum LayoutSavePolicy {
        NEVER, UPON_EXIT, UPON_CHANGE
    }
    
    static final Icon MOVE_ICON = DTUtilities.createContrastingIcon(MoveIcon.MOVE.getIcon());

    protected static final String LAYOUT_TAG = "Layout";
    protected static final String VERSION_TAG = "Version";
    protected static final String MAJOR_ATTRIBUTE = "Major";
    protected static final String MINOR_ATTRIBUTE = "Minor";
    protected static final String ANY_GROUP = "AnyGroup";
    public static final int NEAREST_EDGE = -1;
    
    private static Icon createContrastingIcon(String fileName) {
        final ImageIcon icon = new ImageIcon(Desktop.class.getResource("resources/" + fileName)); //$NON-NLS-1$
        return DTUtilities.createContrastingIcon(icon);
    }

    protected static final DTLocation DEFAULT_GROUP_DOCK_LOCATION = DTLocation.create("EN");
    static final boolean DEBUG = false;
    protected long fMainStartTime;
    
    static final String XML_ENCODING = "utf-8";
    protected static final String RESOURCE_PATH = "com.mathworks.widgets.desk.resources.RES_Desktop";
    
    @Deprecated
    public static final ResourceBundle sRes = ResourceBundle.getBundle(RESOURCE_PATH);
    
    private static ResourceBundle sEnglishResources;

    protected String                 fDTName;
    /**
     * Vector locks each single call, but loops and size-then-get sequences also hold synchronized
     * (fClients) so the list cannot change under them.
     */
    protected final Vector<DTClient>  fClients = new Vector<DTClient> ();
    /**
     * Hashtable rejects null keys, so a component must be checked for null before get(). A
     * component with no client maps to null.
     */
    protected final Map<Component, DTClient> fComponentToClientMap = new Hashtable<Component, DTClient>();
    protected final Vector<DTGroup>   fGroups = new Vector<DTGroup> ();
    protected DTMultipleClientFrame   fMainFrame;
    protected final List<DTFrame>     fFrames = new ArrayList<DTFrame> ();
    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();
    protected final DTNotifyingList<DTGroup> fNotifyingGroups = new DTNotifyingList<DTGroup>();
    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);
    protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);
    protected final DTGlobalActionManager fActionManager = new DTGlobalActionManager(this);
    protected DTLayoutLibrary         fLayoutLibrary;
    protected DTToolstripFactory      fToolstripFactory;
    protected TSRegistry              fToolstripRegistry;
    protected RecentFiles             fRecentFiles;
    protected DefaultViewTabFactory   fViewTabFactory;
    protected QuickAccessConfiguration fQuickAccessConfiguration;
    protected final DTToolBarRegistry fToolBarRegistry = new DTToolBarRegistry();
    /**
     * Synchronized list of listeners that must also reach clients created later.
     */
    protected final List<ClientListenerData> fPendingClientListeners = Collections.synchronizedList(new ArrayList<ClientListenerData>());

    private DTClient fClientBeingCreated;
    private final Set<DTClient> fFormerClients = new HashSet<DTClient>();
    private final Set<DTGroup> fFormerGroups   = new HashSet<DTGroup>(); 
    
    protected boolean fInitializingMain;
    protected boolean fRestoringLayout;
    protected boolean fUndockingGroup;
    protected boolean fUndockingGroups;
    protected boolean fAutoShowMain = true;
    protected boolean fIsClearingLayout;
    protected boolean fIsAttemptingClose;
    protected volatile boolean fIsClosing;

    /**
     * Documents are contained per group unless changed.
     */
    protected int fDocumentContainment = PER_GROUP;
    protected int fUnopenedFrameCount;
    protected boolean fThreadSafeGetMethods;
    protected LayoutSavePolicy fLayoutSavePolicy = LayoutSavePolicy.UPON_CHANGE;
    private boolean fLastLayoutSaveFailed;
    private boolean fUnfurlFurlInstantly;
    
    protected boolean fLocalizeUIElements = true;
    protected boolean fRetainLastDocumentToolstripTabs = true;

    private int fUntitledClientCount;

    protected int fMajorVersionBeingRestored;
    protected int fMinorVersionBeingRestored;
    
    private boolean fIsLayoutLocked;

    /**
     * A flag to indicate that this desktop and any resources it owns
     * are loaded for testing purposes.
     */
    private boolean fIsTesting;

    /**
     * Public add, remove, show and toFront requests are routed through this facade rather than
     * applied directly.
     */
    private DeferredDesktopFacade fDeferredFacade = DeferredFacadeProxy.newInstance(this);

    public static final int MAXIMIZED = 1;

    public static final int TILED = 2;

    public static final int FLOATING = 3;

    /** Document containment modes. */
    public static final int HIDE_DOCUMENT_BAR = -1;

    public static final int NONE = 0;

    public static final int PER_FRAME = 1;

    public static final int PER_GROUP = 2;

    public static final String VIEW_TAB_NAME = "view"; //$NON-NLS-1$

    /**
     * The host for undocked controls.
     */
    public static final String UNDOCKED_CONTROLS_HOST = "desktop client undocked controls host"; //$NON-NLS-1$

    /**
     *
     * @param dtName The desktop name.
     * @param initMain Initialize the main frame immediately if true. Otherwise: call initMainFrame later.
     */
    public Desktop(String dtName,
                   boolean initMain) {
        // With initMain false, no frame exists until initMainFrame is called.
        fDTName = dtName;
        if (initMain) {
            initMainFrame(true);
        }
    }

    /**
     * Indicate that this {@code Desktop} was constructed to be used for testing.
     *
     * @param isTesting whether this desktop is being used for testing, such as a sandboxed test framework
     * @see Desktop#isTesting
     */
    public void setIsTesting(boolean isTesting){
        fIsTesting = isTesting;
    }

    /**
     * Indicates whether this Desktop was constructed for testing.
     *
     * @return true if this Desktop was constructed for testing
     */
    public boolean isTesting(){
        return fIsTesting;
    }

    public void initMainFrame(boolean setDefault) {
        initMainFrame(setDefault, true);
    }

    public void initMainFrame(boolean setDefault, boolean restoreLayout) {
        initMainFrame(setDefault, restoreLayout, false);
    }

    public void initMainFrame(boolean setDefault, boolean restoreLayout, boolean iconify) {
        // Repeated calls are no-ops once the main frame exists.
        if (fMainFrame != null) {
            return;
        }
        // Stops early when the platform reports a version below 5; a reported 0 passes. The error
        // dialog and abortMainFrameInit run later on the event dispatch thread. fMainFrame stays
        // null, so a later call repeats this check.
        if (PlatformInfo.getVersion() < 5 && PlatformInfo.getVersion() != 0) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Object[] args = new Object[] {fDTName,
                            System.getProperty("java.version")}; //$NON-NLS-1$
                    MJOptionPane.showMessageDialog(null,
                            MessageFormat.format(getString("error.IncompatibleJavaVersion"), //$NON-NLS-1$
                                                 args), getString("error.ErrorStartingDesktop"), //$NON-NLS-1$
                                                                    JOptionPane.ERROR_MESSAGE);
                    abortMainFrameInit();
                }
            });
            return;
        }
        // Set for the whole build below; it is not reset if any of these steps throws.
        fInitializingMain = true;
        if (setDefault) {
            startSplash();
        }
        getWindowRegistry().addDesktop(this);
        // The layout is cleared before the main frame is created. Dockable groups without a frame
        // are attached to the main frame before any layout is restored.
        clearLayout();
        fMainFrame = createMainFrame();
        fLayoutSaveManager.setMainFrameLocation(fMainFrame.getLocationToUpdate());
        // Groups registered before the main frame existed get it as their frame here, but only if
        // they are dockable.
        for (DTGroup group : fGroups) {
            if (group.getContainingFrame() == null
                    && group.isDockable()) {
                group.setContainingFrame(fMainFrame);
            }
        }

        boolean restored = false;
        if (restoreLayout) {
            // A false result, like a false restoreLayout, falls back to the default desktop.
            restored = restorePreviousLayout();
        }

        if (!restored) {
            setDefaultDesktop();
        }

        // The other frames are told about the main frame only after the layout is in place.
        for (DTFrame frame : fFrames) {
            if (!frame.isMainFrame()) {
                frame.mainFrameCreated();
            }
        }
        if (setDefault) {
            stopSplash();
        }
        // Iconified before it is shown, so with iconify set the main frame first appears
        // minimized.
        if (iconify) {
            fMainFrame.setExtendedState(Frame.ICONIFIED);
        }
        // When fAutoShowMain is false, no frame is shown here.
        if (fAutoShowMain) {
            showFrames();
        }
        // Selection tracking and layout saving are switched on only after the layout is built and
        // the frames are shown.
        fSelectionManager.setEnabled(true);
        fLayoutSaveManager.setSaveEnabled(true);
        fInitializingMain = false;
    }

    /**
     * Override this method to handle an aborted mainFrame init process.
     */
    protected void abortMainFrameInit() {
    }

    protected void showFrames() {
        // fFrames includes the main frame, so a size above 1 means undocked frames exist. On macOS
        // they are shown on the main frame's first activation; the listener removes itself, so
        // this happens once.
        if (PlatformInfo.isMacintosh() && fFrames.size() > 1) {
            fMainFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowActivated(WindowEvent e) {
                    showUndockedFrames();
                    e.getWindow().removeWindowListener(this);
                }
            });
        }
        // On 64-bit Linux the main frame is raised once when it first opens; the listener then
        // removes itself.
        if (fFrames.size() > 1 && PlatformInfo.isLinux64()) {
            fMainFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    fMainFrame.toFront();
                    e.getWindow().removeWindowListener(this);
                }
            });
        }
        fMainFrame.setVisible(true);
        // On every platform but macOS, undocked frames are shown right after the main frame.
        if (fFrames.size() > 1 && !PlatformInfo.isMacintosh()) {
            showUndockedFrames();
        }
    }
    
    private void showUndockedFrames() {
        for (DTFrame frame : fFrames) {
            if (!frame.isMainFrame()) {
                frame.setVisible(true);
            }
        }
        // Raised last so the undocked frames shown just before do not cover the main frame.
        fMainFrame.toFront();        
    }

    public void enableThreadSafeGetMethods() {
        fThreadSafeGetMethods = true;
    }

    public void disableThreadSafeGetMethods() {
        fThreadSafeGetMethods = false;
    }

    public boolean areThreadSafeGetMethodsEnabled() {
        return fThreadSafeGetMethods;
    }

    public void setUnfurlFurlInstantly(boolean unfurl) {
        fUnfurlFurlInstantly = unfurl;
    }

    public boolean unfurlFurlInstantly() {
        return fUnfurlFurlInstantly;
    }

    public String getDesktopName() {
        return fDTName;
    }

    /**
     * Attempts to close all clients.
     */
    public void attemptClose() {
        // The flag is true only while deferredCall runs. An exception from deferredCall leaves it
        // set.
        fIsAttemptingClose = true;
        deferredCall(new DesktopCloseTransaction());
        fIsAttemptingClose = false;
    }

    /**
     * Attempts to close the main frame.
     */
    public void attemptMainFrameClose() {
        fIsAttemptingClose = true;
        deferredCall(new MainFrameCloseTransaction());
        fIsAttemptingClose = false;
    }

    /**
     * Obtains a close transaction that represents closing this desktop.
     *
     * @return a desktop close transaction.
     */
    public DTCloseTransaction getCloseTransaction() {
        return new DesktopCloseTransaction();
    }

    public void addClient(Component component, String title) {
        addClient(component, title, true, null, true);
    }

    public void addClient(Component component, String title, boolean addToGroup,
            DTLocation loc, boolean addByDrag) {
        addClient(component, title, addToGroup, loc, addByDrag, null);
    }

    public void addClient(Component component, String title, boolean addToGroup,
            DTLocation loc, boolean addByDrag, DTClientListener closeListener) {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        boolean added = false;
        // A component that already has a client never gets a second one. Such a call only attaches
        // the close listener and, when addToGroup is set and no layout is being restored, shows
        // the existing client.
        DTClient client = fComponentToClientMap.get(component);
        if (client == null) {
            client = new DTClient(this, component, title);
            if (client.isSingleton()) {
                DTClient dtClient = getDTClient(client.getName(), client.getGroupName());
                if (dtClient != null) {
                    // A singleton with this name and group already exists. It may take the new
                    // component only while it has no component or holds a surrogate; replacing a
                    // real component throws instead.
                    if (dtClient.getComponent() != null
                            && (!dtClient.hasSurrogateComponent())) {
                        // Something is broken, if a real component for a
                        // singleton exists that we try to replace it with
                        // another one.
                        throw new IllegalStateException(
                                "Attempting to replace component for " + title); //$NON-NLS-1$
                    }
                    // The freshly built client is flushed and the existing singleton adopts the
                    // component, so the same client object stays in fClients. Since added stays
                    // false, the client is shown below rather than added.
                    client.flush();
                    client = dtClient;
                    registerClientComponent(client, component);
                    client.setComponent(component);
                } else {
                    // A former client with the same name and group passes its state to the new
                    // one. It is then removed from the former set, so its state is copied into at
                    // most one new client.
                    DTClient formerClient = getFormerClient(client.getName(), client.getGroupName());
                    if (formerClient != null){
                        client.updateFrom(formerClient);
                        synchronized(fFormerClients){
                            fFormerClients.remove(formerClient);
                        }
                    }
                    fClients.add(client);
                    added = true;
                }
            } else {
                fClients.add(client); // Appended.
                added = true;
            }
            if (added) {
                registerClientComponent(client);
            }
        }
        if (closeListener != null) {
            client.addClientListener(closeListener);
        }
        if (loc != null) {
            // The location is copied so later changes the caller makes to its own object do not
            // reach the deferred call.
            loc = DTLocation.clone(loc);
        }
        // New clients go through the facade's addClient. Existing ones, including a singleton that
        // just adopted a component, are only shown, and only when addToGroup is set outside layout
        // restore.
        if (added) {
            fDeferredFacade.addClient(client, addToGroup, loc, addByDrag);
        } else if (addToGroup && !fRestoringLayout) {
            fDeferredFacade.setClientShowing(client, true, loc, addByDrag);
        }
    }

    public void removeClient(Component component) {
        if (component == null) {
            return;
        }
        DTClient client = fComponentToClientMap.get(component);
        // A component with no client passes a null client to the facade.
        fDeferredFacade.removeClient(client);
    }

    public void removeClient(String title) {
        removeClient(title, ANY_GROUP);
    }

    public void removeClient(String title, String groupName) {
        DTClient client = getDTClient(title, groupName);
        fDeferredFacade.removeClient(client);
    }

    /**
     * Adds the listener to the client of the given component, or keeps it pending
     * until that client is created.
     */
    public void addClientListener(Component component, DTClientListener listener) {
        if (component == null) {
            return;
        }
        DTClient client = fComponentToClientMap.get(component);
        if (client != null) {
            client.addClientListener(listener);
        } else {
            // No client exists for this component yet, so the listener waits for one.
            addPendingListener(listener, component, null);
        }
    }

    public void removeClientListener(Component component, DTClientListener listener) {
        if (component == null) {
            return;
        }
        DTClient client = fComponentToClientMap.get(component);
        if (client != null) {
            client.removeClientListener(listener);
        } else {
            removePendingListener(listener, component, null);
        }
    }

    /**
     * Adds the listener to the titled client, or to all clients of the named group
     * and to clients added later under that title.
     */
    public void addClientListener(String title, DTClientListener listener) {
        // With no client of that title, the title is tried as a group name and the listener goes
        // to every current client of that group. Either way it is also kept pending under the
        // title.
        DTClient dtClient = getDTClient(title);
        if (dtClient != null) {
            dtClient.addClientListener(listener);
        } else {
            DTGroup group = getGroup(title);
            if (group != null) {
                synchronized (fClients) {
                    for (DTClient client : fClients) {
                        if (client.getGroup() == group) {
                            client.addClientListener(listener);
                        }
                    }
                }
            }
            addPendingListener(listener, null, title);
        }
    }

    public void removeClientListener(String title, DTClientListener listener) {
        DTClient dtClient = getDTClient(title);
        if (dtClient != null) {
            dtClient.removeClientListener(listener);
        } else {
            DTGroup group = getGroup(title);
            if (group != null) {
                synchronized (fClients) {
                    for (DTClient client : fClients) {
                        if (client.getGroup() == group) {
                            client.removeClientListener(listener);
                        }
                    }
                }
            }
            removePendingListener(listener, null, title);
        }
    }

    /** Adds the listener to all current and future clients. */
    public void addClientListener(DTClientListener listener) {
        // Current clients get the listener now. The pending entry with no component and no title
        // covers clients added later.
        synchronized (fClients) {
            for (DTClient client : fClients) {
                client.addClientListener(listener);
            }
        }
        addPendingListener(listener, null, null);
    }

    public void removeClientListener(DTClientListener listener) {
        synchronized (fClients) {
            for (DTClient client : fClients) {
                client.removeClientListener(listener);
            }
        }
        removePendingListener(listener, null, null);
    }

    /** Returns the client component of the client frame enclosing the given component. */
    public static Component getClientComponentAncestor(final Component component) {
        // Null when the component is not inside a DTClientFrame.
        return staticSyncCall(new CallableWrapper<Component>(){
            @Override
            public Component call() {
                DTClientFrame frame = (DTClientFrame) SwingUtilities
                        .getAncestorOfClass(DTClientFrame.class, component);
                return frame == null ? null : frame.getClient().getComponent();
            }
        });
    }

    /**
     * Finds the component's enclosing client frame and returns the desktop of
     * its client.
     *
     * @return desktop of the enclosing client, or null if there is no enclosing
     *     client frame
     */
    public static Desktop getContainingDesktop(final Component component) {
        return staticSyncCall(new CallableWrapper<Desktop>() {
            @Override
            public Desktop call(){
                DTClientFrame frame = (DTClientFrame) SwingUtilities
                        .getAncestorOfClass(DTClientFrame.class, component);
                return frame == null ? null : frame.getClient().getDesktop();
            }
        });
    }

    public Component getClient(String title) {
        DTClient client = getDTClient(title);
        Component component;
        // A surrogate component is never returned; the caller gets null, as for an unknown title.
        if (client != null && (!client.hasSurrogateComponent())) {
            component = client.getComponent();
        } else {
            component = null;
        }

        return component;
    }

    public Component getClient(String title, String groupName) {
        DTClient client = getDTClient(title, groupName);
        Component component;
        if (client != null && (!client.hasSurrogateComponent())) {
            component = client.getComponent();
        } else {
            component = null;
        }

        return component;
    }

    /**
     * Returns the first client, in fClients order, whose component name equals name. A null name
     * matches nothing.
     */
    public Component getClientByName(String name) {
        Component component = null;
        synchronized (fClients) {
            Iterator<DTClient> iterator = fClients.iterator();
            while (iterator.hasNext()) {
                DTClient client = iterator.next();
                Component temp = client.getComponent();
                if (temp != null) {
                    String tempName = temp.getName();
                    if (tempName != null && tempName.equals(name)) {
                        component = temp;
                        break;
                    }
                }
            }
        }
        return component;
    }

    /**
     * Returns the first client docked in the named group or if none exist,
     * null.
     *
     * @return first client in group, null if group empty
     */
    public Component getFirstClientDockedInGroup(String groupName) {
        DTGroup group = getGroup(groupName);
        // Only a group with a location and a document container counts. An empty tab list also
        // yields null.
        if (group != null && group.getLocation() != null
                && group.hasDocumentContainer()) {
            List<DTClient> clients = group.getDocumentContainer()
                    .getDocumentsInTabOrder();
            if (clients.isEmpty()) {
                return null;
            }
            return clients.get(0).getComponent();
        }
        return null;
    }

    /**
     * Gets the Component whose client shares the Component's group and is
     * next in the tab order.
     *
     * @return next client in tab order in the given client's group, or null
     *     if not in group or last
     */
    public Component getNextClientInGroup(Component component) {
        DTClient client = fComponentToClientMap.get(component);
        if (client != null) {
            DTGroup group = client.getGroup();
            if (group != null && group.getLocation() != null
                    && group.hasDocumentContainer()) {
                List<DTClient> clients = group.getDocumentContainer()
                        .getDocumentsInTabOrder();
                int index = clients.indexOf(client);
                // indexOf gives -1 when the client is not among the group's documents. That case
                // and the last document both return null.
                if (0 <= index && index < clients.size() - 1) {
                    DTClient nextClient = clients.get(index + 1);
                    return nextClient.getComponent();
                }
            }
        }
        return null;
    }

    /**
     * Gets the Component whose client shares the Component's group and is
     * previous in the tab order.
     *
     * @return previous client in tab order in the given client's group, or null
     *     if not in group or first
     */
    public Component getPrevClientInGroup(Component component) {
        DTClient client = fComponentToClientMap.get(component);
        if (client != null) {
            DTGroup group = client.getGroup();
            if (group != null && group.getLocation() != null
                    && group.hasDocumentContainer()) {
                List<DTClient> clients = group.getDocumentContainer()
                        .getDocumentsInTabOrder();
                int index = clients.indexOf(client);
                // Also skips -1, returned when the client is not among the group's documents.
                if (index > 0) {
                    DTClient prevClient = clients.get(index - 1);
                    return prevClient.getComponent();
                }
            }
        }
        return null;
    }

    public String[] getClientTitles() {
        String[] titles;
        synchronized (fClients) {
            int size = fClients.size();
            titles = new String[size];
            for (int idx = 0; idx < size; idx++) {
                titles[idx] = fClients.get(idx).getTitle();
            }
        }
        return titles;
    }

    public String[] getClientShortTitles() {
        String[] titles;
        synchronized (fClients) {
            int size = fClients.size();
            titles = new String[size];
            for (int idx = 0; idx < size; idx++) {
                titles[idx] = fClients.get(idx).getShortTitle();
            }
        }
        return titles;
    }

    public String[] getSingletonTitles() {
        String[] titles;
        synchronized (fSingletons) {
            int size = fSingletons.size();
            titles = new String[size];
            for (int idx = 0; idx < size; idx++) {
                titles[idx] = fSingletons.get(idx).getTitle();
            }
        }
        return titles;
    }

    public String[] getSingletonShortTitles() {
        String[] titles;
        synchronized (fSingletons) {
            int size = fSingletons.size();
            titles = new String[size];
            for (int idx = 0; idx < size; idx++) {
                titles[idx] = fSingletons.get(idx).getShortTitle();
            }
        }
        return titles;
    }

    /**
     * Returns the real (non-surrogate) components of the group's clients.
     *
     * @return components
     */
    public Component[] getGroupMembers(String groupName) {
        List<Component> list;
        synchronized (fClients) {
            // A null groupName selects the clients that have no group. Clients without a component
            // or with a surrogate are never listed.
            DTGroup group = groupName == null ? null : getGroup(groupName);
            int size = fClients.size();
            list = new ArrayList<Component>(size);
            for (int i = 0; i < size; i++) {
                DTClient client = fClients.get(i);
                Component component = client.getComponent();
                if (component == null || client.hasSurrogateComponent()) {
                    continue;
                }
                if (group == client.getGroup()) {
                    list.add(component);
                }
            }
        }
        return list.toArray(new Component[list.size()]);
    }

    public boolean isSingleton(String title) {
        DTClient dtClient = getDTClient(title);
        return dtClient != null && dtClient.isSingleton();
    }

    public boolean isDocument(String clientTitle) {
        DTClient dtClient = getDTClient(clientTitle);
        return dtClient != null && (!dtClient.isSingleton());
    }

    /**
     * Shows the client of the given component. Ignored while a layout is being
     * restored.
     */
    public void showClient(Component component, DTLocation location,
            boolean bringToFront) {
        // Requests made while a layout is being restored are dropped without notice.
        if (fRestoringLayout) {
            return;
        }
        showClientHelper(component, location, bringToFront, false);
    }

    /**
     * Similar to {@link #showClient(Component, DTLocation, boolean)} except
     * this allows for a document to be added to its group arrangement so that
     * it is visible on restore, but remains hidden in the currently running
     * session.
     */
    public void showClientHidden(Component component, DTLocation location,
                                 boolean bringToFront) {
        // Unlike showClient, a call during layout restore is not expected here. With assertions
        // disabled it proceeds anyway.
        assert !fRestoringLayout;
        showClientHelper(component, location, bringToFront, true);
    }

    private void showClientHelper(Component component, DTLocation location,
            boolean bringToFront, boolean hiddenInCurrentSession) {
        if (component == null) {
            return;
        }
        // The location is copied before being passed on. A component with no client passes a null
        // client.
        showClient(fComponentToClientMap.get(component),
                DTLocation.clone(location), bringToFront, hiddenInCurrentSession);
    }

    public void showClient(String title) {
        showClient(title, ANY_GROUP);
    }

    /**
     * Shows the named client of the given group and brings it to the front.
     */
    public void showClient(String title, String groupName) {
        showClient(title, groupName, null, true);
    }

    public void showClient(String title, String groupName, DTLocation location,
            boolean bringToFront) {
        if (fRestoringLayout) {
            return;
        }
        DTClient client = getDTClient(title, groupName);
        showClient(client, location, bringToFront);
    }

    public boolean isClientShowing(Component component) {
        if (component == null) {
            return false;
        }
        return isClientShowing(fComponentToClientMap.get(component));
    }

    public boolean isClientHidden(Component component) {
        if (component == null) {
            return false;
        }
        return isClientHidden(fComponentToClientMap.get(component));
    }

    public boolean isClientShowing(String title) {
        return isClientShowing(getDTClient(title));
    }

    public boolean isClientShowing(String title, String groupName) {
        return isClientShowing(getDTClient(title, groupName));
    }

    protected boolean isClientShowing(final DTClient client) {
        // A null client reports not showing. A flushed client reports false without being queried.
        return syncCall(new CallableClientWrapper<Boolean>(client, false) {
            @Override
            public Boolean call(){
                return client != null && client.isShowing();
            }
        });
    }

    protected boolean isClientHidden(final DTClient client) {
        return syncCall(new CallableWrapper<Boolean>() {
            @Override
            public Boolean call(){
                // A null client counts as hidden.
                return client == null ? true : client.isHidden();
            }
        });
    }

    public void toFront(Component component) {
        if (component == null) {
            return;
        }
        DTClient client = fComponentToClientMap.get(component);
        fDeferredFacade.toFront(client, DTContainer.Scope.FRAME);
    }

    /**
     * Brings client titled title to front.
     */
    public void toFront(String title) {
        toFront(title, ANY_GROUP);
    }

    public void toFront(String title, String groupName) {
        DTClient client = getDTClient(title, groupName);
        fDeferredFacade.toFront(client, DTContainer.Scope.FRAME);
    }

    /**
     * Like {@link #toFront(Component)}, but only within the client's group.
     */
    public void toFrontOfGroup(Component component) {
        if (component == null) {
            return;
        }
        DTClient client = fComponentToClientMap.get(component);
        fDeferredFacade.toFront(client, DTContainer.Scope.GROUP);
    }

    /**
     * Like {@link #toFront(Component)}, but does not furl the group.
     */
    public void toFrontDontFurl(Component component) {
        if (component == null) {
            return;
        }
        DTClient client = fComponentToClientMap.get(component);
        fDeferredFacade.toFront(client, DTContainer.Scope.NEST);
    }

    /** Like {@link #toFront(String)}, but does not furl. */
    public void toFrontDontFurl(String title) {
        toFrontDontFurl(title, ANY_GROUP);
    }




    public void toFrontDontFurl( String title, String groupName )
    {
        DTClient client = getDTClient( title, groupName );
        // NEST scope is used here.
        fDeferredFacade.toFront( client, DTContainer.Scope.NEST );
    }

    @DeferredFacadeMethod
    protected void toFront( DTOccupant occupant, DTContainer.Scope scope )
    {
        // A title that matches no client arrives here as null and is ignored.
        if( occupant == null )
        {
            return; 
        }

        DTLocation location = occupant.getLocation();
        if( location != null )
        {
            DTFrame frame = location.getFrame();
            if( frame instanceof DTMultipleClientFrame )
            {
                // The selection manager is locked only when the frame is a DTMultipleClientFrame.
                // The unlock is posted with invokeLater, so it happens on a later event, not
                // straight after the move.
                fSelectionManager.lock();
                if( occupant instanceof DTClient )
                {
                    ( (DTMultipleClientFrame)frame ).moveToFront( (DTClient)occupant,
                                                                  scope );
                }
                else
                {
                    ( (DTMultipleClientFrame)frame ).moveToFront( (DTGroup)occupant,
                                                                  scope );
                }
                SwingUtilities.invokeLater( new DeferredRunnable( 3 ) {
                    public void doTask()
                    {
                        fSelectionManager.unlock();
                    }
                } );
            }
        }
    }

    public void setClientSelected( Component component, boolean isSelected )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        // An unmapped component gives a null client, which is passed on as is.
        fDeferredFacade.setClientSelected( client, isSelected );
    }

    public void setClientSelected( String title, boolean isSelected )
    {
        setClientSelected( title, "AnyGroup", isSelected );
    }

    public void setClientSelected( String title, String groupName,
                                   boolean isSelected )
    {
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientSelected( client, isSelected );
    }

    @DeferredFacadeMethod
    protected void setClientSelected( final DTClient client, boolean isSelected )
    {
        // A client with no location is not selected or deselected.
        if( client.getLocation() != null )
        {
            client.setSelected( isSelected );
        }
    }

    public boolean isClientSelected( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientSelected( fComponentToClientMap.get( component ) );
    }

    public boolean isClientSelected( String title )
    {
        return isClientSelected( getDTClient( title ) );
    }

    public boolean isClientSelected( String title, String groupName )
    {
        return isClientSelected( getDTClient( title, groupName ) );
    }

    protected boolean isClientSelected( final DTClient client )
    {
        return syncCall( new CallableClientWrapper<Boolean>( client, false ) {
            public Boolean call()
            {
                return ( client != null && client.isSelected() ? true : false );
            }
        } );
    }

    public void setClientDocked( Component component, boolean isDocked )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        // While a layout is being restored there is no fallback, so an unmapped component passes
        // null on.
        if( client == null && !fRestoringLayout )
        {
            // Fall back to the client currently being created
            client = fClientBeingCreated;
        }
        fDeferredFacade.setClientDocked( client, isDocked );
    }

    public void setClientDocked( String title, boolean isDocked )
    {
        setClientDocked( title, "AnyGroup", isDocked );
    }

    public void setClientDocked( String title, String groupName, 
                                 boolean isDocked )
    {
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientDocked( client, isDocked );
    }

    public DTLocation getLastUndockedLocation( Component component )
    {
        if( component == null )
        {
            return null;
        }
        DTClient client = fComponentToClientMap.get( component );
        if( client == null )
        {
            return null;
        }
        return getLastUndockedLocation( client );
    }

    @DeferredFacadeMethod
    protected void setClientDocked( final DTClient client, boolean isDocked )
    {
        // A client that is not showing is not moved. Only its last location is set, and that
        // location is used when the client is next shown.
        DTLocation location = client.getLocation();
        if( location == null )
        {
            if( isDocked )
            {
                client.setLastLocation( client.getLastDockedLocation() );
            }
            else
            {
                DTLocation lastLocation = client.getLastUndockedLocation();
                if( lastLocation == null )
                {
                    lastLocation = DTLocation.createExternal();
                }

                // For a dockable tear-off, the last undocked location is treated as a
                // DTFloatingLocation and marked anchored.
                if( client.isDockableTearOff() )
                {
                    ( (DTFloatingLocation)lastLocation )
                        .setAnchored( true );
                }

                client.setLastLocation( lastLocation );
            }
            return;
        }

        if( isDocked )
        {
            if( location.isDocked() )
            {
                return;
            }

            client.saveFocus();
            DTGroup group = client.getGroup();
            // Whether the group's current tiling still resembles the one recorded right after
            // undocking. This is computed before the client is shown again, because re-adding it
            // changes the tiling. When it holds, the tiling from before the undock is put back
            // further down.
            boolean dockingInPreviousLocation = client.getTilingAfterUndock() != null
                && group.hasDocumentContainer() && 
                DTDocumentContainer.areTilingsSimilar( group.getDocumentContainer().getTiling(), client.getTilingAfterUndock() );


            if( group != null && group.isDockable() )
            {
                DTFrame frame = group.getContainingFrame();
                if( frame == null )
                {
                    // A dockable group with no frame is placed in the main frame, so the client
                    // has somewhere to dock.
                    group.setContainingFrame( fMainFrame );
                }
            }

            // The event is fired before the client moves. A listener may dock the client itself,
            // which is checked just below.
            client.fireClientEvent( new DTClientEvent( client.getComponent(),
                                                       4 ) );

            // A listener may already have docked the client
            DTLocation location2 = client.getLocation();
            if( location2 != null && location2.isDocked() )
            {
                return;
            }
                
            // The client is hidden and then shown again at the chosen location; the move is done
            // this way rather than in place.
            setClientShowing( client, false, null, false );

            DTLocation loc = client.getLastDockedLocation();
            // With no docked location recorded, a singleton gets a new nested location and any
            // other client a floating one. A maximized docked location is replaced by the last
            // nested location.
            if( loc == null )
            {
                if( client.isSingleton() )
                {
                    // Make a nested
                    loc = new DTNestedLocation();
                }
                else
                {
                    // Make a floating
                    loc = new DTFloatingLocation( false );
                }
            }
            else if( loc.isMaximized() )
            {
                loc = client.getLastNestedLocation();
            }

            setClientShowing( client, true, loc, false );
            if( dockingInPreviousLocation && client.getTilingBeforeUndock() != null )
            {
                group.getDocumentContainer().setTiling( client.getTilingBeforeUndock() );
            }
            // Both tilings are cleared after docking, so a later dock never restores a tiling from
            // an earlier undock.
            client.setTilingBeforeUndock( null );
            client.setTilingAfterUndock( null );

        }
        else
        {
            if( !location.isDocked() )
            {
                return;
            }

            client.saveFocus();
            // For non-singletons, the document container tiling is recorded before the client
            // leaves, so re-docking can restore it.
            if( !client.isSingleton() )
            {
                client.setTilingBeforeUndock( client.getGroup().getDocumentContainer().getTiling() );
            }

            // A listener may remove or undock the client, so both cases are checked before it is
            // moved.
            client.fireClientEvent( new DTClientEvent( client.getComponent(),
                                                       6 ) );

            // A listener may already have removed or undocked the client
            if( !fClients.contains( client ) )
            {
                return;
            }

            DTLocation location2 = client.getLocation();
            if( location2 != null && !location2.isDocked() )
            {
                return;
            }
                
            setClientShowing( client, false, null, false );
            DTFloatingLocation loc = client.getLastUndockedLocation();
            if( loc == null )
            {
                // Make a floating location
                loc = new DTFloatingLocation( true );
            }

            setClientShowing( client, true, loc, false );

            // The tiling is recorded after the client has left the container. When docking again,
            // it is compared with the current tiling to tell whether the layout changed meanwhile.
            if( !client.isSingleton() )
            {
                client.setTilingAfterUndock( client.getGroup().getDocumentContainer().getTiling() );
            }
        }
    }

    public boolean isClientDocked( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientDocked( fComponentToClientMap.get( component ) );
    }

    public boolean willDockNewDocumentInGroup( String groupName )
    {
        assert EventQueue.isDispatchThread();
        
        DTGroup group = getGroup( groupName );
        return ( ( group == null ) ? false : shouldDockInGroup( group ) );
    }

    public boolean isClientDocked( String title )
    {
        return isClientDocked( getDTClient( title ) );
    }

    public boolean isClientDocked( String title, String groupName )
    {
        return isClientDocked( getDTClient( title, groupName ) );
    }

    protected boolean isClientDocked( final DTClient client )
    {
        // A null client counts as docked (true), and a flushed client as not docked (false). With
        // no current location the last location is used. With neither, the client counts as
        // docked.
        return syncCall( new CallableClientWrapper<Boolean>( client, false ) {
            public Boolean call()
            {
                if( client == null )
                {
                    return true;
                }
                DTLocation location = client.getLocation();
                if( location == null )
                {
                    location = client.getLastLocation();
                }
                return !( location != null && !location.isDocked() );
            }
        } );
    }

    public void setClientMinimized( Component component, boolean isMinimized )
    {
        setClientMinimized( component, isMinimized, -1 );
    }

    public void setClientMinimized( Component component, boolean isMinimized,
                                    int titlePosition )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        if( client == null && !fRestoringLayout )
        {
            // Fall back to the client currently being created
            client = fClientBeingCreated;
        }
        fDeferredFacade.setClientMinimized( client, isMinimized, titlePosition );
    }

    public void setClientMinimized( String title, boolean isMinimized )
    {
        setClientMinimized( title, "AnyGroup", isMinimized );
    }

    public void setClientMinimized( String title, String groupName, 
                                    boolean isMinimized )
    {
        setClientMinimized( title, groupName, isMinimized, -1 );
    }

    public void setClientMinimized( String title, String groupName, 
                                    boolean isMinimized, int titlePosition )
    {
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientMinimized( client, isMinimized, titlePosition );
    }

    @DeferredFacadeMethod
    protected void setClientMinimized( final DTClient client, boolean isMinimized,
                                       int titlePosition )
    {
        // an internal frame client
        if( client.isSingleton() )
        {
            // Singletons take the occupant path. For other clients, only the undocked frame or the
            // stored last undocked location is changed; a docked non-singleton is left as it is.
            setOccupantMinimized( client, isMinimized, titlePosition );
        }
        else
        {
            DTLocation location = client.getLocation();
            if( location == null )
            {
                // set minimize state in last undocked location
                if( client.getLastUndockedLocation() != null )
                {
                    client.getLastUndockedLocation().setMinimized( isMinimized );
                }
            }
            else if( !location.isDocked() )
            {
                // this is an undocked client
                DTFrame frame = location.getFrame();
                if( frame != null )
                {
                    // try to set frame minimized state
                    int state = frame.getExtendedState();
                    // Only the ICONIFIED bit is tested and changed below; other bits, such as the
                    // maximized ones, are kept.
                    boolean minimized = ( ( state & Frame.ICONIFIED ) == Frame.ICONIFIED );
    
                    if( isMinimized && !minimized )
                    {
                        // set minimized state
                        state |= Frame.ICONIFIED;
                        frame.setExtendedState( state );
                    }
                    else if( !isMinimized && minimized )
                    {
                        // set restored state
                        state &= ~Frame.ICONIFIED;
                        frame.setExtendedState( state );
                    }
                }
            }
        }
    }

    public boolean isClientMinimized( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientMinimized( fComponentToClientMap.get( component ) );
    }

    public boolean isClientMinimized( String title )
    {
        return isClientMinimized( getDTClient( title ) );
    }

    public boolean isClientMinimized( String title, String groupName )
    {
        return isClientMinimized( getDTClient( title, groupName ) );
    }

    protected boolean isClientMinimized( final DTClient client )
    {
        // This uses CallableWrapper, so a flushed client is still evaluated. A null client reports
        // true, and no current or last location reports false.
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                if( client == null )
                {
                    return true;
                }
                DTLocation location = client.getLocation();
                if( location == null )
                {
                    location = client.getLastLocation();
                }
                return ( location != null && location.isMinimized() ) ? true : false;
            }
        } );
    }

    public void setClientMaximized( Component component, boolean isMaximized )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        if( client == null && !fRestoringLayout )
        {
            // Fall back to the client currently being created
            client = fClientBeingCreated;
        }
        fDeferredFacade.setClientMaximized( client, isMaximized );
    }

    public void setClientMaximized( String title, boolean isMaximized )
    {
        setClientMaximized( title, "AnyGroup", isMaximized );
    }

    public void setClientMaximized( String title, String groupName, 
                                    boolean isMaximized )
    {
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientMaximized( client, isMaximized );
    }

    @DeferredFacadeMethod
    protected void setClientMaximized( final DTClient client, boolean isMaximized )
    {
        // an internal frame client
        if( client.isSingleton() )
        {
            setOccupantMaximized( client, isMaximized );
        }
        else // an external client or client docked as nested
        {
            DTLocation location = client.getLocation();
            if( location == null )
            {
                // set maximize state in last undocked location
                if( client.getLastUndockedLocation() != null )
                {
                    client.getLastUndockedLocation().setMaximized( isMaximized );
                }
            }
            else if( location.isDocked() )
            {
                // this is a docked client
                DTGroup group = client.getGroup();
                // A docked client is handled through its group's document container rather than
                // through a frame state: the arrangement is set, and the client is brought to the
                // front of its group.
                if( group != null )
                {
                    DTDocumentContainer container = group.getDocumentContainer();
                    container.setArrangement( 1, null );
                    container.toFront( client, DTContainer.Scope.GROUP );
                }
            }
            else
            {
                // this is an undocked client
                DTFrame frame = location.getFrame();
                if( frame != null )
                {
                    // try to set frame maximized state
                    int state = frame.getExtendedState();
                    // Maximized means both maximize bits are set and the frame is not iconified.
                    // For example, a state of 7 (MAXIMIZED_BOTH 6 | ICONIFIED 1) gives maxBoth
                    // true but maximized false.
                    boolean maxBoth = state != -1 &&
                                      ( ( state & ( Frame.MAXIMIZED_VERT | Frame.MAXIMIZED_HORIZ ) ) == ( Frame.MAXIMIZED_VERT | Frame.MAXIMIZED_HORIZ ) );
                    boolean iconified = ( ( state & Frame.ICONIFIED ) == Frame.ICONIFIED );
                    boolean maximized = maxBoth && !iconified;

                    if( isMaximized && !maximized )
                    {
                        // set maximized state
                        frame.setExtendedState( Frame.MAXIMIZED_VERT | Frame.MAXIMIZED_HORIZ );
                    }
                    else if( !isMaximized && maximized )
                    {
                        // reset normal state
                        frame.setExtendedState( Frame.NORMAL );
                    }
                }
            }
        }
    }

    public boolean isClientMaximized( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientMaximized( fComponentToClientMap.get( component ) );
    }

    public boolean isClientMaximized( String title )
    {
        return isClientMaximized( getDTClient( title ) );
    }

    public boolean isClientMaximized( String title, String groupName )
    {
        return isClientMaximized( getDTClient( title, groupName ) );
    }

    protected boolean isClientMaximized( final DTClient client )
    {
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                if( client == null )
                {
                    return true;
                }
                DTLocation location = client.getLocation();
                if( location == null )
                {
                    location = client.getLastLocation();
                }
                if( location == null )
                {
                    return false;
                }
                return location.isMaximized();
            }
        } );
    }

    public void setClientFullScreen( Component component, boolean isFullScreen )
    {
        if( component == null )
        {
            return; 
        }    
        // set full screen state in the current location
        DTClient client = fComponentToClientMap.get( component );
        fDeferredFacade.setClientFullScreen( client, isFullScreen );
    }

    public void setClientFullScreen( String title, String groupName, 
                                     boolean isFullScreen )
    {
        // set full screen state in the current location
        DTClient client = getDTClient( title, groupName );
        fDeferredFacade.setClientFullScreen( client, isFullScreen );
    }

    @DeferredFacadeMethod
    protected void setClientFullScreen( DTClient client, boolean isFullScreen )
    {
        // an internal frame client, or already in the requested state
        if( client.isSingleton() || isClientFullScreen( client ) == isFullScreen )
        {
            return; 
        }

        DTLocation location = client.getLocation();
        if( location == null )
        {
            return; 
        }
        if( isFullScreen )
        {
            // This runs while the client is still in its current location, before any undock, so
            // the state from before full screen is known later.
            client.prepareForFullScreen();
            if( location.isDocked() )
            {
                setClientDocked( client, false );
            }
            // The location is read again because undocking replaced it with a floating one.
            client.getLocation().getFrame().setFullScreen( true );
        }
        else
        {
            // A client that was docked before full screen is docked again and its prior state
            // restored. Otherwise its frame just leaves full screen.
            if( client.wasDockedPriorToFullScreen() )
            {
                setClientDocked( client, true );
                restorePreFullScreenState( client );
            }
            else
            {
                client.clearPreFullScreenState();
                DTFrame frame = location.getFrame();
                frame.setFullScreen( false );
                
                // On Linux the frame bounds are set again from the last undocked location after
                // leaving full screen.
                if( PlatformInfo.isLinux() )
                {
                    // get last undocked location
                    DTFloatingLocation lastUndockedLocation = 
                        client.getLastUndockedLocation();

                    // restore bounds
                    frame.setBounds( lastUndockedLocation.getFrameX(),
                                     lastUndockedLocation.getFrameY(),
                                     lastUndockedLocation.getFrameWidth(),
                                     lastUndockedLocation.getFrameHeight() );
                }
            }
        }
    }

    /**
     * This re-docks the client if it was docked before full screen, and then always clears the
     * recorded state. If the group was not docked before and now holds only this one document, the
     * group is undocked again.
     */
    void restorePreFullScreenState( DTClient client )
    {
        if( client.wasDockedPriorToFullScreen() )
        {
            setClientDocked( client, true );
            if( !client.wasGroupDockedPriorToFullScreen() )
            {
                DTGroup g = client.getGroup();
                if( g.getDocumentCount() == 1 )
                {
                    setGroupDocked( g, false );
                }
            }
        }
        client.clearPreFullScreenState();
    }

    public boolean isClientFullScreen( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientFullScreen( fComponentToClientMap.get( component ) );
    }

    public boolean isClientFullScreen( String title, String groupName )
    {
        return isClientFullScreen( getDTClient( title, groupName ) );
    }

    protected boolean isClientFullScreen( final DTClient client )
    {
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                // A singleton, an unknown client and a docked client all report false; only an
                // undocked frame can be full screen.
                if( client == null || client.isSingleton() )
                {
                    return false;
                }

                DTLocation location = client.getLocation();
                if( ( location == null ) || location.isDocked() )
                {
                    return false;
                }

                return location.getFrame().isFullScreen();
            }
        } );
    }

    public boolean isClientAnchored( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientAnchored( fComponentToClientMap.get( component ) );
    }

    public boolean isClientAnchored( String title )
    {
        return isClientAnchored( getDTClient( title ) );
    }

    public boolean isClientAnchored( String title, String groupName )
    {
        return isClientAnchored( getDTClient( title, groupName ) );
    }

    /**
     * A null client reports anchored (true). With no current location the last location is used.
     */
    protected boolean isClientAnchored( final DTClient client )
    {
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                if( client == null )
                {
                    return true;
                }
                DTLocation location = client.getLocation();
                if( location == null )
                {
                    location = client.getLastLocation();
                }
                return ( location != null && location.isAnchored() ) ? true : false;
            }
        } );
    }

    public void showAnchoredClient( Component component )
    {
        assert EventQueue.isDispatchThread();
        
        DTClient client = fComponentToClientMap.get( component );
        if( client != null )
        {
            showAnchoredClient( client );
        }
    }

    public void hideAnchoredClient( Component component )
    {
        assert EventQueue.isDispatchThread();
        
        DTClient client = fComponentToClientMap.get( component );
        if( client != null )
        {
            hideAnchoredClient( client );
        }
    }

    public boolean isAnchoredClientShowing( Component component )
    {
        assert EventQueue.isDispatchThread();
        
        DTClient client = fComponentToClientMap.get( component );
        return client == null ? false : isAnchoredClientShowing( client );
    }

    protected void showAnchoredClient( DTClient client )
    {
        // This only acts on an anchored dockable tear-off. The window is given the anchored bounds
        // before it is made visible.
        if( client.isDockableTearOff() && isClientAnchored( client ) )
        {
            Window wind = SwingUtilities.windowForComponent( client.getComponent() );
            if( wind != null )
            {
                wind.setBounds( client.getAnchoredBounds() );
                wind.setVisible( true );
            }
        }
    }

    protected void hideAnchoredClient( DTClient client )
    {
        if( client.isDockableTearOff() && isClientAnchored( client ) )
        {
            Window wind = SwingUtilities.windowForComponent( client.getComponent() );
            if( wind != null )
            {
                wind.setVisible( false );
            }
        }
    }

    protected boolean isAnchoredClientShowing( DTClient client )
    {
        Window tearOffWind = null;
        if( client.isDockableTearOff() && isClientAnchored( client ) )
        {
            tearOffWind = SwingUtilities.windowForComponent( client.getComponent() );
        }
        return ( tearOffWind != null && tearOffWind.isVisible() );
    }

    protected void setClientAnchored( DTClient client, boolean anchored )
    {
        // Nothing changes unless the client is a showing dockable tear-off whose anchored state
        // differs from the request. A docked client is anchored by undocking it; a request to
        // unanchor a docked client does nothing. An undocked client's window is treated as a
        // DTOnTopWindow.
        if( client.isDockableTearOff() && client.isShowing() && 
            isClientAnchored( client ) != anchored )
        {
            if( client.getLocation().isDocked() )
            {
                if( anchored )
                {
                    setClientDocked( client, false );
                }
            }
            else
            {
                Window wind = SwingUtilities.windowForComponent( client.getComponent() );
                ( (DTOnTopWindow)wind ).setAnchored( anchored );
            }
        }
    }

    public boolean isClientUnfurled( Component component )
    {
        if( component == null )
        {
            return false; 
        }
        return isClientUnfurled( fComponentToClientMap.get( component ) );
    }

    public boolean isClientUnfurled( String title )
    {
        return isClientUnfurled( getDTClient( title ) );
    }

    public boolean isClientUnfurled( String title, String groupName )
    {
        return isClientUnfurled( getDTClient( title, groupName ) );
    }

    protected boolean isClientUnfurled( final DTClient client )
    {
        return syncCall( new CallableWrapper<Boolean>() {
            public Boolean call()
            {
                if( client == null )
                {
                    return false;
                }
                DTLocation location = client.getLocation();
                // Unfurled only when the container is a DTBorderContainer whose unfurled occupant
                // is this very client.
                return ( location != null && location.getContainer() instanceof DTBorderContainer && 
                         ( ( (DTBorderContainer)location.getContainer() ).getUnfurledOccupant() ) == client );
            }
        } );
    }

    public boolean hasClient( Component component )
    {
        return component == null ? false : fComponentToClientMap.get( component ) != null;
    }

    public boolean hasClient( String title )
    {
        return getDTClient( title ) != null;
    }

    public boolean hasClient( String title, String groupName )
    {
        return getDTClient( title, groupName ) != null;
    }

    public boolean hadClient( String title )
    {
        return getFormerClient( title, "AnyGroup" ) != null;
    }

    public boolean hadClient( String title, String groupName )
    {
        return getFormerClient( title, groupName ) != null;
    }

    public Component getSelected()
    {
        DTClient client = getSelectedClient();
        return client == null ? null : client.getComponent();
    }

    public Component getSelectedInGroup( String groupName )
    {
        // Returns null when the selected client belongs to a group other than the one named.
        DTClient client = getSelectedClient();
        return client == null || client.getGroup() != getGroup( groupName ) ? null
                : client.getComponent();
    }

    public Component getLastDocumentSelectedInGroup( final String groupName )
    {
        // An unknown group name returns null without querying any client.
        final DTGroup group = getGroup( groupName );
        if( group == null )
        {
            return null;
        }
        return syncCall( new CallableWrapper<Component>() {
            public Component call()
            {
                DTClient result = group.getMostRecentlySelected( true );
                return result == null ? null : result.getComponent();
            }
        } );
    }

    public DTFrame getContainingFrame( Component component )
    {
        if( component == null )
        {
            return null; 
        }
        DTClient client = fComponentToClientMap.get( component );
        if( client == null )
        {
            return null;
        }
        DTLocation loc = getClientLocation( client );
        return loc == null ? null : loc.getFrame();
    }

    public String getTitle( Component component )
    {
        if( component == null )
        {
            return null; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        return client == null ? null : client.getTitle();
    }

    public String getShortTitle( Component component )
    {
        if( component == null )
        {
            return null; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        return client == null ? null : client.getShortTitle();
    }

    public void setClientLocation( Component component, DTLocation loc )
    {
        if( component == null )
        {
            return; 
        }    
        DTClient client = fComponentToClientMap.get( component );
        if( client == null && !fRestoringLayout )
        {
            // Fall back to the client currently being created
            client = fClientBeingCreated;
        }
        // Store a copy, separate from the location the caller holds
        fDeferredFacade.setClientLocation( client, DTLocation.clone( loc ) );
    }

    public void setClientLocation( String title, DTLocation loc )
    {
        setClientLocation( title, "AnyGroup", loc );
    }

    public void setClientLocation( String title, String groupName,
                                   DTLocation loc )
    {
        DTClient client = getDTClient( title, groupName );
        // The location is cloned here too, so the stored value is separate from the caller's.
        fDeferredFacade.setClientLocation( client, DTLocation.clone( loc ) );
    }

    public DTLocation getClientLocation( Component component )
    {
        if( component == null )
        {
            return null; 
        }
        DTClient client = fComponentToClientMap.get( component );
        if( client == null )
        {
            return null;
        }

        // The caller gets a detached copy, not the client's own location.
        return cloneLocation( getClientLocation( client ) );
    }

    public DTLocation getClientLocation( String title )
    {
        DTClient client = getDTClient( title );
        if( client == null )
        {
            return null; 
        }
        return cloneLocation( getClientLocation( client ) );
    }

    /**
     * Null passes through. The copy has its frame and container cleared, so changing it does not
     * affect the client.
     */
    private DTLocation cloneLocation( DTLocation loc )
    {
        if( loc != null )
        {
            loc = DTLocation.clone( loc );
            loc.setFrame( null );
            loc.setContainer( null );
        }
        return loc;
    }

    /**
     * This returns the client's live location, not a copy; the public overloads copy it through
     * cloneLocation.
     */
    DTLocation getClientLocation( final DTClient client )
    {
        return syncCall( new CallableWrapper<DTLocation>() {
            public DTLocation call()
            {
                return client.getLocation();
            }
        } );
    }



    DTLocation getLastUndockedLocation(final DTClient client)
    {
        return syncCall(new CallableWrapper<DTLocation>()
        {
            @Override
            public DTLocation call()
            {
                return client.getLastUndockedLocation();
            }
        });
    }

    /**
     * Sets whether the given singleton is enabled or disabled. Mirrors
     * Component.isEnabled(), except that there are no ancestors to be affected.
     * Does nothing for non-singletons.
     *
     * @param component The client.
     * @param enabled   True to enable, false to disable.
     */
    public void setClientEnabled(Component component, boolean enabled)
    {
        if (component == null)
        {
            return;
        }
        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return;
        }
        fDeferredFacade.setClientEnabled(client, enabled);
    }


    /**
     * Sets whether the given singleton is enabled or disabled. Mirrors
     * Component.isEnabled(), except that there are no ancestors to be affected.
     * Does nothing if client unknown or not singleton.
     *
     * @param id      Client ID.
     * @param enabled True to enable, false to disable.
     */
    public void setClientEnabled(String id, boolean enabled)
    {
        DTClient client = getDTClient(id);
        if (client == null)
        {
            return;
        }
        fDeferredFacade.setClientEnabled(client, enabled);
    }

    @DeferredFacadeMethod
    void setClientEnabled(DTClient client, boolean enabled)
    {
        // Non-singletons are ignored, as described for the public overloads.
        if (client.isSingleton())
        {
            client.setEnabled(enabled);
        }
    }

    /**
     * Returns whether a client is enabled. Mirrors
     * Component.isEnabled(), except that there is no effect of ancestors.
     * Returns false for an unknown client.
     *
     * @param component Client
     * @return True if client is enabled, false otherwise.
     */
    public boolean isClientEnabled(Component component)
    {
        DTClient client = fComponentToClientMap.get(component);
        if (client == null)
        {
            return false;
        }
        return isClientEnabled(client);
    }


    /**
     * Returns whether a client is enabled. Mirrors
     * Component.isEnabled(), except that there is no effect of ancestors.
     * Returns false if ID does not resolve to a client.
     *
     * @param id Client
     * @return True if client is enabled, false otherwise.
     */
    public boolean isClientEnabled(String id)
    {
        DTClient client = getDTClient(id);
        if (client == null)
        {
            return false;
        }
        return isClientEnabled(client);
    }

    boolean isClientEnabled(final DTClient client)
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return client.isEnabled();
            }
        });
    }

    /**
     * Returns the insets of the internal frame around a client, including the
     * title bar height when the title bar is visible.
     */
    public Insets getInternalFrameInsets(Component component)
    {
        if (component == null)
        {
            return null;
        }
        // An unmapped component gives a null client, and the private overload then returns null.
        final DTClient client = fComponentToClientMap.get(component);

        return syncCall(new CallableWrapper<Insets>()
        {
            @Override
            public Insets call()
            {
                return getInternalFrameInsets(client);
            }
        });

    }

    private Insets getInternalFrameInsets(DTClient client)
    {
        if (client == null)
        {
            return null;
        }
        DTInternalFrame internalFrame = client.getInternalFrame();
        if (internalFrame == null)
        {
            return null;
        }

        Insets result = internalFrame.getInsets();

        // Add the height of the visible title bar to the top inset.
        if (internalFrame.isTitleBarVisible())
        {
            // Example: frame insets with top 4 and a visible title bar of preferred height 20 give
            // top 24. With the title bar hidden, top stays 4.
            DTTitleBar bar = internalFrame.getTitleBar();
            assert bar != null;
            result.top += bar.getPreferredSize().height;
        }
        return result;
    }

    /**
     * Hides a client on the Desktop.
     */
    public void hideClient(Component component)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        fDeferredFacade.hideClient(client);
    }

    /**
     * Hides a client on the Desktop. Any group implied.
     */
    public void hideClient(String clientName)
    {
        hideClient(clientName, "AnyGroup");
    }

    /**
     * Hides a client on the Desktop in a given group.
     */
    public void hideClient(String clientName, String group)
    {
        DTClient client = getDTClient(clientName, group);
        fDeferredFacade.hideClient(client);
    }

    /**
     * Closes a client on the Desktop.
     */
    public void closeClient(Component component)
    {
        if (component == null)
        {
            return;
        }

        DTClient client = fComponentToClientMap.get(component);
        fDeferredFacade.closeClient(client);
    }

    /**
     * Closes the given client, looked up in any group.
     *
     * @param clientName Singleton which to close.
     */
    public void closeClient(String clientName)
    {
        closeClient(clientName, "AnyGroup");
    }


    /**
     * Closes the given client, looked up in the given group.
     */
    public void closeClient(String clientName, String group)
    {
        DTClient client = getDTClient(clientName, group);
        fDeferredFacade.closeClient(client);
    }

    @DeferredFacadeMethod
    protected void closeClient(DTClient client)
    {
        client.attemptClose();
    }

    public String getGroup(Component component)
    {
        if (component == null)
        {
            return null;
        }

        DTClient client = fComponentToClientMap.get(component);
        return (client == null) ? null : client.getGroupName();
    }

    /**
     * Returns the group name of the client with the given ID, or null if unknown.
     */
    public String getClientGroup(String clientId)
    {
        DTClient client = getDTClient(clientId);
        return (client == null) ? null : client.getGroupName();
    }

    /**
     * Useful for use in custom access menus.
     *
     * @return The title of each group.
     */
    public String[] getGroupTitles()
    {
        // Holding fGroups keeps size() and the following get(i) consistent. Without it, a removal
        // between them could raise ArrayIndexOutOfBoundsException.
        synchronized (fGroups)
        {
            int nGroups = fGroups.size();
            String[] titles = new String[nGroups];
            for (int i = 0; i < nGroups; i++)
            {
                titles[i] = fGroups.get(i).getTitle();
            }
            return titles;
        }
    }

    /**
     * Whether a group with the given name exists.
     *
     * @param name The name of the group.
     */
    public boolean hasGroup(String name)
    {
        return getGroup(name) != null;
    }

    /**
     * Whether a group with the given name is a former (removed guest) group.
     */
    public boolean hadGroup(String name)
    {
        return getFormerGroup(name) != null;
    }

    /**
     * Adds a group described by the property provider, or gives an existing group
     * without a provider this one.
     */
    public void addGroup(DTGroupPropertyProvider propertyProvider)
    {

        // Prefer name to title here.
        String name = (String) propertyProvider.getGroupProperty(DTGroupProperty.NAME);
        if (name == null)
        {
            name = (String) propertyProvider.getGroupProperty(DTGroupProperty.TITLE);
        }

        DTGroup group = getGroup(name);
        if (group == null)
        {
            group = new DTGroup(this, propertyProvider, fMainFrame);
            addGroup(group);
        }
        else if (group.getPropertyProvider() == null)
        {
            group.setPropertyProvider(propertyProvider);
        }
    }

    /**
     * Shows the given group, creating it first with addGroup(name) if it does
     * not exist yet.
     *
     * @param groupName Named group (either existing or just created by addGroup).
     * @param inFront          Whether we should move the group to the front.
     */
    public void showGroup(String groupName, boolean inFront)
    {
        // The show, dock, minimize, maximize, location, arrangement and tiling setters, and
        // addGroupListener, create a missing group. Close, remove, front, enable and the queries
        // never create one.
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            group = addGroup(groupName);
        }
        fDeferredFacade.setGroupShowing(group, true, null, inFront);
    }

    /**
     * Closes the group, docked or not. Equivalent to closeGroup(groupName, false, true).
     *
     * @param groupName The name of the group to close.
     */
    public void closeGroup(String groupName)
    {
        closeGroup(groupName, false, true);
    }

    /**
     * Closes the given group.
     *
     * @param groupName      The name of the group to close.
     * @param dockedOnly     Close only docked portion of the group.
     * @param checkIsAllowed Check with closeFrame or closePlaypen (as needed).
     */
    public void closeGroup(String groupName, boolean dockedOnly, boolean checkIsAllowed)
    {
        DTGroup group = getGroup(groupName);
        // Nothing to do if the group has already been removed
        if (group != null)
        {
            fDeferredFacade.closeGroup(group, dockedOnly, checkIsAllowed);
        }
    }

    @DeferredFacadeMethod
    void closeGroup(DTGroup group, boolean dockedOnly, boolean checkIsAllowed)
    {
        DTCloseTransaction transaction;
        if (dockedOnly)
        {
            transaction = group.getCloseDockedTransaction(checkIsAllowed);
        }
        else
        {
            transaction = group.getCloseAllTransaction(checkIsAllowed);
        }
        // The done listener is attached only when checkIsAllowed is true. Without it, starting the
        // transaction does not hide the group or mark it closed through this class.
        if (checkIsAllowed)
        {
            transaction.setDoneListener(new GroupCloseDoneListener(group));
        }
        transaction.start();
    }

    /**
     * Runs when a close transaction finishes. The group is hidden and marked closed only if the
     * close succeeded. A refused close leaves it exactly as it was.
     */
    class GroupCloseDoneListener implements DTCloseTransaction.DoneListener
    {
        private DTGroup fGroup;
        private boolean fRemove;

        GroupCloseDoneListener(DTGroup group)
        {
            fGroup = group;
        }

        /**
         * With remove true, a successful close also removes the group. The one-argument
         * constructor leaves fRemove false, which only closes it.
         */
        GroupCloseDoneListener(DTGroup group, boolean remove)
        {
            fGroup = group;
            fRemove = remove;
        }

        @Override
        public void closeTransactionDone(boolean closeOK)
        {
            if (closeOK)
            {
                setGroupShowing(fGroup, false, null, false);
                fGroup.setClosed();
                if (fRemove)
                {
                    removeGroup(fGroup);
                }
            }
        }
    }

    /**
     * Closes the group and then removes it from the Desktop.
     *
     * @param groupName Group to remove.
     */
    public void removeGroup(String groupName)
    {
        removeGroup(groupName, false);
    }

    public void removeGroup(String groupName, boolean immediately)
    {
        DTGroup group = getGroup(groupName);
        if (group != null)
        {
            fDeferredFacade.removeGroup(group, immediately);
        }
    }

    /**
     * With immediately true, start() is never called and the listener is invoked directly with
     * closeOK true. The group is then always hidden, marked closed and removed. Otherwise removal
     * waits for the transaction's verdict.
     */
    @DeferredFacadeMethod
    void removeGroup(DTGroup group, boolean immediately)
    {
        DTCloseTransaction transaction;
        transaction = group.getCloseAllTransaction(true);
        DTCloseTransaction.DoneListener listener = new GroupCloseDoneListener(group, true);
        if (immediately)
        {
            transaction.close();
            listener.closeTransactionDone(true);
        }
        else
        {
            transaction.setDoneListener(listener);
            transaction.start();
        }
    }

    /**
     * Tears a group down fully. Its clients go first, then its registrations, then its membership
     * in fGroups. The group is flushed last, after nothing else refers to it.
     */
    protected void removeGroup(DTGroup group)
    {
        // Copy the singletons, since removing clients modifies the group
        List singletons = group.getSingletons();

        DTClient[] clients = new DTClient[singletons.size()];
        singletons.toArray(clients);

        // Iterates the copied array. removeClient changes the group's own list, so walking that
        // list directly would see it shift during the loop.
        for (DTClient client : clients)
        {
            removeClient(client);
        }

        fNotifyingGroups.remove(group);

        // Stop managing its visibility on menu bar, etc
        fLayoutSaveManager.removeGroup(group);
        // The select action is unregistered only when the toolstrip is in use. The tab context is
        // removed whenever a registry exists.
        if (useToolstrip())
        {
            fActionManager.removeAction(group.getSelectAction());
        }
        if (fToolstripRegistry != null)
        {
            fToolstripRegistry.removeTabContext(group.getName());
        }

        fGroups.remove(group);

        // Remember guests, except session guests, as former groups
        if (group.isGuest() && !group.isSessionGuest())
        {
            // fFormerGroups is a plain HashSet, so every access takes its monitor.
            synchronized (fFormerGroups)
            {
                fFormerGroups.add(group);
            }
        }

        // Detach the group base from this desktop
        DTGroupBase groupBase = group.getGroupBase();
        if (groupBase != null)
        {
            // Clears the base's back-reference, so a removed group no longer points at this
            // desktop.
            groupBase.setParentDesktop(null);
        }
        removePendingListener(group);
        group.flush();
    }

    /**
     * Whether a group is showing (independently of whether it has clients).
     */
    public boolean isGroupShowing(String name)
    {
        final DTGroup group = getGroup(name);
        return syncCall(new CallableWrapper<Boolean>()
        {
            public Boolean call()
            {
                // "Showing" here means having a current location. An unknown group is never
                // showing.
                return group != null && group.getLocation() != null;
            }
        });
    }

    /**
     * Brings a group to the front.
     * Can move frames forward.
     *
     * @param nameOfGroup Group to bring up.
     */
    public void groupToFront(String nameOfGroup)
    {
        DTGroup group = getGroup(nameOfGroup);

        if (group != null)
        {

            fDeferredFacade.toFront(group, DTContainer.Scope.FRAME);
        }
    }

    /**
     * Causes a group to be docked or undocked.
     *
     * @param name   The group to affect.
     * @param docked True for docked, false for undocked.
     */
    public void setGroupDocked(String name, boolean docked)
    {
        DTGroup group = getGroup(name);
        if (group == null)
        {
            group = addGroup(name);
        }
        fDeferredFacade.setGroupDocked(group, docked);
    }

    /**
     * Whether a group is docked (according to its own concept of docking).
     * Returns true if no such group.
     *
     * @param name The group to query.
     * @return Docked or not.
     */
    public boolean isGroupDocked(String name)
    {
        final DTGroup group = getGroup(name);

        return syncCall(new CallableWrapper<Boolean>()
        {
            public Boolean call()
            {
                // An unknown group reports as docked.
                return group == null || isGroupDocked(group);
            }
        });
    }

    /**
     * Causes a group to have all its clients docked.
     *
     * @param name The group whose clients are to dock.
     */
    public void dockAllInGroup(String name)
    {
        DTGroup group = getGroup(name);
        if (group == null)
        {
            group = addGroup(name);
        }

        fDeferredFacade.dockAllInGroup(group);
    }

    /**
     * Shorthand for setting group minimized without knowing about the first singleton.
     *
     * @param groupName
     * @param minimized
     */
    public void setGroupMinimized(String groupName, boolean minimized)
    {
        setGroupMinimized(groupName, minimized, -1);
    }

    /**
     * Minimizes or unminimizes the named group.
     *
     * @param groupName
     * @param minimize
     */
    public void setGroupMinimized(String groupName, boolean minimize, int singletonIndex)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            group = addGroup(groupName);
        }

        fDeferredFacade.setGroupMinimized(group, minimize, singletonIndex);
    }

    /**
     * Minimizing also hides the group's on-top singletons, and unminimizing shows them again. The
     * two states are always set together.
     */
    @DeferredFacadeMethod
    protected void setGroupMinimized(DTGroup group, boolean minimize, int singletonIndex)
    {
        setOccupantMinimized(group, minimize, singletonIndex);

        // Set visibility of its onTop singletons.
        boolean visible = !minimize;
        group.setOnTopSingletonsVisible(visible);
    }

    /**
     * @param groupName
     * @return true when the group's current (or last) location is minimized.
     */
    public boolean isGroupMinimized(String groupName)
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                DTGroup group = getGroup(groupName);
                return group != null && isGroupMinimized(group);
            }
        });
    }

    /**
     * Falls back to the last location when the group is not showing, so a hidden group still
     * reports the state it had. This is false when neither location exists.
     */
    protected boolean isGroupMinimized(DTGroup group)
    {
        DTLocation loc = group.getLocation();
        if (loc == null)
        {
            loc = group.getLastLocation();
        }
        return loc != null && loc.isMinimized();
    }

    /**
     * Maximizes or unmaximizes the named group.
     *
     * @param groupName
     * @param maximize
     */
    public void setGroupMaximized(String groupName, boolean maximize)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            group = addGroup(groupName);
        }
        fDeferredFacade.setGroupMaximized(group, maximize);
    }

    @DeferredFacadeMethod
    protected void setGroupMaximized(DTGroup group, boolean maximize)
    {
        setOccupantMaximized(group, maximize);
    }

    /**
     * @param groupName
     * @return true when the group's current (or last) location is maximized.
     */
    public boolean isGroupMaximized(String groupName)
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                DTGroup group = getGroup(groupName);
                return group != null && isGroupMaximized(group);
            }
        });
    }

    /**
     * Same fallback as isGroupMinimized. Current location first, then last location, false when
     * neither exists.
     */
    protected boolean isGroupMaximized(DTGroup group)
    {
        DTLocation loc = group.getLocation();
        if (loc == null)
        {
            loc = group.getLastLocation();
        }
        return loc != null && loc.isMaximized();
    }

    /**
     * @param groupName
     * @return true when the group is in a sliding-out drawer, docked and unfurled.
     *         Will return false for frame groups.
     */
    public boolean isGroupUnfurled(String groupName)
    {
        // Copied into a final local so the anonymous class can capture it.
        final String myGroupName = groupName;
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                DTGroup group = getGroup(myGroupName);
                if (group == null)
                {
                    return false;
                }
                DTLocation loc = group.getLocation();
                // True only when the group sits in a DTBorderContainer and is that container's
                // unfurled occupant. Frame groups and undocked groups give false.
                return loc != null && loc.getContainer() instanceof DTBorderContainer &&
                       ((DTBorderContainer) loc.getContainer()).getUnfurledOccupant() == group;
            }
        });
    }

    /**
     * Find out which group is selected.
     *
     * @return the name of the selected group.
     */
    public String getSelectedGroup()
    {
        // Iterating a Vector without its lock throws ConcurrentModificationException if another
        // thread changes it. Returns the first selected group, or null when none is selected.
        synchronized (fGroups)
        {
            for (DTGroup group : fGroups)
            {
                if (group.isSelected())
                {
                    return group.getName();
                }
            }
        }
        return null;
    }

    public boolean isGroupSelected(String groupName)
    {
        final String myGroupName = groupName;
        return syncCall(new CallableWrapper<Boolean>()
        {
            @Override
            public Boolean call()
            {
                DTGroup group = getGroup(myGroupName);
                return group != null && group.isSelected();
            }
        });
    }

    /**
     * Sets the location of a group, creating the group if needed. A group that was
     * showing is moved, docked or undocked to match the new location.
     */
    public void setGroupLocation(String groupName, DTLocation loc)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            group = addGroup(groupName);
        }
        fDeferredFacade.setGroupLocation(group, DTLocation.clone(loc));
    }

    /**
     * Applies a location according to the group's current state: never shown, docked, or floating.
     * Of the docked kinds, only DTNestedLocation and DTBorderLocation have an effect. Any other
     * docked location is ignored in every branch.
     */
    @DeferredFacadeMethod
    void setGroupLocation(DTGroup group, DTLocation newLocation)
    {
        // This is read before the null check. A null newLocation still returns without changing
        // anything.
        DTLocation location = group.getLocation();

        if (newLocation == null)
        {
            // Ignore this request if new location is null
            return;
        }

        if (location == null)
        {
            // This group hasn't yet been shown. If the new location is true-docked,
            // we just cache it. If it is floating, we'll force the group to the top level.
            if (!newLocation.isDocked() || !group.isDockable())
            {
                group.setContainingFrame(null);
                group.setLastUndockedLocation(newLocation);
            }
            else if (newLocation instanceof DTNestedLocation || newLocation instanceof DTBorderLocation)
            {
                // The group is only placed in the main frame and given a cached docked location.
                // It is not shown here.
                group.setContainingFrame(fMainFrame);
                group.setLastDockedLocation(newLocation);
            }
        }
        else if (location.isDocked())
        {
            // docked group - if the new location is true-docked, we hide the group and re-show it
            // with the new location. Otherwise, we cache the floating location and undock the group
            if (!newLocation.isDocked() || !group.isDockable())
            {
                group.setLastUndockedLocation(newLocation);
                setGroupDocked(group, false);
            }
            else if (newLocation instanceof DTNestedLocation || newLocation instanceof DTBorderLocation)
            {
                // Hiding first, then showing at newLocation, moves a docked group. Showing alone
                // would not relocate a group that is already showing.
                setGroupShowing(group, false, null, false);
                setGroupShowing(group, true, newLocation, false);
            }
        }
        else
        {
            // floating group - if the new location is floating, we pass its bounds down
            // otherwise we cache it and force the group to be docked
            if (!newLocation.isDocked())
            {
                // A floating group takes new bounds only when it has a frame. With no frame the
                // request has no effect.
                DTFrame frame = location.getFrame();
                if (frame != null)
                {
                    frame.setBounds(newLocation.getFrameBounds());
                }
            }
            else if (newLocation instanceof DTNestedLocation || newLocation instanceof DTBorderLocation)
            {
                // The docked location is cached before docking, so setGroupDocked finds it and
                // uses it.
                group.setLastDockedLocation(newLocation);
                setGroupDocked(group, true);
            }
        }
    }

    /**
     * Get the location of a group, or null if unrecorded.
     */
    public DTLocation getGroupLocation(String groupName)
    {
        final DTGroup group = getGroup(groupName);
        if (group == null)
        {
            return null;
        }
        return cloneLocation(syncCall(new CallableWrapper<DTLocation>()
        {
            public DTLocation call()
            {
                return group.getLocation();
            }
        }));
    }

    /**
     * Sets whether the given group is enabled or disabled. Mirrors
     * Component.isEnabled(), except that there are no ancestors to be affected.
     * Does nothing for groups that may have heavyweight content.
     *
     * @param groupName The group.
     * @param enabled   True to enable, false to disable.
     */
    public void setGroupEnabled(String groupName, boolean enabled)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // The group hasn't been created.
            return;
        }
        fDeferredFacade.setGroupEnabled(group, enabled);
    }

    @DeferredFacadeMethod
    void setGroupEnabled(DTGroup group, boolean enabled)
    {
        if (!group.mayHaveHeavyContent())
        {
            // Groups that may hold heavyweight content keep their current enabled state.
            group.setEnabled(enabled);
        }
    }

    /**
     * Returns whether a given group is enabled.
     * Mirrors Component.isEnabled(), except that there are no ancestors to be affected.
     * Returns false if no such group.
     *
     * @param groupName The group.
     * @return True if group is enabled, false otherwise.
     */
    public boolean isGroupEnabled(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            return false;
        }
        return isGroupEnabled(group);
    }

    boolean isGroupEnabled(final DTGroup group)
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            public Boolean call()
            {
                return group.isEnabled();
            }
        });
    }

    /**
     * Closes all the group's singletons, saving their state
     * for later reactivation.
     *
     * @param groupName Group whose singletons are to be closed.
     */
    public void closeGroupSingletons(String groupName)
    {
        final DTGroup group = getGroup(groupName);
        if (group != null)
        {
            // Saving must come before closing, or restoreGroupSingletons would have nothing to
            // reactivate. Both steps run in one deferred Runnable.
            deferredCall(new Runnable()
            {
                @Override
                public void run()
                {
                    group.saveSingletonState();
                    group.closeSingletons();
                }
            });
        }
    }

    /**
     * Reactivates the group's singletons from their saved state.
     *
     * @param groupName Group whose singletons are to be reactivated.
     */
    public void restoreGroupSingletons(String groupName)
    {
        final DTGroup group = getGroup(groupName);
        if (group != null)
        {
            deferredCall(new Runnable()
            {
                @Override
                public void run()
                {
                    group.restoreSingletons();
                }
            });
        }
    }

    /**
     * Adds a listener to the named group, creating the group if needed.
     */
    public void addGroupListener(String groupName, DTGroupListener listener)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // No group yet.  Let's make one anyway.
            group = addGroup(groupName);
        }
        group.addListener(listener);
    }

    /**
     * Remove a group listener
     */
    public void removeGroupListener(String groupName, DTGroupListener listener)
    {
        DTGroup group = getGroup(groupName);
        if (group != null)
        {
            // Removing from an unknown group does nothing and does not create it.
            group.removeListener(listener);
        }
    }

    /**
     * Figure out which frame hosts this group's occupants.
     */
    public DTFrame getFrameContainingGroup(String groupName)
    {
        DTGroup group = getGroup(groupName);
        // A group that is not showing has no containing frame, so this returns null without
        // calling syncCall.
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        return syncCall(new CallableWrapper<DTFrame>()
        {
            public DTFrame call()
            {
                return group.getContainingFrame();
            }
        });
    }

    /**
     * Returns the document container ("playpen") with documents in the given group, or null if
     * the group has none.
     *
     * @param groupName Group to sweep.
     * @return The document container of the group, or null.
     */
    public Container getGroupContainer(String groupName)
    {
        DTGroup group = getGroup(groupName);
        // Returns null when the group is unknown, not showing, or has no document container.
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        return syncCall(new CallableWrapper<Container>()
        {
            public Container call()
            {
                return group.hasDocumentContainer() ? getDocumentContainer(group) : null;
            }
        });
    }

    /**
     * Gets the insets (in pixels) from the edges of the given group to the edges of the tab list
     * in the documents. Used for aligning auxiliary controls.
     */
    public Insets getGroupContainerInsets(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        final DTGroup finalGroup = group;
        DTDocumentContainer container =
                syncCall(new CallableWrapper<DTDocumentContainer>()
                {
                    public DTDocumentContainer call()
                    {
                        return finalGroup.hasDocumentContainer() ? getDocumentContainer(finalGroup) : null;
                    }
                });
        return container != null ? container.getTabsInsets() : null;
    }

    /**
     * Useful when a Desktop client (like the documents of that group) want to have a Close command in the menu bar.
     * <p/>
     * It's programmed directly to the DTDocumentContainer, so it isn't subject to reprogramming by the client.
     *
     * @param groupName The name by which caller wishes to look up the group.
     * @return Something that when performed will "press the button" that closes the selected subdocument
     *         in the document container in this group.
     */
    public Action getGroupCloseSelectAction(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        return getGroupCloseSelectAction(group);
    }

    protected Action getGroupCloseSelectAction(DTGroup group)
    {
        return group.hasDocumentContainer() ?
               getDocumentContainer(group).getCloseSelectAction() :
               null;
    }

    /**
     * Returns the drop target of the group's document container, or null.
     */
    public DropTarget getGroupDropTarget(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null || group.getLocation() == null)
        {
            return null;
        }
        DTDocumentContainer container = getDocumentContainer(group);
        return container != null ? container.getDropTarget() : null;
    }


    // Returns the document arrangement of the group, 1 if there is no such group.
    public int getDocumentArrangement(String groupName)
    {
        DTGroup group = getGroup(groupName);
        // An unknown group reports arrangement 1. This matches getDocumentTileCount, which also
        // answers 1 for arrangement 1.
        if (group == null)
        {
            return 1; // By default.
        }
        final DTGroup finalGroup = group;
        return syncCall(new CallableWrapper<Integer>()
        {
            public Integer call()
            {
                return getDocumentArrangement(finalGroup);
            }
        });
    }

    // Returns the tiled dimension of the group's documents.
    public Dimension getDocumentTiledDimension(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // An unknown group reports a 1 x 1 tiled dimension.
            return new Dimension(1, 1); // By default, for absent.
        }
        final DTGroup finalGroup = group;
        return syncCall(new CallableWrapper<Dimension>()
        {
            public Dimension call()
            {
                return getDocumentTiledDimension(finalGroup);
            }
        });
    }

    // This not only sets the arrangement, it also configures the arrangement.
    // Creates the group if it doesn't exist yet.
    public void setDocumentArrangement(String groupName, int arrangement, Dimension dimension)
    {
        DTGroup group = null;
        // A null name is not looked up. The group stays null and is passed on unchanged.
        if (groupName != null)
        {
            group = getGroup(groupName);
            if (group == null)
            {
                group = addGroup(groupName);
            }
        }

        fDeferredFacade.setDocumentArrangement(group, arrangement, dimension);
    }


    @DeferredFacadeMethod
    protected void setDocumentArrangement(DTGroup group, int arrangement, Dimension gridDimensions)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null)
        {
            container.setArrangement(arrangement, gridDimensions);
        }
    }

    /**
     * In cases where the group has a current tiling (and therefore is not tabbed),
     * returns how many clients are currently tiled.
     *
     * @param groupName
     * @return 1 for tabbed groups, otherwise the number of clients in the group's
     *         tiling.
     */
    public int getDocumentTileCount(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // Don't know any group by that name.
            return 1;
        }
        final DTGroup finalGroup = group;
        return syncCall(new CallableWrapper<Integer>()
        {
            public Integer call()
            {
                return getDocumentTileCount(finalGroup);
            }
        });
    }

    protected int getDocumentTileCount(DTGroup group)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        // Both a missing container and arrangement 1 give a count of 1. Only other arrangements
        // ask the container.
        if (documentContainer == null || documentContainer.getArrangement() == 1)
        {
            return 1;
        }
        else
        {
            return documentContainer.getTileCount();
        }
    }


    /**
     * Returns the current tiling of the group's documents, or null if there
     * is no such group.
     *
     * @param groupName Name of group.
     * @return Current layout.
     */
    public Object getDocumentTiling(String groupName)
    {
        DTGroup group = getGroup(groupName);
        if (group == null)
        {
            return null;
        }
        final DTGroup finalGroup = group;
        return syncCall(new CallableWrapper<Object>()
        {
            public Object call()
            {
                return getDocumentTiling(finalGroup);
            }
        });
    }

    /**
     * Returns the tiling of the group's document container, or null if it has none.
     */
    protected Object getDocumentTiling(final DTGroup group)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container == null)
        {
            return null;
        }
        return container.getTiling();
    }

    /**
     * Sets the tiling of the group's documents, creating the group if needed.
     */
    public void setDocumentTiling(String name, Object mouldable)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentTiling(group, mouldable);
    }


    @DeferredFacadeMethod
    protected void setDocumentTiling(DTGroup group, Object mouldable)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null)
        {
            container.setTiling(mouldable);
        }
    }


    /**
     * Gets a listing of the current contents of the tile layout. Returns an empty
     * array if there is no tiling.
     *
     * @param groupName Group to sweep.
     * @return The tile array, where null indicates absence of a tile, and a string the name of the client.
     */
    public String[][] getTileOccupancy(String groupName)
    {
        Object rootElement = getDocumentTiling(groupName);
        if (rootElement != null)
        {
            // Never returns null. No tiling gives a zero-length array.
            return DTDocumentContainer.getOccupancyFromTiling(rootElement);
        }
        return new String[0][];
    }


    /**
     * Cascades windows to improve their visibility.
     */
    public void cascadeDockedDocuments(String groupName)
    {
        DTGroup group = null;
        if (groupName != null)
        {
            group = getGroup(groupName);
        }

        if (group != null)
        {
            fDeferredFacade.cascadeDockedDocuments(group);
        }
    }

    @DeferredFacadeMethod
    protected void cascadeDockedDocuments(DTGroup group)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null)
        {
            container.cascadeDocuments();
        }
    }

    /**
     * Minimizes the docked documents of the group.
     */
    public void minimizedDockedDocuments(String groupName)
    {
        DTGroup group = null;
        if (groupName != null)
        {
            group = getGroup(groupName);
        }

        if (group != null)
        {
            fDeferredFacade.minimizeDockedDocuments(group);
        }
    }

    @DeferredFacadeMethod
    protected void minimizeDockedDocuments(DTGroup group)
    {
        DTDocumentContainer container = getDocumentContainer(group);
        if (container != null)
        {
            container.minimizeDocuments();
        }
    }

    /**
     * Have a peek at the column width arrangement.
     *
     * @param groupName Group whose client layout to peek at.
     * @return Column widths; a single full-width column if there is no such group.
     */
    public float[] getDocumentColumnWidths(String groupName)
    {
        final DTGroup group = getGroup(groupName);
        if (group == null)
        {
            // An unknown group reports a single column with width 1.0.
            return new float[]{1.0f};
        }
        return syncCall(new CallableWrapper<float[]>()
        {
            public float[] call()
            {
                return getDocumentColumnWidths(group);
            }
        });
    }


    /**
     * This Runnable carries the saveLayout choice from an off-thread close into the close that
     * runs on the event thread.
     */
    private class DeferredCloser implements Runnable
    {
        boolean fSaveLayout;
        DeferredCloser(boolean b)
        {
            fSaveLayout = b;
        }
        public void run()
        {
            close(fSaveLayout);
        }
    }








    protected float[] getDocumentColumnWidths(DTGroup group)
    {
        float[] widths;

        DTDocumentContainer documentContainer = getDocumentContainer(group);
        // With no container, or with arrangement 1, the result is a single full-width column, {1}.
        if (documentContainer == null || documentContainer.getArrangement() == 1)
        {
            widths = new float[] { 1 };
        }
        else
        {
            widths = documentContainer.getColumnWidths();
        }

        return widths;
    }

    /**
     * Specifies the relative column widths of the document container
     * in the named group. The group is created if it does not exist.
     *
     * @param name identifier for the DTGroup instance to modify
     * @param widths the relative widths to use
     */
    public void setDocumentColumnWidths(final String name, final float[] widths)
    {
        // A non-null name that matches no group creates the group, so the deferred call always has
        // a group to work on. A null name passes a null group through.
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentColumnWidths(group, widths);
    }

    @DeferredFacadeMethod
    protected void setDocumentColumnWidths(DTGroup group, float[] widths)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setColumnWidths(widths);
        }
    }

    /**
     * Get relative height array for the DTDocumentContainer
     * in the named group
     * @param name the name of the DTGroup
     * @return array of height components
     */
    public float[] getDocumentRowHeights( String name)
    {
        // An unknown name returns the single-row default without calling onto the event thread.
        // Otherwise the heights are read there through syncCall.
        final DTGroup group = getGroup(name);
        if (group == null)
        {
            return new float[]{1};
        }
        else
        {
            return syncCall(new CallableWrapper<float[]>()
            {
                public float[] call()
                {
                    return getDocumentRowHeights(group);
                }
            });
        }

    }

    protected float[] getDocumentRowHeights(DTGroup group)
    {
        float[] heights;

        DTDocumentContainer documentContainer = getDocumentContainer(group);
        // With no container, or with arrangement 1, the result is a single full-height row, {1}.
        if (documentContainer == null || documentContainer.getArrangement() == 1)
        {
            heights = new float[] { 1 };
        }
        else
        {
            heights = documentContainer.getRowHeights();
        }

        return heights;
    }

    /**
     * @see #setDocumentColumnWidths
     */
    public void setDocumentRowHeights( String name, float[] heights)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentRowHeights(group, heights);
    }

    @DeferredFacadeMethod
    protected void setDocumentRowHeights(DTGroup group, float[] heights)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setRowHeights(heights);
        }
    }

    /**
     * Specifies how many columns to span with the specified
     * tile in a container of documents. The group is created
     * if it does not exist.
     *
     * @param name identifier for the DTGroup instance to modify
     * @param index one of the possible tiles in the
     *      column arrangement of the container.
     * @param span how many columns to span with the indexed column
     * @param resize the resize setting passed to the container
     */
    public void setDocumentColumnSpan(final String name, final int index, final int span, final int resize)
    {
        DTGroup groupTmp = null;
        if (name != null)
        {
            groupTmp = getGroup(name);
            if (groupTmp == null)
            {
                groupTmp = addGroup(name);
            }
        }
        final DTGroup group = groupTmp;
        fDeferredFacade.setDocumentColumnSpan(group, index, span, resize);
    }

    @DeferredFacadeMethod
    protected void setDocumentColumnSpan(DTGroup group, int index, int span, int resize)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setColumnSpan(index, span, resize);
        }
    }

    /**
     * See {@link #setDocumentColumnSpan} for description.
     *
     * @param name identifier for the DTGroup instance to modify
     * @param index one of the possible tiles in the
     *      row arrangement of the container.
     * @param span how many rows to span with the indexed row
     * @param resize the resize setting passed to the container
     */
    public void setDocumentRowSpan(final String name, final int index, final int span, final int resize)
    {
        DTGroup groupTmp = null;
        if (name != null)
        {
            groupTmp = getGroup(name);
            if (groupTmp == null)
            {
                groupTmp = addGroup(name);
            }
        }
        final DTGroup group = groupTmp;
        fDeferredFacade.setDocumentRowSpan(group, index, span, resize);
    }

    @DeferredFacadeMethod
    protected void setDocumentRowSpan(DTGroup group, int index, int span, int resize)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setRowSpan(index, span, resize);
        }
    }

    public int getDocumentBarPosition(final String name)
    {
        final DTGroup group = getGroup(name);

        // An unknown group name returns the default edge 1 without calling onto the event thread.
        if (group == null)
        {
            return 1;
        }
        else
        {
            return syncCall(new CallableWrapper<Integer>()
            {
                public Integer call()
                {
                    return getDocumentBarPosition(group);
                }
            });
        }
    }

    protected int getDocumentBarPosition( DTGroup group)
    {
        int edge;

        DTDocumentContainer documentContainer = getDocumentContainer(group);
        // Without a document container, the tabs edge defaults to 1.
        if (documentContainer == null)
        {
            edge = 1;
        }
        else
        {
            edge = documentContainer.getTabsEdge();
        }

        return edge;
    }

    public void setDocumentBarPosition(String name, int edge)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentBarPosition(group, edge);
    }

    @DeferredFacadeMethod
    protected void setDocumentBarPosition(DTGroup group, int edge)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setTabsEdge(edge);
        }
    }

    public int getDocumentBarPosition( String name, final int tile)
    {
        final DTGroup group = getGroup(name);

        if (group == null)
        {
            return 1;
        }
        else
        {
            return syncCall(new CallableWrapper<Integer>()
            {
                public Integer call()
                {
                    return getDocumentBarPosition(group, tile);
                }
            });
        }
    }

    protected int getDocumentBarPosition(DTGroup group, int tile)
    {
        int edge;

        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer == null)
        {
            edge = 1;
        }
        else
        {
            edge = documentContainer.getTabsEdge(tile);
        }

        return edge;
    }

    public void setDocumentBarPosition(String name, int index, int edge)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentBarPosition(group, index, edge);
    }

    @DeferredFacadeMethod
    protected void setDocumentBarPosition(DTGroup group, int index, int edge)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setTabsEdge(index, edge);
        }
    }

    public boolean getShrinkTabsToFit(final String name)
    {
        DTGroup group = getGroup(name);
        // An unknown group name reports false without calling onto the event thread.
        if (group == null)
        {
            return false;
        }
        else
        {
            return syncCall(new CallableWrapper<Boolean>()
            {
                public Boolean call()
                {
                    return getShrinkTabsToFit(group);
                }
            });
        }
    }

    protected boolean getShrinkTabsToFit(DTGroup group)
    {
        return group.getShrinkTabsToFit();
    }

    public void setShrinkTabsToFit( String name,  boolean shrinkTabsToFit)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setShrinkTabsToFit(group, shrinkTabsToFit);
    }

    @DeferredFacadeMethod
    protected void setShrinkTabsToFit(DTGroup group, boolean shrinkTabsToFit)
    {
        group.setShrinkTabsToFit(shrinkTabsToFit);
    }

    /**
     * Register an action with this desktop. 
     * 
     * @param action the Action to register
     * @see #removeAction(Action) 
     */
    public void addAction( final Action action )
    {
        if (action != null)
        {
            deferredCall(new Runnable()
            {
                public void run()
                {
                    fActionManager.addAction( action );
                }
            });
        }
    }

    /**
     * Unregister an action with this desktop. 
     * @param action the Action to unregister
     * @see #addAction(Action) 
     */
    public void removeAction( final Action action )
    {
        if (action != null)
        {
            deferredCall(new Runnable()
            {
                public void run()
                {
                    fActionManager.removeAction( action );
                }
            });
        }
    }


    /**
     * Prevents changes to the structure/layout of the Desktop.
     * 
     * @param locked
     */
    public void setLayoutLocked(final boolean locked)
    {
        deferredCall(new Runnable()
        {
            public void run()
            {
                deferredSetLayoutLocked(locked);
            }
        });
    }

    /**
     * Query for whether this Desktop is in a layout locked state.
     * @return true is locked false otherwise
     */
    public boolean isLayoutLocked()
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            public Boolean call()
            {
                return fIsLayoutLocked;
            }
        });
    }

    /**
     * Update the layout locked state to locked and notify Clients via PERMIT_USER* properties.
     * @param locked
     */

    protected void deferredSetLayoutLocked(boolean locked)
    {
        // Setting the same value again sends no notifications.
        if (fIsLayoutLocked != locked)
        {
            fIsLayoutLocked = locked;
            DTLayoutToolSetFactory.setLayoutDropDownsEnabled(!fIsLayoutLocked);
            int occupantCount = fSingletons.size() + fGroups.size();
       
            java.util.List<DTOccupant> occupants = new ArrayList<DTOccupant>(occupantCount );
            occupants.addAll( fSingletons );
            occupants.addAll( fGroups ); 
            for( DTOccupant occ : occupants )
            {
                // Each PERMIT_USER property changes from the old value locked to !locked, so every
                // permission is the inverse of the lock state. Both singletons and groups are
                // notified.
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_CLOSE.toString(), locked, !locked )); 
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_UNDOCK.toString(), locked, !locked ));
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_MAXIMIZE.toString(), locked, !locked ));
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_MINIMIZE.toString(), locked, !locked ));
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_MOVE_CLIENT.toString(), locked, !locked ));   
            }
        }
    }

    /**
     * You must tell this DeskTop to save the layout to a file.
     *
     * @param fileName If fileName is null, this will be saved as the default layout.
     * @return true if successful.
     */
    public boolean saveLayout(final String fileName)

    {
        return deferredCall(new CallableWrapper< Boolean >()
            {
                public Boolean call()
                {
                    DTLayoutLibrary libManager = getLayoutLibrary();
                    boolean defaultLayout = (fileName == null);
                    // exitState is 1 only when a main frame exists and is maximized. The second
                    // argument is true for any named layout, and for the default layout only in
                    // that maximized case.
                    int exitState = (fMainFrame != null && fMainFrame.isMaximized())
                                          ? 1
                                          : 0;

                    File destFile = defaultLayout
                                        ? getInitFile(true)
                                        : libManager.getUserFile(fileName);

                    try
                    {
                        try (FileOutputStream fos = new FileOutputStream(destFile)) {
                        saveLayout(fos,
                                   !defaultLayout || exitState != 0,
                                   defaultLayout,
                                   defaultLayout,
                                   defaultLayout);
                        fos.flush();
                        fos.close();
                        }

                        // Only a successful default-layout save clears the failure flag.
                        if (defaultLayout)
                        {
                                // Avoid repeated notifications of failures
                            fLastLayoutSaveFailed = false;
                        }
                    }
                    catch (Exception ioe)
                    {
                        // Repeated failures of the default layout print the error only once until
                        // a save succeeds. A failed named save prints every time and leaves the
                        // flag false.
                        if (!(fLastLayoutSaveFailed && defaultLayout))
                        {
                            getErrorReportingStream().println(getString("error.FailureDuringSave"));
                            fLastLayoutSaveFailed = defaultLayout;
                        }
                        // The stack trace goes to a fixed log file in the temp directory only
                        // while closing. Any failure while writing that log is ignored.
                        if (fIsClosing) {
                             // While closing, write the stack trace to a log file
                             // in the temp directory.
                             PrintStream logps = null;
                             try {
                                 String tempDir = DTUtilities.getTempDirectory();
                                 String logFile = tempDir + "MATLABDesktopSaveError.log";
                                 FileOutputStream fos = new FileOutputStream(logFile);
                                 logps = new PrintStream(fos);
                                 ioe.printStackTrace(logps);
                             } catch (Exception e2) {
                                 //ignore
                             } finally {
                                 if (logps != null) {
                                    logps.flush();
                                    logps.close();
                                 }
                             }
                        }

                        return false;
                    }

                    // A file name that was written successfully is added to the user layouts in
                    // the library.
                    if (fileName != null)
                    {
                            // Now a user layout, so add this layout, if necessary:
                        libManager.addUserLayout(fileName);
                    }

                    return true;
                }
            },true);
    }

    /**
     * Restores the previously saved layout. If this fails, the layout is cleared.
     *
     * @return restore succeeded
     */
    public boolean restorePreviousLayout()
    {

        boolean bSuccess = false;

        File prevLayoutFile = getInitFile(false);
        if (prevLayoutFile != null)
        {
            try
            {
                try (FileInputStream fis = new FileInputStream(prevLayoutFile)) {
                bSuccess = restoreLayout(fis);
                fis.close();
                }
            }
            catch (IOException ioe)
            {
                // When the previous layout cannot be read, a timestamped copy of it is kept in the
                // preferences directory.
                logInitFile();
            }

            // Any failure to restore the previous layout, including an IOException, leaves an
            // empty layout rather than a partial one.
            if (!bSuccess)
            {
                clearLayout();
            }
        }

        if (bSuccess)
        {
            // With a main frame, that frame takes care of showing its contents. Without one, each
            // restored frame is made visible here.
            if (fMainFrame == null)
            {
                // Without a main frame, make all the frames visible here:
                for (DTFrame frame : fFrames)
                {
                    frame.setVisible(true);
                }
            }
        }

        return bSuccess;
    }


    protected void logInitFile()
    {
        String fileSep = System.getProperty("file.separator");
        File initFile = getInitFile(false);
        String dtName = fDTName;
        // fDTName must be non-null. "desktop" is appended unless the name already contains it in
        // any case. For example, "Editor" becomes "EditorDesktop_<millis>.xml", and "MyDesktop"
        // stays as it is.
        if (dtName.toLowerCase().lastIndexOf("desktop") == -1)
        {
            dtName += "Desktop";
        }
        String destFileName = fileSep + dtName + "_" + String.valueOf(System.currentTimeMillis()) + ".xml";
        File destFile = new File(FileUtils.getPreferencesDirectory() + destFileName);
        try
        {
            FileUtils.copyFile(initFile, destFile);
        }
        catch (IOException e)
        {
            Log.logException(e);
        }
    }

    /**
     * Restores a layout from the layout library by name.
     *
     * @param name the name of the layout
     */
    public void restoreLayout(final String name)
    {
        deferredCall(new Runnable()
        {
            public void run()
            {
                DTLayoutLibrary libManager = getLayoutLibrary();
                // When the name is not in the library, getLayoutURL returns null for that index
                // and nothing is restored.
                restoreLayoutByIndex(libManager.indexOf(name));
            }
        });
    }

    /**
     * Restores a layout from the given file.
     *
     * @param layoutFile
     */
    public void restoreLayout(final File layoutFile)
    {
        deferredCall(new Runnable()
        {
            public void run()
            {
                try
                {
                    try (FileInputStream in = new FileInputStream(layoutFile)) {
                    restoreLayout(in);
                    in.close();
                    }
                }
                catch (FileNotFoundException e)
                {
                    getErrorReportingStream().println("Layout file " + layoutFile + " not found");
                }
                catch (IOException e)
                {
                    getErrorReportingStream().println(getString("error.ReadingConfigFile"));
                }
            }
        });
    }
    
    protected void restoreLayout(int index)
    {
        fDeferredFacade.restoreLayoutByIndex(index);
    }
    
    @DeferredFacadeMethod
    protected void restoreLayoutByIndex(int index)
    {
        DTLayoutLibrary libManager = getLayoutLibrary();
        URL layoutURL = libManager.getLayoutURL(index);
        // An index with no layout URL is ignored without any error message.
        if (layoutURL == null)
        {
            return;
        }

        try
        {
            try (InputStream in = layoutURL.openStream()) {
            restoreLayout(in);
            in.close();
            }
        }
        catch (FileNotFoundException fnfe)
        {
            getErrorReportingStream().println(getString("error.CantFindLayout") + " "+layoutURL.toString());
        }
        catch (IOException ioe)
        {
            getErrorReportingStream().println(getString("error.ReadingConfigFile"));
        }
    }

    /**
     * You can find out whether a DTMultipleClientFrame exists by calling this
     * method.
     *
     * @return true if a DTMultipleClientFrame was created for this Desktop.
     */
    public boolean hasMainFrame()
    {
        return fMainFrame != null;
    }

    /**
     * You can find the DTMultipleClientFrame that was created for this DeskTop.
     *
     * @return the DTMultipleClientFrame or null.
     */
    public DTFrame getMainFrame()
    {
        return fMainFrame;
    }

    /**
     * @return true if this Desktop can have a main frame.
     */
    public boolean canHaveMainFrame()
    {
        return true; // subclass can prevent having a main frame
    }

    protected boolean mustHaveMainFrame()
    {
        return canHaveMainFrame();
    }

    /**
     * @return the document containment setting of this Desktop (2 by default).
     */
    public int getDocumentContainment()
    {
         return syncCall(new CallableWrapper<Integer>()
            {
                public Integer call()
                {
                    return fDocumentContainment;
                }
            });
    }

    /**
     * Changes the document containment setting and, if there is a main frame,
     * reshows the clients docked in it.
     *
     * @param containment the new document containment setting
     */
    public void setDocumentContainment( final int containment)
    {
        deferredCall(new Runnable()
        {
            public void run() {
                // Nothing happens when the containment setting is unchanged. Without a main frame,
                // only the field changes and no client is moved.
                if (fDocumentContainment != containment)
                {
                    // Hide all the clients, remove all the containers,
                    // and rebuild the clients in the desired containment scheme.

                    DTClient[] clients = null;
                    // If there is a main frame, remove all the clients:
                    if (fMainFrame != null)
                    {
                        clients = new DTClient[fClients.size()];
                        fClients.toArray(clients);
                        for (int i = 0; i < clients.length; i++)
                        {
                            // Singletons, undocked clients and clients in other frames are nulled
                            // out. They stay where they are and are skipped when clients are
                            // reshown below.
                            if (clients[i].isSingleton() || clients[i].getLocation() == null || clients[i].getLocation().getFrame() != fMainFrame)
                            {
                                clients[i] = null;
                                continue;
                            }
                            setClientShowing(clients[i], false, null, false);
                        }

                        // The clients were hidden. Now remove the groups from the main frame:
                        java.util.Iterator<DTGroup> it = fGroups.iterator();
                        while (it.hasNext())
                        {
                            DTGroup group = it.next();
                            if (fMainFrame.contains(group))
                            {
                                fMainFrame.removeGroup(group);
                            }
                        }

                        // Maybe there's a DTDocumentContainer outside a DTGroup.
                        if (fMainFrame.contains(fMainFrame.getSharedDocuments()))
                        {
                            fMainFrame.removeDocuments(fMainFrame.getSharedDocuments());
                        }
                    }

                    fDocumentContainment = containment;

                    // Now reset the position of all the clients:
                    if (fMainFrame != null)
                    {
                        // fRestoringLayout is true while the clients are reshown maximized into
                        // the new containment scheme, and endRestore finishes the frame's rebuild.
                        fRestoringLayout = true;
                        for (DTClient element : clients)
                        {
                            if (element == null)
                            {
                                continue;
                            }
                            DTLocation location = DTLocation.createMaximized(false);
                            setClientShowing(element, true, location, false);
                        }
                        fRestoringLayout = false;
                        fMainFrame.endRestore();
                    }
                }
            }
        });
    }

    /**
     * @return true if docked minimize/maximize is supported.
     */
    public static boolean isDockedMinMaxSupported()
    {
        return true;
    }

    /**
     * Should docked minimize maximize be turned on / off?
     *
     * @return true if docked minimize/maximize is enabled
     */
    public boolean isDockedMinMaxEnabled()
    {
        return false;  // Subclass should turn this on / off as needed.
    }

    /*
     * Defaults to FALSE
     * Determines whether to display the Window/Documents selection menu
     *
     * @return isWindowNavigationMenuEnabled
     */
    public boolean isWindowNavigationMenuEnabled()
    {
        return false;  // Subclass should turn this on / off as needed.
    }


    /**
     * Whether or not to honour the JVM's heavyweight/lightweight settings on the client
     * 
     * @return false by default
     */
    public boolean accommodateHeavyweightClients()
    {
        return false; // subclass can override as needed
    }

    final boolean isDockedMinMaxSupportedAndEnabled()
    {
        return isDockedMinMaxSupported() && isDockedMinMaxEnabled();
    }

    /**
     * Get the desktop-wide layout save policy.
     * @return LayoutSavePolicy
     */
    public LayoutSavePolicy getLayoutSavePolicy()
    {
        return fLayoutSavePolicy;
    }

    /**
     * Set the layout save policy.  Defaults to UPON_CHANGE.
     * @param policy
     */
    public void setLayoutSavePolicy( LayoutSavePolicy policy )
    {
        fLayoutSavePolicy = policy;
    }

    public static boolean dragAndDropHintsEnabled()
    {
        return false;
    }

    /**
     * Whether a Desktop is configured to keep the document toolstrip tabs
     * when the last document is closed.
     * 
     * @return true if the last document toolstrip tabs are retained
     */
    public boolean retainLastDocumentToolstripTabs()
    {
        return fRetainLastDocumentToolstripTabs;
    }

    /**
     * Define whether to retain the last document toolstrip tabs.
     * @param retainTab
     */
    public void setRetainLastDocumentToolstripTabs( boolean retainTab )
    {
        fRetainLastDocumentToolstripTabs = retainTab;
    }

    /**
     * sets the text in the Desktop Status Bar
     * @param text text to display in the status bar
     */
    public void setStatusText(String text)
    {
        setStatusText(text, false);
    }

    /**
     * sets the text in the Desktop Status Bar
     * @param text text to display in the status bar
     * @param paintImmediately whether to paint the status bar immediately
     */
    public void setStatusText(final String text, final boolean paintImmediately)
    {
        // fMainFrame is checked again inside the runnable because close may clear it before the
        // deferred call runs.
        if (fMainFrame != null)
        {
            deferredCall(new Runnable() {
                public void run()
                {
                    if (fMainFrame != null) 
                    {
                        fMainFrame.setStatusText(text, paintImmediately);
                    }
                }
            });
        }
    }


   /**
    * Returns the major persistence version of the Desktop.
    *
    * @return the major persistence version of the Desktop.
    *
    */
   public final int getMajorVersion()
   {
      // The major persistence version follows the containment setting. With the default of 2, the
      // major version is 3.
      return 1 + getDocumentContainment();
   }

   /**
    * Returns the minor persistence version of the Desktop.
    *
    * @return the minor persistence version of the Desktop.
    */
   public int getMinorVersion()
   {
      return 0;
   }

   /**
    * Returns whether the passed version of a saved Desktop
    * layout can be restored by this Desktop.
    *
    * @return boolean.
    */
   protected boolean canRestoreLayout(int major, int minor)
   {
      // Both parts must be no higher than the current version. With 3.0, a saved 2.0 or 3.0
      // restores, but 2.1 is rejected because its minor part is higher.
      return major <= getMajorVersion() &&
             minor <= getMinorVersion();
   }

   /**
    * Returns whether this Desktop owns its WindowRegistry.
    *
    * @return boolean.
    */
   protected boolean ownsWindowRegistry()
   {
      // The desktop owns its registry only when the registry is a different object from the shared
      // instance.
      return getWindowRegistry() != DTWindowRegistry.getInstance();
   }
 
   /** 
    * DTWindowActivator implementation. 
    */

   /*
    * @see com.mathworks.widgets.desk.DTWindowActivator#activate()
    */
   public void activate()
   {
       if (hasMainFrame())
       {
           getMainFrame().toFront();
       }
   }
   
   /*
    * @see com.mathworks.widgets.desk.DTWindowActivator#getShortTitle()
    */
   public String getShortTitle() {
       return getDesktopName();
   }
   
   /**
    * Returns the DT GroupName to be used for the Desktop
    */
   public String getGroupName() {
       return "Desktop";
   }

   /**
     * Runs a close transaction that does not close anything and
     * determines whether the close was vetoed.
     * 
     * @return true if the close could proceed unabated otherwise
     *         false.
     */
   public boolean canClose()
   {
       // The transaction's close() does nothing, so this only asks the participants whether they
       // would veto. The flag tells them that no real close follows.
       fIsAttemptingClose = true;

       class InternalCloseTransaction extends DesktopCloseTransaction
       {
           protected void close()
           {
               // Do nothing -- the owner of the InternalCloseTransaction
               //               instance should actually close the desktop.
           }
       }

       InternalCloseTransaction ict = new InternalCloseTransaction();

       if (SwingUtilities.isEventDispatchThread())
       {
           ict.start();
       }
       else
       {
           // Off the event thread, the transaction is posted and this thread polls every 50 ms
           // until it finishes. If processPendingEvents returns true, the method returns false
           // straight away. An interrupted sleep is logged and polling continues.
           SwingUtilities.invokeLater(ict);
           while (!ict.isDone())
           {

              if (FactoryUtils.processPendingEvents())
              {
                  return false;
              }
              
              try
              {
                  Thread.sleep(50);
              }
              catch (InterruptedException e)
              {
                  Log.logException(e);
              }          
           }
       }
       // The flag is cleared only when the transaction finished normally.
       fIsAttemptingClose = false;

       return !ict.wasVetoed();
   }

   public void close()
   {
       // The layout is saved on close unless the policy is NEVER. The desktop must also either
       // have a main frame or be unable to have one.
       close(getLayoutSavePolicy() != LayoutSavePolicy.NEVER && (hasMainFrame() || !canHaveMainFrame()));
   }

   /**
    * The flag is set before the thread check so that a close queued from another thread is already
    * visible as closing. Any save failure logged while this runs also sees it and writes its stack
    * trace to the temp directory. Only the event-thread path clears it again, at the very end.
    */
   public void close(boolean saveLayout)
   {
        // Set before returning so that the desktop is known to be closing
        // even when the close itself is queued to the event thread.
        fIsClosing = true;

        // Off the event thread, the whole close is handed to a DeferredCloser, which calls back
        // into this method on the event thread with the same saveLayout value.
        if (!SwingUtilities.isEventDispatchThread())
        {
            Runnable deferredCloser = new DeferredCloser(saveLayout);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(deferredCloser));
        }
        else
        {
            // Stop saves while closing.
            fLayoutSaveManager.setSaveEnabled(false);

            if (saveLayout)
            {
               // The singletons are copied to an array first because removeClient changes the live
               // list while it is being walked.
               DTClient[] clients = new DTClient[fSingletons.size()];
               fSingletons.toArray(clients);
               
               for (DTClient client : clients)
               {
                  // A showing client that will not auto-reopen, or that is a guest, is closed
                  // before the save so that the saved layout does not reopen it. Guest clients and
                  // guest groups are also removed so that they never appear in the saved layout.
                  if (client.isShowing())
                  {
                     if (!client.isAutoReopenEnabled() || client.isGuest())
                     {
                        client.close();
                     }
                  }
                  
                  if (client.isGuest())
                  {
                     removeClient(client);
                  }
               }

               DTGroup[] groups = new DTGroup[fGroups.size()];
               fGroups.toArray(groups);
               for (DTGroup group : groups)
               {
                  if (group.isGuest())
                  {
                     removeGroup(group, true);
                  }
               }

               // A null file name saves the default layout, and this happens while every frame is
               // still intact.
               saveLayout(null);
            }
            
            // Snapshot of showing client clients and groups, for closing
            List<DTClient> showingClients = new ArrayList<DTClient>();
            for (DTClient singleton : fSingletons)
            {
               if (singleton.isShowing())
               {
                  showingClients.add(singleton);
               }
            }
            
            List<DTGroup> showingGroups = new ArrayList<DTGroup>();
            for (DTGroup group : fGroups)
            {
               if (group.isShowing())
               {
                  showingGroups.add(group);
               }
            }
    
            DTFrame[] frames = new DTFrame[fFrames.size()];
            fFrames.toArray(frames);
            for (DTFrame frame : frames)
            {
               // Multiple-client frames are told to begin clearing before dispose. The frames are
               // also copied to an array because disposing one can change fFrames.
               if (frame instanceof DTMultipleClientFrame)
               {
                  DTMultipleClientFrame mcf = (DTMultipleClientFrame)frame;
                  mcf.beginClear();
               }
               frame.dispose();
            }
    
            for (DTClient client : showingClients)
            {
               client.close();
            }
    
            // A registry owned by this desktop is closed entirely. With the shared registry, only
            // this desktop's non-singleton clients are closed, since the showing singletons were
            // closed just above.
            if (ownsWindowRegistry())
            {
                getWindowRegistry().closeAll();
            }
            else if (fClients.size() > 0)
            {   
                DTClient[] clients = new DTClient[fClients.size()];
                fClients.toArray(clients);
                for (DTClient client : clients)
                {
                    if (!client.isSingleton()) {
                       client.close();
                    }
                }
            }
            
            for (DTGroup group : showingGroups)
            {
               // isShowing is checked again because closing clients may already have hidden the
               // group. Every group in the snapshot is still marked closed.
               if (group.isShowing())
               {
                  setGroupShowing(group, false, null, false);
               }
               group.setClosed();
            }
            
            fSelectionManager.setEnabled( false );
            
            clearMainFrame();
            getWindowRegistry().removeDesktop( this );

            fIsClosing = false;
        }
    }

    




















    private void clearMainFrame() {
        if(fMainFrame == null) {
            return;
        }

        for(DTGroup group : fGroups) {
            if(group.getContainingFrame() == fMainFrame) {
                group.setContainingFrame(null);
            }
        }

        fMainFrame = null;
    }


    protected class DesktopCloseTransaction extends DTCloseTransaction implements Runnable {

        public DesktopCloseTransaction() {
            super(null);
        }

        /**
         * Collect all the closers for the whole desktop into one list and start closing.
         */
        @Override
        public void start() {

            Collection wregistryClosers = null;

            fClosers = new ArrayList();

            // Add showing groups.
            for(DTGroup group : fGroups) {
                if(group.isShowing()) {
                    fClosers.add(group);
                }
                
                // Be sure to save off any showing document elements.
                if(group.hasDocumentContainer()) {
                    // Done for every group with a document container, showing or not.
                    group.getDocumentContainer().saveShowingAndEmpty();
                }
            }

            // If we own the window registry then fetch the closers from that.
            if(ownsWindowRegistry()) {
                wregistryClosers = getWindowRegistry().getClosers();
                //Remove desktop shutdown excluded clients from the list
                for(Iterator it = wregistryClosers.iterator(); it.hasNext();) {
                    if(it.next() instanceof DTShutdownExcludedCloser) {
                        it.remove();
                    }
                }
            }

            // Add showing singletons.
            for(DTClient client : fSingletons) {
                if(client.isShowing()) {
                    fClosers.add(client);
                }
            }

            // Add window registry closers if we own the window registry.
            if(ownsWindowRegistry()) {
                fClosers.addAll(wregistryClosers);
            } else {
            // Otherwise add non singleton clients.
                if(fClients.size() > 0) {
                    for(DTClient client : fClients) {
                        // Singletons were already added above; fClients also holds them.
                        if(!client.isSingleton()) {
                            fClosers.add(client);
                        }
                    }
                }
            }

            super.start();
        }

        @Override
        protected void close() {
            Desktop.this.close();
        }

        public void run() {
            start();
        }
    }

    public void closeMainFrame() {
        if(!hasMainFrame()) {
            return;
        }

        // NEVER means the layout is not saved on close.
        closeMainFrame(getLayoutSavePolicy() != LayoutSavePolicy.NEVER);
    }

    public void closeMainFrame(boolean saveLayout) {
        if(fMainFrame == null) {
            return;
        }

        // Set before the hop to the event thread. It is reset only at the end of a run on that
        // thread.
        fIsClosing = true;
        if(!SwingUtilities.isEventDispatchThread()) {
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(new DeferredMainFrameCloser(saveLayout)));
            return;
        }

        // Saving is switched off before clients close and is not switched back on in this method.
        fLayoutSaveManager.setSaveEnabled(false);

        if(saveLayout) {
            saveLayout(null);
        }

        // close singletons that are docked in the closing fMainFrame.
        for(DTClient client : fSingletons) {
            DTLocation location = client.getLocation();
            if(location != null && location.isDocked() && (location.getFrame() == fMainFrame)) {
                client.close();
            }
        }

        // close Clients that are docked in the closing fMainFrame.
        if(fClients.size() > 0) {
            // Closing a client can remove it from fClients, so the loop works over an array copy.
            DTClient[] clients = new DTClient[fClients.size()];
            fClients.toArray(clients);
            for(DTClient client : clients) {
                DTLocation location = client.getLocation();
                if(location != null && location.isDocked() && (location.getFrame() == fMainFrame)) {
                    client.close();
                }
            }
        }

        // dispose fMainFrame
        fMainFrame.dispose();
        // Run after dispose: detaches groups that pointed at the main frame, then drops the
        // reference.
        clearMainFrame();

        // when fMainFrame disposed, tell remaining undocked frames
        for(DTFrame frame : fFrames) {
            if(!frame.isMainFrame()) {
                frame.mainFrameDestroyed();
            }
        }

        getWindowRegistry().removeDesktop(this);

        fIsClosing = false;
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

    protected class MainFrameCloseTransaction extends DTCloseTransaction implements Runnable {

        public MainFrameCloseTransaction() {
            super(null);
        }

        /**
         * Collect all clients to close from the main frame into one list and start closing.
         */
        @Override
        public void start() {

            // Be sure to save off any showing document elements which are docked.
            for(DTGroup group : fGroups) {
                if((group.getLocation() != null) && group.getLocation().isDocked()) {
                    group.getDocumentContainer().saveShowingAndEmpty();
                }
            }

            fClosers = new ArrayList();

            // Add docked singletons.
            for(DTClient client : fSingletons) {
                DTLocation location = client.getLocation();
                if(location != null && location.isDocked() && (location.getFrame() == fMainFrame)) {
                    fClosers.add(client);
                }
            }

            // Add docked non singleton clients.
            for(DTClient client : fClients) {
                DTLocation location = client.getLocation();
                // fClients also holds singletons; filtering them here keeps them from being added
                // twice.
                if(!client.isSingleton() && location != null && location.isDocked() && (location.getFrame() == fMainFrame)) {
                    fClosers.add(client);
                }
            }

            super.start();
        }

        @Override
        protected void close() {
            closeMainFrame();
        }

        public void run() {
            start();
        }
    }

    protected void setDefaultDesktop() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Shift binds looser than multiplication, so this is (3 * width) >> 2, the same as the
        // height term. On a 1920x1080 screen the frame is 1440x810, placed at (240, 135) by the
        // centering below.
        Dimension frameSize = new Dimension(3 * screenSize.width >> 2, (3 * screenSize.height) / 4);
        fMainFrame.setBounds((screenSize.width - frameSize.width) >> 1, (screenSize.height - frameSize.height) >> 1, frameSize.width, frameSize.height);
    }

    protected DTLocation getDefaultGroupDockLocation() {
        return DTLocation.clone(DEFAULT_GROUP_DOCK_LOCATION);
    }

    protected void clearLayout() {
        fIsClearingLayout = true;
        // Be sure to save any showing document elements.
        for(DTGroup group : fGroups) {
            group.saveShowing();
        }

        if(fMainFrame != null) {
            fMainFrame.beginClear();
        }
        // Hide singletons
        for(DTClient client : fClients) {
            if(client.isSingleton() && client.isShowing()) {
                // Unless the main frame is initializing, only hide singletons without a group.
                if(fInitializingMain || client.getGroup() == null) {
                    setClientShowing(client, false, null, false);
                    if(!client.permitCloseUponLayout()) {
                        // The pending flag makes restoreLayout show the client again after the new
                        // layout is applied.
                        client.setShowPending();
                    }
                }
            }
        }

        if(fMainFrame != null) {
            fMainFrame.endClear();
        }

        fIsClearingLayout = false;
    }

    protected void saveLayout(OutputStream os, boolean isClose, boolean reopenable, boolean isArchive,
                              boolean longTermState) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element layout = doc.createElement("Layout");
            doc.appendChild(layout);

            // Save version number so we can know what version we should restore with
            Element version = doc.createElement("Version");
            version.setAttribute("Major", Integer.toString(getMajorVersion()));
            version.setAttribute("Minor", Integer.toString(getMinorVersion()));
            layout.appendChild(version);

            saveLayout(doc, layout, isClose, reopenable, isArchive, longTermState);
            // Written as UTF-8, the same encoding parseLayout reads with.
            XMLUtils.serializeXML(doc, new OutputStreamWriter(os, "utf-8"), "utf-8");

        } catch(ParserConfigurationException exc) {
            Log.logException(exc);
        } catch(TransformerConfigurationException exc) {
            Log.logException(exc);
        } catch(Exception exc) {
            throw new IOException(exc.getMessage());
        }
    }

    protected void saveLayout(OutputStream os, boolean isClose, boolean reopenable, boolean isArchive)
        throws IOException {
        // The long-term state is recorded except when saving on close.
        saveLayout(os, isClose, reopenable, isArchive, !isClose);
    }

    protected void saveLayout(Document doc,
                              Element layout,
                              boolean isClose,
                              boolean reopenable,
                              boolean isArchive,
                              boolean longTermState) {

        if(fMainFrame != null) {
            layout.appendChild(DTMultipleClientFrame.stateToXML(fMainFrame.getRecoverableState(isClose, longTermState), doc));
        }

        // save state of undocked frames
        for(DTFrame frame : fFrames) {
            if(!frame.isMainFrame()) {
                // Undocked frames keep their state themselves; nothing is appended to the XML for
                // them here.
                frame.saveState();
            }
        }

        // save Groups that are present in the current layout or have last been in the current layout
        for(DTGroup group : fGroups) {
            layout.appendChild(group.toXML(doc, isArchive));
        }

        // save Groups that are present in a shared layout but not in the current layout
        if(isArchive) {
            for(DTGroup group : fFormerGroups) {
                layout.appendChild(group.toXML(doc, isArchive));
            }
        }

        // get all client and groups so they can be saved in correct order
        List selectables = new ArrayList(fClients);
        selectables.addAll(fGroups);
        fSelectionManager.normalizeSelectionOrder(selectables);

        List<DTGroup> groups = new ArrayList<DTGroup>(fGroups);
        List<DTClient> tokenClients = new ArrayList<DTClient>(fClients);

        // save singletons that are present in the current layout or have last been in the current layout
        for(DTClient client : fSingletons) {
            // Singletons never go through the token client path; they are removed from it whether
            // written or not.
            if(client.isShowing() || isArchive) {
                layout.appendChild(client.toXML(doc, isArchive));
            }
            tokenClients.remove(client);
        }

        // save singletons that are present in a shared layout but not in the current layout
        if(isArchive) {
            for(DTClient client : fFormerClients) {
                layout.appendChild(client.toXML(doc, isArchive));
            }
        }

        // save groups and clients that are showing or worth recreating.
        if(reopenable) {
            // extract dt clients that don't have windows to auto reopen.
            for(Iterator it = tokenClients.iterator(); it.hasNext();) {
                DTClient client = (DTClient)it.next();
                // For archives, clients that disabled auto-reopen are dropped; every kept client
                // must also accept reopening.
                if(isArchive) {
                    if(!client.isAutoReopenEnabled()) {
                        it.remove(); // DTClient specifically asked to not have itself automatically reopened.
                        continue;
                    }
                }
                if(!client.canReopen()) {
                    it.remove(); // dt client window doesn't accept auto opening
                }
            }

            // Document container handling:
            // Put any documents that are in an expanded group. The groups that
            // are in the doc container get saved at the end.
            if((fMainFrame != null) && fMainFrame.contains(fMainFrame.getSharedDocuments())) {
                for(Iterator it = fMainFrame.getSharedDocumentContainer().getGroupIterator(); it.hasNext();) {
                    DTGroup group = (DTGroup)it.next();
                    for(Iterator clientIt = group.getClientIterator(); clientIt.hasNext();) {
                        DTClient client = (DTClient)clientIt.next();
                        if(tokenClients.contains(client)) {
                            layout.appendChild(client.toXML(doc));
                            tokenClients.remove(client);
                        }
                    }
                    groups.remove(group);
                }
            }

            // iterate over groups and save clients present. then remove from list so next group
            // knows to check updated list.
            // Note : Only loop over regular groups, those still in the regular group list.
            for(DTGroup group : groups) {
                for(Iterator it = group.getClientIterator(); it.hasNext();) {
                    DTClient client = (DTClient)it.next();
                    // Removal ensures a client reached through several groups is written only
                    // once.
                    if(tokenClients.contains(client)) {
                        layout.appendChild(client.toXML(doc));
                        tokenClients.remove(client);
                    }
                }
            }
            // iterate over remaining clients and save
            // (these clients aren't in any group)
            for(DTClient client : tokenClients) {
                layout.appendChild(client.toXML(doc));
            }
        }
    }

    protected boolean restoreLayout(InputStream is) throws IOException {

        // The only path that returns false; every other failure is thrown as an IOException.
        if(!hasMainFrame()) {
            return false;
        }

        boolean ret = true;
        fRestoringLayout = true;
        try {
            DTClient[] formerSingletons = null;
            int count = 0;

            if(!isInitializingMain()) {
                // Sized for all singletons; count tracks how many of them were showing.
                formerSingletons = new DTClient[fSingletons.size()];
                // update showing property for DTClients that have already been created.
                for(DTClient client : fSingletons) {
                    if(client.isShowing()) {
                        formerSingletons[count++] = client;
                    }
                }

                // Only the first showing, docked, maximized group is unmaximized before the layout
                // is cleared.
                for(DTGroup group : fGroups) {
                    if(group.isShowing()) {
                        if(isGroupDocked(group) && isGroupMaximized(group)) {
                            setGroupMaximized(group, false);
                            break;
                        }
                    }
                }
                clearLayout();
            }

            SimpleElement layoutElement = parseLayout(is);

            SimpleNodeList versions = layoutElement.getChildrenByTagName("Version");
            if(versions.getLength() < 1) {
                throw new DataFormatException("Missing Version tag");
            }

            SimpleElement version = (SimpleElement)versions.item(0);
            // Stays -1 if the attribute does not parse; the DataFormatException is then wrapped
            // into an IOException below.
            fMajorVersionBeingRestored = -1;
            String majorString = version.getAttribute("Major");
            try {
                fMajorVersionBeingRestored = Integer.parseInt(majorString);
            } catch(NumberFormatException exc) {
                throw new DataFormatException("Invalid Major: " + majorString);
            }
            fMinorVersionBeingRestored = -1;
            String minorString = version.getAttribute("Minor");
            try {
                fMinorVersionBeingRestored = Integer.parseInt(minorString);
            } catch(NumberFormatException exc) {
                throw new DataFormatException("Invalid Minor: " + minorString);
            }

            if(!canRestoreLayout(fMajorVersionBeingRestored, fMinorVersionBeingRestored)) {
                throw new DataFormatException(getString("error.ObsoleteConfigFile"));
            }

            restoreLayout(layoutElement); // may throw DataFormatException

            // delete any leftover DTClients for restored singletons
            if(!isInitializingMain()) {
                // Singletons that were showing before and are hidden after the restore are
                // deselected and closed.
                for(int i = 0; i < count; ++i) {
                    if(!formerSingletons[i].isShowing()) {
                        if(formerSingletons[i].isSelected()) {
                            formerSingletons[i].setSelected(false);
                        }
                        formerSingletons[i].close();
                    }
                }

                DTClient seletion = fSelectionManager.getSelectedClient();
                if((seletion != null) && (seletion.getComponent() != null) && !seletion.getComponent().isShowing()) {
                    seletion.setSelected(false);
                }

                // if there is no selection then choose.
                DTClient selectable = fSelectionManager.getSelectedClient();
                if(selectable == null) {
                    int nsingle = fSingletons.size();
                    for(int icl = 0; icl < nsingle; icl++) {
                        DTClient client = fSingletons.get(icl);
                        if(client.isShowing() && client.getComponent().isShowing()) {
                            client.setSelected(true);
                            return ret;
                        }
                    }
                }
            }
        // Report initializer errors as well as exceptions as an IOException
        } catch(ExceptionInInitializerError exc) {
            throw new IOException(exc.getMessage());
        } catch(Exception exc) {
            throw new IOException(exc.getMessage());
        } finally {
            // Cleared on every exit path, including the early return and thrown errors.
            fRestoringLayout = false;
        }

        return ret;
    }

    /**
     * Get the layout document as a SimpleElement from the InputStream
     *
     * @param is The InputStream to read from
     * @return SimpleElement of XML read as a part of an input stream
     * @throws IOException
     */
    protected SimpleElement parseLayout(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));

        SimpleDOMParser parser = new SimpleDOMParser();
        SimpleElement layoutElement;

        try {
            layoutElement = parser.parse(reader);
        } catch(IOException exc) {
            // Parse failures are rethrown with a prefix naming the desktop restore XML.
            throw new IOException("Problem parsing Desktop restore xml: " + exc.getMessage());
        }

        return layoutElement;
    }

    /**
     * Restore the layout for the groups and clients that appear in the layout XML, then
     * restore the frames and show the clients and frames of the restored layout.
     *
     * @param layoutElement SimpleElement layout XML read in as from an inputstream.
     * @throws DataFormatException
     */
    protected void restoreLayout(SimpleElement layoutElement) throws DataFormatException {

        // Remember which Frames exist before restoring, so that of the
        // single client frames only newly created ones are shown.
        List<DTFrame> frames = new ArrayList<DTFrame>(fFrames);

        // create layout state for main window
        Object mainFrameState = null;
        SimpleNodeList frameElements = layoutElement.getChildrenByTagName("Frame");
        if(frameElements.getLength() > 0) {
            SimpleElement frameElement = (SimpleElement)frameElements.item(0);
            // Only a Frame that is a direct child of the layout counts as main frame state.
            // saveLayout writes it first.
            if(frameElement.getParentNode() == layoutElement) {
                mainFrameState = DTMultipleClientFrame.stateFromXML(frameElement);
            }
        }

        List<DTGroup> dockList = new ArrayList<DTGroup>();
        List<DTGroup> undockList = new ArrayList<DTGroup>();

        // create groups
        SimpleNodeList groups = layoutElement.getChildrenByTagName("Group");
        for(int i = 0, n = groups.getLength(); i < n; ++i) {
            SimpleElement grpElement = (SimpleElement)groups.item(i);
            DTGroup xGroup = new DTGroup(this, grpElement);
            DTGroup tmpGroup = xGroup;
            boolean xWas = false;
            boolean xIs = false;
            int xInMain = 0;
            int iGroup = fGroups.indexOf(tmpGroup);
            // While the main frame initializes, a guest group that is not yet known is kept only
            // in fFormerGroups and never added. Archive saves write it back.
            if(fInitializingMain && (iGroup == -1) && xGroup.isGuest()) {
                // we've encountered group that wasn't in the previous shared layout so we need to save it
                fFormerGroups.add(xGroup);
                continue;
            }
            xWas = xGroup.wasShowing();
            if(iGroup == -1) {
                // A guest or former group that is not present is not added and is treated as not
                // having been showing, so no docking change is made for it.
                if(xGroup.isGuest() || fFormerGroups.contains(xGroup)) {
                    xWas = false;
                } else {
                    addGroup(xGroup);
                }
            } else {
                xGroup = fGroups.get(iGroup);
                xInMain = ((xGroup.getContainingFrame() == fMainFrame) && (fMainFrame != null)) ? 1 : 0;
                xIs = xGroup.isShowing() || ((xInMain == 1) && xGroup.wasShowing());
                // With the toolstrip, the group's current state overrides the wasShowing value
                // read from the XML.
                if(useToolstrip()) {
                    // with the toolstrip, the current showing state of the group decides
                    xWas = xIs;
                }
                // only update the existing group when needed
                if(fInitializingMain || xWas || xIs) {
                    xGroup.updateFrom(tmpGroup);
                }
            }
            if(xWas) {
                // 1 when the group is dockable and the parsed layout placed it in the existing
                // main frame; a null main frame always gives 0.
                int xIsDockable = (xGroup.isDockable() && (tmpGroup.getContainingFrame() == fMainFrame) && (fMainFrame != null))
                    ? 1
                    : 0;
                // The layout has the group in the main frame, but it is showing in its own frame.
                // Containment 2 moves it at once. Otherwise docking waits until the main frame
                // state is restored.
                if((xInMain == 0) && xIs && (xIsDockable == 1)) {
                    if(getDocumentContainment() == 2) {
                        xGroup.getContainingFrame().dispose();
                        xGroup.setContainingFrame(fMainFrame);
                    } else {
                        dockList.add(xGroup);
                    }
                } else if((xInMain == 1) && xIs && (xIsDockable == 0)) {
                    if(getDocumentContainment() == 2) {
                        xGroup.setContainingFrame(createUndockedFrame(xGroup));
                    } else {
                        undockList.add(xGroup);
                    }
                } else if(!xIs && (xIsDockable == 0) && !fInitializingMain && (getDocumentContainment() == 2)) {
                    xGroup.setContainingFrame(createUndockedFrame(xGroup));
                }
            } else if(xIs && (xInMain == 0)) {
                xGroup.saveFrameState(null);
                xGroup.clearSavedSingletonState();
            }
        }

        // create clients
        SimpleNodeList clients = layoutElement.getChildrenByTagName("Client");
        for(int i = 0, n = clients.getLength(); i < n; ++i) {
            SimpleElement clntElement = (SimpleElement)clients.item(i);
            DTClient xClient = new DTClient(this, clntElement);
            DTClient tmpClient = null;
            if(xClient.isSingleton()) {
                // Singletons are matched by name and group, then by component class and group.
                // Non-singletons are matched through equals in fClients.
                tmpClient = getDTClient(xClient.getName(), xClient.getGroupName());
                if(tmpClient == null) {
                    tmpClient = findClientOfClass(xClient.getComponentClassName(), xClient.getGroupName());
                }
            } else {
                int iClient = fClients.indexOf(xClient);
                if(iClient != -1) {
                    tmpClient = fClients.get(iClient);
                }
            }
            if(tmpClient == null) {
                // A guest singleton missing from the previous shared layout is only remembered for
                // archive saves, not created.
                if(fInitializingMain && xClient.isSingleton() && xClient.isGuest()) {
                    // we've encountered guest singleton that isn't in the previous shared layout
                    // so we need to save it
                    fFormerClients.add(xClient);
                } else {
                    addClient(xClient, false, null, false);
                }
            } else {
                tmpClient.updateFrom(xClient);
            }
        }

        // restore main frame layout
        if((fMainFrame != null) && (mainFrameState != null)) {
            fMainFrame.restoreState(mainFrameState);
        }

        // The dock and undock lists are filled only when containment is not 2, and they are
        // applied only for containment 1.
        if(getDocumentContainment() == 1) {
            // redock groups that have changed
            for(DTGroup xGroup : dockList) {
                setGroupDocked(xGroup, true);
            }

            // undock groups that have changed
            for(DTGroup xGroup : undockList) {
                setGroupDocked(xGroup, false);
            }
        }

        // "render" (undocked) groups from saved state
        for(DTGroup xGroup : fGroups) {
            DTFrame frame = xGroup.getContainingFrame();
            // Every containing frame other than the main frame is cast to DTMultipleClientFrame
            // here.
            if((frame != null) && (frame != fMainFrame)) {
                ((DTMultipleClientFrame)frame).restoreState(xGroup.savedFrameState());
            }
        }

        // restore singletons of groups whose singletons were showing
        for(DTGroup xGroup : fGroups) {
            if(xGroup.singletonsWereShowing() && (xGroup.getLocation() != null)) {
                xGroup.restoreSingletons();
            }
        }

        // The size is cached in nClient, so the check below is what keeps the loop in range when
        // the list shrinks.
        for(int iClient = 0, nClient = fClients.size(); iClient < nClient; ++iClient) {
            DTClient client = fClients.get(iClient);

            // Re-show a client only when its show is pending or it is a non-singleton without a
            // component. Singletons that belong to a group are excluded because restoreSingletons
            // above already handled them.
            if((client.showPending() || (!client.isSingleton() && (client.getComponent() == null))) && (!client.isSingleton() || (client.getGroup() == null))) {
                setClientShowing(client, true, client.getLastLocation(), false);
            }

            // if we removed a client while showing another, then check the same index again
            if(fClients.size() < nClient) {
                --iClient;
                nClient = fClients.size();
            }
        }

        // restore rendered groups and show frames
        // if docked in main, this will be over ridden by endClear
        boolean frameWasShown = false;
        for(DTFrame frame : fFrames) {
            if(frame instanceof DTMultipleClientFrame) {
                ((DTMultipleClientFrame)frame).endRestore();
            }
            // First we test to see if frame was just recently created.
            if((!fInitializingMain) && !frame.isVisible()) {
                // Next we make sure the client that the frame is displaying is a singleton because
                // we don't want to restore undocked clients that should have been closed without saving
                // layout.
                if((!(frame instanceof DTSingleClientFrame)) ||
                   !frames.contains(frame) ||
                   ((DTSingleClientFrame)frame).getClient() != null &&
                   ((DTSingleClientFrame)frame).getClient().isSingleton()) {

                    frame.setVisible(true);
                    frameWasShown = true;
                }
            }
        }
        // The main frame is brought to the front only if some restored frame was shown.
        if(frameWasShown && (fMainFrame != null)) {
            // Bring the main frame to the front after showing the restored frames.
            fMainFrame.toFront();
        }
    }

    /**
     * Malformed group elements are logged and skipped; groups already present are left unchanged.
     */
    protected void addGroups(SimpleElement layoutElement) {
        // add groups that are not already present
        SimpleNodeList groups = layoutElement.getChildrenByTagName("Group");
        for(int i = 0, n = groups.getLength(); i < n; ++i) {
            SimpleElement grpElement = (SimpleElement)groups.item(i);
            try {
                DTGroup xGroup = new DTGroup(this, grpElement);
                int iGroup = fGroups.indexOf(xGroup);
                if(iGroup == -1) {
                    // group not present so add it
                    addGroup(xGroup);
                }
            } catch(DataFormatException ex) {
                Log.logException(ex);
            }
        }
    }

    /**
     * Non-singleton clients are ignored. A singleton is added only when neither name nor class
     * lookup finds it.
     */
    protected void addSingletons(SimpleElement layoutElement) {
        // add singletons that are not already present
        SimpleNodeList singletons = layoutElement.getChildrenByTagName("Client");
        for(int i = 0, n = singletons.getLength(); i < n; ++i) {
            SimpleElement clntElement = (SimpleElement)singletons.item(i);
            try {
                DTClient xClient = new DTClient(this, clntElement);
                if(xClient.isSingleton()) {
                    DTClient tmpClient = getDTClient(xClient.getName(), xClient.getGroupName());
                    if(tmpClient == null) {
                        tmpClient = findClientOfClass(xClient.getComponentClassName(), xClient.getGroupName());
                    }
                    if(tmpClient == null) {
                        addClient(xClient, false, null, false);
                    }
                }
            } catch(DataFormatException ex) {
                Log.logException(ex);
            }
        }
    }

    protected boolean isRestoringLayout() {
        // A restore counts as running while any frame that will resume restoring has not been
        // shown yet.
        return fRestoringLayout || (fUnopenedFrameCount > 0);
    }

    /**
     * @return major version number of the layout being restored.
     */
    protected int getMajorVersionBeingRestored() {
        return fMajorVersionBeingRestored;
    }

    /**
     * @return minor version number of the layout being restored.
     */
    protected int getMinorVersionBeingRestored() {
        return fMinorVersionBeingRestored;
    }

    boolean isUndockingGroup() {
        return fUndockingGroup;
    }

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
     * With groups undocking, selection is allowed only while the shared document container holds
     * exactly one group. With no main frame or container it is allowed.
     */
    boolean groupSelectionEnabled() {
        // Group selection is only permitted when groups are not undocked, or when the
        // shared document container holds a single group.
        if (!fUndockingGroups) {
            return true;
        }
        if (fMainFrame == null || fMainFrame.getSharedDocumentContainer() == null) {
            return true;
        }
        return fMainFrame.getSharedDocumentContainer().getGroupCount() == 1;
    }
    

    int updateUntitledClientCount()
    {
        // Pre-increment, so the first untitled client gets 1.
        return ++fUntitledClientCount;
    }

    
    /**
     * Get the reporting stream that this desktop uses when an error is encountered.
     * @return the reporting stream
     */
    protected PrintStream getErrorReportingStream()
    {
        // Subclasses override this to send error messages somewhere other than standard output.
        return System.out;
    }
    
    /**
     * Get a string from the desktop resource bundle
     * @param key the string key to look up
     * @return the string
     */
    public String getString(String key)
    {
        return getResourceBundle().getString(key);
    }
    
    /**
     * Get a string from the resource bundle of the given desktop. If <code>desktop</code>
     * is null, then the default desktop resource bundle is loaded instead.
     * @param desktop the desktop, may be null
     * @param key the string key to look up
     * @return the string
     */
    public static String getString(Desktop desktop, String key)
    {
        // With no desktop, the default bundle is used, regardless of any desktop's English-only
        // setting.
        return desktop != null ? desktop.getString(key) : 
            ResourceBundle.getBundle("com.mathworks.widgets.desk.resources.RES_Desktop").getString(key);
    }
    
    /**
     * Get a string from the desktop resource bundle given a component. The resource bundle 
     * searched is based on the desktop to which the component is attached. If the component
     * is not attached, then the resource bundle is loaded instead.
     * @param c the component
     * @param key the string key to look up
     * @return the string
     */
    static String getString(Component c, String key)
    {
        return getString(getDesktop(c), key);
    }
    
    /**
     * Get the desktop to which a component is attached.
     * @param c the component
     * @return the desktop; null if the component is not in a desktop frame or if
     * not called on the event dispatch thread
     */
    static Desktop getDesktop(Component c)
    {
        // EDT must be used to be checking state on a visual containment hierarchy.
        if(!SwingUtilities.isEventDispatchThread()) {
            return null;
        }
        
        Window window = SwingUtilities.windowForComponent(c);
        Desktop desktop = null;
        if (window instanceof DTFrame)
        {
            desktop = ((DTFrame) window).getDesktop();
        }
        
        return desktop;
    }
    
    protected ResourceBundle getResourceBundle()
    {
        // The English-only resources are only loaded on Java 7 or later
        if (!fLocalizeUIElements && sEnglishResources == null && PlatformInfo.getVersion() >= 7)
        {
            try
            {
                Class localeClass = Class.forName("java.util.ResourceBundle");
                Class controlClass = Class.forName("java.util.ResourceBundle$Control");
                
                // Load the bundle reflectively with a control that does not fall back to other locales
                Object control = controlClass.getMethod("getNoFallbackControl", List.class).invoke(
                        null, Collections.singletonList("java.properties"));
                
                sEnglishResources = (ResourceBundle) localeClass.getMethod("getBundle",
                        String.class, Locale.class, controlClass).invoke(null,
                        "com.mathworks.widgets.desk.resources.RES_Desktop", Locale.ENGLISH, control);
            }
            catch (Exception ignored)
            {
            }
        }
        
        // While localization is on, the cached English bundle is ignored even if it has been
        // loaded.
        if (fLocalizeUIElements || sEnglishResources == null)
        {
            return ResourceBundle.getBundle(
                    "com.mathworks.widgets.desk.resources.RES_Desktop");
        } 
        else 
        {
            return sEnglishResources;
        }
    }
    
    /**
     * Determines whether or not the user interface elements should be localized 
     * according to the current locale or if they should be forced in to English.
     * <p>
     * This takes effect on the next call to {@link #getResourceBundle}.
     * 
     * @param localize a boolean indicating whether the locale should be enforced
     */
    public void setLocalizeUIElements(boolean localize)
    {
        fLocalizeUIElements = localize;
    }

    /**
     * Get the init file in the preferences directory.
     * @param forceCreate if true, the file is returned even if it doesn't exist, so that the path to it is known
     * @return the file to use for initialization; null if it doesn't exist and forceCreate is false
     */
    protected File getInitFile(boolean forceCreate)
    {
        String name;
        // The check ignores case and looks anywhere in the name. "Editor" becomes
        // "EditorDesktop.xml", while "MyDesktop" and "DesktopTools" are used unchanged.
        if (fDTName.toLowerCase().lastIndexOf("desktop") == -1)
        {
            name = fDTName + "Desktop";
        }
        else
        {
            name = fDTName;
        }
        String restOfName = System.getProperty("file.separator") + name + ".xml";
        File f = new File(FileUtils.getPreferencesDirectory() + restOfName);
        
        // With forceCreate the path is returned even when no file exists yet, so callers can write
        // to it.
        return (!forceCreate && !f.exists()) ? null : f;
    }
    
    protected void startSplash()
    {
    }
    
    protected void stopSplash()
    {
    }

    protected DTClient findClientOfClass(String className)
    {
        for (int i = 0, n = fClients.size(); i < n; i++)
        {
            DTClient client = fClients.get(i);
            if (className.equals(client.getComponentClassName()))
            {
                return client;
            }
        }
        return null;
    }

    protected DTClient findClientOfClass(String className, String groupName)
    {
        for (int i = 0, n = fClients.size(); i < n; i++)
        {
            DTClient client = fClients.get(i);
            // Group names match when both are null or when they are equal. The first match in
            // client order is returned.
            if (className.equals(client.getComponentClassName()) && 
                (groupName == client.getGroupName() || 
                 (groupName != null && groupName.equals(client.getGroupName()))))
            {
                return client;
            }
        }
        return null;
    }

    /**
     * Get a client from its title
     * @param title the title
     * @return the client; null if no client exists with the given title
     */
    protected DTClient getDTClient(String title)
    {
        return getDTClient(title, "AnyGroup");
    }
    
    /**
     * Get a client from its title and group name
     * @param title the title
     * @param groupName the group name
     * @return the client; null if no client exists matching the given title and group name
     */
    protected DTClient getDTClient(String title, String groupName)
    {
        synchronized (fClients) {
            // Iterating under the Vector's own lock keeps concurrent adds and removes out during
            // the scan.
            for(DTClient client : fClients) {
                if(clientMatches(client, title, groupName)) {
                    return client;
                }
            }
        }
        return null;
    }
    
    /**
     * Get the client for a component
     * @param c
     * @return the client; null if no such client exists
     */
    protected DTClient getDTClient(Component c)
    {
        return fComponentToClientMap.get(c);
    }
    
    /**
     * Get a former client from its title and group name.
     * @param title the title
     * @param groupName the group name
     * @return the client; null if none matches
     */
    private DTClient getFormerClient(String title, String groupName)
    {
        synchronized (fFormerClients) {
            for(DTClient client : fFormerClients) {
                if(clientMatches(client, title, groupName)) {
                    return client;
                }
            }
        }
        return null;
    }

    /**
     * Get a singleton client from its title.
     * @param title the client title
     * @return the client; <tt>null</tt> if not such client exists.
     */
    protected DTClient getSingleton(String title)
    {
        return getSingleton(title, "AnyGroup");
    }
    
    /**
     * Get a singleton client given its title and the name of the group it is a member of.
     * @param title the client title
     * @param groupName the group name
     * @return the client; <tt>null</tt> if not such client exists.
     */
    protected DTClient getSingleton(String title, String groupName)
    {
        for(DTClient client : fSingletons) {
            if(clientMatches(client, title, groupName)) {
                return client;
            }
        }
        return null;
    }
    
    private boolean clientMatches(DTClient client, String title, String groupName) {
        // The one-argument overloads pass the same interned "AnyGroup" literal, so the identity
        // test lets those calls skip the group check. Otherwise the client's group must be the
        // group found by name or title.
        if(groupName == "AnyGroup" || client.getGroup() == getGroup(groupName)){
            String shortTitle = client.getName();
            String longTitle = client.getTitle();
            String tabTitle = client.getShortTitle();
            // A title matches the client's name, its full title, or its tab title. The tab title
            // is tested only when it is a different object from the full title.
            if((shortTitle != null && (shortTitle == title || shortTitle.equals(title))) 
                    || (longTitle != null && longTitle.equals(title)) 
                    || (tabTitle != longTitle && tabTitle.equals(title)))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Create a client component. By default the client creates its own component.
     * @param client the client
     * @return a component for the client
     */
    protected Component createClientComponent(DTClient client)
    {
        return client.createComponent();
    }

    Component createClientComponentWrapper(DTClient client)
    {
        // The client is recorded only while createClientComponent runs and is cleared as soon as
        // it returns.
        fClientBeingCreated = client;
        Component result = createClientComponent(client);
        fClientBeingCreated = null;
        return result;
    }
    
    /**
     * Registers a client with this desktop by adding it to the component to client map and allowing client 
     * component access to its parent desktop. If the client component has not been created at the time this 
     * method is called, there will be no effect on the Desktop; compare with 
     * {@link #createClientComponentWrapper}.
     * @param client the client
     */
    void registerClientComponent(DTClient client)
    {
        registerClientComponent(client, client.getComponent());
    }

    private void registerClientComponent(DTClient client, Component clientComponent)
    {
        // A client without a component yet is not mapped. It must be registered again once its
        // component exists.
        if(clientComponent != null) {
            fComponentToClientMap.put(clientComponent, client);
            // Components that are DTClientBase are told which desktop owns them.
            if(clientComponent instanceof DTClientBase){
                ((DTClientBase)clientComponent).setParentDesktop(this);
            }
        }
    }
    
    /**
     * Get a group from its title or name.
     * @param groupTitle the title or name of the group
     * @return the group or <tt>null</tt> if none exists.
     */
    public DTGroup getGroup(String groupTitle)
    {
        synchronized (fGroups) {
            for(DTGroup group : fGroups) {
                String name =  group.getName();
                // A group matches by name or by title, and the first such group in fGroups wins.
                if (name != null && name.equals(groupTitle)) {
                    return group;
                }
                String title = group.getTitle();
                if (title != null && title.equals(groupTitle)) {
                    return group;
                }
            }
        }
        return null;
    }
    
    private DTGroup getFormerGroup(String groupTitle)
    {
        synchronized (fFormerGroups) {
            // A null title never matches. A former group matches by either title or name.
            if (groupTitle == null)
                return null;
            for(DTGroup group : fFormerGroups) {
                if(groupTitle.equals(group.getTitle()) || groupTitle.equals(group.getName())) {
                    return group;
                }
            }
            return null;
        }
    }

    /**
     * Creates the main frame used by this desktop.
     *
     * @return the desktop frame
     * @see #createUndockedFrame(DTGroup)
     * @see #createUndockedFrame(DTClient)
     * @see #createOnTopWindow(DTClient, DTLocation)
     * @see #createMenuBar(DTFrame, DTClient, DTGroup)
     * @see #createToolBar(DTFrame)
     */
    protected DTMultipleClientFrame createMainFrame() 
    {
        return new DTMultipleClientFrame(this, fDTName, null, null, true /*isMain*/);
    }
    
    /**
     * Create a frame to hold some or all of the clients in a group. 
     * @param group the group object
     * @return the frame
     */
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group)
    {
        return new DTMultipleClientFrame(this, group.getTitle(), group.getIcon(), group, false /*isMain*/);
    }
    
    /**
     * Create a frame for an undocked singleton client; nominally instantiates a 
     * DTSingleClientFrame. If the client component is a DTClientBase, it creates the frame instead.
     * @param client the client
     * @return the frame
     */
    protected DTSingleClientFrame createUndockedFrame(DTClient client)
    {
        DTSingleClientFrame frame;
        Component component = client.getComponent();
        // A DTClientBase component supplies its own frame. Any other component gets a plain
        // single-client frame.
        if (component instanceof DTClientBase)
        {
            DTClientBase clientBase = (DTClientBase) component;
            frame = clientBase.createFrame(this, client.getTitle());
        }
        else
        {
            frame = new DTSingleClientFrame(this, client.getTitle());
        }
        return frame;
    }

    /**
     * Create a window frame for an on top client.
     * @param client the client
     * @param location the location of the on top window
     * @return the on top frame
     */
    protected DTOnTopWindow createOnTopWindow(DTClient client, DTLocation location)
    {
        DTGroup group = client.getGroup();
        // An ungrouped client's on-top window belongs to the main frame, and a grouped client's to
        // its group's containing frame.
        return new DTOnTopWindow(this, (group == null) ? fMainFrame : group.getContainingFrame(), client, location);
    }
    
    /**
     * Create a menu bar for any kind of frame.
     * @param frame the frame the menu should manage
     * @param client the client the frame holds, if there is one
     * @param group the group the frame holds, if there is one
     * @return the menu
     */
    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client,DTGroup group)
    {
        return new DTMenuBar(this, frame, client, group);
    }
    
    /**
     * Create a tool bar for any kind of frame.
     * @param frame the frame the tool bar should manage
     * @return the tool bar
     */
    @Deprecated
    protected DTToolBar createToolBar(DTFrame frame) 
    {
        return new DTToolBar(this, frame);
    }
    
    /**
     * Create the supplier for the main tool bar. Returns null by default; override this
     * method when the docked mode tool bar must be enabled.
     *
     * @return an instance of DTMainToolBarSupplier, or null
     */
    protected DTMainToolBarSupplier createMainToolBarSupplier()
    {
        return null;
    }

    /**
     * Subclasses should overide this and return true if any part of this desktop should
     * be created as a toolstrip-based UI element.
     */
    public boolean useToolstrip()
    {
        return false;
    }
    
    /**
     * Get a toolstrip data registry. The registry is lazily created and cached.
     * 
     * @return a toolstrip registry
     */
    public TSRegistry getToolstripRegistry()
    {
        if(fToolstripRegistry == null){
            fToolstripRegistry = new TSRegistry();
            for(ToolstripInfoRegistrar registrar : getToolstripRegistrars()){
                registrar.registerToolstripInfo(fToolstripRegistry);
            }
            // Registrars run first, then the default view tab contents are added, then a tab
            // context for every group present now. Groups added later are registered in addGroup.
            fToolstripRegistry.addToolSetContents(getDefaultViewTabFactory().getToolSetContents());
            for(DTGroup group : fGroups) {
                fToolstripRegistry.addTabContext(group.getName(), group.getShortTitle());
            }
        }
        return fToolstripRegistry;
    }

    protected ToolstripInfoRegistrar[] getToolstripRegistrars() {
        // By default no registrars are supplied
        return new ToolstripInfoRegistrar[0];
    }
    
    /**
     * Creates a Quick Access Bar. This method can be overridden to allow for a
     * different type of Quick Access Bar to be used. 
     * 
     * @param frame The {@link DTFrame} that the quick access bar is being added to.
     * @return {@link QuickAccessToolBar} instance.
     */
    protected QuickAccessToolBar createQuickAccessBar(DTFrame frame)
    {
        return new QuickAccessToolBar(frame.getToolstrip(), getToolstripRegistry(),
                getQuickAccessConfiguration());
    }
    
    /**
     * Retrieves the QuickAccessConfiguration that will be used to determine
     * what actions are available on the QuickAccessToolBar.
     * 
     * @return the {@link QuickAccessConfiguration} to be used.
     */
    public QuickAccessConfiguration getQuickAccessConfiguration()
    {
        if (fQuickAccessConfiguration == null)
        {
            File quickAccessFile = getQuickAccessFile();
            
            if (quickAccessFile.exists())
            {
                fQuickAccessConfiguration = readQuickAccessConfiguration(quickAccessFile);
                // The hook runs only when a file exists. It may be passed null when that file
                // cannot be read.
                appendNewDefaultQuickAccessItemIfNeeded(fQuickAccessConfiguration);
            }
            
            // A missing or unreadable file falls back to the defaults.
            if (fQuickAccessConfiguration == null)
            {
                fQuickAccessConfiguration = getDefaultQuickAccessConfiguration();
            }
            
            if (fQuickAccessConfiguration != null)
            {
                // The listener is added only when the field is first filled, so each change writes
                // the file exactly once. Every change rewrites the whole file.
                fQuickAccessConfiguration.addListener(new QuickAccessConfiguration.ChangeListener() {
                    public void configurationChanged(QuickAccessConfiguration.ChangeEvent event)
                    {
                        writeQuickAccessConfiguration(fQuickAccessConfiguration, getQuickAccessFile());
                    }
                });
            }
        }
        
        return fQuickAccessConfiguration;
    }

    // Hook for adding newly introduced default items to a configuration read from file.
    // Does nothing by default.
    public void appendNewDefaultQuickAccessItemIfNeeded(QuickAccessConfiguration quickAccessConfiguration) {}

    /**
     * Public method to allow a client to save off the current
     * configuration (if any) to a file based on the provided fileName.
     * <p>
     * The file is stored in the preferences directory.
     * 
     * @param fileName the base name of the file which will be stored in the preferences directory.
     */
    public void saveQuickAccessConfiguration(String fileName)
    {
        saveQuickAccessConfiguration(new File(FileUtils.getPreferencesDirectory(), fileName + "QuickAccess.xml"));
    }
    
    /**
     * Public method to allow a client to save off the current
     * configuration (if any) to a file.
     * <p>
     * Writing the configuration occurs on the event dispatch thread.
     * 
     * @param file File to store the configuration in.
     */
    public void saveQuickAccessConfiguration(final File file)
    {
        // Off the event dispatch thread the call re-posts itself and returns at once, so the write
        // happens later on that thread.
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable(){
                public void run()
                {
                    saveQuickAccessConfiguration(file);
                }
            });
            return;
        }
        writeQuickAccessConfiguration(fQuickAccessConfiguration, file);
    }
    
    /**
     * Public method to allow a client to load a QuickAccess configuration
     * into the current instance of the QuickAccess Toolbar. This new state 
     * will be merged into the current QAC, replacing states of any matching entries.
     * 
     * @param fileName the base name of the QuickAccess configuration file
     * within the preferences directory. 
     */
    public void loadQuickAccessConfiguration(String fileName)
    {
        loadQuickAccessConfiguration(new File(FileUtils.getPreferencesDirectory(), fileName + "QuickAccess.xml"));
    }
    
    /**
     * Public method to allow a client to load a QuickAccess configuration
     * into the current instance of the QuickAccess Toolbar. This new state 
     * will be merged into the current QAC, replacing states of any matching entries.
     * <p>
     * Loading occurs on the event dispatch thread.
     * 
     * @param file File that contains a QuickAccessConfiguration 
     */
    public void loadQuickAccessConfiguration(final File file)
    {
        // Off the event dispatch thread the call re-posts itself and returns at once, so the merge
        // happens later on that thread.
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new Runnable(){
                public void run()
                {
                    loadQuickAccessConfiguration(file);
                }
            });
            return;
        }
        QuickAccessConfiguration loadedConfig = readQuickAccessConfiguration(file);
        // An unreadable file yields null and leaves the current configuration unchanged.
        if (loadedConfig != null)
        {
            getQuickAccessConfiguration().updateFrom(loadedConfig);
        }
    }
    
    protected File getQuickAccessFile()
    {
        return new File(FileUtils.getPreferencesDirectory(), fDTName + "QuickAccess.xml");
    }
    
    /**
     * Reads the QuickAccessConfiguration from a given file.
     * 
     * @param file File containing the QuickAccessConfiguration to be loaded.
     * @return QuickAccessConfiguration based on the contents of the file.
     */
    protected QuickAccessConfiguration readQuickAccessConfiguration(File file)
    {
        URL url;
        try
        {
            // A file whose path cannot form a URL yields null. Read and format errors are reported
            // by the URL overload.
            url = file.toURI().toURL();
            return readQuickAccessConfiguration(url);
        }
        catch (MalformedURLException e)
        {
        }
        
        return null;
    }

    /**
     * Reads the QuickAccessConfiguration from a given URL.
     * 
     * @param url URL containing the QuickAccessConfiguration file.
     * @return QuickAccessConfiguration based on the contents of the file.
     */
    protected QuickAccessConfiguration readQuickAccessConfiguration(URL url)
    {
        QuickAccessConfiguration config = null;
        try
        {
            SimpleElement document = SimpleDOMUtils.read(url);
            config = new QuickAccessConfiguration(document);
        }
        catch (IOException e)
        {
            // On a read or format error, a message naming the path is printed and null is
            // returned. Callers treat null as no configuration.
            getErrorReportingStream().println(MessageFormat.format(getString("error.ReadingQuickAccess"), url.getPath())); //$NON-NLS-1$
        }
        catch (DataFormatException e)
        {
            getErrorReportingStream().println(MessageFormat.format(getString("error.QuickAccessFormat"), url.getPath())); //$NON-NLS-1$
        }
        
        return config;
    }
    
    /**
     * Writes out the QuickAccessConfiguration to the given file.
     * 
     * @param conf QuickAccessConfiguration to be stored. 
     * @param outputFile the file to be used to store the configuration.
     */
    protected void writeQuickAccessConfiguration(QuickAccessConfiguration conf, File outputFile)
    {
        Document document;
        
        FileOutputStream fos = null;
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(conf.toXML(document));
            fos = new FileOutputStream(outputFile);
            // The document is written as UTF-8. The stream is closed in the finally block even
            // when serialization fails.
            XMLUtils.serializeXML(document, new OutputStreamWriter(fos, "utf-8"), "utf-8");  
        }
        catch (ParserConfigurationException e)
        {
            Log.logException(e);
        }
        catch (TransformerConfigurationException e)
        {
            Log.logException(e);
        }
        catch (Exception e)
        {
            // Any failure other than parser or transformer configuration is reported on the error
            // stream with the file path, not logged.
            getErrorReportingStream().println(MessageFormat.format(getString("error.QuickAccessSave"), outputFile.getPath()));
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Returns the default {@link QuickAccessConfiguration}, which is empty.
     * Sub-classes should override this method to provide a customized set of defaults.
     * 
     * @return a new {@link QuickAccessConfiguration} instance
     */
    public QuickAccessConfiguration getDefaultQuickAccessConfiguration()
    {
        QuickAccessConfiguration config = new QuickAccessConfiguration();
        return config;
    }
    
    /**
     * Returns a filter for the quick access tools of the given frame. Returns null by default.
     * 
     * @param frame The {@link DTFrame} that the Quick Access Bar is being added to.
     * 
     * @return a {@link Predicate} on tool paths, or null
     */
    protected Predicate<TSToolPath> getQuickAccessConfigurationFilter(DTFrame frame)
    {
        return null;
    }
    
    /**
     * Returns <code>true</code>if this desktop should compress its title actions.
     * Default behavior is to return <code>useToolstrip()</code>
     */
    public boolean condenseTitleActions()
    {
        return useToolstrip();
    }

    /**
     * Returns <code>true</code>if this desktops groups (plural) should be closed when they possess no children.
     * Default behavior is to return <code>useToolstrip()</code>
     */
    public boolean closeEmptyGroups()
    {
        return useToolstrip();
    }

    /**
     * Returns <code>true</code>if undocked singletons of this desktop should be shown on top.
     * Default behavior is to return <code>false</code>.
     */
    public boolean undockSingletonsOnTop()
    {
        return false;
    }
    
    /**
     * Return <code>true</code> if default view tabs should be supplied.  Default behavior is to return <code>false</code>.
     * @return true if default view tabs are supported
     */
    public boolean supplyDefaultViewTabs()
    {
        return false;
    }
    
    /**
     * By default, Desktop-based applications will not collect usage data.
     * Overriding this method and returning <code>true</code> enables usage data collection.
     * @return whether the application should collect usage data
     */
    public boolean isUsageDataCollectionEnabled()
    {
        return false;
    }

    /** 
     * <code>createToolstripFactory</code> - create the instance of
     * the toolstrip factory. Subclasses may override this method to
     * supply their own toolstrip factories. */
    protected DTToolstripFactory createToolstripFactory()
    {
        return new DTToolstripFactory(this);
    }
    
    /** 
     * <code>getToolstripFactory</code> - retrieve the toolstrip factory for
     * this desktop. The factory is lazily created and cached; the toolstrip
     * registry is created first.
     */
    protected final DTToolstripFactory getToolstripFactory()
    {
        if(fToolstripFactory == null){
            // The registry is created before the factory so that it already exists when
            // createToolstripFactory runs.
            getToolstripRegistry();
            fToolstripFactory = createToolstripFactory();
        }

        return fToolstripFactory;
    }

    /**
     * Create an object which will load the mnemomics (Alt accelorators) for menu elements.
     * @param frame the frame being created
     * @return the new mnemonics provider.
     */
    protected DTMnemonicsProvider createMnemonicsProvider(DTFrame frame)
    {
        return new DTMnemonicsProvider(frame);
    }

    /**
     * Create a screen menu proxy for Macs.
     * @param frame the frame
     * @return a screen menu proxy
     */
    protected MacScreenMenuProxy createMacScreenMenuProxy(DTFrame frame)
    {
        return new MacScreenMenuProxy(frame);
    }
    
    /**
     * Show the toolbar customization panel for the Desktop in a modal dialog.
     *
     * @param dockingToolBarKey the toolbar which is to be selected when the UI is launched.
     */
    public void showToolBarCustomizationPanel(final String dockingToolBarKey)
    {
        if(!SwingUtilities.isEventDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    showToolBarCustomizationPanel(dockingToolBarKey);
                }
            });
            return;
        }
        
        final DTToolBarCustomizationPanel customizer = new DTToolBarCustomizationPanel(fToolBarRegistry, this);
        customizer.selectToolBar(dockingToolBarKey);
        // The dialog shows no icon.
        final int response = MJOptionPane.showOptionDialog(fMainFrame, customizer, 
                "Customize Toolbar", MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE, null, null, null);
        // Any answer other than OK, including closing the dialog, discards the changes.
        if (response == MJOptionPane.OK_OPTION)
        {
            customizer.applyModifications();
        }
        else
        {
            customizer.discardModifications();
        }
    }
    
    /**
     * Add a new group of clients by its title
     * @param groupTitle the group title. If a group with this title already exists,
     * then this group is returned by this method. The desktop forbids empty group names;
     * if groupTitle is null or empty, an IllegalArgumentException is thrown.
     * @return the added group
     */
    public DTGroup addGroup(String groupTitle)
    {
        // Null and empty titles are rejected before any lookup.
        if(groupTitle == null || groupTitle.length() == 0) {
            throw new IllegalArgumentException("Empty group titles are not permitted");
        }
        
        DTGroup dtg;
        // Lookup and creation happen under the fGroups lock, so concurrent calls with the same
        // title produce a single group.
        synchronized (fGroups) {
            dtg = getGroup(groupTitle);
            if (dtg == null) {
                dtg = new DTGroup(this, groupTitle, fMainFrame);
                addGroup(dtg);
            }
        }
            
        return dtg;
    }
    
    /**
     * Add a group to the desktop
     * @param group the group
     */
    protected void addGroup(DTGroup group)
    {
        DTGroup formerGroup = getFormerGroup(group.getName());
        if (formerGroup != null)
        {
            group.updateFrom(formerGroup);
            synchronized (fFormerGroups)
            {
                fFormerGroups.remove(formerGroup);
            }
        }
        // The former group's state is restored and it is removed from the former set before the
        // new group is published. This way a later lookup never sees both.
        fGroups.add(group);
        fDeferredFacade.addGroupAndNotify(group);
        // add back any former singletons to the group once it has been added to the desktop
        if (formerGroup != null)
        {
            addFormerGroupSingletons(group);
        }

        // When the registry already exists the tab context must be added here. A registry created
        // later picks up every group in its own initialisation loop.
        if(fToolstripRegistry != null){
            fToolstripRegistry.addTabContext(group.getName(), group.getShortTitle());
        }
        
    }
    
    private void addFormerGroupSingletons(DTGroup group)
    {
        for (final Iterator<DTClient> iter = fFormerClients.iterator(); iter.hasNext();)
        {
            final DTClient client = iter.next();
            // Clients whose name already exists in the group are left in the former set rather
            // than duplicated.
            if (group.getName().equals(client.getGroupName()) &&
                getClient(client.getName(), group.getName()) == null)
            {
                // The client is removed from the former set before re-adding, so the state of a
                // re-added client is no longer tied to the former-client entry.
                iter.remove();
                addClient(client, false, null, false);
            }
        }
    }
    
    // Adds the group to the notifying list and the layout save manager, and registers its
    // select action when the toolstrip is used.
    @DeferredFacadeMethod
    protected void addGroupAndNotify(DTGroup group)
    {
        fNotifyingGroups.add(group);
        fLayoutSaveManager.addGroup(group);
        // A group's select action is registered only for toolstrip desktops.
        if(useToolstrip()){
            fActionManager.addAction(group.getSelectAction());
        }
    }
    
    /**
     * Add a client to the desktop, appending it to the singletons if it is one.
     */
    @DeferredFacadeMethod
    protected void addClient(final DTClient client, final boolean showing, DTLocation location, boolean activate)
    {
        // -1 is outside the valid range, so an ungrouped singleton takes the default slot before
        // the grouped singletons.
        addClient(client, showing, location, activate, -1 /* singleton insert point */);
    }

    protected void addClient(final DTClient client, final boolean showing, DTLocation location, boolean activate, final int singletonIndex)
    {
        // Client list
        if (!fClients.contains(client))
        {
            fClients.add(client);
            registerClientComponent(client);
        }

        // Selection manager and layout save manager
        fSelectionManager.add(client);
        fLayoutSaveManager.addClient(client);

        // Add the client to its group, creating the group if needed.
        final String groupName = client.getGroupName();
        // A client joins a group when it names one, when it is not a singleton, or when its
        // location is inside the document container. Only singletons with none of these stay
        // ungrouped.
        if (groupName != null || !client.isSingleton() || (location != null && location.isInDocumentContainer()))
        {
            DTGroup group = getGroup(groupName);
            if (group == null)
            {
                // When there is a group property provider, the group is created from it.
                if (client.getGroupPropertyProvider() != null)
                {
                    addGroup(client.getGroupPropertyProvider());
                }
                else
                {
                    addGroup(groupName);
                }
                // The group is looked up again by name because the provider overload returns
                // nothing. This also ensures the instance used is the one held in fGroups.
                group = getGroup(groupName);
            }
            group.add(client);
        }
        
        if (client.isSingleton())
        {
            // Define the action
            if (useToolstrip()) 
            {
                // A singleton's select action is registered only for toolstrip desktops.
                fActionManager.addAction(client.getSelectAction());
            }
            if (client.getGroup() != null)
            {
                // Grouped singletons always go at the end, so the current size is the index the
                // client will occupy.
                client.setSingletonIndex(fSingletons.size());
                fSingletons.add(client); // just append it as a [group+]singleton
            }
            else
            {
                // Ungrouped singletons are kept ahead of all grouped singletons. An index outside
                // 0..size is replaced by the slot just before the trailing run of grouped
                // singletons. For example, with [A ungrouped, B grouped, C grouped] the scan steps
                // back over C and B, stops at A, and inserts at 1, giving [A, new, B, C].
                int insertPoint = singletonIndex;
                if (singletonIndex < 0 || singletonIndex > fSingletons.size())
                {
                    // insert before the trailing grouped singletons
                    insertPoint = fSingletons.size();
                    for (int n = insertPoint; n > 0; n -= 1)
                    {
                        final DTClient g = fSingletons.get(n - 1);
                        if (g.getGroup() == null)
                        {
                            break; // have encountered an ungrouped singleton
                        }
                        insertPoint -= 1;
                    }
                }
                client.setSingletonIndex(insertPoint);
                fSingletons.add(insertPoint, client);
                // Every entry from the insert point on has moved one place, so their stored
                // singleton indices are rewritten to match their new list positions.
                for (int n = insertPoint; n < fSingletons.size(); n += 1)
                {
                    fSingletons.get(n).setSingletonIndex(n);
                }
            }
        }
        // Attach pending listeners
        synchronized(fPendingClientListeners) {
            for(Iterator<ClientListenerData> it = fPendingClientListeners.iterator(); it.hasNext(); ) {
                ClientListenerData data = it.next();
                // A listener with no target is attached to every client and stays pending. A title
                // equal to the group name attaches to each member and also stays. This test comes
                // before the title test, so such an entry is never removed.
                if(data.fTargetComponent == null && data.fTargetTitle == null) {
                    client.addClientListener(data.fListener);
                } else if(data.fTargetTitle != null && data.fTargetTitle.equals(groupName)) {
                    client.addClientListener(data.fListener);
                } else if((data.fTargetTitle != null && data.fTargetTitle.equals(client.getTitle())) 
                        || (data.fTargetComponent != null && data.fTargetComponent == client.getComponent())) {
                    // A listener aimed at one client title or component is attached once and then
                    // dropped from the pending list.
                    it.remove();
                    client.addClientListener(data.fListener);
                }
            }
        }
        
        if (showing)
        {
           // Showing the client applies the location now. Otherwise the location is only stored as
           // the client's last location.
           setClientShowing(client, true, location, activate);
        }
        else if(location != null)
        {
            client.setLastLocation(location);
        }
    }
    
    



  @DeferredFacadeMethod
  protected void removeClient( DTClient client )
  {
    fSelectionManager.remove(client);
    fLayoutSaveManager.removeClient(client);
    // A showing client is taken out of its frame first.
    if ( client.getLocation() != null )
    {
      setClientShowing(client, false, null, false);
    }
    fClients.remove(client);
    Component component = client.getComponent();
    if ( component != null )
    {
      fComponentToClientMap.remove(component);
      if ( component instanceof DTClientBase )
      {
        ((DTClientBase) component).setParentDesktop(null);
      }
    }
    if ( client.isSingleton() )
    {
      if ( useToolstrip() )
      {
        fActionManager.removeAction(client.getSelectAction());
      }
      // Singleton indices follow list order. Removing B from [A, B, C] leaves C at position 1, so
      // its index is reset from 2 to 1.
      int index = fSingletons.indexOf(client);
      fSingletons.remove(client);
      // Renumber the singletons that followed the removed one.
      for ( ; index < fSingletons.size(); index++ )
      {
        fSingletons.get(index).setSingletonIndex(index);
      }
      // Guests that are not session guests are remembered after removal. The set is touched only
      // under its own lock.
      if ( client.isGuest() && !client.isSessionGuest() )
      {
        synchronized (fFormerClients)
        {
          fFormerClients.add(client);
        }
      }
    }
    DTGroup group = client.getGroup();
    if ( group != null )
    {
      group.remove(client);
    }
    // The client is flushed last, once it has left every structure.
    client.flush();
  }
  
  protected void showClient( DTClient client, DTLocation location, boolean select )
  {
    fDeferredFacade.setClientShowing(client, true, location, select);
  }
  
  
  protected void showClient( DTClient client, DTLocation location, boolean select, boolean hidden )
  {
    fDeferredFacade.setClientShowing(client, true, location, select, hidden);
  }
    
    
  @DeferredFacadeMethod
  protected void hideClient( DTClient client )
  {
    setClientShowing(client, false, null, false);
    client.setSelected(false);
  }
 

  @DeferredFacadeMethod
  protected void setClientShowing( DTClient client, boolean flag, DTLocation location, boolean selectFlag )
  {
    setClientShowing(client, flag, location, selectFlag, false);
  }
    

  // The internal logic for showing hidden clients and hiding showing clients.
  // Locating the client in the appropriate container is the overwhelming bulk of the logic here.
  @DeferredFacadeMethod
  protected void setClientShowing( DTClient client, boolean flag, DTLocation location, boolean selectFlag, boolean hiddenFlag )
  {
    if ( flag )
    {
      // Ignore show requests for single document interface applications.
      if ( !hasMainFrame() && mustHaveMainFrame() )
      {
        return;
      }

      // If the client doesn't have a component yet, wrap one around it now.  If one can't be
      // created, remove the client.
      if ( client.getComponent() == null )
      {
        Component comp = createClientComponentWrapper(client);
        if ( comp == null )
        {
          // The component stays null, so the check below returns without showing anything.
          removeClient(client);
        }
        else if ( client.getComponent() != comp )
        {
          // This is reached only when creating the wrapper did not already install it on the
          // client. Otherwise, registration and the pending listeners are skipped.
          client.setComponent(comp);
          registerClientComponent(client);
          if (client.getGroup() != null && client.getGroupPropertyProvider() != null) {
            client.getGroup().setPropertyProvider(client.getGroupPropertyProvider());
          }
        
          // Attach the pending listeners that target this client.
          synchronized (fPendingClientListeners) {
            // A synchronized list must be iterated while holding its lock. A matching entry is
            // removed, so its listener is attached to only one client and only once. Titles match
            // by equals and components by identity.
            for (Iterator iter = fPendingClientListeners.iterator(); iter.hasNext();) {
              ClientListenerData listenerData = (ClientListenerData) iter.next();
              if ((listenerData.fTargetTitle != null && listenerData.fTargetTitle.equals(client.getTitle())) ||
                  (listenerData.fTargetComponent != null && listenerData.fTargetComponent == client.getComponent())) {
                iter.remove();
                client.addClientListener(listenerData.fListener);
              }
            }
          }
        }
      }

      // Error checking.
      if ( client.getComponent() == null )
      {
        return;
      }

      // A hidden client that still has a location falls through and is added again.
      if ( client.getLocation() != null && !client.isHidden() )
      {
        // client is already showing
        if ( selectFlag )
        {
          client.setSelected(true, false);
          if ( !fRestoringLayout )
          {
            if( client.getLocation().isMinimized() )
            {
              client.requestFocusLater();
            }
            else if( client.getLocation().isAnchored() )
            {
              SwingUtilities.windowForComponent(client.getInternalFrame()).setVisible(true);
            }
            else
            {
              client.requestFocus();
            }
          }
        }
        return;
      }

      // Determine the frame (either local or on top) for the client.
      DTFrame container = null;
      Window onTopWindow = null;

      // Clients that can't dock always float.
      if ( !client.isDockable() )
      {
        // A client that can't dock falls back to its last location. If that location is absent or
        // docked, it gets a new floating location instead.
        if( location == null )
        {
          location = client.getLastLocation();
        }
        if ( location == null || location.isDocked() )
        {
          location = new DTFloatingLocation(true);
        }
      }
      
      DTGroup group = client.getGroup();
      if ( group != null )
      {
        if ( location == null )
        {
          // A docked maximized location gives way to the last nested one.
          location = client.getLastLocation();
          if( location != null && location.isDocked() && location.isMaximized() )
          {
            location = client.getLastNestedLocation();
          }
        }
        
        // An explicit location decides whether to dock; without one, shouldDock does.
        if ( (location != null) ? location.isDocked() : shouldDock(client) )
        {
          container = group.getContainingFrame();
          if ( container == null )
          {
            container = createUndockedFrame(group);
            group.setContainingFrame(container);
            // Creating the group's frame may already have shown the client.
            if ( client.getLocation() != null )
            {
              return;
            }
          }
        }
        else 
        {
          if ( location == null )
          {
            // Without a location, take the one of an undocked document of the group,
            // preferring the selected one.
            
            List undockedDocs = group.getUndockedDocuments();

            // The loop takes the location of the last document that isn't full screen, unless it
            // meets a selected one first. With documents A, B (selected) and C, none full screen,
            // B's location is used. With none selected, C's is used.
            if (undockedDocs.size() > 0) {
              Iterator docIt = undockedDocs.iterator();
              while (docIt.hasNext()) {
                DTClient doc = (DTClient) docIt.next();
                if (!doc.isFullScreen()) {
                  location = doc.getLocation();
                  if (doc.isSelected()) {
                    break;
                  }
                }
              }
            }
            else {
              location = group.getLastDocumentLocation();
              if (location != null && location.isDocked()) {
                location = null;
              }
            }
            
            // Work on a copy of the borrowed location.
            if ( location != null )
            {
              location = DTLocation.clone(location);
              
              if (location.isMinimized()) {
                ((DTFloatingLocation)location).setMinimized(false);
              }

              // Only when the group already has documents. Its first document keeps the borrowed
              // frame position.
              if ( group.getDocumentCount() > 0 && location instanceof DTFloatingLocation )
              {
                // Drop the absolute frame position.
                ((DTFloatingLocation)location).setFrameLocation(Integer.MIN_VALUE,Integer.MIN_VALUE);
              }
            }
          }
          
          if ( client.isSingleton() )
          {
            // Make sure the group is showing.
            if ( group.getLocation() == null )
            {
              setGroupShowing(group, true, null, false);
            }
            if ( client.getLocation() != null )
            {
              // Showing the group already showed the client.
              return;
            }
          }

          // Try to show undocked singletons on top if possible.
          if ( client.isSingleton() && client.onTopWhenUndocked() && group.getContainingFrame() != null )
          {
            onTopWindow = createOnTopWindow(client, location);
          }
          else
          {
            container = createUndockedFrame(client);
          }
        } // end of if group is undocked
      }
      else // group == null
      {
        if ( location == null )
        {
          location = client.getLastLocation();
          if( location != null && location.isDocked() && location.isMaximized() )
          {
            location = client.getLastNestedLocation();
          }
        }

        // This unminimizes the stored last undocked location in place, not a copy, but only when
        // the location passed in is that same object. During a layout restore, the minimized state
        // is kept.
        if (location != null && location == client.getLastUndockedLocation() && location.isMinimized() && ! fRestoringLayout) {
          ((DTFloatingLocation)location).setMinimized(false);
        }
        
        // Docked clients go back into the main frame.
        if ( fMainFrame != null && (location==null||location.isDocked()) &&
             (location!=null||!client.isDockableTearOff()) )
        {
          // Without a location, use the last docked one.
          container = fMainFrame;
          if( location == null )
          {
            location = client.getLastDockedLocation();
          }
        }
        else if ( client.isSingleton() && client.onTopWhenUndocked() && fMainFrame != null )
        {
          onTopWindow = createOnTopWindow(client, location);
        }
        else
        {
          container = createUndockedFrame(client);
        }
      }

      if ( onTopWindow != null )
      {
        if ( selectFlag )
        {
          // Anchored clients are not selected here.
          if ( !client.getLocation().isAnchored() )
          {
            client.setSelected(true, !fRestoringLayout);
            
            if ( !fRestoringLayout )
            {
              client.requestFocus();
            }
          }
        }
        // An anchored on-top window opened without selection stays invisible.
        onTopWindow.setVisible(selectFlag || !client.getLocation().isAnchored());
      }
      else if ( container != null )
      {
        // A new frame that should not take the focus opens unfocusable; once it has
        // opened, the frame that was active is brought back to front.
        if ( !fRestoringLayout &&
             container != fMainFrame &&
             !container.isVisible() && 
             !selectFlag && 
             !client.isSelected() &&
             ( client.getLastLocation() == null || !client.getLastLocation().isDocked() ) )
        {
          container.setFocusableWindowState(false);
          
          DTFrame activeFrame = null;
          
          // This finds the first active frame in fFrames. If no frame is active, nothing is
          // brought to front.
          for ( int i=0, count = fFrames.size(); i < count && activeFrame == null; i++ )
          {
            activeFrame = fFrames.get(i);
            if ( !activeFrame.isActive() )
            {
              activeFrame = null;
            }
          }
          
          final DTFrame frameToReactivate = activeFrame;
          container.addWindowListener(
            new WindowAdapter()
            {
              public void windowOpened(WindowEvent evt)
              {
                if( frameToReactivate != null )
                {
                  frameToReactivate.toFront();
                }
                evt.getWindow().setFocusableWindowState(true);
                evt.getWindow().removeWindowListener(this);
              }
            }
          );
        }
        
        if ( hiddenFlag )
        {
          // A hidden add skips selection, focus and showing the frame below.
          container.addClientHidden(client, location);
        }
        else
        {
          container.addClient(client, location);
        }
        
        if ( selectFlag )
        {
          if( !hiddenFlag )
          {
            // Whether selecting the client also activates it: for a docked client of a
            // minimized group, or for a client inside a tabbed pane.
            boolean frameActive = !fRestoringLayout
                && (group != null && isGroupMinimized(group) && client.getLocation() != null && client.getLocation().isDocked()
                    || SwingUtilities.getAncestorOfClass(DTTabbedPane.class, client.getComponent()) != null);

            // Frames that don't take part in desktop selection leave the client unselected, but
            // focus is still requested.
            if ( container.isParticipantInDesktopSelection() )
            {
              client.setSelected(true, frameActive);
            }
            
            if( !fRestoringLayout )
            {
              client.requestFocus();
            }
          }
        }

        // Show the frame.
        if ( !hiddenFlag && !fRestoringLayout && !container.isVisible() &&
        		(group == null || (container != group.getContainingFrame()) || !group.isOpening() && !group.isRestoringSingletons()) )
        {
          container.setVisible(true);

          // If the frame still isn't visible, mark a non-singleton client as not visible.
          if ( !container.isVisible() && !client.isSingleton() )
          {
            getWindowRegistry().setVisible(client, false);
          }
        }
      }
    }
    else if ( client.getLocation() != null )
    {
      // A docked client leaves the window null, so it is removed from its frame rather than having
      // a window disposed.
      Window window = null;
      if( ! client.getLocation().isDocked() )
      {
        window = SwingUtilities.windowForComponent(client.getInternalFrame());
      }
      if( window instanceof DTOnTopWindow )
      {
        window.dispose();
      }
      else
      {          
        DTFrame container = client.getLocation().getFrame();
        if ( container != null )
        {
          container.removeClient(client);
        }
      }
    }
  }

  protected boolean shouldDock( DTClient client )
  {
    // The client's last location always wins. Next, a non-singleton follows its group's rule, and
    // anything else docks.
    if ( client.getLastLocation() != null )
    {
      return client.getLastLocation().isDocked();
    }

    DTGroup group = client.getGroup();
    if ( group != null && (!client.isSingleton()) )
    {
      return shouldDockInGroup(group);
    }

    // Docked by default.
    return true;
  }

  private boolean shouldDockInGroup( DTGroup group )
  {
    // Check the most recently selected client.
    DTClient lastSelected = fSelectionManager.getMostRecentlySelected();
    // The most recently selected client of this group decides, if it is showing. A full-screen
    // client counts as docked when it was docked before going full screen.
    if ( lastSelected != null && lastSelected.getGroup() == group
        && lastSelected.getLocation() != null )
    {
      return lastSelected.getLocation().isDocked()
          || (lastSelected.isFullScreen() && lastSelected
              .wasDockedPriorToFullScreen());
    }
    
    if( getDocumentContainment() == 2 && group.getLocation() != null)
    {
    	return true;
    }
    else if (getDocumentContainment() == 1 && group.hasDockedDocuments()) {
      return true;
    }
    else if( group.getDocumentCount() == 1 && 
            ( group.getLastDocumentLocation() == null || group.getLastDocumentLocation().isDocked() ) )
    {
      return true;
    }
    
    
    return false;
  }

  /**
   * Show this client without first showing its frame if the frame
   * is not active.
   */
  protected void showClientWithoutActivatingFrame( DTClient client )
  {
    if ( !client.isShowing() )
    {
      setClientShowing(client, true, null, false);
    }
    
    DTFrame frame = client.getLocation().getFrame();
    // In an inactive multi-client frame, the client is merged without selecting or focusing it, so
    // the frame stays inactive.
    if( frame instanceof DTMultipleClientFrame && !frame.isActive() )
    {
      client.prepareToShow();
      ((DTMultipleClientFrame)frame).mergeClient(client);
    }
    else
    {
      client.setSelected(true, false);
      client.requestFocus();
    }
  }
  

  @DeferredFacadeMethod
  void setClientLocation( DTClient client, DTLocation location )
  {
    DTLocation oldLocation = client.getLocation();
    if ( location == null )
    {
      return;
    }

    // A client that isn't showing only records the location; it is used the next time the client
    // is shown.
    if ( oldLocation == null )
    {
      // If the location has not been set up yet, just keep track of it in
      // the client.
      client.setLastLocation(location);
    }
    // If the old and new locations are both undocked, just move the frame.
    else if ( !oldLocation.isDocked() && !location.isDocked() )
    {
      oldLocation.getFrame().setBounds(location.getFrameBounds());
    }
    else if (oldLocation.isDocked() && oldLocation instanceof DTFloatingLocation && location.isDocked() && location  instanceof DTFloatingLocation) {
      DTFloatingPane  floatingPane = (DTFloatingPane) SwingUtilities.getAncestorOfClass(DTFloatingPane.class, client.getInternalFrame());
      if (floatingPane != null) {
        DTFloatingLocation newLocation = null;
        // A bare minimized or maximized state is applied to a copy of the old location.
        if ((location.isMinimized() || location.isMaximized()) && !(((DTFloatingLocation)location).isLocationInitialized() || ((DTFloatingLocation)location).hasNormalizedLocation() || 
            ((DTFloatingLocation)location).isSizeInitialized() || ((DTFloatingLocation)location).hasNormalizedSize())) {
          newLocation = (DTFloatingLocation) DTLocation.clone(oldLocation);
          newLocation.setMinimized(location.isMinimized());
          newLocation.setMaximized(location.isMaximized());
        }
        else {
          newLocation = (DTFloatingLocation) location;
        }
        floatingPane.setLocation(client, newLocation);
        floatingPane.revalidate();
        floatingPane.repaint();
      }
    }
    else
    {
      if (oldLocation.isDocked() && !location.isDocked()) {
        // Listeners hear of the undock before it happens. They may remove the client or undock it
        // themselves, and both cases are checked below.
        client.fireClientEvent( new DTClientEvent( client.getComponent(), 6 ) );
        
        if( !fClients.contains(client) )
        {
          // The client was removed by a listener.
          return;
        }
        
        // If a listener already undocked the client, only adjust its frame bounds.
        oldLocation = client.getLocation();
        if ( oldLocation != null && !oldLocation.isDocked() )
        {
          Rectangle oldBounds = oldLocation.getFrameBounds();
          Rectangle newBounds = location.getFrameBounds();
          // The bounds are set only when they differ, so an identical request changes nothing.
          if ( oldBounds.x != newBounds.x ||
              oldBounds.y != newBounds.y ||
              oldBounds.width != newBounds.width ||
              oldBounds.height != newBounds.height )
          {
            oldLocation.getFrame().setBounds(newBounds);
          }
          return;
        }
      }
      
      // The client needs to be hidden in the old location and shown at the
      // new one.
      setClientShowing(client, false, null, false);
      // The hide must come first. A show request for a client that still has a location and isn't
      // hidden only reselects it and returns, so it would never move.
      setClientShowing(client, true, location, false);
    }
  }

  
  
 
  
  // Docks or undocks a group.  Does nothing without a main frame.
  @DeferredFacadeMethod
  /**
   * Shows a group or hides it. A shown group takes its place in the main frame when the location
   * (or, with none, its last location, or its containing frame) is docked, and otherwise fills a
   * frame of its own. A group that is already showing moves to a location that is given. Hiding
   * takes the group out of its frame; a frame of its own is hidden with it.
   *
   * @param group the group
   * @param showFlag show or hide
   * @param location where to show the group, or null
   * @param addHistory whether the change goes into the group's location history
   */
  void setGroupShowing( DTGroup group, boolean showFlag, DTLocation location, boolean addHistory )
  {
    DTLocation current = group.getLocation();
    if ( !showFlag )
    {
      if ( current == null )
      {
        return;
      }
      DTFrame frame = ( current.getFrame() != null ) ? current.getFrame() : group.getContainingFrame();
      if ( frame instanceof DTMultipleClientFrame )
      {
        ( (DTMultipleClientFrame) frame ).removeGroup( group );
      }
      group.setLocation( null );
      if ( frame != null && frame != fMainFrame )
      {
        frame.setVisible( false );
      }
      return;
    }

    if ( current != null )
    {
      if ( location == null )
      {
        return;
      }
      setGroupShowing( group, false, null, addHistory );
    }
    if ( location == null )
    {
      location = group.getLastLocation();
    }
    DTFrame frame = group.getContainingFrame();
    boolean docked = ( location != null ) ? location.isDocked() : ( frame == null || frame == fMainFrame );
    if ( docked && fMainFrame != null && group.isDockable() )
    {
      fMainFrame.addGroup( group, ( location != null && location.isDocked() ) ? location : group.getLastDockedLocation() );
      return;
    }
    if ( !( frame instanceof DTMultipleClientFrame ) || frame == fMainFrame )
    {
      frame = createUndockedFrame( group );
    }
    DTMultipleClientFrame groupFrame = (DTMultipleClientFrame) frame;
    groupFrame.addGroup( group, null );
    if ( location instanceof DTFloatingLocation )
    {
      Rectangle bounds = ( (DTFloatingLocation) location ).getRestoreBounds();
      if ( bounds != null && bounds.width > 0 && bounds.height > 0 )
      {
        groupFrame.setBounds( bounds );
      }
    }
    group.setLocation( groupFrame.getLocationToUpdate() );
    groupFrame.setVisible( true );
  }

  void setGroupDocked( DTGroup group, boolean dockFlag )
  {
    // Without a main frame, neither docking nor undocking happens, and a group that can't dock is
    // never docked.
    if ( fMainFrame == null || ( dockFlag && !group.isDockable() ) )
    {
      // No place to dock to.
      return;
    }

    // Get the group's current containing window.
    DTLocation oldLocation = group.getLocation();
    // A group that isn't showing still has a containing frame, and that frame is the one left
    // behind.
    DTMultipleClientFrame oldFrame = (DTMultipleClientFrame) (( oldLocation == null )?group.getContainingFrame():oldLocation.getFrame());

    // Check if any action is necessary.
    if ( dockFlag )
    {
      // Docking.
      if ( oldLocation == null || oldLocation.isDocked() )
      {
        // Not showing or already docked: just mark the group as docked.
        group.setContainingFrame(fMainFrame);
        return;
      }
      else if ( !group.isDockable() )
      {
        return;
      }
    }
    else
    {
      if ( oldLocation == null )
      {
        // If no location exists, then all we have to do is mark the group as
        // undocked and get out.
        group.setContainingFrame(null);
        return;
      }
      else if( !oldLocation.isDocked() )
      {
	      // Ignore undock requests when the group is already undocked.
	      return;
	    }
	  }

	  if ( !dockFlag )
	  {
	    // This is cleared only after the new frame is shown at the end of the undock.
	    fUndockingGroup = true;
	  }

	  // Notify listeners that the group is changing state.
	  group.fireGroupEvent( new DTGroupEvent( group.getTitle(),
	                          ( dockFlag )?4:6 ) );

	  // Temporarily deselect the selected client of the group, if any.
	  DTClient singleToSelect = null;
           
	  DTClient selectedClient = fSelectionManager.getSelectedClient();
	  if ( selectedClient != null &&
	       selectedClient.getGroup() == group &&
	       selectedClient.getLocation() != null &&
	       selectedClient.getLocation().getFrame() == oldFrame )
	  {
      // The focus is saved before deselecting; the client is selected again after the move.
      selectedClient.saveFocus();
      selectedClient.setSelected(false);
	    singleToSelect = selectedClient;
	  }
    
    // Hide the on-top singletons while the group moves; they are shown again
    // afterwards, shifted along with the documents.
    List onTopSingletons = null;
    
    List singletons = group.getSingletons();	         
    if ( singletons.size() > 0 )
    {
      onTopSingletons = new ArrayList();

      Iterator is = singletons.iterator();
      while ( is.hasNext() )
      {
        DTClient singleton = (DTClient) is.next();
        DTLocation singletonLocation = singleton.getLocation();
        // Only undocked singletons in on-top windows are hidden. Docked ones move with the group.
        if ( singletonLocation != null && !singletonLocation.isDocked() &&
            SwingUtilities.windowForComponent(singleton.getInternalFrame()) instanceof DTOnTopWindow )
        {
          onTopSingletons.add(singleton);
          setClientShowing( singleton, false, null, false );
        }
      }
    }
    
    Point originalLocation = new Point();
    // This is the document container's screen origin before the move, compared with the origin
    // afterwards.
    SwingUtilities.convertPointToScreen( originalLocation, getDocumentContainer(group) );

    // Modify the location of the current document set.
    if ( getDocumentContainment() == 2 )
    {
      // The group leaves its old frame before the new one is chosen.
      oldFrame.removeGroup(group);

      // The group gets its new frame now, so that subsequent client changes
      // do not create another one.
      DTMultipleClientFrame newFrame = ( dockFlag ) ? fMainFrame
                         : createUndockedFrame(group);
      group.setContainingFrame(newFrame);
      
      if ( dockFlag )
      {
        DTLocation clientDockLocation = group.getLastDockedLocation();
        if( clientDockLocation != null && clientDockLocation.isMaximized() )
        {
          clientDockLocation = group.getLastNestedLocation();
        }
        newFrame.addGroup(group, clientDockLocation );
      }
    }
    else
    {
      // Document state to restore in the shared documents when docking.
      Object containerState = null;
      // Tabs edge to carry over; -2 means none.
      int tabsEdgeOfDocFrame = -2;
      // Arrangement for the group's own document container; -1 means none.
      int sharedDocumentContainerNewArrangement = -1;
      DTDocumentContainer sharedDocumentContainer = fMainFrame.getSharedDocumentContainer();
      if ( dockFlag ) {
        // Only an absent or empty shared container receives the group's saved state. Otherwise,
        // the documents join the existing arrangement.
        if ( sharedDocumentContainer == null || sharedDocumentContainer.isEmpty() ) {
          containerState = group.hasDocumentContainer() ? group.getDocumentContainer().getState() : group.savedDocumentState();
        }
      } else if ( sharedDocumentContainer != null ) {
        // When undocking just this group and it holds every shared document, their state is saved
        // with the group, and its own container is disposed so the state can be applied to a new
        // one.
        if ( !fUndockingGroups &&
             group.getDockedDocuments().size() == sharedDocumentContainer.getDocumentCount() ) {
          // The group holds all shared documents: take over their state.
          group.saveDocumentState(sharedDocumentContainer.getState());
          group.disposeDocumentContainer();
        } else if ( !group.hasDocumentContainer() && group.savedDocumentState() == null ) {
          // Copy the tabs edge and arrangement of the shared documents.
          tabsEdgeOfDocFrame = sharedDocumentContainer.getTabsEdge();
          sharedDocumentContainerNewArrangement = ( sharedDocumentContainer.getArrangement() == 3) ? 3 : 1;
        }
      }
      
      // Hide the group's docked documents.
      DTClient[] documents = new DTClient[group.getDockedDocuments().size()];
      group.getDockedDocuments().toArray(documents);
      for ( int i=0; i < documents.length; i++ )
      {
        setClientShowing(documents[i], false, null, false);
      }

      DTMultipleClientFrame newFrame = ( dockFlag )
                         ? fMainFrame
                         : createUndockedFrame(group);
      group.setContainingFrame(newFrame);

      if ( dockFlag )
      {
        oldFrame.removeGroup(group);
        if ( containerState != null )
        {
          fMainFrame.createSharedDocuments(containerState);
        } else {
          DTDocumentContainer docContainer = fMainFrame.createSharedDocuments().getDocumentContainer();
          if ( tabsEdgeOfDocFrame != -2 ) {
            docContainer.setTabsEdge(tabsEdgeOfDocFrame);
          }
        }
        // The shared documents are added to the main frame only if they aren't already in it.
        if (fMainFrame.contains(fMainFrame.getSharedDocuments()) == false) {
          fMainFrame.addDocuments(fMainFrame.getSharedDocuments(), null);
        }
      } else {
        if ( sharedDocumentContainerNewArrangement != -1 )
        {
          group.getDocumentContainer().setArrangement(sharedDocumentContainerNewArrangement, null);
        }
        if ( tabsEdgeOfDocFrame != -2 ) {
          group.getDocumentContainer().setTabsEdge(tabsEdgeOfDocFrame);
        }
      }
      
      // Show the documents again at their last docked locations.
      for ( int i=0; i < documents.length; i++ )
      {
        setClientShowing(documents[i], true, documents[i].getLastDockedLocation(), false);
      }
      
      // Select the non-singleton document with the highest selection order.
      DTClient docToSelect = null;
      // Starting at -1, any order of 0 or more qualifies. With orders 3, 7 and 7, the first
      // document with 7 wins because ties do not replace it.
      int maxSelectionOrder = -1;
      for ( int i=0; i < documents.length; i++ )
      {
        DTClient doc = documents[i];
        if ( !doc.isSingleton() )
        {
          int docSelectionOrder = doc.getSelectionOrder();
          if ( docSelectionOrder > maxSelectionOrder )
          {
            maxSelectionOrder = docSelectionOrder;
            docToSelect = doc;
          }
        }
      }
      if ( docToSelect != null )
      {
        toFront(docToSelect,DTContainer.Scope.FRAME);
        docToSelect.setSelected(true);
      }

      // An undock that leaves the shared container empty with arrangement 2 resets it to
      // arrangement 1.
      if (!dockFlag && getDocumentContainment() == 1 && sharedDocumentContainer != null && 
          sharedDocumentContainer.getDocumentCount() == 0 && sharedDocumentContainer.getArrangement() == 2) {
        sharedDocumentContainer.setArrangement(1, null);
      }
    }

    // Restore the previous selection.
    if( singleToSelect != null )
    {
      singleToSelect.setSelected(true);
    }
    // The group is selected after every dock or undock that gets this far.
    group.setSelected(true);

    // Destroy old frame if it is no longer needed.
    if( dockFlag )
    {
      // After docking, the old undocked frame is disposed. The main frame is never the one
      // disposed here.
      oldFrame.dispose();
    }
    else
    {
      group.getContainingFrame().setVisible(true);
      fUndockingGroup = false;
    }

    Point newLocation = new Point();
    SwingUtilities.convertPointToScreen( newLocation, getDocumentContainer(group) );
    // The offset is how far the group's document container moved on screen. For example, if it was
    // at (100, 200) before and is at (400, 250) now, dx is 300 and dy is 50. An on-top singleton
    // last undocked at (500, 500) then reopens at (800, 550) with its old width and height.
    int dx = newLocation.x - originalLocation.x;
    int dy = newLocation.y - originalLocation.y;

    // Show those singletons on top again in their new location.
    if ( onTopSingletons != null && onTopSingletons.size() > 0 )
    {
      Iterator is = onTopSingletons.iterator();
      while ( is.hasNext() )
      {
        DTClient singleton = (DTClient) is.next();
        DTFloatingLocation oldUndockedLocation = singleton.getLastUndockedLocation();
        // A singleton with no last undocked location is shown by the usual location rules.
        setClientShowing(singleton, true, ( oldUndockedLocation==null) ? null : DTLocation.createExternal(oldUndockedLocation.getFrameX() + dx, oldUndockedLocation.getFrameY() + dy, oldUndockedLocation.getFrameWidth(), oldUndockedLocation.getFrameHeight()), false );
      }
    }
  }


















    @DeferredFacadeMethod
    void dockAllInGroup(DTGroup group) {
        group.dockAll();
    }

    /**
     * Returns <CODE>true</CODE> if a group is docked, otherwise <CODE>false</CODE>.
     * A group without a location counts as docked when it is contained in the main frame.
     */
    protected boolean isGroupDocked(DTGroup group) {
        DTLocation location = group.getLocation();
        // A group with a location follows that location. Without one, it counts as docked only
        // when its containing frame is the main frame.
        if (location != null) {
            return location.isDocked();
        } else {
            return group.getContainingFrame() == fMainFrame;
        }
    }

    /**
     * Returns the document arrangement for the specified group.
     */
    protected int getDocumentArrangement(DTGroup group) {
        DTDocumentContainer container = getDocumentContainer(group);
        // Without a container the arrangement is reported as 1.
        return container == null ? 1 : container.getArrangement();
    }

    /**
     * Returns the tiled dimension for the specified group's container.
     */
    protected Dimension getDocumentTiledDimension(DTGroup group) {
        DTDocumentContainer container = getDocumentContainer(group);
        // Arrangement 1 or no container always reports a 1 x 1 tiling, whatever the container
        // holds.
        return container == null || container.getArrangement() == 1 ? new Dimension(1, 1) : container.getTiledDimension();
    }

    /**
     * Minimizes or restores an occupant to the "docked minimize" state. This method is used by the DTGroup or
     * DTClient implementation of the minimize capability.
     * @param occupant the occupant to be minimized or restored (DTClient or DTGroup instance)
     * @param minimize true to minimize, false to restore
     * @param direction should only be given if minimizing... -1 means use last or default direction. 
     * Otherwise, means docked border direction of resulting docked minimize
     */
    void setOccupantMinimized(DTOccupant occupant, boolean minimize, int direction) {
        // Both min/max operations require platform support and throw UnsupportedOperationException
        // before any state changes.
        if (!isDockedMinMaxSupported()) {
            throw new UnsupportedOperationException("Docked Minimize is not supported on this platform");
        }

        if (minimize) {
            occupant.setMinimizing(true);
        } else {
            occupant.setRestoring(true);
        }
        
        DTLocation location = occupant.getLocation();

        if (location == null) {
            // Not currently shown, so work from the last location
            DTLocation lastLocation = occupant.getLastLocation();
            if (minimize) {
                if (direction == -1) {
                    DTNestedLocation lastNestedLocation = occupant.getLastNestedLocation();
                    if (lastLocation != null && lastLocation. isMinimized()) {
                        direction = lastLocation.getEdge();
                    } else if (lastNestedLocation != null) {
                        direction = lastNestedLocation.getDirection(0);
                    }
                    // The direction is taken from the last minimized edge if there is one, else
                    // from the first direction of the last nested location. A result of 2, or no
                    // result (-1), becomes 7. For example, a nested location whose first direction
                    // is 2 minimizes to edge 7.
                    if (direction == 2 || direction == -1) {
                        direction = 7;
                    }
                }
                
                if (lastLocation == null) {
                    // Not shown: only the remembered location changes, so the occupant appears
                    // minimized the next time it is shown.
                    occupant.setLastLocation(new DTBorderLocation(direction));
                } else if (!lastLocation.isDocked()) {
                    ((DTFloatingLocation) lastLocation).setMinimized(true);
                } else if (!lastLocation.isMinimized() || lastLocation.getEdge() != direction) {
                    occupant.setLastLocation(new DTBorderLocation(direction));
                }
            } else {
                if (lastLocation != null) {
                    if (!lastLocation.isDocked()) {
                        ((DTFloatingLocation) lastLocation).setMinimized(false);
                    } else if (lastLocation.isMinimized()) {
                        // This may set the last location to null when no nested location was
                        // saved.
                        occupant.setLastLocation(occupant.getLastNestedLocation());
                    }
                }
            }
        } else if (!location.isDocked()) {
            DTFrame frame = location.getFrame();
            if (frame != null) {
                // Make sure the status of the real window is in sync with intent here
                boolean minimizedNow = ((frame.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED);
                
                if (minimize && !minimizedNow) {
                    frame.setExtendedState(Frame.ICONIFIED);
                } else if (!minimize && minimizedNow) {
                    frame.setExtendedState(Frame.NORMAL);
                }
            }
        } else {
            // Docked: move to or from a minimized border location

            DTLocation newLocation = null;

            if (minimize) {
                if (direction == -1) {
                    if(location.isMinimized()) {
                        direction = location.getEdge();
                    } else if (location instanceof DTNestedLocation) {
                        direction = ((DTNestedLocation) location).getDirection(0);
                    }
                    if (direction == 2 || direction == -1) {
                        direction = 7;
                    }
                }
                                
                // A docked occupant that is already minimized on the requested edge is not moved.
                if (!location.isMinimized() || location.getEdge() != direction) {
                    newLocation = new DTBorderLocation(direction);
                }
            } else {
                if (location.isMinimized()) { // Otherwise in right state
                    // Restore a saved nested location if possible
                    newLocation = occupant.getLastNestedLocation();
                    if (newLocation == null) {
                        // With no saved nested location, the occupant is restored next to the
                        // border it was minimized on, using that edge as the only direction.
                        newLocation = new DTNestedLocation(new int[]{location.getEdge()});
                    }
                }
            }

            if (newLocation != null) {
                // Do dock using the new location
                relocateDockedOccupant(occupant, newLocation);
            }
        }

        // The minimizing or restoring flag stays set for the whole operation, including the hide
        // and reshow in relocateDockedOccupant.
        if (minimize) {
            occupant.setMinimizing(false);
        } else {
            occupant.setRestoring(false);
        }
    }

    /**
     * Maximizes or restores an occupant to the "docked maximize" state. This method is used by the DTGroup or
     * DTClient implementation of the maximize capability.
     * @param occupant the occupant to be maximized or restored (DTClient or DTGroup instance)
     * @param maximize true to maximize, false to restore
     */
    void setOccupantMaximized(DTOccupant occupant, boolean maximize) {
        if (!isDockedMinMaxSupported()) {
            throw new UnsupportedOperationException("Docked Maximize is not supported on this platform");
        }

        if (maximize) {
            occupant.setMaximizing(true);
        } else {
            occupant.setRestoring(true);
        }

        DTLocation location = occupant.getLocation();

        if (location == null) {
            // Not currently shown, so work from the last location
            DTLocation lastLocation = occupant.getLastLocation();
            if (maximize) {
                // we want to dock maximize
                if (lastLocation == null) {
                    // no last location, so we can just set lastLocation to docked maximized
                    occupant.setLastLocation(new DTBorderLocation(0));
                } else if (!lastLocation.isDocked()) {
                    // last location is not docked, so it's a floating location, so set last
                    // location as floating maximized
                    ((DTFloatingLocation) lastLocation).setMaximized(true);
                } else if (!lastLocation.isMaximized()) {
                    // last location is docked but not maximized, so set last location as docked
                    // maximized
                    occupant.setLastLocation(new DTBorderLocation(0));
                }
            } else {
                if (lastLocation != null) {
                    if (!lastLocation.isDocked()) {
                        // last location is not docked, so it's a floating location, so set last
                        // location as not floating maximized
                        ((DTFloatingLocation) lastLocation).setMaximized(false);
                    } else if (lastLocation.isMaximized()) {
                        occupant.setLastLocation(occupant.getLastNestedLocation());
                    }
                }
            }
        } else if (!location.isDocked()) {
            // Handle non-docked case
            DTFrame frame = location.getFrame();
            if (frame != null) {
                // Make sure the status of the real window is in sync with intent here
                int extendedState = frame.getExtendedState();
                // This is a mask test, so an iconified and maximized window (extended state 7)
                // counts as maximized. A state of -1 is never treated as maximized.
                final boolean maximizedNow = (extendedState != -1) && ((extendedState & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
                                
                if (maximize && !maximizedNow) {
                    frame.setExtendedState(Frame.MAXIMIZED_BOTH);
                } else if (!maximize && maximizedNow) {
                    frame.setExtendedState(Frame.NORMAL);
                }
            }
        } else {
            // Docked: move to or from the maximized location

            DTLocation newLocation = null;

            if (maximize) {
                // Unlike minimize, a docked occupant is relocated to border 0 even when it is
                // already maximized.
                newLocation = new DTBorderLocation(0);
            } else {
                if (location.isMaximized()) { // Otherwise in right state
                    // Restore a saved nested location if possible
                    newLocation = occupant.getLastNestedLocation();
                    if (newLocation == null) {
                        // With no saved nested location, an empty nested location is used.
                        newLocation = new DTNestedLocation();
                    }
                }
            }

            if (newLocation != null) {
                // Do dock using the new location
                relocateDockedOccupant(occupant, newLocation);
            }
        }

        if (maximize) {
            occupant.setMaximizing(false);
        } else {
            occupant.setRestoring(false);
        }
    }

    /**
     * Hiding and reshowing moves a client or group as a whole. Occupants of any other type are
     * left where they are.
     */
    private void relocateDockedOccupant(DTOccupant occupant, DTLocation loc) {
        // Hide the occupant and show it again at the new location, so that all of
        // its content is moved out in one go, then moved back in
        if (occupant instanceof DTClient) {
            DTClient client = (DTClient) occupant;
            // The hide must come first; the show then places the occupant at the new location.
            setClientShowing(client, false, null, false);
            setClientShowing(client, true, loc, false);
        } else if (occupant instanceof DTGroup) {
            DTGroup group = (DTGroup) occupant;
            setGroupShowing(group, false, null, false);
            setGroupShowing(group, true, loc, false);
        }
    }

    private DTDocumentContainer getDocumentContainer(DTGroup group) {
        DTDocumentContainer container = null;
        if (group == null) {
            // A null group stands for the shared document container. It is used only when
            // containment is 1 and a main frame exists; otherwise the result is null.
            if (getDocumentContainment() == 1 && fMainFrame != null) {
                container = fMainFrame.getSharedDocumentContainer();
            }
        } else {
            container = group.getDocumentContainer();
        }
        return container;
    }


    void addFrame(DTFrame frame) {
        fFrames.add(frame);
        fActionManager.addActionsToFrame(frame);
        // If we're restoring the layout, keep track of how many frames haven't been opened.
        if (fRestoringLayout) {
            // Counts frames added during layout restore. Each one is decremented once, when its
            // window first opens.
            fUnopenedFrameCount++;
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    fUnopenedFrameCount--;
                    // The listener removes itself so it decrements the count no more than once.
                    e.getWindow().removeWindowListener(this);
                }
            });
        }
    }

    void removeFrame(DTFrame frame) {
        fFrames.remove(frame);
        fActionManager.removeActionsFromFrame(frame);
    }

    List<DTFrame> getFrames() {
        // This is a read-only view of the live list, so it reflects later addFrame and removeFrame
        // calls.
        return Collections.unmodifiableList(fFrames);
    }

    boolean isAnyFrameClosing() {
        for (DTFrame frame : fFrames) {
            if (frame.isClosing()) {
                return true;
            }
        }
        return false;
    }

    DTSelectionManager getSelectionManager() {
        return fSelectionManager;
    }

    /**
     * getSelectedClient(): returns the client that is currently selected.
     */
    public DTClient getSelectedClient() {
        return syncCall(new CallableWrapper<DTClient>() {
            @Override
            public DTClient call() {
                return fSelectionManager.getSelectedClient();
            }
        });
    }

    /**
     * getPreviousSelectedClient(): returns the client that was selected just before the current
     * selected client.
     */
    protected DTClient getPreviousSelectedClient() {
        return syncCall(new CallableWrapper<DTClient>() {
            @Override
            public DTClient call() {
                return fSelectionManager.getPreviousSelected();
            }
        });
    }

    public DTWindowRegistry getWindowRegistry() {
        return DTWindowRegistry.getInstance();
    }

    public DTToolBarRegistry getToolBarRegistry() {
        return fToolBarRegistry;
    }

    /**
     * Get the layout library associated with this desktop.  This library keeps track of
     * all of this set's named frame layouts.
     */
    protected DTLayoutLibrary getLayoutLibrary() {
        // Created on first call; the same instance is returned afterwards.
        if (fLayoutLibrary == null) {
            fLayoutLibrary = new DTLayoutLibrary(this);
        }
        return fLayoutLibrary;
    }

    /**
     * Get a list of recently opened files, created on first use by
     * {@link #createRecentFiles()}.
     */
    public RecentFiles getRecentFiles() {
        if (fRecentFiles == null) {
            // Subclasses can override createRecentFiles to supply their own library; it is called
            // only once per desktop.
            fRecentFiles = createRecentFiles();
        }

        return fRecentFiles;
    }

    /**
     * Returns the default view tab factory of this desktop, creating a
     * {@link DefaultViewTabFactory} on first use.
     *
     * @return the default tab factory
     */
    public DefaultViewTabFactory getDefaultViewTabFactory() {
        if (fViewTabFactory == null) {
            fViewTabFactory = new DefaultViewTabFactory(this);
        }

        return fViewTabFactory;
    }

    /**
     * Create the recent files library for this desktop
     */
    protected RecentFiles createRecentFiles() {
        return new RecentFiles();
    }

    DTNotifyingList<DTClient> getSingletons() {
        return fSingletons;
    }

    List<DTClient> getClients() {
        return Collections.unmodifiableList(fClients);
    }

    List<DTGroup> getGroups() {
        return Collections.unmodifiableList(fGroups);
    }

    DTNotifyingList<DTGroup> getNotifyingGroups() {
        return fNotifyingGroups;
    }

    private void addPendingListener(DTClientListener deferredListener, Component targetComponent, String targetTitle) {
        ClientListenerData clientListenerData = new ClientListenerData();
        clientListenerData.fListener = deferredListener;
        clientListenerData.fTargetComponent = targetComponent;
        clientListenerData.fTargetTitle = targetTitle;
        fPendingClientListeners.add(clientListenerData);
    }

    private void removePendingListener(DTClientListener deferredListener, Component targetComponent, String targetTitle) {
        ClientListenerData clientListenerData = new ClientListenerData();
        clientListenerData.fListener = deferredListener;
        clientListenerData.fTargetComponent = targetComponent;
        clientListenerData.fTargetTitle = targetTitle;

        // The lock keeps indexOf and remove atomic against other threads using the synchronized
        // list.
        synchronized (fPendingClientListeners) {
            int index = fPendingClientListeners.indexOf(clientListenerData);
            if (index >= 0) {
                fPendingClientListeners.remove(index);
            }
        }
    }

    private void removePendingListener(DTGroup group) {
        // Iterating a synchronizedList requires holding its lock manually.
        synchronized (fPendingClientListeners) {
            for (Iterator iter = fPendingClientListeners.iterator(); iter.hasNext();) {
                String title = ((ClientListenerData) iter.next()).fTargetTitle;
                // Entries are matched by equals against the group's name or its title. Entries
                // with a null title are always kept.
                if (title != null &&
                        (title.equals(group.getName()) ||
                                title.equals(group.getTitle()))) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Executes a deferred operation unless it's on the EDT, in which case
     * the given code is just executed directly
     *
     * @param runnable runnable running the deferred operation
     */
    private static void deferredCall(Runnable runnable) {
    	if (SwingUtilities.isEventDispatchThread()) {
    		runnable.run();
        } else {
    		SwingUtilities.invokeLater(runnable);
    	}
    }

    /**
     * Executes a deferred operation unless it's on the EDT, in which case
     * the given code is just executed directly
     *
     * @param runnable callable object running the deferred operation
     * @param def value to return should the object be sent for deferred evaluation
     * @return value to return to the caller
     */
    private static <T> T deferredCall(CallableWrapper<T> runnable, T def) {
    	// On the EDT the real result is returned. Elsewhere def is returned at once, and the later
    	// result is only kept in the wrapper's fResult.
    	if (SwingUtilities.isEventDispatchThread()) {
    		return runnable.call();
        } else {
    		SwingUtilities.invokeLater(runnable);
    	}
		return def;
    }

    /**
     * Executes a synchronous operation on the EDT when getters are thread safe and the
     * caller is not on the EDT; otherwise the given code is just executed directly
     *
     * @param runnable callable object running the wrapped operation
     * @return value to return to the caller
     */
    private <T> T syncCall(CallableWrapper<T> runnable) {
    	// The call runs directly on the EDT, and also on any thread when thread-safe getters are
    	// off. Otherwise it is queued on the EDT and the result stored by run() is returned.
    	if (SwingUtilities.isEventDispatchThread() || !fThreadSafeGetMethods) {
    		return runnable.call();
        } else {
    		SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(runnable));
    	}
		return runnable.fResult;
    }

    /**
     * Executes a static synchronous operation on the EDT unless it's already on the EDT,
     * in which case the given code is just executed directly
     *
     * @param runnable callable object running the wrapped operation
     * @return value to return to the caller
     */
    private static <T> T staticSyncCall(CallableWrapper<T> runnable) {
    	if (SwingUtilities.isEventDispatchThread()) {
    		return runnable.call();
        } else {
    		SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(runnable));
    	}
    	return runnable.fResult;
    }



    /**
     * Invocation handler that forwards {@link DeferredDesktopFacade} calls to the
     * matching desktop methods: directly when on the EDT, otherwise later on the EDT.
     * Calls whose first argument is a null or flushed client are dropped.
     */
	public static class DeferredFacadeProxy implements InvocationHandler {
		
		private final Desktop fDesktop;
		private final Set<Method> fClientsMethodsSet = new HashSet<Method>();
		private final Map<Method, Method> fMethodsMap = new HashMap<Method, Method>();

		public static DeferredDesktopFacade newInstance(Desktop desktop) {
			DeferredDesktopFacade proxy = (DeferredDesktopFacade) Proxy.newProxyInstance(
					desktop.getClass().getClassLoader(), new Class[] { DeferredDesktopFacade.class }, new DeferredFacadeProxy(desktop));
			return proxy;
		}

		/**
		 * Maps each facade method to the desktop method with the same name and parameter types,
		 * searching the runtime class first and then its superclasses. setAccessible lets
		 * package-private targets such as dockAllInGroup be invoked.
		 */
		private DeferredFacadeProxy(Desktop desktop) {
			fDesktop = desktop;
			Class classToInspect = fDesktop.getClass();
			for (Method proxyMethod : DeferredDesktopFacade.class.getDeclaredMethods()) {
				Method desktopMethod = getDeclaredMethod(classToInspect, proxyMethod);
				desktopMethod.setAccessible(true);
				final Class<?>[] parameterTypes = proxyMethod.getParameterTypes();
				// Only an exact DTClient first parameter is matched; a subtype of DTClient is not
				// registered for the flushed-client check.
				if (parameterTypes.length > 0 && parameterTypes[0] == DTClient.class) {
					fClientsMethodsSet.add(proxyMethod);
				}
				fMethodsMap.put(proxyMethod, desktopMethod);
			}
		}

		private Method getDeclaredMethod(Class classToInspect, Method proxyMethod) {
			// Stops before Object, so a method declared only on Object is never matched.
			while (classToInspect != Object.class) {
				try {
					return classToInspect.getDeclaredMethod(proxyMethod.getName(), proxyMethod.getParameterTypes());
				} catch (NoSuchMethodException e) {
					classToInspect = classToInspect.getSuperclass();
				}
			}
			return null;
		}

		@Override
		public Object invoke(Object o, final Method proxyMethod, final Object[] args) throws Throwable {
			// Calls whose first declared parameter is exactly DTClient are dropped when that
			// client is null or flushed, and return null to the caller.
			if (args != null && args.length > 0 && fClientsMethodsSet.contains(proxyMethod)) {
				final DTClient dtClient = (DTClient) args[0];
				if (dtClient == null || dtClient.hasBeenFlushed()) {
					return null;
				}
			}
            final Method desktopMethod = fMethodsMap.get(proxyMethod);
            // Off the EDT the call is queued and null is returned right away, so facade methods
            // with a return value only give a real result when called on the EDT.
            if (SwingUtilities.isEventDispatchThread()) {
                try {
                    // Exceptions thrown by the desktop method reach an EDT caller unwrapped.
                    // Queued calls instead log them and rethrow them wrapped in a RuntimeException
                    // on the EDT, never to the original caller.
                    return desktopMethod.invoke(fDesktop, args);
                } catch (InvocationTargetException e) {
                	logException(e.getTargetException());
                    // Exceptions on actual desktop methods should bubble up
                    throw e.getTargetException();
                }
            } else 
            {
            	SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							desktopMethod.invoke(fDesktop, args);
						} catch (InvocationTargetException e) {
                        	logException(e.getTargetException());
                            // Exceptions on actual desktop methods should bubble up
                            throw new RuntimeException(e.getTargetException());
						} catch (Exception e) {
                        	logException(e);
                            // Exceptions on actual desktop methods should bubble up
                            throw new RuntimeException(e);
						}
					}
            	});
            	return null;
            }
		}
		
        private void logException(Throwable e) {
        	System.out.println(e.getMessage());
        	e.printStackTrace(System.out);
		}
	}	
}

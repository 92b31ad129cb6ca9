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
                        && fTargetTitle == data.fTargetTitle;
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

}

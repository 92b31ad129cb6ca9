package com.mathworks.widgets.desk;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.zip.DataFormatException;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;

/**
 * <code>Desktop</code> - a document window framework managing docked, undocked
 * and grouped components (clients).
 */
public class Desktop implements DTWindowActivator
{
    private static ResourceBundle sEnglishResources;

    class ClientListenerData
    {
        DTClientListener fListener;
        Component        fTargetComponent;
        String           fTargetTitle;

        /**
         * Performs semantic equality comparison on this object.
         *
         * @param obj An object to compare for equality
         * @return <code>true</code> if the objects are of the same type and
         * their member variables are identical
         */
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ClientListenerData))
            {
                return false;
            }

            ClientListenerData other = (ClientListenerData)obj;

            // All three fields are compared by reference, including the title string.
            return fListener == other.fListener && 
                 fTargetComponent == other.fTargetComponent && 
                fTargetTitle == other.fTargetTitle;
        }
    }

    /** The name of this desktop - used as a base name for settings files. */
    protected String fDTName;
    /** The clients in this desktop are collected here. */
    protected final Vector<DTClient> fClients = new Vector<DTClient>();
    /** Used for finding a client given its component. */
    protected final Map<Component,DTClient> fComponentToClientMap = new Hashtable<Component,DTClient>();
    /** The groups on this desktop are collected here. */
    protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();
    /** The main frame of this desktop. */
    protected DTMultipleClientFrame fMainFrame;
    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();
    protected final DTNotifyingList<DTGroup> fNotifyingGroups = new DTNotifyingList<DTGroup>();
    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);
    protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager(this);
    protected final DTGlobalActionManager fActionManager = new DTGlobalActionManager(this);
    protected DTToolstripFactory fToolstripFactory;
    protected TSRegistry fToolstripRegistry;
    protected QuickAccessConfiguration fQuickAccessConfiguration;
    protected final DTToolBarRegistry fToolBarRegistry = new DTToolBarRegistry();
    protected final List<ClientListenerData> fPendingClientListeners = Collections.synchronizedList(new ArrayList<ClientListenerData>());
    private DTClient fClientBeingCreated;
    /**
     * These hold removed clients whose state is reused when a group of the same name is added
     * again.
     */
    private final Set<DTClient> fFormerClients = new HashSet<DTClient>();
    /**
     * These hold removed groups whose state is copied into a new group of the same name.
     */
    private final Set<DTGroup> fFormerGroups = new HashSet<DTGroup>();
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
    
    protected boolean fUndockingGroups;
    protected boolean fLocalizeUIElements = true;

    private int fUntitledClientCount = 0;
    int updateUntitledClientCount()
    {
        // Pre-increment, so the first untitled client gets 1.
        return ++fUntitledClientCount;
    }

    private DeferredDesktopFacade fDeferredFacade = DeferredFacadeProxy.newInstance(this);
    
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
            DTClient client = (DTClient) fClients.get(i);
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
            DTClient client = (DTClient) fClients.get(i);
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
            fQuickAccessConfiguration.updateFrom(loadedConfig);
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
            Document document = SimpleDOMUtils.read(url);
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
        // -1 is the plain message type, so the dialog shows no icon.
        final int response = MJOptionPane.showOptionDialog(fMainFrame, customizer, 
                "Customize Toolbar", MJOptionPane.OK_CANCEL_OPTION, -1, null, null, null);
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
    
    
}

package com.mathworks.widgets.desk;

import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.ClassLoaderBridge;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A group of desktop clients: singletons shown in the group's frame and
 * documents shown in the group's document container.
 *
 * @see DTClient
 * @see DTGroupEvent
 */
public class DTGroup extends DTOccupant implements ItemListener {

    /** List of clients in this group. */
    private List<DTClient> fClients;

    /** List of singleton clients. */
    private DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();

    /** The frame whose tabbed pane contains this group. */
    private DTFrame fContainingFrame;

    /** Visual container for documents in this group. */
    private DTDocumentContainer fDocumentContainer;

    /** Maintained just so we can restore during getDocumentContainer(). */
    private DropTargetListener fDropTargetListener;
    /**
     * Held only while no document container exists; getDocumentContainer hands it over.
     */
    private KeyListener fEmptyKeyListener;

    /**
     * Created on first addListener, so null means no listener was ever added.
     */
    private Vector<DTGroupListener> fListeners;

    /**
     * Kept detached from any frame and container so it can outlive them.
     */
    private DTLocation fLastDocumentLocation;
    private LocationListener fLocationListener = new LocationListener();

    private Icon fIcon;
    private Icon fSmallIcon;

    /** This is just our concept of whether we should alphabetize documents.
     * The actual configuration is dependent on the docking area being
     * present.
     */
    private boolean fAlphabetizeDocuments;

    /** 
     * Counts the number of documents this group has docked +
     * undocked, but not singletons.
     */
    private int fDocumentCount;

    /** Layout state saved while the frame doesn't exist. */
    private Object fSavedFrameState;
    private Object fSavedBorderState;
    private Object fSavedNestState;
    private List<String> fSavedUndockedSingletons;
    private Object fSavedDocumentState;
    private boolean fSavedSingletonsShowing;

    private boolean fIsUpdatingToolBars;
    private boolean fWasShowing;
    /**
     * Set when a group that is not open gets a location. Cleared by processPendingOpenEvent or
     * setClosed.
     */
    private boolean fOpenIsPending;

    /** Set to true during restore, set to false when done. */
    private boolean fIsRestoringSingletons;

    // used to recreate the property provider from a saved layout
    private String fPropertyClassName;
    /**
     * Saved provider data, held until a provider is created from it and then cleared.
     */
    private SimpleElement fPropertyDataElement;
    /**
     * Starts at 0, so the first updateUntitledClientCount call returns 1.
     */
    private int fUntitledClientCount;

    /** Dummy toolbar for synchronizing menu and toolbar interaction if needed. */
    private JToolBar fDummyToolBar;

    private String fLastSelectedToolstripTab;

    private boolean fCollapseDocumentToolstrips;

    /** Cleared when the group or its documents do not supply toolstrip tabs. */
    private boolean fSupportsToolstrip = true;

    private DTToolBarLocation fQuickAccessLocation;

    /** Close all clients. */
    private MJAbstractAction fCloseAllAction;

    /** Close all docked clients. */
    private MJAbstractAction fCloseDockedAction;

    /** Dock all clients. */
    private MJAbstractAction fDockAllAction;

    /** Alphabetize documents by name. */
    private MJAbstractAction fAlphabetizeAction;

    static final String GROUP_TAG = "Group";
	
    private static final String CLASS_ATTRIBUTE = "PropertyClass";
    private static final String PROPERTY_DATA_TAG = "PropertyData";
    private static final String SHOW_SINGLETONS_ATTRIBUTE = "ShowViews";
    private static final String ALPHABETIZE_ATTRIBUTE = "Alphabetize";
    private static final String UNDOCKED_SINGLETON_TAG = "UndockedView";

    // constants for location attribute
    private static final String GROUP_VALUE = "group";
    private static final String DOCUMENT_VALUE = "document";

    // property attribute for forcing the document tool strips to be collapsed.
    private static final String COLLAPSE_DOCUMENT_TOOLSTRIPS_ATTRIBUTE = "CollapseUndockedDocumentToolstrips";
    private static final String QUICK_ACCESS_LOCATION_TAG = "QuickAccessLocation";

    /**
     * Creates a new <code>DTGroup</code> on the specified desktop with the specified
     * title.
     *
     * @param desktop the <code>Desktop</code> that contains this group
     * @param title title for the group
     * @param frame the frame that contains this group
     */
    DTGroup(Desktop desktop, String title, DTFrame frame) {
        super(desktop);
        fTitle = title;
        fContainingFrame = frame;
    }

    /**
     * Creates a new <code>DTGroup</code> on the specified desktop using the
     * specified properties provider.
     *
     * @param desktop the <code>Desktop</code> that contains this group
     * @param provider customization and creation point for clients in the group
     * @param frame the frame that contains this group
     */
    DTGroup(Desktop desktop, DTGroupPropertyProvider provider, DTFrame frame) {
        super(desktop);
        setPropertyProvider(provider);
        fContainingFrame = frame;
    }

    @Override
    public DTInternalFrame getInternalFrame() {
        return getGroupFrame();
    }
	
    boolean isSingleton() {
        return true;
    }

    /**
     * Created lazily. A group saved with its singletons showing restores them the first time the
     * frame is made.
     */
    DTGroupFrame getGroupFrame() {
        if (fInternalFrame == null) {
            setInternalFrame(new DTGroupFrame(this));
            if (fSavedSingletonsShowing) {
                restoreSingletons();
            }
        } 
        return (DTGroupFrame)fInternalFrame;
    }

    @Override
    protected void flush() {
        super.flush();
        // Clearing fGroupBase makes a still-pending setParentDesktop task do nothing.
        fGroupBase = null;
        disposeDocumentContainer();
        if (fListeners != null) {
            fListeners.clear();
        }
    }

    /** Local reference to the property provider, for quicker access. */
    private DTRecoverable fRecoverable;
    
    /** Holds local reference to property provider if implements DTGroupBase */
    private DTGroupBase fGroupBase;

    /**
     * Sets the <code>DTGroupPropertyProvider</code> that controls this
     * <code>DTGroup</code>. Does nothing if the provider is already set, and
     * only removes the current provider if <code>provider</code> is
     * <code>null</code>. Any non-default property values of the new provider
     * are replayed as <CODE>PropertyChangeEvent</CODE>s.
     *
     * @param provider the property provider
     */
    void setPropertyProvider(DTGroupPropertyProvider provider) {
        if (fPropertyProvider != null) {
            if (fPropertyProvider instanceof DTPropertyBridge &&
                ((DTPropertyBridge) fPropertyProvider).getUnderlyingProvider()==provider)
            {
                return;
            }
            fPropertyProvider.removePropertyChangeListener(this);
            fPropertyProvider = null;
        }
        if (provider == null) {
            return;
        }
		
        // The provider is always wrapped in a DTPropertyBridge. createGroupEvent relies on this
        // when it unwraps fPropertyProvider.
        super.setPropertyProvider(new DTPropertyBridge(provider));
	
        // Once cleared, fSupportsToolstrip is never set back to true anywhere in this class.
        if ( fSupportsToolstrip && 
             !getBooleanProperty( DTGroupProperty.WILL_SUPPLY_TOOLSTRIP_TABS ) ) {
            fSupportsToolstrip = false;
        }

        // If the provider supports serialization, keep a direct reference.
        if (provider instanceof DTRecoverable) {
            fRecoverable = (DTRecoverable)provider;
        }
        
        // Check if we're supposed to hold a GroupBase object.
        if ( provider instanceof DTGroupBase ) {
            fGroupBase = (DTGroupBase) provider;
            //
            // Defer setting the parent desktop till the event is dispatched.
            //
            EventQueue.invokeLater( new Runnable() {
                public void run() {
                    if ( fGroupBase != null ) {
                        fGroupBase.setParentDesktop( fDesktop );
                    }
                }
            } );
        }

        // Kept so createPropertyProvider can rebuild the provider from a saved layout; toXML
        // writes it out.
        fPropertyClassName = provider.getClass().getName();
        provider.addPropertyChangeListener(this);

        // Replay any established group settings into the client frame and
        // document container.
        for (DTProperty property : DTGroupProperty.getGroupPropertyList()) {
            Object value = getProperty(property);
            // Compared by reference, so a value equal to the default but held in a different
            // object is still replayed.
            if (value != null && value != property.getDefaultValue()) {
                propertyChange(new PropertyChangeEvent(provider,
                                                       property.toString(),
                                                       property.getDefaultValue(),
                                                       value));
            }
        }
    }

    @Override
    DTPropertyProvider getPropertyProvider() {
        if (fPropertyProvider == null && fPropertyClassName != null) {
            setPropertyProvider(createPropertyProvider());
        }
        return fPropertyProvider;
    }

    /**
     * Returns the <code>DTGroupBase</code> of this group. This is the same
     * object as the property provider, if that provider implements
     * <code>DTGroupBase</code>.
     *
     * @return the <code>GroupBase</code> for this group.
     */
    public DTGroupBase getGroupBase() {
        getPropertyProvider(); // required to trigger restore from XML
        return fGroupBase;
    }
    
    /**
     * Creates a new provider instance for this DTGroup, initializing it with
     * any recovered data.  If a saved XML data element exists, a
     * constructor taking that element is found and called immediately.
     * Otherwise, a public static <code>getInstance</code> method or the
     * default constructor is used to create the provider and
     * <code>DTRecoverable.restoreState(SimpleElement)</code> is called to
     * populate it from data that it has saved.
     *
     * @return a new <code>DTGroupPropertyProvider</code>
     */
    DTGroupPropertyProvider createPropertyProvider() {
        DTGroupPropertyProvider provider = null;
        try {
            Class providerClass = ClassLoaderBridge.findClass(fPropertyClassName);
            if (providerClass != null) {

                // Creation order: first a public constructor taking the saved SimpleElement, then
                // a public static getInstance(), then the no-argument constructor. Only the first
                // route receives the element directly.
                if (fPropertyDataElement != null) {
                    try {
                        Constructor constructor =
                            providerClass.getConstructor(SimpleElement.class);
                        if (constructor != null) {
                            provider = (DTGroupPropertyProvider)constructor.newInstance(fPropertyDataElement);
                            if (provider != null) {
                                // Cleared once handed to the constructor, so the restoreState step
                                // below does not apply it a second time.
                                fPropertyDataElement = null;
                                return provider;
                            }
                        }
                    } catch (NoSuchMethodException e) {
                    }
                }
                try {
                    Method method = providerClass.getMethod("getInstance");
                    if (method != null) {
                        int modifiers = method.getModifiers();
                        // A getInstance that is not public, or not static, is reported and
                        // skipped. That leaves provider null, so the no-argument constructor is
                        // used.
                        if (!Modifier.isPublic(modifiers)) {
                            fDesktop.getErrorReportingStream().println(
                                fPropertyClassName + " has a getInstance method but it's not public");
                        } else if (!Modifier.isStatic(modifiers)) {
                            fDesktop.getErrorReportingStream().println(
                                fPropertyClassName + " has a getInstance method but it's not static");
                        } else {
                            provider = (DTGroupPropertyProvider)method.invoke(null);
                        }
                    }
                } catch (NoSuchMethodException e) {
                }
                if (provider == null) {
                    provider = (DTGroupPropertyProvider)providerClass.newInstance();
                }
            }
        } catch (Throwable t) {
            // An InvocationTargetException from a reflective constructor or getInstance is
            // unwrapped, so the provider's own exception decides the outcome below.
            Throwable e = t;
            if (e instanceof InvocationTargetException) {
                e = ((InvocationTargetException)e).getTargetException();
            }
            // A DTUnableToOpenException keeps fPropertyClassName, so the next getPropertyProvider
            // call tries to create the provider again. Any other failure is reported, except for
            // guest groups, and clears the class name, which stops further attempts.
            if (!(e instanceof DTUnableToOpenException)) {
                if (!fIsGuest) {
                    reportCreateError(fPropertyClassName, e);
                }
                fPropertyClassName = null;
            }
            provider = null;
        }
        // Restores into the provider created here. Clearing the element means the restore
        // happens at most once.
        if (provider instanceof DTRecoverable && fPropertyDataElement != null) {
            ((DTRecoverable)provider).restoreState(fPropertyDataElement);
            fPropertyDataElement = null;
        }
        return provider;
    }

    /**
     * Registers the specified listener to receive <code>DTGroupEvent</code>s.
     *
     * @param listener the group listener
     * @see DTGroupEvent
     */
    void addListener(DTGroupListener listener) {
        if (fListeners == null) {
            fListeners = new Vector<DTGroupListener>();
        }
        synchronized (fListeners) {
            // Duplicates are ignored.
            if (!fListeners.contains(listener)) {
                fListeners.add(listener);
            }
        }
    }

    /**
     * Unregisters the specified group listener.
     *
     * @param listener the <code>DTGroupListener</code> to be removed.
     * @see DTGroupListener
     * @see DTGroupEvent
     */
    void removeListener(DTGroupListener listener) {
        if (fListeners != null) {
            fListeners.remove(listener);
        }
    }

    /**
     * Adds the specified client to this group.
     * @param client the client to be added.
     */
    void add(DTClient client) {
        client.setGroup(this);

        if (fClients == null) {
            fClients = new ArrayList<DTClient>();
        }
        fClients.add(client);

	// Singletons go into fSingletons. Every other client only raises fDocumentCount, which remove
	// lowers again.
	if (client.isSingleton())
	    fSingletons.add(client);
	else
	    fDocumentCount++;

        // A client carrying its own group provider replaces the group's provider.
        if (client.getGroupPropertyProvider() != null) {
            setPropertyProvider(client.getGroupPropertyProvider());
        }
        // Keep the first icon we see.
        if (fIcon == null && client.getIcon() != null) {
            fIcon = client.getIcon();
        }
        if (fSmallIcon == null && client.getSmallIcon() != null) {
            fSmallIcon = client.getSmallIcon();
        }

        client.addPropertyListener(this);

        // Support is dropped by the first document that has a component and no toolstrip tabs,
        // while the group has no tabs and has not explicitly said it will supply them. Singletons
        // and documents without a component never clear it.
        if ( fSupportsToolstrip && 
             getToolstripTabs().length == 0 && 
             ( !getBooleanProperty( DTGroupProperty.WILL_SUPPLY_TOOLSTRIP_TABS ) || !getBooleanProperty( DTGroupProperty.WILL_SUPPLY_TOOLSTRIP_TABS_SET_EXPLICITLY ) ) &&
             !client.isSingleton() && client.getComponent() != null &&
             client.getToolstripTabs().length == 0 ) {
            // No tabs on Group, not saying will supply explicitly, and document has no tabs.
            fSupportsToolstrip = false;
        }
    }

    /**
     * Removes the specified client from this group.
     * 
     * @param client the client to be removed.
     */
    void remove(DTClient client) {
        // fClients is created lazily by add, so remove must follow at least one add.
        assert fClients != null;
		
        int index = fClients.indexOf(client);
        // A client not in the group is ignored; counts and listeners stay unchanged.
        if (index != -1) {
            if (client.isSingleton()) {
                fSingletons.remove(client);
            } else {
                fDocumentCount--;
                // When the last document leaves, its last location is kept as a clone with frame
                // and container cleared. This lets getLastDocumentLocation outlive both.
                if ( fDocumentCount == 0 && client.getLastLocation() != null ) {
                    fLastDocumentLocation = DTLocation.clone( client.getLastLocation() );
                    // Detach the copy from the actual frame
                    fLastDocumentLocation.setFrame( null );
                    // And the document container
                    fLastDocumentLocation.setContainer( null );
                }
            }
            fClients.remove(index);
            client.setGroup(null);
            client.removePropertyListener(this);
        }
    }

    /**
     * Returns the number of clients currently in this group.
     *
     * @return the number of clients
     */
    int getCount() {
        return (fClients == null ? 0 : fClients.size());    
    }

    /**
     * Returns a read-only view of the group's client list.
     *
     * @return a client list
     */
    List<DTClient> getClients() {
        // The non-empty case is a read-only live view. The empty case is a fresh list not tied to
        // the group.
        return (fClients != null) ? Collections.unmodifiableList(fClients) : new ArrayList<DTClient>();
    }
    
    /**
     * Return the list of clients that are singletons.
     *
     * @return a list of singletons in the group.
     */
    DTNotifyingList<DTClient> getSingletons() {
        return fSingletons;
    }
    
    /**
     * Returns an <code>iterator</code> over the collection of clients in this
     * group ordered by docked documents, undocked documents and then 
     * singleton panels.
     *
     * @return <code>iterator</code>
     */
    Iterator<DTClient> getClientIterator() {
	return getClientCollection().iterator();
    }

    /**
     * Collect all clients in this group into a collection ordered first by
     * docked then undocked documents, and then by singleton windows.
     *
     * @return a collection of all the clients in this group.
     */
    private Collection<DTClient> getClientCollection() {
        // After this, fClients is never null.
        if (fClients == null) {
            fClients = new ArrayList<DTClient>();
        }
        int size = fClients.size();
        List list = new ArrayList<DTClient>( size );
        
        // Start with the docked documents
        list.addAll( getDockedDocuments() );

        // Then the undocked documents
        for (int i = 0; i < size; i++) {
            DTClient client = fClients.get(i);
            // Documents with a null location are skipped in this pass.
            if (!client.isSingleton() && 
                client.getLocation() != null  &&
                !client.getLocation().isDocked() ) {
                list.add(client);
            }
        }
        
        // Now we add all the singleton windows, not necessarily in order.
        for (int i = 0; i < size; i++) {
            DTClient client = fClients.get(i);
            if (client.isSingleton()) {
                list.add(client);
            }
        }
	
        return list;
    }

    /**
     * Increments and then returns the untitled client counter for use when
     * generating untitled document names.
     * @return an updated count of untitled clients for this group.
     */
    int updateUntitledClientCount() {
        return ++fUntitledClientCount;
    }

    /**
     * Associates this group with the specified frame.
     *
     * @param frame a frame
     */
    void setContainingFrame(DTFrame frame) {
        fContainingFrame = frame;
        if (fDocumentContainer != null) {
            fDocumentContainer.setFrame(fContainingFrame);
        }
        if (fInternalFrame != null) {
            ((DTGroupFrame)fInternalFrame).setFrame(fContainingFrame);
        }
        if (frame != null) {
            // During layout restore the pending open is left for the restore code to fire through
            // processPendingOpenEvent.
            if (!fDesktop.isRestoringLayout()) {
                processPendingOpenEvent();
            }
        }
    }

    /**
     * Returns the frame that this group is associated with.
     *
     * @return a frame
     */
    DTFrame getContainingFrame() {
        return fContainingFrame;
    }

    /**
     * Returns true if a document container exists for this group.
     */
    synchronized boolean hasDocumentContainer() {
	return fDocumentContainer != null;
    }

    /**
     * Returns the <code>DTDocumentContainer</code> associated with the group.
     *
     * @return a document container
     */
    synchronized DTDocumentContainer getDocumentContainer() {
        if (fDocumentContainer == null) {
            // Recreated from saved state when there is any, so settings stored while no container
            // existed, such as shrink-to-fit, carry over.
            if (fSavedDocumentState != null) {
                fDocumentContainer = new DTDocumentContainer(fDesktop, fContainingFrame,
                                                             this, fSavedDocumentState);
            } else {
                fDocumentContainer = new DTDocumentContainer(fDesktop, fContainingFrame,
                                                             this);
            }
	    // Must follow the assignment, because configureDockedOrdering returns early while
	    // fDocumentContainer is null.
	    configureDockedOrdering();
            fDocumentContainer.addItemListener(this);
            // Re-attaches the listeners stored while there was no container.
            if (fDropTargetListener != null) {
                fDocumentContainer.addDropTargetListener(fDropTargetListener);
            }
            if (fEmptyKeyListener != null) {
                fDocumentContainer.addEmptyKeyListener(fEmptyKeyListener);
            }
        }
        return fDocumentContainer;
    }

    void disposeDocumentContainer() {
        if (fDocumentContainer != null) {
            if (fDropTargetListener != null) {
                fDocumentContainer.removeDropTargetListener(fDropTargetListener);
            }
            if (fEmptyKeyListener != null) {
                fDocumentContainer.removeEmptyKeyListener(fEmptyKeyListener);
            }
            fDocumentContainer.removeItemListener(this);
            fDocumentContainer.cleanup();
            fDocumentContainer = null;
        }
    }
    
    /**
     * Adds a drop target listener to override the default dropping behavior.
     * Only one listener is kept; further calls are ignored until it is removed.
     *
     * @param listener the drop target listener
     * @see java.awt.dnd.DropTargetListener
     */
    public void addDropTargetListener(DropTargetListener listener) {
        // Only one drop listener is kept. A second add is ignored until the first is removed.
        if (fDropTargetListener == null) {
            if (fDocumentContainer != null) {
                fDocumentContainer.addDropTargetListener(listener);
            }
            fDropTargetListener = listener;
        }
    }
 
    /**
     * Removes a drop target listener.
     *
     * @param listener the drop target listener
     * @see java.awt.dnd.DropTargetListener
     */
    public void removeDropTargetListener(DropTargetListener listener) {
        if (fDropTargetListener == listener) {
            if (fDocumentContainer != null) {
                fDocumentContainer.removeDropTargetListener(listener);
            }
            fDropTargetListener = null;
        }
    }

    public void addEmptyKeyListener(KeyListener listener) {
        // With a container, the listener is passed straight on and not stored, so it is not
        // re-added to a container created later.
        if (fDocumentContainer != null) {
            fDocumentContainer.addEmptyKeyListener(listener);
        } else {
            fEmptyKeyListener = listener;
        }
    }

    public void removeEmptyKeyListener(KeyListener listener) {
        if (fDocumentContainer != null) {
            fDocumentContainer.removeEmptyKeyListener(listener);
        } else if (fEmptyKeyListener == listener) {
            fEmptyKeyListener = null;
        }
    }

    /**
     * Sets the location to the specified location.
     */
    synchronized void setLocation(DTLocation location) {
        if (location == fLocation) {
            return;
        }

        // Read before super.setLocation runs, so the docked/undocked comparison below sees the
        // value from before this call.
        DTLocation oldLocation = fLastLocation;
        
        if (fLocation != null) {
            // Looks like we've been relocated.
            fLocation.removeChangeListener(fLocationListener);
        }
        super.setLocation(location);
	// update enabling of all toggle actions
	for (DTClient singleton : fSingletons) {
	    ((DTClient.ClientToggleAction)singleton.getToggleAction()).updateEnabling();
	}
 
        if (location != null) {
            // restore listeners and update state
            location.addChangeListener(fLocationListener);
            boolean wasOpen = fIsOpen;
            // A group that is not yet open gets a pending open instead of an event. It fires when
            // a containing frame is set outside layout restore, or when the restorer calls
            // processPendingOpenEvent.
            if (!fIsOpen) {
                fOpenIsPending = true;
            }
            // groupDocked (type 5) fires only on a change into a docked location, including from
            // no prior location. groupUndocked (type 7) is the mirror case. A move between two
            // docked, or two undocked, locations fires neither.
            if (location.isDocked() &&
                (oldLocation == null || !oldLocation.isDocked())) {
                fireGroupEvent(createGroupEvent(5));
            } else if (!location.isDocked() &&
                (oldLocation == null || oldLocation.isDocked())) {
                fireGroupEvent(createGroupEvent(7));
            }
            // groupRelocated (type 8) fires here only for a group that was already open.
            if (wasOpen) {
                fireGroupEvent(createGroupEvent(8));
            }
        }
    }

    private class LocationListener implements DTLocation.Listener {
        public void locationChanged(DTLocation l, DTLocation.ChangeType type) {
            if (!isClosing()) {
                if (type == DTLocation.ChangeType.MOVE) {
                    fireGroupEvent(createGroupEvent(8));
                } else if (type == DTLocation.ChangeType.RESIZE) {
                    fireGroupEvent(createGroupEvent(9));
                }
            }
        }
    }

    /**
     * Returns the last location of this group's documents or <code>null</code>
     * if there is none.
     */
    DTLocation getLastDocumentLocation() {
        return fLastDocumentLocation;
    }

    // when restoring the library, an open event is pending, and no
    // container exists yet to absorb the open. Restoring takes care
    // of it using this method
    void processPendingOpenEvent() {
        // if there is a pending open event, fire a group open
        if (fOpenIsPending) {
            if (fLocation != null) {
                fIsOpen = true;
                fireGroupEvent(createGroupEvent(10));
            }
            // The pending flag is cleared even when there is no location, in which case the open
            // event is dropped rather than kept.
            fOpenIsPending = false;
        }
    }

    /**
     * Sets whether the group is in the process of closing.
     */
    void setClosing(boolean closing) {
        fIsClosing = closing;
    }

    void setClosed() {
        // Acts once per open. A repeated call, or a call on a group that never opened, does
        // nothing.
        if (fIsOpen || fOpenIsPending) {
            fIsOpen = false;
            fOpenIsPending = false;
            fCloseReplyListener = null;
            setLastSelectedToolstripTab( null );
            // groupClosed (type 12) fires before the frame is cleaned up. The document container
            // is disposed only when a frame exists.
            fireGroupEvent(createGroupEvent(12)); 
            if (fInternalFrame != null) {
                ((DTGroupFrame)fInternalFrame).cleanup();
                setInternalFrame(null);
                disposeDocumentContainer();
            }
        }
    }

    /**
     * Returns true if the group is in the process of opening.
     */
    boolean isOpening() {
        return fOpenIsPending;
    }

    void saveFrameState(Object frameState) {
        fSavedFrameState = frameState;
    }

    Object savedFrameState() {
        return fSavedFrameState;
    }

    void saveDocumentState(Object documentState) {
	fSavedDocumentState = documentState;
    }
    
    Object savedDocumentState() {
	return fSavedDocumentState;
    }

    void clearSavedSingletonState() {
        fSavedBorderState = null;
        fSavedNestState = null;
        fSavedUndockedSingletons = null;
    }

    boolean singletonsWereShowing() {
	return fSavedSingletonsShowing;
    }
	
    boolean wasShowing() {
	return fWasShowing;
    }

    /**
     * Used for restoring a group that is showing.
     */
    void saveShowing() {
	fWasShowing = isShowing();
    }

    /**
     * Determine whether it is appropriate to render with the present toolstrip.
     */
    boolean supportsToolstrip() {
        return fSupportsToolstrip;
    }

    /**
     * Sets the last selected toolstrip tab.
     */
    public void setLastSelectedToolstripTab( String lastSelectedToolstripTab ) {
        fLastSelectedToolstripTab = lastSelectedToolstripTab;
    }

    /**
     * Gets the last selected toolstrip tab.
     *
     * @return the last selected toolstrip tab, or null if no tab was selected.
     */
    public String getLastSelectedToolstripTab() {
        return fLastSelectedToolstripTab;
    }

    /**
     * Requests that the document container cause its tool strips to be collapsed.
     *
     * @param set true if collapsed, false otherwise.
     *
     * Default is false (tool strip is displayed).
     */
    void setCollapseDocumentToolstrips( boolean set ) {
        fCollapseDocumentToolstrips = set;
    }

    /**
     * Indicates whether the document tool strips of this group are to be collapsed.
     */
    boolean getCollapseDocumentToolstrips() {
        return fCollapseDocumentToolstrips;
    }

    void setQuickAccessLocation( DTToolBarLocation location ) {
        fQuickAccessLocation = location;
    }

    DTToolBarLocation getQuickAccessLocation()  {
        return fQuickAccessLocation;
    }

    // Property convenience methods
    //-----------------------------------------------------------------------
    @Override
    public String getTitle() {
        if (fPropertyProvider != null) {
            String title = (String)fPropertyProvider.getProperty(DTProperty.TITLE);
            // A non-null provider title replaces the cached fTitle, so it still applies if the
            // provider later returns null.
            if (title != null) {
                fTitle = title;
            }
        }
        return fTitle;
    }

    @Override
    public Icon getIcon() {
        Icon icon = super.getIcon();
        if (icon == null) {
            icon = fIcon;
        }
        // Falls back to the first document with an icon and caches it in fIcon. The loop stops
        // once an icon is found, and singletons are not consulted.
        if (icon == null && fDocumentCount > 0) {
            for (int i = 0;
                 fIcon == null && i < fClients.size();
                 i++)
            {
                DTClient client = fClients.get(i);
                if (!client.isSingleton()) {
                    fIcon = client.getIcon();
                }
            }
            icon = fIcon;
        }
        // NULL_ICON is a marker for no icon and is returned to callers as null.
        return (icon == DTProperty.NULL_ICON) ? null : icon;
    }

    @Override
    public Icon getSmallIcon() {
        Icon icon = super.getSmallIcon();
        if (icon == null) {
            icon = fSmallIcon;
        }
        if (icon == null && fDocumentCount > 0) {
            for (int i = 0;
                 fSmallIcon == null && i < fClients.size();
                 i++)
            {
                DTClient client = fClients.get(i);
                if (!client.isSingleton()) {
                    fSmallIcon = client.getSmallIcon();
                }
            }
            icon = fSmallIcon;
        }
        return (icon == DTProperty.NULL_ICON) ? null : icon;
    }

    /** 
     * Returns the legacy toolstrip tab title, or the short title if none is set.
     * 
     * @return the legacy tab title.
     */
    String getLegacyTabTitle() {
        String title = (String)getProperty( DTGroupProperty.LEGACY_TOOLSTRIP_TAB_TITLE );
        return (title != null) ? title : getShortTitle();
    }

    // layout convenience methods
    //-----------------------------------------------------------------------

    @Override
    JToolBar[] getToolBars() {
        JToolBar[] toolBars = super.getToolBars();
        // With no toolbars, no alternative and no toolstrip, one non-floatable dummy toolbar is
        // created and reused. This way callers always get at least one toolbar.
        if (toolBars.length == 0 &&
            getToolBarAlternative() == null &&
            !fDesktop.useToolstrip()) {
            // in this case, the group has no toolbars. Grab a dummy toolbar
            // for syncing group documents with menu item enabling
            if (fDummyToolBar == null) {
                fDummyToolBar = new MJToolBar();
                fDummyToolBar.setFloatable(false);
            }
            toolBars = new JToolBar[] { fDummyToolBar };
        }
        return toolBars;
    }

    boolean allowToolBarRearrangement() {
        return getBooleanProperty(DTGroupProperty.ALLOW_TOOLBAR_REARRANGEMENT);
    }

    boolean shouldAppendDocumentTitle() {
	return getBooleanProperty(DTGroupProperty.APPEND_DOCUMENT_TITLE);
    }

    Integer getEmptyReopenPolicy() {
        // With the toolstrip, the policy is always NEVER, whatever the property says.
        return fDesktop.useToolstrip() ?
            DTGroupProperty.NEVER :
            (Integer)getProperty( DTGroupProperty.EMPTY_REOPEN_POLICY );
    }

    /** Defaults to whatever the desktop configuration describes. */
    boolean closeUponEmpty() {
	boolean close = fDesktop.closeEmptyGroups();
	// A null property means the desktop default applies. A set property overrides it either way.
	Boolean upon = (Boolean)getProperty(DTGroupProperty.CLOSE_UPON_EMPTY);
	if (upon != null) {
	    close = ( boolean ) upon;
	}
	return close;
    }

    boolean permitUserTile() {
	return getBooleanProperty(DTGroupProperty.PERMIT_USER_TILE);
    }

    /** Defaults to true unless the toolstrip is used */
    boolean permitUserFloat() {
        Boolean permit = null;
        // Calling getPropertyProvider can recreate the provider from the saved class name.
        if ( getPropertyProvider()!= null ) {
            permit = ( Boolean ) getPropertyProvider().getProperty( DTGroupProperty.PERMIT_USER_FLOAT );
        }
        if ( permit == null ) {
            return fDesktop.useToolstrip() ? Boolean.FALSE : Boolean.TRUE;
        }
        return permit;
    }

    boolean permitDocumentBarHide() {
        return getBooleanProperty(DTGroupProperty.PERMIT_DOCUMENT_BAR_HIDE);
    }

    /** Defaults to true only if the toolstrip is used */
    boolean showSingleEntryDocumentBar() {
        Boolean show = null;
        if ( getPropertyProvider() != null ) {
            show = ( Boolean ) getPropertyProvider().getProperty( DTGroupProperty.SHOW_SINGLE_ENTRY_DOCUMENT_BAR );
        }
        if ( show == null ) {
            return fDesktop.useToolstrip() ? Boolean.TRUE : Boolean.FALSE;
        }
        return show;
    }

    /** Returns a Boolean rather than a boolean because the property can be null. */
    Boolean eliminateEmptyTileUponClose() {
	return (Boolean)getProperty(DTGroupProperty.ELIMINATE_EMPTY_TILE_UPON_CLOSE);
    }

    boolean sweepEmptyTiles() {
	return getBooleanProperty(DTGroupProperty.SWEEP_EMPTY_TILES);
    }

    /** Indicates that the group's default view tab is acceptable. */
    boolean acceptDefaultViewTab() {
        return getBooleanProperty( DTGroupProperty.ACCEPT_DEFAULT_VIEW_TAB );
    }

    /**
     * Indicates that the GUI should always display a toolstrip.
     */
    boolean alwaysShowToolstrip() {
        return getBooleanProperty( DTGroupProperty.ALWAYS_SHOW_TOOLSTRIP );
    }

    /** Provides a custom drop target listener. */
    DropTargetListener getDropListener() {
        return (DropTargetListener)getProperty(DTGroupProperty.DROP_LISTENER);
    }

    Comparator<Component> getDocumentBarOrderingComparator() {
        return (Comparator<Component>)getProperty(DTGroupProperty.DOCUMENT_BAR_ORDERING_COMAPARATOR);
    }

    boolean permitUserDocumentBarReordering() {
        // Users may reorder the document bar only when there is no custom comparator.
        return getDocumentBarOrderingComparator() == null;
    }
    
    Action getNewAction() {
	return (Action)getProperty(DTGroupProperty.NEW_ACTION);
    }

    boolean placeToolBarsWithDocumentBar() {
        return getBooleanProperty(DTGroupProperty.PLACE_TOOLBARS_WITH_DOCUMENT_BAR);
    }

    /**
     * Provides a way of determining which tool bars a group wants to become a part
     * of the quick access toolstrip toolgroup.
     *
     * @return Predicate
     */
    public Predicate<TSToolPath> getQuickAccessToolBarFilter() {
        return ( Predicate<TSToolPath> ) getProperty(
            DTGroupProperty.QUICK_ACCESS_TOOL_BAR_FILTER );
    }

    private void updateDropListener() {
        DropTargetListener listener = getDropListener();
        // A provider-supplied listener replaces the current one. A null property leaves the
        // current listener in place.
        if (listener != null && fDropTargetListener != listener) {
            if (fDropTargetListener != null) {
                removeDropTargetListener(fDropTargetListener);
            }
            addDropTargetListener(listener);
        }
    }

    // document convenience methods
    //-----------------------------------------------------------------------
    /**
     * Returns the document count. This only counts documents, not singletons.
     * This differs from getCount(), which returns the total number of clients in
     * this group.
     * @return int representing number of document in group.
     */
    public int getDocumentCount() {
	return fDocumentCount;
    }

    /**
     * Indicates whether there are any documents docked in this group.
     */
    boolean hasDockedDocuments() {
        return (fDocumentContainer != null &&
                fDocumentContainer.getDocumentCount() > 0);
    }

    /**
     * Indicates whether there are any undocked documents associated with
     * this group.
     */
    boolean hasUndockedDocuments() {
	// Every document not in the container counts as undocked. Example: with 5 documents and 3 in
	// the container, 3 < 5 gives true.
	int dockedCount = fDocumentContainer == null ? 
	    0 : fDocumentContainer.getDocumentCount();
	return dockedCount < fDocumentCount;
    }

    /**
     * Returns a <code>List</code> of all docked, document clients in this group,
     * in the order in which they are being drawn.
     */
    List<DTClient> getDockedDocuments() {
        return (fDocumentContainer == null) 
	    ? new ArrayList<DTClient>() 
	    : fDocumentContainer.getDocumentsInTabOrder();
    }

    private void configureDockedOrdering() {
	if (fDocumentContainer == null) {
	    return;
	}
	// A custom comparator takes precedence over alphabetizing. With neither, a null comparator is
	// set.
	Comparator comparator = null;
	final Comparator customComparator = getDocumentBarOrderingComparator();
	if (customComparator != null) {
	    comparator = new Comparator<DTClient>() {
		public int compare(DTClient client1, DTClient client2) {
		    // The custom comparator sees components, not clients, so documents are ordered by how
		    // the provider ranks their components.
		    return customComparator.compare(client1.getComponent(),
						    client2.getComponent());
		}
	    };
	} else if (fAlphabetizeDocuments) {
	    comparator = new Comparator<DTClient>() {
		public int compare(DTClient client1, DTClient client2) {
		    return client1.compareTo(client2);
		}
	    };
	}
	fDocumentContainer.getTabProperties().setComparator(comparator);
    }

    /**
     * Returns a <code>List</code> of all undocked document clients in this group.
     */
    List<DTClient> getUndockedDocuments() {
        List<DTClient> undocked = new ArrayList<DTClient>();
	// The count check avoids scanning when no document can be undocked.
	if (hasUndockedDocuments()) {
	    for( DTClient client : fClients) {
		if (!client.isSingleton() && 
		    client.getLocation() != null  &&
		    client.getLocation().isDocked() == false ) 
		{
		    undocked.add(client);
		}
	    }
	}
        return undocked;
    }

    /**
     * Sets whether the docked documents are ordered alphabetically.
     */
    void setAlphabetizeDocuments(boolean alphabetize) {
	// Reconfigures only on an actual change.
	if (fAlphabetizeDocuments != alphabetize) {
	    fAlphabetizeDocuments = alphabetize;
	    configureDockedOrdering();
            if (fAlphabetizeAction != null) {
                fAlphabetizeAction.setSelected(alphabetize);
            }
        }
    }

    boolean getAlphabetizeDocuments() {
	return fAlphabetizeDocuments;
    }

    void setShrinkTabsToFit(boolean shrink) {
	if (fDocumentContainer != null) {
	    // Without a container, the value goes into the saved state, which getDocumentContainer
	    // uses when it creates one. Saved state of any other type drops the value.
	    fDocumentContainer.setShrinkTabsToFit(shrink);
	} else if (fSavedDocumentState instanceof DTDocumentContainer.State) {
	    ((DTDocumentContainer.State)fSavedDocumentState).fShrinkTabsToFit = 
		shrink;
	}
    }

    boolean getShrinkTabsToFit() {
	if (fDocumentContainer != null) {
	    return fDocumentContainer.getShrinkTabsToFit();
	} else if (fSavedDocumentState instanceof DTDocumentContainer.State) {
	    return ((DTDocumentContainer.State)fSavedDocumentState).fShrinkTabsToFit;
	}
	// Returns false when there is neither a container nor saved state of that type.
	return false;
    }

    // selection, focus, error and event related methods
    //-----------------------------------------------------------------------

    /**
     * Returns true if the group's frame is selected.
     */
    @Override
    public boolean isSelected() {
        return fInternalFrame != null && fInternalFrame.isSelected();
    }

    /**
     * Selects or deselects this group depending on the value of the specified argument.
     *
     * @param selected if true, select the group; otherwise, deselect it
     * @param requestFocus set focus to this group if selected is true
     * @param immediate give focus immediately (as opposed to later).
     */
    void setSelected(boolean selected, boolean requestFocus, boolean immediate) {
        if (selected) {
            // A disabled group cannot be selected, but deselection always goes through. Each
            // selection takes a fresh order number from the selection manager.
            if (!isEnabled()) {
                return;
            } else {
                fSelectionOrder = fDesktop.getSelectionManager().getNextSelectionOrder(); 
            }
        }
        if (fDocumentContainer != null) {
            fDocumentContainer.setSelected(selected, false);
        }
        if (fInternalFrame != null) {
            // When focus is requested, the frame's setSelected is not called here; selection is
            // left to the focus request.
            if (selected && requestFocus) {
                if (immediate) {
                    requestFocus();
                } else {
                    requestFocusLater();
                }
            } else {
                fInternalFrame.setSelected(selected);
            }
        }
    }

    @Override
    void requestFocusLater() {
        SwingUtilities.invokeLater(new DeferredRunnable(2) {
            protected void doTask() {
                requestFocus();
            }
        });
    }

    @Override
    void requestFocus() {
        if (fDocumentContainer != null) {
            Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            // Focus already inside the group frame, such as in a singleton, stays where it is;
            // otherwise focus moves to the document container. Without a document container
            // nothing is requested.
            if (comp == null || !SwingUtilities.isDescendingFrom(comp, fInternalFrame)) {
                fDocumentContainer.requestFocus();
            }
        }
    }

    /**
     * Returns the current selected client, if any.
     */
    DTClient getSelectedClient() {
        // Singletons are checked before the full client list, which also contains them.
        for (DTClient singleton : fSingletons) {
            if (singleton.isSelected()) {
                return singleton;
            }
        }
        for (DTClient client : fClients) {
            if (client.isSelected()) {
                return client;
            }
        }
        return null;
    }

    /**
     * Returns the veto status of this group.
     * @param listener reply listener
     * @return integer indicating whether veto is forced, deferred, etc
     */
    public int canClose(DTCloseReplyListener listener) {
        int canClose = super.canClose(listener);

        if (fListeners != null) {
            DTGroupEvent event = createGroupEvent(11);
            if (fPropertyProvider == null) {
                fireGroupEvent(event);
            } else {
                event.setData(listener);
                DTGroupListener currentListeners[];
                // The listeners are copied under the lock, so a listener can add or remove
                // listeners while being notified.
                synchronized (fListeners) {
                    currentListeners = new DTGroupListener[fListeners.size()];
                    currentListeners = fListeners.toArray(currentListeners);
                }
                for (int i = 0;
                     i < currentListeners.length && canClose != 0;
                     i++)
                {
                    // Each listener's groupClosing may set VETO_CLOSE or DEFER_CLOSE on the
                    // provider, so both are read after every listener. The loop stops at the first
                    // result of 0, and the remaining listeners are not called.
                    currentListeners[i].groupClosing(event);
                    Object result = fPropertyProvider.getProperty(DTProperty.VETO_CLOSE);
                    // Null or FALSE means no veto. In that case a non-null DEFER_CLOSE turns the
                    // result into 2.
                    if (result == null || result.equals(Boolean.FALSE)) {
                        if (fPropertyProvider.getProperty(DTProperty.DEFER_CLOSE) != null) {
                            canClose = 2;
                        }
                    } else {
                        canClose = 0;
                    }
                }
            }
        }

        // Only a result of 2 keeps fCloseReplyListener.
        if (canClose != 2) {
            fCloseReplyListener = null;
        }
        return canClose;
    }
  
    /**
     * Does nothing; the group is closed through its close transactions.
     */
    public void close() {
    }

    /**
     * Returns a DTCloseTransaction that can be used for closing all clients
     * of this group, and the group itself if {@code withGroup} is {@code true}.
     *
     * @return a transaction to close all clients
     */
    DTCloseTransaction getCloseAllTransaction(boolean withGroup) {
        List<DTWindowCloser> closers = new ArrayList<DTWindowCloser>();
        // The group itself comes first, and only when it is showing with no close reply pending.
        // Clients follow in getClientCollection order.
        if (withGroup && isShowing() && fCloseReplyListener == null) {
            closers.add(this);
        }
        closers.addAll(getClientCollection());
        return new GroupCloseTransaction(closers, withGroup);
    }

    void attemptCloseAll() {
        getCloseAllTransaction(false).start();
    }

    /**
     * Returns a DTCloseTransaction that can be used to close this group and all
     * its docked clients.
     *
     * @return a transaction to close all docked clients
     */
    DTCloseTransaction getCloseDockedTransaction() {
        return getCloseDockedTransaction(true);
    }

    /**
     * Returns a DTCloseTransaction that can be used to close all of this group's
     * docked clients and showing singletons.  If {@code includeGroup} is {@code true}
     * the group will be closed as well, and if additionally the group is in the main
     * frame, the group will be removed from it.
     *
     * @return a transaction to close all docked clients
     */
    DTCloseTransaction getCloseDockedTransaction(final boolean includeGroup) {
        List<DTWindowCloser> closers = new ArrayList<DTWindowCloser>();
        // The group is included under the same rule as in getCloseAllTransaction. Docked documents
        // follow in tab order, then showing singletons.
        if (includeGroup && isShowing() && fCloseReplyListener == null) {
            closers.add(this);
        }
        closers.addAll(getDockedDocuments());

	if ( fClients != null ) {
	    for( DTClient client : fClients) {
		if (client.isSingleton() && client.isShowing()) {
                    closers.add(client);
                }
            }
        }
        DTCloseTransaction result = new GroupCloseTransaction(closers, includeGroup);

        // Be careful of unsetting location, as this will dismantle the
        // frame, separate listeners must be added for all clean-up.
        //
        if ( includeGroup == true && getContainingFrame() != null ) {
            // Only for a group in the main frame. After a transaction that reports true, the group
            // is removed from that frame, its location is cleared, and it is marked closed. A
            // result of false leaves it in place.
            if ( getContainingFrame().isMainFrame() ) {
                result.setDoneListener( new DTCloseTransaction.DoneListener() {
                    public void closeTransactionDone(boolean status) {
                        if ( status ) {
                            DTMultipleClientFrame frame = ( DTMultipleClientFrame ) getContainingFrame();
                            if ( frame != null ) {
                                frame.removeGroup(DTGroup.this);
                            }
                            setLocation(null);
                            setClosed();
                        }
                    }
                });
            }
        }
	return result;
    }
    
    // Close transaction that marks the group as closing while it runs.
    class GroupCloseTransaction extends DTCloseTransaction {
        boolean iClosingContainer;
        public GroupCloseTransaction( Collection<DTWindowCloser> windowClosers, boolean closingContainer ) {
            super( windowClosers );
            iClosingContainer = closingContainer;
        }

        public void start() {
            fCurrentCloseTransaction = this;
            fWasSelectedWhenCloseInitiated = DTGroup.this.isSelected();
            // fIsClosing is true only for transactions that close the group itself. done() resets
            // it whatever the outcome.
            fIsClosing = iClosingContainer;
            super.start();
        }

        protected void done(boolean closed) {
            super.done(closed);
            fIsClosing = false;
        }

        protected void close () {
            if ( iClosingContainer ) {
                // Runs before super.close so the singleton layout is captured first. It applies
                // only when the transaction closes the group itself.
                saveSingletonState();
            }
            super.close();
        }
    }

    // The close transaction last started, so a new close can discard one still in progress.
    private DTCloseTransaction fCurrentCloseTransaction;

    /** Ends a close still in progress as not closed, so a new close starts from a known state. */
    void clearPreviousCloseTransaction() {
        if (fCurrentCloseTransaction != null && !fCurrentCloseTransaction.isDone()) {
            fCurrentCloseTransaction.done(false);
        }
        fCurrentCloseTransaction = null;
    }

    void attemptCloseDocked() {
        getCloseDockedTransaction().start();
    }

    /**
     * Docks all undocked documents in this group.
     */
    void dockAll() {
        if (fClients == null) {
            return;
        }
        if (fClients.isEmpty()) {
            // With no clients, the remembered document location is dropped. Otherwise only
            // dockable, undocked clients are docked.
            fLastDocumentLocation = null;
        } else {
	    for ( DTClient client : fClients ) {
		if (client.getLocation() != null  &&
		    client.getLocation().isDocked() == false &&
                        client.isDockable()) {
		    fDesktop.setClientDocked(client, true);
                }
            }
        }
    }

    /**
     * Selects the group. This method causes one of the following actions to occur:
     *
     * <OL>
     * <LI>If this group's frame is already selected, brings it to the front.
     * <LI>Otherwise if the most recently selected client is showing, selects it.
     * <LI>Otherwise brings this group's containing frame to the front if it's not a main frame.
     * <LI>Otherwise selects this group's document container.
     * </OL>
     * @see DTContainer#toFront
     */
    void select() {
        if (fInternalFrame != null  && fInternalFrame.isSelected()) {
            fDesktop.toFront(this, DTContainer.Scope.FRAME);
            return;
        }        
        DTClient client = getMostRecentlySelected(false);
        if (client != null && client.isShowing()) {
            client.setSelected(true);
            return;
        }
        if (fContainingFrame != null && !fContainingFrame.isMainFrame()) {
            fContainingFrame.toFront();
            return;
        }
        if (fDocumentContainer != null) {
            fDocumentContainer.setSelected(true);
            return;
        }
    }

    /**
     * Returns the most recently selected client.
     * @param skipSingletons if true, don't count singleton clients.
     * @return DTClient previously selected.
     */
    DTClient getMostRecentlySelected(boolean skipSingletons) {
        DTClient mostRecent = null;
        // Starting at -1 means a client with a selection order of -1 or lower is never chosen. On
        // ties, the earlier client in fClients wins. Returns null when no client qualifies.
        int order = -1;
        if (fClients != null) {
            for (DTClient client : fClients) {
                if (skipSingletons && client.isSingleton()) {
                    continue;
                }
                if (client.getSelectionOrder() > order) {
                    mostRecent = client;
                    order = client.getSelectionOrder();
                }
            }
        }
        return mostRecent;
    }

    /**
     * Propagate changes to the specified toolbar state to the docked documents.
     *
     * @param toolBarState a toolbar state.
     */
    void updateToolBarState(Object toolBarState) {
        // Re-entry guard. A nested call made while docked documents are being updated returns at
        // once.
        if (fIsUpdatingToolBars) {
            return;
        }
        fIsUpdatingToolBars = true;
        fToolBarState = toolBarState;
        List<DTClient> docked = getDockedDocuments();
        for (DTClient client : docked) {
            client.getInternalFrame().getToolBarContainer().restoreState(toolBarState);
        }
        fIsUpdatingToolBars = false;
    }

    final MJAbstractAction getCloseAllAction() {
        if (fCloseAllAction == null) {
            fCloseAllAction = new CloseDocumentsAction(false);
        }
        return fCloseAllAction;
    }

    final MJAbstractAction getCloseDockedAction() {
        if (fCloseDockedAction == null) {
            fCloseDockedAction = new CloseDocumentsAction(true);
        }
        return fCloseDockedAction;
    }

    final MJAbstractAction getDockAllAction() {
        if (fDockAllAction == null) {
            fDockAllAction = new DockAllAction();
        }
        return fDockAllAction;
    }

    final MJAbstractAction getAlphabetizeAction() {
        // With a custom ordering comparator there is no alphabetize action, and callers receive
        // null.
        if (!permitUserDocumentBarReordering()) {
            return null;
        }
        if (fAlphabetizeAction == null) {
            fAlphabetizeAction = new AlphabetizeAction();
        }
        return fAlphabetizeAction;
    }

    // Occupant creation convenience methods
    //-----------------------------------------------------------------------
    protected OccupantAction createOpenAction() {
        return new GroupOpenAction();
    }

    protected OccupantAction createCloseAction() {
        return new GroupCloseAction();
    }

    protected OccupantAction createDockAction() {
        return new GroupDockAction();
    }

    protected OccupantAction createUndockAction() {
        return new GroupUndockAction();
    }

    protected OccupantAction createMinimizeAction() {
        return new GroupMinimizeAction();
    }

    protected OccupantAction createMaximizeAction() {
        return new GroupMaximizeAction();
    }

    protected OccupantAction createSelectAction() {
        return new GroupSelectAction();
    }

    protected OccupantAction createToggleAction() {
        return new GroupToggleAction();
    }

    // package only construction of DTGroupEvents for this group
    //-----------------------------------------------------------------------
    DTGroupEvent createGroupEvent(int type) {
        if (fPropertyProvider == null) {
            // Without a provider, the event carries the title. Otherwise it carries the unwrapped
            // provider, never the bridge.
            return new DTGroupEvent(getTitle(), type);
        }
        DTGroupPropertyProvider provider =
            (DTGroupPropertyProvider)((DTPropertyBridge)fPropertyProvider).getUnderlyingProvider();
        return new DTGroupEvent(provider, type);
    }

    void fireGroupEvent(DTGroupEvent event) {
        if (fListeners == null) {
            return;
        }
        DTGroupListener currentListeners[];
        // The copy taken under the lock lets a listener change the list during dispatch without
        // affecting this round.
        synchronized(fListeners) {
            currentListeners = new DTGroupListener[fListeners.size()];
            currentListeners = fListeners.toArray(currentListeners);
        }
        for (DTGroupListener listener : currentListeners) {
            switch (event.getType()) {
              case 1:
                listener.groupActivating(event);
                break;
              case 2:
                listener.groupActivated(event);
                break;
              case 3:
                listener.groupDeactivated(event);
                break;
              case 4:
                listener.groupDocking(event);
                break;
              case 5:
                listener.groupDocked(event);
                break;
              case 6:
                listener.groupUndocking(event);
                break;
              case 7:
                listener.groupUndocked(event);
                break;
              case 8:
                listener.groupRelocated(event);
                break;
              case 9:
                // Resize events (type 9) reach only listeners that are DTGroupAdapter instances.
                // Types outside 1 to 12 match no case and notify no one.
                if (listener instanceof DTGroupAdapter) {
                    ((DTGroupAdapter)listener).groupResized(event);
                }
                break;
              case 10:
                listener.groupOpened(event);
                break;
              case 11:
                listener.groupClosing(event);
                break;
              case 12:
                listener.groupClosed(event);
                break;
            }
        }
    }

    // PropertyChangeListener methods
    //-----------------------------------------------------------------------

    /**
     * Handles property changes from the property provider and from the
     * group's clients. Changes from the property provider are processed on
     * the event dispatch thread; changes from a client update the group's
     * selection, icons and toolbars.
     */
    public void propertyChange(PropertyChangeEvent e) {
        // Determine the source of the property change.
        Object source = e.getSource();
        // Provider changes may arrive on any thread. They are always handled on the event dispatch
        // thread, at once if already there.
        if (source instanceof DTGroupPropertyProvider) {
            // Source was from the property provider. Perform the update within
            // the context of the event dispatch thread.
            if (SwingUtilities.isEventDispatchThread()) {
                doPropertyChange(e);
            } else {
                SwingUtilities.invokeLater( new DeferredPropertyChange(e) );
            }
        } else if (source instanceof DTClient) {
            DTClient client = (DTClient)source;
            String propertyName = e.getPropertyName();
            if ("Occupant Selected".equals(propertyName)) {
                boolean selected = ( ( Boolean ) e.getNewValue() ).booleanValue();
                // Only a docked singleton's selection selects the group. Selection of undocked
                // singletons and of documents does not.
                if (selected && client.isSingleton() &&
                    client.getLocation() != null &&
                    client.getLocation().isDocked())
                {
                    // Handle selection value and propagation of events.
                    setSelected(true, false);
                }
            } else if (DTClientProperty.ICON.toString().equals(propertyName)) {
                // An ICON change refreshes both icons; a SMALL_ICON change refreshes only the
                // small one.
                fIcon = client.getIcon();
                fSmallIcon = client.getSmallIcon();
            } else if (DTClientProperty.SMALL_ICON.toString().equals(propertyName)) {
                fSmallIcon = client.getSmallIcon();
            } else if (DTClientProperty.TOOL_BAR.toString().equals(e.getPropertyName())) {
                notifyToolBars(isSelected());
            }
        }
    }
    private class DeferredPropertyChange implements Runnable {
	PropertyChangeEvent fEvent;
	DeferredPropertyChange(PropertyChangeEvent e) {
	    fEvent = e;
	}
	public void run() {
	    doPropertyChange(fEvent);
	}
    }

    /*
     * Updates the drop listener or the document ordering if the
     * corresponding property changed, then performs the default handling.
     */
    @Override
    protected void doPropertyChange(PropertyChangeEvent e) {
	if (DTGroupProperty.DROP_LISTENER.toString().equals(e.getPropertyName())) {
	    updateDropListener();
	} else if (DTGroupProperty.DOCUMENT_BAR_ORDERING_COMAPARATOR.toString().equals(e.getPropertyName())) {
	    configureDockedOrdering();
	}
        super.doPropertyChange(e);
    }

    /**
     * Notifies the property listeners of the change. Listeners may remove
     * themselves while being notified.
     * @param evt property change event
     */
    @Override
    protected void forwardPropertyChange(PropertyChangeEvent evt) {
        if (fPropertyListeners == null) {
            return;
        }
        int size = fPropertyListeners.size();
        for (int i = 0; i < size; i++) {
            PropertyChangeListener listener = fPropertyListeners.get(i);
            listener.propertyChange(evt);
            int newSize = fPropertyListeners.size();
            if (newSize < size) {
                // Steps the index back by the number of listeners that went away during the call,
                // so the next listener is not skipped. Example: size is 3 and the listener at i=1
                // removes itself. newSize is 2, i drops to 0, and the loop's i++ lands on the
                // former third listener, now at index 1.
                i -= (size - newSize);
                size = newSize;
            }
        }
    }

    /**
     * ItemListener method for documents in tabs within a tabbed pane. We
     * forward the event to property listeners.
     */
    public void itemStateChanged(ItemEvent e) {
	boolean select = e.getStateChange() == ItemEvent.SELECTED;
	Boolean oldValue;
	Boolean newValue;
	if (select) {
	    oldValue = Boolean.FALSE;
	    newValue = Boolean.TRUE;
            // groupActivating (type 1) fires before the selection order is taken and before frame
            // and container are updated. groupActivated (2) or groupDeactivated (3) fires last,
            // after property listeners and toolbars.
            fireGroupEvent(createGroupEvent(1));
            fSelectionOrder = fDesktop.getSelectionManager().getNextSelectionOrder();
	} else {
	    oldValue = Boolean.TRUE;
	    newValue = Boolean.FALSE;
	}
	// keep docking area selection state in sync with frame select state
	if (fDocumentContainer != null) {
	    fDocumentContainer.setSelected(select);
	}
	if (fInternalFrame != null) {
	    fInternalFrame.setSelected(select);
	}
	forwardPropertyChange(
	    new PropertyChangeEvent(this,
				    "Occupant Selected",
				    oldValue,
				    newValue));
        notifyToolBars(select);
        // now fire events
        if (select) {
            fireGroupEvent(createGroupEvent(2));
	} else {
            fireGroupEvent(createGroupEvent(3));
	}    
    }
    
    /**
     * Updates the toolbars of the group and of its documents.
     */
    public void updateToolBars( String title, DTToolBarConfiguration toolbarConfig ) {
        super.updateToolBars( title, toolbarConfig );
        if (fClients != null) {
            for (DTClient client : fClients) {
                // Only documents receive the group's toolbar configuration; singletons are
                // skipped.
                if (!client.isSingleton()) {
                    client.updateToolBars(title, toolbarConfig);
                }
            }
        }
    }

    private void notifyToolBars(boolean select) {
        // arm or disarm the group's toolbars
        JToolBar[] toolBars = getToolBars();
        for (JToolBar toolBar : toolBars) {
            // Only MJToolBar instances can be armed; other toolbars are skipped.
            if (toolBar instanceof MJToolBar) {
                ((MJToolBar)toolBar).setArmed(select);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof DTGroup)) {
            return false;
        }
        DTGroup g = (DTGroup)o;
        
        // Groups are equal when their names match, including two groups whose names are both null.
        // hashCode follows the same rule.
        String name = getName();
        String thatName = g.getName();
        return name == thatName || (name != null && name.equals(thatName));
    }

    @Override
    public int hashCode() {
	return getName() == null ? 0 : getName().hashCode();
    }

    /**
     * Restores the saved state of this group from another group.
     *
     * @param group the group containing desired values
     */
    void updateFrom(DTGroup group) {
	// Provider data always follows the other group. The class name is copied only when this group
	// has none.
	fPropertyDataElement = group.fPropertyDataElement;
        if (fPropertyClassName == null) {
            fPropertyClassName = group.fPropertyClassName;
        }
        // we will NOT update the visibility state.
        if (fLocation == null && isDockable()) {
            fContainingFrame = group.fContainingFrame;
        }
	fWasShowing = group.fWasShowing;
	fSavedSingletonsShowing = group.fSavedSingletonsShowing;
	// don't update names here, as they should match
        if (group.fLastDockedLocation != null) {
            fLastDockedLocation = group.fLastDockedLocation;
        }
        if (group.fLastNestedLocation != null) {
            fLastNestedLocation = group.fLastNestedLocation;
        }
        if (group.fLastUndockedLocation != null) {
            fLastUndockedLocation = group.fLastUndockedLocation;
        }
        if (group.fLastDocumentLocation != null) {
            fLastDocumentLocation = group.fLastDocumentLocation;
        }
	fAlphabetizeDocuments = group.fAlphabetizeDocuments;
        // Reapplies the ordering to an existing container after fAlphabetizeDocuments may have
        // changed.
        configureDockedOrdering();
	fSelectionOrder = group.fSelectionOrder;
        fToolBarState = group.fToolBarState;
        fSavedFrameState = group.fSavedFrameState;
        fSavedBorderState = group.fSavedBorderState;
        fSavedNestState = group.fSavedNestState;
	fSavedDocumentState = group.fSavedDocumentState;
	// documents already open take the restored arrangement
	if (fDocumentContainer != null && fSavedDocumentState != null) {
	    fDocumentContainer.restoreState(fSavedDocumentState);
	}
	fSavedUndockedSingletons = group.fSavedUndockedSingletons;
        fCollapseDocumentToolstrips = group.fCollapseDocumentToolstrips;
	if ( group.fQuickAccessLocation != null ) {
	    fQuickAccessLocation = group.fQuickAccessLocation;
	}
    }

    
    class GroupOpenAction extends OpenAction {
	public void actionPerformed(ActionEvent e) {
	    if (isShowing()) {
		select();
	    } else {
		DTFrame mainFrame = fDesktop.getMainFrame();
		if (mainFrame != null) {
		    GlobalCursor.setWait(mainFrame);
		}
		try {
		    fDesktop.setGroupShowing(DTGroup.this, true,
					     null,
					     true);
		} finally {
		    // The wait cursor is cleared in finally, even if showing the group throws.
		    if (mainFrame != null) {
			GlobalCursor.clear(mainFrame);
		    }
		}
	    }
	}
    }
    
    class GroupCloseAction extends CloseAction {
	public void actionPerformed(ActionEvent e) {
	    fDesktop.closeGroup(DTGroup.this, false, true);
	}
    }
    
    class GroupDockAction extends DockAction {
	public void actionPerformed(ActionEvent e) {
	    fDesktop.setGroupDocked(DTGroup.this, true);
	}
    }

    class GroupUndockAction extends UndockAction {
	public void actionPerformed(ActionEvent e) {
	    fDesktop.setGroupDocked(DTGroup.this, false);
	}
    }

    class GroupMinimizeAction extends MinimizeAction {
	public void actionPerformed(ActionEvent e) {
	    if (getLocation() == null) {
		return;
	    }
	    boolean minimized = !getLocation().isMinimized();
	    fDesktop.setGroupMinimized(DTGroup.this, minimized, iEdge);
	    // Restoring from minimized also selects the group.
	    if (!minimized) {
		select();
	    }
	}
    }

    class GroupMaximizeAction extends MaximizeAction {
	public void actionPerformed(ActionEvent e) {
	    if (getLocation() == null) {
		return;
	    }
	    boolean maximized = !getLocation().isMaximized();
	    fDesktop.setGroupMaximized(DTGroup.this, maximized);
	}
    }

    class GroupSelectAction extends SelectAction {
	int index;
	
	public GroupSelectAction() {
	    // The index is taken once at construction, so the accelerator does not follow later
	    // changes in the desktop's group order.
	    index = fDesktop.getGroups().indexOf(DTGroup.this);
	    setAccelerator();
	}
	
	void setAccelerator() {
	    KeyStroke accelerator = null;
	    // Only groups at index 0 to 9 get an accelerator. Index 3 gives VK_3 with the menu
	    // shortcut key and Shift. VK_0 to VK_9 are consecutive codes, so adding the index works.
	    if (index != -1 && index <= 9) {
		accelerator = 
		    KeyStroke.getKeyStroke(KeyEvent.VK_0 + index,
					   KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK | 
					   InputEvent.SHIFT_MASK);
	    }
	    setAccelerator(accelerator);
	}

	public void actionPerformed(ActionEvent e) {
	    select();
	}
    }
    
    class GroupToggleAction extends ToggleAction {
	public void actionPerformed(ActionEvent e) {
	    if (fLocation == null) {
		DTFrame mainFrame = fDesktop.getMainFrame();
		if (mainFrame != null) {
		    GlobalCursor.setWait(mainFrame);
		}
		try {
		    fDesktop.setGroupShowing(DTGroup.this,
					     true,
					     null,
					     true);
		} finally {
		    if (mainFrame != null) {
			GlobalCursor.clear(mainFrame);
		    }
		}
	    } else {
		fDesktop.closeGroup(DTGroup.this, false, true);
		// A location still set after closeGroup means the group was not closed, so it is selected
		// again.
		if (fLocation != null) {
		    setSelected(true);
		}
	    }
	}
    }

    class CloseDocumentsAction extends OccupantAction {
	boolean fDockedOnly;

	public CloseDocumentsAction(boolean dockedOnly) {
	    super("menuitem.CloseThis");
	    fDockedOnly = dockedOnly;
	    setComponentName("Close" + DTGroup.this.getName());
	    putValue(Action.SMALL_ICON, DTIcon.CLOSE.getIcon());
	}

	public void actionPerformed(ActionEvent e) {
	    // A forced close needs allowForcedClose, the Ctrl modifier and the "Close" command. It
	    // calls the transaction's close() instead of start(), then detaches the group from its
	    // frame. The cast assumes the containing frame is a DTMultipleClientFrame.
	    if (allowForcedClose() &&
		(e.getModifiers() & ActionEvent.CTRL_MASK) != 0 &&
		"Close".equals(e.getActionCommand())) {
		if (fDockedOnly) {
		    getCloseDockedTransaction().close();
		} else {
		    // The group itself goes too, so its singleton layout is kept as for a group close.
		    saveSingletonState();
		    getCloseAllTransaction(false).close();
		}
		((DTMultipleClientFrame)getContainingFrame()).removeGroup(DTGroup.this);
		setLocation(null);
		setClosed();
	    } else {
		if (fDockedOnly) {
		    attemptCloseDocked();
		} else {
		    attemptCloseAll();
		}
	    }
	}
    
    }

    class DockAllAction extends OccupantAction {
	public DockAllAction() {
	    super("menuitem.DockAllInGroup");
	    setComponentName("DockAll" + DTGroup.this.getName());
	    putValue(Action.SMALL_ICON, DTIcon.DOCK_ALL.getIcon());
	}
    
	public void actionPerformed(ActionEvent e) {
	    dockAll();
	}
    }

    private class AlphabetizeAction extends MJAbstractAction {
	AlphabetizeAction() {
 	    super(DTGroup.this.getDesktop().getString("menuitem.Alphabetize"));
	    // Starts in step with the current setting, and setAlphabetizeDocuments keeps it in step
	    // afterwards.
	    setSelected(getAlphabetizeDocuments());
	    DTMenuMergeTag.ALPHABETIZE.setTag(this);
	}
	public void actionPerformed(ActionEvent e) {
	    setAlphabetizeDocuments(!fAlphabetizeDocuments);
	}
    }

    // Library persistence

    Element toXML(Document doc) {
        return toXML(doc, true);
    }


    Element toXML(Document doc, boolean addLocations) {
	// Before writing, fLastDocumentLocation is refreshed from the first docked document in tab
	// order, or else from the first document in fClients. It is then stored detached from frame
	// and container.
	if (fDocumentCount > 0) {
	    if (!hasDockedDocuments()) {
		// no docked documents, use the location of the first
		// document found
		for (DTClient client : fClients) {
		    if (!client.isSingleton()) {
			fLastDocumentLocation = client.getLocation();
			break;
		    }
		}
	    } else {
		List dockedDocs = getDockedDocuments();
		fLastDocumentLocation = ((DTClient)(dockedDocs.get(0))).getLocation();
	    }
	    if (fLastDocumentLocation != null) {
		fLastDocumentLocation = DTLocation.clone(fLastDocumentLocation);
		fLastDocumentLocation.setFrame(null);
		fLastDocumentLocation.setContainer(null);
	    }
	}
	Element e = doc.createElement(GROUP_TAG);

        if (getName() != null) {
            e.setAttribute("Name", getName());
        }
        e.setAttribute("Title", getTitle());
        if (fPropertyClassName != null) {
            e.setAttribute(CLASS_ATTRIBUTE, fPropertyClassName);
        }
	e.setAttribute("Guest", isGuest() ? "yes" : "no");
        e.setAttribute("Show", fLocation == null ? "no" : "yes");
        e.setAttribute(SHOW_SINGLETONS_ATTRIBUTE, 
                       (fLocation != null ? areAnySingletonsShowing() : singletonsWereShowing()) ? "yes" : "no");
	e.setAttribute("Dock", fContainingFrame != null && fContainingFrame.isMainFrame()
			   ? "yes" : "no");
        e.setAttribute(ALPHABETIZE_ATTRIBUTE, fAlphabetizeDocuments ? "yes" : "no");
        
	boolean docked = fLocation != null && fLocation.isDocked();
	// SelectionOrder is written only for a docked group with a positive order. When the attribute
	// is missing, the reader leaves fSelectionOrder unchanged.
	if (fSelectionOrder > 0 && docked) {
	    e.setAttribute("SelectionOrder", 
			   Integer.toString(fSelectionOrder));
	}

        saveToolBarState();
        if (fToolBarState != null) {
	    e.appendChild(DTToolBarContainer.stateToXML(fToolBarState, doc));
        }
        
        if (fLastDockedLocation != null && addLocations) {
            Element location = fLastDockedLocation.toXML(doc);
            location.setAttribute("Context", "docked");
            e.appendChild(location);
        }
        if (fLastNestedLocation != null && addLocations) {
            Element location = fLastNestedLocation.toXML(doc);
            location.setAttribute("Context", "nested");
            e.appendChild(location);
        }
        // The undocked location is written even when addLocations is false, if it is the current
        // location.
        if (fLastUndockedLocation != null &&
	    (fLocation == fLastUndockedLocation || addLocations)) 
	{
            Element location = fLastUndockedLocation.toXML(doc);
            location.setAttribute("Context", "undocked");
            e.appendChild(location);
	}
        if (fLastDocumentLocation != null && addLocations) {
	    Element location = fLastDocumentLocation.toXML(doc);
            location.setAttribute("Context", "document");
            e.appendChild(location);
	}
        
        if ( fSavedFrameState != null) {
            e.appendChild(DTMultipleClientFrame.stateToXML(fSavedFrameState, doc));
        }

	// save the state of the showing singletons
	if (fLocation != null) {
	    saveSingletonState();
	}

        if (fSavedBorderState != null) {
            Element state = DTBorderContainer.stateToXML(fSavedBorderState, doc);
	    if (state != null) {
		e.appendChild(state);
	    }
        }
        
        if (fSavedNestState != null) {
            Element state = DTNestingContainer.stateToXML(fSavedNestState, doc);
	    if (state != null) {
		e.appendChild(state);
	    }
        }

	if (fSavedUndockedSingletons != null) {
	    for (String title : fSavedUndockedSingletons) {
		Element element = doc.createElement(UNDOCKED_SINGLETON_TAG);
		element.setAttribute("Title", title);
		e.appendChild(element);
	    }
	}

	// A live container's state overwrites the saved state, so the output reflects the current
	// layout.
	if (fDocumentContainer != null) {
	    fSavedDocumentState = fDocumentContainer.getState();
	}
	if (fSavedDocumentState != null) {
	    e.appendChild(DTDocumentContainer.stateToXML(fSavedDocumentState,
							 doc));
	}

        if (fRecoverable != null) {
            Element data = doc.createElement(PROPERTY_DATA_TAG);
            fRecoverable.saveState(doc, data);
            e.appendChild(data);
        }

        // Written only with the toolstrip. The reader treats a missing attribute as "no".
        if ( fDesktop.useToolstrip() ) {
            e.setAttribute( COLLAPSE_DOCUMENT_TOOLSTRIPS_ATTRIBUTE,
                fCollapseDocumentToolstrips ? "yes" : "no");
        }

        if ( fQuickAccessLocation != null ) {
            e.appendChild( fQuickAccessLocation.toXML( doc, QUICK_ACCESS_LOCATION_TAG ) );
        }

	return e;
    }

    DTGroup(Desktop desktop, SimpleElement data) throws DataFormatException {
	super(desktop);

	assert GROUP_TAG.equals(data.getTagName());
	
	if (data.hasAttribute("Name")) {
	    fName = data.getAttribute("Name");
	    // An empty Name or Title is rejected. An absent attribute leaves the field unset.
	    if (fName.length() == 0) {
		throw new DataFormatException("Invalid Name: ");
	    }
	}

	if (data.hasAttribute("Title")) {
	    fTitle = data.getAttribute("Title");
	    if (fTitle.length() == 0) {
		throw new DataFormatException("Invalid Title: ");
	    }
	}
	
	if (data.hasAttribute("TitleResource")) {
	    String titleResourceName = data.getAttribute("TitleResource");
	    // TitleResource has the form bundle:key, split at the first colon. Example:
	    // "a.b.Res:title" gives bundle "a.b.Res" and key "title". It overrides any Title
	    // attribute, and a missing bundle or key makes ResourceBundle throw
	    // MissingResourceException.
	    int colonIndex = titleResourceName.indexOf(':');
	    if (colonIndex == -1) {
		throw new DataFormatException("Invalid TitleResource: " +
					      titleResourceName);
	    }
	    String bundleName = titleResourceName.substring(0, colonIndex);
	    String key = titleResourceName.substring(colonIndex + 1);
	    ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
	    fTitle = bundle.getString(key);
	}
	
	fPropertyClassName = data.getAttribute(CLASS_ATTRIBUTE);
	
	// Each of these flags is true only for "yes" in any letter case. Any other value, or an absent
	// attribute, gives false.
	fIsGuest = "yes".equalsIgnoreCase(data.getAttribute("Guest"));
	fWasShowing = "yes".equalsIgnoreCase(data.getAttribute("Show"));
        fSavedSingletonsShowing = "yes".equalsIgnoreCase(data.getAttribute(SHOW_SINGLETONS_ATTRIBUTE));
	// Dock="yes" attaches the group to the main frame; otherwise no containing frame is set.
	fContainingFrame = "yes".equalsIgnoreCase(data.getAttribute("Dock")) ?
	    desktop.getMainFrame() : null;
        fAlphabetizeDocuments = "yes".equalsIgnoreCase(data.getAttribute(ALPHABETIZE_ATTRIBUTE));

	String order = data.getAttribute("SelectionOrder");
	// A non-numeric SelectionOrder rejects the whole element.
	if (order != null && order.length() > 0) {
	    try {
		fSelectionOrder = Integer.parseInt(order);
	    } catch (NumberFormatException nfe) {
		throw new DataFormatException("Invalid SelectionOrder: " +
					      order);
	    }
	}

        fCollapseDocumentToolstrips = "yes".equalsIgnoreCase( data.getAttribute( COLLAPSE_DOCUMENT_TOOLSTRIPS_ATTRIBUTE ) );

        String tagName;
        SimpleNodeList nodes = data.getChildNodes();
	int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            // Every child node is cast to SimpleElement.
            SimpleElement node = (SimpleElement)nodes.item(i);
	    tagName = node.getNodeName();
            if ("ToolBars".equals(tagName)) {
                // With the toolstrip, saved toolbar state is ignored. Keys and labels are parallel
                // lists read at the same index. Keys not yet registered are registered with this
                // group as owner.
                if (!desktop.useToolstrip()) {
                    fToolBarState = DTToolBarContainer.stateFromXML(node);
                    List keys = DTToolBarContainer.keysFromState(fToolBarState);
                    List labels = DTToolBarContainer.labelsFromState(fToolBarState);
                    for (int j = 0; j < keys.size(); j++) {
                        String key = (String)keys.get(j);
                        String label = (String)labels.get(j);
                        if (key != null && label != null) {
                            if (!desktop.getToolBarRegistry().isRegistered(key)) {
                                DTOccupant.ToolBarData tb = 
                                    new DTOccupant.ToolBarData();
                                tb.iLabel = label;
                                fToolBarDataMap.put(key, tb);
                                desktop.getToolBarRegistry().register(key, this);
                            }
                        }
                    }
                }
            } else if ("Location".equals(tagName)) {
                String context = node.getAttribute("Context");
                if ("docked".equalsIgnoreCase(context)) {
                    fLastDockedLocation = DTLocation.fromXML(node);
                } else if ("nested".equalsIgnoreCase(context)) {
                    fLastNestedLocation = (DTNestedLocation)DTLocation.fromXML(node);
                } else if ("undocked".equalsIgnoreCase(context) || GROUP_VALUE.equalsIgnoreCase(context)) {
                    fLastUndockedLocation = (DTFloatingLocation)DTLocation.fromXML(node);
                } else if (DOCUMENT_VALUE.equalsIgnoreCase(context)) {
		    fLastDocumentLocation = DTLocation.fromXML(node);
                }
            } else if ("Frame".equals(tagName)) {
                fSavedFrameState = DTMultipleClientFrame.stateFromXML(node);
            } else if ("Borders".equals(tagName)) {
                fSavedBorderState = DTBorderContainer.stateFromXML(node);
            } else if ("Split".equals(tagName)) {
                fSavedNestState = DTNestingContainer.stateFromXML(node);
            } else if ("DocumentArea".equals(tagName)) {
                fSavedDocumentState = DTDocumentContainer.stateFromXML(node);
            } else if (UNDOCKED_SINGLETON_TAG.equals(tagName)) {
		if (fSavedUndockedSingletons == null) {
		    fSavedUndockedSingletons = new ArrayList<String>();
		}
		fSavedUndockedSingletons.add(node.getAttribute("Title"));
            } else if (PROPERTY_DATA_TAG.equals(tagName)) {
                fPropertyDataElement = node;
            } else if ( QUICK_ACCESS_LOCATION_TAG.equals( node.getNodeName() ) ) {
                fQuickAccessLocation = DTToolBarLocation.fromXML( node );
            }
        }
    }

    /**
     * Close all singleton clients.
     */
    void closeSingletons() {
        List<DTClient> windows = new ArrayList<DTClient>();
        for( DTClient singleton : fSingletons) {
            if (singleton.isShowing()) {
                windows.add(singleton);
            }
        }
        if (windows.size() > 0) {
            // Paired with endMultipleClose in the done listener, which runs when the transaction
            // reports done.
            startMultipleClose();
            DTCloseTransaction transaction = new DTCloseTransaction(windows);
	    transaction.setDoneListener(new DTCloseTransaction.DoneListener() {
		public void closeTransactionDone(boolean closed) {
		    endMultipleClose();
		} 
		});
            transaction.start();
        }
    }

    /**
     * Shows the group's singletons, restoring their saved layout if there is one.
     */
    void restoreSingletons() {
        // Stays true for the whole restore; others read it through isRestoringSingletons.
        fIsRestoringSingletons = true;
        if (getLocation() == null) {
            fDesktop.setGroupShowing(this, true, null, false);
        }
        if (fInternalFrame == null) {
            setInternalFrame(new DTGroupFrame(this));
        }
        DTGroupFrame frame = (DTGroupFrame)fInternalFrame;

        // With neither nest state nor undocked titles saved, hidden singletons are simply shown at
        // their last locations. A saved border state alone does not trigger the layout path.
        if (this.fSavedNestState == null && fSavedUndockedSingletons == null) {
            for (DTClient singleton : fSingletons) {
                if (!singleton.isShowing()) {
                    fDesktop.setClientShowing(singleton, true, singleton.getLastLocation(), false);
                }
            }
            fIsRestoringSingletons = false;
            return;
        }
        // Currently shown singletons are hidden in one batch before the saved layout is rebuilt.
        startMultipleClose();

        // close currently shown singletons
        for (DTClient singleton : fSingletons) {
            if (singleton.isShowing()) {
                fDesktop.setClientShowing(singleton, false, null, false);
            }
        }
        endMultipleClose();
        
        // build up desired layout
        if (this.fSavedBorderState != null || this.fSavedNestState != null) {
            frame.restoreState(this.fSavedBorderState, this.fSavedNestState);
        }
        if (fSavedUndockedSingletons != null) {
            for (String title : fSavedUndockedSingletons) {
                DTClient singleton = fDesktop.getDTClient(title);
                // A title with no matching client, or a client without a last undocked location,
                // is skipped.
                if (singleton != null) {
                    DTFloatingLocation undockedLocation = singleton.getLastUndockedLocation();
                    if (undockedLocation != null) {
                        fDesktop.setClientShowing(singleton, true, undockedLocation, false);
                    }
                }
            }
        }
        fIsRestoringSingletons = false;
    }

    boolean isRestoringSingletons() {
        return fIsRestoringSingletons;
    }

    void setOnTopSingletonsVisible(boolean visible) {
	if (fContainingFrame instanceof DTMultipleClientFrame) {
	    ((DTMultipleClientFrame)fContainingFrame).setOnTopWindowsVisible(this, visible);
	}
    }

    /**
     * Save the state of any currently showing singletons so that it can be
     * reestablished after the group is re-launched.
     */
    void saveSingletonState() {
        // If the group hasn't been opened yet there are no singletons to save.
	if (!fIsOpen) {
	    // Before the group opens, the saved state is left as it was.
	    return;
	}

	// Check for singletons shown. If there are none, we're done already.
	fSavedSingletonsShowing = areAnySingletonsShowing();
        // With nothing showing, only the flag is updated and the previous layout state is kept.
        if (!fSavedSingletonsShowing) {
	    return;
	} 

        DTGroupFrame frame = getGroupFrame();

	// if the frame has no size, skip the state saving.
	if (frame.getWidth() <= 0 || frame.getHeight() <= 0) {
	    return;
	} 

        // Save border and nesting container states.
        if (frame.getBorderContainer() != null) {
            fSavedBorderState = frame.getBorderContainer().getState();
        } else {
            fSavedBorderState = null;
        }
        if (frame.getNestingContainer() != null) {
            fSavedNestState = frame.getNestingContainer().getState(true);
        } else {
            fSavedNestState = null;
        }
	
	// Save titles of all singletons that are shown in an undocked manner.
	fSavedUndockedSingletons = new ArrayList<String>(fSingletons.size());
	for (DTClient singleton : fSingletons) {
	    if (singleton.isShowing() && !singleton.getLocation().isDocked()) {
		// Singletons are saved by short title, and restoreSingletons looks them up by that title.
		fSavedUndockedSingletons.add(singleton.getShortTitle());
	    }
	}
	// An empty list is stored as null, which restoreSingletons treats as nothing to show undocked.
	if (fSavedUndockedSingletons.size() == 0) {
	    fSavedUndockedSingletons = null;
	}
    }

    boolean areAnySingletonsShowing() {
        for (DTClient singleton : fSingletons) {
            if (singleton.isShowing()) {
                return true;
            }
        }
	return false;
    }

    /**
     * Does nothing without a group frame. Each call is paired with endMultipleClose.
     */
    private void startMultipleClose() {
        if (fInternalFrame == null) {
            return;
        }
        DTNestingContainer container = ((DTGroupFrame)fInternalFrame).getNestingContainer();
        if (container != null) {
            container.beginMultipleRemove();
        }
    }
    
    private void endMultipleClose() {
        if (fInternalFrame == null) {
            return;
        }
        DTNestingContainer container = ((DTGroupFrame)fInternalFrame).getNestingContainer();
        if (container != null) {
            container.endMultipleRemove();
        }
    }

}

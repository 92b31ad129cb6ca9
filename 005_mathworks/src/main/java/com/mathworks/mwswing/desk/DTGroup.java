/*
 * Models a named group of desktop clients, both documents and singleton views, that share one
 * container. It records which documents are docked, the group's last docked, floating and document
 * locations, and saved layout states that are applied when the group frame or document container
 * is next built. Title, icons, toolbars, menus, drop listener and permissions come from a property
 * provider, which can be rebuilt by reflection from a stored class name. Client and provider
 * property changes arrive through propertyChange. Lifecycle changes go to DTGroupListeners through
 * the numbered event types that fireGroupEvent dispatches. toXML writes the state that the
 * SimpleElement constructor reads back, and menu actions are inner classes built on first request.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.Assert;
import com.mathworks.util.ClassLoaderBridge;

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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DTGroup extends DTOccupant implements PropertyChangeListener, ItemListener {
  /**
   * Set only through setPropertyProvider, which keeps this group registered as the provider's
   * property listener and resyncs the drop listener.
   */
  private DTGroupPropertyProvider fPropertyProvider;
  /**
   * Cached title; while null, getTitle tries to fill it from the provider's TITLE property.
   */
  private String fTitle;
  /**
   * Every member client in insertion order, singletons and documents alike; stays null until the
   * first add, so readers must handle null.
   */
  private List fClients;
  /**
   * Group listeners, created on first addListener; addListener and fireGroupEvent lock on this
   * vector while they use it.
   */
  private Vector fListeners;
  /**
   * Docked documents in display order, created on demand by getDockedDocuments;
   * setAlphabetizeDocuments switches its ordering.
   */
  private DTNotifyingList fDockedDocuments;
  /**
   * Singleton clients; each one is also in fClients, so loops over fClients see singletons too.
   */
  private DTNotifyingList fSingletons = new DTNotifyingList();
  private DTFrame fContainingFrame;
  private DTDocumentContainer fDocumentContainer;
  private DropTargetListener fDropTargetListener;
  private KeyListener fEmptyKeyListener;
  /**
   * Most recent nested location passed to setLocation, or the one read from XML under the "docked"
   * context.
   */
  private DTNestedLocation fLastInLocation;
  /**
   * Most recent floating location; setLocation detaches it from frame and container whenever it is
   * not the current location.
   */
  private DTFloatingLocation fLastOutLocation;
  /**
   * Detached copy of a document location, kept so documents can be placed again after the last one
   * leaves.
   */
  private DTLocation fLastDocumentLocation;
  private Icon fIcon;
  private Icon fSmallIcon;
  private boolean fFloatingEnabled = true;
  private boolean fAlphabetizeDocuments;
  /**
   * Number of non-singleton clients in fClients, kept by add and remove; getIcon,
   * getUndockedDocuments and toXML test it instead of scanning.
   */
  private int fDocumentCount;
  /**
   * Layout states held between a save or XML read and the build of the component that consumes
   * them.
   */
  private Object fSavedFrameState;
  private Object fSavedNestState;
  /**
   * Short titles of singletons that were floating when the layout was saved; null when there were
   * none.
   */
  private List fSavedUndockedSingletons;
  private Object fSavedDocumentState;
  /**
   * Whether any singleton was showing at the last save; getGroupFrame restores singletons when
   * this is true.
   */
  private boolean fSavedSingletonsShowing;
  /**
   * Toolbar state per toolbar index; slots without a state hold null, so the list can be longer
   * than the number of real states.
   */
  private List fToolBarStates = new ArrayList();
  /**
   * Becomes true on the first non-null setLocation and false in setClosed; it decides whether the
   * opened event fires.
   */
  private boolean fIsOpen;
  /**
   * Re-entry guard for updateToolBarState while it pushes state into docked documents' toolbar
   * containers.
   */
  private boolean fIsUpdatingToolBars;
  /**
   * Value of the Show attribute read from XML, or copied from another group by updateFrom.
   */
  private boolean fWasShowing;

  /**
   * Provider class name, recorded when a provider is set or read from XML; createPropertyProvider
   * clears it after most failures so creation is not retried.
   */
  private String fPropertyClassName;
  /**
   * PropertyData element read from XML; it goes to the provider's SimpleElement constructor or to
   * restoreState and is then cleared.
   */
  private SimpleElement fPropertyDataElement;
  /**
   * Counter behind updateUntitledClientCount; it only grows.
   */
  private int fUntitledClientCount;

  private MJAbstractAction fCloseAction;
  private MJAbstractAction fCloseAllAction;
  private MJAbstractAction fCloseDockedAction;
  private MJAbstractAction fDockAction;
  private MJAbstractAction fUndockAction;
  private MJAbstractAction fDockAllAction;
  private MJAbstractAction fToggleAction;
  private MoveAction fMoveAction;
  private ResizeAction fResizeAction;
  private SelectAction fSelectAction;

  /**
   * Element and attribute names and values shared by toXML and the XML constructor; boolean
   * attributes are written as yes or no.
   */
  static final String GROUP_TAG = "Group";
  private static final String TITLE_ATTRIBUTE = "Title";
  private static final String CLASS_ATTRIBUTE = "PropertyClass";
  private static final String PROPERTY_DATA_TAG = "PropertyData";
  private static final String SHOW_ATTRIBUTE = "Show";
  private static final String SHOW_SINGLETONS_ATTRIBUTE = "ShowViews";
  private static final String DOCK_GROUP_ATTRIBUTE = "Dock";
  private static final String ALPHABETIZE_ATTRIBUTE = "Alphabetize";
  private static final String SELECTION_ORDER_ATTRIBUTE = "SelectionOrder";
  private static final String UNDOCKED_SINGLETON_TAG = "UndockedView";
  private static final String YES_VALUE = "yes";
  private static final String NO_VALUE = "no";
  private static final String INDEX_ATTRIBUTE = "Index";
  private static final String CONTEXT_ATTRIBUTE = "Context";
  private static final String DOCKED_VALUE = "docked";
  private static final String UNDOCKED_VALUE = "undocked";
  private static final String GROUP_VALUE = "group";
  private static final String DOCUMENT_VALUE = "document";

  /**
   * Class object for SimpleElement, filled by classLiteral the first time createPropertyProvider
   * needs it.
   */
  static Class simpleElementClass;

  /**
   * Fixed-title group; getTitle returns this title and never asks a provider while it is non-null.
   */
  DTGroup(Desktop desktop, String title, DTFrame containingFrame) {
    super(desktop);
    fTitle = title;
    fContainingFrame = containingFrame;
  }

  /**
   * Leaves the title null so getTitle fetches it from the provider on first use.
   */
  DTGroup(Desktop desktop, DTGroupPropertyProvider provider, DTFrame containingFrame) {
    super(desktop);
    setPropertyProvider(provider);
    fContainingFrame = containingFrame;
  }

  public DTInternalFrame getInternalFrame() {
    return getGroupFrame();
  }

  /**
   * Builds the group frame on first call. When the saved state says singletons were showing, it
   * restores them at once; restoreSingletons calls back here, but fInternalFrame is already set,
   * so no second frame is built.
   */
  DTGroupFrame getGroupFrame() {
    if (fInternalFrame == null) {
      fInternalFrame = new DTGroupFrame(this);
      if (fSavedSingletonsShowing) {
        restoreSingletons();
      }
    }
    return (DTGroupFrame) fInternalFrame;
  }

  void setPropertyProvider(DTGroupPropertyProvider provider) {
    // Same provider: returning early avoids removing and re-adding this group as its listener.
    if (fPropertyProvider == provider) {
      return;
    }
    if (fPropertyProvider != null) {
      fPropertyProvider.removePropertyChangeListener(this);
    }
    if (provider != null) {
      // The class name is kept so toXML can write it and createPropertyProvider can rebuild the
      // provider; a null provider leaves the old name in place, so getPropertyProvider may
      // recreate it.
      fPropertyClassName = provider.getClass().getName();
      provider.addPropertyChangeListener(this);
    }
    fPropertyProvider = provider;
    // The new provider may offer a different drop listener, so the container's listener is
    // resynced.
    updateDropListener();
  }

  DTGroupPropertyProvider getPropertyProvider() {
    // Lazy creation runs only when no provider is set but a class name is known; a failed attempt
    // usually clears the name, which stops later attempts.
    if (fPropertyProvider == null && fPropertyClassName != null) {
      setPropertyProvider(createPropertyProvider());
    }
    return fPropertyProvider;
  }

  /**
   * Tries three ways in order: a public constructor taking a SimpleElement, used only when saved
   * property data exists; a public static getInstance(); then the no-argument constructor. Any
   * exception escaping these steps gives a null result.
   */
  DTGroupPropertyProvider createPropertyProvider() {
    DTGroupPropertyProvider propertyProvider = null;

    try {
      Class optionClass = ClassLoaderBridge.findClass(fPropertyClassName);
      if (optionClass != null) {
        if (fPropertyDataElement != null) {
          try {
            // The conditional loads the SimpleElement class once and caches it in
            // simpleElementClass.
            Constructor ctor = optionClass.getConstructor(simpleElementClass == null ? (simpleElementClass = classLiteral("com.mathworks.mwswing.SimpleElement"))
                                                  : simpleElementClass);
            if (ctor != null) {
              propertyProvider = (DTGroupPropertyProvider) ctor.newInstance(fPropertyDataElement);
              if (propertyProvider != null) {
                // The data was consumed by the constructor, so it is cleared and not passed to
                // restoreState again below.
                fPropertyDataElement = null;
              }
            }
          }
          catch (NoSuchMethodException ignored) {
          }
        }

        if (propertyProvider == null) {
          try {
            // A getInstance that exists but is not static is reported on the desktop's error
            // stream and not called, and creation falls through to the no-argument constructor.
            Method method = optionClass.getMethod("getInstance", null);
            if (method != null) {
              int modifiers = method.getModifiers();
              if (!Modifier.isPublic(modifiers)) {
                fDesktop.getErrorReportingStream().
                  println(new StringBuffer().append(fPropertyClassName).
                          append(" has a getInstance method but it's not public").toString());
              } else if (!Modifier.isStatic(modifiers)) {
                fDesktop.getErrorReportingStream().
                  println(new StringBuffer().append(fPropertyClassName).
                          append(" has a getInstance method but it's not static").toString());
              } else {
                // Static method, so invoke gets a null target and no arguments.
                propertyProvider = (DTGroupPropertyProvider) method.invoke(null, null);
              }
            }
          }
          catch (NoSuchMethodException ignored) {
          }
        }

        if (propertyProvider == null) {
          // Last resort; a class with no usable no-argument constructor throws here, and the catch
          // below turns that into a null provider.
          propertyProvider = (DTGroupPropertyProvider) optionClass.newInstance();
        }
      }
    }
    catch (Exception e) {
      // Exceptions thrown inside the provider's own constructor or getInstance arrive wrapped in
      // InvocationTargetException, so the cause is unwrapped first.
      Throwable rootCause = null;
      if (e instanceof InvocationTargetException)
        rootCause = ((InvocationTargetException) e).getTargetException();
      // A DTUnableToOpenException keeps the class name so a later getPropertyProvider can try
      // again; any other failure forgets the class for good.
      if (!(rootCause instanceof DTUnableToOpenException))
        fPropertyClassName = null;
      propertyProvider = null;
    }

    // Property data not consumed by a constructor, as on the getInstance or no-argument path, is
    // handed to restoreState instead, at most once.
    if (propertyProvider instanceof DTRecoverable && fPropertyDataElement != null) {
      ((DTRecoverable) propertyProvider).restoreState(fPropertyDataElement);
      fPropertyDataElement = null;
    }
    return propertyProvider;
  }

  /**
   * A listener already present is not added twice; the vector is created on first use.
   */
  void addListener(DTGroupListener listener) {
    if (fListeners == null) {
      fListeners = new Vector();
    }
    synchronized (fListeners) {
      if (!fListeners.contains(listener)) {
        fListeners.add(listener);
      }
    }
  }

  void removeListener(DTGroupListener listener) {
    if (fListeners != null) {
      fListeners.remove(listener);
    }
  }

  /**
   * Registers a client: appends it, counts it as singleton or document, and adopts any provider
   * the client supplies, replacing the current one. It keeps the first non-null icons seen and
   * subscribes to the client's properties so propertyChange can react to its title, icon and
   * toolbar changes.
   */
  void add(DTClient client) {
    if (fClients == null) {
      fClients = new ArrayList();
    }
    fClients.add(client);

    if (client.isSingleton()) {
      fSingletons.add(client);
    } else {
      fDocumentCount++;
    }

    client.setGroup(this);

    if (client.getGroupPropertyProvider() != null) {
      setPropertyProvider(client.getGroupPropertyProvider());
    }

    if (fIcon == null && client.getIcon() != null) {
      fIcon = client.getIcon();
    }

    if (fSmallIcon == null && client.getSmallIcon() != null) {
      fSmallIcon = client.getSmallIcon();
    }

    client.addPropertyListener(this);
  }

  /**
   * Does nothing for a client that is not a member. When the last document leaves, for example
   * when fDocumentCount drops from 1 to 0, its last location is cloned and detached so a later
   * document can be placed where it was.
   */
  void remove(DTClient client) {
    // Requires that a client has been added before; fClients is null until then.
    Assert._assert(fClients != null);
    int index = fClients.indexOf(client);
    if (index != -1) {
      if (client.isSingleton()) {
        fSingletons.remove(client);
      } else {
        fDocumentCount--;
      }

      if (!client.isSingleton() && fDocumentCount == 0 && client.getLastLocation() != null) {
        fLastDocumentLocation = DTLocation.clone(client.getLastLocation());
        // Clearing frame and container keeps the saved location from holding on to live
        // components.
        fLastDocumentLocation.setFrame(null);
        fLastDocumentLocation.setContainer(null);
      }

      fClients.remove(index);

      client.setGroup(null);
      client.removePropertyListener(this);
    }
  }

  int getCount() {
    // Zero when no client was ever added.
    return fClients == null ? 0 : fClients.size();
  }

  List getClients() {
    // Callers get a read-only view, or the shared empty list when nothing was added, so they
    // cannot change membership except through add and remove.
    return fClients == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(fClients);
  }

  DTNotifyingList getSingletons() {
    return fSingletons;
  }

  Iterator getClientIterator() {
    return getClientCollection().iterator();
  }

  /**
   * Orders clients as docked documents first in docked-list order, then undocked documents that
   * have a location, then singletons. Documents without a location are left out. Example: fClients
   * [S1, D1 floating, D2 docked] gives [D2, D1, S1].
   */
  private Collection getClientCollection() {
    if (fClients == null) {
      fClients = new ArrayList();
    }

    int clientCount = fClients.size();
    List orderedClients = new ArrayList(clientCount);
    orderedClients.addAll(getDockedDocuments());

    for (int i = 0; i < clientCount; i++) {
      DTClient client = (DTClient) fClients.get(i);
      if (!client.isSingleton()) {
        if (client.getLocation() != null && !client.getLocation().isDocked()) {
          orderedClients.add(client);
        }
      }
    }

    for (int i = 0; i < clientCount; i++) {
      DTClient client = (DTClient) fClients.get(i);
      if (client.isSingleton()) {
        orderedClients.add(client);
      }
    }

    return orderedClients;
  }

  int updateUntitledClientCount() {
    // Pre-increment, so the first call returns 1.
    return ++fUntitledClientCount;
  }

  /**
   * Passes the new frame on to the document container and group frame if they exist; ones built
   * later take fContainingFrame when they are created.
   */
  void setContainingFrame(DTFrame frame) {
    fContainingFrame = frame;

    if (fDocumentContainer != null) {
      fDocumentContainer.setFrame(frame);
    }

    if (fInternalFrame != null) {
      ((DTGroupFrame) fInternalFrame).setFrame(frame);
    }
  }

  DTFrame getContainingFrame() {
    return fContainingFrame;
  }

  boolean hasDocumentContainer() {
    return fDocumentContainer != null;
  }

  /**
   * Builds the container on first use, from the saved document state if there is one. It registers
   * this group as item listener, which drives itemStateChanged, and attaches drop and empty-key
   * listeners that were stored while no container existed.
   */
  DTDocumentContainer getDocumentContainer() {
    if (fDocumentContainer == null) {
      if (fSavedDocumentState != null) {
        fDocumentContainer = new DTDocumentContainer(fDesktop, fContainingFrame, this, fSavedDocumentState);
      } else {
        fDocumentContainer = new DTDocumentContainer(fDesktop, fContainingFrame, this);
      }

      fDocumentContainer.addItemListener(this);

      if (fDropTargetListener != null) {
        fDocumentContainer.addDropTargetListener(fDropTargetListener);
      }

      if (fEmptyKeyListener != null) {
        fDocumentContainer.addEmptyKeyListener(fEmptyKeyListener);
      }
    }
    return fDocumentContainer;
  }

  /**
   * The state is captured before the reference is dropped so the next getDocumentContainer
   * rebuilds the same layout.
   */
  void disposeDocumentContainer() {
    if (fDocumentContainer != null) {
      fSavedDocumentState = fDocumentContainer.getState();
      fDocumentContainer = null;
    }
  }

  /**
   * Only one drop listener is held; adding a second while one is set does nothing, so
   * updateDropListener removes the old one first.
   */
  public void addDropTargetListener(DropTargetListener listener) {
    if (fDropTargetListener == null) {
      if (fDocumentContainer != null) {
        fDocumentContainer.addDropTargetListener(listener);
      }
      fDropTargetListener = listener;
    }
  }

  public void removeDropTargetListener(DropTargetListener listener) {
    if (fDropTargetListener == listener) {
      if (fDocumentContainer != null) {
        fDocumentContainer.removeDropTargetListener(listener);
      }
      fDropTargetListener = null;
    }
  }

  /**
   * With a container the listener goes straight to it and is not remembered here; without one it
   * is stored, replacing any earlier stored listener, until the container is built.
   */
  public void addEmptyKeyListener(KeyListener l) {
    if (fDocumentContainer != null) {
      fDocumentContainer.addEmptyKeyListener(l);
    } else {
      fEmptyKeyListener = l;
    }
  }

  public void removeEmptyKeyListener(KeyListener l) {
    if (fDocumentContainer != null) {
      fDocumentContainer.removeEmptyKeyListener(l);
    } else if (fEmptyKeyListener == l) {
      fEmptyKeyListener = null;
    }
  }

  /**
   * Updates the toggle and select actions and refreshes every singleton's toggle enabling. It
   * records the last nested or floating location and fires events: opened (9) on the first
   * placement after closing, docked (5) or undocked (7) when the docked state differs from the
   * last non-null location or there was none, and relocated (8) if the group was already open. A
   * null location changes only the actions and detaches stale floating locations.
   */
  synchronized void setLocation(DTLocation location) {
    fLocation = location;

    if (fToggleAction != null) {
      fToggleAction.setSelected(location != null);
    }
    if (fSelectAction != null) {
      fSelectAction.setEnabled(location != null);
    }

    int singletonCount = fSingletons.size();
    for (int iSingleton = 0; iSingleton < singletonCount; iSingleton++) {
      ((DTClient) fSingletons.get(iSingleton)).getToggleAction().updateEnabling();
    }

    if (location instanceof DTNestedLocation) {
      fLastInLocation = (DTNestedLocation) location;
    } else if (location instanceof DTFloatingLocation) {
      fLastOutLocation = (DTFloatingLocation) location;
    }

    if (location != null) {
      // Captured before fIsOpen changes, so the call that opens the group does not also fire
      // relocated.
      boolean wasShowing = fIsOpen;
      if (!fIsOpen) {
        fIsOpen = true;
        fireGroupEvent(new DTGroupEvent(getTitle(), 9));
      }

      if (location.isDocked() && (fLastLocation == null || !fLastLocation.isDocked())) {
        fireGroupEvent(new DTGroupEvent(getTitle(), 5));
      } else if (!location.isDocked() && (fLastLocation == null || fLastLocation.isDocked())) {
        fireGroupEvent(new DTGroupEvent(getTitle(), 7));
      }

      if (wasShowing) {
        fireGroupEvent(new DTGroupEvent(getTitle(), 8));
      }

      // fLastLocation keeps the last non-null location, so a null call does not erase it and the
      // next placement compares against the position before closing.
      fLastLocation = location;
    }

    // A floating location that is no longer current is detached from frame and container so it
    // keeps no references to live components.
    if (fLastOutLocation != fLocation && fLastOutLocation != null) {
      fLastOutLocation.setFrame(null);
      fLastOutLocation.setContainer(null);
    }

    if (fLastLocation != fLocation && fLastLocation instanceof DTFloatingLocation) {
      fLastLocation.setFrame(null);
      fLastLocation.setContainer(null);
    }
  }

  /**
   * Fires closed (11), then tears down the group frame; the next getGroupFrame call builds a fresh
   * one.
   */
  void setClosed() {
    fIsOpen = false;
    fireGroupEvent(new DTGroupEvent(getTitle(), 11));
    if (fInternalFrame != null) {
      ((DTGroupFrame) fInternalFrame).cleanup();
      fInternalFrame = null;
    }
  }

  /**
   * The document container is told only when the value actually changes.
   */
  void setFloatingEnabled(boolean enabled) {
    if (enabled != fFloatingEnabled) {
      fFloatingEnabled = enabled;

      if (fDocumentContainer != null) {
        fDocumentContainer.setFloatingEnabled(enabled);
      }
    }
  }

  boolean isFloatingEnabled() {
    return fFloatingEnabled;
  }

  DTLocation getLastInLocation() {
    return fLastInLocation;
  }

  DTFloatingLocation getLastOutLocation() {
    return fLastOutLocation;
  }

  DTLocation getLastDocumentLocation() {
    return fLastDocumentLocation;
  }

  void setLastOutLocation(DTFloatingLocation l) {
    fLastOutLocation = l;
  }

  void setLastInLocation(DTNestedLocation l) {
    fLastInLocation = l;
  }

  void saveFrameState(Object state) {
    fSavedFrameState = state;
  }

  Object savedFrameState() {
    return fSavedFrameState;
  }

  void saveDocumentState(Object state) {
    fSavedDocumentState = state;
  }

  Object savedDocumentState() {
    return fSavedDocumentState;
  }

  /**
   * Clears the saved layout and floating singleton list; the singletons-were-showing flag is left
   * as it is.
   */
  void clearSavedSingletonState() {
    fSavedNestState = null;
    fSavedUndockedSingletons = null;
  }

  boolean singletonsWereShowing() {
    return fSavedSingletonsShowing;
  }

  boolean wasShowing() {
    return fWasShowing;
  }

  public String getTitle() {
    // Fetched from the provider at most until it returns non-null, then cached; a provider that is
    // only created later is not consulted here.
    if (fTitle == null && fPropertyProvider != null) {
      fTitle = (String) fPropertyProvider.getGroupProperty(DTGroupProperty.TITLE);
    }
    return fTitle;
  }

  /**
   * Takes the provider's ICON when a provider exists, which may create one, and otherwise the
   * cached icon. If that is null and there are documents, it stores the first non-null document
   * icon in fIcon; the loop stops as soon as fIcon is set.
   */
  public Icon getIcon() {
    Icon icon = null;

    if (getPropertyProvider() != null) {
      icon = (Icon) fPropertyProvider.getGroupProperty(DTGroupProperty.ICON);
    } else {
      icon = fIcon;
    }

    if (icon == null && fDocumentCount > 0) {
      int clientCount = fClients.size();
      for (int i = 0; fIcon == null && i < clientCount; i++) {
        DTClient client = (DTClient) fClients.get(i);
        if (!client.isSingleton()) {
          fIcon = client.getIcon();
        }
      }
      icon = fIcon;
    }

    return icon;
  }

  /**
   * Same rule as getIcon, applied to the SMALL_ICON property and fSmallIcon.
   */
  public Icon getSmallIcon() {
    Icon smallIcon = null;

    if (getPropertyProvider() != null) {
      smallIcon = (Icon) fPropertyProvider.getGroupProperty(DTGroupProperty.SMALL_ICON);
    } else {
      smallIcon = fSmallIcon;
    }

    if (smallIcon == null && fDocumentCount > 0) {
      int size = fClients.size();
      for (int i = 0; fSmallIcon == null && i < size; i++) {
        DTClient client = (DTClient) fClients.get(i);
        if (!client.isSingleton()) {
          fSmallIcon = client.getSmallIcon();
        }
      }
      smallIcon = fSmallIcon;
    }

    return smallIcon;
  }

  /**
   * Null when there is no provider or it defines no menu bar.
   */
  JMenuBar getMenuBar() {
    JMenuBar menuBar = null;
    if (getPropertyProvider() != null) {
      menuBar = (JMenuBar) fPropertyProvider.getGroupProperty(DTGroupProperty.MENU_BAR);
    }
    return menuBar;
  }

  /**
   * The TOOL_BAR property may be a single JToolBar or an array; any other value, null included,
   * gives an empty array, so callers never get null.
   */
  JToolBar[] getToolBars() {
    Object toolBar = null;
    if (getPropertyProvider() != null) {
      toolBar = fPropertyProvider.getGroupProperty(DTGroupProperty.TOOL_BAR);
    }

    JToolBar[] bars = null;
    if (toolBar instanceof JToolBar) {
      bars = new JToolBar[1];
      bars[0] = (JToolBar) toolBar;
    } else if (toolBar instanceof JToolBar[]) {
      bars = (JToolBar[]) toolBar;
    } else {
      bars = new JToolBar[0];
    }

    return bars;
  }

  /**
   * Toolbars without a name get a localized label built from the group title, numbered from the
   * second position. Example: three unnamed bars give the label, the label plus " 2", and the
   * label plus " 3".
   */
  String[] getToolBarNames() {
    JToolBar[] bars = getToolBars();
    String[] names = new String[bars.length];
    for (int i = 0; i < bars.length; i++) {
      names[i] = bars[i].getName();
      if (names[i] == null) {
        Object[] args = {getTitle()};
        names[i] = MessageFormat.format(Desktop.sRes.getString("menuitem.ThisToolBar"), args);
        if (i > 0) {
          names[i] += " " + (i + 1);
        }
      }
    }
    return names;
  }

  MJStatusBar getStatusBar() {
    MJStatusBar statusBar = null;
    if (getPropertyProvider() != null) {
      statusBar = (MJStatusBar) fPropertyProvider.getGroupProperty(DTGroupProperty.STATUS_BAR);
    }
    return statusBar;
  }

  /**
   * False unless the provider sets REOPEN_EVEN_IF_EMPTY to true.
   */
  boolean reopenEvenIfEmpty() {
    boolean reopenEvenIfEmpty = false;
    if (getPropertyProvider() != null) {
      Boolean reopenObject = (Boolean) fPropertyProvider.getGroupProperty(DTGroupProperty.REOPEN_EVEN_IF_EMPTY);
      if (reopenObject != null) {
        reopenEvenIfEmpty = reopenObject.booleanValue();
      }
    }
    return reopenEvenIfEmpty;
  }

  /**
   * True unless the provider sets PERMIT_USER_CLOSE to false.
   */
  boolean permitUserClose() {
    boolean permitUserClose = true;
    if (getPropertyProvider() != null) {
      Boolean closeObject = (Boolean) fPropertyProvider.getGroupProperty(DTGroupProperty.PERMIT_USER_CLOSE);
      if (closeObject != null) {
        permitUserClose = closeObject.booleanValue();
      }
    }
    return permitUserClose;
  }

  /**
   * True unless the provider sets PERMIT_USER_UNDOCK to false.
   */
  boolean permitUserUndock() {
    boolean permitUserUndock = true;
    if (getPropertyProvider() != null) {
      Boolean undockObject = (Boolean) fPropertyProvider.getGroupProperty(DTGroupProperty.PERMIT_USER_UNDOCK);
      if (undockObject != null) {
        permitUserUndock = undockObject.booleanValue();
      }
    }
    return permitUserUndock;
  }

  /**
   * May create the provider through getPropertyProvider; null when none exists or it offers no
   * drop listener.
   */
  DropTargetListener getDropListener() {
    DropTargetListener listener = null;
    if (getPropertyProvider() != null) {
      listener = (DropTargetListener) fPropertyProvider.getGroupProperty(DTGroupProperty.DROP_LISTENER);
    }
    return listener;
  }

  /**
   * Replaces the held listener only when the provider offers a non-null, different one; a null
   * from the provider leaves the current listener attached. It goes through remove and add so the
   * container is updated as well.
   */
  private void updateDropListener() {
    DropTargetListener listener = getDropListener();

    if (listener != null && fDropTargetListener != listener) {
      if (fDropTargetListener != null) {
        removeDropTargetListener(fDropTargetListener);
      }
      addDropTargetListener(listener);
    }
  }

  public int getDocumentCount() {
    return fDocumentCount;
  }

  boolean hasDockedDocuments() {
    return fDockedDocuments != null && fDockedDocuments.size() > 0;
  }

  DTNotifyingList getDockedDocuments() {
    if (fDockedDocuments == null) {
      fDockedDocuments = new DTNotifyingList();
    }
    return fDockedDocuments;
  }

  /**
   * Returns an empty list at once when the docked count covers every document. Example: 3
   * documents with 3 docked skip the scan. Otherwise it collects documents whose location exists
   * and is not docked.
   */
  List getUndockedDocuments() {
    List undockedClients = new ArrayList();
    int docCount = fDockedDocuments == null ? 0 : fDockedDocuments.size();
    if (docCount >= fDocumentCount) {
      return undockedClients;
    }
    int clientCount = fClients.size();
    for (int i = 0; i < clientCount; i++) {
      DTClient client = (DTClient) fClients.get(i);
      if (!client.isSingleton()) {
        if (client.getLocation() != null && !client.getLocation().isDocked()) {
          undockedClients.add(client);
        }
      }
    }
    return undockedClients;
  }

  /**
   * The docked list is reordered only when the setting actually changes.
   */
  void setAlphabetizeDocuments(boolean alphabetize) {
    if (fAlphabetizeDocuments != alphabetize) {
      fAlphabetizeDocuments = alphabetize;
      getDockedDocuments().setOrder(alphabetize);
    }
  }

  boolean getAlphabetizeDocuments() {
    return fAlphabetizeDocuments;
  }

  public boolean isSelected() {
    return fInternalFrame != null && fInternalFrame.isSelected();
  }

  /**
   * Selecting takes the selection manager's next order number, making this group the most recent.
   * geekFocus is passed only to the document container.
   */
  void setSelected(boolean selected, boolean geekFocus) {
    if (selected) {
      fSelectionOrder = fDesktop.getSelectionManager().getNextSelectionOrder();
    }

    if (fDocumentContainer != null) {
      fDocumentContainer.setSelected(selected, geekFocus);
    }

    if (fInternalFrame != null) {
      fInternalFrame.setSelected(selected);
    }
  }

  /**
   * Without a document container no focus request is made.
   */
  void requestFocus() {
    if (fDocumentContainer != null) {
      fDocumentContainer.requestFocus();
    }
  }

  /**
   * Singletons are checked first, so a selected singleton wins over a selected document; the
   * second loop also passes over singletons, because they are in fClients too.
   */
  DTClient getSelectedClient() {
    int singletonCount = fSingletons.size();
    for (int i = 0; i < singletonCount; i++) {
      DTClient client = (DTClient) fSingletons.get(i);
      if (client.isSelected()) {
        return client;
      }
    }

    int clientCount = fClients.size();
    for (int i = 0; i < clientCount; i++) {
      DTClient client = (DTClient) fClients.get(i);
      if (client.isSelected()) {
        return client;
      }
    }

    return null;
  }

  /**
   * Covers every listed client in getClientCollection order and saves the singleton layout before
   * closing.
   */
  DTCloseTransaction getCloseAllTransaction() {
    return new GroupCloseTransaction(getClientCollection(), true);
  }

  void attemptCloseAll() {
    getCloseAllTransaction().start();
  }

  DTCloseTransaction getCloseDockedTransaction() {
    return getCloseDockedTransaction(true);
  }

  /**
   * Closes the docked documents plus every singleton. When singleton state is saved and the group
   * lives in the main frame, a completed transaction also removes the group from that frame,
   * clears its location and marks it closed; the cast requires the frame to be a
   * DTMultipleClientFrame.
   */
  DTCloseTransaction getCloseDockedTransaction(boolean saveSingletonState) {
    List dockedMemberClients = new ArrayList(getDockedDocuments());
    if (fClients != null) {
      int clientCount = fClients.size();
      for (int i = 0; i < clientCount; i++) {
        DTClient client = (DTClient) fClients.get(i);
        if (client.isSingleton()) {
          dockedMemberClients.add(client);
        }
      }
    }

    DTCloseTransaction transaction = new GroupCloseTransaction(dockedMemberClients, saveSingletonState);

    if (saveSingletonState && getContainingFrame() != null && getContainingFrame().isMainFrame()) {
      transaction.setDoneListener(new DTCloseTransaction.DoneListener() {
        public void closeTransactionDone(boolean wasCompleted) {
          if (wasCompleted) {
            ((DTMultipleClientFrame) getContainingFrame()).removeGroup(DTGroup.this);
            setLocation(null);
            setClosed();
          }
        }
      }
      );
    }
    return transaction;
  }

  void attemptCloseDocked() {
    // Fires closing (10) before the transaction starts, so listeners hear it even if the close is
    // later cancelled.
    fireGroupEvent(new DTGroupEvent(getTitle(), 10));

    getCloseDockedTransaction().start();
  }

  /**
   * Docks each client that has a location, is floating and reports itself dockable; clients
   * without a location are skipped.
   */
  void dockAll() {
    if (fClients == null) {
      return;
    }

    int count = fClients.size();
    for (int i = 0; i < count; i++) {
      DTClient client = (DTClient) fClients.get(i);
      if (client.getLocation() != null && !client.getLocation().isDocked() && client.isDockable()) {
        fDesktop.setClientDocked(client, true);
      }
    }
  }

  /**
   * If the group frame is already selected, it only brings the group to the front. Otherwise it
   * selects the client with the highest selection order, the first one on a tie. With no such
   * client it brings a non-main containing frame to the front or selects the document container.
   */
  void select() {
    if (fInternalFrame != null && fInternalFrame.isSelected()) {
      fDesktop.toFront(this);
      return;
    }

    DTClient lastSelected = null;
    // Starting at -1 means a client is picked only when its selection order is at least 0.
    int greatestOrder = -1;
    if (fClients != null) {
      int count = fClients.size();
      for (int i = 0; i < count; i++) {
        DTClient client = (DTClient) fClients.get(i);
        if (client.getSelectionOrder() > greatestOrder) {
          lastSelected = client;
          greatestOrder = client.getSelectionOrder();
        }
      }
    }

    if (lastSelected != null) {
      lastSelected.setSelected(true);
    } else if (fContainingFrame != null && !fContainingFrame.isMainFrame()) {
      fContainingFrame.toFront();
    } else if (fDocumentContainer != null) {
      fDocumentContainer.setSelected(true);
    }
  }

  /**
   * Stores the state at the index, padding with nulls: with size 1 and index 3, nulls go at 1 and
   * 2 and the state at 3. It then pushes the state to every docked document's toolbar container;
   * the guard drops calls made while that push is running.
   */
  void updateToolBarState(int index, Object state) {
    if (fIsUpdatingToolBars) {
      return;
    }
    fIsUpdatingToolBars = true;
    if (fToolBarStates.size() <= index) {
      while (fToolBarStates.size() < index) {
        fToolBarStates.add(null);
      }
      fToolBarStates.add(state);
    } else {
      fToolBarStates.set(index, state);
    }

    int fDockedCount = fDockedDocuments.size();
    for (int i = 0; i < fDockedCount; i++) {
      DTClient client = (DTClient) fDockedDocuments.get(i);
      client.getInternalFrame().getToolBarContainer().restoreState(index, state);
    }
    fIsUpdatingToolBars = false;
  }

  /**
   * Indexes past the end give null, like padded slots.
   */
  Object getToolBarState(int index) {
    return index < fToolBarStates.size() ? fToolBarStates.get(index) : null;
  }

  int getToolBarStateCount() {
    return fToolBarStates.size();
  }

  final MJAbstractAction getCloseAction() {
    if (fCloseAction == null) {
      fCloseAction = new CloseAction();
    }
    return fCloseAction;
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

  final MJAbstractAction getDockAction() {
    if (fDockAction == null) {
      fDockAction = new DockAction();
    }
    return fDockAction;
  }

  final MJAbstractAction getUndockAction() {
    if (fUndockAction == null) {
      fUndockAction = new UndockAction();
    }
    return fUndockAction;
  }

  final MJAbstractAction getDockAllAction() {
    if (fDockAllAction == null) {
      fDockAllAction = new DockAllAction();
    }
    return fDockAllAction;
  }

  final MJAbstractAction getToggleAction() {
    if (fToggleAction == null) {
      fToggleAction = new ToggleAction();
    }
    return fToggleAction;
  }

  final MoveAction getMoveAction() {
    if (fMoveAction == null) {
      fMoveAction = new MoveAction();
    }
    return fMoveAction;
  }

  final ResizeAction getResizeAction() {
    if (fResizeAction == null) {
      fResizeAction = new ResizeAction();
    }
    return fResizeAction;
  }

  /**
   * The select action also listens to the docked-documents list, so docking a document enables it.
   */
  final MJAbstractAction getSelectAction() {
    if (fSelectAction == null) {
      fSelectAction = new SelectAction();
      getDockedDocuments().addListener(fSelectAction);
    }
    return fSelectAction;
  }

  /**
   * Dispatches by event type while holding the listener lock; types outside 1 to 11 reach no
   * listener method.
   */
  void fireGroupEvent(DTGroupEvent e) {
    if (fListeners == null) {
      return;
    }

    synchronized (fListeners) {
      int count = fListeners.size();
      for (int i = 0; i < count; i++) {
        DTGroupListener listener = (DTGroupListener) fListeners.get(i);

        switch (e.getType()) {
          case 1:
            listener.groupActivating(e);
            break;
          case 2:
            listener.groupActivated(e);
            break;
          case 3:
            listener.groupDeactivated(e);
            break;
          case 4:
            listener.groupDocking(e);
            break;
          case 5:
            listener.groupDocked(e);
            break;
          case 6:
            listener.groupUndocking(e);
            break;
          case 7:
            listener.groupUndocked(e);
            break;
          case 8:
            listener.groupRelocated(e);
            break;
          case 9:
            listener.groupOpened(e);
            break;
          case 10:
            listener.groupClosing(e);
            break;
          case 11:
            listener.groupClosed(e);
            break;
        }
      }
    }
  }

  /**
   * Provider events are handled on the event dispatch thread, at once or through invokeLater.
   * Client events: a docked singleton becoming selected selects the group, title changes re-sort
   * alphabetized docked documents, icon changes refresh the cached icons, and toolbar changes
   * re-arm the toolbars according to the group's selection.
   */
  public void propertyChange(final PropertyChangeEvent event) {
    Object source = event.getSource();
    if (source instanceof DTGroupPropertyProvider) {
      if (SwingUtilities.isEventDispatchThread()) {
        doPropertyChange(event);
      } else {
        SwingUtilities.invokeLater(new DeferredPropertyChange(event));
      }

    } else if (source instanceof DTClient) {
      DTClient client = (DTClient) source;

      String name = event.getPropertyName();

      if (name == "Client Selected") {
        // The new value must be a Boolean; only a true value for a docked singleton with a
        // location selects the group.
        if (((Boolean) event.getNewValue()).booleanValue() &&
            client.isSingleton() &&
            client.getLocation() != null && client.getLocation().isDocked()) {
          setSelected(true, false);
        }
      }
      else if (name == DTClientProperty.TITLE.toString() || name == DTClientProperty.SHORT_TITLE.toString()) {
        if (fAlphabetizeDocuments && getDockedDocuments().contains(client)) {
          getDockedDocuments().updateOrder();
        }
      } else if (name == DTClientProperty.ICON.toString()) {
        // An ICON change refreshes both cached icons, since the small icon may change with it.
        fIcon = client.getIcon();
        fSmallIcon = client.getSmallIcon();
      }
      else if (name == DTClientProperty.SMALL_ICON.toString()) {
        fSmallIcon = client.getSmallIcon();
      } else if (event.getPropertyName() == DTClientProperty.TOOL_BAR.toString()) {
        notifyToolBars(isSelected());
      }
    }
  }

  /**
   * A DROP_LISTENER change resyncs the container's drop listener, and a PERMIT_USER_CLOSE change
   * sets the toggle action's enabling. Every event is then forwarded with this group as source.
   */
  protected void doPropertyChange(PropertyChangeEvent event) {
    if (event.getPropertyName() == DTGroupProperty.DROP_LISTENER.toString()) {
      updateDropListener();
    } else if (event.getPropertyName() == DTGroupProperty.PERMIT_USER_CLOSE.toString()) {
      if (fToggleAction != null) {
        fToggleAction.setEnabled(((Boolean) event.getNewValue()).booleanValue());
      }
    }

    forwardPropertyChange(new PropertyChangeEvent(this,
            event.getPropertyName(),
            event.getOldValue(),
            event.getNewValue()));
  }

  /**
   * Listeners may remove themselves during the callback, so the index is pulled back by the
   * shrink. Example: 3 listeners and the first removes itself; the count becomes 2, i becomes -1
   * and then 0, so the listener now in slot 0 is still called.
   */
  protected void forwardPropertyChange(PropertyChangeEvent event) {
    if (fPropertyListeners == null) {
      return;
    }

    int listenerCount = fPropertyListeners.size();
    for (int i = 0; i < listenerCount; i += 1) {
      ((PropertyChangeListener) fPropertyListeners.get(i)).propertyChange(event);

      int newListenerCount = fPropertyListeners.size();
      if (newListenerCount < listenerCount) {
        int difference = listenerCount - newListenerCount;
        i -= difference;
        listenerCount = newListenerCount;
      }
    }
  }

  /**
   * Driven by the document container's item events. Selection fires activating (1), takes a new
   * selection order, syncs the internal frame, arms the toolbars and fires activated (2).
   * Deselection syncs and disarms, then fires deactivated (3).
   */
  public void itemStateChanged(ItemEvent event) {
    boolean isSelected = event.getStateChange() == ItemEvent.SELECTED;

    if (isSelected) {
      fireGroupEvent(new DTGroupEvent(getTitle(), 1));
      fSelectionOrder = fDesktop.getSelectionManager().getNextSelectionOrder();
    }

    if (fInternalFrame != null) {
      fInternalFrame.setSelected(isSelected);
    }

    notifyToolBars(isSelected);

    if (isSelected) {
      fireGroupEvent(new DTGroupEvent(getTitle(), 2));
    } else {
      fireGroupEvent(new DTGroupEvent(getTitle(), 3));
    }
  }

  /**
   * Only MJToolBar instances can be armed; plain JToolBars are skipped.
   */
  private void notifyToolBars(boolean armed) {
    JToolBar[] bars = getToolBars();
    for (int i = 0; i < bars.length; i++) {
      if (bars[i] instanceof MJToolBar) {
        ((MJToolBar) bars[i]).setArmed(armed);
      }
    }
  }

  /**
   * Groups are equal exactly when their titles are equal, two null titles included; hashCode uses
   * the same title so the two stay consistent.
   */
  public boolean equals(Object o) {
    if (!(o instanceof DTGroup)) {
      return false;
    }

    DTGroup group = (DTGroup) o;

    String title = getTitle();
    String groupTitle = group.getTitle();

    return (title == groupTitle || ((title != null) && title.equals(groupTitle)));
  }

  public int hashCode() {
    return (getTitle() == null) ? 0 : getTitle().hashCode();
  }

  /**
   * Copies the provider data, class name, flags, last locations and saved states from the given
   * group. The containing frame is taken only while this group has no location, and last locations
   * only when the source has one. The toolbar state list object is shared, not copied.
   */
  void updateFrom(DTGroup group) {
    fPropertyDataElement = group.fPropertyDataElement;
    fPropertyClassName = group.fPropertyClassName;

    if (fLocation == null) {
      fContainingFrame = group.fContainingFrame;
    }

    fWasShowing = group.fWasShowing;
    fSavedSingletonsShowing = group.fSavedSingletonsShowing;

    if (group.fLastInLocation != null) {
      fLastInLocation = group.fLastInLocation;
    }

    if (group.fLastOutLocation != null) {
      fLastOutLocation = group.fLastOutLocation;
    }

    if (group.fLastDocumentLocation != null) {
      fLastDocumentLocation = group.fLastDocumentLocation;
    }

    fAlphabetizeDocuments = group.fAlphabetizeDocuments;
    fSelectionOrder = group.fSelectionOrder;
    fToolBarStates = group.fToolBarStates;

    fSavedFrameState = group.fSavedFrameState;
    fSavedNestState = group.fSavedNestState;
    fSavedDocumentState = group.fSavedDocumentState;
    fSavedUndockedSingletons = group.fSavedUndockedSingletons;
  }

  /**
   * Saves the singleton layout first so restoreSingletons can rebuild it, then closes every
   * showing singleton in one transaction. The nesting container is told a batch removal is running
   * until the transaction finishes, completed or not.
   */
  void closeSingletons() {
    saveSingletonState();

    List singletonsToClose = new ArrayList();

    int singletonCount = fSingletons.size();
    for (int i = 0; i < singletonCount; i++) {
      DTClient client = (DTClient) fSingletons.get(i);
      if (client.isShowing()) {
        singletonsToClose.add(client);
      }
    }

    if (singletonsToClose.size() > 0) {
      startMultipleClose();

      DTCloseTransaction transaction = new DTCloseTransaction(singletonsToClose);
      transaction.setDoneListener(new DTCloseTransaction.DoneListener() {
        public void closeTransactionDone(boolean wasCompleted) {
          endMultipleClose();
        }
      }
      );
      transaction.start();
    }
  }

  /**
   * With no saved layout, each hidden singleton is shown again at its last location. Otherwise
   * showing singletons are hidden as one batch, the saved nest layout is applied, and each saved
   * floating singleton is found by short title and shown at its last undocked location; titles
   * without a client or location are skipped.
   */
  void restoreSingletons() {
    DTGroupFrame groupFrame = getGroupFrame();

    if (fSavedNestState == null && fSavedUndockedSingletons == null) {
      int singletonCount = fSingletons.size();
      for (int i = 0; i < singletonCount; i++) {
        DTClient client = (DTClient) fSingletons.get(i);
        if (!client.isShowing()) {
          fDesktop.setClientShowing(client, true, client.getLastLocation(), false);
        }
      }
      return;
    }

    startMultipleClose();

    int singletonCount = fSingletons.size();
    for (int i = 0; i < singletonCount; i++) {
      DTClient client = (DTClient) fSingletons.get(i);
      if (client.isShowing()) {
        fDesktop.setClientShowing(client, false, null, false);
      }
    }

    endMultipleClose();

    if (fSavedNestState != null) {
      groupFrame.restoreState(fSavedNestState);
    }

    if (fSavedUndockedSingletons != null) {
      int singletonCount2 = fSavedUndockedSingletons.size();
      for (int i = 0; i < singletonCount2; i++) {
        DTClient client = fDesktop.getDTClient((String) fSavedUndockedSingletons.get(i));
        if (client != null) {
          DTFloatingLocation location = client.getLastUndockedLocation();
          if (location != null) {
            fDesktop.setClientShowing(client, true, location, false);
          }
        }
      }
    }
  }

  /**
   * Records whether any singleton is showing; if none is, or the group frame has no size yet, the
   * earlier saved layout is kept as it is. Otherwise it saves the nesting layout and the short
   * titles of showing floating singletons, or null when there are none.
   */
  private void saveSingletonState() {
    fSavedSingletonsShowing = areAnySingletonsShowing();
    if (!fSavedSingletonsShowing) {
      return;
    }

    DTGroupFrame groupFrame = getGroupFrame();
    if (groupFrame.getWidth() <= 0 || groupFrame.getHeight() <= 0) {
      return;
    }

    if (groupFrame.getNestingContainer() != null) {
      fSavedNestState = groupFrame.getNestingContainer().getState(true);
    } else {
      fSavedNestState = null;
    }

    fSavedUndockedSingletons = new ArrayList(fSingletons.size());
    int singletonCount = fSingletons.size();
    for (int i = 0; i < singletonCount; i++) {
      DTClient client = (DTClient) fSingletons.get(i);
      if (client.isShowing() && !client.getLocation().isDocked()) {
        fSavedUndockedSingletons.add(client.getShortTitle());
      }
    }

    if (fSavedUndockedSingletons.size() == 0) {
      fSavedUndockedSingletons = null;
    }

  }

  private boolean areAnySingletonsShowing() {
    int singletonCount = fSingletons.size();
    for (int i = 0; i < singletonCount; i++) {
      if (((DTClient) fSingletons.get(i)).isShowing()) {
        return true;
      }
    }

    return false;
  }

  /**
   * No-op without a group frame or nesting container; endMultipleClose below follows the same
   * rule.
   */
  private void startMultipleClose() {
    if (fInternalFrame == null) {
      return;
    }

    DTGroupFrame groupFrame = (DTGroupFrame) fInternalFrame;
    DTNestingContainer nestingContainer = groupFrame.getNestingContainer();
    if (nestingContainer != null) {
      nestingContainer.beginMultipleRemove();
    }
  }

  private void endMultipleClose() {
    if (fInternalFrame == null) {
      return;
    }

    DTGroupFrame groupFrame = (DTGroupFrame) fInternalFrame;
    DTNestingContainer nestingContainer = groupFrame.getNestingContainer();
    if (nestingContainer != null) {
      nestingContainer.endMultipleRemove();
    }
  }

  Element toXML(Document doc) {
    return toXML(doc, true);
  }

  /**
   * Refreshes the saved document location from the first docked document, or from the first
   * document when none is docked, as a detached clone. It then writes Title, PropertyClass, Show,
   * ShowViews, Dock, Alphabetize and, for a positive order while docked, SelectionOrder. Toolbar
   * states carry their Index. When isRecord is false, the docked and document locations are left
   * out, and the floating one too unless it is current.
   */
  Element toXML(Document doc, boolean isRecord) {
    if (fDocumentCount > 0) {
      if (!hasDockedDocuments()) {
        int size = fClients.size();
        for (int i = 0; i < size; i++) {
          DTClient client = (DTClient) fClients.get(i);
          if (!client.isSingleton()) {
            fLastDocumentLocation = client.getLocation();
            break;
          }
        }
      } else {
        fLastDocumentLocation = ((DTClient) fDockedDocuments.get(0)).getLocation();
      }

      if (fLastDocumentLocation != null) {
        fLastDocumentLocation = DTLocation.clone(fLastDocumentLocation);
        fLastDocumentLocation.setFrame(null);
        fLastDocumentLocation.setContainer(null);
      }
    }

    Element group = doc.createElement(GROUP_TAG);
    group.setAttribute(TITLE_ATTRIBUTE, getTitle());

    if (fPropertyClassName != null) {
      group.setAttribute(CLASS_ATTRIBUTE, fPropertyClassName);
    }

    group.setAttribute(SHOW_ATTRIBUTE, (fLocation == null) ? NO_VALUE : YES_VALUE);
    boolean isSingletonShowing = false;
    // A placed group reports its live singletons; a closed one reports the flag saved when it was
    // closed.
    if (fLocation != null) {
      isSingletonShowing = areAnySingletonsShowing();
    } else {
      isSingletonShowing = singletonsWereShowing();
    }
    group.setAttribute(SHOW_SINGLETONS_ATTRIBUTE, (isSingletonShowing) ? YES_VALUE : NO_VALUE);
    group.setAttribute(DOCK_GROUP_ATTRIBUTE, (fContainingFrame != null && fContainingFrame.isMainFrame()) ? YES_VALUE : NO_VALUE);
    group.setAttribute(ALPHABETIZE_ATTRIBUTE, (fAlphabetizeDocuments) ? YES_VALUE : NO_VALUE);

    boolean currentlyDocked = fLocation != null && fLocation.isDocked();
    if (fSelectionOrder > 0 && currentlyDocked) {
      group.setAttribute(SELECTION_ORDER_ATTRIBUTE, Integer.toString(fSelectionOrder));
    }

    int toolBarStateCount = fToolBarStates.size();
    for (int i = 0; i < toolBarStateCount; i++) {
      Object toolBarState = fToolBarStates.get(i);
      if (toolBarState != null) {
        Element toolBar = DTToolBarContainer.stateToXML(toolBarState, doc);
        toolBar.setAttribute(INDEX_ATTRIBUTE, Integer.toString(i));
        group.appendChild(toolBar);
      }
    }

    if (fLastOutLocation != null && (fLocation == fLastOutLocation || isRecord)) {
      Element location = fLastOutLocation.toXML(doc);
      location.setAttribute(CONTEXT_ATTRIBUTE, UNDOCKED_VALUE);
      group.appendChild(location);
    }

    if (fLastInLocation != null && isRecord) {
      Element location = fLastInLocation.toXML(doc);
      location.setAttribute(CONTEXT_ATTRIBUTE, DOCKED_VALUE);
      group.appendChild(location);
    }

    if (fLastDocumentLocation != null && isRecord) {
      Element location = fLastDocumentLocation.toXML(doc);
      location.setAttribute(CONTEXT_ATTRIBUTE, DOCUMENT_VALUE);
      group.appendChild(location);
    }

    if (fSavedFrameState != null) {
      group.appendChild(DTMultipleClientFrame.stateToXML(fSavedFrameState, doc));
    }

    // A placed group saves its live singleton layout first, so the nest and floating-singleton
    // elements below describe the current layout.
    if (fLocation != null) {
      saveSingletonState();
    }

    if (fSavedNestState != null) {
      group.appendChild(DTNestingContainer.stateToXML(fSavedNestState, doc));
    }

    if (fSavedUndockedSingletons != null) {
      int undockedSingletonCount = fSavedUndockedSingletons.size();
      for (int i = 0; i < undockedSingletonCount; i++) {
        Element undocked = doc.createElement(UNDOCKED_SINGLETON_TAG);
        undocked.setAttribute(TITLE_ATTRIBUTE, (String) fSavedUndockedSingletons.get(i));
        group.appendChild(undocked);
      }
    }

    // A live container's state is taken fresh and kept as the saved state, so the XML reflects the
    // current layout.
    if (fDocumentContainer != null) {
      fSavedDocumentState = fDocumentContainer.getState();
    }
    if (fSavedDocumentState != null) {
      group.appendChild(DTDocumentContainer.stateToXML(fSavedDocumentState, doc));
    }

    if (fPropertyProvider != null && fPropertyProvider instanceof DTRecoverable) {
      Element propertyProviderElement = doc.createElement(PROPERTY_DATA_TAG);
      ((DTRecoverable) fPropertyProvider).saveState(doc, propertyProviderElement);
      group.appendChild(propertyProviderElement);
    }

    return group;
  }

  /**
   * Reads the element written by toXML. Boolean attributes count as true only when they equal
   * "yes" ignoring case, and Dock yes places the group in the main frame. A malformed
   * SelectionOrder or Index throws DataFormatException. Children are matched by node name, and
   * unknown names are ignored.
   */
  DTGroup(Desktop desktop, SimpleElement group) throws DataFormatException {
    super(desktop);
    Assert._assert(GROUP_TAG.equals(group.getTagName()));
    fTitle = group.getAttribute(TITLE_ATTRIBUTE);
    fPropertyClassName = group.getAttribute(CLASS_ATTRIBUTE);
    fWasShowing = YES_VALUE.equalsIgnoreCase(group.getAttribute(SHOW_ATTRIBUTE));
    fSavedSingletonsShowing = YES_VALUE.equalsIgnoreCase(group.getAttribute(SHOW_SINGLETONS_ATTRIBUTE));
    if (YES_VALUE.equalsIgnoreCase(group.getAttribute(DOCK_GROUP_ATTRIBUTE))) {
      fContainingFrame = desktop.getMainFrame();
    }
    fAlphabetizeDocuments = YES_VALUE.equalsIgnoreCase(group.getAttribute(ALPHABETIZE_ATTRIBUTE));
    String selectionOrderString = group.getAttribute(SELECTION_ORDER_ATTRIBUTE);
    if (selectionOrderString != null && selectionOrderString.length() > 0) {
      try {
        fSelectionOrder = Integer.parseInt(selectionOrderString);
      }
      catch (NumberFormatException e) {
        throw new DataFormatException("Invalid SelectionOrder: " + selectionOrderString);
      }
    }

    SimpleNodeList children = group.getChildNodes();
    int childCount = children.getLength();
    for (int i = 0; i < childCount; i++) {
      SimpleElement child = (SimpleElement) children.item(i);

      String childName = child.getNodeName();

      if ("ToolBar".equals(childName)) {
        Object toolBarState = DTToolBarContainer.stateFromXML(child);

        // pad with leading nulls...

        int index = fToolBarStates.size();
        // Without an Index the state goes to the next slot. With one, nulls fill up to it: with
        // size 0 and Index 2, nulls go at 0 and 1 and the state at 2. An Index below the current
        // size still appends at the end.
        String value = child.getAttribute(INDEX_ATTRIBUTE);
        if (value != null && value.length() > 0) {
          try {
            index = Integer.parseInt(value);
          }
          catch (NumberFormatException e) {
            throw new DataFormatException("Invalid Index: " + value);
          }
        }

        while (fToolBarStates.size() < index) {
          fToolBarStates.add(null);
        }

        fToolBarStates.add(toolBarState);
      }

      else if ("Location".equals(childName)) {
        String context = child.getAttribute(CONTEXT_ATTRIBUTE);

        // The "group" context is read as a floating location, just like "undocked".
        if (UNDOCKED_VALUE.equalsIgnoreCase(context) || GROUP_VALUE.equalsIgnoreCase(context)) {
          fLastOutLocation = (DTFloatingLocation) DTLocation.fromXML(child);
        } else if (DOCKED_VALUE.equalsIgnoreCase(context)) {
          fLastInLocation = (DTNestedLocation) DTLocation.fromXML(child);
        } else if (DOCUMENT_VALUE.equalsIgnoreCase(context)) {
          fLastDocumentLocation = DTLocation.fromXML(child);
        }
      }

      else if ("Frame".equals(childName)) {
        fSavedFrameState = DTMultipleClientFrame.stateFromXML(child);
      }

      else if ("Split".equals(childName)) {
        fSavedNestState = DTNestingContainer.stateFromXML(child);
      }

      else if ("DocumentArea".equals(childName)) {
        fSavedDocumentState = DTDocumentContainer.stateFromXML(child);
      }

      else if (UNDOCKED_SINGLETON_TAG.equals(childName)) {
        if (fSavedUndockedSingletons == null) {
          fSavedUndockedSingletons = new ArrayList();
        }
        fSavedUndockedSingletons.add(child.getAttribute(TITLE_ATTRIBUTE));
      } else if (PROPERTY_DATA_TAG.equals(childName)) {
        fPropertyDataElement = child;
      }
    }
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
   * checked-exception handling.
   */
  static Class classLiteral(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Selects the group from a menu; it is enabled while the group has a location and becomes
   * enabled when a docked document is added. Removals never disable it.
   */
  class SelectAction extends MJAbstractAction implements DTNotifyingList.Listener {
    int fIndex;

    public SelectAction() {
      super(getTitle());
      // The position is taken once, when the action is built; it is not updated if the desktop's
      // group list changes later.
      fIndex = fDesktop.getGroups().indexOf(DTGroup.this);
      setAccelerator();
      setComponentName("Select" + getTitle());
      setEnabled(fLocation != null);
    }

    void setAccelerator() {
      KeyStroke accel = null;
      // Positions 0 through 9 map to digit keys with the menu shortcut modifier plus Shift;
      // position 3 gives VK_3. Other positions get no accelerator.
      if (fIndex != -1 && fIndex <= 9) {
        int vk = KeyEvent.VK_0 + fIndex;
        accel = KeyStroke.getKeyStroke(vk, MENU_SHORTCUT_KEY_MASK | InputEvent.SHIFT_MASK);
      }
      setAccelerator(accel);
    }

    public void actionPerformed(ActionEvent e) {
      select();
    }

    public void objectAdded(DTNotifyingList list, Object object, int index) {
      setEnabled(true);
    }

    public void objectRemoved(DTNotifyingList list, Object object, int index) {
    }

    public void objectMoved(DTNotifyingList list, Object object, int oldIndex, int newIndex) {
    }

    public void objectsReordered(DTNotifyingList list) {
    }
  }

  /**
   * Starts a keyboard resize only when the group has a container that allows it; updateEnabling
   * applies the same test.
   */
  class ResizeAction extends MJAbstractAction {
    public ResizeAction() {
      setName(createLabel(getTitle()));
      setComponentName("Resize" + getTitle());
    }

    private String createLabel(String title) {
      Object[] args = {title};
      return MessageFormat.format(MJUtilities.exciseAmpersand(Desktop.sRes.getString("menuitem.ResizeThis")), args);
    }

    public void actionPerformed(ActionEvent e) {
      if (fLocation != null && fLocation.getContainer() != null) {
        if (fLocation.getContainer().canResizeWithKeys(DTGroup.this)) {
          fLocation.getContainer().startKeyResize(DTGroup.this);
        }
      }
    }

    void updateEnabling() {
      setEnabled(fLocation != null && fLocation.getContainer() != null &&
          fLocation.getContainer().canResizeWithKeys(DTGroup.this));
    }

  }

  /**
   * Keyboard move, enabled and guarded by the container's canMoveWithKeys just as ResizeAction
   * uses canResizeWithKeys.
   */
  class MoveAction extends MJAbstractAction {
    public MoveAction() {
      setName(createLabel(getTitle()));
      setComponentName("Move" + getTitle());
    }

    private String createLabel(String title) {
      Object[] args = {title};
      return MessageFormat.format(MJUtilities.exciseAmpersand(Desktop.sRes.getString("menuitem.MoveThis")), args);
    }

    public void actionPerformed(ActionEvent e) {
      if (fLocation != null && fLocation.getContainer() != null) {
        if (fLocation.getContainer().canMoveWithKeys(DTGroup.this)) {
          fLocation.getContainer().startKeyMove(DTGroup.this);
        }
      }
    }

    void updateEnabling() {
      setEnabled(fLocation != null && fLocation.getContainer() != null &&
          fLocation.getContainer().canMoveWithKeys(DTGroup.this));
    }
  }

  /**
   * Checked state follows whether the group has a location; enabling follows permitUserClose and
   * later PERMIT_USER_CLOSE changes.
   */
  class ToggleAction extends MJAbstractAction {
    public ToggleAction() {
      setName(getTitle());
      setComponentName("Toggle" + getTitle());
      setSelected(fLocation != null);
      setEnabled(permitUserClose());
    }

    public void actionPerformed(ActionEvent e) {
      if (fLocation == null) {
        DTFrame mainFrame = fDesktop.getMainFrame();
        if (mainFrame != null) {
          // The wait cursor is cleared in finally, so an exception while showing the group does
          // not leave it set.
          MJUtilities.setGlobalWaitCursor(mainFrame);
        }
        try {
          fDesktop.setGroupShowing(DTGroup.this, true, true);
        }
        finally {
          if (mainFrame != null) {
            MJUtilities.clearGlobalCursor(mainFrame);
          }
        }
      } else {
        fDesktop.closeGroup(DTGroup.this, false, true);
        // If the group still has a location after closeGroup, the action is set back to selected
        // to match.
        if (fLocation != null) {
          setSelected(true);
        }
      }
    }
  }

  class DockAllAction extends MJAbstractAction {
    public DockAllAction() {
      setName(createLabel(getTitle()));
      setComponentName("DockAll" + getTitle());
      putValue(SMALL_ICON, Desktop.DOCK_ALL_ICON);
    }

    private String createLabel(String title) {
      Object[] args = {title};
      return MessageFormat.format(Desktop.sRes.getString("menuitem.DockAllInGroup"), args);
    }

    public void actionPerformed(ActionEvent e) {
      dockAll();
    }
  }

  /**
   * The title is passed with a leading "&" while the resource text has its ampersand removed
   * before formatting.
   */
  class UndockAction extends MJAbstractAction {
    public UndockAction() {
      setName(createLabel(getTitle()));
      setComponentName("Undock" + getTitle());
      putValue(SMALL_ICON, Desktop.UNDOCK_ICON);
    }

    private String createLabel(String title) {
      Object[] args = {"&" + title};
      return MessageFormat.format(MJUtilities.exciseAmpersand(Desktop.sRes.getString("menuitem.UndockThis")), args);
    }

    public void actionPerformed(ActionEvent e) {
      fDesktop.setGroupDocked(DTGroup.this, false);
    }
  }

  class DockAction extends MJAbstractAction {
    public DockAction() {
      setName(createLabel(getTitle()));
      setComponentName("Dock" + getTitle());
      putValue(SMALL_ICON, Desktop.DOCK_ICON);
    }

    private String createLabel(String title) {
      Object[] args = {title};
      return MessageFormat.format(Desktop.sRes.getString("menuitem.DockThis"), args);
    }

    public void actionPerformed(ActionEvent e) {
      fDesktop.setGroupDocked(DTGroup.this, true);
    }
  }


  /**
   * Closes all documents, or only docked ones when fDockedOnly is set; both variants share one
   * label and component name.
   */
  class CloseDocumentsAction extends MJAbstractAction {
    boolean fDockedOnly;

    public CloseDocumentsAction(boolean dockedOnly) {
      fDockedOnly = dockedOnly;
      setName(createLabel(getTitle()));
      setComponentName("Close" + getTitle());
      putValue(SMALL_ICON, Desktop.CLOSE_ICON);
    }

    private String createLabel(String title) {
      Object[] args = {title};
      return MessageFormat.format(Desktop.sRes.getString("menuitem.CloseThis"), args);
    }

    public void actionPerformed(ActionEvent e) {
      // A Ctrl-modified "Close" command runs close() right away instead of start(), then removes
      // the group from its frame, clears its location and marks it closed. The cast requires the
      // containing frame to be a DTMultipleClientFrame.
      if (((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) &&
          (e.getActionCommand() == "Close")) {
        if (fDockedOnly) {
          getCloseDockedTransaction().close();
        } else {
          getCloseAllTransaction().close();
        }
        ((DTMultipleClientFrame) getContainingFrame()).removeGroup(DTGroup.this);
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

  class CloseAction extends MJAbstractAction {
    public CloseAction() {
      setName(createLabel(getTitle()));
      setComponentName("Close" + getTitle());
      putValue(SMALL_ICON, Desktop.CLOSE_ICON);
    }

    private String createLabel(String title) {
      Object[] args = {title};
      return MessageFormat.format(Desktop.sRes.getString("menuitem.CloseThis"), args);
    }

    /**
     * Delegates to the desktop with the same arguments the toggle action uses when closing.
     */
    public void actionPerformed(ActionEvent e) {
      fDesktop.closeGroup(DTGroup.this, false, true);
    }
  }

  /**
   * Carries a provider event to the event dispatch thread for doPropertyChange.
   */
  private class DeferredPropertyChange implements Runnable {
    PropertyChangeEvent fEvent;

    DeferredPropertyChange(PropertyChangeEvent e) {
      fEvent = e;
    }

    public void run() {
      doPropertyChange(fEvent);
    }
  }

  /**
   * Saves the singleton layout, when asked to, before super.close() closes the clients, so the
   * layout is recorded while the singletons still show.
   */
  class GroupCloseTransaction extends DTCloseTransaction {
    boolean iSaveSingletonState;

    public GroupCloseTransaction(Collection clients, boolean saveSingletonState) {
      super(clients);
      iSaveSingletonState = saveSingletonState;
    }

    protected void close() {
      if (iSaveSingletonState) {
        DTGroup.this.saveSingletonState();
      }

      super.close();
    }
  }
}

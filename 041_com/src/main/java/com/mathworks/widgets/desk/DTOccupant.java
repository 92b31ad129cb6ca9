package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Superclass for objects that occupy desktop real estate (e.g., children).
 */
public abstract class DTOccupant implements DTSelectable,
                                            java.beans.PropertyChangeListener,
                                            DTAsyncWindowCloser,
                                            DTToolBarRegistry.Registrant {
    /** The Desktop that contains this occupant. */
    protected Desktop fDesktop;

    /** The current title of this occupant (as known to this DT). */
    protected String fTitle;

    /** The current name of this occupant (as known to this DT). */
    protected String fName;

    /** True if this occupant is a guest. */
    protected boolean fIsGuest;

    /** The current location of this occupant (null when not in the desktop). */
    protected DTLocation fLocation;

    /** The most recent non-null location of this occupant. */
    protected DTLocation fLastLocation;

    /** This is the most recent docked location (non-null) for this occupant (docked or not). */
    protected DTLocation fLastDockedLocation;

    /** This is the most recent undocked location (non-null) for this occupant (docked or not). */
    protected DTFloatingLocation fLastUndockedLocation;

    /** This is the most recent nested location (non-null) for this occupant (docked or not). */
    protected DTNestedLocation fLastNestedLocation;

    /** The internal frame that optionally holds this occupant's component. */
    protected DTInternalFrame fInternalFrame;

    /** Listens for the visibility of the internal frame. **/
    private ComponentListener fInternalFrameVisibilityListener = new InternalFrameVisibilityListener();

    /** The table of properties. */
    protected DTPropertyProvider fPropertyProvider;

    /** The list of property change listeners for this occupant (as known to this DT). */
    protected List<PropertyChangeListener> fPropertyListeners;

    /** The listener waiting for the close query result (null means no one is waiting). */
    protected DTCloseReplyListener fCloseReplyListener;

    /** True if this occupant is currently putting up its title bar, as if selected or moused over. */
    protected boolean fIsConsideringSelection;

    /** At which selection is this occupant considered selected. */
    protected int fSelectionOrder;

    /** This is data that represents this occupant's current toolbar configuration. */
    protected Object fToolBarState;

    /** All the occupant tool bars and their associated data. */
    protected HashMap<String,ToolBarData> fToolBarDataMap = new HashMap<String,ToolBarData>();

    /** All of the actions created for this occupant (in the order they were created). */
    protected List<OccupantAction> fActions = new ArrayList<OccupantAction>();

    /** This is true if this occupant exists in the set of occupants. */
    protected boolean fIsOpen;

    /** This is true if this occupant is enabled. */
    protected boolean fIsEnabled = true;

    /** This is true if this occupant is currently being closed. */
    protected boolean fIsClosing;

    /** This is true if this occupant is currently animating minimize. */
    protected boolean fIsMinimizing;

    /** This is true if this occupant is currently animating maximize. */
    protected boolean fIsMaximizing;

    /** This is true if this occupant is currently being restored. */
    protected boolean fIsRestoring;

    /** This is true if this occupant was selected when close request was initiated. **/
    protected boolean fWasSelectedWhenCloseInitiated;

    /** True once this occupant has been flushed; later property changes are ignored. */
    private volatile boolean fHasBeenFlushed;

    /** The ever known open action. */
    protected OccupantAction fOpenAction;

    /** The ever known close action. */
    protected OccupantAction fCloseAction;

    /** The ever known dock action. */
    protected OccupantAction fDockAction;

    /** The ever known undock action. */
    protected OccupantAction fUndockAction;

    /** The ever known minimize action. */
    protected OccupantAction fMinimizeAction;

    /** The ever known maximize action. */
    protected OccupantAction fMaximizeAction;

    /** The ever known move action. */
    protected OccupantAction fMoveAction;

    /** The ever known resize action. */
    protected OccupantAction fResizeAction;

    /** The ever known select action. */
    protected OccupantAction fSelectAction;

    /** The ever known toggle action. */
    protected OccupantAction fToggleAction;

    /** The name for the select property. */
    public static final String SELECTED_PROPERTY = "Occupant Selected";

    /** The name for the in front property. */
    static final String IN_FRONT_PROPERTY = "Occupant In Front";

    /** The name for the enabled property. */
    static final String ENABLED_PROPERTY = "Occupant Enabled";

    /** The name for the considering selection property. */
    static final String CONSIDERING_SELECTION_PROPERTY = "Occupant Considering Selection";

    /**
     * Create an occupant.
     */
    DTOccupant(Desktop desktop) {
        fDesktop = desktop;
    }

    //===== regular methods

    /**
     * Get the desktop associated with this occupant.
     */
    public Desktop getDesktop() {
        return fDesktop;
    }

    /**
     * Get the current internal frame for this occupant.
     */
    abstract DTInternalFrame getInternalFrame();

    /** Set the internal frame for this occupant. */
    void setInternalFrame(DTInternalFrame internalFrame) {
        // Nothing happens unless the frame actually changes. The visibility listener moves from
        // the old frame to the new one, and the new frame takes this occupant's current enabled
        // state, so a frame set while disabled starts disabled.
        if (fInternalFrame != internalFrame) {
            // Stop listening to the old internal frame.
            if (fInternalFrame != null) {
                fInternalFrame.removeComponentListener(fInternalFrameVisibilityListener);
            }

            // Listen to the new internal frame.
            if (internalFrame != null) {
                internalFrame.addComponentListener(fInternalFrameVisibilityListener);
                internalFrame.setFrameEnabled(fIsEnabled);
            }

            fInternalFrame = internalFrame;
        }
    }

    /** Set the occupant enabled flag. */
    void setEnabled(boolean isEnabled) {
        // The event is fired only on an actual change, and its old value is the negation of the
        // new one.
        if (fIsEnabled != isEnabled) {
            fIsEnabled = isEnabled;
            if (fInternalFrame != null) {
                fInternalFrame.setFrameEnabled(fIsEnabled);
            }

            // Forward a property change event for the enabled property.
            forwardPropertyChange(new PropertyChangeEvent(this, ENABLED_PROPERTY, !isEnabled, isEnabled));
        }
    }

    /** Return the occupant enabled flag. */
    boolean isEnabled() {
        return fIsEnabled;
    }

    /**
     * Is this occupant a singleton?
     */
    boolean isSingleton() {
        // Occupants are singletons unless a subclass decides otherwise.
        return true;
    }

    /**
     * Does this occupant have an internal frame?
     */
    public boolean hasInternalFrame() {
        return (fInternalFrame != null);
    }

    /**
     * Get the current location of this occupant (null, means not in Desktop).
     */
    synchronized DTLocation getLocation() {
        return fLocation;
    }

    /** Returns true if this occupant is showing in the root frame directly. */
    public boolean isShowingInMainFrame() {
        // Docked occupants show in the root frame, while undocked ones count only if they are
        // singletons that stay on top. A null location never counts.
        return fLocation != null && (fLocation.isDocked() || (isSingleton() && onTopWhenUndocked()));
    }

    /**
     * Set the current location of this occupant.
     * Provide null to indicate that the occupant is not currently in the Desktop.
     */
    synchronized void setLocation(DTLocation location) {
        // The location is stored before the actions are told, so an action that calls isShowing()
        // or getLocation() inside locationChanged already sees the new value. The old value passed
        // to the actions is fLastLocation, the most recent non-null location, which is only
        // overwritten below. Moving that assignment above the loop would hand every action the
        // same location as both old and new.
        fLocation = location;

        // Let listeners know the occupant has a new location.
        for (OccupantAction action : fActions) {
            action.locationChanged(fLastLocation, location);
        }

        if (location != null) {
            fLastLocation = location;

            // Remember this location as an available location.
            if (fLocation.isDocked()) {
                setLastDockedLocation(location);

                // Let the title bar reflect whether the location is maximized.
                if (hasInternalFrame()) {
                    getInternalFrame().promoteTitleBarRestore(fLocation.isMaximized());
                }
            }
            else {
                setLastUndockedLocation(location);
            }
        }

        // Expunge no longer needed floating locations.
        if (fLastUndockedLocation != fLocation && fLastUndockedLocation != null) {
            // Each stale location is released unless it is the one now in use. Only its frame and
            // container are dropped; the object itself stays remembered for a later move back. For
            // example, docking a floating occupant keeps its floating location but detaches that
            // location's frame.
            fLastUndockedLocation.setFrame(null);
            fLastUndockedLocation.setContainer(null);
        }

        // Release the frame and container of a docked location no longer in use.
        if (fLastDockedLocation != fLocation && fLastDockedLocation != null) {
            fLastDockedLocation.setFrame(null);
            fLastDockedLocation.setContainer(null);
        }

        // Release the last location if it is a floating one no longer in use.
        if (fLastLocation != fLocation && fLastLocation instanceof DTFloatingLocation) {
            // fLastLocation was set above to any non-null location, so this only fires when
            // location is null and the last location was floating.
            fLastLocation.setFrame(null);
            fLastLocation.setContainer(null);
        }
    }

    /**
     * Get the last location of this occupant (null, means not in Desktop).
     */
    synchronized DTLocation getLastLocation() {
        return fLastLocation;
    }

    /**
     * Set the last location of this occupant.
     */
    public synchronized void setLastLocation(DTLocation location) {
        fLastLocation = location;

        // A null location clears the last location but keeps the remembered docked and undocked
        // ones.
        if (location == null) {
            return;
        }

        // Remember this location as an available location.
        if (location.isDocked()) {
            setLastDockedLocation(location);
        }
        else {
            setLastUndockedLocation(location);
        }
    }

    /**
     * Get the last docked location of this occupant (null, means not in Desktop).
     */
    synchronized DTLocation getLastDockedLocation() {
        return fLastDockedLocation;
    }

    /**
     * Set the last docked location of this occupant.
     */
    public synchronized void setLastDockedLocation(DTLocation location) {
        fLastDockedLocation = location;

        // Keep the last nested location separate as well.
        if (location instanceof DTNestedLocation) {
            // A nested docked location is also remembered as the last nested one.
            fLastNestedLocation = (DTNestedLocation) location;
        }
    }

    /**
     * Get the last undocked location of this occupant (null, means not in Desktop).
     */
    synchronized DTFloatingLocation getLastUndockedLocation() {
        return fLastUndockedLocation;
    }

    /**
     * Set the last undocked location of this occupant.
     */
    public synchronized void setLastUndockedLocation(DTLocation location) {
        // Non-floating locations are ignored, so fLastUndockedLocation is always floating or null.
        if (location instanceof DTFloatingLocation) {
            fLastUndockedLocation = (DTFloatingLocation) location;
        }
    }

    /**
     * Get the last nested location of this occupant (null, means not in Desktop).
     */
    synchronized DTNestedLocation getLastNestedLocation() {
        return fLastNestedLocation;
    }

    /**
     * Set the last nested location of this occupant.
     */
    public synchronized void setLastNestedLocation(DTNestedLocation location) {
        fLastNestedLocation = location;
    }

    /**
     * Notify all the actions that the locations have changed.
     */
    void locationChanged() {
        for (OccupantAction action : fActions) {
            // Passing the current location as both old and new lets actions refresh without
            // implying a move.
            action.locationChanged(fLocation, fLocation);
        }
    }

    /**
     * Is this occupant considering selection.
     * @see #setConsideringSelection(boolean)
     */
    public boolean isConsideringSelection() {
        return fIsConsideringSelection;
    }

    /**
     * Set the consideringSelection state for this occupant.
     */
    public void setConsideringSelection(boolean isConsideringSelection) {
        // The event is fired only on an actual change.
        if (isConsideringSelection != fIsConsideringSelection) {
            // Keep track of whether we were already being considered.
            boolean wasConsideringSelection = fIsConsideringSelection;

            // Remember we are being considered.
            fIsConsideringSelection = isConsideringSelection;

            // Report the fact that we are being considered.
            forwardPropertyChange(new PropertyChangeEvent(this,
                                                          CONSIDERING_SELECTION_PROPERTY,
                                                          wasConsideringSelection,
                                                          isConsideringSelection));
        }
    }

    /**
     * Save this occupant's tool bar state.
     */
    void saveToolBarState() {
        // With no internal frame, the previously saved state is kept.
        if (fInternalFrame != null) {
            // Keep track of the configuration of this occupant's tool bars.
            fToolBarState = fInternalFrame.getToolBarContainer().getState();
        }
    }

    /**
     * Get this occupant's tool bar state.
     */
    Object getToolBarState() {
        return fToolBarState;
    }

    /**
     * Clear this occupant's tool bar state.
     */
    void clearToolBarState() {
        fToolBarState = null;
    }

    /**
     * Is this occupant being closed?
     */
    boolean isClosing() {
        return fIsClosing;
    }

    /**
     * Was this occupant selected when close was initiated?
     */
    boolean wasSelectedWhenCloseInitiated() {
        return fWasSelectedWhenCloseInitiated;
    }

    /**
     * Is this occupant in minimization mode.
     */
    boolean isMinimizing() {
        return fIsMinimizing;
    }

    /**
     * Put this occupant into minimization mode.
     */
    void setMinimizing(boolean isMinimizing) {
        fIsMinimizing = isMinimizing;
    }

    /**
     * Is this occupant in maximization mode.
     */
    boolean isMaximizing() {
        return fIsMaximizing;
    }

    /**
     * Put this occupant into maximization mode.
     */
    void setMaximizing(boolean isMaximizing) {
        fIsMaximizing = isMaximizing;
    }

    /**
     * Is this occupant in restore mode.
     */
    boolean isRestoring() {
        return fIsRestoring;
    }

    /**
     * Put this occupant into restore mode.
     */
    void setRestoring(boolean isRestoring) {
        fIsRestoring = isRestoring;
    }

    /**
     * Is this occupant showing?
     */
    boolean isShowing() {
        return (fLocation != null);
    }

    /**
     * Is this occupant in the front?
     */
    boolean isInFront() {
        return (isShowing() && hasInternalFrame() && getInternalFrame().isShowing());
    }

    /**
     * Get the full title of this occupant.
     */
    public String getTitle() {
        // A null TITLE from the provider leaves the last known title in place, so the result can
        // be stale but not newly null.
        if (fPropertyProvider != null) {
            // Update the local title based on the provider one.
            String title = (String) fPropertyProvider.getProperty(DTProperty.TITLE);
            if (title != null) {
                fTitle = title;
            }
        }

        return fTitle;
    }

    /**
     * Get the short form of the title of this occupant.
     */
    public String getShortTitle() {
        return getTitle();
    }

    /**
     * Get the bean name of this occupant.
     */
    public String getName() {
        // The first name found sticks only for singletons; other occupants recompute it on every
        // call so title changes show through. If both the NAME property and the title are null,
        // fName stays null and the lookup runs again next time.
        if (fName == null) {
            String name = null;

            if (fPropertyProvider != null) {
                name = (String) fPropertyProvider.getProperty(DTProperty.NAME);
            }

            // Use a short title as the default name.
            if (name == null) {
                name = getShortTitle();
            }

            // Freeze the name for singletons only.
            if (!isSingleton()) {
                return name;
            }

            // Only set the local name here.
            fName = name;
        }

        return fName;
    }

    /**
     * Return whether this occupant is a guest.
     */
    boolean isGuest() {
        // fIsGuest is cached when the provider is set. The session guest flag is read on every
        // call and only counts while a provider is present.
        return (fIsGuest || (fPropertyProvider != null && isSessionGuest()));
    }

    /**
     * Return whether this occupant is a session guest.
     */
    boolean isSessionGuest() {
        return getBooleanProperty(DTProperty.SESSION_GUEST);
    }

    /**
     * Get the constrained title of this occupant.
     */
    String getConstrainedTitle() {
        return getShortTitle();
    }

    /**
     * Get the full icon of this occupant.
     */
    Icon getIcon() {
        return (Icon) getProperty(DTProperty.ICON);
    }

    /**
     * Get the small version of the icon of this occupant.
     */
    Icon getSmallIcon() {
        return (Icon) getProperty(DTProperty.SMALL_ICON);
    }

    /**
     * Get the menu bar associated with this occupant (if any).
     */
    JMenuBar getMenuBar() {
        return (JMenuBar) getProperty(DTProperty.MENU_BAR);
    }

    /**
     * Return true if the menu bar of this occupant could be merged into a containing menu bar.
     */
    boolean isMenuMergeEnabled() {
        return !getBooleanProperty(DTProperty.DONT_MERGE_MENU);
    }

    /**
     * Get the tool bars associated with this occupant (if any).
     * They are given either as tool bars or as tool bar infos.
     */
    JToolBar[] getToolBars() {
        JToolBar[] retVal = new JToolBar[0];

        // Tool bars are only built when the occupant has neither a tool bar alternative nor
        // toolstrip tabs; otherwise the result is an empty array.
        if (getToolBarAlternative() == null && getToolstripTabs().length <= 0) {
            Object toolBarValue = getProperty(DTProperty.TOOL_BAR);
            LinkedList <DTToolBarInfo> unused = new LinkedList<DTToolBarInfo>();

            if (toolBarValue instanceof JToolBar) {
                // If there is a view only tool bar, then put it in the stack.
                retVal = new JToolBar[1];
                retVal[0] = (JToolBar) toolBarValue;
            }
            else if (toolBarValue instanceof JToolBar[]) {
                // Build up a local stack of toolbars.
                retVal = (JToolBar[]) toolBarValue;
            }
            else if (toolBarValue instanceof DTToolBarInfo) {
                // If there is single configurable tool bar, then create the view only version in the stack.
                retVal = new JToolBar[1];
                unused.add((DTToolBarInfo)toolBarValue);
            }
            else if (toolBarValue instanceof DTToolBarInfo[]) {
                // Build up a local stack of toolbar infos.
                DTToolBarInfo[] infos = (DTToolBarInfo[]) toolBarValue;
                retVal = new JToolBar[infos.length];
                unused.addAll(Arrays.asList(infos));
            }

            // Install/recall toolbar info, for items that have no hardcoded state directly.
            for (int i=0; i< retVal.length; i++) {
                // Empty slots are filled from the tool bar infos.
                if (retVal[i] == null) {
                    // Null slots take the infos in order. For example, infos with keys "a" and "b"
                    // give a two-slot array, with slot 0 holding the tool bar for "a" and slot 1
                    // the one for "b". Because the cache is keyed by info key, a second call
                    // reuses those same tool bars.
                    DTToolBarInfo dataInfo = unused.removeFirst();
                    ToolBarData toolBarData = fToolBarDataMap.get(dataInfo.getKey());
                    if (toolBarData == null) {
                        toolBarData = new ToolBarData();
                        fToolBarDataMap.put(dataInfo.getKey(), toolBarData);
                        // Only singletons register their keys with the desktop tool bar registry,
                        // and each key is registered once, when its map entry is first created.
                        if (isSingleton()) {
                            fDesktop.getToolBarRegistry().register(dataInfo.getKey(), this);
                        }
                    }

                    // The info is compared by identity. A provider that returns a new info object
                    // for the same key therefore has its cached tool bar disposed and rebuilt,
                    // even when the content is equal.
                    if (toolBarData.iInfo != dataInfo) {
                        toolBarData.iInfo = dataInfo;
                        // Info changed, kill any existing toolbar.
                        if (toolBarData.iToolBar instanceof MJToolBar) {
                            ((MJToolBar)toolBarData.iToolBar).dispose();
                        }
                        toolBarData.iToolBar = null;
                    }

                    if (toolBarData.iToolBar == null) {
                        // A new tool bar starts from the saved configuration for its key, or from
                        // none when getToolBarConfiguration returns null.
                        toolBarData.iToolBar = DTToolBarFactory.createToolBar(dataInfo,
                                                                              getToolBarConfiguration(dataInfo.getKey()),
                                                                              getUnderlyingPropertyProvider());
                    }
                    retVal[i] = toolBarData.iToolBar;
                }
            }

        }

        return retVal;
    }

    /**
     * Get the ToolStrip tabs associated with this occupant (if any).
     */
    ToolstripTab[] getToolstripTabs() {
        // The result is never null; missing tabs give an empty array.
        ToolstripTab[] tabs = (ToolstripTab[]) getProperty(DTProperty.TOOLSTRIP_TABS);
        if (tabs == null) {
            tabs = new ToolstripTab[0];
        }

        return tabs;
    }

    /**
     * Get the Toolbar Alternative associated with this occupant (if any).
     */
    JComponent getToolBarAlternative() {
        return (JComponent) getProperty(DTProperty.TOOL_BAR_ALTERNATIVE);
    }

    /**
     * Get the underlying property provider.
     */
    private Object getUnderlyingPropertyProvider() {
        Object retVal = fPropertyProvider;
        // A bridge is unwrapped, so tool bar creation and updates receive the provider behind it.
        if (fPropertyProvider instanceof DTPropertyBridge) {
           retVal = ((DTPropertyBridge) fPropertyProvider).getUnderlyingProvider();
        }
        return retVal;
    }

    /** Get the toolbar keys for all the occupant toolbars that should show in the toolbarView. */
    String[] getToolBarKeys() {
        JToolBar[] toolBars = getToolBars();
        String[] toolBarKeys = new String[toolBars.length];
        for (int i=0; i < toolBars.length; i++) {
            // The key comes from the tool bar's "ToolBarKey" client property, so a tool bar
            // without that property yields a null entry.
            toolBarKeys[i] = (String) toolBars[i].getClientProperty("ToolBarKey");
        }

        return toolBarKeys;
    }

    /** Get the toolbar labels for all the occupant toolbars. Unlabeled toolbars after the first are numbered. */
    String[] getToolBarLabels() {
        JToolBar[] toolBars = getToolBars();
        String[] toolBarLabels = new String[toolBars.length];
        for (int i=0; i < toolBars.length; i++) {
            // The label is taken from the "ToolBarLabel" client property, then the component name,
            // then the default label. Only default labels are numbered, starting at the second
            // position. With title "Editor" and three unlabeled, unnamed tool bars, the result is
            // "Editor", "Editor 2", "Editor 3".
            toolBarLabels[i] = (String) toolBars[i].getClientProperty("ToolBarLabel");
            if (toolBarLabels[i] == null) {
                toolBarLabels[i] = toolBars[i].getName();
            }
            if (toolBarLabels[i] == null) {
                toolBarLabels[i] = getDefaultToolBarLabel();
                if (i > 0) {
                    toolBarLabels[i] = toolBarLabels[i] + " " + (i + 1);
                }
            }
        }

        return toolBarLabels;
    }

    /** Get the base label to use on toolbars that have no labels. */
    String getDefaultToolBarLabel() {
        return getTitle();
    }

    /**
     * Get the flag that indicates whether this occupant offers toolbar toggles.
     */
    boolean offerToolBarToggles() {
        return getBooleanProperty(DTProperty.OFFER_TOOLBAR_TOGGLES);
    }

    /**
     * Get the status bar associated with this occupant (if any).
     */
    MJStatusBar getStatusBar() {
        return (MJStatusBar) getProperty(DTProperty.STATUS_BAR);
    }

    /**
     * Get the context actions associated with this occupant (if any).
     */
    List<Action> getContextActions() {
        // This is always a new list, empty when there are no actions, so callers may modify it.
        List<Action> actions = new ArrayList<Action>();
        Action[] arrayOfActions = (Action []) getProperty(DTProperty.CONTEXT_ACTIONS);
        if (arrayOfActions != null) {
            actions.addAll(Arrays.asList(arrayOfActions));
        }

        return actions;
    }

    /**
     * Get the context menu associated with this occupant (if any).
     */
    JMenu getContextMenu() {
        return (JMenu) getProperty(DTProperty.CONTEXT_MENU);
    }

    /**
     * Is this occupant permitted to be closed from the user interface?
     */
    boolean permitUserClose() {
        // Nothing may be closed while the layout is locked.
        if (fDesktop.isLayoutLocked()) {
            return false;
        }
        else {
            return getBooleanProperty(DTProperty.PERMIT_USER_CLOSE);
        }
    }

    /**
     * Is this occupant permitted to be undocked from the user interface?
     */
    boolean permitUserUndock() {
        // Nothing may be undocked while the layout is locked.
        if (fDesktop.isLayoutLocked()) {
            return false;
        }
        else {
            return getBooleanProperty(DTProperty.PERMIT_USER_UNDOCK);
        }
    }

    /**
     * Is this occupant permitted to be minimized?
     */
    boolean permitUserMinimize() {
        // Requires an unlocked layout and docked minimize/maximize support.
        if (fDesktop.isLayoutLocked() || !fDesktop.isDockedMinMaxSupportedAndEnabled()) {
            return false;
        }
        else {
            return getBooleanProperty(DTProperty.PERMIT_USER_MINIMIZE);
        }
    }

    /**
     * Is this occupant permitted to be maximized?
     */
    boolean permitUserMaximize() {
        // Requires an unlocked layout and docked minimize/maximize support.
        if (fDesktop.isLayoutLocked() || !fDesktop.isDockedMinMaxSupportedAndEnabled()) {
            return false;
        }
        else {
            return getBooleanProperty(DTProperty.PERMIT_USER_MAXIMIZE);
        }
    }

    /** Does this occupant want icon and title hidden when docked? */
    boolean hideTitleWhenDocked() {
        return getBooleanProperty(DTProperty.HIDE_TITLE_WHEN_DOCKED);
    }

    /** Does this occupant want icon and title hidden when solo? */
    boolean hideTitleWhenSolo() {
        return getBooleanProperty(DTProperty.HIDE_TITLE_WHEN_SOLO);
    }

    /** Does this occupant want to be always considered heavyweight? */
    boolean mayHaveHeavyContent() {
        return getBooleanProperty(DTProperty.HEAVYWEIGHT);
    }

    /** Does this occupant want to ignore property close requests? */
    boolean allowForcedClose() {
        return getBooleanProperty(DTProperty.ALLOW_FORCED_CLOSE);
    }

    /** Does this occupant provide a default undocked bounding box? */
    DTProperty.Bounding getUndockedBounding() {
        return (DTProperty.Bounding) getProperty(DTProperty.UNDOCKED_BOUNDING);
    }

    /** Should this occupant always be on top regardless if the state is undocked? */
    boolean onTopWhenUndocked() {
        // Not with the Motif toolkit, without a property provider, or with a menu bar.
        boolean retValue = false;
        // The on-top setting is honored only with a property provider, without a menu bar, and not
        // under the Motif toolkit on X Windows. In every other case the result is false,
        // regardless of ON_TOP_WHEN_UNDOCKED.
        if (getPropertyProvider() != null && (!PlatformInfo.isXWindows() || !"sun.awt.motif.MToolkit".equals(Toolkit.getDefaultToolkit().getClass().getName())) && getMenuBar()==null) {
            retValue = getBooleanProperty(DTProperty.ON_TOP_WHEN_UNDOCKED);
        }

        return retValue;
    }

    /**
     * Is this occupant dockable into the desktop?
     */
    public boolean isDockable() {
        return getBooleanProperty(DTProperty.DOCKABLE);
    }

    /**
     * Create the property provider for this occupant.
     */
    Object createPropertyProvider() {
        return null;
    }

    /**
     * Report an error in creating this occupant.
     */
    protected void reportCreateError(String title, Throwable throwable) {
        // The path of the error log file.
        String tempFileName = DTUtilities.getTempDirectory() + "MATLABDesktopCreateError.log";

        // Put up an error message.
        Object[] formatArgs = {title, tempFileName};
        // The message format receives the title as argument 0 and the log path as argument 1.
        String createErrorMsg = MessageFormat.format(getDesktop().getString("error.UnableToCreate"), formatArgs);
        fDesktop.getErrorReportingStream().println(createErrorMsg);

        // Send the stack dump out to a file for later viewing.
        PrintStream fileStream = null;
        try {
            // The stack trace goes to a fixed file name in the temp directory. FileOutputStream
            // truncates it, so each error replaces the previous log.
            FileOutputStream out = new FileOutputStream(tempFileName);
            fileStream = new PrintStream(out);
            throwable.printStackTrace(fileStream);
        }
        catch (Exception exception) {
            // A failure to write the log is logged, not thrown, and the message above has already
            // been reported.
            Log.logException(exception);
        }
        finally {
            // Closing in finally releases the file even when printing the trace fails.
            if (fileStream != null) {
                fileStream.flush();
                fileStream.close();
            }
        }
    }

    /** Get the property provider for this occupant. */
    DTPropertyProvider getPropertyProvider() {
        return fPropertyProvider;
    }

    /** Set the property provider for this occupant. */
    void setPropertyProvider(DTPropertyProvider provider) {
        // The GUEST flag is read once here; later changes to that property do not change isGuest()
        // until a provider is set again.
        fPropertyProvider = provider;
        // Cache the guest flag.
        fIsGuest = getBooleanProperty(DTProperty.GUEST);
    }

    /** Get the value of a property. */
    public Object getProperty(DTProperty key) {
        // Choose a value to use based on the usual order.
        Object value = null;
        // The provider's value comes first, then the key's default, and the result is null when
        // neither supplies one.
        if (getPropertyProvider() != null) {
            value = getPropertyProvider().getProperty(key);
        }

        // Fall back to the property's default.
        if (value == null) {
            value = key.getDefaultValue();
        }

        return value;
    }

    /** Get the value of a boolean property. */
    boolean getBooleanProperty(DTProperty key) {
        // Choose a value to use based on the usual order.
        Boolean value = null;
        // The lookup order is the same as in getProperty, with false when neither source supplies
        // a value. Both values are cast to Boolean, so a boolean property must hold a Boolean.
        if (getPropertyProvider() != null) {
            value = (Boolean) getPropertyProvider().getProperty(key);
        }

        // Fall back to the property's default.
        if (value == null) {
            value = (Boolean) key.getDefaultValue();
        }

        // Fall back to false.
        if (value == null) {
            value = Boolean.FALSE;
        }

        return (value).booleanValue();
    }

    /**
     * Add a property change listener to the occupant.
     */
    public void addPropertyListener(PropertyChangeListener listener) {
        // Make sure there's somewhere to keep the listeners.
        if (fPropertyListeners == null) {
            // The list is created on the first add, and until then forwardPropertyChange returns
            // early. Adding the same listener twice keeps a single entry, so it gets each event
            // once.
            fPropertyListeners = new ArrayList<PropertyChangeListener>();
        }

        // Make sure the same listener is not added twice.
        if (!fPropertyListeners.contains(listener)) {
            fPropertyListeners.add(listener);
        }
    }

    /**
     * Remove a property change listener from the occupant.
     */
    public void removePropertyListener(PropertyChangeListener listener) {
        if (fPropertyListeners != null) {
            // Removing a listener that was never added does nothing.
            fPropertyListeners.remove(listener);
        }
    }

    /** Prepare the occupant to be shown. */
    void prepareToShow() {
    }

    /** Set the occupant selected. */
    public void setSelected(boolean isSelected) {
        setSelected(isSelected, true);
    }

    /**
     * Set the occupant selected.
     */
    void setSelected(boolean isSelected, boolean showClearly) {
        setSelected(isSelected, showClearly, showClearly);
    }

    /**
     * Set the occupant selected.
     */
    abstract void setSelected(boolean isSelected, boolean showClearly, boolean forceOnFailure);

    /** Request the occupant to focus now or eventually. */
    abstract void requestFocus();

    /** Request focus later on the event dispatch thread. */
    void requestFocusLater() {
        // Focus is requested on a later EDT pass, after the events already queued have been
        // handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                requestFocus();
            }
        });
    }

    /**
     * Set the occupant selection order.
     */
    void setSelectionOrder(int selectionOrder) {
        fSelectionOrder = selectionOrder;
    }

    /**
     * Return occupant selection order.
     */
    int getSelectionOrder() {
        return fSelectionOrder;
    }

    //===== DTAsyncWindowCloser methods

    /**
     * Queries whether closing is allowed; closes if a later reply allows it.
     */
    public boolean canClose() {
        int result = canClose(new DTCloseReplyListener() {
            public void closeReply(DTAsyncWindowCloser closer, boolean allowClose) {
                if (allowClose) {
                    closer.close();
                }
            }
        });
        // In this class the query returns 1 at once, so this reports true. An override returning
        // another code leaves the decision to the listener, which closes the occupant on an
        // approving reply.
        return (result == 1);
    }

    /**
     * Asynchronously queries whether closing is allowed.
     */
    public int canClose(DTCloseReplyListener closeReplyListener) {
        // Remember what to do when the query result comes back.
        fCloseReplyListener = closeReplyListener;

        // Give the property provider a chance to fill in the reply.
        if (fPropertyProvider != null) {
            // Each query replaces any earlier pending listener, which then never gets a reply. The
            // three close properties are reset to null first. doPropertyChange only recognizes a
            // reply when VETO_CLOSE or APPROVE_CLOSE is set to the exact listener stored here, and
            // it ignores null values.
            fPropertyProvider.putProperty(DTProperty.VETO_CLOSE, null);
            fPropertyProvider.putProperty(DTProperty.DEFER_CLOSE, null);
            fPropertyProvider.putProperty(DTProperty.APPROVE_CLOSE, null);
        }

        // Report closing as allowed.
        return 1;
    }

    /**
     * Clean out the guts of an occupant.
     */
    protected void flush() {
        // This flag is set first so that the steps below, and any property change events already
        // queued for the EDT, are dropped by doPropertyChange. The field is volatile so the write
        // is seen by a thread other than the one calling flush.
        fHasBeenFlushed = true;

        // No more property changes.
        if (fPropertyProvider != null) {
            // Detach from the provider before dropping it, so it stops calling propertyChange on
            // this occupant.
            fPropertyProvider.removePropertyChangeListener(this);
            fPropertyProvider = null;
        }

        // Clear parent relationship with the frame.
        if (fInternalFrame != null) {
            fInternalFrame.remove(this);
        }

        // Approve any pending close operation.
        if (fCloseReplyListener != null) {
            // A pending close query is answered with approval rather than left waiting. Any
            // VETO_CLOSE or APPROVE_CLOSE arriving later is ignored because the flush flag is
            // already set.
            fCloseReplyListener.closeReply(this, true); // Any property changes from here will be ignored.
        }
        // No more close reply listener.
        fCloseReplyListener = null;

        // No more frame.
        setInternalFrame(null);

        // No more generated actions.
        fOpenAction = null;
        fCloseAction = null;

        fDockAction = null;
        fUndockAction = null;

        fMinimizeAction = null;
        fMaximizeAction = null;

        fMoveAction = null;
        fResizeAction = null;

        fSelectAction = null;
        fToggleAction = null;

        // Once this list is empty, setLocation, locationChanged and doPropertyChange no longer
        // reach the actions created so far.
        fActions.clear();

        // No more property listeners.
        if (fPropertyListeners != null) {
            fPropertyListeners.clear();
        }

        // Dispose of all the tool bars.
        for (ToolBarData toolBarData : fToolBarDataMap.values()) {
            // Only tool bars that are MJToolBar instances are disposed; any other JToolBar is
            // simply dropped along with the map.
            JToolBar toolBar = toolBarData.iToolBar;
            if (toolBar instanceof MJToolBar ) {
                ((MJToolBar)  toolBar).dispose();
            }
        }
        fToolBarDataMap.clear();
    }

    /**
     * Was this occupant flushed (i.e., garbage)?
     */
    boolean hasBeenFlushed() {
        return fHasBeenFlushed;
    }

    //===== OccupantAction related stuff

    /**
     * Get the occupant close action associated with this occupant.
     */
    public MJAbstractAction getCloseAction() {
        // Remember this close action for later.
        if (fCloseAction == null) {
            // Actions are created on first request and then kept. Each one joins fActions in
            // creation order so it receives location and property notifications. A null result is
            // not cached, so creation is tried again on the next call.
            fCloseAction = createCloseAction();
            if (fCloseAction != null) {
                fActions.add(fCloseAction);
            }
        }

        return fCloseAction;
    }

    /**
     * Get the occupant open action associated with this occupant.
     */
    public MJAbstractAction getOpenAction() {
        // Remember this open action for later.
        if (fOpenAction == null) {
            fOpenAction = createOpenAction();
            if (fOpenAction != null) {
                fActions.add(fOpenAction);
            }
        }

        return fOpenAction;
    }

    /**
     * Get the occupant dock action associated with this occupant.
     */
    MJAbstractAction getDockAction() {
        // Remember this dock action for later.
        if (fDockAction == null) {
            fDockAction = createDockAction();
            if (fDockAction != null) {
                fActions.add(fDockAction);
            }
        }

        return fDockAction;
    }

    /**
     * Get the occupant undock action associated with this occupant.
     */
    MJAbstractAction getUndockAction() {
        // Remember this undock action for later.
        if (fUndockAction == null) {
            fUndockAction = createUndockAction();
            if (fUndockAction != null) {
                fActions.add(fUndockAction);
            }
        }

        return fUndockAction;
    }

    /**
     * Get the occupant minimize action associated with this occupant.
     */
    MJAbstractAction getMinimizeAction() {
        // Remember this minimize action for later.
        if (fMinimizeAction == null) {
            fMinimizeAction = createMinimizeAction();
            if (fMinimizeAction != null) {
                fActions.add(fMinimizeAction);
            }
        }

        return fMinimizeAction;
    }

    /**
     * Get the occupant maximize action associated with this occupant.
     */
    MJAbstractAction getMaximizeAction() {
        // Remember this maximize action for later.
        if (fMaximizeAction == null) {
            fMaximizeAction = createMaximizeAction();
            if (fMaximizeAction != null) {
                fActions.add(fMaximizeAction);
            }
        }

        return fMaximizeAction;
    }

    /**
     * Get the occupant move action associated with this occupant.
     */
    MJAbstractAction getMoveAction() {
        // Remember this move action for later.
        if (fMoveAction == null) {
            fMoveAction = createMoveAction();
            if (fMoveAction != null) {
                fActions.add(fMoveAction);
            }
        }

        return fMoveAction;
    }

    /**
     * Get the occupant resize action associated with this occupant.
     */
    MJAbstractAction getResizeAction() {
        // Remember this resize action for later.
        if (fResizeAction == null) {
            fResizeAction = createResizeAction();
            if (fResizeAction != null) {
                fActions.add(fResizeAction);
            }
        }

        return fResizeAction;
    }

    /**
     * Get the occupant select action associated with this occupant.
     */
    MJAbstractAction getSelectAction() {
        // Remember this select action for later.
        if (fSelectAction == null) {
            fSelectAction = createSelectAction();
            if (fSelectAction != null) {
                fActions.add(fSelectAction);
            }
        }

        return fSelectAction;
    }

    /**
     * Get the occupant toggle action associated with this occupant.
     */
    MJAbstractAction getToggleAction() {
        // Remember this toggle action for later.
        if (fToggleAction == null) {
            fToggleAction = createToggleAction();
            if (fToggleAction != null) {
                fActions.add(fToggleAction);
            }
        }

        return fToggleAction;
    }

    /**
     * Create the occupant open action for this occupant.
     */
    protected abstract OccupantAction createOpenAction();

    /**
     * Create the occupant close action for this occupant.
     */
    protected abstract OccupantAction createCloseAction();

    /**
     * Create the occupant dock action for this occupant.
     */
    protected abstract OccupantAction createDockAction();

    /**
     * Create the occupant undock action for this occupant.
     */
    protected abstract OccupantAction createUndockAction();

    /**
     * Create the occupant minimize action for this occupant.
     */
    protected abstract OccupantAction createMinimizeAction();

    /**
     * Create the occupant maximize action for this occupant.
     */
    protected abstract OccupantAction createMaximizeAction();

    /**
     * Create the occupant move action for this occupant.
     */
    protected OccupantAction createMoveAction() {
        return new MoveAction();
    }

    /**
     * Create the occupant resize action for this occupant.
     */
    protected OccupantAction createResizeAction() {
        return new ResizeAction();
    }

    /**
     * Create the occupant select action for this occupant.
     */
    protected abstract OccupantAction createSelectAction();

    /**
     * Create the occupant toggle action for this occupant.
     */
    protected abstract OccupantAction createToggleAction();

    //===== Listening for changes to our whereabouts (e.g., tools providing title and icon changes)

    /**
     * Notification that something has changed.
     * Note: This may be called on a thread that is not EDT.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Provider events may arrive on any thread, but handling always happens on the EDT, either
        // directly or by posting. Posted events run in posting order and can run after flush,
        // which is why doPropertyChange checks the flush flag.
        if (SwingUtilities.isEventDispatchThread()) {
            doPropertyChange(event);
        }
        else {
            SwingUtilities.invokeLater(new DeferredPropertyChange(event));
        }
    }

    /** Deferred the property change handling until the EDT is available. */
    private class DeferredPropertyChange implements Runnable {
        PropertyChangeEvent fEvent;

        /** Create the deferred property change for the given event. */
        DeferredPropertyChange(PropertyChangeEvent event) {
            fEvent = event;
        }

        /** Handle the deferred property change. */
        public void run() {
            doPropertyChange(fEvent);
        }
    }

    /**
     * Handle the property change now that on EDT.
     */
    protected void doPropertyChange(PropertyChangeEvent event) {
        // Ignore changes once this occupant has been flushed.
        if (hasBeenFlushed()) {
            return;
        }

        // Dispatch the event to all of the actions.
        for (OccupantAction action : fActions) {
            // Actions see every event, including the close properties, before those are consumed
            // below and before the occupant's own listeners see anything.
            action.propertyChange(event);
        }

        // The property provider vetoed the pending close.
        if (DTProperty.VETO_CLOSE.toString().equals(event.getPropertyName())) {
            Object replyListener = event.getNewValue();
            // Only react to the pending listener, not to the property being cleared.
            if (replyListener == fCloseReplyListener && replyListener != null) {
                // The pending listener is cleared before it is called, so a reply is delivered at
                // most once. This also lets the listener start a new query from inside closeReply
                // without that query being wiped.
                fCloseReplyListener = null;
                // The listener may further drop its interest depending on the results provided to it.
                ((DTCloseReplyListener)replyListener).closeReply(this, false);
            }
            // Close replies stop here and are never forwarded to the occupant's listeners.
            return;
        }
        else if (DTProperty.APPROVE_CLOSE.toString().equals(event.getPropertyName())) {
            Object replyListener = event.getNewValue();
            // See the VETO_CLOSE case above.
            if (replyListener == fCloseReplyListener && replyListener != null) {
                fCloseReplyListener = null;
                // The listener may further drop its interest depending on the results provided to it.
                ((DTCloseReplyListener)replyListener).closeReply(this, true);
            }
            return;
        }
        else if (DTProperty.DEFER_CLOSE.toString().equals(event.getPropertyName())) {
            // A later veto or approval will settle the pending close.
            return;
        }

        // Forward all other property changes to this occupant's listeners.
        forwardPropertyChange(new PropertyChangeEvent(this,
                                                      event.getPropertyName(),
                                                      event.getOldValue(),
                                                      event.getNewValue()));
    }

    /**
     * Forward the property change to the real listeners.
     */
    protected void forwardPropertyChange(PropertyChangeEvent event) {
        if (fPropertyListeners == null) {
            return;
        }

        // Send this change to our real listeners.
        // Note: This iterator is over a copy of the listeners.
        PropertyChangeListener[] listenerArray = new PropertyChangeListener[fPropertyListeners.size()];
        // Listeners are notified from a snapshot, so a listener may add or remove listeners while
        // it handles the event. A listener removed earlier in this dispatch is skipped by the
        // indexOf check. A listener added during the dispatch does not get this event.
        fPropertyListeners.toArray(listenerArray);
        for (PropertyChangeListener listener : listenerArray) {
            // Only notify the listener if it is still registered.
            if (fPropertyListeners.indexOf(listener) != -1) {
                listener.propertyChange(event);
            }
        }
    }

    //===== inner classes

    /** Listens to the visibility of the internal frame managing the occupant. **/
    private class InternalFrameVisibilityListener extends ComponentAdapter {

        /** Forward notification that the internal frame is being shown. **/
        public void componentShown(ComponentEvent event) {
            // Showing and hiding the internal frame are reported as IN_FRONT changes with fixed
            // old and new values.
            forwardPropertyChange(new PropertyChangeEvent(DTOccupant.this,
                                                          IN_FRONT_PROPERTY,
                                                          false,
                                                          true));
        }

        /** Forward notification that the internal frame is being hidden. **/
        public void componentHidden(ComponentEvent event) {
            forwardPropertyChange(new PropertyChangeEvent(DTOccupant.this,
                                                          IN_FRONT_PROPERTY,
                                                          true,
                                                          false));
        }
    }

    /**
     * There is one entry per tool bar key, created by getToolBars or getToolBarInfo, and its
     * fields are filled lazily.
     */
    protected class ToolBarData {
        /** The text label associated with the toolbar with this key
         */
        String iLabel; 
        /** The DTToolBarInfo associated with this key
         */
        DTToolBarInfo iInfo; 

        /** The DTToolBarConfiguration associated with this key
         */
        DTToolBarConfiguration iConfig;

        /** The JToolBar associated with this key
         */
        JToolBar iToolBar;

    }

    //////////////////////////////////////////////////////////////////////
    //
    // Actions
    //
    //////////////////////////////////////////////////////////////////////

    //===== MJAbstractAction for above

    /** Provides the basis for performing an action on an occupant. */
    protected abstract class OccupantAction extends MJAbstractAction {
        /** The resource for this action. */
        String iResourceKey;

        OccupantAction(String resourceKey) {
            // A null resource key means the action gets no formatted label here; subclasses that
            // pass null set their own name from the title. The title comes from
            // getConstrainedTitle, which subclasses may override.
            iResourceKey = resourceKey;

            // Actions with a resource key get a label built from the title.
            if (iResourceKey != null) {
                // Create a text-label for this action.
                String longTitle = createLabel(getConstrainedTitle());
                setName(longTitle);
            }
        }

        /** Update the action name. */
        void updateName(String name) {
            // Actions with a resource key get a label built from the title.
            if (iResourceKey != null) {
                String longTitle = createLabel(name);
                setName(longTitle);
            }
        }

        String createLabel(String name) {
            // Create a text-label for this action.
            Object[] formatArgs = {name};
            // iResourceKey must be non-null here, and the resource string receives the name as
            // argument 0.
            return MessageFormat.format(getDesktop().getString(iResourceKey), formatArgs);
        }

        /** Notification of a possible location change. */
        void locationChanged(DTLocation oldLocation, DTLocation newLocation) {
        }

        /** Notification of a possible property change. */
        void propertyChange(PropertyChangeEvent event) {
            // Both TITLE and SHORT_TITLE changes rebuild the label, but from getConstrainedTitle
            // rather than from the event value.
            if (DTProperty.TITLE.toString().equals(event.getPropertyName()) ||
                DTClientProperty.SHORT_TITLE.toString().equals(event.getPropertyName())) {
                updateName(getConstrainedTitle());
            }
        }
    }

    /** Provides an open action on title changes. */
    abstract class OpenAction extends OccupantAction {
        /** The basic open action. */
        public OpenAction() {
            super(null);

            // Set the long text version of this name.
            setName(getConstrainedTitle());

            // Set the name so unit-tests can easily find this menu item.
            setComponentName("Open" + DTOccupant.this.getName());
        }

        /** Set the name based on the given constrained name. */
        void updateName(String name) {
            // The passed name is ignored and the constrained title is always used, since this
            // action has no resource key to format.
            setName(getConstrainedTitle());
        }
    }

    /** Provides a close action on title changes. */
    abstract class CloseAction extends OccupantAction {
        /** The basic title bar close action. */
        public CloseAction() {
            // The action starts enabled according to permitUserClose, which is false while the
            // layout is locked. After that, only PERMIT_USER_CLOSE events change it.
            super("menuitem.CloseThis");

            // Set the name so unit-tests can easily find this menu item.
            setComponentName("Close" + DTOccupant.this.getName());

            // Set the icon for this action.
            putValue(SMALL_ICON, DTIcon.CLOSE.getIcon());

            // Enable this action according to whether the user is permitted to close this occupant directly.
            setEnabled(permitUserClose());
        }

        /** Notification of a possible property change. */
        void propertyChange(PropertyChangeEvent event) {
            // The base handler updates the label first. A PERMIT_USER_CLOSE event then sets
            // enabled from its new value, which is unboxed, so that value must be a non-null
            // Boolean.
            super.propertyChange(event);

            // Keep track of whether this occupant is permitted to close.
            if (DTProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName())) {
                // Set whether the occupant is permitted to close.
                setEnabled((Boolean) event.getNewValue());
            }
        }
    }

    /** Provides a dock action on title changes. */
    abstract class DockAction extends OccupantAction {
        /** The common dock action. */
        public DockAction() {
            super("menuitem.DockThis");

            // Set the key stroke.
            DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                                                                                "dock",
                                                                                this);

            // Set the text-label for this action.
            updateName(getConstrainedTitle());

            // Set the name so unit-tests can easily find this menu item.
            setComponentName("Dock" + DTOccupant.this.getName());

            // Set the icon for this action.
            putValue(SMALL_ICON, DTIcon.DOCK.getIcon());
        }
    }

    /** Provides an undock action on title changes. */
    abstract class UndockAction extends OccupantAction {
        /** The common undock action. */
        public UndockAction() {
            super("menuitem.UndockThis");

            // Set the key stroke.
            DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                                                                                "undock",
                                                                                this);

            // Set the text-label for this action.
            updateName(getConstrainedTitle());

            // Set the name so unit-tests can easily find this menu item.
            setComponentName("Undock" + DTOccupant.this.getName());

            // Set the icon for this action.
            putValue(SMALL_ICON, DTIcon.UNDOCK.getIcon());
        }
    }

    /** Provides a minimize/restore action on title changes. */
    abstract class MinimizeAction extends OccupantAction {
        int iEdge = SwingConstants.WEST;

        /** The common minimize action. */
        public MinimizeAction() {
            // The constructor calls locationChanged so the resource key, icon and label match the
            // current location before any notification arrives. iEdge is already WEST at that
            // point, because field initializers run right after the super call.
            super("menuitem.MinimizeThis");

            // Set the key stroke.
            DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                                                                                "minimize",
                                                                                this);

            // Let the action reflect the current location.
            locationChanged(null, getLocation());
        }

        /** Notification of a location change. */
        void locationChanged(DTLocation oldLocation, DTLocation newLocation) {
            // The resource key is switched before the label is built at the end, so the label
            // always matches the current mode, restore or minimize.
            DTNestedLocation sectionLocation = null;

            // Determine whether this action is for minimization or restoration.
            if (newLocation != null && newLocation.isMinimized()) {
                // Set the resource for this action.
                iResourceKey = "menuitem.RestoreThis";

                // Set the name so unit-tests can easily find this menu item.
                setComponentName("Restore");

                // Choose the icon for this action.
                putValue(SMALL_ICON, DTIcon.RESTORE_DOCKED.getIcon());
            }
            else {
                // Set the resource for this action.
                iResourceKey = "menuitem.MinimizeThis";

                // Set the name so unit-tests can easily find this menu item.
                setComponentName("Minimize" + DTOccupant.this.getName());

                // Choose the icon for this action.
                Icon newIcon = DTIcon.MINIMIZE.getIcon();

                // Use the nested location, or the last one when maximized in a border location.
                if (newLocation instanceof DTNestedLocation) {
                    sectionLocation = (DTNestedLocation) newLocation;
                }
                else if (newLocation instanceof DTBorderLocation && newLocation.isMaximized()) {
                    // For a maximized border location, the direction comes from the last nested
                    // location.
                    sectionLocation = getLastNestedLocation();
                }

                // When no nested location applies, iEdge keeps its previous value and the plain
                // minimize icon is used.
                if (sectionLocation != null) {
                    iEdge = sectionLocation.getDirection(0);

                    if (iEdge == 2) {
                        // Point west for this direction.
                        iEdge = SwingConstants.WEST;
                    }
                    else if (iEdge == SwingConstants.NORTH) {
                        // Point west if north, unless the next direction is east or west.
                        iEdge = SwingConstants.WEST;
                        // A north edge points west unless the path continues east or west. For
                        // example, a path of NORTH then EAST gives EAST and the minimize-to-east
                        // icon, while NORTH then SOUTH gives WEST.
                        if (sectionLocation.getPathLength() > 1) {
                            int childEdge = sectionLocation.getDirection(1);
                            if (childEdge == SwingConstants.EAST || childEdge == SwingConstants.WEST) {
                                iEdge = childEdge;
                            }
                        }
                    }

                    // Pick the icon based on the requested edge.
                    switch (iEdge) {
                        case SwingConstants.SOUTH: {
                            newIcon = DTIcon.MINIMIZE_TO_SOUTH.getIcon();
                            break;
                        }
                        case SwingConstants.NORTH: {
                            newIcon = DTIcon.MINIMIZE_TO_NORTH.getIcon();
                            break;
                        }
                        case SwingConstants.WEST: {
                            newIcon = DTIcon.MINIMIZE_TO_WEST.getIcon();
                            break;
                        }
                        case SwingConstants.EAST: {
                            newIcon = DTIcon.MINIMIZE_TO_EAST.getIcon();
                            break;
                        }
                        // Any other edge keeps the plain minimize icon.
                        default: {
                            break;
                        }
                    }
                }

                putValue(SMALL_ICON, newIcon);
            }

            // Create a text-label for this action.
            String longTitle = createLabel(getConstrainedTitle());
            setName(longTitle);
        }
    }

    /** Provides a maximize/restore action on title changes. */
    abstract class MaximizeAction extends OccupantAction {
        /** The common maximize action. */
        public MaximizeAction() {
            // As with minimize, calling locationChanged here sets the key, icon and label for the
            // current location, so a maximized occupant starts as a restore action.
            super("menuitem.MaximizeThis");

            // Set the key stroke.
            DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop",
                                                                                "maximize",
                                                                                this);

            // Let the action reflect the current location.
            locationChanged(null, getLocation());
        }

        /** Notification of a location change. */
        void locationChanged(DTLocation oldLocation, DTLocation newLocation) {
            // Determine whether this action is for maximization or restoration.
            if (newLocation != null && newLocation.isMaximized()) {
                // Set the resource for this action.
                iResourceKey = "menuitem.RestoreThis";

                // Set the name so unit-tests can easily find this menu item.
                setComponentName("Restore" + DTOccupant.this.getName());

                // Choose the icon for this action.
                putValue(SMALL_ICON, DTIcon.RESTORE_DOCKED.getIcon());
            }
            else {
                // Set the resource for this action.
                iResourceKey = "menuitem.MaximizeThis";

                // Set the name so unit-tests can easily find this menu item.
                setComponentName("Maximize" + DTOccupant.this.getName());

                // Choose the icon for this action.
                putValue(SMALL_ICON, DTIcon.MAXIMIZE.getIcon());
            }

            // Create a text-label for this action.
            String longTitle = createLabel(getConstrainedTitle());
            setName(longTitle);
        }
    }

    /** Provides a move action on title changes. */
    class MoveAction extends OccupantAction {
        /** The common move action. */
        public MoveAction() {
            // The action is enabled only while the current container allows moving this occupant
            // with keys. actionPerformed checks again against the current location, since the
            // location may have changed since the last notification.
            super("menuitem.MoveThis");

            // Set the name so unit-tests can easily find this menu item.
            setComponentName("Move" + DTOccupant.this.getName());

            // Set the icon for this action.
            putValue(SMALL_ICON, Desktop.MOVE_ICON);

            // Let the action reflect the current location.
            locationChanged(null, getLocation());
        }

        /** Notification of a location change. */
        void locationChanged(DTLocation oldLocation, DTLocation newLocation) {
            // Enable the action according to whether it can be performed.
            setEnabled(newLocation != null && newLocation.getContainer() != null && newLocation.getContainer().canMoveWithKeys(DTOccupant.this));
        }

        /** Performs the move action. */
        public void actionPerformed(ActionEvent event) {
            // Start the keyboard movement.
            if (fLocation != null && fLocation.getContainer() != null && fLocation.getContainer().canMoveWithKeys(DTOccupant.this)) {
                fLocation.getContainer().startKeyMove(DTOccupant.this);
            }
        }
    }

    /** Provides a resize action on title changes. */
    class ResizeAction extends OccupantAction {
        /** The common resize action. */
        public ResizeAction() {
            // The action is enabled only while the current container allows resizing this occupant
            // with keys. actionPerformed checks again against the current location before
            // starting.
            super("menuitem.ResizeThis");

            // Set the name so unit-tests can easily find this menu item.
            setComponentName("Resize" + DTOccupant.this.getName());

            // Set the icon for this action.
            putValue(SMALL_ICON, DTIcon.RESIZE.getIcon());

            // Let the action reflect the current location.
            locationChanged(null, getLocation());
        }

        /** Notification of a location change. */
        void locationChanged(DTLocation oldLocation, DTLocation newLocation) {
            // Enable the action according to whether it can be performed.
            setEnabled(newLocation != null && newLocation.getContainer() != null && newLocation.getContainer().canResizeWithKeys(DTOccupant.this));
        }

        /** Performs the resize action. */
        public void actionPerformed(ActionEvent event) {
            // Start the keyboard resizing.
            if (fLocation != null && fLocation.getContainer() != null && fLocation.getContainer().canResizeWithKeys(DTOccupant.this)) {
                fLocation.getContainer().startKeyResize(DTOccupant.this);
            }
        }
    }

    /** Provides a select action on title changes. */
    abstract class SelectAction extends OccupantAction {
        /** The common select action. */
        public SelectAction() {
            // Select is enabled only while the occupant has a location.
            super(null);

            // Set the long text version of this name.
            setName(getConstrainedTitle());

            // Set the name so unit-tests can easily find this menu item.
            setComponentName("Select" + DTOccupant.this.getName());

            // Let the action reflect the current displaying state.
            setEnabled(isShowing());
        }

        /** Set the name based on the given constrained name. */
        void updateName(String name) {
            setName(getConstrainedTitle());
        }

        /** Notification of a location change. */
        void locationChanged(DTLocation oldLocation, DTLocation newLocation) {
            // Let the action reflect the current displaying state.
            setEnabled(newLocation != null);
        }
    }

    /** Provides a toggle action on title changes. */
    abstract class ToggleAction extends OccupantAction {
        /** The common toggle action. */
        public ToggleAction() {
            // The toggle is selected while the occupant is showing. When hidden it stays enabled
            // so it can open the occupant; when showing it is enabled only if closing is
            // permitted. In locationChanged, isShowing already reflects the new location, because
            // setLocation assigns fLocation before notifying.
            super(null);

            // Set the long text version of this name.
            setName(getConstrainedTitle());

            // Set the name so unit-tests can easily find this menu item.
            setComponentName("Toggle" + DTOccupant.this.getName());

            // Let the action reflect the current displaying state.
            setSelected(isShowing());

            // Prevent users from accidently closing permanent items (e.g., command history).
            setEnabled(!isShowing() || permitUserClose());
        }

        /** Set the name based on the given constrained name. */
        void updateName(String name) {
            setName(getConstrainedTitle());
        }

        /** Notification of a location change. */
        void locationChanged(DTLocation oldLocation, DTLocation newLocation) {
            // Let the action reflect the current displaying state.
            setSelected(newLocation != null);

            // Prevent users from accidently closing permanent items (e.g., command history).
            setEnabled(!isShowing() || permitUserClose());
        }

        /** Notification of a possible property change. */
        void propertyChange(PropertyChangeEvent event) {
            super.propertyChange(event);

            // Keep track of whether this occupant is permitted to close.
            if (DTProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName())) {
                // Set whether the occupant is permitted to close.
                setEnabled((Boolean)event.getNewValue());
            }
        }
    }

    private static final List<String> emptyListOfStrings = Collections.emptyList();
    /**
     * This is a sentinel stored in ToolBarData.iConfig to mean "no saved configuration". It is
     * compared by identity and never handed out.
     */
    private static final DTToolBarConfiguration NULL_CONFIG = new DTToolBarConfiguration(emptyListOfStrings);

    // Strings from the configuration file.
    protected static final String NAME_ATTRIBUTE = "Name";
    protected static final String TITLE_ATTRIBUTE = "Title";
    protected static final String TITLE_RESOURCE_ATTRIBUTE = "TitleResource";
    protected static final String GUEST_ATTRIBUTE = "Guest";
    protected static final String YES_VALUE = "yes";
    protected static final String NO_VALUE = "no";

    protected static final String SHOW_ATTRIBUTE = "Show";
    protected static final String DOCK_ATTRIBUTE = "Dock";
    protected static final String CONTEXT_ATTRIBUTE = "Context";

    protected static final String DOCKED_VALUE = "docked";
    protected static final String UNDOCKED_VALUE = "undocked";
    protected static final String NESTED_VALUE = "nested";

    protected static final String SELECTION_ORDER_ATTRIBUTE = "SelectionOrder";

    public String getToolBarLabel(String key) {
        // The key must already be in fToolBarDataMap. An explicit iLabel wins over the info's
        // label, and the result is null when neither exists.
        ToolBarData toolBarData = fToolBarDataMap.get(key);

        if (toolBarData.iLabel != null) {
            return toolBarData.iLabel;
        }

        if (toolBarData.iInfo != null) {
            return toolBarData.iInfo.getLabel();
        }

        return null;
    }

    public DTToolBarInfo getToolBarInfo(String key) {
        ToolBarData toolBarData = fToolBarDataMap.get(key);

        // A missing info is filled by loading every info in the TOOL_BAR property, creating and
        // registering entries for keys not seen yet. If the requested key is not among them, the
        // result stays null.
        if (toolBarData.iInfo == null) {
            if (fPropertyProvider == null) {
                createPropertyProvider();
            }

            Object toolBarsObject = getProperty(DTProperty.TOOL_BAR);
            List<DTToolBarInfo> infos = new ArrayList<DTToolBarInfo>();
            if (toolBarsObject instanceof DTToolBarInfo) {
                infos.add((DTToolBarInfo) toolBarsObject);
            }
            else if (toolBarsObject instanceof DTToolBarInfo[]) {
                infos.addAll(Arrays.asList((DTToolBarInfo[]) toolBarsObject));
            }

            // Install/recall toolbar info, for items that have no hardcoded state directly.
            for (DTToolBarInfo toolBarInfo : infos) {
                ToolBarData tempToolBarData = fToolBarDataMap.get(toolBarInfo.getKey());
                if (tempToolBarData == null) {
                    tempToolBarData = new ToolBarData();
                    fToolBarDataMap.put(toolBarInfo.getKey(), tempToolBarData);
                    if (isSingleton()) {
                        fDesktop.getToolBarRegistry().register(toolBarInfo.getKey(), this);
                    }
                }
                tempToolBarData.iInfo = toolBarInfo;
            }
        }

        return toolBarData.iInfo;
    }

    public DTToolBarConfiguration getToolBarConfiguration(String key) {
        ToolBarData toolBarData = fToolBarDataMap.get(key);

        if (toolBarData == null) {
            // There is no tool bar information associated with this key.
            return null;
        }

        if (toolBarData.iConfig == null) {
            // The configuration is recalled at most once per key. A null result is replaced by
            // NULL_CONFIG so the recall is not retried, and callers still receive null.
            toolBarData.iConfig = DTToolBarUtilities.recallConfiguration(fDesktop, getToolBarInfo(key));
        }

        if (toolBarData.iConfig == null) {
            toolBarData.iConfig = NULL_CONFIG;
        }

        // A missing configuration is reported as null.
        return (toolBarData.iConfig == NULL_CONFIG) ? null : toolBarData.iConfig;
    }

    public void updateToolBars(String key, DTToolBarConfiguration toolBarConfig) {
        ToolBarData toolBarData = fToolBarDataMap.get(key);

        // The key must be in fToolBarDataMap and toolBarConfig must be non-null. A configuration
        // with no visible items only hides the tool bar; the stored and saved configurations stay
        // as they were.
        if (toolBarConfig.getVisibleItemKeys().size() == 0) {
            // There will no longer be any visible toolbar items, therefore it should be hidden.
            if (fInternalFrame != null) {
                fInternalFrame.getToolBarContainer().setToolBarVisible(key, toolBarData.iLabel, false);
            }
        }
        else {
            toolBarData.iConfig = toolBarConfig;

            if (toolBarData.iToolBar != null) {
                // An existing tool bar is updated in place from its info's tool set. A tool bar
                // not built yet picks up iConfig when getToolBars creates it.
                DTToolBarFactory.udpateToolBar(toolBarData.iToolBar, toolBarData.iInfo.getToolSet(), toolBarConfig, getUnderlyingPropertyProvider());
                toolBarData.iToolBar.revalidate();
                toolBarData.iToolBar.repaint();
            }

            // Only singletons save the configuration through the desktop.
            if (isSingleton()) {
                DTToolBarUtilities.saveConfiguration(fDesktop, toolBarData.iInfo, toolBarConfig);
            }
        }
    }
}

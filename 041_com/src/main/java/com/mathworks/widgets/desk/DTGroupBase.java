/*
 * Base for desktop group definitions that store their settings in a map from DTProperty keys to
 * values and report each change to property-change listeners. The protected setters are thin
 * wrappers. Each picks a key, turns booleans into Boolean values where needed, and calls
 * putGroupProperty. That method alone updates the map and fires the change event, named by the
 * key's toString(). Readers fetch values with getGroupProperty, which returns only what was put,
 * or null. The parent desktop reference is kept apart from the map.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public abstract class DTGroupBase implements DTGroupPropertyProvider {
    private Desktop fDesktop;
    /**
     * Change events carry this group as their source.
     */
    private PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);
    /**
     * Holds only properties that were put with a non-null value; an absent key reads back as null,
     * not as the key's default.
     */
    private HashMap<DTProperty, Object> fProperties = new HashMap(5);

    protected Desktop getParentDesktop() {
        return this.fDesktop;
    }

    protected void setParentDesktop(Desktop desktop) {
        this.fDesktop = desktop;
    }

    protected void setGroupName(String name) {
        DTProperty property = DTGroupProperty.NAME;
        this.putGroupProperty(property, name);
    }

    protected void setTitle(String title) {
        DTProperty property = DTGroupProperty.TITLE;
        this.putGroupProperty(property, title);
    }

    protected void setIcon(Icon icon) {
        DTProperty property = DTGroupProperty.ICON;
        this.putGroupProperty(property, icon);
    }

    protected void setSmallIcon(Icon icon) {
        DTProperty property = DTGroupProperty.SMALL_ICON;
        this.putGroupProperty(property, icon);
    }

    protected void setMenuBar(JMenuBar menuBar) {
        DTProperty property = DTGroupProperty.MENU_BAR;
        this.putGroupProperty(property, menuBar);
    }

    protected void setDontMergeMenu(boolean dontMerge) {
        DTProperty property = DTProperty.DONT_MERGE_MENU;
        // Booleans are stored as the shared Boolean.TRUE and Boolean.FALSE instances, which lets
        // putGroupProperty spot a repeated value by identity.
        this.putGroupProperty(property, dontMerge ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setToolBar(JToolBar toolBar) {
        DTProperty property = DTGroupProperty.TOOL_BAR;
        this.putGroupProperty(property, toolBar);
    }

    /**
     * setToolBar, setToolBars and setToolBarInfo all write TOOL_BAR, so the last call replaces the
     * others. The stored type depends on the call: one JToolBar, a JToolBar array or a
     * DTToolBarInfo array.
     */
    protected void setToolBars(JToolBar[] toolBars) {
        DTProperty property = DTGroupProperty.TOOL_BAR;
        this.putGroupProperty(property, toolBars);
    }

    protected void setToolBarInfo(DTToolBarInfo... infos) {
        DTProperty property = DTGroupProperty.TOOL_BAR;
        this.putGroupProperty(property, infos);
    }

    protected void setToolstripTabs(ToolstripTab... tabs) {
        // Keys from DTClientProperty and DTProperty share this one map, since it is keyed by
        // DTProperty.
        DTProperty property = DTClientProperty.TOOLSTRIP_TABS;
        this.putGroupProperty(property, tabs);
    }

    protected void setToolBarAlternative(JComponent component) {
        DTProperty property = DTProperty.TOOL_BAR_ALTERNATIVE;
        this.putGroupProperty(property, component);
    }

    protected void setOfferToolBarToggles(boolean offer) {
        DTProperty property = DTProperty.OFFER_TOOLBAR_TOGGLES;
        this.putGroupProperty(property, offer ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setStatusBar(MJStatusBar statusBar) {
        DTProperty property = DTGroupProperty.STATUS_BAR;
        this.putGroupProperty(property, statusBar);
    }

    protected void setContextActions(Action... actions) {
        DTProperty property = DTClientProperty.CONTEXT_ACTIONS;
        this.putGroupProperty(property, actions);
    }

    protected void setContextMenu(JMenu menu) {
        DTProperty property = DTProperty.CONTEXT_MENU;
        this.putGroupProperty(property, menu);
    }

    protected void setDropListener(DropTargetListener listener) {
        DTGroupProperty property = DTGroupProperty.DROP_LISTENER;
        this.putGroupProperty(property, listener);
    }

    protected void setDockable(boolean dockable) {
        DTProperty property = DTClientProperty.DOCKABLE;
        this.putGroupProperty(property, dockable ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Stores Boolean.TRUE. vetoClose(Object) writes the same key, so a later call of either form
     * replaces the earlier value.
     */
    protected void vetoClose() {
        DTProperty property = DTProperty.VETO_CLOSE;
        this.putGroupProperty(property, Boolean.TRUE);
    }

    protected void deferClose() {
        DTProperty property = DTProperty.DEFER_CLOSE;
        this.putGroupProperty(property, Boolean.TRUE);
    }

    protected void vetoClose(Object reason) {
        DTProperty property = DTProperty.VETO_CLOSE;
        // A null reason removes any veto already stored, through putGroupProperty's null handling.
        this.putGroupProperty(property, reason);
    }

    protected void approveClose(Object approval) {
        // A null approval likewise removes any stored APPROVE_CLOSE value.
        DTProperty property = DTProperty.APPROVE_CLOSE;
        this.putGroupProperty(property, approval);
    }

    protected void setNewAction(Action action) {
        DTGroupProperty property = DTGroupProperty.NEW_ACTION;
        this.putGroupProperty(property, action);
    }

    protected void setAllowToolBarRearrangement(boolean allow) {
        DTGroupProperty property = DTGroupProperty.ALLOW_TOOLBAR_REARRANGEMENT;
        this.putGroupProperty(property, allow ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setAppendDocumentTitle(boolean append) {
        DTGroupProperty property = DTGroupProperty.APPEND_DOCUMENT_TITLE;
        this.putGroupProperty(property, append ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setNeverReopenEmpty(boolean never) {
        // Only a true argument writes the policy. False leaves EMPTY_REOPEN_POLICY as it was and
        // does not restore the default. setReopenEvenIfEmpty writes the same key, so of the two,
        // the later true call wins.
        if (never) {
            DTGroupProperty property = DTGroupProperty.EMPTY_REOPEN_POLICY;
            Integer policy = DTGroupProperty.NEVER;
            this.putGroupProperty(property, policy);
        }

    }

    protected void setReopenEvenIfEmpty(boolean always) {
        if (always) {
            DTGroupProperty property = DTGroupProperty.EMPTY_REOPEN_POLICY;
            Integer policy = DTGroupProperty.ALWAYS;
            this.putGroupProperty(property, policy);
        }

    }

    protected void setCloseUponeEmpty(boolean close) {
        DTGroupProperty property = DTGroupProperty.CLOSE_UPON_EMPTY;
        this.putGroupProperty(property, close ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserClose(boolean permit) {
        DTProperty property = DTGroupProperty.PERMIT_USER_CLOSE;
        this.putGroupProperty(property, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserUndock(boolean permit) {
        DTProperty property = DTGroupProperty.PERMIT_USER_UNDOCK;
        this.putGroupProperty(property, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserMinimize(boolean permit) {
        DTProperty property = DTGroupProperty.PERMIT_USER_MINIMIZE;
        this.putGroupProperty(property, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserMaximize(boolean permit) {
        DTProperty property = DTGroupProperty.PERMIT_USER_MAXIMIZE;
        this.putGroupProperty(property, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setHideTitleWhenDocked(boolean hide) {
        DTProperty property = DTProperty.HIDE_TITLE_WHEN_DOCKED;
        this.putGroupProperty(property, hide ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setHideTitleWhenSolo(boolean hide) {
        DTProperty property = DTProperty.HIDE_TITLE_WHEN_SOLO;
        this.putGroupProperty(property, hide ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setHeavyweight(boolean heavyweight) {
        DTProperty property = DTProperty.HEAVYWEIGHT;
        this.putGroupProperty(property, heavyweight ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setAllowForcedClose(boolean allow) {
        DTProperty property = DTProperty.ALLOW_FORCED_CLOSE;
        this.putGroupProperty(property, allow ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setUndockedBounding(DTProperty.Bounding bounding) {
        DTProperty property = DTProperty.UNDOCKED_BOUNDING;
        this.putGroupProperty(property, bounding);
    }

    protected void setPermitUserTile(boolean permit) {
        DTGroupProperty property = DTGroupProperty.PERMIT_USER_TILE;
        this.putGroupProperty(property, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitUserFloat(boolean permit) {
        DTGroupProperty property = DTGroupProperty.PERMIT_USER_FLOAT;
        this.putGroupProperty(property, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setPermitDocumentBarHide(boolean permit) {
        DTGroupProperty property = DTGroupProperty.PERMIT_DOCUMENT_BAR_HIDE;
        this.putGroupProperty(property, permit ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setIsGuest(boolean guest) {
        DTProperty property = DTGroupProperty.GUEST;
        this.putGroupProperty(property, guest ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setIsSessionGuest(boolean guest) {
        DTProperty property = DTGroupProperty.SESSION_GUEST;
        this.putGroupProperty(property, guest ? Boolean.TRUE : Boolean.FALSE);
    }

    protected void setShowSingleEntryDocumentBar(boolean show) {
        DTGroupProperty property = DTGroupProperty.SHOW_SINGLE_ENTRY_DOCUMENT_BAR;
        // The boolean is autoboxed here, which also yields the shared Boolean.TRUE or
        // Boolean.FALSE instance, so the stored values match those of the setters that use an
        // explicit conditional.
        this.putGroupProperty(property, show);
    }

    protected void setEliminateEmptyTileUponClose(boolean eliminate) {
        DTGroupProperty property = DTGroupProperty.ELIMINATE_EMPTY_TILE_UPON_CLOSE;
        this.putGroupProperty(property, eliminate);
    }

    protected void setSweepEmptyTiles(boolean sweep) {
        DTGroupProperty property = DTGroupProperty.SWEEP_EMPTY_TILES;
        this.putGroupProperty(property, sweep);
    }

    protected void setDocumentBarOrderingComparator(Comparator<Component> comparator) {
        DTGroupProperty property = DTGroupProperty.DOCUMENT_BAR_ORDERING_COMAPARATOR;
        this.putGroupProperty(property, comparator);
    }

    protected void setWillSupplyToolstripTabs(boolean willSupply) {
        DTGroupProperty property = DTGroupProperty.WILL_SUPPLY_TOOLSTRIP_TABS;
        this.putGroupProperty(property, willSupply);
        // Also records that the choice was made explicitly, even when willSupply equals the key's
        // TRUE default. Readers can then tell an explicit setting from an absent one. Nothing here
        // ever clears this marker.
        DTGroupProperty explicitProperty = DTGroupProperty.WILL_SUPPLY_TOOLSTRIP_TABS_SET_EXPLICITLY;
        this.putGroupProperty(explicitProperty, true);
    }

    protected void setAlwaysShowToolstrip(boolean alwaysShow) {
        DTGroupProperty property = DTGroupProperty.ALWAYS_SHOW_TOOLSTRIP;
        this.putGroupProperty(property, alwaysShow);
    }

    protected void setAcceptDefaultViewTab(boolean accept) {
        DTGroupProperty property = DTGroupProperty.ACCEPT_DEFAULT_VIEW_TAB;
        this.putGroupProperty(property, accept);
    }

    protected void setPlaceToolBarsWithDocumentBar(boolean place) {
        DTGroupProperty property = DTGroupProperty.PLACE_TOOLBARS_WITH_DOCUMENT_BAR;
        this.putGroupProperty(property, place);
    }

    protected void setQuickAccessToolBarFilter(Predicate<TSToolPath> predicate) {
        DTGroupProperty property = DTGroupProperty.QUICK_ACCESS_TOOL_BAR_FILTER;
        this.putGroupProperty(property, predicate);
    }

    protected void enableUsageDataCollection(String product, String scope) {
        // Passes an empty prefix array, which is non-null and so is stored;
        // USER_CONTENT_ID_PREFIXES is present after either overload.
        this.enableUsageDataCollection(product, scope, new String[0]);
    }

    protected void enableUsageDataCollection(String product, String scope, String[] prefixes) {
        // The three puts fire three separate events, in the order product, scope, prefixes. A null
        // product or scope removes that entry.
        this.putGroupProperty(DTProperty.USAGE_DATA_PRODUCT, product);
        this.putGroupProperty(DTProperty.USAGE_DATA_SCOPE, scope);
        this.putGroupProperty(DTProperty.USER_CONTENT_ID_PREFIXES, prefixes);
    }

    public void putGroupProperty(DTProperty property, Object value) {
        // The previous value is read first so the event can report it.
        Object oldValue = this.fProperties.get(property);
        if (value != null) {
            this.fProperties.put(property, value);
        } else {
            // A null value means remove. If nothing was stored there is no change, so it returns
            // without firing.
            if (oldValue == null) {
                return;
            }

            this.fProperties.remove(property);
        }

        // PropertyChangeSupport does not fire when old and new are equal and both non-null.
        // Clearing oldValue when the very same object is put again forces the event. Example:
        // setDockable(true) twice puts Boolean.TRUE over Boolean.TRUE, oldValue becomes null, and
        // listeners get null to TRUE. Two equal but distinct objects, such as two equal title
        // Strings, still compare equal, and no event fires.
        if (oldValue == value) {
            oldValue = null;
        }

        // Listeners must match on the string from property.toString(), not on the DTProperty
        // object.
        this.fChangeSupport.firePropertyChange(property.toString(), oldValue, value);
    }

    public Object getGroupProperty(DTProperty property) {
        // Returns the stored value only; no default is applied for absent keys.
        return this.fProperties.get(property);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // A listener added here receives events for every property; there is no per-property
        // registration.
        this.fChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.fChangeSupport.removePropertyChangeListener(listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return this.fChangeSupport.getPropertyChangeListeners();
    }
}

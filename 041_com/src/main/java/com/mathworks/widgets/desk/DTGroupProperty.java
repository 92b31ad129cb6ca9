/*
 * Declares the group-level property keys, each a DTProperty with a name and an optional default
 * value. Each key built here registers itself in sGroupPropertyList, which starts as a copy of the
 * general DTProperty list. getGroupPropertyList therefore yields the base keys followed by the
 * group keys in creation order. The Integer constants are the values used for EMPTY_REOPEN_POLICY,
 * and IGNORE_ALL_DROPS is a ready-made listener to store under DROP_LISTENER.
 */
package com.mathworks.widgets.desk;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DTGroupProperty extends DTProperty {
    private DTGroupProperty(String name) {
        // Builds a key whose default is null.
        this(name, (Object)null);
    }

    private DTGroupProperty(String name, Object defaultValue) {
        super(name, defaultValue);
        // Registration happens in the constructor, so the list must exist before the first key is
        // built.
        sGroupPropertyList.add(this);
    }

    /**
     * Static initializers run top to bottom, so this list is ready when DROP_LISTENER's
     * constructor calls add. Placed below the key fields, it would still be null during those
     * constructor calls.
     */
    private static List<DTProperty> sGroupPropertyList = new ArrayList(getPropertyList());

    static List<DTProperty> getGroupPropertyList() {
        // A read-only view over the live list; callers cannot add keys through it.
        return Collections.unmodifiableList(sGroupPropertyList);
    }

    public static final DTGroupProperty DROP_LISTENER = new DTGroupProperty("Drop Listener");
    public static final DTGroupProperty NEW_ACTION = new DTGroupProperty("New Action");
    public static final DTGroupProperty ALLOW_TOOLBAR_REARRANGEMENT = new DTGroupProperty("Allow Toolbar Rearrangement", Boolean.FALSE);
    public static final DTGroupProperty APPEND_DOCUMENT_TITLE = new DTGroupProperty("AppendDocumentTitle", Boolean.TRUE);
    /**
     * Autoboxing caches Integer values from 1 to 3, so repeated puts of one policy pass the same
     * instance, and putGroupProperty sees it as identical.
     */
    public static final Integer ALWAYS = 1;
    public static final Integer IF_WAS_EMPTY = 2;
    public static final Integer NEVER = 3;
    public static final DTGroupProperty EMPTY_REOPEN_POLICY;
    public static final DTGroupProperty CLOSE_UPON_EMPTY;
    public static final DTGroupProperty PERMIT_USER_TILE;
    public static final DTGroupProperty PERMIT_USER_FLOAT;
    public static final DTGroupProperty PERMIT_DOCUMENT_BAR_HIDE;
    public static final DTGroupProperty SHOW_SINGLE_ENTRY_DOCUMENT_BAR;
    public static final DTGroupProperty DOCUMENT_BAR_ORDERING_COMAPARATOR;
    public static final DTGroupProperty ELIMINATE_EMPTY_TILE_UPON_CLOSE;
    public static final DTGroupProperty SWEEP_EMPTY_TILES;
    public static final DTGroupProperty WILL_SUPPLY_TOOLSTRIP_TABS;
    /**
     * Package-private marker that DTGroupBase.setWillSupplyToolstripTabs sets to true next to
     * WILL_SUPPLY_TOOLSTRIP_TABS.
     */
    static final DTGroupProperty WILL_SUPPLY_TOOLSTRIP_TABS_SET_EXPLICITLY;
    public static final DTGroupProperty ALWAYS_SHOW_TOOLSTRIP;
    public static final DTGroupProperty ACCEPT_DEFAULT_VIEW_TAB;
    public static final DTGroupProperty PLACE_TOOLBARS_WITH_DOCUMENT_BAR;
    public static final DTGroupProperty QUICK_ACCESS_TOOL_BAR_FILTER;
    public static final DTGroupProperty LEGACY_TOOLSTRIP_TAB_TITLE;
    public static DropTargetListener IGNORE_ALL_DROPS;

    static {
        // Default is IF_WAS_EMPTY, which is already assigned at this point because its field
        // initializer comes earlier in the text.
        EMPTY_REOPEN_POLICY = new DTGroupProperty("Empty Reopen Policy", IF_WAS_EMPTY);
        CLOSE_UPON_EMPTY = new DTGroupProperty("Close Upon Empty");
        PERMIT_USER_TILE = new DTGroupProperty("Permit User Tile", Boolean.TRUE);
        PERMIT_USER_FLOAT = new DTGroupProperty("Permit User Float", Boolean.TRUE);
        PERMIT_DOCUMENT_BAR_HIDE = new DTGroupProperty("PermitDocumentBarHide", Boolean.TRUE);
        SHOW_SINGLE_ENTRY_DOCUMENT_BAR = new DTGroupProperty("ShowSingleEntryDocumentBar", Boolean.TRUE);
        DOCUMENT_BAR_ORDERING_COMAPARATOR = new DTGroupProperty("DocumentBarOrderingComparator");
        ELIMINATE_EMPTY_TILE_UPON_CLOSE = new DTGroupProperty("EliminateEmptyTileUponClose");
        SWEEP_EMPTY_TILES = new DTGroupProperty("ShowSingleEntryDocumentBar", Boolean.TRUE);
        WILL_SUPPLY_TOOLSTRIP_TABS = new DTGroupProperty("WillSupplyToolstripTabs", Boolean.TRUE);
        WILL_SUPPLY_TOOLSTRIP_TABS_SET_EXPLICITLY = new DTGroupProperty("WillSupplyToolstripTabsSetExplicitly", Boolean.FALSE);
        ALWAYS_SHOW_TOOLSTRIP = new DTGroupProperty("AlwaysShowToolstrip", Boolean.FALSE);
        ACCEPT_DEFAULT_VIEW_TAB = new DTGroupProperty("AcceptDefaultViewTab", Boolean.TRUE);
        PLACE_TOOLBARS_WITH_DOCUMENT_BAR = new DTGroupProperty("PlaceToolBarsWithDocumentBar", Boolean.FALSE);
        QUICK_ACCESS_TOOL_BAR_FILTER = new DTGroupProperty("QuickAccessToolBarFilter");
        LEGACY_TOOLSTRIP_TAB_TITLE = new DTGroupProperty("LegacyToolstripTabTitle");
        // Rejects each drag on enter and on every move over the target; the remaining callbacks do
        // nothing.
        IGNORE_ALL_DROPS = new DropTargetListener() {
            public void dragEnter(DropTargetDragEvent event) {
                event.rejectDrag();
            }

            public void dragOver(DropTargetDragEvent event) {
                event.rejectDrag();
            }

            public void dragExit(DropTargetEvent event) {
            }

            public void drop(DropTargetDropEvent event) {
            }

            public void dropActionChanged(DropTargetDragEvent event) {
            }
        };
    }
}

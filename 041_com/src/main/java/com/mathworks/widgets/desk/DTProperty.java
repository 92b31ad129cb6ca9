/*
 * Defines named property keys for desktop elements, each a constant instance with a name and an
 * optional default value. Equality and hashing use only the name, so any DTProperty with the same
 * name, such as one from a subclass, equals the constant. Constants built through the private list
 * constructors are appended to sPropertyList in declaration order while the class initializes, and
 * getPropertyList returns that list read-only. Constants built with the protected constructors,
 * such as DONT_MERGE_MENU, DOCKABLE and HEAVYWEIGHT, are left out of that list.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJStatusBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Named properties which can be associated with desktop elements.
 * Properties are compared by name; most of them carry a default value.
 */
public class DTProperty
{
    /**
     * The name is the whole identity used by equals, hashCode and toString.
     */
    private String fName;
    /**
     * Null for properties created without a default.
     */
    private Object fDefaultValue;
    
    /**
     * The protected constructors do not register the property, so subclass instances never appear
     * in getPropertyList.
     */
    protected DTProperty(String name) { this(name, null); }
    protected DTProperty(String name, Object defaultValue) {
        fName = name;
        fDefaultValue = defaultValue;
    }
    
    /**
     * Static initializers run in textual order, so this list must be declared above the constants;
     * otherwise their list.add calls would run before the list exists.
     */
    private static List<DTProperty> sPropertyList = new ArrayList<DTProperty>();
    /**
     * The property adds itself to the given list once its fields are set.
     */
    private DTProperty(List<DTProperty> list, String name) { this(name); list.add(this); }
    private DTProperty(List<DTProperty> list, String name, Object defaultValue) { this(name, defaultValue); list.add(this); }
    
    public String toString() { return fName; }
    Object getDefaultValue() { return fDefaultValue; }
    /**
     * Only the names are compared, so two properties named "Title" with different defaults are
     * equal.
     */
    public boolean equals(Object o) { return (o instanceof DTProperty) && (fName.equals(((DTProperty)o).fName)); }
    public int hashCode() { return fName.hashCode(); }
    
    /**
     * Get the <code>List</code> of defined <code>DTProperty</code> types.
     * @return an unmodifiable list of properties
     */
    static List<DTProperty> getPropertyList() {
        // The caller gets a read-only view backed by the live list, not a copy.
        return Collections.unmodifiableList(sPropertyList);
    }
    
    public static final DTProperty TITLE = new DTProperty(sPropertyList, "Title");
    public static final DTProperty NAME = new DTProperty(sPropertyList, "Name");
    public static final DTProperty ICON = new DTProperty(sPropertyList, "Icon");
    public static final DTProperty SMALL_ICON = new DTProperty(sPropertyList, "Small Icon");
    public static final DTProperty MENU_BAR = new DTProperty(sPropertyList, "Menu Bar");
    /**
     * Not registered in sPropertyList, so getPropertyList leaves it out; its default is false.
     */
    public static final DTProperty DONT_MERGE_MENU = new DTProperty("Dont Merge Menu", Boolean.FALSE);
    public static final DTProperty TOOL_BAR = new DTProperty(sPropertyList, "Tool Bar");
    public static final DTProperty TOOLSTRIP_TABS = new DTProperty(sPropertyList, "Toolstrip Tabs");
    public static final DTProperty TOOL_BAR_ALTERNATIVE = new DTProperty(sPropertyList, "Tool Bar Alternative");
    public static final DTProperty STATUS_BAR = new DTProperty(sPropertyList, "Status Bar");
    public static final DTProperty CONTEXT_ACTIONS = new DTProperty("Context Actions");
    public static final DTProperty CONTEXT_MENU = new DTProperty("Context Menu");
    public static final DTProperty VETO_CLOSE = new DTProperty("Veto Close");
    public static final DTProperty APPROVE_CLOSE = new DTProperty("Approve Close");
    public static final DTProperty DEFER_CLOSE = new DTProperty("Defer Close");
    public static final DTProperty ON_TOP_WHEN_UNDOCKED = new DTProperty(sPropertyList, "On Top When Undocked", Boolean.FALSE);
    public static final DTProperty ON_TOP_EVEN_IF_MAC = new DTProperty(sPropertyList, "On Top Even If Mac", Boolean.FALSE);
    public static final DTProperty DOCKABLE = new DTProperty("Dockable", Boolean.TRUE);
    public static final DTProperty PERMIT_USER_CLOSE = new DTProperty(sPropertyList, "Permit User Close", Boolean.TRUE);
    public static final DTProperty PERMIT_USER_UNDOCK = new DTProperty(sPropertyList, "Permit User Undock", Boolean.TRUE);
    public static final DTProperty PERMIT_USER_MOVE_CLIENT = new DTProperty(sPropertyList, "Permit User Move Client", Boolean.TRUE);
    public static final DTProperty PERMIT_USER_MINIMIZE = new DTProperty(sPropertyList, "Permit User Minimize", Boolean.TRUE);
    public static final DTProperty PERMIT_USER_MAXIMIZE = new DTProperty(sPropertyList, "Permit User Maximize", Boolean.TRUE);
    public static final DTProperty GUEST = new DTProperty(sPropertyList, "Guest", Boolean.FALSE);
    public static final DTProperty SESSION_GUEST = new DTProperty(sPropertyList, "Session Guest", Boolean.FALSE);
    public static final DTProperty OFFER_TOOLBAR_TOGGLES = new DTProperty("Offer Toolbar Toggles", Boolean.TRUE);
    public static final DTProperty HIDE_TITLE_WHEN_DOCKED = new DTProperty(sPropertyList, "Hide Title When Docked", Boolean.FALSE);
    public static final DTProperty HIDE_TITLE_WHEN_SOLO = new DTProperty(sPropertyList, "Hide Title When Solo", Boolean.FALSE);
    public static final DTProperty ALLOW_FORCED_CLOSE = new DTProperty(sPropertyList, "Allow Foreced Close", Boolean.TRUE);
    public static final DTProperty HEAVYWEIGHT = new DTProperty("Heavyweight", Boolean.FALSE);
    /**
     * This default is an enum constant rather than a Boolean.
     */
    public static final DTProperty UNDOCKED_BOUNDING = new DTProperty(sPropertyList, "Undocked Bounding", Bounding.PARTIALLY_VISIBLE);
    
    /**
     * Supplies the values used as UNDOCKED_BOUNDING's default.
     */
    public enum Bounding {
        NONE, PARTIALLY_VISIBLE
    }

    /**
     * These three properties have no default, so getDefaultValue returns null, and they are not
     * registered.
     */
    public static final DTProperty USAGE_DATA_PRODUCT = new DTProperty("UsageDataProduct");
    public static final DTProperty USAGE_DATA_SCOPE = new DTProperty("UsageDataScope");
    
    public static final DTProperty USER_CONTENT_ID_PREFIXES = new DTProperty("UserContentIdPrefixes");
    
    // Shared placeholder values for an empty status bar and an empty icon.
    public static final MJStatusBar NULL_STATUS_BAR = new MJStatusBar();
    public static final Icon NULL_ICON = new ImageIcon();
}

package com.mathworks.widgets.desk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The properties which clients of the Desktop may specify. Provides access
 * to bi-directional communication between clients and the Desktop.
 * <p>
 * For more about properties, see {@link DTProperty}.
 *
 */
public final class DTClientProperty extends DTProperty {
    // <editor-fold defaultstate="collapsed" desc="Fields / Access">
    // Must be initialized before the property constants below, whose constructors add to it.
    private static List<DTProperty> sClientPropertyList = new ArrayList<DTProperty>(getPropertyList());

    /**
     * Returns a read-only view of the live list, so later additions show through it. The list
     * holds the inherited base properties followed by every client property created so far.
     */
    static List<DTProperty> getClientPropertyList() {
        return Collections.unmodifiableList(sClientPropertyList);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Client Properties">
    public static final DTClientProperty SHORT_TITLE = new DTClientProperty("Short Title");

    /**
     * Boolean properties carry an explicit default value. Properties built with the one-argument
     * constructor get a null default.
     */
    public static final DTClientProperty MULTIPLE_INSTANCES = new DTClientProperty("Multiple Instances", Boolean.FALSE);

    public static final DTClientProperty GROUP = new DTClientProperty("Group");

    public static final DTClientProperty DONT_REOPEN = new DTClientProperty("Dont Reopen", Boolean.FALSE);

    /**
     * Declared with the base type DTProperty, so callers see it only as a DTProperty. It is still
     * registered in the client list like the others.
     */
    public static final DTProperty PERMIT_CLOSE_UPON_LAYOUT = new DTClientProperty("Permit Close Upon Layout", Boolean.TRUE);

    public static final DTClientProperty TITLE_TRIMMER = new DTClientProperty("Title Trimmer");

    public static final DTClientProperty WANT_TOP_SEPARATOR = new DTClientProperty("Want Top Separator");

    public static final DTClientProperty DEBUGGER_TO_FRONT = new DTClientProperty("EditorToFrontWhileDebugging", Boolean.FALSE);

    public static final DTClientProperty MAINTAIN_ASPECT_RATIO = new DTClientProperty("Maintain Aspect Ratio", Boolean.FALSE);

    public static final DTClientProperty WANT_ALL_CONTROL_KEYS = new DTClientProperty("Want All Control Keys");

    public static final DTClientProperty HONOR_PREFERRED_SIZE_WHEN_DOCKED = new DTClientProperty("Honor Preferred Size When Docked");

    public static final DTClientProperty APPENDS_ASTERISK_WHEN_DIRTY = new DTClientProperty("Appends Asterisk When Dirty", Boolean.FALSE);

    public static final DTClientProperty TITLE_CHANGE_HANDLER = new DTClientProperty("Title Change Handler");

    public static final DTClientProperty INFO_ICON = new DTClientProperty("Info Icon");

    public static final DTClientProperty INFO_TOOL_TIP = new DTClientProperty("Info Tool Tip");

    public static final DTClientProperty DOCKABLE_TEAR_OFF = new DTClientProperty("Dockable Tear Off", Boolean.FALSE);

    /** Property key for the anchored screen bounds during a tear-off operation */
    public static final DTClientProperty TEAR_OFF_ANCHORED_BOUNDS = new DTClientProperty("Tear Off Anchored Bounds");

    /** Property key for the anchored screen location during a tear-off operation */
    public static final DTClientProperty TEAR_OFF_ANCHOR_LOCATION = new DTClientProperty("Tear Off Anchor Location");

    public static final DTClientProperty PSEUDO_MODAL = new DTClientProperty("Pseudo Modal", Boolean.FALSE);

    public static final DTClientProperty PERMIT_USER_FULL_SCREEN = new DTClientProperty("Permit User Full Screen", Boolean.FALSE);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    @SuppressWarnings("unchecked")
    public DTClientProperty(String name) {
        // Every call registers another entry in the shared client list, even when the name is
        // already in use.
        this(name, null);
    }

    @SuppressWarnings("unchecked")
    private DTClientProperty(String name, Object defaultValue) {
        super(name, defaultValue);

        // Registration happens after the superclass constructor has run. Nothing ever removes
        // entries, so the list only grows.
        sClientPropertyList.add(this);
    }
    // </editor-fold>
}

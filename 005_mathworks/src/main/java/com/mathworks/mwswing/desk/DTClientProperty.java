package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJStatusBar;

/**
 * <code>DTClientProperty</code> represents keys used to store properties on
 * behalf of an underlying client.
 */
public class DTClientProperty {
    /**
     * Serves as the key's name in property change events. Every constant needs a distinct name,
     * because listeners tell properties apart by name.
     */
    protected String fName;
    
    //--[Constructors]---------------------------------------------------------
    
    /** Constructor is private. Use predefined constants instead. */
    private DTClientProperty(String name) {
        // The private constructor means only the constants below exist. Keys are plain objects
        // compared by identity, so a client property map matches only these exact instances.
        fName = name;
    }
    
    //--[Overrides]------------------------------------------------------------
    
    public String toString() {
        // JComponent uses the key's toString as the property change name. Listeners compare that
        // name with ==, so this must keep returning the stored instance rather than a new String.
        return fName;
    }
    
    //--[Predefined DTClientProperty objects]-------------------------------------
    
    /** Identifies the property that stores the client's title. */
    public static final DTClientProperty TITLE = new DTClientProperty("Title");
    
    /** Identifies the property that stores the client's short title. */
    public static final DTClientProperty SHORT_TITLE = new DTClientProperty("Short Title");
    
    /** Identifies the property that stores the client's icon. */
    public static final DTClientProperty ICON = new DTClientProperty("Icon");
    
    /** Identifies the property that stores a smaller version of the client's icon. */
    public static final DTClientProperty SMALL_ICON = new DTClientProperty("Small Icon");
    
    /** Identifies the property that stores the client's menu bar. */
    public static final DTClientProperty MENU_BAR = new DTClientProperty("Menu Bar");
    
    /** Identifies the property that stores the client's tool bar or tool bars. */
    public static final DTClientProperty TOOL_BAR = new DTClientProperty("Tool Bar");
    
    /** Identifies the property that stores the client's status bar. */
    public static final DTClientProperty STATUS_BAR = new DTClientProperty("Status Bar");
    
    /**
     * Identifies the property that specifies whether multiple
     * instances of the client may be opened.
     */
    public static final DTClientProperty MULTIPLE_INSTANCES = new DTClientProperty("Multiple Instances");
    
    /**
     * Identifies the property that stores the group name or group property
     * provider of the client.
     */
    public static final DTClientProperty GROUP = new DTClientProperty("Group");
    
    /** Identifies the property that specifies whether the client may be docked. */
    public static final DTClientProperty DOCKABLE = new DTClientProperty("Dockable");
    
    /**
     * Stores a boolean indicating whether a client should remain on top of
     * other frames when undocked.
     */
    public static final DTClientProperty ON_TOP_WHEN_UNDOCKED = new DTClientProperty("On Top When Undocked");
    
    /** Identifies the property used to veto closing the client. */
    public static final DTClientProperty VETO_CLOSE = new DTClientProperty("Veto Close");
    
    /** Identifies the property used to approve a deferred close of the client. */
    public static final DTClientProperty APPROVE_CLOSE = new DTClientProperty("Approve Close");
    
    /** Identifies the property used to defer closing the client. */
    public static final DTClientProperty DEFER_CLOSE = new DTClientProperty("Defer Close");
    
    /** Identifies the property that specifies whether the client should not be reopened. */
    public static final DTClientProperty DONT_REOPEN = new DTClientProperty("Dont Reopen");
    
    /**
     * Identifies the property that specifies that the client should not
     * merge its menu bar.
     */
    public static final DTClientProperty DONT_MERGE_MENU = new DTClientProperty("Dont Merge Menu");
    
    /**
     * Identifies the property that specifies the <code>StringTrimmer</code>
     * used to present the title of a client.
     */
    public static final DTClientProperty TITLE_TRIMMER = new DTClientProperty("Title Trimmer");
    
    /**
     * Identifies the property that specifies whether the client provides a heavyweight
     * component.
     */
    public static final DTClientProperty HEAVYWEIGHT = new DTClientProperty("Heavyweight");
    
    /**
     * Identifies the property that specifies whether the client's toolbar
     * container should offer toggles.
     */
    public static final DTClientProperty OFFER_TOOLBAR_TOGGLES = new DTClientProperty("Offer Toolbar Toggles");
    
    /**
     * Identifies the property that specifies whether the client wants a
     * separator at the top.
     */
    public static final DTClientProperty WANT_TOP_SEPARATOR = new DTClientProperty("Want Top Separator");
    
    /**
     * Identifies the property that specifies whether the client should be pulled to
     * the front while debugging.
     */
    public static final DTClientProperty DEBUGGER_TO_FRONT = new DTClientProperty("EditorToFrontWhileDebugging");
    
    /**
     * Identifies the property that specifies whether the client's contents should retain
     * their aspect ratio.
     */
    public static final DTClientProperty MAINTAIN_ASPECT_RATIO = new DTClientProperty("Maintain Aspect Ratio");
    
    /**
     * Identifies the property that specifies whether the user can close the
     * client's frame. When off, the title bar gets no close action.
     */
    public static final DTClientProperty PERMIT_USER_CLOSE = new DTClientProperty("Permit User Close");
    
    /**
     * Identifies the property that specifies whether the user can undock the
     * client's frame. When off, the title bar gets no undock action.
     */
    public static final DTClientProperty PERMIT_USER_UNDOCK = new DTClientProperty("Permit User Undock");

    /**
     * Identifies the property that specifies whether the client is a guest of the desktop,
     * present for one session only.
     */
    public static final DTClientProperty GUEST = new DTClientProperty("Guest");

    /**
     * Identifies the property that specifies whether restoring a layout may close the client.
     */
    public static final DTClientProperty PERMIT_CLOSE_UPON_LAYOUT = new DTClientProperty("Permit Close Upon Layout");
    //--[Special property values]----------------------------------------------
    
    /**
     * Provides a "dummy" status bar.
     */
    public static final MJStatusBar NULL_STATUS_BAR;
    
    static {
        // A single shared instance, created when the class loads. Being a Swing component, it can
        // sit in only one container at a time.
        NULL_STATUS_BAR = new MJStatusBar();
    }
    
}

package com.mathworks.mwswing.binding;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.InitializationHelper;
import com.mathworks.util.InitializeBeforeAccess;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Describes an action: its label, category, description, tooltip, icon and key bindings.
 */
public final class ActionData extends AbstractNamedUniqueID implements InitializeBeforeAccess, ActionDataID {
    /** Label to be used to identify the action to the user. */
    private final String fLabel;

    /** Path of folders that this action under a main category. */
    private final String fCategory;

    /** Long description of this action. */
    private final String fDescription;

    /** Tooltip to be used for the action. */
    private final String fTooltip;

    /** Base name of icon that will be used to represent the action. */
    private final String fIcon;

    /** Fully qualified resource location of the icon. */
    private final String fIconPackage;

    /** Describes the label that this action will be handled inside the preference panel. */
    private final String fPreferencePanelLabel;

    /** If true, the Preference Panel and Menu Editor will hide this action by default. */
    private final boolean fHidden;

    /**
     * Group of additional ActionDataID's that this ActionData is responsible for handling.
     */
    private final Set<String> fAlternateIDs = new HashSet<String>();

    /**
     * List of the raw key combinations that are unspecified.
     */
    private final List<KeyStrokeList> fUnspecifiedBindings = new LinkedList<KeyStrokeList>();

    /** Describes the bindings that are specific to a preset keybinding set. */
    private final Map<String, List<KeyStrokeList>> fKeyBindingsBySet = new HashMap<String, List<KeyStrokeList>>();

    /**
     * Helper used to check if this object is still mutable (i.e., the construction phase is finished).
     */
    private final InitializeBeforeAccess fInitializationHelper = new InitializationHelper();

    /** Singleton key bindings list that has nothing going for it. */
    private static final List<KeyStrokeList> EMPTY_LIST;
    static {
        // A shared immutable empty list. Storing it for a set means "explicitly no bindings",
        // which is different from having no entry at all. addDefaultSetBinding asserts against it
        // using equals.
        EMPTY_LIST = Collections.emptyList();
    }

    /**
     * Constructs a new action data item.
     * 
     * @param id
     *            ID for the action
     * @param label
     *            a unique name for action, used when displaying the action to the user
     * @param category
     *            the primary category for action, indicating the sub-directory for where the action will be found in the action
     *            repository
     * @param description
     *            the long description for the action. This should give the user some forewarning of what the action will do. Note that
     *            this parameter should not be null.
     * @param tooltip
     *            the tool tip to be used for the action when the action is shown in a menu
     * @param iconPath
     *            the path to the icon resource to be associated with this action
     * @param packageName
     *            the fully-qualified path to the icon resource to be associated with this action (if iconPath is null this parameter is
     *            ignored)
     * @param preferenceLabel
     *            this parameter is used to identify the preference panel child associated with the action.
     * @param hidden
     *            if true, the Preference Panel and Menu Editor will hide this action by default.
     */
    ActionData(final String id, final String label, final String category, final String description, final String tooltip,
            final String iconPath, final String packageName, final String preferenceLabel, final boolean hidden) {
        // The name is the label with its mnemonic removed. super must run first, because the
        // preference label fallback below reads getName().
        super(id, MJUtilities.exciseMnemonic(label));

        fLabel = label;
        assert fLabel != null : "Label cannot be null.";
        fCategory = category;
        assert fCategory != null : "Category cannot be null.";
        fDescription = description;
        assert fDescription != null : "Description cannot be null";

        // A null tooltip falls back to the label without its mnemonic, so the tooltip is never
        // null.
        fTooltip = (tooltip == null) ? MJUtilities.exciseMnemonic(fLabel) : tooltip;

        fIcon = iconPath;
        fIconPackage = packageName;
        // A null preference label falls back to the mnemonic-free name.
        fPreferencePanelLabel = (preferenceLabel == null) ? getName() : preferenceLabel;

        fHidden = hidden;

        // By default, we don't associate this action with any keystrokes.
        setNoBindingsForDefaultSet(DefaultKeyBindingSet.EMPTY);
    }

    /**
     * Adds a previously unspecified key binding for this action.
     * 
     * @param binding
     *            {@link KeyStrokeList} providing information on key strokes that are associated with this action
     */
    void addUnspecifiedBinding(final KeyStrokeList binding) {
        // All mutators fail with IllegalStateException once initializationFinished has been
        // called.
        checkMutable();
        KeyStrokeUtils.addAllBindingVariations(binding, fUnspecifiedBindings);
    }

    /**
     * This method states that the current action has no key bindings for a particular keymap. This is useful for the built-in keymaps
     * such as empty and default.
     * 
     * @param defaultSetID
     *            the set that will carry no key bindings.
     */
    void setNoBindingsForDefaultSet(final DefaultKeyBindingSetID defaultSetID) {
        checkMutable();
        // For a given set, this must come before any addDefaultSetBinding call. The constructor
        // already marks EMPTY this way, so calling it again for EMPTY, or adding EMPTY bindings,
        // trips the assertions.
        assert fKeyBindingsBySet.get(defaultSetID.getID()) == null : "Cannot call this method after addDefaultSetBinding has been called";
        fKeyBindingsBySet.put(defaultSetID.getID(), EMPTY_LIST);
    }

    /**
     * Adds another default set binding. The default keymap set that this binding is added to depends on <code>defaultSetID</code>.
     * 
     * @param defaultSetID
     *            the ID for the default keymap set for which this binding applies
     * @param binding
     *            {@link KeyStrokeList} providing information on key strokes that are associated with this action
     */
    void addDefaultSetBinding(final DefaultKeyBindingSetID defaultSetID, final KeyStrokeList binding) {
        checkMutable();
        assert binding != null : "Call setNoBindingsForDefaultSet to signify no keybindings for this set";

        // The list for a set is created on its first binding. Sets never touched have no entry and
        // fall back to the unspecified bindings in getBindings.
        List<KeyStrokeList> list = fKeyBindingsBySet.get(defaultSetID.getID());
        assert !EMPTY_LIST.equals(list);
        if (list == null) {
            list = new LinkedList<KeyStrokeList>();
            fKeyBindingsBySet.put(defaultSetID.getID(), list);
        }
        KeyStrokeUtils.addAllBindingVariations(binding, list);
    }

    /**
     * Add an alternate ID for a single keymap address. This will allow the keybinding manager responsible for this ActionData to
     * handle or assign an action to either the primary or secondary ID.
     * 
     * @param id
     *            an ID to a keybinding manager.
     */
    void addAlternateID(final String id) {
        // The null check runs before the mutability check, so a null id fails on the assertion
        // even after freezing.
        assert id != null : "Alternate ID, if specified, must be non-null.";
        checkMutable();
        fAlternateIDs.add(id);
    }

    /**
     * Returns the keybindings for this action, based on the default set supplied.
     * 
     * @param defaultSetID
     *            ID of the predefined keymap group, e.g. pre-defined sets, built-in default
     * @return an unmodifiable list of the keybindings for the input default set; the unspecified bindings if the set has none of its
     *         own
     * @throws IllegalStateException
     *             when called while this object is mutable
     */
    public List<KeyStrokeList> getBindings(final DefaultKeyBindingSetID defaultSetID) {
        // Only valid after initializationFinished. Reading while mutable throws
        // IllegalStateException.
        checkImmutable();
        List<KeyStrokeList> list = fKeyBindingsBySet.get(defaultSetID.getID());
        // No entry for the set means the unspecified bindings are used. A set marked by
        // setNoBindingsForDefaultSet returns an empty list and does not fall back.
        if (list == null) {
            list = fUnspecifiedBindings;
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns the short name or label associated with the object. This is not guaranteed to be unique. This is a user-visible string.
     * 
     * @return the short name or label associated with the object
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * Returns the category, in the form of an absolute pathname with components separated by '/'.
     * 
     * @return the category, using a '/' as the delimiter
     */
    public String getCategory() {
        return fCategory;
    }

    /**
     * Returns the long description associated with the object. This should give the user some forewarning of what the action will do.
     * 
     * @return the description associated with the object.
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * Returns the tooltip to be used for the action. This should be a unique string to help identify the action.
     * 
     * @return the tooltip to be used for the action
     */
    public String getTooltip() {
        return fTooltip;
    }

    /**
     * Returns the icon (in the form of a Icon object) to be associated with this action. Null will be returned if there isn't an icon
     * associated with this action.
     * 
     * @return the icon (in the form of a an ImageIcon object) to be associated with this action
     */
    public Icon getIcon() {
        ImageIcon result = null;

        // If there is no icon name, the result is null. If there is no package, the icon is looked
        // up among the common icons instead.
        if (fIcon != null) {
            if (fIconPackage == null) {
                result = IconEnumerationUtils.findCommonIcon(fIcon);
            } else {
                result = IconEnumerationUtils.findIcon(fIconPackage, fIcon);
            }
        }

        return result;
    }

    /**
     * Returns a base name of the icon to be associated with this action. Null will be returned if there isn't an icon associated with
     * this action.
     * 
     * @return the icon base name
     */
    public String getIconName() {
        return fIcon;
    }

    /**
     * Returns a user-visible label that will be used to represent this action inside the preference panel.
     * 
     * @return label that represents this action inside the preference panel
     */
    public String getPreferencePanelLabel() {
        return fPreferencePanelLabel;
    }

    /**
     * If true, the Preference Panel and Menu Editor module will hide this action by default.
     * 
     * @return true if the Preference Panel and Menu Editor module should hide this action by default.
     */
    public boolean isHidden() {
        return fHidden;
    }

    /**
     * Returns an set of IDs that is associated with this action, besides the one returned by getID() whose accelerators this action
     * also handles.
     * 
     * @return an unmodifiable set of alternate IDs, empty if there are no alternates
     */
    public Set<String> getAlternateIDs() {
        return Collections.unmodifiableSet(fAlternateIDs);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality uses the ID only. Both equals and hashCode throw while the object is mutable,
        // so it must be frozen before it goes into hashed collections.
        checkImmutable();
        boolean ans = false;

        if (!(obj instanceof ActionData)) {
            ans = false;
        } else {
            ans = ((ActionData) obj).getID().equals(getID());
        }

        return ans;
    }

    @Override
    public int hashCode() {
        checkImmutable();
        // For example, the result is 17 * 37 + id.hashCode(), that is 629 plus the ID's hash,
        // which keeps it consistent with the ID-only equals.
        int result = 17;
        result = (result * 37) + getID().hashCode();
        return result;

    }

    /**
     * Ends the construction phase. After this call, the mutators throw and the accessors become
     * usable.
     */
    public void initializationFinished() {
        fInitializationHelper.initializationFinished();
    }

    public void checkMutable() throws IllegalStateException {
        fInitializationHelper.checkMutable();
    }

    public void checkImmutable() throws IllegalStateException {
        fInitializationHelper.checkImmutable();
    }

    /**
     * Returns true if the specified ActionData objects are completely equivalent in all respects.
     * 
     * @return true if the specified ActionData objects are completely equivalent.
     * @throws IllegalStateException
     *             if a or b are mutable
     */
    static boolean areCompletelyEquivalent(final ActionData a, final ActionData b) {
        a.checkImmutable();
        b.checkImmutable();

        // Deep comparison, unlike equals. It covers the bindings per set, the alternate IDs, the
        // preference label and the hidden flag. getIcon performs a resource lookup on every call.
        boolean result = a.getID().equals(b.getID()) && a.getCategory().equals(b.getCategory())
                && a.getDescription().equals(b.getDescription())
                && (a.getIconName() == null ? b.getIconName() == null : a.getIconName().equals(b.getIconName()))
                && a.getLabel().equals(b.getLabel()) && a.getTooltip().equals(b.getTooltip())
                && a.fUnspecifiedBindings.equals(b.fUnspecifiedBindings)
                && a.fKeyBindingsBySet.equals(b.fKeyBindingsBySet)
                && (a.getAlternateIDs() == null && b.getAlternateIDs() == null || a.getAlternateIDs().equals(b.getAlternateIDs())
                        && a.getPreferencePanelLabel().equals(b.getPreferencePanelLabel()) && a.isHidden() == b.isHidden());

        return result;
    }
}

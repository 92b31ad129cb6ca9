package com.mathworks.matlab.api.explorer;

import javax.swing.Icon;

/**
 * Defines properties for an action that has potential to be used in the user
 * interface. Instances of this class are immutable. This class defines an action
 * and the {@link ActionProvider} returned by {@link FileSystem#getActionProviders} should
 * support the action by configuring it, for example, for menus, dynamic menus, toolbar buttons,
 * or key shortcuts.
 */
public final class ActionDefinition {
    /**
     * Every field is final and is assigned only by the seven-argument constructor, which makes
     * instances immutable. The Icon and MenuSection are held as the references given.
     */
    private final String id;
    private final boolean supportsKeyBinding;
    private final String toolbarId;
    private final String label;
    private final Icon icon;
    private final MenuSection menuSection;
    private final boolean globallyBound;

    /**
     * Create an action that supports key binding with no menu label and no icon. The label and icon
     * are expected to be provided through action configuration.
     *
     * @param id for the action that this definition defines.
     * @param supportsKeyBinding is true if this action should support a key binding
     */
    public ActionDefinition(String id, boolean supportsKeyBinding) {
        // No label is passed, so this throws IllegalArgumentException unless supportsKeyBinding is
        // true.
        this(id, supportsKeyBinding, null, null);
    }

    /**
     * Create an action that supports key binding as well as a requested menu label and has no
     * icon. If a menu item is eventually associated with this action it will display the menu item
     * label set here by default or the one set via {@link ActionConfiguration#setLabel}.
     *
     * @param id for the action that this definition defines.
     * @param supportsKeyBinding is true if this action should support a key binding
     * @param label to use for the menu item. When this value is null, the menu item
     * label must be specified in {@link ActionConfiguration#setLabel} before this definition
     * can be used with a menu.
     */
    public ActionDefinition(String id, boolean supportsKeyBinding, String label) {
        // The section is null, so the action appears on no menu unless
        // ActionConfiguration.setSection is used. The label may be null only when
        // supportsKeyBinding is true.
        this(id, supportsKeyBinding, null, label);
    }

    /**
     * Create an action with a requested menu label and {@link MenuSection} but has no key
     * bindings or icon. If a menu item is eventually associated with this action it will display
     * the menu item label set here by default or the one set via
     * {@link ActionConfiguration#setLabel}.
     *
     * @param id for the action that this definition defines.
     * @param section which groups the action to which this definition is associated. May be null
     * which means this action will not appear on a menu by default, however
     * {@link ActionConfiguration#setSection} can be used.
     * @param label to use for the menu item. When this value is null, the menu item
     * label must be specified in {@link ActionConfiguration#setLabel} before this definition can be
     * used with a menu.
     */
    public ActionDefinition(String id, MenuSection section, String label) {
        // Key binding is off here, so a null label is rejected with IllegalArgumentException.
        this(id, section, label, null, null);
    }

    /**
     * Create an action with a requested menu label and {@link MenuSection} but has no key
     * bindings. If a menu item or a toolbar button is eventually associated with this action it
     * will display the menu item label set here by default or the one set via
     * {@link ActionConfiguration#setLabel}.
     *
     * @param id for the action that this definition defines.
     * @param section where the action appears by default; can be null
     * @param label to use for a menu item or toolbar button.
     * @param icon to use on the toolbar; can be null
     * @param toolbarId to use for the toolbar; can be null
     */
    public ActionDefinition(String id, MenuSection section, String label, Icon icon, String toolbarId) {
        // Key binding is always off here, so the label is mandatory. A null toolbarId falls back
        // to the action id.
        this(id, false, section, label, icon, toolbarId);
    }

    /**
     * Create an action that supports key bindings with a requested menu label and
     * {@link MenuSection} but no icon. If a menu item is eventually associated with this action it
     * will display the menu item label set here by default or the one set via
     * {@link ActionConfiguration#setLabel}.
     *
     * @param id for the action that this definition defines.
     * @param supportsKeyBinding is true if this action should support a key binding
     * @param section where the action appears by default; can be null
     * @param label to use for a menu item.
     */
    public ActionDefinition(String id, boolean supportsKeyBinding, MenuSection section, String label) {
        // No icon, and the toolbar id becomes the action id. The action is not globally bound.
        this(id, supportsKeyBinding, section, label, null, null);
    }

    /**
     * Create an action that supports key bindings with a requested menu label and
     * {@link MenuSection} but no icon. If a menu item is eventually associated with this action it
     * will display the menu item label set here by default or the one set via
     * {@link ActionConfiguration#setLabel}.
     *
     * @param id for the action that this definition defines.
     * @param supportsKeyBinding is true if this action should support a key binding
     * @param section where the action appears by default; can be null
     * @param globallyBound is true if this action should be triggered whether or not any particular
     * Explorer component is focused
     */
    public ActionDefinition(String id, boolean supportsKeyBinding, MenuSection section, String label, boolean globallyBound) {
        // Passing globallyBound true with supportsKeyBinding false throws. A null label is
        // accepted only when supportsKeyBinding is true.
        this(id, supportsKeyBinding, section, label, null, null, globallyBound);
    }

    /**
     * Create an action with a requested menu label and {@link MenuSection} but has no key
     * bindings or icon. If a menu item is eventually associated with this action it will display
     * the menu item label set here by default or the one set via
     * {@link ActionConfiguration#setLabel}.
     *
     * @param id for the action that this definition defines.
     * @param section where the action appears by default; can be null
     * @param label to use for a menu item.
     * @param icon which will be used if the source associates a toolbar button with this action
     */
    public ActionDefinition(String id, MenuSection section, String label, Icon icon) {
        // Key binding is off, so the label must not be null. The toolbar id becomes the action id.
        this(id, false, section, label, icon, null);
    }

    /**
     * @param id for the action that this definition defines.
     * @param supportsKeyBinding is true if this action should support a key binding
     * @param section for the menu item
     * @param label to use for the menu item. When this value is null, the menu item
     * label must be specified in {@link ActionConfiguration#setLabel} before this definition
     * can be used with a menu.
     * @param icon to use if the action is associated with a toolbar button
     * @param toolbarId identifier for the toolbar button. If this value is null, the action ID
     * is used.
     */
    public ActionDefinition(String id, boolean supportsKeyBinding, MenuSection section, String label,
            Icon icon, String toolbarId) {
        // Defaults to not globally bound, so this overload never fails the global-binding check.
        this(id, supportsKeyBinding, section, label, icon, toolbarId, false);
    }

    /**
     * @param id for the action that this definition defines.
     * @param supportsKeyBinding is true if this action should support a key binding
     * @param section for the menu item
     * @param label to use for the menu item. When this value is null, the menu item
     * label must be specified in {@link ActionConfiguration#setLabel} before this definition
     * can be used with a menu.
     * @param icon to use if the action is associated with a toolbar button
     * @param toolbarId identifier for the toolbar button. If this value is null, the action ID
     * is used.
     * @param globallyBound is true if this action should be triggered whether or not any particular
     * Explorer component is focused
     */
    public ActionDefinition(String id, boolean supportsKeyBinding, MenuSection section, String label,
            Icon icon, String toolbarId, boolean globallyBound) {
        // All checks run before any field is assigned, so a rejected definition never exists. They
        // run in this order: id first, then label, then global binding.
        if (id == null) {
            throw new IllegalArgumentException("The ID cannot be null.");
        }
        // The action must be reachable either through a key binding or through a labelled menu
        // item. For example, (id, false, null, null) fails here.
        if (!supportsKeyBinding && label == null) {
            throw new IllegalArgumentException("Either a context ID or label must be provided.");
        }
        // A global binding needs key binding support. For example, (id, false, section, "Open",
        // true) fails here, while (id, true, section, null, true) is accepted.
        if (globallyBound && !supportsKeyBinding) {
            throw new IllegalArgumentException("An action cannot be globally bound if it has no key binding context ID");
        }
        // The toolbar id defaults to the action id. For example, id "open" with a null toolbarId
        // makes getToolbarId return "open".
        this.toolbarId = toolbarId == null ? id : toolbarId;
        this.id = id;
        this.supportsKeyBinding = supportsKeyBinding;
        this.label = label;
        this.icon = icon;
        this.menuSection = section;
        this.globallyBound = globallyBound;
    }

    /** @return the identifier for the action that this definition defines. */
    public String getId() { return id; }

    /** @return true if this action should support a key binding. */
    public boolean supportsKeyBinding() { return this.supportsKeyBinding; }

    /** @return the menu item label to display by default on a menu. */
    public String getLabel() { return this.label; }

    /** @return icon to use if this action is associated with a toolbar button. */
    public Icon getIcon() { return this.icon; }

    /** @return the {@link MenuSection} given to the constructor; may be null. */
    public MenuSection getMenuSection() { return this.menuSection; }

    /**
     * @return the identifier for the toolbar button; the action ID if none was given.
     */
    public String getToolbarId() { return toolbarId; }

    /** @return true if this action should be triggered regardless of the explorer component focus.
    */
    public boolean isGloballyBound() {
        return this.globallyBound;
    }

    /**
     * Produces "id, label, toolbarId, sectionId", where a null label or section prints as "null".
     * For example, (id "x", key binding on, no label, no section) gives "x, null, x, null".
     */
    @Override public String toString() {
        return this.id + ", " + this.label + ", " + this.toolbarId + ", "
                + (this.menuSection == null ? null : this.menuSection.getId());
    }
}

package com.mathworks.matlab.api.explorer;

/**
 * This class is used to specify where an
 * {@link ActionProvider} or a {@link ActionCommand} should be located
 * within the right click context menu. By default, right click menus are
 * separated by horizontal rules into {@link MenuSection}s. If a
 * {@link ActionProvider} or a {@link ActionCommand} specify their MenuSection
 * the resulting menu section is placed alphabetically with other sections it shares
 * common ancestors with.  
 * If a MenuSection has no corresponding {@link ActionProvider} or a
 * {@link ActionCommand} then no menu section is displayed. Menu Sections have
 * strings and are hierarchical to allow for enterprise context menu configuration.  
 * Menu Section instances are immutable.
 * A few special Menu Sections are hard coded to allow consistency and configuration.
 * See instances of this class to see which MenuSections have special functionality.
 *                                                                         
 */
public final class MenuSection {
        
    /**
     * equals and hashCode are not overridden, so two sections with the same id are distinct
     * objects. Share one instance per section rather than creating it again.
     */
    private final String id;
    
    private final String name;
    
    /**
     * This is null for top-level sections.
     */
    private final MenuSection parent;
    
    private final boolean allowSubMenu;
    
    /**
     * Stored as given. The rule that it overrides allowSubMenu is applied by whatever builds the
     * menu, not here.
     */
    private final boolean forceSubMenu;

    /**
     * Create a top level menu section.
     * This is equivalent to:
     * <code>
     * new MenuSection(id, id, null, false, false);
     * </code>
     * @param id The ID of the MenuSection, also used as its name.
     */
    public MenuSection(String id) {
        // The id doubles as the display name. The section has no parent and neither allows nor
        // forces submenus.
        this(id, id, null, false, false);        
    }
    
    /**
     * Create a new MenuSection.
     * @param id The full ID of the MenuSection. 
     * If within a hierarchy, this should be a colon separated list of MenuSection names to the root MenuSection.
     * @param name
     * The user friendly name of this MenuSection. This name should be localized.
     * If this does not contain the ":" character as a part of the string then the name must match the last token in id. 
     * @param parent
     * The parent menu section, may be null for root nodes.
     * @param allowSubmenu
     * true if actions registered to this object are allowed to be separated into their own 
     * submenus, false otherwise. This value is superseded by forceSubmenu.
     * @param forceSubmenu
     * True if actions registered to this object are to always be separated into their own submenus,
     * false otherwise. This should be used sparingly.
     */
    public MenuSection(String id, String name, MenuSection parent, boolean allowSubmenu, boolean forceSubmenu) {
        // No check is made that name matches the last token of id or that the colon path in id
        // agrees with parent. Callers must keep these consistent.
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.allowSubMenu = allowSubmenu;
        this.forceSubMenu = forceSubmenu;
    }
 
    /**
     * Return true if actions registered with this object may be separated into submenus.
     * This is only relevant for cases when both this MenuSection and the MenuSections
     * that actions are associated to are nested within many levels of submenus. In these cases, 
     *  a separate submenu for them all may grow large. In these cases, a smaller subset of
     * relevant MenuSections should be displayed inline to maintain a reasonable menu size.
     * For example, take a case if I were to register actions for 
     * Computer->Document Files->HTML Files. Those could be placed at the top level of the context menu
     * or they could be placed within many submenus based on MenuSections ("Computer", "Document Files", "HTML Files". 
     * In this instance, a submenu would only be created if Computer, Document Files, and HTML Files were all within 
     * sub menus of the context menu. Otherwise, they would be placed inline if any sibling menu section shares a common
     * parent section.
     * Note: this only takes place if the target sections share a common parent. Sections will not be added to new submenus for 
     * "top level" MenuSections. isSubMenuAllowed has no effect for top level menu sections.
     * The exception is that if the same MenuSection has more than one action registered to it, then a submenu is 
     * created.
     * @return True if this section may be placed in its own submenu along with target MenuSections, 
     *         false if those MenuSections must be placed at a level above this MenuSection.
     */
    public boolean isSubMenuAllowed() {
        return allowSubMenu;
    }
    
    /**
     * Return true if a submenu must be used for registered objects in this menu section.
     * This should not be abused, but may be useful to avoid MenuSection collisions. 
     */
    public boolean isSubMenuForced() {
        return forceSubMenu;
    }

    /**
     * Return the ID of this menu section, independent of locale.
     */
    public String getId() {
        return id;
    }
    
    /**
     * Return the {@link MenuSection} object that has this object as a child.
     * This will be null for top level menu sections.
     */
    public MenuSection getParent() {
        return parent;
    }
    
    /**
     * Return a name for this menu section.
     * This is distinct from the initial ID string used on creation, but should
     * be considered a localized display name.
     */
    public String getName() {
        return name;
    }
}

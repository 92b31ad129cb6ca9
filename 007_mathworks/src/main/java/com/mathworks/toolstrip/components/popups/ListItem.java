package com.mathworks.toolstrip.components.popups;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.DefaultAttributes;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.desktop.attr.IconAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.toolstrip.components.PopupListener;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Enclosure used to house a popup list entry.
 *
 * The following attributes are recognized/supported:
 *
 * <ul>
 * <li>ListItem.TITLE</li>
 * <li>ListItem.DESCRIPTION</li>
 * <li>ListItem.ICON</li>
 * <li>ListItem.HELP</li>
 * <li>ListItem.HEADER</li>
 * <li>ListItem.POPUP_LISTENER</li>
 * <li>ListItem.HAS_SEPARATOR</li>
 * <li>ListItem.IS_SEPARATOR</li>
 * <li>ListItem.SUB_LIST</li>
 * <li>ListItem.HAS_CHECKBOX</li>
 * <li>ListItem.CHECKVALUE_STATE</li>
 * <li>ListItem.ENABLED_STATE</li>
 * </ul>
 */
public class ListItem {
    /**
     * The name alone is the item's identity: equals() and hashCode() compare only this, so two
     * items with the same name are equal whatever their attributes.
     */
    private final String fName;
    private final Attributes fAttrs = new DefaultAttributes(this);

    /**
     * String value for the main title of the list item.
     */
    public static final StringAttribute TITLE = new StringAttribute("title");

    /**
     * String value for the description of the list item.
     */
    public static final StringAttribute DESCRIPTION = new StringAttribute("description");

    /**
     * String value for the help text of the list item.
     */
    public static final StringAttribute HELP = new StringAttribute("help");

    /**
     * Icon to use with non-header/separator list items.
     */
    public static final IconAttribute ICON = new IconAttribute("icon");

    /**
     * String value for the shortcut key of the list item.
     */
    public static final StringAttribute SHORTCUT_KEY = new StringAttribute("shortcutkey");

    /**
     * Boolean flag indicating whether the list item is a header.
     */
    public static final BooleanAttribute HEADER = new BooleanAttribute("header");

    /**
     * Boolean flag indicating whether the list item is a sublist.
     */
    public static final BooleanAttribute SUB_LIST = new BooleanAttribute("sublist");

    /**
     * Popup listener to be fired for the case where the list item is a sublist (see *SUB_LIST*).
     */
    public static final Attribute<PopupListener> POPUP_LISTENER = new Attribute<>("popuplistener");

    /**
     * Boolean flag indicating whether or not this item should have a checkbox appear
     * next to the contents.
     */
    public static final BooleanAttribute HAS_CHECKBOX = new BooleanAttribute("checkbox");

    /**
     * If HAS_CHECKBOX is true, this stores the value whether the checkbox is checked or not.
     */
    public static final BooleanAttribute CHECKVALUE_STATE = new BooleanAttribute("checkboxvalue");

    /**
     * Boolean flag indicating the enabled state of the list item, used to
     * disable specific entries.
     */
    public static final BooleanAttribute ENABLED_STATE = new BooleanAttribute("itemstate");

    /**
     * Boolean flag indicating whether this list item is a separator.
     */
    public static final BooleanAttribute IS_SEPARATOR = new BooleanAttribute("isseparator");

    public static final BooleanAttribute HAS_SEPARATOR = new BooleanAttribute("hasseparator");

    /**
     * The style to use for the list containing this item.  Default behavior is the
     * {@link ListStyle#ICON_TEXT_DESCRIPTION} style.
     *
     * This attribute should only be used for ListItems that are headers or sublists.
     */
    public static final EnumAttribute<ListStyle> STYLE = new EnumAttribute<>("style", ListStyle.class);

    /**
     * Create a new list item with the given name.
     *
     * @param name non-null name of the list item, which is generally used as a search key
     */
    public ListItem( @NotNull String name ) {
        // Every item starts enabled, so getFirstValidSelectionIndex() treats it as selectable
        // until ENABLED_STATE is set to false.
        fName = name;
        getAttributes().setAttribute( ENABLED_STATE, true );
    }

    @NotNull public String getName() {
        return fName;
    }

    /**
     * Get all attributes for this list item.
     */
    @NotNull public Attributes getAttributes() {
        return fAttrs;
    }

    /**
     * Returns this so calls can be chained, e.g. newItem("a", "A").setAttribute(HAS_CHECKBOX,
     * true).setAttribute(CHECKVALUE_STATE, false).
     */
    @NotNull public <T> ListItem setAttribute( Attribute<T> attr, T value ) {
        fAttrs.setAttribute(attr, value);
        return this;
    }

    public boolean isHeader() {
        return getAttributes().getAttribute(HEADER);
    }

    public boolean isSeparator() {
        return getAttributes().getAttribute(IS_SEPARATOR);
    }

    public boolean isSubList() {
        return getAttributes().getAttribute(SUB_LIST);
    }

    /**
     * Create a new {@link ListItem} from a resource file, using conventional key names.
     *
     * @param key     key in resource file, not null
     * @param bundle  resource file, not null
     * @return        new item, fully defined
     */
    public static ListItem newItem(@NotNull String key, @NotNull ResourceBundle bundle) {
        // Each property is looked up under the key plus a fixed suffix; for key "open" these are
        // "open.title", "open.description", "open.help" and "open.icon". A missing key leaves the
        // value null, so that attribute is not set.
        String title = null;
        if( bundle.containsKey(key + ".title") ) {
            title = bundle.getString(key + ".title");
        }

        String description = null;
        if( bundle.containsKey(key + ".description") ) {
            description = bundle.getString(key + ".description");
        }

        String help = null;
        if( bundle.containsKey(key + ".help") ) {
            help = bundle.getString(key + ".help");
        }

        ImageIcon icon = null;
        if( bundle.containsKey(key + ".icon") ) {
            // The icon entry is resolved through the class loader of the bundle's class rather
            // than this class's loader.
            icon = IconEnumerationUtils.getIcon(bundle.getString(key + ".icon"), bundle.getClass().getClassLoader());
        }

        // The resource key becomes the item's name, so items built from the same key are equal.
        return newItem(key, title, description, help, icon);
    }

    /**
     * Create a new list item with the given id and title.
     *
     * @param id      id of new list item, not null
     * @param title   localized title to use
     * @return        new item
     */
    public static ListItem newItem(@NotNull String id, String title) {
        // Description, help and icon stay unset.
        return newItem(id, title, null, null);
    }

    /**
     * Create a new list item with the given id, title and icon.
     *
     * @param id      id of new list item, not null
     * @param title   localized title to use
     * @param icon    localized icon to use
     * @return        new item
     */
    public static ListItem newItem(@NotNull String id, String title, Icon icon) {
        return newItem(id, title, null, icon);
    }

    /**
     * Create a new list item with the given id, title, description, and icon.
     * 
     * @param id          id of new list item, not null
     * @param title       localized title to use
     * @param description localized description to use (may be null)
     * @param icon        localized icon to use (may be null)
     * @return            new item
     */
    public static ListItem newItem(@NotNull String id, String title, String description, Icon icon) {
        return newItem(id, title, description, null, icon);
    }

    /**
     * Create a new list item with the given id, title, description, help, and icon.
     * 
     * @param id          id of new list item, not null
     * @param title       localized title to use
     * @param description localized description to use (may be null)
     * @param help        localized help to use (may be null)
     * @param icon        localized icon to use (may be null)
     * @return            new item
     */
    public static ListItem newItem(@NotNull String id,
                                   String title,
                                   String description,
                                   String help,
                                   Icon icon) {
        ListItem item = new ListItem(id);
        if (title != null) {
            // Newlines in the title become spaces, so "Open\nFile" is stored as "Open File".
            // Description and help are stored unchanged.
            if (title.indexOf("\n") >= 0) {
                // replace title newlines with spaces
                title = title.replace("\n", " ");
            }
            // Null arguments leave their attribute unset rather than storing null.
            item.getAttributes().setAttribute(TITLE, title);
        }
        if (description != null) {
            item.getAttributes().setAttribute(DESCRIPTION, description);
        }
        if (icon != null) {
            item.getAttributes().setAttribute(ICON, icon);
        }
        if (help != null) {
            item.getAttributes().setAttribute(HELP, help);
        }
        return item;
    }

    /**
     * Create a new list header with the given id.  The new header's name will
     * be used as the title.
     *
     * @param name      name of new header
     * @return          new header
     */
    public static ListItem newHeader(@NotNull String name) {
        return newHeader(name, null);
    }

    /**
     * Create a new list header with the given id and style.  The new header's name will
     * be used as the title.
     *
     * @param name          name of new header
     * @param style         style for the list displaying the header
     * @return              new header
     */
    public static ListItem newHeader(@NotNull String name, ListStyle style) {
        // The name doubles as the title. Unlike newItem(), header titles are stored without
        // newline replacement.
        return newHeader(name, name, style);
    }

    /**
     * Create a new list header with the given id, title, and style.
     *
     * @param name      name of new header
     * @param title     localized title for header
     * @param style     style for the list displaying the header
     * @return          new header
     */
    public static ListItem newHeader(@NotNull String name, @NotNull String title, ListStyle style) {
        // ENABLED_STATE is still true here, but HEADER makes getFirstValidSelectionIndex() skip
        // this item.
        ListItem item = new ListItem(name);
        item.getAttributes().setAttribute(TITLE, title);
        item.getAttributes().setAttribute(HEADER, true);

        // A null style leaves STYLE unset.
        if (style != null) {
            item.getAttributes().setAttribute(STYLE, style);
        }

        return item;
    }

    /**
     * Create a new separator.
     *
     * @return new separator
     */
    public static ListItem newSeparator() {
        // Every separator gets the same name, so all separators are equal and share a hash code.
        // They are also equal to any other item named "separator", which matters when items are
        // kept in sets or looked up by equality.
        ListItem item = new ListItem("separator");
        item.getAttributes().setAttribute(IS_SEPARATOR, true);
        return item;
    }

    /**
     * Create a new sublist with the given name, title and icon.
     *
     * @param name          name of new sublist
     * @param title         localized title
     * @param icon          localized icon
     * @param subList       list to display with this sublist
     * @return              new sublist
     */
    public static ListItem newSubList(@NotNull String name,
                                      @NotNull String title,
                                      Icon icon,
                                      final PopupList subList) {
        // inline our own PopupListener that displays the given subList
        return newSubList(name, title, icon, new PopupListener() {
            // The caller is ignored, and the same subList instance is shown on every popup event.
            public void onPopupEvent(JComponent caller, PopupCallback callback) {
                callback.show(subList);
            }
        });
    }

    /**
     * Create a new sublist with the given name, title, and icon.
     *
     * @param name           name of new sublist
     * @param title          localized title
     * @param icon           localized icon
     * @param popupListener  callback that provides the target sublist
     * @return               new sublist
     */
    public static ListItem newSubList(@NotNull String name,
                                      @NotNull String title,
                                      Icon icon,
                                      PopupListener popupListener) {
        // Description and style stay unset.
        return newSubList(name, title, null, icon, null, popupListener);
    }

    /**
     * Create a new sublist with the given name, title, description, popup listener, style, and icon.
     *
     * @param name           name of new sublist
     * @param title          localized title
     * @param description    localized description, may be null
     * @param icon           localized icon, may be null
     * @param style          desired style of new list
     * @param popupListener  callback that provides the target sublist
     * @return               new sublist
     */
    public static ListItem newSubList(@NotNull String name,
                                      @NotNull String title,
                                      String description,
                                      Icon icon,
                                      ListStyle style,
                                      PopupListener popupListener) {
        ListItem item = new ListItem(name);
        // As with headers, the title is stored without newline replacement.
        item.getAttributes().setAttribute(TITLE, title);
        item.getAttributes().setAttribute(SUB_LIST, true);

        if (description != null) {
            item.getAttributes().setAttribute(DESCRIPTION, description);
        }

        if (icon != null) {
            item.getAttributes().setAttribute(ICON, icon);
        }

        if (style != null) {
            item.getAttributes().setAttribute(STYLE, style);
        }

        // A null listener leaves POPUP_LISTENER unset, but the item is still flagged as SUB_LIST.
        if (popupListener != null) {
            item.getAttributes().setAttribute(POPUP_LISTENER, popupListener);
        }

        return item;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals(), which compares only the name.
        return fName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ListItem) && ((ListItem) obj).fName.equals(fName);
    }

    @Override
    public String toString() {
        return "ListItem{" + fName + '}';
    }
}

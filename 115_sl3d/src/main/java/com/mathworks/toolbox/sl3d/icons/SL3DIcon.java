/*
 * Maps each toolbar, tree and window icon of the toolbox to an image. The image comes from one of
 * three sources: a shared common icon the constant delegates to, a resource name looked up in the
 * toolbox's own icon folder, or an ImageIcon loaded from the desktop widget resources while the
 * enum is initialised. getIcon resolves the image on first use and caches it in the constant.
 * getIconCData redraws that image into a 4-byte-per-pixel ABGR buffer and returns the raw bytes.
 */
package com.mathworks.toolbox.sl3d.icons;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Enumeration for all VR icons (implements the IconContainer interface).
 */
public enum SL3DIcon implements IconContainer {

    // All MATLAB icons are listed first
    FILE_NEW(CommonIcon.NEW),
    FILE_OPEN(CommonIcon.OPEN),
    FILE_SAVE(CommonIcon.SAVE),
    FILE_SAVE_AS(CommonIcon.SAVE_AS),
    FILE_RELOAD(CommonIcon.REFRESH),

    EDIT_CUT(CommonIcon.CUT),
    EDIT_COPY(CommonIcon.COPY),
    EDIT_PASTE_AS_COPY(CommonIcon.PASTE),
    EDIT_DELETE(CommonIcon.DELETE),
    EDIT_UNDO(CommonIcon.UNDO),
    /**
     * Reuses the same common icon as EDIT_DELETE, so both actions show an identical image.
     */
    EDIT_REVERT_CHANGES(CommonIcon.DELETE),

    HELP(CommonIcon.HELP),
    
    // All tailored icons are listed next
    FILE_EXPORT("file_export"),
    /**
     * Constants with a String argument store only a resource name; the file is found later by
     * getTailoredIcon under TAILORED_ICONS.
     */
    FILE_NEW_FROM_TEMPLATE("file_new_from_template"),
    EDIT_ADD_EMPTY_ROW("add_empty_row"),
    EDIT_APPEND_CLIPBOARD_CONTENTS("append_clipboard_contents"),
    EDIT_APPLY_CHANGES("apply_changes"),
    EDIT_PASTE("paste"),
    EDIT_SELECT_ALL("select_all"),
    SUBTREE_EXPAND("subtree_expand"),
    TREE_HIDE_DEFAULTS("hide_defaults"),
    TREE_COLLAPSE_ALL("tree_collapse"),
    TREE_EXPAND_ALL("tree_expand"),

    TREE_CHECKED("checked"),
    TREE_CHECKED_GRAYED("checked_grayed"),
    TREE_EVENTIN("eventIn"),
    TREE_EVENTOUT("eventOut"),
    TREE_EXPOSEDFIELD("exposedField"),
    TREE_FIELD("field"),
    TREE_EXTENSIONS("extensions"),
    TREE_EXTENSIONS_GRAYED("extensions_grayed"),
    TREE_EXTERNPROTO("externproto"),
    TREE_EXTERNPROTO_GRAYED("externproto_grayed"),
    TREE_NOACCESS("noaccess"),
    TREE_NOACCESS_GRAYED("noaccess_grayed"),
    TREE_NODEREF("noderef"),
    TREE_NODEREF_GRAYED("noderef_grayed"),
    TREE_PROTO("proto"),
    TREE_PROTO_GRAYED("proto_grayed"),
    TREE_ROUTE("route"),
    TREE_ROUTE_GRAYED("route_grayed"),
    TREE_TAGGED("tagged"),
    TREE_TAGGED_GRAYED("tagged_grayed"),
    TREE_UNCHECKED("unchecked"),
    TREE_UNCHECKED_GRAYED("unchecked_grayed"),
    TREE_UNTAGGED("untagged"),
    TREE_UNTAGGED_GRAYED("untagged_grayed"),
    
    DEFAULT_THUMBNAIL("default_thumbnail"),
    
    // The following icons are used by the tab components (these are from the Mathworks icon set)
    VIEW_PANE_HORIZONTAL_SPLIT(
            IconEnumerationUtils.getIcon("com/mathworks/widgets/desk/resources/",
                    "splitnorthsouth.gif", SL3DIcon.class.getClassLoader())),
    /**
     * These arguments are evaluated while the enum class initialises, so their images are loaded
     * eagerly rather than on the first getIcon call.
     */
    VIEW_PANE_VERTICAL_SPLIT(
            IconEnumerationUtils.getIcon("com/mathworks/widgets/desk/resources/",
                    "spliteastwest.gif", SL3DIcon.class.getClassLoader())),
    VIEW_PANE_GRID_VIEW(
            IconEnumerationUtils.getIcon("com/mathworks/widgets/desk/resources/",
                    "tile.gif", SL3DIcon.class.getClassLoader())),
    VIEW_PANE_SINGLE_VIEW(
            IconEnumerationUtils.getIcon("com/mathworks/widgets/desk/resources/",
                    "mdimax.gif", SL3DIcon.class.getClassLoader())),

    /**
     * Main icon in four sizes; the number in each resource name is passed through unchanged to the
     * resource lookup.
     */
    VR_MAIN_16("vricons16h"),
    VR_MAIN_32("vricons32h"),
    VR_MAIN_48("vricons48h"),
    VR_MAIN_64("vricons64h");
    
    /**
     * Absolute resource folder, with leading and trailing slashes, that is combined with fName to
     * locate tailored icons.
     */
    private final static String TAILORED_ICONS = "/com/mathworks/toolbox/sl3d/icons/resources/";
    
    private final String fName;
    /**
     * Cache for the resolved image; each enum constant is a single shared instance, so once filled
     * the value is returned to every caller.
     */
    private ImageIcon fIcon = null;
    /**
     * Set only by the IconContainer constructor; when present, getIcon takes the image from it
     * instead of the toolbox resources.
     */
    private IconContainer fMathworksIcon = null;
    
    private SL3DIcon(String anIconName) {
        fName = anIconName;
    }
    
    /**
     * fName is set to an empty string because delegating constants never reach getTailoredIcon.
     */
    private SL3DIcon(IconContainer anMathworksIcon) {
        fMathworksIcon = anMathworksIcon;
        fName = "";
    }
    
    /**
     * Pre-filling fIcon makes getIcon return this image directly and skip both lookups.
     */
    private SL3DIcon(ImageIcon icon) {
        fIcon = icon;
        fName = "";
    }    

    /**
     * Resolution order is the cached image, then the delegated container, then the tailored
     * resource; whichever produces the result is stored so later calls do no lookup.
     */
    public ImageIcon getIcon() {
        if (fIcon == null) {
            if (fMathworksIcon != null)
            fIcon = fMathworksIcon.getIcon();
            else
                fIcon = getTailoredIcon();
        }
        
        return fIcon;
    }
    
    
    /**
     * @return the raw pixel data of this image (4 bytes per pixel, ABGR)
     */
    public byte[] getIconCData() {
        // The buffer takes the image's own width and height, so a 16x16 icon yields a 16x16 ABGR
        // buffer.
        BufferedImage bi = new BufferedImage(
            getIcon().getImage().getWidth(
                null), getIcon().getImage().getHeight(null), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics g = bi.createGraphics();
        // Drawing onto the ABGR buffer converts whatever pixel format the source image has into
        // the fixed 4-byte layout that the returned array promises.
        g.drawImage(getIcon().getImage(), 0, 0, null);
        g.dispose();
        // The raster returns a byte array for the whole rectangle, four bytes per pixel; a 16x16
        // icon gives 16*16*4 = 1024 bytes.
        return (byte[])bi.getData().getDataElements(0, 0, getIcon().getIconWidth(),
            getIcon().getIconHeight(), null);
    }
    
    /**
     * @return the named icon from the toolbox's own icon resources
     */
    private ImageIcon getTailoredIcon() {
        // Looks up fName under TAILORED_ICONS with this class's loader, so the resources must be
        // visible to the loader that loaded the toolbox.
        return IconEnumerationUtils.getIcon(TAILORED_ICONS, fName, SL3DIcon.class.getClassLoader());
    }
    
}

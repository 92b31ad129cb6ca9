package com.mathworks.mlwidgets.inspector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class for housing UI parameters for the Inspector.
 */
public final class InspectorUIResources {

    //--------------------------------------------------------------------------
    //                          HOUSEKEEPING VARIABLES / TYPES AND CONSTANTS
    //--------------------------------------------------------------------------
    /**
     * Default values for the various UI elements we use.
     */
    private static int DEFAULT_NAME_COLUMN_WIDTH = 150;
    /**
     * All sizes here are in pixels.
     */
    private static int DEFAULT_NAME_PADDING = 10;
    private static int DEFAULT_ICON_OFFSET = 30;
    private static int DEFAULT_ICONBUTTON_WIDTH = 22;
    private static int DEFAULT_CELL_HEIGHT = 21;
    private static int DEFAULT_MENU_BAR_FONT_SIZE = 14;
    private static int DEFAULT_ICONBUTTON_PADDING = 6;
    private static int DEFAULT_VALUE_COLUMN_WIDTH = 170;

    /**
     * Float components run from 0 to 1: 0.88 gives 224 of 255 per channel, 0.95 below gives 242
     * and 0.6 gives 153.
     */
    private static Color DEFAULT_NAME_COLUMN_COLOR = new Color(0.88f, 0.88f, 0.88f);
    public static Color VALUE_DISABLED_COLOR = Color.GRAY;
    /**
     * Alpha 0 makes this fully transparent whatever the RGB values.
     */
    public static Color TRANSPARENT = new Color(0, 0, 0, 0);
    private static Color DEFAULT_BUTTON_SHADOW = new Color(0.6f, 0.6f, 0.6f);
    private static Color DEFAULT_BUTTON_HIGHLIGHT = Color.WHITE;
    private static Color DEFAULT_VALUE_COLUMN_COLOR = new Color(0.95f, 0.95f, 0.95f);

    /**
     * The leading slash makes Class.getResource resolve from the classpath root, not relative to
     * this package.
     */
    private static final String DROPDOWN_ICON = "/com/mathworks/mlwidgets/inspector/resources/ui_dropdown.gif";
    private static final String EDIT_ICON = "/com/mathworks/mlwidgets/inspector/resources/ui_edit.gif";

    static Font NAME_COLUMN_FONT = new Font("SansSerif", Font.PLAIN, 12);
    static Font VALUE_COLUMN_FONT = new Font("SansSerif", Font.PLAIN, 12);

    private static Icon getIcon(final String iconPath) {
        // Loads and caches this class's Class object on first use. The cache is not synchronized,
        // so two first callers may each load it, but they get the same class.
        final URL iconURL = (inspectorUIResourcesClass == null ?
                             (inspectorUIResourcesClass = loadClass("com.mathworks.mlwidgets.inspector.InspectorUIResources")) :
                             inspectorUIResourcesClass).getResource(iconPath);
        
        // With assertions disabled, a missing resource reaches the ImageIcon constructor as a null
        // URL.
        assert iconURL != null;
        
        // Each call builds a new icon; nothing is cached.
        return new ImageIcon(iconURL);
    }

    /**
     * Returns the padding to put around names in the 'Name' column of the
     * Inspector.
     *
     * @return padding in terms of pixels.
     */
    static int getNameColumnPadding() {
        return DEFAULT_NAME_PADDING;
    }

    /**
     * Returns the padding inside of the icon button renderer.
     *
     * @return padding in terms of pixels.
     */
    static int getIconButtonPadding() {
        return DEFAULT_ICONBUTTON_PADDING;
    }

    /**
     * Returns the width of the icon button renderer.
     *
     * @return width in terms of pixels.
     */
    static int getIconButtonWidth() {
        return DEFAULT_ICONBUTTON_WIDTH;
    }

    /**
     * Get the icon for dropdown events
     * @return the icon
     */
    static Icon getDropDownIcon() {
        return getIcon(DROPDOWN_ICON);
    }

    /**
     * Get the icon for edit window events
     * @return the icon
     */
    static Icon getEditIcon() {
        return getIcon(EDIT_ICON);
    }

    /**
     * Returns the background color of edit text fields.
     *
     * @return the background color.
     */
    static Color getEditTextBackground() {
        return Color.WHITE;
    }

    /**
     * Returns the cell height.
     *
     * @return height in terms of pixels.
     */
    static int getCellHeight() {
        return DEFAULT_CELL_HEIGHT;
    }

    /**
     * Returns the horizontal offset to apply between icons and text.
     *
     * @return offset in terms of pixels.
     */
    static int getIconHorizontalOffset() {
        return DEFAULT_ICON_OFFSET;
    }

    /**
     * Returns the width of the name column.
     *
     * @return width in terms of pixels.
     */
    static int getNameColumnWidth() {
        return DEFAULT_NAME_COLUMN_WIDTH;
    }

    /**
     * Returns the width of the value column.
     *
     * @return width in terms of pixels.
     */
    static int getValueColumnWidth() {
        return DEFAULT_VALUE_COLUMN_WIDTH;
    }

    /**
     * Returns the background color of 'name' cells of the Inspector.
     *
     * @return the background color.
     */
    static Color getNameColumnColor() {
        return DEFAULT_NAME_COLUMN_COLOR;
    }

    /**
     * Returns the background color of 'value' cells of the Inspector.
     *
     * @return the background color.
     */
    static Color getValueColumnColor() {
        return DEFAULT_VALUE_COLUMN_COLOR;
    }

    /**
     * Returns the highlight color for button borders
     *
     * @return the highlight color.
     */
    static Color getButtonHighlight() {
        return DEFAULT_BUTTON_HIGHLIGHT;
    }

    /**
     * Returns the shadow color for button borders
     *
     * @return the shadow color.
     */
    static Color getButtonShadow() {
        return DEFAULT_BUTTON_SHADOW;
    }
    
    public static int getMenuBarFontSize() {
        return DEFAULT_MENU_BAR_FONT_SIZE;
    }

    public static Dimension getPreferredSize() {
        // A new Dimension on each call, so callers may change it freely.
        return new Dimension(300, 550);
    }

    static Class inspectorUIResourcesClass;
    
    /**
     * Loads a class by name for the cached class references.
     * @param className the canonical name of the class to load.
     * @return the loaded class definition.
     */
    static Class loadClass(String className) {
        try {
            // Class.forName uses the caller's class loader and initializes the class.
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}

package com.mathworks.mlwidgets.inspector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Controls the look and feel of the property inspector. This is done in one place
 * so that all of the inspector control sizes and fonts/colors/etc can be together
 * in one place.
 */
public final class InspectorUIResources {

    /**
     * Sizes below are in pixels. The name and value column widths together come to 320.
     */
    private static int DEFAULT_NAME_COLUMN_WIDTH = 150;
    private static int DEFAULT_NAME_PADDING = 10;
    private static int DEFAULT_ICON_OFFSET = 30;
    private static int DEFAULT_ICONBUTTON_WIDTH = 22;
    private static int DEFAULT_CELL_HEIGHT = 21;
    private static int DEFAULT_MENU_BAR_FONT_SIZE = 14;
    private static int DEFAULT_ICONBUTTON_PADDING = 6;
    private static int DEFAULT_VALUE_COLUMN_WIDTH = 170;

    public static Color VALUE_DISABLED_COLOR = Color.GRAY;
    /**
     * Alpha 0, so painting with it leaves the background visible.
     */
    public static Color TRANSPARENT = new Color(0, 0, 0, 0);

    private static Color DEFAULT_NAME_COLUMN_COLOR = new Color(0.88f, 0.88f, 0.88f);
    private static Color DEFAULT_BUTTON_SHADOW = new Color(0.6f, 0.6f, 0.6f);
    private static Color DEFAULT_BUTTON_HIGHLIGHT = Color.WHITE;
    private static Color DEFAULT_VALUE_COLUMN_COLOR = new Color(0.95f, 0.95f, 0.95f);
    private static Color DEFAULT_GROUP_BORDER_COLOR = new Color(0.7f, 0.7f, 0.7f);
    private static Color DEFAULT_GROUP_TEXT_COLOR = new Color(0.2f, 0.2f, 0.2f);
    /**
     * Read once when the class loads, so later look-and-feel changes are not picked up. UIManager
     * returns null if the key is absent.
     */
    private static Color DEFAULT_SELECTION_BACKGROUND = (Color)UIManager.getColor("Table.selectionBackground");
    private static Color DEFAULT_SELECTION_FOREGROUND = (Color)UIManager.getColor("TextField.selectionForeground");
    
    

    private static final String DROPDOWN_ICON =
        "/com/mathworks/mlwidgets/inspector/resources/ui_dropdown.gif";
    private static final String EDIT_ICON =
        "/com/mathworks/mlwidgets/inspector/resources/ui_edit.gif";
    
    /**
     * The assert only fires with assertions enabled. Each call loads a new ImageIcon and does not
     * cache it.
     */
    private static Icon getIcon(String iconPath) {
        URL url = InspectorUIResources.class.getResource(iconPath);
        assert(url != null);
        return new ImageIcon(url);        
    }
    
    /**
     * Static and non-final, so a reassignment affects every inspector.
     */
    static Font NAME_COLUMN_FONT = new Font("SansSerif", Font.PLAIN, 12);
    static Font VALUE_COLUMN_FONT = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * Returns the padding of the name column.
     * @return padding of the name column
     */
    static int getNameColumnPadding() {
        return DEFAULT_NAME_PADDING;
    }
    
    static int getIconButtonPadding() {
        return DEFAULT_ICONBUTTON_PADDING;
    }
    
    static int getIconButtonWidth() {
        return DEFAULT_ICONBUTTON_WIDTH;
    }
    
    /**
     * Returns the height of a cell in the table
     * @return height of a cell
     */
    static int getCellHeight() {
        return DEFAULT_CELL_HEIGHT;
    }

    /**
     * The horizontal offset for the icon 
     * @return Returns the offset for drawing an icon 
     */
    static int getIconHorizontalOffset() {
        return DEFAULT_ICON_OFFSET;
    }

    /**
     * Returns the width of the name column.
     * @return width of the name column
     */
    static int getNameColumnWidth() {
        return DEFAULT_NAME_COLUMN_WIDTH;
    }
    
    /**
     * Returns the width of the value column.
     * @return width of the value column
     */
    static int getValueColumnWidth() {
        return DEFAULT_VALUE_COLUMN_WIDTH;
    }
   
    
    static Color getEditTextBackground() {
        // A fixed color, independent of the look and feel.
        return Color.WHITE;
    }

    static Color getNameColumnColor() {
        return DEFAULT_NAME_COLUMN_COLOR;
    }

    static Color getValueColumnColor() {
        return DEFAULT_VALUE_COLUMN_COLOR;
    }
    
    static Color getButtonHighlight() {
        return DEFAULT_BUTTON_HIGHLIGHT;
    }

    static Color getButtonShadow() {
        return DEFAULT_BUTTON_SHADOW;
    }
    
    static Color getGroupBorderColor() {
        return DEFAULT_GROUP_BORDER_COLOR;
    }

    static Color getGroupTextColor() {
        return DEFAULT_GROUP_TEXT_COLOR;
    }

    static Color getSelectionBackground() {
        return DEFAULT_SELECTION_BACKGROUND;
    }
    
    static Color getSelectionForeground() {
        return DEFAULT_SELECTION_FOREGROUND;
    }
    
    static Icon getDropDownIcon() {
        return getIcon(DROPDOWN_ICON);
    }

    static Icon getEditIcon() {
        return getIcon(EDIT_ICON);
    }

    public static int getMenuBarFontSize() {
        return DEFAULT_MENU_BAR_FONT_SIZE;
    }

    public static Dimension getPreferredSize() {
        // A new Dimension on each call, so callers may change it freely.
        return new Dimension(250, 500);
    }

}

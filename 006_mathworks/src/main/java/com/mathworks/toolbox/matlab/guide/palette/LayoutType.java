package com.mathworks.toolbox.matlab.guide.palette;

/**
 * Integer codes returned by getControlType. LayoutWrapperOwner picks a layer from them and sends
 * every code it does not list to CONTROL_LAYER.
 */
public class LayoutType {
    public static final int PUSH_BUTTON = 9;              // maps to java.awt.Button
    public static final int TOGGLE_BUTTON = 10;           // maps to java.awt.Checkbox // well as long as auto-toggle is set on
    public static final int CHECKBOX = 11;                // maps to java.awt.Checkbox (same as RBUTTON)
    public static final int RADIO_BUTTON = 12;            // maps java.awt.Checkbox (same as CHECKBOX)
    public static final int LISTBOX = 13;                 // maps to java.awt.List
    public static final int SCROLLBAR = 14;               // maps to JScrollbar
    public static final int TEXT_AREA = 15;               // maps to java.awt.TextArea
    public static final int LABEL = 16;                   // maps to java.awt.Label
    public static final int GROUPBOX = 17;                // maps to java.awt.Container (pane)
    public static final int POPUP_MENU = 18;              // maps to java.awt.Choice
    public static final int TAB_PANEL = 19;               // handled by LOTabWrapper class (a Container)
    public static final int TREE_VIEW = 20;               // maps to com.mathworks.guide.tree.Tree
    public static final int COMBOBOX = 21;                // maps to DoNotUseForEdit_A
    public static final int TEXT_FIELD = 22;              // maps to TextField


    public static final int LOWER_LIMIT = 23;
    // Subtypes of BEAN type
    public static final int GLUE = 28;
    public static final int BEAN = 29;
    public static final int INVISIBLE = 30;

    // Additional types
    public static final int UPPER_LIMIT = 63;
    public static final int CARD_PANEL = 64;              // handled by LOCardWrapper class (a subclass of LOTabWrapper)
    public static final int SPLIT_PANEL = 65;             // maps to com.mathworks.uiwidgets.SplitPaneCommon
    public static final int TABLE = 66;                   // maps to com.mathworks.widgets.Table
    /**
     * 65 is SPLIT_PANEL.
     */
    public static final int TEX_VIEW = 68;  // installed into 65
}

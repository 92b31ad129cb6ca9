/*
 * Maps a graphics object, given by its class name and UDDObject, to a control kind that carries a
 * display name, a class name and an icon, and builds the label text shown for it.
 * getControlForUDDObject resolves UIControls by their Style value, menus by their parent and
 * children, and other objects by the first constant with a matching class name, then falls back to
 * the axes and container checks in LayoutLooper. The property helpers unwrap categorical,
 * double-array, font-name and HG double values into plain Java objects, and when writing they put
 * integers back into an existing categorical. It also returns platform-dependent pixel unit
 * constants.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.common.icons.ControlIcon;
import com.mathworks.hg.types.HGDouble;
import com.mathworks.hg.types.HGFontName;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.matlab.guide.icons.GuideIcon;
import com.mathworks.toolbox.matlab.guide.icons.MenuEditorIcon;
import com.mathworks.util.CategoricalVariable;
import com.mathworks.util.PlatformInfo;

import javax.swing.Icon;

public enum HGControl {

    UNKNOWN("Unknown","Unknown", ControlIcon.UNKNOWN.getIcon()),

    AXES("Axes","matlab.graphics.axis.Axes", ControlIcon.AXES.getIcon()),
    FIGURE("Figure","matlab.ui.Figure", ControlIcon.FIGURE.getIcon()),

    /**
     * getControlForUDDObject compares an object's name with this constant's class name to route it
     * to the Style-based lookup; the ten constants below share the same names and are picked only
     * by Style value.
     */
    UICONTROL("UIControl","matlab.ui.control.UIControl", ControlIcon.UNKNOWN.getIcon()), // Default style type icon used as backup

    PUSHBUTTON ("UIControl","matlab.ui.control.UIControl", ControlIcon.PUSHBUTTON.getIcon()),
    SCROLLBAR   ("UIControl","matlab.ui.control.UIControl", ControlIcon.SCROLLBAR.getIcon()),
    RADIOBUTTON ("UIControl","matlab.ui.control.UIControl", ControlIcon.RADIOBUTTON.getIcon()),
    CHECKBOX    ("UIControl","matlab.ui.control.UIControl", ControlIcon.CHECKBOX.getIcon()),
    TEXTEDIT    ("UIControl","matlab.ui.control.UIControl", ControlIcon.TEXTEDIT.getIcon()),
    LABEL       ("UIControl","matlab.ui.control.UIControl", ControlIcon.LABEL.getIcon()),
    FRAME       ("UIControl","matlab.ui.control.UIControl", ControlIcon.FRAME.getIcon()),
    COMBOBOX    ("UIControl","matlab.ui.control.UIControl", ControlIcon.COMBOBOX.getIcon()),
    LISTBOX     ("UIControl","matlab.ui.control.UIControl", ControlIcon.LISTBOX.getIcon()),
    TOGGLEBUTTON("UIControl","matlab.ui.control.UIControl", ControlIcon.TOGGLEBUTTON.getIcon()),

    TABLE("Table","matlab.ui.control.Table", ControlIcon.TABLE.getIcon()),
    CONTAINER("UIContainer","matlab.ui.container.internal.UIContainer", ControlIcon.PANEL.getIcon()),
    PANEL("Panel","matlab.ui.container.Panel", ControlIcon.PANEL.getIcon()),
    BUTTONGROUP("ButtonGroup","matlab.ui.container.ButtonGroup", ControlIcon.BUTTONGROUP.getIcon()),
    /**
     * These three constants share one class name, so getControlForUDDObject tells them apart by
     * the object's parent and children, not by name.
     */
    MENU("Menu","matlab.ui.container.Menu", MenuEditorIcon.NEW_MENU.getIcon()),
    SUBMENU("Menu","matlab.ui.container.Menu", MenuEditorIcon.SUBMENU.getIcon()),
    MENUITEM("Menu","matlab.ui.container.Menu", MenuEditorIcon.NEW_MENUITEM.getIcon()),
    CONTEXTMENU("ContextMenu","matlab.ui.container.ContextMenu", MenuEditorIcon.NEW_CONTEXTMENU.getIcon()),
    TABGROUP("TabGroup","matlab.ui.container.TabGroup", ControlIcon.UNKNOWN.getIcon()),
    TAB("Tab","matlab.ui.container.Tab", ControlIcon.UNKNOWN.getIcon()),
    TOOLBAR("Toolbar", "matlab.ui.container.Toolbar", GuideIcon.TOOLBAR.getIcon()),
    PUSHTOOL("PushTool", "matlab.ui.container.toolbar.PushTool", GuideIcon.PUSHTOOL.getIcon()),
    TOGGLETOOL("ToggleTool", "matlab.ui.container.toolbar.ToggleTool", GuideIcon.TOGGLETOOL.getIcon());

    /**
     * Set once in the constructor and read through the getters below.
     */
    private String fHGControlName;
    private String fHGClassName;
    private Icon fControlIcon;

    private HGControl(String controlName, String className, Icon controlIcon) {
        fHGControlName = controlName;
        fHGClassName = className;
        fControlIcon = controlIcon;
    }


    public String getControlName() {
        return fHGControlName;
    }

    public String getClassName() {
        return fHGClassName;
    }

    public Icon getControlIcon() {
        return fControlIcon;
    }


    /**
     * name must not be null because name.equals is called on it. UIControl and menu names return
     * from their own branches before the general loop; for any other name the loop returns the
     * first constant in declaration order whose class name matches.
     */
    public static HGControl getControlForUDDObject(String name, UDDObject object) {

        // If it's a UIControl, then check the style

        if (name.equals(UICONTROL.getClassName())) {
            return getUIControlForUDDObject(name, object);

        }

        if (name.equals(MENU.getClassName())) {

            // A menu whose parent reports the Figure class name is top-level (MENU); otherwise a
            // menu with children is SUBMENU, and one without children is MENUITEM.
            final String parentType = ((Object) object.browseableParent()).toString();

            if (FIGURE.getClassName().equals(parentType)){
                return MENU;
            }

            if (object.browseableHasChildren()) {
                return SUBMENU;
            }

            return MENUITEM;

        }

        for (HGControl control : HGControl.values()) {
            if (name.equals(control.getClassName())) {
                return control;
            }
        }

        // Classes not matched by name: fall back to axes/container checks
        if (LayoutLooper.isAxes(object)) {
            return AXES;
        }
        if (LayoutLooper.isContainer(object)) {
            return CONTAINER;
        }
        return UNKNOWN;
    }

    /**
     * Maps an Integer Style value from 0 to 9 onto the ten UIControl constants in declaration
     * order, so for example 5 gives LABEL; a null value, a non-Integer value or any other number
     * gives UNKNOWN.
     */
    private static HGControl getUIControlForUDDObject(String name, UDDObject object) {

        Object valObject = getPropertyValueForCompatibility(object, "Style");
        if (valObject != null) {
            if (valObject instanceof Integer) {
                switch( (Integer) valObject ) {
                    case 0 : return PUSHBUTTON;
                    case 1 : return SCROLLBAR;
                    case 2 : return RADIOBUTTON;
                    case 3 : return CHECKBOX;
                    case 4 : return TEXTEDIT;
                    case 5 : return LABEL;
                    case 6 : return FRAME;
                    case 7 : return COMBOBOX;
                    case 8 : return LISTBOX;
                    case 9 : return TOGGLEBUTTON;
                }
            }
        }

        return UNKNOWN;

    }

    public static Icon getDisplayIconForControl(String name, UDDObject object){
        return getControlForUDDObject(name, object).getControlIcon();
    }

    /**
     * Produces "ControlName (detail)"; for example, a push button with Tag "ok" and String "OK"
     * gives UIControl (ok "OK"). An UNKNOWN control returns name unchanged, and an empty or failed
     * detail leaves only the control name.
     */
    public static String getDisplayTextForControl(String name, UDDObject object) {

        String result = name;

        HGControl control = getControlForUDDObject(name, object);

        if (!HGControl.UNKNOWN.equals(control)) {

            String controlName = control.getControlName();
            String displayText = null;

            try {
                switch (control) {
                    case PUSHBUTTON:
                    case SCROLLBAR:
                    case RADIOBUTTON:
                    case CHECKBOX:
                    case TEXTEDIT:
                    case LABEL:
                    case FRAME:
                    case COMBOBOX:
                    case LISTBOX:
                    case TOGGLEBUTTON: {

                        String str = getStringProperty(object, "String");
                        displayText = getStringProperty(object, "Tag");

                        // str is never null because getStringProperty returns "" when the value is
                        // missing or has another type; the quoted part is added only when the text
                        // is non-empty.
                        if (str.length() > 0) {
                            displayText = displayText + " \"" + str + '\"';
                        }

                        break;
                    }
                    case PANEL:
                    case BUTTONGROUP:

                        String title = getStringProperty(object, "Title");
                        displayText = getStringProperty(object, "Tag");

                        if (title.length() > 0){
                            displayText = displayText + " \"" + title + '\"';
                        }

                        break;


                    case PUSHTOOL:
                    case TOGGLETOOL:

                        String tooltip = getStringProperty(object, "TooltipString");
                        displayText = getStringProperty(object, "Tag");

                        if (tooltip.length() > 0){
                            displayText = displayText + " \"" + tooltip + '\"';
                        }

                        break;

                    case CONTEXTMENU:
                    case AXES:
                    case TABGROUP:
                    case TABLE:
                    case CONTAINER: {
                        displayText = getStringProperty(object, "Tag");
                        break;
                    }
                    case MENU:
                    case SUBMENU:
                    case MENUITEM: {
                        displayText = getStringProperty(object, "Label");
                        break;
                    }

                    case FIGURE: {
                        displayText = getStringProperty(object, "Name");
                        break;
                    }
                    case TOOLBAR:
                    case UNKNOWN: {
                        displayText = getStringProperty(object, "Tag");
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception while reading properties drops the detail, and the control name
                // alone is returned.
                displayText = null;
            }

            result = controlName;

            if (displayText != null && displayText.length() > 0) {
                result = result + " (" + displayText + ')';
            }

        }

        return result;
    }

    /**
     * Returns "" for a null or non-string value, and the first element for a string array, so
     * {"a","b"} gives "a" and an empty array gives "".
     */
    public static String getStringProperty(UDDObject object, String propName) {
        String result = "";

        Object val = getPropertyValueForCompatibility(object, propName);
        if (val == null) {
            return result;
        }

        if (val instanceof String) {
            result = (String) val;
        } else if (val instanceof String[]) {
            String[] vals = (String[]) val;
            if (vals.length > 0) {
                result = vals[0];
            }
        }

        return result;
    }

    /**
     * Only double MLArrayRefs are replaced by their data; other arrays and all other value types
     * are returned as they are.
     */
    public static Object getPropertyValueForCompatibility(UDDObject object, String property) {
        Object val = object.getPropertyValue(property);

        // unwrap HG/MATLAB value types into plain Java values
        if (val instanceof CategoricalVariable) {
            val = ((CategoricalVariable) val).getValue();
        } else if (val instanceof MLArrayRef) {
            MLArrayRef mlArray = (MLArrayRef) val;
             if (mlArray.isDouble()) {
                val = mlArray.getData();
            }
        } else if (val instanceof HGFontName) {
            val = ((HGFontName) val).getFontName();
        } else if (val instanceof HGDouble) {
            val = ((HGDouble) val).getValue();
        }

        return val;
    }

    /**
     * When an Integer is written to a property that currently holds a CategoricalVariable, the
     * value is set on that existing categorical and the categorical is written back, so the
     * property keeps its type; any other value is passed straight to setPropertyValue.
     */
    public static void setPropertyValueForCompatibility(UDDObject object, String property, Object value) {
        if (value instanceof Integer) {
            Object oldValue = object.getPropertyValue(property);
            if (oldValue instanceof CategoricalVariable) {
                ((CategoricalVariable) oldValue).setValue(value);
                value = oldValue;
            }
        }

        object.setPropertyValue(property, value);
    }

    private static boolean isPixelPlatform(){
        // True only on Macintosh, which selects the smaller unit sizes below.
        return PlatformInfo.isMacintosh() ;
    }

    /**
     * 4 on Macintosh and 6 on every other platform.
     */
    public static int getPlatformPixelUnits() {
        final int pixelUnits = 6;
        return isPixelPlatform() ? 4 : pixelUnits;

    }

    /**
     * 4 on Macintosh and 5 on every other platform.
     */
    public static int getPlatformPixelFontUnits() {
        final int pixelFontUnits = 5;
        return isPixelPlatform() ? 4 : pixelFontUnits;
    }

}

/*
 * Builds the display label and icon for each object shown in the object browser tree.
 * getObjectName uses a Component's own name when it has one; otherwise getBeanName takes the
 * JavaBeans display name (or the simple class name) and adds a property chosen by that display
 * name, such as a Tag or Label, in parentheses. getObjectIcon looks up the same display name to
 * pick a fixed icon, using the Style value for uicontrols. If no rule matches, it uses the
 * BeanInfo's own 16x16 color icon, and failing that the unknown-control icon.
 */
package com.mathworks.toolbox.matlab.guide.objectbrowser;

import com.mathworks.common.icons.ControlIcon;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.matlab.guide.LayoutLooper;
import com.mathworks.toolbox.matlab.guide.icons.GuideIcon;
import com.mathworks.toolbox.matlab.guide.icons.MenuEditorIcon;

import java.awt.Component;
import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.Introspector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility routines for ObjectNode
 */
public class ObjectNodeUtils {
    /* private constructor for utility class */
    private ObjectNodeUtils() { }

    /**
     * Gets the name of an object
     * @param obj the <code>Object</code> to get the name of
     * @return the name of the object
     */
    public static String getObjectName(Object obj) {
        // A null object gets an empty label rather than an exception.
        String name = "";
        if (obj == null)
            return name;
        /* First see if the object is a Component 
           and set the name of the node to the component name if a component. */
        if (obj instanceof Component) {
            name = ((Component)obj).getName();
        }

        // Non-Component objects always reach this fallback, and Components do too when their name
        // is null or empty.
        if ((name == null) || (name.length() == 0)) {
            name = getBeanName(obj);
        }
        return name;
    }

    /* 
     * Gets the bean description name
     */
    private static String getBeanName(Object obj) {
        /* Get the class. Use the I18N name rather than class name */
        BeanInfo beanInfo;
        try {
            // Any introspection failure leaves beanInfo null, so the label falls back to the class
            // name after its last dot, e.g. "java.awt.Button" becomes "Button"; a class with no
            // package keeps its full name, since lastIndexOf gives -1 and the substring starts at
            // 0.
            beanInfo = Introspector.getBeanInfo(obj.getClass());
        } catch (Exception ex) {
            beanInfo = null;
        }
        /* Initialize name based on class name */
        String name = (beanInfo != null) ? beanInfo.getBeanDescriptor().getDisplayName() 
                         : obj.getClass().getName().
                                substring(obj.getClass().getName().lastIndexOf('.') + 1);
        /* 
         * Append a descriptive string about the object based on the differentiating property.
         */
        String str = null;
        try {
            if (obj instanceof Component) {
                str = ((Component)obj).getName();
            }
            else if (obj instanceof UDDObject) {
                UDDObject uddObj = (UDDObject)obj;
                // Which property is shown depends on the display name, and the order of the tests
                // matters: exact name matches win over the generic axes and container checks below
                // them.
                if (name.equals("uicontrol")) {
                    // Only the first entry of the String list is shown. For example, Tag "btn1"
                    // with String {"OK", "Cancel"} gives the label `uicontrol (btn1 "OK")`.
                    String[] strList = (String[])uddObj.getPropertyValue("String");
                    String line = "";
                    if ((strList != null) && (strList.length > 0))
                        line = strList[0];
                    str = uddObj.getPropertyValue("Tag") + " \"" + line + '"';
                } 
                else if (name.equals("uipanel") || name.equals("uitools.uibuttongroup")) {
                    // Panels and button groups follow the uicontrol pattern but read the Title
                    // property instead of String.
                    String[] strList = (String[])uddObj.getPropertyValue("Title");
                    String line = "";
                    if ((strList != null) && (strList.length > 0))
                        line = strList[0];
                    str = uddObj.getPropertyValue("Tag") + " \"" + line + '"';
                }
                else if (name.equals("uicontainer")) {
                    str = (String)uddObj.getPropertyValue("Tag");
                }
                else if (name.equals("uimenu")) {
                    str = (String)uddObj.getPropertyValue("Label");
                }
                else if (name.equals("uicontextmenu")) {
                    str = (String)uddObj.getPropertyValue("Tag");
                }
                else if (name.equals("figure")) {
                    str = (String)uddObj.getPropertyValue("Name");
                }
                else if (name.equals("uitoolbar")) {
                    str = (String)uddObj.getPropertyValue("Tag");
                }
                else if (name.equals("uitable")) {
                    str = (String)uddObj.getPropertyValue("Tag");
                }  
                else if (name.equals("uipushtool") || name.equals("uitoggletool")) {
                    // Toolbar tools show their tooltip text in quotes after the Tag.
                    str = uddObj.getPropertyValue("Tag") + " \"" + uddObj.getPropertyValue("TooltipString") + '"';
                }
                else if (LayoutLooper.isAxes(uddObj)) {
                    str = (String)uddObj.getPropertyValue("Tag"); 
                }
                else if (LayoutLooper.isContainer(uddObj)) {
                    str = (String)uddObj.getPropertyValue("Tag"); 
                }
            }
        } catch (Exception ex) {
            // A failed property read, including a value that is not the type being cast to, drops
            // only the suffix; the base name is still returned.
            str = null;
        }
         // The parenthesized suffix is added only for a non-empty string, so an empty Tag leaves
         // just the bare display name.
         if ((str != null) && (str.length() > 0)) {
             name += " (" + str + ')';
         }

         return name;
   }

     /*
     * Gets the icon for the specified object.
     * Known object types get a fixed icon; otherwise the icon from BeanInfo.getIcon is used.
     * If none is found, the unknown control icon is used.
     */
    public static Icon getObjectIcon(Object obj) {

        /* Get the class. Primary key for icon type */
        BeanInfo beanInfo;
        try {
            // A null object makes getClass throw inside this try, so beanInfo becomes null and the
            // method falls through to the unknown icon.
            beanInfo = Introspector.getBeanInfo(obj.getClass());
        } catch (Exception ex) {
            beanInfo = null;
        }
        ImageIcon icon = null;
        // Fixed icons are chosen only for UDDObjects that have a BeanInfo. Any other object skips
        // straight to the default icon, without trying the BeanInfo image.
        if ((beanInfo != null) && (obj instanceof UDDObject)) {
            UDDObject uddObj = (UDDObject)obj;
            String name = beanInfo.getBeanDescriptor().getDisplayName();
            // The Style value is cast to Integer and unboxed into getUicontrolIcon's int
            // parameter.
            if (name.equals("uicontrol")) {
                /* The icon depends on the uicontrol style */
                icon = getUicontrolIcon((Integer)uddObj.getPropertyValue("Style")).getIcon();
            } else if (name.equals("uipanel")) {
                icon = ControlIcon.PANEL.getIcon();
            } else if (name.equals("uitools.uibuttongroup")) {
                icon = ControlIcon.BUTTONGROUP.getIcon();
            } else if ((name.equals("uicontainer"))) {
                icon = ControlIcon.CONTAINER.getIcon();
            }
            else if (name.equals("uimenu")) {    
                // A menu whose browseable parent prints as "figure" is a top-level menu. A deeper
                // menu gets the submenu icon if it has children, and the menu-item icon otherwise.
                if ("figure".equals(uddObj.browseableParent().toString()))
                    icon = MenuEditorIcon.NEW_MENU.getIcon();
                else {
                    if (uddObj.browseableHasChildren())
                        icon = MenuEditorIcon.SUBMENU.getIcon();
                    else 
                        icon = MenuEditorIcon.NEW_MENUITEM.getIcon();
                }
            }
            else if (name.equals("uicontextmenu")) {
                icon = MenuEditorIcon.NEW_CONTEXTMENU.getIcon();
            }
            else if (name.equals("figure")) {
                icon = ControlIcon.FIGURE.getIcon();
            } 
            else if (name.equals("uitable")) {
                icon = ControlIcon.TABLE.getIcon();
            } 
            else if (name.equals("uitoolbar")) {
                icon = GuideIcon.TOOLBAR.getIcon();
            } 
            else if (name.equals("uipushtool")) {
                icon = GuideIcon.PUSHTOOL.getIcon();
            } 
            else if (name.equals("uitoggletool")) {
                icon = GuideIcon.TOGGLETOOL.getIcon();
            }
            else if (LayoutLooper.isAxes(uddObj)) {
                icon = ControlIcon.AXES.getIcon();
            }
            else if (LayoutLooper.isContainer(uddObj)) {
                icon = ControlIcon.CONTAINER.getIcon();
            }
            /* Otherwise use the icon set in the BeanInfo, if any */
            if (icon == null) {
                // This fallback runs only for UDDObjects whose display name matched no rule above.
                Image image = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
                if (image != null)
                    icon = new ImageIcon(image);
            }  

        }

        /* Use the default icon */
        if (icon == null) {
            icon = ControlIcon.UNKNOWN.getIcon();
        }

        return icon;
    }    

    /*
     * Gets the UI control icon for the specified uicontrol style
     */
    private static ControlIcon getUicontrolIcon(int style) {
        // Maps each style integer from 0 to 9 to one fixed control icon; any other value,
        // including a negative one, gets the unknown icon.
        switch (style) {
            case 0:
                return ControlIcon.PUSHBUTTON;
            case 1:
                return ControlIcon.SCROLLBAR;
            case 2:
                return ControlIcon.RADIOBUTTON;
            case 3:
                return ControlIcon.CHECKBOX;
            case 4:
                return ControlIcon.TEXTEDIT;
            case 5:
                return ControlIcon.LABEL;
            case 6:
                return ControlIcon.FRAME;
            case 7:
                return ControlIcon.COMBOBOX;
            case 8:
                return ControlIcon.LISTBOX;
            case 9:
                return ControlIcon.TOGGLEBUTTON;
            default:
                return ControlIcon.UNKNOWN;
        }
    }              

}

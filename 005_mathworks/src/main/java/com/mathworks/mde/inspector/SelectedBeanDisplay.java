/*
 * Shows a label above the property view naming the inspected object or objects, with an icon. Each
 * update may arrive on any thread: it is moved to the Matlab thread, where the name and icon are
 * worked out from bean introspection and graphics-object properties, and then handed to the Swing
 * event thread to set the text and icon. Icons load once into a static array whose first thirteen
 * slots are indexed by uicontrol style codes, plus slots for unknown and multiple objects.
 */
package com.mathworks.mde.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.inspector.InspectorUIResources;
import com.mathworks.mlwidgets.inspector.PropertyViewUtils;
import com.mathworks.mwswing.MJLabel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SelectedBeanDisplay extends MJLabel {
    
    private static final String MDE_RES = "/com/mathworks/ide/resources/"; //$NON-NLS-1$
    private static final String LAYOUT_RES = "/com/mathworks/ide/layout/lowidgets/resources/"; //$NON-NLS-1$
    
    /**
     * Read once when the class loads; it is the initial text and is also returned as the whole
     * name when reading a uicontrol or panel property fails.
     */
    private final static String NO_OBJECTS = PropertyViewUtils.getResource("status.NoObjects"); //$NON-NLS-1$
    
    /**
     * getIcon_MatlabThread uses a uicontrol's integer Style value directly as an index into
     * sIcons, so slots 0 to 9 line up with those values.
     */
    private static final int UIC_PUSHB = 0;
    private static final int UIC_SLIDER = 1;
    private static final int UIC_RADIOB = 2;
    private static final int UIC_CHECKB = 3;
    private static final int UIC_EDIT = 4;
    private static final int UIC_STATIC = 5;
    private static final int UIC_FRAME = 6;
    private static final int UIC_POPUP = 7;
    private static final int UIC_LISTB = 8;
    private static final int UIC_TOGGLEB = 9;
    private static final int UIC_CONTAINER = 10;
    private static final int UIC_PANEL = 11;
    private static final int UIC_BUTTONGROUP = 12;

    /**
     * The two fallback slots follow the thirteen style and container slots, giving an array of 15.
     */
    private static final int UNKNOWN = 13;
    private static final int MULTIPLE = 14;
    private static final int NUM_ICONS = 15;
    
    /**
     * Shared by all labels and filled by the first initIcons call.
     */
    private static Icon[] sIcons = null;
    
    /**
     * The component is used only for its font, resized to the menu bar font size; the label starts
     * with the no-objects text and no icon.
     */
    public SelectedBeanDisplay(final JComponent component) {
        super();
        
        initIcons();
        
        this.setLayout(new FlowLayout());
        this.setText(NO_OBJECTS);
        this.setIcon(null);
        this.setName("ObjectLabel"); //$NON-NLS-1$
        this.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        this.setFont(component.getFont().deriveFont((float) InspectorUIResources.getMenuBarFontSize()));
    }
    
    /**
     * Always posts through whenMatlabReady, whatever thread the caller is on, because the name and
     * icon lookups read object properties there.
     */
    void updateNameAndLabel_AnyThread(final Object[] objects) {
        
        //
        // We have to get this information from the Matlab thread,
        // so if we aren't on the Matlab thread, post an event to the
        // Matlab thread.
        //
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                updateNameAndLabel_MatlabThread(objects);
            }
        });
    }
    
    /**
     * Cases: null or empty input gives the no-objects text with no icon; a single null gives the
     * "status.Null" text with no icon; one object gets its own name and icon; two or more get the
     * multiple-objects text and icon.
     */
    void updateNameAndLabel_MatlabThread(final Object[] objects) {
        assert (NativeMatlab.nativeIsMatlabThread());
        
        String name = null;
        Icon icon = null;
        
        //
        // Determine the name for the object.
        //
        if (objects == null || objects.length <= 0) {
            name = PropertyViewUtils.getResource("status.NoObjects"); //$NON-NLS-1$
        } else if (objects.length == 1) {
            if (objects[0] == null) {
                name = PropertyViewUtils.getResource("status.Null"); //$NON-NLS-1$
            } else {
                name = getBeanName_MatlabThread(objects[0]);
                icon = getIcon_MatlabThread(objects[0]);
            }
        } else {
            name = PropertyViewUtils.getResource("status.MultipleObjects"); //$NON-NLS-1$
            icon = sIcons[MULTIPLE];
        }
        
        // Final copies are needed so the anonymous runnable can capture them.
        final String namef = name;
        final Icon iconf = icon;
        
        //
        // Update the menu bar on the Event thread.
        //
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateNameAndIconMenuBar_EventThread(namef, iconf);
            }
        });
    }
    
    /**
     * The icon is always replaced, so a null icon clears the previous one, while a null name
     * leaves the current text in place.
     */
    private void updateNameAndIconMenuBar_EventThread(final String name, final Icon icon) {
        assert (SwingUtilities.isEventDispatchThread());

        setIcon(icon);

        if (name != null) {
            setText(name);
        }

    }
    
    /**
     * Any RuntimeException gives null, including the ClassCastException raised when the value is
     * not a String, so callers then add no suffix.
     */
    private static Object getPropertyValue(final UDDObject obj, final String propertyName) {
        String retString = null;
        
        try {
            retString = (String) obj.getPropertyValue(propertyName);
        } catch (final RuntimeException e) {
            ;
        }
        
        return retString;
    }
    
    /**
     * Picks a base name, first from a no-argument getInspectorToolbarObjectName method, then from
     * the bean's display name, then from the simple class name if introspection failed, and adds a
     * property-based suffix in parentheses: a figure whose Name is "Main" yields "figure (Main)".
     */
    public static String getBeanName_MatlabThread(final Object object) {
        BeanInfo beanInfo = null;
        String name = null;
        String tagString = null;
        
        assert (NativeMatlab.nativeIsMatlabThread());
        
        //
        // Get the name from the bean.
        //
        try {
            beanInfo = Introspector.getBeanInfo(object.getClass());
        } catch (final Exception e) {
            ;
        }
        
        if (beanInfo != null) {
            final MethodDescriptor[] mds = beanInfo.getMethodDescriptors();
            
            // Stops at the first method with that name; if invoking it throws, name stays null and
            // the display name is used instead.
            for (int i = 0; i < mds.length; i++) {
                final String methodName = mds[i].getMethod().getName();
                
                if (methodName.equals("getInspectorToolbarObjectName")) { //$NON-NLS-1$
                    final Method method = mds[i].getMethod();
                    final Object[] params = new Object[0];
                    
                    try {
                        name = (String) method.invoke(object, params);
                    } catch (final Exception e) {
                    }
                    
                    break;
                }
            }
            
            if (name == null) {
                name = beanInfo.getBeanDescriptor().getDisplayName();
            }
        } else {
            // Drops the package: "a.b.Foo" gives "Foo", and a name with no dot is kept whole
            // because lastIndexOf returns -1.
            final String s = object.getClass().getName();
            int index = s.lastIndexOf('.');
            name = s.substring(index + 1);
        }
        
        if (object instanceof Component) {
            tagString = ((Component) object).getName();
        } else if (object instanceof UDDObject) {
            final UDDObject obj = (UDDObject) object;
            
            // The suffix source depends on the base name: a uicontrol with Tag "ok" and String
            // {"OK"} gives `uicontrol (ok "OK")`.
            if (name.equals("uicontrol")) {
                //
                // Display the name and the string, if any,
                // for a uicontrol.
                //
                
                String string = "";
                String[] value;
                
                try {
                    value = (String[]) obj.getPropertyValue("String"); // $NON-NLS-1$
                } catch (final RuntimeException e) {
                    return NO_OBJECTS;
                }
                
                // An empty or null String list leaves the quoted part empty, as in `ok ""`.
                if (value != null && value.length > 0) {
                    string = value[0];
                }
                
                try {
                    tagString = (String) obj.getPropertyValue("Tag") + " " + "\"" + string + "\"";
                } catch (final RuntimeException e) {
                    return NO_OBJECTS;
                }
            } else if (name.equals("uipanel") || name.equals("uitools.uibuttongroup")) {
                //
                // Display the name and the title, if any,
                // for a uipanel or button group.
                //
                
                String title = "";
                String[] value;
                
                try {
                    value = (String[]) obj.getPropertyValue("Title"); // $NON-NLS-1$
                } catch (final RuntimeException e) {
                    return NO_OBJECTS;
                }
                
                if (value != null && value.length > 0) {
                    title = value[0];
                }
                
                try {
                    tagString = (String) obj.getPropertyValue("Tag") + " " + "\"" + title + "\"";
                } catch (final RuntimeException e) {
                    tagString = NO_OBJECTS;
                }
            } else if (name.equals("uicontainer")) {
                // These branches use the helper, so a failed read leaves tagString null and the
                // bare name is returned.
                tagString = (String) getPropertyValue(obj, "Tag");
            } else if (name.equals("uimenu")) {
                tagString = (String) getPropertyValue(obj, "Label");
            } else if (name.equals("uicontextmenu")) {
                tagString = (String) getPropertyValue(obj, "Tag");
            } else if (name.equals("axes")) {
                tagString = (String) getPropertyValue(obj, "Tag");
            } else if (name.equals("figure")) {
                tagString = (String) getPropertyValue(obj, "Name");
            }
        }
        
        // A null or empty suffix leaves the base name alone.
        if (tagString != null && tagString.length() > 0) {
            name = name + " (" + tagString + ")";
        }
        
        return name;
    }
    
    /**
     * Chooses, in order, a style or container icon for UDD objects, then the bean's 16x16 color
     * icon, then the unknown icon, so the result is never null while initIcons found every
     * resource.
     */
    private Icon getIcon_MatlabThread(final Object object) {
        BeanInfo beanInfo = null;
        Icon icon = null;
        
        try {
            beanInfo = Introspector.getBeanInfo(object.getClass());
        } catch (final Exception e) {
            ;
        }
        
        if (beanInfo != null) {
            if (object instanceof UDDObject) {
                final UDDObject obj = (UDDObject) object;
                
                final String name = beanInfo.getBeanDescriptor().getDisplayName();
                
                if (name.equals("uicontrol")) { //$NON-NLS-1$
                    try {
                        // The Style value indexes sIcons directly: Style 3 gives the checkbox
                        // icon. A non-Integer value or an index outside the array throws a
                        // RuntimeException, which is caught and leads to the fallbacks.
                        final int style = ((Integer) obj.getPropertyValue("Style")).intValue();
                        icon = sIcons[style];
                    } catch (final RuntimeException e) {
                        ;
                    }
                } else if (name.equals("uipanel")) { //$NON-NLS-1$
                    icon = sIcons[UIC_PANEL];
                } else if (name.equals("uitools.uibuttongroup")) { //$NON-NLS-1$
                    icon = sIcons[UIC_BUTTONGROUP];
                } else if (name.equals("uicontainer")) { //$NON-NLS-1$
                    icon = sIcons[UIC_CONTAINER];
                }
            }
            
            if (icon == null) {
                final Image image = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
                
                if (image != null) {
                    icon = new ImageIcon(image);
                }
            }
        }
        
        if (icon == null) {
            icon = sIcons[UNKNOWN];
        }
        
        assert (icon != null);
        
        return icon;
    }
    
    /**
     * Returns null when the resource is not on the classpath; the assertion only catches this when
     * assertions are enabled.
     */
    private Icon makeIcon(final String loc) {
        ImageIcon icon = null;
        final URL url = this.getClass().getResource(loc);
        
        if (url != null) {
            icon = new ImageIcon(url);
        }
        
        assert (icon != null);
        
        return icon;
    }
    
    
    /**
     * Only the first call loads images; later calls, including those from further constructors,
     * keep the shared array.
     */
    public void initIcons() {
        if (sIcons == null) {
            sIcons = new Icon[NUM_ICONS];
            
            // Create icons.
            sIcons[UNKNOWN] = makeIcon(MDE_RES + "unknownicon.gif");
            sIcons[MULTIPLE] = makeIcon(MDE_RES + "multipleobjectsicon.gif");
            
            
            // Icons for the uicontrol styles and containers.
            sIcons[UIC_PUSHB] = makeIcon(LAYOUT_RES + "buttonicon.gif");
            sIcons[UIC_SLIDER] = makeIcon(LAYOUT_RES + "scrollbaricon.gif");
            sIcons[UIC_RADIOB] = makeIcon(LAYOUT_RES + "radiobuttonicon.gif");
            sIcons[UIC_CHECKB] = makeIcon(LAYOUT_RES + "checkboxicon.gif");
            sIcons[UIC_EDIT] = makeIcon(LAYOUT_RES + "edittexticon.gif");
            sIcons[UIC_STATIC] = makeIcon(LAYOUT_RES + "texticon.gif");
            sIcons[UIC_FRAME] = makeIcon(LAYOUT_RES + "panelicon.gif");
            sIcons[UIC_POPUP] = makeIcon(LAYOUT_RES + "popupmenuicon.gif");
            sIcons[UIC_LISTB] = makeIcon(LAYOUT_RES + "listboxicon.gif");
            sIcons[UIC_TOGGLEB] = makeIcon(LAYOUT_RES + "togglebuttonicon.gif");
            sIcons[UIC_CONTAINER] = makeIcon(LAYOUT_RES + "containericon.gif");
            sIcons[UIC_PANEL] = makeIcon(LAYOUT_RES + "panelicon.gif");
            sIcons[UIC_BUTTONGROUP] = makeIcon(LAYOUT_RES + "buttongroupicon.gif");
        }
        
    }
    
    
}

/*
 * Shows the name and icon of the objects currently selected in an inspector, as a menu-bar label.
 * An update can start on any thread and is queued with Matlab.whenMatlabReady so the name and icon
 * are worked out on the MATLAB thread. That work uses JavaBeans introspection and UDD property
 * reads, and the result is then posted to the Swing event thread to set the label. Icons are
 * loaded once into a static array shared by every instance and indexed by the UIC_ constants,
 * UNKNOWN and MULTIPLE. The static getLabel_MatlabThread and getBeanName_MatlabThread produce the
 * same text without touching a label.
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

public class SelectedBeanDisplay extends MJLabel
{
    private static final String MDE_RES = "/com/mathworks/ide/resources/"; //$NON-NLS-1$
    private static final String LAYOUT_RES = "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/"; //$NON-NLS-1$

    /**
     * Resolved once when the class loads; it is the initial text, and getBeanName_MatlabThread
     * also returns it when a uicontrol or panel property read fails.
     */
    private static final String NO_OBJECTS = PropertyViewUtils.getResource("status.NoObjects"); //$NON-NLS-1$

    /**
     * Indices 0 to 9 double as uicontrol Style values, because getIcon_MatlabThread uses the
     * integer Style directly as an array index: Style 4 picks sIcons[UIC_EDIT].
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
    private static final int UNKNOWN = 13;
    private static final int MULTIPLE = 14;
    /**
     * Sizes sIcons and is one more than the highest index, MULTIPLE.
     */
    private static final int NUM_ICONS = 15;

    /**
     * Null until the first constructor calls initIcons; after that all instances share it.
     */
    private static Icon[] sIcons;

    public SelectedBeanDisplay(JComponent component)
    {
        // Must run before any update, since the update and icon lookup read sIcons without a null
        // check.
        initIcons();

        setLayout( new FlowLayout() );
        setText(NO_OBJECTS);		
        setIcon(null);
        setName("ObjectLabel"); //$NON-NLS-1$

        setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
        // The passed component supplies only the base font, resized to the inspector's menu-bar
        // font size.
        setFont(component.getFont().deriveFont(
            (float) InspectorUIResources.getMenuBarFontSize()));
    }

    /**
     * Change the bean/icon displayed in the menu bar.
     */
    void updateNameAndLabel_AnyThread(final Object[] objects)
    {
        // The lookup is deferred so that it runs on the MATLAB thread, which the asserts in the
        // _MatlabThread methods require.
        Matlab.whenMatlabReady( new java.lang.Runnable()
            {
                public void run()
                {
                    updateNameAndLabel_MatlabThread(objects);
                }
            });
    }

    void updateNameAndLabel_MatlabThread(final Object[] objects)
    {
        assert NativeMatlab.nativeIsMatlabThread();

        String name = null;
        Icon icon = null;

        // Null or empty input gives the no-objects text with no icon; one null element gives the
        // null text with no icon; one object gives its bean name and icon; two or more give the
        // multiple-objects text and icon.
        if (objects != null &&
            objects.length > 0)
        {
            if (objects.length == 1)
            {
                if (objects[0] == null)
                {
                    name = PropertyViewUtils.getResource( "status.Null"); //$NON-NLS-1$
                }
                else
                {
                    name = getBeanName_MatlabThread(objects[0]);
                    icon = getIcon_MatlabThread(objects[0]);						
                }
            }
            else
            {
                name = PropertyViewUtils.getResource("status.MultipleObjects"); //$NON-NLS-1$
                icon = sIcons[MULTIPLE];
            }
        }
        else
        {
            name = PropertyViewUtils.getResource("status.NoObjects"); //$NON-NLS-1$
        }

        // Final copies let the anonymous Runnable capture the results.
        final String fName = name;
        final Icon fIcon = icon;

        // The label is changed only on the event thread, so the values worked out here are posted
        // there.
        SwingUtilities.invokeLater( new java.lang.Runnable()
            {
                public void run()
                {
                    updateNameAndIconMenuBar_EventThread(fName, fIcon);
                }
            });
    }

    private void updateNameAndIconMenuBar_EventThread(String name, Icon icon)
    {
        assert SwingUtilities.isEventDispatchThread();

        // The icon is always replaced, so a null icon clears the previous one, while a null name
        // keeps the old text.
        setIcon(icon);
        if (name != null)
        {
            setText(name);
        }
    }

    /**
     * Returns null when the read throws, including a ClassCastException when the value is not a
     * String, so callers add no label suffix.
     */
    private static Object getPropertyValue(UDDObject uddObject, String propName)
    {
        String value = null;
        try
        {
            value = (String)uddObject.getPropertyValue(propName);
        }
        catch(RuntimeException e) { /* Use default value */ }
        return value;
    }

    /** @return The name of the bean/mxArray passed in */
    public static String getLabel_MatlabThread(Object[] objects)
    {
        // Same case split as updateNameAndLabel_MatlabThread, but it returns only the text, sets
        // no icon and does no thread switching.
        String name = null;

        if (objects != null &&
            objects.length > 0)
        {
            if (objects.length == 1)
            {
                if (objects[0] == null)
                {
                    name = PropertyViewUtils.getResource("status.Null"); //$NON-NLS-1$
                }
                else
                {
                    name = getBeanName_MatlabThread(objects[0]);
                }
            }
            else
            {
                name = PropertyViewUtils.getResource("status.MultipleObjects"); //$NON-NLS-1$
            }
        }
        else
        {
            name = PropertyViewUtils.getResource("status.NoObjects"); //$NON-NLS-1$
        }

        return name;
    }

    /**
     * Builds a class part and an optional label in parentheses. For example, a uicontrol with Tag
     * "ok" and String {"OK"} gives: uicontrol (ok "OK"). The argument must be non-null, since
     * getClass is called on it.
     */
    public static String getBeanName_MatlabThread(Object bean)
    {	
        BeanInfo bi = null;
        String className = null;
        String label = null;

        assert NativeMatlab.nativeIsMatlabThread();

        try
        {
            // Any introspection failure is swallowed, leaving bi null so the plain class-name
            // branch is used.
            bi = Introspector.getBeanInfo(bean.getClass());				
        }
        catch(Exception e) { }
			
        if (bi != null) // class is a bean
        {			
            // If the bean defines a getInspectorToolbarObjectName then return it.  This allow
		    // beans to return a custom name if needed.
		    
            MethodDescriptor[] methods = bi.getMethodDescriptors();

            // Only the first method named getInspectorToolbarObjectName is invoked, with no
            // arguments. An exception or a non-String result leaves className null, so the bean
            // descriptor's display name is used instead.
            for (int i=0; i<methods.length; i++)
            {
                if(! methods[i].getMethod().getName().equals("getInspectorToolbarObjectName") ) //$NON-NLS-1$
                    continue;

                Method m = methods[i].getMethod();
                Object[] args = new Object[0];

                try
                {			
                    className = (String)m.invoke(bean, args);
                }
                catch(Exception e) { }

                break;
            }

            if (className == null) 
            {
                className = bi.getBeanDescriptor().getDisplayName();
            }
        }
        else
        {
            // class is not a bean; use its name without package info.
            String fullClassName = bean.getClass().getName();
            // lastIndexOf gives -1 for a class with no package, so +1 yields 0 and the whole name
            // is kept; "a.b.Foo" becomes "Foo".
            className = fullClassName.substring(
                fullClassName.lastIndexOf('.') + 1);
        }
		
        if (bean instanceof Component)
        {
            // Swing and AWT components use their component name, which may be null, in which case
            // no suffix is added.
            label = ((Component)bean).getName();
        }
        else if (bean instanceof UDDObject)
        {
            UDDObject uddObject = (UDDObject)bean;
				
            // The UDD branches match the display name exactly, case-sensitively, against these
            // class names.
            if (className.equals("uicontrol")) //$NON-NLS-1$
            {
                String[] strVals = null;
                try
                {
                    strVals = (String[])uddObject.getPropertyValue("String"); //$NON-NLS-1$
                }
                catch(RuntimeException e)
                {
                    // A failed String or Tag read makes the whole method return the no-objects
                    // text instead of a class name.
                    return NO_OBJECTS;
                }

                // Only the first string is shown; a null or empty array shows empty quotes, as in:
                // tag "".
                String strVal = (strVals != null) && (strVals.length > 0) ? strVals[0] : ""; //$NON-NLS-1$
                try
                {
                    label = (String)uddObject.getPropertyValue("Tag") + " \"" + strVal + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                catch(RuntimeException e)
                {
                    return NO_OBJECTS;
                }
            }
            else if (className.equals("uipanel") || className.equals("uitools.uibuttongroup")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                String[] strVals = null;
                try
                {
                    strVals = (String[])uddObject.getPropertyValue("Title"); //$NON-NLS-1$
                }
                catch(RuntimeException e)
                {
                    return NO_OBJECTS;
                }

                String strVal = (strVals != null) && (strVals.length > 0) ? strVals[0] : ""; //$NON-NLS-1$
                try
                {
                    label = (String)uddObject.getPropertyValue("Tag") + " \"" + strVal + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                catch(RuntimeException e)
                {
                    // Here a failed Tag read only replaces the label, giving, for example, uipanel
                    // (followed by the no-objects text in parentheses), whereas a failed Title
                    // read returns the no-objects text alone.
                    label = NO_OBJECTS;
                }
            }
            else if (className.equals("uicontainer")) //$NON-NLS-1$
            {
                // These single-property cases use getPropertyValue, so a failed read just drops
                // the suffix.
                label = (String)getPropertyValue(uddObject, "Tag"); //$NON-NLS-1$
            }
            else if (className.equals("uimenu")) //$NON-NLS-1$
            {
                label = (String)getPropertyValue(uddObject, "Label"); //$NON-NLS-1$
            }
            else if (className.equals("uicontextmenu")) //$NON-NLS-1$
            {
                label = (String)getPropertyValue(uddObject, "Tag"); //$NON-NLS-1$
            }
            else if (className.equals("axes")) //$NON-NLS-1$
            {
                label = (String)getPropertyValue(uddObject, "Tag"); //$NON-NLS-1$
            }
            else if (className.equals("figure")) //$NON-NLS-1$
            {
                label = (String)getPropertyValue(uddObject, "Name"); //$NON-NLS-1$
            }
        }

        // The suffix is added only for a non-empty label, so an empty Tag leaves the bare class
        // name.
        if ((label != null) && (label.length() > 0))
        {
            className += " (" + label + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        return className;
    }

    /**
     * Tries, in order, a class-specific icon for UDD objects, the BeanInfo 16x16 color icon, then
     * the UNKNOWN icon, so the result is non-null whenever the icons loaded.
     */
    private Icon getIcon_MatlabThread(Object bean)
    {
        BeanInfo bi = null;
        Icon icon = null;
		
        try
        {
            bi = Introspector.getBeanInfo(bean.getClass());
        }
        catch(Exception e) { }
			
        if (bi != null)
        {
            if (bean instanceof UDDObject)
            {
                UDDObject uddObject = (UDDObject)bean;
                String className = bi.getBeanDescriptor().getDisplayName();
					
                if (className.equals("uicontrol")) //$NON-NLS-1$
                {
                    try
                    {
                        // A missing Style, a non-Integer value or a style past the array end
                        // throws a RuntimeException that is caught, leaving icon null for the
                        // fallbacks.
                        int style = ((Integer)uddObject.getPropertyValue("Style")).intValue(); //$NON-NLS-1$
                        icon = sIcons[style];
                    }
                    catch(RuntimeException e) { }
                }
                else if (className.equals("uipanel")) //$NON-NLS-1$
                {
                    icon = sIcons[UIC_PANEL];
                }
                else if (className.equals("uitools.uibuttongroup")) //$NON-NLS-1$
                {
                    icon = sIcons[UIC_BUTTONGROUP];
                }
                else if (className.equals("uicontainer")) //$NON-NLS-1$
                {
                    icon = sIcons[UIC_CONTAINER];
                }
            }

            if (icon == null)
            {
                // BeanInfo may return null here when it supplies no icon of this kind.
                Image image = bi.getIcon(BeanInfo.ICON_COLOR_16x16);	
                if (image != null)
                {
                    icon = new ImageIcon(image);
                }
            }			
        }
		
        if (icon == null)
        {
            icon = sIcons[UNKNOWN];
        }

        assert (icon != null);

        return icon;
    }

    private Icon makeIcon(String fileName)
    {
        ImageIcon icon = null;
        // Class.getResource treats a leading slash as an absolute classpath path and returns null
        // when the file is absent, which leaves the icon null outside assertion-enabled runs.
        URL imageURL = getClass().getResource(fileName);
        if (imageURL != null)
        {
            icon = new ImageIcon(imageURL);
        }

        assert(icon != null);
        return icon;
    }

    public void initIcons()
    {
        // Only the first call loads images; later instances reuse the shared array.
        if(sIcons == null)
        {
            sIcons = new Icon[NUM_ICONS];

            sIcons[UNKNOWN] = makeIcon(MDE_RES + "unknownicon.gif"); //$NON-NLS-1$
            sIcons[MULTIPLE] = makeIcon(MDE_RES + "multipleobjectsicon.gif"); //$NON-NLS-1$

            sIcons[UIC_PUSHB] = makeIcon(LAYOUT_RES + "buttonicon.gif"); //$NON-NLS-1$
            sIcons[UIC_SLIDER] = makeIcon(LAYOUT_RES + "scrollbaricon.gif"); //$NON-NLS-1$
            sIcons[UIC_RADIOB] = makeIcon(LAYOUT_RES + "radiobuttonicon.gif"); //$NON-NLS-1$
            sIcons[UIC_CHECKB] = makeIcon(LAYOUT_RES + "checkboxicon.gif"); //$NON-NLS-1$
            sIcons[UIC_EDIT] = makeIcon(LAYOUT_RES + "edittexticon.gif"); //$NON-NLS-1$
            sIcons[UIC_STATIC] = makeIcon(LAYOUT_RES + "texticon.gif"); //$NON-NLS-1$
            sIcons[UIC_FRAME] = makeIcon(LAYOUT_RES + "panelicon.gif"); //$NON-NLS-1$
            sIcons[UIC_POPUP] = makeIcon(LAYOUT_RES + "popupmenuicon.gif"); //$NON-NLS-1$
            sIcons[UIC_LISTB] = makeIcon(LAYOUT_RES + "listboxicon.gif"); //$NON-NLS-1$
            sIcons[UIC_TOGGLEB] = makeIcon(LAYOUT_RES + "togglebuttonicon.gif"); //$NON-NLS-1$
            sIcons[UIC_CONTAINER] = makeIcon(LAYOUT_RES + "containericon.gif"); //$NON-NLS-1$
            // UIC_PANEL and UIC_FRAME load the same image file into separate ImageIcon objects.
            sIcons[UIC_PANEL] = makeIcon(LAYOUT_RES + "panelicon.gif"); //$NON-NLS-1$					
            sIcons[UIC_BUTTONGROUP] = makeIcon(LAYOUT_RES + "buttongroupicon.gif"); //$NON-NLS-1$
        }
    }
}

/*
 * Shows an icon and a label describing the current selection of an ObjectRegistry. setRegistry
 * moves a single RegistryHandler from the old registry to the new one and starts a refresh. The
 * handler starts another refresh on objectChanged and on item events whose source is the current
 * registry. Each refresh starts a BeanUpdate worker: construct turns the selection into an {icon,
 * text} pair, and finished writes the pair into the label and image canvas. The text comes from
 * the BeanInfo or the class name, with a parenthesised suffix from a Component name or from UDD
 * properties. Icons come from a static table filled once, from BeanInfo, or from the unknown icon.
 */
package com.mathworks.ide.inspector;

import com.mathworks.hg.util.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;

/**
 * This class implements the widget at the top left of the Inspector and
 * Property Editor.  It consists of an icon and a string which describes
 * the currently selected object.
 */
public class SelectedBeanDisplay extends MWPanel {
    private static final String NO_CLASS = "blah!ugga";
    private static final String IDE_RES =  "/com/mathworks/ide/resources/";
    private static final String LAYOUT_RES = "/com/mathworks/ide/layout/lowidgets/resources/";
    // indices into sIcons; the uicontrol ones match the uicontrol style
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
    private static final int NUM_ICONS = 15;
    private static Image[] sIcons;

    static {
        // The table is filled once per class load; UIC_FRAME and UIC_PANEL both load
        // panelicon.gif.
        MWImageResource i1 = new MWImageResource(IDE_RES + "unknownicon.gif");
        sIcons = new Image[NUM_ICONS];
        sIcons[UNKNOWN] = i1.getImage();
        i1 = new MWImageResource(IDE_RES + "multipleobjectsicon.gif");
        sIcons[MULTIPLE] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "buttonicon.gif");
        sIcons[UIC_PUSHB] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "scrollbaricon.gif");
        sIcons[UIC_SLIDER] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "radiobuttonicon.gif");
        sIcons[UIC_RADIOB] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "checkboxicon.gif");
        sIcons[UIC_CHECKB] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "edittexticon.gif");
        sIcons[UIC_EDIT] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "texticon.gif");
        sIcons[UIC_STATIC] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "panelicon.gif");
        sIcons[UIC_FRAME] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "popupmenuicon.gif");
        sIcons[UIC_POPUP] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "listboxicon.gif");
        sIcons[UIC_LISTB] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "togglebuttonicon.gif");
        sIcons[UIC_TOGGLEB] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "containericon.gif");
        sIcons[UIC_CONTAINER] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "panelicon.gif");
        sIcons[UIC_PANEL] = i1.getImage();
        i1 = new MWImageResource(LAYOUT_RES + "buttongroupicon.gif");
        sIcons[UIC_BUTTONGROUP] = i1.getImage();
    }

    private ObjectRegistry fRegistry;
    /**
     * A single handler instance, so setRegistry removes exactly the object it added earlier.
     */
    private RegistryHandler fRegistryHandler = new RegistryHandler();
    private MWImageCanvas fIcon;
    private MWLabel fLabel;
    // Worker thread to find the name of the selected objects class and the appropriate icon.
    private class BeanUpdate extends MatlabWorker {

        /**
         * Returns a two-element array with the icon at 0, which may be null, and the text at 1;
         * finished reads it back by these positions.
         */
        public Object construct() {
            Object beanBean = null;
            Object beanIcon = null;
            Object[] selectedObjects = null;
            if (fRegistry != null)
                selectedObjects = fRegistry.getSelectedObjects();
            String name;
            Image icon;
            // A null or empty selection shows the no-objects text, and a single null entry shows
            // the null text; both have no icon.
            if (selectedObjects == null || selectedObjects.length <= 0) {
                name = PropertyViewUtils.getResource("status.NoObjects");
                icon = null;
            } else if (selectedObjects.length == 1) {
                if (selectedObjects[0] == null) {
                    name = PropertyViewUtils.getResource("status.Null");
                    icon = null;
                } else {
                    name = getBeanName(selectedObjects[0]);
                    icon = getIcon(selectedObjects[0]);
                }
            } else {
                name = PropertyViewUtils.getResource("status.MultipleObjects");
                icon = sIcons[MULTIPLE];
            }
            Object[] data = {icon, name};
            return data;
        }

        /**
         * doLayout runs because the new label text can change its width within the FlowLayout.
         */
        public void finished(Object result) {
            Object[] data = (Object[]) result;
            fLabel.setText((String) data[1]);
            fIcon.setImage((Image) data[0]);
            doLayout();
            repaint();
        }
    }


    public SelectedBeanDisplay(ObjectRegistry aRegistry) {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        fIcon = new MWImageCanvas(16, 16);
        fLabel = new MWLabel(PropertyViewUtils.getResource("status.NoObjects"));
        add(fIcon);
        add(fLabel);
        setRegistry(aRegistry);
    }

    public SelectedBeanDisplay() {
        this(ObjectRegistry.getRegistry());
    }

    /**
     * Set the ObjectRegistry the receiver will listen to.
     */
    public void setRegistry(ObjectRegistry aRegistry) {
        // Listeners are detached before the field is replaced so the old registry stops sending
        // events; a null registry is allowed, leaving no listeners and a refresh that shows the
        // no-objects text.
        if (fRegistry != null) {
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }
        fRegistry = aRegistry;
        if (fRegistry != null) {
            fRegistry.addItemListener(fRegistryHandler);
            fRegistry.addObjectRegistryListener(fRegistryHandler);
        }
        // Refreshes on every call, even when the registry passed in is null.
        updateLabelAndIcon();
    }

    /**
     * Starts the thread which will update the name and icon.
     */
    private void updateLabelAndIcon() {
        MatlabWorker beanUpdate = new BeanUpdate();
        beanUpdate.start();
    }

    /**
     * Get the string which indicates the type of a given object.  This either comes from BeanInfo
     * if available or simply the class name otherwise.
     */
    private String getBeanName(Object obj) {
        BeanInfo bi = null;
        String name = null;
        String parameters = null;

        // An introspection failure leaves bi null, and the class-name path below is used.
        try {
            bi = Introspector.getBeanInfo(obj.getClass());
        }
        catch (Exception e) { }

        // Get the object name either from BeanInfo or the
        // class name it's not available otherwise.
        if (bi != null) {
            MethodDescriptor[] methodDescr = bi.getMethodDescriptors();
            // A no-argument method named getInspectorToolbarObjectName takes priority; the first
            // match is invoked, and if the call throws, name stays null and the bean display name
            // is used.
            for (int i = 0; i < methodDescr.length; i++) {
                String methodName = methodDescr[i].getMethod().getName();
                if (methodName.equals("getInspectorToolbarObjectName")) {
                    Method m = methodDescr[i].getMethod();
                    Object[] args = new Object[0];
                    try {
                        name = (String) m.invoke(obj, args);
                    }
                    catch (Exception ee) { }
                    break;
                }
            }
            if (name == null) {
                name = bi.getBeanDescriptor().getDisplayName();
            }
        } else {
            // Strips the package, so "a.b.Widget" becomes "Widget"; a name with no dot gives
            // lastIndexOf -1 and substring(0) keeps it whole.
            name = obj.getClass().getName();
            int index = name.lastIndexOf('.');
            name = name.substring(index + 1);
        }
        // if this is a Component and there is a non-null name, display the name
        if (obj instanceof Component) {
            parameters = ((Component) obj).getName();
        } else if (obj instanceof UDDObject) {
            UDDObject u = (UDDObject) obj;
            if (name.equals("uicontrol")) {
                String text;
                String[] str = (String[]) u.getPropertyValue("String");
                if (str != null && str.length > 0) {
                    text = str[0];
                } else {
                    text = "";
                }
                // For example, Tag "ok" with String {"OK"} gives parameters ok "OK", and the
                // result becomes uicontrol (ok "OK").
                parameters = (String) u.getPropertyValue("Tag") + " " + "\"" + text + "\"";
            } else if (name.equals("uipanel") || name.equals("uitools.uibuttongroup")) {
                String text;
                String[] str = (String[]) u.getPropertyValue("Title");
                if (str != null && str.length > 0) {
                    text = str[0];
                } else {
                    text = "";
                }
                parameters = (String) u.getPropertyValue("Tag") + " " + "\"" + text + "\"";
            } else if (name.equals("uicontainer")) {
                parameters = (String) u.getPropertyValue("Tag");
            } else if (name.equals("uimenu")) { 
                parameters = (String) u.getPropertyValue("Label");
            } else if (name.equals("uicontextmenu")) { 
                parameters = (String) u.getPropertyValue("Tag");
            } else if (name.equals("axes")) {
                parameters = (String) u.getPropertyValue("Tag");
            } else if (name.equals("figure")) {
                parameters = (String) u.getPropertyValue("Name");
            }
        }
        // A null or empty parameters string leaves the bare name without parentheses.
        if (parameters != null && parameters.length() > 0) {
            name += " (" + parameters + ")";
        }
        return name;
    }

    /**
     * Get the icon for the given object.  This comes
     * from either BeanInfo or a general Inspector icon
     */
    private Image getIcon(Object obj) {
        Image icon = null;
        BeanInfo bi = null;

        try {
            bi = Introspector.getBeanInfo(obj.getClass());
        }
        catch (Exception ex) { }
        if (bi != null) {

            // UDD objects pick a table icon by BeanInfo display name; a uicontrol uses its integer
            // Style value as the index into sIcons.
            if (obj instanceof UDDObject) {
                UDDObject u = (UDDObject) obj;
                String name = bi.getBeanDescriptor().getDisplayName();
                if (name.equals("uicontrol")) {
                    int style = ((Integer) u.getPropertyValue("Style")).intValue();
                    icon = sIcons[style];
                } else if (name.equals("uipanel")) {
                    icon = sIcons[UIC_PANEL];
                } else if (name.equals("uitools.uibuttongroup")) {
                    icon = sIcons[UIC_BUTTONGROUP];
                } else if (name.equals("uicontainer")) {
                    icon = sIcons[UIC_CONTAINER];
                }
            }
            // Fallback order: the BeanInfo 16x16 colour icon, then the unknown icon, so a non-null
            // image is always returned.
            if (icon == null) {
                icon = bi.getIcon(BeanInfo.ICON_COLOR_16x16);
            }
        } 
        if (icon == null) {
            icon = sIcons[UNKNOWN];
        }
        return icon;
    }


    /**
     * Only objectChanged and item events refresh the display; registration, move and transaction
     * events are ignored.
     */
    private class RegistryHandler implements ItemListener, ObjectRegistryListener {
        public void objectRegistered(ObjectRegistryEvent e) { }

        public void objectUnregistered(ObjectRegistryEvent e) { }

        public void objectChanged(ObjectRegistryEvent e) {
            updateLabelAndIcon();
        }

        public void objectMoved(ObjectRegistryEvent e) { }

        public void transactionStarted(ObjectRegistryEvent e) { }

        public void transactionEnded(ObjectRegistryEvent e) { }

        public void itemStateChanged(ItemEvent e) {
            // The identity check ignores item events from any source other than the current
            // registry.
            if (e.getItemSelectable() == fRegistry) {
                updateLabelAndIcon();
            }
        }
    }
}

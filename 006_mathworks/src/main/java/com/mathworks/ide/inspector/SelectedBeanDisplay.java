/*
 * Shows the icon and display name of whatever is selected in an object registry, refreshing
 * whenever that registry reports a selection change or an object change. setRegistry moves a
 * single RegistryHandler between registries, and each notification starts a BeanUpdate worker. The
 * worker reads the selection and builds the name with getBeanName and the icon with getIcon in
 * runOnMatlabThread, then writes both into the label and icon canvas in
 * runOnAWTEventDispatchThread. The icon images sit in a static array that every instance shares,
 * indexed by the constants below.
 */
package com.mathworks.ide.inspector;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.inspector.PropertyViewUtils;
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

/** The top portion of the Inspector, which displays icon and class name of
  * the selected object.
  */
public class SelectedBeanDisplay extends MWPanel {

    private static final String NO_CLASS = "blah!ugga";
    private static final String IDE_RES = "/com/mathworks/ide/resources/";
    private static final String LAYOUT_RES =
        "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/";
    /**
     * Indices into sIcons. getIcon uses a uicontrol's integer Style property directly as an index,
     * so the values 0 through 12 must follow that property's numbering, and UNKNOWN and MULTIPLE
     * must come after them.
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
     * One past the highest index (MULTIPLE = 14), so the array has 15 slots, 0 through 14.
     */
    private static final int NUM_ICONS = 15;
    private static Image[] sIcons;

    static {
        // Runs once when the class loads and fills every slot of the shared array. UIC_FRAME and
        // UIC_PANEL both load panelicon.gif, so those two controls show the same image.
        MWImageResource unknownResource = new MWImageResource(IDE_RES + "unknownicon.gif");
        sIcons = new Image[NUM_ICONS];
        sIcons[UNKNOWN] = unknownResource.getImage();
        MWImageResource multipleResource =
            new MWImageResource(IDE_RES + "multipleobjectsicon.gif");
        sIcons[MULTIPLE] = multipleResource.getImage();
        MWImageResource buttonResource =
            new MWImageResource(LAYOUT_RES + "buttonicon.gif");
        sIcons[UIC_PUSHB] = buttonResource.getImage();
        MWImageResource scrollbarResource =
            new MWImageResource(LAYOUT_RES + "scrollbaricon.gif");
        sIcons[UIC_SLIDER] = scrollbarResource.getImage();
        MWImageResource radioResource =
            new MWImageResource(LAYOUT_RES + "radiobuttonicon.gif");
        sIcons[UIC_RADIOB] = radioResource.getImage();
        MWImageResource checkboxResource =
            new MWImageResource(LAYOUT_RES + "checkboxicon.gif");
        sIcons[UIC_CHECKB] = checkboxResource.getImage();
        MWImageResource editResource =
            new MWImageResource(LAYOUT_RES + "edittexticon.gif");
        sIcons[UIC_EDIT] = editResource.getImage();
        MWImageResource textResource =
            new MWImageResource(LAYOUT_RES + "texticon.gif");
        sIcons[UIC_STATIC] = textResource.getImage();
        MWImageResource panelResource =
            new MWImageResource(LAYOUT_RES + "panelicon.gif");
        sIcons[UIC_FRAME] = panelResource.getImage();
        MWImageResource popupResource =
            new MWImageResource(LAYOUT_RES + "popupmenuicon.gif");
        sIcons[UIC_POPUP] = popupResource.getImage();
        MWImageResource listboxResource =
            new MWImageResource(LAYOUT_RES + "listboxicon.gif");
        sIcons[UIC_LISTB] = listboxResource.getImage();
        MWImageResource toggleResource =
            new MWImageResource(LAYOUT_RES + "togglebuttonicon.gif");
        sIcons[UIC_TOGGLEB] = toggleResource.getImage();
        MWImageResource containerResource =
            new MWImageResource(LAYOUT_RES + "containericon.gif");
        sIcons[UIC_CONTAINER] = containerResource.getImage();
        MWImageResource uiPanelResource =
            new MWImageResource(LAYOUT_RES + "panelicon.gif");
        sIcons[UIC_PANEL] = uiPanelResource.getImage();
        MWImageResource buttonGroupResource =
            new MWImageResource(LAYOUT_RES + "buttongroupicon.gif");
        sIcons[UIC_BUTTONGROUP] = buttonGroupResource.getImage();
    }

    /**
     * The registry currently listened to, or null when detached. BeanUpdate reads it on the MATLAB
     * thread to fetch the selection.
     */
    private ObjectRegistry fRegistry;
    /**
     * A single handler instance is created, so the object removed from the old registry in
     * setRegistry is the same one that was added to it.
     */
    private RegistryHandler fRegistryHandler = new RegistryHandler();
    private MWImageCanvas fIcon;
    private MWLabel fLabel;

    /** Sets up GUI and initializes with the specified object registry.
      */
    public SelectedBeanDisplay(ObjectRegistry registry) {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        // Create components
        fIcon = new MWImageCanvas(16, 16);
        // The label starts with the no-objects text. The first update started by setRegistry below
        // then replaces it.
        fLabel = new MWLabel(PropertyViewUtils.getResource("status.NoObjects"));
        // Populate label and icon
        add(fIcon);
        add(fLabel);
        // Called last so that fIcon and fLabel exist before the update started here writes to
        // them.
        setRegistry(registry);
    }

    /** Sets up GUI and attaches to the current object registry.
      */
    public SelectedBeanDisplay() {
        this(ObjectRegistry.getRegistry());
    }

    /** Changes object registry the display hooks into.
      * Use null to avoid attaching to any registry.
      */
    public void setRegistry(ObjectRegistry registry) {
        // Unhook old registry
        if (fRegistry != null) {
            // Both listener kinds are removed so the old registry's events stop triggering updates
            // for this panel.
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }
        fRegistry = registry;
        // Hook into new one
        if (registry != null) {
            registry.addItemListener(fRegistryHandler);
            registry.addObjectRegistryListener(fRegistryHandler);
        }
        // Update display
        updateLabelAndIcon();
    }

    /** Changes label and icon, if necessary, to match currently selected
      * object(s).
      */
    private void updateLabelAndIcon() {
        // Perform update
        MatlabWorker beanWorker = new BeanUpdate();
        // Each call creates a new worker. The selection is read on the MATLAB thread, and the
        // Swing/AWT components are touched only in the worker's event-dispatch callback.
        beanWorker.start();
    }

    /** Returns display name of specified object.
      */
    private String getBeanName(Object node) {
        // Get bean info structure
        BeanInfo beanInfo = null;
        String name = null;
        
        try { 
            // If introspection fails, beanInfo stays null and the short class name is used
            // instead.
            beanInfo = Introspector.getBeanInfo(node.getClass());
        } catch (Exception ignore) {;}
        // If we got one, get the getInspectorToolbarObjectName()
        if (beanInfo != null) {
            // Looks for a method named getInspectorToolbarObjectName among the bean's method
            // descriptors and invokes the first match with no arguments. If the call throws, name
            // stays null.
            MethodDescriptor[] mtds = beanInfo.getMethodDescriptors();
    	    for (int i=0; i < mtds.length; i++)
    	      if (mtds[i].getMethod().getName().equals("getInspectorToolbarObjectName")) {
    	        Method getierrModName = mtds[i].getMethod();
    	        Object[] arg0 = new Object[0];
                try {
                    name = (String)getierrModName.invoke(node,arg0);
                } catch (Exception ignore) {;}
    	        break;
    	      }
    	    // This also covers the case where that method returns null. The bean descriptor's
    	    // display name is used then.
    	    if (name == null)
              name = beanInfo.getBeanDescriptor().getDisplayName();
        // Otherwise, use mundane method
        } else {
            String fullName = node.getClass().getName();
            // Strips the package, so "java.awt.Button" gives "Button". A class with no package has
            // lastIndexOf return -1, so the substring starts at 0 and keeps the whole name.
            name = fullName.substring(fullName.lastIndexOf('.') + 1);
        }
        
        // Augment with instance-specific information
        String objectName = null;
        // Picks per-type instance details, which are appended in parentheses below. For UDD
        // objects the choice depends on the type name found above.
        if (node instanceof Component) {
            objectName = ((Component)node).getName();
        } else if (node instanceof UDDObject) {
            UDDObject uddObject = (UDDObject) node;
            // The String property is read as a String[], and only its first element is shown. For
            // example, Tag "ok" with String {"OK"} yields objectName ok "OK", and the final name
            // becomes uicontrol (ok "OK"). A null Tag is concatenated as the text "null".
            if (name.equals("uicontrol")) {
                String[] value = (String[]) uddObject.getPropertyValue("String");
                String s;
                if (value != null && value.length > 0) {
                    s = value[0];
                } else {
                    s = "";
                }
                objectName = (String) uddObject.getPropertyValue("Tag") + " \"" + s + "\"";
            } else if (name.equals("uipanel") || name.equals("uitools.uibuttongroup")) {
                // Panels and button groups show their Title the same way uicontrols show their
                // String.
                String[] value = (String[]) uddObject.getPropertyValue("Title");
                String s;
                if (value != null && value.length > 0) {
                    s = value[0];
                } else {
                    s = "";
                }
                objectName = (String) uddObject.getPropertyValue("Tag") + " \"" + s + "\"";
            } else if (name.equals("uicontainer")) {
                objectName = (String) uddObject.getPropertyValue("Tag");
            } else if (name.equals("uimenu")) {
                objectName = (String) uddObject.getPropertyValue("Label");
            } else if (name.equals("uicontextmenu")) {
                objectName = (String) uddObject.getPropertyValue("Tag");
            } else if (name.equals("axes")) {
                objectName = (String) uddObject.getPropertyValue("Tag");
            } else if (name.equals("figure")) {
                objectName = (String) uddObject.getPropertyValue("Name");
            }
        }
        // A null or empty instance name leaves the type name unchanged.
        if (objectName != null && objectName.length() > 0) {
            name = name + " (" + objectName + ")";
        }
        return name;
    }

    /** Returns icon for specified object.
      */
    private Image getIcon(Object node) {
        // Get bean info structure
        BeanInfo beanInfo = null;
        try { 
            beanInfo = Introspector.getBeanInfo(node.getClass());
        } catch (Exception ignore) {;}
        Image icon = null;
        // If we got one, try getting the icon from it
        if (beanInfo != null) {
            // For these UDD types the icon comes from sIcons rather than from the BeanInfo. Any
            // other type, or a miss here, falls through to the BeanInfo icon.
            if (node instanceof UDDObject) {
                UDDObject uddObject = (UDDObject) node;
                String displayName = beanInfo.getBeanDescriptor().getDisplayName();
                if (displayName.equals("uicontrol")) {
                    // The Style value picks the slot directly. For example, style 1 selects the
                    // scrollbar image stored at UIC_SLIDER.
                    int style = ((Integer)uddObject.getPropertyValue("Style")).intValue();
                    icon = sIcons[style];
                } else if (displayName.equals("uipanel")) {
                    icon = sIcons[UIC_PANEL];
                } else if (displayName.equals("uitools.uibuttongroup")) {
                    icon = sIcons[UIC_BUTTONGROUP];
                } else if (displayName.equals("uicontainer")) {
                    icon = sIcons[UIC_CONTAINER];
                } 
            }
            if (icon == null) {
                // Asks the BeanInfo for a 16x16 colour icon, matching the 16x16 canvas created in
                // the constructor.
                icon = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
            }
        }
        // Return default if we couldn't get one
        if (icon == null) {
            // Used when introspection failed or no icon was found either way.
            icon = sIcons[UNKNOWN];
        }
        return icon;
    }

    /** Inner class which updates label and icon.
      */
    private class BeanUpdate extends MatlabWorker {
        /**
         * Runs on the MATLAB thread and handles four cases. With no registry or an empty
         * selection, it shows the no-objects text. With more than one object, it shows the
         * multiple-objects text and icon. With a single null entry, it shows the null text. With a
         * single object, it shows that object's own name and icon. In the first and third cases
         * the icon stays null.
         */
        public Object runOnMatlabThread() throws Exception {
            Image icon = null;
            String name = null;
            Object[] selection = null;
            if (fRegistry != null) {
                selection = fRegistry.getSelectedObjects();
            }
            if (selection != null && selection.length > 0) {
                // Multiple objects selected
                if (selection.length != 1) {
                    name = PropertyViewUtils.getResource("status.MultipleObjects");
                    icon = sIcons[MULTIPLE];
                // Single object selected
                } else {
                    if (selection[0] == null) {
                        name = PropertyViewUtils.getResource("status.Null");
                    } else {
                        name = getBeanName(selection[0]);
                        icon = getIcon(selection[0]);
                    }
                }
            // Nothing selected
            } else {
                name = PropertyViewUtils.getResource("status.NoObjects");
            }
            // The icon goes first and the name second, matching the indices read back in
            // runOnAWTEventDispatchThread.
            return new Object[] { icon, name };
        }
        public void runOnAWTEventDispatchThread(Object result) {
            Object[] temp = (Object[]) result;
            fLabel.setText((String) temp[1]);
            fIcon.setImage((Image) temp[0]);
            // The label's text width may have changed, so the panel is laid out again before
            // repainting.
            SelectedBeanDisplay.this.doLayout();
            SelectedBeanDisplay.this.repaint();
        }
    }

    /** Receives notifications about registry events relevant to this panel.
      */
    private class RegistryHandler implements ItemListener, ObjectRegistryListener {
        public void itemStateChanged(ItemEvent e) {
            // Selection has changed
            if (e.getItemSelectable() == fRegistry) {
                updateLabelAndIcon();
            }
        }
        /**
         * Any object's property change triggers a refresh, whether or not that object is in the
         * selection.
         */
        public void objectChanged(ObjectRegistryEvent e) {
            // An object's properties have changed
            updateLabelAndIcon();
        }
        /**
         * Registration, move and transaction events do not affect the displayed name or icon, so
         * they are ignored.
         */
        public void objectRegistered(ObjectRegistryEvent e) {}
        public void objectUnregistered(ObjectRegistryEvent e) {}
        public void objectMoved(ObjectRegistryEvent e) {}
        public void transactionStarted(ObjectRegistryEvent e) {}
        public void transactionEnded(ObjectRegistryEvent e) {}
    }

 }

/*
 * Keeps a single stand-alone property inspector window: a frame holding this panel, which stacks a
 * selected-object label above a property view bound to the layout object registry. Static entry
 * points build the window lazily through createInspector, show it or raise it on the event thread,
 * and inspect objects by making them the registry's selection. The property view reports each
 * update through a listener that refreshes the label. The static frame and inspector references
 * are shared state: closeWindow saves the frame's bounds to preferences and clears both, so the
 * next request builds a fresh window.
 */
package com.mathworks.mde.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.inspector.InspectorUIResources;
import com.mathworks.mlwidgets.inspector.InspectorUpdateListener;
import com.mathworks.mlwidgets.inspector.PropertyView;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public final  class Inspector extends MJPanel {
    
    /**
     * Preference key for the window rectangle; closeWindow writes it and createInspector reads it
     * to place the next window.
     */
    private static final String BOUNDS_PREF = "InspectorWindowBounds";
    
    private boolean fShowReadOnly = true;
    
    /**
     * Slot of the frame icon in sIcons; NUM_ICONS is the array length.
     */
    private static final int INSPECTOR = 0;
    private static final int NUM_ICONS = 1;
    /**
     * Shared by all instances and filled once by initIcons, so later windows reuse the loaded
     * image.
     */
    private static ImageIcon[] sIcons = null;
    
    /** The MJFrame, if we are being displayed in stand-alone mode. */
    private static MJFrame sInspectorWin = null;
    /**
     * The inspector inside sInspectorWin; null before createInspector runs and again after
     * closeWindow clears it.
     */
    private static Inspector sInspector = null;
    
    /** Menu bar (for displaying name of the currently selected bean) */
    private SelectedBeanDisplay fSelBeanDisplay;
    
    /** The main panel of this inspector; it contains the menu bar
     *  and the actual property view. */
    private PropertyView    fPropView;
    private MJPanel         fMainPanel;
    
    /** The frame, if we are being displayed in stand-alone mode. */
    private MJFrame  fFrame;
    
    /**
     * Builds the panel tree; the frame is kept so closeWindow can save its bounds and dispose it,
     * and the registry is what the property view reads selections from.
     */
    private Inspector(final MJFrame frame, final ObjectRegistry registry) {
        
        fFrame = frame;
        setOpaque(false);
        
        fPropView = new PropertyView(registry);
        fPropView.setName("Properties Panel");
        
        
        // Update path: the property view calls this listener, which passes the objects to the
        // label, and the label works out its text on the Matlab thread and then applies it on the
        // event thread.
        fPropView.addInspectorUpdateListener(new InspectorUpdateListener() {
            public void inspectorUpdated(final Object[] objects) {
                Inspector.this.updateMenuBar_EventThread(objects);
            }
        });
        
        fMainPanel = new MJPanel(new BorderLayout());
        // The label receives fMainPanel only to derive its font from that panel's font.
        fSelBeanDisplay = new SelectedBeanDisplay(fMainPanel);
        fMainPanel.add(fPropView, BorderLayout.CENTER);
        fMainPanel.add(fSelBeanDisplay, BorderLayout.NORTH);
        
        setLayout(new BorderLayout());
        this.add(fMainPanel, BorderLayout.CENTER);
        setName("PropertyInspector");
        
        // createInspector also uses this size to place the window when no saved bounds exist.
        setPreferredSize(InspectorUIResources.getPreferredSize());
    }
    
    //
    // Accessors for the PropertyView, to let people set and change
    // the PropertyView properties.
    //
    
    public PropertyView getPropertyView() { return fPropView; }
    
    /**
     * Delegates to a static PropertyView setting, so it is not tied to this inspector instance.
     */
    public static void setAutoUpdate(final boolean autoUpdate) {
        PropertyView.setAutoUpdate(autoUpdate);
    }
    
    public static boolean isAutoUpdate() { return PropertyView.isAutoUpdate(); }
    
    public static void setPropertyGrouping(final boolean propertyGrouping) {
        PropertyView.setPropertyGrouping(propertyGrouping);
    }
    
    public static boolean isPropertyGrouping() { return PropertyView.isPropertyGrouping(); }
    
    SelectedBeanDisplay getMenuBar() { return fSelBeanDisplay; }
    
    /**
     * Does nothing until the stand-alone window exists; it raises the static window, not fFrame.
     */
    public void toTheFront() {
        if (sInspectorWin != null) {
            sInspectorWin.toFront();
        }
    }
    
    /**
     * Builds only when either static reference is null, so repeated calls reuse the open window.
     * initIcons must run before the frame icon is set, because it fills sIcons.
     */
    private static void createInspector() {
        // Create a new window if is doesn't already exist.
        if (sInspector == null || sInspectorWin == null) {
            sInspectorWin = new MJFrame("Property Inspector");
            sInspectorWin.setName("Property Inspector");
            
            sInspector = new Inspector(sInspectorWin, ObjectRegistry.getLayoutRegistry());
            sInspector.initIcons();
            
            sInspectorWin.setIconImage(sIcons[INSPECTOR].getImage());
            
            final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            final Dimension preferredSize = sInspector.getPreferredSize();
            sInspectorWin.getContentPane().add(BorderLayout.CENTER, sInspector);
            // Closing through the title bar goes through closeWindow, so bounds are saved and the
            // static references cleared.
            sInspectorWin.addWindowListener(new WindowAdapter() {
                public void windowClosing(final WindowEvent e) {
                    if (sInspector != null) {
                        sInspector.closeWindow();
                    }
                }
            });
            
            //
            // Set the window bounds based on what is in the preferences.
            //
            final Rectangle virtualScreenBounds = MJUtilities.getVirtualScreenBounds();
            
            // Saved bounds are pulled back when they run past the virtual screen: with a 1920-wide
            // virtual screen and saved x 1500, width 600, 2100 > 1920, so x becomes 960 and the
            // width is kept.
            if (Prefs.exists(BOUNDS_PREF)) {
                final Rectangle bounds = Prefs.getRectanglePref(BOUNDS_PREF);
                
                if (bounds.x + bounds.width > virtualScreenBounds.getWidth()) {
                    bounds.x = (int) virtualScreenBounds.getWidth() / 2;
                }
                
                if (bounds.y + bounds.height > virtualScreenBounds.getHeight()) {
                    bounds.y = (int) virtualScreenBounds.getHeight() / 2;
                }
                
                sInspectorWin.setBounds(bounds);
            } else {
                // Default placement is at the top right, 10 pixels in from the right and top: a
                // 1920-wide screen and a preferred width of 400 give x = 1510, y = 10.
                sInspectorWin.setLocation(screenSize.width - preferredSize.width - 10, 10);
                sInspectorWin.setSize(preferredSize.width, preferredSize.height);
            }
        }
    }
    
    /**
     * The null check matters because the listener is registered in the constructor before
     * fSelBeanDisplay is assigned.
     */
    void updateMenuBar_EventThread(final Object[] objects) {
        if (fSelBeanDisplay != null) {
            fSelBeanDisplay.updateNameAndLabel_AnyThread(objects);
        }
    }
    
    /**
   * Close the inspector window (if this instance
   * is being shown in a window). Also does some
   * cleaning up.
   */
    public  int closeWindow() {
        int clientReturn = 0;
        
        // Inspectors with no frame return without saving, clearing or disposing anything.
        if (fFrame != null) {
            
            // If this is the global inspector window, save it's bounds.
            if (fFrame == sInspectorWin) {
                // Builds the saved rectangle from MJFrame's restored size and location rather than
                // getBounds.
                final Dimension size = sInspectorWin.getRestoredSize();
                final Point loc = sInspectorWin.getRestoredLocation();
                
                final Rectangle bounds = new Rectangle(loc.x, loc.y, size.width, size.height);
                Prefs.setRectanglePref(BOUNDS_PREF, bounds);
                
                // This is the global inspector,
                // so clear the reference.
                sInspectorWin = null;
            }
            
            // Clearing sInspector makes the next activateInspector or inspectObjectArray call
            // create a new window.
            if (this == sInspector) {
                sInspector = null;
            }
            
            // must unlatch our objects when we close the inspector.
            if (fPropView != null) {
                fPropView.cleanup();
            }
            
            // Dispose of the frame later on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fFrame.dispose();
                }
            });
        }
        
        return clientReturn;
    }
    
    /**
     * Loads the icon once for all instances; later calls leave sIcons untouched.
     */
    private void initIcons() {
        if (sIcons == null) {
            // Create icons.
            final URL url = this.getClass().getResource("/com/mathworks/mde/inspector/resources/inspectoricon.gif");
            
            sIcons = new ImageIcon[NUM_ICONS];
            sIcons[INSPECTOR] = new ImageIcon(url);
        }
    }
    
    /**
     * Unlike getInstance, which may return null, this always creates the window first if needed.
     */
    static Inspector getInspector() {
        createInspector();
        
        return sInspector;
    }
    
    /**
   * Move to the front and make visible on the EventThread.
   */
    private static void pushToFront_EventThread(final Window window) {
        // A null window is ignored; a hidden window is shown, while a visible one is only raised.
        if (window != null) {
            if (!window.isVisible()) {
                window.setVisible(true);
            } else {
                window.toFront();
            }
        }
    }
    
    /**
   * Move it to the front and make visible on the EventThread.
   */
    private static void pushToFront_AnyThread(final Window window) {
        // Runs at once on the event thread; from any other thread the same work is queued there.
        if (SwingUtilities.isEventDispatchThread()) {
            pushToFront_EventThread(window);
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            pushToFront_EventThread(window);
                        }
                    } );
        }
    }
    
    /**
   * Activate the inspector.  If the inspector is visible,
   * bring it to the front.
   */
    public static void activateInspector() {
        boolean firstTime = false;
        
        // Both references are checked because closeWindow clears both, and either being null means
        // a rebuild.
        if (sInspectorWin == null || sInspector == null) {
            // Doesn't exist yet, or it was closed.
            createInspector();
            firstTime = true;
        }
        
        // The window reference is read now, so a queued call still acts on this window even if the
        // static field changes later.
        pushToFront_AnyThread(sInspectorWin);
        
        if (firstTime) {
            // Since this is the first time that we've been shown, we do an extra
            // check to look at the current selected objects (on the right thread),
            // and display those if there are any.
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    if (sInspector != null) {
                        final Object[] selectedObjects = sInspector.getRegistry().getSelectedObjects();
                        
                        if (selectedObjects != null) {
                            Inspector.inspectObjectArray(selectedObjects);
                        }
                    }
                }
            });
        }
    }
    
    public static void inspectObject(final Object object) {
        inspectObject(object, true);
    }
    
    /**
     * The object is wrapped in a one-element array, so a null object becomes an array holding
     * null, which the label reports with the "status.Null" text.
     */
    public static void inspectObject(final Object object, final boolean toFront) {
        inspectObjectArray(new Object[] { object }, toFront);
    }
    
    public ObjectRegistry getRegistry() {
        return fPropView.getRegistry();
    }
    
    public static void inspectObjectArray(final Object[] objects) {
        inspectObjectArray(objects, true);
    }
    
    /**
     * Unlike activateInspector, this also reacts to a window that exists but is hidden;
     * createInspector then keeps the existing frame, and pushToFront makes it visible again.
     */
    public static void inspectObjectArray(final Object[] objects, final boolean toFront) {
        if (sInspectorWin == null || !sInspectorWin.isVisible()) {
            // Doesn't exist yet, or it was previously closed.
            createInspector();
            pushToFront_AnyThread(sInspectorWin);
        }
        
        setSelected(sInspector.getRegistry(), objects);
        
        // Raising is queued separately, so it happens even when the window was just shown above.
        if (toFront) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (sInspectorWin != null) {
                        sInspectorWin.toFront();
                    }
                }
            });
        }
    }
    
    private static void setSelected(final ObjectRegistry registry, final Object[] objects) {
        registry.setSelected(objects, true);
    }
    
    public static Inspector getInstance() {
        return sInspector;
    }
    
    /**
     * With no inspector open, the selection goes to the layout registry, the same one
     * createInspector binds to, so it is shown once the window opens. An Object[] is used as
     * given; anything else, including null, is wrapped in a one-element array.
     */
    public static void inspectIfOpen(final Object object) {
        ObjectRegistry registry;
        
        if (sInspector != null) {
            registry = sInspector.getRegistry();
        } else {
            registry = ObjectRegistry.getLayoutRegistry();
        }
        
        final Object[] selObjects;
        
        if (object instanceof Object[]) {
            selObjects = (Object[]) object;
        } else {
            selObjects = new Object[1];
            selObjects[0] = object;
        }
        
        setSelected(registry, selObjects);
    }
    
    public void selectProperty(final String name) {
        fPropView.selectProperty(name);
    }
    
    /**
     * Sets the registry's current selection again so listeners receive it anew; without an open
     * inspector it does nothing.
     */
    public static void refreshIfOpen() {
        if (sInspector != null) {
            final ObjectRegistry registry = sInspector.getRegistry();
            setSelected(registry, registry.getSelectedObjects());
        }
    }
    
    /**
     * The window must exist, hold an inspector and be visible; a hidden frame counts as closed.
     */
    public static boolean isInspectorOpen() {
        if (sInspectorWin != null && sInspector != null && sInspectorWin.isVisible()) {
            return true;
        }
        return false;
    }

    public void setShowReadOnly(final boolean showReadOnly) {
        fShowReadOnly = showReadOnly;
    }
}

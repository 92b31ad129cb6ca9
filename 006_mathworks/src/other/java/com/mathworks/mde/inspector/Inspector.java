/*
 * Manages one shared property-inspector panel that wraps a PropertyView and lives either in its
 * own MJFrame or in an InspectorClient docked in the desktop, depending on the static
 * sIsDesktopClient flag. The static entry points (activateInspector, inspectObject,
 * inspectObjectArray, inspectIfOpen, refreshIfOpen) create the host on the event thread when
 * needed, put objects into the registry's selection through setSelected, and bring the host
 * forward. The shared instance and its host are held in sInspector, sInspectorWin and
 * sInspectorClient, and closeWindow clears them. Each update from the PropertyView goes to
 * updateMenuBar_EventThread, which puts a label for the selection into the title or into the
 * SelectedBeanDisplay strip. Call setDesktopClient before anything is created, because each path
 * branches on the flag and then consults that mode's host field.
 */
package com.mathworks.mde.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.inspector.InspectorUIResources;
import com.mathworks.mlwidgets.inspector.InspectorUpdateListener;
import com.mathworks.mlwidgets.inspector.PropertyView;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.desk.DTClientBase;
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

/**
 * Panel around a PropertyView; createInspectorFcn or createInspectorDTClientFcn builds it and
 * stores it in sInspector.
 */
public final class Inspector extends MJPanel
{
    private boolean fShowReadOnly = true;
    
    /**
     * Prefix of the titles set in updateMenuBar_EventThread; with a label of Foo the title becomes
     * "Inspector:  Foo".
     */
    private static String INSPECTOR_TITLE = "Inspector";
    private static String INSPECTOR_NAME = "Property Inspector";
    /**
     * Filled once by initIcons and shared by all instances; element INSPECTOR becomes the frame's
     * icon image.
     */
    private static ImageIcon[] sIcons;
    /**
     * Standalone host frame; null in desktop mode and once closeWindow has saved its bounds.
     */
    private static MJFrame sInspectorWin;
    private static Inspector sInspector;
    /**
     * Desktop host; closeDesktopClient sets it to null while sInspector is kept.
     */
    private static InspectorClient sInspectorClient;
    
    
    /**
     * Prefs key for the frame bounds: closeWindow saves them and createInspectorFcn restores them.
     */
    private static final String BOUNDS_PREF = "InspectorWindowBounds";
    private static final int INSPECTOR = 0;
    private static final int NUM_ICONS = 1;
    
    /**
     * Built only by the frame constructor when neither desktop mode nor Jide is in use; otherwise
     * null, and updateMenuBar_EventThread then has no strip to update.
     */
    private SelectedBeanDisplay fSelBeanDisplay;
    private PropertyView fPropView;
    private MJPanel fMainPanel;
    /**
     * Null for the desktop-client instance, so closeWindow disposes nothing for it.
     */
    private MJFrame fFrame;
    
    //
    // True when the inspector is hosted as a desktop client
    //
    private static boolean sIsDesktopClient = false;


    /**
     * Read by every creation, close and query path, so it decides which host the later static
     * calls use.
     */
    public static void setDesktopClient(boolean isDesktopClient)
    {
        sIsDesktopClient = isDesktopClient;
    }

    /**
     * Constructor for desktop hosting: it has no frame and no SelectedBeanDisplay, because there
     * the selection label goes into the client title.
     */
    private Inspector(final ObjectRegistry or)
    {

        setOpaque(false);
        fPropView = new PropertyView(or, PropertyView.ToolBarStyle.GROUPTOOLBAR);
        fPropView.setName("Properties Panel");
        // Each update reports the inspected objects as an array, which is passed on so the title
        // or selection strip follows the change.
        fPropView.addInspectorUpdateListener(new InspectorUpdateListener() {
            public void inspectorUpdated(final Object[] arr)
            {
                updateMenuBar_EventThread(arr);
            }
        });
        
        fMainPanel = new MJPanel(new BorderLayout());
        fMainPanel.add(fPropView, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(fMainPanel, BorderLayout.CENTER);
        setPreferredSize(InspectorUIResources.getPreferredSize());
    }
    
    /**
     * Constructor for frame hosting; the frame is kept so that closeWindow can dispose it later.
     */
    private Inspector(final MJFrame frame, final ObjectRegistry or)
    {
        fFrame = frame;
        setOpaque(false);
        fPropView = new PropertyView(or, PropertyView.ToolBarStyle.GROUPTOOLBAR);
        fPropView.setName("Properties Panel");
        fPropView.addInspectorUpdateListener(new InspectorUpdateListener() {
            public void inspectorUpdated(final Object[] arr)
            {
                updateMenuBar_EventThread(arr);
            }
        });
        
        fMainPanel = new MJPanel(new BorderLayout());
        fMainPanel.add(fPropView, BorderLayout.CENTER);

        //
        // If we're using JIDE or DT then don't add the toolbar
        //
        if (! sIsDesktopClient && ! PropertyView.isJide())
        {
            fSelBeanDisplay = new SelectedBeanDisplay(fMainPanel);
            
            fMainPanel.add(fSelBeanDisplay, BorderLayout.NORTH);
        }

        setLayout(new BorderLayout());
        add(fMainPanel, BorderLayout.CENTER);
        setName("PropertyInspector");
        setPreferredSize(InspectorUIResources.getPreferredSize());
    }
    
    public PropertyView getPropertyView()
    {
        return fPropView;
    }
    
    /**
     * The setting is kept by PropertyView's static methods, not by this instance.
     */
    public static void setAutoUpdate(final boolean state)
    {
        PropertyView.setAutoUpdate(state);
    }
    
    public static boolean isAutoUpdate()
    {
        return PropertyView.isAutoUpdate();
    }

     public static void setPropertyGrouping(final boolean state)
    {
        PropertyView.setPropertyGrouping(state);
    }

    public static boolean isPropertyGrouping()
    {
        return PropertyView.isPropertyGrouping();
     }

    /**
     * Returns null when the constructor built no SelectedBeanDisplay.
     */
    SelectedBeanDisplay getMenuBar()
    {
        return fSelBeanDisplay;
    }
    
    
    public void toTheFront()
    {
        if (sIsDesktopClient)
        {
            if (sInspectorClient != null)
            {
                // ToDo: Inspector.java, toTheFront
                System.out.println("ToDo: Inspector.java, toTheFront");
            }
        }
        else
        {
            // In frame mode this only raises an existing window; it neither creates nor shows one.
            if (null != sInspectorWin)
                sInspectorWin.toFront();
        }
    }
    
    /**
     * Creation is handed to SynchronousInvokeUtility so it runs on the event thread, which
     * createInspectorDTClientFcn asserts; getInspector reads sInspector right after this call.
     */
    private static void createInspectorDTClient()
    {
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                                                                                                      new Runnable() {
                public void run()
                {
                    createInspectorDTClientFcn ();
                }
            }));
    }
    

    private static void createInspectorDTClientFcn ()
    {
        assert SwingUtilities.isEventDispatchThread();
        // Client and panel are rebuilt together, so after closeDesktopClient has dropped only the
        // client, a new panel is built as well.
        if (sInspectorClient == null || sInspector == null) 
        {
            sInspectorClient =  new InspectorClient();
            sInspector = new Inspector(ObjectRegistry.getLayoutRegistry());
            sInspectorClient.add(sInspector);
            
            // Adds the client under INSPECTOR_NAME with autoPosition and toolbar set and no
            // explicit rectangle.
            MLDesktop.getInstance().addClient(sInspectorClient,
                                              INSPECTOR_NAME,
                                              true /* autoPosition*/,
                                              null /* create rectangle */,
                                              true /* toolbar*/ , null);
        }
    }
    
    
    private static void createInspector()
    {
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                                                                                                           new Runnable() {
                public void run()
                {
                    createInspectorFcn ();
                }
            }));
    }
    
    private static void createInspectorFcn ()
    {
        assert SwingUtilities.isEventDispatchThread();
        // Both the frame and the panel are rebuilt when either is missing; a hidden but existing
        // frame is left as is.
        if (sInspector == null || sInspectorWin == null) 
        {
            sInspectorWin = new MJFrame(INSPECTOR_NAME);
            sInspectorWin.setName(INSPECTOR_NAME);
            sInspector = new Inspector(sInspectorWin, ObjectRegistry.getLayoutRegistry());
            
            // Must run before sIcons[INSPECTOR] is read a few lines below.
            sInspector.initIcons();
            
            final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            final Dimension frameSize = sInspector.getPreferredSize();
            sInspectorWin.setIconImage(sIcons[INSPECTOR].getImage());
            sInspectorWin.getContentPane().add(BorderLayout.CENTER, sInspector);
            // Closing goes through closeWindow, so the bounds are saved and the static fields are
            // cleared before the frame is disposed.
            sInspectorWin.addWindowListener(new WindowAdapter() 
              { 
                  public void windowClosing(WindowEvent e) 
                  {
                    if (sInspector != null) 
                      sInspector.closeWindow();
                  }
     
              });
             // Restores the saved bounds. Under Jide the on-screen check uses the preferred size
             // instead of the saved size, but setBounds still applies the saved width and height.
             if (Prefs.exists(BOUNDS_PREF)) 
             {
                 final Rectangle bounds = Prefs.getRectanglePref(BOUNDS_PREF);
                 Dimension dim = null; 
                 
                 if (PropertyView.isJide())
                     dim = InspectorUIResources.getPreferredSize();
                 else
                     dim = new Dimension(bounds.width, bounds.height);
                 final Point loc = MJUtilities.ensureOnScreen(
                     new Point(bounds.x, bounds.y), dim, 0);
                 sInspectorWin.setBounds(loc.x, loc.y, bounds.width, bounds.height);
            } 
            else 
            {
                // Default place is the top-right corner, 10 pixels from the top and right edges:
                // with a screen 1920 wide and a frame 400 wide, x = 1920 - 400 - 10 = 1510 and y =
                // 10.
                sInspectorWin.setLocation(screenSize.width - frameSize.width - 10, 10);
                sInspectorWin.setSize(frameSize.width, frameSize.height);
            }
        }
    }


    
    /**
     * Three cases: in desktop mode the client title is set, with Jide the frame title is set, and
     * otherwise the SelectedBeanDisplay strip is updated; when none applies nothing happens.
     */
    void updateMenuBar_EventThread (final Object[] array)
    {
        if( sIsDesktopClient && sInspectorClient != null ) 
        {        
            // The label is computed on the MATLAB thread and the title is set back on the event
            // thread. The client is checked again there because it may have been closed in
            // between.
            Matlab.whenMatlabReady(new Runnable () 
            {
                public void run () 
                {
                    final String label = SelectedBeanDisplay.getLabel_MatlabThread(array);

                    SwingUtilities.invokeLater(new Runnable () 
                    {
                        public void run () 
                        {
                            if (sInspectorClient != null)
                                sInspectorClient.setWindowTitle(INSPECTOR_TITLE + ":  " + label);
                        }
                    });
                }
            });
        } 
        else if( PropertyView.isJide() && sInspectorWin != null )
        {
            // Same two-thread handoff as above, but the title goes onto the standalone frame.
            Matlab.whenMatlabReady(new Runnable () 
               {
                   public void run () 
                   {
                       final String label = SelectedBeanDisplay.getLabel_MatlabThread(array);

                       SwingUtilities.invokeLater(new Runnable () 
                       {
                           public void run () 
                           {
                               if (sInspectorWin != null)
                                   sInspectorWin.setTitle(INSPECTOR_TITLE + ":  " + label);
                           }
                       });
                   }
               });
        }
        else if (fSelBeanDisplay != null)
            fSelBeanDisplay.updateNameAndLabel_AnyThread(array);
    }
    
    /**
     * Only the client reference is dropped, so the next creation call rebuilds both the client and
     * the panel.
     */
    private int closeDesktopClient()
    {
        sInspectorClient = null;
        return 0;
    }
    
    /**
     * Returns 0 on every path. In frame mode the static fields are cleared at once, so an inspect
     * call made before the deferred dispose runs builds a fresh window.
     */
    public int closeWindow()
    {
        if (sIsDesktopClient)
            return closeDesktopClient();
        if (fFrame != null)
        {
            // Only the shared frame records its bounds in BOUNDS_PREF.
            if (fFrame == sInspectorWin) 
            {
                Prefs.setRectanglePref(BOUNDS_PREF, sInspectorWin.getBounds());
                sInspectorWin = null;
            }
            
            if (this == sInspector) 
                sInspector = null;
            
            // Cleanup and dispose are queued onto the event thread, since closeWindow can be
            // called from windowClosing or directly.
            SwingUtilities.invokeLater(new Runnable ()
            {
                public void run()
                {
                    if (fPropView != null)
                        fPropView.cleanup_EventThread();
                    fFrame.dispose();
                }
            });
        }
        return 0;
    }
    
    /**
     * Loads the icon only while sIcons is null, so later instances reuse the same array.
     */
    private void initIcons()
    {
        if (sIcons == null)
        {
            final String IMG_RES_PATH = "/com/mathworks/mde/inspector/resources/";
            final String[] imgNames ={"inspectoricon.gif"};
            URL url = null;
            
            sIcons = new ImageIcon[1];
            url = getClass().getResource(IMG_RES_PATH + imgNames[0]);
            sIcons[0] = new ImageIcon(url);
        }
    }
    
    /**
     * Makes sure the host for the current mode exists, then returns the shared panel.
     */
    static Inspector getInspector()
    {
        if (sIsDesktopClient)
            createInspectorDTClient();
        else
            createInspector();
        
        return sInspector;
    }
    
    /**
     * A hidden window is shown; a visible one is only raised.
     */
    private static void pushToFront_EventThread(final Window w)
    {
        if (w != null)
        {
            if (! w.isVisible())
                w.setVisible(true);
            else
                w.toFront();
        }
    }
    
    /**
     * Runs the push directly on the event thread and otherwise queues it with invokeLater; the
     * window reference is captured at call time.
     */
    private static void pushToFront_AnyThread (final Window w)
    {
        if (SwingUtilities.isEventDispatchThread ())
            pushToFront_EventThread (w);
        else
        {
            SwingUtilities.invokeLater (new Runnable () {
                public void run ()
                {
                    pushToFront_EventThread (w);
                }
            });
        }
    }
    
    /**
     * A hidden client is made visible; a visible one is raised through the desktop with
     * showClient.
     */
    private static void pushToFront_EventThread(final DTClientBase c)
    {
        if (c != null)
        {
            if (! c.isVisible())
                c.setVisible(true);
            else
                pushToFrontDesktopClient();
        }
    }
    
    private static void pushToFront_AnyThread (final DTClientBase c)
    {
        if (SwingUtilities.isEventDispatchThread ())
            pushToFront_EventThread (c);
        else
        {
            SwingUtilities.invokeLater (new Runnable () {
                public void run ()
                {
                    pushToFront_EventThread (c);
                }
            });
        }
    }
    
    /**
     * Make sure there is an inspector running and bring it to the front.
     * If it had to be created, inspect the objects currently selected in
     * its registry.
     */
    public static void activateInspector()
    {
        // Becomes true only when a new host was created; the new host is then filled with the
        // registry's current selection once MATLAB is ready.
        boolean selectionChanged = false;
        
        if (sIsDesktopClient)
        {
            if (sInspectorClient == null || sInspector == null)
            {
                createInspectorDTClient();
                selectionChanged = true;
            }
            
            pushToFront_AnyThread(sInspectorClient);
        }
        else
        {
            if (sInspectorWin == null || sInspector == null)
            {
                createInspector();
                selectionChanged = true;
            }
            
            pushToFront_AnyThread(sInspectorWin);
        }
            
        
        if (selectionChanged)
        {
            Matlab.whenMatlabReady(new Runnable () {
               public void run ()
               {
                   if (null != sInspector)
                   {
                       // Add the current selected Objects to the Inspector.
                       final Object[] currentObjects = sInspector.getRegistry().getSelectedObjects();
                       
                       if (null != currentObjects)
                           Inspector.inspectObjectArray(currentObjects);
                   }
               }
            });
        }
    }
    
    /**
     * Wraps the single object in an array and brings the inspector to the front.
     */
    public static void inspectObject(final Object object)
    {
        inspectObject(object, true);
    }
    
    public static void inspectObject(final Object object, final boolean toFront)
    {
        inspectObjectArray(new Object[] {object}, toFront);
    }
    
    public ObjectRegistry getRegistry()
    {
        return fPropView.getRegistry();
    }
    
    public static void inspectObjectArray(final Object[] objectArray)
    {
        inspectObjectArray(objectArray, true);
    }
    
    private static void pushToFrontDesktopClient ()
    {
        if (sInspectorClient != null)
            MLDesktop.getInstance().showClient(sInspectorClient,
                                               null,
                                               true /*front*/);
    }
    
    /**
     * A missing or hidden client counts as closed: creation runs and the client is pushed forward
     * before the objects are selected in sInspector's registry.
     */
    private static void inspectObjectArrayDesktopClient (final Object[] objectArray,
                                                         final boolean toFront)
    {
        if (sInspectorClient == null || ! sInspectorClient.isVisible())
        {
            createInspectorDTClient();
            pushToFront_AnyThread(sInspectorClient);
        }
        
        // A null array leaves the current selection unchanged.
        if(null != objectArray)
            setSelected(sInspector.getRegistry(), objectArray);
        
        if (toFront)
        {
            // Raising is queued on the event thread and skipped if the client was closed in the
            // meantime.
            SwingUtilities.invokeLater(new Runnable () {
                public void run()
                {
                    if (null != sInspectorClient)
                        pushToFrontDesktopClient ();
                }
            });
        }
    }
    
    public static void inspectObjectArray(final Object[] objectArray,
                                          final boolean toFront)
    {
        if (sIsDesktopClient)
        {
            inspectObjectArrayDesktopClient(objectArray, toFront);
            return;
        }
            
        // A hidden frame counts as closed; createInspectorFcn keeps an existing frame, so
        // pushToFront_AnyThread then just shows it again.
        if (sInspectorWin == null || ! sInspectorWin.isVisible())
        {
            createInspector();
            pushToFront_AnyThread(sInspectorWin);
        }

        // A null array only opens or raises the window and leaves the selection as it was.
        if(null != objectArray)
            setSelected(sInspector.getRegistry(), objectArray);
        
        if (toFront)
        {
            SwingUtilities.invokeLater(new Runnable () {
                public void run()
                {
                    if (null != sInspectorWin)
                        sInspectorWin.toFront();
                }
            });
        }
    }
    
    /**
     * Every selection change in this class goes through this one call into the registry.
     */
    private static void setSelected(final ObjectRegistry registry, final Object[] objects)
    {
        registry.setSelected(objects, true);
    }
    
    public static Inspector getInstance()
    {
        return sInspector;
    }
    
    /**
     * Only update if the Inspector is currently open
     */
    public static void inspectIfOpen(final Object object)
    {
        final ObjectRegistry registry;
        
        // With no inspector panel, the objects go into the layout registry, which is the registry
        // that new inspectors are constructed with.
        if (null != sInspector)
            registry = sInspector.getRegistry();
        else
            registry = ObjectRegistry.getLayoutRegistry();
        
        final Object[] objects;
        
        // An Object[] is used as is; any other value, null included, is wrapped, so passing "a"
        // gives {"a"}.
        if (object instanceof Object[])
            objects = (Object[]) object;
        else
            objects = new Object[]{object};
        
        setSelected(registry, objects);
    }

    public void selectProperty(final String propStr)
    {
        fPropView.selectProperty(propStr);
    }

    /**
     * Refresh the Inspector, but only if it is open
     */
    public static void refreshIfOpen()
    {
        // Selecting the current selection again forces a refresh; nothing happens when no panel
        // exists.
        if (null != sInspector)
        {
            final ObjectRegistry registry = sInspector.getRegistry();
            final Object[] selectedObjs = registry.getSelectedObjects();
            
            setSelected(registry, selectedObjs);
        }
    }
    
    /**
     * All three conditions must hold: a client exists, a panel exists, and the client is visible.
     */
    private static boolean isInspectorClientOpen ()
    {
        if (null != sInspectorClient && null != sInspector &&
            sInspectorClient.isVisible())
            return true;
        else
            return false;
    }
    
    public static boolean isInspectorOpen()
    {
        // The frame check mirrors the client check: a window exists, a panel exists, and the
        // window is visible.
        if (sIsDesktopClient)
            return isInspectorClientOpen();
        else
            if (null != sInspectorWin && null != sInspector &&
                sInspectorWin.isVisible())
                return true;
            else
                return false;
    }

    public void setShowReadOnly(final boolean state)
    {
        fShowReadOnly = state;
    }
}

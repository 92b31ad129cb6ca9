package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTError;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.ToolTipManager;

/**
 * Sets up some overrides we want to have done
 * immediately on Java start-up.
 */
public class MJStartup {
    /**
     * This is read once when the class loads, and only the exact string true turns it on.
     */
    private static final boolean THREAD_CHECK_INVISIBLE = "true".equals(System.getProperty("mathworks.WarnIfNotVisible"));

    private static boolean sListenersInstalled;

    static {
        // Loading the class runs the setup without the desktop part; the constructor and init()
        // then run it again with that part. The key event dispatcher, menu click listener and
        // exception handler are registered on the first run only.
        init(false);
    }

    public MJStartup() {
        init();
    }
    
    public static void init() {
        init(true);
    }

    public static void init(boolean forDesktop) {
        // Assistive technologies from the properties file are loaded on Windows only.
        if (PlatformInfo.isWindows()) {
            MJStartup.loadAssistiveTechnologies();
        }

        /*
         * Erase only the pixels within the repaint region that are not
         * covered by an opaque component, instead of always filling the
         * whole repaint region with the background color.
         */
        System.setProperty("sun.awt.noerasebackground", "true");

        // Enable threading checks on a per JVM basis
        String thread = System.getProperty("mathworks.WarnIfWrongThread");
        // This applies only when the property is set. Any value other than true, ignoring case,
        // turns the checks off.
        if (thread != null) {
            MJUtilities.setThreadingChecksEnabled(thread.equalsIgnoreCase("true"));
        }

        // This must follow the property above, which may have just changed the setting.
        if(MJUtilities.threadingChecksEnabled()) {
            // Optionally initialize notification for threading violations
            RepaintManager.setCurrentManager(new CheckThreadViolationRepaintManager(THREAD_CHECK_INVISIBLE));
        }

        if (forDesktop) {
            MJStartupForDesktop.init();
        }
        
        // Static hook for reporting constructor calls
        BareSwingDetector.init();

        boolean firstRun = !sListenersInstalled;
        sListenersInstalled = true;
        // Install the global key event dispatcher.
        if (firstRun) {
            MKeyEventDispatcher dispatcher = new MKeyEventDispatcher();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
        }

        // Menus and tool tips do not use lightweight popups, so they can show above heavyweight
        // components.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

        // Set the dismissal delay to 10 seconds for tool tip.
        ToolTipManager.sharedInstance().setDismissDelay(10000);

        if (firstRun) {
            enableMenuItemLogging();
        }

        // JIDE library initialization.
        MJUtilities.initJIDE();

        // Enabling uncaught exception handler
        if (firstRun) {
            Thread.setDefaultUncaughtExceptionHandler(new EdtUncaughtExceptionHandler());
        }
    }

    private static void loadAssistiveTechnologies() {
        String atString;
        final Properties properties = new Properties();

        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                FileInputStream in = null;
                try {
                    // The path is resolved against the working directory. A missing or unreadable
                    // file leaves the properties empty.
                    File file = new File("accessibility.properties");
                    in = new FileInputStream(file);
                    properties.load(in);
                
                } catch (Exception e) {
                    /* A missing or unreadable properties file is ignored. */
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
            
                // An existing system property wins over the value in the file.
                if (System.getProperty("javax.accessibility.screen_magnifier_present") == null) {
                    // Get the screen magnifier application flag
                    String magPresent = properties.getProperty( "screen_magnifier_present", null );
                    if (magPresent != null ) {
                        System.setProperty("javax.accessibility.screen_magnifier_present", magPresent);
                    }
                }

                return null;
            }
        });
    
        atString = properties.getProperty( "assistive_technologies", null );

        ClassLoader cl = ClassLoader.getSystemClassLoader();

        /*
         * If there were any assistive technology entries
         * in the properties object, then get each particular
         * assistive technology class from the token stream of the
         * property value.  We create instances for each class
         * so the AT is functional.
         */

        if (atString != null) {
            // Class names may be separated by spaces, commas or both, and empty entries are
            // skipped.
            StringTokenizer st = new StringTokenizer(atString, " ,");
      
            while (st.hasMoreTokens()) {
                String className = st.nextToken();
                try {
                    Class atClass;
                    // Without a system class loader, Class.forName with the caller's loader is
                    // used.
                    if (cl != null) {
                        atClass = cl.loadClass(className);
                    } else {
                        atClass = Class.forName(className);
                    }

                    // The instance is created only for its constructor's effects and is not kept.
                    atClass.newInstance();
                } catch (ClassNotFoundException cnfe) {
                    // Any failure throws AWTError, so one bad entry stops the classes after it
                    // from loading.
                    throw new AWTError( "Assistive Technology not found: " + className);         
                } catch (InstantiationException ie) {
                    throw new AWTError( "Could not instantiate Assistive" +
                                        " Technology: " + className);         
                } catch (IllegalAccessException iae) {
                    throw new AWTError( "Could not access Assistive" +  
                                        " Technology: " + className);         
                } catch (Exception et) {
                    throw new AWTError( "Error trying to install Assistive" +  
                                        " Technology: " + className +
                                        " " + et);
                }
            }
        }
    }

    /**
     * Logs clicks on enabled, named menus and menu items.
     */
    private static void enableMenuItemLogging() {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                    Component comp = ((MouseEvent)event).getComponent();
                    
                    // JMenu is a JMenuItem subclass, so menus pass this test too. Only enabled,
                    // named items are logged, once per mouse release.
                    if(comp instanceof JMenuItem) {
                        if (comp.isEnabled() && (comp.getName() != null)) {
                            UIEventLogger.logClick(comp.getName(), comp, ((comp instanceof JMenu) ? "MENU" : "MENU_ITEM"));
                        }
                    }
                }
            }
        }, AWTEvent.MOUSE_EVENT_MASK);
    }
}

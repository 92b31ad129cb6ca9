package com.mathworks.toolbox.matlab.guide.objectbrowser;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.icons.GuideIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * Defines a tree-based browser for browsing and modifying objects in a figure.
 */
public class ObjectBrowser extends MJPanel {
    private static ResourceBundle fObjBrowsBundle =
                           ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide." +
                                                    "objectbrowser.resources.RES_ObjBrows");

     /** Default browser window width in pixels. */
    private static final int DEFAULT_WIDTH = 300;
    /** Default browser window height in pixels. */
    private static final int DEFAULT_HEIGHT = 300;

    /**
     * One browser window is shared per process. The bounds are kept after the window closes, so a
     * reopened browser comes back where the last one was.
     */
    private static MJFrame sBrowserWin = null;
    private static ObjectBrowser sBrowser = null;
    private static Rectangle sWindowBounds = null;   // save the window bounds of the browser

    private ObjectView fObjView = null;
    private MJFrame fFrame = null;

    /**
     * Constructs an ObjectBrowser, specifying the frame and the ObjectRegistry
     *
     * @param frame contains the <code>ObjectBrowser</code>'s GUI components
     * @param registry specifies the <code>ObjectRegistry</code> to use for this browser
     */
    public ObjectBrowser(MJFrame frame, ObjectRegistry registry) {
        // The frame may be null, as with the no-argument constructor. Then no window handler is
        // attached and closing only detaches the registry.
        fFrame = frame;
        setLayout(new BorderLayout());
        fObjView = new ObjectView(registry);
        add(BorderLayout.CENTER, fObjView);
        setName(getWindowTitle());
        if (fFrame != null) {
            fFrame.setName(getName());

            /* Configure window event handler */
            new WindowHandler(fFrame);
        }
    }

    /**
     * Constructs an ObjectBrowser
     */
    public ObjectBrowser() {
        this(null, ObjectRegistry.getRegistry());
    }

    /*
     * Get the title of the object browser window
     * @return the object browser title string from the resource bundle
     */
    public String getWindowTitle() {
        return fObjBrowsBundle.getString("title.object_browser");
    }

    /**
     * Clean up when object browser is closed
     */
    public int closeWindow() {
        if (fFrame != null) {
            if (fFrame == sBrowserWin) {
                // The bounds must be saved before the window reference is cleared, because
                // createObjectBrowser reads them to place the next window.
                sWindowBounds = sBrowserWin.getBounds();
                sBrowserWin = null;
            }
            // Clearing both statics makes isObjectBrowserOpen return false and forces
            // activateObjectBrowser to build a new window.
            if (this == sBrowser)
                sBrowser = null;
            
            fFrame.dispose();
        }
        // The registry is detached even when there is no frame, so the view stops using it after
        // close.
        fObjView.setRegistry(null);
        return 0;
    }

    /**
     * Handles the case when the component becomes active
     */
    public void setActive(boolean isActive) {
        if (isActive) {
            fObjView.requestFocus();
        }
    }

    /**
     * Create global instances of the object browser
     */
    private static void createObjectBrowser() {

        // A new window and browser are built together whenever either one is missing.
        if ((sBrowser == null) || (sBrowserWin == null)) {
            /* Create object browser window. */
            sBrowserWin = new MJFrame();
            sBrowser = new ObjectBrowser(sBrowserWin, ObjectRegistry.getLayoutRegistry());
            sBrowserWin.setTitle(sBrowser.getWindowTitle());
            /* Set the icon image. */
            sBrowserWin.setIconImage(
                GuideIcon.OBJECT_BROWSER.getIcon().getImage());
            sBrowserWin.setContentPane(sBrowser);
            sBrowserWin.setName(ResourceManager.getString("windowname.objectbrowser"));
            /* Set browser window initial location */
            if (sWindowBounds == null) {
                Rectangle screenBounds = MJUtilities.getScreenBounds();
                /* Calculate position for default X, Y if none given. */
                Dimension sz = sBrowser.getPreferredSize();
                // A zero preferred width or height falls back to the default 300 by 300 size.
                if ((sz.width == 0)  || (sz.height == 0)) {
                    /* Fall back to the default window size. */
                    sz.width = DEFAULT_WIDTH;
                    sz.height = DEFAULT_HEIGHT;
                }
                // On first open the window sits in the top-right corner of the screen. For
                // example, a 1920-pixel-wide screen and a 300-pixel-wide window give x = 1620, y =
                // 0.
                Rectangle bounds = new Rectangle(screenBounds.width - sz.width, 0,
                                                 sz.width, sz.height);
                sBrowserWin.setLocation(bounds.x, bounds.y);
                sBrowserWin.setBounds(bounds);
                sWindowBounds = sBrowserWin.getBounds();
            }

            /* Position window at the previous place on screen. */
            Point point = MJUtilities.ensureOnScreen(
                                   new Point(sWindowBounds.x, sWindowBounds.y),
                                   new Dimension(sWindowBounds.width, sWindowBounds.height),
                                   10);
            // The saved position is moved back onto the screen, with a 10-pixel margin, if needed.
            // The saved width and height are kept.
            sBrowserWin.setBounds(point.x, point.y,
                                  sWindowBounds.width, sWindowBounds.height);

        }
    }


    /**
     * Gets the current ObjectBrowser instance
     * @return the <code>ObjectBrowser</code> instance
     */
    public static ObjectBrowser getObjectBrowser() {
        return sBrowser;
    }

    /**
     * Activates the <code>ObjectBrowser</code>
     */
    public static void activateObjectBrowser() {
        
        if ((sBrowserWin == null) || (sBrowser == null)) {
            createObjectBrowser();
        }

        // Only a hidden window is shown, but the window is always raised.
        if (!sBrowserWin.isVisible()) {
            sBrowserWin.setVisible(true);
        }

        sBrowserWin.toFront();
    }

    /**
     * Test driver.
     * @param args no arguments
     */
    public static void main(String[] args) {
        try {
            activateObjectBrowser();
        
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Determine is the object browser is displayed
     * @return <code>true</code> if the object browser is displayed
     */
    public static boolean isObjectBrowserOpen() {
        // This is true once the browser has been created and not yet closed, whether or not the
        // window is visible.
        return ((sBrowserWin != null) && (sBrowser != null));
    }
    
    /**
     * Window event handler that cleans up the object browser when its window is closed
     * and tracks activation of the window.
     */
    private class WindowHandler  extends DTWindowHandler {
        WindowHandler(Window window) {
            super(window);
        }

        /**
         * Clean up when object browser is closed
         */
        public void close() {
            // The closing path runs closeWindow, which clears the shared statics and saves the
            // bounds.
            closeWindow();
        }

        /**
         * Handles the case when the component is activated.
         */
        public void windowActivated(WindowEvent e) {
            /* Set the component as active */
            setActive(true);

            // Focus goes to the object view inside this window.
            fObjView.requestFocusInWindow();
        }

        /**
         * Handles the case when the component is deactivated.
         */
        public void windowDeactivated(WindowEvent e) {
            /* Set the component to inactive */
            setActive(false);
        }
    }
}

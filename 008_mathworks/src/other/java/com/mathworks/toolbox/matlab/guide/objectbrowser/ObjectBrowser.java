package com.mathworks.toolbox.matlab.guide.objectbrowser;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.icons.GuideIcon;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.DTWindowHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * GUI used to browse object instances in M.
 */
public class ObjectBrowser extends MJPanel {
    private static ResourceBundle fObjBrowsBundle = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.objectbrowser.resources.RES_ObjBrows");
    private static final int DEFAULT_WIDTH = ResolutionUtils.scaleSize(300);
    private static final int DEFAULT_HEIGHT = ResolutionUtils.scaleSize(300);
    /**
     * sBrowserWin and sBrowser hold the single shared browser. sWindowBounds outlives the window,
     * so a reopened browser comes back at its last bounds.
     */
    private static MJFrame sBrowserWin = null;
    private static ObjectBrowser sBrowser = null;
    private static Rectangle sWindowBounds = null;
    /** The container for this gui. */
    private MJFrame fFrame;
    /** Main panel for this GUI. */
    private ObjectView fObjView;

    /**
     * Sends a desktop close to closeWindow, and moves keyboard focus to the object tree whenever
     * the frame is activated.
     */
    private class WindowHandler extends DTWindowHandler {
        WindowHandler(Window w) {
            super(w);
        }

        public void close() {
            closeWindow();
        }

        public void windowActivated(WindowEvent e) {
            setActive(true);
            fObjView.getObjectTree().requestFocusInWindow();
        }

        public void windowDeactivated(WindowEvent e) {
            setActive(false);
        }
    }

    /**
     * Construct the object browser.
     * @param frame   - The frame this lives in, null if not.
     * @param reg     - The object registry.
     */
    public ObjectBrowser(MJFrame frame, ObjectRegistry reg) {
        fFrame = frame;

        this.setLayout(new BorderLayout());
        fObjView = new ObjectView(reg);
        this.add("Center", fObjView);
        this.setName(getWindowTitle());
        // Only a browser given a frame names it and attaches a WindowHandler. A frameless browser
        // gets no window events.
        if (fFrame != null) {
            fFrame.setName(getName());
            new WindowHandler(fFrame);
        }
    }

    /**
     * Construct the object browser
     */
    public ObjectBrowser() {
        this((MJFrame) null, ObjectRegistry.getRegistry());
    }

    /**
     * Get the window title.
     * @return String version of the window title.
     */
    public String getWindowTitle() {
        return fObjBrowsBundle.getString("title.object_browser");
    }


    /**
     * Handle window closing.
     */
    public int closeWindow() {
        if (fFrame != null) {

            // Bounds are saved only for the shared window, so the next createObjectBrowser places
            // it where it was closed.
            if (fFrame == sBrowserWin) {
                sWindowBounds = sBrowserWin.getBounds();
                sBrowserWin = null;
            }

            // The statics are cleared before dispose, so isObjectBrowserOpen reports false and
            // activateObjectBrowser builds a new browser.
            if (this == sBrowser) {
                sBrowser = null;
            }
            fFrame.dispose();

        }
        // This runs even without a frame, so the view stops receiving registry notifications in
        // every case.
        fObjView.setRegistry(null); // Disassociate from registry notifications

        return 0;
    }

    /**
     * Set the active state of this browser.
     * @param active  -> true if this making this the active browser, false otherwise.
     */
    public void setActive(boolean active) {
        if (active) {
            fObjView.requestFocus();
        }
    }

    /**
     * Create the shared browser window, placing it at the top right of the screen
     * the first time and at its last bounds afterwards.
     */
    private static void createObjectBrowser() {
        // The window and browser are rebuilt if either static is null. Both are set together here.
        if (sBrowser == null || sBrowserWin == null) {
            sBrowserWin = new MJFrame();
            sBrowser = new ObjectBrowser(sBrowserWin, ObjectRegistry.getLayoutRegistry());
            sBrowserWin.setTitle(sBrowser.getWindowTitle());
            sBrowserWin.setIconImage(GuideIcon.OBJECT_BROWSER.getIcon().getImage());
            sBrowserWin.setContentPane(sBrowser);
            sBrowserWin.setName(ResourceManager.getUntranslatedString("windowname.objectbrowser"));

            if (sWindowBounds == null) {
                Rectangle screenbounds = MJUtilities.getScreenBounds();
                Dimension d = sBrowser.getPreferredSize();
                // A zero preferred width or height falls back to the scaled 300 by 300 default.
                if (d.width == 0 || d.height == 0) {
                    d.width = DEFAULT_WIDTH;
                    d.height = DEFAULT_HEIGHT;
                }
                // Top right of the screen: x is the screen width minus the window width and y is
                // 0. With a 1920 wide screen and a 300 wide window, x is 1620.
                Rectangle windowdim = new Rectangle(screenbounds.width - d.width, 0, d.width, d.height);
                sBrowserWin.setLocation(windowdim.x, windowdim.y);
                sBrowserWin.setBounds(windowdim);
                sWindowBounds = sBrowserWin.getBounds();
            }

            // The saved position goes through ensureOnScreen, with a margin of 10, on every
            // creation. The saved size is reused unchanged.
            Point pt = MJUtilities.ensureOnScreen(new Point(sWindowBounds.x, sWindowBounds.y), new Dimension(sWindowBounds.width, sWindowBounds.height), 10);
            sBrowserWin.setBounds(pt.x, pt.y, sWindowBounds.width, sWindowBounds.height);
        }
    }

    public static ObjectBrowser getObjectBrowser() {
        return sBrowser;
    }

    /**
     * Create the browser if needed and bring it to the front.
     */
    public static void activateObjectBrowser() {
        if ((sBrowserWin == null) || (sBrowser == null)) {
            createObjectBrowser();
        }

        // setVisible is called only when the window is hidden, but toFront is always called.
        if (!sBrowserWin.isVisible()) {
            sBrowserWin.setVisible(true);
        }

        sBrowserWin.toFront();
    }

    /**
     * Main code
     */
    public static void main(String[] args) {
        // Any failure is printed and not rethrown.
        try {
            activateObjectBrowser();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean isObjectBrowserOpen() {
        return (sBrowserWin != null) && (sBrowser != null);
    }
}

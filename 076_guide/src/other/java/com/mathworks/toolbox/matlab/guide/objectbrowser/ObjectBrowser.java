package com.mathworks.toolbox.matlab.guide.objectbrowser;

import com.mathworks.mlservices.MLArrayEditorServices;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mlservices.MLPathBrowserServices;
import com.mathworks.mlservices.MLWorkspaceServices;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.matlab.guide.objectbrowser.pathobject.PathObject;
import com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject.CellMatrix;
import com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject.CharMatrix;
import com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject.FullMatrix;
import com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject.ObjectMatrix;
import com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject.SparseMatrix;
import com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject.StructMatrix;
import com.mathworks.toolbox.matlab.guide.objectbrowser.workspaceobject.WorkspaceObject;
import com.mathworks.widgets.BrowserInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * A MATLAB handle object browser.
 *
 */
public class ObjectBrowser extends MWPanel
{
    /**
     * The resource bundle of strings used by the object browser.
     */
    private static ResourceBundle fObjBrowsBundle = ResourceBundle.getBundle(
        "com.mathworks.toolbox.matlab.guide.objectbrowser.resources.RES_ObjBrows");


    // a window handler class for the object browser
    class WindowHandler extends DTWindowHandler
    {
        /**
         * The frame passed here is the same one closeWindow later disposes, so frame events and
         * the browser's own close book-keeping stay tied to one window.
         */
        WindowHandler(Window window)
        {
            super(window);
        }
    
        /**
         * Closing is routed through closeWindow so the singleton fields are cleared and the window
         * bounds saved, letting a later activateObjectBrowser build a fresh browser where the old
         * one stood.
         */
        public void close()
        {
            ObjectBrowser.this.closeWindow();
        }
        
        public void windowActivated(WindowEvent e)
        {
            // Only activation has an effect: setActive(true) moves keyboard focus into the object
            // view.
            ObjectBrowser.this.setActive(true);
        }

        public void windowDeactivated(WindowEvent e)
        {
            // setActive(false) does nothing, so the view keeps whatever focus state Swing leaves
            // it on deactivation.
            ObjectBrowser.this.setActive(false);
        }
    }


    //=================================================================
    // static members and singleton construction utilities ...

    // icon for handle browser
    private static Image sBrowserIcon = null;

    // frame and content
    private static MWFrame       sBrowserWin = null;
    private static ObjectBrowser sBrowser = null;

    // bounds for the object browser window
    private static Rectangle sWindowBounds = null;

    // creates the singleton instance of the object browser if required
    private static void createObjectBrowser() {
        // Both the frame and the panel are rebuilt if either is missing, so the pair is always
        // replaced together.
        if (sBrowser == null || sBrowserWin == null) {

            // create the object browser
            sBrowserWin = new MWFrame();
            // The singleton views the layout registry; the no-argument constructor uses the
            // default registry instead.
            sBrowser = new ObjectBrowser(sBrowserWin, 
                ObjectRegistry.getLayoutRegistry());
            sBrowser.setAutoExpand(true);
            sBrowserWin.setTitle(sBrowser.getWindowTitle());

            // load the window icon once
            if (sBrowserIcon == null) {
                // The icon is loaded once and shared by every frame created later.
                sBrowserIcon = new MWImageResource(LAYOUT_RES + "objectbrowsericon.gif").getImage();
            } // end if

            sBrowserWin.setIconImage(sBrowserIcon);
            sBrowserWin.add("Center", sBrowser);
            // Bounds are null only before the first creation; after a close they hold the last
            // frame's bounds, so a reopened browser reappears in the same place and size.
            if (sWindowBounds == null) {

                // place the frame in the top right corner of the screen
                Rectangle screenBounds = MJUtilities.getScreenBounds();
                Dimension pd = sBrowser.getPreferredSize();
                Rectangle r;
                // The window is right-aligned at the top of the screen, e.g. screen width 1280 and
                // preferred size 300x400 give x=980, y=0.
                r = new Rectangle(screenBounds.width - pd.width, 0, pd.width, pd.height);
                sBrowserWin.setLocation(r.x,r.y);
                sBrowserWin.setContentSize(r.width,r.height);

                // get the pixel values of the bounds
                sWindowBounds = sBrowserWin.getBounds();
            } // end if

            // always ensure that the browser will show up on the screen
            Point point = MJUtilities.ensureOnScreen(
                new Point(sWindowBounds.x, sWindowBounds.y),
                new Dimension(sWindowBounds.width, sWindowBounds.height), 0);
            // ensureOnScreen may shift the stored location, but the stored width and height are
            // kept.
            sBrowserWin.setBounds(point.x, point.y,
                sWindowBounds.width, sWindowBounds.height);
        } // end if
    } // end createObjectBrowser

    /**
     * The public API to get the object browser instance.
     *
     */
    public static ObjectBrowser getObjectBrowser() {
        // This is a no-op when the browser already exists; unlike activateObjectBrowser it does
        // not show the window.
        createObjectBrowser();
        return sBrowser;
    } // end getObjectBrowser

    /**
     * The public API to create (if required) and show the object browser.
     *
     */
    public static void activateObjectBrowser() {
        // create the components if necessary
        if (sBrowserWin == null || sBrowser == null) {
            createObjectBrowser();
        }

        // make browser visible
        if (!sBrowserWin.isVisible()) {
            sBrowserWin.setVisible(true);
        } // end if

        // and bring the window to the front
        sBrowserWin.toFront();
    } // end activateObjectBrowser

    /**
     * Tests whether the object browser is open.
     *
     */
    public static boolean isObjectBrowserOpen() {
        // "Open" means created and not yet closed through closeWindow; a hidden frame that was
        // never closed still counts as open.
        if ((sBrowserWin == null) || (sBrowser == null))
            return false;
        else
            return true;
    } // end isObjectBrowserOpen

    /**
     * The main method opens the object browser.
     */
    public static void main(String[] args) {
        try {
            activateObjectBrowser();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    //=================================================================



    
    //=================================================================
    // content and utilities

    /** Location of the object browser resources. */
    private static String LAYOUT_RES =
        "/com/mathworks/toolbox/matlab/guide/objectbrowser/resources/";

    /**
     * The frame in which this object browser is displayed.
     */
    private MWFrame fFrame;

    /**
     * Font change listener
     */
    private FontChangeListener fListenerFontChange;

    // Private Action Handler for the object view
    private class ObjectViewHandler implements ActionListener {
        /**
         * Each selected object is handled on its own; an empty selection does nothing.
         */
        public void actionPerformed(ActionEvent e) {

            // set when a selected object has to be shown in the inspector
            boolean invokeInspector = false;

            Object[] o = fObjView.getSelectedObjects();
            for (int i = 0; i < o.length; i++) {
                // The matrix types are tested before WorkspaceObject, so a matrix that is also a
                // WorkspaceObject opens in the array editor rather than the workspace browser.
                if ((o[i] instanceof CellMatrix) || (o[i] instanceof CharMatrix) ||
                    (o[i] instanceof FullMatrix) || (o[i] instanceof ObjectMatrix) ||
                    (o[i] instanceof SparseMatrix) || (o[i] instanceof StructMatrix)) {
                    // The browser label is used as the variable name to open; the cast needs these
                    // matrix types to be BrowserInfo.
                    MLArrayEditorServices.openVariable(((BrowserInfo)o[i]).getBrowserLabel());
                }
                else if (o[i] instanceof WorkspaceObject) {
                    MLWorkspaceServices.invoke();
                }
                else if (o[i] instanceof PathObject) {
                    MLPathBrowserServices.invoke();
                }
                else {
                    // Only a flag is set here, so the inspector is activated at most once however
                    // many such objects are selected.
                    invokeInspector = true;
                } // end if
            } // end for

            // activate inspector if needed
            if (invokeInspector) {
                MLInspectorServices.activateInspector();
            } // endif
        } // end actionPerformed
    } // end ObjectViewHandler

    /**
     * Construct an object browser.
     *
     * @param window the frame in which the browser is displayed.
     * @param registry the object registry to view.
     */
     public ObjectBrowser(MWFrame window, ObjectRegistry registry) {

        MWPanel top = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        top.setOpaque(true);

        // init var
        fFrame = window;
        
        // Content is transparent
        setOpaque(false);
        // fObjView is created only after this point, and the overridden setFont uses it.
        setLayout(new BorderLayout());

        fObjView = new ObjectView(registry);
        fObjView.addActionListener(new ObjectViewHandler());

        // Initialize font, according to pref
        fObjView.setFont(
            Prefs.getFontPref(
                "GeneralFont",
                new Font("Dialog", Font.PLAIN, 10)));

        add("Center", fObjView);

        // Listen to changes
        fListenerFontChange = new FontChangeListener();
        // Each instance registers its own listener; closeWindow removes it, so an instance that is
        // never closed keeps receiving font changes.
        Prefs.addListener(fListenerFontChange, "GeneralFont");

        // name the window
        setName(getWindowTitle());
        // fFrame is null for the no-argument constructor; such a browser gets no window handler
        // and no frame name.
        if (fFrame != null) {
	      fFrame.setName(getName());
            // Handle window events
            new WindowHandler(fFrame);
        }
    }

    /** 
     * Default constructor using default object registry.
     *
     */
    public ObjectBrowser() {
      this(null, ObjectRegistry.getRegistry());
    }
    
    /**
     * Gets the state of the auto-expand mode.
     *
     * <p> When the object browser root node is expanded,
     * the children will get automatically expanded.
     *
     * @return true when auto-expand mode is on.
     */
    public boolean getAutoExpand() {
        return fObjView.getAutoExpand();
    }
    
    /**
     * Sets the auto-expand mode.
     *
     * <p>  When the object browser root node is expanded,
     * the children will get automatically expanded.
     *
     * @param autoExpand true to turn the auto-expand mode on.
     */
    public void setAutoExpand(boolean autoExpand) {
        fObjView.setAutoExpand(autoExpand);
    }

    /**
     * Selects an object in the object tree.
     *
     * @param target if target is one of the children of the tree,
     * it will be selected.  Otherwise, the selection will be null.
     *
     * @see ObjectView#select
     */
    public void select(Object target) {
        fObjView.select(target);
    }

    /**
     * Gets the object browser window title.
     *
     */
    public String getWindowTitle()
    {
        return fObjBrowsBundle.getString("title.object_browser");
    } // getWindowTitle

    /**
     * Closes the object browser window.
     *
     * <p> Does the necessary book-keeping to allow for a subsequent
     * re-activation of the object browser.
     *
     */
    public int closeWindow() {

        // remove the font listener
        Prefs.removeListener(fListenerFontChange);

        // Without a frame, closing only removes the font listener and detaches the registry.
        if (fFrame != null) {
            if (fFrame == sBrowserWin) {
                // Bounds are saved before the field is cleared so the next createObjectBrowser
                // reuses them.
                sWindowBounds = sBrowserWin.getBounds();
                sBrowserWin = null;
            } // end if

            // Static fields are cleared only when this instance is the singleton; other instances
            // leave them untouched.
            if (this == sBrowser) {
                sBrowser = null;
            } // end if
            // Dispose runs after the statics are cleared, so a new browser can be created from any
            // later call.
            fFrame.dispose();
        } // end if

        // clear observers
        fObjView.setRegistry(null);

        // Always returns 0.
        return 0;
    } // end closeWindow

    /**
     * Sets the "activity" status of the object browser.
     *
     * @param flag true if the object browser window is the current window.
     */
    public void setActive(boolean flag) {
        if (flag) {
            fObjView.requestFocus();
        }
    } // end setActive

    /**
     * Sets the font for the object browser.
     *
     * @param font the font for the object browser.
     */
    public void setFont(Font font) {
        super.setFont(font);
        fObjView.setFont(font);
        repaint();
    } // end setFont
    
    /**
     * object registry window view
     */
    private ObjectView fObjView;

    /**
     * The font change listener.
     */
    private class FontChangeListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            // Only events of type 1 reload the font; all other event types are ignored.
            if (e.getEventType() == 1) {
                setFont(Prefs.getFontPref("GeneralFont"));
            }
        } // end prefChanged
    } // end FontChangeListener
    
}

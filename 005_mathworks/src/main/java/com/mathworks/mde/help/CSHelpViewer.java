package com.mathworks.mde.help;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Displays Context Sensitive Help content in a dialog.
 */
public class CSHelpViewer {
    /**
     * All state is static, so there is one help dialog and one panel per JVM; instances carry no
     * state of their own.
     */
    private static CSHelpViewer sCSHelpViewer;
    private static CSHelpViewerBridge sCSHelpViewerBridge;
    private static HelpPanel sHelpPanel;
    private static MJDialog sDialog;
    private static MJDialogParent sDialogParent = null;
    private static Component sParentComponent = null;

    private static Dimension sSize = null;
    private static Point sLocation = null;
    private static String sDefaultTitle = null;
    private static MyPageChangedListener sMyPageChangedListener;
    
    /**
     * Builds the shared panel and the first dialog. Only showViewer calls it, when sHelpPanel is
     * null, which is true at start and again after the dialog is closed. It does not set
     * sCSHelpViewer.
     */
    private CSHelpViewer(Component parentComponent) {
        //If we get here, then the CSHelpViewer was
        //not created via createCSHelpViewer(), so
        //we need to build appropriate components.
        sHelpPanel = new HelpPanel();
        sHelpPanel.setName("CSH Help Panel");
        
        // Disable navigation
        sHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().disableNavigation();
        
        //Add the listener so we can change the Dialog's title
        sMyPageChangedListener = new MyPageChangedListener();
        sHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().addPageChangedListener(sMyPageChangedListener);
        //Remember the default dialog name
        sDefaultTitle = HelpUtils.sRes.getString("cshelpviewer.title");
        // Must come after the sDefaultTitle assignment, because reparentViewer titles the new
        // dialog with it.
        reparentViewer(parentComponent);
    }
    
    /**
     * Only records the newest instance; every createCSHelpViewer call replaces sCSHelpViewer.
     */
    private CSHelpViewer() {
        sCSHelpViewer = this;
    }

    static CSHelpViewer createCSHelpViewer() {
        return new CSHelpViewer();
    }

    /**
     * The bridge is built once and keeps the instance current at that time; later calls return the
     * same bridge.
     */
    static CSHelpViewerBridge getCSHelpViewerBridge() {
        CSHelpViewer.createCSHelpViewer();
        if (sCSHelpViewerBridge == null) {
            sCSHelpViewerBridge = new CSHelpViewerBridge(sCSHelpViewer);
        }
        return sCSHelpViewerBridge;
    }

    static void displayTopic(Object parent, String topic, String helpData) {
        // parent may be null if display is called without a parent.
        // Since we could be popping up the viewer, we must call showViewer first to
        // get it positioned properly.
        Component localParent = getComponent(parent);
        
        // showViewer also creates sHelpPanel when it is null, so it must run before the panel is
        // used.
        showViewer(localParent);
        sHelpPanel.displayTopic(topic, helpData);
    }

    static void displayFile(Object parent, String filename) {
        // See displayTopic(Object parent, String topic, String helpData) for comments
        showViewer(getComponent(parent));
        sHelpPanel.setCurrentLocation(filename);
    }
    
    static void displayTopic(String topic, String pathData) {
        // display a topic for the case that parent is not passed
        displayTopic(null, topic, pathData);
    }

    static void displayFile(String filename) {
        // display a file for the case that parent is not passed
        displayFile(null, filename);
    }

    static void setLocation(int x, int y) {
        // Store sLocation in case showViewer() gets called later.
        sLocation = new Point(x,y);
        if (sDialog != null) {
            sDialog.setLocation(sLocation);
        }
    }
    
    static void setSize(int width, int height) {
        // Store sSize in case showViewer() gets called later.
        sSize = new Dimension(width, height);
        if (sDialog != null) {
            sDialog.setSize(sSize);
        }
    }
    
    /**
     * @param parent -- a Component, Frame, Dialog, or FigurePeer from which
     *        we can get a Component
     * @return parent as Component
     */
    private static Component getComponent(Object parent) {
        // Any other type, including null, yields null, which gives a dialog without an owner.
        Component localParent = null;
        if (parent instanceof Component) {
            localParent = (Component) parent;
        } else if (parent instanceof FigurePeer) {
            // if we're passed a FigurePeer, use its AxisComponent
            localParent = ((FigurePeer)parent).getAxisComponent();
        }
        return localParent;
    }
    
    private static void showViewer(Component parentComponent) {
        if (sHelpPanel == null) {
            //If we get here, then the CSHelpViewer was
            //not created via createCSHelpViewer(), so
            //we need to build appropriate components.
            new CSHelpViewer(parentComponent);
        } else {
            //If we get here, we are either about to show the help viewer with
            //the same parent or different parent.
            if (parentComponent != sParentComponent) {
                reparentViewer(parentComponent);
            } else {
                // If we're going from hidden to visible, pop
                // the dialog to the front.
                sDialog.setVisible(true);
                sDialog.toFront();
            }
        }
        // Recorded after the build so the next call can tell whether the owner changed; closing
        // the window resets it to null.
        sParentComponent = parentComponent;
    }
    
    private static void reparentViewer(Component parentComponent) {
        // If sDialog isn't null, then we are trying to change the help viewer
        // to have a different parent, so get rid of the current window stuff.
        if (sDialog != null) {
            // Keeps the user's size and position so the replacement dialog opens with the same
            // geometry.
            saveDialogInfo();
            // The same panel instance is moved into the new dialog below, so it is detached before
            // the old dialog is disposed.
            sDialog.remove(sHelpPanel);
            sDialog.dispose();
            sDialog = null;
            if (sDialogParent != null) {
                sDialogParent.dispose();
                sDialogParent = null;
            }
        }
        // Now that a dialog is not open create a new dialog with the right parent
        if (parentComponent == null) {
            sDialog = new MJDialog();
        } else {
            // use the enclosing window unless the parent already is a Dialog or Frame
            if (parentComponent instanceof Dialog || parentComponent instanceof Frame) {
                // A Dialog or Frame is used as the owner as it is.
                ;
            } else {
                // Returns null when the component is not inside a window; a null or a window that
                // is neither a dialog nor a frame gets a dialog without owner below.
                Window w = SwingUtilities.windowForComponent(parentComponent);
                parentComponent = w;
            }
            if (parentComponent instanceof Dialog) {
                sDialog = new MJDialog((Dialog) parentComponent);
            } else if (parentComponent instanceof Frame) {
                sDialog = new MJDialog((Frame) parentComponent);
            } else {
                sDialog = new MJDialog();
            }
        }
        //Initialize size
        if (sSize == null) {
            // Defaults apply only when neither setSize/setLocation nor an earlier dialog supplied
            // values.
            sSize = new Dimension(400, 400);
        }
        if (sLocation == null) {
            sLocation = new Point(20, 40);
        }
        // Build and show the new dialog
        sDialog.setName("CSH Dialog");
        sDialog.getContentPane().setLayout(new BorderLayout());
        sDialog.getContentPane().add(sHelpPanel, BorderLayout.CENTER);
        sDialog.setSize(sSize);
        sDialog.setLocation(sLocation);
        sDialog.setVisible(true);

        // Set the initial name of the help window
        sDialog.setTitle(sDefaultTitle);
        // Add a window listener to clean up when the dialog is closed
        sDialog.addWindowListener(new MyWindowAdapter());

        // Create the dialog parent if we are on Windows
        if (PlatformInfo.isWindows()) {
            // On Windows a separate MJDialogParent carries the title and has the dialog attached.
            // It is disposed on reparent and on close, and pageChanged keeps its title in step.
            sDialogParent = new MJDialogParent(sDefaultTitle);
            sDialogParent.setVisible(true);
            sDialogParent.attachDialog(sDialog);
        }
    }

    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String title, String url) {
            if (sDialog != null) {
                // if title is null, empty, or the url equals the filename
                // derived from the title, use the default title.
                if (title == null || title.trim().equals("")
                        || (url != null && url.equals(HTMLUtils.getFilenameFromURL(title)))) {
                    // Blank titles, and titles that map to the page URL itself, fall back to the
                    // default title.
                    title = sDefaultTitle;
                }
                sDialog.setTitle(title);
                if (PlatformInfo.isWindows()) {
                    if (sDialogParent != null) {
                        sDialogParent.setTitle(title);
                    }
                }
            }
        }
    }
    
    private static class MyWindowAdapter extends WindowAdapter {
        /**
         * Drops the panel and its listener so the next showViewer rebuilds them through the
         * constructor. sDialog stays set and is disposed by reparentViewer at that rebuild.
         * Geometry is saved first so the new dialog reopens where this one was.
         */
        public void windowClosing(WindowEvent e) {
            super.windowClosing(e);
            saveDialogInfo();
            if (sHelpPanel != null) {
                sHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().removePageChangedListener(sMyPageChangedListener);
                sHelpPanel.dispose();
                sHelpPanel = null;
                sMyPageChangedListener = null;
            }
            if (sDialogParent != null) {
                sDialogParent.dispose();
                sDialogParent = null;
            }
            sParentComponent = null;
        }
    }
    
    /**
     * Requires sDialog to be non-null; both callers run only while a dialog exists.
     */
    private static void saveDialogInfo() {
        sSize = sDialog.getSize();
        sLocation = sDialog.getLocation();
    }
}

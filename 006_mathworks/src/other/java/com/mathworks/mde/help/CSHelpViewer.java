/*
 * Shows help pages in one shared dialog that is owned by the window of the component the caller
 * passes in. All state is static. The first display call builds the HelpPanel and its dialog.
 * Later calls reuse the panel and rebuild the dialog only when the owner component changes,
 * carrying the last size and location over to the new dialog. The page-change listener keeps the
 * dialog title in step with the page, and the window listener remembers the geometry, blanks the
 * page and forgets the owner when the dialog closes. On Windows an extra MJDialogParent is
 * attached to each dialog and disposed with it.
 */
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Context-sensitive help viewer: shows a HelpPanel in a dialog attached to a parent component.
 * Instances are obtained through createCSHelpViewer().
 */
public class CSHelpViewer {

    //most recently created instance
    private static CSHelpViewer sCSHelpViewer;
    /**
     * Built once by getCSHelpViewerBridge and handed the instance current at that moment.
     */
    private static CSHelpViewerBridge sCSHelpViewerBridge;

    //helpPanel handle
    private static HelpPanel sHelpPanel;

    /**
     * The dialog holding sHelpPanel; reparentViewer replaces it each time it runs.
     */
    private static MJDialog sDialog;
    private static MJDialogParent sDialogParent = null;
    /**
     * Owner given to the last showViewer call, or null after the dialog was closed; a different
     * owner on the next call forces a new dialog.
     */
    private static Component sParentComponent = null;
    /**
     * Size and location outlive each dialog; they stay null until the caller sets them or the
     * first dialog defaults them to 400 by 400 at (20, 40).
     */
    private static Dimension sSize = null;
    private static Point sLocation = null;
    private static String sDefaultTitle = null;

    private static MyPageChangedListener sMyPageChangedListener;

    /**
     * Counterpart to the private constructor.
     *
     * @return  the newly created CSHelpViewer
     */
    static CSHelpViewer createCSHelpViewer() {
        // Uses the no-argument constructor, which only records the instance; the panel and dialog
        // are built later by the first display call.
        return new CSHelpViewer();
    }

    /**
     * Creates the help panel and its dialog for the given parent.
     */
    private CSHelpViewer(Component parent) {
        //create help panel
        sHelpPanel = new HelpPanel();
        sHelpPanel.setName("CSH Help Panel"); //$NON-NLS-1$
        sHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().disableNavigation();
        sMyPageChangedListener = new MyPageChangedListener();
        sHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().addPageChangedListener(sMyPageChangedListener);
        // Used when a page has no usable title; it must be set before reparentViewer, which puts
        // it on the new dialog.
        sDefaultTitle = HelpUtils.getLocalizedString("cshelpviewer.title");
        reparentViewer(parent);
    }

    private CSHelpViewer() {
        sCSHelpViewer = this;
    }

    /**
     * Each call creates a fresh instance, but the bridge is built only once and keeps the instance
     * from that first call.
     */
    static CSHelpViewerBridge getCSHelpViewerBridge() {
        createCSHelpViewer();
        if (sCSHelpViewerBridge == null) {
            sCSHelpViewerBridge = new CSHelpViewerBridge(sCSHelpViewer);
        }
        return sCSHelpViewerBridge;
    }

    /**
     * The viewer is shown or reparented first, so sHelpPanel exists before the topic is loaded
     * into it.
     */
    static void displayTopic(Object obj, String topic, String anchor) {
        showViewer(getComponent(obj));
        sHelpPanel.displayTopic(topic, anchor);
    }

    static void displayFile(Object obj, String fileName) {
        showViewer(getComponent(obj));
        sHelpPanel.setCurrentLocation(fileName);
    }

    /**
     * With no owner the dialog is unowned; see getComponent.
     */
    static void displayTopic(String topic, String anchor) {
        displayTopic(null, topic, anchor);
    }


    static void displayFile(String fileName) {
        displayFile(null, fileName);
    }

    /**
     * Stored so later dialogs open here, and applied at once if a dialog already exists.
     */
    static void setLocation(int x, int y) {
        sLocation = new Point(x, y);
        if (sDialog != null) {
            sDialog.setLocation(sLocation);
        }
    }
    static void setSize(int width, int height) {
        sSize = new Dimension(width, height);
        if (sDialog != null) {
            sDialog.setSize(sSize);
        }
    }
    /**
     * A Component is used as is and a FigurePeer gives its axis component; anything else, null
     * included, gives null and so an unowned dialog.
     */
    private static Component getComponent(Object obj) {
        Component parent = null;
        if (obj instanceof Component) {
            parent = (Component)obj;
        } else if (obj instanceof FigurePeer) {
            parent = ((FigurePeer)obj).getAxisComponent();
        }
        return parent;
    }

    /**
     * Make the viewer visible.
     */
    private static void showViewer(Component parent) {
        // There are three cases: with no panel yet, the panel and dialog are built; with a
        // different owner, the dialog is rebuilt, which also shows it; with the same owner, the
        // dialog is only reshown. Example: after a close, sParentComponent is null, so a call with
        // a null owner reshows the old dialog, while a call with a component builds a new one.
        if (sHelpPanel == null) {
            //first use: create the panel and its dialog
            new CSHelpViewer(parent);
        } else if (parent != sParentComponent) {
            reparentViewer(parent);
        } else {
            sDialog.setVisible(true);
            sDialog.toFront();
        }
        // Recorded after the checks so the next call compares against this owner.
        sParentComponent = parent;
    }

    /**
     * Keeps the current dialog's geometry and tears that dialog down, then builds a new dialog
     * owned by the parent's window and moves the panel into it.
     */
    private static void reparentViewer(Component parent) {
        if (sDialog != null) {
            // The geometry must be read before dispose so that the new dialog opens where the old
            // one was.
            saveDialogInfo();
            // The panel is removed first so it can be added to the new dialog.
            sDialog.remove(sHelpPanel);
            sDialog.dispose();
            sDialog = null;
            if (sDialogParent != null) {
                sDialogParent.dispose();
                sDialogParent = null;
            }
        }
        //create and show dialog for HelpPanel
        if (parent == null) {
            sDialog = new MJDialog();
        } else {
            // use the enclosing window unless the parent already is a dialog or frame
            if (!(parent instanceof Dialog) && !(parent instanceof Frame)) {
                // Gives null when the component is not in a window, which falls through to the
                // unowned branch below.
                parent = SwingUtilities.windowForComponent(parent);
            }
            if (parent instanceof Dialog) {
                sDialog = new MJDialog((Dialog)parent);
            } else if (parent instanceof Frame) {
                sDialog = new MJDialog((Frame)parent);
            } else {
                sDialog = new MJDialog();
            }
        }
        if (sSize == null) {
            sSize = new Dimension(400, 400);
        }
        if (sLocation == null) {
            sLocation = new Point(20, 40);
        }
        sDialog.setName("CSH Dialog"); //$NON-NLS-1$

        sDialog.getContentPane().setLayout(new BorderLayout());
        sDialog.getContentPane().add(sHelpPanel, BorderLayout.CENTER);
        sDialog.setSize(sSize);
        sDialog.setLocation(sLocation);
        sDialog.setVisible(true);
        sDialog.setTitle(sDefaultTitle);
        sDialog.addWindowListener(new MyWindowAdapter());

        // On Windows the dialog is attached to a separate titled MJDialogParent, which the page
        // listener keeps titled and which is disposed on close or reparent.
        if (PlatformInfo.isWindows()) {
            sDialogParent = new MJDialogParent(sDefaultTitle);
            sDialogParent.setVisible(true);
            sDialogParent.attachDialog(sDialog);
        }
    }

    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String title, String url) {
            // Events are ignored while no dialog exists.
            if (sDialog != null) {
                // Falls back to the default title when the page title is null or blank, or when
                // the URL equals getFilenameFromURL applied to the title.
                if (title == null || title.trim().equals("") || (url != null && url.equals(HTMLUtils.getFilenameFromURL(title)))) {
                    // no page title, or the title is just the file name
                    title = sDefaultTitle;
                }
                sDialog.setTitle(title);
                if (PlatformInfo.isWindows() && sDialogParent != null) {
                    sDialogParent.setTitle(title);
                }
            }
        }
    }

    private static class MyWindowAdapter extends WindowAdapter {

        /**
         * Clearing sParentComponent means the next showViewer with a non-null owner builds a fresh
         * dialog.
         */
        public void windowClosing(WindowEvent e) {
            super.windowClosing(e);
            //remember size and location
            saveDialogInfo();
            //clear the displayed page
            sHelpPanel.setCurrentLocation("about:blank");
            if (sDialogParent != null) {
                sDialogParent.dispose();
                sDialogParent = null;
            }
            sParentComponent = null;
        }
    }
    /**
     * Requires a non-null sDialog.
     */
    private static void saveDialogInfo() {
        sSize = sDialog.getSize();
        sLocation = sDialog.getLocation();
    }
}

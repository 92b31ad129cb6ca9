package com.mathworks.toolbox.distcomp.admincenter.guiutilities;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;

/*
 * Class that handles the showing of help browser and storing of state 
 * information regarding it (e.g. size, position, which page it is showing)
 *
 */
public class ACHelpBrowser {
    
    // Filename of the shortcut mapping file in the mdce help directory
    // under the MATLAB root.
    private static final String MAP_FILE =
        "mdce.map";
    
    /**
     * Page shown when the shortcut is not in the map file, or when the map file could not be read.
     */
    private static final String DEFAULT_HTML =
        "admctr_csh/bry6v4z-1_1.html";

    /**
     * Single shared instance behind the static entry points, so the dialog, panel, size and
     * location carry over between calls.
     */
    private static ACHelpBrowser sReusableBrowser =
        new ACHelpBrowser();
    
    private static final String DEFAULT_TITLE = ResourceBundleUtilities.getInstance( ACHelpBrowser.class ).getString( "help.title.default" );

    private MJDialog fHelpDialog;
    private HelpPanel fHelpPanel;
    
    /**
     * Last bounds of the dialog, kept across dialogs so a recreated dialog reopens where the user
     * left it. saveDialogInfo updates them on every move or resize.
     */
    private Dimension fSize;
    private Point fLocation;
    private static final Dimension DEFAULT_SIZE =
        new Dimension(400, 400);
    private static final Point DEFAULT_LOCATION =
        new Point(20, 40);
    
    // Shows the help via the specified shortcut string (as positioned in the map file).
    public void showHelpShortcut(Component aParent,
                                 String aShortcut)
    {
        // The map is reloaded on every call. If reading fails, the error is only logged and the
        // lookup below falls back to DEFAULT_HTML for any shortcut that was not loaded.
        Properties map = new Properties();

        try
        {
            File mapFile = new File(getMapPath());
            InputStream inStream = new FileInputStream(mapFile);
            map.load(inStream);
            inStream.close();
        }
        catch (IOException e)
        {
            PackageInfo.LOGGER.log(
                    DistcompLevel.TWO,
                    "Could not read help file \"" + getMapPath() + "\"",
                    e);
        }

        showHelpURL(aParent, map.getProperty(aShortcut, DEFAULT_HTML));
    }
    
    // Shows the specified help page within a dialog.
    public void showHelpURL(Component aParent,
                            String filePath)
    {
        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "Browsing to " + getHelpJarURL(filePath));
        // resetDialog must run first: it creates the dialog and, through getHelpPanel, the
        // fHelpPanel used on the next line.
        resetDialog(aParent);
        fHelpPanel.setCurrentLocation(getHelpJarURL(filePath));
        fHelpDialog.setVisible(true);
    }
    
    /**
     * Shows the admin center help page corresponding to the specified shortcut.
     * The help page is displayed within a dialog.
     * 
     * @param aParent a component whose window should be the parent for the
     *   help dialog.
     * @param aShortcut the help shortcut (see "mdce.map")
     */
    public static void browseToShortcut(Component aParent,
                                        String aShortcut)
    {
        sReusableBrowser.showHelpShortcut(aParent, aShortcut);
    }
    
    /**
     * Shows the admin center help page corresponding to the specified filename.
     * The help page is displayed within a dialog.
     * 
     * @param aParent a component whose window should be the parent for the
     *   help dialog.
     * @param aFilename the location of a help page (e.g.
     *   "admctr_csh/bry6uvi-2_1.html")
     */
    public static void browseToFile(Component aParent,
                                    String aFilename)
    {
        sReusableBrowser.showHelpURL(aParent, aFilename);
    }
    
    /**
     * Indicates whether or not the help page dialog is currently open.
     * 
     * @return true if the dialog is visible; false otherwise.
     */
    public static boolean isBrowserOpen() {
        return sReusableBrowser.fHelpDialog != null && sReusableBrowser.fHelpDialog.isVisible();
    }

    /**
     * Jar URL into the help archive under the MATLAB root. For example, root "/opt/ml" and path
     * "a/b.html" give "jar:file:/opt/ml/help/toolbox/mdce/help.jar!/a/b.html".
     */
    private static String getHelpJarURL(String aPath) {
        return ("jar:file:" + convertToURL(getMLRoot())
                + "/help/toolbox/mdce/help.jar"
                + "!/" + aPath);
    }

    /**
     * Local path of the map file. The fixed part's slashes are turned into the platform separator.
     */
    private static String getMapPath() {
        return getMLRoot() + convertToFilePath("/help/toolbox/mdce/") + MAP_FILE;
    }

    /**
     * Returns null when MATLAB is not available and the matlabroot property is unset.
     */
    private static String getMLRoot() {
        if (Matlab.isMatlabAvailable()) {
            return Matlab.matlabRoot(); 
        } else {
            // MATLAB is not available: fall back to the matlabroot system property
            return System.getProperty("matlabroot");
        }
    }
 
    /**
     * Converts a file-type path into a something that can be used in a URL.  The
     * only current change is how separators are handled.  Windows uses
     * backslashes whereas URLs use forward slashes.
     * @param aPath the input path
     * @return the URL-style path
     */
    private static String convertToURL(String aPath) {
        if ('/' == File.separatorChar) {
            return aPath;
        } else {
            final char[] oldPath = aPath.toCharArray();
            for (int i = 0; i < oldPath.length; i++) {
                if (oldPath[i] == File.separatorChar) {
                    oldPath[i] = '/';
                }
            }
            final String quadSlash = ('\\' == File.separatorChar) ? "////" : "";
            return (quadSlash + new String(oldPath));
        }
    }

    /**
     * Converts a URL-style path into a something that can be used as a local
     * file path. The only current change is how separators are handled.  URLs
     * use forward slashes whereas Windows uses backslashes.
     * @param aPath the input path
     * @return the local file-style path
     */
    private static String convertToFilePath(String aPath) {
        if ('/' == File.separatorChar) {
            return aPath;
        } else {
            final char[] oldPath = aPath.toCharArray();
            for (int i = 0; i < oldPath.length; i++) {
                if (oldPath[i] == '/') {
                    oldPath[i] = File.separatorChar;
                }
            }
            return new String(oldPath);
        }
    }

    /**
     * Reuses the current dialog only while it is visible and owned by the same window. Otherwise
     * it disposes the old dialog and builds a new one owned by that window, or unowned when there
     * is none.
     */
    private void resetDialog(Component aParent) {
    	// Use the enclosing window when the given component is not itself a dialog or frame
    	Component searchParent=aParent;
    	if (!(searchParent instanceof Dialog) && !(searchParent instanceof Frame)) {
    		searchParent = SwingUtilities.windowForComponent(aParent);
        }
    	
        if (fHelpDialog == null || !fHelpDialog.isVisible() || searchParent != fHelpDialog.getOwner()) {
            if (fHelpDialog != null) {
                // The panel outlives each dialog, so it is detached before disposal and added to
                // the replacement below.
                fHelpDialog.remove(fHelpPanel);
                fHelpDialog.dispose();
                fHelpDialog = null;
            }

            if (searchParent == null) {
                fHelpDialog = new HelpDialog();
            }
            else {
                if (searchParent instanceof Dialog) {
                    fHelpDialog = new HelpDialog((Dialog)searchParent);
                }
                else if (searchParent instanceof Frame) {
                    fHelpDialog = new HelpDialog((Frame)searchParent);
                }
                else {
                    fHelpDialog = new HelpDialog();
                }
            }

            // Every move or resize is stored, so the next dialog reopens with the same bounds.
            fHelpDialog.addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent event) {
                        saveDialogInfo();
                    }
                    
                    public void componentMoved(ComponentEvent event) {
                        saveDialogInfo();
                    }
                });

            if (fSize == null) {
            	fSize = DEFAULT_SIZE;
            }

            // Only an unowned dialog gets the fixed default location. An owned one is centred on
            // its owner the first time.
            if (fLocation == null && searchParent == null) {
                fLocation = DEFAULT_LOCATION;
            }

            fHelpDialog.setLayout(new BorderLayout());
            fHelpDialog.add(getHelpPanel(), BorderLayout.CENTER);
            fHelpDialog.setTitle(DEFAULT_TITLE);
            
            fHelpDialog.setSize(fSize);
            // The centred position is stored at once, so later dialogs reuse it even under a
            // different owner.
            if (fLocation == null) {
                fHelpDialog.setLocationRelativeTo(searchParent);
                fLocation = fHelpDialog.getLocation();
            } else {
                fHelpDialog.setLocation(fLocation);
            }
            
            fHelpDialog.addWindowListener(new HelpDialogWindowListener());
            fHelpDialog.setName("acHelpDialog");
        }
    }

    private HelpPanel getHelpPanel() {
        if (fHelpPanel == null) {
            fHelpPanel = new HelpPanel();
            // Registered once, because the panel is created once and is shared by every dialog.
            fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().addPageChangedListener(new PageChangedListener() {
                    public void pageChanged(PageChangedListener.PageChangedEvent event) {
                        if (fHelpDialog != null) {
                            String title = event.getTitle();
                            String url = event.getFullUrl();
                            // Uses the default title when the page title is blank, or when it
                            // equals the page's file name, as getFilenameFromURL gives it.
                            if ((title == null) || "".equals(title.trim()) ||
                                ((url != null) && title.equals(HTMLUtils.getFilenameFromURL(url)))) {
                                title = DEFAULT_TITLE;
                            }

                            fHelpDialog.setTitle(title);
                        }
                    }
                });
        }
        
        return fHelpPanel;
        
    }
    
    /**
     * Only called from the dialog's component listener, so the dialog exists whenever this runs.
     */
    private void saveDialogInfo() {
        assert(fHelpDialog != null) : "Cannot save dialog rect: it is null.";

        fSize = fHelpDialog.getSize();
        fLocation = fHelpDialog.getLocation();
    }
    
    private class HelpDialogWindowListener extends WindowAdapter {
        public void windowClosing(WindowEvent aWindowEvent) {
            // Closing blanks the shared panel. The next showHelpURL sets a new page before
            // showing.
            fHelpPanel.setCurrentLocation("about:blank");
        }
    }
    
    /*
     * Wrapper around MJDialog that prevents show() from taking effect
     * after hide() has been invoked
     */
    private static class HelpDialog extends MJDialog {
        
        /**
         * Once hide has run, show is ignored for the rest of this dialog's life. resetDialog then
         * builds a fresh dialog, because this one is no longer visible.
         */
        private boolean fHiding = false;
        
        private HelpDialog() {
            super();
        }
        
        private HelpDialog(final Frame owner) {
            super(owner);
        }
        
        private HelpDialog(final Dialog owner) {
            super(owner);
        }
        
        public void show() {
            if (!fHiding) {
                super.show();
            }
        }
        
        public void dispose() {
            super.dispose();
            try {
                this.finalize();
            } catch (Throwable t) {}
        }
        
        @Deprecated
        public void hide() {
            super.hide();
            fHiding = true;
        }

    }

}

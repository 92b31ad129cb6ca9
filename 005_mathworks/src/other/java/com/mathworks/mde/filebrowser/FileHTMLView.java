package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This (implementation of FileViewInterface) represents the front-end user
 * interface for the HTML Current Directory Browser.
 * It contains the logic for directory traversal by using an instance
 * of an HTMLRenderer.
 *
 * The current directory is kept as a String.
 *
 * This uses the java timer object to poll the directory for changes.
 * The poll behavior is set in the preferences.
 */

public class FileHTMLView extends MJPanel implements FileViewInterface  {

    
    /*
     * This is the singleton FileHTMLView instance.
     */
    private static FileHTMLView sHTMLView;
    
    /*
     * File limit at or above which auto refresh is turned off
     */
    private static final int FILE_LIMIT = 1000;

    // we keep it as a static so it is shared by all FileHTMLView instances
    private static Timer sTimer;

    /*
     * local resource file for  FileHTMLView
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    /**
     * Renders the HTML that visdir returns for the current directory.
     */
    private HTMLRenderer fRenderer;

    private Matlab fMatlab;      // a local Matlab object

    private String fCurrentDirectory;
    
    /*
     * menubar items
     */
    private MJMenuBar fMenubar;     // the menubar
    private MJAbstractAction fCopyAction;
    private MJMenu fViewMenu;

    private boolean fActionsInitialized = false; // to prevent reinit of actions

    // number of files in the current directory 
    private int fNumFilesInCurrentDir = 0;

    private MJAbstractAction fHelpReportsAction;      // help on reports

    // used for a drag and drop listener.
    private DropTargetListener fDropTargetListener = null; // initialize to null

    // constructor for FileHTMLView
    public FileHTMLView() {

        // do we have a java enabled Matlab session, then create a Matlab object
        if (Matlab.isMatlabAvailable()) {
            // Without a MATLAB session fMatlab stays null, and callVisdir then never evaluates
            // visdir.
            fMatlab = new Matlab();
        }

        // Points at the most recently constructed view.
        sHTMLView = this;
        
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());

        // create new HTMLRenderer.
        fRenderer = new HTMLRenderer();
        fRenderer.disableNavigation(); 
        // The placeholder stays until the first visdir completion replaces it.
        fRenderer.setHtmlText(sRes.getString("msg.Loading"));
        fRenderer.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));        
        fRenderer.setName("HTML_Renderer");
        // listen for the mouse over links
        fRenderer.addMouseOverLinkListener(new MouseLinkListener());
        this.add(fRenderer, "Center");
        
        // listen to the reload from the renderer popup menu
        fRenderer.setReloadActionListener(new MyReloadListener());
               
        // pull the CWD from Matlab
        fCurrentDirectory = MatlabPath.getCWD();

        // count the initial directory's items so the startup timer honours FILE_LIMIT
        String[] items = (fCurrentDirectory == null) ? null : new File(fCurrentDirectory).list();
        fNumFilesInCurrentDir = (items == null) ? 0 : items.length;

        // initiaize the current directory
        callVisdir(fCurrentDirectory);

        // start up the timer thread
        startTimerThread();

        // add the drag/drop listener
        fDropTargetListener = FileViewDragDropImpl.getInstance(FileBrowser.getFileBrowser().getFileView());
        new DropTarget(fRenderer, fDropTargetListener);
    }
    
    /*
     * Change the current directory to "currentDirectory"
     */
    public void changeDirectory(String currentDirectory) {

        // Stop the timer thread duing the current directory refresh
        stopTimerThread();

        // The timer is stopped before the switch. VisdirCompletionObserver restarts it once visdir
        // returns, and only while the count is under FILE_LIMIT.
        fCurrentDirectory = currentDirectory;

        // update the number of files in the current directory for the
        // auto refresh
        String[] items = new File(currentDirectory).list();
        // list() returns null for a path that is not a readable directory; that counts as 0, which
        // keeps auto refresh eligible. 999 entries keep polling, 1000 do not.
        fNumFilesInCurrentDir = (items == null) ? 0 : items.length;

        callVisdir(fCurrentDirectory);
    }
    
    /*
     * Reload the current directory in HTML view
     */
    public void refreshView() {
        // Also called from the timer thread by UpdateListener, so the visdir call is queued on the
        // event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                callVisdir(fCurrentDirectory);
            }
        });
    }
    
    // create the menu and toolbar action for the HTML View
    private void createActions() {
        // Guards against replacing action instances that menus already hold.
        if (!fActionsInitialized) {
            fActionsInitialized = true;
            fCopyAction = new CopyAction();
            fHelpReportsAction = new HelpOnReportsAction();
        }
    }
   
    /**
     * This overrides the Swing setter too, so calls from Swing itself cannot change the panel
     * background either.
     */
    public void setBackground(Color c) {} // NO-OP

    public void setForeground(Color c) {} // NO-OP

    public void setFileViewFont(Font f) {} // NO-OP

    public void setFileViewAntialiased(boolean antiAliasOn) {} // NO-OP


    /**
     * @return The utility menubar used by the File Browser portion of
     *         the File Browser component.  This is a custom menubar
     *         for the HTML view.
     */
    public MJMenuBar getFileBrowserMenubar() {
        // Built once and cached; later calls return the same menubar.
        if (fMenubar == null) {
	    
            if (!fActionsInitialized) {
                createActions();
            }
	    
            fMenubar = new MJMenuBar();
            MJMenu tempMenu = new MJMenu();
            DTMenuMergeTag.FILE.setTag(tempMenu);
            MJMenuItem menuItem = new MJMenuItem(fRenderer.fPrintAction);
            DTMenuMergeTag.PRINT.setTag(menuItem);
            tempMenu.add(menuItem);
            fMenubar.add(tempMenu);

            tempMenu = new MJMenu();
            DTMenuMergeTag.EDIT.setTag(tempMenu);  
	    
            fMenubar.add(tempMenu);
            menuItem = new MJMenuItem(fCopyAction);

            DTMenuMergeTag.COPY.setTag(menuItem);
            // copy is not implemented yet, so it starts disabled
            fCopyAction.setEnabled(false);
            tempMenu.add(menuItem);
            // Kept in a field because the report and swap items are added to it afterwards.
            fViewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
            fViewMenu.setName("File Browser View Menu");
            fMenubar.add(fViewMenu);
            tempMenu = new MJMenu();
            fMenubar.add(tempMenu);
            DTMenuMergeTag.HELP.setTag(tempMenu);
            tempMenu.add(new DTMenuBoundary(MLMenuMergeTag.COMPONENT_HELP));
            tempMenu.add(fHelpReportsAction);
	    
            MJMenu goMenu = new MJMenu((String)FileHTMLView.sRes.getString("menu.go"));
            fMenubar.add(goMenu);
            goMenu.add(new MJMenuItem(fRenderer.fReloadAction));
            goMenu.addSeparator();
            goMenu.add(new MJMenuItem(fRenderer.fEvalSelectionAction));
        }
	
        return fMenubar;
    }


    // add the report items to the view menu
    void addReportItemsToViewMenu(String menuItems[], AbstractAction fActions[]) {
        // Makes sure fViewMenu exists. Every call appends another separator and another report
        // submenu. menuItems is indexed alongside fActions, so it must be at least as long.
        if (fMenubar==null) getFileBrowserMenubar();        
        fViewMenu.addSeparator();
        MJMenu reportMenu=new MJMenu(FileHTMLView.sRes.getString("report.tooltip"));
        fViewMenu.add(reportMenu);
        for (int i=0;i<fActions.length;i++) {  
            reportMenu.add(fActions[i]).setText(menuItems[i]);
        }
    }

    // add Swap View to the view menu
    void addSwapViewMenuItem(Action a) {
        if (fMenubar==null) getFileBrowserMenubar();        
        fViewMenu.add(a);
    }

    /*
     * Private method that evals
     *
     * visdir('CurrentDirectory')
     *
     * This action will return an html string that makes up
     * the current directory
     */
    private void callVisdir(String currentDirectory) {
        // One output is requested. The result arrives asynchronously in VisdirCompletionObserver,
        // which also clears the wait cursor set below.
        Object[] args = {currentDirectory};

        setWaitCursorOnEventThread(true);

        if (fMatlab != null) {
	    // eval visdir('CurrentDirectory')
            fMatlab.feval("visdir", args, 1, new VisdirCompletionObserver());
        }
    }

    private void setWaitCursorOnEventThread(final boolean state) {
        // Cursor changes are made on the event thread, on this view.
        if (SwingUtilities.isEventDispatchThread()) {
            if (state) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            else {
                setCursor(Cursor.getDefaultCursor());
            }
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (state) {
                        FileHTMLView.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }
                    else {
                        FileHTMLView.this.setCursor(Cursor.getDefaultCursor());
                    }
                }
            });
        }
    }

    /*
     * The visdir() callback.  Updates the HTMLRenderer with the
     * String returned by the feval().
     */
    private class VisdirCompletionObserver implements CompletionObserver {
        public void completed(int status, Object object) {
            // A null result shows an error and blanks the page. Either way, the cursor is reset
            // and polling may resume.
            if (object == null) {
                JOptionPane.showMessageDialog(fRenderer, FileHTMLView.sRes.getString("error.UnexpectedVisdirError"),
                        FileHTMLView.sRes.getString("error.UnexpectedErrorTitle"), JOptionPane.ERROR_MESSAGE);
                fRenderer.setHtmlText("");
            }
            else {
                String visdirText = (String)object;
                fRenderer.setHtmlText(visdirText);
            }
            setWaitCursorOnEventThread(false);
            // update the timer based on the number of items in the current directory
            if (fNumFilesInCurrentDir < FILE_LIMIT) {
                // startTimerThread checks the limit and an existing timer again, so this never
                // creates a second timer.
                startTimerThread();
            }
        }
    }

    /*
     * Stops the timer TimerTask UpdateListener
     * from polling the Current Directory for a change
     */
    public void stopTimerThread() {
        if (sTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next start
            // creates a new one.
            sTimer.cancel();
            sTimer = null;
        }
    }

    /*
     * Starts the timer TimerTask UpdateListener
     * to poll the Current Directory for a change in
     * files (files added, removed or changed).  It will wait according
     * to the seconds given by the timer size preference
     */
    public void startTimerThread() {
        // Only one timer runs at a time. The preference is in seconds, so a value of 5 gives a
        // 5000 ms first delay and period. A value of 0 or less makes scheduleAtFixedRate throw.
        if (sTimer == null && CurrentDirectoryPrefs.isAutoRefreshEnabled()
             && (fNumFilesInCurrentDir < FILE_LIMIT ) ) {

            sTimer = new Timer();
            sTimer.scheduleAtFixedRate(new UpdateListener(), CurrentDirectoryPrefs.getTimerSize() * 1000,
                    CurrentDirectoryPrefs.getTimerSize() * 1000);
        }
    }

    /**
     * @return the current directory in String form
     */
    public String getCurrentDirectory() {
        return fCurrentDirectory;
    }


    // concrete goUp implementation
    public void goUpDir() {
        // Changes MATLAB's working directory relative to the current one; fCurrentDirectory is not
        // touched here.
        MatlabPath.setCWD("..");
    }

    // to do
    public void doCopy() {
        System.out.println("copy not inplemented yet.");
    }

    // Help on check code reports
    class HelpOnReportsAction extends MJAbstractAction {
        public HelpOnReportsAction() {
            super((String)FileHTMLView.sRes.getString("action.HelpReports"));
        }

        public void actionPerformed(ActionEvent ev) {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_directory_rpts");
        }
    }
    /*
     * Copies the current Selection
     */
    class CopyAction extends MJAbstractAction {
        public CopyAction() {
            super((String)FileHTMLView.sRes.getString("action.Copy"));
        }

        public void actionPerformed(ActionEvent ev) {
            doCopy();
        }
    }


    /*
     * Listener to mouse over links
     * Updates status bar.
     */
    private static class MouseLinkListener implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            String command = ev.getActionCommand();
            // The link's action command is shown as the desktop status text.
            MLDesktop.getInstance().setStatusText(command);
        }
    }
    

    /*
     * A timer task that will notify the file browser that
     * it needs to refresh its HTML view because
     * files in the current directory have changed.  This compares
     * the number of files in the current directory and the
     * current directory's modified time stamp.
     */
    private class UpdateListener extends TimerTask {
        /**
         * Each new timer gets a fresh listener. Its first run therefore normally takes the
         * directory-change branch and only records a baseline, without refreshing.
         */
        private int iNumItems = 0;
        private long iTimeStamp = 0;
        private String iLastCurrentDirectory = "initialDirectory";

        // iIsRefreshing stops reentry
        private boolean iIsRefreshing = false;

        public void run() {
            // refreshView only queues the visdir call, so this flag is cleared before the refresh
            // actually happens.
            if (!iIsRefreshing) {
                // set iIsRefreshing to true to prevent entry until the refresh has completed
                iIsRefreshing = true;

                // cache the current directory as a String
                String currentDirectory = fCurrentDirectory;

                // The field is read once into a local so one run never mixes two directories.
                if (currentDirectory != null) {
                    // current directory is non null
                    File currentDirectoryFile = new File(currentDirectory);

                    // make sure this File object exists
                    if (currentDirectoryFile.exists()) {
                        // grab the timestamp as a long
                        long timeStamp = currentDirectoryFile.lastModified();

                        // get the items in the current directory
                        String[] items = currentDirectoryFile.list();
                        int numItems = 0;

                        // up the total number of items in the current directory
                        if (items != null) {
                            // list() returns null for an unreadable directory; that counts as 0
                            // items.
                            numItems = items.length;
                        }

                        // Compare the current directory string with the one
                        // stored from the last polling
                        // we use this as a flag to check if we really need to update the
                        // HTMLRenderer
                        if (iLastCurrentDirectory.equals(currentDirectory)) {

                            // If it has different number of files
                            if ((iNumItems != numItems)
                                    ||
                                            (iTimeStamp != timeStamp)) { // or timestamp has changed

                                // update the HTMLRenderer
                                refreshView();

                                // now update the iNumItems and iTimeStamp;
                                iNumItems = numItems;
                                // The stored baseline is a fresh lastModified reading, not the
                                // value compared above.
                                iTimeStamp = currentDirectoryFile.lastModified();
                            }
                        }

                        // user has changed the directory
                        else if (iLastCurrentDirectory != currentDirectory) { // note that refreshView() calls visdir
                            // update the current directory
                            iLastCurrentDirectory = currentDirectory;

                            // This branch is reached only when equals failed, so the reference
                            // test always holds. After a directory switch only the baseline is
                            // recorded, because changeDirectory already ran visdir.
                            iTimeStamp = timeStamp;

                            iNumItems = numItems;
                        }
                    }
                }

                // set the isRefreshing flag to false to allow this Updater obj to update again
                iIsRefreshing = false;
            }
        }
    }

    /*
     * Reload Listener from the renderer popup
     */
    private class MyReloadListener implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            refreshView();
        }
    }
    
    
    /**
     * Delegates to the renderer so keyboard input goes to the HTML content rather than the panel.
     */
    public void requestFocus() {
        fRenderer.requestFocus();
    }

}

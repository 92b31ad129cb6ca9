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
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The FileHTMLView is a class used by the FileViewer
 * in order to display an HTML view of a directory.
 * This class loads the HTML view of the current
 * directory.  It can refresh the current view when
 * the state of the directory changes.
 */

public class FileHTMLView extends MJPanel implements FileViewInterface{
    
    /**
     * Every constructor overwrites this with the most recently created view.
     */
    private static FileHTMLView sHTMLView;
    
   
    /**
     * Auto-refresh polling is only started while the last counted directory has fewer than this
     * many entries, for example 999 but not 1000.
     */
    private static final int FILE_LIMIT = 1000;
	static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
	private HTMLRenderer fRenderer;
    private Matlab fMatlab;
    private String fCurrentDirectory;
    private MJMenuBar fMenubar;                    /* the menu bar */
    private MJAbstractAction fCopyAction;
    private MJMenu fViewMenu;
    private boolean fActionsInitialized = false;
    private int fNumFilesInCurrentDir = 0;
    private MJAbstractAction fHelpReportsAction;
	private DropTargetListener fDropTargetListener = null;
    
    public FileHTMLView() {
    	super();
        
    	// Without MATLAB fMatlab stays null, and callVisdir then does not request any HTML.
    	if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }
        sHTMLView = this;
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());

        // The renderer.
        fRenderer = new HTMLRenderer();
        fRenderer.disableNavigation();
        // This placeholder stays until visdir's result replaces it in VisdirCompletionObserver.
        fRenderer.setHtmlText(sRes.getString("msg.Loading"));
        
        // Accessibility settings for the HTML browser component.
        fRenderer.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileBrowserDescription"));
        fRenderer.setName("HTML_Renderer");
        
        fRenderer.addMouseOverLinkListener( new MouseLinkListener());
        
        sHTMLView.add(fRenderer, BorderLayout.CENTER);        
        
        fRenderer.setReloadActionListener( new MyReloadListener());
        fCurrentDirectory = MatlabPath.getCWD();
        String[] contents = fCurrentDirectory == null ? null : new File(fCurrentDirectory).list();
        fNumFilesInCurrentDir = contents != null ? contents.length : 0;
        callVisdir(fCurrentDirectory);
                
        startTimerThread();
        
        // FileBrowser.getFileBrowser() must already return a browser with its file view when this
        // view is constructed.
        fDropTargetListener = FileViewDragDropImpl.getInstance(FileBrowser.getFileBrowser().getFileView());
        
        new DropTarget(fRenderer, fDropTargetListener);        
    }    

    private static class MouseLinkListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            String linkText = ae.getActionCommand();
            MLDesktop.getInstance().setStatusText(linkText);
           
        }            
    }
    
	public void changeDirectory(String dir) {
        // Polling stops before the switch. VisdirCompletionObserver restarts it once the new HTML
        // arrives, and only if the new directory is under FILE_LIMIT.
        stopTimerThread();
        fCurrentDirectory = dir;
        String[] contents = new File(fCurrentDirectory).list();
        // File.list() returns null when the path is not a readable directory, and that case counts
        // as 0 entries.
        fNumFilesInCurrentDir = contents != null ? contents.length : 0;
        callVisdir(fCurrentDirectory);
    }
    
    public void refreshView() {
        // This can be called from the Timer thread, so the work is posted. fCurrentDirectory is
        // read when the Runnable runs, not when it is posted.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                callVisdir(fCurrentDirectory);    
            }
        });        
    }

    private void createActions() {
       
        // The flag makes repeated calls create the actions only once.
        if (!fActionsInitialized) {
            fActionsInitialized = true;
            fCopyAction = new CopyAction();
            fHelpReportsAction = new HelpOnReportsAction(); 
        }
    }

    /******************* BEGIN FileViewInterface *******************/

	/** Empty methods for the FileViewInterface */
    public void setBackground(Color aColor) {}
    public void setForeground(Color aColor) {}
    public void setFileViewFont(Font aFont) {}
    public void setFileViewAntialiased(boolean antialiased) {}
    
    /** Return the Menubar, already populated with current menu items */
    public  MJMenuBar getFileBrowserMenubar() {

    	// The menu bar is built on the first call and the same instance is returned afterwards.
    	if (fMenubar == null) {
            if (!fActionsInitialized) createActions();
            fMenubar = new MJMenuBar();
            MJMenu fileM = new MJMenu(); 
            DTMenuMergeTag.FILE.setTag(fileM);
            MJMenuItem printItem = new MJMenuItem (fRenderer.fPrintAction); 
            DTMenuMergeTag.PRINT.setTag(printItem);
            fileM.add(printItem);            
            fMenubar.add(fileM);

            MJMenu editM = new MJMenu(); 
            DTMenuMergeTag.EDIT.setTag(editM);
            fMenubar.add(editM);
            MJMenuItem  copyItem = new MJMenuItem(fCopyAction);
            DTMenuMergeTag.COPY.setTag(copyItem);
            fCopyAction.setEnabled(false);
            editM.add(copyItem);

            fViewMenu = new MJMenu( MJUtilities.intlString("menu.View") ); 
            fViewMenu.setName( "File Browser View Menu" );
            fMenubar.add(fViewMenu);

            JMenu helpM = new MJMenu(); 
            fMenubar.add(helpM);
            DTMenuMergeTag.HELP.setTag(helpM);
            DTMenuBoundary nmb = new DTMenuBoundary(MLMenuMergeTag.COMPONENT_HELP);
            helpM.add(nmb);
            helpM.add(fHelpReportsAction);
            
    		// Create a Go menu with 'reload' and 'evaluate selection' menu items
            MJMenu goMenu = new MJMenu( sRes.getString("menu.go") );
            fMenubar.add(goMenu);
            goMenu.add( new MJMenuItem(fRenderer.fReloadAction) );   
            goMenu.addSeparator();
            goMenu.add(new MJMenuItem(fRenderer.fEvalSelectionAction));
            
        }
        return fMenubar;
    }
    
    void addReportItemsToViewMenu(String[] labels, AbstractAction[] actions) {
        // This makes sure fViewMenu exists before items are added.
        if (fMenubar == null) getFileBrowserMenubar();
    	fViewMenu.addSeparator();
        final MJMenu mlintMenu = new MJMenu( sRes.getString("report.tooltip") );
    	fViewMenu.add( mlintMenu );
    	// labels must have at least actions.length entries, with labels[i] naming actions[i].
    	// setText replaces the action's own name on the menu item.
    	for (int i = 0; i < actions.length; i++) {
    		mlintMenu.add(actions[i]).setText(labels[i]);
    	}
    }
    void addSwapViewMenuItem(Action a) {
        if (fMenubar == null) getFileBrowserMenubar();
        fViewMenu.add(a);       
    }
    /************************ END FileViewInterface  ************************/
    
    /**
     * This calls visdir to create the HTML View on a different Thread.
     * The VisdirCompletionObserver pops up errors and restarts the Timer.
     */
    private void callVisdir(String path) {
        
        // The wait cursor is cleared in VisdirCompletionObserver when visdir returns.
        setWaitCursorOnEventThread(true);   
       
        final Object[] iDirectory = new Object[] { path };
        if (fMatlab != null) { 
            // nargout of 1 makes visdir hand its HTML string back as the result.
            fMatlab.feval("visdir", iDirectory, 1, new VisdirCompletionObserver()); 
        }      
    }
    
    /**
     * Set the appropriate wait cursor on the Java event thread
     * @param showWaitCursor boolean
     */
    private void setWaitCursorOnEventThread(final boolean showWaitCursor)
    {
        // The cursor is set directly only on the event thread. From any other thread the change is
        // posted and applied to this view.
        if (SwingUtilities.isEventDispatchThread()) 
        {
            if (showWaitCursor)
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            else 
            	setCursor(Cursor.getDefaultCursor());
        } 
        else 
        {
        	SwingUtilities.invokeLater(new Runnable() 
        	{ 
        		public void run() {
        			if (showWaitCursor)
        				FileHTMLView.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        			else
        				FileHTMLView.this.setCursor(Cursor.getDefaultCursor()); 
        		}
        	});        
        }
    }
     
    /**
     * Runs on j-thread as visdir completes.
     */
    private class VisdirCompletionObserver implements CompletionObserver {
        /**
         * A null result means visdir produced no HTML. The error is shown and the page is blanked
         * instead of casting null.
         */
        public void completed(int nargout, Object result) {
            
            if (result == null)
            {
                JOptionPane.showMessageDialog(fRenderer, 
                                             sRes.getString("error.UnexpectedVisdirError"),
                                             sRes.getString("error.UnexpectedErrorTitle"),
                                             JOptionPane.ERROR_MESSAGE);
                fRenderer.setHtmlText("");
            }
            else
            {
                String htmlString = (String)result;
                fRenderer.setHtmlText(htmlString);
            }
            
            setWaitCursorOnEventThread(false);
            
            if (fNumFilesInCurrentDir < FILE_LIMIT) {
                startTimerThread();
            }
        }
    }
    
    public void stopTimerThread() {
        
        // The timer is static and shared. Cancelling it drops its UpdateListener along with that
        // task's recorded count and timestamp.
        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
    }
    
    public void startTimerThread() {
        
        // This does nothing while a timer is already running, so repeated calls never stack
        // timers.
        if (sTimer == null) {
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled() && 
                    fNumFilesInCurrentDir < FILE_LIMIT) {
                sTimer = new Timer();
                // getTimerSize() is in seconds. A value of 5 gives a first check after 5000 ms and
                // then one every 5000 ms.
                sTimer.scheduleAtFixedRate(new UpdateListener(),
                        CurrentDirectoryPrefs.getTimerSize() * 1000,
                        CurrentDirectoryPrefs.getTimerSize() * 1000);
            } 
        }
    }
    
    /** 
     * Refreshes the view when the renderer's reload action is triggered.
     */
    private class MyReloadListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
        	refreshView();
        }            
    }
    
    public String getCurrentDirectory() {
        return fCurrentDirectory;
    }
    
    /**
     * Go up a directory by changing to the parent directory.
     */
    public void goUpDir() {
    	MatlabPath.setCWD("..");
    }
    public void doCopy() {
        System.out.println("copy not inplemented yet.");
    }
    
    class CopyAction extends MJAbstractAction {
        public CopyAction() {
            super(sRes.getString("action.Copy"));
        }

        public  void actionPerformed(ActionEvent e) { doCopy(); }
     }

    class HelpOnReportsAction extends MJAbstractAction {
        public HelpOnReportsAction() { 
            super(sRes.getString("action.HelpReports"));
        }

        public void actionPerformed(ActionEvent actionEvent)
        {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab","matlab_env"), 
                                        "matlab_env_directory_rpts");
        }
    }

	public void requestFocus() {
		fRenderer.requestFocus();
	}
    
    private static Timer sTimer;
    /**
     * This TimerTask periodically checks to see whether the
     * directory's state has changed.  The change in state is
     * defined as a change in the number of items in the directory,
     * or a different last Modification Time.  This information
     * is stored in the fields of the task and updated by run().
     *
     */
    
    private class UpdateListener extends TimerTask {
        
        /**
         * The sentinel directory name means the first run only records a baseline for the current
         * directory and does not refresh.
         */
        private int iNumItems = 0;
        private long iTimeStamp = 0L;
        private String iLastCurrentDirectory = "initialDirectory";
        private boolean iIsRefreshing = false;
        
        /*
         * Executed by the Timer thread.
         *
         * String directory is the directory being viewed.
         */
        public void run() {
            
            // This flag prevents an overlapping run of this task from doing a second check.
            if (iIsRefreshing) {
                return;
            }
            iIsRefreshing = true;
            
            // The field is read once, so every check in this run uses the same directory even if
            // changeDirectory changes the field meanwhile.
            String directory = fCurrentDirectory;
            if (directory != null) {
        		File dir = new File( directory );
                // If the directory is missing, this run changes nothing and the previous baseline
                // is kept.
                if ( dir.exists() ) {
	                long timeStamp = dir.lastModified();
	                String[] contents = dir.list();
	                int numItems = 0;
	                if (contents != null) {
	                    numItems = contents.length;
	                }                
	                
	                //same directory--but there is a change inside the directory so now lets refresh
	                if ( iLastCurrentDirectory.equals(directory) && (iNumItems != numItems || iTimeStamp != timeStamp) ) {
	                    // The refresh is triggered when either the entry count or the directory's
	                    // modification time differs from the last recorded values.
	                    refreshView();
                        iNumItems = numItems;
                        iTimeStamp = dir.lastModified();
	                } else if (iLastCurrentDirectory != directory) {
	                    //changing directories - get the new needed Information
	                    iLastCurrentDirectory = directory;
	                    // After a directory change only the baseline is recorded, because
	                    // changeDirectory has already requested the new view.
	                    iTimeStamp = timeStamp;
	                    iNumItems = numItems;
	                }
                }
            }
            // The flag is cleared on every path, so the next tick checks again.
            iIsRefreshing = false;
        }
    }
}

package com.mathworks.mde.filebrowser;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Timer;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;

/** Class that displays current directory information in a table.  This class
 *  dynamically monitors the directory's contents and updates them appropriately.
 */

public class FileView extends MJPanel
                      implements FileViewInterface,
								 SccFileProvider,
								 ClipboardOwner {
    private static FileView sFileView = null;
    static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    
    /*
     * TIMER stuff
     */
	private static Timer sTimer;

    
	/*
	 * instance variables
	 */
    //the main File display table
    private FileListTable fFileTableView;
    
    //number of files in the currently selected directory
    private int fNumFilesInCurrentDir = 0;

    //show/don't show comment block
    private boolean fShowCommentBlock = false;
    
    //Filter variables
    private boolean fShowMFiles         = true;
    private boolean fShowMexFiles       = false;
    private boolean fShowMatFiles       = false;
    private boolean fShowMdlFiles       = false;
    private boolean fShowFigFiles       = false;
    private boolean fShowPFiles         = false;
    private boolean fShowStateflowFiles = false;
    private boolean fShowRealtimeFiles	= false;
    private boolean fShowAllFiles       = false;
    private boolean fShowMatlabFiles    = false;
    private boolean fShowDirectories    = true;

    //stop and refresh control flags
    private boolean fStopRequested = false;
    /**
     * Skips exactly one refreshDirectory call; that call resets the flag to false instead of
     * refreshing.
     */
    private boolean fDoNotRefresh  = false;

    //Whether the actions have been created yet.
    private boolean fActionsInitialized = false;

    //The current in-place edit operation.
    private int fCurrentEditOperation;

    //Holds the string data for the file/dir rename during an in-place edit.
    private String fRenameString;

    /* Sorting decorator that translates row coordinates into the
     * displayed order.
     */
    private FileViewSortDecorator fSorter;

    //The menubar that is associated with the file browser.
    private MJMenuBar fMenuBar;

    //The Edit menu in the menu toolbar.
    private MJMenu fEditMenu;

    // The View menu in the menu toolbar.
    private MJMenu fViewMenu;
    // Handle to the File Name column
    private TableColumn fFileNameColumn;

    //pointer to user callback if they wish to be notified upon file filter changed.
    private ActionListener fFileFilterChangedListener = null;

    //Edit and help menu actions
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fHelpReportsAction;
    private static SccFileListener sFileListener = null;

    /**
     * Shared by all instances; created on first need by installDefaultTransferHandlerIfNecessary.
     */
    private static FBDefaultTransferHandler fDefaultTransferHandler;
    private static boolean sCutIsDone = true;

    // The flag that indicates if the paste method is invoked when user clicks
    // on a specific directory in the file tree or the current directory.
    private boolean fPastingIntoDir = true;

    /**
     * Shadow colour used by createSelectedIcon; it is not assigned in this class.
     */
    protected static Color ALPHA_SHADOW;

    /* Selects rows and scrolls to them on the event thread.
     */
    private class SelectAndScrollOnEventThread implements Runnable {
    	//first and last rows to highlight
    	private int fBegin;
    	private int fEnd;
    	
    	//CONSTRUCTOR
    	public SelectAndScrollOnEventThread(int begin, int end) {
    		fBegin = begin;
    		fEnd = end;
    	}
    	
		/**
		 * Scrolls so the first cell of the begin row is visible.
		 */
		public void run() {
			selectRows(fBegin, fEnd);
			Rectangle rect = fFileTableView.getCellRect(fBegin, 0, true);
			fFileTableView.scrollRectToVisible(rect);
		}
	}
    
    // Updates a file name in the table on the event thread
    // when a filename case change has occurred (ie Abc to AbC).
    private class UpdateFileName implements Runnable {
        private String filename;
        private int rownum, colnum;

        public UpdateFileName(String filename, int rownum, int colnum) {
            this.filename = filename;
            this.rownum = rownum;
            this.colnum = colnum;
        }

        /**
         * Writes through the sort decorator, at the row index found when this was posted.
         */
        public void run() {
            fSorter.setValueAt(filename, rownum, colnum);
        }

    }
    
    /* Sets the selected indexes on the event thread.
     */
    private class SetSelectionOnEventThread implements Runnable {
    	int[] fIds;
    	public SetSelectionOnEventThread(int[] ids) {
    		fIds = ids;
    	}
    	
    	public void run() {
    		setSelectedIndexes(fIds, true);
    	}
    }
    
    /**
     * Set column headers dependent on file types shown.
     */
    private void setColumnHeaders()
    {
    	String headerLabel = "";
    	boolean firstInG = true;
    	
    	// All files takes precedence over all MATLAB files. Either one replaces the per-type list
    	// entirely and ignores the individual type flags.
    	if (fShowAllFiles) {
    		headerLabel = sRes.getString("header.Allfiles");
    	} else if (fShowMatlabFiles) {
	    	headerLabel = sRes.getString("header.MATLABFiles");
    	} else  {
	    	String separator =  sRes.getString("ListSeparator");    
	    	// Types are appended in a fixed order, and each one after the first is preceded by the
	    	// localized separator. For example, M and FIG with a separator of ", " gives "M, FIG"
	    	// before the trailing text.
	    	if (fShowMFiles) {
	    		headerLabel += "M";
	    		firstInG = false;
	    	}
	    	if (fShowMatFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "MAT";
	    		firstInG = false;
	    	}
	    	if (fShowMexFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "MEX";
	    		firstInG = false;
	    	} 
	    	if (fShowFigFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "FIG";
	    		firstInG = false;
	    	} 
	    	if (fShowPFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "P";
	    		firstInG = false;
	    	} 
	    	if (fShowMdlFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "MDL";
	    		firstInG = false;
	    	} 	
	    	if (fShowStateflowFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "CDR";
	    		firstInG = false;
	    	}
	    	// This one flag adds eight type names at once.
	    	if (fShowRealtimeFiles) {
	    		if (!firstInG)
	    			headerLabel += separator;
	    		headerLabel += "RTW";
	    		headerLabel += separator;
	    		headerLabel += "TMF";
	    		headerLabel += separator;
	    		headerLabel += "TLC";
	    		headerLabel += separator;
	    		headerLabel += "C";
	    		headerLabel += separator;
	    		headerLabel += "H";
	    		headerLabel += separator;
	    		headerLabel += "ADB";
	    		headerLabel += separator;
	    		headerLabel += "ADS";
	    		headerLabel += separator;
	    		headerLabel += "CGT";
	    		firstInG = false;
	    	}
	    	// With no types selected, the label is only the trailing text, with no leading space.
	    	if (!firstInG) {
	    		// separate the list of types from the text that follows
	    		headerLabel += " ";   		
	    	}  	
	    	headerLabel += sRes.getString("AfterListofTypes");
    	}    	
    	// fFileNameColumn must already be set; this only changes its header value.
    	fFileNameColumn.setHeaderValue(headerLabel);
    }

    /**
     * Builds a bit mask with one bit per filter flag. For example, showing M files and directories
     * gives 0x1 | 0x20 = 0x21 (33). The bits are independent, so the all-files bit does not clear
     * the per-type bits. The checks are not in bit order: MAT (4) is tested before MEX (2).
     */
    public int getFileFilter() {
        int filterCode = 0;
        if (fShowMFiles)
            filterCode |= 1;
        if (fShowMatFiles)
            filterCode |= 4;
        if (fShowMexFiles)
            filterCode |= 2;
        if (fShowMdlFiles)
            filterCode |= 8;
        if (fShowFigFiles)
            filterCode |= 0x400;
        if (fShowPFiles)
            filterCode |= 0x800;
        if (fShowStateflowFiles)
            filterCode |= 0x2000;
        if (fShowRealtimeFiles)
        	filterCode |= 0x4000;
        if (fShowMatlabFiles)
        	filterCode |= 0x1000;
        if (fShowAllFiles)
            filterCode |= 0x10;

        if (fShowDirectories)
            filterCode |= 0x20;
        return filterCode;
    }

    /**
     * Public API method change directory
     * @param path
     */
    public void changeDirectory(String path) {
    	setPathName(path);
    }
    
    /**
     * Public API method refresh view
     */
    public void refreshView() {
    	// A full reload that keeps the current selection.
    	refreshDirectory(true, true); //full refresh with current selection
    }

    /** Accessor methods to allow other top levels to get access to menu bar items of the file browser.*/
    public MJMenuBar getFileBrowserMenubar() {
        // Built on first request and reused afterwards.
        if (fMenuBar == null)
            fMenuBar = createMenuBar();
        return fMenuBar;
    }
    
    /**
     * Generate a menubar for the table view.
     */
    private MJMenuBar createMenuBar() {
    	// The actions must exist before the menu items are built from them.
    	if(!fActionsInitialized) {
    		createActions();
    	}
    	
    	fMenuBar = new MJMenuBar();

    	//EDIT MENU
    	fEditMenu = new MJMenu();
    	fMenuBar.add(fEditMenu);
    	// Merge tags let the desktop merge these menus and items into its own menu bar.
    	DTMenuMergeTag.EDIT.setTag(fEditMenu);

        // View menu
        fViewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fViewMenu.setName("File Browser View Menu");
        fMenuBar.add(fViewMenu);

        //Add actions to EDIT Menu
        MJMenuItem cutMenuItem = new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(cutMenuItem);
        fEditMenu.add(cutMenuItem);
    	MJMenuItem copyMenuItem = new MJMenuItem(fCopyAction);
    	DTMenuMergeTag.COPY.setTag(copyMenuItem);
    	fEditMenu.add(copyMenuItem);
    	MJMenuItem pasteMenuItem = new MJMenuItem(fPasteAction);
    	DTMenuMergeTag.PASTE.setTag(pasteMenuItem);
    	fEditMenu.add(pasteMenuItem);
    	MJMenuItem deleteMenuItem = new MJMenuItem(fDeleteAction);
    	MLMenuMergeTag.DELETE.setTag(deleteMenuItem);
    	fEditMenu.add(deleteMenuItem);
    	MJMenuItem selectAllMenuItem = new MJMenuItem(fSelectAllAction);
    	MLMenuMergeTag.SELECT_ALL.setTag(selectAllMenuItem);
    	fEditMenu.add(selectAllMenuItem);

    	//HELP MENU
    	JMenu helpMenu = new MJMenu();
    	fMenuBar.add(helpMenu);
    	DTMenuMergeTag.HELP.setTag(helpMenu);

    	//Add actions to HELP Menu
    	//Help should include boundary then reports.
    	helpMenu.add(new DTMenuBoundary(MLMenuMergeTag.COMPONENT_HELP));
    	helpMenu.add(fHelpReportsAction);

    	return fMenuBar;
    }

    /** Refreshes the current directory view.  If reloadPath is false, only the changes in the directory since
     *  the last view are applied; otherwise the whole directory is reloaded.  If preserverSelections is true,
     *  the previously selected files are selected again.*/
    void refreshDirectory(boolean reloadPath, boolean preserverSelections) {
        // Get the list of selected files so we can reselect them after
        // reloading the current directory.
        String[] selectedFiles = getSelectedFilesShortName();

        // fDoNotRefresh skips a single refresh.
        if (!fDoNotRefresh) {

            // It is not necessary to reload the entire current directory.
            if (!reloadPath)
            {

            	// This is the incremental path. New names are added, case-only renames update the
            	// existing row, and vanished names are removed; the rows are not rebuilt.
            	String fileName = getCurrentDirectory();
                File currentDirectory = new File(fileName);
                String[] currentLs = currentDirectory.list();
                // An unlistable directory ends the refresh here, and the earlier selection is not
                // restored.
                if (currentLs == null)
                    return; // unable to list current directory

                int currentFiles = currentLs.length;



                for (int i = 0; i < currentFiles; i++)
                {
                    String fn = currentLs[i];
                    // Names pass through StringUtils.xlate first, so table comparisons and File
                    // lookups both use the translated name.
                    String fileString = StringUtils.xlate(fn);
                    File currentFile  = new File(currentDirectory, fileString);
                    if (shouldAddFile(fileString, currentFile.isDirectory()))
                    {
                        int row = 0;
                        boolean addFile = true;
                        // Every row is scanned for each listed file, so the cost grows with files
                        // times rows. An exact match means the row is already present.
                        while(row < fSorter.getRowCount()) {
                            if (fileString.equals(getItemAt(row))) {
                                addFile = false;
                                break;
                            }
                            // The name differs only in case: update the existing row.
                            else if (fileString.equalsIgnoreCase(getItemAt(row))) {
                                int newentries = 0;
                                addFile = false;
                                newentries = 1;
                                // Table model changes happen on the event thread. Off it, the
                                // update is queued with the row index found now.
                                if (SwingUtilities.isEventDispatchThread())
                                {
                                    fSorter.setValueAt(fileString, row, 0);
                                }
                                else
                                {
                                    SwingUtilities.invokeLater(new UpdateFileName(fileString, row, 0));
                                }
                                break;
                            }

                            row++;
                        }

                        // The stop check sits inside the filter branch, so it is tested only after
                        // files that pass shouldAddFile.
                        if (addFile)
                            addFileToView(currentFile);

                        // Stop if a stop was requested.
                        if (fStopRequested)
                            return;
                    }
                }

                // Have to be sure to also remove any files that may have been removed from fFileTableView.

                if (currentFiles < fSorter.getRowCount())
                {

                    // The removal pass runs only when the raw listing has fewer entries than the
                    // table has rows. The listing also counts entries that the filter hides.
                    boolean[] markedFiles = new boolean[fFileTableView.getRowCount()];
                    for (int i = 0; i < fFileTableView.getRowCount(); i++)
                    {
                        if (! (new File(fileName, getItemAt(i))).exists())
                            markedFiles[i] = true;
                    }
                    // Remove these files from fFileTableView.  The second for block needs
                    // to be run in decreasing i value order so the rows removed from
                    // fFileTableView don't mess up indices of total file view that
                    // correspond to later removals.
                    for (int i = markedFiles.length - 1; i >= 0; i--)
                    {
                        if (markedFiles[i])
                            removeFileFromView(i);
                    }
                }

                // A stop request skips the rename cleanup and the reselection.
                if (fStopRequested)
                    return;
            }

            //Path may have changed or there are new files in the directory.
            else
                setPathName(getCurrentDirectoryName(), null, true, false);

            //The rename string is cleared at the end of a refresh.
            if (fCurrentEditOperation == 13 && (fRenameString != null))
                fRenameString = null;

            //Reselect the previously selected files.
			if (preserverSelections) {
				// Selection is restored by name, because row positions may have shifted after
				// files were added or removed.
				int [] newRows = new int[selectedFiles.length];
				for (int i = 0; i < newRows.length; i++)
					newRows[i] = getRowContainingFileName(selectedFiles[i]);
				// Applied directly on the event thread, otherwise queued.
				if (SwingUtilities.isEventDispatchThread()) {
					setSelectedIndexes(newRows, true);
				}
				else {
					SwingUtilities.invokeLater(new SetSelectionOnEventThread(newRows));
				}
			}
        }
        else
            fDoNotRefresh = false;
    }

    /**
     * Toggle whether to show the leading comment block for M files or not.
     */
    public void toggleShowCommentBlock()
    {
    	showCommentBlock(!fShowCommentBlock);
    }
    
    /**
     * Toggle whether to show M files or not.
     */
    public void toggleShowMFiles()
    {
        fShowMFiles = !fShowMFiles;
        updateInfoAfterFilterChange();
    }
    /**Toggle whether to show MAT files or not.*/
    public void toggleShowMatFiles()
    {
        fShowMatFiles = !fShowMatFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show MEX files or not.*/
    public void toggleShowMexFiles()
    {
        fShowMexFiles = !fShowMexFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show MDL files or not.*/
    public void toggleShowMdlFiles()
    {
        fShowMdlFiles = !fShowMdlFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show FIG files or not.*/
    public void toggleShowFigFiles()
    {
        fShowFigFiles = !fShowFigFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show P files or not.*/
    public void toggleShowPFiles()
    {
        fShowPFiles = !fShowPFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show Stateflow files or not.*/
    public void toggleShowStateflowFiles()
    {
        fShowStateflowFiles = !fShowStateflowFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show RealTime files or not.*/
    public void toggleShowRealtimeFiles()
    {
    	fShowRealtimeFiles = !fShowRealtimeFiles;
        updateInfoAfterFilterChange();
    }
    
    /**Toggle whether to show all Matlab files or not.*/
    public void toggleShowMatlabFiles()
    {
    	fShowMatlabFiles = !fShowMatlabFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show all files or not.*/
    public void toggleShowAllFiles()
    {
        fShowAllFiles = !fShowAllFiles;
        updateInfoAfterFilterChange();
    }

    /**Toggle whether to show directories or not.*/
    public void toggleShowDirectories()
    {
        fShowDirectories = !fShowDirectories;
        updateInfoAfterFilterChange();
    }

    /**
     * The header is updated before the refresh. Listeners are told only after the view has
     * reloaded, with id 0 and no command string.
     */
    private void updateInfoAfterFilterChange() {
        //update column headers
        setColumnHeaders();
        
        //refresh view
        refreshView();
                   	
        //notify external listeners
    	if (fFileFilterChangedListener != null) {
    		fFileFilterChangedListener.actionPerformed(new ActionEvent(this,
    			0,null));
    	}
    }

    /**Accessor method to determine if M files should be shown.*/
    public boolean getShowMFiles()   { return fShowMFiles; }

    /**Accessor method to determine if MAT files should be shown.*/
    public boolean getShowMatFiles() { return fShowMatFiles; }

    public boolean getShowMdlFiles() { return fShowMdlFiles; }

    /**Accessor method to determine if MEX files should be shown.*/
    public boolean getShowMexFiles() { return fShowMexFiles; }

    /**Accessor method to determine if FIG files should be shown.*/
    public boolean getShowFigFiles() { return fShowFigFiles; }

    /**Accessor method to determine if P files should be shown.*/
    public boolean getShowPFiles() { return fShowPFiles; }

    /**Accessor method to determine if Stateflow files should be shown.*/
    public boolean getShowStateflowFiles() { return fShowStateflowFiles; }

    /**Accessor method to determine if Realtime files should be shown.*/
    public boolean getShowRealtimeFiles() { return fShowRealtimeFiles; }
    
    /**Accessor method to determine if all Matlab files should be shown.*/
    public boolean getShowMatlabFiles() { return fShowMatlabFiles; }
    
    /**Accessor method to determine if All files should be shown.*/
    public boolean getShowAllFiles() { return fShowAllFiles; }

    /**Accessor method to determine if Directories should be shown.*/
    public boolean getShowDirectories() { return fShowDirectories; }

    /**
     * The timer is static and shared by every FileView. Setting fStopRequested makes an
     * incremental refresh in progress on this view return early. Nulling sTimer lets
     * startTimerThread create a new one, since a cancelled java.util.Timer cannot be rescheduled.
     */
    public void stopTimerThread() {
    	if (sTimer == null) {
			return;                  
		} else { 
	    	fStopRequested = true;
			sTimer.cancel();
			sTimer = null;                    
		}
    }
    
    /**
     * Does nothing while a timer exists. Otherwise it clears fStopRequested so later refreshes are
     * not cut short. Polling starts only when auto refresh is enabled and the directory had fewer
     * than 1000 files.
     */
    public void startTimerThread() {
       	if (sTimer == null) {
       		//reset this value
       		fStopRequested = false;
       		
        	/* start a timer thread to monitor file system and update file view */
    		boolean timerOn = CurrentDirectoryPrefs.isAutoRefreshEnabled();
    		if(timerOn && (fNumFilesInCurrentDir < 1000)) {
    	  		// The timer size is in seconds. For example, 5 gives a 5000 ms period, with the
    	  		// first run one full period after start.
    	  		sTimer = new Timer();
    	  		sTimer.scheduleAtFixedRate(new UpdateListener(), 
    	  				CurrentDirectoryPrefs.getTimerSize() * 1000,
    	  				CurrentDirectoryPrefs.getTimerSize() * 1000);
    		}
    	}
    }            

   /**
     * Creates a stand-alone File View.
     *
     * @param aArgs optional first argument specifying the initial directory to display
     */
    public static void main(String[] aArgs)
    {

        sFileView = new FileView();
        // The first argument, if present and not null, is the initial directory.
        if (aArgs.length > 0 && aArgs[0] != null)
            sFileView.setPathName(aArgs[0]);

    }

    /**
     * Implements jump to item whose name starts with letter.
     *
     * @param letter
     */
    private void finishKeyAction(char letter) {
    	// Searches forward from the row after the selection for a name whose lowercased first
    	// character equals letter. It wraps to the top and stops before the starting row, so
    	// letter must be lowercase. For example, with 5 rows and row 3 selected, it checks rows 4,
    	// 0, 1, 2.
    	int startingPoint = fFileTableView.getRowCount();
    	boolean noSelection = true;
    	if (fFileTableView.getRowCount() != 0) {
    		int index = getSelectedRow();
    		if (index < fFileTableView.getRowCount()) {
    			startingPoint = index;
    			++index;
    			boolean wrap = false;
    			// A selection on the last row wraps straight to row 0.
    			if (index == fFileTableView.getRowCount()) {
    				index = 0;
    				wrap = true;
    			}
    			while (noSelection && ((!wrap || (index != startingPoint)) && (index != fFileTableView.getRowCount()))) {
    				String nameStr = getItemAt(index);
    				if ((nameStr != null) && (nameStr.toLowerCase().charAt(0) == letter)) {
    					selectRowsAndScrollOnEventThread(index, index);
    					noSelection = false;
    					break;
    				} else if ((index == fFileTableView.getRowCount() - 1) && !wrap) {
    					index = -1;
    					wrap = true;
    				}
    				index++;
    			}
    		}
    	}
    	
    	// Beeps on an empty table or when no other row matches.
    	if (noSelection) {
    		Toolkit.getDefaultToolkit().beep();
    	}
    }
    
    
    /**
     * A begin row of -1 is ignored. Selection and scrolling always run on the event thread, queued
     * if needed.
     */
    private void selectRowsAndScrollOnEventThread(int beginRow, int endRow) {
    	if (beginRow != -1) {
        	if (SwingUtilities.isEventDispatchThread()) {        		
        		selectRows(beginRow, endRow);
   			
	   			Rectangle rect = fFileTableView.getCellRect(beginRow, 0, true);
	   			fFileTableView.scrollRectToVisible(rect);
        	}
        	else {
        		SwingUtilities.invokeLater(new SelectAndScrollOnEventThread(beginRow, endRow));
        	}    		
    	}	
    }
    
   /**
    * Returns a copy of the icon tinted with ALPHA_SHADOW. Icons that are not ImageIcons, and
    * Macintosh when isMacOSX_2 is false, get the original icon back.
    */
   public Icon createSelectedIcon(Icon icon) {
		if (! (icon instanceof ImageIcon)) {
			return icon;
		}

		if (PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2()) {
			return icon;
		} else {
			// Make a new Image, get the graphics, and create a
			// shaded version.
			int iconWidth = icon.getIconWidth();
			int iconHeight = icon.getIconHeight();
			BufferedImage icon2 = new BufferedImage(iconWidth, iconHeight,
					BufferedImage.TYPE_INT_ARGB);
			
			Graphics2D g2 = (Graphics2D)icon2.getGraphics();
			g2.drawImage(((ImageIcon) icon).getImage(), 0, 0, null);
			// SrcAtop paints the shadow only where the image is already opaque, so transparent
			// pixels stay transparent.
			g2.setComposite(AlphaComposite.SrcAtop);
			g2.setColor(ALPHA_SHADOW);
			g2.fillRect(0, 0, iconWidth, iconHeight);
			g2.dispose();
			ImageIcon icon3 = new ImageIcon(icon2);
			return icon3;
		}		
	}
   
   public void sccStatusChange(String filename, int status) {
	   //not currently used in the File Browser
   }

   public boolean save(String filename) {
       //returns false right now
       return false;
   }

   public boolean isDocumentDirty(String filename) {
       return MLEditorServices.isDocumentDirty(filename);
   }

   public void reload(String filename) {
       MLEditorServices.reloadDocument(filename, false);
   }

   public Frame getFrame(String filename) {
	   return getFrame();
   }
   
   /**
    * Only one listener is kept, statically for all instances; adding one replaces the previous
    * one.
    */
   public void addSccFileListener(SccFileListener list) {
      sFileListener = list;
   }
   
   /**
    * Clears only when the same listener instance is passed.
    */
   public void removeSccFileListener(SccFileListener list) {
	   if (list == sFileListener) {
		   sFileListener = null;
	   }
   }
   
   /**
    * The default handler is installed before the cut/copy flag is set on it.
    */
   void addFilesToFileClipboard(File[] files, boolean cutAction) {
	   installDefaultTransferHandlerIfNecessary();
	   fDefaultTransferHandler.setCurrentAction(cutAction);
	   addFilesToClipboard(files) ;
   } 
   
	/**
	 * Public API for cut file(s) menu item 
	 *
	 */
	public void cut() {
		// Cut runs only when the current directory is writable and the view is enabled, but
		// sCutIsDone is cleared either way.
		if ((new File(getCurrentDirectoryName()).canWrite()) && isEnabled()) {
			invokeAction("cut", TransferHandler.getCutAction());
		}
		sCutIsDone = false;
	}
    

	/**
	 * Public API for copy file(s) menu item
	 *
	 */
	public void copy() {
		sCutIsDone = false;
		invokeAction("copy", TransferHandler.getCopyAction());
	}
	
	/**
	 * Acts on the instance held in sFileView, not on this one.
	 */
	public void doCopy() {
		sFileView.copy();
	}

	/**
	 * Public API for paste file(s) menu item
	 * @param pastingIntoDir true if the file to be pasted into a dir in the file tree
	 * false if the file is being pasted into the current directory
	 */
    public void paste(boolean pastingIntoDir) {
    	// Stored first so the paste handler can tell a tree directory target from the current
    	// directory.
    	fPastingIntoDir = pastingIntoDir;
    	if (isEnabled()){
        	invokeAction("paste", TransferHandler.getPasteAction());
    	}
    	
    	// Without auto refresh, no timer will pick up the pasted files, so a full reload keeping
    	// the selection is done here.
    	if (!CurrentDirectoryPrefs.isAutoRefreshEnabled())
    		refreshDirectory(true,true);
    }
	
    /**
     * An entry in the ActionMap is preferred. The TransferHandler fallback actions need a handler
     * on this component, so one is installed first.
     */
    private void invokeAction(String keystring, Action fallback) {
        ActionMap am = getActionMap();
        Action action = null;
        if (am != null)
            action = am.get(keystring);
        if (action == null) {
            installDefaultTransferHandlerIfNecessary();
            action = fallback;
        }
        // The event carries the time and modifiers of the event being dispatched, so the action
        // sees the same key state as the user's gesture.
        action.actionPerformed(new ActionEvent(this,
        		ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.NAME),
        		EventQueue.getMostRecentEventTime(), getCurrentEventModifiers()));
    }

    /**
     * Returns 0 when no event is being dispatched or the event is of another type.
     */
    private int getCurrentEventModifiers() {
        int modifiers = 0;
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
	if (currentEvent instanceof InputEvent) {
	  modifiers = ((InputEvent) currentEvent).getModifiers();
	} else if (currentEvent instanceof ActionEvent) {
	  modifiers = ((ActionEvent) currentEvent).getModifiers();
	}
        return modifiers;
    }
    
    /**
     * A handler that is already installed is kept. The default handler is static, created once and
     * shared by all FileView instances.
     */
    private void installDefaultTransferHandlerIfNecessary() {
        if (getTransferHandler()==null) {
            if (fDefaultTransferHandler == null) {
                fDefaultTransferHandler = new FBDefaultTransferHandler();
            }
            setTransferHandler(fDefaultTransferHandler);
        }
    }
}

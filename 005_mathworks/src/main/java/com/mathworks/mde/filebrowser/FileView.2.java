package com.mathworks.mde.filebrowser;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.services.FileEvent;
import com.mathworks.util.PlatformInfo;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Graphical view of the operating system file system.
 */

public class FileView extends MJPanel implements FileViewInterface,
        SccFileProvider, ClipboardOwner {

    private static String sSeparator = System.getProperty("file.separator");

    // Static reference to the FileView singleton.
    private static FileView sFileView = null;

    // The data table model storing the files and directory entries.
    private static FileViewTableModel sFileTableModel;

    /**
     * The bundle loads when the class initialises; if it is missing, class initialisation fails.
     */
    static ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    // Name shown for the root: "My Computer" on Windows, the separator elsewhere.
    private static final String sRootDirName = PlatformInfo.getPlatform() == 1 ? FileView.sRes
            .getString("MyComputer")
            : FileView.sSeparator;

    private MJPopupMenu fFilePopupMenu;

    private MJMenu fNewMenu;

    private FileListTable fFileTableView;

    private int fRowHeight = -1;

    // Current working dir's file.
    private File fCurrentDir;

    // Number of files in the current directory.
    private int fNumFilesInCurrentDir = 0;

    // Set when a running directory load should stop.
    private boolean fStopRequested = false;

    /**
     * True only while alertUser's dialog is open.
     */
    private boolean fAlerting = false;

    private boolean fActionsInitialized = false;

    /**
     * fireTableDataChanged skips re-sorting while this holds 13.
     */
    private int fCurrentEditOperation;

    // Offset to keep up with user column reordering
    private int[] fColumnOrder = { 0, 1, 2, 3, 4 };

    // The last column that a user clicked a sort operation on.
    private int fLastSortByClick = 0;

    // Path of the current directory; "" is the Windows root.
    private String fPathName = "";

    // Thread reading the directory listing.
    private LoadNewDirectoryThread fLoadNewDirThread;

    // Sorted view of the table model.
    private FileViewSortDecorator fSorter;

    private ActionListener fPathChangedListener = null;
    private ActionListener fLoadThreadListener = null;

    // Open a single file or folder on the table view
    private MJAbstractAction fOpenAction;

    // Open a single file or folder on the table view with
    // the system default application.
    private MJAbstractAction fSysOpenAction;

    private MJAbstractAction fNewFileAction;

    private MJAbstractAction fNewDirAction;

    private MJAbstractAction fNewModelAction;

    // Paste from the clipboard
    private MJAbstractAction fPasteAction;

    // Delete the selected files
    private MJAbstractAction fDeleteAction;

    // Select all files or folders in the current dir.
    private MJAbstractAction fSelectAllAction;

    // Cut the selected files to the clipboard
    private MJAbstractAction fCutAction;

    // Copy the selected files to the clipboard
    private MJAbstractAction fCopyAction;

    private MJAbstractAction fRenameAction;

    private MJAbstractAction fHelpAction;

    private MJAbstractAction fImportAction;

    private MJAbstractAction fEditAsTextAction;

    private MJAbstractAction fRunAction;

    private MJAbstractAction fAllFilesAction;
    private MJAbstractAction fDirsAction;
    private MJAbstractAction fMFilesAction;
    private MJAbstractAction fMatFilesAction;
    private MJAbstractAction fFigFilesAction;
    private MJAbstractAction fMatlabFilesAction;
    private MJAbstractAction fMdlFilesAction;
    private MJAbstractAction fMexFilesAction;
    private MJAbstractAction fPFilesAction;
    private MJAbstractAction fRealtimeFilesAction;
    private MJAbstractAction fStateflowFilesAction;

    private MJAbstractAction fAddCurrentDirToPathAction;
    private MJAbstractAction fAddSelFoldersToPathAction;
    private MJAbstractAction fAddSelFoldersWithSubsToPathAction;
    private MJAbstractAction fHelpReportsAction;

    // Listener notified of file selection changes.
    private static SccFileListener sFileListener = null;

    private int fDropFolderRow = -1; // row currently dragged over

    /**
     * Get the FileView singleton object.
     * 
     * @return a reference to the FileView object.
     */
    public static FileView getFileView() {
        // Null until the singleton has been assigned.
        return sFileView;
    }

    public void requestFocus() {
        fFileTableView.requestFocus();
    }

    /**
     * Get the current working directory.
     * 
     * @return a reference to the string representing the currect working
     *         directory.
     */

    public String getCurrentDirectory() {
        return fPathName;
    }

    /**
     * Gets the selected files of the current working directory.
     * 
     * @return array of selected files from the current working directory
     */
    public String[] getSelectedFiles() {
        // Selected rows are view rows, so names are read through fSorter to match what is shown.
        int[] nRows = getSelectedRows();
        String[] absoluteNames = new String[nRows.length];

        // With fPathName "/home/u" and item "a.m" this gives "/home/u/a.m".
        for (int i = 0; i < nRows.length; i++)
            absoluteNames[i] = fPathName + sSeparator + getItemAt(nRows[i]);
        return absoluteNames;
    }

    /**
     * Same as getSelectedFiles but with bare names and no directory prefix.
     */
    private String[] getSelectedFilesShortName() {
        int[] nRows = getSelectedRows();
        String[] absoluteNames = new String[nRows.length];

        for (int i = 0; i < nRows.length; i++)
            absoluteNames[i] = getItemAt(nRows[i]);
        return absoluteNames;
    }

    public String getSelectedItem() {
        String strResult = null;
        int nRow = getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and the result is then null.
        if (nRow != -1)
            strResult = (String) fSorter.getValueAt(nRow, 0);

        return strResult;
    }

    void setDragOverRow(int rn) {
        fDropFolderRow = rn;
    }

    /**
     * Get a selected file name one a row of the table.
     * 
     * @param nRow
     *            the row containing the jtable index
     * @return the file string at the index
     */
    public String getItemAt(int nRow) {
        // use accessors for sorted or unsorted etc
        return (String) fSorter.getValueAt(nRow, 0);

    } // end getItemAt()

    /**
     * Find the row location containing a file name.
     * 
     * @param sFileName
     *            a string of the filename you are looking for.
     * @return the row where the file was located, else -1 for not found.
     */
    public int getRowContainingFileName(String sFileName) {
        int nRow;
        int numRows = fFileTableView.getRowCount();

        // use accessors for sorted or unsorted values
        for (int i = 0; i < numRows; i++) {
            nRow = i;
            // The first exact, case-sensitive match wins. The returned index is a view row.
            if (((String) fSorter.getValueAt(nRow, 0)).equals(sFileName))
                return nRow;
        }
        return -1; // not found
    }

    // Sets a new path name without changing the current working directory.
    void setPathNameWithoutChangingCWD(String pathName) {
        // No forced reload here, so asking for the current directory does nothing.
        setPathName(pathName, null, false, true);
    }

    /**
     * Set the path name for lookups. The path name is any absolute filepath
     * name on the system filesystems.
     * 
     * @param pathName
     *            the string representating the absolute directory path name
     */
    public void setPathName(String pathName) {
        setPathName(pathName, null, false, false);
    }

    /**
     * Sets a new path name for all FileView operations.
     * 
     * @param newPathName
     *            the new path name
     * @param droppedFiles
     *            not used here
     * @param forceReload
     *            load the directory even if it is already the current one
     * @param ignoreVisualChange
     *            not used here
     */
    public void setPathName(String newPathName,
                            String droppedFiles,
                            boolean forceReload,
                            boolean ignoreVisualChange) {

        // Nothing to do if the directory is already the current one.
        if (!forceReload && getCurrentDirectoryName() != null
                && newPathName != null
                && newPathName.equals(getCurrentDirectoryName()))
            return;

        // On Unix an empty path means the root directory
        if (newPathName != null && newPathName.equals("") && PlatformInfo.isUnix()) {
            // A Unix empty path becomes "/". On Windows "" passes through unchanged and stands for
            // the My Computer root.
            newPathName = "/";
        }

        // Check if still reading in new values; keep up with fast changing pulldown
        if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
            // Load the new path once the running thread has stopped.
            fLoadNewDirThread
                    .addThreadFinishedListener(new ThreadFinishedActionListener(
                            newPathName));
            // The running load thread polls this flag. Each call made while a load runs queues its
            // own listener, and that listener loads its path once the thread finishes.
            fStopRequested = true;
            fSorter.stopSortRequest();

        } else {
            fPathName = newPathName;
            reallyLoadNewDirectory();
        } // if current

    } // end setPathName()

    private void reallyLoadNewDirectory() {
        // A pending rename is committed before its rows are replaced by the new listing.
        if (fFileTableView.isEditing())
            stopFilenameEditing();

        // Indicate that we are loading new values.
        if (fPathChangedListener != null)
            fPathChangedListener
                    .actionPerformed(new ActionEvent(this, 0, null));

        // Open stays disabled until enableCommands runs at the end of a successful load.
        fOpenAction.setEnabled(false);

        // A null path means the root, which is handled on the calling thread without a load
        // thread.
        if (fPathName == null) {
            handleRootDirectory();
        } else {
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled())
                // Stop the auto-refresh timer before reading the new dir.
                stopTimerThread(); 

            // Load the directory in its own thread to keep the view
            // responsive.
            fLoadNewDirThread = new LoadNewDirectoryThread(fPathName);

            // Listeners hear of the thread before it starts, so they see the start before any rows
            // arrive.
            if (fLoadThreadListener != null)
                fLoadThreadListener.actionPerformed(new ActionEvent(this, 0,
                        "thread started"));
            fLoadNewDirThread.start();
        } // end if fPathName

    }
    
    private void handleRootDirectory() {
        if (PlatformInfo.isWindows()) {
            sFileTableModel.removeAllItems();
            fSorter.clearAllocation();

            // List the existing drive letters.
            for (char letter = 'A'; letter <= 'Z'; letter++) {
                // For 'A' the path is "A:\"; substring(0, 2) keeps "A:". Each drive added fires
                // its own table change.
                File dir = new File(letter + ":\\");
                if (dir.exists()) // skip if drive doesn't exist
                    // keep only the drive part, e.g. "A:"
                    addFileToView(new File(dir.getPath().substring(0, 2)));
            }

            // signifies the My Computer root dir
            fPathName = "";
        } else {
            // signifies the root dir on other systems
            fPathName = sRootDirName;
        }
    } 

    // Enables or disables the new folder command on the event thread.
    void enableNewDirCommand(final boolean enabled) {

        // Swing state is changed only on the event thread; other callers repost this same call
        // there.
        if (SwingUtilities.isEventDispatchThread())
            fNewDirAction.setEnabled(enabled);
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    enableNewDirCommand(enabled);
                }
            });
    }

    /**
     * Public callback to set a new font in the file list.
     */
    public void setFileViewFont(Font aFont) {
        setFont(aFont);
    }

    /**
     * Set antialias file view text.
     */
    public void setFileViewAntialiased(boolean onOrOff) {
        setFontAntialiased(onOrOff);
    } // end setFileViewAntialiased()

    /**
     * Set the table rendering mechanism for display of its text.
     */
    public void setFont(Font aFont) {
        super.setFont(aFont);

        if (fFileTableView != null) {
            fFileTableView.setFont(aFont);
            // A font change alters text height, so the row height is recomputed.
            fFileTableView.setTableRowHeight();
        }
    } // end setFont

    /**
     * Set the file view table rendering mechanism for display of its text
     * (Font antialiasing).
     */
    void setFontAntialiased(boolean onOrOff) {

        if (fFileTableView != null)
            fFileTableView.setAntialiased(onOrOff);

    } // end setFontAntialiased()

    public void doLayout() {
        super.doLayout();
        // -1 means no fixed row height, so the height follows the font on each layout.
        if (fRowHeight == -1)
            fFileTableView.setTableRowHeight();
    }

    // Sets the contents of the new directory. Used either after startup,
    // or when a new dir is selected.
    private void updateNewDirectory(String newCWDir) {
        setWaitCursorOnEventThread(true);
        // "" is the Windows My Computer root, whose drives handleRootDirectory lists, so there is
        // no directory to read.
        if (newCWDir.equals(""))
            return;

        // Both the model and the sorter's row mapping are cleared before the table is told, so no
        // stale view row points into the emptied model.
        sFileTableModel.removeAllItems();
        fSorter.clearAllocation();

        // Remove everything in the old fSorter
        fireTableDataChanged(false);

        // The directory may have been deleted in the meantime.
        fCurrentDir = new File(newCWDir);
        // The directory may be gone. A single message row replaces the listing.
        if (!fCurrentDir.exists()) {
            sFileTableModel.appendMessage(sRes
                    .getString("error.DirDoesNotExist"));
            fireTableDataChanged(false); // line up the message string
            setWaitCursorOnEventThread(false);
            return;
        }

        // File.list returns null when the path is not a readable directory. The table then stays
        // empty with no message.
        String[] listOfFiles = fCurrentDir.list();

        if (listOfFiles == null) {
            setWaitCursorOnEventThread(false);
            return;
        }

        // Sort the names case-insensitively.
        List listOfFilesVec = Arrays.asList(listOfFiles);
        Collections.sort(listOfFilesVec, new LowerCaseComparator());
        listOfFiles = (String[]) listOfFilesVec.toArray(new String[listOfFilesVec.size()]);

        // After a stop request nothing is added, but the entry count is still recorded.
        if (!fStopRequested)
            addFilesToView(newCWDir, listOfFiles, true);

        fNumFilesInCurrentDir = listOfFiles.length;
        // Over 1000 entries the full sort is skipped. The names are already sorted
        // case-insensitively, and addFilesToView has set the sorted column to 0 to match.
        if (fNumFilesInCurrentDir < 1000)
            fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
        
        enableCommands();
        setWaitCursorOnEventThread(false);
    }

    // Adds the accepted files of a directory to the table model, folders
    // first, and notifies the table in batches of 100 rows.
    private void addFilesToView(String newCWDir,
                                String[] listOfFiles,
                                boolean postFireTableDataChanged) {
        int count = 0;
        int dirCount = 0;
        int len = listOfFiles.length;
        // Keeps the column header in step with the pre-sorted name order used for large
        // directories.
        if (len > 1000) // large directories are sorted by the first column
             fFileTableView.setSortedColumn(0);

        for (int i = 0; i < len; i++) {
            File file = new File(newCWDir, listOfFiles[i]);
            String strFile = listOfFiles[i];
            boolean bIsDirectory = file.isDirectory();

            if (shouldAddFile(strFile, bIsDirectory)) {
                if (len == 1) {
                    sFileTableModel.appendItem(file);
                } else if (bIsDirectory) // add directories to top
                    sFileTableModel.insertItem(file, dirCount++);
                else
                    sFileTableModel.appendItem(file);
                count++;
                final int viewCount = fSorter.getRowCount();
                if (viewCount < 1000) {
                    // Every 100 accepted entries, and only while the view holds fewer than 1000
                    // rows, the last 100 view rows are announced. With viewCount 200 that is rows
                    // 100 to 199.
                    if (count == 100) { // show the items added so far
                        fireTableRowsInserted(viewCount - 100, viewCount - 1);
                        count = 0; //reset counter
                    }
                }
                
            }
            // The stop flag is checked after each entry. Returning here skips the final
            // fireTableDataChanged, so the next load's clearing is what refreshes the table.
            if (fStopRequested)
                return;
        }
        // Re-sorting happens only for fewer than 1000 entries and only when the caller asks for
        // it.
        fireTableDataChanged(len < 1000 && postFireTableDataChanged);
    }

    // Tell the table that new rows were added.
    private void fireTableRowsInserted(final int begin, final int end) {
        // Table model events must be fired on the event thread; other threads post a Runnable with
        // the bounds copied. The selection is cleared because inserted rows shift the indices it
        // refers to.
        if (SwingUtilities.isEventDispatchThread()) {
            fFileTableView.clearSelection();
            sFileTableModel.fireTableRowsInserted(begin, end);
        } else {
            SwingUtilities.invokeLater(new FireTableRowsInsertedDispatch(begin,
                    end));
        }
    }

    // Tell the file table that its data changed, optionally re-sorting.
    private void fireTableDataChanged(final boolean sort) {
        // Same event-thread rule as fireTableRowsInserted. The sort flag travels with the posted
        // Runnable.
        if (SwingUtilities.isEventDispatchThread()) {
            fFileTableView.clearSelection();
            sFileTableModel.fireTableDataChanged();
            if (sort && fCurrentEditOperation != 13) {
                fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
                fFileTableView.repaint();
            }
        } else {
            SwingUtilities
                    .invokeLater(new FireTableChangedDispatch(sort));
        }
    }

    // Don't let user do stuff with file name when it is being set
    private void stopFilenameEditing() {
        TableCellEditor editor = fFileTableView.getCellEditor();

        if (editor != null) {
            // Commit the editing value and stop editing
            editor.stopCellEditing();
        } else {
            // No editor: just clear the editing flag
            fFileTableView.fEditing = false;
            return;
        }
    } // end stopFilenameEditing()

    // Select row items
    void selectRows(int rn0, int rn1) {

        // A -1 bound means no row, and nothing changes.
        if (rn0 == -1 || rn1 == -1)
            return;

        if (SwingUtilities.isEventDispatchThread()) {
            fFileTableView.setRowSelectionInterval(rn0, rn1);
            // Selects the column the user has placed first, per fColumnOrder.
            fFileTableView.setColumnSelectionInterval(fColumnOrder[0],
                    fColumnOrder[0]);
            // Listeners are told only after the selection has been set.
            if (sFileListener != null)
                sFileListener.fileSelectionChanged(new FileEvent(this, 7));
        } else
            SwingUtilities.invokeLater(new SelectRowsOnEventThread(rn0, rn1));

    } // end selectRows

    void clearSelectedRows() {

        fFileTableView.clearSelection();

    } // end clearSelectedRows()
    
    private void addRemoveColumn(TableColumn tc, boolean addColumn) {
        if (addColumn)
            fFileTableView.getColumnModel().addColumn(tc);
        else
            fFileTableView.getColumnModel().removeColumn(tc);
    } // end addRemoveColumn()

  
    // Add a filesystem file entry to the viewer
    private void addFileToView(File fileName) {
        sFileTableModel.appendItem(fileName);
        fireTableDataChanged(false); // cause it goes to end, so don't sort
    }

    private void removeFileFromView(final int row) {        
        if (SwingUtilities.isEventDispatchThread()) {
            // row is a view row of the sorter, not a model index.
            fSorter.removeRow(row);
            fireTableDataChanged(false); // don't re-sort
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeFileFromView(row);
                }
            });
        }

    }

    // Get row from vector of un-/sorted values.
    private int getDataVectorLocation(String sFileName) {
        int nRow;
        int numRows = fSorter.getRowCount();

        // use accessors for sorted or unsorted values
        for (int i = 0; i < numRows; i++) {
            nRow = i;
            // Same search as getRowContainingFileName, bounded by the sorter's row count.
            if (((String) fSorter.getValueAt(nRow, 0)).equals(sFileName))
                return nRow;
        }
        return -1; // not found
    }

    private int alertUser(Object what, int optionType, int messageType) {
        // fAlerting is true only while the modal confirm dialog is open.
        fAlerting = true;
        int retVal = MJOptionPane.showConfirmDialog(getFrame(), what, sRes
                .getString("CurrentDirectory"), optionType, messageType);
        fAlerting = false;
        return retVal;
    }
    private void alertUserAndRename(Object what,
                                    int optionType,
                                    int messageType,
                                    int rn,
                                    String newFile) {
        // The dialog's answer is not used. The rename and the table update always follow it.
        alertUser(what, optionType, messageType);
        doRename(newFile, rn);
        // The column index goes through fColumnOrder, so the update follows user column
        // reordering.
        fSorter.setValueAt(newFile, rn, fColumnOrder[1]);
    }

    private Frame getFrame() {
        Component component = this;
        // Walks up the parents and returns the first Frame, or null if the view sits in none.
        while (true) {
            if (component == null) 
                return null;
           
            component = component.getParent();
            if (component instanceof Frame)                
                return (Frame) component;
        }
    }

    /**
     * Create the actions used by the pop up menu and the menu.
     */
    private void createActions() {
        // The flag makes repeated calls create the actions only once.
        if (!fActionsInitialized) {
            // Make menu items and their actions.
            fOpenAction = new OpenAction();

            // fSysOpenAction exists only on Macintosh and Windows. The popup adds it under the
            // same test, and the two tests must stay in step.
            if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows())
                fSysOpenAction = new SystemOpenAction();

            fNewFileAction = new NewFileAction();
            fNewDirAction = new NewFolderAction();
            fNewModelAction = new NewModelAction();
            fPasteAction = new PasteActionFromMenu();
            fCopyAction = new CopyAction();
            fCutAction = new CutAction();
            fHelpAction = new HelpAction();
            fRenameAction = new RenameAction();
            fDeleteAction = new DeleteAction();
            fSelectAllAction = new SelectAllAction();
            fSelectAllAction.setEnabled(true);
            fImportAction = new ImportAction();
            fEditAsTextAction = new EditAsTextAction();
            fRunAction = new RunAction();

            // Filter checkbox actions.
            fAllFilesAction = new ShowAllFilesListener();
            fDirsAction = new ShowDirsListener();
            fFigFilesAction = new ShowFigFilesListener();
            fMatlabFilesAction = new ShowMatlabFilesListener();
            fMFilesAction = new ShowMFilesListener();
            fMatFilesAction = new ShowMatFilesListener();
            fMdlFilesAction = new ShowMdlFilesListener();
            fMexFilesAction = new ShowMexFilesListener();
            fPFilesAction = new ShowPFilesListener();
            fRealtimeFilesAction = new ShowRealtimeFilesListener();
            fStateflowFilesAction = new ShowStateflowFilesListener();

            fAddCurrentDirToPathAction = new AddCurrentDirToPathAction();
            fAddSelFoldersToPathAction = new AddSelFoldersToPathAction();
            fAddSelFoldersWithSubsToPathAction = new AddSelFoldersWithSubsToPathAction();
            fHelpReportsAction = new HelpOnReportsAction();

            fActionsInitialized = true;
        }
    } // end createActions

    private void createPopupMenus() {
        // The actions must exist before they are added to the menus.
        if (!fActionsInitialized)
            createActions();

        // Create the popup menu.
        fFilePopupMenu = new MJPopupMenu();

        fFilePopupMenu.add(fOpenAction);
        fFilePopupMenu.add(fRunAction);
        fFilePopupMenu.add(fHelpAction);
        fFilePopupMenu.add(fEditAsTextAction);

        if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows())
            fFilePopupMenu.add(fSysOpenAction);
        fFilePopupMenu.add(fImportAction);

        // Add new submenu to popup menu.
        fFilePopupMenu.addSeparator();
        fNewMenu = new MJMenu(sRes.getString("action.New"));

        fNewMenu.add(fNewFileAction);
        fNewMenu.add(fNewModelAction);
        fNewMenu.add(fNewDirAction);
        fFilePopupMenu.add(fNewMenu);
        fFilePopupMenu.add(fRenameAction);
        fFilePopupMenu.add(fDeleteAction);

        // Add any Source code control entries into the popup menu
        fFilePopupMenu.addSeparator();        
        MJMenu sccMenu = null;
        // A failing source control lookup only drops its menu. The popup is still built.
        try {
            sccMenu = MWSccManager.getSccMenu(this);
            if (sccMenu != null) {
                fFilePopupMenu.add(sccMenu);
                fFilePopupMenu.addSeparator();
            }
        } catch (Exception e) {
            // report the failure and go on without the menu
            e.printStackTrace();
        }

        fFilePopupMenu.add(fCutAction);
        fFilePopupMenu.add(fCopyAction);
        fFilePopupMenu.add(fPasteAction);

        fFilePopupMenu.addSeparator();
        fFilterSubmenu = new MJMenu(sRes.getString("action.Filter"));
        fFilePopupMenu.add(fFilterSubmenu);

        MJMenu atpMenu = new MJMenu(sRes.getString("action.AddToPath"));
        atpMenu.add(fAddCurrentDirToPathAction);
        atpMenu.add(fAddSelFoldersToPathAction);
        atpMenu.add(fAddSelFoldersWithSubsToPathAction);
        fFilePopupMenu.add(atpMenu);

        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(new RefreshAction());

        // Filter checkbox items.
        addCheckboxMenuItem(fShowMFiles, fMFilesAction);
        addCheckboxMenuItem(fShowMatFiles, fMatFilesAction);
        addCheckboxMenuItem(fShowMexFiles, fMexFilesAction);
        addCheckboxMenuItem(fShowFigFiles, fFigFilesAction);
        addCheckboxMenuItem(fShowPFiles, fPFilesAction);
        addCheckboxMenuItem(fShowMdlFiles, fMdlFilesAction);
        addCheckboxMenuItem(fShowStateflowFiles, fStateflowFilesAction);
        addCheckboxMenuItem(fShowRealtimeFiles, fRealtimeFilesAction);

        fFilterSubmenu.addSeparator();
        // Separators in the filter submenu are mirrored in fViewMenu only when a menu bar exists.
        if (fMenuBar != null)
            fViewMenu.addSeparator();

        addCheckboxMenuItem(fShowMatlabFiles, fMatlabFilesAction);
        addCheckboxMenuItem(fShowAllFiles, fAllFilesAction);

        fFilterSubmenu.addSeparator();

        if (fMenuBar != null)
            fViewMenu.addSeparator();

        addCheckboxMenuItem(fShowDirectories, fDirsAction);

    } // end createPopupMenus()

    void addReportItemsToViewMenu(String[] reportNames, AbstractAction[] actions) {
        if (fMenuBar != null) {
            // Fixed positions: separator at 1, reports submenu at 2, separator at 3. reportNames
            // must have at least actions.length entries.
            fViewMenu.insertSeparator(1);

            MJMenu reportsSubmenu = new MJMenu(sRes.getString("report.tooltip"));
            fViewMenu.add(reportsSubmenu, 2);
            for (int i = 0; i < actions.length; i++) {
                 reportsSubmenu.add(reportNames[i]).setAction(actions[i]);

            } //end for all reports

            fViewMenu.insertSeparator(3);
        }
    } // end addReportItemsToViewMenu()

    // Runs fireTableDataChanged on the event thread.
    private class FireTableChangedDispatch implements Runnable {

        private boolean sort;
        public FireTableChangedDispatch(boolean sort){
            this.sort = sort;	
        }

        public void run() {
             fireTableDataChanged(sort);
        }
    }

    // Runs fireTableRowsInserted on the event thread.
    private class FireTableRowsInsertedDispatch implements Runnable {
        /**
         * Row bounds are copied so the posted call uses the values from the moment it was posted.
         */
        int begin, end;

        public FireTableRowsInsertedDispatch(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }

        public void run() {
            fFileTableView.clearSelection();
            sFileTableModel.fireTableRowsInserted(begin, end);
        }
    }

    // Selects rows on the event thread.
    private class SelectRowsOnEventThread implements Runnable {
        int row0, row1;

        public SelectRowsOnEventThread(int rn0, int rn1) {
            this.row0 = rn0;
            this.row1 = rn1;
        }

        public void run() {           
            fFileTableView.setRowSelectionInterval(row0, row1);
            if (sFileListener != null) 
                sFileListener.fileSelectionChanged(new FileEvent(this, 7));          
        }

    } // end inner class SelectRowsOnEventThread

    // Loads the pending path once the running load thread has finished.
    private class ThreadFinishedActionListener implements ActionListener {
        private String fNewPathName;

        public ThreadFinishedActionListener(String pathName) {
            fNewPathName = pathName;
        }

        /**
         * Installs the queued path and starts a fresh load.
         */
        public void actionPerformed(ActionEvent event) {
            fPathName = fNewPathName;
            reallyLoadNewDirectory();
        }

    } //end class ThreadFinishedActionListener

    // Case-insensitive comparison that follows the sorter's direction.
    private class LowerCaseComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            // The operands are swapped: retVal2 compares rhs with lhs. With getSortDirection()
            // false the sign is kept, which gives descending order; with it true the sign is
            // flipped, which gives ascending order. For "a" and "B", retVal2 is positive, so false
            // puts "a" after "B" and true puts it first.
            int retVal2 = rhs.toString().toLowerCase().compareTo(
                    lhs.toString().toLowerCase());

            if (!fSorter.getSortDirection()) {
                if (retVal2 < 0)
                    return -1;
                else if (retVal2 > 0)
                    return 1;
                else
                    return 0;
            } else {
                if (retVal2 < 0)
                    return 1;
                else if (retVal2 > 0)
                    return -1;
                else
                    return 0;

            }

        } // end compare()

    } // end class LowerCaseComparator

} // end class

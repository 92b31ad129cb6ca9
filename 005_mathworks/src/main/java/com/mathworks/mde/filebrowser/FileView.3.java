package com.mathworks.mde.filebrowser;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * FileView represents the file list view of the Current Directory tool.
 * It includes the file table view, which shows all files in the current
 * directory, and the file comment block view, which shows the comment block
 * for the file which is selected.
 *
 * With a few exceptions (like context sensitive help), the FileView's methods
 * execute on the event dispatch thread. Any code that needs to execute when
 * the user has performed an action (like press a button) should first
 * check to see if it is on the event dispatch thread, and if not invoke
 * it on the event thread.
 */
public class FileView extends MJPanel implements FileViewInterface,
                                                 SccFileProvider,
                                                 ClipboardOwner
{
    private static String sSeparator = System.getProperty("file.separator");    // Platform specific path separator string
    private static FileView sFileView = null;                                   // Singleton instance of class for private use
    private static FileViewTableModel sFileTableModel;                          // Table model which contains file info
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory"); // Static resource bundle for this class
    private static final String sRootDirName = (PlatformInfo.getPlatform() == 1) ? sRes.getString("MyComputer") : sSeparator;
    private MJMenu fFilterSubmenu;                                              // Submenu which holds the file filter items
    private MJPanel fFilePanel;                                                 // Panel which holds the file table view
    private FileListTable fFileTableView;                                       // The table which shows the files in the dir
    private MJScrollPane fScrollPane;                                           // Scroll pane for FileListTable
    private MJSplitPane fFileSplitter;                                          // Two panes: one contains file table view, other comment panel
    private MJTextArea fCommentDisplay;                                         // The panel which displays the selected file's comment block
    private MJScrollPane fCommentDisplayScrollPane;                             // Scroll pane for comment display
    private Color fBgColor;                                                     // Colors for the file table view
    private Color fFgColor;                                                     // and the comment pane
    private boolean fShowCommentBlock = false;                                  // flag for whether or not to show comments
    private boolean fShowModifiedDates = true;                                  //  -"- whether or not to show the last modified dates
    private boolean fShowFileTypes = true;
    private boolean fShowFileSizes = true;
    private Matlab fMatlab;                                                     // Used to evaluate MATLAB commands
    private LoadNewDirectoryThread fLoadNewDirThread;                           // Thread that loads a new directory
    private FileViewSortDecorator fSorter;                                      // The decorator for the table model which sorts
    private MJMenuBar fMenuBar;                                                 // Menu bar which holds tool specific menu
    private MJMenu fViewMenu;                                                   // Menu which contains Current Directory view-specific options
    private TableColumn fFileSizeColumn;                                        // References to table columns that might be activated
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;

    private MJAbstractAction fPasteAction;                                       // Actions used to toggle the enabled states
    private MJAbstractAction fPasteFromKeys;                                     // of the paste actions
    private MJAbstractAction fMFilesAction;
    private MJAbstractAction fMatFilesAction;
    private MJAbstractAction fFigFilesAction;
    private MJAbstractAction fMatlabFilesAction;
    private MJAbstractAction fMdlFilesAction;
    private MJAbstractAction fMexFilesAction;
    private MJAbstractAction fPFilesAction;
    private MJAbstractAction fRealtimeFilesAction;
    private MJAbstractAction fStateflowFilesAction;

    private static SccFileListener sFileListener = null;                        // SccFileListener interface member

    private boolean fIsClipboardOwner = false;
    /**
     * Shared by all instances and set to true whenever a cut completes or clipboard ownership is
     * lost.
     */
    static private boolean sCutIsDone = true;
    private boolean fPastingIntoDir = true;
    /**
     * -1 means no drop folder; otherwise pastes go into that row's folder.
     */
    private int fDropFolderRow = -1;

    private class AddRemoveColumnsOnEventThread implements Runnable
    {
        private TableColumn fColumn;
        private boolean fAdd;

        public AddRemoveColumnsOnEventThread(TableColumn column, boolean showCol)
        {
            fColumn = column;
            fAdd = showCol;
        }
        public void run()
        {
            addRemoveColumn(fColumn, fAdd);
        }
    }

    private class SetSelectionOnEventThread implements Runnable
    {
        int[] fIds;

        public SetSelectionOnEventThread(int[] ids)
        {
            fIds = ids;
        }

        public void run()
        {
            setSelectedIndexes(fIds, true);
        }
    }

    void addSwapViewMenuItem(final Action swapViewAction)
    {
        // Does nothing until the menu bar exists.
        if (fMenuBar != null)
            fViewMenu.insert(swapViewAction, 0);
    }

    /**
     *  Adds a check box item for the action to the filter submenu
     *  and to the View menu, and returns the filter submenu item.
     */
    private JMenuItem addCheckboxMenuItem(boolean initiallySelected,
                                                 Action action)
    {
        MJCheckBoxMenuItem checkboxMenuItem = new MJCheckBoxMenuItem(action);
        checkboxMenuItem.setSelected(initiallySelected);
        fFilterSubmenu.add(checkboxMenuItem);

        // The menu bar is built on first use. The two items share one Action, so its enabled state
        // applies to both, but each item's selection is set separately.
        if (fMenuBar == null)
            fMenuBar = createMenuBar();

        MJCheckBoxMenuItem viewMenuItem = new MJCheckBoxMenuItem(action);
        viewMenuItem.setSelected(initiallySelected);
        fViewMenu.add(viewMenuItem);
        return checkboxMenuItem;
    }

    /**
     *  We override this method from JPanel so the file scroller
     *  will be the same color as the table.
     */
    public void setBackground(Color bg)
    {
        fBgColor = bg;
        super.setBackground(fBgColor);
        // Until the table exists only the color is stored; createCommentDisplay applies the stored
        // colors when the comment area is built later.
        if (fFileTableView != null)
        {
            fScrollPane.getViewport().setBackground(fBgColor);
            fFileTableView.setBackground(fBgColor);
            if (fCommentDisplay != null)
                fCommentDisplay.setBackground(fBgColor);
            repaint();
        }
    }

    /**
     *  We override this method from JPanel so we can change the
     *  text color that is appropriate.
     */
    public void setForeground(Color fg)
    {
        fFgColor = fg;
        super.setForeground(fFgColor);
        if (fFileTableView != null)
        {
            fFileTableView.setForeground(fFgColor);
            if (fCommentDisplay != null)
                fCommentDisplay.setForeground(fFgColor);
            repaint();
        }
    }


    public void setDisplayedColumns(boolean showHelp, boolean showModifiedDates, boolean showFileTypes, boolean showFileSizes)
    {
        // The selection is captured before columns change and restored afterwards. Off the event
        // thread the restore is queued after the column changes, which are queued too, so it runs
        // after them.
        int[] indexes = getSelectedRows();
        setShowModifiedDates(showModifiedDates);
        setShowHelp(showHelp);
        setShowFileTypes(showFileTypes);
        setShowFileSizes(showFileSizes);
        if (SwingUtilities.isEventDispatchThread())
            setSelectedIndexes(indexes, true);
        else
            SwingUtilities.invokeLater(new SetSelectionOnEventThread(indexes));
    }

    void setSelectedIndexes(int[] indexes, boolean updateSelectionListeners)
    {
        // Does nothing when the table already has exactly this selection.
        if(Arrays.equals(fFileTableView.getSelectedRows(), indexes))
            return;

        for(int i = 0; i < indexes.length; i++)
        {
            // Entries that are -1 or past the last row are skipped; the first entry goes through
            // selectRows and later ones are added to the selection, each notifying the
            // source-control listener.
            if(indexes[i] != -1 && indexes[i] < fFileTableView.getRowCount())
            {
                if(i == 0)
                    selectRows(indexes[0], indexes[0]);
                else
                {
                    fFileTableView.addRowSelectionInterval(indexes[i], indexes[i]);
                    if (sFileListener != null)
                        sFileListener.fileSelectionChanged(new FileEvent(this, 7));
                }
            }
        }
        // Scrolls so the first requested row is visible.
        if (updateSelectionListeners)
            fFileTableView.scrollRectToVisible(fFileTableView.getCellRect(indexes[0], 0, false));
    }

    void addRowToSelection(int id)
    {
        fFileTableView.addRowSelectionInterval(id, id);
    }

    public void setShowHelp(boolean showHelp)
    {
        // The help flag lives in the table model rather than in a field of this class.
        if (getShowHelp() != showHelp)
        {
            sFileTableModel.setShowHelp(showHelp);
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fDescColumn, showHelp);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fDescColumn, showHelp));
        }
    }

    public void setShowModifiedDates(boolean showModifiedDates)
    {
        // Acting only on a change keeps the same column from being added or removed twice.
        if (fShowModifiedDates != showModifiedDates)
        {
            fShowModifiedDates = showModifiedDates;
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fModColumn, fShowModifiedDates);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fModColumn, fShowModifiedDates));
        }
    }

    public void setShowFileTypes(boolean showFileTypes)
    {
        if(fShowFileTypes != showFileTypes)
        {
            fShowFileTypes = showFileTypes;
            if(SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fFileTypeColumn, fShowFileTypes);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fFileTypeColumn, fShowFileTypes));
        }
    }

    public void setShowFileSizes(boolean showFileSizes)
    {
        if(fShowFileSizes != showFileSizes)
        {
            fShowFileSizes = showFileSizes;
            if(SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fFileSizeColumn, fShowFileSizes);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fFileSizeColumn, fShowFileSizes));
        }
    }

    private void setWaitCursorOnEventThread(final boolean state)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            if (state)
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            else
                setCursor(Cursor.getDefaultCursor());
        }
        else
        {
            // Off the event thread the cursor is set on the singleton instance, not on this
            // object.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (state)
                        sFileView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    else
                        sFileView.setCursor(Cursor.getDefaultCursor());
                }
            });
        }
    }

    public boolean getShowHelp()
    {
        return sFileTableModel.getShowHelp();
    }

    public boolean getShowCommentBlock()
    {
        return fShowCommentBlock;
    }

    public boolean getShowLastModifiedDate()
    {
        return fShowModifiedDates;
    }

    private void showCommentBlockMethod(boolean show)
    {
        if (show)
        {
            remove(fFilePanel);
            if (fCommentDisplay == null)
                createCommentDisplay();
            // The comment area is built once and reused. The divider starts at 70% of the height
            // and resize weight 1.0 gives all extra height to the file table.
            fFileSplitter = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, fFilePanel,
                                            fCommentDisplayScrollPane);
            fFileSplitter.setDividerLocation(0.7);
            fFileSplitter.setResizeWeight(1.0);
            add(fFileSplitter, BorderLayout.CENTER);
            validate();
            fShowCommentBlock = true;
            updateCommentBlock();
        }
        else
        {
            remove(fFileSplitter);
            // BorderLayout places a component added without a constraint in CENTER, where the
            // splitter was.
            add(fFilePanel);
            validate();
            fShowCommentBlock = false;
        }
    }

    public void showCommentBlock(boolean show)
    {
        if (SwingUtilities.isEventDispatchThread())
            showCommentBlockMethod(show);
        else
        {
            SwingUtilities.invokeLater(new ShowCommentBlockThread(show));
        }
    }

    private void createCommentDisplay()
    {
        fCommentDisplay = new MJTextArea();
        fCommentDisplay.setEditable(false);
        fCommentDisplay.setName("CommentDisplayArea");
        fCommentDisplay.getAccessibleContext().setAccessibleName(sRes.getString("acc.CommentDisplay"));
        fCommentDisplay.setForeground(fFgColor);
        fCommentDisplay.setBackground(fBgColor);
        fCommentDisplayScrollPane = new MJScrollPane(fCommentDisplay);
    }

    public void selectFilename(String filename)
    {
        //set the selection on the string
        int rowNum = getRowContainingFileName(filename);
        selectRows(rowNum, rowNum);
        scrollToFilename(filename);
        updateCommentBlock();
        fFileTableView.requestFocus();
    }

    private void scrollToFilename(String filename)
    {
        // Scrolling uses the data vector location, while the selection above uses the row number.
        int loc = getDataVectorLocation(filename);
        Rectangle centerRect = fFileTableView.getCellRect(loc, 0, true);
        fFileTableView.scrollRectToVisible(centerRect);
    }

    /**
     *  If we're viewing all or just matlab files, we don't
     *  want to enable the individual file filters.
     */
    private void enableFileFilters()
    {
        boolean showall = getShowAllFiles();
        boolean showmatlabfiles = getShowMatlabFiles();

        // Individual filters are enabled only when neither all files nor MATLAB files are shown;
        // the MATLAB-files filter is disabled only while all files are shown.
        boolean enablefilters = !showall && !showmatlabfiles;
        fMFilesAction.setEnabled(enablefilters);
        fMatFilesAction.setEnabled(enablefilters);
        fMexFilesAction.setEnabled(enablefilters);
        fMdlFilesAction.setEnabled(enablefilters);
        fFigFilesAction.setEnabled(enablefilters);
        fPFilesAction.setEnabled(enablefilters);
        fStateflowFilesAction.setEnabled(enablefilters);
        fRealtimeFilesAction.setEnabled(enablefilters);
        fMatlabFilesAction.setEnabled(!showall);
    }

    private void viewHelpForSelectedMFile()
    {
        if (fMatlab == null)
            return;

        String filename = getSelectedItem();

        if (!fileExists(filename))
            return;

        // If the file is an m file, truncate the .m extension before
        // sending filename to doc
        if (MLFileUtils.isMFile(filename))
            filename = filename.substring(0, filename.length() - 2);

        // The name is quoted so a single quote in it stays inside the MATLAB string literal.
        fMatlab.evalNoOutput("doc('" + StringUtils.quoteSingleQuotes(filename) + "')");
    }

    /**
     *  Returns a File array (with correct paths) of all selected files.  This is used
     *  for the copy and cut operations.
     */
    private File[] getSelectedFilesForEditOperation()
    {
        // for each selected file,
        // add to file buffer w/ full path

        String currentDir = getCurrentDirectoryName();
        // When getPlatform() returns 1 and the view is at the root name, the prefix is empty and
        // item names are used as they are.
        if (PlatformInfo.getPlatform() == 1 && currentDir.equals(sRootDirName))
            currentDir = "";

        // Ensures exactly one separator between folder and item, e.g. "/home/u" becomes
        // "/home/u/".
        if (!currentDir.endsWith(sSeparator) && !currentDir.equals(""))
            currentDir += sSeparator;

        // The array has one slot per selected row; a slot stays null when that row's item doesn't
        // exist.
        int[] selections = getSelectedRows();
        File[] files = new File[selections.length];
        String origin = null;
        for (int curRow = 0; curRow < selections.length; curRow++)
        {
            origin = getItemAt(selections[curRow]);

            if (!fileExists(origin))
                continue;

            origin = currentDir + origin;
            files[curRow] = new File(origin);
        }

        // Paste is enabled as soon as files are gathered for a copy or cut.
        fPasteAction.setEnabled(true);
        fPasteFromKeys.setEnabled(true);
        return files;
    }

    private Transferable addFilesToClipboard(File[] files)
    {
        // The text form is the names joined by ", ", e.g. "a.m, b.mat"; it travels with the file
        // list so text targets receive the names.
        StringBuffer filesString = new StringBuffer();
        for (int i = 0; i < files.length; i++)
        {
            if (i == 0)
                filesString.append(files[i].getName());
            else
                filesString.append(", " + files[i].getName());
        }
        StringSelection ss = new StringSelection(filesString.toString());
        Transferable trans = MJDataFlavor.encodeJavaFileListFlavor(files);
        Transferable newTrans = MJTransferable.getCombinedTransferable(new Transferable[]
                                                          { trans, ss });
        try
        {
            // Passing this as owner makes lostOwnership run when another program takes the
            // clipboard.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(newTrans, this);
        }
        catch (IllegalStateException e)
        {
            final String t = MJUtilities.intlString("error.ClipboardUnavailable");
            final String title = MJUtilities.intlString("error.ClipboardErrorTitle");
            MJOptionPane.showMessageDialog(null, t, title, JOptionPane.ERROR_MESSAGE);
        }
        fIsClipboardOwner = true;
        return newTrans;
    }

    /**
     * Losing the clipboard also marks any pending cut as done.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        fIsClipboardOwner = false;
        FileView.sCutIsDone = true;
    }

    private File[] getFilesFromClipboard()
    {
        try
        {
            Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            // Returns null unless the clipboard holds a Java file list.
            if (!contents.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor))
                return null;

            File[] files = MJDataFlavor.decodeJavaFileListFlavor(contents);
            return files;
        }
        catch (IllegalStateException e)
        {
            final String t = MJUtilities.intlString("error.ClipboardUnavailable");
            final String title = MJUtilities.intlString("error.ClipboardErrorTitle");
            MJOptionPane.showMessageDialog(null, t, title, JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    // status 1 pastes copies of the files, status 2 completes a cut
    private void pasteFromClipboard(int status)
    {
        int oldNumRows = fFileTableView.getRowCount();
        String curDir = getCurrentDirectoryName();
        // The target becomes a folder only if exactly one row is selected or a drop row is set,
        // and fPastingIntoDir is on. The drop row wins over the selection; a selected item is used
        // only if it is a directory, otherwise the paste goes into the current directory.
        if ((getSelectedRows().length == 1) || (fDropFolderRow != -1))
        {
            if (fPastingIntoDir)
            {
                if (fDropFolderRow != -1)
                    curDir = FileUtils.fromJavaPath(getCurrentDirectoryName() + "/" + getItemAt(fDropFolderRow));
                else
                {
                    String selectedItem = getSelectedItem();
                    String destDir = FileUtils.fromJavaPath(getCurrentDirectoryName() +
                                                    "/" + selectedItem);
                    File dirFileToCheck = new File(destDir);
                    if (dirFileToCheck.isDirectory())
                        curDir = destDir;
                }
            }
        }
        // A null result (no file-list data on the clipboard, or an unreadable clipboard) ends the
        // paste before any file is touched.
        File[] files = getFilesFromClipboard();
        if (files == null)
            return;
        for (int curFile = 0; curFile < files.length; curFile++)
        {
            File srcFile = files[curFile];
            // One missing source stops the whole paste, so files after it in the list are not
            // processed.
            if (!srcFile.exists())
            {
                alertUser(sRes.getString("error.SrcFileDoesNotExist"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                return;
            }
            File destFile = new File(curDir, srcFile.getName());

            if (status == 1)
            {
                if (destFile.exists())
                {
                    // handle case where copy and paste into the same dir
                    if (srcFile.equals(destFile))
                    {
                        // Pasting a file into its own folder picks the first free name: for "a.m"
                        // the candidates are "Copy_of_a.m", then "Copy_2_of_a.m", "Copy_3_of_a.m"
                        // and so on. The loop always runs at least once because destFile is known
                        // to exist here.
                        int i=1;
                        File testFile = destFile;
                        while (testFile.exists())
                        {
                            String pathEnd = "";
                            if (i>1)
                                pathEnd = "_" + i;
                            Object[] msgArgs = {pathEnd, destFile.getName()};
                            testFile = new File(curDir, MessageFormat.format("Copy{0}_of_{1}", msgArgs));
                            i++;
                        }
                        destFile = testFile;
                    }
                    else
                        handleExistingFile(srcFile, destFile);
                }

                // copy only if the destination is free
                if (!destFile.exists())
                {
                    try
                    {
                        if (srcFile.isDirectory())
                        {
                            // If pasting a folder from a parent dir to one of its subfolders ...
                            if (destFile.getAbsolutePath().startsWith(srcFile.getAbsolutePath()) && !destFile.getAbsolutePath().equals(srcFile.getAbsolutePath()))
                            {
                                Object[] msgArgs = {};
                                final String msg = MessageFormat.format(sRes.getString("error.TargetStartsWithSource"), msgArgs);
                                alertUser(msg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            copyDir(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
                        }
                        else
                        {
                            FileInputStream fis = new FileInputStream(srcFile);
                            FileUtils.copyStreamToFile(fis, destFile);
                            fis.close();
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                    }
                    catch (IOException e)
                    {
                    }

                    // if a copy was just made, destFile should now exist
                    if (!destFile.exists())
                    {
                        Object[] msgArgs = {};
                        final String msg = MessageFormat.format(sRes.getString("error.NoWritePermission"), msgArgs);
                        alertUser(msg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            else
            {
                if (!srcFile.exists())
                {
                    Object[] msgArgs = {srcFile.getPath()};
                    String fileDoesntExistMsg = MessageFormat.format(sRes.getString("error.SrcFileDoesNotExist"), msgArgs);
                    alertUser(fileDoesntExistMsg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // When cutting and pasting into the same folder, source and destination are equal,
                // so nothing is renamed and no error is shown.
                if (destFile.exists())
                {
                    if (destFile.isDirectory())
                    {
                        Object[] msgArgs = {srcFile.getPath()};
                        final String msg = MessageFormat.format(sRes.getString("error.DirectoryExists"), msgArgs);
                        alertUser(msg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                    else if (!srcFile.equals(destFile))
                        handleExistingFile(srcFile, destFile);
                }
                // move only if the destination is free
                if (!destFile.exists())
                {
                    // If moving a folder to one of its subdirs ...
                    if (destFile.getAbsolutePath().startsWith(srcFile.getAbsolutePath()) && !destFile.getAbsolutePath().equals(srcFile.getAbsolutePath()))
                    {
                        Object[] msgArgs = {};
                        final String msg = MessageFormat.format(sRes.getString("error.TargetStartsWithSource"), msgArgs);
                        alertUser(msg, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    srcFile.renameTo(destFile);
                }

                // renameTo's result is not used; a missing destination afterwards is what triggers
                // the error.
                if (!destFile.exists())
                {
                    alertUser(MessageFormat.format(sRes.getString("error.CannotDeleteInUse"), destFile.getPath()),JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        // Reached only when the loop finished without an early return, so a cut that stops at a
        // missing source or a bad target leaves paste enabled and sCutIsDone unchanged.
        if (status == 2)
        {
            fPasteAction.setEnabled(false);
            fPasteFromKeys.setEnabled(false);
            sCutIsDone = true;
        }

        // The listing is refreshed only when no directory load is running.
        if ((fLoadNewDirThread == null) || (!fLoadNewDirThread.isAlive()))
            refreshDirectory(false, false);

        int newRows = fSorter.getRowCount();
        if ((newRows == 10) || (newRows == 20) || (newRows == 30) || (newRows == 40) || (newRows == 50))
            fireTableRowsInserted(newRows - 1, newRows - 1);

        if (curDir == getCurrentDirectoryName())
        {
            if (oldNumRows != newRows)
                selectRowsAndScrollOnEventThread(oldNumRows, newRows - 1);
        }
    }

    // copy a directory and all its contents
    private void copyDir(String srcDir, String destDir) throws IOException
    {
        // The destination is created first so an empty or unreadable source still yields an empty
        // folder.
        File sortoftemp = new File(destDir);
        sortoftemp.mkdirs();
        FileInputStream inStream;
        FileOutputStream outStream;
        int read = 0;

        File[] sourceFiles = new File(srcDir).listFiles();
        byte[] buf = new byte[1024];
        // listFiles returns null when the source can't be listed, so only the empty destination is
        // created then.
        if (sourceFiles != null)
        {
            for (int i=0; i<sourceFiles.length; i++)
            {
                String destToCreate = destDir + File.separator + sourceFiles[i].getName();
                if (!sourceFiles[i].isDirectory())
                {
                    inStream = new FileInputStream(sourceFiles[i]);
                    outStream = new FileOutputStream(destToCreate);
                    while((read = inStream.read(buf)) != -1)
                        outStream.write(buf, 0, read);
                    inStream.close();
                    outStream.close();
                }
                else
                    copyDir(sourceFiles[i].getPath(), destToCreate);
            }
        }
    }

   /* This class allows us to show and hide the
    * comment block asynchronously
    */
     private class ShowCommentBlockThread implements Runnable
     {
         private boolean fShowBlock;

         public ShowCommentBlockThread(boolean showBlock)
         {
             fShowBlock = showBlock;
         }

         public void run()
         {
             showCommentBlockMethod(fShowBlock);
         }
     }

}

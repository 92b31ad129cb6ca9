package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimerTask;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * FileView is a public custom component. It shows the files in a directory
 * in a table that can be sorted by clicking on the column headers.  A timer
 * task updates the display whenever files appear in the directory or are deleted.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner {

    /** The reference object for the singleton model **/
    private static FileView sFileView = null;
    /** The reference object to the singleton table model */
    private static FileViewTableModel sFileTableModel = null;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    private MJPopupMenu fFilePopupMenu;
    private FileListTable fFileTableView;		// shows the information about the files
    private MJFrame fFrame = null;
    private MJTextArea fCommentDisplay;
    private File fCurrentDir;

    private boolean fStopRequested = false;
    private boolean fAlerting = false;  // set while a message is being shown in an alert dialog, so that the auto refresh does not run

    private int fLastSortByClick = 0;
    private String fPathName = "";

    private Matlab fMatlab;

    private LoadNewDirectoryThread fLoadNewDirThread;

    private FileViewSortDecorator fSorter;

    private ActionListener fLoadThreadListener = null;

    private static SccFileListener sFileListener = null;

    class RenameAction extends MJAbstractAction {
        public RenameAction() {
            super(sRes.getString("action.Rename"));
        }

        public void actionPerformed(ActionEvent evt) {
            doRename(getSelectedItem(), getSelectedRow());
        }
    }

    class RefreshAction extends MJAbstractAction {
        public RefreshAction() {
            super(sRes.getString("action.Refresh"));
        }

        public void actionPerformed(ActionEvent evt) {
            refreshView();
        }
    }

    class NewFolderAction extends MJAbstractAction {
        public NewFolderAction() {
            super(sRes.getString("action.Folder"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewDirectory();
        }
    }

    class NewModelAction extends MJAbstractAction {
        public NewModelAction() {
            super(sRes.getString("action.Model"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewModel();
        }
    }

    class NewFileAction extends MJAbstractAction {
        public NewFileAction() {
            super(sRes.getString("action.File"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewMFile();
        }
    }

    class ImportAction extends MJAbstractAction {
        public ImportAction() {
            super(sRes.getString("action.ImportData"));
        }

        public void actionPerformed(ActionEvent evt) {
            loadSelectedFile();
        }
    }

    class HelpAction extends MJAbstractAction {
        public HelpAction() {
            super(sRes.getString("action.Help"));
        }

        public void actionPerformed(ActionEvent evt) {
            viewHelpForSelectedMFile();
        }
    }

    class EditAsTextAction extends MJAbstractAction {
        public EditAsTextAction() {
            super(sRes.getString("action.EditasText"));
        }

        public void actionPerformed(ActionEvent evt) {
            editSelectedFile();
        }
    }

    class RunAction extends MJAbstractAction {
        public RunAction() {
            super(sRes.getString("action.Run"));
        }

        public void actionPerformed(ActionEvent evt) {
            runSelectedMFile();
        }
    }

    class SystemOpenAction extends MJAbstractAction {
        public SystemOpenAction() {
            super(sRes.getString("action.SysOpen"));
        }

        public void actionPerformed(ActionEvent evt) {
            sysOpenSelectedFiles();
        }
    }

    class OpenAction extends MJAbstractAction {
        public OpenAction() {
            super(sRes.getString("action.Open"));
        }

        public void actionPerformed(ActionEvent evt) {
            openSelectedFiles();
        }
    }

    private class SelectAndScrollOnEventThread implements Runnable {

        private int fBegin;
        private int fEnd;

        public SelectAndScrollOnEventThread(int begin, int end) {
            fBegin = begin;
            fEnd = end;
        }

        public void run() {	// should occur on event thread
            selectRows(fBegin, fEnd);
            Rectangle r = fFileTableView.getCellRect(fBegin, 0, true);
            fFileTableView.scrollRectToVisible(r);
        }
    }

    // class to create a Key Listener for FileView.
    //   * The Enter key will attempt to open the selected files and is consumed.
    //   * Keyboard navigation: if a lower case letter or a number is typed then
    //     the key action is performed, after the directory has finished loading
    //     if a load is in progress.
    //   * All other keys are passed on.
    private class FileViewKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();

            if (keyCode == KeyEvent.VK_ENTER) {
                openSelectedFiles();
                e.consume();
            } else if (keyCode != KeyEvent.VK_BACK_SPACE && keyCode != KeyEvent.VK_DELETE && !fFileTableView.isEditing()
                    && !e.isControlDown() && !e.isMetaDown()) {

                char keyChar = e.getKeyChar();
                if ((keyChar >= 'a' && keyChar <= 'z') || (keyChar >= '0' && keyChar <= '9')) {

                    if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
                        // perform the key navigation once the loading thread is finished
                        fLoadNewDirThread.
                                addThreadFinishedListenerForKey(new ThreadFinishedActionListenerForKey(keyChar));

                        fStopRequested = false;

                    } else {
                        finishKeyAction(keyChar);
                    }
                    if (getSelectedRow() == -1) {
                        int lastRow = fFileTableView.getRowCount() - 1;
                    }
                }
            }
        }
    }

    /**
     * Create a mouse listener which responds to clicks in table headers.  If
     * the user clicks on the header of the actual table then it is sorted in
     * ascending or descending sort order.
     */
    private class SorterMouseAdaptor extends MouseAdapter {
        /**
         * The user has clicked in a table header.
         */
        public void mouseClicked(MouseEvent e) {
            String[] selectedFiles = getSelectedFilesShortName();
            TableColumnModel columnModel = fFileTableView.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int selectedColumn = fFileTableView.convertColumnIndexToModel(viewColumn);
            Object[] args;
            int[] selectedRowsAfterSort;

            // if this returns -1 then the click was not on a column,
            // let some other listener pick this up.
            if (selectedColumn == -1) {
                return;
            }
            setWaitCursorOnEventThread(true);
            args = new Object[1];
            args[0] = Integer.toString(fFileTableView.getRowCount());
            FileBrowser.setStatusBarMessage(MessageFormat.format(sRes.getString("msg.Sorting"), args), true);

            if (selectedColumn != fLastSortByClick) {
                fSorter.sort(selectedColumn, true);

            } else {
                fSorter.sort(selectedColumn, !fSorter.getSortDirection());

            }
            fLastSortByClick = selectedColumn;
            FileBrowser.setStatusBarMessage(null);

            fFileTableView.setSortedColumn(selectedColumn);
            setWaitCursorOnEventThread(false);

            // after the sort restore the selection
            selectedRowsAfterSort = new int[selectedFiles.length];

            for (int i = 0; i < selectedRowsAfterSort.length; i++) {
                selectedRowsAfterSort[i] = getRowContainingFileName(selectedFiles[i]);
            }

            if (SwingUtilities.isEventDispatchThread()) {
                setSelectedIndexes(selectedRowsAfterSort, true);
            } else {
                SwingUtilities.invokeLater(new SetSelectionOnEventThread(selectedRowsAfterSort));
            }
        }
    }

    /* Adapter for popup menu. */
    private class PanelPopupMouseAdapter extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (fFileTableView.isEditing()) {
                stopFilenameEditing();
            }
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        void showPopup(MouseEvent e) {
            // deselect whatever was selected
            fFileTableView.clearSelection();

            if (e.isPopupTrigger()) {
                Object source = e.getSource();
                if (source instanceof Component) {
                    enableCommands();
                    fFilePopupMenu.show((Component) source, e.getX(), e.getY());
                }
            }
        }
    }

    private static class WindowsRecycleBin implements Runnable {
        private Component fComponent = null;
        private long fhWnd = 0;
        private String fFiles = null;

        private WindowsRecycleBin(Component aComponent, String files) {
            fComponent = aComponent;
            fhWnd = NativeJava.hWndFromComponent(aComponent);

            fFiles = files;
        }

        public void run() {

            if (0 != fhWnd) {
                NativeJava.recycleFile(fhWnd, fFiles);
            }

            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                    sFileView.refreshDirectory(false, true);
                    fComponent.setCursor(Cursor.getDefaultCursor());
                }
            });

            // the file names are separated by null characters
            StringTokenizer parser = new StringTokenizer(fFiles, "\u0000");
            while (parser.hasMoreTokens()) {
                String deletedFile = parser.nextToken();
                if (!new File(deletedFile).exists() && sFileListener != null) {
                    sFileListener.fileDeleted(new FileEvent(this, 6, deletedFile));
                }
            }
        }
    }

    private class ThreadFinishedActionListenerForKey implements ActionListener {
        private char fKey;

        public ThreadFinishedActionListenerForKey(char theKey) {
            fKey = theKey;
        }

        public void actionPerformed(ActionEvent e) {
            finishKeyAction(fKey);
        }
    }

    /**
     * The action performed when the sort is initiated by a mouse click.
     * It will happen after the directory loading thread has finished.
     */
    private class ThreadFinishedActionListenerForMouseReleased implements ActionListener {
        private int fCol;

        public ThreadFinishedActionListenerForMouseReleased(int aCol) {
            fCol = aCol;
        }

        public void actionPerformed(ActionEvent e) {
            fSorter.sort(fCol, fSorter.getSortDirection());
        }
    }

    private class ThreadFinishedActionListener implements ActionListener {
        private String fNewPathName;

        public ThreadFinishedActionListener(String newPathName) {
            fNewPathName = newPathName;
        }

        public void actionPerformed(ActionEvent e) {
            fPathName = fNewPathName;
            reallyLoadNewDirectory();
        }
    }

    private class AddToPathObserver implements CompletionObserver {
        private boolean faddWithSubDirs;

        public AddToPathObserver(boolean addWithSubDirs) {
            faddWithSubDirs = addWithSubDirs;
        }

        public void completed(int key, Object obj) {
            setWaitCursorOnEventThread(false);

            if (fFrame != null) {
                if (faddWithSubDirs) {

                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
                } else {

                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAddedToPath"));
                }
            }
        }
    }

    private class EvalPCSysOpenObserver implements CompletionObserver {
        public void completed(int key, Object obj) {
            if (Matlab.getExecutionStatus(key) == 2 ||
                    Matlab.getExecutionStatus(key) == 1) {
                String errorMsg = sRes.getString("error.SysOpenFailed");
                alertUser(errorMsg, -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
    }

    private class FevalMacSysOpenObserver implements CompletionObserver {
        public void completed(int key, Object obj) {
            double[] result = (double[]) ((Object[]) obj)[0];
            if (result[0] != 0) {
                String errorMsg = sRes.getString("error.SysOpenFailed");
                alertUser(errorMsg, -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
    }

    private class EvalObserver implements CompletionObserver {
        public void completed(int key, Object obj) {
            setWaitCursorOnEventThread(false);
        }
    }

    private class WhosCallback implements CompletionObserver {
        public void completed(int key, Object obj) {
            String str = ((String) obj).trim();
            fCommentDisplay.setText(str);
        }
    }

    /**
     * Timer task that refreshes the view when the contents of the current
     * directory change.  No refresh is done while a directory is being loaded,
     * while the table is being edited or while an alert dialog is being shown.
     * When the current directory itself changes, the item count and time stamp
     * of the new directory are recorded.
     */
    private class UpdateListener extends TimerTask {
        private int iNumItems = 0;
        private long iTimeStamp = 0;
        private String iLastCurrentDirectory = "initialDirectory";
        private boolean iIsRefreshing = false;

        public void run() {
            if (iIsRefreshing || fStopRequested) {
                return;
            } else {
                iIsRefreshing = true;

                if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
                    iIsRefreshing = false;
                    return;
                } // now retest the conditions to ensure that the directory is the same
                else {
                    String currentDirectory = getCurrentDirectory();

                    if (currentDirectory != null && fCurrentDir.exists()) {
                        long newTimeStamp = fCurrentDir.lastModified();
                        String[] list = fCurrentDir.list();
                        int newNumItems = 0;

                        if (list != null) {
                            newNumItems = list.length;
                        }
                        // check for add/remove file
                        if ((iLastCurrentDirectory.equals(currentDirectory) &&

                                (iNumItems != newNumItems || iTimeStamp != newTimeStamp) &&
                                !isTableEditing() &&
                                !fAlerting)) {
                            if (fLoadNewDirThread == null || !fLoadNewDirThread.isAlive()) {
                                refreshDirectory(false, false);
                            }
                            iNumItems = newNumItems;
                            iTimeStamp = fCurrentDir.lastModified();
                        } else if (iLastCurrentDirectory != currentDirectory) {
                            iLastCurrentDirectory = currentDirectory;
                            fCurrentDir = new File(currentDirectory);
                            iTimeStamp = fCurrentDir.lastModified();
                            if (fCurrentDir.list() != null) {
                                iNumItems = fCurrentDir.list().length;
                            }
                        }
                    }
                }
            }
            iIsRefreshing = false;
        }
    }

    // updates the file name in the table data
    private class UpdateFileName implements Runnable {

        private String filename;
        private int rownum;
        private int colnum;
        public UpdateFileName(String filenameVal, int rownumVal, int colnumVal) {
            filename = filenameVal;
            rownum = rownumVal;
            colnum = colnumVal;
        }

        public void run() {
            fSorter.setValueAt(filename, rownum, colnum);
        }
    }

    private class NewModelObserver implements CompletionObserver {
        String fFileName;
        String fDirName;
        boolean fNewsystem;

        public NewModelObserver(String filename, String dirname, boolean newsystem) {
            fFileName = filename;
            fDirName = dirname;
            fNewsystem = newsystem;
        }

        public void completed(int aKey, Object responseObject) {
            // the command returned -- determine if it worked or not
            int executionStatus = Matlab.getExecutionStatus(aKey);

            if (executionStatus == 0) {
                if (fNewsystem) {
                    // save the new model, then add it to the view
                    fMatlab.evalConsoleOutput("save_system()", new NewModelObserver(fFileName, fDirName, false));
                } else {
                    String[] filenames = new String[1];

                    filenames[0] = fFileName;

                    addFilesToView(fDirName, filenames, false);
                    int row = getRowContainingFileName(fFileName);

                    MJUtilities.clearGlobalCursor(SwingUtilities.windowForComponent(sFileView));
                    doRename(fFileName, row);
                }
            } else {
                MJUtilities.clearGlobalCursor(SwingUtilities.windowForComponent(sFileView));
                {
                    if (fNewsystem) {
                        String errorMessage = sRes.getString("error.NewModelFailed");
                        alertUser(errorMessage, -1, 0);
                    } else {		// close the model that was created
                        String modelname = fFileName.substring(0, fFileName.length() - 4);
                        fMatlab.evalConsoleOutput("close_system('" + StringUtils.quoteSingleQuotes(modelname) + "',0)");
                        displayNoWritePermissionDialog();
                    }
                }
            }
        }
    }

    // this class is used to call the show comment block method on the event thread
    private class ShowCommentBlockThread implements Runnable {
        private boolean fShowBlock;

        public ShowCommentBlockThread(boolean showBlock) {
            fShowBlock = showBlock;
        }

        public void run() {
            showCommentBlockMethod(fShowBlock);
        }
    }

    // this class is used to call on the event thread
    private class SetSelectionOnEventThread implements Runnable {
        int[] fIds;

        public SetSelectionOnEventThread(int[] ids) {
            fIds = ids;
        }

        public void run() {
            setSelectedIndexes(fIds, true);
        }
    }

    // this class is used to call on the event thread
    private class FireTableRowsInsertedDispatch implements Runnable {
        int fNumFilesBegin, fNumFilesEnd;

        public FireTableRowsInsertedDispatch(int aNumFilesBegin, int aNumFilesEnd) {
            fNumFilesBegin = aNumFilesBegin;
            fNumFilesEnd = aNumFilesEnd;

        }

        public void run() {
            // clear the selection before notifying about the inserted rows
            fFileTableView.clearSelection();
            sFileTableModel.fireTableRowsInserted(fNumFilesBegin, fNumFilesEnd);
        }
    }

    // this class is used to call on the event thread
    private class FireTableChangedDispatch implements Runnable {
        private boolean fSort;

        public FireTableChangedDispatch(boolean sort) {
            fSort = sort;

        }

        public void run() {
            fireTableDataChanged(fSort);
        }
    }

    private class AddRemoveColumnsOnEventThread implements Runnable {
        private TableColumn fColumn;
        private boolean fAdd;

        public AddRemoveColumnsOnEventThread(TableColumn aColumn, boolean add) {
            fColumn = aColumn;
            fAdd = add;
        }

        public void run() {
            addRemoveColumn(fColumn, fAdd);
        }
    }

    private class EnableCommandsOnEventThread implements Runnable {
        public void run() {
            enableCommandsContinued();
        }
    }

    private class EnableEditCommandsOnEventThread implements Runnable {
        public void run() {
            enableEditCommandsContinued();
        }
    }

    private class SelectRowsOnEventThread implements Runnable {
        int fRowBegin, fRowEnd;

        public SelectRowsOnEventThread(int rowBegin, int rowEnd) {
            fRowBegin = rowBegin;
            fRowEnd = rowEnd;
        }

        public void run() {
            fFileTableView.setRowSelectionInterval(fRowBegin, fRowEnd);
            if (sFileListener != null) {
                sFileListener.fileSelectionChanged(new FileEvent(this, 7));
            }
        }
    }

    // Thread that loads a new directory and then notifies the listeners
    // that are waiting for the load to finish.
    private class LoadNewDirectoryThread extends Thread {
        private String fNewDir;
        private ThreadFinishedActionListener fListener;
        private ThreadFinishedActionListenerForMouseReleased fMouseListener;
        private ThreadFinishedActionListenerForKey fKeyListener;

        LoadNewDirectoryThread(String newDir) {
            fNewDir = newDir;
            fStopRequested = false;
        }

        public void addThreadFinishedListener(ThreadFinishedActionListener l) {
            fListener = l;
        }

        public void addThreadFinishedListenerForMouseReleased(ThreadFinishedActionListenerForMouseReleased l) {
            fMouseListener = l;
        }

        public void addThreadFinishedListenerForKey(ThreadFinishedActionListenerForKey l) {
            fKeyListener = l;
        }

        public void run() {
            fFileTableView.setCellViewerEnabled(false);

            // Now set the current directory and do the real work
            updateNewDirectory(fNewDir);

            if (fCommentDisplay != null) {
                updateCommentBlock();
            }
            fStopRequested = false;

            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                startTimerThread();
            }

            if (fListener != null) {
                fListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            if (fMouseListener != null) {
                fMouseListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            if (fKeyListener != null) {
                fKeyListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }

            if (fLoadThreadListener != null) {
                fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            enableCommands();
            // re-enable the cell viewer after loading the new directory
            fFileTableView.setCellViewerEnabled(true);
        }
    }
}

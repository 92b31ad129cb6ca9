package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that lists the files of the current folder and carries out rename, new file, new folder,
 * new model, delete and add-to-path actions on them. File changes are reported to the shared
 * source-control listener when one is set. Edit operation codes used here: 13 rename, 15 new
 * folder, 17 new model, 18 new M-file.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner {
    
    private MJFrame fFrame = null;
    
    private FileListTable fFileTableView;
    private boolean fChangeAll = false;
    private boolean fCancelDelete = false;
    private boolean fAlerting = false;
    private int fCurrentEditOperation;
    private int[] fColumnWidths = {
        150,
        100,
        75,
        100,
        100
    };
    private int[] fColumnOrder = {
        0,
        1,
        2,
        3,
        4
    };
    private String fCurrentFilename;
    private String fRenameString; 
    private Matlab fMatlab;
    
    private boolean fIsNewFileRename =  false;
    
    private TableColumn fFileNameColumn;
    private TableColumn fFileSizeColumn;
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;
    
    private static SccFileListener sFileListener = null;
    
    private int fCurrentlyEditingRow = -1;
    
    private static String sSeparator = System.getProperty("file.separator");
    private static FileView sFileView = null;
    private static FileViewTableModel sFileTableModel;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    
    /**
     * On platform 1 the root is a localized display name. Elsewhere it is the file separator.
     */
    private final static String sRootDirName = (PlatformInfo.getPlatform() == 1 ? FileView.sRes.getString("MyComputer") : sSeparator);
    
    /**
     * Reusable observer for handling completion of adds-to-path
     */
    private class AddToPathObserver implements CompletionObserver {
        
        private boolean faddWithSubDirs = false;
        
        public AddToPathObserver(boolean addwithsubdirs) {
            super();
            faddWithSubDirs = addwithsubdirs;
        }
        
        public void completed(int id, Object o) {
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
    
    
    /**
     * Creates or truncates the file in the current folder. Only M-files get the function template;
     * any other name is left as an empty file. On IOException the no-write dialog is shown and
     * false is returned.
     */
    private boolean setNewComment(String filename) {
        
        boolean success = true;
        String filepath = "";
        
        BufferedWriter out = null;
        
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(getCurrentDirectoryName());
        buffer.append(sSeparator);
        buffer.append(filename);
        
        filepath = buffer.toString();
        buffer = null;
        
        try {
            out = new BufferedWriter(new FileWriter(filepath));
            if (out != null) {
                if (MLFileUtils.isMFile(filepath)) {
                    // Strips the two-character ".m", e.g. "Untitled1.m" gives "Untitled1", which
                    // becomes the function name in the template.
                    String filename_noext = filename.substring(0,(filename.length() - 2));
                    
                    
                    out.write("function [ output_args ] = " + filename_noext + "( input_args )\n");
                    
                    String sumline1 = filename_noext.toUpperCase() + " " + sRes.getString("newm.SummaryHere");
                    
                    out.write("%" + sumline1 + "\n");
                    out.write("%   " + sRes.getString("newm.DetailsHere") + "\n");
                }
                out.close();
            }
        } catch (IOException ioe) {
            displayNoWritePermissionDialog();
            success = false;
        }
        return success;
        
    }
    
    /**
     * Needs the file to still exist. Called off the event thread, it re-posts itself there,
     * because starting the cell editor and selecting must run on that thread.
     */
    private void doRename(final String theName, final int theRow) {
        final int theColumn = fColumnOrder[0];
        
        if (fileExists(theName)) {
            if (SwingUtilities.isEventDispatchThread()) {
                if (!fFileTableView.hasFocus()) {
                    requestFocus();
                }
                fFileTableView.startRenameEditing(theRow, theColumn, theName);
                fFileTableView.fEditor.settheText(theName);
                selectRowsAndScrollOnEventThread(theRow,theRow);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        doRename(theName, theRow);
                    }
                });
            }
        }
    }
    
    /**
     Parse the filename passed in as a parameter and close the Simulink model, where applicable.
     For example, if my_model.mdl is selected and deleted in the File Browser, then
     we need to close_system('my_model');
     */
    private void closeModelSystem(String filename) {
        int extIndex = filename.indexOf(".mdl");
        if (extIndex != -1) {
            String noExt = filename.substring(0,extIndex);
            fMatlab.evalNoOutput("close_system('"+StringUtils.quoteSingleQuotes(noExt)+"');");
        }
    }
    
    /**
     * Only acts when the target exists. A directory target only produces an error. A file target
     * is deleted after the user confirms overwrite, and the deletion is reported to the listener
     * with event type 6.
     */
    private void handleExistingFile(File fromFile, File toFile) {
        if (toFile.exists()) {
            if (toFile.isDirectory()) {
                Object[] arg = new Object[1];
                arg[0] = toFile.getPath();
                String show = MessageFormat.format(sRes.getString("error.DirectoryExists"), arg);
                alertUser(show, -1, MJOptionPane.OK_OPTION);
            } else {
                Object[] arg = new Object[3];
                arg[0] = toFile.getName();
                arg[1] = sFileTableModel.getDateAndTimeOfFile(toFile);
                arg[2] = sFileTableModel.getDateAndTimeOfFile(fromFile);
                String show = MessageFormat.format(sRes.getString("error.ConfirmOverwrite"), arg);
                
                int ret = alertUser(show, MJOptionPane.YES_OPTION, 3);
                if (ret == MJOptionPane.YES_OPTION) {
                    if (!toFile.delete()) {
                        arg = new Object[1];
                        arg[0] = toFile.getPath();
                        show = MessageFormat.format(sRes.getString("error.CannotOverwriteDir"), arg);
                        alertUser(show, -1, MJOptionPane.OK_OPTION);
                    } else if (sFileListener != null) {
                        sFileListener.fileDeleted(new FileEvent(this, 6, toFile.getAbsolutePath()));
                    }
                }
            }
        }
    }
    
    /**
     * Runs the selected MATLAB file by evaluating its name without the extension.
     */
    void runSelectedMFile() {
        String filename = getSelectedItem();
        if (fileExists(filename)) {
            if ((fMatlab != null) && MLFileUtils.isMatlabRunnableFile(filename)) {
                int len = filename.length();
                for (int x = len - 1; x > 0; x--) {
                    if (filename.charAt(x) == '.') {
                        MLExecuteServices.consoleEval(filename.substring(0,x));
                    }
                }
            }
        }
    }
    
    private void loadSelectedFile() {
        if (fMatlab == null) {
            return;
        }
        
        String dirName = getCurrentDirectoryName();
        // On platform 1 the root entry is a display name, not a path, so the prefix is emptied and
        // the bare file name is used.
        if (PlatformInfo.getPlatform() == 1 && dirName.equals(sRootDirName)) {
            dirName = "";
        }
        
        if ((!dirName.endsWith(sSeparator)) && (!dirName.equals(""))) {
            dirName += sSeparator;
        }
        // Needs at least one selected row. Only the first selected row is imported.
        int row = getSelectedRows()[0];
        String filename = getItemAt(row);
        
        String filepath = dirName + filename;
        File file = new File(filepath);
        
        if (fileExists(filename) && file.isFile()) {
            fMatlab.evalConsoleOutput("uiimport('" + StringUtils.quoteSingleQuotes(filepath) + "')");
        }
    }
    
    /**
     * An empty table always yields an empty array, so callers can loop without a row check.
     */
    int[] getSelectedRows() {
        if (fFileTableView.getRowCount() == 0) {
            return new int[0];
        } else {
            return fFileTableView.getSelectedRows();
        }
    }
    
    int getRowForPoint(Point point) {
        return fFileTableView.rowAtPoint(point);
    }
    
    /**
     * fColumnOrder[0] holds the view position of the file name column.
     */
    boolean isPointInFilenameColumn(Point point) {
        return (fColumnOrder[0] == fFileTableView.columnAtPoint(point));
    }
    
    /**
     * Returns -1 when the view row is outside the model, e.g. while the model is shorter than the
     * view.
     */
    private int getSelectedRow() {
        int row = fFileTableView.getSelectedRow();
        if (row < sFileTableModel.getRowCount()) {
            return row;
        } else {
            return -1;
        }
    }
    
    private boolean editCommitted(String renameString, int row) {
        fRenameString = renameString;
        boolean success = true;
        boolean isCanonical = false;
        String dirName = getCurrentDirectoryName();
        // Model creation is asynchronous: success is returned as true at once, and
        // NewModelObserver handles the result.
        if (fCurrentEditOperation == 17) {
            String model = renameString;
            // Strips the four-character ".mdl", e.g. "untitled1.mdl" gives "untitled1".
            String modelinsert = model.substring(0, (model.length() - 4));
            
            
            MJUtilities.setGlobalWaitCursor(SwingUtilities.windowForComponent(sFileView));
            
            fMatlab.evalConsoleOutput("new_system('" + StringUtils.quoteSingleQuotes(modelinsert) + "')",
                new NewModelObserver(renameString, dirName, true));
            
            
        } else {
            
            File newFile = new File(dirName, renameString);
            
            
            // A rename to the same name, or with no original name, cancels the cell edit and
            // reports failure without touching the disk.
            if ((fCurrentEditOperation == 13) && (fCurrentFilename == null || (fCurrentFilename != null && fCurrentFilename.equals(renameString)))) {
                
                TableCellEditor editor = fFileTableView.getCellEditor();
                if (editor != null) {
                    editor.cancelCellEditing();
                }
                return false;
            }
            try {
                
                // A name whose canonical path differs from its absolute path (for example one
                // reached through a link, or one differing only in letter case from an existing
                // entry on a case-insensitive file system) is not treated as a clash below. An
                // IOException leaves isCanonical false.
                isCanonical = newFile.getCanonicalPath().equals(newFile.getAbsolutePath());
                
            } catch (IOException ioe) {
                // Assume it's not canonical
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (newFile.exists() && isCanonical) {
                success = false;
                
                if (fCurrentEditOperation == 13) {
                    alertUserAndRename(sRes.getString("error.RenameFileAlreadyExists"), -1, MJOptionPane.OK_OPTION, row, fCurrentFilename);
                } else {
                    alertUserAndRename(sRes.getString("error.FileAlreadyExists"), -1, MJOptionPane.OK_OPTION, row, fCurrentFilename);
                }
                
                
            } else {
                
                if (fCurrentEditOperation == 18) {
                    
                    
                    if (setNewComment(renameString)) {
                        String[] rname = new String[1];
                        rname[0] = renameString;
                        addFilesToView(dirName, rname, false);
                        
                        row = getRowContainingFileName(renameString);
                        doRename(renameString, row);
                    }
                    
                    
                } else if (fCurrentEditOperation == 13) {
                    
                    // On Unix any existing target blocks the rename, even one the canonical check
                    // above let through.
                    if (PlatformInfo.isUnix() && newFile.exists()) {
                        
                        success = false;
                        alertUserAndRename(sRes.getString("error.RenameFileAlreadyExists"), -1, MJOptionPane.OK_OPTION, row, fCurrentFilename);
                        
                    } else {
                        
                        
                        File oldFile = new File(dirName, fCurrentFilename);
                        
                        
                        success = oldFile.renameTo(newFile);
                        
                        if (!success) {
                            
                            alertUserAndRename(sRes.getString("error.RenameFileAlreadyExists"), -1,
                                MJOptionPane.OK_OPTION, row, fCurrentFilename);
                            
                        } else {
                            
                            if (sFileListener != null) {
                                sFileListener.fileRenamed(new FileEvent(this, 3,
                                    oldFile.getAbsolutePath(), true, newFile.getAbsolutePath()));
                            }
                            
                            // For a rename of a freshly created file the template is written again
                            // under the new name. FileWriter truncates, so any content in the
                            // renamed file is replaced.
                            if ((fIsNewFileRename) && (!setNewComment(newFile.getName()))) {
                                success = false;
                            }
                            
                            
                            
                            sFileTableModel.refreshDisplayedData(row, newFile);
                        }
                    }
                } else if (fCurrentEditOperation == 15) {
                    
                    success = newFile.mkdir();
                    
                    if (!success) {
                        if (newFile.exists()) {
                            Object[] arg = new Object[1];
                            arg[0] = newFile.getName();
                            String show = MessageFormat.format(sRes.getString("error.DirectoryExists"), arg);
                            alertUser(show, -1, MJOptionPane.OK_OPTION);
                            
                            // Drops the table's last row when the folder already existed.
                            sFileTableModel.removeRow(sFileTableModel.getRowCount() - 1);
                        } else {
                            displayNoWritePermissionDialog();
                        }
                    } else {
                        String[] rname = new String[1];
                        rname[0] = renameString;
                        addFilesToView(dirName, rname, false);
                        
                        if (!fFileTableView.fEditing) {
                            
                            row = getRowContainingFileName(renameString);
                            doRename(renameString, row);
                            selectRowsAndScrollOnEventThread(row, row);
                        } else {
                            // A new folder created while the table is still editing switches the
                            // pending operation to rename, so the next commit renames that folder
                            // instead of creating another.
                            fCurrentEditOperation = 13;
                        }
                    }
                }
            }
        }
        return success;
    }
    
    /**
     * Opens every selected row that is an existing plain file. Directories are skipped.
     */
    private void editSelectedFile() {
        if (fMatlab == null) {
            return;
        }
        
        String dirName = getCurrentDirectoryName();
        if (PlatformInfo.getPlatform() == 1 && dirName.equals(sRootDirName)) {
            dirName = "";
        }
        
        if ((!dirName.endsWith(sSeparator)) && (!dirName.equals(""))) {
            dirName += sSeparator;
        }
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            String filename = getItemAt(row);
            String filepath = dirName + filename;
            File file = new File(filepath);
            
            if (fileExists(filename) && file.isFile()) {
                fMatlab.evalConsoleOutput("edit('" + StringUtils.quoteSingleQuotes(filepath) + "')");
                
            }
        }
    }
    
    /**
     * Prepends with no observer and reports success in the status bar right away.
     */
    private void addCurrentDirectoryToPath() {
        if (fMatlab != null) {
            String directory = getCurrentDirectory();
            
            MatlabPath.prepend(directory, null);
            
            Object[] arg = new Object[1];
            arg[0] = directory;
            
            String msg = MessageFormat.format(sRes.getString("msg.FolderAddedToPath"), arg);
            
            FileBrowser.setStatusBarMessage(msg);
        }
    }
    
    /**
     * Each valid folder starts its own asynchronous prepend and turns on the wait cursor.
     * AddToPathObserver turns it off when the prepend completes. An invalid path entry shows a
     * dialog for that folder and the loop continues.
     */
    private void addSelectedFoldersToPath(boolean addwithsubdirs) {
        if (fMatlab != null) {
            int[] rows = getSelectedRows();
            
            boolean actionTaken = false;
            
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                String filename = getItemAt(row);
                File filepath = new File(getCurrentDirectoryName(), filename);
                
                if (fileExists(filename)) {
                    if (filepath.isDirectory()) {
                        
                        String absPath = filepath.getAbsolutePath();
                        if (!MatlabPath.isValidPathEntry(absPath)) {
                            
                            MatlabPath.showInvalidPathEntryDialog(this, sRes.getString("CurrentDirectory"));
                        } else {
                            actionTaken = true;
                            
                            if (addwithsubdirs) {
                                
                                setWaitCursorOnEventThread(true);
                                
                                MatlabPath.prependRecursively(absPath, new AddToPathObserver(true));
                                
                            } else {
                                
                                setWaitCursorOnEventThread(true);
                                
                                MatlabPath.prepend(absPath, new AddToPathObserver(false));
                                
                            }
                            
                        }
                    }
                }
            }
            if (fFrame != null && (!actionTaken)) {
                // Nothing is reported when no folder was added.
            }
        }
    }
    
    /**
     * Array slots are name, type, size, modified, description, matching setColumnWidths. The
     * stored array itself is returned after being refreshed from the live columns.
     */
    public int[] getColumnWidths() {
        fColumnWidths[0] = fFileNameColumn.getPreferredWidth();
        fColumnWidths[1] = fFileTypeColumn.getPreferredWidth();
        fColumnWidths[2] = fFileSizeColumn.getPreferredWidth();
        fColumnWidths[3] = fModColumn.getPreferredWidth();
        fColumnWidths[4] = fDescColumn.getPreferredWidth();
        return fColumnWidths;
    }
    
    private void setColumnWidths() {
        fFileNameColumn.setPreferredWidth(fColumnWidths[0]);
        fFileTypeColumn.setPreferredWidth(fColumnWidths[1]);
        fFileSizeColumn.setPreferredWidth(fColumnWidths[2]);
        fModColumn.setPreferredWidth(fColumnWidths[3]);
        fDescColumn.setPreferredWidth(fColumnWidths[4]);
    }
    
    /**
     * Moves each column in turn to its saved view position. A later move can shift earlier ones,
     * so fColumnOrder is expected to list columns by increasing position.
     */
    private void reorderColumns() {
        TableColumnModel columnModel = fFileTableView.getColumnModel();
        
        int columnIndex = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
        
        if (columnIndex != fColumnOrder[0]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[0]);
        }
        columnIndex = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
        if (columnIndex != fColumnOrder[1]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[1]);
        }
        
        columnIndex = fFileTableView.getColumnModel().getColumnIndex(fFileSizeColumn.getIdentifier());
        if (columnIndex != fColumnOrder[2]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[2]);
        }
        
        columnIndex = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
        if (columnIndex != fColumnOrder[3]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[3]);
        }
        
        columnIndex = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
        if (columnIndex != fColumnOrder[4]) {
            columnModel.moveColumn(columnIndex, fColumnOrder[4]);
        }
        
    }
    
    /**
     * Keeps the caller's array itself, not a copy.
     */
    private void setColumnOrder(int[] colOrder) {
        fColumnOrder = colOrder;
    }
    
    int[] getColumnOrder() {
        return fColumnOrder;
    }
    
    private void createNewMFile() {
        createNewFile(18);
    }
    
    private void createNewModel() {
        createNewFile(17);
    }
    
    void createNewDirectory() {
        createNewFile(15);
    } 
    
    /**
     * Picks the first unused numbered name, e.g. Untitled1.m, Untitled2.m and so on, checked
     * against the disk. For folders it also skips the name currently in the inline editor. The
     * commit is posted to the event queue so it runs after any edit stopped here has finished.
     */
    private void createNewFile(int editOperation) {
        String theFilename = null;
        int row = fCurrentlyEditingRow;
        int filenameCount = 1;
        
        // An open edit is stopped and the listing refreshed first, so the new name is tested
        // against an up-to-date folder.
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
            
            refreshDirectory(false, false);
        }
        
        if (editOperation == 18) {
            theFilename = "Untitled" + filenameCount + ".m";
            
            while (new File(getCurrentDirectory(), theFilename).exists()) {
                filenameCount++;
                theFilename = "Untitled" + filenameCount + ".m";
            }
        } else if (editOperation == 17) {
            theFilename = "untitled" + filenameCount + ".mdl";
            
            while (new File(getCurrentDirectory(), theFilename).exists()) {
                filenameCount++;
                theFilename = "untitled" + filenameCount + ".mdl";
            }
            
        } else {
            String inlinestring = "";
            if (isTableEditing()) {
                inlinestring = (String) fFileTableView.getModel().getValueAt(getSelectedRow(), 0);
            }
            theFilename = "NewFolder" + filenameCount;
            while (new File(getCurrentDirectory(), theFilename).exists() || theFilename.equals(inlinestring)) {
                filenameCount++;
                theFilename = "NewFolder" + filenameCount;
            }
        }
        
        fCurrentEditOperation = editOperation;
        
        final String theFilename1 = theFilename;
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editCommitted(theFilename1, row);
             
            }
        });
    }
    
    private void displayNoWritePermissionDialog() {
        alertUser(sRes.getString("error.RenameFileAlreadyExists"), -1, MJOptionPane.OK_OPTION);
    }
    
    /**
     * Paints without clearing the background first.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    void deleteSelectedFiles(boolean deletePermanently) {
        
        setWaitCursorOnEventThread(true);
        
        String currentDirectory = getCurrentDirectoryName();
        
        String itemName;
        File file;
        boolean result = false;
        int rows[], row;
        // 0 = yes, 100 = yes to all, 1 = no, 2 = cancel
        int response = 1;
        boolean deleteAll = false;
        rows = getSelectedRows();
        
        int len = rows.length;
        // Windows non-permanent delete sends all selected paths to the recycle bin on a separate
        // thread and returns before the flag reset and refresh below. Each path ends in '\0' and
        // the list ends in an extra '\0', the double-null list Windows shell file operations
        // expect.
        if (PlatformInfo.isWindows() && !deletePermanently && !MJUtilities.hasMultipleMonitors()) {
            StringBuffer multipleResultString = new StringBuffer();
            for (int i = 0; i < len; i++) {
                row = rows[i];
                
                multipleResultString.append(currentDirectory);
                if (!(multipleResultString.toString()).endsWith(sSeparator)) {
                    multipleResultString.append(sSeparator);
                }
                multipleResultString.append(getItemAt(row));         
                multipleResultString.append('\0');
                
                
                // Open models are closed before their files go to the recycle bin.
                if((getItemAt(row)).indexOf(".mdl")!= -1)  {
                	closeModelSystem(getItemAt(row));
                }
  
            }
            
            multipleResultString.append('\0');
            
            WindowsRecycleBin wrb = new WindowsRecycleBin(this, multipleResultString.toString());
            new Thread(wrb).start();
            return;
            
            
        } else if (len > 0) {
            
            for (int i = 0; i < len; i++) {
                // After Cancel, the remaining rows are skipped but the loop still runs to its end.
                // The flag is cleared after the loop.
                if (fCancelDelete) {
                    continue;
                }
                row = rows[i];
            
                itemName = getItemAt(row);
                file = new File(currentDirectory, itemName); 
                if (file.exists()) {
                    if (!deleteAll) {
                        fAlerting = true;
                        
                        Frame myFrame = getFrame();
                        
                        Object[] arg = new Object[1];
                        arg[0] = itemName;
                        
                        String message = MessageFormat.format(sRes.getString("dialog.Delete"), arg);
                        
                        String[] listOfButtons = new String[4];
                        
                        listOfButtons[0] = sRes.getString("dialog.Yes");
                        listOfButtons[1] = sRes.getString("dialog.YesToAll");
                        listOfButtons[2] = sRes.getString("dialog.No");
                        listOfButtons[3] = sRes.getString("dialog.Cancel");
                        
                        int delNow = MJOptionPane.showOptionDialog(myFrame, message,
                            sRes.getString("CurrentDirectory"), MJOptionPane.YES_NO_CANCEL_OPTION,
                            MJOptionPane.QUESTION_MESSAGE, null, listOfButtons, sRes.getString("dialog.Yes"));
                        
                        // Maps the dialog button index to the response codes above. A closed
                        // dialog (-1) counts as Cancel.
                        if (delNow == 0) {
                            response = 0;
                        } else if (delNow == 1) {
                            response = 100;
                        } else if (delNow == 2) {
                            response = 1;
                        } else {
                            response = 2;
                        }
                        
                        fAlerting = false;
                    }
                    
                    result = false;
                    // Deletes when Yes to All was given earlier, or the answer is Yes or Yes to
                    // All.
                    if ((deleteAll || response != 1) && response != 2) {
                        
                        // checks to see if file can be written to
                        if (file.canWrite()) { 
                            result = file.delete();
                        } else {
                            result = false;
                        }
                        
                        // fall back to deleting as a directory or as a read-only file
                        if (!result) {
                            if (file.isDirectory() && file.canWrite()) {
                                result = deleteDirectory(file);
                            } else {
                                result = deleteReadOnlyFile(file);
                            }
                        }
                    }
                    
                    // Models are closed and the listener told only after a successful delete.
                    if (result) {
                        // If the file is a Simulink model, close the system.
                        if(itemName.indexOf(".mdl")!= -1) {
                            closeModelSystem(itemName);
                        }
                        
                        if (sFileListener != null) {
                            sFileListener.fileDeleted(new FileEvent(this, 6, file.getAbsolutePath()));
                        }
                    }
                }
                
               
                if (response == 100) {
                    deleteAll = true;
                } else if (response == 2 || response == -1) {
                    fCancelDelete = true;
                } 
            
                 // Clears the wait cursor on every pass. It is set once before the loop.
                 setWaitCursorOnEventThread(false);
            }
        }
        
        fChangeAll = false;
        fCancelDelete = false;
        
        refreshDirectory(false, true);
    }
    
}

package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import javax.swing.SwingUtilities;

/**
 *
 * Contains a table view for the contents of a single directory.  Depending on flags,
 * will only display files with appropriate extensions.
 * Contains a comment display area that gets filled in with the comment
 * of the currently selected file.
 *
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner
{
    private static String sSeparator = System.getProperty("file.separator");

    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    private MJMenu fNewMenu;

    private FileListTable fFileTableView;

    // Text area for comment block display
    private MJTextArea fCommentDisplay; 
    private boolean fShowCommentBlock = false;

    // Flags to toggle which files in the current directory appear in file list table
    private boolean fShowMFiles = true; 
    private boolean fShowMexFiles = false; 
    private boolean fShowMatFiles = false;
    private boolean fShowMdlFiles = false;
    private boolean fShowFigFiles = false;
    private boolean fShowPFiles = false;
    private boolean fShowStateflowFiles = false;
    private boolean fShowRealtimeFiles = false; 
    private boolean fShowAllFiles = false; 
    private boolean fShowMatlabFiles = false;
    private boolean fShowDirectories = true;

    private boolean fSimulinkInstalled = false;
    private boolean fChangeAll = false;
    private boolean fCancelDelete = false;
    private WhosCallback fWhosCallback;

    private String fPathName = "";

    private Matlab fMatlab;

    private LoadNewDirectoryThread fLoadNewDirThread;

    private FileViewSortDecorator fSorter;

    private MJAbstractAction fOpenAction;
    private MJAbstractAction fSysOpenAction;
    private MJAbstractAction fNewDirAction; 
    private MJAbstractAction fNewModelAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fPasteFromKeys;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fRenameAction;
    private MJAbstractAction fHelpAction;
    private MJAbstractAction fImportAction;
    private MJAbstractAction fEditAsTextAction;
    private MJAbstractAction fRunAction;
    private MJAbstractAction fAddSelFoldersToPathAction;
    private MJAbstractAction fAddSelFoldersWithSubsToPathAction;


    /**
     * Static, so one listener receives the delete and selection events of every FileView.
     */
    private static SccFileListener sFileListener = null;

    private boolean fIsClipboardOwner = false;
    private static boolean sCutIsDone = true;

    // Callback used when executing winopen on Windows
    private class EvalPCSysOpenObserver implements CompletionObserver {
        public void completed(int reason, Object error){
            // Execution statuses 1 and 2 are reported as a failed open; the wait cursor is cleared
            // either way.
            if(Matlab.getExecutionStatus(reason) == 2 ||
                    Matlab.getExecutionStatus(reason) == 1)
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            setWaitCursorOnEventThread(false);
        }
    }

    // Callback used when executing unix() (needed on Mac OS)
    private class FevalMacSysOpenObserver implements CompletionObserver {
        public void completed(int result, Object output){
            // The unix call's first output holds the command status in element 0; anything but 0
            // is reported as a failed open.
            if(((double[])((Object[])output)[0])[0] != 0)
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            setWaitCursorOnEventThread(false);
        }
    }

    // Callback used when executing evals outside of Matlab event thread
    private class EvalObserver implements CompletionObserver {
        public void completed(int reason, Object error){
            setWaitCursorOnEventThread(false);
        }
    }

    // Runnable used by enableCommands
    private class EnableCommandsOnEventThread implements Runnable {
        public void run(){
            enableCommandsContinued();
        }
    }

    // Runnable used by enableEditCommands
    private class EnableEditCommandsOnEventThread implements Runnable {
        public void run(){
            enableEditCommandsContinued();
        }
    }

    // returns true if the file was deleted, false otherwise.
    private boolean deleteReadOnlyFile(File fileToBeDeleted) {
        boolean deletedFile = true; // flag to indicate that fileToBeDeleted was deleted or not
        int changeFileAttributeToReadWrite = 1;
        int selected;
        // The two flags persist across calls, so one answer can cover every read-only file in a
        // multi-file delete while they stay set.
        if(fChangeAll)
            selected = 0;
        else if(fCancelDelete)
            selected = 1;
        else
        {
            Object[] objs = new Object[1];
            objs[0] = fileToBeDeleted.getPath();
            // Answers from this prompt: 1 cancels this file, 2 or -1 says no and makes later files
            // answer as cancel without asking, 0 deletes this file only, and any other value also
            // sets fChangeAll so later files are deleted without asking.
            selected = alertUser(MessageFormat.format(sRes.getString("error.NoWritePermissionToDelete"), objs), 1,3);
        }
        if(selected == 1) //cancel
            deletedFile = false;
        else if (selected == 2 || selected == -1)//no
        {
            deletedFile = false;
            fCancelDelete = true;
        }
        else
        {    //yes
            if(selected != 0)// yes to all
                fChangeAll = true;
            // The attribute change is checked afterwards through canWrite, not through a return
            // value; if the file is still read-only, only the permission alert is shown and false
            // is returned.
            NativeJava.changeFileAttribute(fileToBeDeleted.getPath(), "w");
            // check the file is read-write or not now.
            if (fileToBeDeleted.canWrite()) {
                // has write permission can delete file.
                boolean isDirectory = false;
                int fileListSize = 0;
                if(fileToBeDeleted.isDirectory())
                {
                    String fileList[] = fileToBeDeleted.list();
                    fileListSize = fileList.length;
                    isDirectory = true;
                }
                // A non-empty directory has to be emptied first, so it goes through
                // deleteDirectory; a file or empty directory is removed directly and the listener
                // is told.
                if (isDirectory && fileListSize > 0) {
                    deletedFile = deleteDirectory(fileToBeDeleted);
                }
                else{
                    deletedFile = fileToBeDeleted.delete();
                    if(deletedFile && sFileListener != null)
                        sFileListener.fileDeleted(new FileEvent(this, 6, fileToBeDeleted.getAbsolutePath()));
                }
            } else
                changeFileAttributeToReadWrite = 0;

            if(!deletedFile)
                alertUser(MessageFormat.format(sRes.getString("error.CannotDeleteInUse"), fileToBeDeleted.getPath()), -1, 0);

            if (changeFileAttributeToReadWrite == 0 ) {
              Object[] objs = new Object[1];
              objs[0] = fileToBeDeleted.getPath();
              alertUser(MessageFormat.format(sRes.getString("error.NotAbleToChangePermission"),objs), -1, 0);
              deletedFile = false;
            }
        }
        return deletedFile;
    }

    // returns true if the directory contents were deleted, false otherwise
    private boolean deleteDirectory(File directoryToBeDeleted){
        String directoryAbsolutePath = directoryToBeDeleted.getPath();
        String fileList[] = directoryToBeDeleted.list();
        int fileListSize = fileList.length;
        boolean isFileDeleted = true;
        // only delete them if the directory is not empty
        if(fileListSize > 0 && directoryToBeDeleted.canWrite())
        {
            for(int j = 0; j < fileListSize; j++){
                File toBeDeletedFile = new File(directoryAbsolutePath, fileList[j]);
                if(toBeDeletedFile.exists() && toBeDeletedFile.canWrite()) {
                    // A plain delete is tried first; only on failure is the entry treated as a
                    // directory to empty or as a read-only file that needs the prompt.
                    if(!toBeDeletedFile.delete()){
                        //couldn't delete something might be directory has something that is not deleted
                        if(toBeDeletedFile.isDirectory())
                            deleteDirectory(toBeDeletedFile);
                        else{// should be a file
                            isFileDeleted = deleteReadOnlyFile(toBeDeletedFile);
                        }
                    }
                    else
                    {
                        if(sFileListener != null)
                            sFileListener.fileDeleted(new FileEvent(this, 6, toBeDeletedFile.getAbsolutePath()));
                    }
                }
                else if (toBeDeletedFile.exists() && !toBeDeletedFile.canWrite()){
                    // Entries without write permission go through the prompt path, which can set
                    // fChangeAll or fCancelDelete for the rest of the walk.
                    isFileDeleted = deleteReadOnlyFile(toBeDeletedFile);
                }
            }
            // now delete the directoryToBeDeleted itself
            if (isFileDeleted)
                directoryToBeDeleted.delete();
            return isFileDeleted;
        }
        // An empty or non-writable directory skips the walk; if it is not writable, the read-only
        // prompt decides.
        if (directoryToBeDeleted.canWrite())
            directoryToBeDeleted.delete();
        else
            isFileDeleted = deleteReadOnlyFile(directoryToBeDeleted);
        return isFileDeleted;
    }

    //**************************************************************
    //********************EVENT HANDLING INTERFACE******************
    //**************************************************************


    /**
     * Select all files.
     */
    void selectAllFiles()
    {
        // The editor is removed first so the selection change does not land on a cell that is
        // being edited.
        if (fFileTableView.isEditing())
            fFileTableView.removeEditor();

        if (fFileTableView.getRowCount() > 0) {
            // Model column 0 is mapped to its view index, so select-all still works after the
            // columns are reordered.
            int columnToSelect = fFileTableView.convertColumnIndexToView(0);
              fFileTableView.changeSelection(0,columnToSelect,false,false);
            // The second call extends the selection from row 0 to the last row.
            fFileTableView.changeSelection(fFileTableView.getRowCount() - 1, columnToSelect, false, true);
        }
    }

    //**************************************************************
    //********************PROTECTED CONFIGURATION HELPERS***********
    //**************************************************************

    /**
     * Get the full path of the displayed directory.
     *
     * @return String the name of the curent directory
     */
    public String getCurrentDirectoryName()
    {
        return fPathName;
    }

    /**
     * Determines if a file or directory should appear in the table.
     *
     * @param fileName The name of the file to add.
     * @param isDirectory True when processing a directory.
     * @return boolean Flag telling whether or not to add the file to the table.
     */
    private boolean shouldAddFile(String fileName, boolean isDirectory)
    {
        // The checks run in order and the first match wins; directories depend only on
        // fShowDirectories, and fShowAllFiles applies only to files.
        boolean isAddable = false; // default to false

        // If args are a directory and we want to show dirs, then it's OK
        if (isDirectory && fShowDirectories)
            isAddable = true;

        // if we want to show everything, it must be OK
        else if (fShowAllFiles && !isDirectory)
            isAddable = true;

        // if file is m file and we want to show m files then it's OK
        else if (MLFileUtils.isMFile(fileName) && (fShowMFiles || fShowMatlabFiles))
            isAddable = true;

        // if file is mat file and we want to show mat file then it's OK
        else if (MLFileUtils.isMatFile(fileName) && (fShowMatFiles || fShowMatlabFiles))
            isAddable = true;

        // if file is mdl file and we want to show mdl files then it's OK
        else if (MLFileUtils.isMdlFile(fileName) && (fShowMdlFiles || fShowMatlabFiles) )
            isAddable = true;

        // if file is fig file and we want to show FIG files then it's OK
        else if (MLFileUtils.isFigFile(fileName) && (fShowFigFiles || fShowMatlabFiles))
            isAddable = true;

        // if file is p file and we want to show P files then it's OK
        else if (MLFileUtils.isPFile(fileName) && (fShowPFiles || fShowMatlabFiles))
            isAddable = true;

        else if (MLFileUtils.isStateflowFile(fileName)&&
                ((fShowStateflowFiles || fShowMatlabFiles)))
          isAddable = true;

        else if (MLFileUtils.isRealtimeMatlabFile(fileName)&&
                ((fShowRealtimeFiles || fShowMatlabFiles))){
            isAddable = true;
        }
        // Realtime workshop files are only shown if all matlab files is not selected
        else if (MLFileUtils.isRealtimeExternalFile(fileName) && fShowRealtimeFiles && !fShowMatlabFiles){
            isAddable = true;
        }


        else if ((fShowMexFiles || fShowMatlabFiles) && MLFileUtils.isAMexFile(fileName))
            isAddable = true;

        return isAddable;
    }

    //**************************************************************
    //********************CALLBACK HELPERS**************************
    //**************************************************************
    /**
     * Call sysopen on all the selected files.
     */
    private void sysOpenSelectedFiles()
    {
        int selectedRows[] = getSelectedRows();
        String pathName = getCurrentDirectoryName();

        if (selectedRows.length > 0) {
            setWaitCursorOnEventThread(true);

            for(int i = 0; i < selectedRows.length; i++){
                String srcToStr = getItemAt(selectedRows[i]);
                // With an empty directory name, the separator goes after the item name instead, so
                // the result is just the item plus a separator; otherwise the directory gets one
                // trailing separator, once for the whole loop.
                if (pathName.equals(""))
                    srcToStr = srcToStr + sSeparator;
                else if (!pathName.endsWith(sSeparator))
                    pathName = pathName + sSeparator;

                String name = FileUtils.fromJavaPath(pathName + srcToStr);
                if (fileExists(srcToStr)  && fMatlab != null) {
                    if (PlatformInfo.isWindows()) {
                        StringBuffer evalString = new StringBuffer();
                        evalString.append("winopen('");
                        evalString.append(StringUtils.quoteSingleQuotes(name));
                        evalString.append("')");
                        fMatlab.eval(evalString.toString(), new EvalPCSysOpenObserver());
                        // On Windows only the first existing selected file is passed to winopen;
                        // the Mac branch goes on through every selected file.
                        break;
                    }
                    else if (PlatformInfo.isMacintosh()) {
                        StringBuffer evalString = new StringBuffer();
                        evalString.append("open '");
                        // escape single quotes for the shell
                        evalString.append(name.replace("'", "'\\''"));
                        evalString.append("'");
                        String[] args = {evalString.toString()};
                        fMatlab.feval("unix", args, 2, new FevalMacSysOpenObserver());
                    }
                }
            }
        }
    }

    /**
     * Open current selected list of files by either calling 'uiopen' function or changing directories.
     */
    private void openSelectedFiles()
    {
        int selectedRows[] = getSelectedRows();
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
        }
        String pathName = getCurrentDirectoryName();
        if (selectedRows.length > 0)
        {
            boolean installHourglass = false;
            setWaitCursorOnEventThread(true);
            String[] args = new String[2];

            boolean firstIndex = true;
            for(int i = 0; i < selectedRows.length; i++){
                String srcToStr = getItemAt(selectedRows[i]);
                if (pathName.equals(""))
                    srcToStr = srcToStr + sSeparator;
                else if (!pathName.endsWith(sSeparator))
                    pathName = pathName + sSeparator;

                args[0] = FileUtils.fromJavaPath(pathName + srcToStr);
                args[1] = "1";
                File f = new File(args[0]);

                if (fileExists(srcToStr)) {
                    if (f.isFile() && fMatlab != null) {
                        StringBuffer evalString = new StringBuffer();
                        if(MLFileUtils.isMatFile(args[0])){ 
                            evalString.append("load('");
                            evalString.append(StringUtils.quoteSingleQuotes(args[0]));
                            evalString.append("')");
                        }else{ 
                        evalString.append("uiopen('");
                        evalString.append(StringUtils.quoteSingleQuotes(args[0]));
                        evalString.append("',1)");
                        }

                        // Only the last selected file gets an observer, so the wait cursor is
                        // cleared once, after the final eval finishes.
                        if(i < selectedRows.length - 1) {
                            fMatlab.evalConsoleOutput(evalString.toString());
                        } else {
                            installHourglass = true;
                            fMatlab.evalConsoleOutput(evalString.toString(), new EvalObserver());
                        }
                    }
                    // A directory is entered only when it is the single selection; a Mac package
                    // is a directory but is opened with the shell below instead.
                    if (f.isDirectory() && selectedRows.length ==1 && firstIndex && !FileUtils.isANativeMacPackage(f)) {
                        // list() returning null means the directory cannot be read, so the alert
                        // is shown and the working directory is not changed.
                        if(f.list() == null){
                            alertUser(sRes.getString("error.CannotChangetoDirectory"), -1, 0);
                        }else{
                            MatlabPath.setCWD(args[0]);
                        }
                        setWaitCursorOnEventThread(false);
                        // installHourglass is true whenever something else has cleared, or will
                        // clear, the wait cursor; if nothing did, it is cleared after the loop.
                        installHourglass = true;
                    }
                    if(FileUtils.isANativeMacPackage(f)) {
                        StringBuffer evalString = new StringBuffer();
                        evalString.append("open '");
                        // escape single quotes for the shell
                        evalString.append(args[0].replace("'", "'\\''"));
                        evalString.append("'");
                        String[] unixArgs = {evalString.toString()};
                        fMatlab.feval("unix", unixArgs, 2, new FevalMacSysOpenObserver());
                        installHourglass = true;
                    }
                }
                firstIndex = false;
            }
            if(!installHourglass)
                setWaitCursorOnEventThread(false);
        }
    }

    private boolean fileExists(String aFilename) {
        boolean exists = true;
        // The name is resolved against the displayed directory; a missing file also raises an
        // alert, so callers need not alert again.
        File f = new File(getCurrentDirectoryName(), aFilename);
        if (!f.exists()) {
            Object[] args = new Object[1];
            args[0] = f.getAbsolutePath();
            alertUser(MessageFormat.format(sRes.getString("error.FileOrFolderDoesNotExist"), args), -1, 0);

            exists = false;
        }

        return exists;
    }

    private boolean isTableEditing()
    {
        // getEditingRow returns -1 when no cell is being edited.
        return (fFileTableView.getEditingRow() != -1);
    }

    /**
     * go up one directory level
     */
    public void goUpDir()
    {
        // The filename edit is stopped before the directory changes, while the table still shows
        // the rows it refers to.
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
        }
        MatlabPath.setCWD("..");
    }

    //**************************************************************
    //********************CALLBACK HELPERS**************************
    //**************************************************************
    /**
     * Make sure the comment block is accurately reflecting what is going on in the table.
     */
    private void updateCommentBlock()
    {
        if (fShowCommentBlock) {
            int selectedRow = getSelectedRow();
            if (selectedRow != -1) {
                String fullFileName = FileUtils.getLocalizedFilename(getCurrentDirectoryName() + sSeparator + getItemAt(selectedRow));
                String comment = getCommentBlock(fullFileName);
                // A null comment means the text is filled in later by fWhosCallback, so the old
                // text stays until then.
                if (comment != null) {
                    fCommentDisplay.setText(comment);
                }
            } else {
                fCommentDisplay.setText(sRes.getString("msg.SelecttoDisplay"));
            }
            // The caret is reset so the display scrolls back to the top of the new text.
            fCommentDisplay.setCaretPosition(0);
        }
    }

    /**
     * Get the comment text for the file or directory passed in.
     * For MAT-files the WHOS information is requested asynchronously and null is returned.
     * @param filename name (including path) of the file or directory
     * @return String comment for the specified file, or null
     */
    private String getCommentBlock(String filename)
    {
        if (filename == null)
            return null;
        File f = new File(filename);

        if (!f.exists()) {
            return null;
        }

        if (f.isDirectory() || MLFileUtils.isMFile(filename) || MLFileUtils.isMdlFile(filename)) {
            String fileInfo = null;
      int row = getRowContainingFileName(f.getName() );
      // Directories, M-files and model files read column 5 of the sorted table model for their
      // description.
      fileInfo = (String)fSorter.getValueAt(row,5);
      return fileInfo;
        }
        else if(MLFileUtils.isMatFile(filename)){
            if (fMatlab != null) {
                // MAT-file details come from an asynchronous whos call, so this method returns
                // null and the callback fills the display.
                fMatlab.eval(new StringBuffer().append("whos('-file','").append(StringUtils.quoteSingleQuotes(filename)).append("')").toString(), fWhosCallback);
            }
        return null;
        }else{
            return sRes.getString("msg.SelecttoDisplay");
        }

    }

    void enableCommands()
    {
        // Action state belongs to Swing, so a call from another thread is sent to the event
        // dispatch thread.
        if(SwingUtilities.isEventDispatchThread())
            enableCommandsContinued();
        else
            SwingUtilities.invokeLater(new EnableCommandsOnEventThread());
    }

    private void enableCommandsContinued()
    {
           int selectedRows[] = getSelectedRows();
        String selectedFileName = getSelectedItem();
        // The New menu stays disabled while a directory is still loading; New Folder does not.
        boolean loadingNewDirectory = fLoadNewDirThread != null && fLoadNewDirThread.isAlive();
        boolean enabled = !loadingNewDirectory;
        fNewMenu.setEnabled(enabled);
        fNewDirAction.setEnabled(true); //This is always true even when thread for loading directory is still running.
        fNewModelAction.setEnabled(fSimulinkInstalled);// This is dependent upon the installation of simulink.

        //Request the Edit Commands to be enabled.
        //This is independent of the thread running or not
        enableEditCommands();

        if (selectedRows.length != -1 && selectedFileName != null) {
        fOpenAction.setEnabled(true);

        if (fSysOpenAction != null) {
            fSysOpenAction.setEnabled(true);
        }

        fRenameAction.setEnabled(selectedRows.length==1);

            File selectedFile = new File(getCurrentDirectoryName(), selectedFileName);

        boolean isSelectionDir = selectedFile.isDirectory();

            fRunAction.setEnabled((selectedRows.length == 1 && !isSelectionDir) ? 
              MLFileUtils.isMatlabRunnableFile(selectedFileName) : false);

            fHelpAction.setEnabled(selectedRows.length == 1 && !isSelectionDir &&
              MLFileUtils.isMFile(selectedFileName));

            fImportAction.setEnabled(selectedRows.length==1 && !isSelectionDir);

        boolean anyDirsSelected = false;
            for(int i=0; i < selectedRows.length; i++){
                // Each selection is checked on disk, so a single directory in the selection turns
                // off Edit as Text and turns on the add-to-path actions.
                File f = new File(FileUtils.fromJavaPath(getCurrentDirectoryName()+"/"+
                                    getItemAt(selectedRows[i])));
                if(f.isDirectory())
                    anyDirsSelected = true;
            }

        fEditAsTextAction.setEnabled(!anyDirsSelected);

          //if no directories are selected the actions that applied to the
          //selected directories are set to false
            fAddSelFoldersToPathAction.setEnabled(anyDirsSelected);
            fAddSelFoldersWithSubsToPathAction.setEnabled(anyDirsSelected);
        }
        else {
            //if no item is selected then set all the commands that depend on
            //the selection of a item to be disabled
            fOpenAction.setEnabled(false);
        if (fSysOpenAction != null) {
          fSysOpenAction.setEnabled(false);
        }
        fRunAction.setEnabled(false);

        fHelpAction.setEnabled(false);
        fEditAsTextAction.setEnabled(false);
        fImportAction.setEnabled(false);
        fRenameAction.setEnabled(false);
        fDeleteAction.setEnabled(false);

        fAddSelFoldersToPathAction.setEnabled(false);
        fAddSelFoldersWithSubsToPathAction.setEnabled(false);
        }
        // Source control listeners are told about each selection change, after the actions are
        // updated.
        if(sFileListener != null)
        {
            sFileListener.fileSelectionChanged(new FileEvent(this, 7));
        }
    }

    void enableEditCommands()
    {
        if(SwingUtilities.isEventDispatchThread())
            enableEditCommandsContinued();
        else
            SwingUtilities.invokeLater(new EnableEditCommandsOnEventThread());
    }

    private void enableEditCommandsContinued()
    {
        String selectedFileName = getSelectedItem();

        // If this app is the clipboard owner and a cut happened, there is nothing to paste
        fPasteAction.setEnabled(fIsClipboardOwner && !sCutIsDone);
        fPasteFromKeys.setEnabled(fIsClipboardOwner && !sCutIsDone);

        // If another application owns the clipboard
        if (!fIsClipboardOwner) {
            // get the contents of the system clipboard;
            Transferable clipContents;
            try {
              clipContents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
              // When another application owns the clipboard, paste depends on whether its contents
              // offer a file list.
              fPasteAction.setEnabled(clipContents.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor));
              fPasteFromKeys.setEnabled(clipContents.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor));
            } catch (IllegalStateException ex) {
              // The system clipboard is down, so assume a good default
              fPasteAction.setEnabled(true);
            } catch (Exception ex){
              //don't propagate any other exception
            }
        }
        int selectedRows[] = getSelectedRows();
        // Copy, cut and delete are only disabled when no filenames are selected.
        if (selectedRows.length != -1 && selectedFileName != null) {
            fCopyAction.setEnabled(true);
            fCutAction.setEnabled(true);
            fDeleteAction.setEnabled(true);
        }
        else {
            fCutAction.setEnabled(false);
            fCopyAction.setEnabled(false);
            fDeleteAction.setEnabled(false);
        }
    }
}

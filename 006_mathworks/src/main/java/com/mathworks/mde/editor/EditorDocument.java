package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.editor.breakpoints.EditorBreakpoints;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.prefs.GeneralPrefsPanel;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

/**
 * The EditorDocument class encapsulates the file-related actions of a document
 * loaded into the editor.
 * The actions of interest are:
 * <ul>
 *      <li> load File
 *      <li> save File
 *      <li> save File As
 * </ul>
 */

public class EditorDocument {

    private class DialogCallback implements ReloadCallback {

        public boolean shouldReload() {
            // A dialog result of 0 means reload.
            final int returnVal
                    = DialogFactory.showReload(DialogFactory.getParentFrame(fEditorView),
                    fFile.getPath());
            return returnVal == 0;
        }

    }

    private static ResourceBundle sRes;
    /**
   * Each untitled document is given a unique number in case they want
   * to have multiple untitled documents open
   */
    private static int sUntitledNum = 1;

    /**
   * Unsaved files have a distinctive name.
   */
    private String fUntitledString;

    /**
   * EditorView window showing file contents.
   */
    private EditorView fEditorView;

    /**
   * File object for this document, is null for untitled files.
   */
    private File fFile;
    /**
   * Filename for this document, typically file.getName(), except if this is
   * untitled, then the fFile is null.
   */
    private String fFilename;
    /**
   * Pathname to fFilename.
   */
    private String fFullPathname;
    /**
   * EditorViewContainer that contains us, 1:1 relationship.
   */
    private EditorViewContainer fViewContainer;
    /**
   * Matlab object for path manipulations, etc.
   */
    private Matlab fMatlab;
    /**
   * Time of last update of fFile, used to test in ReloadFileIfChanged.
   */
    private long fLastModified;
    /**
   * File name used to implement AutoSave. If this member variable is null
   * then AutoSave is off or error occurred, e.g. unable to make directories.
   */
    private File fAutoSaveFile = null;
    /**
   * Keeps track of where Untitled TEs would store their autosave info.
   */
    private String fAutoSaveUntitledPath = null;
    /**
   * Flag indicating if the autosave mechanism has been initialized.
   * Until then, changes to the autosave options do not alter anything.
   */
    private boolean fAutoSaveInitialized = false;

    /**
   * Kind of save in progress.  It keeps fileSaveEvent from firing when
   * saveFile runs as part of a save as, and keeps dirty events from firing
   * during a save.
   */
    private int fSaveEventType = EVENTNULL;
    /**
     * EVENTNULL means no save is running. The other two mark a plain save or a save-as in
     * progress.
     */
    private static final int EVENTNULL = 0;
    private static final int EVENTSAVE = 1;
    private static final int EVENTSAVEAS = 2;

    /** Used to schedule save when debugging has stopped. */
    private ActionListener fDebugListener;
    private boolean fSaveAfterExit = false;
    /**
     * Slot 0 holds the onSaved callback and slot 1 the onFailed callback of a save postponed by
     * debugging. Both are cleared once the save is replayed.
     */
    private Runnable[] fPendingSaveRunnables = new Runnable[2];

    private EventListenerList fEventListenerList = null;
    private UndoManagerListener fUndoManagerListener;

    private boolean fSaveAsUnderway = false;

    static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";

    /**
   * EditorDocument constructor.
   * @param container the container holding this document
   * @param matlab the Matlab component from the bean
   * @param filename the name of the file or null to create an untitled file
   */
    EditorDocument(EditorViewContainer container, Matlab matlab, String filename) throws IOException {
        // The static bundle is reassigned from EditorApplication on every construction.
        sRes = EditorApplication.getSRes();

    	//  saved container, and setup filename, pathname
        if (PlatformInfo.getAppearance() == 1) {
            fUntitledString = sRes.getString("name.untitled.pc");
        } else {
            fUntitledString = sRes.getString("name.untitled.unix");
        }

        fViewContainer = container;
    
        // Untitled documents are numbered from a static counter that only increases. The first is
        // named with the bare untitled string, the second gets a 2 appended, and so on.
        if (filename == null) {
            final String untitledName;
            if (sUntitledNum == 1) {
                untitledName = fUntitledString;
            } else {
                untitledName = fUntitledString + sUntitledNum;
            }
            setFilenameAndPathname(untitledName, untitledName);
            if (!EditorApplication.isStandalone()) {
                // When used as part of the MATLAB Application, keep track of CWD on creation of untitled docs.
                fAutoSaveUntitledPath = MatlabPath.getCWD();
            }
            sUntitledNum++;
        } else {
            fFile = new File(filename);
            setFilenameAndPathname(fFile);
            setTimeLastModified();
        }
    
        fUndoManagerListener = new UndoManagerListener() {

            public void undoabilityChanged(boolean undoable) { };

            public void redoabilityChanged(boolean redoable) { };

            // Runs whenever the text pane's dirty state flips. It relies on fEditorView, which is
            // assigned further down this constructor. The isBuffer guard prevents the fFile
            // dereference for untitled documents.
            public void dirtyStateChanged(boolean newDirty) {
                // When an M-file on disk becomes clean, the cached function path is cleared so
                // MATLAB picks up the saved contents.
                if (Matlab.isMatlabAvailable() && !newDirty && !isBuffer() && isMFile(fFile.getName())) {
                    MatlabPath.clearFunctionFullPath(MFilePathUtil.getFullPathname(fFile.getPath()));
                }
                fViewContainer.dirtyStatusChanged(newDirty);
                fEditorView.fileDirtied(newDirty);
      
                // Dirty changes made while saving do not fire a separate event.
                if ((fSaveEventType != EVENTSAVE) && (fSaveEventType != EVENTSAVEAS)) {
                    fileDirtyEvent();
                }
            }
        
        };
    
        fEditorView = new EditorView(this, matlab);
        fMatlab = matlab;
    
        fDebugListener = new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                // When debugging stops and a save was postponed by writeFile, replay it on the EDT
                // with the parked callbacks. The flag is cleared first so the replayed save can
                // postpone itself again if needed.
                if (ae.getActionCommand().equals("DebugStateChanged") && !EditorApplication.getInDebugMode()) {
                    if (fSaveAfterExit) {
                        fSaveAfterExit = false;
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                final Runnable onSaved = fPendingSaveRunnables[0];
                                final Runnable onFailed = fPendingSaveRunnables[1];
                                fPendingSaveRunnables[0] = null;
                                fPendingSaveRunnables[1] = null;
                                saveFileAsync(onSaved, onFailed);
                            }
                        });
                    }
                }
            }
        };
        EditorApplication.addDebugStateListener(fDebugListener);

        createActionObservers();

        setInitialCommandStates();
    
    }

    /**
   * Private constructor that creates an untitled document without a Matlab component.
   */
    private EditorDocument(EditorViewContainer container) throws IOException {
        this(container, null, null);
    }

    private void createActionObservers() {
        final Observer o = new Observer() {
                public void update(final Observable observable,
                                   final Object arg) {
                    // One observer serves both commands and tells them apart by the integer action
                    // id it receives.
                    final int intValue = ((Integer) arg).intValue();
                    if (intValue == EditorAction.SAVE.getId()) {
                        saveFileAsync(null, null);
                    } else if (intValue == EditorAction.SAVE_AS.getId()) {
                        saveFileAsAsync(null, null);
                    }
                }
            };
        getActionManager().setSaveObserver(o);
        getActionManager().setSaveAsObserver(o);
    }

    // Gives access to the ActionManager from this ViewContainer.
    ActionManager getActionManager() {
        return fViewContainer.getActionManager();
    }

    void cleanup() {
        // The debug listener is removed first so a postponed save cannot run on a torn-down
        // document. The close event must fire before fViewContainer is cleared, because
        // IDEEditor.fileCloseEvent receives it.
        EditorApplication.removeDebugStateListener(fDebugListener);
        fileCloseEvent();
        if (fEditorView != null) {
            fEditorView.cleanup();
            fEditorView = null;
        }
        fViewContainer = null;
    }

    void addFileListener(FileListener listener) {
        if (fEventListenerList == null) {
            fEventListenerList = new EventListenerList();
        }
        fEventListenerList.add(FileListener.class, listener);
    }

    void removeFileListener(FileListener listener) {
        if (fEventListenerList != null && listener != null) {
            fEventListenerList.remove(FileListener.class, listener);
        }
        if (fEventListenerList != null
            && fEventListenerList.getListenerCount() == 0) {
            // The list is dropped once empty, so fireActionPerformed returns without walking it.
            fEventListenerList = null;
        }
    }

    // File event ids: 1 opened, 2 closed, 3 changed, 4 saved, 5 renamed.
    void fileOpenEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 1, getPathname(), false));
        }
    }

    void fileCloseEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 2, getPathname(), isDirty()));
        }

        IDEEditor.fileCloseEvent(fViewContainer);
    }

    private void fileSaveEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 4, getPathname(), false));
        }
    }

    void fileSaveAsEvent(final String oldfullPath) {
        // Here both the old and new path names are set,
        // ensure fileSaveAsEvent executed if we're a file
        if (!isBuffer()) {
            // Id 5 carries the old path as the filename and the current path as the new name.
            final FileEvent e = new FileEvent(this,
                                              5,
                                              oldfullPath,
                                              false,
                                              getPathname());
            fireActionPerformed(e);
        }
    }

    private void fileDirtyEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 3, getPathname(), isDirty()));
        }
    }


    /*
     * ----------------------------------------------------------------------
     * Event Handling Code
     * ----------------------------------------------------------------------
     */
    private void debugFileActionPerformed(final FileEvent e) {
        System.out.println("---- fireActionPerformed");
        System.out.println("id=" + e.getId() + ", filename=" + e.getFilename() +
                           ", dirtystatus=" + e.dirtyStatus() +
                           ", new name=" + e.getNewname());
        System.out.println(isBuffer() ? "no file" : fFile.getPath());
        if (fEventListenerList == null) {
            System.out.println("fEventListenerList is null in fireActionPerformed");
        }
        System.out.println("\n");
    }

    private void fireActionPerformed(final FileEvent e) {
        if (fEventListenerList != null) {
            if (!isBuffer()) {
                final Object[] listeners = fEventListenerList.getListenerList();
                // EventListenerList stores class/listener pairs in a flat array. Walking backwards
                // in steps of two notifies the most recently added listener first.
                for (int i = listeners.length-2; i >= 0; i-=2) {
                    if (listeners[i] == FileListener.class) {
                        final FileListener listener = (FileListener)listeners[i+1];
                        switch (e.getId()) {
                        case 1:
                            listener.fileOpened(e);
                            break;
                        case 2:
                            listener.fileClosed(e);
                            break;
                        case 4:
                            listener.fileSaved(e);
                            break;
                        case 3:
                            listener.fileChanged(e);
                            break;
                        case 5:
                            listener.fileRenamed(e);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
   * Return the Desktop parent currently associated with this document.
   * @return Desktop parent
   */
    Component getDesktopClient() {
        return fViewContainer;
    }

    /**
   * Return the Filename associated with this document.
   * @return String containing filename
   */
    public String getFilename() {
        return fFilename;
    }

    /**
   * Return the full pathname associated with this document.
   * @return String containing full pathname
   */
    String getPathname() {
        return fFullPathname;
    }

    /**
   * Save this files contents to an already created file.
   * @return  true if saved successfully
   */
    boolean saveFile() {
        boolean rcode = false;

        if (isBuffer()) {
            // An untitled document has no file, so save becomes save-as. The type is reset
            // afterwards even if no event fired.
            fSaveEventType = EVENTSAVEAS;
            rcode = saveFileAs();
            fSaveEventType = EVENTNULL;
        } else if (isFileReadOnly()) {
            fSaveEventType = EVENTSAVE;
            rcode = saveReadOnly();
            fSaveEventType = EVENTNULL;
        } else {
            // Only claim the event type when no save is in progress, so a save-as that wraps this
            // call keeps EVENTSAVEAS and its rename event is not doubled by a saved event.
            if (fSaveEventType == EVENTNULL) {
                fSaveEventType = EVENTSAVE;
            }
            try {
                rcode = writeFile(false);
                if (rcode && (fSaveEventType == EVENTSAVE)) {
                    fileSaveEvent();
                }
            } finally {
                fSaveEventType = EVENTNULL;
            }
        }
        return rcode;
    }

    void saveFileAsync(final Runnable onSaved, final Runnable onFailed) {
        boolean result = false;

        if (isBuffer()) {
            saveFileAsAsync(onSaved, onFailed);
        } else if (isFileReadOnly()) {
            saveReadOnlyAsync(onSaved, onFailed);
        } else {
            if (fSaveEventType == EVENTNULL) {
                fSaveEventType = EVENTSAVE;
            }
            try {
                result = writeFile(false);
                if (result && (fSaveEventType == EVENTSAVE)) {
                    fileSaveEvent();
                }
            } finally {
                if (result) {
                    executePostSaveAction(onSaved);
                } else {
                    // writeFile returns false both on real failure and when the save was postponed
                    // until debugging ends. In the postponed case the callbacks are parked and
                    // fDebugListener replays the save later. Calling onFailed here would report a
                    // failure too early.
                    if (!fSaveAfterExit) {
                        executePostSaveAction(onFailed);
                    } else {
                        fPendingSaveRunnables[0] = onSaved;
                        fPendingSaveRunnables[1] = onFailed;
                    }
                }
                fSaveEventType = EVENTNULL;
            }
        }
    }

    // Executes the given action on the event dispatch thread (EDT).
    private static void executePostSaveAction(final Runnable action) {
        // Null callbacks are ignored, so callers may pass null for outcomes they do not care
        // about.
        if (action != null) {
            MJUtilities.runOnEventDispatchThread(action);
        }
    }

    /**
   * Prompt user for filename to save file under and save this files contents.
   * @return  true if saved successfully
   */
    boolean saveFileAs() {
        final String oldFullPath = getPathname();
        final String defaultFilename = getDefaultFilename();
        final String defaultCurrentDir = getDefaultCurrentDir();
    
        final MJFileChooser fileChooser = new MJFileChooser( defaultCurrentDir );
        if (isMFile(defaultFilename)) {
            fileChooser.setFileFilter(FileExtensionFilter.getMFileFilter());
        }
        fileChooser.setShowOverwriteDialog( true );
        fileChooser.setSelectedFile( new File( defaultCurrentDir, 
                                               defaultFilename ) );
        fileChooser.setDialogTitle(sRes.getString("title.Savefileas"));
        fileChooser.setApproveListener(new MJFileChooser.ApproveListener() {
                public boolean approveSelection() {
                    final File canonicalFile = convertToCanonicalFile(fileChooser.getSelectedFile());

                    if (canonicalFile != null) {
                        final String canonicalPath = canonicalFile.getPath();
                        // complain if user didn't specify a .suffix
                        if ((!canonicalPath.equals(oldFullPath))
                            && (canonicalFile.getName().indexOf(".") == -1)) {
                            
                            int dialogReturnValue = 0;
                            
                            if (PlatformInfo.getPlatform() == 2) {
                                dialogReturnValue = DialogFactory.showAddMToFilename(
                                                         DialogFactory.getParentFrame(fEditorView));
                            }
                            if (dialogReturnValue == 0) {
                                final String newPath = canonicalPath + ".m";
                                fileChooser.setSelectedFile(new File(newPath));
                            }
                            
                        }
                        return true;
                    } else {
                        // there wasn't a filename, lose...
                        DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                                       sRes.getString("msg.SpecifyFilename"));
                        // Returning false keeps the chooser open so the user can enter a name.
                        return false;
                    }
                }
            });
        final int returnVal = fileChooser.showSaveDialog(DialogFactory.getParentFrame(fEditorView));
        // The approve listener is removed once the dialog returns, so the chooser no longer holds
        // this document.
        fileChooser.setApproveListener(null);
        // 0: the user approved a file
        if (returnVal == 0) {
            // The selection is read again because the approve listener may have appended ".m".
            return finishSaveAs(convertToCanonicalFile(fileChooser.getSelectedFile()), oldFullPath, false, null, null);
        } else {               // user canceled - don't do anything
            return false;
        }
    }
    private boolean finishSaveAs(final File canonicalFile, final String oldFullPath, final boolean async, final Runnable onSaved, final Runnable onFailed) 
    {

        // If this is a new file to be added to the toolbox, and toolbox
        // caching is "turn on" at a level that gets in the way then
        // warn the user and put up a dialog

        if (EditorApplication.isStandalone() 
            && (!FileUtils.fileExists(canonicalFile))) {
            Prefs.load();
            if (! FileUtils.fileExists(canonicalFile)) {
                if (GeneralPrefsPanel.getToolboxCacheLevel() != 0) {

                    String toolboxDir = EditorApplication.matlabRoot();
                    if (toolboxDir != null) {
                        boolean inToolboxDir = false;
                        boolean dirMgrChange = false;
                        toolboxDir += File.separator + "toolbox";
                        final File toolboxFile = new File(toolboxDir);
                        toolboxDir += File.separator + "local";
                        final File toolboxLocalFile = new File(toolboxDir);
                        File parentDir = canonicalFile.getParentFile();
                        if ((parentDir != null)&&(toolboxFile.equals(parentDir))) {
                            inToolboxDir = true;
                        }
                        // Walk up the parents of the new file. Under toolbox/local nothing is
                        // asked. Anywhere deeper under toolbox the caching dialog appears. A file
                        // placed directly in toolbox sets inToolboxDir before the loop, so no
                        // dialog is shown. For example, with root /ml, /ml/toolbox/foo/bar.m asks,
                        // while /ml/toolbox/local/x.m and /ml/toolbox/x.m do not.
                        while (!inToolboxDir && parentDir != null) {
                            if (parentDir.equals(toolboxLocalFile)) {
                                inToolboxDir = true;
                            } else if (parentDir.equals(toolboxFile)) {
                                inToolboxDir = true;
                                dirMgrChange = true;
                            } else {
                                parentDir = parentDir.getParentFile();
                            }
                        }
                        if (dirMgrChange) {
                            // Answer 1 abandons the save-as before any state has changed, so no
                            // restore is needed.
                            if (DialogFactory.showToolboxCaching(
                                                                 DialogFactory.getParentFrame(fEditorView)) == 1) {
                                if (async) {
                                    executePostSaveAction(onFailed);
                                }
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // Snapshot of the identity used to restore this document when the save-as fails, is
        // rejected by the view, or throws.
        final File tempFile = fFile;    // copy for restore
        final String tempFilename = getFilename();
        final String tempPathname = getPathname();
        final boolean wasDirty = isDirty();
        final boolean wasMFileOrUntitled = isMFileOrUntitled();
        boolean saveSucceeded = false;
    
        try {
    
            // if user resaves, then just do save!
            if (canonicalFile.equals(fFile)) {
                if (!async) {
                    return saveFile();
                } else {
                    // no return value, but if the save succeeds, we will trigger onSaved, otherwise onFailed
                    saveFileAsync(onSaved, onFailed);
                    return false;
                }
            }
        
            // Saving over a file held in the breakpoint file set is refused with the already-open
            // message, and onFailed runs in the async case.
            final Iterator i = EditorBreakpoints.getInstance().getFiles().iterator();
            while (i.hasNext()) {
            
                if (canonicalFile.equals((File)i.next())) {
                    DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                                   sRes.getString("msg.FileAlreadyOpen"));
                    if (async) {
                        executePostSaveAction(onFailed);
                    }
                    return false;
                }
            }
        
            // trigger the saveAsStarted BEFORE we change fFile
            saveAsStarted();
        
            fFile = canonicalFile;
            // Setting EVENTSAVEAS before the save keeps saveFile from firing its own saved event,
            // because saveFile only switches to EVENTSAVE when the type is still EVENTNULL.
            // Listeners get the renamed event from fileSaveAsEvent instead.
            fSaveEventType = EVENTSAVEAS;
    
            try {
                if (!async) {
                    saveSucceeded = saveFile();
                } else {
                    // check if the file is read-only, and if so, give a synchronous dialog
                    // regardless of the async parameter
                    if (!isFileReadOnly()) {
                        saveSucceeded =  writeFile(false);
                    } else {
                        if (DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView),
                                                                fFile.getPath(), false) == 0) {
                            NativeJava.changeFileAttribute(FileUtils.absolutePathname(fFile.getPath()), "w");
                            if (fFile.canWrite()) {
                                saveSucceeded = writeFile(false);
                            } else {
                                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                                               sRes.getString("msg.Nowriteaccess"));
                                saveSucceeded = false;
                            }
                        } else {
                            saveSucceeded = false;
                        }
                    }
                }
            } finally {
                fSaveEventType = EVENTNULL;
            }
        
            if (saveSucceeded) {
                // give the EditorView a chance to perform any necessary book-keeping
                setFilenameAndPathname(fFile);
                // The view may decline to show the new file. In that case the document returns to
                // its old file and name, and the undo marker is reset if it was dirty.
                if (fEditorView.saveAsSucceeded(wasMFileOrUntitled, tempFile, fFile, fViewContainer)) {
                    // get here only if we want user to see the new file,
                    // (e.g. not hidden function in P-file, etc)
                    EditorMRUFiles.addItem(FileUtils.absolutePathname(fFile.getPath()));
                    // notify ViewContainer, that both this TE, and the Container name should change
                    fViewContainer.fileNameChange();
                    // this sends fileRenamedEvent as well if current file is not Untitled
                    fileSaveAsEvent(oldFullPath);
                    saveAsEnded(false);
                } else {
                    // set undo mark back
                    if (wasDirty) {
                        // if dirty, then some things might have happened,
                        // so clean them up
                        fEditorView.getSyntaxTextPane().setUndoDirtyMarker();
                    }
                    // Restoring fFile keeps later comparisons against tempFile, and isBuffer(),
                    // correct. An untitled document gets back its saved untitled name because it
                    // has no File to derive it from.
                    fFile = tempFile; // restore so tempFile subsequently can be properly compared
                    if (!isBuffer()) {
                        setFilenameAndPathname(fFile);
                    } else {
                        setFilenameAndPathname(tempFilename,tempPathname);
                    }
                    saveAsEnded(true);
                }
            } else {
                // Names and paths are only updated after a successful write, so restoring fFile
                // alone is enough here.
                fFile = tempFile; // restore so tempFile subsequently can be properly compared
                // the filename etc. was not changed yet, that happens only on success
                saveSucceeded = false;
                saveAsEnded(true);
            }
        } catch (Exception e) {
            saveSucceeded = false;
            fSaveEventType = EVENTNULL;
        
            // don't know much about what went wrong
            final Object args[] = {e.getMessage()};
            String msg = MessageFormat.format(sRes.getString("error.genericwritingfile"), args);
            DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), msg);
            
            // restore the original file, filename and pathname
            // and then notify the ViewContainer (to set title text, etc..)
        
            fFile = tempFile;
            
            if (!isBuffer()) {
                setFilenameAndPathname(fFile);
            } else {
                setFilenameAndPathname(tempFilename,tempPathname);
            }

            // clean up UI when we're done
            saveAsEnded(true);
            // notify ViewContainer, that both this TE, and the Container name should change
            fViewContainer.fileNameChange();
        }
    
        // Report the outcome to the caller of the async case.
        if (async) {
            final Runnable executable = (saveSucceeded) ? onSaved : onFailed;
            executePostSaveAction(executable);
        }
        return saveSucceeded;
    }
    private void saveAsStarted() {
        fSaveAsUnderway = true;
        fEditorView.saveAsStarted();
    }
    private void saveAsEnded(final boolean bFinish) {
        if (bFinish) {
            fEditorView.saveAsFailed();
        }
        fSaveAsUnderway = false;
    }
    private void saveFileAsAsync(final Runnable onSaved, final Runnable onFailed) {
        final String oldFullPath = getPathname();
        final String defaultFilename = getDefaultFilename();
        final String defaultCurrentDir = getDefaultCurrentDir();
    
        final MJFileChooserPerPlatform platform = new MJFileChooserPerPlatform(defaultCurrentDir);
        if (isMFile(defaultFilename)) {
            platform.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
        }
        platform.setSelectedFile(new File(defaultCurrentDir, defaultFilename));
        platform.setDialogTitle(sRes.getString("title.Savefileas"));
        fEditorView.bringForward();
        platform.showSaveDialog(DialogFactory.getParentFrame(fEditorView), new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    final MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform)e.getSource();
                    // if the user approved a file, then do the save as
                    if (chooser.getState() == 0
                        && chooser.getSelectedFile() != null) {
                        // we must run the file action after the modal dialog is completely gone.
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    finishSaveAs(convertToCanonicalFile(chooser.getSelectedFile()), oldFullPath, true, onSaved, onFailed);
                                }
                            });
                    } else {
                        executePostSaveAction(onFailed);
                    }
                }
            });
    }

    private String getDefaultFilename() {
        final String defaultFilename;
        if (isBuffer()) {
            // Use the first function name as the file name, optionally
            // with a .m extension.  If there is no first function name
            // use the first class name instead.
            String firstFunctionName = fEditorView.getFirstFunctionName();
            if (firstFunctionName == null || firstFunctionName.length() == 0) {
                firstFunctionName = fEditorView.getFirstClassName();
            }
    
            // For untitled documents the suggested name comes from the first function, else the
            // first class. For example, "Untitled" with function foo suggests "foo.m", and with
            // neither it suggests "Untitled.m". Names with another extension are kept as they are.
            if (fFilename.indexOf('.') == -1) {
                if (firstFunctionName == null || firstFunctionName.length() == 0) {
                    defaultFilename = fFilename + ".m";
                } else {
                    defaultFilename = firstFunctionName + ".m";
                }
            } else {
                if (fFilename.endsWith(".m")) {
                    if (firstFunctionName == null || firstFunctionName.length() == 0) {
                        defaultFilename = fFilename;
                    } else {
                        defaultFilename = firstFunctionName + ".m";
                    }
                } else {
                    defaultFilename = fFilename;
                }
            }
        } else {
            defaultFilename = fFilename;
        }
        return defaultFilename;
    }

    private String getDefaultCurrentDir() {
        String defaultCurrentDir = MatlabPath.getCWD();
        if (!isBuffer()) {
            // The directory is the full path up to the last occurrence of the file name, for
            // example /a/b/foo.m with foo.m gives /a/b/. Untitled documents fall back to the
            // current directory.
            final int index = fFullPathname.lastIndexOf(fFilename);
            final String pathname = fFullPathname.substring(0,index);
            if (pathname != null && pathname.length() > 0) {
                defaultCurrentDir = pathname;
            }
        }
        return defaultCurrentDir;
    }

    /**
   * Handle when a user selects save on a read-only file
   * @return  true if saved successfully
   */
    boolean saveReadOnly() {
        boolean rcode = false;
        final int option = DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView), fFile.getPath(), true);
    
        // Option 3 switches to save-as and option 0 makes the file writable and saves. Any other
        // option returns false.
        if (option == 3) {
            // save as was pressed
            rcode = saveFileAs();
        } else if (option == 0) {
            // overwrite was pressed
            NativeJava.changeFileAttribute(FileUtils.absolutePathname(fFile.getPath()), "w");
            // The attribute change may not take effect, so writability is checked again before
            // saving.
            if (fFile.canWrite()) {
                rcode = saveFile();
            } else {
                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), sRes.getString("msg.Nowriteaccess"));
                rcode = false;
            }
        }
        return rcode;
    }
    void saveReadOnlyAsync(final Runnable onSaved, final Runnable onFailed) {
        fEditorView.bringForward();
        final int option = DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView), fFile.getPath(), true);
    
        if (option == 3) {
            // save as was pressed
            saveFileAsAsync(onSaved, onFailed);
        } else if (option == 0) {
            // overwrite was pressed
            NativeJava.changeFileAttribute(fFile.getPath(), "w");
            if (fFile.canWrite()) {
                saveFileAsync(onSaved, onFailed);
            } else {
                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), sRes.getString("msg.Nowriteaccess"));
                executePostSaveAction(onFailed);
            }
        } else {
            // Any option other than save-as or overwrite reports failure through onFailed.
            executePostSaveAction(onFailed);
        }
    }

    UndoManagerListener getUndoManagerListener() {
        return fUndoManagerListener;
    }

    /**
     * Callers only reach this for documents backed by a file, because fFile is dereferenced.
     * MATLAB is notified of the path change and its cached function is cleared before the view
     * rereads the file.
     */
    private void doReload() {
        if (Matlab.isMatlabAvailable() 
            && isMFileOrUntitled()) {
            MatlabPath.callFSChange(MFilePathUtil.getFullPathname(fFile.getPath()),true);
            MatlabPath.clearFunctionFullPath(MFilePathUtil.getFullPathname(fFile.getPath()));
        }
        fEditorView.reloadFile(fViewContainer);
    }

    /**
   * Reload the file from disk without prompting.
   */
    void reloadFileIfChangedNoPrompt() {
        // don't do anything for buffers
        // only act if file actually exists
        if (!isBuffer() && FileUtils.fileExists(fFile)) {
            setTimeLastModified();
            if (SwingUtilities.isEventDispatchThread()) {
                doReload();
            } else {
                IDEEditor.queueSynchronousEvent(new IDEEditor.SynchronousEvent() {
                        public void dispatchAction() {
                            doReload();
                        }
                    });
            }
        }
    }

    void reloadFileIfChanged(final boolean async) {
        reloadFileIfChanged(async, new DialogCallback());
    }

    private void reloadFileIfChanged(final boolean async, final ReloadCallback callback) {
        final Runnable onInEDT = new Runnable() {
                public void run() {
                    // ignore requests while save as underway
                    if (fSaveAsUnderway) {
                        return;
                    }
                
                    // don't do anything for buffers
                    // only act if file actually exists
                    if (isBuffer() || !FileUtils.fileExists(fFile)) {
                        return;
                    }
                
                    // have to set the current time here,
                    // since if not we wouldn't notice if the file is deleted / re-created
                    // it also prevents us from repeatedly checking, without differing,
                    // if we choose No in reload dialog

                    // Also, test that mtimes are different by checking
                    // whether differ by more than 1 second
                    if (Math.abs(fFile.lastModified() - fLastModified) > 1000) {
                        setTimeLastModified();
                    
                        // if file is dirty, then query
                        if (!isDirty() && EditorOptions.isAutoReloadFilesFromDisc()
                            || callback.shouldReload()) {
                            doReload();
                        } else {
                            // set undo mark back
                            fEditorView.getSyntaxTextPane().setUndoDirtyMarker();
                        }
                    }
                }
            };
        if (async) {
            SwingUtilities.invokeLater(onInEDT);
        } else {
            onInEDT.run();
        }
    }

    private void setTimeLastModified() {
        fLastModified = fFile.lastModified();
    }

    // Private method which handles writing for both AutoSave
    // and normal saves.  The doAutoSave parameter allows
    // this method to behave differently than a normal save where needed.
    private boolean writeFile(final boolean doAutoSave) {
        File attachedFile = null;
        boolean isValid = true;
        boolean isDirtyFile = isDirty();
        boolean fileExisted = false;
    
        if (!doAutoSave && EditorApplication.getInDebugMode() && !isBuffer()
            && !EditorApplication.getParentDesktop().isAttemptingClose()) {
            // Query whether the file currently is on the execution stack.
            // If it is, the save is postponed until debugging has ended.
            final String functionPath = FileUtils.absolutePathname(fFile.getPath());
            // Whether the user agrees or not, the write is abandoned here. Agreeing sets
            // fSaveAfterExit and asks debugging to exit, and the debug listener then reruns the
            // save.
            if (fViewContainer.isFunctionOnStack(functionPath)) {
                if (DialogFactory.showSaveWhileDebug(DialogFactory.getParentFrame(fEditorView),  fFile.getName()) == 0) {
                    fSaveAfterExit = true;
                    EditorViewContainer.doExit();
                }
                
                // modal dialog is put up, so we can't continue
                return false;
            }
        }
        try {
            if (!doAutoSave) {
       
                // Check before we write the file, in case
                // the file doesn't exist before we try to write it
                fileExisted = FileUtils.fileExists(fFile);

                // NOT AutoSave
                boolean saveTermination = EditorOptions.isAutoTerminateLastLine();
          
                // Skip adding a terminator if the text already ends with one.
                final int textLength = fEditorView.getSyntaxTextPane().getLength();
                final String terminatorString = fEditorView.getSyntaxTextPane().getTerminator();
    
                // The length guard keeps the tail comparison from reading a negative offset in
                // text shorter than the terminator. If the text already ends with the terminator,
                // nothing is appended.
                if (saveTermination && textLength >= terminatorString.length()) {
                    try {
                        if (fEditorView.getSyntaxTextPane().getText(textLength-terminatorString.length(),
                                                                    terminatorString.length()).equals(terminatorString)) {
                            saveTermination = false;
                        }
                    } catch(BadLocationException e) {
                        e.printStackTrace();
                    }
                }
                if (saveTermination) {
          
                    // save original caret position
                    try {
                        final int originalDot  = fEditorView.getSyntaxTextPane().getSelectionDot();
                        final int originalMark = fEditorView.getSyntaxTextPane().getSelectionMark();
      
                        // append the terminator, then set the selection back to its original location
                        fEditorView.getSyntaxTextPane().insert(textLength,
                                                               terminatorString);

                        if (fEditorView.getSyntaxTextPane().getSelectionDot() != originalDot) {
                            fEditorView.getSyntaxTextPane().getCaret().setDot(originalMark);
                            if (originalDot != originalMark) {
                                fEditorView.getSyntaxTextPane().getCaret().moveDot(originalDot);
                            }
                        }

                        // determine if the state is now dirty, or not
                        isDirtyFile = isDirty();

                    } catch(BadLocationException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (doAutoSave) {
                attachedFile = fAutoSaveFile;
            } else {
                attachedFile = fFile;
            }
            fEditorView.getSyntaxTextPane().write(attachedFile);
            // Reset the file type so that the platform checks the file content again.
            MLFileUtils.resetFileType(attachedFile);
        } catch (IOException e) {
            isValid = false;
            // Only a missing or unwritable target (FileNotFoundException) is reported in a dialog,
            // and never for autosave. Other IO errors only go to the stack trace.
            if (e instanceof FileNotFoundException) {
                if (fEditorView != null) {
                    if (!doAutoSave) {
                        final Object args[] = {e.getMessage()};
                        String msg = MessageFormat.format(sRes.getString("error.writingfile"), args);
                        DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), msg);
                    }
                } else {
                    e.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        }
    
        if (isValid && !doAutoSave) {

            // The timestamp is refreshed after our own write so reloadFileIfChanged does not
            // mistake it for an external change.
            setTimeLastModified();

            if (fMatlab != null) {
                if (isMFile(fFile.getName())) {
                    MatlabPath.callFSChange(MFilePathUtil.getFullPathname(fFile.getPath()), fileExisted);
                    if (!isDirtyFile) {
                        MatlabPath.clearFunctionFullPath(MFilePathUtil.getFullPathname(fFile.getPath()));
                    }
                }
            }
    
            // A write that started dirty moves the clean marker here. A write that started clean
            // only tells the view, because the undo marker is already at the clean state.
            if (isDirtyFile) {
                // mark the saved state as clean
                setCleanMarkerHere();
            } else {
                fEditorView.fileDirtied(false);
            }
        }
        return isValid;
    }

    void promptToSave(final Runnable onSave, final Runnable onDiscard) {
        fEditorView.bringForward();
        final int answer = DialogFactory.showCloseDirty(DialogFactory.getParentFrame(fEditorView), fFilename);
        // Answer 2 calls onDiscard and answer 0 saves, with onDiscard as the failure callback. Any
        // other answer calls onSave without writing.
        if (answer == 2) {  // cancelled
            onDiscard.run();
        } else if (answer == 0) {
            saveFileAsync(onSave, onDiscard);
        } else {
            onSave.run();
        }
    }

    boolean isDirty() {
        // delegate to the text pane
        return fEditorView.getSyntaxTextPane().isDirty();
    }

    boolean isFileReadOnly() {
        if (isBuffer()) {
            return false;
        } else {
            // test to see if the file exists, and if so,
            // return the value of whether the file is writable
            // (or if the file doesn't exist, return false)
            return FileUtils.fileExists(fFile) && (!fFile.canWrite());
        }
    }

    private static boolean isMFile(final String filename) {
        return filename.toLowerCase().endsWith(".m");
    }

    /**
   * Return whether the document is for a buffer, i.e. there is no file.
   * @return true for buffers, false otherwise.
   */
    boolean isBuffer() {
        return (fFile == null);
    }

    boolean isMFileOrUntitled() {
        if (isBuffer()) {
            return true;
        }
        return isMFile(fFilename);
    }

    /**
   * Convert the specified file into an absolute file.
   * @param file  the file to convert
   * @return <code>File</code> object whose filename is now tidied
   */
    private static File convertToCanonicalFile(final File file) {
        // Delegates to FileUtils.absoluteFile. All stored paths and comparisons in this class go
        // through it.
        return FileUtils.absoluteFile (file);
    }

    /**
   * Generates the complete filename info starting from the File object.
   * @param file  the File object to use to set all filenames/path up
   */
    private void setFilenameAndPathname(final File file) {
        final File canonicalFile = convertToCanonicalFile(file);
        setFilenameAndPathname(canonicalFile.getName(), canonicalFile.getPath());
    }

    private void setFilenameAndPathname(final String filename, final String pathname) {
        if (filename != null) {
            int fileNameMinusSuffixLength = filename.length();
            // drop a trailing dot
            if (filename.lastIndexOf('.')+1 == fileNameMinusSuffixLength) {
                --fileNameMinusSuffixLength;
            }
            fFilename = filename.substring(0, fileNameMinusSuffixLength);
        } else {
            fFilename = null;
        }

        fFullPathname = FileUtils.absolutePathname(pathname);
        // Update auto-save related information if necessary.
        if(fAutoSaveInitialized) {
            makeAutoSaveFilename();
        }
    }

    String getPathOrUntitledName() {
        if (isBuffer()) {
            return fFilename;
        } else {
            return getPathname();
        }
    }
    
    public EditorView getEditorView() {
        return fEditorView;
    }
    
    public File getFile() {
        return fFile;
    }

    void saveAndExecute() {
        final Runnable onSaved = new Runnable() {
                public void run() {
                    if (fMatlab != null && isMFile(fFilename)) {
                        final CompletionObserver callback = new RunCompletionObserver();
                        new EditorPathChange(DialogFactory.getParentFrame(fEditorView), sRes.getString("msg.ToRun"),
                                             fFullPathname, fFile, callback, PATH_DIALOG_HELP_PREFIX);
                    }
                }
            };
        
        // A clean document on disk runs at once. Otherwise it is saved first, and running happens
        // only through onSaved, so a failed save runs nothing.
        if (!isDirty() && !isBuffer()) {
            // the file is already saved, so run it directly
            onSaved.run();
        } else {
            // save the file, then run the onSaved method if it has
            saveFileAsync(onSaved, null);
        }
    }

    class RunCompletionObserver implements CompletionObserver {
        public void completed(final int arg1, final Object arg2) {
            // The last two characters are dropped to get the run name, so "foo.m" runs foo. This
            // assumes fFilename ends in a two-character suffix, which the onSaved isMFile check
            // ensures.
            MLExecuteServices.consoleEval(fFilename.substring(0, fFilename.length() - 2), 1024);
        }
    }

    private void setInitialCommandStates() {
        getActionManager().enableDirtyDependentActions(isDirty());
    }

    private void setCleanMarkerHere() {
        fEditorView.getSyntaxTextPane().setUndoCleanMarker();
    }

    /**
   * Notifies this document that the AutoSave options have changed.
   * This implementation simply recalculates the auto-save filename.
   */
    void autoSaveOptionsChanged() {
        if(fAutoSaveInitialized) {
            // Only need to recalculatate the autosave filename.
            makeAutoSaveFilename();
        }
    }

    /**
   * Performs the necessary auto-saves; if necessary. 
   * @return null If there was nothing to autosave or an error occured.
   * If the autosave succeeded, return the File object to which the autosaved content was written.
   */
    File autoSave() {
        // Autosave names are computed lazily on the first autosave. Until then, option and name
        // changes skip recomputing them.
        if(!fAutoSaveInitialized) {
            makeAutoSaveFilename();
            fAutoSaveInitialized = true;
        }
        // Only a dirty document with a usable autosave name is written. A clean one returns null.
        if (fAutoSaveFile != null && isDirty()) {
            String dirPath = fAutoSaveFile.getParent();
            if(dirPath != null) {
                File autoSaveDir = new File(dirPath);
                // The directory is created when it is missing or when a plain file sits at its
                // path. In the second case mkdirs returns false and the error path runs. In the
                // desktop, the message goes to stdout on one line instead of a dialog.
                if(!autoSaveDir.exists() || autoSaveDir.isFile()) {
                    boolean dirsUsable = true;
                    try {
                        dirsUsable = autoSaveDir.mkdirs();
                    } catch(Exception e) {
                        dirsUsable = false;
                    } finally {
                        /* If dirsUsable was false or the previous operation (autoSaveDir.mkdirs() )
                       * threw an exception, then its not usable.
                       */
                        if(!dirsUsable) {
                            // Show error message and exit since we can't autosave.
                            final Object[] errorMessageArgs = {dirPath};
                            String errorMessage = MessageFormat.format(AutoSaveUtils.getUnableToMakeAutosaveDirMessage(),
                                                                       errorMessageArgs);
                            if (EditorApplication.isStandalone()) {
                                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), errorMessage);
                            } else {
                                // print to stdout instead of showing dialog, since autosave happens in "background"
                                errorMessage = errorMessage.replace('\n',' ');
                                System.out.println(errorMessage);
                            }
                            return null;
                        }
                    }
                }
            }
            // Make sure writeFile does not attempt to update the autoSave file location.
            // If writeFile was successful, then return fAutoSaveFile.
            if(writeFile(true))
                return fAutoSaveFile;
        }
        return null;
    }

    /**
   * Translates the (unique) filename used by this document under the new AutoSave settings.
   */

    private void makeAutoSaveFilename() {
        // Check for untitled
        if(isBuffer()) {
            fAutoSaveFile = AutoSaveUtils.translateBufferToAutoSaveFile(getFilename(), fAutoSaveUntitledPath);
        } else {
            fAutoSaveFile = getAutoSaveFileFromPath();
        }
    }

    private File getAutoSaveFileFromPath() {
        File autoSaveFile = null;
        String pathname = getPathname();
        if(pathname != null) {
            // The last path component is dropped, so /a/b/foo.m gives the directory /a/b. A path
            // without a separator is passed through whole.
            int index = pathname.lastIndexOf(File.separator);
            if(index != -1)
                pathname = pathname.substring(0, index);
            autoSaveFile = AutoSaveUtils.translateToAutoSaveFile(getFilename(), pathname);
        }
        return autoSaveFile;
    }

    /**
   * Returns the file name that can be used for the autosave version of this document; if
   * it exists, otherwise returns null.
   */
    File getAutoSaveFile() {
        File autoSaveFileToReturn = null;
        // First, try AutoSave file we calculated before.
        if(fAutoSaveFile != null && fAutoSaveFile.exists()) {
            autoSaveFileToReturn = fAutoSaveFile;
        } else if(!isBuffer()) {
            // Calculate one based on path.
            File pathBasedFile = getAutoSaveFileFromPath();
            if(pathBasedFile != null && pathBasedFile.exists()) {
                autoSaveFileToReturn = pathBasedFile;
            }
        }
        return autoSaveFileToReturn;
    }




    /**
   * Interface for callbacks used when reloading files.
   */
    public interface ReloadCallback {

        /**
     * Show the reload dialog.
     *
     * @return <code>boolean</code> <code>true</code> to reload, else <code>false</code>.
     */
        boolean shouldReload();

    }
    
}

/*
 * Binds one editor view to a file on disk, or to an untitled buffer when no file is set (fFile is
 * null), and runs its save, save-as, reload and autosave work. A plain save writes the text pane
 * to fFile. Save-as picks a target through a modal or asynchronous chooser, then finishSaveAs
 * points fFile at the target, writes, and rolls back if the view rejects the result. The
 * asynchronous variants report their outcome through success and failure callbacks run on the
 * event dispatch thread. The shared fields fSaveEventType and fSaveAsUnderway tell the undo dirty
 * listener and the reload check that a save is running. FileEvents go to registered FileListeners
 * only for file-backed documents.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.editor.breakpoints.EditorBreakpoints;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.prefs.GeneralPrefsPanel;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

public class EditorDocument
{
    private static ResourceBundle sRes;
    /**
     * Shared by every document: the first untitled buffer gets the bare untitled string, and later
     * ones get the current count appended. The count only increases.
     */
    private static int sUntitledNum = 1;

    private String fUntitledString;

    private EditorView fEditorView;
    /**
     * Null marks an untitled buffer, and isBuffer tests exactly this. Most paths that touch fFile
     * check isBuffer first.
     */
    private File fFile;
    /**
     * Holds the name with one trailing dot stripped (see setFilenameAndPathname); for buffers it
     * holds the untitled name.
     */
    private String fFilename;
    private String fFullPathname;
    private EditorViewContainer fViewContainer;
    private Matlab fMatlab;
    /**
     * Disk timestamp in milliseconds recorded at load, save and reload. The reload check compares
     * the file's current time against it.
     */
    private long fLastModified;

    /**
     * The five autosave options come from setAutoSaveOptions and feed makeAutoSaveFilename.
     */
    private boolean fAutoSaveUntitled;
    private boolean fAutoSaveSameDirectory;
    private String fAutoSaveCustomDir;
    private boolean fAutoSaveReplaceExt;
    private String fAutoSaveEnding;

    /**
     * While true, untitled buffers get no autosave file (makeAutoSaveFilename sets fAutoSaveFile
     * to null).
     */
    private boolean fIsAutoSaveStandalone = EditorApplication.isStandalone();
    private File fAutoSaveFile = null;
    /**
     * Full path used to choose the autosave directory for an untitled buffer; set from the working
     * directory at creation.
     */
    private String fAutoSaveUntitledPath = null;
    /**
     * Set by the first autoSave call. Until then, option and name changes do not rebuild
     * fAutoSaveFile.
     */
    private boolean fAutoSaveInitialized = false;

    /**
     * Tells saveFile whether to fire a save event and tells the dirty listener whether to fire a
     * change event. finishSaveAs sets EVENTSAVEAS before calling saveFile, so the nested save
     * keeps that value and fires no plain save event.
     */
    private int fSaveEventType = EVENTNULL;
    private static final int EVENTNULL = 0;
    private static final int EVENTSAVE = 1;
    private static final int EVENTSAVEAS=2;

    // listener for debug state change, used to check for
    // and do required save after exit (saving avoided during debugging)
    private ActionListener fDebugListener;
    private boolean fSaveAfterExit = false;

    // registered FileListeners for editor file events
    private EventListenerList fEventListenerList = null;

    // Listens for dirty state changes of the undo manager
    private UndoManagerListener fUndoManagerListener;

    // record when a save as is underway; used to suppress autoload during save as
    private boolean fSaveAsUnderway = false;

    /**
     * A null filename creates an untitled buffer; otherwise the document is bound to that file,
     * which need not exist yet.
     */
    EditorDocument(EditorViewContainer container, Matlab matlab, String filename)
        throws IOException
    {
        sRes = EditorApplication.getSRes();
        // Appearance 1 selects the "pc" resource string and any other value the "unix" one.
        fUntitledString = (PlatformInfo.getAppearance() == 1 ?
                          sRes.getString("name.untitled.pc") :
                          sRes.getString("name.untitled.unix"));
        fViewContainer = container;
        if (filename == null)
        {
            // If the untitled string is U, the first buffer is named U, the second U2 and the
            // third U3, because the counter is read before it is incremented.
            String untitled = (sUntitledNum == 1 ?
                               fUntitledString :
                               fUntitledString + sUntitledNum);
            setFilenameAndPathname(untitled, untitled);
            if (!fIsAutoSaveStandalone)
            {
                // Fixes the working directory at creation time, so the same-directory autosave of
                // an untitled buffer goes there even if the working directory later changes.
                fAutoSaveUntitledPath = MatlabPath.getCWD() + File.separator + getFilename();
            }
            sUntitledNum++;
        }
        else
        {
            fFile = new File(filename);
            // Records the disk timestamp so the first reload check does not treat the freshly
            // opened file as changed.
            setFilenameAndPathname(fFile);
            setTimeLastModified();
        }
        // Make note of changes in dirty state of the undo manager.  A clean
        // m-file gets its cached function path cleared in Matlab
        fUndoManagerListener = new UndoManagerListener()
        {
            public void dirtyStateChanged(boolean isDirty)
            {
                if (Matlab.isMatlabAvailable())
                {
                    // The isBuffer test comes before isMFile(fFile.getName()), so buffers never
                    // dereference the null fFile. Only a file-backed .m document that becomes
                    // clean has its cached function path cleared.
                    if ((!isDirty) && (!isBuffer()) && (isMFile(fFile.getName())))
                    {
                        MatlabPath.clearFunctionFullPath(MFilePathUtil.getFullPathname(fFile.getPath()));
                    }
                }
                
                fViewContainer.dirtyStatusChanged(isDirty);
                fEditorView.fileDirtied(isDirty);
                // During a save or save-as the dirty-to-clean transition is reported by the save
                // or rename event, so no separate change event is fired.
                if (fSaveEventType != EVENTSAVE && fSaveEventType != EVENTSAVEAS)
                {
                    fileDirtyEvent();
                }
            }
            public void undoabilityChanged(boolean undoable)
            {
            }
            public void redoabilityChanged(boolean redoable)
            {
            }
        };
        // Created after the dirty listener is built; the listener reads fEditorView only when the
        // undo manager calls it later.
        fEditorView = new EditorView(this, matlab);
        fMatlab = matlab;
        fDebugListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Runs only when a save was deferred by writeFile during debugging and debug mode
                // has now ended. The flag is cleared before writing so a second state event cannot
                // save twice.
                if (evt.getActionCommand().equals("DebugStateChanged") &&
                    !EditorApplication.getInDebugMode() && fSaveAfterExit)
                {
                    fSaveAfterExit = false;
                    // writeFile works on the text pane, so it runs on the event dispatch thread,
                    // queued when the event comes from another thread.
                    if (SwingUtilities.isEventDispatchThread())
                    {
                        writeFile(false);
                    }
                    else
                    {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                writeFile(false);
                            }
                        });
                    }
                }
            }
        };
        EditorApplication.addDebugStateListener(fDebugListener);
        // Both calls reach the action manager through fViewContainer, so they must follow its
        // assignment above.
        createActionObservers();
        setInitialCommandStates();
    }

    /**
     * Creates an untitled buffer with no Matlab instance.
     */
    private EditorDocument(EditorViewContainer container) throws IOException {
        this(container, null, null);
    }

    private void createActionObservers()
    {
        Observer saveObserver = new Observer()
        {
            public void update(Observable o, Object arg)
            {
                // Expects an Integer argument: 13 starts an asynchronous save and 14 an
                // asynchronous save-as, with no callbacks. Other values are ignored.
                switch (((Integer)arg).intValue())
                {
                case 13:
                    saveFileAsync(null, null);
                    break;
                case 14:
                    saveFileAsAsync(null, null);
                    break;
                }
            }
        };
        // One observer serves both actions; the integer argument tells them apart.
        getActionManager().setSaveObserver(saveObserver);
        getActionManager().setSaveAsObserver(saveObserver);
    }
    
    ActionManager getActionManager()
    {
        return fViewContainer.getActionManager();
    }

    /**
     * Fires the close event first, while the view still exists, because isDirty reads the view's
     * text pane. After cleanup the view and container are null, so the document must not be used
     * again.
     */
    void cleanup()
    {
        EditorApplication.removeDebugStateListener(fDebugListener);
        fileCloseEvent();
        if (fEditorView != null)
        {
            fEditorView.cleanup();
            fEditorView = null;
        }
        fViewContainer = null;
    }

    //----------------------------------------
    // methods to fire FileEvent
    //----------------------------------------
    void addFileListener(FileListener listener) {
        // The list is created on first registration and dropped again in removeFileListener when
        // it becomes empty.
        if (fEventListenerList == null) {
            fEventListenerList = new EventListenerList();
        }
        fEventListenerList.add(FileListener.class, listener);
    }

    void removeFileListener(FileListener listener) {
        if (fEventListenerList != null && listener != null) {
            fEventListenerList.remove(FileListener.class, listener);
        }
        // With the list set back to null, fireActionPerformed does nothing until a listener is
        // added again.
        if (fEventListenerList != null && fEventListenerList.getListenerCount() == 0) {
            fEventListenerList = null;
        }
    }

    /**
     * Event ids 1 to 5 map to open, close, change, save and rename in fireActionPerformed. Buffers
     * fire none of them.
     */
    void fileOpenEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 1, getPathname(), false));
        }
    }

    void fileCloseEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 2, getPathname(), isDirty()));
        }
        // The IDE notification is sent even for buffers, unlike the FileEvent.
        IDEEditor.fileCloseEvent(fViewContainer);
    }

    private void fileSaveEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 4, getPathname(), false));
        }
    }

    /**
     * The rename event carries the old path as its filename and the current path as its new name.
     */
    void fileSaveAsEvent(String oldname) {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 5, oldname, false, getPathname()));
        }
    }

    private void fileDirtyEvent() {
        if (!isBuffer()) {
            fireActionPerformed(new FileEvent(this, 3, getPathname(), isDirty()));
        }
    }

    private void debugFileActionPerformed(FileEvent fe) {
        System.out.println("---- fireActionPerformed");
        System.out.println("id="+fe.getId()+", filename="+fe.getFilename()+
                           ", dirtystatus="+fe.dirtyStatus()+", new name="+fe.getNewname());
        System.out.println(isBuffer() ? "no file" : fFile.getPath());
        if (fEventListenerList == null) {
            System.out.println("fEventListenerList is null in fireActionPerformed");
        }
        System.out.println("\n");
    }

    /**
     * EventListenerList stores class and listener pairs in one array. Stepping back by two from
     * the end notifies the most recently added listener first. Ids outside 1 to 5 reach no
     * listener method.
     */
    private void fireActionPerformed(FileEvent fe) {
        if (fEventListenerList != null && !isBuffer()) {
            Object[] lists = fEventListenerList.getListenerList();
            for (int i = lists.length - 2; i >= 0; i -= 2) {
                if (lists[i] == FileListener.class) {
                    final FileListener listener = (FileListener) lists[i + 1];
                    switch (fe.getId()) {
                        case 1:
                            listener.fileOpened(fe);
                            break;
                        case 4:
                            listener.fileSaved(fe);
                            break;
                        case 2:
                            listener.fileClosed(fe);
                            break;
                        case 5:
                            listener.fileRenamed(fe);
                            break;
                        case 3:
                            listener.fileChanged(fe);
                            break;
                    }
                }
            }
        }
    }

    Component getDesktopClient()
    {
        return fViewContainer;
    }

    public String getFilename() {
        return fFilename;
    }

    String getPathname() {
        return fFullPathname;
    }

    /**
     * Chooses one of three routes. A buffer has no file, so it goes through the save-as dialog. A
     * read-only file prompts first. Anything else is written directly. Each route resets
     * fSaveEventType to EVENTNULL on the way out, including the value a calling finishSaveAs had
     * set.
     */
    boolean saveFile()
    {
        boolean saved;
        if (isBuffer())
        {
            fSaveEventType = EVENTSAVEAS;
            saved = saveFileAs();
            fSaveEventType = EVENTNULL;
        }
        else if (isFileReadOnly())
        {
            fSaveEventType = EVENTSAVE;
            saved = saveReadOnly();
            fSaveEventType = EVENTNULL;
        }
        else
        {
            // Keeps EVENTSAVEAS when finishSaveAs is the caller, so the save event below fires
            // only for a plain save.
            if (fSaveEventType == EVENTNULL)
            {
                fSaveEventType = EVENTSAVE;
            }
            // The finally block clears the flag even if writeFile throws, so a failed save cannot
            // silence later dirty events.
            try {
                saved = writeFile(false);
                if (saved && fSaveEventType == EVENTSAVE)
                {
                    fileSaveEvent();
                }
            } finally {
                fSaveEventType = EVENTNULL;
            }
        }
        return saved;
    }

    /**
     * Follows the same three routes as saveFile, but reports the result through the callbacks
     * instead of a return value. Every route leads to exactly one of the two callbacks, through a
     * delegate or through executePostSaveAction below. Either callback may be null.
     */
    void saveFileAsync(Runnable successCallback, Runnable failureCallback)
    {
        boolean saved = false;
        if (isBuffer())
        {
            saveFileAsAsync(successCallback, failureCallback);
        }
        else if (isFileReadOnly())
        {
            saveReadOnlyAsync(successCallback, failureCallback);
        }
        else
        {
            if (fSaveEventType == EVENTNULL)
            {
                fSaveEventType = EVENTSAVE;
            }
            try {
                saved = writeFile(false);
                if (saved && fSaveEventType == EVENTSAVE)
                {
                    fileSaveEvent();
                }
            } finally {
                // On the event dispatch thread the callback runs here, before fSaveEventType is
                // cleared. From other threads it is queued.
                executePostSaveAction(saved ? successCallback : failureCallback);
                fSaveEventType = EVENTNULL;
            }
        }
    }

    /**
     * Ignores a null action. It runs the action at once when already on the event dispatch thread,
     * otherwise it queues the action there.
     */
    private static void executePostSaveAction(Runnable action)
    {
        if (action != null)
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                action.run();
            }
            else
            {
                SwingUtilities.invokeLater(action);
            }
        }
    }
    
    /**
     * Shows a modal chooser that starts in the current file's directory, or in the working
     * directory for a buffer, with the suggested name preselected. The result is handed to
     * finishSaveAs. Returns false when the dialog is not approved.
     */
    boolean saveFileAs()
    {
        // Captured before the dialog so the approve check and the rename event compare against the
        // path from before the save-as.
        final String oldFullPath = getPathname();
        String filename = getDefaultFilename();
        String cwd = getDefaultCurrentDir();

        final MJFileChooser fileChooser = new MJFileChooser(cwd);
        if (isMFile(filename))
        {
            fileChooser.setFileFilter(FileExtensionFilter.getMFileFilter());
        }

        fileChooser.setShowOverwriteDialog(true);
        fileChooser.setSelectedFile(new File(cwd, filename));
        fileChooser.setDialogTitle(sRes.getString("title.Savefileas"));
        fileChooser.setApproveListener(new MJFileChooser.ApproveListener() {
            public boolean approveSelection() {
                // A selection that cannot be resolved shows the "specify filename" error and
                // returns false, which keeps the dialog open.
                File fileToApprove = convertToCanonicalFile(fileChooser.getSelectedFile());
                if (fileToApprove != null)
                {
                    String filePath = FileUtils.absolutePathname(fileToApprove.getPath());
                    // A new name with no dot at all gets ".m" appended: "foo" becomes "foo.m",
                    // while "foo.txt" stays as it is. On platform 2 the user is asked first and
                    // only answer 0 appends; elsewhere answer stays 0, so the suffix is always
                    // added.
                    if (!filePath.equals(oldFullPath)) {
                        if (fileToApprove.getName().indexOf(".") == -1) {
                            int answer = 0;
                            if (PlatformInfo.getPlatform() == 2) {
                                answer = DialogFactory.showAddMToFilename(DialogFactory.getParentFrame(fEditorView));
                            }
                            if (answer == 0) {
                                String newPath = filePath + ".m";
                                fileChooser.setSelectedFile(new File(newPath));
                            }
                        }
                    }
                    return true;
                }
                else 
                {
                    DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                                   sRes.getString("msg.SpecifyFilename"));
                    return false;
                }
            }
        });
        // Only state 0 leads to writing; any other state returns false with the document
        // unchanged.
        int state = fileChooser.showSaveDialog(DialogFactory.getParentFrame(fEditorView));
        // Clears the approve listener so the chooser keeps no reference to this document after the
        // dialog closes.
        fileChooser.setApproveListener(null);
        boolean saved = false;
        if (state == 0)
        {
            File selectedFile = convertToCanonicalFile(fileChooser.getSelectedFile());
            saved = finishSaveAs(selectedFile, oldFullPath, false, null, null);
        }
        return saved;
    }

    /**
     * Shared by the modal and asynchronous save-as. With async true, each outcome must reach
     * exactly one callback. The local flag failed stays true only on the paths whose callback the
     * final finally block still owes. Paths that already reported, or that delegated to
     * saveFileAsync, set it to false.
     */
    private boolean finishSaveAs(File selectedFile, String oldFullPath, boolean async, Runnable successCallback, Runnable failureCallback)
    {
        // restrict saving of files into the toolbox directory
        // if standalone and the toolbox cache is enabled

        // we suggest that any attempt to save within the toolbox directory
        // will be problematic -- notify the user

        boolean toolboxCacheEnabled = true;
        // The toolbox check applies only in standalone mode and only when the target file does not
        // exist yet. Overwriting an existing file is never checked.
        if (EditorApplication.isStandalone())
        {
            if (!FileUtils.fileExists(selectedFile)) // the file being saved as doesn't exist yet
            {
                // load any 'just-been-written' preferences
                Prefs.load();
                // Existence is checked again after the preferences reload, and the cache level is
                // read from the newly loaded preferences.
                if (!FileUtils.fileExists(selectedFile))
                {
                    // A cache level of 0 turns the toolbox check off.
                    toolboxCacheEnabled = (GeneralPrefsPanel.getToolboxCacheLevel() != 0);
                    if (toolboxCacheEnabled)
                    {
                        String matlabRoot = EditorApplication.matlabRoot();
                        if (matlabRoot != null)
                        {
                            File toolboxDir = new File(matlabRoot + File.separator + "toolbox");
                            File localDir = new File(matlabRoot + File.separator + "toolbox" + File.separator + "local");

                            // walk back up the parent chain checking for toolbox 
                            File parent = selectedFile.getParentFile();
                            boolean found = false;
                            boolean inToolboxDir = false;

                            if (parent != null && toolboxDir.equals(parent))
                            {
                                found = true;
                            }

                            // Walks up the target's ancestors and stops at the first one that is
                            // toolbox/local, which is allowed, or toolbox, which is flagged. For
                            // root/toolbox/local/x/f.m the walk reaches local first and is
                            // allowed. For root/toolbox/stats/f.m it reaches toolbox and is
                            // flagged. Paths outside the root walk to the filesystem root
                            // unflagged. The comparison uses File.equals on the paths as given.
                            while (!found && parent != null)
                            {
                                if (parent.equals(localDir))
                                {
                                    // user in local dir -- okay
                                    found = true;
                                    inToolboxDir = false;
                                }
                                else if (parent.equals(toolboxDir))
                                {
                                    // user in toolbox dir -- not okay
                                    found = true;
                                    inToolboxDir = true;
                                }
                                else
                                {
                                    parent = parent.getParentFile();
                                }
                            }

                            if (inToolboxDir)
                            {
                                // Dialog result 1 cancels the save-as. Any other result continues
                                // with the write.
                                if (DialogFactory.showToolboxCaching(DialogFactory.getParentFrame(fEditorView)) == 1)
                                {
                                    if (async)
                                    {
                                        executePostSaveAction(failureCallback);
                                    }
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Snapshot of the name, path, dirty state and file type, used to roll back if the write or
        // the view's acceptance fails.
        File oldFile = fFile;
        String oldFilename = getFilename();
        String oldFullName = getPathname();
        boolean oldDirty = isDirty();
        boolean oldMFileOrUntitled = isMFileOrUntitled();
        boolean saved = false;

        boolean failed = true;
        try {
            // Choosing the current file is a plain save. The modal form returns saveFile's result
            // directly. The async form delegates the callbacks to saveFileAsync and returns false,
            // clearing failed so the finally block does not issue a second callback.
            if (selectedFile.equals(fFile)) {
                if (!async) {
                    failed = false;
                    return saveFile();
                } else {
                    saveFileAsync(successCallback, failureCallback);
                    failed = false;
                }
                return false;
            }

            // Refuses a target that appears among the files EditorBreakpoints reports and shows
            // the "already open" error.
            Collection breakpointFiles = EditorBreakpoints.getInstance().getFiles();
            Iterator fileIt = breakpointFiles.iterator();
            while (fileIt.hasNext())
            {
                File file = (File)fileIt.next();
                if (selectedFile.equals(file))
                {
                    DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                                   sRes.getString("msg.FileAlreadyOpen"));
                    if (async)
                    {
                        executePostSaveAction(failureCallback);
                    }
                    failed = false;
                    return false;
                }
            }

            // fSaveAsUnderway makes the reload check skip while fFile temporarily points at the
            // new target.
            saveAsStarted();
            // fFile must point at the target before writing because writeFile always writes to
            // fFile. EVENTSAVEAS suppresses the plain save event and the dirty change event during
            // this write.
            fFile = selectedFile;
            fSaveEventType = EVENTSAVEAS;
            try {
                // The modal path uses saveFile, which prompts for read-only targets itself. The
                // async path handles a read-only target inline: dialog result 0 clears the
                // read-only attribute and writes if the file is then writable, and any other
                // result leaves saved false.
                if (!async)
                {
                    saved = saveFile();
                }
                else if (!isFileReadOnly())
                {
                    saved = writeFile(false);
                }
                else if (DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView), fFile.getPath(), false) == 0)
                {
                    NativeJava.changeFileAttribute(FileUtils.absolutePathname(fFile.getPath()), "w");
                    if (fFile.canWrite())
                    {
                        saved = writeFile(false);
                    }
                    else
                    {
                        DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                                       sRes.getString("msg.Nowriteaccess"));
                    }
                }
            } finally {
                fSaveEventType = EVENTNULL;
            }
            
            // After a successful write the names are updated first, then the view decides whether
            // the new file is acceptable. Only an accepted save-as updates the recent-files list,
            // renames the container and fires the rename event.
            if (saved) {
                setFilenameAndPathname(fFile);
                if (fEditorView.saveAsSucceeded(oldMFileOrUntitled, oldFile, fFile, fViewContainer))
                {
                    EditorMRUFiles.addItem(FileUtils.absolutePathname(fFile.getPath()));
                    fViewContainer.fileNameChange();
                    fileSaveAsEvent(oldFullPath);
                    saveAsEnded(false);
                }
                else
                {
                    if (oldDirty)
                    {
                        // The write marked the buffer clean; the rollback sets the dirty marker
                        // again so the buffer still shows unsaved changes for its old file.
                        fEditorView.getSyntaxTextPane().setUndoDirtyMarker();
                    }
                    fFile = oldFile;
                    if (!isBuffer())
                    {
                        setFilenameAndPathname(fFile);
                    }
                    else
                    {
                        setFilenameAndPathname(oldFilename, oldFullName);
                    }
                    saveAsEnded(true);
                }
            } else {
                // The write failed before any name change, so only fFile needs restoring.
                fFile = oldFile;
                saveAsEnded(true);
            }

        } catch (Exception writeException) {
            // Any exception shows a generic write error and rolls back to the old file and names.
            // The container is told about the name change because setFilenameAndPathname may
            // already have run.
            String message = MessageFormat.format(sRes.getString("error.genericwritingfile"),
                                                  new Object[] { writeException.getMessage() });
            DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), message);
            saved = false;
            fSaveEventType = EVENTNULL;
            fFile = oldFile;
            if (!isBuffer()) {
                setFilenameAndPathname(fFile);
            } else {
                setFilenameAndPathname(oldFilename, oldFullName);
            }
            saveAsEnded(true);
            fViewContainer.fileNameChange();
        } finally {
            // The async callback for the write path and the exception path is issued here, chosen
            // by saved.
            if (failed)
            {
                if (async)
                {
                    executePostSaveAction(saved ? successCallback : failureCallback);
                }
            }
        }

        return saved;
    }

    private void saveAsStarted()
    {
        // Also tells the view that a save-as began; saveAsEnded clears the flag on every outcome.
        fSaveAsUnderway = true;
        fEditorView.saveAsStarted();
    }

    private void saveAsEnded(boolean failed)
    {
        // Only a failed or rejected save-as tells the view; a successful one just clears the flag.
        if (failed)
        {
            fEditorView.saveAsFailed();
        }
        fSaveAsUnderway = false;
    }
    
    // save using an asynchronous file chooser
    private void saveFileAsAsync(final Runnable successCallback, final Runnable failureCallback)
    {
        final String oldFullPath = getPathname();
        String filename = getDefaultFilename();
        String cwd = getDefaultCurrentDir();

        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(cwd);
        if (isMFile(filename))
        {
            fileChooser.addChoosableFileFilter(FileExtensionFilter.getMFileFilter());
        }

        fileChooser.setSelectedFile(new File(cwd, filename));
        fileChooser.setDialogTitle(sRes.getString("title.Savefileas"));

        // Brings the editor forward before the dialog so the chooser appears over it.
        fEditorView.bringForward();
        
        fileChooser.showSaveDialog(DialogFactory.getParentFrame(fEditorView), new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                final MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform)ce.getSource();
                if (chooser.getState() == 0 && chooser.getSelectedFile() != null)
                {
                    // finish the save as later on the event dispatch thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finishSaveAs(convertToCanonicalFile(chooser.getSelectedFile()),
                                         oldFullPath, true, successCallback, failureCallback);
                        }
                    });
                }
                else
                {
                    executePostSaveAction(failureCallback);
                }
            }
        });
    }

    /**
     * Suggests a name for the save-as dialog. For a buffer the first function name is used,
     * falling back to the first class name. If the buffer is named U with no dot, it suggests
     * foo.m when a function foo exists, else U.m. A buffer named bar.m with function foo also
     * suggests foo.m. Other extensions and file-backed documents keep fFilename.
     */
    private String getDefaultFilename()
    {
        String result;
        if (isBuffer())
        {
            String functionName = fEditorView.getFirstFunctionName();
            if (functionName == null || functionName.length() == 0)
            {
                functionName = fEditorView.getFirstClassName();
            }
            if (fFilename.indexOf('.') == -1)
            {
                if (functionName == null || functionName.length() == 0)
                {
                    result = fFilename + ".m";
                }
                else
                {
                    result = functionName + ".m";
                }
            }
            else if (fFilename.endsWith(".m"))
            {
                if (functionName == null || functionName.length() == 0)
                {
                    result = fFilename;
                }
                else
                {
                    result = functionName + ".m";
                }
            }
            else
            {
                result = fFilename;
            }
        }
        else
        {
            result = fFilename;
        }
        return result;
    }
    
    /**
     * Takes the full path up to the last occurrence of the filename, keeping the trailing
     * separator: "/a/b/f.m" gives "/a/b/". Buffers, or an empty prefix, fall back to the working
     * directory.
     */
    private String getDefaultCurrentDir()
    {
        String cwd = MatlabPath.getCWD();
        if (!isBuffer())
        {
            int filenameStart = fFullPathname.lastIndexOf(fFilename);
            String tempCwd = fFullPathname.substring(0, filenameStart);
            if (tempCwd != null && tempCwd.length() > 0)
            {
                cwd = tempCwd;
            }
        }
        return cwd;
    }
    
    /**
     * Dialog result 3 switches to save-as. Result 0 clears the read-only attribute and then calls
     * saveFile again, which now finds the file writable and writes it. An attribute change that
     * does not take shows a no-write-access error. Any other result returns false.
     */
    boolean saveReadOnly() 
    {
        boolean saved = false;
        int overwrite = DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView), fFile.getPath(), true);
        if (overwrite == 3) 
        {
            saved = saveFileAs();
        } 
        else if (overwrite == 0) 
        {
            NativeJava.changeFileAttribute(FileUtils.absolutePathname(fFile.getPath()), "w");
            if (fFile.canWrite()) {
                saved = saveFile();
            } 
            else 
            {
                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                               sRes.getString("msg.Nowriteaccess"));
            }
        }

        return saved;
    }
    
    /**
     * Each branch ends in exactly one callback, either through a delegate call or through
     * executePostSaveAction. This version passes the path as stored in fFile to
     * changeFileAttribute, unlike the modal version.
     */
    void saveReadOnlyAsync(Runnable successCallback, Runnable failureCallback) 
    {
        fEditorView.bringForward();
        int overwrite = DialogFactory.showReadOnlyOverwrite(DialogFactory.getParentFrame(fEditorView), fFile.getPath(), true);
        if (overwrite == 3) 
        {
            saveFileAsAsync(successCallback, failureCallback);
        } 
        else if (overwrite == 0) 
        {
            NativeJava.changeFileAttribute(fFile.getPath(), "w");
            if (fFile.canWrite()) {
                saveFileAsync(successCallback, failureCallback);
            } 
            else 
            {
                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView),
                                               sRes.getString("msg.Nowriteaccess"));
                executePostSaveAction(failureCallback);
            }
        }
        else 
        {
            executePostSaveAction(failureCallback);
        }
    }
    
    UndoManagerListener getUndoManagerListener()
    {
        return fUndoManagerListener;
    }

    /**
     * Callers return early for buffers, so fFile is non-null here. For .m files the path-change
     * notice and the cleared cached function path come before the view reloads its text.
     */
    private void doReload()
    {
        if (Matlab.isMatlabAvailable())
        {
            if (isMFileOrUntitled())
            {
                MatlabPath.callFSChange(MFilePathUtil.getFullPathname(fFile.getPath()), true);
                MatlabPath.clearFunctionFullPath(MFilePathUtil.getFullPathname(fFile.getPath()));
            }
        }
        fEditorView.reloadFile(fViewContainer);
    }

    /**
     * Reloads without comparing timestamps or asking the user, but only for an existing file. Off
     * the event dispatch thread the reload is queued through IDEEditor's synchronous event queue.
     */
    void reloadFileIfChangedNoPrompt()
    {
        if (isBuffer() || !FileUtils.fileExists(fFile))
            return;
        setTimeLastModified();

        if (SwingUtilities.isEventDispatchThread())
        {
            doReload();
        }
        else
        {
            IDEEditor.queueSynchronousEvent(new IDEEditor.SynchronousEvent() {
                public void dispatchAction() {
                    doReload();
                }
            });
        }
    }

    /**
     * The flag is forwarded as asyncDialogs, so a call from the window listener defers the check
     * with invokeLater.
     */
    void reloadFileIfChanged(boolean fromWindowListener)
    {
        final ReloadCallback reloadCallback = new DialogCallback();
        reloadFileIfChanged(fromWindowListener, reloadCallback);
    }

    private void reloadFileIfChanged(boolean asyncDialogs, final ReloadCallback callback)
    {
        // Skips the check during a save-as, for buffers and for files missing on disk. Differences
        // of up to 1000 ms count as unchanged: a stored 10000000 against a disk time of 10000500
        // does nothing, while 10002000 goes on to reload.
        Runnable fileChecker = new Runnable() {
            public void run() {
                if (fSaveAsUnderway)
                    // a save as is in progress -- don't autoload
                    return;
                if (isBuffer() || !FileUtils.fileExists(fFile))
                    return;
                long modifiedTime = fFile.lastModified();
                if (Math.abs(modifiedTime - fLastModified) > 1000)
                {
                    // The new timestamp is recorded before the user is asked, so declining does
                    // not bring the same prompt back on the next check.
                    setTimeLastModified();
                    // A clean document with auto-reload enabled reloads silently. Otherwise the
                    // callback decides, and declining marks the undo state dirty so the text
                    // counts as differing from disk.
                    if (!isDirty() && EditorOptions.isAutoReloadFilesFromDisc())
                    {
                        doReload();
                    }
                    else
                    {
                        if (callback.shouldReload())
                        {
                            doReload();
                        }
                        else
                        {
                            fEditorView.getSyntaxTextPane().setUndoDirtyMarker();
                        }
                    }
                }
            }
        };

        if (asyncDialogs)
        {
            SwingUtilities.invokeLater(fileChecker);
        }
        else 
        {
            fileChecker.run();
        }
    }

    private void setTimeLastModified()
    {
        fLastModified = fFile.lastModified();
    }

    /**
     * With autoSave true it writes to fAutoSaveFile and skips the debug check, the terminator, the
     * timestamp, the path notices and the clean marker. Returns false on any write or close
     * failure.
     */
    private boolean writeFile(boolean autoSave)
    {
        boolean success = true;
        OutputStream outputStream = null;
        boolean existed = false;
        boolean wasDirty = isDirty();
        
        // A file on the current debug stack is not written now. Answer 0 sets fSaveAfterExit and
        // leaves debug mode, so the debug listener from the constructor writes it later. Both
        // answers return false here.
        if (!autoSave && EditorApplication.getInDebugMode() && !isBuffer())
        {
            // do not save file if on stack of current debug session
            String fullname = FileUtils.absolutePathname(fFile.getPath());
            if (fViewContainer.isFunctionOnStack(fullname))
            {
                // if answer is to save, schedule a save then execute exit
                if (DialogFactory.showSaveWhileDebug(DialogFactory.getParentFrame(fEditorView), fFile.getName()) == 0)
                {
                    fSaveAfterExit = true;
                    EditorViewContainer.doExit();
                }
                // return as not saved
                return false;
            }
        }
        
        try
        {
            if (!autoSave)
            {
                // Existence before writing is passed to callFSChange after the write, so a newly
                // created file is reported differently from an overwritten one.
                existed = FileUtils.fileExists(fFile);
                boolean autoTerminateLastLine = EditorOptions.isAutoTerminateLastLine();
                int length = fEditorView.getSyntaxTextPane().getLength();
                String terminator = fEditorView.getSyntaxTextPane().getTerminator();
                // Appends a terminator only if the text does not already end with one. With
                // terminator "\n", "a\n" is left alone and "a" becomes "a\n". The length test
                // keeps getText from reading before offset 0 when the text is shorter than the
                // terminator.
                if (autoTerminateLastLine && length >= terminator.length())
                {
                    try
                    {
                        String tmp = 
                          fEditorView.getSyntaxTextPane().getText(length - terminator.length(),
                                                                  terminator.length());
                        if (tmp.equals(terminator))
                        {
                            autoTerminateLastLine = false;
                        }
                    }
                    catch (BadLocationException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                if (autoTerminateLastLine)
                {
                    try
                    {
                        // restore the insertion point after appending a newline
                        int dot = fEditorView.getSyntaxTextPane().getSelectionDot();
                        int mark = fEditorView.getSyntaxTextPane().getSelectionMark();
                        fEditorView.getSyntaxTextPane().insert(length, terminator);
                        if (fEditorView.getSyntaxTextPane().getSelectionDot() != dot)
                        {
                            fEditorView.getSyntaxTextPane().getCaret().setDot(mark);
                            if (dot != mark)
                                fEditorView.getSyntaxTextPane().getCaret().moveDot(dot);
                        }
                        // The inserted terminator dirties the buffer, so the dirty state is read
                        // again before deciding on the clean marker below.
                        wasDirty = isDirty();
                    }
                    catch (BadLocationException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            File file;
            if (autoSave)
            {
                file = fAutoSaveFile;
            } 
            else
            {
                file = fFile;
            }
            // FileOutputStream creates or truncates the target. Failing to open it raises
            // FileNotFoundException, which shows an error dialog only for a user save and never
            // for an autosave.
            outputStream = new FileOutputStream(file);
            fEditorView.getSyntaxTextPane().write(outputStream);
            MLFileUtils.resetFileType(file);
        } 
        catch (IOException inputOutputException) 
        {
            success = false;
            if (inputOutputException instanceof FileNotFoundException)
            {
                if (fEditorView != null) 
                {
                    if (!autoSave) 
                    {
                        String message = MessageFormat.format(sRes.getString("error.writingfile"),
                                                              new Object[] { inputOutputException.getMessage() });
                        DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), message);
                    }
                } 
                else 
                {
                    inputOutputException.printStackTrace();
                }
            }
            else
            {
                inputOutputException.printStackTrace();
            }
        } 
        finally 
        {
            // Closing happens in finally even after a failed write, and a failed close also counts
            // as a failed save.
            try {
                if (outputStream != null) 
                {
                    outputStream.close();
                }
            } 
            catch (IOException inputOutputException) 
            {
                success = false;
                inputOutputException.printStackTrace();
            }
        }

        // Update last modified time if saved ok
        if (success && !autoSave)
        {
            // Recording the timestamp of this write keeps the reload check from treating the
            // editor's own save as an outside change.
            setTimeLastModified();
            
            // Tell FSC
            if (fMatlab != null && isMFile(fFile.getName()))
            {
                MatlabPath.callFSChange(MFilePathUtil.getFullPathname(fFile.getPath()), existed);
                // Only a document that was already clean clears the cached function path here. A
                // dirty one is marked clean below instead.
                if (!wasDirty)
                {
                    MatlabPath.clearFunctionFullPath(MFilePathUtil.getFullPathname(fFile.getPath()));
                }
            }

            if (wasDirty)
            {
                setCleanMarkerHere();
            }
            else
            {
                fEditorView.fileDirtied(false);
            }
        }

        return success;
    }

    /**
     * Dialog result 2 runs the failure callback, 0 starts an asynchronous save, and any other
     * result runs the success callback without saving. Both callbacks are run directly here, so
     * neither may be null.
     */
    void promptToSave(final Runnable successCallback, final Runnable failureCallback)
    {
        fEditorView.bringForward();
        int choice = DialogFactory.showCloseDirty(DialogFactory.getParentFrame(fEditorView), fFilename);
        if (choice == 2)
        {
            failureCallback.run();
        }
        else if (choice == 0)
        {
            saveFileAsync(successCallback, failureCallback);
        }
        else
        {
            successCallback.run();
        }
    }
    
    boolean isDirty() {
        return fEditorView.getSyntaxTextPane().isDirty();
    }

    /**
     * A file missing from disk is not read-only, so saving it simply creates it.
     */
    boolean isFileReadOnly()
    {
        if (!isBuffer()) {
            return (FileUtils.fileExists(fFile) && !fFile.canWrite());
        } else {
            return false;
        }
    }

    private static boolean isMFile(String filename)
    {
        // Case-insensitive: "F.M" counts as an m-file. Callers must not pass null.
        return filename.toLowerCase().endsWith(".m");
    }

    boolean isBuffer()
    {
        return (fFile == null);
    }

    boolean isMFileOrUntitled()
    {
        if (isBuffer()) {
            return true;
        } else {
            return isMFile(fFilename);
        }
    }
    
    /**
     * Returns the canonical file, or the given file if it can't be made canonical.
     */
    private static File convertToCanonicalFile(File file)
    {
        // Falls back to the given file when canonical resolution throws IOException, so callers
        // always get a usable File for a non-null argument.
        File result = file;
        try
        {
            result = file.getCanonicalFile();
        }
        catch (IOException ex)
        {
        }
        return result;
    }
    
    private void setFilenameAndPathname(File file)
    {
        final File canonicalFile = convertToCanonicalFile(file);
        setFilenameAndPathname(canonicalFile.getName(), canonicalFile.getPath());
    }
        
    private void setFilenameAndPathname(String filename, String pathname)
    {
        if (filename != null)
        {
            // Strips one trailing dot: "foo." becomes "foo", while "foo.m" and "foo" are
            // unchanged.
            int stopIndex = filename.length();
            // adjust for "filenameNoExt"+'.' in filename
            if (filename.lastIndexOf('.') + 1 == stopIndex)
            {
                --stopIndex;
            }
            fFilename = filename.substring(0, stopIndex);
        }
        else
        {
            fFilename = null;
        }
        fFullPathname = FileUtils.absolutePathname(pathname);
        // Once autosave is initialized, every rename rebuilds the autosave target so it follows
        // the new name.
        if (fAutoSaveInitialized)
        {
            makeAutoSaveFilename();
        }
    }

    /**
     * Returns the untitled name for a buffer, otherwise the full pathname.
     */
    String getPathOrUntitledName()
    {
        return (isBuffer() ? fFilename : getPathname());
    }

    public EditorView getEditorView() {
        return fEditorView;
    }

    public File getFile() {
        return fFile;
    }

    /**
     * Saves first when the buffer is dirty or untitled and continues only after a successful save;
     * a failed save runs nothing. For a .m file with a Matlab instance, the success step hands the
     * path and file to EditorPathChange together with a RunCompletionObserver.
     */
    void saveAndExecute()
    {
        Runnable successCallback = new Runnable()
        {
            public void run()
            {
                if (fMatlab != null && isMFile(fFilename))
                {
                    CompletionObserver completionObserver = new RunCompletionObserver();
                    new EditorPathChange(DialogFactory.getParentFrame(fEditorView), 
                                         sRes.getString("msg.ToRun"),
                                         fFullPathname, 
                                         fFile,
                                         completionObserver);
                }
            }
        };
        
        if (isDirty() || isBuffer())
        {
            saveFileAsync(successCallback, null);
        }
        else
        {
            successCallback.run();
        }
    }

    class RunCompletionObserver implements CompletionObserver
    {
        public void completed(int flags, Object observerArgs)
        {
            // Drops the last two characters of the name, so "foo.m" becomes "foo", and evaluates
            // that in the console with flag 1024.
            MLExecuteServices.consoleEval(fFilename.substring(0, fFilename.length() - 2), 1024);
        }
    }

    private void setInitialCommandStates()
    {
        // Enables or disables the dirty-dependent actions to match the state at construction.
        getActionManager().enableDirtyDependentActions(isDirty());
    }

    private void setCleanMarkerHere()
    {
        fEditorView.getSyntaxTextPane().setUndoCleanMarker();
    }

    void setAutoSaveOptions(boolean asUntitled, boolean replaceExt, String suffix,
                            boolean sameDir, String customDir)
    {
        fAutoSaveUntitled = asUntitled;
        fAutoSaveReplaceExt = replaceExt;
        fAutoSaveEnding = suffix;
        fAutoSaveSameDirectory = sameDir;
        fAutoSaveCustomDir = customDir;
        if (fAutoSaveInitialized)
        {
            makeAutoSaveFilename();
        }
    }

    /**
     * Builds the target on first use. Returns null when there is no target or nothing unsaved,
     * otherwise the written file, or null if the write fails.
     */
    File autoSave()
    {
        if (!fAutoSaveInitialized)
        {
            makeAutoSaveFilename();
            fAutoSaveInitialized = true;
        }
        if ((fAutoSaveFile == null) || (!isDirty()))
        {
            return null;
        }
        String tmp = fAutoSaveFile.getParent();
        if (tmp != null)
        {
            File f = new File(tmp);
            // A missing parent, or a regular file standing where the directory should be, triggers
            // mkdirs. A failed or throwing mkdirs reports the directory and returns null without
            // writing.
            if (!f.exists() || f.isFile())
            {
                boolean returnCode = true;
                try
                {
                    returnCode = f.mkdirs();
                }
                catch (Exception e)
                {
                    returnCode = false;
                }
                finally
                {
                    if (!returnCode)
                    {
                        Object[] objs = { tmp };
                        String message = MessageFormat.format(sRes.getString("msg.AutoSaveMakeDirs"), objs);
                        // Standalone mode shows a dialog; otherwise the message goes to the
                        // console on one line.
                        if (EditorApplication.isStandalone())
                        {
                            DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fEditorView), message);
                        }
                        else
                        {
                            String oneline = message.replace('\n',' ');
                            System.out.println(oneline);
                        }
                        return null;
                    }
                }
            }
        }
        if (writeFile(true))
        {
            return fAutoSaveFile;
        }
        else
        {
            return null;
        }
    }

    private void setAutoSaveStandalone(String autoSaveUntitledPath, boolean autoSaveUntitled)
    {
        fAutoSaveUntitled = autoSaveUntitled;
        fAutoSaveUntitledPath = autoSaveUntitledPath;
        fIsAutoSaveStandalone = false;
    }

    /**
     * Builds the autosave target from the current name. With extension replacement and ending
     * "asv", "foo.m" becomes "foo.asv"; without replacement and ending "~", it becomes "foo.m~".
     * The directory is the parent of the full path (or of the untitled path for buffers) or the
     * custom directory. A null directory gives a File relative to the working directory.
     */
    private void makeAutoSaveFilename()
    {
        if (isBuffer())
        {
            // Untitled buffers get no autosave file in standalone mode or when untitled autosave
            // is off.
            if (fIsAutoSaveStandalone || (!fAutoSaveUntitled))
            {
                fAutoSaveFile = null;
                return;
            }
        }
        String base = getFilename();
        if (base == null)
        {
            fAutoSaveFile = null;
            return;
        }
        String suffix;
        if (fAutoSaveReplaceExt)
        {
            int index = base.lastIndexOf(".");
            if (index != -1)
            {
                base = base.substring(0, index);
            }
            suffix = base + "." + fAutoSaveEnding;
        }
        else
        {
            suffix = base + fAutoSaveEnding;
        }
        String dirPrefix;
        if (fAutoSaveSameDirectory)
        {
            String fullname;
            if (fAutoSaveUntitledPath != null && isBuffer())
            {
                fullname = fAutoSaveUntitledPath;
            } 
            else 
            {
                fullname = getPathname();
            }
            if (fullname != null)
            {
                int index = fullname.lastIndexOf(File.separator);
                if (index != -1)
                {
                    dirPrefix = fullname.substring(0, index);
                }
                else
                {
                    dirPrefix = null;
                }
            }
            else
            {
                dirPrefix = null;
            }
        }
        else
        {
            dirPrefix = fAutoSaveCustomDir;
        }
        fAutoSaveFile = new File(dirPrefix, suffix);
    }

    private class DialogCallback implements ReloadCallback
    {
        public boolean shouldReload()
        {
            // Dialog result 0 means reload; any other result keeps the editor text.
            return DialogFactory.showReload(DialogFactory.getParentFrame(fEditorView), fFile.getPath()) == 0;
        }
    }

    /**
     * Asked only when the file changed on disk and the document is dirty or auto-reload is off.
     * True reloads, and false keeps the editor text and marks it dirty.
     */
    public interface ReloadCallback
    {
        boolean shouldReload();
    }

}

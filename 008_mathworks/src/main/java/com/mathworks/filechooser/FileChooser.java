/*
 * Shows an open or save file dialog, either through a Swing MJFileChooser or through a native
 * dialog reached via NativeCfb; the choice is fixed per instance at construction. In Swing mode
 * most settings go straight to the chooser. In native mode they are kept in fields and handed to a
 * background thread that makes the blocking native call, then parses its result list back into
 * those fields. Both paths end in fireChangeEvent, which makes the state readable and notifies
 * listeners, including a one-shot temporary listener. The blocking show methods go through
 * replaceable static delegates whose default waits in a foxtrot task until that one-shot listener
 * fires.
 */
package com.mathworks.filechooser;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.NativeDialogLauncher;
import com.mathworks.util.FactoryUtils;

import foxtrot.Task;
import foxtrot.Worker;
import foxtrot.workers.MultiWorkerThread;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

@SuppressWarnings("unchecked")
public final class FileChooser implements NativeDialogLauncher {

    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("com.mathworks.filechooser.resources.RES_filechooser");

    /**
     * Shared accept-all filter with the pattern "*". In native mode it is kept as the last entry
     * of fFileFilters. In Swing mode it is paired with the chooser's own accept-all filter in
     * fFileFilterHash.
     */
    private static final FilePatternFilter ACCEPT_ALL_FILE_FILTER =
        new FileExtensionFilter(RESOURCES.getString("filechooser.platform.all"), "*", true); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Native-mode directory. In Swing mode it is only refreshed from the chooser when a dialog
     * closes.
     */
    private File fCurrentDirectory;

    /**
     * Absolute paths of the selection. It starts as an empty array rather than null, so the length
     * checks in the getters are always valid.
     */
    private String[] fSelectedFiles;

    private final List<FilePatternFilter> fFileFilters;

    private String fTitle;

    private int fType;

    private int fState;

    private boolean fMultiSelectionEnabled;

    private boolean fFileMustExist;

    /**
     * Bidirectional map from each FilePatternFilter to the Swing FileFilter wrapping it. It lets
     * the chooser's active filter be turned back into the caller's filter object.
     */
    private final BidiMap fFileFilterHash;

    /**
     * Becomes true the first time a dialog close is reported. It is volatile because the native
     * path sets it from a background thread.
     */
    private volatile boolean fValidState;

    /**
     * Index of the chosen filter. In native mode it is read by the native dialog and written back
     * from the dialog's result list.
     */
    private int fFilterIndex;

    private boolean fAcceptAllFileFilterUsed;

    private MJFileChooser fFileChooser;

    /**
     * Swing is used by default only where the OS name starts with neither "Windows" nor "Mac OS".
     */
    private static final boolean DEFAULT_USE_SWING_DIALOG = !isWindows() && !isMacintosh();

    /**
     * Default only for instances built later. Each instance copies it into fUseJava once and never
     * rereads it.
     */
    private static boolean sUseSwingDialog = DEFAULT_USE_SWING_DIALOG;

    private static final OpenDialogDelegate DEFAULT_OPEN_DIALOG_DELEGATE = new OpenDialogDelegateImpl();
    
    /**
     * Static and shared by every instance, so replacing it changes how every blocking
     * showOpenDialog call behaves.
     */
    private static OpenDialogDelegate sOpenDialogDelegate = DEFAULT_OPEN_DIALOG_DELEGATE;

    private static final SaveDialogDelegate DEFAULT_SAVE_DIALOG_DELEGATE = new SaveDialogDelegateImpl();

    private static SaveDialogDelegate sSaveDialogDelegate = DEFAULT_SAVE_DIALOG_DELEGATE;
    
    /**
     * Fixed for the instance's lifetime. Almost every accessor branches on it to pick chooser
     * state or field state.
     */
    private final boolean fUseJava;

    private EventListenerList fListenerList = new EventListenerList();

    /**
     * One-shot listener for the current dialog. fireChangeEvent calls it after the persistent
     * listeners and then clears it.
     */
    private ChangeListener fTemporaryListener;

    private boolean fAllowMacBundles = true;

    private boolean fAllowConcurrentInstances = false;
    
    private int fFileSelectionMode;

    public FileChooser() {
        this(new File(FactoryUtils.getDirectorySeed()));
    }

    public FileChooser(final File currentDirectory) {
        this(currentDirectory, sUseSwingDialog);
    }

    public FileChooser(final String currentDirectory) {
        this(new File(currentDirectory));
    }

    /**
     * Swing mode builds the chooser at once and pairs the shared accept-all filter with the
     * chooser's own, so reverse lookups can map it back. Since fAcceptAllFileFilterUsed starts
     * false, the final setAcceptAllFileFilterUsed(true) always takes its change branch and
     * installs the accept-all filter in either mode.
     */
    public FileChooser(final File currentDirectory, boolean useJava) {
        if (currentDirectory == null) {
            throw new IllegalArgumentException("'currentDirectory' cannot be null");
        }

        fUseJava = useJava;

        fValidState = false;

        fFileFilters = new Vector<FilePatternFilter>();

        fSelectedFiles = new String[0];

        fCurrentDirectory = currentDirectory;

        fFileFilterHash = new DualHashBidiMap();

        fFileSelectionMode = JFileChooser.FILES_ONLY;
        
        if (fUseJava ) {
            fFileChooser = createJavaFileChooser(fCurrentDirectory);
            fFileFilterHash.put(getAcceptAllFileFilter(), fFileChooser.getAcceptAllFileFilter());
        }
        else
        {
            fFileChooser = null;
        }

        setAcceptAllFileFilterUsed(true);
    }

    /**
     * Only takes effect in Swing mode; a native-mode instance ignores it.
     */
    public void setIncludeFilterExtension(boolean includeFilterExtension) {
        if (fUseJava) {
            fFileChooser.setIncludeFilterExtension(includeFilterExtension);
        }
    }

    public void setFileHidingEnabled(boolean hidingEnabled)
    {
        if (null != fFileChooser && fUseJava)
        {
            fFileChooser.setFileHidingEnabled(hidingEnabled);
        }
    }

    /**
     * Reports false whenever there is no Swing chooser, so native mode never reports hiding as
     * enabled.
     */
    public boolean isFileHidingEnabled()
    {
        boolean hidingEnabled = false;
        if (null != fFileChooser && fUseJava)
        {
            hidingEnabled = fFileChooser.isFileHidingEnabled();
        }
        return hidingEnabled;
    }

    /**
     * Builds a chooser whose approve hook enforces fFileMustExist, and only for open dialogs. The
     * hook reads fFileChooser rather than the local variable, so it relies on that field being
     * assigned to this chooser before the user approves.
     */
    private MJFileChooser createJavaFileChooser(File currentDirectory) {
        MJFileChooser fileChooser = new MJFileChooser(currentDirectory);

        fileChooser.setApproveListener(new MJFileChooser.ApproveListener() {
            public boolean approveSelection() {
                if (fFileMustExist && fFileChooser.getDialogType() == JFileChooser.OPEN_DIALOG) {
                    File[] files = fFileChooser.getSelectedFiles();

                    // In single-selection mode the chooser can report an empty array while still
                    // holding one selected file, so that file is used instead.
                    if (files != null && files.length == 0 && fFileChooser.getSelectedFile() != null) {
                        files = new File[1];
                        files[0] = fFileChooser.getSelectedFile();
                    }

                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            // Each chosen path must be an existing regular file; a directory fails
                            // too. The first failure shows an error naming its path, and the hook
                            // returns false.
                            if (!file.isFile()) {
                                final Object[] errorStringArgs = {file.getAbsolutePath()};
                                final String errorMessage = MessageFormat.format(RESOURCES.getString("mjfilechooser.fileMustExist"), errorStringArgs); //$NON-NLS-1$
                                JOptionPane.showMessageDialog(fFileChooser, errorMessage, fFileChooser.getDialogTitle(), JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                }
                return true;
            }
        });

        return fileChooser;
    }

    public void setDialogTitle(String title) {
        if (fUseJava) {
            fFileChooser.setDialogTitle(title);
        }
        else {
            fTitle = title;
         }
     }

    public void setCurrentDirectory(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("'dir' cannot be null");
        }

        if (fUseJava) {
            fFileChooser.setCurrentDirectory(dir);
        } else {
            fCurrentDirectory = dir;
        }
    }

    public File getCurrentDirectory() {
        // In Swing mode the chooser's directory is returned, and the field may lag behind it until
        // a dialog closes.
        return fUseJava ? fFileChooser.getCurrentDirectory() : fCurrentDirectory;
    }

    /**
     * In native mode a new filter is inserted just before the last entry when the accept-all
     * filter is present, which keeps accept-all at the end. For example, [A, AcceptAll] plus B
     * gives [A, B, AcceptAll]. This relies on accept-all really being last, which
     * setAcceptAllFileFilterUsed maintains.
     */
    public void addChoosableFileFilter(FilePatternFilter patternFilter) {
        if (fUseJava) {
            addFileFilter(getPatternBasedFilter(patternFilter));
        } else {
            if (fFileFilters.contains(ACCEPT_ALL_FILE_FILTER)) {
                fFileFilters.add(fFileFilters.size() - 1, patternFilter);
            } else {
                fFileFilters.add(patternFilter);
            }
        }
    }

    public void addChoosableFileFilters(List<FileExtensionFilter> filters) {
        for (FileExtensionFilter filter : filters) {
            addChoosableFileFilter(filter);
        }
    }

    public boolean removeChoosableFileFilter(FilePatternFilter patternFilter) {
        if (fUseJava) {
            // Getting or creating the wrapper here matters because Swing removes by object
            // identity, and only the cached wrapper matches the one that was added. The mapping is
            // dropped afterwards whether or not anything was removed.
            javax.swing.filechooser.FileFilter patternBasedFileFilter = getPatternBasedFilter(patternFilter);
            boolean removed = fFileChooser.removeChoosableFileFilter(patternBasedFileFilter);
            releasePatternBasedFilter(patternFilter);
            return removed;
        } else {
            boolean removed = false;

            if (fFileFilters.contains(patternFilter)) {
                removed = true;
                fFileFilters.remove(patternFilter);
            }

            return removed;
        }
    }

    public List<FilePatternFilter> getChoosableFileFilterList() {
        if (fUseJava) {
            // Each Swing filter is mapped back to the caller's filter; a Swing filter with no
            // entry in the map would appear as null.
            javax.swing.filechooser.FileFilter[] fileFilters = fFileChooser.getChoosableFileFilters();
            List<FilePatternFilter> filters = new Vector<FilePatternFilter>();

            for (javax.swing.filechooser.FileFilter fileFilter : fileFilters) {
                filters.add((FilePatternFilter) fFileFilterHash.getKey(fileFilter));
            }
            return filters;
        } else {
            // The live internal list is returned, not a copy, so changes made by the caller alter
            // the filters the next native dialog shows.
            return fFileFilters;
        }
    }


    public FilePatternFilter getFileFilter() {
        FilePatternFilter returnFilter = null;

        if (fUseJava) {
            returnFilter = (FilePatternFilter) fFileFilterHash.getKey(fFileChooser.getFileFilter());
        } else if (fFilterIndex < fFileFilters.size()) {
            returnFilter = fFileFilters.get(fFilterIndex);
        }

        return returnFilter;
    }

    public int getFileFilterIndex() {
        return fFilterIndex;
    }

    /**
     * The index is stored as given. In Swing mode it must lie within the chooser's filter array,
     * otherwise the array access throws.
     */
    public void setFileFilterIndex(int filterIndex) {
        this.fFilterIndex = filterIndex;
        if (fUseJava) {
            fFileChooser.setFileFilter(fFileChooser.getChoosableFileFilters()[filterIndex]);
        }
    }
    
    public int getFileSelectionMode() {
        return fUseJava? fFileChooser.getFileSelectionMode() : fFileSelectionMode; 
    }

    public void setFileSelectionMode(int mode) throws IllegalArgumentException {
        if (fUseJava) {
            fFileChooser.setFileSelectionMode(mode);
        } else {
            // The JFileChooser constants run from FILES_ONLY (0) through DIRECTORIES_ONLY (1) to
            // FILES_AND_DIRECTORIES (2), so anything outside 0..2 is rejected. Swing mode leaves
            // validation to the chooser.
            if ((mode < JFileChooser.FILES_ONLY) || (mode > JFileChooser.FILES_AND_DIRECTORIES)) {
                throw new IllegalArgumentException("Wrong value passed for file selection mode");
            }
            fFileSelectionMode = mode;
        }        
    }

    /**
     * Returns true if the AcceptAllFileFilter is used non-natively
     * and false otherwise
     * @return is accept all file filter used
     */
    public boolean isAcceptAllFileFilterUsed() {
        return fAcceptAllFileFilterUsed;
    }

    /**
     * Sets whether the FileChooser should use a nonnative version
     * of AcceptAllFileFilter or not
     *
     * @param isUsed true if the AcceptAllFileFilter should be used nonnatively
     * false otherwise
     */
    public void setAcceptAllFileFilterUsed(boolean isUsed) {
        // Work is done only when the flag actually changes, so calling this twice with the same
        // value is harmless.
        if (fAcceptAllFileFilterUsed != isUsed) {
            fAcceptAllFileFilterUsed = isUsed;

            if (fUseJava) {
                assert(fFileChooser != null);
                // Remove existing AcceptAllFileFilter
                fFileChooser.removeChoosableFileFilter(fFileChooser.getAcceptAllFileFilter());
                if (isUsed) {
                    addFileFilter(fFileChooser.getAcceptAllFileFilter());
                }
            } else { // Native FileChooser
                if (fAcceptAllFileFilterUsed) {
                    // Removing before adding moves an existing accept-all entry to the end instead
                    // of leaving a duplicate.
                    removeChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                    addChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                } else {
                    removeChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                }
            }
        }
    }

    /**
     * Adds a FileFilter to the FileChooser and selects the first
     * choosable filter other than the Accept All File Filter,
     * or the added filter if there is none.
     * @param fileFilter the FileFilter to be added
     */
    private void addFileFilter(javax.swing.filechooser.FileFilter fileFilter) {
        // The current filters are captured before the new one is added. If any of them is not
        // accept-all, the first such filter becomes the selection; otherwise the new filter does.
        // For example, with only accept-all present, adding "*.m" selects "*.m"; adding "*.txt"
        // next still selects "*.m".
        javax.swing.filechooser.FileFilter[] choosableFileFilters = fFileChooser.getChoosableFileFilters();
        javax.swing.filechooser.FileFilter selectedFileFilter = fileFilter;

        for (int i = 0; i != choosableFileFilters.length; i++) {
            if (!choosableFileFilters[i].equals(fFileChooser.getAcceptAllFileFilter())) {
                selectedFileFilter = choosableFileFilters[i];
                break;
            }
        }

        fFileChooser.addChoosableFileFilter(fileFilter);
        fFileChooser.setFileFilter(selectedFileFilter);
    }

    /**
     * Returns the AcceptAllFileFilter.
     *
     * @return accept all file filter
     * @see #isAcceptAllFileFilterUsed
     */
    public static FilePatternFilter getAcceptAllFileFilter() {
        return ACCEPT_ALL_FILE_FILTER;
    }

    public void setSelectedFile(File file) {
        if (fUseJava) {
            fFileChooser.setSelectedFile(file);
        } else {
            setSelectedFiles(new File[]{file});
        }
    }

    public void setSelectedFiles(File[] files) {
        if (fUseJava) {
            fFileChooser.setSelectedFiles(files);
        } else {
            fSelectedFiles = getFilepathsFromFiles(files);
        }

        // The current directory moves to the first file's parent only when that parent exists. For
        // example, /data/a.m moves it to /data. The array must be non-null.
        if (files.length > 0 && files[0].getParentFile() != null && files[0].getParentFile().exists()) {
            setCurrentDirectory(files[0].getParentFile());
        }
    }

    /**
     * Shows an "Open" dialog box.
     * <p/>
     * This method does not block (call wait()) on the EDT. It is the callers responsibility
     * to write code outside of the listener, to block (call wait()) the EDT
     * so that the dialog looks like it's working with the EDT frozen. There is no
     * way to know if the EDT is frozen or blocked, so this is the callers responsibility
     * to do in a custom manner.
     *
     * @param component       parent component
     * @param temporaryChangeListener the listener that the FileChooser will notify
     *                        when the dialog is closed. The listener is only called
     *                        once and removed immediately.
     * @throws java.awt.HeadlessException
     */
    public void showOpenDialog(Component component, ChangeListener temporaryChangeListener) throws HeadlessException {
        // The default title is stored in fTitle, so it persists into later dialogs shown by this
        // instance. In Swing mode the chooser's own title is used instead.
        if (fTitle == null) {
            fTitle = RESOURCES.getString("filechooser.platform.open");
        }

        fTemporaryListener = temporaryChangeListener;

        if (fUseJava) {
            // The Swing dialog is modal, so it is queued on the EDT. This method returns at once,
            // and the close is reported later from that runnable.
            SwingUtilities.invokeLater(new RunnableJavaOpen(component));
        } else {
            // fType 0 means open and 1 means save. The native dispatch and the Swing fallback both
            // read it later.
            fType = 0;
            showNativeFileDialog(component);
        }
    }

    /**
     * Shows an "Open" dialog box.
     * <p/>
     * This method blocks (call wait()) on the EDT.
     *
     * @param component parent component
     * @throws java.awt.HeadlessException
     */
    public void showOpenDialog(Component component) throws HeadlessException {
        getOpenDialogDelegate().showOpenDialog(this, component);
    }

    public static void restoreOpenDialogDelegate() {
        setOpenDialogDelegate(DEFAULT_OPEN_DIALOG_DELEGATE);
    }

    public static boolean isDefaultOpenDialogDelegateApplied() {
        return getOpenDialogDelegate() == DEFAULT_OPEN_DIALOG_DELEGATE;
    }

    private static OpenDialogDelegate getOpenDialogDelegate() {
        return sOpenDialogDelegate;
    }

    public static void setOpenDialogDelegate(OpenDialogDelegate openDialogDelegate) {
        sOpenDialogDelegate = openDialogDelegate;
    }

    private static class OpenDialogDelegateImpl implements OpenDialogDelegate {

        public void showOpenDialog(FileChooser fileChooser, Component component) {
            // The AtomicBoolean acts both as the monitor and as a done flag. If the dialog closes
            // before the wait starts, the flag is already set and the wait loop exits at once, so
            // that notification is not lost.
            final Object objectToNotify = new AtomicBoolean();
    
            fileChooser.showOpenDialog(component, createSynchronousDialogSupportChangeListener(objectToNotify));
    
            createAndStartSynchronousFoxTrotTask(objectToNotify, fileChooser.fAllowConcurrentInstances);
        }
    }


    /**
     * Shows a "Save" dialog box.
     * <p/>
     * This method does not block (call wait()) on the EDT. It is the callers responsibility
     * to write code outside of the listener, to block (call wait()) the EDT
     * so that the dialog looks like it's working with the EDT frozen. There is no
     * way to know if the EDT is frozen or blocked, so this is the callers responsibility
     * to do in a custom manner.
     *
     * @param component       parent component
     * @param temporaryChangeListener the listener that the FileChooser will notify
     *                        when the dialog is closed. The listener is only called
     *                        once and removed immediately.
     * @throws java.awt.HeadlessException
     */
    public void showSaveDialog(Component component, ChangeListener temporaryChangeListener) throws HeadlessException {
        if (fTitle == null) {
            fTitle = RESOURCES.getString("filechooser.platform.save");
        }

        fTemporaryListener = temporaryChangeListener;

        if (fUseJava) {
            SwingUtilities.invokeLater(new RunnableJavaSave(component));
        } else {
            fType = 1;
            showNativeFileDialog(component);
        }
    }

    /**
     * Shows a "Save" dialog box.
     * <p/>
     * This method blocks (call wait()) on the EDT.
     *
     * @param component parent component
     * @throws java.awt.HeadlessException
     */
    public void showSaveDialog(Component component) throws HeadlessException {
        getSaveDialogDelegate().showSaveDialog(this, component);
    }

    public static void restoreSaveDialogDelegate() {
        setSaveDialogDelegate(DEFAULT_SAVE_DIALOG_DELEGATE);
    }

    public static boolean isDefaultSaveDialogDelegateApplied() {
        return getSaveDialogDelegate() == DEFAULT_SAVE_DIALOG_DELEGATE;
    }

    private static SaveDialogDelegate getSaveDialogDelegate() {
        return sSaveDialogDelegate;
    }

    public static void setSaveDialogDelegate(SaveDialogDelegate saveDialogDelegate) {
        sSaveDialogDelegate = saveDialogDelegate;
    }

    private static class SaveDialogDelegateImpl implements SaveDialogDelegate {

        public void showSaveDialog(FileChooser fileChooser, Component component) {
            final Object objectToNotify = new AtomicBoolean();
    
            fileChooser.showSaveDialog(component, createSynchronousDialogSupportChangeListener(objectToNotify));
    
            createAndStartSynchronousFoxTrotTask(objectToNotify, fileChooser.fAllowConcurrentInstances);
        }
    }


    /**
     * Sets the flag and wakes every waiter under the same monitor the waiting task holds. This is
     * the listener passed as the one-shot temporary listener.
     */
    private static ChangeListener createSynchronousDialogSupportChangeListener(final Object objectToNotify) {
        return new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                synchronized (objectToNotify) {
                    ((AtomicBoolean) objectToNotify).set(true);
                    objectToNotify.notifyAll();
                }
            }
        };
    }

    /**
     * Worker.post runs the task on a foxtrot worker thread and keeps dispatching AWT events until
     * it returns, so the caller blocks while the UI stays responsive. The loop guards against
     * wakeups that arrive before the flag is set.
     */
    private static void createAndStartSynchronousFoxTrotTask(final Object objectToWaitOn, boolean allowConcurrentInstances) {
        Task waitTask = new Task() {
            public Object run() throws Exception {
                synchronized (objectToWaitOn) {
                    while (!((AtomicBoolean) objectToWaitOn).get()) {
                        objectToWaitOn.wait();
                    }
                }
                return null;
            }
        };

        try {
            // With concurrent instances allowed, a MultiWorkerThread gives each posted task its
            // own thread, so a second blocked chooser's wait does not queue behind the first.
            if (allowConcurrentInstances && !(Worker.getWorkerThread() instanceof MultiWorkerThread)) {
                Worker.setWorkerThread(new MultiWorkerThread());
            }
            Worker.post(waitTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void allowConcurrentInstances() {
        fAllowConcurrentInstances = true;
    }

    public int getState() {
        // The state is readable only after fireChangeEvent has run at least once for this
        // instance.
        if (!fValidState) {
            throw new IllegalStateException("State cannot be queried before a show*Dialog has been called and completed.");
        }
        return fState;
    }

    public String getDialogTitle() {
        return fUseJava ? fFileChooser.getDialogTitle() : fTitle;
    }

    public void setState(int newState) {
        // Only the cancel and approve results are accepted. handleJavaDialogClosed and
        // handleNativeReturnValues reduce every outcome to one of these two.
        if (newState != JFileChooser.CANCEL_OPTION && newState != JFileChooser.APPROVE_OPTION) {
            throw new IllegalArgumentException("State must be either JFileChooser.CANCEL_OPTION or JFileChooser.APPROVE_OPTION");
        }

        fState = newState;
    }

    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        if (fUseJava) {
            fFileChooser.setMultiSelectionEnabled(multiSelectionEnabled);
        } else {
            fMultiSelectionEnabled = multiSelectionEnabled;
        }
    }

    public boolean isMultiSelectionEnabled() {
        return fUseJava ? fFileChooser.isMultiSelectionEnabled() : fMultiSelectionEnabled;
    }

    /**
     * Applies to the Swing approve hook and to the native dialog. The old-Windows fallback in
     * showNativeFileDialog resets it to false.
     */
    public void setFileMustExist(boolean fileMustExist) {
        fFileMustExist = fileMustExist;
    }

    public boolean isFileMustExist() {
        return fFileMustExist;
    }


    private class RunnableJavaOpen implements Runnable {
        private final Component iComponent;

        RunnableJavaOpen(Component parent) {
            iComponent = parent;
        }

        public void run() {
            // Open dialogs never prompt about overwriting; the save runnable turns that prompt on.
            fFileChooser.setShowOverwriteDialog(false);
            fState = fFileChooser.showOpenDialog(iComponent);
            handleJavaDialogClosed();
        }
    }

    private class RunnableJavaSave implements Runnable {
        private final Component iComponent;

        RunnableJavaSave(Component parent) {
            iComponent = parent;
        }

        public void run() {
            fFileChooser.setShowOverwriteDialog(true);
            fState = fFileChooser.showSaveDialog(iComponent);
            handleJavaDialogClosed();
        }
    }

    /**
     * Called on the EDT after a modal Swing dialog returns. ERROR_OPTION is folded into cancel so
     * getState keeps its two-value contract. On approval the selection and the filter index are
     * copied into fields; indexOf gives -1 if the active filter is not among the choosable ones.
     */
    private void handleJavaDialogClosed() {
        if (fState == JFileChooser.ERROR_OPTION) {
            fState = JFileChooser.CANCEL_OPTION;
        }

        fCurrentDirectory = fFileChooser.getCurrentDirectory();

        if (fState == JFileChooser.APPROVE_OPTION) {
            if (fFileChooser.isMultiSelectionEnabled()) {
                fSelectedFiles = getFilepathsFromFiles(fFileChooser.getSelectedFiles());
            } else {
                fSelectedFiles = new String[1];
                fSelectedFiles[0] = fFileChooser.getSelectedFile().getAbsolutePath();
            }
            fFilterIndex = Arrays.asList(fFileChooser.getChoosableFileFilters()).indexOf(fFileChooser.getFileFilter());
        }

        dialogClosed();
    }

    private static String[] getFilepathsFromFiles(File[] files) {
        String[] filepaths = new String[files.length];
        for (int i = 0; i != files.length; i++) {
            filepaths[i] = files[i].getAbsolutePath();
        }
        return filepaths;
    }

    private static File[] getFilesFromFilepaths(String[] filepaths) {
        File[] files = new File[filepaths.length];
        for (int i = 0; i != filepaths.length; i++) {
            files[i] = new File(filepaths[i]);
        }
        return files;
    }

    private static String[] getFilenames(File[] files) {
        String[] filenames = new String[files.length];
        for (int i = 0; i != files.length; i++) {
            filenames[i] = files[i].getName();
        }
        return filenames;
    }

    /**
     * The native result list carries the filter index as its last element, after any chosen paths.
     * For example, ["/d/a.m", "/d/b.m", "2"] sets the index to 2, selects both paths and approves.
     * ["/d/a.m", "0"] also moves the current directory to /d. A null list, or one holding only the
     * index, leaves the index unchanged and cancels.
     */
    private void handleNativeReturnValues(List<String> results) {
        int appropriateState = JFileChooser.CANCEL_OPTION;

        if ((results != null) && (results.size() > 1)) {
            // This removes the index from the caller's list itself, so only paths remain in it
            // afterwards.
            String indexStr = results.remove(results.size() - 1);
            fFilterIndex = Integer.parseInt(indexStr);

            if ((results.size() > 0) && verifyNoBundlesOnMac(results)) {
                if (results.size() == 1) {
                    fCurrentDirectory = new File(results.get(0)).getParentFile();
                }

                fSelectedFiles = results.toArray(new String[results.size()]);
                appropriateState = JFileChooser.APPROVE_OPTION;
            }
        }

        fState = appropriateState;
    }

    /**
     * Checks only on a Mac with bundles disallowed. The first path that is a package triggers a
     * warning naming it and rejects the whole selection, which leaves the state as cancelled.
     */
    private boolean verifyNoBundlesOnMac(List<String> results) {
        boolean valid = true;

        if (isMacintosh() && !isAllowMacBundles()) {
            for (int i = 0; i < results.size(); i++) {
                if (NativeCfb.isPackage(results.get(i))) {
                    String errorMessage = MessageFormat.format(RESOURCES.getString("filechooser.openedAppFile"),
                                                               new File(results.get(i)).getName());
                    JOptionPane.showMessageDialog(null, errorMessage, "", JOptionPane.WARNING_MESSAGE);
                    valid = false;
                    break;
                }
            }
        }

        return valid;
    }

    /**
     * Returns the selected file.
     *
     * @return selected file
     */
    public File getSelectedFile() {
        if (fUseJava) {
            return fFileChooser.getSelectedFile();
        } else if (fSelectedFiles.length == 0) {
            return null;
        } else {
            return new File(fSelectedFiles[0]);
        }
    }

    /**
     * Returns the selected files.
     *
     * @return selected files
     */
    public File[] getSelectedFiles() {
        if (fUseJava) {
            return fFileChooser.getSelectedFiles();
        } else if (fSelectedFiles.length == 0) {
            return null;
        } else {
            File[] files = new File[fSelectedFiles.length];

            for (int i = 0; i != files.length; i++) {
                files[i] = new File(fSelectedFiles[i]);
            }

            return files;
        }
    }

    /**
     * Sets whether mac file system packages should be allowed to be chosen.
     *
     * @param allowMacBundles true if packages should be allowed, false otherwise
     */
    public void setAllowMacBundles(boolean allowMacBundles) {
        fAllowMacBundles = allowMacBundles;
    }

    /**
     * Returns whether mac file system packages should be allowed to be chosen.
     *
     * @return true if packages should be allowed, false otherwise
     */
    public boolean isAllowMacBundles() {
        return fAllowMacBundles;
    }

    /**
     * Sets whether new choosers use the Swing file chooser instead of the
     * native file dialog.
     *
     * @param useJava using the Java FileChooser
     */
    public static void setUseSwingDialog(boolean useJava) {
        sUseSwingDialog = useJava;
    }

    public static void restoreUseDefaultSwingDialogSetting() {
        setUseSwingDialog(DEFAULT_USE_SWING_DIALOG);
    }

    /**
     * Builds a fresh Swing chooser from the native-mode fields, because in native mode
     * fFileChooser was never created. The pattern filters are added first and the chooser's
     * accept-all filter is removed afterwards. fType decides between the open and the save
     * runnable.
     */
    private void showJavaFileDialog(Component component) {
        fFileChooser = createJavaFileChooser(fCurrentDirectory);
        fFileChooser.setCurrentDirectory(fCurrentDirectory);
        File[] files = getFilesFromFilepaths(fSelectedFiles);
        fFileChooser.setSelectedFiles(files);

        for (FilePatternFilter filter : fFileFilters) {
            addFileFilter(getPatternBasedFilter(filter));
        }

        // Prepare the default Java filter
        fFileChooser.removeChoosableFileFilter(fFileChooser.getAcceptAllFileFilter());

        fFileChooser.setDialogTitle(fTitle);
        fFileChooser.setMultiSelectionEnabled(fMultiSelectionEnabled);
        fFileChooser.setFileSelectionMode(fFileSelectionMode);

        if (fType == 0) {
            SwingUtilities.invokeLater(new RunnableJavaOpen(component));
        }
        else {
            SwingUtilities.invokeLater(new RunnableJavaSave(component));
        }
    }

    // Use the Java dialog on Windows versions before 6.0 when files and directories are both selectable
    private void showNativeFileDialog(Component parentComponent) {
        String osVersionStr = System.getProperty("os.version");
        // os.version is read as a float, so "5.1" compares below 6.0. Only that case with
        // FILES_AND_DIRECTORIES falls back to Swing; everything else runs the native dialog on a
        // new thread, so this method returns immediately.
        if (isWindows() && Float.valueOf(osVersionStr).floatValue() < 6.0 && (fFileSelectionMode == JFileChooser.FILES_AND_DIRECTORIES)) {
            fFileMustExist = false;
            showJavaFileDialog(parentComponent);
        }
        else
        {
            // Every setting is copied into the runnable at this point, so changes made while the
            // dialog is open do not reach it.
            new Thread(new RunnableNativeDispatch(parentComponent, fType == 0, fCurrentDirectory.getAbsolutePath(), fSelectedFiles, createNativeFilterString(), fFilterIndex, fTitle, fMultiSelectionEnabled, fFileMustExist, fFileSelectionMode)).start();
        }
    }

    private class RunnableNativeDispatch implements Runnable {
        private final long iParent;
        private final boolean iOpen;
        private final String iPath;
        private final String iFileName;
        private final String iFilters;
        private final int iFilterIndex;
        private final String iTitle;
        private final boolean iMultiSelect;
        private final boolean iFileMustExist;
        private final int iFileSelectionMode;

        RunnableNativeDispatch(Component parent, boolean open, String path, String[] fileNames, String filters, int filterIndex, String title, boolean multiSelect, boolean mustExist, int fileSelectionMode) {
            // A parent that is null or not displayable gives a native handle of 0.
            if ((parent != null) && parent.isDisplayable()) {
                iParent = NativeCfb.getNativeWindowFromComponent(parent);
            } else {
                iParent = 0;
            }

            iOpen = open;
            iPath = path;

            // Only the name of the first selected path is passed as the initial file name; its
            // directory comes from iPath.
            if ((fileNames != null) && (fileNames.length > 0)) {
                iFileName = new File(fileNames[0]).getName();
            } else {
                iFileName = null;
            }

            iFilters = filters;
            iFilterIndex = filterIndex;
            iTitle = title;
            iMultiSelect = multiSelect;
            iFileMustExist = mustExist;
            iFileSelectionMode = fileSelectionMode;
        }

        public void run() {
            if (isWindows()) {
                runWindows();
            } else {
                runNative();
            }
        }

        /**
         * Mouse-drag events are consumed while the native call blocks. The keyboard focus owner is
         * recorded beforehand and refocused afterwards, then the listener is removed.
         */
        public void runWindows() {
            AWTEventListener listener = createWindowsSpuriousMouseEventListener();
            Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_MOTION_EVENT_MASK);

            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            runNative();

            if (focusOwner != null) {
                focusOwner.requestFocusInWindow();
            }

            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }

        public void runNative() {
            // Blocks this background thread until the user closes the dialog. Results are parsed
            // and listeners notified on this same thread, not on the EDT.
            List<String> nativeResults = NativeCfb.showNativeFileDialogMulti(iParent, iOpen, iPath, iFileName, iFilters, iFilterIndex, iTitle, iMultiSelect, iFileMustExist, null, iFileSelectionMode);

            handleNativeReturnValues(nativeResults);
            dialogClosed();
        }
    }

    // Consumes mouse drag events delivered while the native dialog is shown
    private static AWTEventListener createWindowsSpuriousMouseEventListener() {
        return new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
                    ((InputEvent) event).consume();
                }
            }
        };
    }

    public synchronized void removeChangeListener(ChangeListener l) {
        fListenerList.remove(ChangeListener.class, l);
    }

    public synchronized void addChangeListener(ChangeListener l) {
        fListenerList.add(ChangeListener.class, l);
    }

    /**
     * Called when the dialog has closed.
     * <p/>
     * Calling this method causes State changed events to be fired to the listeners.
     */
    public void dialogClosed() {
        fireChangeEvent();
    }

    /**
     * fValidState is set before any listener runs, so listeners may call getState. Persistent
     * listeners fire first; the temporary listener fires last and is then cleared, so it runs at
     * most once per show call.
     */
    private void fireChangeEvent() {
        fValidState = true;
        ChangeEvent event = new ChangeEvent(this);
        ChangeListener[] listeners = fListenerList.getListeners(ChangeListener.class);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }

        if (fTemporaryListener != null) {
            fTemporaryListener.stateChanged(event);
            fTemporaryListener = null;
        }
    }

    /**
     * Caches one wrapper per FilePatternFilter, so repeated calls return the same instance that
     * Swing's identity-based add and remove need. The reverse direction of the map serves
     * getFileFilter and getChoosableFileFilterList.
     */
    private javax.swing.filechooser.FileFilter getPatternBasedFilter(FilePatternFilter filter) {

        if (fFileFilterHash.containsKey(filter)) {
            return (javax.swing.filechooser.FileFilter) fFileFilterHash.get(filter);
        }

        javax.swing.filechooser.FileFilter addedFilter = new PatternBasedFilter(filter);
        fFileFilterHash.put(filter, addedFilter);

        return addedFilter;
    }

    private void releasePatternBasedFilter(FilePatternFilter filter) {

        if (fFileFilterHash.containsKey(filter)) {
            fFileFilterHash.remove(filter);
        }
    }


    private static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    private static boolean isMacintosh() {
        return System.getProperty("os.name").startsWith("Mac OS");
    }

    /**
     * Adapts a FilePatternFilter to Swing's FileFilter, taking its description from the original
     * filter and matching files against the original filter's patterns.
     */
    static class PatternBasedFilter extends javax.swing.filechooser.FileFilter {
        private final FilePatternFilter iOrigFilter;

        PatternBasedFilter(FilePatternFilter origFilter) {
            iOrigFilter = origFilter;
        }

        public FilePatternFilter getOriginalFilter() {
            return iOrigFilter;
        }

        /**
         * Returns the human readable description of this filter. For example:
         * "JPEG and GIF Image Files (*.jpg, *.gif)"
         *
         * @return the description of this filter
         * @see javax.swing.filechooser.FileView#getName
         * @see javax.swing.filechooser.FileView#getDescription
         * @see javax.swing.filechooser.FileView#getTypeDescription
         * @see javax.swing.JFileChooser#setFileFilter
         */
        public String getDescription() {
            return iOrigFilter.getDescription();
        }

        /**
         * Whether the given file is accepted by this filter.
         *
         * @see javax.swing.filechooser.FileFilter#accept
         */
        public boolean accept(File file) {
            // Directories are always accepted so the user can still navigate into them.
            if (file.isDirectory()) {
                return true;
            }

            boolean acceptable = false;
            String[] patterns = iOrigFilter.getPatterns();
            // A file passes if any pattern matches. For example, "a.m" with patterns {"*.txt",
            // "*.m"} fails the first pattern and passes the second; after a match the remaining
            // patterns are not tested.
            for (String pattern : patterns) {
                if (!acceptable) {
                    acceptable = FileUtils.matchesDirStylePattern(file, pattern);
                }
            }

            return acceptable;
        }
    }

    /**
     * Concatenates one entry per filter in list order, so entry positions match the indexes in
     * fFilterIndex.
     */
    private String createNativeFilterString() {
        StringBuffer filters = new StringBuffer();

        for (FilePatternFilter fileFilter : fFileFilters) {
            appendEntryForFilter(filters, fileFilter);
        }

        return filters.toString();
    }


    /**
     * Each entry is the description, "!", the patterns joined by ";", and a closing "!". For
     * example, "Data" with patterns "*.m" and "*.mat" gives "Data!*.m;*.mat!".
     */
    private static void appendEntryForFilter(StringBuffer filters, FilePatternFilter fileFilter) {
        filters.append(fileFilter.getDescription());
        String[] patterns = fileFilter.getPatterns();
        filters.append("!");
        for (int i = 0; i < patterns.length; i++) {
            filters.append(patterns[i]);
            if (i < patterns.length - 1)
                filters.append(";");
        }
        filters.append("!");
    }

    /**
     * Hook that blocking showOpenDialog calls delegate to; the default implementation waits until
     * the dialog reports closing.
     */
    public static interface OpenDialogDelegate {

        public void showOpenDialog(FileChooser fileChooser, Component component);
    }

    /**
     * Counterpart hook for blocking showSaveDialog calls.
     */
    public static interface SaveDialogDelegate {

        public void showSaveDialog(FileChooser fileChooser, Component component);
    }

}

package com.mathworks.mwswing;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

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
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * A JFileChooser-like proxy that shows either a Swing file chooser or a native file dialog,
 * depending on the platform, through a common interface.
 *
 * Properties can be set before calling showOpenDialog() or showSaveDialog(). Results should
 * be queried after the dialog has closed, which is signalled through a ChangeListener.
 */
@Deprecated
public class MJFileChooserPerPlatform implements NativeDialogLauncher {

    private static final FilePatternFilter ACCEPT_ALL_FILE_FILTER = new FileExtensionFilter(MJUtilities.intlString("filechooser.platform.all"),
                                                                                            "*", true);

    private File fCurrentDirectory;
    private String[] fSelectedFiles;
    private final List<FilePatternFilter> fFileFilters;
    private String fTitle;
    private int fType;
    private int fState;
    private boolean fMultiSelectionEnabled;
    private boolean fFileMustExist;
    private final BidiMap fFileFilterHash;
    private volatile boolean fValidState;
    private int fFilterIndex;
    private boolean fAcceptAllFileFilterUsed;

    private MJFileChooser fFileChooser;

    /**
     * By default the Swing chooser is used on X Windows and the native dialog elsewhere.
     */
    private static final boolean DEFAULT_USE_SWING_DIALOG = PlatformInfo.isXWindows();
    private static boolean sUseSwingDialog = MJFileChooserPerPlatform.DEFAULT_USE_SWING_DIALOG;

    private static final OpenDialogDelegate DEFAULT_OPEN_DIALOG_DELEGATE = new OpenDialogDelegateImpl();
    private static OpenDialogDelegate sOpenDialogDelegate = MJFileChooserPerPlatform.DEFAULT_OPEN_DIALOG_DELEGATE;

    private static final SaveDialogDelegate DEFAULT_SAVE_DIALOG_DELEGATE = new SaveDialogDelegateImpl();
    private static SaveDialogDelegate sSaveDialogDelegate = MJFileChooserPerPlatform.DEFAULT_SAVE_DIALOG_DELEGATE;

    private final boolean fUseJava;

    private EventListenerList fListenerList = new EventListenerList();

    private ChangeListener fTemporaryListener;

    private boolean fAllowMacBundles = true;
    private boolean fAllowConcurrentInstances = false;

    private int fFileSelectionMode;

    /**
     * Same behavior as JFileChooser()
     */
    public MJFileChooserPerPlatform() {
        this(new File(FactoryUtils.getDirectorySeed()));
    }

    /**
     * Same behavior as JFileChooser(File file)
     * @param filepath
     */
    public MJFileChooserPerPlatform(File filepath) {
        // The global setting is read at construction, and fUseJava is final, so a later
        // setUseSwingDialog call leaves existing instances unchanged.
        this(filepath, sUseSwingDialog);
    }

    public MJFileChooserPerPlatform(String filepath) {
        this(new File(filepath));
    }

    // The choice between Swing and native dialog is taken from useSwingDialog
    public MJFileChooserPerPlatform(File filepath, boolean useSwingDialog) {
        // A null directory is rejected up front, because the native dialog later needs its
        // absolute path.
        if (filepath == null) {
            throw new IllegalArgumentException("'currentDirectory' cannot be null");
        }
        fUseJava = useSwingDialog;
        fValidState = false;
        fFileFilters = new Vector<FilePatternFilter>();
        fSelectedFiles = ArrayUtils.EmptyObjects.STRING;
        fCurrentDirectory = filepath;
        fFileFilterHash = new DualHashBidiMap();
        fFileSelectionMode = JFileChooser.FILES_ONLY;

        if (fUseJava) {
            fFileChooser = createJavaFileChooser(filepath);
            // The bidirectional map links each FilePatternFilter to the Swing filter standing in
            // for it. Mapping Swing's accept-all filter to the shared ACCEPT_ALL_FILE_FILTER lets
            // reverse lookups return the shared instance.
            fFileFilterHash.put(getAcceptAllFileFilter(), fFileChooser.getAcceptAllFileFilter());
        } else {
            fFileChooser = null;
        }
        // fAcceptAllFileFilterUsed starts false, so this call always takes effect. In Swing mode
        // it re-adds Swing's accept-all filter; in native mode it appends ACCEPT_ALL_FILE_FILTER
        // to fFileFilters.
        setAcceptAllFileFilterUsed(true);
    }


    /**
      * Set whether the file extensions should be part of the filter name.
      * Only has an effect with the Swing dialog.
      */
    public void setIncludeFilterExtension(boolean useFilterExtension) {
        if (fUseJava) {
            fFileChooser.setIncludeFilterExtension(useFilterExtension);
        }
    }


    public void setFileHidingEnabled(boolean flag) {
        if (null != fFileChooser && fUseJava) {
            fFileChooser.setFileHidingEnabled(flag);
        }
    }

    public boolean isFileHidingEnabled() {
        boolean result = false;
        if (null != fFileChooser && fUseJava) {
            result = fFileChooser.isFileHidingEnabled();
        }
        return result;
    }

    private MJFileChooser createJavaFileChooser(File filepath) {
        MJFileChooser fc = new MJFileChooser(filepath);
        fc.setApproveListener(new MJFileChooser.ApproveListener() {
            public boolean approveSelection() {
                // The existence check only applies to open dialogs. Returning false keeps the
                // Swing dialog open.
                if (fFileMustExist && fFileChooser.getDialogType() == JFileChooser.OPEN_DIALOG) {

                    File fileList[] = fFileChooser.getSelectedFiles();
                    // In single selection mode getSelectedFiles can be empty while getSelectedFile
                    // is set, so that file is checked instead.
                    if (fileList != null && fileList.length == 0 && fFileChooser.getSelectedFile() != null) {
                        fileList = new File[1];
                        fileList[0] = fFileChooser.getSelectedFile();
                    }
                    // With nothing selected, approval is refused without any message.
                    if (fileList == null || fileList.length <= 0) {
                        return false;
                    }
                    for (File file : fileList) {
                        if (!FileUtils.fileExists(file)) {
                            Object[] messageArgs = {file.getAbsolutePath()};
                            MessageFormat mf = new MessageFormat(MJUtilities.intlString("mjfilechooser.fileMustExist"));
                            String str = mf.format(messageArgs);
                            // Only the first missing file is reported.
                            MJOptionPane.showMessageDialog(fFileChooser, str,
                                                           fFileChooser.getDialogTitle(),
                                                           JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        return fc;
    }

    /**
     * Sets the title of the dialog.
     *
     * @param title the title string for the dialog
     */
    public void setDialogTitle(String title) {
        if (fUseJava) {
            fFileChooser.setDialogTitle(title);
        } else {
            fTitle = title;
        }
    }

    /**
     * Same behavior as JFileChooser
     * @param dir
     */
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


    /**
     * Same behavior as JFileChooser
     * @return the fCurrentDirectory
     */
    public File getCurrentDirectory() {
        if (fUseJava) {
            return fFileChooser.getCurrentDirectory();
        } else {
            return fCurrentDirectory;
        }
    }

    /**
     * Same behavior as JFileChooser. For the native dialog the filter is kept
     * ahead of the accept-all filter, if that one is used.
     *
     * @param filter typically a new FileExtensionFilter
     */
    public void addChoosableFileFilter(FilePatternFilter filter) {
        if (fUseJava) {
            final FileFilter patternBasedFilter = getPatternBasedFilter(filter);
            addFileFilter(patternBasedFilter);
        } else {
            // ACCEPT_ALL_FILE_FILTER is always appended last by setAcceptAllFileFilterUsed, so
            // inserting at size - 1 keeps user filters ahead of it.
            if (fFileFilters.contains(ACCEPT_ALL_FILE_FILTER)) {
                fFileFilters.add(fFileFilters.size() - 1, filter);
            } else {
                fFileFilters.add(filter);
            }
        }
    }

    /**
     * Same behavior as JFileChooser.  Adds a list of choosable filters.
     * @param filterList a list of FileExtensionFilter objects
     */
    public void addChoosableFileFilters(List<FileExtensionFilter> filterList) {
        for (FileExtensionFilter efe : filterList) {
            addChoosableFileFilter(efe);
        }
    }


    /**
     * Same behavior as JFileChooser
     * @param f
     */
    public boolean removeChoosableFileFilter(FilePatternFilter f) {
        if (fUseJava) {
            final FileFilter patternBasedFilter = getPatternBasedFilter(f);
            final boolean removed = fFileChooser.removeChoosableFileFilter(patternBasedFilter);
            // The mapping is dropped, so adding the filter again creates a fresh wrapper.
            releasePatternBasedFilter(f);
            return removed;
        } else {
            boolean found = false;
            if (fFileFilters.contains(f)) {
                found = true;
                fFileFilters.remove(f);
            }
            return found;
        }
    }

    /**
     * Same behavior as JFileChooser.getChoosableFileFilters
     * @return
     */
    public List<FilePatternFilter> getChoosableFileFilterList() {
        if (fUseJava) {
            final FileFilter[] choosableFileFilters = fFileChooser.getChoosableFileFilters();
            final List<FilePatternFilter> filterList = new Vector<FilePatternFilter>();
            for (FileFilter fileFilter : choosableFileFilters) {
              // Reverse lookup through fFileFilterHash; a Swing filter that has no mapping comes
              // back as null.
              filterList.add((FilePatternFilter)fFileFilterHash.getKey(fileFilter));
            }
            return filterList;
        } else {
            return fFileFilters;
        }
    }

    /**
     * Acts like MJFileChooser.getFileFilter. For the native dialog, returns the
     * filter at the chosen filter index, or null if the index is out of range.
     */
    public FilePatternFilter getFileFilter() {
        FilePatternFilter filter = null;

        if (fUseJava) {
            filter = (FilePatternFilter) fFileFilterHash.getKey(fFileChooser.getFileFilter());
        } else {
            // An index past the end of the list yields null instead of throwing.
            if (fFilterIndex < fFileFilters.size()) {
                filter = fFileFilters.get(fFilterIndex);
            }
        }

        return filter;
    }

    /**
     * Returns the index of the chosen file filter.  This index corresponds to the
     * FilePatternFilter that was added to the choosable filters.
     *
     * @return
     *
     * @see #addChoosableFileFilter(FilePatternFilter)
     */
    public int getFileFilterIndex() {
        return fFilterIndex;
    }

    /**
     * Sets the filter which was used to filter the files when the dialog was closed
     *
     * @param filterIndexUsed the index of the filter used
     */
    public void setFileFilterIndex(int filterIndexUsed) {
        fFilterIndex = filterIndexUsed;
        if (fUseJava) {
            // In Swing mode an index outside the choosable filters throws. In native mode any
            // value is stored, and it is only checked in getFileFilter.
            fFileChooser.setFileFilter(fFileChooser.getChoosableFileFilters()[filterIndexUsed]);
        }
    }

    /**
     * @return the fileSelectionMode
     * @see javax.swing.JFileChooser#getFileSelectionMode
     */
    public int getFileSelectionMode() {
        if (fUseJava) {
            return fFileChooser.getFileSelectionMode();
        } else {
            return fFileSelectionMode;
        }
    }

    /**
     * @param mode the fileSelectionMode to set
     * @throws IllegalArgumentException
     * @see javax.swing.JFileChooser#setFileSelectionMode
     */
    public void setFileSelectionMode(final int mode) throws IllegalArgumentException {
        if (fUseJava) {
            fFileChooser.setFileSelectionMode(mode);
        } else {
            // Accepts only FILES_ONLY (0), DIRECTORIES_ONLY (1) or FILES_AND_DIRECTORIES (2).
            if (mode < JFileChooser.FILES_ONLY || mode > JFileChooser.FILES_AND_DIRECTORIES) {
                throw new IllegalArgumentException("Wrong value passed for file selection mode");
            } else {
                fFileSelectionMode = mode;
            }
        }
    }

    /**
     * Unless otherwise set, this filter will be set!
     * @return
     */
    public boolean isAcceptAllFileFilterUsed() {
        return fAcceptAllFileFilterUsed;
    }

    /**
     * Adds or removes a filter for all files.
     *
     * @param acceptAllFileFilterUsed true or false
     *
     * @see javax.swing.JFileChooser#isAcceptAllFileFilterUsed()
     */
    public void setAcceptAllFileFilterUsed(boolean acceptAllFileFilterUsed) {
        if (fAcceptAllFileFilterUsed != acceptAllFileFilterUsed) {
            fAcceptAllFileFilterUsed = acceptAllFileFilterUsed;
            if (fUseJava) {
                assert fFileChooser != null;
                // Removing and re-adding puts Swing's accept-all filter after the filters already
                // present.
                fFileChooser.removeChoosableFileFilter(fFileChooser.getAcceptAllFileFilter());
                if (fAcceptAllFileFilterUsed) {
                    addFileFilter(fFileChooser.getAcceptAllFileFilter());
                }
            } else {
                if (fAcceptAllFileFilterUsed) {
                    // Removing before adding moves the accept-all filter to the end of the list,
                    // which addChoosableFileFilter relies on.
                    removeChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                    addChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                } else {
                    removeChoosableFileFilter(ACCEPT_ALL_FILE_FILTER);
                }
            }
        }
    }

    /**
     * Adds a filter to the Swing chooser while keeping the first filter other than
     * the accept-all filter selected.
     * @param filter
     */
    private void addFileFilter(FileFilter filter) {
        // The first choosable filter that is not the accept-all one stays selected. When there is
        // none, the newly added filter becomes the selection.
        FileFilter[] filters = fFileChooser.getChoosableFileFilters();
        FileFilter currentFilter = filter;

        for (int i = 0; i != filters.length; i++) {
            //don't use filters[i] == getAcceptAllFileFilter() as they are from
            //different instances
            if (!filters[i].equals(fFileChooser.getAcceptAllFileFilter())) {
                currentFilter = filters[i];
                break;
            }
        }

        fFileChooser.addChoosableFileFilter(filter);
        // JFileChooser may change the selection when a filter is added, so the chosen filter is
        // set again explicitly.
        fFileChooser.setFileFilter(currentFilter);
    }

    /**
     * @return the shared filter accepting all files
     */
    public static FilePatternFilter getAcceptAllFileFilter() {
        return ACCEPT_ALL_FILE_FILTER;
    }

    /**
     * @param file the selected file
     *
     * @see javax.swing.JFileChooser#setSelectedFile(java.io.File)
     */
    public void setSelectedFile(File file) {
        if (fUseJava) {
            fFileChooser.setSelectedFile(file);
        } else {
            setSelectedFiles(new File[] {file});
        }
    }

    /**
     * Sets the list of selected files. If the parent of the first file exists,
     * it becomes the current directory.
     */
    public void setSelectedFiles(File[] selectedFiles) {
        if (fUseJava) {
            fFileChooser.setSelectedFiles(selectedFiles);
        } else {
            fSelectedFiles = getFilepathsFromFiles(selectedFiles);
        }
        // If the first file's parent exists, it becomes the current directory; otherwise the
        // directory is left as it was.
        if (selectedFiles.length > 0) {
            if (selectedFiles[0].getParentFile() != null && selectedFiles[0].getParentFile().exists()) {
                setCurrentDirectory(selectedFiles[0].getParentFile());
            }
        }
    }


    /**
     * Invokes a native or Swing dialog to open a file. The listener is notified
     * once the dialog has been closed.
     *
     * @param parent parent of the dialog being invoked
     * @throws HeadlessException
     */
    public void showOpenDialog(Component parent, ChangeListener listener) throws HeadlessException {
        //set a default title for the window in case nothing is set
        if (fTitle == null) {
            // The default title is stored only in fTitle, which the native dialog and
            // showJavaFileDialog read.
            fTitle = MJUtilities.intlString("filechooser.platform.open");
        }
        fTemporaryListener = listener;
        if (fUseJava) {
            // The Swing dialog is shown later on the event dispatch thread, so this returns at
            // once and the result arrives through the listener.
            SwingUtilities.invokeLater(new RunnableJavaOpen(parent));
        } else {
            fType = JFileChooser.OPEN_DIALOG;
            showNativeFileDialog(parent);
        }
    }

    /**
     * Invokes a native or Swing dialog to open a file.
     *
     * This method runs on your thread, but may open dialogs on others.
     *
     * It will not return until the user has closed the dialog and the state of the UI
     * has changed.
     *
     * @param parent parent of the dialog being invoked
     * @throws HeadlessException
     */
    public void showOpenDialog(Component parent) throws HeadlessException {
        getOpenDialogDelegate().showOpenDialog(this, parent);
    }

    /**
     * Stop using the open dialog delegate previously applied via setOpenDialogDelegate method.
     * Instead, the default open dialog will always be used.
     */
    public static void restoreOpenDialogDelegate() {
        setOpenDialogDelegate(DEFAULT_OPEN_DIALOG_DELEGATE);
    }

    /**
     * @return true: If currently the default open dialog will always be used.
     *         false: If setOpenDialogDelegate method was previously called.
     */
    public static boolean isDefaultOpenDialogDelegateApplied() {
        return getOpenDialogDelegate() == MJFileChooserPerPlatform.DEFAULT_OPEN_DIALOG_DELEGATE;
    }

    private static OpenDialogDelegate getOpenDialogDelegate() {
        return sOpenDialogDelegate;
    }

    /**
     * Method applies supplied MJFileChooserPerPlatform.OpenDialogDelegate to handle the scenario when showOpenDialog method is called.
     * @param delegate - must be not null
     * @see #showOpenDialog(java.awt.Component)
     */
    public static void setOpenDialogDelegate(OpenDialogDelegate delegate) {
        sOpenDialogDelegate = delegate;
    }

    /**
     * A Delegate interface used to replace the logic of showOpenDialog(Component).
     *
     * @see #setOpenDialogDelegate(OpenDialogDelegate)
     */
    public interface OpenDialogDelegate {

        public void showOpenDialog(MJFileChooserPerPlatform mjFileChooser, Component parent);
    }

    private static class OpenDialogDelegateImpl implements OpenDialogDelegate {

        public void showOpenDialog(MJFileChooserPerPlatform mjFileChooser, Component parent) {
            final Object SYNC_OBJ_ALLOCATION = new boolean[1];
            mjFileChooser.showOpenDialog(parent, createSynchronousDialogSupportChangeListener(SYNC_OBJ_ALLOCATION));
            createAndStartSynchronousFoxTrotTask(SYNC_OBJ_ALLOCATION, mjFileChooser.fAllowConcurrentInstances);
        }
    }

    /**
     * Invokes a native or Swing dialog to save a file. The listener is notified
     * once the dialog has been closed.
     *
     * @param parent parent of the dialog being invoked
     * @throws HeadlessException
     */
    public void showSaveDialog(Component parent, ChangeListener listener) throws HeadlessException {
        //set a default title for the window in case nothing is set
        if (fTitle == null) {
            fTitle = MJUtilities.intlString("filechooser.platform.save");
        }
        fTemporaryListener = listener;
        if (fUseJava) {
            SwingUtilities.invokeLater(new RunnableJavaSave(parent));
        } else {
            fType = JFileChooser.SAVE_DIALOG;
            showNativeFileDialog(parent);
        }
    }

    /**
     * Invokes a native or Swing dialog to save a file. It will not return until
     * the user has closed the dialog.
     *
     * @param parent parent of the dialog being invoked
     * @throws HeadlessException
     */
    public void showSaveDialog(Component parent) throws HeadlessException {
        getSaveDialogDelegate().showSaveDialog(this, parent);
    }

    /**
     * Stop using the save dialog delegate previously applied via setSaveDialogDelegate method.
     * Instead, the default save dialog will always be used.
     */
    public static void restoreSaveDialogDelegate() {
        setSaveDialogDelegate(DEFAULT_SAVE_DIALOG_DELEGATE);
    }

    /**
     * @return true: If currently the default save dialog will always be used.
     *         false: If setSaveDialogDelegate method was previously called.
     */
    public static boolean isDefaultSaveDialogDelegateApplied() {
        return getSaveDialogDelegate() == MJFileChooserPerPlatform.DEFAULT_SAVE_DIALOG_DELEGATE;
    }

    private static SaveDialogDelegate getSaveDialogDelegate() {
        return sSaveDialogDelegate;
    }

    /**
     * Method applies supplied MJFileChooserPerPlatform.SaveDialogDelegate to handle the scenario when showSaveDialog method is called.
     * @param delegate must not be null
     * @see #showSaveDialog(java.awt.Component)
     */
    public static void setSaveDialogDelegate(SaveDialogDelegate delegate) {
        sSaveDialogDelegate = delegate;
    }

    /**
     * A Delegate interface used to replace the logic of showSaveDialog(Component).
     *
     * @see #setSaveDialogDelegate(SaveDialogDelegate)
     */
    public interface SaveDialogDelegate {

        public void showSaveDialog(MJFileChooserPerPlatform mjFileChooser, Component parent);
    }

    private static class SaveDialogDelegateImpl implements SaveDialogDelegate {

        public void showSaveDialog(MJFileChooserPerPlatform mjFileChooser, Component parent) {
            final Object SYNC_OBJ_ALLOCATION = new boolean[1];
            mjFileChooser.showSaveDialog(parent, createSynchronousDialogSupportChangeListener(SYNC_OBJ_ALLOCATION));
            createAndStartSynchronousFoxTrotTask(SYNC_OBJ_ALLOCATION, mjFileChooser.fAllowConcurrentInstances);
        }
    }

    /**
     * The returned listener wakes every thread waiting on objectToNotify, which ends the wait in
     * the task posted by createAndStartSynchronousFoxTrotTask with the same object. The listener
     * has to be handed to show*Dialog before that task is posted, because the post does not return
     * until the wait ends.
     */
    private static ChangeListener createSynchronousDialogSupportChangeListener(final Object objectToNotify) {
        return new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                synchronized (objectToNotify) {
                    ((boolean[]) objectToNotify)[0] = true;
                    objectToNotify.notifyAll();
                }
            }
        };
    }

    /**
     * Worker.post blocks the caller until the task returns. When called on the event dispatch
     * thread, foxtrot keeps pumping events meanwhile, so the dialog stays usable while this call
     * does not return until it closes.
     */
    private static void createAndStartSynchronousFoxTrotTask(final Object objectToWaitOn,
                                                             boolean allowConcurrentInstances) {
        final Task task = new Task() {

            public Object run() throws Exception {
                synchronized (objectToWaitOn) {
                    while (!((boolean[]) objectToWaitOn)[0]) {
                        objectToWaitOn.wait();
                    }
                }
                return null;
            }
        };

        try {
            // Foxtrot's default worker runs posted tasks one after another, so a second blocking
            // dialog would queue behind the first one's wait. A MultiWorkerThread runs each task
            // on its own thread. The replacement is global and stays in place for later posts.
            if (allowConcurrentInstances && !(Worker.getWorkerThread() instanceof MultiWorkerThread)) {
                Worker.setWorkerThread(new MultiWorkerThread());
            }
            Worker.post(task);
        } catch (Exception e) {
            // A failed post is only printed, and the caller then carries on as if the dialog had
            // closed.
            e.printStackTrace();
        }
    }

    /**
     * Calling this will cause the next dialog to create a new workerThread. Only use this if you need multiple
     * concurrent instances of a dialog.
     */
    public void allowConcurrentInstances() {
        fAllowConcurrentInstances = true;
    }


    /**
     * returns a value which represents the reason the dialog has closed.  Only valid after
     * a show*Dialog method has been called and completed.
     *
     * @see javax.swing.JOptionPane#showConfirmDialog
     * @see javax.swing.JFileChooser#showOpenDialog(java.awt.Component)
     * @see javax.swing.JFileChooser#showSaveDialog(java.awt.Component)
     * @return JFileChooser.APPROVE_OPTION or JFileChooser.CANCEL_OPTION
     * @throws IllegalStateException
     */
    public int getState() {
        if (fValidState) {
            return fState;
        } else {
            throw new IllegalStateException("State cannot be queried "
                                            + "before a show*Dialog has been called and completed.");
        }
    }

    /**
     * @see javax.swing.JFileChooser#getDialogTitle
     */
    public String getDialogTitle() {
        return fUseJava ? fFileChooser.getDialogTitle() : fTitle;
    }

    /**
     * Sets the state; must be JFileChooser.APPROVE_OPTION or JFileChooser.CANCEL_OPTION
     * @throws IllegalArgumentException if value isn't 1 or 0
     */
    public void setState(int newState) {
        // Only APPROVE_OPTION (0) and CANCEL_OPTION (1) are accepted.
        if (newState != JFileChooser.APPROVE_OPTION && newState != JFileChooser.CANCEL_OPTION) {
            throw new IllegalArgumentException("State must be either JFileChooser.CANCEL_OPTION or "
                                               + "JFileChooser.APPROVE_OPTION");
        } else {
            fState = newState;
        }
    }


    /**
     * @param multiSelectionEnabled the multiSelectionEnabled to set
     * @see javax.swing.JFileChooser#setMultiSelectionEnabled
     */
    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        if (fUseJava) {
            fFileChooser.setMultiSelectionEnabled(multiSelectionEnabled);
        } else {
            fMultiSelectionEnabled = multiSelectionEnabled;
        }
    }

    /**
     * @return the multiSelectionEnabled
     * @see javax.swing.JFileChooser#isMultiSelectionEnabled
     */
    public boolean isMultiSelectionEnabled() {
        if (fUseJava) {
            return fFileChooser.isMultiSelectionEnabled();
        } else {
            return fMultiSelectionEnabled;
        }
    }

    /**
     * Sets whether the selected files must exist when opening.
     *
     * @param fileMustExists true or false
     */
    public void setFileMustExist(boolean fileMustExists) {
        fFileMustExist = fileMustExists;
    }

    /**
     * @return true or false, whatever was set
     */
    public boolean isFileMustExist() {
        return fFileMustExist;
    }

    private class RunnableJavaOpen implements Runnable {

        private final Component iComponent;

        RunnableJavaOpen(Component parent) {
            iComponent = parent;
        }

        public void run() {
            // Overwrite confirmation is off for open dialogs and on for save dialogs in
            // RunnableJavaSave.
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

    private void handleJavaDialogClosed() {
        // JFileChooser.ERROR_OPTION is folded into a cancel, so getState only ever reports approve
        // or cancel.
        if (fState == -1) { // an error is treated as a cancel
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
            // The index is the position of the active filter among the choosable filters, or -1 if
            // it is not among them.
            fFilterIndex = Arrays.asList(fFileChooser.getChoosableFileFilters()).indexOf(fFileChooser.getFileFilter());
        }
        dialogClosed();
    }


    private static String[] getFilepathsFromFiles(File[] filepaths) {
        String[] paths = new String[filepaths.length];
        for (int i = 0; i != paths.length; i++) {
            paths[i] = filepaths[i].getAbsolutePath();
        }
        return paths;
    }

    private static File[] getFilesFromFilepaths(String[] filepaths) {
        File[] files = new File[filepaths.length];
        for (int i = 0; i != files.length; i++) {
            files[i] = new File(filepaths[i]);
        }
        return files;
    }


    /**
     * Returns just the names from a list of files */
    private static String[] getFilenames(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i != files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }

    /**
     * @param paths the selected paths, followed by the chosen filter index as last element
     */
    private void handleNativeReturnValues(List<String> paths) {
        int state = JFileChooser.CANCEL_OPTION;
        if (paths != null && paths.size() > 1) {
            // The native call returns the chosen paths followed by the filter index as its last
            // element. A list holding only the index, or a null list, means nothing was chosen and
            // is reported as a cancel. For example, ["C:\a.txt", "2"] selects one file with filter
            // index 2.
            fFilterIndex = Integer.parseInt(paths.remove(paths.size() - 1));
            if (paths.size() > 0) {
                // Return true if we are not running on Mac || we are allowing bundles ||
                // there are no bundles in the selected paths.
                if (verifyNoBundlesOnMac(paths)) {
                    if (paths.size() == 1) {
                        // Only a single selection moves the current directory to the file's
                        // parent; with several paths the directory is left unchanged.
                        fCurrentDirectory = new File(paths.get(0)).getParentFile();
                    }
                    fSelectedFiles = paths.toArray(new String[paths.size()]);
                    state = JFileChooser.APPROVE_OPTION;
                }
            }
        }
        fState = state;
    }

    private boolean verifyNoBundlesOnMac(List<String> paths) {
        // Packages are rejected only on the Mac, and only when bundles are not allowed. The first
        // package found is reported and the whole selection is refused.
        if (!PlatformInfo.isMacintosh() || isAllowMacBundles()) {
            return true;
        } else {
            for (int idx = 0; idx < paths.size(); idx++) {
                if (NativeCfb.isPackage(paths.get(idx))) {
                    MJOptionPane.showMessageDialog(null, MessageFormat.format(MJUtilities.
                        intlString("filechooser.openedAppFile"), new File(paths.get(idx)).getName()), "",
                                                   JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @see javax.swing.JFileChooser#getSelectedFile
     */
    public File getSelectedFile() {
        if (fUseJava) {
            return fFileChooser.getSelectedFile();
        }
        // In native mode an empty selection gives null here.
        if (fSelectedFiles.length == 0) {
            return null;
        }
        return new File(fSelectedFiles[0]);
    }

    /**
     *
     * @see javax.swing.JFileChooser#getSelectedFiles
     */
    public File[] getSelectedFiles() {
        if (fUseJava) {
            return fFileChooser.getSelectedFiles();
        }
        // In native mode an empty selection gives null, not an empty array.
        if (fSelectedFiles.length == 0) {
            return null;
        }
        File[] selectedFiles = new File[fSelectedFiles.length];
        for (int i = 0; i != selectedFiles.length; i++) {
            selectedFiles[i] = new File(fSelectedFiles[i]);
        }
        return selectedFiles;
    }

    public void setAllowMacBundles(boolean allow) {
        fAllowMacBundles = allow;
    }

    public boolean isAllowMacBundles() {
        return fAllowMacBundles;
    }

    /**
     * Force the file selection code on all platforms to use the Swing component.
     *
     * @param useSwing true to use the Swing dialog, false to use the native dialog.
     */
    public static void setUseSwingDialog(boolean useSwing) {
        sUseSwingDialog = useSwing;
    }

    /**
     * Restore the default behavior which is use native dialogs on Mac and Windows and
     * to use Java on other platforms.
     * @see MJFileChooserPerPlatform#setUseSwingDialog
     */
    public static void restoreUseDefaultSwingDialogSetting() {
       setUseSwingDialog(DEFAULT_USE_SWING_DIALOG);
    }

    /**
     * This rebuilds a Swing chooser from the native-mode fields. fUseJava stays false, so results
     * come back through handleJavaDialogClosed into fSelectedFiles, fCurrentDirectory and
     * fFilterIndex, which the native-mode getters read.
     */
    private void showJavaFileDialog(Component parent) {
        fFileChooser = createJavaFileChooser(fCurrentDirectory);
        fFileChooser.setCurrentDirectory(fCurrentDirectory);
        File[] selectedFiles = getFilesFromFilepaths(fSelectedFiles);
        fFileChooser.setSelectedFiles(selectedFiles);
        for (FilePatternFilter pairs : fFileFilters) {
            addFileFilter(getPatternBasedFilter(pairs));
        }
        // Swing's own accept-all filter is dropped. If ACCEPT_ALL_FILE_FILTER is in fFileFilters,
        // it has already been added above as a "*" pattern filter.
        fFileChooser.removeChoosableFileFilter(fFileChooser.getAcceptAllFileFilter());
        fFileChooser.setDialogTitle(fTitle);
        fFileChooser.setMultiSelectionEnabled(fMultiSelectionEnabled);
        fFileChooser.setFileSelectionMode(fFileSelectionMode);
        if (fType == JFileChooser.OPEN_DIALOG) {
            SwingUtilities.invokeLater(new RunnableJavaOpen(parent));
        } else {
            SwingUtilities.invokeLater(new RunnableJavaSave(parent));
        }
    }

    private void showNativeFileDialog(Component parent) {
        // On Windows with an OS version below 6 selecting files and directories
        // is done with a Java file dialog instead of the native one
        String version = System.getProperty("os.version");
        // os.version is parsed as a float, so "5.1" takes the Swing path when files and
        // directories are both selectable.
        if (PlatformInfo.isWindows() && Float.valueOf(version) < 6 &&
            fFileSelectionMode == JFileChooser.FILES_AND_DIRECTORIES) {
            // the Java dialog is shown without the file-must-exist check
            fFileMustExist = false;
            showJavaFileDialog(parent);
        } else {
            // The native dialog blocks, so it is dispatched on a separate daemon thread.
            Thread t = new Thread(new RunnableNativeDispatch(parent, fType == JFileChooser.OPEN_DIALOG,
                                                             fCurrentDirectory.getAbsolutePath(),
                                                             fSelectedFiles, createNativeFilterString(),
                                                             fFilterIndex, fTitle, fMultiSelectionEnabled,
                                                             fFileMustExist, fFileSelectionMode));
            // As a daemon, the thread blocked in the native dialog does not keep the JVM alive.
            t.setDaemon(true);
            t.start();
        }

    }


    private String createNativeFilterString() {
        StringBuffer sb = new StringBuffer();
        for (FilePatternFilter filter : fFileFilters) {
            appendEntryForFilter(sb, filter);
        }
        return sb.toString();
    }

    /**
     * Each filter becomes "description!pattern;pattern!" and the entries are concatenated. For
     * example, "Text" with {"*.txt", "*.log"} gives "Text!*.txt;*.log!". An empty filter list
     * gives "".
     */
    private static void appendEntryForFilter(StringBuffer sb, FilePatternFilter filter) {
        sb.append(filter.getDescription());
        String[] extensions = filter.getPatterns();
        sb.append("!");
        for (int i = 0; i < extensions.length; i++) {
            sb.append(extensions[i]);
            if (i < extensions.length - 1) {
                sb.append(";");
            }
        }
        sb.append("!");
    }




    /**
     * Dispatches a native file dialog away from the UI thread and then reports
     * the results back to this MJFileChooserPerPlatform instance.
     */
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

        RunnableNativeDispatch(Component parent, boolean open, String path, String[] files,
                               String filters, int filterIndex, String title,
                               boolean multiSelect, boolean mustExist, int fileSelectionMode) {
            // A native handle is only looked up for a displayable parent; otherwise 0 is passed.
            if (parent != null && parent.isDisplayable()) {
                iParent = NativeJava.getNativeWindowFromComponent(parent);
            } else {
                iParent = 0;
            }
            iOpen = open;
            iPath = path;
            if (files != null && files.length > 0) {
                // Only the name of the first selected file is passed; its directory comes from
                // iPath.
                iFileName = (new File(files[0])).getName();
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
            if (PlatformInfo.isWindows()) {
                runWindows();
            } else {
                runNative();
            }
        }

        public void runWindows() {
            //On windows, mouse drag events are suppressed while the dialog is shown
            final AWTEventListener mouseEventListener = createWindowsSpuriousMouseEventListener();
            // This consumes every MOUSE_DRAGGED event in the application until it is removed after
            // runNative returns.
            Toolkit.getDefaultToolkit().addAWTEventListener(mouseEventListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
            //On windows we also need to restore focus for the component that had focus before the file dialog was invoked
            final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            // The focus owner is captured before the dialog opens so that focus can be handed back
            // to it afterwards.
            final Component previouslyFocusOwner = focusManager.getFocusOwner();
            runNative();
            if (previouslyFocusOwner != null) {
                previouslyFocusOwner.requestFocusInWindow();
            }
            Toolkit.getDefaultToolkit().removeAWTEventListener(mouseEventListener);
        }

        public void runNative() {
            List<String> paths = NativeCfb.showNativeFileDialogMulti(iParent, iOpen, iPath,
                                                                     iFileName, iFilters,
                                                                     iFilterIndex, iTitle,
                                                                     iMultiSelect, iFileMustExist,
                                                                     null, iFileSelectionMode);
            // This runs on the daemon dispatch thread, so results are stored and listeners are
            // notified on that thread, not on the event dispatch thread.
            handleNativeReturnValues(paths);
            dialogClosed();
        }
    }

    private static AWTEventListener createWindowsSpuriousMouseEventListener() {
        return new AWTEventListener() {

            public void eventDispatched(final AWTEvent anEvent) {
                final int id = anEvent.getID();
                if (id == MouseEvent.MOUSE_DRAGGED) {
                    ((InputEvent)anEvent).consume();
                }
            }
        };
    }

    /**
     * Remove a previously added ChangeListener
     * @param l
     */
    public synchronized void removeChangeListener(ChangeListener l) {
        fListenerList.remove(ChangeListener.class, l);
    }

    /**
     * Add a ChangeListener, which will be notified when the dialog closes.
     * Its state can be retrieved via getState()
     * @param l
     */
    public synchronized void addChangeListener(ChangeListener l) {
        fListenerList.add(ChangeListener.class, l);
    }

    /**
     * Called when a filechooser has been closed.
     */
    public void dialogClosed() {
        fireChangeEvent();
    }

    /** Notify all listeners listening to this class that a change in state has occurred.
     */
    private void fireChangeEvent() {
        // This is set before listeners run so that getState() works from inside stateChanged. It
        // is volatile because the native dispatch thread writes it while other threads read it.
        fValidState = true;

        ChangeEvent e = new ChangeEvent(this);
        ChangeListener[] clistenerArray = fListenerList.getListeners(ChangeListener.class);
        for (ChangeListener clistener : clistenerArray) {
            clistener.stateChanged(e);
        }
        // The one-shot listener from show*Dialog(Component, ChangeListener) runs after the
        // registered listeners and is then cleared, so it fires only for the dialog it was passed
        // to.
        if (fTemporaryListener != null) {
            fTemporaryListener.stateChanged(e);
            fTemporaryListener = null;
        }
    }


    /**
     * The same wrapper is reused for a given filter, so that removal and the reverse lookups in
     * getFileFilter and getChoosableFileFilterList find the instance actually held by the Swing
     * chooser.
     */
    private FileFilter getPatternBasedFilter(FilePatternFilter filter) {
        if (fFileFilterHash.containsKey(filter)) {
            return (FileFilter) fFileFilterHash.get(filter);
        } else {
            final PatternBasedFilter patternBasedFilter = new PatternBasedFilter(filter);
            fFileFilterHash.put(filter, patternBasedFilter);
            return patternBasedFilter;
        }
    }

    private void releasePatternBasedFilter(FilePatternFilter filter) {
        if (fFileFilterHash.containsKey(filter)) {
            fFileFilterHash.remove(filter);
        }
    }

    static class PatternBasedFilter extends FileFilter {

        public FilePatternFilter getOriginalFilter() {return iOrigFilter;}

        private final FilePatternFilter iOrigFilter;

        PatternBasedFilter(FilePatternFilter filter) {
            iOrigFilter = filter;
        }

        public String getDescription() {
            return iOrigFilter.getDescription();
        }

        /**
         * Directories are always accepted so that the user can navigate. A file is accepted when
         * any pattern matches, and later patterns are skipped after the first match.
         */
        public boolean accept(File aFile) {
            if (aFile.isDirectory()) {
                return true;
            }
            boolean result = false;
            String[] patternArray = iOrigFilter.getPatterns();
            for (String pattern : patternArray) {
                if (!result) {
                    result = FileUtils.matchesDirStylePattern(aFile, pattern);
                }
            }
            return result;
        }
    }
}

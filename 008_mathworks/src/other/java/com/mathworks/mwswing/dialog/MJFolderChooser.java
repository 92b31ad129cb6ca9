package com.mathworks.mwswing.dialog;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.NativeDialogLauncher;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EventListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Class {@code MJFolderChooser} offers a simple interface to the application user to choose a folder
 * from the local file system.
 * <p/>
 * On Windows and macOS a native folder dialog is shown unless Java dialogs were requested;
 * elsewhere a {@code MJFileChooser} restricted to directories is used.
 */
@Deprecated
public class MJFolderChooser implements NativeDialogLauncher {
    public interface CancellationListener extends EventListener {
        void dialogCancelled(ActionEvent e);
    }

    /**
     * Allows folder browse dialogs to be customized.
     */
    public interface BrowseDialogDelegate {
        /**
         * Browses for a folder.
         *
         * @param chooser the {@link MJFolderChooser} requesting the browse.
         */
        void browse(MJFolderChooser chooser);
    }

    private static final BrowseDialogDelegate DEFAULT_BROWSE_DIALOG_DELEGATE = new BrowseDialogDelegateImpl();
    private static class BrowseDialogDelegateImpl implements BrowseDialogDelegate {
        public void browse(MJFolderChooser chooser) {
            // The native dialog is used only when Java dialogs were not requested and the platform
            // is Windows or macOS. Every other case, Unix included, falls back to the Swing
            // chooser.
            boolean nativeButtonAndNativePlatform = !chooser.fUseJava & (PlatformInfo.isMacintosh() || PlatformInfo.isWindows());
            if (nativeButtonAndNativePlatform) {
                // The native browse runs on a new thread, so browse() returns before the user has
                // chosen. The result reaches callers only through the listeners.
                new Thread(chooser.createNativeFolderBrowserRunnable()).start();
            } else {
                chooser.javaFolderBrowse();
            }
        }
    }

    /**
     * This is static and shared by every chooser. Replacing it changes how all later browse()
     * calls behave until restoreBrowseDialogDelegate() is called.
     */
    private static BrowseDialogDelegate sBrowseDialogDelegate = DEFAULT_BROWSE_DIALOG_DELEGATE;

    /**
     * Pops up a folder dialog.
     *
     * @param parent component the dialog is associated with
     * @param title title of the dialog to be displayed, for Windows only.
     *          Other platforms use a standard title.
     * @param listener action listener to be notified on ok.
     */
    public synchronized static void browseForFolder(final Component parent, String title, final ActionListener listener) {
        browseForFolder(parent, title, listener, null);
    }

    /**
     * Pops up a folder dialog starting at the given directory.
     *
     * @param parent component the dialog is associated with
     * @param title title of the dialog to be displayed, for Windows only.
     *          Other platforms use a standard title.
     * @param listener action listener to be notified on ok.
     * @param initialDir the initial directory, may be null
     */
    public synchronized static void browseForFolder(final Component parent, String title, final ActionListener listener, final File initialDir)  {
        // On any platform other than Windows, the caller's title is replaced by the localized
        // standard title.
        if (!PlatformInfo.isWindows()) {
            title = MJUtilities.intlString("dialog.MJFolderChooser.Title");
        }

        MJFolderChooser folderChooser = new MJFolderChooser(parent, title);
        folderChooser.addActionListener(listener);
        folderChooser.setInitialDirectory(initialDir);
        // The listener and initial directory must be set before browse(), because the native path
        // reads them from a separate thread that starts at once.
        folderChooser.browse();
    }

    private final Component fComponent;
    private final String fTitle;
    private final EventListenerList fListeners;
    private String fSelectedFolder;
    /**
     * The default delegate reads this when browse() is called, so changing it afterwards does not
     * affect a dialog that is already open.
     */
    private boolean fUseJava = false;
    private File fDirectory;

    /**
     * Constructor
     *
     * @param parent component the dialog is associated with
     * @param title title of the dialog to be displayed
     */
    public MJFolderChooser(Component parent, String title) {
        fComponent = parent;
        fTitle = title;
        fListeners = new EventListenerList();
    }

    /**
     * By default, java dialogs are displayed when on Unix. This method enables java dialogs on
     * other platforms.
     *
     * Note that this method should be called before the {@link #browse()}
     * method.
     *
     * @param usejava true to use Java dialogs, false to allow native dialogs if available
     */
    public void setUseJavaDialogs(final boolean usejava) {
        fUseJava = usejava;
    }

    /**
     * Set the initial directory that will be displayed when this dialog is opened.
     *
     * @param initialDirectory the initial directory
     */
    public void setInitialDirectory(File initialDirectory) {
        fDirectory = initialDirectory;
    }

    /**
     * Get the initial directory. It may be null.
     */
    public File getInitialDirectory() {
        return fDirectory;
    }

    public String getDialogTitle() {
        return fTitle;
    }

    private String getSelectedFolder() {
        return fSelectedFolder;
    }

    public void setSelectedFolder(final String selectedFolder) {
        fSelectedFolder = selectedFolder;
    }

    public void addActionListener(final ActionListener actionListener) {
        fListeners.add(ActionListener.class, actionListener);
    }

    public void removeActionListener(final ActionListener actionListener) {
        fListeners.remove(ActionListener.class, actionListener);
    }

    /**
     * A non-null selection fires actionPerformed with the path as the action command. A null
     * selection fires dialogCancelled.
     */
    public void dialogClosed() {
        dialogClosed(getSelectedFolder());
    }

    private void dialogClosed(final String folder) {
        // The same event shape is used for both outcomes. On cancellation the action command is
        // null.
        final ActionEvent event = new ActionEvent(MJFolderChooser.this, ActionEvent.ACTION_PERFORMED, folder);

        if (folder != null) {
            fireActionPerformed(event);
        } else {
            fireDialogCancelled(event);
        }
    }

    private void fireActionPerformed(final ActionEvent event) {
        // Listeners are notified later on the event dispatch thread, even when the dialog closed
        // on the native browse thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final Object[] listenerList = fListeners.getListenerList();
                // EventListenerList stores alternating class and listener entries. Walking from
                // the end visits listeners in reverse registration order, and the class check
                // skips cancellation listeners that share the list.
                for (int i = listenerList.length - 2; i >= 0; i -= 2) {
                    if (listenerList[i] == ActionListener.class) {
                        ((ActionListener)listenerList[i+1]).actionPerformed(event);
                    }
                }
            }
        });
    }

    public void addCancellationListener(final CancellationListener listener) {
        fListeners.add(CancellationListener.class, listener);
    }

    public void removeCancellationListener(final CancellationListener listener) {
        fListeners.remove(CancellationListener.class, listener);
    }

    private void fireDialogCancelled(final ActionEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final Object[] listenerList = fListeners.getListenerList();
                for (int i = listenerList.length - 2; i >= 0; i -= 2) {
                    if (listenerList[i] == CancellationListener.class) {
                        ((CancellationListener)listenerList[i+1]).dialogCancelled(event);
                    }
                }
            }
        });
    }

    /**
     * Displays a folder browse dialog.
     */
    public void browse() {
        getBrowseDialogDelegate().browse(this);
    }

    /**
     * Restores the browse dialog delegate to its default.
     */
    public static void restoreBrowseDialogDelegate() {
        setBrowseDialogDelegate(DEFAULT_BROWSE_DIALOG_DELEGATE);
    }

    /**
     * @return true if the default browse dialog delegate has been applied.
     */
    public static boolean isDefaultBrowseDialogDelegateApplied() {
        return getBrowseDialogDelegate() == DEFAULT_BROWSE_DIALOG_DELEGATE;
    }

    private static BrowseDialogDelegate getBrowseDialogDelegate() {
        return sBrowseDialogDelegate;
    }

    /**
     * Allows folder-browse dialogs to be customized.
     *
     * @param delegate the new delegate.
     */
    public static void setBrowseDialogDelegate(final BrowseDialogDelegate delegate) {
        sBrowseDialogDelegate = delegate;
    }

    public void browseAsynchronously() {
        // On Unix the browse is deferred to the event dispatch thread. Elsewhere it runs at once
        // on the calling thread.
        if (PlatformInfo.isUnix()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    browse();
                }
            });
        } else {
            browse();
        }
    }

    private class NativeFolderBrowser implements Runnable {
        public void run() {
            // The focus owner is captured before the dialog opens so that focus can be handed back
            // once it closes.
            final Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            setSelectedFolder(nativeBrowseForFolder(fComponent, fTitle, fDirectory));
            dialogClosed();
            if (owner != null) {
                owner.requestFocusInWindow();
            }
        }
    }

    private static String nativeBrowseForFolder(final Component parent, final String title,  final File initialDir) {
        if (!PlatformInfo.isWindows() && !PlatformInfo.isMacintosh()) {
            // Only the native platforms get here, because the default delegate creates this
            // runnable only on Windows or macOS.
            throw new IllegalStateException("This method may be called only on Windows or Mac.");
        }
        // A null initial directory is passed through as null. Otherwise the absolute path is
        // passed.
        return NativeCfb.browseForFolder(NativeJava.getNativeWindowFromComponent(parent), title, (initialDir == null) ? null : initialDir.getAbsolutePath());
    }

    private Runnable createNativeFolderBrowserRunnable() {
        return new NativeFolderBrowser();
    }

    private void javaFolderBrowse() {
        // Without an initial directory, the chooser starts from the directory seed.
        final MJFileChooser chooser = new MJFileChooser((fDirectory != null) ? fDirectory.getAbsolutePath() : FactoryUtils.getDirectorySeed());
        chooser.setDialogTitle(fTitle);
        // Hidden folders are listed so that they can be chosen too.
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(MJFileChooser.DIRECTORIES_ONLY);
        String buttonText = null;
        // On macOS the default dialog type is kept and the button text stays null. Elsewhere a
        // custom dialog shows the localized OK label.
        if (!PlatformInfo.isMacintosh()) {
            chooser.setDialogType(MJFileChooser.CUSTOM_DIALOG);
            buttonText = MJUtilities.intlString("dialog.MJFolderChooser.OK");
        }
        if (chooser.showDialog(fComponent, buttonText) == MJFileChooser.APPROVE_OPTION) {
            setSelectedFolder(chooser.getSelectedFile().getAbsolutePath());
        } else {
            // Any result other than approve clears the selection, so dialogClosed() reports a
            // cancellation rather than an earlier folder.
            setSelectedFolder(null);
        }
        dialogClosed();
    }
}

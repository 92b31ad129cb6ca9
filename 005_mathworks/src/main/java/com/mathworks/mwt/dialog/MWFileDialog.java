package com.mathworks.mwt.dialog;

import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Wraps an AWT FileDialog. On Windows with a listener, show() runs the native Win32 dialog on its
 * own thread instead, and the result is reported back through the listener.
 */
public class MWFileDialog
{

    /**
     * load mode
     */
    public static final int LOAD = FileDialog.LOAD;

    /**
     * save mode
     */
    public static final int SAVE = FileDialog.SAVE;

    /** Filter deciding which files are listed **/
    private MWFileFilter fMWFileFilter;

    /** The java awt filedialog backing up this MWFileDialog. **/
    private FileDialog fDialog;

    // Title of the dialog box
    private String fTitle;

    // Parent frame
    private Frame fFrame;

    /**
     * This value is shared by every instance. It holds the directory of the last accepted
     * selection and ends in a separator once set. It stays null until the first accepted
     * selection.
     */
    private static String sCurrentDirectory = null;

    /**
     * An action listener used to execute code on a Windows system when the users
     * selects a file or hits "cancel"
     */
    private ActionListener fAl;

    /**
     * @param parent The parent Frame of this object.
     * @param title  The title of this dialog.
     * @param mode   either MWFileDialog.LOAD or MWFileDialog.SAVE
     * @param type   The type of files to display, such as MWFileFilter.M_FILE
     *               or MWFileFilter.MDL_FILE.
     */
    public MWFileDialog(Frame parent, String title, int mode, int type)
    {
        createFileDialog(parent, title, mode, new MWFileFilter(type), null);
    }

    /**
     * @param parent The parent Dialog of this object.
     * @param title  The title of this dialog.
     * @param mode   either MWFileDialog.LOAD or MWFileDialog.SAVE
     * @param type   The type of files to display, such as MWFileFilter.M_FILE
     *               or MWFileFilter.MDL_FILE.
     */
    public MWFileDialog(Dialog parent, String title, int mode, int type)
    {
        createFileDialog(parent, title, mode, new MWFileFilter(type));
    }

    /**
     * @param parent       The parent Frame of this object.
     * @param title        The title of this dialog.
     * @param mode         either MWFileDialog.LOAD or MWFileDialog.SAVE
     * @param filter       A filter object which contains information about
     *                     which files are being looked for.
     */
    public MWFileDialog(Frame parent, String title, int mode, MWFileFilter filter)
    {
        createFileDialog(parent, title, mode, filter, null);
    }

    /**
     * @param parent       The parent Dialog of this object.
     * @param title        The title of this dialog.
     * @param mode         either MWFileDialog.LOAD or MWFileDialog.SAVE
     * @param filter       A filter object which contains information about
     *                     which files are being looked for.
     */
    public MWFileDialog(Dialog parent, String title, int mode, MWFileFilter filter)
    {
        createFileDialog(parent, title, mode, filter);
    }

    /**
     * @param parent The parent Frame of this object.
     * @param title  The title of this dialog.
     * @param mode   either MWFileDialog.LOAD or MWFileDialog.SAVE
     * @param filter A filter object which contains information about
     *               which files are being looked for.
     * @param al     An action performed is called when the user Cancels or
     *               hits OK in the dialog, when running on Windows platforms
     */
    public MWFileDialog(Frame parent, String title, int mode, MWFileFilter filter, ActionListener al)
    {
        createFileDialog(parent, title, mode, filter, al);
    }

    /**
     * Create a MWFileDialog with a specific MWFileFilter, and possibly an ActionListener.
     */
    private void createFileDialog(Frame parent,
                                  String title,
                                  int mode,
                                  MWFileFilter filter,
                                  ActionListener al)
    {

        // Built with MATLAB blocking turned on, so other MATLAB windows are blocked while this
        // dialog is shown.
        fDialog = new AWTFileDialog(parent, title, mode);

        // On X Windows the filter is not installed on the AWT dialog. It is still kept for the
        // native Windows path and for getFilterDescrip.
        if( !PlatformInfo.isXWindows() )
            fDialog.setFilenameFilter(filter);
        fMWFileFilter = filter;

        // Used when running on a native windows platform to execute
        // native win32 code in a thread, since win32 code is
        // executed modally
        fTitle = title;
        fFrame = parent;
        fAl = al;
    }

    /**
     * Create a MWFileDialog with a specific MWFileFilter, owned by a dummy frame.
     */
    private void createFileDialog(Dialog parent,
                                  String title,
                                  int mode,
                                  MWFileFilter filter)
    {
        // A Dialog parent cannot own this AWT FileDialog, so a DummyFrame with the same title
        // becomes its owner instead.
        DummyFrame dummyFrame = new DummyFrame(title);

        fDialog = new AWTFileDialog(dummyFrame, title, mode);
        if( !PlatformInfo.isXWindows() )
            fDialog.setFilenameFilter(filter);
        fMWFileFilter = filter;

        fTitle = title;
        // No listener is set, so dialogs built from a Dialog parent always take the AWT path in
        // show().
        fAl = null;

        if (PlatformInfo.isWindows()) {
            // The dialog is attached to the dummy frame only on Windows.
            dummyFrame.attachDialog(fDialog);
        }
    }

    /**
     * Return the mode of this dialog, which can either be load or save
     */
    public int getMode()
    {
        return fDialog.getMode();
    }


    /**
     * Specify whether this MWFileDialog is visible.
     */
    public void setVisible(boolean vis)
    {
        // Passing false does nothing. The dialog is disposed at the end of show() on the AWT path.
        if (vis)
            show();
    }

    public void setDirectory(String dir)
    {
        fDialog.setDirectory(dir);
    }

    public void show()
    {

        // Under Windows with a listener the native dialog runs modally
        // in its own thread and the listener is notified when it closes
        if (PlatformInfo.isWindows() && fAl != null)
        {
            // This returns at once. getFile and getDirectory hold the user's choice only once the
            // listener has been called.
            NativeWinFileDialog nwfd = new NativeWinFileDialog(fFrame, this,
                                                               fMWFileFilter,
                                                               fTitle, fAl);
            Thread spawnThread = new Thread(nwfd);
            spawnThread.start();
        }
        else
        {
            // Every dialog opens in the shared last-used directory, or in the seed directory if
            // none has been chosen yet.
            fDialog.setDirectory(getCurrentDirectory());
            // An AWT FileDialog is modal, so this blocks until the user closes it.
            fDialog.show();
            // Set current directory
            if(fDialog.getFile() != null)
            {
                // A null file means the user cancelled, and only an accepted choice moves the
                // shared directory.
                setCurrentDirectory(fDialog.getDirectory());
            }
            // The peer is released right after use, so on this path each instance is shown once.
            dispose();
        }
    }

    public void actionPerformed()
    {
    }

    /**
     * Dispose of this MWFileDialog
     */
    public void dispose()
    {
        fDialog.dispose();
    }

    public static String getCurrentDirectory()
    {
        // Fall back to the seed directory until one has been chosen
        if(sCurrentDirectory == null)
        {
            return FactoryUtils.getDirectorySeed();
        }
        return sCurrentDirectory;
    }

    public static void setCurrentDirectory(String currentDirectory)
    {
        // A null or empty argument leaves the previous directory unchanged.
        if(currentDirectory == null || currentDirectory.length() == 0)
        {
            return;
        }

        // For example, "C:\work" is stored as "C:\work\" on Windows. A path that already ends in
        // the separator is stored as is.
        if(currentDirectory.charAt(currentDirectory.length() - 1) != File.separatorChar )
        {
           currentDirectory = currentDirectory + File.separator;
        }

        sCurrentDirectory = currentDirectory;
    }

    public String getDirectory()
    {
        String dir = fDialog.getDirectory();

        if( PlatformInfo.isMacintosh() && dir != null)
        {
            // On the Mac, make the directory an absolute path ending in a separator
            dir = FileUtils.absolutePathname(dir);
            if(! dir.endsWith(File.separator))
            {
                dir = dir + File.separator;
            }
        }
        
        return dir;
    }

    public String getFile()
    {
        return fDialog.getFile();
    }

    /**
     * Also called from the NativeWinFileDialog thread.
     */
    public synchronized void setFile(String file)
    {
        fDialog.setFile(file);
    }

    /**
     * Runs the blocking native dialog off the calling thread. It writes the result back into the
     * owning MWFileDialog before notifying the listener.
     */
    private class NativeWinFileDialog implements Runnable
    {
        Frame fFrame;
        ActionListener fListener;
        String fMsg;
        MWFileDialog fMWDialog;
        MWFileFilter fFilter;
        String fTitle;

        public NativeWinFileDialog(Frame parentFrame,
                                   MWFileDialog dialog,
                                   MWFileFilter filter, String title,
                                   ActionListener al)
        {
            fFrame = parentFrame;
            fListener = al;
            fMWDialog = dialog;
            fFilter = filter;
            fTitle = title;
        }

        public void run()
        {
            // The returned list is not used.
            fFilter.getFilterList();
            String defaultName = fMWDialog.getFile();
            // The native handle of the parent frame lets the Win32 dialog be owned by it.
            long hwnd = NativeJava.hWndFromComponent(fFrame);
            boolean isLoad = fMWDialog.getMode() == MWFileDialog.LOAD;

            String choosenFile = NativeJava.createWindowsFileDialog(hwnd,
                                                                    isLoad,
                                                                    fMWDialog.getCurrentDirectory(),
                                                                    defaultName,
                                                                    fFilter.getFilterDescrip(),
                                                                    fTitle);
            // A null result means the user cancelled, and the file is then set to null.
            if (choosenFile != null)
            {
                File file = new File(choosenFile);
                String directory = file.getParent();
                // For example, choosing "C:\work\a.m" stores "C:\work\" as the shared directory
                // and "a.m" as the file.
                fMWDialog.setCurrentDirectory(directory);
                fMWDialog.setDirectory(fMWDialog.getCurrentDirectory());
                fMWDialog.setFile(file.getName());
            }
            else
                fMWDialog.setFile(null);

            // The event source is the MWFileDialog, so the listener can read getFile(). That value
            // is null on cancel.
            if (fListener != null)
            {
                ActionEvent ae = new ActionEvent(fMWDialog,
                                                 ActionEvent.ACTION_PERFORMED,
                                                 "");
                fListener.actionPerformed(ae);
            }
        }
    }  // class NativeWinFileDialog

    /**
     * A Private inner class to create a FileDialog which is appropriately blocked
     * by Matlab and which on platforms that support it is given ownership of the
     * appropriate information natively.
     */
    private class AWTFileDialog extends FileDialog
    {
        private MatlabWindowBlocker fBlocker;
        /**
         * Handles stay 0 when no native handle could be obtained.
         */
        private long hWnd = 0;
        private long hWndParent = 0;
        private boolean blockMatlab = false;

        public AWTFileDialog(Frame parent, String title, int mode)
        {
            this(parent, title, mode, true);
        }

        public AWTFileDialog(Frame parent, String title, int mode, boolean blockMatlab)
        {
            super(parent, title, mode);

            if (blockMatlab)
            {
                this.blockMatlab = true;
                try
                {
                    // If the parent has no native handle, hWndParent keeps its value of 0.
                    this.hWndParent = NativeJava.hWndFromComponent(parent);
                }
                catch (Exception ex)
                {
                    // no native handle for the parent; keep 0
                }

                fBlocker = new MatlabWindowBlocker();
                // The blocker reacts to this dialog being shown and hidden.
                this.addComponentListener(fBlocker);
            }
        }

        /**
         * The native handle of this dialog can only be read after the peer exists, so the native
         * setup happens here rather than in the constructor.
         */
        public void addNotify()
        {
            super.addNotify();


            if (blockMatlab)
            {
                if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
                {
                    try
                    {
                        hWnd = NativeJava.hWndFromComponent(this);
                    }
                    catch (java.lang.Exception ex)
                    {
                    }

                    // No native handle for this dialog: parent the next
                    // modal window natively instead
                    if (hWnd == 0)
                    {
                        // With no handle for this dialog, the next modal window is parented
                        // natively to the owner's handle instead.
                        NativeJava.setNextModalParent(hWndParent);
                    }
                    else
                    {
                        NativeJava.enableNativeDialogEvents(this, hWnd);
                    }
                }

                // On this version the blocker is driven directly here, and removeNotify makes the
                // matching hidden call.
                if (PlatformInfo.isVersion118())
                {
                    //Hack to get the MatlabWindowBlocker doing what we want.
                    fBlocker.componentShown(null);
                }
            }
        }

        /**
         * The native state set in addNotify is undone before super.removeNotify releases the peer.
         */
        public void removeNotify()
        {
            if (blockMatlab)
            {
                if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
                {

                    if (hWnd == 0)
                    {
                        // Clears the modal parent that addNotify set.
                        NativeJava.setNextModalParent(0);
                    }
                    else
                    {
                        // Undo what addNotify enabled natively
                        NativeJava.disableNativeEvents(hWnd);
                    }
                }

                if (PlatformInfo.isVersion118())
                {
                    //Then we really need to "cancel" this thing...
                    fBlocker.componentHidden(null);
                }

                super.removeNotify();
            }
        }
    }
}

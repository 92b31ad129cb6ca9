package com.mathworks.mwswing;

import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsFileChooserUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ConcurrentModificationException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * MJFileChooser provides a simple mechanism for the user to choose a file.
 * MJFileChooser provides a form of the standard file open, and save dialog boxes.
 * MJFileChooser encapsulates the functionality of JFileChooser, adding some useful extensions.
 */
@Deprecated
public class MJFileChooser extends JFileChooser
{
    /** Determines if a overwrite dialog is shown. **/
    private boolean fShowOverwriteDialog = false;
    private ApproveListener fApproveListener = null;
    private boolean fApproved = false;
    private static final String sMacUIClassName;
    /**
     * Static: setUseAWTFileDialog switches every chooser in the process, including ones already
     * created.
     */
    private static boolean sUseAWTDialog = false;

    /**
     * Listener interface for customization of approveSelection.
     */
    public interface ApproveListener
    {
        public boolean approveSelection();
    }

    /**
     * Sets whether this file chooser will append the selected filter's extension
     * to the file name before performing any action on it.
     * @param includeFilterExtension whether to append filter extension
     */
    public void setIncludeFilterExtension(boolean includeFilterExtension)
    {
        // Read in addNotify, so it must be set before the chooser is displayed for the filter
        // listener to be installed; approveSelection reads it on every approval.
        fIncludeFilterExtension = includeFilterExtension;
    }

    /** Determines if the name of chosen file includes the current filter. **/
    private boolean fIncludeFilterExtension = false;

    /**
     * Install FixedWindowsUI for WindowsPlatforms
     */
    static
    {
        // Runs once per class load and changes the FileChooserUI for every JFileChooser created
        // afterwards, not only this subclass.
        if (PlatformInfo.isWindows())
        {
            UIManager.put(
                "FileChooserUI",
                PlatformInfo.isVersion9AndAbove() ?
                    FixedWindowsFileChooserUIV11.class.getName() : FixedWindowsFileChooserUI.class.getName());
        }

        // Determine the UI class name for Mac
        final MJFileChooser fileChooser = new MJFileChooser();
        // A throwaway chooser, built after the UIManager change, records the concrete UI class
        // name; on the Mac getFileName and setFileName look up methods on it by reflection.
        final ComponentUI componentUI = fileChooser.getUI();
        sMacUIClassName = componentUI.getClass().getCanonicalName();
    }

    /**
     * Constructs an MJFileChooser pointing to the user's default directory.
     */
    public MJFileChooser()
    {
    }

    /**
     * Constructs a MJFileChooser using the given current directory.
     * @param currentDirectory a File object specifying the path to a file or directory
     */
    public MJFileChooser(File currentDirectory)
    {
        super(currentDirectory);
    }

    public MJFileChooser(File currentDirectory, FileSystemView fsv)
    {
        super(currentDirectory, fsv);
    }

    public MJFileChooser(FileSystemView fsv)
    {
        super(fsv);
    }

    public MJFileChooser(String currentDirectoryPath)
    {
        super(currentDirectoryPath);
    }

    public MJFileChooser(String currentDirectoryPath, FileSystemView fsv)
    {
        super(currentDirectoryPath, fsv);
    }

    /**
     * Sets the current file filter, ignoring a ConcurrentModificationException.
     * 
     * @param filter a FileFilter object
     * @see javax.swing.JFileChooser#setFileFilter
     */
    @Override
    public void setFileFilter(FileFilter filter)
    {
        // If the superclass throws this exception, the call returns normally with no further
        // handling.
        try
        {
            super.setFileFilter(filter);
        }
        catch (ConcurrentModificationException ignored) {}
    }

    /**
     * Sets the current directory, ignoring a ConcurrentModificationException.
     * 
     * @param dir the current directory to point to
     * @see JFileChooser#setCurrentDirectory
     */
    @Override
    public void setCurrentDirectory(final File dir)
    {
        try
        {
            super.setCurrentDirectory (dir);
        }
        catch (ConcurrentModificationException ignored) {}
    }

    /**
     * A listener to get a notification when the current filter has changed.
     * The file name (in the file name field of the chooser) is updated to use to have the extension of the new filter.
     */
    private class FilterChangedListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY))
            {
                updateSelectedFileName();
            }
        }

        private void updateSelectedFileName()
        {
            final String fileNameInTextField = getFileName();
            assert fileNameInTextField != null : "expected at least an empty string";

            if (fileNameInTextField.indexOf("?") != -1) return; // no updating if a name contains a wildcard pattern
            if (fileNameInTextField.indexOf("*") != -1) return;
            if (fileNameInTextField.indexOf(".") == 0) return; // a name starting with a dot

            String colouredFileName;
            // The base name is kept and the extension swapped: with ".m" as filter extension
            // "script.txt" becomes "script.m", "a.b.c" becomes "a.b.m" and "notes" becomes
            // "notes.m"; with no extension filter "script.txt" becomes "script".
            if (fileNameInTextField.indexOf(".") == -1)
            {
                colouredFileName = fileNameInTextField;
            }
            else
            {
                colouredFileName = fileNameInTextField.substring(0, fileNameInTextField.lastIndexOf("."));
            }

            colouredFileName += getCurrentFilterExtension();
            MJFileChooser.this.setFileName(colouredFileName);
        }
    }

    /**
     * Returns the file name in the text area where a user types a name.
     * @return the name as a <code>String</code>.
     */
    private String getFileName()
    {
        String fileName = "";
        if (PlatformInfo.isMacintosh())
        {
            try
            {
                // Only methods declared directly on the recorded UI class are searched and
                // getFileName is called with no arguments; a failure is logged and the name found
                // so far, starting from the empty string, is returned.
                final Method[] methods = Class.forName(sMacUIClassName).getDeclaredMethods();
                for (final Method method : methods)
                {
                    if (method.getName().equals("getFileName"))
                    {
                        Object name = method.invoke(getUI());
                        fileName = (String)name;
                    }
                }
            }
            catch (Exception e)
            {
                Log.logException(e);
            }
        }
        else
        {
            // Both Windows UIs installed in the static block extend BasicFileChooserUI; any other
            // UI must too, or the cast fails.
            fileName = ((BasicFileChooserUI)getUI()).getFileName();
        }

        return (fileName == null) ? "" : fileName;
    }

    /**
     * Sets the file name in the file name area which is a text where the user types a name.
     * @param fileName the file name string
     */
    private void setFileName(final String fileName)
    {
        if (PlatformInfo.isMacintosh())
        {
            try
            {
                final Method[] methods = Class.forName(sMacUIClassName).getDeclaredMethods();
                for (final Method method : methods)
                {
                    if (method.getName().equals("setFileName"))
                    {
                        method.invoke(getUI(), fileName);
                    }
                }
            }
            catch (Exception e)
            {
                Log.logException(e);
            }
        }
        else
        {
            ((BasicFileChooserUI)getUI()).setFileName(fileName);
        }
    }

    /**
     * Returns the current extension (including a dot) of the filter.
     * @return the filter extension or <code>""</code> if no extension found
     */
    private String getCurrentFilterExtension()
    {
        final FileFilter currentFilter = MJFileChooser.this.getFileFilter();

        FileExtensionFilter extensionFilter = null;

        if (currentFilter instanceof FileExtensionFilter)
        {
            extensionFilter = (FileExtensionFilter)MJFileChooser.this.getFileFilter();
        }
        else if (currentFilter instanceof MJFileChooserPerPlatform.PatternBasedFilter)
        {
            // a pattern-based filter wraps the original filter; use the original one if it is an extension filter
            final MJFileChooserPerPlatform.PatternBasedFilter patternFilter = (MJFileChooserPerPlatform.PatternBasedFilter)currentFilter;
            if (patternFilter.getOriginalFilter() instanceof FileExtensionFilter)
            {
                extensionFilter = (FileExtensionFilter)patternFilter.getOriginalFilter();
            }
        }


        // Only extension filters, direct or wrapped in a PatternBasedFilter, yield an extension;
        // every other filter gives the empty string.
        final String currentFilterExtension = (extensionFilter == null) ? "" : extensionFilter.getSimpleFilterExtension();

        return currentFilterExtension;
    }

    /**
     * Checks whether the chosen file exists.
     * @param path the path of the file we are looking for
     * @param fileExists whether the file alone is present on a disk
     * @return whether the file exists with the current extension appended if we were asked to include the
     * extension and the file name has no dot, otherwise <code>fileExists</code>
     */
    private boolean doesFileCombinedWithFilterExist(String path, boolean fileExists)
    {
        // The dot test covers only the file name, so a dot in a directory name does not matter.
        if (fIncludeFilterExtension && (new File(path).getName().indexOf(".") == -1))
        {
            fileExists = FileUtils.fileExists(path + getCurrentFilterExtension());
        }

        return fileExists;
    }

    @Override
    public void addNotify()
    {
        super.addNotify();

        // A new listener is created on every addNotify; removeNotify removes the one stored in
        // fPropChangeListener.
        if (fIncludeFilterExtension)
        {
            fPropChangeListener = new FilterChangedListener();
            addPropertyChangeListener(fPropChangeListener);
        }
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();
        if (fPropChangeListener != null)
        {
            removePropertyChangeListener(fPropChangeListener);
        }
    }

    private FilterChangedListener fPropChangeListener;

    @Override
    public void updateUI()
    {
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }

    /**
     * Windows file chooser UI that switches to a RestrictedFileSystemView
     * if installing the components throws an exception.
     */
    public static class FixedWindowsFileChooserUI extends WindowsFileChooserUI
    {
        /**
         * UIManager looks up this static createUI by reflection for the class name stored under
         * "FileChooserUI".
         */
        public static ComponentUI createUI(JComponent x)
        {
            return new FixedWindowsFileChooserUI((JFileChooser)x);
        }

        FixedWindowsFileChooserUI(JFileChooser filechooser)
        {
            super(filechooser);
        }

        /**
         * Triggers the replacement of the default file system view if the default one throws an exception.
         * @param filechooser the file chooser for which components should be installed
         */
        @Override
        public void installComponents(JFileChooser filechooser)
        {
            try
            {
                super.installComponents(filechooser);
            }
            catch(Exception e)
            {
                // Fall back to the RestrictedFileSystemView.
                filechooser.setFileSystemView(new RestrictedFileSystemView());
                // A second failure with the restricted view propagates to the caller.
                super.installComponents(filechooser);
            }
        }
    }
    
    /**
     * Installed instead of FixedWindowsFileChooserUI when PlatformInfo.isVersion9AndAbove() is
     * true; it builds on BasicFileChooserUI rather than WindowsFileChooserUI.
     */
    public static class FixedWindowsFileChooserUIV11 
    	extends BasicFileChooserUI
    {
        public static ComponentUI createUI(JComponent x)
        {
            return new FixedWindowsFileChooserUIV11((JFileChooser)x);
        }

        FixedWindowsFileChooserUIV11(JFileChooser filechooser)
        {
            super(filechooser);
        }

        /**
         * Triggers the replacement of the default file system view if the default one throws an exception.
         * @param filechooser the file chooser for which components should be installed
         */
        @Override
        public void installComponents(JFileChooser filechooser)
        {
            try
            {
                super.installComponents(filechooser);
            }
            catch(Exception e)
            {
                // Fall back to the RestrictedFileSystemView.
                filechooser.setFileSystemView(new RestrictedFileSystemView());
                super.installComponents(filechooser);
            }
        }
    }
            
    public static void setUseAWTFileDialog(boolean isAWTDialog)
    {
        sUseAWTDialog = isAWTDialog;
    }

    public int showDialog(Component aParent, String approveButtonText) throws HeadlessException
    {
        if (! sUseAWTDialog)
        {
            return super.showDialog(aParent, approveButtonText);
        }
        else
        {
            // FileDialog needs an owning Frame, so a new MJFrame is used when the parent has none.
            Frame ownedFrame = null;
            if (aParent == null || MJFrame.getFrame(aParent) == null)
            {
                aParent = new MJFrame();
                ownedFrame = (Frame) aParent;
            }

            // Only the title, the save or load mode, the directory and the selected file name
            // reach the FileDialog; filters and multi-selection are not passed. Every dialog type
            // but SAVE_DIALOG opens as LOAD.
            FileDialog fileDlg = new FileDialog(
                    MJFrame.getFrame(aParent),
                    getUI().getDialogTitle(this),
                    (getDialogType() == SAVE_DIALOG) ? FileDialog.SAVE : FileDialog.LOAD
                    );

            fileDlg.setModal(true);

            if (getCurrentDirectory() != null)
            {
                fileDlg.setDirectory(getCurrentDirectory().getAbsolutePath());
            }

            if (getSelectedFile() != null)
            {
                fileDlg.setFile(getSelectedFile().getName());
            }
            // Modal, so this blocks until the user closes the dialog.
            fileDlg.show();
            fileDlg.dispose();
            if (ownedFrame != null)
            {
                ownedFrame.dispose();
            }

            // A null file means the user cancelled.
            if (fileDlg.getFile() != null && fileDlg.getDirectory() != null)
            {
                // Goes through the override above, so a ConcurrentModificationException is ignored
                // here too.
                setCurrentDirectory(new File(fileDlg.getDirectory()));
                setSelectedFile(new File(fileDlg.getDirectory(), fileDlg.getFile()));
                fApproved = false;
                approveSelection();
                if (fApproved)
                {
                    return APPROVE_OPTION;
                }
            }
            return CANCEL_OPTION;
        }
    }

    protected JDialog createDialog(Component aParent) throws HeadlessException
    {
        Frame frame = null;
        if (aParent instanceof Frame)
        {
            frame = (Frame)aParent;
        }
        else
        {
            // With a null parent or no Frame ancestor, frame stays null and the dialog has no
            // owner frame.
            frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, aParent);
        }

        String title = getUI().getDialogTitle(this);
        getAccessibleContext().setAccessibleDescription(title);

        JDialog dialog = new MJDialog(frame, title, true);
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);
        if (JDialog.isDefaultLookAndFeelDecorated() &&
                UIManager.getLookAndFeel().getSupportsWindowDecorations())
        {
            dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
        }
        // Enter in the dialog triggers the UI's approve button.
        dialog.getRootPane().setDefaultButton(((FileChooserUI)ui).getDefaultButton(this));
        dialog.pack();
        dialog.setLocationRelativeTo(aParent);

        return dialog;
    }


    /**
     * To set whether warnings about overwriting existing files appear.
     * @param showOverwriteDialog boolean value indicating the use of overwrite dialog.
     */
    public void setShowOverwriteDialog(boolean showOverwriteDialog)
    {
        fShowOverwriteDialog = showOverwriteDialog;
    }
    
    /**
     * Sets the approve listener to special handling theSelection approval.
     * @param approveListener ApproveListener used when approving a selection
     */
    public void setApproveListener(ApproveListener approveListener)
    {
        fApproveListener = approveListener;
    }
    
    @Override
    public void approveSelection()
    {
        // Strip quotes around the selected file name.
        if (!isMultiSelectionEnabled() || (getSelectedFiles().length == 1))
        {
            File theFile = getSelectedFile();
            if (theFile != null)
            {
                String fileName = theFile.getName();

                // "\"my file.m\"" becomes "my file.m"; a name is stripped only when its first
                // quote is at index 0 and its next quote is the last character, so "\"a\"b\""
                // stays and "\"\"" becomes empty.
                if (fileName.length() >= 2 && fileName.indexOf("\"") == 0 && fileName.indexOf("\"", 1) == fileName.length() - 1)
                {
                    fileName = fileName.substring(1, fileName.length() - 1);
                }
                // The selection is always rebuilt from parent and name, even when no quotes were
                // removed.
                setSelectedFile(new File(theFile.getParent(), fileName));
            }
        }

        // The listener sees the stripped name and runs before the overwrite prompt; returning
        // false leaves the dialog open with nothing approved.
        if (fApproveListener != null && !fApproveListener.approveSelection())
        {
            return;
        }

        if (fShowOverwriteDialog)
        {
            //check to see if it exists and ask if they want to overwrite it.
            File theFile = getSelectedFile();
            if (theFile != null)
            {
                String theFilePath = theFile.getAbsolutePath();
                boolean fileExists = theFile.exists();
                fileExists = doesFileCombinedWithFilterExist(theFilePath, fileExists);

                if (fileExists)
                {
                    String dialogTitle = getDialogTitle();

                    // The message shows the extension whenever the file name has no dot,
                    // independent of fIncludeFilterExtension.
                    if (new File(theFilePath).getName().indexOf(".") == -1)
                    {
                        theFilePath = theFilePath + getCurrentFilterExtension();
                    }

                    Object[] dialogArgs = new Object[1];
                    dialogArgs[0] = theFilePath;
                    String message = MessageFormat.format(MJUtilities.intlString("mjfilechooser.overwriteFile"), dialogArgs);

                    // Any answer but Yes, including closing the prompt, aborts; No is the default
                    // button.
                    if (MJOptionPane.showOptionDialog(
                            this,
                            message,
                            dialogTitle,
                            MJOptionPane.YES_NO_OPTION,
                            MJOptionPane.WARNING_MESSAGE,
                            null,
                            new Object[] {MJOptionPane.YES_STRING, MJOptionPane.NO_STRING},
                            MJOptionPane.NO_STRING) != MJOptionPane.YES_OPTION)
                    {
                        return;
                    }
                }
            }
        }
        
        // Reached only when every check passed; the superclass records APPROVE_OPTION, fires
        // APPROVE_SELECTION and closes the dialog.
        fApproved = true;
        super.approveSelection();
    }

}

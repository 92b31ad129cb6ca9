package com.mathworks.filechooser;

import com.mathworks.mwswing.BareSwingDetector;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ConcurrentModificationException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
*   -- PACKAGE-PRIVATE AND SUBJECT TO CHANGE --
*   Extends JFileChooser with optional filter extension handling, an
*   overwrite confirmation dialog and an approve listener.
*/
final class MJFileChooser extends JFileChooser
{
    private boolean fShowOverwriteDialog = false;
    private ApproveListener fApproveListener = null;

    /**
     * Built once at class load with a throwaway chooser, so it holds the UI class of the look and
     * feel installed at that moment. The reflective calls below look methods up on that class even
     * if the look and feel changes later.
     */
    private static final String MAC_UI_CLASS_NAME =
            (new MJFileChooser()).getUI().getClass().getCanonicalName();

    private boolean fIncludeFilterExtension = false;
    private FilterChangedListener fPropChangeListener;

    private MJFileChooser()
    {
    }


    MJFileChooser(File path)
    {
        super(path);
    }

    /**
     * Sets whether or not the default filter extension should be included in
     * the filename.
     * @param val true to include the filter extension in the file name
     */

    void setIncludeFilterExtension(boolean val)
    {
        fIncludeFilterExtension = val;
    }

    /**
     * Override setFileFilter to handle the case where the
     * super method throws a ConcurrentModificationException.
     * @param filter
     */
    @Override
    public void setFileFilter(final FileFilter filter)
    {
        try
        {
            // If the exception is swallowed, the new filter may not have been applied.
            super.setFileFilter(filter);
        }
        catch (ConcurrentModificationException e)
        {
            // do nothing, this one time we avoid killing the app for this problem
        }
    }

    /**
     * Override setCurrentDirectory to handle the case where the
     * super method throws a ConcurrentModificationException.
     * @param dir
     */
    @Override
    public void setCurrentDirectory(final File dir)
    {
        try
        {
            // If the exception is swallowed, the directory may not have changed.
            super.setCurrentDirectory(dir);
        }
        catch (ConcurrentModificationException e)
        {
            // do nothing, this one time we avoid killing the app for this problem
        }
    }

    /**
     * Inner interface for notification on approveSelection.
     */
    interface ApproveListener
    {
        boolean approveSelection();
    }


    private class FilterChangedListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY))
            {
                updateSelectedFileName();
            }

        }

        private void updateSelectedFileName()
        {
            String currentFilename = getFileName();
            assert currentFilename != null : "expected at least an empty string";

            // Names with wildcards or a leading dot, such as ".profile", are left unchanged. An
            // empty name passes this check and becomes just the extension.
            if (currentFilename.contains("?") || 
                    currentFilename.contains("*") ||
                    //  only processing valid file names
                    currentFilename.indexOf('.') == 0)
            {
                //  ignore the file name it is invalid.
                return;
            }

            // strip whatever extension is currently there
            String tmpName = currentFilename;
            if (currentFilename.contains("."))
            {
                // Only the last extension is stripped, so "report.old.txt" becomes "report.old"
                // before the new extension is appended. With a non-extension filter the appended
                // part is "", so "notes.txt" becomes "notes".
                tmpName = currentFilename.substring(0,currentFilename.lastIndexOf('.'));
            }
            // append the new extension
            currentFilename = tmpName + getCurrentFilterExtension();

            // then set the updated filename, doesn't matter if it
            // caused a change in the filename, just always set it here.
            setFileName(currentFilename);
        }
    }

    /**
     * Retrieves the current value of the file name field.
     * @return the selected file name on the jfilechooser ui object
     */
    private String getFileName()
    {
        String fileName = "";
        if (PlatformInfo.isMacintosh())
        {
            // On Mac the UI's getFileName method is reached using reflection.
            try
            {
                // Only methods declared directly on that class are searched, not inherited ones.
                // On any exception the error is logged and fileName keeps its last value, which is
                // "" if nothing was assigned.
                final Class macUIClass = Class.forName(MAC_UI_CLASS_NAME);
                final Method[] methods = macUIClass.getDeclaredMethods();
                for (Method method : methods)
                {
                    if (method.getName().equals("getFileName"))
                    {
                        fileName = (String)method.invoke(getUI());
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
            fileName = ((BasicFileChooserUI) getUI()).getFileName();
        }
        return fileName;
    }

    /**
     * Sets the current value of the file name field.
     * @param fileName The value to set the name field to
     */
    private void setFileName(final String fileName)
    {
        if (PlatformInfo.isMacintosh())
        {
            // On Mac the UI's setFileName method is reached using reflection.
            try
            {
                final Class macUIClass = Class.forName(MAC_UI_CLASS_NAME);
                final Method[] methods = macUIClass.getDeclaredMethods();
                for (Method method : methods)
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
            ((BasicFileChooserUI) getUI()).setFileName(fileName);
        }
    }


    /**
     * Get the extension of the current file filter.
     * @return the simple filter extension, or an empty string if the current
     * filter is not an extension filter
     */
    private String getCurrentFilterExtension()
    {
        FileExtensionFilter filter = null;

        if (getFileFilter() instanceof FileExtensionFilter)
        {
            filter = (FileExtensionFilter)getFileFilter();
        }
        else if (getFileFilter() instanceof FileChooser.PatternBasedFilter)
        {
            FileChooser.PatternBasedFilter fileFilter = (FileChooser.PatternBasedFilter)getFileFilter();
            if (fileFilter.getOriginalFilter() instanceof FileExtensionFilter)
            {
                filter = (FileExtensionFilter)fileFilter.getOriginalFilter();
            }
        }

        // Only one level of PatternBasedFilter wrapping is unwrapped. Any other filter yields "".
        return (filter == null ? "" : filter.getSimpleFilterExtension());
    }



    /**
     * Determine whether or not the file specified by fileName does exist or not.  This
     * check is also concerned with the auto-appended filter extension case.
     * In the case where we have auto-appending of the filter extension enabled, we need
     * to factor this into checking for the presence of the file, making sure we consult
     * with the filter object in order to pick up the appopriate extension.
     * @param fileName the file name to examine
     * @param origResult the initial result of File.exists() on the filename
     * @return boolean true if the file and/or the auto-appended filter extension
     * combination exist.
     */
    private boolean doesFileCombinedWithFilterExist(final String fileName, final boolean origResult)
    {
        boolean result = origResult;

        // Any dot in the last name component keeps origResult. Dots in directory names are
        // ignored.
        if (fIncludeFilterExtension && !new File(fileName).getName().contains("."))
        {
            final Path path = Paths.get(fileName + getCurrentFilterExtension());

            // This replaces origResult rather than adding to it. If "/tmp/out" exists but
            // "/tmp/out" plus the extension does not, the result is false.
            result = Files.exists(path);
        }
        return result;
    }


    @Override
    public void addNotify() {
        super.addNotify();

        // The flag is read only here, so it must be set before the chooser is shown. Setting it
        // afterwards takes effect at the next addNotify.
        if (fIncludeFilterExtension)
        {
            fPropChangeListener = new FilterChangedListener();
            addPropertyChangeListener(fPropChangeListener);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (fPropChangeListener != null)
        {
            removePropertyChangeListener(fPropChangeListener);
        }
    }

    // override updateUI to exempt the UI installation from bare Swing detection
    @Override
    public void updateUI()
    {
        // These two calls must stay paired around super.updateUI() so detection is restored once
        // the UI is installed.
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }

    // We override the createDialog method here to create an MJDialog
    // rather than a JDialog
    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException
    {
        // With a null parent, getAncestorOfClass returns null and the dialog is created without an
        // owner frame.
        final Frame frame = (parent instanceof Frame)
                            ? (Frame)parent
                            : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);

        final String title = getUI().getDialogTitle(this);
        getAccessibleContext().setAccessibleDescription(title);

        // The dialog is modal, so showing it blocks until the chooser closes.
        final JDialog dialog = new MJDialog(frame,
                          title,
                          true);
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        if (JDialog.isDefaultLookAndFeelDecorated())
        {
            boolean supportsWindowDecorations = 
            UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsWindowDecorations)
            {
                dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
            }
        }
        dialog.getRootPane().setDefaultButton(((FileChooserUI) ui).getDefaultButton(this));
        // The dialog is packed before it is positioned so that its final size is used when placing
        // it relative to the parent.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        return dialog;
    }

    /**
     * @param newStatus true to show the overwrite file dialog
     */
    void setShowOverwriteDialog(final boolean newStatus)
    {
        fShowOverwriteDialog = newStatus;
    }
    
    /**
     * Allows to set a listener that will be notified on approveSelection
     * @param newListener
     */
    void setApproveListener(final ApproveListener newListener)
    {
        fApproveListener = newListener;
    }


    /**
     * Override approveSelection to strip surrounding quotes from the selected
     * file name, notify the approve listener, and, if enabled, ask the user
     * before overwriting an existing file.
     */
    @Override
    public void approveSelection()
    {
        // strip quotes surrounding the selected file name
        if (!isMultiSelectionEnabled() || getSelectedFiles().length == 1)
        {
            File selectedFile = getSelectedFile();
            if (selectedFile != null)
            {
                final String selectedFileName = selectedFile.getName();
                String newFileName = selectedFileName;
                // The name is stripped only when it starts with a quote and its next quote is the
                // last character. "\"a.txt\"" becomes "a.txt", "\"\"" becomes empty, and
                // "\"a\"b\"" is left as is.
                if (newFileName.length() >= 2 && 
                    newFileName.indexOf('"') == 0 &&
                    newFileName.indexOf('"', 1) == newFileName.length() - 1)
                {
                    newFileName = newFileName.substring(1, newFileName.length() - 1);
                }
                
                // A bare relative name has a null parent, which File treats as no parent. The
                // selection is reset even when no quotes were removed.
                selectedFile = new File(selectedFile.getParent(), newFileName);
                setSelectedFile(selectedFile);
            }
        }
            
        // Notify listener, if any
        if (fApproveListener != null)
        {
            // The listener sees the unquoted selection before any overwrite check. Returning false
            // skips super.approveSelection(), so the chooser stays open.
            final boolean result = fApproveListener.approveSelection();
            if (!result)
            {
                // The approve operation was vetoed
                return;
            }
        }

        if (fShowOverwriteDialog)
        {
            File selectedFile = getSelectedFile();
            if (selectedFile != null)
            {
                final String absFileName = selectedFile.getAbsolutePath();

                if (doesFileCombinedWithFilterExist(absFileName, selectedFile.exists()))
                {
                    final String dialogTitle = getDialogTitle();
                    // A dot in the file name means no extension is shown as appended, matching
                    // the rule in doesFileCombinedWithFilterExist.
                    final String filenameWithExtension = 
                        (selectedFile.getName().contains(".")) ? absFileName : absFileName + getCurrentFilterExtension();

                    final Object[] args = { filenameWithExtension };
                    final String message =
                        MessageFormat.format(MJUtilities.intlString("mjfilechooser.overwriteFile"), args);
                    final int response = MJOptionPane.showOptionDialog(this, message, dialogTitle,
                                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                                    null, new Object[]{MJOptionPane.YES_STRING, MJOptionPane.NO_STRING},
                                    MJOptionPane.NO_STRING);
                    // Any response other than Yes, including closing the dialog, cancels the
                    // approval.
                    if (response != JOptionPane.YES_OPTION)
                    {
                        // User chose not to overwrite
                        return;
                    }
                }
            }
        }

        super.approveSelection();
    }

}

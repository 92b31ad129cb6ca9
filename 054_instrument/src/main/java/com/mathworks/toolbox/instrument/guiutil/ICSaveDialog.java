package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.testmeas.guiutil.TMFileDialog;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;
import com.mathworks.util.NativeJava;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class provides utilities to spawn the save dialog and the
 * check of file permissions.
 * A typical use case would look like:
 * <b> ICSaveDialog Usage:</b>
 * 
 * <pre>
 *         // If OK button in dialog is pressed
 *         if (ICSaveDialog.save(".mvi", "Save GUI as", "MAT-files (*.mvi)", this))
 * {
 * this.setFileNameWithPath(ICSaveDialog.getFileNameWithPath());
 * //
 * ....
 * // save file here
 * //
 * }
 * </pre>
 * 
 * 
 */
public class ICSaveDialog {
    /**
     * These fields are static, so every caller shares one selection. A caller must read
     * getFileNameWithPath before any other save dialog runs and replaces it.
     */
    private static String fileName = ""; // File name with out path.
    private static String fileNameWithPath = ""; // File name with path.
    /**
     * This is the start directory for the next dialog. When it is empty, launchSaveDialog falls
     * back to the "SaveDirectory" preference. It is cleared only after a save passes the
     * permission check.
     */
    private static String directoryName = ""; // Last directory saved into.

    /**
     * Launch the save dialog once. This allows the user to add an extension
     * automatically
     * to the end of the file name.
     * 
     * @param extension
     *            String the extension to add to the end of the filename.
     * @param title
     *            String the title of the dialog box.
     * @param filterString
     *            String the string that describes the dialog filter.
     * @param frame
     *            MJFrame used as the owning frame for the dialog and any error
     *            messages.
     * @param pathname
     *            The pathname from which to determine the current directory of
     *            the dialog
     * @return boolean return true if no file write permission error is found.
     *         Return false if the dialog was cancelled or the file can't be
     *         written.
     * 
     */
    public static boolean save(String extension, String title,
            String filterString, MJFrame frame, String pathname) {
        // Set the save directory to be the specified path then launch the dialog
        // so that a different path or no path can be overridden.
        directoryName = pathname;
        // A declined overwrite prompt also comes back as CANCEL_OPTION, so that case returns false
        // here too.
        int returnStatus = launchSaveDialog(extension, title, filterString, frame);
        if (returnStatus == JFileChooser.CANCEL_OPTION) {
            return false;
        }

        // On failure the directory is not cleared. The given pathname, or the preference value
        // read in its place, stays as the start directory for a later call.
        if (checkFilePermissions(extension, title, filterString, frame)) {
            directoryName = "";
            return true;
        }
        return false;
    }

    /**
     * Launch the save dialog once. This allows the user to add an extension
     * automatically
     * to the end of the file name.
     * 
     * @param extension
     *            String the extension to add to the end of the filename.
     * @param title
     *            String the title of the dialog box.
     * @param filterString
     *            String the string that describes the dialog filter.
     * @param frame
     *            MJFrame used as the owning frame for the dialog and any error
     *            messages.
     * @return boolean return true if no file write permission error is found.
     *         Return false if the dialog was cancelled or the file can't be
     *         written.
     * 
     */
    public static boolean save(String extension, String title,
            String filterString, MJFrame frame) {
        // Unlike the overload that takes a pathname, this one starts from whatever directoryName
        // holds. After a successful save or reset that is empty, so the stored preference is used.
        int returnStatus = launchSaveDialog(extension, title, filterString, frame);
        if (returnStatus == JFileChooser.CANCEL_OPTION) {
            return false;
        }

        if (checkFilePermissions(extension, title, filterString, frame)) {
            directoryName = "";
            return true;
        }
        return false;
    }

    /**
     * Launch the dialog to save the file. If the directory is not set we
     * check the instrument preferences for the last directory a save occurred
     * in. If the file already exists, the user is asked whether to overwrite it.
     * 
     * @param extension
     *            The file name extension to append to the file name.
     * @param title
     *            The title on the save dialog window.
     * @param filterString
     *            The string that contains the extension name used in the dialog
     *            box.
     * @parm frame The owning frame for the dialog or error messages
     * @return int JFileChooser.CANCEL_OPTION or JFileChooser.APPROVE_OPTION
     */
    private static int launchSaveDialog(String extension,
            String title,
            String filterString,
            MJFrame frame) {
        // The preference is read only when the directory is empty, so a pathname passed to save
        // takes precedence over it.
        if (directoryName.equals("")) {
            // if the directory name wasn't set once (either here, or
            // before calling this method) we want to see if the instrument
            // preferences has a saved location to start from
            directoryName = Instrument.getPreferenceFile().read(
                    "SaveDirectory");
        }

        int returnLaunch = launchDialog(0, title, extension, filterString, frame);
        if (returnLaunch == JFileChooser.CANCEL_OPTION) {
            return returnLaunch;
        }
        // Any dot in the file name itself counts as an extension already present; dots in
        // directory names are ignored. For example, "C:\tmp\setup" becomes "C:\tmp\setup.mvi", while
        // "setup.txt" is kept as is.
        if (fileName.indexOf(".") == -1) {
            fileNameWithPath = fileNameWithPath + extension;
            fileName = fileName + extension;
        }
        File existFile = new File(fileNameWithPath);
        // Existence is tested after the extension is added, so the overwrite prompt concerns the
        // file that will actually be written.
        if (!existFile.exists()) {
            // the file doesn't exist so return now
            return returnLaunch;
        }
        // Any answer other than YES maps to CANCEL_OPTION. fileNameWithPath still holds the
        // rejected name afterwards.
        if (TMStringUtil.confirm(frame, "Save Confirmation", "File "
                + existFile.getName() + " already exists. Overwrite it?") == JOptionPane.YES_OPTION) {
            return returnLaunch;
        }
        return JFileChooser.CANCEL_OPTION;
    }

    /**
     * Launch the dialog and store the selected file.
     * 
     * @param optionType
     *            The type of dialog passed on to the file dialog.
     * @param title
     *            The title displayed on the dialog.
     * @param extension
     *            The file name extension used for the filter and the
     *            default file name.
     * @param filterString
     *            The string that contains the extension name used in the dialog
     *            box.
     * @parm frame The owning frame for the dialog or error messages
     * @return int JFileChooser.CANCEL_OPTION or JFileChooser.APPROVE_OPTION
     */
    private static int launchDialog(int optionType,
            String title,
            String extension,
            String filterString,
            MJFrame frame) {
        try {
            // substring(1) drops the first character, the leading dot. An empty extension throws
            // here, and the catch below reports that as a cancel.
            TMFileDialog miFileDialog = new TMFileDialog(title,
                    extension.substring(1), filterString);

            // Both branches preselect "untitled" plus the extension; only the start directory
            // differs.
            if (directoryName.equals("")) {
                miFileDialog.setCurrentDirectory(null);
                File testFile = new File("untitled" + extension);
                miFileDialog.setSelectedFile(testFile);
            } else {
                miFileDialog.setCurrentDirectory(new File(directoryName));
                File testFile = new File("untitled" + extension);
                miFileDialog.setSelectedFile(testFile);
            }
            int returnStatus = miFileDialog.showDialog(optionType, frame);

            if (returnStatus == JFileChooser.APPROVE_OPTION) {
                // The file name state is written only on approval, so a cancelled dialog leaves
                // the previous names in place.
                fileNameWithPath = miFileDialog.getSelectedFile().
                        getAbsolutePath();
                fileName = new File(fileNameWithPath).getName();
                // The parent directory is stored as the next default before the overwrite and
                // permission checks run. A choice declined later still updates it.
                Instrument.getPreferenceFile().update("SaveDirectory",
                        miFileDialog.getSelectedFile().getParentFile().getPath());
            }
            return returnStatus;
        } catch (Exception e) {
            // Any exception, including one from the preference write, is reported to the caller as
            // a cancel, with no message to the user.
            return JFileChooser.CANCEL_OPTION;
        }
    }

    /**
     * Check the file permissions of the file selected in the dialog.
     * 
     * @return boolean true if the file doesn't exist or can be written to,
     *         false otherwise.
     */
    private static boolean checkFilePermissions(String extension,
            String title,
            String filterString,
            MJFrame frame) {
        return checkFilePermissions(fileNameWithPath, extension,
                title, filterString, frame);
    }

    /**
     * Check for file permissions for specified file. If the file doesn't exist,
     * return true. If the file exists but is read only, ask the user whether to
     * save it under another name, make it writeable, or cancel.
     * 
     * @return boolean true if the file doesn't exist or can be written to,
     *         false otherwise.
     * 
     */
    public static boolean checkFilePermissions(String fullPathName,
            String extension, String title, String filterString, MJFrame frame) {
        File file = new File(fullPathName);
        // A file that does not exist, or one that is writable, passes without any prompt.
        if (!file.exists() | file.canWrite()) {
            return true;
        }

        // If the file can't be written to and it does exist, ask the user
        // what to do
        int selected = showReadOnlyOverwriteDialog(frame);

        // Default value after settings are initialized will be JOptionPane.CLOSED_OPTION.
        // If we get this value, assume the dialog was cancelled
        switch (selected) {
            // The cases follow the button order in showReadOnlyOverwriteDialog: YES is "Save
            // As...", NO is "Overwrite", CANCEL is the cancel button.
            case JOptionPane.YES_OPTION:

                // Choose another file
                int returnLaunch = launchSaveDialog(extension, title,
                        filterString, frame);
                // True on approval when the new file also passes the permission check.
                // fileNameWithPath now holds the new selection, which callers
                // read through getFileNameWithPath.
                return (returnLaunch != JFileChooser.CANCEL_OPTION)
                        && checkFilePermissions(fileNameWithPath, extension,
                                title, filterString, frame);
            case JOptionPane.NO_OPTION:
                NativeJava.changeFileAttribute(fullPathName, "w");
                // canWrite queries the file system again, so an attribute change that did not take
                // effect returns false.
                return file.canWrite();
            case JOptionPane.CANCEL_OPTION:
                // Do nothing.
                return false;
            default:
                // 'X' in window (CLOSED_OPTION); do nothing
                return false;
        }
    }

    /**
     * Show a save confirmation dialog and ask to write over the file.
     * 
     * @param frame
     *            MJFrame used to display error message.
     * @return selectedValue int value for the selected button. Default value is
     *         JOptionPane.CLOSED_OPTION which is returned if the dialog is
     *         cancelled or the 'X' on the dialog is selected.
     */
    private static int showReadOnlyOverwriteDialog(MJFrame frame) {
        // The array order fixes the returned index: 0 Save As, 1 Overwrite, 2 Cancel. These equal
        // YES_OPTION, NO_OPTION and CANCEL_OPTION, and closing the window gives CLOSED_OPTION.
        Object[] options = { "Save As...", "Overwrite",
                MJOptionPane.CANCEL_STRING };
        int selected = MJOptionPane.showOptionDialog(frame,
                "This file is read-only on disk.",
                "Save File As",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);
        return selected;
    }

    /**
     * retrieve the name of the file without the specific path for customizing
     * purposes
     * 
     * @return fileName
     */
    public static String getFileName() {
        return fileName;
    }

    /**
     * Retrieve the file name with the path information included
     * 
     * @return fileNameWithPath
     */
    public static String getFileNameWithPath() {
        return fileNameWithPath;
    }

    /**
     * Reset the values of the file name.
     */
    public static void reset() {
        // Clearing all shared state makes the next dialog start from the saved preference
        // directory.
        fileName = "";
        fileNameWithPath = "";
        directoryName = "";
    }
}

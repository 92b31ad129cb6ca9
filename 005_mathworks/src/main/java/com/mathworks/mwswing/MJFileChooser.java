package com.mathworks.mwswing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A JFileChooser subclass that allows
 * the developer to specify an ApproveListener.  The
 * file chooser will ask the ApproveListener if the
 * approve selection is acceptable or not.
 */

public class MJFileChooser extends javax.swing.JFileChooser
{
    private boolean fShowOverwriteDialog = false;
    private ApproveListener fApproveListener = null;
    private boolean fApproved = false;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mjfilechooser");
    private static boolean sUseAWTDialog = false;

    /** Cached java.awt.Frame class. */
    static private Class frameClass;

    /**
     * Creates a JFileChooser.
     */
    public MJFileChooser() {
        super();
    }

    /**
     * Creates a JFileChooser.
     */
    public MJFileChooser(java.io.File currentDirectory) {
        super(currentDirectory);
    }

    /**
     * Creates a JFileChooser.
     */
    public MJFileChooser(java.io.File currentDirectory, javax.swing.filechooser.FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    /**
     * Creates a JFileChooser.
     */
    public MJFileChooser(javax.swing.filechooser.FileSystemView fsv) {
        super(fsv);
    }

    /**
     * Creates a JFileChooser.
     */
    public MJFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    /**
     * Creates a JFileChooser.
     */
    public MJFileChooser(String currentDirectoryPath, javax.swing.filechooser.FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    /**
     * Calls the base updateUI method with Swing detector
     * turned off.
     */
    public void updateUI() {
        // The exemption must stay paired around super.updateUI, so the detector is exempted only
        // while the UI is rebuilt.
        BareSwingDetector.exempt();
        super.updateUI();
        BareSwingDetector.reinstate();
    }

    /**
     * Changes from showing the Swing file chooser to
     * showing the AWT file dialog.  Default is Swing.
     */
    public static void setUseAWTFileDialog(boolean iUseIt) {
        sUseAWTDialog = iUseIt;
    }

    /**
     * If they really want the AWT file dialog.
     */
    public int showDialog(Component parent, String approveButtonText) throws HeadlessException
    {
        if (!sUseAWTDialog) {
            return super.showDialog(parent, approveButtonText);
        }

        Frame frame;
        Frame ownedFrame = null;

        // When there is no parent frame, a new MJFrame is created to own the AWT dialog.
        if (parent == null || MJFrame.getFrame(parent) == null) {
            frame = MJFrame.getFrame(new MJFrame());
            ownedFrame = frame;
        } else {
            frame = MJFrame.getFrame(parent);
        }

        String title = getUI().getDialogTitle(this);
        FileDialog fileDialog = new FileDialog(frame, title,
                getDialogType() == JFileChooser.SAVE_DIALOG ? FileDialog.SAVE : FileDialog.LOAD);
        fileDialog.setModal(true);
        if (getCurrentDirectory() != null) {
            fileDialog.setDirectory(getCurrentDirectory().getAbsolutePath());
        }
        if (getSelectedFile() != null) {
            fileDialog.setFile(getSelectedFile().getName());
        }
        // The dialog is modal, so this blocks until the user dismisses it.
        fileDialog.show();
        fileDialog.dispose();
        if (ownedFrame != null) {
            ownedFrame.dispose();
        }
        // A cancelled dialog returns a null file. Both parts are needed to build the selected
        // file, and the current directory follows the choice.
        if (fileDialog.getFile() != null && fileDialog.getDirectory() != null) {
            setCurrentDirectory(new File(fileDialog.getDirectory()));
            setSelectedFile(new File(fileDialog.getDirectory(), fileDialog.getFile()));
            fApproved = false;
            approveSelection();
            if (fApproved) {
                return JFileChooser.APPROVE_OPTION;
            }
        }

        return JFileChooser.CANCEL_OPTION;
    }

    /**
     * Creates (mostly) the same JDialog that JFileChooser
     * would create.  This method differs only in that
     * it uses an MJDialog instead of a JDialog.
     */
    protected JDialog createDialog(Component parent) throws HeadlessException
    {
        Frame     frame;

        // The frame may be null when parent is null or has no Frame ancestor.
        if (parent instanceof Frame) {
            frame = (Frame) parent;
        } else {
            // The class is looked up once and then cached in a static field.
            if (frameClass == null)
                frameClass = classForName("java.awt.Frame");

            frame = (Frame) SwingUtilities.getAncestorOfClass(frameClass, parent);
        }

        String title = getUI().getDialogTitle(this);
        getAccessibleContext().setAccessibleDescription(title);

        JDialog dialog = new MJDialog(frame, title, true);

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        if (JDialog.isDefaultLookAndFeelDecorated()) {
            boolean supportsWindowDecorations =
            UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsWindowDecorations) {
                dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
            }
        }

        // The dialog is packed first so its size is known when it is centred on the parent.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        return dialog;
    }



    public interface ApproveListener {
        /**
         * This method is called every time the file
         * chooser would approve the selection.  If the method returns
         * true, the selection is accepted.  Otherwise, the selection is
         * dismissed as if the user hit cancel.  The listener is
         * consulted before the overwrite dialog (if that dialog is enabled).
         */
        boolean approveSelection();

    }

    /**
     * Sets whether or not to show the overwrite dialog. By default,
     * this is set to false.
     * @param iShowIt if true, the overwrite dialog is displayed
     */
    public void setShowOverwriteDialog(boolean iShowIt) {
        fShowOverwriteDialog = iShowIt;
    }


    /**
     * Sets the current directory.
     *
     * @param dir Directory which is to be set as current directory or null.
     */
    public void setCurrentDirectory(File dir) {
        super.setCurrentDirectory(dir);
        // Every directory change runs the check, including changes made inside JFileChooser
        // itself.
        checkDuplicatedDirectory();
    }

    /**
     * Under the Motif look and feel in directories-only mode, selects "."
     * in the current directory whenever the current directory changes.
     */
    private void checkDuplicatedDirectory() {
        String lookAndFeel = UIManager.getLookAndFeel().getClass().getName();
        if ( lookAndFeel.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel") &&
             (getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY) ) {

            File currentDir = getCurrentDirectory();
            // fLastDirectory starts as null, so the first check always selects. After that, "." is
            // reselected only when the directory actually changes.
            if ( !currentDir.equals(fLastDirectory) ) {
                // For example, the current directory /home/u selects /home/u/.
                setSelectedFile(new File(currentDir.getPath(), "."));
                fLastDirectory = currentDir;
            }
        }
    }

    private File fLastDirectory;

    /**
     * Sets the ApproveListener for this file chooser.
     * A null value means there is no listener.
     */
    public void setApproveListener(ApproveListener iListener) {
        fApproveListener = iListener;
    }



    public void approveSelection() {
        // Quote stripping applies only to a single selection. For example, "report.txt" in quotes
        // becomes report.txt. A name with a quote inside, or a lone quote character, is left
        // unchanged. Two quotes alone become an empty name.
        if (!isMultiSelectionEnabled() || getSelectedFiles().length == 1) {
            File file;
            String fileName;

            file = getSelectedFile();

            if (file != null) {
                fileName = file.getName();
                // Strip quotes surrounding the file name.
                if (fileName.length() >= 2 && fileName.indexOf("\"")==0 && fileName.indexOf("\"", 1)==(fileName.length()-1)) {
                    fileName = fileName.substring(1, fileName.length()-1);
                }
                // A bare name has a null parent. In that case File(null, name) gives a path
                // relative to the working directory.
                setSelectedFile(new File(file.getParent(), fileName));
            }
        }

        // The listener is consulted before the overwrite prompt. A veto returns without calling
        // super.approveSelection, so no approve action is fired.
        if (fApproveListener != null) {
            boolean vetoed = !fApproveListener.approveSelection();
            if (vetoed) {
                return;
            }
        }

        // The prompt appears only for a file that already exists. No is the default button. Any
        // answer other than Yes, including closing the prompt, stops approval.
        if (fShowOverwriteDialog) {
            File file = getSelectedFile();
            if (file != null && file.exists()) {
                // The absolute path fills the {0} slot of the resource message.
                Object[] options = {file.getAbsolutePath()};
                String title = getDialogTitle();
                int userAnswer = MJOptionPane.showOptionDialog(this,
                    MessageFormat.format(
                        sRes.getString("mjfilechooser.overwriteFile"),
                        options),
                    title,
                    MJOptionPane.YES_NO_OPTION,
                    MJOptionPane.WARNING_MESSAGE,
                    null,
                    new Object[] {MJOptionPane.YES_STRING, MJOptionPane.NO_STRING},
                    MJOptionPane.NO_STRING);
                if (userAnswer != MJOptionPane.YES_OPTION) {
                    return;
                }
            }
        }

        fApproved = true;
        super.approveSelection();
    }




    /**
     * Returns the Class object associated with the class or interface with the given string name.
     *
     * @throws NoClassDefFoundError if the class cannot be located
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // The checked ClassNotFoundException is turned into an Error, so callers need no try
            // block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

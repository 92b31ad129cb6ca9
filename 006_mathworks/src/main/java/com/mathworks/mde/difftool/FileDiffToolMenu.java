package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The file-based commands for the file comparison container.
 * 
 */
public class FileDiffToolMenu extends DiffToolControl {

    private final DiffAction fFileDiffSubmenuAction; // Returns status of selection
    private final DiffAction fDiffAgainstAutosaveAction; // Diff vs autosave
    private final DiffAction fBrowseAndDiffAction; // Diff vs a file-chooser-selected file
    
    public FileDiffToolMenu(FileDiffToolInfo fileInfo) {
        fFileDiffSubmenuAction = new FileDiffSubmenu(fileInfo);
        fDiffAgainstAutosaveAction = new DiffAgainstAutosave(fileInfo);
        fBrowseAndDiffAction = new DiffBrowse(fileInfo);
    }

    public MJMenu getMenu() {
        MJMenu menu = new MJMenu(fFileDiffSubmenuAction);
        menu.add(fDiffAgainstAutosaveAction);
        menu.add(fBrowseAndDiffAction);
        return menu;
    }
    
    DiffAction getDiffAgainstAutosaveAction() {
        return fDiffAgainstAutosaveAction;
    }

    DiffAction getBrowseAndDiffAction() {
        return fBrowseAndDiffAction;
    }

    public void updateActionStatus() {
        fFileDiffSubmenuAction.updateState();
        fDiffAgainstAutosaveAction.updateState();
        fBrowseAndDiffAction.updateState();
    }

    public static abstract class DiffAction extends MJAbstractAction {
        protected FileDiffToolInfo iFileInfo;
        
        public DiffAction(FileDiffToolInfo fileInfo, String name) {
            super(name);
            iFileInfo = fileInfo;
            // Called before subclass constructors run, so updateState implementations may rely
            // only on iFileInfo.
            updateState();
        }
        
        abstract public void updateState();
    }
    
    // Diff the current file with an autosave file, without giving the user
    // the opportunity to change the argument(s).
    private class DiffAgainstAutosave extends DiffAction {
        DiffAgainstAutosave(FileDiffToolInfo fileInfo) {
            super(fileInfo, DiffToolUtils.intlString("fileDiffAction.autosaveName")); //$NON-NLS-1$
            setComponentName("DiffAutosave"); //$NON-NLS-1$
        }
        
        public void updateState() {
            // Requires an existing autosave file as well as a single non-directory selection.
            setEnabled(isSingleNonDirectorySelected(iFileInfo) && iFileInfo.getAutoSaveFile() != null);
        }

        public void actionPerformed(ActionEvent e) {
            // Checked again because the selection may have changed since the last updateState.
            if (iFileInfo.isSingleFileActive()) {
                final File autosaveFile = iFileInfo.getAutoSaveFile();
                final Runnable task = new Runnable() {
                    public void run() {
                        // The autosave file goes on the left and the current file on the right.
                        showDiff(autosaveFile, iFileInfo.getFile());
                    }
                };
                iFileInfo.executeDiffRunnable(task);
            }
        } 
    }
    
    // Lets the user pick a file for comparison via a file chooser, and
    // shows the user the chosen diff.  Also handles user cancels.
    private class DiffBrowse extends DiffAction {
        DiffBrowse(FileDiffToolInfo fileInfo) {
            super(fileInfo, DiffToolUtils.intlString("fileDiffAction.browseName")); //$NON-NLS-1$
            setComponentName("BrowseAction"); //$NON-NLS-1$
        }
        
        public void updateState() {
            setEnabled(isSingleNonDirectorySelected(iFileInfo));
        }

        /**
         * Steps through a Swing file chooser and shows the results of the
         * comparison. If the chooser is cancelled, then nothing else happens.
         */
        public void actionPerformed(ActionEvent e) {
            if (iFileInfo.isSingleFileActive()) {
                final Runnable task = new Runnable() {
                    public void run() {
                        MJFrame frame = MJFrame.getFrame(iFileInfo.getComponentForDialog());
                        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();

                        final File currentFile = iFileInfo.getFile();
                        assert(currentFile != null);
                        // The chooser opens at the current file.
                        fileChooser.setSelectedFile(currentFile);
                        fileChooser.setDialogTitle(DiffToolUtils.intlString("fileDiffAction.fileChooserTitle")); //$NON-NLS-1$
                        fileChooser.showOpenDialog(frame, new ChangeListener() {
                            public void stateChanged(ChangeEvent ce) {
                                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION &&
                                        fileChooser.getSelectedFile() != null) { 
                                    // The chosen file goes on the left and the current file on the
                                    // right.
                                    showDiff(fileChooser.getSelectedFile(), currentFile);
                                }
                            }
                        });
                    }
                };
                iFileInfo.executeDiffRunnable(task);
            }
        }
    }
    
    // The submenu exists only to inform the user of the status of the 
    // tool in relation to the file selection state.
    private static class FileDiffSubmenu extends DiffAction {
        FileDiffSubmenu(FileDiffToolInfo fileInfo) {
            // The empty name is replaced right away, because the superclass constructor calls
            // updateState.
            super(fileInfo, ""); //$NON-NLS-1$
            setComponentName("FileDiffSubmenu"); //$NON-NLS-1$
        }
        
        public void updateState() {
            // Unsaved changes and buffers get the dirty label.
            if (iFileInfo.isDirty() ||
                    iFileInfo.isBuffer()) {
                setName(DiffToolUtils.intlString("fileDiffAction.submenuNameDirty")); //$NON-NLS-1$
            } else {
                setName(DiffToolUtils.intlString("fileDiffAction.submenuNameClean")); //$NON-NLS-1$
            }
            setEnabled(isSingleNonDirectorySelected(iFileInfo));
        }
        
        // No action performed on this menu -- submenu exists only to define characteristics
        public void actionPerformed(ActionEvent e) {
        }
    }
    
    /**
     * Returns true if the selected item is a single file that's not a directory
     */
    private static boolean isSingleNonDirectorySelected(FileDiffToolInfo fileInfo) {
        return fileInfo.isSingleFileActive() &&
        (fileInfo.isBuffer() || fileInfo.getFile().isFile());
    }    

}

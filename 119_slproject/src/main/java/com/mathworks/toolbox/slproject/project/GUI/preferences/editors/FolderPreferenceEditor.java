/*
 * Edits a folder-valued preference with a label and a non-editable directory selector placed in
 * one panel. When the selector reports a choice, the validator held in a shared static slot checks
 * the file. The file is written to the item only if it passes; a failure is reported against the
 * panel and the item keeps its old value. Item changes come back through syncState, which updates
 * the selector only when the file differs. Every instance uses the same validator, which
 * changeValidator can swap for a while.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.file.widgets.DirectorySelector;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FolderPreferenceEditor extends PreferenceEditor<File> {

    private final JComponent fRoot;
    private final DirectorySelector fDirectorySelector;
    private final PreferenceItem<File> fFilePreferenceItem;

    /**
     * volatile so a validator set on one thread is seen by the event thread that runs the
     * listener; the default accepts only an existing directory.
     */
    private static volatile FileValidator sValidator = new ExistingFolderValidator();

    public FolderPreferenceEditor(final PreferenceItem<File> preferenceItem) {
        super(preferenceItem);

        fFilePreferenceItem = preferenceItem;

        final JPanel panel = new ProjectUnshadedPanel(new BorderLayout());
        panel.add(new MJLabel(preferenceItem.getName() + " "),  BorderLayout.WEST);

        fDirectorySelector = new DirectorySelector();

        final String directorySelectorID = PreferenceItemUtil.getID(preferenceItem);

        fDirectorySelector.setBrowseButtonName(directorySelectorID);
        // The "File" prefix keeps the text field's name distinct from the browse button's, which
        // uses the bare ID.
        fDirectorySelector.setTextFieldName("File" + directorySelectorID);

        panel.add(fDirectorySelector, BorderLayout.CENTER);

        fDirectorySelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                final File file = fDirectorySelector.getFile();
                try {
                    // Looked up at each event rather than stored, so a swapped-in validator also
                    // applies to editors that already exist.
                    getCurrentValidator().validate(file);
                    preferenceItem.setValue(file);
                } catch (ProjectException e) {
                    ProjectExceptionHandler.handle(e, panel);
                }
            }
        });

        // The path cannot be typed, so new values arrive only through browsing; the field stays
        // focusable.
        fDirectorySelector.setEditable(false);
        fDirectorySelector.setFocusable(true);

        fRoot = panel;

        syncState();
    }

    public static FileValidator getCurrentValidator() {
        return sValidator;
    }

    /** Replaces the validator until the returned handle is closed, which restores the default one. */
    public static AutoCloseable changeValidator(FileValidator newValidator) {
        sValidator = newValidator;
        // Calls do not stack: closing any handle installs a fresh default, not the validator that
        // was active before.
        return new AutoCloseable() {
            public void close() throws Exception {
                sValidator = new ExistingFolderValidator();
            }
        };
    }

    public interface FileValidator {
        void validate(final File candidateFile) throws ProjectException;
    }

    private static class ExistingFolderValidator implements FileValidator {
        public void validate(File candidateFile) throws ProjectException {
            // A missing path fails, and so does an existing regular file, because isDirectory is
            // false for it.
            if (!candidateFile.exists() || !candidateFile.isDirectory()) {
                throw new CoreProjectException("prefs.files.folderSpecification.nonExistant", candidateFile.getAbsolutePath());
            }
        }
    }

    @Override
    protected void syncState() {
        final File file = fFilePreferenceItem.getValue();

        // Comparing first avoids resetting the selector when the change came from the selector
        // itself.
        if (!file.equals(fDirectorySelector.getFile())) {
            fDirectorySelector.setFile(file, true);
        }
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}

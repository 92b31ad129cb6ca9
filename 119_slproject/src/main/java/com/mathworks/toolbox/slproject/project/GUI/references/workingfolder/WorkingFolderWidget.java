/*
 * Shows and edits one working folder setting as a read-only path field with Browse and Clear
 * buttons. Choosing a folder or clearing it stores nothing at once. Instead it records a pending
 * FolderSpecificationJob, shows the planned value in the field and broadcasts a change; apply
 * later runs that job against the reference manager and drops it. Stored values come in from
 * outside through set, and fLastKnownWorkingFolder remembers the last one so hasChanges can
 * compare the pending choice against it.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.workingfolder;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.workingfolder.WorkingFolderUtils;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.RelativeWorkingFolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class WorkingFolderWidget extends BroadcastingApplyable<ProjectException> implements ComponentBuilder {

    private final JPanel fRoot;
    private final JTextField fPathLabel;

    private final ViewContext fViewContext;
    private final WorkingFolderReferenceManager fWorkingFolderReferenceManager;
    private final RelativeWorkingFolderReferenceFactory fWorkingFolderReferenceFactory;
    private final File fProjectRoot;
    private final WorkingFolder fWorkingFolder;
    private final MJLabel fLabel;

    /**
     * Holds the pending user choice, or null when nothing is waiting to be applied. This field and
     * the two below are volatile, so a write made on one thread is visible to reads on another.
     */
    private volatile FolderSpecificationJob fFolderSpecificationJob = null;
    /**
     * The location currently shown in the field, including a pending choice. The Browse dialog
     * starts from it when it is still a matching file or directory.
     */
    private volatile File fLastShownFolder;
    /**
     * The last value received through set, or null when the folder is not specified. Both job
     * types measure hasChanges against it.
     */
    private volatile WorkingFolderReference fLastKnownWorkingFolder;

    WorkingFolderWidget(final WorkingFolder workingFolder, final ViewContext viewContext,
                        final WorkingFolderReferenceManager workingFolderReferenceManager, final File projectRoot) {
        fRoot = new MJPanel();
        fViewContext = viewContext;
        fWorkingFolder = workingFolder;
        fWorkingFolderReferenceManager = workingFolderReferenceManager;
        fLabel = new MJLabel(workingFolder.getDescription() + ":");
        fPathLabel = createPathLabel();
        // Component names carry the folder key so each row's path field and buttons can be found
        // by name.
        fPathLabel.setName("Path_" + workingFolder.getKey());
        fProjectRoot = projectRoot;
        // Created for this folder's key. Browse uses it with the project root to turn a chosen
        // file into a reference.
        fWorkingFolderReferenceFactory = new RelativeWorkingFolderReferenceFactory(workingFolder.getKey());
        final JButton browseButton = createBrowseButton();
        final JButton clearButton = createClearButton();
        layout(fPathLabel, browseButton, clearButton);
    }

    private static JTextField createPathLabel() {
        final JTextField pathLabel = new MJTextField();
        pathLabel.setEditable(false);
        pathLabel.setBorder(new EtchedBorder());
        return pathLabel;
    }

    public JComponent getLabel() {
        return fLabel;
    }

    public String getKey() {
        return fWorkingFolder.getKey();
    }

    private void layout(final JTextField label, final JButton browseButton, final JButton clearButton) {

        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);


        final int buttonHeight;

        // The field and both buttons are fixed to the Browse button's preferred height so the row
        // lines up.
        buttonHeight = browseButton.getPreferredSize().height;

        layout.setAutoCreateGaps(true);

        final GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup()
                .addComponent(label)
                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE);

        final GroupLayout.ParallelGroup verticalGroup = layout.createParallelGroup();

        final GroupLayout.ParallelGroup parallelGroup = verticalGroup
                .addComponent(label, buttonHeight, buttonHeight, buttonHeight)
                .addComponent(browseButton, buttonHeight, buttonHeight, buttonHeight)
                .addComponent(clearButton, buttonHeight, buttonHeight, buttonHeight);

        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(parallelGroup);
    }

    /**
     * If the incoming value has the same location as the last known one and a choice is pending,
     * the choice is left in place. This way a refresh that repeats the stored value does not
     * discard an unapplied edit. Otherwise any pending job is dropped, which also broadcasts a
     * change, and the new value is remembered and shown.
     */
    public void set(final WorkingFolderReference workingFolder) {
        if (equal(workingFolder, fLastKnownWorkingFolder) && fFolderSpecificationJob != null) {
            return;
        }

        setJob(null);
        fLastKnownWorkingFolder = workingFolder;
        show(workingFolder);
    }

    /**
     * True when both are null, or both are non-null with equal locations; one null and one not
     * counts as unequal.
     */
    private static boolean equal(final WorkingFolderReference reference1, final WorkingFolderReference reference2) {
        return (reference1 == null && reference2 == null) || (reference1 != null && reference2 != null && reference1.getLocation().equals(reference2.getLocation()));
    }

    public void show(final WorkingFolderReference reference) {
        // Remembered so Browse can start from the file or folder shown, whether it is stored or
        // only pending.
        fLastShownFolder = (reference == null ? null : reference.getLocation());
        final String displayString = (reference == null ? fWorkingFolder.getNotSpecifiedName() : generatePathDisplayString(reference));
        fPathLabel.setText(displayString);
    }

    /**
     * A stored path such as work/cache is shown as the bracketed, localized project-root label
     * followed by /work/cache.
     */
    public static String generatePathDisplayString(final WorkingFolderReference workingFolder) {
        return "[" + SlProjectResources.getString("workingFolder.projectRoot") + "]/" + workingFolder.getStoredPath();
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    private JButton createClearButton() {
        final JButton button = new MJButton(SlProjectResources.getString("ui.button.clear"));
        button.setName("Clear_" + getKey());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // Clearing only queues a reset; the stored reference is removed when apply runs.
                setJob(resetFolderSpecificationJob());
            }
        });
        return button;
    }

    private JButton createBrowseButton() {
        final JButton browseButton = new MJButton(SlProjectResources.getString("ui.button.browse"));
        browseButton.setName("Browse_" + getKey());
        browseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Forces the Swing dialog for this chooser; the setting is restored after the
                // dialog closes, at the end of this handler.
                MJFileChooserPerPlatform.setUseSwingDialog(true);
                final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();

                switch (fWorkingFolder.getType()) {
                    case FILE:
                        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

                        for (final Map.Entry<String, String> extensionToDescriptionEntry : fWorkingFolder.getAllowedExtensions().entrySet()) {
                            fileChooser.addChoosableFileFilter(new FileExtensionFilter(extensionToDescriptionEntry.getValue(),
                                                                                       extensionToDescriptionEntry.getKey(),
                                                                                       false));
                            // The accept-all filter is turned off only when at least one allowed
                            // extension exists; with an empty map it stays on.
                            fileChooser.setAcceptAllFileFilterUsed(false);
                        }

                        if (fLastShownFolder != null && fLastShownFolder.isFile()) {
                            fileChooser.setSelectedFile(fLastShownFolder);
                        } else {
                            fileChooser.setSelectedFile(fWorkingFolder.getDefaultPath());
                        }

                        fileChooser.setFileMustExist(false);
                        break;
                    case FOLDER:
                        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                        if (fLastShownFolder != null && fLastShownFolder.isDirectory()) {
                            fileChooser.setCurrentDirectory(fLastShownFolder);
                        } else {
                            fileChooser.setCurrentDirectory(fWorkingFolder.getDefaultPath());
                        }

                        break;
                }

                fileChooser.showOpenDialog(fViewContext.getComponent());
                // A cancelled dialog leaves the field and any pending job untouched.
                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                    final File selectedFolder = fileChooser.getSelectedFile();
                    try {
                        // If validation or reference creation fails, the error is reported through
                        // the view context and no job is queued.
                        final File validatedFolder = fWorkingFolder.validateFolder(selectedFolder);
                        final WorkingFolderReference workingFolderReference = fWorkingFolderReferenceFactory.createFor(validatedFolder,
                                                                                                                      fProjectRoot);
                        setJob(folderSpecificationJob(workingFolderReference));
                    } catch (ProjectException ex) {
                        fViewContext.handle(ex);
                    }
                }
                MJFileChooserPerPlatform.restoreUseDefaultSwingDialogSetting();
            }
        });
        return browseButton;
    }

    /**
     * Replaces any pending job and shows the new job's planned value when there is one. It
     * broadcasts a change in every case, including when the job is cleared.
     */
    private void setJob(final FolderSpecificationJob job) {
        fFolderSpecificationJob = job;

        if (job != null) {
            job.displayPlannedChange();
        }

        broadcastChange();
    }

    private FolderSpecificationJob folderSpecificationJob(final WorkingFolderReference workingFolderReference) {
        return new FolderSpecificationJob() {
            @Override
            public void apply() throws ProjectException {
                fWorkingFolderReferenceManager.addReferences(Collections.singleton(workingFolderReference));
            }

            @Override
            public boolean hasChanges() {
                // Counts as a change when nothing is stored yet or the chosen location differs
                // from the stored one, so choosing the folder that is already stored gives false.
                return fLastKnownWorkingFolder == null || !fLastKnownWorkingFolder.getLocation().equals(workingFolderReference.getLocation());
            }

            @Override
            public void displayPlannedChange() {
                show(workingFolderReference);
            }
        };
    }

    private FolderSpecificationJob resetFolderSpecificationJob() {
        return new FolderSpecificationJob() {
            @Override
            public void apply() throws ProjectException {
                WorkingFolderUtils.clearWorkingFolder(fWorkingFolderReferenceManager, fWorkingFolder);
            }

            @Override
            public boolean hasChanges() {
                // Clearing is a change only if a value is currently stored.
                return fLastKnownWorkingFolder != null;
            }

            @Override
            public void displayPlannedChange() {
                show(null);
            }
        };
    }

    @Override
    public boolean hasChanges() {
        // Delegates to the pending job, so a queued choice equal to the stored value reports no
        // change.
        return fFolderSpecificationJob != null && fFolderSpecificationJob.hasChanges();
    }

    @Override
    public void apply() throws ProjectException {
        // Reads the volatile field once, so the job that runs is the same one that was checked for
        // null.
        final FolderSpecificationJob job = fFolderSpecificationJob;
        if (job != null) {
            job.apply();
        }
        // Reached only when the job did not throw. After a failed apply the job stays pending and
        // can be applied again.
        clearJob();
    }

    private void clearJob() {
        fFolderSpecificationJob = null;
    }

    /**
     * One queued edit: apply writes it through the reference manager, hasChanges compares it with
     * the last known value, and displayPlannedChange puts its value in the path field.
     */
    private interface FolderSpecificationJob {
        void apply() throws ProjectException;

        boolean hasChanges();

        void displayPlannedChange();
    }
}

/*
 * Wraps a ProjectManager so that adding, removing and moving files, adding and removing labels and
 * setting the project configuration each run as a command on a shared Undoable. Add, remove and
 * add-label commands are built over the undecorated delegate. The move, remove-label and
 * configuration commands are anonymous commands that call back into the superclass methods.
 * Sub-managers and file labels handed out are wrapped with the same Undoable, and a
 * metadata-changed event from the wrapped manager resets it.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerDecorator;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.AddFileCommand;
import com.mathworks.toolbox.slproject.project.undo.commands.AddLabelCommand;
import com.mathworks.toolbox.slproject.project.undo.commands.NullCommand;
import com.mathworks.toolbox.slproject.project.undo.commands.RemoveFileCommand;
import com.mathworks.toolbox.slproject.project.undo.commands.ValidCommand;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An UndoableProjectManager is a type of ProjectManager that runs its
 * modifying operations as commands on an Undoable so that they can be
 * undone or redone.
 */
public class UndoableProjectManager extends ProjectManagerDecorator  {

    private final Undoable fUndoable;
    /**
     * The same manager passed to the superclass. Commands get this undecorated instance, so
     * running them does not pass back through this class and build nested commands.
     */
    private final ProjectManager fDelegateProjectManager;

    public UndoableProjectManager(ProjectManager projectManager, Undoable undoable) {
        super(projectManager);
        fUndoable = undoable;
        fDelegateProjectManager = projectManager;

        // Metadata changes invalidate the undo history.
        projectManager.addListener(new AbstractProjectEventsListener() {
            @Override
            public void metadataChanged() {
                // The listener sits on the wrapped manager, so every metadataChanged event it
                // fires resets the history, whatever caused the change.
                fUndoable.reset();
            }
        });
    }

    @Override
    public Collection<File> add(Collection<File> files, ProjectManager.Attribute...attributes)
        throws ProjectException
    {
        // The result is read from the command only after fUndoable.execute returns. The files
        // returned are therefore those the command reports having added, not the input collection.
        AddFileCommand cmd = new AddFileCommand(fDelegateProjectManager, files, attributes);

        fUndoable.execute(cmd);

        return cmd.getFilesAdded();
    }

    @Override
    public Collection<File> remove(Collection<File> files,
                                   ProjectManager.Attribute... attributes)
            throws ProjectException {
        // As with add, the returned files come from the command after it has run.
        RemoveFileCommand cmd = new RemoveFileCommand(fDelegateProjectManager, files, attributes);

        fUndoable.execute(cmd);

        return cmd.getFilesRemoved();
    }

    @Override
    public void move(final File fileInProject,
                     final File newLocation,
                     final ProjectManager.Attribute...attributes)
            throws ProjectException {
        // Both strings are resolved before the command is built, using the two absolute paths, so
        // the command's text describes this particular move.
        final String undoName = SlProjectResources.getUndoString("undo.command.moveFile.description");
        final String undoDescription = SlProjectResources.getUndoString(
            "undo.command.moveDescription",
            fileInProject.getAbsolutePath(),
            newLocation.getAbsolutePath());
        // Execute goes to the superclass move, which forwards to the wrapped manager, and
        // isExecutable is forced to true. No undo is overridden here, so reversing a move depends
        // on NullCommand.
        NullCommand command = new NullCommand(undoName, undoDescription, null) {
            @Override
            public void execute() throws ProjectException {
                UndoableProjectManager.super.move(fileInProject, newLocation, attributes);
            }

            @Override
            public boolean isExecutable() {
                return true;
            }
        };
        fUndoable.execute(command);
    }

    @Override
    public Collection<FileLabel> addLabels(Collection<File> files, Collection<Label> labels)
        throws ProjectException
    {
        AddLabelCommand cmd = new AddLabelCommand(fDelegateProjectManager, files, labels);

        fUndoable.execute(cmd);

        return cmd.getRemovedLabels();
    }

    @Override
    public void removeLabels(final Collection<File> files, final Collection<Label> labels)
        throws ProjectException
    {
        final String undoName = SlProjectResources.getUndoString("undo.command.removeLabel.description");

        // Comma separated list of the labels being removed.
        StringBuilder sb = new StringBuilder();
        for (Iterator<Label> iter = labels.iterator(); iter.hasNext(); ) {
            Label l = iter.next();
            sb.append(SlProjectResources.getString("label.labelDescription",
                l.getCategory().getName(), l.getName()));
            // The separator goes only between entries, so two labels give "A, B" with no trailing
            // comma. An empty label collection gives an empty description.
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }

        Collection<String> extraInfo = generateFileDescriptions(files);

        ValidCommand c = new ValidCommand(undoName, sb.toString(), extraInfo) {
            // This holds the label data saved per file. Execute fills it and undo reads it, and
            // each command instance keeps its own copy.
            private Map<File, Collection<FileLabel>> fFileData = new HashMap<File, Collection<FileLabel>>();

            @Override
            public void execute() throws ProjectException {
                // Cleared first so that a repeated execute rebuilds the snapshot from the current
                // labels instead of mixing in old entries.
                fFileData.clear();

                // Save all the current data so we can undo a removal
                // of this kind.
                for (File f : files) {
                    // Reading through super gives the plain labels, not the UndoableFileLabel
                    // wrappers built by this class's getLabels.
                    Collection<FileLabel> labelsOnFile = UndoableProjectManager.super.getLabels(f);
                    Collection<FileLabel> labelsMatched = new ArrayList<FileLabel>();
                    for (FileLabel fl : labelsOnFile) {
                        for (Label l : labels) {
                            // A file label is saved only if its UUID matches a label being removed
                            // and it carries data, because a label without data is fully restored
                            // just by re-adding it. For example, if labels A (with data) and B
                            // (without) are both removed, only A is saved.
                            if (fl.getUUID().equals(l.getUUID()) && fl.getData() != null) {
                                labelsMatched.add(fl);
                            }
                        }
                    }
                    // Files with nothing to restore stay out of the map, so undo revisits only
                    // files that had data.
                    if (!labelsMatched.isEmpty()) {
                        fFileData.put(f, labelsMatched);
                    }
                }

                // Removal comes after the snapshot because the data cannot be read once the labels
                // are gone.
                UndoableProjectManager.super.removeLabels(files, labels);
            }

            @Override
            public void undo() throws ProjectException {
                // Labels are re-added to all files first, so the FileLabel objects exist before
                // their saved data is copied back by UUID.
                UndoableProjectManager.super.addLabels(files, labels);

                // Restore the saved data on the re-added labels.
                for (File f : fFileData.keySet()) {
                    // Going through super means setData below acts on the raw labels directly, not
                    // through an UndoableFileLabel wrapper.
                    Collection<FileLabel> labelsOnFile = UndoableProjectManager.super.getLabels(f);
                    Collection<FileLabel> savedLabels = fFileData.get(f);
                    for (FileLabel fl : labelsOnFile) {
                        for (FileLabel savedL : savedLabels) {
                            if (fl.getUUID().equals(savedL.getUUID())) {
                                fl.setData(savedL.getData());
                            }
                        }
                    }
                }
            }
        };

        fUndoable.execute(c);
    }

    @Override
    public void setProjectConfiguration(final ProjectConfiguration projectConfiguration)
            throws ProjectException {
        // The old configuration is captured at call time, before the command exists, so undo
        // restores the state seen at that moment. The diff against it becomes the command's extra
        // details.
        final ProjectConfiguration oldConfiguration = getProjectConfiguration();

        String name = SlProjectResources.getUndoString("undo.command.setConfiguration.description");
        String desc = SlProjectResources.getUndoString("undo.command.setConfiguration.detailedDescription");
        Collection<String> extraDetails = projectConfiguration.getDiffReport(oldConfiguration);

        ValidCommand command = new ValidCommand(name, desc, extraDetails) {
            @Override
            public void execute() throws ProjectException {
                UndoableProjectManager.super.setProjectConfiguration(projectConfiguration);
            }

            @Override
            public void undo() throws ProjectException {
                UndoableProjectManager.super.setProjectConfiguration(oldConfiguration);
            }
        };

        fUndoable.execute(command);
    }

    @Override
    public CategoryManager getCategoryManager() {
        // Each call builds a new wrapper around the current sub-manager, sharing this fUndoable,
        // so changes made through it join the same history. The four getters below follow the same
        // pattern.
        return new UndoableCategoryManager(super.getCategoryManager(), fUndoable);
    }

    @Override
    public EntryPointManager getEntryPointManager() {
        return new UndoableEntryPointManager(super.getEntryPointManager(), fUndoable);
    }

    @Override
    public EnvironmentCustomizationManager getEnvironmentCustomizationManager() {
        return new UndoableEnvironmentCustomizationManager(super.getEnvironmentCustomizationManager(), fUndoable);
    }

    @Override
    public FolderReferenceManager getProjectPathManager() {
        return new UndoablePathManager(super.getProjectPathManager(), fUndoable);
    }

    @Override
    public ProjectReferenceManager getProjectReferenceManager() {
        return new UndoableProjectReferenceManager(super.getProjectReferenceManager(), fUndoable);
    }

    @Override
    public Collection<FileLabel> getLabels(File file) throws ProjectException {
        // Each label is wrapped with the shared Undoable into a fresh list, leaving the wrapped
        // manager's collection untouched. An empty result gives an empty list.
        Collection<FileLabel> ull = super.getLabels(file);
        Collection<FileLabel> ule = new ArrayList<FileLabel>();

        for (FileLabel fl : ull) {
            ule.add(new UndoableFileLabel(fl, fUndoable));
        }

        return ule;
    }

    /**
     * Checks that all files exist in the set of files, and adds a string representation of them
     * to the passed in collection for use as a mutable colleciton of descriptions. Existing files
     * are added as their absolute path; files that don't exist are added as an error string
     * containing the absolute path.
     *
     * @param files The set of files to use in the check.
     * @param fileDescriptions An empty but allocated collection to use to store the descriptions.
     * @return true if every file exists.
     */
    public static boolean checkFilesExist(Collection<File> files, Collection<String> fileDescriptions) {
        // This starts true and can only flip to false, so an empty files collection returns true
        // and adds nothing. For two files where the second is missing, the first path and an error
        // string built from the second path are added, and the result is false.
        boolean allFilesExist = true;
        for (File f : files) {
            String st = f.getAbsolutePath();
            if (!f.exists()) {
                allFilesExist = false;
                st = SlProjectResources.getUndoString("undo.command.file.error", st);
            }
            fileDescriptions.add(st);
        }
        return allFilesExist;
    }

    /**
     * Produces a collection of descriptions from a set of files.
     * @param files The files to add to the description.
     * @return A collection of formatted file descriptions.
     */
    public static Collection<String> generateFileDescriptions(Collection<File> files) {
        // Paths are added in iteration order with no existence check, unlike checkFilesExist.
        Collection<String> lines = new ArrayList<String>();
        for (File file : files) {
            lines.add(file.getAbsolutePath());
        }
        return lines;
    }
}

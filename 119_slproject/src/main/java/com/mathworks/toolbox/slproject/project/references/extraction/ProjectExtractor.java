/*
 * Moves a folder of the current project out into a new project of its own. extract() validates and
 * canonicalizes the target and has every enabled task plan against the source folder. It then
 * either copies the folder to the target and removes it from the current project, or, when source
 * and target are the same folder, removes it with the only-metadata attribute. Next it creates a
 * blank project at the target and runs each enabled task's extract step in list order, with a
 * RootTransformer mapping source paths to target paths. Tasks are enabled or disabled by class,
 * and the ProjectCreator holds the target, name and CM adapter settings between the setters and
 * extract().
 */
package com.mathworks.toolbox.slproject.project.references.extraction;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.managers.CMAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProgressDispatchingProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.extraction.tasks.LabelExtractionTask;
import com.mathworks.toolbox.slproject.project.references.extraction.tasks.PathExtractionTask;
import com.mathworks.toolbox.slproject.project.references.extraction.tasks.ProjectFileExtractionTask;
import com.mathworks.toolbox.slproject.project.references.extraction.tasks.ReferenceExtractedProjectTask;
import com.mathworks.toolbox.slproject.project.references.extraction.tasks.ShortcutExtractionTask;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;

/**
 * Extracts all or part of a project at {@link #getSourceFolder()}.
 */
public class ProjectExtractor {
    private final ProjectCreator fProjectCreator;
    private final File fSourceFolder;
    private final ProjectManager fProjectManager;
    private final ProgressController fProgressController;

    /**
     * Disabled tasks are stored by class, so disabling through one instance disables every task of
     * that runtime class; the set ignores repeats and starts empty, so by default no task is
     * disabled.
     */
    private final Collection<Class<? extends ExtractionTask>> fDisabledTasks = new HashSet<>();
    /**
     * Fixed order from createExtractionTaskList; planning and extraction both walk it front to
     * back.
     */
    private final Collection<ExtractionTask> fExtractionTasks;
    /**
     * Kept in its own field as well as in fExtractionTasks, so the reference factory setter and
     * getter can reach it.
     */
    private final ReferenceExtractedProjectTask fReferenceCreationTask;
    private final InternalCMAdapter fCmAdapter;

    public ProjectExtractor(final ProjectCreator projectCreator, final File sourceFolder, final ProjectManager currentProject, final InternalCMAdapter cmAdapter, final ProgressController progressController) {
        this.fSourceFolder = sourceFolder;
        this.fProjectCreator = projectCreator;
        this.fProjectManager = currentProject;
        this.fCmAdapter = cmAdapter;
        this.fProgressController = progressController;
        // Must be created before the task list is built on the next line, or the list would hold
        // null in place of the reference task.
        this.fReferenceCreationTask = new ReferenceExtractedProjectTask(fProjectManager);
        this.fExtractionTasks = createExtractionTaskList();
    }

    public File getSourceFolder() {
        return fSourceFolder;
    }

    /**
     * Root of the current project the folder is extracted from, not of the new project at the
     * target.
     */
    public File getProjectRoot() {
        return fProjectManager.getProjectRoot();
    }

    /**
     * Delegates with a new ProjectCreator; extract() throws if no project directory has been set
     * on it.
     */
    public ProjectExtractor(final File sourceFolder, final ProjectManager currentProject, final InternalCMAdapter cmAdapter, final ProgressController progressController) {
        this(new ProjectCreator(), sourceFolder, currentProject, cmAdapter, progressController);
    }

    /**
     * Returns this so calls can be chained; the folder is stored only on the ProjectCreator, and
     * getTargetFolder reads it back from there.
     */
    public ProjectExtractor setTargetFolder(final File targetFolder) {
        fProjectCreator.setProjectDirectory(targetFolder);
        return this;
    }

    public File getTargetFolder() {
        return fProjectCreator.getProjectDirectory();
    }

    public void setReferenceCreationFactory(final FolderReferenceFactory<ProjectReference> referenceCreationFactory) {
        fReferenceCreationTask.setReferenceCreationFactory(referenceCreationFactory);
    }

    public FolderReferenceFactory<ProjectReference> getReferenceCreationFactory() {
        return fReferenceCreationTask.getReferenceCreationFactory();
    }

    public ProjectCreator getProjectCreator() {
        return fProjectCreator;
    }

    /**
     * Each task is kept as itself when optional and mapped to null otherwise.
     */
    public Collection<ExtractionTask> getOptionalTasks() {
        return ListTransformer.transform(fExtractionTasks, new SafeTransformer<ExtractionTask, ExtractionTask>() {
            @Override
            public ExtractionTask transform(final ExtractionTask extractionTask) {
                return extractionTask.isOptional() ? extractionTask : null;
            }
        });
    }

    /**
     * Returns a copy, so changing it does not enable or disable anything.
     */
    public Collection<Class<? extends ExtractionTask>> getDisabledTasks() {
        return new HashSet<>(fDisabledTasks);
    }

    /**
     * Removing a class that was never disabled does nothing.
     */
    public void enable(final Class<? extends ExtractionTask> extractionTaskClass) {
        fDisabledTasks.remove(extractionTaskClass);
    }

    public void enable(final ExtractionTask extractionTask) {
        enable(extractionTask.getClass());
    }

    public void disable(final Class<? extends ExtractionTask> extractionTaskClass) {
        fDisabledTasks.add(extractionTaskClass);
    }

    public void disable(final ExtractionTask extractionTask) {
        disable(extractionTask.getClass());
    }

    public void extract() throws ProjectException {
        // The progress task is closed by try-with-resources whether extraction ends normally or
        // with an exception.
        try (final MutableProgressTask progress = createExtractProgressDefinition()) {
            final File target = validateTargetFolderAndConfigureProjectCreator();
            final Collection<ExtractionTask> enabledTasks = filterOutDisabledTasks();
            // Planning runs before any copy or removal, while the source folder is still part of
            // the current project; it gets the source path as given, not canonicalized.
            planExtraction(getSourceFolder(), enabledTasks, progress);
            final File canonicalSource;
            try {
                canonicalSource = getSourceFolder().getCanonicalFile();
            } catch (final IOException e) {
                throw new CoreProjectException(e);
            }
            // The canonical source folder is compared with the canonical target. So a relative or
            // linked path to the same folder counts as extracting in place.
            if (!canonicalSource.equals(target)) {
                // Copy first, then remove: if the copy throws, the source is still in the current
                // project.
                copyFolderToTarget(target, progress);
                removeExtractSourceFromProject(progress, ProgressDispatchingProjectManager.requestProgressIsIgnored());
            } else {
                // In place, the files are already at the target, so nothing is copied and the
                // removal asks that only project metadata be removed.
                removeExtractSourceFromProject(progress, ProgressDispatchingProjectManager.requestProgressIsIgnored(), CMAwareProjectManager.requestOnlyMetadataRemoved());
            }
            progress.setMessage(SlProjectResources.getString("referenceExtractor.task.progress.creatingReferencedProject"));
            final ProjectManager newProject = createNewBlankProject();
            // The old root is the source as given while the new root is the canonical target, so
            // paths the tasks map are rebased from the given source path.
            extract(new RootTransformer(getSourceFolder(), target), newProject, enabledTasks, progress);
        } finally {
            // Clears the creator's cache on success and on failure alike.
            fProjectCreator.setCache(null);
        }
    }

    /**
     * Removes the whole source folder as one entry; the attributes are passed through unchanged to
     * the project manager's remove.
     */
    private void removeExtractSourceFromProject(final MutableProgressTask progress, final ProjectManager.Attribute... attributes) throws ProjectException {
        progress.setMessage(SlProjectResources.getString("referenceExtractor.task.progress.removeFiles"));
        fProjectManager.remove(Collections.singleton(getSourceFolder()), attributes);
    }

    /**
     * Runs in the foreground with an indefinite bar, since progress is shown only through message
     * updates, not step counts.
     */
    private MutableProgressTask createExtractProgressDefinition() {
        final ProgressTaskDefinition definition = new DefinitionBuilder(SlProjectResources.getString("referenceExtractor.task.progress.topLevel"))
            .setBackground(false)
            .setIndefinite(true)
            .create();
        return fProgressController.startTask(definition);
    }

    private File validateTargetFolderAndConfigureProjectCreator() throws ProjectException {
        final File target = fProjectCreator.getProjectDirectory();
        // No target set: fail before anything is planned, copied or removed.
        if (target == null) {
            throw new CoreProjectException("referenceExtractor.exception.noTarget");
        }

        final File canonicalTarget;
        try {
            canonicalTarget = target.getCanonicalFile();
        } catch (final IOException e) {
            throw new CoreProjectException(e);
        }

        // The project name is the last segment of the target as set, before canonicalization; for
        // example a target of /work/libA gives the name libA.
        fProjectCreator.setProjectName(fProjectCreator.getProjectDirectory().getName());
        try {
            // A target inside the source folder, such as /p/lib/new for source /p/lib, reuses the
            // current project's CM adapter and root; any other target, or a null adapter, falls
            // back to detection.
            if (fCmAdapter != null && FileUtil.isParent(fSourceFolder, canonicalTarget)) {
                fProjectCreator.setCMAdapter(fCmAdapter, fProjectManager.getProjectRoot());
            } else {
                fProjectCreator.detectCMAdapter();
            }
            // An existing target is validated by the creator; a target that does not exist yet
            // skips validation.
            if (canonicalTarget.exists()) {
                fProjectCreator.validate();
            }
        } catch (final IOException e) {
            throw new CoreProjectException(e);
        }
        // Returned canonical so extract() can compare it with the canonical source.
        return canonicalTarget;
    }

    private ProjectManager createNewBlankProject() throws ProjectException {
        return fProjectCreator.create(false);
    }

    /**
     * Arrays.asList gives a fixed-size list, so tasks cannot be added or removed later; the
     * reference task goes last, after the file, shortcut, label and path tasks.
     */
    private Collection<ExtractionTask> createExtractionTaskList() {
        return Arrays.asList(
            new ProjectFileExtractionTask(fProjectManager),
            new ShortcutExtractionTask(fProjectManager),
            new LabelExtractionTask(fProjectManager),
            new PathExtractionTask(fProjectManager),
            fReferenceCreationTask);
    }

    private Collection<ExtractionTask> filterOutDisabledTasks() {
        return ListTransformer.transform(fExtractionTasks, new SafeTransformer<ExtractionTask, ExtractionTask>() {
            @Override
            public ExtractionTask transform(final ExtractionTask extractionTask) {
                // Matches the exact runtime class, so disabling a superclass does not disable its
                // subclasses.
                return fDisabledTasks.contains(extractionTask.getClass()) ? null : extractionTask;
            }
        });
    }

    /**
     * Runs tasks one at a time in order; an exception from one stops the rest, leaving the files
     * copied and the new project already created.
     */
    private static void extract(final RootTransformer rootTransformer, final ProjectManager newProjectManager, final Collection<ExtractionTask> tasks, final MutableProgressTask progress) throws ProjectException {
        for (final ExtractionTask task : tasks) {
            progress.setMessage(task.getProgressMessage());
            task.extract(newProjectManager, rootTransformer);
        }
    }

    private static void planExtraction(final File root, final Collection<ExtractionTask> tasks, final MutableProgressTask progress) throws ProjectException {
        for (final ExtractionTask task : tasks) {
            // The message is the planning prefix, a space, then the task's own progress message.
            progress.setMessage(SlProjectResources.getString("referenceExtractor.task.progress.planning") + " " + task.getProgressMessage());
            task.planExtraction(root);
        }
    }

    private void copyFolderToTarget(final File target, final MutableProgressTask progress) throws ProjectException {
        progress.setMessage(SlProjectResources.getString("referenceExtractor.task.progress.copyFiles"));
        try {
            // Copies the contents of the source into the target, merging into it if it already
            // exists; an IOException is wrapped as CoreProjectException.
            FileUtils.copyDirectory(getSourceFolder(), target);
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }
    }
}

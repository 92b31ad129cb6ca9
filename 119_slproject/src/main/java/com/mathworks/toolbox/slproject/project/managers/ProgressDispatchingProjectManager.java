/*
 * Wraps a project manager so that file add, remove and move, label and category edits, export
 * profile changes and project reference changes each run inside a progress task started on the
 * shared progress controller. Every wrapped call goes through runWithPerformanceDecoration, which
 * looks up a localized description by resource key, starts the task, runs the delegate call and
 * closes the task whether the call succeeded or threw. The export profile manager, its profiles
 * and the project reference manager returned here are wrapped in turn by inner decorators that
 * reuse the same helper, controller and cancellable. Callers of add, remove and move can skip the
 * task by passing the attribute from requestProgressIsIgnored.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskType;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileDecorator;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManagerDecorator;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileSpecification;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManagerDecorator;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshotGenerator;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

public class ProgressDispatchingProjectManager extends ProjectManagerDecorator {

    private final ProgressController fProgressController;
    /**
     * Handed to every startTask call; null when the status cache reports that no source control is
     * in use, otherwise cancelling the task terminates the running source control operation.
     */
    private final Cancellable fCancellable;
    private final ProjectCMInteractor fProjectCMInteractor;

    public ProgressDispatchingProjectManager(final ProjectManager delegate,
                                             final ProgressController progressController,
                                             final ProjectCMInteractor projectCMInteractor,
                                             final CmStatusCache cmStatusCache) {
        super(delegate);
        fProgressController = progressController;
        fProjectCMInteractor = projectCMInteractor;
        // The choice is made once here and kept in a final field, so a later change in whether
        // source control is used is not picked up by this instance.
        if (cmStatusCache.usingCM()) {
            fCancellable = new Cancellable() {
                @Override
                public void cancel() {
                    // The terminator is fetched from the interactor at cancel time, not at
                    // construction.
                    fProjectCMInteractor.getTerminator().terminate();
                }
            };
        } else {
            fCancellable = null;
        }
    }

    /**
     * Runs the delegate add inside a task whose background flag is false; the attributes are
     * forwarded unchanged on both paths.
     */
    public Collection<File> add(final Collection<File> fileCollection,
                                final Attribute... attributes) throws ProjectException {
        // An IgnoreProgress attribute bypasses the task entirely and calls the delegate directly,
        // with no description lookup.
        if (shouldProgressBeIgnored(attributes)) {
            return super.add(fileCollection, attributes);
        }
        return runWithPerformanceDecoration("project.progress.addFiles", false, new ProjectAction<Collection<File>>() {
            @Override
            public Collection<File> run() throws ProjectException {
                // The qualified super is needed because a bare super inside the anonymous class
                // would refer to its own superclass, not to this decorator's delegate.
                return ProgressDispatchingProjectManager.super.add(fileCollection, attributes);
            }
        });
    }

    /**
     * Test if the flag to signal to ignore progress is included in the attributes list
     */
    private static boolean shouldProgressBeIgnored(final Attribute... attributes) {
        return ManagerUtilities.hasAttribute(IgnoreProgress.class, attributes);
    }

    /**
     * An attribute for projectManager.add(), remove() and move()
     */
    public static Attribute requestProgressIsIgnored(){
        return new IgnoreProgress();
    }

    /**
     * Private, so requestProgressIsIgnored is the only way callers outside this class can obtain
     * one.
     */
    private static class IgnoreProgress implements ProjectManager.Attribute { }

    @Override
    public Collection<File> remove(final Collection<File> fileCollection,
                                   final Attribute... attributes) throws ProjectException {
        if (shouldProgressBeIgnored(attributes)) {
            return super.remove(fileCollection, attributes);
        }
        // Same pattern as add: bypass on the marker, otherwise a non-background task around the
        // delegate call.
        return runWithPerformanceDecoration("project.progress.removeFiles", false, new ProjectAction<Collection<File>>() {
            @Override
            public Collection<File> run() throws ProjectException {
                return ProgressDispatchingProjectManager.super.remove(fileCollection, attributes);
            }
        });
    }

    public void move(final File fileInProject,
                     final File newLocation,
                     final Attribute... attributes) throws ProjectException {
        if (shouldProgressBeIgnored(attributes)) {
            super.move(fileInProject, newLocation, attributes);
            return;
        }
        // move returns nothing, so the action is typed Void and returns null only to satisfy the
        // interface.
        runWithPerformanceDecoration("project.progress.moveFile", false, new ProjectAction<Void>() {
            @Override
            public Void run() throws ProjectException {
                ProgressDispatchingProjectManager.super.move(fileInProject, newLocation, attributes);
                return null;
            }
        });
    }

    @Override
    public Collection<FileLabel> addLabels(final Collection<File> files,
                                    final Collection<Label> labels) throws ProjectException {
        // Label edits pass true for the background flag, unlike the file add, remove and move
        // operations above.
        return runWithPerformanceDecoration("project.progress.addLabels", true, new ProjectAction<Collection<FileLabel>>() {
            @Override
            public Collection<FileLabel> run() throws ProjectException {
                return ProgressDispatchingProjectManager.super.addLabels(files, labels);
            }
        });
    }

    @Override
    public void removeLabels(final Collection<File> files,
                             final Collection<Label> labels) throws ProjectException {
        runWithPerformanceDecoration("project.progress.removeLabels", true, new ProjectAction<Void>() {
            @Override
            public Void run() throws ProjectException {
                ProgressDispatchingProjectManager.super.removeLabels(files, labels);
                return null;
            }
        });
    }

    @Override
    public void removeCategory(final Collection<File> files,
                               final Category category) throws ProjectException {
        runWithPerformanceDecoration("project.progress.removeLabels", true, new ProjectAction<Void>() {
            @Override
            public Void run() throws ProjectException {
                ProgressDispatchingProjectManager.super.removeCategory(files, category);
                return null;
            }
        });
    }

    @Override
    public ExportProfileManager getExportProfileManager() {
        // A new wrapper is built around the delegate's export profile manager on every call, so no
        // wrapper state is kept between calls.
        return new ProgressDispatchingExportProfileManager(super.getExportProfileManager());
    }

    /**
     * A non-static inner class, so its overrides can reach the enclosing
     * runWithPerformanceDecoration and through it the same controller and cancellable.
     */
    private class ProgressDispatchingExportProfileManager extends ExportProfileManagerDecorator {

        ProgressDispatchingExportProfileManager(final ExportProfileManager delegate) {
            super(delegate);
        }

        @Override
        public void createProfile(final ExportProfileSpecification profileSpecification) throws ProjectException {
            // Export profile operations use the four-argument overload so their tasks carry
            // ExportProfileProgressTaskType as the task type.
            runWithPerformanceDecoration("export.profile.progress.create", true, new ExportProfileProgressTaskType(), new ProjectAction<Void>() {
                @Override
                public Void run() throws ProjectException {
                    ProgressDispatchingExportProfileManager.super.createProfile(profileSpecification);
                    return null;
                }
            });
        }

        @Override
        public void deleteProfile(final ExportProfile exportProfile) throws ProjectException {
            runWithPerformanceDecoration("export.profile.progress.delete", true, new ExportProfileProgressTaskType(), new ProjectAction<Void>() {
                @Override
                public Void run() throws ProjectException {
                    ProgressDispatchingExportProfileManager.super.deleteProfile(exportProfile);
                    return null;
                }
            });
        }

        @Override
        public Collection<ExportProfile> getProfiles() throws ProjectException {
            // Each profile from the delegate is wrapped so that edits made through it, such as
            // adding filters or renaming, also run inside a task; fetching the profiles itself
            // starts no task.
            return ListTransformer.transform(
                    super.getProfiles(),
                    new SafeTransformer<ExportProfile, ExportProfile>() {
                        @Override
                        public ExportProfile transform(final ExportProfile delegate) {
                            return new ProgressDispatchingExportProfile(delegate);
                        }
                    }
            );
        }
    }

    private class ProgressDispatchingExportProfile extends ExportProfileDecorator {

        ProgressDispatchingExportProfile(final ExportProfile delegate) {
            super(delegate);
        }

        @Override
        public void add(final Collection<ExportStrategyItem> filters) throws ProjectException {
            runWithPerformanceDecoration("export.profile.progress.addFilter", true, new ExportProfileProgressTaskType(), new ProjectAction<Void>() {
                @Override
                public Void run() throws ProjectException {
                    ProgressDispatchingExportProfile.super.add(filters);
                    return null;
                }
            });
        }

        @Override
        public void remove(final Collection<ExportStrategyItem> filters) throws ProjectException {
            runWithPerformanceDecoration("export.profile.progress.removeFilter", true, new ExportProfileProgressTaskType(), new ProjectAction<Void>() {
                @Override
                public Void run() throws ProjectException {
                    ProgressDispatchingExportProfile.super.remove(filters);
                    return null;
                }
            });
        }

        @Override
        public void setName(final String name) throws ProjectException {
            runWithPerformanceDecoration("export.profile.progress.rename", true, new ExportProfileProgressTaskType(), new ProjectAction<Void>() {
                @Override
                public Void run() throws ProjectException {
                    ProgressDispatchingExportProfile.super.setName(name);
                    return null;
                }
            });
        }
    }

    private <T> T runWithPerformanceDecoration(
            final String resourceKey,
            final boolean showsProgressBar,
            final ProjectAction<T> action) throws ProjectException {
        // Convenience overload for tasks with no task type; it passes null as the type.
        return runWithPerformanceDecoration(resourceKey, showsProgressBar, null, action);
    }

    private <T> T runWithPerformanceDecoration(
            final String resourceKey,
            final boolean showsProgressBar,
            final ProgressTaskType model,
            final ProjectAction<T> action) throws ProjectException {
        // The key is resolved to display text on every call, before the task is started.
        final String description = SlProjectResources.getString(resourceKey);
        // showsProgressBar is passed to setBackground; callers pass false for file add, remove and
        // move and true for every other operation.
        final ProgressTaskDefinition definition = new DefinitionBuilder(description).setBackground(showsProgressBar)
                .setType(model)
                .create();
        // The task is started before the action runs; startTask may return null, in which case the
        // finally block skips close.
        final MutableProgressTask progressBar = fProgressController.startTask(definition, fCancellable);
        // Records a failure from the action so the finally block knows which close path to take.
        Throwable exception = null;
        try {
            return action.run();
        } catch (final Throwable ex) {
            exception = ex;
            throw ex;
        } finally {
            if (progressBar != null) {
                // On success an exception from close propagates to the caller, and the action's
                // return value is lost.
                if (exception == null) {
                    progressBar.close();
                }
                else {
                    // After a failure, an exception from close is attached as suppressed so the
                    // caller still receives the action's original exception.
                    try {
                        progressBar.close();
                    } catch (final Throwable otherException) {
                        exception.addSuppressed(otherException);
                    }
                }
            }
        }
    }

    /**
     * Like Callable but declaring only ProjectException, which lets runWithPerformanceDecoration
     * rethrow failures without wrapping them.
     */
    private interface ProjectAction<T> {
        public T run() throws ProjectException;
    }

    /**
     * Empty marker passed as the task type for export profile tasks.
     */
    public static class ExportProfileProgressTaskType implements ProgressTaskType { }

    // ProjectReferenceManager Functionality.

    @Override
    public ProjectReferenceManager getProjectReferenceManager() {
        // Same pattern as getExportProfileManager: a fresh wrapper around the delegate's reference
        // manager on each call.
        return new ProgressDispatchingProjectReferenceManager(super.getProjectReferenceManager());
    }

    private class ProgressDispatchingProjectReferenceManager extends ProjectReferenceManagerDecorator {

        private ProgressDispatchingProjectReferenceManager(final ProjectReferenceManager delegate) {
            super(delegate);
        }

        @Override
        public void addReferences(final Collection<ProjectReference> references) throws ProjectException {
            // Reference operations tag their tasks with ProjectReferenceManagerTaskType.
            runWithPerformanceDecoration("view.references.progress.add", true, new ProjectReferenceManagerTaskType(), new ProjectAction<Void>() {
                @Override
                public Void run() throws ProjectException {
                    ProgressDispatchingProjectReferenceManager.super.addReferences(references);
                    return null;
                }
            });
        }

        @Override
        public void removeReferences(final Collection<ProjectReference> references) throws ProjectException {
            runWithPerformanceDecoration("view.references.progress.remove", true, new ProjectReferenceManagerTaskType(), new ProjectAction<Void>() {
                @Override
                public Void run() throws ProjectException {
                    ProgressDispatchingProjectReferenceManager.super.removeReferences(references);
                    return null;
                }
            });
        }

        @Override
        public void storeSnapshot(final ProjectReference projectReference,
                                  final ProjectSnapshot snapshot) throws ProjectException {
            // A null snapshot selects the wipe description, any other the store description; for
            // example storeSnapshot(ref, null) runs under the text for
            // view.references.progress.snapshot.wipe, and the delegate still receives the null
            // unchanged.
            final String taskDescription = (snapshot == null)
                    ? "view.references.progress.snapshot.wipe"
                    : "view.references.progress.snapshot.store";
            runWithPerformanceDecoration(taskDescription, true, new ProjectReferenceManagerTaskType(), new ProjectAction<Void>() {
                @Override
                public Void run() throws ProjectException {
                    ProgressDispatchingProjectReferenceManager.super.storeSnapshot(projectReference, snapshot);
                    return null;
                }
            });
        }

        @Override
        public ProjectSnapshotGenerator getSnapshotGenerator(final ProjectManager projectManager) {
            // The returned generator defers all work to generate, so obtaining it starts no task.
            return new ProjectSnapshotGenerator() {
                public ProjectSnapshot generate() throws ProjectException {
                    return runWithPerformanceDecoration("view.references.progress.snapshot.generating", true, new ProjectReferenceManagerTaskType(), new ProjectAction<ProjectSnapshot>() {
                        @Override
                        public ProjectSnapshot run() throws ProjectException {
                            // Each generate call asks the delegate for a new generator and runs it
                            // inside the task, so the delegate's generator is created and used
                            // only while the task is open.
                            return ProgressDispatchingProjectReferenceManager.super.getSnapshotGenerator(projectManager).generate();
                        }
                    });
                }
            };
        }
    }

    /**
     * Empty marker passed as the task type for project reference tasks.
     */
    public static class ProjectReferenceManagerTaskType implements ProgressTaskType { }
}

/*
 * Keeps a batch job manager in step with the project's files and registers a file transfer handler
 * that loads chosen files into it and raises the UI. The constructor wraps a base manager in an
 * event-broadcasting one, attaches a progress listener and a project listener, prepares a task
 * that loads all project files, and registers the handler. start submits that task to the shared
 * project executor and stop blocks until it ends. Later metadata changes resubmit the same kind of
 * task, while file list updates are applied directly.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.batchjob.managers.BatchJobManagerBase;
import com.mathworks.toolbox.slproject.extensions.batchjob.managers.EventBroadcastingBatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobIcons;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.CanBeIncludedPredicate;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.ProgressDispatchingListener;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ReportingFunctionAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.AbstractProjectExtension;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.util.transfer.ImmutableTransferKey;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public class BatchJobExtension extends AbstractProjectExtension
{
	/**
	 * Registry key with a localized label and icon; the constructor registers the transfer handler
	 * under it in the project's file transfer registry.
	 */
	public static final TransferRegistry.Key KEY = new ImmutableTransferKey(
		BatchJobResources.getString("export.sendToBatchJob"),
		BatchJobIcons.getIcon("icon.batchjob"));

	private final BatchJobManager fManager;
	private final Callable<Void> fStartupTask;
	/**
	 * Assigned only by start and awaited by stop.
	 */
	private Future<Void> fStartupTaskCompletion;

	public BatchJobExtension(ProjectManagementSet projectManagementSet) throws ProjectException
	{
		ProjectManager projectManager = projectManagementSet.getProjectManager();

		// Listeners are attached before the startup task is built, and that task only runs on
		// start, so any events the initial file load raises reach both listeners.
		fManager = new EventBroadcastingBatchJobManager(new BatchJobManagerBase(projectManager));
		registerProgressDispatchingListener(projectManagementSet, fManager);
		registerProjectManagerListener(projectManager, fManager);

		fStartupTask = setDefaultFiles(projectManager, fManager);

		projectManagementSet.getFileTransferRegistry().add(KEY, createTransferHandler(fManager, projectManagementSet));
	}

	private static TransferRegistry.Handler<File> createTransferHandler(final BatchJobManager batchJobManager,
																		final ProjectManagementSet projectSet)
	{
		return new TransferRegistry.Handler<File>() {
			public boolean canTransfer(Collection<File> files) {
				// True when at least one file is absolute and accepted by a CanBeIncludedPredicate
				// for the current project manager; an empty collection gives false.
				return !filter(files).isEmpty();
			}

			public void transfer(Collection<File> files) {
				batchJobManager.setFiles(files);
				// If the manager holds no files after setting them, the method returns without
				// raising the UI.
				if (batchJobManager.getFiles().isEmpty()) {
					return;
				// Once we have added the files we raise the UI.
				} 
                // The UI work is posted to the Swing event thread; any exception there goes to the
                // project exception handler instead of escaping the runnable.
                SwingUtilities.invokeLater(() -> {
                    try {
                        ProjectUI ui = ProjectUI.findProjectUI(projectSet);
                        new ReportingFunctionAction(ui).actionPerformed(null);

                        ProjectCanvasFactorySingleton.getInstance().show();
                    } catch (Exception e) {
                        ProjectExceptionHandler.handle(e);
                    }
                });
			}

			private Collection<File> filter(Collection<File> files) {
				final CanBeIncludedPredicate predicate = new CanBeIncludedPredicate(projectSet.getProjectManager());
				return ListTransformer.transform(files, new SafeListFilter<File>() {
                    public boolean accept(File file) {
                        return file.isAbsolute() && predicate.accept(file);
                    }
                });
			}
		};
	}

	@Override
	public void start()
	{
		// Runs the initial file load on the shared project executor instead of the calling thread.
		fStartupTaskCompletion = ProjectExecutor.getInstance().submit(fStartupTask);
	}

	@Override
	public void stop()
	{
	    // Blocks until the startup task is done; an interrupt restores the thread's flag so
	    // callers still see it, and any other failure is logged rather than thrown.
	    try {
	        fStartupTaskCompletion.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
	        ProjectExceptionHandler.logException(e);
        }
    }

	public BatchJobManager getBatchJobManager()
	{
		return fManager;
	}

	private static Callable<Void> setDefaultFiles(final ProjectManager projectManager, final BatchJobManager batchJobManager)
	{
		return new Callable<Void>() {
			// A ProjectException from reading the project files is logged, and the task still
			// completes normally with null, leaving the manager's files as they were.
			public Void call() throws Exception {
			    try {
                    Collection<File> files = projectManager.getProjectFiles();
                    batchJobManager.setFiles(files);
                } catch (ProjectException e) {
                    ProjectExceptionHandler.logException(e);
                }
				return null;
			}
		};
	}

	private static void registerProgressDispatchingListener(ProjectManagementSet projectManagementSet,
														BatchJobManager batchJobManager)
	{
		// The listener gets the manager, the progress controller and the project root, which it
		// needs to report batch job progress.
		batchJobManager.addListener(new ProgressDispatchingListener(batchJobManager,
																	projectManagementSet.getProgressController(),
																	projectManagementSet.getProjectManager().getProjectRoot()));
	}
	
	private static void registerProjectManagerListener(final ProjectManager projectManager,
													   final BatchJobManager batchJobManager)
	{
		projectManager.addListener(new AbstractProjectEventsListener()
		{
			@Override public void fileListUpdated(Collection<File> files)
			{
				// Removing the reported files before adding them back refreshes their entries
				// rather than relying on addFiles to handle files already present.
				batchJobManager.removeFiles(files);
				batchJobManager.addFiles(files);
			}

			@Override public void metadataChanged()
			{
				// A metadata change reloads the whole project file list as a new task on the
				// project executor, so the listener call returns without waiting for it.
				ProjectExecutor.getInstance().submit(setDefaultFiles(projectManager, batchJobManager));
			}
		});
	}
}

/*
 * Builds the file-browsing pane for a referenced project and links that project's progress
 * reporting to a main progress controller. The constructor creates a project tree view and wraps
 * it in a file-info enclosure, whose component alone forms the root layout. It collects the
 * progress bridge, tree view and enclosure as disposables. join listens on the reference
 * controller to start, update and close matching tasks on the main controller, and listens on the
 * main controller to forward cancellations back. dispose releases every collected disposable in
 * the order they were added.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.AbstractProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories.ProjectFileTreeViewFactory;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.FileInfoEnclosure;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EmbeddedFileView implements DisposableComponent
{
	private final ProjectHierarchyTreeView fProjectView;
	private final FileInfoEnclosure fFileInfoEnclosure;
	private final JComponent fRoot;
	
	/**
	 * Holds everything dispose must release; it is filled only in the constructor, in this order:
	 * progress bridge, tree view, enclosure.
	 */
	private Collection<Disposable> fDisposables;
	
	public EmbeddedFileView(ProjectControlSet master,
							ProgressController mainProgressController) throws ProjectException
	{
		fDisposables = new CopyOnWriteArrayList<Disposable>();
		
		fProjectView = ProjectFileTreeViewFactory.create(master);
		fProjectView.setVisible(true);
		
		final ProgressController referenceProjectProgressController = master.getProgressController();
		// The bridge is added first, so it is also the first thing dispose tears down.
		fDisposables.add(join(mainProgressController, referenceProjectProgressController));
		
		// The tree view is handed to the enclosure, and the enclosure supplies the one component
		// placed in the root layout below.
		fFileInfoEnclosure = FileInfoEnclosure.provideFor(master.getProjectManager(),
														  fProjectView,
														  master);
		
		final JPanel root = new MJPanel();
		{			
			final GroupLayout groupLayout = new GroupLayout(root);
			root.setLayout(groupLayout);
			
			groupLayout.setHorizontalGroup(groupLayout.createParallelGroup()
								 					  .addComponent(fFileInfoEnclosure.getComponent()));
			
			groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
									 				.addComponent(fFileInfoEnclosure.getComponent()));
		}
		
		fDisposables.add(fProjectView);
		fDisposables.add(fFileInfoEnclosure);
		
		fRoot = root;
	}
	
	// Mirrors the reference project's progress tasks onto the main progress controller
	private Disposable join(final ProgressController mainController,
							final ProgressController referenceController)
	{
		// The two maps give lookup in each direction: from a reference task to its mirror for
		// progress updates, and from a mirror back to the reference task for cancellation.
		final Map<ProgressTask, MutableProgressTask> fRefToMainTaskMap = new ConcurrentHashMap<ProgressTask, MutableProgressTask>();
		final Map<MutableProgressTask, ProgressTask> fMainToRefTaskMap = new ConcurrentHashMap<MutableProgressTask, ProgressTask>();
		
		final ProgressTaskListener referenceProgressListener = new AbstractProgressTaskListener()
		{
			@Override
			public void taskStarted(ProgressTask task)
			{
				// For example, when a reference task starts, a main task with the same definition
				// starts too, and both maps record the pair.
				final MutableProgressTask mainTask = mainController.startTask(task.getDefinition());
				fRefToMainTaskMap.put(task, mainTask);
				fMainToRefTaskMap.put(mainTask, task);
			}
			
			@Override
			public void stateChanged(ProgressTask task)
			{
				final MutableProgressTask mainTask = fRefToMainTaskMap.get(task);
				// A null mirror means the task was never seen through taskStarted or has already
				// finished, so its update is dropped.
				if(mainTask != null)
				{
					mainTask.setProgress(task.getProgress());
					mainTask.setMessage(task.getMessage());
				}
			}
			
			@Override
			public void taskFinished(ProgressTask task)
			{
				final MutableProgressTask mainTask = fRefToMainTaskMap.get(task);
				if(mainTask != null)
				{
					mainTask.close();
			
					// Both entries are removed, so a later cancel on the closed main task finds no
					// reference task.
					fMainToRefTaskMap.remove(mainTask);
					fRefToMainTaskMap.remove(task);
				}
			}
		};
		
		final ProgressTaskListener mainProgressListener = new AbstractProgressTaskListener()
		{
			@Override
			public void taskCancelled(ProgressTask task)
			{
				// Cancelling a mirrored main task cancels the reference task it was created for;
				// main tasks not started by this bridge have no entry and are ignored.
				final ProgressTask referenceTask = fMainToRefTaskMap.get(task);
				if(referenceTask != null)
				{
					referenceTask.cancel();
				}
			}
		};
		
		referenceController.addListener(referenceProgressListener);
		mainController.addListener(mainProgressListener);
		
		return new Disposable()
		{
			public void dispose()
			{
				referenceController.removeListener(referenceProgressListener);
				mainController.removeListener(mainProgressListener);
				
				// The listeners are removed first, so no new mirrors appear while the mirrored
				// tasks still in the map are closed.
				for(MutableProgressTask task : fRefToMainTaskMap.values())
				{
					task.close();
				}
			}
		};
	}
	
	public void dispose()
	{
		// Disposal follows insertion order: progress bridge, then tree view, then enclosure.
		for(Disposable disposable : fDisposables)
			disposable.dispose();
	}
	
	public JComponent getComponent()
	{
		return fRoot;
	}

}

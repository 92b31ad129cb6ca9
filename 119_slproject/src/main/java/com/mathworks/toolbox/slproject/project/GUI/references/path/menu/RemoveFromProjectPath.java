/*
 * Context-menu action that removes the path references held by the selected tree nodes from the
 * project's path manager. performAction reads each node's contents as a FolderReference, submits
 * the removal to the ProjectExecutor and returns without waiting. Failures inside the task go to
 * the ViewContext. The action reports that it needs no Swing thread and accepts any selection.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.path.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.swing.Icon;

/**
 * Removes the selected references from the project path.
 */
public class RemoveFromProjectPath
	implements HierarchicalNodeMenuItem<FolderReference, ProjectException>
{

	public static final String ID = "view.references.path.menu.remove";
	private static final String NAME = SlProjectResources.getString(ID);

	protected final FolderReferenceManager<FolderReference> fFolderReferenceManager;
	private final ViewContext fViewContext;

	public RemoveFromProjectPath(final ProjectManager pm, final ViewContext viewContext)
	{
		fFolderReferenceManager = pm.getProjectPathManager();
		fViewContext = viewContext;
	}

	@Override
	public void performAction(final Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException
	{
		// Contents are extracted on the calling thread, before submission, so the task removes a
		// fixed list. A node whose contents is not a FolderReference throws ClassCastException
		// here, and then nothing is submitted.
		final Collection<FolderReference> references = fromNodes(nodes);

		final Callable<Void> task = new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				try
				{
					fFolderReferenceManager.removeReferences(references);
				}

				catch (Exception e)
				{
					// Exceptions are reported through the view context instead of propagating,
					// since the future returned by submit is discarded.
					fViewContext.handle(e);
				}

				return null;
			}
		};

		ProjectExecutor.getInstance().submit(task);
	}

	private Collection<FolderReference> fromNodes(final Collection<HierarchicalNode<?, ProjectException>> nodes)
	{
		// Keeps node order. Duplicate nodes give duplicate entries, and an empty selection yields
		// an empty list, which is still submitted.
		final Collection<FolderReference> references = new ArrayList<FolderReference>();

		for (final HierarchicalNode<?, ProjectException> node : nodes)
			references.add(fromNode(node));

		return references;
	}

	private FolderReference fromNode(
		final HierarchicalNode<?, ProjectException> node)
	{
		return (FolderReference)node.getContents();
	}

	@Override
	public boolean needsSwing()
	{
		return false;
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public boolean canPerform(final Collection<HierarchicalNode<?, ProjectException>> nodes)
	{
		return true;
	}

	@Override
	public boolean isApplicable(final Collection<HierarchicalNode<?, ProjectException>> contents)
	{
		return true;
	}

	@Override
	public Class<FolderReference> getValueType()
	{
		return FolderReference.class;
	}
}

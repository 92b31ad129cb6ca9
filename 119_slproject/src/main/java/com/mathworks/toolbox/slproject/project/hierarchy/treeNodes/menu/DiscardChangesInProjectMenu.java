/*
 * Context menu action that discards unsaved changes in every file listed under the selected
 * project reference nodes. ProcessChangesMenu supplies its name, its ID and its always-true
 * enablement; this class supplies only the action that hands the files to the file manager.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.DiscardChangesInDirtyFileAction;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.util.Collection;

/**
 * A context menu action to discard changes in a particular project
 */
public class DiscardChangesInProjectMenu extends ProcessChangesMenu<ProjectReference> {

	private static final String NAME_PROJECT_RESOURCE_STRING = "project.dirtyFileDialog.contextMenu.discardAllInProject";
	private final FileManager fFileManager;
	
	public DiscardChangesInProjectMenu(final FileManager fileManager) {
		super(NAME_PROJECT_RESOURCE_STRING, NAME_PROJECT_RESOURCE_STRING, ProjectReference.class);
		fFileManager = fileManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performAction(final Collection<HierarchicalNode<?, ProjectException>> hierarchicalNodes)
			throws ProjectException {
		// The files come from the children of the selected nodes, gathered in a HashSet so that a
		// child reached twice is processed once.
		fFileManager.runAction(new DiscardChangesInDirtyFileAction(),
				getFilesFromProjectNodes(hierarchicalNodes));
	}
}

/*
 * Context menu action that discards unsaved changes in the files held directly by the selected
 * file nodes, passing them as one collection to the file manager with a
 * DiscardChangesInDirtyFileAction.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.UniqueProjectFile;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.DiscardChangesInDirtyFileAction;

import java.util.Collection;

/**
 * Context menu action for discarding changes in a particular file
 */
public class DiscardFileChangesMenu extends ProcessChangesMenu<UniqueProjectFile> {

	private static final String NAME_PROJECT_RESOURCE_STRING = "project.dirtyFileDialog.contextMenu.discardFile";
	private final FileManager fFileManager;
	
	public DiscardFileChangesMenu(final FileManager fileManager) {
		super(NAME_PROJECT_RESOURCE_STRING, NAME_PROJECT_RESOURCE_STRING, UniqueProjectFile.class);
		fFileManager = fileManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performAction(Collection<HierarchicalNode<?, ProjectException>> hierarchicalNodes)
			throws ProjectException {
		// Unlike the project variant, this casts the selected nodes' own contents to File rather
		// than their children's contents; a node holding anything else throws ClassCastException.
		fFileManager.runAction(new DiscardChangesInDirtyFileAction(), getFilesFromFileNodes(hierarchicalNodes));
	}
}

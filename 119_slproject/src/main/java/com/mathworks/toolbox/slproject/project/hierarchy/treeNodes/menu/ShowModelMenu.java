/*
 * Context menu action that shows the models behind the selected file nodes by running a
 * ShowModelAction over them through the file manager. Its name, ID and enablement come from
 * ProcessChangesMenu.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNodeUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.UniqueProjectFile;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.ShowModelAction;

import java.util.Collection;

/**
 * Menu action for showing the model corresponding to a file node
 */
public class ShowModelMenu extends ProcessChangesMenu<UniqueProjectFile> {

	private static final String NAME_PROJECT_RESOURCE_STRING = "project.dirtyFileDialog.contextMenu.showModel";
	private final FileManager fFileManager;
	
	public ShowModelMenu(final FileManager fileManager) {
		super(NAME_PROJECT_RESOURCE_STRING, NAME_PROJECT_RESOURCE_STRING, UniqueProjectFile.class);
		fFileManager = fileManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performAction(Collection<HierarchicalNode<?, ProjectException>> hierarchicalNodes)
			throws ProjectException {
		// Unlike the discard actions, which cast node contents to File, this extracts node data
		// typed by getValueType, which the constructor set to UniqueProjectFile.
		Collection<UniqueProjectFile> files = HierarchicalNodeUtil.extractData(hierarchicalNodes, getValueType());
		fFileManager.runAction(new ShowModelAction(), files);
	}
}

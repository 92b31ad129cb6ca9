/*
 * Wraps a dependency manager so that loading a saved graph also checks which project the data was
 * saved from. The constructor registers a ProjectNameData factory, which lets load read the stored
 * name back through ProjectNameData.deserialize. After the wrapped load completes, that name is
 * compared with the project manager's current name. A mismatch queues a warning dialog, and
 * loading is not interrupted.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.shared.computils.dialogs.WarningDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.ProjectNameData;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.awt.Component;
import java.io.InputStream;

import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Factory;

/**
 * Compares the project name with the one found in the data file. If they do
 * not match, a warning message is displayed to the user (but loading continues).
 */
public class LoadWarningDependencyManager extends DependencyManagerDecorator {
	private final ProjectManager fProjectManager;
	private final ViewContext fViewContext;
	
	public LoadWarningDependencyManager(final DependencyManager dependencyManager,
			final ProjectManager projectManager,
			final ViewContext viewContext) {
		super(dependencyManager);
		fProjectManager = projectManager;
		fViewContext = viewContext;
		
		// Registering in the constructor means every load through this decorator can find the
		// project name data. The factory builds a new ProjectNameData each time create is called.
		this.registerData(new Factory<DataTransformer<?>>() {
			public DataTransformer<?> create() {
				return new ProjectNameData(projectManager);
			}
		});
	}
	
	/** {@inheritDoc} */
	@Override
	public void load(GraphSerializer.Reader reader, InputStream inputStream) throws ProjectException {
		// The wrapped load must finish first, because the stored name is read from the data it has
		// just loaded.
		super.load(reader, inputStream);
		final String loadedProjectName = ProjectNameData.deserialize(this);
		// A null name ends the check quietly, with no warning shown.
		if (loadedProjectName == null) {
			return;
		}
		
		final String currentProjectName = fProjectManager.getName();
		// The comparison is exact and case-sensitive, so "Demo" against "demo" still shows the
		// warning.
		if (!currentProjectName.equals(loadedProjectName)) {
			// Show a message to the user that informs that this is not the current project.
			showWarningDialog(currentProjectName,
					loadedProjectName,
					ProjectRootComponentFinder.locateParent(fViewContext.getComponent()));
		}
	}
	
	private static void showWarningDialog(final String currName,
			final String oldName,
			final Component parent) {
		// invokeLater queues the dialog on the Swing event thread, so load returns without waiting
		// for the user, whichever thread called it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The message arguments are passed in order: the current project name first, then
				// the loaded one.
				new WarningDialog(DependencyResources.getString("loadsave.warning.text", currName, oldName), parent).setVisible(true);
			}
		});
	}
}

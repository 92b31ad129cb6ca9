/*
 * Keeps a project creator's name, and any default directory naming, in step with the text typed
 * into a field.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation.widgets;

import com.mathworks.toolbox.cmlinkutils.widgets.SyncingTextField;
import com.mathworks.toolbox.shared.computils.file.widgets.DefaultDirectoryNaming;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;

import java.util.concurrent.atomic.AtomicReference;

public class ProjectNameWidget extends SyncingTextField
{
	private final ProjectCreator fProjectCreator;
	private final AtomicReference<DefaultDirectoryNaming> fDefaultPath;

	public ProjectNameWidget(ProjectCreator projectCreator, AtomicReference<DefaultDirectoryNaming> defaultPath)
	{
		super(projectCreator.getProjectName(), "ProjectNameTextField");
		fProjectCreator = projectCreator;
		fDefaultPath = defaultPath;
		// The listener is attached only after both fields are set, because update reads them.
		addDocumentListener();
	}

	@Override
	protected void update(String str)
	{
        // An empty field clears the name by passing null, not an empty string, to both receivers.
        if (str.isEmpty())
        {
            str = null;
        }
        fProjectCreator.setProjectName(str);
        // The shared reference is read on every edit, so a naming set or cleared later takes
        // effect; null means there is none.
        DefaultDirectoryNaming defaultNaming = fDefaultPath.get();
        if (defaultNaming != null)
        {
            defaultNaming.setDirectoryName(str);
        }
	}
}

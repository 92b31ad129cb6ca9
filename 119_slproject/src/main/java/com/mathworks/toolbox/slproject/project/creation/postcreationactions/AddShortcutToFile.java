/*
 * Runs after project creation to give the seed file a shortcut. It always creates a shortcut group
 * named from a resource string. Only when the seed file belongs to the project does it register
 * that file as an entry point in that group.
 */
package com.mathworks.toolbox.slproject.project.creation.postcreationactions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class AddShortcutToFile extends PostProjectCreationAction {

    private final File fSeedFile;

    public AddShortcutToFile(File seedFile) {
        super(true);
        fSeedFile = seedFile;
    }

    @Override
    protected void performAction(ProjectManager projectManager) throws ProjectException {
        EntryPointManager entryPointManager = projectManager.getEntryPointManager();
        EntryPointGroupDefinition shortcutGroup = new EntryPointGroupDefinition(SlProjectResources.getString("interface.project.creationFromModel.topLevelModelShortcutGroupName"));

        entryPointManager.createEntryPointGroup(shortcutGroup);
        // A seed file outside the project gets no shortcut, but the group created above stays.
        if(projectManager.isFileInProject(fSeedFile)) {
            EntryPointDefinition definition = new EntryPointDefinition(fSeedFile).setGroup(shortcutGroup);
            entryPointManager.setEntryPoint(definition);
        }
    }
}

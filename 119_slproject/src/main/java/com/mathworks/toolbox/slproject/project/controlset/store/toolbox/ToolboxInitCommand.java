/*
 * Defines a project entry-point command that sets up the project's toolboxes through its
 * ToolboxRunner, whose setUp asks the registry to install the toolboxes the project references.
 * Every description method returns the same localized message, whatever root, entry or entry type
 * it receives, and the command shows the toolbox icon.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.toolbox;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.results.ExceptionThrownResult;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.Icon;

public class ToolboxInitCommand extends EntryPointCommandDefinition {
    @Override
    public String getRunningDescription(File root) {
        return getText();
    }

    @Override
    public String getActionDescription(EntryPointType entryPointType) {
        return getText();
    }

    @Override
    public String getDescription(File root, EntryPoint entry) {
        return getText();
    }

    private static String getText() {
        return SlProjectResources.getString("toolbox.init.message");
    }

    @Override
    public EntryPointResult execute(File root, ProjectManagementSet projectManagementSet) throws ProjectException {
        // The runner comes from the management set; the root argument is not used.
        ToolboxRunner toolboxRunner = projectManagementSet.getToolboxRunner();
        try {
            toolboxRunner.setUp();
        } catch (ProjectException e) {
            return new ExceptionThrownResult(e);
        }
        return new SuccessfulResult();
    }

    @Override
    public Icon getIcon() {
        return ProjectReferenceUISupport.getToolboxIcon();
    }
}

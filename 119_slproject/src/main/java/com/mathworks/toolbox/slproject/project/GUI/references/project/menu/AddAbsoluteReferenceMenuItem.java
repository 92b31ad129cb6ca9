/*
 * Menu item that adds a project reference by absolute path. It reuses the project-file selection
 * of its base class, and addReference wraps the file it is given in an AbsoluteProjectReference
 * and hands it to the project's reference manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiableProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.AbsoluteProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collections;

import javax.swing.Icon;

public class AddAbsoluteReferenceMenuItem extends AddProjectFileMenuItem<ProjectReference, IdentifiableProjectReferenceManager> {
    public static final String ID = "view.references.menu.add.absolute";
    /**
     * Resolved from the resources once, when the class is loaded, using ID as the key.
     */
    public static final String NAME = SlProjectResources.getString(ID);

    public AddAbsoluteReferenceMenuItem(final ProjectManager project,
                                        final ViewContext handler)
    {
        // The item acts on the project's reference manager, which is passed up to the base class.
        super(project.getProjectReferenceManager(), handler);
    }

    public Class<IdentifiableProjectReferenceManager> getValueType() {
        return IdentifiableProjectReferenceManager.class;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public String getID() {
        return ID;
    }

    @Override
    protected void addReference(final FolderReferenceManager<ProjectReference> manager, final File file) throws ProjectException {
        // Adds exactly one reference; exceptions from the manager propagate to the caller.
        manager.addReferences(Collections.singleton(new AbsoluteProjectReference(file)));
    }

    @Override
    public Icon getIcon() {
        return ProjectReferenceUISupport.getAbsoluteReferenceIcon();
    }
}

/*
 * Menu item that adds a project reference stored relative to the current project's root, for the
 * folder it is given. Any failure while building or adding the reference is rethrown as a
 * CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiableProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collections;

import javax.swing.Icon;

public class AddRelativeReferenceMenuItem extends AddProjectFileMenuItem<ProjectReference, IdentifiableProjectReferenceManager> {
    public static final String ID = "view.references.menu.add.relative";
    public static final String NAME = SlProjectResources.getString(ID);
    /**
     * Read once at construction; every relative path this item creates is computed against this
     * root.
     */
    private final File fProjectRoot;

    public AddRelativeReferenceMenuItem(final ProjectManager project,
                                        final ViewContext handler)
    {
        super(project.getProjectReferenceManager(), handler);
        fProjectRoot = project.getProjectRoot();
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
        try
        {
            // The factory turns the absolute folder into a reference relative to the project root.
            final ProjectReference reference =
                    new RelativeProjectReferenceFactory().createFor(file, fProjectRoot);
            manager.addReferences(Collections.singleton(reference));
        }
        catch (Exception e)
        {
            // Every Exception, including ProjectExceptions from the manager, is wrapped here, so
            // callers only see CoreProjectException.
            throw new CoreProjectException(e);
        }

    }

    @Override
    public Icon getIcon() {
        return ProjectReferenceUISupport.getRelativeReferenceIcon();
    }
}

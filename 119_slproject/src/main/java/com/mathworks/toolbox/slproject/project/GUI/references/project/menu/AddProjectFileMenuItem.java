/*
 * Base for menu items that choose a reference target by picking a project file and taking the
 * folder that contains it; subclasses override addReference to build their kind of reference.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.OpenProjectFileAction;
import com.mathworks.toolbox.slproject.project.GUI.references.list.menu.AddReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;

import java.io.File;

public abstract class AddProjectFileMenuItem
        <U extends FolderReference, T extends FolderReferenceManager<U> & Unique>
        extends AddReferenceMenuItem<U, T>
        implements HierarchicalNodeMenuItem<T,ProjectException>
{
    /**
     * Kept here as well as passed up, because selectReferenceFolder needs it to open the file
     * chooser.
     */
    private final ViewContext fViewContext;


    public AddProjectFileMenuItem(final FolderReferenceManager<U> manager,
                                  final ViewContext handler)
    {
        super(manager, handler);
        fViewContext = handler;
    }

    @Override
    protected File selectReferenceFolder()
    {
        final File selected = OpenProjectFileAction.selectProjectFile(fViewContext);
        // The chosen file's parent folder is the reference target, e.g. picking /work/proj/x gives
        // /work/proj; a cancelled dialog (null) stays null.
        return selected == null ? null : selected.getParentFile();
    }

}

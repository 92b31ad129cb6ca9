package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.Collection;

import javax.swing.Icon;

/**
 * An {@link HierarchicalNodeMenuItem} which requires a {@link ProjectManager} and {@link ViewContext} for construction.
 * 
 * This class implements convenience methods for subclassers so that they need only a couple of lines
 * of constructor code.
 * 
 */
abstract class AbstractCustomTaskMenuItem implements HierarchicalNodeMenuItem< IdentifyableEntryPointCommand, ProjectException>
{
    /**
     * The name is looked up from the resources once, here, using this id.
     */
    private final String fId;
    private final String fName;
    protected final ProjectManager fProjectManager;
    protected final ViewContext fViewContext;

    /**
     * Instantiate a menu item with the specified resource id for its name.
     * @param aProjectManager
     * @param aId the ID to find in the resources.
     * @param aViewContext
     */
    protected AbstractCustomTaskMenuItem( final ProjectManager aProjectManager,
        final String aId,
        final ViewContext aViewContext )
    {
        fProjectManager = aProjectManager;
        fId = aId;
        fViewContext = aViewContext;
        // The name is resolved only at construction, so getName keeps returning this value even if
        // the resources change later.
        fName = BatchJobResources.getString( aId );
    }


    /**
     * Nodes passed to performAction hold this type; RemoveCustomTask casts node contents to it.
     */
    public Class< IdentifyableEntryPointCommand > getValueType()
    {
        return IdentifyableEntryPointCommand.class;
    }


    /**
     * Subclasses that show Swing dialogs must move that work onto the event dispatch thread
     * themselves, as AddCustomTaskFromNewFile does.
     */
    public boolean needsSwing()
    {
        return false;
    }


    @Override
    public String getName()
    {
        return fName;
    }


    public String getID()
    {
        return fId;
    }


    public boolean canPerform(
        Collection< HierarchicalNode< ? , ProjectException > > aNodes )
    {
        // The collection of selected nodes is irrelevant here.
        return true;
    }


    /**
     * The item applies whatever the selection is, including an empty one.
     */
    public boolean isApplicable(
        Collection< HierarchicalNode< ? , ProjectException > > aNodes )
    {
        return true;
    }


    /**
     * These items have no icon.
     */
    @Override
    public Icon getIcon()
    {
        return null;
    }

}

/*
 * Menu action that lets the user pick an existing file under the project root and make it a batch
 * job entry point. The chosen file is passed to two validate calls, each given the view context,
 * and then EntryPointUtils sets its initialization type to BATCH_JOB through the project's entry
 * point manager.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.BrowseForBatchJobDialog;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.InvalidBatchJobWarningDialog;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.PathWarningDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;

import java.io.File;
import java.util.Collection;

/**
 * Add a custom task using an existing file.
 * 
 */
public class AddCustomTaskFromExistingFile extends AbstractCustomTaskMenuItem
{
    /**
     * Resource key passed to the base constructor, which looks up the menu item's display name
     * from it.
     */
    private static final String ID = "interface.menu.add.fromFile";

    public AddCustomTaskFromExistingFile( final ProjectManager aProjectManager, final ViewContext aViewContext )
    {
        super( aProjectManager, ID, aViewContext );
    }


    @Override
    public void performAction(
        Collection< HierarchicalNode< ? , ProjectException > > aNodes ) throws ProjectException
    {
        File file = BrowseForBatchJobDialog.show( fProjectManager.getProjectRoot(), fViewContext );
        // A null result from the browse dialog ends the action with no change, and the selected
        // nodes are never read.
        if( file != null )
        {
            InvalidBatchJobWarningDialog.validate( file, fViewContext );
            PathWarningDialog.validate( file, fViewContext );
            EntryPointUtils.setInitializationType( file, EntryPointType.BATCH_JOB, null, fProjectManager.getEntryPointManager() );
        }

    }
}

/*
 * Menu action that removes the entry points behind the selected task nodes. performAction returns
 * at once and the removal runs later on the project executor. The given node collection is
 * therefore read after the call has returned, and errors are logged rather than thrown.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.Collection;

/**
 * Remove a custom task from list.
 * 
 * This performs the removal in a non-modal fashion
 * 
 */
public class RemoveCustomTask extends AbstractCustomTaskMenuItem
{

    private static final String ID = "interface.menu.add.remove";
    private final EntryPointManager fEntryPointManager;


    public RemoveCustomTask( final ProjectManager aProjectManager, final ViewContext aViewContext )
    {
        super( aProjectManager, ID, aViewContext );
        // The entry point manager is fetched once at construction and reused for every removal.
        fEntryPointManager = aProjectManager.getEntryPointManager();
    }


    @Override
    public void performAction(
        final Collection< HierarchicalNode< ? , ProjectException > > aNodeList ) throws ProjectException
    {
        ProjectExecutor.getInstance().execute( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The loop is inside the try, so the first ProjectException stops it and the
                    // nodes after it are left in place.
                    for( final HierarchicalNode< ? , ProjectException > node : aNodeList )
                    {
                        final IdentifyableEntryPointCommand contents;
                        // Each node's contents are cast to IdentifyableEntryPointCommand, which
                        // CustomTaskNode supplies, and the entry point's file is the key passed to
                        // removeEntryPoint.
                        contents = (IdentifyableEntryPointCommand) node.getContents();

                        fEntryPointManager.removeEntryPoint( contents.getEntryPoint().getFile() );
                    }
                }
                catch( final ProjectException exception )
                {
                    ProjectExceptionHandler.logException( exception );
                }

            }
        } );

    }

}

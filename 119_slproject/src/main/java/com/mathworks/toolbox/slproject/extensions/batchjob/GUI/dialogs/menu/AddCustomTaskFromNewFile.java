/*
 * Menu action that creates a new batch job file and its entry point. performAction only sets up a
 * file chooser and returns. The save dialog runs later on the Swing event thread, and an approved
 * choice is handed to the project executor, where ShortcutCreator builds the entry point with a
 * BatchJobShortcutDefinition.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu;

import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.ShortcutCreator;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions.BatchJobShortcutDefinition;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Add a custom task using a new file.
 * 
 */
public class AddCustomTaskFromNewFile extends AbstractCustomTaskMenuItem
{
    private static final String ID = "interface.menu.add.create";

    public AddCustomTaskFromNewFile( final ProjectManager aProjectManager, final ViewContext aViewContext )
    {
        super( aProjectManager, ID, aViewContext );
    }


    @Override
    public void performAction(
        Collection< HierarchicalNode< ? , ProjectException > > aNodes ) throws ProjectException
    {
        final MJFileChooserPerPlatform dialog;
        dialog = new MJFileChooserPerPlatform();
        dialog.setCurrentDirectory( fProjectManager.getProjectRoot() );
        // Turning off the accept-all filter leaves the M-file filter as the only choice the
        // chooser offers.
        dialog.setAcceptAllFileFilterUsed( false );
        dialog.addChoosableFileFilter( MatlabProductFileExtensionFilter.getMFileFilter() );

        // Showing the dialog is queued with invokeLater, so it runs on the event dispatch thread
        // and performAction never waits for the user.
        SwingUtilities.invokeLater( new Runnable()
        {

            @Override
            public void run()
            {
                dialog.showSaveDialog(
                    new ProjectRootComponentFinder( fViewContext.getComponent() ).locateParent() );

                final File file = dialog.getSelectedFile();
                // The file is used only when the state is APPROVE_OPTION and a file is selected,
                // so cancelling leaves nothing to create.
                if( dialog.getState() == JFileChooser.APPROVE_OPTION && file != null )
                {
                    // Create the shortcut on the project executor rather than on the event dispatch thread.
                    ProjectExecutor.getInstance().execute( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            createShortcut( file );
                        }
                    } );
                }
            }
        } );

    }


    private void createShortcut(
        File aFile )
    {
        // This runs on the executor thread, so a ProjectException cannot reach performAction's
        // caller and is passed to the view context instead.
        try
        {
            new ShortcutCreator( fProjectManager ).createEntryPoint( aFile, new BatchJobShortcutDefinition() );
        }
        catch( ProjectException exception )
        {
            fViewContext.handle( exception );
        }
    }

}

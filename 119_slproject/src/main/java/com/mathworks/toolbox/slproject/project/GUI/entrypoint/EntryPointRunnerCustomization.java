/*
 * Adapts entry point commands and their results to the job runner widget. It supplies the titles,
 * descriptions and icons the widget shows, plus a details action for each result that needs one.
 * The project root passed in is used to build descriptions. The view context is used to place
 * dialogs and to handle errors. Failures get an action that shows the exception in a dialog.
 * Shadowed-file warnings get an action that opens the shadowed-files dialog from the project
 * executor.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobRunnerIconSupport;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobWidgetCustomization;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResultType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.results.ShadowedFilesWarningResult;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFileUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.Icon;

public abstract class EntryPointRunnerCustomization implements JobWidgetCustomization<EntryPointType, EntryPointCommand, EntryPointResult>
{
    private final File fProjectRoot;
    private final ViewContext fViewContext;

    protected EntryPointRunnerCustomization(File projectRoot, ViewContext viewContext)
    {
        fProjectRoot = projectRoot;
        fViewContext = viewContext;
    }

    @Override
    public String getTitle(EntryPointType type)
    {
        // Only startup and shutdown have a running title; any other type gets null.
        if (type == EntryPointType.STARTUP)
        {
            return SlProjectResources.getString("entryPoint.startupScript.running");
        }
        else if (type == EntryPointType.SHUTDOWN)
        {
            return SlProjectResources.getString("entryPoint.shutdownScript.running");
        }
        else
        {
            return null;
        }
    }

    /**
     * Do not display an icon on the title
     * @return null;
     */
    @Override
    public Icon getTitleIcon(EntryPointType type)
    {
        return null;
    }

    /**
     * Use the description associated with the entryPoint command definition
     */
    @Override
    public String getDescription(EntryPointCommand item)
    {
        // The project root is passed with the entry point so the command's definition can build
        // its description for this project.
        return item.getDefinition().getDescription(fProjectRoot,item.getEntryPoint());
    }

    @Override
    public Icon getResultIcon(EntryPointResult result)
    {
        return JobRunnerIconSupport.getInstance().getIconForResult(result.getResultType());
    }

    @Override
    public Icon getItemIcon(EntryPointCommand item)
    {
        return item.getDefinition().getIcon();
    }

    @Override
    public Action getAction(final EntryPointCommand command, final EntryPointResult result)
    {
        // A missing result and a success offer no details action.
        if (result == null || result.getResultType() == EntryPointResultType.SUCCESS)
        {
            return null;
        }
        else if (result.getResultType() == EntryPointResultType.WARNING)
        {
            // Only the shadowed-files warning carries content to show; other warnings get no
            // action.
            return (result instanceof ShadowedFilesWarningResult) ? createWarningAction(((ShadowedFilesWarningResult) result)) : null;
        }
        else
        {
            // Every remaining result type is handled as a failure, and its action shows the
            // exception from getFailure.
            return createAction(result.getFailure());
        }
    }

    /**
     * Create an action to show the exception
     * @param exception the failure to show
     * @return action that shows the exception in a dialog
     */
    private Action createAction(final Exception exception)
    {
        return new MJAbstractAction(SlProjectResources.getString("checks.runningAffordance.details")){
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // The failure is wrapped in a command-line-help message built from the original
                // message, and the original exception is kept as the cause.
                final CoreProjectException projectException = new CoreProjectException("entryPoint.exception.cmdlinehelp", exception.getMessage(), exception);
                // The dialog is parented on the project root component located from the view
                // context, not on the view component itself.
                final ExceptionDialog dialog = new ExceptionDialog(projectException, ProjectRootComponentFinder.locateParent(fViewContext.getComponent()));
                dialog.show();
            }
        };
    }

    private Action createWarningAction(final ShadowedFilesWarningResult result)
    {
        return new MJAbstractAction(SlProjectResources.getString("checks.runningAffordance.details"))
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // The dialog is opened from the project executor rather than the EDT, so the
                // action listener returns at once. Any exception, checked or unchecked, goes to
                // the view context's handler.
                ProjectExecutor.getInstance().execute(() ->
                {
                    try
                    {
                        LoadedFileUtils.showShadowedFilesWarningDialog(result.getContent(), fViewContext.getComponent());
                    }
                    catch (Exception exception)
                    {
                        fViewContext.handle(exception);
                    }
                });
            }
        };
    }
}

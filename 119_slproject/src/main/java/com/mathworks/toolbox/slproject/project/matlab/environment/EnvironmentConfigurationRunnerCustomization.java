/*
 * Tells the job runner widget how to show environment configuration commands and their results.
 * Descriptions and item icons come from each command, and the result icon shows success or
 * failure. A failed result gets a details action that opens its exception in a dialog. Title,
 * title icon and close action are all null.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobRunnerIconSupport;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobWidgetCustomization;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class EnvironmentConfigurationRunnerCustomization implements JobWidgetCustomization<ConfigurationType,ConfigurationCommand,ConfigurationResult> {
    private final ViewContext fViewContext;

    public EnvironmentConfigurationRunnerCustomization(final ViewContext viewContext) {
        fViewContext = viewContext;
    }
    
    @Override
    public String getTitle(final ConfigurationType info) {
        return null;
    }

    @Override
    public Icon getTitleIcon(final ConfigurationType info) {
        return null;
    }

    @Override
    public String getDescription(final ConfigurationCommand command) {
        return command.getDescription();
    }

    @Override
    public Icon getResultIcon(final ConfigurationResult result) {
        final JobRunnerIconSupport iconSupport = JobRunnerIconSupport.getInstance();
        // A null result shows no icon. Otherwise the icon support picks one from the success flag.
        return (result == null) ? null : iconSupport.getIconForResult(result.isSuccess());
    }

    @Override
    public Icon getItemIcon(final ConfigurationCommand command) {
        return command.getIcon();
    }
    
    @Override
    public Action getAction(final ConfigurationCommand command, final ConfigurationResult result) {
        // Only a non-null, failed result gets an action. Successful or null results give none, so
        // the widget has nothing to offer for them.
        return ((result != null) && !result.isSuccess()) ? createAction(result.getException()) : null;
    }
		
	private Action createAction(final Exception exception) {
        // The action's label comes from the resource key, and it captures the failure's exception
        // for later display.
        return new MJAbstractAction(SlProjectResources.getString("checks.runningAffordance.details")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The dialog's parent is found from the view context's component when the action
                // is performed, not when it is created.
                new ExceptionDialog(exception, ProjectRootComponentFinder.locateParent(fViewContext.getComponent())).show();
            }       
        };
	}
	
    @Override
    public Action getCloseAction() {
        return null;
    }
}

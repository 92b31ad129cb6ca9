/*
 * Supplies the titles, icons and per-result actions that a job runner widget shows for project
 * checks. Result statuses map to actions. Success has none, a failure offers a details or fix
 * button, and an error offers a button that reports its exception. Fix actions run on the project
 * executor. They use the view context both as the parent for the check's prompt and to report
 * errors. The class is abstract, so users subclass it, adding a close action.
 */
package com.mathworks.toolbox.slproject.project.GUI.integrity;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobRunnerIconSupport;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobWidgetCustomization;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheckResult;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheckStatus;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public abstract class ProjectCheckerCustomization
    implements JobWidgetCustomization<Boolean, ProjectCheck, ProjectCheckResult>
{
    /**
     * Gives the parent component for fix prompts and handles errors raised by actions.
     */
    private final ViewContext fViewContext;

    public ProjectCheckerCustomization( final ViewContext aViewContext )
    {
        fViewContext = aViewContext;
    }

    public String getTitle( final Boolean aInput )
    {
        return SlProjectResources.getString( "checks.cm.title" );
    }

    public Icon getTitleIcon( final Boolean aInput )
    {
        return SlProjectIcons.getIcon( "icon.check" );
    }

    public String getDescription( final ProjectCheck aItem )
    {
        return aItem.getDescription();
    }

    public Icon getResultIcon( final ProjectCheckResult aResult )
    {
        // Any status other than SUCCESS gets the failure icon.
        return JobRunnerIconSupport.getInstance().getIconForResult( aResult.getStatus() == ProjectCheckStatus.SUCCESS );
    }

    public Icon getItemIcon( final ProjectCheck aItem )
    {
        return null;
    }

    public Action getAction( final ProjectCheck aItem, final ProjectCheckResult aResult )
    {
        // A null result gives no action.
        if ( aResult == null )
        {
            return null;
        }

        switch ( aResult.getStatus() ) {
            case SUCCESS:
                return null;
            // FAILED and FAILED_WITH_FIX build the same action and differ only in its label, so
            // both ask shouldFix before fixing.
            case FAILED:
                return createAction( aItem, "checks.runningAffordance.details" );
            case FAILED_WITH_FIX:
                return createAction( aItem, "checks.runningAffordance.fix" );
            case ERROR:
                return createErrorAction(aResult.getException());
            // Any other status gives no action.
            default:
                return null;
        }
    }

    private Action createAction( final ProjectCheck aItem, final String aResourceId )
    {
        return new MJAbstractAction( SlProjectResources.getString( aResourceId ) )
            {
                public void actionPerformed( final ActionEvent aEvent )
                {
                    ProjectExecutor.getInstance().execute( new Runnable()
                    {
                        public void run()
                        {
                            try {
                                // The check decides whether to fix, with the view's component as
                                // parent. fix() runs only if that returns true, and all of this
                                // happens off the EDT.
                                if ( aItem.shouldFix( fViewContext.getComponent() ) )
                                {
                                    aItem.fix();
                                }
                            } catch ( ProjectException aE ) {
                                // Only ProjectException is reported through the view context.
                                fViewContext.handle( aE );
                            }
                        }
                    } );
                }
            };
    }

    private Action createErrorAction(final Exception aException)
    {
        return new MJAbstractAction(SlProjectResources.getString("checks.runningAffordance.details")) {
            public void actionPerformed(final ActionEvent aActionEvent) {
                // Reports the exception stored when the action was created.
                fViewContext.handle(aException);
            }
        };
    }
}

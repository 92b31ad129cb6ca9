package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.sharing.IncompatibleExtensionException;
import com.mathworks.toolbox.slproject.project.sharing.ProjectFormManager;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * An action to share a project.
 */
public class ShareProjectAction extends MJAbstractAction
{
    private final ProjectUI fProjectUI;
    private final ShareExtension fExtension;

    /**
     * Creates an instance of the share project action.
     *
     * @param projectUI the project UI for which the share is done
     * @param extension the share extension to run
     */
    public ShareProjectAction(final ProjectUI projectUI, final ShareExtension extension)
    {
        // The label, icon and tooltip all come from the extension's customization.
        super(extension.getCustomization().getName(), extension.getCustomization().getIcon());
        fProjectUI = projectUI;
        fExtension = extension;
        putValue(Action.SHORT_DESCRIPTION, extension.getCustomization().getDescription());
    }

    @Override
    public void actionPerformed(final ActionEvent ignore)
    {
        // Sharing runs on the project executor, off the event dispatch thread. All failures are
        // reported through the UI handler.
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    fExtension.share(fProjectUI.getProjectControlSet(), createNotifier());
                }
                catch (final LinkageError e)
                {
                    fProjectUI.getHandler().handle(new IncompatibleExtensionException(e));
                }
                catch (final Exception e)
                {
                    fProjectUI.getHandler().handle(e);
                }
            }
        });
    }

    /**
     * @return a new notifier for this share action result.
     */
    private ShareExtension.FormManager createNotifier()
    {
        // A new form manager is made for each share, named after the extension.
        return new ProjectFormManager(fProjectUI, fExtension.getCustomization().getName());
    }
}

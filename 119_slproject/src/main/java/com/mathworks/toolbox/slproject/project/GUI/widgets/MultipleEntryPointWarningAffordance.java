/*
 * Builds an info label that is shown only while the project has more than one MATLAB code entry
 * point. The check runs on a background executor at construction and again whenever the project's
 * file list or entry points change. Its result is applied to the label's visibility on the event
 * thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MultipleEntryPointWarningAffordance
    implements ComponentBuilder
{
    private final JLabel fLabel;
    private final ProjectManager fProjectManager;
    /**
     * Wraps the project executor; every check is submitted through it.
     */
    private final Executor fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

    public MultipleEntryPointWarningAffordance(ProjectManager pProjectManager)
    {
        fLabel = new MJLabel(SlProjectResources.getString("entryPoint.warning.multipleStartupScriptEntryPoints"),
                             SlProjectIcons.getIcon("icon.tree.node.info"),
                             SwingConstants.LEFT);
        fLabel.setOpaque(false);
        // Starts hidden until the first check finishes.
        fLabel.setVisible(false);
        fLabel.setName("MultipleEntryPointWarningAffordance");

        fProjectManager = pProjectManager;
        fProjectManager.addListener(new AbstractProjectEventsListener()
        {
            public void fileListUpdated(Collection<File> value)
            {
                update();
            }

            public void entryPointsChanged()
            {
                update();
            }
        });
        // Runs a first check so the label is correct before any project event arrives.
        update();
    }

    @Override
    public JComponent getComponent()
    {
        return fLabel;
    }

    private void update()
    {
        fUpdateExecutor.execute(new Runnable()
        {
            public void run()
            {
                boolean showWarning;
                try
                {
                    showWarning = EntryPointUtils.hasMultipleMatlabCodeEntryPoints(fProjectManager);
                }
                catch (ProjectException e)
                {
                    // A failing check hides the warning instead of reporting an error.
                    showWarning = false;
                }

                // Copied into a final local so the inner Runnable can capture it, because
                // showWarning is assigned in two branches and so is not effectively final.
                final boolean showWarning1 = showWarning;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Visibility is set on the event thread, as Swing requires.
                        fLabel.setVisible(showWarning1);
                    }
                });
            }
        });
    }

}

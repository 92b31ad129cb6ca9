/*
 * Keeps one build progress dialog for this project client and ties it to the desktop's docking
 * events. Starting a process replaces any earlier dialog, registers the process as current, and
 * clears it again when the process finishes, fails or is canceled. The shared `fProgressDialog`
 * field is read by the dock listener and the package action's parent lookup, and is set or cleared
 * inside runnables passed to `MJUtilities.runOnEventDispatchThread`. Closing the project disposes
 * the dialog before the superclass handles the close.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.BasicProjectClient;
import com.mathworks.project.impl.desktop.DeploymentProcessAction;
import com.mathworks.project.impl.desktop.PackageAction;
import com.mathworks.toolbox.coder.proj.logui.BuildProgressDialog;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;

import java.awt.Component;

/**
 * Project client that runs deployment processes with a build progress dialog.
 */
public abstract class BasicCoderProjectClient extends BasicProjectClient
{
    /**
     * Null until a process is started and again after disposal; a dock transition can replace it
     * with the dialog returned by `reparent`.
     */
    private BuildProgressDialog fProgressDialog;

    public BasicCoderProjectClient()
    {
        // Both constructors call init, so the dock listener is registered whichever one is used.
        init();
    }

    public BasicCoderProjectClient(String key, String id)
    {
        super(key, id);
        init();
    }

    private void init()
    {
        MatlabDesktopServices.getDesktop().addClientListener(this, new DTClientAdapter()
        {
            @Override
            public void clientDocking(DTClientEvent ev)
            {
                // Only a visible dialog is notified; a hidden or disposed one is ignored.
                if (fProgressDialog != null && fProgressDialog.isVisible())
                {
                    fProgressDialog.notifyDockTransition();
                }
            }

            @Override
            public void clientUndocking(DTClientEvent ev)
            {
                // Undocking is treated like docking, so either transition notifies the dialog
                // before it happens.
                clientDocking(ev);
            }

            @Override
            public void clientDocked(DTClientEvent ev)
            {
                if (fProgressDialog != null && fProgressDialog.isVisible())
                {
                    // `reparent` returns the dialog to use from now on, so the field is replaced
                    // and later checks and disposal act on the new one.
                    fProgressDialog = fProgressDialog.reparent(BasicCoderProjectClient.this);
                    fProgressDialog.show();
                }
            }

            @Override
            public void clientUndocked(DTClientEvent ev)
            {
                // Same as docked: once either transition completes, a visible dialog is moved to
                // the new parent.
                clientDocked(ev);
            }
        });
    }

    /**
     * Creates the "Package" action.
     */
    protected DeploymentProcessAction createPackageAction()
    {
        ReturnRunnable<Component> componentSource = new ReturnRunnable<Component>()
        {
            // Runs each time the action asks for a parent, so it reflects whether the dialog is
            // showing at that moment, not when the action was built.
            @Override
            public Component run()
            {
                // Use the build progress dialog as the parent component while it is showing.
                return (fProgressDialog != null && fProgressDialog.isShowing()) ?
                    fProgressDialog :
                    BasicCoderProjectClient.this;
            }
        };

        return new PackageAction(this, componentSource);
    }

    /**
     * Shows the build progress dialog and starts the specified build process.
     *
     * @param process a build process that has not yet been started
     */
    protected void startAndShowProgress(final DeploymentProcess process)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Register this process as the current one.
                ProjectGUI.getInstance().setCurrentProcess(process);

                // Close any open build progress dialog.
                if (fProgressDialog != null)
                {
                    // The previous dialog is hidden and disposed before the field is overwritten,
                    // so earlier dialogs do not stay open.
                    fProgressDialog.setVisible(false);
                    fProgressDialog.dispose();
                }

                // Add new build progress dialog.
                fProgressDialog = new BuildProgressDialog(BasicCoderProjectClient.this, process);
                fProgressDialog.show();

                // React when the process completes.
                DeploymentProcessMonitor monitor = new DeploymentProcessMonitor()
                {
                    // Only completion matters here, so the progress callbacks are left empty.
                    public void subProcessStarted(SubProcessType type) { }
                    public void commandStarted(String cmd) { }
                    public void commandOutput(String out) { }
                    public void commandError(String err) { }
                    public void finished() {
                        // Clear the current process.
                        ProjectGUI.getInstance().setCurrentProcess(null);
                    }
                    // Failure and cancellation go through finished, so the current process is
                    // cleared in all three outcomes.
                    public void failed() { finished(); }
                    public void canceled() { finished(); }
                };
                // The monitor is attached before start so it is in place when the process begins.
                process.addMonitor(monitor);

                process.start();
            }
        });
    }

    @Override
    public void projectClosed()
    {
        // The dialog is closed before the superclass handles the project close.
        disposeBuildProgressDialog();
        super.projectClosed();
    }

    public void disposeBuildProgressDialog()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Close any open build progress dialog.
                if (fProgressDialog != null)
                {
                    fProgressDialog.setVisible(false);
                    fProgressDialog.dispose();
                    // Clearing the field makes the dock listener and the package action's parent
                    // lookup find no dialog.
                    fProgressDialog = null;
                }
            }
        });
    }
}

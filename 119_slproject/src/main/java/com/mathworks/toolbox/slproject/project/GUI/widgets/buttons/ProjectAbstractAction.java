/*
 * A Swing action, labelled from a resource key, that runs performAction on the project executor.
 * It disables itself on click so it cannot be triggered again while running. It hands any
 * ProjectException to its view context and re-enables itself on the event thread whether the work
 * succeeds or fails.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public abstract class ProjectAbstractAction extends MJAbstractAction {
    protected final ViewContext fViewContext;
    private final String fId;

    protected ProjectAbstractAction(ViewContext viewContext, String resourceID) {
        super(SlProjectResources.getString(resourceID));
        fViewContext = viewContext;
        fId = resourceID;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action is disabled on the event thread before the work is queued, so a second click
        // in between finds it already off.
        setEnabled(false);
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    performAction();
                } catch (ProjectException e) {
                    fViewContext.handle(e);
                } finally {
                    //Make sure we re-enable.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    protected abstract void performAction() throws ProjectException;

    public String getID() {
        // Returns the raw resource key, not the localized name.
        return fId;
    }
}

/*
 * Presents the project name as a single-line text field backed by ProjectInfoManager's name getter
 * and setter. newInstance registers a listener so that name change events reload the field, then
 * queues the initial load on the project executor. getUserEdits exposes the ApplyableTextComponent
 * that writes edits back, and dispose unregisters the listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class NamePanel implements DisposableComponent
{
    private final JTextField fNameEditor;
    private final ProjectInfoManager fProjectInfoManager;
    private final ExternalChangeListener fListener;
    private final ApplyableTextComponent fApplyableTextComponent;

    /**
     * This constructor is public. Used directly, it skips listener registration and the initial
     * load, so the field stays empty and hasChanges compares the field against "".
     */
    public NamePanel(final ProjectInfoManager projectInfoManager, boolean allowUserEdits)
    {
        fProjectInfoManager = projectInfoManager;
        fNameEditor = new MJTextField();
        fNameEditor.setName("projectInfo.name");
        fListener = new ExternalChangeListener();
        fApplyableTextComponent = new ApplyableTextComponent(fNameEditor)
        {
            protected String getStoredValue() throws ProjectException
            {
                return projectInfoManager.getProjectName();
            }

            protected void storeValue(String name) throws ProjectException
            {
                projectInfoManager.setProjectName(name);
            }
        };

        applyEditability(allowUserEdits);
    }

    public Applyable<ProjectException> getUserEdits()
    {
        return fApplyableTextComponent;
    }

    private void applyEditability(boolean allowUserEdits)
    {
        if (allowUserEdits) {
            return;
        }

        // In read-only mode the field loses its border and background, so it reads like a plain
        // label.
        fNameEditor.setEditable(false);
        fNameEditor.setBorder(null);
        fNameEditor.setOpaque(false);
    }

    private class ExternalChangeListener implements ProjectInfoChangeEventListener
    {
        public void descriptionChanged() {}

        /**
         * Only name changes reload this field; description changes are ignored.
         */
        public void nameChanged()
        {
            fApplyableTextComponent.updateStoredValue();
        }
    }

    public static NamePanel newInstance(final ProjectInfoManager manager, boolean allowUserEdits)
    {
        final NamePanel panel = new NamePanel(manager, allowUserEdits);
        // The listener is registered before the initial load is queued, so a rename during loading
        // still triggers a reload.
        manager.addListener(panel.fListener);

        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                panel.fApplyableTextComponent.updateStoredValue();
            }
        });

        return panel;
    }

    public void dispose()
    {
        // Only the manager listener is removed; the field itself is left in place.
        fProjectInfoManager.removeListener(fListener);
    }

    public JComponent getComponent()
    {
        return fNameEditor;
    }
}

/*
 * Builds a word-wrapping text area inside a scroll pane that shows and edits the project
 * description through ProjectInfoManager. newInstance creates the panel, registers a listener so
 * that description change events reload the text, and queues the first load on the project
 * executor. The ApplyableTextComponent returned by getUserEdits writes edits back through
 * setProjectDescription. dispose unregisters the listener. When edits are not allowed, the area
 * becomes read-only and blends into its background.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class DescriptionPanel implements DisposableComponent
{
    private final JTextArea fDescriptionEditor;
    private final JScrollPane fScrollPane;
    private final ProjectInfoManager fProjectInfoManager;
    /**
     * Initialised before the constructor body runs. Only its descriptionChanged callback does
     * anything; name changes are ignored.
     */
    private final ProjectInfoChangeEventListener fExternalChangeListener = new ExternalChangeListener();
    private final ApplyableTextComponent fApplyableTextComponent;

    private class ExternalChangeListener implements ProjectInfoChangeEventListener
    {
        public void nameChanged() {}

        public void descriptionChanged()
        {
            // Reloads from the manager on the thread that raised the event; the text itself is set
            // later on the Swing thread.
            fApplyableTextComponent.updateStoredValue();
        }
    }

    /**
     * Private, so callers must go through newInstance. Constructing the panel alone would leave
     * the field empty, with no listener and no initial load.
     */
    private DescriptionPanel(final ProjectInfoManager projectInfoManager, boolean allowedUserChanges)
    {
        fProjectInfoManager = projectInfoManager;
        fDescriptionEditor = new MJTextArea();
        fScrollPane = new MJScrollPane(fDescriptionEditor);

        fDescriptionEditor.setName("projectInfo.description");
        fDescriptionEditor.setLineWrap(true);
        fDescriptionEditor.setWrapStyleWord(true);
        // Word wrapping together with no horizontal scroll bar makes long lines wrap to the
        // viewport width instead of scrolling sideways.
        fScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        fApplyableTextComponent = new ApplyableTextComponent(fDescriptionEditor)
        {
            protected String getStoredValue() throws ProjectException
            {
                return projectInfoManager.getProjectDescription();
            }

            protected void storeValue(String description) throws ProjectException
            {
                projectInfoManager.setProjectDescription(description);
            }
        };

        applyEditability(allowedUserChanges);
    }

    public Applyable<ProjectException> getUserEdits()
    {
        return fApplyableTextComponent;
    }

    private void applyEditability(boolean allowedUserChanges)
    {
        if (allowedUserChanges) {
            return;
        }

        // In read-only mode the border and opaque background are removed from both the area and
        // the viewport. The caret is set to never update, so when new text is loaded the view is
        // not scrolled to follow the caret.
        fDescriptionEditor.setEditable(false);
        fDescriptionEditor.setBorder(null);
        fDescriptionEditor.setOpaque(false);

        fScrollPane.setBorder(null);
        fScrollPane.getViewport().setOpaque(false);

        ((DefaultCaret)fDescriptionEditor.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    }

    public static DescriptionPanel newInstance(final ProjectInfoManager projectInfoManager, boolean allowUserChanges)
    {
        final DescriptionPanel descriptionPanel = new DescriptionPanel(projectInfoManager, allowUserChanges);
        // The listener is added before the initial load is queued, so a description change that
        // arrives during loading still triggers a reload.
        projectInfoManager.addListener(descriptionPanel.fExternalChangeListener);

        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                // Reads the description off the caller's thread; updateStoredValue then passes the
                // text to the Swing thread.
                descriptionPanel.fApplyableTextComponent.updateStoredValue();
            }
        });

        return descriptionPanel;
    }

    public void dispose()
    {
        // Only the manager listener is removed; the components are left as they are.
        fProjectInfoManager.removeListener(fExternalChangeListener);
    }

    public JComponent getComponent()
    {
        return fScrollPane;
    }
}

/*
 * Shows two read-only fields, the adapter's system name and the repository location for the
 * project root, next to localized labels. The adapter name is filled in during construction, or
 * the "none" and "not applicable" texts when there is no adapter. The repository lookup is
 * submitted to the project executor, so it runs off the constructing thread. Each field update
 * goes through setText, which posts the change to the event thread, so the background job can call
 * it. dispose waits for that job to finish.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.util.LabeledComponentLayoutBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * A panel showing the current CM adapter and repository for the project
 */
public class CMAdapterInfoPanel implements Disposable {
    private final InternalCMAdapter fCMAdapter;
    private final ProjectManager fProjectManager;
    /**
     * Handle of the background repository lookup, kept so that dispose can wait for it.
     */
    private final Future<?> fUpdateJob;
    private final JPanel fPanel;
    private final JTextComponent fAdapterNameLabel;
    private final JTextComponent fRepositoryNameLabel;

    public CMAdapterInfoPanel(final InternalCMAdapter cmAdapter, ProjectManager projectManager) {
        fCMAdapter = cmAdapter;
        fProjectManager = projectManager;
        fAdapterNameLabel = createTextField("cmAdapterNameLabel");
        fRepositoryNameLabel = createTextField("cmRepositoryNameLabel");
        fPanel = new MJPanel();
        doLayout();
        // With no adapter, both fields get fixed texts here; the background job below still runs
        // but does nothing, because it checks for null.
        if (cmAdapter == null) {
            updateNoAdapter();
        } else {
            // This runs on the constructing thread, so getSystemName is called synchronously here,
            // unlike the repository lookup.
            updateName();
        }
        fUpdateJob = updateRepositoryNameAsynchronously();
    }

    public JComponent getComponent() {
        return fPanel;
    }

    private Future<?> updateRepositoryNameAsynchronously() {
        return ProjectExecutor.getInstance().submit(
            new Runnable() {
                public void run() {
                    // Only when there is an adapter and it is ready
                    if ((fCMAdapter != null) && fCMAdapter.isReady()) {
                        updateRepositoryName();
                    }
                }
            }
        );
    }

    /**
     * Blocks the caller until the lookup has finished rather than cancelling it; an interruption,
     * or a failure inside the job, is only logged.
     */
    @Override
    public void dispose() {
        try {
            fUpdateJob.get();
        } catch (InterruptedException|ExecutionException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    private void doLayout() {
        LabeledComponentLayoutBuilder builder = new LabeledComponentLayoutBuilder();
        builder.add(CMAdapterInfoPanel.createLabel("ui.cmInfoPanel.AdapterName"), fAdapterNameLabel)
            .add(CMAdapterInfoPanel.createLabel("ui.cmInfoPanel.RepositoryLocation"), fRepositoryNameLabel);
        builder.setPanelLayout(fPanel);
    }

    private void updateNoAdapter() {
        setText(fAdapterNameLabel, SlProjectResources.getString("ui.cmInfoPanel.AdapterNone"));
        setText(fRepositoryNameLabel, SlProjectResources.getString("ui.cmInfoPanel.Adapter.NA"));
    }

    private static JTextComponent createTextField(String name) {
        JTextComponent textComponent = new MJTextField();
        textComponent.setEditable(false);
        textComponent.setName(name);
        return textComponent;
    }

    /**
     * Puts the name of the CM adapter associated with the project into the name field.
     */
    private void updateName() {
        String adapterName = fCMAdapter.getSystemName();
        setText(fAdapterNameLabel, adapterName);
    }

    /**
     * Posted with invokeLater so callers on any thread can use it; revalidate follows because the
     * new text may change the field's preferred size.
     */
    private static void setText(final JTextComponent label, final String text) {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    label.setText(text);
                    label.revalidate();
                }
            }
        );
    }

    /**
     * Puts the name of the repository the project is associated with into the repository field.
     */
    private void updateRepositoryName() {
        String repositoryName;
        try {
            // The lookup is made for the project root; if the adapter throws, the field shows a
            // localized error text instead of a location.
            repositoryName = fCMAdapter.getRepositorySpecifier(fProjectManager.getProjectRoot());
        } catch (ConfigurationManagementException e) {
            repositoryName = SlProjectResources.getString("ui.cmInfoPanel.RepositoryLocation.error");
        }
        setText(fRepositoryNameLabel, repositoryName);
    }

    private static JLabel createLabel(String key) {
        MJLabel label = new MJLabel(SlProjectResources.getString(key));
        // The component name is the resource key itself, for example "ui.cmInfoPanel.AdapterName".
        label.setName(key);
        return label;
    }
}

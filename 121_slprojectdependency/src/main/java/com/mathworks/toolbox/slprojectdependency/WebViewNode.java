/*
 * Provides the project view node for dependency analysis: a white panel holding an analyze button
 * and an info label, plus a WebViewer that is created on first use and does the actual display.
 * Button clicks and file transfers run on the project executor, then create or reuse the single
 * viewer under fMutex, open it and trigger an update when needed. Listeners on the dependency
 * manager, project manager and project store all feed updateAnalyzeEnabled, which computes the
 * button and label state off the Swing thread and applies it on the event thread. Each listener
 * removal, the viewer and the pending registry refresh are handed to addDisposable.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.MatlabOperationCancelledException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.ViewPanel;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.util.CanBeAnalyzedPredicate;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.projectui.AbstractProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ImmutableProjectViewNodePath;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Predicate;

public class WebViewNode extends AbstractProjectViewNode
{
    // Guards the lazy creation of fViewer.
    private final Object fMutex = new Object();

    // Never null or modified
    private final ProjectManager fProjectManager;
    private final DependencyExtension fDependencyExtension;
    private final DependencyManager fDependencyManager;

    // Never null or modified
    private final JButton fButton;
    private final JLabel fLabel;
    private final JComponent fPanel;

    /**
     * Assigned only by openViewer, at most once, and stays null until the first analyze click or
     * transfer; volatile so a thread that reads it after creation sees the assigned instance.
     */
    private volatile WebViewer fViewer = null;

//--------------------------------------------------------------------------------------

    public WebViewNode(final ProjectManagementSet projectSet,
                       final DependencyExtension dependencyExtension)
    {
        // Fields are assigned before the GUI is built because createGUI reads fButton and fLabel,
        // and before listeners are registered so no callback can find them null.
        fProjectManager = projectSet.getProjectManager();
        fDependencyExtension = dependencyExtension;
        fDependencyManager = fDependencyExtension.getDependencyManager();
        fButton = createAnalyzeButton();
        fLabel = createInfoLabel();
        fPanel = createGUI();

        setupTransferHandlers(projectSet.getFileTransferRegistry());

        registerListeners();
        // Sets the initial state; fExecutor, though declared below, is already set here because
        // Java runs every field initialiser before the constructor body.
        updateAnalyzeEnabled();
    }

    /**
     * Wraps the shared ProjectExecutor and is used only by updateAnalyzeEnabled for its state
     * checks.
     */
    private final Executor fExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

//--------------------------------------------------------------------------------------
// Implementation of ProjectViewNode methods
//--------------------------------------------------------------------------------------

    @Override
    public ProjectViewNode.Path getPath()
    {
        final String displayName = DependencyResources.getString("view.analysis");
        final String noMnemonic = MJUtilities.exciseMnemonic(displayName);
        // The node's path has one segment, built from the localized view name.
        return new ImmutableProjectViewNodePath(1.0, new String[]{noMnemonic});
    }

    @Override
    public String getDefaultToolStripTab(String setting)
    {
        // No default tool-strip tab, whatever the setting.
        return null;
    }

    @Override
    public JComponent getComponent()
    {
        return fPanel;
    }

    @Override
    public Icon getIcon()
    {
        return DependencyIcons.getIcon("icon.graph");
    }

//--------------------------------------------------------------------------------------

    private JComponent createGUI()
    {
        final JPanel jp = new MJPanel();
        jp.setBackground(Color.WHITE);
        jp.setName("DependencyView");

        final GroupLayout layout = new GroupLayout(jp);
        jp.setLayout(layout);
        layout.setAutoCreateGaps(true);

        // Horizontally the button and label share one centre line.
        layout.setHorizontalGroup
            (
                layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(fButton)
                    .addComponent(fLabel)
            );

        // The two gaps can grow without limit and take up the spare height above and below,
        // keeping the button and label vertically centred.
        layout.setVerticalGroup
            (
                layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(fButton)
                    .addComponent(fLabel)
                    .addGap(0, 0, Short.MAX_VALUE)
            );

        return jp;
    }

    private JButton createAnalyzeButton()
    {
        final JButton button = new MJButton(DependencyResources.getString("button.analyze"),
                                            IconEnumerationUtils.getIcon("run_ts_24.png"));
        button.setName("dependency.analyzeButton");
        button.addActionListener(AL -> {
            // Disabled at once so a second click cannot start another run while this one is
            // pending; the finally block derives the enabled state from the project again instead
            // of simply turning it back on.
            fButton.setEnabled(false);
            ProjectExecutor.getInstance().execute(() -> {
                try
                {
                    WebViewer viewer = openViewer();
                    // Analysis is triggered only when the graph has no vertices; with an existing
                    // graph the click just opens the viewer, which matches the "button.open" text
                    // set by updateAnalyzeEnabled.
                    if (!isGraphAvailable())
                        viewer.update();
                }
                catch (Exception ex)
                {
                    // Any failure, including one while creating the viewer in MATLAB, is reported
                    // against the panel.
                    ProjectExceptionHandler.handle(ex, fPanel);
                }
                finally
                {
                    updateAnalyzeEnabled();
                }
            });
        });

        return button;
    }

    private static JLabel createInfoLabel()
    {
        final JLabel label = new MJLabel(DependencyResources.getString("view.noResults"),
                                         SwingConstants.CENTER);
        label.setName("dependency.infoLabel");
        return label;
    }

    private WebViewer openViewer() throws ProjectException
    {
        // Only creation is synchronised, so concurrent callers get the same instance; open() runs
        // after the lock is released, so the MATLAB call does not hold fMutex.
        synchronized (fMutex)
        {
            if (fViewer == null)
            {
                fViewer = new WebViewer(fDependencyExtension.getNativeContainer(), fProjectManager);
                // The viewer is handed to addDisposable so its MATLAB-side object is disposed
                // together with the node.
                addDisposable(fViewer);
            }
        }

        fViewer.open();
        return fViewer;
    }

    private void registerListeners()
    {
        // Listen for when the graph gets updated and change the button's text accordingly.
        final AbstractDependencyManagerListener managerListener = new AbstractDependencyManagerListener() {
            @Override
            public void dependencyGraphChanged()
            {
                updateAnalyzeEnabled();
            }
        };
        fDependencyManager.addListener(managerListener);
        addDisposable(() -> fDependencyManager.removeListener(managerListener));

        // Registering as a file listener allows us to refresh the enabled button state
        final AbstractProjectEventsListener projectListener = new AbstractProjectEventsListener() {
            @Override
            public void fileListUpdated(Collection<File> added)
            {
                updateAnalyzeEnabled();
            }

            @Override
            public void metadataChanged()
            {
                updateAnalyzeEnabled();
            }
        };
        fProjectManager.addListener(projectListener);
        addDisposable(() -> fProjectManager.removeListener(projectListener));

        // Once the project store has been refreshed, update the dependency registry
        final ProjectStore store = SingletonProjectStore.getInstance();
        final AbstractProjectStoreListener storeListener = new AbstractProjectStoreListener() {
            @Override
            public void refreshCompleted()
            {
                // Removes itself on the first completed refresh, so the registry is updated once;
                // the disposable below still covers disposal before any refresh completes.
                store.removeListener(this);
                updateRegistry();
            }
        };
        store.addListener(storeListener);
        addDisposable(() -> store.removeListener(storeListener));
    }

    private boolean isGraphAvailable()
    {
        // True when the graph has at least one vertex; an empty graph counts as not yet analysed.
        return !fDependencyManager.getDependencyGraph().getAllVertices().isEmpty();
    }

    private void updateAnalyzeEnabled()
    {
        // The checks read the file list and the registry, so they run on fExecutor; their results
        // are captured in finals first, so the Swing task posted below applies one consistent
        // snapshot on the event thread.
        fExecutor.execute(() -> {
            final boolean canAnalyze = canAnalyze();
            final boolean hasNoAnalyzableExtensions = hasNoAnalyzableExtensions();
            final boolean graphAvailable = isGraphAvailable();
            SwingUtilities.invokeLater(() -> {
                fButton.setEnabled(canAnalyze);

                final String name = DependencyResources.getString((graphAvailable) ? "button.open" : "button.analyze");
                fButton.setText(name);

                // Worked cases: if an analyzable file exists, the label shows "view.noResults"; if
                // no analyzable extension is registered, it also shows "view.noResults"; if
                // extensions exist but no project file qualifies, it shows "view.noFiles".
                final String infoMessage = (canAnalyze || hasNoAnalyzableExtensions) ? "view.noResults" : "view.noFiles";
                fLabel.setText(DependencyResources.getString(infoMessage));
            });
        });
    }

    private boolean canAnalyze()
    {
        try
        {
            DependencyRegistry registry = fDependencyManager.getRegistry();
            Predicate<File> analyzable = new CanBeAnalyzedPredicate(fProjectManager.getFileStatusCache(), registry);
            // Stops at the first file the predicate accepts; an empty file list, or a
            // ProjectException from the registry or the file list, yields false, which disables
            // the button.
            for (File file : fProjectManager.getProjectFiles())
            {
                if (analyzable.evaluate(file))
                    return true;
            }
            return false;
        }
        catch (ProjectException ex)
        {
            return false;
        }
    }

    private boolean hasNoAnalyzableExtensions()
    {
        return fDependencyManager.getRegistry().getAnalyzableExtensions().isEmpty();
    }

    private void updateRegistry()
    {
        // Loads the cache, updates the registry and then refreshes the button state, because the
        // registry decides through CanBeAnalyzedPredicate and getAnalyzableExtensions which files
        // can be analyzed.
        final Future<?> future = ProjectExecutor.getInstance().submit(() -> {
            try
            {
                fDependencyExtension.ensureCacheLoaded();
                DependencyRegistry registry = fDependencyManager.getRegistry();
                registry.update();
                updateAnalyzeEnabled();
            }
            catch (MatlabOperationCancelledException ex)
            {
                // a cancelled operation is silently ignored
            }
            catch (ProjectException ex)
            {
                // Other project errors are only logged here, not shown in the panel.
                ProjectExceptionHandler.logException(ex);
            }
        });
        // If the node is disposed while this task is still queued or running, the task is
        // cancelled with interruption.
        addDisposable(() -> future.cancel(/*mayInterruptIfRunning*/ true));
    }

    private void setupTransferHandlers(TransferRegistry<File> projectTransferRegistry)
    {
        // Each key gets the same handler type with a different tree name, which is passed on to
        // WebViewer.filter: impacted files use "upstream", required files "downstream", and all
        // dependencies "all".
        projectTransferRegistry.add(ViewPanel.IMPACTED_KEY, new ShowDependenciesTransferHandler("upstream"));
        projectTransferRegistry.add(ViewPanel.REQUIRED_KEY, new ShowDependenciesTransferHandler("downstream"));
        projectTransferRegistry.add(ViewPanel.ALL_DEPENDENCIES_KEY, new ShowDependenciesTransferHandler("all"));
    }

    private class ShowDependenciesTransferHandler implements TransferRegistry.Handler<File>
    {
        ShowDependenciesTransferHandler(String impactType)
        {
            fImpactType = impactType;
        }

        private final String fImpactType;

        @Override
        public boolean canTransfer(Collection<File> files)
        {
            // Accepts any collection, including an empty one, which transfer treats as a plain
            // open.
            return true;
        }

        @Override
        public void transfer(final Collection<File> files)
        {
            ProjectExecutor.getInstance().execute(() -> {
                try
                {
                    WebViewer viewer = openViewer();
                    // With a selection, the graph is refreshed before filtering so the filter
                    // works on current results; with no selection, this behaves like the analyze
                    // button.
                    if (!files.isEmpty())
                    {
                        viewer.update();
                        viewer.filter(files, fImpactType);
                    }
                    else if (!isGraphAvailable())
                        viewer.update();
                }
                catch (Exception ex)
                {
                    ProjectExceptionHandler.handle(ex, fPanel);
                }
            });
        }
    }
}

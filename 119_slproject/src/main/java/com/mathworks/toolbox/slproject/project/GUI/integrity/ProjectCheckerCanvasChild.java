/*
 * Loads the project in a sandbox folder and gives it its own source-control adapter, command queue
 * and status cache. It runs five integrity checks on that project inside a canvas panel. The
 * constructor builds these pieces in order and builds the GUI synchronously on the EDT, then
 * starts the checks on the project executor. A latch is released when the run ends, whether it
 * succeeded or failed, and awaitCheckCompletion waits on that latch. The panel's action adds the
 * sandbox as a top-level project, and dispose() shuts the status cache and interactor down on the
 * executor.
 */
package com.mathworks.toolbox.slproject.project.GUI.integrity;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.AsynchronousCmStatusCache;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.pool.adapter.PrefBackedAdapterFactoryProvider;
import com.mathworks.cmlink.management.pool.shared.CMStatusCacheExecutor;
import com.mathworks.cmlink.management.queue.CMAdapterQueued;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.AbstractProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cmstatus.CmStatusEnclosure;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobRunnerWidget;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobWidgetCustomization;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheckResult;
import com.mathworks.toolbox.slproject.project.integrity.ProjectChecker;
import com.mathworks.toolbox.slproject.project.integrity.checks.AllFilesInProjectAreUnderCM;
import com.mathworks.toolbox.slproject.project.integrity.checks.AllFilesUnderCMAreInProject;
import com.mathworks.toolbox.slproject.project.integrity.checks.AllMetadataIsUnderCM;
import com.mathworks.toolbox.slproject.project.integrity.checks.AllProjectFilesExist;
import com.mathworks.toolbox.slproject.project.integrity.checks.ProjectDirectoriesExist;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
import com.mathworks.toolbox.slproject.project.managers.CMAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMControlSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ProjectCheckerCanvasChild extends AbstractProjectCanvasChild
{
    /**
     * Set on the EDT in buildGUI and read from executor threads, such as the error handler in
     * start(), hence the atomic reference.
     */
    private final AtomicReference<JComponent> fPanel = new AtomicReference<JComponent>();

    private final CmStatusCache fCmStatusCache;
    private final File          fSandboxRoot;
    private final JobRunner<Boolean, ProjectCheck, ProjectCheckResult> fProjectChecker;
    private final ProjectCMControlSet fProjectCMControlSet;
    /**
     * Has a count of one and is released once by start() after the check run.
     */
    private final CountDownLatch fChecksRunLatch;
    private final ProjectCMInteractor fProjectCMInteractor;

    public ProjectCheckerCanvasChild(final File aSandboxRoot) throws ProjectException,
            ConfigurationManagementException
    {
        fChecksRunLatch = new CountDownLatch(1);

        // Memorize the file root so we can add this project as top level child
        // when the launch button is pressed.
        fSandboxRoot = aSandboxRoot;

        // The interactor supplies the monitor dispatcher, status broadcaster and terminator used
        // by the queue, adapter, status cache, control set and dispose(). It must be assigned
        // before getCMAdapter runs, because that method reads it along with fSandboxRoot.
        fProjectCMInteractor = new ProjectCMInteractor();
        final CMQueue cmQueue = new CMQueue(fProjectCMInteractor.getCMMonitorDispatcher());
        final EventBroadcastingCMAdapter cmAdapter = getCMAdapter(cmQueue);

        fProjectCMControlSet = new ProjectCMControlSet(cmAdapter, fProjectCMInteractor);

        // A project that fails to load throws ProjectException here, before any GUI is built.
        final ProjectManager panelProjectManager = ProjectManagerBase.loadProject(aSandboxRoot);
        // Wraps the loaded project with the adapter. Only its project root is used below, as the
        // root for the status cache.
        final CMAwareProjectManager panelCMProjectManager = new CMAwareProjectManager(panelProjectManager,
                                                           cmAdapter,
                                                           panelProjectManager.getProjectRoot());
        fCmStatusCache = AsynchronousCmStatusCache.newInstance(cmAdapter,
                                                         fProjectCMInteractor,
                                                         panelCMProjectManager.getProjectRoot(),
                                                         CMStatusCacheExecutor.getInstance());

        // Four of the checks read source-control status through the shared cache, while
        // ProjectDirectoriesExist uses only the project manager.
        fProjectChecker = new ProjectChecker(Arrays.asList(new ProjectCheck[]{
                new AllMetadataIsUnderCM(panelProjectManager, fCmStatusCache),
                new AllFilesInProjectAreUnderCM(panelProjectManager, fCmStatusCache),
                new AllFilesUnderCMAreInProject(panelProjectManager, fCmStatusCache),
                new ProjectDirectoriesExist(panelProjectManager),
                new AllProjectFilesExist(panelProjectManager, fCmStatusCache)
        }));

        try
        {
            // invokeAndWait blocks until buildGUI returns, so fPanel is set before start() runs
            // and before the constructor returns. It throws an Error if called on the EDT, so this
            // constructor must run on another thread.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    fPanel.set(buildGUI());
                }
            });
        }
        catch (InterruptedException aE)
        {
            // Interruption and GUI build failures both surface as CoreProjectException.
            throw new CoreProjectException(aE);
        }
        catch (InvocationTargetException aE)
        {
            throw new CoreProjectException(aE);
        }

        // Checks start only after the panel exists, so failures in start() have a component to
        // report against.
        start();
    }

    /**
     * Blocks until the check run started by the constructor has ended, with or without errors.
     */
    public void awaitCheckCompletion() throws InterruptedException
    {
        fChecksRunLatch.await();
    }

    private JComponent buildGUI()
    {
        // This runs before fPanel is set, so the handler is given the built component at the end.
        DeferredComponentExceptionHandler childViewContext =
                new DeferredComponentExceptionHandler();
        // The close action, labelled as an open action, adds the sandbox as a top-level project on
        // the executor and reports any failure against this panel.
        final JobWidgetCustomization<Boolean, ProjectCheck, ProjectCheckResult> customization =
                new ProjectCheckerCustomization(childViewContext)
                {
                    @Override
                    public Action getCloseAction()
                    {
                        return new MJAbstractAction(SlProjectResources.getString("canvas.projectChecker.open"))
                        {
                            @Override public void actionPerformed(ActionEvent e)
                            {
                                ProjectExecutor.getInstance().execute(new Runnable() {
                                    @Override public void run()
                                    {
                                        try
                                        {
                                            SingletonProjectStore.getInstance().addTopLevelProject(fSandboxRoot);
                                        }
                                        catch (ProjectException e1)
                                        {
                                            ProjectExceptionHandler.handle(e1, getComponent());
                                        }
                                    }
                                });
                            }
                        };
                    }
                };

        final JobRunnerWidget<Boolean, ProjectCheck, ProjectCheckResult> widget =
                JobRunnerWidget.newInstance(fProjectChecker, customization);

        // The widget is wrapped in a source-control status enclosure driven by
        // fProjectCMControlSet.
        final JComponent component = new CmStatusEnclosure(widget.getComponent(), fProjectCMControlSet, true)
                .getComponent();
        childViewContext.setComponent(component);
        return component;
    }

    private void start()
    {
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The control set is started before the checker is initialised and run, all on
                    // the executor thread.
                    fProjectCMControlSet.start();
                    fProjectChecker.init(true);
                    fProjectChecker.run();
                }
                catch (Exception aE)
                {
                    // Any exception, including one from starting the control set, is reported
                    // against the panel instead of propagating.
                    ProjectExceptionHandler.handle(aE, getComponent());
                }
                finally
                {
                    // Released in finally, so awaitCheckCompletion returns even when the run
                    // fails.
                    fChecksRunLatch.countDown();
                }
            }
        });
    }

    /**
     * Picks the adapter configured in preferences for the sandbox root and routes its calls
     * through the given queue. It then broadcasts the adapter's events through the interactor's
     * status broadcaster.
     */
    private EventBroadcastingCMAdapter getCMAdapter(final CMQueue aCmQueue) throws ConfigurationManagementException
    {
        final InternalCMAdapter adapterForThisSandboxDir = new PrefBackedAdapterFactoryProvider()
                                                           .provide(fSandboxRoot)
                                                           .getAdapterForThisSandboxDir(fSandboxRoot,
                                                                                        fProjectCMInteractor);

        return new EventBroadcastingCMAdapter(new CMAdapterQueued(adapterForThisSandboxDir, aCmQueue),
                                              fProjectCMInteractor.getStatusBroadcaster());

    }

    public String getTitle()
    {
        return SlProjectResources.getString("canvas.projectChecker.title");
    }

    /**
     * Null until buildGUI has run, and set once the constructor returns.
     */
    public JComponent getComponent()
    {
        return fPanel.get();
    }

    /**
     * The cache and interactor are shut down on the executor, so dispose() does not block the
     * calling thread on them.
     */
    @Override public void dispose()
    {
        super.dispose();
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            @Override public void run()
            {
                fCmStatusCache.dispose();
                fProjectCMInteractor.getTerminator().terminate();
            }
        });
    }
}

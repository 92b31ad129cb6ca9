/*
 * Keeps project canvases in step with the project store. When a top-level project starts loading
 * it shows a loading child; when loading finishes it builds the project UI on the EDT and swaps it
 * in; when a project is removed or fails to load it closes that project's canvas. Canvases are
 * looked up in the singleton factory by the project root's absolute path. Each store callback
 * first checks isEnabled, and canvas changes are posted to the EDT with invokeLater.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactory;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiPostLoadActionProvider;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
import com.mathworks.widgets.desk.Desktop;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class CanvasProjectContainerListener extends AbstractProjectStoreListener {

    /**
     * Atomic, so setEnabled can swap the value and report the old one in a single step; it is only
     * one of the conditions isEnabled checks.
     */
    private AtomicBoolean fEnabled = new AtomicBoolean(true);

    private void show(final ProjectControlSet projectControlSet) {
        try {
            // The UI is built synchronously on the EDT, and an exception from it or from the later
            // steps lands in the catch below.
            final ProjectUI projectUI = ThreadUtils.callOnEDT(new Callable<ProjectUI>() {
                @Override
                public ProjectUI call() throws Exception {
                    return ProjectUI.newInstance(projectControlSet);
                }
            });

            // If the project has not started yet, the UI is held back until the entry-point runner
            // begins initializing.
            if (projectControlSet.isProjectStarted()) {
                showProjectUI(projectUI, projectControlSet);
            } else {
                showProjectUiOnProjectStart(projectUI, projectControlSet);
            }
        } catch (final Exception exception) {

            // On failure the error is reported against this project's canvas, and the canvas is
            // then emptied, both on the EDT.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ProjectCanvasController canvas = CanvasProjectContainerListener.getFor(projectControlSet);
                    ProjectExceptionHandler.handle(exception, canvas.getComponent());
                    canvas.clearChildren();
                }
            });

        }
    }

    private static ProjectCanvasController getFor(ProjectControlSet projectControlSet) {
        return getProjectCanvasFactory().provideFor(CanvasProjectContainerListener.generateContainerID(projectControlSet));
    }

    private void showProjectUiOnProjectStart(final ProjectUI projectUI, final ProjectControlSet projectControlSet) {

        final JobRunner entryPointRunner = projectControlSet.getEntryPointRunner();

        entryPointRunner.addListener(new AbstractJobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult>() {
            @Override
            public void initializing(EntryPointType entryPointType, Collection<EntryPointCommand> messages) {
                // The listener removes itself on the first initializing call, so the UI is shown
                // once even if the runner initializes again.
                entryPointRunner.removeListener(this);

                showProjectUI(projectUI, projectControlSet);

                projectUI.showStartupExceptions();
            }
        });
    }

    private static void showProjectUI(final ProjectUI projectUI, final ProjectControlSet projectControlSet) {

        //update the canvas on the EDT.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProjectCanvasController canvas = CanvasProjectContainerListener.getFor(projectControlSet);
                // clearChildren runs before setChild, so earlier children, such as the loading
                // child from showLoading, are cleared before the UI is added.
                canvas.clearChildren();
                canvas.setChild(projectUI);
            }
        });
    }


    private static void showLoading(final File root) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The canvas key is the root's absolute path, matching the key generateContainerID
                // derives, so the loading child and the project UI land on one canvas.
                getProjectCanvasFactory().provideFor(root.getAbsolutePath()).setChild(new ProjectLoadingCanvasChild());
            }
        });

        // Run the post-load action supplied by the OSGi extension.
        OsgiPostLoadActionProvider.getInstance().provideAction().run();
    }

    @Override
    public void topLevelProjectRemoved(final ProjectControlSet projectControlSet) {
        if (!isEnabled()) {
            return;
        }

        //Close the canvas on the EDT.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getProjectCanvasFactory().provideFor(generateContainerID(projectControlSet)).close();
            }
        });
    }

    private static String generateContainerID(ProjectControlSet projectControlSet) {
        // A null control set yields a null ID, which callers pass straight to the factory.
        if (projectControlSet == null) {
            return null;
        }

        return projectControlSet.getProjectManager().getProjectRoot().getAbsolutePath();
    }

    @Override
    public void addingTopLevelProject(File project) {
        if (!isEnabled()) {
            return;
        }

        showLoading(project);
    }

    @Override
    public void topLevelProjectAdded(LoadedProject loadedProject) {
        if (!isEnabled()) {
            return;
        }

        if (loadedProject != null) {
            show(loadedProject.getProjectControlSet());
        }
    }

    @Override
    public void failedToLoadTopLevelProject(LoadedProject loadedProject) {
        if (!isEnabled()) {
            return;
        }

        final String canvasID = loadedProject.getProjectRoot().getAbsolutePath();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProjectCanvasFactory factory = getProjectCanvasFactory();
                // The failed project's canvas is closed and then factory.show() is called, both on
                // the EDT.
                factory.provideFor(canvasID).close();
                factory.show();
            }
        });
    }

    private static ProjectCanvasFactory getProjectCanvasFactory() {
        return ProjectCanvasFactorySingleton.getInstance();
    }

    public boolean isEnabled() {
        Desktop desktop = MatlabDesktopServices.getDesktop();

        // All conditions must hold: the flag is set, the JVM is not headless, a desktop exists,
        // and that desktop either has a main frame or was requested at startup. A headless
        // session, for example, returns false even with the flag true.
        return fEnabled.get() && !GraphicsEnvironment.isHeadless() && desktop != null &&
                (desktop.hasMainFrame() || NativeMatlab.desktopRequestedAtStartup());
    }

    public boolean setEnabled(boolean enabled) {
        // Returns the previous flag value, not the new one.
        return fEnabled.getAndSet(enabled);
    }
}

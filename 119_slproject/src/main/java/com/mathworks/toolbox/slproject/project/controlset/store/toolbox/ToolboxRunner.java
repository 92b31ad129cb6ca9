/*
 * Connects one project to a ToolboxRegistry. setUp installs the project's referenced toolboxes and
 * tearDown uninstalls them. Until dispose is called, a project listener re-runs the install each
 * time the project's toolbox references change. Instances are created only through newInstance,
 * which registers that listener after construction; dispose unregisters it but uninstalls nothing.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.toolbox;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Disposable;

public class ToolboxRunner implements Disposable {
    private final ProjectManager fProjectManager;
    private final ToolboxRegistry fToolboxRegistry;

    private final AbstractProjectEventsListener fListener;

    private ToolboxRunner(final ProjectManager projectManager,
                          final ToolboxRegistry registry,
                          final ExceptionHandler handler) {
        fProjectManager = projectManager;
        fToolboxRegistry = registry;

        // Errors from the listener-driven install are passed to the supplied handler instead of
        // escaping the event callback.
        fListener = new AbstractProjectEventsListener() {
            @Override
            public void toolboxReferenceChanged() {
                try {
                    fToolboxRegistry.install(projectManager);
                } catch (ProjectException e) {
                    handler.handle(e);
                }
            }
        };
    }

    private void attachListener() {
        fProjectManager.addListener(fListener);
    }

    @Override
    public void dispose() {
        fProjectManager.removeListener(fListener);
    }

    /**
     * Unlike the listener path, setUp and tearDown let ProjectException reach the caller.
     */
    public void setUp() throws ProjectException {
        fToolboxRegistry.install(fProjectManager);
    }

    public void tearDown() throws ProjectException {
        fToolboxRegistry.uninstall(fProjectManager);
    }

    public static ToolboxRunner newInstance(final ProjectManager projectManager,
                                            final ToolboxRegistry registry,
                                            final ExceptionHandler handler) {
        final ToolboxRunner runner = new ToolboxRunner(projectManager, registry, handler);
        runner.attachListener();
        return runner;
    }
}

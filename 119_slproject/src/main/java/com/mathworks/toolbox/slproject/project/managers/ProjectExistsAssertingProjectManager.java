package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.concurrent.Callable;

/**
 * A {@link ProjectManagerDecorator project manager decorator} which asserts that the project exists.
 * <p/>
 * The check is performed by running {@link ProjectManager#load} on
 * the {@link #ProjectExistsAssertingProjectManager(ProjectManager) delegate project manager}.
 */
public class ProjectExistsAssertingProjectManager extends ProjectManagerRepetitiveDecorator {

    /**
     * Volatile so that a reset made by the listener or by refresh() is seen by threads running
     * operations. Concurrent callers may each run load() before the flag becomes true.
     */
    private volatile boolean fProjectLoadedChecked = false;
    private final ProjectManager fDelegateProjectManager;

    /**
     * @param delegate A project manager to decorate.
     */
    public ProjectExistsAssertingProjectManager(final ProjectManager delegate) {
        super(delegate);
        fDelegateProjectManager = delegate;
        // The listener is registered on the delegate and marked high priority, and it clears the
        // flag on a metadata change.
        delegate.addListener(new AbstractProjectEventsListener() {

            @Override
            public boolean isHighPriority() {
                return true;
            }

            @Override
            public void metadataChanged() {
                // The project metadata might have changed such that it's no longer a valid project.
                fProjectLoadedChecked = false;
            }
        });
    }

    @Override
    protected <T> T processCallable(final Callable<T> callable) throws ProjectException {
        // Runs before every repeated operation, but only calls load() while the flag is false.
        assertProjectExists(fDelegateProjectManager);
        try {
            return callable.call();
        } catch (final ProjectException e) {
            // ProjectException passes through unchanged. Any other exception from the callable is
            // wrapped in CoreProjectException.
            throw e;
        } catch (final Exception e) {
            throw new CoreProjectException(e);
        }
    }

    @Override
    public void refresh() throws ProjectException {
        // The flag is cleared before the delegate refreshes, so the next operation reloads the
        // project.
        fProjectLoadedChecked = false;
        super.refresh();
    }

    private void assertProjectExists(final ProjectManager manager) throws ProjectException {
        // This will execute only once if it succeeds.
        // A metadata change event or a refresh resets the flag to false in order to re-check the project at next operation.
        if (!fProjectLoadedChecked) {
            try {
                manager.load();
            } catch (final ProjectException e) {
                throw new CoreProjectException("project.existenceCheck.fail", manager.getProjectRoot(), e);
            }
            // The flag is only set after load() succeeds. A failed load leaves it false, so the
            // next operation checks again.
            fProjectLoadedChecked = true;
        }
    }
}

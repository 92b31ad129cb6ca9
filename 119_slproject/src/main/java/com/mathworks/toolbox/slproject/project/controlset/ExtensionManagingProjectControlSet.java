/*
 * Decorator that owns the project extensions. newInstance creates them from the OSGi-provided
 * factories, preStart starts them before the wrapped preStart, and stop stops them before the
 * wrapped stop. An extension that fails to be created, started or stopped is logged and skipped,
 * so only the wrapped set's ProjectException propagates. The list is cleared after stopping, so a
 * stopped instance reports no extensions.
 */
package com.mathworks.toolbox.slproject.project.controlset;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.CoreProjectExtensionFactory;
import com.mathworks.toolbox.slproject.project.extensions.OsgiProjectExtensionProvider;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtension;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtensionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtensionManagingProjectControlSet extends ProjectControlSetDecorator {
    /**
     * The copy-on-write list lets getExtensions and getExtension iterate while stopExtensions
     * clears it, without a ConcurrentModificationException.
     */
    private final Collection<ProjectExtension> fExtensions = new CopyOnWriteArrayList<ProjectExtension>();

    private ExtensionManagingProjectControlSet(ProjectControlSet base) {
        super(base);
    }

    /**
     * The constructor is private so that extensions are always created right after construction;
     * factories receive this decorator, not the wrapped base.
     */
    public static ExtensionManagingProjectControlSet newInstance(ProjectControlSet projectControlSet) {
        final ExtensionManagingProjectControlSet controlSet = new ExtensionManagingProjectControlSet(projectControlSet);
        controlSet.createExtensions();
        return controlSet;
    }

    @Override
    public void preStart() throws ProjectException {
        startExtensions();
        try {
            super.preStart();
        } catch (ProjectException e) {
            stopExtensions();
            throw e;
        }
    }

    @Override
    public void stop() throws ProjectException {
        stopExtensions();
        super.stop();
    }

    @Override
    public Collection<ProjectExtension> getExtensions() {
        // Returns a snapshot copy, so callers cannot change the owned list.
        return new ArrayList<ProjectExtension>(fExtensions);
    }

    @Override
    public <T extends ProjectExtension> T getExtension(Class<T> type) {
        // Returns the first match in creation order, or null when no extension has that type.
        for (ProjectExtension extension : fExtensions) {
            if (type.isInstance(extension)) {
                return type.cast(extension);
            }
        }

        return null;
    }

    private void createExtensions() {
        final ExceptionHandler exceptionHandler = new ExceptionHandler() {
            @Override
            public void handle(Exception e) {
                ProjectExceptionHandler.logException(e);
            }
        };

        for (ProjectExtensionFactory factory : OsgiProjectExtensionProvider.getInstance().getExtensionFactories()) {
            // Core extensions are always created, the others only for the top-level project
            final boolean enable = factory instanceof CoreProjectExtensionFactory || isTopLevel();

            if (enable) {
                try {
                    // A factory that throws is logged, and the remaining factories still run.
                    fExtensions.addAll(factory.create(this, exceptionHandler));
                } catch (Exception e) {
                    exceptionHandler.handle(e);
                }
            }
        }
    }

    private void startExtensions() {
        for (ProjectExtension extension : fExtensions) {
            try {
                extension.start();
            } catch (Exception e) {
                ProjectExceptionHandler.logException(e);
            }
        }
    }

    private void stopExtensions() {
        for (ProjectExtension extension : fExtensions) {
            try {
                extension.stop();
            } catch (Exception e) {
                ProjectExceptionHandler.logException(e);
            }
        }

        // Stopped extensions are dropped, so getExtensions returns an empty collection afterwards.
        fExtensions.clear();
    }
}

package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * ProjectManagerInjectableDecorator.
 * 
 * This decorator is to facilitate the dynamic loading/unloading of new ProjectManager
 * Layers. As Management of the underlying decorated {@link ProjectManager} can
 * now be managed via the {@link #inject(DecoratorFactory)} and {@link #remove()}
 * methods.
 *
 */
public class ProjectManagerInjectableDecorator extends ProjectManagerDecorator {
    /**
     * The fallback used after remove() has set the reference to null.
     */
    private final ProjectManager fDefaultDelegate;
    /**
     * An AtomicReference lets every forwarded call see the latest delegate across threads without
     * a lock; inject and remove hold this object's lock so they do not interleave.
     */
    private AtomicReference<ProjectManager> fProjectManagerAtomicReference;

    /**
     * Constructor.
     *
     * @param projectManager The default delegate
     */
    public ProjectManagerInjectableDecorator(ProjectManager projectManager) {
        // The base class gets the same manager, but all forwarding goes through the override
        // below.
        super(projectManager);
        fDefaultDelegate = projectManager;
        fProjectManagerAtomicReference = new AtomicReference<>(projectManager);
    }

    @Override
    protected ProjectManager getDelegateManager() {
        // The reference is read once into a local, so the null check and the return see the same
        // value even if remove() runs concurrently.
        final ProjectManager atomicProjectManagerInUse = fProjectManagerAtomicReference.get();
        return (atomicProjectManagerInUse == null) ? fDefaultDelegate : atomicProjectManagerInUse;
    }

    /**
     * Inject the decorator created by the {@link DecoratorFactory} to decorate a {@link ProjectManager}.
     *
     * @param factory A {@link DecoratorFactory} to generate the decorator
     */
    public synchronized void inject(DecoratorFactory factory) {
        // This wraps whatever is current, so injections stack: inject(A) then inject(B) makes
        // calls go B, then A, then the default.
        fProjectManagerAtomicReference.set(factory.decorate(getDelegateManager()));
    }

    /**
     * Removes the injected decorator. Afterwards calls are passed through to the default delegate.
     *
     * This should be used whenever the decorator is no longer needed to be used, so that the creator decorator
     * is cleared up.
     *
     * @return The {@link ProjectManager} that was in use before the removal
     */
    public synchronized ProjectManager remove() {
        // This drops every stacked injection at once, not just the latest. If nothing was injected
        // since construction or the last remove, it returns the default delegate itself.
        final ProjectManager previousProjectManager = fProjectManagerAtomicReference.getAndSet(null);
        return (previousProjectManager == null) ? fDefaultDelegate : previousProjectManager;
    }

    /**
     * Factory to generate a decorator to be inserted into the ProjectManager delegation hierarchy.
     *
     */
    public interface DecoratorFactory {
        /**
         * The returned decorator must wrap delegateManager, or calls will no longer reach the
         * default delegate.
         */
        ProjectManagerDecorator decorate(ProjectManager delegateManager);
    }
}

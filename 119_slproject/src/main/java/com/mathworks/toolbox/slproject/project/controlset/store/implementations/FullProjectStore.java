/*
 * Builds the complete project store as a chain of decorators around a basic in-memory store, using
 * the standard loader unless one is supplied.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.slproject.project.extensions.customization.StandardProjectControlSetLoader;

public class FullProjectStore extends ProjectStoreDecorator
{
    public FullProjectStore()
    {
        super(makeChain());
    }

    public FullProjectStore(ProjectControlSetLoader loader)
    {
        super(makeChain(loader));
    }

    private static ProjectStoreManager makeChain()
    {
        return makeChain(new StandardProjectControlSetLoader());
    }

    private static ProjectStoreManager makeChain(ProjectControlSetLoader loader)
    {
        // Calls enter at ProjectFileAwareProjectStore and pass inward layer by layer to
        // BasicInMemoryProjectStore. The same loader serves both HierarchicalProjectStore, for
        // referenced projects, and the in-memory store, for top-level ones; the event store sits
        // between lifecycle management and the hierarchy so LifeCycleManagingProjectStore can
        // reach its listeners, and debug printing is off.
        return new ProjectFileAwareProjectStore(
                new ReferenceChangeAwareProjectStore(
                        new SynchronizingProjectStore(
                                new SingleRootStore(
                                        new TopLevelProjectCachingProjectStore(
                                                new LifeCycleManagingProjectStore(
                                                        new EventBroadCastingProjectStore(
                                                                new HierarchicalProjectStore(
                                                                        new LoggingProjectStore(
                                                                                new BasicInMemoryProjectStore(loader, false)
                                                                        ), loader
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )
        );
    }
}

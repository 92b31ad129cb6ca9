/*
 * Combines the post-load actions of all PostLoadActionProvider implementations in the implementors
 * cache into one Runnable. provideAction collects each provider's action at call time, not when
 * the Runnable runs. The returned Runnable executes those actions one after another. Besides the
 * shared instance, the public constructor lets callers build further instances, each with its own
 * cache lookup.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.extensions.customization.PostLoadActionProvider;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.Collection;

public class OsgiPostLoadActionProvider implements PostLoadActionProvider {
    private static final PostLoadActionProvider INSTANCE = new OsgiPostLoadActionProvider();

    static public PostLoadActionProvider getInstance() {
        return INSTANCE;
    }

    private final Collection<PostLoadActionProvider> fProviders;

    public OsgiPostLoadActionProvider() {
        fProviders = ImplementorsCacheFactory.getInstance().getImplementors(PostLoadActionProvider.class);
    }

    @Override
    public Runnable provideAction() {
        final Collection<Runnable> actions = ListTransformer.transform(fProviders,
                new SafeTransformer<PostLoadActionProvider, Runnable>() {
                    @Override
                    public Runnable transform(PostLoadActionProvider item) {
                        return item.provideAction();
                    }
                });

        return new Runnable() {
            @Override
            public void run() {
                // Actions run in collected order on the calling thread; an exception from one
                // stops the remaining ones.
                for (final Runnable action : actions) {
                    action.run();
                }
            }
        };
    }
}

package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collection;

/**
 * A transforable provider that goes through all of the specified providers and selects the first of the valid transferables. If no valid transferable{@link #provide(Collection)} returns <code>null</code>
 *
 * @param <E>
 *            the type of exceptions thrown while getting the {@link Transferable}
 */
public class AugmentedHierarchicalNodeTransferableProvider<E extends Exception>
        implements HierarchicalNodeTransferableProvider<E>
{
    private final Collection<HierarchicalNodeTransferableProvider<E>> fProviders;

    @SafeVarargs
    public AugmentedHierarchicalNodeTransferableProvider(HierarchicalNodeTransferableProvider<E>... providers)
    {
        // The argument order is the priority order used by provide.
        fProviders = Arrays.asList(providers);
    }

    @Override
    public Transferable provide(Collection<HierarchicalNode<?, E>> selectedNodes)
    {
        // The first provider returning a non-null transferable wins, and later providers are never
        // called. If there are no providers, or all return null, the result is null.
        for (HierarchicalNodeTransferableProvider<E> provider : fProviders)
        {
            final Transferable transferable = provider.provide(selectedNodes);
            if (transferable != null)
            {
                return transferable;
            }
        }
        return null;
    }
}

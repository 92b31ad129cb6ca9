/*
 * Combines several transferable providers and asks them in the order passed. It returns the first
 * non-null Transferable, or null when none gives one or no providers were passed.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.drag;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collection;

public class AugmentedHierarchicalNodeTransferableProvider<E extends Exception> implements HierarchicalNodeTransferableProvider<E>{

    private final Collection<HierarchicalNodeTransferableProvider<E>> fProviders;

    public AugmentedHierarchicalNodeTransferableProvider(final HierarchicalNodeTransferableProvider<E>... providers) {
        // Arrays.asList gives a fixed-size list over the varargs array, so providers cannot be
        // added later.
        fProviders = Arrays.asList(providers);
    }

    public Transferable provide( Collection<HierarchicalNode<?,E>> nodes) {
        for(final HierarchicalNodeTransferableProvider<E> provider: fProviders){
            final Transferable transferable = provider.provide(nodes);
            if(transferable != null){
                return transferable;
            }
        }
        return null;
    }
}

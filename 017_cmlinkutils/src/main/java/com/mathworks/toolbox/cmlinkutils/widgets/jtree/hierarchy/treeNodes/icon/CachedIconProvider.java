/*
 * Wraps another IconProducer so tree rendering never waits for icon computation. convert returns a
 * cached icon, or the default icon on a miss while it queues the node. A task on the executor then
 * drains the queue, computes each icon through the delegate, stores it, and repaints the
 * component. The next convert call for that node then finds the real icon.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.Icon;

public class CachedIconProvider implements IconProducer
{
    /**
     * The cache is keyed by node and is safe for concurrent access, because the rendering thread
     * reads it while executor tasks write it.
     */
    private final Map<HierarchicalNode<? extends Unique, ? extends Exception>, Icon>             fCache;
    /**
     * Misses build up here between tasks, so one task may handle many nodes and later tasks may
     * find the queue empty.
     */
    private final BlockingQueue<HierarchicalNode<? extends Unique, ? extends Exception>> fIconRequests;
    private final IconProducer                                                                   fDelegate;
    private final Icon                                                                           fDefaultIcon;
    private final Component                                                                      fRefreshComponent;
    private final UpdateExecutor                                                                 fExecutor;

    public CachedIconProvider(IconProducer delegate, Icon defaultIcon, Component refreshComponent, Executor executor)
    {
        fCache = new ConcurrentHashMap<HierarchicalNode<? extends Unique, ? extends Exception>, Icon>();
        fIconRequests = new LinkedBlockingDeque<HierarchicalNode<? extends Unique, ? extends Exception>>();
        fDelegate = delegate;
        fDefaultIcon = defaultIcon;
        fRefreshComponent = refreshComponent;
        fExecutor = new UpdateExecutor(executor);
    }

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> source)
    {
        final Icon icon = fCache.get(source);
        if (icon == null)
        {
            // A node that misses again before its icon is stored is queued again.
            updateIcon(source);
            return fDefaultIcon;
        }
        else
        {
            return icon;
        }
    }

    private void updateIcon(HierarchicalNode<? extends Unique, ? extends Exception> node)
    {
        fIconRequests.add(node);
        fExecutor.execute(() ->
        {
            // Collecting into a HashSet means a node queued several times is computed once per
            // drain.
            final Collection<HierarchicalNode<? extends Unique, ? extends Exception>> nodes = new HashSet<HierarchicalNode<? extends Unique, ? extends Exception>>();
            fIconRequests.drainTo(nodes);
            for (final HierarchicalNode<? extends Unique, ? extends Exception> hierarchicalNode : nodes)
            {
                final Icon computed = fDelegate.convert(hierarchicalNode);
                // A null from the delegate is stored as the default icon, so the node counts as
                // cached and is not requested again.
                fCache.put(hierarchicalNode, computed == null ? fDefaultIcon : computed);
                // The repaint makes the renderer call convert again, which now hits the cache.
                fRefreshComponent.repaint();
            }
        });
    }
}

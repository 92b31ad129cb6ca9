/*
 * Merges into one context the expansion contexts that each configured expansion provider opens for
 * a single item. configureProviders runs at construction and on every "expansion-providers"
 * change. It keeps the contexts of providers still listed, opens and wires listeners into new
 * ones, and closes dropped ones. hasChildren is cached as a three-state flag, where null means
 * unknown. The flag is computed on demand from the contexts and cleared by a listener attached to
 * each of them. Other queries fan out to the current contexts under this object's monitor. close
 * tears down the contexts and the configuration listener.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.AsyncReceiverUtils;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * An implementation of {@link ExpansionContext} that simply presents a simple combined view
 * of several underlying supplied <code>ExpansionContext</code>s, one per {@link ExpansionProvider}.
 * Finds the list of providers via the {@link GroupingTableConfiguration}.
 */
final class CombinedExpansionContext<T>
    implements ExpansionContext<T>
{
    private final T fItem;
    private final GroupingTableConfiguration<T> fConfiguration;
    
    /**
     * Every listener here is also added to each underlying context, including contexts opened
     * later by configureProviders. fHasChildrenListener is always its first entry.
     */
    private final List<ExpansionChangeListener<T>> fListeners;
    private final PropertyChangeListener fConfigurationListener;
    private final ExpansionChangeListener<T> fHasChildrenListener;
    
    /**
     * Null means not yet computed. It is volatile because getChildrenAsynchronously reads it
     * outside the lock.
     */
    private volatile Boolean fHasChildren;
    /**
     * Null, rather than an empty map, when no provider yields a context; every reader checks for
     * null first.
     */
    private Map<ExpansionProvider<T>, ExpansionContext<T>> fProviderContexts;

    CombinedExpansionContext(T item, GroupingTableConfiguration<T> configuration)
    {
        fItem = item;
        fListeners = new LinkedList<>();
        fProviderContexts = null;
        fHasChildren = null;
        fConfiguration = configuration;
        fConfigurationListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                if (e.getPropertyName().equals( "expansion-providers" ))
                {
                    configureProviders();
                }
            }
        };
        
        // Attached to each underlying context, so any context's change clears the cached flag.
        // setHasChildren skips this listener, so its own updates are not cleared again at once.
        fHasChildrenListener = new ExpansionChangeListener<T>()
        {
            @Override
            public void hasChildrenChanged()
            {
                // When any underlying context's 'hasChildren' changes, we simply invalidate our own,
                // causing it to be re-calculated whenever asked next time...
                fHasChildren = null;
            }
            
            @Override
            public void childrenChanged(GroupingTableTransaction<T> t)
            {
                
            }
        };
        
        // We always need this listener...
        fListeners.add(fHasChildrenListener);
        
        fConfiguration.addPropertyChangeListener(fConfigurationListener);
        configureProviders();
    }

    /**
     * Synchronized, so rebuilding the map cannot interleave with the other synchronized methods.
     */
    private synchronized void configureProviders()
    {
        Collection<ExpansionProvider<T>> providers = fConfiguration.getExpansionProviders();
        
        Map<ExpansionProvider<T>, ExpansionContext<T>> newMap = new HashMap<>( 1 );
        boolean newProviderAddsChildren = false;
        for (ExpansionProvider<T> provider: providers)
        {
            // Contexts are matched by provider, so a provider that is still listed keeps its open
            // context and the listeners already added to it.
            ExpansionContext<T> context = (fProviderContexts == null) ? null : fProviderContexts.get( provider );
            if (context == null)
            {
                // If we don't already have one of these providers, then add it now.
                context = provider.openContext( fItem );
                
                // Newly created contexts must be told about who's listening...
                if (context != null)
                {
                    for (ExpansionChangeListener<T> listener: fListeners)
                    {
                        context.addListener( listener );
                    }
                    
                    // Whenever a new provider is added, we automatically 'haveChildren' if any of them do.
                    newProviderAddsChildren = (fHasChildren != null) && !fHasChildren && (newProviderAddsChildren || context.hasChildren()); 
                }
            }
            if (context != null)
            {
                newMap.put( provider, context );
            }
        }
        
        boolean closedSomeContexts = false;
        if (fProviderContexts != null)
        {
            for (ExpansionContext<T> oldContext: fProviderContexts.values())
            {
                // An old context missing from the new map belongs to a provider that is no longer
                // listed, so it is closed here.
                if (!newMap.containsValue( oldContext ))
                {
                    closedSomeContexts = true;
                    oldContext.close();
                }
            }
        }
        
        // An empty map is stored as null.
        fProviderContexts = (newMap.isEmpty()) ? null : newMap;
        if (newProviderAddsChildren)
        {
            setHasChildren( true );
        }
        else if (fHasChildren != null && fHasChildren && closedSomeContexts)
        {
            // The cache was true and some context was closed. The flag stays true if any remaining
            // context still has children; otherwise, including when no context remains, it becomes
            // false and listeners are notified.
            if (fProviderContexts != null)
            {
                for (ExpansionContext<T> context: fProviderContexts.values())
                {
                    if (context.hasChildren())
                    {
                        // It seems at least one is still alive: no further changes to make...
                        return;
                    }
                }
            }
            
            setHasChildren( false );
        }
    }
    
    @Override
    public T getItem()
    {
        return fItem;
    }

    @Override
    public synchronized T createChildPlaceholder()
    {
        if (fProviderContexts != null)
        {
            for (ExpansionContext<T> context: fProviderContexts.values())
            {
                // Returns on the first pass, so only the first context in the HashMap's iteration
                // order is asked. The result is null when there are no contexts.
                return context.createChildPlaceholder();
            }
        }
        
        return null;
    }

    
    /**
     * Locate the best (first, in order) external icon.
     * The first one wins, as far as whoever wants to display an icon is concerned.
     */
    @Override
    public synchronized Icon getOpenIcon(T item)
    {
        if (fProviderContexts != null)
        {
            // Contexts are tried in the map's iteration order; the first non-null icon is
            // returned.
            for (ExpansionContext<T> context: fProviderContexts.values())
            {
                Icon icon = context.getOpenIcon(item);
                if (icon != null)
                {
                    return icon;
                }
            }
        }
        return null;
    }
    
    private synchronized void setHasChildren(boolean value)
    {
        // Listeners hear only a real change or the first known value; setting the same value again
        // is silent.
        if (fHasChildren == null || fHasChildren != value)
        {
            fHasChildren = value;
            
            for (ExpansionChangeListener<T> listener: fListeners)
            {
                // Don't tell ourself...
                if (listener != fHasChildrenListener)
                {
                    listener.hasChildrenChanged();
                }
            }
        }
    }

    @Override
    public boolean hasChildren()
    {
        // The fast path returns the cached value. Otherwise the contexts are queried outside the
        // lock, so this monitor is not held while calling into them.
        synchronized (this)
        {
            if (fHasChildren != null)
            {
                return fHasChildren;
            }
        }
        
        for (;;)
        {
            Map<ExpansionProvider<T>, ExpansionContext<T>> contexts;
            synchronized (this)
            {
                // Only the reference is taken. configureProviders and close replace or null the
                // field rather than changing the map, so this snapshot stays whole.
                contexts = fProviderContexts;
            }
            
            boolean result = false;
            if (contexts != null)
            {
                for (ExpansionContext<T> context: contexts.values())
                {
                    if (context.hasChildren()) 
                    {
                        result = true;
                        break;
                    }
                }
            }
            
            synchronized (this)
            {
                // Another thread may have cached a value meanwhile, for example
                // setHasChildren(true) on an incoming child. That value wins over this result.
                if (fHasChildren != null)
                {
                    return fHasChildren;
                }
                else if (contexts == fProviderContexts)
                {
                    // The map has not changed since the snapshot, so the result is cached and
                    // listeners are notified.
                    setHasChildren( result );
                }
                else
                {
                    // Modified in the interim by a different thread.
                    // Go around again...
                    continue;
                }
                
                return result;
            }
        }
    }

    @Override
    public void getChildrenAsynchronously(AsyncReceiver<T> out)
    {
        // Holds every child seen across all contexts, so a child reported by two providers reaches
        // out only once.
        final Set<T> all = new HashSet<>();
        List<ParameterRunnable<AsyncReceiver<T>>> operations = new ArrayList<>();
        
        // Only the list of contexts is captured under the lock; the calls into them run after the
        // lock is released.
        synchronized (this)
        {
            if (fProviderContexts != null)
            {
                for (final ExpansionContext<T> context: fProviderContexts.values())
                {
                    operations.add( new ParameterRunnable<AsyncReceiver<T>>()
                    {
                        @Override
                        public void run(AsyncReceiver<T> receiver)
                        {
                            context.getChildrenAsynchronously( receiver );
                        }
                    } );
                }
            }
        }

        // Each context's fetch is passed to AsyncReceiverUtils.chainInvoke together with the
        // merging receiver below.
        AsyncReceiverUtils.chainInvoke( operations.iterator(), new AsyncReceiver<T>()
        {
            @Override
            public boolean receive(T x)
            {
                // We have our own 'hasChildren' tracking: if anybody has anything it's 'true',
                // and we don't know until we look...
                synchronized (all)
                {
                    // Guarded by the set's own monitor, not by this object's lock.
                    boolean added = all.add( x );
                    if (!added)
                    {
                        // A duplicate is dropped: true is returned without passing it to out.
                        return true;
                    }
                }
                // The first child seen marks the item as having children. The volatile read skips
                // setHasChildren once the flag is already true.
                if (fHasChildren == null || !fHasChildren)
                {
                    setHasChildren( true );
                }
                return out.receive( x );
            }

            @Override
            public void finished()
            {
                out.finished();
            }
        });
    }

    @Override
    public synchronized void addListener(ExpansionChangeListener<T> listener)
    {
        // Kept in the list as well, so contexts opened later by configureProviders also get this
        // listener.
        fListeners.add( listener );
        if (fProviderContexts != null)
        {
            for (ExpansionContext<T> context: fProviderContexts.values())
            {
                context.addListener( listener );
            }
        }
    }

    @Override
    public synchronized void removeListener(ExpansionChangeListener<T> listener)
    {
        fListeners.remove( listener );
        if (fProviderContexts != null)
        {
            for (ExpansionContext<T> context: fProviderContexts.values())
            {
                context.removeListener( listener );
            }
        }
    }

    @Override
    public synchronized void close()
    {
        if (fProviderContexts != null)
        {
            for (ExpansionContext<T> context: fProviderContexts.values())
            {
                context.close();
            }
        }
        
        // Clearing the list also drops fHasChildrenListener. Removing the configuration listener
        // stops later provider changes from opening new contexts.
        fListeners.clear();
        fProviderContexts = null;
        fConfiguration.removePropertyChangeListener( fConfigurationListener );
    }

    @Override
    public synchronized void refresh()
    {
        if (fProviderContexts != null)
        {
            for (ExpansionContext<T> context: fProviderContexts.values())
            {
                context.refresh();
            }
        }
    }

    @Override
    public synchronized String toString()
    {
        StringWriter result = new StringWriter();
        PrintWriter writer = new PrintWriter( result );
        
        // Example: item "a" with two contexts prints "{a}\t[c1] [c2] ".
        writer.print( "{" + fItem + "}\t" );
        if (fProviderContexts != null)
        {
            for (ExpansionContext<T> context: fProviderContexts.values())
            {
                writer.print( "[" + context + "] " );
            }
        }
        
        writer.close();
        return result.toString();
    }
    
}

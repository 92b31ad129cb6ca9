package com.mathworks.widgets.find;

import com.mathworks.mwswing.MJUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Registry of components that have find/replace capability built-in.
 * <p>
 * Components can be registered dynamically by key (String) and statically by a unique instance of a
 * <code>FindClientInterface</code>.
 */
public final class FindClientRegistry
{
    /**
     * Static registrations are keyed by the client instance itself, so registering the same client
     * again replaces its earlier entry instead of adding a second one.
     */
    private static final Map<FindClientInterface, RegisteredComponent> sStaticComponents =
        new HashMap<FindClientInterface,RegisteredComponent>();
    /**
     * Dynamic registrations are keyed by string, so one client can hold several entries under
     * different keys, and a repeated key replaces the earlier entry.
     */
    private static final Map<String, RegisteredComponent> sDynamicComponents =
        new HashMap<String, RegisteredComponent>();
    /**
     * Changed only on the event dispatch thread, like both maps, which is why the EDT-only readers
     * below take no locks.
     */
    private static final List<FindClientRegistryListener> sListeners =
        new ArrayList<FindClientRegistryListener>();

    private FindClientRegistry()
    {
    }

    /**
     * Registers a find client statically.
     *
     * @param client Non-null find/replace client.
     * @param lookins List of display names for the client to be associated with.
     * @param replaceAllowed True if the find view should show replace widgets.
     */
    public static void register( final FindClientInterface client, final String[] lookins,
                                 final boolean replaceAllowed )
    {
        // The client doubles as its own key.
        register( sStaticComponents, client, client, lookins, replaceAllowed, false );
    }

    /**
     * Registers a find client statically.
     *
     * @param client Non-null find/replace client.
     * @param lookins List of display names for the client to be associated with.
     * @param replaceAllowed True if the find view should show replace widgets.
     * @param limitSearchToSelection True if the find should start with look in limit search to selection checkbox set.
     */
     public static void register( final FindClientInterface client, final String[] lookins,
                                 final boolean replaceAllowed, final boolean limitSearchToSelection )
    {
        register( sStaticComponents, client, client, lookins, replaceAllowed, limitSearchToSelection );
    }

    /**
     * Registers a find client dynamically.
     *
     * @param key Component key.
     * @param client Non-null find/replace client.
     * @param lookins List of display names for the client to be associated with.
     * @param replaceAllowed True if the find view should show replace widgets.
     */
    public static void register( final String key, final FindClientInterface client,
                                 final String[] lookins, final boolean replaceAllowed )
    {
        register( sDynamicComponents, key, client, lookins, replaceAllowed, false );
    }

    /**
     * Registers a find client dynamically.
     *
     * @param key Component key.
     * @param client Non-null find/replace client.
     * @param lookins List of display names for the client to be associated with.
     * @param replaceAllowed True if the find view should show replace widgets.
     * @param limitSearchToSelection True if the find should start with look in limit search to selection checkbox set.
     */
    public static void register( final String key, final FindClientInterface client,
                                 final String[] lookins, final boolean replaceAllowed,
                                 final boolean limitSearchToSelection )
    {
        register( sDynamicComponents, key, client, lookins, replaceAllowed, limitSearchToSelection );
    }

    /**
     * Unregisters a dynamically registered find client.
     */
    public static void unregister( String key )
    {
        unregister( sDynamicComponents, key );
    }

    /**
     * Unregisters a statically registered find client.
     */
    public static void unregister( FindClientInterface client )
    {
        unregister( sStaticComponents, client );
    }

    /*
     * Unregisters all registered components.
     */
    static void clear()
    {
        clear( sStaticComponents );
        clear( sDynamicComponents );
    }

    /**
     * Adds a registry listener.
     */
    static void addListener( final FindClientRegistryListener listener )
    {
        MJUtilities.runOnEventDispatchThread(
            new Runnable()
            {
                public void run()
                {
                    sListeners.add( listener );
                }
            } );
    }

    /**
     * Removes a registry listener.
     */
    static void removeListener( final FindClientRegistryListener listener )
    {
        MJUtilities.runOnEventDispatchThread(
            new Runnable()
            {
                public void run()
                {
                    sListeners.remove( listener );
                }
            } );
    }

    /**
     * Every map change is handed to the event dispatch thread so that the EDT-only readers never
     * see a map that is halfway through a change.
     */
    private static <K> void register( final Map<K, RegisteredComponent> map, final K key,
                                      final FindClientInterface client, final String[] lookin,
                                      final boolean replaceAllowed,
                                      final boolean limitSearchToSelection )
    {
        MJUtilities.runOnEventDispatchThread(
            new Runnable()
            {
                public void run()
                {
                    RegisteredComponent component =
                        new RegisteredComponent( client, lookin, replaceAllowed,
                                                 limitSearchToSelection );
                    RegisteredComponent previous = map.put( key, component );
                    if( previous != null && previous.getClientInterface() != client )
                    {
                        // An empty list tells listeners that the replaced entry's look-ins are gone.
                        fireLookinsChanged( previous.getClientInterface(), new ArrayList<LookinItem>() );
                    }
                    // Listeners receive only this registration's look-ins. They are not merged
                    // with other entries that share the same client.
                    fireLookinsChanged( client, component.getLookins() );
                }
            } );
    }

    private static <K> void unregister( final Map<K, RegisteredComponent> map, final K key )
    {
        MJUtilities.runOnEventDispatchThread(
            new Runnable()
            {
                public void run()
                {
                    // Removing an unknown key does nothing and notifies no one.
                    RegisteredComponent component = map.remove( key );
                    if( component != null )
                    {
                        // An empty list tells listeners that this entry's look-ins are gone.
                        fireLookinsChanged( component.getClientInterface(), new ArrayList<LookinItem>() );
                    }
                }
            } );
    }

    private static <K> void clear( final Map<K, RegisteredComponent> map )
    {
        MJUtilities.runOnEventDispatchThread(
            new Runnable()
            {
                public void run() {
                    // Iterates over a copy of the key set because unregister removes entries from
                    // the same map while the loop runs.
                    for( K key : new ArrayList<K>( map.keySet() ) ) {
                        unregister( map, key );
                    }
                }
            } );
    }

    private static void fireLookinsChanged( final FindClientInterface client,
                                            final List<LookinItem> lookins )
    {
        MJUtilities.runOnEventDispatchThread(
            new Runnable()
            {
                public void run()
                {
                    // Sorts in place, so LookinItem must be Comparable. Callers always pass a
                    // fresh list, so no stored list is reordered.
                    Collections.sort( lookins );
                    // Iterates over a copy so a listener can add or remove listeners during
                    // notification without a ConcurrentModificationException.
                    for( FindClientRegistryListener listener : new ArrayList<FindClientRegistryListener>( sListeners ) )
                    {
                        // Each listener gets its own copy, so changes one listener makes are not
                        // seen by the others.
                        listener.lookinsChanged( client, new ArrayList<LookinItem>( lookins ) );
                    }
                }
            } );
    }

    /**
     * Obtains all the look ins as <code>LookInItem</code>s that this
     * <code>FindClientInterface</code> is associated with.
     *
     * Note: This method must be invoked in the EDT, so no locking for data integrity is needed and
     * the data structure is not synchronized.
     *
     * @param client Find/replace client.
     *
     * @return Look in item list.
     */
    static List<LookinItem> getLookins( FindClientInterface client )
    {
        // The check only runs when assertions are enabled.
        assert SwingUtilities.isEventDispatchThread();

        List<LookinItem> list = new ArrayList<LookinItem>();
        for( RegisteredComponent component : sStaticComponents.values() )
        {
            // Matches by identity, and both maps are searched because one client may be registered
            // both statically and dynamically. Unlike getAllLookins, the result is not sorted.
            if( component.getClientInterface() == client )
            {
                list.addAll( component.getLookins() );
            }
        }
        for( RegisteredComponent component : sDynamicComponents.values() )
        {
            if( component.getClientInterface() == client )
            {
                list.addAll( component.getLookins() );
            }
        }
        return list;
    }

    /**
     * Obtains all the look ins as <code>LookInItem</code>s.
     *
     * Note: This method must be invoked in the EDT, so no locking for data integrity is needed and
     * the data structure is not synchronized.
     *
     * @return Look in item list.
     */
    static List<LookinItem> getAllLookins()
    {
        assert SwingUtilities.isEventDispatchThread();

        List<LookinItem> list = new ArrayList<LookinItem>();
        for( RegisteredComponent component : sStaticComponents.values() )
        {
            list.addAll( component.getLookins() );
        }
        for( RegisteredComponent component : sDynamicComponents.values() )
        {
            list.addAll( component.getLookins() );
        }
        Collections.sort( list );
        return list;
    }

    private static class RegisteredComponent
    {
        private List<LookinItem> fLookins;
        private FindClientInterface fClient;

        RegisteredComponent( final FindClientInterface client, final String[] lookins,
                             final boolean replaceAllowed, final boolean limitSearchToSelection )
        {
            // With assertions disabled, a null array fails in the loop below instead. An empty
            // array gives a client with no look-ins.
            assert lookins != null;

            fClient = client;
            fLookins = new ArrayList<LookinItem>();
            for( String lookin : lookins )
            {
                // Every item shares the same client and flags.
                fLookins.add( new LookinItem( lookin, client, replaceAllowed, limitSearchToSelection));
            }
        }

        public FindClientInterface getClientInterface()
        {
            return fClient;
        }

        public List<LookinItem> getLookins()
        {
            // Returns a copy so callers, including the in-place sort in fireLookinsChanged, cannot
            // alter the stored list.
            return new ArrayList<LookinItem>( fLookins );
        }
    }
}

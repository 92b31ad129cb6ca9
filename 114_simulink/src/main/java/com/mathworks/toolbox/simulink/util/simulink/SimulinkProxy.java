/*
 * Keeps one proxy per key in a static table; each proxy stores the latest accepted result of an
 * asynchronous call and passes it to its observers. A caller gets a wrapper observer from
 * generateSimProxyCompletionObserver and hands it to the call, and the proxy records that
 * wrapper's acceptance parameter as current. A wrapper completing after a newer one was generated
 * is ignored unless its parameter is null or equal to the current one.
 */
package com.mathworks.toolbox.simulink.util.simulink;

import com.mathworks.jmi.CompletionObserver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keyed cache of proxies that store the latest result of an asynchronous
 * call and forward it to their registered completion observers.
 */

public final class SimulinkProxy
{
    /**
     * Shared by all callers; an entry stays until disposeSimulinkProxy removes its key.
     */
    private static Hashtable fSimulinkProxySet = new Hashtable();
    /**
     * Observers are notified in the order added, and one added twice is notified twice.
     */
    private Vector fCompletionObservers = new Vector( 2, 5 );
    private Object fDataRepository;
    private Object fResultAcceptanceParameter;

    private SimulinkProxy()
    {
        super();
    }

    /** Returns the proxy cached under key, creating it if absent. */
    public static SimulinkProxy getSimulinkProxy( Object key )
    {
        // Equal keys return the same proxy, so its observers and stored data are shared.
        SimulinkProxy simulinkProxy = ( SimulinkProxy )fSimulinkProxySet.get( key );
        if ( simulinkProxy == null )
        {
            simulinkProxy = new SimulinkProxy();
            fSimulinkProxySet.put( key, simulinkProxy );
        }
        return simulinkProxy;
    }

    /** Removes the proxy cached under key. */
    public static void disposeSimulinkProxy( Object key )
    {
        // An absent key is left alone.
        if ( ( SimulinkProxy )fSimulinkProxySet.get( key ) != null )
        {
            fSimulinkProxySet.remove( key );
        }
    }

    public void addCompletionObserver( CompletionObserver compObs )
    {
        fCompletionObservers.addElement( compObs );
    }

    public void removeCompletionObserver( CompletionObserver compObs )
    {
        fCompletionObservers.removeElement( compObs );
    }

    public void removeAllCompletionObservers()
    {
        fCompletionObservers.removeAllElements();
    }

    public CompletionObserver generateSimProxyCompletionObserver( Object resultAcceptanceParameter )
    {
        // Overwrites the parameter of any earlier wrapper, so from now on only wrappers with a
        // null or equal parameter get through.
        fResultAcceptanceParameter = resultAcceptanceParameter;
        return new SimulinkProxy.SimProxyCompletionObserver( resultAcceptanceParameter );
    }
    
    public Object getDataRepository()
    {
        return fDataRepository;
    }

    public void updateDataRepository( Object newData )
    {
        fDataRepository = newData;
    }

    private class SimProxyCompletionObserver implements CompletionObserver
    {
        private Object fLocalResultAcceptanceParameter = null;

        public SimProxyCompletionObserver( Object resultAcceptanceParameter )
        {
            super();
            fLocalResultAcceptanceParameter = resultAcceptanceParameter;
        }

        public synchronized void completed( int id,
                                            Object result )
        {
            // Only results matching the most recent acceptance parameter are forwarded
            if ( ( fLocalResultAcceptanceParameter == null ) ||
                 ( fLocalResultAcceptanceParameter.equals( fResultAcceptanceParameter ) ) )
            {
                Enumeration completionObserversList;
        
                completionObserversList = fCompletionObservers.elements();
    
                // Stored before the observers run, so getDataRepository already returns it inside
                // their callbacks.
                SimulinkProxy.this.updateDataRepository( result );
    
                while ( completionObserversList.hasMoreElements() )
                {
                    CompletionObserver compObs = ( CompletionObserver )completionObserversList.nextElement();
                    compObs.completed( id, result );
                }
            }
        }
     }
}
// local variables:
// java-continued-brace-offset: 0
// java-continued-statement-offset: 4
// java-brace-offset: 4
// java-brace-imaginary-offset: 0
// java-label-offset: -4
// java-offsets-indent: 55
// Local Variables:
// c-indent-level: 4
// c-brace-offset: 0
// c-continued-statement-offset: 4
// c-continued-brace-offset: 0
// indent-tabs-mode: nil
// tab-width: 4
// End:

package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;

import java.util.concurrent.Callable;

/**
 * Representation of a generic request.
 */
public abstract class Request<R extends RequestResponse> implements Callable<R>
{
    /**
     * Must not be null, because getHostName and execute dereference it.
     */
    private Host fHost;
    private ParameterMap fParameterMap;

    public Request( Host host )
    {
        fHost = host;
        // Each request owns its own map, and none is shared between requests.
        fParameterMap = new ParameterMap();
    }

    /**
     * Get the name of the host associated with this request.
     * Just calls "Host.getHostname()".
     * @return hostname for this request.
     */
    public String getHostName()
    {
        return fHost.getHostname();
    }

    /**
     * Get the host associated with this request.
     * @return host for this request.
     */
    public Host getHost()
    {
        return fHost;
    }

    /**
     * Get the ParameterMap associated with this request.
     * @return parameter map for this request.  Will not be null.
     */
    public ParameterMap getParameterMap()
    {
        return fParameterMap;
    }

    /**
     * Adds a value for a parameter to the master parameter map.
     */
    public <V> void addParameterValue( Parameter<V> pKey, V pValue )
    {
        assert pKey != null;
        fParameterMap.put( pKey, pValue );
    }

    /**
     * Adds a parameter map to the master parameter map.
     */
    public void addParameterMap( ParameterMap pM )
    {
        // A null map is ignored rather than treated as an error.
        if( pM == null ) {
            return;
        }
        fParameterMap.putAll( pM );
    }

    /**
     * Build the response for a request that failed with the given Throwable.
     */
    abstract public R failedToExecute( Throwable t );

    /**
     * Runs the command on this request's hostname with the accumulated parameters. The MDCS
     * hostname plays no part here.
     */
    protected final Future execute( Command command ) throws RemoteExecutionException
    {
        assert command != null;
        // A new remote Host is built on every call, from the plain hostname only.
        return RemoteExecutor.execute( command,
                                       new com.mathworks.toolbox.distcomp.remote.Host( getHostName() ),
                                       getParameterMap() );
    }
}

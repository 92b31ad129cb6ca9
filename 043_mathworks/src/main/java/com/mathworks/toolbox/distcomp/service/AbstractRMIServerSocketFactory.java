package com.mathworks.toolbox.distcomp.service;

import java.io.Serializable;
import java.rmi.server.RMIServerSocketFactory;
import java.util.UUID;

/**
 * Base server socket factory, the server-side match of AbstractRMIClientSocketFactory: factories
 * created in the same JVM compare equal, so that RMI exports objects through them on a shared port.
 * @see java.rmi.server.RMIServerSocketFactory
 */
abstract class AbstractRMIServerSocketFactory implements RMIServerSocketFactory, Serializable {

    private static final UUID JVM_ID = UUID.randomUUID( );

    private UUID fJVM_ID = JVM_ID;

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( ! ( o instanceof AbstractRMIServerSocketFactory ) ) {
            return false;
        }
        return fJVM_ID.equals( ( ( AbstractRMIServerSocketFactory )o ).fJVM_ID );
    }

    @Override
    public int hashCode( ) {
        return 37 * 17 + fJVM_ID.hashCode( );
    }
}

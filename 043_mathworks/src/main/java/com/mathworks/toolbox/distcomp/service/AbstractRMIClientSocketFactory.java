package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.util.UUID;

/**
 * Base client socket factory that delegates socket creation. Factories created
 * in the same JVM compare equal.
 * @see java.rmi.server.RMIClientSocketFactory
 */
abstract class AbstractRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {
    
    // The VM id. Clients will use this for equality.
    // This only needs to be static for the default value of fJVM_ID.
    private static final UUID JVM_ID = UUID.randomUUID( );
    
    // The JVM_ID variable is copied here to maintain equality across serialization.
    private UUID fJVM_ID = JVM_ID;
    
    /**
     * @see java.rmi.server.RMIClientSocketFactory
     */
    protected Socket createSocket( RMIClientSocketFactory toDelegateCreation, String host, int port ) throws IOException {
        return toDelegateCreation.createSocket( host, port );
    }

    @Override
    public boolean equals( Object o ) {
        if( o == null ) {
            return false;
        }
        if( o == this ) {
            return true;
        }
        if( ! ( o instanceof AbstractRMIClientSocketFactory ) ) {
            return false;
        }
        AbstractRMIClientSocketFactory rhs = ( AbstractRMIClientSocketFactory )o;
        return fJVM_ID.equals( rhs.fJVM_ID );
    }
    
    @Override
    public int hashCode( ) {
        int result = 17;
        result = 37 * result + fJVM_ID.hashCode( );
        return result;
    }

}

/*
 * Identifies a target machine by a required hostname and an optional MDCS hostname; it is
 * serializable and compares by value, so two Host objects with the same pair of names are equal
 * and hash alike.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import java.io.Serializable;

public final class Host implements Serializable
{
    private final String fHostname;
    private final String fMDCSHostname;

    public Host( String hostname, String mdcsHostname )
    {
        // Only the hostname is checked; a null MDCS hostname is allowed.
        if( hostname == null ) {
            throw new IllegalArgumentException( "Hostname must not be null" );
        }
        fHostname = hostname;
        fMDCSHostname = mdcsHostname;
    }

    public Host( String hostname )
    {
        this( hostname, null );
    }

    /**
     * Get the hostname for this host.
     * Will never be null.
     */
    public String getHostname()
    {
        return fHostname;
    }

    /**
     * Get the MDCS hostname for this host.  This can be null.
     */
    public String getMDCSHostname()
    {
        return fMDCSHostname;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) {
            return true;
        }
        if( !(o instanceof Host) ) {
            return false;
        }
        Host other = (Host) o;
        // Null MDCS hostnames match each other but never a non-null name.
        return fHostname.equals( other.fHostname ) &&
               (fMDCSHostname == null ?
                other.fMDCSHostname == null :
                fMDCSHostname.equals( other.fMDCSHostname ));
    }

    @Override
    public int hashCode()
    {
        // A null MDCS hostname contributes 0, so Host("a") and Host("a", null) hash alike,
        // matching equals.
        return fHostname.hashCode() ^ (fMDCSHostname == null ? 0 : fMDCSHostname.hashCode());
    }
}

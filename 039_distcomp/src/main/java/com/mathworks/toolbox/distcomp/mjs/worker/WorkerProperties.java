package com.mathworks.toolbox.distcomp.mjs.worker;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.jini.id.Uuid;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Client-visible Worker properties.  Static properties of a worker; dynamic properties go in 
 * {@link WorkerServiceInfo}.
 */
public final class WorkerProperties implements Serializable {

    /**
     * Changing this value makes instances serialized with the current value fail to deserialize.
     */
    private static final long serialVersionUID = 8063875651882899965L;

    /**
     * The Worker's Uuid.
     */
    private final Uuid fID;

    /**
     * The Worker's hostname.
     */
    private final String fHostName;

    /**
     * The Worker's Matlab type.
     */
    private final String fComputerMLType;

    /**
     * The Worker's name.
     */
    private final String fName;

    /**
     * The Worker's host addresses.
     */
    private final String[] fHostAddresses;

    /**
     * The Matlab releases that are compatible with this worker.
     */
    private final Set<String> fSupportedReleases;

    /**
     * Constructor.
     * 
     * @param workerID The unique ID of the worker.
     * @param hostName The name of the host on which the worker is running. 
     * @param computerMLType String representation of the computer architecture associated
     * with the host the worker is running on 
     * @param name The name of the worker.
     * @param hostAddresses All the addresses associated with the host the worker is running on.
     * @param supportedReleases All releases with which this worker is compatible.
     */
    public WorkerProperties( final Uuid workerID,
                             final String hostName,
                             final String computerMLType,
                             final String name,
                             final String [] hostAddresses,
                             final Set<String> supportedReleases ) {
        this.fID = workerID;
        this.fHostName = hostName;
        this.fComputerMLType = computerMLType;
        this.fName = name;
        // Defensive copies, so later changes to the caller's array or set do not reach this
        // object. A null array or set throws NullPointerException here.
        this.fHostAddresses = hostAddresses.clone();
        this.fSupportedReleases = new HashSet<String>( supportedReleases );
    }

    /**
     * Obtain the unique ID of the worker.
     * 
     * @return {@link Uuid} The Uuid of the worker.
     */
    public Uuid getID() {
        return this.fID;
    }

    /**
     * Obtain the worker's host name.
     * 
     * @return {@link String} The Worker's host name.
     */
    public String getHostName() {
        return this.fHostName;
    }

    /**
     * Obtain the worker's Matlab architecture.
     * 
     * @return {@link String} The worker's MATLAB architecture.
     */
    public String getComputerMLType() {
        return this.fComputerMLType;
    }

    /**
     * Obtain a human-friendly, descriptive name for the worker.
     * 
     * @return {@link String} The human-readable name of the worker.
     */
    public String getName() {
        return this.fName;
    }

    /**
     * Returns a copy of all the host addresses associated with the worker.
     * 
     * @return {@link String[]} the host addresses associated with the worker.
     */
    public String[] getAllHostAddresses() {
        // Returns a copy so callers cannot change the stored addresses, which would also change
        // equals and hashCode.
        return this.fHostAddresses.clone();
    }

    /**
     * Get all releases with which this worker is compatible. 
     * 
     * @return The releases with which the worker is compatible.
     */
    public Set<String> getSupportedReleases() {
        // Returns a copy for the same reason as getAllHostAddresses.
        return new HashSet<String>( this.fSupportedReleases );
    }

    /**
     * Gets a descriptive String of this WorkerProperties instance.
     * 
     * @return The string description of this WorkerProperties instance. This is guaranteed to be 
     * non-null and non-empty.
     * 
     * @see Object#toString()
     */
    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();

        builder.append( "WorkerProperties{" );
        builder.append( "fID=" );
        builder.append( fID );
        builder.append( ", fHostName='" );
        builder.append( fHostName );
        builder.append( '\'' );
        builder.append( ", fComputerMLType='" );
        builder.append( fComputerMLType );
        builder.append( '\'' );
        builder.append( ", fName='" );
        builder.append( fName );
        builder.append( '\'' );
        builder.append( ", fHostAddresses=" );
        // Arrays.asList prints the elements; appending the array itself would print only its type
        // and identity hash.
        builder.append( (fHostAddresses == null) ? null : Arrays.asList( fHostAddresses ) );
        builder.append( ", fSupportedReleases=" );
        builder.append( fSupportedReleases );
        builder.append( '}' );

        return builder.toString();
    }

    /**
     * Check whether the other object represents WorkerProperties that have the same values as this
     * WorkerProperties.
     *
     * @param o The other object to test for equality. It may be null.
     *
     * @return <code>true</code> iff o is a WorkerProperties whose properties all equal those of this one
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        // The class is final, so comparing classes rejects the same objects as instanceof would.
        if ( ( o == null ) || ( getClass() != o.getClass() ) ) {
            return false;
        }

        final WorkerProperties that = (WorkerProperties) o;

        // Assumes the type, host name, ID and name are non-null; a null one makes this throw
        // NullPointerException.
        if ( !fComputerMLType.equals( that.fComputerMLType ) ) {
            return false;
        }
        // Compares element by element in order, so the same addresses in a different order are
        // unequal.
        if ( !Arrays.equals( fHostAddresses, that.fHostAddresses ) ) {
            return false;
        }
        if ( !fHostName.equals( that.fHostName ) ) {
            return false;
        }
        if ( !fID.equals( that.fID ) ) {
            return false;
        }
        if ( !fSupportedReleases.equals( that.fSupportedReleases ) ) {
            return false;
        }
        if ( !fName.equals( that.fName ) ) {
            return false;
        }

        return true;
    }

    /**
     * Make HashCode for WorkerProperties
     * 
     * @return int The hashcode for this object.
     */
    @Override public int hashCode() {
        // Both numbers must be odd or HashCodeBuilder throws IllegalArgumentException. Every field
        // compared in equals must be hashed here.
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder( 23, 43 );

        hashCodeBuilder.append( fID );
        hashCodeBuilder.append( fHostName );
        hashCodeBuilder.append( fComputerMLType );
        hashCodeBuilder.append( fName );
        // HashCodeBuilder hashes array elements rather than array identity, matching the
        // Arrays.equals comparison in equals.
        hashCodeBuilder.append( fHostAddresses );
        hashCodeBuilder.append( fSupportedReleases );

        return hashCodeBuilder.toHashCode();
    }
}

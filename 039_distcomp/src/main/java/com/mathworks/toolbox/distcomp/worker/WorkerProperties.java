/*
 * Immutable, serializable record of a worker's identity: its id, host name, computer type, name
 * and host addresses. The address array is cloned both when it is stored and when it is returned,
 * so no caller can change the copy held here. equals and hashCode both use all five fields, so two
 * instances built from the same values act as the same map key.
 */
package com.mathworks.toolbox.distcomp.worker;

import java.io.Serializable;
import java.util.Arrays;

import net.jini.id.Uuid;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Data holder for properties dealing with the worker.
 */
public final class WorkerProperties implements Serializable {
    private final Uuid fID;
    private final String fHostName;
    private final String fComputerMLType;
    private final String fName;
    private final String [] fHostAddresses;


    public WorkerProperties( final Uuid ID,
                             final String hostName,
                             final String computercMLType,
                             final String name,
                             final String [] hostAddresses ) {
        fID = ID;
        fHostName = hostName;
        fComputerMLType = computercMLType;
        fName = name;
        // A null address array throws NullPointerException here, so every constructed instance
        // holds a non-null array.
        fHostAddresses = hostAddresses.clone();
    }

    public Uuid getID() {
        return fID;
    }

    public String getHostName() {
        return fHostName;
    }

    public String getComputerMLType() {
        return fComputerMLType;
    }

    public String getName() {
        return fName;
    }

    public String [] getAllHostAddresses() {
        return fHostAddresses.clone();
    }

    @Override
    public String toString() {
        return "WorkerProperties{" +
               "fID=" + fID +
               ", fHostName='" + fHostName + '\'' +
               ", fComputerMLType='" + fComputerMLType + '\'' +
               ", fName='" + fName + '\'' +
               ", fHostAddresses=" + (fHostAddresses == null ? null : Arrays.asList(fHostAddresses)) +
               '}';
    }

    @Override
    public boolean equals( Object o ) {
        if( this == o ) return true;
        // Only an object of exactly this class can be equal; a null or any other class falls
        // through to false.
        if( !( o == null || getClass() != o.getClass() ) ) {
            WorkerProperties that = (WorkerProperties)o;

            // The fields of this instance are dereferenced directly, so equals expects them to be
            // non-null.
            if( !fComputerMLType.equals( that.fComputerMLType ) ) return false;
            // Arrays.equals compares element by element in order, so the same addresses listed in
            // a different order are not equal.
            if( !Arrays.equals( fHostAddresses, that.fHostAddresses ) ) return false;
            if( !fHostName.equals( that.fHostName ) ) return false;
            if( !fID.equals( that.fID ) ) return false;
            if( !fName.equals( that.fName ) ) return false;

            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd seeds, here 23 and 43.
        final HashCodeBuilder result = new HashCodeBuilder( 23, 43 );

        result.append( fID );
        result.append( fHostName );
        result.append( fComputerMLType );
        result.append( fName );
        // The cast selects the array overload, which hashes the elements in order and so matches
        // the Arrays.equals check in equals.
        result.append( (Object[])fHostAddresses );
        return result.toHashCode();
    }
}

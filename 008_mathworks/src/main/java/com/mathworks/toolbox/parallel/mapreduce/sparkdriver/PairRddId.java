/*
 * Immutable, serializable wrapper for the numeric id of a pair RDD, comparable by value with other
 * PairRddId objects only.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import java.io.Serializable;

/**
 * The ID of an RDD that is a PairRDD.
 */
public final class PairRddId implements RddId, Serializable
{
    private static final long serialVersionUID = 1L;
    
    private final long fId;

    public PairRddId( long id )
    {
        fId = id;
    }

    @Override
    public long getId()
    {
        return fId;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        // Exact class comparison keeps a NonPairRddId with the same number from being equal.
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        PairRddId that = ( PairRddId ) o;
        return fId == that.fId;
    }

    @Override
    public int hashCode()
    {
        // Same fold as Long.hashCode; id 7 has a zero high half and hashes to 7.
        return ( int ) ( fId ^ ( fId >>> 32 ) );
    }

    @Override
    public String toString()
    {
        return "PairRddId{" +
            "fId=" + fId +
            '}';
    }
}

/*
 * Immutable, serializable wrapper for a numeric RDD id; it counts as equal only to another
 * NonPairRddId, so a PairRddId with the same number never matches.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import java.io.Serializable;

/**
 * The ID of an RDD that is not a PairRDD.
 */
public final class NonPairRddId implements RddId, Serializable
{
    private static final long serialVersionUID = 1L;

    private final long fId;

    public NonPairRddId( long id )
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
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        NonPairRddId that = ( NonPairRddId ) o;
        return fId == that.fId;
    }

    @Override
    public int hashCode()
    {
        // Folds the high 32 bits into the low ones, as Long.hashCode does: for id 0x100000001 the
        // halves 1 and 1 XOR to 0.
        return ( int ) ( fId ^ ( fId >>> 32 ) );
    }

    @Override
    public String toString()
    {
        return "MatlabRddId{" +
                "fId=" + fId +
                '}';
    }
}

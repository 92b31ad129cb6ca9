/*
 * Immutable, serializable identifier that wraps one non-null string; equality and hash code depend
 * only on that string, so two instances built from the same text act as the same map key.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import java.io.Serializable;

/**
 * The ID of a map-reduce execution.
 */
public final class ExecutionId implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private final String fId;

    public ExecutionId( String id )
    {
        // Checked only when assertions are enabled; a null id would make equals throw
        // NullPointerException.
        assert id != null;
        fId = id;
    }

    public String getId()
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
        ExecutionId that = ( ExecutionId ) o;
        return fId.equals( that.fId );
    }

    @Override
    public int hashCode()
    {
        return fId.hashCode();
    }

    @Override
    public String toString()
    {
        return "ExecutionId{" +
            "fId='" + fId + '\'' +
            '}';
    }
}

package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

/**
 * Interface for an RDD identifier.
 */
public interface RddId {
    /**
     * The client issues these from one counter whose first value is 1.
     */
    public long getId();
}

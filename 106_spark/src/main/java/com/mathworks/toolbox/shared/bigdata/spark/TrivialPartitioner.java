package com.mathworks.toolbox.shared.bigdata.spark;

import org.apache.spark.Partitioner;

/**
 * Places each Integer key in the partition whose index equals the key.
 */
public final class TrivialPartitioner extends Partitioner {
    private final int fNumPartitions;

    /**
     * Constructs a TrivialPartitioner. Assumes the output Pair RDD is
     * keyed by an Integer that corresponds to the value-returned
     * by this partitioner.
     * @param numPartitions
     *   The number of partitions required.
     */
    public TrivialPartitioner(final int numPartitions) {
        fNumPartitions = numPartitions;
    }

    @Override
    public int numPartitions() {
        return fNumPartitions;
    }

    @Override
    public int getPartition(Object key) {
        assert key instanceof Integer;
        // The key must be an Integer in [0, numPartitions). For example, key 3 goes to partition
        // 3.
        return (Integer) key;
    }
}

/*
 * Empty reply for a zip-partitions-to-pair request; it adds no fields beyond its base response
 * type.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

/**
 * Response type for {@link ZipPartitionsToPairRequest}.
 */
public final class ZipPartitionsToPairResponse extends SparkIntegDriverResponse {

    private static final long serialVersionUID = 1L;
}

/*
 * An empty reply to a ScheduleInitializeRequest; it holds no data beyond what
 * SparkIntegDriverResponse supplies.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverResponse;

/**
 * The response to a ScheduleInitializeRequest.
 */
public final class ScheduleInitializeResponse extends SparkIntegDriverResponse {

    private static final long serialVersionUID = 1L;

    public ScheduleInitializeResponse() {
    }
}

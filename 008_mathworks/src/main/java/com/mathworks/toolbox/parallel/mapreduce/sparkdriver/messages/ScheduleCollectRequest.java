/*
 * Asks the driver to schedule an action that gathers the data of a pair RDD, tagged with an
 * ExecutionId and a readable description. invoke passes the request to
 * SparkIntegDriverContext.scheduleCollect, and getResponseClass names ScheduleCollectResponse. The
 * input id, execution id and description start null, and the poll interval defaults to 1000
 * milliseconds.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages;

import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.AbstractSparkIntegDriverRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.ExecutionId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.PairRddId;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.SparkIntegDriverContext;

/**
 * Schedules an action to collect the data associated with the specified pair RDD.
 */
public final class ScheduleCollectRequest extends AbstractSparkIntegDriverRequest<ScheduleCollectResponse> {
    
    private static final long serialVersionUID = 2L;
    
    /** The id used to reference the pair RDD in the driver. */
    private PairRddId fInputId;
    /** The identifier of this execution. */
    private ExecutionId fExecutionId;
    
    /** A human-readable description for this request. */
    private String fDescription;
    
    /** The polling interval in milliseconds. */
    private long fPollDurationInMillis = 1000;
    
    public ScheduleCollectRequest() {
    }
    
    /**
     * The request does no scheduling itself; it only carries the input id, execution id,
     * description and poll interval to the context.
     */
    @Override
    public ScheduleCollectResponse invoke(final SparkIntegDriverContext context) {
        return context.scheduleCollect(this);
    }
    
    @Override
    public Class<ScheduleCollectResponse> getResponseClass() {
        return ScheduleCollectResponse.class;
    }

    public PairRddId getInputId() {
        return fInputId;
    }
    public void setInputId(final PairRddId id) {
        fInputId = id;
    }
    
    public ScheduleCollectRequest withInputId(final PairRddId id) {
        setInputId(id);
        return this;
    }

    public ExecutionId getExecutionId() {
        return fExecutionId;
    }
    public void setExecutionId(final ExecutionId id) {
        fExecutionId = id;
    }
    
    public ScheduleCollectRequest withExecutionId(final ExecutionId id) {
        setExecutionId(id);
        return this;
    }
    
    public String getDescription() {
        return fDescription;
    }
    public void setDescription(final String description) {
        fDescription = description;
    }
    
    public ScheduleCollectRequest withDescription(final String description) {
        setDescription(description);
        return this;
    }
    
    public long getPollDurationInMillis() {
        return fPollDurationInMillis;
    }
    /**
     * The duration is stored as given with no range check, so values such as 0 or -1 are kept
     * unchanged.
     */
    public void setPollDurationInMillis(final long duration) {
        fPollDurationInMillis = duration;
    }

    /**
     * Returns this instance, so all four values can be set in one chain, e.g. new
     * ScheduleCollectRequest().withInputId(id).withExecutionId(exec).withPollDurationInMillis(500).
     */
    public ScheduleCollectRequest withPollDurationInMillis(final long duration) {
        setPollDurationInMillis(duration);
        return this;
    }
}

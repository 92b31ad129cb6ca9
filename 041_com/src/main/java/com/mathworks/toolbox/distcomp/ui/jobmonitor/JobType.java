/*
 * Lists the job kinds the monitor can show and gives each one a default description. Each constant
 * holds a JobMonitorMessage subclass instance created when the enum is initialized, and
 * getDescription returns that message's localized text. JobStatusData chooses the constant:
 * UNKNOWN is the fallback for unmapped codes, and the batch and pool constants come from
 * getJobType's checks.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.resources.parallel.ui;

/**
 * Enum to store the different job types
 */
public enum JobType {
    /**
     * createFromWorkUnit uses this as the fallback for any numeric job type code not in its lookup
     * table.
     */
    UNKNOWN(new DefaultUnknownJobDescriptionMessage()),
    INDEPENDENT_JOB(new DefaultIndependentJobDescriptionMessage()),
    BATCH_JOB_ON_SCRIPT(new DefaultBatchScriptJobDescriptionMessage()),
    BATCH_JOB_ON_FUNCTION(new DefaultBatchFunctionJobDescriptionMessage()),
    COMMUNICATING_POOL_JOB(new DefaultPoolJobDescriptionMessage()),
    COMMUNICATING_SPMD_JOB(new DefaultCommunicatingJobDescriptionMessage()),
    CONCURRENT_JOB(new DefaultConcurrentJobDescriptionMessage()),
    /**
     * The two pool constants share the same message class, so they get the same default
     * description text. Only the constant itself tells the current interactive pool apart.
     */
    MATLABPOOL(new DefaultParpoolJobDescriptionMessage()),
    CURRENT_INTERACTIVE_MATLABPOOL(new DefaultParpoolJobDescriptionMessage());
    
    /**
     * This is set once per constant when the enum class is initialized and is never changed.
     */
    private final JobMonitorMessage fDefaultDescription;
    
    private JobType(final JobMonitorMessage defaultDescription) {
        fDefaultDescription = defaultDescription;
    }
    
    /**
     * Return the description without interactive context
     */
    String getDescription() {
        // The interactive distinction is made in JobStatusData.getJobType when it picks the
        // constant. This method only returns the text tied to the constant it is called on.
        return fDefaultDescription.getLocalizedMessage();
    }
    
    /**
     * Each nested class passes one fixed ui resource object to the JobMonitorMessage constructor.
     * This ties one description source to each enum constant.
     */
    private final static class DefaultIndependentJobDescriptionMessage extends JobMonitorMessage {
        DefaultIndependentJobDescriptionMessage() {
            super(new ui.DefaultIndependentJobDescription());
        }
    }
    
    private final static class DefaultCommunicatingJobDescriptionMessage extends JobMonitorMessage {
        DefaultCommunicatingJobDescriptionMessage() {
            super(new ui.DefaultCommunicatingJobDescription());
        }
    }
    
    private final static class DefaultPoolJobDescriptionMessage extends JobMonitorMessage {
        DefaultPoolJobDescriptionMessage() {
            super(new ui.DefaultPoolJobDescription());
        }
    }
    
    private final static class DefaultConcurrentJobDescriptionMessage extends JobMonitorMessage {
        DefaultConcurrentJobDescriptionMessage() {
            super(new ui.DefaultConcurrentJobDescription());
        }
    }
    
    private final static class DefaultParpoolJobDescriptionMessage extends JobMonitorMessage {
        DefaultParpoolJobDescriptionMessage() {
            super(new ui.DefaultParpoolJobDescription());
        }
    }

    private final static class DefaultBatchScriptJobDescriptionMessage extends JobMonitorMessage {
        DefaultBatchScriptJobDescriptionMessage() {
            super(new ui.DefaultBatchScriptJobDescription());
        }
    }

    private final static class DefaultBatchFunctionJobDescriptionMessage extends JobMonitorMessage {
        DefaultBatchFunctionJobDescriptionMessage() { super(new ui.DefaultBatchFunctionJobDescription());
        }
    }

    /**
     * This message backs UNKNOWN, so jobs with an unmapped type code show this default
     * description.
     */
    private static final class DefaultUnknownJobDescriptionMessage extends JobMonitorMessage {
        DefaultUnknownJobDescriptionMessage() {
            super(new ui.DefaultUnknownJobDescription());
        }
    }
}

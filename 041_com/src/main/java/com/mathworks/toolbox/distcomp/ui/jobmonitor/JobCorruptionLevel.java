package com.mathworks.toolbox.distcomp.ui.jobmonitor;

/**
 * What could not be read of a job whose stored data is damaged.
 */
public enum JobCorruptionLevel {
    CANNOT_PROVIDE_TYPE,
    CANNOT_PROVIDE_PROPERTIES,
    CANNOT_PROVIDE_ERRORED_TASK_INFORMATION,
    CANNOT_PROVIDE_DESCRIPTION;

    /** @return the key of the level's text in the job monitor's resources */
    public String getMessageKey() {
        return "JobCorruptionLevel." + name();
    }
}

package com.mathworks.toolbox.distcomp.configui.properties;

/**
 * Use this class when you need to define a config section.
 */
public enum ConfigSectionName {
    /**
     * setFocus is routed by these; JOB and PARALLELJOB share callback fields.
     */
    GENERAL,
    FINDRESOURCE,
    SCHEDULER,
    JOB,
    PARALLELJOB,
    TASK,
}

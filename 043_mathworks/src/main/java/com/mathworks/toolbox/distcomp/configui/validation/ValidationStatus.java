package com.mathworks.toolbox.distcomp.configui.validation;

import com.mathworks.toolbox.distcomp.configui.resources.ResourceReference;

/**
 * Represents the various statuses that a stage or an overall validation can be in.
 *
 */
public enum ValidationStatus
{
    /**
     * Only NOT_RUN and RUNNING are unconcluded. Every other status uses the no-argument
     * constructor and is concluded.
     */
    NOT_RUN (false),    //not yet run
    RUNNING (false),    //currently running
    FAILED,             //completed with failure
    SUCCEEDED,          //completed with success
    SKIPPED,            //did not run and won't run
    UNSUPPORTED,        //not supported within the configuration definition
    STOPPED,            //was stopped by the user
    ;

    private final boolean fConcluded;

    private ValidationStatus(boolean concluded)
    {
        fConcluded = concluded;
    }

    private ValidationStatus()
    {
        this(true);
    }

    /**
     * Gets the "pretty names" used for display for the current value.
     *
     * <p>Most modules should instead use getDescription.
     *
     * @return "pretty name" used for displaying the current value
     */
    public String getName()
    {
        // The key uses the constant name, e.g. "validation.status.name.SKIPPED". A missing key
        // makes getString throw MissingResourceException.
        return ResourceReference.sRes.getString("validation.status.name." + name());
    }

    /**
     * Gets the description for the current value.
     *
     * <p>This is more detailed than the name, and it is useful for status tags,etc.
     *
     * @return description for the current value
     */
    public String getDescription()
    {
        return ResourceReference.sRes.getString("validation.status.description." + name());
    }

    /**
     * Is this status concluded?
     *
     * <p>True iff validation may no longer change to the current status from a different status
     * without the configuration changing.
     *
     * @return true if this status is concluded
     */
    public boolean isConcluded()
    {
        return fConcluded;
    }
}

package com.mathworks.toolbox.distcomp.client;

/**
 * Defines constants relating to parpools and pmode.
 */
public final class ParpoolJobConstants
{
    /**
     * Represents the tag incorporated by parpool.
     */
    public static final String PARPOOL_JOB_TAG = "Created_by_parpool";

    /**
     * Represents the tag incorporated by pmode.
     */
    public static final String PMODE_JOB_TAG = "Created_by_pmode"; 
    
    /**
     * This class is not constructable.
     */
    private ParpoolJobConstants()
    {
    }

    /**
     * @param tag jobTag
     * @return true if the passed in value represents a parpool job.
     */
    public static boolean isParpoolJob( final String tag )
    {
        // Exact, case-sensitive match; a null tag throws NullPointerException rather than
        // returning false.
        return tag.equals(PARPOOL_JOB_TAG);
    }
    
    /**
     * @param tag jobTag
     * @return true if the passed in value represents a pmode job.
     */
    public static boolean isPmodeJob( final String tag )
    {
        // Same rule as isParpoolJob: case-sensitive, and tag must not be null.
        return tag.equals(PMODE_JOB_TAG);
    }
}

package com.mathworks.toolbox.distcomp.control;

/**
 * Enumeration of well-known MDCE services.
 */
public enum ServiceType
{
    /**
     * Each configName is the exact string the is* checks and getServiceType match. toString
     * returns it too, so renaming one changes both parsing and printed names.
     */
    JOBMANAGER("jobmanager"),
    LOOKUP("lookup"),
    PHOENIX("phoenix"),
    WORKER("worker");

    /**
     * Construct ServiceType with its MDCE-config identifier.
     * 
     * @param configName String identifier for the service type as used in the
     *        MDCE-config.
     */
    private ServiceType(String configName)
    {
        fConfigName = configName;
    }

    /**
     * Get the service type string defined in mdce_def file in centralized
     * configuration.  Used for creating log filenames and the like.
     * 
     * @return String identifier as used in the MDCE mdce_def file.
     */
    public String configName()
    {
        return fConfigName;
    }

    /**
     * Returns the config string, not the constant name, so valueOf(toString()) throws. Use
     * getServiceType to map back.
     */
    public String toString()
    {
        return fConfigName;
    }

    /**
     * Check if a given string is representing a job manager service.
     * 
     * @param serviceTypeString String identifying service.
     * @return True if service type is a job manager. False otherwise.
     */
    public static boolean isJobManager(String serviceTypeString)
    {
        // Case-sensitive match; a null argument returns false. The same holds for the other is*
        // checks.
        return (JOBMANAGER.configName().equals(serviceTypeString));
    }

    /**
     * Check if a given string is representing a lookup service.
     * 
     * @param serviceTypeString String identifying service.
     * @return True if service type is a lookup service. False otherwise.
     */
    public static boolean isLookup(String serviceTypeString)
    {
        return (LOOKUP.configName().equals(serviceTypeString));
    }

    /**
     * Check if a given string is representing a worker service.
     * 
     * @param serviceTypeString String identifying service.
     * @return True if service type is a worker. False otherwise.
     */
    public static boolean isWorker(String serviceTypeString)
    {
        return (WORKER.configName().equals(serviceTypeString));
    }

    /**
     * Check if a given string is representing a phoenix service.
     * 
     * @param serviceTypeString String identifying service.
     * @return True if service type is a phoenix. False otherwise.
     */
    public static boolean isPhoenix(String serviceTypeString)
    {
        return (PHOENIX.configName().equals(serviceTypeString));
    }

    /**
     * Convenience method to easily select one string or another depending on
     * the service type given.
     * 
     * Use this method when no separate value for phoenix is needed. Otherwise,
     * use getStringByServiceType(String,String,String,String,String,String).
     * 
     * @see ServiceType#getStringByServiceType(String, String, String, String, String, String)
     * 
     * @param serviceTypeString String identifying service.
     * @param jobManager String to return in the event service is a job manager.
     * @param lookup String to return in the event the service is a lookup
     *        service.
     * @param worker String to return in the event the service is a worker.
     * @param defaultReturn String to return if the service is anything other
     *        than a job manager, lookup service or worker service.
     * 
     * @return String value that depends on what service we're dealing with.
     */
    public static String getStringByServiceType(String serviceTypeString,
        String jobManager, String lookup, String worker, String defaultReturn)
    {
        // PHOENIX is not checked here, so "phoenix" yields defaultReturn.
        String valueToReturn = defaultReturn;

        if (isJobManager(serviceTypeString))
        {
            valueToReturn = jobManager;
        }
        else if (isLookup(serviceTypeString))
        {
            valueToReturn = lookup;
        }
        else if (isWorker(serviceTypeString))
        {
            valueToReturn = worker;
        }

        return valueToReturn;
    }
    
    /**
     * Static method to select value depending on service type with phoenix
     * str added.
     * 
     * @see ServiceType#getStringByServiceType(String, String, String, String, String)
     * 
     * @param serviceTypeString String identifying service.
     * @param jobManager String to return in the event service is a job manager.
     * @param lookup String to return in the event the service is a lookup service.
     * @param worker String to return in the event the service is a worker.
     * @param phoenix String to return in the event the service is a phoenix.
     * @param defaultReturn String to return if the service is any other one.
     * @return String value that depends on what service we're dealing with.
     */
    public static String getStringByServiceType(String serviceTypeString,
        String jobManager, String lookup, String worker, String phoenix, String defaultReturn)
    {
        String valueToReturn = defaultReturn;

        // Phoenix is checked first. All other strings fall through to the five-argument overload,
        // which gives defaultReturn for unknown or null input.
        if ( isPhoenix(serviceTypeString))
        {
            valueToReturn = phoenix;
        }
        else 
        {
            valueToReturn = getStringByServiceType(serviceTypeString, jobManager, lookup, worker, defaultReturn);
        }

        return valueToReturn;
    }

    /**
     * Method to return the ServiceType from a given serviceTypeString
     * 
     * @param serviceTypeString String identifying service.
     * @return the matching ServiceType, or null if there is none.
     */
    public static ServiceType getServiceType(String serviceTypeString)
    {
        // Null or unmatched strings return null, including a different case such as "Worker".
        ServiceType serviceType = null;

        if (isJobManager(serviceTypeString))
        {
            serviceType = JOBMANAGER;
        }
        else if (isLookup(serviceTypeString))
        {
            serviceType = LOOKUP;
        }
        else if (isWorker(serviceTypeString))
        {
            serviceType = WORKER;
        }
        else if ( isPhoenix(serviceTypeString)) 
        {
            serviceType = PHOENIX;
        }
        return serviceType;
    }

    // Instance members --------------------------------------------------

    /**
     * String identifier for the service type used in the MDCE-configuration.
     */
    private final String fConfigName;
}

package com.mathworks.toolbox.parallel.hadoop;

import java.util.Arrays;
import java.util.List;

/**
 * This class provides utilities to check if we have a MDCE_DEBUG environment variable set.
 */
public final class JobUtils {

    /**
     * List of the environment variables that turn on debugging.
     */
    private static final List<String> DEBUG_ENVIRONMENT_VARIABLES = Arrays.asList("PARALLEL_SERVER_DEBUG" , "MDCE_DEBUG");

    /**
     * The value written to DEBUG_ENVIRONMENT_VARIABLE if debugging is turned off.
     */
    private static final String DEBUG_FALSE_VALUE = "false";

    /**
     * returns true if the mMdceDebug environment flag is set to true.
     *
     * @return Returns true if the mMdceDebug environment flag is set to true.
     */
    public static boolean isMdceDebug() {

        // Either variable turns debugging on. Any value other than exactly "false", including
        // empty or "FALSE", counts as on.
        for (String debug : DEBUG_ENVIRONMENT_VARIABLES) {
            final String value = System.getenv(debug);
            if (value != null && !value.equals(DEBUG_FALSE_VALUE)) {
                // Environment variable exists and is set to a non-false value.
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this platform is windows.
     * @return True if this platform is windows.
     */
    public static boolean isWindowsPlatform() {
        // Case-sensitive prefix test on os.name, unlike the lowercase contains test in
        // ClasspathManager.
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * Throw exception if this platform is windows
     */
    public static void throwIfWindowsPlatform() {
        if (isWindowsPlatform()) {
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskWindowsUnsupported");
        }
    }

    /**
     * Prevents this class from being instantiated.
     */
    private JobUtils() { }
}

package com.mathworks.toolbox.distcomp.util;

public class ActivationConstants {
    // Sleep for a total of no more than 1 minute
    public final static int LARGE_MAX_TIME = 60000;
    // Sleep for 5 seconds, then try again
    public final static int LARGE_SLEEP_TIME = 5000;
    // Sleep for a total of no more than 10 seconds
    public final static int SMALL_MAX_TIME = 10000;
    // Sleep for 2 seconds, then try again
    public final static int SMALL_SLEEP_TIME = 2000;
}

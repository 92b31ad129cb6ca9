/*
 * Holds timeout, sleep and wait durations as public static fields in a class that cannot be
 * instantiated. Each name's suffix gives its unit: MILLIS for milliseconds, SECS for seconds.
 */
package com.mathworks.toolbox.distcomp.admincenter;

public final class TimeOutConstants
{
    public static long RUNNABLE_TEST_TIMEOUT_MILLIS = 1000L;
    
    public static long CHECK_SERVICES_TIMEOUT_MILLIS = 20000L;
    
    public static int CLEANUPTEST_TIMEOUT_MILLIS = 3000;
    
    public static long CONNECT_TO_SERVERSOCKET_TIMEOUT_MILLIS = 10000L;
    
    public static int OPEN_SERVERSOCKET_TIMEOUT_MILLIS = 10000;
    
    public static long PING_TO_SERVERSOCKET_HOST_TIMEOUT_MILLIS = 2000L;
    
    public static int PING_TO_SERVERSOCKET_HOST_TIMEOUT_FOR_PING_MILLIS = 1100;
    
    public static long RESOLVE_HOSTNAME_TIMEOUT_MILLIS = 10000L;
    
    public static long RESOLVE_IP_TO_HOSTNAME_TIMEOUT_MILLIS = 10000L;

    public static int CONNECT_TO_SERVERSOCKET_TEST_CLIENTSOCKET_TIMEOUT_MILLIS = 2000;
    
    /**
     * 6000 ms equals six of the 1000 ms sleep intervals declared below.
     */
    public static int CONNECT_TO_SERVERSOCKET_TEST_MAX_TIME_MILLIS = 6000;
    
    public static int CONNECT_TO_SERVERSOCKET_TEST_SLEEP_TIME_MILLIS = 1000;
    
    public static int OPEN_SERVERSOCKET_SERVERSOCKET_TIMEOUT_MILLIS = 2000;

    public static int OPEN_SERVERSOCKET_CLIENTSOCKET_TIMEOUT_MILLIS = 2000;

    /**
     * 90 seconds, in seconds unlike the millisecond fields around it, that is 90000 ms.
     */
    public static int CLOSURE_TASK_TIMEOUT_SECS = 90;
    
    public static int JOB_RUNNER_WAIT_FOR_COMPLETION_THREAD_SLEEP_MILLIS = 1000;
    
    public static int SERVICE_MANAGER_TASK_TIMEOUT_SECS = 90;
    
    public static int SERVICE_MANAGER_THREAD_KEEP_ALIVE_MILLIS = 500;
    
    public static int OPEN_SERVERSOCKET_RUN_THREAD_WAIT_MILLIS = 100;
    
    public static int OPEN_SERVERSOCKET_CLEANUP_THREAD_WAIT_MILLIS = 1000;
    
    /**
     * 12000 ms, that is 12 seconds.
     */
    public static int UPDATE_CAVEAT_DELAY_MILLIS = 12000;
    
    /**
     * 180000 ms is three minutes, the longest duration declared here.
     */
    public static long WATCHDOG_TIMEOUT_MILLIS = 180000L;
    
    public static int WATCHDOG_RUN_THREAD_SLEEP_MILLIS = 500;
    
    // private constructor prevent instantiation
    private TimeOutConstants() {}
}

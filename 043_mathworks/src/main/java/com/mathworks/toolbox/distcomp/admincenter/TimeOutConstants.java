package com.mathworks.toolbox.distcomp.admincenter;

/**
 * A class to hold all of the time out values for Admin Center.  Note that these
 * are static values only and should not be changed at runtime (either
 * explicitly or through the invocation of a global method).
 */
public final class TimeOutConstants {

	/**
	 * Private constructor: the class only holds static values and is never instantiated.
	 */
	private TimeOutConstants() { }
	
    /**
     * Names ending in _SECS are in seconds; all other values here are in milliseconds.
     */
    public static int CLOSURE_TASK_TIMEOUT_SECS = 90;
    
    /**
     * How often the job runner wakes up to check whether its work has completed.
     */
    public static int JOB_RUNNER_WAIT_FOR_COMPLETION_THREAD_SLEEP_MILLIS = 1000; 
    
    public static int SERVICE_MANAGER_TASK_TIMEOUT_SECS = 90; 
    public static int SERVICE_MANAGER_THREAD_KEEP_ALIVE_MILLIS= 500;
    
    public static int CLEANUPTEST_TIMEOUT_MILLIS = 3000;
    
    public static long WATCHDOG_TIMEOUT_MILLIS = 180000; // 3 minutes
    /**
     * check the status of the Runnable every 0.5 second
     */
    public static int WATCHDOG_RUN_THREAD_SLEEP_MILLIS = 500;
    
    public static final long CHECK_SERVICES_TEST_TIMEOUT_MILLIS = 20000;

    // used for "Connect to Serversocket" test
    public static long CONNECT_TO_SERVERSOCKET_TEST_TIMEOUT_MILLIS = 10000;
    /**
     * The 2000 ms client socket timeout fits three times into the 6000 ms maximum, and both lie
     * within the 10000 ms overall test limit.
     */
    public static int CONNECT_TO_SERVERSOCKET_TEST_CLIENTSOCKET_TIMEOUT_MILLIS = 2000;
    public static int CONNECT_TO_SERVERSOCKET_TEST_MAX_TIME_MILLIS = 6000;
    public static int CONNECT_TO_SERVERSOCKET_TEST_SLEEP_TIME_MILLIS = 1000;
    
    // used for "Open Serversocket" test
    public static int OPEN_SERVERSOCKET_TEST_SERVERSOCKET_TIMEOUT_MILLIS = 2000;
    public static int OPEN_SERVERSOCKET_TEST_CLIENTSOCKET_TIMEOUT_MILLIS = 2000;
    public static int OPEN_SERVERSOCKET_TEST_THREAD_CLOSE_TIMEOUT_MILLIS = 1000;
    public static int OPEN_SERVERSOCKET_TEST_RUN_TIMEOUT_MILLIS = 100;

    // used for "Ping to Serversocket Host" test
    public static long PING_TO_SERVERSOCKET_HOST_TIMEOUT_MILLIS = 2000;
    /**
     * At 1100 ms this stays 900 ms under the 2000 ms overall ping limit above.
     */
    public static int PING_TO_SERVERSOCKET_HOST_TIMEOUT_FOR_PING_MILLIS = 1100;
    
    public static long RESOLVE_HOSTNAME_TIMEOUT_MILLIS = 10000;

    public static long RESOLVE_IP_TO_HOSTNAME_TIMEOUT_MILLIS = 10000;
    
    public static long RUNNABLE_TEST_TIMEOUT_MILLIS = 1000;
    
    // Delay before updating the caveat
    public static int UPDATE_CAVEAT_DELAY_MILLIS = 12000;
    
}

package com.mathworks.toolbox.difflink.util;

import com.mathworks.comparisons.log.FileOutputLoggerFactory;
import com.mathworks.comparisons.log.IgnoreLoggerFactory;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;

import java.io.File;
import java.net.InetAddress;
import java.util.UUID;
import java.util.logging.Level;

/**
 * A utility functionality that provides most of the value that is shared by DiffLink components
 */
public class APIUtil {
	/**
	 * Path for requesting/transmitting LinkStatus Data
	 */
	public static final String LINK_STATUS_PATH = "/linkStatus";

    /**
	 * Path for requesting/transmitting Comparison Status
	 */
	public static final String COMPARISON_STATUS_PATH = "/comparisonStatus";
	
	/**
	 * Path for invoking Diff operations
	 */
	public static final String DIFF_PATH = "/mlDiff";
	
	/**
	 * Path for invoking Merge operations
	 */
	public static final String MERGE_PATH = "/mlMerge";
	
	/**
	 * Path for polling to check that we can respond to incoming HTTP requests
	 * If enabled by the ADD_POLL_THEN_QUIT_FOR_TEST_ENV_VAR, then the command also causes the VM to quit
	 * if it has not been polled once more than a certain amount of time after the first poll
	 */
	public static final String POLL_THEN_QUIT_FOR_TEST_PATH = "/pollThenQuitForTest";

	/**
	 * The HTTP Get Request submethod as specified in the HTTP standard documentation 1.1 
	 */
	public static final String HTTP_GET = "GET";
	
	/**
	 * The HTTP Post Request submethod as specified in the HTTP standard documentation 1.1 
	 */
	public static final String HTTP_POST = "POST";

	/**
	 * The base address of the Diff-Link application servers (e.g .127.0.0.1 for most environments)
	 */
	public static final InetAddress SERVER_BASE_ADDRESS = InetAddress.getLoopbackAddress();
	
	// The start port, the skip size of ports to try and the number of ports to try involved in searching for available ports
	private static final int SKIP_SEARCH_START_PORT = 55000;
	/**
	 * With these values the strategy yields 55000, 55100, and so on up to 56900: twenty ports, 100
	 * apart.
	 */
	private static final int SKIP_SEARCH_SKIP_SIZE = 100;
	private static final int SKIP_SEARCH_NUM_TRIES = 20;
	/**
	 * Defines that ports that should be searched for availability in ascending order 
	 * based on skip search parameters stated above. Used to find available ports for the current
	 * Java process to handle the HTTP server.
	 */
	public static final Iterable<Integer> PORT_SEARCH_STRATEGY = new SkipPortSearch(SKIP_SEARCH_START_PORT,
																    SKIP_SEARCH_SKIP_SIZE,
																    SKIP_SEARCH_NUM_TRIES);

	/**
	 * The major version number of the current API, changes only when compatibility of the API changes
	 * This should always match for a server for a client to communicate successfully
	 */
	public static final Integer MAJOR_VERSION = 1;

	/**
	 * The minor version number of the current API, changes only when new capabilities are added to the API
	 * The API is backwards compatible as long as the MAJOR_VERSION matches
	 */
	public static final Integer MINOR_VERSION = 0;

	/**
	 * Name of the environment variable holding the instance identifier
	 */
	public static final String INSTANCE_ID_ENVIRONMENT_VARIABLE = "DIFF_LINK_INSTANCE_ID";
	/**
	 * The unique identifier for the current MATLAB if it is running, otherwise, a random identifier for this Java instance
	 */
	public static final String MATLAB_INSTANCE_ID = getMatlabInstanceId();
	
	/**
	 * Runs once during class initialisation, so the identifier is fixed for the life of the JVM.
	 * An empty variable counts as unset. Without the variable, each JVM draws its own random UUID,
	 * so separate processes get different identifiers.
	 */
	private static String getMatlabInstanceId() {
		String id = System.getenv(INSTANCE_ID_ENVIRONMENT_VARIABLE);
		if (id == null || id.isEmpty()) {
			id = UUID.randomUUID().toString();
		}

		return id;
	}

	/**
	 * Name of the environment variable that if set as {@value} to autostart or any other value to override the autostart override
	 */
	public static final String AUTO_START_OVERRIDE = "DIFF_LINK_AUTOSTART_OVERRIDE";
	
	/**
	 * Name of the environment variable that determines whether to enable the /pollThenQuitForTest path
	 */
	public static final String ADD_POLL_THEN_QUIT_FOR_TEST_ENV_VAR = "ADD_POLL_THEN_QUIT_FOR_TEST";

	// Static use only
	private APIUtil() {}
	
	/**
	 * Returns the file logger that would be used when invoked by the current tool context
	 * @param loggerName The name of the logger
	 * @return the file logger according to the conditions specified above, and if one cannot
	 * 			be made, an Ignore logger is returned
	 */
	public static Logger getFileOutputLogger(String loggerName) {
		// A null or empty temp directory falls back to a logger that discards messages instead of
		// writing files. Level.ALL means the file logger records every level.
		String pathForLog = ComparisonsTempDirManager.getTempDir();
		Logger logger;
		if (pathForLog != null && !pathForLog.isEmpty()) {
			logger = (new FileOutputLoggerFactory(loggerName)).create(Level.ALL, new File(pathForLog));
		} else {
			logger = (new IgnoreLoggerFactory()).create(Level.ALL, null);
		}
		return logger;
	}

	/**
	 * Returns the user name of the current session
	 * @return The user name as a string
	 */
	public static String getUser() {
		// Never returns null: a missing property becomes an empty string, and surrounding
		// whitespace is trimmed.
		String user = System.getProperty("user.name");
		if (user == null) {
			user = "";
		}
		user = user.trim();
		return user;
	}

	/**
	 * Returns the display variable of the current process 
	 * @return the display variable as a string
	 */
	public static String getDisplay() {
		// DISPLAY is commonly unset, for example on Windows, and then the empty string is
		// returned. The value is trimmed the same way as in getUser.
		String display = System.getenv("DISPLAY");
		if (display == null) {
			display = "";
		}
		display = display.trim();
		return display;
	}
}

package com.mathworks.toolbox.parallel.hadoop;

import java.io.File;

import org.apache.hadoop.conf.Configuration;

/**
 * Container for Configuration reading specific to MATLAB tools.
 */
public final class MatlabConfiguration {
    /**
     * Wraps the Hadoop Configuration as given. Every getter reads it on each call, so later
     * changes to that Configuration show through here.
     */
    private Configuration fConfiguration;

    /**
     * Construct for the Configuration object.
     *
     * @param configuration the configuration object.
     */
    public MatlabConfiguration(final Configuration configuration) {
        // The assert only runs with assertions enabled. Otherwise a null is stored, and the first
        // getter call throws NullPointerException.
        assert configuration != null;
        fConfiguration = configuration;
    }

    /**
     * Get the full Configuration object.
     *
     * @return the Configuration object.
     */
    public Configuration toConfiguration() {
        return fConfiguration;
    }

    /**
     * The Configure, Mapper and Reducer entries each hold a function name. When the property is
     * unset, the built-in default name is returned.
     */
    private static final String CONFIGUREFUNCTION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ConfigureFunctionOverride"; //$NON-NLS-1$
    private static final String CONFIGUREFUNCTION_DEFAULT_VALUE = "parallel.internal.hadoop.evaluateConfigure"; //$NON-NLS-1$
    /**
     * Gets the name of the function to run in the Configure task.
     *
     * @return name of Configure task function.
     */
    public String getConfigureFunction() {
        return fConfiguration.get(CONFIGUREFUNCTION_PROPERTY_NAME,
                                  CONFIGUREFUNCTION_DEFAULT_VALUE);
    }

    private static final String MAPPERFUNCTION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MapperFunctionOverride"; //$NON-NLS-1$
    private static final String MAPPERFUNCTION_DEFAULT_VALUE = "parallel.internal.hadoop.evaluateMapTask"; //$NON-NLS-1$
    /**
     * Gets the name of the function to run in the Map task.
     *
     * @return name of Mapper function.
     */
    public String getMapperFunction() {
        return fConfiguration.get(MAPPERFUNCTION_PROPERTY_NAME,
                                  MAPPERFUNCTION_DEFAULT_VALUE);
    }


    private static final String REDUCERFUNCTION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ReducerFunctionOverride"; //$NON-NLS-1$
    private static final String REDUCERFUNCTION_DEFAULT_VALUE = "parallel.internal.hadoop.evaluateReduceTask"; //$NON-NLS-1$
    /**
     * Gets the name of the function to run in the Reduce task.
     *
     * @return name of Reducer function.
     */
    public String getReducerFunction() {
        return fConfiguration.get(REDUCERFUNCTION_PROPERTY_NAME,
                                  REDUCERFUNCTION_DEFAULT_VALUE);
    }

    private static final String HADOOPVERSION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.HadoopVersion"; //$NON-NLS-1$
    /**
     * The version getters return the raw property text without parsing or checking it. When unset
     * they report "2" and "2.0.0".
     */
    private static final String HADOOPVERSION_DEFAULT_VALUE = "2"; //$NON-NLS-1$
    /**
     * Gets the Hadoop version this is running as.
     *
     * @return Blessed Hadoop version this is running as.
     */
    public String getHadoopVersion() {
        return fConfiguration.get(HADOOPVERSION_PROPERTY_NAME,
                                  HADOOPVERSION_DEFAULT_VALUE);
    }

    private static final String HADOOPFULLVERSION_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.HadoopFullVersion"; //$NON-NLS-1$
    private static final String HADOOPFULLVERSION_DEFAULT_VALUE = "2.0.0"; //$NON-NLS-1$
    /**
     * Gets the full Hadoop version this is running as.
     *
     * @return Blessed full Hadoop version this is running as.
     */
    public String getHadoopFullVersion() {
        return fConfiguration.get(HADOOPFULLVERSION_PROPERTY_NAME,
                                  HADOOPFULLVERSION_DEFAULT_VALUE);

    }

    private static final String CLUSTER_MATLAB_ROOT_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ClusterMatlabRoot"; //$NON-NLS-1$
    /**
     * Gets the cluster matlabroot
     *
     * @return The cluster MATLAB root.
     */
    public String getClusterMatlabRoot() {
        // Unlike most getters here, this has no fallback. An unset property yields null, and that
        // null is passed on to ClasspathManager.initialize.
        return fConfiguration.get(CLUSTER_MATLAB_ROOT_PROPERTY_NAME, null);
    }

    private static final String CLIENT_VERSION_STRING_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ClientVersionString"; //$NON-NLS-1$
    /**
     * Gets the client version string.
     *
     * @return the version string.
     */
    public String getClientVersionString() {
        // Returns null when unset, the same as the cluster root.
        return fConfiguration.get(CLIENT_VERSION_STRING_PROPERTY_NAME, null);
    }

    private static final String PARENT_MATLAB_PID_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ParentMatlabPid"; //$NON-NLS-1$
    private static final int PARENT_MATLAB_PID_DEFAULT_VALUE = 0;
    /**
     * Gets the parent MATLAB PID.
     *
     * @return the MATLAB PID.
     */
    public int getParentMatlabPid() {
        // An unset property gives 0. A value that does not parse as an int makes getInt throw
        // rather than fall back to 0.
        return fConfiguration.getInt(PARENT_MATLAB_PID_PROPERTY_NAME, PARENT_MATLAB_PID_DEFAULT_VALUE);
    }

    private static final String PARENT_MATLAB_BIN_FOLDER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ParentMatlabBinFolder"; //$NON-NLS-1$
    /**
     * Gets the parent MATLAB bin folder location.
     *
     * @return The location of the MATLAB bin folder, or null if not available.
     */
    public String getParentMatlabBinFolder() {
        return fConfiguration.get(PARENT_MATLAB_BIN_FOLDER_PROPERTY_NAME, null);
    }

    /**
     * Gets the environment variables for logging in to MATLAB Hosted License Manager.
     *
     * @return MATLAB Hosted License Manager environment.
     */
    public MhlmEnvironment getMhlmEnvironment() {
        // Each chained with* call returns the same instance, so unset properties remain null
        // fields. getAsEnvironmentMap later leaves those out.
        return new MhlmEnvironment()
                .withMLMWebLicense(getMLMWebLicense())
                .withMLMWebUserCred(getMLMWebUserCred())
                .withMLMWebId(getMLMWebId())
                .withLicenseNumber(getLicenseNumber());
    }

    /**
     * The four MHLM properties stay private and reach callers only through getMhlmEnvironment.
     */
    private static final String MLM_WEB_LICENSE_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MLMWebLicense"; //$NON-NLS-1$

    private String getMLMWebLicense() {
        return fConfiguration.get(MLM_WEB_LICENSE_PROPERTY_NAME, null);
    }

    private static final String MLM_WEB_USER_CRED_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MLMWebUserCred"; //$NON-NLS-1$

    private String getMLMWebUserCred() {
        return fConfiguration.get(MLM_WEB_USER_CRED_PROPERTY_NAME, null);
    }

    private static final String MLM_WEB_ID_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.MLMWebId"; //$NON-NLS-1$

    private String getMLMWebId() {
        return fConfiguration.get(MLM_WEB_ID_PROPERTY_NAME, null);
    }

    private static final String PARALLEL_SERVER_LICENSE_NUMBER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.LicenseNumber"; //$NON-NLS-1$

    private String getLicenseNumber() {
        return fConfiguration.get(PARALLEL_SERVER_LICENSE_NUMBER_PROPERTY_NAME, null);
    }

    private static final String DEFAULT_JOB_NAME_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.DefaultJobName"; //$NON-NLS-1$
    /**
     * The default is an empty string rather than null, so callers always get a non-null name.
     */
    private static final String DEFAULT_JOB_NAME_DEFAULT_VALUE = ""; //$NON-NLS-1$
    /**
     * Gets default job name
     *
     * @return Default job name.
     */
    public String getDefaultJobName() {
        return fConfiguration.get(DEFAULT_JOB_NAME_PROPERTY_NAME, DEFAULT_JOB_NAME_DEFAULT_VALUE);
    }

    private static final String REUSE_WORKER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.ReuseWorker"; //$NON-NLS-1$
    private static final boolean REUSE_WORKER_DEFAULT_VALUE = false;
    /**
     * Gets ReuseWorker flag
     *
     * @return Flag that controls if a MATLAB Worker should survive being given two subsequent tasks.
     */
    public boolean shouldReuseWorker() {
        // getBoolean accepts only "true" or "false", ignoring case. Any other text yields the
        // default here, which is false.
        return fConfiguration.getBoolean(REUSE_WORKER_PROPERTY_NAME, REUSE_WORKER_DEFAULT_VALUE);
    }

    private static final String USE_PARENT_CLASSPATH_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.UseParentClasspath"; //$NON-NLS-1$
    private static final boolean USE_PARENT_CLASSPATH_DEFAULT_VALUE = true;
    /**
     * Gets UseParentClasspath flag
     *
     * @return Flag that determines if a MATLAB Worker should use the parent Java classpath.
     */
    public boolean useParentClasspath() {
        // Same parsing as shouldReuseWorker, but with a default of true.
        return fConfiguration.getBoolean(USE_PARENT_CLASSPATH_PROPERTY_NAME, USE_PARENT_CLASSPATH_DEFAULT_VALUE);
    }

    private static final String WORKER_POOL_MANAGER_JAVA_OPTIONS_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.WorkerPoolManagerJavaOptions"; //$NON-NLS-1$
    /**
     * The whole string is a single property value holding several JVM options separated by spaces.
     * Setting the property replaces both defaults, including the 512 MB heap limit.
     */
    private static final String WORKER_POOL_MANAGER_JAVA_OPTIONS_DEFAULT_VALUE = "-Xrs -Xmx512m"; // $NON-NLS-1$
    /**
     * Get java options for the worker pool manager.
     *
     * @return Java options for the worker pool manager.
     */
    public String getWorkerPoolManagerJavaOptions() {
        return fConfiguration.get(WORKER_POOL_MANAGER_JAVA_OPTIONS_PROPERTY_NAME, WORKER_POOL_MANAGER_JAVA_OPTIONS_DEFAULT_VALUE);
    }

    private static final String WORKER_BASE_FOLDER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.WorkerBaseFolder"; //$NON-NLS-1$
    private static final String WORKER_BASE_FOLDER_DEFAULT_VALUE = "/tmp"; // $NON-NLS-1$
    /**
     * Get Base folder for the worker scratch folders.
     *
     * @return Base folder for the worker scratch folders.
     */
    public File getWorkerBaseFolder() {
        // Never returns null, because an unset property falls back to "/tmp". The folder is not
        // checked for existence.
        return new File(fConfiguration.get(WORKER_BASE_FOLDER_PROPERTY_NAME, WORKER_BASE_FOLDER_DEFAULT_VALUE));
    }

    private static final String WORKER_LOG_FOLDER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.WorkerLogFolder"; //$NON-NLS-1$
    /**
     * Get log file base folder for the worker scratch folders.
     *
     * @return Log file base folder for the worker scratch folders.
     */
    public File getWorkerLogFolder() {
        final String prop = fConfiguration.get(WORKER_LOG_FOLDER_PROPERTY_NAME, null);
        // Returns null rather than a File when unset, so callers must check for null before using
        // it.
        return prop != null ? new File(prop) : null;
    }

    private static final String HOME_FOLDER_PROPERTY_NAME = "mathworks.toolbox.parallel.hadoop.HomeFolder"; //$NON-NLS-1$
    /**
     * Get HOME folder path.
     *
     * @return HOME folder path.
     */
    public String getHomeFolder() {
        // Returns null when unset.
        return fConfiguration.get(HOME_FOLDER_PROPERTY_NAME, null);
    }
}

package com.mathworks.toolbox.parallel.hadoop;

import org.apache.hadoop.conf.Configuration;

/**
 * The MatlabConfiguration is used to get map-reduce framework properties in MATLAB for
 * Hadoop.
 */
class MatlabConfiguration {

    private Configuration fConfiguration;

    /**
     * Creates a MatlabConfiguration
     * @param configuration The configuration "wrapped" by the MatlabConfiguration
     */
    public MatlabConfiguration(Configuration configuration) {
        // Only checked when assertions are enabled.
        assert(configuration != null);
        fConfiguration = configuration;
    }

    /**
     * Gets the underlying Hadoop Configuration.
     */
    public Configuration toConfiguration() {
        return fConfiguration;
    }

    /* Input Split Type Property */
    public enum InputSplitType { FILE }
    private static String INPUTSPLITTYPE_PROPERTY_NAME =
            "mathworks.toolbox.parallel.hadoop.InputSplitType";
    /**
     * When the property is unset, FILE is used.
     */
    private static String INPUTSPLITTYPE_DEFAULT_VALUE = InputSplitType.FILE.name();

    /**
     * Used to configure the input split type that is used by the MAP tasks
     * when it gets the InputSplit for reading.
     *
     * Currently only file splits are supported, so there is only
     * one possible type.
     *
     * @return The InputSplitType to use
     */
    public InputSplitType getInputSplitType() {
        final String type = fConfiguration.get(INPUTSPLITTYPE_PROPERTY_NAME, INPUTSPLITTYPE_DEFAULT_VALUE);
        // valueOf is case-sensitive and throws IllegalArgumentException for any name other than
        // FILE.
        return InputSplitType.valueOf(type);
    }

    /* MATLAB function to call to configure user's job */
    private static String CONFIGUREFUNCTION_PROPERTY_NAME =
            "mathworks.toolbox.parallel.hadoop.ConfigureFunctionOverride";
    /**
     * Each function has an override property, so a different MATLAB function can be substituted
     * through the configuration.
     */
    private static String CONFIGUREFUNCTION_DEFAULT_VALUE = "parallel.internal.hadoop.evaluateConfigure";

    String getConfigureFunction() {
        return fConfiguration.get(CONFIGUREFUNCTION_PROPERTY_NAME, CONFIGUREFUNCTION_DEFAULT_VALUE);
    }

    /* MATLAB function to call to evaluate a map task */
    private static String MAPPERFUNCTION_PROPERTY_NAME =
            "mathworks.toolbox.parallel.hadoop.MapperFunctionOverride";
    private static String MAPPERFUNCTION_DEFAULT_VALUE  = "parallel.internal.hadoop.evaluateMapTask";

    String getMapperFunction() {
        return fConfiguration.get(MAPPERFUNCTION_PROPERTY_NAME, MAPPERFUNCTION_DEFAULT_VALUE);
    }

    /* MATLAB function to call to evaluate a reduce task */
    private static String REDUCERFUNCTION_PROPERTY_NAME =
            "mathworks.toolbox.parallel.hadoop.ReducerFunctionOverride";
    private static String REDUCERFUNCTION_DEFAULT_VALUE  = "parallel.internal.hadoop.evaluateReduceTask";

    String getReducerFunction() {
        return fConfiguration.get(REDUCERFUNCTION_PROPERTY_NAME,
                REDUCERFUNCTION_DEFAULT_VALUE);
    }

    /* String that lists the Hadoop version of the job */
    private static String HADOOPVERSION_PROPERTY_NAME =
            "mathworks.toolbox.parallel.hadoop.HadoopVersion";
    /**
     * Compared as a string; only "1" selects the Hadoop 1 path in JobLaunchTool.
     */
    private static String HADOOPVERSION_DEFAULT_VALUE = "2";

    String getHadoopVersion() {
        return fConfiguration.get(HADOOPVERSION_PROPERTY_NAME, HADOOPVERSION_DEFAULT_VALUE);
    }

    /* The process ID of the MATLAB which launched the job */
    private static String PARENT_MATLAB_PID_PROPERTY_NAME =
            "mathworks.toolbox.parallel.hadoop.ParentMatlabPid";
    /**
     * Returned when the property is unset.
     */
    private static int PARENT_MATLAB_PID_DEFAULT_VALUE = 0;

    int getParentMatlabPid() {
        // getInt throws NumberFormatException when the property is set to a non-numeric value.
        return fConfiguration.getInt(PARENT_MATLAB_PID_PROPERTY_NAME, PARENT_MATLAB_PID_DEFAULT_VALUE);
    }

    private static String PARENT_MATLAB_BIN_FOLDER_PROPERTY_NAME =
            "mathworks.toolbox.parallel.hadoop.ParentMatlabBinFolder";

    String getParentMatlabBinFolder() {
        // Has no default and returns null when the property is unset.
        return fConfiguration.get(PARENT_MATLAB_BIN_FOLDER_PROPERTY_NAME, null);
    }

}

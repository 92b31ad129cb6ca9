package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

/**
 * Container for various options relating to test execution
 */
public interface RunnerOptions {

    // Get values used when running tests

    /**
     * Returns true if the command window should be cleared before running tests.
     * @return boolean
     */
    public boolean getClearCommandWindowValue();

    /**
     * Returns true if the strict parameter should be used with the run-tests commands.
     * @return boolean
     */
    public boolean getStrictValue();

    /**
     * Returns true if tests should be run under the debugger.
     * @return boolean
     */
    public boolean getDebugValue();

    /**
     * Returns true if tests should be run in parallel.
     * @return boolean
     */
    public boolean getUseParallelValue();

    /**
     * Returns the output detail level to use.
     * @return Verbosity
     */
    public Verbosity getOutputDetailValue();

    /**
     * Returns the logging level to use.
     * @return Verbosity
     */
    public Verbosity getLoggingLevelValue();

    // Set methods

    public void setClearCommandWindowValue(boolean clearCommandWindow);

    /**
     * Setters mirror the getters above, one for each option.
     */
    public void setStrictValue(boolean strict);

    public void setDebugValue(boolean debug);

    public void setUseParallelValue(boolean useParallel);

    /**
     * Takes the same Verbosity type that getOutputDetailValue returns.
     */
    public void setOutputDetailValue(Verbosity outputDetail);

    public void setLoggingLevelValue(Verbosity loggingLevel);

    // Handle listeners

    public void addRunnerOptionsListener(RunnerOptionsListener listener);

    /**
     * Counterpart of addRunnerOptionsListener. Callers must use this exact spelling, which differs
     * from the add method.
     */
    public void removeRunnerOptionsLister(RunnerOptionsListener listener);

}

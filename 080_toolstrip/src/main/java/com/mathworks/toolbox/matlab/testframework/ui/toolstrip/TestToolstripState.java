package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

/**
 * Base interface used for saving and displaying the test toolstrip controls
 */
public interface TestToolstripState {

    /**
     * Set whether the file being edited is valid
     * @param isValidFile whether the current file is valid
     */
    public void setIsValidFile(boolean isValidFile);

    /**
     * Set whether the file being edited is a test
     * @param isTestFile whether the current file is a test
     */
    public void setIsTestFile(boolean isTestFile);

    /**
     * Set whether the file being edited is class-based
     * @param isClassBasedTest whether the current file is class-based
     */
    public void setIsClassBasedTest(boolean isClassBasedTest);

    /**
     * Set whether the edit tools controls are currently available
     * @param editTestsControlsAvailable whether the tools for the Edit Tests menu have been added to the toolstrip
     */
    public void setEditTestsControlsAvailable(boolean editTestsControlsAvailable);

    /**
     * Set whether the run tools controls are currently available
     * @param runTestsControlsAvailable whether the tools for the Run Tests menu have been added to the toolstrip
     */
    public void setRunTestsControlsAvailable(boolean runTestsControlsAvailable);

    /**
     * @return whether the class-based Edit Tests controls should be available
     */
    public boolean shouldMakeEditTestsControlsAvailable();

    /**
     * @return whether the Run Tests controls should be available
     */
    public boolean shouldMakeRunTestsControlsAvailable();

    /**
     * @return whether the test tools need to be updated for the current file
     */
    public boolean needToRefreshToolstrip();
}

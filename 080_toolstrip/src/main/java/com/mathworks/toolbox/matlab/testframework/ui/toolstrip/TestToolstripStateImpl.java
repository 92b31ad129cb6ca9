package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

/**
 * Helper class to save the status of the test toolstrip.
 */
public class TestToolstripStateImpl implements TestToolstripState {

    /** Whether the file being edited is valid */
    private boolean fIsValidFile = false;
    /** Whether the file being edited is a test */
    private boolean fIsTestFile = false;
    /** Whether the file being edited is class-based */
    private boolean fIsClassBasedTest = false;

    /** Flag if the Run Tests controls have been added to the toolstrip */
    private boolean fRunTestsControlsAvailable = false;
    /** Flag if the Edit Tests controls have been added to the toolstrip */
    private boolean fEditTestsControlsAvailable = false;

    @Override
    public void setIsValidFile(boolean isValidFile) {
        fIsValidFile = isValidFile;
    }

    @Override
    public void setIsTestFile(boolean isTestFile) {
        fIsTestFile = isTestFile;
    }

    @Override
    public void setIsClassBasedTest(boolean isClassBasedTest) {
        fIsClassBasedTest = isClassBasedTest;
    }

    @Override
    public void setEditTestsControlsAvailable(boolean editTestsControlsAvailable) {
        fEditTestsControlsAvailable = editTestsControlsAvailable;
    }

    @Override
    public void setRunTestsControlsAvailable(boolean runTestsControlsAvailable) {
        fRunTestsControlsAvailable = runTestsControlsAvailable;
    }

    @Override
    public boolean shouldMakeEditTestsControlsAvailable() {
        // Only an invalid file keeps the current availability. For example, invalid with controls
        // present gives true, and invalid with controls absent gives false. A valid file goes by
        // fIsClassBasedTest alone.
        return fIsClassBasedTest || (!fIsValidFile && fEditTestsControlsAvailable);
    }

    @Override
    public boolean shouldMakeRunTestsControlsAvailable() {
        // Same rule as the edit controls, but keyed on fIsTestFile.
        return fIsTestFile || (!fIsValidFile && fRunTestsControlsAvailable);
    }

    @Override
    public boolean needToRefreshToolstrip() {
        // True when the flags and the current controls disagree in either direction.
        return needToAddTestTools() || needToRemoveTestTools();
    }

    private boolean needToAddTestTools() {
        return needToAddRunTestsTools() || needToAddEditTestsTools();
    }

    private boolean needToAddRunTestsTools() {
        // Adding ignores validity. A test file with no run controls always needs a refresh.
        return !fRunTestsControlsAvailable  &&  fIsTestFile;
    }

    private boolean needToAddEditTestsTools() {
        return !fEditTestsControlsAvailable  &&  fIsClassBasedTest;
    }

    private boolean needToRemoveTestTools() {
        // Removal needs a valid file, so an invalid file never causes controls to be removed.
        return fIsValidFile && (needToRemoveRunTestsTools() || needToRemoveEditTestsTools());
    }

    private boolean needToRemoveRunTestsTools() {
        return fRunTestsControlsAvailable && !fIsTestFile;
    }

    private boolean needToRemoveEditTestsTools() {
        return fEditTestsControlsAvailable && !fIsClassBasedTest;
    }
}

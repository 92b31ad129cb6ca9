/*
 * A callback base with empty methods, one per kind of reply a TestsToolSetCommandSender request
 * can produce. Callers override only the reply they request.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

public class TestsToolSetCommandReceiver {

    public void receiveFileInfo(boolean isTestFile, boolean isValidFile, boolean isClassBasedTest){};

    public void receiveRunTestsFirstArgument(String firstArgument){};

    @SuppressWarnings("UnusedParameters")
    public void receiveTestProcedureNameAtCursor(String[] allTestProcedureNames) {};

}

/*
 * The commands the test tools issue, each for a file given by its absolute path. The request
 * methods deliver their answers to the receiver passed in. The execute methods run tests with
 * extra arguments, and executeRunTests also takes the runner options.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import java.awt.Component;

public interface TestsToolSetCommandSender {
    
    /** The following are the commands send by the tools in the TestsToolSet **/
    void requestFileInfo(TestsToolSetCommandReceiver receiver, String absolutePath);
    void requestRunTestsFirstArgument(TestsToolSetCommandReceiver receiver, String absolutePath);
    void requestTestProcedureNameAtCursor(TestsToolSetCommandReceiver receiver, String absolutePath, Component documentParent);
    void executeRunTests(String absolutePath, String[] additionalArgs, RunnerOptions runnerOptions);
    void executeTestsInTestBrowser(String absolutePath, String[] additionalArgs);

}

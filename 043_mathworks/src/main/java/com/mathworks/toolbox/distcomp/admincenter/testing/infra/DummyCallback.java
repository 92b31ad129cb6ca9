/*
 * Prints each test result to standard output, colored through Dyer. For any status other than
 * SUCCESS it adds an indented line with the result's message.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestResult;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingCallback;

/**
 * Testing callback. Extracts message printing from distributed test objects.
 */
class DummyCallback implements TestingCallback {
        
    public DummyCallback() { }
        
    public void consumeTestResult(TestResult testResult) {

        String str = testResult.toString();
        System.out.println("GUI callback: " + Dyer.dye(str));
        
        // A null status also counts as not SUCCESS, so the message is printed.
        if (testResult.getReturnStatus() != ReturnStatus.SUCCESS) {
            System.out.println("  -> " + testResult.getMessage());
        }
    }
}

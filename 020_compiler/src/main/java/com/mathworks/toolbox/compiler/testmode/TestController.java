/*
 * Disposable controller that configures, starts, stops and cleans up a test.
 */
package com.mathworks.toolbox.compiler.testmode;

import com.mathworks.util.Disposable;

public interface TestController extends Disposable {
    void configureTest();
    void startTest();
    void stopTest();
    void cleanUp();
    boolean isTesting();
}

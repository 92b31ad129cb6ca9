/*
 * Base for test controllers that keeps the Configuration given at construction and hands it out
 * through getConfiguration.
 */
package com.mathworks.toolbox.compiler.testmode;

import com.mathworks.project.impl.model.Configuration;

public abstract class AbstractTestController implements TestController {
    private final Configuration fConfig;

    public AbstractTestController(Configuration config) {
        fConfig = config;
    }

    public Configuration getConfiguration() {
        return fConfig;
    }
}

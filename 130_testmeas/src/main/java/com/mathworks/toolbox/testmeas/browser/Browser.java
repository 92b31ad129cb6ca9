package com.mathworks.toolbox.testmeas.browser;

/**
 * The test and measurement hardware browser; its class loader finds the browser's resources
 * under /com/mathworks/toolbox/testmeas/resources.
 */
public class Browser {
}

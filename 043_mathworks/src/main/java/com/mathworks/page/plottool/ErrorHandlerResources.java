package com.mathworks.page.plottool;

import java.util.ResourceBundle;

/**
 * The resource bundle of plottool: its texts, loaded once.
 */
public final class ErrorHandlerResources {
    private static final ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.page.plottool.resources.RES_ErrorHandler");

    private ErrorHandlerResources() {
    }

    public static ResourceBundle getBundle() {
        return sBundle;
    }
}

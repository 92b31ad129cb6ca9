/*
 * Receives analysis status messages, optionally with an integer progress value.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.analysis;

public interface DependencyAnalyzerListener {

    void statusUpdated(String message);

    void statusUpdated(String message, int val);
}

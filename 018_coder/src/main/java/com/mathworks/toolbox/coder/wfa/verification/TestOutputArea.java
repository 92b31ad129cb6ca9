package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.project.impl.logui.LogDisplay;

/**
 * Interface used by {@link TestOptionPanel} to access its output area.
 */
public interface TestOutputArea
{
    /**
     * Lays the area out for the given mode and brings it into view.
     */
    void display(Mode mode);

    public LogDisplay getOriginalOutput();

    public LogDisplay getGeneratedOutput();

    /**
     * Which code a test run executes and shows; BOTH shows the two outputs side by side.
     */
    public enum Mode
    {
        ORIGINAL_OUTPUT,
        GENERATED_OUTPUT,
        BOTH;
    }
}

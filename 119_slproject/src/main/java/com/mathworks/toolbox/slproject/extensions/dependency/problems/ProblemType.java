package com.mathworks.toolbox.slproject.extensions.dependency.problems;

/**
 * A problem type is information, warning or error that an analyzer has been able to identify.
 *
 */
public enum ProblemType {
    /**
     * Constants are declared in increasing severity, from information to error.
     */
    INFORMATION,
    WARNING,
    ERROR
}

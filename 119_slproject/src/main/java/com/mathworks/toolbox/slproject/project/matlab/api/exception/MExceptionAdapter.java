/*
 * Turns a MATLAB exception's identifier, message and stack struct array into a Java
 * ProjectException, so that the project's exception logger can report it. The constructor builds
 * the exception and replaces its Java stack trace with one rebuilt from the MATLAB stack. addCause
 * attaches other adapters' exceptions to it, and logMException hands it to
 * ProjectExceptionHandler.
 */
package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class MExceptionAdapter {
    private final ProjectException fProjectException;

    public MExceptionAdapter(final String id, final String message, final MLArrayRef stack) {
        fProjectException = new ProjectException(message, id) {};
        fProjectException.setStackTrace(transformStackTrace(stack));
    }

    private StackTraceElement[] transformStackTrace(final MLArrayRef stack) {
        // Each row of the stack struct array becomes one element, read from that row's file, name
        // and line fields.
        final int numRecords = stack.getM();
        final List<StackTraceElement> stackTraceElements = new ArrayList<StackTraceElement>();
        for (int ii = 0; ii < numRecords; ii++) {
            final String file = stack.fieldAt("file", ii).getData().toString();
            final String name = stack.fieldAt("name", ii).getData().toString();
            final double[] lines = (double[]) stack.fieldAt("line", ii).getData();
            // The line field arrives as a double array, and only its first value is used,
            // truncated to an int (42.0 becomes 42).
            Double dblLine = new Double(lines[0]);
            final int line = dblLine.intValue();
            // The frame name is passed as both class and method name, because the MATLAB record
            // has no separate class.
            stackTraceElements.add(new StackTraceElement(name, name, file, line));
        }
        return stackTraceElements.toArray(new StackTraceElement[0]);
    }

    public MExceptionAdapter addCause(final MExceptionAdapter cause) {
        // Causes are recorded as suppressed exceptions. Returning this lets several addCause calls
        // be chained.
        fProjectException.addSuppressed(cause.fProjectException);
        return this;
    }

    public void logMException() {
        ProjectExceptionHandler.logException(fProjectException);
    }
}

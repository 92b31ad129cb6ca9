/*
 * Immutable value holder for one build diagnostic: the function it belongs to, a character
 * position and length, a line number, a severity and a message, each set once by the constructor
 * and read back through plain getters.
 */
package com.mathworks.toolbox.coder.fixedpoint;

/**
 * Model class to hold information for individual build errors (or warnings).
 */
public final class BuildError {
    private final Function fFunction;
    private final int fPosition;
    private final int fLine;
    private final BuildErrorSeverity fSeverity;
    private final String fMessage;
    private final int fLength;

    /**
     * The parameter order is position, line, length, which differs from the field order, so
     * callers must pass the line before the length.
     */
    public BuildError(final Function function,
                      final int position,
                      final int line,
                      final int length,
                      final BuildErrorSeverity severity,
                      final String message) {
        fFunction = function;
        fPosition = position;
        fLength = length;
        fLine = line;
        fSeverity = severity;
        fMessage = message;
    }

    public Function getFunction() {
        return fFunction;
    }

    public int getPosition() {
        return fPosition;
    }

    public int getLine() {
        return fLine;
    }

    public int getLength() {
        return fLength;
    }

    public BuildErrorSeverity getSeverity() {
        return fSeverity;
    }

    public String getMessage() {
        return fMessage;
    }
}

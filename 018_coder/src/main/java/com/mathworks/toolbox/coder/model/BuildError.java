package com.mathworks.toolbox.coder.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One build diagnostic. The natural order is by ordinal, with errors that have no ordinal placed
 * after all numbered ones.
 */
public class BuildError extends CodableEntityAdapter implements Comparable<BuildError> {

    private final Function fFunction; // May be null
    private final int fPosition; // May also be -1
    private final int fLine;
    private final int fLength; // May also be -1
    private final int fOrdinal; // May also be -1
    private final BuildErrorSeverity fSeverity;
    private final String fErrorSource;
    private final String fMessage;

    /**
     * Constructs a new instance.
     *
     * @param function the function to which this error instance is attached
     * @param position the starting position of the error within the function's source, or
     * <tt>-1</tt> if not known
     * @param line the line number of the error within the function's source
     * @param length the length of the error within the function's source
     * @param severity the severity of the error
     * @param message the message returned with the error
     */
    public BuildError(Function function, int position, int line, int length, BuildErrorSeverity severity,
                      String message) {
        this(function, null, position, line, length, severity, message);
    }

    /**
     * Constructs a new instance.
     *
     * @param function the function to which this error instance is attached
     * @param position the starting position of the error within the function's source, or
     * <tt>-1</tt> if not known
     * @param line the line number of the error within the function's source
     * @param length the length of the error within the function's source
     * @param severity the severity of the error
     * @param message the message returned with the error
     * @param ordinal the ordinal/position of this build error within the full set of reported errors
     */
    public BuildError(Function function, int position, int line, int length, BuildErrorSeverity severity,
                      String message, int ordinal) {
        this(function, null, position, line, length, severity, message, ordinal);
    }

    /**
     * Constructs a new instance that is <em>not</em> attached to a function.
     *
     * @param errorSource the erroring source code
     * @param position the starting position of the error within the source, or
     * <tt>-1</tt> if not known
     * @param line the line number of the error within the error source
     * @param length the length of the error
     * @param severity the severity of the error
     * @param message the message returned with the error
     */
    public BuildError(String errorSource, int position, int line, int length, BuildErrorSeverity severity,
                      String message) {
        this(null, errorSource, position, line, length, severity, message);
    }

    /**
     * Constructs a new instance without an ordinal.
     *
     * @param function the function; may be <tt>null</tt>
     * @param errorSource the erroring source code; may be <tt>null</tt>
     * @param position the starting position of the error within the function's source,
     * or <tt>-1</tt> if not known
     * @param line the line number of the error
     * @param length the length of the error within the function's source
     * @param severity the severity of the error
     * @param message the message returned with the error
     */
    public BuildError(Function function, String errorSource, int position, int line,
                      int length, BuildErrorSeverity severity, String message) {
        // An ordinal of -1 marks it as absent, so hasOrdinal returns false.
        this(function, errorSource, position, line, length, severity, message, -1);
    }


    /**
     * Internal constructor for instances of this class.
     *
     * @param function    the function; may be <tt>null</tt>
     * @param errorSource the erroring source code; may be <tt>null</tt>
     * @param position    the starting position of the error within the function's source,
     *                    or <tt>-1</tt> if not known
     * @param line        the line number of the error
     * @param length      the length of the error within the function's source
     * @param severity    the severity of the error
     * @param message     the message returned with the error
     * @param ordinal     the ordinal/position of this build error within the full set of reported errors
     */
    private BuildError(Function function,
                       String errorSource,
                       int position,
                       int line,
                       int length,
                       BuildErrorSeverity severity,
                       String message,
                       int ordinal) {
        super(Type.BUILD_ERROR);

        fFunction = function;
        fErrorSource = errorSource;
        fPosition = position;
        fLength = length;
        fLine = line;
        fSeverity = severity;
        fMessage = message;
        fOrdinal = ordinal;
    }

    /**
     * @return the function that this error refers to, if known, or <tt>null</tt> otherwise
     */
    @Nullable
    public Function getFunction() {
        return fFunction;
    }

    /**
     * @return the erroring source code, if known, or <tt>null</tt> otherwise
     */
    @Nullable
    public String getErrorSourceCode() {
        return fErrorSource;
    }

    /**
     * False for errors built from source text alone rather than from a function.
     */
    public boolean isBoundToFunction() {
        return getFunction() != null;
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

    public int getOrdinal() {
        return fOrdinal;
    }

    /**
     * Any negative ordinal counts as absent; 0 is a valid ordinal.
     */
    public boolean hasOrdinal() {
        return getOrdinal() > -1;
    }

    /**
     * The ordinal is not compared here, while compareTo uses only the ordinal. Two errors that
     * differ only in ordinal are therefore equal yet may sort apart, and two unequal errors with
     * the same ordinal compare as 0. The message must be non-null. Severity is an enum, so
     * identity comparison is enough.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BuildError that = (BuildError) o;

        if (fLength != that.fLength) {
            return false;
        }
        if (fLine != that.fLine) {
            return false;
        }
        if (fPosition != that.fPosition) {
            return false;
        }
        if (fErrorSource != null ? !fErrorSource.equals(that.fErrorSource) : that.fErrorSource != null) {
            return false;
        }
        if (fFunction != null ? !fFunction.equals(that.fFunction) : that.fFunction != null) {
            return false;
        }
        if (!fMessage.equals(that.fMessage)) {
            return false;
        }
        if (fSeverity != that.fSeverity) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same fields as equals and leaves out the ordinal, so equal errors hash alike. A
     * null message would throw here.
     */
    @Override
    public int hashCode() {
        int result = fFunction != null ? fFunction.hashCode() : 0;
        result = 31 * result + fPosition;
        result = 31 * result + fLine;
        result = 31 * result + fLength;
        result = 31 * result + (fSeverity != null ? fSeverity.hashCode() : 0);
        result = 31 * result + (fErrorSource != null ? fErrorSource.hashCode() : 0);
        result = 31 * result + fMessage.hashCode();
        return result;
    }

    /**
     * Integer.compare is used instead of subtraction, which would overflow when one side is
     * Integer.MAX_VALUE. For example, ordinal 3 against a missing ordinal becomes 3 against
     * MAX_VALUE, so the numbered error sorts first.
     */
    @Override
    public int compareTo(@NotNull BuildError that) {
        return Integer.compare(getComaparableOrdinal(), that.getComaparableOrdinal());
    }

    /**
     * An error whose real ordinal is Integer.MAX_VALUE ties with errors that have no ordinal.
     */
    private int getComaparableOrdinal() {
        return hasOrdinal() ? getOrdinal() : Integer.MAX_VALUE;
    }

}

package com.mathworks.toolbox.coder.report.html;

import com.mathworks.toolbox.coder.model.Interval;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable class that models an HTML markup source-code trace.
 * 
 */
public final class CodeTrace extends CodeMarkup {
    /**
     * These serialize as "ScriptName", "LineNumber" and "ScriptInstance"; the line key differs
     * from the getLine accessor.
     */
    private final String fScriptName;
    private final int fLineNumber;
    private final int fScriptInstance;

    /**
     * Creates a new trace instance configured with the specified source-code
     * trace data; if the instance of the named script is not specified via the
     * given target information then the default value of {@code 0} will be
     * used.
     * 
     */
    CodeTrace(final @NotNull File source, final @NotNull TraceTarget target,
            final @NotNull Interval interval) {
        super(source, CodeMarkupType.TRACE, interval);
        fScriptName = target.getScriptName();
        // For 'foo:13' this gives script foo, line 13, instance 0; for 'foo:13:2' the instance is
        // 2.
        fScriptInstance = target.getScriptInstance();
        fLineNumber = target.getLine();
    }

    /**
     * Returns the name of the script containing the traceable line; cannot be
     * {@code null}.
     */
    public @NotNull String getScriptName() {
        return fScriptName;
    }

    /**
     * Returns the instance of the named script containing the traceable line.
     */
    public int getScriptInstance() {
        return fScriptInstance;
    }

    /**
     * Returns the line number of the traced source code.
     */
    public int getLine() {
        return fLineNumber;
    }

    /**
     * Simple holder class that provides container to store a parsed target for
     * a traceability-enabled line in a source-code report.
     * 
     */
    static final class TraceTarget {
        private final String fScriptName;
        private final int fLineNumber;
        private final int fScriptInstance;

        public TraceTarget(final @NotNull String scriptName, final int lineNumber) {
            this(scriptName, lineNumber, 0);
        }

        /**
         * The argument order is name, line, instance, matching the order of the parts in the trace
         * text.
         */
        public TraceTarget(final @NotNull String scriptName, final int lineNumber, final int instance) {
            fScriptName = scriptName;
            fScriptInstance = instance;
            fLineNumber = lineNumber;
        }

        public @NotNull String getScriptName() {
            return fScriptName;
        }

        public int getScriptInstance() {
            return fScriptInstance;
        }

        public int getLine() {
            return fLineNumber;
        }
    }

}

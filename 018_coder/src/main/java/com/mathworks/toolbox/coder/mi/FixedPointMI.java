/*
 * Plain public-field holders for fixed-point conversion data: logging flags per variable,
 * converted design file names and paths, lists of generated files, and per-variable error
 * percentages grouped by function specialization. They have no behavior and no checks, so any
 * field may be null or zero.
 */
package com.mathworks.toolbox.coder.mi;

public final class FixedPointMI
{
    public static class LoggingInfo
    {
        public String variable;
        public int mxInfoLocationId;
        public boolean isLoggable;
    }

    public static class DesignFileInfo
    {
        public String originalName;
        public String convertedName;
        public String convertedPath;
        public String wrapperPath;
    }

    public static class OutputSummary
    {
        public DesignFileInfo[] designFiles;
        public String[] mcosFiles;
        public String[] otherFiles;
        public String[] mexFiles;
        public String[] reports;
    }

    public static class VarErrorInfo
    {
        public String name;
        public int mxLocationID;
        public double errorPercentage;
    }

    public static class NumericalErrorInfo
    {
        public String functionName;
        public int functionId;
        public String specializationName;
        public int specializationNumber;
        public String scriptPath;
        /**
         * Error entries for the inputs and outputs of the function specialization identified by
         * the fields above.
         */
        public VarErrorInfo[] inputs;
        public VarErrorInfo[] outputs;
    }
}

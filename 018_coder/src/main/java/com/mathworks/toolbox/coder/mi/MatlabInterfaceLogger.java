/*
 * Writes a trace of MATLAB interface calls to a file named by an environment variable. The static
 * initializer opens the file once at class load. When neither variable is set or the file can't be
 * opened, the writer stays null and every public log method does nothing. Each entry is a header
 * shaped like a MATLAB call, then a body, a blank line and a flush, all written while holding the
 * writer's lock so entries from different threads don't interleave.
 */
package com.mathworks.toolbox.coder.mi;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;

/**
 * Tool-specific logging.
 *
 * Logging is configured by environment variables naming the log file.
 *
 */
public final class MatlabInterfaceLogger
{
    /**
     * The writer field is declared below without an initializer, so the value assigned here
     * survives; an explicit initializer there would run after this block and discard the opened
     * file.
     */
    static
    {
        // The second variable is only consulted when the first is unset or its file fails to open.
        if (!attachLogFileFromEnv("__MATLAB_CODER_F2F_LOG_FILE")) {
            attachLogFileFromEnv("__MATLAB_CODER_GUI_LOG_FILE");
        }
    }

    //
    // Member data.
    //

    private static PrintWriter sLog;

    //
    // Constructors and initializers.
    //

    private MatlabInterfaceLogger() { }

    //
    // Public API methods.
    //

    private static boolean attachLogFileFromEnv(String envVariable)
    {
        try {
            if (System.getenv(envVariable) == null) {
                return false;
            }
            // FileWriter truncates an existing file, so each class load starts a fresh log; any
            // Throwable while opening is swallowed and reported as false.
            sLog = new PrintWriter(new FileWriter(System.getenv(envVariable)));
            return true;
        } catch (Throwable ex) {
            // Ignore
            return false;
        }
    }

    public static void logReturn(String fcn, int nArgOut, Object[] inputArgs, Object result)
    {
        if (sLog != null) {
            synchronized (sLog) {
                sLog.println(createLogHeader(fcn, nArgOut, inputArgs));
                logData(0, result);
                sLog.println();
                sLog.flush();
            }
        }
    }

    public static void logCancellation(String fcn, int nArgOut, Object[] inputArgs)
    {
        if (sLog != null) {
            synchronized (sLog) {
                sLog.println(createLogHeader(fcn, nArgOut, inputArgs) + " canceled");
                sLog.println();
                sLog.flush();
            }
        }
    }
    
    public static void logError(String fcn, int nArgOut, Object[] inputArgs, Exception ex)
    {
        if (sLog != null) {
            synchronized (sLog) {
                sLog.println(createLogHeader(fcn, nArgOut, inputArgs) + " failed:");
                ex.printStackTrace(sLog);
                sLog.println();
                sLog.flush();
            }
        }
    }
    
    //
    // Helper methods.
    //

    private static String createLogHeader(String fcn, int nArgOut, Object[] inputArgs)
    {
        StringBuilder sb = new StringBuilder();
        // For fcn foo, nArgOut 2 and arguments {"a", 3} the header is [2] = foo(a, 3); arguments
        // print via toString, a null element as null, and inputArgs itself must not be null.
        sb.append("[" + nArgOut + "] = " + fcn + "(");
        for (int i = 0; i < inputArgs.length; i++) {
            sb.append(inputArgs[i]);
            if (i < inputArgs.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(")");
        return sb.toString();
    }
    
    private static void logData(int indentation, Object data)
    {
        for (int i = 0; i < indentation; i++) {
            sLog.print("   ");
        }
        if (data == null) {
            sLog.println("null");
        } else {
            String type = data.getClass().getName();
            // Shortens java.lang names: an Integer prints as Integer and a String[] (class name
            // [Ljava.lang.String;) as [String;, while primitive arrays such as [D stay unchanged.
            if (type.startsWith("java.lang.")) {
                type = type.substring("java.lang.".length());
            } else if (type.startsWith("[Ljava.lang.")) {
                type = "[" + type.substring("[Ljava.lang.".length());
            }
            sLog.print(type);
            if (data.getClass().isArray()) {
                // Empty arrays stay on one line; otherwise each element is logged recursively one
                // level deeper, indented three spaces per level.
                if (Array.getLength(data) == 0) {
                    sLog.println(" empty");
                } else {
                    sLog.println();
                    for (int i = 0; i < Array.getLength(data); i++) {
                        logData(indentation + 1, Array.get(data, i));
                    }
                }
            } else {
                if (data instanceof String) {
                    sLog.println(" \"" + data + "\"");
                } else {
                    sLog.println(" " + data);
                }
            }
        }
    }
}

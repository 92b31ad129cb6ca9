package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains the utility functions that are needed during a service's
 * configuration.
 * 
 */
public class ConfigUtil {

    /**
     * Prevent instantiation.
     */
    private ConfigUtil() {
        /* Do nothing */
    }

    /**
     * @param str
     *            string
     * @return true if str.isEmpty(), false otherwise
     */
    public static boolean isEmpty(final String str) {
        // Throws NullPointerException for null; nonEmptyOrElse covers the null case.
        return str.isEmpty();
    }

    /**
     * @param a
     *            first string to compare
     * @param b
     *            second string to compare
     * @return a.equals(b)
     */
    public static boolean isEqual(final String a, final String b) {
        // Throws NullPointerException when a is null; b may be null.
        return a.equals(b);
    }

    /**
     * @return a timestamp in format yy-MM-dd_HH-mm-ss_SSS
     */
    public static String getTimeStamp() {
        // A new formatter per call, since SimpleDateFormat is not safe to share between threads.
        // Uses the default time zone.
        final SimpleDateFormat fmt = new SimpleDateFormat();
        fmt.applyPattern("yy-MM-dd_HH-mm-ss_SSS"); //$NON-NLS-1$
        final Date date = new Date();
        return fmt.format(date);
    }

    /**
     * Wrapper to com.sun.jini.config.ConfigUtil.concat() method.
     * 
     * @param a
     *            the array to concatenate
     * @return the concatenated string
     */
    public static String concat(final Object[] a) {
        return com.sun.jini.config.ConfigUtil.concat(a);
    }

    /**
     * concatenate two strings.
     * 
     * @param a
     *            first string to concatenate
     * @param b
     *            second string to concatenate
     * @return ab string
     */
    public static String concat(final String a, final String b) {
        return a + b;
    }

    /**
     * perform OR operation on arguments.
     * 
     * @param a
     *            first argument
     * @param b
     *            second argument
     * @return a || b
     */
    public static boolean or(final boolean a, final boolean b) {
        return a || b;
    }

    /**
     * Full file path.
     * 
     * @param base
     *            starting directory
     * @param suffix
     *            the rest of the path to follow the base
     * 
     * @return base + File.seperator + suffix
     */
    public static String fullfile(final String base, final String suffix) {
        // Joined with the platform separator, so "logs" and "a.txt" give "logs/a.txt" on Unix.
        return new File(base, suffix).getPath();
    }

    /**
     * @param paths
     *            an array of file Strings
     * @return concatenated file strings, separated by path separator
     */
    public static String path(final String[] paths) {
        final StringBuilder builder = new StringBuilder();
        for (final String path : paths) {
            // Every entry is followed by a separator, so {"a", "b"} gives "a:b:" on Unix; an empty
            // array gives "".
            builder.append(path).append(File.pathSeparator);
        }
        return builder.toString();
    }

    /**
     * concatenate two arrays of strings ignoring any Empty string or null
     * entries.
     * 
     * @param a
     *            first array of strings to concatenate
     * @param b
     *            second array of strings to concatenate
     * @return a.concat(b)
     */
    public static String[] concat(final String[] a, final String[] b) {
        final List<String> jArray = new ArrayList<String>();
        if (a != null) {
            jArray.addAll(Arrays.asList(a));
        }
        if (b != null) {
            jArray.addAll(Arrays.asList(b));
        }
        // remove all null or empty string entries
        for (Iterator<String> i = jArray.iterator(); i.hasNext();) {
            final String val = i.next();
            if (val == null || val.isEmpty()) {
                i.remove();
            }
        }
        final String[] result = jArray.toArray(new String[0]);
        return result;
    }

    /**
     * Get the service postfix.
     * 
     * @param serviceName
     * @return the postfix, or null if the service type is unknown
     */
    public static String getServicePostfix(String serviceName) {
        String postfix = null;
        ServiceType type = ServiceType.getServiceType(serviceName);
        if (type != null) {
            postfix = type.getServicePostfix();
        }
        return postfix;
    }

    /**
     * Get the service shared VM postfix.
     * 
     * @param serviceName
     * @return the shared VM postfix, or null if the service type is unknown
     */
    public static String getServiceSharedVMPostfix(String serviceName) {
        String postfix = null;
        ServiceType type = ServiceType.getServiceType(serviceName);
        if (type != null) {
            postfix = type.getServiceSharedVMPostfix();
        }
        return postfix;
    }

    /**
     * Remove the -MDCE_DUMMY flag and split the remaining flags on
     * whitespace.
     * 
     * @param str
     *            String of MJS JVM startup flags
     * @return String array of MJS JVM startup flags
     */
    public static String[] getJVMStartupFlags(final String str) {
        // Splitting on single whitespace characters leaves empty strings where spaces repeat; the
        // concat call drops them. For example "-Xmx1g -MDCE_DUMMY -Xss1m" gives {"-Xmx1g",
        // "-Xss1m"}. Null input throws NullPointerException.
        return concat(str.replaceAll("-MDCE_DUMMY", "").split("\\s"),
            new String[0]);
    }

    /**
     * Return properties for the JVM when server is requested to be launched in
     * debug mode. If not enabled no properties are returned.
     * 
     * @param debugPort
     *            the debugger port passed (String type)
     * @return {@link String} array of properties to make JVM open the port for
     *         debugging.
     */
    public static String[] getJVMDebugProperties(String debugPort) {
        String[] debuggingProperties = null;
        try {
            // A null or non-numeric string throws here and reaches the catch below, so the result
            // is null.
            int port = Integer.parseInt(debugPort);

            // check the port range
            if (port <= 1023 || port >= 65536) {
                return debuggingProperties;
            }

            // we have a valid port set properties
            debuggingProperties = new String[] { String
                .format(
                    "-agentlib:jdwp=transport=dt_socket,address=%d,server=y,suspend=n", //$NON-NLS-1$
                    port) };

            // message about debugging enabled
            System.out.println("Service has been started with java debugging enabled."); //$NON-NLS-1$
            System.out
                .println("You can attach the java debugger to this service with following command: jdb -attach " //$NON-NLS-1$
                    + port);

        } catch (Throwable e) {
            // do nothing if error occured we will default to null
        }
        return debuggingProperties;
    }

    /**
     * Provide in-line comparison to iff test.
     * <p>
     * Returns isTrue if condition is true, otherwise returns isFalse.
     * 
     * @param condition
     * @param isTrue
     * @param isFalse
     * @return isTrue if condition true, otherwise isFalse
     */
    public static String ifThenElse(boolean condition, String isTrue,
                                    String isFalse) {
        return condition ? isTrue : isFalse;
    }

    /**
     * Provide in-line comparison to iff test.
     * <p>
     * Returns isTrue if condition is true, otherwise returns isFalse.
     * 
     * @param condition
     * @param isTrue
     * @param isFalse
     * @return isTrue if condition true, otherwise isFalse
     */
    public static Object ifThenElse(boolean condition, Object isTrue,
                                    Object isFalse) {
        return condition ? isTrue : isFalse;
    }

    /**
     * Escape the path.
     * 
     * @param path
     * @return Escaped path
     */
    public static String escapePath(String path) {
        // Doubles each backslash, so C:\work becomes C:\\work; forward slashes are left unchanged.
        return path.replace("\\", "\\\\");
    }

    /**
     * Converts the given string into a map assuming that key and value
     * alternate. 
     * 
     * @param str the string to convert
     * @return the map
     */
    public static Map<String, String> toMap(String[] str) {
        Map<String, String> userSpecifiedProperties = null;
        // Odd lengths are rejected before any pair is read, so the second next() below always has
        // an element. A null array throws NullPointerException.
        if (str.length % 2 == 0) {
            userSpecifiedProperties = new LinkedHashMap<String, String>();

            for (Iterator<String> iter = Arrays.asList(str).iterator(); iter
                .hasNext();) {
                // A repeated key keeps its first position in the LinkedHashMap but takes the later
                // value; {"a","1","b","2","a","3"} gives {a=3, b=2}.
                userSpecifiedProperties.put(iter.next(), iter.next());
            }

        } else {
            throw new IllegalArgumentException(
                "Must have an even number of entries to make a map");
        }
        return userSpecifiedProperties;
    }
    
    /**
     * Will return the default value provided if the value provided is null or
     * empty.
     * @param value string from the configuration file
     * @param defaultValue string used as a default value
     * @return the default value if the value provided is null or empty
     */
    public static String nonEmptyOrElse(final String value,
                                        final String defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        } else {
            return value;
        }
    }

}

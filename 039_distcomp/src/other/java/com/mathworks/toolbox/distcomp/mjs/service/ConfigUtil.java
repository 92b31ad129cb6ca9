package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains static service dependent utility methods to help generating
 * MDCE Jini service configurations.
 */
public class ConfigUtil {

    /**
     * Make default constructor private so no one can instantiate it.
     */
    private ConfigUtil() {

    }

    /**
     * Returns a formatted time stamp of the current time. This can be
     * used as static unique ID for a service instance.
     * 
     * @return String a time stamp for service instance creation
     */
    public static String getTimeStamp() {
        // The pattern runs from a two-digit year down to milliseconds, so IDs are only unique per
        // millisecond: two calls in the same millisecond return the same string. The JVM's default
        // time zone is used.
        final SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yy-MM-dd_HH-mm-ss_SSS");
        final Date date = new Date();
        return formatter.format(date);
    }

    /**
     * Concatenate all the String objects.
     * 
     * @param vals
     *            Object[] contains all the strings to be concatenated.
     * @return String the concatenated string of all the original strings.
     */
    public static String concat(final Object[] vals) {
        // Delegates to the Jini ConfigUtil.concat, which keeps service configuration files working
        // with this class in place of the Jini one.
        return com.sun.jini.config.ConfigUtil.concat(vals);
    }

    /**
     * Concatenate two strings.
     * 
     * @param s1
     * @param s2
     * @return string of concatenation of s1 and s2
     */
    public static String concat(final String s1, final String s2) {
        // Plain string concatenation, so a null operand is rendered as the text "null".
        return s1 + s2;
    }

    /**
     * do the logical or of two boolean values
     * 
     * @param b1
     * @param b2
     * @return b1 | b2
     */
    public static boolean or(final boolean b1, final boolean b2) {
        // Both operands are always evaluated, since they arrive as already computed arguments.
        return b1 | b2;
    }

    /**
     * Returns filename with a path.
     * 
     * @param dir
     * @param name
     * @return the created filename
     */
    public static String fullfile(final String dir, final String name) {
        // Uses the platform separator: fullfile("logs", "a.txt") gives "logs/a.txt" on Unix and
        // "logs\a.txt" on Windows. A null dir yields just the name.
        final File file = new File(dir, name);
        return file.getPath();
    }

    /**
     * Create a path string from array of directories.
     * 
     * @param dirs
     *            an array of directories
     * @return String containing all the directories with default path separator
     *         as separator between them.
     */
    public static String path(final String[] dirs) {
        // Every entry, including the last, is followed by File.pathSeparator, so {"a","b"} gives
        // "a:b:" on Unix and "a;b;" on Windows. An empty array gives "".
        final StringBuffer pathStr = new StringBuffer();
        for (final String dir : dirs) {
            pathStr.append(dir).append(File.pathSeparator);
        }
        return pathStr.toString();
    }

    /**
     * Result String[] has arg1 followed by arg2 with no null or empty String.
     * 
     * @param arg1
     *            a String[] containing some Strings to be concatenated to
     *            result String[]
     * @param arg2
     *            a String[] containing other Strings to be concatenated to
     *            result String[] after arg1
     * @return a String[] containing non-empty Strings from concatenating arg1
     *         and arg2
     */
    public static String[] concat(final String[] arg1, final String[] arg2) {
        // A null array counts as empty. Order is kept: arg1 entries come first, then arg2.
        // Duplicates are kept.
        final List entries = new ArrayList();
        if (arg1 != null) {
            entries.addAll(Arrays.asList(arg1));
        }
        if (arg2 != null) {
            entries.addAll(Arrays.asList(arg2));
        }

        // Entries are removed through the iterator to avoid a ConcurrentModificationException.
        // Only null and "" are dropped; whitespace-only strings such as " " stay.
        final Iterator itr = entries.iterator();
        while (itr.hasNext()) {
            final String entry = (String) itr.next();
            if ((entry == null) || (entry.equals(""))) {
                itr.remove();
            }
        }

        return (String[]) entries.toArray(new String[0]);
    }

    /**
     * This is dependent on the manager services, use the ServieType string and
     * return the according jini manager service postfix to be used by Jini Core
     * Services
     * 
     * @param serviceType
     *            String indicates the type of Jini manager services
     * @return proper log postfix according to the service type
     */
    public static String getServicePostfix(final String serviceType) {
        // The four suffixes are passed by position, so their order must match the order of service
        // types expected by getStringByServiceType.
        return (String) ServiceType.getStringByServiceType(serviceType, "_jobmanager_log",
                "_lookup_log",
                "_mlworker_log",
                "_phoenix_log",
                null);
    }

    /**
     * Same mapping as getServicePostfix, with "_sharedvm" inserted into each suffix.
     */
    public static String getServiceSharedVMPostfix(final String serviceType) {
        return (String) ServiceType.getStringByServiceType(serviceType, "_jobmanager_sharedvm_log",
                "_lookup_sharedvm_log",
                "_mlworker_sharedvm_log",
                "_phoenix_sharedvm_log",
                null);
    }

    /**
     * Breaks down the VM start-up property into strings.
     * 
     * @param vmProp
     *            String of VM start-up property
     * @return String[] with the start-up properties broken down into strings as
     *         whitespace
     */
    public static String[] getJVMStartupFlags(final String vmProp) {
        // Removes every "-MDCE_DUMMY" and splits on single whitespace characters. Runs of spaces
        // leave empty tokens, which concat then drops. Example: "-Xmx512m  -MDCE_DUMMY -Dx=1"
        // becomes "-Xmx512m   -Dx=1", splits to {"-Xmx512m","","","-Dx=1"}, and returns
        // {"-Xmx512m","-Dx=1"}. A null vmProp throws.
        return concat(vmProp.replaceAll("-MDCE_DUMMY", "").split("\\s"), new String[0]);
    }

    /**
     * If the given value is a port number, this method will provide a string which
     * tells the JVM to start with remote debugging enabled on that port, and will
     * emit information to the console to indicate that this flag has been turned on.
     * If the value is not a number between 1024 and 65535, or is not set at all,
     * this method will return null.
     * 
     * @param vmProp
     *            String of VM start-up property
     * @return a string array with the start-up property, or null
     */
    public static String[] getJVMDebugProperties(final String vmProp) {
        String debugProps[] = null;
        try {
            final int port = Integer.parseInt(vmProp);
            // Accepts only 1024 to 65535 inclusive. For "8000" the flag is
            // "-agentlib:jdwp=...,address=8000,server=y,suspend=n". Because of suspend=n, the JVM
            // starts without waiting for a debugger to attach.
            if ((port > 1023) && (port < 65536)) {
                debugProps = new String[] { String.format("-agentlib:jdwp=transport=dt_socket,address=%d,server=y,suspend=n", port) };
                System.out.println("Service has been started with java debugging enabled.");
                System.out.println("You can attach the java debugger to this service with following command: jdb -attach " + port);
            }
        } catch (final Throwable t) { // handle NumberFormatException and
            // NullPointerException            
        }
        // Null is returned for a missing value, an unparsable value such as " 8000" with spaces,
        // or an out-of-range port. No output is printed in those cases.
        return debugProps;
    }

    /**
     * Generic if then else function.
     * 
     * @param cond
     *            boolean
     * @param ifTrue
     *            String if cond == true
     * @param ifFalse
     *            String if cond != true
     * @return String
     */
    public static String ifThenElse(final boolean cond, final String ifTrue, final String ifFalse) {
        // Both branch values have already been evaluated by the caller; only the choice between
        // them depends on cond.
        return ((cond) ? ifTrue : ifFalse);
    }

}

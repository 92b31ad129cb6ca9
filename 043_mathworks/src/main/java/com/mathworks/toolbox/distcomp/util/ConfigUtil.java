package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.control.ServiceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Generic helper class for configuration methods
 */
public class ConfigUtil {

    /**
     * Make sure the constructor is private so that this class is not instantiated
     */
    private ConfigUtil() {
    }

    /** Generates a string of the current time stamp.  The pattern is "yy-MM-dd_HH-mm-ss_S".
     * @return string of the current time stamp.
     */
    public static String getTimeStamp() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat();
        dateFormatter.applyPattern("yy-MM-dd_HH-mm-ss_S");
        return (dateFormatter.format(new Date()));
    }

    /**
     * Concatenate a group of strings with a space separator between. The array
     * object can contain null elements. They are ignored during the
     * concatenation.
     * 
     * @param strings the array of items to be concatenated.
     * @return a string made of the concatenated items.
     */
    public static String concat(final Object[]  strings) {
        return com.sun.jini.config.ConfigUtil.concat(strings);
    }

    /**
     * Concatenate the elements of the second array after the elements of the
     * first array. Null arrays are ignored, and null or empty elements are
     * dropped.
     * 
     * @param a first array
     * @param b second array
     * @return array made of the non-empty elements of the first array followed
     * by the non-empty elements of the second array.
     */
    public static String[] concat(final String[]  a, 
                                  final String[]  b) {		
        final List newStr = new ArrayList();
        if (a != null) {
            newStr.addAll(Arrays.asList(a));
        }
        if (b != null) {
            newStr.addAll(Arrays.asList(b));
        }
        for (Iterator iter = newStr.iterator(); iter.hasNext();) {
            final String str = (String)iter.next();
            if (str == null || str.equals("")) {
                iter.remove();
            }
        }
        return ((String[])(newStr.toArray(new String[0])));
    }
    
    /**
     * Returns the log file postfix for the given service type.
     * 
     * @param inputStr the service type (as a string)
     * @return the log file postfix, or null for an unknown service type
     */
    public static String getServicePostfix(String inputStr) {
        return ServiceType.getStringByServiceType(inputStr, 
                                                  "_jobmanager_log",
                                                  "_lookup_log",
                                                  "_mlworker_log",
                                                  "_phoenix_log",
                                                  null);
        
    }
    
    /**
     * Returns the shared VM log file postfix for the given service type.
     * 
     * @param inputStr the service type (as a string)
     * @return the shared VM log file postfix, or null for an unknown service type
     */
    public static String getServiceSharedVMPostfix(String inputStr) {
        return ServiceType.getStringByServiceType(inputStr,
                                                  "_jobmanager_sharedvm_log",
                                                  "_lookup_sharedvm_log",
                                                  "_mlworker_sharedvm_log",
                                                  "_phoenix_sharedvm_log",
                                                  null);
    }
    
    /**
     * Returns the JVM options for the launched services. The options are split
     * on whitespace, the "-MDCE_DUMMY" marker is removed and empty entries are
     * dropped.
     * 
     * @param javaOptions JVM options as a single string
     * @return an array of JVM options
     */
    public static String[] getJVMStartupFlags(final String javaOptions) {
        final String[] result = 
            concat(javaOptions.replaceAll("-MDCE_DUMMY", "").split("\\s"), 
                   new String[0]);
                
        return (result);
    }

    /**
     * Returns the JVM options for remote debugging on the given port, or null
     * if the port is not a number between 1024 and 65535.
     * @param port - port number for the debugger to connect to
     * @return array of string containing debug options
     */
    public static String[] getJVMDebugProperties(final String port) {
        String[] args = null;
        try {
            final int portNum = Integer.parseInt(port);
            if (portNum > 1023 && portNum < 65536) {
                args = new String[4];
                args[0] = "-Xdebug";
                args[1] = "-Xnoagent";
                args[2] = "-Djava.compiler=NONE";
                args[3] = "-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=" + portNum;
                System.out.println("System has been started with java debugging enabled");
                System.out.println("Use jdb to attach to port: " + portNum + " to investigate the jobmanager");
            }
        } catch (Throwable th) {
        }
        return args;
    }
}

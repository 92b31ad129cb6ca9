/*
 * Collects fixed values shared by the comparison GUI and an RMI comparison server. These include
 * resource bundle paths, table action IDs, help targets, server limits, timeouts, exit codes, and
 * the jar paths and main class name used to build a java command line with a classpath. Jar paths
 * are computed once, at class load, from MatlabRoot.get(). All members are static constants, and
 * the class cannot be instantiated.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui;

import com.mathworks.comparisons.util.MatlabRoot;

import java.io.File;

public class LocalConstants {

    // Resource location
    public static final String RESOURCES_DIR = "com/mathworks/toolbox/rptgenxmlcomp/gui/resources/";
    /**
     * Resource bundle containing GUI strings
     */
    public static final String RESOURCEBUNDLE_LOCATION = "com.mathworks.toolbox.rptgenxmlcomp.gui.resources.RES_gui";

    /**
     * Context ID
     */
    public static final String XMLCOMP_CONTEXT_ID = "XMLComp";

    /**
     * Hierarchical table buttons
     */
    public static final String XMLCOMP_EXPAND = "xmlcomp-expand";
    /**
     * Each action gets its own distinct string key, one per table button.
     */
    public static final String XMLCOMP_COLLAPSE = "xmlcomp-collapse";
    public static final String XMLCOMP_REPORT = "xmlcomp-report";
    public static final String XMLCOMP_EXPORT = "xmlcomp-export-to-workspace";
    public static final String XMLCOMP_MERGE = "xmlcomp-merge";
    public static final String XMLCOMP_MERGE_PARAMETER = "xmlcomp-merge-parameter";
    public static final String XMLCOMP_HIGHLIGHT = "xmlcomp-highlight";

    /**
     * Usual set of help properties
     */
    public static final String XMLCOMP_HELP_TARGET = "comparexmlfiles";
    /**
     * Help map path that pairs with XMLCOMP_HELP_TARGET.
     */
    public static final String XMLCOMP_HELP_MAP = "/matlab/helptargets.map";

    /**
     * Some common constants
     */
    public static final char ESC_DOUBLE_QUOTE = '"';
    /**
     * Kept as char so they can be passed directly to character-based String methods such as
     * indexOf.
     */
    public static final char SEMICOLON = ';';
    public static final char COLON = ':';

    /**
     * RMI Registry default port
     */
    public static final int RMI_REGISTRY_PORT = 1099;
    /**
     * The server can serve up to 20 clients.
     */
    public static final int MAX_CLIENTS = 20;

    /**
     * Timeout to process incoming request for connection to the server from the client i.e. 5 minutes.
     */
    public static final long SERVER_CONNECT_TIMEOUT = 5 * 60 * 1000;

    /**
     * Three seconds in milliseconds (3 * 1000), much shorter than the five-minute connect timeout
     * above.
     */
    public static final long EXTERNAL_PROCESS_TIMEOUT = 3 * 1000;

    /**
     * Name of RMI server.
     */
    public static final String SERVER_NAME = "XMLCompRMIServer";

    /**
     * When number of arguments provided to the server are not correct.
     */
    public static final int WRONG_SERVER_ARGS = 2;

    /**
     * Error starting server
     */
    public static final int ERROR_STARTING_SERVER = 3;

    /**
     * The owner process has exited.
     */
    public static final int OWNER_PROCESS_EXITED = 4;

    // Jar and classpath locations
    public static final String JAR_LOCATION = MatlabRoot.get() + File.separator + "java" + File.separator + "jar" + File.separator;
    /**
     * Built as JAR_LOCATION plus toolbox and the jar name, for example
     * root/java/jar/toolbox/rptgenxmlcomp.jar on a slash-separated platform.
     */
    public static final String XMLCOMP_JAR_LOCATION = JAR_LOCATION + "toolbox" + File.separator + "rptgenxmlcomp.jar";
    public static final String COMPARISONS_JAR_LOCATION = JAR_LOCATION + "comparisons.jar";
    public static final String JMI_JAR_LOCATION = JAR_LOCATION + "jmi.jar";
    public static final String MVM_JAR_LOCATION = JAR_LOCATION + "mvm.jar";
    public static final String UTIL_JAR_LOCATION = JAR_LOCATION + "util.jar";
    public static final String CAPABILITIES_JAR_LOCATION = JAR_LOCATION + "capabilities.jar";
    /**
     * Nested two levels under toolbox, giving root/java/jar/toolbox/shared/computils.jar.
     */
    public static final String COMP_UTILS_JAR_LOCATION = JAR_LOCATION + "toolbox" + File.separator + "shared" + File.separator + "computils.jar";
    /**
     * Third-party jars sit under java/jarext rather than java/jar, so they use this separate base.
     */
    public static final String JAR_EXT_LOCATION = MatlabRoot.get() + File.separator + "java" + File.separator + "jarext" + File.separator;
    public static final String COMMONS_LANG_JAR_LOCATION = JAR_EXT_LOCATION + "commons-lang.jar";
    public static final String COMMONS_IO_JAR_LOCATION = JAR_EXT_LOCATION + "commons-io.jar";
    public static final String COMMONS_GENERIC_COLLECTIONS_JAR_LOCATION = JAR_EXT_LOCATION + "commons-collections-generic.jar";
    public static final String XML_APIS_JAR_LOCATION = JAR_EXT_LOCATION + "xml-apis.jar";
    public static final String GOOGLE_JAR_LOCATION = JAR_EXT_LOCATION + "guava.jar";
    /**
     * Has no trailing separator, unlike the two jar bases, so appending a name needs its own
     * File.separator.
     */
    public static final String PATCH_LOCATION = MatlabRoot.get() + File.separator + "java" + File.separator + "patch";
    /**
     * Fully qualified class name of the server entry point.
     */
    public static final String XMLCOMP_JAR_SERVER_MAIN = "com.mathworks.toolbox.rptgenxmlcomp.comparison.server.XMLCompServer";
    /**
     * Command-line flag for the java launcher that comes before a classpath value.
     */
    public static final String CLASSPATH_OPTION = "-classpath";

    // Non-constructible: constants only
    private LocalConstants() {
    }

}

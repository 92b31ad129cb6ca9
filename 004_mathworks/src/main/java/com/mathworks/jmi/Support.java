package com.mathworks.jmi;

public class Support
{
    //
    // The JAVA API
    //
    public static boolean useJVM()     { return(Matlab.useJava("JVM")); }
    /**
     * Each flag asks Matlab.useJava whether that Java feature is on; RemoteLogClient starts only
     * when useAWT() is true.
     */
    public static boolean useAWT()     { return(Matlab.useJava("AWT")); }
    public static boolean useSwing()   { return(Matlab.useJava("Swing")); }
    public static boolean useMWT()     { return(Matlab.useJava("MWT")); }
    public static boolean useDesktop() { return(Matlab.useJava("Desktop")); }

    /** Whether the host was started with the desktop (rather than opening it later). */
    public static boolean wasLevelRequestedDesktop() { return(Matlab.useJava("Desktop")); }

    public static boolean useNewDesktop() { return(Matlab.useJava("NewDesktop")); }    
    /** The file extensions of compiled functions of every architecture. */
    public static String[] allMexExtensions() { String[] e = new String[MLFileUtils.MEX_EXTENSIONS.length]; for (int i = 0; i < e.length; i++) e[i] = "." + MLFileUtils.MEX_EXTENSIONS[i][0]; return e; }
    public static String mexExtension() { for (String[] e : MLFileUtils.MEX_EXTENSIONS) { if (e[1].equals(arch())) return "." + e[0]; } return null; }
    public static String arch() { String os = System.getProperty("os.name").toLowerCase(); return os.startsWith("windows") ? "win64" : os.startsWith("mac") ? "maci64" : "glnxa64"; }
}

package com.mathworks.toolbox.distcomp.util;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * VERSION_NUM and the version and release strings are computed by native calls while the class
 * initializes. The native library must therefore load before any of these fields can be read.
 */
public class Version {

    static {
        // This block must stay above the field initializers. Static initialization runs in text
        // order, so a native call placed earlier would run before the library is loaded. If
        // loading fails, the class cannot be initialized and every later use of it fails.
        System.loadLibrary("nativeversion");
    }

    ////////////////
    // PUBLIC
    ////////////////

    /**
     * The integer version number of this installation.
     */
    public static final int VERSION_NUM             = nativeGetCurrentVersionNum();
    /**
     * A user-friendly string representation of VERSION_NUM for the current installation (e.g. mdce_1.4.5)
     */
    public static final String VERSION_STRING       = getVersionStringFromNumber(VERSION_NUM);
    /**
     * A user-friendly string identifying the release of this installation (e.g. R2018b).
     */
    public static final String RELEASE_STRING       = getReleaseStringFromNumber(VERSION_NUM);

    /**
     * The minimum integer VERSION_NUM compatible with this installation.
     */
    public static final int MINIMUM_COMPATIBLE_VERSION_NUM =      23;
    /**
     * A user-friendly string representation of MINIMUM_COMPATIBLE_VERSION_NUM.
     */
    public static final String MINIMUM_COMPATIBLE_VERSION_STRING = getVersionStringFromNumber(MINIMUM_COMPATIBLE_VERSION_NUM);

    /**
     * Minimum version supporting reconnection.
     */
    public static final int MINIMUM_RECONNECTION_VERSION = 28;
    /**
     * Version with broken reconnectability.
     */
    public static final int BROKEN_RECONNECTABILITY_VERSION  =   28;  
    /**
     * Minimum version that can use MPICH3 on Linux.
     */
    public static final int MINIMUM_MPICH3_VERSION_LINUX     =   29;
    /**
     * Minimum version that sends an MPI init notification.
     */
    public static final int MINIMUM_MPIINIT_NOTIFICATION_VERSION = 28;
    
    //////////////////
    // PRIVATE
    //////////////////

    /**
     * Versions that communicate over JRMP only.
     */
    private static final int[] JRMP_ONLY_VERSIONS = new int[] {23};
    
    /**
     * Versions capable of duplex peer RMI, from 24 up to and including VERSION_NUM.
     */
    private static final int[] DUPLEX_PEERRMI_CAPABLE_VERSIONS = IntStream.range(24, VERSION_NUM + 1).toArray();

    /**
     * Minimum parallel server version.
     */
    public static final int MINIMUM_PARALLEL_SERVER_VERSION  =   29;
    /**
     * Minimum version supporting MVM workers.
     */
    public static final int MINIMUM_MVM_WORKERS_VERSION  =       31;
    /**
     * Minimum version supporting bootstrap crypto.
     */
    public static final int MINIMUM_BOOTSTRAP_CRYPTO_VERSION  = 33;

    /**
     * Minimum version supporting Java-free workers.
     */
    public static final int MINIMUM_JAVA_FREE_WORKERS_VERSION =  37;

    // Private constructor to prevent instantiation.
    private Version() {}

    public static int[] getJrmpOnlyVersions() {
        // Returns a copy, so callers cannot change the shared array.
        return Arrays.copyOf( JRMP_ONLY_VERSIONS, JRMP_ONLY_VERSIONS.length );
    }    
    
    /**
     * Holds 24 through VERSION_NUM inclusive. For example, it is {24, 25, 26} when VERSION_NUM is
     * 26, and it is empty if VERSION_NUM is below 24.
     */
    public static int[] getDuplexPeerRmiCapableVersions() {
        return Arrays.copyOf( DUPLEX_PEERRMI_CAPABLE_VERSIONS, DUPLEX_PEERRMI_CAPABLE_VERSIONS.length );
    }

    /**
     * Executable entry point for Version.
     */
    public static void main(final String[] args) {
        /**
         * If we are given no arguments we will print the formatted version.
         * If we get "-num" we will print the version number itself.
         */
        if (args.length > 0 && args[0].equals("-num")) {
            // The number is printed with a trailing newline, unlike the formatted string below.
            // Only the first argument is checked; any other input prints the string.
            System.out.println(VERSION_NUM);
        }
        else {
            // Printed without a trailing newline.
            System.out.print(VERSION_STRING);
        }
    }

    /**
     * Method to determine if a version number parameter is compatible to be used with current VERSION_NUM.
     */
    public static boolean isCompatibleServerVersion(final int versionNum) {
        // This installation is passed as the server and versionNum as the client.
        return nativeAreCompatibleVersions(VERSION_NUM, versionNum, MINIMUM_COMPATIBLE_VERSION_NUM);
    }

    /**
     * Method to determine if this version is compatible to be used with a specified version number parameter.
     */
    public static boolean isCompatibleClientVersion(final int versionNum) {
        // The roles are reversed from isCompatibleServerVersion: versionNum is the server and this
        // installation is the client.
        return nativeAreCompatibleVersions(versionNum, VERSION_NUM, MINIMUM_COMPATIBLE_VERSION_NUM);
    }

    /**
     * Utility to get a user-friendly, formatted version string from the given version number.
     * @param number version number to get version string for
     */
    public static String getVersionStringFromNumber(final int number) {
        return nativeGetVersionString(number);
    }

    /**
     * Utility to get a user-friendly string identifying the release of the given version number.
     * @param number version number to get release string for
     */
    public static String getReleaseStringFromNumber(final int number) {
        return nativeGetReleaseString(number);
    }

    /**
     * Utility to retrieve a version number from a version string.
     *
     * @param versionString version string to get version number for
     */
    public static int getVersionNumberFromVersionString(final String versionString) {
        return nativeGetVersionNumFromVersionString(versionString);
    }

    /**
     * Utility to retrieve a version number from a release string.
     *
     * @param releaseString release string from which we find a version number
     * @return an integer version number corresponding to the releaseString
     */
    public static int getVersionNumberFromReleaseString(final String releaseString) {
        return nativeGetVersionNumFromReleaseString(releaseString);
    }

    /**
     * These methods are bound to the library loaded in the static block. Calling any of them
     * before that load fails with UnsatisfiedLinkError.
     */
    private static native int nativeGetCurrentVersionNum();
    private static native String nativeGetVersionString(int version);
    private static native String nativeGetReleaseString(int version);
    private static native int nativeGetVersionNumFromVersionString(String version);
    private static native int nativeGetVersionNumFromReleaseString(String version);
    private static native boolean nativeAreCompatibleVersions(int serverVersion, int clientVersion, int minimumClientVersion);
}

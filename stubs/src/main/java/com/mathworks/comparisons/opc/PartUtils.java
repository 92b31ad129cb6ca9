/*
 * Stand-in for the host comparison tool's package path helpers (com.mathworks.comparisons.opc.PartUtils).
 */
package com.mathworks.comparisons.opc;

public final class PartUtils {
    private PartUtils() {
    }

    /** The path of the part named name in the folder. */
    public static String partPath(String folder, String name) {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    /** Whether two part paths name the same part: leading slash and case aside. */
    public static boolean pathEquals(String path, String otherPath) {
        if (path == null || otherPath == null) {
            return path == otherPath;
        }
        return strip(path).equalsIgnoreCase(strip(otherPath));
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }
}

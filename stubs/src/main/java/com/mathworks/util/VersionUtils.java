package com.mathworks.util;

/**
 * Stand-in for the host library's version helper (in no part): compares dotted version numbers.
 * Called members only.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * -1, 0 or 1 as the first version is lower than, equal to or higher than the second; missing
     * places count as 0.
     */
    public static int compareVersionNumbers(String first, String second) {
        String[] a = first.trim().split("\\.");
        String[] b = second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}

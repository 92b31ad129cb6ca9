/*
 * Maps internal MJS version numbers to release strings and prints the string for the current
 * number. For example, number 17 gives "6.2".
 */
package com.mathworks.toolbox.distcomp.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Defines the version numbers for the MJS.
 */
public class Version {
    /**
     * Must stay above VERSION_STRING because static fields initialize in textual order. If moved
     * below, the lookup would hit a null map and class initialization would fail.
     */
    private static final Map<Integer,String> VERSION_NUMBER_AND_STRING_MAP = createVersionNumberStringMap();
    public static final int VERSION_NUM = 17;
    public static final String VERSION_STRING = getVersionStringFromNumber(VERSION_NUM);

    /**
     * Prints without a trailing newline.
     */
    public static void main(String[] args) {
        System.out.print(VERSION_STRING);
    }

    /**
     * Numbers with no entry, such as 1 or 18, return null.
     */
    public static String getVersionStringFromNumber(final int versionNumber) {
        return VERSION_NUMBER_AND_STRING_MAP.get(versionNumber);
    }

    private static Map<Integer,String> createVersionNumberStringMap() {
        // The map is wrapped as synchronized and then returned as an unmodifiable view, so callers
        // cannot change it.
        Map<Integer,String> mutableMap = Collections.synchronizedMap(new HashMap<Integer, String>());
        mutableMap.put(2, "2.0");
        mutableMap.put(3, "2.0.1");
        mutableMap.put(4, "3.0");
        mutableMap.put(5, "3.1");
        mutableMap.put(6, "3.2");
        mutableMap.put(7, "3.3");
        mutableMap.put(8, "4.0");
        mutableMap.put(9, "4.1");
        mutableMap.put(10, "4.2");
        mutableMap.put(11, "4.3");
        mutableMap.put(12, "5.0");
        mutableMap.put(13, "5.1");
        mutableMap.put(14, "5.2");
        mutableMap.put(15, "6.0");
        mutableMap.put(16, "6.1");
        mutableMap.put(17, "6.2");
        return Collections.unmodifiableMap(mutableMap);
    }
}

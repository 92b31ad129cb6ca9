/*
 * Maps the internal integer version numbers to release strings; the current number, 13, maps to
 * "5.1". main prints the current string with no trailing newline.
 */
package com.mathworks.toolbox.distcomp.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Version
{
    /**
     * Must be declared before VERSION_STRING, since static fields initialise in source order and
     * VERSION_STRING looks itself up in this map.
     */
    private final static Map<Integer, String> VERSION_NUMBER_AND_STRING_MAP = createVersionNumberStringMap();

    /** The current version number */
    public static final int VERSION_NUM = 13;

    /** The current version string */
    public static final String VERSION_STRING = getVersionStringFromNumber(VERSION_NUM);

    public static void main(final String[] args)
    {
        System.out.print(VERSION_STRING);
    }

    public static String getVersionStringFromNumber(int versionNumber)
    {
        // Numbers outside 2 to 13 give null.
        return VERSION_NUMBER_AND_STRING_MAP.get(versionNumber);
    }

    private static Map<Integer, String> createVersionNumberStringMap()
    {
        Map<Integer, String> map = Collections.synchronizedMap(new HashMap<Integer, String>());

        map.put(2, "2.0");
        map.put(3, "2.0.1");
        map.put(4, "3.0");
        map.put(5, "3.1");
        map.put(6, "3.2");
        map.put(7, "3.3");
        map.put(8, "4.0");
        map.put(9, "4.1");
        map.put(10, "4.2");
        map.put(11, "4.3");
        map.put(12, "5.0");
        map.put(13, "5.1");

        // Read-only view, so callers cannot change the table.
        return Collections.unmodifiableMap(map);
    }
}

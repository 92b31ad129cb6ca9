package com.mathworks.toolbox.distcomp.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for getting hold of version-related details and converting these
 * to and from their various forms as needed.
 */
public class Version {
    /**
     * Mapping of {@link Integer} version numbers to their {@link String}
     * user-readable representations.
     */
    private static final Map< Integer, String > VERSION_NUMBER_AND_STRING_MAP =
        createVersionNumberStringMap();

    /**
     * The current version number of the distributed computing code.
     */
    public static final int VERSION_NUM = 14;

    /**
     * Version string this version number corresponds to.
     */
    public static final String VERSION_STRING =
            getVersionStringFromNumber( VERSION_NUM );

    /**
     * Utility main for printing the current version string.
     *
     * @param args No arguments.
     */
    public static void main( final String[] args ) {
        // Uses print rather than println, so the output has no trailing line break, for example
        // just "5.2".
        System.out.print( Version.VERSION_STRING );
    }

    /**
     * Finds the version string from version number.
     * @param versionNumber the version number to look up
     * @return version string, or null if the number is unknown
     */
    public static String getVersionStringFromNumber( final int versionNumber ) {
        // Returns null for numbers not in the table, such as 0, 1 or anything above 14. For
        // example, 14 gives "5.2".
        return VERSION_NUMBER_AND_STRING_MAP.get( versionNumber );
    }

    /**
     * Version Map : Map version number to version.
     * NOTE : When incrementing VERSION_NUM ensure the corresponding version string
     * is added to this table.
     *
     * @return Map version number to version string.
     */
    private static Map< Integer, String > createVersionNumberStringMap() {
        // The map must exist before VERSION_STRING reads it during class loading. That holds only
        // because its field is declared first.
        final Map< Integer, String > versions =
                Collections.synchronizedMap( new HashMap< Integer, String >() );
        versions.put( 2, "2.0" );
        versions.put( 3, "2.0.1" );
        versions.put( 4, "3.0" );
        versions.put( 5, "3.1" );
        versions.put( 6, "3.2" );
        versions.put( 7, "3.3" );
        versions.put( 8, "4.0" );
        versions.put( 9, "4.1" );
        versions.put( 10, "4.2" );
        versions.put( 11, "4.3" );
        versions.put( 12, "5.0" );
        versions.put( 13, "5.1" );
        versions.put( 14, "5.2" );
        
        // Callers get a read-only view; any put through it throws UnsupportedOperationException.
        return Collections.unmodifiableMap( versions );
    }
}

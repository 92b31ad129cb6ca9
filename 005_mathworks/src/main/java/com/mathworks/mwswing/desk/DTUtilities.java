package com.mathworks.mwswing.desk;

/**
 * Convenience class that contains static utility methods.
 */
public class DTUtilities {

    private DTUtilities() {};

    /**
     * Ensure title is no longer then maxSize characters.  If a title is
     * larger then <b>maxSize</b>, then truncate it down to (maxSize) - 3 and
     * append ellipsis.
     *
     * @param title - the title to format
     * @param maxSize - maximum size the title can be
     * @return a formatted string <b>maxSize</b> characters or less
     */
    static String constrainTitle(String title, int maxSize) {
        // Cuts to maxSize - 3 characters plus "...", so a 30-character title with maxSize 24
        // becomes its first 21 characters and then "...". When maxSize is below 3, any overlong
        // title becomes just "...".
        if (title.length() > maxSize) {
            String start = "";
            if ( maxSize >= 3 ) {
                start = title.substring(0, (maxSize - 3));
            }
            title = start + "...";
        }
        return title;
    }

    /**
     * Ensure title is no longer than 24 characters
     *
     * @param title - the title to format
     * @return a formatted string 24 characters or less
     */
    static String constrainTitle(String title) {
        return constrainTitle(title, 24);
    }

}

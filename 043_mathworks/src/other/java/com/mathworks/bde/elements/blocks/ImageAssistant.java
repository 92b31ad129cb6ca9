package com.mathworks.bde.elements.blocks;

import com.mathworks.services.Prefs;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.HashMap;

/**
 * This class gathers all of the image gathering and manipulation for a diagram into
 * one place.  It is used by a block style, but can be used for any generic image
 * type.
 */
public abstract class ImageAssistant {
    /**
     * Keyed by the expanded file name, so the "$prefdir" form and the full form of one path share
     * an entry. Static and not synchronized.
     */
    static private HashMap<String, Image> knownImages = new HashMap<String, Image>();

    /**
     * Get the image for the given file name, loading and caching it if needed.
     *
     * @param imageString The image file name, possibly abbreviated.
     *
     * @return The image, or null if no file name is given.
     */
    static public Image fileNameToImage(String imageString) {
        if (imageString == null) {
            return null;
        }
        imageString = getFullFileName(imageString);

        // get it from the file if we don't have it in our hashmap
        Image newBackgroundImage = knownImages.get(imageString);
        // The file is read only on the first request. Later calls return the same Image until
        // refreshImage replaces it.
        if (newBackgroundImage == null) {
            newBackgroundImage = Toolkit.getDefaultToolkit().createImage(imageString);
            // the image appears together immediately through this call because Java uses a seperate thread for reading
            // in pieces that are slow.  When the image dimension is requested, the image must go and get it's true resolution
            knownImages.put(imageString, newBackgroundImage);
         }

        return newBackgroundImage;
    }


    /**
     * Replaces the cached entry with a fresh load. Styles already holding the old Image keep it
     * until their image is set again.
     */
    static public void refreshImage(String imageString) {
        if (imageString != null) {
            imageString = getFullFileName(imageString);

            // get it from the file
            Image newBackgroundImage = Toolkit.getDefaultToolkit().createImage(imageString);

            // the image appears together immediately through this call because Java uses a seperate thread for reading
            // in pieces that are slow.  When the image dimension is requested, the image must go and get it's true resolution
            knownImages.put(imageString, newBackgroundImage);
        }
    }


    /**
     * Given an abbreviated filename, return the complete path using prefs.
     *
     * @param imageString The possibly abbreviated file name.
     *
     * @return The complete file name.
     */
    static public String getFullFileName(String imageString) {
        // the relative path starts with $prefdir
        if (imageString.startsWith("$prefdir")) {
            // Substring 8 drops the "$prefdir" marker; for example, "$prefdir/a.gif" becomes the
            // prefs directory followed by "/a.gif", and no separator is added.
            imageString = Prefs.getPropertyDirectory() + imageString.substring(8);
        }
        return imageString;
    }


    /**
     * Get an abbreviated filename getting rid prefs path if possible.
     *
     * @param imageString The complete file name.
     *
     * @return The abbreviated file name.
     */
    static public String getAbbreviatedFileName(String imageString) {
        // if it starts with prefs path, abbreviate
        String prefsPath = Prefs.getPropertyDirectory();
        // The inverse of getFullFileName for paths under the prefs directory; other paths come
        // back unchanged.
        if (imageString.startsWith(prefsPath)) {
            imageString = "$prefdir" + imageString.substring(prefsPath.length());
        }
        return imageString;
    }


    /**
     * Cleanup the image assistant, forgetting all cached images.
     */
    static public void cleanup() {
        // Images already handed out stay usable, and later lookups reload from file.
        knownImages.clear();
    }


}

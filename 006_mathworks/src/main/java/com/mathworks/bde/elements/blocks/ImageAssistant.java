package com.mathworks.bde.elements.blocks;

import com.mathworks.services.Prefs;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.HashMap;

/** ImageAssistant is an abstract class
 * used for management of caching images for blocks.
 *
 */
public abstract class ImageAssistant {

    /**
     * Keyed by the expanded file name, so "$prefdir" names and full paths share one entry. Entries
     * are never removed.
     */
    private static HashMap knownImages = new HashMap();


    /** convert a filename into an image object, caching the
     * result for future use.
     *
     * @return an image object created from the filename.
     */
    public static  Image fileNameToImage(String fileName) {
        // A null name returns null before reaching getFullFileName, which calls startsWith on its
        // argument.
        if (fileName == null) {
            return null;
        }
        fileName = getFullFileName(fileName);
        
        //Try to look it up
        Image image = (Image) knownImages.get(fileName);
        // Toolkit.createImage returns without loading the pixels. They load when the image is
        // drawn or observed.
        if (image == null) {
            //make a new one
            image = Toolkit.getDefaultToolkit().createImage(fileName);

            //Cache the results for the next person
            knownImages.put(fileName, image);

        }
        return image;
    }


    /**
     * refreshImage, a method used for refreshing an old image.
     * constructs a new image and replaces the cached one with it.
     * @param fileName
     */
    public static void refreshImage(String fileName) {
        if (fileName != null) {
            fileName = getFullFileName(fileName);
            // Replaces only the cache entry. BlockStyles already holding the old Image keep it
            // until setImageString is called again.
            Image image = Toolkit.getDefaultToolkit().createImage(fileName);
            //Cache the results for the next person
            knownImages.put(fileName, image);
        }
    }

    public static String getFullFileName(String fileName) {
        if (fileName.startsWith("$prefdir")) {//in preferences dir
            // "$prefdir" is 8 characters long, so the rest of the name is appended to the
            // preference directory.
            fileName = Prefs.getPropertyDirectory() + fileName.substring(8);
        }
        return fileName;
    }
    
    public static String getAbbreviatedFileName(String fileName) {
        String pref = Prefs.getPropertyDirectory();
        if (fileName.startsWith(pref)) { //in preferences dir
            fileName = "$prefdir" + fileName.substring(pref.length());
        }
        return fileName;
    }

}

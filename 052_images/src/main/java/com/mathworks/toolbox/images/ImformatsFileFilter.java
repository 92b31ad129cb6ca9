package com.mathworks.toolbox.images;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * The ImformatsFileFilter class performs file filtering by image format.
 * The ImformatsFileFilter class takes in an Imformat ID on its constructor,
 * and hence only accepts the extensions registered for this single ID.
 * Passing ACCEPT_ALL_IMFORMATS selects the entry stored after all the
 * individual formats, i.e. at index equal to the number of formats.
 *
 * The formats are shared by all instances through static class variables
 * set with initializeFormats.
 **/

public class ImformatsFileFilter extends FileFilter {   

  // private fields
  // current format for this Imformat File Filter
  private int fID;
  
    /**
     * This id maps to index sNumFormats, so the descriptions and extensions need nFormats + 1
     * entries, with the accept-all entry last.
     */
    public static final int ACCEPT_ALL_IMFORMATS = 1000;
    
    // static vector of file format extensions
    // index into this vector using fID
    private static String[] sDescriptions;
    private static Vector sExtensions;
    private static int sNumFormats;
  
    /**
     * Construct an ImformatsFileFilter that accepts the Imformat
     * id.
     **/
    public ImformatsFileFilter(int id) {
      // sNumFormats is read at construction, so initializeFormats must run before any accept-all
      // filter is created.
      if (id == ACCEPT_ALL_IMFORMATS) {
        // the accept all entry follows the individual formats
        fID = sNumFormats;
      }
      else {
        fID = id;
      }
    }
   
    /**
     * Set the number of file formats, their descriptions and extensions
     */
    public static void initializeFormats(int nFormats, String[] descriptions, Vector extensions) {
      // The formats are shared by every filter. Existing filters keep their stored index, even if
      // the number of formats changes.
      setNumFormats(nFormats);
      setDescriptions(descriptions);
      setExtensions(extensions);
    }

    /**
     * Set number of file formats recognized
     */
    private static void setNumFormats(int n) {
      sNumFormats = n;
    }
    
    /**
     * Set the file format descriptions
     */
    private static void setDescriptions(String[] descriptions) {
      sDescriptions = descriptions;
    }
    

    /**
     * Set the file format extensions
     */
    private static void setExtensions(Vector extensions) {
      sExtensions = extensions;
    }
    
    /**
     * Return true if this file should be shown in the directory pane,
     * false if it shouldn't.
     *
     * Directories are always shown; files without an extension are not.
     */
    public boolean accept(File f) {
      boolean isAccepted = false;
      boolean formatOK;
      String extension;
      String[] suffixes;
      
      if (f.isDirectory()) {
        isAccepted = true;
        return isAccepted;
      }
      extension = getExtension(f);
      
      if (extension != null) {
        // Each element must be a String[]. getExtension lower-cases the name, so only lower-case
        // suffixes can ever match.
        suffixes = (String[]) sExtensions.elementAt(fID);
        
        formatOK = false;
        for (int i=0; (i<suffixes.length) && !formatOK; ++i) {
          formatOK = (extension.equals(suffixes[i]));
        }
        isAccepted = formatOK;
      }
      return isAccepted;
    }

    /**
     * Return the description of this Imformat type.
     */
    public String getDescription() {
      return (sDescriptions[fID]);
    }
    
    /*
     * Get the lower-case extension of a file.
     */  
    public static String getExtension(File f) {
      String ext = null;
      String s = f.getName();
      int i = s.lastIndexOf('.');
      
      // Names with a leading dot, such as ".profile", or a trailing dot, such as "a.", have no
      // extension. "Photo.JPG" gives "jpg".
      if (i > 0 &&  i < s.length() - 1) {
        ext = s.substring(i+1).toLowerCase();
      }
      return ext;
    }
}

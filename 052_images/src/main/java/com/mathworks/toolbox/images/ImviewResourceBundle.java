package com.mathworks.toolbox.images;

import java.util.ResourceBundle;

/**
 * This class facilitates retrieval of internationalized strings for
 * the Image Viewer.  Components use
 * ImviewResourceBundle.getString("identifierName") to get
 * a specific String.
 */
public class ImviewResourceBundle {
  
  // bundle handle
  static ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.toolbox.images.resources.RES_IMVIEWER");
  
  /**
   * This constructor prevents instantiation.
   */
  private ImviewResourceBundle() {
  }
  
  /**
   * Gets a string for the given key from the resource bundle.
   * @param key  the key for the desired string
   * @return the string for that key, or a "MISSING RESOURCE" string when the key is not found
   * @see ResourceBundle
   */
  public static String getString(String key) {

    // Lookups never throw. A missing or unreadable key yields placeholder text naming the key, so
    // the UI still shows something.
    String s = null;  
    try {
      //JavaCodeAnalyzer:I18N
      s = bundle.getString(key);
    } catch(Exception e) {
      s = "MISSING RESOURCE: " + key;
    }
    return s;
  }
}

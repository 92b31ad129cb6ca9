package com.mathworks.toolbox.images;

/**
 * A static data class for encapsulating image file metadata to be displayed
 * in MetadataPanel.
 */

public class Metadata {

  /** Metadata strings for a file */
  static String [][] sMetadata;

  /**
   * Sets metadata information from an image file
   * @param metadata string array with all metadata Strings
   */
  public static void setMetadata(String[][] metadata) {
    // This holds the given array itself for all readers. MetadataPanel reads it only when it is
    // constructed.
    sMetadata = metadata;
  }

  /**
   * Returns the metadata information from the image file
   */
  public static String [][] getMetadata() {
    return(sMetadata);
  }

}

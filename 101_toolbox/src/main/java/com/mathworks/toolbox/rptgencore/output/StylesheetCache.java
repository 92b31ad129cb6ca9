package com.mathworks.toolbox.rptgencore.output;

/**
 * Caches the most recently compiled stylesheet together with its format ID.
 */
public class StylesheetCache {

   /**
    * A single slot: caching a stylesheet under another ID replaces the previous one.
    */
   private static String sCachedID = null;
   private static Object sCachedStylesheet = null;

   /**
    * Return the last cached stylesheet
    * @return Object - Compiled stylesheet
    */
   public static Object getCachedStylesheet() {
      // Returns the stored stylesheet whatever ID it was cached under.
      return sCachedStylesheet;
   }

   /**
    * Return a cached stylesheet for use with an underlying XSLT procesor.
    * <p>
    * @param ID - the format identifier for the stylesheet ("fot", "html", etc.)
    * @return <code>null</code> if there is no cached stylesheet for
    *         the requested format; the cached stylesheet for the given ID otherwise.
    */
   public static Object getCachedStylesheet(String ID) {
      // A null ID never matches, so it always yields null.
      if ((sCachedID != null) && (sCachedID.equals(ID))) {
         return getCachedStylesheet();
      } else {
         return null;
      }
   }

   /**
    * Clear the cached stylesheet.
    */
   public static void clearCachedStylesheet() {
      // Leaves sCachedID set; getCachedStylesheet(ID) then returns null for that ID anyway.
      sCachedStylesheet = null;
   }

   /**
    * Clear the cached stylesheet that corresponds to the given format ID.
    * <p>
    * @param ID - the format identifier for the stylesheet ("fot", "html", etc.)
    */
   public static void clearCachedStylesheet(String ID) {
      if ((sCachedID != null) && (sCachedID.equals(ID))) {
         clearCachedStylesheet();
      }
   }

   /**
    * Set the cached stylesheet.
    * <p>
    * @param ID - the format identifier for the stylesheet ("fot", "html", etc.)
    * @param stylesheet - Compiled stylesheet to cache
    */
   public static void setCachedStylesheet(String ID, Object stylesheet) {
      sCachedID = ID;
      sCachedStylesheet = stylesheet;
   }
}

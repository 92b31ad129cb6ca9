package com.mathworks.mde.workspace;

/**
 * Font preferences
 */
public class WorkspaceFontPrefs {
   static final String DISPLAY_NAME = "Workspace";

   public static String getDisplayName() {
	   return DISPLAY_NAME;
   }

   /**
    * Get the name used as a key to access this client's font preferences.
    */
   public static String getFontPrefsTagName() {
      // For example, this yields "WorkspaceR14b2", which differs from DISPLAY_NAME, the key
      // WorkspaceBrowser uses for font listening.
      return DISPLAY_NAME + "R14b2";
   }

   /**
    * Get the name used as a key for accessing the font preferences used
    * by this client when no in-client font preferences have been set.
    */
   public static String getDefaultFont() {
      return "TextFont";
   }

}

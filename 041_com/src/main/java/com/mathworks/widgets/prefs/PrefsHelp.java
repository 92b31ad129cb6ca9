package com.mathworks.widgets.prefs;

/**
 * Provides information required to launch MATLAB help for an
 * editor panel.
 */
public class PrefsHelp {
   private final String fHelpTopicKey;
   private final String fHelpMapPath;

   /**
    * Takes the map path before the topic key. Passing them reversed still compiles but swaps the
    * two values.
    */
   public PrefsHelp(String helpMapPath, String helpTopicKey) {
      fHelpMapPath = helpMapPath;
      fHelpTopicKey = helpTopicKey;
   }

   public String getHelpMapPath() { return fHelpMapPath; }
   public String getHelpTopicKey() { return fHelpTopicKey; }
}

package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.Version;

import java.io.Serializable;

public abstract class RemoteCommand implements Serializable
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Static fields are not serialized, so these version getters report the values of whichever JVM
    * calls them, not the sender's.
    */
   protected static final String VERSION_STRING = Version.VERSION_STRING;
   protected static final int VERSION_NUM = 17;
   
   /** Should return true if this command was created in the same version environment as the current one */
   public boolean checkVersion()
   {
      return VERSION_NUM == 17;
   }
   
   /** The version string in this environment */
   public String getVersionString() { return VERSION_STRING; }
   /** The version number in this environment */
   public int    getVersionNumber() { return VERSION_NUM; }
}

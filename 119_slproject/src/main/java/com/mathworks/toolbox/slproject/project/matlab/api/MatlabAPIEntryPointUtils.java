/*
 * Converts between entry-point type names as MATLAB uses them and EntryPointType values, and
 * supplies the MATLAB error ID that matches each type.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

import java.util.HashMap;
import java.util.Map;

public class MatlabAPIEntryPointUtils
{
   /**
    * matlabName must not be null, since equals is called on it; any other name is passed through
    * unchanged, and a ProjectException from getFromName propagates.
    */
   public static EntryPointType getFromMatlabName(String matlabName) throws ProjectException
   {
      String name = matlabName;
      if (name.equals("CustomTask")) {
         // The MATLAB name for this type differs from its Java name.
         name = "Batch Job";
      }

      return EntryPointType.getFromName(name);
   }

   /**
    * A new map is built on each call; only three types are keys, so get returns null for any other
    * type.
    */
   public static Map<EntryPointType, String> getEntryPointTypeErrorIDMap()
   {
      Map<EntryPointType, String> matlabErrorIDMap = new HashMap<EntryPointType, String>();
      matlabErrorIDMap.put(EntryPointType.STARTUP, "MATLAB:project:file:FileIsNotAStartupFile");
      matlabErrorIDMap.put(EntryPointType.SHUTDOWN, "MATLAB:project:file:FileIsNotAShutdownFile");
      matlabErrorIDMap.put(EntryPointType.BASIC, "MATLAB:project:api:FileIsNotAShortcut");
      return matlabErrorIDMap;
   }
}

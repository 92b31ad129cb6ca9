package com.mathworks.toolbox.cmlinkutils.preferences;

import java.util.Map;

/**
 * Utility class to allow booleans to be transparently looked up in a string/string map.
 * 
 * Booleans are stored as "1" for true and "0" for false.
 */
public class BooleanMapUtil
{
  /**
   * A key present in userDefaults wins over globalDefaults, whatever its value; otherwise
   * globalDefaults must hold the key, since convert(String) dereferences the value.
   */
  public static boolean getBooleanFromMap(Map<String, String> globalDefaults, Map<String, String> userDefaults, String key)
  {
    if (userDefaults.containsKey(key))
    {
      return convert(userDefaults.get(key));
    }
    return convert(globalDefaults.get(key));
  }

  public static void setBooleanInMap(Map<String, String> userDefaults, String key, boolean value)
  {
    userDefaults.put(key, convert(Boolean.valueOf(value)));
  }

  public static String convert(Boolean b)
  {
    return b ? "1" : "0";
  }

  public static Boolean convert(String s)
  {
    // Any value other than exactly "1", including "true" or " 1", reads as false.
    return s.equals("1");
  }
}

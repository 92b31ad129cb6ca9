package com.mathworks.toolbox.testmeas.util;

/**
 * Portable routines that load native libraries, silencing LoadLibrary
 * on Windows while the load is in progress.
 */
public class mwSystem 
{
  /**
   * Set only by the constructor, so until some mwSystem is created it stays false and silence and
   * restore do nothing.
   */
  private static boolean isWindows;
  
  public mwSystem()
  {
    isWindows = System.getProperty("os.name").startsWith("Windows");
    if (isWindows)
      System.loadLibrary("mwsystem");
  }
  
  private static native void silenceLoadLibrary();
  private static native void restoreLoadLibrary();  
  
  private static void silence() 
  { 
    if (isWindows)
      silenceLoadLibrary();
  }
  
  private static void restore() 
  { 
    if (isWindows)
      restoreLoadLibrary(); 
  } 
  
  /**
   * Portable routine to load a library via an explicit path. 
   * @param libname The path of the file to load.
   * @see java.lang.System#load(String)
   */
  public synchronized static void load(String libname)
    throws SecurityException, UnsatisfiedLinkError {
    // Both load methods lock the class, so concurrent silence/restore pairs never interleave.
    silence();
    try{
      System.load(libname);
    } finally {
      // Runs even when the load throws, so every silence is paired with a restore.
      restore();
    }
  }
  
  /**
   * Portable routine to load a library via an implicit path. 
   * @param libname The name of the library to load.
   * @see java.lang.System#loadLibrary(String)
   */  
  public synchronized static void loadLibrary(String libname)
    throws SecurityException, UnsatisfiedLinkError {
    silence();
    try{
      System.loadLibrary(libname);
    } finally {
      restore();
    }
  }

}

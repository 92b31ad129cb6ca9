/*
 * Immutable event that carries the file used before a change and the file used after it, for
 * FileListener.fileChanged. Both files are stored exactly as given, null included.
 */
package com.mathworks.toolbox.matlab.guide.serialization;

import java.io.File;
import java.util.EventObject;

// FileEvent -----------------------------------------------------------------

public class FileEvent extends EventObject {
  private File fPrevious;
  private File fCurrent;

  public FileEvent(Object source, File previous, File current) {
    super(source);
    fPrevious = previous;
    fCurrent = current;
  }
  
  public final File getPreviousFile() { 
    return fPrevious; 
  }
  
  public final File getCurrentFile() { 
    return fCurrent; 
  }
}

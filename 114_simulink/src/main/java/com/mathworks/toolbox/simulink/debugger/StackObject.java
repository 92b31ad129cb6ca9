/*
 * Holds one debugger call-stack entry: a name, a handle, a status string, a break flag, an index,
 * child indices and a block flag. Status tests compare case-insensitively, and copyPropertiesFrom
 * overwrites every field from another entry.
 */
package com.mathworks.toolbox.simulink.debugger;

public class StackObject {
  private String fName         = null;
  private double fHandle       = 0.0;
  private String fStatus       = null;
  private int    fBreak        = 0;
  private int    fIndex        = 0;
  private int[]  fChildren     = null;
  private boolean fIsBlock     = false;

  public StackObject(String name, double handle, String status, int index, int[] kids) {
    // The short constructor sets the break flag to 0 and marks the entry as not a block.
    this(name, handle, status, 0, index, kids, 0);
  }
 
  public StackObject(String name, double handle, String status, int breakFlag, 
                     int index, int[] kids, int isBlock) {
    fName = name;
    fHandle = handle;
    fStatus = status;
    fBreak = breakFlag;
    fIndex =index;
    fChildren = kids;
    // Only the value 1 marks the entry as a block.
    fIsBlock = (isBlock == 1);
  }
 
  public String getName() {
    return fName;
  }

  public double getHandle() {
    return fHandle;
  }

  public String getStatus() {
    return fStatus;
  }

  public boolean isEntry() {
    // A null status throws NullPointerException in each of the three status tests.
    return fStatus.equalsIgnoreCase("entry");
  }

  public boolean isActive() {
    return fStatus.equalsIgnoreCase("active");
  }

  public boolean isExit() {
    return fStatus.equalsIgnoreCase("exit");
  }

  public void setBreak(boolean onOff) {
    // The flag is stored as 1 or 0, and getBreak treats only 1 as true.
    fBreak = (onOff) ? 1: 0;
  }
  
  public boolean getBreak() {
    return (fBreak == 1);
  }

  public int getIndex() {
    return fIndex;
  }

  public int[] getChildren() {
    return fChildren;
  }

  public boolean hasChildren() {
    boolean result = (fChildren != null);
    
    if (result == true) {
      // Both a null and an empty child array yield false.
      result = fChildren.length > 0;
    }
    return result;
  }

  public boolean getIsBlock() {
    return fIsBlock;
  }

  public String toString() {
    return fName;
  }

  public void copyPropertiesFrom(StackObject source) {
    int numChildren = 0;
    // A null name or status in the source throws NullPointerException here.
    this.fName      = new String(source.fName);
    this.fHandle    = source.fHandle;
    this.fStatus    = new String(source.fStatus);
    this.fBreak     = source.fBreak;
    this.fIndex     = source.fIndex;
    numChildren     = (source.fChildren == null) 
      ? 0 
      : source.fChildren.length;
    // Null source children become an empty array, so afterwards getChildren never returns null.
    this.fChildren = new int[numChildren];
    
    for (int i = 0; i < numChildren; i++) {
      this.fChildren[i] = source.fChildren[i];
    }
    this.fIsBlock = source.fIsBlock;
  }
}

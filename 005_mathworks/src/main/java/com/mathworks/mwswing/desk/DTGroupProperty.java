/*
 * Holds a fixed set of named keys for group properties. The private constructor means the ten
 * constants below are the only instances, and toString returns the key text. DTGroupFrame compares
 * a property event's name with the toString of TOOL_BAR, PERMIT_USER_CLOSE and PERMIT_USER_UNDOCK
 * to choose its reaction.
 */
package com.mathworks.mwswing.desk;

public class DTGroupProperty
{
  protected String fName;

  private DTGroupProperty(String s)
  {
    fName = s;
  }

  /**
   * Returns the exact text given at construction, which serves as the property event name.
   */
  public String toString()
  {
    return fName;
  }

  public static final DTGroupProperty TITLE = new DTGroupProperty("Title");
  public static final DTGroupProperty ICON = new DTGroupProperty("Icon");
  public static final DTGroupProperty SMALL_ICON = new DTGroupProperty("Small Icon");
  public static final DTGroupProperty MENU_BAR = new DTGroupProperty("Menu Bar");
  public static final DTGroupProperty TOOL_BAR = new DTGroupProperty("Tool Bar");
  public static final DTGroupProperty STATUS_BAR = new DTGroupProperty("Status Bar");
  public static final DTGroupProperty DROP_LISTENER = new DTGroupProperty("Drop Listener");
  public static final DTGroupProperty REOPEN_EVEN_IF_EMPTY = new DTGroupProperty("Reopen Even if Empty");
  public static final DTGroupProperty PERMIT_USER_CLOSE = new DTGroupProperty("Permit User Close");
  public static final DTGroupProperty PERMIT_USER_UNDOCK = new DTGroupProperty("Permit User Undock");
}

package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

/**
 * <p>Description: Simple implementation of the EnumWithState interface. Can be
 * subclassed for an arbitrary number of enumerations or set a static list
 * through the 1 argument constructor.</p>
 */
public abstract class StaticEnumWithState implements EnumWithState {

  // -1 means the enum value has never been set.
  private int fValue = -1;

  private EnumPair[] fItems = null;

  /**
   * <p>Default constructor. IMPORTANT: subclasses MUST override the
   * {@link #getEnumPairs} method under this condition.</p>
   */
  public StaticEnumWithState() {
  }

  /**
   * <p>Constructor - set the contents of the enumeration to a static
   * array.</p>
   *
   * @param items an <code>EnumPair[]</code> value
   */
  public StaticEnumWithState(EnumPair[] items) {
    fItems = items;
  }

  /**
   * <p>Get the pairs making up the enumeration.</p>
   *
   * @return a <code>EnumPair[]</code> value
   */
  public com.mathworks.beans.EnumPair[] getEnumPairs() {
    return fItems;
  }

  /**
   * <p>Set the current state of this object by integer value. Does nothing if
   * the value does not exist in the system.</p>
   *
   * @param value an <code>int</code> value
   */
  public void setCurrentValue(int value) {
    // Only values listed in the enum pairs are accepted. Unknown values leave the state unchanged.
    String name = getString(value);
    if (name != null) {
      fValue = value;
    }
  }

  /**
   * <p>Get the current object state. Will return one of the
   * enumerations, or <code>-1</code> if there are none.</p>
   *
   * @return an <code>int</code> value
   */
  public int getCurrentValue() {
    // Use the first enum in the list if the value has yet to be set.
    if (fValue == -1) {
      EnumPair[] enums = getEnumPairs();
      // With no pairs, the value stays -1 and getCurrentString returns null.
      if (enums != null && enums.length > 0) {
        fValue = enums[0].getValue();
      }
    }
    return fValue;
  }

  /**
   * <p>Search for an enumerated value by name. If the specified string does
   * not match an enumerated name, the system will return <code>-1</code>.</p>
   *
   * @param name a <code>String</code> value
   * @return an <code>int</code> value
   */
  public int getValue(String name) {
    boolean found = false;
    int index = 0;
    EnumPair[] pairs = getEnumPairs();
    if (name != null && pairs != null) {
      while (index < pairs.length && !found) {
        // The index is incremented after each comparison, so the match is at index - 1. The first
        // pair with that name wins.
        found = name.equals(pairs[index++].getName());
      }
    }
    // A null name or no pairs gives -1.
    return found ? pairs[index - 1].getValue() : -1;
  }

  /**
   * <p>Get an array of the known values sorted by their declaration order.</p>
   *
   * @return an <code>int[]</code> value
   */
  public int[] getAllValues() {
    EnumPair[] pairs = getEnumPairs();
    int[] temp = null;
    // No pairs gives null, not an empty array.
    if (pairs != null) {
      temp = new int[pairs.length];
      for (int i = 0; i < pairs.length; i++) {
        temp[i] = pairs[i].getValue();
      }
    }
    return temp;
  }

  /**
   * <p>Set the current object state, according to the string that was passed
   * in. The system will do nothing if the string does not exist within the
   * list of valid strings.</p>
   *
   * @param name a <code>String</code> value
   */
  public void setCurrentString(String name) {
    int value = getValue(name);
    if (value != -1) {
      fValue = value;
    }
  }

  /**
   * <p>Get the current object state as one of the enum strings.</p>
   *
   * @return a <code>String</code> value
   */
  public String getCurrentString() {
    return getString(getCurrentValue());
  }

  /**
   * <p>Similar to getCurrentString method, but takes a value instead of
   * assuming getCurrentValue() value.</p>
   *
   * @param value an <code>int</code> value
   * @return a <code>String</code> value
   */
  public String getString(int value) {
    String temp = null;
    EnumPair[] pairs = getEnumPairs();
    if (pairs != null) {
      for (int i = 0; i < pairs.length; i++) {
        // If several pairs share a value, the first one's name is returned.
        if (pairs[i].getValue() == value) {
          temp = pairs[i].getName();
          break;
        }
      }
    }
    return temp;
  }
  /**
   * <p>Get an array of the known string values sorted by their declaration
   * order.</p>
   *
   * @return a <code>String[]</code> value
   */
  public String[] getAllStrings() {
    EnumPair[] pairs = getEnumPairs();
    String[] names = null;
    // No pairs gives null, not an empty array.
    if (pairs != null) {
      names = new String[pairs.length];
      for (int i = 0; i < pairs.length; i++) {
        names[i] = pairs[i].getName();
      }
    }
    return names;
  }
}

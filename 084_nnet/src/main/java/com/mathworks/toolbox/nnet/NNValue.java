/*
 * Pairs a text value with an integer code that says what kind of value the text holds. The codes
 * are the ten constants 0 through 9.
 */
package com.mathworks.toolbox.nnet;

public class NNValue {
  public static final int FUNCTION_NAME = 0;
  public static final int NATURAL_INTEGER = 1;
  public static final int INPUT_RANGE = 2;
  public static final int PERCENTAGE_REAL = 3;
  public static final int POSITIVE_REAL = 4;
  public static final int POSITIVE_INTEGER_ROW = 5;
  public static final int REAL_MATRIX = 6;
  public static final int SIGNED_UNIT_MATRIX = 7;
  public static final int REAL = 8;
  public static final int PERCENTAGE_REAL_ROW = 9;

  /**
   * Holds one of the constants above; the constructor does not check its range.
   */
  public int type;
  public String string;

  public NNValue(int type,String string) {
    this.type = type;
    this.string = string;
  }

  public int getType() {
    return type;
  }

  public String getString() {
    return string;
  }
}

/*
 * Checked exception that carries only a message string, which it passes unchanged to Exception.
 */
package com.mathworks.toolbox.matlab.guide.serialization;

// LayoutFormatException ----------------------------------------------------

public class LayoutFormatException extends Exception {

  public LayoutFormatException(String s) {
    super(s);
  }
}

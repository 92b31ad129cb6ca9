package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

/**
 * The editor for arrays of doubles.  Dealing with the
 * array in a nice way is difficult because we need to
 * deal with its elasticity.
 *
 * Some machinery is in place for dealing with this in
 * one way.  We allocate an editing panel each 
 * time we're asked for a custom editor.  This represents
 * the state of the editor for the duration of this
 * editing process.
 *
 * The panel must have its own accessors for getting
 * the array back out.
 */
public class DoubleArrayEditor extends PropertyEditorSupport
  implements EnhancedPropertyEditor, ApplyPropertyEditor {
  private static Image sIcon = null;

  /**
   * Panel of the most recently created custom editor.
   */
  private PrimitiveArrayEditPanel fEditPanel = null;

  public String getAsText () {
    return doubleArrayToString((double[])getValue());
  }
  
  public void setAsText (String text) {
    setValue(stringToDoubleArray(text));
  }

  /**
   * Never returns null: a null value reads as an empty array, so getAsText gives "[]".
   */
  public Object getValue () {
    Object val = super.getValue();
    if (val == null) {
      val = new double[0];  // Default.
    }
    return val;
  }

  public boolean supportsCustomEditor () {
    return true;
  }

  /**
   * A new panel is created on every call, and apply() reads only from the most recent one.
   */
  public Component getCustomEditor () {
    fEditPanel = new PrimitiveArrayEditPanel((double[])getValue());
    return fEditPanel;
  }

  /**
   * Does nothing until a custom editor has been created.
   */
  public void apply () {
    if (fEditPanel != null) {
      setValue(fEditPanel.getDoubleArray());
    }
  }

  public boolean hasAttachedData () { return false; }
  public String getDataKey () { return null; }
  public void setData (Object data) { }
  public void setFrame (Frame frame) { /* No frame for custom editor */ }

  public Image getIcon () {
    if (sIcon == null) {
      MWImageResource res;
      res = new MWImageResource("/com/mathworks/beans/editors/resources/ArrayIconMono16.gif");
      sIcon = res.getImage();
    }
    return sIcon;
  }
  
  public static final void STATIC______________() {}
  /////////////////////////////////////////////
  // Double Array Utilities
  /**
   * Convert a double array into a text representation.
   */
  public static final String doubleArrayToString(final double[] da) {
    // null and empty arrays both print as "[]".
    if (da == null || da.length <= 0) {
      return "[]";
    }

    // Initial capacity assumes roughly six characters per element.
    final StringBuffer text = new StringBuffer(da.length * 6);
    text.append("[ ");
    
    for (int ii = 0; ii < da.length; ii++) {
      text.append(da[ii] + "; ");
    }
    // Drops the trailing "; ", so {1, 2} prints as "[ 1.0; 2.0 ]".
    text.setLength(text.length()-2);
    
    text.append(" ]");
    
    return text.toString();
  }

  /**
   * Convert a double array from a string.
   *
   * Currently only one dimensional arrays are supported.
   * In 2D the rows are appended one after another and no
   * higher ordered arrays will be constructed.
   */
  public static final double[] stringToDoubleArray(final String text) {
    // null or empty text gives an empty array.
    if (text == null || text.length() == 0) {
      return new double[0];
    }
    
    // Tokenize on whitespace.  We know only numbers should be
    // present, so no need to worry about quotes.
    // Note, one pattern is [numbers];[numbers]... or
    // [numbers] ; [numbers] ... -- this should be caught
    // as a regular token since the semi-colon is a separator.
    // The second pattern might be [number number]; [number number]...
    
    // Check for a semi-colon.
    final int semiPos = text.indexOf(";");
    final boolean hasSemi = (semiPos >= 0);
    boolean hasSpace = (text.indexOf(",") >= 0);

    // If no comma, check the first segment for a space.  We consider
    // prefix white space significant, but not postfix whitespace.
    if (!hasSpace && hasSemi) {
      // A space at index 0 does not count. In "[ 1 2; 3 4]", the last space before the semicolon
      // is at index 4, so the text is read as rows.
      hasSpace = text.substring(0, semiPos).lastIndexOf(" ") > 0;
    }
    
    final double[] da;
    // Each row is parsed recursively and the rows are flattened in order: "[ 1 2 3; 3 4 5]" gives
    // {1, 2, 3, 3, 4, 5}. Each row keeps its own length.
    if (hasSemi && hasSpace) {
      // 2D or higher array.
      final StringTokenizer stComma = new StringTokenizer(text, ";[]");
      final double[][] sub = new double[stComma.countTokens()][];
      int cnt = 0;
      while (stComma.hasMoreElements()) {
        sub[cnt++] = stringToDoubleArray(stComma.nextToken());
      }

      int total = 0;
      for (int row = 0; row < sub.length; row++) {
        total += sub[row].length;
      }
      da = new double[total];
      int pos = 0;
      for (int row = 0; row < sub.length; row++) {
        for (int col = 0; col < sub[row].length; col++) {
          da[pos++] = sub[row][col];
        }
      }
    } else {
      // 1D array
      final StringTokenizer stComma = new StringTokenizer(text, " ;,[]"); // Spaces, semi-colons and commas all separate elements.
      da = new double[stComma.countTokens()];
      int cnt = 0;
      while (stComma.hasMoreElements()) {
        // A non-numeric token throws NumberFormatException out of setAsText.
        da[cnt++] = Double.valueOf(stComma.nextToken()).doubleValue();
      }
    }

    return da;
  }

  /**
   * For testing purposes.
   */
  public static void main (String[] args) {
    final String[] str = new String[]{"[ 1 2 3 4 ]",
                                      "[ 1, 2, 3, 4 ]",
                                      "[ 1; 2; 3; 4; 5 ]",
                                      "[ 1 2 3; 3 4 5]",
                                      "[ 1, 2 3; 3, 4 5]"};

    final int len = str.length;
    for (int ii = 0; ii < len; ii++) {
      System.out.println("Case" + ii + ": String = " +
                         str[ii]);
      final double[] da = stringToDoubleArray(str[ii]);
      // Prints the array reference; the next line prints its contents.
      System.out.println("Becomes double: " + da);
      System.out.println("Becomes String: " + 
                         doubleArrayToString(da));
      System.out.println("--------------------------------------");
    }
  }
}

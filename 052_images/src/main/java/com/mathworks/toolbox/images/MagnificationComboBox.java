package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;

/**
 * An editable combo box holding the magnification of the ImageScrollPanes
 * that share it.  The list offers "Fit to Window" followed by a fixed set of
 * magnifications; the user may also type a magnification, with or without
 * a trailing "%".
 *
 * Magnification is expressed as screen pixels per image pixel and is never
 * allowed below the minimum allowable magnification, which can be given to
 * the constructor - MagnificationComboBox(double).
 */
public class MagnificationComboBox extends MJComboBox {   
  // supported magnification increments for ImageScrollPanes
  private double[] fScreenPerImagePixelArray =
    {Double.NaN,  // stands for "Fit to Window"
     .33, .50, .67, 1, 2, 4, 8};

  // current magnification of this MagnificationComboBox
  private double fMag;

  // minimum allowable magnification of this MagnificationcomboBox
  private double fMinAllowableMag;

  public MagnificationComboBox() {
    super();
    
    // set throwaway values
    // These values should be set before this combo box is
    // used.
    fMinAllowableMag = 1E-10;

    // Row i of the list corresponds to entry i of the array, so a selected index maps straight
    // into it. Row 0 holds NaN, shown as "Fit to Window".
    for (int i = 0; i < fScreenPerImagePixelArray.length; i++) {
      addItem(toPercentString(fScreenPerImagePixelArray[i]));
    }
    
    // text cursor over the editor
    getEditor().getEditorComponent().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    setEditable(true);
  }

  /**
   * This constructor creates a MagnificationComboBox from a minimum allowable magnification.
   */
  public MagnificationComboBox(double minAllowableMag) {
    this();
    setMinAllowableMag(minAllowableMag);
  }
  
  /**
   * Sets the minimum allowable magnification instance variable
   */
  public void setMinAllowableMag(double minAllowableMag) {
    fMinAllowableMag = minAllowableMag;
  }
  
  /**
   * Returns the minimum allowable magnification instance variable
   */
  private double getMinAllowableMag() {
    return(fMinAllowableMag);
  }
  
  /**
  * Limits the given magnification to the minimum allowable magnification of this MagnificationComboBox
  */
  double findMinAllowableMag(double screenPerImagePixel) {
    // A NaN argument returns NaN, because Math.max propagates it. The listener therefore handles
    // the "Fit to Window" row separately.
    return(Math.max(screenPerImagePixel,
                   getMinAllowableMag()));
  }

  /**
   * Get the selected screen per image pixel size in internal array.
   */
  public double getSelectedScreenPerImagePixel(int i) {
    // Index 0 returns NaN, and an index past the array throws ArrayIndexOutOfBoundsException.
    return(fScreenPerImagePixelArray[i]);
  }
    
  /**
   * sets the current magnification of this MagnificationComboBox to mag.<br>
   * Should be done to keeps updated with changes in an ImageScrollPane.<br>
   * Also updates the display to the corresponding value.
   */
  public void setMag(double mag) {
    // Only the editor text is updated; the selected row in the list is left unchanged.
    fMag = mag;
    updateString(mag);
  }

  /**
   * returns the current magnification of this MagnificationComboBox.
   */
  public double getMag() {
    return (fMag);
  }

  /**
   * converts the magnification number specified as a double
   * into a user displayable string in percentages and updates the
   * current displayed magnification.
   */
  private void updateString(double mag) {
    getEditor().setItem(toPercentString(mag));
  }

  /**
   * converts the current magnification
   * into a user displayable string in percentages and updates the
   * current displayed magnification.
   */
  void updateString() {
    updateString(getMag());
  }

  /**
   * converts the magnification number specified as a double
   * into a user displayable string in percentages
   */
  private static String toPercentString(double mag) {
    String percentStr;
    // NaN stands for "Fit to Window"
    if (Double.isNaN(mag)) {
      percentStr = "Fit to Window";
    }
    else {
      // 0.5 shows as "50%", and 0.055 shows as "5.5%".
      double percentMag = toPercent(mag);
      double magnitude = Math.round(percentMag);
      if (magnitude == percentMag) {
        percentStr = ((int) percentMag) + "%";
      }
      else if (magnitude >= 10) {
        percentStr = ((int) magnitude) + "%";
      }
      else if (magnitude >= 1) {
        percentStr = percentMag + "%";
      }
      else {
        percentStr = percentMag + "%";
      }
    }
    return(percentStr);
  }

  /** Trim a magnification number to a nice-looking percentage.
  *  
  * @param  mag  screen per image pixel size.
  * @return nicer looking percentage
  */
  public static double toPercent(double mag) {
     // Percentages of 10 or more round to whole numbers, and smaller ones keep 2 or 3 decimals.
     // For example, 0.6667 gives 67, 0.0123 gives 1.23 and 0.00123 gives 0.123.
     double percentMag = mag * 100;
  
    double magnitude = Math.round(percentMag);
    if (magnitude == percentMag)
    {
       percentMag = magnitude;
    }
    else if (magnitude >= 10)
    {
       percentMag = magnitude;
    }
    else if (magnitude >= 1)
    {
       // get rid of rounding artifacts
       double mult = 100;
       percentMag = Math.round(percentMag * mult)/ mult ;
    }
    else
    {
       // get rid of rounding artifacts
       double mult = 1000;
       percentMag = Math.round(percentMag * mult)/ mult ;
    }
    return percentMag ;
  }

  /**
   * test out the combo box functionality
   */
  public static void main(String[] args) {
    MJFrame frame = new MJFrame();
    Container content = frame.getContentPane();
    content.setLayout(new FlowLayout());
    
    double minAllowableMag = .1;
    MagnificationComboBox aComboBox = new MagnificationComboBox(minAllowableMag);
    MJCheckBox linkCheckBox = new MJCheckBox("Link");

    MagnificationComboBox bComboBox = new MagnificationComboBox(minAllowableMag);
    
    content.add(aComboBox);
    content.add(linkCheckBox);
    content.add(bComboBox);

    // make sure all the elements are placed in the window
    frame.pack();

    // activate the frame
    frame.show();

  }

  /**
   * This method reads the combo box's text value and returns the
   * screenPerImagePixel it describes, or the current magnification if it
   * cannot be interpreted, limited to the minimum allowable magnification.
   */
  double findMagnification() {
    double mag;
    String selection = (String) getEditor().getItem();
    try { // This tries to interpret the number directly as a percentage
      // A bare number is read as a percentage and its sign is dropped, so "56" gives 0.56 and
      // "-50" gives 0.5.
      mag = Math.abs(Double.valueOf(selection).doubleValue()) / 100.;
    } catch (NumberFormatException e) {
      // "12%" gives 0.12. Text such as "Fit to Window" or "abc" keeps the current magnification.
      if (selection.endsWith("%")) { // this catches the case where someone typed a "%" at the end
        try { // This tries to interpret the percentage without the "%"
          mag = Math.abs(Double.valueOf(selection.substring(0, selection.length() - 1)).
              doubleValue()) / 100.;
        } catch (NumberFormatException e2) {
          // unable to parse - so do nothing and the current screenPerImagePixel will be retained
          mag = getMag();
        }
      }
      else
      // this happens when the text box has characters that can't be recognized as a percent or screenPerImagePixel mag
      {   mag = getMag();
      }
    }
    // Every result, including typed ones, is raised to at least the minimum allowable
    // magnification.
    return findMinAllowableMag(mag);
  }
}

package com.mathworks.toolbox.images;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class applies the magnification chosen or typed in a
 * MagnificationComboBox to an ImageScrollPane.
 */

public class MagnificationComboBoxListener implements ActionListener {
  
  // Image scroll pane whose magnification is controlled
  private ImageScrollPane fScrollPane;
  
  /**
   * Construct an actionListener of this type to respond to a MagnificationComboBox
   * under control of imageScroll pane.
   */
  public MagnificationComboBoxListener(ImageScrollPane is) {
    super();
    fScrollPane = is;
  }
  
  /**
   * Returns the ImageScrollPane associated with this MagnificationComboBoxListener
   */
  private ImageScrollPane getScrollPane() {
    return fScrollPane;
  }
  
  /**
   * Gets the specified value from the associated MagnificationComboBox, which should be either<br>
   * 1) A row in the combo box - "Fit to Window" or one of the listed percentages.<br>
   * 2) Entered from the keyboard - i.e. "56", "12%".<br>
   *
   * Unrecognizable entries keep the current magnification.
   */
  public void actionPerformed(ActionEvent e) {
    MagnificationComboBox comboBox = (MagnificationComboBox) e.getSource();
    int selectedIndex = comboBox.getSelectedIndex();

    // "Fit to Window" is recomputed from the current viewport each time it is chosen.
    if(selectedIndex == 0) {
      // "Fit to Window"
      double fitScreenPerImagePixel = getScrollPane().findFitMag();
      comboBox.setMag(fitScreenPerImagePixel);
      getScrollPane().updateView(fitScreenPerImagePixel);
    }
    else if (0 < selectedIndex &
             selectedIndex < comboBox.getItemCount()){
      try {
        // List values are limited to the minimum allowable magnification. For example, 0.33
        // becomes 0.5 when the minimum is 0.5.
        double magnification = comboBox.findMinAllowableMag(comboBox.getSelectedScreenPerImagePixel(selectedIndex));
        comboBox.setMag(magnification);
        getScrollPane().updateView(magnification);
        }
      catch (ArrayIndexOutOfBoundsException e2) {
        // could not find a valid item in the magnification box, keep the previous screenPerImagePixel
      }
    }
    else {
      // Typed text that matches no list row gives index -1 and is parsed here.
      double magnification = comboBox.findMagnification();
      if (magnification != comboBox.getMag()) {
        comboBox.setMag(magnification);
        getScrollPane().updateView(magnification);
      }
      else {
        // When the value is unchanged, for example after unreadable input, this only restores the
        // displayed text to the current percentage.
        comboBox.updateString();
      }
    }
  }
}

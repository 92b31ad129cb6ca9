package com.mathworks.mwswing;

import javax.swing.Icon;

/**
 * Use MJMultilineRadioButton when you would like a radio button's text to span multiple lines
 * <P>
 * You may listen to status changes by using the contained MJRadioButton
 * {@link MJMultilineRadioButton#getRadioButton()}
 */
public class MJMultilineRadioButton extends MJMultilineToggleButton {
  
  /**
   * Creates an initially unselected multi-line button with the specified text
   * 
   * @param text is the radio button's text
   */
  public MJMultilineRadioButton(String text) {
    // The text goes to the label and the base class clears the radio button's own text; wrapping
    // is on by default.
    super( text, new MJRadioButton() );
  }

  /**
   * Creates an initially unselected multi-line button with the specified text and image
   * 
   * @param text is the radio button's text
   * @param icon is the radio button's image
   */
  public MJMultilineRadioButton(String text, Icon icon) {
    super( text, new MJRadioButton(icon) );
  }

  /**
   * Creates a multi-line button with the specified text and state
   * 
   * @param text is the radio button's text
   * @param selected is true if you want the radio button to be initially selected; 
   *                 otherwise false
   */
  public MJMultilineRadioButton(String text, boolean selected) {
    // Empty text, since the label shows the text.
    super( text, new MJRadioButton("", selected) );
  }

  /**
   * Creates a multi-line radio button with the specified text, icon and selection state.
   *
   * @param text is the radio button's text
   * @param icon is the radio button's image
   * @param selected is whether or not the radio button is initally selected.
   */
  public MJMultilineRadioButton(String text, Icon icon, boolean selected) {
    super( text, new MJRadioButton(icon, selected) );
  }
  
  /**
   * Creates a multi-line radio button with the specified text, icon and selection state.
   *
   * @param text is the radio button's text
   * @param icon is the radio button's image
   * @param selected is whether or not the radio button is initally selected.
   * @param wrap whether or not to wrap 
   */
  public MJMultilineRadioButton(String text, Icon icon, boolean selected, boolean wrap) {
    // With wrap false the label breaks lines only at newlines in the text.
    super( text, new MJRadioButton(icon, selected),  wrap);
  }
  
  
  /**
   * @return the contained radiobutton for adding listeners, setting tool tips, etc.
   */
  public MJRadioButton getRadioButton() {
    // The cast holds because every constructor here passes an MJRadioButton. Listeners and tool
    // tips belong on this button, not on the panel.
    return (MJRadioButton)getButton();
  }
 

}

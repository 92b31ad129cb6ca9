package com.mathworks.mwswing;

import javax.swing.Icon;

/**
 * Use MJMultilineCheckBox when you would like a checkbox's text to span multiple lines
 * <P>
 * You may listen to status changes by using the contained MJCheckBox
 * {@link MJMultilineCheckBox#getCheckBox()}
 */
public class MJMultilineCheckBox extends MJMultilineToggleButton {
  
  /**
   * Creates an initially unselected check box with the given text.
   * @param text check box's text
   */  
  public MJMultilineCheckBox( String text ) {
    // The text goes to the label; the base class clears the check box's own text. Wrapping is on
    // unless a constructor says otherwise.
    super( text, new MJCheckBox() );
  }
  
  /**
   * Creates an initially unselected check box with the given text and icon.
   * 
   * @param text check box's text
   * @param icon check box's icon
   */
  public MJMultilineCheckBox(String text, Icon icon) {
    super( text, new MJCheckBox(icon) );
  }

  /**
   * Creates a check box with the given text and with the specified selection state.
   * 
   * @param text check box's text
   * @param selected state to initially check box 
   */
  public MJMultilineCheckBox(String text, boolean selected) {
    // Empty text, since the label shows the text.
    super( text, new MJCheckBox("", selected) );
  }

  /**
   * Creates a check box with the specified image and selection state.
   * 
   * @param text check box's text
   * @param icon check box's icon
   * @param selected state to initially check box 
   */
  public MJMultilineCheckBox(String text, Icon icon, boolean selected) {
    super( text, new MJCheckBox(icon, selected) );
  }
  
  
  /**
   * Creates a check box with the specified image and selection state.
   * 
   * @param text check box's text
   * @param icon check box's icon
   * @param selected state to initially check box
   * @param wrap whether or not to wrap 
   */
  public MJMultilineCheckBox(String text, Icon icon, boolean selected, boolean wrap) {
    // With wrap false the label breaks lines only at newlines in the text.
    super( text, new MJCheckBox(icon, selected), wrap);
  }
  
  /**
   * @return the contained checkbox for adding listeners, setting tool tips, etc.
   */
  public MJCheckBox getCheckBox() {
    // The cast holds because every constructor here passes an MJCheckBox.
    return (MJCheckBox)getButton();
  }
 
}

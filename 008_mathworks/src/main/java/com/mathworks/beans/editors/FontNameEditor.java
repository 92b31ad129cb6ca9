package com.mathworks.beans.editors;

import java.awt.GraphicsEnvironment;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * FontName property editor. Offers the locally available font family
 * names as tags for a string property.
 */
public class FontNameEditor extends MWPropertyEditorSupport implements EnhancedPropertyEditor {
  /** Image, shared by all PropertyEditor instances. */
  private static Image sIcon      = null;
  /**
   * Read once when the class loads and shared by all instances; fonts installed later are not
   * listed.
   */
  private static String[] sTags   = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();


  /** Constructor. */
  public FontNameEditor() {
	  super();
  }

  @Override
  public String getAsText() {
    return (String)getValue();
  }

  @Override
  public void setAsText(String valueStr) {
    // Any string is accepted, including names absent from the tags.
    setValue(valueStr);
  }

  @Override
  public String[] getTags() {
    return sTags;
  }

  @Override
  public Image getIcon() {
    if (sIcon == null) {
      sIcon = new ImageIcon(this.getClass().getResource(
                    "resources/EnumIcon.gif")).getImage();
    }
    return sIcon;
  }
}

/*
 * Property editor for Font values that shows a one-line summary, offers a FontPicker in its
 * enhanced mode as the custom editor, and copies the picker's choice back into the value on apply.
 * It also exposes the value as an IntrospectableFont wrapper and accepts one back.
 */
package com.mathworks.beans.editors;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;

public class FontEditor extends MWPropertyEditorSupport {
  /** Image, shared by all PropertyEditor instances. */
  private static Image sIcon = null;

  private FontPicker fPicker;

  public FontEditor() {
  }

  public String getAsText() {
    // With no value the text is a single space; otherwise it reads like "Dialog, 12 point, bold,
    // italic", with each style suffix present only when that flag is set.
    String textValue = " ";

    IntrospectableFont fontValue = (IntrospectableFont)getIntrospectableValue();

    if (fontValue != null) {
      textValue = fontValue.getName();

      textValue = textValue + ", "+fontValue.getSize()+" point";

      if (fontValue.isBold()) {
        textValue = textValue + ", bold";
      }

      if (fontValue.isItalic()) {
        textValue = textValue + ", italic";
      }
    }

    return textValue;
  }

  public boolean supportsCustomEditor() {
    return true;
  }

  public Component getCustomEditor() {
    // One picker is made lazily and reused; each call loads the current value into it, or a plain
    // 12-point Dialog font when the value is null.
    if (fPicker == null) {
      fPicker = new FontPicker(null, true);
    }

    Font fontValue = (Font)getValue();

    if (fontValue == null) {
      fontValue = new Font("Dialog", Font.PLAIN, 12);
    }

    fPicker.setSelectedFont(fontValue);

    return fPicker;
  }

  public Image getIcon() {
    if (sIcon == null) {
      sIcon = new ImageIcon(this.getClass().getResource(
                    "resources/FontIcon.gif")).getImage();
    }
    return sIcon;
  }

  public boolean canExpand() {
    return true;
  }

  public Object getIntrospectableValue() {
    IntrospectableFont fontValue = null;
    // A new wrapper is built on each call; the result is null when there is no value.
    if (getValue() != null) {
      fontValue = new IntrospectableFont((Font)getValue());
    }
    return fontValue;
  }

  /**
   * @param objValue  Either the string representation or the value of the java Object.
   * @exception IllegalArgumentException  Thrown when the value is not an IntrospectableFont.
   */
  public void setIntrospectableValue(Object objValue) {
    if (objValue instanceof IntrospectableFont) {
      setValue(((IntrospectableFont)objValue).fontValue());
    } else if (objValue instanceof String) {
      throw new IllegalArgumentException((String)objValue);
    } else {
      throw new IllegalArgumentException();
    }
  }

  public boolean canApply() {
    return true;
  }

  public void apply() {
    // If the custom editor was never opened, the value stays as it is.
    setValue((fPicker != null) ? fPicker.getSelectedFont(): getValue());
  }
}

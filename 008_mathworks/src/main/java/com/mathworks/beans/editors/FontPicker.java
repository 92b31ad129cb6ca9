/*
 * Panel that holds a selected font and shows either the enhanced picker with a sample or the basic
 * picker. Setting the font or the enabled state refreshes whichever child is shown. Item listeners
 * are chained with AWTEventMulticaster, so fireItemEvent reaches all of them with the current
 * font. Its resource bundle also supplies labels and sample text to the enhanced picker.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwswing.MJPanel;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

public class FontPicker extends MJPanel implements ItemSelectable {
  protected static final String[] SIZES =
    { "9", "10", "12", "14", "18", "24", "36", "48" };

  protected static final String[] STYLES =
    { "Plain", "Bold", "Italic", "Bold Italic" };

  protected static final String[] NAMES =
    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

  private Font fSelectedFont;
  private Component fPicker;

  private ItemListener fItemListener;

  protected static ResourceBundle sRes =
    ResourceBundle.getBundle("com.mathworks.beans.editors.resources.RES_Editors");

  public FontPicker(Font initialFont, boolean callFromFontEditor) {
    setLayout(new BorderLayout());

    // The font must be set before the child picker is built, because the enhanced picker reads
    // getSelectedFont and isEnabled in its constructor.
    if (initialFont == null) {
      fSelectedFont = UIManager.getFont("Label.font");
    } else {
      fSelectedFont = initialFont;
    }

    if (callFromFontEditor) {
      fPicker = new EnhancedFontPicker(this);
    } else {
      fPicker = new BasicFontPicker(this);
    }

    add(fPicker, BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
  }

  public FontPicker(Font initialFont) {
    this(initialFont, false);
  }

  public FontPicker() {
    this(null, false);
  }

  public Font getSelectedFont() {
    return fSelectedFont;
  }

  public void setSelectedFont(Font font) {
    fSelectedFont = font;
    updateControls();
  }

  public void setEnabled(boolean enabledState) {
    super.setEnabled(enabledState);

    updateControls();
  }

  public Object[] getSelectedObjects() {
    return new Object[] { getSelectedFont() };
  }

  public void addItemListener(ItemListener listener) {
    fItemListener = AWTEventMulticaster.add(fItemListener, listener);
  }

  public void removeItemListener(ItemListener listener) {
    fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
  }

  private void updateControls() {
    // Both branches dispatch to the child's own updateControls; while fPicker is null neither test
    // matches and nothing happens.
    if (fPicker instanceof BasicFontPicker) {
      ((BasicFontPicker)fPicker).updateControls();
    } else if (fPicker instanceof EnhancedFontPicker) {
      ((EnhancedFontPicker)fPicker).updateControls();
    }
  }

  protected void fireItemEvent() {
    if (fItemListener != null) {
      // The event's item is the current font and its state change is always SELECTED; nothing
      // fires when no listener is registered.
      ItemEvent anEvent = new ItemEvent
        (this, ItemEvent.ITEM_STATE_CHANGED, getSelectedFont(), ItemEvent.SELECTED);
      fItemListener.itemStateChanged(anEvent);
    }
  }
}

/*
 * Creates the default sample component for each palette control style. buildObject passes the
 * factory type to a switch that builds a widget with a localized caption from ResourceManager and
 * applies shared defaults for font, foreground and background. The three defaults are read once
 * into statics when the class loads and are exposed to other code through static getters. A style
 * with no matching case yields null.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.latex.TexComponent;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOButton;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOCardPanel;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOCheckbox;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOChoice;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOGroupbox;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOListbox;
import com.mathworks.toolbox.matlab.guide.lowidgets.LORadioButton;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOScrollbar;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTabPanel;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTable;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTextArea;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTextField;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOToggleButton;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTreeView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

/**
 * ControlFactory is a palette factory that builds control components.
 */
public class ControlFactory extends ObjectFactory {
  /**
   * Read once at class load; the getters return this cached value from then on.
   */
  private static Font sDefaultFont = Decorations.getFont(0);
  private static Color sDefaultForeground = Color.black;
  private static Color sDefaultBackground = Decorations.getColor(1);

  public static Font getDefaultFont() {
    return sDefaultFont;
  }

  public static Color getDefaultForeground() {
    return sDefaultForeground;
  }

  public static Color getDefaultBackground() {
    return sDefaultBackground;
  }

  /**
   * Package-private, so instances can only be created from within this package.
   */
  ControlFactory(int style, String key, String description) {
    initialize(style, key, description);
  }

  Object buildObject() {
    return buildControl(getType());
  }

  /**
   * Each case is keyed by a numeric style code. Any code not listed leaves comp null, and null is
   * returned.
   */
  private static Object buildControl(int style) {
    Component comp = null;
    switch (style) {
     case 9:
      comp = new LOButton(ResourceManager.getString("button.button"));
      comp.setFont(getDefaultFont());
      break;
     case 10:
      comp = new LOToggleButton(ResourceManager.getString("togglebutton.toggle_button"));
      comp.setFont(getDefaultFont());
      break;
     case 11:
      // The checkbox sample is created with its state set to true, then given the default font and
      // background.
      comp = new LOCheckbox(ResourceManager.getString("checkbox.checkbox"));
      ((LOCheckbox)comp).setState(true);
      comp.setFont(getDefaultFont());
      comp.setBackground(getDefaultBackground());
      break;
     case 12:
      // Apart from style 68, this is the only case that also applies the default foreground.
      comp = new LORadioButton(ResourceManager.getString("radiobutton.radiobutton"));
      comp.setFont(getDefaultFont());
      comp.setForeground(getDefaultForeground());
      comp.setBackground(getDefaultBackground());
      break;
     case 13:
      comp = new LOListbox(ResourceManager.getString("listbox.listbox"));
      comp.setFont(getDefaultFont());
      break;
     case 14:
      // No default font is applied to the scrollbar, card panel, table or TeX component.
      comp = new LOScrollbar();
      break;
     case 15:
      comp = new LOTextArea(ResourceManager.getString("textarea.text_area"));
      comp.setFont(getDefaultFont());
      break;
     case 16:
      comp = new MWLabel(ResourceManager.getString("label.label"));
      ((MWLabel) comp).setOpaque(false);
      comp.setFont(getDefaultFont());
      comp.setBackground(getDefaultBackground());
      break;
     case 17:
      comp = new LOGroupbox(ResourceManager.getString("groupbox.groupbox"));
      comp.setFont(getDefaultFont());
      comp.setBackground(getDefaultBackground());
      break;
     case 18:
      comp = new LOChoice(ResourceManager.getString("choice.popup_menu"));
      comp.setFont(getDefaultFont());
      break;
     case 19:
      comp = new LOTabPanel(ResourceManager.getString("tabpanel.tabpanel"));
      comp.setFont(getDefaultFont());
      comp.setBackground(getDefaultBackground());
      break;
     case 20:
      comp = new LOTreeView();
      comp.setFont(getDefaultFont());
      break;
     case 21:
      // The same localized string serves as the combobox's text and as its single item.
      String cmbboxStr = ResourceManager.getString("combobox.combbox");
      String cmbboxStrArray[] = {cmbboxStr};
      comp = new MWCombobox(cmbboxStr,cmbboxStrArray);
      comp.setFont(getDefaultFont());
      break;
     case 22:
      comp = new LOTextField(ResourceManager.getString("textfield.text_field"));
      comp.setFont(getDefaultFont());
      break;
     case 64:
      comp = new LOCardPanel();
      comp.setBackground(getDefaultBackground());
      break;
     case 66:
      comp = new LOTable();
      break;
     case 68:
      // The TeX sample shows a fixed quadratic formula instead of a resource string.
      comp = new TexComponent("y=ax^2+bx+c");
      comp.setForeground(getDefaultForeground());
      comp.setBackground(getDefaultBackground());
      break;
    }

    return comp;
  }

}

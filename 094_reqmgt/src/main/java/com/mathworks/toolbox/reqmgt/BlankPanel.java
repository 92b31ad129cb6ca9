package com.mathworks.toolbox.reqmgt;

import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * This class implements a blank panel that appears on the RequirementBrowser when no requirement
 * is selected in the requirement table or when no requirement link type is selected in the tree.
 */
class BlankPanel extends MWTextArea implements ItemListener {

  /**
   * The bundle is loaded once per panel. getString throws MissingResourceException if the
   * "noRequirement" key is absent.
   */
  ResourceBundle _resources = ResourceBundle.getBundle("com.mathworks.toolbox.reqmgt.resources.default");

  /**
   * Constructs a BlankPanel. The text field is created with viewer specific settings.
   */
  public BlankPanel() {
    setBevelOn(false);
    setHScrollStyle(1);
    setVScrollStyle(1);
    setBackground(Decorations.getColor(6));
    // The panel only shows a fixed message, so the user cannot type into it.
    setEditable(false);
  }

  /**
   * This method sets the text field to display text that specifies that no requirement is
   * selected in the requirement table or that no requirement link type is selected in the tree.
   * @param e the event that routes to this method
   *@see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
   */
  public void itemStateChanged(ItemEvent e) {
    // The event's state is not checked, so both selection and deselection show the same message.
    setText(_resources.getString("noRequirement"));
  }
}

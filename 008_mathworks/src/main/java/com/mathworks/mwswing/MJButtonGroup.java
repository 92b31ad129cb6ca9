package com.mathworks.mwswing;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * MJButtonGroup creates a grouping of buttons to support a mutual exclusion
 * situation (eg Radio Buttons). Its clearSelection() method deselects all
 * buttons of the group by selecting an invisible button.
 * 
 * @see javax.swing.ButtonGroup
 * @see ButtonGroup
 */
public class MJButtonGroup extends ButtonGroup {

   private AbstractButton fInvisibleButton;

   public MJButtonGroup() {
      super();
      fInvisibleButton = new MJRadioButton();
   }

   @Override
   public void clearSelection() {
      // Selecting a model never added to the group deselects the current member, so no visible
      // button remains selected.
      setSelected(fInvisibleButton.getModel(), true);
   }
}

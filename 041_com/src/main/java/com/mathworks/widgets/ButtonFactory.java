package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MacAppearanceUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.commons.lang.Validate;

/**
 * Factory that creates Buttons that respect the intricacies of different platforms.
 *
 */
public class ButtonFactory
{
   /**
    * Outline colour for Mac gradient button groups, used for both the matte and the full line
    * border below.
    */
   private static final Color MAC_GRADIENT_BUTTON_BORDER_COLOR = new Color(9934743);

   /**
    * Holds only static factory methods and is never instantiated.
    */
   private ButtonFactory()
   {
   }

   /**
    * Create a group of utility buttons that will visually meld together.
    * @param buttons the array of <code>AbstractButton</code>s to add to the group.
    * @return a segmented button group.
    */
   public static JComponent makeComponentUtilityButtonGroup(AbstractButton... buttons)
   {
      // Validate.notNull throws IllegalArgumentException for a null array; individual elements are
      // not checked here.
      Validate.notNull(buttons, "'buttons' cannot be null");

      // Zero horizontal and vertical gaps so adjacent buttons touch and read as one segmented
      // control.
      MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

      for (AbstractButton button : buttons) {
         makeSegmentedComponentUtilityButton(button);
         panel.add(button);
      }

      // Each button gets its per-platform setup before this; the Mac group styling then works on
      // the whole array at once.
      if (PlatformInfo.isMacintosh()) {
         MacAppearanceUtils.createMacSegmentedButtonGroup(MacAppearanceUtils.ButtonType.SEGMENTED_GRADIENT, buttons);

         // Several buttons get only top and bottom lines; a single button, or an empty array, gets
         // a full outline.
         panel.setBorder(buttons.length > 1 ?
               BorderFactory.createMatteBorder(1, 0, 1, 0, MAC_GRADIENT_BUTTON_BORDER_COLOR) :
               BorderFactory.createLineBorder(MAC_GRADIENT_BUTTON_BORDER_COLOR));
      }

      return panel;
   }


   /**
    * Component Utility buttons are usually displayed out on the components of user dialogs.
    * Examples include "Browse..." and ellipsis buttons.
    */
   private static void makeSegmentedComponentUtilityButton(AbstractButton button)
   {
      // The Mac check wins over the Windows Classic check. Windows Classic uses 1-pixel margins
      // and all other looks use 3.
      if(PlatformInfo.isMacintosh()) {
         setupMacSegmentedComponentUtilityButton(button);
      }
      else if(PlatformInfo.isWindowsClassicAppearance()) {
         setupWindowsClassicUtilityButton(button);
      }
      else {
         setupDefaultUtilityButton(button);
      }
   }

    ///////////////////////
    // Embedded Ellipsis //
    ///////////////////////

   /**
    * Utility method to create a "Text field Embedded" button with the ellipsis.
    * This button is to be placed right-justified in a text field, and thus shares some of the properties
    * of a normal text field.
    * @return the newly created ellipsis button.
    */
   public static Component createTextFieldEmbeddedEllipsisButton(ActionListener ellipsisListener)
   {
      MJButton ellipsisButton = new MJButton("...");
      ellipsisButton.setHorizontalAlignment(SwingConstants.CENTER);
      ellipsisButton.addActionListener(ellipsisListener);

      if(PlatformInfo.isMacintosh()) {
         setupMacEmbeddedButton(ellipsisButton);
      }
      else {
         setupDefaultEmbeddedButton(ellipsisButton);
      }

      return ellipsisButton;
   }

   ///
   /// Button Appearance tweaking
   ///
   private static void setupMacSegmentedComponentUtilityButton(AbstractButton button)
   {
      // On the Mac the buttons are taken out of focus traversal instead of just having focus
      // painting turned off.
      button.setFocusable(false);
   }

   private static void setupWindowsClassicUtilityButton(AbstractButton button)
   {
      button.setMargin(new Insets(1, 1, 1, 1));
      button.setFocusPainted(false);
   }

   private static void setupDefaultUtilityButton(AbstractButton button)
   {
      button.setMargin(new Insets(3, 3, 3, 3));
      button.setFocusPainted(false);
   }

   private static void setupMacEmbeddedButton(AbstractButton button)
   {
      MacAppearanceUtils.ButtonType.SQUARE.apply(button);
      MacAppearanceUtils.SizeVariant.MINI.apply(button);
      button.setFocusPainted(false);
   }

   private static void setupDefaultEmbeddedButton(AbstractButton button)
   {
      // Zero vertical margin keeps the button within the height of the text field it sits in. It
      // is non-opaque so the field's background shows through.
      button.setMargin(new Insets(0, 3, 0, 3));
      button.setFocusPainted(false);
      button.setOpaque(false);
   }

}

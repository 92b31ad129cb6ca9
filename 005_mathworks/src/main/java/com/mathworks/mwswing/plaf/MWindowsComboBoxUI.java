package com.mathworks.mwswing.plaf;

import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Custom UI for WindowsComboBox that sets pop-up width to adjust to contents.
 * Other minor enhancements:
 * <ul>
 * <li> Adds a border to the popup list
 * <li> Increases height by one pixel for JDK 1.5
 * <li> Binds ALT-UP and ALT-DOWN through the whole component hierarchy
 * </ul>
 *
 */
public class MWindowsComboBoxUI extends WindowsComboBoxUI {

    protected ComboPopup createPopup() {

        // The anonymous subclass keeps the width behaviour of MBasicComboPopup and adds a border
        // and a height adjustment.
        BasicComboPopup popup = new MBasicComboPopup(comboBox) {
                    protected void configurePopup() {
                        super.configurePopup();

                        // Add a default border to define the popup menu
                        setBorder(BorderFactory.createLineBorder(SystemColor.windowBorder));
                    }
                    public Dimension getPreferredSize() {
                        Dimension result = super.getPreferredSize();
                        // Fix for MJComboBox height problem with JDK1.5:
                        if ( PlatformInfo.isVersion15() ) {
                            // The popup is one pixel taller only when isVersion15() holds.
                            result.height++;
                        }
                        return result;
                    }
                };
        return popup;
    }
    
    //Add ALT-UP and ALT-DOWN shortcuts in whole-component-hierarchy context
    protected void installKeyboardActions() {
        super.installKeyboardActions();
        // This must run after super, because the superclass installs the UI input map that is
        // changed here.
        installAltUpAndAltDown();
    }
    private void installAltUpAndAltDown() {
        // This is null when no UI input map exists for this condition, and then no keys are bound.
        InputMap map =
            SwingUtilities.getUIInputMap(comboBox, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (map != null) {
            KeyStroke altKeyUP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK);
            KeyStroke altKeyDOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK);
            // Both strokes map to the same action, so either one opens or closes the popup. The
            // name must match an action in the combo's action map.
            map.put(altKeyUP, "togglePopup");
            map.put(altKeyDOWN, "togglePopup");
        }
    }

    /** The combo popup with the Windows line border, for subclasses that extend the popup. */
    public static class WindowsMBasicComboPopup extends MBasicComboPopup {
        public WindowsMBasicComboPopup(JComboBox comboBox) {
            super(comboBox);
        }

        @Override
        protected void configurePopup() {
            super.configurePopup();
            setBorder(BorderFactory.createLineBorder(SystemColor.windowBorder));
        }
    }
}

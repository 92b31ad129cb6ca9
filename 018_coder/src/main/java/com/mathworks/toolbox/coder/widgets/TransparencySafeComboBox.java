/*
 * Combo box whose Windows popup is forced lightweight and reports its on-screen rectangle to a
 * PopupRectSetter while it is visible. The bounds are sent just before the popup opens, and null
 * is sent when an open popup closes. On other platforms the default UI is kept and the setter is
 * never called.
 */
package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.plaf.MWindowsComboBoxUI;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

/**
 * {@code TransparencySafeComboBox} is a {@link MJComboBox} that will work correctly regardless of
 * whether the {@code java.awt.lightweightPopupEnabled} system property is set or not.
 */
public class TransparencySafeComboBox extends MJComboBox {

    /**
     * Receives the popup together with its screen-space bounds when it is about to show, and null
     * bounds when it hides.
     */
    public static interface PopupRectSetter {
        public void setPopupRect(Component popup, Rectangle popupBounds);
    }

    private final PopupRectSetter fPopupRectSetter;

    /**
     * Adapts a TooltipWindow by forwarding each call to its setPopupRect.
     */
    public TransparencySafeComboBox(final TooltipWindow tooltipWindow) {
        this(new PopupRectSetter() {
            @Override
            public void setPopupRect(final Component popup, final Rectangle popupBounds) {
                tooltipWindow.setPopupRect(popup, popupBounds);
            }
        });
    }

    public TransparencySafeComboBox(final PopupRectSetter popupRectSetter) {
        fPopupRectSetter = popupRectSetter;

        // On Windows, install a popup that registers its bounds with the popup rect setter
        // when shown and removes them when hidden
        if (PlatformInfo.isWindows()) {
            // The replacement UI returns a TransparencySafePopup from createPopup, which is the
            // only place that popup is created.
            setUI(new MWindowsComboBoxUI() {
                @Override
                public ComboPopup createPopup() {
                    final TransparencySafePopup popup = new TransparencySafePopup(comboBox);
                    return popup;
                }
            });
        }
    }

    // The following class is only used on Windows
    private class TransparencySafePopup extends MWindowsComboBoxUI.WindowsMBasicComboPopup {

        TransparencySafePopup(final JComboBox<?> comboBox) {
            super((JComboBox) comboBox);
            // Lightweight mode is set explicitly so the popup does not depend on the default
            // setting.
            setLightWeightPopupEnabled(true);
        }

        @Override
        public void show() {
            // Anchors the reported rectangle at the combo's bottom-left corner in screen
            // coordinates; a combo 22 pixels high whose top-left is at screen (300, 200) gives
            // (300, 222).
            final Point location = new Point();
            location.x = 0;
            location.y = comboBox.getHeight();
            SwingUtilities.convertPointToScreen(location, comboBox);

            final Dimension size = comboBox.getSize();

            final Insets insets = getInsets();
            // The width is the combo width less the popup's left and right insets, so a 120-wide
            // combo with insets of 1 and 1 gives 118. The height fits the maximum row count.
            size.setSize(size.width - (insets.right + insets.left), getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
            final Rectangle bounds = computePopupBounds(0, comboBox.getBounds().height, size.width, size.height);

            // Only the width and height from computePopupBounds are used, each enlarged by 2
            // DPI-scaled pixels. The rectangle is registered first and super.show() is deferred to
            // a later event-queue pass, so the setter already holds the bounds when the popup
            // appears.
            fPopupRectSetter.setPopupRect(this, new Rectangle(location.x,
                                                              location.y,
                                                              bounds.width + GuiUtils.scaleForDPI(2),
                                                              bounds.height + GuiUtils.scaleForDPI(2)));
            // SwingUtilities invoke later triggers the popup to show
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    TransparencySafePopup.super.show();
                }
            });
        }

        @Override
        public void hide() {
            // isShowing() is read before super.hide() because it would be false afterwards.
            // Clearing only when the popup was showing means that hiding an already hidden popup
            // makes no setter call.
            final boolean stateWasShowing = isShowing();
            super.hide();

            if (stateWasShowing) {
                fPopupRectSetter.setPopupRect(this, null);
            }
        }
    }
}

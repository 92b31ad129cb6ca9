package com.mathworks.widgets;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.services.FontPrefs;
import com.mathworks.widgets.fonts.FontPicker;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;

/**
 * Composite component for choosing a font preference: either use the desktop
 * font or pick a custom font.
 * @see com.mathworks.services.FontPrefs
 */
public class DesktopFontPicker extends MJPanel {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            "com.mathworks.widgets.resources.RES_DTFontPicker");

    private final MJRadioButton fDesktopRB;
    private final MJRadioButton fCustomRB;
    private final FontPicker fPicker;

    public DesktopFontPicker(boolean useDesktop, Font selectedFont) {
        super();
        setLayout(new BorderLayout(0, 6));

        // The group keeps the two options mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        // Falls back to the default text font, so the picker always starts with a font.
        fPicker = new FontPicker(selectedFont != null ? selectedFont : FontPrefs.DEFAULT_TEXT_FONT,
                                 FontPicker.Layout.WIDE_WITH_SAMPLE);
        fDesktopRB = new MJRadioButton(BUNDLE.getString("rb.UseDesktopFont"), useDesktop);
        bg.add(fDesktopRB);
        fDesktopRB.setName("DesktopFontRB");
        
        fCustomRB = new MJRadioButton(BUNDLE.getString("rb.UseCustomFont"), !useDesktop);
        bg.add(fCustomRB);
        fCustomRB.setName("CustomFontRB");

        MJPanel rbPanel = new MJPanel(new MGridLayout(0, 1, 0, 4, 65536));

        add(fPicker.getComponent(), BorderLayout.CENTER);
        rbPanel.add(fDesktopRB);
        rbPanel.add(fCustomRB);
        add(rbPanel, BorderLayout.NORTH);

        // One listener serves both buttons. Any selection change refreshes the picker's enabled
        // state.
        Handler handler = new Handler();
        fDesktopRB.addItemListener(handler);
        fCustomRB.addItemListener(handler);

        // Syncs the picker with the initial selection before the panel is shown.
        updateControls();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        fDesktopRB.setEnabled(enabled);
        fCustomRB.setEnabled(enabled);
        if (enabled) {
            // On enable, the picker's state is derived from the radio selection instead of being
            // switched on directly. This keeps it disabled while the desktop font option is
            // chosen.
            updateControls(); // Don't enable embedded stuff when one should be disabled
        } else {
            fPicker.setEnabled(enabled); // Disable customized UI
        }
    }

    /**
     * @return The current label for the "desktop font" selection.
     */
    public String getUseDesktopFontLabel() {
        return fDesktopRB.getText();
    }

    /**
     * Sets the label for the "Use desktop font" option. Null or empty labels are ignored.
     *
     * @param label The label to use.
     */
    public void setUseDesktopFontLabel(final String label) {
        if (label == null || label.length() < 1) {
            return;
        }
        fDesktopRB.setText(label);
    }

    /**
     * Ask whether we should use default desktop fonts or not.
     *
     * @return <code>true</code> if the desktop font is selected else <code>false</code>.
     */
    public boolean getUseDesktopFont() {
        return fDesktopRB.isSelected();
    }

    /**
     * Get the font currently selected in the font picker.
     *
     * @return the selected <code>Font</code>.
     */
    public Font getSelectedFont() {
        return fPicker.getSelectedFont();
    }

    /**
     * The picker is usable only while the desktop font option is not selected.
     */
    private void updateControls() {
        fPicker.setEnabled(!fDesktopRB.isSelected());
    }

    private class Handler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            updateControls();
        }
    }
}

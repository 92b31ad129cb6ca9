/*
 * Provides a compact font selector made of a name choice, a style choice and an editable size
 * combo, all served by one listener. Each control change builds a Font from the three controls.
 * When that font differs from the owner's selected font, it is stored in the owner and the owner
 * fires an item event. updateControls works the other way, copying the owner's font and enabled
 * state into the controls; the constructor calls it last so the controls start out matching.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Component used by FontPicker to display a simplified font picker.
 */
class BasicFontPicker extends MWPanel {

    private FontPicker fOwner;
    private MWChoice fNameChoice;
    private MWChoice fStyleChoice;
    private MWCombobox fSizeCombo;

    /**
     * The owner must already return a non-null selected font, because updateControls reads its
     * name, style and size at the end of construction.
     */
    BasicFontPicker(FontPicker owner) {
        super();

        fOwner = owner;
        MWPanel p;
        setLayout(new BorderLayout());

        ChoiceHandler l = new ChoiceHandler();
        int i;

        // name choice
        fNameChoice = new MWChoice();
        fNameChoice.setName("NameChoice");
        fNameChoice.setRestrictWidth(false);
        fNameChoice.addItemListener(l);

        for (i = 0; i < FontPicker.NAMES.length; i++) {
            fNameChoice.add(FontPicker.NAMES[i]);
        }
        add(fNameChoice, BorderLayout.CENTER);

        // style and size panel
        p = new MWPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        p.add(new MWCanvas(4, 4));
        fStyleChoice = new MWChoice();
        fStyleChoice.setName("StyleChoice");
        fStyleChoice.addItemListener(l);

        for (i = 0; i < FontPicker.STYLES.length; i++) {
            fStyleChoice.add(FontPicker.STYLES[i]);
        }
        p.add(fStyleChoice);
        p.add(new MWCanvas(4, 4));
        fSizeCombo = new MWCombobox(FontPicker.SIZES[0], FontPicker.SIZES);
        fSizeCombo.setName("SizeChoice");
        fSizeCombo.addTextListener(l);
        fSizeCombo.addActionListener(l);
        p.add(fSizeCombo);
        add(p, BorderLayout.EAST);

        updateControls();

    } // BasicFontPicker()

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();

        // heuristic to limit width
        if (d.width > 275) {
            d.width = 275;
        }

        return d;

    }

    protected void updateControls() {
        Font font = fOwner.getSelectedFont();
        String name = font.getName();
        int style = font.getStyle();
        int size = font.getSize();

        int i;
        // If no item equals the font name, the name choice keeps whatever selection it had before.
        for (i = 0; i < fNameChoice.getItemCount(); i++) {
            if (name.equals(fNameChoice.getItem(i))) {
                fNameChoice.select(i);
                break;
            }
        }
        // The Font style value is used directly as the item index, so plain (0), bold (1), italic
        // (2) and bold italic (3) must match the order of FontPicker.STYLES.
        fStyleChoice.select(style);
        fSizeCombo.setText(Integer.toString(size));

        fNameChoice.setEnabled(fOwner.isEnabled());
        fStyleChoice.setEnabled(fOwner.isEnabled());
        fSizeCombo.setEnabled(fOwner.isEnabled());
    }

    /**
     * Returns true if a new font was created.
     */
    private boolean updateSelectedFont() {
        String name = fNameChoice.getSelectedItem();
        int style = fStyleChoice.getSelectedIndex();
        int size;
        Font oldFont = fOwner.getSelectedFont();
        boolean changed = false;

        try {
            size = Integer.parseInt(fSizeCombo.getText());

            // A size of zero passes this check; only negative sizes fall back to the old size.
            if (size < 0) {
                size = oldFont.getSize();
            }
        }
        catch (NumberFormatException e) {
            // Non-numeric text such as "1x" keeps the old size, so if the name and style are also
            // unchanged, no font is created and false is returned.
            size = oldFont.getSize();
        }

        if (!name.equals(oldFont.getName()) || style != oldFont.getStyle()
            || size != oldFont.getSize()) {
            fOwner.setSelectedFont(new Font(name, style, size));
            changed = true;
        }

        return changed;

    }

    private class ChoiceHandler implements ItemListener, TextListener, ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (updateSelectedFont()) {
                fOwner.fireItemEvent();
            }

            // nothing changed: restore the controls from the selected font
            else {
                // For example, typing "abc" and pressing Enter resets the size text to the current
                // font size.
                updateControls();
            }
        }

        public void textValueChanged(TextEvent e) {
            // Unlike actionPerformed, this does not restore the controls, so partly typed size
            // text is not overwritten while editing continues.
            if (updateSelectedFont()) {
                fOwner.fireItemEvent();
            }
        }

        public void itemStateChanged(ItemEvent e) {
            if (updateSelectedFont()) {
                fOwner.fireItemEvent();
            }
        }

    } // class ChoiceHandler
}

package com.mathworks.widgets.fonts;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;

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
 * BasicFontPicker provides GUI widgets for selecting a font name, style, and
 * size.
 * <p>
 * For more information on FontPicker, see:
 * <ul>
 * <li>{@link FontPicker}</li>
 * <li>{@link EnhancedFontPicker}</li>
 * </ul>
 * 
 * </p>
 */
class BasicFontPicker extends MJPanel {

    private MJComboBox fNameChoice;
    private MJComboBox fStyleChoice;
    private MJComboBox fSizeCombo;
    private FontPicker fOwner;

    /**
     * Font Picker constructor.
     * @param owner the FontPicker this BasicFoncPicker is part of.
     * @param layout LONG_LAYOUT or GRID_LAYOUT
     * @param fontList array of font names used in fNameChoice
     * @see FontPicker#FontPicker( java.awt.Font, boolean, int, String[] )
     */
    BasicFontPicker(FontPicker owner, int layout, String[] fontList) {
        fOwner = owner;

        setLayout(new BorderLayout());

        fNameChoice = new MJComboBox(fontList);
        fStyleChoice = new MJComboBox(FontPicker.STYLES);
        fSizeCombo = new MJComboBox(FontPicker.SIZES);

        // Set a fixed width so that the widgets stay the same
        // during resizes
        fSizeCombo.setEditorColumnCount(4);
        fSizeCombo.setEditable(true);

        // Any value other than LONG_LAYOUT produces the two-row grid.
        if (layout == FontPicker.LONG_LAYOUT) {
            MJPanel stylePanel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
            stylePanel.add(fStyleChoice);
            stylePanel.add(fSizeCombo);
            add(fNameChoice, BorderLayout.CENTER);
            add(stylePanel, BorderLayout.EAST);
        }
        else {
            MJPanel gridPanel = new MJPanel(new MGridLayout(2, 1, 0, 0, 131072));
            MJPanel stylePanel = new MJPanel(new BorderLayout());
            stylePanel.add(fStyleChoice, BorderLayout.CENTER);
            stylePanel.add(fSizeCombo, BorderLayout.EAST);

            gridPanel.add(fNameChoice);
            gridPanel.add(stylePanel);
            add(gridPanel, BorderLayout.CENTER);
        }

        ChoiceHandler handler = new ChoiceHandler();

        fNameChoice.addItemListener(handler);
        fStyleChoice.addItemListener(handler);
        fSizeCombo.addItemListener(handler);
        // The action listener applies a typed size. When nothing changes, the controls are reset,
        // so an invalid entry reverts to the current size.
        fSizeCombo.addActionListener(handler);

        // Needs the owner's selected font to be set already, because it is read here.
        updateControls();
    }

    /**
     * @see java.awt.Component#getPreferredSize
     */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();

        // Caps the preferred width at 275 pixels so long font names cannot widen the panel.
        if (dim.width > 275) {
            dim.width = 275;
        }

        return dim;
    }

    /**
     * Adds a name prefix to all the components of the BasicFontPicker.
     * 
     * @param n
     *            String prefix to add to the component names
     */
    public void setNamesWithPrefix(String n) {
        setName(n + "FontPicker");
        fNameChoice.setName(n + "NameChoice");
        fStyleChoice.setName(n + "StyleChoice");
        fSizeCombo.setName(n + "SizeChoice");

        fStyleChoice.getAccessibleContext().setAccessibleName(n + FontPicker.sRes.getString("font.acc.style"));
        fSizeCombo.getAccessibleContext().setAccessibleName(n + FontPicker.sRes.getString("font.acc.size"));
        fNameChoice.getAccessibleContext().setAccessibleName(n + FontPicker.sRes.getString("font.acc.name"));

    }

    protected void updateControls() {
        Font selFont = fOwner.getSelectedFont();
        String name = selFont.getName();
        int style = selFont.getStyle();
        int size = selFont.getSize();

        // A name missing from the list leaves the name selection unchanged.
        for (int i = 0; i < fNameChoice.getItemCount(); i++) {
            if (name.equals((String) fNameChoice.getItemAt(i))) {
                fNameChoice.setSelectedIndex(i);
                break;
            }
        }

        // The style index equals the Font style constant (PLAIN 0, BOLD 1, ITALIC 2, both 3),
        // matching the order of STYLES.
        fStyleChoice.setSelectedIndex(style);
        // A size not in SIZES still shows, because the combo is editable.
        fSizeCombo.setSelectedItem(Integer.toString(size));

        fNameChoice.setEnabled(fOwner.isEnabled());
        fStyleChoice.setEnabled(fOwner.isEnabled());
        fSizeCombo.setEnabled(fOwner.isEnabled());
    }

    // A font whose metrics report zero width or height is treated as unavailable,
    // in which case the previously selected font is kept.
    private boolean updateSelectedFont() {

        String name = (String) fNameChoice.getSelectedItem();
        int style = fStyleChoice.getSelectedIndex();
        Font selFont = fOwner.getSelectedFont();
        boolean result = false;
        int size;
        try {
            size = Integer.parseInt((String) fSizeCombo.getSelectedItem());
            // A size below 1 or non-numeric text keeps the current size, so "0" or "abc" with a 12
            // point font stays 12.
            if (size < 1) {
                size = selFont.getSize();
            }
        } catch (NumberFormatException e) {
            size = selFont.getSize();
        }

        Font newFont = new Font(name, style, size);

        if (getFontMetrics(newFont).charWidth('n') == 0 || getFontMetrics(newFont).getHeight() == 0) {
            fOwner.setSelectedFont(selFont);
        } else {
            // Returns true only for a real change. The owner then fires only then, and the item
            // events raised by setSelectedFont re-syncing the controls find nothing changed and
            // stop.
            if (!name.equals(selFont.getName()) || style != selFont.getStyle()
                    || size != selFont.getSize()) {
                fOwner.setSelectedFont(newFont);
                result = true;
            }
        }

        return result;
    }

    // actions for controls

    private class ChoiceHandler implements ItemListener, TextListener, ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (updateSelectedFont()) {
                fOwner.fireItemEvent();
            } else {
                updateControls();
            }
        }

        public void textValueChanged(TextEvent event) {
            if (updateSelectedFont()) {
                fOwner.fireItemEvent();
            }
        }

        public void itemStateChanged(ItemEvent event) {
            if (updateSelectedFont()) {
                fOwner.fireItemEvent();
            }
        }

    }

}

package com.mathworks.beans.editors;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;

/** 
 * @see FontPicker
 */
class BasicFontPicker extends MJPanel {
	private FontPicker fOwner;

	private MJComboBox fNameChoice;
	private MJComboBox fStyleChoice;
	private MJComboBox fSizeCombo;

	/** True while updateControls is setting the controls from the owner's font. */
	private boolean fUpdating;

	/**
	 * Creates the set of basic controls for font selection.
	 */
	BasicFontPicker(FontPicker owner) {
		fOwner = owner;
		setLayout(new BorderLayout());

		ChoiceHandler handler = new ChoiceHandler();

		// Create the name choice control.
		List<String> names = new ArrayList<String>();
		names.addAll(Arrays.asList(FontPicker.NAMES));
		fNameChoice = new MJComboBox(names);
		fNameChoice.setName("NameChoice");
		fNameChoice.addItemListener(handler);
		add(fNameChoice, BorderLayout.CENTER);

		// Build the panel to hold the style and size controls.
		MJPanel stylePanel = new MJPanel(
			new FlowLayout(FlowLayout.CENTER, 0, 0));
		// Add a visual separator between this panel and previous one.
		stylePanel.add(Box.createHorizontalStrut(4));

		// Create the style choice control.
		List<String> styles = new ArrayList<String>();
		styles.addAll(Arrays.asList(FontPicker.STYLES));
		fStyleChoice = new MJComboBox(styles);
		fStyleChoice.setName("StyleChoice");
		fStyleChoice.addItemListener(handler);
		stylePanel.add(fStyleChoice);

		// Add a visual separator between the two elements.
		stylePanel.add(Box.createHorizontalStrut(4));

		// Create the size selection control.
		fSizeCombo = new MJComboBox(FontPicker.SIZES);
		fSizeCombo.setEditable(true);
		fSizeCombo.setEditorColumnCount(3);
		// The first size is selected before the action listener is attached, so this selection
		// does not reach the handler.
		fSizeCombo.setSelectedIndex(0);
		fSizeCombo.setName("SizeChoice");
		fSizeCombo.addActionListener(handler);
		stylePanel.add(fSizeCombo);

		// Add constructed subpanel to the main one.
		add(stylePanel, BorderLayout.EAST);

		// Runs only after all three combos exist, because it reads and sets each of them to match
		// the owner's font.
		updateControls();
	}// END BasicFontPicker(FontPicker)

	public Dimension getPreferredSize() {
		// Stop the panel from getting horizontally too large.
		Dimension d = super.getPreferredSize();
		// Caps the preferred width at 275 pixels, however long the font names are.
		if(d.width > 275)
			d.width = 275;
		return d;
	}// END getPreferredSize()

	/** Have the controls reflect the currently selected font. */
	protected void updateControls() {
		fUpdating = true;
		try {
			Font f = fOwner.getSelectedFont();
			String name = f.getName();
			int style = f.getStyle();
			String size = Integer.toString(f.getSize());

			// Update to contain current settings.
			for(int i = 0; i < fNameChoice.getItemCount(); i++)
				if(name.equals((String)fNameChoice.getItemAt(i))) {
					fNameChoice.setSelectedIndex(i);
					break;
				}
			// The style combo's index is used as the Font style value, so FontPicker.STYLES must be
			// ordered to match the Font style constants.
			fStyleChoice.setSelectedIndex(style);
			fSizeCombo.setSelectedItem(size);
			fNameChoice.setEnabled(fOwner.isEnabled());
			fStyleChoice.setEnabled(fOwner.isEnabled());
			fSizeCombo.setEnabled(fOwner.isEnabled());
		} finally {
			fUpdating = false;
		}
	}// END updateControls()

	/**
	 * Use the current selection settings in the controls to change the
	 * currently selected font.
	 */
	private boolean updateSelectedFont() {
		String name = (String)fNameChoice.getSelectedItem();
		int style = fStyleChoice.getSelectedIndex();
		boolean changed = false;
		int size;
		Font font = fOwner.getSelectedFont();

		// Get the font size. If not specifed or invalid, take current size.
		try {
			// Text that is not a number, a null item, or a negative value falls back to the
			// current size. Zero is accepted.
			size = Integer.parseInt(((String)fSizeCombo.getSelectedItem()));
			if(size < 0)
				size = font.getSize();
		} catch(NumberFormatException ex) {
			size = font.getSize();
		}

		// If font name, style or size has changed, change the font.
		if((!name.equals(font.getName())) || (style != font.getStyle())
			|| (size != font.getSize())) {
			changed = true;
			font = new Font(name, style, size);
			fOwner.setSelectedFont(font);
		}
		return changed;
	}// END updateSelectedFont()

	/** Handles user interaction with the font controls. */
	private class ChoiceHandler implements ItemListener, TextListener,
		ActionListener {
		/**
		 * Update the font selected to match the current selection in the
		 * combo panels.
		 */
		public void actionPerformed(ActionEvent ev) {
			if(fUpdating)
				return;
			// If nothing changed, the controls are reset from the owner; for example, typed size
			// text "abc" is replaced by the current size.
			if(updateSelectedFont())
				fOwner.fireItemEvent();
			else
				updateControls();
		}

		/**
		 * Notifies this listener that the font name or style has changed.
		 * 
		 * @see TextListener#textValueChanged
		 */
		public void textValueChanged(TextEvent ev) {
			if(updateSelectedFont())
				fOwner.fireItemEvent();
		}

		/**
		 * Notifies this listener that the font selected item has changed.
		 * 
		 * @see ItemListener#itemStateChanged
		 */
		public void itemStateChanged(ItemEvent ev) {
			if(fUpdating)
				return;
			if(updateSelectedFont())
				fOwner.fireItemEvent();
		}// END itemStateChanged(ItemEvent)
	}// END class ChoiceHandler
}// END class BasicFontPicker

/*
 * Panel that edits the owner FontPicker's selected font with three controls: a font name choice, a
 * style choice and a size combo box. A single ChoiceHandler listens to all three controls. Each
 * edit runs updateSelectedFont, which builds a Font from the controls and stores it in the owner
 * only when it differs; the owner then fires its item event. updateControls works the other way,
 * copying the owner's font and enabled state into the controls, and the constructor calls it last
 * so the controls start in step with the owner.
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

class BasicFontPicker extends MWPanel {
    private FontPicker fOwner;
    private MWChoice fNameChoice;
    private MWChoice fStyleChoice;
    private MWCombobox fSizeCombo;

    private class ChoiceHandler implements ItemListener, TextListener, ActionListener {
	public void actionPerformed(ActionEvent evt) {
	    // On Enter or a pick in the size combo, if the controls give no new font (for example the
	    // size text is not a number), updateControls puts the current font back into the controls
	    // so the bad text does not stay shown.
	    if (updateSelectedFont()) {
		fOwner.fireItemEvent();
	    } else {
		updateControls();
	    }
	}

	/**
	 * Runs on each text edit in the size combo. Unlike actionPerformed, it leaves unparsable text
	 * in place so the user can keep typing.
	 */
	public void textValueChanged(TextEvent evt) {
	    if (updateSelectedFont()) {
		fOwner.fireItemEvent();
	    }
	}

	public void itemStateChanged(ItemEvent evt) {
	    if (updateSelectedFont()) {
		fOwner.fireItemEvent();
	    }
	}
    }

    BasicFontPicker(FontPicker owner) {
	super();

	/* Initialize the owner */
	fOwner = owner;

	/* Set a borderlayout manager */
	setLayout(new BorderLayout());

	/* Listener for the choices and the size combo */
	ChoiceHandler intHandler = new ChoiceHandler();

	/* Add the font name choice */
	fNameChoice = new MWChoice();
	fNameChoice.setName("NameChoice");
	fNameChoice.setRestrictWidth(false);
	fNameChoice.addItemListener(intHandler);
	for (int i = 0; i < FontPicker.NAMES.length; i++) {
	    fNameChoice.add(FontPicker.NAMES[i]);
	}	
	add(fNameChoice, "Center");

	/*---------------------------------------------------------------------
	 * Add a right holder with style choice and size combo.
	 *-------------------------------------------------------------------*/
	MWPanel rightHolder = new MWPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

	/* Add the style choice */
	rightHolder.add(new MWCanvas(4, 4));
	fStyleChoice = new MWChoice();
	fStyleChoice.setName("StyleChoice");
	fStyleChoice.addItemListener(intHandler);
	for (int i = 0; i < FontPicker.STYLES.length; i++) {
	    fStyleChoice.add(FontPicker.STYLES[i]);
	}
	rightHolder.add(fStyleChoice);		

	/* Add the size combo */
	rightHolder.add(new MWCanvas(4, 4));
	// The combo starts on the first entry of SIZES, and updateControls at the end of the
	// constructor replaces it with the owner's actual size.
	fSizeCombo = new MWCombobox(FontPicker.SIZES[0], FontPicker.SIZES);
	fSizeCombo.setName("SizeChoice");
	fSizeCombo.addTextListener(intHandler);
	fSizeCombo.addActionListener(intHandler);
	rightHolder.add(fSizeCombo);

	add(rightHolder, "East");

	updateControls();
    }

    public Dimension getPreferredSize() {
	Dimension size = super.getPreferredSize();
	// Width is capped at 275 pixels, while the height stays as the layout computes it.
	if (size.width > 275) {
	    size.width = 275;
	}
	return size;
    }

    protected void updateControls() {
	Font font = fOwner.getSelectedFont();
	String name = font.getName();
	int style = font.getStyle();
	int size = font.getSize();

	// A font name that is not in the list leaves the name choice on its earlier selection.
	for (int i = 0; i < fNameChoice.getItemCount(); i++) {
	    if(name.equals(fNameChoice.getItem(i))){
		fNameChoice.select(i);
		break;
	    }
	}
	// The Font style value is used directly as an index into the style choice, so STYLES must
	// follow the order of the Font style values (plain 0, bold 1, italic 2, bold italic 3).
	fStyleChoice.select(style);
	fSizeCombo.setText(Integer.toString(size));

	/* The controls follow the enabled state of the owner */
	fNameChoice.setEnabled(fOwner.isEnabled());
	fStyleChoice.setEnabled(fOwner.isEnabled());
	fSizeCombo.setEnabled(fOwner.isEnabled());
    }

    //-------------------------------------------------------------------------
    private boolean updateSelectedFont() {
	String name = fNameChoice.getSelectedItem();
	// The selected index is passed straight to the Font constructor as its style, the reverse of
	// the mapping in updateControls.
	int style = fStyleChoice.getSelectedIndex();
	int size = -1;

	Font f = fOwner.getSelectedFont();	
	boolean didChange = false;

	//---------------------------------------------------------------------
	// Parse the size.
	//---------------------------------------------------------------------
	try {
	    size = Integer.parseInt(fSizeCombo.getText());
	    // Negative or unparsable sizes fall back to the current size, while zero is accepted. For
	    // example, the text abc with an unchanged name and style leaves the font as it is and
	    // returns false.
	    if (size < 0) {
		size = f.getSize();
	    }
	} catch (NumberFormatException ex) {
	    size = f.getSize();
	}

	// The owner is updated, and true returned, only when the name, style or size differs from its
	// current font.
	if (!name.equals(f.getName()) ||
	    style != f.getStyle() ||
	    size != f.getSize()) {
	    fOwner.setSelectedFont(new Font(name, style, size));	    
	    didChange = true;
	}
	return didChange;
    }
}

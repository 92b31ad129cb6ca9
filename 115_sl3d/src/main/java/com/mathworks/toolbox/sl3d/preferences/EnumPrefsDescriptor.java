/*
 * Shows a preference with a fixed set of values as a drop-down, optionally paired with a free-text
 * field for a custom value, and turns a changed selection into a set command. addPrefsWidget reads
 * the colon-separated values and display names from the resource bundle and builds the widgets.
 * configPrefsWidget then fills the list and selects the stored value. getSetPrefsString compares
 * the current choice with that value and fills the %<enum> tag. fChoices and fChoiceNames line up
 * index by index with the combo items.
 */
package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class EnumPrefsDescriptor extends PrefsDescriptor {
    private MJComboBox fCombo = null;
    private MJTextField fText = null;

    private String[] fChoices;
    private String[] fChoiceNames;
    private String fInitialChoice = null;

    private static final String ENUM_TAG = "%<enum>";
    /**
     * A ! as the last value in the choices list marks the custom entry, whose real value comes
     * from the text field.
     */
    private static final String CHOICE_CUSTOM = "!";

    /**
     * These constraints are shared by all instances and set once in the static block. The combo
     * uses a relative row and is added first, so it sits above the text field on row 1.
     */
    private static GridBagConstraints gbccombo = new GridBagConstraints();
    private static GridBagConstraints gbctext  = new GridBagConstraints();

    private LayoutManager fLayout;

    public EnumPrefsDescriptor(String name) {
	super(name);
	fLayout = new GridLayout(1, 2);
    }

    public EnumPrefsDescriptor(String name, LayoutManager layout) {
	super(name);
	fLayout = layout;
    }

    static {

	gbccombo.weightx = 1.0;
	gbccombo.gridx = 0;
	gbccombo.gridy = GridBagConstraints.RELATIVE;
	gbccombo.fill = GridBagConstraints.HORIZONTAL;
	gbccombo.insets.left = 6;
	gbccombo.insets.right = 3;

	gbctext.weightx = 1.0;
	gbctext.gridx = 0;
	gbctext.gridy = 1;
	gbctext.fill = GridBagConstraints.HORIZONTAL;
	gbctext.insets.left = 6;
	gbctext.insets.right = 3;
    }

    public void addPrefsWidget(MJPanel panelP, ResourceBundle res) {
	super.addPrefsWidget(panelP, res);

	/*
	 * Get the list of choice names and values.
	 */

	String choices = null;
	String choicenames = null;
	if (fParamName != null) {
	    try {
		choices = res.getString("parameter." + fParamName
			+ ".choices");
	    } catch (MissingResourceException exception) {
	    }
	    try {
		choicenames = res.getString("parameter." + fParamName
			+ ".choicenames");
	    } catch (MissingResourceException exception) {
		// Missing display names fall back to the raw values, so choices on:off with no names shows
		// on and off.
		choicenames = choices; // If no names are defined use values.
	    }
	}
	fChoices = choices != null ? choices.split(":") : new String[0];
	fChoiceNames = choicenames != null ? choicenames.split(":")
		: new String[0];

	/*
	 * Create a container panel...
	 */

	MJPanel panel = new MJPanel(fLayout);

	/*
	 * Create a panel to display labels in a single column.
	 */

	MJPanel prompts = new MJPanel();
	prompts.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 2));

	/*
	 * Add the prompt above the pop-up menu.
	 */

	String prompt = getPrompt();
	if (prompt != null) {
	    prompts.add(new MJLabel(prompt, MJLabel.LEFT));

	    /*
	     * Add the prompt panel to the container panel.
	     */

	    panel.add(prompts);
	}

	/*
	 * Create a panel for the choices popup and possibly the custom name.
	 */

	MJPanel choicePanel = new MJPanel();
	choicePanel.setLayout(new GridBagLayout());

	/*
	 * Create a pop-up menu for the choices.
	 */

	fCombo = new MJComboBox();
	fCombo.setName(fParamName + "_ComboBox");
	choicePanel.add(fCombo, gbccombo);

	/*
	 * If the last parameter is "custom", also add a text box.
	 */

	if (fChoices[fChoices.length - 1].compareTo(CHOICE_CUSTOM) == 0) {
	    fText = new MJTextField();
	    fText.setName(fParamName + "_TextField");
	    try {
		String tooltip = res.getString("parameter." + fParamName
			+ ".tooltip");
		fText.setToolTipText(tooltip);
	    } catch (MissingResourceException exception) {
	    }
	    choicePanel.add(fText, gbctext);

	    fCombo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    /*
		     * The text box is enabled only for the custom choice.
		     */
		    fText
			    .setEnabled(fCombo.getSelectedIndex() == fCombo
				    .getItemCount() - 1);
		}
	    });
	}

	panel.add(choicePanel);
	panelP.add(panel);
    }

    public void addActionListener(ActionListener listener) {
	if (fCombo != null) {
	    fCombo.addActionListener(listener);
	}
    }

    public String getSelectedItemText() {
	// Maps the combo index back to its stored value rather than its displayed name. The custom
	// entry returns the typed text instead.
	String item = fChoices[fCombo.getSelectedIndex()];
	if (item.compareTo(CHOICE_CUSTOM) == 0 && fText != null) {
	    item = fText.getText();
	}
	return item;
    }

    public void configPrefsWidget(Object initialChoice) {
	fInitialChoice = (String) initialChoice;
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		boolean choiceSet = false;
		for (int c = 0; c < fChoices.length; c += 1) {
		    fCombo.addItem(fChoiceNames[c]);
		    if (fChoices[c].compareTo(fInitialChoice) == 0) {
			fCombo.setSelectedIndex(c);
			choiceSet = true;
		    }
		}
		// A stored value that is not among the choices is treated as custom. For example, with
		// choices 256:! a stored 512 goes into the text box and the last item is selected.
		if (choiceSet == false && fText != null) {
		    fText.setText(fInitialChoice);
		    fCombo.setSelectedIndex(fCombo.getItemCount() - 1);
		}
		/*
		 * Notify the listeners of the initial selection.
		 */
		ActionEvent event = new ActionEvent(fCombo, 0, "");
		// Listeners, including the text-enabling one, are fired by hand so their state matches the
		// initial selection.
		ActionListener[] listeners = fCombo.getActionListeners();
		for (int count = 0; count < listeners.length; count += 1) {
		    listeners[count].actionPerformed(event);
		}
	    }
	});
    }

    public String getSetPrefsString() {
	String choice = getSelectedItemText();

	TaggedString tpref = new TaggedString(super.getSetPrefsString());
	if (tpref.toString() == null) {
	    return null;
	}

	String command = null;
	// The comparison is on values, so for the custom entry newly typed text counts as a change
	// even when the selected item stays the same.
	if (choice.compareTo(fInitialChoice) != 0) {
	    command = tpref.replaceTag(ENUM_TAG, choice);
	    fInitialChoice = choice;
	}

	return command;
    }
}

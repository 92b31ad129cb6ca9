package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.icons.AlignmentIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;

/**
 * Base class for a group of align and distribution tools.
 * Contains code to handle layouts and create the correct Swing GUI
 * components.
 * 
 */
class AlignmentGroup extends MJPanel implements ItemListener {

    /**
     * Indexed by command value, so the order must match the constants in AlignmentPanel.
     * "Distribute Begin" sits at 6 (DISTRIBUTIONS), which no button uses.
     */
    private static final String[] NAMES = { "Align Off", "Align Left",
	    "Align Center", "Align Right", "Align Top", "Align Bottom",
	    "Distribute Begin", "Distribute Inside", "Distribute Left",
	    "Distribute Center", "Distribute Right", "Distribute Top",
	    "Distribute Bottom" };

    /**
     * One toggle button per icon, in icon order. Index 0 is the default selection.
     */
    private List<MJToggleButton> fButtons;
    private MJCheckBox fFixedDistCB;
    /**
     * Last value that parsed as an integer, in pixels. It is written back into the field when an
     * edit fails to parse.
     */
    private int fDistance = 20;
    private MJTextField fFixedDistValueTF;
    private MJLabel fPixText;

    /** Set up the appearance and interaction of the components. */
    protected void setup(String title, AlignmentIcon[] icons, int[] commands) {
	// icons and commands are parallel arrays. commands must be at least as long as icons, and each
	// command must be a valid NAMES index. icons must not be empty, because button 0 is selected
	// at the end.
	setBorder(BorderFactory.createTitledBorder(title));
	setName(title);
	// create the top level panels and layout
	setLayout(new BorderLayout());
	fButtons = new ArrayList<MJToggleButton>(icons.length);
	// pane to form the radio button group of selection tiles
	ButtonGroup buttonGroup = new ButtonGroup();

	// sup-panel to hold horizontal or vertical align buttons
	GridPanel alignPanel = new GridPanel(GridPanel.HORIZONTAL, 0);
	alignPanel.setName(title + " "
		+ ResourceManager.getString("panel.aligngridpanel"));
	// sup-panel to hold horizontal or vertical distribute buttons
	GridPanel distPanel = new GridPanel(GridPanel.HORIZONTAL, 0);
	distPanel.setName(title + " "
		+ ResourceManager.getString("panel.distributegridpanel"));

	// iterate over all the align/distribute icons and create buttons
	// for each. add them to the radio button group, sup-panels and to
	// the tracking array.
	for (int i = 0; i < icons.length; i++) {
	    String buttonName = title + " " + NAMES[commands[i]];
	    String command = String.valueOf(commands[i]);
	    AlignmentButton ab = new AlignmentButton(icons[i].getIcon(),
		    buttonName, command);
	    fButtons.add(ab);
	    buttonGroup.add(ab);
	    // The first four entries (off plus three alignments) form the align row; all later ones go
	    // to the distribute row.
	    if (i < 4) {
		alignPanel.add(ab);
	    } else {
		distPanel.add(ab);
	    }
	}
	// pane to hold a bunch of tiles plus row labels
	MJPanel alignPane = new MJPanel(new BorderLayout());
	alignPane.setName(title + " "
		+ ResourceManager.getString("panel.alignpanel"));
	String alignTxt = ResourceManager.getString("label.align");
	MJLabel alignLabel = new MJLabel(alignTxt);
	alignLabel.setName(title + " " + alignTxt);
	alignPane.add(alignLabel, BorderLayout.WEST);
	alignPane.add(Box.createHorizontalStrut(4), BorderLayout.CENTER);
	alignPane.add(alignPanel, BorderLayout.EAST);

	// pane to hold a bunch of tiles plus row labels
	MJPanel distPane = new MJPanel(new BorderLayout());
	distPane.setName(title + " "
		+ ResourceManager.getString("panel.distributepanel"));
	String distTxt = ResourceManager.getString("label.distribute");
	MJLabel distLabel = new MJLabel(distTxt);
	distLabel.setName(title + " " + distTxt);
	distPane.add(distLabel, BorderLayout.WEST);
	distPane.add(Box.createHorizontalStrut(4), BorderLayout.CENTER);
	distPane.add(distPanel, BorderLayout.EAST);

	// fixed spacing check box
	FlowLayout checkBoxFL = new FlowLayout(FlowLayout.LEFT);
	checkBoxFL.setHgap(0);
	MJPanel spacingPanel = new MJPanel(checkBoxFL);
	// checkbox
	String cbText = ResourceManager.getString("checkbox.set_spacing");
	fFixedDistCB = new MJCheckBox(cbText + " ");
	fFixedDistCB.addItemListener(this);
	fFixedDistCB.setSelected(false);
	fFixedDistCB.setName(title + " " + cbText);
	spacingPanel.add(fFixedDistCB);
	// edit control
	String tfText = ResourceManager.getString("textfield.edit_spacing");
	fFixedDistValueTF = new MJTextField(Integer.toString(fDistance), 6);

	// add a focus listener to grab the edited value
	fFixedDistValueTF.addFocusListener(new FocusAdapter() {
	    public void focusLost(FocusEvent fe) {
		try {
		    // if they screwed it up, use the last good value
		    int tmp = Integer.parseInt(fFixedDistValueTF.getText());
		    // Any integer is accepted here, including zero and negatives.
		    fDistance = tmp;
		} catch (NumberFormatException nfe2) {
		    // On a failed parse the field is reset to the last accepted value, so the text is an
		    // integer again once focus has left.
		    int x = fDistance;
		    // this should clean up the number they entered
		    fFixedDistValueTF.setText(Integer.toString(x));
		}
	    }
	});

	fFixedDistValueTF.setName(title + " " + tfText);
	spacingPanel.add(fFixedDistValueTF);
	// label
	String pixText = ResourceManager.getString("label.pixels");
	fPixText = new MJLabel(" " + pixText);
	fPixText.setName(title + " " + pixText);
	spacingPanel.add(fPixText);
	// pane to hold previously created panes
	GridPanel allPane = new GridPanel(GridPanel.VERTICAL, 0);
	allPane.add(alignPane);
	allPane.add(distPane);
	// put the grid of button setups and the check box into a pane
	MJPanel containerPane = new MJPanel(new BorderLayout());
	containerPane.add(allPane, BorderLayout.CENTER);
	containerPane.add(spacingPanel, BorderLayout.SOUTH);

	// default to the no align state
	fButtons.get(0).setSelected(true);
	// set the check box to reflect its disabled status.
	doDistEnableStates();
	add(containerPane, BorderLayout.CENTER);
    }

    /** What is the type of the currently pressed button? */
    protected int getSelButtonCommand() {
	// Stays -1 only if no button is selected.
	int retVal = -1;
	for (MJToggleButton ab : fButtons) {
	    if (ab.isSelected()) {
		// The ButtonGroup keeps at most one button selected, so at most one match is found.
		retVal = Integer.parseInt(ab.getActionCommand());
	    }
	}
	return retVal;
    }

    /** Should the alignment group use a fixed distribution value? */
    protected boolean getUseFixedDistValue() {
	return fFixedDistCB.isSelected();
    }

    /** What fixed distribution value should the group use? */
    protected int getFixedDistValue() {
	// Reads the field text, not fDistance, so it also sees an edit that has not yet lost focus.
	// Text that does not parse falls back to the last good value.
	int tmp;
	try {
	    tmp = Integer.parseInt(fFixedDistValueTF.getText());
	} catch (NumberFormatException nfe) {
	    tmp = fDistance;
	}
	return tmp;
    }

    /** Internal private class for buttons in the AlignmentPanel system. */
    private class AlignmentButton extends MJToggleButton {

	/** create a labeled JToggleButton for the alignment panel system */
	AlignmentButton(Icon icon, String name, String command) {
	    super(icon);
	    setName(name);
	    setActionCommand(command);

	    // made the border area the same as the y insets so
	    // the buttons are squarish
	    int tmp = this.getMargin().top;
	    setMargin(new Insets(tmp, tmp, tmp, tmp));
	    addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent ae) {
		    // this needs to be called if the button changes states
		    doDistEnableStates();
		}
	    });
	}
    }

    /** Enable and disable states of distribute buttons depends on selection. */
    protected void doDistEnableStates() {
	int tmp = getSelButtonCommand();
	// Commands above DISTRIBUTIONS (6) are the distribution commands 7 to 12, and only they enable
	// the fixed-spacing controls. OFF and the alignments disable them.
	if (tmp > 6) {
	    setDistEnabled(true);
	} else {
	    setDistEnabled(false);
	}
    }

    /**
     * Enable and disable the distribute values.
     * 
     * @param newState whether to make things enabled or disabled.
     */
    private void setDistEnabled(boolean newState) {
	fFixedDistCB.setEnabled(newState);
	// The field is editable only when a distribution is selected and the box is checked.
	fFixedDistValueTF.setEnabled(newState && fFixedDistCB.isSelected());
	if (fFixedDistValueTF.isEnabled()) {
	    fFixedDistValueTF.requestFocus();
	    // select all so they can type without deleting first
	    fFixedDistValueTF.selectAll();
	} else {
	    // Moves focus off a field that may be about to be disabled.
	    fFixedDistValueTF.transferFocus();
	}
	// fPixText is created after the check box listener is registered in setup, so it can still be
	// null here.
	if (fPixText != null) {
	    fPixText.setEnabled(newState);
	    fPixText.repaint();
	}
    }

    /** Group and button enabled states should be based on each other. */
    public void itemStateChanged(ItemEvent e) {
	// Checking or unchecking the box re-runs the enable logic, so the field follows it.
	doDistEnableStates();
    }

}

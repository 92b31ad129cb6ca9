/*
 * Group box of alignment and distribution command buttons with a fixed-spacing checkbox and a
 * pixel field, built entirely by setup, which must run before any other method. setup creates one
 * icon button per entry, sends the first four to the align row and the rest to the distribute row,
 * ties them to an MWExclusiveAlignmentGroup that points back to this box, and selects the first
 * button. Callers read the chosen command with getSelButtonCommand and the spacing with
 * getUseFixedDistValue and getFixedDistValue. The spacing controls are enabled only while the
 * selected command is above 6, re-evaluated through doDistEnableStates and on every checkbox
 * change. fDistance keeps the last valid integer spacing.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;

class AlignmentGroup extends MWGroupbox implements java.awt.event.ItemListener {
	/**
	 * Indexed by command value, so every cmds entry passed to setup must lie in 0..12; the strings
	 * become component names, not visible labels.
	 */
	private static final String[] NAMES = {"Align Off", "Align Left", "Align Center", "Align Right",
				"Align Top", "Align Bottom", "Distribute Begin", "Distribute Inside",
				"Distribute Left", "Distribute Center", "Distribute Right",
				"Distribute Top", "Distribute Bottom"};

    private MWLabel fTopLabel;
    private Vector fButtons;
    private MWCheckbox fFixedDistCB;
    private MWTextField fFixedDistValueTF;
    private MWLabel fPixText;
    private int fDistance = 20;


    /**
     * iconNames and cmds are parallel arrays; cmds must be at least as long as iconNames, and
     * iconNames must be non-empty because the first button is selected at the end.
     */
    protected void setup(String label, String[] iconNames, int[] cmds) {
        MWExclusiveAlignmentGroup ag = new MWExclusiveAlignmentGroup();
        ag.setAlignGroup(this);

		// top label
		setLabel(label);
        setName(label);
		setLayout(new BorderLayout());
		MWButton b;
        fButtons = new Vector(iconNames.length);

        // Align buttons
        GridPanel alignPanel = new GridPanel(1, 0);
        alignPanel.setName(label + " " + LayoutEditor.sLayoutBundle.getString("panel.aligngridpanel"));
        // Distribute buttons
        GridPanel distributePanel = new GridPanel(1, 0);
        distributePanel.setName(label + " " + LayoutEditor.sLayoutBundle.getString("panel.distributegridpanel"));
		// Buttons at positions 0 to 3 go to the align row and later ones to the distribute row;
		// with seven icons, that is four align buttons and three distribute buttons.
		for (int i = 0; i < iconNames.length; i++) {
			// make button with icon
			b = new MWButton(getIcon(iconNames[i]), ag);
            b.setName(label + " " + NAMES[cmds[i]]);
			b.setCommand(cmds[i]);
			fButtons.addElement(b);
			(i < 4 ? alignPanel : distributePanel).add(b);
		}

        MWPanel alignPanelHolder = new MWPanel(new BorderLayout());
        alignPanelHolder.setName(label + " " + LayoutEditor.sLayoutBundle.getString("panel.alignpanel"));
        String alignString = LayoutEditor.sLayoutBundle.getString("label.align");
        MWLabel alignLabel = new MWLabel(alignString);
        alignLabel.setName(label + " " + alignString);
        alignPanelHolder.add(alignLabel, BorderLayout.WEST);
        alignPanelHolder.add(new Separator(4), BorderLayout.CENTER);
        alignPanelHolder.add(alignPanel, BorderLayout.EAST);

        MWPanel distributePanelHolder = new MWPanel(new BorderLayout());
        distributePanelHolder.setName(label + " " + LayoutEditor.sLayoutBundle.getString("panel.distributepanel"));
        String distributeString = LayoutEditor.sLayoutBundle.getString("label.distribute");
        MWLabel distributeLabel = new MWLabel(distributeString);
        distributeLabel.setName(label + " " + distributeString);
        distributePanelHolder.add(distributeLabel, BorderLayout.WEST);
        distributePanelHolder.add(new Separator(4), BorderLayout.CENTER);
        distributePanelHolder.add(distributePanel, BorderLayout.EAST);

		// fixed distance panel
		FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
		fl.setHgap(0);
		MWPanel p2 = new MWPanel(fl);
        String setSpacingString = LayoutEditor.sLayoutBundle.getString("checkbox.set_spacing");
		fFixedDistCB = new MWCheckbox(setSpacingString + " ");
		fFixedDistCB.addItemListener(this);
		fFixedDistCB.setState(false);
        fFixedDistCB.setName(label + " " + setSpacingString);
		p2.add(fFixedDistCB);
        String editSpacingString = LayoutEditor.sLayoutBundle.getString("textfield.edit_spacing");
		fFixedDistValueTF = new MWTextField(Integer.toString(fDistance), 6);
		// Committing on focus loss updates fDistance when the text parses as an integer;
		// otherwise, for example with "abc", the field is reset to the last valid value, such as
		// "20".
		fFixedDistValueTF.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    int value = Integer.parseInt(fFixedDistValueTF.getText());
                    fDistance = value;
                }
                catch (NumberFormatException nfe) {
                    // restore the last valid distance
                    int nextBestVal = fDistance;
                    fFixedDistValueTF.setText(Integer.toString(nextBestVal));
                }
            }
        });
        fFixedDistValueTF.setName(label + " " + editSpacingString);
		p2.add(fFixedDistValueTF);
        String pixelsString = LayoutEditor.sLayoutBundle.getString("label.pixels");
		fPixText = new MWLabel(" " + pixelsString);
        fPixText.setName(label + " " + pixelsString);
		p2.add(fPixText);

		// low layout
		GridPanel g2 = new GridPanel(0, 0);
		g2.add(alignPanelHolder);
		g2.add(distributePanelHolder);

        MWPanel allButtons = new MWPanel(new BorderLayout());
        allButtons.add(g2, BorderLayout.CENTER);
        allButtons.add(p2, BorderLayout.SOUTH);

		((MWButton)(fButtons.elementAt(0))).setState(true);
		add(allButtons, BorderLayout.CENTER);
	}


    /**
     * Shared by all instances and keyed by icon name, so each image resource is loaded once and
     * reused.
     */
    private static String sIconPath = "/com/mathworks/ide/layout/resources/";
    private static Hashtable sImages = new Hashtable(16);
	private Image getIcon(String iconName) {
        if (!sImages.containsKey(iconName)){
            MWImageResource ir = new MWImageResource(sIconPath + iconName);
            sImages.put(iconName, ir.getImage());
        }
        return (Image)sImages.get(iconName);
	}


	/**
	 * Scans every button and returns the command of the last one whose state is true, or -1 when
	 * none is selected.
	 */
	protected int getSelButtonCommand() {
		int retVal = -1;
		for (int i = 0; i < fButtons.size(); i++) { 
			MWButton b = (MWButton)fButtons.elementAt(i);
			if (b.getState()) {
				retVal = b.getCommand();
            }
        }
		return retVal;
	}

    protected boolean getUseFixedDistValue() {
        return fFixedDistCB.getState();
    }

    /**
     * Parses the field text directly rather than fDistance. Text that has not been corrected by a
     * focus loss and is not an integer falls back to fDistance.
     */
    protected int getFixedDistValue() {
        // Text not yet committed by a focus loss is still read here; only unparseable text falls
        // back to fDistance.
        Integer iObj= new Integer(0);
        try {
            return Integer.parseInt(fFixedDistValueTF.getText());
        }
        catch (NumberFormatException nfe) {
            return fDistance;
        }
    }

    protected void doDistEnableStates() {
		// Commands 0 to 6 (Align Off through Distribute Begin in NAMES) disable the spacing
		// controls, and commands 7 and up enable them.
		if (getSelButtonCommand() > 6) {
			setDistEnabled(true);
		} else {
			setDistEnabled(false);
        }
	}


    /**
     * The text field is enabled only when distribution is enabled and the checkbox is ticked; when
     * enabled, it takes focus with all its text selected for immediate typing, and otherwise focus
     * moves on to the next component.
     */
    private void setDistEnabled(boolean val) {
        // fixed spacing checkbox enable
        fFixedDistCB.setEnabled(val);
        // editable by enable and state
        fFixedDistValueTF.setEnabled(val && fFixedDistCB.getState());
        if (fFixedDistValueTF.isEnabled()) {
            fFixedDistValueTF.requestFocus();
            fFixedDistValueTF.selectAll();
        } else {
            fFixedDistValueTF.transferFocus();
        }
        // fPixText is assigned only in setup, so it is checked before use.
        if (fPixText != null) {
            fPixText.setEnabled(val);
            fPixText.repaint();
        }
    }



    /**
     * Fired by the checkbox, so ticking or clearing it re-runs the enable logic and the text field
     * follows its state.
     */
    public void itemStateChanged(ItemEvent e) {
        doDistEnableStates();
    }
}

/*
 * Builds and drives a Swing panel that shows the fixed-point settings of the tree node currently
 * selected in FixptUI, and writes edits back to that node's UDD "Attributes" object. Four
 * data-type rows (block output, accumulator, product output, state) each have word and fraction
 * length fields, a "Set here" checkbox and a source label. One mode row has rounding and overflow
 * popups with its own checkbox and source label. updateValues fills the widgets from an Attributes
 * object. The listeners react to checkbox toggles by loading either the node's own values or its
 * parent's, and updateUDDFromNode copies the widget state back. Each row and the mode row is in
 * one of three states, stored as the mode flag 1, 2 or 3, which updateUDDFromNode derives from the
 * checkbox and whether the source label is "-".
 */
package com.mathworks.toolbox.dspblks;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.dspblks.node.ControllerNode;
import com.mathworks.toolbox.dspblks.node.FixptNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class FixptUIAttributePane extends MJPanel
                                    implements ActionListener, FocusListener {

    private MJPanel fTitlePanel = new MJPanel();
    private MJPanel fDTPanel = new MJPanel();
    private MJPanel fModePanel = new MJPanel();

    /**
     * Shows the current level's path in bold; clicking it fires "OpenSubs", which asks FixptUI to
     * open the current subsystem.
     */
    private MJButton fLevelLabel = new MJButton("-");

    /**
     * Word length fields, one per data-type row, indexed like fAttrs; built to reject values
     * outside 2..128.
     */
    private UnsetOrIntegerField[] fWLText = new UnsetOrIntegerField[4];
    /**
     * Fraction length fields, one per data-type row; any integer is accepted, including negatives.
     */
    private UnsetOrIntegerField[] fFLText = new UnsetOrIntegerField[4];

    /**
     * Per-row "Set here" checkboxes; each is also passed to the row's two fields, whose validation
     * refuses "Unset" while it is checked.
     */
    private MJCheckBox[] fDTCheckBox = new MJCheckBox[4];

    /**
     * Per-row source labels; "-" marks a row with no source, which updateUDDFromNode stores as
     * mode 1.
     */
    private MJLabel[] fDTSourceLabel = new MJLabel[4];
    private MJLabel fProdOutputLabel = new MJLabel();

    /**
     * Index 0 holds the rounding choices and index 1 the overflow choices; a third "Unset" item is
     * present only while the mode row is unset.
     */
    private MJComboBox[] fModePopup = new MJComboBox[2];
    private MJCheckBox fModeCheckBox = new MJCheckBox();
    private MJLabel fModeSourceLabel = new MJLabel("-");

    /**
     * Property names per data-type row, in the same row order as the on-screen table: column 0 is
     * the mode flag (1, 2 or 3), 1 the word length, 2 the fraction length and 3 the source text.
     */
    private String[][] fAttrs = { {"OutputMode", "OutputWordLength", "OutputFracLength", "OutputSource"},
                                  {"AccumMode", "AccumWordLength", "AccumFracLength", "AccumSource"},
                                  {"ProdOutputMode", "ProdOutputWordLength", "ProdOutputFracLength", "ProdOutputSource"},
                                  {"MemoryMode", "MemoryWordLength", "MemoryFracLength", "MemorySource"} };

    /**
     * Property names for the mode row: index 0 is the mode flag, 1 the rounding choice, 2 the
     * overflow choice (both 1-based popup positions) and 3 the source text.
     */
    private String[] fModes = { "BoundaryMode", "RoundingMode",
                                "OverflowMode", "BoundarySource" };

    /**
     * Word and fraction lengths used per row when a locally set row stores -1; the output and
     * state rows get 16/15, the accumulator and product rows 32/30.
     */
    private String[][] fDefaults = { {"16", "15"},
                                     {"32", "30"} ,
                                     {"32", "30"} ,
                                     {"16", "15"} };

    /**
     * Placeholder shown in fields and popups that hold no value; validateText compares against
     * this exact string.
     */
    private String fUnset = "Unset";
    /**
     * Source text shown when a row's values are set at the current level (mode 3).
     */
    private String fLocal = "Here";

    /**
     * Builds three sub-panels (title, data-type grid, mode grid), stacks them with a note and a
     * stretching blank panel, then wires the listeners. One GridBagConstraints object is reused
     * throughout and mutated between components; this works because GridBagLayout.setConstraints
     * keeps its own copy.
     */
    public FixptUIAttributePane() {
        Border blackBorder = BorderFactory.createLineBorder(Color.black);
        setBorder(BorderFactory.createEtchedBorder());
        int fieldColumns = 5;
        Insets textInsets = new Insets(0, 5, 0, 0);
        Border textBorder = BorderFactory.createCompoundBorder(blackBorder,
                                             new EmptyBorder(textInsets));
        // Each row's two fields share that row's checkbox and start disabled, so nothing is
        // editable until a node is loaded.
        for (int lc = 0; lc < 4; lc++) {
            fDTCheckBox[lc] = new MJCheckBox();
            fWLText[lc] =
              new UnsetOrIntegerField(this, fUnset, false, fDTCheckBox[lc]);
            fWLText[lc].setColumns(fieldColumns);
            fWLText[lc].setBorder(textBorder);
            fWLText[lc].setEnabled(false);
            fFLText[lc] =
              new UnsetOrIntegerField(this, fUnset, true, fDTCheckBox[lc]);
            fFLText[lc].setColumns(fieldColumns);
            fFLText[lc].setBorder(textBorder);
            fFLText[lc].setEnabled(false);
            fDTSourceLabel[lc] = new MJLabel("-");
            fDTSourceLabel[lc].setHorizontalAlignment(SwingConstants.CENTER);
            fDTSourceLabel[lc].setBorder(blackBorder);
        }
        // "Unset" is the third item in both popups, so index 2 selects it; unsetPopup and
        // removeUnsetFromPopup depend on that position.
        String[][] popitems = { { "Floor", "Nearest", fUnset },
                                { "Wrap", "Saturate", fUnset } };
        fModePopup[0] = new MJComboBox(popitems[0]);
        fModePopup[1] = new MJComboBox(popitems[1]);
        fModePopup[0].setSelectedIndex(2);
        fModePopup[1].setSelectedIndex(2);
        fModeSourceLabel.setBorder(blackBorder);
        fModeSourceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        GridBagLayout gbl;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // Slightly wider indent when running on Windows.
        String indentDotText = null;
        // A backslash file separator is taken to mean Windows, where the checkbox cells get one
        // extra leading space.
        if  (System.getProperty("file.separator").equals("\\")) {
            indentDotText = new String("   ");
        } else {
            indentDotText = new String("  ");
        }
        MJLabel titleLabel = new MJLabel(" Fixed-point attributes at level: ");
        titleLabel.setFont(makeBoldFont(titleLabel.getFont()));
        fTitlePanel.setLayout(gbl = new GridBagLayout());
        gbc.weightx = 0.0;
        gbl.setConstraints(titleLabel, gbc);
        fTitlePanel.add(titleLabel);
        gbc.weightx = 1.0;
        fLevelLabel.setFont(makeBoldFont(titleLabel.getFont()));
        fLevelLabel.setHorizontalAlignment(SwingConstants.CENTER);
        gbl.setConstraints(fLevelLabel, gbc);
        fTitlePanel.add(fLevelLabel);
        // The data-type grid is five columns wide: row name, word length, fraction length, "Set
        // here" checkbox and source label. Only the source column gets weightx 1, so it absorbs
        // any extra width.
        GridBagLayout dtgbl = new GridBagLayout();
        fDTPanel.setLayout(dtgbl);
        MJLabel blankLabel = new MJLabel("");
        blankLabel.setBorder(blackBorder);
        blankLabel.setHorizontalAlignment(SwingConstants.CENTER);
        gbc.weightx = 0.0;
        dtgbl.setConstraints(blankLabel, gbc);
        fDTPanel.add(blankLabel);
        MultiLineLabel wordLengthLabel = new MultiLineLabel(this, "Word", "length");
        dtgbl.setConstraints(wordLengthLabel, gbc);
        fDTPanel.add(wordLengthLabel);
        MultiLineLabel fractionLabel = new MultiLineLabel(this, "Fraction", "length");
        dtgbl.setConstraints(fractionLabel, gbc);
        fDTPanel.add(fractionLabel);
        MultiLineLabel setHereLabel = new MultiLineLabel(this, "Set", " here ");
        dtgbl.setConstraints(setHereLabel, gbc);
        fDTPanel.add(setHereLabel);
        MJLabel sourceOfAttrsLabel = new MJLabel(" Source of attribute settings ");
        sourceOfAttrsLabel.setBorder(blackBorder);
        sourceOfAttrsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        gbc.weightx = 1.0;
        dtgbl.setConstraints(sourceOfAttrsLabel, gbc);
        fDTPanel.add(sourceOfAttrsLabel);

        MJLabel blockOutputLabel = new MJLabel("Block output");
        blockOutputLabel.setBorder(blackBorder);
        blockOutputLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Rows 1 to 4 of the grid hold the row names, in the same order as fAttrs.
        gbc.gridx = 0; gbc.gridy = 1;
        gbc.weightx = 0.0;
        dtgbl.setConstraints(blockOutputLabel, gbc);
        fDTPanel.add(blockOutputLabel);
        MJLabel accumuatorLabel = new MJLabel("Accumulator");
        accumuatorLabel.setBorder(blackBorder);
        accumuatorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        gbc.gridy = 2;
        dtgbl.setConstraints(accumuatorLabel, gbc);
        fDTPanel.add(accumuatorLabel);
        fProdOutputLabel.setText(" Product output ");
        fProdOutputLabel.setBorder(blackBorder);
        fProdOutputLabel .setHorizontalAlignment(SwingConstants.CENTER);
        gbc.gridy = 3;
        dtgbl.setConstraints(fProdOutputLabel, gbc);
        fDTPanel.add(fProdOutputLabel);
        MJLabel stateLabel = new MJLabel("State");
        stateLabel.setBorder(blackBorder);
        stateLabel.setHorizontalAlignment(SwingConstants.CENTER);
        gbc.gridy = 4;
        dtgbl.setConstraints(stateLabel, gbc);
        fDTPanel.add(stateLabel);
        MJPanel digitPanel;
        MJLabel dotLabel;
        MJLabel spaceLabel;
        // Fills columns 1 to 4 of grid row lc+1; each field sits inside its own bordered panel so
        // the cell border wraps the padded field.
        for (int lc = 0; lc < 4; lc++) {
            gbc.gridy = lc + 1;
            gbc.gridx = 1;
            gbc.weightx = 0.0;
            digitPanel = new MJPanel();
            digitPanel.setBorder(blackBorder);
            digitPanel.add(fWLText[lc]);
            dtgbl.setConstraints(digitPanel, gbc);
            fDTPanel.add(digitPanel);
            gbc.gridx = 2;
            digitPanel = new MJPanel();
            digitPanel.setBorder(blackBorder);
            digitPanel.add(fFLText[lc]);
            dtgbl.setConstraints(digitPanel, gbc);
            fDTPanel.add(digitPanel);
            gbc.gridx = 3;
            // The checkbox is centred, with a spacer label on each side to pad the cell.
            digitPanel = new MJPanel(new BorderLayout());
            digitPanel.add(fDTCheckBox[lc], BorderLayout.CENTER);

            dotLabel = new MJLabel(indentDotText);
            digitPanel.add(dotLabel, BorderLayout.WEST);
            spaceLabel = new MJLabel(" ");
            digitPanel.add(spaceLabel, BorderLayout.EAST);
            digitPanel.setBorder(blackBorder);

            dtgbl.setConstraints(digitPanel, gbc);
            fDTPanel.add(digitPanel);
            gbc.gridx = 4;
            gbc.weightx = 1.0;
            dtgbl.setConstraints(fDTSourceLabel[lc], gbc);
            fDTPanel.add(fDTSourceLabel[lc]);
        }
        GridBagLayout mgbl = new GridBagLayout();
        fModePanel.setLayout(mgbl);
        gbc.weightx = 0.0;
        // gridx and gridy of -1 are GridBagConstraints.RELATIVE, so each mode header is placed
        // after the previous one on the same row.
        gbc.gridx = -1; gbc.gridy = -1;
        MJLabel roundingModeLabel = new MJLabel("Rounding mode");
        roundingModeLabel.setBorder(blackBorder);
        roundingModeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        mgbl.setConstraints(roundingModeLabel, gbc);
        fModePanel.add(roundingModeLabel);
        MJLabel overflowModeLabel = new MJLabel("Overflow mode");
        overflowModeLabel.setBorder(blackBorder);
        overflowModeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        mgbl.setConstraints(overflowModeLabel, gbc);
        fModePanel.add(overflowModeLabel);
        MultiLineLabel modeSetHereLabel = new MultiLineLabel(this, "Set", " here ");
        mgbl.setConstraints(modeSetHereLabel, gbc);
        fModePanel.add(modeSetHereLabel);
        MJLabel modeSourceLabel = new MJLabel(" Source of attribute settings");
        modeSourceLabel.setBorder(blackBorder);
        modeSourceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        gbc.weightx = 1.0;
        mgbl.setConstraints(modeSourceLabel, gbc);
        fModePanel.add(modeSourceLabel);
        // gridy 1 with gridx still RELATIVE places the popups, checkbox and source label on the
        // second mode row, left to right.
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        digitPanel = new MJPanel();
        digitPanel.setBorder(blackBorder);
        digitPanel.add(fModePopup[0]);
        mgbl.setConstraints(digitPanel, gbc);
        fModePanel.add(digitPanel);
        digitPanel = new MJPanel();
        digitPanel.setBorder(blackBorder);
        digitPanel.add(fModePopup[1]);
        mgbl.setConstraints(digitPanel, gbc);
        fModePanel.add(digitPanel);
        digitPanel = new MJPanel(new BorderLayout());
        digitPanel.add(fModeCheckBox, BorderLayout.CENTER);
        dotLabel = new MJLabel(indentDotText);
        digitPanel.add(dotLabel, BorderLayout.WEST);
        spaceLabel = new MJLabel(" ");
        digitPanel.add(spaceLabel, BorderLayout.EAST);
        digitPanel.setBorder(blackBorder);
        mgbl.setConstraints(digitPanel, gbc);
        fModePanel.add(digitPanel);
        gbc.weightx = 1.0;
        mgbl.setConstraints(fModeSourceLabel, gbc);
        fModePanel.add(fModeSourceLabel);

        MJLabel staticNoteLabel = new
            MJLabel("Disabled values are inherited from the parent block in the hierarchy at left.");


        GridBagLayout gblMain = new GridBagLayout();
        setLayout(gblMain);
        gbc.weightx = 1.0;
        gbc.gridx = -1; gbc.gridy = -1;
        // REMAINDER puts each top-level panel on its own full-width line, with a 10-pixel margin
        // on the top, left and right.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(10, 10, 0, 10);
        gblMain.setConstraints(fTitlePanel, gbc);
        add(fTitlePanel);
        gblMain.setConstraints(staticNoteLabel, gbc);
        add(staticNoteLabel);
        gblMain.setConstraints(fDTPanel, gbc);
        add(fDTPanel);
        gblMain.setConstraints(fModePanel, gbc);
        add(fModePanel);
        MJPanel blankPanel = new MJPanel();
        // The blank panel alone has weighty 1, so it takes all spare height and keeps the content
        // at the top.
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gblMain.setConstraints(blankPanel, gbc);
        add(blankPanel);

        // These command strings are what actionPerformed dispatches on; anything not matched
        // earlier falls through to the data-type row handling.
        fLevelLabel.setActionCommand("OpenSubs");
        fDTCheckBox[0].setActionCommand("Output");
        fDTCheckBox[1].setActionCommand("Accum");
        fDTCheckBox[2].setActionCommand("ProdOutput");
        fDTCheckBox[3].setActionCommand("Memory");
        fModeCheckBox.setActionCommand("Misc");

        fLevelLabel.addActionListener(this);
        fDTCheckBox[0].addActionListener(this);
        fDTCheckBox[1].addActionListener(this);
        fDTCheckBox[2].addActionListener(this);
        fDTCheckBox[3].addActionListener(this);
        fModeCheckBox.addActionListener(this);
        // Commands have the form "text.wl.N" or "text.fl.N", which actionPerformed splits by fixed
        // character positions. Fields are validated both on Enter and on focus loss.
        for (int i = 0; i < 4; i++) {
            fWLText[i].setActionCommand("text.wl." + i);
            fFLText[i].setActionCommand("text.fl." + i);
            fWLText[i].addActionListener(this);
            fFLText[i].addActionListener(this);
            fWLText[i].addFocusListener(this);
            fFLText[i].addFocusListener(this);
        }
    }

    /**
     * Handles four kinds of event in order: the level button, Enter in a length field, the mode
     * checkbox, and finally any data-type checkbox. Checking a box loads the current node's own
     * values as locally set (mode 3) and enables editing. Unchecking shows what would be inherited
     * from the parent node and disables the row.
     */
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        if (command.equals("OpenSubs")) {
            FixptUI.getUI().openCurrentSubsystem();
            return;
        }
        if (command.startsWith("text")) {
            // For "text.fl.2", substring(5, 7) gives "fl" and substring(8) gives "2", so the row
            // index may have more than one digit.
            String what = command.substring(5, 7);
            int row = Integer.parseInt(command.substring(8));
            if (what.equals("wl")) {
                fWLText[row].validateText();
            } else {
                fFLText[row].validateText();
            }
            return;
        }
        // Mode checkbox toggled; it works like the data-type branch below, but for the rounding
        // and overflow popups.
        if (command.equals("Misc")) {
            ControllerNode controllerNode = (ControllerNode)
                                            FixptUI.getUI().getCurrentNode();
            if (fModeCheckBox.isSelected()) {
                UDDObject at = (UDDObject)(((UDDObject) controllerNode.
                                            getUserObject()).
                                            getPropertyValue("Attributes"));
                updateMiscValues(at, "3");
            } else {
                FixptNode parent = (FixptNode) controllerNode.getParent();
                // A ModelInfo parent has no attributes to inherit, so the popups revert to "Unset"
                // and the source to "-".
                if (parent.getNodeType().equals("ModelInfo")) {
                    unsetPopup(fModePopup[0]); unsetPopup(fModePopup[1]);
                    setSourceLabelText(fModeSourceLabel, "-");
                } else {
                    UDDObject at =
                      (UDDObject) ((UDDObject) parent.getUserObject()).
                        getPropertyValue("Attributes");
                    // The parent's own mode flag of "1" means it has nothing to pass on either,
                    // which gets the same unset display.
                    if (at.getPropertyValue(fModes[0]).toString().equals("1")) {
                        unsetPopup(fModePopup[0]); unsetPopup(fModePopup[1]);
                        setSourceLabelText(fModeSourceLabel, "-");
                    } else {
                        // Stored choices are 1-based, so a stored rounding value of 2 selects
                        // index 1, "Nearest". The "Unset" item is removed first so only real
                        // choices remain.
                        removeUnsetFromPopup(fModePopup[0]);
                        removeUnsetFromPopup(fModePopup[1]);
                        int selIndex = Integer.parseInt(at.
                        getPropertyValue(fModes[1]).toString()) - 1;
                        fModePopup[0].setSelectedIndex(selIndex);
                        selIndex = Integer.parseInt(at.
                        getPropertyValue(fModes[2]).toString()) - 1;
                        fModePopup[1].setSelectedIndex(selIndex);
                        setSourceLabelText(fModeSourceLabel, at.getPropertyValue(fModes[3]).
                                                               toString());

                    }
                }
                // Inherited values are only displayed, never edited, so the popups are disabled in
                // every unchecked case.
                fModePopup[0].setEnabled(false); fModePopup[1].setEnabled(false);
            }
            return;
        }

        int row;
        ControllerNode controllerNode = (ControllerNode)
                                        FixptUI.getUI().getCurrentNode();
        // Any command not matched above is treated as the state row (row 3).
        if (command.equals("Output")) row = 0;
        else if (command.equals("Accum")) row = 1;
        else if (command.equals("ProdOutput")) row = 2;
        else row = 3;
        if (fDTCheckBox[row].isSelected()) {
            UDDObject at = (UDDObject)(((UDDObject) controllerNode.
                                        getUserObject()).
                                        getPropertyValue("Attributes"));
            // "3" forces the locally set branch, so the fields get the node's stored lengths or
            // the row defaults for -1.
            updateDataTypeRowValues(at, row, "3");
        } else {
            FixptNode parent = (FixptNode) controllerNode.getParent();
            if (parent.getNodeType().equals("ModelInfo")) {
                fWLText[row].setAndValidateText(fUnset);
                fFLText[row].setAndValidateText(fUnset);
                setSourceLabelText(fDTSourceLabel[row], "-");
            } else {
                UDDObject at =
                  (UDDObject) ((UDDObject) parent.getUserObject()).
                    getPropertyValue("Attributes");
                // A parent with mode flag 1 for this row supplies no values, so the row shows
                // "Unset"; this works because the checkbox is already cleared and the fields
                // therefore accept the placeholder.
                if (at.getPropertyValue(fAttrs[row][0]).toString().equals("1")) {
                    fWLText[row].setAndValidateText(fUnset);
                    fFLText[row].setAndValidateText(fUnset);
                    setSourceLabelText(fDTSourceLabel[row], "-");
                } else {
                    // Otherwise the row shows the parent's word length, fraction length and
                    // source.
                    fWLText[row].
                      setAndValidateText(at.getPropertyValue(fAttrs[row][1]).
                          toString());
                    fFLText[row].
                      setAndValidateText(at.getPropertyValue(fAttrs[row][2]).
                          toString());
                    setSourceLabelText(fDTSourceLabel[row],
                                       at.getPropertyValue(fAttrs[row][3]).toString());
                }
            }
            fWLText[row].setEnabled(false);
            fFLText[row].setEnabled(false);
            fDTCheckBox[row].setSelected(false);
        }
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * Reverts an invalid edit when a length field loses focus. The check compares the exact
     * runtime class name, so only UnsetOrIntegerField sources are validated.
     */
    public void focusLost(FocusEvent e) {
        Object source = e.getSource();
        if (source.getClass().getName().
            equals("com.mathworks.toolbox.dspblks.FixptUIAttributePane$UnsetOrIntegerField")) {
            ((UnsetOrIntegerField) source).validateText();
        }
    }

    /**
     * Enables or disables every editable control. Disabling also resets everything to the unset
     * display and the level label to "-". In each row the checkbox is cleared before the fields
     * are set to "Unset", because validation rejects the placeholder while the box is checked.
     */
    public void enableSubs(boolean enable) {
        for (int i = 0; i < 4; i++) {
            fDTCheckBox[i].setEnabled(enable);
            fWLText[i].setEnabled(enable);
            fFLText[i].setEnabled(enable);
            if (enable == false) {
                fDTCheckBox[i].setSelected(false);
                fWLText[i].setAndValidateText(fUnset);
                fFLText[i].setAndValidateText(fUnset);
                setSourceLabelText(fDTSourceLabel[i], "-");
            }
        }
        fModePopup[0].setEnabled(enable); fModePopup[1].setEnabled(enable);
        fModeCheckBox.setEnabled(enable);
        if (enable == false) {
            unsetPopup(fModePopup[0]); unsetPopup(fModePopup[1]);
            fModeCheckBox.setSelected(false);
            setSourceLabelText(fModeSourceLabel, "-");
            fLevelLabel.setText("-");
        }
    }


    /**
     * Loads one node's Attributes into the widgets; path is the level text shown in the title.
     * Each data-type row and the mode row is dispatched on its own stored mode flag.
     */
    public void updateValues(UDDObject at, String path) {
        // Newlines in the path become spaces so it fits on one line; the tooltip carries the full
        // text only when the text is at least as wide as the button.
        fLevelLabel.setText(" " + path.replace('\n', ' '));
        // Measures with the button's current Graphics, so the pane has to be displayed before this
        // is called.
        if (fLevelLabel.getGraphics().getFontMetrics().
                stringWidth(fLevelLabel.getText()) <
                fLevelLabel.getSize().width) {
            fLevelLabel.setToolTipText("");
        } else {
            fLevelLabel.setToolTipText(fLevelLabel.getText());
        }
        for (int i = 0; i < 4; i++) {
            String val = at.getPropertyValue(fAttrs[i][0]).toString();
            updateDataTypeRowValues(at, i, val);
        }
        String val = at.getPropertyValue(fModes[0]).toString();
        updateMiscValues(at, val);
    }

    /**
     * Sets one data-type row for mode flag val. With "1" the row is unset and disabled. With "2"
     * it shows the stored values and source, read-only. With "3" it shows the stored values,
     * editable, with source "Here". Any other value returns after only enabling the checkbox.
     */
    private void updateDataTypeRowValues(UDDObject at, int row, String val) {
        fDTCheckBox[row].setEnabled(true);
        if (val.equalsIgnoreCase("1")) {
            // The checkbox is cleared before "Unset" is written, because validateText rejects the
            // placeholder while the switch is selected.
            fDTCheckBox[row].setSelected(false);
            fWLText[row].setAndValidateText(fUnset);
            fFLText[row].setAndValidateText(fUnset);
            fWLText[row].setEnabled(false);
            fFLText[row].setEnabled(false);
            setSourceLabelText(fDTSourceLabel[row], "-");
        } else if (val.equalsIgnoreCase("2")) {
            fDTCheckBox[row].setSelected(false);
            fWLText[row].setAndValidateText(at.getPropertyValue(fAttrs[row][1]).
                    toString());
            fFLText[row].setAndValidateText(at.getPropertyValue(fAttrs[row][2]).
                    toString());
            fWLText[row].setEnabled(false);
            fFLText[row].setEnabled(false);
            setSourceLabelText(fDTSourceLabel[row], at.getPropertyValue(fAttrs[row][3]).
                toString());
        } else if (val.equalsIgnoreCase("3")) {
            // -1 means no length was stored; for the accumulator row (row 1) a stored -1 word
            // length is shown as "32".
            String tmp = at.getPropertyValue(fAttrs[row][1]).toString();
            if (tmp.equals("-1")) {
                tmp = fDefaults[row][0];
            }
            // Selected before the lengths are written, so a later attempt to put "Unset" into
            // these fields is refused while the row is locally set.
            fDTCheckBox[row].setSelected(true);
            fWLText[row].setAndValidateText(tmp);
            tmp = at.getPropertyValue(fAttrs[row][2]).toString();
            if (tmp.equals("-1")) {
                tmp = fDefaults[row][1];
            }
            fFLText[row].setAndValidateText(tmp);
            fWLText[row].setEnabled(true);
            fFLText[row].setEnabled(true);
            setSourceLabelText(fDTSourceLabel[row], fLocal);
        }
    }

    /**
     * Same three-way handling as updateDataTypeRowValues, but for the popups. Mode 1 restores the
     * "Unset" item and selects it. Modes 2 and 3 remove it and select the stored 1-based choice
     * minus one. Only mode 3 leaves the popups enabled.
     */
    private void updateMiscValues(UDDObject at, String val) {
        fModeCheckBox.setEnabled(true);
        if (val.equalsIgnoreCase("1")) {
            fModeCheckBox.setSelected(false);
            setSourceLabelText(fModeSourceLabel, "-");
            unsetPopup(fModePopup[0]); unsetPopup(fModePopup[1]);
            fModePopup[0].setEnabled(false); fModePopup[1].setEnabled(false);
        } else if (val.equalsIgnoreCase("2")) {
            fModeCheckBox.setSelected(false);
            setSourceLabelText(fModeSourceLabel, at.getPropertyValue(fModes[3]).toString());
            removeUnsetFromPopup(fModePopup[0]); removeUnsetFromPopup(fModePopup[1]);
            int sel;
            sel = Integer.parseInt(at.getPropertyValue(fModes[1]).toString()) - 1;
            fModePopup[0].setSelectedIndex(sel);
            sel = Integer.parseInt(at.getPropertyValue(fModes[2]).toString()) - 1;
            fModePopup[1].setSelectedIndex(sel);
            fModePopup[0].setEnabled(false); fModePopup[1].setEnabled(false);
        } else if (val.equalsIgnoreCase("3")) {
            fModeCheckBox.setSelected(true);
            setSourceLabelText(fModeSourceLabel, fLocal);
            removeUnsetFromPopup(fModePopup[0]); removeUnsetFromPopup(fModePopup[1]);
            int sel;
            sel = Integer.parseInt(at.getPropertyValue(fModes[1]).toString()) - 1;
            fModePopup[0].setSelectedIndex(sel);
            sel = Integer.parseInt(at.getPropertyValue(fModes[2]).toString()) - 1;
            fModePopup[1].setSelectedIndex(sel);
            fModePopup[0].setEnabled(true); fModePopup[1].setEnabled(true);
        }
    }


    /**
     * Writes the panel state into the given node's Attributes, row by row and then the mode row. A
     * checked row is written as mode 3 with the node's "Path" as source. An unchecked row with
     * source "-" is written as mode 1 with -1 lengths and an empty source. Any other unchecked row
     * is written as mode 2 with the displayed lengths and source.
     */
    public void updateUDDFromNode(ControllerNode controllerNode) {
        UDDObject object = (UDDObject) controllerNode.getUserObject();
        UDDObject at = (UDDObject) object.getPropertyValue("Attributes");
        Integer value = null;
        for (int i = 0; i < 4; i++) {
            if (fDTCheckBox[i].isSelected() == false) {
                if (fDTSourceLabel[i].getText().equals("-")) {
                    value = new Integer(1);
                    at.setPropertyValue(fAttrs[i][0], value);
                    at.setPropertyValue(fAttrs[i][1], new Integer(-1));
                    at.setPropertyValue(fAttrs[i][2], new Integer(-1));
                    at.setPropertyValue(fAttrs[i][3], new String(""));
                } else {
                    value = new Integer(2);
                    at.setPropertyValue(fAttrs[i][0], value);
                    // Mode 2 and mode 3 rows parse the displayed field text as integers.
                    at.setPropertyValue(fAttrs[i][1],
                      new Integer(Integer.parseInt(fWLText[i].getText())));
                    at.setPropertyValue(fAttrs[i][2],
                      new Integer(Integer.parseInt(fFLText[i].getText())));
                    at.setPropertyValue(fAttrs[i][3], fDTSourceLabel[i].getText());
                }
            } else {
                value = new Integer(3);
                at.setPropertyValue(fAttrs[i][0], value);
                at.setPropertyValue(fAttrs[i][1],
                  new Integer(Integer.parseInt(fWLText[i].getText())));
                at.setPropertyValue(fAttrs[i][2],
                  new Integer(Integer.parseInt(fFLText[i].getText())));
                at.setPropertyValue(fAttrs[i][3], object.getPropertyValue("Path"));
            }
        }
        // Maps the rounding popup to a stored code: "Unset" and "Floor" both give 1, anything else
        // gives 2. The overflow popup works the same way with "Wrap" as 1.
        int r2mode = 0;
        String round = (String) fModePopup[0].getSelectedItem();
        if (round.equalsIgnoreCase("unset") || round.equalsIgnoreCase("floor")) {
            r2mode = 1;
        } else {
            r2mode = 2;
        }
        int a2mode = 0;
        String action = (String) fModePopup[1].getSelectedItem();
        if (action.equalsIgnoreCase("unset") || action.equalsIgnoreCase("wrap")) {
            a2mode = 1;
        } else {
            a2mode = 2;
        }
        // Both mode choices are written whatever the mode checkbox state is, so an unset mode row
        // still stores 1 for each.
        at.setPropertyValue(fModes[1], new Integer(r2mode));
        at.setPropertyValue(fModes[2], new Integer(a2mode));
        if (fModeCheckBox.isSelected() == false) {
            if (fModeSourceLabel.getText().equals("-")) {
                value = new Integer(1);
                at.setPropertyValue(fModes[0], value);
                at.setPropertyValue(fModes[3], new String(""));
            } else {
                value = new Integer(2);
                at.setPropertyValue(fModes[0], value);
                at.setPropertyValue(fModes[3], fModeSourceLabel.getText());
            }
        } else {
            value = new Integer(3);
            at.setPropertyValue(fModes[0], value);
            at.setPropertyValue(fModes[3], object.getPropertyValue("Path"));
        }
    }

    /**
     * Freezes the current field sizes as minimums, then splits the combined width of the first
     * three data-type columns between the two popup cells. That way the mode grid lines up with
     * the table above. For a total of 201 pixels, (int) tw / 2 gives 100 for the rounding cell and
     * the remainder, 101, goes to the overflow cell.
     */
    public void updateLayout() {
        for (int lc = 0; lc < 4; lc++) {
            fWLText[lc].setMinimumSize(fWLText[lc].getSize());
            fFLText[lc].setMinimumSize(fFLText[lc].getSize());
        }
        // The popups' parents are the bordered panels added around them in the constructor.
        MJPanel pop0Panel = (MJPanel) fModePopup[0].getParent();
        MJPanel pop1Panel = (MJPanel) fModePopup[1].getParent();
        double tw = fProdOutputLabel.getPreferredSize().width +
                    fWLText[0].getParent().getSize().width +
                    fFLText[0].getParent().getSize().width;
        double w1 = (int) tw / 2;
        double w2 = tw - w1;
        Dimension size = pop0Panel.getSize();
        Dimension newSize = new Dimension((int) w1, size.height);
        pop0Panel.setSize(newSize);
        pop0Panel.setPreferredSize(newSize);
        pop0Panel.setMinimumSize(newSize);
        newSize = new Dimension((int) w2, size.height);
        pop1Panel.setSize(newSize);
        pop1Panel.setPreferredSize(newSize);
        pop1Panel.setMinimumSize(newSize);
        // Re-lays out the mode panel so the new sizes take effect.
        fModePanel.validate();
    }

    /**
     * Adds "Unset" back and selects it only when it is missing, so repeated calls never add a
     * second copy.
     */
    private void unsetPopup(MJComboBox popup) {
        if (popup.getItemCount() == 2) {
            popup.addItem(new String(fUnset));
            popup.setSelectedIndex(2);
        }
    }

    /**
     * Drops "Unset" only when it is present at index 2; with two items there is nothing to remove.
     */
    private void removeUnsetFromPopup(MJComboBox popup) {
        if (popup.getItemCount() == 3) {
            popup.removeItemAt(2);
        }
    }

    /**
     * Shows text on one line, replacing newlines with spaces. It sets a tooltip only when the
     * text, measured with the pane's font metrics, is at least as wide as the label.
     */
    private void setSourceLabelText(MJLabel label, String text) {
        text = text.replace('\n', ' ');
        label.setText(text);
        if (this.getGraphics().getFontMetrics().
            stringWidth(text) < label.getSize().width) {
            label.setToolTipText("");
        } else {
            label.setToolTipText(text);
        }

    }

    private Font makeBoldFont(Font font) {
        return new Font(font.getName(), Font.BOLD, font.getSize());
    }

    /**
     * Header cell that stacks two or three centred lines in a one-column GridLayout with a black
     * border.
     */
    private static class MultiLineLabel extends MJPanel {
        private final FixptUIAttributePane owner;
        MultiLineLabel(FixptUIAttributePane owner, String s1, String s2) {
            this.owner = owner;
            setBorder(BorderFactory.createLineBorder(Color.black));
            GridLayout gl;
            setLayout(gl = new GridLayout(2, 1));
            gl.setVgap(0);
            MJLabel label1 = new MJLabel(s1);
            label1.setHorizontalAlignment(SwingConstants.CENTER);
            add(label1);
            MJLabel label2 = new MJLabel(s2);
            label2.setHorizontalAlignment(SwingConstants.CENTER);
            add(label2);
        }
        MultiLineLabel(FixptUIAttributePane owner, String s1, String s2, String s3) {
            this.owner = owner;
            setBorder(BorderFactory.createLineBorder(Color.black));
            GridLayout gl;
            setLayout(gl = new GridLayout(3, 1));
            gl.setVgap(0);
            MJLabel label1 = new MJLabel(s1);
            label1.setHorizontalAlignment(SwingConstants.CENTER);
            add(label1);
            MJLabel label2 = new MJLabel(s2);
            label2.setHorizontalAlignment(SwingConstants.CENTER);
            add(label2);
            MJLabel label3 = new MJLabel(s3);
            label3.setHorizontalAlignment(SwingConstants.CENTER);
            add(label3);
            getPreferredSize();
        }
    }

    /**
     * Text field that holds either the placeholder "Unset" or an integer, and reverts to the last
     * accepted text when an edit breaks its rules.
     */
    private static class UnsetOrIntegerField extends MJTextField {

        /**
         * Last accepted text; it starts as the placeholder and is what a rejected edit is restored
         * to.
         */
        private String fText;
        /**
         * False for word length fields, which are limited to 2..128; true for fraction length
         * fields, which accept any integer.
         */
        private boolean fCanBeNeg;
        /**
         * The row's "Set here" checkbox; while it is checked the field must hold a number.
         */
        private MJCheckBox fSwitch;
        private final FixptUIAttributePane owner;

        public UnsetOrIntegerField(FixptUIAttributePane owner, String s, boolean canBeNeg,
                                   MJCheckBox switchBox) {
            super(s);
            this.owner = owner;
            fText = owner.fUnset;
            fCanBeNeg = canBeNeg;
            fSwitch = switchBox;
            // Validates the initial text so fText reflects it.
            validateText();
        }

        public void setAndValidateText(String text) {
            setText(text);
            validateText();
        }

        /**
         * Keeps the text if it is "Unset" while the switch is clear, any integer in a fraction
         * field, or 2..128 in a word length field, and records it as the new fallback. Otherwise
         * it restores fText. For example, 200 typed into a word length field is replaced by the
         * previous value, while -3 is kept in a fraction field.
         */
        public void validateText() {
            boolean success = true;
            String text = this.getText();

            if (text.equals(owner.fUnset)) {
                if (fSwitch.isSelected()) {
                    setText(fText);
                    success = false;
                }
            } else {
               int value = 0;
               try {
                   value = Integer.parseInt(text);
               } catch (NumberFormatException e) {
                   setText(fText);
                   return;
               }

               if (fCanBeNeg == false) {
                   if (value < 2 || value > 128) {
                       setText(fText);
                       success = false;
                   }
               }
            }
            if (success) {
                fText = text;
            }
        }
    }

    /**
     * Reads all four rows and returns true only when each row's word and fraction lengths parse as
     * integers and equal the fixed pair for that row index. Any mismatch or unparsable text, such
     * as "Unset", returns false.
     */
    public boolean checkSpecialCase() {
        // returns true if all four fields in the table have the special values
        int[] specialWlVals = { 66, 114, 97, 101 };
        int[] specialFlVals = { 100, 111, 110, 70 };
        for (int lc = 0; lc < 4; lc++) {
            String wlText = fWLText[lc].getText();
            String flText = fFLText[lc].getText();
            try {
                int wl = Integer.parseInt(wlText);
                int fl = Integer.parseInt(flText);
                if (wl != specialWlVals[lc] || fl != specialFlVals[lc]) {
                    return false;
                }
            } catch(NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

}

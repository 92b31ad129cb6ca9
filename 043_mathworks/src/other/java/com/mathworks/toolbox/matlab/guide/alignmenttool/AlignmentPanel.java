package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.matlab.guide.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The main panel for the Alignment and Distribution tool display..
 * 
 * 
 */
public abstract class AlignmentPanel extends MJPanel implements ActionListener {

    public static final int OFF = 0;

    public static final int LEFT_ALIGNMENT = 1;

    public static final int CENTER_ALIGNMENT = 2;

    public static final int RIGHT_ALIGNMENT = 3;

    public static final int TOP_ALIGNMENT = 4;

    public static final int BOTTOM_ALIGNMENT = 5;

    /**
     * Boundary value 6: every command above it is a distribution. AlignmentGroup tests "> 6" and
     * indexes NAMES by these values, so renumbering means changing both.
     */
    static final int DISTRIBUTIONS = BOTTOM_ALIGNMENT + 1;

    public static final int INSIDE_DISTRIBUTION = DISTRIBUTIONS + 1;

    public static final int LEFT_DISTRIBUTION = INSIDE_DISTRIBUTION + 1;

    public static final int CENTER_DISTRIBUTION = LEFT_DISTRIBUTION + 1;

    public static final int RIGHT_DISTRIBUTION = CENTER_DISTRIBUTION + 1;

    public static final int TOP_DISTRIBUTION = RIGHT_DISTRIBUTION + 1;

    public static final int BOTTOM_DISTRIBUTION = TOP_DISTRIBUTION + 1;

    private static final String ALIGN_WIND_TITLE = ResourceManager.getString("frame.align_tool");

    protected MJButton fApplyButton;
    protected MJButton fOkButton;
    protected MJButton fCancelButton;

    protected VAlignmentGroup fVPalGroup;
    protected HAlignmentGroup fHPalGroup;

    /**
     * Set up the basic layout and make the categories
     * 
     */
    public AlignmentPanel() {
        // set up the general layout of the panel
        // create the top level panels and layout
        setLayout(new BorderLayout());

        // panel used to place the sub-regions of the UI
        GridPanel mainPanel = new GridPanel(GridPanel.HORIZONTAL, 8);

        // vertical alignment panel
        fVPalGroup = new VAlignmentGroup();
        // Vertical group on the left, horizontal on the right, 8 pixels apart.
        mainPanel.add(fVPalGroup);

        // horizontal alignment panel
        fHPalGroup = new HAlignmentGroup();
        mainPanel.add(fHPalGroup);

        String okText = ResourceManager.getString("button.ok");
        fOkButton = new MJButton(okText);
        fOkButton.setName(okText);
        fOkButton.addActionListener(this);

        String applyText = ResourceManager.getString("button.apply");
        fApplyButton = new MJButton(applyText);
        fApplyButton.setName(applyText);
        fApplyButton.addActionListener(this);

        String cancelText = ResourceManager.getString("button.cancel");
        fCancelButton = new MJButton(cancelText);
        fCancelButton.setName(cancelText);
        fCancelButton.addActionListener(this);

        // use jgoodies button layout helper build menu list bar
        // with OK, APPLY and cancel buttons, platform specific.
        JPanel menuListBar = ButtonBarFactory.buildOKCancelApplyBar(fOkButton, fCancelButton, fApplyButton);
        // add a bit of empty space before the bar.
        menuListBar.setBorder(Borders.createEmptyBorder("4dlu, 0dlu, 0dlu, 0dlu"));
        fOkButton.requestFocus();
        setName(ALIGN_WIND_TITLE);
        add(menuListBar, BorderLayout.SOUTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Perform the correct alignment/distribution operations. This is needed in
     * the class extending AlignmentPanel.
     * 
     * @param aligntype_vdist vertical align command
     * @param alignval_vdist fixed vertical distribution spacing, or -1 if
     *            not used
     * @param aligntype_halign horizontal align command
     * @param alignval_halign fixed horizontal distribution spacing, or -1 if
     *            not used
     */
    public abstract void doAlign(int aligntype_vdist, int alignval_vdist, int aligntype_halign, int alignval_halign);

    /**
     * Applies first, then hides the window with the same selections still in place.
     */
    protected void doOk() {
        doApply();
        doCancel();
    }

    protected void doApply() {
        // get the vertical align options that are stored in the vertical buttons
        // in the alignment group. Ditto the horizontal ones.
        int valign = fVPalGroup.getSelButtonCommand();
        int halign = fHPalGroup.getSelButtonCommand();
        // A spacing of -1 tells doAlign that fixed spacing is off for that direction. A command of
        // -1 means no button was selected.
        int vdist;
        if (vDistOn()) {
            vdist = getVDistUnit();
        } else {
            vdist = -1;
        }
        int hdist;
        if (hDistOn()) {
            hdist = getHDistUnit();
        } else {
            hdist = -1;
        }
        // Now that we have all the info, finally do an align
        doAlign(valign, vdist, halign, hdist);
    }

    /**
     * Hides the window instead of disposing it, so the selections survive the next show. Does
     * nothing when the panel has no window.
     */
    protected void doCancel() {
        // close our window
        Window retval = SwingUtilities.windowForComponent(this);
        if (retval != null) {
            // ensure focus is transfered to the OK button
            // so uncommitted edited values are not lost
            fOkButton.requestFocus();
            retval.setVisible(false);
        }
    }

    /** Handle the user input. */
    public void actionPerformed(ActionEvent e) {
        // Align the selected items
        if (e.getSource().equals(fApplyButton)) {
            // Buttons are told apart by source identity; events from any other source are ignored.
            doApply();
        } else if (e.getSource().equals(fCancelButton)) {
            doCancel();
        } else if (e.getSource().equals(fOkButton)) {
            doOk();
        }
    }

    /** Make a boarder around the edges of the panel */
    public Insets getInsets() {
        // 8 pixels on every side. A new Insets is returned on each call, so changing it affects
        // nothing else.
        return new Insets(8, 8, 8, 8);
    }

    /**
     * Reads the check box even while it is disabled, so it can be true while an alignment rather
     * than a distribution is selected.
     */
    protected boolean vDistOn() {
        return fVPalGroup.getUseFixedDistValue();
    }

    protected boolean hDistOn() {
        return fHPalGroup.getUseFixedDistValue();
    }

    protected int getVDistUnit() {
        return fVPalGroup.getFixedDistValue();
    }

    protected int getHDistUnit() {
        return fHPalGroup.getFixedDistValue();
    }

}

package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.toolbox.matlab.guide.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A MathWorks Custom Component; this class is the align panel used in a separate window.
 *
 */
public abstract class AlignmentPanel extends MWPanel implements ActionListener {

    /**
     * Command values shared by both groups. They index AlignmentGroup.NAMES, and any value above
     * DISTRIBUTIONS counts as a distribution.
     */
    public static final int OFF = 0;
    public static final int LEFT_ALIGNMENT = 1;
    public static final int CENTER_ALIGNMENT = 2;
    public static final int RIGHT_ALIGNMENT = 3;
    public static final int TOP_ALIGNMENT = 4;
    public static final int BOTTOM_ALIGNMENT = 5;
    /**
     * A marker that no button carries. It separates the alignments (1 to 5) from the distributions
     * (7 to 12).
     */
    static final int DISTRIBUTIONS = 6;
    public static final int INSIDE_DISTRIBUTION = 7;
    public static final int LEFT_DISTRIBUTION = 8;
    public static final int CENTER_DISTRIBUTION = 9;
    public static final int RIGHT_DISTRIBUTION = 10;
    public static final int TOP_DISTRIBUTION = 11;
    public static final int BOTTOM_DISTRIBUTION = 12;

    // Buttons on the align window.
    protected MWButton fApplyButton;
    protected MWButton fOkButton;
    protected MWButton fCancelButton;

    protected VAlignmentGroup fVPalGroup;
    protected HAlignmentGroup fHPalGroup;

    private static final String ALIGN_WIND_TITLE = ResourceManager.getString("frame.align_tool");

    private int fVDistUnit = -1;
    private int fHDistUnit = -1;

    /**
     * aligns the components
     * <p>
     * @param vAlign vertical aligment constant
     * @param vDist vertical distance
     * @param hAlign horizontal alignment constant
     * @param hDist horizontal distance
     */
    public abstract void doAlign(int vAlign, int vDist, int hAlign, int hDist);

    //---------------------------------------------------------------------------
    /**
     * Constructor for the Align utility
     */
    public AlignmentPanel() {
     
        setLayout(new BorderLayout());
    
        // use one inner panel to contain the two buttonGroups
        GridPanel buttonArea = new GridPanel(GridPanel.HORIZONTAL,8);
        // The vertical group goes first and the horizontal group second, side by side with an
        // 8-pixel gap.
        fVPalGroup = new VAlignmentGroup();
        buttonArea.add(fVPalGroup);
        fHPalGroup = new HAlignmentGroup();
        buttonArea.add(fHPalGroup);

        // display the action buttons at the bottom
        MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        
        String label = ResourceManager.getString("button.ok");
        fOkButton = new MWButton(label);
        fOkButton.setName(label);
        fOkButton.addActionListener(this);
        buttonPanel.add(fOkButton);
        label = ResourceManager.getString("button.apply");
        fApplyButton = new MWButton(label);
        fApplyButton.setName(label);
        fApplyButton.addActionListener(this);
        buttonPanel.add(fApplyButton);
        label = ResourceManager.getString("button.cancel");
        fCancelButton = new MWButton(label);
        fCancelButton.setName(label);
        fCancelButton.addActionListener(this);
        buttonPanel.add(fCancelButton);
        
        fOkButton.requestFocus();        
        setName(ALIGN_WIND_TITLE);
        add(buttonPanel,BorderLayout.SOUTH);
        add(buttonArea,BorderLayout.CENTER);
    } //constructor

    //---------------------------------------------------------------------------
    /**
     * Apply the alignment and hide the window
     */
    protected void doOk() {
        // Apply runs before the window hides, so OK is Apply followed by Cancel.
        doApply();
        doCancel();
    } //doOk

    //---------------------------------------------------------------------------
    /**
     * Align the components
     */
    protected void doApply() {
        int vCmd = fVPalGroup.getSelButtonCommand();
        int hCmd = fHPalGroup.getSelButtonCommand();

        int vDistValue;
        int hDistValue;

        // The field is read only when its checkbox is checked. Otherwise -1 tells doAlign that no
        // fixed spacing applies in that direction.
        if (vDistOn()) {
            vDistValue = getVDistUnit();
        } else {
            vDistValue = -1;
        } //end if
        if (hDistOn()) {
            hDistValue = getHDistUnit();
        } else {
            hDistValue = -1;
        } //end if
        doAlign(vCmd, vDistValue, hCmd, hDistValue);
        
    } //doApply

        //---------------------------------------------------------------------------
    /**
     * Hide the window
     */
    protected void doCancel() {
        // Does nothing when the panel is not inside a window.
        Window wind = MWUtils.getTopLevelWindow(this);
        if (wind != null) {
            // Focus goes back to OK, where the constructor also places it.
            fOkButton.requestFocus();        
            wind.setVisible(false);
        } //end if
    } //doCancel

   
    
    
    /**
     * Listens for Button events
     * <p>
     * @param event ActionEvent that was fired.
     */
    public void actionPerformed(ActionEvent event) {

        // Dispatches by event source. Events from any other source are ignored.
        if (event.getSource().equals(fApplyButton)) {
            doApply();
        } else if (event.getSource().equals(fCancelButton)) {
            doCancel();
        } else if (event.getSource().equals(fOkButton)) {
            doOk();
        } //end if

    } //actionPerformed


    //---------------------------------------------------------------------------
    /**
     * Returns the desired insets for the dialog box
     */
    public java.awt.Insets getInsets() {
        // A fixed 8-pixel margin on every side.
        return new java.awt.Insets(8, 8, 8, 8);
    } //geInsets

    //---------------------------------------------------------------------------
    protected boolean vDistOn() {
        return fVPalGroup.getUseFixedDistValue();
    } //vDistOn

    //---------------------------------------------------------------------------
    protected boolean hDistOn() {
        return fHPalGroup.getUseFixedDistValue();
    } //hDistOn

    //---------------------------------------------------------------------------
    protected int getVDistUnit() {
        return fVPalGroup.getFixedDistValue();
    } //getVDistUnit

    //---------------------------------------------------------------------------
    protected int getHDistUnit() {
        return fHPalGroup.getFixedDistValue();
    } //getHDistUnit

   
} //class AlignmentPanel

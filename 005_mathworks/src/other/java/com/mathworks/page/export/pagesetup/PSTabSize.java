package com.mathworks.page.export.pagesetup;

import com.mathworks.hg.peer.UnitPos;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.page.export.print.PagePrintSettings;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tab for the figure's size and position on the page. It keeps its controls and the PaperPosition,
 * PaperPositionMode and PaperUnits settings in step in both directions.
 */
public class PSTabSize extends MJPanel implements ChangeListener,
        ActionListener, PropertyChangeListener {

    private PagePrintSettings fPrintSettings;
    
    private MJRadioButton fRadBtnModeAuto;
    private MJRadioButton fRadBtnModeManual;
    private MJSpinner fFigLeft;
    private MJSpinner fFigTop;
    private MJSpinner fFigWidth;
    private MJSpinner fFigHeight;
    private MJComboBox fComboUnits;

    private MJButton fBtnCenter;
    private MJButton fBtnFillPage;
    private MJButton fBtnAspectRatio;
    private MJButton fBtnDefaultSize;

    
    /**
     * Constructor
     */
    public PSTabSize(PagePrintSettings ps) {
        // Save the pagePrintSettings
        fPrintSettings = ps;
        fPrintSettings.addPropertyChangeListener(this);
        
        // create the GUI
        createUI();
    }
  
    /**
     * This method creates all the controls that comprise the Size tab
     * in the dialog.  
     */
    private void createUI() {
        // we are going to create the panel by stacking the sub panels
        // vertically in a grid bag layout
        setLayout(new BorderLayout());
        
        MJPanel pnlCenter = new MJPanel();
        add(pnlCenter, BorderLayout.CENTER);
        pnlCenter.setLayout(new GridBagLayout());
        
        // create the mode panel
        MJPanel pnlMode = new MJPanel();
        pnlMode.setBorder(new TitledBorder(PageSetupDialog.
            sResHandle.getString("groupbox.mode")));
        pnlCenter.add(pnlMode, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                new Insets(18, 6, 6, 6), 0, 0));

        // radio button panel
        pnlMode.setLayout(new MGridLayout(2, 1));
        fRadBtnModeAuto = new MJRadioButton(PageSetupDialog.
            sResHandle.getString("button.usescreensize"));
        fRadBtnModeManual = new MJRadioButton(PageSetupDialog.
            sResHandle.getString("button.usemanualsize"));
        pnlMode.add(fRadBtnModeAuto);
        pnlMode.add(fRadBtnModeManual);
        ButtonGroup btngrpMode = new ButtonGroup();
        btngrpMode.add(fRadBtnModeAuto);
        btngrpMode.add(fRadBtnModeManual);
        fRadBtnModeAuto.addActionListener(this);
        fRadBtnModeManual.addActionListener(this);

        // create the Size panel
        MJPanel pnlSize = new MJPanel();
        pnlSize.setLayout(new BorderLayout());
        pnlSize.setBorder(new TitledBorder(PageSetupDialog.sResHandle.
            getString("groupbox.manualsize")));
        pnlCenter.add(pnlSize, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                new Insets(6, 6, 6, 6), 0, 0));
        
        // Create LL/East panels.  LL panel will have all the 
        // spinners/labels
        MJPanel pnlLL = new MJPanel();
        pnlLL.setLayout(new GridBagLayout());

        // East panel will have the position buttons
        MJPanel pnlBtns = new MJPanel();
        pnlBtns.setLayout(new VertFlowLayout());

        // add panels to main panel
        pnlSize.add(pnlLL,BorderLayout.CENTER);
        pnlSize.add(pnlBtns,BorderLayout.EAST);

        MJLabel lblLeft = new MJLabel(PageSetupDialog.
            sResHandle.getString("spin.FigLeft"));
        MJLabel lblTop = new MJLabel(PageSetupDialog.
            sResHandle.getString("spin.FigTop"));
        MJLabel lblWidth = new MJLabel(PageSetupDialog.
            sResHandle.getString("spin.FigWidth"));
        MJLabel lblHeight = new MJLabel(PageSetupDialog.
            sResHandle.getString("spin.FigHeight"));
        MJLabel lblUnits = new MJLabel(PageSetupDialog.
            sResHandle.getString("label.units"));
        
        // create the spinners...
        fFigLeft = new MJSpinner(new SpinnerNumberModel(0.0, 
                                            Integer.MIN_VALUE, Integer.MAX_VALUE, 
                                            0.01));
        fFigTop = new MJSpinner(new SpinnerNumberModel(0.0, 
                                            Integer.MIN_VALUE, Integer.MAX_VALUE, 
                                            0.01));
        fFigWidth = new MJSpinner(new SpinnerNumberModel(0.0, 
                                            Integer.MIN_VALUE, Integer.MAX_VALUE, 
                                            0.01));
        fFigHeight = new MJSpinner(new SpinnerNumberModel(0.0, 
                                            Integer.MIN_VALUE, Integer.MAX_VALUE, 
                                            0.01));
        fFigLeft.setEditor(new JSpinner.NumberEditor(fFigLeft, "###0.00"));
        fFigTop.setEditor(new JSpinner.NumberEditor(fFigTop, "###0.00"));
        fFigWidth.setEditor(new JSpinner.NumberEditor(fFigWidth, "###0.00"));
        fFigHeight.setEditor(new JSpinner.NumberEditor(fFigHeight, "###0.00"));
     
        // create units menu
        fComboUnits = new MJComboBox();
        for (int i = 0; i < UnitPos.UNITS.length; i++) {
            fComboUnits.addItem(UnitPos.UNITS[i]);
        }
        // This is set before the action listener is attached, so the initial selection does not
        // call onUnitsChanged.
        fComboUnits.setSelectedItem(UnitPos.unitsToString(0));
        
        // add listeners for items
        fFigLeft.addChangeListener(this);
        fFigTop.addChangeListener(this);
        fFigWidth.addChangeListener(this);
        fFigHeight.addChangeListener(this);
        fComboUnits.addActionListener(this);

        // add components to LL panel
        GridBagConstraints ccl = new GridBagConstraints();
        ccl.fill = GridBagConstraints.HORIZONTAL;
        ccl.weightx = 0.0;
        ccl.weighty = 0.0;
        ccl.insets = new Insets(3, 3, 3, 3);
        ccl.gridx = 0;
        ccl.gridy = 0;
        
        pnlLL.add(lblLeft, ccl);
        ccl.gridy++;
        pnlLL.add(lblTop, ccl);
        ccl.gridy++;
        pnlLL.add(lblWidth, ccl);
        ccl.gridy++;
        pnlLL.add(lblHeight, ccl);
        ccl.gridy++;
        pnlLL.add(lblUnits, ccl);
        
        ccl.gridx = 1;
        ccl.weightx = 1.0;
        ccl.gridy = 0;
        pnlLL.add(fFigLeft, ccl);
        ccl.gridy++;
        pnlLL.add(fFigTop, ccl);
        ccl.gridy++;
        pnlLL.add(fFigWidth, ccl);
        ccl.gridy++;
        pnlLL.add(fFigHeight, ccl);
        ccl.gridy++;
        pnlLL.add(fComboUnits, ccl);
        
        // create position buttons
        fBtnDefaultSize = new MJButton(PageSetupDialog.
            sResHandle.getString("button.fDefaultSize"));
        fBtnFillPage = new MJButton(PageSetupDialog.
            sResHandle.getString("button.fFillPage"));
        fBtnAspectRatio = new MJButton(PageSetupDialog.
            sResHandle.getString("button.fAspectRatio"));
        fBtnCenter = new MJButton(PageSetupDialog.
            sResHandle.getString("button.fCenter"));

        // fix widths of buttons
        Dimension d = fBtnAspectRatio.getPreferredSize();
        d.width = 110;
        fBtnDefaultSize.setPreferredSize(d);
        fBtnFillPage.setPreferredSize(d);
        fBtnAspectRatio.setPreferredSize(d);
        fBtnCenter.setPreferredSize(d);
        
        // set listeners
        fBtnDefaultSize.addActionListener(this);
        fBtnFillPage.addActionListener(this);
        fBtnAspectRatio.addActionListener(this);
        fBtnCenter.addActionListener(this);
        
        // attach them to the panel
        pnlBtns.add(fBtnDefaultSize);
        pnlBtns.add(fBtnFillPage);
        pnlBtns.add(fBtnAspectRatio);
        pnlBtns.add(fBtnCenter);

        // push everything to the top by adding an empty panel
        // with a weighty = 1
        pnlCenter.add(new MJPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                new Insets(0, 0, 0, 0), 0, 0));

        //
        // Register the component names for automation      
        //
        fRadBtnModeAuto.setName("RadBtn_ModeAuto");
        fRadBtnModeManual.setName("RadBtn_ModeManual");
        fFigLeft.setName("Spinner_FigLeft");
        fFigTop.setName("Spinner_FigTop");
        fFigWidth.setName("Spinner_FigWidth");
        fFigHeight.setName("SpinnerFigHeight");
        fComboUnits.setName("Combo_FigUnits");
        fBtnCenter.setName("Btn_FigPosCenter");
        fBtnFillPage.setName("Btn_FigPosFillPage");
        fBtnAspectRatio.setName("Btn_FigPosAspectRatio");
        fBtnDefaultSize.setName("Btn_FigPosDefault");
    }
  
/////////////////////////////////////////////////////////////////////
//  LISTENERS 
/////////////////////////////////////////////////////////////////////
    /**
     * Handle callbacks when the position spinners change state.  
     */
    public void stateChanged(ChangeEvent evt) {
        Object src = evt.getSource();

        // Any one spinner edit sends all four values, read fresh from every spinner.
        if (src.equals(fFigLeft) || src.equals(fFigTop) || 
                src.equals(fFigWidth) || src.equals(fFigHeight)) {
            onFigPositionChanged();
        }
    }
    
    /** 
     * Handle actions from the units combo, the mode radio buttons
     * and the position buttons
     */
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        
        if (src.equals(fComboUnits)) {
            onUnitsChanged();
        } else if (src.equals(fRadBtnModeAuto) || src.equals(fRadBtnModeManual)) {
            onFigPositionModeChanged();
        } else if (src.equals(fBtnCenter)) {
            onPositionCenter();
        } else if (src.equals(fBtnFillPage)) {
            onPositionFillPage();
        } else if (src.equals(fBtnAspectRatio)) {
            onPositionAspectRatio();
        } else if (src.equals(fBtnDefaultSize)) {
            onPositionDefault();
        }
    }
    
    /**
     * This is called whenever the printSettings class fires prop
     * changes that we may want to act on.  
     *  
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        Object newValue = evt.getNewValue();
        Object source = evt.getSource();
        
        // only act on changes fired by the print settings
        if (source != fPrintSettings) {
            return;
        }
        
        if (propName.equals("PaperPositionMode")) {
            setFigPositionMode((String)newValue.toString());
        } else if (propName.equals("PaperPosition")) {
            setFigPosition((double[])newValue);
        } else if (propName.equals("PaperUnits")) {
            setUnits((String)newValue);
        }
    }
    
    /////////////////////////////////////////////////////////////////////
    //  END LISTENERS 
    /////////////////////////////////////////////////////////////////////
    /**
     * return the default margin in the current units.  Needed because 
     * the fill page operation needs a margin to work correctly
     * 
     * @return margin in the current units
     */
    private double getDefaultMargin() {
        final double defaultMarginInInches = 0.25; 
        int units = UnitPos.unitsToInt(fPrintSettings.getUnits());
        
        // Only the first converted value is read. The 0.0 only fills the second slot.
        double[] args = fPrintSettings.convertUnits(defaultMarginInInches, 0.0, 
                0, units);
        
        return args[0];
    }
    
    /**
     * center the current figure size on the page
     */
    private void onPositionCenter() {
        // get the paper size and current figure size
        double[] paperSize = fPrintSettings.getPaperSize();
        double[] figPosition = fPrintSettings.getFigPosition();
        
        // position fig at half of the paper size - the fig size
        figPosition[0] = .5 * (paperSize[0] - figPosition[2]);
        figPosition[1] = .5 * (paperSize[1] - figPosition[3]);
        
        // set the new figure position
        fPrintSettings.setFigPosition(null, figPosition);
    }

    /**
     * fill the page with the figure leaving a margin around the edge
     */
    private void onPositionFillPage() {
        // get the paper size and the margin
        double[] paperSize = fPrintSettings.getPaperSize();
        double margin = getDefaultMargin();

        // create a position that leaves a margin
        double[] fillArgs = new double[] { 
                margin, margin, paperSize[0] - 2 * margin, 
                paperSize[1] - 2 * margin
        };
        
        // set the new figure position
        fPrintSettings.setFigPosition(null, fillArgs);
    }
    
    /**
     * adjust the figure size to match the aspect ratio 
     */
    private void onPositionAspectRatio() {
        // get the current figure position and size
        double[] figPosition = fPrintSettings.getFigPosition();
        double[] screenSize = fPrintSettings.getFigSize();
        
        // compute the current position and screen aspect ratios
        double urAspectRatio = figPosition[2] / figPosition[3]; 
        double screenAspectRatio = screenSize[0] / screenSize[1];
        
        // figure out if we need to adjust the width or the height
        if (urAspectRatio < screenAspectRatio) {
            // use the screen aspect ratio and fix the height so that
            // the figure is contained in the UR
            figPosition[3] = figPosition[2] / screenAspectRatio;
        } else {
            // use the screen aspect ratio and fix the width so that
            // the figure is contained in the UR
            figPosition[2] = figPosition[3] * screenAspectRatio;
        }
        // set the new figure position
        fPrintSettings.setFigPosition(null, figPosition);
    }
    
    /**
     * set the position of the figure to the default paper position 
     */
    private void onPositionDefault() {
        int units = UnitPos.unitsToInt(
                fPrintSettings.getUnits());
        // Fixed left, top, width and height, given in unit index 0, the same source units as
        // getDefaultMargin, and converted to the current units.
        double[] figPosition = fPrintSettings.convertUnits( 
                0.25, 2.5, 8.0, 6.0,
                0, units);
        
        fPrintSettings.setFigPosition(null, figPosition);    
    }
    
    /**
     * update property and controls when the mode changes
     *
     */
    private void onFigPositionModeChanged() {
        // The controls are updated here directly, as well as through the settings.
        String mode = fRadBtnModeManual.isSelected() ?  "manual" : "auto";
        
        fPrintSettings.setFigPositionMode(this, mode);
        setFigPositionMode(mode);
    }
    
    /**
     * update property when the a figure position spinner is changed
     *
     */
    private void onFigPositionChanged() {
        // get the value for each spinner and build the pos. array
        double[] figPosition = new double[4];
        figPosition[0] 
                = ((Number)fFigLeft.getValue()).doubleValue();
        figPosition[1] 
                = ((Number)fFigTop.getValue()).doubleValue();
        figPosition[2] 
                = ((Number)fFigWidth.getValue()).doubleValue();
        figPosition[3] 
                = ((Number)fFigHeight.getValue()).doubleValue();

        // set the figure position property
        fPrintSettings.setFigPosition(this, figPosition);
    }

    /**
     * update property when the units selection is changed
     *
     */
    private void onUnitsChanged() {
        String units = (String)fComboUnits.getSelectedItem();
        fPrintSettings.setUnits(this, units);
    }

    /////////////////////////////////////////////////////////////////////
    // THESE SHOULD BE CALLED IN RESPONSE TO PROPERTY CHANGES
    ////////////////////////////////////////////////////////////////////
    /**
     * Set the mode for the figure size to manual or auto
     * 
     * @param modeString - auto or manual
     */
    private void setFigPositionMode(String modeString) {
        boolean bState;
        
        // Any value other than "manual" is treated as auto. Auto mode disables the spinners, the
        // position buttons and the units combo.
        if (modeString.equals("manual")) {
            fRadBtnModeManual.setSelected(true);            
            bState = true;
        } else {
            fRadBtnModeAuto.setSelected(true);            
            bState = false;
        }
        
        fFigTop.setEnabled(bState);
        fFigLeft.setEnabled(bState);
        fFigWidth.setEnabled(bState);
        fFigHeight.setEnabled(bState);
        
        fBtnCenter.setEnabled(bState);
        fBtnFillPage.setEnabled(bState);
        fBtnAspectRatio.setEnabled(bState);
        fBtnDefaultSize.setEnabled(bState);
        fComboUnits.setEnabled(bState);
    }

    /**
     * updates the position spinners for this figure
     *
     * @param pos specifies new figure position (4 element vector of doubles)
     */
    private void setFigPosition(double[] pos) {
        // remove the change listeners from the spinners so they 
        // don't fire back onto us
        fFigLeft.removeChangeListener(this);
        fFigTop.removeChangeListener(this);
        fFigWidth.removeChangeListener(this);
        fFigHeight.removeChangeListener(this);

        // update the spinners
        fFigLeft.setValue(new Double(pos[0]));
        fFigTop.setValue(new Double(pos[1]));
        fFigWidth.setValue(new Double(pos[2]));
        fFigHeight.setValue(new Double(pos[3]));
        
        // add the change listeners back now that we are done
        fFigLeft.addChangeListener(this);
        fFigTop.addChangeListener(this);
        fFigWidth.addChangeListener(this);
        fFigHeight.addChangeListener(this);
    }
    
    /**
     * selects the given units in the units menu
     * 
     * @param units units to set
     */
    private void setUnits(String units) {
        // Without this, setSelectedItem would call onUnitsChanged, which writes the units straight
        // back to the print settings.
        fComboUnits.removeActionListener(this);
        
        fComboUnits.setSelectedItem(units);
    
        fComboUnits.addActionListener(this);
    }
}

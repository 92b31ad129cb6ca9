/*
 * A Swing panel that edits the paper orientation, the paper position mode and the paper position
 * rectangle of a shared PrintExportSettings object, and shows that object's changes in its
 * controls. User actions go through actionPerformed and stateChanged into the on* handlers, which
 * read the controls or compute a new rectangle and write it to the settings. The settings'
 * property change events go through propertyChange into the set* methods, which update the
 * controls. The set* methods for orientation and position detach this panel's listeners while they
 * write to the controls. The controls exist only after createUI has run, and the constructor
 * arranges for that to happen on the event dispatch thread.
 */
package com.mathworks.page.export;

import com.mathworks.hg.peer.UnitPos;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.SynchronousInvokeUtility;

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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreviewTabPosition extends MJPanel implements ChangeListener,
                                                           ActionListener,
                                                           PropertyChangeListener
{
    /**
     * The settings object that every handler reads from and writes to; the panel registers itself
     * as its property change listener in the constructor and ignores events from any other source.
     */
    private PrintExportSettings fPrintSettings;
    /**
     * Orientation radio buttons in one ButtonGroup; their selection maps to indices 0, 1 and 2 of
     * PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES.
     */
    private MJRadioButton       fRadBtnPortrait;
    private MJRadioButton       fRadBtnLandscape;
    private MJRadioButton       fRadBtnRotated;
    /**
     * Mode radio buttons; selecting manual enables the position spinners, the units combo and the
     * four position buttons, and selecting auto disables them.
     */
    private MJRadioButton       fRadBtnModeAuto;
    private MJRadioButton       fRadBtnModeManual;
    /**
     * The position spinners hold left, top, width and height in that order, matching indices 0 to
     * 3 of the paper position arrays exchanged with the settings.
     */
    private MJSpinner           fPaperPosLeft;
    private MJSpinner           fPaperPosTop;
    private MJSpinner           fPaperPosWidth;
    private MJSpinner           fPaperPosHeight;
    /**
     * Holds the entries of UnitPos.UNITS in their array order.
     */
    private MJComboBox          fComboUnits;
    /**
     * Buttons that compute a whole new position rectangle from the settings' values rather than
     * from the spinners.
     */
    private MJButton            fBtnCenter;
    private MJButton            fBtnFillPage;
    private MJButton            fBtnAspectRatio;
    private MJButton            fBtnDefaultSize;
    /** The constructor method. */
    public PreviewTabPosition(PrintExportSettings printSettings)
    {
        fPrintSettings = printSettings;
        // Registration happens before createUI runs, and the set* methods that propertyChange
        // calls use the control fields, so they depend on createUI having finished first.
        fPrintSettings.addPropertyChangeListener(this);

        // Components are built on the event dispatch thread; when called from any other thread,
        // createUI is wrapped in a Runnable and queued through SynchronousInvokeUtility instead of
        // being called directly.
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable createUIRunnable = new Runnable() {
                    public void run() {
                        createUI();
                    }
                };

            SynchronousInvokeUtility.SynchronousEventAdapter event = new SynchronousInvokeUtility.SynchronousEventAdapter(createUIRunnable);
            SynchronousInvokeUtility.queueSynchronousEvent(event);
        } else {
            // Already on the EDT.
            this.createUI();
        }
    }

    /**
     * Builds the panel as three grid bag rows: the orientation group, the position group with its
     * mode buttons, spinners, units combo and button grid, and an empty filler. Only action
     * listeners are attached here. The spinners get their change listener only in
     * setPaperPosition, so spinner edits reach stateChanged only after a PaperPosition property
     * change has been applied. No initial values are read from the settings here.
     */
    private void createUI()
    {
        // Create a grid bag layout manager
        setLayout(new GridBagLayout());
        // Group box for the orientation
        MJPanel grpOrientation = new MJPanel();
        grpOrientation.setBorder( new TitledBorder( PrintExportPanel.sResHandle.getString( "groupbox.orientation" ) ) );
        grpOrientation.setLayout(new GridBagLayout() );
        // Row 0 of the outer layout; weightx 1.0 with HORIZONTAL fill stretches the group across
        // the panel width, while weighty 0.0 keeps its natural height.
        this.add(grpOrientation, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets( 18, 6, 3, 6 ),
                0, 0 ) );
        // Controls within the Orientation group box
        fRadBtnPortrait = new MJRadioButton(PrintExportPanel.sResHandle.getString( "checkbox.por" ));
        fRadBtnLandscape = new MJRadioButton(PrintExportPanel.sResHandle.getString( "checkbox.lan" ));
        fRadBtnRotated = new MJRadioButton(PrintExportPanel.sResHandle.getString( "checkbox.rot" ));
        fRadBtnPortrait.addActionListener(this);
        fRadBtnLandscape.addActionListener(this);
        fRadBtnRotated.addActionListener(this);
        // The ButtonGroup keeps at most one orientation selected, which onOrientationChanged
        // relies on when it tests the buttons in turn.
        ButtonGroup bgroup1 = new ButtonGroup();
        bgroup1.add(fRadBtnPortrait);
        bgroup1.add(fRadBtnLandscape);
        bgroup1.add(fRadBtnRotated);
        grpOrientation.add(fRadBtnPortrait,  new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, 
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                                                      new Insets( 3, 3, 0, 6 ), 0, 0 ) );
        grpOrientation.add(fRadBtnLandscape, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0,
                                                                     GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                     new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpOrientation.add(fRadBtnRotated, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0,
                                                                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                   new Insets( 3, 3, 3, 3 ), 0, 0 ) );

        // Group box for the position
        MJPanel grpSize = new MJPanel();
        grpSize.setLayout(new GridBagLayout());
        grpSize.setBorder( new TitledBorder( PrintExportPanel.sResHandle.getString( "groupbox.mode" ) ) );
        this.add(grpSize, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets( 6, 6, 3, 6 ),
                        0, 0 ) );
        // Controls within the position group box
        fRadBtnModeAuto = new MJRadioButton(PrintExportPanel.sResHandle.getString( "button.usescreensize" ));
        fRadBtnModeManual = new MJRadioButton(PrintExportPanel.sResHandle.getString( "button.usemanualsize" ));
        // Gridwidth 2 lets the mode buttons span both the label column and the control column used
        // by the spinner rows below.
        grpSize.add(fRadBtnModeAuto, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0,
                                                             GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                             new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(fRadBtnModeManual,  new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 13, 3 ), 0, 0 ) );
        ButtonGroup bgroup2 = new ButtonGroup();
        bgroup2.add(fRadBtnModeAuto);
        bgroup2.add(fRadBtnModeManual);
        fRadBtnModeAuto.addActionListener(this);
        fRadBtnModeManual.addActionListener(this);
        MJLabel label1 = new MJLabel( PrintExportPanel.sResHandle.getString( "spin.FigLeft" ) );
        MJLabel label2 = new MJLabel( PrintExportPanel.sResHandle.getString( "spin.FigTop" ) );
        MJLabel label3 = new MJLabel( PrintExportPanel.sResHandle.getString( "spin.FigWidth" ) );
        MJLabel label4 = new MJLabel( PrintExportPanel.sResHandle.getString( "spin.FigHeight" ) );
        MJLabel label5 = new MJLabel( PrintExportPanel.sResHandle.getString( "label.units" ) );

        // Each spinner starts at 0.0, steps by 0.01 and is bounded by the int range, so negative
        // offsets are accepted; the values are Double because the initial value and the step are
        // doubles.
        fPaperPosLeft = new MJSpinner( new SpinnerNumberModel( 0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0.01 ) );
        fPaperPosTop = new MJSpinner( new SpinnerNumberModel( 0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0.01 ) );
        fPaperPosWidth = new MJSpinner( new SpinnerNumberModel( 0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0.01 ) );
        fPaperPosHeight = new MJSpinner( new SpinnerNumberModel( 0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0.01 ) );
        // The pattern shows at least one integer digit and exactly two decimals, so 0.25 displays
        // as 0.25 and 8 as 8.00, matching the 0.01 step.
        fPaperPosLeft.setEditor(new JSpinner.NumberEditor(fPaperPosLeft, "###0.00"));
        fPaperPosTop.setEditor(new JSpinner.NumberEditor(fPaperPosTop, "###0.00"));
        fPaperPosWidth.setEditor(new JSpinner.NumberEditor(fPaperPosWidth, "###0.00"));
        fPaperPosHeight.setEditor(new JSpinner.NumberEditor(fPaperPosHeight, "###0.00"));

        fComboUnits = new MJComboBox();
        for (int i = 0; i < UnitPos.UNITS.length; i++) {
            fComboUnits.addItem(UnitPos.UNITS[i]);
        }
        // Rows 2 to 6 pair a label in column 0 (weightx 0) with a control in column 1 (weightx
        // 1.0), so any extra width goes to the controls.
        grpSize.add(label1, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(fPaperPosLeft, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(label2, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(fPaperPosTop, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(label3, new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(fPaperPosWidth, new GridBagConstraints( 1, 4, 1, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(label4, new GridBagConstraints( 0, 5, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(fPaperPosHeight, new GridBagConstraints( 1, 5, 1, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets( 3, 3, 0, 3 ), 0, 0 ) );
        grpSize.add(label5, new GridBagConstraints( 0, 6, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 6, 3 ), 0, 0 ) );
        grpSize.add(fComboUnits, new GridBagConstraints( 1, 6, 1, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                       new Insets( 3, 3, 6, 3 ), 0, 0 ) );

        // Create a panel to hold the position buttons
        MJPanel sizeButtons = new MJPanel(new GridBagLayout());
        // The 2 by 2 button grid spans both columns of the position group in row 7.
        grpSize.add(sizeButtons, new GridBagConstraints( 0, 7, 2, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets( 3, 3, 3, 3 ), 0, 0 ) );
        fBtnDefaultSize = new MJButton(PrintExportPanel.sResHandle.getString( "button.fDefaultSize" ));
        fBtnFillPage = new MJButton(PrintExportPanel.sResHandle.getString( "button.fFillPage" ));
        fBtnAspectRatio = new MJButton(PrintExportPanel.sResHandle.getString( "button.fAspectRatio" ));
        fBtnCenter = new MJButton(PrintExportPanel.sResHandle.getString( "button.fCenter" ));
        // Give all buttons the same preferred size
        Dimension d = fBtnAspectRatio.getPreferredSize();
        d.width = 110;
        fBtnDefaultSize.setPreferredSize(d);
        fBtnFillPage.setPreferredSize(d);
        fBtnAspectRatio.setPreferredSize(d);
        fBtnCenter.setPreferredSize(d);
        fBtnDefaultSize.addActionListener(this);
        fBtnFillPage.addActionListener(this);
        fBtnAspectRatio.addActionListener(this);
        fBtnCenter.addActionListener(this);
        sizeButtons.add(fBtnDefaultSize, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 3, 3 ), 0, 0 ) );
        sizeButtons.add(fBtnFillPage, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 3, 3 ), 0, 0 ) );
        sizeButtons.add(fBtnAspectRatio, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 3, 3 ), 0, 0 ) );
        sizeButtons.add(fBtnCenter, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 3, 3, 3, 3 ), 0, 0 ) );

        // Create a panel and stick it at the bottom to eat up all remaining space
        MJPanel panel1 = new MJPanel();
        // Weighty 1.0 and BOTH fill on this empty panel absorb the spare vertical space, which
        // keeps the two groups packed at the top.
        this.add(panel1, new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        /* Add names for test automation */
        fRadBtnPortrait.setName("RadBtn_OrientPortrait");
        fRadBtnLandscape.setName("RadBtn_OrientLandscape");
        fRadBtnRotated.setName("RadBtn_OrientRotated");
        fRadBtnModeAuto.setName("RadBtn_ModeAuto");
        fRadBtnModeManual.setName("RadBtn_ModeManual");
        fPaperPosLeft.setName("Spinner_PaperPosLeft");
        fPaperPosTop.setName("Spinner_PaperPosTop");
        fPaperPosWidth.setName("Spinner_PaperPosWidth");
        fPaperPosHeight.setName("Spinner_PaperPosHeight");
        fComboUnits.setName("Combo_PaperUnits");
        fBtnCenter.setName("Btn_PaperPosCenter");
        fBtnFillPage.setName("Btn_PaperPosFillPage");
        fBtnAspectRatio.setName("Btn_PaperPosAspectRatio");
        fBtnDefaultSize.setName("Btn_PaperPosDefault");
    }

    /** Event listeners */
    public void stateChanged(ChangeEvent e)
    {
        // Only the four position spinners are handled; a change from any other source is ignored.
        Object source = e.getSource();
        if( source.equals( fPaperPosLeft ) ||
                source.equals( fPaperPosTop ) ||
                source.equals(fPaperPosWidth) ||
                source.equals(fPaperPosHeight ) ) {
            onPaperPositionChanged();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // Dispatches by source in this order: orientation buttons, mode buttons, then each
        // position button; any source not listed is ignored.
        Object source = e.getSource();
        if (source.equals(fRadBtnPortrait) ||
                source.equals(fRadBtnLandscape) ||
                source.equals(fRadBtnRotated) ) {
            onOrientationChanged();
        } else if (source.equals(fRadBtnModeAuto) ||
                source.equals(fRadBtnModeManual)) {
            onPaperPositionModeChanged();
        } else if (source.equals(fBtnCenter)) {
            onPositionCenter();
        } else if (source.equals(fBtnFillPage)) {
            onPositionFillPage();
        } else if (source.equals(fBtnAspectRatio)) {
            onPositionAspectRatio();
        } else if (source.equals(fBtnDefaultSize)) {
            onPositionDefault();
        }
    }

    /* Listen to property/value changes of fPrintSettings */
    public void propertyChange (PropertyChangeEvent evt)
    {
        String property = evt.getPropertyName();
        Object value = evt.getNewValue();
        // Only do something if the property change was generated by the print settings object
        if (evt.getSource() != fPrintSettings) return;

        // Each property's new value is applied to the controls. PaperOrientation and
        // PaperPositionMode use the value's string form, while PaperPosition must be a double
        // array with at least four entries in left, top, width, height order.
        if (property.equals("PaperOrientation")) {
            setOrientation(value.toString());
        } else if (property.equals("PaperPositionMode")) {
            setPaperPositionMode(value.toString());
        } else if( property.equals("PaperPosition") ) {
            setPaperPosition((double [])value);
        }
    }

    /**
     * Converts 0.25 from the units at index 0 of UnitPos.UNITS into the settings' current units.
     * convertUnits returns an array and only its first element is used, so the margin follows
     * whatever units the settings hold.
     */
    private double getDefaultMargin()
    {
        int iUnits = UnitPos.unitsToInt(fPrintSettings.getUnits());
        return fPrintSettings.convertUnits(0.25, 0.0, 0, iUnits)[0];
    }

    private void onOrientationChanged()
    {
        // Portrait (index 0) is the fallback when neither landscape nor rotated is selected.
        String orientation = PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[0];
        if (fRadBtnLandscape.isSelected()) {
            orientation  = PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[1];
        } else if (fRadBtnRotated.isSelected()) {
            orientation = PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[2];
        }
        // Passes this as the first argument, as onPaperPositionChanged and
        // onPaperPositionModeChanged do, whereas the position buttons pass null.
        fPrintSettings.setPaperOrientation(this, orientation);
    }

    /**
     * Detaches the panel from all three orientation buttons while the selection is set from a
     * settings value, and reattaches them afterwards.
     */
    private void setOrientation(String orientation)
    {
        // Any orientation other than portrait or landscape selects rotated
        fRadBtnPortrait.removeActionListener(this);
        fRadBtnLandscape.removeActionListener(this);
        fRadBtnRotated.removeActionListener(this);
        if (orientation.equals(PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[0])) {
            fRadBtnPortrait.setSelected(true);
        } else if (orientation.equals(PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[1])) {
            fRadBtnLandscape.setSelected(true);
        } else {
            fRadBtnRotated.setSelected(true);
        }
        fRadBtnPortrait.addActionListener(this);
        fRadBtnLandscape.addActionListener(this);
        fRadBtnRotated.addActionListener(this);
    }

    private void onPositionCenter()
    {
        // Centers the box without changing its size: each offset is half the leftover space. For
        // example, paper 8.5 by 11 with a box 8 by 6 gives left 0.25 and top 2.5, and the width
        // and height in the array are kept.
        double[] paperSize = fPrintSettings.getPaperSize();
        double[] position = fPrintSettings.getPaperPosition();
        position[0] = 0.5 * (paperSize[0]-position[2]);
        position[1] = 0.5 * (paperSize[1]-position[3]);
        // The array returned by getPaperPosition is modified and written back whole, with null as
        // the first argument; the spinners change only when the settings fire a PaperPosition
        // property change.
        fPrintSettings.setPaperPosition(null, position);
    }

    private void onPositionFillPage()
    {
        double[] paperSize = fPrintSettings.getPaperSize();
        // Get the default margin.
        double margin = getDefaultMargin();
        // Spans the page minus the default margin on each side. For example, paper 8.5 by 11 with
        // a 0.25 margin gives {0.25, 0.25, 8.0, 10.5}; a margin larger than half the paper size
        // would give a negative width or height.
        double[] position = new double[] {margin, margin, paperSize[0] - 2*margin,
                paperSize[1] - 2*margin};
        fPrintSettings.setPaperPosition(null, position);
    }

    private void onPositionAspectRatio()
    {
        // Shrink the width or height of the position box so that it
        // matches the figure's aspect ratio
        double[] position = fPrintSettings.getPaperPosition();
        double[] figSize = fPrintSettings.getFigSize();
        double pAspRatio = position[2]/position[3];
        double fAspRatio = figSize[0]/figSize[1];
        // When the box is relatively narrower than the figure, the height shrinks to the width
        // divided by the figure ratio; otherwise the width shrinks to the height times it. For
        // example, a box 8 by 6 (ratio 1.33) and a figure 4 by 4 (ratio 1) take the else branch,
        // so the width becomes 6 and the box is 6 by 6. The left and top offsets stay as they
        // were.
        if (pAspRatio < fAspRatio) {
            position[3] = position[2]/fAspRatio;
        } else {
            position[2] = position[3]*fAspRatio;
        }
        fPrintSettings.setPaperPosition(null, position);
    }

    private void onPositionDefault()
    {
        // Get default position
        int iUnits = UnitPos.unitsToInt(fPrintSettings.getUnits());
        // The default box is left 0.25, top 2.5, width 8.0 and height 6.0 in the units at index 0
        // of UnitPos.UNITS, converted into the settings' current units before it is stored.
        double[] position = fPrintSettings.convertUnits(0.25, 2.5, 8.0, 6.0, 0, iUnits);
        fPrintSettings.setPaperPosition(null, position);
    }

    private void onPaperPositionModeChanged()
    {
        // Any selection other than manual counts as auto. The settings are updated first, then
        // setPaperPositionMode enables or disables the manual controls directly instead of waiting
        // for a property event.
        String mode = (fRadBtnModeManual.isSelected()) ? "manual" : "auto";
        fPrintSettings.setPaperPositionMode(this, mode);
        // call this to update the GUI
        this.setPaperPositionMode(mode);
    }

    private void onPaperPositionChanged()
    {
        // Reads all four spinners, not just the one that changed, and sends the full rectangle;
        // the values are read through Number because the spinner models hold Double values.
        double[] paperPos = new double[4];
        paperPos[0] = ((Number)fPaperPosLeft.getValue()).doubleValue();
        paperPos[1] = ((Number)fPaperPosTop.getValue()).doubleValue();
        paperPos[2] = ((Number)fPaperPosWidth.getValue()).doubleValue();
        paperPos[3] = ((Number)fPaperPosHeight.getValue()).doubleValue();
        fPrintSettings.setPaperPosition(this, paperPos);
    }

    private void setPaperPositionMode(String mode)
    {
        // Any mode string other than "manual" is treated as auto. Unlike setOrientation, this sets
        // the radio selection without detaching the action listeners.
        if (mode.equals("manual")) {
            // Enable the manual fields if not enabled
            fRadBtnModeManual.setSelected(true);
            fPaperPosTop.setEnabled(true);
            fPaperPosLeft.setEnabled(true);
            fPaperPosWidth.setEnabled(true);
            fPaperPosHeight.setEnabled(true);
            fBtnCenter.setEnabled(true);
            fBtnFillPage.setEnabled(true);
            fBtnAspectRatio.setEnabled(true);
            fBtnDefaultSize.setEnabled(true);
            fComboUnits.setEnabled(true);
        } else {
            // Disable the manual fields if not disabled
            fRadBtnModeAuto.setSelected(true);
            fPaperPosTop.setEnabled(false);
            fPaperPosLeft.setEnabled(false);
            fPaperPosWidth.setEnabled(false);
            fPaperPosHeight.setEnabled(false);
            fBtnCenter.setEnabled(false);
            fBtnFillPage.setEnabled(false);
            fBtnAspectRatio.setEnabled(false);
            fBtnDefaultSize.setEnabled(false);
            fComboUnits.setEnabled(false);
        }
    }

    private void setPaperPosition(double paperPos[])
    {
        // Change listeners are removed while the four values are written, because each setValue
        // fires a ChangeEvent. Without this, stateChanged would send a rectangle that mixes new
        // and old values after each single spinner update. paperPos must have at least four
        // entries.
        fPaperPosLeft.removeChangeListener(this);
        fPaperPosTop.removeChangeListener(this);
        fPaperPosWidth.removeChangeListener(this);
        fPaperPosHeight.removeChangeListener(this);
        fPaperPosLeft.setValue(new Double(paperPos[0]));
        fPaperPosTop.setValue(new Double(paperPos[1]));
        fPaperPosWidth.setValue(new Double(paperPos[2]));
        fPaperPosHeight.setValue(new Double(paperPos[3]));
        // Removing before adding leaves exactly one registration per spinner, whether or not this
        // is the first call; the first call is also where the spinners first get the panel as
        // their change listener.
        fPaperPosLeft.addChangeListener(this);
        fPaperPosTop.addChangeListener(this);
        fPaperPosWidth.addChangeListener(this);
        fPaperPosHeight.addChangeListener(this);
    }
}

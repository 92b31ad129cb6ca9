/*
 * Builds a Swing page-setup panel and keeps it in two-way sync with a PrintExportSettings object
 * for figure placement on the paper, paper type and size, units and orientation. User edits arrive
 * through stateChanged and actionPerformed, which pick an on* handler by event source; each
 * handler reads the widgets and pushes values into the settings. Changes going the other way
 * arrive through propertyChange, which picks a set* method by property name. Those methods write
 * the widgets, mostly with this panel's listeners detached, so a displayed value is not pushed
 * straight back. The placement buttons compute a new position from the settings' current paper
 * size, position and figure size and store it directly. All widget fields are assigned in
 * createUI.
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

/**
 * Acts as its own listener for the spinners, buttons, radio buttons and combo box, and for the
 * settings object, so every event funnels into the three dispatch methods below.
 */
public class PreviewTabLayout extends MJPanel
        implements ChangeListener, ActionListener, PropertyChangeListener {
    /**
     * Shared settings model; this panel both reads from it and writes to it, and receives its
     * property change events.
     */
    private PrintExportSettings fPrintSettings;
    /**
     * Auto and manual placement mode; a ButtonGroup keeps exactly one selected once either is
     * chosen, and manual enables the placement spinners and buttons.
     */
    private MJRadioButton fRadBtnModeAuto;
    private MJRadioButton fRadBtnModeManual;
    /**
     * Placement spinners; their values form the four-element position array in the order left,
     * top, width, height, indexes 0 to 3.
     */
    private MJSpinner fPaperPosLeft;
    private MJSpinner fPaperPosTop;
    private MJSpinner fPaperPosWidth;
    private MJSpinner fPaperPosHeight;
    /**
     * Placement shortcut buttons, enabled and disabled together by setPaperPositionMode.
     */
    private MJButton fBtnCenter;
    private MJButton fBtnFillPage;
    private MJButton fBtnAspectRatio;
    private MJButton fBtnDefaultSize;
    /**
     * Holds MATLAB_PAPER_TYPES, plus a trailing "<custom>" entry that setPaperType adds when the
     * settings report that type.
     */
    private MJComboBox fComboPaperType;
    /**
     * Paper width and height spinners, always sent to the settings together as a two-element size
     * array.
     */
    private MJSpinner fTextPaperWidth;
    private MJSpinner fTextPaperHeight;
    /**
     * Unit choices, mapped in this order to MATLAB_PAPER_UNITS indexes 0, 1 and 2.
     */
    private MJRadioButton fRadBtnIn;
    private MJRadioButton fRadBtnCm;
    private MJRadioButton fRadBtnPts;
    /**
     * Orientation choices, mapped in this order to MATLAB_PAPER_ORIENTATION_TYPES indexes 0, 1 and
     * 2.
     */
    private MJRadioButton fRadBtnPortrait;
    private MJRadioButton fRadBtnLandscape;
    private MJRadioButton fRadBtnRotated;

    public PreviewTabLayout(PrintExportSettings printSettings) {
        this.fPrintSettings = printSettings;
        // Registered before any widget exists; the set* methods that property changes lead to use
        // the widget fields, so they rely on createUI having run.
        this.fPrintSettings.addPropertyChangeListener(this);
        // Swing components belong on the event dispatch thread, so a caller on another thread gets
        // createUI wrapped in a task and queued through SynchronousInvokeUtility instead of
        // building the widgets on the calling thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable task = new Runnable() {
                public void run() {
                    PreviewTabLayout.this.createUI();
                }
            };
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(task));
        } else {
            this.createUI();
        }

    }

    /**
     * Lays out four stacked rows in this panel: the placement group, the paper group, a bottom
     * strip holding units and orientation side by side, and a filler that takes the spare height.
     * In the GridBagConstraints below, anchor 18 is NORTHWEST and 12 is NORTHEAST, while fill 0 is
     * NONE, 1 is BOTH and 2 is HORIZONTAL. Spinners start at 0.0 and no radio button is selected;
     * real values arrive through propertyChange.
     */
    private void createUI() {
        this.setLayout(new GridBagLayout());
        // Post-incremented at each top-level add, giving grid rows 0 to 3.
        int row = 0;
        MJPanel placementPanel = new MJPanel();
        placementPanel.setLayout(new GridBagLayout());
        placementPanel.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.placement")));
        // Weight x 1.0 with horizontal fill lets the group stretch to the full panel width.
        this.add(placementPanel, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(10, 6, 3, 6), 0, 0));
        this.fRadBtnModeAuto = new MJRadioButton(PrintExportPanel.sResHandle.getString("button.usescreensize"));
        this.fRadBtnModeAuto.setName("RadBtn_ModeAuto");
        this.fRadBtnModeManual = new MJRadioButton(PrintExportPanel.sResHandle.getString("button.usemanualsize"));
        this.fRadBtnModeManual.setName("RadBtn_ModeManual");
        placementPanel.add(this.fRadBtnModeAuto, new GridBagConstraints(0, 0, 3, 1, 1.0D, 0.0D, 18, 0, new Insets(6, 3, 0, 3), 0, 0));
        placementPanel.add(this.fRadBtnModeManual, new GridBagConstraints(0, 1, 3, 1, 1.0D, 0.0D, 18, 0, new Insets(3, 3, 13, 3), 0, 0));
        // The ButtonGroup makes the two mode buttons exclusive, which onPaperPositionModeChanged
        // relies on when it checks only the manual button.
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(this.fRadBtnModeAuto);
        modeGroup.add(this.fRadBtnModeManual);
        this.fRadBtnModeAuto.addActionListener(this);
        this.fRadBtnModeManual.addActionListener(this);
        MJLabel leftLabel = new MJLabel(PrintExportPanel.sResHandle.getString("spin.FigLeft"));
        MJLabel topLabel = new MJLabel(PrintExportPanel.sResHandle.getString("spin.FigTop"));
        MJLabel widthLabel = new MJLabel(PrintExportPanel.sResHandle.getString("spin.FigWidth"));
        MJLabel heightLabel = new MJLabel(PrintExportPanel.sResHandle.getString("spin.FigHeight"));
        // Left and top accept any value across the int range, so negative offsets are allowed,
        // whereas width and height below have a minimum of 0. The 0.01 step matches the two
        // decimals the editors show.
        this.fPaperPosLeft = new MJSpinner(new SpinnerNumberModel(0.0D, -2.147483648E9D, 2.147483647E9D, 0.01D));
        this.fPaperPosLeft.setName("Spinner_PaperPosLeft");
        this.fPaperPosTop = new MJSpinner(new SpinnerNumberModel(0.0D, -2.147483648E9D, 2.147483647E9D, 0.01D));
        this.fPaperPosTop.setName("Spinner_PaperPosTop");
        this.fPaperPosWidth = new MJSpinner(new SpinnerNumberModel(0.0D, 0.0D, 2.147483647E9D, 0.01D));
        this.fPaperPosWidth.setName("Spinner_PaperPosWidth");
        this.fPaperPosHeight = new MJSpinner(new SpinnerNumberModel(0.0D, 0.0D, 2.147483647E9D, 0.01D));
        this.fPaperPosHeight.setName("Spinner_PaperPosHeight");
        // A NumberEditor is bound to the spinner passed to its constructor, so each spinner gets
        // its own, showing two decimals in a 10-column field.
        JSpinner.DefaultEditor editor = new JSpinner.NumberEditor(this.fPaperPosLeft, "###0.00");
        editor.getTextField().setColumns(10);
        this.fPaperPosLeft.setEditor(editor);
        editor = new JSpinner.NumberEditor(this.fPaperPosTop, "###0.00");
        editor.getTextField().setColumns(10);
        this.fPaperPosTop.setEditor(editor);
        editor = new JSpinner.NumberEditor(this.fPaperPosWidth, "###0.00");
        editor.getTextField().setColumns(10);
        this.fPaperPosWidth.setEditor(editor);
        editor = new JSpinner.NumberEditor(this.fPaperPosHeight, "###0.00");
        editor.getTextField().setColumns(10);
        this.fPaperPosHeight.setEditor(editor);
        // Labels sit in column 0 and spinners span columns 1 and 2, one pair per grid row from 2
        // to 5.
        placementPanel.add(leftLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(6, 3, 0, 3), 0, 0));
        placementPanel.add(this.fPaperPosLeft, new GridBagConstraints(1, 2, 2, 1, 1.0D, 0.0D, 18, 2, new Insets(3, 3, 0, 3), 0, 0));
        placementPanel.add(topLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(6, 3, 0, 3), 0, 0));
        placementPanel.add(this.fPaperPosTop, new GridBagConstraints(1, 3, 2, 1, 1.0D, 0.0D, 18, 2, new Insets(3, 3, 0, 3), 0, 0));
        placementPanel.add(widthLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(6, 3, 0, 3), 0, 0));
        placementPanel.add(this.fPaperPosWidth, new GridBagConstraints(1, 4, 2, 1, 1.0D, 0.0D, 18, 2, new Insets(3, 3, 0, 3), 0, 0));
        placementPanel.add(heightLabel, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(6, 3, 0, 3), 0, 0));
        placementPanel.add(this.fPaperPosHeight, new GridBagConstraints(1, 5, 2, 1, 1.0D, 0.0D, 18, 2, new Insets(3, 3, 6, 3), 0, 0));
        MJPanel buttonPanel = new MJPanel(new GridBagLayout());
        // The button panel goes in grid row 7 below the spinners and spans all three columns.
        placementPanel.add(buttonPanel, new GridBagConstraints(0, 7, 3, 1, 1.0D, 0.0D, 18, 0, new Insets(3, 3, 3, 3), 0, 0));
        this.fBtnDefaultSize = new MJButton(PrintExportPanel.sResHandle.getString("button.fDefaultSize"));
        this.fBtnDefaultSize.setName("Btn_PaperPosDefault");
        this.fBtnFillPage = new MJButton(PrintExportPanel.sResHandle.getString("button.fFillPage"));
        this.fBtnFillPage.setName("Btn_PaperPosFillPage");
        this.fBtnAspectRatio = new MJButton(PrintExportPanel.sResHandle.getString("button.fAspectRatio"));
        this.fBtnAspectRatio.setName("Btn_PaperPosAspectRatio");
        this.fBtnCenter = new MJButton(PrintExportPanel.sResHandle.getString("button.fCenter"));
        this.fBtnCenter.setName("Btn_PaperPosCenter");
        // All four buttons take the aspect-ratio button's preferred height with the width fixed at
        // 110 pixels, so the 2x2 grid gets equal cells whatever the label lengths.
        Dimension buttonSize = this.fBtnAspectRatio.getPreferredSize();
        buttonSize.width = 110;
        this.fBtnDefaultSize.setPreferredSize(buttonSize);
        this.fBtnFillPage.setPreferredSize(buttonSize);
        this.fBtnAspectRatio.setPreferredSize(buttonSize);
        this.fBtnCenter.setPreferredSize(buttonSize);
        this.fBtnDefaultSize.addActionListener(this);
        this.fBtnFillPage.addActionListener(this);
        this.fBtnAspectRatio.addActionListener(this);
        this.fBtnCenter.addActionListener(this);
        buttonPanel.add(this.fBtnDefaultSize, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(3, 3, 3, 3), 0, 0));
        buttonPanel.add(this.fBtnFillPage, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(3, 3, 3, 3), 0, 0));
        buttonPanel.add(this.fBtnAspectRatio, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(3, 3, 3, 3), 0, 0));
        buttonPanel.add(this.fBtnCenter, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(3, 3, 3, 3), 0, 0));
        MJPanel paperPanel = new MJPanel();
        paperPanel.setLayout(new GridBagLayout());
        paperPanel.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.paperType")));
        this.add(paperPanel, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(6, 3, 3, 3), 0, 0));
        MJLabel paperSizeLabel = new MJLabel(PrintExportPanel.sResHandle.getString("label.papersize"));
        this.fComboPaperType = new MJComboBox();
        this.fComboPaperType.setName("Combo_PaperType");
        this.fComboPaperType.setEditorColumnCount(10);

        // Items are added before the action listener is attached, so filling the list cannot call
        // onPaperTypeChanged.
        for(int i = 0; i < PrintExportSettings.MATLAB_PAPER_TYPES.length; ++i) {
            this.fComboPaperType.addItem(PrintExportSettings.MATLAB_PAPER_TYPES[i]);
        }

        this.fComboPaperType.addActionListener(this);
        paperPanel.add(paperSizeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(6, 3, 0, 3), 0, 0));
        paperPanel.add(this.fComboPaperType, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(3, 3, 0, 3), 0, 0));
        MJLabel paperWidthLabel = new MJLabel(PrintExportPanel.sResHandle.getString("spin.width"));
        MJLabel paperHeightLabel = new MJLabel(PrintExportPanel.sResHandle.getString("spin.height"));
        // Paper size steps by 0.5 rather than 0.01 and has a minimum of 0.
        this.fTextPaperWidth = new MJSpinner(new SpinnerNumberModel(0.0D, 0.0D, 2.147483647E9D, 0.5D));
        this.fTextPaperWidth.setName("Spinner_PaperWidth");
        this.fTextPaperHeight = new MJSpinner(new SpinnerNumberModel(0.0D, 0.0D, 2.147483647E9D, 0.5D));
        this.fTextPaperHeight.setName("Spinner_PaperHeight");
        JSpinner.DefaultEditor paperEditor = new JSpinner.NumberEditor(this.fTextPaperWidth, "###0.00");
        paperEditor.getTextField().setColumns(10);
        this.fTextPaperWidth.setEditor(paperEditor);
        paperEditor = new JSpinner.NumberEditor(this.fTextPaperHeight, "###0.00");
        this.fTextPaperHeight.setEditor(paperEditor);
        paperEditor.getTextField().setColumns(10);
        // The paper spinners get their change listener here, so user edits reach
        // onPaperSizeChanged from the start; the placement spinners get theirs only in
        // setPaperPosition.
        this.fTextPaperWidth.addChangeListener(this);
        this.fTextPaperHeight.addChangeListener(this);
        // Preferred width is forced to 60 pixels for both spinners, overriding the width the 10
        // columns set above would give.
        Dimension spinnerSize = this.fTextPaperWidth.getPreferredSize();
        spinnerSize.width = 60;
        this.fTextPaperWidth.setPreferredSize(spinnerSize);
        this.fTextPaperHeight.setPreferredSize(spinnerSize);
        paperPanel.add(paperWidthLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(6, 3, 0, 3), 0, 0));
        paperPanel.add(paperHeightLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(6, 3, 3, 3), 0, 0));
        paperPanel.add(this.fTextPaperWidth, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, 12, 2, new Insets(3, 3, 0, 3), 0, 0));
        paperPanel.add(this.fTextPaperHeight, new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, 12, 2, new Insets(3, 3, 3, 3), 0, 0));
        // The bottom strip puts units in column 0 and orientation in column 1, with equal
        // horizontal weight so they share the width.
        MJPanel bottomPanel = new MJPanel(new GridBagLayout());
        this.add(bottomPanel, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 0, 0, 0), 0, 0));
        MJPanel unitsPanel = new MJPanel(new GridBagLayout());
        unitsPanel.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("label.units")));
        bottomPanel.add(unitsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(6, 3, 0, 3), 0, 0));
        this.fRadBtnIn = new MJRadioButton(PrintExportPanel.sResHandle.getString("units.inches"));
        this.fRadBtnIn.setName("RadBtn_Inches");
        this.fRadBtnCm = new MJRadioButton(PrintExportPanel.sResHandle.getString("units.centimeters"));
        this.fRadBtnCm.setName("RadBtn_Centimeters");
        this.fRadBtnPts = new MJRadioButton(PrintExportPanel.sResHandle.getString("units.points"));
        this.fRadBtnPts.setName("RadBtn_Points");
        this.fRadBtnIn.addActionListener(this);
        this.fRadBtnCm.addActionListener(this);
        this.fRadBtnPts.addActionListener(this);
        // The ButtonGroup makes the unit buttons exclusive, which onUnitsChanged relies on when it
        // tests isSelected in turn.
        ButtonGroup unitsGroup = new ButtonGroup();
        unitsGroup.add(this.fRadBtnIn);
        unitsGroup.add(this.fRadBtnCm);
        unitsGroup.add(this.fRadBtnPts);
        unitsPanel.add(this.fRadBtnIn, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 0, new Insets(3, 3, 0, 6), 0, 0));
        unitsPanel.add(this.fRadBtnCm, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, 18, 0, new Insets(3, 3, 0, 3), 0, 0));
        unitsPanel.add(this.fRadBtnPts, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, 18, 0, new Insets(3, 3, 3, 3), 0, 0));
        MJPanel orientationPanel = new MJPanel();
        orientationPanel.setBorder(new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.orientation")));
        orientationPanel.setLayout(new GridBagLayout());
        bottomPanel.add(orientationPanel, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(6, 3, 3, 3), 0, 0));
        this.fRadBtnPortrait = new MJRadioButton(PrintExportPanel.sResHandle.getString("checkbox.por"));
        this.fRadBtnPortrait.setName("RadBtn_OrientPortrait");
        this.fRadBtnLandscape = new MJRadioButton(PrintExportPanel.sResHandle.getString("checkbox.lan"));
        this.fRadBtnLandscape.setName("RadBtn_OrientLandscape");
        this.fRadBtnRotated = new MJRadioButton(PrintExportPanel.sResHandle.getString("checkbox.rot"));
        this.fRadBtnRotated.setName("RadBtn_OrientRotated");
        this.fRadBtnPortrait.addActionListener(this);
        this.fRadBtnLandscape.addActionListener(this);
        this.fRadBtnRotated.addActionListener(this);
        // Same exclusivity for orientation, relied on by onOrientationChanged.
        ButtonGroup orientationGroup = new ButtonGroup();
        orientationGroup.add(this.fRadBtnPortrait);
        orientationGroup.add(this.fRadBtnLandscape);
        orientationGroup.add(this.fRadBtnRotated);
        orientationPanel.add(this.fRadBtnPortrait, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 0, new Insets(3, 3, 0, 6), 0, 0));
        orientationPanel.add(this.fRadBtnLandscape, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, 18, 0, new Insets(3, 3, 0, 3), 0, 0));
        orientationPanel.add(this.fRadBtnRotated, new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, 18, 0, new Insets(3, 3, 3, 3), 0, 0));
        // Filler that takes up the remaining vertical space.
        this.add(new MJPanel(), new GridBagConstraints(0, row++, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Either paper spinner sends the full width/height pair, and any placement spinner sends the
     * full four-value position. Events from other sources do nothing.
     */
    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();
        if (source.equals(this.fTextPaperWidth)) {
            this.onPaperSizeChanged();
        } else if (source.equals(this.fTextPaperHeight)) {
            this.onPaperSizeChanged();
        } else if (source.equals(this.fPaperPosLeft) || source.equals(this.fPaperPosTop) || source.equals(this.fPaperPosWidth) || source.equals(this.fPaperPosHeight)) {
            this.onPaperPositionChanged();
        }

    }

    /**
     * Tests the source in a fixed order: the combo, then any unit button, then any orientation
     * button, then the mode buttons, and last the four placement buttons. A source matching none
     * of them does nothing.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source.equals(this.fComboPaperType)) {
            this.onPaperTypeChanged();
        } else if (!source.equals(this.fRadBtnIn) && !source.equals(this.fRadBtnCm) && !source.equals(this.fRadBtnPts)) {
            if (!source.equals(this.fRadBtnPortrait) && !source.equals(this.fRadBtnLandscape) && !source.equals(this.fRadBtnRotated)) {
                if (source.equals(this.fRadBtnModeAuto) || source.equals(this.fRadBtnModeManual)) {
                    this.onPaperPositionModeChanged();
                } else if (source.equals(this.fBtnCenter)) {
                    this.onPositionCenter();
                } else if (source.equals(this.fBtnFillPage)) {
                    this.onPositionFillPage();
                } else if (source.equals(this.fBtnAspectRatio)) {
                    this.onPositionAspectRatio();
                } else if (source.equals(this.fBtnDefaultSize)) {
                    this.onPositionDefault();
                }
            } else {
                this.onOrientationChanged();
            }
        } else {
            this.onUnitsChanged();
        }

    }

    /**
     * Ignores events whose source is not fPrintSettings, and ignores unknown property names. The
     * casts assume PaperType and PaperUnits arrive as strings and PaperSize and PaperPosition as
     * double arrays, while orientation and mode go through toString.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        Object newValue = event.getNewValue();
        if (event.getSource() != this.fPrintSettings) {
        } else if (propertyName.equals("PaperType")) {
            // The raw paper type is passed through convertMatlabPaperType before display, reusing
            // propertyName to hold the result.
            propertyName = PrintExportSettings.convertMatlabPaperType((String)newValue);
            this.setPaperType(propertyName);
        } else if (propertyName.equals("PaperSize")) {
            this.setPaperSize((double[])newValue);
        } else if (propertyName.equals("PaperUnits")) {
            this.setUnits((String)newValue);
        } else if (propertyName.equals("PaperOrientation")) {
            this.setOrientation(newValue.toString());
        } else if (propertyName.equals("PaperPositionMode")) {
            this.setPaperPositionMode(newValue.toString());
        } else if (propertyName.equals("PaperPosition")) {
            this.setPaperPosition((double[])newValue);
        }

    }

    /**
     * Pushes the chosen type with this panel as the source. Picking a named type drops the
     * "<custom>" entry, so it comes back only when setPaperType receives "<custom>" again.
     */
    private void onPaperTypeChanged() {
        String paperType = (String)this.fComboPaperType.getSelectedItem();
        this.fPrintSettings.setPaperType(this, paperType);
        if (!"<custom>".equals(paperType)) {
            this.fComboPaperType.removeItem("<custom>");
        }
    }

    /**
     * Both spinners are read on every change so the settings always receive a full pair; e.g.
     * editing width to 8.5 while height shows 11 sends {8.5, 11}.
     */
    private void onPaperSizeChanged() {
        double[] size = new double[2];
        size[0] = ((Number)this.fTextPaperWidth.getValue()).doubleValue();
        size[1] = ((Number)this.fTextPaperHeight.getValue()).doubleValue();
        this.fPrintSettings.setPaperSize(this, size);
    }

    /**
     * Starts from MATLAB_PAPER_UNITS[0], which is also what is sent when fRadBtnIn is the selected
     * button.
     */
    private void onUnitsChanged() {
        String units = PrintExportSettings.MATLAB_PAPER_UNITS[0];
        if (this.fRadBtnCm.isSelected()) {
            units = PrintExportSettings.MATLAB_PAPER_UNITS[1];
        } else if (this.fRadBtnPts.isSelected()) {
            units = PrintExportSettings.MATLAB_PAPER_UNITS[2];
        }

        this.fPrintSettings.setUnits(this, units);
    }

    /**
     * setSelectedItem fires an action event, so the listener is removed first and re-added at the
     * end to keep onPaperTypeChanged from pushing the value back. "<custom>" is appended only when
     * the last item is not already "<custom>"; since it is only ever added at the end, at most one
     * copy exists.
     */
    private void setPaperType(String paperType) {
        this.fComboPaperType.removeActionListener(this);
        if (paperType.equals("<custom>")) {
            int itemCount = this.fComboPaperType.getItemCount();
            if (!this.fComboPaperType.getItemAt(itemCount - 1).equals("<custom>")) {
                this.fComboPaperType.addItem("<custom>");
            }
        } else {
            this.fComboPaperType.removeItem("<custom>");
        }

        this.fComboPaperType.setSelectedItem(paperType);
        this.fComboPaperType.addActionListener(this);
    }

    /**
     * Element 0 of size feeds the width spinner and element 1 the height spinner.
     */
    private void setPaperSize(double[] size) {
        // Listeners are detached so that updating the spinners does not write back to the settings.
        this.fTextPaperWidth.removeChangeListener(this);
        this.fTextPaperHeight.removeChangeListener(this);
        this.fTextPaperWidth.setValue(new Double(size[0]));
        this.fTextPaperHeight.setValue(new Double(size[1]));
        this.fTextPaperWidth.addChangeListener(this);
        this.fTextPaperHeight.addChangeListener(this);
    }

    /**
     * Selects the matching unit button with action listeners detached, so the selection cannot
     * loop back into onUnitsChanged. Any string other than the first two MATLAB_PAPER_UNITS
     * entries selects fRadBtnPts.
     */
    private void setUnits(String units) {
        this.fRadBtnIn.removeActionListener(this);
        this.fRadBtnCm.removeActionListener(this);
        this.fRadBtnPts.removeActionListener(this);
        if (units.equals(PrintExportSettings.MATLAB_PAPER_UNITS[0])) {
            this.fRadBtnIn.setSelected(true);
        } else if (units.equals(PrintExportSettings.MATLAB_PAPER_UNITS[1])) {
            this.fRadBtnCm.setSelected(true);
        } else {
            this.fRadBtnPts.setSelected(true);
        }

        this.fRadBtnIn.addActionListener(this);
        this.fRadBtnCm.addActionListener(this);
        this.fRadBtnPts.addActionListener(this);
    }

    /**
     * Converts 0.25 from the units with index 0 into the settings' current units. The second
     * coordinate is passed as 0 and only element 0 of the converted result is returned.
     */
    private double getDefaultMargin() {
        int unitsIndex = UnitPos.unitsToInt(this.fPrintSettings.getUnits());
        double margin = this.fPrintSettings.convertUnits(0.25D, 0.0D, 0, unitsIndex)[0];
        return margin;
    }

    /**
     * Starts from MATLAB_PAPER_ORIENTATION_TYPES[0], which is sent when neither landscape nor
     * rotated is selected.
     */
    private void onOrientationChanged() {
        String orientation = PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[0];
        if (this.fRadBtnLandscape.isSelected()) {
            orientation = PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[1];
        } else if (this.fRadBtnRotated.isSelected()) {
            orientation = PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[2];
        }

        this.fPrintSettings.setPaperOrientation(this, orientation);
    }

    /**
     * Selects the matching button with action listeners detached so onOrientationChanged is not
     * re-entered. Any string matching neither entry 0 nor entry 1 selects fRadBtnRotated.
     */
    private void setOrientation(String orientation) {
        this.fRadBtnPortrait.removeActionListener(this);
        this.fRadBtnLandscape.removeActionListener(this);
        this.fRadBtnRotated.removeActionListener(this);
        if (orientation.equals(PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[0])) {
            this.fRadBtnPortrait.setSelected(true);
        } else if (orientation.equals(PrintExportSettings.MATLAB_PAPER_ORIENTATION_TYPES[1])) {
            this.fRadBtnLandscape.setSelected(true);
        } else {
            this.fRadBtnRotated.setSelected(true);
        }

        this.fRadBtnPortrait.addActionListener(this);
        this.fRadBtnLandscape.addActionListener(this);
        this.fRadBtnRotated.addActionListener(this);
    }

    /**
     * Keeps width and height and recomputes left and top so the box sits in the middle of the
     * paper. For example, paper 8.5 x 11 with width 6 and height 4 gives left 0.5*(8.5-6)=1.25 and
     * top 0.5*(11-4)=3.5. A box larger than the paper gives negative offsets.
     */
    private void onPositionCenter() {
        double[] paperSize = this.fPrintSettings.getPaperSize();
        double[] paperPosition = this.fPrintSettings.getPaperPosition();
        paperPosition[0] = 0.5D * (paperSize[0] - paperPosition[2]);
        paperPosition[1] = 0.5D * (paperSize[1] - paperPosition[3]);
        // The source argument is null here, as in the other placement buttons, whereas
        // onPaperPositionChanged passes this.
        this.fPrintSettings.setPaperPosition(null, paperPosition);
    }

    /**
     * Fills the paper less a default margin on every side; e.g. paper 8.5 x 11 with margin 0.25
     * gives {0.25, 0.25, 8.0, 10.5}. The margin is converted into the current units first, so the
     * same rule applies in any units.
     */
    private void onPositionFillPage() {
        double[] paperSize = this.fPrintSettings.getPaperSize();
        double margin = this.getDefaultMargin();
        double[] position = new double[]{margin, margin, paperSize[0] - 2.0D * margin, paperSize[1] - 2.0D * margin};
        this.fPrintSettings.setPaperPosition(null, position);
    }

    /**
     * Shrinks one side of the current box so its width/height ratio matches the figure's, keeping
     * left and top. A box relatively too tall loses height; otherwise it loses width. For example,
     * box 6 x 4 (ratio 1.5) and figure 4 x 3 (ratio about 1.333) keeps height 4 and sets width 4 *
     * 1.333 = 5.33. Only the side in excess changes, so the new box fits inside the old one.
     */
    private void onPositionAspectRatio() {
        double[] paperPosition = this.fPrintSettings.getPaperPosition();
        double[] figSize = this.fPrintSettings.getFigSize();
        double positionRatio = paperPosition[2] / paperPosition[3];
        double figRatio = figSize[0] / figSize[1];
        if (positionRatio < figRatio) {
            paperPosition[3] = paperPosition[2] / figRatio;
        } else {
            paperPosition[2] = paperPosition[3] * figRatio;
        }

        this.fPrintSettings.setPaperPosition(null, paperPosition);
    }

    /**
     * Resets placement to the fixed position {0.25, 2.5, 8.0, 6.0}. It is given in the units with
     * index 0 and converted into the current units before storing.
     */
    private void onPositionDefault() {
        int unitsIndex = UnitPos.unitsToInt(this.fPrintSettings.getUnits());
        double[] position = this.fPrintSettings.convertUnits(0.25D, 2.5D, 8.0D, 6.0D, 0, unitsIndex);
        this.fPrintSettings.setPaperPosition(null, position);
    }

    /**
     * Only the manual button is tested, so any other state counts as auto. The mode is stored with
     * this panel as the source and then applied locally, so the manual controls are enabled or
     * disabled at once without depending on a property change coming back.
     */
    private void onPaperPositionModeChanged() {
        String mode = this.fRadBtnModeManual.isSelected() ? "manual" : "auto";
        this.fPrintSettings.setPaperPositionMode(this, mode);
        this.setPaperPositionMode(mode);
    }

    /**
     * Reads all four spinners each time, so a single edited field still sends a complete position
     * in the order left, top, width, height.
     */
    private void onPaperPositionChanged() {
        double[] position = new double[4];
        position[0] = ((Number)this.fPaperPosLeft.getValue()).doubleValue();
        position[1] = ((Number)this.fPaperPosTop.getValue()).doubleValue();
        position[2] = ((Number)this.fPaperPosWidth.getValue()).doubleValue();
        position[3] = ((Number)this.fPaperPosHeight.getValue()).doubleValue();
        this.fPrintSettings.setPaperPosition(this, position);
    }

    /**
     * Any mode other than "manual" is treated as auto: the auto button is selected and the four
     * spinners and four buttons are disabled.
     */
    private void setPaperPositionMode(String mode) {
        if (mode.equals("manual")) {
            this.fRadBtnModeManual.setSelected(true);
            this.fPaperPosTop.setEnabled(true);
            this.fPaperPosLeft.setEnabled(true);
            this.fPaperPosWidth.setEnabled(true);
            this.fPaperPosHeight.setEnabled(true);
            this.fBtnCenter.setEnabled(true);
            this.fBtnFillPage.setEnabled(true);
            this.fBtnAspectRatio.setEnabled(true);
            this.fBtnDefaultSize.setEnabled(true);
        } else {
            this.fRadBtnModeAuto.setSelected(true);
            this.fPaperPosTop.setEnabled(false);
            this.fPaperPosLeft.setEnabled(false);
            this.fPaperPosWidth.setEnabled(false);
            this.fPaperPosHeight.setEnabled(false);
            this.fBtnCenter.setEnabled(false);
            this.fBtnFillPage.setEnabled(false);
            this.fBtnAspectRatio.setEnabled(false);
            this.fBtnDefaultSize.setEnabled(false);
        }

    }

    /**
     * Writes the four elements into the spinners (0 left, 1 top, 2 width, 3 height) with change
     * listeners detached, so setValue does not call onPaperPositionChanged and push the same
     * values back. The listeners are added at the end in any case. Because createUI attaches none
     * to these spinners, user edits to placement reach the settings only after the first
     * PaperPosition update.
     */
    private void setPaperPosition(double[] position) {
        this.fPaperPosLeft.removeChangeListener(this);
        this.fPaperPosTop.removeChangeListener(this);
        this.fPaperPosWidth.removeChangeListener(this);
        this.fPaperPosHeight.removeChangeListener(this);
        this.fPaperPosLeft.setValue(new Double(position[0]));
        this.fPaperPosTop.setValue(new Double(position[1]));
        this.fPaperPosWidth.setValue(new Double(position[2]));
        this.fPaperPosHeight.setValue(new Double(position[3]));
        this.fPaperPosLeft.addChangeListener(this);
        this.fPaperPosTop.addChangeListener(this);
        this.fPaperPosWidth.addChangeListener(this);
        this.fPaperPosHeight.addChangeListener(this);
    }
}

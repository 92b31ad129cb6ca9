/*
 * Builds the Size tab of the page setup panel and keeps its controls and a shared
 * PagePrintSettings in step in both directions. User edits arrive through stateChanged (the four
 * position spinners) and actionPerformed (mode radio buttons, units combo and four preset
 * buttons), and each handler writes a new mode, position or units value into the settings. Values
 * reported by the settings come back through propertyChange, which updates the controls with this
 * object's own listeners detached, so the update is not sent back as a fresh edit. Positions are
 * four-element arrays ordered like the spinners: left, top, width, height.
 */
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

public class PSTabSize extends MJPanel implements ChangeListener, ActionListener, PropertyChangeListener
{
    /**
     * Shared model written by every handler below; it is also the only source whose property
     * events propertyChange acts on.
     */
    private PagePrintSettings fPrintSettings;

    // Components
    private MJRadioButton fRadBtnModeAuto;
    private MJRadioButton fRadBtnModeManual;
    /**
     * Position spinners; their array indices are left 0, top 1, width 2, height 3.
     */
    private MJSpinner fFigLeft;
    private MJSpinner fFigTop;
    private MJSpinner fFigWidth;
    private MJSpinner fFigHeight;
    /**
     * Lists the UnitPos.UNITS entries; its selection is sent to the settings as the units string.
     */
    private MJComboBox fComboUnits;

    /**
     * Preset buttons, each computing a whole new position from the paper size, the figure size or
     * a fixed default.
     */
    private MJButton fBtnCenter;
    private MJButton fBtnFillPage;
    private MJButton fBtnAspectRatio;
    private MJButton fBtnDefaultSize;

    /**
     * Registers with the settings before building the controls; the controls show settings values
     * only once propertyChange receives them.
     */
    public PSTabSize(PagePrintSettings printSettings)
    {
        fPrintSettings = printSettings;
        fPrintSettings.addPropertyChangeListener(this);
        createUI();
    }

    private void createUI()
    {
        GridBagConstraints constraints;

        this.setLayout(new BorderLayout());
        MJPanel mainPanel = new MJPanel();
        this.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new GridBagLayout());

        // Group Box--Mode
        MJPanel groupBox = new MJPanel();
        groupBox.setBorder(new TitledBorder(PageSetupDialog.sResHandle.getString("groupbox.mode")));
        // Row 0 of the main grid, filled horizontally with no vertical weight, so it keeps its
        // preferred height.
        mainPanel.add(groupBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.HORIZONTAL,
                                                       new Insets(18, 6, 6, 6), 0, 0));

        groupBox.setLayout(new MGridLayout(2, 1));
        fRadBtnModeAuto = new MJRadioButton(PageSetupDialog.sResHandle.getString("button.usescreensize"));
        fRadBtnModeManual = new MJRadioButton(PageSetupDialog.sResHandle.getString("button.usemanualsize"));
        groupBox.add(fRadBtnModeAuto);
        groupBox.add(fRadBtnModeManual);

        // The group keeps at most one of the two mode buttons selected; nothing here selects
        // either one at start.
        ButtonGroup group = new ButtonGroup();
        group.add(fRadBtnModeAuto);
        group.add(fRadBtnModeManual);
        fRadBtnModeAuto.addActionListener(this);
        fRadBtnModeManual.addActionListener(this);

        // Group Box--Manual Size
        groupBox = new MJPanel();
        groupBox.setLayout(new BorderLayout());
        groupBox.setBorder(new TitledBorder(PageSetupDialog.sResHandle.getString("groupbox.manualsize")));
        mainPanel.add(groupBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.HORIZONTAL,
                                                       new Insets(6, 6, 6, 6), 0, 0));
        MJPanel groupBoxCenter = new MJPanel();
        groupBoxCenter.setLayout(new GridBagLayout());
        MJPanel groupBoxEast = new MJPanel();
        // Stacks the preset buttons vertically to the right of the spinner grid.
        groupBoxEast.setLayout(new com.mathworks.page.utils.VertFlowLayout());
        groupBox.add(groupBoxCenter, BorderLayout.CENTER);
        groupBox.add(groupBoxEast, BorderLayout.EAST);

        // Spinners
        MJLabel label;
        label = new MJLabel(PageSetupDialog.sResHandle.getString("spin.FigLeft"));
        MJLabel labelFigLeft = label;
        label = new MJLabel(PageSetupDialog.sResHandle.getString("spin.FigTop"));
        MJLabel labelFigTop = label;
        label = new MJLabel(PageSetupDialog.sResHandle.getString("spin.FigWidth"));
        MJLabel labelFigWidth = label;
        label = new MJLabel(PageSetupDialog.sResHandle.getString("spin.FigHeight"));
        MJLabel labelFigHeight = label;
        label= new MJLabel(PageSetupDialog.sResHandle.getString("label.units"));
        MJLabel labelUnits = label;

        // Each spinner starts at 0.0 and steps by 0.01, with the int range as its bounds.
        fFigLeft = new MJSpinner(new SpinnerNumberModel(0.0,
                                                Integer.MIN_VALUE, Integer.MAX_VALUE, 0.01));
        fFigTop = new MJSpinner(new SpinnerNumberModel(0.0,
                                                Integer.MIN_VALUE, Integer.MAX_VALUE, 0.01));
        fFigWidth = new MJSpinner(new SpinnerNumberModel(0.0,
                                                Integer.MIN_VALUE, Integer.MAX_VALUE, 0.01));
        fFigHeight = new MJSpinner(new SpinnerNumberModel(0.0,
                                                Integer.MIN_VALUE, Integer.MAX_VALUE, 0.01));
        // Shows at least one integer digit and exactly two decimals, e.g. 3.5 as 3.50 and 0.5 as
        // 0.50.
        fFigLeft.setEditor(new JSpinner.NumberEditor(fFigLeft, "###0.00"));
        fFigTop.setEditor(new JSpinner.NumberEditor(fFigTop, "###0.00"));
        fFigWidth.setEditor(new JSpinner.NumberEditor(fFigWidth, "###0.00"));
        fFigHeight.setEditor(new JSpinner.NumberEditor(fFigHeight, "###0.00"));

        MJComboBox combo = new MJComboBox();
        // One combo entry per UnitPos.UNITS element, in array order.
        for (int i=0; i<UnitPos.UNITS.length; i++)
        {
            combo.addItem(UnitPos.UNITS[i]);
        }
        // Selected before the action listener is attached below, so this initial choice never
        // reaches onUnitsChanged or the settings.
        combo.setSelectedItem(UnitPos.unitsToString(0));
        fComboUnits = combo;

        fFigLeft.addChangeListener(this);
        fFigTop.addChangeListener(this);
        fFigWidth.addChangeListener(this);
        fFigHeight.addChangeListener(this);
        fComboUnits.addActionListener(this);

        // One constraints object is reused: labels fill column 0 with no horizontal weight, then
        // the same rows of column 1 get weightx 1.0, so the spinners and combo take all extra
        // width.
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(3, 3, 3, 3);

        constraints.gridx = 0;
        constraints.gridy = 0;
        groupBoxCenter.add(labelFigLeft, constraints);
        constraints.gridy ++;
        groupBoxCenter.add(labelFigTop, constraints);
        constraints.gridy ++;
        groupBoxCenter.add(labelFigWidth, constraints);
        constraints.gridy ++;
        groupBoxCenter.add(labelFigHeight, constraints);
        constraints.gridy ++;
        groupBoxCenter.add(labelUnits, constraints);

        constraints.gridx = 1;
        constraints.weightx = 1.0;
        constraints.gridy = 0;
        groupBoxCenter.add(fFigLeft, constraints);
        constraints.gridy ++;
        groupBoxCenter.add(fFigTop, constraints);
        constraints.gridy ++;
        groupBoxCenter.add(fFigWidth, constraints);
        constraints.gridy ++;
        groupBoxCenter.add(fFigHeight, constraints);
        constraints.gridy ++;
        groupBoxCenter.add(fComboUnits, constraints);

        // Buttons
        MJButton button;
        button = new MJButton(PageSetupDialog.sResHandle.getString("button.fDefaultSize"));
        fBtnDefaultSize = button;
        button = new MJButton(PageSetupDialog.sResHandle.getString("button.fFillPage"));
        fBtnFillPage = button;
        button = new MJButton(PageSetupDialog.sResHandle.getString("button.fAspectRatio"));
        fBtnAspectRatio = button;
        button = new MJButton(PageSetupDialog.sResHandle.getString("button.fCenter"));
        fBtnCenter = button;

        // All four buttons take the aspect-ratio button's preferred height with a fixed width of
        // 110.
        Dimension dim = fBtnAspectRatio.getPreferredSize();
        dim.width=110;
        fBtnDefaultSize.setPreferredSize(dim);
        fBtnFillPage.setPreferredSize(dim);
        fBtnAspectRatio.setPreferredSize(dim);
        fBtnCenter.setPreferredSize(dim);
        fBtnDefaultSize.addActionListener(this);
        fBtnFillPage.addActionListener(this);
        fBtnAspectRatio.addActionListener(this);
        fBtnCenter.addActionListener(this);
        groupBoxEast.add(fBtnDefaultSize);
        groupBoxEast.add(fBtnFillPage);
        groupBoxEast.add(fBtnAspectRatio);
        groupBoxEast.add(fBtnCenter);

        // Empty Panel to consume all excess space, and force the other panels to the top
        MJPanel panel = new MJPanel();
        // Row 2 takes all remaining space (weights 1.0, fill BOTH), which holds the two group
        // boxes at the top.
        mainPanel.add(panel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(0, 0, 0, 0), 0, 0));

        // Fixed component names, readable through getName.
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

    /**
     * Any spinner change sends all four spinner values, not only the changed one, through
     * onFigPositionChanged.
     */
    public void stateChanged(ChangeEvent e)
    {
        Object source = e.getSource();

        if (source.equals(fFigLeft)
            || source.equals(fFigTop)
            || source.equals(fFigWidth)
            || source.equals(fFigHeight))
        {
            onFigPositionChanged();
        }
    }

    /**
     * Dispatches on the event source; events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source.equals(fComboUnits))
        {
            onUnitsChanged();
        }
        else if (source.equals(fRadBtnModeAuto)
                 || source.equals(fRadBtnModeManual))
        {
            onFigPositionModeChanged();
        }
        else if (source.equals(fBtnCenter))
        {
            onPositionCenter();
        }
        else if (source.equals(fBtnFillPage))
        {
            onPositionFillPage();
        }
        else if (source.equals(fBtnAspectRatio))
        {
            onPositionAspectRatio();
        }
        else if (source.equals(fBtnDefaultSize))
        {
            onPositionDefault();
        }
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        String property = e.getPropertyName();
        Object newValue = e.getNewValue();
        Object source = e.getSource();
        // Events from any other bean are ignored, even if this listener is registered there too.
        if (source != fPrintSettings)
        {
            return;
        }

        // Property names must match exactly; other names are ignored. PaperPositionMode needs a
        // non-null value, PaperPosition a double array of at least four entries and PaperUnits a
        // String.
        if (property.equals("PaperPositionMode"))
        {
            setFigPositionMode(newValue.toString());
        }
        else if (property.equals("PaperPosition"))
        {
            setFigPosition((double[]) newValue);
        }
        else if (property.equals("PaperUnits"))
        {
            setUnits((String) newValue);
        }
    }

    /**
     * Returns a default margin as 1/4 of an inch, converted into user units
     */
    private double getDefaultMargin()
    {
        // Converts 0.25 from unit code 0 into the settings' current unit code; convertUnits
        // returns an array and only element 0 is used.
        int units = UnitPos.unitsToInt(fPrintSettings.getUnits());
        double margin = fPrintSettings.convertUnits(0.25, 0.0, 0, units)[0];
        return margin;
    }

    //=======================================================
    // Handle Events
    //=======================================================
    private void onPositionCenter()
    {
        double[] paperSize = fPrintSettings.getPaperSize();  // 0=width, 1=height
        double[] figPos = fPrintSettings.getFigPosition();
        // Offsets are half the leftover space, e.g. paper 8.5 x 11 and a 6 x 4 figure give left
        // 1.25 and top 3.5; a figure larger than the paper gets a negative offset. Width and
        // height are kept.
        figPos[0] = 0.5*(paperSize[0]-figPos[2]);
        figPos[1] = 0.5*(paperSize[1]-figPos[3]);

        // The source argument is null here, while edits from the spinners pass this.
        fPrintSettings.setFigPosition(null, figPos);
    }

    private void onPositionFillPage()
    {
        double[] paperSize = fPrintSettings.getPaperSize();  // 0=width, 1=height
        double margin = getDefaultMargin();

        // Insets by the margin on every side, e.g. paper 8.5 x 11 with margin 0.25 gives {0.25,
        // 0.25, 8.0, 10.5}; the old position is discarded.
        double[] figPos = {margin, margin, paperSize[0]-2.0*margin, paperSize[1]-2.0*margin};
        fPrintSettings.setFigPosition(null, figPos);
    }

    // Only adjust one dimension
    private void onPositionAspectRatio()
    {
        double[] figPos = fPrintSettings.getFigPosition();
        double[] figSize = fPrintSettings.getFigSize();

        // Compares width/height of the position with that of the figure size; the branch chosen
        // below only ever shrinks one side, never enlarges it.
        double figPosRatio = figPos[2]/figPos[3];
        double figSizeRatio = figSize[0]/figSize[1];

        // E.g. a 4 x 6 position (0.67) against a 4 x 4 figure (1.0) takes this branch and sets
        // height to 4/1 = 4; an 8 x 6 position (1.33) takes the else branch and sets width to 6 x
        // 1 = 6.
        if (figPosRatio<figSizeRatio)
        {
            // Position is too tall and thin--use width
            figPos[3] = figPos[2]/figSizeRatio;
        }
        else
        {
            // Position is too wide and short--use height
            figPos[2] = figPos[3]*figSizeRatio;
        }
        fPrintSettings.setFigPosition(null, figPos);
    }

    private void onPositionDefault()
    {
        int units = UnitPos.unitsToInt(fPrintSettings.getUnits());
        // Converts the fixed rectangle {0.25, 2.5, 8.0, 6.0} from unit code 0 into the current
        // units and uses the result as the whole new position.
        double[] defaultSize = fPrintSettings.convertUnits(0.25, 2.5, 8.0, 6.0, 0, units);

        fPrintSettings.setFigPosition(null, defaultSize);
    }

    // Radio Button
    private void onFigPositionModeChanged()
    {
        // Only the manual button is read, so anything but a selected manual button counts as auto.
        String newValue = (fRadBtnModeManual.isSelected()) ? "manual" : "auto";
        fPrintSettings.setFigPositionMode(this, newValue);
        // Updates the controls directly instead of waiting for a property event; if propertyChange
        // later repeats it, the same states are simply set again.
        setFigPositionMode(newValue);
    }

    // One of the spinners
    private void onFigPositionChanged()
    {
        // A new array is built from all four spinners each time; Number covers whatever numeric
        // type the model holds.
        double[] figPos = new double[4];
        figPos[0] = ((Number) fFigLeft.getValue()).doubleValue();
        figPos[1] = ((Number) fFigTop.getValue()).doubleValue();
        figPos[2] = ((Number) fFigWidth.getValue()).doubleValue();
        figPos[3] = ((Number) fFigHeight.getValue()).doubleValue();
        fPrintSettings.setFigPosition(this, figPos);
    }

    private void onUnitsChanged()
    {
        // The item is one of the UnitPos.UNITS entries added in createUI, cast to String.
        String units = (String) fComboUnits.getSelectedItem();

        // Fire set command targeted at all listeners of properties
        fPrintSettings.setUnits(this, units);
    }

    //=======================================================
    // Set Controls
    //=======================================================
    private void setFigPositionMode(String mode)
    {
        // Exact match on manual; any other mode, including auto, selects the auto button and
        // disables all nine manual controls.
        if (mode.equals("manual"))
        {
            fRadBtnModeManual.setSelected(true);
            // Enable spinners, buttons and units
            fFigTop.setEnabled(true);
            fFigLeft.setEnabled(true);
            fFigWidth.setEnabled(true);
            fFigHeight.setEnabled(true);
            fBtnCenter.setEnabled(true);
            fBtnFillPage.setEnabled(true);
            fBtnAspectRatio.setEnabled(true);
            fBtnDefaultSize.setEnabled(true);
            fComboUnits.setEnabled(true);
        }
        else
        {
            fRadBtnModeAuto.setSelected(true);
            // Disable spinners, buttons and units
            fFigTop.setEnabled(false);
            fFigLeft.setEnabled(false);
            fFigWidth.setEnabled(false);
            fFigHeight.setEnabled(false);
            fBtnCenter.setEnabled(false);
            fBtnFillPage.setEnabled(false);
            fBtnAspectRatio.setEnabled(false);
            fBtnDefaultSize.setEnabled(false);
            fComboUnits.setEnabled(false);
        }
    }

    /**
     * Writes a position reported by the settings into the spinners. Each setValue fires a
     * ChangeEvent, and with this listener detached those events skip stateChanged, which would
     * otherwise send half-updated values back to the settings one spinner at a time.
     */
    private void setFigPosition(double[] figPos)
    {
        // Disconnect listeners
        fFigLeft.removeChangeListener(this);
        fFigTop.removeChangeListener(this);
        fFigWidth.removeChangeListener(this);
        fFigHeight.removeChangeListener(this);

        // Reads indices 0 to 3 only; each value is boxed as a Double for the spinner model.
        fFigLeft.setValue(new Double(figPos[0]));
        fFigTop.setValue(new Double(figPos[1]));
        fFigWidth.setValue(new Double(figPos[2]));
        fFigHeight.setValue(new Double(figPos[3]));

        // Reconnect listeners
        fFigLeft.addChangeListener(this);
        fFigTop.addChangeListener(this);
        fFigWidth.addChangeListener(this);
        fFigHeight.addChangeListener(this);
    }

    private void setUnits(String units)
    {
        // Disconnect changed events
        fComboUnits.removeActionListener(this);
        // setSelectedItem fires an ActionEvent when the selection changes, so detaching first
        // keeps onUnitsChanged from echoing the reported units back; a value not in the list
        // leaves the selection as it was.
        fComboUnits.setSelectedItem(units);
        // Reconnect changed events
        fComboUnits.addActionListener(this);
    }
}

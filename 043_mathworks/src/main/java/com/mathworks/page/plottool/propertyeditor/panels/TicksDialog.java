/*
 * Edits the tick locations, tick labels and minor-tick switch of the x, y and z axes of one MATLAB
 * axes handle in a modal dialog with one tab per axis; the handle used is the first of those given
 * to setObjects. launch builds the dialog on first use, picks a tab and calls update. update reads
 * the axes properties through MATLAB get calls queued with whenMatlabReady, then hands one
 * TickDataStruct per axis to the panels on the Swing event thread. Each AxisTickPanel and its
 * TickTableModel share that struct and change it in place as the user edits cells or picks radio
 * buttons. commit, run by OK and Apply, finishes any open cell edit, copies the three structs and
 * writes them back with MATLAB set calls. setObjects must be called before launch, update or
 * commit, because each of them reaches the stored handle array.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 *  A small dialog that operates on the passed in array of axes objects
 *  and sets their ticks.
 *  The available ticks properties are set here as follows:
 *  X|Y|ZTickMode = 'auto' | {'manual'}
 *  X|Y|ZTick
 *  X|Y|ZTickLabelMode = 'auto' | {'manual'}
 *  X|Y|ZTickLabel
 *
 */
public class TicksDialog extends MJPanel {

    // maintain array of handles in fAxesObjects
    private Object[] fAxesObjects;
    /**
     * Pixel width of the locations column; createHeaderPanel sizes its first label to this minus 5
     * so the header text sits over that column.
     */
    private static int FIRST_COL_WIDTH = 150;

    /**
     * Holds the three AxisTickPanel tabs in x, y, z order; launch brings one of them to the front
     * with setSelectedComponent.
     */
    private MJTabbedPane fTabbedPane = null;
    /**
     * Built lazily by the first launch and reused afterwards; the Enter key handler in the table
     * clicks this dialog's default button, so it must exist before a cell is edited.
     */
    private MJDialog fDialog = null;
    /**
     * Created in createBtnPanel during construction, which is why launch can install it as the
     * dialog's default button.
     */
    private JButton fOKBtn;
    private AxisTickPanel xAxisPanel;
    private AxisTickPanel yAxisPanel;
    private AxisTickPanel zAxisPanel;
    /**
     * Index 0 is x, 1 is y and 2 is z. update replaces the whole array on the event thread with
     * the same struct objects it gives to the panels, so table edits change these entries directly
     * and commit copies them from here.
     */
    private TickDataStruct[] fTickData = {new TickDataStruct(), new TickDataStruct(), new TickDataStruct()};

    /** Create this class for internal use.
     *  Call setObjects() to set the list of axes handles before launching.
     */
    public TicksDialog() {
        this.setName("TicksDialog");

        // Each panel gets the localized axis name; it becomes the prefix of the panel's component
        // names and is used to build an "axis." resource key inside the panel.
        xAxisPanel = new AxisTickPanel(PropertyEditorResources.getBundle().getString("axis.X"));
        yAxisPanel = new AxisTickPanel(PropertyEditorResources.getBundle().getString("axis.Y"));
        zAxisPanel = new AxisTickPanel(PropertyEditorResources.getBundle().getString("axis.Z"));

        // tabs
        fTabbedPane = new MJTabbedPane();
        // Tab titles fill the "label.axis" pattern with the localized axis name.
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"),
                                                PropertyEditorResources.getBundle().getString("axis.X")), xAxisPanel);
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"),
                                                PropertyEditorResources.getBundle().getString("axis.Y")), yAxisPanel);
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"),
                                                PropertyEditorResources.getBundle().getString("axis.Z")), zAxisPanel);

        // okay, cancel, ...
        MJPanel btnPanel = createBtnPanel();

        setLayout(new BorderLayout());
        // The empty borders give a 10 pixel margin around the tabs and around the button row below
        // them.
        fTabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        add(fTabbedPane, BorderLayout.CENTER);
        add(btnPanel, BorderLayout.SOUTH);
    }

    /** @param objects Object[] of axes handles */
    public void setObjects(Object objects) {
        // The argument must really be an Object[]; any other type throws ClassCastException here.
        // update and commit read only element 0.
        fAxesObjects = (Object[]) objects;
    }

    /** launch for XAxis | YAxis | ZAxis */
    public void launch(String axisName) {
        // The dialog has no owner frame and is modal. It is built only once, so this panel is
        // added to its content pane a single time even when launch is called again.
        if (fDialog == null) {
            fDialog = new MJDialog((JFrame) null, true);
            fDialog.setTitle(PropertyEditorResources.getBundle().getString("TicksDialog.title"));

            // enable Escape to close the dialog as a cancel
            fDialog.setCloseOnEscapeEnabled(true);

            // setup the default button
            fDialog.getRootPane().setDefaultButton(fOKBtn);

            fDialog.getContentPane().add(this, BorderLayout.CENTER);
            fDialog.pack();
        }

        // select and raise the x|y|z-axis panel
        AxisTickPanel panel = xAxisPanel;
        // The match is case-sensitive and falls back to the x tab. For example, "YAxis" selects
        // the y tab, while "yAxis" or "" leaves the x tab selected.
        if (axisName.startsWith("X")) {
            panel = xAxisPanel;
        }
        else if (axisName.startsWith("Y")) {

            panel = yAxisPanel;
        }
        else if (axisName.startsWith("Z")) {

            panel = zAxisPanel;
        }
        // Switching tabs here does not reload any data; update below does that for all three axes
        // at once.
        fTabbedPane.setSelectedComponent(panel);

        // update dialog
        update();

        // For a modal dialog this call blocks until OK or Cancel hides it. That is why update is
        // called first: it only queues work, and the panels are refilled while the dialog is up.
        fDialog.show();
    }

    // grab data from matlab to set dialog values
    public void update() {
        // With no handles nothing is read and the panels keep whatever data they showed before; a
        // null array, meaning setObjects was never called, throws here.
        if (fAxesObjects.length == 0)
            return;         // no use...

        // just look at the first object in the array.
        final Object axes = fAxesObjects[0];

        // dialog is modal so there shouldn't be any miscued data
        Matlab.whenMatlabReady(new Runnable() {
            // Runs once MATLAB is ready. It builds all three structs before touching Swing, so a
            // failure for any axis leaves the panels as they were.
            public void run() {
                // Read into fresh structs; the panels take them over on the event thread.
                final TickDataStruct[] fTickData = {new TickDataStruct(), new TickDataStruct(), new TickDataStruct()};
                try {
                    // The index picks the property prefix, so for example iAxis 1 reads "yLim",
                    // "yTickMode", "yTick" and so on.
                    for (int iAxis = 0; iAxis < 3; iAxis++) {
                        String axisStr = "";
                        switch (iAxis) {
                            case 0:
                                axisStr = "x";
                                break;
                            case 1:
                                axisStr = "y";
                                break;
                            case 2:
                                axisStr = "z";
                                break;
                        }
                        // The Lim property comes back as a two-element double array holding the
                        // lower and upper limit.
                        Object axLim = getPropertyValue(axes, axisStr + "Lim");
                        fTickData[iAxis].axesMin = ((double[]) axLim)[0];
                        fTickData[iAxis].axesMax = ((double[]) axLim)[1];

                        Object ticksScale;

                        // get the TickMode
                        Object tickmode = getPropertyValue(axes, axisStr + "TickMode");
                        // Any mode other than "auto" counts as manual.
                        fTickData[iAxis].tickLocationAuto = "auto".equals((String) tickmode);

                        // The ticks are boxed into a Vector of Double because the table model
                        // inserts, removes and replaces entries in that Vector as the user edits.
                        double[] autoTicks = (double[]) getPropertyValue(axes, axisStr + "Tick");
                        fTickData[iAxis].tickLocations = new Vector(autoTicks.length);
                        for (int i = 0; i < autoTicks.length; i++) {
                            fTickData[iAxis].tickLocations.add(new Double(autoTicks[i]));
                        }

                        //
                        //  figure out AutoTicks
                        //
                        if (fTickData[iAxis].tickLocationAuto) {
                            // if auto, these are how the ticks are displayed
                            fTickData[iAxis].autoTickLocations = autoTicks;
                        }
                        else {
                            //
                            //  need to create a set of logical ticks so we can show
                            //  what the ticks would look like if set to auto.
                            //  Behavior is as follows:
                            //      - log scale:  equal space ticks in decades
                            //      - linear scale:  10 ticks, 9 equal divisions
                            //
                            ticksScale = getPropertyValue(axes, axisStr + "Scale");
                            // Sized to the current tick count for the log case; the linear branch
                            // below replaces it with a 10-element array.
                            fTickData[iAxis].autoTickLocations = new double[autoTicks.length];

                            if ("log".equals((String) ticksScale)) {
                                // Log scale spaces the same number of ticks evenly in exponent.
                                // For example, limits 1 and 1000 with 4 ticks give decades 0 and
                                // 3, and the loop fills 10^0, 10^1 and 10^2.
                                double minDecade = Math.log(fTickData[iAxis].axesMin) / Math.log(10.0);
                                double maxDecade = Math.log(fTickData[iAxis].axesMax) / Math.log(10.0);
                                for (int i = 0; i < autoTicks.length - 1; i++) {
                                    fTickData[iAxis].autoTickLocations[i] = Math.pow(10.0,
                                                                                     (minDecade + i * (maxDecade - minDecade)
                                                                                     / (autoTicks.length - 1)));
                                }
                                // The last entry is set separately, to 10^maxDecade, so the top
                                // tick lands on the upper limit (1000 in the example above). The
                                // guard keeps an empty tick list from indexing position -1; with a
                                // single tick the loop does not run and that one entry becomes the
                                // upper limit.
                                if (autoTicks.length > 0)
                                    fTickData[iAxis].autoTickLocations[autoTicks.length - 1] = Math.pow(10.0, maxDecade);
                            }
                            else {
                                // Linear scale uses 9 equal steps between the limits, giving 10
                                // ticks that include both ends. For example, limits 0 and 9 give a
                                // step of 1 and ticks 0, 1, ..., 9.
                                double autoDelta = (fTickData[iAxis].axesMax - fTickData[iAxis].axesMin) / 9.0;
                                fTickData[iAxis].autoTickLocations = new double[10];
                                for (int i = 0; i < fTickData[iAxis].autoTickLocations.length; i++) {
                                    fTickData[iAxis].autoTickLocations[i] = fTickData[iAxis].axesMin + i * autoDelta;
                                }
                            }
                        }

                        // get the template labels
                        Object ticklabelmode = getPropertyValue(axes, axisStr + "TickLabelMode");
                        // As with TickMode, anything other than "auto" means manual labels.
                        fTickData[iAxis].tickLabelAuto = "auto".equals((String) ticklabelmode);

                        // get the TickLabel
                        Object ticklabel = getPropertyValue(axes, axisStr + "TickLabel");
                        // handle ColorBar Y labels specially.
                        if ((ticklabel instanceof String) &&
                                (((String) ticklabel).length() > 0)) {
                            // create a string array from a one column character array matrix
                            String s = (String) ticklabel;
                            // Each character becomes one label. For example, "abc" turns into the
                            // three labels "a", "b" and "c".
                            String[] strings = new String[s.length()];
                            for (int i = 0; i < s.length(); i++) {
                                strings[i] = String.valueOf(s.charAt(i));
                            }
                            ticklabel = strings;
                        }

                        // if auto, build labels from the tick locations; if manual, load the given labels
                        if (fTickData[iAxis].tickLabelAuto) {
                            // Auto labels are rebuilt from the locations with LabelFormatter, not
                            // taken from MATLAB's own strings, so they match what the table would
                            // produce after an edit.
                            fTickData[iAxis].tickLabels = LabelFormatter.createAutoTickLabels(fTickData[iAxis].tickLocations);
                        }
                        else if (!(ticklabel instanceof String[]) ||
                                (ticklabel instanceof String) && "".equals(ticklabel)
                                ) {
                            // Reached when the label value is not a String[], which includes the
                            // empty string left unsplit above. The manual label list then starts
                            // empty, and getValueAt shows each label cell as null.
                            fTickData[iAxis].tickLabels = new Vector(0);   // an empty set
                        }
                        else {
                            // Manual labels are loaded one per element; their count can differ
                            // from the number of locations, and the table model allows for that.
                            String[] labelstrings = (String[]) ticklabel;
                            fTickData[iAxis].tickLabels = new Vector(labelstrings.length);
                            for (int i = 0; i < labelstrings.length; i++)
                                fTickData[iAxis].tickLabels.add(labelstrings[i]);
                        }

                        // minor ticks
                        Object onoffCB = getPropertyValue(axes, axisStr + "MinorTick");
                        // Only the exact value "on" turns the minor-tick check box on.
                        fTickData[iAxis].showMinorTicks = "on".equals((String) onoffCB);
                    }

                    // Swing components must be changed on the event thread. Swapping the field in
                    // the same task as the panel updates means commit always copies the structs
                    // the panels are currently editing.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            TicksDialog.this.fTickData = fTickData;
                            xAxisPanel.update(fTickData[0]);
                            yAxisPanel.update(fTickData[1]);
                            zAxisPanel.update(fTickData[2]);
                            // Lays the tabs out again because the table row counts may have
                            // changed.
                            revalidate();
                        }
                    });
                }
                catch (Exception ex) {
                    // Any failure, such as a property of an unexpected type, ends the loop. The
                    // data read so far is dropped, and no panel is refreshed.
                    ErrorHandler.showJavaException("update() for the ticks dialog", ex);
                }
            }
        });
    }

    // set the ticks data back to mlab
    public void commit() {
        // before commit, stopCellEditing in case editing is still in progress
        xAxisPanel.finishEditing();
        // Stopping each open cell editor first stores any half-typed value into the struct through
        // setValueAt; without this the copies below would miss it.
        yAxisPanel.finishEditing();
        zAxisPanel.finishEditing();

        // Same guard as in update: with no handles nothing is written.
        if (fAxesObjects.length == 0)
            return;

        final Object axes = fAxesObjects[0];
        // The copies are taken now on the event thread, so table edits made before the queued
        // MATLAB task runs do not change what it sends.
        final TickDataStruct[] fTickData = { copyTickData(this.fTickData[0]),
                copyTickData(this.fTickData[1]), copyTickData(this.fTickData[2]) };

        // fTickData is copied when commit is called, so later edits do not change what is sent.
        // Both buttons that call commit return before the values reach the axes.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                try {
                    // Axes are written in x, y, z order, each with its tick mode first, then
                    // labels, then minor ticks; an exception stops the remaining writes.
                    for (int iAxis = 0; iAxis < 3; iAxis++) {
                        String axisStr = "";
                        switch (iAxis) {
                            case 0:
                                axisStr = "x";
                                break;
                            case 1:
                                axisStr = "y";
                                break;
                            case 2:
                                axisStr = "z";
                                break;
                        }

                        //  Ticks:  set tickmode
                        String autoManual = fTickData[iAxis].tickLocationAuto ? "auto" : "manual";

                        //  Ticks:  set list of locations
                        setPropertyValue(axes, axisStr + "TickMode", autoManual);
                        // Locations are sent only in manual mode. In auto mode the table's rows
                        // are not written and MATLAB keeps computing its own ticks.
                        if (autoManual.equals("manual")) {
                            // Every location entry must be a Double, which the Double-typed column
                            // and its editor supply.
                            double[] ticklocs = new double[fTickData[iAxis].tickLocations.size()];
                            for (int i = 0; i < fTickData[iAxis].tickLocations.size(); i++) {
                                ticklocs[i] = ((Double) (fTickData[iAxis].tickLocations.get(i))).doubleValue();
                            }
                            setPropertyValue(axes, axisStr + "Tick", ticklocs);
                        }

                        //  Labels:  set tickmode
                        autoManual = fTickData[iAxis].tickLabelAuto ? "auto" : "manual";
                        // Label mode is written on its own, so auto locations can be combined with
                        // manual labels and the reverse.
                        setPropertyValue(axes, axisStr + "TickLabelMode", autoManual);
                        if (autoManual.equals("manual")) {
                            // The label array has as many entries as the label Vector, which may
                            // differ from the number of locations.
                            String[] ticklabels = new String[fTickData[iAxis].tickLabels.size()];
                            for (int i = 0; i < fTickData[iAxis].tickLabels.size(); i++) {
                                ticklabels[i] = (String) (fTickData[iAxis].tickLabels.get(i));
                            }
                            setPropertyValue(axes, axisStr + "TickLabel", ticklabels);
                        }

                        // commit minor ticks
                        String minorTick = fTickData[iAxis].showMinorTicks ? "on" : "off";
                        // The check box state maps to "on" or "off".
                        setPropertyValue(axes, axisStr + "MinorTick", minorTick);
                    }
                }
                catch (Exception ex) {
                    ErrorHandler.showJavaException("While committing the ticks dialog", ex);
                }
            }
        });
    }

    private Object getPropertyValue(Object handle, String prop) throws Exception {
        // Both callers run this from a whenMatlabReady task; the final argument asks for one
        // return value.
        return Matlab.mtFeval("get", new Object[] { handle, prop }, 1);
    }

    private void setPropertyValue(Object handle, String prop, Object arg) throws Exception {
        // Called like getPropertyValue, but with no return value requested.
        Matlab.mtFeval("set", new Object[] { handle, prop, arg }, 0);
    }

    private TickDataStruct copyTickData(TickDataStruct src) {
        // The Vectors are duplicated because the table model adds, removes and sets elements in
        // the originals. The limits and autoTickLocations keep their defaults, since commit never
        // reads them.
        TickDataStruct copy = new TickDataStruct();
        copy.tickLocationAuto = src.tickLocationAuto;
        copy.tickLocations = src.tickLocations == null ? null : new Vector(src.tickLocations);
        copy.tickLabelAuto = src.tickLabelAuto;
        copy.tickLabels = src.tickLabels == null ? null : new Vector(src.tickLabels);
        copy.showMinorTicks = src.showMinorTicks;
        return copy;
    }

    private MJPanel createBtnPanel() {
        fOKBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.ok"));
        MJButton applyBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.apply"));
        MJButton cancelBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.cancel"));

        // The three buttons share one row at equal size, and the BorderLayout.EAST wrapper pushes
        // them to the right edge.
        MJPanel btnPanel = new MJPanel(new GridLayout(1, 3, 5, 5));
        btnPanel.add(fOKBtn);
        btnPanel.add(applyBtn);
        btnPanel.add(cancelBtn);

        MJPanel tmpPanel = new MJPanel(new BorderLayout());
        tmpPanel.add(btnPanel, BorderLayout.EAST);

        fOKBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // commit only queues the MATLAB writes, so the dialog hides before the axes
                // change.
                commit();
                fDialog.hide();
            }
        });

        applyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Apply writes the current values and leaves the dialog open for more edits.
                commit();
            }
        });

        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // cancel actually cancels editing and then hides.
                xAxisPanel.cancelEditing();
                yAxisPanel.cancelEditing();
                zAxisPanel.cancelEditing();
                fDialog.hide();
            }
        });

        return tmpPanel;
    }

    // --------------------------------------------------------------------
    class AxisTickPanel extends MJPanel {
        /**
         * Prefix for this panel's component names and part of the resource key looked up in the
         * constructor.
         */
        private String fAxis;
        /**
         * Created by createTable, which the constructor calls before it adds any listener that
         * uses the model.
         */
        private TickTableModel fTickTableModel;
        /**
         * The struct last passed to update; it is the same object the table model edits.
         */
        private TickDataStruct fTDS;

        /**
         * The first three buttons form the location group (auto, manual, step by) and the last two
         * the label group. Both share one listener that dispatches on the source.
         */
        private MJRadioButton locAuto = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.auto"));
        private MJRadioButton locManual = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.manual"));
        private MJRadioButton locStep = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.stepby"));
        private MJRadioButton lblAuto = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.auto"));
        private MJRadioButton lblManual = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.manual"));
        private MJTextField stepByTF = new MJTextField();
        private MJCheckBox minorTicksCB = new MJCheckBox(PropertyEditorResources.getBundle().getString("TicksDialog.button.minorticks"));
        private MJTable table;
        /**
         * Text of the last positive step that was applied; a bad entry restores it, or clears the
         * field while it is still null.
         */
        private String fLastValidTickStep = null;
        /**
         * Set while the bad-step error is showing, so a nested call to performStepBy, for example
         * from the field's focus-lost listener, does not open a second error.
         */
        private boolean fTickDialogShowing = false;

        public AxisTickPanel(String axis) {
            super();
            fAxis = axis;
            this.setName(fAxis + "AxisTickPanel");

            // The key is built from the axis string this panel was given.
            String axisLabel = PropertyEditorResources.getBundle().getString("axis." + axis);

            MJLabel tickLabel = new MJLabel(axisLabel + " "
                    + PropertyEditorResources.getBundle().getString("TicksDialog.tickLocations"));

            MJLabel lblLabel = new MJLabel(axisLabel + " "
                    + PropertyEditorResources.getBundle().getString("TicksDialog.tickLabels"));

            // layout
            ButtonGroup grp = new ButtonGroup();
            grp.add(locAuto);
            grp.add(locManual);
            grp.add(locStep);

            ButtonGroup lblGrp = new ButtonGroup();
            lblGrp.add(lblAuto);
            lblGrp.add(lblManual);

            // tick table
            table = createTable();

            stepByTF.setColumns(5);
            stepByTF.setName(fAxis + "StepTextField");

            // listeners
            ActionListener btnListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MJRadioButton btnClicked = (MJRadioButton) e.getSource();

                    if (btnClicked == locAuto) {
                        // Auto rebuilds the rows from the struct's auto locations. The two manual
                        // buttons below only clear a flag and leave the rows as they are.
                        fTickTableModel.setupLocationsAuto();
                    }
                    else if (btnClicked == locManual) {
                        fTickTableModel.setupLocationsManual();
                    }
                    else if (btnClicked == locStep) {
                        // Step-by recomputes the rows from the text field, and does nothing if the
                        // field is empty.
                        performStepBy();
                    }
                    else if (btnClicked == lblAuto) {
                        fTickTableModel.setupLabelsAuto();
                    }
                    else if (btnClicked == lblManual) {
                        fTickTableModel.setupLabelsManual();
                    }
                }
            };

            locAuto.addActionListener(btnListener);
            locManual.addActionListener(btnListener);
            locStep.addActionListener(btnListener);
            lblAuto.addActionListener(btnListener);
            lblManual.addActionListener(btnListener);

            // Both Enter in the field and leaving the field apply the step, so a typed value takes
            // effect without clicking the radio button.
            stepByTF.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    performStepBy();
                }
            });

            stepByTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    performStepBy();
                }
            });

            minorTicksCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Writes straight into the shared struct, so commit picks it up without any
                    // other bookkeeping.
                    fTDS.showMinorTicks = minorTicksCB.isSelected();
                }
            });

            //  layout

            // step by
            MJPanel stepByPanel = new MJPanel();
            stepByPanel.setLayout(new BoxLayout(stepByPanel, BoxLayout.X_AXIS));
            stepByPanel.add(locStep);
            stepByPanel.add(Box.createHorizontalStrut(5));
            stepByPanel.add(stepByTF);

            // whole mess
            MJPanel topPanel = new MJPanel();
            // Column 0 holds the location heading and buttons and column 1 the label heading and
            // buttons; the insets indent each button under its heading.
            topPanel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;

            c.gridx = 0;
            c.insets = new Insets(0, 0, 5, 0);
            c.gridy = 0;
            topPanel.add(tickLabel, c);

            c.insets = new Insets(0, 20, 0, 0);
            c.gridy = 1;
            topPanel.add(locAuto, c);
            c.gridy = 2;
            topPanel.add(locManual, c);
            c.gridy = 3;
            topPanel.add(stepByPanel, c);

            c.gridx = 1;
            c.insets = new Insets(0, 40, 5, 0);
            c.gridy = 0;
            topPanel.add(lblLabel, c);

            c.insets = new Insets(0, 60, 0, 0);
            c.gridy = 1;
            topPanel.add(lblAuto, c);
            c.gridy = 2;
            topPanel.add(lblManual, c);

            MJPanel topPanel2 = new MJPanel(new BorderLayout());
            topPanel2.add(topPanel, BorderLayout.WEST);

            // The table sits in the center, the insert and delete buttons to its right, and the
            // column heading labels above it.
            MJScrollPane pane = new MJScrollPane(table);
            MJPanel rowOps = createRowOpsPanel(table);
            MJPanel header = createHeaderPanel();

            MJPanel ticksPanel = new MJPanel(new BorderLayout());
            ticksPanel.add(pane, BorderLayout.CENTER);
            ticksPanel.add(rowOps, BorderLayout.EAST);
            ticksPanel.add(header, BorderLayout.NORTH);
            // Gives the table area a fixed preferred size, so the dialog's packed size does not
            // depend on how many ticks are loaded.
            ticksPanel.setPreferredSize(new Dimension(400, 250));
            ticksPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

            // lay everything out
            this.setLayout(new BorderLayout());
            this.add(topPanel2, BorderLayout.NORTH);
            this.add(ticksPanel, BorderLayout.CENTER);
            this.add(minorTicksCB, BorderLayout.SOUTH);

            topPanel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            this.setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
        }

        private void performStepBy() {
            // Blank or whitespace-only text is ignored, with no error.
            if (stepByTF.getText().trim().length() > 0) {
                double step = -1.0;
                try {
                    // Text that does not parse leaves step at -1 and so counts as invalid.
                    step = Double.parseDouble(stepByTF.getText());
                }
                catch (Exception e) {
                    step = -1.0;
                }

                // Zero, negative values and NaN all fail this test. For example, "0.5" with limits
                // 0 and 2 gives locations 0, 0.5, 1, 1.5 and 2.
                if (step > 0) {
                    fLastValidTickStep = stepByTF.getText();
                    fTickTableModel.setupLocationsByStep(step);
                    // Selects the step button because this path also runs from the text field,
                    // where the button may not have been clicked.
                    locStep.setSelected(true);
                }
                else {
                    // Invalid input shows the error at most once and puts the last good text back,
                    // or empties the field if none was ever accepted.
                    if (!fTickDialogShowing) {
                        fTickDialogShowing = true;
                        ErrorHandler.showSimpleError(PropertyEditorResources.getBundle().getString("TicksDialog.error.badstep"),
                                                     getTopLevelAncestor());

                        if (fLastValidTickStep == null)
                            stepByTF.setText("");
                        else
                            stepByTF.setText(fLastValidTickStep);

                        fTickDialogShowing = false;
                    }
                }
            }
        }

        /**
         * Points the controls at a new struct. Step-by is never restored, because the struct
         * stores only auto or manual for locations.
         */
        public void update(final TickDataStruct tds) {
            fTDS = tds;

            locAuto.setSelected(fTDS.tickLocationAuto);
            locManual.setSelected(!(fTDS.tickLocationAuto));
            locStep.setSelected(false);
            lblAuto.setSelected(fTDS.tickLabelAuto);
            lblManual.setSelected(!(fTDS.tickLabelAuto));
            minorTicksCB.setSelected(fTDS.showMinorTicks);

            // The selection is cleared first, so no row selected in the old data stays selected
            // against the new rows.
            table.getSelectionModel().clearSelection();
            fTickTableModel.setData(fTDS);
        }

        public void finishEditing() {
            // Stopping an edit sends the editor's converted value to TickTableModel.setValueAt.
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
        }

        public void cancelEditing() {
            // Cancelling drops the editor's text without calling setValueAt.
            if (table.isEditing())
                table.getCellEditor().cancelCellEditing();
        }

        // header for tick data
        private MJPanel createHeaderPanel() {
            MJLabel label1 = new MJLabel(PropertyEditorResources.getBundle().getString("TicksDialog.label.locations"),
                                         SwingConstants.RIGHT);
            // The width matches the fixed first column, so "Locations" lines up over the location
            // cells.
            label1.setPreferredSize(new Dimension(FIRST_COL_WIDTH - 5, label1.getPreferredSize().height));

            MJLabel label2 = new MJLabel(PropertyEditorResources.getBundle().getString("TicksDialog.label.labels"));

            // The 20 pixel gap matches the table's 20 pixel intercell spacing.
            MJPanel headPanel = new MJPanel(new BorderLayout(20, 20));
            headPanel.add(label1, BorderLayout.WEST);
            headPanel.add(label2, BorderLayout.CENTER);

            return headPanel;
        }

        // create insert/delete row operators
        private MJPanel createRowOpsPanel(final MJTable finalTable) {
            final MJButton insertBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.insert"));
            final MJButton deleteBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.delete"));

            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The selected row is read first; finishEditing then stores any open edit
                    // before rows shift, so a pending value is not written into a moved row.
                    int selectedRow = finalTable.getSelectedRow();

                    finishEditing();

                    if (e.getSource() == insertBtn) {
                        // first check if no row is selected or last row is selected
                        if (selectedRow == -1 || selectedRow == (finalTable.getRowCount() - 1)) {
                            fTickTableModel.addNewRow();
                            int lastRow = finalTable.getRowCount();
                            // Selecting the new row makes the selection listener start editing it,
                            // so the user can type at once.
                            finalTable.setRowSelectionInterval(lastRow - 1, lastRow - 1);
                        }
                        else {
                            // Otherwise the location at the index below the selection is
                            // duplicated into that index. For example, locations 0, 1, 2 with row
                            // 0 selected become 0, 1, 1, 2, and row 1 is selected with an empty
                            // label.
                            fTickTableModel.insertNewRow(selectedRow + 1);
                            finalTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
                        }
                    }
                    else if (e.getSource() == deleteBtn) {
                        // first check if no row is selected
                        if (selectedRow == -1) {
                            // Delete does nothing without a selected row.
                            return;
                        }

                        fTickTableModel.deleteRow(selectedRow);

                        int lastRow = finalTable.getRowCount();

                        if (lastRow == 0) {
                            return;             // no rows left to select
                        }
                        else if (selectedRow >= lastRow) {
                            // After deleting the last row the selection moves up one. For example,
                            // deleting row 2 of 3 selects row 1; otherwise the same index stays
                            // selected and now shows the next row.
                            finalTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
                        }
                        else {
                            finalTable.setRowSelectionInterval(selectedRow, selectedRow);
                        }
                    }
                }
            };

            insertBtn.addActionListener(listener);
            deleteBtn.addActionListener(listener);

            MJPanel opsPanel = new MJPanel(new GridLayout(2, 1, 5, 5));
            opsPanel.add(insertBtn);
            opsPanel.add(deleteBtn);

            MJPanel opsPanel1 = new MJPanel(new BorderLayout());
            opsPanel1.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            opsPanel1.add(opsPanel, BorderLayout.NORTH);

            return opsPanel1;
        }

        // Create the tick table for use in this dlg
        private MJTable createTable() {
            // The model keeps the two manual buttons so editing a cell can switch the dialog to
            // manual mode.
            fTickTableModel = new TickTableModel(locManual, lblManual);

            final MJTable finalTable = new MJTable(fTickTableModel);
            final MJTable table = finalTable;
            table.setName(fAxis + "TickTable");
            // Only the last, label, column grows with the table, since the first column is fixed
            // below.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setRowSelectionAllowed(true);
            // With single selection and cell selection both on, one cell at a time is selected;
            // the built-in header is removed in favour of createHeaderPanel.
            table.setColumnSelectionAllowed(true);
            table.setCellSelectionEnabled(true);
            table.setTableHeader(null);
            table.setIntercellSpacing(new Dimension(20, 0));

            // custom editor for the tick location column to validate numeric input
            table.setDefaultEditor(table.getColumnClass(0), new TickLocationCellEditor());

            // The location column cannot be resized, which keeps it aligned with the header label.
            TableColumn firstColumn = table.getColumnModel().getColumn(0);
            firstColumn.setPreferredWidth(FIRST_COL_WIDTH);
            firstColumn.setMaxWidth(FIRST_COL_WIDTH);
            firstColumn.setResizable(false);

            // pressing on "Enter" in table should close the dialog with a click to the default button
            final KeyAdapter enterLsnr = new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    // Enter inside a cell editor clicks OK, which commits and hides the dialog.
                    if (event.getKeyCode() == KeyEvent.VK_ENTER)
                        fDialog.getRootPane().getDefaultButton().doClick();
                }
            };

            // Select the cell contents and make it editable when selection is made so user can just start typing
            ListSelectionListener selectionListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Events that are still adjusting, such as during a mouse drag, are skipped so
                    // editing starts only once the selection settles.
                    if (e.getValueIsAdjusting())
                        return;

                    int row = table.getSelectedRow();
                    int column = table.getSelectedColumn();

                    // Starts editing the newly selected cell. Both row and column selection models
                    // call this listener, so moving to another cell in the same row also starts an
                    // edit.
                    table.editCellAt(row, column);

                    // Table doesn't seem to like automatically giving focus to the cell editor....  so do it ourselves
                    JTextField cellEditor = (JTextField) table.getEditorComponent();
                    // The editor component is null when no edit started, for example when the
                    // selection was cleared.
                    if (cellEditor != null) {
                        cellEditor.requestFocus();
                        cellEditor.selectAll();
                        // The editor component is reused for every edit, so removing the listener
                        // before adding it keeps exactly one Enter handler on it.
                        cellEditor.removeKeyListener((KeyListener) enterLsnr);
                        cellEditor.addKeyListener((KeyListener) enterLsnr);
                    }
                }
            };

            table.getSelectionModel().addListSelectionListener(selectionListener);
            table.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);

            return table;
        }
    }      // end AxisTickPanel class


    /**
     * Presents the shared TickDataStruct as two columns, locations and labels, with one row per
     * location. Cell edits and the row operations change the struct in place and move the matching
     * radio buttons to manual. The label list may be shorter than the location list, and missing
     * labels read as null.
     */
    class TickTableModel extends AbstractTableModel {
        private TickDataStruct fTDS = null;
        private JRadioButton fLocManual;
        private JRadioButton fLblManual;

        public TickTableModel(JRadioButton locManual, JRadioButton lblManual) {
            fLocManual = locManual;
            fLblManual = lblManual;
        }

        public int getRowCount() {
            // The row count comes from the locations only; an extra label never adds a row.
            return ((fTDS == null) ? 0 : fTDS.tickLocations.size());
        }

        public int getColumnCount() {
            return 2;       // colum 1=locations, 2=labels
        }

        public Object getValueAt(int row, int col) {
            Object result = null;

            // A label row past the end of the label list returns null, so the cell shows blank
            // rather than failing.
            if ((fTDS == null) ||
                    ((col == 0) && (row >= fTDS.tickLocations.size())) ||
                    ((col == 1) && (row >= fTDS.tickLabels.size()))) {
                result = null;
            }
            else if (col == 0) {
                result = fTDS.tickLocations.get(row);
            }
            else if (col == 1) {
                result = fTDS.tickLabels.get(row);
            }
            return result;
        }

        public void setValueAt(Object obj, int row, int col) {
            // invalid object or the same value
            if ((fTDS == null) ||
                    (obj == null) ||
                    ((obj != null) && obj.equals(getValueAt(row, col)))) {
                return;
            }

            // ----------------------------------------------------------------
            // Column 1: tick locations
            // ----------------------------------------------------------------
            if (col == 0) {
                // update dialog to show manual locations
                fLocManual.setSelected(true);
                // Any location edit switches the locations to manual, both in the struct and on
                // screen.
                fTDS.tickLocationAuto = false;

                // A row past the end appends a new location with an empty label, keeping the two
                // lists in step for that row.
                if (row >= fTDS.tickLocations.size()) {  //  this is a new row being added
                    fTDS.tickLocations.add(obj);
                    fTDS.tickLabels.add("");
                    fireTableRowsInserted(row, row);
                }
                else {                                    // this replaces a current tick location
                    // Replacing a location with auto labels on also reformats that row's label, so
                    // the label follows the new number.
                    fTDS.tickLocations.set(row, obj);

                    // if we're in auto labels mode, do locations update the label
                    if (fTDS.tickLabelAuto == true)
                        fTDS.tickLabels.set(row, LabelFormatter.getNumberFormat().format(obj));
                }

                // handle the auto label update
                if (fTDS.tickLabelAuto == true) {
                    // Refreshes the label cell, whose text changed as a side effect of the
                    // location edit.
                    fireTableCellUpdated(row, 1);      // update the label at this row as well
                }
            }

            // ----------------------------------------------------------------
            // Column 2:  tick labels
            // ----------------------------------------------------------------
            else if (col == 1) {
                //  update dialog to show manual labels
                fLblManual.setSelected(true);
                // Editing a label switches only the labels to manual; the location mode is left
                // alone.
                fTDS.tickLabelAuto = false;

                // A new row made from the label column reuses the last location as its position.
                if (row >= fTDS.tickLocations.size()) {    // this is a new row being added
                    fTDS.tickLabels.add(obj);
                    // set the tick location to be the old tick location
                    fTDS.tickLocations.add(fTDS.tickLocations.lastElement());
                    fireTableRowsInserted(row, row);
                }
                else {                                // this replaces a current tick label
                    // The label list is padded with empty strings up to the edited row. For
                    // example, 3 locations and no labels, with row 2 edited, give labels "", ""
                    // and the new text.
                    while (row >= fTDS.tickLabels.size())
                        fTDS.tickLabels.add("");
                    fTDS.tickLabels.set(row, obj);
                }
            }
        }

        public boolean isCellEditable(int row, int col) {
            // Every cell is editable, including the labels in auto mode; editing one switches the
            // labels to manual.
            return true;
        }

        public Class getColumnClass(int column) {
            Class result = null;
            // Double for the first column is what routes it to TickLocationCellEditor and what
            // decides the constructor that editor uses.
            if (column == 0) {
                result = Double.class;
            }
            else {
                result = String.class;
            }
            return result;
        }

        public String getColumnName(int column) {
            String result = null;
            if (column == 0) {
                result = "Locations";
            }
            else {
                result = "Labels";
            }
            return result;
        }

        // Load the tick data for the new axis
        public void setData(TickDataStruct tds) {
            // Replaces the struct the model reads; later edits go straight into the struct given
            // here.
            fTDS = tds;
            fireTableRowsInserted(0, fTDS.tickLocations.size() - 1);
        }

        // Append a new row at the end of the table
        public void addNewRow() {
            // always add row at the end as set the value to current last tick value
            // as last row may be selected while pressing "Insert"
            if (fTDS.tickLocations.size() == 0)
                fTDS.tickLocations.add(new Double(fTDS.axesMin));   // this axes not yet displayed...
            else
                fTDS.tickLocations.add(fTDS.tickLocations.lastElement()); // get the last location...
            // The new row gets an empty label, keeping labels as long as locations.
            fTDS.tickLabels.add("");

            fireTableRowsInserted(fTDS.tickLocations.size() - 1, fTDS.tickLocations.size() - 1);
        }

        public void insertNewRow(int row) {
            // -1 means no selected row, so the call falls back to appending.
            if (row == -1) {
                addNewRow();
                return;
            }
            else if (row >= fTDS.tickLocations.size()) {
                return;    // can't insert here
            }

            // The location at the index is duplicated there, shifting the old entry and everything
            // after it down one.
            fTDS.tickLocations.insertElementAt(fTDS.tickLocations.get(row), row);
            fTDS.tickLabels.insertElementAt("", row);
            // Inserting a row switches both the locations and the labels to manual.
            fTDS.tickLocationAuto = false;
            fTDS.tickLabelAuto = false;

            // update dialog radiobuttons
            fLocManual.setSelected(true);
            fLblManual.setSelected(true);

            fireTableRowsInserted(row, row);
        }

        // Delete the current row from the table
        public void deleteRow(int row) {
            // -1 or an index equal to the size is ignored, since no such row exists.
            if ((row == -1) ||
                    (row == fTDS.tickLocations.size())) {
                return;
            }
            fTDS.tickLocations.remove(row);
            // The label is removed only if one exists at that index, since labels can be fewer
            // than locations.
            if (row < fTDS.tickLabels.size())     // labels may have fewer entries than locations
                fTDS.tickLabels.remove(row);
            // Deleting switches only the locations to manual; the label mode stays as it was.
            fTDS.tickLocationAuto = false;

            // update dialog radiobuttons
            fLocManual.setSelected(true);

            fireTableRowsDeleted(row, row);
        }

        /**
         * Locations are rebuilt from autoTickLocations, which hold MATLAB's ticks when the axis
         * was in auto mode and the simulated ticks otherwise.
         */
        public void setupLocationsAuto() {
            fTDS.tickLocationAuto = true;
            fTDS.tickLocations = new Vector(fTDS.autoTickLocations.length);
            for (int i = 0; i < fTDS.autoTickLocations.length; i++) {
                fTDS.tickLocations.add(new Double(fTDS.autoTickLocations[i]));
            }

            if (fTDS.tickLabelAuto == true) {
                setupLabelsAuto();  // reload "auto" the labels
            }
            else {
                // Manual labels are cut or padded with nulls to the new row count. For example, 10
                // auto ticks and 4 labels leave 6 blank labels.
                fTDS.tickLabels.setSize(fTDS.tickLocations.size());   // keep labels the same length as locations
            }

            fireTableDataChanged();
        }

        public void setupLabelsAuto() {
            fTDS.tickLabelAuto = true;
            // Labels are regenerated from the current locations and the old ones are dropped.
            fTDS.tickLabels = LabelFormatter.createAutoTickLabels(fTDS.tickLocations);
            fireTableDataChanged();
        }

        public void setupLocationsManual() {
            // Only the flag changes; the rows stay as they are until the user edits them.
            fTDS.tickLocationAuto = false;
        }

        public void setupLabelsManual() {
            fTDS.tickLabelAuto = false;
        }

        // aproximately display using the given step value
        public void setupLocationsByStep(double step) {
            // Stepping switches the locations to manual; auto labels are regenerated and manual
            // ones keep their text but are resized to the new row count.
            fTDS.tickLocationAuto = false;

            // figure out tick locations and labels
            Vector newlocs = new Vector();
            Vector newlabels = new Vector();
            // Values within 1e-9 below the maximum are skipped because the maximum is added after
            // the loop. For example, limits 0 and 1 with step 0.3 give 0, 0.3, 0.6, 0.9 and then
            // 1.
            for (double t = fTDS.axesMin; t < fTDS.axesMax - 1.0E-9; t += step) {
                newlocs.add(new Double(t));
                if (fTDS.tickLabelAuto == true) {
                    newlabels.add(LabelFormatter.format(t));
                }
                // Stops when the step is too small to change t in floating point, which would
                // otherwise loop forever.
                if (t + step == t)
                    break;
            }

            newlocs.add(new Double(fTDS.axesMax));      //  add end of axis
            if (fTDS.tickLabelAuto == true) {
                newlabels.add(LabelFormatter.format(fTDS.axesMax));
            }

            fTDS.tickLocations = newlocs;

            if (fTDS.tickLabelAuto == true) {
                fTDS.tickLabels = newlabels;
            }
            else {
                // Manual labels keep their text for the rows that remain, and new rows get null
                // labels.
                fTDS.tickLabels.setSize(fTDS.tickLocations.size());   // keep labels the same length as locations
            }

            fireTableDataChanged();
        }
    }

    /**
     * Formats tick values with one shared NumberFormat, created on first use in the default locale
     * with at most six fraction digits. For example, 0.1234567 becomes "0.123457", and in a locale
     * that groups thousands with commas 12345 becomes "12,345". Auto labels in update, in
     * setValueAt and in the step rebuild all come from here, so they stay consistent.
     */
    private static class LabelFormatter {
        private static NumberFormat sNumFormat = null;

        // store single static instance of the 6-digit number format
        public static NumberFormat getNumberFormat() {
            if (sNumFormat == null) {
                sNumFormat = NumberFormat.getInstance();
                sNumFormat.setMaximumFractionDigits(6);
            }
            return sNumFormat;
        }

        // Create auto tick labels from the tick locations
        public static Vector createAutoTickLabels(Vector tickLocations) {
            // Produces one label per location in the same order, so the two lists have equal
            // length.
            Vector tickLabels = new Vector(tickLocations.size());
            for (int i = 0; i < tickLocations.size(); i++) {
                tickLabels.add(getNumberFormat().format(tickLocations.get(i)));
            }
            return tickLabels;
        }

        // proxies to allow encapsulation of static number formatting
        public static String format(double num) { return getNumberFormat().format(num); }
        /**
         * Whole numbers format without a fractional part.
         */
        public static String format(long num) { return getNumberFormat().format(num); }
    }

    // ---------------------------------------------------
    // simple structure holding the tick properties of one axis
    class TickDataStruct {
        /**
         * True means MATLAB picks the tick positions; false means the positions in tickLocations
         * are sent.
         */
        public boolean tickLocationAuto;
        /**
         * Vector of Double, one per table row; the model replaces it wholesale in the auto and
         * step rebuilds.
         */
        public Vector tickLocations;
        public boolean tickLabelAuto;
        /**
         * Vector of label strings; it can be shorter than tickLocations or contain nulls after a
         * resize.
         */
        public Vector tickLabels;
        public boolean showMinorTicks;
        public double axesMin, axesMax;                  // from xlim/ylim/zlim
        /**
         * When the axis is in auto mode these are MATLAB's actual ticks; setupLocationsAuto copies
         * them back into the rows.
         */
        public double[] autoTickLocations;              // simulated when in manual mode

        // debug description of the tick data
        public String toString() {
            // Lists only the mode flags and the two lists, not the limits or the auto locations.
            StringBuffer tdsStr = new StringBuffer();
            tdsStr.append("tickLocationAuto = " + tickLocationAuto);
            tdsStr.append("\ntickLocations = " + tickLocations);
            tdsStr.append("\ntickLabelAuto = " + tickLabelAuto);
            tdsStr.append("\ntickLabels = " + tickLabels);
            tdsStr.append("\nshowMinorTicks = " + showMinorTicks);
            return new String(tdsStr);
        }
    }

    /**
     * Override default cell editor to:
     *      Work nice with 'data' columns containing Doubles
     *      Properly highlight cells when editing
     *      Right aligned the cell editors for easier data entry
     */
    static class TickLocationCellEditor extends DefaultCellEditor {
        /**
         * Parameter list for looking up a one-String constructor of the column class, such as
         * Double(String).
         */
        Class[] argTypes = new Class[] { String.class };
        /**
         * Looked up afresh each time an edit starts; stopCellEditing uses it to convert the typed
         * text.
         */
        Constructor constructor;
        /**
         * The converted result that JTable passes to the model; it stays null when the text cannot
         * be converted, and the model ignores null.
         */
        Object value;

        public TickLocationCellEditor() {
            // A plain JTextField, right aligned so numbers line up with how they are entered.
            super(new JTextField());
            ((JTextField) this.getComponent()).setHorizontalAlignment(SwingUtilities.RIGHT);
        }

        public boolean stopCellEditing() {
            // The raw text typed into the field, before conversion.
            String s = (String) super.getCellEditorValue();

            // Here we are dealing with errors
            // In the event of some sort of failure caused by the
            // value that the user entered, we must not return false,
            // otherwise Swing will not change focus to another cell
            // (or anywhere else). We return true, to allow
            // Swing to throw away bad values
            if ("".equals(s)) {
                // Empty text keeps its string value only for String columns; for Double it stays
                // null. Execution carries on below, so the constructor is still tried on the empty
                // text.
                if (constructor.getDeclaringClass() == String.class) {
                    value = s;
                }
                // For the rest of the data types
                // value remains null.
                super.stopCellEditing();
            }

            // toss out bogus values
            if ("NaN".equals(s)) {
                // "NaN" ends the edit with value still null, so the model keeps the old location.
                return super.stopCellEditing();
            }

            try {
                // Calls the column's String constructor, for example the Double constructor, where
                // "1e3" gives 1000.0. A parse failure comes out wrapped in a reflection exception
                // and is caught below, leaving value null.
                value = constructor.newInstance(s);
            }
            catch (Exception e) {
                super.stopCellEditing();  //   value remains null
            }

            // Returning the superclass result ends the edit even after a bad value, and JTable
            // then reads getCellEditorValue.
            return super.stopCellEditing();
        }

        // Look up the String constructor for the column's class and return the editor.
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            // Clearing the previous result means a failed conversion in this edit cannot reuse an
            // old value.
            this.value = null;
            ((JComponent) getComponent()).setBorder(new LineBorder(Color.black));

            try {
                Class type = table.getColumnClass(column);
                // Since our obligation is to produce a value which is
                // assignable for the required type it is OK to use the
                // String constructor for columns of type Object or String.
                if (type == Object.class) {
                    // Object columns are treated as String, since any String is assignable to
                    // Object.
                    type = String.class;
                }
                constructor = type.getConstructor(argTypes);
            }
            catch (Exception e) {
                // A column class without a String constructor gets no editor component, so the
                // edit does not start.
                return null;
            }

            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        // Return the value converted to the column's class.
        public Object getCellEditorValue() {
            // Returns the converted object rather than the field's text, which is how column 0
            // receives a Double.
            return value;
        }
    }

}

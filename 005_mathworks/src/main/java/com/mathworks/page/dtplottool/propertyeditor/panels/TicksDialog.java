/*
 * Shows a modal dialog with one tab each for the x, y and z axes, where tick locations, tick
 * labels and the minor-tick switch of the first object passed to setObjects are edited in a
 * two-column table and radio buttons. The launch method selects a tab and calls update, which
 * reads the properties with MATLAB "get" on the MATLAB thread, builds one TickDataStruct per axis,
 * and then installs them on the Swing event thread into fTickData and each AxisTickPanel. Each
 * panel's TickTableModel edits its struct in place, so table edits, radio choices and the checkbox
 * all mutate the same objects held in fTickData. The commit method first ends any open cell edit,
 * then copies the structs and writes the modes and values back with MATLAB "set" on the MATLAB
 * thread. setObjects must have been called before launch, update or commit, because all three read
 * fAxesObjects.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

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
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;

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
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class TicksDialog extends MJPanel
{
    /**
     * Pixel width shared by the location column (preferred and maximum width) and, minus 5, by the
     * header label above it, so that the header lines up with the column.
     */
    private static int FIRST_COL_WIDTH = 150;
    private MJDialog fDialog; // The dialog containing this panel
    private MJTabbedPane fTabbedPane;
    private AxisTickPanel xAxisPanel, yAxisPanel, zAxisPanel;
    /**
     * One struct per axis in x, y, z order; update replaces the whole array on the event thread,
     * and the panels' table models hold the very same struct objects, so every edit in a tab
     * changes these entries directly.
     */
    private TickDataStruct[] fTickData = { new TickDataStruct(),
                                           new TickDataStruct(),
                                           new TickDataStruct() };
    /**
     * Only element 0 is ever read; an empty array makes update do nothing and makes commit return
     * after ending the table edits.
     */
    private Object[] fAxesObjects;

    public TicksDialog()
    {
        setName("TicksDialog");
        xAxisPanel = new AxisTickPanel(PropertyEditorResources.getBundle().getString("axis.X"));
        yAxisPanel = new AxisTickPanel(PropertyEditorResources.getBundle().getString("axis.Y"));
        zAxisPanel = new AxisTickPanel(PropertyEditorResources.getBundle().getString("axis.Z"));

        fTabbedPane = new MJTabbedPane();
        // Tab titles come from the "label.axis" pattern filled with the localized axis letter; the
        // three panels stay empty until update installs data.
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.X")), xAxisPanel);
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Y")), yAxisPanel);
        fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), PropertyEditorResources.getBundle().getString("axis.Z")), zAxisPanel);

        MJPanel btnPanel = createBtnPanel();

        setLayout(new BorderLayout());
        fTabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        add(fTabbedPane, BorderLayout.CENTER);
        add(btnPanel, BorderLayout.SOUTH);
    }

    public void setObjects(Object obj)
    {
        // The argument must be an Object array, otherwise the cast throws ClassCastException.
        fAxesObjects = (Object[]) obj;
    }

    public void launch(String selectedAxis)
    {
        // The dialog is built once with no owner frame and modal (the true argument), then reused
        // by later launches.
        if (fDialog == null) {
            fDialog = new MJDialog((JFrame) null, true);
            fDialog.setTitle(PropertyEditorResources.getBundle().getString("TicksDialog.title"));
            fDialog.setCloseOnEscapeEnabled(true);
            fDialog.getContentPane().add(this, BorderLayout.CENTER);
            fDialog.pack();
        }

        // The tab is chosen by the first character only and case-sensitively, e.g. "Y axis"
        // selects the Y tab, while "y" or any other text falls back to the X tab.
        AxisTickPanel activePanel = xAxisPanel;
        if (selectedAxis.startsWith("X"))
            activePanel = xAxisPanel;
        else if (selectedAxis.startsWith("Y"))
            activePanel = yAxisPanel;
        else if (selectedAxis.startsWith("Z"))
            activePanel = zAxisPanel;

        fTabbedPane.setSelectedComponent(activePanel);
        // Data loading is queued before the modal dialog is shown, because show does not return
        // until the dialog is hidden; the tables may briefly show the previous contents until the
        // queued update arrives.
        update();
        fDialog.show();
    }

    public void update()
    {
        if (fAxesObjects.length == 0)
            return;

        // Only the first handle is read and written; any further objects in fAxesObjects are left
        // untouched.
        final Object axes = fAxesObjects[0];
        // The MATLAB property reads run on the MATLAB thread. The panels are refreshed only
        // afterwards, on the Swing event thread (see invokeLater below). Fresh tick data is
        // therefore built off the event thread and installed in fTickData on it later.
        Matlab.whenMatlabReady(new Runnable(){
            public void run(){
                // Fresh structs are built on every update, so unsaved edits in the old structs are
                // dropped once the new ones are installed.
                final TickDataStruct[] fTickData = { new TickDataStruct(),
                                                     new TickDataStruct(),
                                                     new TickDataStruct() };
                try {
                    // Need to update all three axes' tick data.
                    for (int i = 0; i < 3; i++) {
                        String axis = "";
                        // Maps the loop index to the lowercase property prefix, e.g. i = 1 gives
                        // the names "yLim", "yTick", "yTickMode" and so on.
                        switch (i) {
                            case 0: axis = "x"; break;
                            case 1: axis = "y"; break;
                            case 2: axis = "z"; break;
                        }

                        // Look up the axes limits.
                        Object lims = getPropertyValue(axes, axis + "Lim");
                        // The limit value is expected as a two-element double array holding min
                        // then max; any other type ends in the exception handler below.
                        fTickData[i].axesMin = ((double[]) lims)[0];
                        fTickData[i].axesMax = ((double[]) lims)[1];

                        // Is the tick location mode auto or manual?
                        Object tickMode = getPropertyValue(axes, axis + "TickMode");
                        // Any mode text other than "auto" is treated as manual.
                        fTickData[i].tickLocationAuto = "auto".equals((String)tickMode);

                        // Fill up fTickData[i].tickLocations
                        Object valObj = getPropertyValue(axes, axis + "Tick");
                        double[] autoTickLocations = (double[])valObj;
                        fTickData[i].tickLocations = new Vector(autoTickLocations.length);
                        for (int j = 0; j < autoTickLocations.length; j++) {
                            fTickData[i].tickLocations.add(new Double(autoTickLocations[j]));
                        }
                        // Fill up fTickData[i].autoTickLocations
                        if (fTickData[i].tickLocationAuto == false) {
                            double stride = (fTickData[i].axesMax - fTickData[i].axesMin)/10;
                            fTickData[i].autoTickLocations = new double[10];
                            for (int j = 0; j < fTickData[i].autoTickLocations.length; j++)
                                fTickData[i].autoTickLocations[j] = fTickData[i].axesMin + (j*stride);
                        } else
                            fTickData[i].autoTickLocations = autoTickLocations;

                        // Is the tick label mode auto or manual?
                        Object tickLabelMode = getPropertyValue(axes, axis + "TickLabelMode");
                        fTickData[i].tickLabelAuto = "auto".equals((String)tickLabelMode);


                        // Fill up fTickData[i].tickLabels
                        Object tickLabels = getPropertyValue(axes, axis + "TickLabel");

                        // A non-empty string is a character array; each character
                        // becomes one label.
                        if (tickLabels instanceof String && ((String)tickLabels).length() > 0) {
                            String tickLabelStr = (String) tickLabels;
                            // For example the character array "abc" becomes the three labels "a",
                            // "b" and "c".
                            tickLabels = new String[tickLabelStr.length()];
                            for (int t = 0; t < tickLabelStr.length(); t++) {
                                ((String[])tickLabels)[t] = String.valueOf(tickLabelStr.charAt(t));
                            }
                        }

                        // Only a String array, including one just built from a character array, is
                        // copied into the label list; any other value, such as an empty string or
                        // a numeric array, leaves an empty list.
                        if (tickLabels instanceof String[] && !((tickLabels instanceof String) && "".equals(tickLabels))) {
                            String[] tickLabelArray = (String[]) tickLabels;
                            fTickData[i].tickLabels = new Vector(tickLabelArray.length);
                            for (int j = 0; j < tickLabelArray.length; j++) {
                                fTickData[i].tickLabels.add(tickLabelArray[j]);
                            }
                        }
                        else
                            fTickData[i].tickLabels = new Vector(0);

                        // Are the minor ticks showing?
                        Object minorTick = getPropertyValue(axes, axis + "MinorTick");
                        // Any value other than "on" means minor ticks are off.
                        fTickData[i].showMinorTicks = "on".equals((String)minorTick);
                    }

                    SwingUtilities.invokeLater(new Runnable(){
                        public void run()
                        {
                            // Swapping the array on the event thread keeps every field and panel
                            // change in one thread; the panels then rebind their models to these
                            // same struct objects.
                            TicksDialog.this.fTickData = fTickData;
                            xAxisPanel.update(fTickData[0]);
                            yAxisPanel.update(fTickData[1]);
                            zAxisPanel.update(fTickData[2]);
                            // Row counts may have changed, so the layout is recomputed.
                            revalidate();
                        }
                    });
                }
                catch (Exception y) {
                    ErrorHandler.showJavaException("update() for the ticks dialog", y);
                }
            }
        });
    }

    public void commit()
    {
        // Ending cell edits first pushes a half-typed value into the struct through setValueAt;
        // without this, the value being typed when OK or Apply is pressed would not be written.
        xAxisPanel.finishEditing();
        yAxisPanel.finishEditing();
        zAxisPanel.finishEditing();

        if (fAxesObjects.length == 0)
            return;

        final Object axes = fAxesObjects[0];
        // Copies are taken on the event thread so that later edits in the dialog cannot change the
        // vectors while the MATLAB thread reads them; the elements themselves are immutable
        // Doubles and Strings.
        final TickDataStruct[] fTickData = { copyOf(this.fTickData[0]),
                                             copyOf(this.fTickData[1]),
                                             copyOf(this.fTickData[2]) };

        Matlab.whenMatlabReady(new Runnable(){
            public void run(){
                try {
                    //	To update the Tick properties we set:
                    //		xTickMode (can be 'auto' or 'manual')
                    //		xTick (if it's 'manual')
                    //		xTickLabelMode (which can be 'auto' or 'manual')
                    //		xTickLabel (if it's 'manual')
                    //		xMinorTick (on or off)
                    //	and we do it for x, y, and z

                    for (int i = 0; i < 3; i++) {
                        String axis = "";
                        switch (i) {
                            case 0: axis = "x"; break;
                            case 1: axis = "y"; break;
                            case 2: axis = "z"; break;
                        }

                        // The mode is written first and locations are sent only in manual mode, so
                        // location edits are not sent when Auto is selected.
                        String locMode = fTickData[i].tickLocationAuto ? "auto" : "manual";
                        String locModeProp = axis + "TickMode";
                        setPropertyValue(axes, locModeProp, locMode);

                        if (locMode.equals("manual")) {
                            String locProp = axis + "Tick";
                            // Each location element is cast to Double, which holds for values from
                            // MATLAB, from the Double cell editor and from the model's own
                            // helpers.
                            double[] locs = new double[fTickData[i].tickLocations.size()];
                            for (int j = 0; j < fTickData[i].tickLocations.size(); j++) {
                                locs[j] = ((Double) fTickData[i].tickLocations.get(j)).doubleValue();
                            }
                            setPropertyValue(axes, locProp, locs);
                        }

                        String lblMode = fTickData[i].tickLabelAuto ? "auto" : "manual";
                        String lblModeProp = axis + "TickLabelMode";
                        setPropertyValue(axes, lblModeProp, lblMode);

                        if (lblMode.equals("manual")) {
                            String lblProp = axis + "TickLabel";
                            // Labels are sent only in manual mode; entries padded by
                            // Vector.setSize are null and go into the array as null.
                            String[] lbls = new String[fTickData[i].tickLabels.size()];
                            for (int j = 0; j < fTickData[i].tickLabels.size(); j++)
                                lbls[j] = (String) fTickData[i].tickLabels.get(j);
                            setPropertyValue(axes, lblProp, lbls);
                        }

                        String minorMode = (fTickData[i].showMinorTicks ? "on" : "off");
                        String minorModeProp = axis + "MinorTick";
                        setPropertyValue(axes, minorModeProp, minorMode);
                    }
                }
                catch (Exception y) {
                    ErrorHandler.showJavaException("While committing the ticks dialog", y);
                }
            }
        });
    }

    private TickDataStruct copyOf(TickDataStruct src)
    {
        // Makes new Vectors that hold the same elements; autoTickLocations is shared rather than
        // copied because nothing in this class writes into that array.
        TickDataStruct c = new TickDataStruct();
        c.tickLocationAuto = src.tickLocationAuto;
        c.tickLocations = (src.tickLocations == null ? null : new Vector(src.tickLocations));
        c.tickLabelAuto = src.tickLabelAuto;
        c.tickLabels = (src.tickLabels == null ? null : new Vector(src.tickLabels));
        c.showMinorTicks = src.showMinorTicks;
        c.axesMin = src.axesMin;
        c.axesMax = src.axesMax;
        c.autoTickLocations = src.autoTickLocations;
        return c;
    }

    private Object getPropertyValue(Object handle, String prop)
            throws Exception
    {
        // Calls MATLAB "get" on the handle for one property with one output; it is only called
        // from runnables passed to Matlab.whenMatlabReady.
        return Matlab.mtFeval("get", new Object[] { handle, prop }, 1);
    }

    private void setPropertyValue(Object handle, String prop, Object value)
            throws Exception
    {
        // Calls MATLAB "set" with no outputs; any MATLAB error reaches the caller as an exception.
        Matlab.mtFeval("set", new Object[] { handle, prop, value }, 0);
    }

    private MJPanel createBtnPanel()
    {
        final MJButton okBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.ok"));
        final MJButton applyBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.apply"));
        final MJButton cancelBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.cancel"));

        // A 1×3 grid gives the three buttons equal width, and putting the grid at EAST aligns them
        // to the right.
        MJPanel btnsPanel = new MJPanel(new GridLayout(1, 3, 5, 5));
        btnsPanel.add(okBtn);
        btnsPanel.add(applyBtn);
        btnsPanel.add(cancelBtn);

        MJPanel btnPanel = new MJPanel(new BorderLayout());
        btnPanel.add(btnsPanel, BorderLayout.EAST);

        okBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                commit();
                // commit only queues the MATLAB writes, so the dialog hides before the properties
                // are actually set.
                fDialog.hide();
            }
        });

        applyBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                commit();
            }
        });

        cancelBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel throws away only the cell being edited; earlier edits stay in fTickData
                // until the next launch, whose update rebuilds the structs from MATLAB.
                xAxisPanel.cancelEditing();
                yAxisPanel.cancelEditing();
                zAxisPanel.cancelEditing();
                fDialog.hide();
            }
        });

        return btnPanel;
    }

    /*
        A panel responsible for one tab (e.g. the X panel)
    */
    class AxisTickPanel extends MJPanel
    {
        /**
         * The same struct as the matching fTickData entry and as the model's fTDS; it stays null
         * until update is first called.
         */
        private TickDataStruct fTDS;
        /**
         * "Step by" is not stored in the struct: choosing it produces manual locations from the
         * step value, and update always clears it again.
         */
        private MJRadioButton locAuto = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.auto")),
            locManual = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.manual")),
            locStep = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.stepby")),
            lblAuto = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.auto")),
            lblManual = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.manual"));
        private MJTextField stepByTF = new MJTextField();
        private MJCheckBox minorTicksCB = new MJCheckBox(PropertyEditorResources.getBundle().getString("TicksDialog.button.minorticks"));
        private MJTable table;
        private TickTableModel fTickTableModel;
        private String fAxis;

        public AxisTickPanel(String axis)
        {
            fAxis = axis;
            setName(axis + "AxisTickPanel");
            String allCaps = PropertyEditorResources.getBundle().getString("axis." + axis);
            MJLabel tickLocLbl = new MJLabel(allCaps + " Tick Locations:");
            MJLabel tickLblLbl = new MJLabel(allCaps + " Tick Labels:");

            ButtonGroup locBG = new ButtonGroup();
            locBG.add(locAuto);
            locBG.add(locManual);
            locBG.add(locStep);

            ButtonGroup lblBG = new ButtonGroup();
            lblBG.add(lblAuto);
            lblBG.add(lblManual);

            stepByTF.setColumns(5);
            stepByTF.setName(axis + "StepTextField");

            // The table must exist before the listeners below run, because they reach it through
            // fTickTableModel, which createTable assigns.
            table = createTable();

            // One listener serves all five radio buttons and dispatches on the source; the Manual
            // choices only clear the auto flag and leave the table rows as they are.
            ActionListener alA = new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    MJRadioButton selRadioBtn = (MJRadioButton) ae.getSource();

                    if (selRadioBtn == locAuto)
                        fTickTableModel.setupLocationsAuto();
                    else if (selRadioBtn == locManual)
                        fTickTableModel.setupLocationsManual();
                    else if (selRadioBtn == locStep)
                        performStepBy();
                    else if (selRadioBtn == lblAuto)
                        fTickTableModel.setupLabelsAuto();
                    else if (selRadioBtn == lblManual)
                        fTickTableModel.setupLabelsManual();
                }
            };

            locAuto.addActionListener(alA);
            locManual.addActionListener(alA);
            locStep.addActionListener(alA);
            lblAuto.addActionListener(alA);
            lblManual.addActionListener(alA);

            // The step is applied both on Enter and when the field loses focus, so typing a value
            // and tabbing away is enough.
            stepByTF.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    performStepBy();
                }
            });

            stepByTF.addFocusListener(new FocusAdapter(){
                public void focusLost(FocusEvent fe)
                {
                    performStepBy();
                }
            });

            // The checkbox writes straight into the struct; no table event is needed because the
            // table does not show this flag.
            minorTicksCB.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae)
                {
                    fTDS.showMinorTicks = minorTicksCB.isSelected();
                }
            });


            MJPanel stepByPnl = new MJPanel();
            stepByPnl.setLayout(new BoxLayout(stepByPnl, BoxLayout.X_AXIS));
            stepByPnl.add(locStep);
            stepByPnl.add(Box.createHorizontalStrut(5));
            stepByPnl.add(stepByTF);

            MJPanel topRow = new MJPanel();
            topRow.setLayout(new GridBagLayout());

            // Column 0 holds the location heading and its radio buttons (indented 20 pixels), and
            // column 1 holds the label heading and its radio buttons (indented 40 and 60 pixels);
            // every cell is anchored to the west.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 0;
            gbc.insets = new Insets(0, 0, 5, 0);
            gbc.gridy = 0;
            topRow.add(tickLocLbl, gbc);
            gbc.insets = new Insets(0, 20, 0, 0);
            gbc.gridy = 1;
            topRow.add(locAuto, gbc);
            gbc.gridy = 2;
            topRow.add(locManual, gbc);
            gbc.gridy = 3;
            topRow.add(stepByPnl, gbc);
            gbc.gridx = 1;
            gbc.insets = new Insets(0, 40, 5, 0);
            gbc.gridy = 0;
            topRow.add(tickLblLbl, gbc);
            gbc.insets = new Insets(0, 60, 0, 0);
            gbc.gridy = 1;
            topRow.add(lblAuto, gbc);
            gbc.gridy = 2;
            topRow.add(lblManual, gbc);

            MJPanel topRowContainer = new MJPanel(new BorderLayout());
            topRowContainer.add(topRow, BorderLayout.WEST);

            MJScrollPane scrollPane = new MJScrollPane(table);

            MJPanel tableBtnPanel = createRowOpsPanel(table);
            MJPanel tableHeaderPanel = createHeaderPanel();

            MJPanel tablePanel = new MJPanel(new BorderLayout());
            tablePanel.add(scrollPane, BorderLayout.CENTER);
            tablePanel.add(tableBtnPanel, BorderLayout.EAST);
            tablePanel.add(tableHeaderPanel, BorderLayout.NORTH);
            // Preferred size of 400 by 250 pixels for the table area, from which the dialog's
            // packed size follows.
            tablePanel.setPreferredSize(new Dimension(400, 250));
            tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

            setLayout(new BorderLayout());
            add(topRowContainer, BorderLayout.NORTH);
            add(tablePanel, BorderLayout.CENTER);
            add(minorTicksCB, BorderLayout.SOUTH);
            topRowContainer.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
        }

        /**
         * Empty text is ignored without a beep; an invalid or non-positive step beeps inside
         * getStep and changes nothing, and "Step by" is selected only when a step is actually
         * applied.
         */
        private void performStepBy()
        {
            if (stepByTF.getText().trim().length() > 0) {
                double stepVal = getStep();
                if (stepVal > 0) {
                    fTickTableModel.setupLocationsByStep(stepVal);
                    locStep.setSelected(true);
                }
            }
        }

        /**
         * Returns the parsed positive value or -1; e.g. "0.5" gives 0.5, while "0", "-2" or "abc"
         * give -1, beep and move focus back into the field.
         */
        private double getStep()
        {
            double ans = -1;

            try {
                ans = Double.parseDouble(stepByTF.getText());
            } catch (NumberFormatException nfe) {
                stepByTF.getToolkit().beep();
                stepByTF.requestFocus();
            }

            if (ans <= 0) {
                stepByTF.getToolkit().beep();
                stepByTF.requestFocus();
                ans = -1;
            }
            return ans;
        }

        public void update(TickDataStruct tds)
        {
            fTDS = tds;
            // The radio buttons and checkbox mirror the struct; selection is cleared before the
            // model is swapped so that no stale row index survives into the new data.
            locAuto.setSelected(fTDS.tickLocationAuto);
            locManual.setSelected(!fTDS.tickLocationAuto);
            locStep.setSelected(false);
            lblAuto.setSelected(fTDS.tickLabelAuto);
            lblManual.setSelected(!fTDS.tickLabelAuto);
            minorTicksCB.setSelected(fTDS.showMinorTicks);
            table.getSelectionModel().clearSelection();
            fTickTableModel.setData(tds);
        }

        public void finishEditing()
        {
            if (table.isEditing()) {
                // stopCellEditing hands the editor's converted value to the model's setValueAt.
                table.getCellEditor().stopCellEditing();
            }
        }

        public void cancelEditing()
        {
            // Discards the text being typed; the model is not changed.
            if (table.isEditing())
                table.getCellEditor().cancelCellEditing();
        }

        private MJPanel createHeaderPanel()
        {
            MJLabel tickLocLbl = new MJLabel(PropertyEditorResources.getBundle().getString("TicksDialog.label.locations"), SwingConstants.RIGHT);
            // These labels stand in for the table header, which createTable removes; the first
            // label's width follows FIRST_COL_WIDTH so that it sits over the location column.
            tickLocLbl.setPreferredSize(new Dimension(FIRST_COL_WIDTH - 5, tickLocLbl.getPreferredSize().height));
            MJLabel tickLblLbl = new MJLabel(PropertyEditorResources.getBundle().getString("TicksDialog.label.labels"));
            MJPanel tableHeaderPanel = new MJPanel(new BorderLayout(20,20));
            tableHeaderPanel.add(tickLocLbl, BorderLayout.WEST);
            tableHeaderPanel.add(tickLblLbl, BorderLayout.CENTER);
            return tableHeaderPanel;
        }

        private MJPanel createRowOpsPanel(final MJTable finalTable)
        {
            final MJButton insertBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.insert")),
                deleteBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.delete"));

            ActionListener al = new ActionListener(){
                public void actionPerformed(ActionEvent ae)
                {
                    // The selection is read before finishEditing, whose model update could
                    // otherwise change what is selected.
                    int selRow = finalTable.getSelectedRow();
                    finishEditing();
                    if (ae.getSource() == insertBtn) {
                        // With nothing selected or the last row selected, a row is appended;
                        // otherwise a row is inserted below the selection, e.g. rows at 0, 1, 2
                        // with row 0 selected become 0, 1, 1, 2, and the new row at index 1 is
                        // selected with an empty label.
                        if (selRow == -1 || selRow == finalTable.getRowCount()-1) { // Add new row to table.
                            fTickTableModel.addNewRow();
                            int row = finalTable.getRowCount();
                            finalTable.setRowSelectionInterval(row - 1, row - 1);
                        } else { // Insert row in the middle of table.
                            fTickTableModel.insertNewRow(selRow+1);
                            finalTable.setRowSelectionInterval(selRow + 1, selRow + 1);
                        }
                    } else if (ae.getSource() == deleteBtn) {
                        if (selRow == -1) // Nothing selected.
                            return;

                        // After a delete the selection stays on the row that moved into place, or
                        // moves to the new last row; e.g. with three rows, deleting row 2 leaves
                        // two rows and selects row 1.
                        fTickTableModel.deleteRow(selRow);
                        int rows = finalTable.getRowCount();
                        if (rows == 0)
                            return;

                        if (selRow >= rows) {
                            finalTable.setRowSelectionInterval(selRow - 1, selRow - 1);
                        } else {
                            finalTable.setRowSelectionInterval(selRow, selRow);
                        }
                    }
                }
            };

            insertBtn.addActionListener(al);
            deleteBtn.addActionListener(al);

            MJPanel btnsPanel = new MJPanel(new GridLayout(2, 1, 5, 5));
            btnsPanel.add(insertBtn);
            btnsPanel.add(deleteBtn);

            MJPanel rowOpsPanel = new MJPanel(new BorderLayout());
            rowOpsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            rowOpsPanel.add(btnsPanel, BorderLayout.NORTH);
            return rowOpsPanel;
        }

        private MJTable createTable()
        {
            // The model gets the two Manual radio buttons so that edits made in the table can
            // switch the dialog into manual mode.
            fTickTableModel = new TickTableModel(locManual, lblManual);

            final MJTable finalTable = new MJTable(fTickTableModel);

            finalTable.setName(fAxis + "TickTable");

            finalTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            // Single selection with no header; intercell spacing of 20 pixels separates the
            // location and label columns.
            finalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            finalTable.setRowSelectionAllowed(true);
            finalTable.setColumnSelectionAllowed(false);
            finalTable.setCellSelectionEnabled(true);
            finalTable.setTableHeader(null);
            finalTable.setIntercellSpacing(new Dimension(20, 0));

            // Fix the first column
            TableColumn column = finalTable.getColumnModel().getColumn(0);
            column.setPreferredWidth(FIRST_COL_WIDTH);
            column.setMaxWidth(FIRST_COL_WIDTH);
            column.setResizable(false);

            FocusAdapter focusHandler = new FocusAdapter(){
                public void focusGained(FocusEvent fe)
                {
                    ((JTextField) fe.getSource()).selectAll();
                }
            };

            // Column 0 reports Double, so the custom editor becomes the default for Double cells;
            // the label column keeps the table's editor for String.
            finalTable.setDefaultEditor(finalTable.getColumnClass(0), new TickLocationCellEditor());

            // Both editors start on a single click, and their text fields select all text on
            // focus, so typing replaces the old value.
            for (int i = 0; i < 2; i++) {
                TableCellEditor tce = finalTable.getDefaultEditor(finalTable.getColumnClass(i));
                if (tce instanceof DefaultCellEditor) {
                    DefaultCellEditor dce = (DefaultCellEditor) tce;
                    dce.setClickCountToStart(1);
                    Component comp = dce.getComponent();
                    if (comp instanceof JTextField)
                        ((JTextField) comp).addFocusListener(focusHandler);
                }
            }
            return finalTable;
        }
    }

    /**
        Loads a class by name; a missing class becomes a NoClassDefFoundError.
    */
    static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Class objects cached lazily on first use by getColumnClass and the cell editor.
     */
    static Class objectClass;
    static Class stringClass;
    static Class doubleClass;

    /**
     * Text-field editor that turns the typed text into an object of the column's class by calling
     * its String constructor, and returns that object rather than the raw text from
     * getCellEditorValue.
     */
    static class TickLocationCellEditor extends DefaultCellEditor
    {
        Constructor constructor;
        Object value;

        public TickLocationCellEditor()
        {
            super(new JTextField());
            ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
        }

        public boolean stopCellEditing()
        {
            // value was reset to null when editing began, and TickTableModel.setValueAt ignores
            // null; so "NaN", empty text in the location column or text that fails to convert,
            // such as "abc", leaves the cell unchanged, while "2.5" becomes Double 2.5.
            String s = (String) super.getCellEditorValue();

            if ("".equals(s)) {
                // Only for String columns is empty text a real value to store.
                if (constructor.getDeclaringClass() == String.class)
                    value = s;
                super.stopCellEditing();
            }

            if ("NaN".equals(s))
                return super.stopCellEditing();
            try {
                value = constructor.newInstance(new Object[] { s });
            }
            catch (Exception e) {
                super.stopCellEditing();
                return super.stopCellEditing();
            }

            return super.stopCellEditing();
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column)
        {
            // Clearing value here keeps a result from an earlier edit from being reused.
            this.value = null;
            ((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
            try {
                // Finds the one-argument String constructor of the column class, e.g.
                // Double(String) for locations; Object columns are treated as String; if the
                // lookup fails, no editor component is returned.
                Class type = table.getColumnClass(column);
                // Object columns are edited as strings.
                if (type == (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass))
                    type = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
                constructor = type.getConstructor(new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass });
            }
            catch (Exception e) {
                return null;
            }
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        public Object getCellEditorValue()
        {
            return value;
        }
    }

    /**
     * Two-column view of one TickDataStruct: the number of location entries sets the row count,
     * and the label list may be shorter or contain nulls, in which case the missing label cells
     * show empty.
     */
    class TickTableModel extends AbstractTableModel
    {
        private TickDataStruct fTDS = null;
        /**
         * Radio buttons that are switched on whenever a table edit forces manual mode.
         */
        private JRadioButton fLocManual, fLblManual;
        private NumberFormat fNumFormat;

        public TickTableModel(JRadioButton locManual, JRadioButton lblManual)
        {
            fLocManual = locManual;
            fLblManual = lblManual;

            // Default-locale number format limited to six fraction digits, e.g. 1/3 shows as
            // "0.333333"; it is used for every automatically generated label.
            fNumFormat = NumberFormat.getInstance();
            fNumFormat.setMaximumFractionDigits(6);
        }

        public int getRowCount()
        {
            // With no struct bound yet, the table is empty.
            return (fTDS == null ? 0 : fTDS.tickLocations.size());
        }

        public int getColumnCount()
        {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Object ans = null;
            // Indices past either list give a null cell instead of an exception.
            if (fTDS == null
                    || ((columnIndex == 0 && rowIndex >= fTDS.tickLocations.size())
                    || (columnIndex == 1 && rowIndex >= fTDS.tickLabels.size())))
                ans = null;
            else if (columnIndex == 0) {
                ans = fTDS.tickLocations.get(rowIndex);
            } else if (columnIndex == 1) {
                ans = fTDS.tickLabels.get(rowIndex);
            }
            return ans;
        }

        public void setValueAt(Object obj, int rowIndex, int columnIndex)
        {
            // Null values and values equal to the current one are ignored, so re-confirming an
            // unchanged cell does not switch the radio buttons to manual.
            if (fTDS == null || obj == null	|| (obj != null && obj.equals(getValueAt(rowIndex, columnIndex))))
                return;

            // Editing a location forces manual locations; if labels are still auto, that row's
            // label is regenerated, e.g. a new location of 2.5 gets the label "2.5".
            if (columnIndex == 0) {
                fLocManual.setSelected(true);
                fTDS.tickLocationAuto = false;
                // Writing past the end appends a location with an empty label, keeping the two
                // lists the same length.
                if (rowIndex >= fTDS.tickLocations.size()) {
                    fTDS.tickLocations.add(obj);
                    fTDS.tickLabels.add("");
                    fireTableRowsInserted(rowIndex, rowIndex);
                } else {
                    fTDS.tickLocations.set(rowIndex, obj);
                    if (fTDS.tickLabelAuto) {
                        fTDS.tickLabels.set(rowIndex, fNumFormat.format(obj));
                    }
                }
            } else if (columnIndex == 1) {
                // Editing a label forces manual labels; a label written past the end also appends
                // a row whose location repeats the last location.
                fLblManual.setSelected(true);
                fTDS.tickLabelAuto = false;
                if (rowIndex >= fTDS.tickLocations.size()) {
                    fTDS.tickLabels.add(obj);
                    fTDS.tickLocations.add(fTDS.tickLocations.lastElement());
                    fireTableRowsInserted(rowIndex, rowIndex);
                } else {
                    // Pads the label list with empty strings up to the edited row, since it can be
                    // shorter than the location list.
                    while (rowIndex >= fTDS.tickLabels.size())
                        fTDS.tickLabels.add("");
                    fTDS.tickLabels.set(rowIndex, obj);
                }
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }

        public Class getColumnClass(int columnIndex)
        {
            // Double for locations and String for labels; these classes decide which default
            // editor the table uses for each column.
            return (columnIndex == 0) ? doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass
                            : stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        }

        public String getColumnName(int columnIndex)
        {
            return (columnIndex == 0) ? "Locations" : "Labels";
        }

        public void setData(TickDataStruct tds)
        {
            fTDS = tds;
            // Announces all rows as inserted; with zero locations the range is 0 to -1.
            fireTableRowsInserted(0, fTDS.tickLocations.size() - 1);
        }

        /**
         * The new row repeats the last location, or uses axesMin when the table is empty, and has
         * an empty label; the modes are not changed.
         */
        public void addNewRow()
        {
            if (fTDS.tickLocations.size() == 0)
                fTDS.tickLocations.add(new Double(fTDS.axesMin));
            else
                fTDS.tickLocations.add(fTDS.tickLocations.lastElement());
            fTDS.tickLabels.add("");
            fireTableRowsInserted(fTDS.tickLocations.size() - 1,
                    fTDS.tickLocations.size() - 1);
        }

        /**
         * Duplicates the location at the given index in front of it with an empty label, and
         * forces both locations and labels to manual; an index at or past the end does nothing,
         * while -1 appends.
         */
        public void insertNewRow(int row)
        {
            if (row == -1) {
                addNewRow();
                return;
            }
            if (row >= fTDS.tickLocations.size())
                return;
            fTDS.tickLocations.insertElementAt(fTDS.tickLocations.get(row), row);
            fTDS.tickLabels.insertElementAt("", row);
            fTDS.tickLocationAuto = false;
            fTDS.tickLabelAuto = false;
            fLocManual.setSelected(true);
            fLblManual.setSelected(true);
            fireTableRowsInserted(row, row);
        }
        /**
         * Deletes the location and, if present, the matching label, forcing manual locations; -1
         * or an index equal to the row count is ignored.
         */
        public void deleteRow(int row)
        {
            if (row == -1 || row == fTDS.tickLocations.size())
                return;
            fTDS.tickLocations.remove(row);
            if (row < fTDS.tickLabels.size())
                fTDS.tickLabels.remove(row);
            fTDS.tickLocationAuto = false;
            fLocManual.setSelected(true);
            fireTableRowsDeleted(row, row);
        }

        /**
         * Restores the stored automatic positions; labels are either regenerated from them or cut
         * or padded with nulls to the new length so that the two lists stay aligned.
         */
        public void setupLocationsAuto()
        {
            fTDS.tickLocationAuto = true;
            fTDS.tickLocations = new Vector(fTDS.autoTickLocations.length);
            for (int i = 0; i < fTDS.autoTickLocations.length; i++) {
                fTDS.tickLocations.add(new Double(fTDS.autoTickLocations[i]));
            }
            if (fTDS.tickLabelAuto)
                setupLabelsAuto();
            else
                fTDS.tickLabels.setSize(fTDS.tickLocations.size());
            fireTableDataChanged();
        }

        /**
         * Rebuilds every label from its location with fNumFormat, replacing any manual labels.
         */
        public void setupLabelsAuto()
        {
            fTDS.tickLabelAuto = true;
            fTDS.tickLabels = new Vector(fTDS.tickLocations.size());
            for (int i = 0; i < fTDS.tickLocations.size(); i++) {
                fTDS.tickLabels.add(fNumFormat.format(fTDS.tickLocations.get(i)));
            }
            fireTableDataChanged();
        }

        /**
         * Only the flag changes; the current rows become the manual values written on commit.
         */
        public void setupLocationsManual()
        {
            fTDS.tickLocationAuto = false;
        }
        public void setupLabelsManual()
        {
            fTDS.tickLabelAuto = false;
        }

        /**
         * Steps from axesMin while the value stays below axesMax minus a tiny tolerance, then
         * always appends axesMax; e.g. 0 to 1 in steps of 0.1 adds up to a value just under 1,
         * which the tolerance excludes, so the result is eleven ticks with the labels "0" through
         * "0.9" and "1" rather than a duplicate near 1.
         */
        public void setupLocationsByStep(double step)
        {
            fTDS.tickLocationAuto = false;
            Vector locs = new Vector(), lbls = new Vector();
            double tickVal = fTDS.axesMin;
            while (tickVal < fTDS.axesMax - .000000001) {
                locs.add(new Double(tickVal));
                if (fTDS.tickLabelAuto)
                    lbls.add(fNumFormat.format(tickVal));
                tickVal += step;
            }
            locs.add(new Double(fTDS.axesMax));
            if (fTDS.tickLabelAuto)
                lbls.add(fNumFormat.format(fTDS.axesMax));
            fTDS.tickLocations = locs;
            // Manual labels are kept and only cut or padded with nulls to the new row count.
            if (fTDS.tickLabelAuto)
                fTDS.tickLabels = lbls;
            else
                fTDS.tickLabels.setSize(fTDS.tickLocations.size());
            fireTableDataChanged();
        }
    }

    /**
     * Per-axis editing state: locations are Doubles, labels are Strings (possibly null after
     * padding), the axis limits feed the step and append helpers, and autoTickLocations feeds the
     * Auto radio button.
     */
    class TickDataStruct
    {
        public boolean tickLocationAuto;
        public Vector tickLocations;
        public boolean tickLabelAuto;
        public Vector tickLabels;
        public boolean showMinorTicks;
        public double axesMin, axesMax;
        public double[] autoTickLocations;

        public String toString()
        {
            // The text covers only the mode flags and the two lists; the limits and automatic
            // positions are left out.
            StringBuffer ans = new StringBuffer();
            ans.append("tickLocationAuto = " + tickLocationAuto);
            ans.append("\ntickLocations = " + tickLocations);
            ans.append("\ntickLabelAuto = " + tickLabelAuto);
            ans.append("\ntickLabels = " + tickLabels);
            ans.append("\nshowMinorTicks = " + showMinorTicks);
            return new String(ans);
        }
   }

}

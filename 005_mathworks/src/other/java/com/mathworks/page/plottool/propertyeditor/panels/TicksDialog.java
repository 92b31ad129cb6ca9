/*
 * Edits tick locations, tick labels and minor-tick visibility for the x, y and z axes of the first
 * object passed to setObjects, in a modal dialog with one tab per axis and OK, Apply and Cancel
 * buttons. update reads each axis's properties with MATLAB get calls on MATLAB's thread, builds
 * one TickDataStruct per axis, and hands them on the Swing thread to the dialog's field and to
 * each AxisTickPanel. Each panel passes its struct to its TickTableModel, so radio buttons, the
 * step field, the minor-tick check box and table edits all change the same struct objects in
 * place. commit stops any cell edit, copies those structs and writes them back with set calls on
 * MATLAB's thread. setObjects must be called before launch, update or commit, because they read
 * the array's length with no null check.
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
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class TicksDialog extends MJPanel{

   /**
    * Pixel width of the locations column; the header label above it is made 5 pixels narrower so
    * the two headings line up with the table's columns.
    */
   private static int FIRST_COL_WIDTH = 150;

   /**
    * Only element 0 is ever read or written, so with several axes objects only the first one is
    * shown and changed.
    */
   private Object[] fAxesObjects;

   private MJTabbedPane fTabbedPane;
   private AxisTickPanel xAxisPanel;
   private AxisTickPanel yAxisPanel;
   private AxisTickPanel zAxisPanel;
   /**
    * Index 0 is x, 1 is y and 2 is z. update replaces the whole array, and the struct objects in
    * it are the same ones the panels and table models edit, so their changes land here until
    * commit copies them.
    */
   private TickDataStruct[] fTickData
      = { new TickDataStruct(), new TickDataStruct(), new TickDataStruct() };
   /**
    * Created on the first launch and reused afterwards, so this panel is added to a dialog only
    * once.
    */
   private MJDialog fDialog;

   /**
    * Each tab title comes from formatting the label.axis pattern with the axis name, and the
    * OK/Apply/Cancel row sits below the tabs.
    */
   public TicksDialog() {
      setName("TicksDialog");

      xAxisPanel = new AxisTickPanel(
            PropertyEditorResources.getBundle().getString("axis.X"));
      yAxisPanel = new AxisTickPanel(
            PropertyEditorResources.getBundle().getString("axis.Y"));
      zAxisPanel = new AxisTickPanel(
            PropertyEditorResources.getBundle().getString("axis.Z"));

      fTabbedPane = new MJTabbedPane();

      fTabbedPane
            .addTab(MessageFormat.format(PropertyEditorResources.getBundle()
                  .getString("label.axis"), PropertyEditorResources.getBundle()
                  .getString("axis.X")), xAxisPanel);
      fTabbedPane
            .addTab(MessageFormat.format(PropertyEditorResources.getBundle()
                  .getString("label.axis"), PropertyEditorResources.getBundle()
                  .getString("axis.Y")), yAxisPanel);
      fTabbedPane
            .addTab(MessageFormat.format(PropertyEditorResources.getBundle()
                  .getString("label.axis"), PropertyEditorResources.getBundle()
                  .getString("axis.Z")), zAxisPanel);

      MJPanel btnPanel = createBtnPanel();

      setLayout(new BorderLayout());
      fTabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      add(fTabbedPane, BorderLayout.CENTER);
      add(btnPanel, BorderLayout.SOUTH);

   }

   public void setObjects(Object obj) {
      // The cast means any argument that is not an Object[] fails here with a ClassCastException.
      fAxesObjects = (Object[]) obj;
   }

   /**
    * Opens the dialog on the tab that matches the axis argument and reloads all three axes from
    * the current axes object before showing it.
    */
   public void launch(String axis) {

      if (fDialog == null) {
         // Modal with no owner frame, so show() below blocks the caller until a button or Escape
         // hides the dialog.
         fDialog = new MJDialog((JFrame) null, true);
         fDialog.setTitle(PropertyEditorResources.getBundle().getString(
               "TicksDialog.title"));
         fDialog.setCloseOnEscapeEnabled(true);
         fDialog.getContentPane().add(this, BorderLayout.CENTER);
         fDialog.pack();
      }

      // The match is case-sensitive and checks only the first character: "Y" or "YAxis" selects
      // the y tab, while "y", "" or any other text falls back to the x tab.
      AxisTickPanel tabToSelect = xAxisPanel;
      if (axis.startsWith("X"))
         tabToSelect = xAxisPanel;
      else if (axis.startsWith("Y"))
         tabToSelect = yAxisPanel;
      else if (axis.startsWith("Z"))
         tabToSelect = zAxisPanel;
      fTabbedPane.setSelectedComponent(tabToSelect);

      // update is requested before show() because show() blocks. The panels are refreshed by
      // update's invokeLater runnable, which runs on the event thread while the modal dialog is
      // up.
      update();
      fDialog.show();
   }

   /**
    * Reads only the first axes object; an empty array leaves the panels as they were. The property
    * reads run through whenMatlabReady, and the panel refresh is posted back to the Swing thread
    * with invokeLater. If any read throws, the error is shown and neither the panels nor fTickData
    * are refreshed.
    */
   public void update() {
      // With no axes the panels keep whatever they showed before. A null array, meaning setObjects
      // was never called, is not handled here.
      if (fAxesObjects.length == 0)
         return;

      Object axes = fAxesObjects[0];

      Matlab.whenMatlabReady(new Runnable() {
         public void run() {
            // Deliberately shadows the field: fresh structs are filled on MATLAB's thread and only
            // assigned to the field in the Swing runnable below, so a failed read leaves the old
            // data in place.
            final TickDataStruct[] fTickData
               = { new TickDataStruct(), new TickDataStruct(), new TickDataStruct() };
            try {
               for (int i = 0; i < 3; i++) {

                  String axisPrefix = "";
                  // The prefix is combined with the property suffixes below, e.g. "x" gives xLim,
                  // xTickMode, xTick, xTickLabelMode, xTickLabel and xMinorTick.
                  switch (i) {
                  case 0:
                     axisPrefix = "x";
                     break;
                  case 1:
                     axisPrefix = "y";
                     break;
                  case 2:
                     axisPrefix = "z";
                     break;
                  default:
                     break;
                  }

                  // Initalize axes values
                  Object axisLim = getPropertyValue(axes, axisPrefix
                        + "Lim");
                  // The Lim value is read as a two-element double array: index 0 is the axis
                  // minimum and index 1 is the maximum.
                  fTickData[i].axesMin = ((double[]) axisLim)[0];
                  fTickData[i].axesMax = ((double[]) axisLim)[1];

                  // Initialize the tick location mode
                  Object tickMode = getPropertyValue(axes, axisPrefix
                        + "TickMode");
                  // Only the exact string "auto" counts as automatic; any other value is treated
                  // as manual.
                  fTickData[i].tickLocationAuto = "auto".equals((String) tickMode);

                  // Initialize the tick locations
                  double[] tickLocs = (double[]) getPropertyValue(axes,
                        axisPrefix + "Tick");
                  // Locations are stored as boxed Doubles because the table's first column class
                  // is Double and its editor produces Double values.
                  fTickData[i].tickLocations = new Vector(tickLocs.length);
                  for (int j = 0; j < tickLocs.length; j++)
                     fTickData[i].tickLocations.add(new Double(tickLocs[j]));

                  // Keep a set of automatic locations for when the user
                  // switches back to auto
                  if (!fTickData[i].tickLocationAuto) {
                     // Setup the automatic locations
                     double stepSize = (fTickData[i].axesMax - fTickData[i].axesMin) / 10;
                     // Ten evenly spaced fallback locations that start at the minimum and stop one
                     // step short of the maximum. For limits [0 5] the step is 0.5, giving 0, 0.5,
                     // ..., 4.5.
                     fTickData[i].autoTickLocations = new double[10];
                     for (int j = 0; j < 10; j++)
                        fTickData[i].autoTickLocations[j] = fTickData[i].axesMin
                              + j * stepSize;
                  } else {
                     // In auto mode the ticks MATLAB currently reports are kept as the auto set,
                     // so choosing Auto later restores exactly these values.
                     fTickData[i].autoTickLocations = tickLocs;
                  }

                  // Initialize ticklabel locations (may not be shown)
                  Object tickLabelMode = getPropertyValue(axes, axisPrefix
                        + "TickLabelMode");
                  fTickData[i].tickLabelAuto = "auto".equals((String) tickLabelMode);

                  // Initialize the tick labels
                  Object tickLabelsObj = getPropertyValue(axes, axisPrefix
                        + "TickLabel");

                  // A non-empty string is split into one label per character
                  if (tickLabelsObj instanceof String
                        && ((String) tickLabelsObj).length() > 0) {
                     String tempStr = (String) tickLabelsObj;
                     // For example "abc" becomes {"a", "b", "c"}, one label per tick.
                     String[] strings = new String[tempStr.length()];
                     for (int j = 0; j < tempStr.length(); j++)
                        strings[j] = String.valueOf(tempStr.charAt(j));
                     tickLabelsObj = strings;
                  }

                  // Anything that is not a String[] at this point, including an empty string,
                  // gives an empty label list. Labels can therefore be fewer than locations, and
                  // getValueAt returns null for the missing rows.
                  if (!(tickLabelsObj instanceof String[])
                        || ((tickLabelsObj instanceof String) && "".equals(tickLabelsObj))) {

                     fTickData[i].tickLabels = new Vector(0);
                  } else {
                     String[] tickLabels = (String[]) tickLabelsObj;
                     fTickData[i].tickLabels = new Vector(tickLabels.length);
                     for (int j = 0; j < tickLabels.length; j++)
                        fTickData[i].tickLabels.add(tickLabels[j]);
                  }

                  Object showMinorTicksObj = getPropertyValue(axes,
                        axisPrefix + "MinorTick");
                  // Only "on" turns minor ticks on; any other value counts as off.
                  fTickData[i].showMinorTicks = "on"
                        .equals((String) showMinorTicksObj);

               }

               // Update the panels, back on the Swing thread.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // The field is assigned on the event thread, which is where the panels,
                     // buttons and commit read it.
                     TicksDialog.this.fTickData = fTickData;
                     xAxisPanel.update(fTickData[0]);
                     yAxisPanel.update(fTickData[1]);
                     zAxisPanel.update(fTickData[2]);
                     // Re-lays out the panel after the three tables may have changed their row
                     // counts.
                     revalidate();

                  }
               });

            } catch (Exception e) {
               // The exception stops the whole refresh, so no partial data reaches the panels.
               ErrorHandler.showJavaException("update() for the ticks dialog", e);
            }
         }
      });

   }

   /**
    * Pushes the current settings of all three axes to the first axes object. Any cell edit in
    * progress is stopped first, so typed text goes through setValueAt into the structs before they
    * are copied. This happens even when there are no axes.
    */
   public void commit() {
      xAxisPanel.finishEditing();
      yAxisPanel.finishEditing();
      zAxisPanel.finishEditing();
      if (fAxesObjects.length == 0)
         return;

      Object axes = fAxesObjects[0];
      // Snapshot taken on the calling thread, so edits made while the MATLAB work is still queued
      // do not change what gets written. The copies carry only the fields written below.
      final TickDataStruct[] fTickData = { copyTickData(this.fTickData[0]),
            copyTickData(this.fTickData[1]), copyTickData(this.fTickData[2]) };

      Matlab.whenMatlabReady(new Runnable() {
         public void run() {
            try {
               for (int i = 0; i < 3; i++) {
                  String axisPrefix = "";
                  switch (i) {
                  case 0:
                     axisPrefix = "x";
                     break;
                  case 1:
                     axisPrefix = "y";
                     break;
                  case 2:
                     axisPrefix = "z";
                     break;
                  default:
                     break;
                  }

                  String tickMode = fTickData[i].tickLocationAuto ? "auto"
                        : "manual";
                  // The mode is written before the values. The location list is sent only in
                  // manual mode, so an auto axis gets no explicit ticks from this dialog.
                  setPropertyValue(axes, axisPrefix + "TickMode", tickMode);
                  if (tickMode.equals("manual")) {
                     double[] locations = new double[fTickData[i].tickLocations.size()];
                     for (int j = 0; j < fTickData[i].tickLocations.size(); j++)
                        locations[j] = ((Double) fTickData[i].tickLocations
                              .get(j)).doubleValue();
                     setPropertyValue(axes, axisPrefix + "Tick", locations);
                  }

                  String tickLabelMode = fTickData[i].tickLabelAuto ? "auto"
                        : "manual";
                  setPropertyValue(axes, axisPrefix + "TickLabelMode",
                        tickLabelMode);
                  // Labels follow the same pattern as locations: the list is sent only when the
                  // label mode is manual.
                  if (tickLabelMode.equals("manual")) {
                     String[] labels = new String[fTickData[i].tickLabels.size()];
                     for (int j = 0; j < fTickData[i].tickLabels.size(); j++)
                        labels[j] = (String) fTickData[i].tickLabels.get(j);
                     setPropertyValue(axes, axisPrefix + "TickLabel", labels);
                  }

                  // Minor ticks are written for every axis on each commit, as "on" or "off".
                  String showMinorTicksStr = fTickData[i].showMinorTicks ? "on"
                        : "off";
                  setPropertyValue(axes, axisPrefix + "MinorTick",
                        showMinorTicksStr);
               }

            } catch (Exception e) {
               ErrorHandler.showJavaException("While committing the ticks dialog", e);
            }
         }
      });
   }

   /**
    * Calls MATLAB's get with one requested output and returns that output without checking its
    * type; callers cast it.
    */
   private Object getPropertyValue(Object axes, String propName)
         throws Exception {
      Object arg[] = { axes, propName };
      return Matlab.mtFeval("get", arg, 1);
   }

   /**
    * Calls MATLAB's set with no requested outputs. Any failure comes back as the thrown exception,
    * which commit catches for all three axes at once.
    */
   private void setPropertyValue(Object axes, String propName, Object val)
         throws Exception {
      Object arg[] = { axes, propName, val };
      Matlab.mtFeval("set", arg, 0);
   }

   /**
    * The new Vectors keep later table edits from reaching the snapshot. Their elements are shared,
    * which is fine because Double and String values never change. The axis limits and auto
    * locations are left at their defaults because commit does not use them.
    */
   private TickDataStruct copyTickData(TickDataStruct src) {
      TickDataStruct copy = new TickDataStruct();
      copy.tickLocationAuto = src.tickLocationAuto;
      copy.tickLocations = src.tickLocations == null ? null : new Vector(src.tickLocations);
      copy.tickLabelAuto = src.tickLabelAuto;
      copy.tickLabels = src.tickLabels == null ? null : new Vector(src.tickLabels);
      copy.showMinorTicks = src.showMinorTicks;
      return copy;
   }

   /**
    * The three buttons get equal widths from the GridLayout and sit at the right edge through
    * BorderLayout.EAST.
    */
   private MJPanel createBtnPanel() {

      MJButton okButton = new MJButton(PropertyEditorResources.getBundle()
            .getString("TicksDialog.button.ok"));
      MJButton applyButton = new MJButton(PropertyEditorResources.getBundle().
            getString("TicksDialog.button.apply"));
      MJButton cancelButton = new MJButton(PropertyEditorResources.getBundle().
            getString("TicksDialog.button.cancel"));
      MJPanel tempPanel = new MJPanel(new GridLayout(1, 3, 5, 5));
      tempPanel.add(okButton);
      tempPanel.add(applyButton);
      tempPanel.add(cancelButton);

      MJPanel panel = new MJPanel(new BorderLayout());
      panel.add(tempPanel, BorderLayout.EAST);

      // OK writes the settings and closes the dialog; Apply below writes them and leaves it open.
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            commit();
            fDialog.hide();
         }
      });

      applyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            commit();
         }
      });

      // Cancel writes nothing. Edits stay in the structs until the next update replaces them, and
      // every launch calls update, so they do not survive a reopen.
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // Halt any edit in progress, and then hide the dialog
            xAxisPanel.cancelEditing();
            yAxisPanel.cancelEditing();
            zAxisPanel.cancelEditing();
            fDialog.hide();
         }
      });

      return panel;
   }

   /**
    * Working copy of one axis's tick settings, shared by the dialog, one AxisTickPanel and its
    * table model. tickLocations and tickLabels line up by index: row n of the table is location n
    * with label n.
    */
   class TickDataStruct {

      public boolean tickLocationAuto;
      public Vector tickLocations;

      public boolean tickLabelAuto;
      public Vector tickLabels;

      public boolean showMinorTicks;

      /**
       * Read from the Lim property. The step and add-row actions use the limits, and
       * autoTickLocations is what choosing Auto restores.
       */
      public double axesMin;
      public double axesMax;
      public double[] autoTickLocations;

      /**
       * Debug text only; the limits and auto locations are left out.
       */
      public String toString() {
         StringBuffer buf = new StringBuffer();

         buf.append("tickLocationAuto = " + tickLocationAuto);
         buf.append("\ntickLocations = " + tickLocations);

         buf.append("\ntickLabelAuto = " + tickLabelAuto);
         buf.append("\ntickLabels = " + tickLabels);

         buf.append("\nshowMinorTicks = " + showMinorTicks);

         return new String(buf);
      }
   }

   /**
    * One tab's controls for a single axis: location mode radios with a step field, label mode
    * radios, the location/label table with insert and delete buttons, and the minor-tick check
    * box.
    */
   class AxisTickPanel extends MJPanel {

      private String fAxis;
      private TickTableModel fTickTableModel;

      /**
       * Null until update runs; afterwards it is the same struct that the table model edits.
       */
      private TickDataStruct fTDS;

      // location panel
      private MJRadioButton locAuto = new MJRadioButton(
            PropertyEditorResources.getBundle().getString(
                  "TicksDialog.button.auto"));
      private MJRadioButton locManual = new MJRadioButton(
            PropertyEditorResources.getBundle().getString(
                  "TicksDialog.button.manual"));
      private MJRadioButton locStep = new MJRadioButton(
            PropertyEditorResources.getBundle().getString(
                  "TicksDialog.button.stepby"));

      // label panel
      private MJRadioButton lblAuto = new MJRadioButton(
            PropertyEditorResources.getBundle().getString(
                  "TicksDialog.button.auto"));
      private MJRadioButton lblManual = new MJRadioButton(
            PropertyEditorResources.getBundle().getString(
                  "TicksDialog.button.manual"));

      // step by panel
      private MJTextField stepByTF = new MJTextField();

      // ticks
      private MJCheckBox minorTicksCB = new MJCheckBox(PropertyEditorResources
            .getBundle().getString("TicksDialog.button.minorticks"));

      private MJTable table;

      /**
       * Builds the tab's layout and wires each control to the table model or to the shared struct.
       */
      public AxisTickPanel(String axis) {
         fAxis = axis;

         setName(fAxis + "AxisTickPanel");

         String axisLabel = PropertyEditorResources.getBundle().getString(
               "axis." + axis);

         MJLabel locationLabel = new MJLabel(axisLabel + " Tick Locations:");
         MJLabel labelsLabel = new MJLabel(axisLabel + " Tick Labels:");

         // Two separate groups, so the location mode and the label mode are each exclusive on
         // their own without affecting each other.
         ButtonGroup group = new ButtonGroup();
         group.add(locAuto);
         group.add(locManual);
         group.add(locStep);

         group = new ButtonGroup();
         group.add(lblAuto);
         group.add(lblManual);

         stepByTF.setColumns(5);
         stepByTF.setName(fAxis + "StepTextField");

         // createTable also creates fTickTableModel, which the listeners below rely on.
         table = createTable();

         // A single listener serves all five radio buttons and uses the event source to pick the
         // matching model action.
         ActionListener rbListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               MJRadioButton btn = (MJRadioButton) evt.getSource();
               if (btn == locAuto) {
                  fTickTableModel.setupLocationsAuto();
               } else if (btn == locManual) {
                  // Switching to Manual only clears the auto flag; the rows already shown become
                  // the manual locations.
                  fTickTableModel.setupLocationsManual();
               } else if (btn == locStep) {
                  // Perform the same action as when the step size text
                  // field fires a <CR>
                  performStepBy();
               } else if (btn == lblAuto) {
                  fTickTableModel.setupLabelsAuto();
               } else if (btn == lblManual) {
                  fTickTableModel.setupLabelsManual();
               }
            }
         };

         locAuto.addActionListener(rbListener);
         locManual.addActionListener(rbListener);
         locStep.addActionListener(rbListener);
         lblAuto.addActionListener(rbListener);
         lblManual.addActionListener(rbListener);

         stepByTF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               performStepBy();
            }
         });

         // Leaving the field also applies the step. Valid text regenerates the ticks; invalid text
         // beeps and pulls focus back into the field.
         stepByTF.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
               performStepBy();
            }
         });

         minorTicksCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // Writes straight into the shared struct, so the value reaches MATLAB on the next
               // commit.
               fTDS.showMinorTicks = minorTicksCB.isSelected();
            }
         });

         MJPanel stepPanel = new MJPanel();
         stepPanel.setLayout(new BoxLayout(stepPanel, BoxLayout.X_AXIS));
         stepPanel.add(locStep);
         stepPanel.add(Box.createHorizontalStrut(5));
         stepPanel.add(stepByTF);

         MJPanel buttonPanel = new MJPanel();
         buttonPanel.setLayout(new GridBagLayout());

         // Column 0 holds the location label and its three choices, and column 1 holds the label
         // controls; the larger left insets indent the radio buttons under their headings.
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.anchor = GridBagConstraints.WEST;
         gbc.gridx = 0;

         gbc.insets = new Insets(0, 0, 5, 0);
         gbc.gridy = 0;
         buttonPanel.add(locationLabel, gbc);

         gbc.insets = new Insets(0, 20, 0, 0);
         gbc.gridy = 1;
         buttonPanel.add(locAuto, gbc);
         gbc.gridy = 2;
         buttonPanel.add(locManual, gbc);
         gbc.gridy = 3;
         buttonPanel.add(stepPanel, gbc);

         gbc.gridx = 1;
         gbc.insets = new Insets(0, 40, 5, 0);
         gbc.gridy = 0;
         buttonPanel.add(labelsLabel, gbc);

         gbc.insets = new Insets(0, 60, 0, 0);
         gbc.gridy = 1;
         buttonPanel.add(lblAuto, gbc);
         gbc.gridy = 2;
         buttonPanel.add(lblManual, gbc);

         MJPanel topPanel = new MJPanel(new BorderLayout());
         topPanel.add(buttonPanel, BorderLayout.WEST);

         // The table sits in the centre, the insert/delete buttons to its right, and the column
         // headings above it, because the table has no header of its own.
         MJScrollPane scrollPane = new MJScrollPane(table);
         MJPanel addDelPanel = createRowOpsPanel(table);
         MJPanel headerPanel = createHeaderPanel();

         MJPanel tablePanel = new MJPanel(new BorderLayout());
         tablePanel.add(scrollPane, BorderLayout.CENTER);
         tablePanel.add(addDelPanel, BorderLayout.EAST);
         tablePanel.add(headerPanel, BorderLayout.NORTH);
         tablePanel.setPreferredSize(new Dimension(400, 250));
         tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

         setLayout(new BorderLayout());
         add(topPanel, BorderLayout.NORTH);
         add(tablePanel, BorderLayout.CENTER);
         add(minorTicksCB, BorderLayout.SOUTH);

         topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
         setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
      }

      /**
       * Blank text is ignored without a beep. The Step radio button is selected only when a
       * positive step was actually applied.
       */
      private void performStepBy() {
         if (stepByTF.getText().trim().length() > 0) {
            double stepSize = getStep();
            if (stepSize > 0) {
               fTickTableModel.setupLocationsByStep(stepSize);
               locStep.setSelected(true);
            }
         }
      }

      /**
       * Returns the parsed step, or -1 after a beep and a focus request when the text is not a
       * number or is not positive. For example "abc", "0" and "-2" all give -1.
       */
      private double getStep() {
         double result = -1.0;
         try {
            result = Double.parseDouble(stepByTF.getText());
         } catch (NumberFormatException e) {
            stepByTF.getToolkit().beep();
            stepByTF.requestFocus();
         }

         if (result <= 0) {
            stepByTF.getToolkit().beep();
            stepByTF.requestFocus();
            result = -1.0;
         }
         return result;
      }

      /**
       * Loads a freshly read struct into the controls and the table. The struct is kept by
       * reference, so later control changes edit it directly.
       */
      public void update(TickDataStruct tds) {
         fTDS = tds;

         // Location
         locAuto.setSelected(tds.tickLocationAuto);
         locManual.setSelected(!tds.tickLocationAuto);
         // The struct has no step mode, so a list built with Step reads back as Manual.
         locStep.setSelected(false);

         // Labels
         lblAuto.setSelected(tds.tickLabelAuto);
         lblManual.setSelected(!tds.tickLabelAuto);

         // Minor Ticks
         minorTicksCB.setSelected(tds.showMinorTicks);

         // Clear any previous row selection before loading the new data
         table.getSelectionModel().clearSelection();

         // Hands the same struct to the model, which then shows its locations and labels.
         fTickTableModel.setData(tds);
      }

      /**
       * Stops an active cell edit so the editor's value is written to the model through
       * setValueAt.
       */
      public void finishEditing() {
         if (table.isEditing())
            table.getCellEditor().stopCellEditing();
      }

      /**
       * Discards the active cell edit, so the model keeps its previous value.
       */
      public void cancelEditing() {
         if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
      }

      private MJPanel createHeaderPanel() {
         MJLabel locLabel = new MJLabel(PropertyEditorResources.getBundle()
               .getString("TicksDialog.label.locations"), JLabel.RIGHT);
         // Right-aligned and FIRST_COL_WIDTH - 5 wide so the heading ends over the locations
         // column.
         locLabel.setPreferredSize(
               new Dimension(FIRST_COL_WIDTH - 5, locLabel.getPreferredSize().height));
         MJLabel lblLabel = new MJLabel(PropertyEditorResources.getBundle()
               .getString("TicksDialog.label.labels"));

         MJPanel panel = new MJPanel(new BorderLayout(20, 20));
         panel.add(locLabel, BorderLayout.WEST);
         panel.add(lblLabel, BorderLayout.CENTER);
         return panel;
      }

      private MJPanel createRowOpsPanel(final MJTable finalTable) {
         final MJButton insertBtn = new MJButton(PropertyEditorResources
               .getBundle().getString("TicksDialog.button.insert"));
         final MJButton deleteBtn = new MJButton(PropertyEditorResources
               .getBundle().getString("TicksDialog.button.delete"));

         // Both buttons share this listener. The selected row is read before finishEditing, and
         // the pending edit is saved to its cell before any rows shift.
         ActionListener rowOpsListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               int row = finalTable.getSelectedRow();
               int rowCount;
               finishEditing();

               if (evt.getSource() == insertBtn) {
                  // With no selection or the last row selected, the new row is appended and
                  // selected. For example, with rows 0 to 3 and row 3 selected, addNewRow adds row
                  // 4 as a copy of the last location.
                  if (row == -1 || row == finalTable.getRowCount() - 1) {
                     // Insert at the bottom:
                     fTickTableModel.addNewRow();
                     rowCount = finalTable.getRowCount();
                     finalTable.setRowSelectionInterval(rowCount - 1,
                           rowCount - 1);
                  } else {
                     // Otherwise insertNewRow(row + 1) places a copy of the next row's location at
                     // that index. For example, with locations [0 1 2 3] and row 1 selected this
                     // gives [0 1 2 2 3] and selects the new row 2.
                     fTickTableModel.insertNewRow(row + 1);
                     finalTable.setRowSelectionInterval(row + 1, row + 1);
                  }
               } else if (evt.getSource() == deleteBtn) {
                  // Do nothing if no row is selected
                  if (row == -1) {
                     return;
                  }

                  // After a delete the selection stays at the same index if a row remains there.
                  // Otherwise it moves up one row, and an empty table is left with no selection.
                  fTickTableModel.deleteRow(row);
                  rowCount = finalTable.getRowCount();

                  if (rowCount == 0) {
                     return;
                  }

                  // For example, deleting row 2 of 3 leaves 2 rows, so row 2 is past the end and
                  // row 1 is selected.
                  if (row >= rowCount) {
                     // Deleted the last row
                     finalTable.setRowSelectionInterval(row - 1, row - 1);
                  } else {
                     finalTable.setRowSelectionInterval(row, row);
                  }
               }
            }
         };

         insertBtn.addActionListener(rowOpsListener);
         deleteBtn.addActionListener(rowOpsListener);

         MJPanel btnPanel = new MJPanel(new GridLayout(2, 1, 5, 5));
         btnPanel.add(insertBtn);
         btnPanel.add(deleteBtn);

         MJPanel tmpPanel = new MJPanel(new BorderLayout());
         tmpPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
         tmpPanel.add(btnPanel, BorderLayout.NORTH);

         return tmpPanel;
      }

      private MJTable createTable() {

         // The model receives the two Manual buttons so that cell edits, inserts and deletes can
         // select them when they turn off auto mode.
         fTickTableModel = new TickTableModel(locManual, lblManual);
         MJTable table = new MJTable(fTickTableModel);
         table.setName(fAxis + "TickTable");

         table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
         table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         table.setRowSelectionAllowed(true);
         table.setColumnSelectionAllowed(false);
         // Single selection mode with row selection on, so a click selects one whole row for
         // insert and delete.
         table.setCellSelectionEnabled(true);
         // The table header is removed; createHeaderPanel draws the column headings instead.
         table.setTableHeader(null);
         // Adds 20 pixels of horizontal space between the two columns.
         table.setIntercellSpacing(new Dimension(20, 0));

         // Set width for the first column (locations)
         TableColumn column = table.getColumnModel().getColumn(0);
         column.setPreferredWidth(FIRST_COL_WIDTH);
         column.setMaxWidth(FIRST_COL_WIDTH);
         column.setResizable(false);

         final FocusAdapter focusSelector = new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
               ((JTextField) evt.getSource()).selectAll();
            }
         };

         // Replaces the default editor for the Double class, so location cells are parsed by
         // TickLocationCellEditor.
         table.setDefaultEditor(table.getColumnClass(0),
               new TickLocationCellEditor());

         // For both columns' editors, one click starts editing and the text is fully selected when
         // it gets focus, so typing replaces the old value.
         for (int column1 = 0; column1 < 2; column1++) {
            TableCellEditor e = table.getDefaultEditor(table
                  .getColumnClass(column1));
            if (e instanceof DefaultCellEditor) {
               DefaultCellEditor dce = (DefaultCellEditor) e;
               dce.setClickCountToStart(1);

               Component comp = dce.getComponent();
               if (comp instanceof JTextField)
                  ((JTextField) comp).addFocusListener(focusSelector);
            }
         }

         return table;
      }

   }

   /**
    * Table view of one TickDataStruct. Row count comes from the locations, and edits change the
    * struct in place and switch the matching Manual radio button on.
    */
   class TickTableModel extends AbstractTableModel {

      private TickDataStruct fTDS = null;

      private JRadioButton fLocManual;
      private JRadioButton fLblManual;

      /**
       * Used for generated labels with at most 6 fraction digits and the default locale's
       * separators, so 1/3 shows as "0.333333".
       */
      private NumberFormat fNumFormat;

      public TickTableModel(JRadioButton locManual, JRadioButton lblManual) {
         fLocManual = locManual;
         fLblManual = lblManual;
         fNumFormat = NumberFormat.getInstance();
         fNumFormat.setMaximumFractionDigits(6);
      }

      public int getRowCount() {
         // The location list sets the row count; the label list may be shorter or padded with
         // nulls.
         return (fTDS == null) ? 0 : fTDS.tickLocations.size();
      }

      public int getColumnCount() {
         return 2;
      }

      public Object getValueAt(int row, int col) {
         Object value = null;
         // Rows beyond either list, or no struct at all, read as null. This is what a missing
         // label looks like in the table.
         if ((fTDS == null || col == 0 && row >= fTDS.tickLocations.size() || col == 1
               && row >= fTDS.tickLabels.size())) {
            value = null;
         } else if (col == 0) {
            value = fTDS.tickLocations.get(row);
         } else if (col == 1) {
            value = fTDS.tickLabels.get(row);
         }
         return value;
      }

      /**
       * Any changes for the table will only occur when the "Apply" button is
       * pressed on the dialog, So any new changes must be stored in a separate
       * data structure.
       * 
       * This method will only update the temporary data strucutre if the value
       * has changed.
       * 
       */
      public void setValueAt(Object aValue, int row, int col) {
         // Returns without changing anything on null, which is what TickLocationCellEditor yields
         // for text it cannot convert. An unchanged value also returns early, so opening and
         // closing a cell does not turn auto mode off.
         if (fTDS == null || aValue == null
               || aValue != null && aValue.equals(getValueAt(row, col)))
            return;

         if (col == 0) {
            fLocManual.setSelected(true);
            fTDS.tickLocationAuto = false;
            // A row past the end appends a location with an empty label and notifies the table.
            if (row >= fTDS.tickLocations.size()) {
               // New locations must be sequential
               fTDS.tickLocations.add(aValue);
               fTDS.tickLabels.add("");
               fireTableRowsInserted(row, row);
            } else {
               fTDS.tickLocations.set(row, aValue);
               // Changing a location in auto-label mode also regenerates that row's label, e.g.
               // 2.5 relabels as "2.5".
               if (fTDS.tickLabelAuto) {
                  fTDS.tickLabels.set(row, fNumFormat.format(aValue));
               }
            }
         } else if (col == 1) {
            fLblManual.setSelected(true);
            fTDS.tickLabelAuto = false;
            if (row >= fTDS.tickLocations.size()) {
               // New labels do not have to be sequntial
               fTDS.tickLabels.add(aValue);
               // A label typed past the end gets a copy of the last location so the two lists stay
               // the same length.
               fTDS.tickLocations.add(fTDS.tickLocations.lastElement());
               fireTableRowsInserted(row, row);
            } else {
               // Pads a short label list with empty strings up to the edited row. For example,
               // with 2 labels an edit on row 4 adds "" at 2, 3 and 4, then sets row 4.
               while (row >= fTDS.tickLabels.size())
                   fTDS.tickLabels.add("");
               fTDS.tickLabels.set(row, aValue);
            }
         }
      }

      public boolean isCellEditable(int row, int col) {
         return true;
      }

      public Class getColumnClass(int col) {
         if (col == 0) {
            // The Class objects are looked up once and cached in static fields. Column 0 is Double
            // and every other column is String.
            return (TicksDialog.doubleClass == null ? (TicksDialog.doubleClass = TicksDialog
                  .classForName("java.lang.Double"))
                  : TicksDialog.doubleClass);
         }
         return (TicksDialog.stringClass == null ? (TicksDialog.stringClass = TicksDialog
               .classForName("java.lang.String"))
               : TicksDialog.stringClass);
      }

      public String getColumnName(int col) {
         if (col == 0)
            return "Locations";

         return "Labels";
      }

      public void setData(TickDataStruct tds) {
         fTDS = tds;
         // Announces rows 0 to size-1 as inserted so the table repaints with the new struct's
         // rows.
         fireTableRowsInserted(0, fTDS.tickLocations.size() - 1);
      }

      public void addNewRow() {
         // Appends a copy of the last location, or the axis minimum when there are no rows, with
         // an empty label.
         if (fTDS.tickLocations.size() == 0)
            fTDS.tickLocations.add(new Double(fTDS.axesMin));
         else
            fTDS.tickLocations.add(fTDS.tickLocations.lastElement());
         fTDS.tickLabels.add("");
         fireTableRowsInserted(fTDS.tickLocations.size() - 1, fTDS.tickLocations
               .size() - 1);
      }

      public void insertNewRow(int row) {
         // -1 appends at the end; an index at or past the end is ignored.
         if (row == -1) {
            addNewRow();
            return;
         }

         if (row >= fTDS.tickLocations.size())
            return;

         // Copy the location of the given row, with an empty label
         fTDS.tickLocations.insertElementAt(fTDS.tickLocations.get(row), row);
         fTDS.tickLabels.insertElementAt("", row);

         // Make both the location and labels manual
         fTDS.tickLocationAuto = false;
         fTDS.tickLabelAuto = false;
         fLocManual.setSelected(true);
         fLblManual.setSelected(true);

         fireTableRowsInserted(row, row);
      }

      public void deleteRow(int row) {
         // A missing selection (-1) or an index equal to the size is ignored.
         if (row == -1 || row == fTDS.tickLocations.size())
            return;
         fTDS.tickLocations.remove(row);
         if (row < fTDS.tickLabels.size()) // might not exist
            fTDS.tickLabels.remove(row);

         // Deleting a row always switches the locations to manual.
         fTDS.tickLocationAuto = false;
         fLocManual.setSelected(true);

         fireTableRowsDeleted(row, row);
      }

      /**
       * Restores the auto location list kept by update. Manual labels are truncated or padded with
       * nulls to the new row count; auto labels are regenerated from the locations.
       */
      public void setupLocationsAuto() {
         fTDS.tickLocationAuto = true;
         fTDS.tickLocations = new Vector(fTDS.autoTickLocations.length);
         for (int i = 0; i < fTDS.autoTickLocations.length; i++)
            fTDS.tickLocations.add(new Double(fTDS.autoTickLocations[i]));
         if (fTDS.tickLabelAuto)
            setupLabelsAuto();
         else
            fTDS.tickLabels.setSize(fTDS.tickLocations.size());
         fireTableDataChanged();
      }

      /**
       * Rebuilds every label from its location with fNumFormat, so auto labels always match the
       * listed locations.
       */
      public void setupLabelsAuto() {
         fTDS.tickLabelAuto = true;

         fTDS.tickLabels = new Vector(fTDS.tickLocations.size());
         for (int i = 0; i < fTDS.tickLocations.size(); i++)
            fTDS.tickLabels.add(fNumFormat.format(fTDS.tickLocations.get(i)));

         fireTableDataChanged();
      }

      /**
       * Changes only the flag; the table keeps its rows.
       */
      public void setupLocationsManual() {
         fTDS.tickLocationAuto = false;
      }

      public void setupLabelsManual() {
         fTDS.tickLabelAuto = false;
      }

      /**
       * Rebuilds the locations from the minimum in steps and always ends with the maximum. For
       * limits [0 1] and step 0.3 this gives 0, 0.3, 0.6, 0.9, 1. Auto labels are regenerated;
       * manual labels are resized with null padding.
       */
      public void setupLocationsByStep(double stepSize) {
         fTDS.tickLocationAuto = false;

         Vector newLocs = new Vector();
         Vector newLbls = new Vector();

         // The 1e-9 margin keeps a value that lands just under the maximum from sitting next to
         // it. With step 0.1 the running sum reaches 0.9999999999999999, which fails this test, so
         // only 1 follows 0.9.
         for (double i = fTDS.axesMin; i < fTDS.axesMax - 1.0e-9; i += stepSize) {
            newLocs.add(new Double(i));
            if (fTDS.tickLabelAuto)
               newLbls.add(fNumFormat.format(i));
            // Stops once the step is too small to change i, e.g. i = 1e20 with step 1, which would
            // otherwise loop forever.
            if (i + stepSize == i)
               break;
         }
         // The maximum is always the last location, even when it is not a whole number of steps
         // from the minimum.
         newLocs.add(new Double(fTDS.axesMax));
         if (fTDS.tickLabelAuto)
            newLbls.add(fNumFormat.format(fTDS.axesMax));

         fTDS.tickLocations = newLocs;
         if (fTDS.tickLabelAuto) {
            fTDS.tickLabels = newLbls;
         } else {
            fTDS.tickLabels.setSize(fTDS.tickLocations.size());
         }
         fireTableDataChanged();
      }
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked error so the lazy class lookups
    * can be used inside expressions.
    */
   static Class classForName(String class_name) {
      try {
         return Class.forName(class_name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Lazily filled class caches shared by the table model and the cell editor.
    */
   static Class objectClass;
   static Class stringClass;
   static Class doubleClass;

   /**
    * Text-field editor that builds its value by calling the column class's one-String constructor
    * on the typed text. Text that cannot be converted leaves the value null, and the model then
    * ignores it.
    */
   static class TickLocationCellEditor extends DefaultCellEditor {
      Constructor constructor;
      Object value;
      /**
       * Signature of the constructor looked up for each edit: a single String parameter.
       */
      Class[] argTypes = { stringClass == null ? (stringClass = classForName("java.lang.String"))
            : stringClass };

      public TickLocationCellEditor() {
         super(new JTextField());
         ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
      }

      /**
       * Sets value only when the text converts. For a Double column "2.5" gives 2.5, while "abc",
       * "" and "NaN" leave it null, so the cell keeps its old value.
       */
      public boolean stopCellEditing() {
         String s = (String) super.getCellEditorValue();
         // An empty string is kept as the value only when the target type is String.
         if ("".equals(s)) {
            if (constructor.getDeclaringClass() == (stringClass == null ? (stringClass = classForName("java.lang.String"))
                  : stringClass)) {
               value = s;
            }
            super.stopCellEditing();
         }
         if ("NaN".equals(s)) {
            return super.stopCellEditing();
         }
         else {
            try {
               // newInstance wraps any exception thrown by the constructor, such as a
               // NumberFormatException from Double, and the catch below handles it.
               value = constructor.newInstance(s);
            } catch (Exception e) {
               super.stopCellEditing();
            }
            return super.stopCellEditing();
         }
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
         // Clears the previous edit's result so a failed conversion cannot reuse an old value.
         this.value = null;
         ((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
         try {
            Class type = table.getColumnClass(column);
            // Edit plain objects as strings
            if (type == (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)) {
               type = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
            }
            constructor = type.getConstructor(argTypes);
         } catch (Exception e) {
            // With no component returned, the table does not start the edit; this happens when the
            // column type has no public String constructor.
            return null;
         }
         return super.getTableCellEditorComponent(table, value, isSelected,
               row, column);
      }

      /**
       * Overrides the text-field value with the converted object, or null, which the table passes
       * to setValueAt.
       */
      public Object getCellEditorValue() {
         return value;
      }

   }
}

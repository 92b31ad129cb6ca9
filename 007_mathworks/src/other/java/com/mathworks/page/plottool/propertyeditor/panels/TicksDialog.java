/*
 * Edits the tick locations, tick labels and minor-tick setting of the x, y and z axes of one axes
 * object through a modal dialog with one tab per axis. launch shows the dialog and calls update.
 * update runs on the MATLAB thread: it asks which rulers are datetime or categorical, disables
 * those tabs, and reads each other axis into a shared TickDataStruct, which it then hands to that
 * axis's AxisTickPanel on the Swing thread. Each panel's TickTableModel edits that same struct in
 * place as the user changes rows, radio buttons or the step field. commit writes the structs back
 * to the axes on the MATLAB thread. setObjects must run before launch, update or commit, because
 * all three read fAxesObjects.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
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
import com.mathworks.util.Log;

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
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.ArrayUtils;

/**
 * Outer panel holding the tabbed axis panels and the OK, Apply and Cancel buttons. It is placed
 * inside fDialog by launch.
 */
public class TicksDialog extends MJPanel {

  /**
   * Pixel width used as both the preferred and the maximum width of the locations column, so that
   * column cannot grow and the labels column takes the rest.
   */
  private static final int FIRST_COL_WIDTH = 150;
  /**
   * Only element 0 is ever read. The same axes object is given to all three panels and is read and
   * written by update and commit.
   */
  private Object[]         fAxesObjects;
  private MJTabbedPane     fTabbedPane;
  private AxisTickPanel    xAxisPanel;
  private AxisTickPanel    yAxisPanel;
  private AxisTickPanel    zAxisPanel;
  /**
   * Created lazily by launch. commit, the Cancel button and the table's Enter handling all
   * dereference it, so they rely on launch having run first.
   */
  private MJDialog         fDialog;
  private JButton          fOKBtn;
  /**
   * Replaced wholesale by the result of the ruler query in update. A true entry makes both the
   * read loop and the write loop skip that axis.
   */
  private boolean[]        fDateTimeOrCategorialAxis = {false, false, false};  /* datetime or categorical flag for x, y and z */

  /**
   * One struct per axis, with index 0 for x, 1 for y and 2 for z. The panels keep references to
   * these same instances, so their edits are what commit writes. updateMatlabThread overwrites
   * fields of these instances and never replaces the instances.
   */
  private volatile TickDataStruct[] fTickData = { 
      new TickDataStruct(),
      new TickDataStruct(),
      new TickDataStruct()
  };

  /**
   * Tabs are added in x, y, z order, so tab index 0..2 matches the fTickData index that update
   * uses with setEnabledAt. The button panel is built here, so fOKBtn exists before launch makes
   * it the default button.
   */
  public TicksDialog() {
    setName("TicksDialog");
    xAxisPanel = new AxisTickPanel("X");
    xAxisPanel.setName("TicksDialog.xAxisPanel");
    yAxisPanel = new AxisTickPanel("Y");
    yAxisPanel.setName("TicksDialog.yAxisPanel");
    zAxisPanel = new AxisTickPanel("Z");
    zAxisPanel.setName("TicksDialog.zAxisPanel");
    fTabbedPane = new MJTabbedPane();        
    fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), "X"), xAxisPanel);
    fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), "Y"), yAxisPanel);
    fTabbedPane.addTab(MessageFormat.format(PropertyEditorResources.getBundle().getString("label.axis"), "Z"), zAxisPanel);
    fTabbedPane.setName("TicksDialog.fTabbedPane");

    MJPanel buttonPanel = createBtnPanel();
    setLayout(new BorderLayout());
    fTabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    add(fTabbedPane, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);

  }

  /**
   * Calls out to Matlab and gets the standard value for the ticklabel
   * @param axes
   * @param axis
   * @param location
   * @return
   * @throws Exception 
   */
  private static String getAutoTickLabelFromMatlab(Object axes, String axis, double location) throws Exception {
      // Wraps the single location in a one-element array and returns the first label of the
      // result. The caller in setValueAt catches any exception this throws and treats it as no
      // label.
      return (String) getAutoTickLabelsFromMatlab(axes,axis, new Double[] {location}).get(0);
  }

  /**
   * Calls out to Matlab and gets the tick labels for all locations
   * @param axes
   * @param axis
   * @param ticklocations
   * @return
   * @throws Exception 
   */
  private static Vector<String> getAutoTickLabelsFromMatlab(final Object axes, final String axis, Double[] ticklocations) throws Exception {
	  // A null or empty location list returns an empty vector without calling MATLAB.
	  if (ticklocations == null || ticklocations.length == 0) {
		  return new Vector<String>();
	  }
	  // Labels are formatted by the axis's ruler object, which is fetched through the property
	  // named by the axis prefix plus "Ruler". The formatting call asks for one output and casts
	  // it to a String array.
	  Object ruler = getPropertyValue(axes, axis+"Ruler");
	  String[] labels = (String[])Matlab.mtFeval("plottoolfunc", new Object[]{"getFormattedTickLabels",ruler,ticklocations}, 1);
	  return new Vector<String>(Arrays.asList(labels));
  }

  /**
   * The argument must be an Object array. An empty array leaves the panels untouched and makes
   * update and commit return at once.
   */
  public void setObjects(Object objects) {    
    fAxesObjects = (Object[]) objects;
    if (fAxesObjects.length == 0)
        return;
    
    xAxisPanel.setAxes(fAxesObjects[0]);
    yAxisPanel.setAxes(fAxesObjects[0]);
    zAxisPanel.setAxes(fAxesObjects[0]);
  }

  /**
   * The purpose of this method is to construct the dialog.
   */
  public void launch(final String axis) {
    // The dialog is built once and reused. Later launches only change the selected tab and reload
    // the data. The true argument requests a modal dialog.
    if (fDialog == null) {
        fDialog = new MJDialog((JFrame) null, true);
        fDialog.setName("TicksDialog");
        fDialog.setTitle(PropertyEditorResources.getBundle().getString("TicksDialog.title"));
        fDialog.setCloseOnEscapeEnabled(true);
        // Enter pressed anywhere in the dialog clicks OK, which is commit(true). The table's cell
        // editors forward Enter to this same button.
        fDialog.getRootPane().setDefaultButton(fOKBtn);
        fDialog.getContentPane().add(this, BorderLayout.CENTER);
        fDialog.pack();
    }

    // Select initial tab
    JComponent initial = xAxisPanel;
    // The tab is chosen by the first character, which must be uppercase. For example "Y" or
    // "YAxis" selects the y tab. Any other text, including lowercase, keeps the x tab.
    if (axis.startsWith("X"))
        initial = xAxisPanel;
    else if (axis.startsWith("Y"))
        initial = yAxisPanel;
    else if (axis.startsWith("Z"))
        initial = zAxisPanel;
    fTabbedPane.setSelectedComponent(initial);
    
    // update only queues the read for MATLAB idle time, so the panels may fill in after the dialog
    // is already showing.
    update();
    fDialog.show();
  }

  
  /**
   * Must run where MATLAB calls are allowed; update invokes it from its idle callback. A property
   * read that fails or has an unexpected type aborts the remaining axes.
   */
  public void updateMatlabThread(final Object axes) {
      try {
          // Update tick data information for all three axes
          String axis = "";
          for (int index = 0; index < 3; index++) {
              
              // Maps the loop index to the lowercase property prefix, so index 1 reads "yLim",
              // "yTick" and so on.
              switch(index) {
                  case 0 : axis = "x"; break;
                  case 1 : axis = "y"; break;
                  case 2 : axis = "z"; break;
              }
              
              // A skipped axis keeps whatever values its struct already held.
              if (fDateTimeOrCategorialAxis[index])
                  continue;                                        

              // The limits must come back as a double array of the form [min, max]. The min is the
              // first row addNewRow adds to an empty table, and both ends bound the step-by
              // locations.
              Object lim = getPropertyValue(axes, axis + "Lim");
              fTickData[index].axesMin = ((double[]) lim)[0];
              fTickData[index].axesMax = ((double[]) lim)[1];

              Object tickMode = getPropertyValue(axes, axis + "TickMode");
              fTickData[index].tickLocationAuto = "auto".equals(tickMode);

              // The ticks are copied into boxed Doubles because the table rows are backed by this
              // Vector.
              double[] tick = (double[]) getPropertyValue(axes, axis + "Tick");
              fTickData[index].tickLocations = new Vector<Double>(tick.length);
              for (int i = 0; i < tick.length; i++)
                  fTickData[index].tickLocations.add(tick[i]);                                       

              // autoTickLocations is what the Auto radio button restores later. When the ticks are
              // manual, the auto set is found by switching the mode to auto and reading the ticks.
              // Writing the saved ticks back afterwards is what restores the user's manual
              // locations on the axes.
              if (fTickData[index].tickLocationAuto) {
                  fTickData[index].autoTickLocations = tick;
              } else {
                  setPropertyValue(axes, axis + "TickMode", "auto");
                  double[] autoTicks = (double[]) getPropertyValue(axes,
                          axis + "Tick");
                  setPropertyValue(axes, axis + "Tick", tick);
                  fTickData[index].autoTickLocations = autoTicks;
              }

              Object tickLabelMode = getPropertyValue(axes, axis
                      + "TickLabelMode");
              fTickData[index].tickLabelAuto = "auto".equals(tickLabelMode);

              // If we are in auto mode and have ticks locations then get tick labels from matlab
              if (fTickData[index].tickLabelAuto && !fTickData[index].tickLocations.isEmpty()) {
                  fTickData[index].tickLabels = getAutoTickLabelsFromMatlab(axes,axis,fTickData[index].tickLocations.toArray(new Double[0]));
              } else {
                  // Since this is manual mode. Extend the tick labels to support all tick locations. 
                  Object tickLabelValue = getPropertyValue(axes, axis + "TickLabel");
                  // The value may be a String array or a single String. Any other type yields no
                  // labels.
                  String[] labels = new String[0];
                  if (tickLabelValue instanceof String[]) {
                      labels = (String[]) tickLabelValue;
                  } else if (tickLabelValue instanceof String) {
                      labels = new String[] {(String) tickLabelValue};
                  }
                  // A label list shorter than the location list is repeated cyclically. For
                  // example, labels {"a","b"} with 5 locations give a,b,a,b,a, and no labels with
                  // 3 locations give three empty strings. A longer list is kept as it is.
                  if (labels.length < fTickData[index].tickLocations.size()) {
                      String[] value = new String[fTickData[index].tickLocations.size()];
                      for (int i = 0; i<value.length; i++) 
                          value[i] = labels.length == 0 ? "" : labels[i%labels.length];
                      labels = value;
                  }
                  fTickData[index].tickLabels = new Vector<String>(Arrays.asList(labels));
              }
              
              Object minorTick = getPropertyValue(axes, axis + "MinorTick");
              // Minor ticks count as shown only when the value equals "on" exactly.
              fTickData[index].showMinorTicks = "on".equals(minorTick);

          }

          // The panels are refreshed only when MATLAB is available. The refresh is posted to the
          // Swing thread because the panels and table models are Swing components.
          if (Matlab.isMatlabAvailable()) {
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {

                      // Datetime and categorical panels keep their previous contents; their tabs
                      // were disabled by update.
                      if (!fDateTimeOrCategorialAxis[0])
                          xAxisPanel.update(fTickData[0]);   // XAxis
                      
                      if (!fDateTimeOrCategorialAxis[1])
                          yAxisPanel.update(fTickData[1]);   // YAxis

                      if (!fDateTimeOrCategorialAxis[2])
                          zAxisPanel.update(fTickData[2]);   // ZAxis
                      
                      // Update the display
                      TicksDialog.this.revalidate();
                  }
              });
          }

      } catch (Exception e) {
          // The exception is reported, and the axes read before the failure keep their new values.
          ErrorHandler.showJavaException("update() for the ticks dialog", e);
      }
  }
  
  /**
   * Needs setObjects to have run, since it reads fAxesObjects.length. All MATLAB work is deferred,
   * so this returns before any data is loaded.
   */
  public void update() {
      if (fAxesObjects.length == 0)
          return;
    
      final Object axes = fAxesObjects[0];
    
      // The ruler query and the read run in the same idle callback, so the flags are set before
      // updateMatlabThread tests them.
      Matlab.whenMatlabIdle(new Runnable() {
        public void run() {    
        	try {
                // Returns three booleans in x, y, z order. The field is replaced with this array,
                // not written through.
                fDateTimeOrCategorialAxis = (boolean[])Matlab.mtFeval("matlab.graphics.internal.plottools.isDateTimeOrCategoricalRuler", new Object[]{axes}, 1);
                SwingUtilities.invokeLater(new Runnable() {
                          // Disable tabs corresponding to datetime or categorical axes 
                      public void run() {
                          // Indexes 0..2 match the order in which the constructor added the tabs.
                          fTabbedPane.setEnabledAt(0, !fDateTimeOrCategorialAxis[0]); //XAxis
                          fTabbedPane.setEnabledAt(1, !fDateTimeOrCategorialAxis[1]); //YAxis
                          fTabbedPane.setEnabledAt(2, !fDateTimeOrCategorialAxis[2]); //ZAxis
                      }
                });                                                                                                   
                } catch (Exception e) {
                        // If the query fails, the previous flags stay in force and the read still
                        // goes ahead.
                        Log.log(e.getMessage());
                }
      		// Runs whether or not the ruler query succeeded.
      		updateMatlabThread(axes);
        }
      });
  }

  /**
   * Stops any open cell edit first, so that text still in an editor reaches the model before the
   * structs are read. The struct contents are read later, on the MATLAB thread.
   */
  void commit(final boolean closeOnExit) {
    xAxisPanel.finishEditing();
    yAxisPanel.finishEditing();
    zAxisPanel.finishEditing();    
    // Pending edits are stopped even when there are no axes to write to.
    if (fAxesObjects.length == 0)
        return;
    
    final Object axes = fAxesObjects[0];
    
    Matlab.whenMatlabIdle(new Runnable() {
      public void run() {
        try {
          String axis = "";
          for (int index = 0; index < 3; index++) {
              switch(index) {
                  case 0 : axis = "x"; break;
                  case 1 : axis = "y"; break;
                  case 2 : axis = "z"; break;
              }

              if (fDateTimeOrCategorialAxis[index])
                  continue;
              

              // The mode is set before the ticks. For manual mode the locations must strictly
              // increase. For example, 0,1,1 fails at the third entry because 1 <= 1. Settings
              // already written for earlier axes, and the mode of this axis, stay applied when
              // that happens.
              String tickMode = fTickData[index].tickLocationAuto ? "auto"
                      : "manual";
              setPropertyValue(axes, axis + "TickMode", tickMode);
              if (tickMode.equals("manual")) {
                  double[] locations = new double[fTickData[index].tickLocations
                          .size()];
                  for (int i = 0; i < fTickData[index].tickLocations.size(); i++) {
                      locations[i] = fTickData[index].tickLocations.get(i);
                      if (i > 0 && locations[i] <= locations[i - 1]) {
                          throw new MatlabException(
                                  PropertyEditorResources.getBundle().getString(
                                          "TicksDialog.monotonic"));
                      }
                  }
                  setPropertyValue(axes, axis + "Tick", locations);
              }

              // Labels are written only in manual mode, as a String array copied from the struct
              // in row order.
              String tickLabelMode = fTickData[index].tickLabelAuto ? "auto"
                      : "manual";
              setPropertyValue(axes, axis + "TickLabelMode", tickLabelMode);
              if (tickLabelMode.equals("manual")) {
                  String[] labels = new String[fTickData[index].tickLabels
                          .size()];
                  for (int i = 0; i < fTickData[index].tickLabels.size(); i++) {
                      labels[i] = fTickData[index].tickLabels.get(i);
                  }
                  setPropertyValue(axes, axis + "TickLabel", labels);
              }

              String minorTickMode = fTickData[index].showMinorTicks ? "on"
                      : "off";
              setPropertyValue(axes, axis + "MinorTick", minorTickMode);
          }
          // The dialog is hidden only after all three axes were written without an exception.
          // Apply passes false and keeps the dialog open.
          if (closeOnExit) {
            fDialog.hide();
          }
        } catch (final MatlabException me) {
          SwingUtilities.invokeLater( new Runnable() {
            public void run() {   
              JOptionPane.showMessageDialog(fDialog, me.getMessage(), "MATLAB", JOptionPane.ERROR_MESSAGE);
            }
          });
        } catch (Exception e) {
        	// Any other failure goes to the generic Java exception reporter, and the dialog stays
        	// open.
        	ErrorHandler.showJavaException("While committing the ticks dialog", e);
        }
      }
    });
  }

  /**
   * Helper to fetch the value of a property of the given object.  In MATLAB
   * thread calls out to the appropriate MATLAB function.  In non-MATLAB mode,
   * assumes that <code>obj</code> is a map and attempts to get the proprety
   * from the map.
   * @param obj
   * @param property
   */
  private static Object getPropertyValue(Object obj, String property) throws Exception {
    Object val = null;
    if (Matlab.isMatlabAvailable()) {
    	// The suffix test ignores case. "xTickLabel" therefore goes through getManualTickLabels,
    	// while "xTickLabelMode" uses plain get because it ends in "mode".
    	if (property.toLowerCase().endsWith("ticklabel")) {
    	     val = Matlab.mtFeval("plottoolfunc", new Object[] {"getManualTickLabels", obj, property}, 1 );
    	} else {
            val = Matlab.mtFeval("get", new Object[] {obj, property}, 1 );
        }
    } else if (obj instanceof Map) {
      val = ((Map)obj).get(property);
    }
    return val;
  }

  /**
   * Helper to set the value of a property of the given object.  In MATLAB
   * thread calls out to the appropriate MATLAB function.  In non-MATLAB mode
   * does nothing.
   * @param obj
   * @param property
   */
  private static void setPropertyValue(Object obj, String property, Object value) throws Exception {
    // Requests zero outputs. Without MATLAB the value is dropped.
    if (Matlab.isMatlabAvailable()) 
      Matlab.mtFeval("set", new Object[] {obj, property, value}, 0 );
  }

  /**
   * OK commits and closes, Apply commits and stays open, and Cancel discards the open cell edit
   * and hides. Cancel does not undo changes already made to fTickData. The next launch reloads
   * them from the axes through update.
   */
  private MJPanel createBtnPanel() {

    fOKBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.ok"));
    fOKBtn.setName("TicksDialog.fOKBtn");

    MJButton applyBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.apply"));
    applyBtn.setName("TicksDialog.applyBtn ");
    
    MJButton cancelBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.cancel"));
    cancelBtn.setName("TicksDialog.cancelBtn ");

    // A single-row grid gives the three buttons equal widths. Placing it EAST right-aligns the
    // group.
    MJPanel buttons = new MJPanel(new GridLayout(1,3,5,5));
    buttons.add(fOKBtn);
    buttons.add(applyBtn);
    buttons.add(cancelBtn);

    MJPanel btnPanel = new MJPanel(new BorderLayout());
    btnPanel.add(buttons, BorderLayout.EAST);

    fOKBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        commit(true);
      }
    });
    
    applyBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        commit(false);
      }
    });
    
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        xAxisPanel.cancelEditing();
        yAxisPanel.cancelEditing();
        zAxisPanel.cancelEditing();
        fDialog.hide();
      }
    });

    return btnPanel;
  }


  /**
   * One tab's contents. Its radio buttons, step field, check box and table all act on the
   * TickDataStruct given to update, through fTickTableModel. It is an inner class so that the
   * table's Enter handling can reach fDialog.
   */
  public class AxisTickPanel extends MJPanel {
    private String           fAxis;
    private TickTableModel   fTickTableModel;
    private TickDataStruct   fTDS;
    /**
     * locAuto, locManual and locStep form one button group, and lblAuto and lblManual form
     * another.
     */
    private MJRadioButton    locAuto         = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.auto"));
    private MJRadioButton    locManual       = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.manual"));
    private MJRadioButton    locStep         = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.stepby"));
    private MJRadioButton    lblAuto         = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.auto"));
    private MJRadioButton    lblManual       = new MJRadioButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.manual"));
    private MJTextField      stepByTF        = new MJTextField();
    private MJCheckBox       minorTicksCB    = new MJCheckBox(PropertyEditorResources.getBundle().getString("TicksDialog.button.minorticks"));
    // We have to make this final because it is referenced in an anonymous
    // inner class @ selectionListener in createTable
    private final JTable     table;
    /**
     * The step text restored after an invalid entry. Null means no step has been accepted yet, and
     * the field is then cleared.
     */
    private String           fLastValidTickStep = null;

    // Hack to prevent this dialog from popping up twice
    private boolean          fTickDialogShowing = false;

    

    /**
     * The axis letter is uppercase ("X", "Y" or "Z"). It is used in component names and labels,
     * and it is also the axis name the table model passes to the label formatter.
     */
    public AxisTickPanel(String axis) {
      fAxis = axis;
      setName(fAxis + "AxisTickPanel");
      locAuto.setName(axis + "AxisTickPanel.locAuto");
      locManual.setName(axis + "AxisTickPanel.locManual");
      locStep.setName(axis + "AxisTickPanel.locStep");
      lblAuto.setName(axis + "AxisTickPanel.lblAuto");
      lblManual.setName(axis + "AxisTickPanel.lblManual");
      stepByTF.setName(axis + "AxisTickPanel.stepByTF");
      minorTicksCB.setName(axis + "AxisTickPanel.minorTicksCB");

      String axis2 = axis;
      MJLabel locationsLabel =
          new MJLabel(axis2 + " " + PropertyEditorResources.getBundle().getString("TicksDialog.tickLocations"));
      MJLabel labelsLabel = new MJLabel(axis2 + " " + PropertyEditorResources.getBundle().getString("TicksDialog.tickLabels"));

      ButtonGroup locGroup = new ButtonGroup();
      locGroup.add(locAuto);
      locGroup.add(locManual);
      locGroup.add(locStep);

      ButtonGroup lblGroup = new ButtonGroup();
      lblGroup.add(lblAuto);
      lblGroup.add(lblManual);

      stepByTF.setColumns(5);
      stepByTF.setName(fAxis + "StepTextField");
      
      // createTable assigns fTickTableModel, which the radio listener and setAxes use, so it has
      // to run before they can fire.
      table = createTable();
      table.getColumnModel().getColumn(0).setCellRenderer(new LocationsCellRenderer());
      table.setName(fAxis + "AxisTickPanel.table");

      // A single listener serves all five radio buttons and dispatches on the event source.
      // Selecting "step by" re-applies whatever is in the step field; an empty field does nothing.
      ActionListener radioListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          MJRadioButton source = (MJRadioButton) event.getSource();
          if (source == locAuto)
            fTickTableModel.setupLocationsAuto();
          else if (source == locManual)
            fTickTableModel.setupLocationsManual();
          else if (source == locStep)
            performStepBy();
          else if (source == lblAuto)
            fTickTableModel.setupLabelsAuto();
          else if (source == lblManual)
            fTickTableModel.setupLabelsManual();
        }
      };
      locAuto.addActionListener(radioListener);
      locManual.addActionListener(radioListener);
      locStep.addActionListener(radioListener);
      lblAuto.addActionListener(radioListener);
      lblManual.addActionListener(radioListener);

      // The step is applied both on Enter and when focus leaves the field, so one entry can
      // trigger performStepBy twice.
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
        public void actionPerformed(ActionEvent event) {
          // Writes straight into the bound struct, and commit turns it into "on" or "off".
          fTDS.showMinorTicks = minorTicksCB.isSelected();
        }
      });

      MJPanel stepPanel = new MJPanel();
      stepPanel.setLayout(new BoxLayout(stepPanel, BoxLayout.X_AXIS));
      stepPanel.add(locStep);
      stepPanel.add(Box.createHorizontalStrut(5));
      stepPanel.add(stepByTF);
      
      // Two grid columns: tick-location choices on the left and tick-label choices on the right,
      // each under its heading.
      MJPanel gridPanel = new MJPanel();
      gridPanel.setLayout(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridx = 0;
      constraints.insets = new Insets(0,0,5,0);
      constraints.gridy = 0;
      gridPanel.add(locationsLabel, constraints);
      constraints.insets = new Insets(0,20,0,0);
      constraints.gridy = 1;
      gridPanel.add(locAuto, constraints);
      constraints.gridy = 2;
      gridPanel.add(locManual, constraints);
      constraints.gridy = 3;
      gridPanel.add(stepPanel, constraints);
      
      //"align the tick labels header with the tick locations header"
      constraints.gridx = 1;
      constraints.insets = new Insets(0,40,5,0);
      constraints.gridy = 0;
      gridPanel.add(labelsLabel, constraints);
      constraints.insets = new Insets(0,60,0,0);
      constraints.gridy = 1;
      gridPanel.add(lblAuto, constraints);
      constraints.gridy = 2;
      gridPanel.add(lblManual, constraints);
      
      MJPanel westPanel = new MJPanel(new BorderLayout());
      westPanel.add(gridPanel, BorderLayout.WEST);

      // The table scrolls in the center, with insert and delete buttons to its right and the
      // column headings above it.
      MJScrollPane scrollPane = new MJScrollPane(table);
      MJPanel rowOpsPanel = createRowOpsPanel(table);
      MJPanel headerPanel = createHeaderPanel();

      final MJPanel tablePanel = new MJPanel(new BorderLayout());
      tablePanel.add(scrollPane, BorderLayout.CENTER);
      tablePanel.add(rowOpsPanel, BorderLayout.EAST);
      tablePanel.add(headerPanel, BorderLayout.NORTH);
      tablePanel.setPreferredSize(new Dimension(400, 250));
      tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

      this.setLayout(new BorderLayout());
      this.add(westPanel, BorderLayout.NORTH);
      this.add(tablePanel, BorderLayout.CENTER);
      this.add(minorTicksCB, BorderLayout.SOUTH);
      westPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      this.setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
    }

    private void setAxes(Object axes) {
      fTickTableModel.setAxes(axes);
    }

    /**
     * Blank text is ignored. Unparsable text becomes -1, and the test !(step > 0) rejects zero,
     * negatives and NaN. For example, with limits 0..10 a step of 0.01 gives 1 + ceil(1000) = 1001
     * rows, which is too large. The too-large check only runs when parsing succeeded.
     */
    private void performStepBy() {
      if (stepByTF.getText().trim().length() > 0) {
        double step;
        boolean tooLarge = false;
        try {
          step = Double.parseDouble(stepByTF.getText());
          tooLarge = fTickTableModel.isNumberOfRowsTooLarge(step);
        } catch (NumberFormatException nfe) {
          step = -1;
        }
        if (!(step > 0) || tooLarge) {
          // If showing the error moves focus out of the field, focusLost re-enters this method
          // while the flag is set, and the nested call skips its own error.
          if (!fTickDialogShowing) {
            fTickDialogShowing = true;
            String message;
            if (tooLarge) {
              message =
                  PropertyEditorResources.getBundle().getString("TicksDialog.error.smallstep");
            } else {
              message =
                  PropertyEditorResources.getBundle().getString("TicksDialog.error.badstep");
            }
            ErrorHandler.showSimpleError(message, getTopLevelAncestor());
            
            if (fLastValidTickStep == null) {
              stepByTF.setText("");
            } else {
              stepByTF.setText(fLastValidTickStep);
            }    
            fTickDialogShowing = false;
          }          
        } else {
          // On success the text is remembered, the locations are rebuilt, and the step radio is
          // selected. setSelected does not fire action events, so the radio listener does not run
          // again.
          fLastValidTickStep = stepByTF.getText();
          
          fTickTableModel.setupLocationsByStep(step);
          locStep.setSelected(true);
        }
      }
    }

    /**
     * Binds the panel to the given struct and mirrors its flags in the controls. locStep is always
     * cleared because the step choice is not stored in the struct.
     */
    public void update(TickDataStruct tds) {
      fTDS = tds;
      locAuto.setSelected(fTDS.tickLocationAuto);
      locManual.setSelected(!fTDS.tickLocationAuto);
      locStep.setSelected(false);
      lblAuto.setSelected(fTDS.tickLabelAuto);
      lblManual.setSelected(!fTDS.tickLabelAuto);
      minorTicksCB.setSelected(fTDS.showMinorTicks);
      // With the selection cleared, the selection listener, which opens an editor on the selected
      // cell, has no cell to open when the new rows arrive.
      table.getSelectionModel().clearSelection();
      fTickTableModel.setData(fTDS);
    }

    /**
     * Stopping the editor sends the typed value through TickLocationCellEditor or the default
     * editor into setValueAt.
     */
    public void finishEditing() {
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();      
      }
    }
    
    /**
     * Throws away the text typed in the open editor, leaving the model unchanged.
     */
    public void cancelEditing() {
      if (table.isEditing()) {
        table.getCellEditor().cancelCellEditing();      
      }
    }    

    /**
     * The 145-pixel width sits the locations heading roughly over the fixed 150-pixel first
     * column. The table has no header of its own.
     */
    private MJPanel createHeaderPanel() {
      MJLabel locationsLabel =
          new MJLabel(PropertyEditorResources.getBundle().getString("TicksDialog.label.locations"), SwingConstants.RIGHT);
      locationsLabel.setPreferredSize(new Dimension(145,
          locationsLabel.getPreferredSize().height));
      MJLabel labelsLabel = new MJLabel(PropertyEditorResources.getBundle()
          .getString("TicksDialog.label.labels"));
      MJPanel headerPanel = new MJPanel(new BorderLayout(20, 20));
      headerPanel.add(locationsLabel, BorderLayout.WEST);
      headerPanel.add(labelsLabel, BorderLayout.CENTER);
      return headerPanel;
    }

    private MJPanel createRowOpsPanel(final JTable finalTable) {
      MJButton insertBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.insert"));
      insertBtn.setName("TicksDialog.insertBtn");
      MJButton deleteBtn = new MJButton(PropertyEditorResources.getBundle().getString("TicksDialog.button.delete"));
      deleteBtn.setName("TicksDialog.deleteBtn");
      ActionListener rowListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // The selection is read before the pending edit is committed, so the insert or delete
          // acts on the committed data at that row.
          int selectedRow = finalTable.getSelectedRow();
          finishEditing();
          if (event.getSource() == insertBtn) {
            // With no selection, or with the last row selected, a row is appended. Otherwise a row
            // is inserted after the selected one. For example, with locations 0,5,10 and row 0
            // selected, insertNewRow(1) copies 5 to give 0,5,5,10, and row 1 is selected.
            if (selectedRow == -1 || selectedRow == finalTable.getRowCount() - 1) {
              fTickTableModel.addNewRow();
              int rowCount = finalTable.getRowCount();
              finalTable.setRowSelectionInterval(rowCount - 1, rowCount - 1);
            } else {
              fTickTableModel.insertNewRow(selectedRow + 1);
              finalTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
            }
          } else if (event.getSource() == deleteBtn) {
            // Delete with no selection does nothing.
            if (selectedRow == -1) {
              return;
            }
            fTickTableModel.deleteRow(selectedRow);
            int rowCount = finalTable.getRowCount();
            if (rowCount == 0) {
              return;
            }
            // Keeps the selection on the same index, or on the new last row if the last row was
            // removed. For example, with 3 rows and row 2 deleted, 2 rows remain and row 1 is
            // selected.
            if (selectedRow >= rowCount)
              finalTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
            else
              finalTable.setRowSelectionInterval(selectedRow, selectedRow);
          }
        }
      };
      insertBtn.addActionListener(rowListener);
      deleteBtn.addActionListener(rowListener);

      MJPanel buttonGrid = new MJPanel(new GridLayout(2, 1, 5, 5));
      buttonGrid.add(insertBtn);
      buttonGrid.add(deleteBtn);
      
      // Wrapping buttonGrid within another panel so that the buttons
      // don't grow to the size of their parent
      MJPanel rowOpsPanel = new MJPanel(new BorderLayout());
      rowOpsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
      rowOpsPanel.add(buttonGrid, BorderLayout.NORTH);
      return rowOpsPanel;
    }

    /**
     * Builds the table over a new TickTableModel that is tied to this panel's locManual and
     * lblManual buttons. With single selection and cell selection on, one cell is chosen at a
     * time, and choosing it opens its editor.
     */
    private JTable createTable() {
      fTickTableModel = new TickTableModel(fAxis, locManual, lblManual);
      final JTable table = new MJTable(fTickTableModel);
      table.setName(fAxis + "TickTable");
      table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setRowSelectionAllowed(true);
      table.setColumnSelectionAllowed(true);
      table.setCellSelectionEnabled(true);
      // The table header is removed; createHeaderPanel supplies the column headings instead.
      table.setTableHeader(null);
      table.setIntercellSpacing(new Dimension(20, 0));
      // The custom editor is registered for Double, the class of column 0. Label cells in column 1
      // use the table's default String editor.
      table.setDefaultEditor(table.getColumnClass(0), new TickLocationCellEditor(table));

      TableColumn column = table.getColumnModel().getColumn(0);
      column.setPreferredWidth(FIRST_COL_WIDTH);
      column.setMaxWidth(FIRST_COL_WIDTH);
      column.setResizable(false);

      // Enter inside a cell editor clicks the dialog's default button, so Enter commits and closes
      // even while a cell is being edited.
      final KeyAdapter enterLsnr = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            fDialog.getRootPane().getDefaultButton().doClick();
          }
        }
      };

      final ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // Intermediate events from a selection still being dragged are ignored.
          if (e.getValueIsAdjusting()) {
            return;
          }
          // Both the row and the column selection models use this listener. Each change reopens
          // the editor on the current cell and selects its text for overwriting.
          int selectedRow = table.getSelectedRow();
          int selectedColumn = table.getSelectedColumn();
          table.editCellAt(selectedRow, selectedColumn);
          JTextField editorComponent = null;
          // Both editors in use are text fields, so the cast holds for either column.
          if ((editorComponent = (JTextField) table.getEditorComponent()) != null) {
            editorComponent.requestFocus();
            editorComponent.selectAll();
            // Editor components are reused between cells, so the Enter listener is added only once
            // per component.
            if (!ArrayUtils.contains(editorComponent.getKeyListeners(), (KeyListener) enterLsnr)) {
              editorComponent.addKeyListener((KeyListener) enterLsnr);
            }
          }
        }
      };

      table.getSelectionModel().addListSelectionListener(selectionListener);
      table.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);

      return table;
    }
  }

  /**
   * Parses cell text by calling the column class's String constructor through reflection, for
   * example Double(String) for column 0. Object columns use String instead.
   */
  static class TickLocationCellEditor extends DefaultCellEditor {
    Class[] argTypes = new Class[] {String.class};
    Constructor constructor;
    Object value;
    Component hostComponent;

    public TickLocationCellEditor(Component c) {
      super(new JTextField());
      hostComponent = c;
      ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
    }

    public boolean stopCellEditing() {
      // The raw text held by the DefaultCellEditor delegate.
      String s = (String) super.getCellEditorValue();
      // Here we are dealing with implementation of DefaultCellEditor.EditorDelegate
      if ("".equals(s)) {
        if (constructor.getDeclaringClass() == String.class) {
          value = s;
        }
        return super.stopCellEditing();
      }
      // "NaN" also leaves the value null, so the location is unchanged.
      if ("NaN".equals(s))
        return super.stopCellEditing();

      // For example, "2.5" becomes Double 2.5. "abc" makes the constructor throw: an error box
      // appears, the value stays null, and editing still stops without changing the model.
      try {
        value = constructor.newInstance(new Object[] {s});
      } catch (Exception e) {
        JOptionPane.showMessageDialog(hostComponent, PropertyEditorResources.getBundle().getString("TicksDialog.numeric"),
            "MATLAB", JOptionPane.ERROR_MESSAGE);
        super.stopCellEditing();
      }
      return super.stopCellEditing();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column) {
      // Resets the parsed value so that a result from a previous cell cannot be returned for this
      // one.
      this.value = null;
      ((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
      try {
        Class type = table.getColumnClass(column);
        if (type == Object.class) {
          type = String.class;
        }
        // Finds the constructor that takes one String. A column class without one gets no editor,
        // because null is returned.
        constructor = type.getConstructor(argTypes);
      } catch (NoSuchMethodException e) {
        return null;
      }
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Returns the parsed object or null, never the raw text.
     */
    public Object getCellEditorValue() {
      return value;
    }
  }

  /**
   * Two-column model over the struct's parallel vectors, with locations in column 0 and labels in
   * column 1. Edits switch the matching mode to manual and select the matching radio button passed
   * to the constructor.
   */
  public static class TickTableModel extends AbstractTableModel {
    private Object        fAxes;
    private String        fAxisName;
    private TickDataStruct fTDS             = null;
    private JRadioButton  fLocManual;
    private JRadioButton  fLblManual;

    /**
     * Step-by sizes that would reach this many rows are rejected.
     */
    private static final int MAX_NUM_OF_ROWS = 1000; // robust limit to the number of tick locations
    
    public TickTableModel(String axisName, JRadioButton locManual, JRadioButton lblManual) {
      fLocManual = locManual;
      fLblManual = lblManual;
      fAxisName = axisName;
    }

    private void setAxes(Object axes) {
      fAxes = axes;
    }

    public int getRowCount() {
      // The row count follows the locations. The labels may be shorter or longer, and getValueAt
      // returns null for a missing label.
      return (fTDS == null) ? 0 :  fTDS.tickLocations.size();
    }

    public int getColumnCount() {
      // Tick locations are in first column and tick labels are in second 
      // (anything else will crash it!)
      return 2; 
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      Object val = null;
      if (fTDS == null 
              || (columnIndex == 0 && rowIndex >= fTDS.tickLocations.size())
              || (columnIndex == 1 && rowIndex >= fTDS.tickLabels.size())) {
          return val;
      }

      if (columnIndex == 0) {
        val = fTDS.tickLocations.get(rowIndex);
      } else if (columnIndex == 1) {
        val = fTDS.tickLabels.get(rowIndex);
      }
      return val;
    }

    public void setValueAt(Object aValue, final int rowIndex, final int columnIndex) {
      // Null values, and values equal to what the cell already shows, are ignored. Because of
      // this, an editor that yields null changes nothing.
      if (fTDS == null || aValue == null || aValue.equals(getValueAt(rowIndex, columnIndex))) {
        return;
      }
      if (columnIndex == 0) {
        fLocManual.setSelected(true);
        fTDS.tickLocationAuto = false;
      	// Writing one row past the end appends the location together with an empty label.
      	if (rowIndex >= fTDS.tickLocations.size()) {
	        fTDS.tickLocations.add((Double) aValue);
	        fTDS.tickLabels.add("");
	        fireTableRowsInserted(rowIndex, rowIndex);
      	} else {
      		fTDS.tickLocations.set(rowIndex, (Double) aValue);

      		// While labels are auto, the label for the new location is fetched from MATLAB off the
      		// Swing thread and stored when it arrives. If the fetch fails, the old label stays.
      		if (fTDS.tickLabelAuto) {
              final Double val = (Double) aValue;
              new MatlabWorker<String>() {
                @Override
                public String runOnMatlabThread() {
                    try {
                        return getAutoTickLabelFromMatlab(fAxes,fAxisName,val);
                    } catch (Exception e) {
                    }
                    return null;
                }
                
                public void runOnAWTEventDispatchThread(String returnValue) {
                    if (returnValue == null) {
                        return;
                    }
                    fTDS.tickLabels.set(rowIndex, returnValue);
                    TickTableModel.this.fireTableCellUpdated(rowIndex, 1);
                }
              }.start();
            }
      	}
        // Repaints the label cell at once as well as when the MATLAB result arrives.
        if (fTDS.tickLabelAuto) {
          fireTableCellUpdated(rowIndex, 1);
        }
      } else if (columnIndex == 1) {
        fLblManual.setSelected(true);
        fTDS.tickLabelAuto = false;
      	// A label written past the end appends a row whose location copies the last one.
      	if (rowIndex >= fTDS.tickLocations.size()) {
      		fTDS.tickLabels.add((String) aValue);
            fTDS.tickLocations.add(fTDS.tickLocations.lastElement());
	        fireTableRowsInserted(rowIndex, rowIndex);
        } else {
        	// Pads the labels with empty strings up to the edited row. For example, with 2 labels
        	// and 4 rows, editing row 3 adds "" at 2 and 3 before setting row 3.
        	while (rowIndex >= fTDS.tickLabels.size())
        	    fTDS.tickLabels.add("");
        	fTDS.tickLabels.set(rowIndex, (String) aValue);
        }
      }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
    }

    /**
     * Column 0 reports Double, which is what selects TickLocationCellEditor for it.
     */
    public Class getColumnClass(int columnIndex) {
      return (columnIndex == 0) ? Double.class : String.class;
    }

    public String getColumnName(int column) {
      return (column == 0) ? "Locations" : "Labels";
    }

    /**
     * Binds the struct and announces its rows, from 0 to the last location index.
     */
    public void setData(TickDataStruct data) {
      fTDS = data;
      fireTableRowsInserted(0, fTDS.tickLocations.size() - 1);
    }

    /**
     * An empty table gets the axis minimum as its first location. Otherwise the last location is
     * repeated. The new row always has an empty label.
     */
    public void addNewRow() {
      if (fTDS.tickLocations.size() == 0) {
    	  fTDS.tickLocations.add(fTDS.axesMin);
      } else { 
    	  fTDS.tickLocations.add(fTDS.tickLocations.lastElement());
      }
      fTDS.tickLabels.add("");
      fireTableRowsInserted(fTDS.tickLocations.size() - 1, fTDS.tickLocations.size() - 1);
    }

    /**
     * Row -1 appends and rows past the end are ignored. Otherwise the location at that row is
     * duplicated in front of it with an empty label, and both modes become manual.
     */
    public void insertNewRow(final int row) {
      if (row == -1) {
        addNewRow();
        return;
      }
      if (row >= fTDS.tickLocations.size()) {
        return;
      }

      fTDS.tickLocations.insertElementAt(fTDS.tickLocations.get(row), row);
      fTDS.tickLabels.insertElementAt("", row);
      fTDS.tickLocationAuto = false;
      fTDS.tickLabelAuto = false;
      fLocManual.setSelected(true);
      fLblManual.setSelected(true);
      fireTableRowsInserted(row, row);
    }

    /**
     * Row -1, or a row equal to the row count, is ignored. The label is removed only if one exists
     * at that index. The location mode becomes manual while the label mode is left as it is.
     */
    public void deleteRow(int row) {
      if (row == -1 || row == fTDS.tickLocations.size()) {
        return;
      }
      fTDS.tickLocations.remove(row);
      if (row < fTDS.tickLabels.size()) {
        fTDS.tickLabels.remove(row);
      }
      fTDS.tickLocationAuto = false;
      fLocManual.setSelected(true);
      fireTableRowsDeleted(row, row);
    }

    /**
     * Restores the locations cached by update. Auto labels are recomputed. Manual labels are
     * resized to the new row count, which truncates extra labels or pads with null entries.
     */
    public void setupLocationsAuto() {
      fTDS.tickLocationAuto = true;
      fTDS.tickLocations = new Vector<Double>(fTDS.autoTickLocations.length);
      for (int i = 0; i < fTDS.autoTickLocations.length; i++)
        fTDS.tickLocations.add(fTDS.autoTickLocations[i]);
      
      if (fTDS.tickLabelAuto) {
      	setupLabelsAuto();
      } else {
    	  fTDS.tickLabels.setSize(fTDS.tickLocations.size());
      }
      fireTableDataChanged();
    }

    public void setupLabelsAuto() {
      fTDS.tickLabelAuto = true;
      // Passes whether the caller is already on the MATLAB thread, which decides how the labels
      // are computed.
      updateTickLabelsFromLocations(NativeMatlab.nativeIsMatlabThread());
    }    
    
    public void setupLocationsManual() {
      fTDS.tickLocationAuto = false;
    }

    public void setupLabelsManual() {
      fTDS.tickLabelAuto = false;
    }

    /**
     * Set the tick labels based on the tick locations. This operation handles 
     * appropriately depending on whether Matlab is available or not
     * @param onMatlabThread
     */
    private void updateTickLabelsFromLocations(boolean onMatlabThread) {
        // Without MATLAB, each label is the location's Double.toString text, for example 0.5 gives
        // "0.5".
        if (!Matlab.isMatlabAvailable()) {
            // Since Matlab is not available, we cannot do anything clever
            // Just put in the best possible default
            fTDS.tickLabels = new Vector<String>();
            for (double val : fTDS.tickLocations) {
                fTDS.tickLabels.add(Double.toString(val));
            }
            return;
        }

        
        // Computes the labels on the MATLAB thread and installs them on the Swing thread. A
        // failure returns null, and the current labels are then kept.
        MatlabWorker worker = new MatlabWorker<Vector<String>>() {
            @Override
            public Vector<String> runOnMatlabThread() {
                try {
                    return getAutoTickLabelsFromMatlab(fAxes,fAxisName,fTDS.tickLocations.toArray(new Double[0]));
                } catch (Exception e) {
                }
                return null;
            }
            
            public void runOnAWTEventDispatchThread(Vector<String> returnValue) {
                if (returnValue != null) {
                    fTDS.tickLabels = returnValue;
                    fireTableDataChanged();
                }
            }
          };

        // Off the MATLAB thread the worker is started. On it, the label computation is called
        // directly and only the install step is posted to the Swing thread.
        if (!onMatlabThread) {
            worker.start();
        } else {
            try {
                final Vector<String> labels = (Vector<String>) worker.runOnMatlabThread();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        worker.runOnAWTEventDispatchThread(labels);
                    }
                });
            } catch (Exception e) {
                Log.log(e.toString());
            }            
        }
    }
    
    
    /**
     * For example, with limits 0..1 and step 0.3, rows = 1 + ceil(3.33) = 5. The loop adds 0, 0.3,
     * 0.6 and 0.9, and then the exact maximum 1, so the last gap can be shorter than the step. A
     * step larger than the range, such as 2, gives just 0 and 1.
     */
    public void setupLocationsByStep(double step) {
      fTDS.tickLocationAuto = false;
      Vector<Double> vector = new Vector<Double>();
      // A step that is too small returns here with only the location mode changed to manual.
      if (isNumberOfRowsTooLarge(step)) {
        return;
      }
      int numberOfRows = getNumberOfRows(step);
      for (int i = 0; i < numberOfRows - 1; i++) {
        vector.add(fTDS.axesMin + step * i);
      }
      vector.add(fTDS.axesMax);
      fTDS.tickLocations = vector;

      if (fTDS.tickLabelAuto) {
          // Passing false starts a worker, because this is reached from Swing events.
          updateTickLabelsFromLocations(/*on matlab thread*/ false);
      } else {
      	  fTDS.tickLabels.setSize(fTDS.tickLocations.size());
      }
      fireTableDataChanged();
    }

    /**
     * Get the number of rows required for the step passed in.
     * If no TDS data has been set then return 1000.
     * @param step
     * @return
     */
    private int getNumberOfRows(double step) {
      // Before any struct is bound, the result is the cap itself, so every step counts as too
      // large.
      if (fTDS == null) return MAX_NUM_OF_ROWS;
      // Counts one row per step across the range plus the starting row, rounding up; for a range
      // of 10 and step 3 that is 1 + ceil(3.33) = 5.
      return (1+(int)(Math.ceil((fTDS.axesMax-fTDS.axesMin)/step)));
    }

    public boolean isNumberOfRowsTooLarge(double step) {
      // The comparison is >=, so 1000 rows is already rejected and at most 999 are allowed.
      return MAX_NUM_OF_ROWS <= getNumberOfRows(step);
    }
   }

  /**
   * Per-axis tick settings shared between threads. Fields are written on the MATLAB thread and
   * read on the Swing thread, hence volatile. axesMin, axesMax and autoTickLocations are only read
   * by the table model.
   */
  public static class TickDataStruct {
    public volatile boolean tickLocationAuto;
    public volatile Vector<Double> tickLocations;
    public volatile boolean tickLabelAuto;
    public volatile Vector<String> tickLabels;
    public volatile boolean showMinorTicks;
    public volatile double axesMin;
    public volatile double axesMax;
    public volatile double[] autoTickLocations;

    /**
     * Lists the mode flags, locations, labels and minor-tick flag. The limits and the cached auto
     * ticks are not included.
     */
    public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("tickLocationAuto = ");
      buffer.append(tickLocationAuto);
      buffer.append("\ntickLocations = ");
      buffer.append(tickLocations);
      buffer.append("\ntickLabelAuto = ");
      buffer.append(tickLabelAuto);
      buffer.append("\ntickLabels = ");
      buffer.append(tickLabels);
      buffer.append("\nshowMinorTicks = ");
      buffer.append(showMinorTicks);
      return new String(buffer);
    }
  }

  /**
   * Renders locations right-aligned with at most three fraction digits in the default locale. Text
   * containing an exponent is shown as is, so 1.0E-5 stays "1.0E-5" instead of being rounded to 0,
   * while 2.34567 shows as "2.346".
   */
  private static class LocationsCellRenderer extends DefaultTableCellRenderer {

    private NumberFormat fFormat;

    public LocationsCellRenderer() {
      setHorizontalAlignment(RIGHT);
      fFormat = NumberFormat.getInstance();
      fFormat.setMaximumFractionDigits(3);
    }
    
    public void setValue(Object value) {
    	String temp = "";
      if (value != null) {
        // Lowercasing lets a single test catch the "E" that Double.toString uses in its exponent
        // form.
        if (value.toString().toLowerCase().contains("e")) {
        	temp = value.toString();
        } else {
            temp = fFormat.format(value);
        }
      }
      setText(temp);
    }
  }

}

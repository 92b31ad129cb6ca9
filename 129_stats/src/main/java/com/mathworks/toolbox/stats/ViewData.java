/*
 * Keeps one table window per data set that shows the set's data, censoring and frequency values
 * next to a preview image, and shades the rows that the chosen exclusion rule removes. ViewData is
 * the registry: it keeps two index-aligned vectors, fDataSets and fDialogs, so a data set's UDD
 * object and its window share the same position. It opens or raises windows on request and reacts
 * to data set deletion, data set renaming and tool clearing. Each DisplayViewData window fetches
 * its values from MATLAB through asynchronous dfswitchyard calls and refreshes its table and
 * preview in the completion callbacks. Updates that start on the MATLAB thread are passed to the
 * Swing event thread with invokeLater.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.toolbox.gads.PrintfFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Registry of the open view windows, reached through getViewData and registered with the clear
 * manager and the data sets manager when constructed.
 */
class ViewData implements DataSetsListener, DFToolClearListener
{    
  /**
   * fDataSets and fDialogs are parallel: element i of fDataSets is the data set shown by window i
   * of fDialogs, so every add or remove must touch both at the same index.
   */
  private Vector fDataSets = new Vector();
  private Vector fDialogs = new Vector();
  /**
   * Shared instance; set back to null by dfToolClearing so the next getViewData builds a fresh,
   * newly registered instance.
   */
  static ViewData viewData = null;
  
  /**
   * Creates the instance on first use; after a tool clear the next call creates and registers a
   * new one.
   */
  public static ViewData getViewData() 
  {
    if (viewData == null)
      viewData = new ViewData();
    return viewData;
  }

  /**
   * Registers for tool-clear and data set events, so a registry is notified as soon as it exists.
   */
  public ViewData() 
  {
    DFToolClearManager.getDFToolClearManager().addListener(this);
    DataSetsManager.getDataSetsManager().addDataSetsListener(this);
  }
	
  public void dfToolClearing() 
  {
	  // The data set listener is removed here, and open dialogs are disposed.
	  DataSetsManager.getDataSetsManager().removeDataSetsListener(this);
	  // The loop ends only because deleteDisplay removes the window's own entry from both vectors,
	  // so each pass shrinks fDialogs by one.
	  while (!fDialogs.isEmpty()) {
	    ((DisplayViewData)fDialogs.lastElement()).deleteDisplay();
	  }
	  // Both vectors are already empty here if every deleteDisplay found its entry; these calls
	  // make sure nothing is left.
	  fDataSets.removeAllElements();
	  fDialogs.removeAllElements();
	  // Allow the old viewData object to be garbage collected.
	  viewData = null;
  }
  
  /**
   * Opens one window per data set: an existing window is raised, otherwise a new one is created,
   * and it shows itself once its MATLAB data arrives.
   */
  public void displayViewData(String dataSetName)
  {
    UDDObject dataSetUDD = DataSetsManager.getDataSetsManager().getDataSetFromName(dataSetName);
    // The UDD object is the key, so a name the manager cannot resolve is looked up with whatever
    // getDataSetFromName returns.
    int pos = fDataSets.indexOf(dataSetUDD);
    if (pos > -1) {
    	DisplayViewData dialog = (DisplayViewData)fDialogs.elementAt(pos);
    	dialog.toFront();
    	dialog.setVisible(true);
    } else{    	
    	// The window is recorded before its MATLAB call completes, so a second request for the
    	// same set raises this window instead of creating another one.
    	DisplayViewData dialog = new DisplayViewData(dataSetName, dataSetUDD);
    	fDataSets.addElement(dataSetUDD);
    	fDialogs.addElement(dialog);
    }
  }
  
  /**
   * Clients can call this method to get a ViewData display to be updated after the dataset
   * changes.
   */
  public void updateOneViewData(UDDObject dataSetUDD)
  {
     // Data sets without an open window are ignored.
     int pos = fDataSets.indexOf(dataSetUDD);
     if (pos != -1) {
       DisplayViewData dialog = (DisplayViewData)fDialogs.elementAt(pos);
       // On the MATLAB thread the update is queued on the Swing event thread; on any other thread
       // it runs at once.
       if (NativeMatlab.nativeIsMatlabThread()) { 
          SwingUtilities.invokeLater(new RunnableUpdateViewData(dialog)); 
       }
       else dialog.updateViewData();
     }
  }  
  
  /**
   * Clients can call this method to get all open ViewData displays to be updated with the current
   * dataset data.
   */  
  public void updateAllViewData()
  {
     // Same thread rule as updateOneViewData, applied to every open window in registry order.
     for (int i = 0; i < fDialogs.size(); i++) {
        DisplayViewData dialog = (DisplayViewData)fDialogs.elementAt(i);
        if (NativeMatlab.nativeIsMatlabThread()) { 
           SwingUtilities.invokeLater(new RunnableUpdateViewData(dialog)); 
         }
         else dialog.updateViewData();
      }
  }  
  
  //used by updateOneViewData and updateAllViewData above
  private class RunnableUpdateViewData implements Runnable {
     /**
      * The window to refresh when the event thread runs this task.
      */
     DisplayViewData dialog;
     public RunnableUpdateViewData(DisplayViewData dialog) {
       this.dialog = dialog;
     }
     public void run() {
       dialog.updateViewData();
     }
  }
  
  /**
   * Callback method from the dataset manager that should be called when
   * one or more datasets are deleted.
   */
  public void dataSetsDeleted(UDDObject[] dataSetUDDs, String[] dataSetNames)
  {
    // indexOf runs again for each set, so positions stay correct even though each deleteDisplay
    // removes entries from the vectors.
    for (int i = 0; i < dataSetUDDs.length; i++) {
      int pos = fDataSets.indexOf(dataSetUDDs[i]);
      if (pos != -1) {
    	  DisplayViewData dialog = (DisplayViewData)fDialogs.elementAt(pos);
    	  dialog.deleteDisplay();
      }
    }
  }
  
  /**
   * Only renames with both names given are handled; every other state change is ignored.
   */
  public void dataSetsStateChanged(UDDObject dataSetUDD, int state, 
          String oldValue, String newValue) {  
    // state 2: dataset renamed
    if (state == 2 && 
        oldValue != null && newValue != null) {
      int pos = fDataSets.indexOf(dataSetUDD);
      if (pos != -1) {
    	  DisplayViewData dialog = (DisplayViewData)fDialogs.elementAt(pos);
    	  dialog.setDataSetLabel(newValue);
      }
    }
  }
  
  /**
   * This dialog is used to view the original data for a dataset.
   * It simply presents the data in a table.  There will be a separate
   * DisplayViewData dialog for each dataset.
   */
  class DisplayViewData extends DFFrame implements OutliersListener
  {
    /**
     * MATLAB connection, taken from the DistributionFitting instance in the constructor and used
     * for every dfswitchyard call.
     */
    private Matlab fMatlab;
    private DistributionFitting df=DistributionFitting.getDistributionFitting();
    /**
     * fExcludeArray holds one flag per table row that says whether the row is shaded;
     * fOldExcludeArray is the array from the last refresh and is used to find rows whose flag
     * changed.
     */
    private boolean[] fExcludeArray;
    private boolean[] fOldExcludeArray;
    private MJComboBox fOutliersCombo = new MJComboBox();
    private MJTable fViewTable;
    private MJLabel fDataSetNameLabel = new MJLabel();
    private MJLabel fDataLabel = new MJLabel();
    private MJLabel fCensoringLabel = new MJLabel();
    private MJLabel fFrequencyLabel = new MJLabel();
    private ViewData.DisplayViewData.UpdateOutliersCallback fUpdateOutliersCallback = new UpdateOutliersCallback();
    private ViewData.DisplayViewData.OutliersComboListener fOutliersListener = new OutliersComboListener();
    private String[] columnNames = { df.getString("columnLabel.index"), df.getString("columnLabel.data"), 
            df.getString("columnLabel.censoring"), df.getString("columnLabel.frequency") };
    private int fNumColumn = columnNames.length;
    /**
     * Combo entry at index 0 that means no exclusion rule; the text is localized.
     */
    private final String NO_OUTLIER = "(" + df.getString("label.none") + ")";
    private double[] data = null;
    private double[] censoring = null;
    private double[] frequency = null;
    private String dataSetName;
    private MJLabel fPreviewLabel = new MJLabel();
    private DFButton fClose = new DFButton("button.close");
    private ViewData.DisplayViewData displayViewData;
    private UDDObject dataSet;
    /**
     * Exclusion rule currently applied, or null when NO_OUTLIER is selected; refreshTable tests
     * exclusion only when this is non-null.
     */
    private UDDObject currentOutlier = null;
    private String yLowStr;
    private String yHighStr;
    /**
     * Bounds of the current rule: an empty bound string from MATLAB becomes negative or positive
     * infinity, meaning no limit on that side.
     */
    private double yLow;
    private double yHigh;
    /**
     * Flag from MATLAB: 0 excludes values less than or equal to yLow, 1 only values strictly below
     * it.
     */
    private double yLowLessEqual;         
    /**
     * Flag from MATLAB: 0 excludes values greater than or equal to yHigh, 1 only values strictly
     * above it.
     */
    private double yHighGreaterEqual;     
    private Container contentPane = this.getContentPane();
    private MJPanel infoPanel = new MJPanel(new VertFlowLayout(0));
    private Box viewBox = Box.createVerticalBox();
    /**
     * Backing model of fViewTable, filled by refreshTable.
     */
    private CustomModel model = new CustomModel();

    /**
     * Table model for the data table.  Cells are not editable and each column's
     * class is taken from its first non-null value.
     */
    class CustomModel extends DefaultTableModel {
        /**
         * This method designates the cells that are editable.  Without this
         * override, all cells in the table would be editable.  Since the table
         * only displays data, we don't want any editable cells.
         */
        public boolean isCellEditable(int row, int col) {
          return false;
        }

        /**
         * Returns the class of the column's first non-null cell, so an Index column of Integer and
         * a Data column of Double pick the matching renderer; an empty table gives Object.
         */
        public Class getColumnClass(int col) {
           Class column_class = Object.class;
           int number_of_rows = getRowCount();
           for (int row = 0; row < number_of_rows; ++row) {
             Object obj = getValueAt(row, col);
             if (obj != null) {              
               column_class = obj.getClass();
               break;
             }
           }
           return column_class;
         }
    }
    
    /**
     * Builds the layout at once, but initViewPanel shows the frame only after MATLAB returns the
     * data.
     */
    public DisplayViewData(String dataSetName, UDDObject dataSet)
    {
      this.displayViewData = this;
      this.dataSetName = dataSetName;
      this.dataSet = dataSet;
      // Closing the window unregisters it exactly as the Close button does.
      this.displayViewData.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          deleteDisplay();
        }
      });
      this.setTitle(df.getString("title.viewDataSet"));
      this.setName("View Data Set");
      this.fMatlab = df.MATLAB;
      contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());
      layoutViewData();
    }
    
    /**
     * The left side stacks the labels, the preview and the exclusion-rule combo, the center holds
     * the scrolling table, and the bottom holds the Close button.
     */
    public void layoutViewData()
    {
      // Top, left, bottom, right
      infoPanel.setBorder(new EmptyBorder(new Insets(0,15,5,5)));

      infoPanel.add(fDataSetNameLabel);
      infoPanel.add(fDataLabel);
      infoPanel.add(fCensoringLabel);
      infoPanel.add(fFrequencyLabel);

      MJPanel lowerLeftPanel = new MJPanel(new VertFlowLayout(0));
      lowerLeftPanel.setBorder(new EmptyBorder(new Insets(0,15,0,5)));
      lowerLeftPanel.add(new MJLabel(df.getString("label.exclusionRule")));
      MJPanel comboPanel = new MJPanel(new GridLayout(1,1));
      // Keeps the combo's preferred height but fixes its width at 180.
      Dimension dim = fOutliersCombo.getPreferredSize();
      dim.width = 180;
      fOutliersCombo.setPreferredSize(dim);
      comboPanel.add(fOutliersCombo);
      lowerLeftPanel.add(comboPanel);

      fViewTable = new MJTable(model);
      // The same kind of renderer is installed for String, Double and Integer cells, which covers
      // every value refreshTable puts in the model; the Class objects are cached in the static
      // fields.
      fViewTable.setDefaultRenderer(stringClass == null ? (stringClass = classForName("java.lang.String"))
                       : stringClass, new CustomRenderer());
      fViewTable.setDefaultRenderer(doubleClass == null ? (doubleClass = classForName("java.lang.Double"))
                       : doubleClass, new CustomRenderer());
      fViewTable.setDefaultRenderer(integerClass == null ? (integerClass = classForName("java.lang.Integer"))
                       : integerClass, new CustomRenderer());
      // Selected rows use the normal background, so a selection does not hide the gray shading of
      // excluded rows.
      fViewTable.setSelectionBackground(fViewTable.getBackground());
      fViewTable.setPreferredScrollableViewportSize(new Dimension(250, 200));
      model.setColumnIdentifiers(columnNames);
      fViewTable.sizeColumnsToFit(4);
      MJScrollPane tableJScrollPane = new MJScrollPane(fViewTable);

      // 180 by 180 matches the image size requested from MATLAB in every preview call.
      fPreviewLabel.setPreferredSize(new Dimension(180, 180));
      
      infoPanel.add(fPreviewLabel);
      viewBox.add(infoPanel);
      viewBox.add(Box.createVerticalGlue());
      viewBox.add(lowerLeftPanel);
      // Add viewBox to the frame, hiding details from this class
      contentPane.add(viewBox, BorderLayout.WEST);
      contentPane.add(tableJScrollPane, BorderLayout.CENTER);

      MJPanel panelJPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
      panelJPanel.add(fClose);
      contentPane.add(panelJPanel, BorderLayout.SOUTH);
      
      fOutliersCombo.setName("OutliersCombo");
      fViewTable.setName("ViewTable");                                    
      fDataLabel.setName("DataLabel");
      fCensoringLabel.setName("CensoringLabel");
      fFrequencyLabel.setName("FrequencyLabel");
      fPreviewLabel.setName("PreviewLabel");
      fDataSetNameLabel.setName("DataSetNameLabel");
      // The listener registered here is removed in deleteDisplay.
      OutliersManager.getOutliersManager().addOutliersListener(this);
      
      ButtonListener buttonListener = new ButtonListener();
      fClose.addActionListener(buttonListener);
      
      initViewPanel();
    }
    
    /**
     * Also replaces the name passed to dfviewpreview; the label change goes through the event
     * thread when called on the MATLAB thread.
     */
    public void setDataSetLabel(String dataSetName) {
      this.dataSetName = dataSetName;
      if (NativeMatlab.nativeIsMatlabThread()) { 
        SwingUtilities.invokeLater(new RunnableSetDataSetLabel(
                   df.getString("label.dataset") +" "+dataSetName)); 
      }
      else fDataSetNameLabel.setText(df.getString("label.dataset") +" "+dataSetName);
    }
    
    private class RunnableSetDataSetLabel implements Runnable {
       String text;
       public RunnableSetDataSetLabel(String text) {
         this.text = text;
       }
       public void run() {
         fDataSetNameLabel.setText(text);
       }
    }
    
    /**
     * Fills the combo, attaches its listener, then asks MATLAB for the preview image and the data
     * for the table.
     */
    public void initViewPanel()
    {
      // The combo is filled before the item listener is attached, so adding the entries does not
      // call updateViewData.
      listOutliers();  // Populate names in outlier combo box
      fOutliersCombo.addItemListener(fOutliersListener);

      // Requests seven outputs: the preview image, the data, censoring and frequency arrays, then
      // the data name, censoring text and frequency text.
      fMatlab.fevalConsoleOutput("dfswitchyard", new Object[] {"dfviewdatapreview", 
          dataSet, new Integer(180), new Integer(180)}, 7, new CompletionObserver() {
        public void completed(int err, Object result) {
          if (err != 0) {
            System.out.println("MATLAB error in initViewPanel.");
            deleteDisplay();
            return;
          }
          Object[] payload = (Object[]) result;
          MemoryImageSource mis  = (MemoryImageSource)payload[0];
          data       = (double[])payload[1];
          censoring  = (double[])payload[2];
          frequency  = (double[])payload[3];
          String datasetname  = (String)payload[4];
          String censoringStr = (String)payload[5];
          String frequencyStr = (String)payload[6];
          fDataLabel.setText(df.getString("label.dataset") +" "+datasetname);
          fCensoringLabel.setText(df.getString("label.censoring") +" "+censoringStr);
          fFrequencyLabel.setText(df.getString("label.frequency") +" "+frequencyStr);          
          // The flag array must exist with one entry per observation before refreshTable writes
          // into it.
          createClearOutlierArray(data.length);
          Image i = fPreviewLabel.createImage(mis);
          ImageIcon iIcon = new ImageIcon(i);
          fPreviewLabel.setIcon(iIcon);

          // First fill: every observation is added as a new row, and the frame is packed, centered
          // and shown only after that.
          refreshTable(true);
          displayViewData.pack();
          displayViewData.setMinimumSize();
          displayViewData.center();
          displayViewData.setVisible(true);
        }      
      });
    }  
    
    /**
     * With isNew true every observation is appended; otherwise only rows whose exclusion flag
     * differs from fOldExcludeArray are rewritten, so both arrays must be at least as long as
     * data.
     */
    private void refreshTable(boolean isNew)
    {
      // One array serves all rows; addRow copies it into a new row, and setValueAt stores the
      // fresh objects made for each cell.
      Object[] rowData = new Object[4];                                                         
      for (int i = 0; i < data.length; i++) {
        rowData[0] = new Integer(i+1);
        rowData[1] = new Double(data[i]);
        if (currentOutlier == null) 
          fExcludeArray[i] = false;
        else if (isExcluded(data[i])) 
          fExcludeArray[i] = true;
        else 
          fExcludeArray[i] = false;

        // An empty censoring or frequency array gives empty-string cells instead of numbers.
        if (censoring.length > 0) rowData[2] = new Double(censoring[i]);
        else  rowData[2] = new String("");
        if (frequency.length > 0) rowData[3] = new Double(frequency[i]);
        else  rowData[3] = new String("");
        
        // Rewriting a cell fires a model update, which repaints the row with its new shading.
        if (isNew)
          model.addRow(rowData);
        else { // only need to update excluded obs (vs. new table) for performance
          if (fExcludeArray[i] != fOldExcludeArray[i]) { // re-update this row if excl/incl status changes   
            for ( int col = 0; col < fNumColumn; col++) {
                 model.setValueAt(rowData[col], i, col);
            }
          } 
        }
      } // end: for
      // The two fields now refer to the same array, so the next refresh(false) detects changes
      // only if a new fExcludeArray has been assigned first, as createClearOutlierArray and
      // UpdateOutliersCallback do.
      fOldExcludeArray = fExcludeArray;
    }    

    /**
     * Example: with yLow 2 and yLowLessEqual 0, the value 2 is excluded; with yLowLessEqual 1 it
     * is kept and only values below 2 are excluded.
     */
    private boolean isExcluded( double value)
    {
      boolean isExcluded  =
        ((yLowLessEqual  == 0.0  &&  value  <= yLow)  ||
        (yLowLessEqual  == 1.0  &&  value < yLow)  ||   
        (yHighGreaterEqual  == 0.0  &&  value  >= yHigh)   ||
        (yHighGreaterEqual  == 1.0  &&  value > yHigh)) ? true : false;     

      return isExcluded;
    }

    /**
     * NO_OUTLIER is always index 0, followed by the rule names in the manager's order.
     */
    public void listOutliers()
    {
      fOutliersCombo.removeAllItems();
      // Index 0 is the entry the code returns to when there is no selection or the selected rule
      // is deleted.
      fOutliersCombo.addItem(NO_OUTLIER);
      Vector outliersV = OutliersManager.getOutliersManager().getOutlierNames();
      for (int i = 0; i < outliersV.size(); i++) {
        fOutliersCombo.addItem((String)outliersV.elementAt(i));
      }
    }
    
    class OutliersComboListener implements ItemListener
    {
      public void itemStateChanged(ItemEvent e) 
      {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          updateViewData();
        }
      }      
    }

    public void updateViewData()
    {
      // With no selection the first entry, NO_OUTLIER, is selected.
      if (fOutliersCombo.getSelectedIndex() == -1) {
        fOutliersCombo.setSelectedIndex(0); // setSelection(0) if no item
        currentOutlier  = null; 
      }
      String outlierName = (String) fOutliersCombo.getSelectedItem(); 

      // Nothing is done without a selected name or a data set name.
      if (outlierName == null  || dataSetName == null) return;
      if (outlierName.equals(NO_OUTLIER)) {
        currentOutlier  = null;
        // Shading is cleared at once, before MATLAB returns new data; clearOutliersOnTable assigns
        // a new flag array so refreshTable sees the changed rows.
        clearOutliersOnTable(fViewTable.getRowCount());
        // Only the first four of the seven outputs are used here; the labels set in initViewPanel
        // are left as they are.
        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[] {"dfviewdatapreview", 
            dataSet, new Integer(180), new Integer(180)}, 7, new MatlabListener() {
          public void matlabEvent(MatlabEvent event) {
            if (event.getStatus() != 0) {
              System.out.println("MATLAB Listener error in OutliersComboListener.");
            }
            else {
              Object[] result = (Object[]) event.getResult();
              MemoryImageSource mis  = (MemoryImageSource)result[0];
              data       = (double[])result[1];
              censoring  = (double[])result[2];
              frequency  = (double[])result[3];
              Image i = fPreviewLabel.createImage(mis);
              ImageIcon iIcon = new ImageIcon(i);
              fPreviewLabel.setIcon(iIcon);
  
              refreshTable(false);
            }
          }        
        });
      } else {
        // Looks up the rule by name; dfviewpreview returns nine outputs, handled by
        // UpdateOutliersCallback.
        currentOutlier = OutliersManager.getOutliersManager().getOutlierFromName(outlierName);
        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[] {"dfviewpreview", currentOutlier, 
            new Integer(180), new Integer(180), dataSetName}, 9, fUpdateOutliersCallback);        
      }
    }
    
    /**
     * Handles dfviewpreview results: it updates the preview and data, reads the rule's bounds and
     * flags, and then reshades the table.
     */
    class UpdateOutliersCallback implements MatlabListener {
      public void matlabEvent(MatlabEvent event) { 
        if (event.getStatus() != 0) {
          System.out.println("MATLAB Listener error in UpdateOutliersCallback.");
        }
        else {
          Object[] result = (Object[]) event.getResult();
          MemoryImageSource mis = (MemoryImageSource)result[0];
          Image i = fPreviewLabel.createImage(mis);
          ImageIcon iIcon = new ImageIcon(i);
          fPreviewLabel.setIcon(iIcon);
          data       = (double[])result[1];
          censoring  = (double[])result[2];
          frequency  = (double[])result[3];
          // Output 4 is not read; outputs 5 and 6 are the bounds as text, and an empty string
          // means no bound on that side.
          yLowStr  = (String) result[5];
          if (yLowStr.equals(""))  {
            yLow = Double.NEGATIVE_INFINITY;
          } else {
            Double doub  = new Double(yLowStr);
            yLow = doub.doubleValue();
          }
          yHighStr  = (String) result[6];
          if (yHighStr.equals(""))  {
            yHigh = Double.POSITIVE_INFINITY;
          } else {
            Double doub  = new Double(yHighStr);
            yHigh = doub.doubleValue();
          }                                                                                                       
          // The inclusive flags arrive as arrays, and only their first element is used.
          double[] LEarray  = (double[])result[7];
          yLowLessEqual  = LEarray[0];
          double[] GEarray  = (double[])result[8];
          yHighGreaterEqual  = GEarray[0];
          // A new, all-false array lets refreshTable compare it with the previous flags and
          // rewrite only the rows whose status changed.
          fExcludeArray  = new boolean[data.length];

          refreshTable(false);
        }
      }
    }

    private void clearOutliersOnTable(int numRows)
    {
      createClearOutlierArray(numRows);
      refreshTable(false);
    }
    /**
     * Replaces fExcludeArray with a new array of numRows false flags instead of clearing it in
     * place, which keeps fOldExcludeArray as a separate copy for comparison.
     */
    private synchronized void createClearOutlierArray(int numRows)
    {
      fExcludeArray = new boolean[numRows]; 
      for(int n = 0; n < numRows; n++){
        fExcludeArray[n]  = false;
      }
    }

  /**
    * Outliers listener interface callback.
    */
  public void outliersStateChanged(UDDObject outliers, int state, String oldName, String newName) {
    // Always queued on the event thread, because the combo box is changed there.
    SwingUtilities.invokeLater(new RunnableOutliersChanged(outliers, state, oldName, newName));
  }    

  private class RunnableOutliersChanged implements Runnable
  {
    UDDObject outliers;
    int state;
    String oldName;
    String newName;
    public RunnableOutliersChanged(UDDObject outliers, int state, String oldName, String newName) {
      this.outliers = outliers;
      this.state = state;
      this.oldName = oldName;
      this.newName = newName;
    }
    public void run() {
      // The listener is detached while the combo changes, so adding or renaming an entry does not
      // call updateViewData.
      fOutliersCombo.removeItemListener(fOutliersListener);
      // state 1: created, 3: renamed, 2: deleted
      if (state == 1) { 
        // For a created rule the new name arrives in oldName.
        fOutliersCombo.addItem(oldName);
      }
      else if (state == 3) {
        if (oldName != null && newName != null) {
          // Finds the first entry that equals oldName; if none is found, nothing changes.
          int size = fOutliersCombo.getItemCount();
          int selected = fOutliersCombo.getSelectedIndex();
          int index = 0;
          while (index < size) {
            if (oldName.equals((String)fOutliersCombo.getItemAt(index))) {
              break;
            }
            index++;
          }                       
          if (index < size) {
            fOutliersCombo.removeItemAt(index);
            fOutliersCombo.insertItemAt(newName, index);
            // Selects the same index again, since removing the entry can change the selection.
            fOutliersCombo.setSelectedIndex(selected);       
          }
        }
      }
      else if (state == 2) { 
        // Deleting the selected rule falls back to NO_OUTLIER; updateViewData is called directly
        // because the listener is detached.
        if (oldName.equals(fOutliersCombo.getSelectedItem())) {
          fOutliersCombo.setSelectedIndex(0);
          updateViewData();
        }
        // The entry is removed after the selection has moved off it.
        fOutliersCombo.removeItem(oldName);
      }
      fOutliersCombo.addItemListener(fOutliersListener);
    }
  }
  
  /**
   * This class is used as a replacement for the default table cell renderer.
   * It formats numeric values and shades the rows of excluded observations.
   */
  private class CustomRenderer extends DefaultTableCellRenderer
  {
    /**
     * Numbers are printed in %g style.
     */
    PrintfFormat formatter = new PrintfFormat("%g");

    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
            boolean hasFocus, int row, int column) 
    {
      // NaN data values are shown with the localized "ignored" text; Integer and String cells use
      // toString.
      if (value instanceof Double) {
        Double dbl  = (Double) value;
        if (dbl.isNaN()) {
           setText(df.getString("label.ignored")); 
        } else {
          setText(formatter.sprintf(dbl));
        }
      } else setText(value.toString());
      
      // row is used directly as an index into fExcludeArray, which is in model order, so the array
      // needs an entry for every displayed row.
      if (fExcludeArray[row])
        setBackground(Color.lightGray);
      else {
        setBackground(fViewTable.getBackground());           
      }
      
      return this;
    }
  }

  private class ButtonListener implements ActionListener 
  {    
    public void actionPerformed(ActionEvent e) 
    {
      // Actions for the Close button
      if ((Component)e.getSource() == fClose) {
        deleteDisplay();
      }
    }
  }
  
  /**
   * The single teardown path for the Close button, window closing, data set deletion, tool clear
   * and a failed initial MATLAB call.
   */
  public void deleteDisplay()
  {
    // Remove the Dataset object and the Dialog object for the dataset we are deleting.
    int pos = fDialogs.indexOf(this);
    // Calling it again finds no entry and leaves the vectors as they are.
    if (pos != -1) {
      fDataSets.removeElementAt(pos);
      fDialogs.removeElementAt(pos);
    }
    OutliersManager.getOutliersManager().removeOutliersListener(this);
    dispose();
  } 
         
  }

  /** Cache for classes */
  static Class stringClass, doubleClass, integerClass;
 /**
  * Evaluates <CODE>Class.forName()</CODE> with a <CODE>String argument</CODE> and handles any
  * <CODE>ClassNotFoundException</CODE> the method may throw.
  */
  static Class classForName( String className)
  {

    // A missing class becomes the unchecked NoClassDefFoundError, so the renderer setup in
    // layoutViewData needs no try block.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.gads.PrintfFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * <p> Maintains a dialog for each exclusion rule being viewed in
 * Distribution Fitting Tool.
 * 
 * @see		DataSetsManager
 *
 */
public class ViewExclude implements DataSetsListener, DFToolClearListener, OutliersListener {
  
  /** A Vector of user selected exclusion rules. */
  private Vector fExcludedSets = new Vector();
  
  /** a vector of dialogs that correspond to the exclusion rule being displayed.*/
  private Vector fDialogs = new Vector();
  /** ViewExclude. */
  static ViewExclude viewExclude = null;
  
  static Class stringClass;
  
  static Class doubleClass ;
  
  static Class integerClass;

  static Class objectClass;

  
  /**
   * <p> This method returns the ViewExclude object.
   * 
   * @return		ViewExclude	the viewExclude object
   */
  public static ViewExclude getViewExclude() {
    // Created lazily. dfToolClearing resets this field to null, so the next call builds a new
    // instance that registers its listeners again.
    if (viewExclude == null) {
      viewExclude = new ViewExclude();
    }
    return viewExclude;
  }
  
  /**
   * <p> Constructor for ViewExclude. It registers itself as a
   *	DataSetsListener, an OutliersListener and a DFToolClearListener.
   */
  public ViewExclude () {
    DataSetsManager.getDataSetsManager().addDataSetsListener(this);
    OutliersManager.getOutliersManager().addOutliersListener(this);
    DFToolClearManager.getDFToolClearManager().addListener(this);      
  }
  
  /**
   * This method is called by the DFToolClearManager when the tool
   * is cleared, and it removes the listeners and sets the ViewExclude object
   * to null.
   */
  public void dfToolClearing() {
    // Get rid of the listeners
    OutliersManager.getOutliersManager().removeOutliersListener(this);
    DataSetsManager.getDataSetsManager().removeDataSetsListener(this);

    // Get rid of any user selected exclusion rules and their dialogs
    fExcludedSets.removeAllElements();
    fDialogs.removeAllElements();

    // After this reset, the next getViewExclude call starts with empty vectors.
    viewExclude = null;
  }
  
  /**
   * If the excludedSet is already in the excluded sets vector
   * it is brought to the front.  Otherwise the excluded set is
   * added to both vectors and a new DisplayViewExclude object is
   * created.
   * 
   * @param  excludedSet	the user selected excluded set being displayed
   */
  public void displayViewExclude(String excludedSet) {
    
    UDDObject excluded = OutliersManager.getOutliersManager().getOutlierFromName(excludedSet);
    // fExcludedSets and fDialogs are parallel vectors: the dialog at index i shows the rule at
    // index i. Every add and remove must touch both at the same index, or lookups by rule return
    // the wrong dialog.
    int dialogNum = fExcludedSets.indexOf(excluded);
    if (dialogNum == -1) {
      // The constructor only starts an asynchronous MATLAB request. The dialog stays hidden until
      // UpdateOutliersCallback.completed fills it in and shows it.
      DisplayViewExclude displayExclude = new DisplayViewExclude(excludedSet, excluded);
      fExcludedSets.addElement(excluded);
      fDialogs.addElement(displayExclude.getDialog());
    }
    else { //only reveal it
      DisplayViewExclude displayExclude = 
        (DisplayViewExclude) fDialogs.elementAt(dialogNum);
      // A rule that is already open is brought forward instead of getting a second dialog, so each
      // rule has at most one dialog.
      displayExclude.toFront();
      displayExclude.setVisible(true);
    }
  }
  
  /**
   * dataSetsStateChanged is triggered when a dataset is added,
   * deleted, or renamed. If this dataset is being viewed the
   * dialog is update with the renamed DataSet.
   *
   * This method handles renaming only, so it checks if the
   * state is renamed and only does something if the oldName and
   * newName are not null.
   * 
   * @param	object, state, oldName, newName
   */

  public void dataSetsStateChanged (UDDObject object, int state, 
                                    String oldName, String newName) {
    // state 2 is a rename
    if (state == 2 && oldName != null && newName != null) {
      for (int i=0; i < fDialogs.size(); i++) {    
        DisplayViewExclude displayExclude = 
          (DisplayViewExclude) fDialogs.elementAt(i);
        String dataSetName = displayExclude.getDataSetName();
        // Matches by name, so every open dialog showing the renamed data set is updated.
        if (oldName.equals(dataSetName)) {
          displayExclude.setDataSetName(newName);
          displayExclude.setDataSetLabel(newName);
        }
      }
    }
  }
  
  /**
   * Not used.
   *
   * @param	dataSets, names
   */
  
  public void dataSetsDeleted(UDDObject[] dataSets, String[] names) {}
  
  /**
   * OutliersStateChanged is triggered when an exclusion rule
   * is renamed or deleted. If this exclusion rule is being
   * viewed, and it is a rename the dialog is updated with the 
   * new exclusion rule name. If it is a deletion, then the
   * dialog is deleted.
   * 
   * @param	outlier, state, oldName, newName.
   */
  public void outliersStateChanged(UDDObject outlier, int state,
                                   String oldName, String newName) {
    
    // The work is deferred to the Swing event thread, so the dialog is renamed or deleted after
    // the current event finishes rather than during the notification.
    SwingUtilities.invokeLater(new RunnableOutliersChanged(outlier, state,
                                                           oldName, newName));
  }

  private class RunnableOutliersChanged implements Runnable {
    UDDObject outlier;

    int state;
    String oldName, newName;

    public RunnableOutliersChanged(UDDObject outlier, int state,
                                   String oldName, String newName) {
      this.outlier = outlier;
      this.state = state;
      this.oldName = oldName;
      this.newName = newName;
    }

    public void run() {
      // state 3 is a rename, state 2 is a deletion
      if (state == 3) {
        if (oldName != null && newName != null) { 
          //changing the outlier name from renaming
          int outlierNum = fExcludedSets.indexOf(outlier);
          if (outlierNum != -1) { // a dialog is at this index then update
            DisplayViewExclude displayExclude = (DisplayViewExclude)
              fDialogs.elementAt(outlierNum);
            displayExclude.setExcludedSetLabel(newName);
          }
        }
      } else if (state == 2) {
        //delete the outlier from deletion
        int outlierNum = fExcludedSets.indexOf(outlier);
        if (outlierNum != -1) { // a dialog is at this index then delete dialog
          DisplayViewExclude displayExclude = (DisplayViewExclude)
            fDialogs.elementAt(outlierNum);
          // deleteDialog also removes the rule from both vectors, so a later displayViewExclude
          // call for it builds a new dialog.
          displayExclude.deleteDialog();
        }
      }
    }
  }

  /**
   * <p> Each user selected excluded set, viewed by the distribution
   * fitting tool is shown in a dialog.  This class extends
   * DFFrame and maintains the dialog.
   * 
   * @see DataSetsManager
   *
   */
  
  class DisplayViewExclude extends DFFrame {
    
    /** MATLAB object for MEX function calls. */
    private Matlab fMatlab;
    
    /** Reference to the DistributionFitting object. */
    private DistributionFitting df = DistributionFitting.getDistributionFitting();
    
    /** Reference to the DisplayViewExclude object. */
    private DisplayViewExclude displayViewExclude;

    /** an array of the rows to be lighted gray */
    private boolean[] fExcludeArray;
    
    /** This is the table that contains the viewed DataSet.*/
    private MJTable fViewTable;
    
    /** Callback object for the dfviewpreview Matlab function. */
    private UpdateOutliersCallback fUpdateOutliersCallback = new UpdateOutliersCallback();
    
    /** array of columns to be in the table. */
    private String columnNames[] = {
      df.getString("columnLabel.index"), 
      df.getString("columnLabel.data"), 
      df.getString("columnLabel.censoring"), 
      df.getString("columnLabel.frequency")
    };
    
    /** The data from the DataSet being viewed.*/
    private double[] data = null;
    
    /** The censoring related to the data, if there is censoring */
    private double[] censoring = null;
    
    /** The frequency related to the data, if there is a frequency*/
    private double[] frequency = null;

    /** The name of the DataSet being viewed.*/
    private String dataSetName;
    
    /** A string representing a Y data row vector.*/
    private String yData;
    
    /** A string representing the name of the user selected excluded set.*/
    private String strExcludedSet;
    
    /** A UDDObject representing the user selected excluded set.*/
    private UDDObject uddExcludedSet;
    
    /** represents image that is being shown */
    private MJLabel fPreviewLabel = new MJLabel();
    /** heading label for the excluded sections */
    private MJLabel fSectionLabel = new MJLabel();
    
    /** labels that show the excluded lower and upper sections */
    private MJLabel fYLowLabel = new MJLabel();
    private MJLabel fYHighLabel = new MJLabel();
    
    /** label that shows the DataSet name */
    private MJLabel fDataSetNameLabel = new MJLabel();
    
    /** label that shows the exclusion rule name */
    private MJLabel fExcludedSetNameLabel = new MJLabel();
    
    private boolean hasDataSet = false; 

   /** a button to close the dialog */
    private DFButton fClose = new DFButton("button.close");    

    /**the data model for the table*/
    private CustomModel model = new CustomModel();

    /**store the contentPane*/
    private Container contentPane;

    /** representations of the lower limit for the data*/
    private String yLowStr;

    /** representation of the upper limit for the data*/
    private String yHighStr;

    /** the actual values of the cut off*/
    private double yLow;

    private double yHigh;
    /** provides the condition of the equal sign. <= and >= respectively*/
    private double yLowLessEqual;

    private double yHighGreaterEqual;

    /** the panel that contains the data set name label*/
    private MJPanel dataSetNamePanel;

    Box westBox;

    FlowLayout layoutFL;
    
    /**
     * <p> Creates a DisplayViewExclude dialog for an exclusion rule, with a
     * title, and a table containing the data.
     *
     * @param dataSetName		the name of the exclusion rule being viewed.
     * @param dataObj			the UDDObject of the exclusion rule being viewed.
     */
    public DisplayViewExclude (String dataSetName, UDDObject dataObj) {

      // Kept so that getDialog and the inner classes can refer to this frame.
      displayViewExclude = this;
      
      // Hidden until completed has built the full layout, then packed and shown there.
      setVisible(false);
      
      this.strExcludedSet = dataSetName;
      this.uddExcludedSet = dataObj;
      
      // Closing the window runs the same cleanup as the Close button.
      this.displayViewExclude.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          deleteDialog();
        }
      });
      
      setTitle(df.getString("title.viewExclusionRule"));
      setName("View Exclusion Rule");
      fMatlab = df.MATLAB;
      // Create the labels.
      fPreviewLabel.setName("PreviewLabel");
      fSectionLabel.setName("SectionLabel");
      fYLowLabel.setName("YLowLabel");
      fYHighLabel.setName("YHighLabel");
      fDataSetNameLabel.setName("DataSetNameLabel");
      fExcludedSetNameLabel.setName("ExclusionRuleNameLabel");

      ButtonListener buttonListener = new ButtonListener();

      fClose.addActionListener(buttonListener);
      // Do the layout.
      layoutViewExclude();
    }
    
    /**
     * Builds only the rule-name row. The data set row, preview, table and Close button are added
     * in UpdateOutliersCallback.completed once MATLAB replies.
     */
    public void layoutViewExclude() {
      layoutFL = new FlowLayout(FlowLayout.LEFT);

      contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());


      westBox = Box.createVerticalBox();

      MJPanel tempPanel = new MJPanel(layoutFL);
      setExcludedSetLabel(strExcludedSet);
      tempPanel.add(fExcludedSetNameLabel);
      westBox.add(tempPanel);

      dataSetNamePanel = new MJPanel(layoutFL);

      // Ask MATLAB for the preview and data of the chosen rule.
      fMatlab.fevalConsoleOutput("dfswitchyard", 
                                 new Object[] {"dfviewpreview", 
                                               uddExcludedSet,
                                               new Integer(180),
                                               new Integer(180)},
                                 9, fUpdateOutliersCallback);

    }

    /**
     * Requires yLowStr and yHighStr to be non-null, so it is only called after completed has
     * parsed them. An empty string means there is no cut-off on that side and no label for it.
     */
    private void setSectionLabels() {
      //assume otherwise all are blank

      fSectionLabel.setText("");
      fYLowLabel.setText("");
      fYHighLabel.setText("");

      if (!yLowStr.equals("") || !yHighStr.equals("")) {
        //there was set section of data to be excluded, list it
	Insets testInsets = new Insets(-layoutFL.getVgap(),0, -layoutFL.getVgap(),0);
        fSectionLabel.setText(df.getString("label.excludedSections"));
        MJPanel tempPanel2 = new MJPanel(new FlowLayout(FlowLayout.LEFT));
	tempPanel2.setBorder(new EmptyBorder(new Insets(-layoutFL.getVgap(),0,0,0)));
        tempPanel2.add(fSectionLabel);
        westBox.add(tempPanel2);
        String space = "      ";
        String comparison;

        if (!yLowStr.equals("")) {
          //valid lower cut off
          if (yLowLessEqual == 0) {
            comparison = " <= ";
          }
          else {
            comparison = " < ";
          }
          fYLowLabel.setText(space + 
                             df.getString("label.restrictY") + 
                             comparison + 
                             yLowStr);
          tempPanel2 = new MJPanel(new FlowLayout(FlowLayout.LEFT));
	  tempPanel2.setBorder(new EmptyBorder(testInsets));
          tempPanel2.add(fYLowLabel);
          westBox.add(tempPanel2);
        } 

        if (!yHighStr.equals("")) {
          //valid upper cut off
          if (yHighGreaterEqual == 0) {
            comparison = " >= ";
          }
          else {
            comparison = " > ";
          }
          fYHighLabel.setText(space + 
                              df.getString("label.restrictY") + 
                              comparison + 
                              yHighStr);
          tempPanel2 = new MJPanel(new FlowLayout(FlowLayout.LEFT));
	  tempPanel2.setBorder(new EmptyBorder(testInsets));
          tempPanel2.add(fYHighLabel);
          westBox.add(tempPanel2);
        }

      }

    }
    
    /**
     * This method refreshes the table with an array that
     * represents the column Y.
     */
    private void refreshTable(double[] data, double[] censoring, double[] frequency) {
      
      // One row array is reused for every row. DefaultTableModel.addRow(Object[]) copies the
      // values into a new row vector, so later overwrites do not alter rows already added.
      Object[] row = new Object[4];
      model.setNumRows(0); //clears the rows
      // Precondition: censoring and frequency are each either empty or the same length as data,
      // and fExcludeArray is at least data.length long.
      for (int i=0; i < data.length; i++) {
        row[0] = new Integer(i + 1);
	if (isExcluded(data[i])) {
	  fExcludeArray[i] = true;
	}
	else {
	  fExcludeArray[i] = false;
	}
        row[1] = new Double(data[i]);
        // An empty array means the rule's data set has no such column, so a blank cell is shown.
        if (censoring.length == 0) {
          row[2] = new String(" ");
        }
        else {
          row[2] = new Double(censoring[i]);
        }
        if (frequency.length == 0) { 
          row[3] = new String(" ");
        }
        else {
          row[3] = new Double(frequency[i]);
        }
        model.addRow(row);
      }
    } // refreshTable
    
    
    /**
     * Returns true if the value falls outside either cut-off. A flag of 0 makes the bound
     * inclusive. For example, with yLow = 2, a flag of 0 excludes 2 and a flag of 1 keeps it. NaN
     * fails every comparison, so it is never excluded.
     */
    private boolean isExcluded(double dataPt) {
      boolean rV = false;
      if (yLowLessEqual == 0 && dataPt <= yLow) {
	rV = true;
      }      
      if (yLowLessEqual == 1 && dataPt < yLow) {
	rV = true;
      }
      if (yHighGreaterEqual == 0 && dataPt >= yHigh) {
	rV = true;
      }
      if (yHighGreaterEqual == 1 && dataPt > yHigh) {
	rV = true;
      }
      return rV;
    }
    
    /**
     * This inner class is used to process the return values from
     * the dfviewpreview Matlab function.  The return arguments
     * of dfviewpreview are an image, data vector, censoring array,
     * frequency array, dataset name and outlier values which are stored
     * in an object array and sent through this callback.
     *
     * After processing these arguments, the various labels and the
     * data are processed appropriately.
     */
    class UpdateOutliersCallback implements CompletionObserver {
      
      /**
       * Runs when dfviewpreview returns. outlierArg holds, in order: the preview image, data,
       * censoring, frequency, the data set name, the lower and upper cut-off strings, and the
       * lower and upper inclusivity flags. Those are the nine outputs requested in
       * layoutViewExclude.
       */
      public synchronized void completed (int functionId, Object object) {
        if (functionId != 0) {
          System.out.println("MATLAB error in UpdateOutliersCallback.");
          deleteDialog();
          return;
        }
        
        Object[] outlierArg = (Object[]) object;
        
        //add the panel that holds the data set name
	dataSetNamePanel.setBorder(new EmptyBorder(new Insets(-layoutFL.getVgap(),0,-layoutFL.getVgap(),0)));
        dataSetNamePanel.add(fDataSetNameLabel);
	westBox.add(dataSetNamePanel);
	westBox.add(Box.createVerticalGlue());

	// Create a panel for the close button.
	MJPanel sourcePanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

        sourcePanel.add(fClose);
	//south the flow layout with the close button
	contentPane.add(sourcePanel, BorderLayout.SOUTH);

        MJPanel tablePanel = new MJPanel(new BorderLayout());
        tablePanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

        // Add the preview image label.
        fPreviewLabel.setPreferredSize(new Dimension(200, 200));
        MJPanel previewPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        previewPanel.add(fPreviewLabel);
        westBox.add(previewPanel);
        contentPane.add(westBox, BorderLayout.WEST);
        
        // Read the preview image and the data.
        MemoryImageSource mis = null;
        
        mis = (MemoryImageSource) outlierArg[0];
        data = (double[]) outlierArg[1];
        censoring = (double[]) outlierArg[2];
        frequency = (double[]) outlierArg[3];
        dataSetName = (String) outlierArg[4];
        
        yLowStr = (String) outlierArg[5];
        // An empty cut-off string means there is no bound on that side. An infinite limit makes
        // isExcluded drop no finite value on that side.
        if (yLowStr.equals("")) {//-inf
          yLow = Double.NEGATIVE_INFINITY;
        }
        else { 
          // A cut-off string that is not numeric throws NumberFormatException here, before any
          // label or table is set up.
          Double doubleObj = new Double(yLowStr);
          yLow = doubleObj.doubleValue();
        }
        yHighStr = (String) outlierArg[6];
        if (yHighStr.equals("")) {//+inf
          yHigh = Double.POSITIVE_INFINITY;
        }
        else {
          Double doubleObj = new Double(yHighStr);
          yHigh = doubleObj.doubleValue();
        }

        double[] temp = (double[]) outlierArg[7];  //0 if <= and 1 if <
        yLowLessEqual = temp[0];
        temp = (double[]) outlierArg[8];  //0 if >= and 1 if >
        yHighGreaterEqual = temp[0];

	setSectionLabels();
        
        // "(none)" marks a rule with no data set. No table is built, so fViewTable and
        // fExcludeArray stay null and only the labels and preview are shown.
        if (dataSetName.equals("(none)")) {
          setDataSetLabel("(" + df.getString("label.none") + ")");
        }
        else {
	  setDataSetLabel(dataSetName);
	  
	  
          // Create a new table with the given data.
          fViewTable = new MJTable(model);
	  fViewTable.setName("ExcludeViewTable");
          // The Class objects are looked up once and cached in static fields shared by all
          // dialogs.
          fViewTable.setDefaultRenderer(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, new CustomRenderer());
          fViewTable.setDefaultRenderer(doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass, new CustomRenderer());
          fViewTable.setDefaultRenderer(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass, new CustomRenderer());
          // The selection colour matches the normal background, so selecting a row never hides the
          // gray shading of excluded rows.
          fViewTable.setSelectionBackground(fViewTable.getBackground());
	  fViewTable.setPreferredScrollableViewportSize(new Dimension(200,200));
	  model.setColumnIdentifiers(columnNames);
          fViewTable.sizeColumnsToFit(4);
	  tablePanel.add(new MJScrollPane(fViewTable), 
                         BorderLayout.CENTER);
          contentPane.add(tablePanel,BorderLayout.CENTER);
	  // This must be sized before refreshTable, which writes one flag per data row.
	  fExcludeArray = new boolean[data.length];
          refreshTable(data, censoring, frequency);
       }
        
	Image img = fPreviewLabel.createImage(mis);
	ImageIcon imageIcon = new ImageIcon(img);
	fPreviewLabel.setIcon(imageIcon);
        // Sized to the finished content before centering, the minimum-size setting and showing.
        pack();
	center();
        setMinimumSize();
	displayViewExclude.setVisible(true);
      }
    }
    
    // set and get funcs

    
    public void setDataSetName(String newDataSetName) {
      this.dataSetName = newDataSetName;
    }
    
    public String getDataSetName() {
      return dataSetName;
    }
    
    public void setDataSetLabel(String newDataSetName) {
      fDataSetNameLabel.setText(df.getString("label.dataset") + 
				" " + newDataSetName);
    }

    public void setExcludedSetLabel(String newExcludedSetName) {
      fExcludedSetNameLabel.setText(df.getString("label.exclusionRule") +
				" " + newExcludedSetName);
    }
    
    /**
     * This inner class represents the model of the table.
     */
    class CustomModel extends DefaultTableModel {
      
      /**
       * Reports the class of the first non-null value in the column, or Object when the table is
       * empty. This lets JTable pick the String, Double or Integer renderer registered in
       * completed.
       */
      public Class getColumnClass(int column) {
        Class returnValue = objectClass == null? (objectClass = classForName("java.lang.Object")) : objectClass;
          
        int rowCount = getRowCount();
        for (int row=0; row < rowCount; row++) {
          Object rowEntry = getValueAt(row, column);
          if (rowEntry != null) {
            returnValue = rowEntry.getClass();
            break;
          }
        }
        return returnValue;
      }
      /**
       * The table is read-only. It only displays the data and its exclusion state.
       */
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    }  // inner class CustomModel
    
    private class CustomRenderer extends DefaultTableCellRenderer {
      PrintfFormat formatter = new PrintfFormat("%g");
      public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean m1, boolean m2, int row, int column) {
	
	// NaN values are shown with the "ignored" label. Other doubles are formatted with %g.
	if (value instanceof Double) {
	  Double temp = (Double) value;
	  if (temp.isNaN()) {
	    setText(df.getString("label.ignored"));
	  }
	  else {
	      setText(formatter.sprintf(temp));
	  }
	}
        else {
          setText(value.toString());
        }
	// The renderer component is reused for every cell, so the background must be set in both
	// branches. Otherwise the gray shading would carry over to rows that are not excluded.
	if (fExcludeArray[row]) {
	  setBackground(Color.lightGray);
	}
        else {
           setBackground(fViewTable.getBackground());   
        }
        return this;
      }
    }
    
    /**
     * This inner class is called when a button is clicked.
     * If the source is the closeButton then the dialog is
     * closed.
     */
    private class ButtonListener implements ActionListener  {
      public void actionPerformed (ActionEvent evt) {
        if ((Component) evt.getSource() == fClose) {
          deleteDialog();
        }
      }
    }  // inner class ButtonListener
    
    /**
     * This method deletes the needed pieces of the dialog and calls
     * the DisplayViewExclude dispose method.
     */
    private void deleteDialog() {
      // Removes the same index from both vectors so they stay aligned, then disposes the frame.
      int dialogNumber = (fDialogs.indexOf(displayViewExclude));
      if (dialogNumber != -1) {
        fExcludedSets.removeElementAt(dialogNumber);
        fDialogs.removeElementAt(dialogNumber);
      }
      displayViewExclude.dispose();
    }

    public DisplayViewExclude getDialog () {
      return displayViewExclude;
    }
  }    
  /**
   * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
   * caching expressions can use it inline.
   */
  static Class classForName(String className){
    try{
      return(Class.forName(className));
    }
    catch (ClassNotFoundException ex){
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}

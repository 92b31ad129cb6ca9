package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

/**
 * LUTDesignerDialog creates the Table Designer dialog window.
 * @see LUTTable
 * @see LUT
 * @see LUTDesignerTableModel
 * @see LUTDesignerTable
 */
public class LUTDesignerDialog extends MJFrame
implements ActionListener, PropertyChangeListener {

   /**
    * Reference to LUT instance to which this object is bounded.
    * Null if no owner.
    */
   private LUT lutFrame = null;
   
   private static final String[] METHOD_OPT_STRING = { LUTResourceBundle.getString("designmethod.redesign"),
                                                       LUTResourceBundle.getString("designmethod.approximate")};
   private static final String[] DATA_SRC_STRING = { LUTResourceBundle.getString("datasrc.block"),
                                                     LUTResourceBundle.getString("datasrc.ws"),
                                                     LUTResourceBundle.getString("datasrc.function") };
   /**
    * These are strings because initializeDialog selects the matching item by its string value.
    */
   private static final String[] ERROR_LIST_STRING = {"1", "5", "10", "15"};
   private MJLabel  sNumDimsLabel          = new MJLabel(LUTResourceBundle.getString("prompt.numdims"));
   private MJLabel  sMethodLabel           = new MJLabel(LUTResourceBundle.getString("prompt.method"));
   private MJLabel  sBpOptLabel            = new MJLabel(LUTResourceBundle.getString("prompt.bpData"));
   private MJLabel  sMaxErrLabel           = new MJLabel(LUTResourceBundle.getString("prompt.maxErrorLabel"));
   private MJLabel  sMaxRelErrLabel        = new MJLabel(LUTResourceBundle.getString("prompt.maxRelError"));
   private MJLabel  sMaxAbsErrLabel        = new MJLabel(LUTResourceBundle.getString("prompt.maxAbsError"));
   private MJPanel  sTopPane               = new MJPanel(new GridBagLayout());
   private MJPanel  sButtonPane            = new MJPanel(new GridBagLayout());
   private MJPanel  sMainPane              = new MJPanel(new GridBagLayout());
   private MJPanel  sBpOptPane             = new MJPanel(new GridBagLayout());
   private MJPanel  sRelErrPane            = new MJPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
   private MJPanel  sAbsErrPane            = new MJPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
   private MJPanel  sErrorPane             = new MJPanel(new GridBagLayout());
   private ButtonGroup RadioButtonGroup    = new ButtonGroup ();
   /**
    * gridx and gridy are shared cursors for both layouts. They are reset to 0 before the main pane
    * is laid out.
    */
   private int gridx = 0, gridy = 0;
   
   private MJLabel       fNumDims            = new MJLabel();
   private MJComboBox    fMethodPopup        = new MJComboBox(METHOD_OPT_STRING);
   private MJLabel       fDataSrcLabel1      = new MJLabel(LUTResourceBundle.getString("prompt.getDataFrom"));
   private MJLabel       fDataSrcLabel2      = new MJLabel(LUTResourceBundle.getString("prompt.refer"));
   private MJComboBox    fDataSrcPopup       = new MJComboBox(DATA_SRC_STRING);
   private MJTextField   fRefFcnExp          = new MJTextField(20);
   private MJRadioButton fUseExistBP         = new MJRadioButton(LUTResourceBundle.getString("label.useExist"));
   private MJRadioButton fGenNewBP           = new MJRadioButton(LUTResourceBundle.getString("label.generateNew"));
   private MJComboBox    fMaxRelErrPopup     = new MJComboBox(ERROR_LIST_STRING);
   private MJTextField   fMaxAbsErrEdit      = new MJTextField(20);
   
   private MJScrollPane        sScrollPane;
   private LUTDesignerTable    fInputTable   = null;
   private LUTDesignerTableModel fTableModel = null;
   
   private MJButton fGenerateButton       = new MJButton(LUTResourceBundle.getString("label.generate"));
   private MJButton fGenerateWithPlotButton = new MJButton(LUTResourceBundle.getString("label.generateWithPlot"));
   private MJButton fCancelCloseButton    = new MJButton(LUTResourceBundle.getString("label.cancel"));

   /**
    * Default constructor for the class LUTDesignerDialog.
    * Creates the frame without an owner and without laying out any widgets.
    */
   public LUTDesignerDialog() {
      setSmallIconImage (null);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         public void windowActivated(WindowEvent e) {}
         // This constructor leaves lutFrame null, so a close here has no owner to notify.
         public void windowClosing(WindowEvent e)
         {
            // tell the owner that the designer is no longer shown
            if (getLUTOwner() != null)
               getLUTOwner().setLUTDesignerDialogShown(false);
         }
      });
   }

   /**
    * @return the LUT frame to which this dialog belongs
    */
   public LUT getLUTOwner()
   {      
       return lutFrame;
   }

   /**
    * @param lutFrame - LUT frame to which this dialog belongs
    */
   private void setLUTOwner(LUT lutFrame)
   {
       if (lutFrame != null)
           this.lutFrame = lutFrame;  
   }
   
   /**
    * Constructor of LUTDesignerDialog.
    * The constructor is responsible for positioning all the widgets in the window.
    * @param owner Reference to LUT instance to which this object is bounded.
    * @param title Title of the window.
    */
   public LUTDesignerDialog(LUT owner, String title) {
      
      super(title);
       
      // The owner is stored before the close listener is added, since that listener calls
      // getLUTOwner().
      setLUTOwner (owner);
      
      setSmallIconImage (null);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         public void windowActivated(WindowEvent e) {}
         // With DISPOSE_ON_CLOSE this runs before the frame is disposed, and the owner is told the
         // designer is no longer shown.
         public void windowClosing(WindowEvent e)
         {
           // tell the owner that the designer is no longer shown
           getLUTOwner().setLUTDesignerDialogShown(false);
         }         
      });

      // we put the data... input table in scrollpane, and add scrollpane last to contentpane

      // positions prompts and boxes
      LUTUtility.addComponent(sTopPane, sNumDimsLabel,     gridx, gridy, 0, 0,     1, 1, GridBagConstraints.NONE,       new Insets(5, 10, 0, 0), GridBagConstraints.NORTHWEST);
      LUTUtility.addComponent(sTopPane, fNumDims,          gridx+1, gridy, 1, 0,     2, 1, GridBagConstraints.HORIZONTAL, new Insets(5,  0, 0, 5), GridBagConstraints.NORTHWEST);
      gridy++;
      LUTUtility.addComponent(sTopPane, sMethodLabel,      gridx, gridy, 0, 0,     1, 1, GridBagConstraints.NONE,       new Insets(5, 10, 0, 0), GridBagConstraints.NORTHWEST);
      LUTUtility.addComponent(sTopPane, fMethodPopup,      gridx+1, gridy, 1, 0,     2, 1, GridBagConstraints.HORIZONTAL, new Insets(5,  0, 0, 5), GridBagConstraints.NORTHWEST);
      gridy++;
      LUTUtility.addComponent(sTopPane, fDataSrcLabel1,    gridx, gridy, 0, 0,     1, 1, GridBagConstraints.NONE,       new Insets(5, 10, 0, 0), GridBagConstraints.NORTHWEST);
      LUTUtility.addComponent(sTopPane, fDataSrcPopup,     gridx+1, gridy, 1, 0,     2, 1, GridBagConstraints.HORIZONTAL, new Insets(5,  0, 0, 5), GridBagConstraints.NORTHWEST);
      gridy++;
      fDataSrcLabel1.setVisible(true);
      fDataSrcPopup.setVisible(true);
      LUTUtility.addComponent(sTopPane, fDataSrcLabel2,    gridx, gridy, 0, 0,     1, 1, GridBagConstraints.NONE,       new Insets(5, 10, 0, 0), GridBagConstraints.NORTHWEST);
      LUTUtility.addComponent(sTopPane, fRefFcnExp,        gridx+1, gridy, 1, 0,     2, 1, GridBagConstraints.HORIZONTAL, new Insets(5,  0, 0, 5), GridBagConstraints.NORTHWEST);
      // The function name row is placed in the grid but hidden. resetWidgetsState swaps it with
      // the data source row.
      fDataSrcLabel2.setVisible(false);
      fRefFcnExp.setVisible(false);
      gridy++;

      RadioButtonGroup.add(fUseExistBP);
      RadioButtonGroup.add(fGenNewBP);
      // Generate New starts selected and Use Existing starts disabled, the same state
      // resetWidgetsState sets for method index 0.
      fGenNewBP.setSelected(true);
      fUseExistBP.setEnabled(false);
      LUTUtility.addComponent(sTopPane, sBpOptLabel,       gridx, gridy, 1, 0,     1, 1, GridBagConstraints.NONE,       new Insets(10, 10, 0, 5), GridBagConstraints.NORTHWEST);
      LUTUtility.addComponent(sTopPane, sMaxErrLabel,      gridx+1, gridy, 1, 0,     2, 1, GridBagConstraints.NONE,       new Insets(10,  0, 0, 5), GridBagConstraints.NORTHWEST);
      gridy++;
      LUTUtility.addComponent(sTopPane, fUseExistBP,       gridx, gridy, 1, 0,     1, 1, GridBagConstraints.NONE,       new Insets(5,  25, 0, 5), GridBagConstraints.NORTHWEST);
      LUTUtility.addComponent(sTopPane, sMaxRelErrLabel,   gridx+1, gridy, 1, 0,     1, 1, GridBagConstraints.HORIZONTAL, new Insets(5,  25, 0, 0), GridBagConstraints.WEST);
      LUTUtility.addComponent(sTopPane, fMaxRelErrPopup,   gridx+2, gridy, 1, 0,     1, 1, GridBagConstraints.HORIZONTAL, new Insets(5,  0,  0, 5), GridBagConstraints.WEST);
      gridy++;
      LUTUtility.addComponent(sTopPane, fGenNewBP,         gridx, gridy, 1, 0,     1, 1, GridBagConstraints.NONE,       new Insets(5,  25, 0, 5), GridBagConstraints.NORTHWEST);
      LUTUtility.addComponent(sTopPane, sMaxAbsErrLabel,   gridx+1, gridy, 1, 0,     1, 1, GridBagConstraints.NONE,       new Insets(5,  25, 0, 0), GridBagConstraints.NORTHWEST);
      LUTUtility.addComponent(sTopPane, fMaxAbsErrEdit,    gridx+2, gridy, 0, 0,     1, 1, GridBagConstraints.HORIZONTAL, new Insets(5,  0,  0, 5), GridBagConstraints.NORTHWEST);

      // lays out the main pane: prompts, buttons and table
      gridx = 0;
      gridy = 0;
      LUTUtility.addComponent(sMainPane, sTopPane,        gridx,    gridy, 1, 0,     1, 3, GridBagConstraints.HORIZONTAL,  new Insets(10,  5, 10, 5), GridBagConstraints.NORTHWEST);
      // Both Generate buttons start disabled, and only a "CellEmpty" change from the table model
      // enables them.
      fGenerateButton.setEnabled(false);
      fGenerateWithPlotButton.setEnabled(false);
      LUTUtility.addComponent(sMainPane, fGenerateButton,  gridx+1,  gridy, 0, 0,     1, 1, GridBagConstraints.HORIZONTAL,  new Insets(10, 10,  5, 10), GridBagConstraints.NORTHEAST);
      gridy++;
      LUTUtility.addComponent(sMainPane, fGenerateWithPlotButton,   gridx+1,  gridy, 0, 0,     1, 1, GridBagConstraints.HORIZONTAL,  new Insets(0, 10,  5, 10), GridBagConstraints.NORTHEAST);
      gridy++;
      LUTUtility.addComponent(sMainPane, fCancelCloseButton,       gridx+1,  gridy, 0, 0,     1, 1, GridBagConstraints.HORIZONTAL,  new Insets(0, 10,  5, 10), GridBagConstraints.NORTHEAST);
     
      gridy++;
      
      fTableModel = new LUTDesignerTableModel();
      fInputTable = new LUTDesignerTable(fTableModel);      
      sScrollPane = new MJScrollPane(fInputTable);
      
      LUTUtility.addComponent(sMainPane,  sScrollPane,      gridx, gridy, 1, 1,     2, 1, GridBagConstraints.BOTH, new Insets(10,  5,  5, 5), GridBagConstraints.NORTH);
      // add sMainPane contentPane 
      getContentPane().add(sMainPane, BorderLayout.CENTER);
      // owner must be non-null here. setLUTOwner ignores null, but this line reads owner's
      // position, which offsets the window 50 px right and down from it.
      setLocation(owner.getX()+50, owner.getY()+50);
      // The frame is shown before the header and scroll pane sizes below are set. pack() then
      // resizes it to them.
      setVisible(true);
      
      fInputTable.setTableColumnsMinWidth();
      LUTMultilineHeaderRenderer lhr = new LUTMultilineHeaderRenderer();
      Enumeration columns = fInputTable.getColumnModel().getColumns();
      while (columns.hasMoreElements()) {
         ((TableColumn) columns.nextElement()).setHeaderRenderer(lhr); 
      }
      // The header is made 15 px taller than its preferred height, and its width is kept.
      fInputTable.getTableHeader().setPreferredSize(
			new Dimension(
				fInputTable.getTableHeader().getPreferredSize().width, 
				fInputTable.getTableHeader().getPreferredSize().height+15));
      // The width is the header width less 30, and the height is the table height plus 20 plus the
      // header height. A 600 by 20 header becomes 600 by 35, so with a table 40 high the scroll
      // pane asks for 570 by 95.
      sScrollPane.setPreferredSize(
			new Dimension(
				fInputTable.getTableHeader().getPreferredSize().width-30,
				fInputTable.getPreferredSize().height+20+fInputTable.getTableHeader().getPreferredSize().height));
      sScrollPane.setMinimumSize(fInputTable.getMinimumSize());
      sScrollPane.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createEmptyBorder(0, 0, 0, 0), 
          LUTResourceBundle.getString("label.tableTitle"),
    	      TitledBorder.LEFT,
    	      TitledBorder.TOP));
      pack();
      
      // adds listener for data entry
      fMethodPopup.addActionListener(this);
      fUseExistBP.addActionListener(this);
      fGenNewBP.addActionListener(this);
      fDataSrcPopup.addActionListener(this);
      fRefFcnExp.addActionListener(this);
      fGenerateButton.addActionListener(this);
      fGenerateWithPlotButton.addActionListener(this);
      fCancelCloseButton.addActionListener(this);
      // This listener is the only path that enables the Generate buttons.
      fTableModel.addPropertyChangeListener(this);
      setName();
   }

   /**
    * Initializes this dialog box with the given settings.
    * @param numOfDims Number of dimensions
    * @param method Design method index
    * @param dataSrc Data source index
    * @param relativeError Relative error
    */
   public void initializeDialog(int numOfDims, int method, int dataSrc, 
		int relativeError) {
      // The relative error is compared with the list items as a string, so 5 selects "5".
      initializeDialog(String.valueOf(numOfDims), method, dataSrc, 
		String.valueOf(relativeError));
   }

   /**
    * Initializes this dialog box with the given settings.
    * @param numOfDims Number of dimensions
    * @param method Design method index
    * @param dataSrc Data source index
    * @param relativeError Relative error
    */
   public void initializeDialog(String numOfDims, int method, int dataSrc, 
		String relativeError) {
      fNumDims.setText(numOfDims);
      // The method index must be set before resetWidgetsState and getDesignerMode read it below.
      fMethodPopup.setSelectedIndex(method);
      fDataSrcPopup.setSelectedIndex(dataSrc);
      // On the first call the box is not yet editable, so only an item equal to one of
      // ERROR_LIST_STRING is selected. Once it is editable, any text is accepted.
      fMaxRelErrPopup.setSelectedItem(relativeError);
      fMaxRelErrPopup.setEditable(true);
      
      resetWidgetsState(fMethodPopup.getSelectedIndex());
      fInputTable.setDesignMode(getDesignerMode());
      // numOfDims must hold integer text, or Integer.parseInt throws here.
      fInputTable.setTable(Integer.parseInt(numOfDims));
      
   }

   /**
    * Initializes the input table with data from a LUTTable object.
    * @param table Reference to the LUTTable object
    */   
   public void initializeInputTable(LUTTable table) {
      // Only a non-empty source table is read. Column 1 is read from row 1 on, and row 0 from
      // column 2 on. A source with 11 rows and 7 columns writes the counts "10" and "5".
      if (table.getRowCount() > 0) {
         // start index for output data
         int firstCellIndexCol = 1;
   
         // initializes table entries
         fInputTable.setValueAt(table.getValueAt(1, firstCellIndexCol), 0, 2);
         // Row 0 of the designer table takes the first and last values of column 1 into cells 2
         // and 3, and their count into cell 4.
         fInputTable.setValueAt(table.getValueAt(table.getRowCount()-1, firstCellIndexCol), 0, 3);
         // Row 1 takes the first and last values of row 0 into cells 2 and 3, and their count into
         // cell 4.
         fInputTable.setValueAt(table.getValueAt(0, firstCellIndexCol+1), 1, 2);
         fInputTable.setValueAt(table.getValueAt(0, table.getColumnCount()-1), 1, 3);
         fInputTable.setValueAt(String.valueOf(table.getRowCount()-1), 0, 4);
         fInputTable.setValueAt(String.valueOf(table.getColumnCount()-2), 1, 4);
      }
   }

   // ActionListener implementation
   public void actionPerformed(ActionEvent e) {
      Object  source = e.getSource();
      Object[] args = null;
      // Any action, including a popup change, relabels the Cancel button as Close.
      fCancelCloseButton.setText(LUTResourceBundle.getString("label.close"));
      
      if (source == fMethodPopup) {
         // The relative error label and popup are enabled only for method index 0.
         sMaxRelErrLabel.setEnabled(fMethodPopup.getSelectedIndex() == 0);
         fMaxRelErrPopup.setEnabled(fMethodPopup.getSelectedIndex() == 0);
         // Changing the method re-runs initializeDialog with the current widget values, so the
         // table's design mode and size follow the new mode.
         initializeDialog(fNumDims.getText(), fMethodPopup.getSelectedIndex(), 
                          fDataSrcPopup.getSelectedIndex(), 
                          fMaxRelErrPopup.getSelectedItem().toString());

      }
      else if (source == fDataSrcPopup) {
         initializeDialog(fNumDims.getText(), fMethodPopup.getSelectedIndex(), 
                          fDataSrcPopup.getSelectedIndex(), 
                          fMaxRelErrPopup.getSelectedItem().toString());
      }
      else if (source == fUseExistBP || source == fGenNewBP) {
         // nothing to do for the breakpoint options
      }
      else if (source == fGenerateButton) {
         // sltbldesigner receives this dialog and the "Design" request.
         args = new Object[2];         
         args[0] = this; args[1] = "Design";
         
         // show wait cursor while the command runs
         setCursor(new Cursor(Cursor.WAIT_CURSOR));
         LUTUtility.runMatlabCommand("sltbldesigner", args, 0, null);
         // restore default cursor
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         
      }
      else if (source == fGenerateWithPlotButton) {
         // The extra "Plot" argument is the only difference from the Generate button.
         args = new Object[3];
         args[0] = this; args[1] = "Design"; args[2] = "Plot";
         // show wait cursor while the command runs
         setCursor(new Cursor(Cursor.WAIT_CURSOR));
         LUTUtility.runMatlabCommand("sltbldesigner", args, 0, null);
         // restore default cursor
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

      }
      else if (source == fCancelCloseButton) {
         args = new Object[2];
         args[0] = this; args[1] = "Close";
         // show wait cursor while the command runs
         setCursor(new Cursor(Cursor.WAIT_CURSOR));
         LUTUtility.runMatlabCommand("sltbldesigner", args, 0, null);
         // restore default cursor
         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         // dispose() fires windowClosed, not windowClosing, so the windowClosing listener does not
         // run on this path.
         dispose();
      }
   }

   
   /**
    * This method is reponsible for monitoring data entry on the table. It specifically 
    * updates the state of Generate and Generate & Plot button accordingly.
    * @param e Reference to PropertyChangeEvent
    */   
   public void propertyChange(PropertyChangeEvent e) {
      // Only the "CellEmpty" property is handled. The Generate and Generate & Plot buttons are
      // always enabled or disabled together.
      if (e.getPropertyName().equals("CellEmpty")) {
         // Boolean.TRUE disables both buttons; any other value enables them.
         if (e.getNewValue().equals(Boolean.TRUE)) {
            fGenerateWithPlotButton.setEnabled(false);
            fGenerateButton.setEnabled(false);
         }
         else {
            fGenerateWithPlotButton.setEnabled(true);
            fGenerateButton.setEnabled(true);
         }
      }
   }

   /**
    * Handles widgets behaviour when different methods are selected.
    * @param popupIndex Selected index of the method popup menu
    */
   private void resetWidgetsState(int popupIndex) {
      // Method index 0 shows the data source widgets and hides the function name field. It always
      // selects Generate New and disables Use Existing.
      if (popupIndex == 0) {
         fDataSrcLabel1.setVisible(true);
         fDataSrcPopup.setVisible(true);
         fDataSrcLabel2.setVisible(false);
         fRefFcnExp.setVisible(false);
         fUseExistBP.setEnabled(false);
         fGenNewBP.setEnabled(true);
         fGenNewBP.setSelected(true);
      }
      else {
         // Any other index shows the function name field instead and enables Use Existing, but
         // leaves the current radio selection as it is.
         fDataSrcLabel1.setVisible(false);
         fDataSrcPopup.setVisible(false);
         fDataSrcLabel2.setVisible(true);
         fRefFcnExp.setVisible(true);
         fUseExistBP.setEnabled(true);
      }
      fInputTable.repaint();   
   }


   /**
    * Returns number of dimensions field which contains string input. 
    */    
   public MJLabel getNumDimsField() { return fNumDims; }
   
   /**
    * Returns number of dimensions which is converted from string. Returns 0 if error occurs.
    */
   public int getNumDims() {
       // Text that is not an integer yields 0 after the message is printed, so callers must treat
       // 0 as invalid.
       int numDims = 0;
       try {
           numDims = Integer.parseInt(fNumDims.getText());
       } catch (NumberFormatException e) {
         System.out.println("Please enter numerical integer numbder for number of dimensions.");
       }
       return numDims;
   }

   /**
    * Returns the method popup menu.
    */
   public MJComboBox getMethodPopup() { return fMethodPopup; }
   
   public String getTableDesignMethod() {
      // This returns the label from the resource bundle, so its text depends on the locale.
      return METHOD_OPT_STRING[fMethodPopup.getSelectedIndex()];
   }
   

   /**
    * Returns the Data Source label for first widget.
    */
   public MJLabel getDataSrcLabel() { return fDataSrcLabel1; }

   /**
    * Returns the Data Source popup menu.
    */
   public MJComboBox getDataSrcPopup() { return fDataSrcPopup; }

   /**
    * Returns the Data Source label for second widget.
    */
   public MJLabel getTableRefFcnLabel() { return fDataSrcLabel2; }

   /**
    * Returns the Text Field widget for reference function name.
    */
   public MJTextField getTableRefFcnField() { return fRefFcnExp; }

   /**
    * Returns specified name of the reference function.
    */
   public String getApproxRefFcnStr() { return fRefFcnExp.getText(); } 

   /**
    * Returns the Use Breakpoints Option radio button widget.
    */
   public MJRadioButton getUseExistBP() { return fUseExistBP; }

   /**
    * Returns the Generate New Breakpoints Option radio button widget. */
   public MJRadioButton getGenNewBP() { return fGenNewBP; }

   /**
    * Returns the Maximum Relative Error Option popup menu. */
   public MJComboBox getMaxRelErrPopup() { return fMaxRelErrPopup; }
   
   /**
    * Returns maximum relative error value as a string. */
   public String getMaxRelErr() { return (String) fMaxRelErrPopup.getSelectedItem(); }

   /**
    * Returns the Maximum Absolute Error text field widget. */
   public MJTextField getMaxAbsErrEdit() { return fMaxAbsErrEdit; }

   /**
    * Returns maximum absolute error value as a string. */
   public String getMaxAbsErr() { return fMaxAbsErrEdit.getText(); }

   /**
    * Returns the table interface object.
    * @see LUTDesignerTable
    */
   public LUTDesignerTable getInputTable() { return fInputTable; }

   /**
    * Returns a particular column of a table.
    * @param columnType Breakpoints or table data
    */
   public String[] getColumnSet(String columnType) {
      // Columns are looked up by their header text from the resource bundle, using the key
      // "label." plus columnType.
      return fInputTable.getColumnContent(LUTResourceBundle.getString("label." + columnType)); 
   }

   /**
    * Returns the index of a particular column of a table.
    * @param columnType Breakpoints or table data
    */   
   public int getColumnIndex(String columnType) {
      // This uses the same "label." key lookup as getColumnSet.
      return fInputTable.getColumnIndex(LUTResourceBundle.getString("label." + columnType));  
   }
   
   /**
    * Returns the Generate button widget.
    */
   public MJButton getGenerateButton() { return fGenerateButton; }

   /**
    * Returns the Generate with plot button widget.
    */
   public MJButton getGenerateWithPlotButton() { return fGenerateWithPlotButton; }

   /**
    * Returns the compound mode associated with method and data source.
    */   
   public int getDesignerMode() {
      // Method index 1 always maps to mode 3. Otherwise the mode is the method index plus the data
      // source index, which gives 0 to 2: method 0 with data source 2 gives mode 2. The table's
      // design mode depends on this mapping.
      return (fMethodPopup.getSelectedIndex() == 1 ? 3 : 
             fMethodPopup.getSelectedIndex() + fDataSrcPopup.getSelectedIndex());
   }

   /**
    * Assigns names to each widget.
    */
   private void setName() {
      // These names identify the widgets by name. The cancel/close button is given none.
      fNumDims.setName("Dimension");
      fMethodPopup.setName("DesignMethod");
      fDataSrcPopup.setName("DataSrc");
      fRefFcnExp.setName("FcnName");
      fUseExistBP.setName("ExistBP");
      fGenNewBP.setName("GenNewBP");
      fMaxRelErrPopup.setName("RelError");
      fMaxAbsErrEdit.setName("AbsError");
      fInputTable.setName("DesignerTable");
      fGenerateButton.setName("Generate");
      fGenerateWithPlotButton.setName("GenerateAndPlot");
   }
   
   /** 
    * Provides Simulink icon for the window.
    */
   public Image getIconImage() {
	   // The icon is loaded from the class path and is not cached, so each call asks Toolkit
	   // again.
	   return Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/com/mathworks/mwswing/resources/simulinkicon.gif"));
   }




}

/*
 * Shows a table of plot rows, each pairing a plot label with a chosen loop and a plot type,
 * stacked above a LoopSummaryTablePanel. The loop column offers the names in AvailableLoops, and
 * the plot-type column offers the feedback or the feedforward list depending on isOpenLoop at the
 * index of the row's loop. Picking a loop commits the edit and queues refreshPlotTypeColumn, which
 * shares one pending runnable field with refreshAvailableLoopColumn. getViewTableData and
 * setViewTableData translate plot types between localized display strings and fixed English names,
 * and table updates run later on the Swing event thread.
 */
package com.mathworks.toolbox.control.sisogui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.BasicTableModel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EditorViewTablePanel extends MJPanel {
   /**
    * Pending refresh task queued by refreshPlotTypeColumn or refreshAvailableLoopColumn; while it
    * is non-null, a later call from either method posts this same task again instead of building
    * its own, and the task resets the field to null when it runs.
    */
   private Runnable runnable;
   private BasicTableModel ViewTableModel;
   private MJTable ViewTable;
   private int[] HeaderWidths;
   /**
    * Parallel to AvailableLoops: entry i decides whether rows using loop i are offered the
    * feedback (open-loop) plot types or the feedforward (closed-loop) ones.
    */
   private boolean[] isOpenLoop = null;
    private String[] AvailableLoops = null;
   private LoopSummaryTablePanel loopSummaryTablePanel;
   /**
    * Set to true after a loop is picked or the table data is replaced; only setQEDone sets it
    * back.
    */
   private boolean QEDone = false;

   private ResourceBundle resources = ResourceBundle.getBundle
      ("com.mathworks.toolbox.control.resources.SISOTool", Locale.getDefault());
   private ExplorerUtilities utils = ExplorerUtilities.getInstance();
   private static final String key = "sisoviewtable.";
   private static final String analysiskey = "analysisplot.";
    /**
     * Positions are fixed: getViewTableData and setViewTableData map index 0 to None, 1 to
     * Open-Loop Bode, 2 to Root Locus and 3 to Nichols.
     */
    String[] FeedbackPlotType = {
        resources.getString(key+"None"),
        resources.getString(key+"OpenLoopBode"),
        resources.getString(key+"RootLocus"),
        resources.getString(key+"Nichols")
    };

    /**
     * Index 0 uses the same resource key as the feedback list's None entry; only index 1 is
     * distinct and maps to Closed-Loop Bode.
     */
    String[] FeedforwardPlotType = {
        resources.getString(key+"None"),
        resources.getString(key+"ClosedLoopBode")
    };

   /**
    * One label per row; setViewTableData writes PlotNumber[i] into column 0 of row i, which ties
    * the table to six rows.
    */
   String[] PlotNumber = {
      resources.getString(analysiskey + "Plot1"),
      resources.getString(analysiskey + "Plot2"),
      resources.getString(analysiskey + "Plot3"),
      resources.getString(analysiskey + "Plot4"),
      resources.getString(analysiskey + "Plot5"),
      resources.getString(analysiskey + "Plot6")
   };
    
    
    /**
     * AvailableLoops and isOpenLoop must be the same length and ordered alike, since every lookup
     * finds a loop's index in the first array and reads the second at that index.
     */
    public EditorViewTablePanel(Object[][] data,String[] AvailableLoops,boolean[] isOpenLoop) {
        this.isOpenLoop = isOpenLoop;
        this.AvailableLoops = AvailableLoops;
        this.setName("EditorViewTablePanel");
        // This BorderLayout is replaced by the GridBagLayout set further down before any child is
        // added.
        setLayout(new BorderLayout(5,10));        
        String[] ViewTableHeaders = {resources.getString(key + "Plot"),resources.getString(key + "FeedbackLoopFeedfowardPath"),resources.getString(key + "PlotType")};

        ViewTableModel = new BasicTableModel(data, ViewTableHeaders);
        // Column 0 holds the fixed plot labels, so only the loop and plot-type columns can be
        // edited.
        Boolean[] Editable = {false,true,true};
        ViewTableModel.Editablecolumns = Editable;
        
        ViewTable = new MJTable(ViewTableModel);
        ViewTable.getTableHeader().setReorderingAllowed(false);
        ViewTable.setName("EditorViewTable");
        // Not allow to select multiple cells
        ViewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ViewTable.setColumnSelectionAllowed(false);
        ViewTable.setCellSelectionEnabled(true);
        initColumnSizes();
         
        // Make the text of first column to be centered inside cells
        ViewTable.getColumnModel().getColumn(0).setCellRenderer(new CenterTextRenderer());     

        TableColumn column = ViewTable.getColumnModel().getColumn(1);
        AvailableLoopRenderer MyRenderer = new AvailableLoopRenderer(AvailableLoops);
        column.setCellRenderer(MyRenderer);
        
        column.setCellEditor(new AvailableLoopEditor(AvailableLoops));
        
        TableColumn column3 = ViewTable.getColumnModel().getColumn(2);
        // The feedback list passed here is only the initial content; both renderer and editor
        // rebuild their items for each row from isOpenLoop.
        column3.setCellRenderer(new PlotTypeRenderer(FeedbackPlotType));
        column3.setCellEditor(new PlotTypeEditor(FeedbackPlotType));

        // The row height is taken from the renderer combo's preferred size so that combo boxes fit
        // inside rows without clipping.
        Dimension dim = ((JComponent) MyRenderer).getPreferredSize();
        ViewTable.setRowHeight(dim.height);
        
        // Create a grid bag layout
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();        
        this.setLayout(gridbag);
        constraints.anchor = GridBagConstraints.NORTHWEST;        
        constraints.fill = GridBagConstraints.BOTH;
        // REMAINDER ends the grid row after each component, so the summary panel is placed below
        // the view table rather than beside it.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        
        // A Scroll Pane for the table
        MJScrollPane ViewTableScrollPane = new MJScrollPane(ViewTable);         
        constraints.insets = new Insets(0,5,5,5);
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        this.add(ViewTableScrollPane, constraints);
        
        // Add Summary Table to a Panel: This panel will contain the table
        loopSummaryTablePanel = new LoopSummaryTablePanel();
        // Both components have weighty 1.0, so extra vertical space is shared between the view
        // table and the summary panel.
        constraints.weighty = 1.0;
        this.add(loopSummaryTablePanel, constraints);                                                      
    } 
     
    private class AvailableLoopRenderer extends MJComboBox implements TableCellRenderer {
        public AvailableLoopRenderer(String[] items) { super(items); }        
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                     boolean isSelected, boolean hasFocus, int row, int column) {    
            // Items are rebuilt from the AvailableLoops field on every paint, so replacing that
            // array changes the choices without installing a new renderer; the constructor's items
            // are only the starting list.
            removeAllItems();
            for (int i=0;i<AvailableLoops.length;i++)
                 addItem(AvailableLoops[i]);                            
            setSelectedItem(convertObject2String(value));            
            return this;           
        }
    }
    
    /**
     * The items argument is not stored; getTableCellEditorComponent refills the combo from the
     * current AvailableLoops each time editing starts.
     */
    private class AvailableLoopEditor extends AbstractCellEditor implements TableCellEditor { 
        AvailableLoopComboBox combo;
        public AvailableLoopEditor(String[] items) { 
            combo = new AvailableLoopComboBox(this);  
            combo.setName("AvailableLoopComboBox");
        } 
        public Object getCellEditorValue() { return combo.getSelectedItem(); }
        public Component getTableCellEditorComponent(JTable table, Object value,
                     boolean isSelected, int row, int column) {                    
            combo.removeAllItems();
            for (int i=0;i<AvailableLoops.length;i++)
                 combo.addItem(AvailableLoops[i]);                            
            String tempitem = convertObject2String(value);
            combo.setSelectedItem(tempitem);            
            return combo;           
        } 
    }
    
   public class AvailableLoopComboBox extends MJComboBox {
      AvailableLoopEditor tableEditor;
      public AvailableLoopComboBox(AvailableLoopEditor editor) {
         this.tableEditor = editor;
         this.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Picking an item commits it to the model right away, so the queued
               // refreshPlotTypeColumn task reads the newly chosen loop from column 1 of the
               // selected row.
               tableEditor.stopCellEditing();
                refreshPlotTypeColumn();
                setQEDone(true);
            }
         });
      }
   }
    
    private class PlotTypeRenderer extends MJComboBox implements TableCellRenderer {
        public PlotTypeRenderer(String[] items) { super(items); }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                     boolean isSelected, boolean hasFocus, int row, int column) {                           
            // index stays 0 when the row's loop name matches no entry, so such a row falls back to
            // the first loop's open/closed flag; if names repeat, the last match wins.
            int index = 0;            
            String selectedloop = convertObject2String(ViewTableModel.getValueAt(row,1));
            for (int i=0;i<AvailableLoops.length;i++)
                 if (selectedloop.compareTo(AvailableLoops[i]) == 0)
                     index = i;     
            
            removeAllItems();
            // Now check if corresponding AvailableLoop is open- or close-loop data
            if (isOpenLoop[index])  // open-loop
                for (int i=0;i<FeedbackPlotType.length;i++)
                    addItem(FeedbackPlotType[i]);
            else  // closed-loop
                for (int i=0;i<FeedforwardPlotType.length;i++)
                    addItem(FeedforwardPlotType[i]);                       
            setSelectedItem((String)value);             
            return this;     
        }
    }   
    
    
    private class PlotTypeEditor extends AbstractCellEditor implements TableCellEditor { 
        PlotTypeComboBox combo;
        public PlotTypeEditor(String[] items) { 
            combo = new PlotTypeComboBox(this);  
            combo.setName("PlotTypeComboBox");
        } 
        public Object getCellEditorValue() { return combo.getSelectedItem(); }
        public Component getTableCellEditorComponent(JTable table, Object value,
                     boolean isSelected, int row, int column) {               
            // Same lookup as in PlotTypeRenderer, so the editor offers exactly the list of choices
            // the cell was painted with.
            int index = 0;            
            String selectedloop = convertObject2String(ViewTableModel.getValueAt(row,1));
            for (int i=0;i<AvailableLoops.length;i++)
                 if (selectedloop.compareTo(AvailableLoops[i]) == 0)
                     index = i;     
            
            combo.removeAllItems();
            // Now check if corresponding AvailableLoop is open- or close-loop data
            if (isOpenLoop[index])  // open-loop
                for (int i=0;i<FeedbackPlotType.length;i++)
                    combo.addItem(FeedbackPlotType[i]);
            else  // closed-loop
                for (int i=0;i<FeedforwardPlotType.length;i++)
                    combo.addItem(FeedforwardPlotType[i]);             
            
            String tempitem = (String)value;
            combo.setSelectedItem(tempitem);            
            return combo;           
        } 
    }   
    
   public class PlotTypeComboBox extends MJComboBox {
      PlotTypeEditor tableEditor;
      public PlotTypeComboBox(PlotTypeEditor editor) {
         this.tableEditor = editor;
         this.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Each selection commits at once, so the table gets the new plot type without the
               // user having to leave the cell.
               tableEditor.stopCellEditing();
            }
         });
       }
   }   
    
   public class CenterTextRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
      public Component getTableCellRendererComponent(JTable table, Object value,
                     boolean isSelected, boolean hasFocus, int row, int column) {
         setHorizontalAlignment (CENTER); //center the text
         super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);               

         return this;        }
   }
   
    // Create a subroutine to initialize the column sizes
    private void initColumnSizes() {
        TableColumn column=null;        
        Component comp=null;
        // Preferred widths 20, 200 and 20 give the loop-name column most of the room; the table
        // may still stretch them.
        HeaderWidths = new int[]{20,200,20};
        for (int i = 0; i < 3; i++) {
            column = ViewTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(HeaderWidths[i]);            
        }            
     }        
        
    // Call this routine to refresh the content of the table
    public void UpdateTable(final Object[][] newdata, final String[] availableloops) {
       // The work is deferred to the event thread, where AvailableLoops and the model data are
       // swapped in one step before views are told, so rendering, which runs on that same thread,
       // sees both changes together.
       Runnable update = new Runnable(){
            public void run(){
               AvailableLoops = availableloops;
               // The model takes the caller's array by reference; fireTableDataChanged makes views
               // reload every row.
               ViewTableModel.data = newdata;            
               ViewTableModel.fireTableDataChanged();            
               // Update PlotTypeColumns correspondingly
                if (ViewTable.getEditingColumn()==1)
                    refreshAvailableLoopColumn();
                else  if (ViewTable.getEditingColumn()==2)
                    refreshPlotTypeColumn();
               setQEDone(true);
            }
         };
       SwingUtilities.invokeLater(update);
    }    
    
    public void setQEDone(boolean status) { this.QEDone = status;  }
    public boolean isQEDone() { return this.QEDone;  }
    
    public void addDesignPlotButton() {  loopSummaryTablePanel.addDesignPlotButton();  }
    public MJButton getDesignPlotButton() {  return loopSummaryTablePanel.getDesignPlotButton();  }
    
    public void setisOpenLoop(boolean[] in) {  this.isOpenLoop = in;  }
    public void setAvailableLoops(String[] in) {  this.AvailableLoops = in;  }
    public String[] getAvailableLoops() {  return this.AvailableLoops;  }
    public BasicTableModel getViewTableModel() { return ViewTableModel; }
    public MJTable getViewTable() { return ViewTable; }
    public Object[][] getViewTableData() {        
        // Assumes the model holds at least six rows of three columns; the values are copied into a
        // new outer array so the column 2 rewrites below leave the model's own rows untouched.
        Object[][] Data = new Object[6][3];
        Object[][] tempData = ViewTableModel.data;
        for (int i=0;i<6;i++)
            for (int j=0;j<3;j++)
                Data[i][j] = tempData[i][j];
          
        for (int i=0;i<6;i++) {
            String RealPlotType2Set = convertObject2String(Data[i][2]);
            // Example: the localized string at FeedbackPlotType[2] becomes "Root Locus"; a value
            // matching none of the five stays as it is, and the feedforward None is caught by the
            // first test because it uses the same resource key.
            if (RealPlotType2Set.compareTo(FeedbackPlotType[0]) ==0)
                Data[i][2] = "None";
             else  if (RealPlotType2Set.compareTo(FeedbackPlotType[1]) ==0)
                Data[i][2] = "Open-Loop Bode";
            else  if (RealPlotType2Set.compareTo(FeedbackPlotType[2]) ==0)
                Data[i][2] = "Root Locus";
            else  if (RealPlotType2Set.compareTo(FeedbackPlotType[3]) ==0)
                Data[i][2] = "Nichols";
            else  if (RealPlotType2Set.compareTo(FeedforwardPlotType[1]) ==0)
                Data[i][2] = "Closed-Loop Bode";            
        }          
        return Data;
    }
    
    public void setViewTableData(Object[][] data,String[] availableloops) {
         // Rewrites the caller's array in place: English plot-type names become display strings,
         // unknown names stay, column 0 gets the row's PlotNumber label, and the array itself then
         // becomes the model's data through UpdateTable.
         for (int i=0;i<6;i++) {
            String RealPlotType2Set = convertObject2String(data[i][2]);
            if (RealPlotType2Set.compareTo("None") ==0)
                data[i][2] = FeedbackPlotType[0];
             else  if (RealPlotType2Set.compareTo("Open-Loop Bode") ==0)
                data[i][2] = FeedbackPlotType[1];
            else  if (RealPlotType2Set.compareTo("Root Locus") ==0)
                data[i][2] = FeedbackPlotType[2];
            else  if (RealPlotType2Set.compareTo("Nichols") ==0)
                data[i][2] = FeedbackPlotType[3];
            else  if (RealPlotType2Set.compareTo("Closed-Loop Bode") ==0)
                data[i][2] = FeedforwardPlotType[1];          
             data[i][0] = PlotNumber[i];
         }          
        UpdateTable(data,availableloops);
    }
           
    public BasicTableModel getSummaryTableModel() { return loopSummaryTablePanel.getTableModel(); }
    public MJTable getSummaryTable() { return loopSummaryTablePanel.getTable(); }
    public MJButton getSelectNewLoopButton() { return loopSummaryTablePanel.getSelectNewLoopButton(); }
         
    private void refreshPlotTypeColumn() {
        // The cast relies on column 2 still using the PlotTypeEditor installed by the constructor;
        // the combo is captured now, and the task queued below fills it.
        final PlotTypeComboBox combo = ((PlotTypeEditor) 
		        (ViewTable.getColumnModel().getColumn(2).getCellEditor())).combo;
           
       if(runnable == null){
         runnable = new Runnable(){
            public void run(){
                int selectedRow = ViewTable.getSelectedRow();
                // With no row selected nothing is rebuilt, but the task still clears the runnable
                // field below.
                if (selectedRow>-1) {
                    int index = 0;            
                    String selectedloop = convertObject2String(ViewTableModel.getValueAt(selectedRow,1));
                    for (int i=0;i<AvailableLoops.length;i++)
                        if (selectedloop.compareTo(AvailableLoops[i]) == 0)
                            index = i;      
                    combo.removeAllItems();
                    // Now check if corresponding AvailableLoop is open- or close-loop data
                    String ExistingItem = (String) ViewTableModel.getValueAt(selectedRow,2);
                    // Open-loop rows keep their plot type unless it is Closed-Loop Bode, which is
                    // reset to None; closed-loop rows keep only Closed-Loop Bode and anything else
                    // is reset to None. Example: moving a row showing Root Locus to a closed loop
                    // leaves it showing None.
                    if (isOpenLoop[index]) { // open-loop
                        for (int i=0;i<FeedbackPlotType.length;i++)
                            combo.addItem(FeedbackPlotType[i]);
                        if (ExistingItem.compareTo(FeedforwardPlotType[1]) ==0) 
                            ViewTableModel.setValueAt(FeedbackPlotType[0],selectedRow,2);
                    } else {  // closed-loop
                        for (int i=0;i<FeedforwardPlotType.length;i++)
                            combo.addItem(FeedforwardPlotType[i]);    
                        if (ExistingItem.compareTo(FeedforwardPlotType[1]) !=0) 
                            ViewTableModel.setValueAt(FeedbackPlotType[0],selectedRow,2);
                    }
                    ViewTableModel.setValueAt(selectedloop,selectedRow,1);
                }
                // Clearing the field lets the next refresh call build a new task.
                runnable = null;
            }        
         };
      }
      SwingUtilities.invokeLater(runnable);                                        
    }
       
    private void refreshAvailableLoopColumn() {
        final AvailableLoopComboBox comboeditor = ((AvailableLoopEditor)
            (ViewTable.getColumnModel().getColumn(1).getCellEditor())).combo;
       if(runnable == null){
         runnable = new Runnable(){
            public void run(){
                int selectedRow = ViewTable.getSelectedRow();
                if (selectedRow >=0) {
                    // The row's loop value is captured from the model before the combo is refilled
                    // and written back afterwards, because refilling changes the combo's selection
                    // and the combo's action listener commits edits to the model.
                    Object ExistingItem = null;
                    if (selectedRow>=0) 
                        ExistingItem = ViewTableModel.getValueAt(selectedRow,1);                    
                    comboeditor.removeAllItems();
                    for (int i=0;i<AvailableLoops.length;i++)
                        comboeditor.addItem(AvailableLoops[i]);        
                    if (selectedRow>=0) 
                        ViewTableModel.setValueAt(ExistingItem,selectedRow,1);
                }      
                // runnable is cleared whether or not a row is selected.
                runnable = null;
                }        
         };
      }
      SwingUtilities.invokeLater(runnable);                                        
    }
    
   private String convertObject2String(Object o) {
      String SerializeString = null;
      // A String is returned as is; any other cell value is compared through its toString text.
      if (o.getClass().getName().compareTo("java.lang.String") == 0) {
         SerializeString = (String) o;
         return SerializeString;
      } else {
         return o.toString();
      }
   }   
   
    // Call this routine to refresh the content of the table
    public void setSummaryTableData(Object[][] summarytable, boolean[] isOpenLoop) {                    
        // isOpenLoop is replaced at once on the calling thread, while the enable or disable of the
        // view table is queued on the event thread.
        this.isOpenLoop = isOpenLoop;
        BasicTableModel SummaryTableModel = getSummaryTableModel();
        if (summarytable!=null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run(){
                    ViewTable.setEnabled(true);
                }
            });   
                // Loop names come from column 0 of each summary row, so summary row i,
                // AvailableLoops[i] and isOpenLoop[i] describe the same loop; two summary rows
                // yield two choices in the loop column.
                String[] loops = new String[summarytable.length];
                for (int i=0;i<summarytable.length;i++) 
                     loops[i] = convertObject2String(summarytable[i][0]);
                AvailableLoops = loops;
    
            // The loop column's combo needs refilling only while it is open for editing; otherwise
            // the renderer picks up the new names on its next paint.
            if (ViewTable.getEditingColumn()==1)
                refreshAvailableLoopColumn();
                loopSummaryTablePanel.UpdateTable(summarytable);
        }  else  {      
            SwingUtilities.invokeLater(new Runnable() {
                public void run(){
                    ViewTable.setEnabled(false);
                }
            });           
                // A null summary disables the view table but is still passed on to the summary
                // panel.
                loopSummaryTablePanel.UpdateTable(summarytable);
        }        
    }                         
       
}

/*
 * Shows a table of six design plots (plot label, loop or path, plot type) above a loop summary
 * panel, and converts plot type values between fixed English names and localized labels. The
 * renderers and editors for columns 1 and 2 rebuild their combo box items on every call from the
 * panel's shared AvailableLoops and isOpenLoop arrays. The plot type list for a row depends on its
 * loop: an open loop offers the feedback plot types, any other loop offers only the feedforward
 * ones. Choosing a loop in the editor commits it, refreshes the plot type editor's list, coerces
 * the row's plot type to match, and sets QEDone. Callers push data in through setTableData,
 * setViewTableData and setSummaryTableData, and read it back through getViewTableData. isOpenLoop
 * must stay index-aligned with AvailableLoops.
 */
package com.mathworks.toolbox.control.sisogui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.BasicTableModel;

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
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Every inner renderer and editor reads the outer AvailableLoops, isOpenLoop and plot type arrays
 * on each call, so replacing those arrays takes effect on the next paint or edit without
 * rebuilding the columns.
 */
public class EditorViewTablePanel extends MJPanel
{
    private static final long serialVersionUID = 1L;

    private BasicTableModel ViewTableModel; 
    private MJTable ViewTable;
    /**
     * Preferred pixel widths for the three columns, filled by initColumnSizes.
     */
    private int[] HeaderWidths;
    /**
     * Parallel to AvailableLoops: entry i being true means loop i gets the FeedbackPlotType list,
     * false means the FeedforwardPlotType list.
     */
    private boolean[] isOpenLoop;
    private String[] AvailableLoops;
    private LoopSummaryTablePanel loopSummaryTablePanel;
    /**
     * Set to true whenever a loop is picked in the column 1 editor or new data goes through
     * UpdateTable; it is only set back to false through setQEDone.
     */
    private boolean QEDone=false;

    /**
     * Every label shown in the table comes from this bundle, so the string comparisons in this
     * class are made against localized text.
     */
    private ResourceBundle resources =
             ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.SISOTool", Locale.getDefault());
    private final static String key = "sisoviewtable.";
    private final static String analysiskey = "analysisplot.";
    /**
     * The order matters: getViewTableData and setViewTableData map indexes 0 to 3 to the English
     * names None, Open-Loop Bode, Root Locus and Nichols. Entry 0 is also the None choice for
     * feedforward rows.
     */
    String[] FeedbackPlotType = 
        {
         resources.getString(key+"None"),
         resources.getString(key+"OpenLoopBode"),
         resources.getString(key+"RootLocus"),
         resources.getString(key+"Nichols")
         };
    /**
     * Entry 0 uses the same resource key as FeedbackPlotType[0]. Entry 1 is the only real plot
     * choice for a row whose loop is not open.
     */
    String[] FeedforwardPlotType = 
    {
        resources.getString(key+"None"),
        resources.getString(key+"ClosedLoopBode")
        };
    /**
     * One label per table row. setViewTableData writes them into column 0, and the six entries
     * match the six rows it handles.
     */
    String[] PlotNumber = 
    {
        resources.getString(analysiskey+"Plot1"),
        resources.getString(analysiskey+"Plot2"),
        resources.getString(analysiskey+"Plot3"),
        resources.getString(analysiskey+"Plot4"),
        resources.getString(analysiskey+"Plot5"),
        resources.getString(analysiskey+"Plot6"),
        };

    /**
     * InitialData rows need three columns, and isopen must be index-aligned with LoopList because
     * both are read by the same index.
     */
    public EditorViewTablePanel(final Object[][] InitialData,String[]LoopList, boolean[] isopen){
        isOpenLoop = isopen;
        AvailableLoops = LoopList;
        this.setName("EditorViewTablePanel");
        // This BorderLayout is replaced by the GridBagLayout set further down, before any child
        // component is added.
        this.setLayout(new BorderLayout(5,10));
        // data table
        final String[] columnNames =  {
                  resources.getString(key+"Plot"),
                  resources.getString(key+"FeedbackLoopFeedfowardPath"),
                  resources.getString(key+"PlotType")
            };
        {    
            this.ViewTableModel = new BasicTableModel(InitialData,columnNames);
            //editable  column
            Boolean[] EditableColumn = { 
                    Boolean.FALSE,
                    Boolean.TRUE,
                    Boolean.TRUE};
            // Column 0 (plot label) is read-only; the loop and plot type columns can be edited.
            this.ViewTableModel.Editablecolumns = EditableColumn; // lock out non editable columns
            this.ViewTable = new MJTable(this.ViewTableModel);
            this.ViewTable.getTableHeader().setReorderingAllowed(false);
            this.ViewTable.setName("EditorViewTable");
            this.ViewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.ViewTable.setColumnSelectionAllowed(false);
            this.ViewTable.setCellSelectionEnabled(true);
            // Must run after the table exists, because it sets widths through the table's column
            // model.
            this.initColumnSizes();
            // center the text in the plot number column
            this.ViewTable.getColumnModel().getColumn(0).setCellRenderer(new CenterTextRenderer());
            // AvailableLoop renderer for the  second column
            {
                final TableColumn tb1 = this.ViewTable.getColumnModel().getColumn(1);
                final AvailableLoopRenderer SecondColumnRenderer = new AvailableLoopRenderer(AvailableLoops);
                final AvailableLoopEditor   SecondColumnEditor = new AvailableLoopEditor(AvailableLoops);
                tb1.setCellRenderer(SecondColumnRenderer);
                tb1.setCellEditor(SecondColumnEditor);
            }
            // Plot type renderer and editor for the   column
            {
                final TableColumn tb2 = this.ViewTable.getColumnModel().getColumn(2);
                PlotTypeRenderer PlotTypeRenderer = new PlotTypeRenderer(FeedbackPlotType);
                PlotTypeEditor PlotTypeEditor0 = new PlotTypeEditor(FeedbackPlotType);
                tb2.setCellRenderer(PlotTypeRenderer);
                tb2.setCellEditor(PlotTypeEditor0);
            }

            // The row height is taken from the column 1 renderer, a combo box, so the combo boxes
            // fit in the rows. The cast holds only because that renderer was installed just above.
            final Dimension CompDim = ((JComponent) this.ViewTable.getColumnModel().getColumn(1).
                    getCellRenderer()).getPreferredSize();
            ViewTable.setRowHeight(CompDim.height);
        }
        final GridBagLayout gb = new GridBagLayout();
        final GridBagConstraints gbc0 = new GridBagConstraints();


        this.setLayout(gb);
        gbc0.anchor = GridBagConstraints.NORTHWEST;
        gbc0.fill = GridBagConstraints.BOTH;
        // REMAINDER places each added component on its own grid row, so the scroll pane sits above
        // the summary panel. Both have weighty 1, so they share extra height equally.
        gbc0.gridwidth = GridBagConstraints.REMAINDER;
        // add view table panel
        final MJScrollPane scrollpane = new MJScrollPane(ViewTable);
        gbc0.insets = new Insets(0,5,5,5);
        gbc0.weightx = 1D;
        gbc0.weighty = 1D;
        this.add(scrollpane,gbc0);

        this.loopSummaryTablePanel = new LoopSummaryTablePanel();
        gbc0.weighty = 1D;
        this.add(this.loopSummaryTablePanel,gbc0);
    }

    private class AvailableLoopRenderer extends MJComboBox implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public AvailableLoopRenderer(final String[] items)
        {
            super(items);
        }
        /**
         * The item list is rebuilt on every paint from the current AvailableLoops, so a new loop
         * list shows up without replacing this renderer. The cell value is turned into a string
         * before it is selected, so it must not be null.
         */
        public Component getTableCellRendererComponent(final JTable table,
                final Object value,
                boolean isSelected, boolean hasFocus,
                final int row, final int column)
        {
            this.removeAllItems();
            for (int i=0; i < EditorViewTablePanel.this.AvailableLoops.length; i++)
                this.addItem(EditorViewTablePanel.this.AvailableLoops[i]);
            this.setSelectedItem(EditorViewTablePanel.this.convertObject2String(value));
            return this;
        }
    }
    /* END CLASS*/

    /*  START PRIVATE CLASS */
    private class AvailableLoopEditor extends AbstractCellEditor implements TableCellEditor
    {   private static final long serialVersionUID = 1L;

    /**
     * One combo box is reused as the editor component for every row of column 1.
     */
    AvailableLoopComboBox combo;
    public AvailableLoopEditor(final String[] items)
    {
        // The combo box keeps a reference to this editor so its action listener can stop editing.
        this.combo = new AvailableLoopComboBox(this);
        this.combo.setName("AvailableLoopComboBox");
    }
    public Object getCellEditorValue()
    {
        // After stopCellEditing, the table stores this selected loop name in column 1 of the
        // edited row.
        return this.combo.getSelectedItem();
    }
    public Component getTableCellEditorComponent(final JTable table,
            final Object value,
            boolean isSelected,
            final int row,
            final int column)
    {
        // update the combo box in the editor
        this.combo.removeAllItems();
        // The list is refilled before the value is selected, so a loop list replaced since the
        // last edit is reflected.
        for (int i=0; i < EditorViewTablePanel.this.AvailableLoops.length; i++)
            this.combo.addItem(EditorViewTablePanel.this.AvailableLoops[i]);
        final String I_value = EditorViewTablePanel.this.convertObject2String(value);
        this.combo.setSelectedItem(I_value);
        return this.combo;
    }
    } // END TABLE EDITOR COMBO
    /* END CLASS*/
    /* START PRIVATE CLASS */
    private class AvailableLoopComboBox extends MJComboBox
    {
        private static final long serialVersionUID = 1L;
        AvailableLoopEditor tableEditor;
        public AvailableLoopComboBox(AvailableLoopEditor tableEditor)
        {
            super();
            this.tableEditor = tableEditor;

            // The order is required. Stopping the edit first writes the chosen loop into column 1,
            // and refreshPlotTypeColumn then reads that column to decide which plot types apply.
            this.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent ae)
                {
                    AvailableLoopComboBox.this.tableEditor.stopCellEditing();
                    refreshPlotTypeColumn();
                    setQEDone(true);
                }
            });
        }
    } //END PrivateClass
    /* END CLASS*/

    /*  START PRIVATE CLASS */
    private class PlotTypeRenderer extends MJComboBox implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public PlotTypeRenderer(final String[] str)
        {
            super(str);
        }
        /**
         * Looks up the row's loop in AvailableLoops; the last match wins, and index stays 0 when
         * nothing matches. Example: with loops {"L1","L2"}, isOpenLoop {true,false} and a row on
         * "L2", index becomes 1, so the list shows only None and the closed-loop label.
         */
        public Component getTableCellRendererComponent(final JTable table,
                final Object value,
                final boolean isSelected,
                final boolean hasFocus,
                final int row,
                final int column)
        {
         // add items to combo box based on availableloops column selection
            int index = 0;
            final String LoopName = EditorViewTablePanel.this.convertObject2String(
                    ViewTableModel.getValueAt(row, 1));
             for (int i=0;i<EditorViewTablePanel.this.AvailableLoops.length;i++)
             {
                 if(LoopName.compareTo(EditorViewTablePanel.this.AvailableLoops[i])==0)
                     index=i;
             }
            // choose the dropdown list for open loop or feedforward loop
            this.removeAllItems();
            if (EditorViewTablePanel.this.isOpenLoop[index])
            {
                for (int i=0; i < EditorViewTablePanel.this.FeedbackPlotType.length; i++)
                   {
                    this.addItem(EditorViewTablePanel.this.FeedbackPlotType[i]);
                   }
            }
            else
            {
                for (int i=0; i < EditorViewTablePanel.this.FeedforwardPlotType.length; i++)
                    this.addItem(EditorViewTablePanel.this.FeedforwardPlotType[i]);
            }
            // Column 2 values must be strings, or this cast fails.
            this.setSelectedItem((String) value);
            return this;

        }
    } // END PrivateClass
    /* END CLASS*/

    /* START PRIVATE CLASS  Editor*/

    private class PlotTypeEditor extends AbstractCellEditor implements TableCellEditor
    {
        private static final long serialVersionUID = 1L;

        PlotTypeComboBox combo;
        public PlotTypeEditor(final String[] items)
        {
            this.combo = new PlotTypeComboBox(this);
            this.combo.setName("PlotTypeComboBox");
        }
        public Object getCellEditorValue()
        {
            return this.combo.getSelectedItem();
        }
        /**
         * Uses the same loop lookup and list choice as PlotTypeRenderer, so the editor offers
         * exactly the items the renderer shows for that row.
         */
        public Component getTableCellEditorComponent(final JTable table,
                final Object value,
                final boolean isSelected,
                final int row, final int column)
        {
            int index = 0;
            final String LoopName = EditorViewTablePanel.this.convertObject2String(ViewTableModel.getValueAt(row, 1));
             for (int i=0;i<EditorViewTablePanel.this.AvailableLoops.length;i++)
             {
                 if(LoopName.compareTo(EditorViewTablePanel.this.AvailableLoops[i])==0)
                     index=i;
             }

            // choose the dropdown list for open loop or feedforward loop
            this.combo.removeAllItems();
            if (EditorViewTablePanel.this.isOpenLoop[index])
            {
                for (int i=0; i < EditorViewTablePanel.this.FeedbackPlotType.length; i++)
                   {
                    this.combo.addItem(EditorViewTablePanel.this.FeedbackPlotType[i]);
                   }
            }
            else
            {
                for (int i=0; i < EditorViewTablePanel.this.FeedforwardPlotType.length; i++)
                    this.combo.addItem(EditorViewTablePanel.this.FeedforwardPlotType[i]);
            }
            final String I_value = (String) value;
            this.combo.setSelectedItem(I_value);
            return this.combo;
        }
    } // END TABLE EDITOR COMBO
    /* END CLASS*/

    /* START INNER CLASS  ComboBox*/

    public class PlotTypeComboBox extends MJComboBox
    {
      private static final long serialVersionUID = 1L;
      PlotTypeEditor tableEditor;
      public PlotTypeComboBox(final PlotTypeEditor tableEditor)
      {
        super();
        this.tableEditor = tableEditor;

        this.addActionListener(new ActionListener()
          {
               public void actionPerformed(ActionEvent ae)
               {
                 // Commits the chosen plot type to column 2 as soon as the selection changes.
                 PlotTypeComboBox.this.tableEditor.stopCellEditing();
               }
           });
   }
 }  // END InnerClass
 /* END CLASS*/

 /* START INNER CLASS  TableRenderer*/
    // renderer that centers the cell text
   public class CenterTextRenderer extends DefaultTableCellRenderer implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * The alignment is set before the superclass call, which fills in the text and colors on
         * this same label.
         */
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus,
                final int row, final int column)
          {
            this.setHorizontalAlignment(SwingConstants.CENTER);
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
          return this;
          }
    } // end of inner class

    /* END INNER CLASS*/


    // setting size for column
    private void initColumnSizes()
    {
        String[] headers = null;
        // Column 1 gets the most room for loop names. These are preferred widths, and the table's
        // resize mode can still adjust them.
        this.HeaderWidths = new int[] {20, 200, 20};
        for (int i = 0; i < this.HeaderWidths.length; i ++)
        {
            ViewTable.getColumnModel().getColumn(i).setPreferredWidth(this.HeaderWidths[i]);
        }
    }

    /**
     * Installs the caller's array as the model data without copying it. If an editor is open on
     * column 1 or 2, its combo list is rebuilt so it matches the new data.
     */
    private void UpdateTable(final Object[][] newdata,String[] LoopList)
    {
        this.AvailableLoops = LoopList;
        this.ViewTableModel.data = newdata;
        this.ViewTableModel.fireTableDataChanged();
        if(this.ViewTable.getEditingColumn()==1)
            refreshAvailableLoopColumn();
        else if (this.ViewTable.getEditingColumn()==2)
            refreshPlotTypeColumn();
        setQEDone(true);
    }
    public void setQEDone(boolean qe)
    {
        this.QEDone=qe;
    }
    public boolean isQEDone()
    {
        return this.QEDone;
    }
    public void addDesignPlotButton()
    {
        this.loopSummaryTablePanel.addDesignPlotButton();
    }

    public MJButton getDesignPlotButton()
    {
        return this.loopSummaryTablePanel.getDesignPlotButton();
    }

    public void setisOpenLoop(boolean[] isOpenLoop)
    {
        this.isOpenLoop= isOpenLoop;
    }
    public void setAvailableLoops(String[] LoopList)
    {
        this.AvailableLoops = LoopList;
    }
    public String[] getAvailableLoops()
    {
        return this.AvailableLoops;
    }
    public BasicTableModel getViewTableModel()
    {
        return this.ViewTableModel;
    }
    public MJTable getViewTable()
    {
        return this.ViewTable;
    }
    /**
     * Makes a shallow copy of the first six rows and three columns, then maps localized plot type
     * labels back to fixed English names so callers get locale-independent values. A label that
     * matches none of them is left unchanged. The model must hold at least six rows.
     */
    public Object[][] getViewTableData()
    {
        final int NUM_ROWS = 6;
        final int NUM_COLUMNS = 3;
        Object [][] newdata = new Object[NUM_ROWS][NUM_COLUMNS];
        final Object [][] data = this.ViewTableModel.data;
        for(int i=0;i<NUM_ROWS;i++)
        {
            for(int j=0;j<NUM_COLUMNS;j++)
                newdata[i][j] = data[i][j];
        }

        for(int i=0;i<NUM_ROWS;i++)
        {
            final String PlotType = convertObject2String(newdata[i][2]);
            // FeedforwardPlotType[0] is the same label as FeedbackPlotType[0], so this first test
            // also covers feedforward rows set to None.
            if(PlotType.compareTo(FeedbackPlotType[0])==0)
                newdata[i][2] = "None";
            else if(PlotType.compareTo(FeedbackPlotType[1])==0)
                newdata[i][2] = "Open-Loop Bode";
            else if(PlotType.compareTo(FeedbackPlotType[2])==0)
                newdata[i][2] = "Root Locus";
            else if(PlotType.compareTo(FeedbackPlotType[3])==0)
                newdata[i][2] = "Nichols";
            else if(PlotType.compareTo(FeedforwardPlotType[1])==0)
                newdata[i][2] = "Closed-Loop Bode";
        }
        return newdata;
    }
    public BasicTableModel getSummaryTableModel() {
        return this.loopSummaryTablePanel.getTableModel();
    }
    public MJTable getSummaryTable() {
        return this.loopSummaryTablePanel.getTable();
    }
    public MJButton getSelectNewLoopButton() {
        return this.loopSummaryTablePanel.getSelectNewLoopButton();
    }

//  refresh the feedback plot type list associated with the editor component
    private void refreshPlotTypeColumn()
    {
        final TableColumn plotTypeColumn = this.ViewTable.getColumnModel().getColumn(2);
        // The cast relies on the PlotTypeEditor installed on column 2 by the constructor.
        final PlotTypeComboBox PlotTypeCombo = ((PlotTypeEditor) plotTypeColumn.getCellEditor()).combo;

        // Works on the selected row rather than the editing row. With no selection (-1) the method
        // does nothing.
        final int row = this.ViewTable.getSelectedRow();
        // get the selected row of the available loop column
        Object object = null;
         if (row > -1)
         {
            int index = 0;
            // As in the renderer, the loop index falls back to 0 when the name is not in
            // AvailableLoops.
            final String LoopName = convertObject2String(this.ViewTableModel.getValueAt(row, 1));
            for (int i=0;i<this.AvailableLoops.length;i++)
            {
                if(LoopName.compareTo(this.AvailableLoops[i])==0)
                    index=i;
            }
            //update the dropdowm list for plot type based on selection
            PlotTypeCombo.removeAllItems();
            object = this.ViewTableModel.getValueAt(row, 2);
            final String option = (String) object;
            // Brings the stored plot type in line with the new list. For an open loop, only the
            // closed-loop label is reset to None. For any other loop, everything except the
            // closed-loop label becomes None. Example: switching a Root Locus row to a feedforward
            // path stores None.
            if (this.isOpenLoop[index])
            {
                 for(int i=0; i<this.FeedbackPlotType.length;i++)
                     PlotTypeCombo.addItem(this.FeedbackPlotType[i]);
                 //force table plot option from feedforward to none
                 if(option.compareTo(FeedforwardPlotType[1])==0)
                     this.ViewTableModel.setValueAt(FeedbackPlotType[0],row,2);
             }
             else
             {
                 for(int i=0; i<this.FeedforwardPlotType.length;i++)
                    PlotTypeCombo.addItem(this.FeedforwardPlotType[i]);
                 //force to plot none
                 if(option.compareTo(FeedforwardPlotType[1])!=0)
                     this.ViewTableModel.setValueAt(FeedbackPlotType[0],row,2);
             }
              // reset the updated value to available loop column(1)
             this.ViewTableModel.setValueAt(LoopName,row,1);
        }
    }
    // refresh the available loop list associated with the editor component
    private void refreshAvailableLoopColumn()
    {
        final TableColumn availableLoopColumn = this.ViewTable.getColumnModel().getColumn(1);
        final AvailableLoopComboBox availableLoopCombo = ((AvailableLoopEditor)
                availableLoopColumn.getCellEditor()).combo;
        // Column 1's list is rebuilt only when a row is selected.
        final int row = ViewTable. getSelectedRow();
        if (row >= 0)
        {
            Object object = null;
            if (row >= 0)
                object = this.ViewTableModel.getValueAt(row, 1);
            // update the availableloop column(1)
            availableLoopCombo.removeAllItems();
            for (int i=0; i<this.AvailableLoops.length;i++)
                availableLoopCombo.addItem(this.AvailableLoops[i]);
             // reset the updated value to available loop column(1)
            if(row >= 0)
                this.ViewTableModel.setValueAt(object,row,1);
        }
    }
    /**
     * Returns a String as it is and calls toString on anything else. The argument must be
     * non-null, because getClass is called on it, and the initial "None" is always overwritten.
     */
    private String convertObject2String(final Object object)
    {
        String str="None";
        if(object.getClass().getName().compareTo("java.lang.String")==0)
            str = (String)object;
        else
            str = object.toString();
        return str;
    }

    /**
     * The view data is applied first. setSummaryTableData then replaces AvailableLoops with the
     * names taken from data3, overriding the data2 list.
     */
    public void setTableData(final Object[][] data1, final String[] data2,
            final Object[][] data3, final boolean[] openloop)
    {
        this.setViewTableData(data1, data2);
        this.setSummaryTableData(data3, openloop);
    }
    /**
     * Changes data1 in place and expects at least six rows. English plot type names become
     * localized labels, other strings stay as they are, and column 0 is overwritten with the row's
     * plot label.
     */
    public void setViewTableData(final Object[][] data1, final String[] data2)
    {
        // convert the data to feedback plot type explicitly
        for(int i=0;i<6;i++){
            final String option = convertObject2String(data1[i][2]);
            if(option.compareTo("None")==0)
                data1[i][2] = this.FeedbackPlotType[0];
            else if(option.compareTo("Open-Loop Bode")==0)
                data1[i][2] = this.FeedbackPlotType[1];
            else if(option.compareTo("Root Locus")==0)
                data1[i][2] = this.FeedbackPlotType[2];
            else if(option.compareTo("Nichols")==0)
                data1[i][2] = this.FeedbackPlotType[3];
            else if(option.compareTo("Closed-Loop Bode")==0)
                data1[i][2] = this.FeedforwardPlotType[1];
            // set plot numbers
            data1[i][0] = this.PlotNumber[i];
        }
        this.UpdateTable(data1, data2);
    }
    /**
     * isOpenLoop is replaced even when data3 is null. Only the AvailableLoops assignment is inside
     * the for loop; the editing check and the summary update each run once after it.
     */
    public void setSummaryTableData(final Object[][] data3, final boolean[] openloop)
    {
        //convert the data3 to availableloops
        this.isOpenLoop = openloop;
        // A non-null data3 enables the view table and rebuilds AvailableLoops from the first
        // column of each summary row.
        if(data3!=null){
            ViewTable.setEnabled(true);
            this.AvailableLoops = new String[data3.length];
            for(int i=0;i<data3.length;i++)
                this.AvailableLoops[i] = convertObject2String(data3[i][0]);
                //then update for available loop column with avaliable info if it is applicable.
                if(this.ViewTable.getEditingColumn()==1)
                    refreshAvailableLoopColumn();
                this.loopSummaryTablePanel.UpdateTable(data3);
        }
        else // disable the table when the available loops are not present
        {
        // Without summary rows the view table is disabled, and the null data is still passed to
        // the summary panel.
        this.ViewTable.setEnabled(false);
        this.loopSummaryTablePanel.UpdateTable(data3);
        }
    }
}

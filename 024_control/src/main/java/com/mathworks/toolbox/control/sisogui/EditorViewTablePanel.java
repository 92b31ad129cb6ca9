/*
 * Shows six view rows, each pairing a plot number with a loop and a plot type, above a
 * LoopSummaryTablePanel that lists the loops. The loop and plot-type cells render and edit through
 * combo boxes that are refilled for each row. The loop combo comes from AvailableLoops, and the
 * plot-type combo comes from the feedback or feedforward choices, chosen by isOpenLoop at the
 * row's loop index. Data enters through setViewTableData or UpdateTable, which map tokens to
 * localized names and apply the rows on the event thread. It leaves through getViewTableData,
 * which maps the names back to tokens.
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
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EditorViewTablePanel extends MJPanel
{
	
         /**
          * Shared task queued on the event thread. While it is non-null, further refresh calls post
          * the same instance again instead of building a new one; UpdateTable always queues a new
          * task with its own arguments and leaves this field alone. Each refresh run clears it at
          * the end.
          */
         private Runnable runnable;
         /**
          * Model holding the six-by-three view rows; UpdateTable replaces its data array as a
          * whole, and getViewTableData reads that array directly.
          */
         private BasicTableModel ViewTableModel;
         private MJTable ViewTable;
         /**
          * Preferred widths for the three columns, filled by initColumnSizes.
          */
         private int [] HeaderWidths;
         /**
          * Parallel to AvailableLoops: entry i tells whether loop i is an open-loop path, which
          * picks FeedbackPlotType over FeedforwardPlotType for its rows. Lookups index this array
          * with a position found in AvailableLoops, so it must be at least as long as that array.
          */
         private boolean[] isOpenLoop;
         /**
          * Loop names offered in column 1, and the table used to find a row's loop index; a name
          * not found here maps to index 0.
          */
         private String[] AvailableLoops;
		 /**
		  * Lower table of loops; this panel passes its model, table and buttons out through
		  * getters.
		  */
		 private LoopSummaryTablePanel loopSummaryTablePanel;
		
		 /**
		  * Labels come from this bundle for the default locale; a missing key makes getString
		  * throw MissingResourceException while the fields initialize.
		  */
		 private ResourceBundle resources = 
			ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.SISOTool", 
									Locale.getDefault());
		
		 private ExplorerUtilities utils = ExplorerUtilities.getInstance();
		 
		 // This constant must match the corresponding value in the resource file.
		 private static final String key = "sisoviewtable."; 
		 /**
		  * Prefix for the row labels in PlotNumber.
		  */
		 private static final String analysiskey = "analysisplot.";
		 
		 /**
		  * Plot types offered for open-loop rows; getViewTableData and setViewTableData depend on
		  * this index order to map each entry to and from tokens such as "Root Locus".
		  */
		 String[] FeedbackPlotType = {resources.getString(key+"None"), 
									  resources.getString(key+"OpenLoopBode"),
			                          resources.getString(key+"RootLocus"),
			                          resources.getString(key+"Nichols")};
		 
		 /**
		  * Types offered for all other rows. Entry 0 reads the same resource key as
		  * FeedbackPlotType[0], so "None" is one and the same string in both lists.
		  */
		 String[] FeedforwardPlotType = {resources.getString(key+"None"), 
			                             resources.getString(key+"ClosedLoopBode")};
		 
		 /**
		  * Labels for the first column; setViewTableData writes entry i into row i, which ties the
		  * table to exactly six rows.
		  */
		 String[] PlotNumber = {resources.getString(analysiskey+"Plot1"), 
                 				resources.getString(analysiskey+"Plot2"),
                 				resources.getString(analysiskey+"Plot3"),
                 				resources.getString(analysiskey+"Plot4"),
                 				resources.getString(analysiskey+"Plot5"),
                                resources.getString(analysiskey+"Plot6")};
	
	        /**
	         * data gives the initial rows; AvailableLoops and isOpenloop are kept by reference and
	         * must stay index-matched.
	         */
	        public EditorViewTablePanel(Object[][] data, 
	        		                    String[] AvailableLoops, 
                                        boolean[] isOpenloop) {
	        	
		        //state variables specify which types of views are available
		        this.isOpenLoop = isOpenloop;
		        this.AvailableLoops = AvailableLoops;

		        //create the table panel
    	        setLayout(new BorderLayout(5, 10));
	    	
    	        String[] columnNames = {resources.getString(key+"Plot"), 
	                resources.getString(key+"FeedbackLoopFeedfowardPath"),
	                resources.getString(key+"PlotType")};
	  
    	        ViewTableModel = new BasicTableModel(data, columnNames);

    	        // Only the loop and plot-type columns can be edited; plot numbers stay fixed.
    	        Boolean[] editable = {Boolean.FALSE, Boolean.TRUE, Boolean.TRUE};
    	        ViewTableModel.Editablecolumns = editable;
	   
    	        // Create the table
    	        ViewTable = new MJTable(ViewTableModel);
    	        // Column order must not change, because renderers, editors and the data mapping
    	        // address columns by the indexes 0, 1 and 2.
    	        ViewTable.getTableHeader().setReorderingAllowed(false);
    	        ViewTable.setName("EditorViewTable");
    	        // One row at a time; the refresh tasks act on getSelectedRow, taken to be the row
    	        // under edit.
    	        ViewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	        ViewTable.setColumnSelectionAllowed(false);
    	        ViewTable.setCellSelectionEnabled(true);

    	        //Set the column sizes
    	        initColumnSizes();
 
    	        TableColumn column = null;

    	        // Set up column 0 - Plot Number
    	        column = ViewTable.getColumnModel().getColumn(0);
	        
    	        //no editor required
    	        column.setCellRenderer(new CenterTextRenderer());
	     
    	        // Set up column 1 - FeedbackLoop feedforward path
    	        column = ViewTable.getColumnModel().getColumn(1);
	        
    	        // The renderer and editor get the loop list, but they refill from the
    	        // AvailableLoops field on every call, so a later replacement of that field shows
    	        // without new renderers.
    	        AvailableLoopRenderer renderer1 =
	            new AvailableLoopRenderer(AvailableLoops);

	        column.setCellRenderer(renderer1);
	        column.setCellEditor(new AvailableLoopEditor(AvailableLoops));
	                
	        // Set up column 2 - Plot type 
	        column = ViewTable.getColumnModel().getColumn(2);
  
	        // The feedback list only seeds the combo; each render and each edit refills it for the
	        // row's loop kind.
	        PlotTypeRenderer renderer2 = 
	        	new PlotTypeRenderer(FeedbackPlotType);
   	        column.setCellRenderer(renderer2);
	        column.setCellEditor(new PlotTypeEditor(FeedbackPlotType));
	        
	        // Calculate image size for correct row height
	        Dimension componentSize = renderer1.getPreferredSize();
	        // Row height follows the combo's preferred height so the rendered combo boxes are not
	        // clipped.
	        ViewTable.setRowHeight(componentSize.height);
	        
	        // Layout the controls

	        GridBagLayout layout = new GridBagLayout();
	        GridBagConstraints c = new GridBagConstraints();        
	        setLayout(layout);
	        c.anchor = GridBagConstraints.NORTHWEST;
	        c.fill = GridBagConstraints.BOTH;
         
	        // REMAINDER ends the row after each add, so the scroll pane and the summary panel
	        // stack in a single column.
	        c.gridwidth = GridBagConstraints.REMAINDER; //end row
    	    
	        MJScrollPane jscrollpane = new MJScrollPane(ViewTable);
	        c.insets = new Insets(0, 5, 5, 5);
	        c.weightx =  1.0;
	        c.weighty = 1.0;
	        add(jscrollpane, c);
	        
	        loopSummaryTablePanel = new LoopSummaryTablePanel();
	        // Equal weighty on both children splits spare height evenly between the view table and
	        // the summary panel.
	        c.weighty = 1.0;
	        add(loopSummaryTablePanel,c);
        }
	    
	        /**
	         * Draws column 1 cells as a combo box showing the cell's loop among all current loops.
	         */
	        private class AvailableLoopRenderer extends MJComboBox implements TableCellRenderer {

        	 	public AvailableLoopRenderer(String[] items) {
        	 		super(items);                  
        	 	}

        	 	/** 
        	 	 *  Implements the one public method of the TableCellRenderer interface,
             	 *  getTableCellRendererComponent(). 
        	 	 */
         	
        	 	public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {

        	 		// Items are rebuilt on each paint so the list matches AvailableLoops at that
        	 		// moment; value must be non-null because convertObject2String calls getClass
        	 		// on it.
        	 		this.removeAllItems();

  	        	// Add available loops to combo box
        	 		for (int i = 0; i < AvailableLoops.length; i++) {
        	 			this.addItem(AvailableLoops[i]);
        	 		}
        	 		this.setSelectedItem(convertObject2String(value));
        	 		return this;
        	 	}
        }
	        
	        /**
	         * Edits column 1 with one shared AvailableLoopComboBox; the items argument goes
	         * unused, because the list is read from AvailableLoops at each edit.
	         */
	        private class AvailableLoopEditor extends AbstractCellEditor
	         implements TableCellEditor {
        	 		
        	 	AvailableLoopComboBox combo;	
         	
        		public AvailableLoopEditor(String[] items) {   
           			combo = new AvailableLoopComboBox(this);
           			combo.setName("AvailableLoopComboBox");
           	 	}

           	 	/**
           	 	 * The table writes this selection into the model when editing stops.
           	 	 */
           	 	public Object getCellEditorValue() {
                     return combo.getSelectedItem();
           	 	}

           		public Component getTableCellEditorComponent(JTable table,
                                                      Object value,
                                                      boolean isSelected,
                                                      int row, int column) {        
           			// Refilled each time editing starts, then preselected to the cell's stored
           			// loop so the edit begins from the current value.
           			combo.removeAllItems();
           			       
           	      // Add available loops to combo box
           			for (int i = 0; i < AvailableLoops.length; i++) {
           				combo.addItem(AvailableLoops[i]);
           			}
        	 		
           			String strValue = convertObject2String(value);           			
           			combo.setSelectedItem(strValue);
           			return combo;
           		}
	        }
    
	        /**
	         * Combo that ends the edit as soon as a loop is chosen.
	         */
	        public class AvailableLoopComboBox extends MJComboBox {

        		AvailableLoopEditor tableEditor;

        		public AvailableLoopComboBox(AvailableLoopEditor tableEditor) {
        			this.tableEditor = tableEditor;
        			addActionListener(new ActionListener() {
        					public void actionPerformed(ActionEvent e) {
        						// Stopping first commits the new loop name to the model; the
        						// queued plot-type refresh then reads that committed name from
        						// column 1, so the order matters.
        						AvailableLoopComboBox.this.tableEditor.stopCellEditing();
        						refreshPlotTypeColumn();
        					}
        				});
        			}
        }
	      
	        /**
	         * Draws column 2 as a combo whose choices depend on the loop in column 1 of the same
	         * row.
	         */
	        private class PlotTypeRenderer extends MJComboBox implements TableCellRenderer {

        	    public PlotTypeRenderer (String[] items) {
        	 		super(items);                  
        	 	}

        	 	public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {

        	 		String LoopName = convertObject2String(ViewTableModel.getValueAt(row, 1));
        	 		int index = 0;
        	 		// Linear search where the last match wins and an absent name leaves index 0.
        	 		// Example: with loops {"L1","L2"} and name "L2", index becomes 1, and
        	 		// isOpenLoop[1] picks the list.
        	 		for (int i = 0; i < AvailableLoops.length; i++) {
        	 			if (LoopName.compareTo(AvailableLoops[i]) == 0 ) {
        	 				index = i;
        	 			}
        	 		}

        	 		//if the selected loop is a feedback path, add GUI choices
        	 		this.removeAllItems();

        	 		if (isOpenLoop[index]) {
               			for (int i = 0; i < FeedbackPlotType.length; i++) {
                			this.addItem(FeedbackPlotType[i]);
               			}
        	 		}
               		else {
               			for (int i = 0; i < FeedforwardPlotType.length; i++) {
                			this.addItem(FeedforwardPlotType[i]);
               			}
               		}
        	 		// value is cast to String, so column 2 must hold strings; if the stored type
        	 		// is not among the rebuilt items, the combo keeps showing the first item
        	 		// added.
        	 		this.setSelectedItem((String) value);

        	 		return this;
        	 	}
        	}
	        
	        /**
	         * Edits column 2 with one shared PlotTypeComboBox, refilled per row in the same way as
	         * PlotTypeRenderer.
	         */
	        private class PlotTypeEditor extends AbstractCellEditor implements TableCellEditor {

	        	PlotTypeComboBox combo;
         	
	        	public PlotTypeEditor(String[] items) {
        	 		combo = new PlotTypeComboBox(this);
        	 		combo.setName("PlotTypeComboBox");
        	 	}

        	 	public Object getCellEditorValue() {
        	 		return combo.getSelectedItem();
        	 	}

        	 	public Component getTableCellEditorComponent(JTable table,
	                                                     Object value,
	                                                     boolean isSelected,
	                                                     int row, int column) {
     	 		// index stays 0 when the row's loop is not in AvailableLoops.
     	 		int index = 0; 
     	 		String LoopName = convertObject2String(ViewTableModel.getValueAt(row,1));

         	 	//get the selected loop index
         	 	for (int i = 0; i < AvailableLoops.length; i++) {
         	 		if (LoopName.compareTo(AvailableLoops[i]) == 0 ) {
         	 			index = i;
         	 		}
         	 	}
         	 	        	 	        	 	
         	 	combo.removeAllItems();
         	 	if (isOpenLoop[index]) {
         	 		for (int i = 0; i < FeedbackPlotType.length; i++) {
                		combo.addItem(FeedbackPlotType[i]);
             		}
         	 	}
         	 	else {
         	 		for (int i = 0; i < FeedforwardPlotType.length; i++) {
                		combo.addItem(FeedforwardPlotType[i]);
             		}	
         	 	}
         	 	
         	 	// Same String cast as the renderer: a non-string value in column 2 throws
         	 	// ClassCastException here.
         	 	String strValue = (String) value;
         	 	combo.setSelectedItem(strValue);
         	 	return combo;
         	 }
	        }
    
	        /**
	         * Combo that commits a plot type as soon as it is chosen, without waiting for focus to
	         * leave.
	         */
	        public class PlotTypeComboBox extends MJComboBox {
        
        		PlotTypeEditor tableEditor;

        		public PlotTypeComboBox(PlotTypeEditor tableEditor) {
        			this.tableEditor = tableEditor;
        			addActionListener(new ActionListener() {
        					public void actionPerformed(ActionEvent e) {
        						PlotTypeComboBox.this.tableEditor.stopCellEditing();
        					}
        				});
        		}
        }
    
	        /**
	         * Centers the plot-number text in column 0; alignment is set before delegating so the
	         * shared label is reset on every call.
	         */
	        public class CenterTextRenderer extends DefaultTableCellRenderer 
		        implements TableCellRenderer 
	        {
        	 	public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column)
        	 	{
        	 		setHorizontalAlignment(JLabel.CENTER);
        	 		super.getTableCellRendererComponent(table, value, isSelected,
                                                hasFocus, row, column);
        	 		return this;
        	 	}
        }
    
	        private void initColumnSizes() { 
	    
        		// Preferred widths only, which give the loop column most of the initial width.
        		HeaderWidths = new int[] {20, 200, 20}; 
	        
        		// The count 3 matches the three columns built in the constructor.
        		for (int i = 0; i < 3; i++) {
        			ViewTable.getColumnModel().getColumn(i).setPreferredWidth
        			(HeaderWidths[i]);
        		}      		
	        }
	        
	        /**
	         * Replaces the loop list and the model rows on the event thread, using the final
	         * arguments captured by the task. isOpenLoop is not touched here, so a change of loop
	         * kinds goes through setisOpenLoop or setSummaryTableData.
	         */
	        public void UpdateTable(final Object[][] newdata, final String[] availableloops) {
	                final Runnable update = new Runnable() {
	                    public void run() {
	                                AvailableLoops = availableloops;
	                                ViewTableModel.data = newdata;
	                                ViewTableModel.fireTableDataChanged();
	                                // A cell under edit still shows the old items in its open
	                                // combo, so that column's editor combo is refilled; the refill
	                                // runs in a later event-thread turn.
	                                if (ViewTable.getEditingColumn() == 1) {
	                                    refreshAvailableLoopColumn();
	                                }
	                                else if (ViewTable.getEditingColumn() == 2) {
	                                    refreshPlotTypeColumn();
	                                }
	                            }
	                };
	            SwingUtilities.invokeLater(update);
	        }
	        /**
	         * Delegates to the summary panel, which appends the button to its button row.
	         */
	        public void addDesignPlotButton() {
				loopSummaryTablePanel.addDesignPlotButton();
			}

			public MJButton getDesignPlotButton() {
				return loopSummaryTablePanel.getDesignPlotButton();
			}

			/**
			 * Replaced by reference; renderers and editors read the new array on their next call.
			 */
			public void setisOpenLoop(boolean[] newisOpenLoop) {
				this.isOpenLoop = newisOpenLoop;
			}
			public void setAvailableLoops(String[] newAvailableLoops) {
				this.AvailableLoops = newAvailableLoops;
			}	  
			public String[] getAvailableLoops(){
				return AvailableLoops;
			}

	        public BasicTableModel getViewTableModel() {
		        return ViewTableModel;
	        }
         
	        public MJTable getViewTable() {
		        return ViewTable;
	        }
           
          /**
           * Copies the first six rows and three columns into a new array, so the name replacement
           * below leaves the model untouched; the model must hold at least six rows of three
           * cells.
           */
          public Object[][] getViewTableData() {

        	  // write the data values into output object vector
        	  Object[][] OutputData = new Object[6][3];
          
        	  Object[][] ReturnedData = ViewTableModel.data;
        	  for (int i=0; i<6; i++) {
        		  for (int j=0; j<3; j++){
        			  OutputData[i][j] = ReturnedData[i][j];	
        		  }
        	  }

        	  // replace plot type names with token names
        	  
        	  for (int i=0; i<6; i++) {
        		  String viewtype = convertObject2String(OutputData[i][2]);
        		  // Because FeedforwardPlotType[0] equals FeedbackPlotType[0], this branch covers
        		  // None from both lists.
        		  if (viewtype.compareTo(FeedbackPlotType[0]) == 0) {
        			  OutputData[i][2] = "None";
        		  }
        		  else if (viewtype.compareTo(FeedbackPlotType[1]) == 0) {
        			  OutputData[i][2] = "Open-Loop Bode";
        		  }
        		  else if (viewtype.compareTo(FeedbackPlotType[2]) == 0) {
		              OutputData[i][2] = "Root Locus";
		          } 
        		  else if (viewtype.compareTo(FeedbackPlotType[3]) == 0) {
		              OutputData[i][2] = "Nichols";
		          }
		          else if (viewtype.compareTo(FeedforwardPlotType[1]) == 0) {
		              OutputData[i][2] = "Closed-Loop Bode";
		          }
        	  }        
        	  return OutputData;
        }

    
          /**
           * Reverses getViewTableData and works in place: inputData itself is rewritten and then
           * passed to UpdateTable. The caller's array therefore becomes the model's data on the
           * event thread, and it must have at least six rows of three cells.
           */
          public void setViewTableData(Object[][] inputData, String[] availableloops) {
          
        	  // replace token names with plot type names and set the plot numbers
        	  
        	  for (int i=0; i<6; i++) {
        		  String viewtype = convertObject2String(inputData[i][2]);
        		  if (viewtype.compareTo("None") == 0) {
        			  inputData[i][2] = FeedbackPlotType[0];
        		  }
        		  else if (viewtype.compareTo("Open-Loop Bode") == 0) {
		              inputData[i][2] = FeedbackPlotType[1];
		          } 
		          else if (viewtype.compareTo("Root Locus") == 0) {
		              inputData[i][2] = FeedbackPlotType[2];
		          }
		          else if (viewtype.compareTo("Nichols") == 0) {
		              inputData[i][2] = FeedbackPlotType[3];  
		          }
		          else if (viewtype.compareTo("Closed-Loop Bode") == 0) {
		              inputData[i][2] = FeedforwardPlotType[1];
		          }
        		  // Column 0 is always overwritten from PlotNumber, whatever it held before.
        		  inputData[i][0] = PlotNumber[i];
        	  }
        	  UpdateTable(inputData, availableloops);
    	}

        public BasicTableModel getSummaryTableModel() {
        	return loopSummaryTablePanel.getTableModel();
        }

        public MJTable getSummaryTable() {
        	return loopSummaryTablePanel.getTable();
        }
        
		public MJButton getSelectNewLoopButton() {
			return loopSummaryTablePanel.getSelectNewLoopButton();
		}

        /**
         * Queues an update of the plot-type editor combo for the selected row. If a loop-column
         * task is still pending in runnable, that task is posted again and no plot-type refresh is
         * built.
         */
        private void refreshPlotTypeColumn() {
        	// The cast relies on the constructor having installed a PlotTypeEditor on column 2.
        	final PlotTypeComboBox combo = 
        		((PlotTypeEditor) ViewTable.getColumnModel().getColumn(2).getCellEditor()).combo;
        	if(runnable == null) {
        		runnable = new Runnable() {
        			public void run() {
        				
        				int row = ViewTable.getSelectedRow();
        				
        				// With no selected row nothing changes, but runnable is still cleared at
        				// the end.
        				if (row > -1) {
        					String LoopName = convertObject2String(ViewTableModel.getValueAt(row,1));       
        				
        					int index = 0;
        					for (int i = 0; i < AvailableLoops.length; i++) {
        						if (LoopName.compareTo(AvailableLoops[i]) == 0 ) {
        							index = i;
        						}
        					}
        				
        					combo.removeAllItems();
        					// The cast needs a String in column 2 of the selected row.
        					String PlotType = (String) ViewTableModel.getValueAt(row,2);
        					if (isOpenLoop[index]) {
        						for (int i = 0; i < FeedbackPlotType.length; i++) {
        							combo.addItem(FeedbackPlotType[i]);
        						}
        						// An open-loop row cannot keep the closed-loop Bode type, so that
        						// type drops to None; the other feedback types stay.
        						if (PlotType.compareTo(FeedforwardPlotType[1])==0) {
        							ViewTableModel.setValueAt(FeedbackPlotType[0] ,row ,2);
        						}
        					}
        					else {	        	 		
        						for (int i = 0; i < FeedforwardPlotType.length; i++) {
        							combo.addItem(FeedforwardPlotType[i]);
        						}
        						// Any other row may only show closed-loop Bode or None, and
        						// everything else becomes None. Example: a row set to Root Locus
        						// whose loop changes to a non-open-loop one ends up as None.
        						if (PlotType.compareTo(FeedforwardPlotType[1])!=0) {
        							ViewTableModel.setValueAt(FeedbackPlotType[0],row,2);
        						}
        					}
					
        					// Writes the loop name back in its String form.
        					ViewTableModel.setValueAt(LoopName, row, 1);
        				}
        				runnable = null;
        			}
        		};
        	}
        	SwingUtilities.invokeLater(runnable);		
		}
        
        /**
         * Queues a refill of the loop editor combo from AvailableLoops that keeps the selected
         * row's loop.
         */
        private void refreshAvailableLoopColumn() {
        	final AvailableLoopComboBox comboeditor = 
        		((AvailableLoopEditor) ViewTable.getColumnModel().getColumn(1).getCellEditor()).combo;
        	if(runnable == null) {
        		runnable = new Runnable() {
        			public void run() {
        				int row = ViewTable.getSelectedRow();
        				// With no selected row there is nothing to refresh; runnable is cleared
        				// here because this path skips the clearing at the end.
        				if(row < 0) {
        					runnable = null;
        					return;
        				}
			
        				Object oldSelectedLoop = null;
        				if (row >= 0) {
        					oldSelectedLoop = ViewTableModel.getValueAt(row, 1);
        				}
			
        				// Refilling can change the combo's selection, which fires the
        				// AvailableLoopComboBox listener and can write a different loop into the
        				// row; the saved value is written back afterwards.
        				comboeditor.removeAllItems();
        				for (int i = 0; i < AvailableLoops.length; i++) {
        					comboeditor.addItem(AvailableLoops[i]);
        				}	
			
        				if (row >= 0) {
        					// restore the selection 
        					ViewTableModel.setValueAt(oldSelectedLoop,
        							row,1);
        				}	
	      		
        				runnable = null;
        			}
        		};
        	}
        	SwingUtilities.invokeLater(runnable);
        }
        
        /**
         * Returns a String as it is and uses toString for anything else, so an Integer 3 becomes
         * "3". getClass throws NullPointerException on null, so every value passed here must be
         * non-null.
         */
        private String convertObject2String(Object inputObject) {
        	if (inputObject.getClass().getName().compareTo("java.lang.String") == 0) {
        		return (String)inputObject;
        	}
        	else {
        		return inputObject.toString();
        	}
        	
        }
                
        /**
         * Updates the loop summary and derives the view table's loop list from it, with column 0
         * of each input row becoming one AvailableLoops entry. A null input disables the view
         * table instead.
         */
        public void setSummaryTableData(final Object[][] inputData, boolean[] newisOpenLoop) {
        	// Stored at once on the calling thread, before any queued task runs.
        	isOpenLoop = newisOpenLoop;          
	        getSummaryTableModel();
	        
	        if (inputData != null) {
	        	// Enabling runs on the event thread, while the loop list below is replaced at
	        	// once.
	        	SwingUtilities.invokeLater(new Runnable() {
	        		public void run() {
	        			ViewTable.setEnabled(true);
	        		}
	        	});        	
	        	
	        	
	        	// Example: rows {{"L1", d1}, {"L2", d2}} give the loops {"L1","L2"}; each name
	        	// must be non-null.
	        	String[] loops = new String[inputData.length];
	        	for (int i = 0; i < inputData.length; i++) {
	        		loops[i] = convertObject2String(inputData[i][0]);
	        	}
	        	AvailableLoops = loops;
	        	
	        	// An open loop editor is refilled so its items match the new list.
	        	if(ViewTable.getEditingColumn() == 1) {
	        		refreshAvailableLoopColumn();
	        	}
	        	
	        	loopSummaryTablePanel.UpdateTable(inputData);
	        }
	        else {
	        	// With no loop data the view table is disabled, but its rows stay as they were.
	        	SwingUtilities.invokeLater(new Runnable() {
	        		public void run() {
	        			ViewTable.setEnabled(false);
	        		}
	        	});
	        	loopSummaryTablePanel.UpdateTable(inputData);
	        }
        }
}

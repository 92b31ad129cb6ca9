package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class PredicateTableEditor {

	/** selected row, column, focused row, focused column */
	private int _selectedRow = -1, _selectedCol = -1, _focusRow = -1, _focusCol = -1;
	
	/** copy mode to row or column or cell */
	public final static int COPY_MODE_CELL = 0;
	public final static int COPY_MODE_ROW = 1;
	public final static int COPY_MODE_COLUMN = 2;
	
	/** copy/cut buffer */
	private String[] cpBuffer = null;
	/**
	 * -1 means nothing copied yet; otherwise one of the COPY_MODE values.
	 */
	private int cpMode = -1;
	
	private JLabel titleLabel;
	private JPanel editorPanel, titlePanel;
	private MJTable predTbl, predTblRowHeader;
	private PredicateTableModel predTblMdl, predTblMdl2;
	private PredicateTablePopupMenu popupMenu;
	private TruthTableEditor truthTable;

	/** active state of this table editor */
	private boolean isActive = false;
	
	private MJScrollPane scrollPane;

	private boolean keyListening = false;
	private boolean scrollBarListening = false;
  
	private TableAdjustmentListener scrollBarListener = null;
	private TruthTableCellKeyHandler keyHandler = null;

	private TableColumnModel tcm;
    
	private static ResourceBundle res = ResourceBundle.getBundle(
	       "com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    
	
	public PredicateTableEditor() {
		predTblMdl = new PredicateTableModel();
		predTblMdl2 = new PredicateTableModel();
			
		initializeEditor();
	}

	public PredicateTableEditor(int rows, int cols) {
        predTblMdl = new PredicateTableModel(rows, cols);
        predTblMdl2 = new PredicateTableModel(rows, cols);
        
		initializeEditor();
	}

	public PredicateTableEditor(String[][] data) {
		predTblMdl = new PredicateTableModel(data);
        predTblMdl2 = new PredicateTableModel(data);
		
		initializeEditor();
	}

	private void setTableListeners() {
		setScrollBarListeners();

		predTbl.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// return if table disabled
				if (!predTbl.isEnabled())
					return;

				/* Make this table active */
				truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_PREDICATE);

				stopEditing();

				/*-----------------------------------*/
				/* for left or right mouse clicking  */
				/*-----------------------------------*/
				if (e.getModifiers() == InputEvent.BUTTON1_MASK
						|| e.getModifiers() == InputEvent.BUTTON3_MASK) {
					// unselect row first
					clearSelection();

					// select to the right column
					int column = predTbl.columnAtPoint(e.getPoint());

					// columnAtPoint gives a view index; after the shift, a miss (-1) becomes 0 and
					// is ignored with the other non-decision columns.
					column = transformColumnNumberToTableModel(column);
 
					if (column > 2) {
						columnSelected(column);
						scrollColumnToVisible(column, 0);
					}
				}
			}
		});
        
		// for column resizing, double clicking on predicate table editing area
		editorPanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// return if table disabled
				if (!predTbl.isEnabled())
					return;

				/* Make this table active */
				truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_PREDICATE);
				
				stopEditing();
			}
            
			public void mouseClicked(MouseEvent e) {
				// return if table disabled
				if (!predTbl.isEnabled())
					return;
				
				// A double click switches between the condition table taking the full divider
				// range and the previous divider position.
				if (e.getClickCount() > 1) {
					int currentLocation = truthTable.getDividerLocation();
					int maxLocation = truthTable.getMaximumDividerLocation();
					// if not in the condition table mode, shrink action table
					if (currentLocation < maxLocation) {
						truthTable.setDividerLocationRelative(1.0);
					} else {
						truthTable.resumeLastDividerLocation();
					}
				}
			}
		});
        
		/* Add Mouse listener */
		predTbl.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// return if table disabled
				if (!predTbl.isEnabled())
					return;
				
				/* Make this table active */
				truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_PREDICATE);
				
				/*-------------------------*/
				/* for left mouse clicking */
				/*-------------------------*/
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					// first fetch row and col
					int row = predTbl.rowAtPoint(e.getPoint());
					int column = predTbl.columnAtPoint(e.getPoint());
					
					// isCellEditable takes the view column, while setFocus is given the model
					// column and editCellAt the view column again.
					if (column < 0 || row < 0 || !predTbl.isCellEditable(row, column)) {
						clearSelection();
						clearFocus();
					} else {
						// set focus first
						setFocus(row, transformColumnNumberToTableModel(column));
						
						// trigger editing and pass in the clicked row and column
						predTbl.editCellAt(row, column);
					}
				}
			}
		});
        
		/* Add Mouse listener */
		predTblRowHeader.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				
				/*-----------------------------------*/
				/* for left or right mouse clicking  */
				/*-----------------------------------*/
				if (e.getModifiers() == InputEvent.BUTTON3_MASK
						|| e.getModifiers() == InputEvent.BUTTON1_MASK) {

					// return if table disabled
					if (!predTbl.isEnabled())
						return;
					
					/* Make this table active */
					truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_PREDICATE);

					// unselect row first
					clearSelection();

					// select the right row
					int row = predTblRowHeader.rowAtPoint(e.getPoint());
					
					// Clicking the action row only scrolls to it; it cannot be selected.
					if (row < predTblRowHeader.getRowCount() - 1) {
						rowSelected(row);
                        
						scrollRowToVisible(row, 0);
					} else if (row == predTblRowHeader.getRowCount() - 1) {
						scrollRowToVisible(row, 0);
					}
				}
			}
		});      
	}
    
    //Do lock
	public void setLockTable(){
		/* Lock the first colunm */
	    tcm = predTbl.getColumnModel();	    
	    TableColumn col = tcm.getColumn(0);
	   
	    predTblRowHeader.setPreferredScrollableViewportSize(
        		new Dimension(col.getPreferredWidth(), 0));
	    // Must run only once: every call removes the current first view column. The row header
	    // shares predTblMdl's data but uses predTblMdl2's column model, so it keeps model column
	    // 0.
	    tcm.removeColumn(col);
	    scrollPane.setRowHeaderView(predTblRowHeader);
	    scrollPane.setCorner("UPPER_LEFT_CORNER",predTblRowHeader.getTableHeader());

	    /* Refresh the table */
	    predTbl.revalidate();		    
	}

	private void setTableProperties() {
		// Without this, a model structure change would rebuild the columns and undo the column
		// removed by setLockTable.
		predTbl.setAutoCreateColumnsFromModel(false);
		predTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		predTbl.setAutoResizeMode(MJTable.AUTO_RESIZE_OFF);
         
		predTblRowHeader.setAutoCreateColumnsFromModel(false);
		predTblRowHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		predTblRowHeader.setAutoResizeMode(MJTable.AUTO_RESIZE_OFF);
		predTblRowHeader.getTableHeader().setReorderingAllowed(false);
		
		// Both tables share one row height so header rows stay aligned with data rows.
		predTbl.setRowHeight(55);
		predTblRowHeader.setRowHeight(55);    
		predTbl.setGridColor(predTbl.getTableHeader().getBackground());
		predTbl.getTableHeader().setReorderingAllowed(false);

	}
    
	private void initializeEditor() {

		editorPanel = new JPanel(new BorderLayout());
		titlePanel = new JPanel(new BorderLayout());
        
		// predicate table
		predTbl = new MJTable(predTblMdl) {
			public void processMouseMotionEvent(MouseEvent e) {
				// A left-button drag is consumed before JTable sees it, so dragging never changes
				// the selection.
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
					e.consume();
					return;
				}
				super.processMouseMotionEvent(e);
			}

			// Never reached by focus traversal keys; focus comes only from requestFocus calls.
			public boolean isFocusTraversable() {
				return false;
			}
		};
		predTbl.setName("PredicateTable");
		
        // predicate table row header
		predTblRowHeader = new MJTable(predTblMdl) {
			public void processMouseMotionEvent(MouseEvent e) {
				// Same drag suppression as the predicate table.
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
					e.consume();
					return;
				}
				super.processMouseMotionEvent(e);
			}

			public boolean isFocusTraversable() {
				return false;
			}
		};

		predTbl.setColumnModel(predTblMdl.getColumnModel());
		predTblRowHeader.setColumnModel(predTblMdl2.getColumnModel());
        
		scrollPane = new MJScrollPane(predTbl);
		scrollPane.getViewport().setBackground(predTbl.getBackground());
        scrollPane.setPreferredSize(new Dimension(600,200));
		titleLabel = new JLabel(res.getString("truthTable.ConditionTableTitle")) {
			public boolean isManagingFocus() {
				return true;
			}
		};
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		titleLabel.setFont(new Font("Helvetica",Font.BOLD,13));

		titlePanel.add(titleLabel,BorderLayout.WEST);
		editorPanel.add(titlePanel,BorderLayout.NORTH);
		editorPanel.add(scrollPane,BorderLayout.CENTER);
        
		setTableProperties();
		setTableListeners();
         
		// initialize to lock the first column
		setLockTable();

		// create the pop up menu for this table
		popupMenu = new PredicateTablePopupMenu(this);
	}

	public void repaint() {
		predTbl.repaint();
	}

	public void deleteRowColumnListener() {
		// rowSelected and columnSelected each reset the other index, so at most one branch
		// normally runs.
		if (_selectedCol >= 0)
			deleteColumn(_selectedCol, true);
		if (_selectedRow >= 0)
			deleteRow(_selectedRow, true);
	}
    
	public void upRowListener() {
		if (_selectedRow > 0) {
			moveRow(_selectedRow, _selectedRow - 1, true);
		}
	}

	public void downRowListener() {
		// Count minus 2 keeps the last condition row from being swapped with the action row.
		if (_selectedRow < predTblMdl.getRowCount() - 2) { // except action row
			moveRow(_selectedRow, _selectedRow + 1, true);
		}
	}

	public void moveColumnLeftListener() {
		// Column 3 is the first decision column and cannot move left.
		if (_selectedCol > 3) {
			moveColumn(_selectedCol, _selectedCol - 1, true);
		}
	}

	public void moveColumnRightListener() {
		if (_selectedCol < predTblMdl.getColumnCount() - 1) {
			moveColumn(_selectedCol, _selectedCol + 1, true);
		}
	}

	public void compactionListener() {
		makeCompact(true);
	}
    
	public void addColumnListener() {
		int col = predTblMdl.getColumnCount();
        
		addColumn(col, true);
	}

	public void addRowListener() {
		// add row before action sec
		int row = predTblMdl.getRowCount()-1;
        
		addRow(row, true);
	}

	public void addRow(int row, boolean undoableAdd) {
		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();
        
		// The last row is the action row; a new last condition row goes through addRow() instead
		// of being inserted at the action row's index.
		if (row == predTblMdl.getRowCount() - 1) // attach right before action row
			predTblMdl.addRow();
		else
			predTblMdl.addRow(row);
        
		/* add model dirty listener */
		truthTable.addModelDirtyListener();
        
		// erase selection
		clearSelection();
		clearFocus();
        
		scrollRowToVisible(row, 0, 26);
        
		// update stateflow
		truthTable.updateSfAdd(TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_ROW, row + 1, null);
        
		// undo undoable
		if (undoableAdd) {
			// Undo code 2 is shared by every add and paste, 3 by deletes, 1 by moves, 4 by
			// compaction and 0 by single-cell edits.
			truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_ADD, TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_ROW, row, null);
		}
	}
 
	public void addColumn(int col, boolean undoableAdd) {
		int scrollSteps = 0;

		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();

		if (col == predTblMdl.getColumnCount()) { // append at the end
			predTblMdl.addColumn();
		} else {
			predTblMdl.addColumn(col);
			// Only a column inserted in the middle gets the extra margin; an appended one uses 0.
			scrollSteps = 16;
		}

		/* add model dirty listener */
		truthTable.addModelDirtyListener();

		// erase selection
		clearSelection();
		clearFocus();

		scrollColumnToVisible(col, 0, scrollSteps);
        
		// update stateflow
		truthTable.updateSfAdd(TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_COLUMN, col, null);
        
		// undo undoable
		if (undoableAdd) {
			truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_ADD, TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_COLUMN, col, null);
		}
	}
	
	public void deleteRow(int row, boolean undoableDelete) {
		// scroll table to this row
		scrollRowToVisible(row, 0);
        
		String[] stringArray = null;
		if (undoableDelete) {
			// get data out
			stringArray = predTblMdl.getRowData(row);
		}
        
		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();
        
		predTblMdl.deleteRow(row);
        
		/* add model dirty listener */
		truthTable.addModelDirtyListener();
        
		// erase selection
		clearSelection();
		clearFocus();
        
		// update stateflow
		truthTable.updateSfDelete(TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_ROW, row + 1);
        
		// undo undoable
		if (undoableDelete) {
			truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_DELETE, TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_ROW, row, stringArray);
		}
	}
    
	public void deleteColumn(int col, boolean undoableDelete) {
		// scroll table to this column
		scrollColumnToVisible(col, 0);
        
		String[] stringArray = null;
		if (undoableDelete) {
			// get data out
			stringArray = predTblMdl.getColumnData(col);
		}

		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();
        
		predTblMdl.deleteColumn(col);

		/* add model dirty listener */
		truthTable.addModelDirtyListener();

		// erase selection
		clearSelection();
		clearFocus();

		// update stateflow
		truthTable.updateSfDelete(TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_COLUMN, col);
        
		// undo undoable
		if (undoableDelete) {
			truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_DELETE, TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_COLUMN, col, stringArray);
		}
	}
	
	public void pasteRow(String[] rowContent, int row, boolean undoableAdd) {
		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();
        
		predTblMdl.addRow(row);
		predTblMdl.setRow(rowContent, row);
        
		/* add model dirty listener */
		truthTable.addModelDirtyListener();
		
		// erase selection
		clearSelection();
		clearFocus();
        
		scrollRowToVisible(row, 0, 26);
        
		// update stateflow and also add data to the variables table
		rowContent = predTblMdl.getRowData(row);
		truthTable.updateSfAdd(TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_ROW, row + 1, rowContent);
        
		// undo undoable
		if (undoableAdd) {
			truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_ADD, TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_ROW, row, rowContent);
		}
	}
  
  
	public void pasteColumn(String[] colContent, int col,
							boolean undoableAdd) {
		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();
        
		predTblMdl.addColumn(col);
		predTblMdl.setColumn(colContent, col);
        
		/* add model dirty listener */
		truthTable.addModelDirtyListener();
		
		// erase selection
		clearSelection();
		clearFocus();
        
		// scroll table to this column
		scrollColumnToVisible(col, 0, 16);
        
		// update stateflow and also add data to the variables table
		colContent = predTblMdl.getColumnData(col);
		truthTable.updateSfAdd(TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_COLUMN, col, colContent);
        
		// undo undoable
		if (undoableAdd) {
			truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_ADD, TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_COLUMN, col, colContent);
		}
	}

	public void moveRow(int rowA, int rowB, boolean undoableMove) {
		// move only one step
		if (rowA - rowB != 1 && rowA - rowB != -1)
			return;
        
		// get height of rows in predicate table
		int heightA = predTbl.getRowHeight(rowA);
		int heightB = predTbl.getRowHeight(rowB);
        
		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();

		predTblMdl.switchRow(rowA, rowB);
        
		/* add model dirty listener */
		truthTable.addModelDirtyListener();
        
		// Heights are swapped after the data so each custom height follows its row.
		safeSetRowHeight(rowA, heightB);
		safeSetRowHeight(rowB, heightA);
		// select this row
		rowSelected(rowB);
        
		// scroll to this row
		scrollRowToVisible(_selectedRow, 0);
        
		// update Stateflow
		truthTable.updateSfSwap(TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_ROW, rowA + 1, rowB + 1);
        
		// undo undoable
		if (undoableMove) {
			truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_SWAP, TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_ROW, rowA, rowB);
		}
	}
    
	public void moveColumn(int colA, int colB, boolean undoableMove) {
		// move only one step
		if (colA - colB != 1 && colA - colB != -1)
			return;
        
		// get width of columns in predicate table
		TableColumnModel tcm = predTbl.getColumnModel();
		int widthA = tcm.getColumn(transformColumnNumberToColumnModel(colA)).getWidth();
		int widthB = tcm.getColumn(transformColumnNumberToColumnModel(colB)).getWidth();
		
		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();

		predTblMdl.switchColumn(colA, colB);
        
		/* add model dirty listener */
		truthTable.addModelDirtyListener();

		// Widths are looked up by view index, so model columns pass through the transform; the
		// swap keeps each width with its data.
		tcm.getColumn(transformColumnNumberToColumnModel(colA)).setPreferredWidth(widthB);
		tcm.getColumn(transformColumnNumberToColumnModel(colB)).setPreferredWidth(widthA);
        
		// select this column
		columnSelected(colB);
        
		// scroll table to this column
		scrollColumnToVisible(_selectedCol, 0);
        
		// update stateflow
		truthTable.updateSfSwap(TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_COLUMN, colA, colB);
        
		// undo undoable
		if (undoableMove) {
			truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_SWAP, TruthTableEditor.EDIT_TABLE_PREDICATE, TruthTableEditor.EDIT_TYPE_COLUMN, colA, colB);
		}
	}

	public void unCompact(String[] rowDeleteArray, String[] colDeleteArray) {
		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();

		// restore rows
		if (rowDeleteArray != null) {
			// Indexes are replayed in reverse order of deletion, so each one is valid when used:
			// saved "1","1" inserts at 1 and then at 1 again, giving back rows 1 and 2.
			for (int i=rowDeleteArray.length-1; i>=0; i--) {
				predTblMdl.addRow(Integer.parseInt(rowDeleteArray[i]));
			}
        }
		// now the table data are restored to the state before
		// compaction; proceed to restore columns

		// restore columns
		if (colDeleteArray != null) {
			for (int i=colDeleteArray.length-1; i>=0; i--) {
				predTblMdl.addColumn(Integer.parseInt(colDeleteArray[i]));
			}
        }

		/* add model dirty listener */
		truthTable.addModelDirtyListener();

		// erase selection
		clearSelection();
		clearFocus();

		// update stateflow
		truthTable.updateSfArray(TruthTableEditor.EDIT_TABLE_PREDICATE, getStringArray());
	}
    
	/**
	 * Rows are scanned up to but not including the last (action) row, from model column 1; columns
	 * are scanned from 3 over every row, the action row included. Rows are compacted before
	 * columns, so unCompact restores rows first and columns last.
	 */
	public void makeCompact(boolean undoableCompact) {
		boolean hasBlankRow = false;
		boolean compacted = false;
		Vector rowDeleteVector = new Vector();
		Vector colDeleteVector = new Vector();

		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();

		// compact rows
		for (int row=0; row<predTblMdl.getRowCount()-1; row++) {
			hasBlankRow = true;
			// check this row from column 1 "condition sec" to action col
			for (int col=1; col<predTblMdl.getColumnCount(); col++) {
				if (predTblMdl.getValueAt(row,col) != null) {
					hasBlankRow = false;
					break;
				}
			}
                
			// this row is blank
			if (hasBlankRow) {
				predTblMdl.deleteRow(row);
				compacted = true;

				// save row delete array for undo
				if (undoableCompact) {
					rowDeleteVector.addElement(String.valueOf(row));
                }
				// Deleting shifts the next row into this index, so the index is stepped back to
				// recheck it. Each index is therefore recorded after earlier deletions: blank rows
				// 1 and 2 are saved as "1","1".
				row--;
			}
		}
		// now check for columns
		for (int col=3; col<predTblMdl.getColumnCount(); col++) {
			hasBlankRow = true;
			for (int row=0; row<predTblMdl.getRowCount(); row++) {
				if (predTblMdl.getValueAt(row,col) != null) {
					hasBlankRow = false;
					break;
				}
			}
                
			// this column is blank
			if (hasBlankRow) {
				predTblMdl.deleteColumn(col);
				compacted = true;

				// save column delete array for undo
				if(undoableCompact){
					colDeleteVector.addElement(String.valueOf(col));
                }
				// Same step-back as for rows: the column that moved into this index must be
				// checked too.
				col--;
			}
		}
        
		/* add model dirty listener */
		truthTable.addModelDirtyListener();

		if (compacted) {
			// update stateflow
			truthTable.updateSfArray(TruthTableEditor.EDIT_TABLE_PREDICATE, getStringArray());

			// undo undoable
			if (undoableCompact) {
				String[][] tempArray = new String[2][];

				if (rowDeleteVector.size() > 0) {
					tempArray[0] = new String[rowDeleteVector.size()];
					for (int i=0; i<tempArray[0].length; i++) {
						tempArray[0][i] = (String)rowDeleteVector.elementAt(i);
					}
                }
				if (colDeleteVector.size() > 0) {
					tempArray[1] = new String[colDeleteVector.size()];
					for (int i=0; i<tempArray[1].length; i++) {
						tempArray[1][i] = (String)colDeleteVector.elementAt(i);
					}
                }
				truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_COMPACT, TruthTableEditor.EDIT_TABLE_PREDICATE, null, tempArray);
			}
		}
        
		// get rid of the selection information
		clearSelection();
		clearFocus();
	}
    
	public void doDelete() {
		// Priority is row selection, then column selection, then focused cell. Focus on model
		// column 0 is never cleared.
		if (_selectedRow >= 0) {
			deleteRow(_selectedRow, true);
		}
		else if (_selectedCol >= 0) {
			deleteColumn(_selectedCol, true);
		}
		else if (_focusRow >= 0 && _focusCol > 0) {
			predTblMdl.setValueAt(null, _focusRow, _focusCol);
		}
	}

	public void doCopy() {
		if (_selectedRow >= 0) {
			cpMode = COPY_MODE_ROW;
			cpBuffer = predTblMdl.getRowData(_selectedRow);
		}
		else if (_selectedCol >= 0) {
			cpMode = COPY_MODE_COLUMN;
			cpBuffer = predTblMdl.getColumnData(_selectedCol);
		}
		else if (_focusRow >= 0 && _focusCol > 0) {
			cpMode = COPY_MODE_CELL;
			cpBuffer = new String[1];
			cpBuffer[0] = (String)predTblMdl.getValueAt(_focusRow, _focusCol); 

			// pass buffer to actionTableEditor
			truthTable.getActionTableEditor().setCopyModeBuffer(cpMode, cpBuffer);
		}

		// update paste button status
		setCopyCutPasteButtonStatus();
	}

	public void doCut() {
		// Copy must run first, while the selection still points at the data to buffer.
		doCopy();
		doDelete();
	}

	public void doPaste() {
		if (cpMode == COPY_MODE_ROW && _selectedRow >= 0) {
			int row = _selectedRow;
			pasteRow(cpBuffer, row, true);
			// The pasted row is inserted at the selected index, pushing the copied-from selection
			// down one.
			rowSelected(row+1);
		}
		else if (cpMode == COPY_MODE_COLUMN && _selectedCol >= 0) {
			int col = _selectedCol;
			pasteColumn(cpBuffer, col, true);
			columnSelected(col+1);
		}
		else if (cpMode == COPY_MODE_CELL && _focusRow >= 0 && _focusCol > 0) {
			// check if it's a valid value for a truth table cell
			if (_focusRow < predTblMdl.getRowCount() - 1 && _focusCol >= 3) {
	    		if (cpBuffer[0] == null || cpBuffer[0].toUpperCase().equals("F") || 
	    				cpBuffer[0].toUpperCase().equals("T") || cpBuffer[0].equals("-")) {
        			predTblMdl.setValueAt(cpBuffer[0], _focusRow, _focusCol);
	    		} else {
	    			// reject the value
	    			Toolkit.getDefaultToolkit().beep();
	    		}
			} else {
				predTblMdl.setValueAt(cpBuffer[0], _focusRow, _focusCol);
			}
		}
	}

	public void doInsertColumn() {
		if (_selectedCol >= 0) {
			int col = _selectedCol; 
			// add one before the selection icon
			addColumn(col, true);
			// select it again
			columnSelected(col+1);
		}
		else {
			int row = _focusRow;
			int col = _focusCol; 
			// With no column selected, the focused column is used only if it is a decision column;
			// focus then follows its cell to col+1.
			if (col >= 3) {
				addColumn(col, true);
				// set focus
				setFocus(row, col+1);
			}
		}
	}

	public void doInsertRow() {
		if (_selectedRow >= 0) {
			int row = _selectedRow;
			// add one before the selection icon
			addRow(row, true);
			// select it again
			rowSelected(row+1);
		}
		else {
			int row = _focusRow;
			int col = _focusCol;
			// Focus on the action row inserts just before it, through addRow's append path.
			if (row >= 0) {
				addRow(row, true);
				// set focus
				setFocus(row+1, col);
			}
		}
	}

	public void lock(boolean lockFlag) {
		/* lock the predicate table */
		if (predTbl.isEnabled() && lockFlag) {
			// stop editing first
			stopEditing();
			predTbl.setEnabled(false);
		}
		else if (!predTbl.isEnabled() && !lockFlag)
			predTbl.setEnabled(true);
	}

	public void scrollCellToVisible(int row, int col) {
		predTbl.scrollRectToVisible(predTbl.getCellRect
				(row, transformColumnNumberToColumnModel(col), false)); 
	}


	public void scrollColumnToVisible(int col, int option) {
		if (option < 0)
			scrollCellToVisible(0,col);
 		else if (option > 0)
 			scrollCellToVisible(predTblMdl.getRowCount()-1,col);
		else {
			Rectangle rect = predTbl.getCellRect(0, transformColumnNumberToColumnModel(col), false);
			Rectangle rect2 = predTbl.getVisibleRect();

			// Option 0 keeps the current vertical view and scrolls only horizontally; negative
			// means row 0, positive the last row.
			Rectangle rect3 = new Rectangle(rect.x, rect2.y, rect.width,rect2.height);

			predTbl.scrollRectToVisible(rect3);

		}
	}

	public void scrollColumnToVisible(int col, int option, int extraWidth) {
 		Rectangle rect;

		if (option < 0)
			rect = predTbl.getCellRect(0, 
					transformColumnNumberToColumnModel(col), false);
 		else if (option > 0)
 			rect = predTbl.getCellRect(predTblMdl.getRowCount()-1,
					transformColumnNumberToColumnModel(col), false);
		else {
			Rectangle rect2 = predTbl.getCellRect(0, 
					transformColumnNumberToColumnModel(col), false);
			Rectangle rect3 = predTbl.getVisibleRect();

			rect = new Rectangle(rect2.x, rect3.y, rect2.width,rect3.height);
		}
 		// The rectangle widens by extraWidth on both sides so neighbours show. Example: x 300,
 		// width 80, grown by 16, gives x 284, width 112.
 		rect.grow(extraWidth, 0);
		predTbl.scrollRectToVisible(rect);
	}


	public void scrollRowToVisible(int row, int option) {
		if (option < 0)
			scrollCellToVisible(row, 1);/* move away from the row header */
		else if (option > 0)
			scrollCellToVisible(row,predTblMdl.getColumnCount()-1);
		else {
			Rectangle rect = predTbl.getCellRect(row, 0, false);
			Rectangle rect2 = predTbl.getVisibleRect();

			// Option 0 keeps the current horizontal view and scrolls only vertically.
			Rectangle rect3 = new Rectangle(rect2.x, rect.y, rect2.width, rect.height);

			predTbl.scrollRectToVisible(rect3);
		}
	}
    
	public void scrollRowToVisible(int row, int option, int extraHeight) {
		Rectangle rect;
		// Unlike the two-argument version, view column 0 is used here without the transform.
		if (option < 0)
			rect = predTbl.getCellRect(row, 0, false);
		else if (option > 0)
			rect = predTbl.getCellRect(row,predTbl.getColumnCount()-1, false);
		else {
			Rectangle rect2 = predTbl.getCellRect(row, 0, false);
			Rectangle rect3 = predTbl.getVisibleRect();
			rect = new Rectangle(rect3.x, rect2.y, rect3.width, rect2.height);
		}
		// Grows by extraHeight both above and below the row.
		rect.grow(0, extraHeight);
		predTbl.scrollRectToVisible(rect);
	}

	public void highlightCell(final int row, final int col) {
		SwingUtilities.invokeLater(new Runnable() {  public void run() {
			scrollCellToVisible(row, col);
		}});
	}

	public void highlightColumn(int col) {
		// Turns a one-based decision column number into a model column: 1 becomes 3. Deferred to
		// the event thread via invokeLater.
		final int colHighlight = col + 3 - 1;
		SwingUtilities.invokeLater(new Runnable() {  public void run() {
			scrollColumnToVisible(colHighlight, 1);
			columnSelected(colHighlight);
		}});
	}    
    
	public void highlightRow(final int row) {
		SwingUtilities.invokeLater(new Runnable() {  public void run() {
			// row is one-based here, so row 1 selects model row 0.
			scrollRowToVisible(row-1, -1);
			rowSelected(row-1);
		}});
	}

	public void clearHighlight() {
		SwingUtilities.invokeLater(new Runnable() {  public void run() {
			clearSelection();
		}});
	}
	
	public boolean isActive() {
		return isActive;
	}

	public void setScrollBarListeners() {
		if (scrollBarListener == null)
			scrollBarListener = new TableAdjustmentListener();
        
		// The flag stops the listener being added twice when called again.
		if (!scrollBarListening) {
			scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollBarListener);
			scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollBarListener);
			scrollBarListening = true;
		}
	}

	public void unsetKeyHandler() {
		// Nothing happens unless setKeyHandler registered the handler earlier.
		if (keyHandler == null || !keyListening) {
			return;
		}

		predTbl.removeKeyListener(keyHandler);

		keyListening = false;
		((PredicateTableModel)predTbl.getModel()).unsetKeyHandler(keyHandler);
	}

	public void setKeyHandler() {
		if (keyHandler == null)
			keyHandler = new TruthTableCellKeyHandler();

		if(!keyListening) {
			predTbl.addKeyListener(keyHandler);
            
			((PredicateTableModel)predTbl.getModel()).setKeyHandler(keyHandler);
            
			keyHandler.setTable(predTbl);
			keyHandler.setScrollBar(scrollPane);
			keyHandler.setTruthTable(truthTable);
			keyHandler.setScrollBarListener(scrollBarListener);
			keyListening = true;
		}
	}
    	  
	public JLabel getTitleLabel() {
		return titleLabel;
	}


	public void setActive(boolean active) {
		isActive = active;
        
		if (isActive) {
			// Active and inactive states must both pair key handler registration with
			// unregistration; the flags keep it single.
			titlePanel.setBackground(predTbl.getSelectionBackground());
			titleLabel.setForeground(predTbl.getSelectionForeground());

			/* Enable the add column button */
			truthTable.setAddColButtonEnable(true);

			/* Copy/paste/delete status */
			setCopyCutPasteButtonStatus();

			predTbl.requestFocus();
            
			setKeyHandler();
		}
		else {
			// remove selection
			clearSelection();

			// stop editing
			stopEditing();

			titlePanel.setBackground(Color.lightGray);
			titleLabel.setForeground(Color.black);

			unsetKeyHandler();
		}
	}
 
	public void stopEditing() {
		if (predTbl.isEditing())
			predTbl.getCellEditor().stopCellEditing();
	}

	public void setCopyModeBuffer(int copyMode, String[] copyBuffer) {
		cpMode = copyMode;
		cpBuffer = copyBuffer;
	}
	
	public void setCopyCutPasteButtonStatus() {
		boolean focus = false;
		boolean rowSelection = false;
		boolean colSelection = false;

		if (_focusRow >= 0 && _focusCol > 0)
			focus = true;

		if (_selectedRow >= 0)
			rowSelection = true;

		// Requires a decision column, as columnSelected does.
		if (_selectedCol >= 3)
			colSelection = true;

		// cut, copy and delete button refer to "delete" action
		if (!focus && !rowSelection && !colSelection) {
			truthTable.setCutButtonEnable(false);
			truthTable.setCopyButtonEnable(false);
			truthTable.setDeleteButtonEnable(false);
		} else {
			truthTable.setCutButtonEnable(true);
			truthTable.setCopyButtonEnable(true);
			truthTable.setDeleteButtonEnable(true);
		}

		// paste
		if ((cpMode == COPY_MODE_CELL && focus) ||
		   (cpMode == COPY_MODE_ROW && rowSelection) ||
		   (cpMode == COPY_MODE_COLUMN && colSelection)) {
			truthTable.setPasteButtonEnable(true);
		} else {
			truthTable.setPasteButtonEnable(false);
		}
    }
	    
    
	public void setFocus(int row, int col) {
		_focusRow = row;
		_focusCol = col;

		// get rid of selection first
		clearSelection();

		// Focus is shown as a single-cell selection; the column is mapped to the view index.
		predTbl.setRowSelectionInterval(row, row);
		predTbl.setColumnSelectionInterval(transformColumnNumberToColumnModel(col),
				transformColumnNumberToColumnModel(col));

		// update cut/copy/delete/paste button rendering
		setCopyCutPasteButtonStatus();

		predTbl.requestFocus();
	}


	public void clearFocus() {
		_focusRow = -1;
		_focusCol = -1;

		// stop editing
		stopEditing();

		// update cut/copy/delete/paste button rendering
		setCopyCutPasteButtonStatus();
		truthTable.cellLoseFocus();
	}
    
	public int getFocusRow() {
		return _focusRow;
	}
    
	public int getFocusColumn() {
		return _focusCol;
	}

	public int getCopyMode() {
		return cpMode;
	}
    
	public void clearSelection() {
		predTbl.clearSelection();
		predTbl.setColumnSelectionAllowed(false);
		predTbl.setRowSelectionAllowed(false);

		_selectedCol = -1;
		_selectedRow = -1;

		/* Disable the move buttons */
		truthTable.setLeftButtonEnable(false);
		truthTable.setRightButtonEnable(false);
		truthTable.setUpButtonEnable(false);
		truthTable.setDownButtonEnable(false);
	}


	public void rowSelected(int row) {
		// the action row cannot be selected
		if (row < 0 || row >= predTblMdl.getRowCount() - 1)
			return;
    
		/* Get rid of the focus on any cells */
		clearFocus();

		predTbl.setColumnSelectionAllowed(false);
		predTbl.setRowSelectionAllowed(true);
		predTbl.setRowSelectionInterval(row, row);

		_selectedRow = row;
		_selectedCol = -1;

		/* Disable the column move buttons */
		truthTable.setLeftButtonEnable(false);
		truthTable.setRightButtonEnable(false);
        
		/* Enable/disable the row move buttons */
		if (_selectedRow > 0)
			truthTable.setUpButtonEnable(true);
		else
			truthTable.setUpButtonEnable(false);
		
		if (_selectedRow < predTblMdl.getRowCount() - 2) // do not include action row
			truthTable.setDownButtonEnable(true);
		else
			truthTable.setDownButtonEnable(false);
        
		/* Copy/cut/delete/paste status */
		setCopyCutPasteButtonStatus();
	}

	public void columnSelected(int col) {
		// only decision columns can be selected
		if (col < 3 || col >= predTblMdl.getColumnCount())
			return;
        
		/* Get rid of the focus on any cells */
		clearFocus();

		predTbl.setRowSelectionAllowed(false);
		predTbl.setColumnSelectionAllowed(true);
		predTbl.setColumnSelectionInterval(transformColumnNumberToColumnModel(col),
													transformColumnNumberToColumnModel(col));

		_selectedCol = col;
		_selectedRow = -1;
        
		/* Disable the row move buttons */
		truthTable.setUpButtonEnable(false);
		truthTable.setDownButtonEnable(false);

		/* Enable/disable the column move buttons */
		if (_selectedCol > 3) // do not include condition columns
			truthTable.setLeftButtonEnable(true);
		else
			truthTable.setLeftButtonEnable(false);
        
		if (_selectedCol < predTblMdl.getColumnCount() - 1)
			truthTable.setRightButtonEnable(true);
		else
			truthTable.setRightButtonEnable(false);
        
		/* Copy/cut/delete/paste status */
		setCopyCutPasteButtonStatus();
	}

	public int[] getRowHeights() {
		int count = predTbl.getRowCount();
		int[] heights = new int[count];
		for (int row=0; row<count; row++) {
			heights[row] = predTbl.getRowHeight(row);
		}
		return heights;
	}

	private void safeSetRowHeight(int row, int height) {
		int count = predTbl.getRowCount();

		if (row < 0 || row >= count)
			return;
		// The action row always keeps height 55, and no row goes below 30. Example: 40 shrunk by
		// 15 gives 25, raised to 30.
		if (row == count - 1)
			height = 55;
		if (height < 30)
			height = 30;
		// Set on both tables so the row header stays level with the data.
		predTblRowHeader.setRowHeight(row, height);
		predTbl.setRowHeight(row, height);
	}

	public void setRowHeights(int[] heights) {
		int count = predTbl.getRowCount();

		// A height array of the wrong length is ignored as a whole.
		if (heights.length != count)
			return;
		for (int row=0; row<count; row++) {
			safeSetRowHeight(row, heights[row]);
		}
	}

	private void adjustRowHeight(boolean increase, int row) {
		int h = predTbl.getRowHeight(row);
		if (increase)
			h += 15;
		else
			h -= 15;
		safeSetRowHeight(row, h);
	}

	public void adjustRowHeight(boolean increase) {
		if (_selectedRow < 0) {
			for (int i=0; i<predTbl.getRowCount(); i++) {
				adjustRowHeight(increase, i);
			}
		}
		else {
			adjustRowHeight(increase, _selectedRow);
		}
	}

	public int[] getColumnWidths() {
		int count = predTbl.getColumnCount();
		int[] widths = new int[count];

		TableColumnModel tcm = predTbl.getColumnModel();
		for (int col=0; col<count; col++) {
			widths[col] = tcm.getColumn(col).getWidth();
		}
		return widths;

	}
    
	public void setColumnWidths(int[] widths) {
		TableColumnModel tcm = predTbl.getColumnModel();
		// Widths are per view column, without the locked column 0; a length mismatch is ignored.
		if (predTbl.getColumnCount() != widths.length) {
			return;
        }
		for (int col=0; col<widths.length; col++) {
			tcm.getColumn(col).setPreferredWidth(widths[col]);
		}
	}

	/**
	 * Action numbers are one-based. Example: insert with editColumn 1 and editTotal 3 maps 1→1,
	 * 2→3, 3→4. Delete with editColumn 1 maps 2→"" and 3→2, so "1; 3" becomes "1,2".
	 */
	public void updateActionReference(String editOperation, int editColumn,
									  int editTotal) {
		/*--------------------------------------------------
		 *  edit operation is: "insert", "delete", "up",
		 *  or "down"; any other operation does nothing;
		 *  edit column is for selected column (except when
		 *  insert is the operation, it is the right column);
		 *  edit total is the total column number.
		 *-------------------------------------------------*/
		Hashtable mapRule = new Hashtable();
		for (int i=0; i<editTotal; i++) {
			mapRule.put(String.valueOf(i+1), String.valueOf(i+1));
		}

		// insert operation
		if (editOperation.equals("insert")) {
			for (int i=editColumn; i<editTotal; i++) {
				mapRule.put(String.valueOf(i+1), String.valueOf(i+2));
			}
		}
		// delete operation
		else if (editOperation.equals("delete")) {
			mapRule.put(String.valueOf(editColumn+1), "");
			for (int i=editColumn+1; i<editTotal; i++) {
				mapRule.put(String.valueOf(i+1), String.valueOf(i));
			}
		}
		// up -- move left
		else if (editOperation.equals("up")) {
			// Swaps action numbers editColumn and editColumn+1.
			mapRule.put(String.valueOf(editColumn+1), String.valueOf(editColumn));
			mapRule.put(String.valueOf(editColumn), String.valueOf(editColumn+1));
		}
		// down -- move right
		else if (editOperation.equals("down")) {
			// Swaps action numbers editColumn+1 and editColumn+2.
			mapRule.put(String.valueOf(editColumn+1), String.valueOf(editColumn+2));
			mapRule.put(String.valueOf(editColumn+2), String.valueOf(editColumn+1));
		}
		// any other operation
		else {
			return;
		}

		// key and value in hashtable are "String" objects
		// now go scanning the action row
		int row = predTblMdl.getRowCount()-1;
		String oneStr,key,adjStr;
		StringTokenizer st;
		for (int i=3; i<predTblMdl.getColumnCount(); i++) {
			boolean rewriteAction = false;
			oneStr = (String)predTblMdl.getValueAt(row,i);
			// do stuff when not null
			if (oneStr != null) {
				// Tokens may be split by whitespace, commas or semicolons. A cell is rewritten,
				// comma-joined, only if some token was remapped or dropped; tokens with no mapping
				// are kept as they are.
				st = new StringTokenizer(oneStr," \t\n\r\f,;");
				adjStr = "";
				while (st.hasMoreTokens()) {
					key = st.nextToken();

					String val = (String)mapRule.get(key);
					// no match in the mapping rules
					if (val == null) {
						adjStr = adjStr + "," + key;
						continue;
					}
					// empty val means the referenced action has been deleted
					if (val.equals("")) {
						rewriteAction = true;
						continue;
					}
					else if (!val.equals(key))
						rewriteAction =  true;
					// normal case: rewriting action
					adjStr = adjStr + "," + val;
				}
				// get rid of comma in front
				if (!adjStr.equals(""))
					adjStr = adjStr.substring(1);
				// rewrite this action cell
				if (rewriteAction) {
					predTblMdl.setValueAt(adjStr, row, i);
					// update Stateflow
					truthTable.updateSfCell(TruthTableEditor.EDIT_TABLE_PREDICATE, row+1, i, adjStr);
				}
			}
		}
	}

	/**
	 * Returns the data matrix of the condition table
	 */
	public String[][] getStringArray() {
		return predTblMdl.getStringArray();
	}

	/*--------------------------------------------------
	 *  Load the data matrix of the condition table
	 *  to their respective cells
	/*-------------------------------------------------*/
	public void setStringArray(String[][] content) {
		predTblMdl.setStringArray(content);
	}

	/**
	 * Get the condition table's action-reference row, starting at column 3.
	 * @return the content of the action-reference cells
	 */
	public String[] getActionReferData() {
		int col_number = predTblMdl.getColumnCount();
		int row_number = predTblMdl.getRowCount()-1;                // last row is the action row
		// Length is column count minus 3; entries may be null.
		String[] refData = new String[col_number-3];
		for (int i=3; i<col_number; i++) {
			refData[i-3] = (String)predTblMdl.getValueAt(row_number,i);
		}

		return refData;
	}

	/*--------------------------------------------------
	 *  Set the condition table's action-reference row,
	 *  starting at column 3
	/*-------------------------------------------------*/
	public void setActionReferData(String[] actionRefer) {
		int adjRow = predTblMdl.getRowCount()-1; // last row is the action row
		String refData, adjData;
		int col_number = predTblMdl.getColumnCount();
		for (int i=3; i<col_number; i++) {
			refData = (String)predTblMdl.getValueAt(adjRow,i);
			// actionRefer needs at least column count minus 3 entries. Null and "" count as equal,
			// and only changed cells are written and sent to Stateflow.
			adjData = actionRefer[i-3];
			if (refData == null)
				refData = "";
			if (adjData == null)
				adjData = "";
			// rewrite table data
			if (!adjData.equals(refData)) {
				predTblMdl.setValueAt(adjData, adjRow, i);
				// update stateflow
				truthTable.updateSfCell(TruthTableEditor.EDIT_TABLE_PREDICATE, adjRow+1, i, adjData);
			}
		}
	}

	public String getCellValue(int row, int col) {
		String ret = (String)predTblMdl.getValueAt(row, col);
		// Empty cells read as "", never null.
		if (ret == null)
			ret = "";
		return ret;
	}

	public void setCellValue(String value, int row, int col, boolean addToUndo, boolean updateSf) {
		String formerValue = (String)predTblMdl.getValueAt(row, col);

		if (formerValue == null)
			formerValue = "";

		String trimmedValue;
		// trim off space for setting value
		if (value == null)
			trimmedValue = "";
		else
			trimmedValue = value.trim();

		// do nothing if no change
		if (trimmedValue.equals(formerValue))
			return;

		// make this table active first
		truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_PREDICATE);
		
		// first scroll to this cell and put focus on it
		scrollCellToVisible(row,col);
		// The cell is scrolled to and focused before the model write, matching a user edit.
		setFocus(row, col);
        
		/* remove model dirty listener */
		truthTable.removeModelDirtyListener();

		predTblMdl.setValueAt(trimmedValue, row, col);

		/* add model dirty listener */
		truthTable.addModelDirtyListener();
        
		if (updateSf) {
			// update sf with the "trimmed" value
			truthTable.updateSfCell(TruthTableEditor.EDIT_TABLE_PREDICATE, row+1, col, trimmedValue);
		}

		if (addToUndo) {
			// registering undoable
			String[] sarray = new String[2];
			// Undo keeps the old and new values, both as "" instead of null.
			sarray[0] = formerValue;
			sarray[1] = trimmedValue;
			truthTable.getUndoStack().register(0, TruthTableEditor.EDIT_TABLE_PREDICATE, row, col, sarray);
		}
	}

    
	public JPanel getEditorPanel() {
		return editorPanel;
	}

	public MJTable getPredicateTable() {
		return predTbl;
	}
    
	public MJTable getPredicateRowHeaderTable() {
		return predTblRowHeader;
	}

	public PredicateTableModel getPredicateTableModel() {
		return predTblMdl;
	}
    
	public int getSelectedRow() {
		return _selectedRow;
	}
    
	public int getSelectedColumn() {
		return _selectedCol;
	}

	public void setTruthTable(TruthTableEditor editor) {
		truthTable = editor;
		// scrollBarListener is always non-null here, since every constructor runs
		// initializeEditor. Most methods need this call first, because they use truthTable.
		scrollBarListener.setTable(truthTable);
	}
    
	public TruthTableEditor getTruthTable() {
		return truthTable;
	}

	public void setFirstColumnSpecRowTextRedColor (int row) { 
		predTblMdl.setFirstColumnSpecRowTextRedColor(row);
	}
	
	/**
	 * The model's column 0 sits in the row header and is removed from the predicate table's column
	 * model, so view column v is model column v+1. Model columns 0 to 2 are never decision
	 * columns.
	 */
	public int transformColumnNumberToTableModel (int column) {
		// the first model column is locked in the row header
		return column+1;
	}
	
	public int transformColumnNumberToColumnModel (int column) {
		// the first model column is locked in the row header
		return column-1;
	}
	
	public void setColumnHeaderTextRedColor (int headerNumber) {
		predTblMdl.setColumnHeaderTextRedColor(headerNumber);
	}
	
	public void setShadeMode(int paintMode) {
		predTblMdl.setShadeMode(paintMode);
	}
	
}

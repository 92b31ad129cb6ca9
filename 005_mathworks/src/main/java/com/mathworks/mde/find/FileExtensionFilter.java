/*
 * Presents a non-modal dialog for editing the file extensions stored in the find-files exclusion
 * preferences, each shown as a table row with a check box and the extension text. On construction
 * the semicolon-separated extension and selection strings are read from FindFilesPrefs into
 * ExtItem objects held in one Vector; MyTableModel wraps that Vector and MyTableSorter presents it
 * in case-insensitive extension order. The Add, Remove and header-click handlers edit rows through
 * the sorter using view row indexes. Those edits reach the preferences only when OK runs
 * saveState, while Restore writes the defaults to the preferences at once. The table and the
 * dialog are held in static fields, so they refer to the most recently constructed dialog.
 */
package com.mathworks.mde.find;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FileExtensionFilter extends MJDialog {
    /**
     * Resource bundle for every visible string and accessible name in the dialog; a missing key
     * makes getString throw MissingResourceException.
     */
    static ResourceBundle     sRes   = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFilesExtFilter");
    /**
     * Set in the constructor and used by OkAction to hide the dialog; being static, a second
     * dialog replaces the first here.
     */
    private static FileExtensionFilter sThis;
    
    /**
     * Despite the prefix this is per instance; the same Vector object becomes MyTableModel's data,
     * so adding or removing rows through the model changes it directly.
     */
    private Vector           sExtItems = new Vector();
    private MyTableSorter    fSorter;
    /**
     * Shared Boolean instances returned by ExtItem.getBooleanState and written by the check-all
     * actions.
     */
    private static final Boolean OFF = new Boolean(false);
    private static final Boolean ON  = new Boolean(true);

    /**
     * Static, so SelectRowsOnEventThread, MouseHandler and every instance method act on the table
     * of the most recently constructed dialog.
     */
    private static MyTable sTable;
    private MJTextField fAddText;
    /**
     * Selection request posted by selectRow when it is called off the event dispatch thread; it
     * selects rows fRowBegin to fRowEnd inclusive but, unlike the direct path, leaves column
     * selection unchanged.
     */
    private class SelectRowsOnEventThread implements Runnable {
	int fRowBegin, fRowEnd;

	public SelectRowsOnEventThread(int rowBegin, int rowEnd) {
	    fRowBegin = rowBegin;
	    fRowEnd = rowEnd;
	}

	public void run() {
	    sTable.setRowSelectionInterval(fRowBegin, fRowEnd);
	}
    }

    /**
     * Builds the layout, loads the rows from preferences, sorts them by extension and centres the
     * dialog over owner; owner must not be null because its bounds are read at the end.
     */
    public FileExtensionFilter(final Frame owner) {
      // non-modal dialog
      super(owner, false);

      setTitle(sRes.getString("title.FindFilesFilter"));
      getAccessibleContext().setAccessibleName(sRes.getString("title.FindFilesFilter")); 
      sThis = this;
      setName("FileExclusionDialog");
      getContentPane().setLayout(new BorderLayout());
      
      //Panel with input text field and Add button
      
      GridBagLayout gridbag = new GridBagLayout();
      // Set up the dialog panel
      MJPanel topPanel = new MJPanel(gridbag); 
	
      // One GridBagConstraints object is reused for every component; setConstraints stores a copy,
      // so changing c afterwards affects only components added later, and the order of these
      // assignments decides each component's cell.
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(3, 5, 3, 5);
     
      MJMultilineLabel msg1 = new MJMultilineLabel(sRes.getString("text.helpfulAdd"), true);
      c.gridx = 0;	c.gridy = 0;	c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.CENTER;
    
      gridbag.setConstraints(msg1, c);
      topPanel.add(msg1);
       
      //Add Text Field and button
     
      AddAction addAction = new AddAction();
      // The same AddAction serves the field and the Add button, so pressing Return in the field
      // and clicking Add both run addItemToTable.
      fAddText = new MJTextField(5);
      fAddText.setName("AddExtensionField");
      fAddText.addActionListener(addAction);
      fAddText.getAccessibleContext().setAccessibleName(sRes.getString("text.helpfulAdd"));
      c.gridx = 0;	c.gridy = 1;	c.weightx = 1;	c.anchor = GridBagConstraints.NORTHWEST;
      c.gridwidth = GridBagConstraints.RELATIVE;
      gridbag.setConstraints(fAddText, c);
      topPanel.add(fAddText);

      //Button Add 
	
      MJButton addExtButton = new MJButton(addAction);
      addExtButton.setName("AddExtButton");
      addExtButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Add"));
      c.gridx = 1;	c.gridy = 1;
      c.insets = new Insets(3, 0, 3, 3);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 0.0;
      c.anchor = GridBagConstraints.EAST;
      c.fill = GridBagConstraints.NONE;
      gridbag.setConstraints(addExtButton, c);
      topPanel.add(addExtButton);
      
      //Border
 
      topPanel.setBorder(BorderFactory.createCompoundBorder
			   (BorderFactory.createEmptyBorder(4,4,4,4),BorderFactory.createEtchedBorder()));

    
      //table with file extensions
    
      c.anchor = GridBagConstraints.NORTHWEST;
      // Constraints for the table; the gridheight of 3 set below makes it span rows 2 to 4, and it
      // is reset to 1 afterwards so the button panel at row 5 takes a single row.
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 0.0;
      c.gridwidth = 2;
     
      // building table model
    
      String[] columnNames = { sRes.getString("table.column1"), sRes.getString("table.column2") };
      
      // Must run before the model is built, because the model is handed sExtItems and shows
      // whatever rows it holds at that moment.
      getItems();
      
      fSorter = new MyTableSorter(new MyTableModel(sExtItems, columnNames));
      sTable = new MyTable(fSorter);
      sTable.setRowSelectionAllowed(true);
      sTable.setColumnSelectionAllowed(false);
      sTable.setCellViewerEnabled(true);
      sTable.getColumnModel().getColumn(0).setPreferredWidth(40);
      sTable.getColumnModel().getColumn(1).setPreferredWidth(300);
      sTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      sTable.setShowGrid(false);
      MJScrollPane tableScroller = new MJScrollPane(sTable);
      tableScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      tableScroller.setPreferredSize(new Dimension(250,200));
      tableScroller.getViewport().setBackground(Color.white);
      // Installing the header adds MouseHandler, which toggles every check box on a click over
      // column 0, and the sorted-header renderer.
      fSorter.setTableHeader(sTable.getTableHeader());
      // set column name 'Extension' sorted by default
      fSorter.setSortingStatus(1, MyTableSorter.ASCENDING);
      sTable.setName("ExtensionsTable");
      sTable.getAccessibleContext().setAccessibleName(sRes.getString("table.acc.desc"));
      
      
      c.gridx = 0;	c.gridy = 2;	c.gridheight = 3;    
      c.fill = GridBagConstraints.BOTH;
      gridbag.setConstraints(tableScroller, c);
      topPanel.add(tableScroller);
      c.gridheight = 1;    
     
      //border
      
      tableScroller.setBorder(BorderFactory.createCompoundBorder
			   (BorderFactory.createEmptyBorder(4,4,4,4),
			    tableScroller.getBorder()));
      
     // Buttons Panel
    
      MJPanel buttonPanel = new MJPanel();
      MJButton removeExtButton = new MJButton(new RemoveAction());
      removeExtButton.setName("RemoveExtButton");
      removeExtButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Remove"));
      MJButton restoreButton = new MJButton(new RestoreAction());
      restoreButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Restore"));
      restoreButton.setName("RestoreButton");
      buttonPanel.add(removeExtButton);
      buttonPanel.add(restoreButton);

      //bordering
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;	c.gridy = 5;
   
      gridbag.setConstraints(buttonPanel, c);
      topPanel.add(buttonPanel);
       
    // Buttons panel

      GridBagLayout gridbag2 = new GridBagLayout();
      // Set up the dialog panel
      MJPanel buttonsPanel = new MJPanel(gridbag2); 
	
      GridBagConstraints b = new GridBagConstraints();
      b.insets = new Insets(3, 5, 3, 5);
      b.weightx = 1.0;      b.weighty = 1.0;

      b.gridx = 0;	b.gridy = 0;	b.gridwidth = 1;
      b.fill = GridBagConstraints.HORIZONTAL;
      b.anchor = GridBagConstraints.CENTER;
      
      MJMultilineLabel msg2 = new MJMultilineLabel(sRes.getString("text.helpful"), true);
      gridbag2.setConstraints(msg2, b);
      buttonsPanel.add(msg2);
      
      MJPanel bPanel = new MJPanel();
      MJButton OKButton = new MJButton(new OkAction());
      OKButton.setName("OKButton");
      OKButton.getAccessibleContext().setAccessibleName(sRes.getString("button.OK"));
      MJButton helpButton = new MJButton(new HelpAction());
      helpButton.setName("HelpButton");
      helpButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Help"));
      bPanel.add(OKButton);
      bPanel.add(helpButton);

      b.gridx = 0;	b.gridy = 1;	b.weightx = 0.0;		b.weighty = 0.0;
      gridbag2.setConstraints(bPanel, b);
      buttonsPanel.add(bPanel);
     
     // Add  panels to the menu dialog
     
      getContentPane().add(topPanel, BorderLayout.CENTER);
      getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
      
      // pack computes the preferred size first, then the dialog is centred over the owner: an
      // owner at x=100 and 800 wide with a 300-wide dialog gives x = (800-300)/2+100 = 350, and
      // the 25-pixel inset is added to the width after the centring is computed, so the dialog
      // sits slightly right of centre.
      pack();
      int inset = 25;
      int dialogHeight = getPreferredSize().height;
      int dialogWidth = getPreferredSize().width;
      Rectangle ownerRect = owner.getBounds();
      setBounds((owner.getSize().width - dialogWidth) / 2 + ownerRect.x,
   		(owner.getSize().height - dialogHeight) / 2 + ownerRect.y, dialogWidth + inset, dialogHeight);
    }

    
    /**
     * Appends one ExtItem per non-empty token of the exclusion filter, checked when the token also
     * appears in the selection string; filter ".m;.txt" with selections ".txt" gives ".m"
     * unchecked and ".txt" checked, while a selection of ".tx" matches nothing. The Vector is not
     * cleared here, so callers that reload must empty it first.
     */
    private void getItems() {
	String exclude = FindFilesPrefs.getExclusionFilter();
	String selectedItems = FindFilesPrefs.getExclusionSelections();
	StringTokenizer tokens = new StringTokenizer(exclude, ";");
	while (tokens.hasMoreTokens()) {
	    String ext = tokens.nextToken();
	    // An extension counts as selected only when it occurs as a whole token in the selection
	    // string. StringTokenizer skips empty pieces, so ";;" adds no blank
	    // row.
	    sExtItems.addElement(new ExtItem(ext, (";" + selectedItems + ";").indexOf(";" + ext + ";") != -1 ? true : false));
	}
    }


    /** 
     * Action to restore default extension list and selection.
     */
    private void restoreDefaults() {
	// Writing the default list into both preferences brings every default extension back checked;
	// the preferences change immediately, without waiting for OK.
	FindFilesPrefs.setExclusionFilter(FindFilesPrefs.getDefaultFilterList());
	FindFilesPrefs.setExclusionSelections(FindFilesPrefs.getDefaultFilterList());
	// Clearing before getItems keeps the reload from appending to the old rows; resetTableData
	// then drops the cached sort mapping and tells the table the data changed.
	sExtItems.removeAllElements();
	getItems();
	fSorter.resetTableData(sExtItems);
	sTable.clearSelection();
    }

    /**
     * Action to remove currently selected row
     */
    
    private void removeSelectedRow() {
	// getSelectedRow returns a view index, or -1 with no selection, which MyTableSorter.removeRow
	// ignores; the sorter maps the view index to the model row before removing it.
	int selRow = sTable.getSelectedRow();
	fSorter.removeRow(selRow);	
	sTable.clearSelection();
    }

    /** 
     * Action to add a new extension to the table. Extension is submitted
     * after pressing Return key in the field or Add button.
     */
    private void addItemToTable() {
	// A leading dot is added when missing, so "txt" becomes ".txt", and an empty field does
	// nothing. If the extension is already listed (exact, case-sensitive match) no row is added
	// and the existing row is selected instead; a new row starts checked.
	String extri = fAddText.getText();
	if (extri.length() > 0) {
	    int row = -1;
	    if (extri.charAt(0) != '.')    
		extri = ".".concat(extri);
	    if ((row = getRowContainingExtName(extri)) == -1) {
		fSorter.addRow(new ExtItem(extri, true));
		// The row is looked up again after adding because the sorter reorders rows, so the new
		// item's view index is not simply the last one.
		row = getRowContainingExtName(extri);
	    }
	    // reset Add field
	    fAddText.setText(null);
	    selectRow(row);
	    scrollToExt(row);
	}
    }

	
    
    /**
     * Selects the given view row and column 0, ignoring -1; Swing selection must change on the
     * event dispatch thread, so calls from other threads are deferred through
     * SelectRowsOnEventThread.
     */
    void selectRow(int row) {

	if (row != -1) {
	    if (SwingUtilities.isEventDispatchThread()){
		sTable.setRowSelectionInterval(row, row);
		sTable.setColumnSelectionInterval(0, 0);
	    } else
		SwingUtilities.invokeLater(new SelectRowsOnEventThread(row, row));
	}
    }
    
    /**
     * Linear scan over view rows comparing column 1 with equals, so the returned index is a view
     * index suitable for selection and scrolling; -1 when absent.
     */
    public int getRowContainingExtName(String extName) {
	int rowCount = sTable.getRowCount();
	for (int i = 0; i < rowCount; i++) {
	    if (((String)fSorter.getValueAt(i, 1)).equals(extName))
		return i;
	}
	return -1;
    }

    /**
     * Scrolls the table so column 0 of the given view row is visible, including its cell spacing.
     */
    private void scrollToExt(int row) {
	Rectangle rect = sTable.getCellRect(row, 0, true);
	sTable.scrollRectToVisible(rect);
    }

    /** 
     * Action to preserve extensions state in the preference panel
     */
    private void saveState() {

	// Rows are read in view order, so the saved strings follow the current sort; each name is
	// followed by ';', so ".m" checked and ".txt" unchecked give filter ".m;.txt;" and selections
	// ".m;". The trailing separator is harmless to getItems, which skips empty tokens and wraps
	// the selection string in separators.
	StringBuffer keepAll = new StringBuffer("");
	StringBuffer selected = new StringBuffer("");

	for (int row = 0; row < sTable.getRowCount(); row++) {
	    String name = (String)fSorter.getValueAt(row, 1);
	    boolean state = ((Boolean)fSorter.getValueAt(row, 0)).booleanValue();
	    keepAll = keepAll.append(name + ";");
	    if (state)   
		selected = selected.append(name + ";");
	}

	FindFilesPrefs.setExclusionFilter(keepAll.toString());
	FindFilesPrefs.setExclusionSelections(selected.toString());
    }

    /** 
     * Action to close dialog
     */
    class OkAction extends AbstractAction {
	public OkAction() {
	    super(sRes.getString("button.OK"));
	}
	/**
	 * Saves before hiding so the preferences hold the table's state; hiding keeps the dialog and
	 * its rows for the next show.
	 */
	public void actionPerformed(ActionEvent e) {
	    saveState();
	    sThis.hide();
	}
    }
    
    /** 
     * Action to Restore button pressed
     */
    class RestoreAction extends AbstractAction {
	public RestoreAction() {
	    super(sRes.getString("button.Restore"));
	}
	public void actionPerformed(ActionEvent e) {
	    restoreDefaults();
	}
    }

    /** 
     * Action to Remove button pressed
     */
    class RemoveAction extends AbstractAction {
	public RemoveAction() {
	    super(sRes.getString("button.Remove"));
	}
	public void actionPerformed(ActionEvent e) {
	    removeSelectedRow();
	}
    }

    /** 
     * Action to Add button pressed
     */
    class AddAction extends AbstractAction implements ActionListener {
	/**
	 * The label from resources becomes the button text; implementing ActionListener lets the same
	 * object be registered on the text field.
	 */
	public AddAction() {
	    super(sRes.getString("button.Add"));
	}
	public void actionPerformed(ActionEvent e) {
	    addItemToTable();
	}
    }

    class HelpAction extends AbstractAction {
	public HelpAction() {
	    super(sRes.getString("button.Help"));
	}
	public void actionPerformed(ActionEvent e) {
	     // Opens the named help topic for this dialog through MLHelpServices.
	     MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab","matlab_env"), "matlab_env_findfiles_exlfilter");
	}
    }
    class SelectAllAction extends AbstractAction {
	public SelectAllAction() {
	    super(sRes.getString("button.SelectAll"));
	}
	/**
	 * Sets column 0 to ON for every row through the sorter, each call firing a cell update; unlike
	 * MyTable.checkAll it leaves the table's check state unchanged.
	 */
	public void actionPerformed(ActionEvent e) {
	   for (int i = 0; i < fSorter.getRowCount(); i++)
	       fSorter.setValueAt(ON, i, 0);
	}
    }

    class ClearAllAction extends AbstractAction {
	public ClearAllAction() {
	    super(sRes.getString("button.ClearAll"));
	}
	/**
	 * Sets column 0 to OFF for every row through the sorter; the table's check state used by
	 * MouseHandler is not touched.
	 */
	public void actionPerformed(ActionEvent e) {
	    for (int i = 0; i < fSorter.getRowCount(); i++)
		fSorter.setValueAt(OFF, i, 0);
	}
    }
    
    /**
     * Table model over the ExtItem Vector: column 0 is the editable Boolean check state and column
     * 1 the read-only extension text; rows are addressed by position in the Vector, not by view
     * order.
     */
    class MyTableModel extends AbstractTableModel {
	private String[]        icolumnNames;
	private Vector          idata;

	public MyTableModel(Vector data, String[] columns) {
	    idata = data;
	    icolumnNames = columns;
	}

	public int getColumnCount() {   
	    return icolumnNames.length;   
	}  

	public int getRowCount() { 
	    return idata.size();  
	}

	/**
	 * Replaces the backing Vector and fires a full data change; restoreDefaults passes the same
	 * Vector it has just refilled.
	 */
	public void setData(Vector v) {
	    idata = v;
	    fireTableDataChanged();
	}

	public String getColumnName(int col) {
	    return icolumnNames[col];
	}	
	
	public Object getValueAt(int row, int col) {
	    if (col == 0)
		return ((ExtItem)idata.elementAt(row)).getBooleanState();
	    else
		return ((ExtItem)idata.elementAt(row)).getExtension();
	}
	
	/**
	 * Appends at the end of the Vector and returns the new row count, which is one more than the
	 * new item's index.
	 */
	public int addRow(ExtItem r) {
	  
		idata.insertElementAt(r, getRowCount());  
	    fireTableRowsInserted(getRowCount(), getRowCount());
	    return (getRowCount());
	}
	
	public void removeRow(int row) {
	    // fire table model event first, because removeElemet resets rowCount
	    fireTableRowsDeleted(row, row);
	    idata.removeElementAt(row);	
	}
	
	/**
	 * The class comes from the first row's value, Boolean for column 0 and String for column 1, so
	 * JTable shows column 0 as check boxes; this relies on the data having at least one row.
	 */
	public Class getColumnClass(int col) {
	    return getValueAt(0, col).getClass();
	}
	
	public boolean isCellEditable(int row, int col) {
	    if (col == 0)
		return true;
	    return false;
	}
	
	/**
	 * Only column 0 stores a value, unboxing the Boolean into the ExtItem; the update event fires
	 * for any column.
	 */
	public void setValueAt(Object value, int row, int col) {
	    if (col == 0) 
		((ExtItem)idata.elementAt(row)).setState(((Boolean)(value)).booleanValue());	
	    fireTableCellUpdated(row, col);
	}	
    }

    /**
     * One extension and its checked state; the extension is fixed after construction, and the
     * state can be changed only from code in this package.
     */
    public static class ExtItem {
	private String iExt;
	private boolean iState;
	
	public ExtItem(String ext, boolean state) { 
	    iExt = ext;
	    iState = state;
	}

	public String getExtension() {
	    return iExt;
	}
	
	public boolean getState() {
	    return iState;
	}
	
	void  setState(boolean s) {
	    iState = s;
	}

	/**
	 * Returns the shared ON or OFF constant rather than a new Boolean.
	 */
	public Boolean getBooleanState() {
	    if (iState)
		return ON;
	    return OFF;
	}
    }


   /**
    * Sorting view over MyTableModel: each row index it receives is a view index, translated to a
    * model index through viewToModel, which is built lazily and discarded whenever rows or sort
    * directives change. It listens to the wrapped model and re-fires events as its own, so the
    * table only talks to the sorter; it extends DefaultTableModel but overrides the row and value
    * methods to delegate.
    */
   private static class MyTableSorter extends DefaultTableModel {
       
    	protected MyTableModel tableModel;

	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	/**
	 * Sentinel returned by getDirective for a column with no directive; its NOT_SORTED direction
	 * is what getSortingStatus reports.
	 */
	private static Directive EMPTY_DIRECTIVE = new Directive(-1, NOT_SORTED);

	/**
	 * Used for columns whose class is Comparable; LEXICAL_COMPARATOR compares toString values
	 * otherwise.
	 */
	public static final Comparator COMPARABLE_COMAPRATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
		    return ((Comparable)o1).compareTo(o2);
		}
	    };
	public static final Comparator LEXICAL_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
		    return o1.toString().compareTo(o2.toString());
		}
	    };
       
     
       /**
        * viewToModel[v] holds the model index of view row v and modelToView is its inverse; null
        * means the mapping is rebuilt on next use.
        */
       private Row[] viewToModel;
       private int[] modelToView;

       private JTableHeader tableHeader;
       private TableModelListener tableModelListener;
       /**
        * Per-class comparators set through setColumnComparator take priority in getComparator;
        * sortingColumns holds Directives in the priority order used by Row.compareTo.
        */
       private Map columnComparators = new HashMap();
       private List sortingColumns = new ArrayList();

       public MyTableSorter() {
	   this.tableModelListener = new TableModelHandler();
       }

       public MyTableSorter(MyTableModel model) {
	   this();
	   setTableModel(model);
       }

       public MyTableSorter(MyTableModel model, JTableHeader tableHeader) {
	   this();
	   setTableHeader(tableHeader);
	   setTableModel(model);
       }

       private void clearSortingState() {
	   viewToModel = null;
	   modelToView = null;
       }

       public TableModel getTableModel() {
	   return tableModel;
       }

       /**
        * Moves the listener from any old model to the new one so events keep flowing only to this
        * sorter, then drops the mapping and fires a structure change.
        */
       public void setTableModel(MyTableModel tableModel) {

	   if (this.tableModel != null) {
	       this.tableModel.removeTableModelListener(tableModelListener);
	   }
	   
	   this.tableModel = tableModel;
	   if (this.tableModel != null) {
	       this.tableModel.addTableModelListener(tableModelListener);
	   }
	   
	   clearSortingState();
	   fireTableStructureChanged();
       }

       public JTableHeader getTableHeader() {
	   return tableHeader;
       }

       /**
        * Adds MouseHandler to the new header and installs SortedTableHeaderRenderer on both the
        * old and new headers; the argument is dereferenced before any null check, so it must not
        * be null.
        */
       public void setTableHeader(JTableHeader tableHeader) {
	   tableHeader.addMouseListener(new MouseHandler());

	   // handle transition to different Table Header
	   if (this.tableHeader != null) {
	       this.tableHeader.setDefaultRenderer(new SortedTableHeaderRenderer());
	   } 
	   this.tableHeader = tableHeader;
	   if (this.tableHeader != null) {
	       this.tableHeader.setDefaultRenderer(new SortedTableHeaderRenderer());
	   }
       }

       public boolean isSorting() {
	   return sortingColumns.size() != 0;
       }

       /**
        * Linear search; setSortingStatus removes a column's old directive before adding one, so it
        * keeps at most one per column.
        */
       private Directive getDirective(int column) {
	   for (int i = 0; i < sortingColumns.size(); i++) {
	       Directive directive = (Directive) sortingColumns.get(i);
	       if (directive.column == column) {
		   return directive;
	       }
	   }
	   return EMPTY_DIRECTIVE;
       }

       public int getSortingStatus(int column) {
	   return getDirective(column).direction;
       }

       private void sortingStatusChanged() {
	   clearSortingState();
	   fireTableDataChanged();

	   if (tableHeader != null) {
	       tableHeader.repaint();
	   }
       }
   
       private int fSortCol = 0;
       private int fSortDir = ASCENDING;

       /**
        * Replaces any directive for the column, and NOT_SORTED just removes it; the constructor's
        * call with column 1 and ASCENDING leaves one directive on the extension column. fSortCol
        * and fSortDir record the last request.
        */
       public void setSortingStatus(int column, int status) {
	    
	 fSortCol = column;
	 fSortDir = status;
	   Directive directive = getDirective(fSortCol);  // remove Directive for  sorted column
	   if (directive != EMPTY_DIRECTIVE) {
	       sortingColumns.remove(directive);
	   }
	   if (fSortDir != NOT_SORTED) {                  // add new directive
	       sortingColumns.add(new Directive(fSortCol, fSortDir));
	   }
	   sortingStatusChanged();

       }

       
       /**
        * Drops all directives, as when the model's structure changes.
        */
       private void cancelSorting() {
	   sortingColumns.clear();
	   sortingStatusChanged();
       }

       public void setColumnComparator(Class type, Comparator comparator) {
	   if (comparator == null) {
	       columnComparators.remove(type);
	   } else {
	       columnComparators.put(type, comparator);
	   }
       }

       /**
        * Order of choice: a registered comparator for the column's class, then
        * COMPARABLE_COMAPRATOR if that class implements Comparable, else LEXICAL_COMPARATOR; the
        * Comparable Class object is loaded once and cached in comparableClass.
        */
       protected Comparator getComparator(int column)
       {
	   Class columnType = tableModel.getColumnClass(column);
	   
	   Comparator comparator = (Comparator)columnComparators.get(columnType);
	   
	   if (comparator != null) {
	       return comparator;
	   }
	   if ((comparableClass == null ? (comparableClass = FileExtensionFilter.loadClass("java.lang.Comparable")) : comparableClass).isAssignableFrom(columnType)) {
	       return COMPARABLE_COMAPRATOR;
	   }
	   return LEXICAL_COMPARATOR;
       }

       /**
        * Rebuilds when missing or longer than the model, as after a deletion, then sorts the
        * identity mapping by Row.compareTo. Model rows ".txt", ".M", ".c" sorted ascending on
        * column 1 compare as ".txt", ".m", ".c" and give viewToModel [2, 1, 0].
        */
       private Row[] getViewToModel()
       {
	   if (viewToModel == null || viewToModel.length > tableModel.getRowCount()) {
	       int tableModelRowCount = tableModel.getRowCount();
	       viewToModel = new Row[tableModelRowCount];
	       for (int row = 0; row < tableModelRowCount; row++) {
		   viewToModel[row] = new Row(row);
	       }
	       if (isSorting()) {
		   Arrays.sort(viewToModel);
	       }
	   }
	   return viewToModel;
       }

       public int modelIndex(int viewIndex)
       {
	   return getViewToModel()[viewIndex].modelIndex;
       }

       /**
        * Inverts viewToModel; for viewToModel [2, 1, 0] this sets modelToView[2]=0, [1]=1 and
        * [0]=2.
        */
       private int[] getModelToView()
       {
	   if (modelToView == null) {
	       int n = getViewToModel().length;
	       modelToView = new int[n];
	       for (int i = 0; i < n; i++) {
		   modelToView[modelIndex(i)] = i;
	       }
	   }
	   return modelToView;
       }

       // TableModel interface methods
       
       public int getRowCount() {
	   // Counts come straight from the model, so the view always has as many rows as the model.
	   return (tableModel == null) ? 0 : tableModel.getRowCount();
       }

       public int getColumnCount() {
	   return (tableModel == null) ? 0 : tableModel.getColumnCount();
       }

       public String getColumnName(int column) {
	   return tableModel.getColumnName(column);
       }

       public Class getColumnClass(int column) {
	   return tableModel.getColumnClass(column);
       }

       /**
        * Each row-based method translates the view row first, which builds and sorts the mapping
        * if it was cleared.
        */
       public boolean isCellEditable(int row, int column) {
	   return tableModel.isCellEditable(modelIndex(row), column);
       }

       public Object getValueAt(int row, int column) {
	   return tableModel.getValueAt(modelIndex(row), column);
       }

       public void setValueAt(Object aValue, int row, int column) {
	   tableModel.setValueAt(aValue, modelIndex(row), column);
       }
       
       /**
        * The mapping is cleared before the model changes so the next access re-sorts with the new
        * row; returns the model's new row count.
        */
       public int addRow(ExtItem e) {
	   clearSortingState();
	   return tableModel.addRow(e);
       }
	 
       /**
        * Clearing and then calling modelIndex rebuilds the mapping from the current data before
        * the view row is translated; negative rows, as from an empty selection, are ignored.
        */
       public void removeRow(int row) {
	   clearSortingState();
	   if(row >= 0)
	      tableModel.removeRow(modelIndex(row));
       }
       
       public void resetTableData(Vector data) {
	   clearSortingState();
	   tableModel.setData(data);
       } 

       
       /**
        * Wraps a model index so Arrays.sort can order rows; compareTo walks the directives in
        * order, and the first column whose values differ decides, reversed for DESCENDING.
        */
       private class Row implements Comparable {
	   private int modelIndex;

	   public Row(int index) {
	       this.modelIndex = index;
	   }

	   public int compareTo(Object o) {
	       int row1 = modelIndex;
	       int row2 = ((Row) o).modelIndex;

	       for (Iterator it = sortingColumns.iterator(); it.hasNext();) {
		   Directive directive = (Directive) it.next();
		   int column = directive.column;
		   Object o1 = tableModel.getValueAt(row1, column);
		   Object o2 = tableModel.getValueAt(row2, column);
		   // compare only table cell string values, 
		   // not boolean one
		   if (column != 0) {
		     // Extension text is compared in lower case, so ".M" sorts together with ".m"; the
		     // check-box column keeps its Boolean values.
		     o1 = o1.toString().toLowerCase();
		     o2 = o2.toString().toLowerCase(); 
		   }
		   int comparison = 0;
		   // Define null less than everything.
		   if (o1 == null && o2 == null) {
		       comparison = 0;
		   } else if (o1 == null) {
		       comparison = -1;
		   } else if (o2 == null) {
		       comparison = 1;
		   } else {
		       comparison = getComparator(column).compare(o1, o2);
		   }
		   if (comparison != 0) {
		       return directive.direction == DESCENDING ? -comparison : comparison;
		   }
	       }
	       return 0;
	   }
       }

       private class TableModelHandler implements TableModelListener {
	   public void tableChanged(TableModelEvent e) {
	       // If we're not sorting by anything, just pass the event along.
	       if (!isSorting()) {
		   // Without sort directives view and model rows coincide, so the event passes through
		   // unchanged once the stale mapping is dropped.
		   clearSortingState();
		   fireTableChanged(e);
		   return;
	       }

	       // If the table structure has changed, cancel the sorting; the
	       // sorting columns may have been either moved or deleted from
	       // the model.
 	       if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
		   cancelSorting();
		   fireTableChanged(e);
		   return;
	       }

	       // We can map a cell event through to the view without widening
	       // when the following conditions apply:
	       // 
	       // a) all the changes are on one row (e.getFirstRow() == e.getLastRow()) and,
	       // b) all the changes are in one column (column != TableModelEvent.ALL_COLUMNS) and,
	       // c) we are not sorting on that column (getSortingStatus(column) == NOT_SORTED) and,
	       // d) a reverse lookup will not trigger a sort (modelToView != null)
	       //
	       // Note: INSERT and DELETE events fail this test as they have column == ALL_COLUMNS.
	       //
	       // The last check, for (modelToView != null) is to see if modelToView
	       // is already allocated. If we don't do this check; sorting can become
	       // a performance bottleneck for applications where cells 
	       // change rapidly in different parts of the table. If cells
	       // change alternately in the sorting column and then outside of
	       // it this class can end up re-sorting on alternate cell updates -
	       // which can be a performance problem for large tables. The last
	       // clause avoids this problem.
	       int column = e.getColumn();
	       if (e.getFirstRow() == e.getLastRow() && column != TableModelEvent.ALL_COLUMNS && 
		   getSortingStatus(column) == NOT_SORTED && modelToView != null) {
		   // Translates the model row to its view row so the forwarded event names the row the
		   // table displays.
		   int viewIndex = getModelToView()[e.getFirstRow()];
		   fireTableChanged(new TableModelEvent(MyTableSorter.this,
							viewIndex, viewIndex,
							column, e.getType()));
		   return;
	       }

	       // Something has happened to the data that may have invalidated the row order.
	       fireTableDataChanged();
	   }
       }

      // When listening to table header mouse event we assume that
      // user clicks on the table header, not on the column separator.

       private class MouseHandler extends MouseAdapter {
	   /**
	    * Handles only clicks over the check-box column: with state ALL or MIXED, MIXED being the
	    * initial value, every row is unchecked, otherwise every row is checked, so the first click
	    * unchecks all and later clicks alternate. Clicks over the extension column do nothing
	    * here.
	    */
	   public void mouseClicked(MouseEvent e) {
	       JTableHeader h = (JTableHeader)e.getSource();
	       TableColumnModel columnModel = h.getColumnModel();
	       int viewColumn = columnModel.getColumnIndexAtX(e.getX());
	       if (viewColumn != -1) {
		   int column = columnModel.getColumn(viewColumn).getModelIndex();
		   if (column == 0) {
		       if (sTable.getCheckState() == MyTable.ALL || sTable.getCheckState() == MyTable.MIXED)
			   sTable.uncheckAll();
		       else
			   sTable.checkAll();
		   }
	       }
	   }
       }

       /**
        * One sort key: a model column and its direction, ASCENDING 1 or DESCENDING -1.
        */
       private static class Directive {
	   private int column;
	   private int direction;

	   public Directive(int column, int direction) {
	       this.column = column;
	       this.direction = direction;
	   }
       }
   }
    
   /**
    * JTable subclass adding sort queries over fSorter and the check-all state that MouseHandler
    * reads.
    */
   private class MyTable extends MJTable {
       
       /**
        * Starts at MIXED; only checkAll and uncheckAll change it, so toggling single check boxes
        * does not update it.
        */
       private int iCheckState = 0;
       static final int MIXED = 0;
       static final int ALL = 1;
       static final int NONE = 2;
       
       MyTable(MyTableSorter model) {
	   super(model);
       }

       /**
        * Returns the first column with a directive, or -1; getSortDirection then gets NOT_SORTED
        * for -1 because no directive has that column.
        */
       public int getSortColumn() {
	   for (int col = 0; col < fSorter.getColumnCount(); col++) {
	       if (fSorter.getSortingStatus(col) != MyTableSorter.NOT_SORTED) {
		   return col;
	       }
	   }
	   return -1;
       }

       public int getSortDirection() {
	   return fSorter.getSortingStatus(getSortColumn());
       }

       int getCheckState() {
	   return iCheckState;
       }

       void setCheckState(int state) {
	   iCheckState = state;
       }

       /**
        * Each setValueAt goes through the sorter, so rows are addressed by view index and each
        * fires a cell update.
        */
       void checkAll() {
	   for (int row = 0; row < fSorter.getRowCount(); row++)
	       fSorter.setValueAt(FileExtensionFilter.ON, row, 0);
	   setCheckState(ALL); 
       }
       
       void uncheckAll() {
	   for (int row = 0; row < fSorter.getRowCount(); row++)
	       fSorter.setValueAt(FileExtensionFilter.OFF, row, 0);
	   setCheckState(NONE);
       }      
   }

   /**
    * Standalone launch: shows a small frame and opens the dialog over it; the dialog reads the
    * preferences and writes them on OK.
    */
   public static void main(String[] args) {
       MJFrame c = new MJFrame("Test");
       c.setSize(200, 100);
       c.setLocation(300,300);
       c.setVisible(true);
       FileExtensionFilter dialog = new FileExtensionFilter(c);
       dialog.show();
   }

    /**
     * Cache for the Comparable Class object used by getComparator, filled on first use.
     */
    static Class comparableClass;
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so a missing class surfaces as an
     * Error rather than a checked exception.
     */
    static Class loadClass(String className) {
	try {
		return Class.forName(className);	    
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }        
}

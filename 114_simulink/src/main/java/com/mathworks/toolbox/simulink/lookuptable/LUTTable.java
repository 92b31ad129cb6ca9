package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/////////////////////////////////
//=LUTTable====================//
/////////////////////////////////

//Class hierarchy: MJTable --> LUTCommonTable --> this

//LUTTable: This class is the table used to display the data in
//the look-up table.

//constants for the table modes
//1D - 1 column table with breakpoint.
//2D - n column table with breakpoints

public class LUTTable extends LUTCommonTable
{
    //constants for table modes
    static final int TWOD_TABLE_AND_BP = 1;
    static final int TWOD_TABLE_ONLY = 2;
    static final int TWOD_BP_ONLY = 3;
    static final int ONED_TABLE_AND_BP = 4;
    static final int ONED_TABLE_ONLY = 5;
    static final int ONED_BP_ONLY = 6;

    //variable that maintains connection to MATLAB
    private Matlab fMatlab = Simulink.getSimulinkInstance();
	private LUT lutOwner = null;
	
	/**
	 * 0 matches no mode constant. Until setTableMode is called, getCellRenderer takes its default
	 * branch and setColumnMinWidth does nothing.
	 */
	private int fTableMode = 0; 		//current table mode	
	private LUTBreakPointRenderer fBPRenderer = new LUTBreakPointRenderer();	//breakpoint renderer
	private LUTRowHeaderRenderer fRowHeaderRenderer = new LUTRowHeaderRenderer();	//Row header renderer
	private DefaultTableCellRenderer fTblCellRenderer = new DefaultTableCellRenderer(); //table renderer
	private boolean fUpdatePlot = false;		//true when plot needs to be updated
	private boolean fRowBPIsEditable = true; 	//row breakpoint editable flag
	private boolean fColumnBPIsEditable = true; //column breakpoint editable flag
	private boolean sToggle;
	private boolean sExtend;

    //Constructor
    public LUTTable()
    {
		setDoubleBuffered(true);
		setToolTipText(LUTResourceBundle.getString("tooltip.lutTable"));
		// LUTSetModelRunnable.tableChanged compares against this same literal to choose the MATLAB
		// callback.
		setName("DataTable");
		getTableHeader().setReorderingAllowed(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setRowHeight(20);
        setCellSelectionEnabled(true);

		//check - try editing row and column selection
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);

		//Enable single interval selection
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}
	//Constructor 2
	public LUTTable(LUT lutOwner)
	{
		this(); // Call default constructor
		this.lutOwner = lutOwner; 
	}
		
	//Method to set table mode
	public void setTableMode(int aMode)
	{
		fTableMode = aMode;
	}
	//Method to get table mode
	public int getTableMode()
	{
		return fTableMode;
	}
	//Method to set the update plot flag
	public void setUpdatePlot(boolean aFlag)
	{
		fUpdatePlot = aFlag;
	}

  /**
   * Only queues the block write on the event thread. The cells are unchanged when this returns.
   */
  public void setValueAtFromMATLAB(final Object[][] aValue, final int row, final int column) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
			   setValueAtRun(aValue, row, column);
       	 }
   	});
  } 
    
  /**
   * Only queues the single-cell write on the event thread. The cell is unchanged when this
   * returns.
   */
  public void setValueAtFromMATLAB(final Object aValue, final int row, final int column) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
		setValueAtRun(aValue, row, column);
		    }
	  });
  		
  }
    
  
  //Hacked setValueAt to check for non-numeric values
  public void setValueAt(Object aValue, int row, int column)  {

	  // Any exception from the write is printed and swallowed, so it never leaves setValueAt.
	  try
	  {
		  setValueAtRun(aValue, row, column);

	  }
	  catch (Exception e)
	  {
		  e.printStackTrace(); // We ahve to make sure that the state of this app is correct 
	  }

  }
  
	/**
	 * The width of aValue[0] is used for every row, so each row must be at least that long.
	 * Example: a 2x3 block at (1,4) fills rows 1-2 and columns 4-6.
	 */
	private void setValueAtRun(Object[][] aValue, int row, int column)
	{
		if(aValue==null || aValue.length<=0)
			return;

		// Have to call the set value again for each cell
		int rowCount = aValue.length;
		int colCount = aValue[0].length;

		Object object = null;
		for (int r = row; r < row + rowCount; r++)
		{
			for (int c = column; c < column + colCount; c++)
			{
				object = aValue[r - row][c - column];
				setValueAtRun(object, r, c);
			}
		}
	}
  
	/**
	 * A null current value drops the write. A "--" cell keeps its marker whatever aValue holds.
	 */
	private void setValueAtRun(Object aValue, int row, int column) 
      {
		// The user will create an empty table (one thats not being displayed anything)
		// and then they will pass in a new range row/col which is wrong because the table is empty
		Object oldVal = super.getValueAt(row, column);

		if (oldVal != null) {
          if(oldVal.toString().equals("--"))
      	    super.setValueAt(oldVal, row, column);
          else
          {
            // check to be only a number.	
            try {
              // If the model throws, the user gets a message and the old value is written back.
              super.setValueAt(aValue, row, column);
              //Update plot if needed
              if(fUpdatePlot == true)
              {
                  // Sent once per cell, so a block write makes one MATLAB call per cell.
                  Object fCellData[] = {"java_event", "doPlotUpdate"};
                  fMatlab.feval("sltbledit", fCellData, (CompletionObserver)null);
              }
            } catch (Exception e) {
              new MJOptionPane();
              MJOptionPane.showMessageDialog(getRootPane(), LUTResourceBundle.getString("msg.nonnum"));
              super.setValueAt(oldVal, row, column);
            }
          }
		}
      }    


	//Method to set column minimum width
	private void setColumnMinWidth()
	{
		// In these modes column 0 holds breakpoints or row headers and gets a 100-pixel minimum
		// width. Table-only modes are left alone.
		if((getTableMode() == LUTTable.TWOD_TABLE_AND_BP) ||
		   (getTableMode() == LUTTable.TWOD_BP_ONLY) ||
		   (getTableMode() == LUTTable.ONED_TABLE_AND_BP) ||
		   (getTableMode() == LUTTable.ONED_BP_ONLY))
		{
			if(getColumnCount() > 0)
				getColumnModel().getColumn(0).setMinWidth(100);
		}
	}

    //Method to set the table model
  public void setLUTTableModel(final TableModel aTblModel)
  {
       Runnable sChMin = new Runnable()
       {
		    public void run()
			      {
			        setColumnMinWidth();
        	  }
         };

		// Constructing this registers it on aTblModel at once, before the model is installed.
		Runnable edtInstance = new LUTSetModelRunnable(this, aTblModel, lutOwner);
    // Queued before the model swap, so setColumnMinWidth runs against the model still installed.
    SwingUtilities.invokeLater(sChMin);
    SwingUtilities.invokeLater(edtInstance);
  }


	//Method to return cell renderer
  public TableCellRenderer getCellRenderer(int row, int column)
    {		//** Set rendeder type here
		// The alignment is reapplied on every call. This shared renderer is returned for data
		// cells.
		fTblCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		// When the view's column count differs from the model's, indices can't be matched to the
		// mode layout, so a plain renderer is used.
		if(getModel().getColumnCount() != getColumnCount())
			return new DefaultTableCellRenderer();

		switch(getTableMode())
		{
		// Column 0 is the row header, column 1 holds row breakpoints and row 0 holds column
		// breakpoints. At (0,1) the row-breakpoint rule wins.
		case TWOD_TABLE_AND_BP:
		    if(column == 0)
	    		{
			    	return fRowHeaderRenderer;
		    	}
			if(((column == 1) || (row == 0)))
				{
					if(column == 1)
					{
						if(fRowBPIsEditable == true)
							return fBPRenderer;
						else return fRowHeaderRenderer;
					}
					else
					{	
						if(fColumnBPIsEditable == true)
							return fBPRenderer;
						else return fRowHeaderRenderer;
					}
				}
		    return fTblCellRenderer;
		case TWOD_TABLE_ONLY:
			return fTblCellRenderer;
		case TWOD_BP_ONLY:
			return new DefaultTableCellRenderer();
		case ONED_TABLE_AND_BP:
			if(column==0)
				return fBPRenderer;
			return fTblCellRenderer;
		case ONED_TABLE_ONLY:
			return fTblCellRenderer;
		case ONED_BP_ONLY:
			return fBPRenderer;
		default:
			return new DefaultTableCellRenderer();
		}
    }

	//Method to return cell editor
	public TableCellEditor getCellEditor(int row, int column)
	{
	  //choose the editor alignment based on conditions.
		//bp row
		if(getTableMode() == LUTTable.TWOD_BP_ONLY || getTableMode() == LUTTable.ONED_BP_ONLY ||
		(getTableMode() == LUTTable.ONED_TABLE_AND_BP) && column == 0 ||
		((getTableMode() == LUTTable.TWOD_TABLE_AND_BP) && (column == 1 || row == 0)))
		{
			// Breakpoint cells get a centred editor and all others a right-aligned one. A new
			// editor is built on every call.
			LUTTextField trf = new LUTTextField();
			trf.setHorizontalAlignment(JTextField.CENTER);
			return new LUTCellEditor(trf);
		}
		else
		{
	    	LUTTextField trf = new LUTTextField();
			trf.setHorizontalAlignment(JTextField.RIGHT);
			return new LUTCellEditor(trf);
		}
	}

    //Method to set BP editable flag
    public void setBreakPointRenderer(boolean anRowFlag, boolean aColumnFlag)
    {
        // These flags affect rendering in TWOD_TABLE_AND_BP only. getCellEditor ignores them.
        fRowBPIsEditable = anRowFlag;
        fColumnBPIsEditable = aColumnFlag;
    }
	
	//Method to change selection from MATLAB
	public void changeSelectionFromMATLAB(final int rowIndex, final int columnIndex, 
		final boolean toggle, final boolean extend)
	{
		// Runs changeSelection later on the event thread. toggle and extend keep JTable's meaning.
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					changeSelection(rowIndex, columnIndex, toggle, extend);
				}
			});
	}	


}//end LUTTable

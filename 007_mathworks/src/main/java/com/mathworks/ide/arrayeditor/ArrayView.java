package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.TableDataEvent;
import com.mathworks.mwt.table.TableDataListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * A component which supports viewing MATLAB array data.
 *
 * @deprecated
 */
@Deprecated
public class ArrayView extends MWTable {

	//
	// STATUS CODES (used when printing messages in dialog space)
	//

	private static final int STATUS_INIT         = 0;
	/**
	 * STATUS_OK has no message: getStatusString returns null for it, which lets getPreferredSize
	 * fall back to the table's own size.
	 */
	private static final int STATUS_OK           = 1;
	private static final int STATUS_NONEXISTENT  = 2;
	private static final int STATUS_UNSUPPORTED  = 3;
	private static final int STATUS_TOO_LARGE    = 4;
	private static final int STATUS_OUT_OF_SCOPE = 5;
	private static final int STATUS_ERROR        = 6;
	private static final int STATUS_EMPTY        = 7;
	private static final int STATUS_NOT_2D       = 8;
	private static final int STATUS_NO_VARIABLE  = 9;

	//
	// MARGINS (including borders)
	//

	private static final int STATUS_MARGIN = 4;


	//
	// INSTANCE VARIABLES
	//

    private Font fFactorFont;
    /**
     * Holds an AWTEventMulticaster chain, so any number of listeners can be added and each
     * receives every event.
     */
    private ActionListener fArrayViewListener;
    /**
     * Holds only one listener: adding another replaces it.
     */
    private ActionListener fArrayViewEditingListener;
    /**
     * Shared by every ArrayView and fetched only by the first instance whose setupTable runs.
     */
    private static Clipboard sClip;
    
    // Field for handling asynchronous pasting
    private Rectangle fPendingPasteSelection = null;
	
	//
	// Listener & Model Data ______________________________________________________________
	//

	/**
	 * The listener class for the table data
	 */
	private class MyDataListener implements TableDataListener {
	    public void rowsAdded(TableDataEvent e) {
	    }

	    public void rowsRemoved(TableDataEvent e) {
	    }

	    public void dataBoundsChanging(TableDataEvent e) {
	    }

	    public void dataChanged(TableDataEvent e) {
			if (fArrayViewListener != null) {
				ActionEvent ae = new ActionEvent(ArrayView.this,
					ActionEvent.ACTION_PERFORMED,
					"ArrayViewUpdatedDataChanged");
				fArrayViewListener.actionPerformed(ae);
			}
	    }

	    public void dataBoundsChanged(TableDataEvent e) {
	    	// Widths and alignment are recomputed only while the variable is displayable. Types 1
	    	// and 4 get alignment 0; all others keep the default of 2 set in setupTable.
	    	if (getStatus() == STATUS_OK) {
	    		updateColumnWidths();
	    		switch (getMVD().getType()) {
	    			case 1:
	    			case 4:
		    			getTableStyle().setHAlignment(0);
		    			break;
	    			default:
		    			getTableStyle().setHAlignment(2);
	    		}
	    	}
			if (fArrayViewListener != null) {
				ActionEvent ae = new ActionEvent(ArrayView.this,
					ActionEvent.ACTION_PERFORMED,
					"ArrayViewUpdatedDataBoundsChanged");
				fArrayViewListener.actionPerformed(ae);
			}
	    }
	}

	//
	// Definition of PREFERRED SIZE

    public Dimension getPreferredSize() {
    	if (getStatusString() == null)
    	    return super.getPreferredSize();

    	// Pads the status message by 10%: a 200 px message asks for 220 px. This only ever widens
    	// the preferred size, never narrows it.
    	int w = (int)(1.1 * getFontMetrics(getFont()).stringWidth(getStatusString()));

		if (w > super.getPreferredSize().width)
		   return new Dimension(w, super.getPreferredSize().height);
		else
		   return super.getPreferredSize();
	}

	private ArrayViewCellText fArrayViewCellText;

	/**
	 * Returns whether the cell editor is currently active.
	 */
	public boolean isEditing() {
	    if (fArrayViewCellText == null) return false;
	    return fArrayViewCellText.isEditing();
    }

	public void setEditingCell(int row, int col) {
	    // Only rows past the end are clamped; negative rows and columns pass through unchanged.
	    // With zero rows the row becomes -1.
	    if (row >= getData().getHeight())
		row = getData().getHeight() - 1;
	    super.setEditingCell(row, col);
    }

	/** pin row to a valid range */
	public void select(int r0, int c0) {
	    if (r0 >= getData().getHeight())
		r0 = getData().getHeight() - 1;
	    super.select(r0, c0);
	}

	public void editingStopped() {
		if (fArrayViewEditingListener != null) {
			ActionEvent ae = new ActionEvent(ArrayView.this,
			    ActionEvent.ACTION_PERFORMED,
			    "EditingStopped");
			fArrayViewEditingListener.actionPerformed(ae);
		}
	}

    private void setupTable() {
        getColumnOptions().setAutoLabel(2);
        getColumnOptions().setResizable(true);
        getRowOptions().setAutoLabel(2);
        getColumnOptions().setHeaderSelectable(true);
        getRowOptions().setHeaderSelectable(true);
        getSelectionOptions().setMode(2);
        getTableStyle().setHAlignment(2);
        getVScrollbarOptions().setOverlappingHeader(true);
        getHScrollbarOptions().setOverlappingHeader(true);
        getTableStyle().setEditable(true);
        setCursorType(0);
        setExcelMode(true);

		// Handle font sizes for Hi-DPI desktops
		Font font = getFont();
		float newSize = ResolutionUtils.scaleSize(font.getSize());
		setFont(font.deriveFont(newSize));

        // Equivalent to String.class; if the lookup failed, the editor would be registered with a
        // null class.
        Class refClass = null;
        try {
            refClass = Class.forName("java.lang.String");
        } catch (ClassNotFoundException _ex) {
		}


		// Until this is assigned, isEditing returns false.
		fArrayViewCellText = new ArrayViewCellText(this);
		registerCellType(refClass, fArrayViewCellText);

		getData().addDataListener(new MyDataListener());

		// Record factor font
		updateFactorFont();

		// Grab the system clipboard (but only if it has not been grabbed already
		// by another ArrayView)
		if (sClip == null)
		    sClip = getToolkit().getSystemClipboard();
		
		// Completes the asynchronous paste: the pending selection is applied when the model
		// reports DataBoundsChangedCompleted.
		getMVD().addActionListener(new PasteSelector());
	}

    public ArrayView(MLArrayRef ref) {
	    super(new MatlabVariableData(ref));
		setupTable();
		fArrayViewListener = null;
    }

    //
    // Accessor methods for model variables _______________________________________________
    //

    public int getVarWidth() {
    	return getMVD().getVarWidth();
    }

    public void setVarWidth(int w) {
    	getMVD().setVarWidth(w, this);
    }

    public int getVarHeight() {
	    return getMVD().getVarHeight();
    }

    public void setVarHeight(int h) {
    	getMVD().setVarHeight(h, this);
    }

    public int getStatus() {
    	return getMVD().getStatus();
    }

    //
    // Control Methods ____________________________________________________________________
    //

	public MLArrayRef getVariableRef() {
		return getMVD().getVariableRef();
	}

	public void setVariableRef(MLArrayRef ref) {
		getMVD().setVariableRef(ref);
	}

	public void addArrayViewListener(ActionListener listener) {
        fArrayViewListener = AWTEventMulticaster.add(fArrayViewListener, listener);
	}

	public void removeArrayViewListener(ActionListener listener) {
		fArrayViewListener = AWTEventMulticaster.remove(fArrayViewListener, listener);
	}

	public void addArrayViewEditingListener(ActionListener listener) {
	    fArrayViewEditingListener = listener;
	}

	public void removeArrayViewEditingListener(ActionListener listener) {
		// Ignores its argument and clears whichever listener is registered.
		fArrayViewEditingListener = null;
	}

    //
    // Utility Methods ____________________________________________________________________
    //

	//
	// Returns the message for the current status, or null if there is none
	//

	private String getStatusString() {
		String status = null;

		switch (getStatus()) {
		    case STATUS_INIT:
			status = ArrayViewUtils.getResource("status.Initializing");
			break;
		    case STATUS_NONEXISTENT:
			status = ArrayViewUtils.getResource("status.Nonexistent");
			break;
		    case STATUS_UNSUPPORTED:
			status = ArrayViewUtils.getResource("status.Unsupported");
			break;
		    case STATUS_TOO_LARGE:
			// The number shown in this message is a fixed literal and is not read from the model.
			status = ArrayViewUtils.getResource("status.TooLarge",
            			Integer.toString(65536));
			break;
		    case STATUS_OUT_OF_SCOPE:
			status = ArrayViewUtils.getResource("status.OutOfScope");
			break;
		    case STATUS_ERROR:
			status = ArrayViewUtils.getResource("status.Error");
			break;
		    case STATUS_EMPTY:
			status = ArrayViewUtils.getResource("status.Empty");
			break;
		    case STATUS_NOT_2D:
			status = ArrayViewUtils.getResource("status.Not2D");
			break;
		    case STATUS_NO_VARIABLE:
			status = ArrayViewUtils.getResource("status.NoVariable");
			break;
	 	}
		return status;
	}

    /**
     * Sets the font and refreshes the factor font and the column widths.
     */
    public void setFont(Font f) {
		// The factor font is derived from getFont(), so the superclass must store the new font
		// first. This override also runs from setupTable during construction.
		super.setFont(f);
		updateFactorFont();
		updateColumnWidths();
    }

    private void updateFactorFont() {
		fFactorFont = getFont().deriveFont(Font.ITALIC);
    }

	//
	// Updates the width of the columns
	//

	private void updateColumnWidths() {
		if (getStatus() == STATUS_OK) {
			int size = getMVD().getStringSize();
			int type = getMVD().getType();

			//
			// Width of columns depends upon maximum width string
			//

			Insets margins = getTableStyle().getMargins();
			Font f = getTableStyle().getFont();

			if (f != null) {
				FontMetrics fm = getFontMetrics(f);

				// Columns are sized from the width of the digit '3'. With a string size of 10, a
				// char width of 7 and margins of 2+2, the width is 74. The row header always fits
				// 11 such characters.
				getColumnOptions().setDefaultWidth(size*fm.charWidth('3') + margins.left + margins .right );
				getRowOptions().setHeaderWidth(11*fm.charWidth('3') + margins.left + margins.right);
			}

			//
			// Special case for strings. Change the column header to the
			// number of characters
			//

			if (type == 4) {
				// The column header shows the length of cell (0,0), e.g. "12 " plus the characters
				// label.
				String sz = getData().getDataAsText(0, 0);
				if (sz != null) {
					sz = sz.length() + " " + ArrayViewUtils.getResource( "label.Characters");
					setColumnHeaderData(0, sz);
					setCellData(-1, 0, sz);
					setAutoExpandColumn(0);
				}
			// Single-column data gets an auto-expanding column and no
			// column header
			} else if (type == 1 && getMVD().getWidth() == 1) {
				setColumnHeaderData(0, null);
				setAutoExpandColumn(0);
			} else {
				setColumnHeaderData(0, null);
				// Both -2 and -1 mean there is no auto-expanding column; otherwise the previously
				// expanding column has its width reset to -1.
				int autoColIndex = getAutoExpandColumn();
				setAutoExpandColumn(-1);
				if( autoColIndex != -2 && autoColIndex != -1) {
				    setColumnWidth(autoColIndex, -1);
				}
			}

			layoutScrollbars();
		}
	}

	/**
	 * Returns the string representation of the factor.
	 */
	private String getFactor() {
		return getMVD().getFactor();
	}

	// Register interest in the variable's data while the view is attached

        public void addNotify() {
           super.addNotify();
           // Must stay paired with unregisterInterests in removeNotify so that a detached view
           // stops tracking the variable.
           getMVD().registerInterests();
       }

        public void removeNotify() {
           super.removeNotify();
           getMVD().unregisterInterests();
       }

    //
    // Helper Methods _____________________________________________________________________
    //

    private MatlabVariableData getMVD() {
    	// This cast holds because the constructor always installs a MatlabVariableData; any other
    	// model would throw ClassCastException here.
    	return (MatlabVariableData)getData();
    }

    //
    // Overloaded methods for MWTable _____________________________________________________
    //

    public void paint(Graphics g) {
		// Painting the table first lets the status text and factor draw on top of it.
		super.paint(g);
		final int w = getData().getWidth();
		final int h = getData().getHeight();
		final int status = getStatus();

		// Drop any selection once the variable no longer exists or is out of scope
			   
		if (((status == STATUS_NONEXISTENT) || 
				(status == STATUS_OUT_OF_SCOPE)) 
				&& (this.getSelectedRows().length != 0) ) {
			deselectAll();
		}
		// The status text is drawn only when the table has no cells, at top-left inside the insets
		// plus STATUS_MARGIN, with the baseline at max ascent.
		if (status != STATUS_OK && w == 0 && h == 0) {
			Font f        = getFont();
			Font resizedF = f.deriveFont((float) ResolutionUtils.scaleSize(f.getSize()));
			FontMetrics metrics = getFontMetrics(resizedF);
			final int  left = getInsets().left + STATUS_MARGIN;
			final int  asc  = getInsets().top  + STATUS_MARGIN + metrics.getMaxAscent();

			g.setColor(getForeground());
			g.setFont(resizedF);
			g.drawString(getStatusString(), left, asc); 
		} else {
			final String s = getFactor();

			//
			// Factor Display
			//

			if (s != null && s.length() > 0) {
				// Factor display, centered within header block
				FontMetrics metrics = getFontMetrics(fFactorFont);
				final Insets  insets  = getInsets();
				final int     headerH = getColumnOptions().getHeaderHeight();
				final int     headerW = getRowOptions().getHeaderWidth();
				final int     stringH = metrics.getHeight();
				final int     stringW = metrics.stringWidth(s);
				final int     asc     = metrics.getAscent();
				// Centers the factor in the corner header. With headerW 80, stringW 30 and inset
				// 2, x = 27; with headerH 20, stringH 14, ascent 11 and top inset 2, y = 16.
				final int     x       = insets.left + (headerW - stringW) / 2;
				final int     y       = insets.top  + (headerH - stringH) / 2 + asc;

				g.setColor(getForeground());
				g.setFont(fFactorFont);
				g.drawString(s, x, y);
			}
		}
	}
    
    public void processMouseEvent(MouseEvent e) {
    	boolean wasConsumed = false;
    	
    	// On Unix, single presses with the button 2 / alt modifier are swallowed;
    	// a single click outside any cell selects the whole array.
    	if (e.getClickCount() == 1) {
            // Only presses whose modifiers are exactly BUTTON2_MASK are swallowed.
            if (e.getID() == MouseEvent.MOUSE_PRESSED && PlatformInfo.isUnix() &&
                    (e.getModifiers() == InputEvent.BUTTON2_MASK) &&
                    (e.getClickCount() == 1)) {
                    e.consume();
                    wasConsumed = true;
    		} else {
                    Point currentCell = this.findCell(e.getX(), e.getY());
                    // A click outside every cell selects the whole array and is consumed, so the
                    // superclass does not change the selection again.
                    if (currentCell.x == -1 && currentCell.y == -1) {
                        e.consume();
                        wasConsumed = true;
                        doSelectAll();
                    }    			
    		}
    	}
            
    	// If was consumed then do nothing. Otherwise if was not consumed then call
        //    the superclass to handle it.
        if (!wasConsumed)
            super.processMouseEvent(e);
    }
    
    public void doSelectAll() {
    	final int varWidth  = getMVD().getVarWidth();
    	final int varHeight = getMVD().getVarHeight();
	    	
    	// The selection covers the variable's dimensions, not the data model's width and height.
    	select(new Rectangle( 0, 0, varWidth, varHeight));
    }
    
	public void showErrorDialog(String errText) {
		
		MJOptionPane.showMessageDialog(this,
				errText,
				ArrayViewUtils.getResource("alert.Title"), 
        		JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Inner Class for <tt>ArrayView</tt> which is a listener for the <tt>MatlabVariableData</tt>
	 * <tt>DataBoundsChangedCompleted</tt> event. When that event is received and a paste
	 * selection is pending, the pending area is selected and the pending selection cleared.
	 */
	private class PasteSelector implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("DataBoundsChangedCompleted")) {
				if (fPendingPasteSelection != null) {
					// The copy is taken and the field cleared before select, so an event raised
					// during select cannot apply the same selection again.
					Rectangle selection = new Rectangle(fPendingPasteSelection.x, 
							fPendingPasteSelection.y, 
							fPendingPasteSelection.width,
							fPendingPasteSelection.height);
					fPendingPasteSelection = null;
					select(selection);
				}
			}
		}
	}

}

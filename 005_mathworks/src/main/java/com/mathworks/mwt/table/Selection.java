package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the selection as rectangles in data coordinates, with x as column and y as row. -2 means
 * no cell and -1 means a header. Mode 0 none, 1 single, 2 contiguous, 3 complex; selectBy 0 cell,
 * 1 row, 2 column.
 */
public class Selection
{
	protected final static int NO_MODIFIER = 0;
	protected final static int CONTIGUOUS_MODIFIER = 1;
	protected final static int COMPLEX_MODIFIER = 2;

  /**
   * trackSelection picks one of these at the start of a drag, isHilited previews it, and
   * commitSelection applies it.
   */
  private final static int REPLACE_ALL = 0;
  private final static int REPLACE_LAST = 1;
  private final static int APPEND = 2;
  private final static int REMOVE = 3;
  private final static int REMOVE_ALL = 4;


  // fields
  private Table fTable;
  private SelectionOptions fOptions;
  private Vector fSelection;

  private boolean fTracking;
  private Rectangle fTrackingRect;
  private Point fAnchor;
  private Point fLastCell;
  private int fTrackBy;
	private int fReplaceMode;

  // event support
  private Vector fSelectionListeners;


/**
  * Constructor - create rectangular cell selection metaphor for the specified table.
  * @param table - associated mwt.table.Table component
  */
protected Selection(Table table)
{
  fTable = table;
  fOptions = new SelectionOptions(this);
  fSelectionListeners = null;
  fSelection = new Vector();
  fTracking = false;
  fTrackingRect = new Rectangle();
  fTrackBy = 0; // cell
  // -2,-2 marks "no anchor"; isCellValid rejects any -2 coordinate.
  fAnchor = new Point(-2, -2);
  fLastCell = new Point(-2, -2);
	fReplaceMode = REPLACE_ALL;
}


/**
  * Get the mwt.table.SelectionOptions that control the selection behavior
  * @return SelectionOptions associated with this mwt.table.Selection component
  */
protected SelectionOptions getOptions()
{
	return fOptions;
}


/**
  * Set the mwt.table.SelectionOptions that control the selection behavior
  * @param options - new SelectionOptions for this mwt.table.Selection component
  */
protected void setOptions(SelectionOptions options)
{
  fOptions = options;
  if (fOptions != null)
    fOptions.setSelection(this);
}


/**
  * Select the specified rectangular area in the associated mwt.table.Table object. This method
	* enforces the selection granularity (row, cell, or column select) and maximum selection state.
	* Any existing selection is replaced.
  * @param r - cell or rectangular region to select
	* @seealso getOptions
	* @seealso com.mathworks.mwt.table.SelectionOptions
  */
protected void select(Rectangle r[])
{
	// Mode 0 disables selection: the current selection is kept and no event fires.
	if ((getOptions().getMode() == 0) ||
			(r == null) || (r.length <= 0) || (r[0] == null))
    return;

  // The union of the old selection is taken before clearing, so the event can report the old
  // extents.
  Enumeration elements = fSelection.elements();

	Rectangle bounds = null;
  Rectangle newRegion = null;
  if (elements.hasMoreElements())
	{
    bounds = new Rectangle((Rectangle)elements.nextElement());
    while (elements.hasMoreElements())
			bounds = bounds.union((Rectangle)elements.nextElement());
  }

  fSelection.removeAllElements();
  switch (getOptions().getMode())
	{
    case 1 : // single
      // Single mode keeps only a 1x1 cell at the origin of r[0], whatever its size.
      if ((r[0].x != -2) && (r[0].y != -2))
			{
        newRegion = new Rectangle(r[0].x, r[0].y, 1, 1);
				enforceSelectBy(newRegion, true);
        fSelection.addElement(newRegion);
      }
      break;
    case 2 : // contiguous
      if ((r[0].x != -2) && (r[0].y != -2))
			{
        newRegion = new Rectangle(r[0]);
				enforceSelectBy(newRegion, false);
        fSelection.addElement(newRegion);
      }
      break;
    case 3 : // complex
			// Complex mode stores each valid rectangle separately; newRegion is only their union,
			// for the event. For example, (0,0,1,1) and (3,2,1,1) give (0,0,4,3).
			for (int i = 0; i < r.length; ++i) 
      { 
				if ((r[i] != null) && (r[i].x != -2) && (r[i].y != -2)) 
        { 
          Rectangle spanningRect = new Rectangle(r[i]); 
					enforceSelectBy(spanningRect, false);
          if(newRegion == null) 
            newRegion = new Rectangle(spanningRect); 
          else 
            newRegion = newRegion.union(spanningRect);
          fSelection.addElement(spanningRect); 
        } 
      }  
			break; 
  } 

  // The anchor becomes the top-left of the last rectangle and the last cell its bottom-right. For
  // example, x=2,y=1,w=3,h=2 gives anchor (2,1) and last cell (4,2).
  if (fSelection.size() > 0)
	{
    Rectangle last = (Rectangle)fSelection.elementAt(fSelection.size() - 1);
    fAnchor.x = last.x;
    fAnchor.y = last.y;
    fLastCell.x = last.x + last.width - 1;
    fLastCell.y = last.y + last.height - 1;
  }

  // If every input rectangle was rejected, the selection is still cleared, but no event fires.
  if ((bounds != null) && (newRegion != null) && (!newRegion.isEmpty()))
    fireSelectionEvent(new SelectionEvent(bounds, newRegion));
  else if ((newRegion != null) && (!newRegion.isEmpty()))
    fireSelectionEvent(new SelectionEvent(0, newRegion));
}


/**
  * Select the specified rectangular area in the associated mwt.table.Table object. This method
	* enforces the selection granularity (row, cell, or column select) and maximum selection state.
  * @param r - cell or rectangular region to select
	* @seealso getOptions
	* @seealso com.mathworks.mwt.table.SelectionOptions
  */
protected void select(Rectangle r)
{
  Rectangle bounds[] = new Rectangle[1];
  bounds[0] = r;
  select(bounds);
}


/**
  * Is there any selected data?
  * @return true if no data is selected
  */
protected boolean isSelEmpty()
{
  return (fSelection.size() == 0);
}


/**
  * Get a snapshot of selected data rectangles
  * @return array of rectangular selected regions within the associated mwt.table.Table component
  */
protected Rectangle[] getSelection()
{
  // The array is new, but its elements are the stored Rectangle objects themselves.
  Rectangle r[] = new Rectangle[fSelection.size()];
  for (int i = 0; i < r.length; ++i)
		r[i] = (Rectangle)fSelection.elementAt(i);
  return r;
}


/**
  * Indicate whether or not the user is currently making a selection
  * @return true if the user is currently making a selection
  */
protected boolean isTracking()
{
  return fTracking;
}


/**
  * Determine what cell, if any, is the selection anchor for the current highlighted set of cells.
  * @return point defining the current column and row anchor cell or offset if no anchor exists -2, -2
  */
protected Point getAnchor()
{
  return fAnchor;
}


/**
  * Is the cell at the specified row and column the selection anchor point for the highlighted set of cells?
  * @return true if the cell is the current selection anchor
  */
protected boolean isAnchor(int r, int c)
{
  return (fAnchor.x == c) && (fAnchor.y == r);
}


/**
  * Get the rectangular extents for the highlighted regions of the associated mwt.table.Table
	* Note: this is the Rectangle of the last selection only.
  */
protected Rectangle getHiliteRect()
{
  // This is the live tracking rectangle, not a copy.
  return fTrackingRect;
}


/**
  * Is the table cell at the specified row and column highlighted.
  * @return true if the indicated cell is highlighted
	* @see #isSelected
  */
protected boolean isHilited(int dataRow, int dataColumn)
{
  boolean hilited = false;
	int element = 0;
	// While a drag is in progress, highlighting previews what commitSelection will do in the
	// chosen replace mode.
	if (!fTracking)
		hilited = isSelected(dataRow, dataColumn);
	else
	{
		if (fReplaceMode == REPLACE_ALL)
			hilited = fTrackingRect.contains(dataColumn, dataRow);
		else if (fReplaceMode == REMOVE_ALL)
			hilited = false;
		else if (fReplaceMode == APPEND)
			hilited = isSelected(dataRow, dataColumn) || (fTrackingRect.contains(dataColumn, dataRow));
		else if (fReplaceMode == REMOVE)
		{
			hilited = isSelected(dataRow, dataColumn);
			if (hilited)
				hilited = !(fTrackingRect.contains(dataColumn, dataRow));
		}
		else
		{
			// REPLACE_LAST: the last stored rectangle is shown as the current tracking rectangle
			// instead.
			while ((element < fSelection.size()) && (!hilited))
			{
				Rectangle rect;
				if (element != fSelection.size() - 1)
					rect = (Rectangle)fSelection.elementAt(element);
				else
					rect = fTrackingRect;
				hilited = rect.contains(dataColumn, dataRow);
				++element;
			}
		}
	}
  return hilited;
}


/**
  * Is the table cell at the specified row and column selected.
  * @return true if the indicated cell is selected
	* @see #isHilited
  */
protected boolean isSelected(int dataRow, int dataColumn)
{
  boolean selected = false;
  if (fSelection.size() > 0)
	{
    Enumeration elements = fSelection.elements();
    while (elements.hasMoreElements() && (!selected))
      selected = ((Rectangle)elements.nextElement()).contains(dataColumn, dataRow);
  }
  return selected;
}


/**
 * Removes the whole first rectangle that contains the cell, not just that cell, and fires no
 * event.
 */
public void clearSelected(int dataRow, int dataColumn)
{
	if (fSelection.size() > 0)
	{
  	Enumeration elements = fSelection.elements();
    Rectangle r;
    do
		{
			if (!elements.hasMoreElements())
				return;
      r = (Rectangle)elements.nextElement(); 
		} while (!r.contains(dataColumn, dataRow));
		fSelection.removeElement(r);
	}
}


/**
  * Clear the current selection and change the selection anchor point to an offscreen cell
	* @param fireSelection - indicates whether or not to generate a removal selection
	*	change event
  */
public void clearSelection(boolean fireSelection)
{
	if (fSelection != null)
	{
		fSelection.removeAllElements();
		fAnchor.x = -2;
		fAnchor.y = -2;
		fLastCell.x = -2;
		fLastCell.y = -2;
		if (fireSelection)
	  	fireSelectionEvent(new SelectionEvent(1, null));
	}
}


/**
	* Used by the table to continue a selection operation.
  * @param dataRow - row over which the mouse moves while down
  * @param dataColumn - column over which the mouse moves while down
  * @param modifiers - NO_MODIFIER, CONTIGUOUS_MODIFIER or COMPLEX_MODIFIER
	* @see #commitSelection(int row, int col, int modifiers)
  */
protected void trackSelection(int dataRow, int dataColumn, int modifiers)
{
	// Invalid positions are ignored, so the drag keeps its last valid cell.
	if (!isCellValid(dataRow, dataColumn))
		return;

  boolean rowHeader = (dataRow == -1);
  boolean colHeader = (dataColumn == -1);

  boolean headerSelectMode = (getOptions().getMode() == 1);
  // With the contiguous modifier, an existing valid anchor is kept instead of being moved to the
  // clicked cell.
  boolean useLastClickedAnchor = ((modifiers == CONTIGUOUS_MODIFIER) && isCellValid(fAnchor.y, fAnchor.x));
  // Extending a row or column selection moves the anchor to the far end of the selected range.
  // With rows 3..7 selected, clicking row 1 anchors at 7; clicking row 9 anchors at 3.
  boolean contiguousModifier = useLastClickedAnchor && (fSelection.size() > 0) &&
                               (getOptions().getSelectBy() != 0);

  // The replace mode, anchor and track-by are fixed once, on the first call of a drag.
  if (!fTracking)
	{
		fReplaceMode = REPLACE_ALL;
		// Complex mode by row or column: on a selected line, contiguous removes everything and
		// complex removes the dragged area; on an unselected line, complex appends. By cell:
		// contiguous replaces the last rectangle, and complex toggles the cell.
		if (getOptions().getMode() == 3) // complex
		{
			if (getOptions().getSelectBy() != 0) // not by cell
			{
				if (isSelected(dataRow, dataColumn))
				{
					if (modifiers == CONTIGUOUS_MODIFIER)
						fReplaceMode = REMOVE_ALL;
					else if (modifiers == COMPLEX_MODIFIER)
						fReplaceMode = REMOVE;
				}
				else
				{
					if (modifiers == COMPLEX_MODIFIER)
						fReplaceMode = APPEND;
				}
			}
			else
			{
				if (modifiers == CONTIGUOUS_MODIFIER)
					fReplaceMode = REPLACE_LAST;
				else if (modifiers == COMPLEX_MODIFIER)
				{
					if (isSelected(dataRow, dataColumn))
						fReplaceMode = REMOVE;
					else
						fReplaceMode = APPEND;
				}
			}
		}
    if (contiguousModifier) 
    {
      if (getOptions().getSelectBy() == 1) // |row| 
      { 
        int[] rows = fTable.getSelectedRows(); 
        // The first and last entries are taken as the ends of the selected range.
        int startRow = rows[0]; 
        int endRow = rows[rows.length - 1]; 
        if (dataRow < startRow) 
          fAnchor.y = endRow; 
        else 
          fAnchor.y = startRow; 
      } 
      else if (getOptions().getSelectBy() == 2) // |column| 
      { 
        int[] cols = fTable.getSelectedColumns(); 
        int startCol = cols[0]; 
        int endCol = cols[cols.length - 1]; 
        if (dataColumn < startCol) 
          fAnchor.x = endCol; 
        else 
          fAnchor.x = startCol; 
      } 
    }
    else if (!useLastClickedAnchor) 
    { 
      // A header coordinate of -1 anchors at index 0, so the rectangle starts at the table edge.
      fAnchor.x = colHeader ? 0 : dataColumn; 
      fAnchor.y = rowHeader ? 0 : dataRow; 
    } 

    // A -1 column (a row header) tracks whole rows; a -1 row tracks whole columns.
    if (colHeader) 
      fTrackBy = 1;  
    else if (rowHeader) 
         fTrackBy = 2;  
    else 
      fTrackBy = getOptions().getSelectBy();  

    fTracking = true;
	} 

	fLastCell.x = colHeader ? 0 : dataColumn;
  fLastCell.y = rowHeader ? 0 : dataRow;

	// In single mode the anchor follows the pointer, so the rectangle stays 1x1.
	if (getOptions().getMode() == 1) // single
	{ 
		fAnchor.x = fLastCell.x; 
		fAnchor.y = fLastCell.y; 
	} 


	// set bounds rectangle
	fTrackingRect.x = Math.min(fAnchor.x, fLastCell.x);
	fTrackingRect.y = Math.min(fAnchor.y, fLastCell.y);
	fTrackingRect.width = Math.abs(fAnchor.x - fLastCell.x) + 1;
	fTrackingRect.height = Math.abs(fAnchor.y - fLastCell.y) + 1;

  // Row tracking spans the full table width; column tracking spans the full height.
  if (fTrackBy == 1) // |row| 
  { 
    fTrackingRect.x = 0; 
    fTrackingRect.width = fTable.getTableSize().width; 
  }
  else if (fTrackBy == 2) // |column| 
       { 
         fTrackingRect.y = 0; 
         fTrackingRect.height = fTable.getTableSize().height; 
       } 

  fTable.repaint();
}


/**
  * Used by the table to complete a selection operation.
  * @param dataRow - row location of the mouse at the end of the selection operation
  * @param dataColumn - column location of the mouse at the end of the selection operation
  * @param modifiers - NO_MODIFIER, CONTIGUOUS_MODIFIER or COMPLEX_MODIFIER
	* @see #trackSelection(int row, int col, int modifiers)
  */
protected void commitSelection(int dataRow, int dataColumn, int modifiers)
{
  Rectangle oldRect = null;
	Rectangle newRect2 = null;
	// The final position goes through trackSelection first, so a plain click with no drag still
	// starts and sets the replace mode.
	trackSelection(dataRow, dataColumn, modifiers);
	// Subtracts the tracking rectangle from each region it overlaps. Fully covered regions are
	// dropped; partial overlaps are trimmed. Example: region rows 2..9 minus rows 4..5 leaves
	// y=2,h=2 plus a new region y=6,h=4.
	if (fReplaceMode == REMOVE)
	{
		boolean removedRegion = false;
		Enumeration e = ((Vector)fSelection.clone()).elements();
		Rectangle region;
		while (e.hasMoreElements())
		{
			region = (Rectangle)e.nextElement();
			if (fTrackingRect.intersects(region))
			{
				if (fTrackingRect.intersection(region).equals(region))
					fSelection.removeElement(region);
				else
				{
					if (getOptions().getSelectBy() == 1) // row
					{
						if (region.y == fTrackingRect.y)
						{
							region.y += fTrackingRect.height;
							region.height -= fTrackingRect.height;
						}
						else if (region.y + region.height == fTrackingRect.y + fTrackingRect.height)
							region.height = fTrackingRect.y - region.y;
						else
						{
							Rectangle artifactRegion = new Rectangle(region);
							artifactRegion.y = fTrackingRect.y + fTrackingRect.height;
							artifactRegion.height = region.y + region.height - fTrackingRect.y - fTrackingRect.height;
							fSelection.addElement(artifactRegion);
							region.height = fTrackingRect.y - region.y;
						}
					}
					else if (getOptions().getSelectBy() == 2) // column
					{
						if (region.x == fTrackingRect.x)
						{
							region.x += fTrackingRect.width;
							region.width -= fTrackingRect.width;
						}
						else if (region.x + region.width == fTrackingRect.x + fTrackingRect.width)
							region.width = fTrackingRect.x - region.x;
						else
						{
							Rectangle artifactRegion = new Rectangle(region);
							artifactRegion.x = fTrackingRect.x + fTrackingRect.width;
							artifactRegion.width = region.x + region.width - fTrackingRect.x - fTrackingRect.width;
							fSelection.addElement(artifactRegion);
							region.width = fTrackingRect.x - region.x;
						}
					}
					else if (getOptions().getSelectBy() == 0) // cell
					{
						// The cells around the tracking rect stay as up to four regions.
						Rectangle in = fTrackingRect.intersection(region);
						Rectangle[] pieces = {
							new Rectangle(region.x, region.y, region.width, in.y - region.y),
							new Rectangle(region.x, in.y + in.height, region.width, region.y + region.height - in.y - in.height),
							new Rectangle(region.x, in.y, in.x - region.x, in.height),
							new Rectangle(in.x + in.width, in.y, region.x + region.width - in.x - in.width, in.height)
						};
						fSelection.removeElement(region);
						for (int p = 0; p < pieces.length; p++)
							if (!pieces[p].isEmpty())
								fSelection.addElement(pieces[p]);
					}
				}
				removedRegion = true;
			}
		}
    newRect2 = new Rectangle(fTrackingRect);
		// The event reports the whole tracking rectangle, even parts that were not selected.
		if (removedRegion && (!newRect2.isEmpty()))
    	fireSelectionEvent(new SelectionEvent(1, newRect2));
	}
	else if ((fReplaceMode == REPLACE_ALL) || (fReplaceMode == REMOVE_ALL))
	{
		// get union of old rectangles
		Enumeration elements = fSelection.elements();
		if (elements.hasMoreElements())
		{ 
			oldRect = (Rectangle)elements.nextElement();
			while (elements.hasMoreElements())
				oldRect = oldRect.union((Rectangle)elements.nextElement());
		}
		fSelection.removeAllElements();
		if (fReplaceMode == REMOVE_ALL)
		{
			if (oldRect != null)
    		fireSelectionEvent(new SelectionEvent(1, oldRect));
		}
		else
		{
			// add new rect to selection and fire
			newRect2 = new Rectangle(fTrackingRect);
			fSelection.addElement(newRect2);
			if ((oldRect != null) && (!newRect2.isEmpty()))
    		fireSelectionEvent(new SelectionEvent(oldRect, newRect2));
		  else if ((oldRect == null) && (!newRect2.isEmpty()))
    		fireSelectionEvent(new SelectionEvent(0, newRect2));
		}
	}
	else if (fReplaceMode == REPLACE_LAST)
	{
		if (!fSelection.isEmpty())
		{
			oldRect = (Rectangle)fSelection.lastElement();
			fSelection.removeElement(oldRect);
		}
		newRect2 = new Rectangle(fTrackingRect);
		fSelection.addElement(newRect2);
		if ((oldRect != null) && (!newRect2.isEmpty()))
    	fireSelectionEvent(new SelectionEvent(oldRect, newRect2));
		else if ((oldRect == null) && (!newRect2.isEmpty()))
    	fireSelectionEvent(new SelectionEvent(0, newRect2));
	}
	else if (fReplaceMode == APPEND)
	{
		// add tracking rect to selection and fire
		newRect2 = new Rectangle(fTrackingRect);
		fSelection.addElement(newRect2);
		if (!newRect2.isEmpty())
    	fireSelectionEvent(new SelectionEvent(0, newRect2));
	}
  // Tracking ends whatever the mode.
  fTracking = false;
}


/**
  * Used by the table to continue a keyboard selection operation.
  * @param keyCode - keyboard constant code
  * @param modifiers - selection modifier when keyboard pressed
  * @param ptr - location of next selection anchor point (returned)
	* @see #commitSelection(int row, int col, int modifiers)
  */
protected void commitSelection(int keyCode, int modifiers, Point ptr)
{
	// Keys only act once there is a valid last cell. Each move reuses the mouse commit, so the
	// contiguous modifier extends from the anchor.
	if (isCellValid(fLastCell.y, fLastCell.x))
	{
		// the complex modifier acts as no modifier on keyboard select
		if (modifiers == COMPLEX_MODIFIER) modifiers = NO_MODIFIER;

  	switch (keyCode)
		{
			case KeyEvent.VK_HOME :
				// In Excel mode, Home goes to column 0 of the current row; otherwise it goes to
				// row 0 of the current column.
				if (fTable.isExcelMode())
				{
					if (fLastCell.x > 0)
						commitSelection(fLastCell.y, 0, modifiers);
				}
				else
				{
					if (fLastCell.y > 0)
						commitSelection(0, fLastCell.x, modifiers);
				}
    		break;
  		case KeyEvent.VK_END :
				if (fLastCell.y < fTable.getTableSize().height - 1)
					commitSelection(fTable.getTableSize().height - 1, fLastCell.x, modifiers);
				break;
			case KeyEvent.VK_PAGE_UP :
				if (fLastCell.y > 0)
					commitSelection(fTable.getFirstRow(), fLastCell.x, modifiers);
				break;
			case KeyEvent.VK_PAGE_DOWN : 
				if (fLastCell.y < fTable.getTableSize().height - 1)
					commitSelection(fTable.getLastRow(), fLastCell.x, modifiers);
    		break;
  		case KeyEvent.VK_UP :
				if (fLastCell.y > 0)
					commitSelection(fLastCell.y - 1, fLastCell.x, modifiers);
				break;
			case KeyEvent.VK_DOWN :
				if (fLastCell.y < fTable.getTableSize().height - 1)
					commitSelection(fLastCell.y + 1, fLastCell.x, modifiers);
    		break;
			case KeyEvent.VK_LEFT : 
				if (fLastCell.x > 0)
					commitSelection(fLastCell.y, fLastCell.x - 1, modifiers);
				break;
			case KeyEvent.VK_RIGHT : 
				if (fLastCell.x < fTable.getTableSize().width - 1)
					commitSelection(fLastCell.y, fLastCell.x + 1, modifiers);
  			break;
  	}

  	// ptr receives the last cell after the move, which becomes the next keyboard position.
  	if (ptr != null)
		{
    	ptr.x = fLastCell.x;
    	ptr.y = fLastCell.y;
  	}
	}
}


/**
  * mwt.table.SelectionListener support
  */
protected void addSelectionListener(SelectionListener l)
{
  // Duplicates are ignored. The list is dropped once it is empty, so firing with no listeners does
  // nothing.
  if (fSelectionListeners == null)
    fSelectionListeners = new Vector();

  if (!fSelectionListeners.contains(l))
    fSelectionListeners.addElement(l);
}
protected void removeSelectionListener(SelectionListener l)
{
  if ((fSelectionListeners != null) && (fSelectionListeners.contains(l)))
    fSelectionListeners.removeElement(l);
  if ((fSelectionListeners != null) && (fSelectionListeners.size() == 0))
    fSelectionListeners = null;
}


/**
  * Take a rectangle and apply the selection rules to it according to 
	* the mwt.table.SelectionOptions set for this mwt.table.Selection object
  * @param r - original rectangle, modified by this call
  */
private void enforceSelectBy(Rectangle r, boolean singleCell)
{
  // Outside single-cell use, a -1 row with selectable column headers spans all rows and overrides
  // selectBy. This row check runs before the -1 column check.
  int selectBy = getOptions().getSelectBy();
  if (!singleCell)
  {
    if ((r.y == -1) && fTable.getColumnOptions().isHeaderSelectable())
    {
      r.y = 0;
      r.height = fTable.getTableSize().height;
      selectBy = -1;
    } 
    else if ((r.x == -1) && fTable.getRowOptions().isHeaderSelectable())
    {
      r.x = 0;
      r.width = fTable.getTableSize().width;
      selectBy = -1;
    }
  }

  switch (selectBy)
	{
    case 1 : // row
      r.x = 0;
      r.width = fTable.getTableSize().width;
      break;
    case 2 : // column
      r.y = 0;
      r.height = fTable.getTableSize().height;
      break;
    case 0 : // cell
    default :
      break;
  }
}


/**
  * Is the selected cell a valid cell in highlighted or selected areas,
  */
private boolean isCellValid(int row, int column)
{
	// A cell is invalid when selection is off, on a -2 coordinate, on both headers at once, or on
	// a header that is not selectable or while in single mode.
	boolean isValid = true;
	if (getOptions().getMode() == 0)
		isValid = false;
	else if ((row == -2) || (column == -2))	// not a valid cell if no data rows or columns
    isValid = false;
	else if ((row == -1) && (column == -1)) // not a valid cell if only selecting row and column headers at the same time
		isValid = false;
	else if ((row == -1) && (!fTable.getColumnOptions().isHeaderSelectable() || (getOptions().getMode() == 1))) // not a valid cell if table does not allow column header select or running single selection mode
		isValid = false;
	else if ((column == -1) && (!fTable.getRowOptions().isHeaderSelectable() || (getOptions().getMode() == 1))) // not a valid cell if table does not allow row header select or running single selection mode
    isValid = false;
	return isValid;
}


private void fireSelectionEvent(SelectionEvent e)
{
  if (fSelectionListeners != null)
	{
    // Listeners are called on a copy, so they may add or remove listeners during dispatch.
    Vector listeners = (Vector)fSelectionListeners.clone();
    for (int i = 0; i < listeners.size(); ++i)
			((SelectionListener)listeners.elementAt(i)).selectionChanged(e);
  } 
}


}

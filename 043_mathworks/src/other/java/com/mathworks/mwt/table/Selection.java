package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds a table's selection as a list of rectangles in cell units, with x as column and y as row.
 * It also holds the state of a drag in progress. Changes reach listeners as SelectionEvents that
 * carry bounding rectangles only.
 */
public class Selection {
   /**
    * Modifier values taken by trackSelection and commitSelection. CONTIGUOUS extends from the
    * anchor and COMPLEX adds or toggles.
    */
   protected static final int NO_MODIFIER = 0;
   protected static final int CONTIGUOUS_MODIFIER = 1;
   protected static final int COMPLEX_MODIFIER = 2;

   /**
    * How the tracking rectangle is merged into the selection. The mode is chosen once when a drag
    * starts, previewed by isHilited and applied by commitSelection.
    */
   private static final int REPLACE_ALL = 0;
   private static final int REPLACE_LAST = 1;
   private static final int APPEND = 2;
   private static final int REMOVE = 3;
   private static final int REMOVE_ALL = 4;


   // --- Parent ---
   private Table fTable;

   // --- Component data ---
   private SelectionOptions fOptions;

   // --- Selection data ---
   private Vector fSelection;
   private boolean fTracking;
   private Rectangle fTrackingRect;
   private Point fAnchor;
   private Point fLastCell;
   private int fTrackBy;
   private int fReplaceMode;
   private Vector fSelectionListeners;


   protected Selection (Table table) {
      fTable = table;

      fOptions = new SelectionOptions(this);

      fSelectionListeners = null;

      fSelection = new Vector();
      fTracking = false;
      fTrackingRect = new Rectangle();
      fTrackBy = SelectionOptions.CELL;
      // Both points start at -2, which is neither a cell nor the -1 header index used by
      // trackSelection.
      fAnchor = new Point(-2, -2);
      fLastCell = new Point(-2, -2);
      fReplaceMode = REPLACE_ALL;
   }


   protected SelectionOptions getOptions () {
      return fOptions;
   }

   /**
    * The options object is told which selection owns it. A null options is stored without that
    * back link.
    */
   protected void setOptions (SelectionOptions options) {
      fOptions = options;
      if (fOptions != null) {
         fOptions.setSelection(this);
      }
   }

   // Replaces the whole selection; this is an all-or-nothing operation.
   protected void select (Rectangle[] selection) {
      // Bail immediately if no selection.
      if (getOptions().getMode() == SelectionOptions.NONE ||
          selection == null || selection.length <= 0 || selection[0] == null) {
         // Only the first entry is checked for null, so a null first entry discards the whole
         // array even in COMPLEX mode. The current selection is then left untouched.
         return;
      }

      // Keep track of old and new selection bounds for firing event.
      Rectangle oldSelectBounds = null;
      Rectangle newSelectBounds = null;

      // Save old selection boundaries.
      Enumeration sel = fSelection.elements();
      // The old bounds are collected before the wipe below so the event can report them. The first
      // element is copied so oldSelectBounds never aliases a stored rectangle.
      if (sel.hasMoreElements()) {
         oldSelectBounds = new Rectangle((Rectangle)sel.nextElement());
         while (sel.hasMoreElements()) {
            oldSelectBounds = oldSelectBounds.union((Rectangle)sel.nextElement());
         }
      }

      // Quickly wipe out old selection.
      fSelection.removeAllElements();

      // Start rebuilding selection.
      Rectangle ele;
      // From here on the old selection is gone. If no entry below is usable, the selection stays
      // empty and no event is fired, since newSelectBounds stays null.
      switch (getOptions().getMode()) {
         case SelectionOptions.SINGLE:
            // SINGLE keeps only the first entry's top-left cell as a 1x1 rectangle and ignores its
            // size. Passing true skips header widening.
            if (selection[0].x != TIDX.BOGUS && selection[0].y != TIDX.BOGUS) {
               newSelectBounds = new Rectangle(selection[0].x,
                                           selection[0].y, 1, 1);
               enforceSelectBy(newSelectBounds, true);
               fSelection.addElement(newSelectBounds);
            }
            break;

         case SelectionOptions.CONTIGUOUS:
            // CONTIGUOUS copies only the first entry; later entries are ignored.
            if (selection[0].x != TIDX.BOGUS && selection[0].y != TIDX.BOGUS) {
               newSelectBounds = new Rectangle(selection[0]);
               enforceSelectBy(newSelectBounds, false);
               fSelection.addElement(newSelectBounds);
            }
            break;

         case SelectionOptions.COMPLEX:
            // COMPLEX keeps every entry, skipping null and BOGUS ones. Each is copied, so the
            // caller's rectangles never become part of the selection.
            for (int i = 0; i < selection.length; i++) {
               if (selection[i] != null) {
                  if (selection[i].x == TIDX.BOGUS || selection[i].y == TIDX.BOGUS) {
                     continue;
                  }
                  ele = new Rectangle(selection[i]);
                  enforceSelectBy(ele, false);
                  if (newSelectBounds == null) {
                     newSelectBounds = new Rectangle(ele);
                  } else {
                     newSelectBounds = newSelectBounds.union(ele);
                  }
                  fSelection.addElement(ele);
               }
            }
            break;

         default:
            break;
      }

      // Set the anchor and last cell to last element of new array.
      if (fSelection.size() > 0) {
         // The anchor is the top-left and the last cell the bottom-right of the last stored
         // rectangle. For example x=2, y=3, width 4, height 2 gives anchor (2,3) and last cell
         // (5,4).
         ele = (Rectangle)fSelection.elementAt(fSelection.size() - 1);
         fAnchor.x = ele.x;
         fAnchor.y = ele.y;
         fLastCell.x = ele.x + ele.width - 1;
         fLastCell.y = ele.y + ele.height - 1;
      }
      
      // Fire selection event if changes.
      if (oldSelectBounds != null && newSelectBounds != null && !newSelectBounds.isEmpty()) {
         // With a previous selection the event carries both bounds; with none, only the new
         // bounds.
         fireSelectionEvent(new SelectionEvent(oldSelectBounds, newSelectBounds));
      } else if (newSelectBounds != null && !newSelectBounds.isEmpty()) {
         fireSelectionEvent(new SelectionEvent(SelectionEvent.SELECTED_ONLY, newSelectBounds));
      }
   }

   protected void select (Rectangle selection) {
      select(new Rectangle[] { selection });
   }

   protected boolean isSelEmpty () {
      return (fSelection.size() == 0);
   }

   /**
    * The array is new but its rectangles are the stored ones, so changing them changes the
    * selection directly.
    */
   protected Rectangle[] getSelection () {
      Rectangle[] selection = new Rectangle[fSelection.size()];
      for (int i = 0; i < selection.length; i++) {
         selection[i] = (Rectangle)fSelection.elementAt(i);
      }
      return selection;
   }

   protected boolean isTracking () {
      return fTracking;
   }

   protected Point getAnchor () {
      // Returns the live anchor point, not a copy.
      return fAnchor;
   }

   protected boolean isAnchor (int row, int col) {
      return (fAnchor.x == col && fAnchor.y == row);
   }

   /**
    * Meaningful only while isTracking is true; otherwise it still holds the last drag's rectangle.
    */
   protected Rectangle getHiliteRect () {
      return fTrackingRect;
   }

   /**
    * Answers how a cell will look after commitSelection, so a drag is previewed without touching
    * fSelection. With no drag in progress this is plain isSelected.
    */
   protected boolean isHilited (int row, int col) {
      boolean hilited = false;
      int s;
      Rectangle r;

      if (!fTracking) {
         hilited = isSelected(row, col);
      } else if (fReplaceMode == REMOVE_ALL) {
         hilited = false;
      } else if (fReplaceMode == REMOVE) {
         hilited = isSelected(row, col);
         if (hilited) {
            hilited = !fTrackingRect.contains(col, row);
         }
      } else if (fReplaceMode == REPLACE_ALL) { // really replace all
         hilited= fTrackingRect.contains(col, row);
      } else if (fReplaceMode == APPEND) { // really append
         hilited= isSelected(row, col) || fTrackingRect.contains(col, row);
      } else {
         // The last selection element is previewed by the tracking rect.
         s = 0;
         // REPLACE_LAST shows the tracking rectangle in place of the last stored rectangle. With
         // an empty selection nothing is hilited.
         while (s < fSelection.size() && !hilited) {
            if (s == fSelection.size() - 1) {
               r = fTrackingRect;
            } else {
               r = (Rectangle)fSelection.elementAt(s);
            }
            hilited = r.contains(col, row);
            s++;
         }
      }

      return hilited;
   }

   protected boolean isSelected (int row, int col) {
      boolean selected = false;

      if (fSelection.size() > 0) {
         Enumeration sel = fSelection.elements();
         Rectangle ele;
         while (!selected && sel.hasMoreElements()) {
            ele = (Rectangle)sel.nextElement();
            selected = ele.contains(col, row);
         }
      }

      return selected;
   }

   /**
    * Removes the whole first rectangle that contains the cell, not just that cell. No event is
    * fired, and the anchor and last cell are kept.
    */
   public void clearSelected (int row, int col) {
      if (fSelection.size() > 0) {
         Enumeration sel = fSelection.elements();
         Rectangle ele;
         while (sel.hasMoreElements()) {
            ele = (Rectangle)sel.nextElement();
            if (ele.contains(col, row)) {
               fSelection.removeElement(ele);
               // Stopping here avoids going on with an Enumeration over the Vector just modified.
               break;
            }
         }
      }
   }

   public void clearSelection (boolean fireEvent) {
      if (fSelection != null) {
         fSelection.removeAllElements();
         // Anchor and last cell become BOGUS, so keyboard commits are refused until a new cell is
         // tracked.
         fAnchor.x = TIDX.BOGUS;
         fAnchor.y = TIDX.BOGUS;
         fLastCell.x = TIDX.BOGUS;
         fLastCell.y = TIDX.BOGUS;
         if (fireEvent) {
            // The null bounds tell listeners that everything was cleared but not where.
            fireSelectionEvent(new SelectionEvent(SelectionEvent.DESELECTED_ONLY, null));
         }
      }
   }

   /**
    * Called for each position of a drag, with row -1 and column -1 standing for the headers. The
    * first call after a commit (fTracking false) fixes the replace mode, anchor and track-by.
    * Later calls only move the last cell.
    */
   protected void trackSelection (int row, int col, int modifer) {
      if (!isCellValid(row, col)) {
         return;
      }

      boolean rowHdr = (row == -1);
      boolean colHdr = (col == -1);

      int selectMode = getOptions().getMode();
      // The previous anchor is reused only for a contiguous modifier and only if it still passes
      // isCellValid.
      boolean hasAnchor = (modifer == CONTIGUOUS_MODIFIER && isCellValid(fAnchor.y, fAnchor.x));
      // addContig extends an existing row or column selection. In CELL mode the old anchor is used
      // as is.
      boolean addContig = (hasAnchor &&
                           fSelection.size() > 0 &&
                           getOptions().getSelectBy() != SelectionOptions.CELL);


      if (!fTracking) {
         // Figure out how we are going to handle removing things from selection.
         fReplaceMode = REPLACE_ALL;
         // Outside COMPLEX mode every drag replaces the whole selection.
         if (getOptions().getMode() == SelectionOptions.COMPLEX) {
            if (getOptions().getSelectBy() != SelectionOptions.CELL) {
               if (isSelected(row, col)) {
                  if (modifer == CONTIGUOUS_MODIFIER) {
                     // A contiguous click on a selected row or column drops the whole selection at
                     // commit. A complex click removes only the dragged rows or columns.
                     fReplaceMode = REMOVE_ALL;
                  } else if (modifer == COMPLEX_MODIFIER) {
                     fReplaceMode = REMOVE;
                  }
               } else if (modifer == COMPLEX_MODIFIER) {
                  fReplaceMode = APPEND;
               }
            } else {
               // Complex selection when SelectBy == CELL as special case.
               if (modifer == CONTIGUOUS_MODIFIER) {
                  // Only toggle a single cell at a time.
                  fReplaceMode = REPLACE_LAST;
               } else if (modifer == COMPLEX_MODIFIER) {
                  // We can either add or remove this cell (toggle).
                  if (isSelected(row, col)) {
                     fReplaceMode = REMOVE;
                  } else {
                     fReplaceMode = APPEND;
                  }
               }
            }
         }

         // If we are addContig, then we'd better rationalize the anchor
         // to be the first or last index in selection...depending on
         // where we started dragging and whether we are selecting by
         // row or column.
         if (addContig) {
            int[] rows, cols;
            int first, last;
            if (getOptions().getSelectBy() == SelectionOptions.ROW) {
               // The anchor snaps to the far end of the current selection. For example, if
               // getSelectedRows gives 3 through 7, a click on row 1 anchors at 7 (rows 1..7) and
               // a click on row 9 anchors at 3 (rows 3..9).
               rows = fTable.getSelectedRows();
               first = rows[0];
               last = rows[rows.length - 1];
               if (row < first) {
                  fAnchor.y = last;
               } else {
                  // row > last or between [first, last]
                  fAnchor.y = first;
               }
            } else if (getOptions().getSelectBy() == SelectionOptions.COLUMN) {
               cols = fTable.getSelectedColumns();
               first = cols[0];
               last = cols[cols.length - 1];
               if (col < first) {
                  fAnchor.x = last;
               } else {
                  // col > last or between [first, last]
                  fAnchor.x = first;
               }
            }
         } else if (!hasAnchor) {
            // If we haven't had an anchor yet, set anchor to be the
            // cell under which the first mousedown occurred.
            fAnchor.x = (colHdr ? 0 : col);
            // A header index is anchored at 0 so the tracking rectangle starts inside the table.
            fAnchor.y = (rowHdr ? 0 : row);
         }

         // A click at column -1 tracks whole rows, and one at row -1 tracks whole columns.
         if (colHdr) {
            fTrackBy = SelectionOptions.ROW;
         } else if (rowHdr) {
            fTrackBy = SelectionOptions.COLUMN;
         } else {
            fTrackBy = getOptions().getSelectBy();
         }

         // Stays true until commitSelection finishes, so later calls skip the setup above.
         fTracking = true;
      }

      // On each call, set the last cell; in single selection mode the
      // anchor follows the last cell.
      fLastCell.x = (colHdr ? 0 : col);
      fLastCell.y = (rowHdr ? 0 : row);
      // Keeps the tracking rectangle at 1x1 in SINGLE mode.
      if (getOptions().getMode() == SelectionOptions.SINGLE) {
         fAnchor.x = fLastCell.x;
         fAnchor.y = fLastCell.y;
      }

      // Now, in clear text, hilite the cells based on anchor and
      // last cell...depending on which option to track (by cell, row
      // or col), we'll add the appropriate row, col or cell region to
      // the tracking selection array.
      fTrackingRect.x = Math.min(fAnchor.x, fLastCell.x);
      fTrackingRect.y = Math.min(fAnchor.y, fLastCell.y);
      // The span is inclusive. For example, anchor (2,5) and last cell (4,1) give x=2, y=1, width
      // 3, height 5.
      fTrackingRect.width = Math.abs(fAnchor.x - fLastCell.x) + 1;
      fTrackingRect.height = Math.abs(fAnchor.y - fLastCell.y) + 1;
      // adjust values according to how we are selecting....
      if (fTrackBy == SelectionOptions.ROW) {
         fTrackingRect.x = 0;
         // Row tracking spans every column, and column tracking spans every row.
         fTrackingRect.width = fTable.getTableSize().width;
      } else if (fTrackBy == SelectionOptions.COLUMN) {
         fTrackingRect.y = 0;
         fTrackingRect.height = fTable.getTableSize().height;
      }

      // Repaint the table since the tracking rectangle, which we
      // treat special when painting/highlighting the selection,
      // needs to be updated.
      fTable.repaint();
   }

   /**
    * Ends a drag. The trackSelection call refreshes the tracking rectangle for the final cell and
    * starts tracking if none was under way, so a click without a drag also commits. fTracking is
    * cleared at the end.
    */
   protected void commitSelection (int row, int col, int modifer) {
      // Make sure the tracking rectangle is up to date.
      Rectangle old = null;
      Rectangle union = null;
      trackSelection(row, col, modifer);

      if (fReplaceMode == REMOVE) {
         // Removing the tracking rectangle from the selection is more
         // difficult than adding it to the selection.
         boolean changed = false;
         Rectangle sel;
         Enumeration e = ((Vector)fSelection.clone()).elements();
         while (e.hasMoreElements()) {
            sel = (Rectangle)e.nextElement();
            if (fTrackingRect.intersects(sel)) {
               if (fTrackingRect.intersection(sel).equals(sel)) {
                  // Tracking rect completely covers selection element,
                  // so we can just remove it.
                  fSelection.removeElement(sel);
               } else {
                  if (getOptions().getSelectBy() == SelectionOptions.ROW) {
                     if (sel.y == fTrackingRect.y) {
                        // Tracking rect obscures top rows of selection.
                        sel.y += fTrackingRect.height;
                        sel.height -= fTrackingRect.height;
                     } else if (sel.y + sel.height ==
                                fTrackingRect.y + fTrackingRect.height) {
                        // Tracking rect obscures bottom rows of selection.
                        sel.height = (fTrackingRect.y - sel.y);
                     } else {
                        // Tracking rect intersects middle rows of selection.
                        Rectangle nu = new Rectangle(sel);
                        // Middle split example: selection rows 2..9 (y=2, height 8) minus tracking
                        // rows 4..5 (y=4, height 2) keeps rows 2..3 in sel and adds rows 6..9 as
                        // nu.
                        nu.y = fTrackingRect.y + fTrackingRect.height;
                        nu.height = sel.y + sel.height - fTrackingRect.y - fTrackingRect.height;
                        fSelection.addElement(nu);
                        sel.height = fTrackingRect.y - sel.y;
                     }
                  } else if (getOptions().getSelectBy() == SelectionOptions.COLUMN) {
                     if (sel.x == fTrackingRect.x) {
                        // Tracking rect obscures left cols of selection.
                        sel.x += fTrackingRect.width;
                        sel.width -= fTrackingRect.width;
                     } else if (sel.x + sel.width ==
                                fTrackingRect.x + fTrackingRect.width) {
                        // Tracking rect obscures right cols of selection.
                        sel.width = (fTrackingRect.x - sel.x);
                     } else {
                        // Tracking rect obscures middle cols of selection.
                        Rectangle nu = new Rectangle(sel);
                        nu.x = fTrackingRect.x + fTrackingRect.width;
                        nu.width = sel.x + sel.width - fTrackingRect.x - fTrackingRect.width;
                        fSelection.addElement(nu);
                        sel.width = fTrackingRect.x - sel.x;
                     }
                  } else if (getOptions().getSelectBy() == SelectionOptions.CELL) {
                     // Tracking rect covers part of a cell selection, so keep
                     // the cells around it as up to four rectangles.
                     Rectangle in = fTrackingRect.intersection(sel);
                     Rectangle[] pieces = {
                        new Rectangle(sel.x, sel.y, sel.width, in.y - sel.y),
                        new Rectangle(sel.x, in.y + in.height, sel.width,
                                      sel.y + sel.height - in.y - in.height),
                        new Rectangle(sel.x, in.y, in.x - sel.x, in.height),
                        new Rectangle(in.x + in.width, in.y,
                                      sel.x + sel.width - in.x - in.width, in.height)
                     };
                     fSelection.removeElement(sel);
                     for (int p = 0; p < pieces.length; p++) {
                        if (!pieces[p].isEmpty()) {
                           fSelection.addElement(pieces[p]);
                        }
                     }
                  }
               }
               changed = true;
            }
         }
         // The event reports the tracking rectangle, not the exact area removed.
         old = new Rectangle(fTrackingRect);
         if (changed && !old.isEmpty()) {
            fireSelectionEvent(new SelectionEvent(SelectionEvent.DESELECTED_ONLY, old));
         }
      } else {
         // We waited until committing the selection to actually remove
         // elements from fSelection or intersect the tracking rectangle
         // with the selection.  This way the user can preview the
         // selection in complex modes and back up (move mouse position)
         // without intersecting the tracking rect with fSelection.  Also,
         // in complex selection by CELL mode, we only toggle an individual
         // cell's selection, as opposed to the row/col selection.
         if (fReplaceMode == REPLACE_ALL || fReplaceMode == REMOVE_ALL) {
            // Recalculate old selection
            Rectangle ele;
            Enumeration sel = fSelection.elements();
            if (sel.hasMoreElements()) {
               old = (Rectangle)sel.nextElement();
               while (sel.hasMoreElements()) {
                  ele = (Rectangle)sel.nextElement();
                  old = old.union(ele);
               }
            }
            // old now holds the union of every rectangle from before the wipe.
            fSelection.removeAllElements();
         } else if (fReplaceMode == REPLACE_LAST) {
            // The most recent rectangle is dropped, and the tracking rectangle is added in its
            // place below.
            if (fSelection.size() > 0) {
               old = (Rectangle)fSelection.lastElement();
               fSelection.removeElement(old);
            }
         }
         // REMOVE_ALL only clears; the tracking rectangle is never added.
         if (fReplaceMode == REMOVE_ALL) {
            if (old != null) {
               fireSelectionEvent(new SelectionEvent(SelectionEvent.DESELECTED_ONLY, old));
            }
         } else {
            // A copy is stored because fTrackingRect is reused by the next drag.
            union = new Rectangle(fTrackingRect);
            fSelection.addElement(union);
            if (old != null && !union.isEmpty()) {
               fireSelectionEvent(new SelectionEvent(old, union));
            } else if (old == null && !union.isEmpty()) {
               fireSelectionEvent(new SelectionEvent(SelectionEvent.SELECTED_ONLY, union));
            }
         }
      }

      fTracking = false;
   }

   /**
    * Keyboard navigation moves the last cell one step or to a boundary and commits as if that cell
    * were clicked. It is refused until a cell has been tracked. A move that would leave the table
    * commits nothing.
    */
   protected void commitSelection (int keyCode, int modifers, Point cell) {
      if (!isCellValid(fLastCell.y, fLastCell.x)) {
         return;
      }

      // Translate complex mode into NO_MODIFIER modifer.
      if (modifers == COMPLEX_MODIFIER) {
         // A complex modifier acts like no modifier, so keyboard moves replace or extend the
         // selection but never toggle it.
         modifers = NO_MODIFIER;
      }

      // -----------------------------------------------------------------
      // Move the cell towards the desired direction, add to selection,
      // and adjust scroll pane, etc.
      // -----------------------------------------------------------------
      switch (keyCode) {
         case KeyEvent.VK_UP:
            if (fLastCell.y > 0) {
               commitSelection(fLastCell.y - 1, fLastCell.x, modifers);
            }
            break;
         case KeyEvent.VK_DOWN:
            if (fLastCell.y < fTable.getTableSize().height - 1) {
               commitSelection(fLastCell.y + 1, fLastCell.x, modifers);
            }
            break;
         case KeyEvent.VK_RIGHT:
            if (fLastCell.x < fTable.getTableSize().width - 1) {
               commitSelection(fLastCell.y, fLastCell.x + 1, modifers);
            }
            break;
         case KeyEvent.VK_LEFT:
            if (fLastCell.x > 0) {
               commitSelection(fLastCell.y, fLastCell.x - 1, modifers);
            }
            break;
         case KeyEvent.VK_HOME:
            // In Excel mode HOME goes to column 0 of the current row; otherwise it goes to row 0
            // of the current column.
            if (fTable.isExcelMode()) {
               if (fLastCell.x > 0) {
                  commitSelection(fLastCell.y, 0, modifers);
               }
            } else {
               if (fLastCell.y > 0) {
                  commitSelection(0, fLastCell.x, modifers);
               }
            }
            break;
         case KeyEvent.VK_PAGE_UP:
            if (fLastCell.y > 0) {
               // PAGE_UP and PAGE_DOWN jump to the rows reported by getFirstRow and getLastRow.
               commitSelection(fTable.getFirstRow(),
                               fLastCell.x, modifers);
            }
            break;
         case KeyEvent.VK_PAGE_DOWN:
            if (fLastCell.y < fTable.getTableSize().height - 1) {
               commitSelection(fTable.getLastRow(),
                               fLastCell.x, modifers);
            }
            break;
         case KeyEvent.VK_END:
            if (fLastCell.y < fTable.getTableSize().height - 1) {
               commitSelection(fTable.getTableSize().height - 1,
                               fLastCell.x, modifers);
            }
            break;
         default:
            break;
      }

      // Return the last cell if requested
      if (cell != null) {
         // Filled even when no move happened.
         cell.x = fLastCell.x;
         cell.y = fLastCell.y;
      }
   }

   protected void addSelectionListener (SelectionListener l) {
      if (fSelectionListeners == null) {
         fSelectionListeners = new Vector();
      }
      // Adding a listener twice has no effect.
      if (!fSelectionListeners.contains(l)) {
         fSelectionListeners.addElement(l);
      }
   }

   protected void removeSelectionListener (SelectionListener l) {
      if (fSelectionListeners != null && fSelectionListeners.contains(l)) {
         fSelectionListeners.removeElement(l);
      }
      // Dropping the empty Vector lets fireSelectionEvent get by with a null check.
      if (fSelectionListeners != null && fSelectionListeners.size() == 0) {
         fSelectionListeners = null;
      }
   }


   /**
    * Widens r to whole rows or columns as selectBy requires. When singleCell is false, a -1 row
    * becomes full columns and a -1 column becomes full rows, if that header is selectable.
    */
   private void enforceSelectBy (Rectangle r, boolean singleCell) {
      int sb = getOptions().getSelectBy();

      if (!singleCell) {
         if (r.y == -1 && fTable.getColumnOptions().isHeaderSelectable()) {
            r.y = 0;
            r.height = fTable.getTableSize().height;
            // -1 matches no case below, so selectBy cannot widen a header selection a second time.
            sb = -1;
         } else if (r.x == -1 && fTable.getRowOptions().isHeaderSelectable()) {
            r.x = 0;
            r.width = fTable.getTableSize().width;
            sb = -1;
         }
      }

      switch (sb) {
         case SelectionOptions.ROW:
            r.x = 0;
            r.width = fTable.getTableSize().width;
            break;
         case SelectionOptions.COLUMN:
            r.y = 0;
            r.height = fTable.getTableSize().height;
            break;
         case SelectionOptions.CELL:
         default:
            break;
      }
   }

   /**
    * A position can be tracked only when selection is enabled and neither index is BOGUS. It must
    * not be the header corner. Any header involved must be selectable, and the mode must not be
    * SINGLE.
    */
   private boolean isCellValid (int row, int col) {
      boolean ok = true;

      if (getOptions().getMode() == SelectionOptions.NONE) {
         ok = false;
      } else if (row == TIDX.BOGUS || col == TIDX.BOGUS) {
         ok = false;
      } else if (row == TIDX.RHDR && col == TIDX.CHDR) {
         ok = false;
      } else if (row == TIDX.RHDR) {
         if (!fTable.getColumnOptions().isHeaderSelectable() ||
             getOptions().getMode() == SelectionOptions.SINGLE) {
            ok = false;
         }
      } else if (col == TIDX.CHDR) {
         if (!fTable.getRowOptions().isHeaderSelectable() ||
             getOptions().getMode() == SelectionOptions.SINGLE) {
            ok = false;
         }
      }

      return ok;
   }

   private void fireSelectionEvent (SelectionEvent e) {
      if (fSelectionListeners != null) {
         // Iterating a clone lets a listener add or remove listeners during dispatch without
         // disturbing this delivery.
         Vector listeners = (Vector)fSelectionListeners.clone();
         for (int i = 0; i < listeners.size(); i++) {
            ((SelectionListener)listeners.elementAt(i)).selectionChanged(e);
         }
      }
   }
}

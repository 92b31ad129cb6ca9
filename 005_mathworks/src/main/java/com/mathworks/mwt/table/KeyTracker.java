/*
 * Translates key presses on a Table into scrolling, selection moves, tree expand and collapse, and
 * the start of cell editing. keyPressed reads the table's selection mode, select-by and navigation
 * mode once, then branches on the key code. Most branches scroll through vScroll or hScroll and
 * let the table's selection commit the move, or, for tree tables, change expansion through
 * TreeData. Only keys left with selectionDone false reach beginCellEdit, which commits any cell
 * already being edited before starting an edit on the anchor or active cell. The private helpers
 * act directly on the table passed in and keep no state of their own.
 */
package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyTracker extends KeyAdapter
{
   public void
   keyPressed( final KeyEvent e )
   {
      // Events from any other source are ignored, so the listener only does work on a Table.
      if ( e.getSource() instanceof Table )
      {
         final Table table = (Table)e.getSource();
         final int selectionMode = table.getSelectionOptions().getMode();
         final int selectBy = table.getSelectionOptions().getSelectBy();
         final int navigationMode = table.getSelectionOptions().getNavigationMode();
      
         // Stays false for keys the switch does not handle, for Tab outside Excel mode, and for
         // multiply, add and subtract when the table is not a tree in selection mode 1; only those
         // keys reach beginCellEdit.
         boolean selectionDone = false;
      
         switch ( e.getKeyCode() )
         {
            case KeyEvent.VK_PAGE_UP :
               // Scroll up a page of rows:
               if ( selectionMode != 0 && navigationMode != 0 )
                  {
                     // Page Up with a selection mode and navigation enabled:
                     if ( table.isExcelMode() )
                     {
                        // Scroll the table, if necessary.
                        final int firstRow = table.getFirstRow();
                        // At the top row Excel mode does nothing at all, neither scrolling nor
                        // moving the selection.
                        if ( firstRow != 0 )
                        {
                           table.vScroll( 3 );
                        
                           final int modifiers =
                              TableUtils.getSelectionModifier( e.getModifiers() );
                           table.getSelection().commitSelection( KeyEvent.VK_PAGE_UP,
                                                                 modifiers, null );
                        }
                     }
                     else
                     {
                        // Scroll the table, if necessary.
                        if ( table.getFirstSelectedRow() == table.getFirstRow() )
                           table.vScroll( 3 );
                     
                        // Outside Excel mode the table only scrolls when the selection is already
                        // on the first visible row, but the selection is committed every time.
                        final int modifiers = TableUtils.getSelectionModifier( e.getModifiers() );
                        table.getSelection().commitSelection( KeyEvent.VK_PAGE_UP, modifiers, null );
                     }
                  }
                  else
                  {
                     // Page Up pressed with NONE selection mode or navigation off
                     table.vScroll( 3 );
                  }
            
               selectionDone = true;
               break;
         
            case KeyEvent.VK_PAGE_DOWN :
               if ( selectionMode != 0 && navigationMode != 0 )
               {
                  // Page Down with a selection mode and navigation enabled:
                  if ( table.isExcelMode() )
                  {
                     // Scroll the table, if necessary.
                     if ( table.getLastRow() < table.getData().getHeight() - 1 )
                     {
                        // Reached only while rows remain below the last visible one: with 100
                        // rows, a last visible row of 99 skips both the scroll and the selection
                        // move.
                        table.vScroll( 4 );
                     
                        final int modifiers = TableUtils.getSelectionModifier( e.getModifiers() );
                        table.getSelection().commitSelection( KeyEvent.VK_PAGE_DOWN, modifiers, null );
                     }
                  }
                  else
                  {
                     // Scroll the table, if necessary.
                     if ( table.getLastSelectedRow() == table.getLastRow() )
                        table.vScroll( 4 );
                  
                     // Mirrors Page Up: scroll only when the last selected row is the last visible
                     // row, and commit the selection regardless.
                     final int modifiers = TableUtils.getSelectionModifier( e.getModifiers() );
                     table.getSelection().commitSelection( KeyEvent.VK_PAGE_DOWN, modifiers, null );
                  }
               }
               else
               {
                  // Page Down pressed with NONE selection mode or navigation off
                  table.vScroll( 4 );
               }
            
               selectionDone = true;
               break;
         
            case KeyEvent.VK_HOME :
               if ( table.isExcelMode() )
               {
                  // Shift+Home in Excel mode scrolls horizontally and, with Ctrl but not Alt,
                  // vertically as well.
                  if ( e.isShiftDown() )
                  {
                     table.hScroll( -1 );
                     // Was the control key down (without alt)?
                     final boolean moveVertically = ( e.getModifiers() & ( KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ) ) == KeyEvent.CTRL_MASK;
                     if ( moveVertically )
                        table.vScroll( -1 );
                     
                     // The selection only follows when navigationMode is exactly 1, not merely
                     // nonzero as for the page keys.
                     if ( selectionMode != 0 && navigationMode == 1 )
                     {
                        final int modifiers = TableUtils.getSelectionModifier( e.getModifiers() );
                        // With Ctrl the selection goes through the three-int commitSelection
                        // overload with 0, 0 and the modifiers; otherwise it is committed as a
                        // Home key.
                        if ( moveVertically )
                           table.getSelection().commitSelection( 0, 0, modifiers );
                        else
                           table.getSelection().commitSelection( KeyEvent.VK_HOME, modifiers, null );
                     }
                  }
                  else
                  {
                     // Plain Home keeps the active row and Ctrl alone jumps to row 0; any other
                     // modifier mix also keeps the active row. Row -1 is mapped to 0 before column
                     // 0 is selected.
                     int row = (e.getModifiers() == KeyEvent.CTRL_MASK) ? 0 : table.getActiveCell().y;
                     if ( row == -1 )
                        row = 0;
                  
                     // The pending edit is committed before the selection moves to column 0.
                     table.commitEditingCell();
                     table.select( row, 0 );
                     table.scrollToCell( row, 0 );
                  }
               }
               // *******************************************************************
               // Scroll to top of table
               // *******************************************************************
               else
               {
                  // Outside Excel mode Home always scrolls, and moves the selection only in
                  // navigation mode 1.
                  table.vScroll( -1 );
               
                  if ( selectionMode != 0 && navigationMode == 1 )
                  {
                     final int modifiers = TableUtils.getSelectionModifier( e.getModifiers() );
                     table.getSelection().commitSelection( KeyEvent.VK_HOME, modifiers, null );
                  }
               }
            
               selectionDone = true;
               break;
         
            // End has no Excel-mode branch and always scrolls; as with non-Excel Home, the
            // selection follows only in navigation mode 1.
            case KeyEvent.VK_END :
               // Scroll to end of table:
               table.vScroll( -2 );
            
               if ( selectionMode != 0 && navigationMode == 1 )
               {
                  final int modifiers = TableUtils.getSelectionModifier( e.getModifiers() );
                  table.getSelection().commitSelection( KeyEvent.VK_END, modifiers, null );
               }
            
               selectionDone = true;
               break;
         
            case KeyEvent.VK_UP :
               // Scroll up one row:
               if ( selectionMode == 0 )
               {
                  table.vScroll( 2 );
               }
               else
               {
                  // When getFirstSelectedRow returns -2, Up selects the last cell of the table
                  // instead of moving from a selection.
                  if ( table.getFirstSelectedRow() == -2 )
                  {
                     selectLast( table );
                     selectionDone = true;
                  }
                  else
                  {
                     selectionDone = doBasicArrowSelection( table, KeyEvent.VK_UP, e.getModifiers() );
                  }
               }
            
               // Set whatever the branch returned, so arrow keys never start a cell edit.
               selectionDone = true;
               break;
         
            case KeyEvent.VK_DOWN :
               // Scroll down one row:
               if ( selectionMode == 0 )
               {
                  table.vScroll( 1 );
               }
               else
               {
                  // With the -2 result Down selects the first cell instead.
                  if ( table.getFirstSelectedRow() == -2 )
                  {
                     selectFirst( table );
                     selectionDone = true;
                  }
                  else
                  {
                     selectionDone = doBasicArrowSelection( table, KeyEvent.VK_DOWN, e.getModifiers() );
                  }
               }
            
               selectionDone = true;
               break;
         
            case KeyEvent.VK_RIGHT :
               // Scroll right:
               if ( selectionMode == 0 )
               {
                  table.hScroll( 1 );
               }
               else if ( table.getFirstSelectedRow() == -2 )
               {
                  // Right with the -2 result selects the first cell, as Down does.
                  selectFirst( table );
               }
               else if ( selectBy == 1 && selectionMode == 1
                         && table.getTreeData() != null )
               {
                  // Expand a selected row:
                  final TreeData treeData = table.getTreeData();
                  // Only the first selected row is examined.
                  final int firstSelectedRow = table.getFirstSelectedRow();
               
                  final int id = treeData.getItemId( firstSelectedRow );
                  final boolean expanded = treeData.isExpanded( id );
                  final boolean isBranch = treeData.isBranch( id );
               
                  // This we do if we have a branch node:
                  if ( isBranch )
                  {
                     // For collapsed node just expand:
                     if ( !expanded )
                     {
                        // *******************************************************************
                        // Expand the current row.
                        // *******************************************************************
                        treeData.expandItem( id );
                        // Passes the expanded row and its direct-child count plus one, so row 4
                        // with 3 children gives showRows(4, 4).
                        if ( table.getScrollOnExpand() )
                           table.showRows( firstSelectedRow, treeData.getChildren( id ).length + 1 );
                     
                        // fireValueChangedEvent gets the row, -3 and Boolean false after an
                        // expand; the Left key passes Boolean true after a collapse.
                        table.fireValueChangedEvent( firstSelectedRow, -3, new Boolean( false ) );
                     }
                     // If expanded, just move and focus on the
                     // first child of this node:
                     else if ( treeData.hasChildren( id ) )
                     {
                        // An expanded branch moves to the next row, firstSelectedRow + 1; an
                        // expanded branch with no children, or a non-branch, leaves the selection
                        // as it is.
                        table.select( firstSelectedRow + 1, 0 );
                        table.scrollToCell( firstSelectedRow + 1, 0 );
                     }
                  }
               }
               else
               {
                  // Arrow keys outside the tree case and outside selection mode 0 go through the
                  // shared arrow handler.
                  selectionDone = doBasicArrowSelection( table, KeyEvent.VK_RIGHT, e.getModifiers() );
               }
            
               selectionDone = true;
               break;
         
            case KeyEvent.VK_LEFT :
               // Scroll left:
               if ( selectionMode == 0 )
               {
                  table.hScroll( 2 );
               }
               else if ( table.getFirstSelectedRow() == -2 )
               {
                  // Left with the -2 result selects the last cell, as Up does.
                  selectLast( table );
               }
               else if ( selectBy == 1 && selectionMode == 1
                         && table.getTreeData() != null )
               {
                
                  // Collapse selected rows:
                  final TreeData treeData = table.getTreeData();
                  final int firstSelectedRow = table.getFirstSelectedRow();
               
                  final int id = treeData.getItemId( firstSelectedRow );
                  final boolean expanded = treeData.isExpanded( id );
               
                  // If expanded collapse:
                  if ( expanded )
                  {
                     // Unlike Subtract, only this node is collapsed here; recursiveCollapse is not
                     // used.
                     treeData.collapseItem( id );
                     table.fireValueChangedEvent( firstSelectedRow, -3, new Boolean( true ) );
                  }
                  // If collapsed, focus and move to parent:
                  else
                  {
                     // A collapsed node or a non-branch moves the selection to its parent row, if
                     // one can be found above.
                     selectParent(table, firstSelectedRow);
                  }
               }
               else
               {
                  selectionDone = doBasicArrowSelection( table, KeyEvent.VK_LEFT, e.getModifiers() );
               }
            
               selectionDone = true;
               break;
         
            case KeyEvent.VK_TAB :
               // Excel mode handles the key itself:
               if ( table.isExcelMode() )
               {
                  // Excel mode passes Tab to setExcelEdit and marks it handled; outside Excel mode
                  // Tab is left unhandled and so starts a cell edit below.
                  table.setExcelEdit( e );
                  selectionDone = true;
               }
               break;
         
            case KeyEvent.VK_ENTER :
               // Excel mode handles the key itself:
               if ( table.isExcelMode() )
               {
                  table.setExcelEdit( e );
               }
               else
               {
                  // A null event makes beginCellEdit call the plain beginEdit without passing a
                  // key on to a text cell; the action event follows.
                  beginCellEdit( table, null );
                  table.fireActionEvent();
               }
            
               selectionDone = true;
               break;
         
            case KeyEvent.VK_SHIFT :
               // Shift alone is consumed so pressing it does not open an editor.
               selectionDone = true;
               break;
         
            case KeyEvent.VK_DELETE :
            case KeyEvent.VK_NUM_LOCK :
            case KeyEvent.VK_SCROLL_LOCK :
            case KeyEvent.VK_PRINTSCREEN :
            case KeyEvent.VK_INSERT :
            case KeyEvent.VK_HELP :
               // don't start any cell editing for these keys
               selectionDone = true;
               break;
         
            case KeyEvent.VK_MULTIPLY :
               // Expand the selected node and all nodes below it:
               if ( selectionMode == 1 && table.getTreeData() != null )
               {
                  final TreeData treeData = table.getTreeData();
                  final int firstSelectedRow = table.getFirstSelectedRow();
               
                  // With the -2 result nothing expands, but the key is still marked handled.
                  if ( firstSelectedRow != -2 )
                     recursiveExpand( treeData, treeData.getItemId( firstSelectedRow ) );
                  selectionDone = true;
               }
            
               break;
         
            case KeyEvent.VK_ADD :
               // Expand current node:
               if ( selectionMode == 1 && table.getTreeData() != null )
               {
                  final TreeData treeData = table.getTreeData();
                  final int firstSelectedRow = table.getFirstSelectedRow();
               
                  if ( firstSelectedRow != -2 )
                  {
                     final int id = treeData.getItemId( firstSelectedRow );
                  
                     // Add expands only the selected node, and only if it is a collapsed branch.
                     if ( treeData.isBranch( id ) && !treeData.isExpanded( id ) )
                        treeData.expandItem( id );
                  }
                  selectionDone = true;
               }
            
               break;
         
            case KeyEvent.VK_SUBTRACT :
               // Collapse the selected node and all nodes below it:
               if ( selectionMode == 1 && table.getTreeData() != null )
               {
                  final TreeData treeData = table.getTreeData();
                  final int firstSelectedRow = table.getFirstSelectedRow();
               
                  if ( firstSelectedRow != -2 )
                     recursiveCollapse( treeData, treeData.getItemId( firstSelectedRow ) );
                  selectionDone = true;
               }
            
               break;
         
            case KeyEvent.VK_BACK_SPACE :
               // Backspace moves to the parent row in a tree table in selection mode 1, and is
               // marked handled in every case so it never starts an edit.
               if ( selectionMode == 1 && table.getTreeData() != null )
               {
                  final int firstSelectedRow = table.getFirstSelectedRow();
               
                  if ( firstSelectedRow != -2 )
                  {
                     selectParent(table, firstSelectedRow);
                  }
               }
               selectionDone = true;
            
               break;
         }
      
         if ( !selectionDone )
            beginCellEdit( table, e );
      }
   }


   // ***************************************************************************
   // Method used start editing a cell when the user presses a key
   // on the keyboard.
   // (NOTE: If 'e' is null, we haven't been called from keyPressed().)
   // ***************************************************************************

   private void
   beginCellEdit( final Table table, final KeyEvent e )
   {
      // The selection anchor is the default edit target; Excel mode replaces it with the active
      // cell.
      final Point cell = table.getSelection().getAnchor();
      int firstCol = cell.x;
      int firstRow = cell.y;

      if ( table.isExcelMode() )
      {
         final Point ac = table.getActiveCell();
      
         firstCol = ac.x;
         firstRow = ac.y;
      }

      // Negative coordinates and cells whose style is not editable start nothing, and no pending
      // edit is committed.
      if ( firstCol >= 0 &&
           firstRow >= 0 &&
           table.getCellStyle( firstRow, firstCol ).isEditable() )
      {
         // If the user starts an edit op. on a new cell while another cell is
         // currently being edited we need to save the value entered into
         // the edited cell.
         Point editCell = table.getEditingCell();
         // An x of -2 from getEditingCell is treated as no cell being edited.
         if ( editCell.x != -2 )
         {
            final Cell cellObj = table.getCell( editCell.y, editCell.x );
            if ( cellObj != null )
               cellObj.commitEdit( editCell.y, editCell.x );
         }

         // ******************************************************************
         // Start edit operation on the first cell in the selection.
         // ******************************************************************
         editCell = new Point( firstCol, firstRow );
         // Point holds (column, row) while getCell and beginEdit take (row, column), hence the
         // swapped y and x.
         final Cell cell1 = table.getCell( editCell.y, editCell.x );

         if ( cell1 != null )
            if ( e != null && cell1 instanceof CellText )
               ((CellText)cell1).beginEdit( editCell.y, editCell.x, e );
            else
               cell1.beginEdit( editCell.y, editCell.x );
      }
   }


   // ***************************************************************************
   // Method to recursively expand nodes. .
   // ***************************************************************************
   private void
   recursiveExpand( final TreeData data, final int node )
   {
      // Children are expanded before their parent, so the subtree is handled depth first from the
      // leaves up.
      if ( data.hasChildren( node ) )
      {
         final int[] children = data.getChildren( node );
         for ( int i = 0; i < children.length; i++ )
            recursiveExpand( data, children[i] );
      }
   
      if ( data.isBranch( node ) )
      {
         if ( !data.isExpanded( node ) )
            data.expandItem( node );
      }
   }


   //***************************************************************************
   // Method to recursively collapse nodes. .
   //***************************************************************************
   private void
   recursiveCollapse( final TreeData data, final int node )
   {
      // Collapses the node before visiting its children, the reverse of recursiveExpand's order;
      // children are still visited when the node itself was not expanded.
      if ( data.isBranch( node ) )
         if ( data.isExpanded( node ) )
            data.collapseItem( node );

      if ( data.hasChildren( node ) )
      {
         final int[] children = data.getChildren( node );
         for ( int i = 0; i < children.length; i++ )
            recursiveCollapse( data, children[i] );
      }
   }
   
   private void selectParent(final Table table, final int indice)
   {
      final TreeData treeData = table.getTreeData();
      
      // Returns without selecting anything when there is no selection, no tree, an unknown item
      // id, or an item whose parent is -1.
      if(indice == -2 || treeData == null){
         return;
      }
      
      final int id = treeData.getItemId( indice );
      if(id == -1){
         return;
      }
      
      final int parent = treeData.getParent( id );
      if(parent == -1){
         return;
      }
      
      // Searches only the rows above, nearest first. Example: a child on row 4 whose parent is on
      // row 1 checks rows 3, 2 and 1 and selects row 1; if no row matches, nothing is selected.
      int parentindice = indice -1;
      // find the parent's indice
      while(parentindice >=0 && treeData.getItemId( parentindice ) != parent)
      {
         parentindice -- ;
      }
      
      if(parentindice >=0)
      {
         table.select( parentindice, 0 );
         table.scrollToCell( parentindice, 0 );
      }
      
   }
   
   private boolean doBasicArrowSelection(final Table table, final int arrow, final int modifiers)
   {
      // Always returns true.
      boolean selectionDone = true;
      // anchorPt is handed to commitSelection and then used as the scroll target, so the scroll
      // depends on what commitSelection writes into it; left unchanged it stays at (0, 0).
      Point anchorPt = new Point();
      int shiftDown =
         TableUtils.getSelectionModifier( modifiers );

      // *******************************************************================
      // In Excel mode with no modifier key pressed, select the active
      // cell first.
      // *******************************************************================
      if ( table.isExcelMode() && modifiers == 0 )
      {
         // Any modifier at all, not only Shift, skips this step; an active cell with x of -2 skips
         // it as well.
         final Point ac = table.getActiveCell();
         if ( ac.x != -2 )
            table.select( ac.y, ac.x );
      }

      table.getSelection().commitSelection( arrow, shiftDown, anchorPt );
      table.scrollToCell( anchorPt.y, anchorPt.x );
      return selectionDone;
   }

   private void selectFirst(final Table table)
   {
      // The product is zero when the table has no rows or no columns, and then nothing is
      // selected.
      if ( table.getData().getWidth() * table.getData().getHeight() > 0 )
      {
         table.select( 0, 0 );
         table.scrollToCell( 0, 0 );
         table.repaint();
      }
   }

   private void selectLast(final Table table)
   {
      final int width = table.getData().getWidth();
      final int height = table.getData().getHeight();
      // Example: 3 columns by 10 rows selects and scrolls to row 9, column 2.
      if ( width * height > 0 )
      {
         // select and scroll take (row, column)
         table.select( height - 1, width - 1 );
         table.scrollToCell( height - 1, width - 1 );
         table.repaint();
      }
   }
}

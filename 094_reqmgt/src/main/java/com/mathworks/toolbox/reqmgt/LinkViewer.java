package com.mathworks.toolbox.reqmgt;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.reqmgt.ui.Table;
import com.mathworks.toolbox.reqmgt.ui.Tree;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

/**
 * This class implements a viewer for displaying data in the farthest-right table of the 
 * RequirementBrowser.
 */

class LinkViewer extends Table implements ItemListener {

  private String _requirementSystem = new String();  

  /**
   * Constructs a new LinkViewer with table style 2.
   * @param requirementSystem the requirement system of the project
   */
  public LinkViewer(String requirementSystem) {

    super(2);
    _requirementSystem = requirementSystem;
  }

  /**
   * This method is called when a path is selected in the tree. The requirements table is
   * repopulated.
   * @param e the selection event
   */
  public void itemStateChanged(ItemEvent e) {    

    // The table is cleared first, so a deselect, a non-requirement node or a failed call all leave
    // it empty.
    removeAll();
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      return;    // a deselected event leaves the table empty; the following select event repopulates it
    }
    
    Tree tree = (Tree)e.getSource();
    // The tree node's user object holds the Boolean requirement flag at [0], the path at [1], the
    // link type at [2] and the id at [3]. Index [3] may be absent, which the argument list checks
    // for.
    Object[] treeSelection = (Object[])tree.getSelectedNode().getUserObject();
     
    // ignore loaded subsystems and non requirement nodes
    if (!((Boolean)treeSelection[0]).booleanValue()) {
      removeAll();
      return;           
    } 
    
    String path = (String)treeSelection[1];
    
    Matlab matlab = new Matlab();
    // rmreqs runs asynchronously. Rows are added only when this callback fires, after
    // itemStateChanged has returned.
    CompletionObserver callback = new CompletionObserver() {

      public void completed(int id, Object results) {          
        if (Matlab.getExecutionStatus(id) != 0) {  // error occurred - display it
          ReqUtil.displayErrDialog(tree);
          return;
        }  
        if (results == null) {
          return;
        }
        
        boolean hasRequirement = false;
        
        // The results must be three parallel String arrays of at least ids.length each: ids,
        // descriptions and requirement flags.
        Object[] objResults = (Object[])results;
        
        String[] ids = (String[])objResults[0];
        String[] descriptions = (String[])objResults[1];
        String[] hasReqs = (String[])objResults[2];
        // each row holds the id and the description of one requirement
        for (int i = 0; i < ids.length; i++) {
          // new Boolean(String) is true only for "true", ignoring case. Any other flag text drops
          // the row.
          String[] rowData = {ids[i], descriptions[i]};
          
          // add only if has requirement
          Boolean has = new Boolean(hasReqs[i]);
      
          // if has requirement add it to units
          if (has.booleanValue()) {
          
            if (!hasRequirement) hasRequirement = true;
                          
            add(rowData);
          }
        }
        if (ids.length > 0) select(0);  // select first row
      } 
    }; 
  
    // This must match the three arrays read from objResults in the callback.
    int nargouts = 3;
    // add field values && addSystem is last 2 params
    Object[] argins = {_requirementSystem, path, ((ReqModel)tree.getTreeModel()).getSystem(), ((treeSelection.length > 3) ? treeSelection[3] : null)};
    
    // call rmreqs
    matlab.feval("rmreqs", argins, nargouts, callback);                 
  }

  /**
   * This method handles a click on a table cell. A double click on a cell of the first column
   * fires an action event instead of starting an edit.
   * @param event the mouse select event indicating which cell is selected
   * @param row the row that is selected
   * @param col the column that is selected
   * @param cellRect a rectangle describing the area of the cell
   */
  public boolean clickItem(MouseEvent event, int row, int col, Rectangle cellRect) {
    
    // A read-only table ignores all clicks and reports them as unhandled.
    if (!this.isEditable()) {
      return false;
    }
    
    cellRect.width = cellRect.width - 5; // allows one to click outside of cell and not
    // edit text

    if (_editInProgress && event.getClickCount() == 1) {  // don't need to check if is in cell

      super.clickItem(event, row, col, cellRect);

    } else if (!_editInProgress && event.getClickCount() == 2) { // editing started by double click

      // The edit cell is recorded before the empty-cell check, so super sees it either way.
      _editCellId = row;  
      _editCellColumn = col;

      String selection = getItemString(row, col);

      // if there is no text in the cell let super handle the click
      if (selection == null || selection.equals("")) {
        return super.clickItem(event, row, col, cellRect);
      }

      // A double click on column 0 fires ACTION_PERFORMED with a null command instead of editing
      // the id.
      if (col == 0) {
        this.processActionEvent(new ActionEvent(event.getSource(), 
                                                ActionEvent.ACTION_PERFORMED,
                                                null));

        // remove the MouseEvent from the MWTextField queue because the 
        // MWTextField was "created" along with the ACTION_PERFORMED event
        event.consume();
      } else {
        super.clickItem(event, row, col, cellRect);
      }
    }
    // Only the empty-cell branch returns super's result. Every other path returns false.
    return false;
  }

}

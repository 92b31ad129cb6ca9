/*
 * Extends MWTList with rows added under increasing ids and in-place editing of one cell at a time
 * through an overlaid CellEditor. Editing works only after setEditable(true), which adds the
 * editor and its key listener; a double click then opens the editor over the clicked cell. Enter,
 * a single click or a deselection commits the text, Escape aborts, and each step sends an
 * EditCellEvent to registered listeners. _editInProgress, _editCellId and _editCellColumn are the
 * edit state that every path reads and that showEditor and hideEditor set.
 */
package com.mathworks.toolbox.reqmgt.ui;

import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTextField;

import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

public class Table extends MWTList {
    
    /*counter that always points to the next free row*/
    private int _counter = 0;
    /**
     * While this is false, clickItem ignores clicks, so no edit can start.
     */
    private boolean _editable = false;
    protected boolean _editInProgress = false;
    MWTextField _cellEditor = new CellEditor();
    /**
     * A value of -1 means no cell is being edited; hideEditor resets the id but leaves the column
     * as it was.
     */
    protected int _editCellId = -1;
    protected int _editCellColumn = -1;
    private Vector _editListeners = new Vector();
    private KeyAdapter _keyAdapter;
    
    public Table(int numberOfRows) {
        super(numberOfRows);
        setWholeItemSelect(true);
        // Rows are drawn 20 pixels high, and a click selects the whole row.
        setCellHeight(20);
        
        /*handle item change: deselection ends an edit in progress*/
        addItemListener(
                        new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.DESELECTED ) {
                    if (!isEditInProgress()) {
                        return;
                    }
                    
                    String oldString = getItemString(_editCellId, _editCellColumn);
                    String strValue = _cellEditor.getText();
                    
                    // A deselection with empty editor text passes the edited row id to remove and
                    // reports ABORTEDIT with the old value twice. Non-empty text is written back
                    // and reported as ENDEDIT.
                    if (strValue == null || strValue.equals("")) {
                        remove(_editCellId);
                        hideEditor();
                        fireEditEvent(EditCellEvent.ABORTEDIT, oldString, oldString, _editCellColumn, _cellEditor.getBounds());
                        
                    } else {
                        setItemString(_editCellId, _editCellColumn, strValue);
                        hideEditor();
                        fireEditEvent(EditCellEvent.ENDEDIT, oldString, strValue, _editCellColumn, _cellEditor.getBounds());
                    }
                }
            }
        });
        
        /*handle cellEditor key events*/
        _keyAdapter = new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                
                if (_editInProgress) {
                    String strValue;
                    String oldString;
                    
                    int c = ke.getKeyCode();
                    
                    // The row, column and bounds are read before hideEditor runs, because it
                    // clears the edit state.
                    int cId = _editCellId;
                    int col = _editCellColumn;
                    Rectangle r = _cellEditor.getBounds();
                    
                    
                    // Enter commits the text even when it is empty, unlike the deselection path.
                    // Escape leaves the cell unchanged and reports the old value twice.
                    if (c == KeyEvent.VK_ENTER) {
                        oldString = getItemString(cId, col);
                        strValue = _cellEditor.getText();
                        setItemString(cId, col, strValue);
                        hideEditor();
                        fireEditEvent(EditCellEvent.ENDEDIT, oldString, strValue, col, r);
                    } else if (c == KeyEvent.VK_ESCAPE) {
                        oldString = getItemString(cId, col);
                        hideEditor();
                        fireEditEvent(EditCellEvent.ABORTEDIT, oldString, oldString, col, r);
                    }
                }
                return;
            }
        };
    }   
    
    public boolean isEditInProgress() {
        return _editInProgress;
    }
    
    /**
     * A synthetic SELECTED event follows the selection, so item listeners run as they would for a
     * user selection.
     */
    public void select(int item) {
        super.selectItem(item);
        processItemEvent(new ItemEvent(this,ItemEvent.SELECTED,this,ItemEvent.SELECTED));
    }   
    
    public void setEditable(boolean b) {
        _editable = b;
        if (_editable) {
            add(_cellEditor);
            _cellEditor.addKeyListener(_keyAdapter);
        }else {
            remove(_cellEditor);
            _cellEditor.removeKeyListener(_keyAdapter);
        }
    }   
    
    public boolean isEditable() {
        return _editable;
    } 
    
    public synchronized void addEditCellListener(EditCellListener l) {
        _editListeners.addElement(l);
    }   
    
    public synchronized void removeEditCellListener(EditCellListener l) {
        _editListeners.removeElement(l);
    }  
    
    /**
     * DESELECTED fires only when something was selected; through the item listener, that event
     * also commits or drops any edit in progress.
     */
    public void unselectAll() {
        if (hasSelection() == true) {
            super.unselectAll();
            processItemEvent(new ItemEvent(this,ItemEvent.DESELECTED,this,ItemEvent.DESELECTED));
        }
    }  
    
    /**
     * unselectAll runs before the rows are cleared, so a pending edit is settled while its row
     * still exists. Resetting the counter makes the next add return id 0.
     */
    public void removeAll() {
        _counter = 0;
        unselectAll();
        hideEditor();
        super.removeAll();
    }   
    
    /**
     * Ids come from a counter that only increases, so three adds return 0, 1 and 2, and ids are
     * never reused until removeAll.
     */
    public int add(String[] rows) {
        int counter = _counter++;
        super.add(-1, counter, rows, null, false);
        return counter;
    }  
    
    /**
     * The caller's rectangle is narrowed by 5 pixels in place and used as the editor's bounds. A
     * single click while editing commits; a double click while idle opens the editor. The method
     * always returns false.
     */
    public boolean clickItem(MouseEvent me, int item, int col, Rectangle r) {
        if (isEditable() == false) {
            return false;
        }
        
        r.width -= 5;
        if (_editInProgress && me.getClickCount() == 1) {
            String oldString = getItemString(_editCellId, _editCellColumn);
            String strValue = _cellEditor.getText();
            setItemString(_editCellId, _editCellColumn, strValue);
            hideEditor();
            fireEditEvent(EditCellEvent.ENDEDIT, oldString, strValue, _editCellColumn, r);
        } else if (!_editInProgress && me.getClickCount() == 2 ) {
            String strValue = getItemString(item, col);
            showEditor(r,item,col);
            // The event is fired after showEditor, so _editCellColumn already holds col here.
            fireEditEvent(EditCellEvent.STARTEDIT, strValue, strValue, _editCellColumn, r);
        }
        return false;
    }   
    
    /**
     * The cell's current text is loaded into the editor fully selected and the editor takes focus,
     * so typing replaces the value.
     */
    public void showEditor(Rectangle r, int cell, int column) {
        
        _editCellId = cell;
        _editCellColumn = column;
        _editInProgress = true;
        _cellEditor.setBounds(r);
        _cellEditor.validate();
        String currentValue = getItemString(cell, column);
        _cellEditor.setText(currentValue);
        _cellEditor.selectAll();
        _cellEditor.setVisible(true);
        _cellEditor.requestFocus();       
    }  
    
    /**
     * Focus returns to the table, so key events stop going to the editor.
     */
    public void hideEditor() {
        _editInProgress = false;
        _editCellId = -1;
        _cellEditor.setVisible(false);
        _cellEditor.setText("");
        validate();
        requestFocus();       
    }   
    
    /**
     * Each listener gets its own EditCellEvent. The method is synchronized on the same monitor as
     * add and remove, so the listener list cannot change while it is being walked.
     */
    final synchronized void fireEditEvent(int id, String oldValue,String newValue, int column, Rectangle bounds) {
        
        Enumeration iterator = _editListeners.elements();
        
        while (iterator.hasMoreElements()) {
            EditCellListener listener = (EditCellListener)iterator.nextElement();
            
            listener.cellEdited( new EditCellEvent(this, id, oldValue, newValue,column, bounds) );
        }
    }    
    
}

package com.mathworks.mwswing.checkboxlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;

/**
 * CheckBoxList - An MJList in which each entry is a checkbox.
 */
public class CheckBoxList extends MJList {
    
    private ListCheckListener fCheckListener;
    private ListCheckModel fCheckModel;    
    
    public CheckBoxList() {
        init();
    }
    
    /**
     * The model is built from listData.toArray(), taken once at construction. A null listData
     * throws NullPointerException.
     */
    public CheckBoxList(final List listData) {
        super(listData.toArray());
        init();
    }
    
    public CheckBoxList(ListModel listModel) {
        super(listModel);
        init();
    }
    
    /**
     * Initialize the GUI for the CheckBoxList
     */
    private void init() {
        // The check model is sized from getModel() here, so this must run after the list model is
        // installed. A DefaultListCheckModel then follows later row additions and removals through
        // setOwner.
        setCheckModel(createCheckModel());
        setCellRenderer(new CheckBoxListCellRenderer());
        // Single selection means the space key always toggles exactly one entry.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);         
        MouseHandler mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addKeyListener(new KeyHandler());
    }
    
    /**
     * This method creates the underlying checkModel. Subclasses can override this
     * method and use a different implementation of ListCheckModel not to use the 
     * DefaultListCheckModel.
     * 
     * @return the new check model
     */
    protected ListCheckModel createCheckModel()
    {
        // Starts with one unchecked entry per current list row.
        return new DefaultListCheckModel(getModel().getSize());
    }
    
    /**
     * Get the checkedListModel.
     * 
     * @return the checkedListModel property value.
     */
    public ListCheckModel getCheckModel() {
        return fCheckModel;
    }
    
    /**
     * Set the checkedListModel.
     * 
     * @param aCheckedListModel the new checkedListModel property value.
     */
    public void setCheckModel(ListCheckModel aCheckedListModel) 
    {
        // Lazy create check listener (needs access to CheckBoxList.this)
        if (fCheckListener == null) {
            // Created once and reused for every model, so the same instance can be removed from
            // the previous model.
            fCheckListener =  new ListCheckListener() {
                public void valueChanged(ListCheckEvent event) 
                {
                    int index = event.getIndex();
                    // A whole-list change repaints everything; a single-row change repaints only
                    // that cell.
                    if (index == ListCheckEvent.MULTIPLE_INDICIES) {
                        repaint();
                    } else {
                        repaint(getCellBounds(index,index));
                    }
                }
            };
        }
        // Detaching from the old model first stops it from repainting this list and from tracking
        // this list's data. Passing null only detaches, and the methods that delegate to
        // fCheckModel then throw NullPointerException.
        if (fCheckModel != null) {
            fCheckModel.removeListCheckListener(fCheckListener);
            if (fCheckModel instanceof DefaultListCheckModel) {
                ((DefaultListCheckModel)fCheckModel).setOwner(null);
            }
        }
        fCheckModel = aCheckedListModel;
        if (fCheckModel != null) {
            fCheckModel.addListCheckListener(fCheckListener);
            if (fCheckModel instanceof DefaultListCheckModel) {
                ((DefaultListCheckModel)fCheckModel).setOwner(this);
            }
        }
    }

    /**
     * Check all entries of the CheckBoxList. Fires check event.
     */
    public void checkAll()
    {
        fCheckModel.checkAll();
    }
    
    /**
     * Check the entry at the given index. Fires check event.
     * @param index int
     */
    public void checkIndex(int index)
    {
        fCheckModel.checkIndex(index);
    }

    /**
     * Check the entry for the given value returned by the list.
     * Note: This does nothing if the value is not found in the list.
     * @param value
     */    
    public void checkValue(Object value)
    {
        int index = indexOfValue(value);
        if (index != -1) {
            checkIndex(index);
        }
    }
    
    /**
     * Uncheck all entries of the CheckBoxList. Fires check event.
     */    
    public void uncheckAll()
    {
        fCheckModel.uncheckAll();
    }
    
    /**
     * Uncheck the entry at the given index. Fires check event.
     * Note: This does nothing if the entry is already unchecked.
     * @param index int
     */
    public void uncheckIndex(int index)
    {
        fCheckModel.uncheckIndex(index);
    }    

    /**
     * Uncheck the entry for the given value returned by the list.
     * Note: This does nothing if the entry is already unchecked or if
     * the value is not found in the list.
     * @param value
     */    
    public final void uncheckValue(Object value)
    {
        int index = indexOfValue(value);
        if (index != -1) {
            uncheckIndex(index);
        }
    }
        
    /**
     * Get the indicies of all checked items.
     * Note: Indicies of checked items are returned in *ascending* order.
     * See specific getCheckedXXX() method in the model for more info.
     */
    public int[] getCheckedIndicies()
    {
        return fCheckModel.getCheckedIndicies();
    }

    /**
     * Get values of checked model items in ascending index order.
     */
    public List getCheckedValues() 
    {
        int[] indicies = getCheckedIndicies();
        List checkedValues = new ArrayList(indicies.length);
        for (int i = 0; i < indicies.length; i++) {
            checkedValues.add(getModel().getElementAt(indicies[i]));
        }
        return checkedValues;
    }
    
    /**
     * Get indicies of checked entries in the order that the entries were checked.
     * @return int[]
     */
    public int[] getIndiciesInCheckedOrder() 
    {
        // Only DefaultListCheckModel records the order of checking. Any other model throws
        // UnsupportedOperationException here.
        if (fCheckModel instanceof DefaultListCheckModel) {
           return ((DefaultListCheckModel)fCheckModel).getIndiciesInCheckedOrder();              
        } 
        throw new UnsupportedOperationException("Requires a DefaultListCheckModel");
    }
    
    /**
     * Get values of checked model items in the order that they were checked.
     */
    public List getValuesInCheckedOrder() 
    {
        int[] indicies = getIndiciesInCheckedOrder();
        List sortedValues = new ArrayList(indicies.length);
        for (int i = 0; i < indicies.length; i++) {
            sortedValues.add(getModel().getElementAt(indicies[i]));
        }
        return sortedValues;        
   }
      
    /**
     * Return whether the entry at the given index is checked.
     * @param index int
     * @return boolean
     */
    public boolean isIndexChecked(int index) 
    {
        return fCheckModel.isIndexChecked(index);
    }
    
    /**
     * Return whether the entry for the given value is checked.
     * Note: If the value is not found in the model this returns false.
     * @param value
     * @return whether the value's entry is checked
     */    
    public boolean isValueChecked(Object value) 
    {
        int index = indexOfValue(value);
        if (index != -1) {
            return isIndexChecked(index);
        }
        return false;
    }
    
    /**
     * Get <c>Action</c> that checks (selects) all checkbox list items.
     * 
     * @return action that checks all checkbox list items.
     */
    public Action getCheckAllAction() 
    {
        // Returns a new action on every call.
        return new CheckAllAction();
    }
    
    /**
     * Get <c>Action</c> that unchecks (deselects) all checkbox list items.
     * 
     * @return action that unchecks all checkbox list items.
     */
    public Action getUncheckAllAction() 
    {
        return new UncheckAllAction();
    }    

    // HELPER CLASSES & METHODS BELOW HERE
    
    private int indexOfValue(Object value)
    {
        // DefaultListModel finds values with equals through indexOf. Other models are searched by
        // identity (==), so an equal but distinct object is not found there and -1 is returned.
        ListModel model = getModel();
        if (model instanceof DefaultListModel) {
            return ((DefaultListModel)model).indexOf(value);                
        } 
       int numItems = model.getSize();
       for (int i = 0; i < numItems; i++) {
            if (model.getElementAt(i) == value) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * MouseHandler - Delegates updating of checked state 
     * for checkboxes in the list.
     */
    private class MouseHandler extends MouseInputAdapter {
        
        /**
         * Row the current press toggled, or -1 when no press is active or a drag has left that
         * row. This stops a drag from toggling the pressed row a second time.
         */
        int iPressedIndex = -1;

        
        public void mousePressed(MouseEvent e) {
            // locationToIndex returns the nearest row, so a click below the last entry acts on the
            // last entry. It returns -1 only for an empty list.
            int clickIndex = locationToIndex(e.getPoint());
            if (clickIndex != -1) {
                iPressedIndex = clickIndex;
                // The first button toggles the row; any other button only unchecks it.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    if (isIndexChecked(clickIndex)) {
                        uncheckIndex(clickIndex);
                    } else {
                        checkIndex(clickIndex);
                    }
                    // A shift-click that leaves the row checked fills the gaps to the nearest
                    // checked rows above and below. For example, with rows 1 and 7 checked,
                    // shift-clicking 4 checks rows 1 through 7.
                    if (e.isShiftDown() && isIndexChecked(clickIndex)) {
                        // Look upwards for first checked index
                        int startAt = -1;
                        for (int i = clickIndex-1; i >=0; i--) {
                            if (isIndexChecked(i)) {
                                startAt = i;
                                break;
                            }
                        }
                        if (startAt >= 0) {
                            // check all values upwards between clicked value
                            for (int i = startAt+1; i < clickIndex; i++) {
                                checkIndex(i);
                            }
                        }
                        // Look downwards for first checked index
                        ListModel model = getModel();
                        int size = model.getSize();
                        int endAt = -1;
                        for (int i = clickIndex + 1; i < size; i++) {
                            if (isIndexChecked(i)) {
                                endAt = i;
                                break;
                            }
                        }
                        // endAt stays -1 when nothing below is checked, and the loop then starts
                        // at -2, so it does not run.
                        if (endAt < size) {
                            // check all values up downwards to clicked value
                            for (int i = endAt-1; i > clickIndex; i--) {
                                checkIndex(i);
                            }
                        } 
                    }
                } else {                   
                    uncheckIndex(clickIndex);
                }
                // Other rows changed by a shift-click are repainted through the check listener.
                repaint(getCellBounds(clickIndex,clickIndex));
            }            
            e.consume();
        }

        public void mouseReleased(MouseEvent e) {
            iPressedIndex = -1;
        }

        public void mouseDragged(MouseEvent e) {    
            int dragIndex = locationToIndex(e.getPoint());
            // Every row entered while dragging is handled once. The pressed row is skipped until
            // the drag leaves it, after which returning to it counts too.
            if (dragIndex != -1 && dragIndex != iPressedIndex) {
                iPressedIndex = -1;
                // Held buttons are read from the extended modifiers because a drag event carries
                // them there.
                if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                    // Dragging with the first button checks entries,
                    // any other drag unchecks them
                    if (!isIndexChecked(dragIndex)) {
                        checkIndex(dragIndex);
                    }
                } else {
                    uncheckIndex(dragIndex);
                }
                repaint(getCellBounds(dragIndex,dragIndex));
            }
            e.consume();
        }
    } // end of MouseHandler
    
    private class KeyHandler extends KeyAdapter 
    {
        public void keyPressed(KeyEvent e) 
        {
            switch(e.getKeyCode()) {
                case KeyEvent.VK_SPACE:
                    // Space toggles the selected row through the model directly. Nothing happens
                    // when no row is selected.
                    int index = getSelectedIndex();
                    if (index != -1) {
                        if (fCheckModel.isIndexChecked(index)) {
                            fCheckModel.uncheckIndex(index);
                        } else {
                            fCheckModel.checkIndex(index);
                        }
                    }
                    break;
            }
        }
    }
    
    
    /**
     * Checks all items in checkbox list.
     */
    private class CheckAllAction extends MJAbstractAction 
    {
        CheckAllAction()
        {
            super(MJUtilities.intlString("action.SelectAll"));
            setComponentName("SelectAll");
        }

        public void actionPerformed(ActionEvent e)
        {
            checkAll();
        }  
    }
    
    /**
     * Unchecks all items in checkbox list.
     */
    private class UncheckAllAction extends MJAbstractAction 
    {
        UncheckAllAction()
        {
            super(MJUtilities.intlString("action.SelectNone"));
            setComponentName("SelectNone");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            uncheckAll();
        }  
    }
        
} // end CheckBoxList

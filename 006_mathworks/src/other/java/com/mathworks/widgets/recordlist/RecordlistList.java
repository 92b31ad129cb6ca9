package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractNewAction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
    This class wraps a RecordlistTableModel to provide access to the model in a list 
    setting rather than a table setting.
*/
public class RecordlistList extends MJList implements IRecordContainer, IActionProvider
{
    /**
     * Each action stays null unless the model reports the matching capability when createActions
     * runs. getAction then returns null for that type.
     */
    protected MJAbstractAction fCopyingAction = null;
    protected MJAbstractAction fCreationAction = null;
    protected MJAbstractAction fDeletionAction = null;
    protected MJAbstractAction fDuplicationAction = null;
    protected MJAbstractAction fOpeningAction = null;
    protected MJAbstractAction fSelectAllAction = null;
    
    /**
     * This table model is both the list model given to the superclass and the target of every
     * record operation, so selection matching and commands see the same rows.
     */
    protected RecordlistTableModel fRLTM = null;
    protected IRecordIconProvider fRIP = null;
    
    protected MJPopupMenu fSelectionPopupMenu = null;
    protected CustomIconListCellRenderer fCLCR = null;
    
    /** Class used to remember and update selection after model change */
    protected RecordlistSelectionTracker fRLST = null;
    
    /** Track when we're updating selection so we don't confuse ourselves with SelectionChanged events */
    private boolean fInUpdate = false;
    
    /** Private selection list used to provide selection in chronological selection order */
    private java.util.List fSelectionList = null;
    
    /** Cached zero-length int array used to return an empty selection */
    private static final int[] EiA = new int[0];
    
    /** Cached zero-length array used to convert list to array */
    private static final Integer[] EIA = new Integer[0];

    
    /** 
        Constructor. Creates an instance of a RecordlistList containing the records 
        provided by an IRecordlistModel. 
        @param r the model providing access to the records.
    */
    public RecordlistList(IRecordlistModel r) {
        this(new RecordlistTableModel(r));
    }
    
    /** Creates the list on top of the given table model */
    public RecordlistList(RecordlistTableModel rltm) {
        super(rltm);
        setCellViewerEnabled(true);
        setRightSelectionEnabled(true);

        // Only icon-providing models get the custom renderer. Otherwise fCLCR stays null and the
        // icon visibility methods cannot be used.
        if (rltm.isRecordIconProvider()) {
            fRIP = (IRecordIconProvider)rltm;
            fCLCR = new CustomIconListCellRenderer(fRIP);
            setCellRenderer(fCLCR);
        }
        
        // fRLTM must be assigned before createActions, which asks it for capabilities. The
        // listeners are attached last, once the tracker and popup exist.
        fRLTM = rltm;
        fRLTM.setPrivateDeletionObserver(new ObserverAdapter());
        fRLST = new RecordlistSelectionTracker();
        
        InputEventListener iel = new InputEventListener();
        createActions();
        // The popup is built after createActions, so getAction already returns the created actions
        // while it is constructed.
        fSelectionPopupMenu = new DefaultSelectionPopupMenu(this);
        
        addMouseListener(iel);
        getSelectionModel().addListSelectionListener(new SelectionRecorder());
        rltm.addListDataListener(new SelectionSetter());
    }

    /** Returns the popup shown for the selection */
    public MJPopupMenu getSelectionPopupMenu() {
        return fSelectionPopupMenu;
    }
    
    /** Allows the clients to assign the popup to this object */
    public void setSelectionPopupMenu(MJPopupMenu mpm) {
        fSelectionPopupMenu = mpm;
    }

    public int getRecordCount() {
        return fRLTM.getRowCount();
    }
    
    public boolean isRecordCreator() {
        return fRLTM.isRecordCreator();
    }

    public void createRecord() {
        // The snapshot must be taken before the model creates the record, so the next contents
        // change can tell which records are new.
        prepSelectionTrackerForCreate();
        fRLTM.createRecord();
    }

    public void setCreationObserver(ICreationObserver ico) {
        fRLTM.setCreationObserver(ico);
    }

    public boolean isRecordDeleter() {
        return fRLTM.isRecordDeleter();
    }

    public boolean areRecordsDeletable(int[] records) {
        return fRLTM.areRecordsDeletable(records);
    }

    public void deleteRecords(int[] records) {
        fRLTM.deleteRecords(records);
    }

    public void setDeletionObserver(IDeletionObserver ido) {
        fRLTM.setDeletionObserver(ido);
    }

    public boolean isRecordDuplicator() {
        return fRLTM.isRecordDuplicator();
    }

    public boolean areRecordsDuplicatable(int[] records) {
        return fRLTM.areRecordsDuplicatable(records);
    }

    public void duplicateRecords(int[] rthis) {
        // This is prepared before the model call for the same reason as in createRecord: the
        // copies are found by comparing against the snapshot.
        prepSelectionTrackerForDuplicate();
        fRLTM.duplicateRecords(rthis);
    }

    public void setDuplicationObserver(IDuplicationObserver iao) {
        fRLTM.setDuplicationObserver(iao);
    }
    
    /**
     * Any unlisted code, or a capability the model lacks, yields null. The select-all action is
     * never returned here.
     */
    public MJAbstractAction getAction(int type) {
        MJAbstractAction mja = null;
        // action type codes: copy, create, delete, duplicate, open
        switch (type) {
            case 0:
                mja = fCopyingAction;
                break;
            case 10:
                mja = fCreationAction;
                break;
            case 20:
                mja = fDeletionAction;
                break;
            case 30:
                mja = fDuplicationAction;
                break;
            case 40:
                mja = fOpeningAction;
                break;
            default:
        }
        return mja;
    }
    
    public MJAbstractAction[] getEditingActions() {
        // This always returns null, so callers must cope with having no editing actions.
        return null;
    }
    
    public boolean isRecordOpener() {
        return fRLTM.isRecordOpener();
    }

    public boolean areRecordsOpenable(int[] records) {
        return fRLTM.areRecordsOpenable(records);
    }

    public void openRecords(int[] records) {
        fRLTM.openRecords(records);
    }

    public void setOpeningObserver(IOpeningObserver ioo) {
        fRLTM.setOpeningObserver(ioo);
    }

    public boolean isRecordCopier() {
        return fRLTM.isRecordCopier();
    }

    public boolean areRecordsCopyable(int[] records) {
        return fRLTM.areRecordsCopyable(records);
    }

    public void copyRecords(int[] records) {
        fRLTM.copyRecords(records);
    }

    public void setCopyingObserver(ICopyingObserver ico) {
        fRLTM.setCopyingObserver(ico);
    }

    /**
        Allow clients to find out how many records are available in the list
    */
    public int getRowCount() {
        return getRecordCount();
    }
    
    /** 
        Sets a filter on the given field of the records shown in the list.
    */
    public void setFilter(IRecordFilter filter, int field) {
        fRLTM.setFilter(filter, field);
    }

    /** Select all values displayed */   
    public void selectAll() {
        // With no rows the end index is -1, and the default selection model ignores an interval
        // containing -1.
        setSelectionInterval(0,getRowCount() - 1);
    }
    
    public IRecordFilter getFilter(int field) {
        return fRLTM.getFilter(field);
    }

    /** Show/Hide the icons */
    public void setIconVisibility(boolean showIcons) {
        // This requires an icon-providing model, because fCLCR is null otherwise.
        fCLCR.setIconVisibility(showIcons);
    }
    
    /** Get the visibility of the icons */
    public boolean getIconVisibility() {
        return fCLCR.getIconVisibility();
    }
    
    private void copySelection() {
        // Records are passed in the order the user selected them, not in ascending index order.
        copyRecords(getSelectedIndicesInChronOrder());
    }
    
    private void deleteSelection() {
        deleteRecords(getSelectedIndicesInChronOrder());
    }
    
    private void duplicateSelection() {
        duplicateRecords(getSelectedIndicesInChronOrder());
    }

    private void openSelection() {
        openRecords(getSelectedIndicesInChronOrder());
    }

    
    private void createActions() {
        // Each action is created and key-bound only if the model supports it. Select-all is always
        // created and is bound last.
        if (isRecordOpener()) {
            fOpeningAction = new OpeningAction();
            registerWithInputAndActionMaps(fOpeningAction);
        }
        if (isRecordCreator()) {
            fCreationAction = new CreationAction();
            registerWithInputAndActionMaps(fCreationAction);
        }
        if (isRecordCopier()) {
            fCopyingAction = new CopyingAction();
            registerWithInputAndActionMaps(fCopyingAction);
        }
        if (isRecordDuplicator()) {
            fDuplicationAction = new DuplicationAction();
            registerWithInputAndActionMaps(fDuplicationAction);
        }
        if (isRecordDeleter()) {
            fDeletionAction = new DeletionAction();
            registerWithInputAndActionMaps(fDeletionAction);
        }
        fSelectAllAction = new SelectAllAction();
        registerWithInputAndActionMaps(fSelectAllAction);
    }
    

    
    protected void registerWithInputAndActionMaps(MJAbstractAction mja) {
        // The action name links the input map entry to the action map entry, so two actions with
        // the same name replace each other.
        getInputMap().put(mja.getAccelerator(), mja.getValue(Action.NAME));
        getActionMap().put(mja.getValue(Action.NAME), mja);
    }
    
    protected void registerWithInputAndActionMaps(MJAbstractAction mja, KeyStroke ks) {
        getInputMap().put(ks, mja.getValue(Action.NAME));
        getActionMap().put(mja.getValue(Action.NAME), mja);
    }
    
    /** If this event is a pop-up trigger, process it */
    private void processPopup(MouseEvent me) {
        if (me.isPopupTrigger()) {
            Object src = me.getSource();  
            if (src instanceof Component) {
                fSelectionPopupMenu.show((Component)src, me.getX(), me.getY());
            }
        }
    }

    private class CopyingAction extends AbstractCopyAction { 
        CopyingAction() {
            super();
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent evt) {
            copySelection();
        }
    }
    
    private class CreationAction extends AbstractNewAction {
        CreationAction() {
            super();
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent evt) {
            createRecord();
        }
    }
    
    private class DuplicationAction extends MJAbstractAction {
        DuplicationAction() {
            super(RecordlistResources.getDuplicateMenu());
            // The key is D plus the platform menu shortcut key, Ctrl or Command.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent evt) {
            duplicateSelection();
        }
    }
    
    private class DeletionAction extends MJAbstractAction {
        DeletionAction() {
            super(RecordlistResources.getDeleteMenu());
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0));
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent evt) {
            deleteSelection();
        }
    }
    
    private class OpeningAction extends MJAbstractAction {
        OpeningAction() {
            super(RecordlistResources.getOpenSelectionMenu());
            setTip(RecordlistResources.getOpenSelectionTip());
            setButtonOnlyIcon(new ImageIcon(RecordlistTable.class.getResource("/com/mathworks/mwswing/resources/open.gif")));
            setComponentName("RecordOpening");
            // Opening has no keyboard accelerator. A plain left double-click opens instead.
            putValue(Action.ACCELERATOR_KEY, null);        
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent evt) {
            openSelection();
        }
    }

    private class SelectAllAction extends MJAbstractAction {
        SelectAllAction() {
            super(RecordlistResources.getSelectAllMenu());
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent evt) {
            selectAll();
        }
    }

    private class InputEventListener extends MouseAdapter {
        public void mouseClicked(MouseEvent me) {
            // The OR test passes only when no modifier bit other than BUTTON1_MASK is set. A
            // double-click with Shift, Ctrl or another button held does nothing.
            if (me.getClickCount() == 2 && (me.getModifiers() | InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
                if(isRecordOpener()) {
                    openSelection();
                    me.consume();
                }
            }
        }
        public void mousePressed(MouseEvent me) {
            // Popup triggers arrive on press on some platforms and on release on others, so both
            // handlers check for them.
            if (me.isPopupTrigger()) {
                processPopup(me);
                me.consume();
            }
        }
        public void mouseReleased(MouseEvent me) {
            if (me.isPopupTrigger()) {
                processPopup(me);
                me.consume();
            }
        }
    }

    /** Remembers the previous selection */
    protected void rememberSelectedRecords() {
        if (fRLST != null) {
            fRLST.recordSelection(getSelectedValues());
        }
    }
    
    /** Remembers all the records in the list */
    protected void rememberAllRecords() {
        if (fRLST != null) {
            fRLST.recordAll(getPrimaryRecordIdentifiers());
        }
    }
    
    /** Gets the record names at the current time */
    Object [] getPrimaryRecordIdentifiers() {
        // Elements are taken from the list model in display order. contentsChanged later compares
        // them with primary field values.
        Object [] identifiers = new Object [getModel().getSize()];
        for (int i = 0; i < identifiers.length; i++) {
            identifiers[i] = getModel().getElementAt(i);
        }
        return identifiers;
    }
    
    /** 
     *  Remembers all current records and marks the tracker so that the records
     *  added by the creation get selected on the next update
     */
    protected void prepSelectionTrackerForCreate() {
        // A single empty-string entry tells the tracker to select, on the next contents change,
        // the records absent from the snapshot rather than a named set.
        String [] output = { "" };
        rememberAllRecords();
        fRLST.newRecords(output);
        fRLST.setCreationPending(true);
    }
    
    /** Same as prepSelectionTrackerForCreate, but marks a pending duplication */
    protected void prepSelectionTrackerForDuplicate() {
        String [] output = { "" };
        rememberAllRecords();
        fRLST.newRecords(output);
        fRLST.setDuplicationPending(true);
    }
    
    /**
     * Returns the selected indices, preserving the chronological order of selection.
     * @return a sequence of row indices which are the indices of the selected values in the list
     */
    protected int [] getSelectedIndicesInChronOrder() {
        // fSelectionList is null until the first selection event, so an empty array is returned
        // before then.
        if (fSelectionList == null) {
            return EiA;
        }
        // The indices are row positions as of the last selection event.
        int [] output = new int [fSelectionList.size()];
        for (int i = 0; i < fSelectionList.size(); i++) {
            output[i] = ((Integer)fSelectionList.get(i)).intValue();
        }
        return output;
    }

    /** Reports ListSelection events. Used to track chronological order of selection */
    private class SelectionRecorder implements ListSelectionListener {
        /**
         * This keeps fSelectionList as the selected indices, ordered by when each was selected.
         * Adjusting events are skipped, so a drag is recorded once, at its end.
         */
        public void valueChanged(ListSelectionEvent lse) {
            if (lse.getValueIsAdjusting()) {
                return;
            }
            // If we're updating the selection model, then the selection tracker has already
            // identified the required changes and we won't enter the following conditional
            if (!fInUpdate) {
                rememberSelectedRecords();
            }
            
            if (fSelectionList == null) {
                fSelectionList = new ArrayList();
            }
            
            int [] indices = getSelectedIndices();
            int selectionIndexLength = indices.length;
            
            // With zero or one selected row the order is trivial, so the list is rebuilt instead
            // of merged.
            if (selectionIndexLength == 0) {
                fSelectionList.clear();
                return;
            } else if (selectionIndexLength == 1) {
                fSelectionList.clear();
                fSelectionList.add(new Integer(indices[0]));
                return;
            } else {  
                // Merge example: list [5, 2] with new selection {2, 3, 5} keeps [5, 2] and appends
                // 3, giving [5, 2, 3].
                Integer[] selectionListArray = (Integer [])fSelectionList.toArray(EIA);
                
                // Remove any of the holdovers that are not in the new selection
                for (int i = selectionListArray.length - 1; i >= 0; i--) {
                    // The loop runs backwards so that remove(i), which removes by position, still
                    // lines up with the array copy after earlier removals.
                    int listMember = selectionListArray[i].intValue();
                    boolean foundInSelection = false;
                    for (int j = 0; j < selectionIndexLength; j++) {
                        if (listMember == indices[j]) {
                            foundInSelection = true;  // Yes, the value is in the both lists
                            break;
                        }
                    }
                    if (!foundInSelection) {
                        fSelectionList.remove(i);
                    }
                }
                
                // Now add any new values from the current selection not in list
                selectionListArray = (Integer [])fSelectionList.toArray(EIA);
                int selectionListLength = selectionListArray.length;
                
                // getSelectedIndices is sorted ascending, so several newly added rows are appended
                // in index order.
                for (int k = 0; k < selectionIndexLength; k++) {
                    int index = indices[k];
                    boolean foundInList = false;
                    for (int m = selectionListLength - 1; m >= 0; m--) {
                        if (selectionListArray[m].intValue() == index) {
                            foundInList = true;
                            break;  // Value is already in list
                        }
                    }
                    if (!foundInList) {
                        fSelectionList.add(new Integer(index));  // Add the new value to the bottom of the stack
                    }
                }    
            }
        }
    }

    /** Reports ListDataEvents. Used to update selection when data is changed in the Model */
    private class SelectionSetter implements ListDataListener {
        public void contentsChanged(ListDataEvent lde) {
           // Only a full contents change resets the selection. Interval events are ignored by this
           // listener.
           if (fRLST != null) {
                Object[] tempSelection = fRLST.getNewSelection(getPrimaryRecordIdentifiers());
                // The first index is read before clearing, so the fallback below can reselect near
                // the old position.
                int previousFirstIndex = getSelectedIndex();
                ListSelectionModel lsm = getSelectionModel();
                
                if (tempSelection.length > 0) {
                    lsm.clearSelection();
                    for (int i = 0; i < tempSelection.length; i++) {
                        for (int index = 0; index < getRecordCount(); index++) {
                            // Every row whose primary field equals a tracked record is selected,
                            // so duplicate primary values are all selected. The cost is rows times
                            // tracked records.
                            if (fRLTM.getValueAt(index, fRLTM.getPrimaryFieldIndex()).equals(tempSelection[i])) {
                                lsm.addSelectionInterval(index, index);
                            }
                        }
                    }
                    
                    // The pending flags are cleared only when the tracker produced a non-empty
                    // selection.
                    fRLST.setCreationPending(false);
                    fRLST.setDuplicationPending(false);
                    int firstVisibleIndex = getSelectedIndex();
                    if (firstVisibleIndex != -1) {
                        try {
                            ensureIndexIsVisible(firstVisibleIndex);
                        } catch (Exception e) {
                            // Do nothing if we can't update visible location
                        }
                    }
                }
                
                if (getSelectedIndex() == -1) {
                    // The fallback uses the old first position, clamped to the last row: old index
                    // 7 with 5 rows selects 4. With an empty model or no previous selection the
                    // index is -1.
                    int newIndexToSelect = Math.min(getModel().getSize() - 1, previousFirstIndex);
                    try {
                        setSelectedIndex(newIndexToSelect);   // highlight the item at new position
                        ensureIndexIsVisible(newIndexToSelect);
                    } catch (Exception e) {
                        // Do nothing if we can't update visible location
                    }
                }
            }
        }
        
        public void intervalAdded(ListDataEvent lde) {
            // Do nothing because we'd rather use more specific contentsChanged event
        }

        public void intervalRemoved(ListDataEvent lde) {
            // Do nothing because we'd rather use more specific contentsChanged event
        }
    }
}

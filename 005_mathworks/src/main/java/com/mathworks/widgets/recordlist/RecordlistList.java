package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractNewAction;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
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
 * A JList for records.
 */
public class RecordlistList extends MJList
    implements IRecordContainer, IActionProvider
{

    /**
     * Each of these actions is created only when the model reports the matching capability, so any
     * of them may stay null. fSelectAllAction is always created.
     */
    protected MJAbstractAction fCopyingAction = null;
    protected MJAbstractAction fCreationAction = null;
    protected MJAbstractAction fDeletionAction = null;
    protected MJAbstractAction fDuplicationAction = null;
    protected MJAbstractAction fOpeningAction = null;
    protected MJAbstractAction fSelectAllAction = null;

    protected RecordlistTableModel fRLTM = null;
    protected IRecordIconProvider fRIP = null;

    /** Pop-up menu for selected cells */
    protected MJPopupMenu fSelectionPopupMenu = null;

    /**
     * Created only when the model is a record icon provider; otherwise it stays null, as does
     * fRIP.
     */
    protected CustomIconListCellRenderer fCLCR = null;

    protected RecordlistSelectionTracker fRLST = null;

    private boolean fInUpdate = false;
    
    // List used to track which indices of the RecordList have been selected (in chronological order). 
    private ArrayList fSelectionList;
    
    /**
     * Becomes true the first time a cell height is measured with a Graphics context. Until then,
     * doLayout keeps asking for a recomputation.
     */
    private boolean fRowHeightSetWithGraphics = false;

    /**
     * Basic Constructor.
     */
    public RecordlistList(IRecordlistModel aRLM)
    {
        this(new RecordlistTableModel(aRLM));
    }

    /**
     * Recordlist Table Model Constructor.
     */
    public RecordlistList(RecordlistTableModel aRLTM)
    {
        super(aRLTM);
        setCellViewerEnabled(true);
        setRightSelectionEnabled(true);

        // The icon renderer is installed only for icon-providing models. Other models keep the
        // list's default renderer.
        if (aRLTM.isRecordIconProvider())
        {
            fRIP = (IRecordIconProvider) aRLTM;
            fCLCR = new CustomIconListCellRenderer(fRIP);
            setCellRenderer(fCLCR);
        }
        fRLTM = aRLTM;

        fRLTM.setPrivateDeletionObserver(new ObserverAdapter());

        fRLST = new RecordlistSelectionTracker();

        InputEventListener i = new InputEventListener();
        
        createActions();

        fSelectionPopupMenu = new DefaultSelectionPopupMenu(this);

        addMouseListener(i);
        // Keeps fSelectionList in the order rows were selected, and snapshots the selected values
        // for the tracker.
        getSelectionModel().addListSelectionListener(new SelectionRecorder());
        // Restores or moves the selection after the model's contents change, using the state held
        // by the tracker.
        aRLTM.addListDataListener(new SelectionSetter());
    }

    public MJPopupMenu getSelectionPopupMenu()
    {
        return fSelectionPopupMenu;
    }

    public void setSelectionPopupMenu(MJPopupMenu aSelectionPopupMenu)
    {
        fSelectionPopupMenu = aSelectionPopupMenu;
    }

    public int getRecordCount()
    {
        return fRLTM.getRowCount();
    }

    public boolean isRecordCreator()
    {
        return fRLTM.isRecordCreator();
    }

    public void createRecord()
    {
        // The tracker must snapshot the current records before the model changes, so the new
        // record can be found afterwards by comparison.
        prepSelectionTrackerForCreate();
        fRLTM.createRecord();
    }

    /**
     * Sets the creation observer to be used to report the status of creating a
     * new record. Only one observer may be active at a time
     * 
     * @param aRecordlistCreationObserver
     *            an instance of the ICreationObserver interface
     * 
     * @see com.mathworks.widgets.recordlist.ICreationObserver
     */
    public void setCreationObserver(ICreationObserver aRecordlistCreationObserver)
    {
        fRLTM.setCreationObserver(aRecordlistCreationObserver);
    }

    public boolean isRecordDeleter()
    {
        return fRLTM.isRecordDeleter();
    }

    public boolean areRecordsDeletable(int[] indices)
    {
        return fRLTM.areRecordsDeletable(indices);
    }

    public void deleteRecords(int[] indices)
    {
        fRLTM.deleteRecords(indices);
    }

    /**
     * Sets the deletion observer to be used to report the status of deleting a
     * record. Only one observer may be active at a time
     * 
     * @param aRecordlistDeletionObserver
     *            an instance of the IDeletionObserver interface
     * 
     * @see com.mathworks.widgets.recordlist.IDeletionObserver
     */
    public void setDeletionObserver(IDeletionObserver aRecordlistDeletionObserver)
    {
        fRLTM.setDeletionObserver(aRecordlistDeletionObserver);
    }

    public boolean isRecordDuplicator()
    {
        return fRLTM.isRecordDuplicator();
    }

    public boolean areRecordsDuplicatable(int[] indices)
    {
        return fRLTM.areRecordsDuplicatable(indices);
    }

    public void duplicateRecords(int[] indices)
    {
        // Same ordering as createRecord: snapshot first, then let the model add the copies.
        prepSelectionTrackerForDuplicate();
        fRLTM.duplicateRecords(indices);
    }

    /**
     * Sets the duplication observer to be used to report the status of
     * duplicating a record. Only one observer may be active at a time
     * 
     * @param aRecordlistDuplicationObserver
     *            an instance of the IDuplicationObserver interface
     * 
     * @see com.mathworks.widgets.recordlist.IDuplicationObserver
     */
    public void setDuplicationObserver(IDuplicationObserver aRecordlistDuplicationObserver)
    {
        fRLTM.setDuplicationObserver(aRecordlistDuplicationObserver);
    }

    /**
     * Maps the fixed codes 0, 10, 20, 30 and 40 to the copy, create, delete, duplicate and open
     * actions. Any other code, or an action the model does not support, yields null. The
     * select-all action cannot be reached here.
     */
    public MJAbstractAction getAction(int aIndex)
    {
        MJAbstractAction result = null;
        switch (aIndex)
        {
        case 0:
            result = fCopyingAction;
            break;
        case 10:
            result = fCreationAction;
            break;
        case 20:
            result = fDeletionAction;
            break;
        case 30:
            result = fDuplicationAction;
            break;
        case 40:
            result = fOpeningAction;
            break;
        default:
            // no-op
            break;
        }
        return result;
    }

    public MJAbstractAction[] getEditingActions()
    {
        return null;
    }

    public boolean isRecordOpener()
    {
        return fRLTM.isRecordOpener();
    }

    public boolean areRecordsOpenable(int[] indices)
    {
        return fRLTM.areRecordsOpenable(indices);
    }

    public void openRecords(int[] indices)
    {
        fRLTM.openRecords(indices);
    }

    /**
     * Sets the opening observer to be used to report the status of opening a
     * record. Only one observer may be active at a time
     * 
     * @param aRecordlistOpeningObserver
     *            an instance of the IOpeningObserver interface
     * 
     * @see com.mathworks.widgets.recordlist.IOpeningObserver
     */
    public void setOpeningObserver(IOpeningObserver aRecordlistOpeningObserver)
    {
        fRLTM.setOpeningObserver(aRecordlistOpeningObserver);
    }

    public boolean isRecordCopier()
    {
        return fRLTM.isRecordCopier();
    }

    public boolean areRecordsCopyable(int[] indices)
    {
        return fRLTM.areRecordsCopyable(indices);
    }

    public void copyRecords(int[] indices)
    {
        fRLTM.copyRecords(indices);
    }

    /**
     * Sets the copying observer to be used to report the status of copying
     * records. Only one observer may be active at a time
     * 
     * @param aRecordlistCopyingObserver
     *            an instance of the ICopyingObserver interface
     * 
     * @see com.mathworks.widgets.recordlist.ICopyingObserver
     */
    public void setCopyingObserver(ICopyingObserver aRecordlistCopyingObserver)
    {
        fRLTM.setCopyingObserver(aRecordlistCopyingObserver);
    }

    public int getRowCount()
    {
        return getRecordCount();
    }

    public void setFilter(IRecordFilter aRecordFilter, int aField)
    {
        fRLTM.setFilter(aRecordFilter, aField);
    }

    public void selectAll()
    {
        setSelectionInterval(0, getRowCount() - 1);
    }

    public IRecordFilter getFilter(int aField)
    {
        return fRLTM.getFilter(aField);
    }

    /**
     * Sets the visibility of the icons
     * 
     * @param aIconVisibility
     *            true if icons should be visible
     */
    public void setIconVisibility(boolean aIconVisibility)
    {
        // Requires an icon-providing model, because fCLCR is null otherwise.
        fCLCR.setIconVisibility(aIconVisibility);
    }

    /**
     * Gets the visibility of the icons
     * 
     * @return true if the icons are visible
     */
    public boolean getIconVisibility()
    {
        return fCLCR.getIconVisibility();
    }

    /**
     * These helpers pass indices in selection order, so the first record acted on is the one
     * selected first, not the lowest row.
     */
    private void copySelection()
    {
        copyRecords(this.getSelectedIndicesInChronOrder());
    }

    private void deleteSelection()
    {
        deleteRecords(this.getSelectedIndicesInChronOrder());
    }

    private void duplicateSelection()
    {
        duplicateRecords(this.getSelectedIndicesInChronOrder());
    }

    private void openSelection()
    {
        openRecords(this.getSelectedIndicesInChronOrder());
    }

    /**
     * Only capabilities the model reports get an action and a key binding. Select-all is
     * registered unconditionally.
     */
    private void createActions()
    {
        if (isRecordOpener())
        {
            fOpeningAction = new OpeningAction();
            registerWithInputAndActionMaps(fOpeningAction);
        }

        if (isRecordCreator())
        {
            fCreationAction = new CreationAction();
            registerWithInputAndActionMaps(fCreationAction);
        }

        if (isRecordCopier())
        {
            fCopyingAction = new CopyingAction();
            registerWithInputAndActionMaps(fCopyingAction);
        }

        if (isRecordDuplicator())
        {
            fDuplicationAction = new DuplicationAction();
            registerWithInputAndActionMaps(fDuplicationAction);
        }

        if (isRecordDeleter())
        {
            fDeletionAction = new DeletionAction();
            registerWithInputAndActionMaps(fDeletionAction);
        }

        fSelectAllAction = new SelectAllAction();
        registerWithInputAndActionMaps(fSelectAllAction);
    }

    /**
     * The action's NAME value is the key joining the input map to the action map, so a second
     * action with the same name replaces the first one's binding.
     */
    protected void registerWithInputAndActionMaps(MJAbstractAction aAction)
    {
        getInputMap().put(aAction.getAccelerator(), aAction.getValue(Action.NAME));
        getActionMap().put(aAction.getValue(Action.NAME), aAction);
    }

    /**
     * Same as above, but binds the given keystroke instead of the action's own accelerator.
     */
    protected void registerWithInputAndActionMaps(MJAbstractAction aAction, KeyStroke aKeyStroke)
    {
        getInputMap().put(aKeyStroke, aAction.getValue(Action.NAME));
        getActionMap().put(aAction.getValue(Action.NAME), aAction);
    }

    /**
     * Popup triggers arrive on press on some platforms and on release on others, so both mouse
     * handlers route here.
     */
    private void processPopup(MouseEvent aEvent)
    {
        if (aEvent.isPopupTrigger())
        {
            Object source = aEvent.getSource();
            if (source instanceof Component)
            {
                // Coordinates are relative to the event source, so the menu is shown on that
                // component.
                fSelectionPopupMenu.show(((Component) source), aEvent.getX(), aEvent.getY());
            }
        }
    }

    protected void rememberSelectedRecords()
    {
        if (fRLST != null)
        {
            fRLST.recordSelection(this.getSelectedValues());
        }
    }

    protected void rememberAllRecords()
    {
        if (fRLST != null)
        {
            fRLST.recordAll(getPrimaryRecordIdentifiers());
        }
    }

    /**
     * The single empty-string entry is the marker that makes getNewSelection select every record
     * missing from the snapshot taken here. Example: snapshot [a, b] and list after creation [a,
     * b, c] give the selection [c].
     */
    protected void prepSelectionTrackerForCreate()
    {
        String[] sa =
        {
            ""
        };
        // The snapshot must be taken before the model adds the record and before the marker is
        // read.
        rememberAllRecords();
        fRLST.newRecords(sa);
        fRLST.setCreationPending(true);
    }

    /**
     * Same preparation as for creation, but flags a pending duplication instead.
     */
    protected void prepSelectionTrackerForDuplicate()
    {
        String[] sa =
        {
            ""
        };
        rememberAllRecords();
        fRLST.newRecords(sa);
        fRLST.setDuplicationPending(true);
    }

    /**
     * Returns the list model's elements in row order. The tracker compares these with equals, so
     * later lists must yield equal objects for unchanged records.
     */
    Object[] getPrimaryRecordIdentifiers()
    {
        Object[] oa = new Object[getModel().getSize()];
        for (int i = 0; i < oa.length; i++)
        {
            oa[i] = getModel().getElementAt(i);
        }
        return oa;
    }

    /**
     * Opens the selected records on a plain double click and shows the
     * selection popup menu on popup triggers.
     */
    class InputEventListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() == 2)
            {
                // Only a plain left double click opens records. OR-ing in BUTTON1_MASK equals
                // BUTTON1_MASK only when no other modifier bit is set, so double clicks with Shift
                // or Ctrl held fall through.
                if ((e.getModifiers() | InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK
                        && isRecordOpener())
                {
                    openSelection();
                    e.consume();
                }
            }
        }

        /**
         * Shows the selection popup menu if the event is a popup trigger.
         * 
         * @param aEvent
         *            the <code>MouseEvent</code> that triggered this action
         */
        public void mousePressed(MouseEvent aEvent)
        {
            if (aEvent.isPopupTrigger())
            {
                processPopup(aEvent);
                aEvent.consume();
            }
        }

        /**
         * Shows the selection popup menu if the event is a popup trigger.
         * 
         * @param aEvent
         *            the <code>MouseEvent</code> that triggered this action
         */
        public void mouseReleased(MouseEvent aEvent)
        {
            if (aEvent.isPopupTrigger())
            {
                processPopup(aEvent);
                aEvent.consume();
            }
        }
    }

    /**
     * This class keeps the selection synchronized with the changes to the
     * underlying RecordlistModel, such as those that result from creating or
     * duplicating a record.
     */
    class SelectionSetter implements ListDataListener
    {

        public void intervalAdded(ListDataEvent aEvent)
        {
            // no-op
        }

        public void intervalRemoved(ListDataEvent aEvent)
        {
            // no-op
        }

        /**
         * Every content change asks the tracker which rows to select. An empty answer leaves the
         * current selection alone.
         */
        public void contentsChanged(ListDataEvent aEvent)
        {
            if (fRLST != null)
            {
                Object[] sa = fRLST.getNewSelection(getPrimaryRecordIdentifiers());

                int origSelectedIndex = getSelectedIndex();

                ListSelectionModel dest = getSelectionModel();

                if (sa.length > 0)
                {
                    dest.clearSelection();

                    for (int i = 0; i < sa.length; i++)
                    {
                        // Every row whose primary field equals a wanted identifier is selected, so
                        // duplicate identifiers select all matching rows. The scan costs rows
                        // times identifiers.
                        for (int j = 0; j < getRecordCount(); j++)
                        {
                            if (fRLTM.getValueAt(j, fRLTM.getPrimaryFieldIndex()).equals(sa[i]))
                            {
                                dest.addSelectionInterval(j, j);
                            }
                        }
                    }
                    // The pending flags are cleared only when the tracker returned something to
                    // select.
                    fRLST.setCreationPending(false);
                    fRLST.setDuplicationPending(false);

                    int newSelection = getSelectedIndex();

                    if (newSelection != -1)
                    {
                        // A failure to scroll is ignored, since the selection has already been
                        // applied.
                        try
                        {
                            ensureIndexIsVisible(newSelection);
                        }
                        catch (Exception e)
                        {
                            // ignore error
                        }
                    }
                }

                // If nothing is selected, fall back to the previously selected row, clamped to the
                // last row. Example: 3 rows and an old selection at 5 select row 2. With an empty
                // list or no earlier selection the index is -1, and any error from selecting or
                // scrolling is ignored.
                if (getSelectedIndex() == -1)
                {
                    int toSelect = Math.min(getModel().getSize() - 1, origSelectedIndex);

                    try
                    {
                        setSelectedIndex(toSelect);
                        ensureIndexIsVisible(toSelect);
                    }
                    catch (Exception e)
                    {
                        // ignore error
                    }
                }
            }
        }
    }

    class SelectionRecorder implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent aEvent)
        {
            // Intermediate events during a drag are skipped, so only the settled selection is
            // recorded.
            if(aEvent.getValueIsAdjusting())
            {
            	return;
            }

            if (!fInUpdate)
            {
                rememberSelectedRecords();
            }
            
            // Created lazily on the first settled selection event. Until then,
            // getSelectedIndicesInChronOrder returns an empty array.
            if(fSelectionList == null)
            {
            	fSelectionList = new ArrayList();
            }
            int[] selectedIndices = RecordlistList.this.getSelectedIndices();
            int numSelected = selectedIndices.length;
            
            // No models selected
            if(numSelected == 0)
            {
            	fSelectionList.clear();
            	return;
            }
            
            // Only one model selected
            if(numSelected == 1)
            {
            	// A single selection restarts the order from that row.
            	fSelectionList.clear();
            	fSelectionList.add(new Integer(selectedIndices[0]));
            	return;
            }
            
            // Multiple models selected
           
            // Step 1: Loop over selection list and remove deselected models
            //   -Loop backwards to avoid index problems
            Integer[] selectionListArr = (Integer[]) fSelectionList.toArray(new Integer[0]);
            // Works on a copy, so removing position i from fSelectionList stays aligned with the
            // copy. Going backwards keeps the lower positions valid. remove(int) removes by
            // position, not by value.
            for(int i = selectionListArr.length - 1; i >= 0; i--)
            {
            	int selIndex = selectionListArr[i].intValue();
            	boolean found = false;
            	for(int j = 0; j < numSelected; j++)
            	{
            		if(selIndex == selectedIndices[j])
            		{
            			found = true;
            			break;
            		}
            	}
            	if(!found)
            	{
            		fSelectionList.remove(i);
            	}
            }
            
            
            // Step 2:  Loop over selected model indices and add entries for any indices not already in the list -- these are the new 
            // models, so this approach allows them to be added in the order in which they were selected.
            selectionListArr = (Integer[]) fSelectionList.toArray(new Integer[0]);     
            int newLength = selectionListArr.length;
            // getSelectedIndices is ascending, so several rows selected in one event are appended
            // in row order. Example: list [4, 1] and selection {1, 2, 4} give [4, 1, 2].
            for(int i = 0; i < numSelected; i++)
            {
            	int selIndex = selectedIndices[i];
            	boolean found = false;
            	for(int j = newLength - 1; j >= 0; j--)
            	{
            		if(selectionListArr[j].intValue() == selIndex)
            		{
            			found = true;
            			break;
            		}
            	}
            	if(!found) fSelectionList.add(new Integer(selIndex));
            }
        }
    }

    class OpeningAction extends MJAbstractAction
    {
        public OpeningAction()
        {
            super(RecordlistResources.getOpenSelectionMenu());
            setTip(RecordlistResources.getOpenSelectionTip());
            // The icon is loaded through RecordlistTable's class, which is cached in
            // recordlistTableClass. The leading slash makes the path absolute on the class path.
            setButtonOnlyIcon(new ImageIcon((recordlistTableClass == null ? (recordlistTableClass = classForName("com.mathworks.widgets.recordlist.RecordlistTable")) : recordlistTableClass).getResource("/com/mathworks/mwswing/resources/open.gif")));
            setComponentName("RecordOpening");

            putValue(Action.ACCELERATOR_KEY, null);

            setEnabled(true);
        }

        public void actionPerformed(ActionEvent aEvent)
        {
            openSelection();
        }
    }

    class SelectAllAction extends MJAbstractAction
    {
        public SelectAllAction()
        {
            super(RecordlistResources.getSelectAllMenu());
            // Uses the platform's menu shortcut modifier, so the binding follows the platform's
            // convention.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent aEvent)
        {
            selectAll();
        }
    }

    class CreationAction extends AbstractNewAction
    {
        public CreationAction()
        {
            super();
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent aEvent)
        {
            createRecord();
        }
    }

    class CopyingAction extends AbstractCopyAction
    {
        public CopyingAction()
        {
            super();
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent aEvent)
        {
            copySelection();
        }
    }

    class DeletionAction extends MJAbstractAction
    {
        public DeletionAction()
        {
            super(RecordlistResources.getDeleteMenu());
            // Delete is bound without any modifier.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent aEvent)
        {
            deleteSelection();
        }
    }

    class DuplicationAction extends MJAbstractAction
    {
        public DuplicationAction()
        {
            super(RecordlistResources.getDuplicateMenu());
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent aEvent)
        {
            duplicateSelection();
        }
    }

    public void setFont(Font aFont)
    {
        super.setFont(aFont);
        // -1 is never stored. It only asks setFixedCellHeight to recompute from the new font and
        // icon sizes.
        setFixedCellHeight(-1);
    }

    public void doLayout()
    {
        // Until a Graphics context has been available once, the height is recomputed on every
        // layout, because the font height cannot be measured before the list is displayable.
        if (!fRowHeightSetWithGraphics)
        {
            setFixedCellHeight(-1);
        }
        super.doLayout();
    }

    public void setFixedCellHeight(int aHeight)
    {
        // getGraphics returns a new context, which is disposed here after measuring. It is null
        // while the list is not displayable.
        Graphics g = getGraphics();
        if (g != null)
        {
            // The height is at least the font's line height. Example: font height 15 and icons of
            // 16 give 17 after the icon check below.
            aHeight = Math.max(g.getFontMetrics().getHeight(), aHeight);
            g.dispose();
            fRowHeightSetWithGraphics = true;
        }

        if (fRIP != null)
        {
            // The height is at least one pixel more than the tallest icon.
            int i = fRIP.getMaxIconHeight();
            if (i > 0)
            {
                aHeight = Math.max(aHeight, i + 1);
            }
        }

        // A non-positive result is not passed on, so the previous height is kept.
        if (aHeight > 0)
        {
            super.setFixedCellHeight(aHeight);
        }

    }

    /**
     * Returns an array of the indices of the selected models in the order in
     * which they were selected, with the earliest selected model first.
     * 
     * Unlike JList.getSelectedIndices(), which returns selected indices in
     * strict numerical order, this keeps the selection order.
     * 
     * @return An array of the indices of selected models
     */
    protected int[] getSelectedIndicesInChronOrder()
    {
    	// No settled selection event has occurred yet.
    	if(fSelectionList == null)
    	{
    		return new int[0];
    	}
    	int[] returnArr = new int[fSelectionList.size()];
    	for(int i = 0; i < fSelectionList.size(); i++)
    	{
    		returnArr[i] = ((Integer)fSelectionList.get(i)).intValue();
    	}
    	return returnArr;
    	
    }

    /**
     * Cached on first use by OpeningAction.
     */
    static Class recordlistTableClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside an expression.
     */
    static Class classForName(String aClass)
    {
        Class result = null;
        try
        {
            result = Class.forName(aClass);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return result;
    }

}

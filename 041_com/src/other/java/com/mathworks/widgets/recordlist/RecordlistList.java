package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;

/**
 * RecordlistList is an extension of MJList that implements the IRecordContainer
 * interface. It is a MJList which displays the records of a
 * RecordlistTableModel and provides actions on them.
 */
public class RecordlistList extends MJList
        implements
            IRecordContainer,
            IActionProvider {

    private final InternalActionHelper internalActionHelper;
    private RecordlistTableModel recordlistTableModel;
    private RecordlistSelectionTracker recordlistSelectionTracker;

    /*
     * Wraps the given record list model in a RecordlistTableModel.
     */
    public RecordlistList(IRecordlistModel model) {
        // The plain model is always wrapped, so the list and its helpers share one
        // RecordlistTableModel.
        this(new RecordlistTableModel(model));
    }

    /**
     * ctor
     *
     * @param model
     */
    public RecordlistList(RecordlistTableModel model) {
        /*
         * model - the data model for the list
         */
        // Set the model
        super(model);

        this.recordlistTableModel = model;
        // This one tracker is shared by ActionHelper, SelectionRecorder and SelectionSetter. A
        // selection recorded by one is the state the others read.
        recordlistSelectionTracker = new RecordlistSelectionTracker();

        MInputMap inputMap = ActionUtils.createMInputMap(this);
        // ActionHelper gets the input map created for this list, together with the shared tracker
        // and model.
        internalActionHelper = new ActionHelper(this, inputMap, recordlistSelectionTracker, recordlistTableModel);

        // Install the cell viewer and enable right-clicking
        this.setCellViewerEnabled(true);
        this.setRightSelectionEnabled(true);

        // Optional icon-presentation...
        if (model.isRecordIconProvider()) {
            this.setCellRenderer(new CustomIconListCellRenderer(model));
        }

        // install ourself as a privileged observer for any deletions coming
        // up through our model
        this.recordlistTableModel.setPrivateDeletionObserver(new ObserverAdapter());

        // Install an input listener to handle keystrokes and mouse interaction
        DefaultSelectionPopupMenu menu = new DefaultSelectionPopupMenu(this);
        this.addMouseListener(new InputEventListener(recordlistTableModel, menu, this));

        getSelectionModel().addListSelectionListener(new SelectionRecorder(this, recordlistSelectionTracker));

        // Selection is restored only through this model listener. SelectionSetter reacts to
        // contentsChanged and ignores added and removed intervals.
        recordlistTableModel.addListDataListener(new SelectionSetter(this, recordlistSelectionTracker, recordlistTableModel));
    }

    public int getRecordCount() {
        return recordlistTableModel.getRowCount();
    }

    public void createRecord() {
        recordlistTableModel.createRecord();
    }

    /**
     * Type codes map 10 to creation, 20 to deletion, 30 to duplication and 40 to opening. Any
     * other value returns null, so callers must check for null.
     */
    public MJAbstractAction getAction(int type) {
        MJAbstractAction action = null;
        switch (type) {
            case 10:
                action = new ActionUtils.CreationAction(internalActionHelper);
                break;
            case 20:
                action = new ActionUtils.DeletionAction(internalActionHelper);
                break;
            case 30:
                action = new ActionUtils.DuplicationAction(internalActionHelper);
                break;
            case 40:
                action = new ActionUtils.OpeningAction(internalActionHelper);
                break;
        }

        return action;
    }

    /**
     * Always null here, even though record actions exist through getAction.
     */
    public MJAbstractAction[] getEditingActions() {
        return null;
    }

    public MJAbstractAction[] getInsertActions() {
        return null;
    }

    /**
     * Set an IRecordFilter, such as a ContributingDirectoryFilter for external
     * management by the Recordlist framework.
     *
     * @param filter
     *            the IRecordFilter being set
     * @param burden
     *            the record filter type being set
     */
    public void setFilter(IRecordFilter filter, int burden) {
        this.recordlistTableModel.setFilter(filter, burden);
    }

    public void selectAll() {
        // Selects rows 0 through count-1. For example, 5 records select rows 0 to 4.
        setSelectionInterval(0, getRecordCount() - 1);
    }

    /**
     * @param burden
     *            one of the burdens as enumerated in IRecordFilter
     * @return IRecordFilter in place for burden
     */
    public IRecordFilter getFilter(int burden) {
        return this.recordlistTableModel.getFilter(burden);
    }

    void rememberAllRecords() {
        // recordAllExisting drops any recorded selection. The next restore therefore selects only
        // records that are absent from this snapshot.
        recordlistSelectionTracker.recordAllExisting(getPrimaryRecordIdentifiers());
    }

    protected void prepSelectionTrackerForCreate() {
        // The snapshot must be taken before the create, so that whatever appears afterwards is
        // seen as new. The flag is set after it, because it is not touched by the snapshot.
        rememberAllRecords();
        recordlistSelectionTracker.setCreationPending(true);
    }

    // All elements currently in the list model, in list order
    Object[] getPrimaryRecordIdentifiers() {
        Object[] objectArray = new Object[getModel().getSize()];
        for (int i=0;i<objectArray.length;i++) {
            objectArray[i] = getModel().getElementAt(i);
        }
        return objectArray;
    }
}

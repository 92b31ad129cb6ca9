/*
 * Adapts an IRecordlistModel into a Swing table model and combo box model that show only the
 * records that pass per-column filters. applyFilters builds a mapping from view rows to model
 * records, held as RowLocationData. recordlistChanged rebuilds that mapping on each model event,
 * then either fires single cell updates or hands the new mapping to a ViewUpdater, which installs
 * it on the event dispatch thread. Row reads, icons and editability translate view rows through
 * the mapping. Optional capabilities such as delete, create, copy, edit, open, duplicate and
 * refresh are detected by instanceof on the wrapped model and forwarded through invokeLater, each
 * with its two observers merged into one Dual observer.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.table.PresortedTableModel;
import com.mathworks.mwswing.table.RestrictedSortTableModel;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.FactoryUtils;
import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Implementing every capability interface does not mean the wrapped model supports it. Callers
 * check the matching is-method, such as isRecordDeleter or isRecordEditor, before calling the
 * action methods, which cast the model without checking.
 */
public class RecordlistTableModel
    extends AbstractTableModel
    implements ComboBoxModel, IRecordlistListener, IRecordlistMutator, IRecordIconProvider, IRecordSecondaryIconProvider,
    IGenericNameSupplier, IRecordValueMutator, PresortedTableModel, RestrictedSortTableModel, IUndoManagerProvider,
    IVirtualRecordContainer {

    // PUBLIC CONSTRUCTORS

    public RecordlistTableModel(IRecordlistModel model) {
        // A model that supplies its own record nouns wins; otherwise the shared resource strings
        // are used. Nothing reassigns these names after construction.
        if (model instanceof IGenericNameSupplier) {
            fGenericNameSingular = ((IGenericNameSupplier) model).getGenericNameSingular();
            fGenericNamePlural = ((IGenericNameSupplier) model).getGenericNamePlural();
        } else {
            fGenericNameSingular = RecordlistResources.getRecordSingular();
            fGenericNamePlural = RecordlistResources.getRecordPlural();
        }

        fRecordlistModel = model;
        // One slot per field, with the array length fixed here. A null slot means that field is
        // unfiltered, so a new model shows every record.
        fFilters = new IRecordFilter[fRecordlistModel.getFieldCount()];
        // The mapping must exist before the listener is registered, because recordlistChanged
        // compares each rebuilt mapping against the installed one.
        setRowLocationData(applyFilters());

        // Registered last so that no change event can reach recordlistChanged before the filters
        // and mapping are set up.
        fRecordlistModel.addRecordlistListener(this);
    }

    // PRIVATE MEMBER VARIABLES

    private IRecordlistModel fRecordlistModel;

    /**
     * Each action has a public observer, set through the public setters, and a private one, set
     * through package-level setters. Both are merged per call into a Dual observer, and either may
     * be null.
     */
    private ICopyingObserver fCopyingObserver;
    private ICopyingObserver fPrivateCopyingObserver;
    private IDeletionObserver fDeletionObserver;
    private IDeletionObserver fPrivateDeletionObserver;
    private ICreationObserver fCreationObserver;
    private ICreationObserver fPrivateCreationObserver;
    private IDuplicationObserver fDuplicationObserver;
    private IDuplicationObserver fPrivateDuplicationObserver;
    private IOpeningObserver fOpeningObserver;
    private IOpeningObserver fPrivateOpeningObserver;
    private IEditingObserver fEditingObserver;
    private IEditingObserver fPrivateEditingObserver;

    // combo box private members
    private String fComboBoxSelection;
    /**
     * Kept apart from the table listeners that AbstractTableModel holds; only fireComboBoxUpdated
     * notifies these.
     */
    private Vector<ListDataListener> fComboBoxListDataListeners = new Vector<ListDataListener>();

    private IRecordFilter[] fFilters; // Array of IRecordFilters - one for each column.
    /**
     * Maps a view row to its record index in the wrapped model. As built by applyFilters, its
     * length equals fViewRecordCount and its entries rise strictly.
     */
    private int[] fViewToUnderlying;
    private int fViewRecordCount;
    /**
     * The same instance is reused for every mapping update unless setViewUpdater replaces it.
     */
    private ViewUpdater fViewUpdater = new ViewUpdater();

    private String fGenericNameSingular;
    private String fGenericNamePlural;

    // PRIVATE METHODS

    private void setViewUpdater(ViewUpdater upd) {
        fViewUpdater = upd;
    }

    /**
     * Returns -1 for a view row at or past the end of the mapping, which callers treat as no
     * record.
     */
    private int getUnderlyingRow(int row) {
        return (fViewToUnderlying.length > row) ? fViewToUnderlying[row] : -1;
    }

    /**
     * Applies all filters for all fields.
     */
    private RowLocationData applyFilters() {
        // The record count is read once, so both arrays match the model as it stood at this call.
        int recordcount = fRecordlistModel.getRecordCount();
        // viewfilter[k] true means record k is hidden. Every entry starts false, so with no
        // filters set every record is shown.
        boolean[] viewfilter = new boolean[recordcount];
        int[] mappingin = new int[recordcount];

        // apply all the filters
        for (int i = 0; i < fRecordlistModel.getFieldCount(); i++) {
            if (fFilters[i] != null) {
                for (int k = 0; k < recordcount; k++) {
                    // A record rejected by an earlier field's filter is skipped, so later filters
                    // are not asked about it. A record stays visible only if every set filter
                    // accepts its value.
                    if (!viewfilter[k]) {
                        viewfilter[k] |= !fFilters[i].accept(fRecordlistModel.getValueAt(k, i));
                    }
                }
            }
        }

        //create the mapping array that view uses to determine what underlying row it refers to
        int viewind = 0;
        // For five records where the second and fourth are rejected, mappingin becomes [0, -1, 1,
        // -1, 2] and viewind ends at 3.
        for (int i = 0; i < recordcount; i++) {
            if (!viewfilter[i]) {
                mappingin[i] = viewind;
                viewind++;
            } else {
                mappingin[i] = -1;
            }
        }

        // Inverting mappingin gives [0, 2, 4] for the example above, the record index behind each
        // visible row.
        int[] viewtoun = new int[viewind];
        for (int i = 0; i < recordcount; i++) {
            if (mappingin[i] != -1) {
                viewtoun[mappingin[i]] = i;
            }
        }
        return new RowLocationData(viewind, viewtoun);
    }

    /**
     * Installs a mapping without firing any event; ViewUpdater.run pairs this call with the change
     * notifications.
     */
    public void setRowLocationData(RowLocationData d) {
        fViewToUnderlying = d.getViewToUnderlying();
        fViewRecordCount = d.getViewRecordCount();
    }

    // IMPLEMENT AbstractTableModel

    public Object getValueAt(int rowIndex, int columnIndex) {
        int underRow = getUnderlyingRow(rowIndex);
        // The second check returns null when the model holds fewer records than the installed
        // mapping still refers to, as between a model change and ViewUpdater.run.
        return ((underRow != -1) && (underRow < fRecordlistModel.getRecordCount())) ?
               fRecordlistModel.getValueAt(underRow, columnIndex) : null;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The view row is translated before editing, and an unmapped row is passed on as -1. The
        // write goes through setRecordValues, so it may finish after this call returns.
        setRecordValues(new int[] {getUnderlyingRow(rowIndex)}, columnIndex, new Object[] {aValue});
    }

    public Class getColumnClass(int columnIndex) {
        return fRecordlistModel.getFieldClass(columnIndex);
    }

    public String getColumnName(int columnIndex) {
        return fRecordlistModel.getFieldName(columnIndex);
    }

    /**
     * Counts visible rows only, not the wrapped model's records.
     */
    public int getRowCount() {
        return fViewRecordCount;
    }

    public boolean blockCalculation(int row) {
        // Models that are not virtual containers never block.
        if (fRecordlistModel instanceof IVirtualRecordContainer) {
            return ((IVirtualRecordContainer) fRecordlistModel).blockCalculation(row);
        }
        else {
            return false;
        }
    }

    public int getColumnCount() {
        return fRecordlistModel.getFieldCount();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // False whenever the model is not an IRecordEditor.
        return areRecordsEditable(new int[] {getUnderlyingRow(rowIndex)}, columnIndex);
    }

    public Object getSemaphore() {
        return fRecordlistModel.getSemaphore();
    }

    // IMPLEMENT IRecordlistListener

    public void recordlistChanged(RecordlistModelEvent event) {
        boolean notDone = true;
        boolean filterChanged;
        // The mapping is rebuilt on every event and compared with the installed one by row count
        // and array contents.
        RowLocationData rld = applyFilters();
        filterChanged = !rld.equals(
            new RowLocationData(fViewRecordCount, fViewToUnderlying)); //check for change in row index

        // When the visible rows did not change and the event names a field, only cells are
        // refreshed. A field of -1, or any change in the mapping, falls through to a full refresh.
        if (!filterChanged && (event.getField() != -1)) {
            int[] affectedRows = event.getRecords();
            // The event's record indices are used as table rows as they are, and no more of them
            // than there are visible rows. For example, ten affected records with four visible
            // rows fire four cell updates.
            for (int q = 0;
                q < (affectedRows.length > rld.getViewRecordCount() ? rld.getViewRecordCount()
                                                                    : affectedRows.length); q++) {
                // Each update is posted through MJUtilities so that the Swing event fires on the
                // event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new CellUpdater(affectedRows[q], event.getField()));
            }
            notDone = false;
        }

        if (notDone) {
            // The new mapping is not installed here; the updater installs it together with the
            // table and combo box events.
            fViewUpdater.updateRowLocationData(this, rld);
        }
    }

    /**
     * Carries one row and one column so that a cell update can be fired later on the event
     * dispatch thread.
     */
    private class CellUpdater
        implements Runnable {
        private int fRow;
        private int fCol;

        CellUpdater(int row, int col) {
            fRow = row;
            fCol = col;
        }

        public void run() {
            fireTableCellUpdated(fRow, fCol);
        }
    }

    /**
     * Installs a mapping and fires the table and combo box change events. The model and data are
     * stored in fields before running, so a deferred run uses whatever the latest call stored.
     */
    public static class ViewUpdater
        implements Runnable {
        protected RowLocationData iRowLocationData;
        protected RecordlistTableModel iRLTM;

        public void updateRowLocationData(RecordlistTableModel rltm, RowLocationData rld) {
            iRLTM = rltm;
            iRowLocationData = rld;
            MJUtilities.runOnEventDispatchThread(this);
        }

        public void run() {
            // The mapping is installed before the events fire, so listeners that call getRowCount
            // or getValueAt see the new rows.
            iRLTM.setRowLocationData(iRowLocationData);
            iRLTM.fireTableDataChanged();
            iRLTM.fireComboBoxUpdated();
        }
    }

    // IMPLEMENT ComboBoxModel

    public Object getSelectedItem() {
        return fComboBoxSelection;
    }

    public void setSelectedItem(Object anItem) {
        // Only Strings or null are accepted; any other item fails the cast with
        // ClassCastException.
        fComboBoxSelection = (String) anItem;
        fireComboBoxUpdated();
    }

    public int getSize() {
        // The combo box lists the same filtered rows as the table.
        return getRowCount();
    }

    public Object getElementAt(int index) {
        // Each entry shows the primary field of the visible row.
        return getValueAt(index, fRecordlistModel.getPrimaryFieldIndex());
    }

    public void addListDataListener(ListDataListener l) {
        fComboBoxListDataListeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
        fComboBoxListDataListeners.remove(l);
    }

    public int getPrimaryFieldIndex() {
        return fRecordlistModel.getPrimaryFieldIndex();
    }

    private void fireComboBoxUpdated() {
        // Each listener gets its own event spanning the whole list. With no rows, Math.max makes
        // the range 0 to 0.
        Enumeration enumm = fComboBoxListDataListeners.elements();
        while (enumm.hasMoreElements()) {
            ((ListDataListener) enumm.nextElement()).contentsChanged(new ListDataEvent(this,
                ListDataEvent.CONTENTS_CHANGED, 0, Math.max(0, getRowCount() - 1)));
        }
    }

    // IMPLEMENT IRecordDeleter

    public void deleteRecords(final int[] recordIndices) {
        // The model is cast without a check, so callers must test isRecordDeleter first. The
        // indices are handed to the model as given, without translation through the view mapping.
        invokeLater(new Runnable() {
            public void run() {
                ((IRecordDeleter) fRecordlistModel).deleteRecords(recordIndices,
                                                                  new DualDeletionObserver(fPrivateDeletionObserver,
                    fDeletionObserver));
            }
        });
    }

    /**
     * On the MATLAB thread the work is posted to the Swing event dispatch thread and this method
     * returns at once. On any other thread the work runs before the method returns.
     */
    private static void invokeLater(Runnable runnable) {
        if (FactoryUtils.isMatlabThread()) {
            SwingUtilities.invokeLater(runnable);
        } else {
            runnable.run();
        }
    }

    public boolean isRecordDeleter() {
        return fRecordlistModel instanceof IRecordDeleter;
    }

    public boolean areRecordsDeletable(int[] recordIndices) {
        // False when the model cannot delete at all.
        boolean recordDeletable = false;
        if (isRecordDeleter()) {
            recordDeletable = ((IRecordDeleter) fRecordlistModel).areRecordsDeletable(recordIndices);
        }
        return recordDeletable;
    }

    // IMPLEMENT IRecordCreator

    public void createRecord() {
        // Like deleteRecords, this needs an IRecordCreator model, and completion is reported
        // through both creation observers.
        invokeLater(new Runnable() {
            public void run() {
                ((IRecordCreator) fRecordlistModel).createRecord(new DualCreationObserver(fPrivateCreationObserver,
                    fCreationObserver));
            }
        });
    }

    public boolean isRecordCreator() {
        return fRecordlistModel instanceof IRecordCreator;
    }

    // IMPLEMENT IRecordlistRefresher

    public void refresh() {
        // Needs an IRecordlistRefresher; no observer is involved.
        invokeLater(new Runnable() {
            public void run() {
                ((IRecordlistRefresher) fRecordlistModel).refresh();
            }
        });
    }

    public boolean isRefresher() {
        return fRecordlistModel instanceof IRecordlistRefresher;
    }

    // IMPLEMENT IRecordDuplicator

    public void duplicateRecords(final int[] recordIndices) {
        invokeLater(new Runnable() {
            public void run() {
                ((IRecordDuplicator) fRecordlistModel).duplicateRecords(recordIndices,
                                                                        new DualDuplicationObserver(fPrivateDuplicationObserver,
                    fDuplicationObserver));
            }
        });
    }

    public boolean isRecordDuplicator() {
        return fRecordlistModel instanceof IRecordDuplicator;
    }

    public boolean areRecordsDuplicatable(int[] recordIndices) {
        boolean recordDuplicatable = false;
        if (isRecordDuplicator()) {
            recordDuplicatable = ((IRecordDuplicator) fRecordlistModel).areRecordsDuplicatable(recordIndices);
        }
        return recordDuplicatable;
    }

    // IMPLEMENT IRecordEditor

    public boolean isRecordEditor() {
        return fRecordlistModel instanceof IRecordEditor;
    }

    public boolean areRecordsEditable(final int[] recordIDs, final int fieldID) {
        boolean recordEditable = false;
        if (isRecordEditor()) {
            recordEditable = ((IRecordEditor) fRecordlistModel).areRecordsEditable(recordIDs, fieldID);
        }
        return recordEditable;
    }

    /**
     * Needs an IRecordEditor. The values array pairs with recordIDs, as setValueAt passes one of
     * each.
     */
    public void setRecordValues(final int[] recordIDs, final int fieldID, final Object[] values) {
        invokeLater(new Runnable() {
            public void run() {
                ((IRecordEditor) fRecordlistModel).setRecordValues(recordIDs,
                                                                   fieldID,
                                                                   values,
                                                                   new DualEditingObserver(fPrivateEditingObserver,
                    fEditingObserver));
            }
        });
    }

    public String[] getEditingDescriptions() {
        // Models that are not editors report no descriptions and no editable fields, rather than
        // null.
        return isRecordEditor() ?
               ((IRecordEditor) fRecordlistModel).getEditingDescriptions() :
               ArrayUtils.EmptyObjects.STRING;
    }

    public int[] getEditableFields() {
        return isRecordEditor() ?
               ((IRecordEditor) fRecordlistModel).getEditableFields() :
               ArrayUtils.EmptyPrimitives.INT;
    }

    // IMPLEMENT IRecordOpener

    public void openRecords(final int[] recordIndices) {
        invokeLater(new Runnable() {
            public void run() {
                ((IRecordOpener) fRecordlistModel).openRecords(recordIndices,
                                                               new DualOpeningObserver(fPrivateOpeningObserver,
                    fOpeningObserver));
            }
        });
    }

    public boolean isRecordOpener() {
        return fRecordlistModel instanceof IRecordOpener;
    }

    public boolean areRecordsOpenable(int[] recordIndices) {
        boolean recordOpenable = false;
        if (isRecordOpener()) {
            recordOpenable = ((IRecordOpener) fRecordlistModel).areRecordsOpenable(recordIndices);
        }
        return recordOpenable;
    }

    // IMPLEMENT IRecordCopier

    public void copyRecords(final int[] recordIndices) {
        invokeLater(new Runnable() {
            public void run() {
                ((IRecordCopier) fRecordlistModel).copyRecords(recordIndices,
                                                               new DualCopyingObserver(fPrivateCopyingObserver,
                    fCopyingObserver));
            }
        });
    }

    /**
     * The copier is chosen inside the runnable. When called from the MATLAB thread, the
     * IllegalStateException for a non-primary field is thrown on the event dispatch thread, not to
     * the caller.
     */
    public void copyRecords(final int[] recordIndices, final int field) {
        invokeLater(new Runnable() {
            public void run() {
                if (isRecordFieldCopier()) {
                    ((IRecordFieldCopier) fRecordlistModel).copyRecords(recordIndices, field,
                                                                        new DualCopyingObserver(fPrivateCopyingObserver,
                        fCopyingObserver));
                } else {
                    // A plain IRecordCopier can copy only the primary field, so that field maps to
                    // the whole-record copy.
                    if (field == getPrimaryFieldIndex()) {
                        ((IRecordCopier) fRecordlistModel).copyRecords(recordIndices,
                                                                       new DualCopyingObserver(fPrivateCopyingObserver,
                            fCopyingObserver));

                    } else {
                        throw new IllegalStateException("Canot copy a non-prmary field");
                    }
                }
            }
        });
    }

    public boolean isRecordCopier() {
        return fRecordlistModel instanceof IRecordCopier;
    }

    /**
     * A field copier can copy any field; a plain copier handles only the primary one.
     */
    public boolean isRecordFieldCopier() {
        return fRecordlistModel instanceof IRecordFieldCopier;
    }

    public boolean areRecordsCopyable(int[] recordIndices) {
        boolean recordCopyable = false;
        if (isRecordCopier()) {
            recordCopyable = ((IRecordCopier) fRecordlistModel).areRecordsCopyable(recordIndices);
        }
        return recordCopyable;
    }

    // IMPLEMENT IRecordIconProvider

    public boolean isRecordIconProvider() {
        return fRecordlistModel instanceof IRecordIconProvider;
    }

    public Icon getRecordIcon(int rowIndex) {
        Icon icon = null;
        if (isRecordIconProvider()) {
            // Icons are looked up by record, so the view row is translated, and unmapped rows get
            // no icon.
            int underrow = getUnderlyingRow(rowIndex);
            if (underrow != -1) {
                icon = ((IRecordIconProvider) fRecordlistModel).getRecordIcon(underrow);
            }
        }
        return icon;
    }

    public int getMaxIconHeight() {
        // -1 when the model supplies no icons.
        int maxHeight = -1;
        if (isRecordIconProvider()) {
            maxHeight = ((IRecordIconProvider) fRecordlistModel).getMaxIconHeight();
        }
        return maxHeight;
    }

    // Implementation IRecordSecondaryIconProvider

    public boolean isRecordSecondaryIconProvider() {
        return fRecordlistModel instanceof IRecordSecondaryIconProvider;
    }

    /**
     * False when the model has no secondary icons.
     */
    public boolean hasRecordSecondaryIcons() {
        if (isRecordSecondaryIconProvider()) {
            return ((IRecordSecondaryIconProvider) fRecordlistModel).hasRecordSecondaryIcons();
        } else {
            return false;
        }
    }

    public Icon getRecordSecondaryIcon(int rowIndex) {
        Icon icon = null;
        if (isRecordSecondaryIconProvider()) {
            int underrow = getUnderlyingRow(rowIndex);
            if (underrow != -1) {
                icon = ((IRecordSecondaryIconProvider) fRecordlistModel).getRecordSecondaryIcon(underrow);
            }
        }
        return icon;
    }

    public int getMaxSecondaryIconHeight() {
        int maxHeight = -1;
        if (isRecordSecondaryIconProvider()) {
            maxHeight = ((IRecordSecondaryIconProvider) fRecordlistModel).getMaxSecondaryIconHeight();
        }
        return maxHeight;
    }

    // IRECORDFILTER METHODS

    public void setFilter(IRecordFilter filter, int colIndex) {
        // Replaces the column's filter, where null clears it. It then reruns recordlistChanged so
        // the view is rebuilt against the new filter.
        fFilters[colIndex] = filter;
        recordlistChanged(new RecordlistModelEvent());
    }

    public IRecordFilter getFilter(int colIndex) {
        IRecordFilter current = fFilters[colIndex];
        // Never returns null. An unfiltered column reports the constant filter that
        // RecordFilterFactory builds for true, and that filter is not stored back.
        if (current == null) {
            current = RecordFilterFactory.getConstantFilter(true);
        }
        return current;
    }

    // IDELETIONOBSERVER METHODS

    public void setDeletionObserver(IDeletionObserver obsvr) {
        this.fDeletionObserver = obsvr;
    }

    /**
     * Package-level, so only classes in this package set the private observer, which becomes the
     * first half of each DualDeletionObserver.
     */
    void setPrivateDeletionObserver(IDeletionObserver observer) {
        this.fPrivateDeletionObserver = observer;
    }

    // IDUPLICATIONOBSERVER METHODS

    public void setDuplicationObserver(IDuplicationObserver obsvr) {
        this.fDuplicationObserver = obsvr;
    }

    void setPrivateDuplicationObserver(IDuplicationObserver observer) {
        this.fPrivateDuplicationObserver = observer;
    }

    // ICREATIONOBSERVER METHODS

    public void setCreationObserver(ICreationObserver obsvr) {
        this.fCreationObserver = obsvr;
    }

    void setPrivateCreationObserver(ICreationObserver observer) {
        this.fPrivateCreationObserver = observer;
    }

    // IOPENINGOBSERVER METHODS

    public void setOpeningObserver(IOpeningObserver obsvr) {
        this.fOpeningObserver = obsvr;
    }

    void setPrivateOpeningObserver(IOpeningObserver observer) {
        this.fPrivateOpeningObserver = observer;
    }

    // ICOPYINGOBSERVER METHODS

    public void setCopyingObserver(ICopyingObserver obsvr) {
        this.fCopyingObserver = obsvr;
    }

    void setPrivateCopyingObserver(ICopyingObserver observer) {
        this.fPrivateCopyingObserver = observer;
    }

    // IEDITINGOBSERVER METHODS

    public void setEditingObserver(IEditingObserver obsvr) {
        this.fEditingObserver = obsvr;
    }

    void setPrivateEditingObserver(IEditingObserver observer) {
        this.fPrivateEditingObserver = observer;
    }

    // PRIVATE CLASSES

    private static class DualDeletionObserver
        implements IDeletionObserver {

        /**
         * Either observer may be null, and a null one is skipped.
         */
        private IDeletionObserver first;
        private IDeletionObserver second;

        DualDeletionObserver(IDeletionObserver first,
                             IDeletionObserver second) {
            this.first = first;
            this.second = second;
        }

        /**
         * The merged start value is the larger of the two, with a missing observer counting as 0.
         * For example, 2 from the private observer and none from the public one gives 2.
         */
        public int deletionStarted(int[] recordIndices) {
            return Math.max(first == null ? 0 : first.deletionStarted(recordIndices),
                            second == null ? 0 : second.deletionStarted(recordIndices));
        }

        public void deletionCompleted(int recordsRemoved,
                                      String errorMessage) {
            // Completion reaches the public observer before the private one, the reverse of the
            // constructor's argument order.
            if (second != null) {
                second.deletionCompleted(recordsRemoved, errorMessage);
            }
            if (first != null) {
                first.deletionCompleted(recordsRemoved, errorMessage);
            }
        }
    }

    /**
     * Merges two creation observers the same way DualDeletionObserver merges deletion observers.
     */
    private static class DualCreationObserver
        implements ICreationObserver {

        private ICreationObserver first;
        private ICreationObserver second;

        DualCreationObserver(ICreationObserver first,
                             ICreationObserver second) {
            this.first = first;
            this.second = second;
        }

        public int creationStarted() {
            return Math.max(first == null ? 0 : first.creationStarted(),
                            second == null ? 0 : second.creationStarted());
        }

        public void creationCompleted(int recordsCreated,
                                      String errorMessage) {
            if (second != null) {
                second.creationCompleted(recordsCreated, errorMessage);
            }
            if (first != null) {
                first.creationCompleted(recordsCreated, errorMessage);
            }
        }
    }

    /**
     * Merges two duplication observers: larger start value, public observer notified first on
     * completion.
     */
    private static class DualDuplicationObserver
        implements IDuplicationObserver {

        private IDuplicationObserver first;
        private IDuplicationObserver second;

        DualDuplicationObserver(IDuplicationObserver first,
                                IDuplicationObserver second) {
            this.first = first;
            this.second = second;
        }

        public int duplicationStarted(int[] recordIndices) {
            return Math.max(first == null ? 0 : first.duplicationStarted(recordIndices),
                            second == null ? 0 : second.duplicationStarted(recordIndices));
        }

        public void duplicationCompleted(int recordsDuplicated,
                                         String errorMessage) {
            if (second != null) {
                second.duplicationCompleted(recordsDuplicated, errorMessage);
            }
            if (first != null) {
                first.duplicationCompleted(recordsDuplicated, errorMessage);
            }
        }
    }

    /**
     * Merges two opening observers: larger start value, public observer notified first on
     * completion.
     */
    private static class DualOpeningObserver
        implements IOpeningObserver {

        private IOpeningObserver first;
        private IOpeningObserver second;

        DualOpeningObserver(IOpeningObserver first,
                            IOpeningObserver second) {
            this.first = first;
            this.second = second;
        }

        public int openingStarted(int[] recordIndices) {
            return Math.max(first == null ? 0 : first.openingStarted(recordIndices),
                            second == null ? 0 : second.openingStarted(recordIndices));
        }

        public void openingCompleted(int recordsOpened,
                                     String errorMessage) {
            if (second != null) {
                second.openingCompleted(recordsOpened, errorMessage);
            }
            if (first != null) {
                first.openingCompleted(recordsOpened, errorMessage);
            }
        }
    }

    /**
     * Merges two copying observers: larger start value, public observer notified first on
     * completion.
     */
    private static class DualCopyingObserver
        implements ICopyingObserver {

        private ICopyingObserver first;
        private ICopyingObserver second;

        DualCopyingObserver(ICopyingObserver first,
                            ICopyingObserver second) {
            this.first = first;
            this.second = second;
        }

        public int copyingStarted(int[] recordIndices) {
            return Math.max(first == null ? 0 : first.copyingStarted(recordIndices),
                            second == null ? 0 : second.copyingStarted(recordIndices));
        }

        public void copyingCompleted(int recordsCopied,
                                     String errorMessage) {
            if (second != null) {
                second.copyingCompleted(recordsCopied, errorMessage);
            }
            if (first != null) {
                first.copyingCompleted(recordsCopied, errorMessage);
            }
        }
    }

    /**
     * Merges two editing observers: larger start value, public observer notified first on
     * completion.
     */
    private static class DualEditingObserver
        implements IEditingObserver {

        private IEditingObserver first;
        private IEditingObserver second;

        DualEditingObserver(IEditingObserver first,
                            IEditingObserver second) {
            this.first = first;
            this.second = second;
        }

        public int editingStarted(int[] recordIndices) {
            return Math.max(first == null ? 0 : first.editingStarted(recordIndices),
                            second == null ? 0 : second.editingStarted(recordIndices));
        }

        public void editingCompleted(int recordsEdited,
                                     String errorMessage) {
            if (second != null) {
                second.editingCompleted(recordsEdited, errorMessage);
            }
            if (first != null) {
                first.editingCompleted(recordsEdited, errorMessage);
            }
        }
    }

    public String getGenericNameSingular() {
        return fGenericNameSingular;
    }

    public String getGenericNamePlural() {
        return fGenericNamePlural;
    }

    /**
     * Presort column and direction come straight from the wrapped model.
     */
    public int getPresortedColumn() {
        return fRecordlistModel.getPresortFieldIndex();
    }

    public int getPresortedDirection() {
        return fRecordlistModel.getPresortFieldOrder();
    }

    /**
     * Empty unless the model restricts sorting.
     */
    public int[] getUnsortableColumns() {
        if (fRecordlistModel instanceof IRestrictedSortRecordlist) {
            return ((IRestrictedSortRecordlist) fRecordlistModel).getUnsortableFields();
        } else {
            return ArrayUtils.EmptyPrimitives.INT;
        }
    }

    public MUndoManager getUndoManager() {
        // Null when the model has no undo manager.
        return fRecordlistModel instanceof IUndoManagerProvider ?
               ((IUndoManagerProvider) fRecordlistModel).getUndoManager() :
               null;
    }

    /**
     * Snapshot of a view mapping: the visible row count and the record index behind each visible
     * row. Its constructor and accessors are private, so only the enclosing class creates and
     * reads it.
     */
    public static class RowLocationData {
        private int[] iViewToUnderlying;
        private int iViewRecordCount;

        private RowLocationData(int count, int[] array) {
            iViewToUnderlying = array;
            iViewRecordCount = count;
        }

        private int[] getViewToUnderlying() {
            return iViewToUnderlying;
        }

        private int getViewRecordCount() {
            return iViewRecordCount;
        }

        /**
         * Two snapshots are equal when their counts match and their arrays hold the same values in
         * order. recordlistChanged uses this to choose between cell updates and a full refresh.
         */
        public boolean equals(Object another) {
            if (this == another) {
                return true;
            }

            if (!(another instanceof RowLocationData)) {
                return false;
            }

            RowLocationData data = (RowLocationData) another;
            return data.getViewRecordCount() == getViewRecordCount()
                && Arrays.equals(getViewToUnderlying(), data.getViewToUnderlying());
        }
    }
}

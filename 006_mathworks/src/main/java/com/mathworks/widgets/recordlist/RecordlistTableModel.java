/*
 * Adapts a record list model to a Swing table and combo box, showing only the records that pass
 * the per-field filters. The constructor sizes the filter array and builds the view-to-record map
 * before it registers for model events. Each change event rebuilds that map at once and queues the
 * Swing notifications for later. Delete, create, copy, duplicate, open and edit requests go to the
 * model only when it implements the matching interface. Each request carries a wrapper that
 * reports to both the package-private and the public observer for that action.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.table.PresortedTableModel;
import com.mathworks.mwswing.table.RestrictedSortTableModel;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

public class RecordlistTableModel extends AbstractTableModel implements ComboBoxModel, IRecordlistListener, IRecordlistMutator, IRecordIconProvider, IGenericNameSupplier, IRecordValueMutator, PresortedTableModel, RestrictedSortTableModel, IUndoManagerProvider {
  /**
   * The wrapped model; every field count, value, name and capability check is read from it, and
   * this table listens to it for changes.
   */
  private IRecordlistModel               fRecordlistModel;

  /**
   * Each action has two observers: a public one set through setXxxObserver and a package-private
   * one set through setPrivateXxxObserver. Either may be null, and the Dual wrappers skip a null
   * one.
   */
  private ICopyingObserver               fCopyingObserver;
  private ICopyingObserver               fPrivateCopyingObserver;

  private IDeletionObserver              fDeletionObserver;
  private IDeletionObserver              fPrivateDeletionObserver;

  private ICreationObserver              fCreationObserver;
  private ICreationObserver              fPrivateCreationObserver;

  private IDuplicationObserver           fDuplicationObserver;
  private IDuplicationObserver           fPrivateDuplicationObserver;

  private IOpeningObserver               fOpeningObserver;
  private IOpeningObserver               fPrivateOpeningObserver;

  private IEditingObserver               fEditingObserver;
  private IEditingObserver               fPrivateEditingObserver;

  /**
   * Current combo box selection, held as a String; it is kept apart from the table rows and is not
   * checked against them.
   */
  private String                         fComboBoxSelection;
  /**
   * Combo box listeners, kept apart from the table listeners that AbstractTableModel manages.
   */
  private Vector                         fComboBoxListDataListeners = new Vector();

  /**
   * One filter slot per field, indexed by field number; a null slot means that field does not
   * filter.
   */
  private IRecordFilter[]                fFilters;
  /**
   * Maps a view row to an underlying record index, rebuilt as a new array by each applyFilters
   * call; its length always equals fViewRecordCount.
   */
  private int[]                          fViewToUnderlying;
  private int                            fViewRecordCount;
  /**
   * One shared Runnable, so every whole-table refresh queues the same object.
   */
  private Runnable                       fViewUpdater = new ViewUpdater();

  private String fGenericNameSingular;
  private String fGenericNamePlural;

  /**
   * Generic names come from the model when it supplies them and from RecordlistResources
   * otherwise.
   */
  public RecordlistTableModel(IRecordlistModel rmodel) {
    if (rmodel instanceof IGenericNameSupplier) {
      this.fGenericNameSingular = ((IGenericNameSupplier)rmodel).getGenericNameSingular();
      this.fGenericNamePlural = ((IGenericNameSupplier)rmodel).getGenericNamePlural();
    } else {
      this.fGenericNameSingular = RecordlistResources.getRecordSingular();
      this.fGenericNamePlural = RecordlistResources.getRecordPlural();
    }
    this.fRecordlistModel = rmodel;
    this.fPrivateCopyingObserver = null;
      this.fPrivateDeletionObserver = null;
        this.fPrivateEditingObserver = null;
          this.fPrivateCreationObserver = null;
            this.fPrivateDuplicationObserver = null;
              this.fPrivateOpeningObserver = null;
    // The filter array is sized once, here, so a model whose field count later grows will have
    // fields without a filter slot.
    this.fFilters = new IRecordFilter[fRecordlistModel.getFieldCount()];
    // The view map must exist before any getRowCount or getValueAt call, and before the listener
    // below can deliver an event.
    this.applyFilters();
    this.fRecordlistModel.addRecordlistListener(this);
  }

  /**
   * Returns -1 when the view row is past the end of the filtered map; callers treat -1 as "no such
   * record".
   */
  private int getUnderlyingRow(int rview) {
    if (fViewToUnderlying.length > rview) {
      return fViewToUnderlying[rview];
    }
    return -1;
  }

  /**
   * Rebuilds the view map. A record is kept only if every non-null filter accepts its value in
   * that filter's field. Example: with four records where only record 1 is rejected, rlookup
   * becomes [0,-1,1,2], the map becomes [0,2,3] and the row count becomes 3.
   */
  private void applyFilters() {
    int runningRViewCount = 0;
    int rcount = fRecordlistModel.getRecordCount();
    // rejects[j] is true once any filter has refused record j; rlookup[j] holds the view row of
    // record j, or -1.
    boolean[] rejects = new boolean[rcount];
    int[] rlookup = new int[rcount];
    for (int i = 0; i < this.fRecordlistModel.getFieldCount(); i++) {
      if (this.fFilters[i] == null) {
      } else {
        for (int j = 0; j < rcount; j++) {
          if (!rejects[j]) {
            // A record that is already rejected is not offered to later filters, so each filter is
            // called only for records that are still in.
            rejects[j] |= !this.fFilters[i].accept(this.fRecordlistModel.getValueAt(j, i));
          }
        }
      }
    }
    // Kept records get view rows numbered in their underlying order, so filtering never reorders
    // rows.
    for (int i = 0; i < rcount; i++) {
      if (!rejects[i]) {
        rlookup[i] = runningRViewCount;
        runningRViewCount++;
      } else {
        rlookup[i] = -1;
      }
    }

    // Inverts rlookup into a dense array with one entry per kept record.
    int[] rviewToU = new int[runningRViewCount];
    for (int i = 0; i < rcount; i++) {
      if (rlookup[i] == -1) {
      } else {
        rviewToU[rlookup[i]] = i;
      }
    }
    // Both fields are assigned together at the end, so a half-built map is never stored.
    this.fViewToUnderlying = rviewToU;
    this.fViewRecordCount = runningRViewCount;
  }

  /**
   * Translates the view row first; a row outside the filtered range gives null instead of reaching
   * the model.
   */
  public Object getValueAt(int record, int field) {
    int urecord = getUnderlyingRow(record);
    if (urecord == -1) {
      return null;
    }
    return fRecordlistModel.getValueAt(urecord, field);
  }

  /**
   * Edits go through setRecordValues, so the editing observers are notified for a cell edit just
   * as for a bulk edit.
   */
  public void setValueAt(Object newval, int record, int field) {
    setRecordValues(new int[]{getUnderlyingRow(record)}, field, new Object[]{newval});
  }

  public Class getColumnClass(int column) {
    return fRecordlistModel.getFieldClass(column);
  }

  public String getColumnName(int column) {
    return fRecordlistModel.getFieldName(column);
  }

  public int getRowCount() {
    return fViewRecordCount;
  }

  public int getColumnCount() {
    return fRecordlistModel.getFieldCount();
  }

  /**
   * A cell is editable only if the model is an IRecordEditor and agrees for that single translated
   * record.
   */
  public boolean isCellEditable(int r, int c) {
    return areRecordsEditable(new int[]{getUnderlyingRow(r)}, c);
  }

  public Object getSemaphore() {
    return fRecordlistModel.getSemaphore();
  }

  /**
   * Called by the model. The filter map is rebuilt at once on the calling thread, while the
   * matching Swing events are queued with invokeLater.
   */
  public void recordlistChanged(RecordlistModelEvent e) {
    boolean accurate = false;
    applyFilters();
    // A field of -1 means the change cannot be narrowed to cells, so the whole table and the combo
    // box get refreshed; otherwise one cell update is queued per record in the event.
    if (e.getField() == -1) {
    } else {
      int[] deltas = e.getRecords();
      for (int i = 0; i < deltas.length; i++) {
        // The record numbers in the event go to fireTableCellUpdated as they are; they are not
        // passed through the view map.
        SwingUtilities.invokeLater(new CellUpdater(deltas[i], e.getField()));
      }
      accurate = true;
    }
    if (!accurate) {
      // Used only when no per-cell updates were queued, which the accurate flag tracks.
      SwingUtilities.invokeLater(fViewUpdater);
    }
  }

  /**
   * Deferred single-cell notification holding the row and column it was built with.
   */
  class CellUpdater implements Runnable {
    int fRow;
    int fCol;

    public CellUpdater(int row, int col) {
      fRow = row;
      fCol = col;
    }

    public void run() {
      fireTableCellUpdated(fRow, fCol);
    }
  }

  /**
   * Deferred refresh of both views: all table data changed, then combo box contents changed.
   */
  class ViewUpdater implements Runnable {
    public void run() {
      fireTableDataChanged();
      fireComboBoxUpdated();
    }
  }

  /* =============================================================
  * Combo box support
  * ============================================================= */

  public Object getSelectedItem() {
    // Returns the last value given to setSelectedItem, or null before any selection.
    return fComboBoxSelection;
  }

  public void setSelectedItem(Object o) {
    // Any non-String selection fails this cast with a ClassCastException; every combo box listener
    // is told after each change.
    this.fComboBoxSelection = (String)o;
    this.fireComboBoxUpdated();
  }

  public int getSize() {
    return getRowCount();
  }

  /**
   * Combo box entries are the primary field values of the visible rows, so filters apply to the
   * combo box as well.
   */
  public Object getElementAt(int index) {
    return getValueAt(index, fRecordlistModel.getPrimaryFieldIndex());
  }

  public void addListDataListener(javax.swing.event.ListDataListener l) {
    fComboBoxListDataListeners.addElement(l);
  }

  public void removeListDataListener(javax.swing.event.ListDataListener l) {
    fComboBoxListDataListeners.removeElement(l);
  }

  public int getPrimaryFieldIndex() {
    return fRecordlistModel.getPrimaryFieldIndex();
  }

  /**
   * Sends a CONTENTS_CHANGED event for the whole visible range to each listener. With 0 rows the
   * range is 0 to 0, because Math.max keeps the end index from going negative.
   */
  private void fireComboBoxUpdated() {
    java.util.Enumeration e = fComboBoxListDataListeners.elements();
    ListDataEvent lde;
    while (e.hasMoreElements()) {
      lde = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Math.max(0, getRowCount() - 1));
      ((ListDataListener)e.nextElement()).contentsChanged(lde);
    }
  }

  /* =============================================================
  * Recordlist deletion support
  * ============================================================= */

  public void deleteRecords(int[] records) {
    ((IRecordDeleter)this.fRecordlistModel).deleteRecords(records, new DualDeletionObserver(this.fPrivateDeletionObserver, this.fDeletionObserver));
  }

  /**
   * deleteRecords casts the model to IRecordDeleter without checking, so callers must check this
   * first or get a ClassCastException. The record indices are passed to the model unchanged, with
   * no view-to-record translation.
   */
  public boolean isRecordDeleter() {
    return this.fRecordlistModel instanceof IRecordDeleter;
  }

  /**
   * Returns false, without asking the model, when the model cannot delete.
   */
  public boolean areRecordsDeletable(int[] records) {
    boolean deletable = false;
    if (isRecordDeleter()) {
      deletable = ((IRecordDeleter)this.fRecordlistModel).areRecordsDeletable(records);
    }
    return deletable;
  }

  /* =============================================================
  * Recordlist creation support
  * ============================================================= */

  public void createRecord() {
    ((IRecordCreator)this.fRecordlistModel).createRecord(new DualCreationObserver(this.fPrivateCreationObserver, this.fCreationObserver));
  }

  /**
   * createRecord casts the model without checking, so check this before calling it.
   */
  public boolean isRecordCreator() {
    return this.fRecordlistModel instanceof IRecordCreator;
  }

  /* =============================================================
  * Recordlist refresh support
  * ============================================================= */

  public void refresh() {
    ((IRecordlistRefresher)this.fRecordlistModel).refresh();
  }

  /**
   * refresh casts the model to IRecordlistRefresher without checking, so this check must come
   * first.
   */
  public boolean isRefresher() {
    return this.fRecordlistModel instanceof IRecordlistRefresher;
  }

  /* =============================================================
  * Recordlist duplication support
  * ============================================================= */

  public void duplicateRecords(int[] records) {
    ((IRecordDuplicator)this.fRecordlistModel).duplicateRecords(records, new DualDuplicationObserver(this.fPrivateDuplicationObserver, this.fDuplicationObserver));
  }

  /**
   * duplicateRecords casts the model without checking; the indices reach the model unchanged.
   */
  public boolean isRecordDuplicator() {
    return this.fRecordlistModel instanceof IRecordDuplicator;
  }

  public boolean areRecordsDuplicatable(int[] records) {
    boolean duplicatable = false;
    if (isRecordDuplicator()) {
      duplicatable = ((IRecordDuplicator)this.fRecordlistModel).areRecordsDuplicatable(records);
    }
    return duplicatable;
  }

  /* =============================================================
  * Recordlist editing support
  * ============================================================= */

  public boolean isRecordEditor() {
    // setRecordValues casts without checking; the other editing queries fall back to false or
    // empty results when the model is not an editor.
    return this.fRecordlistModel instanceof IRecordEditor;
  }

  public boolean areRecordsEditable(int[] records, int field) {
    boolean editable = false;
    if (isRecordEditor()) {
      editable = ((IRecordEditor)this.fRecordlistModel).areRecordsEditable(records, field);
    }
    return editable;
  }

  /**
   * Also reached from setValueAt, where the record may be -1 if the view row was out of range.
   */
  public void setRecordValues(int[] records, int field, Object[] vals) {
    ((IRecordEditor)this.fRecordlistModel).setRecordValues(records, field, vals, new DualEditingObserver(this.fPrivateEditingObserver, this.fEditingObserver));
  }

  /**
   * Returns an empty array rather than null when the model is not an editor.
   */
  public String[] getEditingDescriptions() {
    String[] ret;
    if (isRecordEditor()) {
      ret = ((IRecordEditor)this.fRecordlistModel).getEditingDescriptions();
    } else {
      ret = new String[0];
    }
    return ret;
  }

  public int[] getEditableFields() {
    int[] ret;
    if (isRecordEditor()) {
      ret = ((IRecordEditor)this.fRecordlistModel).getEditableFields();
    } else {
      ret = new int[0];
    }
    return ret;
  }

  /* =============================================================
  * Recordlist opening support
  * ============================================================= */

  public void openRecords(int[] records) {
    ((IRecordOpener)this.fRecordlistModel).openRecords(records, new DualOpeningObserver(this.fPrivateOpeningObserver, this.fOpeningObserver));
  }

  /**
   * openRecords casts the model without checking, so check this before calling it.
   */
  public boolean isRecordOpener() {
    return this.fRecordlistModel instanceof IRecordOpener;
  }

  public boolean areRecordsOpenable(int[] records) {
    boolean openable = false;
    if (isRecordOpener()) {
      openable = ((IRecordOpener)this.fRecordlistModel).areRecordsOpenable(records);
    }
    return openable;
  }

  /* =============================================================
  * Recordlist copying support
  * ============================================================= */

  public void copyRecords(int[] records) {
    ((IRecordCopier)this.fRecordlistModel).copyRecords(records, new DualCopyingObserver(this.fPrivateCopyingObserver, this.fCopyingObserver));
  }

  /**
   * Prefers a field-aware copier. Otherwise only the primary field can be copied, through the
   * plain copier, and any other field index throws IllegalStateException.
   */
  public void copyRecords(int[] records, int fieldIndex) {
    if (this.isRecordFieldCopier()) {
      ((IRecordFieldCopier)this.fRecordlistModel).copyRecords(records, fieldIndex, new DualCopyingObserver(this.fPrivateCopyingObserver, this.fCopyingObserver));
    } else {
      // Example: with primary field 0, copyRecords(r, 0) on a plain IRecordCopier copies the
      // records, while copyRecords(r, 2) throws.
      if (fieldIndex != this.getPrimaryFieldIndex()) {
        throw new IllegalStateException("Canot copy a non-prmary field");
      }
      ((IRecordCopier)this.fRecordlistModel).copyRecords(records, new DualCopyingObserver(this.fPrivateCopyingObserver, this.fCopyingObserver));
    }
  }

  /**
   * The one-argument copyRecords casts without checking, so check this first.
   */
  public boolean isRecordCopier() {
    return this.fRecordlistModel instanceof IRecordCopier;
  }

  public boolean isRecordFieldCopier() {
    return this.fRecordlistModel instanceof IRecordFieldCopier;
  }

  public boolean areRecordsCopyable(int[] records) {
    boolean copyable = false;
    if (isRecordCopier()) {
      copyable = ((IRecordCopier)this.fRecordlistModel).areRecordsCopyable(records);
    }
    return copyable;
  }

  /* =============================================================
  * Recordlist icon support
  * ============================================================= */

  public boolean isRecordIconProvider() {
    return this.fRecordlistModel instanceof IRecordIconProvider;
  }

  /**
   * Translates the view row first. Returns null when the model gives no icons or the row is
   * outside the filtered range.
   */
  public Icon getRecordIcon(int row) {
    Icon icon = null;
    if (isRecordIconProvider()) {
      int urow = getUnderlyingRow(row);
      if (urow != -1) {
        icon = ((IRecordIconProvider)this.fRecordlistModel).getRecordIcon(urow);
      }
    }
    return icon;
  }

  /**
   * Returns -1, not 0, when the model provides no icons, so callers can tell "no icons" from a
   * height.
   */
  public int getMaxIconHeight() {
    int ret = -1;
    if (isRecordIconProvider()) {
      ret = ((IRecordIconProvider)this.fRecordlistModel).getMaxIconHeight();
    }
    return ret;
  }

  /* =============================================================
  * Filtering support
  * ============================================================= */

  public void setFilter(IRecordFilter newFilter, int field) {
    // The field must be below the field count at construction time, or the array store throws. A
    // null filter removes filtering on that field.
    this.fFilters[field] = newFilter;
    // A default event is used to trigger the refilter; its field is expected to be -1 so that the
    // whole-view refresh path runs.
    recordlistChanged(new RecordlistModelEvent());
  }

  /**
   * Never returns null. An empty slot gives a constant filter from RecordFilterFactory built with
   * true.
   */
  public IRecordFilter getFilter(int field) {
    IRecordFilter ret = this.fFilters[field];
    if (ret == null) {
      ret = RecordFilterFactory.getConstantFilter(true);
    }
    return ret;
  }

  /* =============================================================
  * Deletion observer accessors
  * ============================================================= */

  public void setDeletionObserver(IDeletionObserver o) {
    // Public observer; each action request wraps the observer current at that moment, so a change
    // does not affect a request already made.
    this.fDeletionObserver = o;
  }

  /**
   * Package-private observer; it goes into the wrapper's first slot and so is notified last on
   * completion.
   */
  void setPrivateDeletionObserver(IDeletionObserver o) {
    this.fPrivateDeletionObserver = o;
  }

  /* =============================================================
  * Duplication observer accessors
  * ============================================================= */

  public void setDuplicationObserver(IDuplicationObserver o) {
    this.fDuplicationObserver = o;
  }

  void setPrivateDuplicationObserver(IDuplicationObserver o) {
    this.fPrivateDuplicationObserver = o;
  }

  /* =============================================================
  * Creation observer accessors
  * ============================================================= */

  public void setCreationObserver(ICreationObserver o) {
    this.fCreationObserver = o;
  }

  void setPrivateCreationObserver(ICreationObserver o) {
    this.fPrivateCreationObserver = o;
  }

  /* =============================================================
  * Opening accessors
  * ============================================================= */

  public void setOpeningObserver(IOpeningObserver o) {
    this.fOpeningObserver = o;
  }

  void setPrivateOpeningObserver(IOpeningObserver o) {
    this.fPrivateOpeningObserver = o;
  }

  /* =============================================================
  * Copying observer accessors
  * ============================================================= */

  public void setCopyingObserver(ICopyingObserver o) {
    this.fCopyingObserver = o;
  }

  void setPrivateCopyingObserver(ICopyingObserver o) {
    this.fPrivateCopyingObserver = o;
  }

  /* =============================================================
  * Editing observer accessors
  * ============================================================= */

  public void setEditingObserver(IEditingObserver o) {
    this.fEditingObserver = o;
  }

  void setPrivateEditingObserver(IEditingObserver o) {
    this.fPrivateEditingObserver = o;
  }

  /* =============================================================
  * Alternative Deletion observer that aggregates results
  * ============================================================= */

  class DualDeletionObserver implements IDeletionObserver {
    /**
     * first is the private observer and second is the public one, as built by deleteRecords;
     * either may be null.
     */
    private IDeletionObserver first;
    private IDeletionObserver second;

    DualDeletionObserver(IDeletionObserver first, IDeletionObserver second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Calls both observers and returns the larger result, with a null observer counting as 0.
     * Example: if the private observer returns 1 and the public one returns 0, the model sees 1.
     */
    public int deletionStarted(int[] records) {
      int set1 = 0;
      int set2 = 0;
      if (first != null) {
        set1 = first.deletionStarted(records);
      }
      if (second != null) {
        set2 = second.deletionStarted(records);
      }
      return Math.max(set1, set2);
    }

    /**
     * Completion runs in the reverse order of start: the public observer hears first and the
     * private one last.
     */
    public void deletionCompleted(int numRecordsDeleted, String info) {
      if (this.second != null) {
        this.second.deletionCompleted(numRecordsDeleted, info);
      }
      if (this.first != null) {
        this.first.deletionCompleted(numRecordsDeleted, info);
      }
    }
  }

  /* =============================================================
  * Alternative Creation observer that aggregates results
  * ============================================================= */

  class DualCreationObserver implements ICreationObserver {
    /**
     * Same shape as the deletion wrapper: private observer first, public observer second, null
     * slots skipped.
     */
    private ICreationObserver first;
    private ICreationObserver second;

    DualCreationObserver(ICreationObserver first, ICreationObserver second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Larger of the two start results, with 0 standing in for a missing observer.
     */
    public int creationStarted() {
      int set1 = 0;
      int set2 = 0;
      if (first != null) {
        set1 = first.creationStarted();
      }
      if (second != null) {
        set2 = second.creationStarted();
      }
      return Math.max(set1, set2);
    }

    /**
     * The public observer is told before the private one.
     */
    public void creationCompleted(int numRecordsCreated, String info) {
      if (this.second != null) {
        this.second.creationCompleted(numRecordsCreated, info);
      }
      if (this.first != null) {
        this.first.creationCompleted(numRecordsCreated, info);
      }
    }
  }

  /* =============================================================
  * Alternative Duplication observer that aggregates results
  * ============================================================= */

  class DualDuplicationObserver implements IDuplicationObserver {
    /**
     * Wraps the private and public duplication observers for a single duplicateRecords request.
     */
    private IDuplicationObserver first;
    private IDuplicationObserver second;

    DualDuplicationObserver(IDuplicationObserver first, IDuplicationObserver second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Both observers see the same record array, and the model receives the larger of their two
     * results.
     */
    public int duplicationStarted(int[] records) {
      int set1 = 0;
      int set2 = 0;
      if (first != null) {
        set1 = first.duplicationStarted(records);
      }
      if (second != null) {
        set2 = second.duplicationStarted(records);
      }
      return Math.max(set1, set2);
    }

    /**
     * Completion goes to the public observer first, then the private one.
     */
    public void duplicationCompleted(int numRecordsDuplicated, String info) {
      if (this.second != null) {
        this.second.duplicationCompleted(numRecordsDuplicated, info);
      }
      if (this.first != null) {
        this.first.duplicationCompleted(numRecordsDuplicated, info);
      }
    }
  }

  /* =============================================================
  * Alternative Opening observer that aggregates results
  * ============================================================= */

  class DualOpeningObserver implements IOpeningObserver {
    /**
     * Wraps the private and public opening observers for a single openRecords request.
     */
    private IOpeningObserver first;
    private IOpeningObserver second;

    DualOpeningObserver(IOpeningObserver first, IOpeningObserver second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Returns the maximum of the two results; with both observers null the result is 0.
     */
    public int openingStarted(int[] records) {
      int set1 = 0;
      int set2 = 0;
      if (first != null) {
        set1 = first.openingStarted(records);
      }
      if (second != null) {
        set2 = second.openingStarted(records);
      }
      return Math.max(set1, set2);
    }

    /**
     * The order is the reverse of openingStarted, so the private observer always hears last.
     */
    public void openingCompleted(int numRecordsOpened, String info) {
      if (this.second != null) {
        this.second.openingCompleted(numRecordsOpened, info);
      }
      if (this.first != null) {
        this.first.openingCompleted(numRecordsOpened, info);
      }
    }
  }

  /* =============================================================
  * Alternative Copying observer that aggregates results
  * ============================================================= */

  class DualCopyingObserver implements ICopyingObserver {
    /**
     * Used by both copyRecords overloads, so field copies and whole-record copies report to the
     * same observers.
     */
    private ICopyingObserver first;
    private ICopyingObserver second;

    DualCopyingObserver(ICopyingObserver first, ICopyingObserver second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Returns the larger start result, with 0 standing in for a missing observer.
     */
    public int copyingStarted(int[] records) {
      int set1 = 0;
      int set2 = 0;
      if (first != null) {
        set1 = first.copyingStarted(records);
      }
      if (second != null) {
        set2 = second.copyingStarted(records);
      }
      return Math.max(set1, set2);
    }

    /**
     * Public observer first, then private.
     */
    public void copyingCompleted(int numRecordsCopied, String info) {
      if (this.second != null) {
        this.second.copyingCompleted(numRecordsCopied, info);
      }
      if (this.first != null) {
        this.first.copyingCompleted(numRecordsCopied, info);
      }
    }
  }

  /* =============================================================
  * Alternative Editing observer that aggregates results
  * ============================================================= */

  class DualEditingObserver implements IEditingObserver {
    /**
     * Used for both setValueAt and setRecordValues requests.
     */
    private IEditingObserver first;
    private IEditingObserver second;

    DualEditingObserver(IEditingObserver first, IEditingObserver second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Example: the private observer returns 2 and the public one is null, so the result is max(2,
     * 0) = 2.
     */
    public int editingStarted(int[] records) {
      int set1 = 0;
      int set2 = 0;
      if (first != null) {
        set1 = first.editingStarted(records);
      }
      if (second != null) {
        set2 = second.editingStarted(records);
      }
      return Math.max(set1, set2);
    }

    /**
     * Public observer first, then private.
     */
    public void editingCompleted(int numRecordsEdited, String info) {
      if (this.second != null) {
        this.second.editingCompleted(numRecordsEdited, info);
      }
      if (this.first != null) {
        this.first.editingCompleted(numRecordsEdited, info);
      }
    }
  }

  /**
   * Either from the model, when it supplies generic names, or from RecordlistResources, fixed at
   * construction.
   */
  public String getGenericNameSingular() {
    return this.fGenericNameSingular;
  }

  public String getGenericNamePlural() {
    return this.fGenericNamePlural;
  }

  /**
   * Presort column and direction are read from the model on every call; this model does not sort
   * on its own.
   */
  public int getPresortedColumn() {
    return this.fRecordlistModel.getPresortFieldIndex();
  }

  public int getPresortedDirection() {
    return this.fRecordlistModel.getPresortFieldOrder();
  }

  /**
   * Returns an empty array, meaning every column is sortable, unless the model restricts sorting.
   */
  public int[] getUnsortableColumns() {
    int[] ret;
    if (this.fRecordlistModel instanceof IRestrictedSortRecordlist) {
      ret = ((IRestrictedSortRecordlist)this.fRecordlistModel).getUnsortableFields();
    } else {
      ret = new int[0];
    }
    return ret;
  }

  /**
   * Returns null when the model supplies no undo manager.
   */
  public MUndoManager getUndoManager() {
    MUndoManager undoManager = null;
    if (this.fRecordlistModel instanceof IUndoManagerProvider) {
      undoManager = ((IUndoManagerProvider)this.fRecordlistModel).getUndoManager();
    }
    return undoManager;
  }
}

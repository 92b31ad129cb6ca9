package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * <code>RecordlistComboBox</code> renders a <code>MJComboBox</code> which can
 * display records.
 */
public class RecordlistComboBox extends MJComboBox
                                implements IRecordContainer,
                                           IRecordlistMutator {

    /**
     * CREATE-able model for this JComboBox
     */
    private RecordlistTableModel fRLTM = null;

    /**
     * Custom renderer that renders with the record's icon
     */
    protected CustomIconListCellRenderer fCLCR = null;

    /**
     * The current RecordlistComboBox icon setting.
     *
     * Initially, icon display is ON
     */
    private boolean fIconVisibility = true;

    /**
     * ctor
     */
    public RecordlistComboBox(IRecordlistModel model) {
        // The plain model is always wrapped, so every record operation below works through a
        // RecordlistTableModel.
        this(new RecordlistTableModel(model));
    }

    public RecordlistComboBox(RecordlistTableModel model) {
        // Set the model
        super(model);

        // Optional icon-presentation...
        if (model.isRecordIconProvider()) {
            // The icon renderer is built only when the model supplies icons. Otherwise fCLCR stays
            // null, and setIconVisibility only stores the flag.
            this.fCLCR = new CustomIconListCellRenderer(model,
                                                        this.fIconVisibility);
            this.setRenderer(this.fCLCR);
            // IL dereferences fCLCR, so it may only be added in the branch that created fCLCR.
            this.addItemListener(new IL());
        }

        // Cache our model
        this.fRLTM = model;

        // install ourself as a privileged observer for any deletions coming
        // up through our model
        this.fRLTM.setPrivateDeletionObserver(new ObserverAdapter());
    }

    // -----------------------------------------------------------------

    /**
     * @return count of records in the list
     */
    public int getRecordCount() {
        return this.fRLTM.getRowCount();
    }

    // -----------------------------------------------------------------
    // Purely RecordFactory methods delegated directly to
    // RecordlistTableModel

    public boolean isRecordCreator() {
        return this.fRLTM.isRecordCreator();
    }

    public void createRecord() {
        this.fRLTM.createRecord();
    }

    public void setCreationObserver(ICreationObserver observer) {
        this.fRLTM.setCreationObserver(observer);
    }

    public boolean isRecordDeleter() {
        return this.fRLTM.isRecordDeleter();
    }

    public boolean areRecordsDeletable(int[] records) {
        return this.fRLTM.areRecordsDeletable(records);
    }

    public void deleteRecords(int[] records) {
        this.fRLTM.deleteRecords(records);
    }

    public void setDeletionObserver(IDeletionObserver observer) {
        this.fRLTM.setDeletionObserver(observer);
    }

    public boolean isRecordDuplicator() {
        return this.fRLTM.isRecordDuplicator();
    }

    public boolean areRecordsDuplicatable(int[] records) {
        return this.fRLTM.areRecordsDuplicatable(records);
    }

    public void duplicateRecords(int[] records) {
        this.fRLTM.duplicateRecords(records);
    }

    public void setDuplicationObserver(IDuplicationObserver observer) {
        this.fRLTM.setDuplicationObserver(observer);
    }

    public boolean isRecordOpener()
    {
        return fRLTM.isRecordOpener();
    }

    public boolean areRecordsOpenable(int[] records)
    {
        return fRLTM.areRecordsOpenable(records);
    }

    public void openRecords(int[] records)
    {
        fRLTM.openRecords(records);
    }

    public void setOpeningObserver(IOpeningObserver observer)
    {
        fRLTM.setOpeningObserver(observer);
    }

    public boolean isRecordCopier()
    {
        return fRLTM.isRecordCopier();
    }

    public boolean areRecordsCopyable(int[] records)
    {
        return fRLTM.areRecordsCopyable(records);
    }

    public void copyRecords(int[] records)
    {
        fRLTM.copyRecords(records);
    }

    public void setCopyingObserver(ICopyingObserver observer)
    {
        fRLTM.setCopyingObserver(observer);
    }

    /**
     * Set an IRecordFilter, just like RecordlistList
     *
     * @param filter
     * @param burden
     */
    public void setFilter(IRecordFilter filter, int burden) {
        this.fRLTM.setFilter(filter, burden);
    }

    /**
     * Get an existing IRecordFilter, just like RecordlistList
     *
     * @param burden
     * @return
     */
    public IRecordFilter getFilter(int burden) {
        return this.fRLTM.getFilter(burden);
    }

    /**
     * Set/reset the visibility of the Record icon, if any.
     *
     * @param iconVisibility
     */
    public void setIconVisibility(boolean iconVisibility) {
        // The flag is stored even when no icon renderer exists, so getIconVisibility always
        // reports the last setting.
        this.fIconVisibility = iconVisibility;
        // Only set the fCLCR if there was one from the creation process
        if (this.fCLCR != null) {
            // The icon renderer is told the new setting before it is possibly swapped out below.
            this.fCLCR.setIconVisibility(this.fIconVisibility);
            // If there was a custom renderer, but we've just reset to non,
            // reset to the default renderer too.
            if (!this.fIconVisibility) {
                // A throwaway MJComboBox is built only to borrow its default renderer. fCLCR is
                // kept, so later visibility changes still reach it.
                this.setRenderer(new MJComboBox().getRenderer());
            } else {
                this.setRenderer(this.fCLCR);
            }
        }
    }

    /**
     * @return the current setting for the Record icon to show alongside
     *         the String.
     */
    public boolean getIconVisibility() {
        return this.fIconVisibility;
    }

    /**
     * ItemListener to track the last selected item. Used by the
     * CustomIconListCellRenderer to know when a given item in a RecordlistComboBox is
     * actually the selection (&amp;&amp; drawable)
     */
    class IL
            implements
                ItemListener {

        /**
         * DESELECTED events from the same change are ignored, so the renderer always holds the
         * newest selected index. That index may be -1 when the combo box has no selection.
         */
        public void itemStateChanged(ItemEvent e) {
            // Only bother with SELECTED events
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // inform the list cell renderer which item is truly the current
                // selection
                RecordlistComboBox.this.fCLCR.setLastSelectedIndex(RecordlistComboBox.this.getSelectedIndex());
            }
        }
    }
}

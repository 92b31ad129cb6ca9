/*
 * Supplies observer callbacks for record operations, each paired with a dialog parent and title
 * that the enable and disable methods set or clear. Every completed callback passes its result and
 * message, together with that operation's parent and title, to
 * RecordlistModelEvent.showObserverDialog. Every started callback returns 0 at once, except
 * deletionStarted. That one formats a confirmation message with the singular or plural record name
 * and asks RecordlistModelEvent to confirm it. The enable calls change only fields, so they take
 * effect on the next callback.
 */
package com.mathworks.widgets.recordlist;

import java.awt.Component;
import java.text.MessageFormat;

/**
 * Helper class for implementing the various Observer interfaces for
 * RecordlistModel.
 *
 */
public class ObserverAdapter implements ICopyingObserver,
                                        ICreationObserver,
                                        IDeletionObserver,
                                        IDuplicationObserver,
                                        IOpeningObserver,
                                        IEditingObserver {

    /**
     * Confirmation settings read by deletionStarted; they are separate from the deletion
     * failure-dialog parent and title below.
     */
    protected Component fDeletionConfirmDialogParent = null;
    protected String fDeletionConfirmDialogTitle = null;
    protected String fDeletionConfirmDialogPrefKey = null;
    /**
     * Starts at -1 and is reset to -1 by disableDeletionConfirmDialog; it is passed on only when a
     * preference key is set.
     */
    protected int fDeletionConfirmDialogReturnIfNotShown = -1;
    protected Component fDeletionDialogParent = null;
    protected String fDeletionDialogTitle = null;
    protected Component fDuplicationDialogParent = null;
    protected String fDuplicationDialogTitle = null;
    protected Component fCreationDialogParent = null;
    protected String fCreationDialogTitle = null;
    protected Component fOpeningDialogParent = null;
    protected String fOpeningDialogTitle = null;
    protected Component fCopyingDialogParent = null;
    protected String fCopyingDialogTitle = null;
    protected Component fEditingDialogParent = null;
    protected String fEditingDialogTitle = null;
    
    /**
     * Chosen per call by deletionStarted: singular for fewer than two record IDs, plural
     * otherwise.
     */
    protected String fRecordNameSingular;
    protected String fRecordNamePlural;
    
    /**
     * A MessageFormat pattern whose argument 0 receives the record name chosen in deletionStarted.
     */
    protected String fDeletionDialogMessage = RecordlistResources.getDeleteConfirmDialog();

    /**
     * Takes both record names from RecordlistResources.
     */
    public ObserverAdapter() {
        this(RecordlistResources.getRecordSingular(),
             RecordlistResources.getRecordPlural());
    }
    
    /**
     * Reads both names once here, so later changes in the supplier do not reach this adapter.
     */
    public ObserverAdapter(IGenericNameSupplier nameSupplier) {
        this(nameSupplier.getGenericNameSingular(),
             nameSupplier.getGenericNamePlural());
    }
    
    public ObserverAdapter(String genericNameSingular, String genericNamePlural) {
        fRecordNameSingular = genericNameSingular;
        fRecordNamePlural = genericNamePlural;
    }
    
    /**
     * Must be a valid MessageFormat pattern; otherwise MessageFormat.format in deletionStarted
     * throws IllegalArgumentException.
     */
    public void setCustomDeletionDialogMessage(String deletionDialogMessage) {
        fDeletionDialogMessage = deletionDialogMessage;
    }

    /**
     * Sets the parent and title that deletionCompleted passes on.
     */
    public void enableDeletionFailureDialog(Component parent, String title) {

        fDeletionDialogParent = parent;
        fDeletionDialogTitle = title;
    }

    public void disableDeletionFailureDialog() {

        fDeletionDialogParent = null;
        fDeletionDialogTitle = null;
    }

    /**
     * Leaves the preference key and the fallback return value as they are, so a key set earlier by
     * the four-argument form stays in use.
     */
    public void enableDeletionConfirmDialog(Component parent, String title) {

        fDeletionConfirmDialogParent = parent;
        fDeletionConfirmDialogTitle = title;
    }


    /**
     * A non-null prefKey makes deletionStarted use the showConfirmationDialog form that also takes
     * the key and returnIfNotShown.
     */
    public void enableDeletionConfirmDialog(Component parent, 
                                            String title, 
                                            String prefKey,
                                            int returnIfNotShown) {

        fDeletionConfirmDialogParent = parent;
        fDeletionConfirmDialogTitle = title;
        fDeletionConfirmDialogPrefKey = prefKey;
        fDeletionConfirmDialogReturnIfNotShown = returnIfNotShown;
    }

    /**
     * Restores all four confirmation fields to their initial values.
     */
    public void disableDeletionConfirmDialog() {

        fDeletionConfirmDialogParent = null;
        fDeletionConfirmDialogTitle = null;
        fDeletionConfirmDialogPrefKey = null;
        fDeletionConfirmDialogReturnIfNotShown = -1;
    }



    /**
     * For example, one or zero IDs give the singular name and three give the plural; the name is
     * formatted into the message, and a confirmed dialog yields 0 while a declined one yields 1.
     */
    public int deletionStarted(int[] recordIDs) {

        String name = (recordIDs.length < 2) ? fRecordNameSingular :
                                               fRecordNamePlural;
       String deleteMessage = MessageFormat.format(fDeletionDialogMessage,
                                                   new Object[]{ name });
        boolean answer;
        // With no preference key, the plain form is used and returnIfNotShown is ignored.
        if (fDeletionConfirmDialogPrefKey == null) {
            answer = RecordlistModelEvent.showConfirmationDialog(deleteMessage,
                                                                 fDeletionConfirmDialogParent,
                                                                 fDeletionConfirmDialogTitle);
        }
        else {
            answer = RecordlistModelEvent.showConfirmationDialog(deleteMessage,
                                                                 fDeletionConfirmDialogParent,
                                                                 fDeletionConfirmDialogTitle,
                                                                 fDeletionConfirmDialogPrefKey,
                                                                 fDeletionConfirmDialogReturnIfNotShown);
        }

        return (answer) ? 0 : 1;
    }

    /**
     * Passes result and message on with the deletion failure-dialog parent and title, whatever
     * they hold at this moment.
     */
    public void deletionCompleted(int result, String message) {

        RecordlistModelEvent.showObserverDialog(result,
                                                message,
                                                fDeletionDialogParent,
                                                fDeletionDialogTitle);
    }

    /**
     * Sets the parent and title that creationCompleted passes on.
     */
    public void enableCreationFailureDialog(Component parent, String title) {

        fCreationDialogParent = parent;
        fCreationDialogTitle = title;
    }

    public void disableCreationFailureDialog() {

        fCreationDialogParent = null;
        fCreationDialogTitle = null;
    }

    /**
     * Always returns 0 and shows nothing.
     */
    public int creationStarted() {

        return 0;
    }

    /**
     * Uses the creation parent and title, which stay null until enableCreationFailureDialog is
     * called.
     */
    public void creationCompleted(int result, String message) {

        RecordlistModelEvent.showObserverDialog(result,
                                                message,
                                                fCreationDialogParent,
                                                fCreationDialogTitle);
    }

    /**
     * Sets the parent and title that duplicationCompleted passes on.
     */
    public void enableDuplicationFailureDialog(Component parent, String title) {

        fDuplicationDialogParent = parent;
        fDuplicationDialogTitle = title;
    }

    public void disableDuplicationFailureDialog() {

        fDuplicationDialogParent = null;
        fDuplicationDialogTitle = null;
    }

    /**
     * Always returns 0 and ignores the IDs.
     */
    public int duplicationStarted(int[] recordIDs) {

        return 0;
    }

    /**
     * Uses the duplication parent and title, which are null unless enabled.
     */
    public void duplicationCompleted(int result, String message) {

        RecordlistModelEvent.showObserverDialog(result,
                                                message,
                                                fDuplicationDialogParent,
                                                fDuplicationDialogTitle);
    }

    /**
     * Sets the parent and title that openingCompleted passes on.
     */
    public void enableOpeningFailureDialog(Component parent, String title) {

        fOpeningDialogParent = parent;
        fOpeningDialogTitle = title;
    }

    public void disableOpeningFailureDialog() {

        fOpeningDialogParent = null;
        fOpeningDialogTitle = null;
    }

    /**
     * Always returns 0 and ignores the IDs.
     */
    public int openingStarted(int[] recordIDs) {

        return 0;
    }

    /**
     * Uses the opening parent and title, which are null unless enabled.
     */
    public void openingCompleted(int result, String message) {

        RecordlistModelEvent.showObserverDialog(result,
                                                message,
                                                fOpeningDialogParent,
                                                fOpeningDialogTitle);
    }

    /**
     * Sets the parent and title that copyingCompleted passes on.
     */
    public void enableCopyingFailureDialog(Component parent, String title) {

        fCopyingDialogParent = parent;
        fCopyingDialogTitle = title;
    }

    public void disableCopyingFailureDialog() {

        fCopyingDialogParent = null;
        fCopyingDialogTitle = null;
    }

    /**
     * Always returns 0 and ignores the IDs.
     */
    public int copyingStarted(int[] recordIDs) {

        return 0;
    }

    /**
     * Uses the copying parent and title, which are null unless enabled.
     */
    public void copyingCompleted(int result, String message) {

        RecordlistModelEvent.showObserverDialog(result,
                                                message,
                                                fCopyingDialogParent,
                                                fCopyingDialogTitle);
    }

    /**
     * Sets the parent and title that editingCompleted passes on.
     */
    public void enableEditingFailureDialog(Component parent, String title) {

        fEditingDialogParent = parent;
        fEditingDialogTitle = title;
    }

    public void disableEditingFailureDialog() {

        fEditingDialogParent = null;
        fEditingDialogTitle = null;
    }

    /**
     * Always returns 0 and ignores the IDs.
     */
    public int editingStarted(int[] recordIDs) {

        return 0;
    }

    /**
     * Uses the editing parent and title, which are null unless enabled.
     */
    public void editingCompleted(int result, String message) {

        RecordlistModelEvent.showObserverDialog(result,
                                                message,
                                                fEditingDialogParent,
                                                fEditingDialogTitle);
    }
}

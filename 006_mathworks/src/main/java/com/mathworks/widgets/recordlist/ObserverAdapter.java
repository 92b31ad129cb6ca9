package com.mathworks.widgets.recordlist;

import java.awt.Component;
import java.text.MessageFormat;

/**
 * An adapter for the record-centric model-observer interfaces
 * (<code>ICreationObserver, IDeletionObserver, IDuplicationObserver, <br>
 * IOpeningObserver, ICopyingObserver, 
 * IEditingObserver</code>) built to simplify the implementation of these interfaces by
 * providing default implementations of all of their methods.  The completion methods
 * (e.g., <b><code>deletionCompleted</code></b>) pass their status to
 * <code>RecordlistModelEvent.showObserverDialog</code>, and <code>deletionStarted</code>
 * asks for confirmation through <code>RecordlistModelEvent.showConfirmationDialog</code>.
 * If these default implementations are not suitable for your use, you may override the
 * provided public methods with customized versions.
 */
public class ObserverAdapter
  implements ICopyingObserver, ICreationObserver, IDeletionObserver, IDuplicationObserver,
             IOpeningObserver, IEditingObserver
{
  /** Used within the delete-confirmation dialog and the deletion-failure dialog */
  protected Component fDeletionConfirmDialogParent = null,
                      fDeletionDialogParent = null;
  protected String fDeletionConfirmDialogTitle = null,
                   fDeletionConfirmDialogPrefKey = null,
                   fDeletionDialogTitle = null; 
  /**
   * Stays -1 unless the four-argument enableDeletionConfirmDialog is called, and is only passed on
   * while a preference key is set.
   */
  protected int fDeletionConfirmDialogReturnIfNotShown = -1;
  
  /** Used within the duplication-failure dialog */
  protected Component fDuplicationDialogParent = null;
  protected String fDuplicationDialogTitle = null;
  
  /** Used within the creation-failure dialog */
  protected Component fCreationDialogParent = null;
  protected String fCreationDialogTitle = null;
  
  /** Used within the opening-failure dialog */
  protected Component fOpeningDialogParent = null;
  protected String fOpeningDialogTitle = null;
  
  /** Used within the copying-failure dialog */
  protected Component fCopyingDialogParent = null;
  protected String fCopyingDialogTitle = null;
  
  /** Used within the editing-failure dialog */
  protected Component fEditingDialogParent = null;
  protected String fEditingDialogTitle = null;
  
  /** Used within the delete-confirmation dialog's message */
  protected String fRecordNameSingular, fRecordNamePlural;
  
  /**
   * Construct an observer adapter with use of dialogs disabled and with generic field names.
   */
  public ObserverAdapter()
  {
    // Parents and titles all start null, so every dialog is disabled and only the resource record
    // names are filled in.
    this(RecordlistResources.getRecordSingular(),
         RecordlistResources.getRecordPlural());
  }
  
  /**
   * Construct an observer adapter with use of dialogs disabled and with field names
   * provided by the supplied object.
   * @param supplier The provider of the names to be used in an observer adapter's dialogs.
   */
  public ObserverAdapter(IGenericNameSupplier supplier)
  {
    // The supplier must be non-null. Its names are read once here, so later changes in the
    // supplier are not seen by this adapter.
    this(supplier.getGenericNameSingular(),
         supplier.getGenericNamePlural());
  }
  
  /**
   * Construct an observer adapter with use of dialogs disabled together with 
   * an explicitly given record name.
   * @param recordNameSingular The single-record name to be used in this adapter's dialogs.
   * @param recordNamePlural The multi-record name to be used in this adapter's dialogs.
   */
  public ObserverAdapter(String recordNameSingular,
                         String recordNamePlural)
  {
    // These names are the only state set at construction. deletionStarted picks one of them to
    // fill the confirmation message.
    fRecordNameSingular = recordNameSingular;
    fRecordNamePlural = recordNamePlural;
  }
  
  
  /**
   * Enable a record-deletion failure dialog for all relevant events of this
   * <code>IDeletionObserver</code>.
   * @param parent the Component to be used with the dialog.
   * @param title the title to be used with the dialog.
   */
  public void enableDeletionFailureDialog(Component parent, String title)
  {
    fDeletionDialogParent = parent;
    fDeletionDialogTitle = title;
  }
  
  /**
   * Disable any record-deletion failure dialog that this
   * <code>IDeletionObserver</code> might be using.
   ***/
  public void disableDeletionFailureDialog()
  {
    fDeletionDialogParent = null;
    fDeletionDialogTitle = null;
  }
  
  
  /**
   * Enable a record-deletion-confirmation dialog for all relevant events of this
   * <code>IDeletionObserver</code>.
   * @param parent the Component to be used with the dialog.
   * @param title the title to be used with the dialog.
   */
  public void enableDeletionConfirmDialog(Component parent, String title)
  {
    // The preference key and return value from an earlier four-argument call are left as they
    // were. deletionStarted keeps using them until disableDeletionConfirmDialog clears them.
    fDeletionConfirmDialogParent = parent;
    fDeletionConfirmDialogTitle = title;
  }
  
  /**
   * Enable a record-deletion-confirmation dialog for all relevant events of this
   * <code>IDeletionObserver</code>, passing the given preferences
   * key and <code>returnValIfNotShown</code> on to
   * <code>RecordlistModelEvent.showConfirmationDialog</code>.
   * @param parent the Component to be used with the dialog.
   * @param title the title to be used with the dialog.
   * @param prefKey the preferences key used for control of this dialog.
   * @param returnValIfNotShown the value to be returned if this dialog is suppressed
   */
  public void enableDeletionConfirmDialog(Component parent, String title,
                                          String prefKey,
                                          int returnValIfNotShown)
  {
    fDeletionConfirmDialogParent = parent;
    fDeletionConfirmDialogTitle = title;
    // A null prefKey makes deletionStarted use the shorter showConfirmationDialog call, so
    // returnValIfNotShown is then never used.
    fDeletionConfirmDialogPrefKey = prefKey;
    fDeletionConfirmDialogReturnIfNotShown = returnValIfNotShown;
  }
  
  /**
   * Disable any record-deletion-confirmation dialog that this
   * <code>IDeletionObserver</code> might be using.
   ***/
  public void disableDeletionConfirmDialog()
  {
    fDeletionConfirmDialogParent = null;
    fDeletionConfirmDialogTitle = null;
    fDeletionConfirmDialogPrefKey = null;
    // Restores the same values as the field initializers.
    fDeletionConfirmDialogReturnIfNotShown = -1;
  }
  
  
  /**
   * Enable a record-creation failure dialog for all relevant events of this
   * <code>ICreationObserver</code>.
   * @param parent the Component to be used with the dialog.
   * @param title the title to be used with the dialog.
   */
  public void enableCreationFailureDialog(Component parent, String title)
  {
    fCreationDialogParent = parent;
    fCreationDialogTitle = title;
  }
  
  /**
   * Disable any record-creation failure dialog that this
   * <code>ICreationObserver</code> might be using.
   ***/
  public void disableCreationFailureDialog()
  {
    fCreationDialogParent = null;
    fCreationDialogTitle = null;
  }
  
  
  /**
   * Enable a record-duplication failure dialog for all relevant events of this
   * <code>IDuplicationObserver</code>.
   * @param parent the Component to be used with the dialog.
   * @param title the title to be used with the dialog.
   */
  public void enableDuplicationFailureDialog(Component parent, String title)
  {
    fDuplicationDialogParent = parent;
    fDuplicationDialogTitle = title;
  }
  
  /**
   * Disable any record-duplication failure dialog that this
   * <code>IDuplicationObserver</code> might be using.
   ***/
  public void disableDuplicationFailureDialog()
  {
    fDuplicationDialogParent = null;
    fDuplicationDialogTitle = null;
  }
  
  
  /**
   * Enable a record-opening failure dialog for all relevant events of this
   * <code>IOpeningObserver</code>.
   * @param parent the Component to be used with the dialog.
   * @param title the title to be used with the dialog.
   */
  public void enableOpeningFailureDialog(Component parent, String title)
  {
    fOpeningDialogParent = parent;
    fOpeningDialogTitle = title;
  }
  
  /**
   * Disable any record-opening failure dialog that this
   * <code>IOpeningObserver</code> might be using.
   ***/
  public void disableOpeningFailureDialog()
  {
    fOpeningDialogParent = null;
    fOpeningDialogTitle = null;
  }
  
  
  /**
   * Enable a record-copying failure dialog for all relevant events of this
   * <code>ICopyingObserver</code>.
   * @param parent the Component to be used with the dialog.
   * @param title the title to be used with the dialog.
   */
  public void enableCopyingFailureDialog(Component parent, String title)
  {
    fCopyingDialogParent = parent;
    fCopyingDialogTitle = title;
  }
  
  /**
   * Disable any record-copying failure dialog that this
   * <code>ICopyingObserver</code> might be using.
   ***/
  public void disableCopyingFailureDialog()
  {
    fCopyingDialogParent = null;
    fCopyingDialogTitle = null;
  }
  
  
  /**
   * Enable a record-editing failure dialog for all relevant events of this
   * <code>IEditingObserver</code>.
   * @param parent the Component to be used with the dialog.
   * @param title the title to be used with the dialog.
   */
  public void enableEditingFailureDialog(Component parent, String title)
  {
    fEditingDialogParent = parent;
    fEditingDialogTitle = title;
  }
  
  /**
   * Disable any record-editing failure dialog that this
   * <code>IEditingObserver</code> might be using.
   ***/
  public void disableEditingFailureDialog()
  {
    fEditingDialogParent = null;
    fEditingDialogTitle = null;
  }
  
  
  /**
   * Always builds the message and calls showConfirmationDialog, even while the confirmation dialog
   * is disabled (null parent and title). Returns 0 when confirmed and 1 otherwise.
   */
  public int deletionStarted(int[] mappedRows)
  {
    // Zero or one row uses the singular name and two or more use the plural; for example 3 rows
    // gives fRecordNamePlural. A null mappedRows throws NullPointerException here.
    String pattern = (mappedRows.length < 2) ? fRecordNameSingular : fRecordNamePlural;
    Object[] args = { pattern };
    // The chosen record name fills argument {0} of the resource pattern.
    String msg = MessageFormat.format(RecordlistResources.getDeleteConfirmDialog(), args);
    // The preference key decides which overload is called, so the suppression return value only
    // takes effect when a key was given.
    boolean res = (fDeletionConfirmDialogPrefKey == null) ?
                  RecordlistModelEvent.showConfirmationDialog(msg,
                                                              fDeletionConfirmDialogParent,
                                                              fDeletionConfirmDialogTitle) :
                  RecordlistModelEvent.showConfirmationDialog(msg,
                                                              fDeletionConfirmDialogParent,
                                                              fDeletionConfirmDialogTitle,
                                                              fDeletionConfirmDialogPrefKey,
                                                              fDeletionConfirmDialogReturnIfNotShown);
    // Maps the boolean onto the int result. Confirmation gives the same 0 that the other started
    // methods return unconditionally.
    return res ? 0 : 1;
  }
  /**
   * Each completion method forwards status and message unchanged, together with the parent and
   * title of its operation. These are null while that failure dialog is disabled.
   */
  public void deletionCompleted(int failedStatus, String errMsg)
  {
    RecordlistModelEvent.showObserverDialog(failedStatus, errMsg, fDeletionDialogParent,
                                            fDeletionDialogTitle);
  }
  /**
   * No confirmation is asked for creation, duplication, opening, copying or editing; each started
   * method returns 0 at once.
   */
  public int creationStarted()
  {
    return 0;
  }
  public void creationCompleted(int failedStatus, String errMsg)
  {
    RecordlistModelEvent.showObserverDialog(failedStatus, errMsg, fCreationDialogParent,
                                            fCreationDialogTitle);
  }
  public int duplicationStarted(int[] mappedRows)
  {
    return 0;
  }
  public void duplicationCompleted(int failedStatus, String errMsg)
  {
    RecordlistModelEvent.showObserverDialog(failedStatus, errMsg, fDuplicationDialogParent,
                                            fDuplicationDialogTitle);
  }
  public int openingStarted(int[] mappedRows)
  {
    return 0;
  }
  public void openingCompleted(int failedStatus, String errMsg)
  {
    RecordlistModelEvent.showObserverDialog(failedStatus, errMsg, fOpeningDialogParent,
                                            fOpeningDialogTitle);
  }
  public int copyingStarted(int[] mappedRows)
  {
    return 0;
  }
  public void copyingCompleted(int failedStatus, String errMsg)
  {
    RecordlistModelEvent.showObserverDialog(failedStatus, errMsg, fCopyingDialogParent,
                                            fCopyingDialogTitle);
  }
  public int editingStarted(int[] mappedRows)
  {
    return 0;
  }
  public void editingCompleted(int failedStatus, String errMsg)
  {
    RecordlistModelEvent.showObserverDialog(failedStatus, errMsg, fEditingDialogParent,
                                            fEditingDialogTitle);
  }
  
}

package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A convenience class, similar to <code>RecordlistTable</code> but providing an
 * <code>MJComboBox</code> instead of a <code>MJTable</code>.
 * <code>RecordlistComboBox</code> offers the record-handling operations of a
 * <code>RecordlistTableModel</code> to classes requiring only an
 * <code>MJComboBox</code> to display their records, or for use as a "picker" of
 * some sort.  Nearly all of its methods delegate to that <code>RecordlistTableModel</code>.
 */
public class RecordlistComboBox extends MJComboBox 
                                implements IRecordContainer, IRecordlistMutator
{
  
  /** 
   * The internal model that most of the <code>RecordlistComboBox</code> methods delegate
   * to.
   */
  private RecordlistTableModel fRLTM = null;
  
  /** A means of attaching icons to this combo box's items (where applicable) */
  protected CustomIconListCellRenderer fCLCR = null;
  
  /** Whether or not icons should be drawn within this combo-box */ 
  private boolean fIconVisibility = true;
  
  /**
   * Construct a <code>RecordlistComboBox</code> associated with the given 
   * <code>IRecordlistModel</code>.
   * 
   * @param m The model for which to construct this combo box-centric front end.
   */
  public RecordlistComboBox(IRecordlistModel m) {this(new RecordlistTableModel(m));}
  
  /**
   * Basically the same as the <code>IRecordlistModel</code>-based constructor.
   * 
   * @param m The <code>RecordlistTableModel</code> for which to construct this combo box-centric
   *        front end.
   */
  public RecordlistComboBox(RecordlistTableModel m) {
    // The RecordlistTableModel serves directly as this combo box's data model.
    super(m);
    // The renderer and item listener are installed only when the model provides icons. Otherwise
    // fCLCR stays null, and setIconVisibility checks for that.
    if (m.isRecordIconProvider()) {
      // Field initializers have run by this point, so the renderer starts with icons visible.
      fCLCR = new CustomIconListCellRenderer(m,fIconVisibility);
      setRenderer(fCLCR);
      addItemListener(new IL());
    }
    fRLTM = m;
    // A fresh ObserverAdapter has every dialog disabled and uses the generic record names from
    // RecordlistResources.
    fRLTM.setPrivateDeletionObserver(new ObserverAdapter());
  }
  
  /**
   * Simply returns this object's <code>RecordlistTableModel</code>'s row count.
   */
  public int getRecordCount() {
    return fRLTM.getRowCount();
  }

  /**
   * Passes through to <code>fRLTM</code>.
   */
  public boolean isRecordCreator() {
    return fRLTM.isRecordCreator();
  }
  
  /**
   * This method simply passes the request to
   * create a new Record to <code>fRLTM</code>.
   */
  public void createRecord() {
    fRLTM.createRecord();
  }

  /**
   * This allows the installation of a caller-defined <code>
   * ICreationObserver</code>, which is passed on to <code>fRLTM</code>.
   */
  public void setCreationObserver(ICreationObserver ico) {
    // Nothing is stored here; each observer setter hands the observer straight to the table model.
    fRLTM.setCreationObserver(ico);
  }
  
  /**
   * This method is a mere pass-through to <code>fRLTM</code>.
   * 
   * @return <code>true</code> if <code>fRLTM</code> returns <code>true</code> for <code>
   * isRecordDeleter</code>; else <code>false</code>.
   */
  public boolean isRecordDeleter() {
    return fRLTM.isRecordDeleter();
  }
  
  /**
   * Passes through to <code>fRLTM</code>.
   */
  public boolean areRecordsDeletable(int[] mappedRIs) {
    return fRLTM.areRecordsDeletable(mappedRIs);
  }

  /**
   * Passes through to <code>fRLTM</code>.
   */
  public void deleteRecords(int[] mappedRIs) {
    fRLTM.deleteRecords(mappedRIs);
  }

  /**
   * This allows the installation of a caller-defined <code>
   * IDeletionObserver</code>, which is passed on to <code>fRLTM</code>.
   */
  public void setDeletionObserver(IDeletionObserver ido) {
    fRLTM.setDeletionObserver(ido);
  }
  
  /**
   * This method is a mere pass-through to <code>fRLTM</code>.  
   * 
   * @return <code>true</code> if <code>fRLTM</code> returns <code>true</code> for <code>
   * isRecordDuplicator</code>; else <code>false</code>.
   */
  public boolean isRecordDuplicator() {
    return fRLTM.isRecordDuplicator();
  }
  
  /**
   * Passes through to <code>fRLTM</code>.
   */
  public boolean areRecordsDuplicatable(int[] mappedRIs) {
    return fRLTM.areRecordsDuplicatable(mappedRIs);
  }

  /**
   * Passes through to <code>fRLTM</code>.
   */
  public void duplicateRecords(int[] mappedRIs) {
    fRLTM.duplicateRecords(mappedRIs);
  }

  /**
   * This allows the installation of a caller-defined <code>
   * IDuplicationObserver</code>, which is passed on to <code>fRLTM</code>.
   */
  public void setDuplicationObserver(IDuplicationObserver ido) {
    fRLTM.setDuplicationObserver(ido);
  }
  
  /**
   * This method is a mere pass-through to <code>fRLTM</code>.  
   * 
   * @return <code>true</code> if <code>fRLTM</code> returns <code>true</code> for <code>
   * isRecordOpener</code>; else <code>false</code>.
   */
  public boolean isRecordOpener() {
    return fRLTM.isRecordOpener();
  }
  
  /**
   * Passes through to <code>fRLTM</code>.
   */
  public boolean areRecordsOpenable(int[] mappedRIs) {
    return fRLTM.areRecordsOpenable(mappedRIs);
  }

  /**
   * Passes through to <code>fRLTM</code>.
   */
  public void openRecords(int[] mappedRIs) {
    fRLTM.openRecords(mappedRIs);
  }

  /**
   * This allows the installation of a caller-defined <code>
   * IOpeningObserver</code>, which is passed on to <code>fRLTM</code>.
   */
  public void setOpeningObserver(IOpeningObserver ioo) {
    fRLTM.setOpeningObserver(ioo);
  }
  
  /**
   * This method is a mere pass-through to <code>fRLTM</code>.  
   * 
   * @return <code>true</code> if <code>fRLTM</code> returns <code>true</code> for <code>
   * isRecordCopier</code>; else <code>false</code>.
   */
  public boolean isRecordCopier() {
    return fRLTM.isRecordCopier();
  }
  
  /**
   * Passes through to <code>fRLTM</code>.
   */
  public boolean areRecordsCopyable(int[] mappedRIs) {
    return fRLTM.areRecordsCopyable(mappedRIs);
  }

  /**
   * Passes through to <code>fRLTM</code>.
   */
  public void copyRecords(int[] mappedRIs) {
    fRLTM.copyRecords(mappedRIs);
  }

  /**
   * This allows the installation of a caller-defined <code>
   * ICopyingObserver</code>, which is passed on to <code>fRLTM</code>.
   */
  public void setCopyingObserver(ICopyingObserver cao) {
    fRLTM.setCopyingObserver(cao);
  }
  
  /**
   * Simply sets the filter of this object's <code>RecordlistTableModel</code>.
   * Such an <code>IRecordFilter</code> can be created manually or with the class
   * <code>RecordFilterFactory</code>.
   * @see com.mathworks.widgets.recordlist.RecordFilterFactory
   * @see com.mathworks.widgets.recordlist.IRecordFilter
   */
  public void setFilter(IRecordFilter filter, int ifi) {
    // ifi is passed on unchanged, and the combo box keeps no filter of its own.
    fRLTM.setFilter(filter,ifi);
  }
  
  /**
   * This simply passes the request through to this object's <code>
   * RecordlistTableModel</code>.
   */
  public IRecordFilter getFilter(int ifi) {
    return fRLTM.getFilter(ifi);
  }
  
  /**
   * Sets whether or not this <code>RecordlistComboBox</code> displays its items' representational
   * icons.  The default for this value is <code>true</code>, but setting to <code>true</code> has
   * no effect unless this object itself was constructed with a <code>RecordlistTableModel</code>
   * whose <code>isRecordIconProvider</code> method returns <code>true</code>.
   * @see com.mathworks.widgets.recordlist.RecordlistTableModel#isRecordIconProvider
   * @param showIcons sets whether or not this combo-box displays its items' representational icons
   * @see com.mathworks.mwswing.MJComboBox#setRenderer
   */
  public void setIconVisibility(boolean showIcons) {
    // The flag is kept even without an icon renderer, so getIconVisibility reports the last
    // setting even when no icons can be drawn.
    fIconVisibility = showIcons;
    if (fCLCR!=null) fCLCR.setIconVisibility(fIconVisibility);
  }
  
  /**
   * Tells whether or not icons are currently supposed to be drawn in this combo box iff rltm
   * supports icons.
   */
  public boolean getIconVisibility() {
    return fIconVisibility;
  }
  
  /******************************** inner classes ********************************/
  
  
  /**
   * This <code>ItemListener</code> is attached to this <code>
   * RecordlistComboBox</code> iff its <code>RecordlistTableModel</code> supports
   * representational <code>Icon</code>s.  It tells the owning <code>
   * RecordlistComboBox</code>'s <code>CustomIconListCellRenderer</code> the index
   * of each newly selected item.
   */
  class IL implements ItemListener
  {
    /**
     * Passes the selected index to the renderer when an item becomes selected.
     * @param ie the item event
     */
    public void itemStateChanged(ItemEvent ie) {
      // Deselection events are ignored; only the newly selected index is passed on.
      if (ie.getStateChange()==ItemEvent.SELECTED) {
        // fCLCR is non-null here, because this listener is only added in the constructor branch
        // that creates it.
        fCLCR.setLastSelectedIndex(getSelectedIndex());
      }
    }
  }
}

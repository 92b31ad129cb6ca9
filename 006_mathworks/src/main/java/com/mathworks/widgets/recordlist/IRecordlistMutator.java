package com.mathworks.widgets.recordlist;

/**
 * A view or view model that passes creation, deletion, duplication, opening, copying and
 * filtering of records on to its model.
 */
public interface IRecordlistMutator
{
    public boolean isRecordCreator();

    public void createRecord();

    public void setCreationObserver(ICreationObserver o);

    public boolean isRecordDeleter();

    public boolean areRecordsDeletable(int[] records);

    public void deleteRecords(int[] records);

    public void setDeletionObserver(IDeletionObserver o);

    public boolean isRecordDuplicator();

    public boolean areRecordsDuplicatable(int[] records);

    public void duplicateRecords(int[] records);

    public void setDuplicationObserver(IDuplicationObserver o);

    public boolean isRecordOpener();

    public boolean areRecordsOpenable(int[] records);

    public void openRecords(int[] records);

    public void setOpeningObserver(IOpeningObserver o);

    public boolean isRecordCopier();

    public boolean areRecordsCopyable(int[] records);

    public void copyRecords(int[] records);

    public void setCopyingObserver(ICopyingObserver o);

    public void setFilter(IRecordFilter filter, int field);

    public IRecordFilter getFilter(int field);
}

package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.WidgetUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Abstract implementation of the BackingStore interface that is backed by a file. This class
 * handles the issues to do with persisting to a file, such as detecting changes made to the
 * file on disk and handling saving to files that are now read-only. It also allows for
 * customization of the default file name used in case of a "Save As", and supports interception
 * of "save" and "save as" calls to allow for additional "negotiation" with a user if necessary.
 * Implementations just need to indicate how save and load should be performed for their format.
 */
public abstract class AbstractFileBackingStore<T> extends
        AbstractBackingStore<T>
{
    /**
     * Null until a file is set. A null file means the persistence location is not set.
     */
    private File fFile;
    /**
     * Null until doSetFile first runs. After that it holds a FileStorageLocation or a new
     * FutureFileStorageLocation.
     */
    private StorageLocation fStorageLocation;
    /**
     * Hash taken at the last sync(). It is null when there is no file or hashing failed, and then
     * any on-disk file that hashes successfully counts as changed.
     */
    private String fLastFileHash;
    private DefaultFileNameProvider fDefaultFileNameProvider = new EmptyDefaultFileNameProvider();
    protected SaveInterceptor fSaveInterceptor = new AlwaysSaveInterceptor();
    private FileChooserSetupDelegate fFileChooserSetupDelegate = new EmptyFileChooserSetupDelegate();
    private DialogProvider fDialogProvider = new DefaultDialogProvider();
    
    public final static String SAVE_DIALOG_TITLE = WidgetUtils.lookup("backingStore.Save");
    public final static String SAVE_AS_DIALOG_TITLE = WidgetUtils.lookup("backingStore.SaveAs");
    public final static String BACKUP_DIALOG_TITLE = WidgetUtils.lookup("backingStore.Backup");
    
    /**
     * The result of an attempt to save the current data set to a file
     */
    private enum SaveResult
    {
        SAVED_TO_EXISTING_LOCATION,
        SAVED_TO_NEW_LOCATION,
        CANCELED,
        SELECT_AGAIN;
    }

    /**
     * Extends {@link AbstractBackingStore.UserInteractionModel} to add in information useful when
     * displaying dialogs (e.g. a parent component)
     */
    protected interface DialogInfoUserInteractionModel extends UserInteractionModel
    {
        String getTitleForDialog();
       
        Component getComponentForDialog();
    }

    public static interface SaveInterceptor
    {
        /**
         * Should return whether this save should happen
         * 
         * @param file
         * @return
         */
        boolean saveAboutToHappen(File file, UserInteractionModel interactionModel);

        /**
         * Should return whether this save as should happen
         * 
         * @param oldFile
         * @param newFile
         * @return
         */
        boolean saveAsAboutToHappen(File oldFile, File newFile, UserInteractionModel interactionModel);

        /**
         * Should return a File object that indicates the File to write the data to. This provides
         * the opportunity for the user to modify the selected file or the filter selected in the
         * File Chooser before they are used to actually save the data to a file
         * 
         * @param aSelectedFile
         * @param aSelectedFilterDescription
         * @return
         */
        File possiblyModifyFileToSaveAsTo(File aSelectedFile, String aSelectedFilterDescription);
    }

    public static interface DefaultFileNameProvider
    {
        /**
         * Should give the default file name to use in a save as operation (without path
         * information)
         * 
         * @return
         */
        String getDefaultFileName();
    }
    
    public static interface FileChooserSetupDelegate
    {
        /**
         * Performs any necessary set up on the file chooser before it is displayed. The current
         * directory and selected file have already been set, but can be changed
         * 
         * @param theFileChooser
         */
        public void setupFileChooser(MJFileChooserPerPlatform theFileChooser);
    }

    /**
     * Returns whether the last load/save of the file is different than the file that is currently
     * on the disk
     * 
     * @return
     */
    private boolean isLastLoadedFileContentDifferentThanOnDiskFileContent()
    {
        assert isPersistenceLocationSet() : "This method cannot be called before load has "
                + "been called on the backing store.";

        // Any exception while hashing the current file counts as "unchanged" (false).
        try {
            String currentHash = FileUtils.generateFileHash(getFile());
            return !currentHash.equals(fLastFileHash);
        } catch (Exception ignored) {
            // Ignore
        }
        
        return false;
    }

    /**
     * Saves the given data to the file. Returns whether or not the save occurred and to which kind
     * of location. A return value of "SELECT_AGAIN" indicates that the caller should prompt for
     * another file (a "Save As" should be performed).
     * 
     * @param data
     * @param fileToSaveTo
     * @return
     * @throws Exception
     */
    private SaveResult saveToFile(final T data, File fileToSaveTo, 
            boolean shouldUpdateBackingFile, DialogInfoUserInteractionModel interactionModel)
            throws Exception
    {
        // A null file means the chooser was canceled or could not be shown.
        if (fileToSaveTo == null)
        {
            // No File has been selected to write to. Nothing to do
            return SaveResult.CANCELED;
        }
        
        // This is treated as a "Save As" when there is no backing file, the target is another
        // file, or the backing file no longer exists. A deleted backing file therefore goes
        // through saveAsAboutToHappen again.
        boolean isSaveToDifferentLocationThanBackingFile = 
                (fFile == null) ? true : (!FileUtils.areFilesTheSame(fileToSaveTo, fFile) || !fFile.exists());
        
        // If the new file is different than the backing file, then a "Save As" is happening.
        // Don't do anything unless the client supports the "Save As" operation for this saveInterceptor
        if ( isSaveToDifferentLocationThanBackingFile && 
                !fSaveInterceptor.saveAsAboutToHappen(fFile, fileToSaveTo, interactionModel))
        {
            return SaveResult.CANCELED;
        }

        // If the file is read only and dialogs are allowed, let the user choose to overwrite it,
        // select another file or cancel.
        if (isReadOnly(fileToSaveTo) && interactionModel.areDialogsAllowed())
        {
            final Dialogs.Option response = fDialogProvider.showOverwriteSaveAsCancel(interactionModel.getComponentForDialog(), fileToSaveTo,
                    interactionModel.getTitleForDialog());

            if (Dialogs.Option.OVERWRITE == response)
            {
                FileUtils.makeFileWriteableStrict(fileToSaveTo);
            }
            else
            {
                // This is the only place SELECT_AGAIN is produced, so it arises only when dialogs
                // are allowed.
                return (Dialogs.Option.SAVE_AS == response) ? SaveResult.SELECT_AGAIN : SaveResult.CANCELED;
            }
        }
        
        // Write the data to the file
        if (writeToFile(data, fileToSaveTo, shouldUpdateBackingFile, interactionModel))
        {
            if (shouldUpdateBackingFile && isSaveToDifferentLocationThanBackingFile)
            {
                // The interceptor gave us the OK to proceed with the save to a different than
                // the backing file. So switch to point at the input file so that the file
                // saved to becomes the backing file.
                if (!SwingUtilities.isEventDispatchThread()) {
                    try {
                        SwingUtilities.invokeAndWait(() -> setFile(fileToSaveTo));
                    } catch (InterruptedException | InvocationTargetException ex) {
                        Log.logException(ex);
                    }
                } else {
                    setFile(fileToSaveTo);
                }
            }
            
            // This must follow setFile, because sync hashes fFile; the stored hash is then of the
            // new backing file. A backup to some other file skips this and keeps the backing
            // file's hash.
            if (shouldUpdateBackingFile || !isSaveToDifferentLocationThanBackingFile)
            {
                // Save the Hash to check if the contents have changed by an external application
                // or another instance.
                // This could be if the internal file was written to OR the backing file was
                // written to
                sync();
            }
            
            // A backup written over the backing file also reports SAVED_TO_EXISTING_LOCATION.
            return (!isSaveToDifferentLocationThanBackingFile) ? SaveResult.SAVED_TO_EXISTING_LOCATION
                    : SaveResult.SAVED_TO_NEW_LOCATION;
        }
        
        // The write itself may decline to save the data.
        return SaveResult.CANCELED;
    }

    /**
     * Handles the task of writing to a file
     * 
     * @param data
     * @param fileToSaveTo
     * @param shouldUpdateBackingFile
     * @return
     */
    protected abstract boolean writeToFile(T data, File fileToSaveTo,
            boolean shouldUpdateBackingFile, DialogInfoUserInteractionModel interactionModel)
            throws IOException;

    /**
     * Returns whether or not a given file is read-only
     * 
     * @param file
     * @return
     */
    private static boolean isReadOnly(File file)
    {
        // A file that does not exist yet counts as writable.
        return file.exists() && !file.canWrite();
    }
    
    @Override
    public StorageLocation getStorageLocation()
    {
        return fStorageLocation;
    }

    @Override
    public boolean isPersistenceLocationSet()
    {
        return getFile() != null;
    }

    @Override
    public boolean isReadOnly()
    {
        checkPersistenceLocationSet();

        return AbstractFileBackingStore.isReadOnly(getFile());
    }

    public boolean isOutOfSync()
    {
        checkPersistenceLocationSet();

        // An empty file on disk never counts as out of sync, whatever hash is stored.
        return (getFile().length() > 0) && isLastLoadedFileContentDifferentThanOnDiskFileContent();
    }
    
    /**
     * Call this after loading or writing the backing file so isOutOfSync compares against that
     * content. If hashing fails, the hash is cleared rather than an exception thrown.
     */
    public void sync()
    {
        try {
            fLastFileHash = (fFile == null) ? null : FileUtils.generateFileHash(fFile);
        } catch (Exception exception) {
            fLastFileHash = null;
        }
    }
    
    // Implementation of abstract class methods
    
    @Override
    protected boolean doNegotiateSave(T data, Component parentComponent) throws Exception
    {
        // With no file yet, Save falls back to Save As and its file chooser.
        return (!isPersistenceLocationSet()) ? doNegotiateSaveAs(data, parentComponent) :
                doSaveToFileAndUpdateBackingStore(data, getFile(), 
                        new DialogInteractionModel(parentComponent, SAVE_DIALOG_TITLE));
    }
    
    @Override
    public boolean doSave(T data) throws Exception
    {
        // Throws IllegalStateException when no file is set. ExceptionInteractionModel means no
        // prompts, and errors reported through it become RuntimeException.
        checkPersistenceLocationSet();
        return doSaveToFileAndUpdateBackingStore(data, getFile(), new ExceptionInteractionModel());
    }
    
    @Override
    protected boolean doNegotiateSaveAs(T data, Component parentComponent) throws Exception
    {
        // selectFile shows Swing dialogs, so it runs on the event dispatch thread. If that
        // hand-off is interrupted or fails, the reference stays null and the save ends as
        // canceled.
        final AtomicReference<File> fileRef = new AtomicReference<File>();
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(
                    () -> fileRef.set(fDialogProvider.selectFile(parentComponent, SAVE_AS_DIALOG_TITLE))
                );
            } catch (InterruptedException | InvocationTargetException ex) {
                Log.logException(ex);
            }
        } else {
            fileRef.set(fDialogProvider.selectFile(parentComponent, SAVE_AS_DIALOG_TITLE));
        }
        
        return doSaveToFileAndUpdateBackingStore(data, fileRef.get(), 
                new DialogInteractionModel(parentComponent, SAVE_AS_DIALOG_TITLE));
    }

    /**
     * Saves data to a given file without prompting the user.
     * 
     * @param data
     * @param file
     * @throws Exception
     */
    public void doSaveAs(final T data, final File file) throws Exception
    {
        // Calls notifyListenersIfSaved itself because this path skips the final save wrappers in
        // AbstractBackingStore.
        notifyListenersIfSaved(doSaveToFileAndUpdateBackingStore(data, file, 
                new ExceptionInteractionModel()));
    }
    
    private boolean doSaveToFileAndUpdateBackingStore(T data, File fileToSaveTo, 
            DialogInfoUserInteractionModel interactionModel) throws Exception
    {
        final SaveResult saveResult = saveToFile(data, fileToSaveTo, true, 
                interactionModel);
        
        // Choosing Save As at the read-only prompt reopens the chooser. This repeats until the
        // user saves or cancels.
        if (saveResult == SaveResult.SELECT_AGAIN)
        {
            assert interactionModel.areDialogsAllowed() : 
                "Should not have received result of 'Select File Again' if dialogs are not allowed";
            
            return doNegotiateSaveAs(data, interactionModel.getComponentForDialog());
        }
        
        return saveResult != SaveResult.CANCELED;
    }
    
    @Override
    protected BackupResult doNegotiateBackup(T data, Component parentComponent) throws Exception
    {
        final AtomicReference<File> fileRef = new AtomicReference<File>();
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(
                    () -> fileRef.set(fDialogProvider.selectFile(parentComponent, BACKUP_DIALOG_TITLE))
                );
            } catch (InterruptedException | InvocationTargetException ex) {
                Log.logException(ex);
            }
        } else {
            fileRef.set(fDialogProvider.selectFile(parentComponent, BACKUP_DIALOG_TITLE));
        }
        // Passing false leaves the backing file unchanged, and its hash too unless the backup
        // overwrote it.
        final SaveResult saveResult = saveToFile(data, fileRef.get(), false, 
                new DialogInteractionModel(parentComponent, BACKUP_DIALOG_TITLE));
        
        switch (saveResult)
        {
            case SELECT_AGAIN :
                // Repeats the chooser until the user saves or cancels.
                return (doNegotiateBackup(data, parentComponent));
                
            case SAVED_TO_EXISTING_LOCATION :
                return BackupResult.SAVED_TO_EXISTING_LOCATION;
                
            case SAVED_TO_NEW_LOCATION :
                return BackupResult.SAVED_TO_NEW_LOCATION;
                
            case CANCELED :
            default :
                return BackupResult.CANCELED;
        }
    }
    
    // Utility methods
    
    /**
     * @return the file that this data is persisted to/restored from
     */
    public File getFile()
    {
        return fFile;
    }

    /**
     * Sets the persistence location.
     * 
     * @param fileToSetAsBackingFile
     */
    public void setFile(File fileToSetAsBackingFile)
    {
        // doSetFile runs before the event, so listeners see the new getFile and
        // getStorageLocation. Absolute paths are compared, so setting the same file again fires
        // nothing.
        File oldFile = fFile;
        
        doSetFile(fileToSetAsBackingFile);
        
        firePropertyChange(BACKING_DATA,
                (oldFile == null) ? BACKING_DATA_EMPTY_VALUE : oldFile.getAbsolutePath(),
                (fFile == null) ? BACKING_DATA_EMPTY_VALUE : fFile.getAbsolutePath());
    }
    
    /**
     * Each null file gets a new FutureFileStorageLocation, which matches only itself.
     */
    protected void doSetFile(File fileToSetAsBackingFile)
    {
        fFile = fileToSetAsBackingFile;
        fStorageLocation = (fFile == null)
                ? new FutureFileStorageLocation()
                : new FileStorageLocation(fFile);
    }

    private static class EmptyDefaultFileNameProvider implements DefaultFileNameProvider
    {
        @Override
        public String getDefaultFileName()
        {
            return "";
        }
    }

    public void setDefaultFileNameProvider(DefaultFileNameProvider defaultFileNameProvider)
    {
        // A null provider is rejected with IllegalArgumentException, so the field always holds a
        // usable object. The same holds for the setters below.
        if (defaultFileNameProvider == null)
        {
            throw new IllegalArgumentException("DefaultFileNameProvider cannot be null.");
        }

        fDefaultFileNameProvider = defaultFileNameProvider;
    }

    private static class AlwaysSaveInterceptor implements SaveInterceptor
    {
        @Override
        public boolean saveAboutToHappen(File file, UserInteractionModel interactionModel)
        {
            return true;
        }

        @Override
        public boolean saveAsAboutToHappen(File oldFile, File newFile, UserInteractionModel interactionModel)
        {
            return true;
        }

        @Override
        public File possiblyModifyFileToSaveAsTo(File aSelectedFile, String aSelectedFilterDescription)
        {
            return aSelectedFile;
        }
    }

    public void setSaveInterceptor(SaveInterceptor saveInterceptor)
    {
        if (saveInterceptor == null)
        {
            throw new IllegalArgumentException("SaveInterceptor cannot be null.");
        }

        fSaveInterceptor = saveInterceptor;
    }

    private static class EmptyFileChooserSetupDelegate implements
            FileChooserSetupDelegate
    {
        @Override
        public void setupFileChooser(MJFileChooserPerPlatform theFileChooser)
        {
            // Do nothing
        }
    }

    public void setFileChooserSetupDelegate(FileChooserSetupDelegate fileChooserSetupDelegate)
    {
        if (fileChooserSetupDelegate == null)
        {
            throw new IllegalArgumentException("FileChooserSetupDelegate cannot be null.");
        }

        fFileChooserSetupDelegate = fileChooserSetupDelegate;
    }

    /**
     * Gets the default directory to use for the "Save As" dialog, based on the directory seed
     * provided by {@link FactoryUtils}.
     * 
     * @return
     */
    public static File getApplicationDefaultDirectory()
    {
        final String defaultSeed = FactoryUtils.getDirectorySeed();

        assert defaultSeed != null : "Default save directory cannot be null.";

        final File directorySeed = new File(defaultSeed);
        // A seed that is not a directory is only logged; it is still returned.
        if (!directorySeed.isDirectory()) {
            Log.log("Warning: \"" + directorySeed.getAbsolutePath() + "\" is not a directory.");
        }
        return directorySeed;
    }
    
    private String getLastFileHash()
    {
        return fLastFileHash;
    }
    
    public void setDialogProvider(final DialogProvider dialogProvider)
    {
        fDialogProvider = dialogProvider;
    }
    
    private static class DialogInteractionModel implements DialogInfoUserInteractionModel
    {
        private Component fParentComponent;
        private String fTitle;
        
        DialogInteractionModel(Component parentComponent, String title)
        {
            // These run only with assertions enabled; otherwise null values are stored as given.
            assert parentComponent != null;
            assert title != null;
            
            fParentComponent = parentComponent;
            fTitle = title;
        }

        @Override
        public boolean areDialogsAllowed()
        {
            return true;
        }
        
        @Override
        public void communicateError(String errorMsg, String title)
        {
            MJOptionPane.showMessageDialog(getComponentForDialog(), errorMsg, title,
                    JOptionPane.ERROR_MESSAGE);
        }

        @Override
        public Component getComponentForDialog()
        {
            return fParentComponent;
        }

        @Override
        public String getTitleForDialog()
        {
            return fTitle;
        }
    }

    private static class ExceptionInteractionModel implements DialogInfoUserInteractionModel
    {

        @Override
        public boolean areDialogsAllowed()
        { 
            return false;
        }

        /**
         * For callers without a UI, error reports become exceptions.
         */
        @Override
        public void communicateError(String errorMsg, String title)
        {
            // If dialogs are not allowed, then throw the error as an exception instead
            throw new RuntimeException(errorMsg);
        }

        @Override
        public Component getComponentForDialog()
        {
            throw new UnsupportedOperationException(
                    "Method not supported for ExceptionInteractionModel");
        }
        
        @Override
        public String getTitleForDialog()
        {
            throw new UnsupportedOperationException(
                    "Method not supported for ExceptionInteractionModel");
        }
    }

    private class DefaultDialogProvider implements DialogProvider
    {
        @Override
        public File selectFile(final Component parent, final String title)
        {
            final MJFileChooserPerPlatform saveFileChooser = new MJFileChooserPerPlatform();

            saveFileChooser.setCurrentDirectory(isPersistenceLocationSet() ? getFile()
                    : AbstractFileBackingStore.getApplicationDefaultDirectory());

            saveFileChooser.setSelectedFile(isPersistenceLocationSet() ? getFile() : new File(fDefaultFileNameProvider
                    .getDefaultFileName()));

            // The delegate runs after the directory and selection are set but before the title, so
            // any title it sets is overwritten.
            fFileChooserSetupDelegate.setupFileChooser(saveFileChooser);

            // Custom title
            saveFileChooser.setDialogTitle(title);

            // Display the dialog and get response
            saveFileChooser.showSaveDialog(parent);

            // Make sure that the user didn't hit cancel
            if (saveFileChooser.getState() == JFileChooser.APPROVE_OPTION)
            {
                return fSaveInterceptor.possiblyModifyFileToSaveAsTo(saveFileChooser.getSelectedFile(),
                        saveFileChooser.getFileFilter().getDescription());
            }
            
            return null;
        }

        @Override
        public Dialogs.Option showOverwriteSaveAsCancel(Component parent, File file, String title)
        {
            return Dialogs.showOverwriteSaveAsCancel(parent, file.getName(), title);
        }
    }
}

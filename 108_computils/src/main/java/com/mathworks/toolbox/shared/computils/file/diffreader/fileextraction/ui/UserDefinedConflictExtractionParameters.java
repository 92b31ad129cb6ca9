package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ConflictExtractionParameters;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides a specification of how to populate the parameters required for conflict extraction. These parameters include
 * the mine, theirs and base files.
 */
public class UserDefinedConflictExtractionParameters implements ConflictExtractionParameters
{
    private static final String MINE_POSTFIX = "mine";
    private static final String THEIRS_POSTFIX = "theirs";

    private final File fConflictedFile;
    private volatile File fMineFile;
    private volatile File fTheirsFile;

    private volatile boolean fMineFixed;
    private volatile boolean fTheirsFixed;

    /**
     * Copy-on-write iteration works on a snapshot, so a listener may be added during a broadcast
     * without a ConcurrentModificationException.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<>();

    /**
     * Listener interface to changes in this dialog model.
     */
    public interface Listener
    {
        /**
         * This method is invoked when the mine or theirs file of the model has changed.
         */
        void configChange();
    }

    public UserDefinedConflictExtractionParameters(final File conflictedFile)
    {
        fConflictedFile = conflictedFile;

        // The defaults come from the conflicted file's name plus a "mine" or "theirs" postfix.
        // Nothing is broadcast here, because no listener can be registered yet.
        fMineFile = getDefaultMineFile();
        fTheirsFile = getDefaultTheirsFile();
    }

    private File getDefaultMineFile()
    {
        return FileUtil.addPostfixToFileName(MINE_POSTFIX, fConflictedFile);
    }

    private File getDefaultTheirsFile()
    {
        return FileUtil.addPostfixToFileName(THEIRS_POSTFIX, fConflictedFile);
    }

    /**
     * Sets a mine file.
     * @param mineFile the mine file
     */
    public void setMineFile(final File mineFile)
    {
        fMineFile = mineFile;
        broadcastConfigChange();
    }

    /**
     * Sets a theirs file.
     * @param theirsFile the their file
     */
    public void setTheirsFile(File theirsFile)
    {
        fTheirsFile = theirsFile;
        broadcastConfigChange();
    }

    /**
     * Adds a listener of the config change event.
     * @param listener the listener
     * @see Listener
     */
    public void add(final Listener listener)
    {
        fListeners.add(listener);
    }

    /**
     * Broadcast the config change event to the listeners.
     */
    public void broadcastConfigChange()
    {
        // Listeners run on the caller's thread. One added during this loop is not notified until
        // the next broadcast.
        for (Listener listener : fListeners)
        {
            listener.configChange();
        }
    }

    /**
     * Gets the conflicted file
     * @return the conflict file
     */
    @Override
    public File getConflictedFile()
    {
        return fConflictedFile;
    }

    /**
     * Return the "mine" version file.
     * @return the mine file
     */
    @Override
    public File getMineFile()
    {
        return fMineFile;
    }

    /**
     * No "original" file is extracted here.
     * @return always null
     */
    @Override
    public File getBaseFile()
    {
        return null;
    }

    /**
     * Returns whether the mine file option is fixed.
     * @return true if the mine file option is fixed, false otherwise
     */
    public boolean isMineFileFixed()
    {
        return fMineFixed;
    }

    /**
     * Returns whether the theirs file option is fixed.
     * @return true if the theirs file option is fixed, false otherwise.
     */
    public boolean isTheirsFileFixed()
    {
        return fTheirsFixed;
    }

    /**
     * Returns the "theirs" file.
     * @return the theirs file
     */
    @Override
    public File getTheirsFile()
    {
        return fTheirsFile;
    }

    /**
     * Sets the mine option to the conflicted file.
     */
    public void setToExtractMineOverConflicted()
    {
        // The flags are set before setMineFile broadcasts, so listeners that read isMineFileFixed
        // see the new mode.
        fMineFixed = true;
        fTheirsFixed = false;
        setMineFile(fConflictedFile);
        // At most one of mine and theirs should point at the conflicted file. If theirs did, it
        // goes back to its default, which causes a second broadcast.
        if (fTheirsFile.equals(fConflictedFile))
        {
            setTheirsFile(getDefaultTheirsFile()); // Clear previous settings
        }
    }

    /**
     * Sets the theirs option to the conflicted file.
     */
    public void setToExtractTheirsOverConflicted()
    {
        fMineFixed = false;
        fTheirsFixed = true;
        // Theirs now targets the conflicted file, so mine must not keep pointing at it as well.
        setTheirsFile(fConflictedFile);
        if (fMineFile.equals(fConflictedFile))
        {
            setMineFile(getDefaultMineFile()); // Clear previous settings
        }
    }

    /**
     * Resets the mine and theirs options so that neither of them overwrites the conflicted file.
     */
    public void setToExtractPreservingConflicted()
    {
        fMineFixed = false;
        fTheirsFixed = false;
        // Each side is reset only when it points at the conflicted file. Any other file the user
        // chose is kept.
        if (fMineFile.equals(fConflictedFile))
        {
            setMineFile(getDefaultMineFile()); // Clear previous settings
        }
        if (fTheirsFile.equals(fConflictedFile))
        {
            setTheirsFile(getDefaultTheirsFile()); // Clear previous settings
        }
    }
}

/*
 * Holds where the mine and theirs sides of a conflicted file go, each starting at the conflicted
 * file's name with a "mine" or "theirs" postfix added by FileUtil. The three setToExtract methods
 * choose which side, if either, writes over the conflicted file and flag that side as fixed. If
 * the other side still pointed at the conflicted file, they move it back to its default. Each file
 * setter notifies all registered listeners synchronously, and the base file is always null.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ConflictExtractionParameters;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserDefinedConflictExtractionParameters implements ConflictExtractionParameters {
    private static final String MINE_POSTFIX = "mine";
    private static final String THEIRS_POSTFIX = "theirs";

    private final File fConflictedFile;

    private volatile boolean fMineFixed;
    private volatile File fMineFile;
    private volatile boolean fTheirsFixed;
    private volatile File fTheirsFile;

    /**
     * A copy-on-write list, so a listener can be added from another thread during a broadcast
     * without a ConcurrentModificationException.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    private File getDefaultMineFile() {
        return FileUtil.addPostfixToFileName(MINE_POSTFIX, fConflictedFile);
    }

    private File getDefaultTheirsFile() {
        return FileUtil.addPostfixToFileName(THEIRS_POSTFIX, fConflictedFile);
    }

    public void setMineFile(final File mineFile) {
        fMineFile = mineFile;
        broadcastConfigChange();
    }

    public void setTheirsFile(final File theirsFile) {
        fTheirsFile = theirsFile;
        broadcastConfigChange();
    }

    public interface Listener {
        void configChange();
    }
    
    public void add(final Listener listener) {
        fListeners.add(listener);
    }

    public void broadcastConfigChange() {
        for (final Listener listener : fListeners) {
            listener.configChange();
        }
    }

    /**
     * fConflictedFile must be assigned before the default getters run, since both derive from it;
     * both fixed flags start false.
     */
    public UserDefinedConflictExtractionParameters(final File conflictedFile) {
        fConflictedFile = conflictedFile;
        fMineFile = getDefaultMineFile();
        fTheirsFile = getDefaultTheirsFile();
    }

    public File getConflictedFile() {
        return fConflictedFile;
    }

    public File getMineFile() {
        return fMineFile;
    }

    public File getBaseFile() {
        return null;
    }

    public boolean isMineFileFixed() {
        return fMineFixed;
    }

    public boolean isTheirsFileFixed() {
        return fTheirsFixed;
    }

    public File getTheirsFile() {
        return fTheirsFile;
    }

    /**
     * The flags are set before setMineFile so the listeners it notifies already see the new fixed
     * state; one mode switch can broadcast twice, once per file changed.
     */
    public void setToExtractMineOverConflicted() {
        fMineFixed = true;
        fTheirsFixed = false;
        setMineFile(fConflictedFile);
        if (fTheirsFile.equals(fConflictedFile)) setTheirsFile(getDefaultTheirsFile());
    }

    public void setToExtractTheirsOverConflicted() {
        fMineFixed = false;
        fTheirsFixed = true;
        setTheirsFile(fConflictedFile);
        if (fMineFile.equals(fConflictedFile)) setMineFile(getDefaultMineFile());
    }

    public void setToExtractPreservingConflicted() {
        fMineFixed = false;
        fTheirsFixed = false;
        if (fMineFile.equals(fConflictedFile)) setMineFile(getDefaultMineFile());
        if (fTheirsFile.equals(fConflictedFile)) setTheirsFile(getDefaultTheirsFile());    
    }
}

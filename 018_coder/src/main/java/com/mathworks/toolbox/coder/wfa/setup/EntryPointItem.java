/*
 * Holds one entry-point file and derives a function name from it, announcing every file change to
 * registered listeners as a "file" property change.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.coder.model.CoderFileSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import org.jetbrains.annotations.Nullable;

public class EntryPointItem {
    private File fFile;
    private String fFunctionName;
    /**
     * Events follow the standard PropertyChangeSupport rule, so none is fired when the old and new
     * files are equal and non-null.
     */
    private final PropertyChangeSupport fChangeListener = new PropertyChangeSupport(this);

    public EntryPointItem() {
        this(null);
    }

    public EntryPointItem(@Nullable File file) {
        // No listener can be registered yet, so the event fired here reaches no one.
        setFile(file);
    }

    public File getFile() {
        return fFile;
    }

    public void setFile(@Nullable File file) {
        File oldValue = fFile;
        fFile = file;
        // The function name is derived only for a non-null MATLAB source file; any other file
        // leaves it null.
        if(file != null && CoderFileSupport.isMatlabSourceFile(file)) {
            fFunctionName = new FileLocation(file).getNameBeforeDot();
        } else {
            fFunctionName = null;
        }
        fChangeListener.firePropertyChange("file", oldValue, fFile);
    }

    public String getFunctionName() {
        return fFunctionName;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fChangeListener.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fChangeListener.removePropertyChangeListener(listener);
    }
}

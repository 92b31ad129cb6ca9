package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.FileLocation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's current folder and search path as the file views see them; listeners hear
 * "currentFolder" and "path" when the engine changes them.
 */
public final class MatlabPathModel {
    public static final String CURRENT_FOLDER = "currentFolder";
    public static final String PATH = "path";

    private static MatlabPathModel sInstance;

    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

    private MatlabPathModel() {
        MatlabPath.addActionListener(event -> {
            if (MatlabPath.CWD_EVENT.equals(event.getActionCommand())) {
                fSupport.firePropertyChange(CURRENT_FOLDER, null, getCurrentFolder());
            } else if (MatlabPath.PATH_EVENT.equals(event.getActionCommand())) {
                fSupport.firePropertyChange(PATH, null, getPath());
            }
        });
    }

    public static synchronized MatlabPathModel getInstance() {
        if (sInstance == null) {
            sInstance = new MatlabPathModel();
        }
        return sInstance;
    }

    /** The engine's current folder; the program's working folder before the engine tells one. */
    public FileLocation getCurrentFolder() {
        String cwd = MatlabPath.getCWD();
        return new FileLocation(cwd == null || cwd.isEmpty() ? System.getProperty("user.dir") : cwd);
    }

    public List<FileLocation> getPath() {
        List<FileLocation> path = new ArrayList<FileLocation>();
        String[] entries = MatlabPath.getPath();
        if (entries != null) {
            for (String entry : entries) {
                path.add(new FileLocation(entry));
            }
        }
        return path;
    }

    /** Whether the folder is the current folder or on the search path. */
    public boolean isOnPath(FileLocation folder) {
        return folder.equals(getCurrentFolder()) || getPath().contains(folder);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fSupport.removePropertyChangeListener(listener);
    }
}

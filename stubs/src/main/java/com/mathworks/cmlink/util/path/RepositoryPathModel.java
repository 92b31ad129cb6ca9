package com.mathworks.cmlink.util.path;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the host's source-control link library (not in any part): the repository path being edited, with its listeners. */
public class RepositoryPathModel {

    private final List<PathChangeListener> fListeners = new CopyOnWriteArrayList<>();
    private String fPath = "";

    public void addListener(PathChangeListener listener) {
        fListeners.add(listener);
    }

    public String getPath() {
        return fPath;
    }

    public void setPath(String path) {
        String newPath = path == null ? "" : path;
        if (newPath.equals(fPath)) {
            return;
        }
        fPath = newPath;
        for (PathChangeListener listener : fListeners) {
            listener.pathChanged(newPath, newPath);
        }
    }
}

package com.mathworks.deployment.model;

import com.mathworks.deployment.filesetui.UIFileset;
import com.mathworks.deployment.filesetui.UIFilesetChangeListener;
import com.mathworks.project.impl.model.FileSetDefinition;
import com.mathworks.project.impl.model.FileSetInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/* Stand-in for the host's deployment framework (not in any part): a project's file set as a tool edits it. The
 * user's files go into the project's set, the validator checks them there and the refused ones come out again;
 * each change reaches the listeners. */
public class DefaultUIFileset implements UIFileset, FilesetValidator.InvalidFilesListener {
    private final FileSetInstance fInstance;
    private final List<UIFilesetChangeListener> fListeners = new ArrayList<UIFilesetChangeListener>();
    private FilesetValidator fValidator;

    public DefaultUIFileset(FileSetInstance instance) {
        fInstance = instance;
    }

    public FileSetInstance getFileSetInstance() {
        return fInstance;
    }

    public Set<File> getFiles() {
        return fInstance.getFiles();
    }

    public boolean isEmpty() {
        return fInstance.isEmpty();
    }

    public int getCurrentCount() {
        return fInstance.getCurrentCount();
    }

    public FileSetDefinition getDefinition() {
        return fInstance.getDefinition();
    }

    public void setValidator(FilesetValidator validator) {
        fValidator = validator;
        validator.addInvalidFilesListener(this);
    }

    public void addUserInput(Set<File> files) {
        Set<File> added = new LinkedHashSet<File>(files);
        added.removeAll(fInstance.getFiles());
        fInstance.add(added);
        fireChanged(added, Collections.<File>emptySet());
        if (fValidator != null && !added.isEmpty()) {
            fValidator.determineInvalidFiles(fInstance);
        }
    }

    public void removeUserInput(File file) {
        remove(Collections.singleton(file));
    }

    public void removeUserInput(Collection<File> files) {
        remove(files);
    }

    public void remove(Collection<File> files) {
        Set<File> removed = new LinkedHashSet<File>(files);
        removed.retainAll(fInstance.getFiles());
        if (!removed.isEmpty()) {
            fInstance.remove(removed);
            fireChanged(Collections.<File>emptySet(), removed);
        }
    }

    public void filesInvalid(Collection<File> files) {
        remove(files);
    }

    public void addUIFilesetChangeListener(UIFilesetChangeListener listener) {
        fListeners.add(listener);
    }

    public void dispose() {
        fListeners.clear();
        if (fValidator != null) {
            fValidator.cancel();
        }
    }

    protected void fireChanged(Collection<File> added, Collection<File> removed) {
        FilesetChangedEvent event = new FilesetChangedEvent(added, removed);
        for (UIFilesetChangeListener listener : new ArrayList<UIFilesetChangeListener>(fListeners)) {
            listener.updateUIWithCurrentData(event);
        }
    }
}

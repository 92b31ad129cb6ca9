package com.mathworks.deployment.model;

import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.MessageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/* Stand-in for the host's deployment framework (not in any part): refuses the files that the file set's
 * definition does not take, tells the listeners of them and shows them in an error message. */
public class DefaultFilesetValidator implements FilesetValidator {
    private final MessageHandler fErrorHandler;
    private final List<InvalidFilesListener> fListeners = new ArrayList<InvalidFilesListener>();

    public DefaultFilesetValidator(MessageHandler errorHandler) {
        fErrorHandler = errorHandler;
    }

    protected MessageHandler getErrorHandler() {
        return fErrorHandler;
    }

    public void determineInvalidFiles(FileSetInstance fileSet) {
        Set<File> invalid = validateFilesAgainstDefinition(fileSet, fileSet.getFiles());
        if (!invalid.isEmpty()) {
            firePostActionForInvalidFiles(invalid);
            showErrorsAgainstDefinition(invalid);
        }
    }

    public void cancel() {
    }

    public void addInvalidFilesListener(InvalidFilesListener listener) {
        fListeners.add(listener);
    }

    /** The files of the set that its definition refuses. */
    protected Set<File> validateFilesAgainstDefinition(FileSetInstance fileSet, File[] files) {
        return validateFilesAgainstDefinition(fileSet, new LinkedHashSet<File>(java.util.Arrays.asList(files)));
    }

    protected Set<File> validateFilesAgainstDefinition(FileSetInstance fileSet, Set<File> files) {
        Set<File> invalid = new LinkedHashSet<File>();
        for (File file : files) {
            if (fileSet.validateAdd(file) != null) {
                invalid.add(file);
            }
        }
        return invalid;
    }

    protected void firePostActionForInvalidFiles(Collection<File> files) {
        if (files.isEmpty()) {
            return;
        }
        for (InvalidFilesListener listener : new ArrayList<InvalidFilesListener>(fListeners)) {
            listener.filesInvalid(files);
        }
    }

    protected void showErrorsAgainstDefinition(Set<File> files) {
        StringBuilder message = new StringBuilder();
        for (File file : files) {
            message.append(file.getAbsolutePath()).append('\n');
        }
        fErrorHandler.showMessage(0, BuiltInResources.getString("error.invalid.addfiles.title"), message.toString(), -1);
    }
}

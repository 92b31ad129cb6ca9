package com.mathworks.deployment.filesetui;

import com.mathworks.deployment.model.FilesetValidator;
import com.mathworks.project.impl.model.FileSetDefinition;

import java.io.File;
import java.util.Collection;
import java.util.Set;

/* Stand-in for the host's deployment framework (not in any part): a project's file set as a tool shows and edits
 * it; what the user adds passes the set's validator, and the listeners hear of each change. */
public interface UIFileset {
    Set<File> getFiles();

    boolean isEmpty();

    int getCurrentCount();

    FileSetDefinition getDefinition();

    void setValidator(FilesetValidator validator);

    /** Adds the files that the user chose; the validator then takes out those that may not stand in the set. */
    void addUserInput(Set<File> files);

    void removeUserInput(File file);

    void removeUserInput(Collection<File> files);

    void remove(Collection<File> files);

    void addUIFilesetChangeListener(UIFilesetChangeListener listener);

    /** Stops listening: the set is no longer shown. */
    void dispose();
}

/*
 * Callbacks through which a project retrieval reports repository configuration changes, progress
 * messages, and actions starting and finishing.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

public interface ProjectRetrieverEventListener {
    void repositoryConfigurationChanged(InternalCMRepository cmRepository);

    void progressMessage(String message);

    void actionStarted();

    void actionFinished(boolean hasErrored);
}

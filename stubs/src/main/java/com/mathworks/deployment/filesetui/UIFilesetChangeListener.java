package com.mathworks.deployment.filesetui;

import com.mathworks.deployment.model.FilesetChangedEvent;

/* Stand-in for the host's deployment framework (not in any part): told after a file set shown in a tool changed. */
public interface UIFilesetChangeListener {
    void updateUIWithCurrentData(FilesetChangedEvent event);
}

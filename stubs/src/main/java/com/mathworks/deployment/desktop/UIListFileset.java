package com.mathworks.deployment.desktop;

import java.io.File;

/* Stand-in for the host's deployment framework (not in any part): a file set shown as a list that the user fills. */
public interface UIListFileset {
    void setUIForEmptyList();

    void setUIForNonEmptyList();

    void addFilesThroughUI(File[] files);
}

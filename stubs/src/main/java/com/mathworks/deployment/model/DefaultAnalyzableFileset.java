package com.mathworks.deployment.model;

import com.mathworks.deployment.filesetui.UIFilesetChangeListener;
import com.mathworks.project.impl.model.FileSetInstance;

/* Stand-in for the host's deployment framework (not in any part): a file set whose files the project's file
 * analysis starts from; the view that shows it hears of each change. */
public class DefaultAnalyzableFileset extends DefaultUIFileset {
    public DefaultAnalyzableFileset(UIFilesetChangeListener view, FileSetInstance instance) {
        super(instance);
        addUIFilesetChangeListener(view);
    }
}

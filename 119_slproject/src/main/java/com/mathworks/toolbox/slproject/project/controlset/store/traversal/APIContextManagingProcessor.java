/*
 * Decorates another processor so that the loaded project's control set is the current API context
 * while that processor runs, and passes its traversal order through unchanged.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.traversal;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPICurrentContext;

public class APIContextManagingProcessor implements Processor {
    private final Processor fProcessor;

    public APIContextManagingProcessor(Processor processor) {
        fProcessor = processor;
    }

    @Override
    public void process(LoadedProject lp) throws ProjectException {
        MatlabAPICurrentContext.set(lp.getProjectControlSet());
        try {
            fProcessor.process(lp);
        } finally {
            // This runs in finally, so the context is cleared even when the wrapped processor
            // throws and does not stay set to this project.
            MatlabAPICurrentContext.set(null);
        }
    }

    @Override
    public boolean isDepthFirst() {
        return fProcessor.isDepthFirst();
    }
}

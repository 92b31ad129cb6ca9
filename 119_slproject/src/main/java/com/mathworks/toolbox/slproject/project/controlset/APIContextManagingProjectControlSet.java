/*
 * Decorator that makes this control set the current MATLAB API context while the wrapped set's
 * start or stop runs. The finally blocks reset the context to null afterwards, even when the
 * wrapped call throws. Every other call passes through without setting the context.
 */
package com.mathworks.toolbox.slproject.project.controlset;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPICurrentContext;

public class APIContextManagingProjectControlSet extends ProjectControlSetDecorator {
    public APIContextManagingProjectControlSet(ProjectControlSet controlSet) {
        super(controlSet);
    }

    @Override
    public void start() throws ProjectException {
        MatlabAPICurrentContext.set(this);
        try {
            super.start();
        } finally {
            MatlabAPICurrentContext.set(null);
        }
    }

    @Override
    public void stop() throws ProjectException {
        MatlabAPICurrentContext.set(this);
        try {
            super.stop();
        } finally {
            MatlabAPICurrentContext.set(null);
        }
    }
}

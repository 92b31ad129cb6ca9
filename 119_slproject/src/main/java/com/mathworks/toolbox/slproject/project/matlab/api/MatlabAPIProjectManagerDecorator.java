/*
 * Decorates a control set's project manager so that calls routed through processCallable run with
 * an API-specific read-only file handler installed on the control set. The new handler is swapped
 * in before the call, and the previous handler is restored in a finally block, so it is reset even
 * when the call throws. Project exceptions pass through unchanged, and any other exception is
 * wrapped in CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerRepetitiveDecorator;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ErrorReportingReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.PreferenceReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ReadOnlyFileHandler;

import java.util.concurrent.Callable;

public class MatlabAPIProjectManagerDecorator extends ProjectManagerRepetitiveDecorator {

    private interface ProjectManagerAccessModifier {
        void setupProjectManagerAccess();

        void cleanupProjectManagerAccess();
    }

    private final ProjectControlSet fProjectControlSet;

    public MatlabAPIProjectManagerDecorator(ProjectControlSet projectControlSet) {
        super(projectControlSet.getProjectManager());
        fProjectControlSet = projectControlSet;
    }

    @Override
    protected <T> T processCallable(Callable<T> callable) throws ProjectException {
        // Each call gets a new modifier that remembers the handler it replaced, so nested calls
        // restore handlers in reverse order.
        ProjectManagerAccessModifier projectManagerAccessModifier = new MATLABAPIProjectManagerAccessModifier(fProjectControlSet);
        projectManagerAccessModifier.setupProjectManagerAccess();

        try {
            return callable.call();
        } catch (ProjectException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreProjectException(e);
        } finally {
            projectManagerAccessModifier.cleanupProjectManagerAccess();
        }
    }

    private static class MATLABAPIProjectManagerAccessModifier implements ProjectManagerAccessModifier {
        private final ProjectControlSet fProjectControlSet;
        /**
         * Set by setup and read by cleanup, so setup must run first or cleanup would install null.
         */
        private ReadOnlyFileHandler fPreviousReadOnlyFileHandler;

        private MATLABAPIProjectManagerAccessModifier(ProjectControlSet projectControlSet) {
            fProjectControlSet = projectControlSet;
        }

        @Override
        public void setupProjectManagerAccess() {
            ReadOnlyFileHandler newFileHandler = new MatlabAPIReadOnlyFileHandler(fProjectControlSet);
            // getAndSetReadOnlyFileHandler returns the handler it replaces, which is kept for
            // restoring later.
            fPreviousReadOnlyFileHandler = fProjectControlSet.getAndSetReadOnlyFileHandler(newFileHandler);
        }

        @Override
        public void cleanupProjectManagerAccess() {
            fProjectControlSet.getAndSetReadOnlyFileHandler(fPreviousReadOnlyFileHandler);
        }
    }

    private static class MatlabAPIReadOnlyFileHandler extends PreferenceReadOnlyFileHandler {
        MatlabAPIReadOnlyFileHandler(ProjectControlSet projectControlSet) {
            super(projectControlSet, new ErrorReportingReadOnlyFileHandler());
        }
    }
}

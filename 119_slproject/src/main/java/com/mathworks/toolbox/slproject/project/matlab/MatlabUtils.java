/*
 * Helpers for waiting on MVM futures, reading the MATLAB path and parsing JSON through MATLAB.
 * getMVMResult unwraps execution failures into CoreProjectException, and getUserMVMResult adds
 * cancellation handling on top. The other helpers issue feval calls and wait on them through
 * getUserMVMResult.
 */
package com.mathworks.toolbox.slproject.project.matlab;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.shared.computils.matlab.MatlabStructureArray;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.MatlabOperationCancelledException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class MatlabUtils {
    private MatlabUtils() {}

    /**
     * If the MVM call fails, this converts the exception to a ProjectException and throws it instead 
     */
    public static <T> T getUserMVMResult(Future<T> future) throws ProjectException {

        try {
            return getMVMResult(future);
        }
        catch (CancellationException | InterruptedException e) {
            future.cancel(false);
            throw new MatlabOperationCancelledException(e);
        }
        catch (ProjectException e) {
            String localizedMessage = e.getLocalizedMessage();
            if (localizedMessage.isEmpty()) {
                throw new MatlabOperationCancelledException(e);
            }
            else {
                throw e;
            }
        }
    }

    public static <T> T getMVMResult(Future<T> future) throws InterruptedException, ProjectException {

        try {
            return future.get();
        }
        catch (MvmExecutionException e) {
            // Uses the MVM cause when there is one, so the project exception carries the
            // MvmException rather than its wrapper.
            MvmException mvmCause = e.getMvmCause();
            if (mvmCause != null) {
                throw new CoreProjectException(mvmCause);
            }
            throw new CoreProjectException(e);
        }
        catch (ExecutionException e) {
            throw new CoreProjectException(e);
        }
    }

    /**
     * Check if a file is on the MATLAB path, either explicitly, or if it's contained by any path
     */
    public static boolean isOnMatlabPath(final File file) throws ProjectException {

        File testFile = file;
        // A regular file is tested through its parent folder, and a folder is tested itself. The
        // absolute path of getValidPathEntryParent for it is then looked up among the path
        // entries.
        if (file.isFile()) {
            testFile = file.getParentFile();
        }

        Collection<String> matlabPath = getMatlabPath();

        return matlabPath.contains(MatlabPath.getValidPathEntryParent(testFile).getAbsolutePath());
    }

    /**
     * Returns the entries of the MATLAB path as seen when requested, as a Set.
     */
    public static Collection<String> getMatlabPath() throws ProjectException {

        String userPath = (String) MatlabUtils.getUserMVMResult(MvmContext.get().feval("path"));
        // Splits the path on the platform separator; the set drops duplicate entries and keeps no
        // order.
        String[] pathS = userPath.split(File.pathSeparator);
        Set<String> pathSet = new HashSet<String>();
        Collections.<String>addAll(pathSet, pathS);
        return pathSet; 
    }

    /**
     * Use MATLAB to convert a JSON string into a MATLAB structure array
     */
    public static MatlabStructureArray getStructureArrayFromJSON(String json) throws ProjectException {
        Object mvmResult = MatlabUtils.getUserMVMResult(MvmContext.get().feval("mls.internal.fromJSON", json));
        return new MatlabStructureArray(mvmResult);
    }
}
